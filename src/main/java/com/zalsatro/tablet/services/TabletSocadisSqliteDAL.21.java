/*
 * Reads and cleans the local SQLite database behind the tablet screens. It ranks one account's
 * customers by sales across two year-to-date windows, lists distinct product state values, and
 * deletes newly created prospect and customer rows that duplicate an existing row with the same
 * name, city and zip code. Each public method opens its own DatabaseHelper, runs its queries and
 * closes the database before returning. The nested comparators sort products by priority or image,
 * GroupingMode maps integers to display modes, and DatabaseHelper can copy the bundled asset
 * database into place and add columns when the schema version rises.
 */
package com.zalsatro.tablet.services;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.model.Company;
import com.zalsatro.tablet.model.CompanyBase;
import com.zalsatro.tablet.model.CustomerYearlySalesEntry;
import com.zalsatro.tablet.model.ProductBase;
import com.zalsatro.tablet.model.Prospect;
import com.zalsatro.tablet.model.ProspectBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TabletSocadisSqliteDAL {

	/**
	 * Used both as the database file name given to SQLiteOpenHelper and as the asset name that
	 * copyDataBase reads, so the two must stay the same.
	 */
	public static String DB_NAME = "tablet.sqlite";

	private static String LOG_TAG = "TabletSocadisSqliteDAL";

	private static String TABLE_NAME_PRODUCTS = "products";
	private static String TABLE_NAME_COMPANY = "company";
	private static String TABLE_NAME_PROSPECT = "prospect";

	private static String COLUMN_COMPANY_CODE = "company_code";
	private static String COLUMN_COMPANY_NAME = "company_name";
	private static String COLUMN_COMPANY_ZIPCODE = "zipcode";
	private static String COLUMN_COMPANY_CITY = "city";
	private static String COLUMN_PRODUCT_STOCK_STATE = "stockState";
	private static String COLUMN_PRODUCT_STATE = "state";

	/**
	 * Dates are turned into strings in this fixed-width layout and compared as text in SQL, so
	 * they sort correctly only against orderDate values stored in the same layout.
	 */
	final SimpleDateFormat parser = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS", Locale.FRENCH);

	/**
	 * Returns at most 20 rows for the logged-in account, with the previous-year and current-year
	 * net totals per customer, highest current total first.
	 */
	public ArrayList<CustomerYearlySalesEntry> getCustomerYearlySales() {
		// Net amount is amountDisc minus canceledAmount, summed in two correlated subqueries per
		// customer; the LEFT JOIN keeps customers that have no company row, leaving their name
		// null, and in SQLite NULL totals sort last under DESC.
		String sql = "SELECT h.customerNo, c.company_name, (select sum(h1.amountDisc - h1.canceledAmount) from history h1 where accountCode = ? and h1.orderDate > ? and h1.orderDate < ? and h1.customerNo = h.customerNo) as prevTTT, (select sum(h2.amountDisc - h2.canceledAmount) from history h2 where accountCode = ? and h2.orderDate > ? and h2.orderDate < ? and h2.customerNo = h.customerNo) as currTTT "
				+ " from history h left join company c "
				+ " on h.customerNo = c.company_code "
				+ " where accountCode = ? "
				+ " group by h.customerNo, c.company_name "
				+ " order by currTTT desc "
				+ " LIMIT 20 ";

		// The account id of the current login fills the three accountCode placeholders.
		String currentAccount = Long.toString(CECTabletApp.getCurrentLogin()
				.getId());

		// If now is 15 March of year Y at 10:00, the windows run from the last millisecond of 31
		// December Y-2 to 15 March Y-1 10:00, and from the last millisecond of 31 December Y-1 to
		// 15 March Y 10:00. Both bounds are exclusive, so orders dated 1 January at 00:00 count.
		Calendar cal = new GregorianCalendar();
		String cyEnd = parser.format(cal.getTime());

		// Subtracting a year keeps the time of day, so the previous-year window ends at the same
		// moment one year earlier.
		cal.add(Calendar.YEAR, -1);
		String pyEnd = parser.format(cal.getTime());
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, Calendar.JANUARY);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Stepping back one millisecond from midnight on 1 January puts the exclusive lower bound
		// just before the new year starts.
		cal.add(Calendar.MILLISECOND, -1);
		String pyStart = parser.format(cal.getTime());
		// Moving forward from the previous-year start gives the last millisecond of the previous
		// year.
		cal.add(Calendar.YEAR, 1);
		String cyStart = parser.format(cal.getTime());

		// The order must match the seven placeholders as they appear in the SQL: account, start
		// and end for the previous year, then the same for the current year, then the outer
		// account filter.
		String[] selectionArgs = { currentAccount, pyStart, pyEnd,
				currentAccount, cyStart, cyEnd, currentAccount };

		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();

		Cursor c = db.rawQuery(sql, selectionArgs);

		ArrayList<CustomerYearlySalesEntry> res = new ArrayList<CustomerYearlySalesEntry>();

		// The cursor is walked from the first row until it is past the last; with no rows,
		// moveToFirst leaves it past the end, so the loop never runs and an empty list is
		// returned.
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				res.add(new CustomerYearlySalesEntry(c.getString(0), c
						.getString(1), c.getDouble(2), c.getDouble(3)));
				c.moveToNext();
			}
			c.close();
		}

		// Both the database and the helper are closed here because every call opens its own.
		db.close();
		dh.close();

		return res;
	}

	/**
	 * Returns the distinct values of the products state column, with an empty string always first,
	 * so the array has at least one element even when the table is empty.
	 */
	public String[] getProductStates() {
		String query = "SELECT DISTINCT " + COLUMN_PRODUCT_STATE + " FROM "
				+ TABLE_NAME_PRODUCTS;

		ArrayList<String> res = new ArrayList<String>();
		res.add("");

		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();

		Cursor cursor = db.rawQuery(query, null);

		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				String category = cursor.getString(cursor
						.getColumnIndex(COLUMN_PRODUCT_STATE));
				// Null and empty values are skipped so the only empty entry is the one added up
				// front.
				if (category != null && category.length() > 0) {
					res.add(category);
				}
				cursor.moveToNext();
			}

			cursor.close();
		}

		db.close();

		String[] stockArr = new String[res.size()];
		return res.toArray(stockArr);
	}

	/**
	 * Works like getProductStates but reads the stockState column; an empty string is always the
	 * first element.
	 */
	public String[] getProductStockStates() {
		String query = "SELECT DISTINCT " + COLUMN_PRODUCT_STOCK_STATE
				+ " FROM " + TABLE_NAME_PRODUCTS;

		ArrayList<String> res = new ArrayList<String>();
		res.add("");

		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();

		Cursor cursor = db.rawQuery(query, null);

		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				String category = cursor.getString(cursor
						.getColumnIndex(COLUMN_PRODUCT_STOCK_STATE));
				if (category != null && category.length() > 0) {
					res.add(category);
				}
				cursor.moveToNext();
			}

			cursor.close();
		}

		db.close();

		String[] stockArr = new String[res.size()];
		return res.toArray(stockArr);
	}

	/**
	 * Deletes each prospect whose code starts with NP when a prospect with a code starting with CT
	 * has exactly the same name, city and zip code, keeping the CT row. It returns the number of
	 * matches found.
	 */
	public int removeProspectDuplicates()
	{
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getWritableDatabase();

		String q;
		// In SQLite, LIKE is case-insensitive for ASCII letters, so codes starting with np also
		// match.
		q = "NP%";
		Log.i(LOG_TAG, "DAL-removeProspectDuplicates step1: isolate NP*");

		String completeFilter = COLUMN_COMPANY_CODE + " LIKE ?";
		String[] completeFilterArgs = { q };

		// Reads the four columns used for matching from every NP row, ordered by company name.
		Cursor cursor = db.query(TABLE_NAME_PROSPECT,
				new String[] { COLUMN_COMPANY_CODE, COLUMN_COMPANY_NAME,
						COLUMN_COMPANY_ZIPCODE, COLUMN_COMPANY_CITY },
				completeFilter, completeFilterArgs, null, null, COLUMN_COMPANY_NAME, null);

		ArrayList<Prospect> res = new ArrayList<Prospect>();

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				Prospect c = new Prospect(cursor.getString(cursor
						.getColumnIndex(COLUMN_COMPANY_CODE)));
				c.setName(cursor.getString(cursor
						.getColumnIndex(COLUMN_COMPANY_NAME)));
				c.setZipCode(cursor.getString(cursor
						.getColumnIndex(COLUMN_COMPANY_ZIPCODE)));
				c.setCity(cursor.getString(cursor
						.getColumnIndex(COLUMN_COMPANY_CITY)));

				c.display();
				res.add(c);

				cursor.moveToNext();
			}

			cursor.close();
		}

		for (ProspectBase np : res) {
			Log.i(LOG_TAG, "DAL-removeProspectDuplicates NP : " + np.getCode());
		}
		Log.i(LOG_TAG, "DAL-removeProspectDuplicates count NP* : " + res.size());

		Log.i(LOG_TAG, "DAL-removeProspectDuplicates step2: find duplicates");
		ArrayList<String> res2 = new ArrayList<String>();
		for (Prospect np : res) {
			// sqlEscapeString wraps the value in single quotes and doubles any quotes inside it,
			// so a name such as O'Neil becomes 'O''Neil' and stays a single literal.
			String bCompanyName = DatabaseUtils.sqlEscapeString(np.getName());
			String bCity = DatabaseUtils.sqlEscapeString(np.getCity());
			String bZipcode = DatabaseUtils.sqlEscapeString(np.getZipCode());

			// An NP code never matches LIKE 'CT%', so the NP row cannot match itself.
			String query = "SELECT a.company_code as companyCode FROM prospect as a WHERE a.company_name="
					+ bCompanyName
					+ " AND a.city="
					+ bCity
					+ " AND a.zipcode="
					+ bZipcode
					+ " AND a.company_code LIKE 'CT%'";
			cursor = db.rawQuery(query, null);

			if (cursor != null) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					String companyCode = cursor.getString(cursor
							.getColumnIndex("companyCode"));
					Log.i(LOG_TAG, "DAL-removeProspectDuplicates found: "
							+ bCompanyName + " code:" + companyCode
							+ " est le duplicata de:" + np.getCode());
					// The NP code is added once for each matching CT row, so one NP with two CT
					// twins appears twice and the later delete simply removes nothing the second
					// time.
					res2.add(np.getCode());

					cursor.moveToNext();
				}

				cursor.close();
			}
		}

		Log.i(LOG_TAG,
				"DAL-removeProspectDuplicates step3: remove duplicates NP");
		// Deletes happen only after every lookup has finished, so removing a row cannot change the
		// results of a search that is still running.
		for (String ctId : res2) {
			String delStmt = "DELETE from " + TABLE_NAME_PROSPECT + " WHERE "
					+ COLUMN_COMPANY_CODE + " = ?";
			Log.i(LOG_TAG, delStmt + " [" + ctId + "]");
			db.execSQL(delStmt, new Object[] { ctId });
		}

		Log.i(LOG_TAG, "DAL-removeProspectDuplicates count CT* : "
				+ res2.size());

		// Because matches are counted rather than distinct rows, this remainder can be smaller
		// than the number of NP rows that are actually left.
		int delta = res.size() - res2.size();
		Log.i(LOG_TAG,
				"DAL-Reste NP (prospects qui n'ont pas ete transferes) : "
						+ delta);

		db.close();

		return res2.size();
	}

	/**
	 * Same three steps as removeProspectDuplicates, run on the company table: codes starting with
	 * NC are removed when a row whose code starts with C has the same name, city and zip code.
	 */
	public int removeCustomerDuplicates() {
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getWritableDatabase();

		String q;

		q = "NC%";
		Log.i(LOG_TAG, "DAL-removeCustomerDuplicates step1: isolate NC*");

		String completeFilter = COLUMN_COMPANY_CODE + " LIKE ?";
		String[] completeFilterArgs = { q };

		Cursor cursor = db.query(TABLE_NAME_COMPANY,
				new String[] { COLUMN_COMPANY_CODE, COLUMN_COMPANY_NAME,
						COLUMN_COMPANY_ZIPCODE, COLUMN_COMPANY_CITY },
				completeFilter, completeFilterArgs, null, null, COLUMN_COMPANY_NAME, null);

		ArrayList<Company> res = new ArrayList<Company>();

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				Company c = new Company(cursor.getString(cursor
						.getColumnIndex(COLUMN_COMPANY_CODE)));
				c.setName(cursor.getString(cursor
						.getColumnIndex(COLUMN_COMPANY_NAME)));
				c.setZipCode(cursor.getString(cursor
						.getColumnIndex(COLUMN_COMPANY_ZIPCODE)));
				c.setCity(cursor.getString(cursor
						.getColumnIndex(COLUMN_COMPANY_CITY)));

				c.display();
				res.add(c);

				cursor.moveToNext();
			}

			cursor.close();
		}

		for (CompanyBase nc : res) {
			Log.i(LOG_TAG, "DAL-removeCustomerDuplicates NC : " + nc.getCode());
		}
		Log.i(LOG_TAG, "DAL-removeCustomerDuplicates count NC* : " + res.size());

		Log.i(LOG_TAG, "DAL-removeCustomerDuplicates step2: find duplicates");
		ArrayList<String> res2 = new ArrayList<String>();
		for (Company np : res) {
			String bCompanyName = DatabaseUtils.sqlEscapeString(np.getName());
			String bCity = DatabaseUtils.sqlEscapeString(np.getCity());
			String bZipcode = DatabaseUtils.sqlEscapeString(np.getZipCode());

			// A code beginning with NC does not match LIKE 'C%', so the NC row is never counted as
			// its own duplicate.
			String query = "SELECT a.company_code as companyCode FROM company as a WHERE a.company_name="
					+ bCompanyName
					+ " AND a.city="
					+ bCity
					+ " AND a.zipcode="
					+ bZipcode
					+ " AND a.company_code LIKE 'C%'";
			cursor = db.rawQuery(query, null);

			if (cursor != null) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					String companyCode = cursor.getString(cursor
							.getColumnIndex("companyCode"));
					Log.i(LOG_TAG, "DAL-removeCustomerDuplicates found: "
							+ bCompanyName + " code:" + companyCode
							+ " est le duplicata de:" + np.getCode());
					res2.add(np.getCode());

					cursor.moveToNext();
				}

				cursor.close();
			}
		}

		Log.i(LOG_TAG,
				"DAL-removeCustomerDuplicates step3: remove duplicates NC");
		for (String ctId : res2) {
			String delStmt = "DELETE from " + TABLE_NAME_COMPANY + " WHERE "
					+ COLUMN_COMPANY_CODE + " = ?";
			Log.i(LOG_TAG, delStmt + " [" + ctId + "]");
			db.execSQL(delStmt, new Object[] { ctId });
		}

		Log.i(LOG_TAG, "DAL-removeCustomerDuplicates count C* : " + res2.size());

		int delta = res.size() - res2.size();
		Log.i(LOG_TAG,
				"DAL-Reste NC (clients qui n'ont pas ete transferes) : " + delta);

		db.close();

		return res2.size();
	}
	
	/**
	 * Sorts by catalog priority from highest to lowest and breaks ties by SKU in reverse text
	 * order. For example, priorities 5 and 3 put the product with 5 first, and with equal
	 * priorities SKU B comes before A. Being an inner class, it needs an enclosing DAL instance to
	 * be created.
	 */
	public class DescendingPriorityCatalogComparator implements Comparator<ProductBase> 
	{
		@Override
		public int compare(ProductBase o1, ProductBase o2) 
		{
			Integer p1 = o1.getPriorityCatalog();
			Integer p2 = o2.getPriorityCatalog();
			int pComp = p2.compareTo(p1);
			if (pComp != 0)
				return pComp;
			
			String sku1 = o1.getSku();
			String sku2 = o2.getSku();
			return sku2.compareTo(sku1);
		}
	}

	/**
	 * Same ordering as the catalog comparator but keyed on getPriority.
	 */
	public class DescendingPriorityComparator implements Comparator<ProductBase> 
	{
		@Override
		public int compare(ProductBase o1, ProductBase o2) 
		{
			Integer p1 = o1.getPriority();
			Integer p2 = o2.getPriority();
			int pComp = p2.compareTo(p1);
			if (pComp != 0)
				return pComp;
			
			String sku1 = o1.getSku();
			String sku2 = o2.getSku();
			return sku2.compareTo(sku1);
		}
	}
	
	/**
	 * Orders products by image string in reverse, by negating the natural string comparison.
	 */
	public class DescendingComparator implements Comparator<ProductBase> {

		@Override
		public int compare(ProductBase o1, ProductBase o2) {
			return o1.getImage().compareTo(o2.getImage()) * -1;
		}

	}

	public class AscendingComparator implements Comparator<ProductBase> {

		@Override
		public int compare(ProductBase o1, ProductBase o2) {
			return o1.getImage().compareTo(o2.getImage());
		}

	}

	/**
	 * Each constant's value equals its declaration position from 0 to 8, and fromInt maps those
	 * integers back.
	 */
	public enum GroupingMode
	{
		WEB(0),
		CATALOG(1),
		SHOWROOM(2),
		BY_SKU(3),
        PRINT_CATALOG(4),
        FAMILY(5),
        BY_COLLECTION(6),
        BY_FILTER(7),
        COLLECTION(8);
		
		private int _value;
		
		GroupingMode(int Value) {
            this._value = Value;
	    }
		
	    public int value() {
	    	return _value;
	    }
	    
	    /**
	     * Any number outside 0 to 8 throws a checked Exception instead of returning null.
	     */
	    public static GroupingMode fromInt(int readInt) throws Exception
	    {
	    	switch (readInt)
    		{
	    		case 0: return WEB;
	    		case 1: return CATALOG;
	    		case 2: return SHOWROOM;
	    		case 3: return BY_SKU;
	    		case 4: return PRINT_CATALOG;
	    		case 5: return FAMILY;
	    		case 6: return BY_COLLECTION;
	    		case 7: return BY_FILTER;
                case 8: return COLLECTION;
	    		default: throw new Exception("Incorrect grouping mode!");
    		}
	    }
	}


	/**
	 * Opens tablet.sqlite at schema version 7, and can seed it by copying the file bundled in the
	 * assets.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		private final Context myContext;
		/**
		 * Raising this number makes SQLiteOpenHelper call onUpgrade with the version stored in the
		 * file as oldVersion.
		 */
		static final int DB_VERSION = 7;
		String mydbpath;
		private SQLiteDatabase myDataBase;

		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);

			myContext = context;
			// Builds the app's databases directory by hand; checkDataBase and copyDataBase use it
			// to find the file.
			String path = Environment.getDataDirectory().toString()
					+ "/data/" + context.getPackageName() + "/databases/";

			mydbpath = path;
		}

		/**
		 * Creates a empty database on the system and rewrites it with your own
		 * database.
		 * */
		public void createDataBase() throws IOException {
			// The asset copy runs only when the file cannot be opened read-only. If the copied
			// file stores a version below 7, the next open runs onUpgrade.
			boolean dbExist = checkDataBase();

			if (!dbExist) {
				// Opening through the helper creates the databases directory and an empty file,
				// which the copy then overwrites.
				SQLiteDatabase emptyDb = this.getReadableDatabase();
				emptyDb.close();
				try {
					copyDataBase();

				} catch (IOException e) {
					// The IOException is rethrown as an unchecked Error, so callers do not see the
					// declared IOException from the copy.
					throw new Error("Error copying database");
				}
			}
		}

		/**
		 * Check if the database already exist to avoid re-copying the file
		 * each time you open the application.
		 * 
		 * @return true if it exists, false if it doesn't
		 */
		private boolean checkDataBase() {

			// Existence is tested by trying to open the file read-only; the SQLiteException from a
			// missing or unreadable file means false.
			SQLiteDatabase checkDB = null;

			try {
				String myPath = mydbpath + DB_NAME;
				checkDB = SQLiteDatabase.openDatabase(myPath, null,
						SQLiteDatabase.OPEN_READONLY);

			} catch (SQLiteException e) {
				// database does't exist yet.
			}

			if (checkDB != null) {
				checkDB.close();
			}

			return checkDB != null ? true : false;
		}

		/**
		 * Copies your database from your local assets-folder to the just created
		 * empty database in the system folder, from where it can be accessed and
		 * handled. This is done by transferring ByteStream.
		 * */
		private void copyDataBase() throws IOException {
			// Open your local db as the input stream
			InputStream myInput = myContext.getAssets().open(DB_NAME);

			// Path to the just created empty db
			String outFileName = mydbpath + DB_NAME;

			// Open the empty db as the output stream

			File file = new File(outFileName);
			if (!file.exists()){
				// mkdir creates only the last directory, so the parent of the databases folder
				// must already exist.
				file.getParentFile().mkdir();
			}
			OutputStream myOutput = new FileOutputStream(outFileName);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// Copies 1 KB at a time until read returns -1 at end of stream.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			// Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();

		}

		@Override
		public synchronized void close() {
			if (myDataBase != null)
				myDataBase.close();
			super.close();
		}

		/**
		 * Creates no tables, so a brand new file holds only what the asset copy or the upgrade
		 * steps add.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		/**
		 * IF NOT EXISTS lets this statement run again on a database that already has the table.
		 */
		private final String SQL_CREATE_CUSTOMERS = "CREATE  TABLE  IF NOT EXISTS \"main\".\"customers\" (\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"salutation\" INTEGER NOT NULL  DEFAULT 0, \"firstname\" VARCHAR, \"lastname\" VARCHAR, \"position\" INTEGER NOT NULL  DEFAULT 0, \"email\" VARCHAR, \"phone\" VARCHAR, \"fax\" VARCHAR, \"companyname\" VARCHAR, \"commercialname\" VARCHAR)";

		/**
		 * ALTER TABLE ADD COLUMN fails with an SQLException when the column already exists, which
		 * is why each use below is wrapped and logged.
		 */
		private final String SQL_ADD_SUBCATEGORY_FIELD = "ALTER TABLE products ADD COLUMN subcategory VARCHAR";
		private final String SQL_ADD_PRIORITY_FIELD = "ALTER TABLE products ADD COLUMN priority INTEGER";
		private final String SQL_ADD_PRIORITY_CATALOG_FIELD = "ALTER TABLE products ADD COLUMN priority2 INTEGER";
		private final String SQL_ADD_DISC_CLEARANCE = "alter table account add DiscClearance BOOL DEFAULT FALSE";
		private final String SQL_ADD_ACCOUNT_COUNTRY = "alter table account add country varchar NULL";

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Version 3 runs without a try block, so a failure there ends the upgrade with an
			// exception.
			Log.i("onUpgrade", "onUpgrade called");
			// The blocks for 3 to 5 run whenever newVersion reaches their number; the blocks for
			// 6 and 7 run only when newVersion equals their exact number.
			if (oldVersion < 3 && newVersion >= 3) {
				// adding customers table
				db.execSQL(SQL_CREATE_CUSTOMERS);
			}

			if (oldVersion < 4 && newVersion >= 4) {

				try {
					db.execSQL(SQL_ADD_SUBCATEGORY_FIELD);
					Log.i("onUpgrade", "columnd added");
				} catch (SQLException ex) {
					Log.e("onUpgrade", ex.getMessage());
				}
			}
			
			// Both ALTERs share one try block, so if the first fails, for example because
			// DiscClearance exists, country is not added.
			if (oldVersion < 5 && newVersion >= 5) {
				try {
					db.execSQL(SQL_ADD_DISC_CLEARANCE);
					db.execSQL(SQL_ADD_ACCOUNT_COUNTRY);
					Log.i("onUpgrade", "column added");
				} catch (SQLException ex) {
					Log.e("onUpgrade", ex.getMessage());
				}
			}

			if (oldVersion < 6 && newVersion == 6) {
				try {
					db.execSQL(SQL_ADD_PRIORITY_FIELD);
					Log.i("onUpgrade", "column priority added");
				} catch (SQLException ex) {
					Log.e("onUpgrade", ex.getMessage());
				}
			}

			// When upgrading from 5 to 7, the version 6 block is skipped because newVersion is not
			// 6, so the priority column is added here.
			if (oldVersion < 7 && newVersion == 7) {
				try {
					db.execSQL(SQL_ADD_PRIORITY_FIELD);
				} catch (SQLException ex) {
					Log.e("onUpgrade", ex.getMessage());
				}
				try {
					db.execSQL(SQL_ADD_PRIORITY_CATALOG_FIELD);
					Log.i("onUpgrade", "column priority added");
				} catch (SQLException ex) {
					Log.e("onUpgrade", ex.getMessage());
				}
			}

			// always try to add the priority columns; failures are logged
			try {
				// Both columns share one try block, so when priority already exists the priority2
				// statement is skipped. Upgrading from 6 to 7 adds priority2 in the block above,
				// and here the first ALTER fails and is logged.
				db.execSQL(SQL_ADD_PRIORITY_FIELD);
				db.execSQL(SQL_ADD_PRIORITY_CATALOG_FIELD);
				Log.i("onUpgrade", "column priority added");
			} catch (SQLException ex) {
				Log.e("onUpgrade", ex.getMessage());
			}
		}
	}
}
