/*
 * Shows the list of action entries read from the local SQLite store and lets the user narrow it
 * through a search pop-up. onCreate builds a filter that starts on the first day of the current
 * year, optionally adds a company code from the launching intent, and calls refreshList, which
 * asks the DAL for matching entries and binds them to the list. The search dialog is filled from
 * currentFilter, and on submit a new ActionsFilter is read back from the dialog and replaces it
 * before the list is reloaded. Tapping a row opens a read-only dialog with that entry's start time
 * and description.
 */
package com.zalsatro.tablet.act.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.DGUtil;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.ActionEntry;
import com.zalsatro.tablet.services.PermanentStorageService;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ActionActivity extends Activity implements AdapterView.OnItemClickListener ,MenuItem.OnMenuItemClickListener {
	
	/**
	 * Filter used by every refreshList call; it is replaced, never edited in place, when a search
	 * is submitted.
	 */
	private ActionsFilter currentFilter;
	/**
	 * Passed unchanged to the DAL on each reload; it is true unless the launching intent sets
	 * COMMERCIAL_FILTER to false.
	 */
	private Boolean filteredWithCommercialCode;

	
	public static final String COMMERCIAL_FILTER = "_COMMERCIAL_FILTER";	
	public static final String COMPANY_FILTER = "_COMPANY_CODE_FILTER";	
	/**
	 * Shared day/month/two-digit-year format used both to show filter dates in the dialog and to
	 * parse what the user typed back.
	 */
	public static final SimpleDateFormat parser = new SimpleDateFormat("dd/MM/yy",Locale.FRENCH);

	protected void onStart() {
		super.onStart();
		
		// The analytics event is skipped when running on an emulator.
		if (!DGUtil.isEmulator())
		   FlurryAgent.logEvent( "History" ) ;
	} 

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // The action bar's up arrow behaves like the back key.
	    case android.R.id.home:
	        super.onBackPressed();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}  
    
    
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        		
        setContentView(R.layout.action_list);
        
       currentFilter = getDefaultFilter();
		
       getActionBar().setDisplayHomeAsUpEnabled(true);
		
		this.getApplicationContext();
		
		// A non-empty company code from the intent pre-sets the filter, so the first list already
		// shows only that company.
		String companyFilter = this.getIntent().getStringExtra(COMPANY_FILTER);
		
		if(companyFilter!=null && companyFilter.length()>0)
		   currentFilter.setCompanyCode(companyFilter);
		
		
		filteredWithCommercialCode=this.getIntent().getBooleanExtra(COMMERCIAL_FILTER, true);
		
		// Runs after the filter and the commercial flag are both set, because refreshList reads
		// both.
		refreshList();
		
	}
	
	
	/**
	 * The default filter starts at midnight on 1 January of the current year, as History does,
	 * and has no end date.
	 */
	private ActionsFilter getDefaultFilter(){
		ActionsFilter filter = new ActionsFilter();
		Calendar cal = new GregorianCalendar();
		// Rebuilding the calendar from year, month and day alone drops the current time of day, so
		// the bound is midnight.
		cal = new GregorianCalendar(cal.get(Calendar.YEAR), Calendar.JANUARY, 1);
		filter.setFrom(cal.getTime());
		return filter;
	}
	
	
	
	/**
	 * Gives a column a light touch highlight: alpha 10 out of 255 black on press, cleared on
	 * release.
	 */
	public View.OnTouchListener columnContainerOnTouchListener( final LinearLayout column) {
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					column.setBackgroundColor(Color.argb(10, 0, 0, 0));
				} else if (MotionEvent.ACTION_UP == event.getAction()){
					column.setBackgroundColor(Color.TRANSPARENT);
				}
				
				// Returning false leaves the touch unconsumed, so clicks and other listeners on
				// the column still receive it.
				return false;
			}
		};
	}	
	

	

	// Menu creation ******************************************************************************************

	public boolean onCreateOptionsMenu(Menu menu) 
	  {
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.history, menu);
		    // Only the first item of the inflated menu gets this listener.
		    MenuItem mi = menu.getItem(0);
		    mi.setOnMenuItemClickListener(this);

	        return true;
	 }
	
	/*
	 *   Button Recherche
	 * @see android.view.MenuItem.OnMenuItemClickListener#onMenuItemClick(android.view.MenuItem)
	 */
	public boolean onMenuItemClick(MenuItem item) {
        
     if (item.getItemId()==R.id.menu_search){
    	 showFilterDialog();
     }
     
        // Returning false lets normal menu handling continue, so onOptionsItemSelected is still
        // called for the item.
        return false;
	}


	/**
	 * Crée la pop-up de recherche
	 */
	 
	private void showFilterDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Get the layout inflater
		LayoutInflater inflater = getLayoutInflater();
		
		// Pass null as the parent view because its going in the dialog layout

		View v = inflater.inflate(R.layout.action_search, null);

		final Spinner spReason = (Spinner) v.findViewById(R.id.sp_reason);

		// The spinner must have its adapter before updateSearchFilter runs, since that method
		// looks up the stored reason in this adapter.
		setItems(spReason);
		updateSearchFilter(v,currentFilter);

		
		builder.setView(v)
			// Add action buttons
			.setPositiveButton(R.string.history_search_submit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// lance la recherche
					currentFilter=collectFilter((Dialog)dialog );
					refreshList();
				   }
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				// Cancel does nothing here; the dialog closes and currentFilter is left as it was.
				public void onClick(DialogInterface dialog, int id) {
				}
			});

		AlertDialog dialog = builder.create();

		dialog.show();

	}


	private void setItems(Spinner spReason) {
		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
		String[] reasons = dal.getActionReasons();
		// The first entry is empty: a search that leaves it selected does not filter on the
		// reason (the DAL skips an empty one).
		String[] array_spinner = new String[reasons.length + 1];
		array_spinner[0] = "";
		System.arraycopy(reasons, 0, array_spinner, 1, reasons.length);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
			 android.R.layout.simple_spinner_item, array_spinner);

		spReason.setAdapter(adapter);

	}

	/**
	 * Builds a new filter only from the dialog's views; a field whose view is not found stays
	 * null.
	 */
	private ActionsFilter collectFilter(Dialog v ){

        ActionsFilter res = new ActionsFilter();
        
        
        EditText et;
        
		et=(EditText)v.findViewById(R.id.et_company_code);
		if(et!=null){
			
			res.setCompanyCode(((EditText)v.findViewById(R.id.et_company_code)).getText().toString());
		}

		et=(EditText)v.findViewById(R.id.et_company_name);
		if(et!=null)
			res.setCompanyName(((EditText)v.findViewById(R.id.et_company_name)).getText().toString());
		et=(EditText)v.findViewById(R.id.et_zipcode);
		if(et!=null)
		   res.setZip(((EditText)v.findViewById(R.id.et_zipcode)).getText().toString());
		
		et = (EditText)v.findViewById(R.id.et_date_from);
		if(et!=null){
			try {
				// Text that does not parse, including an empty field, throws, is only logged, and
				// leaves the date null. Clearing the from date therefore removes the default
				// start-of-year bound.
				res.setFrom(parser.parse(et.getText().toString()));
				
			} catch (Exception ex) {
				android.util.Log.w("date - from" , ex.getMessage());
			}
		}
		
		et = (EditText)v.findViewById(R.id.et_date_to);
		if(et!=null){
			try {
				res.setTo(parser.parse(et.getText().toString()));
				
			} catch (Exception ex) {
				android.util.Log.w("date - from" , ex.getMessage());
			}
		}

		
		Spinner sp = (Spinner) v.findViewById(R.id.sp_reason);
		// With the blank first entry selected the reason is the empty string, not null.
		if(sp!=null && sp.getSelectedItem()!=null){
			res.setReason((String)sp.getSelectedItem().toString());
		}
		
		et = (EditText)v.findViewById(R.id.et_comment);
		if(et!=null){
			res.setComment(et.getText().toString());
		}
		return res;
	}

	/**
	 * Copies the filter into the dialog's fields, the reverse of collectFilter, so reopening the
	 * search shows the values in force.
	 */
	private void updateSearchFilter(View v,ActionsFilter filter) {
		
        EditText et;
        
		et=(EditText)v.findViewById(R.id.et_company_code);
		if(et!=null)
			et.setText(filter.getCompanyCode());

		et=(EditText)v.findViewById(R.id.et_company_name);
		if(et!=null)
			et.setText(filter.getCompanyName());
			
		et=(EditText)v.findViewById(R.id.et_zipcode);
		if(et!=null)
		   et.setText(filter.getZip());
		
		et = (EditText)v.findViewById(R.id.et_date_from);
		if(et!=null && filter.getFrom()!=null){
			try {
				// The default from date shows as 01/01/ followed by the two-digit year.
				et.setText(parser.format(filter.getFrom()));
				
			} catch (Exception ex) {
				android.util.Log.w("date - from" , ex.getMessage());
			}
		}
		
		et = (EditText)v.findViewById(R.id.et_date_to);
		if(et!=null && filter.getTo()!=null){
			try {
				et.setText(parser.format(filter.getTo()));
			} catch (Exception ex) {
				android.util.Log.w("date - from" , ex.getMessage());
			}
		}

		
		Spinner sp = (Spinner) v.findViewById(R.id.sp_reason);
		// getPosition finds the reason by equals in the adapter's list; an empty reason matches
		// the blank first entry at position 0.
		if(sp!=null && filter.getReason()!=null ){
			ArrayAdapter<String> myAdap = (ArrayAdapter<String>) sp.getAdapter(); //cast to an ArrayAdapter
			int spinnerPosition = myAdap.getPosition(filter.getReason());
			sp.setSelection(spinnerPosition);

		}
		
		et = (EditText)v.findViewById(R.id.et_comment);
		if(et!=null && filter.getComment()!=null){
			et.setText(filter.getComment());
		}
		
	}

