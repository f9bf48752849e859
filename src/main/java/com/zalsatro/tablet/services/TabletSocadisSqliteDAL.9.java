/*
 * Reads company, prospect and account rows from the app's local SQLite database and turns them
 * into model objects. Each public method builds its own DatabaseHelper on the application context,
 * runs one query with a fixed column list, and passes each row to a row mapper. It then closes the
 * cursor and the database before returning, so no connection stays open between calls. The two
 * "updated" methods return every row whose updated_at is greater than zero, while getCompany and
 * getLogin look up one row by its key and return null when none matches.
 */
package com.zalsatro.tablet.services;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.model.Company;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.model.Prospect;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-instance state, so any instance can be used; the static column-name strings are
 * shared by the query projections and by the getColumnIndex lookups in the mappers, so renaming
 * one value changes both what is selected and what is read back.
 */
public class TabletSocadisSqliteDAL {
	/**
	 * The company and prospect queries both select these company columns, which lets the same
	 * names be read from either table.
	 */
	private static String TABLE_NAME_COMPANY = "company";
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
	private static String COLUMN_COMPANY_TELEX = "name";
	private static String COLUMN_COMPANY_CITY = "city";
	private static String COLUMN_COMPANY_INVOICEADDRESS1 = "address_invoice_1";
	private static String COLUMN_COMPANY_INVOICEADDRESS2 = "address_invoice_2";
	private static String COLUMN_COMPANY_INVOICEADDRESS3 = "address_invoice_3";
	private static String COLUMN_COMPANY_DELIVERYADDRESS1 = "address_delivery_1";
	private static String COLUMN_COMPANY_DELIVERYADDRESS2 = "address_delivery_2";
	private static String COLUMN_COMPANY_DELIVERYADDRESS3 = "address_delivery_3";
	private static String COLUMN_COMPANY_BANK_SWIFT = "bankSWIFT";
	private static String COLUMN_COMPANY_BANK_IBAN = "bankIBAN";
	private static String COLUMN_COMPANY_BANK_NAME = "bankName";
	private static String COLUMN_COMPANY_STATUS = "status";
	private static String COLUMN_COMPANY_SHIPMENTINFO = "shipment_info";
	private static String COLUMN_COMPANY_DELIVERY_CITY = "deliveryCity";
	private static String COLUMN_COMPANY_DELIVERY_ZIP = "deliveryZip";
	private static String COLUMN_COMPANY_DELIVERY_CONTACT = "deliveryContact";
	private static String COLUMN_COMPANY_DELIVERY_EMAIL = "deliveryEmail";
	private static String COLUMN_COMPANY_DELIVERY_TELEPHONE = "deliveryTelephone";
	private static String COLUMN_COMPANY_DELIVERY_FAX = "deliveryFax";
	private static String COLUMN_COMPANY_DELIVERY_COUNTRY = "deliveryCountry";
	private static String COLUMN_COMPANY_DELIVERY_NAME = "deliveryName";
	private static String COLUMN_COMPANY_DELIVERY_NAME2 = "deliveryName2";
	private static String COLUMN_COMPANY_CONTACT = "contact";
	private static String COLUMN_COMPANY_CREDITLIMIT = "creditLimit";
	private static String COLUMN_COMPANY_LANGCODE = "langCode";
	private static String COLUMN_COMPANY_PAYMENTTERMSCODE = "PaymentTermsCode";
	private static String COLUMN_COMPANY_INVOICEDISCCODE = "InvoiceDiscCode";
	private static String COLUMN_COMPANY_BLOCKED = "Blocked";
	private static String COLUMN_COMPANY_PAYMENTMETHODCODE = "PaymentMethodCode";
	private static String COLUMN_COMPANY_BALANCE = "Balance";
	private static String COLUMN_COMPANY_BALANCEDUE = "BalanceDue";
	private static String COLUMN_COMPANY_VAT = "VATRegistrationNo";
	private static String COLUMN_COMPANY_HOMEPAGE = "HomePage";
	private static String COLUMN_COMPANY_PRIMARYCONTACTNO = "PrimaryContactNo";
	private static String COLUMN_COMPANY_NOSHIPTOADR = "NoShiptoAddresses";
	private static String COLUMN_COMPANY_DEFAULTBANKACCOUNT = "DefaultBankAccountCode";
	private static String COLUMN_COMPANY_SALESONTHEWEB = "SalesOnTheWeb";
	private static String COLUMN_COMPANY_CREATIONDATE = "CreationDate";
	private static String COLUMN_COMPANY_LATITUDE = "Latitude";
	private static String COLUMN_COMPANY_LONGITUDE = "Longitude";
	private static String COLUMN_COMPANY_STATE = "State";
	private static String COLUMN_COMPANY_DEFAULTSHIPTOADR = "DefaultShiptoAddress";
	private static String COLUMN_COMPANY_ANALYSISCODE2 = "AnalysisCode2";
	private static String COLUMN_COMPANY_ANALYSISCODE3 = "AnalysisCode3";
	private static String COLUMN_COMPANY_TRADEREGISTER = "TradeRegister";

	

