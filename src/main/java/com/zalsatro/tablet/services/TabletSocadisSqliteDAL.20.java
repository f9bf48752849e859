/*
 * Reads and writes the tablet's local SQLite store of actions, companies, prospects, sales
 * objectives, products and price tiers. Most methods open their own database through
 * DatabaseHelper with the app context, run one query or write, then close it. insertObjective and
 * deleteObjectives instead use a database passed in by the caller and leave it open, so several
 * calls can share one handle. getActionEntries joins actions with companies and prospects under
 * optional filters and maps each row to an ActionEntry. createCustomerFromProspect copies a
 * prospect into the company table and then removes the prospect. Action dates are stored as text
 * in parser's pattern, so the date filters compare strings in that same layout.
 */
package com.zalsatro.tablet.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.act.action.ActionActivity;
import com.zalsatro.tablet.model.ActionEntry;
import com.zalsatro.tablet.model.Company;
import com.zalsatro.tablet.model.CompanyStatus;
import com.zalsatro.tablet.model.Objective;
import com.zalsatro.tablet.model.Prospect;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TabletSocadisSqliteDAL {

	/**
	 * Table names used to build every query here; the prospect table is read with the company
	 * column constants (code, name, zip), so both tables share those column names.
	 */
	private static String TABLE_NAME_PRODUCTS = "products";
	private static String TABLE_NAME_PRICETIERS = "pricetiers";
	private static String TABLE_NAME_COMPANY = "company";
	private static String TABLE_NAME_PROSPECT = "prospect";
	private static String TABLE_NAME_OBJECTIVES = "objectives";
	private static String TABLE_NAME_ACTION = "action";

	/**
	 * Column names of the action table; _ID comes from BaseColumns, so the row id column is "_id".
	 */
	private static String COLUMN_ACTION_ID = BaseColumns._ID;
	private static String COLUMN_ACTION_NO = "actionNo";
	private static String COLUMN_ACTION_SALESPERSON = "salesperson";
	private static String COLUMN_ACTION_CONTACT = "contact";
	private static String COLUMN_ACTION_DATE = "actionDate";
	private static String COLUMN_ACTION_STATUS = "actionStatus";
	private static String COLUMN_ACTION_DESC = "description";
	private static String COLUMN_ACTION_TIME = "startTime";
	private static String COLUMN_ACTION_INTERACTION = "interaction";
	private static String COLUMN_ACTION_SUBJECT = "subject";
	private static String COLUMN_ACTION_CUSTOMER = "customer";

	/**
	 * Objective columns share "_id" with the action table, but they are only ever used against the
	 * objectives table.
	 */
	private static String COLUMN_OBJECTIVE_ID = BaseColumns._ID;
	private static String COLUMN_OBJECTIVE_ACCOUNT_ID = "account_id";
	private static String COLUMN_OBJECTIVE_YEAR = "year";
	private static String COLUMN_OBJECTIVE_MONTH = "month";
	private static String COLUMN_OBJECTIVE_TARGET = "objective";

	/**
	 * Company column names; getActionEntries also applies code, name and zipcode to the prospect
	 * table, and matches an action's contact against PrimaryContactNo.
	 */
	private static String COLUMN_COMPANY_CODE = "company_code";
	private static String COLUMN_COMPANY_NAME = "company_name";
	private static String COLUMN_COMPANY_ZIPCODE = "zipcode";
	private static String COLUMN_COMPANY_COMMERCIALCODE = "commercial_code";
	private static String COLUMN_COMPANY_PRIMARYCONTACTNO = "PrimaryContactNo";
	private static String COLUMN_COMPANY_LEAD_NUMBER = "leadNumber";

	/**
	 * One formatter both formats the date-filter bounds and parses stored action dates. A stored
	 * date must match this exact pattern, milliseconds included, or parsing throws and the row is
	 * skipped in getActionEntries.
	 */
	final SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.FRENCH);

	/**
	 * When set, the two delete-all methods run on this handle and leave it open; when null, each
	 * opens and closes its own database.
	 */
	private SQLiteDatabase batchDB = null;

	/**
	 * Returns the distinct values of one prospect column, sorted ascending. columnName is pasted
	 * into the SQL text rather than bound, so it must be a real column name. An empty table gives
	 * an empty array, because moveToFirst on an empty cursor leaves isAfterLast true.
	 */
	private String[] getProspectDetail(String columnName)
	{
		List<String> reasons = new ArrayList<>();

		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();

		String query = "SELECT DISTINCT ";
		query += columnName ;
		query += " FROM ";
		query += TABLE_NAME_PROSPECT;
		query += " ORDER BY " ;
		query += columnName;

		Cursor cursor = db.rawQuery(query,null);
		if (cursor != null)
		{
			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {


				reasons.add(cursor.getString(0));

				cursor.moveToNext();
			}

			cursor.close();
		}
		db.close();

		String[] res = new String[reasons.size()];
		return reasons.toArray(res);
	}

	/**
	 * Builds a WHERE clause and its argument array side by side; each "?" appended to filterQuery
	 * is matched by one value appended to filterSelectionArgs in the same order. Rows come from
	 * actions left-joined three times, so an action with no matching company or prospect is still
	 * returned.
	 */
	public ArrayList<ActionEntry> getActionEntries(Long id, ActionActivity.ActionsFilter filter, Boolean filteredWithCommercialCode) {

		ArrayList<ActionEntry> res = new ArrayList<ActionEntry>();

		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		// First join finds the customer's company by code; the cmp2 alias finds a company whose
		// primary contact number equals the action's contact; the last join finds a prospect whose
		// code equals that contact.
		builder.setTables(TABLE_NAME_ACTION +
				" LEFT OUTER JOIN " + TABLE_NAME_COMPANY + " ON " + TABLE_NAME_ACTION + "." + COLUMN_ACTION_CUSTOMER + " = " + TABLE_NAME_COMPANY + "." + COLUMN_COMPANY_CODE +
				" LEFT OUTER JOIN " +TABLE_NAME_COMPANY+ " cmp2 ON " + TABLE_NAME_ACTION + "." + COLUMN_ACTION_CONTACT + " = cmp2." + COLUMN_COMPANY_PRIMARYCONTACTNO +
				" LEFT OUTER JOIN " +TABLE_NAME_PROSPECT+ " ON " + TABLE_NAME_ACTION + "." + COLUMN_ACTION_CONTACT + " = " + TABLE_NAME_PROSPECT +"."+ COLUMN_COMPANY_CODE) ;

		String filterQuery = "";
		String[] filterSelectionArgs = new String[]{};
		String companyContact = "";
		// The salesperson branch applies only when id is non-zero and the flag is true. Each text
		// filter then adds an OR over two tables and so two arguments. For example, id 7 with code
		// filter "C01" gives the arguments ["7", "%C01%", "%C01%"].
		if (id != 0 && filteredWithCommercialCode )
		{
			filterQuery = TABLE_NAME_ACTION+"."+  COLUMN_ACTION_SALESPERSON + " = ? ";
			filterSelectionArgs = new String[] {Long.toString(id)};

			if (filter.getCompanyCode() != null && filter.getCompanyCode().length() > 0)
			{
				filterQuery += " AND ("+TABLE_NAME_COMPANY+"."+ COLUMN_COMPANY_CODE + " LIKE ? OR "+TABLE_NAME_PROSPECT+"."+ COLUMN_COMPANY_CODE + " LIKE ? ) ";
				// Grows the array by two and fills the last two slots, keeping argument order
				// aligned with the two "?" just appended.
				filterSelectionArgs = Arrays.copyOf(filterSelectionArgs, filterSelectionArgs.length + 2);
				String companyCode = String.format("%%%s%%",filter.getCompanyCode() != null ? filter.getCompanyCode() : "");
				filterSelectionArgs[filterSelectionArgs.length - 1] = companyCode;
				filterSelectionArgs[filterSelectionArgs.length - 2] = companyCode;
			}
			if (filter.getCompanyName() != null && filter.getCompanyName().length() > 0)
			{
				filterQuery += " AND ("+TABLE_NAME_ACTION+"."+COLUMN_COMPANY_NAME+" LIKE ? OR "+TABLE_NAME_PROSPECT+"."+COLUMN_COMPANY_NAME+" LIKE ? )";
				filterSelectionArgs = Arrays.copyOf(filterSelectionArgs, filterSelectionArgs.length + 2);
				String companyName = String.format("%%%s%%", filter.getCompanyName() != null ? filter.getCompanyName() : "");
				filterSelectionArgs[filterSelectionArgs.length - 1] = companyName;
				filterSelectionArgs[filterSelectionArgs.length - 2] = companyName;
			}

			if (filter.getZip() != null && filter.getZip().length() > 0)
			{
				filterQuery += " AND ("+TABLE_NAME_ACTION+"."+ COLUMN_COMPANY_ZIPCODE + " LIKE ? OR "+TABLE_NAME_PROSPECT+"."+ COLUMN_COMPANY_ZIPCODE + " LIKE ? )";
				filterSelectionArgs = Arrays.copyOf(filterSelectionArgs, filterSelectionArgs.length + 2);
				String zip = String.format("%%%s%%",filter.getZip() != null ? filter.getZip() : "");
				filterSelectionArgs[filterSelectionArgs.length - 1] = zip;
				filterSelectionArgs[filterSelectionArgs.length - 2] = zip;

			}
		}
		else
		{
			// Without the salesperson restriction the code filter comes first, so it can replace
			// the argument array outright; the later filters extend it.
			if (filter.getCompanyCode() != null && filter.getCompanyCode().length() > 0)
			{
				// Codes starting with "C0" also match actions whose contact is like the company's
				// primary contact number. If the company is not found or has none, the contact
				// pattern is "", which matches no imported contact.
				if (filter.getCompanyCode().startsWith("C0")) {
					Company cb = getCompany(filter.getCompanyCode());
					if (cb != null)
						companyContact = cb.getPrimaryContactNo();

					// The contact pattern is wrapped in % only when a contact number was found.
					// For example, a contact "0612" gives "%0612%", and the action matches if
					// either its company code or its contact contains the given text.
					filterQuery += " (" + TABLE_NAME_COMPANY + "." + COLUMN_COMPANY_CODE + " LIKE ? OR " + TABLE_NAME_ACTION + "." + COLUMN_ACTION_CONTACT + " LIKE ?) ";
					filterSelectionArgs = new String[]{
							String.format("%%%s%%", filter.getCompanyCode() != null ? filter.getCompanyCode() : ""),
							companyContact == null || companyContact.isEmpty() ? "" : String.format("%%%s%%", companyContact)
					};
				} else
				{
					// For other codes only the joined prospect's code is matched, so actions
					// linked to a company by code are not found here.
					filterQuery += " (" + TABLE_NAME_PROSPECT + "." + COLUMN_COMPANY_CODE + " LIKE ?) ";
					filterSelectionArgs = new String[]{
							String.format("%%%s%%", filter.getCompanyCode() != null ? filter.getCompanyCode() : ""),
					};
				}
			}
			if (filter.getCompanyName() != null && filter.getCompanyName().length() > 0)
			{
				// " AND " is inserted only when an earlier condition exists, so the clause never
				// starts with a connector. This same guard repeats for every later filter.
				if (filterQuery.length() > 0)
					filterQuery += " AND ";
				filterQuery += TABLE_NAME_COMPANY + "."+COLUMN_COMPANY_NAME + " LIKE ? ";
				filterSelectionArgs = Arrays.copyOf(filterSelectionArgs, filterSelectionArgs.length + 1);
				String	companyName =  String.format("%%%s%%",filter.getCompanyName() !=null ? filter.getCompanyName() : "");
				filterSelectionArgs[filterSelectionArgs.length -1] = companyName;
			}

			if (filter.getZip() != null && filter.getZip().length() > 0)
			{
				if (filterQuery.length() > 0)
					filterQuery += " AND ";
				filterQuery += TABLE_NAME_COMPANY + "."+COLUMN_COMPANY_ZIPCODE + " LIKE ? ";
				filterSelectionArgs = Arrays.copyOf(filterSelectionArgs, filterSelectionArgs.length + 1);
				String zip =  String.format("%%%s%%",filter.getZip() != null ? filter.getZip(): "");
				filterSelectionArgs[filterSelectionArgs.length -1] = zip;
			}
		}

		// filtres dates
		if (filter.getFrom() != null)
		{
			if (filterQuery.length() > 0)
				filterQuery += " AND ";

			// Both date bounds are inclusive and compare text, which orders correctly only because
			// every value uses parser's fixed-width pattern.
			filterQuery += COLUMN_ACTION_DATE + " >= ? ";
			filterSelectionArgs = Arrays.copyOf(filterSelectionArgs, filterSelectionArgs.length + 1);
			filterSelectionArgs[filterSelectionArgs.length -1] = parser.format(filter.getFrom());
		}

		if (filter.getTo() != null)
		{
			if (filterQuery.length() > 0)
				filterQuery += " AND ";

			filterQuery += COLUMN_ACTION_DATE + " <= ? ";
			filterSelectionArgs = Arrays.copyOf(filterSelectionArgs, filterSelectionArgs.length + 1);
			filterSelectionArgs[filterSelectionArgs.length -1] = parser.format(filter.getTo());
		}

		// filtres Raison
		if (filter.getReason() != null && filter.getReason().length() > 0)
		{
			if (filterQuery.length() > 0)
				filterQuery += " AND ";

			// Reason and comment are substring matches on the action's subject and description,
			// wrapped in % the same way as the other text filters.
			filterQuery += COLUMN_ACTION_SUBJECT + " LIKE ? ";
			filterSelectionArgs = Arrays.copyOf(filterSelectionArgs, filterSelectionArgs.length + 1);
			filterSelectionArgs[filterSelectionArgs.length -1] = String.format("%%%s%%",filter.getReason());
		}

		// filtres commentaire
		if (filter.getComment() != null && filter.getComment().length() > 0)
		{
			if (filterQuery.length() > 0)
				filterQuery += " AND ";

			filterQuery += COLUMN_ACTION_DESC + " LIKE ? ";
			filterSelectionArgs = Arrays.copyOf(filterSelectionArgs, filterSelectionArgs.length + 1);
			filterSelectionArgs[filterSelectionArgs.length -1] = String.format("%%%s%%",filter.getComment());
		}

		// Company name is aliased once per source (name1 company, name2 prospect, name3 contact's
		// company) so the cursor can tell the three apart; code3 carries the contact company's
		// code.
		String[] colums = new String[]{
				COLUMN_ACTION_ID,
				COLUMN_ACTION_NO,
				COLUMN_ACTION_SALESPERSON,
				TABLE_NAME_COMPANY +"."+ COLUMN_COMPANY_NAME + " as name1",
				TABLE_NAME_PROSPECT +"."+ COLUMN_COMPANY_NAME + " as name2",
				"cmp2."+COLUMN_COMPANY_CODE +" as code3",
				"cmp2."+COLUMN_COMPANY_NAME + " as name3",
				TABLE_NAME_ACTION+"."+COLUMN_ACTION_CONTACT,
				COLUMN_ACTION_DATE,
				COLUMN_ACTION_STATUS,
				COLUMN_ACTION_DESC,
				COLUMN_ACTION_TIME,
				COLUMN_ACTION_INTERACTION,
				COLUMN_ACTION_SUBJECT,
				COLUMN_ACTION_CUSTOMER
		} ;

		// An empty filterQuery adds no WHERE clause, so every action is returned. Results are
		// grouped by salesperson, and the newest actions come first within each salesperson.
		Cursor cursor = builder.query(db,
				colums,
				filterQuery,filterSelectionArgs,
				null,
				null,
				COLUMN_ACTION_SALESPERSON + " ASC, "+ COLUMN_ACTION_DATE + " DESC ");

		if (cursor != null)
		{
			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {

				// A row that fails, for example on an unparsable date, is logged and skipped, and
				// the loop moves on to the next row.
				try
				{
					long actionId = cursor.getLong(cursor.getColumnIndex(COLUMN_ACTION_ID));
					ActionEntry entry = new ActionEntry(actionId);
					entry.setActionNo(cursor.getString(cursor.getColumnIndex(COLUMN_ACTION_NO)));
					entry.setCustomer(cursor.getString(cursor.getColumnIndex(COLUMN_ACTION_CUSTOMER)));
					entry.setContact(cursor.getString(cursor.getColumnIndex(COLUMN_ACTION_CONTACT)));
					entry.setCompanyName(cursor.getString(cursor.getColumnIndex("name1")));

					// on s assure qu on a une raison sociale, sinon reprendre celle du contact principal, puis celle du prospect
					if (entry.getCompanyName() == null || entry.getCompanyName().length() == 0)
					{
						entry.setCompanyName(cursor.getString(cursor.getColumnIndex("name3")));
						if (entry.getCompanyName() == null || entry.getCompanyName().length() ==0)
							entry.setCompanyName(cursor.getString(cursor.getColumnIndex("name2")));
						else
						{
							// on remplace le code client
							entry.setCustomer(cursor.getString(cursor.getColumnIndex("code3")));
						}
					}
					entry.setSalesperson(cursor.getString(cursor.getColumnIndex(COLUMN_ACTION_SALESPERSON)));
					// A null date leaves actionDate unset instead of parsing null.
					if (!cursor.isNull(cursor.getColumnIndex(COLUMN_ACTION_DATE)))
						entry.setActionDate(parser.parse(cursor.getString(cursor.getColumnIndex(COLUMN_ACTION_DATE))));
					entry.setActionStatus(cursor.getString(cursor.getColumnIndex(COLUMN_ACTION_STATUS)));
					entry.setDescription(cursor.getString(cursor.getColumnIndex(COLUMN_ACTION_DESC)));
					entry.setStartTime(cursor.getString(cursor.getColumnIndex(COLUMN_ACTION_TIME)));
					entry.setInteraction(cursor.getString(cursor.getColumnIndex(COLUMN_ACTION_INTERACTION)));
					entry.setSubject(cursor.getString(cursor.getColumnIndex(COLUMN_ACTION_SUBJECT)));

					res.add(entry);
				}
				catch (Exception ex)
				{
					Log.e("getActionEntry",ex.getMessage());
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();


		return res;
	}

	/**
	 * getCompanyName()
	 *
	 * recuperer la raison sociale d'un tier via son company code
	 */
	public String getCompanyName(String code)
	{
		// Stays null when no company has that code; only the first matching row is read.
		String res = null;

		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();

		Cursor cursor = db.query(TABLE_NAME_COMPANY, new String[] {COLUMN_COMPANY_NAME},
				COLUMN_COMPANY_CODE + "= ?",
				new String[]{code},null,null,null,null);

		if (cursor != null)
		{
			if (cursor.moveToFirst())
				res = cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_NAME));
			cursor.close();
		}
		db.close();

		return  res;
	}

	private String getCompanyCommercialCode(String companyCode) {
		// Returns "" when no company matches, but null when a matching row holds a null commercial
		// code.
		String res = "";

		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();

		Cursor cursor = db.query(TABLE_NAME_COMPANY, new String[]{COLUMN_COMPANY_COMMERCIALCODE},
				COLUMN_COMPANY_CODE + "= ?",
				new String[]{companyCode}, null, null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst())
				res = cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_COMMERCIALCODE));
			cursor.close();
		}
		db.close();

		return res;
	}

	/**
	 * Turns a prospect into a company row whose code is the lead number with "CT" replaced by
	 * "NCP", so "CT123" becomes "NCP123". Every occurrence of "CT" is replaced. The original lead
	 * number is kept in leadNumber.
	 */
	public boolean createCustomerFromProspect( Prospect p)
	{
		boolean result = false;
		String leadNumber = p.getCode();
		String companyCode = leadNumber.replace("CT","NCP");
		Company c = new Company(companyCode);
		c.setLeadNumber(leadNumber);

		long id = -1;

		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getWritableDatabase();

		// on ajoute - on met a jour
		Cursor cursor = db.query(true, TABLE_NAME_COMPANY,new String[]{COLUMN_COMPANY_CODE},COLUMN_COMPANY_CODE + "= ?",
				new String[]{c.getCode()},null,null,null,null);

		c.setStatus(CompanyStatus.ORIGINAL);

		ContentValues values = getContentValuesFromProspectForCustomer(p);
		values.put(COLUMN_COMPANY_CODE,companyCode);
		values.put(COLUMN_COMPANY_LEAD_NUMBER,leadNumber);

		Date current = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
		// updated_at uses a pattern without milliseconds, unlike parser.
		values.put("updated_at", formatter.format(current));

		// insert returns the new row id or -1 on failure; update returns the number of rows
		// changed, and that count is stored in id.
		if (cursor.getCount() == 0)
		{
			// insert
			id = db.insert(TABLE_NAME_COMPANY, null, values);
			result = true;
		}
		else
		{
			id = db.update(TABLE_NAME_COMPANY, values, COLUMN_COMPANY_CODE + "= ?",
					new String[]{ c.getCode()});
			result = true;
		}

		if (cursor != null)
			cursor.close();
		db.close();

		// The prospect is tagged with the new company code and deleted only after the company
		// write and the close of the database.
		if (id >= 0) {
			p.setOrigin(companyCode);
			deleteProspect(p);
		}

		return id < 0 ? false : result;

	}

	/**
	 * Works on the caller's open database and does not close it; returns false when insert yields
	 * -1.
	 */
	public boolean insertObjective(SQLiteDatabase db, int accountNo, int year, int month, double target)
	{
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_OBJECTIVE_ACCOUNT_ID,accountNo);
		cv.put(COLUMN_OBJECTIVE_YEAR,year);
		cv.put(COLUMN_OBJECTIVE_MONTH,month);
		cv.put(COLUMN_OBJECTIVE_TARGET,target);

		long id = db.insert(TABLE_NAME_OBJECTIVES, null, cv);

		return id > 0;
	}

	/**
	 * Removes every objective row, with no account filter, on the caller's database.
	 */
	public void deleteObjectives(SQLiteDatabase db)
	{
		db.delete(TABLE_NAME_OBJECTIVES,null,null);
	}

	/**
	 * Returns one account's objectives in chronological order by year, then month; an account with
	 * none gives an empty list.
	 */
	public List<Objective> getObjectives(long accountId)
	{
		List<Objective> res = new ArrayList<Objective>();

		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();

		Cursor cursor = db.query(TABLE_NAME_OBJECTIVES, new String[] {
						COLUMN_OBJECTIVE_ID,
						COLUMN_OBJECTIVE_ACCOUNT_ID,
						COLUMN_OBJECTIVE_YEAR,
						COLUMN_OBJECTIVE_MONTH,
						COLUMN_OBJECTIVE_TARGET},
				COLUMN_OBJECTIVE_ACCOUNT_ID + " = ?",
				new String[]{Long.toString(accountId)},
				null,
				null,
				COLUMN_OBJECTIVE_YEAR + " , "+ COLUMN_OBJECTIVE_MONTH,null);

		if (cursor != null)
		{
			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {

				Objective o = getObjectiveFromCursor(cursor);
				res.add(o);

				cursor.moveToNext();
			}

			cursor.close();
		}
		db.close();

		return res;
	}

	/**
	 * Copies only year, month and target; the row id and account id are read by the query but are
	 * not set on the Objective.
	 */
	private Objective getObjectiveFromCursor(Cursor cursor) {

		Objective o = new Objective();
		o.setYear(cursor.getInt(cursor.getColumnIndex(COLUMN_OBJECTIVE_YEAR)));
		o.setMonth(cursor.getInt(cursor.getColumnIndex(COLUMN_OBJECTIVE_MONTH)));
		o.setTarget(cursor.getDouble(cursor.getColumnIndex(COLUMN_OBJECTIVE_TARGET)));

		return o;
	}

	/**
	 * Clears the whole products table and logs how many rows were removed.
	 */
	public void deleteAllProducts() {
		int rowsDeleted = 0;
		if (this.batchDB != null)
		{
			rowsDeleted = this.batchDB.delete(TABLE_NAME_PRODUCTS, null, null);
		}
		else
		{
			DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
			SQLiteDatabase db = dh.getWritableDatabase();

			rowsDeleted = db.delete(TABLE_NAME_PRODUCTS, null, null);

			db.close();
			dh.close();
		}


		Log.i("deleteAllProducts",Integer.toString(rowsDeleted));
	}

	/**
	 * Clears the whole price-tier table and logs the removed row count, using the same
	 * batchDB-or-own-connection choice as deleteAllProducts.
	 */
	public void deleteAllPrixStocks() {
		int rowsDeleted = 0;
		if (this.batchDB != null)
		{
			rowsDeleted = this.batchDB.delete(TABLE_NAME_PRICETIERS, null, null);
		}
		else
		{
			DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
			SQLiteDatabase db = dh.getWritableDatabase();

			rowsDeleted = db.delete(TABLE_NAME_PRICETIERS, null, null);

			db.close();
			dh.close();
		}

		Log.i("int rowsDeleted = 0;",Integer.toString(rowsDeleted));
	}
}
