package com.zalsatro.tablet.services;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.Semaphore;

public class TabletSocadisSqliteDAL {

    /**
     * The tag comes from the class name at runtime, so renaming the class also changes the tag
     * shown in logs.
     */
    private static String LOG_TAG = TabletSocadisSqliteDAL.class.getSimpleName();

    /**
     * This is the file name other code opens. The field is not final, so a reassignment only
     * affects databases opened after it.
     */
    public static String DB_NAME = "tablet.sqlite";

	private static TabletSocadisSqliteDAL singletonObject=null;

    /**
     * These names are spliced into SQL text, so each value must be a valid SQLite identifier.
     * Because the fields are not final, reassigning one at runtime changes every statement built
     * afterwards but not statements already compiled.
     */
    private static String TABLE_NAME_PRODUCTS="products";
    private static String TABLE_NAME_PRICETIERS="pricetiers";
    private static String TABLE_NAME_DIMENSIONS="dimensions";
    private static String TABLE_NAME_CUSTOMERS="customers";
    private static String TABLE_NAME_COMPANY="company";
    private static String TABLE_NAME_ACCOUNT="account";
    private static String TABLE_NAME_VISITS="visits";
    private static String TABLE_NAME_CATALOG="catalog";
    private static String TABLE_NAME_BUNDLE="bundle";


    private static String TABLE_NAME_CART="cart";
    private static String TABLE_NAME_CARTITEM="cartitems";
    /**
     * ORDER is an SQL keyword, so the name keeps SQLite's square-bracket quoting. Any SQL built
     * from this constant gets a usable identifier, while the bare word order would fail to parse.
     * Code that compares table names as plain strings must expect the brackets.
     */
    private static String TABLE_NAME_ORDER="[order]";

    private static String TABLE_NAME_HISTORY="history";

    private static String TABLE_NAME_PROSPECT="prospect";

    private static String TABLE_NAME_OBJECTIVES="objectives";
    private static String TABLE_NAME_ACTION="action";

    /**
     * This is a view, not a table. SQLite views are read-only unless INSTEAD OF triggers exist, so
     * inserts and updates must go to the underlying tables.
     */
    private static String VIEW_ALL_CUSTOMERS="vwcustomers";

    /**
     * Several tables reuse the same column names: _id, date, status, company_code, sku,
     * description and imagefetched. In any join, these must be qualified with the table name, or
     * SQLite reports an ambiguous column. Android's CursorAdapter expects a column literally named
     * _id in the cursor it is given.
     */
    private static String COLUMN_HISTORY_ID="_id";
    private static String COLUMN_HISTORY_CUSTOMER_NO="customerNo";
    private static String COLUMN_HISTORY_ACCOUNT_CODE="accountCode";
    private static String COLUMN_HISTORY_ORIGIN="origin";
    private static String COLUMN_HISTORY_COMMENT="comment";
    private static String COLUMN_HISTORY_AMOUNT_DISC="amountDisc";
    private static String COLUMN_HISTORY_ORDER_DATE="orderDate";
    private static String COLUMN_HISTORY_ORDER_NO="orderNo";
    private static String COLUMN_HISTORY_REQ_SHIP_DATE="requestShipDate";
    private static String COLUMN_HISTORY_AMOUNT_TOSHIP="amountToShip";    
    private static String COLUMN_HISTORY_DATE_LASTSHIPMENT="lastShipment";
    private static String COLUMN_HISTORY_AMOUNT_CANCELED="canceledAmount";
    private static String COLUMN_HISTORY_STATE="historyState";
    private static String COLUMN_HISTORY_HOLD_INFO="holdInfo";
    

    private static String COLUMN_ACTION_ID = "_id";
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

    private static String COLUMN_OBJECTIVE_ID = "_id";
    private static String COLUMN_OBJECTIVE_ACCOUNT_ID = "account_id";
    /**
     * Year and month are kept as separate columns, so range queries over a period must compare
     * both.
     */
    private static String COLUMN_OBJECTIVE_YEAR = "year";
    private static String COLUMN_OBJECTIVE_MONTH = "month";
    private static String COLUMN_OBJECTIVE_TARGET = "objective";
  


    private static String COLUMN_BUNDLE_ID="_id";
    private static String COLUMN_BUNDLE_LINENO="lineno";
    private static String COLUMN_BUNDLE_TYPE="btype";
    private static String COLUMN_BUNDLE_PRODUCT_NO="productno";
    private static String COLUMN_BUNDLE_DESCRIPTION="description";
    private static String COLUMN_BUNDLE_UM="um";
    private static String COLUMN_BUNDLE_QTY="qty";
    