	/**
	 * Returns an empty list rather than null when nothing matches, and the list can be shorter
	 * than the row count because rows the mapper turns into null are dropped.
	 */
	public List<Company> getUpdatedCompanies()
	{
		List<Company> res = new ArrayList<Company>();
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		
		// The threshold is passed as a bound argument; a row with updated_at 5 is returned, while
		// one with 0 or NULL is not, since NULL > 0 is never true in SQL.
		Cursor cursor = db.query(TABLE_NAME_COMPANY, new String[] {COLUMN_COMPANY_CODE, COLUMN_COMPANY_NAME,
				COLUMN_COMPANY_FAXNO, COLUMN_COMPANY_SIRET,  
				COLUMN_COMPANY_EMAIL, COLUMN_COMPANY_ZIPCODE, 
				COLUMN_COMPANY_COMMERCIALCODE, COLUMN_COMPANY_FAMILY, COLUMN_COMPANY_APE,
				COLUMN_COMPANY_COUNTRY_CODE, COLUMN_COMPANY_PHONE, COLUMN_COMPANY_TELEX, COLUMN_COMPANY_CITY,
				COLUMN_COMPANY_INVOICEADDRESS1, COLUMN_COMPANY_INVOICEADDRESS2, COLUMN_COMPANY_INVOICEADDRESS3,
				COLUMN_COMPANY_DELIVERYADDRESS1, 
				COLUMN_COMPANY_DELIVERYADDRESS2, COLUMN_COMPANY_DELIVERYADDRESS3,
				COLUMN_COMPANY_NAME2, COLUMN_COMPANY_BANK_SWIFT, COLUMN_COMPANY_BANK_IBAN,
				COLUMN_COMPANY_BANK_NAME, COLUMN_COMPANY_STATUS, COLUMN_COMPANY_SHIPMENTINFO,
				COLUMN_COMPANY_DELIVERY_CITY, COLUMN_COMPANY_DELIVERY_ZIP, COLUMN_COMPANY_DELIVERY_CONTACT,
				COLUMN_COMPANY_DELIVERY_EMAIL, COLUMN_COMPANY_DELIVERY_TELEPHONE, COLUMN_COMPANY_DELIVERY_FAX,
				COLUMN_COMPANY_DELIVERY_COUNTRY, COLUMN_COMPANY_DELIVERY_NAME, COLUMN_COMPANY_DELIVERY_NAME2,
				COLUMN_COMPANY_CONTACT, COLUMN_COMPANY_CREDITLIMIT, COLUMN_COMPANY_LANGCODE,
				COLUMN_COMPANY_PAYMENTTERMSCODE, COLUMN_COMPANY_INVOICEDISCCODE, COLUMN_COMPANY_BLOCKED,
				COLUMN_COMPANY_PAYMENTMETHODCODE, COLUMN_COMPANY_BALANCE, COLUMN_COMPANY_BALANCEDUE,
				COLUMN_COMPANY_VAT, COLUMN_COMPANY_HOMEPAGE, COLUMN_COMPANY_PRIMARYCONTACTNO, 
				COLUMN_COMPANY_NOSHIPTOADR, COLUMN_COMPANY_DEFAULTBANKACCOUNT, COLUMN_COMPANY_SALESONTHEWEB, 
				COLUMN_COMPANY_CREATIONDATE, COLUMN_COMPANY_LATITUDE, COLUMN_COMPANY_LONGITUDE,
				COLUMN_COMPANY_STATE, COLUMN_COMPANY_DEFAULTSHIPTOADR, COLUMN_COMPANY_ANALYSISCODE2,
				COLUMN_COMPANY_ANALYSISCODE3, COLUMN_COMPANY_TRADEREGISTER, COLUMN_COMPANY_LEGALFORM, 
				COLUMN_COMPANY_STOCKCAPITAL, COLUMN_COMPANY_BANKCODE, COLUMN_COMPANY_COUNTRYREGIONCODE, 
				COLUMN_COMPANY_ACCOUNTNO, COLUMN_COMPANY_ORIGIN, COLUMN_COMPANY_COMPTA, COLUMN_COMPANY_COMMENT,
				COLUMN_COMPANY_LEAD_NUMBER, COLUMN_COMPANY_ORDER_COUNT1, COLUMN_COMPANY_ORDER_COUNT2,
				COLUMN_COMPANY_ACTION_COUNT1, COLUMN_COMPANY_ACTION_COUNT2
				},	"updated_at > ?",new String[] {"0"}, null, null, null, null);
		
		if (cursor != null) {
			// On an empty cursor moveToFirst finds no row and isAfterLast reports true, so the
			// loop body never runs and the empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// The mapper reads only the current row, so it must run before moveToNext advances
				// the cursor.
				Company c = getCompanyFromCursor(cursor);
				if (c != null)
					res.add(c);
				cursor.moveToNext();
			}
		// The cursor is released before the database is closed, so it is never read or closed
		// against a closed connection.
		cursor.close();  
		}
		// Closing here is possible because the returned objects were fully built from the cursor
		// already and keep no link to the connection.
		db.close();
		return res;
	}
	
	/**
	 * Same flow as getUpdatedCompanies on the prospect table, selecting the shared company columns
	 * plus the prospect-specific ones.
	 */
	public List<Prospect> getUpdatedProspects()
	{
		List<Prospect> res = new ArrayList<Prospect>();
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		
		Cursor cursor = db.query(TABLE_NAME_PROSPECT, new String[] {COLUMN_COMPANY_CODE, COLUMN_COMPANY_NAME,
				COLUMN_COMPANY_FAXNO, COLUMN_COMPANY_SIRET,  
				COLUMN_COMPANY_EMAIL, COLUMN_COMPANY_ZIPCODE, 
				COLUMN_COMPANY_COMMERCIALCODE, COLUMN_COMPANY_FAMILY, COLUMN_COMPANY_APE,
				COLUMN_COMPANY_COUNTRY_CODE, COLUMN_COMPANY_PHONE, COLUMN_COMPANY_TELEX, COLUMN_COMPANY_CITY,
				COLUMN_COMPANY_INVOICEADDRESS1, COLUMN_COMPANY_INVOICEADDRESS2, COLUMN_COMPANY_INVOICEADDRESS3,
				COLUMN_COMPANY_DELIVERYADDRESS1, 
				COLUMN_COMPANY_DELIVERYADDRESS2, COLUMN_COMPANY_DELIVERYADDRESS3,
				COLUMN_COMPANY_NAME2, COLUMN_COMPANY_BANK_SWIFT, COLUMN_COMPANY_BANK_IBAN,
				COLUMN_COMPANY_BANK_NAME, COLUMN_COMPANY_STATUS, COLUMN_COMPANY_SHIPMENTINFO,
				COLUMN_COMPANY_DELIVERY_CITY, COLUMN_COMPANY_DELIVERY_ZIP, COLUMN_COMPANY_DELIVERY_CONTACT,
				COLUMN_COMPANY_DELIVERY_EMAIL, COLUMN_COMPANY_DELIVERY_TELEPHONE, COLUMN_COMPANY_DELIVERY_FAX,
				COLUMN_COMPANY_DELIVERY_COUNTRY, COLUMN_COMPANY_DELIVERY_NAME, COLUMN_COMPANY_DELIVERY_NAME2,
				COLUMN_COMPANY_CONTACT, COLUMN_COMPANY_CREDITLIMIT, COLUMN_COMPANY_LANGCODE,
				COLUMN_COMPANY_PAYMENTTERMSCODE, COLUMN_COMPANY_INVOICEDISCCODE, COLUMN_COMPANY_BLOCKED,
				COLUMN_COMPANY_PAYMENTMETHODCODE, COLUMN_COMPANY_BALANCE, COLUMN_COMPANY_BALANCEDUE,
				COLUMN_COMPANY_VAT, COLUMN_COMPANY_HOMEPAGE, COLUMN_COMPANY_PRIMARYCONTACTNO, 
				COLUMN_COMPANY_NOSHIPTOADR, COLUMN_COMPANY_DEFAULTBANKACCOUNT, COLUMN_COMPANY_SALESONTHEWEB, 
				COLUMN_COMPANY_CREATIONDATE, COLUMN_COMPANY_LATITUDE, COLUMN_COMPANY_LONGITUDE,
				COLUMN_COMPANY_STATE, COLUMN_COMPANY_DEFAULTSHIPTOADR, COLUMN_COMPANY_ANALYSISCODE2,
				COLUMN_COMPANY_ANALYSISCODE3, COLUMN_COMPANY_TRADEREGISTER, COLUMN_COMPANY_LEGALFORM, 
				COLUMN_COMPANY_STOCKCAPITAL, COLUMN_COMPANY_BANKCODE, COLUMN_COMPANY_COUNTRYREGIONCODE, 
				COLUMN_COMPANY_ACCOUNTNO, COLUMN_COMPANY_ORIGIN, COLUMN_COMPANY_COMPTA, COLUMN_COMPANY_COMMENT,
				COLUMN_PROSPECT_STATE, COLUMN_PROSPECT_POTENTIAL, COLUMN_PROSPECT_REFERENCE,
				COLUMN_PROSPECT_TEMPERATURE, COLUMN_PROSPECT_NEW_POTENTIAL, COLUMN_PROSPECT_FIRSTNAME,
				COLUMN_PROSPECT_LASTNAME
				},	"updated_at > ?",new String[] {"0"}, null, null, null, null);
		
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				
				new Prospect(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_CODE)));
				
				// Unlike the company loop, each mapped prospect is added with no null check, so a
				// null from the mapper would appear in the list.
				Prospect c = getProspectFromCursor(cursor);
				
				
				res.add(c);
				cursor.moveToNext();
			}
		cursor.close();
		}
		db.close();
		return res;
	}
	
	/**
	 * Matches code against the account id column as a string argument; code "42" finds the row
	 * whose id is 42, and if several rows matched only the first would be mapped.
	 */
	public Login getLogin(String code)
	{
		Login res = null;
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());

		SQLiteDatabase db = dh.getReadableDatabase();
		
		Cursor cursor = db.query(TABLE_NAME_ACCOUNT, new String[] {COLUMN_ACCOUNT_ID, COLUMN_ACCOUNT_NAME,
				COLUMN_ACCOUNT_LOGIN, COLUMN_ACCOUNT_PASSWORD, COLUMN_ACCOUNT_ACCESS, COLUMN_ACCOUNT_PHONE,
				COLUMN_ACCOUNT_EMAIL, COLUMN_ACCOUNT_CLEARANCE, COLUMN_ACCOUNT_COUNTRY },
				COLUMN_ACCOUNT_ID + "= ?", new String[] { code }, null, null, null, null);
		
		if (cursor != null) {
		// The count check keeps the mapper off an empty cursor, where reading a column would
		// throw; with no match res stays null and null is returned.
		if (cursor.getCount() > 0) {
		cursor.moveToFirst();
		res = getLoginFromCursor(cursor);
		}
		cursor.close(); 
		}
		db.close();
		return res;
	}
	
	/**
	 * Expects the cursor on a valid row whose projection includes every account column read below,
	 * because getColumnIndex gives -1 for a column not selected and reading index -1 throws.
	 */
	private Login getLoginFromCursor(Cursor cursor)
	{
		// The id is read as a long even though getLogin binds it as a string; SQLite's column
		// affinity makes the two compare as numbers.
		Login res = new Login(cursor.getLong(cursor.getColumnIndex(COLUMN_ACCOUNT_ID)));
		res.setLogin(cursor.getString(cursor.getColumnIndex(COLUMN_ACCOUNT_LOGIN)));
		res.setPassword(cursor.getString(cursor.getColumnIndex(COLUMN_ACCOUNT_PASSWORD)));
		res.setName(cursor.getString(cursor.getColumnIndex(COLUMN_ACCOUNT_NAME)));
		res.setAccess(cursor.getInt(cursor.getColumnIndex(COLUMN_ACCOUNT_ACCESS)));
		res.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_ACCOUNT_PHONE)));
		res.setEmail(cursor.getString(cursor.getColumnIndex(COLUMN_ACCOUNT_EMAIL)));
		// The clearance flag is stored as an integer; 1 becomes true, while 0 or a negative value
		// becomes false.
		res.setCanUseClearance(cursor.getInt(cursor.getColumnIndex(COLUMN_ACCOUNT_CLEARANCE)) > 0);
		res.setCountryCode(cursor.getString(cursor.getColumnIndex(COLUMN_ACCOUNT_COUNTRY)));
		return res;
	}
	
	/**
	 * Uses the same projection as getUpdatedCompanies so that getCompanyFromCursor finds the same
	 * columns in both; returns null when no company has the given code.
	 */
	public Company getCompany(String code)
	{
		Company res = null;
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		
		Cursor cursor = db.query(TABLE_NAME_COMPANY, new String[] {COLUMN_COMPANY_CODE, COLUMN_COMPANY_NAME,
				COLUMN_COMPANY_FAXNO, COLUMN_COMPANY_SIRET,  
				COLUMN_COMPANY_EMAIL, COLUMN_COMPANY_ZIPCODE, 
				COLUMN_COMPANY_COMMERCIALCODE, COLUMN_COMPANY_FAMILY, COLUMN_COMPANY_APE,
				COLUMN_COMPANY_COUNTRY_CODE, COLUMN_COMPANY_PHONE, COLUMN_COMPANY_TELEX, COLUMN_COMPANY_CITY,
				COLUMN_COMPANY_INVOICEADDRESS1, COLUMN_COMPANY_INVOICEADDRESS2, COLUMN_COMPANY_INVOICEADDRESS3,
				COLUMN_COMPANY_DELIVERYADDRESS1, 
				COLUMN_COMPANY_DELIVERYADDRESS2, COLUMN_COMPANY_DELIVERYADDRESS3,
				COLUMN_COMPANY_NAME2, COLUMN_COMPANY_BANK_SWIFT, COLUMN_COMPANY_BANK_IBAN,
				COLUMN_COMPANY_BANK_NAME, COLUMN_COMPANY_STATUS, COLUMN_COMPANY_SHIPMENTINFO,
				COLUMN_COMPANY_DELIVERY_CITY, COLUMN_COMPANY_DELIVERY_ZIP, COLUMN_COMPANY_DELIVERY_CONTACT,
				COLUMN_COMPANY_DELIVERY_EMAIL, COLUMN_COMPANY_DELIVERY_TELEPHONE, COLUMN_COMPANY_DELIVERY_FAX,
				COLUMN_COMPANY_DELIVERY_COUNTRY, COLUMN_COMPANY_DELIVERY_NAME, COLUMN_COMPANY_DELIVERY_NAME2,
				COLUMN_COMPANY_CONTACT, COLUMN_COMPANY_CREDITLIMIT, COLUMN_COMPANY_LANGCODE,
				COLUMN_COMPANY_PAYMENTTERMSCODE, COLUMN_COMPANY_INVOICEDISCCODE, COLUMN_COMPANY_BLOCKED,
				COLUMN_COMPANY_PAYMENTMETHODCODE, COLUMN_COMPANY_BALANCE, COLUMN_COMPANY_BALANCEDUE,
				COLUMN_COMPANY_VAT, COLUMN_COMPANY_HOMEPAGE, COLUMN_COMPANY_PRIMARYCONTACTNO, 
				COLUMN_COMPANY_NOSHIPTOADR, COLUMN_COMPANY_DEFAULTBANKACCOUNT, COLUMN_COMPANY_SALESONTHEWEB, 
				COLUMN_COMPANY_CREATIONDATE, COLUMN_COMPANY_LATITUDE, COLUMN_COMPANY_LONGITUDE,
				COLUMN_COMPANY_STATE, COLUMN_COMPANY_DEFAULTSHIPTOADR, COLUMN_COMPANY_ANALYSISCODE2,
				COLUMN_COMPANY_ANALYSISCODE3, COLUMN_COMPANY_TRADEREGISTER, COLUMN_COMPANY_LEGALFORM, 
				COLUMN_COMPANY_STOCKCAPITAL, COLUMN_COMPANY_BANKCODE, COLUMN_COMPANY_COUNTRYREGIONCODE, 
				COLUMN_COMPANY_ACCOUNTNO, COLUMN_COMPANY_ORIGIN, COLUMN_COMPANY_COMPTA, COLUMN_COMPANY_COMMENT,
				COLUMN_COMPANY_LEAD_NUMBER, COLUMN_COMPANY_ORDER_COUNT1, COLUMN_COMPANY_ORDER_COUNT2,
				COLUMN_COMPANY_ACTION_COUNT1, COLUMN_COMPANY_ACTION_COUNT2
				},
				COLUMN_COMPANY_CODE + "= ?", new String[] { code }, null, null, null, null);
		
		// Both conditions are needed: a null cursor cannot be counted, and an empty one has no row
		// to map.
		if (cursor != null && cursor.getCount() > 0) { 
		cursor.moveToFirst();
		res = getCompanyFromCursor(cursor);
		}
		// Closing sits outside the count check so that an empty cursor is still released.
		if (cursor != null)
		cursor.close();
		// An exception thrown by the query or the mapper would propagate to the caller and skip
		// these close calls, because no finally block surrounds them.
		db.close();
		return res;
	}

}
