/*
 * Reads and writes company and prospect records in the app's local SQLite database, mapping each
 * table column to a model setter by column name. Each public method builds a fresh DatabaseHelper
 * on the application context, runs one query or statement keyed on company_code, and closes the
 * database before returning, so calls do not share a connection. deleteAllCompanies is the
 * exception: it reuses batchDB when that handle is set. The two update methods are upserts. Each
 * probes for an existing code, resets the record's status to ORIGINAL, stamps updated_at, then
 * inserts or updates. Rows come back through cursor-mapping helpers that look columns up by name
 * rather than by position.
 */
package com.zalsatro.tablet.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.model.Company;
import com.zalsatro.tablet.model.CompanyStatus;
import com.zalsatro.tablet.model.Prospect;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Every column name is a static string shared by the read, write and delete paths, so changing one
 * constant changes the SQL of all of them at once.
 */
public class TabletSocadisSqliteDAL {

    /**
     * Prospect rows use the company column constants below, including company_code as their key,
     * so one set of names serves both the prospect and the company table.
     */
    private static String TABLE_NAME_PROSPECT = "prospect";

    /**
     * Key column for every lookup, upsert and delete in this class. Each where clause binds the
     * code as a ? argument instead of splicing it into the SQL text.
     */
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
     * The telex value is stored in and read from the column literally named name, which is a
     * separate column from company_name.
     */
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
    /**
     * Holds the status as an integer. getCompanyFromCursor reads it with getInt and converts it
     * with CompanyStatus.fromInt, while the update methods always overwrite it with ORIGINAL
     * before writing.
     */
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
    /**
     * Credit limit, balances and the other numeric-sounding fields below are read back with
     * getString, so they reach the model as text whatever SQLite type they were stored with.
     */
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
    /**
     * Creation date, latitude and longitude also reach the model as strings; nothing in this class
     * parses them.
     */
    private static String COLUMN_COMPANY_CREATIONDATE = "CreationDate";
    private static String COLUMN_COMPANY_LATITUDE = "Latitude";
    private static String COLUMN_COMPANY_LONGITUDE = "Longitude";
    private static String COLUMN_COMPANY_STATE = "State";
    private static String COLUMN_COMPANY_DEFAULTSHIPTOADR = "DefaultShiptoAddress";
    private static String COLUMN_COMPANY_ANALYSISCODE2 = "AnalysisCode2";
    private static String COLUMN_COMPANY_ANALYSISCODE3 = "AnalysisCode3";
    private static String COLUMN_COMPANY_TRADEREGISTER = "TradeRegister";