    private static String COLUMN_CART_ID="_id";
    private static String COLUMN_CART_COMPANY="company_code";
    private static String COLUMN_CART_DATE="date";
    private static String COLUMN_CART_DELIVERY="delivery";
    private static String COLUMN_CART_STATUS="status";

    private static String COLUMN_ORDER_ID="_id";
    private static String COLUMN_ORDER_DATE="date";
    private static String COLUMN_ORDER_STATUS="status";
    private static String COLUMN_ORDER_COMPANY="company_code";
    private static String COLUMN_ORDER_SHIPPING="shipping";
    private static String COLUMN_ORDER_ACCOUNTID="account_id";
    private static String COLUMN_ORDER_CARTID="cart_id";
    private static String COLUMN_ORDER_DELIVERY_FEE="delivery_fee";
    private static String COLUMN_ORDER_PAY_METHOD="pay_method";
    private static String COLUMN_ORDER_TYPE="type";
    private static String COLUMN_ORDER_COMMENT1="comment1";
    private static String COLUMN_ORDER_COMMENT2="comment2";
    private static String COLUMN_ORDER_SIGNATURE="signature";
    private static String COLUMN_ORDER_REFNUMBER="refNumber";
    private static String COLUMN_ORDER_SHIPPING_WEEK="shipping_week";

    private static String COLUMN_CARTITEM_PRODUCT="product_sku";
    private static String COLUMN_CARTITEM_QTY="qty";
    private static String COLUMN_CARTITEM_PRICE="price";
    private static String COLUMN_CARTITEM_CARTID="cart_id";
    private static String COLUMN_CARTITEM_DISCOUNTTYPE="discount_type";
    private static String COLUMN_CARTITEM_DISCOUNTVALUE="discount_value";
    private static String COLUMN_CARTITEM_SALESUNIT="sales_unit";

    private static String COLUMN_ACCOUNT_ID="_id";
    private static String COLUMN_ACCOUNT_NAME="name";
    private static String COLUMN_ACCOUNT_LOGIN="login";
    private static String COLUMN_ACCOUNT_PASSWORD="password";
    private static String COLUMN_ACCOUNT_ACCESS="access";
    private static String COLUMN_ACCOUNT_PHONE="phone";
    private static String COLUMN_ACCOUNT_EMAIL="email";
    private static String COLUMN_ACCOUNT_CLEARANCE="DiscClearance";
    private static String COLUMN_ACCOUNT_COUNTRY="country";

    private static String COLUMN_COMPANY_CODE="company_code";
    private static String COLUMN_COMPANY_NAME="company_name";
    private static String COLUMN_COMPANY_NAME2="company_name2";
    private static String COLUMN_COMPANY_FAXNO="company_faxnumber";
    private static String COLUMN_COMPANY_SIRET="company_siret";
    private static String COLUMN_COMPANY_EMAIL="email";
    private static String COLUMN_COMPANY_ZIPCODE="zipcode";
    private static String COLUMN_COMPANY_COMMERCIALCODE="commercial_code";
    private static String COLUMN_COMPANY_FAMILY="family";
    private static String COLUMN_COMPANY_APE="customer_ape";
    private static String COLUMN_COMPANY_COUNTRY_CODE="country_code";
    private static String COLUMN_COMPANY_PHONE="telephone";
    /**
     * The column behind this constant is name, the same text as COLUMN_ACCOUNT_NAME and
     * COLUMN_PRODUCT_NAME. Both sides of a join involving those tables must be qualified.
     */
    private static String COLUMN_COMPANY_TELEX="name";
    private static String COLUMN_COMPANY_CITY="city";
    private static String COLUMN_COMPANY_INVOICEADDRESS1="address_invoice_1";
    private static String COLUMN_COMPANY_INVOICEADDRESS2="address_invoice_2";
    private static String COLUMN_COMPANY_INVOICEADDRESS3="address_invoice_3";
    private static String COLUMN_COMPANY_DELIVERYADDRESS1="address_delivery_1";
    private static String COLUMN_COMPANY_DELIVERYADDRESS2="address_delivery_2";
    private static String COLUMN_COMPANY_DELIVERYADDRESS3="address_delivery_3";
    private static String COLUMN_COMPANY_BANK_SWIFT="bankSWIFT";
    private static String COLUMN_COMPANY_BANK_IBAN="bankIBAN";
    private static String COLUMN_COMPANY_BANK_NAME="bankName";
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
    private static String COLUMN_COMPANY_STOCKCAPITAL = "StockCapital";
    private static String COLUMN_COMPANY_BANKCODE = "BankCode";
    private static String COLUMN_COMPANY_COUNTRYREGIONCODE = "CountryRegionCode";

