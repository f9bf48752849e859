/*
 * Tests the dashboard activity against rows inserted directly into the database file the DAL
 * opens: history lines, validated tablet orders with their cart lines, visits and monthly
 * objectives. Each test seeds first and creates the activity after, since the figures are checked
 * as loaded. A period change on the spinner needs an idle main looper before the TextViews are
 * read. One test sums the figures for every period, one checks each period's dates and inclusive
 * edges, and one checks the HTML handed to the chart and table activities.
 */
package com.zalsatro.tablet.act.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The dashboard figures by period, the objectives chart and table.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

	/** The formats the tablet writes: history dates through the DAL, created_at by SQLite. */
	private static final SimpleDateFormat HISTORY = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.FRENCH);
	private static final SimpleDateFormat CREATED = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);

	/**
	 * Opened on the same path the DAL uses, so what is inserted here is what the activity reads.
	 */
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		db = SQLiteDatabase.openDatabase(CECTabletApp.getContext().getDatabasePath(TabletSocadisSqliteDAL.DB_NAME).getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		// Login 7 matches the accountCode and account_id of the seeded rows, while rows of account
		// 8 must stay out of every figure.
		Login login = new Login(7);
		login.setName("Paul Martin");
		CECTabletApp.setCurrentLogin(login);
	}

	@After
	public void tearDown() {
		db.close();
	}

	/**
	 * Keeps the day of the given date and sets the time, always at 30 seconds. For example,
	 * at(end, 23, 59) gives 23:59:30 on the last day, so a bound that stopped at 23:59:00 would
	 * drop it.
	 */
	private static Date at(Date day, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(day);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 30);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * Every history row belongs to customer C0001, and its date is written with milliseconds
	 * through HISTORY.
	 */
	private void history(long account, Date date, double amount, double cancelled, String state) {
		db.execSQL("INSERT INTO history (customerNo, accountCode, amountDisc, canceledAmount, orderDate, historyState)"
				+ " VALUES ('C0001', ?, ?, ?, ?, ?)", new Object[] { account, amount, cancelled, HISTORY.format(date), state });
	}

	/** A validated tablet order of qty × price, created at the given time. */
	private void order(Date created, int qty, double price) {
		// last_insert_rowid() is the cart just inserted, and the order row finds the same cart
		// again as the highest cart id as long as no cart is added in between. For example,
		// order(t, 2, 40) makes a cart worth 2 × 40 = 80.
		db.execSQL("INSERT INTO cart (company_code, status) VALUES ('C0001', 1)");
		db.execSQL("INSERT INTO cartitems (cart_id, product_sku, qty, price) VALUES (last_insert_rowid(), 'A1', ?, ?)",
				new Object[] { qty, price });
		db.execSQL("INSERT INTO [order] (status, company_code, account_id, cart_id, created_at) VALUES"
				+ " (1, 'C0001', 7, (SELECT MAX(_id) FROM cart), ?)", new Object[] { CREATED.format(created) });
	}

	private void visit(Date created) {
		db.execSQL("INSERT INTO visits (company_code, created_at) VALUES ('C0001', ?)", new Object[] { CREATED.format(created) });
	}

	private static String text(DashboardActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Setting the selection posts the change to the main looper, and idling runs it so the fields
	 * and figures are updated before the caller reads them.
	 */
	private static void selectPeriod(DashboardActivity dashboard, int period) {
		((Spinner) dashboard.findViewById(R.id.spinnerPeriod)).setSelection(period);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Parses the field with the default locale's date format, which gives midnight of the day
	 * shown, as the expected bounds hold.
	 */
	private static Date field(DashboardActivity dashboard, int id) throws Exception {
		return DateFormat.getDateInstance().parse(((EditText) dashboard.findViewById(id)).getText().toString());
	}

	private static String euros(double amount) {
		return String.format("%.2f€", amount);
	}

	@Test
	public void figuresForEachPeriod() throws Exception {
		Date now = new Date();
		// Today late in the evening: the last hours of the period's last day count too.
		history(7, at(now, 0, 5), 300, 50, "LIVREE");
		// The ANNULEE row still counts in the totals but not in the firm figure, which stays at
		// 300.
		history(7, at(now, 0, 6), 100, 0, "ANNULEE");
		// Account 8 is another login, so its 999 appears in no figure.
		history(8, at(now, 0, 7), 999, 0, "LIVREE");
		// Only period 0, which spans 1900 to 2100, reaches this row of 2000.
		history(7, new GregorianCalendar(2000, 0, 1, 12, 0).getTime(), 1000, 0, "LIVREE");
		order(at(now, 23, 50), 2, 40);
		// A second line at 50 % off: the order is worth 80 + 10.
		db.execSQL("INSERT INTO cartitems (cart_id, product_sku, qty, price, discount_value) VALUES ((SELECT MAX(_id) FROM cart), 'A2', 1, 20, 50)");
		visit(at(now, 23, 55));

		DashboardActivity dashboard = Robolectric.setupActivity(DashboardActivity.class);
		// There are eight periods, with position 4 (the month) selected at start.
		assertEquals(8, ((Spinner) dashboard.findViewById(R.id.spinnerPeriod)).getCount());
		assertEquals(4, ((Spinner) dashboard.findViewById(R.id.spinnerPeriod)).getSelectedItemPosition());
		assertEquals("Paul Martin", text(dashboard, R.id.tv_salesman));
		for (int period = 0; period <= 6; period++) {
			selectPeriod(dashboard, period);
			String message = "period " + period;
			double old = period == 0 ? 1000 : 0;
			int oldCount = period == 0 ? 1 : 0;
			// Today's single visit falls in every period from 0 to 6.
			assertEquals(message, "1", text(dashboard, R.id.tvVisits));
			// Today's two account 7 history rows give 2, and the tablet order brings the bracket
			// to 3; period 0 adds the row of 2000 to both.
			assertEquals(message, (2 + oldCount) + " (" + (3 + oldCount) + ")", text(dashboard, R.id.tvOrders));
			// History gives 300 + 100 = 400, and the bracket adds the order's 80 + 10 for 490.
			assertEquals(message, euros(400 + old) + " (" + euros(490 + old) + ")", text(dashboard, R.id.tvSalesTotal));
			// Cancellations stay at 50 in period 0 too, as the row of 2000 cancels nothing.
			assertEquals(message, euros(50), text(dashboard, R.id.tvSalesCancel));
			// This is the total with cancellations added back: 400 + 50 = 450, and 450 + 90 = 540
			// in the bracket.
			assertEquals(message, euros(450 + old) + " (" + euros(540 + old) + ")", text(dashboard, R.id.tvSalesOrder));
			assertEquals(message, euros(300 + old), text(dashboard, R.id.tvSalesFirm));
			// For example, in period 4 this is 400 / 2 = 200.00, with 490 / 3 ≈ 163.33 in the
			// bracket.
			double average = (400 + old) / (2 + oldCount);
			// The bracket: the average over both sets, (400 + 90) / 3 orders.
			assertEquals(message, euros(average) + " (" + euros((490 + old) / (3 + oldCount)) + ")", text(dashboard, R.id.tvAverageOrder));
		}

		// The chosen range: one day in 2000, picked in the date dialogs.
		selectPeriod(dashboard, 7);
		// Each date field opens a date dialog on click. Month 0 is January, and the positive
		// button writes the date back before the looper is idled.
		for (int id : new int[] { R.id.editStartDate, R.id.editEndDate }) {
			dashboard.findViewById(id).performClick();
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateDate(2000, 0, 1);
			picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// That day holds only the row of 2000, with no tablet order or visit, so both parts of
		// each figure agree.
		assertEquals("1 (1)", text(dashboard, R.id.tvOrders));
		assertEquals(euros(1000) + " (" + euros(1000) + ")", text(dashboard, R.id.tvSalesTotal));
		assertEquals("0", text(dashboard, R.id.tvVisits));
	}

	/** Each period runs from its first day at 00:00 to its last day at 23:59, both days included. */
	@Test
	public void periodBounds() throws Exception {
		// Builds the expected bounds at midnight, in spinner order: all time, year, half year,
		// quarter, month, week and today.
		Calendar today = new GregorianCalendar();
		int year = today.get(Calendar.YEAR);
		int month = today.get(Calendar.MONTH);
		// Steps back day by day to the locale's first day of the week, and adding 6 then gives the
		// week's last day.
		Calendar week = new GregorianCalendar(year, month, today.get(Calendar.DAY_OF_MONTH));
		while (week.get(Calendar.DAY_OF_WEEK) != week.getFirstDayOfWeek())
			week.add(Calendar.DATE, -1);
		Date weekStart = week.getTime();
		week.add(Calendar.DATE, 6);
		boolean firstHalf = month < Calendar.JULY;
		// For example, in May month is 4, so quarter is 1: the quarter starts on 1 April and ends
		// three months on, less one day, on 30 June.
		int quarter = month / 3;
		Calendar monthEnd = new GregorianCalendar(year, month, 1);
		monthEnd.add(Calendar.MONTH, 1);
		monthEnd.add(Calendar.DATE, -1);
		Calendar quarterEnd = new GregorianCalendar(year, quarter * 3, 1);
		quarterEnd.add(Calendar.MONTH, 3);
		quarterEnd.add(Calendar.DATE, -1);
		Date todayStart = new GregorianCalendar(year, month, today.get(Calendar.DAY_OF_MONTH)).getTime();
		// Period 6 starts and ends on today, so both fields show the same day.
		Date[][] bounds = {
				{ new GregorianCalendar(1900, 0, 1).getTime(), new GregorianCalendar(2100, 11, 31).getTime() },
				{ new GregorianCalendar(year, 0, 1).getTime(), new GregorianCalendar(year, 11, 31).getTime() },
				{ new GregorianCalendar(year, firstHalf ? 0 : 6, 1).getTime(), new GregorianCalendar(year, firstHalf ? 5 : 11, firstHalf ? 30 : 31).getTime() },
				{ new GregorianCalendar(year, quarter * 3, 1).getTime(), quarterEnd.getTime() },
				{ new GregorianCalendar(year, month, 1).getTime(), monthEnd.getTime() },
				{ weekStart, week.getTime() },
				{ todayStart, todayStart } };

		DashboardActivity dashboard = Robolectric.setupActivity(DashboardActivity.class);
		for (int period = 0; period < bounds.length; period++) {
			selectPeriod(dashboard, period);
			Date start = field(dashboard, R.id.editStartDate);
			Date end = field(dashboard, R.id.editEndDate);
			assertEquals("start of period " + period, bounds[period][0], start);
			assertEquals("end of period " + period, bounds[period][1], end);

			// Each period gets four visits. One a minute before the start and one at 00:00:30 the
			// day after the end fall outside. One at 00:00:30 on the first day and one at 23:59:30
			// on the last fall inside, so the count must be 2.
			db.execSQL("DELETE FROM visits");
			Calendar before = Calendar.getInstance();
			before.setTime(start);
			before.add(Calendar.MINUTE, -1);
			Calendar after = Calendar.getInstance();
			after.setTime(end);
			after.add(Calendar.DATE, 1);
			visit(before.getTime());
			visit(at(start, 0, 0));
			visit(at(end, 23, 59));
			visit(at(after.getTime(), 0, 0));
			// Reselecting the current position would not report a change, so the test goes through
			// the custom range and back to make the dashboard count again.
			selectPeriod(dashboard, 7);
			selectPeriod(dashboard, period);
			assertEquals("visits of period " + period, "2", text(dashboard, R.id.tvVisits));
		}
	}

	@Test
	public void objectivesChartAndTable() {
		// Months in objectives run from 1 and Calendar months from 0, hence the + 1 here and the -
		// 1 below.
		Calendar month = new GregorianCalendar();
		int year = month.get(Calendar.YEAR);
		int monthNo = month.get(Calendar.MONTH) + 1;
		db.execSQL("INSERT INTO objectives (account_id, year, month, objective) VALUES (7, ?, ?, 5000)", new Object[] { year, monthNo });
		// The month's achievement is the history 1200 plus the tablet order's 3 × 100, which makes
		// 1500, 30 % of the 5000 objective.
		history(7, at(new Date(), 0, 5), 1200, 0, "LIVREE");
		order(at(new Date(), 0, 10), 3, 100);
		// Chart points are keyed by the local midnight of the month's first day, in milliseconds.
		long firstOfMonth = new GregorianCalendar(year, monthNo - 1, 1).getTimeInMillis();

		DashboardActivity dashboard = Robolectric.setupActivity(DashboardActivity.class);
		dashboard.findViewById(R.id.btnShowChart).performClick();
		Intent chart = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(DashboardChartsActivity.class.getName(), chart.getComponent().getClassName());
		String html = chart.getStringExtra("html");
		assertTrue(html, html.contains("[[" + firstOfMonth + ",5000]]") && html.contains("[[" + firstOfMonth + ",1500]]"));
		// The page must refer to the flot script and keep no placeholder from its template.
		assertTrue(html.contains("jquery.flot.js") && !html.contains("_PLACEHOLDER"));

		// Built from the intent the dashboard started. The page is loaded with the assets folder
		// as base URL, so the script name resolves from the app's assets, and JavaScript has to be
		// on for the chart to draw.
		DashboardChartsActivity charts = Robolectric.buildActivity(DashboardChartsActivity.class, chart).setup().get();
		WebView webView = (WebView) charts.findViewById(R.id.webView1);
		ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
		assertEquals("file:///android_asset/", loaded.baseUrl);
		assertEquals(html, loaded.data);
		assertTrue(webView.getSettings().getJavaScriptEnabled());

		// The table comes in the same "html" extra. Its row reads year-month with the month not
		// padded, then the objective, the amount achieved and the ratio 1500 / 5000 = 30.00 %.
		dashboard.findViewById(R.id.btnShowNumbers).performClick();
		html = shadowOf(dashboard).getNextStartedActivity().getStringExtra("html");
		assertTrue(html, html.contains(String.format("<tr><td>%d-%d</td><td>%.2f €</td><td>%.2f €</td><td>%.2f%%</td></tr>",
				year, monthNo, 5000.0, 1500.0, 30.0)));
		assertTrue(html.contains("</table>") && !html.contains("_TABLE_PLACEHOLDER"));
	}
}
