/*
 * Maps a Prospect onto the company table's columns, and reads one Product by SKU from SQLite
 * together with its dimensions and quantity price tiers from two other tables.
 * getContentValuesFromProspect2params builds a ContentValues map keyed by the COLUMN_ constants;
 * names, cities and addresses pass through DGUtil.uppercaseNoAccent first. A boolean flag decides
 * whether the delivery-contact and prospect-only columns are added. getProduct reads the product
 * row first and attaches dimensions and price tiers only when exactly one row matched. Each of the
 * three read methods creates its own DatabaseHelper from the application context, opens a readable
 * database, and closes its cursor and database before returning.
 */
package com.zalsatro.tablet.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.DGUtil;
import com.zalsatro.tablet.model.Dimensions;
import com.zalsatro.tablet.model.PriceTiers;
import com.zalsatro.tablet.model.Product;
import com.zalsatro.tablet.model.Prospect;

public class TabletSocadisSqliteDAL {

    // Columns for the company table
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
     * The telex value is stored under the column named "name".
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
    private static String COLUMN_COMPANY_LEGALFORM = "LegalForm";

    /**
     * Builds the map used to write a prospect row. When fromCustomer is true, the delivery
     * contact, delivery email and delivery telephone keys are left out, as are all the prospect
     * columns. Because a key missing from ContentValues is not written by SQLiteDatabase insert or
     * update, an update built with fromCustomer true leaves those stored columns unchanged.
     */
    private static ContentValues getContentValuesFromProspect2params(Prospect prospect, boolean fromCustomer) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_COMPANY_APE, prospect.getCustomerApe());
        cv.put(COLUMN_COMPANY_CODE, prospect.getCode());
        cv.put(COLUMN_COMPANY_COMMERCIALCODE, prospect.getCommercialCode());
        cv.put(COLUMN_COMPANY_COUNTRY_CODE, prospect.getCountryCode());
        // Street, name and city fields go through DGUtil.uppercaseNoAccent so they are stored in
        // one normalized form. Codes, phone numbers, e-mails and bank fields are stored as the
        // getters return them.
        cv.put(COLUMN_COMPANY_DELIVERYADDRESS1, DGUtil.uppercaseNoAccent(prospect.getDeliveryAddress1()));
        cv.put(COLUMN_COMPANY_DELIVERYADDRESS2, DGUtil.uppercaseNoAccent(prospect.getDeliveryAddress2()));
        cv.put(COLUMN_COMPANY_DELIVERYADDRESS3, DGUtil.uppercaseNoAccent(prospect.getDeliveryAddress3()));
        cv.put(COLUMN_COMPANY_EMAIL, prospect.getEmail());
        cv.put(COLUMN_COMPANY_FAMILY, prospect.getFamily());
        cv.put(COLUMN_COMPANY_FAXNO, prospect.getFax());
        cv.put(COLUMN_COMPANY_INVOICEADDRESS1, DGUtil.uppercaseNoAccent(prospect.getInvoiceAddress1()));
        cv.put(COLUMN_COMPANY_INVOICEADDRESS2, DGUtil.uppercaseNoAccent(prospect.getInvoiceAddress2()));
        cv.put(COLUMN_COMPANY_INVOICEADDRESS3, DGUtil.uppercaseNoAccent(prospect.getInvoiceAddress3()));
        cv.put(COLUMN_COMPANY_NAME,  DGUtil.uppercaseNoAccent(prospect.getName()));
        cv.put(COLUMN_COMPANY_NAME2, DGUtil.uppercaseNoAccent(prospect.getName2()));
        cv.put(COLUMN_COMPANY_PHONE, prospect.getTelephone());
        cv.put(COLUMN_COMPANY_SIRET, prospect.getSiret());
        cv.put(COLUMN_COMPANY_TELEX, prospect.getTelex());
        cv.put(COLUMN_COMPANY_CITY, DGUtil.uppercaseNoAccent(prospect.getCity()));
        cv.put(COLUMN_COMPANY_ZIPCODE, prospect.getZipCode());
        cv.put(COLUMN_COMPANY_BANK_SWIFT, prospect.getBankSWIFT());
        cv.put(COLUMN_COMPANY_BANK_IBAN, prospect.getBankIBAN());
        cv.put(COLUMN_COMPANY_BANK_NAME, prospect.getBankName());
        // getStatus() must not return null here, because status() is called on it directly; the
        // status code it returns is what gets stored, not the status object.
        cv.put(COLUMN_COMPANY_STATUS, prospect.getStatus().status());

        cv.put(COLUMN_COMPANY_SHIPMENTINFO, prospect.getShipmentInfo());
        cv.put(COLUMN_COMPANY_DELIVERY_CITY, DGUtil.uppercaseNoAccent(prospect.getDeliveryCity()));
        cv.put(COLUMN_COMPANY_DELIVERY_ZIP, prospect.getDeliveryZip());
        cv.put(COLUMN_COMPANY_DELIVERY_FAX, prospect.getDeliveryFax());
        cv.put(COLUMN_COMPANY_DELIVERY_COUNTRY, prospect.getDeliveryCountry());
        cv.put(COLUMN_COMPANY_DELIVERY_NAME, DGUtil.uppercaseNoAccent(prospect.getFirstName()));
        cv.put(COLUMN_COMPANY_DELIVERY_NAME2, DGUtil.uppercaseNoAccent(prospect.getLastName()));
        cv.put(COLUMN_COMPANY_CONTACT, prospect.getContact());
        // Numeric and flag values such as credit limit, balance and the blocked flag are put with
        // whatever type the getters return. ContentValues keeps that type for the SQLite write.
        cv.put(COLUMN_COMPANY_CREDITLIMIT, prospect.getCreditLimit());
        cv.put(COLUMN_COMPANY_LANGCODE, prospect.getLangCode());
        cv.put(COLUMN_COMPANY_PAYMENTTERMSCODE, prospect.getPaymentTermsCode());
        cv.put(COLUMN_COMPANY_INVOICEDISCCODE, prospect.getInvoiceDiscCode());
        cv.put(COLUMN_COMPANY_BLOCKED, prospect.getBlocked());
        cv.put(COLUMN_COMPANY_PAYMENTMETHODCODE, prospect.getPaymentMethodCode());
        cv.put(COLUMN_COMPANY_BALANCE, prospect.getBalance());
        cv.put(COLUMN_COMPANY_BALANCEDUE, prospect.getBalanceDue());
        cv.put(COLUMN_COMPANY_VAT, prospect.getVATRegistrationNo());
        cv.put(COLUMN_COMPANY_HOMEPAGE, prospect.getHomePage());
        cv.put(COLUMN_COMPANY_PRIMARYCONTACTNO, prospect.getPrimaryContactNo());
        cv.put(COLUMN_COMPANY_NOSHIPTOADR, prospect.getNoShiptoAddresses());
        cv.put(COLUMN_COMPANY_DEFAULTBANKACCOUNT, prospect.getDefaultBankAccountCode());
        cv.put(COLUMN_COMPANY_SALESONTHEWEB, prospect.getSalesOnTheWeb());
        cv.put(COLUMN_COMPANY_CREATIONDATE, prospect.getCreationDate());
        cv.put(COLUMN_COMPANY_LATITUDE, prospect.getLatitude());
        cv.put(COLUMN_COMPANY_LONGITUDE, prospect.getLongitude());
        cv.put(COLUMN_COMPANY_STATE, prospect.getState());
        cv.put(COLUMN_COMPANY_DEFAULTSHIPTOADR, prospect.getDefaultShiptoAddress());
        cv.put(COLUMN_COMPANY_ANALYSISCODE2, prospect.getAnalysisCode2());
        cv.put(COLUMN_COMPANY_ANALYSISCODE3, prospect.getAnalysisCode3());
        cv.put(COLUMN_COMPANY_TRADEREGISTER, prospect.getTradeRegister());
        cv.put(COLUMN_COMPANY_LEGALFORM, prospect.getLegalForm());

        // The stock capital, bank, account, origin, accounting and comment values are written for
        // customers and prospects alike.
        cv.put(COLUMN_COMPANY_STOCKCAPITAL, prospect.getStockCapital());
        cv.put(COLUMN_COMPANY_BANKCODE, prospect.getBankCode());
        cv.put(COLUMN_COMPANY_COUNTRYREGIONCODE, prospect.getBankCountryRegionCode());
        cv.put(COLUMN_COMPANY_ACCOUNTNO, prospect.getAccountNo());
        cv.put(COLUMN_COMPANY_ORIGIN, prospect.getOrigin());
        cv.put(COLUMN_COMPANY_COMPTA, prospect.getCompta());
        cv.put(COLUMN_COMPANY_COMMENT, prospect.getComment());
        // Only a prospect-sourced write reaches this block, so a customer sync cannot overwrite
        // the prospect-specific columns.
        if(!fromCustomer) {
            // Prospect-only values, skipped when the data comes from a customer
            cv.put(COLUMN_COMPANY_DELIVERY_CONTACT, DGUtil.uppercaseNoAccent(prospect.getSalutation()));
            cv.put(COLUMN_COMPANY_DELIVERY_EMAIL, prospect.getJobTitle());
            cv.put(COLUMN_COMPANY_DELIVERY_TELEPHONE, prospect.getCellular());

            // Prospect state, potential, reference and temperature are written only for prospects.
            cv.put(COLUMN_PROSPECT_STATE, prospect.getProspectState());
            cv.put(COLUMN_PROSPECT_POTENTIAL, prospect.getProspectPotential());
            cv.put(COLUMN_PROSPECT_REFERENCE, prospect.getReference());
            cv.put(COLUMN_PROSPECT_TEMPERATURE, prospect.getTemperature());
            cv.put(COLUMN_PROSPECT_NEW_POTENTIAL, prospect.getPotential());
            cv.put(COLUMN_PROSPECT_FIRSTNAME, prospect.getFirstName());
            cv.put(COLUMN_PROSPECT_LASTNAME, prospect.getLastName());
        }
        return cv;
    }

    /**
     * Returns the product for a SKU with its dimensions and price tiers attached, or null. The
     * result is null when the SKU is null or empty, when no row matches, or when more than one row
     * matches.
     */
    public Product getProduct(String sku)
    {
        Product res = null;
        // Guard clause: for example, sku "" has length 0, so the method returns null without
        // opening the database.
        if(sku==null || sku.length()<1)
        {
            return res;
        }

        // A new helper and readable database are opened for each call and closed at the end of the
        // method.
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();

        // The SKU is passed as a bound selection argument ("= ?") instead of being joined into the
        // SQL string. The column list fixes which fields getProductFromCursor can read from the
        // cursor.
        Cursor cursor = db.query(TABLE_NAME_PRODUCTS,
                new String[] {
                        COLUMN_PRODUCT_CAPACITY,
                        COLUMN_PRODUCT_CATEGORY,
                        COLUMN_PRODUCT_SUBCATEGORY,
                        COLUMN_PRODUCT_SHOWROOM_CATEGORY,
                        COLUMN_PRODUCT_SHOWROOM_SUBCATEGORY,
                        COLUMN_PRODUCT_WEB_CATEGORY,
                        COLUMN_PRODUCT_WEB_SUBCATEGORY,
                        COLUMN_PRODUCT_COLORFILTER,
                        COLUMN_PRODUCT_DESCRIPTION,
                        COLUMN_PRODUCT_IMAGE,
                        COLUMN_PRODUCT_IMAGEFETCHED,
                        COLUMN_PRODUCT_IMAGELABEL,
                        COLUMN_PRODUCT_MATERIAL,
                        COLUMN_PRODUCT_METADESCRIPTION,
                        COLUMN_PRODUCT_METAKEYWORD,
                        COLUMN_PRODUCT_METATITLE,
                        COLUMN_PRODUCT_NAME,
                        COLUMN_PRODUCT_OFFER,
                        COLUMN_PRODUCT_PRICE,
                        COLUMN_PRODUCT_PRODUCTLINE,
                        COLUMN_PRODUCT_PRODUCTTYPE,
                        COLUMN_PRODUCT_SALESUNIT,
                        COLUMN_PRODUCT_SHORTDESCRIPTION,
                        COLUMN_PRODUCT_SKU,
                        COLUMN_PRODUCT_TYPE,
                        COLUMN_PRODUCT_WEBSITE,
                        COLUMN_PRODUCT_STOCK_STATE,
                        COLUMN_PRODUCT_STOCK_QTY,
                        COLUMN_PRODUCT_STOCK_AVAIL,
                        COLUMN_PRODUCT_STOCK_NEW_QTY,
                        COLUMN_PRODUCT_SALESUNIT1,
                        COLUMN_PRODUCT_SALESUNIT2,
                        COLUMN_PRODUCT_SALESUNIT3,
                        COLUMN_PRODUCT_ITEM_DISC_GROUP,
                        COLUMN_PRODUCT_ASSORTMENT,
                        COLUMN_PRODUCT_STATE,
                        COLUMN_PRODUCT_IMAGECOUNT,
                        COLUMN_PRODUCT_EAN,
                        COLUMN_PRODUCT_FAMILY_CATEGORY,
                        COLUMN_PRODUCT_FAMILY_SUBCATEGORY,
                        COLUMN_PRODUCT_TAX_NAME,
                        COLUMN_PRODUCT_TAX_TYPE,
                        COLUMN_PRODUCT_TAX_CODE,
                        COLUMN_PRODUCT_PRIORITY,
                        COLUMN_PRODUCT_PRIORITY_CATALOG},
                 COLUMN_PRODUCT_SKU + "= ?", new String[]{sku}, null, null, null, null);

        // The product is built only when the count is exactly 1. A duplicate SKU with 2 rows gives
        // the same null result as a missing one.
        if (cursor != null && cursor.getCount() == 1) {
            // should only be 1
            cursor.moveToFirst();
            res = getProductFromCursor(cursor);

            // The dimensions may be null when the dimensions table has no row for this SKU. The
            // null is passed on to setDimension as it is.
            Dimensions dims = getDimensionForProduct(sku);
            res.setDimension(dims);

            // Price tiers are never null here; a SKU without tiers gets an empty PriceTiers.
            PriceTiers priceTiers = getPriceTiersForProduct(sku);
            res.setPriceTiers(priceTiers);
        }
        // The cursor is closed whether or not a product was built. The database is closed after
        // it.
        if (cursor != null) {
            cursor.close();
        }

        db.close();

        return res;
    }

    /**
     * Collects every price-tier row for the SKU into one PriceTiers, in the order the cursor
     * returns them. No ORDER BY is given, so that order is whatever SQLite produces.
     */
    private PriceTiers getPriceTiersForProduct(String sku)
    {
        // Created before the query, so the caller gets an empty object instead of null when there
        // are no rows.
        PriceTiers res = new PriceTiers();

        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME_PRICETIERS,
                new String[] {

                        COLUMN_PRICETIERS_QTY,
                        COLUMN_PRICETIERS_PRICE},
                COLUMN_PRICETIERS_SKU + "= ?", new String[]{sku}, null, null, null, null);

        if (cursor != null) {
            // On an empty result, moveToFirst leaves the cursor past the last row, isAfterLast is
            // true, and the loop body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                // Column indexes are looked up by name on each row. This works because both
                // columns are in the projection above.
                int qty = cursor.getInt(cursor.getColumnIndex(COLUMN_PRICETIERS_QTY));
                double price = cursor.getDouble(cursor.getColumnIndex(COLUMN_PRICETIERS_PRICE));

                // Each row adds one quantity and price pair. For example, rows (10, 2.5) and (50,
                // 2.0) give two tiers: 2.5 from 10 units and 2.0 from 50 units, assuming
                // PriceTiers keys tiers by quantity.
                res.addTier(qty, price);

                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // Closes the database this method opened itself. The caller's own database handle is a
        // separate object.
        db.close();
        return res;
    }

    /**
     * Reads the dimensions stored for a SKU. The result is null when the dimensions table has no
     * matching row.
     */
    private Dimensions getDimensionForProduct(String sku)
    {
        // Stays null unless at least one row is read, so a missing row reaches the product as null
        // instead of zero-filled dimensions.
        Dimensions res = null;

        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();

        // The four measurement columns are read as doubles. A NULL column value comes back from
        // getDouble as 0.0.
        Cursor cursor = db.query(TABLE_NAME_DIMENSIONS,
                new String[] {

                        COLUMN_DIMENSIONS_DIAMETER,
                        COLUMN_DIMENSIONS_HEIGHT,
                        COLUMN_DIMENSIONS_WIDTH,
                        COLUMN_DIMENSIONS_WIDTHDEPTH},
                COLUMN_DIMENSIONS_SKU + "= ?", new String[]{sku}, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            // The loop visits every matching row.
            while (!cursor.isAfterLast()) {

                double diameter = cursor.getDouble(cursor.getColumnIndex(COLUMN_DIMENSIONS_DIAMETER));
                double height = cursor.getDouble(cursor.getColumnIndex(COLUMN_DIMENSIONS_HEIGHT));
                double width = cursor.getDouble(cursor.getColumnIndex(COLUMN_DIMENSIONS_WIDTH));
                double widthDepth = cursor.getDouble(cursor.getColumnIndex(COLUMN_DIMENSIONS_WIDTHDEPTH));

                // Each row replaces res, so with several rows for one SKU, only the last row the
                // cursor returns is kept. For example, rows (0, 10, 20, 5) and (0, 12, 20, 5) give
                // height 12.
                res = new Dimensions(diameter, height, width, widthDepth);


                cursor.moveToNext();
            }
        }

        // The cursor is closed before the database, matching the order used in the other two
        // readers.
        if (cursor != null) {
            cursor.close();
        }

        // Closes the database opened at the start of this method before returning the possibly
        // null dimensions.
        db.close();
        return res;
    }

}