    private static String COLUMN_COMPANY_ACCOUNTNO = "accountNo";
    private static String COLUMN_COMPANY_ORIGIN = "origin";
    private static String COLUMN_COMPANY_COMPTA = "compta";
    private static String COLUMN_COMPANY_COMMENT = "commentaire";
    private static String COLUMN_COMPANY_LEAD_NUMBER = "leadNumber";
    private static String COLUMN_COMPANY_ORDER_COUNT1="orderCount1";
    private static String COLUMN_COMPANY_ORDER_COUNT2="orderCount2";

    private static String COLUMN_COMPANY_ACTION_COUNT1="actionCount1";
    private static String COLUMN_COMPANY_ACTION_COUNT2="actionCount2";



    private static String COLUMN_PROSPECT_STATE = "prospectState";
    private static String COLUMN_PROSPECT_POTENTIAL = "prospectPotential";
    private static String COLUMN_PROSPECT_REFERENCE = "reference";
    private static String COLUMN_PROSPECT_TEMPERATURE = "temperature";
    private static String COLUMN_PROSPECT_NEW_POTENTIAL = "potential";
    private static String COLUMN_PROSPECT_FIRSTNAME="firstname";
    private static String COLUMN_PROSPECT_LASTNAME="lastname";

    private static String COLUMN_PRODUCT_SKU="sku";
    private static String COLUMN_PRODUCT_TYPE="type";
    private static String COLUMN_PRODUCT_CATEGORY="category";
    private static String COLUMN_PRODUCT_SUBCATEGORY="subcategory";
    private static String COLUMN_PRODUCT_WEBSITE="website";
    private static String COLUMN_PRODUCT_NAME="name";
    private static String COLUMN_PRODUCT_DESCRIPTION="description";
    private static String COLUMN_PRODUCT_SHORTDESCRIPTION="shortdescription";
    private static String COLUMN_PRODUCT_METADESCRIPTION="metadescription";
    private static String COLUMN_PRODUCT_METAKEYWORD="metakeyword";
    private static String COLUMN_PRODUCT_METATITLE="metatitle";     
    private static String COLUMN_PRODUCT_PRICE="price";
    private static String COLUMN_PRODUCT_IMAGE="image";
    private static String COLUMN_PRODUCT_IMAGELABEL="imagelabel";
    private static String COLUMN_PRODUCT_IMAGEFETCHED="imagefetched";
    private static String COLUMN_PRODUCT_PRODUCTTYPE="producttype";
    private static String COLUMN_PRODUCT_MATERIAL="material";
    private static String COLUMN_PRODUCT_COLORFILTER="colorfilter";
    private static String COLUMN_PRODUCT_CAPACITY="capacity";
    private static String COLUMN_PRODUCT_OFFER="offer";
    private static String COLUMN_PRODUCT_PRODUCTLINE="productline";
    private static String COLUMN_PRODUCT_SALESUNIT="salesunit";
    private static String COLUMN_PRODUCT_SHOWROOM_CATEGORY="show_category";
    private static String COLUMN_PRODUCT_SHOWROOM_SUBCATEGORY="show_subcategory";
    private static String COLUMN_PRODUCT_WEB_CATEGORY= "web_category";
    private static String COLUMN_PRODUCT_WEB_SUBCATEGORY="web_subcategory";
    private static String COLUMN_PRODUCT_STOCK_STATE="stockState";
    private static String COLUMN_PRODUCT_STOCK_QTY="stockQty";
    private static String COLUMN_PRODUCT_STOCK_AVAIL = "stockAvailability";
    private static String COLUMN_PRODUCT_STOCK_NEW_QTY="stockNewQty";
    private static String COLUMN_PRODUCT_SALESUNIT1="salesunit1";
    private static String COLUMN_PRODUCT_SALESUNIT2="salesunit2";
    private static String COLUMN_PRODUCT_SALESUNIT3="salesunit3";

