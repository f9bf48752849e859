/*
 * Checks which prospects the list shows under its default filter, the search box, the advanced
 * search spinners and a long-press delete. The five prospects differ in origin, reference,
 * temperature, potential, state and salesman. codes() reads the adapter in order, so each assert
 * compares the whole filtered list.
 */
package com.zalsatro.tablet.act.prospect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.SearchView;
import android.widget.Spinner;

import com.zalsatro.tablet.R;
import com.zalsatro.tablet.act.CrmTestSupport;
import com.zalsatro.tablet.model.ProspectBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProspectsListActivityTest {

	private ProspectsListActivity activity;

	@Before
	public void setUp() {
		CrmTestSupport.logIn();
		// NP3 is BLOQUE with origin Salon, NP4 is INACTIF and NP5 belongs to salesman 9, so only
		// NP1 and NP2 pass the default filter.
		CrmTestSupport.prospect("NP1", "ALPHA FLEURS", "Route", "Boutique", "Chaud", "Fort", "ACTIF", "7");
		CrmTestSupport.prospect("NP2", "BETA JARDIN", "Route", "Jardinerie", "Froid", "Faible", "ACTIF", "7");
		CrmTestSupport.prospect("NP3", "GAMMA DECO", "Salon", "Boutique", "Chaud", "Moyen", "BLOQUE", "7");
		CrmTestSupport.prospect("NP4", "DELTA FERME", "Route", "Fleuriste", "Chaud", "Fort", "INACTIF", "7");
		CrmTestSupport.prospect("NP5", "OMEGA AILLEURS", "Route", "Boutique", "Chaud", "Fort", "ACTIF", "9");
		activity = Robolectric.setupActivity(ProspectsListActivity.class);
	}

	/**
	 * Codes in adapter order, as a list string such as [NP1, NP2].
	 */
	private String codes() {
		ListAdapter adapter = activity.getListAdapter();
		List<String> res = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			res.add(((ProspectBase) adapter.getItem(i)).getCode());
		return res.toString();
	}

	@SuppressWarnings("unchecked")
	private void pick(int spinner, String value) {
		Spinner sp = (Spinner) activity.findViewById(spinner);
		sp.setSelection(((ArrayAdapter<String>) sp.getAdapter()).getPosition(value));
	}

	private void search() {
		CrmTestSupport.click(activity.findViewById(R.id.btnCommitSearch));
	}

	@Test
	public void prospectListSearchesOpensAndAdds() {
		// The salesman's active prospects met on the road, whatever their other fields.
		assertEquals("[NP1, NP2]", codes());

		SearchView search = (SearchView) CrmTestSupport.optionsMenu(activity).findItem(R.id.menu_search_prospect).getActionView();
		search.setQuery("jardin", false);
		// The query matches BETA JARDIN regardless of case.
		assertEquals("[NP2]", codes());

		CrmTestSupport.clickMenu(activity, R.id.menu_prospect_search_advanced);
		// An advanced search with the spinners untouched gives the default list back and drops the
		// text filter.
		search();
		assertEquals("[NP1, NP2]", codes());

		// Position 1 of [NP1, NP2] is NP2.
		shadowOf(activity.getListView()).performItemClick(1);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProspectViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("NP2", open.getStringExtra(ProspectViewActivity.PROSPECT_KEY_ID));

		CrmTestSupport.clickMenu(activity, R.id.menu_add_prospect);
		Intent add = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProspectEditActivity.class.getName(), add.getComponent().getClassName());
		// No extras means the form creates a new prospect.
		assertTrue(add.getExtras() == null);
	}

	@Test
	public void advancedSearchFiltersOnStatusOriginReferenceTemperatureAndPotential() {
		CrmTestSupport.clickMenu(activity, R.id.menu_prospect_search_advanced);
		// "Active and blocked": both states.
		((Spinner) activity.findViewById(R.id.customerStatusSpinner)).setSelection(1);
		search();
		// Position 1 admits ACTIF and BLOQUE, so NP3 joins, while NP4 stays out as INACTIF and NP5
		// as another salesman's.
		assertEquals("[NP1, NP2, NP3]", codes());

		pick(R.id.customerSpReference, "Boutique");
		search();
		assertEquals("[NP1, NP3]", codes());

		pick(R.id.customerSpOrigin, "Salon");
		search();
		assertEquals("[NP3]", codes());

		// Picking the empty entry clears that filter; the adapter must hold an empty string for
		// this to work.
		pick(R.id.customerSpOrigin, "");
		// The potential spinner offers the stored index (2 = Fort).
		pick(R.id.customerSpPotential, "2");
		search();
		// Among the ACTIF and BLOQUE prospects of salesman 7, only NP1 is Fort.
		assertEquals("[NP1]", codes());

		((Spinner) activity.findViewById(R.id.customerStatusSpinner)).setSelection(0);
		pick(R.id.customerSpReference, "");
		// Status is back at position 0 and potential is still Fort, so NP4, Chaud and Fort, now
		// shows and NP3, which is Moyen, does not.
		pick(R.id.customerSpTemperature, "Chaud");
		search();
		assertEquals("[NP1, NP4]", codes());
	}

	@Test
	public void longPressDeletesTheProspect() {
		// Row 0 is NP1, and item 0 of its context menu deletes it.
		CrmTestSupport.longPressAndPick(activity.getListView(), 0, 0);
		assertEquals(0, CrmTestSupport.count("SELECT COUNT(*) FROM prospect WHERE company_code = 'NP1'"));
		// The list comes back as after an edit: the salesman's prospects met on the road.
		assertEquals("[NP2, NP4]", codes());
	}
}
