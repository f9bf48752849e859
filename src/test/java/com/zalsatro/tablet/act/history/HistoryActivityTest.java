package com.zalsatro.tablet.act.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalsatro.tablet.R;
import com.zalsatro.tablet.act.CrmTestSupport;
import com.zalsatro.tablet.model.HistoryEntry;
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

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

	private final SimpleDateFormat ddMMyy = new SimpleDateFormat("dd/MM/yy", Locale.FRENCH);

	@Before
	public void setUp() throws Exception {
		CrmTestSupport.logIn();
		CrmTestSupport.company("C0001", "FLEURS DUPONT", "ACTIF", "7", "2");
		CrmTestSupport.company("C0002", "JARDIN MARTIN", "ACTIF", "7", "1");
		String today = ddMMyy.format(Calendar.getInstance().getTime());
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
		dal.BeginBatchImport();
		// Imported lines: customer, salesman, origin, comment, amount, date, order no, requested
		// date, to ship, last shipment, cancelled, state, hold info. The second leaves its amounts
		// empty, as the ERP does for an order not yet shipped.
		insert(dal, "C0001", "7", "200", today, "CDE1", "50", "10", "12-EN COURS", "Attente acompte");
		insert(dal, "C0002", "7", "100", today, "CDE2", "", "", "3-LIVRE", "");
		insert(dal, "C0001", "7", "999", ddMMyy.format(lastYear.getTime()), "CDE0", "", "", "LIVRE", "");
		insert(dal, "C0002", "9", "555", today, "CDE9", "", "", "LIVRE", "");
		dal.EndBatchImport();
	}

	private void insert(TabletSocadisSqliteDAL dal, String customer, String salesman, String amount, String date,
			String orderNo, String toShip, String cancelled, String state, String hold) {
		HistoryEntry entry = HistoryEntry.fromCsvLineHistory(new String[] { customer, salesman, "Route", "", amount, date,
				orderNo, "", toShip, "", cancelled, state, hold });
		dal.insertHistory(dal.getBatchDatabase(), entry);
	}

	private static String total(HistoryActivity activity, int container) {
		return ((TextView) ((LinearLayout) activity.findViewById(container)).getChildAt(0)).getText().toString();
	}

	@Test
	public void historyListsTotalsSearchesAndShowsHoldInfo() {
		HistoryActivity activity = Robolectric.setupActivity(HistoryActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.mylist);

		// This year's orders of the salesman, with rows whose amounts were empty in the import.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(String.format("%1$.2f", 300.0), total(activity, R.id.column5o_containerx));
		assertEquals(String.format("%1$.2f", 50 * 100 / 300.0) + "%", total(activity, R.id.column6o_containerx));
		assertEquals(String.format("%1$.2f", 10.0), total(activity, R.id.column8o_containerx));

		CrmTestSupport.clickMenu(activity, R.id.menu_search);
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) search.findViewById(R.id.et_company_name)).setText("DUPONT");
		CrmTestSupport.click(search.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("CDE1", ((HistoryEntry) list.getAdapter().getItem(0)).getOrderNo());

		shadowOf(list).performItemClick(0);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(info);
		assertEquals("Attente acompte", ((TextView) info.findViewById(R.id.tvHoldInfo)).getText().toString());
	}

	@Test
	public void searchDialogFiltersByDatesAmountsAndState() {
		HistoryActivity activity = Robolectric.setupActivity(HistoryActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.mylist);

		CrmTestSupport.clickMenu(activity, R.id.menu_search);
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		// An emptied "from" date lifts the default period: last year's order comes back.
		((EditText) search.findViewById(R.id.et_date_from)).setText("");
		CrmTestSupport.click(search.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(3, list.getAdapter().getCount());

		CrmTestSupport.clickMenu(activity, R.id.menu_search);
		search = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) search.findViewById(R.id.et_amnt_to_ship_min)).setText("20");
		CrmTestSupport.click(search.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(1, list.getAdapter().getCount());

		CrmTestSupport.clickMenu(activity, R.id.menu_search);
		search = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) search.findViewById(R.id.et_amnt_to_ship_min)).setText("");
		((Spinner) search.findViewById(R.id.sp_order_status)).setSelection(2); // LIVRE
		CrmTestSupport.click(search.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(2, list.getAdapter().getCount());
	}
}
