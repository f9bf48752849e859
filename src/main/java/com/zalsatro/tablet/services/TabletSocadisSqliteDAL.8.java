/*
 * Reads companies and prospects from the local SQLite database for list and search screens,
 * returning lightweight objects that hold only a code and a name, sorted by name. Each public
 * method follows the same path: open a readable database through a new DatabaseHelper, build a
 * WHERE clause with ? placeholders alongside a parallel argument array, query, map each row, then
 * close the cursor and the database. When the stored "_CustomerFilter" setting is 0 and the
 * logged-in user has access level 1, results are narrowed to rows whose commercial_code equals
 * that user's id. The static fields hold the table and column names that every query shares.
 */
package com.zalsatro.tablet.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.model.CompanyBase;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.model.ProspectBase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds no instance state beyond the static name constants, and each method builds its own
 * DatabaseHelper and closes the database it opened before returning, so calls do not depend on one
 * another's order.
 */
public class TabletSocadisSqliteDAL {
	/**
	 * Tag used only for the two search log messages in getProspectsWithOriginFilter.
	 */
	private static String LOG_TAG = "TabletSocadisSqliteDAL";
	/**
	 * Both tables are queried with the same COLUMN_* constants, so the column names below must
	 * exist in the company table and, for every column a prospect query touches, in the prospect
	 * table too.
	 */
	private static String TABLE_NAME_COMPANY = "company";
	private static String TABLE_NAME_PROSPECT = "prospect";
	private static String COLUMN_COMPANY_CODE = "company_code";
	private static String COLUMN_COMPANY_NAME = "company_name";
	private static String COLUMN_COMPANY_NAME2 = "company_name2";
	private static String COLUMN_COMPANY_FAXNO = "company_faxnumber";
	private static String COLUMN_COMPANY_SIRET = "company_siret";
	private static String COLUMN_COMPANY_EMAIL = "email";
	private static String COLUMN_COMPANY_ZIPCODE = "zipcode";
	private static String COLUMN_COMPANY_COMMERCIALCODE = "commercial_code";
	private static String COLUMN_COMPANY_FAMILY = "family";
	private static String COLUMN_COMPANY_APE = "customer_ape";
	private static String COLUMN_COMPANY_COUNTRY_CODE = "country_code";
	private static String COLUMN_COMPANY_PHONE = "telephone";
	/**
	 * Included as one of the columns searched by the free-text LIKE queries; the column it names
	 * is "name".
	 */
	private static String COLUMN_COMPANY_TELEX = "name";
	private static String COLUMN_COMPANY_CITY = "city";
	private static String COLUMN_COMPANY_INVOICEADDRESS1 = "address_invoice_1";
	private static String COLUMN_COMPANY_INVOICEADDRESS2 = "address_invoice_2";
	private static String COLUMN_COMPANY_INVOICEADDRESS3 = "address_invoice_3";
	private static String COLUMN_COMPANY_DELIVERYADDRESS1 = "address_delivery_1";
	private static String COLUMN_COMPANY_DELIVERYADDRESS2 = "address_delivery_2";
	private static String COLUMN_COMPANY_DELIVERYADDRESS3 = "address_delivery_3";
	/**
	 * Used by the fixed ACTIF/BLOQUE filter in the free-text company search and by the status
	 * filters of both multi-field searches.
	 */
	private static String COLUMN_COMPANY_STATE = "State";
	private static String COLUMN_COMPANY_ORIGIN = "origin";
	/**
	 * The four count columns are compared by prefix with LIKE in the multi-field company search,
	 * so they are matched as text.
	 */
	private static String COLUMN_COMPANY_ORDER_COUNT1 = "orderCount1";
	private static String COLUMN_COMPANY_ORDER_COUNT2 = "orderCount2";
	private static String COLUMN_COMPANY_ACTION_COUNT1 = "actionCount1";
	private static String COLUMN_COMPANY_ACTION_COUNT2 = "actionCount2";
	/**
	 * The three prospect-only columns appear only in the multi-field prospect search.
	 */
	private static String COLUMN_PROSPECT_POTENTIAL = "prospectPotential";
	private static String COLUMN_PROSPECT_REFERENCE = "reference";

