package com.zalsatro.tablet.act;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.android.internal.view.menu.MenuBuilder;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Shared by the CRM screen tests: the logged-in salesman, SQL on the test's database copy, and a
 * click on an item of the screen's real options menu (its own listeners run, as on a device).
 */
public final class CrmTestSupport {

	private CrmTestSupport() {
	}

	/** Logs in salesman 7 (access 1: he sees his own customers only). */
	public static Login logIn() {
		Login login = new Login(7);
		login.setName("Paul Martin");
		login.setAccess(1);
		CECTabletApp.setCurrentLogin(login);
		return login;
	}

	public static SQLiteDatabase db() {
		return SQLiteDatabase.openDatabase(CECTabletApp.getContext().getDatabasePath(TabletSocadisSqliteDAL.DB_NAME).getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
	}

	/** A customer row as the ERP import leaves it (counters given, or NULL as on the tablet). */
	public static void company(String code, String name, String state, String commercial, String orders1) {
		SQLiteDatabase db = db();
		db.execSQL("INSERT INTO company (company_code, company_name, State, commercial_code, city, zipcode, country_code, "
				+ "orderCount1, orderCount2, actionCount1, actionCount2) VALUES (?,?,?,?,'LYON','69001','FR',?,?,?,?)",
				new Object[] { code, name, state, commercial, orders1, orders1 == null ? null : "0",
						orders1 == null ? null : "0", orders1 == null ? null : "0" });
		db.close();
	}

	/**
	 * A prospect row with its search fields; the potential is stored as the edit screen does, as
	 * its text and its index in prospect_potential (Faible, Moyen, Fort).
	 */
	public static void prospect(String code, String name, String origin, String reference, String temperature,
			String potential, String state, String commercial) {
		sql("INSERT INTO prospect (company_code, company_name, origin, reference, temperature, potential, prospectPotential, "
				+ "State, commercial_code, city, zipcode, country_code) VALUES (?,?,?,?,?,?,?,?,?,'LYON','69001','FR')",
				code, name, origin, reference, temperature, potential,
				java.util.Arrays.asList("Faible", "Moyen", "Fort").indexOf(potential), state, commercial);
	}

	public static void sql(String sql, Object... args) {
		SQLiteDatabase db = db();
		db.execSQL(sql, args);
		db.close();
	}

	public static long count(String sql, String... args) {
		SQLiteDatabase db = db();
		try {
			return android.database.DatabaseUtils.longForQuery(db, sql, args);
		} finally {
			db.close();
		}
	}

	/**
	 * Builds the screen's options menu as the window does: onMenuItemSelected is its callback.
	 */
	public static MenuBuilder optionsMenu(final Activity activity) {
		MenuBuilder menu = new MenuBuilder(activity);
		menu.setCallback(new MenuBuilder.Callback() {
			@Override
			public boolean onMenuItemSelected(MenuBuilder m, MenuItem item) {
				return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
			}

			@Override
			public void onMenuModeChange(MenuBuilder m) {
			}
		});
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	/**
	 * Clicks one item of the options menu: the item's own listener first, then
	 * onOptionsItemSelected, as MenuItemImpl.invoke does. Returns false when the item is disabled
	 * (nothing runs then).
	 */
	public static boolean clickMenu(Activity activity, int id) {
		boolean done = optionsMenu(activity).performIdentifierAction(id, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return done;
	}

	/** Long-presses a row of a list and picks an entry of the context menu it opens. */
	public static void longPressAndPick(ListView list, int position, int entry) {
		shadowOf(Looper.getMainLooper()).idle();
		list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a button (a dialog's answers go through a Handler) and runs what it posted. */
	public static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
