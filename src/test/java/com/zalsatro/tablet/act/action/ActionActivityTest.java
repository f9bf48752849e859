/*
 * Seeds three customers of salesman 7 and four imported actions. It then opens ActionActivity both
 * by default and with a customer filter. It checks the list counts, the company-name and reason
 * searches, and the info dialog of a row.
 */
package com.zalsatro.tablet.act.action;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.act.CrmTestSupport;
import com.zalsatro.tablet.model.ActionEntry;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ActionActivityTest {

	@Before
	public void setUp() throws Exception {
		CrmTestSupport.logIn();
		CrmTestSupport.company("C0001", "FLEURS DUPONT", "ACTIF", "7", "2");
		CrmTestSupport.company("C0002", "JARDIN MARTIN", "ACTIF", "7", "1");
		CrmTestSupport.company("C0003", "ROSES DURAND", "ACTIF", "7", "0");
		// The customer import stores an empty main contact as "".
		CrmTestSupport.sql("UPDATE company SET PrimaryContactNo = '' WHERE company_code <> 'C0001'");
		CrmTestSupport.sql("UPDATE company SET PrimaryContactNo = 'CT0001' WHERE company_code = 'C0001'");
		SimpleDateFormat ddMMyy = new SimpleDateFormat("dd/MM/yy", Locale.FRENCH);
		// Dates are written as dd/MM/yy, so every action but A4 falls on the day the test runs.
		String today = ddMMyy.format(Calendar.getInstance().getTime());
		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
		dal.BeginBatchImport();
		// Imported lines: no, salesman, contact, date, status, description, start time,
		// interaction, subject, customer.
		insert(dal, "A1", "7", "", today, "Relance devis", "10:30", "Relance", "C0001");
		insert(dal, "A2", "7", "", today, "Présentation collection", "14:00", "Visite", "C0002");
		// A3 belongs to salesman 9 and to no customer; only its contact CT0001, which is C0001's
		// main contact, ties it to that customer.
		insert(dal, "A3", "9", "CT0001", today, "Appel du contact", "09:00", "Visite", "");
		// 1 January, imported at 00:00: the first day of the default list.
		insert(dal, "A4", "7", "", "01/01/" + today.substring(6), "Voeux", "08:00", "Relance", "C0003");
		dal.EndBatchImport();
	}

	/**
	 * Fills the ten CSV fields in the import's order with a fixed status and interaction, then
	 * hands the parsed entry to the DAL's batch database.
	 */
	private void insert(TabletSocadisSqliteDAL dal, String no, String salesman, String contact, String date,
			String description, String time, String subject, String customer) {
		dal.insertAction(dal.getBatchDatabase(), ActionEntry.fromCsvLineAction(new String[] { no, salesman, contact, date,
				"Terminé", description, time, "Téléphone", subject, customer }));
	}

	private static ListView list(ActionActivity activity) {
		return (ListView) activity.findViewById(R.id.mylist);
	}

	@Test
	public void actionsListSearchAndInfo() {
		ActionActivity activity = Robolectric.setupActivity(ActionActivity.class);
		// The salesman's own actions only, each once.
		assertEquals(3, list(activity).getAdapter().getCount());

		CrmTestSupport.clickMenu(activity, R.id.menu_search);
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) search.findViewById(R.id.et_company_name)).setText("MARTIN");
		CrmTestSupport.click(search.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(1, list(activity).getAdapter().getCount());
		ActionEntry entry = (ActionEntry) list(activity).getAdapter().getItem(0);
		assertEquals("A2", entry.getActionNo());

		// The looper is idled after the row click so that anything it posted has run before the
		// info dialog is read.
		org.robolectric.Shadows.shadowOf(list(activity)).performItemClick(0);
		ShadowLooper.idleMainLooper();
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("14:00", ((TextView) info.findViewById(R.id.tvStartTime)).getText().toString());
		assertEquals("Présentation collection", ((TextView) info.findViewById(R.id.tvDescription)).getText().toString());
	}

	@Test
	public void customerActionsAndReasonFilter() {
		// As the customer sheet opens it: every salesman, the customer's code or its main contact.
		Intent intent = new Intent(CECTabletApp.getContext(), ActionActivity.class)
				.putExtra(ActionActivity.COMPANY_FILTER, "C0001").putExtra(ActionActivity.COMMERCIAL_FILTER, false);
		ActionActivity activity = Robolectric.buildActivity(ActionActivity.class, intent).setup().get();
		// C0001 gives A1 by customer code and A3 by main contact CT0001; with the salesman filter
		// off, A3's salesman 9 does not exclude it.
		assertEquals(2, list(activity).getAdapter().getCount());

		CrmTestSupport.clickMenu(activity, R.id.menu_search);
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		Spinner reasons = (Spinner) search.findViewById(R.id.sp_reason);
		// The spinner position is the reason's index in getActionReasons() plus one; Visite keeps
		// A3 and drops A1, whose subject is Relance.
		reasons.setSelection(java.util.Arrays.asList(TabletSocadisSqliteDAL.getInstance().getActionReasons()).indexOf("Visite") + 1);
		CrmTestSupport.click(search.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(1, list(activity).getAdapter().getCount());
		assertEquals("A3", ((ActionEntry) list(activity).getAdapter().getItem(0)).getActionNo());

		// A customer with no main contact: its own actions only, not every contact's.
		intent.putExtra(ActionActivity.COMPANY_FILTER, "C0002");
		activity = Robolectric.buildActivity(ActionActivity.class, intent).setup().get();
		assertEquals(1, list(activity).getAdapter().getCount());
	}
}
