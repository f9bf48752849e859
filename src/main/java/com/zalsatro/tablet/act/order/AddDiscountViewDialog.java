/*
 * Dialog for choosing a discount reason and percentage for an order cart. Selecting a reason in
 * spType shows the matching percentage panel and sets the shared static prt, and the three
 * percentage spinners update prt from their string arrays. On validate, the chosen position and
 * prt are copied into discountType and discountPrt; on cancel, both become -1. In either case the
 * MyDialogListener is told before the dialog closes. Views and selection state are static fields,
 * so every instance shares them and they hold the latest instance's values.
 */
package com.zalsatro.tablet.act.order;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;

import java.util.ArrayList;
import java.util.Arrays;

public class AddDiscountViewDialog extends Dialog implements android.view.View.OnClickListener {

	private static String LOG_TAG = "AddDiscountViewDialog";

	private int discountType;
	private double discountPrt;
	/**
	 * Called once on every close, after discountType and discountPrt have been set.
	 */
	MyDialogListener mListener; 
	
	static Spinner spPrt1;
	static Spinner spPrt2;
	static Spinner spPrt3;
	static Spinner spType;
	static LinearLayout lldiscountValue;
	static LinearLayout lldiscountCustomerValue;
	static LinearLayout lldestockValue;
	/**
	 * Current percentage, rewritten by each spinner listener and read on validate.
	 */
	static double prt;
	/**
	 * Selected position in spType, which is a list index and not the stored discount code; see
	 * setDiscountType.
	 */
	static int type;
	static String[] prtCustomerArray;
	static String[] prtDestockArray;
	static String[] prtSpecialArray;