    private static String COLUMN_PRODUCT_ITEM_DISC_GROUP="itemdiscgroup";
    private static String COLUMN_PRODUCT_ASSORTMENT="assortment";
    private static String COLUMN_PRODUCT_STATE="state";
    private static String COLUMN_PRODUCT_IMAGECOUNT="imagecount";
    private static String COLUMN_PRODUCT_EAN="ean";
    private static String COLUMN_PRODUCT_FAMILY_CATEGORY="family_category";
    private static String COLUMN_PRODUCT_FAMILY_SUBCATEGORY="family_subcategory";

    private static String COLUMN_PRODUCT_TAX_NAME="taxName";
    private static String COLUMN_PRODUCT_TAX_TYPE="taxType";
    private static String COLUMN_PRODUCT_TAX_CODE="taxCode";
    private static String COLUMN_PRODUCT_PRIORITY="priority";
    private static String COLUMN_PRODUCT_PRIORITY_CATALOG="priority2";

    private static String COLUMN_PRICETIERS_SKU="sku";
    private static String COLUMN_PRICETIERS_QTY="qty";
    private static String COLUMN_PRICETIERS_PRICE="price";

    private static String COLUMN_DIMENSIONS_SKU="sku";
    private static String COLUMN_DIMENSIONS_HEIGHT="height";
    private static String COLUMN_DIMENSIONS_WIDTH="width";
    private static String COLUMN_DIMENSIONS_WIDTHDEPTH="widthdepth";
    private static String COLUMN_DIMENSIONS_DIAMETER="diameter";

    private static String COLUMN_CUSTOMER_ID="_id";
    private static String COLUMN_CUSTOMER_SALUTATION="salutation";
    private static String COLUMN_CUSTOMER_FIRSTNAME="firstname";
    private static String COLUMN_CUSTOMER_LASTNAME="lastname";
    private static String COLUMN_CUSTOMER_POSITION="position";
    private static String COLUMN_CUSTOMER_EMAIL="email";
    private static String COLUMN_CUSTOMER_PHONE="phone";
    private static String COLUMN_CUSTOMER_FAX="fax";
    private static String COLUMN_CUSTOMER_COMPANYNAME="companyname";
    private static String COLUMN_CUSTOMER_COMMERCIALNAME = "commercialname";

    private static String COLUMN_VISIT_ID="_id";
    private static String COLUMN_VISIT_DATE="date";
    private static String COLUMN_VISIT_COMPANYCODE="company_code";
    private static String COLUMN_VISIT_COMMENT="comment";
    private static String COLUMN_VISIT_REASON="reason";
    private static String COLUMN_VISIT_STATUS="status";
    private static String COLUMN_VISIT_ACTION="action";

    private static String COLUMN_CATALOG_PAGE="page";
    private static String COLUMN_CATALOG_PRODUCTS="listProducts";
    private static String COLUMN_CATALOG_IMGFULL="imageFull";
    private static String COLUMN_CATALOG_IMAGEFETCHED="imagefetched";
    private static String COLUMN_CATALOG_CATEGORY="category";



    /**
     * These ERP column names use mixed case. SQLite matches identifiers without regard to case, so
     * a column differing only in case from another in the same table cannot exist.
     */
    private static String TABLE_NAME_ERP_ENTETEVENTE="erp_ENTETEVENTE";
    private static String COLUMN_ERP_ENTETEVENTE_DOCTYPE="DocumentType";
    private static String COLUMN_ERP_ENTETEVENTE_SELLTO="SelltoCustomerNo";
    private static String COLUMN_ERP_ENTETEVENTE_NO="No";
    private static String COLUMN_ERP_ENTETEVENTE_YOURREF="YourReference";
    private static String COLUMN_ERP_ENTETEVENTE_SHIPTO="ShiptoCode";
    private static String COLUMN_ERP_ENTETEVENTE_PAYMENTTERMS="PaymentTermsCode";
    private static String COLUMN_ERP_ENTETEVENTE_SALESPERON="SalespersonCode";
    private static String COLUMN_ERP_ENTETEVENTE_DOCDATE="DocDate";
    private static String COLUMN_ERP_ENTETEVENTE_PAYMENTMETHOD="PaymentMethodCode";
    private static String COLUMN_ERP_ENTETEVENTE_DELIVERYDATE="RequestedDeliveryDate";
    private static String COLUMN_ERP_ENTETEVENTE_ORIGIN ="Origin";
    private static String COLUMN_ERP_ENTETEVENTE_COMMENT1 ="Comment1";
    private static String COLUMN_ERP_ENTETEVENTE_COMMENT2 ="Comment2";
    private static String COLUMN_ERP_ENTETEVENTE_SIGNATURE ="Signature";

