/*
 * Data-access helper for the tablet's local SQLite store, covering accounts, order history,
 * actions, companies, visits and orders. Some methods take an already-open database from the
 * caller; others open their own through DatabaseHelper and close it before returning. The shared
 * parser field turns dates into text when writing rows and filter arguments, and turns that text
 * back into dates when reading history. Optional history fields are written as SQL NULL when
 * absent, and getHistoryEntries checks isNull before reading each of them.
 */
package com.zalsatro.tablet.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.act.history.HistoryActivity;
import com.zalsatro.tablet.model.ActionEntry;
import com.zalsatro.tablet.model.HistoryEntry;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.model.Product;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TabletSocadisSqliteDAL {

    /**
     * Used both to write date columns and to read them back, so changing the pattern breaks
     * parsing of rows already stored. Because the pattern runs from year down to milliseconds with
     * fixed-width fields, comparing two such strings as text gives the same order as comparing the
     * dates, e.g. "2023-04-01 00:00:00.000" sorts before "2023-11-15 08:30:00.000".
     */
    final SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.FRENCH);

    private static String TABLE_NAME_COMPANY = "company";
    private static String TABLE_NAME_ACCOUNT = "account";
    private static String TABLE_NAME_VISITS = "visits";
    /**
     * Square brackets quote the name because ORDER is an SQL keyword and would not parse as a bare
     * table name.
     */
    private static String TABLE_NAME_ORDER = "[order]";
    private static String TABLE_NAME_HISTORY = "history";
    private static String TABLE_NAME_ACTION = "action";

    /**
     * The history and account tables both use "_id" as their key column.
     */
    private static String COLUMN_HISTORY_ID = "_id";
    private static String COLUMN_HISTORY_CUSTOMER_NO = "customerNo";
    private static String COLUMN_HISTORY_ACCOUNT_CODE = "accountCode";
    private static String COLUMN_HISTORY_ORIGIN = "origin";
    private static String COLUMN_HISTORY_COMMENT = "comment";
    private static String COLUMN_HISTORY_AMOUNT_DISC = "amountDisc";
    private static String COLUMN_HISTORY_ORDER_DATE = "orderDate";
    private static String COLUMN_HISTORY_ORDER_NO = "orderNo";
    private static String COLUMN_HISTORY_REQ_SHIP_DATE = "requestShipDate";
    private static String COLUMN_HISTORY_AMOUNT_TOSHIP = "amountToShip";
    private static String COLUMN_HISTORY_DATE_LASTSHIPMENT = "lastShipment";
    private static String COLUMN_HISTORY_AMOUNT_CANCELED = "canceledAmount";
    private static String COLUMN_HISTORY_STATE = "historyState";
    private static String COLUMN_HISTORY_HOLD_INFO = "holdInfo";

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
     * Same column name as the company and visit company-code columns; updateUpdateCodeCompanies
     * relies on each of these tables holding the company code under this name.
     */
    private static String COLUMN_ORDER_COMPANY = "company_code";

    private static String COLUMN_ACCOUNT_ID = "_id";
    private static String COLUMN_ACCOUNT_NAME = "name";
    private static String COLUMN_ACCOUNT_LOGIN = "login";
    private static String COLUMN_ACCOUNT_PASSWORD = "password";
    private static String COLUMN_ACCOUNT_ACCESS = "access";
    private static String COLUMN_ACCOUNT_PHONE = "phone";
    private static String COLUMN_ACCOUNT_EMAIL = "email";
    private static String COLUMN_ACCOUNT_CLEARANCE = "DiscClearance";
    private static String COLUMN_ACCOUNT_COUNTRY = "country";

    private static String COLUMN_COMPANY_CODE = "company_code";
    private static String COLUMN_COMPANY_NAME = "company_name";
    private static String COLUMN_COMPANY_ZIPCODE = "zipcode";

    /**
     * The company table and the history table both have an "origin" column, which is why
     * getHistoryEntries selects the history one under an alias.
     */
    private static String COLUMN_COMPANY_ORIGIN = "origin";
    private static String COLUMN_PROSPECT_POTENTIAL = "prospectPotential";
    private static String COLUMN_PROSPECT_REFERENCE = "reference";
    private static String COLUMN_PROSPECT_TEMPERATURE = "temperature";

    private static String COLUMN_VISIT_COMPANYCODE = "company_code";

    /**
     * Moves every visit and order from oldCode to custCode and then deletes the company row stored
     * under oldCode. All three statements run in one transaction, so they become visible together
     * when endTransaction is reached after setTransactionSuccessful. No company row for custCode
     * is created here.
     */
    public void updateUpdateCodeCompanies(String custCode, String oldCode) {
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db;
        db = dh.getReadableDatabase();
        db.beginTransaction();

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_VISIT_COMPANYCODE, custCode);
        db.update(TABLE_NAME_VISITS, cv, COLUMN_VISIT_COMPANYCODE + " = ?", new String[] { oldCode });

        cv.clear();
        cv.put(COLUMN_ORDER_COMPANY, custCode);
        db.update(TABLE_NAME_ORDER, cv, COLUMN_ORDER_COMPANY + " = ?", new String[] { oldCode });

        cv.clear();
        // The company row is removed only after the visits and orders pointing at it have been
        // switched to the new code.
        db.delete(TABLE_NAME_COMPANY, COLUMN_COMPANY_CODE + " = ?", new String[] { oldCode });

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Looks the product up by code and asks it for the price at the given quantity; an unknown
     * code yields 0 rather than an error.
     */
    public double getProductUnitPrice(String productCode, int newQty) {
        Product product = getProduct(productCode);

        if(product != null) {
            return product.getPrice(newQty);
        } else {
            return 0;
        }
    }

    /**
     * Checks whether an account with the login's id already exists, then inserts or updates it
     * with the same column values. insert returns -1 on failure and update returns the number of
     * rows changed, so the result is false only when an insert fails; an update that matches no
     * row still returns true.
     */
    public boolean upsertLogin(SQLiteDatabase db, Login accInfo) {
        Cursor c = db.query(true, TABLE_NAME_ACCOUNT, new String[]{COLUMN_ACCOUNT_ID}, COLUMN_ACCOUNT_ID + "= ?", new String[]{Long.toString(accInfo.getId())}, null, null, null, null);

        long i;
        if(c.getCount()== 0)
        {
            ContentValues cv = getContentValuesFromAccount(accInfo);
            i = db.insert(TABLE_NAME_ACCOUNT, null, cv);
        }
        else
        {
            ContentValues cv = getContentValuesFromAccount(accInfo);
            i = db.update(TABLE_NAME_ACCOUNT, cv, COLUMN_ACCOUNT_ID + "= ?", new String[]{Long.toString(accInfo.getId())});
        }
        if(c != null)
            c.close();
        return (i >=0);
    }

    /**
     * Maps every Login field onto its account column. The clearance flag is stored as 1 or 0. The
     * country column is set to NULL explicitly when there is no country code, so an update also
     * clears a previously stored country.
     */
    private ContentValues getContentValuesFromAccount(Login accInfo) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ACCOUNT_ACCESS, accInfo.getAccess());
        cv.put(COLUMN_ACCOUNT_EMAIL, accInfo.getEmail());
        cv.put(COLUMN_ACCOUNT_ID, accInfo.getId());
        cv.put(COLUMN_ACCOUNT_LOGIN, accInfo.getLogin());
        cv.put(COLUMN_ACCOUNT_NAME, accInfo.getName());
        cv.put(COLUMN_ACCOUNT_PASSWORD, accInfo.getPassword());
        cv.put(COLUMN_ACCOUNT_PHONE, accInfo.getPhone());
        cv.put(COLUMN_ACCOUNT_CLEARANCE, accInfo.canUseClearance() ? 1 : 0);
        if(accInfo.getCountryCode() == null)
            cv.putNull(COLUMN_ACCOUNT_COUNTRY);
        else
            cv.put(COLUMN_ACCOUNT_COUNTRY, accInfo.getCountryCode());
        return cv;
    }

    /**
     * Returns the ids of all accounts whose access column equals the given value, in cursor order.
     * The result is empty when none match.
     */
    public List<Long> getLoginIds(SQLiteDatabase db, int access) {
        List<Long> res = new ArrayList<Long>();
        Cursor c = db.query(TABLE_NAME_ACCOUNT, new String[]{COLUMN_ACCOUNT_ID}, COLUMN_ACCOUNT_ACCESS + "= ?", new String[]{Integer.toString(access)}, null, null, null);
        if (c != null) {
            c.moveToFirst();
            while(c.isAfterLast() == false) {
                Long code = c.getLong(c.getColumnIndex(COLUMN_ACCOUNT_ID));
                res.add(code);
                c.moveToNext();
            }
            c.close();
        }
        return res;
    }

    /**
     * Removes the account row with this id. Nothing happens if there is no such row.
     */
    public void deleteLogin(SQLiteDatabase db, Long myId) {
        db.delete(TABLE_NAME_ACCOUNT, COLUMN_ACCOUNT_ID + " = ?", new String[]{Long.toString(myId)});
    }

    /**
     * Writes one history line. The order date is formatted unconditionally, so it must be set. The
     * request-ship date, last-shipment date, amount to ship and canceled amount become SQL NULL
     * when missing. Returns true when insert yields a positive row id.
     */
    public boolean insertHistory(SQLiteDatabase db, HistoryEntry he) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_HISTORY_ACCOUNT_CODE, he.getAccountCode());
        cv.put(COLUMN_HISTORY_AMOUNT_DISC, he.getAmountDisc());
        cv.put(COLUMN_HISTORY_COMMENT, he.getComment());
        cv.put(COLUMN_HISTORY_CUSTOMER_NO, he.getCustomerNo());
        cv.put(COLUMN_HISTORY_ORDER_DATE, parser.format(he.getOrderDate()));
        cv.put(COLUMN_HISTORY_ORDER_NO, he.getOrderNo());
        cv.put(COLUMN_HISTORY_ORIGIN, he.getOrigin());
        if(he.getRequestShipDate() != null)
            cv.put(COLUMN_HISTORY_REQ_SHIP_DATE, parser.format(he.getRequestShipDate()));
        else
            cv.putNull(COLUMN_HISTORY_REQ_SHIP_DATE);
        if(he.getAmountToShip() != null)
            cv.put(COLUMN_HISTORY_AMOUNT_TOSHIP, he.getAmountToShip());
        else
            cv.putNull(COLUMN_HISTORY_AMOUNT_TOSHIP);
        if(he.getLastShipment() != null)
            cv.put(COLUMN_HISTORY_DATE_LASTSHIPMENT, parser.format(he.getLastShipment()));
        else
            cv.putNull(COLUMN_HISTORY_DATE_LASTSHIPMENT);
        if(he.getCanceledAmount() != null)
            cv.put(COLUMN_HISTORY_AMOUNT_CANCELED, he.getCanceledAmount());
        else
            cv.putNull(COLUMN_HISTORY_AMOUNT_CANCELED);
        cv.put(COLUMN_HISTORY_STATE, he.getHistoryState());
        cv.put(COLUMN_HISTORY_HOLD_INFO, he.getHoldInfo());

        return (db.insert(TABLE_NAME_HISTORY, null, cv)> 0);
    }

    /**
     * A null where clause deletes every history row.
     */
    public void deleteHistoryLines(SQLiteDatabase db) {
        db.delete(TABLE_NAME_HISTORY, null, null);
    }

    /**
     * Builds a filtered history list joined with company details, newest order first. The
     * selection string and its argument array grow together, one placeholder and one argument per
     * active filter, so their order stays matched. The database opened here is closed before
     * returning.
     */
    public ArrayList<HistoryEntry> getHistoryEntries(long accountId, HistoryActivity.HistoryFilter filter, Boolean filteredWithCommercialCode) {
        ArrayList<HistoryEntry> res = new ArrayList<HistoryEntry>();
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // A LEFT OUTER JOIN keeps history rows whose customer number has no company row, but those
        // rows then carry NULL company columns.
        queryBuilder.setTables(
                TABLE_NAME_HISTORY + " LEFT OUTER JOIN " + TABLE_NAME_COMPANY + " ON " +
                TABLE_NAME_HISTORY+"."+COLUMN_HISTORY_CUSTOMER_NO + " = " +
                TABLE_NAME_COMPANY+"."+COLUMN_COMPANY_CODE);

        String selection;
        String[] selectionArgs;

        // The account restriction applies only when an account id is given and the commercial-code
        // flag is set; otherwise history for all accounts is searched.
        if(accountId != 0 && filteredWithCommercialCode == true)
        {
            selection = TABLE_NAME_HISTORY+"."+COLUMN_HISTORY_ACCOUNT_CODE + " = ? AND " +
                    COLUMN_COMPANY_CODE + " LIKE ? AND " +
                    COLUMN_COMPANY_NAME + " LIKE ? AND " +
                    COLUMN_COMPANY_ZIPCODE + " LIKE ? ";
            // Each text filter is wrapped for a substring match, e.g. company code "AB" becomes
            // "%AB%". A missing filter becomes "%%", which matches any non-NULL value. Because
            // LIKE on NULL is never true, rows whose join found no company are left out even when
            // every text filter is empty.
            selectionArgs = new String[]{
                    Long.toString(accountId),
                    String.format("%%%s%%", filter.getCompanyCode() != null ? filter.getCompanyCode() :""),
                    String.format("%%%s%%", filter.getCompanyName() != null ? filter.getCompanyName() :""),
                    String.format("%%%s%%", filter.getZipCode() != null ? filter.getZipCode() :"")};
        }
        else
        {
            selection = COLUMN_COMPANY_CODE + " LIKE ? AND " +
                    COLUMN_COMPANY_NAME + " LIKE ? AND " +
                    COLUMN_COMPANY_ZIPCODE + " LIKE ? ";
            selectionArgs = new String[] {
                    String.format("%%%s%%", filter.getCompanyCode() != null ? filter.getCompanyCode() :""),
                    String.format("%%%s%%", filter.getCompanyName() != null ? filter.getCompanyName() :""),
                    String.format("%%%s%%", filter.getZipCode() != null ? filter.getZipCode() :"")};
        }

        // Each optional bound adds " AND column op ? " and copies the argument array one slot
        // longer to hold the value. For example, the three base arguments plus a From and a To
        // date give five arguments in that order.
        if(filter.getFrom() != null) {
            // Order dates are stored as text in the parser's pattern, so this text comparison
            // keeps orders from the given moment onward.
            selection += " AND " + COLUMN_HISTORY_ORDER_DATE + " >= ? ";
            selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
            selectionArgs[selectionArgs.length - 1] = parser.format(filter.getFrom());
        }
        if(filter.getTo() != null) {
            selection += " AND " + COLUMN_HISTORY_ORDER_DATE + " <= ? ";
            selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
            selectionArgs[selectionArgs.length - 1] = parser.format(filter.getTo());
        }
        if(filter.getAmntToShipMin() != null) {
            selection += " AND " + COLUMN_HISTORY_AMOUNT_TOSHIP + " >= ? ";
            selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
            // Amount bounds are passed as decimal strings, e.g. 150.0 becomes "150.0".
            selectionArgs[selectionArgs.length - 1] = Double.toString(filter.getAmntToShipMin());
        }
        if(filter.getAmntToShipMax() != null) {
            selection += " AND " + COLUMN_HISTORY_AMOUNT_TOSHIP + " <= ? ";
            selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
            selectionArgs[selectionArgs.length - 1] = Double.toString(filter.getAmntToShipMax());
        }
        if(filter.getLastShipMin() != null) {
            selection += " AND " + COLUMN_HISTORY_DATE_LASTSHIPMENT + " >= ? ";
            selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
            selectionArgs[selectionArgs.length - 1] = parser.format(filter.getLastShipMin());
        }
        if(filter.getLastShipMax() != null) {
            selection += " AND " + COLUMN_HISTORY_DATE_LASTSHIPMENT + " <= ? ";
            selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
            selectionArgs[selectionArgs.length - 1] = parser.format(filter.getLastShipMax());
        }

        if(filter.getCancelAmntMin() != null) {
            selection += " AND " + COLUMN_HISTORY_AMOUNT_CANCELED + " >= ? ";
            selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
            selectionArgs[selectionArgs.length - 1] = Double.toString(filter.getCancelAmntMin());
        }
        if(filter.getCancelAmntMax() != null) {
            selection += " AND " + COLUMN_HISTORY_AMOUNT_CANCELED + " <= ? ";
            selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
            selectionArgs[selectionArgs.length - 1] = Double.toString(filter.getCancelAmntMax());
        }
        if(filter.getOrderStatus() != null) {
            // Order status is matched as a substring with the same "%value%" wrapping used for the
            // company filters.
            selection += " AND " + COLUMN_HISTORY_STATE + " LIKE ? ";
            selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
            selectionArgs[selectionArgs.length - 1] = String.format("%%%s%%", filter.getOrderStatus() != null ? filter.getOrderStatus() :"");
        }

        Cursor cursor = queryBuilder.query(
                db,
                new String[]{
                        COLUMN_HISTORY_ID,
                        COLUMN_HISTORY_ORDER_DATE,
                        TABLE_NAME_HISTORY+"."+COLUMN_HISTORY_ORIGIN + " AS history_origin",
                        COLUMN_HISTORY_AMOUNT_DISC,
                        COLUMN_HISTORY_CUSTOMER_NO,
                        COLUMN_HISTORY_ORDER_NO,
                        COLUMN_HISTORY_REQ_SHIP_DATE,
                        COLUMN_COMPANY_NAME,
                        COLUMN_COMPANY_CODE,
                        COLUMN_COMPANY_ZIPCODE,
                        COLUMN_HISTORY_AMOUNT_TOSHIP,
                        COLUMN_HISTORY_DATE_LASTSHIPMENT,
                        COLUMN_HISTORY_AMOUNT_CANCELED,
                        COLUMN_HISTORY_STATE,
                        COLUMN_HISTORY_HOLD_INFO},
                selection, // selection
                selectionArgs,
                null, // groupBy
                null, // having
                COLUMN_HISTORY_ORDER_DATE + " DESC" // sortOrder
        );

        if (cursor != null) {
            cursor.moveToFirst();
            while(cursor.isAfterLast() == false) {
                // A row that fails, for example on a date string the parser cannot read, is logged
                // and skipped, and the loop moves on to the next row.
                try {
                    long id = cursor.getLong(cursor.getColumnIndex(COLUMN_HISTORY_ID));
                    HistoryEntry p = new HistoryEntry(id);
                    p.setAmount(cursor.getDouble(cursor.getColumnIndex(COLUMN_HISTORY_AMOUNT_DISC)));
                    p.setCustomerNo(cursor.getString(cursor.getColumnIndex(COLUMN_HISTORY_CUSTOMER_NO)));
                    p.setCustomerName(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_NAME)));
                    p.setOrderDate(parser.parse(cursor.getString(cursor.getColumnIndex(COLUMN_HISTORY_ORDER_DATE))));
                    p.setOrigin(cursor.getString(cursor.getColumnIndex("history_origin")));
                    p.setOrderNo(cursor.getString(cursor.getColumnIndex(COLUMN_HISTORY_ORDER_NO)));
                    // Each optional column is read only when not NULL, so absent values stay unset
                    // on the entry instead of becoming 0 or a parse failure.
                    if(!cursor.isNull(cursor.getColumnIndex(COLUMN_HISTORY_REQ_SHIP_DATE)))
                        p.setRequestShipDate(parser.parse(cursor.getString(cursor.getColumnIndex(COLUMN_HISTORY_REQ_SHIP_DATE))));
                    if(!cursor.isNull(cursor.getColumnIndex(COLUMN_HISTORY_AMOUNT_TOSHIP)))
                        p.setAmountToShip(cursor.getDouble(cursor.getColumnIndex(COLUMN_HISTORY_AMOUNT_TOSHIP)));
                    if(!cursor.isNull(cursor.getColumnIndex(COLUMN_HISTORY_DATE_LASTSHIPMENT)))
                        p.setLastShipment(parser.parse(cursor.getString(cursor.getColumnIndex(COLUMN_HISTORY_DATE_LASTSHIPMENT))));
                    if(!cursor.isNull(cursor.getColumnIndex(COLUMN_HISTORY_AMOUNT_CANCELED)))
                        p.setCanceledAmount(cursor.getDouble(cursor.getColumnIndex(COLUMN_HISTORY_AMOUNT_CANCELED)));
                    if(!cursor.isNull(cursor.getColumnIndex(COLUMN_HISTORY_STATE)))
                        p.setHistoryState(cursor.getString(cursor.getColumnIndex(COLUMN_HISTORY_STATE)));
                    if(!cursor.isNull(cursor.getColumnIndex(COLUMN_HISTORY_HOLD_INFO)))
                        p.setHoldInfo(cursor.getString(cursor.getColumnIndex(COLUMN_HISTORY_HOLD_INFO)));

                    res.add(p);
                }
                catch (Exception e) {
                    Log.e("getHistoryEntry", e.getMessage());
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        // The database is closed only after the cursor is done, because the cursor reads from it.
        db.close();
        return res;
    }


    /**
     * Writes one action line with its date formatted by the shared parser. The date must therefore
     * be set. Returns true when insert yields a positive row id.
     */
    public boolean insertAction(SQLiteDatabase db, ActionEntry ae) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ACTION_NO, ae.getActionNo());
        cv.put(COLUMN_ACTION_SALESPERSON, ae.getSalesperson());
        cv.put(COLUMN_ACTION_CONTACT, ae.getContact());
        cv.put(COLUMN_ACTION_DATE, parser.format(ae.getActionDate()));
        cv.put(COLUMN_ACTION_STATUS, ae.getActionStatus());
        cv.put(COLUMN_ACTION_DESC, ae.getDescription());
        cv.put(COLUMN_ACTION_TIME, ae.getStartTime());
        cv.put(COLUMN_ACTION_INTERACTION, ae.getInteraction());
        cv.put(COLUMN_ACTION_SUBJECT, ae.getSubject());
        cv.put(COLUMN_ACTION_CUSTOMER, ae.getCustomer());
        return (db.insert(TABLE_NAME_ACTION, null, cv) > 0);
    }

    /**
     * A null where clause deletes every action row.
     */
    public void deleteActionLines(SQLiteDatabase db) {
        db.delete(TABLE_NAME_ACTION, null, null);
    }

    /**
     * Collects each distinct action subject stored in the action table, in the order the query
     * returns them. Only one column is selected, so index 0 is that subject.
     */
    public  String[] getActionReasons() {
        List<String> res = new ArrayList<String>();
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();

        String query = "SELECT DISTINCT " + COLUMN_ACTION_SUBJECT + " FROM " + TABLE_NAME_ACTION;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while(cursor.isAfterLast() == false) {
                res.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
        }
        db.close();

        // The array is sized to the list, so toArray fills it directly; an empty table gives an
        // empty array.
        String[] results = new String[res.size()];
        return res.toArray(results);
    }

    /**
     * This method and the three after it each pass one column name to getProspectDetail and return
     * its result.
     */
    public String[] getProspectOrigins()
    {
        return getProspectDetail(COLUMN_COMPANY_ORIGIN);
    }
    public String[] getProspectReferences()
    {
        return getProspectDetail(COLUMN_PROSPECT_REFERENCE);
    }
    public String[] getProspectTemperatures()
    {
        return getProspectDetail(COLUMN_PROSPECT_TEMPERATURE);
    }
    public String[] getProspectPotentials()
    {
        return getProspectDetail(COLUMN_PROSPECT_POTENTIAL);
    }
}