	public AddDiscountViewDialog(Context context, MyDialogListener listener, int theme) {
		super(context, theme);

		mListener = listener;
		setContentView(R.layout.order_cart_discount_dialog);
		setTitle(R.string.order_add_discount);
		setCancelable(true);

		String canUseClearance=null;
		if (CECTabletApp.getCurrentLogin().canUseClearance()) {
			canUseClearance = "Oui";
		} else {
			canUseClearance = "Non";
		}
		Log.i(LOG_TAG, "AddDiscountViewDialog: canUseClearance(OPDS destockage):"+canUseClearance);
		
		/* Drop the last discount type (clearance) if the user may not use it */
		if (!CECTabletApp.getCurrentLogin().canUseClearance()) {
			Spinner sp = (Spinner) findViewById(R.id.spinnerDiscountType);
			String[] cbm_array = getContext().getResources()
					.getStringArray(R.array.order_discount_short_list_text);
			Log.i(LOG_TAG, "AddDiscountViewDialog: discountTypes count:"+cbm_array.length);
			// Copies all but the last entry, so that reason's position cannot be chosen; the
			// spinner gets a new adapter over the shortened list.
			String[] cbm_array2 = Arrays.copyOf(cbm_array, cbm_array.length - 1);
			Log.i(LOG_TAG, "AddDiscountViewDialog: filtered count:"+cbm_array2.length);
			ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(
					getContext(), android.R.layout.simple_spinner_item,
					new ArrayList<String>(Arrays.asList(cbm_array2)));
			sp.setAdapter(spinner_adapter);
		}	
		
		// Percentage choices held as strings and parsed with Double.parseDouble at selection time,
		// so each entry must be a plain number.
		prtSpecialArray = context.getResources().getStringArray(R.array.order_special_prt);
		prtCustomerArray = context.getResources().getStringArray(R.array.order_customer_prt);
		prtDestockArray = context.getResources().getStringArray(R.array.order_destock_prt);
		lldiscountValue = (LinearLayout) findViewById(R.id.lldiscountValue);
		lldiscountCustomerValue = (LinearLayout) findViewById(R.id.lldiscountCustomerValue);
		lldestockValue = (LinearLayout) findViewById(R.id.lldestockValue);
		
		spType = (Spinner) findViewById(R.id.spinnerDiscountType);
		spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		    	// Positions map to prt as follows: 0 sets 0, 1 reads the special spinner, 8 and 9
		    	// read the customer spinner, 3, 4, 5, 6 and 10 set 100, and 11 sets 30. Other
		    	// positions, such as 2 or 7, keep prt and panel visibility from the previous
		    	// choice.
		    	type = spType.getSelectedItemPosition();
		    	Log.i(LOG_TAG, "discountType="+type);
		    	// Both optional spinners are disabled first; the branch for 8/9 or for 11 turns
		    	// its own spinner back on.
		    	findViewById(R.id.spinnerDiscountDestockPrt).setEnabled(false);
				findViewById(R.id.spinnerDiscountCustomerPrt).setEnabled(false);
				
		    	if (type == 0){
		    		Log.i(LOG_TAG, "Motif STANDARD");
		    		prt = 0;
		    		lldiscountValue.setVisibility(View.GONE);
		    		lldestockValue.setVisibility(View.GONE);
		    		lldiscountCustomerValue.setVisibility(View.GONE);
		    	}
		    	
		    	if (type == 1){
		    		Log.i(LOG_TAG, "Motif SPECIAL");
		    		lldiscountValue.setVisibility(View.VISIBLE);
		    		lldestockValue.setVisibility(View.GONE);
		    		lldiscountCustomerValue.setVisibility(View.GONE);
		    		findViewById(R.id.spinnerDiscountPrt).setEnabled(true);
		    		// Reads spPrt1, which is assigned later in this constructor, so it must be set
		    		// before this listener first fires; the same holds for spPrt2 and spPrt3
		    		// below.
		    		prt = Double.parseDouble(prtSpecialArray[spPrt1.getSelectedItemPosition()]);
		    	}
		    	
		    	if (type == 8 
						|| type == 9 ){
		    		Log.i(LOG_TAG, "Motif REMISE CLIENT ou OP COMMERCIALE");
		    		lldiscountValue.setVisibility(View.GONE);
		    		lldestockValue.setVisibility(View.GONE);
		    		lldiscountCustomerValue.setVisibility(View.VISIBLE);
		    		findViewById(R.id.spinnerDiscountCustomerPrt).setEnabled(true);
		    		prt = Double.parseDouble(prtCustomerArray[spPrt2.getSelectedItemPosition()]);
		    	}

		    	if (type == 3 
						|| type == 4 
						|| type == 5 
						|| type == 6 
						|| type == 10){
		    		Log.i(LOG_TAG, "Motif ECHANGE ou OFFERT ou GRATUIT ou MANQUANT");
		    		prt = 100;
		    		lldiscountValue.setVisibility(View.GONE);
		    		lldestockValue.setVisibility(View.GONE);
		    		lldiscountCustomerValue.setVisibility(View.GONE);
		    	}
		    	
		     	if (type == 11){
		    		Log.i(LOG_TAG, "Motif DESTOCKAGE");
		    		lldiscountValue.setVisibility(View.GONE);
		    		lldiscountCustomerValue.setVisibility(View.GONE);
		    		lldestockValue.setVisibility(View.VISIBLE);
		    		findViewById(R.id.spinnerDiscountDestockPrt).setEnabled(true);
		    		// Resets to the first clearance choice; prt is then set to 30 whatever that
		    		// array holds.
		    		spPrt3.setSelection(0);
		    		prt = 30; // Clearances default to 30%
		    	}
		    	
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> arg0) {
		    }
		});
		
		spPrt1 = (Spinner) findViewById(R.id.spinnerDiscountPrt);
		spPrt1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		    	prt = Double.parseDouble(prtSpecialArray[spPrt1.getSelectedItemPosition()]);    	
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> arg0) {
		    }
		});
		
		spPrt2 = (Spinner) findViewById(R.id.spinnerDiscountCustomerPrt);
		spPrt2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		    	prt = Double.parseDouble(prtCustomerArray[spPrt2.getSelectedItemPosition()]);    	
		  		
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> arg0) {
		    }
		});
		
		spPrt3 = (Spinner) findViewById(R.id.spinnerDiscountDestockPrt);
		spPrt3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		    	// Changes prt only while clearance is the chosen reason, so a selection event on
		    	// this spinner cannot override another reason's percentage.
		    	if (type == 11) {			
		    		prt = Double.parseDouble(prtDestockArray[spPrt3.getSelectedItemPosition()]);   	
		    	}		    	
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> arg0) {
		    }
		});
		
		Button button = (Button) findViewById(R.id.btnValid);
		button.setOnClickListener(this);
		button = (Button) findViewById(R.id.btnCancel);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids other than the two buttons leave the values as they were but still notify and close.
		switch (v.getId()) {
		case R.id.btnValid:	
			setDiscountType(type);
			setDiscountPrt(prt); 		
			break;

		case R.id.btnCancel:	
			// -1 for both values tells the caller the dialog was cancelled.
			setDiscountType(-1);
			setDiscountPrt(-1);  
			break;
		}
		
		// Notify listener and close dialog
		mListener.OnCloseDialog();
		dismiss();
	}

	
	/**
	 * Getters and Setters
	 */
	public int getDiscountType() {
		return discountType;
	}

	public void setDiscountType(int discountType) {
		// Maps spinner positions to stored codes: 10 becomes 17 and 11 becomes 16, while every
		// other value, including -1, is kept.
		switch(discountType){
		case 10:
			this.discountType = 17;
			break;
		case 11:
			this.discountType = 16;
			break;
		default: 
			this.discountType = discountType;
			break;
		}
	}

	public double getDiscountPrt() {
		return discountPrt;
	}

	public void setDiscountPrt(double discountPrt) {
		this.discountPrt = discountPrt;
	}

}
