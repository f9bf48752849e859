/*
 * Lists prospects from the TabletSocadisSqliteDAL singleton and offers two ways to filter them.
 * The first is a SearchView in the action bar, which queries with the origin fixed to "Route". The
 * second is an advanced form of text fields and spinners, which passes every criterion to
 * dal.getProspects. Both paths end in setAdapterWithToast, which replaces the list adapter and
 * shows the result count. The active mode is read from which view is visible (mSearchView, built
 * in onCreateOptionsMenu, or the layoutAdvancedSearch panel toggled from the menu);
 * onSaveInstanceState stores the mode and criteria, onPostCreate reads them back, and onResume
 * reruns the visible mode's search.
 */
package com.zalsatro.tablet.act.prospect;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.Prospect;
import com.zalsatro.tablet.model.ProspectBase;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class ProspectsListActivity extends ListActivity implements View.OnClickListener, SearchView.OnQueryTextListener {

	
	/**
	 * Request code shared by the view screen and the add screen, so onActivityResult treats a
	 * result from either one the same way.
	 */
	public static int EDIT_PROSPECT_ACTIVITY_REQUESTCODE = 483289;

	/**
	 * Tag for every Log call in this class except the one in onListItemClick.
	 */
	private final String LOG_TAG = this.getClass().getSimpleName();
	
	/**
	 * Bundle keys written by onSaveInstanceState and read in onPostCreate; SEARCH_SIMPLE_KEY holds
	 * true when the SearchView was visible, meaning simple mode, despite its name.
	 */
	private static String SEARCH_SIMPLE_KEY = "_SEARCH_IS_ADV";
	private static String SEARCH_SIMPLE_TEXT = "_SEARCH_SIMPLE";
	
	/**
	 * Keys for the advanced form, stored as the raw field text and the selected spinner strings
	 * rather than the built name pattern.
	 */
	private static String SEARCH_ADV_CODE = "_SEARCH_ADV_CODE";
	private static String SEARCH_ADV_NAME = "_SEARCH_ADV_NAME";
	private static String SEARCH_ADV_CITY = "_SEARCH_ADV_CITY";
	private static String SEARCH_ADV_COUNTRY_CODE = "_SEARCH_ADV_COUNTRY_CODE";
	private static String SEARCH_ADV_ORIGIN = "_SEARCH_ADV_ORIGIN";
	private static String SEARCH_ADV_REFERENCE = "_SEARCH_ADV_REFERENCE";
	private static String SEARCH_ADV_TEMPERATURE = "_SEARCH_ADV_TEMPERATURE";
	private static String SEARCH_ADV_POTENTIAL = "_SEARCH_ADV_POTENTIAL";

	/**
	 * Assigned only in onCreateOptionsMenu and null until then, which is why each use checks it;
	 * its visibility serves as the simple-mode flag.
	 */
	private SearchView mSearchView;

	
	
	@Override
	protected void onStart() 
	{		
		super.onStart();
		// Paired with onEndSession in onStop, so each visible period of the activity forms one
		// analytics session.
		FlurryAgent.onStartSession(this, CECTabletApp.getFlurryKey());
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features can't be requested once content
		// is set; getActionBar below depends on it.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.prospects_list);
		
	    // Long-pressing a row then reaches onCreateContextMenu with the list view as v.
	    registerForContextMenu(getListView());

	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    //inject event click for "Commit search" button
	    Button btnSearch = (Button) findViewById(R.id.btnCommitSearch);
	    btnSearch.setOnClickListener(this);
	    
	    //Populate combo-box for origin
	    TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
    	// Every spinner gets an empty first entry from withAnyFirst, so index 0 means no filter,
    	// and a saved "" maps back to index 0 in showAdvancedSearch.
    	String[] array_spinner=withAnyFirst(dal.getProspectOrigins());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_spinner);
        Spinner spinner=(Spinner) findViewById(R.id.customerSpOrigin);
        spinner.setAdapter(adapter);
        
	    //Populate combo-box for reference
	    array_spinner = withAnyFirst(dal.getProspectReferences());
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_spinner);
        spinner =(Spinner) findViewById(R.id.customerSpReference);
        spinner.setAdapter(adapter);

	    //Populate combo-box for temperature
	    array_spinner = withAnyFirst(dal.getProspectTemperatures());
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_spinner);
        spinner =(Spinner) findViewById(R.id.customerSpTemperature);
        spinner.setAdapter(adapter);
	    
	    //Populate combo-box for potential
	    array_spinner = withAnyFirst(dal.getProspectPotentials());
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_spinner);
        spinner =(Spinner) findViewById(R.id.customerSpPotential);
        spinner.setAdapter(adapter);
        
        //Set default filter value on status combo-box to "ACTIF"
        spinner = (Spinner)findViewById(R.id.customerStatusSpinner);
        // Index 2 maps to "ACTIF" in getStatus, so a fresh screen filters on active prospects;
        // false skips the selection animation.
        spinner.setSelection(2, false );
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Simple mode needs the SearchView to exist and be visible; before the options menu is
		// built this is false, so the advanced fields are saved instead.
		boolean isSimpleSearch = mSearchView != null && mSearchView.getVisibility() == View.VISIBLE;
		outState.putBoolean(SEARCH_SIMPLE_KEY, isSimpleSearch);
		if (isSimpleSearch) {
			outState.putString(SEARCH_SIMPLE_TEXT, mSearchView.getQuery().toString());
		} else {		
			EditText et;
		    Spinner sp;
		    
		    et = (EditText) findViewById(R.id.customerCodeEditText);
		    String codeCriteria = et.getText().toString();
		    
		    et = (EditText) findViewById(R.id.customerNameEditText);
		    String nameCriteria = et.getText().toString();
	
			et = (EditText) findViewById(R.id.customerCityEditText);
		    String cityCriteria = et.getText().toString();
	
			et = (EditText) findViewById(R.id.customerCountryCodeEditText);
		    String countryCodeCriteria = et.getText().toString();
		    
		    String originCriteria, referenceCriteria, temperatureCriteria, potentialCriteria;
		    
			sp = (Spinner) findViewById(R.id.customerSpOrigin);
			// With nothing selected a null is stored, and onPostCreate then reads it back as the
			// "" default.
			if (sp.getSelectedItemPosition() == Spinner.INVALID_POSITION)
				originCriteria = null;
			else
				originCriteria = sp.getSelectedItem().toString();
	
			sp = (Spinner) findViewById(R.id.customerSpReference);
			if (sp.getSelectedItemPosition() == Spinner.INVALID_POSITION)
				referenceCriteria = null;
			else
				referenceCriteria = sp.getSelectedItem().toString();
	
			sp = (Spinner) findViewById(R.id.customerSpTemperature);
			if (sp.getSelectedItemPosition() == Spinner.INVALID_POSITION)
				temperatureCriteria = null;
			else
				temperatureCriteria = sp.getSelectedItem().toString();
	
			sp = (Spinner) findViewById(R.id.customerSpPotential);
			if (sp.getSelectedItemPosition() == Spinner.INVALID_POSITION)
				potentialCriteria = null;
			else
				potentialCriteria = sp.getSelectedItem().toString();
	
		    outState.putString(SEARCH_ADV_CODE, codeCriteria);
		    outState.putString(SEARCH_ADV_NAME, nameCriteria);
		    outState.putString(SEARCH_ADV_CITY, cityCriteria);
		    outState.putString(SEARCH_ADV_COUNTRY_CODE, countryCodeCriteria);
		    outState.putString(SEARCH_ADV_ORIGIN, originCriteria);
		    outState.putString(SEARCH_ADV_REFERENCE, referenceCriteria);
		    outState.putString(SEARCH_ADV_TEMPERATURE, temperatureCriteria);
		    outState.putString(SEARCH_ADV_POTENTIAL, potentialCriteria);
		}
	}
	
	/**
	 * Only calls super; the saved criteria are read back in onPostCreate instead.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reruns the search for the visible mode so the list is current on return; while
		// mSearchView is still null the advanced path runs, and it forces origin "Route" if the
		// panel is hidden.
		if (mSearchView != null && mSearchView.getVisibility() == View.VISIBLE) {
			simpleSearch();
		} else {
			advancedSearch();
		}
			
	}
	
	@Override
	protected void onPostCreate(Bundle bundle) {
		super.onPostCreate(bundle);
		// The bundle is read only once the SearchView exists; otherwise the list gets the
		// default-origin search and the saved criteria are not applied here.
		if (mSearchView != null) {
			if (bundle != null) {
				// A missing key defaults to simple mode. Example: a bundle saved in advanced mode
				// gives false, which hides the SearchView, sets its query without submitting and
				// hands the saved fields to showAdvancedSearch.
				boolean isSimpleSearch = bundle.getBoolean(SEARCH_SIMPLE_KEY, true);
				mSearchView.setVisibility(isSimpleSearch ? View.VISIBLE : View.GONE);
				mSearchView.setQuery(bundle.getString(SEARCH_SIMPLE_TEXT, ""), isSimpleSearch);
				
				// Only one mode's keys were saved, so the other mode's keys come back as "" here,
				// which is also the first entry of each spinner list.
				String code = bundle.getString(SEARCH_ADV_CODE, "");
				String name = bundle.getString(SEARCH_ADV_NAME, "");
				String city = bundle.getString(SEARCH_ADV_CITY, "");
				String countryCode = bundle.getString(SEARCH_ADV_COUNTRY_CODE, "");
				String origin = bundle.getString(SEARCH_ADV_ORIGIN, "");
				String reference = bundle.getString(SEARCH_ADV_REFERENCE, "");
				String temperature = bundle.getString(SEARCH_ADV_TEMPERATURE, "");
				String potential = bundle.getString(SEARCH_ADV_POTENTIAL, "");
				showAdvancedSearch(!isSimpleSearch, code, name, city, countryCode, origin, reference, temperature, potential);
			}
		} else {
			searchProspectWithDefaultOrigin("");
		}
	}
    
    private void searchProspect(String code, String name, String city, String countryCode,
			String status,
			String origin,
			String referenceCriteria,
			String temperature,
			String potential)
    {
		// On a DAL exception getProspects yields an empty list, so the screen shows a count of 0
		// rather than failing.
		List<ProspectBase> customers = getProspects(code, name, city, countryCode, status, origin, referenceCriteria, temperature, potential);
		Log.i(LOG_TAG,"searchProspect: A "+customers.size());
		setAdapterWithToast(customers);
    }
	
	private void searchProspectWithDefaultOrigin(String query)
	{
		List<ProspectBase> customers = getProspectsWithDefaultOrigin(query);
		Log.i(LOG_TAG,"searchProspect: B "+customers.size());
		setAdapterWithToast(customers);
	}
	
	/**
	 * A null list keeps the previous adapter and shows no toast. Example: 12 rows give the toast
	 * "12 " followed by the prospects label, shown at the top centre.
	 */
	private void setAdapterWithToast(List<ProspectBase> customers) {
		if (customers != null) {
			String msg=Integer.toString(customers.size())+" "+getString(R.string.prospect_lbl_prospects);
			
			setListAdapter(new MyProspectsAdapter(this,android.R.layout.simple_list_item_1 , customers));
      
			Toast t = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			t.show();
		}
	}
	
	/**
	 * Simple-mode query: the text goes to the DAL with origin fixed to "Route"; any exception is
	 * logged and becomes an empty list.
	 */
	private List<ProspectBase> getProspectsWithDefaultOrigin(String query)
	{
		try
		{
		     TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
		     return dal.getProspectsWithOriginFilter(query, "Route");
	    }
	    catch (Exception e)
	    {
	    	Log.e(LOG_TAG, "getProspectsWithDefaultOrigin failed", e);
	    	return new ArrayList<ProspectBase>();
	    }
	}
	
    /**
     * Passes the advanced criteria through unchanged, so the name must already carry the % pattern
     * built in advancedSearch.
     */
    private List<ProspectBase> getProspects(String code, String name, String city, String countryCode,
			String status,
			String origin,
			String referenceCriteria,
			String temperature,
			String potential)
    {
		try
	    {
		      TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
		      return dal.getProspects(
		    		  code,
		    		  name,
		    		  city,
		    		  countryCode,
		    		  status,
		    		  origin,
		    		  referenceCriteria,
		    		  temperature,
		    		  potential);
	    }
	    catch (Exception e)
	    {
	    	Log.e(LOG_TAG, "getProspects failed", e);
	    	return new ArrayList<ProspectBase>();
	    }
    }
    

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// Item ids and order are the indexes into customer_ctx_menu, which onContextItemSelected
		// depends on.
		if (v.getId() == android.R.id.list)
		{
			menu.setHeaderTitle(R.string.prospect_lbl_prospect);
		    String[] menuItems = getResources().getStringArray(R.array.customer_ctx_menu);
		    for (int i = 0; i<menuItems.length; i++)
		    {
		    	menu.add(Menu.NONE, i, i, menuItems[i]);
		    }
		}
	}
	
	/**
	 * Puts an empty entry first (and leaves out a NULL value): an untouched spinner then filters
	 * on nothing, as the DAL wraps each value in %...%.
	 */
	private static String[] withAnyFirst(String[] values) {
		// Empty entry first, then only the non-empty values in their original order. Example:
		// {"Route", null, "", "Salon"} becomes {"", "Route", "Salon"}.
		List<String> res = new ArrayList<String>();
		res.add("");
		for (String v : values)
			if (v != null && v.length() > 0)
				res.add(v);
		return res.toArray(new String[res.size()]);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the long-pressed row, an index into the current adapter.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Item ids are the indexes of customer_ctx_menu: 0 is delete.
		ProspectBase prospect = (ProspectBase) getListAdapter().getItem(info.position);
		if (item.getItemId() == 0) {
			// Deletes by code alone, then reloads with the default-origin search and an empty
			// query, whichever mode was showing.
			TabletSocadisSqliteDAL.getInstance().deleteProspect(new Prospect(prospect.getCode()));
			searchProspectWithDefaultOrigin("");
		}
		// Returns true for every item, including ids other than 0, which do nothing.
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		try
		{
			// The view screen receives only the prospect code, under PROSPECT_KEY_ID.
			ProspectBase cb = (ProspectBase)l.getAdapter().getItem(position);
			if (cb != null)
			{
				Intent intent = new Intent(this, ProspectViewActivity.class);
				intent.putExtra(ProspectViewActivity.PROSPECT_KEY_ID, cb.getCode());
				startActivityForResult(intent,EDIT_PROSPECT_ACTIVITY_REQUESTCODE);
			}
		}
		catch (Exception ex)
		{
			Log.e("itemClicked",ex.getMessage());
		}	
			
		// super runs after the view activity starts and also after a caught exception.
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    getMenuInflater().inflate(R.menu.prospects, menu);

	    final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	    
	    MenuItem menuItem = menu.findItem(R.id.menu_search_prospect);
	    // The action view becomes mSearchView; from here on the null checks elsewhere pass.
	    mSearchView = (SearchView) menuItem.getActionView();
	    mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
	    mSearchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default
	    mSearchView.setOnQueryTextListener(this);
	    // With the submit button off and onQueryTextSubmit doing nothing, searching happens only
	    // through onQueryTextChange on each edit.
	    mSearchView.setSubmitButtonEnabled(false);
	    mSearchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	    return true;
	}
	
	public boolean isDisplayingAdvancedSearchView() {
	    View v   = findViewById(R.id.layoutAdvancedSearch);
	    int currentVisibility = v.getVisibility();
	    return currentVisibility == View.VISIBLE;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId())
	    {
	      case R.id.menu_add_prospect:
	      {
				// Shares the request code with the view screen, so a RESULT_FIRST_USER reply from
				// the add screen also reloads the list.
				Intent intent = new Intent(this, ProspectEditActivity.class);
				startActivityForResult(intent,EDIT_PROSPECT_ACTIVITY_REQUESTCODE);
				return true;
	      }
	      
	      case R.id.menu_prospect_search_advanced:
	      {
	    	  //show / hide advanced search view
	    	  View v   = findViewById(R.id.layoutAdvancedSearch);
	    	  int currentVisibility = v.getVisibility();
	    	  
	    	  // The SearchView is emptied and hidden before either branch runs.
	    	  clearSimpleSearch();
	    	  // Opening the panel only shows the form, and no search runs until the commit button
	    	  // is pressed; closing it brings the SearchView back and reruns the simple search,
	    	  // now with an empty query.
	    	  if (currentVisibility == View.GONE) {
	    		  v.setVisibility(View.VISIBLE);
	    	  } else {
	    		  v.setVisibility(View.GONE);
	    		  if (mSearchView != null) {
	    			  mSearchView.setVisibility(View.VISIBLE);
	    		  }
	    		  simpleSearch();
	    	  }
	    	  
	    	  return true;
	      }
	      
	      case android.R.id.home:
	      {
	    	  // Up behaves like Back here.
	    	  super.onBackPressed();
	    	  return true;
	      }
	    }
	    
	    return super.onOptionsItemSelected(item);
	}
	
	private void clearSimpleSearch() {
		if (mSearchView != null) {
			  mSearchView.setQuery("", true);
			  mSearchView.setVisibility(View.GONE);
		  }
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Only RESULT_FIRST_USER refreshes the list, and always with the
        // default-origin search. Other results leave it as it was.
        if ( requestCode == EDIT_PROSPECT_ACTIVITY_REQUESTCODE && resultCode == RESULT_FIRST_USER)
        {
        	searchProspectWithDefaultOrigin("");
        }      

        super.onActivityResult(requestCode, resultCode, data);
    }
	
	
	private class MyProspectsAdapter extends ArrayAdapter<ProspectBase>
	{
		/**
		 * A default that the constructor overwrites with the layout passed in.
		 */
		int textViewResourceId = android.R.layout.simple_list_item_1;
		LayoutInflater mInflater;
		
		public MyProspectsAdapter(Context context, int textViewResourceId, List<ProspectBase> objects)
		{
			super(context, textViewResourceId, objects);
			// getSystemService resolves to the enclosing activity, since ArrayAdapter has no such
			// method.
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.textViewResourceId=textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row;
			// Recycled rows are reused as they are and only their text is reset, so the layout
			// must contain android.R.id.text1.
			if (convertView == null)
			{
			    row = mInflater.inflate(this.textViewResourceId, null);
			}
			else
			{
			    row = convertView;
			}
			
			ProspectBase c = (ProspectBase) getItem(position);
			
			TextView tv = (TextView) row.findViewById(android.R.id.text1);
		    // Example: name "Nord" and code "P1" show as "Nord - P1".
		    tv.setText(c.getName()+" - "+ c.getCode());
		    return row;
		}
	}

	/**
	 * Falls back to an empty query when the menu hasn't built the SearchView yet.
	 */
	private void simpleSearch() {
		String query="";
		if (mSearchView != null) {
			query = mSearchView.getQuery().toString();
		}
		searchProspectWithDefaultOrigin(query);
	}
	
	
	private void advancedSearch() {
		EditText et;
	    Spinner sp;
	    
	    et = (EditText) findViewById(R.id.customerCodeEditText);
	    String codeCriteria = et.getText().toString();
	    
	    et = (EditText) findViewById(R.id.customerNameEditText);
	    String nameCriteria = et.getText().toString();

	    // customerCodeCritText chooses how the name matches: position 0 means prefix, and any
	    // other position means contains.
	    sp = (Spinner) findViewById(R.id.customerCodeCritText);
	    if (nameCriteria != null && nameCriteria.length() > 0) {
	        // Example: " Nord " at position 0 becomes "Nord%" and at position 1 becomes "%Nord%";
	        // trim drops the outer spaces.
	        nameCriteria = (sp.getSelectedItemPosition() == 0 ? String.format("%s%%", nameCriteria != null ? nameCriteria.trim() : "") : String.format("%%%s%%", nameCriteria != null ? nameCriteria.trim() : ""));
	    }
	    else {
	    	// An empty name becomes this literal, which never passes through format, so it stays
	    	// four percent signs.
	    	nameCriteria = "%%%%";
	    }
	    
		et = (EditText) findViewById(R.id.customerCityEditText);
	    String cityCriteria = et.getText().toString();

		et = (EditText) findViewById(R.id.customerCountryCodeEditText);
	    String countryCodeCriteria = et.getText().toString();
		
		Spinner sp_status = (Spinner) findViewById(R.id.customerStatusSpinner);
		String status=getStatus(sp_status.getSelectedItemPosition());
		
		String originCriteria, referenceCriteria, temperatureCriteria, potentialCriteria;
		
		sp =(Spinner) findViewById(R.id.customerSpOrigin);
        if (sp.getSelectedItemPosition() == Spinner.INVALID_POSITION)
              originCriteria = null;
        else
              originCriteria = sp.getSelectedItem().toString();
        
		sp =(Spinner) findViewById(R.id.customerSpReference);
        if (sp.getSelectedItemPosition() == Spinner.INVALID_POSITION)
              referenceCriteria = null;
        else
              referenceCriteria = sp.getSelectedItem().toString();
   
		sp =(Spinner) findViewById(R.id.customerSpTemperature);
        if (sp.getSelectedItemPosition() == Spinner.INVALID_POSITION)
              temperatureCriteria = null;
        else
              temperatureCriteria = sp.getSelectedItem().toString();

		sp =(Spinner) findViewById(R.id.customerSpPotential);
        if (sp.getSelectedItemPosition() == Spinner.INVALID_POSITION)
              potentialCriteria = null;
        else
              potentialCriteria = sp.getSelectedItem().toString();
        
        //take in account prospect view displaying
        if (!isDisplayingAdvancedSearchView()) {
        	// With the panel hidden, the origin spinner is ignored and "Route" is used, matching
        	// the simple-mode query.
        	originCriteria = "Route";
        }
        
        searchProspect(codeCriteria,
                       nameCriteria,
                       cityCriteria,
                       countryCodeCriteria,
                       status,
                       originCriteria,
                       referenceCriteria,
                       temperatureCriteria,
                       potentialCriteria);
	}
	
	/**
	 * With show false, only the panel is hidden and nothing is searched. With show true, the
	 * fields are filled and the spinners set to the matching entries, then a search runs with the
	 * values as passed, without the name pattern that advancedSearch adds.
	 */
	private void showAdvancedSearch(boolean show,
			String code,
			String name,
			String city,
			String countryCode,
			String origin,
			String referenceCode,
			String temperature,
			String potential) {
		
		View v   = findViewById(R.id.layoutAdvancedSearch);
		v.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show) {
			
			EditText et;
		    Spinner sp;
		    
		    et = (EditText) findViewById(R.id.customerCodeEditText);
		    et.setText(code);
		    
		    et = (EditText) findViewById(R.id.customerNameEditText);
		    et.setText(name);
		    
			et = (EditText) findViewById(R.id.customerCityEditText);
		    et.setText(city);
		    
			et = (EditText) findViewById(R.id.customerCountryCodeEditText);
		    et.setText(countryCode);
		    
			sp = (Spinner) findViewById(R.id.customerSpOrigin);
			// getPosition finds the entry by equals, so "" selects index 0, the empty entry.
			if (origin != null) sp.setSelection(((ArrayAdapter)sp.getAdapter()).getPosition(origin));
		    
			sp = (Spinner) findViewById(R.id.customerSpReference);
			if (referenceCode != null) sp.setSelection(((ArrayAdapter)sp.getAdapter()).getPosition(referenceCode));
			
			sp = (Spinner) findViewById(R.id.customerSpTemperature);
			if (temperature != null) sp.setSelection(((ArrayAdapter)sp.getAdapter()).getPosition(temperature));
		    
			sp = (Spinner) findViewById(R.id.customerSpPotential);
			if (potential != null) sp.setSelection(((ArrayAdapter)sp.getAdapter()).getPosition(potential));
			
			Spinner sp_status = (Spinner) findViewById(R.id.customerStatusSpinner);
			// The status spinner isn't saved, so its current selection is used.
			String status=getStatus(sp_status.getSelectedItemPosition());
			searchProspect(code, name, city, countryCode, status, origin, referenceCode, temperature, potential);
		}
	}

    /**
     * Maps the status spinner position to a filter value; 0 and any position outside 0 to 5, such
     * as INVALID_POSITION, give null.
     */
    private String getStatus(int position)
    {
          String status = null;
          switch (position)
          {
                case 0: status = null; break; //Tous
                case 1: status = "ACTIF , BLOQUE"; break; //ACTIF, Bloqué
                case 2: status = "ACTIF"; break; //ACTIF
                case 3: status = "INACTIF"; break; //INACTIF
                case 4: status = "INSOC"; break;
                case 5: status = "BLOQUE"; break; //Bloqué
          }
          
          return status;
    }

	@Override
	public boolean onQueryTextChange(String arg0) {
		searchProspectWithDefaultOrigin(arg0);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String arg0) {
		// Returning true marks the submit as handled, so the SearchView takes no default action.
		return true;
	}

	@Override
	public void onClick(View v)
	{
		// Only the commit button is registered with this listener, in onCreate.
		switch(v.getId())
		{
			case R.id.btnCommitSearch:
				advancedSearch();
				break;
		}
	}
}
