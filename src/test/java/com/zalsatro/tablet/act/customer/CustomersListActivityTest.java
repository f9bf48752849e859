/*
 * Checks the customer list activity end to end against five seeded companies: the default list,
 * the search field in the options menu, the advanced search panel, opening and adding a company,
 * and deleting one by long press. The steps share one activity and run in order, so each assertion
 * depends on the filter left by the step before it.
 */
package com.zalsatro.tablet.act.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.SearchView;
import android.widget.Spinner;

import com.zalsatro.tablet.R;
import com.zalsatro.tablet.act.CrmTestSupport;
import com.zalsatro.tablet.model.CompanyBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomersListActivityTest {

	private CustomersListActivity activity;

	@Before
	public void setUp() {
		// The companies are written before setupActivity creates the activity, because the first
		// assertion reads the list as it stands at start-up.
		CrmTestSupport.logIn();
		CrmTestSupport.company("C0001", "FLEURS DUPONT", "ACTIF", "7", "2");
		// Made on the tablet: no counters yet.
		CrmTestSupport.company("NC1700000000000", "BOUTIQUE NEUVE", "ACTIF", "7", null);
		// Of the five rows, the default list leaves out only the inactive C0004 and C0005, whose
		// fourth value differs from the others.
		CrmTestSupport.company("C0003", "JARDIN DURAND", "BLOQUE", "7", "0");
		CrmTestSupport.company("C0004", "JARDIN FERME", "INACTIF", "7", "0");
		CrmTestSupport.company("C0005", "AUTRE SECTEUR", "ACTIF", "9", "1");
		activity = Robolectric.setupActivity(CustomersListActivity.class);
	}

	/**
	 * Returns the codes of the adapter's items in display order, so comparing its toString also
	 * checks the sort.
	 */
	private List<String> codes() {
		ListAdapter adapter = activity.getListAdapter();
		List<String> res = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			res.add(((CompanyBase) adapter.getItem(i)).getCode());
		return res;
	}

	@Test
	public void customerListSearchesOpensAddsAndDeletes() {
		// The salesman's active and blocked customers, the one made on the tablet included.
		assertEquals("[NC1700000000000, C0001, C0003]", codes().toString());

		SearchView search = (SearchView) CrmTestSupport.optionsMenu(activity).findItem(R.id.menu_search_customer).getActionView();
		// With submit false the list already narrows while typing, and the lower-case query still
		// finds FLEURS DUPONT.
		search.setQuery("dupont", false);
		assertEquals("[C0001]", codes().toString());

		CrmTestSupport.clickMenu(activity, R.id.menu_customer_search_advanced);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutAdvancedSearch).getVisibility());
		((EditText) activity.findViewById(R.id.customerNameEditText)).setText("JARDIN");
		((Spinner) activity.findViewById(R.id.customerStatusSpinner)).setSelection(0); // all states
		// Name JARDIN with all states brings back the inactive C0004 that the default list hid,
		// while C0005 fails on the name.
		CrmTestSupport.click(activity.findViewById(R.id.btnCommitSearch));
		assertEquals("[C0003, C0004]", codes().toString());

		// Row 0 is C0003 after the advanced search, and its code goes to the company view as the
		// key extra.
		shadowOf(activity.getListView()).performItemClick(0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(CompanyViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("C0003", open.getStringExtra(CompanyViewActivity.CUSTOMER_KEY_ID));

		CrmTestSupport.clickMenu(activity, R.id.menu_add_customer);
		Intent add = shadowOf(activity).getNextStartedActivity();
		assertEquals(CompanyEditActivity.class.getName(), add.getComponent().getClassName());
		// A new company is opened with no extras at all, not with an empty code.
		assertTrue(add.getExtras() == null);

		// Long-press, delete: the company shown goes from the company table.
		CrmTestSupport.longPressAndPick(activity.getListView(), 1, 0);
		// Row 1 is C0004: its database row must be gone, and the list must have been reloaded
		// without it.
		assertEquals(0, CrmTestSupport.count("SELECT COUNT(*) FROM company WHERE company_code = 'C0004'"));
		assertFalse(codes().contains("C0004"));
	}
}