    /**
     * Loads one prospect by code. It queries the prospect table with a projection listing the
     * columns getProspectFromCursor needs, moves to the first result row and maps it. This
     * projection must stay in step with that mapper, because columns are found by name and a
     * column missing from this list is not in the cursor.
     */
    public Prospect getProspect(String code) {
        Prospect res = null;
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();

        // The code is bound as a selection argument, so quotes or other SQL characters in a code
        // are treated as data. The four trailing nulls mean no grouping, having, ordering or
        // limit.
        Cursor cursor = db.query(TABLE_NAME_PROSPECT, new String[]{
                        COLUMN_COMPANY_CODE, COLUMN_COMPANY_NAME, COLUMN_COMPANY_FAXNO, COLUMN_COMPANY_SIRET,
                        COLUMN_COMPANY_EMAIL, COLUMN_COMPANY_ZIPCODE, COLUMN_COMPANY_COMMERCIALCODE,
                        COLUMN_COMPANY_FAMILY, COLUMN_COMPANY_APE, COLUMN_COMPANY_COUNTRY_CODE,
                        COLUMN_COMPANY_PHONE, COLUMN_COMPANY_TELEX,
                        COLUMN_COMPANY_CITY, COLUMN_COMPANY_INVOICEADDRESS1, COLUMN_COMPANY_INVOICEADDRESS2,
                        COLUMN_COMPANY_INVOICEADDRESS3, COLUMN_COMPANY_DELIVERYADDRESS1, COLUMN_COMPANY_DELIVERYADDRESS2,
                        COLUMN_COMPANY_DELIVERYADDRESS3, COLUMN_COMPANY_NAME2, COLUMN_COMPANY_BANK_SWIFT,
                        COLUMN_COMPANY_BANK_IBAN, COLUMN_COMPANY_BANK_NAME, COLUMN_COMPANY_STATUS,
                        COLUMN_COMPANY_SHIPMENTINFO,
                        COLUMN_COMPANY_DELIVERY_CITY, COLUMN_COMPANY_DELIVERY_ZIP, COLUMN_COMPANY_DELIVERY_CONTACT,
                        COLUMN_COMPANY_DELIVERY_EMAIL, COLUMN_COMPANY_DELIVERY_TELEPHONE, COLUMN_COMPANY_DELIVERY_FAX,
                        COLUMN_COMPANY_DELIVERY_COUNTRY, COLUMN_COMPANY_DELIVERY_NAME, COLUMN_COMPANY_DELIVERY_NAME2,
                        COLUMN_COMPANY_CONTACT, COLUMN_COMPANY_CREDITLIMIT, COLUMN_COMPANY_LANGCODE, COLUMN_COMPANY_PAYMENTTERMSCODE,
                        COLUMN_COMPANY_INVOICEDISCCODE, COLUMN_COMPANY_BLOCKED, COLUMN_COMPANY_PAYMENTMETHODCODE,
                        COLUMN_COMPANY_BALANCE, COLUMN_COMPANY_BALANCEDUE, COLUMN_COMPANY_VAT, COLUMN_COMPANY_HOMEPAGE,
                        COLUMN_COMPANY_PRIMARYCONTACTNO, COLUMN_COMPANY_NOSHIPTOADR, COLUMN_COMPANY_DEFAULTBANKACCOUNT,
                        COLUMN_COMPANY_SALESONTHEWEB, COLUMN_COMPANY_CREATIONDATE, COLUMN_COMPANY_LATITUDE,
                        COLUMN_COMPANY_LONGITUDE, COLUMN_COMPANY_STATE, COLUMN_COMPANY_DEFAULTSHIPTOADR,
                        COLUMN_COMPANY_ANALYSISCODE2, COLUMN_COMPANY_ANALYSISCODE3, COLUMN_COMPANY_TRADEREGISTER,
                        COLUMN_COMPANY_LEGALFORM, COLUMN_COMPANY_STOCKCAPITAL, COLUMN_COMPANY_BANKCODE, COLUMN_COMPANY_COUNTRYREGIONCODE,
                        COLUMN_COMPANY_ACCOUNTNO,COLUMN_COMPANY_ORIGIN, COLUMN_COMPANY_COMPTA, COLUMN_COMPANY_COMMENT,
                        COLUMN_PROSPECT_STATE, COLUMN_PROSPECT_POTENTIAL, COLUMN_PROSPECT_REFERENCE, COLUMN_PROSPECT_TEMPERATURE,
                        COLUMN_PROSPECT_NEW_POTENTIAL, COLUMN_PROSPECT_FIRSTNAME, COLUMN_PROSPECT_LASTNAME },
                COLUMN_COMPANY_CODE + "= ?",
                new String[]{code}, null, null, null, null);

        // A fresh cursor sits before its first row, so moveToFirst must come before mapping; the
        // mapper reads whatever row the cursor is on.
        if (cursor != null) {
            cursor.moveToFirst();
            res = getProspectFromCursor(cursor);
            // The cursor is closed before the database so its resources are released while the
            // connection is still open; db.close then ends this method's own connection.
            cursor.close();
        }
        db.close();
        return res;
    }

    /**
     * Upserts a company keyed by its code and returns true unless the insert branch fails. It
     * queries for an existing row with the same code to choose between insert and update. It also
     * sets the passed-in object's status to ORIGINAL, so the caller sees that change as well as
     * the stored row.
     */
    public boolean updateCompany(Company company) {
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();
        // Only the key column is fetched, because the query exists just to count matches; the
        // distinct flag collapses repeated codes into a single result row.
        Cursor c = db.query(true, TABLE_NAME_COMPANY, new String[]{COLUMN_COMPANY_CODE},
                COLUMN_COMPANY_CODE + "= ?",
                new String[]{company.getCode()}, null, null, null, null);

        Log.i(LOG_TAG, "Update Company : reset status to original");
        // Status is reset before getContentValuesFromCompany builds the values, so the written row
        // carries ORIGINAL; swapping these two lines would store the previous status.
        company.setStatus(CompanyStatus.ORIGINAL);
        ContentValues cv = getContentValuesFromCompany(company);
        Date now = new Date();
        // updated_at is written as a four-digit year, month and day followed by zero-padded
        // 24-hour time with seconds, so comparing two stamps as text orders them by time. A new
        // formatter is built on each call, so no SimpleDateFormat instance is shared between
        // calls.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
        cv.put("updated_at", formatter.format(now));
        // Holds either a row id from insert or an affected-row count from update. Insert gives -1
        // on failure, which is the only case where the final check returns false; an update count
        // is zero or more.
        long companyId;
        // Si le résultat de la requête est vide, alors l'entrée n'existe pas déjà, donc on l'ajoute,
        // sinon on met à jour
        if (c.getCount() == 0) {
            companyId = db.insert(TABLE_NAME_COMPANY, null, cv);
        } else {
            companyId =   db.update(TABLE_NAME_COMPANY, cv, COLUMN_COMPANY_CODE + "= ?",
                    new String[]{company.getCode()});
        }
        // The probe cursor stays open until after the write and is closed before the database it
        // came from.
        c.close();
        db.close();
        return companyId >= 0;
    }

