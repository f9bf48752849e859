/*
 * Holds the SQLite table and column names for products, price tiers, dimensions, companies,
 * catalog pages and prospects, and turns them into reusable write statements. CreateStatements
 * joins those names into INSERT OR REPLACE, UPDATE, DELETE and INSERT strings, compiles each on
 * batchDB and stores the result in a statement field. Callers then bind values by 1-based position
 * and execute those fields. batchDB must be set before CreateStatements runs, and the fields hold
 * nothing usable until it has run.
 */
package com.zalsatro.tablet.services;

public class TabletSocadisSqliteDAL
{
    /**
     * These names are static but not final. Each SQL string takes the values they hold when
     * CreateStatements concatenates them, so later reassignment does not reach statements already
     * compiled.
     */
    private static String TABLE_NAME_PRODUCTS  = "products";
    private static String TABLE_NAME_PRICETIERS = "pricetiers";
    private static String TABLE_NAME_DIMENSIONS  = "dimensions";
    private static String TABLE_NAME_COMPANY   = "company";
    private static String TABLE_NAME_CATALOG   = "catalog";
    private static String TABLE_NAME_PROSPECT  = "prospect";
    /**
     * Company columns serve both the company and prospect tables. Both inserts list the first 56
     * of them in the same order, so those positions bind identically for either table.
     */
    private static String COLUMN_COMPANY_CODE      = "company_code";
    private static String COLUMN_COMPANY_NAME      = "company_name";
    private static String COLUMN_COMPANY_NAME2     = "company_name2";
    private static String COLUMN_COMPANY_FAXNO     = "company_faxnumber";
    private static String COLUMN_COMPANY_SIRET     = "company_siret";
    private static String COLUMN_COMPANY_EMAIL     = "email";
    private static String COLUMN_COMPANY_ZIPCODE   = "zipcode";
    private static String COLUMN_COMPANY_COMMERCIALCODE = "commercial_code";
    private static String COLUMN_COMPANY_FAMILY    = "family";
    private static String COLUMN_COMPANY_APE       = "customer_ape";
    private static String COLUMN_COMPANY_COUNTRY_CODE = "country_code";
    private static String COLUMN_COMPANY_PHONE     = "telephone";
    /**
     * COLUMN_COMPANY_TELEX holds "name", so the value bound at position 17 of both inserts lands
     * in column "name", apart from company_name at position 14.
     */
    private static String COLUMN_COMPANY_TELEX     = "name";
    private static String COLUMN_COMPANY_CITY      = "city";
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


    // ************************************* Multi Adress***********************************
    private static String COLUMN_COMPANY_DELIVERY_CITY = "deliveryCity";
    /**
     * These delivery columns are set only by the address update, apart from contact, email and
     * telephone, which the prospect insert also lists at positions 59 to 61.
     */
    private static String COLUMN_COMPANY_DELIVERY_ZIP = "deliveryZip";
    private static String COLUMN_COMPANY_DELIVERY_CONTACT = "deliveryContact";
    private static String COLUMN_COMPANY_DELIVERY_EMAIL = "deliveryEmail";
    private static String COLUMN_COMPANY_DELIVERY_TELEPHONE = "deliveryTelephone";
    private static String COLUMN_COMPANY_DELIVERY_FAX = "deliveryFax";
    private static String COLUMN_COMPANY_DELIVERY_COUNTRY = "deliveryCountry";
    private static String COLUMN_COMPANY_DELIVERY_NAME = "deliveryName";
    private static String COLUMN_COMPANY_DELIVERY_NAME2 = "deliveryName2";

