/*
 * Robolectric tests drive the visit screens end to end against data that setUp seeds before each
 * test: a logged-in session, company C0001 and prospect NP1. The first test saves a visit started
 * from the company sheet and a status started from the prospect sheet. It then checks that the
 * list shows both, that a tap opens the editor on the visit's id, and that a saved edit reaches
 * the list once the editor's result is fed back. Last, it checks that a confirmed long-press
 * delete removes the row and the database record. The second test checks that the two add items in
 * the menu start the customer and prospect lists.
 */
package com.zalsatro.tablet.act.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.act.CrmTestSupport;
import com.zalsatro.tablet.act.customer.CompanyViewActivity;
import com.zalsatro.tablet.act.customer.CustomersListActivity;
import com.zalsatro.tablet.act.prospect.ProspectViewActivity;
import com.zalsatro.tablet.act.prospect.ProspectsListActivity;
import com.zalsatro.tablet.model.Visit;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VisitListActivityTest {

	@Before
	public void setUp() {
		// Runs before each test, so the names and codes asserted below come from these calls.
		CrmTestSupport.logIn();
		CrmTestSupport.company("C0001", "FLEURS DUPONT", "ACTIF", "7", "2");
		CrmTestSupport.prospect("NP1", "ALPHA FLEURS", "Route", "Boutique", "Chaud", "Fort", "ACTIF", "7");
	}

	/** Opens a sheet, picks one of its visit items and returns the editor it starts. */
	private static VisitEditActivity startFrom(Class<? extends Activity> sheet, String key, String code, int item) {
		// The sheet is launched with the code under its extra key, as a real start would be. The
		// menu click only records the intent it starts, so that intent is replayed into a new
		// VisitEditActivity, which then sees the same extras.
		Activity activity = Robolectric.buildActivity(sheet,
				new Intent(CECTabletApp.getContext(), sheet).putExtra(key, code)).setup().get();
		CrmTestSupport.clickMenu(activity, item);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(VisitEditActivity.class, intent).setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View row(VisitListActivity list, int position) {
		// Passing null as convertView makes the adapter bind a fresh row from the data at that
		// position, whatever the ListView has laid out.
		return list.getListAdapter().getView(position, null, list.getListView());
	}

	@Test
	public void visitsAreCreatedListedEditedAndDeleted() {
		VisitEditActivity visit = startFrom(CompanyViewActivity.class, CompanyViewActivity.CUSTOMER_KEY_ID, "C0001",
				R.id.menu_customer_start_visit);
		// The editor opened from the company sheet is filled with that company's name.
		assertEquals("FLEURS DUPONT", ((TextView) visit.findViewById(R.id.editCompany)).getText().toString());
		((Spinner) visit.findViewById(R.id.spinnerReasonVisit)).setSelection(1); // Prise de commande
		((EditText) visit.findViewById(R.id.editComment)).setText("Commande de printemps");
		CrmTestSupport.clickMenu(visit, R.id.menu_visit_save);
		// A successful save leaves RESULT_FIRST_USER as the editor's result code. The same code is
		// later fed back to the list through receiveResult.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(visit).getResultCode());

		VisitEditActivity status = startFrom(ProspectViewActivity.class, ProspectViewActivity.PROSPECT_KEY_ID, "NP1",
				R.id.menu_prospect_start_status);
		assertEquals("ALPHA FLEURS", ((TextView) status.findViewById(R.id.editCompany)).getText().toString());
		((Spinner) status.findViewById(R.id.spinnerReasonStatus)).setSelection(0); // Absent
		CrmTestSupport.clickMenu(status, R.id.menu_visit_save);

		VisitListActivity list = Robolectric.setupActivity(VisitListActivity.class);
		// One visit plus one status gives exactly two rows.
		assertEquals(2, list.getListAdapter().getCount());
		View first = row(list, 0), second = row(list, 1);
		// The test does not rely on the order of the two rows: the visit row is found by its
		// "Visite" action label, and the status row is the other one.
		View visitRow = text(first, R.id.tvAction).equals("Visite") ? first : second;
		View statusRow = visitRow == first ? second : first;
		assertEquals("FLEURS DUPONT", text(visitRow, R.id.editCompany));
		assertEquals("Prise de commande", text(visitRow, R.id.tvReason));
		assertEquals("Commande de printemps", text(visitRow, R.id.editComment));
		assertEquals("ALPHA FLEURS", text(statusRow, R.id.editCompany));
		assertEquals("Statut", text(statusRow, R.id.tvAction));
		assertEquals("Absent", text(statusRow, R.id.tvReason));

		// A tap edits the visit; the list refreshes when the editor has saved.
		int position = visitRow == first ? 0 : 1;
		// The id is kept so that, after the delete, the test can check that the record no longer
		// resolves.
		long id = ((Visit) list.getListAdapter().getItem(position)).getId();
		shadowOf(list.getListView()).performItemClick(position);
		// Robolectric records started activities instead of running them, so the editor is built
		// from this recorded intent.
		Intent editIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(id, editIntent.getLongExtra(VisitEditActivity.VISIT_KEY_ID, -1));
		// Opened and left untouched, the visit closes on Back without asking to save.
		VisitEditActivity untouched = Robolectric.buildActivity(VisitEditActivity.class, editIntent).setup().get();
		untouched.onBackPressed();
		assertTrue(untouched.isFinishing());
		// A second editor on the same intent makes the real edit, and it first shows the stored
		// comment.
		VisitEditActivity edit = Robolectric.buildActivity(VisitEditActivity.class, editIntent).setup().get();
		assertEquals("Commande de printemps", ((EditText) edit.findViewById(R.id.editComment)).getText().toString());
		((EditText) edit.findViewById(R.id.editComment)).setText("Commande reportée");
		CrmTestSupport.clickMenu(edit, R.id.menu_visit_save);
		// The list reloads only when it gets the editor's result. After RESULT_FIRST_USER is
		// delivered, the same position holds the new comment and the count stays 2.
		shadowOf(list).receiveResult(editIntent, Activity.RESULT_FIRST_USER, null);
		assertEquals("Commande reportée", ((Visit) list.getListAdapter().getItem(position)).getComment());
		assertEquals(2, list.getListAdapter().getCount());

		// The long press picks the second entry of the row's menu, which asks for confirmation in
		// a dialog. Only the positive button performs the delete.
		CrmTestSupport.longPressAndPick((ListView) list.getListView(), position, 1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.visit_confirm_delete), shadowOf(confirm).getMessage().toString());
		CrmTestSupport.click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(1, list.getListAdapter().getCount());
		// Only the status record remains, and the deleted visit's id returns null.
		assertEquals(1, TabletSocadisSqliteDAL.getInstance().getVisits().size());
		assertTrue(TabletSocadisSqliteDAL.getInstance().getVisit(id) == null);
	}

	@Test
	public void menuOpensTheCustomerAndProspectLists() {
		VisitListActivity list = Robolectric.setupActivity(VisitListActivity.class);
		CrmTestSupport.clickMenu(list, R.id.menu_visit_add);
		// Each item is checked by the class name of the component in the intent it started.
		assertEquals(CustomersListActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		CrmTestSupport.clickMenu(list, R.id.menu_visit_prospect_add);
		assertEquals(ProspectsListActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}
}