    /**
     * Removes every company row by passing null as the where clause. When batchDB is set, deletion
     * runs on that already-open handle and leaves it open for whoever owns it. Otherwise the
     * method opens its own helper and closes both the database and the helper afterwards.
     */
    public void deleteAllCompanies() {
        if (batchDB != null){
            batchDB.delete(TABLE_NAME_COMPANY, null, null);
        } else {
            DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
            SQLiteDatabase db = dh.getWritableDatabase();
            db.delete(TABLE_NAME_COMPANY, null, null);
            db.close(); // Closing database connection
            dh.close();
        }
    }

    /**
     * Prospect counterpart of updateCompany. It uses the same existence probe, status reset,
     * updated_at stamp and insert-or-update choice, but against the prospect table and through
     * getContentValuesFromProspect. The same rule decides the boolean: false only when the insert
     * returns -1.
     */
    public boolean updateProspect(Prospect prospect) {
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();
        Cursor c = db.query(true, TABLE_NAME_PROSPECT, new String[]{COLUMN_COMPANY_CODE},
                COLUMN_COMPANY_CODE + "= ?",
                new String[]{prospect.getCode()}, null, null, null, null);
        Log.i(LOG_TAG, "Update Prospect : reset status to original");
        // The reset comes before getContentValuesFromProspect for the same reason as in
        // updateCompany, and it also changes the caller's Prospect object.
        prospect.setStatus(CompanyStatus.ORIGINAL);
        ContentValues cv = getContentValuesFromProspect(prospect);
        Date now = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
        cv.put("updated_at", formatter.format(now));
        // Like companyId above, this holds a new row id on insert or an affected-row count on
        // update.
        long prospectId;
        // Si le résultat de la requête est vide, alors l'entrée n'existe pas déjà, donc on l'ajoute,
        // sinon on met à jour
        if (c.getCount() == 0)
            prospectId = db.insert(TABLE_NAME_PROSPECT, null, cv);
        else
            prospectId = db.update(TABLE_NAME_PROSPECT, cv,
                    COLUMN_COMPANY_CODE + "= ?", new String[]{prospect.getCode()});
        c.close();
        db.close();
        return prospectId >= 0;
    }

    /**
     * Deletes every company row whose code equals the given company's code, with the code bound as
     * an execSQL argument. The logged text still contains the ? placeholder, so the code value
     * itself is not written to the log. Nothing is returned, so callers cannot tell whether any
     * row matched.
     */
    public void deleteCompany(Company company) {
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();
        String delStmt =  "DELETE from " + TABLE_NAME_COMPANY + " WHERE "+ COLUMN_COMPANY_CODE + " = ?";
        Log.i(LOG_TAG, delStmt);
        db.execSQL( delStmt, new Object[]{company.getCode()} );
        db.close();
    }

    /**
     * Same delete as deleteCompany, applied to the prospect table and keyed on the prospect's
     * code.
     */
    public void deleteProspect(Prospect p) {
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();
        String delStmt = "DELETE from " + TABLE_NAME_PROSPECT + " WHERE " + COLUMN_COMPANY_CODE + " = ?";
        Log.i(LOG_TAG, delStmt);
        db.execSQL(delStmt, new Object[]{p.getCode()});
        db.close();
    }

