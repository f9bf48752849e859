/*
 * Seeds history for two accounts and three company names, then opens the top 20 for login 7 and
 * reads its rows through adapter views. Each customer shows its code, name, last year's sales,
 * this year's net sales and the difference, with column totals under the headers. The default
 * order is this year's net sales, highest first. Tapping a header sorts that column descending, a
 * second tap sorts it ascending, and the header's second child shows the arrow.
 */
package com.zalsatro.tablet.act.dashboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Top 20: the login's customers this year against last year, sortable by column, with totals.
 */
@RunWith(RobolectricTestRunner.class)
public class Top20ActivityTest {

	/**
	 * Asks the adapter for a fresh row view with no view to recycle, so the text comes from the
	 * adapter's data rather than from what the ListView laid out.
	 */
	private static String column(ListView list, int row, int columnId) {
		View cell = list.getAdapter().getView(row, null, list);
		return ((TextView) cell.findViewById(columnId)).getText().toString();
	}

	/**
	 * Joins the codes of all rows, in adapter order, with spaces.
	 */
	private static String codes(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(column(list, i, R.id.column1o)).append(' ');
		return sb.toString().trim();
	}

	/**
	 * Each total is the first child of the container under its header.
	 */
	private static String total(Top20Activity top, int containerId) {
		return ((TextView) ((LinearLayout) top.findViewById(containerId)).getChildAt(0)).getText().toString();
	}

	@Test
	public void customersThisYearAgainstLastYearSortedByEachColumn() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(CECTabletApp.getContext().getDatabasePath(TabletSocadisSqliteDAL.DB_NAME).getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.FRENCH);
		// A date earlier today, and the same day last year.
		Calendar cal = Calendar.getInstance();
		// Going back a minute keeps the date earlier than now.
		cal.add(Calendar.MINUTE, -1);
		String thisYear = format.format(cal.getTime());
		cal.add(Calendar.YEAR, -1);
		// cal now holds last year, so its year + 1 below is this year's.
		String lastYear = format.format(cal.getTime());
		// An order of 1 January at midnight counts in this year.
		String newYear = (cal.get(Calendar.YEAR) + 1) + "-01-01 00:00:00.000";
		// The columns are customer, account, amount, cancelled amount and date. C9 belongs to
		// account 8 and must not appear.
		Object[][] rows = { { "C1", 7, 100, 0, thisYear }, { "C1", 7, 200, 0, lastYear }, { "C2", 7, 500, 100, thisYear },
				{ "C2", 7, 100, 0, lastYear }, { "C3", 7, 50, 0, thisYear }, { "C3", 7, 400, 0, lastYear }, { "C3", 7, 25, 0, newYear }, { "C9", 8, 9999, 0, thisYear } };
		for (Object[] row : rows)
			db.execSQL("INSERT INTO history (customerNo, accountCode, amountDisc, canceledAmount, orderDate) VALUES (?, ?, ?, ?, ?)", row);
		for (String[] c : new String[][] { { "C1", "Fleurs Dupont" }, { "C2", "Aux Jardins" }, { "C3", "Bazar Martin" } })
			db.execSQL("INSERT INTO company (company_code, company_name) VALUES (?, ?)", c);
		db.close();
		// The login is set after the rows are written and before the activity starts.
		CECTabletApp.setCurrentLogin(new Login(7));

		// The list loads in an AsyncTask: run it at once, then its result on the main thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Top20Activity top = Robolectric.setupActivity(Top20Activity.class);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) top.findViewById(R.id.mylist);

		// Current year first, cancellations taken off.
		assertEquals("C2 C1 C3", codes(list));
		assertEquals("Aux Jardins", column(list, 0, R.id.column2o));
		// For C2: last year 100, this year 500 - 100 = 400, and a difference of 300.
		assertEquals(String.format("%1$.2f", 100.0), column(list, 0, R.id.column3o));
		assertEquals(String.format("%1$.2f", 400.0), column(list, 0, R.id.column4o));
		assertEquals(String.format("%1$.2f", 300.0), column(list, 0, R.id.column5o));
		// The last year total is 200 + 100 + 400 = 700. This year's is 100 + 400 + 50 + 25 = 575,
		// the 1 January row included.
		assertEquals(String.format("%1$.2f", 700.0), total(top, R.id.column3o_containerx));
		assertEquals(String.format("%1$.2f", 575.0), total(top, R.id.column4o_containerx));

		// Each header sorts descending, then ascending on the next tap, with its arrow.
		String[][] expected = { { "C3 C2 C1", "C1 C2 C3" }, { "C1 C3 C2", "C2 C3 C1" }, { "C3 C1 C2", "C2 C1 C3" },
				{ "C2 C1 C3", "C3 C1 C2" }, { "C2 C1 C3", "C3 C1 C2" } };
		// Names sort Fleurs Dupont, Bazar Martin, Aux Jardins, giving C1 C3 C2. Last year's 400,
		// 200, 100 gives C3 C1 C2. This year's 400, 100, 75 and the differences 300, -100, -325
		// both give C2 C1 C3.
		int[] headers = { R.id.column1o_container, R.id.column2o_container, R.id.column3o_container, R.id.column4o_container,
				R.id.column5o_container };
		for (int i = 0; i < headers.length; i++) {
			LinearLayout header = (LinearLayout) top.findViewById(headers[i]);
			header.performClick();
			assertEquals("column " + (i + 1), expected[i][0], codes(list));
			assertEquals(top.getString(R.string.order_solid_down), ((TextView) header.getChildAt(1)).getText().toString());
			header.performClick();
			assertEquals("column " + (i + 1), expected[i][1], codes(list));
			assertEquals(top.getString(R.string.order_solid_up), ((TextView) header.getChildAt(1)).getText().toString());
		}
	}
}