    /**
     * Line tables share the names DocumentType and No with erp_ENTETEVENTE, so queries joining the
     * two must qualify those columns.
     */
    private static String TABLE_NAME_ERP_LIGNEVENTE="erp_LIGNEVENTE";
    private static String COLUMN_ERP_LIGNEVENTE_DOCTYPE="DocumentType";
    private static String COLUMN_ERP_LIGNEVENTE_DOCNO="DocumentNo";
    private static String COLUMN_ERP_LIGNEVENTE_LINENO="LineNo";
    private static String COLUMN_ERP_LIGNEVENTE_TYPE="Type";
    private static String COLUMN_ERP_LIGNEVENTE_NO="No";
    private static String COLUMN_ERP_LIGNEVENTE_QTY="Quantity";
    private static String COLUMN_ERP_LIGNEVENTE_UNITOFMEASURE="UnitofMeasureCode";
    private static String COLUMN_ERP_LIGNEVENTE_UNITPRICE="UnitPrice";
    private static String COLUMN_ERP_LIGNEVENTE_LINEDISC="LineDiscountPrt";
    private static String COLUMN_ERP_LIGNEVENTE_AMOUNT="Amount";
    private static String COLUMN_ERP_LIGNEVENTE_QTYBASE="QuantityBase";
    private static String COLUMN_ERP_LIGNEVENTE_MOTIF="Motif";

    /**
     * SimpleDateFormat keeps mutable parse state. Because the singleton shares this instance
     * across all callers, two threads must never parse or format with it at the same time.
     * Locale.FRENCH affects only the locale-dependent parts of a pattern, such as month or day
     * names.
     */
    final SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss", Locale.FRENCH);
    /**
     * Day comes first, then month, then a two-digit year. So 05/03/.. is the fifth of March, not
     * the third of May. With yy, SimpleDateFormat puts a two-digit year in the century window that
     * runs from 80 years before to 20 years after the moment the formatter was created. The same
     * thread-sharing rule as for parser applies.
     */
    final SimpleDateFormat parser2 = new SimpleDateFormat("dd/MM/yy", Locale.FRENCH);

    /**
     * A compiled SQLiteStatement stays bound to the database it was compiled on and is unusable
     * once that database is closed. These fields therefore belong together with batchDB: when
     * batchDB is replaced or closed, every non-null statement below must be closed and compiled
     * again. A null field means it has not been compiled yet.
     */
    private SQLiteDatabase batchDB =null;
    private SQLiteStatement updateProductStmt = null;
    private SQLiteStatement updateCompanyStmt = null;
    private SQLiteStatement updateProspectStmt = null;
    private SQLiteStatement updateProductWebCategoriesStmt = null;
    private SQLiteStatement deleteProductDimensionsStmt =null;
    private SQLiteStatement insertProductDimensionsStmt = null;
    private SQLiteStatement deletePriceTiersStmt = null;
    private SQLiteStatement insertPriceTiersStmt = null;
    private SQLiteStatement updateProductPriceStmt = null;
    private SQLiteStatement updateProductStockStmt =null;
    private SQLiteStatement updateCompanyAddrStmt = null;
    private SQLiteStatement updateCatalogStmt = null;

    private TabletSocadisSqliteDAL() {
        // 1 - constructeur privé, empeche d'instancier directement la classe en dehors de la classe
    }

	/**
	 * Being static synchronized, this locks on the class object, so at most one instance is ever
	 * created. After the first call it always returns that same object, and nothing here resets
	 * it. All state below, including the semaphore and the two formatters, is therefore
	 * process-wide.
	 */
	public static synchronized TabletSocadisSqliteDAL getInstance() {

        // 2 - correction problème de multi-threading, si 2 thread appellent en même temps
        if(singletonObject==null) {
            singletonObject=new TabletSocadisSqliteDAL();
        }

        return singletonObject;
	}
	
	/**
	 * The class does not implement Cloneable, and this override always throws. A copy can never be
	 * made this way, so the single-instance rule holds even for code that can call clone.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// 5 - on interdit de cloner la classe, donc on renvoit une exception
		throw new CloneNotSupportedException();
	}

    /**
     * One permit makes this a mutual-exclusion lock shared by every user of the singleton. A
     * Semaphore is not reentrant: a thread that already holds the permit and calls acquire again
     * blocks itself forever. Every acquire needs exactly one release on every path, exceptions
     * included, or all later callers wait. A second release adds a permit, and then two threads
     * can get in at once.
     */
    Semaphore semaphore = new Semaphore(1);

}
