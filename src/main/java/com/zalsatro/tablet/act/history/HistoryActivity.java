/*
 * Shows a filterable list of order history entries read from the SQLite data layer, with footer
 * totals and a detail dialog per row. onCreate builds a default HistoryFilter, applies the intent
 * extras and calls refreshList, which queries TabletSocadisSqliteDAL, installs a new
 * HistoryMulticolumnListViewCustomAdapter and recomputes the three footer totals. The search menu
 * item opens a dialog that updateSearchFilter prefills from currentFilter; on OK, collectFilter
 * reads the fields back into a new filter, which replaces currentFilter before refreshList runs
 * again. Column headers only toggle their arrow glyphs, and tapping a row shows that entry's hold
 * information.
 */
package com.zalsatro.tablet.act.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.DGUtil;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.HistoryEntry;
import com.zalsatro.tablet.services.PermanentStorageService;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class HistoryActivity extends Activity implements MenuItem.OnMenuItemClickListener, ListView.OnItemClickListener {

	/**
	 * Per-column direction flags for headers 1 to 5; true means the next click shows the down
	 * arrow and flips the flag to false. Columns 6 to 9 have no flag because they get no click
	 * listener.
	 */
	private Boolean column1oState = true;
	private Boolean column2oState = true;
	private Boolean column3oState = true;
	private Boolean column4oState = true;
	private Boolean column5oState = true;

	/**
	 * Intent extra keys read in onCreate: a company code to preset in the filter, and a boolean
	 * passed through to the data layer query.
	 */
	public static final String COMPANY_FILTER = "_COMPANY_CODE_FILTER";
	public static final String COMMERCIAL_FILTER = "_COMMERCIAL_FILTER";
	
	/**
	 * Replaced as a whole when the search dialog is confirmed; refreshList reads it for the query
	 * and updateSearchFilter reads it to prefill the dialog.
	 */
	private HistoryFilter currentFilter;
	/**
	 * Defaults to true when the starting intent has no COMMERCIAL_FILTER extra, and is passed
	 * unchanged to every getHistoryEntries call.
	 */
	private Boolean filteredWithCommercialCode;
	
	@Override
	protected void onStart() {
		// Runs on every start, including a return from the background, so the "History" event can
		// be logged several times per activity instance; emulators are excluded.
		super.onStart();
		if(!DGUtil.isEmulator()){
			FlurryAgent.logEvent("History");
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action bar home (up) button behaves exactly like the back key.
			case (android.R.id.home): {
				super.onBackPressed();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_list);
		// The default filter must exist before the company code extra is written into it and
		// before refreshList queries with it.
		currentFilter = getDefaultFilter();
		getActionBar().setDisplayHomeAsUpEnabled(true);

		this.getApplicationContext();
		initTableColumns();
		
		// A missing or empty extra leaves companyCode null, so the first query is not narrowed by
		// company; a non-empty code also reappears in the search dialog's company code field.
		String s = getIntent().getStringExtra(COMPANY_FILTER);
		if(s!= null && s.length()>0)
			currentFilter.companyCode = s;
		
		filteredWithCommercialCode = getIntent().getBooleanExtra(COMMERCIAL_FILTER, true);
		// The list is loaded once here; afterwards it is reloaded only when the search dialog's OK
		// button is pressed.
		refreshList();
	}

	/**
	 * Each header container is expected to hold its arrow TextView as child index 1, so reordering
	 * the header layout would break the casts below. All nine headers get the press highlight and
	 * are cleared by every click, but only the first five toggle an arrow.
	 */
	private void initTableColumns() {
		final LinearLayout column1o = (LinearLayout) findViewById(R.id.column1o_container);
		final LinearLayout column2o = (LinearLayout) findViewById(R.id.column2o_container);
		final LinearLayout column3o = (LinearLayout) findViewById(R.id.column3o_container);
		final LinearLayout column4o = (LinearLayout) findViewById(R.id.column4o_container);
		final LinearLayout column5o = (LinearLayout) findViewById(R.id.column5o_container);
		final LinearLayout column6o = (LinearLayout) findViewById(R.id.column6o_container);
		final LinearLayout column7o = (LinearLayout) findViewById(R.id.column7o_container);
		final LinearLayout column8o = (LinearLayout) findViewById(R.id.column8o_container);
		final LinearLayout column9o = (LinearLayout) findViewById(R.id.column9o_container);

		final TextView column1oArrow = (TextView) column1o.getChildAt(1);
		final TextView column2oArrow = (TextView) column2o.getChildAt(1);
		final TextView column3oArrow = (TextView) column3o.getChildAt(1);
		final TextView column4oArrow = (TextView) column4o.getChildAt(1);
		final TextView column5oArrow = (TextView) column5o.getChildAt(1);
		final TextView column6oArrow = (TextView) column6o.getChildAt(1);
		final TextView column7oArrow = (TextView) column7o.getChildAt(1);
		final TextView column8oArrow = (TextView) column8o.getChildAt(1);
		final TextView column9oArrow = (TextView) column9o.getChildAt(1);

		// The touch listeners return false, so the click listeners set up below still receive the
		// tap after the highlight is drawn.
		column1o.setOnTouchListener(columnContainerOnTouchListener(column1o));
		column2o.setOnTouchListener(columnContainerOnTouchListener(column2o));
		column3o.setOnTouchListener(columnContainerOnTouchListener(column3o));
		column4o.setOnTouchListener(columnContainerOnTouchListener(column4o));
		column5o.setOnTouchListener(columnContainerOnTouchListener(column5o));
		column6o.setOnTouchListener(columnContainerOnTouchListener(column6o));
		column7o.setOnTouchListener(columnContainerOnTouchListener(column7o));
		column8o.setOnTouchListener(columnContainerOnTouchListener(column8o));
		column9o.setOnTouchListener(columnContainerOnTouchListener(column9o));

		// Each click flips this column's flag and clears every other arrow so only one indicator
		// shows. Example: the first click finds true, stores false and shows the down arrow; a
		// second click stores true and shows the up arrow. Nothing in this handler reorders the
		// list.
		column1o.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (column1oState) {
					column1oState = false;

					column1oArrow.setText(R.string.order_solid_down);
					column2oArrow.setText("");
					column3oArrow.setText("");
					column4oArrow.setText("");
					column5oArrow.setText("");
					column6oArrow.setText("");
					column7oArrow.setText("");
					column8oArrow.setText("");
					column9oArrow.setText("");

				} else {
					column1oState = true;

					column1oArrow.setText(R.string.order_solid_up);
					column2oArrow.setText("");
					column3oArrow.setText("");
					column4oArrow.setText("");
					column5oArrow.setText("");
					column6oArrow.setText("");
					column7oArrow.setText("");
					column8oArrow.setText("");
					column9oArrow.setText("");
				}
			}
		});

		// Same toggle as column 1, applied to column 2's flag and arrow.
		column2o.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (column2oState) {
					column2oState = false;

					column1oArrow.setText("");
					column2oArrow.setText(R.string.order_solid_down);
					column3oArrow.setText("");
					column4oArrow.setText("");
					column5oArrow.setText("");
					column6oArrow.setText("");
					column7oArrow.setText("");
					column8oArrow.setText("");
					column9oArrow.setText("");

				} else {
					column2oState = true;

					column1oArrow.setText("");
					column2oArrow.setText(R.string.order_solid_up);
					column3oArrow.setText("");
					column4oArrow.setText("");
					column5oArrow.setText("");
					column6oArrow.setText("");
					column7oArrow.setText("");
					column8oArrow.setText("");
					column9oArrow.setText("");
				}
			}
		});

		// Same toggle as column 1, applied to column 3's flag and arrow.
		column3o.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (column3oState) {
					column3oState = false;

					column1oArrow.setText("");
					column2oArrow.setText("");
					column3oArrow.setText(R.string.order_solid_down);
					column4oArrow.setText("");
					column5oArrow.setText("");
					column6oArrow.setText("");
					column7oArrow.setText("");
					column8oArrow.setText("");
					column9oArrow.setText("");

				} else {
					column3oState = true;

					column1oArrow.setText("");
					column2oArrow.setText("");
					column3oArrow.setText(R.string.order_solid_up);
					column4oArrow.setText("");
					column5oArrow.setText("");
					column6oArrow.setText("");
					column7oArrow.setText("");
					column8oArrow.setText("");
					column9oArrow.setText("");
				}
			}
		});

		// Same toggle as column 1, applied to column 4's flag and arrow.
		column4o.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (column4oState) {
					column4oState = false;

					column1oArrow.setText("");
					column2oArrow.setText("");
					column3oArrow.setText("");
					column4oArrow.setText(R.string.order_solid_down);
					column5oArrow.setText("");
					column6oArrow.setText("");
					column7oArrow.setText("");
					column8oArrow.setText("");
					column9oArrow.setText("");

				} else {
					column4oState = true;

					column1oArrow.setText("");
					column2oArrow.setText("");
					column3oArrow.setText("");
					column4oArrow.setText(R.string.order_solid_up);
					column5oArrow.setText("");
					column6oArrow.setText("");
					column7oArrow.setText("");
					column8oArrow.setText("");
					column9oArrow.setText("");
				}
			}
		});

		// Same toggle as column 1, applied to column 5's flag and arrow.
		column5o.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (column5oState) {
					column5oState = false;

					column1oArrow.setText("");
					column2oArrow.setText("");
					column3oArrow.setText("");
					column4oArrow.setText("");
					column5oArrow.setText(R.string.order_solid_down);
					column6oArrow.setText("");
					column7oArrow.setText("");
					column8oArrow.setText("");
					column9oArrow.setText("");

				} else {
					column5oState = true;

					column1oArrow.setText("");
					column2oArrow.setText("");
					column3oArrow.setText("");
					column4oArrow.setText("");
					column5oArrow.setText(R.string.order_solid_up);
					column6oArrow.setText("");
					column7oArrow.setText("");
					column8oArrow.setText("");
					column9oArrow.setText("");
				}
			}
		});
	}
	
	/**
	 * Produces a filter whose only set field is the lower date bound: midnight on January 1 of the
	 * current year in the device's time zone. Calendar months are zero-based, so month 0 is
	 * January. Every other criterion stays null.
	 */
	private HistoryFilter getDefaultFilter() {
		HistoryFilter filter = new HistoryFilter();
		GregorianCalendar cal = new GregorianCalendar();
		cal = new GregorianCalendar(cal.get(Calendar.YEAR), 0, 1, 0, 0);
		filter.setFrom(cal.getTime());
		return filter;
	}

	/**
	 * Darkens the header while it is pressed, using black at alpha 10 of 255, and restores a
	 * transparent background on release. Returning false leaves the event unconsumed so the click
	 * listener still fires.
	 */
	public View.OnTouchListener columnContainerOnTouchListener(
			final LinearLayout column) {
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					column.setBackgroundColor(Color.argb(10, 0, 0, 0));

				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					column.setBackgroundColor(Color.TRANSPARENT);
				}
				return false;
			}
		};
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.history, menu);
        // Only the menu's first item gets this listener, so the search entry must stay at position
        // 0 for the dialog to open.
        MenuItem mi = menu.getItem(0);
        mi.setOnMenuItemClickListener(this);
        return true;
    }

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Returning false lets the normal onOptionsItemSelected dispatch continue after the dialog
		// is opened.
		if (item.getItemId() == R.id.menu_search){
			showFilterDialog();
		}
		return false;
	}
	
	/**
	 * Builds the search dialog from the history_search layout, prefilled from currentFilter. OK
	 * replaces currentFilter and reloads the list, while Cancel leaves both untouched.
	 */
	private void showFilterDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View dialogView = this.getLayoutInflater().inflate(R.layout.history_search, null);

		updateSearchFilter(dialogView, currentFilter);
		
		// Add the buttons
		builder.setView(dialogView)
				.setPositiveButton(R.string.history_search_submit, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	               // User clicked OK button
	        	   currentFilter = collectFilter((Dialog)dialog);
	        	   refreshList();
	           }
	       })
	       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	               // User cancelled the dialog
	               
	           }
	       });
		
		// Create the AlertDialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Builds a brand new filter from the dialog fields, reading each one independently so one bad
	 * field does not stop the rest. Text fields are copied as typed, so an empty box gives an
	 * empty string, not null. Dates and numbers that fail to parse, blank included, are logged and
	 * stay null. For example "12.5" in the ship minimum becomes 12.5, while "" throws
	 * NumberFormatException and leaves no bound.
	 */
	private HistoryFilter collectFilter(Dialog dialog){
		HistoryFilter res = new HistoryFilter();
		EditText et;
        et = (EditText)dialog.findViewById(R.id.et_company_code);
        if(et!=null)
        	res.setCompanyCode(et.getText().toString());
        
        		
        et = (EditText)dialog.findViewById(R.id.et_company_name);
        if(et!=null)
        	res.setCompanyName(et.getText().toString());
        
        et = (EditText)dialog.findViewById(R.id.et_zipcode);
        if(et!=null)
        	res.setZipCode(et.getText().toString());
        
        
        // Clearing this field removes the January 1 lower bound from getDefaultFilter, because a
        // failed parse leaves from null in the new filter.
        et = (EditText) dialog.findViewById(R.id.et_date_from);
		try {
	        if(et!=null)
	        	res.setFrom(HistoryMulticolumnListViewCustomAdapter.parser.parse(et.getText().toString()));
		} catch (Exception ex) {
			Log.w("date - from", ex.getMessage());
		}
		
		try {
			et = (EditText) dialog.findViewById(R.id.et_date_to);
	        if(et!=null)
	        	res.setTo(HistoryMulticolumnListViewCustomAdapter.parser.parse(et.getText().toString()));
		} catch (Exception ex) {
			Log.w("date - to", ex.getMessage());
		}
        
		try {
			et = (EditText) dialog.findViewById(R.id.et_amnt_to_ship_min);
			if (et != null) {
				res.setAmntToShipMin(Double.parseDouble(et.getText().toString()));
			}
		} catch (Exception ex) {
			Log.w("to ship - min", ex.getMessage());
		}

		try {
			et = (EditText) dialog.findViewById(R.id.et_amnt_to_ship_max);
			if (et != null) {
				res.setAmntToShipMax(Double.parseDouble(et.getText().toString()));
			}
		} catch (Exception ex) {
			Log.w("to ship - max", ex.getMessage());
		}

		try {
			et = (EditText) dialog.findViewById(R.id.et_date_last_shipment_min);
			if (et != null) {
				res.setLastShipMin(HistoryMulticolumnListViewCustomAdapter.parser.parse(et.getText().toString()));
			}
		} catch (Exception ex) {
			Log.w("shipment - min", ex.getMessage());
		}

		try {
			et = (EditText) dialog.findViewById(R.id.et_date_last_shipment_max);
			if (et != null) {
				res.setLastShipMax(HistoryMulticolumnListViewCustomAdapter.parser.parse(et.getText().toString()));
			}
		} catch (Exception ex) {
			Log.w("shipment - max", ex.getMessage());
		}

		try {
			et = (EditText) dialog.findViewById(R.id.et_cancel_amnt_min);
			if (et != null) {
				res.setCancelAmntMin(Double.parseDouble(et.getText().toString()));
			}
		} catch (Exception ex) {
			Log.w("cancelAmount - min", ex.getMessage());
		}

		try {
			et = (EditText) dialog.findViewById(R.id.et_cancel_amnt_max);
			if (et != null) {
				res.setCancelAmntMax(Double.parseDouble(et.getText().toString()));
			}
		} catch (Exception ex) {
			Log.w("cancelAmount - max", ex.getMessage());
		}

		// The spinner position is used as an index into the history_order_status array, so the
		// spinner entries must keep the same order as that array. The chosen entry's text, not its
		// position, is stored in the filter.
		Spinner sp = (Spinner) dialog.findViewById(R.id.sp_order_status);
		int sel = sp.getSelectedItemPosition();
		String[] array = getResources().getStringArray(R.array.history_order_status);
		String statusStr = array[sel];
		res.setOrderStatus(statusStr);

		return res;
	}
	
	/**
	 * Inverse of collectFilter: it writes each filter field into its dialog box so the user edits
	 * the current criteria. Null dates and numbers become empty text, which collectFilter reads
	 * back as null, so an unchanged dialog round-trips. Numbers are written with Double.toString,
	 * for example 12.5 becomes "12.5", which parseDouble reads back unchanged. The order status
	 * spinner is not set here.
	 */
	private void updateSearchFilter(View dialog, HistoryFilter filter){
		EditText et;
        et = (EditText)dialog.findViewById(R.id.et_company_code);
        if(et!=null)
        	et.setText(filter.getCompanyCode());
        
        		
        et = (EditText)dialog.findViewById(R.id.et_company_name);
        if(et!=null)
        	et.setText(filter.getCompanyName());
        
        et = (EditText)dialog.findViewById(R.id.et_zipcode);
        if(et!=null)
        	et.setText(filter.getZipCode());
        
        
        et = (EditText)dialog.findViewById(R.id.et_date_from);
        try {
	        if(et!=null)
	        	et.setText(filter.getFrom() != null ? HistoryMulticolumnListViewCustomAdapter.parser.format(filter.getFrom()) : "");
		} catch (Exception ex) {
			Log.w("updateSearchFilter - date from", ex.getMessage());
		}
		
		try {
			et = (EditText) dialog.findViewById(R.id.et_date_to);
	        if(et!=null)
	        	et.setText(filter.getTo() != null ? HistoryMulticolumnListViewCustomAdapter.parser.format(filter.getTo()) : "");
		} catch (Exception ex) {
			Log.w("updateSearchFilter - date to", ex.getMessage());
		}

		et = (EditText)dialog.findViewById(R.id.et_amnt_to_ship_min);
		try {
			if (et != null)
				et.setText(filter.getAmntToShipMin() != null ? Double.toString(filter.getAmntToShipMin()) : "");
		} catch (Exception ex) {
			Log.w("updateSearchFilter - ship from", ex.getMessage());
		}

		et = (EditText)dialog.findViewById(R.id.et_amnt_to_ship_max);
		try {
			if (et != null)
				et.setText(filter.getAmntToShipMax() != null ? Double.toString(filter.getAmntToShipMax()) : "");
		} catch (Exception ex) {
			Log.w("updateSearchFilter - ship to", ex.getMessage());
		}

		et = (EditText)dialog.findViewById(R.id.et_date_last_shipment_min);
		try {
			if (et != null)
				et.setText(filter.getLastShipMin() != null ? HistoryMulticolumnListViewCustomAdapter.parser.format(filter.getLastShipMin()) : "");
		} catch (Exception ex) {
			Log.w("updateSearchFilter - shipment from", ex.getMessage());
		}

		et = (EditText)dialog.findViewById(R.id.et_date_last_shipment_max);
		try {
			if (et != null)
				et.setText(filter.getLastShipMax() != null ? HistoryMulticolumnListViewCustomAdapter.parser.format(filter.getLastShipMax()) : "");
		} catch (Exception ex) {
			Log.w("updateSearchFilter - shipment to", ex.getMessage());
		}

		et = (EditText)dialog.findViewById(R.id.et_cancel_amnt_min);
		try {
			if (et != null)
				et.setText(filter.getCancelAmntMin() != null ? Double.toString(filter.getCancelAmntMin()) : "");
		} catch (Exception ex) {
			Log.w("updateSearchFilter - cancel min", ex.getMessage());
		}

		et = (EditText)dialog.findViewById(R.id.et_cancel_amnt_max);
		try {
			if (et != null)
				et.setText(filter.getCancelAmntMax() != null ? Double.toString(filter.getCancelAmntMax()) : "");
		} catch (Exception ex) {
			Log.w("updateSearchFilter - cancel max", ex.getMessage());
		}
	}
	
	/**
	 * Queries the entries for currentFilter and rebuilds the adapter and footer totals. A stored
	 * "_CustomerFilter" value of 0 restricts the query to the logged-in user's id; any other value
	 * passes 0L instead. A new adapter is created on every call, bound to the column1 checkbox in
	 * the header.
	 */
	private void refreshList() {
		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
	 	PermanentStorageService storage = new PermanentStorageService();
		boolean myOnly = storage.GetIntValue("_CustomerFilter") == 0;
		ArrayList<HistoryEntry> myListData;

	 	if (myOnly){
			myListData = dal.getHistoryEntries(CECTabletApp.getCurrentLogin().getId(), currentFilter, filteredWithCommercialCode);
		}
		else{
			myListData = dal.getHistoryEntries(0L, currentFilter, filteredWithCommercialCode);
		}
		// The adapter receives the column1 header checkbox alongside the rows it displays.
		HistoryMulticolumnListViewCustomAdapter multicolumnListViewCustomAdapter = new HistoryMulticolumnListViewCustomAdapter(this,
				R.layout.history_listrow, myListData, (CheckBox)findViewById(R.id.column1));

		ListView list = (ListView) findViewById(R.id.mylist);
		list.setAdapter(multicolumnListViewCustomAdapter);
		// Installed on every refresh; it is the same activity each time, so repeated calls do not
		// stack handlers.
		list.setOnItemClickListener(this);
		
		// Column totals
		double total = 0;
		// The first footer total sums getAmountDisc over every loaded row and shows it with two
		// decimals.
		for(int i=0;i<myListData.size();i++)
		{
			total = total + myListData.get(i).getAmountDisc();
		}

		// Each footer container holds its value TextView as child 0.
		LinearLayout column5ox = (LinearLayout) findViewById(R.id.column5o_containerx);
		TextView column5oTotal = (TextView) column5ox.getChildAt(0);
		// String.format uses the default locale, so the decimal separator follows device settings.
		column5oTotal.setText(String.format("%1$.2f", total));

		double remain = 0;
		for(int i=0;i<myListData.size();i++)
		{
			// Imported rows with an empty amount hold null: they add nothing.
			if (myListData.get(i).getAmountToShip() != null)
				remain = remain + myListData.get(i).getAmountToShip();
		}

		LinearLayout column6ox = (LinearLayout) findViewById(R.id.column6o_containerx);
		TextView column6oTotal = (TextView) column6ox.getChildAt(0);
		// The second footer shows the amount still to ship as a percentage of the discounted
		// total. Example: total 200 and remain 50 give (50*100)/200 = 25, shown as "25.00%". A
		// zero total shows "0.00%" rather than the NaN or Infinity that double division by zero
		// would produce.
		column6oTotal.setText(String.format("%1$.2f", (total != 0 ? (remain*100)/total : 0.0)) + "%");

		double cancel = 0;
		for(int i=0;i<myListData.size();i++)
		{
			// Rows without a canceled amount add nothing; the third footer shows the plain sum
			// with two decimals, not a percentage.
			if (myListData.get(i).getCanceledAmount() != null)
				cancel = cancel + myListData.get(i).getCanceledAmount();
		}

		LinearLayout column8ox = (LinearLayout) findViewById(R.id.column8o_containerx);
		TextView column8oTotal = (TextView) column8ox.getChildAt(0);
		column8oTotal.setText(String.format("%1$.2f", cancel));
	}

	/**
	 * The cast requires the adapter's items to be HistoryEntry objects; position indexes the
	 * adapter as the ListView sees it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HistoryEntry h = (HistoryEntry) parent.getAdapter().getItem(position);
		showHistoryInfoAlertDialog(h);
	}

	/**
	 * Shows the entry's hold information in a dialog whose only button, Close, dismisses it.
	 */
	private void showHistoryInfoAlertDialog(HistoryEntry h) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getHistoryInfoView(h);

		builder.setView(view);
		builder.setTitle(getString(R.string.history_info));
		builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Inflates history_info with no parent and fills tvHoldInfo only when the entry has hold info;
	 * otherwise the layout's own text stays. It returns null only if inflation yields null, and
	 * the dialog then shows without a custom view.
	 */
	private View getHistoryInfoView(HistoryEntry h) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.history_info, null);

		if(view != null) {
			TextView tv;
			tv = (TextView)view.findViewById(R.id.tvHoldInfo);
			if(h.getHoldInfo() != null){
				tv.setText(h.getHoldInfo());
			}
		}
		else{
			return null;
		}
		return view;
	}
	
	/**
	 * Holds the search criteria handed to getHistoryEntries; a null field means no value was given
	 * for that criterion. As an inner class, each instance keeps a reference to the enclosing
	 * activity. The first nine fields are package-private and written directly in onCreate as well
	 * as through setters, and the last three are private.
	 */
	public class HistoryFilter{
		String companyCode;
		String companyName;
		String zipCode;
		Date from;
		Date to;
	    Date lastShipMin;
	    Date lastShipMax;
        Double amntToShipMin;
	    Double amntToShipMax;
		private Double cancelAmntMin;
		private Double cancelAmntMax;
		private String orderStatus;

		public String getCompanyName() {
			return companyName;
		}
		public void setCompanyName(String companyName) {
			this.companyName = companyName;
		}
		public String getCompanyCode() {
			return companyCode;
		}
		public void setCompanyCode(String companyCode) {
			this.companyCode = companyCode;
		}
		public String getZipCode() {
			return zipCode;
		}
		public void setZipCode(String zipCode) {
			this.zipCode = zipCode;
		}
		public Date getFrom() {
			return from;
		}
		public void setFrom(Date from) {
			this.from = from;
		}
		public Date getTo() {
			return to;
		}
		public void setTo(Date to) {
			this.to = to;
		}
		public Date getLastShipMin() {
			return lastShipMin;
		}
		public void setLastShipMin(Date lastShipMin) {
			this.lastShipMin = lastShipMin;
		}
		public Date getLastShipMax() {
			return lastShipMax;
		}
		public void setLastShipMax(Date lastShipMax) {
			this.lastShipMax = lastShipMax;
		}
		public Double getAmntToShipMin() {
			return amntToShipMin;
		}
		public void setAmntToShipMin(Double amntToShipMin) {
			this.amntToShipMin = amntToShipMin;
		}
		public Double getAmntToShipMax() {
			return amntToShipMax;
		}
		public void setAmntToShipMax(Double amntToShipMax) {
			this.amntToShipMax = amntToShipMax;
		}
		public Double getCancelAmntMin() {
			return cancelAmntMin;
		}
		public void setCancelAmntMin(Double cancelAmntMin) {
			this.cancelAmntMin = cancelAmntMin;
		}
		public Double getCancelAmntMax() {
			return cancelAmntMax;
		}
		public void setCancelAmntMax(Double cancelAmntMax) {
			this.cancelAmntMax = cancelAmntMax;
		}

		public String getOrderStatus() {
			return orderStatus;
		}

		public void setOrderStatus(String orderStatus) {
			this.orderStatus = orderStatus;
		}
	}
}