	private static String COLUMN_PROSPECT_TEMPERATURE = "temperature";

	/**
	 * Free-text company search: returns every company in state ACTIF or BLOQUE whose searched
	 * columns contain the trimmed query, or all such companies when the query is null or blank,
	 * each carrying only its code and name.
	 */
	public List<CompanyBase> getCompanies(String query) {
		List<CompanyBase> res = new ArrayList<CompanyBase>();
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		Cursor cursor = null;
		// This method always starts with the state restriction, so sFilterText is never null here
		// and the state rule holds in both the list and the search branch.
		String sFilterText = COLUMN_COMPANY_STATE + " IN ('ACTIF','BLOQUE') ";
		String[] sFilterValue = null;

		// Récupère le réglage de l'utilisateur pour savoir si on souhaite lui
		// filtrer sa liste de clients à lui
		PermanentStorageService ps = new PermanentStorageService();
		// The salesperson restriction is active when the stored value is 0; any other stored value
		// shows every salesperson's companies.
		boolean shouldFilter = ps.GetIntValue("_CustomerFilter") == 0;

		// Si filtre activé et l'utilisateur est commercial, il ne peut
		// voir que les siens !
		Login login = CECTabletApp.getCurrentLogin();
		// Only access level 1 is narrowed; a missing login or any other access level sees all
		// companies that pass the state filter.
		if (shouldFilter && login != null && login.getAccess() == 1) {
			// On considère que le droit 1 est associé à un commercial
			sFilterText += " AND " + COLUMN_COMPANY_COMMERCIALCODE + " = ?";
			// The login id is bound as text against commercial_code, for example id 42 becomes
			// "42".
			sFilterValue = new String[] { Long.toString(login.getId()) };
		}

		// Trimming first means a query of only spaces counts as empty and falls into the
		// unfiltered list branch.
		if (query != null)
			query = query.trim();
		if (query == null || query.length() < 1) {
			cursor = db.query(TABLE_NAME_COMPANY, new String[] {
					COLUMN_COMPANY_CODE, COLUMN_COMPANY_NAME }, sFilterText,
					sFilterValue, null, null, COLUMN_COMPANY_NAME, null);
		} else {
			// Wraps the text so it matches anywhere in a value: " dup " becomes "dup" after
			// trimming and then "%dup%".
			String q = "%" + query + "%";
			// Nineteen LIKE tests joined by OR, each with its own placeholder, so a row matches if
			// any one of these columns contains the text.
			String completeFilter = COLUMN_COMPANY_APE
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_CODE
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_COUNTRY_CODE
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_DELIVERYADDRESS1
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_DELIVERYADDRESS2
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_DELIVERYADDRESS3
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_EMAIL
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_FAMILY
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_FAXNO
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_INVOICEADDRESS1
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_INVOICEADDRESS2
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_INVOICEADDRESS3
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_NAME
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_NAME2
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_PHONE
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_SIRET
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_TELEX
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_CITY
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_ZIPCODE
					+ " LIKE ?";

			// Nineteen copies of the pattern, one per placeholder above; the count must change
			// together with the clause or the bind fails.
			String[] completeFilterArgs = { q, q, q, q, q,
					q, q, q, q, q, q, q, q,
					q, q, q, q, q, q };

			// The parentheses keep the OR group intact so the AND with the state and salesperson
			// rules applies to the whole search, not just its last test.
			if (sFilterText != null) {
				completeFilter = "(" + completeFilter + ") AND ("
						+ sFilterText + ")";
				// Only the commercial filter carries a parameter
				if (sFilterValue != null) {
					// The salesperson placeholder is the last ? in the combined clause, so its
					// value is appended after the nineteen patterns, giving twenty arguments.
					completeFilterArgs = Arrays.copyOf(completeFilterArgs,
							completeFilterArgs.length + 1);
					completeFilterArgs[completeFilterArgs.length - 1] = sFilterValue[0];
				}
			}

			cursor = db.query(TABLE_NAME_COMPANY, new String[] {
					COLUMN_COMPANY_CODE, COLUMN_COMPANY_NAME }, completeFilter,
					completeFilterArgs, null, null, COLUMN_COMPANY_NAME, null);
		}
		// moveToFirst on an empty result leaves isAfterLast true, so no rows yield an empty list
		// rather than an error.
		if (cursor != null) {
			cursor.moveToFirst();
			CompanyBase c;
			while (!cursor.isAfterLast()) {
				c = new CompanyBase(cursor.getString(cursor
						.getColumnIndex(COLUMN_COMPANY_CODE)));
				c.setName(cursor.getString(cursor
						.getColumnIndex(COLUMN_COMPANY_NAME)));
				res.add(c);
				cursor.moveToNext();
			}
			// The cursor is closed before the database it reads from.
			cursor.close();
		}
		db.close();
		return res;
	}