private void refreshList(){
	TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();

	ArrayList<ActionEntry>  myListData = null;
	PermanentStorageService ps= new PermanentStorageService();
	// When the stored "_CustomerFilter" value is 0, the query is limited to the logged-in user's
	// id; any other value passes 0 as the id.
	boolean shouldFilter = (ps.GetIntValue("_CustomerFilter")==0) ;
	
	if(shouldFilter)
		myListData = dal.getActionEntries(CECTabletApp.getCurrentLogin().getId(),currentFilter,filteredWithCommercialCode);
	else myListData = dal.getActionEntries(0L,currentFilter,filteredWithCommercialCode);

    // A new adapter is built on every reload and replaces the previous one on the list.
    ActionMulticolumnListViewCustomAdapter multicolumnListViewCustomAdapter = new ActionMulticolumnListViewCustomAdapter(this,
    	       R.layout.action_listrow, myListData);


	ListView list = (ListView) findViewById(R.id.mylist);
	list.setAdapter(multicolumnListViewCustomAdapter);
	list.setOnItemClickListener(this);
	
	
}
	
	
	
	
	// User Click Listener **********************************************
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		
		// The item comes from the list's adapter at the tapped position, so it is the entry shown
		// in that row.
		ActionEntry h = ((ActionEntry)parent.getAdapter().getItem(position));
		
		
        showActionInfoAlertDialog(h);
 
	};
	
    private void showActionInfoAlertDialog(ActionEntry h)
    {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = this.getActionInfoView(h);
            builder.setView(view);
            builder.setTitle(getString(R.string.action_info));

            builder.setNegativeButton(getString(R.string.close),
            new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
             }
            });
            builder.show();
    }

    /**
     * Returns an action information view.
     * @param ae
     * @return
     */
    private View getActionInfoView(ActionEntry ae){

    		TextView tv1;
    		TextView tv2;
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because the view is placed in the dialog by the builder.
            View view = inflater.inflate(R.layout.action_info, null);
            
            
            if (view != null) {
                   
            		tv1 = (TextView) view.findViewById(R.id.tvStartTime);
               
            		
            		// A null start time or description leaves that field with whatever text the
            		// layout gives it.
            		if(ae.getStartTime()!=null)
            			tv1.setText(ae.getStartTime());
            		
            		
                   tv2 = (TextView) view.findViewById(R.id.tvDescription);
                   
                   if(ae.getDescription()!=null)
                	   tv2.setText(ae.getDescription());
             	
                   return view;
            }

            return null;
    }        
            
            /**
             * Plain holder for the search criteria; every field may be null, and it is an inner
             * class, so it is created only from the activity.
             */
            public class ActionsFilter{
            	public String getCompanyCode() {
            		return companyCode;
            	}
            	public void setCompanyCode(String companyCode) {
            		this.companyCode = companyCode;
            	}
            	public String getCompanyName() {
            		return companyName;
            	}
            	public void setCompanyName(String companyName) {
            		this.companyName = companyName;
            	}
            	public String getZip() {
            		return zip;
            	}
            	public void setZip(String zip) {
            		this.zip = zip;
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
            	public String getReason() {
            		return reason;
            	}
            	public void setReason(String reason) {
            		this.reason = reason;
            	}
            	public String getComment() {
            		return comment;
            	}
            	public void setComment(String comment) {
            		this.comment = comment;
            	}
            	
            	String companyCode;
            	String companyName;
            	String zip;
            	Date from;
            	Date to;
            	String reason;
            	String comment;
            };

            
            
}
