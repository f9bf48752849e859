/*
 * Drives the prospect sheet and form screens under Robolectric for a logged-in salesman with one
 * stored prospect, CT0042. Tests chain screens by taking the intent one screen started and
 * building the next screen from it. They then check the stored prospect, the intents sent and the
 * result codes, which the asserts expect to be 1 after each change.
 */
package com.zalsatro.tablet.act.prospect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.act.CrmTestSupport;
import com.zalsatro.tablet.act.action.ActionActivity;
import com.zalsatro.tablet.act.visit.VisitEditActivity;
import com.zalsatro.tablet.model.Company;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProspectViewActivityTest {

	/**
	 * The shared singleton, so reads here see what the screens wrote.
	 */
	private final TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();

	@Before
	public void setUp() {
		// Stores CT0042 with origin Route, reference Boutique, temperature Chaud, potential Fort,
		// state ACTIF and salesman 7.
		CrmTestSupport.logIn();
		CrmTestSupport.prospect("CT0042", "ALPHA FLEURS", "Route", "Boutique", "Chaud", "Fort", "ACTIF", "7");
	}

	/**
	 * Builds any activity from an intent through create, start and resume, so an intent captured
	 * from one screen can open the next.
	 */
	private static <T extends Activity> T start(Intent intent, Class<T> type) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static ProspectViewActivity view(String code) {
		return start(new Intent(CECTabletApp.getContext(), ProspectViewActivity.class)
				.putExtra(ProspectViewActivity.PROSPECT_KEY_ID, code), ProspectViewActivity.class);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void prospectIsCreatedShownAndChanged() {
		// With no extras, the form opens for a new prospect, prefilled with a fresh NP code, the
		// logged-in salesman's code 7 and origin Route.
		ProspectEditActivity edit = Robolectric.setupActivity(ProspectEditActivity.class);
		String code = text(edit, R.id.editCompanyCode);
		assertTrue(code, code.startsWith("NP"));
		assertEquals("7", text(edit, R.id.editCommercialCode));
		assertEquals("Route", text(edit, R.id.editOrigin));
		type(edit, R.id.editName, "Beta Jardin");
		type(edit, R.id.editInvAddr1, "1 place Bellecour");
		type(edit, R.id.editZipcode, "69002");
		type(edit, R.id.editVille, "Lyon");
		type(edit, R.id.editEmail, "beta@jardin.fr");
		type(edit, R.id.editTelephone, "0478111111");
		((Spinner) edit.findViewById(R.id.spinnerProspectState)).setSelection(2); // Chaud
		((Spinner) edit.findViewById(R.id.spinnerSalutation)).setSelection(1); // Mme
		// clickMenu returns false for a disabled item, so this also checks that save is enabled.
		assertTrue(CrmTestSupport.clickMenu(edit, R.id.menu_customer_save));
		// Result 1 tells the caller a prospect was saved; the form then opens the sheet on the new
		// code.
		assertEquals(1, shadowOf(edit).getResultCode());
		Intent shown = shadowOf(edit).getNextStartedActivity();
		assertEquals(code, shown.getStringExtra(ProspectViewActivity.PROSPECT_KEY_ID));

		ProspectViewActivity view = start(shown, ProspectViewActivity.class);
		// The name typed in mixed case is stored and shown upper-cased.
		assertEquals("BETA JARDIN", text(view, R.id.editName));
		assertEquals("Chaud", text(view, R.id.editProspectState));
		assertEquals("Route", text(view, R.id.editOrigin));
		assertEquals("ACTIF", text(view, R.id.editState));

		assertTrue(CrmTestSupport.clickMenu(view, R.id.menu_customer_edit));
		Intent change = shadowOf(view).getNextStartedActivity();
		// Opened and left untouched, the form closes on Back without asking to save.
		ProspectEditActivity untouched = start(change, ProspectEditActivity.class);
		untouched.onBackPressed();
		assertTrue(untouched.isFinishing());
		// A second form is built from the same intent, because the first one has finished.
		ProspectEditActivity edit2 = start(change, ProspectEditActivity.class);
		assertEquals("BETA JARDIN", text(edit2, R.id.editName));
		// Saved upper-cased, the salutation shows again in the form and is kept.
		assertEquals("Mme", ((Spinner) edit2.findViewById(R.id.spinnerSalutation)).getSelectedItem());
		// The edited name is saved upper-cased, and the temperature picked at creation survives
		// the edit.
		type(edit2, R.id.editName, "Beta Jardin Sud");
		CrmTestSupport.clickMenu(edit2, R.id.menu_customer_save);
		assertEquals("BETA JARDIN SUD", dal.getProspect(code).getName());
		assertEquals("Chaud", dal.getProspect(code).getTemperature());
		assertEquals("MME", dal.getProspect(code).getSalutation());

		// Back on the sheet: reloaded, and the list is told to refresh.
		shadowOf(view).receiveResult(change, 1, null);
		// After the sheet receives the form's code 1, onResume is called directly so the sheet
		// reloads from the store.
		view.onResume();
		assertEquals("BETA JARDIN SUD", text(view, R.id.editName));
		assertEquals(1, shadowOf(view).getResultCode());
	}

	@Test
	public void prospectIsDeleted() {
		ProspectViewActivity view = view("CT0042");
		// Delete asks for confirmation first; the positive button removes the prospect, sets
		// result 1 and closes the sheet.
		CrmTestSupport.clickMenu(view, R.id.menu_customer_delete);
		CrmTestSupport.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertNull(dal.getProspect("CT0042"));
		assertEquals(1, shadowOf(view).getResultCode());
		assertTrue(view.isFinishing());
	}

	@Test
	public void prospectBecomesACustomer() {
		ProspectViewActivity view = view("CT0042");
		// Transfer stores a customer under a code derived from the prospect's, CT0042 becoming
		// NCP0042, keeps its name and state, and drops the prospect.
		CrmTestSupport.clickMenu(view, R.id.menu_prospect_transfer);
		Company customer = dal.getCompany("NCP0042");
		assertEquals("ALPHA FLEURS", customer.getName());
		assertEquals("ACTIF", customer.getState());
		assertNull(dal.getProspect("CT0042"));
		assertEquals(1, shadowOf(view).getResultCode());
		// The new customer, with no delivery address, is exported in the customer file alone.
		assertEquals("[CLIENT_7.CSV]", dal.exportCustomers2LocalFiles("_7", view).toString());
	}

	@Test
	public void sheetStartsAVisitAStatusAndTheActions() {
		ProspectViewActivity view = view("CT0042");
		// Visit and status both start VisitEditActivity, told apart by VISIT_ACTION_TYPE, 0 for a
		// visit and 1 for a status; the default of -1 makes a missing extra fail.
		CrmTestSupport.clickMenu(view, R.id.menu_prospect_start_visit);
		Intent visit = shadowOf(view).getNextStartedActivity();
		assertEquals(VisitEditActivity.class.getName(), visit.getComponent().getClassName());
		assertEquals("CT0042", visit.getStringExtra(VisitEditActivity.VISIT_COMPANY_ID));
		assertEquals(0, visit.getIntExtra(VisitEditActivity.VISIT_ACTION_TYPE, -1));
		CrmTestSupport.clickMenu(view, R.id.menu_prospect_start_status);
		assertEquals(1, shadowOf(view).getNextStartedActivity().getIntExtra(VisitEditActivity.VISIT_ACTION_TYPE, -1));
		// Actions open the action list filtered on the prospect's code.
		CrmTestSupport.clickMenu(view, R.id.menu_prospect_action);
		Intent actions = shadowOf(view).getNextStartedActivity();
		assertEquals(ActionActivity.class.getName(), actions.getComponent().getClassName());
		assertEquals("CT0042", actions.getStringExtra(ActionActivity.COMPANY_FILTER));
	}
}