    /**
     * Builds a Company from the row the cursor is currently on, without moving the cursor; the
     * caller positions and closes it. Each value is located by name through getColumnIndex, so
     * column order in the query does not matter, but every column read here must be in the
     * cursor's projection.
     */
    private Company getCompanyFromCursor(Cursor cursor) {
        // The code goes to the constructor rather than to a setter, so it is in place before any
        // other field is filled.
        Company o = new Company(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_CODE)));
        o.setCommercialCode(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_COMMERCIALCODE)));
        o.setCountryCode(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_COUNTRY_CODE)));
        o.setCustomerApe(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_APE)));
        o.setDeliveryAddress1(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_DELIVERYADDRESS1)));
        o.setDeliveryAddress2(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_DELIVERYADDRESS2)));
        o.setDeliveryAddress3(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_DELIVERYADDRESS3)));
        o.setEmail(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_EMAIL)));
        o.setFamily(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_FAMILY)));
        o.setFax(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_FAXNO)));
        o.setInvoiceAddress1(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_INVOICEADDRESS1)));
        o.setInvoiceAddress2(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_INVOICEADDRESS2)));
        o.setInvoiceAddress3(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_INVOICEADDRESS3)));
        o.setName(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_NAME)));
        o.setName2(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_NAME2)));
        o.setSiret(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_SIRET)));
        o.setTelephone(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_PHONE)));
        // Telex is filled from the column named name, not from company_name, which feeds setName
        // above.
        o.setTelex(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_TELEX)));
        o.setCity(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_CITY)));
        o.setZipCode(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_ZIPCODE)));
        o.setBankSWIFT(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_BANK_SWIFT)));
        o.setBankIBAN(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_BANK_IBAN)));
        o.setBankName(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_BANK_NAME)));
        // Status is the only value read as an integer: getInt reads the stored number and
        // CompanyStatus.fromInt turns it into the CompanyStatus value.
        o.setStatus(CompanyStatus.fromInt(cursor.getInt(cursor.getColumnIndex(COLUMN_COMPANY_STATUS))));
        o.setShipmentInfo(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_SHIPMENTINFO)));
        o.setDeliveryCity(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_DELIVERY_CITY)));
        o.setDeliveryZip(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_DELIVERY_ZIP)));
        o.setDeliveryContact(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_DELIVERY_CONTACT)));
        o.setDeliveryEmail(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_DELIVERY_EMAIL)));
        o.setDeliveryTelephone(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_DELIVERY_TELEPHONE)));
        o.setDeliveryFax(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_DELIVERY_FAX)));
        o.setDeliveryCountry(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_DELIVERY_COUNTRY)));
        o.setDeliveryName(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_DELIVERY_NAME)));
        o.setDeliveryName2(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_DELIVERY_NAME2)));
        o.setContact(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_CONTACT)));
        o.setCreditLimit(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_CREDITLIMIT)));
        o.setLangCode(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_LANGCODE)));
        o.setPaymentTermsCode(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_PAYMENTTERMSCODE)));
        o.setInvoiceDiscCode(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_INVOICEDISCCODE)));
        o.setBlocked(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_BLOCKED)));
        o.setPaymentMethodCode(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_PAYMENTMETHODCODE)));
        o.setBalance(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_BALANCE)));
        o.setBalanceDue(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_BALANCEDUE)));
        o.setVATRegistrationNo(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_VAT)));
        o.setHomePage(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_HOMEPAGE)));
        o.setPrimaryContactNo(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_PRIMARYCONTACTNO)));
        o.setNoShiptoAddresses(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_NOSHIPTOADR)));
        o.setDefaultBankAccountCode(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_DEFAULTBANKACCOUNT)));
        o.setSalesOnTheWeb(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_SALESONTHEWEB)));
        o.setCreationDate(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_CREATIONDATE)));
        o.setLatitude(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_LATITUDE)));
        o.setLongitude(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_LONGITUDE)));
        o.setState(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_STATE)));
        o.setDefaultShiptoAddress(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_DEFAULTSHIPTOADR)));
        o.setAnalysisCode2(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_ANALYSISCODE2)));
        o.setAnalysisCode3(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_ANALYSISCODE3)));
        o.setTradeRegister(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_TRADEREGISTER)));
        o.setLegalForm(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_LEGALFORM)));
        o.setStockCapital(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_STOCKCAPITAL)));
        o.setBankCode(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_BANKCODE)));
        o.setBankCountryRegionCode(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_COUNTRYREGIONCODE)));
        o.setAccountNo(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_ACCOUNTNO)));
        o.setOrigin(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_ORIGIN)));
        o.setCompta(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_COMPTA)));
        o.setComment(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_COMMENT)));
        o.setLeadNumber(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_LEAD_NUMBER)));
        // The order and action counters are read as strings, like the balances above, so any
        // arithmetic on them needs a conversion in the model or the caller.
        o.setOrderCount1(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_ORDER_COUNT1)));
        o.setOrderCount2(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_ORDER_COUNT2)));
        o.setActionCount1(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_ACTION_COUNT1)));
        o.setActionCount2(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_ACTION_COUNT2)));
        return o;
    }
}
