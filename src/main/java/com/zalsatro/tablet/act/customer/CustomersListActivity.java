/*
 * Shows the stored customer companies in a list that the user filters either with a one-field
 * search in the action bar or with an advanced form of code, name, city, country, status, visit
 * and order fields. Both paths end in searchCustomer, which asks the TabletSocadisSqliteDAL
 * singleton for matching CompanyBase records, installs a new MyCustomersAdapter and toasts the
 * count. The visibility of mSearchView is the mode flag: visible means simple mode, anything else
 * means advanced mode. onSaveInstanceState, onPostCreate and onResume all branch on that flag.
 * Tapping a row opens the company view, the context menu deletes a row, and a child result of
 * RESULT_FIRST_USER reloads the list.
 */
package com.zalsatro.tablet.act.customer;

import android.app.ActionBar;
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
import android.view.MenuInflater;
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
import com.zalsatro.tablet.model.Company;
import com.zalsatro.tablet.model.CompanyBase;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class CustomersListActivity extends ListActivity  implements View.OnClickListener, SearchView.OnQueryTextListener {

	/**
	 * Used for both the view launch and the add launch, so onActivityResult treats a result from
	 * either one the same way.
	 */
	public static int EDIT_CUSTOMER_ACTIVITY_REQUESTCODE = 483289;
    
	/**
	 * Stays null until onCreateOptionsMenu builds the action bar search, and every use checks for
	 * null. Its visibility is the mode flag read by onSaveInstanceState, onResume and
	 * onPostCreate.
	 */
	private SearchView mSearchView;
	
	/**
	 * Bundle keys for the saved search state. The first holds true when simple mode was active;
	 * the others hold the simple query or the eight advanced text fields.
	 */
	private static String SEARCH_SIMPLE_KEY = "_SEARCH_IS_ADV";
	private static String SEARCH_SIMPLE_TEXT = "_SEARCH_SIMPLE";
	private static String SEARCH_ADV_CODE = "_SEARCH_ADV_CODE";
	private static String SEARCH_ADV_NAME = "_SEARCH_ADV_NAME";
	private static String SEARCH_ADV_CITY = "_SEARCH_ADV_CITY";
	private static String SEARCH_ADV_COUNTRY_CODE = "_SEARCH_ADV_COUNTRY_CODE";
	private static String SEARCH_ADV_VISITS1 = "_SEARCH_ADV_VISITS1";
	private static String SEARCH_ADV_ORDERS1 = "_SEARCH_ADV_ORDERS1";
	private static String SEARCH_ADV_VISITS2 = "_SEARCH_ADV_VISITS2";
	private static String SEARCH_ADV_ORDERS2 = "_SEARCH_ADV_ORDERS2";
	
	/**
	 * Opens an analytics session while the activity is visible, and onStop closes it, so the two
	 * calls stay paired.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, CECTabletApp.getFlurryKey());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The action bar feature has to be requested before setContentView, because Android
		// rejects feature requests once content is set.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.customers_list);
        
        // A long press on a row then raises onCreateContextMenu with the ListView, whose id is
        // android.R.id.list.
        registerForContextMenu(getListView());

 	   ActionBar ab = getActionBar();
	   // The up arrow this enables is mapped to a back press in onOptionsItemSelected.
	   ab.setDisplayHomeAsUpEnabled(true);

		Button btnSearch = (Button)findViewById(R.id.btnCommitSearch);
		btnSearch.setOnClickListener(this);
	    Spinner sp = (Spinner)findViewById(R.id.customerStatusSpinner);
	    // Index 1 maps to ACTIF plus BLOQUE in advancedSearch, so that is the default status
	    // filter; false skips the selection animation.
	    sp.setSelection(1, false);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) { 
        super.onSaveInstanceState(outState); 
        // Simple mode means the search view exists and is visible. If the menu has not been built
        // yet, the advanced form is saved instead.
        boolean isSimple = false;
        if (mSearchView != null && mSearchView.getVisibility() == View.VISIBLE) {
        	isSimple = true;
        }
        outState.putBoolean(SEARCH_SIMPLE_KEY, isSimple);
        // Only the active mode's fields are written, so the other mode's keys are absent and read
        // back as empty strings in onPostCreate.
        if (isSimple) {
        	outState.putString(SEARCH_SIMPLE_TEXT, mSearchView.getQuery().toString());
        } else {
            EditText et = (EditText)findViewById(R.id.customerCodeEditText);
            String codeCriteria = et.getText().toString();

            et = (EditText)findViewById(R.id.customerNameEditText);
            String nameCriteria = et.getText().toString();

            et = (EditText)findViewById(R.id.customerCityEditText);
            String cityCriteria = et.getText().toString();

            et = (EditText)findViewById(R.id.customerCountryCodeEditText);
            String countryCodeCriteria = et.getText().toString();

            et = (EditText)findViewById(R.id.customerVisits1EditText);
            String visits1Criteria = et.getText().toString();

            et = (EditText)findViewById(R.id.customerOrders1EditText);	            	
            String orders1Criteria = et.getText().toString();

            et = (EditText)findViewById(R.id.customerVisits2EditText);
            String visits2Criteria = et.getText().toString();

            et = (EditText)findViewById(R.id.customerOrders2EditText);	            	
            String orders2Criteria = et.getText().toString();

            outState.putString(SEARCH_ADV_CODE, codeCriteria);
            outState.putString(SEARCH_ADV_NAME, nameCriteria);
            outState.putString(SEARCH_ADV_CITY, cityCriteria);
            outState.putString(SEARCH_ADV_COUNTRY_CODE, countryCodeCriteria);
            outState.putString(SEARCH_ADV_VISITS1, visits1Criteria);
            outState.putString(SEARCH_ADV_ORDERS1, orders1Criteria);
            outState.putString(SEARCH_ADV_VISITS2, visits2Criteria);
            outState.putString(SEARCH_ADV_ORDERS2, orders2Criteria);
        	
        }
    } 

    /**
     * Search state is restored in onPostCreate instead, which runs after this call.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
       super.onResume();
       // Reruns the active search each time the activity comes to the foreground, so the list is
       // reloaded from the DAL. On the first launch the search view is still null, so the advanced
       // form runs with its empty fields and the default status.
       if (mSearchView != null && mSearchView.getVisibility() == View.VISIBLE) {
     	   simpleSearch();
       } else {
       	   advancedSearch();
       }
    }
    
	/**
	 * Runs after onCreate and onRestoreInstanceState and before onResume.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// When the search view is null, no saved state is applied and an empty simple search fills
		// the list. onResume, which follows, then replaces that list with its own search.
		if (mSearchView != null) {
			if (savedInstanceState != null) {
				// A missing key defaults to simple mode, and setQuery submits only in simple mode.
				boolean isSimple = savedInstanceState.getBoolean(SEARCH_SIMPLE_KEY, true);
				mSearchView.setVisibility(isSimple ? View.VISIBLE : View.GONE);
				String simpleSearchText = savedInstanceState.getString(SEARCH_SIMPLE_TEXT, "");
				mSearchView.setQuery(simpleSearchText, isSimple);
				String advSearchCode = savedInstanceState.getString(SEARCH_ADV_CODE, "");
				String advSearchName = savedInstanceState.getString(SEARCH_ADV_NAME, "");
				String advSearchCity = savedInstanceState.getString(SEARCH_ADV_CITY, "");
				String advSearchCountryCode = savedInstanceState.getString(SEARCH_ADV_COUNTRY_CODE, "");
				String advSearchOrders1 = savedInstanceState.getString(SEARCH_ADV_ORDERS1, "");
				String advSearchVisits1 = savedInstanceState.getString(SEARCH_ADV_VISITS1, "");
				String advSearchOrders2 = savedInstanceState.getString(SEARCH_ADV_ORDERS2, "");
				String advSearchVisits2 = savedInstanceState.getString(SEARCH_ADV_VISITS2, "");
				// Shows and refills the advanced form only when simple mode was off; otherwise it
				// just hides the form.
				this.showAdvancedSearch(!isSimple, advSearchCode, advSearchName, advSearchCity, advSearchCountryCode, 
										advSearchVisits1, advSearchOrders1, advSearchVisits2, advSearchOrders2);
			}
		} else {
			searchCustomer("");
		}
	}


    
    /**
     * Replaces the list adapter with the matches and shows a toast at top centre with the count
     * followed by the customers label string. A null list leaves the current adapter in place and
     * shows no toast.
     */
    private void searchCustomer(String searchCriteria) {
		List<CompanyBase> values = getCustomers(searchCriteria);
		if (values != null) {
			setListAdapter(new MyCustomersAdapter(this, android.R.layout.simple_list_item_1, values));
			   Toast t = Toast.makeText(this, Integer.toString(values.size()) + " " + getString(R.string.customer_lbl_customers), Toast.LENGTH_SHORT);
			   t.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
			   t.show();
		}

    }
    
    /**
     * Works like the one-argument form but with the advanced criteria; a null status array is
     * passed to the DAL unchanged.
     */
    private void searchCustomer(String code, String name, String city, String countryCode, String[] status, String visits1, String orders1, String visits2, String orders2) {
		List<CompanyBase> values = getCustomers(code, name, city, countryCode, status, visits1, orders1, visits2, orders2);
		if (values != null) {
			setListAdapter(new MyCustomersAdapter(this, android.R.layout.simple_list_item_1, values));
			   Toast t = Toast.makeText(this, Integer.toString(values.size()) + " " + getString(R.string.customer_lbl_customers), Toast.LENGTH_SHORT);
			   t.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
			   t.show();
		}
    }
    
    /**
     * Reloads with a null criterion and no toast, regardless of the search on screen. It is used
     * after a delete and after a child activity returns RESULT_FIRST_USER.
     */
    private void fillList() {
		setListAdapter(new MyCustomersAdapter(this, android.R.layout.simple_list_item_1, getCustomers()));
    }

    /**
     * Any exception from the DAL is logged and turned into an empty list, so the screen shows zero
     * customers instead of failing.
     */
    private List<CompanyBase> getCustomers(String criteria) {
		List<CompanyBase> values = null;
		try {
			TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
			values = dal.getCompanies(criteria);
		} catch (Exception e) {
			Log.e("getCustomers", "getCompanies failed", e);
			values = new ArrayList<CompanyBase>();
		}
        
        return values;
    }

    /**
     * Handles errors the same way as the one-string form.
     */
    private List<CompanyBase> getCustomers(String code, String name, String city, String countryCode, 
    										String[] status, String Visits1, String Orders1, String Visits2, String Orders2) {
		List<CompanyBase> values = null;
		try {
			TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
			values = dal.getCompanies(code, name, city, countryCode, status, Visits1, Orders1, Visits2, Orders2);
		} catch (Exception e) {
			Log.e("getCustomers", "getCompanies failed", e);
			values = new ArrayList<CompanyBase>();
		}
        
        return values;
    }

    private List<CompanyBase> getCustomers() {
    	
    	return getCustomers((String)null);
    }

    /**
     * Renders each CompanyBase as one text line in the built-in simple_list_item_1 layout, with
     * extra detail from the full Company record.
     */
    private class MyCustomersAdapter extends ArrayAdapter<CompanyBase>{
     
       /**
        * Layout used to inflate new rows; the constructor overwrites it with its argument.
        */
       int textViewResourceId = android.R.layout.simple_list_item_1;
       LayoutInflater mInflater;
 
       public MyCustomersAdapter(Context context, int textViewResourceId,
       List<CompanyBase> objects) {
          super(context, textViewResourceId, objects);
          // getSystemService here belongs to the enclosing activity, reached through the inner
          // class.
          mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          this.textViewResourceId = textViewResourceId;
       }
       
       @Override
       public View getView(int position, View convertView, ViewGroup parent) {
    	   
          View row;
          // Reuses a recycled row when the list offers one and inflates a new one otherwise.
          if (convertView == null) {
        	  row = mInflater.inflate(textViewResourceId, null);
          } else {
        	  row = convertView;
          }         
    	  

    	  CompanyBase c = this.getItem(position);
    	  TextView tv = (TextView)row.findViewById(android.R.id.text1);
	      TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
	      // Email, counts, state and compta are read from the full Company record, which costs one
	      // DAL lookup by code each time a row is bound.
	      Company company = dal.getCompany(c.getCode());
	      
	      String cell;

    	  // An email ending in "/erreur" puts the wrong-email label between name and code, e.g.
    	  // "Dupont (label) - C042".
    	  if (company.getEmail() != null && company.getEmail().endsWith("/erreur")) {
    		  cell = c.getName() + " (" + CustomersListActivity.this.getString(R.string.wrong_email) + ") - " + c.getCode();
    	  } else {
    		  cell = c.getName() + " - " + c.getCode();
    	  }
    	  
    	  // Counts are held as strings and parsed, and the segment is added when either count is
    	  // above zero. For example, counts "0" and "3" append " - Nb cde S|A : 0|3".
    	  if ((company.getOrderCount1()!= null && Integer.parseInt(company.getOrderCount1()) > 0) || 
    		  (company.getOrderCount2() != null && Integer.parseInt(company.getOrderCount2()) > 0))
    		cell += " - Nb cde S|A : " + company.getOrderCount1() + "|" + company.getOrderCount2();
    	  
    	  // Applies the same rule to the two visit counts.
    	  if ((company.getActionCount1() != null && Integer.parseInt(company.getActionCount1()) > 0) || 
    		  (company.getActionCount2() != null && Integer.parseInt(company.getActionCount2()) > 0))
    		cell += " - Nb visite S|A : " + company.getActionCount1() + "|" + company.getActionCount2();
    	  
	      tv.setText(cell);
		  // Every branch sets the colour explicitly, because a recycled row keeps the colour of
		  // its previous item. BLOQUE rows turn red and also show the compta value.
		  if (company.getState().equals("BLOQUE")) {
			tv.setTextColor(CustomersListActivity.this.getResources().getColor(R.color.red));
			tv.setText(cell + " - " + company.getCompta());
		  } else {			  
			if (company.getState().equals("ACTIF")) {
				tv.setTextColor(CustomersListActivity.this.getResources().getColor(R.color.black));
			} else {
				// Any state other than ACTIF and BLOQUE turns orange. The text is replaced by name
				// and state, which drops the code, email note and counts built above.
				tv.setTextColor(CustomersListActivity.this.getResources().getColor(R.color.orange));
				tv.setText(c.getName() + " - Etat " + company.getState());
			}
		  }
	      
	      return row;
       }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
       ContextMenu.ContextMenuInfo menuInfo) {
       // Only the customer list gets this menu. Item ids are the array indices, so the order of
       // entries in the array decides which action runs.
       if (v.getId()==android.R.id.list) {
          menu.setHeaderTitle(R.string.customer_lbl_customer);
          String[] menuItems = getResources().getStringArray(R.array.customer_ctx_menu);
          for (int i = 0; i<menuItems.length; i++) {
             menu.add(Menu.NONE, i, i, menuItems[i]);
          }
       }
    }
     
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        CompanyBase customer =  (CompanyBase)getListAdapter().getItem(info.position);
        // Only id 0, the first array entry, is handled, and it deletes the row; any other item
        // does nothing, but the event is still reported as consumed.
        switch (menuItemIndex) {
        case 0:
           deleteCustomer(customer);
           break;
        }
        return true;
    }
     
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	try {
    		// The row's code is passed under CompanyViewActivity.CUSTOMER_KEY_ID. Any exception is
    		// logged, and the click still reaches super.
    		CompanyBase cb = (CompanyBase)l.getAdapter().getItem(position);
    		if (cb!=null) {
    			Intent i = new Intent(this, CompanyViewActivity.class);
    			i.putExtra(CompanyViewActivity.CUSTOMER_KEY_ID, cb.getCode());
                startActivityForResult(i, EDIT_CUSTOMER_ACTIVITY_REQUESTCODE);
    		}
    	} catch (Exception ex) {
    		Log.e("itemClicked", ex.getMessage());
    	}
    	super.onListItemClick(l, v, position, id);
    }
    
    private void deleteCustomer(CompanyBase customer) {
           TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
           // The row is a company: it is deleted from the company table by its code.
           dal.deleteCompany(new Company(customer.getCode()));
           // Rebuilds the list afterwards so the deleted row disappears.
           fillList();
    }
    
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.customers, menu);
	
	   SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
		
	   MenuItem searchItem = menu.findItem(R.id.menu_search_customer);

       // Keeps the view for the mode checks elsewhere. From here on the activity is its query
       // listener, so every text change runs a simple search.
       mSearchView = (SearchView) searchItem.getActionView();
       mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
       // The view starts expanded, with no submit button and no keyboard suggestions; submit would
       // be a no-op in onQueryTextSubmit anyway.
       mSearchView.setIconifiedByDefault(false);
       mSearchView.setOnQueryTextListener(this);
       mSearchView.setSubmitButtonEnabled(false);
       mSearchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	    
		return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
    		case android.R.id.home:
    	        super.onBackPressed();
    	        return true;
            case R.id.menu_add_customer:
                // Adding a customer reuses the edit request code, so a RESULT_FIRST_USER from the
                // editor also reloads the list.
                Intent intent = new Intent(this, CompanyEditActivity.class);
    	        startActivityForResult(intent, EDIT_CUSTOMER_ACTIVITY_REQUESTCODE);
                	return true;
            case R.id.menu_customer_search_advanced:
            	// Toggles between modes, always clearing and hiding the simple query first. If the
            	// form was hidden, it is shown and the search view stays hidden. Otherwise the
            	// search view comes back, the form hides and an empty simple search reloads the
            	// list.
            	View v = (View)findViewById(R.id.layoutAdvancedSearch);
            	int currentVisibility = v.getVisibility();
            	clearSimpleSearch();
            	if (currentVisibility == View.GONE) {
            		v.setVisibility(View.VISIBLE);
            	} else {
            		if (mSearchView != null) {
            			mSearchView.setVisibility(View.VISIBLE);
            		}
            		
                	v.setVisibility(View.GONE);
            		searchCustomer("");
            	}
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    private void clearSimpleSearch() {
		if (mSearchView != null) {
			// Clearing the query before hiding the view means it is empty when the toggle shows it
			// again.
			mSearchView.setQuery("", true);
			mSearchView.setVisibility(View.GONE);
		}
		
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Only RESULT_FIRST_USER triggers a reload here; onResume, which follows any return, reruns
       // the active search regardless.
       if (requestCode==EDIT_CUSTOMER_ACTIVITY_REQUESTCODE && resultCode==RESULT_FIRST_USER) {
    	   fillList();
       }
       super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public boolean onQueryTextChange(String newText) {
		// Searches on every text change, including when the user clears the text to an empty
		// string; returning true marks the change as handled.
		searchCustomer(newText);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning true stops SearchView from launching its default search intent, since the
		// results already follow the typed text.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The form's commit button is the only view wired to this listener, in onCreate.
		case R.id.btnCommitSearch:
			advancedSearch();
			break;
		default:
			break;
		}
		
	}

	private void simpleSearch() {
		// Falls back to an empty query while the search view does not exist yet.
		String query = "";
		if (mSearchView != null) {
			query = mSearchView.getQuery().toString();
		}
   	 	searchCustomer(query);
	}

	private void advancedSearch() {
	   EditText et = (EditText)findViewById(R.id.customerCodeEditText);
	   String codeCriteria = et.getText().toString();

	   et = (EditText)findViewById(R.id.customerNameEditText);
	   String nameCriteria = et.getText().toString();

	   // The spinner picks a "starts with" (0) or "contains" match on the name
	   Spinner sp = (Spinner) findViewById(R.id.customerCodeCritText);
   	   // Emptiness is checked before trimming, so all-blank input becomes a bare pattern: "   "
   	   // yields "%" in starts-with mode and "%%" in contains mode.
   	   if (nameCriteria == null || nameCriteria.length() <= 0) {
   		// This value is not passed through String.format, so all four % signs reach the DAL.
   		nameCriteria = "%%%%";
   	   } else {
		   // Starts-with mode appends one %, so " Dup " gives "Dup%"; contains mode wraps the
		   // text, giving "%Dup%". Each doubled %% is a format escape for a single %.
		   if (sp.getSelectedItemPosition() == 0) {
			   nameCriteria = String.format("%s%%", nameCriteria != null ? nameCriteria.trim() : "");
		   } else {
			   nameCriteria = String.format("%%%s%%", nameCriteria != null ? nameCriteria.trim() : "");
		   }
   	   }

	   et = (EditText)findViewById(R.id.customerCityEditText);
	   String cityCriteria = et.getText().toString();

	   et = (EditText)findViewById(R.id.customerCountryCodeEditText);
	   String countryCodeCriteria = et.getText().toString();

	   Spinner sp1 = (Spinner) findViewById(R.id.customerStatusSpinner);
	   String[] status = null;
	   // Maps the spinner position to the state values sent to the DAL. Position 0 sends null, and
	   // any position outside 0 to 5 also leaves it null.
	   switch (sp1.getSelectedItemPosition()) {
		   case 0:
			   status = null;
			   break;
		   case 1:
			   status = new String[] {"ACTIF", "BLOQUE"};
			   break;
		   case 2:
			   status = new String[] {"ACTIF"};
			   break;
		   case 3:
			   status = new String[] {"INACTIF"};
			   break;
		   case 4:
			   status = new String[] {"INSOC"};
			   break;
		   case 5:
			   status = new String[] {"BLOQUE"};
			   break;
	   }

	   // The visit and order fields go to the DAL as raw text, empty strings included.
	   et = (EditText)findViewById(R.id.customerVisits1EditText);
	   String visits1Criteria = et.getText().toString();

	   et = (EditText)findViewById(R.id.customerOrders1EditText);	            	
	   String orders1Criteria = et.getText().toString();

	   et = (EditText)findViewById(R.id.customerVisits2EditText);
	   String visits2Criteria = et.getText().toString();

	   et = (EditText)findViewById(R.id.customerOrders2EditText);	            	
	   String orders2Criteria = et.getText().toString();
	   
	   searchCustomer(codeCriteria, nameCriteria, cityCriteria, countryCodeCriteria, status, visits1Criteria, orders1Criteria, visits2Criteria, orders2Criteria);
	}
	
    private void showAdvancedSearch(boolean showIt, String srchCode, String srchName, String srchCity, String srchCntryCode, 
    								String srchVisits1, String srchOrders1, String srchVisits2, String srchOrders2 
    								) {
    	
		// When showIt is false, the form is only hidden and no search runs.
		View v = findViewById(R.id.layoutAdvancedSearch);
		v.setVisibility(showIt ? View.VISIBLE : View.GONE);
		
		if (showIt) {
	        EditText et = (EditText)findViewById(R.id.customerCodeEditText);
	        et.setText(srchCode);

	        et = (EditText)findViewById(R.id.customerNameEditText);
	        et.setText(srchName);

	        et = (EditText)findViewById(R.id.customerCityEditText);
	        et.setText(srchCity);

	        et = (EditText)findViewById(R.id.customerCountryCodeEditText);
	        et.setText(srchCntryCode);

		    // The status filter is not among the saved values; it comes from the spinner's current
		    // position, using the same mapping as advancedSearch.
		    Spinner sp = (Spinner) findViewById(R.id.customerStatusSpinner);
		    String[] status = null;
		    switch (sp.getSelectedItemPosition()) {
			    case 0:
				    status = null;
				    break;
			    case 1:
				    status = new String[] {"ACTIF", "BLOQUE"};
				    break;
			    case 2:
				    status = new String[] {"ACTIF"};
				    break;
			    case 3:
				    status = new String[] {"INACTIF"};
				    break;
			    case 4:
				    status = new String[] {"INSOC"};
				    break;
			    case 5:
				    status = new String[] {"BLOQUE"};
				    break;
		    }

	        et = (EditText)findViewById(R.id.customerVisits1EditText);
	        et.setText(srchVisits1);

	        et = (EditText)findViewById(R.id.customerOrders1EditText);	            	
	        et.setText(srchOrders1);

	        et = (EditText)findViewById(R.id.customerVisits2EditText);
	        et.setText(srchVisits2);

	        et = (EditText)findViewById(R.id.customerOrders2EditText);	            	
	        et.setText(srchOrders2);

	        searchCustomer(srchCode, srchName, srchCity, srchCntryCode, status, srchVisits1, srchOrders1, srchVisits2, srchOrders2);
		}

    	
    }
    
}