	/**
	 * Free-text prospect search; unlike the company search it has no state restriction, so
	 * prospects in every state are returned.
	 */
	public List<ProspectBase> getProspects(String query) {
		List<ProspectBase> res = new ArrayList<ProspectBase>();
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		Cursor cursor = null;
		// Stays null unless the salesperson rule applies, in which case the list branch passes a
		// null selection and returns the whole prospect table sorted by name.
		String sFilterText = null;
		String[] sFilterValue = null;

		// Récupère le réglage de l'utilisateur pour savoir si on souhaite lui
		// filtrer sa liste de clients à lui
		PermanentStorageService ps = new PermanentStorageService();
		boolean shouldFilter = ps.GetIntValue("_CustomerFilter") == 0;

		// Si filtre activé et l'utilisateur est commercial, il ne peut
		// voir que les siens !
		Login login = CECTabletApp.getCurrentLogin();
		if (shouldFilter && login != null && login.getAccess() == 1) {
			// On considère que le droit 1 est associé à un commercial
			sFilterText = COLUMN_COMPANY_COMMERCIALCODE + " = ?";
			sFilterValue = new String[] { Long.toString(login.getId()) };
		}

		if (query != null)
			query = query.trim();
		// A null or blank query skips the text search and keeps only the salesperson rule, if any.
		if (query == null || query.length() < 1) {
			cursor = db.query(TABLE_NAME_PROSPECT, new String[] {
					COLUMN_COMPANY_CODE, COLUMN_COMPANY_NAME }, sFilterText,
					sFilterValue, null, null, COLUMN_COMPANY_NAME, null);
		} else {
			String q = "%" + query + "%";
			// Same nineteen OR'ed LIKE tests as the company search, run against the prospect
			// table.
			String completeFilter = COLUMN_COMPANY_APE
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_CODE
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_COUNTRY_CODE
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_DELIVERYADDRESS1
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_DELIVERYADDRESS2
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_DELIVERYADDRESS3
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_EMAIL
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_FAMILY
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_FAXNO
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_INVOICEADDRESS1
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_INVOICEADDRESS2
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_INVOICEADDRESS3
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_NAME
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_NAME2
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_PHONE
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_SIRET
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_TELEX
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_CITY
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_ZIPCODE
					+ " LIKE ?";
			// One pattern per placeholder; nineteen entries to match the nineteen LIKE tests.
			String[] completeFilterArgs = { q, q, q, q, q,
					q, q, q, q, q, q, q, q,
					q, q, q, q, q, q };

			// Here sFilterText is only set together with its one-value array, so sFilterValue[0]
			// is available whenever this branch runs.
			if (sFilterText != null) {
				completeFilter = "(" + completeFilter + ") AND ("
						+ sFilterText + ")";
				completeFilterArgs = Arrays.copyOf(completeFilterArgs,
						completeFilterArgs.length + 1);
				completeFilterArgs[completeFilterArgs.length - 1] = sFilterValue[0];
			}

			cursor = db.query(TABLE_NAME_PROSPECT, new String[] {
					COLUMN_COMPANY_CODE, COLUMN_COMPANY_NAME }, completeFilter,
					completeFilterArgs, null, null, COLUMN_COMPANY_NAME, null);
		}
		if (cursor != null) {
			cursor.moveToFirst();
			ProspectBase c;
			while (!cursor.isAfterLast()) {
				c = new ProspectBase(cursor.getString(cursor
						.getColumnIndex(COLUMN_COMPANY_CODE)));
				c.setName(cursor.getString(cursor
						.getColumnIndex(COLUMN_COMPANY_NAME)));
				res.add(c);
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		return res;
	}

	/**
	 * Prospect search that, when the filter setting is on, also restricts by an exact origin
	 * value; the text search itself covers eighteen columns and leaves out zipcode.
	 */
	public List<ProspectBase> getProspectsWithOriginFilter(String query,
			String originFilter) {
		List<ProspectBase> res = new ArrayList<ProspectBase>();
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		Cursor cursor = null;
		String sFilterText = null;
		String[] sFilterValue = null;

		// Récupère le réglage de l'utilisateur pour savoir si on souhaite lui
		// filtrer sa liste de clients à lui
		PermanentStorageService ps = new PermanentStorageService();
		boolean shouldFilter = ps.GetIntValue("_CustomerFilter") == 0;

		// Si filtre activé, l'utilisateur ne voit que les prospects de
		// l'origine demandée (et les siens s'il est commercial)
		Login login = CECTabletApp.getCurrentLogin();
		// The two checks cannot both match: access 1 gets the salesperson and origin rules, access
		// 3 gets the origin rule alone, and any other level gets no restriction.
		if (shouldFilter && login != null) {
			if (login.getAccess() == 1) {
				// On considère que le droit 1 est associé à un commercial
				sFilterText = COLUMN_COMPANY_COMMERCIALCODE + " = ? AND "
						+ COLUMN_COMPANY_ORIGIN + " = ?";
				// The order of these two values follows the order of the two placeholders in
				// sFilterText: salesperson id first, then origin.
				sFilterValue = new String[] {
						Long.toString(login.getId()), originFilter };
			}
			if (login.getAccess() == 3) {
				// Origin is compared with = rather than LIKE, so the value must match the stored
				// origin exactly.
				sFilterText = COLUMN_COMPANY_ORIGIN + " = ?";
				sFilterValue = new String[] { originFilter };
			}
		}

		if (query != null)
			query = query.trim();
		if (query == null || query.length() < 1) {
			// In the list branch the origin and salesperson rules still apply through sFilterText
			// even without search text.
			cursor = db.query(TABLE_NAME_PROSPECT, new String[] {
					COLUMN_COMPANY_CODE, COLUMN_COMPANY_NAME }, sFilterText,
					sFilterValue, null, null, COLUMN_COMPANY_NAME, null);
		} else {
			String q = "%" + query + "%";
			// Eighteen LIKE tests; zipcode is not searched in this variant.
			String completeFilter = COLUMN_COMPANY_APE
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_CODE
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_COUNTRY_CODE
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_DELIVERYADDRESS1
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_DELIVERYADDRESS2
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_DELIVERYADDRESS3
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_EMAIL
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_FAMILY
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_FAXNO
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_INVOICEADDRESS1
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_INVOICEADDRESS2
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_INVOICEADDRESS3
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_NAME
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_NAME2
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_PHONE
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_SIRET
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_TELEX
					+ " LIKE ? OR "
					+ COLUMN_COMPANY_CITY + " LIKE ?";
			// Eighteen copies to match the eighteen placeholders above.
			String[] completeFilterArgs = { q, q, q, q, q,
					q, q, q, q, q, q, q, q,
					q, q, q, q, q };

			if (sFilterText != null) {
				completeFilter = "(" + completeFilter + ") AND ("
						+ sFilterText + ")";
				// len is 1 for access level 3 and 2 for access level 1; the array grows by that
				// many slots so the extra values sit after the patterns.
				int len = sFilterValue.length;
				completeFilterArgs = Arrays.copyOf(completeFilterArgs,
						completeFilterArgs.length + len);
				if (len == 1) {
					completeFilterArgs[completeFilterArgs.length - 1] = sFilterValue[0];
					// Only logs the search text; it does not change the query.
					Log.i(LOG_TAG, "Recherche prospect contenant le texte "
							+ query);
				}
				if (len == 2) {
					// Example for access 1: the array grows from 18 to 20, index 18 gets the login
					// id and index 19 the origin, matching "commercial_code = ? AND origin = ?".
					completeFilterArgs[completeFilterArgs.length - 2] = sFilterValue[0];
					completeFilterArgs[completeFilterArgs.length - 1] = sFilterValue[1];
					Log.i(LOG_TAG, "Recherche prospect lies au commercial "
							+ login.getName() + " contenant le texte " + query);
				}
			}

			cursor = db.query(TABLE_NAME_PROSPECT, new String[] {
					COLUMN_COMPANY_CODE, COLUMN_COMPANY_NAME }, completeFilter,
					completeFilterArgs, null, null, COLUMN_COMPANY_NAME, null);
		}
		if (cursor != null) {
			cursor.moveToFirst();
			ProspectBase c;
			while (!cursor.isAfterLast()) {
				c = new ProspectBase(cursor.getString(cursor
						.getColumnIndex(COLUMN_COMPANY_CODE)));
				c.setName(cursor.getString(cursor
						.getColumnIndex(COLUMN_COMPANY_NAME)));
				res.add(c);
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		return res;
	}

	/**
	 * Multi-field company search: every criterion is ANDed, and a null or blank text criterion
	 * becomes a pattern that matches any non-null value in its column.
	 */
	public List<CompanyBase> getCompanies(String code, String name,
			String city, String countryCode, String[] status, String visits1,
			String orders1, String visits2, String orders2) {
		List<CompanyBase> res = new ArrayList<CompanyBase>();
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		Cursor cursor = null;
		String sFilterText = null;
		String[] sFilterValue = null;

		// Récupère le réglage de l'utilisateur pour savoir si on souhaite lui
		// filtrer sa liste de clients à lui
		PermanentStorageService ps = new PermanentStorageService();
		boolean shouldFilter = ps.GetIntValue("_CustomerFilter") == 0;

		// Si filtre activé et l'utilisateur est commercial, il ne peut
		// voir que les siens !
		Login login = CECTabletApp.getCurrentLogin();

		// Construction du filtre
		String code1 = String
				.format("%%%s%%", (code != null) ? code.trim() : "");
		// The city text is tried two ways: as a substring of city and as a prefix of zipcode, for
		// example "69" gives "%69%" and "69%".
		String ville = String
				.format("%%%s%%", (city != null) ? city.trim() : "");
		String zip = String.format("%s%%", (city != null) ? city.trim() : "");

		// The count criteria match by prefix, so "3" becomes "3%" and also matches 30 or 31; null
		// becomes "%", which matches any non-null count.
		String visitCount1 = String.format("%s%%", (visits1 != null) ? visits1
				.trim() : "");
		String orderCount1 = String.format("%s%%", (orders1 != null) ? orders1
				.trim() : "");
		String visitCount2 = String.format("%s%%", (visits2 != null) ? visits2
				.trim() : "");
		String orderCount2 = String.format("%s%%", (orders2 != null) ? orders2
				.trim() : "");
		String countryCode1 = String.format("%%%s%%",
				(countryCode != null) ? countryCode.trim() : "");
		// Nine placeholders in a fixed order, with the city and zipcode tests grouped by
		// parentheses so either one satisfies the location criterion.
		String completeFilter = COLUMN_COMPANY_CODE
				+ " LIKE ? AND "
				+ COLUMN_COMPANY_NAME
				+ " LIKE ? AND ("
				+ COLUMN_COMPANY_CITY
				+ " LIKE ? OR "
				+ COLUMN_COMPANY_ZIPCODE
				+ " LIKE ?) AND "
				+ COLUMN_COMPANY_ACTION_COUNT1
				+ " LIKE ? AND "
				+ COLUMN_COMPANY_ORDER_COUNT1
				+ " LIKE ? AND "
				+ COLUMN_COMPANY_ACTION_COUNT2
				+ " LIKE ? AND "
				+ COLUMN_COMPANY_ORDER_COUNT2
				+ " LIKE ? AND "
				+ COLUMN_COMPANY_COUNTRY_CODE
				+ " LIKE ? ";
		// Arguments follow the placeholder order exactly; name is bound as given, with no trimming
		// or added wildcards, so the caller controls how it matches.
		String[] completeFilterArgs = { code1, name, ville, zip, visitCount1,
				orderCount1, visitCount2, orderCount2, countryCode1 };

		// A null status array adds no state rule; otherwise one placeholder is generated per
		// entry, for example {"ACTIF","BLOQUE"} gives "State IN (?,?)".
		if (status != null) {
			StringBuilder statuses = new StringBuilder();
			statuses.append("(");
			for (int i = 0; i < status.length; i++) {
				statuses.append("?");
				if (i < status.length - 1) {
					statuses.append(",");
				}
			}
			statuses.append(")");
			completeFilter += " AND " + COLUMN_COMPANY_STATE + " IN "
					+ statuses.toString() + " ";
			// Status values are written starting at index 9, after the nine criterion arguments,
			// matching where their placeholders appear in the clause.
			int start = completeFilterArgs.length;
			completeFilterArgs = Arrays.copyOf(completeFilterArgs,
					start + status.length);
			for (int i = 0; i < status.length; i++) {
				completeFilterArgs[start + i] = String.valueOf(status[i]);
			}
		}

		// The salesperson rule is checked after the status rule so its argument comes last,
		// matching its placeholder at the end of the wrapped clause.
		if (shouldFilter && login != null && login.getAccess() == 1) {
			// On considère que le droit 1 est associé à un commercial
			sFilterText = COLUMN_COMPANY_COMMERCIALCODE + " = ?";
			sFilterValue = new String[] { Long.toString(login.getId()) };
		}

		// Wrapping the whole clause in parentheses before the AND keeps the OR inside the location
		// test from escaping the combined condition.
		if (sFilterText != null) {
			completeFilter = "(" + completeFilter + ") AND ("
					+ sFilterText + ")";
			completeFilterArgs = Arrays.copyOf(completeFilterArgs,
					completeFilterArgs.length + 1);
			completeFilterArgs[completeFilterArgs.length - 1] = sFilterValue[0];
		}

		// Unlike the free-text methods there is no list branch; the built clause is always used.
		cursor = db.query(TABLE_NAME_COMPANY, new String[] { COLUMN_COMPANY_CODE,
				COLUMN_COMPANY_NAME }, completeFilter, completeFilterArgs,
				null, null, COLUMN_COMPANY_NAME, null);

		if (cursor != null) {
			cursor.moveToFirst();
			CompanyBase c;
			while (!cursor.isAfterLast()) {
				c = new CompanyBase(cursor.getString(cursor
						.getColumnIndex(COLUMN_COMPANY_CODE)));
				c.setName(cursor.getString(cursor
						.getColumnIndex(COLUMN_COMPANY_NAME)));
				res.add(c);
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		return res;
	}

	/**
	 * Multi-field prospect search, built the same way as the company version but with a single
	 * exact status and prospect-specific criteria instead of counts.
	 */
	public List<ProspectBase> getProspects(String code, String name,
			String city, String countryCode, String status, String origin,
			String reference, String temperature, String potential) {
		List<ProspectBase> res = new ArrayList<ProspectBase>();
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		Cursor cursor = null;
		String sFilterText = null;
		String[] sFilterValue = null;

		// Récupère le réglage de l'utilisateur pour savoir si on souhaite lui
		// filtrer sa liste de clients à lui
		PermanentStorageService ps = new PermanentStorageService();
		boolean shouldFilter = ps.GetIntValue("_CustomerFilter") == 0;

		// Si filtre activé et l'utilisateur est commercial, il ne peut
		// voir que les siens !
		Login login = CECTabletApp.getCurrentLogin();

		// Construction du filtre
		String code1 = String
				.format("%%%s%%", (code != null) ? code.trim() : "");
		String ville = String
				.format("%%%s%%", (city != null) ? city.trim() : "");
		// Same two-way location test as the company search: substring of city or prefix of
		// zipcode.
		String zip = String.format("%s%%", (city != null) ? city.trim() : "");

		String countryCode1 = String.format("%%%s%%",
				(countryCode != null) ? countryCode.trim() : "");
		// Origin, reference, temperature and potential all match as substrings here, unlike the
		// exact origin match in getProspectsWithOriginFilter.
		String origin1 = String.format("%%%s%%",
				(origin != null) ? origin.trim() : "");
		String reference1 = String.format("%%%s%%",
				(reference != null) ? reference.trim() : "");
		String temperature1 = String.format("%%%s%%",
				(temperature != null) ? temperature.trim() : "");
		String potential1 = String.format("%%%s%%",
				(potential != null) ? potential.trim() : "");
		// Nine placeholders in order: code, name, city, zipcode, country, origin, reference,
		// temperature, potential.
		String completeFilter = COLUMN_COMPANY_CODE
				+ " LIKE ? AND "
				+ COLUMN_COMPANY_NAME
				+ " LIKE ? AND ("
				+ COLUMN_COMPANY_CITY
				+ " LIKE ? OR "
				+ COLUMN_COMPANY_ZIPCODE
				+ " LIKE ?) AND "
				+ COLUMN_COMPANY_COUNTRY_CODE
				+ " LIKE ? AND "
				+ COLUMN_COMPANY_ORIGIN
				+ " LIKE ? AND "
				+ COLUMN_PROSPECT_REFERENCE
				+ " LIKE ? AND "
				+ COLUMN_PROSPECT_TEMPERATURE
				+ " LIKE ? AND "
				+ COLUMN_PROSPECT_POTENTIAL
				+ " LIKE ? ";
		// Argument order must stay aligned with the nine placeholders above; name again is bound
		// unchanged.
		String[] completeFilterArgs = { code1, name, ville, zip, countryCode1,
				origin1, reference1, temperature1, potential1 };

		// A non-null status adds an exact State comparison and its value becomes the tenth
		// argument.
		if (status != null) {
			completeFilter += " AND " + COLUMN_COMPANY_STATE + " = ? ";
			completeFilterArgs = Arrays.copyOf(completeFilterArgs,
					completeFilterArgs.length + 1);
			completeFilterArgs[completeFilterArgs.length - 1] = status;
		}

		// The salesperson rule is added last, so its value follows any status value in the
		// argument array.
		if (shouldFilter && login != null && login.getAccess() == 1) {
			// On considère que le droit 1 est associé à un commercial
			sFilterText = COLUMN_COMPANY_COMMERCIALCODE + " = ?";
			sFilterValue = new String[] { Long.toString(login.getId()) };
		}

		// After wrapping, the argument count is nine, plus one for status if given, plus one for
		// the salesperson id if the rule applies.
		if (sFilterText != null) {
			completeFilter = "(" + completeFilter + ") AND ("
					+ sFilterText + ")";
			completeFilterArgs = Arrays.copyOf(completeFilterArgs,
					completeFilterArgs.length + 1);
			completeFilterArgs[completeFilterArgs.length - 1] = sFilterValue[0];
		}

		// Results are sorted by company_name and hold only code and name, like every other method
		// here.
		cursor = db.query(TABLE_NAME_PROSPECT, new String[] { COLUMN_COMPANY_CODE,
				COLUMN_COMPANY_NAME }, completeFilter, completeFilterArgs,
				null, null, COLUMN_COMPANY_NAME, null);

		if (cursor != null) {
			cursor.moveToFirst();
			ProspectBase c;
			while (!cursor.isAfterLast()) {
				c = new ProspectBase(cursor.getString(cursor
						.getColumnIndex(COLUMN_COMPANY_CODE)));
				c.setName(cursor.getString(cursor
						.getColumnIndex(COLUMN_COMPANY_NAME)));
				res.add(c);
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		return res;
	}

}
