/*
 * Gives the tablet app read and write access to visits and orders in its local SQLite database,
 * turning cursor rows into Visit and Order objects and objects back into ContentValues. Every
 * public method builds a DatabaseHelper from CECTabletApp's context, opens its own database handle
 * and closes it before returning, so calls share no open connection. Visit reads join the visits
 * table to the vwcustomers view so that each Visit also carries a company name. The shared parser
 * field formats dates on the way in and parses them back on the way out, so stored dates keep its
 * millisecond pattern.
 */
package com.zalsatro.tablet.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.model.Order;
import com.zalsatro.tablet.model.OrderStatus;
import com.zalsatro.tablet.model.Visit;
import com.zalsatro.tablet.model.VisitStatus;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TabletSocadisSqliteDAL {
	private static String LOG_TAG = "TabletSocadisSqliteDAL";
	// TABLE
	private static String TABLE_NAME_VISITS = "visits";
	/**
	 * Square brackets quote the name for SQLite, because ORDER is a reserved SQL keyword and would
	 * not parse as a bare table name.
	 */
	private static String TABLE_NAME_ORDER = "[order]";
	private static String VIEW_ALL_CUSTOMERS = "vwcustomers";
	// ORDERS columns
	private static String COLUMN_ORDER_ID = "_id";
	private static String COLUMN_ORDER_DATE = "date";
	private static String COLUMN_ORDER_STATUS = "status";
	private static String COLUMN_ORDER_COMPANY = "company_code";
	private static String COLUMN_ORDER_SHIPPING = "shipping";
	private static String COLUMN_ORDER_ACCOUNTID = "account_id";
	private static String COLUMN_ORDER_CARTID = "cart_id";
	private static String COLUMN_ORDER_DELIVERY_FEE = "delivery_fee";
	private static String COLUMN_ORDER_PAY_METHOD = "pay_method";
	private static String COLUMN_ORDER_TYPE = "type";
	private static String COLUMN_ORDER_COMMENT1 = "comment1";
	private static String COLUMN_ORDER_COMMENT2 = "comment2";
	private static String COLUMN_ORDER_REFNUMBER = "refNumber";
	private static String COLUMN_ORDER_SHIPPING_WEEK = "shipping_week";
	// Customers columns
	private static String COLUMN_COMPANY_CODE = "company_code";
	private static String COLUMN_COMPANY_NAME = "company_name";	
	//VISITS columns
	private static String COLUMN_VISIT_ID = "_id";
	private static String COLUMN_VISIT_DATE = "date";
	private static String COLUMN_VISIT_COMPANYCODE = "company_code";
	private static String COLUMN_VISIT_COMMENT = "comment";
	private static String COLUMN_VISIT_REASON = "reason";
	private static String COLUMN_VISIT_STATUS = "status";
	private static String COLUMN_VISIT_ACTION = "action";
	//Others
	final SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.FRENCH);

	//
	//// VISITS METHODS
	////
		
	public List<Visit> getVisits() {
		// Returns every visit, newest date first, together with the customer name from the joined
		// view.
		List<Visit> res = new ArrayList<Visit>();
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		// A LEFT OUTER JOIN keeps visits whose company code has no row in vwcustomers, and their
		// company name comes back as null.
		builder.setTables(TABLE_NAME_VISITS + " LEFT OUTER JOIN " + VIEW_ALL_CUSTOMERS + " ON " + TABLE_NAME_VISITS + "." + COLUMN_VISIT_COMPANYCODE + " = " + VIEW_ALL_CUSTOMERS + "." + COLUMN_COMPANY_CODE);
		// Shared columns such as action, status, company_code and _id are prefixed with the table
		// name so SQLite can tell which side of the join they come from. getVisitFromCursor then
		// looks them up by their bare names.
		Cursor cursor = builder.query(db, new String[] {COLUMN_VISIT_COMMENT, COLUMN_VISIT_REASON, TABLE_NAME_VISITS + "." + COLUMN_VISIT_ACTION, TABLE_NAME_VISITS + "." + COLUMN_VISIT_STATUS, TABLE_NAME_VISITS + "." + COLUMN_VISIT_COMPANYCODE, COLUMN_VISIT_DATE, TABLE_NAME_VISITS + "." + COLUMN_VISIT_ID, COLUMN_COMPANY_NAME}, null, null, null, null, COLUMN_VISIT_DATE + " DESC");
		if (cursor != null) {
			cursor.moveToFirst();
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// does not run and an empty list is returned.
			while (!cursor.isAfterLast()) {
				Visit v = getVisitFromCursor(cursor);
				res.add(v);
				cursor.moveToNext();
			}
			cursor.close();
		}
        db.close();
		return res;
	}

	public List<Visit> getUpdatedVisits() {
		// Returns only visits whose updated_at is set. That column is stamped by updateVisit, so
		// this lists locally changed visits, in no set order.
		List<Visit> res = new ArrayList<Visit>();
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLE_NAME_VISITS + " LEFT OUTER JOIN " + VIEW_ALL_CUSTOMERS + " ON " + TABLE_NAME_VISITS + "." + COLUMN_VISIT_COMPANYCODE + " = " + VIEW_ALL_CUSTOMERS + "." + COLUMN_COMPANY_CODE);
		// The comparison is false for a NULL updated_at, so rows that were never stamped are left
		// out.
		Cursor cursor = builder.query(db, new String[] {COLUMN_VISIT_COMMENT, COLUMN_VISIT_REASON, TABLE_NAME_VISITS + "." + COLUMN_VISIT_ACTION, TABLE_NAME_VISITS + "." + COLUMN_VISIT_STATUS, TABLE_NAME_VISITS + "." + COLUMN_VISIT_COMPANYCODE, COLUMN_VISIT_DATE, TABLE_NAME_VISITS + "." + COLUMN_VISIT_ID, COLUMN_COMPANY_NAME}, TABLE_NAME_VISITS + ".updated_at > ?", new String[]{"0"}, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Visit v = getVisitFromCursor(cursor);
				res.add(v);
				cursor.moveToNext();
			}
			cursor.close();
		}
        db.close();
		return res;
	}
	
	public Visit getVisit(long id) {
		// Returns null unless exactly one visit has the given id.
		Visit res = null;
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLE_NAME_VISITS + " LEFT OUTER JOIN " + VIEW_ALL_CUSTOMERS + " ON " + TABLE_NAME_VISITS + "." + COLUMN_VISIT_COMPANYCODE + " = " + VIEW_ALL_CUSTOMERS + "." + COLUMN_COMPANY_CODE);
		Cursor cursor = builder.query(db, new String[] {COLUMN_VISIT_COMMENT, COLUMN_VISIT_REASON, TABLE_NAME_VISITS + "." + COLUMN_VISIT_ACTION, TABLE_NAME_VISITS + "." + COLUMN_VISIT_STATUS, TABLE_NAME_VISITS + "." + COLUMN_VISIT_COMPANYCODE, COLUMN_VISIT_DATE, TABLE_NAME_VISITS + "." + COLUMN_VISIT_ID, COLUMN_COMPANY_NAME}, TABLE_NAME_VISITS + "." + COLUMN_VISIT_ID + " = ?", new String[]{Long.toString(id)}, null, null, COLUMN_VISIT_DATE);
		if (cursor != null) {
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				res = getVisitFromCursor(cursor);
			}
			cursor.close();
		}
        db.close();
		return res;
	}

	private Visit getVisitFromCursor(Cursor cursor) {
		// The Visit is built from the company code and name first, and the other fields are set on
		// it afterwards. The company name may be null because of the outer join.
		String companyCode = cursor.getString(cursor.getColumnIndex(COLUMN_VISIT_COMPANYCODE));
		String companyName = cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_NAME));
		Visit o = new Visit(companyCode, companyName);
		o.setComment(cursor.getString(cursor.getColumnIndex(COLUMN_VISIT_COMMENT)));
		o.setReason(cursor.getInt(cursor.getColumnIndex(COLUMN_VISIT_REASON)));
		// getDate gives null for an empty or unparseable date, so a Visit can come back with no
		// date.
		o.setDate(getDate(cursor.getString(cursor.getColumnIndex(COLUMN_VISIT_DATE))));
		o.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_VISIT_ID)));
		o.setStatus(VisitStatus.fromInt(cursor.getInt(cursor.getColumnIndex(COLUMN_VISIT_STATUS))));
		o.setAction(cursor.getInt(cursor.getColumnIndex(COLUMN_VISIT_ACTION)));
		return o;
	}

	public boolean updateVisit(Visit v) {
		// Writes the visit, inserting it when no row has its id and updating that row otherwise.
		// Before writing, it resets the caller's Visit status to ORIGINAL.
		long visitId = 0;
		boolean ok = false;
		// insert or update record
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getWritableDatabase();
		Cursor cursor = db.query(TABLE_NAME_VISITS, new String[]{"_id"},COLUMN_VISIT_ID + " = ?", new String[]{Long.toString(v.getId())}, null, null, null);
		VisitStatus statusFromServer = VisitStatus.ORIGINAL;
		Log.i(LOG_TAG, "Update visit : reset status to original");
		// The status is set on the passed object itself, so the caller sees the change, and the
		// reset value is what gets written.
		v.setStatus(statusFromServer);
		ContentValues cv = getContentValuesFromVisit(v);
        // local modification timestamp
        Date now = new Date();
        // Unlike the shared parser, this pattern has no milliseconds. The value is only written
        // here and is only compared in getUpdatedVisits, never parsed back by getDate.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
        cv.put("updated_at", formatter.format(now));
		// The values carry no _id column, so an inserted row gets the id SQLite assigns rather
		// than v.getId().
		if (cursor.getCount() == 0) {
			visitId = db.insert(TABLE_NAME_VISITS, null, cv);
		} else {
			visitId = db.update(TABLE_NAME_VISITS, cv, COLUMN_VISIT_ID + " = ?", new String[]{Long.toString(v.getId())});
		}
		cursor.close();
        db.close();
		// insert returns -1 on failure and update returns a count of rows, so the result is false
		// only when the insert fails. An update that matches zero rows still returns true.
		if (visitId < 0) {
			ok = false;
		} else {
			ok = true;
		}
		return ok;
	}
	
	public boolean updateVisitStatus(long orderId, VisitStatus visitstatus) {
		// Changes only the status column of the visit whose id is given in orderId.
		int recordsAffected = 0;
		boolean ok = false;
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getWritableDatabase();
		Cursor cursor = db.query(TABLE_NAME_VISITS, new String[] { COLUMN_VISIT_ID }, COLUMN_VISIT_ID + " = ?", new String[] { Long.toString(orderId) }, null, null, null);
		// The update runs only when exactly one row has that id. Otherwise recordsAffected stays 0
		// and false is returned.
		if (cursor.getCount() == 1) {
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_VISIT_STATUS, visitstatus.status());
			recordsAffected = db.update(TABLE_NAME_VISITS, cv, COLUMN_VISIT_ID + " = ?", new String[] { Long.toString(orderId) });
		}
		cursor.close();
        db.close();
		if (recordsAffected <= 0) {
			ok = false;
		} else {
			ok = true;
		}
		return ok;
	}

    public boolean setVisitAsExported(Visit v) {
        // Starting at -1 makes the method return false when no unique row is found. update returns
        // a count of zero or more, so it returns true whenever the update runs.
        long visitId = -1;
        boolean ok = false;
        // try update record
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME_VISITS, new String[]{"_id"},COLUMN_VISIT_ID + " = ?", new String[]{Long.toString(v.getId())}, null, null, null);
        // Rewrites every visit field from the object as it stands, plus exported_at. Unlike
        // updateVisit, it neither resets the status nor touches updated_at.
        ContentValues cv = getContentValuesFromVisit(v);
        if (cursor.getCount() == 1) {
            //Mise à jour du timestamp 'exported'
            Date now = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
            cv.put("exported_at", formatter.format(now));

            visitId = db.update(TABLE_NAME_VISITS, cv, COLUMN_VISIT_ID + " = ?", new String[]{Long.toString(v.getId())});
        }
        cursor.close();
        db.close();
        if (visitId < 0) {
            ok = false;
        } else {
            ok = true;
        }
        return ok;
    }
	
	private ContentValues getContentValuesFromVisit(Visit visit) {
		// The visit's status and date must not be null, because the status is dereferenced and the
		// date is formatted here.
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_VISIT_COMMENT, visit.getComment());
		cv.put(COLUMN_VISIT_REASON, visit.getReason());
		cv.put(COLUMN_VISIT_ACTION, visit.getAction());
		cv.put(COLUMN_VISIT_STATUS, visit.getStatus().status());
		// The date is stored with the parser's millisecond pattern so that getDate can read it
		// back.
		cv.put(COLUMN_VISIT_DATE, parser.format(visit.getDate()));
		cv.put(COLUMN_VISIT_COMPANYCODE, visit.getCompanyCode());
		return cv;
	}
	
	private ContentValues getContentValuesFromOrder(Order o) {
		// Unlike the visit mapping, this one includes the _id column, and it needs non-null
		// status, date and shipping date.
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_ORDER_ID, o.getId());
		cv.put(COLUMN_ORDER_DATE, parser.format(o.getDate()));
		cv.put(COLUMN_ORDER_STATUS, (o.getStatus().status()));
		cv.put(COLUMN_ORDER_COMPANY, o.getCustomerCode());
		cv.put(COLUMN_ORDER_SHIPPING, parser.format(o.getShippingDate()));
		cv.put(COLUMN_ORDER_ACCOUNTID, o.getAccountId());
		cv.put(COLUMN_ORDER_CARTID, o.getCartId());
		cv.put(COLUMN_ORDER_DELIVERY_FEE, o.getDeliveryFee());
		cv.put(COLUMN_ORDER_PAY_METHOD, o.getPayMethod());
		cv.put(COLUMN_ORDER_TYPE, o.getQuoteType());
		cv.put(COLUMN_ORDER_COMMENT1, o.getComment1());
		cv.put(COLUMN_ORDER_COMMENT2, o.getComment2());
		cv.put(COLUMN_ORDER_REFNUMBER, o.getRefNumber());
        cv.put(COLUMN_ORDER_SHIPPING_WEEK, o.getShippingWeek());
		return cv;
	}
	
	//
	//// ORDER METHODS
	////
	public Collection<? extends Order> getOrders() {
		// Returns all orders in ascending _id order, whatever their status.
		List<Order> res = new ArrayList<Order>();
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME_ORDER, new String[]{
                COLUMN_ORDER_ID, COLUMN_ORDER_ACCOUNTID,
                COLUMN_ORDER_CARTID, COLUMN_ORDER_COMPANY,
                COLUMN_ORDER_DATE, COLUMN_ORDER_SHIPPING,
                COLUMN_ORDER_STATUS, COLUMN_ORDER_DELIVERY_FEE,
                COLUMN_ORDER_PAY_METHOD, COLUMN_ORDER_TYPE,
                COLUMN_ORDER_COMMENT1, COLUMN_ORDER_COMMENT2,
                COLUMN_ORDER_REFNUMBER, COLUMN_ORDER_SHIPPING_WEEK
        }, null, null, null, null, COLUMN_ORDER_ID, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Order o = getOrderFromCursor(cursor);
				res.add(o);
				cursor.moveToNext();
			}
			cursor.close();
		}
        db.close();
		return res;
	}

	public Collection<? extends Order> getOrdersExcludeDeletedAndArchived() {
		List<Order> res = new ArrayList<Order>();
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		// Two placeholders exclude the DELETED and ARCHIVED status codes. A row whose status is
		// NULL is also left out, because a comparison with NULL is not true.
		String whereClause = COLUMN_ORDER_STATUS + " <> ? AND " + COLUMN_ORDER_STATUS + " <> ?";
		// The enum codes are passed as strings, because selection arguments are always bound as
		// text.
		String[] whereClauseArgs = new String[]{"" + OrderStatus.DELETED.status(), "" + OrderStatus.ARCHIVED.status()};

		Cursor cursor = db.query(TABLE_NAME_ORDER, new String[]{
                COLUMN_ORDER_ID, COLUMN_ORDER_ACCOUNTID,
                COLUMN_ORDER_CARTID, COLUMN_ORDER_COMPANY,
                COLUMN_ORDER_DATE, COLUMN_ORDER_SHIPPING,
                COLUMN_ORDER_STATUS, COLUMN_ORDER_DELIVERY_FEE,
                COLUMN_ORDER_PAY_METHOD, COLUMN_ORDER_TYPE,
                COLUMN_ORDER_COMMENT1, COLUMN_ORDER_COMMENT2,
                COLUMN_ORDER_REFNUMBER, COLUMN_ORDER_SHIPPING_WEEK
        }, whereClause, whereClauseArgs, null, null, COLUMN_ORDER_ID, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Order o = getOrderFromCursor(cursor);
				res.add(o);
				cursor.moveToNext();
			}
			cursor.close();
		}
        db.close();
		return res;
	}
	
	public Order getOrder(long orderId) {
		Log.i(LOG_TAG, "Get order id=" + orderId);
		// Returns null unless exactly one order row has the given id.
		Order res = null;
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME_ORDER, new String[] { 
				COLUMN_ORDER_ID,
				COLUMN_ORDER_ACCOUNTID,
				COLUMN_ORDER_CARTID,
				COLUMN_ORDER_COMPANY, 
				COLUMN_ORDER_DATE, 
				COLUMN_ORDER_SHIPPING,
				COLUMN_ORDER_STATUS, 
				COLUMN_ORDER_DELIVERY_FEE,
				COLUMN_ORDER_PAY_METHOD,
				COLUMN_ORDER_TYPE,
				COLUMN_ORDER_COMMENT1,
				COLUMN_ORDER_COMMENT2,
				COLUMN_ORDER_REFNUMBER,
                COLUMN_ORDER_SHIPPING_WEEK
				}, COLUMN_ORDER_ID + " = ?", new String[]{ Long.toString(orderId)}, null, null, COLUMN_ORDER_ID, null);
		if (cursor != null) {
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				res = getOrderFromCursor(cursor);
			}
			cursor.close();
		}
        db.close();
		return res;
	}
	
	private Order getOrderFromCursor(Cursor cursor) {
		Log.i(LOG_TAG, "getOrderFromCursor");
		// The id and customer code go into the constructor, and every other column is applied
		// through setters. The delivery fee, payment method and quote type are read as ints.
		long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ORDER_ID));
		String customerCode = cursor.getString(cursor.getColumnIndex(COLUMN_ORDER_COMPANY));
		Order o = new Order(id, customerCode);
		o.setAccountId(cursor.getLong(cursor.getColumnIndex(COLUMN_ORDER_ACCOUNTID)));
		o.setCartId(cursor.getLong(cursor.getColumnIndex(COLUMN_ORDER_CARTID)));
		o.setDate(getDate(cursor.getString(cursor.getColumnIndex(COLUMN_ORDER_DATE))));
		o.setShippingDate(getDate(cursor.getString(cursor.getColumnIndex(COLUMN_ORDER_SHIPPING))));
		o.setStatus(OrderStatus.fromInt(cursor.getInt(cursor.getColumnIndex(COLUMN_ORDER_STATUS))));
		o.setDeliveryFee(cursor.getInt(cursor.getColumnIndex(COLUMN_ORDER_DELIVERY_FEE)));
		o.setPayMethod(cursor.getInt(cursor.getColumnIndex(COLUMN_ORDER_PAY_METHOD)));
        o.setQuoteType(cursor.getInt(cursor.getColumnIndex(COLUMN_ORDER_TYPE)));
        // Reads the type column a second time so the log shows the raw column value next to what
        // the Order kept after setQuoteType.
        Log.i(LOG_TAG, "id:" + id + " getOrderFromCursor QuoteType:" + cursor.getInt(cursor.getColumnIndex(COLUMN_ORDER_TYPE))+" QuoteType:"+o.getQuoteType());
		o.setComment1(cursor.getString(cursor.getColumnIndex(COLUMN_ORDER_COMMENT1)));
		o.setComment2(cursor.getString(cursor.getColumnIndex(COLUMN_ORDER_COMMENT2)));
		o.setRefNumber(cursor.getString(cursor.getColumnIndex(COLUMN_ORDER_REFNUMBER)));
        o.setShippingWeek(cursor.getString(cursor.getColumnIndex(COLUMN_ORDER_SHIPPING_WEEK)));
		return o;
	}
	
	private Date getDate(String value) {
		// Turns a stored date string back into a Date with the shared millisecond pattern. It
		// returns null for a null or empty value, or when parsing fails, and a failed parse is
		// only logged.
		Date res = null;
		if (value != null && value.length() > 0) {
			try {
				res = parser.parse(value);
			} catch (ParseException e) {
				// A string written without the .SSS part, such as the second-precision timestamps
				// formatted in updateVisit, throws ParseException here and ends up as a null date.
				Log.e("getDate", e.getMessage());
			}	
		}
		return res;
	}
}