    // ********************************* Complement (For NAV) ***********************************
    private static String COLUMN_COMPANY_CONTACT = "contact";
    /**
     * Both inserts list these columns at the same positions: contact at 26 through State at 44,
     * and AnalysisCode2 at 46.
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
    private static String COLUMN_COMPANY_CREATIONDATE = "CreationDate";
    private static String COLUMN_COMPANY_LATITUDE = "Latitude";
    private static String COLUMN_COMPANY_LONGITUDE = "Longitude";
    private static String COLUMN_COMPANY_STATE = "State";
    private static String COLUMN_COMPANY_ANALYSISCODE2 = "AnalysisCode2";


    /**
     * Each call compiles new statements and overwrites the fields assigned here.
     */
    private void CreateStatements( )
    {

        // INSERT OR REPLACE acts as an upsert. When the new row clashes with a unique key, SQLite
        // deletes the old row and inserts the new one, so columns missing from this list, such as
        // the web category pair, fall back to their defaults. Bind indices follow the list: name
        // is 13, price 15, SKU 19 and priority catalog 42.
        String updateProduct = "Insert or Replace into " + TABLE_NAME_PRODUCTS + " ( " + COLUMN_PRODUCT_CAPACITY + ", " + COLUMN_PRODUCT_CATEGORY + ", "
        + COLUMN_PRODUCT_SUBCATEGORY + ", " + COLUMN_PRODUCT_COLORFILTER + ", " + COLUMN_PRODUCT_DESCRIPTION + ", " + COLUMN_PRODUCT_IMAGE + ", "
        + COLUMN_PRODUCT_IMAGEFETCHED + ", " + COLUMN_PRODUCT_IMAGELABEL + ", " + COLUMN_PRODUCT_MATERIAL + ", " + COLUMN_PRODUCT_METADESCRIPTION + ", "
        + COLUMN_PRODUCT_METAKEYWORD + ", " + COLUMN_PRODUCT_METATITLE + ", " + COLUMN_PRODUCT_NAME + ", " + COLUMN_PRODUCT_OFFER + ", " + COLUMN_PRODUCT_PRICE + ", " + COLUMN_PRODUCT_PRODUCTLINE + ", "
        + COLUMN_PRODUCT_SALESUNIT + ", " + COLUMN_PRODUCT_SHORTDESCRIPTION + ", " + COLUMN_PRODUCT_SKU + ", " + COLUMN_PRODUCT_TYPE + ", " + COLUMN_PRODUCT_WEBSITE + ", "
        + COLUMN_PRODUCT_SHOWROOM_CATEGORY + ", " + COLUMN_PRODUCT_SHOWROOM_SUBCATEGORY + ", " + COLUMN_PRODUCT_STOCK_STATE + ", " + COLUMN_PRODUCT_STOCK_QTY + ", "
        + COLUMN_PRODUCT_STOCK_AVAIL + ", " + COLUMN_PRODUCT_STOCK_NEW_QTY + ", " + COLUMN_PRODUCT_SALESUNIT1 + ", " + COLUMN_PRODUCT_SALESUNIT2 + ", "
        + COLUMN_PRODUCT_SALESUNIT3 + ", " + COLUMN_PRODUCT_ITEM_DISC_GROUP + ", " + COLUMN_PRODUCT_ASSORTMENT + ", " + COLUMN_PRODUCT_STATE + ", "
        + COLUMN_PRODUCT_IMAGECOUNT + ", " + COLUMN_PRODUCT_EAN + ", " + COLUMN_PRODUCT_FAMILY_CATEGORY + ", " + COLUMN_PRODUCT_FAMILY_SUBCATEGORY + " , "
        + COLUMN_PRODUCT_TAX_NAME + " , " + COLUMN_PRODUCT_TAX_TYPE + " , " + COLUMN_PRODUCT_TAX_CODE + " , " + COLUMN_PRODUCT_PRIORITY + " , "
        + COLUMN_PRODUCT_PRIORITY_CATALOG + " )  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        // Compiling once lets callers rebind and execute the same statement for each product
        // instead of parsing SQL per row.
        updateProductStmt = batchDB.compileStatement(updateProduct);

        // The insert has 61 columns: code at 2, name at 14, city at 18, zipcode at 19, and the
        // order and action counters last at 58 to 61. Replacing an existing company resets every
        // column not listed, including the deliveryCity group written by updateCompanyAddr.
        String updateCompany = "Insert or Replace into " + TABLE_NAME_COMPANY + " ( " + COLUMN_COMPANY_APE + ", " + COLUMN_COMPANY_CODE + ", "
        + COLUMN_COMPANY_COMMERCIALCODE + ", "+ COLUMN_COMPANY_COUNTRY_CODE + ", "+ COLUMN_COMPANY_DELIVERYADDRESS1 + ", "+ COLUMN_COMPANY_DELIVERYADDRESS2 + ", "+ COLUMN_COMPANY_DELIVERYADDRESS3 + ", "
        + COLUMN_COMPANY_EMAIL + ", "+ COLUMN_COMPANY_FAMILY + ", " + COLUMN_COMPANY_FAXNO + ", " + COLUMN_COMPANY_INVOICEADDRESS1 + ", "
        + COLUMN_COMPANY_INVOICEADDRESS2 + ", "+ COLUMN_COMPANY_INVOICEADDRESS3 + ", "+ COLUMN_COMPANY_NAME + ", "
        + COLUMN_COMPANY_PHONE + ", " + COLUMN_COMPANY_SIRET + ", "+ COLUMN_COMPANY_TELEX + ", "+ COLUMN_COMPANY_CITY + ", "+ COLUMN_COMPANY_ZIPCODE + ", "+ COLUMN_COMPANY_NAME2 + ", "+ COLUMN_COMPANY_BANK_SWIFT + ", "
        + COLUMN_COMPANY_BANK_IBAN + ", " + COLUMN_COMPANY_BANK_NAME + " , " + COLUMN_COMPANY_STATUS + " , "
        + COLUMN_COMPANY_SHIPMENTINFO + " , " + COLUMN_COMPANY_CONTACT + " , " + COLUMN_COMPANY_CREDITLIMIT + " , " + COLUMN_COMPANY_LANGCODE + " , " + COLUMN_COMPANY_PAYMENTTERMSCODE + " , "
        + COLUMN_COMPANY_INVOICEDISCCODE + " , " + COLUMN_COMPANY_BLOCKED + " , " + COLUMN_COMPANY_PAYMENTMETHODCODE + " , " + COLUMN_COMPANY_BALANCE + " , " + COLUMN_COMPANY_BALANCEDUE + " , " + COLUMN_COMPANY_VAT + " , "
        + COLUMN_COMPANY_HOMEPAGE + " , " + COLUMN_COMPANY_PRIMARYCONTACTNO + " , " + COLUMN_COMPANY_NOSHIPTOADR + " , " + COLUMN_COMPANY_DEFAULTBANKACCOUNT + " , " + COLUMN_COMPANY_SALESONTHEWEB + " , "
        + COLUMN_COMPANY_CREATIONDATE + " , " + COLUMN_COMPANY_LATITUDE + " , " + COLUMN_COMPANY_LONGITUDE + " , " + COLUMN_COMPANY_STATE + " , "
        + COLUMN_COMPANY_DEFAULTSHIPTOADR + " , " + COLUMN_COMPANY_ANALYSISCODE2 + " , " + COLUMN_COMPANY_ANALYSISCODE3 + " , " + COLUMN_COMPANY_TRADEREGISTER + " , "
        + COLUMN_COMPANY_LEGALFORM + " , " + COLUMN_COMPANY_STOCKCAPITAL + " , " + COLUMN_COMPANY_BANKCODE + " , " + COLUMN_COMPANY_COUNTRYREGIONCODE + " , "
        + COLUMN_COMPANY_ACCOUNTNO + " , " + COLUMN_COMPANY_ORIGIN + " , " + COLUMN_COMPANY_COMPTA+  " , " + COLUMN_COMPANY_COMMENT+  " , " + COLUMN_COMPANY_LEAD_NUMBER +  " , "
        + COLUMN_COMPANY_ORDER_COUNT1 +  " , " + COLUMN_COMPANY_ORDER_COUNT2 +  " , " + COLUMN_COMPANY_ACTION_COUNT1 +  " , " + COLUMN_COMPANY_ACTION_COUNT2 + " )  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        updateCompanyStmt = batchDB.compileStatement(updateCompany);


        // Shares the company insert's first 56 columns. Then come prospect state and potential at
        // 57 and 58, delivery contact, email and telephone at 59 to 61, and reference through last
        // name at 62 to 66. Lead number and the four counters are not listed, so a replaced
        // prospect row resets them to their defaults.
        String updateProspect = "Insert or Replace into " + TABLE_NAME_PROSPECT + " ( " + COLUMN_COMPANY_APE + ", " + COLUMN_COMPANY_CODE + ", "
        + COLUMN_COMPANY_COMMERCIALCODE + ", "+ COLUMN_COMPANY_COUNTRY_CODE + ", "+ COLUMN_COMPANY_DELIVERYADDRESS1 + ", "+ COLUMN_COMPANY_DELIVERYADDRESS2 + ", "+ COLUMN_COMPANY_DELIVERYADDRESS3 + ", "
        + COLUMN_COMPANY_EMAIL + ", "+ COLUMN_COMPANY_FAMILY + ", " + COLUMN_COMPANY_FAXNO + ", " + COLUMN_COMPANY_INVOICEADDRESS1 + ", "
        + COLUMN_COMPANY_INVOICEADDRESS2 + ", "+ COLUMN_COMPANY_INVOICEADDRESS3 + ", "+ COLUMN_COMPANY_NAME + ", "
        + COLUMN_COMPANY_PHONE + ", " + COLUMN_COMPANY_SIRET + ", "+ COLUMN_COMPANY_TELEX + ", "+ COLUMN_COMPANY_CITY + ", "+ COLUMN_COMPANY_ZIPCODE + ", "+ COLUMN_COMPANY_NAME2 + ", "+ COLUMN_COMPANY_BANK_SWIFT + ", "
        + COLUMN_COMPANY_BANK_IBAN + ", " + COLUMN_COMPANY_BANK_NAME + " , " + COLUMN_COMPANY_STATUS + " , "
        + COLUMN_COMPANY_SHIPMENTINFO + " , " + COLUMN_COMPANY_CONTACT + " , " + COLUMN_COMPANY_CREDITLIMIT + " , " + COLUMN_COMPANY_LANGCODE + " , " + COLUMN_COMPANY_PAYMENTTERMSCODE + " , "
        + COLUMN_COMPANY_INVOICEDISCCODE + " , " + COLUMN_COMPANY_BLOCKED + " , " + COLUMN_COMPANY_PAYMENTMETHODCODE + " , " + COLUMN_COMPANY_BALANCE + " , " + COLUMN_COMPANY_BALANCEDUE + " , " + COLUMN_COMPANY_VAT + " , "
        + COLUMN_COMPANY_HOMEPAGE + " , " + COLUMN_COMPANY_PRIMARYCONTACTNO + " , " + COLUMN_COMPANY_NOSHIPTOADR + " , " + COLUMN_COMPANY_DEFAULTBANKACCOUNT + " , " + COLUMN_COMPANY_SALESONTHEWEB + " , "
        + COLUMN_COMPANY_CREATIONDATE + " , " + COLUMN_COMPANY_LATITUDE + " , " + COLUMN_COMPANY_LONGITUDE + " , " + COLUMN_COMPANY_STATE + " , "
        + COLUMN_COMPANY_DEFAULTSHIPTOADR + " , " + COLUMN_COMPANY_ANALYSISCODE2 + " , " + COLUMN_COMPANY_ANALYSISCODE3 + " , " + COLUMN_COMPANY_TRADEREGISTER + " , " + COLUMN_COMPANY_LEGALFORM + " , " + COLUMN_COMPANY_STOCKCAPITAL + " , " + COLUMN_COMPANY_BANKCODE + " , "
        + COLUMN_COMPANY_COUNTRYREGIONCODE + " , " + COLUMN_COMPANY_ACCOUNTNO + " , " + COLUMN_COMPANY_ORIGIN + " , " + COLUMN_COMPANY_COMPTA+  " , " + COLUMN_COMPANY_COMMENT+  " , "
        + COLUMN_PROSPECT_STATE+  " , " + COLUMN_PROSPECT_POTENTIAL +  " , " + COLUMN_COMPANY_DELIVERY_CONTACT +  " , " + COLUMN_COMPANY_DELIVERY_EMAIL +  " , " + COLUMN_COMPANY_DELIVERY_TELEPHONE +  " , "
        + COLUMN_PROSPECT_REFERENCE +  " , " + COLUMN_PROSPECT_TEMPERATURE +  " , " + COLUMN_PROSPECT_NEW_POTENTIAL +  " , " + COLUMN_PROSPECT_FIRSTNAME +  " , " + COLUMN_PROSPECT_LASTNAME + " )  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        updateProspectStmt = batchDB.compileStatement(updateProspect);


        // Binds page at 1, full image at 2, category at 3 and products at 4. On a key clash, a
        // repeated page replaces its earlier row instead of failing.
        String updateCatalog = "Insert or Replace into " + TABLE_NAME_CATALOG + " ( " + COLUMN_CATALOG_PAGE + ", " + COLUMN_CATALOG_IMGFULL + ", "
        + COLUMN_CATALOG_CATEGORY + ", " + COLUMN_CATALOG_PRODUCTS+ " )  values(?,?,?,?)";
        updateCatalogStmt = batchDB.compileStatement(updateCatalog);

        // The SKU is bound at index 3. Only existing rows change, so an unknown SKU is a no-op.
        // Run it after the product insert, which would otherwise reset these two columns.
        String updateProductWebCategories = "UPDATE "+ TABLE_NAME_PRODUCTS +" SET "+COLUMN_PRODUCT_WEB_CATEGORY+ " = ? , "+COLUMN_PRODUCT_WEB_SUBCATEGORY+" = ?  WHERE "+ COLUMN_PRODUCT_SKU+" = ? ";
        updateProductWebCategoriesStmt = batchDB.compileStatement(updateProductWebCategories);

        // Dimensions are rewritten per SKU: this delete removes all of the SKU's rows, then the
        // insert below adds the new ones. Running the insert first would let the delete wipe the
        // fresh rows, and plain INSERT never replaces existing rows.
        String deleteProductDimensions = "DELETE FROM " + TABLE_NAME_DIMENSIONS + " WHERE SKU = ?";
        deleteProductDimensionsStmt = batchDB.compileStatement(deleteProductDimensions);

        // Binds SKU at 1, then diameter, height, width and width-depth at 2 to 5. One execution
        // adds one row.
        String insertProductDimensions = "INSERT INTO " + TABLE_NAME_DIMENSIONS + " ( " +COLUMN_DIMENSIONS_SKU + ", " + COLUMN_DIMENSIONS_DIAMETER + ", "
        + COLUMN_DIMENSIONS_HEIGHT + ", " + COLUMN_DIMENSIONS_WIDTH + ", " + COLUMN_DIMENSIONS_WIDTHDEPTH +  " ) values(?,?,?,?,?)";
        insertProductDimensionsStmt = batchDB.compileStatement(insertProductDimensions);

        // Follows the same delete-then-insert order as dimensions. A product whose tiers arrive
        // empty ends with none once this runs.
        String deletePriceTiers = "DELETE FROM " + TABLE_NAME_PRICETIERS + " WHERE SKU = ?";
        deletePriceTiersStmt = batchDB.compileStatement(deletePriceTiers);

        // Each tier is one row with SKU at 1, quantity at 2 and price at 3. For example, three
        // tiers mean one delete followed by three executions of this statement.
        String insertPriceTiers = "INSERT INTO " + TABLE_NAME_PRICETIERS + " ( " + COLUMN_PRICETIERS_SKU + ", " + COLUMN_PRICETIERS_QTY + ", " + COLUMN_PRICETIERS_PRICE + ") values(?,?,?)";
        insertPriceTiersStmt = batchDB.compileStatement(insertPriceTiers);

        // Binds the price at 1 and the SKU at 2. Unlike the full insert, it leaves every other
        // product column untouched.
        String updateProductPrice = "UPDATE "+ TABLE_NAME_PRODUCTS +" SET "+COLUMN_PRODUCT_PRICE+ " = ? WHERE "+ COLUMN_PRODUCT_SKU+" = ? ";
        updateProductPriceStmt = batchDB.compileStatement(updateProductPrice);

        // Binds stock state, quantity, available and new quantity at 1 to 4, and the SKU at 5. A
        // SKU with no product row is ignored rather than inserted.
        String updateProductStock = "UPDATE "+ TABLE_NAME_PRODUCTS +" SET "
        +COLUMN_PRODUCT_STOCK_STATE+ " = ?, "
        +COLUMN_PRODUCT_STOCK_QTY+ " = ?, "
        +COLUMN_PRODUCT_STOCK_AVAIL+ " = ?, "
        +COLUMN_PRODUCT_STOCK_NEW_QTY+ " = ? WHERE "+ COLUMN_PRODUCT_SKU+" = ? ";
        updateProductStockStmt = batchDB.compileStatement(updateProductStock);

        // Binds the twelve delivery fields at 1 to 12 in the listed order, with the company code
        // at 13. Only an existing company row changes.
        String updateCompanyAddr = "UPDATE " + TABLE_NAME_COMPANY + " SET " +
        COLUMN_COMPANY_DELIVERYADDRESS1 + " = ?, " +
        COLUMN_COMPANY_DELIVERYADDRESS2 + " = ?, " +
        COLUMN_COMPANY_DELIVERYADDRESS3 + " = ?, " +
        COLUMN_COMPANY_DELIVERY_CITY + " = ?, " +
        COLUMN_COMPANY_DELIVERY_ZIP + " = ?, " +
        COLUMN_COMPANY_DELIVERY_CONTACT + " = ?, " +
        COLUMN_COMPANY_DELIVERY_EMAIL + " = ?, " +
        COLUMN_COMPANY_DELIVERY_TELEPHONE + " = ?, " +
        COLUMN_COMPANY_DELIVERY_FAX + " = ?, " +
        COLUMN_COMPANY_DELIVERY_COUNTRY + " = ?, " +
        COLUMN_COMPANY_DELIVERY_NAME + " = ?, " +
        COLUMN_COMPANY_DELIVERY_NAME2 + " = ? " +
        "WHERE " + COLUMN_COMPANY_CODE + " = ? ";
        // An exception from any compileStatement call stops the method, leaving the statements
        // after it unassigned.
        updateCompanyAddrStmt = batchDB.compileStatement(updateCompanyAddr);
    }
}
