/*
 * Modal dialog that collects an IBAN and a BIC for an order's checkout. The order id comes from
 * the bundle's "_ORDER_ID" key, and stays -1 and is logged when absent. Cancel dismisses the
 * dialog. The validate button and the Done key on either field run the same check, and when both
 * fields are filled they are joined as "IBAN,BIC" with only the length logged.
 */
package com.zalsatro.tablet.act.order;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsatro.tablet.R;

public class OrderCheckoutBankInfoViewDialog extends Dialog  implements
		android.view.View.OnClickListener, TextView.OnEditorActionListener  {

	private static String LOG_TAG = "OrderCheckoutBankInfoViewDialog";
	
	Context mCtx;
	
	long orderId = -1;

	EditText edBankIBAN;
	EditText edBankBIC;
	Button cancelBtn;
	Button validBtn;

	public OrderCheckoutBankInfoViewDialog(Context context, int theme, Bundle savedInstanceState) {
		super(context, theme);
		setContentView(R.layout.order_checkout_bank_dialog);
		setTitle(R.string.order_checkout_bank_rib);
		// The back key and outside taps cannot close it; only the cancel button dismisses it.
		setCancelable(false);
		mCtx = context;

		if (savedInstanceState != null && savedInstanceState.containsKey("_ORDER_ID"))
			orderId = savedInstanceState.getLong("_ORDER_ID");
		
		if (orderId==-1) {
			Log.i(LOG_TAG,"Erreur orderId=-1");
		}
		
	    edBankIBAN = (EditText) findViewById(R.id.edBankIBAN);
	    edBankIBAN.setOnEditorActionListener(this);
		edBankBIC = (EditText) findViewById(R.id.edBankBIC);
		edBankBIC.setOnEditorActionListener(this);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		validBtn = (Button) findViewById(R.id.validBtn);
		validBtn.setOnClickListener(this);

	}
	
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.cancelBtn) {
			dismiss();
			return;
		}
		
	    boolean validField;
	    validField = true;
	    
	    // Both fields are checked before deciding, so two empty fields show both errors at once.
	    if(edBankBIC.getText().toString().length()==0){
	        edBankBIC.setError( mCtx.getString(R.string.err_fieldrequired) );
	        validField = false;
	    }
	    if(edBankIBAN.getText().toString().length()==0){
	        edBankIBAN.setError( mCtx.getString(R.string.err_fieldrequired) );
	        validField = false;
	    }
	    if (validField) {
	    	String banking = edBankIBAN.getText()+","+edBankBIC.getText();
	    	Log.i(LOG_TAG,"banking length="+banking.length());
	    }
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (EditorInfo.IME_ACTION_DONE == actionId) {
			// The field is passed as the view, so its id never matches cancelBtn and the
			// validation branch runs.
			onClick(v);
			return true;
		}
		return false;
	}

}
