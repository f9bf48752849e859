package com.zalsatro.tablet.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.util.Log;
import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.DGUtil;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.act.action.ActionActivity;
import com.zalsatro.tablet.act.history.HistoryActivity;
import com.zalsatro.tablet.model.ActionEntry;
import com.zalsatro.tablet.model.BundleItem;
import com.zalsatro.tablet.model.BundleKit;
import com.zalsatro.tablet.model.Capacity;
import com.zalsatro.tablet.model.Cart;
import com.zalsatro.tablet.model.CartItem;
import com.zalsatro.tablet.model.CartStatus;
import com.zalsatro.tablet.model.Company;
import com.zalsatro.tablet.model.CompanyBase;
import com.zalsatro.tablet.model.CompanyStatus;
import com.zalsatro.tablet.model.Customer;
import com.zalsatro.tablet.model.CustomerYearlySalesEntry;
import com.zalsatro.tablet.model.Dimensions;
import com.zalsatro.tablet.model.HistoryEntry;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.model.Objective;
import com.zalsatro.tablet.model.Order;
import com.zalsatro.tablet.model.OrderStatus;
import com.zalsatro.tablet.model.PageCatalog;
import com.zalsatro.tablet.model.PriceTiers;
import com.zalsatro.tablet.model.Product;
import com.zalsatro.tablet.model.ProductBase;
import com.zalsatro.tablet.model.Prospect;
import com.zalsatro.tablet.model.ProspectBase;
import com.zalsatro.tablet.model.Visit;
import com.zalsatro.tablet.model.VisitStatus;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;

/**
 * Each public method opens its own DatabaseHelper, runs one query and closes the database before
 * returning, so no connection outlives a call.
 *
 * Data access for the products, catalog and bundle tables. Each call opens its own helper and
 * database and closes the database before returning.
 *
 * Column name constants for products and companies, and the helpers that turn
 * Product, Company and Prospect objects into ContentValues rows.
 *
 * Data access for the tablet's local SQLite store. Every read opens its own DatabaseHelper and
 * closes the database before returning, so no connection is kept between calls.
 *
 * Data access for the local SQLite store of products, customers, accounts and catalog pages. Each
 * public method opens its own helper and closes the database before returning. The string
 * constants are table and column names, and they must match the stored schema for the cursor
 * readers to find their columns.
 *
 * Read-only lookups for the company and prospect lists. Each method opens its own helper and
 * database and closes the cursor and the database before returning. Results hold only code and
 * name, ordered by company name.
 *
 * Reads companies, prospects and accounts from the local SQLite database. Each public method
 * builds its own DatabaseHelper and closes the database before returning, so no connection
 * outlives a call.
 *
 * Data access for the prospect and company tables. Apart from the batch path in
 * deleteAllCompanies, each method opens its own DatabaseHelper connection and closes the database
 * before returning, so no connection is kept between calls.
 *
 * Data access for visits and orders in the local SQLite database. Each public method opens its own
 * helper and database and closes both before returning, so returned objects are fully built from
 * the cursor first.
 *
 * Data access for the tablet's SQLite store. Every public method that takes no database opens its
 * own DatabaseHelper and closes the database before it returns, so no connection is kept between
 * calls.
 *
 * Methods that take a SQLiteDatabase use the caller's handle and never close it or start
 * transactions. The others open their own handle through DatabaseHelper and close it before
 * returning.
 */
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
    final SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.FRENCH);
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
        // constructeur privé, empeche d'instancier directement la classe en dehors de la classe
    }

	/**
	 * Being static synchronized, this locks on the class object, so at most one instance is ever
	 * created. After the first call it always returns that same object, and nothing here resets
	 * it. All state below, including the semaphore and the two formatters, is therefore
	 * process-wide.
	 */
	public static synchronized TabletSocadisSqliteDAL getInstance() {

        // correction problème de multi-threading, si 2 thread appellent en même temps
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
		// on interdit de cloner la classe, donc on renvoit une exception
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
	

	/**
	 * The numbers are the stable form of each mode; fromInt converts them back.
	 */
	public enum GroupingMode {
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

        private GroupingMode(int Value) {
            this._value = Value;
        }

        public int value() {
            return _value;
        }

        /**
         * Each case must match the number passed to the constructor above, so that
         * fromInt(mode.value()) returns mode. Any other number throws.
         */
        public static GroupingMode fromInt(int readInt) throws Exception {
			switch (readInt)
			{
				case 0:
					return GroupingMode.WEB;
				case 1:
					return GroupingMode.CATALOG;
				case 2:
					return GroupingMode.SHOWROOM;
				case 3:
					return GroupingMode.BY_SKU;
				case 4:
					return GroupingMode.PRINT_CATALOG;
				case 5:
					return GroupingMode.FAMILY;
				case 6:
					return GroupingMode.BY_COLLECTION;
				case 7:
					return GroupingMode.BY_FILTER;
				case 8:
					return GroupingMode.COLLECTION;
				default:
					throw new Exception("Incorrect grouping mode!");
			}
        }
    }

	/**
	 * DatabaseHelper is an inner class, so a static method needs a throwaway outer instance to
	 * build one. An IOException is only logged, and the caller gets no signal that creation
	 * failed.
	 */
	public static void createDatabase() {
		TabletSocadisSqliteDAL dal = new TabletSocadisSqliteDAL();
		DatabaseHelper db = dal.new DatabaseHelper(CECTabletApp.getContext());		
		try {
			db.createDataBase();
		} catch (IOException e) {
			Log.e(LOG_TAG, "createDatabase IOException " + e.getLocalizedMessage());
		}
	}
	
	/**
	 * The caller owns the returned writable database and has to close it.
	 */
	public SQLiteDatabase getDatabase() {
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		return dh.getWritableDatabase();
	}
	
	/**
	 * Loads every product with all columns, ordered by SKU, and closes the cursor and the database
	 * before returning.
	 */
	public List<Product> getProducts() {
		List<Product> res = new ArrayList<Product>();

		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME_PRODUCTS, new String[] {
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
				COLUMN_PRODUCT_PRIORITY_CATALOG
		}, null, null, null, null, COLUMN_PRODUCT_SKU, null);
		if (cursor != null) {
			// On an empty result moveToFirst finds no row and isAfterLast is already true, so the
			// loop adds nothing and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Product r = getProductFromCursor(cursor);
				res.add(r);
				cursor.moveToNext();
			}
			cursor.close();
		}
		// The database is closed only after the cursor, because the cursor reads from it.
		db.close();
		return res;
	}
	
	public String[] getProductCategories() {
		return getProductCategories(GroupingMode.CATALOG);
	}
	
	public String[] getProductCategories(GroupingMode mode) {
		String column = "";
		// CATALOG and COLLECTION share the category column. BY_SKU, PRINT_CATALOG, BY_COLLECTION
		// and BY_FILTER have no category column and get an empty array without opening the
		// database.
		switch (mode) {
			case CATALOG:
			case COLLECTION:
				column = COLUMN_PRODUCT_CATEGORY;
				break;
			case SHOWROOM:
				column = COLUMN_PRODUCT_SHOWROOM_CATEGORY;
				break;
			case WEB:
				column = COLUMN_PRODUCT_WEB_CATEGORY;
				break;
			case FAMILY:
				column = COLUMN_PRODUCT_FAMILY_CATEGORY;
				break;
			default:
				return new String[0];	
			}
		// The column name goes into the SQL text, so it must only ever come from the column
		// constants set above.
		String query = String.format("SELECT DISTINCT %s FROM %s ORDER BY %s", column, TABLE_NAME_PRODUCTS, column);
		ArrayList<String> res = new ArrayList<String>();
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String category = cursor.getString(cursor.getColumnIndex(column));
				// Null and empty values both turn into the same no-category label, so DISTINCT
				// alone can leave two entries here. The contains check keeps one, and ORDER BY
				// puts both before any text, so the label comes first.
				if (category == null || category.length() == 0)
					category = CECTabletApp.getContext().getString(R.string.no_category);
				if (!res.contains(category))
					res.add(category);
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		String[] stockArr = new String[res.size()];
		stockArr = res.toArray(stockArr);
		// Only CATALOG gets "All Catalogs" at index 0, so in that mode each category sits one
		// position later than in the query result.
		if (mode == GroupingMode.CATALOG) {
			// Prepend the "All Catalogs" entry before the categories
			String[] resTmp = new String[res.size()+1];
			resTmp[0] = "All Catalogs";
			System.arraycopy(stockArr, 0, resTmp, 1, stockArr.length);
			stockArr = resTmp;
		}
		return stockArr;
	}
	
	public long getProductsBaseCount(String category) {
		return getProductsBaseCount(GroupingMode.CATALOG, category);
	}		
	public long getProductsBaseCount(GroupingMode mode, String category) {
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		String whereClause = null;
		String[] whereClauseArgs = null;
		// This filter must stay identical to the one in getProductsBase, or the count will not
		// match the pages; with 45 rows and pageSize 20 there are pages 0, 1 and 2.
		if (category != null) {
			if (category.length()>0) {
				whereClause = getWhereClauseByCategory(mode);
				whereClauseArgs = new String[] { category };
			}
			else {
				whereClause = "length(" + getColumnCategoryFromGrouping(mode) + ") < 1";
				whereClauseArgs = new String[0];
			}
		}
		// A null whereClause counts the whole table.
		long productsCount = DatabaseUtils.queryNumEntries(db, TABLE_NAME_PRODUCTS, whereClause, whereClauseArgs);
		db.close();
		return productsCount;
	}
	
	public List<ProductBase> getProductsBase(String category, int page, int pageSize) {
		return getProductsBase(GroupingMode.CATALOG, category, page, pageSize);
	}
	
	public List<ProductBase> getProductsBase(GroupingMode mode, String category, int page, int pageSize) {
		List<ProductBase> res = new ArrayList<ProductBase>();
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		String whereClause = null;
		String[] whereClauseArgs = null;
		// A null category applies no filter and returns every product. An empty category selects
		// rows whose grouping column has length below 1. That clause has no placeholder, so it
		// gets an empty argument array.
		if (category != null) {
			if (category.length()>0)
			{
				whereClause = getWhereClauseByCategory(mode);
				whereClauseArgs = new String[] { category };
			}
			else
			{
				whereClause = "length(" + getColumnCategoryFromGrouping(mode) + ") < 1";
				whereClauseArgs = new String[0];
			}
		}
		Cursor cursor = db.query(
				TABLE_NAME_PRODUCTS,
				new String[] {
						COLUMN_PRODUCT_IMAGE,
						COLUMN_PRODUCT_CATEGORY,
						COLUMN_PRODUCT_SUBCATEGORY,
						COLUMN_PRODUCT_SHOWROOM_CATEGORY,
						COLUMN_PRODUCT_SHOWROOM_SUBCATEGORY,
						COLUMN_PRODUCT_WEB_CATEGORY,
						COLUMN_PRODUCT_WEB_SUBCATEGORY,
						COLUMN_PRODUCT_IMAGEFETCHED,
						COLUMN_PRODUCT_NAME,
						COLUMN_PRODUCT_SHORTDESCRIPTION,
						COLUMN_PRODUCT_PRICE,
						COLUMN_PRODUCT_SKU,
						COLUMN_PRODUCT_FAMILY_CATEGORY,
						COLUMN_PRODUCT_FAMILY_SUBCATEGORY,
						COLUMN_PRODUCT_OFFER, 
						COLUMN_PRODUCT_STOCK_STATE,
						COLUMN_PRODUCT_ITEM_DISC_GROUP,
						COLUMN_PRODUCT_STATE,
						COLUMN_PRODUCT_IMAGECOUNT,
						COLUMN_PRODUCT_PRIORITY,
						COLUMN_PRODUCT_PRIORITY_CATALOG
				},
				whereClause, whereClauseArgs, 
				null, null, COLUMN_PRODUCT_SKU,
				String.format("%d,%d", page*pageSize, pageSize));

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ProductBase r = getProductBaseFromCursor(cursor);
				res.add(r);
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		return res;
	}
	
	/**
	 * Always groups by CATALOG and has no LIMIT, so every matching row is loaded at once; the
	 * priority columns are read only here among the ProductBase queries.
	 */
	public List<ProductBase> getProductsBaseForCategory(String category) {
		List<ProductBase> res = new ArrayList<ProductBase>();
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		String whereClause = null;
		String[] whereClauseArgs = null;
		if (category != null) {
			if (category.length()>0)
			{
				whereClause = getWhereClauseByCategory(GroupingMode.CATALOG);
				whereClauseArgs = new String[] { category };
			}
			else
			{
				whereClause = "length(" + getColumnCategoryFromGrouping(GroupingMode.CATALOG) + ") < 1";
				whereClauseArgs = new String[0];
			}
		}
		Cursor cursor = db.query(
				TABLE_NAME_PRODUCTS,
				new String[] {
						COLUMN_PRODUCT_IMAGE,
						COLUMN_PRODUCT_CATEGORY,
						COLUMN_PRODUCT_SUBCATEGORY,
						COLUMN_PRODUCT_SHOWROOM_CATEGORY,
						COLUMN_PRODUCT_SHOWROOM_SUBCATEGORY,
						COLUMN_PRODUCT_WEB_CATEGORY,
						COLUMN_PRODUCT_WEB_SUBCATEGORY,
						COLUMN_PRODUCT_IMAGEFETCHED,
						COLUMN_PRODUCT_NAME,
						COLUMN_PRODUCT_SHORTDESCRIPTION,
						COLUMN_PRODUCT_PRICE,
						COLUMN_PRODUCT_SKU,
						COLUMN_PRODUCT_FAMILY_CATEGORY,
						COLUMN_PRODUCT_FAMILY_SUBCATEGORY,
						COLUMN_PRODUCT_OFFER, 
						COLUMN_PRODUCT_STOCK_STATE,
						COLUMN_PRODUCT_ITEM_DISC_GROUP,
						COLUMN_PRODUCT_STATE,
						COLUMN_PRODUCT_IMAGECOUNT,
						COLUMN_PRODUCT_PRIORITY,
						COLUMN_PRODUCT_PRIORITY_CATALOG
				},
				whereClause, whereClauseArgs, 
				null, null, COLUMN_PRODUCT_SKU,
				null);

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ProductBase r = getProductBaseFromCursor(cursor);
				res.add(r);
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		return res;
	}		

	/**
	 * Returns the single product at position index within the filtered, SKU-ordered set, using the
	 * same category rules as getProductsBase.
	 */
	public Product getProduct(GroupingMode mode, String category, int index) {
		Product res = null;
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		String whereClause = null;
		String[] whereClauseArgs = null;
		if (category != null) {
			if (category.length()>0)
			{ 
				whereClause = getWhereClauseByCategory(mode);
				whereClauseArgs = new String[] { category };
			}
			else
			{
				whereClause = "length(" + getColumnCategoryFromGrouping(mode) + ") < 1";
				whereClauseArgs = new String[0];
			}
		}
		Cursor cursor = db.query(
				TABLE_NAME_PRODUCTS,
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
						COLUMN_PRODUCT_ASSORTMENT,
						COLUMN_PRODUCT_STATE,
						COLUMN_PRODUCT_ITEM_DISC_GROUP, 
						COLUMN_PRODUCT_IMAGECOUNT, 
						COLUMN_PRODUCT_EAN,
						COLUMN_PRODUCT_FAMILY_CATEGORY,
						COLUMN_PRODUCT_FAMILY_SUBCATEGORY,
						COLUMN_PRODUCT_TAX_NAME,
						COLUMN_PRODUCT_TAX_TYPE,
						COLUMN_PRODUCT_TAX_CODE,
						COLUMN_PRODUCT_PRIORITY,
						COLUMN_PRODUCT_PRIORITY_CATALOG
				},
				whereClause, whereClauseArgs, 
				null, null, COLUMN_PRODUCT_SKU,
				String.format("%d,1", index));

		if (cursor != null) {
			cursor.moveToFirst();
			res = getProductFromCursor(cursor);
			// index is a zero-based offset into the SKU-ordered rows, so "%d,1" skips index rows
			// and reads one; index 5 gives "5,1", the sixth product by SKU.
			res.setDimension(getDimensionForProduct(res.getSku()));
			// Dimension and price tiers are attached by SKU after the row is read, while this
			// method's database is still open.
			res.setPriceTiers(getPriceTiersForProduct(res.getSku()));
			cursor.close();
		}
		db.close();
		return res;
	}

    public List<ProductBase> getProductsBase()
    {
        return getProductsBase(false);
    }

    public List<ProductBase> getProductsBase(boolean filterOutOfStockProducts)
    {
        List<ProductBase> res = new ArrayList<ProductBase>();

        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();



        String filterClause = null;
        String[] filterClauseArgs = null;
        if(filterOutOfStockProducts)
        {
            // Drops a row only when both conditions hold. A product that is out of stock but in
            // any other state, or is NR but in stock, stays. Under SQL three-valued logic, a row
            // whose stock state is NULL while its state is NR also fails the NOT and is dropped.
            filterClause = "NOT ( " + COLUMN_PRODUCT_STOCK_STATE + " = ? AND "+COLUMN_PRODUCT_STATE+" = ? )";
            filterClauseArgs = new String[] {"Rupture", "NR"};

        }


        // Results are ordered by SKU, the seventh argument of query.
        Cursor cursor = db.query(TABLE_NAME_PRODUCTS,
                new String[] {
                        COLUMN_PRODUCT_IMAGE,
                        COLUMN_PRODUCT_CATEGORY,
                        COLUMN_PRODUCT_SUBCATEGORY,
                        COLUMN_PRODUCT_SHOWROOM_CATEGORY,
                        COLUMN_PRODUCT_SHOWROOM_SUBCATEGORY,
                        COLUMN_PRODUCT_WEB_CATEGORY,
                        COLUMN_PRODUCT_WEB_SUBCATEGORY,
                        COLUMN_PRODUCT_IMAGEFETCHED,
                        COLUMN_PRODUCT_NAME,
                        COLUMN_PRODUCT_SHORTDESCRIPTION,
                        COLUMN_PRODUCT_PRICE,
                        COLUMN_PRODUCT_SKU,
                        COLUMN_PRODUCT_IMAGECOUNT,
                        COLUMN_PRODUCT_EAN,
                        COLUMN_PRODUCT_FAMILY_CATEGORY,
                        COLUMN_PRODUCT_FAMILY_SUBCATEGORY,
                        COLUMN_PRODUCT_OFFER,
                        COLUMN_PRODUCT_STOCK_STATE,
                        COLUMN_PRODUCT_ITEM_DISC_GROUP,
                        COLUMN_PRODUCT_STATE,
                        COLUMN_PRODUCT_PRIORITY,
                        COLUMN_PRODUCT_PRIORITY_CATALOG

                },
                filterClause,
                filterClauseArgs
                ,
                null,null,COLUMN_PRODUCT_SKU, null
        );


        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                ProductBase r = getProductBaseFromCursor(cursor);
                res.add(r);

                cursor.moveToNext();
            }
            // Make sure to close the cursor
            cursor.close();
        }

        db.close();
        return res;
    }

    public List<ProductBase> getProductsBase(String searchQuery, Integer minQty)
    {
        List<ProductBase> res = new ArrayList<ProductBase>();

        String selection = null;
        String[] selectionArgs = null;
        // The query is trimmed first. A blank or null query adds no SKU filter, and the bundle
        // lookup below is skipped. With text present, it is matched as a substring of the SKU.
        if(searchQuery!=null)
        {
            searchQuery = searchQuery.trim();
            if (searchQuery.length()>0)
            {
                selection = "(" + COLUMN_PRODUCT_SKU + " LIKE ? ) ";
                selectionArgs = new String[]{"%" + searchQuery + "%"};
            }
        }

        // Any non-null minQty restricts results to the NR and ACTIF states. This applies even when
        // minQty is 0 or negative, which adds no quantity bound.
        if(minQty!=null)
        {
            String criteria = COLUMN_PRODUCT_STATE+" IN ('NR','ACTIF')  ";
            if(selection!=null)
            {
                selection = selection + " AND " + criteria ;
            }
            else
            {
                selection = criteria;
            }
            // Adds a strict lower bound: with minQty 3, a stock quantity of 3 is excluded. The
            // argument is appended after the search argument so it lines up with the second
            // placeholder. For example, search "ab" and minQty 3 give the args {"%ab%", "3"}.
            if (minQty>0)
            {
                selection = selection + " AND " + COLUMN_PRODUCT_STOCK_QTY + " > ?";
                String[] a2;
                if(selectionArgs !=null)
                {
                    a2 = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
                }
                else
                {
                    a2 = new String[1];
                }
                a2[a2.length-1] = Integer.toString(minQty);
                selectionArgs = a2;
            }
        }



        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME_PRODUCTS,
                new String[] {
                        COLUMN_PRODUCT_IMAGE,
                        COLUMN_PRODUCT_CATEGORY,
                        COLUMN_PRODUCT_SUBCATEGORY,
                        COLUMN_PRODUCT_SHOWROOM_CATEGORY,
                        COLUMN_PRODUCT_SHOWROOM_SUBCATEGORY,
                        COLUMN_PRODUCT_WEB_CATEGORY,
                        COLUMN_PRODUCT_WEB_SUBCATEGORY,
                        COLUMN_PRODUCT_IMAGEFETCHED,
                        COLUMN_PRODUCT_NAME,
                        COLUMN_PRODUCT_SHORTDESCRIPTION,
                        COLUMN_PRODUCT_PRICE,
                        COLUMN_PRODUCT_SKU,
                        COLUMN_PRODUCT_IMAGECOUNT,
                        COLUMN_PRODUCT_EAN,
                        COLUMN_PRODUCT_FAMILY_CATEGORY,
                        COLUMN_PRODUCT_FAMILY_SUBCATEGORY,
                        COLUMN_PRODUCT_OFFER,
                        COLUMN_PRODUCT_STOCK_STATE,
                        COLUMN_PRODUCT_ITEM_DISC_GROUP,
                        COLUMN_PRODUCT_STATE,
                        COLUMN_PRODUCT_PRIORITY,
                        COLUMN_PRODUCT_PRIORITY_CATALOG


                },
                selection,
                selectionArgs,
                null,null,COLUMN_PRODUCT_SKU, null
        );

        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                ProductBase r = getProductBaseFromCursor(cursor);
                res.add(r);

                cursor.moveToNext();
            }
            // Make sure to close the cursor
            cursor.close();
        }

        if(searchQuery!=null&&searchQuery.length()>0)
        {
            // No wildcards are added here, so a bundle matches only when its product number equals
            // the whole trimmed query. SQLite compares ASCII letters case-insensitively with LIKE.
            // This lookup ignores minQty.
            selection = "(" + COLUMN_BUNDLE_PRODUCT_NO + " LIKE ? ) ";
            selectionArgs = new String[]{searchQuery};

            Cursor cursor2 = db.query(TABLE_NAME_BUNDLE,
                    new String[]{
                            COLUMN_BUNDLE_ID
                    },
                    selection,
                    selectionArgs,
                    null, null, null, null
            );

            if (cursor2 != null) {
                cursor2.moveToFirst();

                while (!cursor2.isAfterLast()) {

                    // Each matching bundle id is resolved through getProduct while this database
                    // is still open. Ids with no product are skipped, and the ones found are
                    // appended after the SKU matches.
                    ProductBase r = getProduct(cursor2.getString(cursor2.getColumnIndex(COLUMN_BUNDLE_ID)));
                    if(r!=null) {
                        res.add(r);
                    }

                    cursor2.moveToNext();
                }
                // Make sure to close the cursor
                cursor2.close();
            }




        }

        db.close();
        return res;
    }

    public int getProductsCount() {
        int res = 0;
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME_PRODUCTS,
                new String[] { COLUMN_PRODUCT_SKU }, null, null, null, null, COLUMN_PRODUCT_SKU, null);

        if (cursor != null) {
            res = cursor.getCount();
            cursor.close();
        }

        db.close();
        return res;
    }

    public int getProductsWithPriceCount() {

        int res = 0;
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();

        // Products with a zero, negative or NULL price are not counted.
        Cursor cursor = db.query(TABLE_NAME_PRODUCTS,
                new String[] { COLUMN_PRODUCT_SKU }, COLUMN_PRODUCT_PRICE+">0", null, null, null, null, null);

        if (cursor != null) {
            res = cursor.getCount();
            cursor.close();
        }

        db.close();
        return res;
    }

    public boolean upsertProduct(Product product)
    {


        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();


        long resortId = -1;


        // The product row, its dimensions and its price tiers are written in one transaction, so
        // they become visible together. setTransactionSuccessful must come before endTransaction,
        // or the work is rolled back.
        db.beginTransaction();
        Cursor c = db.query(true,TABLE_NAME_PRODUCTS, new String[] {COLUMN_PRODUCT_SKU},
                COLUMN_PRODUCT_SKU + "= ?",
                new String[]{product.getSku()}, null ,null, null, null);

        if(c.getCount()==0) {

            //Pas de doublon


            //On ajoute l'article
            ContentValues cv = getContentValuesFromProduct(product);
            resortId = db.insert(TABLE_NAME_PRODUCTS, null, cv);

        }
        else
        {

            ContentValues cv = getContentValuesFromProduct(product);

            resortId = db.update(TABLE_NAME_PRODUCTS,
                    cv,
                    COLUMN_PRODUCT_SKU + "= ?",
                    new String[]{product.getSku()});
        }
        c.close();

        upsertProductDimensions(db, product.getSku(), product.getDimension());
        upsertProductPriceTiers(db, product.getSku(), product.getPriceTiers());
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();


        // Only the insert branch can report failure: insert gives -1 on error, while update
        // returns a row count, which is zero or more. An update that matched nothing still yields
        // true.
        return resortId>=0;
    }



    public void deleteListOfProduct(ArrayList<String> list)
    {

        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();



        // Builds one placeholder per SKU, so values are bound rather than pasted into the SQL.
        // Three SKUs give "( ?, ?, ? )", and an empty list gives "(  )".
        String csv1line = "( ";
        String[] skuArgs = new String[list.size()];
        int i=0;
        for(String current : list) {
            csv1line=csv1line+"?";
            skuArgs[i] = current;
            if(i<list.size()-1) {
                csv1line=csv1line+", ";
            }
            i++;
        }
        csv1line = csv1line + " )";
        Log.i(LOG_TAG,csv1line);

        String delStmt = "DELETE from "+TABLE_NAME_PRODUCTS+" WHERE " +
                COLUMN_PRODUCT_SKU + " IN " +csv1line;
        Log.i(LOG_TAG, delStmt);

        // Only the products table is touched. Dimension and price tier rows for these SKUs stay in
        // place, unlike in clearProducts.
        db.execSQL(delStmt, skuArgs);
        db.close();
    }





    /**
     * Orders by image string in natural ascending order.
     */
    public class AscendingComparator implements Comparator<ProductBase>
    {
        @Override
        public int compare(ProductBase o1, ProductBase o2) {
            return o1.getImage().compareTo(o2.getImage());
        }
    }

    public class DescendingComparator implements Comparator<ProductBase>
    {
        @Override
        public int compare(ProductBase o1, ProductBase o2) {
            return o1.getImage().compareTo(o2.getImage())*-1;
        }
    }

    /**
     * Puts higher priority first, then breaks ties by SKU in descending string order, which gives
     * a stable total order for equal priorities.
     */
    public class DescendingPriorityComparator implements Comparator<ProductBase>
    {
        @Override
        public int compare(ProductBase o1, ProductBase o2) {

            Integer p1 = o1.getPriority();
            Integer p2 = o2.getPriority();


            int pComp = p2.compareTo(p1);
            if(pComp!=0)
            {   return pComp; }

            String sku1 = o1.getSku();
            String sku2 = o2.getSku();
            return sku2.compareTo(sku1);
        }
    }

    /**
     * Same ordering as above, but on the catalog priority column.
     */
    public class DescendingPriorityCatalogComparator implements Comparator<ProductBase>
    {
        @Override
        public int compare(ProductBase o1, ProductBase o2) {

            Integer p1 = o1.getPriorityCatalog();
            Integer p2 = o2.getPriorityCatalog();


            int pComp = p2.compareTo(p1);
            if(pComp!=0)
            {   return pComp; }

            String sku1 = o1.getSku();
            String sku2 = o2.getSku();
            return sku2.compareTo(sku1);
        }
    }

    /**
     * CATALOG, COLLECTION and PRINT_CATALOG all map to the same category column. BY_FILTER has no
     * column and yields null.
     */
    private String getColumnCategoryFromGrouping(GroupingMode mode)
    {
        String clause = null;
        switch (mode )
        {
            case CATALOG:
            case COLLECTION:
                clause = COLUMN_PRODUCT_CATEGORY;
                break;
            case SHOWROOM:
                clause = COLUMN_PRODUCT_SHOWROOM_CATEGORY;
                break;
            case BY_COLLECTION:
                clause = COLUMN_PRODUCT_SUBCATEGORY;
                break;
            case WEB:
                clause = COLUMN_PRODUCT_WEB_CATEGORY;
                break;
            case FAMILY:
                clause = COLUMN_PRODUCT_FAMILY_CATEGORY;
                break;
            case BY_SKU:
                clause = COLUMN_PRODUCT_SKU;
                break;
            case PRINT_CATALOG:
                clause = COLUMN_PRODUCT_CATEGORY;
                break;
            case BY_FILTER:
                clause = null;
                break;


        }
        return clause;
    }

    private String getWhereClauseByCategory(GroupingMode mode)
    {
        String clause = getColumnCategoryFromGrouping(mode);
        return  clause + " = ?";
    }

    public Map<String, Map<String, List<ProductBase>>> getGroupedProducts(String emptyStringValue) {
        // Defaults to CATALOG grouping, with the all-catalogs bucket keyed by the empty string.
        return getGroupedProducts(emptyStringValue, GroupingMode.CATALOG, "");
    }

    public Map<String, Map<String, List<ProductBase>>> getGroupedProducts(String emptyStringValue, GroupingMode grouping, String allCatalogs) {
        // Passing true leaves out products that are both out of stock and NR.
        List<ProductBase> products = getProductsBase(true);

        Map<String, Map<String, List<ProductBase>>> res = new TreeMap<String, Map<String, List<ProductBase>>>();




        // The all-catalogs bucket is created up front so it exists even when no product passes the
        // filter. Like every key here, it is ordered by the TreeMap's natural string order.
        if(grouping== GroupingMode.FAMILY ||grouping==GroupingMode.CATALOG) {
            res.put(allCatalogs, new TreeMap<String, List<ProductBase>>());
        }

        for(ProductBase productBase : products) {

            String categoryKey;
            String subCategoryKey;

            switch (grouping)
            {
                case CATALOG:

                    categoryKey = productBase.getCategory();
                    subCategoryKey = productBase.getSubCategory();


                    break;

                case COLLECTION:
                    categoryKey = productBase.getCategory();
                    // COLLECTION collapses each category into one subgroup, keyed by
                    // emptyStringValue once the empty-key check below runs.
                    subCategoryKey = "";
                    break;

                case SHOWROOM:
                    categoryKey = productBase.getShowroomCategory();
                    subCategoryKey = productBase.getShowroomSubCategory();
                    break;

                case WEB:
                    categoryKey = productBase.getWebCategory();
                    subCategoryKey = productBase.getWebSubCategory();
                    break;

                case FAMILY:
                    categoryKey = productBase.getFamilyCategory();
                    subCategoryKey = productBase.getFamilySubCategory();
                    break;

                // BY_SKU, PRINT_CATALOG, BY_COLLECTION and BY_FILTER all group by the showroom
                // columns.
                default:
                    categoryKey = productBase.getShowroomCategory();
                    subCategoryKey = productBase.getShowroomSubCategory();
                    break;

            }

            // Both an empty key and a null key fall back to emptyStringValue. Because TreeMap
            // rejects null keys, emptyStringValue must not be null whenever some product has an
            // empty key. If it equals allCatalogs, those products merge into the all-catalogs
            // bucket.
            if(categoryKey==null||categoryKey.length()==0)
            {
                categoryKey = emptyStringValue;
            }

            if(subCategoryKey==null||subCategoryKey.length()==0)
            {
                subCategoryKey = emptyStringValue;
            }

            if(!res.containsKey(categoryKey))
            {
                res.put(categoryKey, new TreeMap<String, List<ProductBase>>());
            }

            Map<String, List<ProductBase>> subItems = res.get(categoryKey);
            if(!subItems.containsKey(subCategoryKey))
            {
                subItems.put(subCategoryKey, new ArrayList<ProductBase>());
            }
            res.get(categoryKey).get(subCategoryKey).add(productBase);


            // Under FAMILY and CATALOG every product is added a second time to the shared
            // allCatalogs bucket, keyed by its own subcategory, so that bucket spans every
            // category. If a product's category equals allCatalogs, it lands in that same list
            // twice.
            if(grouping== GroupingMode.FAMILY ||grouping==GroupingMode.CATALOG) {

                Map<String, List<ProductBase>> allCatalogsList = res.get(allCatalogs);
                if (!allCatalogsList.containsKey(subCategoryKey)) {
                    allCatalogsList.put(subCategoryKey, new ArrayList<ProductBase>());
                }
                allCatalogsList.get(subCategoryKey).add(productBase);

            }
        }

        int sortOrder = new PermanentStorageService().GetIntValue("_ImageSortOrder");

        Comparator<ProductBase> c = new DescendingPriorityComparator();
        if(grouping==GroupingMode.CATALOG)
        {
            c = new DescendingPriorityCatalogComparator();
        }


        // A stored sort order of 0 replaces the choice above: CATALOG then falls back to the plain
        // priority order and only COLLECTION uses catalog priority. Values other than 0, 1 and 2
        // keep the choice made above.
        if(sortOrder==0) {
            c = new DescendingPriorityComparator();
            if(grouping == GroupingMode.COLLECTION)
            {
                Log.i(LOG_TAG,"USING SORT DescendingPriorityCatalogComparator");
                c = new DescendingPriorityCatalogComparator();
            }
            else {
                Log.i(LOG_TAG, "USING SORT DescendingPriorityComparator");
            }
        }
        if(sortOrder==1) {
            c = new DescendingComparator();
        }
        if(sortOrder==2) {
            c = new AscendingComparator();
        }

        for(String category : res.keySet()) {


            Map<String,List<ProductBase>> x = res.get(category);
            for(String subcategory : x.keySet())
            {
                List<ProductBase> productsSubSet = x.get(subcategory);
                Collections.sort(productsSubSet, c);
            }



        }



        return res;
    }

    public boolean clearProducts() {

        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();

        // Each delete runs on its own, outside any transaction. The catalog and bundle tables are
        // left as they are. The method returns true whatever the deletes did.
        db.delete(TABLE_NAME_DIMENSIONS,null,null);
        db.delete(TABLE_NAME_PRICETIERS,null,null);
        db.delete(TABLE_NAME_PRODUCTS,null,null);

        db.close();

        return true;
    }

    public PageCatalog getCatalogPage(int page)
    {
        PageCatalog res = null;

        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME_CATALOG,
                new String[] {
                        COLUMN_CATALOG_PAGE,
                        COLUMN_CATALOG_IMAGEFETCHED,
                        COLUMN_CATALOG_IMGFULL,
                        COLUMN_CATALOG_CATEGORY,
                        COLUMN_CATALOG_PRODUCTS
                },
                COLUMN_CATALOG_PAGE + " = ? ",
                new String[]{Integer.toString(page)},
                null,null,COLUMN_CATALOG_PAGE, null
        );


        if (cursor != null) {
            cursor.moveToFirst();

            // If several rows share the page number, the last one read wins. If none match, null
            // is returned.
            while (!cursor.isAfterLast()) {

                res = getPageCatalogFromCursor(cursor);

                cursor.moveToNext();
            }
            // Make sure to close the cursor
            cursor.close();
        }

        db.close();
        return res;
    }

    public List<PageCatalog> getCatalogPages() {

        List<PageCatalog> res = new ArrayList<PageCatalog>();

        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();

        Cursor cursor = db.query(
                TABLE_NAME_CATALOG,
                new String[] {
                        COLUMN_CATALOG_PAGE,
                        COLUMN_CATALOG_IMAGEFETCHED,
                        COLUMN_CATALOG_IMGFULL,
                        COLUMN_CATALOG_CATEGORY,
                        COLUMN_CATALOG_PRODUCTS
                },
                null,
                null,
                null,
                null,
                COLUMN_CATALOG_PAGE,
                null);

        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                PageCatalog r = getPageCatalogFromCursor(cursor);
                res.add(r);

                cursor.moveToNext();
            }
            // Make sure to close the cursor
            cursor.close();
        }

        db.close();
        return res;
    }

	
	public List<PageCatalog> getCatalogPagesWithCategory(String category) {
		List<PageCatalog> res = new ArrayList<PageCatalog>();
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		String whereClause = COLUMN_CATALOG_CATEGORY + " = ?";
		String[] whereClauseArgs = new String[] { category };
		Cursor cursor = db.query(TABLE_NAME_CATALOG, new String[] {
				COLUMN_CATALOG_PAGE, COLUMN_CATALOG_IMAGEFETCHED,
				COLUMN_CATALOG_IMGFULL, COLUMN_CATALOG_CATEGORY,
				COLUMN_CATALOG_PRODUCTS }, whereClause, whereClauseArgs, null,
				null, COLUMN_CATALOG_PAGE, null);
		// Rows come back ordered by page. An empty result leaves the cursor after the last row at
		// once, so an empty list is returned.
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				PageCatalog r = getPageCatalogFromCursor(cursor);
				res.add(r);
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		return res;
	}

	/**
	 * Renvoie l'identifiant du panier enregistré correpondant au panier passé
	 * en paramètre. Si celui-ci n'est pas renseigné, renvoie -1
	 */
	public long validateCart(Cart cart) {
		return validateCart(cart, OrderStatus.VALIDATED);
	}
	
	/**
	 * Writes the cart and its order in one transaction and commits only when both ids are
	 * non-negative; otherwise endTransaction rolls both back and -1 is returned. The nested
	 * transaction opened by upsertCart does not commit on its own, so this outer decision wins.
	 */
	public long validateCart(Cart cart, OrderStatus orderStatus) {
		Log.i(LOG_TAG, "validateCart");
		long cartId = -1;
		long orderId = -1;
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getWritableDatabase();
		db.beginTransaction();
		cartId = upsertCart(db, cart);
		Log.i(LOG_TAG, "cartId=" + cartId);
		if (cartId >= 0) {
			orderId = upsertOrder(db, cartId, cart, orderStatus);
			Log.i(LOG_TAG, "validateCart: upsertOrder");
		}
		if (cartId < 0 || orderId < 0) {
			cartId = -1;
		} else {
			Log.i(LOG_TAG, "validateCart: setTransactionSuccessful");
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		db.close();
		Log.i(LOG_TAG, "cartId=" + cartId + "/orderId=" + orderId);
		return cartId;
	}

	private long upsertOrder(SQLiteDatabase db, long cartId, Cart cart, OrderStatus orderStatus) {
		long orderId = -1;
		Cursor c = db.query(true, TABLE_NAME_ORDER, new String[] { COLUMN_CART_ID },
				COLUMN_ORDER_CARTID + "= ?", new String[] { Long.toString(cartId) },
				null, null, null, null);
		ContentValues cv = getOrderContentValuesFromCart(cart, cartId,
				orderStatus);
		// Only exactly one matching order is updated. Zero or several matches lead to an insert.
		// The order's id is read from the "_id" column.
		if (c != null && c.getCount() == 1) {
			c.moveToFirst();
			orderId = c.getLong(c.getColumnIndex(COLUMN_CART_ID));
			Log.i(LOG_TAG, "updateOrder");
			db.update(TABLE_NAME_ORDER, cv, COLUMN_ORDER_CARTID + "= ?",
					new String[] { Long.toString(cartId) });
		} else {
			try {
				Log.i(LOG_TAG, "insertOrder");
				// The type is set only on insert, so an update keeps the order's existing type.
				cv.put(COLUMN_ORDER_TYPE, 1);
				// A failed insert is logged and leaves orderId at -1, which makes validateCart
				// roll back.
				orderId = db.insertOrThrow(TABLE_NAME_ORDER, null, cv);
			} catch (SQLException ex) {
				Log.e("insertOrder", ex.getMessage());
				ex.printStackTrace();
			}
		}
		c.close();
		return orderId;
	}

	private ContentValues getOrderContentValuesFromCart(Cart cart, long cartId, OrderStatus orderStatus) {
		Log.i(LOG_TAG, "getOrderContentValuesFromCart");
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_ORDER_ACCOUNTID, CECTabletApp.getCurrentLogin().getId());
		cv.put(COLUMN_ORDER_CARTID, cartId);
		cv.put(COLUMN_ORDER_COMPANY, cart.getCustomerCode());
		// The order date is the time of validation, not the cart's start date.
		cv.put(COLUMN_ORDER_DATE, parser.format(new Date()));
		cv.put(COLUMN_ORDER_STATUS, orderStatus.status());
		return cv;
	}

	/**
	 * Enregiste le panier passé en paramètre dans la base.
	 */
	public long upsertCart(Cart cart) {
		return upsertCart(null, cart);
	}

	/**
	 * Returns null unless exactly one cart row has this id.
	 */
	public Cart getCart(long cartId) {
		Cart cart = null;
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		Cursor c = db.query(true, TABLE_NAME_CART, new String[] {
				COLUMN_CART_COMPANY, COLUMN_CART_DATE, COLUMN_CART_DELIVERY,
				COLUMN_CART_STATUS }, COLUMN_CART_ID + "= ?",
				new String[] { Long.toString(cartId) }, null, null, null, null);
		if (c != null && c.getCount() == 1) {
			c.moveToFirst();
			String companyCode = c.getString(c
					.getColumnIndex(COLUMN_CART_COMPANY));
			cart = new Cart(cartId, companyCode);
			cart.setStatus(CartStatus.fromInt(c.getInt(c
					.getColumnIndex(COLUMN_CART_STATUS))));
			String cartDate = c.getString(c.getColumnIndex(COLUMN_CART_DATE));
			String deliveryDate = c.getString(c
					.getColumnIndex(COLUMN_CART_DELIVERY));

			// Both dates share one try block, so a bad start date also leaves the delivery date
			// unset. The failure is only logged and the cart is still returned.
			try {
				cart.setStartDate(getDate(cartDate));
				cart.setDeliveryDate(getDate(deliveryDate));
			} catch (Exception ex) {
				Log.w("getCart", ex.getMessage());
			}

			// The LEFT JOIN keeps cart items whose SKU has no product row; their product columns
			// come back NULL. The price is qualified with the cartitems table so the join cannot
			// resolve it to another table's column.
			Cursor cItems = db.query(TABLE_NAME_CARTITEM + " LEFT JOIN "
					+ TABLE_NAME_PRODUCTS + " ON "
					+ TABLE_NAME_CARTITEM + "." + COLUMN_CARTITEM_PRODUCT + " = " 
					+ TABLE_NAME_PRODUCTS + "." + COLUMN_PRODUCT_SKU, new String[] {
					COLUMN_CARTITEM_CARTID, 
					TABLE_NAME_CARTITEM + "." + COLUMN_CARTITEM_PRICE, 
					COLUMN_CARTITEM_PRODUCT,
					COLUMN_CARTITEM_QTY, COLUMN_CARTITEM_DISCOUNTTYPE,
					COLUMN_CARTITEM_DISCOUNTVALUE,
					COLUMN_CARTITEM_SALESUNIT,
					COLUMN_PRODUCT_SHORTDESCRIPTION,
					COLUMN_PRODUCT_SALESUNIT1,
					COLUMN_PRODUCT_SALESUNIT2},
					COLUMN_CARTITEM_CARTID + "= ?",
					new String[] { Long.toString(cartId) }, null, null, null,
					null);
			if (cItems != null) {
				cItems.moveToFirst();
				while (!cItems.isAfterLast()) {
					String sku =  cItems.getString(cItems.getColumnIndex(COLUMN_CARTITEM_PRODUCT));
					int qty = cItems.getInt(cItems.getColumnIndex(COLUMN_CARTITEM_QTY));
					CartItem cartItem = cart.addNewItem(sku, qty);
					cartItem.setSalesUnit(cItems.getString(cItems.getColumnIndex(COLUMN_CARTITEM_SALESUNIT)));
					cartItem.setUnitPrice(cItems.getDouble(cItems.getColumnIndex(COLUMN_CARTITEM_PRICE)));
					int salesUnit1 = cItems.getInt(cItems.getColumnIndex(COLUMN_PRODUCT_SALESUNIT1));
					int salesUnit2 = cItems.getInt(cItems.getColumnIndex(COLUMN_PRODUCT_SALESUNIT2));
					// The discount type needs the product's two sales units, so it is set from the
					// joined product columns.
					cartItem.setDiscountType(cItems.getInt(cItems.getColumnIndex(COLUMN_CARTITEM_DISCOUNTTYPE)), salesUnit1, salesUnit2);
					cartItem.setDiscountValue(cItems.getDouble(cItems.getColumnIndex(COLUMN_CARTITEM_DISCOUNTVALUE)));
					cartItem.setDescription(cItems.getString(cItems.getColumnIndex(COLUMN_PRODUCT_SHORTDESCRIPTION)));
					// Recomputed last, after quantity, price and discount fields are all in place.
					cartItem.updateTotalPrice();
					cItems.moveToNext();
				}
				cItems.close();
			}
		}
		if (c != null) {
			c.close();
		}

		db.close();
		return cart;
	}

	/**
	 * Enregistre le panier passé en paramètre en cours et la liste des articles
	 * associé
	 */
	public long upsertCart(SQLiteDatabase db, Cart cart) {
		long cartId = -1;
		SQLiteDatabase mydb = db;
		if (mydb == null) {
			DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
			mydb = dh.getWritableDatabase();
		} 
		mydb.beginTransaction();
		Cursor c = mydb.query(true, TABLE_NAME_CART, new String[] { "_id" },
				COLUMN_CART_ID + "= ?",
				new String[] { Long.toString(cart.getId()) }, null, null, null,
				null);
		ContentValues cv = getContentValuesFromCart(cart);
		if (c.getCount() == 0) {
			try {
				cartId = mydb.insertOrThrow(TABLE_NAME_CART, null, cv);
			} catch (SQLException ex) {
				Log.e("upsertCart", ex.getMessage());
				ex.printStackTrace();
			}
		} else {
			int rowsAffected = mydb.update(TABLE_NAME_CART, cv, COLUMN_CART_ID
					+ "= ?", new String[] { Long.toString(cart.getId()) });
			if (rowsAffected == 1) {
				cartId = cart.getId();
			}
		}
		c.close();
		
		// Items are rewritten even when the cart write failed and cartId is -1. The transaction is
		// still marked successful here, so only an enclosing transaction, as in validateCart, can
		// discard that work.
		upsertCartItems(mydb, cartId, cart);
		mydb.setTransactionSuccessful();
		mydb.endTransaction();
		if (db == null) {
			mydb.close();
		}
		return cartId;
	}

	private boolean upsertCartItems(SQLiteDatabase db, long cartId, Cart cart) {
		long res = -1;

		// This is a replace-all: every existing row for the cart is deleted before the current
		// items are inserted. Null items are skipped.
		db.delete(TABLE_NAME_CARTITEM, COLUMN_CARTITEM_CARTID + "= ?",
				new String[] { Long.toString(cart.getId()) });

		Iterator<CartItem> iter = cart.getItems();
		while (iter.hasNext()) {
			CartItem cartItem = iter.next();
			if (cartItem != null) {
				ContentValues cv = getContentValuesFromCartItem(cartId, cartItem);
				try {
					res = db.insertOrThrow(TABLE_NAME_CARTITEM, null, cv);
				} catch (SQLException ex) {
					Log.e("upsertCartItems", ex.getMessage());
					ex.printStackTrace();
				}

			}
		}
		// Only the last insert decides the result. An empty cart gives false.
		return res < 0 ? false : true;

	}

	private ContentValues getContentValuesFromCartItem(long id, CartItem cartItem) {
		ContentValues v = new ContentValues();
		v.put(COLUMN_CARTITEM_CARTID, id);
		v.put(COLUMN_CARTITEM_PRICE, cartItem.getUnitPrice());
		v.put(COLUMN_CARTITEM_PRODUCT, cartItem.getProductCode());
		v.put(COLUMN_CARTITEM_QTY, cartItem.getQty());
		v.put(COLUMN_CARTITEM_DISCOUNTTYPE, cartItem.getDiscountType());
		v.put(COLUMN_CARTITEM_DISCOUNTVALUE, cartItem.getDiscountValue());
		v.put(COLUMN_CARTITEM_SALESUNIT, cartItem.getUnitSales());
		return v;
	}

	private ContentValues getContentValuesFromCart(Cart cart) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_CART_COMPANY, cart.getCustomerCode());
		// getStartDate must not be null. A missing delivery date is stored as SQL NULL instead.
		cv.put(COLUMN_CART_DATE, parser.format(cart.getStartDate()));
		if (cart.getDeliveryDate() == null) {
			cv.putNull(COLUMN_CART_DELIVERY);
		} else {
			cv.put(COLUMN_CART_DELIVERY, parser.format(cart.getDeliveryDate()));
		}
		cv.put(COLUMN_CART_STATUS, cart.getStatus().status());

		return cv;

	}

	public static boolean upsertProduct(SQLiteDatabase db, Product product) {
		long productId = -1;
		Cursor c = db.query(true, TABLE_NAME_PRODUCTS,
				new String[] { COLUMN_PRODUCT_SKU }, COLUMN_PRODUCT_SKU
						+ "= ?", new String[] { product.getSku() }, null,
				null, null, null);
		// insert returns a row id or -1, but update returns a row count. An update that matches
		// nothing therefore still yields 0 and true.
		if (c.getCount() == 0) {
			ContentValues cv = getContentValuesFromProduct(product);
			productId = db.insert(TABLE_NAME_PRODUCTS, null, cv);
		} else {
			ContentValues cv = getContentValuesFromProduct(product);
			productId = db.update(TABLE_NAME_PRODUCTS, cv, COLUMN_PRODUCT_SKU
					+ "= ?", new String[] { product.getSku() });
		}
		if (c != null) {
			c.close();
		}

		upsertProductDimensions(db, product.getSku(), product.getDimension());
		upsertProductPriceTiers(db, product.getSku(), product.getPriceTiers());

		// Reflects only the product row, not the dimension or price tier writes. The caller owns
		// the db and any transaction.
		return productId < 0 ? false : true;
	}

	private static boolean upsertProductDimensions(SQLiteDatabase db, String sku,
			Dimensions dimensions) {
		long res = 0;
		// Each SKU keeps one dimensions row, replaced on every save, so the dimensions must not be
		// null.
		db.delete(TABLE_NAME_DIMENSIONS, COLUMN_DIMENSIONS_SKU + "= ?",
				new String[] { sku });
		ContentValues cv = getContentValuesFromDimensions(sku, dimensions);
		res = db.insert(TABLE_NAME_DIMENSIONS, null, cv);
		return res < 0 ? false : true;
	}

	/**
	 * Enregistre la liste des tarifs dégressifs. Si une liste était déjà
	 * associée cette dernière est alors supprimée.
	 */
	private static boolean upsertProductPriceTiers(SQLiteDatabase db, String sku,
			PriceTiers priceTiers) {
		long resortId = -1;
		db.delete(TABLE_NAME_PRICETIERS, COLUMN_PRICETIERS_SKU + "= ?",
				new String[] { sku });

		// Each tier becomes its own row. For example, the entry 10 → 2.5 is stored as (sku, qty
		// 10, price 2.5).
		for (Map.Entry<Integer, Double> t : priceTiers.getTiers()) {
			ContentValues cv = getContentValuesFromPriceTier(sku, t.getKey(),
					t.getValue());
			resortId = db.insert(TABLE_NAME_PRICETIERS, null, cv);
		}
		// Only the last tier insert is reported; a product with no tiers gives false.
		return resortId < 0 ? false : true;
	}

	private static ContentValues getContentValuesFromPriceTier(String sku, int key,
			double value) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_PRICETIERS_SKU, sku);
		cv.put(COLUMN_PRICETIERS_QTY, key);
		cv.put(COLUMN_PRICETIERS_PRICE, value);
		return cv;
	}

	private static ContentValues getContentValuesFromDimensions(String sku,
			Dimensions dimension) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_DIMENSIONS_SKU, sku);
		cv.put(COLUMN_DIMENSIONS_DIAMETER, dimension.getDiameter());
		cv.put(COLUMN_DIMENSIONS_HEIGHT, dimension.getHeight());
		cv.put(COLUMN_DIMENSIONS_WIDTH, dimension.getWidth());
		cv.put(COLUMN_DIMENSIONS_WIDTHDEPTH, dimension.getWidthDepth());
		return cv;
	}

	/**
	 * Row for the customer case. It shares one builder with getContentValuesFromProspect and
	 * differs only in passing true.
	 */
	private static ContentValues getContentValuesFromProspectForCustomer(Prospect prospect)
	{
		Log.i(LOG_TAG,"getContentValuesFromProspectForCustomer");
		return getContentValuesFromProspect2params(prospect,true);
	}

	/**
	 * Same builder as the customer variant, with the flag set to false.
	 */
	private static ContentValues getContentValuesFromProspect(Prospect prospect)
	{
		Log.i(LOG_TAG,"getContentValuesFromProspect");
		return getContentValuesFromProspect2params(prospect,false);
	}
	
	/**
	 * Builds one company row from a Company. A getter that returns null puts a null value under
	 * its key. Status is the exception, since it is dereferenced below.
	 */
	private static ContentValues getContentValuesFromCompany(Company company) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_COMPANY_APE, company.getCustomerApe());
		cv.put(COLUMN_COMPANY_CODE,company.getCode());
		cv.put(COLUMN_COMPANY_COMMERCIALCODE,company.getCommercialCode());
		cv.put(COLUMN_COMPANY_COUNTRY_CODE, company.getCountryCode());
		// Addresses are stored upper-cased without accents by DGUtil.uppercaseNoAccent. The same
		// goes for names, name2, city, delivery zip, delivery contact and delivery names. The
		// other fields, such as codes, emails, phone and fax numbers and delivery city, are put
		// exactly as the getters return them.
		cv.put(COLUMN_COMPANY_DELIVERYADDRESS1,DGUtil.uppercaseNoAccent( company.getDeliveryAddress1()));
		cv.put(COLUMN_COMPANY_DELIVERYADDRESS2,DGUtil.uppercaseNoAccent( company.getDeliveryAddress2()));
		cv.put(COLUMN_COMPANY_DELIVERYADDRESS3,DGUtil.uppercaseNoAccent( company.getDeliveryAddress3()));
		cv.put(COLUMN_COMPANY_EMAIL,company.getEmail());
		cv.put(COLUMN_COMPANY_FAMILY,company.getFamily());
		cv.put(COLUMN_COMPANY_FAXNO,company.getFax());
        cv.put(COLUMN_COMPANY_INVOICEADDRESS1, DGUtil.uppercaseNoAccent(company.getInvoiceAddress1()));
        cv.put(COLUMN_COMPANY_INVOICEADDRESS2, DGUtil.uppercaseNoAccent(company.getInvoiceAddress2()));
        cv.put(COLUMN_COMPANY_INVOICEADDRESS3, DGUtil.uppercaseNoAccent(company.getInvoiceAddress3()));
        cv.put(COLUMN_COMPANY_NAME, DGUtil.uppercaseNoAccent(company.getName()));
        cv.put(COLUMN_COMPANY_NAME2, DGUtil.uppercaseNoAccent(company.getName2()));
        cv.put(COLUMN_COMPANY_PHONE, company.getTelephone());
        cv.put(COLUMN_COMPANY_SIRET, company.getSiret());
        cv.put(COLUMN_COMPANY_TELEX, company.getTelex());
        cv.put(COLUMN_COMPANY_CITY, DGUtil.uppercaseNoAccent(company.getCity()));
        cv.put(COLUMN_COMPANY_ZIPCODE, company.getZipCode());
        // Bank information
        cv.put(COLUMN_COMPANY_BANK_SWIFT, company.getBankSWIFT());
        cv.put(COLUMN_COMPANY_BANK_IBAN, company.getBankIBAN());
        cv.put(COLUMN_COMPANY_BANK_NAME, company.getBankName());
        // Status
        cv.put(COLUMN_COMPANY_STATUS, company.getStatus().status());
        cv.put(COLUMN_COMPANY_SHIPMENTINFO, company.getShipmentInfo());
        cv.put(COLUMN_COMPANY_DELIVERY_CITY, company.getDeliveryCity());
        cv.put(COLUMN_COMPANY_DELIVERY_ZIP,
                DGUtil.uppercaseNoAccent(company.getDeliveryZip()));
        cv.put(COLUMN_COMPANY_DELIVERY_CONTACT,
                DGUtil.uppercaseNoAccent(company.getDeliveryContact()));
        cv.put(COLUMN_COMPANY_DELIVERY_EMAIL, company.getDeliveryEmail());
        cv.put(COLUMN_COMPANY_DELIVERY_TELEPHONE, company.getDeliveryTelephone());
        cv.put(COLUMN_COMPANY_DELIVERY_FAX, company.getDeliveryFax());
        cv.put(COLUMN_COMPANY_DELIVERY_COUNTRY, company.getDeliveryCountry());
        cv.put(COLUMN_COMPANY_DELIVERY_NAME, DGUtil.uppercaseNoAccent(company.getDeliveryName()));
        cv.put(COLUMN_COMPANY_DELIVERY_NAME2, DGUtil.uppercaseNoAccent(company.getDeliveryName2()));

        cv.put(COLUMN_COMPANY_CONTACT, company.getContact());
        cv.put(COLUMN_COMPANY_CREDITLIMIT, company.getCreditLimit());
        cv.put(COLUMN_COMPANY_LANGCODE, company.getLangCode());
        cv.put(COLUMN_COMPANY_PAYMENTTERMSCODE, company.getPaymentTermsCode());
        cv.put(COLUMN_COMPANY_INVOICEDISCCODE, company.getInvoiceDiscCode());
        cv.put(COLUMN_COMPANY_BLOCKED, company.getBlocked());
        cv.put(COLUMN_COMPANY_PAYMENTMETHODCODE, company.getPaymentMethodCode());
        cv.put(COLUMN_COMPANY_BALANCE, company.getBalance());
        cv.put(COLUMN_COMPANY_BALANCEDUE, company.getBalanceDue());
        cv.put(COLUMN_COMPANY_VAT, company.getVATRegistrationNo());
        cv.put(COLUMN_COMPANY_HOMEPAGE, company.getHomePage());

        cv.put(COLUMN_COMPANY_PRIMARYCONTACTNO, company.getPrimaryContactNo());
        cv.put(COLUMN_COMPANY_NOSHIPTOADR, company.getNoShiptoAddresses());
        cv.put(COLUMN_COMPANY_DEFAULTBANKACCOUNT, company.getDefaultBankAccountCode());
        cv.put(COLUMN_COMPANY_SALESONTHEWEB, company.getSalesOnTheWeb());
        cv.put(COLUMN_COMPANY_CREATIONDATE, company.getCreationDate());
        cv.put(COLUMN_COMPANY_LATITUDE, company.getLatitude());
        cv.put(COLUMN_COMPANY_LONGITUDE, company.getLongitude());
        cv.put(COLUMN_COMPANY_STATE, company.getState());
        cv.put(COLUMN_COMPANY_DEFAULTSHIPTOADR, company.getDefaultShiptoAddress());
        cv.put(COLUMN_COMPANY_ANALYSISCODE2, company.getAnalysisCode2());
        cv.put(COLUMN_COMPANY_ANALYSISCODE3, company.getAnalysisCode3());
        cv.put(COLUMN_COMPANY_TRADEREGISTER, company.getTradeRegister());
        cv.put(COLUMN_COMPANY_LEGALFORM, company.getLegalForm());
        cv.put(COLUMN_COMPANY_STOCKCAPITAL, company.getStockCapital());

        cv.put(COLUMN_COMPANY_BANKCODE, company.getBankCode());
        cv.put(COLUMN_COMPANY_COUNTRYREGIONCODE, company.getBankCountryRegionCode());
        cv.put(COLUMN_COMPANY_ACCOUNTNO, company.getAccountNo());
        cv.put(COLUMN_COMPANY_ORIGIN, company.getOrigin());
        cv.put(COLUMN_COMPANY_COMPTA, company.getCompta());
        cv.put(COLUMN_COMPANY_COMMENT, company.getComment());

        cv.put(COLUMN_COMPANY_LEAD_NUMBER, company.getLeadNumber());
        cv.put(COLUMN_COMPANY_ORDER_COUNT1, company.getOrderCount1());
        cv.put(COLUMN_COMPANY_ORDER_COUNT2, company.getOrderCount2());
        cv.put(COLUMN_COMPANY_ACTION_COUNT1, company.getActionCount1());
        cv.put(COLUMN_COMPANY_ACTION_COUNT2, company.getActionCount2());

		return cv;
	}
	
	/**
	 * Builds one product row from a Product. Every field is put as returned, except capacity,
	 * which is stored as its toString() text, and stock availability, which is stored as formatted
	 * date text.
	 */
	private static ContentValues getContentValuesFromProduct(Product product) {
		// A new formatter per call means no SimpleDateFormat instance is shared, and such
		// instances are not thread-safe. The pattern has only numeric fields, so the French locale
		// brings in no month or day names.
		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.FRENCH);
		
		ContentValues cv = new ContentValues();
		// Capacity must not be null. toString() is called on it, so a null capacity throws
		// NullPointerException before the row is returned. The column holds that text form, not
		// the object.
		cv.put(COLUMN_PRODUCT_CAPACITY,product.getCapacity().toString());
		cv.put(COLUMN_PRODUCT_CATEGORY, product.getCategory());
		cv.put(COLUMN_PRODUCT_SUBCATEGORY,product.getSubCategory());
		cv.put(COLUMN_PRODUCT_SHOWROOM_CATEGORY,product.getShowroomCategory());
		cv.put(COLUMN_PRODUCT_SHOWROOM_SUBCATEGORY,product.getShowroomSubCategory());
		cv.put(COLUMN_PRODUCT_WEB_CATEGORY,product.getWebCategory());
		cv.put(COLUMN_PRODUCT_WEB_SUBCATEGORY,product.getWebSubCategory());
		cv.put(COLUMN_PRODUCT_COLORFILTER,product.getColorFilter());
		cv.put(COLUMN_PRODUCT_DESCRIPTION,product.getDescription());
		cv.put(COLUMN_PRODUCT_IMAGE,product.getImage());
		cv.put(COLUMN_PRODUCT_IMAGEFETCHED,product.getImageFetched());
		cv.put(COLUMN_PRODUCT_IMAGELABEL,product.getImageLabel());
		cv.put(COLUMN_PRODUCT_MATERIAL,product.getMaterial());
		cv.put(COLUMN_PRODUCT_METADESCRIPTION,product.getMetaDescription());
		cv.put(COLUMN_PRODUCT_METAKEYWORD,product.getMetaKeyword());
		cv.put(COLUMN_PRODUCT_METATITLE,product.getMetaTitle());
		cv.put(COLUMN_PRODUCT_NAME,product.getName());
		cv.put(COLUMN_PRODUCT_OFFER,product.getOffer());
		cv.put(COLUMN_PRODUCT_PRICE,product.getPrice());
		cv.put(COLUMN_PRODUCT_PRODUCTLINE,product.getProductLine());
		cv.put(COLUMN_PRODUCT_PRODUCTTYPE,product.getProductType());
		cv.put(COLUMN_PRODUCT_SALESUNIT,product.getSalesUnit());
		cv.put(COLUMN_PRODUCT_SHORTDESCRIPTION,product.getShortDescription());
		cv.put(COLUMN_PRODUCT_SKU,product.getSku());
		cv.put(COLUMN_PRODUCT_TYPE,product.getType());
		cv.put(COLUMN_PRODUCT_WEBSITE,product.getWebsite());
		cv.put(COLUMN_PRODUCT_STOCK_STATE,product.getStockState());
        cv.put(COLUMN_PRODUCT_STOCK_QTY, product.getStockQty());
        // getStockAvail() must not return null, because SimpleDateFormat.format throws on null.
        // The column holds text in the parser's pattern, not a numeric timestamp.
        cv.put(COLUMN_PRODUCT_STOCK_AVAIL, parser.format(product.getStockAvail()));
        cv.put(COLUMN_PRODUCT_STOCK_NEW_QTY, product.getStockNewQty());
        cv.put(COLUMN_PRODUCT_SALESUNIT1, product.getSalesUnit1());
        cv.put(COLUMN_PRODUCT_SALESUNIT2, product.getSalesUnit2());
        cv.put(COLUMN_PRODUCT_SALESUNIT3, product.getSalesUnit3());
        cv.put(COLUMN_PRODUCT_ITEM_DISC_GROUP, product.getItemDiscGroup());
        cv.put(COLUMN_PRODUCT_ASSORTMENT, product.getAssortment());
        cv.put(COLUMN_PRODUCT_STATE, product.getState());
        cv.put(COLUMN_PRODUCT_IMAGECOUNT, product.getImagecount());
        cv.put(COLUMN_PRODUCT_EAN, product.getEAN());
        cv.put(COLUMN_PRODUCT_FAMILY_CATEGORY, product.getFamilyCategory());
        cv.put(COLUMN_PRODUCT_FAMILY_SUBCATEGORY, product.getFamilySubCategory());
        cv.put(COLUMN_PRODUCT_TAX_NAME, product.getTaxName());
        cv.put(COLUMN_PRODUCT_TAX_TYPE, product.getTaxType());
        cv.put(COLUMN_PRODUCT_TAX_CODE, product.getTaxCode());
        cv.put(COLUMN_PRODUCT_PRIORITY, product.getPriority());
        cv.put(COLUMN_PRODUCT_PRIORITY_CATALOG, product.getPriorityCatalog());
		return cv;
	}

    /**
     * Builds the column/value map for one row of the company table from a prospect. With
     * fromCustomer true, the prospect-only keys are not put at all, so an update leaves those
     * columns as they are rather than overwriting them with null.
     */
    private static ContentValues getContentValuesFromProspect2params(Prospect prospect, boolean fromCustomer) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_COMPANY_APE, prospect.getCustomerApe());
        cv.put(COLUMN_COMPANY_CODE, prospect.getCode());
        cv.put(COLUMN_COMPANY_COMMERCIALCODE, prospect.getCommercialCode());
        cv.put(COLUMN_COMPANY_COUNTRY_CODE, prospect.getCountryCode());
        // Free-text address, name and city fields pass through DGUtil.uppercaseNoAccent. Codes,
        // phone numbers, e-mail, zip and bank fields are stored as given.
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
        // getStatus() must not return null here, or the whole map fails to build.
        cv.put(COLUMN_COMPANY_STATUS, prospect.getStatus().status());

        cv.put(COLUMN_COMPANY_SHIPMENTINFO, prospect.getShipmentInfo());
        cv.put(COLUMN_COMPANY_DELIVERY_CITY, DGUtil.uppercaseNoAccent(prospect.getDeliveryCity()));
        cv.put(COLUMN_COMPANY_DELIVERY_ZIP, prospect.getDeliveryZip());
        cv.put(COLUMN_COMPANY_DELIVERY_FAX, prospect.getDeliveryFax());
        cv.put(COLUMN_COMPANY_DELIVERY_COUNTRY, prospect.getDeliveryCountry());
        // The delivery name columns take the first and last name in normalised form. The prospect
        // first/last name columns further down keep them as entered.
        cv.put(COLUMN_COMPANY_DELIVERY_NAME, DGUtil.uppercaseNoAccent(prospect.getFirstName()));
        cv.put(COLUMN_COMPANY_DELIVERY_NAME2, DGUtil.uppercaseNoAccent(prospect.getLastName()));
        cv.put(COLUMN_COMPANY_CONTACT, prospect.getContact());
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

        cv.put(COLUMN_COMPANY_STOCKCAPITAL, prospect.getStockCapital());
        cv.put(COLUMN_COMPANY_BANKCODE, prospect.getBankCode());
        cv.put(COLUMN_COMPANY_COUNTRYREGIONCODE, prospect.getBankCountryRegionCode());
        cv.put(COLUMN_COMPANY_ACCOUNTNO, prospect.getAccountNo());
        cv.put(COLUMN_COMPANY_ORIGIN, prospect.getOrigin());
        cv.put(COLUMN_COMPANY_COMPTA, prospect.getCompta());
        cv.put(COLUMN_COMPANY_COMMENT, prospect.getComment());
        // Both branches share every column above, so a field added there is written for customers
        // and prospects alike.
        if(!fromCustomer) {
            // Prospect-only values, skipped when the data comes from a customer
            cv.put(COLUMN_COMPANY_DELIVERY_CONTACT, DGUtil.uppercaseNoAccent(prospect.getSalutation()));
            cv.put(COLUMN_COMPANY_DELIVERY_EMAIL, prospect.getJobTitle());
            cv.put(COLUMN_COMPANY_DELIVERY_TELEPHONE, prospect.getCellular());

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
     * Looks a product up by SKU and attaches its dimensions and price tiers. Returns null for a
     * null or empty SKU, and when the SKU matches no row or more than one row.
     */
    public Product getProduct(String sku)
    {
        Product res = null;
        // Returning before the query means an empty SKU never opens the database.
        if(sku==null || sku.length()<1)
        {
            return res;
        }

        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();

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

        // A count of exactly 1 is required, so duplicate SKU rows give null rather than an
        // arbitrary pick.
        if (cursor != null && cursor.getCount() == 1) {
            // should only be 1
            cursor.moveToFirst();
            // The cursor must sit on the first row before getProductFromCursor reads it.
            // Dimensions and tiers are then loaded by separate queries on the same SKU.
            res = getProductFromCursor(cursor);

            Dimensions dims = getDimensionForProduct(sku);
            // May set a null dimension when the SKU has no row in the dimensions table.
            res.setDimension(dims);

            PriceTiers priceTiers = getPriceTiersForProduct(sku);
            // Never null: a SKU with no tier rows gets an empty PriceTiers.
            res.setPriceTiers(priceTiers);
        }
        if (cursor != null) {
            cursor.close();
        }

        // Closed only after the cursor, including on the null-result paths, so each call releases
        // what it opened.
        db.close();

        return res;
    }

    /**
     * Collects every quantity/price row for the SKU into one PriceTiers. Tiers are added in the
     * order the query returns them, since no ORDER BY is given.
     */
    private PriceTiers getPriceTiersForProduct(String sku)
    {
        PriceTiers res = new PriceTiers();

        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME_PRICETIERS,
                new String[] {

                        COLUMN_PRICETIERS_QTY,
                        COLUMN_PRICETIERS_PRICE},
                COLUMN_PRICETIERS_SKU + "= ?", new String[]{sku}, null, null, null, null);

        if (cursor != null) {
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and the empty object is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                // Quantity is read as int and price as double. For example, a row (10, 4.5)
                // becomes addTier(10, 4.5).
                int qty = cursor.getInt(cursor.getColumnIndex(COLUMN_PRICETIERS_QTY));
                double price = cursor.getDouble(cursor.getColumnIndex(COLUMN_PRICETIERS_PRICE));

                res.addTier(qty, price);

                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        db.close();
        return res;
    }

    /**
     * Returns the SKU's dimensions, or null when no row matches.
     */
    private Dimensions getDimensionForProduct(String sku)
    {
        Dimensions res = null;

        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME_DIMENSIONS,
                new String[] {

                        COLUMN_DIMENSIONS_DIAMETER,
                        COLUMN_DIMENSIONS_HEIGHT,
                        COLUMN_DIMENSIONS_WIDTH,
                        COLUMN_DIMENSIONS_WIDTHDEPTH},
                COLUMN_DIMENSIONS_SKU + "= ?", new String[]{sku}, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            // Each row replaces the previous result, so with several matching rows the last one
            // read is returned.
            while (!cursor.isAfterLast()) {

                double diameter = cursor.getDouble(cursor.getColumnIndex(COLUMN_DIMENSIONS_DIAMETER));
                double height = cursor.getDouble(cursor.getColumnIndex(COLUMN_DIMENSIONS_HEIGHT));
                double width = cursor.getDouble(cursor.getColumnIndex(COLUMN_DIMENSIONS_WIDTH));
                double widthDepth = cursor.getDouble(cursor.getColumnIndex(COLUMN_DIMENSIONS_WIDTHDEPTH));

                // Constructor order is diameter, height, width, widthDepth, matching the reads
                // above.
                res = new Dimensions(diameter, height, width, widthDepth);


                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        db.close();
        return res;
    }

    /**
     * Maps the cursor's current row to a Product. The cursor must sit on a row and its projection
     * must include every column read here, since getColumnIndex gives -1 for a column that was not
     * selected. NULL numeric columns read as 0, so price becomes 0.0 and the counts become 0.
     */
    private Product getProductFromCursor(Cursor cursor){

        Product o = new Product(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SKU)));

        o.setCapacity(new Capacity(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_CAPACITY))));
        o.setCategory(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_CATEGORY)));
        o.setSubCategory(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SUBCATEGORY)));
        o.setShowroomCategory(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SHOWROOM_CATEGORY)));
        o.setShowroomSubCategory(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SHOWROOM_SUBCATEGORY)));
        o.setWebCategory(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_WEB_CATEGORY)));
        o.setWebSubCategory(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_WEB_SUBCATEGORY)));
        o.setColorFilter(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_COLORFILTER)));
        o.setDescription(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_DESCRIPTION)));
        o.setImage(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_IMAGE)));
        // The flag is stored as an integer, and any positive value maps to true.
        o.setImageFetched(cursor.getInt(cursor.getColumnIndex(COLUMN_PRODUCT_IMAGEFETCHED)) > 0);
        o.setImageLabel(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_IMAGELABEL)));
        o.setMaterial(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_MATERIAL)));
        o.setMetaDescription(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_METADESCRIPTION)));
        o.setMetaKeyword(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_METAKEYWORD)));
        o.setMetaTitle(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_METATITLE)));
        o.setName(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_NAME)));
        o.setOffer(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_OFFER)));
        o.setPrice(cursor.getDouble(cursor.getColumnIndex(COLUMN_PRODUCT_PRICE)));
        o.setProductLine(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_PRODUCTLINE)));
        o.setProductType(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_PRODUCTTYPE)));
        o.setSalesUnit(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SALESUNIT)));
        o.setShortDescription(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SHORTDESCRIPTION)));
        o.setType(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_TYPE)));
        o.setWebsite(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_WEBSITE)));

        o.setStockState(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_STOCK_STATE)));
        o.setStockQty(cursor.getInt(cursor.getColumnIndex(COLUMN_PRODUCT_STOCK_QTY)));
        o.setStockAvail(getDate(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_STOCK_AVAIL))));
        o.setStockNewQty(cursor.getInt(cursor.getColumnIndex(COLUMN_PRODUCT_STOCK_NEW_QTY)));
        o.setSalesUnit1(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SALESUNIT1)));
        o.setSalesUnit2(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SALESUNIT2)));
        o.setSalesUnit3(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SALESUNIT3)));
        o.setItemDiscGroup(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ITEM_DISC_GROUP)));
        o.setAssortment(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ASSORTMENT)));
        o.setState(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_STATE)));
        o.setImagecount(cursor.getInt(cursor.getColumnIndex(COLUMN_PRODUCT_IMAGECOUNT)));
        o.setEAN(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_EAN)));
        o.setFamilyCategory(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_FAMILY_CATEGORY)));
        o.setFamilySubCategory(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_FAMILY_SUBCATEGORY)));
        o.setTaxName(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_TAX_NAME)));
        o.setTaxType(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_TAX_TYPE)));
        o.setTaxCode(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_TAX_CODE)));
        o.setPriority(cursor.getInt(cursor.getColumnIndex(COLUMN_PRODUCT_PRIORITY)));
        o.setPriorityCatalog(cursor.getInt(cursor.getColumnIndex(COLUMN_PRODUCT_PRIORITY_CATALOG)));

        return o;
    }

    private ProductBase getProductBaseFromCursor(Cursor cursor){

        // Builds a full Product but fills only the listing columns. Its other fields keep whatever
        // the Product constructor sets, and callers see it only as a ProductBase.
        ProductBase o = new Product(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SKU)));
        o.setImage(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_IMAGE)));
        o.setImageFetched(cursor.getInt(cursor.getColumnIndex(COLUMN_PRODUCT_IMAGEFETCHED)) > 0);
        o.setName(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_NAME)));
        o.setCategory(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_CATEGORY)));
        o.setSubCategory(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SUBCATEGORY)));
        o.setShortDescription(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SHORTDESCRIPTION)));
        o.setPrice(cursor.getDouble(cursor.getColumnIndex(COLUMN_PRODUCT_PRICE)));
        o.setShowroomCategory(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SHOWROOM_CATEGORY)));
        o.setShowroomSubCategory(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SHOWROOM_SUBCATEGORY)));
        o.setWebCategory(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_WEB_CATEGORY)));
        o.setWebSubCategory(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_WEB_SUBCATEGORY)));
        o.setFamilyCategory(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_FAMILY_CATEGORY)));
        o.setFamilySubCategory(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_FAMILY_SUBCATEGORY)));
        o.setImagecount(cursor.getInt(cursor.getColumnIndex(COLUMN_PRODUCT_IMAGECOUNT)));
        o.setOffer(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_OFFER)));

        o.setStockState(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_STOCK_STATE)));
        o.setItemDiscGroup(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ITEM_DISC_GROUP)));
        o.setState(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_STATE)));

        o.setPriority(cursor.getInt(cursor.getColumnIndex(COLUMN_PRODUCT_PRIORITY)));
        o.setPriorityCatalog(cursor.getInt(cursor.getColumnIndex(COLUMN_PRODUCT_PRIORITY_CATALOG)));

        return o;
    }

    private PageCatalog getPageCatalogFromCursor(Cursor cursor){
        PageCatalog o = new PageCatalog();

        o.setProductList(cursor.getString(cursor.getColumnIndex(COLUMN_CATALOG_PRODUCTS)));
        o.setImageFullScreen(cursor.getString(cursor.getColumnIndex(COLUMN_CATALOG_IMGFULL)));
        o.setCategory(cursor.getString(cursor.getColumnIndex(COLUMN_CATALOG_CATEGORY)));
        o.setPage(cursor.getInt(cursor.getColumnIndex(COLUMN_CATALOG_PAGE)));
        // Both imagefetched constants hold the same string, so the product constant here reads the
        // catalog table's own flag column. Any value above zero counts as fetched. A NULL reads as
        // 0 and gives false.
        o.setImageFetched(cursor.getInt(cursor.getColumnIndex(COLUMN_PRODUCT_IMAGEFETCHED)) > 0);

        return o;
    }


    /**
     * Shorthand that marks the page as fetched. A null page throws on unboxing before the database
     * is opened.
     */
    public boolean updateCatalogSetImageFetched(Integer page){
        return updateCatalogSetImageFetched(page.intValue(), true);
    }

    /**
     * Each call opens and closes its own database handle, so no connection is held between calls.
     */
    public boolean updateCatalogSetImageFetched(int page, boolean fetched){
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();

        ContentValues cv = new ContentValues();
        // ContentValues keeps the boolean, which SQLite stores as 1 or 0. That matches the "> 0"
        // test in the cursor readers.
        cv.put(COLUMN_CATALOG_IMAGEFETCHED, fetched);
        long pageId = db.update(TABLE_NAME_CATALOG, cv, COLUMN_CATALOG_PAGE+"= ?", new String[]{String.valueOf(page)});

        db.close();
        // update returns the number of rows changed, not a row id. So this is true even when no
        // catalog row has that page number, and it does not show that anything was marked.
        return pageId >=0;
    }


    /**
     * Shorthand that marks this product's image as fetched.
     */
    public boolean updateProductSetImageFetched(String sku){
        return updateProductSetImageFetched(sku, true);
    }

    public boolean updateProductSetImageFetched(String sku, boolean fetched){
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_PRODUCT_IMAGEFETCHED, fetched);
        long resortId = db.update(TABLE_NAME_PRODUCTS, cv, COLUMN_PRODUCT_SKU + "= ?", new String[]{sku});

        db.close();
        // As with pages, this is true whenever the update runs, including when no product has this
        // sku.
        return resortId >=0;
    }

    public boolean resetImagesFetchedFlag(){
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_PRODUCT_IMAGEFETCHED, false);
        // A null where clause updates every product row. Catalog pages keep their flags and are
        // reset only through updateCatalogSetImageFetched.
        long resortId = db.update(TABLE_NAME_PRODUCTS, cv, null, null);

        db.close();
        return resortId >=0;
    }

    /**
     * Inserts or updates depending on the customer's id. The notes below explain what the return
     * value does and does not prove.
     */
    public boolean saveCustomer(Customer customer){
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();

        ContentValues cv = getContentValuesFromCustomer(customer);
        long id;
        // A negative id marks a customer not yet stored
        if(customer.getId() < 0 ){
            id = db.insert(TABLE_NAME_CUSTOMERS, null, cv);
        }
        else{
            id = db.update(TABLE_NAME_CUSTOMERS, cv, COLUMN_CUSTOMER_ID + "= ?", new String[]{Long.toString(customer.getId())});
        }

        db.close();
        // On insert, id is the new row id, or -1 if the insert fails. On update, it is the count
        // of changed rows. An update that matches no stored customer therefore still returns true.
        return id >=0;
    }

    public Customer getCustomer(long customerId){
        Customer res = null;
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();
        // This projection must cover every column getCustomerFromCursor reads.
        Cursor cursor = db.query(TABLE_NAME_CUSTOMERS,
                new String[]{COLUMN_CUSTOMER_ID, COLUMN_CUSTOMER_SALUTATION, COLUMN_CUSTOMER_FIRSTNAME, COLUMN_CUSTOMER_LASTNAME,
                        COLUMN_CUSTOMER_POSITION, COLUMN_CUSTOMER_EMAIL, COLUMN_CUSTOMER_PHONE, COLUMN_CUSTOMER_FAX,
                        COLUMN_CUSTOMER_COMPANYNAME, COLUMN_CUSTOMER_COMMERCIALNAME},
                COLUMN_CUSTOMER_ID + "= ?", new String[]{Long.toString(customerId)}, null, null, null, null);
        if (cursor!=null) {
            cursor.moveToFirst();
            // On an empty result, moveToFirst leaves the cursor after the last row, so no match
            // gives null. Only the first matching row is read.
            if(!cursor.isAfterLast()){
                res = getCustomerFromCursor(cursor);
            }
            // The cursor is closed before the database, so it is never read through a closed
            // handle.
            cursor.close();
        }
        db.close();
        return res;
    }

    /**
     * Looks up the account by its login and password columns, since two users with the same last
     * name share a login, and returns the first matching row, or null when none exists.
     */
    public Login getLogin(String username, String password){
        Login res = null;
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME_ACCOUNT,
                new String[]{COLUMN_ACCOUNT_ID, COLUMN_ACCOUNT_NAME, COLUMN_ACCOUNT_LOGIN, COLUMN_ACCOUNT_PASSWORD,
                COLUMN_ACCOUNT_ACCESS, COLUMN_ACCOUNT_PHONE, COLUMN_ACCOUNT_EMAIL, COLUMN_ACCOUNT_CLEARANCE, COLUMN_ACCOUNT_COUNTRY},
                COLUMN_ACCOUNT_LOGIN + "= ? AND " + COLUMN_ACCOUNT_PASSWORD + "= ?", new String[]{username, password}, null, null, null, null);

        if (cursor!=null) {
            cursor.moveToFirst();
            // A login that matches no row skips the mapping, and the method returns null.
            if(!cursor.isAfterLast()){
                res = getLoginFromCursor(cursor);
            }
            cursor.close();
        }
        db.close();
        return res;
    }

    /**
     * Returns every stored customer in the order SQLite yields them. An empty table gives an empty
     * list, never null.
     */
    public List<Customer> getCustomers(){
        List<Customer> res = new ArrayList<Customer>();
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME_CUSTOMERS,
                new String[]{COLUMN_CUSTOMER_ID, COLUMN_CUSTOMER_SALUTATION, COLUMN_CUSTOMER_FIRSTNAME, COLUMN_CUSTOMER_LASTNAME,
                        COLUMN_CUSTOMER_POSITION, COLUMN_CUSTOMER_EMAIL, COLUMN_CUSTOMER_PHONE, COLUMN_CUSTOMER_FAX,
                        COLUMN_CUSTOMER_COMPANYNAME, COLUMN_CUSTOMER_COMMERCIALNAME},
                null, null, null, null, null, null);
        if (cursor!=null) {
            cursor.moveToFirst();
            // The loop ends once moveToNext steps past the last row. An empty cursor is already
            // after last and adds nothing.
            while(!cursor.isAfterLast()){
                Customer c = getCustomerFromCursor(cursor);
                res.add(c);
                cursor.moveToNext();
            }
            cursor.close();
        }
        db.close();
        return res;
    }

	public List<CompanyBase> getCompanies(String query) {
		List<CompanyBase> res = new ArrayList<CompanyBase>();
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		Cursor cursor = null;
		// The state filter is always set, so sFilterText is never null in this method and every
		// company query keeps only ACTIF and BLOQUE rows.
		String sFilterText = COLUMN_COMPANY_STATE + " IN ('ACTIF','BLOQUE') ";
		String[] sFilterValue = null;

		// Récupère le réglage de l'utilisateur pour savoir si on souhaite lui
		// filtrer sa liste de clients à lui
		PermanentStorageService ps = new PermanentStorageService();
		// A stored value of 0 turns the per-salesperson filter on. Any other value shows every
		// row.
		boolean shouldFilter = ps.GetIntValue("_CustomerFilter") == 0;

		// Si filtre activé et l'utilisateur est commercial, il ne peut
		// voir que les siens !
		Login login = CECTabletApp.getCurrentLogin();
		if (shouldFilter && login != null && login.getAccess() == 1) {
			// On considère que le droit 1 est associé à un commercial
			sFilterText += " AND " + COLUMN_COMPANY_COMMERCIALCODE + " = ?";
			// The commercial code is compared with the decimal text of the login id, so id 42
			// binds "42".
			sFilterValue = new String[] { Long.toString(login.getId()) };
		}

		if (query != null)
			query = query.trim();
		if (query == null || query.length() < 1) {
			cursor = db.query(TABLE_NAME_COMPANY, new String[] {
					COLUMN_COMPANY_CODE, COLUMN_COMPANY_NAME }, sFilterText,
					sFilterValue, null, null, COLUMN_COMPANY_NAME, null);
		} else {
			// The trimmed text is wrapped in wildcards, so "dup" becomes "%dup%". A % or _ typed
			// by the user still acts as a wildcard. SQLite LIKE ignores case for ASCII letters
			// only.
			String q = "%" + query + "%";
			// There are nineteen placeholders, and completeFilterArgs must hold exactly one value
			// per "?" in the same order.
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

			// Nineteen copies of q, one per LIKE above. Adding or removing a searched column means
			// changing both lists.
			String[] completeFilterArgs = { q, q, q, q, q,
					q, q, q, q, q, q, q, q,
					q, q, q, q, q, q };

			// The search clause is put in parentheses so its ORs do not absorb the AND. The
			// filter's own parameter is appended last because its "?" follows the nineteen LIKEs.
			if (sFilterText != null) {
				completeFilter = "(" + completeFilter + ") AND ("
						+ sFilterText + ")";
				// Only the commercial filter carries a parameter
				if (sFilterValue != null) {
					completeFilterArgs = Arrays.copyOf(completeFilterArgs,
							completeFilterArgs.length + 1);
					completeFilterArgs[completeFilterArgs.length - 1] = sFilterValue[0];
				}
			}

			cursor = db.query(TABLE_NAME_COMPANY, new String[] {
					COLUMN_COMPANY_CODE, COLUMN_COMPANY_NAME }, completeFilter,
					completeFilterArgs, null, null, COLUMN_COMPANY_NAME, null);
		}
		if (cursor != null) {
			// On an empty result moveToFirst fails and isAfterLast is already true, so the loop
			// adds nothing and an empty list is returned.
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
		// The database is closed only after the cursor that reads from it.
		db.close();
		return res;
	}

	public List<ProspectBase> getProspects(String query) {
		List<ProspectBase> res = new ArrayList<ProspectBase>();
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		Cursor cursor = null;
		// Prospects have no state filter. Without the salesperson filter the where clause stays
		// null in the plain listing, so every prospect is returned.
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
		if (query == null || query.length() < 1) {
			cursor = db.query(TABLE_NAME_PROSPECT, new String[] {
					COLUMN_COMPANY_CODE, COLUMN_COMPANY_NAME }, sFilterText,
					sFilterValue, null, null, COLUMN_COMPANY_NAME, null);
		} else {
			String q = "%" + query + "%";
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
			String[] completeFilterArgs = { q, q, q, q, q,
					q, q, q, q, q, q, q, q,
					q, q, q, q, q, q };

			// sFilterText and sFilterValue are always set together, so sFilterValue[0] exists
			// whenever this branch runs.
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
		// Access 1 limits rows to the salesperson and the origin, and access 3 to the origin only.
		// Any other access level, or the filter turned off, ignores originFilter.
		if (shouldFilter && login != null) {
			if (login.getAccess() == 1) {
				// On considère que le droit 1 est associé à un commercial
				sFilterText = COLUMN_COMPANY_COMMERCIALCODE + " = ? AND "
						+ COLUMN_COMPANY_ORIGIN + " = ?";
				sFilterValue = new String[] {
						Long.toString(login.getId()), originFilter };
			}
			if (login.getAccess() == 3) {
				sFilterText = COLUMN_COMPANY_ORIGIN + " = ?";
				sFilterValue = new String[] { originFilter };
			}
		}

		if (query != null)
			query = query.trim();
		if (query == null || query.length() < 1) {
			cursor = db.query(TABLE_NAME_PROSPECT, new String[] {
					COLUMN_COMPANY_CODE, COLUMN_COMPANY_NAME }, sFilterText,
					sFilterValue, null, null, COLUMN_COMPANY_NAME, null);
		} else {
			String q = "%" + query + "%";
			// This search covers eighteen columns: zipcode is not searched here, and
			// completeFilterArgs has eighteen entries to match.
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
			String[] completeFilterArgs = { q, q, q, q, q,
					q, q, q, q, q, q, q, q,
					q, q, q, q, q };

			if (sFilterText != null) {
				completeFilter = "(" + completeFilter + ") AND ("
						+ sFilterText + ")";
				// The filter values fill the last len slots in placeholder order: the commercial
				// code before the origin for access 1, the origin alone for access 3.
				int len = sFilterValue.length;
				completeFilterArgs = Arrays.copyOf(completeFilterArgs,
						completeFilterArgs.length + len);
				if (len == 1) {
					completeFilterArgs[completeFilterArgs.length - 1] = sFilterValue[0];
					Log.i(LOG_TAG, "Recherche prospect contenant le texte "
							+ query);
				}
				if (len == 2) {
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
		// The city text is matched anywhere in the city but only at the start of the zipcode. "69"
		// gives "%69%" for the city and "69%" for the zipcode.
		String ville = String
				.format("%%%s%%", (city != null) ? city.trim() : "");
		String zip = String.format("%s%%", (city != null) ? city.trim() : "");

		// Visit and order counts match by prefix, so "1" gives "1%" and matches 1, 10 or 15. A
		// blank field gives "%". A NULL counter (a company made on the tablet) is read as "", so
		// a blank field still keeps it.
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
		// The nine placeholders are bound from completeFilterArgs in the same order. The city and
		// zipcode tests are ORed inside parentheses, so a match on either one is enough.
		String completeFilter = COLUMN_COMPANY_CODE
				+ " LIKE ? AND "
				+ COLUMN_COMPANY_NAME
				+ " LIKE ? AND ("
				+ COLUMN_COMPANY_CITY
				+ " LIKE ? OR "
				+ COLUMN_COMPANY_ZIPCODE
				+ " LIKE ?) AND IFNULL("
				+ COLUMN_COMPANY_ACTION_COUNT1
				+ ",'') LIKE ? AND IFNULL("
				+ COLUMN_COMPANY_ORDER_COUNT1
				+ ",'') LIKE ? AND IFNULL("
				+ COLUMN_COMPANY_ACTION_COUNT2
				+ ",'') LIKE ? AND IFNULL("
				+ COLUMN_COMPANY_ORDER_COUNT2
				+ ",'') LIKE ? AND "
				+ COLUMN_COMPANY_COUNTRY_CODE
				+ " LIKE ? ";
		// name is bound as given, with no wildcards added, so it matches the whole value unless
		// the caller supplies % or _.
		String[] completeFilterArgs = { code1, name, ville, zip, visitCount1,
				orderCount1, visitCount2, orderCount2, countryCode1 };

		// A null array skips the state test. An empty array yields "IN ()", which SQLite treats as
		// false, so nothing is returned. For {"ACTIF","BLOQUE"} this builds "State IN (?,?)", and
		// the two values are appended after the nine LIKE values.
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
			int start = completeFilterArgs.length;
			completeFilterArgs = Arrays.copyOf(completeFilterArgs,
					start + status.length);
			for (int i = 0; i < status.length; i++) {
				completeFilterArgs[start + i] = String.valueOf(status[i]);
			}
		}

		if (shouldFilter && login != null && login.getAccess() == 1) {
			// On considère que le droit 1 est associé à un commercial
			sFilterText = COLUMN_COMPANY_COMMERCIALCODE + " = ?";
			sFilterValue = new String[] { Long.toString(login.getId()) };
		}

		// The salesperson parameter stays last because its clause is appended after the state
		// list.
		if (sFilterText != null) {
			completeFilter = "(" + completeFilter + ") AND ("
					+ sFilterText + ")";
			completeFilterArgs = Arrays.copyOf(completeFilterArgs,
					completeFilterArgs.length + 1);
			completeFilterArgs[completeFilterArgs.length - 1] = sFilterValue[0];
		}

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
		String zip = String.format("%s%%", (city != null) ? city.trim() : "");

		String countryCode1 = String.format("%%%s%%",
				(countryCode != null) ? countryCode.trim() : "");
		String origin1 = String.format("%%%s%%",
				(origin != null) ? origin.trim() : "");
		String reference1 = String.format("%%%s%%",
				(reference != null) ? reference.trim() : "");
		String temperature1 = String.format("%%%s%%",
				(temperature != null) ? temperature.trim() : "");
		String potential1 = String.format("%%%s%%",
				(potential != null) ? potential.trim() : "");
		// name is bound unchanged here too, while the other text fields get wildcards on both
		// sides.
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
		String[] completeFilterArgs = { code1, name, ville, zip, countryCode1,
				origin1, reference1, temperature1, potential1 };

		// The status may list several states ("ACTIF , BLOQUE"): each one is a value of
		// "State IN (?,...)", after the nine LIKE values.
		if (status != null) {
			String[] states = status.split(",");
			StringBuilder marks = new StringBuilder();
			int start = completeFilterArgs.length;
			completeFilterArgs = Arrays.copyOf(completeFilterArgs, start + states.length);
			for (int i = 0; i < states.length; i++) {
				marks.append(i == 0 ? "?" : ",?");
				completeFilterArgs[start + i] = states[i].trim();
			}
			completeFilter += " AND " + COLUMN_COMPANY_STATE + " IN (" + marks + ") ";
		}

		if (shouldFilter && login != null && login.getAccess() == 1) {
			// On considère que le droit 1 est associé à un commercial
			sFilterText = COLUMN_COMPANY_COMMERCIALCODE + " = ?";
			sFilterValue = new String[] { Long.toString(login.getId()) };
		}

		// The salesperson value follows the optional state value, matching the order of the
		// placeholders.
		if (sFilterText != null) {
			completeFilter = "(" + completeFilter + ") AND ("
					+ sFilterText + ")";
			completeFilterArgs = Arrays.copyOf(completeFilterArgs,
					completeFilterArgs.length + 1);
			completeFilterArgs[completeFilterArgs.length - 1] = sFilterValue[0];
		}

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

	

	/**
	 * Returns every company marked as updated, as an empty list rather than null when there are
	 * none.
	 */
	public List<Company> getUpdatedCompanies()
	{
		List<Company> res = new ArrayList<Company>();
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		
		// Only rows whose updated_at compares greater than the bound "0" are returned. Rows where
		// updated_at is NULL never match, because a comparison with NULL is not true, so records
		// never marked as updated are left out.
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
			cursor.moveToFirst();
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body never runs and an empty list is returned.
			while (!cursor.isAfterLast()) {
				Company c = getCompanyFromCursor(cursor);
				// Rows the mapper turns into null are dropped, so the list holds only non-null
				// companies and may be shorter than the cursor's row count.
				if (c != null)
					res.add(c);
				cursor.moveToNext();
			}
		cursor.close();  
		}
		// The cursor is closed before the database, since closing the database first would leave
		// the cursor reading from a closed connection.
		db.close();
		return res;
	}
	
	/**
	 * Returns every prospect marked as updated. It uses the company columns plus the
	 * prospect-specific ones, so the mapper can read both sets.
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
				
				// Reads the code column before the full row is mapped. The constructed object is
				// not kept.
				new Prospect(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_CODE)));
				
				Prospect c = getProspectFromCursor(cursor);
				
				
				// Unlike the company list, this adds whatever getProspectFromCursor returns
				// without a null check.
				res.add(c);
				cursor.moveToNext();
			}
		cursor.close();
		}
		db.close();
		return res;
	}
	
	/**
	 * Looks up one account by its id column. Returns null when the id matches no row.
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
		// Reading a row from an empty cursor would fail, so with no match nothing is read and null
		// is returned. If several rows share the id, only the first is used.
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
	 * The cursor must already sit on a row, and the query must project all nine account columns.
	 * Each value is looked up by name, so a column missing from the projection gets index -1 and
	 * the read fails.
	 */
	private Login getLoginFromCursor(Cursor cursor)
	{
		// The account id is read as a long even though the lookup binds the code as a string
		// parameter.
		Login res = new Login(cursor.getLong(cursor.getColumnIndex(COLUMN_ACCOUNT_ID)));
		res.setLogin(cursor.getString(cursor.getColumnIndex(COLUMN_ACCOUNT_LOGIN)));
		res.setPassword(cursor.getString(cursor.getColumnIndex(COLUMN_ACCOUNT_PASSWORD)));
		res.setName(cursor.getString(cursor.getColumnIndex(COLUMN_ACCOUNT_NAME)));
		res.setAccess(cursor.getInt(cursor.getColumnIndex(COLUMN_ACCOUNT_ACCESS)));
		res.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_ACCOUNT_PHONE)));
		res.setEmail(cursor.getString(cursor.getColumnIndex(COLUMN_ACCOUNT_EMAIL)));
		// Only a stored value above zero enables clearance. Zero, negatives and NULL (read as 0)
		// all give false.
		res.setCanUseClearance(cursor.getInt(cursor.getColumnIndex(COLUMN_ACCOUNT_CLEARANCE)) > 0);
		res.setCountryCode(cursor.getString(cursor.getColumnIndex(COLUMN_ACCOUNT_COUNTRY)));
		return res;
	}
	
	/**
	 * Looks up one company by its code. Returns null when no row matches.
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
		
		// With no matching row the method returns null. When several rows share the code, the
		// first one returned is used.
		if (cursor != null && cursor.getCount() > 0) { 
		cursor.moveToFirst();
		res = getCompanyFromCursor(cursor);
		}
		if (cursor != null) {
		cursor.close();
		}
		db.close();
		return res;
	}

    public Prospect getProspect(String code) {
        Prospect res = null;
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();

        // Columns are later read by name, not by position, so the order of this list does not
        // matter. However, every column the cursor reader uses must appear in it.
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

        // A result is only built when the query returns a row. Otherwise the method returns
        // null.
        if (cursor != null) {
            // The reader below works on the row the cursor is positioned on, so the cursor is
            // moved to the first row first.
            if (cursor.moveToFirst())
                res = getProspectFromCursor(cursor);
            cursor.close();
        }
        // The database is closed only after the cursor has been read and closed, because the
        // Prospect is built from the open cursor.
        db.close();
        return res;
    }

    public boolean updateCompany(Company company) {
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();
        // This query only checks whether a row with this code exists. Its columns are never read;
        // only the row count below is used.
        Cursor c = db.query(true, TABLE_NAME_COMPANY, new String[]{COLUMN_COMPANY_CODE},
                COLUMN_COMPANY_CODE + "= ?",
                new String[]{company.getCode()}, null, null, null, null);

        Log.i(LOG_TAG, "Update Company : reset status to original");
        // The status is set before the values are built so the stored row is written as ORIGINAL.
        // This also changes the caller's Company object, not just the saved copy.
        company.setStatus(CompanyStatus.ORIGINAL);
        ContentValues cv = getContentValuesFromCompany(company);
        Date now = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
        // Local time at the moment of writing, with a zero-padded 24-hour clock. For example,
        // 9:05:07 in the evening is stored as "21:05:07" after the date part.
        cv.put("updated_at", formatter.format(now));
        long companyId;
        // Si le résultat de la requête est vide, alors l'entrée n'existe pas déjà, donc on l'ajoute,
        // sinon on met à jour
        if (c.getCount() == 0) {
            companyId = db.insert(TABLE_NAME_COMPANY, null, cv);
        } else {
            // Every row sharing this code is overwritten with the same values, not just one of
            // them.
            companyId =   db.update(TABLE_NAME_COMPANY, cv, COLUMN_COMPANY_CODE + "= ?",
                    new String[]{company.getCode()});
        }
        c.close();
        db.close();
        // insert returns the new row id, or -1 on failure. update returns the number of rows
        // changed, which is never negative, so the update branch reports true even when zero rows
        // matched.
        return companyId >= 0;
    }

    public void deleteAllCompanies() {
        // When a batch connection is set, the delete runs on it and leaves it open for the rest of
        // the batch. Otherwise a connection is opened here just for this delete and closed
        // afterwards.
        if (batchDB != null){
            // A null where clause deletes every row in the table.
            batchDB.delete(TABLE_NAME_COMPANY, null, null);
        } else {
            DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
            SQLiteDatabase db = dh.getWritableDatabase();
            db.delete(TABLE_NAME_COMPANY, null, null);
            db.close(); // Closing database connection
            dh.close();
        }
    }

    public boolean updateProspect(Prospect prospect) {
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();
        Cursor c = db.query(true, TABLE_NAME_PROSPECT, new String[]{COLUMN_COMPANY_CODE},
                COLUMN_COMPANY_CODE + "= ?",
                new String[]{prospect.getCode()}, null, null, null, null);
        Log.i(LOG_TAG, "Update Prospect : reset status to original");
        // The status is reset before the values are built, as in updateCompany, so the saved row
        // is ORIGINAL. The caller's Prospect is changed as well.
        prospect.setStatus(CompanyStatus.ORIGINAL);
        ContentValues cv = getContentValuesFromProspect(prospect);
        Date now = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
        cv.put("updated_at", formatter.format(now));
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
        // As in updateCompany, the update branch counts rows and so never gives a negative result.
        // Only a failed insert returns false.
        return prospectId >= 0;
    }

    public void deleteCompany(Company company) {
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();
        // The code is bound as a parameter rather than concatenated, so quotes in a code cannot
        // alter the statement. If no row has the code, nothing is deleted and no error is raised.
        String delStmt =  "DELETE from " + TABLE_NAME_COMPANY + " WHERE "+ COLUMN_COMPANY_CODE + " = ?";
        Log.i(LOG_TAG, delStmt);
        db.execSQL( delStmt, new Object[]{company.getCode()} );
        db.close();
    }

    public void deleteProspect(Prospect p) {
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();
        // The code is bound the same way as in deleteCompany. Every prospect row with this code is
        // removed, or none if the code is absent.
        String delStmt = "DELETE from " + TABLE_NAME_PROSPECT + " WHERE " + COLUMN_COMPANY_CODE + " = ?";
        Log.i(LOG_TAG, delStmt);
        db.execSQL(delStmt, new Object[]{p.getCode()});
        db.close();
    }

    /**
     * Builds a Company from the row the cursor currently points at; the cursor is neither moved
     * nor closed here. The cursor must already be positioned on a row and must contain every
     * column read below.
     */
    private Company getCompanyFromCursor(Cursor cursor) {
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
        o.setTelex(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_TELEX)));
        o.setCity(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_CITY)));
        o.setZipCode(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_ZIPCODE)));
        o.setBankSWIFT(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_BANK_SWIFT)));
        o.setBankIBAN(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_BANK_IBAN)));
        o.setBankName(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_BANK_NAME)));
        // Status is stored as an integer and turned back into a CompanyStatus by fromInt. The
        // values written to this column must therefore stay in step with that mapping.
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
        // Amounts, counts, dates and coordinates are all read as text and passed on unchanged. No
        // number or date parsing happens here.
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
        o.setOrderCount1(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_ORDER_COUNT1)));
        o.setOrderCount2(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_ORDER_COUNT2)));
        o.setActionCount1(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_ACTION_COUNT1)));
        o.setActionCount2(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_ACTION_COUNT2)));
        return o;
    }
	
	/**
	 * Builds a Prospect from the current cursor row, so the cursor must already be on a row. Every
	 * column named below must be in the query's result, since each one is looked up by name.
	 */
	private Prospect getProspectFromCursor(Cursor c)
	{
		Prospect p = new Prospect(c.getString(c.getColumnIndex(COLUMN_COMPANY_CODE)));
		
		p.setCommercialCode(c.getString(c.getColumnIndex(COLUMN_COMPANY_COMMERCIALCODE)));
		p.setCountryCode(c.getString(c.getColumnIndex(COLUMN_COMPANY_COUNTRY_CODE)));
		p.setCustomerApe(c.getString(c.getColumnIndex(COLUMN_COMPANY_APE)));
		p.setDeliveryAddress1(c.getString(c.getColumnIndex(COLUMN_COMPANY_DELIVERYADDRESS1)));
		p.setDeliveryAddress2(c.getString(c.getColumnIndex(COLUMN_COMPANY_DELIVERYADDRESS2)));
		p.setDeliveryAddress3(c.getString(c.getColumnIndex(COLUMN_COMPANY_DELIVERYADDRESS3)));
		p.setEmail(c.getString(c.getColumnIndex(COLUMN_COMPANY_EMAIL)));
		p.setFamily(c.getString(c.getColumnIndex(COLUMN_COMPANY_FAMILY)));
		p.setFax(c.getString(c.getColumnIndex(COLUMN_COMPANY_FAXNO)));
		p.setInvoiceAddress1(c.getString(c.getColumnIndex(COLUMN_COMPANY_INVOICEADDRESS1)));
		p.setInvoiceAddress2(c.getString(c.getColumnIndex(COLUMN_COMPANY_INVOICEADDRESS2)));
		p.setInvoiceAddress3(c.getString(c.getColumnIndex(COLUMN_COMPANY_INVOICEADDRESS3)));
		p.setName(c.getString(c.getColumnIndex(COLUMN_COMPANY_NAME)));
		p.setName2(c.getString(c.getColumnIndex(COLUMN_COMPANY_NAME2)));
		p.setSiret(c.getString(c.getColumnIndex(COLUMN_COMPANY_SIRET)));
		p.setTelephone(c.getString(c.getColumnIndex(COLUMN_COMPANY_PHONE)));
		p.setTelex(c.getString(c.getColumnIndex(COLUMN_COMPANY_TELEX)));
		p.setCity(c.getString(c.getColumnIndex(COLUMN_COMPANY_CITY)));
		p.setZipCode(c.getString(c.getColumnIndex(COLUMN_COMPANY_ZIPCODE)));
		p.setBankSWIFT(c.getString(c.getColumnIndex(COLUMN_COMPANY_BANK_SWIFT)));
		p.setBankIBAN(c.getString(c.getColumnIndex(COLUMN_COMPANY_BANK_IBAN)));
		p.setBankName(c.getString(c.getColumnIndex(COLUMN_COMPANY_BANK_NAME)));
		// The status is stored as an integer and mapped back through CompanyStatus.fromInt.
		p.setStatus(CompanyStatus.fromInt(c.getInt(c.getColumnIndex(COLUMN_COMPANY_STATUS))));		
		p.setShipmentInfo(c.getString(c.getColumnIndex(COLUMN_COMPANY_SHIPMENTINFO)));
		p.setDeliveryCity(c.getString(c.getColumnIndex(COLUMN_COMPANY_DELIVERY_CITY)));
		p.setDeliveryZip(c.getString(c.getColumnIndex(COLUMN_COMPANY_DELIVERY_ZIP)));
		p.setSalutation(c.getString(c.getColumnIndex(COLUMN_COMPANY_DELIVERY_CONTACT)));
		p.setJobTitle(c.getString(c.getColumnIndex(COLUMN_COMPANY_DELIVERY_EMAIL)));
		p.setCellular(c.getString(c.getColumnIndex(COLUMN_COMPANY_DELIVERY_TELEPHONE)));
		p.setDeliveryFax(c.getString(c.getColumnIndex(COLUMN_COMPANY_DELIVERY_FAX)));
		p.setDeliveryCountry(c.getString(c.getColumnIndex(COLUMN_COMPANY_DELIVERY_COUNTRY)));
		p.setFirstName(c.getString(c.getColumnIndex(COLUMN_COMPANY_DELIVERY_NAME)));
		p.setLastName(c.getString(c.getColumnIndex(COLUMN_COMPANY_DELIVERY_NAME2)));
		p.setContact(c.getString(c.getColumnIndex(COLUMN_COMPANY_CONTACT)));
		p.setCreditLimit(c.getString(c.getColumnIndex(COLUMN_COMPANY_CREDITLIMIT)));
		p.setLangCode(c.getString(c.getColumnIndex(COLUMN_COMPANY_LANGCODE)));

		p.setPaymentTermsCode(c.getString(c.getColumnIndex(COLUMN_COMPANY_PAYMENTTERMSCODE)));
		p.setInvoiceDiscCode(c.getString(c.getColumnIndex(COLUMN_COMPANY_INVOICEDISCCODE)));
		p.setBlocked(c.getString(c.getColumnIndex(COLUMN_COMPANY_BLOCKED)));
		p.setPaymentMethodCode(c.getString(c.getColumnIndex(COLUMN_COMPANY_PAYMENTMETHODCODE)));
		p.setBalance(c.getString(c.getColumnIndex(COLUMN_COMPANY_BALANCE)));
		p.setBalanceDue(c.getString(c.getColumnIndex(COLUMN_COMPANY_BALANCEDUE)));
		p.setVATRegistrationNo(c.getString(c.getColumnIndex(COLUMN_COMPANY_VAT)));
		p.setHomePage(c.getString(c.getColumnIndex(COLUMN_COMPANY_HOMEPAGE)));
		p.setPrimaryContactNo(c.getString(c.getColumnIndex(COLUMN_COMPANY_PRIMARYCONTACTNO)));
		p.setNoShiptoAddresses(c.getString(c.getColumnIndex(COLUMN_COMPANY_NOSHIPTOADR)));
		p.setDefaultBankAccountCode(c.getString(c.getColumnIndex(COLUMN_COMPANY_DEFAULTBANKACCOUNT)));
		p.setSalesOnTheWeb(c.getString(c.getColumnIndex(COLUMN_COMPANY_SALESONTHEWEB)));
		p.setCreationDate(c.getString(c.getColumnIndex(COLUMN_COMPANY_CREATIONDATE)));
		p.setLatitude(c.getString(c.getColumnIndex(COLUMN_COMPANY_LATITUDE)));
		p.setLongitude(c.getString(c.getColumnIndex(COLUMN_COMPANY_LONGITUDE)));
		p.setState(c.getString(c.getColumnIndex(COLUMN_COMPANY_STATE)));
		p.setDefaultShiptoAddress(c.getString(c.getColumnIndex(COLUMN_COMPANY_DEFAULTSHIPTOADR)));
		p.setAnalysisCode2(c.getString(c.getColumnIndex(COLUMN_COMPANY_ANALYSISCODE2)));
		p.setAnalysisCode3(c.getString(c.getColumnIndex(COLUMN_COMPANY_ANALYSISCODE3)));
		p.setTradeRegister(c.getString(c.getColumnIndex(COLUMN_COMPANY_TRADEREGISTER)));
		p.setLegalForm(c.getString(c.getColumnIndex(COLUMN_COMPANY_LEGALFORM)));

	    p.setStockCapital(c.getString(c.getColumnIndex(COLUMN_COMPANY_STOCKCAPITAL)));
	    p.setBankCode(c.getString(c.getColumnIndex(COLUMN_COMPANY_BANKCODE)));
	    p.setBankCountryRegionCode(c.getString(c.getColumnIndex(COLUMN_COMPANY_COUNTRYREGIONCODE)));
	    p.setAccountNo(c.getString(c.getColumnIndex(COLUMN_COMPANY_ACCOUNTNO)));
	    p.setOrigin(c.getString(c.getColumnIndex(COLUMN_COMPANY_ORIGIN)));
	    p.setCompta(c.getString(c.getColumnIndex(COLUMN_COMPANY_COMPTA)));
	    p.setComment(c.getString(c.getColumnIndex(COLUMN_COMPANY_COMMENT)));
	    
		// These prospect columns are read after the company-level columns. Because setFirstName
		// and setLastName are called again here, these values overwrite the ones set from the
		// delivery name columns above.
		p.setProspectState(c.getInt(c.getColumnIndex(COLUMN_PROSPECT_STATE)));
		p.setProspectPotential(c.getInt(c.getColumnIndex(COLUMN_PROSPECT_POTENTIAL)));
		p.setReference(c.getString(c.getColumnIndex(COLUMN_PROSPECT_REFERENCE)));
		p.setTemperature(c.getString(c.getColumnIndex(COLUMN_PROSPECT_TEMPERATURE)));
		p.setPotential(c.getString(c.getColumnIndex(COLUMN_PROSPECT_NEW_POTENTIAL)));
		p.setFirstName(c.getString(c.getColumnIndex(COLUMN_PROSPECT_FIRSTNAME)));
		p.setLastName(c.getString(c.getColumnIndex(COLUMN_PROSPECT_LASTNAME)));
		p.display();
		
		return p;
	}
	
	/**
	 * Builds a Customer from the current cursor row, keyed by its id column.
	 */
	private Customer getCustomerFromCursor(Cursor c)
	{
		Customer customer = new Customer(c.getLong(c.getColumnIndex(COLUMN_CUSTOMER_ID)));

		customer.setSalutation(c.getInt(c.getColumnIndex(COLUMN_CUSTOMER_SALUTATION)));
		customer.setFirstName(c.getString(c.getColumnIndex(COLUMN_CUSTOMER_FIRSTNAME)));
		customer.setLastName(c.getString(c.getColumnIndex(COLUMN_CUSTOMER_LASTNAME)));
		customer.setPosition(c.getInt(c.getColumnIndex(COLUMN_CUSTOMER_POSITION)));
		customer.setEmail(c.getString(c.getColumnIndex(COLUMN_CUSTOMER_EMAIL)));
		customer.setPhone(c.getString(c.getColumnIndex(COLUMN_CUSTOMER_PHONE)));
		customer.setFax(c.getString(c.getColumnIndex(COLUMN_CUSTOMER_FAX)));
		customer.setCompanyName(c.getString(c.getColumnIndex(COLUMN_CUSTOMER_COMPANYNAME)));
		customer.setCommercialName(c.getString(c.getColumnIndex(COLUMN_CUSTOMER_COMMERCIALNAME)));
		
		return customer;
	}
	
	/**
	 * Holds every column read by getCustomerFromCursor except the id.
	 */
	private static ContentValues getContentValuesFromCustomer(Customer customer)
	{
		ContentValues cv = new ContentValues();
		
		cv.put(COLUMN_CUSTOMER_SALUTATION, customer.getSalutation());
		cv.put(COLUMN_CUSTOMER_FIRSTNAME, customer.getFirstName());
		cv.put(COLUMN_CUSTOMER_LASTNAME, customer.getLastName());
		cv.put(COLUMN_CUSTOMER_POSITION, customer.getPosition());
		cv.put(COLUMN_CUSTOMER_EMAIL, customer.getEmail());
		cv.put(COLUMN_CUSTOMER_PHONE, customer.getPhone());
		cv.put(COLUMN_CUSTOMER_FAX, customer.getFax());
		cv.put(COLUMN_CUSTOMER_COMPANYNAME, customer.getCompanyName());
		cv.put(COLUMN_CUSTOMER_COMMERCIALNAME, customer.getCommercialName());
		
		return cv;
	}
	
	/**
	 * Returns false when no row matched the id, and also when the delete threw, because the count
	 * then stays at zero.
	 */
	public boolean deleteCustomer(long customerID) 
	{
		boolean result = true;
		int numberOfRowDeleted = 0;
		
		try {
			
			DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
			SQLiteDatabase db = dh.getWritableDatabase();
			
			try {
				numberOfRowDeleted = db.delete(TABLE_NAME_CUSTOMERS, COLUMN_CUSTOMER_ID + "=?", new String[] {Long.toString(customerID)} );
			} catch (RuntimeException e) {
				db.close();
				throw e;
			}
			db.close();		
			
		} catch (Exception ex) {
			Log.e("deleteCustomer", ex.getMessage());
		}
		
		if (numberOfRowDeleted <= 0) {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Returns false when no row was deleted or the delete failed. Rows are matched on the
	 * COLUMN_CUSTOMER_ID column name.
	 */
	public boolean deleteProspect(long id) 
	{
		boolean result = true;
		int numberOfRowDeleted = 0;
		
		try {
			
			DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
			SQLiteDatabase db = dh.getWritableDatabase();
			
			try {
				numberOfRowDeleted = db.delete(TABLE_NAME_PROSPECT, COLUMN_CUSTOMER_ID + "=?", new String[] {Long.toString(id)} );
			} catch (RuntimeException e) {
				db.close();
				throw e;
			}
			db.close();		
			
		} catch (Exception ex) {
			Log.e("deleteProspect", ex.getMessage());
		}
		
		if (numberOfRowDeleted <= 0) {
			result = false;
		}
		
		return result;
	}

	/**
	 * The order row is kept. Only its status changes to DELETED.
	 */
	public boolean setOrderAsDeleted(long id) {
		Log.i(LOG_TAG, "setOrderAsDeleted");
		return updateOrderStatus(id, OrderStatus.DELETED);
	}
	
	//================================================================
	//
	//====================== BATCH
	//
	//================================================================
	public void BeginBatchImport() throws InterruptedException
	{
		try 
		{
			semaphore.acquire();
			try {
			
			DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
			batchDB = dh.getWritableDatabase();

			// CreateStatements runs after batchDB is assigned and before the transaction begins.
			// Every upsert method below uses the statement fields, so those methods belong between
			// BeginBatchImport and EndBatchImport.
			CreateStatements();

			batchDB.beginTransaction();	
			
			} catch (RuntimeException e) {
				if (batchDB != null) {
					batchDB.close();
					batchDB = null;
				}
				semaphore.release();
				throw e;
			}
		} catch (InterruptedException e) {
			
			Log.e("beginBatchImport", e.getMessage());
			throw e;
		}
	}
	
	/**
	 * The batch always ends as successful. There is no rollback path, so rows written by the
	 * upserts are kept once this runs.
	 */
	public synchronized void EndBatchImport()
	{
		try {
			batchDB.setTransactionSuccessful();
			batchDB.endTransaction();
			closeBatchStatements();
			batchDB.close();
			// Clearing the field makes getBatchDatabase return null once the batch has ended.
			batchDB = null;
			
		} finally {
			
			semaphore.release();
		}
	}
	
	/**
	 * Returns the database of the batch in progress, or null after EndBatchImport.
	 */
	public SQLiteDatabase getBatchDatabase()
	{
		return batchDB;
	}

	private void closeBatchStatements()
	{
		SQLiteStatement[] stmts = { updateProductStmt, updateCompanyStmt, updateProspectStmt,
				updateProductWebCategoriesStmt, deleteProductDimensionsStmt, insertProductDimensionsStmt,
				deletePriceTiersStmt, insertPriceTiersStmt, updateProductPriceStmt,
				updateProductStockStmt, updateCompanyAddrStmt, updateCatalogStmt };
		for (SQLiteStatement s : stmts) {
			if (s != null)
				s.close();
		}
	}
	
	/**
	 * This writes the product row, then replaces its dimensions and price tiers. Deleting by SKU
	 * before inserting makes a repeated import replace the old rows rather than add to them. A
	 * product with no tiers ends up with no tier rows.
	 */
	public boolean upsertProductBatch(Product p)
	{
		bindValues(updateProductStmt, p);
		updateProductStmt.execute();

		bindValues(deleteProductDimensionsStmt, p.getSku());
		deleteProductDimensionsStmt.execute();

		bindValues(insertProductDimensionsStmt, p.getSku(), p.getDimension());
		insertProductDimensionsStmt.execute();

		bindValues(deletePriceTiersStmt, p.getSku());
		deletePriceTiersStmt.execute();		
		// Each tier entry becomes one row. Rebinding and executing the same insert statement per
		// entry means a product with three tiers runs it three times.
		for (Map.Entry<Integer, Double> pt : p.getPriceTiers().getTiers()) 
		{
			bindValues(insertPriceTiersStmt, p.getSku(), pt);
			insertPriceTiersStmt.execute();			
		}
		// Always true. A failed write surfaces as an exception from execute, not as a false
		// result.
		return true;
	}
	
	/**
	 * Same as upsertProductBatch, but price tiers are left as they are.
	 */
	public boolean upsertProductBatchERP(Product p)
	{
		bindValues(updateProductStmt, p);
		updateProductStmt.execute();

		bindValues(deleteProductDimensionsStmt, p.getSku());
		deleteProductDimensionsStmt.execute();

		bindValues(insertProductDimensionsStmt, p.getSku(), p.getDimension());
		insertProductDimensionsStmt.execute();

		return true;
	}
	
	/**
	 * This updates price, tiers and stock but leaves dimensions untouched. Tiers are deleted and
	 * reinserted, so the incoming tier set fully replaces the stored one.
	 */
	public boolean upsertProductBatchERPPrixStock(Product p)
	{
		bindValuesProductPrice(updateProductPriceStmt, p);
		updateProductPriceStmt.execute();

		bindValues(deletePriceTiersStmt, p.getSku());
		deletePriceTiersStmt.execute();		
		
		for (Map.Entry<Integer, Double> pt : p.getPriceTiers().getTiers()) 
		{
			bindValues(insertPriceTiersStmt, p.getSku(), pt);
			insertPriceTiersStmt.execute();			
		}
		
		bindValuesProductStock(updateProductStockStmt, p);
		updateProductStockStmt.execute();
		
		return true;
	}
	
	/**
	 * Always true. Errors from execute propagate as exceptions.
	 */
	public boolean upsertCompanyBatch(Company c)
	{
		bindValues(updateCompanyStmt, c);
		updateCompanyStmt.execute();

		return true;
	}

	public boolean upsertProspectBatch(Prospect prospect)
	{
		bindValues(updateProspectStmt, prospect);
		updateProspectStmt.execute();
		return true;
	}

	/**
	 * Only the columns bound by bindValuesCompanyAddr are written. Always returns true.
	 */
	public boolean upsertCompanyBatchERPAddr(Company c)
	{
		bindValuesCompanyAddr(updateCompanyAddrStmt, c);
		updateCompanyAddrStmt.execute();

		return true;
	}
	
	/**
	 * Writes one catalog page with the statement prepared for the batch. Always returns true.
	 */
	public boolean upsertCatalogBatchPage(PageCatalog pc)
	{
		bindValuesCatalog(updateCatalogStmt, pc);
		updateCatalogStmt.execute();
		
		return true;
	}
	/**
	 * Updates only the columns bound by bindValuesWebCategories. Always returns true.
	 */
	public boolean updateProductWebCategories(Product p)
	{
		bindValuesWebCategories(updateProductWebCategoriesStmt, p);
		updateProductWebCategoriesStmt.execute();
		
		return true;
	}


    /**
     * Compiles every reusable statement against batchDB, so it needs that database open first.
     * Bind indexes start at 1 and follow the column order written in each list. Each list must
     * have exactly one placeholder per column, or compiling or binding fails.
     */
    private void CreateStatements( )
    {

        // Insert or Replace deletes a row that hits a uniqueness conflict and inserts a new one,
        // so product columns not listed here, such as the web category pair, fall back to their
        // defaults. Run updateProductWebCategoriesStmt after this statement, not before.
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
        updateProductStmt = batchDB.compileStatement(updateProduct);

        // The delivery city, zip, contact, email, telephone, fax, country and both delivery name
        // columns are not in this list. A replace therefore resets them, and updateCompanyAddrStmt
        // has to follow it.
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


        // This uses the company column names against the prospect table, so both tables must have
        // them. Of the delivery fields it keeps only contact, email and telephone, and it ends
        // with the prospect-only columns, 66 in all.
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


        // Four columns in order: page, full image, category, products.
        String updateCatalog = "Insert or Replace into " + TABLE_NAME_CATALOG + " ( " + COLUMN_CATALOG_PAGE + ", " + COLUMN_CATALOG_IMGFULL + ", "
        + COLUMN_CATALOG_CATEGORY + ", " + COLUMN_CATALOG_PRODUCTS+ " )  values(?,?,?,?)";
        updateCatalogStmt = batchDB.compileStatement(updateCatalog);

        // Matches on SKU only and changes zero rows when the product is missing. Bind order is web
        // category, then web subcategory, then SKU as index 3.
        String updateProductWebCategories = "UPDATE "+ TABLE_NAME_PRODUCTS +" SET "+COLUMN_PRODUCT_WEB_CATEGORY+ " = ? , "+COLUMN_PRODUCT_WEB_SUBCATEGORY+" = ?  WHERE "+ COLUMN_PRODUCT_SKU+" = ? ";
        updateProductWebCategoriesStmt = batchDB.compileStatement(updateProductWebCategories);

        // Clears a SKU's dimension rows before the plain INSERT below. Otherwise new rows would
        // sit beside the old ones. Run the delete and the inserts together for one SKU.
        String deleteProductDimensions = "DELETE FROM " + TABLE_NAME_DIMENSIONS + " WHERE SKU = ?";
        deleteProductDimensionsStmt = batchDB.compileStatement(deleteProductDimensions);

        // Bind order is SKU, diameter, height, width, width depth.
        String insertProductDimensions = "INSERT INTO " + TABLE_NAME_DIMENSIONS + " ( " +COLUMN_DIMENSIONS_SKU + ", " + COLUMN_DIMENSIONS_DIAMETER + ", "
        + COLUMN_DIMENSIONS_HEIGHT + ", " + COLUMN_DIMENSIONS_WIDTH + ", " + COLUMN_DIMENSIONS_WIDTHDEPTH +  " ) values(?,?,?,?,?)";
        insertProductDimensionsStmt = batchDB.compileStatement(insertProductDimensions);

        // A SKU can have several tiers, one per quantity. Deleting first makes the following
        // inserts the complete new set for that SKU.
        String deletePriceTiers = "DELETE FROM " + TABLE_NAME_PRICETIERS + " WHERE SKU = ?";
        deletePriceTiersStmt = batchDB.compileStatement(deletePriceTiers);

        // One row per tier. Bind order is SKU, quantity, price.
        String insertPriceTiers = "INSERT INTO " + TABLE_NAME_PRICETIERS + " ( " + COLUMN_PRICETIERS_SKU + ", " + COLUMN_PRICETIERS_QTY + ", " + COLUMN_PRICETIERS_PRICE + ") values(?,?,?)";
        insertPriceTiersStmt = batchDB.compileStatement(insertPriceTiers);

        // Only the base price column changes. The pricetiers rows for the SKU are left as they
        // are.
        String updateProductPrice = "UPDATE "+ TABLE_NAME_PRODUCTS +" SET "+COLUMN_PRODUCT_PRICE+ " = ? WHERE "+ COLUMN_PRODUCT_SKU+" = ? ";
        updateProductPriceStmt = batchDB.compileStatement(updateProductPrice);

        // Bind order is stock state 1, quantity 2, availability 3, new quantity 4 and SKU 5. An
        // unknown SKU updates nothing.
        String updateProductStock = "UPDATE "+ TABLE_NAME_PRODUCTS +" SET "
        +COLUMN_PRODUCT_STOCK_STATE+ " = ?, "
        +COLUMN_PRODUCT_STOCK_QTY+ " = ?, "
        +COLUMN_PRODUCT_STOCK_AVAIL+ " = ?, "
        +COLUMN_PRODUCT_STOCK_NEW_QTY+ " = ? WHERE "+ COLUMN_PRODUCT_SKU+" = ? ";
        updateProductStockStmt = batchDB.compileStatement(updateProductStock);

        // Twelve SET placeholders come first, so the company code in the WHERE clause binds at
        // index 13.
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
        updateCompanyAddrStmt = batchDB.compileStatement(updateCompanyAddr);
    }

	/**
	 * Binds a prospect to a prepared statement with 66 positional parameters. Each index must
	 * match the placeholder order in the SQL, so adding or moving a column means renumbering here.
	 * Null strings become SQL NULL, but getStatus() must be non-null or the status() call throws.
	 */
	private void bindValues(SQLiteStatement stmt, Prospect prospect) {
		bindString(stmt, 1, prospect.getCustomerApe());
		bindString(stmt, 2,prospect.getCode());
		bindString(stmt, 3,prospect.getCommercialCode());
		bindString(stmt, 4,prospect.getCountryCode());
		bindString(stmt, 5,prospect.getDeliveryAddress1());
		bindString(stmt, 6,prospect.getDeliveryAddress2());
		bindString(stmt, 7,prospect.getDeliveryAddress3());
		bindString(stmt, 8,prospect.getEmail());
		bindString(stmt, 9,prospect.getFamily());
		bindString(stmt, 10,prospect.getFax());
		bindString(stmt, 11,prospect.getInvoiceAddress1());
		bindString(stmt, 12,prospect.getInvoiceAddress2());
		bindString(stmt, 13,prospect.getInvoiceAddress3());
		bindString(stmt, 14,prospect.getName());
		bindString(stmt, 15,prospect.getTelephone());
		bindString(stmt, 16,prospect.getSiret());
		bindString(stmt, 17,prospect.getTelex());
		bindString(stmt, 18,prospect.getCity());
		bindString(stmt, 19,prospect.getZipCode());
		bindString(stmt, 20,prospect.getName2());
		bindString(stmt, 21,prospect.getBankSWIFT());
		bindString(stmt, 22,prospect.getBankIBAN());
		bindString(stmt, 23,prospect.getBankName());
		// Status is stored as its numeric status() code, not as text.
		stmt.bindLong(24,prospect.getStatus().status());
		bindString(stmt, 25,prospect.getShipmentInfo());
		bindString(stmt, 26,prospect.getContact());
		bindString(stmt, 27,prospect.getCreditLimit());
		bindString(stmt, 28,prospect.getLangCode());

		bindString(stmt, 29,prospect.getPaymentTermsCode());
		bindString(stmt, 30,prospect.getInvoiceDiscCode());
		bindString(stmt, 31,prospect.getBlocked());
		bindString(stmt, 32,prospect.getPaymentMethodCode());
		bindString(stmt, 33,prospect.getBalance());
		bindString(stmt, 34,prospect.getBalanceDue());
		bindString(stmt, 35,prospect.getVATRegistrationNo());
		bindString(stmt, 36,prospect.getHomePage());
		bindString(stmt, 37,prospect.getPrimaryContactNo());
		bindString(stmt, 38,prospect.getNoShiptoAddresses());
		bindString(stmt, 39,prospect.getDefaultBankAccountCode());

		bindString(stmt, 40,prospect.getSalesOnTheWeb());
		bindString(stmt, 41,prospect.getCreationDate());
		bindString(stmt, 42,prospect.getLatitude());
		bindString(stmt, 43,prospect.getLongitude());
		bindString(stmt, 44,prospect.getState());
		bindString(stmt, 45,prospect.getDefaultShiptoAddress());
		bindString(stmt, 46,prospect.getAnalysisCode2());
		bindString(stmt, 47,prospect.getAnalysisCode3());
		bindString(stmt, 48,prospect.getTradeRegister());
		bindString(stmt, 49,prospect.getLegalForm());
		bindString(stmt, 50,prospect.getStockCapital());
		bindString(stmt, 51,prospect.getBankCode());
		bindString(stmt, 52,prospect.getBankCountryRegionCode());
		bindString(stmt, 53,prospect.getAccountNo());
		bindString(stmt, 54,prospect.getOrigin());
		bindString(stmt, 55,prospect.getCompta());
		bindString(stmt, 56,prospect.getComment());

		// These two are bound as integers, unlike the neighbouring text columns, so the column
		// order must keep them at 57 and 58.
		stmt.bindLong(57, prospect.getProspectState());
		stmt.bindLong(58, prospect.getProspectPotential());
		bindString(stmt, 59, prospect.getSalutation());
		bindString(stmt, 60, prospect.getJobTitle());
		bindString(stmt, 61, prospect.getCellular());
		bindString(stmt, 62, prospect.getReference());
		bindString(stmt, 63, prospect.getTemperature());
		bindString(stmt, 64, prospect.getPotential());
		bindString(stmt, 65, prospect.getFirstName());
		bindString(stmt, 66, prospect.getLastName());
	}

	/**
	 * Binds a product to a 42-parameter statement. Every optional field is bound as SQL NULL when
	 * absent. The sku at 19 is the one text field with no null branch.
	 */
	private void bindValues(SQLiteStatement stmt, Product product) {
		if (product.getCapacity() != null) {
			stmt.bindString(1, product.getCapacity().toString());
		} else {
			stmt.bindNull(1);
		}

		if (product.getCategory() != null) {
			stmt.bindString(2, product.getCategory());
		} else {
			stmt.bindNull(2);
		}

		if (product.getSubCategory() != null) {
			stmt.bindString(3, product.getSubCategory());
		} else {
			stmt.bindNull(3);
		}

		if (product.getColorFilter() != null) {
			stmt.bindString(4, product.getColorFilter());
		} else {
			stmt.bindNull(4);
		}

		if (product.getDescription() != null) {
			stmt.bindString(5, product.getDescription());
		} else {
			stmt.bindNull(5);
		}

		if (product.getImage() != null) {
			stmt.bindString(6, product.getImage());
		} else {
			stmt.bindNull(6);
		}

		// The boolean is stored as 1 or 0, since SQLite has no boolean type.
		stmt.bindLong(7, product.getImageFetched() ? 1 : 0);

		if (product.getImageLabel() != null) {
			stmt.bindString(8, product.getImageLabel());
		} else {
			stmt.bindNull(8);
		}

		if (product.getMaterial() != null) {
			stmt.bindString(9, product.getMaterial());
		} else {
			stmt.bindNull(9);
		}

		if (product.getMetaDescription() != null) {
			stmt.bindString(10, product.getMetaDescription());
		} else {
			stmt.bindNull(10);
		}

		if (product.getMetaKeyword() != null) {
			stmt.bindString(11, product.getMetaKeyword());
		} else {
			stmt.bindNull(11);
		}

		if (product.getMetaTitle() != null) {
			stmt.bindString(12, product.getMetaTitle());
		} else {
			stmt.bindNull(12);
		}

		if (product.getName() != null) {
			stmt.bindString(13, product.getName());
		} else {
			stmt.bindNull(13);
		}

		if (product.getOffer() != null) {
			stmt.bindString(14, product.getOffer());
		} else {
			stmt.bindNull(14);
		}

		if (product.getPrice() != null) {
			stmt.bindDouble(15, product.getPrice());
		} else {
			stmt.bindNull(15);
		}

		if (product.getProductLine() != null) {
			stmt.bindString(16, product.getProductLine());
		} else {
			stmt.bindNull(16);
		}

		if (product.getSalesUnit() != null) {
			stmt.bindString(17, product.getSalesUnit());
		} else {
			stmt.bindNull(17);
		}

		if (product.getShortDescription() != null) {
			stmt.bindString(18, product.getShortDescription());
		} else {
			stmt.bindNull(18);
		}

		// SQLiteStatement.bindString throws IllegalArgumentException on null, so a product without
		// a sku fails here.
		stmt.bindString(19, product.getSku());

		if (product.getType() != null) {
			stmt.bindString(20, product.getType());
		} else {
			stmt.bindNull(20);
		}

		if (product.getWebsite() != null) {
			stmt.bindString(21, product.getWebsite());
		} else {
			stmt.bindNull(21);
		}
		if (product.getShowroomCategory() != null) {
			stmt.bindString(22, product.getShowroomCategory());
		} else {
			stmt.bindNull(22);
		}
		if (product.getShowroomSubCategory() != null) {
			stmt.bindString(23, product.getShowroomSubCategory());
		} else {
			stmt.bindNull(23);
		}
		if (product.getStockState() != null) {
			stmt.bindString(24, product.getStockState());
		} else {
			stmt.bindNull(24);
		}
		if (product.getStockQty() != null) {
			// intValue() keeps only the int range of the quantity before it is widened back to
			// long.
			stmt.bindLong(25, product.getStockQty().intValue());
		} else {
			stmt.bindNull(25);
		}
		if (product.getStockAvail() != null) {
			// The date is stored as text in the parser's pattern, so readers of this column must
			// parse it with the same pattern.
			stmt.bindString(26, parser.format(product.getStockAvail()));
		} else {
			stmt.bindNull(26);
		}
		if (product.getStockNewQty() != null) {
			stmt.bindLong(27, product.getStockNewQty().intValue());
		} else {
			stmt.bindNull(27);
		}
		if (product.getSalesUnit1() != null) {
			stmt.bindString(28, product.getSalesUnit1());
		} else {
			stmt.bindNull(28);
		}
		if (product.getSalesUnit2() != null) {
			stmt.bindString(29, product.getSalesUnit2());
		} else {
			stmt.bindNull(29);
		}
		if (product.getSalesUnit3() != null) {
			stmt.bindString(30, product.getSalesUnit3());
		} else {
			stmt.bindNull(30);
		}
		if (product.getItemDiscGroup() != null) {
			stmt.bindString(31, product.getItemDiscGroup());
		} else {
			stmt.bindNull(31);
		}
		if (product.getAssortment() != null) {
			stmt.bindString(32, product.getAssortment());
		} else {
			stmt.bindNull(32);
		}
		if (product.getState() != null) {
			stmt.bindString(33, product.getState());
		} else {
			stmt.bindNull(33);
		}
		if (product.getImagecount() != null) {
			stmt.bindLong(34, product.getImagecount().intValue());
		} else {
			stmt.bindNull(34);
		}
		if (product.getEAN() != null) {
			stmt.bindString(35, product.getEAN());
		} else {
			stmt.bindNull(35);
		}
		if (product.getFamilyCategory() != null) {
			stmt.bindString(36, product.getFamilyCategory());
		} else {
			stmt.bindNull(36);
		}
		if (product.getFamilySubCategory() != null) {
			stmt.bindString(37, product.getFamilySubCategory());
		} else {
			stmt.bindNull(37);
		}
		if (product.getTaxName() != null) {
			stmt.bindString(38, product.getTaxName());
		} else {
			stmt.bindNull(38);
		}
		if (product.getTaxType() != null) {
			stmt.bindString(39, product.getTaxType());
		} else {
			stmt.bindNull(39);
		}
		if (product.getTaxCode() != null) {
			stmt.bindString(40, product.getTaxCode());
		} else {
			stmt.bindNull(40);
		}
		if (product.getPriority() != null) {
			stmt.bindLong(41, product.getPriority().intValue());
		} else {
			stmt.bindNull(41);
		}
		if (product.getPriorityCatalog() != null) {
			stmt.bindLong(42, product.getPriorityCatalog().intValue());
		} else {
			stmt.bindNull(42);
		}
	}

	/**
	 * Binds a company to a 61-parameter statement. Indices 1 to 56 follow the same layout as the
	 * prospect binding, and 57 to 61 hold company-only fields. getStatus() must be non-null.
	 */
	private void bindValues(SQLiteStatement stmt, Company company) {
		bindString(stmt, 1, company.getCustomerApe());
		bindString(stmt, 2,company.getCode());
		bindString(stmt, 3,company.getCommercialCode());
		bindString(stmt, 4,company.getCountryCode());
		bindString(stmt, 5,company.getDeliveryAddress1());
		bindString(stmt, 6,company.getDeliveryAddress2());
		bindString(stmt, 7,company.getDeliveryAddress3());
		bindString(stmt, 8,company.getEmail());
		bindString(stmt, 9,company.getFamily());
		bindString(stmt, 10,company.getFax());
		bindString(stmt, 11,company.getInvoiceAddress1());
		bindString(stmt, 12,company.getInvoiceAddress2());
		bindString(stmt, 13,company.getInvoiceAddress3());
		bindString(stmt, 14,company.getName());
		bindString(stmt, 15,company.getTelephone());
		bindString(stmt, 16,company.getSiret());
		bindString(stmt, 17,company.getTelex());
		bindString(stmt, 18,company.getCity());
		bindString(stmt, 19,company.getZipCode());
		bindString(stmt, 20,company.getName2());
		bindString(stmt, 21,company.getBankSWIFT());

		bindString(stmt, 22,company.getBankIBAN());
		bindString(stmt, 23,company.getBankName());
		stmt.bindLong(24,company.getStatus().status());
		bindString(stmt, 25,company.getShipmentInfo());
		bindString(stmt, 26,company.getContact());
		bindString(stmt, 27,company.getCreditLimit());
		bindString(stmt, 28,company.getLangCode());
		bindString(stmt, 29,company.getPaymentTermsCode());
		bindString(stmt, 30,company.getInvoiceDiscCode());
		bindString(stmt, 31,company.getBlocked());
		bindString(stmt, 32,company.getPaymentMethodCode());
		bindString(stmt, 33,company.getBalance());
		bindString(stmt, 34,company.getBalanceDue());
		bindString(stmt, 35,company.getVATRegistrationNo());
		bindString(stmt, 36,company.getHomePage());
		bindString(stmt, 37,company.getPrimaryContactNo());
		bindString(stmt, 38,company.getNoShiptoAddresses());
		bindString(stmt, 39,company.getDefaultBankAccountCode());
		bindString(stmt, 40,company.getSalesOnTheWeb());
		bindString(stmt, 41,company.getCreationDate());
		bindString(stmt, 42,company.getLatitude());
		bindString(stmt, 43,company.getLongitude());
		bindString(stmt, 44,company.getState());
		bindString(stmt, 45,company.getDefaultShiptoAddress());
		bindString(stmt, 46,company.getAnalysisCode2());
		bindString(stmt, 47,company.getAnalysisCode3());
		bindString(stmt, 48,company.getTradeRegister());
		bindString(stmt, 49,company.getLegalForm());
		bindString(stmt, 50,company.getStockCapital());
		bindString(stmt, 51,company.getBankCode());
		bindString(stmt, 52,company.getBankCountryRegionCode());
		bindString(stmt, 53,company.getAccountNo());
		bindString(stmt, 54,company.getOrigin());
		bindString(stmt, 55,company.getCompta());
		bindString(stmt, 56,company.getComment());
		bindString(stmt, 57,company.getLeadNumber());
		bindString(stmt, 58,company.getOrderCount1());
		bindString(stmt, 59,company.getOrderCount2());
		bindString(stmt, 60,company.getActionCount1());
		bindString(stmt, 61, company.getActionCount2());
	}

	/**
	 * Maps a null Java string to SQL NULL, because SQLiteStatement.bindString rejects null.
	 */
	private void bindString(SQLiteStatement stmt, int index, String value)
	{
		if (value == null)
			stmt.bindNull(index);
		else
			stmt.bindString(index, value);
	}

	/**
	 * Binds three parameters with sku last, so the statement must place its sku placeholder at
	 * position 3. All three values must be non-null or bindString throws.
	 */
	private void bindValuesWebCategories(SQLiteStatement stmt, Product product)
	{
		stmt.bindString(1, product.getWebCategory());
		stmt.bindString(2, product.getWebSubCategory());
		stmt.bindString(3, product.getSku());
	}

	/**
	 * Sku goes last, at position 2. The price is unboxed for bindDouble, so a product with no
	 * price throws here.
	 */
	private void bindValuesProductPrice(SQLiteStatement stmt, Product product)
	{
		stmt.bindDouble(1, product.getPrice());
		stmt.bindString(2, product.getSku());
	}

	/**
	 * Writes only the four stock columns, using the same null handling and date pattern as the
	 * full product binding. The sku at position 5 must be non-null.
	 */
	private void bindValuesProductStock(SQLiteStatement stmt, Product product)
	{
		if (product.getStockState() != null) {
			stmt.bindString(1, product.getStockState());
		} else {
			stmt.bindNull(1);
		}
		if (product.getStockQty() != null) {
			stmt.bindLong(2, product.getStockQty().intValue());
		} else {
			stmt.bindNull(2);
		}
		if (product.getStockAvail() != null) {
			stmt.bindString(3, parser.format(product.getStockAvail()));
		} else {
			stmt.bindNull(3);
		}
		if (product.getStockNewQty() != null) {
			stmt.bindLong(4, product.getStockNewQty().intValue());
		} else {
			stmt.bindNull(4);
		}
		stmt.bindString(5, product.getSku());
	}

	/**
	 * Binds the twelve delivery fields, each nullable, followed by the company code at 13. The
	 * code must be non-null.
	 */
	private void bindValuesCompanyAddr(SQLiteStatement stmt, Company company)
	{
		if (company.getDeliveryAddress1() != null) {
			stmt.bindString(1, company.getDeliveryAddress1());
		} else {
			stmt.bindNull(1);
		}
		if (company.getDeliveryAddress2() != null) {
			stmt.bindString(2, company.getDeliveryAddress2());
		} else {
			stmt.bindNull(2);
		}
		if (company.getDeliveryAddress3() != null) {
			stmt.bindString(3, company.getDeliveryAddress3());
		} else {
			stmt.bindNull(3);
		}

		if (company.getDeliveryCity() != null) {
			stmt.bindString(4, company.getDeliveryCity());
		} else {
			stmt.bindNull(4);
		}
		if (company.getDeliveryZip() != null) {
			stmt.bindString(5, company.getDeliveryZip());
		} else {
			stmt.bindNull(5);
		}
		if (company.getDeliveryContact() != null) {
			stmt.bindString(6, company.getDeliveryContact());
		} else {
			stmt.bindNull(6);
		}
		if (company.getDeliveryEmail() != null) {
			stmt.bindString(7, company.getDeliveryEmail());
		} else {
			stmt.bindNull(7);
		}
		if (company.getDeliveryTelephone() != null) {
			stmt.bindString(8, company.getDeliveryTelephone());
		} else {
			stmt.bindNull(8);
		}
		if (company.getDeliveryFax() != null) {
			stmt.bindString(9, company.getDeliveryFax());
		} else {
			stmt.bindNull(9);
		}
		if (company.getDeliveryCountry() != null) {
			stmt.bindString(10, company.getDeliveryCountry());
		} else {
			stmt.bindNull(10);
		}
		if (company.getDeliveryName() != null) {
			stmt.bindString(11, company.getDeliveryName());
		} else {
			stmt.bindNull(11);
		}
		if (company.getDeliveryName2() != null) {
			stmt.bindString(12, company.getDeliveryName2());
		} else {
			stmt.bindNull(12);
		}
		stmt.bindString(13, company.getCode());
	}

	private void bindValuesCatalog(SQLiteStatement stmt, PageCatalog pageCatalog)
	{
		// The page number must be non-null, because intValue() is called on it directly.
		stmt.bindLong(1, pageCatalog.getPage().intValue());
		bindString(stmt, 2, pageCatalog.getImageFullScreen());
		bindString(stmt, 3, pageCatalog.getCategory());
		bindString(stmt, 4, pageCatalog.getListOfProductsCSV());
	}

	private void bindValues(SQLiteStatement stmt, String sku)
	{
		stmt.bindString(1, sku);
	}

	private void bindValues(SQLiteStatement stmt, String sku, Dimensions dimensions)
	{
		stmt.bindString(1, sku);
		stmt.bindDouble(2, dimensions.getDiameter());
		stmt.bindDouble(3, dimensions.getHeight());
		stmt.bindDouble(4, dimensions.getWidth());
		stmt.bindDouble(5, dimensions.getWidthDepth());
	}

	/**
	 * Binds one entry of a per-sku map of int keys to double values. Both the key and the value
	 * must be non-null.
	 */
	private void bindValues(SQLiteStatement stmt, String sku, Map.Entry<Integer, Double> entry)
	{
		stmt.bindString(1, sku);
		stmt.bindLong(2, entry.getKey().intValue());
		stmt.bindDouble(3, entry.getValue().doubleValue());
	}

	/** Clear database */
	public boolean clearCustomers() {
		// Each operation opens its own helper and database and closes it before returning, so no
		// connection outlives the call.
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getWritableDatabase();

		// The customers and company tables are cleared as two separate deletes with no
		// transaction. If the second fails, the first stays done. The method returns true whenever
		// no exception is thrown.
		db.delete(TABLE_NAME_CUSTOMERS, null, null);
		db.delete(TABLE_NAME_COMPANY, null, null);

		db.close();
		return true;
	}

	public boolean clearProspects() {
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getWritableDatabase();

		db.delete(TABLE_NAME_PROSPECT, null, null);

		db.close();
		return true;
	}

	public boolean clearCatalog() {
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getWritableDatabase();

		db.delete(TABLE_NAME_CATALOG, null, null);

		db.close();
		return true;
	}

	public int getCustomersCount() {		
		int res = 0;
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();

		// Counts every row in the company table. Ordering by code has no effect on the count.
		Cursor cursor = db.query(TABLE_NAME_COMPANY, new String[] {COLUMN_COMPANY_CODE}, null, null, null, null, COLUMN_COMPANY_CODE, null);
		if (cursor != null) {
			res = cursor.getCount();
			cursor.close();
		}

		db.close();
		return res;
	}

	/**
	 * Counts the companies whose commercial code equals the logged-in user's id. For example, id
	 * 42 is matched as the text "42". With no login it counts all companies.
	 */
	public int getCustomersCountWithSalesman() {
		int res = 0;
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();

		String sFilterText;
		String[] sFilterValue;

		Login login = CECTabletApp.getCurrentLogin();
		if (login == null) {
			// The database is closed first because getCustomersCount opens and closes its own
			// connection.
			db.close();
			return getCustomersCount();
		}
		sFilterText = COLUMN_COMPANY_COMMERCIALCODE + " = ?";
		sFilterValue = new String[] {Long.toString(login.getId())};
		Cursor cursor = db.query(TABLE_NAME_COMPANY, new String[] {COLUMN_COMPANY_CODE}, sFilterText, sFilterValue, null, null, null, null);
		if (cursor != null) {
			res = cursor.getCount();
			cursor.close();
		}

		db.close();
		return res;
	}

	//
	//// VISITS METHODS
	////
		
	public List<Visit> getVisits() {
		List<Visit> res = new ArrayList<Visit>();
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		// LEFT OUTER JOIN keeps visits whose company code has no row in the customers view; their
		// company name then comes back null.
		builder.setTables(TABLE_NAME_VISITS + " LEFT OUTER JOIN " + VIEW_ALL_CUSTOMERS + " ON " + TABLE_NAME_VISITS + "." + COLUMN_VISIT_COMPANYCODE + " = " + VIEW_ALL_CUSTOMERS + "." + COLUMN_COMPANY_CODE);
		// Columns shared with the view, such as company_code, are qualified with the visits table
		// so they resolve to the visit's own values.
		Cursor cursor = builder.query(db, new String[] {COLUMN_VISIT_COMMENT, COLUMN_VISIT_REASON, TABLE_NAME_VISITS + "." + COLUMN_VISIT_ACTION, TABLE_NAME_VISITS + "." + COLUMN_VISIT_STATUS, TABLE_NAME_VISITS + "." + COLUMN_VISIT_COMPANYCODE, COLUMN_VISIT_DATE, TABLE_NAME_VISITS + "." + COLUMN_VISIT_ID, COLUMN_COMPANY_NAME}, null, null, null, null, COLUMN_VISIT_DATE + " DESC");
		if (cursor != null) {
			// On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and an empty list is returned.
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

	/**
	 * Returns visits stamped with updated_at, in no set order.
	 */
	public List<Visit> getUpdatedVisits() {
		List<Visit> res = new ArrayList<Visit>();
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLE_NAME_VISITS + " LEFT OUTER JOIN " + VIEW_ALL_CUSTOMERS + " ON " + TABLE_NAME_VISITS + "." + COLUMN_VISIT_COMPANYCODE + " = " + VIEW_ALL_CUSTOMERS + "." + COLUMN_COMPANY_CODE);
		// Rows whose updated_at is NULL never match, because a comparison with NULL is never true.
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
		Visit res = null;
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLE_NAME_VISITS + " LEFT OUTER JOIN " + VIEW_ALL_CUSTOMERS + " ON " + TABLE_NAME_VISITS + "." + COLUMN_VISIT_COMPANYCODE + " = " + VIEW_ALL_CUSTOMERS + "." + COLUMN_COMPANY_CODE);
		Cursor cursor = builder.query(db, new String[] {COLUMN_VISIT_COMMENT, COLUMN_VISIT_REASON, TABLE_NAME_VISITS + "." + COLUMN_VISIT_ACTION, TABLE_NAME_VISITS + "." + COLUMN_VISIT_STATUS, TABLE_NAME_VISITS + "." + COLUMN_VISIT_COMPANYCODE, COLUMN_VISIT_DATE, TABLE_NAME_VISITS + "." + COLUMN_VISIT_ID, COLUMN_COMPANY_NAME}, TABLE_NAME_VISITS + "." + COLUMN_VISIT_ID + " = ?", new String[]{Long.toString(id)}, null, null, COLUMN_VISIT_DATE);
		if (cursor != null) {
			// Any count other than exactly one row yields null.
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
		String companyCode = cursor.getString(cursor.getColumnIndex(COLUMN_VISIT_COMPANYCODE));
		String companyName = cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_NAME));
		Visit o = new Visit(companyCode, companyName);
		o.setComment(cursor.getString(cursor.getColumnIndex(COLUMN_VISIT_COMMENT)));
		o.setReason(cursor.getInt(cursor.getColumnIndex(COLUMN_VISIT_REASON)));
		o.setDate(getDate(cursor.getString(cursor.getColumnIndex(COLUMN_VISIT_DATE))));
		o.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_VISIT_ID)));
		o.setStatus(VisitStatus.fromInt(cursor.getInt(cursor.getColumnIndex(COLUMN_VISIT_STATUS))));
		o.setAction(cursor.getInt(cursor.getColumnIndex(COLUMN_VISIT_ACTION)));
		return o;
	}

	/**
	 * Inserts the visit if its id has no row, otherwise overwrites every mapped column. The
	 * caller's Visit is changed too: its status is set to ORIGINAL before saving.
	 */
	public boolean updateVisit(Visit v) {
		long visitId = 0;
		boolean ok = false;
		// insert or update record
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getWritableDatabase();
		Cursor cursor = db.query(TABLE_NAME_VISITS, new String[]{"_id"},COLUMN_VISIT_ID + " = ?", new String[]{Long.toString(v.getId())}, null, null, null);
		Log.i(LOG_TAG, "Update visit : reset status to original");
		v.setStatus(VisitStatus.ORIGINAL);
		ContentValues cv = getContentValuesFromVisit(v);
        // local modification timestamp
        Date now = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
        // This stamp has no fractional part, unlike the dates written through parser.
        cv.put("updated_at", formatter.format(now));
		if (cursor.getCount() == 0) {
			// insert returns the new row id, or -1 on failure.
			visitId = db.insert(TABLE_NAME_VISITS, null, cv);
		} else {
			// update returns the number of rows changed. A count of 0 still passes the check
			// below, since only a negative value counts as failure.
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
	
	/**
	 * Sets only the status column of the visit with this id. Returns true only if the id matched
	 * exactly one row and the update changed at least one row.
	 */
	public boolean updateVisitStatus(long visitId, VisitStatus visitstatus) {
		int recordsAffected = 0;
		boolean ok = false;
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getWritableDatabase();
		Cursor cursor = db.query(TABLE_NAME_VISITS, new String[] { COLUMN_VISIT_ID }, COLUMN_VISIT_ID + " = ?", new String[] { Long.toString(visitId) }, null, null, null);
		if (cursor.getCount() == 1) {
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_VISIT_STATUS, visitstatus.status());
			recordsAffected = db.update(TABLE_NAME_VISITS, cv, COLUMN_VISIT_ID + " = ?", new String[] { Long.toString(visitId) });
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

    /**
     * Writes all mapped columns from the visit plus an exported_at stamp. Nothing is written
     * unless the id matches exactly one row, and in that case visitId stays -1, so the method
     * returns false.
     */
    public boolean setVisitAsExported(Visit v) {
        long visitId = -1;
        boolean ok = false;
        // try update record
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME_VISITS, new String[]{"_id"},COLUMN_VISIT_ID + " = ?", new String[]{Long.toString(v.getId())}, null, null, null);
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
	
	/**
	 * Does not include _id. Callers choose the row through their WHERE clause, and an insert lets
	 * SQLite assign the id.
	 */
	private ContentValues getContentValuesFromVisit(Visit visit) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_VISIT_COMMENT, visit.getComment());
		cv.put(COLUMN_VISIT_REASON, visit.getReason());
		cv.put(COLUMN_VISIT_ACTION, visit.getAction());
		cv.put(COLUMN_VISIT_STATUS, visit.getStatus().status());
		cv.put(COLUMN_VISIT_DATE, parser.format(visit.getDate()));
		cv.put(COLUMN_VISIT_COMPANYCODE, visit.getCompanyCode());
		return cv;
	}
	
	private ContentValues getContentValuesFromOrder(Order o) {
		ContentValues cv = new ContentValues();
		// Unlike visits, the order id is stored explicitly.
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
	public List<Order> getOrders() {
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

	public List<Order> getOrdersExcludeDeletedAndArchived() {
		List<Order> res = new ArrayList<Order>();
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		// Rows with a NULL status are also left out, because <> against NULL is never true.
		String whereClause = COLUMN_ORDER_STATUS + " <> ? AND " + COLUMN_ORDER_STATUS + " <> ?";
		// The status codes are bound as strings, since selection arguments are always text.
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
	
	/**
	 * Empty or unparsable date columns become null dates through getDate, not errors.
	 */
	private Order getOrderFromCursor(Cursor cursor) {
		Log.i(LOG_TAG, "getOrderFromCursor");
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
        Log.i(LOG_TAG, "id:" + id + " getOrderFromCursor QuoteType:" + cursor.getInt(cursor.getColumnIndex(COLUMN_ORDER_TYPE))+" QuoteType:"+o.getQuoteType());
		o.setComment1(cursor.getString(cursor.getColumnIndex(COLUMN_ORDER_COMMENT1)));
		o.setComment2(cursor.getString(cursor.getColumnIndex(COLUMN_ORDER_COMMENT2)));
		o.setRefNumber(cursor.getString(cursor.getColumnIndex(COLUMN_ORDER_REFNUMBER)));
        o.setShippingWeek(cursor.getString(cursor.getColumnIndex(COLUMN_ORDER_SHIPPING_WEEK)));
		return o;
	}
	
	/**
	 * Returns null for null or empty input. A parse failure is logged and also returns null
	 * instead of throwing.
	 */
	private Date getDate(String value) {
		Date res = null;
		if (value != null && value.length() > 0) {
			try {
				res = parser.parse(value);
			} catch (ParseException e) {
				Log.e("getDate", e.getMessage());
			}	
		}
		return res;
	}


    /**
     * Met à jour une commande avec les informations de la page de la livraison
     * @param id un identifiant de commande
     * @param shippingDate une date de livraison
     * @param deliveryFee une valeur de frais de port
     * @param payMethod une valeur de type de paiement
     * @param comment1 un commentaire
     * @param comment2 un commentaire
     * @param type type de commande
     * @param shippingWeek semaine de livraison
     * @return true si la commande a pu être mis à jour
     */
    public boolean updateOrderCheckoutDetails(long id, Date shippingDate, int deliveryFee, int payMethod
        , String comment1, String comment2, int type, String shippingWeek)
    {
        Log.i(LOG_TAG, "updateOrderCheckoutDetails");


        int result = 0;
        long cartIdToUpdate = -1;
        DatabaseHelper dbHelper =  new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        //Select existing order
        Cursor cursor = db.query(TABLE_NAME_ORDER,
            new String[] { COLUMN_ORDER_ID, COLUMN_ORDER_CARTID}, COLUMN_ORDER_ID + " = ?", // c. selections
            new String[] { Long.toString(id) }, // d. selections args
            null, // e. group by
            null, // f. having
            null); // g. order by

        if (cursor != null)
        {
            if (cursor.getCount() == 1)
            {
                cursor.moveToFirst();
                //Extract cartId in order to update the cart
                cartIdToUpdate = cursor.getLong(cursor.getColumnIndex(COLUMN_ORDER_CARTID));

                //Update order

                ContentValues values = new ContentValues();
                values.put(COLUMN_ORDER_DELIVERY_FEE, deliveryFee);
                values.put(COLUMN_ORDER_PAY_METHOD, payMethod);
                values.put(COLUMN_ORDER_COMMENT1, comment1);
                values.put(COLUMN_ORDER_COMMENT2, comment2);
                values.put(COLUMN_ORDER_TYPE, type);
                // A null shipping date or week clears the stored column instead of keeping the
                // previous value.
                if(shippingDate != null)
                    values.put(COLUMN_ORDER_SHIPPING, parser.format(shippingDate));
                else
                    values.putNull(COLUMN_ORDER_SHIPPING);

                if(shippingWeek != null)
                    values.put(COLUMN_ORDER_SHIPPING_WEEK, shippingWeek);
                else
                    values.putNull(COLUMN_ORDER_SHIPPING_WEEK);

                result = db.update(TABLE_NAME_ORDER, values, COLUMN_ORDER_ID + " = ?",
                    new String[] { Long.toString(id) });

            }
            cursor.close();
        }
        // upsertCartIdDeliveryFee opens its own database handle, so it runs only after this one is
        // closed. The order row and the fee line are written separately, not in one transaction.
        db.close();

        if(cartIdToUpdate >= 0)
        {
            //Update delivery
            upsertCartIdDeliveryFee(cartIdToUpdate, deliveryFee);
        }

        return result > 0 ? true : false;

    }

    private void upsertCartIdDeliveryFee(long cartId, int deliveryFee)
    {
        double feesToAdd = 0;
        // Maps the delivery fee code to an amount: 1 gives 30, 2 gives 50, 3 gives 100, 4 gives
        // 200. Any other code, 0 or negative included, leaves the amount at 0 and removes the fee
        // line from the cart.
        switch (deliveryFee)
        {
            case 1:
                feesToAdd = 30;
                break;
            case 2:
                feesToAdd = 50;
                break;
            case 3:
                feesToAdd = 100;
                break;
            case 4:
                feesToAdd = 200;
                break;
            default:
                break;

        }
        DatabaseHelper dbHelper =  new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if(feesToAdd > 0)
        {
            //Check if there is already delivery fee in cart
            Cursor cursor = db.query(
                TABLE_NAME_CARTITEM,
                new String[]{ COLUMN_CARTITEM_CARTID, COLUMN_CARTITEM_PRICE, COLUMN_CARTITEM_PRODUCT, COLUMN_CARTITEM_QTY, COLUMN_CARTITEM_SALESUNIT }, // b. column names
                COLUMN_CARTITEM_CARTID + " = ? AND " + COLUMN_CARTITEM_PRODUCT + " = ?", // c. selections
                new String[]{Long.toString(cartId), "PORT"}, // d. selections args
                null, // e. group by
                null, // f. having
                null); // g. order by


            // The fee lives in the cart as a line whose product_sku is "PORT". When exactly one
            // such line exists it is updated in place; any other count leads to an insert.
            if(cursor.getCount() == 1)
                db.update(
                    TABLE_NAME_CARTITEM,
                    getDeliveryFeeCV(cartId, feesToAdd),
                    COLUMN_CARTITEM_CARTID + " = ? AND " + COLUMN_CARTITEM_PRODUCT + " = ?",// c. selections
                    new String[]{Long.toString(cartId), "PORT"});// d. selections args
            else
                db.insert(TABLE_NAME_CARTITEM, null, getDeliveryFeeCV(cartId, feesToAdd));

            if (cursor != null)
                cursor.close();
        }
        else
            db.delete(
                TABLE_NAME_CARTITEM,
                COLUMN_CARTITEM_CARTID + " = ? AND " + COLUMN_CARTITEM_PRODUCT + " = ?",// c. selections
                new String[]{ Long.toString(cartId), "PORT" });// d. selectionsArgs

        db.close();
    }


    private ContentValues getDeliveryFeeCV(long cartId, double deliveryFees)
    {
        // Quantity 1 with no discount makes the line total equal the fee itself, so code 2 adds 1
        // * 50 = 50 to any qty * price sum over the cart.
        ContentValues values = new ContentValues();
        values.put(COLUMN_CARTITEM_CARTID, cartId);
        values.put(COLUMN_CARTITEM_PRICE, deliveryFees);
        values.put(COLUMN_CARTITEM_PRODUCT, "PORT");
        values.put(COLUMN_CARTITEM_QTY, 1);
        values.put(COLUMN_CARTITEM_DISCOUNTTYPE, 0);
        values.put(COLUMN_CARTITEM_DISCOUNTVALUE, 0);
        return values;
    }

    /**
     * Save signature data in the database
     * @param idOrder local database order id
     * @param signature bytes arrays containing the signature
     * @return true if the data was saved correctly, false otherwise
     */
    public boolean updateOrderSignature(long idOrder, byte[] signature)
    {
        Log.i(LOG_TAG, "updateOrderSignature");

        int result = 0;

        DatabaseHelper dbHelper =  new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //Vérification de l'existance de la commande
        Cursor cursor = db.query(TABLE_NAME_ORDER,
            new String[] { COLUMN_ORDER_ID }, COLUMN_ORDER_ID + " = ?", // c. selections
            new String[] { Long.toString(idOrder) }, // d. selections args
            null, // e. group by
            null, // f. having
            null); // g. order by

        // Updates only when exactly one order has this id; otherwise nothing is written and false
        // is returned.
        if (cursor.getCount() == 1)
        {
            //Mise à jour de la commande
            ContentValues values = new ContentValues();
            values.put(COLUMN_ORDER_SIGNATURE, signature);

            result = db.update(TABLE_NAME_ORDER, values, COLUMN_ORDER_ID + " = ?",
                new String[] { Long.toString(idOrder) });

        }
        if (cursor != null)
            cursor.close();


        db.close();


        return result > 0;
    }

    /**
     * Save ref number in database
     * @param orderLocalId local database order id
     * @param numRef ref number to save
     * @return true if the data was updated
     */
    public boolean updateOrderRefNumber(long orderLocalId, String numRef)
    {
        Log.i(LOG_TAG, "updateOrderRefNumber");

        DatabaseHelper dbHelper =  new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // No existence check here: false simply means no order row has this id.
        values.put(COLUMN_ORDER_REFNUMBER, numRef);

        int result = db.update(TABLE_NAME_ORDER, values, COLUMN_ORDER_ID + " = ?",
            new String[] { Long.toString(orderLocalId) });

        db.close();


        return result > 0;
    }

    public boolean updateOrderStatus(long orderLocalId, OrderStatus newStatus)
    {
        Log.i(LOG_TAG, "updateOrderStatus");

        int result = 0;

        DatabaseHelper dbHelper =  new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //Vérification de l'existance de la commande
        Cursor cursor = db.query(TABLE_NAME_ORDER,
            new String[] { COLUMN_ORDER_ID, COLUMN_ORDER_STATUS }, COLUMN_ORDER_ID + " = ?", // c. selections
            new String[] { Long.toString(orderLocalId) }, // d. selections args
            null, // e. group by
            null, // f. having
            null); // g. order by

        if (cursor.getCount() == 1)
        {
            cursor.moveToFirst();
            OrderStatus oldStatus = OrderStatus.fromInt(cursor.getInt(cursor.getColumnIndex(COLUMN_ORDER_STATUS)));

            // -1 si on retire du stock, 1 si ajout au stock, 0 si rien à faire
            int stockAction = 0;

            // Only the DRAFT to VALIDATED step takes items out of stock and only VALIDATED to
            // DRAFT puts them back; any other transition, including setting the same status again,
            // leaves product stock untouched.
            if(oldStatus == OrderStatus.DRAFT && newStatus == OrderStatus.VALIDATED)
                stockAction = -1;
            else if(oldStatus == OrderStatus.VALIDATED && newStatus == OrderStatus.DRAFT)
                stockAction = 1;

            //Mise à jour de la commande
        ContentValues values = new ContentValues();
            values.put(COLUMN_ORDER_STATUS, newStatus.status());

            // The status change and the stock adjustments commit together, so a validated order
            // and its stock decrement are written as one unit.
            db.beginTransaction();
            result = db.update(TABLE_NAME_ORDER, values, COLUMN_ORDER_ID + " = ?",
                new String[] { Long.toString(orderLocalId) });

            // Update Product stocks
            if(stockAction != 0)
                modifyStock(db, orderLocalId, stockAction);

            db.setTransactionSuccessful();
            db.endTransaction();

        }
        if (cursor != null)
            cursor.close();

        db.close();


        return result > 0;
    }

    private void modifyStock(SQLiteDatabase db, long orderLocalId, int stockAction)
    {
        // Walks every cart line of the order through its cart; an order whose query returns no
        // rows leaves the loop without running, because isAfterLast is already true.
        String query = "SELECT product_sku, qty FROM [order] left join cart on [order].cart_id = cart._id left join cartitems on cart._id = cartitems.cart_id " +
                "where [order]._id = ?";
        Cursor cursor = db.rawQuery(query, new String[] { Long.toString(orderLocalId) });

        if (cursor != null)
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {


                String productSku = cursor.getString(cursor.getColumnIndex("product_sku"));
                // stockAction flips the sign of the cart quantity: a line of qty 3 validated gives
                // -3, the same line returned to draft gives +3.
                int qty = cursor.getInt(cursor.getColumnIndex("qty")) * stockAction;
                updateProductStock(db, productSku, qty);

                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    private void updateProductStock(SQLiteDatabase db, String productSku, int qty)
    {
        // The sku is passed as a bound argument
        String stockQuerry
            = String.format(Locale.FRENCH, "UPDATE %1$s SET %2$s = %2$s + %3$d WHERE %4$s = ?",
            TABLE_NAME_PRODUCTS,
            COLUMN_PRODUCT_STOCK_QTY,
            qty,
            COLUMN_PRODUCT_SKU);

        db.execSQL(stockQuerry, new Object[] { productSku });
    }

    /**
     * Change the status of a company
     * @param companyCode company code
     * @param newStatus new status
     * @return true if the status was updated
     */
    public boolean updateCompanyStatus(String companyCode, CompanyStatus newStatus)
    {

        int result = 0;

        DatabaseHelper dbHelper =  new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //Vérification de l'existance de la société
        Cursor cursor = db.query(TABLE_NAME_COMPANY,
            new String[] { COLUMN_COMPANY_CODE }, COLUMN_COMPANY_CODE + " = ?", // c. selections
            new String[] { companyCode }, // d. selections args
            null, // e. group by
            null, // f. having
            null); // g. order by

        // The status is changed only when exactly one company has this code.
        if (cursor.getCount() == 1)
        {

            //Mise à jour de la société
            ContentValues values = new ContentValues();
            values.put(COLUMN_COMPANY_STATUS, newStatus.status());

            result = db.update(TABLE_NAME_COMPANY, values, COLUMN_COMPANY_CODE + " = ?",
                new String[] { companyCode });

        }
        if (cursor != null)
            cursor.close();

        db.close();

        return result > 0;
    }

    /**
     * Change the status of a prospect
     * @param prospectCode prospect code
     * @param newStatus new status
     * @return true if the status was updated
     */
    public boolean updateProspectStatus(String prospectCode, CompanyStatus newStatus)
    {

        int result = 0;

        DatabaseHelper dbHelper =  new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //Vérification de l'existance du prospect
        Cursor cursor = db.query(TABLE_NAME_PROSPECT,
            new String[] { COLUMN_COMPANY_CODE }, COLUMN_COMPANY_CODE + " = ?", // c. selections
            new String[] { prospectCode }, // d. selections args
            null, // e. group by
            null, // f. having
            null); // g. order by

        if (cursor.getCount() == 1)
        {
            //Mise à jour du prospect
            ContentValues values = new ContentValues();
            values.put(COLUMN_COMPANY_STATUS, newStatus.status());

            result = db.update(TABLE_NAME_PROSPECT, values, COLUMN_COMPANY_CODE + " = ?",
                new String[] { prospectCode });

        }
        if (cursor != null)
            cursor.close();


        db.close();

        return result > 0;
    }

    /**
     * Update cart status
     * @param id local database cart id
     * @param newStatus new cart status
     * @return true if the status was updated
     */
    public boolean updateCartStatus(long id, CartStatus newStatus)
    {

        int result = 0;

        DatabaseHelper dbHelper =  new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //Vérification de l'existance du panier
        Cursor cursor = db.query(TABLE_NAME_CART,
            new String[] { COLUMN_CART_ID }, COLUMN_CART_ID + " = ?", // c. selections
            new String[] { Long.toString(id) }, // d. selections args
            null, // e. group by
            null, // f. having
            null); // g. order by

        if (cursor.getCount() == 1)
        {
            //Mise à jour du panier
            ContentValues values = new ContentValues();
            // The cart table's status column is also named "status", so the order constant matches
            // it.
            values.put(COLUMN_ORDER_STATUS, newStatus.status());

            result = db.update(TABLE_NAME_CART, values, COLUMN_CART_ID + " = ?",
                new String[] { Long.toString(id) });

        }
        if (cursor != null)
            cursor.close();

        db.close();

        return result > 0;
    }


    /**
     * Get the average order sales for an account for a given time range
     * @param accountId account id
     * @param startDate start date
     * @param endDate end date
     * @return the average order sales for an account for a given time range
     */
    public double getAverageOrder(long accountId, Date startDate, Date endDate)
    {
        double sales = getSales(accountId, startDate, endDate);
        long totalOrders =  getOrderCount(accountId, startDate, endDate);
        // No validated order in the range gives 0 instead of a division by zero. getSales and
        // getOrderCount use the same account, status=1 and inclusive bounds, so sales 300 over 4
        // orders give 75.
        if(totalOrders == 0){
            return 0;
        }
        else{
            return sales/totalOrders;
        }
    }

    /**
     * Get the average order sales from history table for an account for a given time range
     * @param accountCode account code
     * @param startDate start date
     * @param endDate end date
     * @return the average order sales for an account for a given time range
     */
    public double getAverageOrderFromHistory(long accountCode, Date startDate, Date endDate, boolean countOrderAtZero)
    {
        // The same countOrderAtZero flag filters both the sum and the count, so the ratio covers
        // the same rows. Amounts 100, 0 and 200 give 300/3 = 100 when true and 300/2 = 150 when
        // false.
        double sales = getSalesFromHistory(accountCode, startDate, endDate,  countOrderAtZero);
        long totalOrders =  getOrderCountFromHistory(accountCode, startDate, endDate,  countOrderAtZero);
        if(totalOrders == 0){
            return 0;
        }
        else{
            return sales/totalOrders;
        }
    }


    /**
     * Get account sales
     * @param accountId
     * @param startDate
     * @param endDate
     * @return account sales
     */
    public double getSales(long accountId, Date startDate, Date endDate)
    {
        double result = 0;

        DatabaseHelper dbHelper =  new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Only validated orders (status=1) whose created_at lies within both bounds, ends
        // included, are summed.
        String query = "SELECT SUM(ci.qty * ci.price * (100.0 - ci.discount_value) / 100.0) " +
            "FROM [order] o " +
            " LEFT OUTER JOIN cart c ON (o.cart_id = c._id) " +
            " LEFT OUTER JOIN cartitems ci ON (c._id = ci.cart_id) " +
            " WHERE o.account_id = ? AND o.created_at >= ? and o.created_at <= ? AND o.status=1";


        Log.i(LOG_TAG, "getSales query:" + query + " " + Long.toString(accountId) + "," + parser.format(startDate) + ","+ parser.format(endDate));

        Cursor cursor = db.rawQuery(query,  new String[] {  Long.toString(accountId), parser.format(startDate), parser.format(endDate)  } );

        if (cursor != null)
        {
            // SUM over no matching rows still returns one row, holding NULL; result starts at 0
            // for the case where no row can be read.
            if (cursor.moveToFirst())
                result = cursor.getDouble(0);

            cursor.close();
        }

        db.close();

        return result;
    }


    /**
     * Get company sales for a certain period from the history table
     * @param accountCode company account code
     * @param startDate start date of sales
     * @param endDate end date of sales
     */
    public double getSalesFirm(long accountCode, Date startDate, Date endDate)
    {
        double result = 0;

        DatabaseHelper dbHelper =  new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String query = "SELECT SUM(amountDisc) FROM history " +
            "WHERE accountCode = ? " +
            "AND orderDate >= ? " +
            "AND orderDate <= ? " +
            "AND historyState NOT LIKE '%A.ADMIN' " +
            "AND  historyState NOT LIKE '%ANNULEE' " +
            "AND historyState NOT LIKE '%ATTENTE'";

        Log.i(LOG_TAG, "getSalesFirm query:" + query + " " + Long.toString(accountCode) + "," + parser.format(startDate) + ","+ parser.format(endDate));

        Cursor cursor = db.rawQuery(query,  new String[] {  Long.toString(accountCode), parser.format(startDate), parser.format(endDate)  } );

        if (cursor != null)
        {
            if (cursor.moveToFirst())
                result = cursor.getDouble(0);

            cursor.close();
        }

        db.close();
        return result;
    }


    /**
     * Get the company amount of sales from the history table
     * @param accountCode account code of the company order in the history
     * @param countOrderAtZero true sums all orders, even those whose amountDisc is 0,
     *                         false sums only the orders with an amountDisc>0
     * @return account sales
     */

    public double getSalesFromHistory(long accountCode, Date startDate, Date endDate, boolean countOrderAtZero)
    {
        double result = 0;

        DatabaseHelper dbHelper =  new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String query = "SELECT SUM(amountDisc) " +
            "FROM history " +
            " WHERE accountCode = ? AND orderDate >= ? AND orderDate <= ?";

        // With countOrderAtZero false, rows whose amountDisc is 0 or negative are left out of the
        // sum.
        if(!countOrderAtZero){
            query += " AND amountDisc>0";
        }

        Log.i(LOG_TAG, "getSalesFromHistory:" + query + " " + Long.toString(accountCode) + "," + parser.format(startDate) + ","+ parser.format(endDate));

        Cursor cursor = db.rawQuery(query,  new String[] {  Long.toString(accountCode), parser.format(startDate), parser.format(endDate)  } );



        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                result = cursor.getDouble(0);
            }

            cursor.close();
        }

        db.close();

        return result;
    }

    /**
     * Get account sales from cancelled amount in history
     * @param accountCode
     * @return account sales
     */
    public double getCanceledSalesFromHistory(long accountCode, Date startDate, Date endDate)
    {
        double result = 0;

        DatabaseHelper dbHelper =  new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Sums canceledAmount over the range with no filter on historyState or on the amount.
        String query = "SELECT SUM(canceledAmount) " +
            "FROM history " +
            " WHERE accountCode = ? AND orderDate >= ? AND orderDate <= ?";

        Log.i(LOG_TAG, "getCanceledSalesFromHistory query:" + query + " " + Long.toString(accountCode) + "," + parser.format(startDate) + ","+ parser.format(endDate));

        Cursor cursor = db.rawQuery(query,  new String[] {  Long.toString(accountCode), parser.format(startDate), parser.format(endDate)  } );

        if (cursor != null)
        {
            if (cursor.moveToFirst())
                result = cursor.getDouble(0);

            cursor.close();
        }

        db.close();

        return result;
    }

    /**
     * Return the validated order count of an account for a given time range
     * @param accountId account id
     * @param startDate the start timestamp
     * @param endDate the end timestamp
     * @return the order count of an account for a given time range
     */
    public int getOrderCount(long accountId, Date startDate, Date endDate)
    {
        DatabaseHelper dbHelper =  new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String where = COLUMN_ORDER_ACCOUNTID + " = ? AND created_at >= ? AND created_at <= ? AND status=1";
        long result = DatabaseUtils.queryNumEntries(db, TABLE_NAME_ORDER, where, new String[] {  Long.toString(accountId), parser.format(startDate), parser.format(endDate)  } );

        db.close();

        // queryNumEntries returns a long; the count is narrowed to int.
        return (int) result;
    }


    /**
     * Get the company order count from the history table
     * @param accountCode account code of the company order in the history
     * @param startDate start date of the orders
     * @param endDate end date of the orders
     * @param countOrderAtZero true gives the order count even if the amountDisc is 0,
     *                         false gives the order count with an amountDisc>0
     * @return the order count of a company for a given time range
     */
    public int getOrderCountFromHistory(long accountCode, Date startDate, Date endDate, boolean countOrderAtZero)
    {
        DatabaseHelper dbHelper =  new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String where = COLUMN_HISTORY_ACCOUNT_CODE + " = ? AND orderDate >= ? AND orderDate <= ?";

        // Must apply the same amountDisc filter as getSalesFromHistory so averages built from both
        // stay consistent.
        if(!countOrderAtZero){
            where += " AND amountDisc>0";
        }

        long result = DatabaseUtils.queryNumEntries(db, TABLE_NAME_HISTORY, where, new String[] {  Long.toString(accountCode), parser.format(startDate), parser.format(endDate)  } );

        db.close();

        return (int) result;
    }


    /**
     * Return the visit count for a given time range
     * @param accountId account id (not used in the query)
     * @param startDate the start timestamp
     * @param endDate the end timestamp
     * @return the visit count for a given time range
     */
    public int getVisitCount(long accountId, Date startDate, Date endDate)
    {
        DatabaseHelper dbHelper =  new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Counts visits of all accounts in the range; accountId does not take part in the filter.
        String where = "created_at >= ? AND created_at <= ?";
        long result = DatabaseUtils.queryNumEntries(db, TABLE_NAME_VISITS, where, new String[] {  parser.format(startDate), parser.format(endDate)  } );

        db.close();

        return (int) result;
    }


    /**
     * Save information in the database to say the order was exported
     * @param order order exported
     */
    public boolean setOrderAsExported(Order order)
    {
        Log.i(LOG_TAG, "setOrderAsExported");

        long result = -1;

        DatabaseHelper dbHelper =  new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //Vérification de l'existance de la commande
        Cursor cursor = db.query(TABLE_NAME_ORDER,
            new String[] { "_id" }, COLUMN_ORDER_ID + " = ?", // c. selections
            new String[] { Long.toString(order.getId()) }, // d. selections args
            null, // e. group by
            null, // f. having
            null); // g. order by

        // The order's values are written back together with the export date, and only when the
        // order row exists.
        ContentValues values = getContentValuesFromOrder(order);

        if (cursor.getCount() == 1)
        {


            //Mis à jour de la date d'exportation
            Date date = new Date();
            // exported_at is stored as whole seconds, without the fractional part used by the
            // shared parser.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
            String created_at = sdf.format(date);

            values.put("exported_at", created_at);


            result = db.update(TABLE_NAME_ORDER, values, COLUMN_ORDER_ID + " = ?",
                new String[] { Long.toString(order.getId()) });
        }

        if (cursor != null)
            cursor.close();


        db.close();



        // update returns the number of rows changed and is never negative, so true means the order
        // row was found; a missing order keeps -1 and gives false.
        return result >= 0;
    }

    /**
     * Writes every company field plus exported_at, but only when exactly one row has this code.
     * With no match or duplicates, ok stays -1 and the result is false. Once the update runs, the
     * result is true even if it changed no rows.
     */
    public boolean setCompanyAsExported(Company comp){
        // Get database
        long ok = -1;
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();
        Cursor cursorCompany = db.query(TABLE_NAME_COMPANY, new String[] {COLUMN_COMPANY_CODE}, COLUMN_COMPANY_CODE + " = ?", new String[] {comp.getCode()}, null, null, null);
        ContentValues cvCompany = getContentValuesFromCompany(comp);
        if (cursorCompany.getCount() == 1) {
            // Update
            java.util.Date date = new java.util.Date();
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
            // Timestamp is yyyy-MM-dd HH:mm:ss in the device's default time zone.
            cvCompany.put("exported_at", formatter.format(date));
            ok = db.update(TABLE_NAME_COMPANY, cvCompany, COLUMN_COMPANY_CODE + " = ?", new String[] { comp.getCode()});
        }
        cursorCompany.close();
        db.close();
        if(ok>=0)
            return true;
        else
            return false;
    }


    /**
     * Unknown SKUs are never available. Products not in state "NR" are always available. For "NR"
     * products, stock and restock quantities that are null or not positive count as 0, and their
     * sum must cover qty. For example, stock 3 plus restock 2 allows qty 5 but not 6.
     */
    public boolean isAvailableStock(String sku, int qty){
        Product prod = getProduct(sku);
        int stock = 0;
        int stock_reappro = 0;
        if(prod!=null){
            if(prod.getStockQty()!=null && prod.getStockQty() > 0){
                stock = prod.getStockQty().intValue();
            }
            if(prod.getStockNewQty()!=null && prod.getStockNewQty() > 0){
                stock_reappro = prod.getStockNewQty().intValue();
            }
            if(prod.getState().equals("NR")){
                if(stock_reappro > 0){
                    stock += stock_reappro;}
                if(qty > stock){
                    return false;
                }else
                    return true;
            }else
                return true;
        }else
            return false;
    }
    /**
     * Opens a readable database only for the converter and closes it afterwards. The result is the
     * converter's own result.
     */
    public boolean exportERP2CSV(String tableName, String directory, String exportfilename){
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();
        SqlitetoCSVConverter d = new SqlitetoCSVConverter();
        Log.i(LOG_TAG, "ExportERP2CSV " + tableName);
        Log.i(LOG_TAG, "ExportERP2CSV " + directory);
        Log.i(LOG_TAG, "ExportERP2CSV " + exportfilename);
        boolean res = d.convert(db, tableName, directory, exportfilename);
        db.close();
        return res;
    }
    /**
     * Copies an order into the ERP header and line tables. Exported and deleted orders return true
     * at once and write nothing. Otherwise the header row and then one line per cart item are
     * inserted, or updated if they already exist.
     */
    public boolean updateERPTablesFromOrder(long orderId, Context mCtx){

        Login salesmanAffectedToCustomer;
        String situation;
        Log.i(LOG_TAG, "updateERPTablesFromOrder");
        Order order = getOrder(orderId);
        if (order.getStatus() == OrderStatus.EXPORTED) {
            Log.i(LOG_TAG, "This order has been already exported");
            return true;
        } else {
            if (order.getStatus() == OrderStatus.DELETED) {
                Log.i(LOG_TAG, "This order has been deleted - no need to export");
                return true;
            } else {
                Log.i(LOG_TAG, "This order has NOT been already exported");
                DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
                SQLiteDatabase db = dh.getWritableDatabase();
                try {
                Cart cart = getCart(order.getCartId());

                // A customer with no commercial code, or one that matches no login, gets a placeholder
                // salesperson with id 9999 and name "NC". The salesperson column stores the login id.
                String companyCommercialCode = this.getCompanyCommercialCode(cart != null ? cart.getCustomerCode() : order.getCustomerCode());
                salesmanAffectedToCustomer = companyCommercialCode.equals("") ? null : this.getLogin(companyCommercialCode);
                if (salesmanAffectedToCustomer == null) {
                    salesmanAffectedToCustomer = new Login(9999L);
                    salesmanAffectedToCustomer.setName("NC");
                    salesmanAffectedToCustomer.setPhone("NC");
                }
                PermanentStorageService ps = new PermanentStorageService();
                // Origin is the value stored under _OrderSituationFromCheckout.
                situation =  ps.GetStringValue("_OrderSituationFromCheckout");
                Log.i(LOG_TAG, "Situation(origin):" + situation);
                String[] paymentArray =  mCtx.getResources().getStringArray(
                        R.array.order_payment_list);
                String[] modePaymentArray =  mCtx.getResources().getStringArray(
                        R.array.order_payment_mode_list);
                String[] discountArray =  mCtx.getResources().getStringArray(
                        R.array.order_discount_list);
                ContentValues cv = new ContentValues();
                // Both the document date (today) and the requested delivery date use dd/MM/yyyy.
                SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.FRENCH);
                String docDate = myFormat.format(new Date(System.currentTimeMillis()));
                String shippingDate = order.getFormattedShippingDate(myFormat);
                cv.put(COLUMN_ERP_ENTETEVENTE_DOCTYPE, order.getQuoteType());
                cv.put(COLUMN_ERP_ENTETEVENTE_SELLTO, order.getCustomerCode());
                cv.put(COLUMN_ERP_ENTETEVENTE_NO, order.getRefNumber());
                cv.put(COLUMN_ERP_ENTETEVENTE_YOURREF, "");
                cv.put(COLUMN_ERP_ENTETEVENTE_SHIPTO, "");
                // The pay method index selects from two resource arrays, so order_payment_list and
                // order_payment_mode_list must keep the same order and cover every pay method
                // value. An index past either array throws ArrayIndexOutOfBoundsException before
                // anything is written.
                cv.put(COLUMN_ERP_ENTETEVENTE_PAYMENTTERMS, DGUtil.getLastCodeFromString(paymentArray[order.getPayMethod()]));
                cv.put(COLUMN_ERP_ENTETEVENTE_SALESPERON, salesmanAffectedToCustomer.getId());
                cv.put(COLUMN_ERP_ENTETEVENTE_DOCDATE, docDate);
                cv.put(COLUMN_ERP_ENTETEVENTE_PAYMENTMETHOD, modePaymentArray[order.getPayMethod()]);
                cv.put(COLUMN_ERP_ENTETEVENTE_DELIVERYDATE, shippingDate);
                cv.put(COLUMN_ERP_ENTETEVENTE_ORIGIN, situation);
                cv.put(COLUMN_ERP_ENTETEVENTE_COMMENT1, order.getComment1());
                cv.put(COLUMN_ERP_ENTETEVENTE_COMMENT2, order.getComment2());
                cv.put(COLUMN_ERP_ENTETEVENTE_SIGNATURE, "");
                // The header is matched on No alone, not on document type, so a second export of
                // the same reference number overwrites the earlier header.
                Cursor cursorErpEnteteVente  = db.query(true, TABLE_NAME_ERP_ENTETEVENTE, new String[] {COLUMN_ERP_ENTETEVENTE_NO}, COLUMN_ERP_ENTETEVENTE_NO + "= ?", new String[] {order.getRefNumber()}, null, null, null, null);
                if (cursorErpEnteteVente.getCount() == 0) {
                    Log.i(LOG_TAG, "INSERT ROW TABLE_NAME_ERP_ENTETEVENTE");
                    db.insert(TABLE_NAME_ERP_ENTETEVENTE, null, cv);
                } else {
                    Log.i(LOG_TAG, "UPDATE ROW TABLE_NAME_ERP_ENTETEVENTE");
                    int ok = db.update(TABLE_NAME_ERP_ENTETEVENTE, cv,
                            COLUMN_ERP_ENTETEVENTE_NO + "= ?", new String[]{order.getRefNumber()});
                }
                if (cursorErpEnteteVente != null) {
                    cursorErpEnteteVente.close();
                }
                ContentValues cv2;
                if(cart != null) {
                    // One ERP sales line per cart item, numbered from 1
                    Iterator<CartItem> cartItems = cart.getItems();
                    int lineno = 0;
                    if (cartItems != null) {
                        while (cartItems.hasNext()) {
                            CartItem cartItem = cartItems.next();
                            lineno++;
                            cv2 = new ContentValues();
                            cv2.put(COLUMN_ERP_LIGNEVENTE_DOCTYPE, order.getQuoteType());
                            cv2.put(COLUMN_ERP_LIGNEVENTE_DOCNO, order.getRefNumber());
                            cv2.put(COLUMN_ERP_LIGNEVENTE_LINENO, lineno);
                            cv2.put(COLUMN_ERP_LIGNEVENTE_TYPE, 2);
                            cv2.put(COLUMN_ERP_LIGNEVENTE_NO, cartItem.getProductCode());
                            cv2.put(COLUMN_ERP_LIGNEVENTE_QTY, cartItem.getQty());
                            cv2.put(COLUMN_ERP_LIGNEVENTE_UNITOFMEASURE, "x1");
                            cv2.put(COLUMN_ERP_LIGNEVENTE_UNITPRICE, cartItem.getUnitPrice());
                            cv2.put(COLUMN_ERP_LIGNEVENTE_LINEDISC, cartItem.getDiscountValue());
                            cv2.put(COLUMN_ERP_LIGNEVENTE_AMOUNT, cartItem.getTotalPrice());
                            cv2.put(COLUMN_ERP_LIGNEVENTE_QTYBASE, cartItem.getSalesUnit());
                            // Discount reason: the first word of the discount label
                            String motif = "";
                            // Discount type 0 and any type outside the label array leave the
                            // reason empty. Only a space after the first character cuts the label,
                            // e.g. "Remise client" gives "Remise". A label with no space is kept
                            // whole.
                            if(cartItem.getDiscountType() > 0 && cartItem.getDiscountType() < discountArray.length){
                                motif = discountArray[cartItem.getDiscountType()];
                                if(motif.indexOf(' ') > 0) {
                                    motif = motif.substring(0, motif.indexOf(' ')).trim();
                                }
                            }
                            cv2.put(COLUMN_ERP_LIGNEVENTE_MOTIF, motif);
                            // Lines are matched on line number plus document number, so a rerun
                            // updates line n of the same order in place. The line number goes in
                            // as text because selection arguments are strings.
                            Cursor cursorErpLigneVente  = db.query(true, TABLE_NAME_ERP_LIGNEVENTE, new String[] {COLUMN_ERP_LIGNEVENTE_LINENO, COLUMN_ERP_LIGNEVENTE_DOCNO}, COLUMN_ERP_LIGNEVENTE_LINENO + "= ? AND " + COLUMN_ERP_LIGNEVENTE_DOCNO + "= ?", new String[] {lineno+"", order.getRefNumber()}, null, null, null, null);
                            if (cursorErpLigneVente.getCount() == 0) {
                                Log.i(LOG_TAG, "INSERT ROW TABLE_NAME_ERP_LIGNEVENTE");
                                db.insert(TABLE_NAME_ERP_LIGNEVENTE, null, cv2);
                            } else {
                                Log.i(LOG_TAG, "UPDATE ROW TABLE_NAME_ERP_LIGNEVENTE");
                                int ok = db.update(TABLE_NAME_ERP_LIGNEVENTE, cv2,
                                        COLUMN_ERP_LIGNEVENTE_LINENO + "= ? AND " + COLUMN_ERP_LIGNEVENTE_DOCNO + "= ?", new String[]{lineno+"", order.getRefNumber()});
                            }
                            if (cursorErpLigneVente != null) {
                                cursorErpLigneVente.close();
                            }
                        }
                    }
                }
                return true;
                } finally {
                    db.close();
                }
            }
        }
    }
    /**
     * Deletes the header and all lines of the order in one transaction, so either both are removed
     * or neither is.
     */
    public void removeOrderFromERPTables(String orderno) {
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();
        db.beginTransaction();
        db.delete(TABLE_NAME_ERP_ENTETEVENTE, COLUMN_ERP_ENTETEVENTE_NO + " = ?", new String[] {orderno});
        db.delete(TABLE_NAME_ERP_LIGNEVENTE, COLUMN_ERP_LIGNEVENTE_DOCNO + " = ?", new String[] {orderno});
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    } // refnumber



    /*
       OPERATIONS "EXPORT"
     */

    public List<String> exportCustomers2LocalFiles(String stamp, Context mCtx) {
        // Writes the customers that need export to CLIENT<stamp>.CSV and their delivery addresses
        // to ADRLIV<stamp>.CSV. It returns the names of the files actually created, which is empty
        // when nothing is written.
        List<String> result = new ArrayList<String>();

        String name1 = "CLIENT" + stamp + ".CSV";
        String name2 = "ADRLIV" + stamp + ".CSV";

        List<Company> items = getUpdatedCompanies();
        // An empty update list returns before any setting or resource is read.
        if (items.size() == 0) {
            Log.i(LOG_TAG, "Aucun client mis a jour");
            return result;
        } else {
            Log.i(LOG_TAG, items.size() + " clients mis a jour");
        }

        PermanentStorageService sto = new PermanentStorageService();
        // The stored setting is used as an index into settings_order_situation and must lie within
        // that array. The resulting text fills the origin column of every exported row.
        int orderSituation = sto.GetIntValue("_OrderSituation");
        String[] situArray = mCtx.getResources().getStringArray(R.array.settings_order_situation);
        String situation = situArray[orderSituation];


        String csv1 = "";
        String csv2 = "";

        boolean exportOnlyUsedField = true;

        String header1 = "";
        // The same flag picks both the header and the row branch below. Column order in each
        // header must match the values appended in its branch.
        if (exportOnlyUsedField) {
            header1 += "No.,Name,Name 2,Address,Address 2,City,Contact,Phone No.,";
            header1 += "Language Code,Salesperson Code,Country/Region Code,";
            header1 += "Fax No.,VAT Registration No.,Post Code,E-Mail,Home Page,";
            header1 += "Vend par Internet,";
            header1 += "State,Registration No.,Analysis Code 1,";
            header1 += "Trade Register,APE Code,Legal Form,BankCode,BankName,";
            header1 += "Bank Country/Region Code,IBAN,SWIFT Code,Shipment info,No. NCxx,origin,Comment,LeadNumber";
        } else {
            header1 += "No.,Name,Search Name,Name 2,Address,Address 2,City,Contact,Phone No.,Telex No.,Credit Limit (LCY),";
            header1 += "Language Code,Payment Terms Code,Salesperson Code,Invoice Disc. Code,Country/Region Code,Blocked,Payment Method Code,";
            header1 += "Balance,Balance Due,Fax No.,VAT Registration No.,Post Code,E-Mail,Home Page,Primary Contact No.,";
            header1 += "No. of Ship-to Addresses,Default Bank Account Code,Vend par Internet,ShipmentInfo,Creation Date,Latitude,Longitude,";
            header1 += "State,Registration No.,Default ship-to address,Analysis Code 1,Analysis Code 2,Analysis Code 3,";
            header1 += "Trade Register,APE Code,Legal Form,Stock Capital,Code,Name,";
            header1 += "Bank Branch No.,Bank Account No.,Country/Region Code,IBAN,SWIFT Code,Agency Code,RIB Key,LeadNumber";
        }

        String header2 = "Customer No.,Code,Name,Name 2,Address,Address 2,City,Contact,Phone No.,Country/Region Code,Fax No.,Post Code,E-Mail";

        csv1 += header1 + "\n";
        csv2 += header2 + "\n";

        // Companies already marked EXPORTED are skipped. Every row written is marked EXPORTED in
        // the database right away, before any file is created below, so a later call will not
        // write that company again.
        for (Company c : items) {
            // vérifier si le client n'a pas déjà été exporté (status != exporté)
            if (c.getStatus() == CompanyStatus.EXPORTED) {
                Log.i(LOG_TAG, "Ce client a deja ete exporte: " + c.getName());
                continue;
            } else {
                Log.i(LOG_TAG, "Ce client n'a pas deja ete exporte: " + c.getName());
            }


            if (exportOnlyUsedField) {
                csv1 += "\"" + c.getCode() + "\",";
                csv1 += "\"" + c.getName() + "\",";
                csv1 += "\"" + c.getName2() + "\",";
                csv1 += "\"" + c.getInvoiceAddress1() + "\",";
                csv1 += "\"" + c.getInvoiceAddress2() + "\",";
                // The city is uppercased with French rules, and getCity must not return null.
                csv1 += "\"" + c.getCity().toUpperCase(Locale.FRENCH) + "\",";
                csv1 += "\"" + c.getContact() + "\",";
                csv1 += "\"" + c.getTelephone() + "\",";
                csv1 += "\"" + c.getLangCode() + "\",";
                csv1 += "\"" + c.getCommercialCode() + "\",";
                csv1 += "\"" + c.getCountryCode() + "\",";
                csv1 += "\"" + c.getFax() + "\",";
                csv1 += "\"" + c.getVATRegistrationNo() + "\",";
                csv1 += "\"" + c.getZipCode() + "\",";
                csv1 += "\"" + c.getEmail() + "\",";
                csv1 += "\"" + c.getHomePage() + "\",";
                csv1 += "\"" + c.getSalesOnTheWeb() + "\",";
                csv1 += "\"" + c.getState() + "\",";
                csv1 += "\"" + c.getSiret() + "\",";
                csv1 += "\"" + c.getFamily() + "\",";
                csv1 += "\"" + c.getTradeRegister() + "\",";
                csv1 += "\"" + c.getCustomerApe() + "\",";
                csv1 += "\"" + c.getLegalForm() + "\",";
                csv1 += "\"" + c.getBankCode() + "\",";
                csv1 += "\"" + c.getBankName() + "\",";
                csv1 += "\"" + c.getBankCountryRegionCode() + "\",";
                csv1 += "\"" + c.getBankIBAN() + "\",";
                csv1 += "\"" + c.getBankSWIFT() + "\",";
                csv1 += "\"" + c.getShipmentInfo() + "\",";

                // The company code is written a second time, in the No. NCxx column.
                csv1 += "\"" + c.getCode() + "\",";
                csv1 += "\"" + situation + "\",";
                csv1 += "\"" + String.valueOf(c.getComment()).replace("\"", "\"\"").replace("\r", " ").replace("\n", " ") + "\",";
                // A null lead number is written as an empty quoted field instead of the text
                // "null".
                if (c.getLeadNumber() != null)
                    csv1 += "\"" + c.getLeadNumber() + "\"";
                else
                    csv1 += "\"\"";

                csv1 += "\n";
            } else {
                csv1 += "\"" + c.getCode() + "\",";
                csv1 += "\"" + c.getName() + "\",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getName2() + "\",";
                csv1 += "\"" + c.getInvoiceAddress1() + "\",";
                csv1 += "\"" + c.getInvoiceAddress2() + "\",";
                csv1 += "\"" + c.getCity() + "\",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getTelephone() + "\",";
                csv1 += "\"" + c.getTelex() + "\",";
                csv1 += "" + ",";
                csv1 += "\"FRA\",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getCommercialCode() + "\",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getCountryCode() + "\",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getFax() + "\",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getZipCode() + "\",";
                csv1 += "\"" + c.getEmail() + "\",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getShipmentInfo() + "\",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getSiret() + "\",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getFamily() + "\",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getCustomerApe() + "\",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getBankName() + "\",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getBankIBAN() + "\",";
                csv1 += "\"" + c.getBankSWIFT() + "\",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getLeadNumber() + "\"";
                csv1 += "\n";
            }

            // une entrée dans le fichier des adresses de livraison seulement si une adresse de livraison est saisie
            if ((c.getDeliveryAddress1() != null && c.getDeliveryAddress1().length() > 0) || (c.getDeliveryAddress2() != null && c.getDeliveryAddress2().length() > 0)) {
                csv2 += "\"" + c.getCode() + "\",";
                csv2 += "" + ",";
                csv2 += "\"" + c.getDeliveryName() + "\",";
                csv2 += "\"" + c.getDeliveryName2() + "\",";
                csv2 += "\"" + c.getDeliveryAddress1() + "\",";
                csv2 += "\"" + c.getDeliveryAddress2() + "\",";
                csv2 += "\"" + c.getDeliveryCity() + "\",";
                csv2 += "\"" + c.getDeliveryContact() + "\",";
                csv2 += "\"" + c.getDeliveryTelephone() + "\",";
                csv2 += "\"" + c.getDeliveryCountry() + "\",";
                csv2 += "\"" + c.getDeliveryFax() + "\",";
                csv2 += "\"" + c.getDeliveryZip() + "\",";
                csv2 += "\"" + c.getDeliveryEmail() + "\"";
                csv2 += "\n";
            }
            c.setStatus(CompanyStatus.EXPORTED);
            updateCompanyStatus(c.getCode(), CompanyStatus.EXPORTED);
        }

        // When neither text grew beyond its header, no file is created and the list stays empty.
        if (csv1.length() <= header1.length() && csv2.length() <= header2.length())
            return result;

        // The newline after the header makes an export with no rows exactly one character longer
        // than the header, so the +5 margin means a file is written only when at least one row was
        // added. The customer file and the delivery-address file are decided separately. For
        // example, with a 400-character header, 401 characters means no file.
        if (csv1.length() > header1.length() + 5) {
            if (DGUtil.createFileWithContent(name1, csv1))
                result.add(name1);
        }

        if (csv2.length() > header2.length() + 5) {
            if (DGUtil.createFileWithContent(name2, csv2))
                result.add(name2);
        }
        return result;
    }

    /**
     * Writes prospects that need export to PROSPECT<stamp>.CSV and returns the created file names.
     */
    public List<String> exportProspects2LocalFiles(String stamp, Context mCtx) {
        List<String> result = new ArrayList<String>();

        String name1 = "PROSPECT" + stamp + ".CSV";

        List<Prospect> items = getUpdatedProspects();
        if (items.size() == 0) {
            Log.i(LOG_TAG, "Aucun propect mis a jour");
            return result;
        } else {
            Log.i(LOG_TAG, items.size() + " prospects mis a jour");
        }

        StringBuilder csv1 = new StringBuilder();
        // Here header1 already holds the trailing newline, so with no rows csv1 has the same
        // length as header1.
        StringBuilder header1 = new StringBuilder();

        header1.append("No.,Customer No.,Name,Name 2,Address,Address 2,City,Post Code,");
        header1.append("Country/Region Code,Salesperson Code,Phone No.,");
        header1.append("Fax No.,Mobile Phone No.,E-Mail,Home Page,");
        header1.append("First Name,Surname,Job Title,Salutation Code,");
        header1.append("State,Origin,Interet,Potentiel,Reference,");
        header1.append("Comment,LangCode,SalesWeb");
        header1.append("\n");

        csv1.append(header1.toString());

        for (Prospect c : items) {
            // vérifier si le prospect n'a pas déjà été exporté (status != exporté)
            if (c.getStatus() == CompanyStatus.EXPORTED) {
                Log.i(LOG_TAG, "Ce prospect a deja ete exporte: " + c.getName());
                continue;
            } else {
                Log.i(LOG_TAG, "Ce prospect n'a pas deja ete exporte: " + c.getName());
            }

            csv1.append("\"" + c.getCode() + "\",");
            // The Customer No. column is always "0" for a prospect.
            csv1.append("\"" + "0" + "\",");
            csv1.append("\"" + c.getName() + "\",");
            csv1.append("\"" + c.getName2() + "\",");
            csv1.append("\"" + c.getInvoiceAddress1() + "\",");
            csv1.append("\"" + c.getInvoiceAddress2() + "\",");
            csv1.append("\"" + c.getCity().toUpperCase(Locale.FRENCH) + "\",");
            csv1.append("\"" + c.getZipCode() + "\",");
            csv1.append("\"" + c.getCountryCode() + "\",");
            csv1.append("\"" + c.getCommercialCode() + "\",");
            csv1.append("\"" + c.getTelephone() + "\",");
            // The Fax No. column is always written empty.
            csv1.append("\"" + "" + "\",");
            csv1.append(String.format("\"%s\",", c.getCellular()));
            csv1.append("\"" + c.getEmail() + "\",");
            csv1.append("\"" + c.getHomePage() + "\",");
            csv1.append(String.format("\"%s\",", c.getFirstName()));
            csv1.append(String.format("\"%s\",", c.getLastName()));
            csv1.append(String.format("\"%s\",", c.getJobTitle()));
            csv1.append(String.format("\"%s\",", c.getSalutation()));
            csv1.append("\"" + c.getState() + "\",");
            csv1.append("\"" + c.getOrigin() + "\",");
            csv1.append("\"" + c.getTemperature() + "\",");
            csv1.append("\"" + c.getPotential() + "\",");
            csv1.append("\"" + c.getReferenceCode(mCtx) + "\",");
            csv1.append("\"" + String.valueOf(c.getComment()).replace("\"", "\"\"").replace("\r", " ").replace("\n", " ") + "\",");
            csv1.append("\"" + c.getLangCode() + "\",");
            csv1.append("\"" + c.getSalesOnTheWeb() + "\"");

            csv1.append("\n");

            c.setStatus(CompanyStatus.EXPORTED);
            updateProspectStatus(c.getCode(), CompanyStatus.EXPORTED);
        }

        if (csv1.length() <= header1.length())
            return result;

        if (csv1.length() > header1.length() + 5) {
            if (DGUtil.createFileWithContent(name1, csv1.toString()))
                result.add(name1);
        }

        return result;
    }

    /**
     * Writes visits that need export to ACTION<stamp>.CSV and returns the created file names.
     */
    public List<String> exportVisits2LocalFiles(String stamp, Context mCtx) {
        List<String> result = new ArrayList<String>();

        String name1 = "ACTION" + stamp + ".CSV";

        String[] reasonArray = mCtx.getResources().getStringArray(R.array.visit_reason_list);
        String[] actionArray = mCtx.getResources().getStringArray(R.array.action_list_erp);
        String[] statusArray = mCtx.getResources().getStringArray(R.array.status_reason_list);

        List<Visit> items = getUpdatedVisits();
        if (items.size() == 0) {
            Log.i(LOG_TAG, "Aucune visite mis a jour");
            return result;
        } else {
            Log.i(LOG_TAG, items.size() + " visites mis a jour");
        }

        // The date and start-time columns both come from the same visit Date, split into a day
        // part and a time part.
        SimpleDateFormat myFormat1 = new SimpleDateFormat("dd/MM/yyyy", Locale.FRENCH);
        SimpleDateFormat myFormat2 = new SimpleDateFormat("HH:mm:ss", Locale.FRENCH);

        String csv1 = "";
        String header1 = "";

        header1 += "No.,Salesman,customer,Date,status,description,start time,visit,reason";

        csv1 += header1 + "\n";

        for (Visit v : items) {
            int action = v.getAction();

            // Visits already EXPORTED are skipped. Each written visit is marked EXPORTED in the
            // database before the file is created.
            if (v.getStatus() == VisitStatus.EXPORTED) {
                Log.i(LOG_TAG, "Cette visite a deja ete exportee");
                continue;
            } else {
                Log.i(LOG_TAG, "Cette visite n'a pas deja ete exportee");
            }

            csv1 += "\"" + v.getId() + "\",";
            // A current login must exist, and its id goes into the Salesman column.
            csv1 += "\"" + CECTabletApp.getCurrentLogin().getId() + "\",";
            csv1 += "\"" + v.getCompanyCode() + "\",";
            csv1 += "\"" + myFormat1.format(v.getDate()) + "\",";
            // The status column is always "Completed", whatever the visit holds.
            csv1 += "\"Completed\",";
            csv1 += "\"" + String.valueOf(v.getComment()).replace("\"", "\"\"").replace("\r", " ").replace("\n", " ") + "\",";
            csv1 += "\"" + myFormat2.format(v.getDate()) + "\",";
            // actionArray is indexed by the action, and the reason is looked up in the reason list
            // when action is 0, otherwise in the status list. Both indexes must fall inside the
            // chosen resource array.
            csv1 += "\"" + actionArray[v.getAction()] + "\",";
            if (action == 0)
                csv1 += "\"" + reasonArray[v.getReason()] + "\"";
            else
                csv1 += "\"" + statusArray[v.getReason()] + "\"";

            csv1 += "\n";

            v.setStatus(VisitStatus.EXPORTED);
            updateVisitStatus(v.getId(), VisitStatus.EXPORTED);
        }

        if (csv1.length() <= header1.length())
            return result;

        if (csv1.length() > header1.length() + 5) {
            if (DGUtil.createFileWithContent(name1, csv1))
                result.add(name1);
        }

        return result;
    }

    /*
       Nettoyage des tables ERP des commandes (entêtes et lignes)
     */
    public void clearAllTablesERPOrders () {
        // Removes every header and every line of the ERP order tables, with no filter.
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();

        db.delete(TABLE_NAME_ERP_ENTETEVENTE, null, null);
        db.delete(TABLE_NAME_ERP_LIGNEVENTE, null, null);

        db.close();
    }

    public void removeOrderFromERPTable (long orderId) {
        Log.i(LOG_TAG, "clearAllTablesERPOrders");

        // il faut retrouver le no de la commande (refnumber)
        Order order = getOrder(orderId);
        // getOrder must find the order. Its refnumber is the key that links ENTETEVENTE.No to
        // LIGNEVENTE.DocumentNo.
        String refNo = order.getRefNumber();

        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();

        // clause pour supprimer dans table ENTETEVENTE
        String delStmt1 = "DELETE from " + TABLE_NAME_ERP_ENTETEVENTE + " WHERE " + COLUMN_ERP_ENTETEVENTE_NO + " = ?";
        Log.i(LOG_TAG, delStmt1);

        // The refnumber is passed as a bound argument, not concatenated into the SQL.
        db.execSQL(delStmt1, new Object[] { refNo });

        // clause de suppression dans table LIGNEVENTE
        String delStmt2 = "DELETE from " + TABLE_NAME_ERP_LIGNEVENTE + " WHERE " + COLUMN_ERP_LIGNEVENTE_DOCNO + " = ?";
        Log.i(LOG_TAG, delStmt2);

        // Lines are removed by the same refnumber, so the header and all of its lines go together.
        db.execSQL(delStmt2, new Object[] { refNo });

        db.close();
    }

    public static boolean isProductOnStock(SQLiteDatabase db, String sku) {
        // A product counts as in stock unless it is both 'Rupture' and 'NR'. Either value alone
        // still counts as in stock. An unknown sku returns false. The caller owns db, and it is
        // not closed here.
        Cursor c = db.query(TABLE_NAME_PRODUCTS, new String[] { COLUMN_PRODUCT_SKU },
                COLUMN_PRODUCT_SKU + " = ? AND  NOT (" + COLUMN_PRODUCT_STOCK_STATE + " = 'Rupture' AND " + COLUMN_PRODUCT_STATE + " = 'NR' )",
                new String[] { sku }, null, null, null);
        boolean isInStock = c.getCount() > 0;
        if (c != null)
            c.close();
        return isInStock;
    }

    public double getCartTotal(Long cartId){
        double total = 0;

        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();
        // SELECT SUM(ROUND(qty * price * (100 - discount_value ) / 100, 2)) FROM cartitems WHERE cart_id = ? GROUP BY cart_id
        Cursor c = db.query(TABLE_NAME_CARTITEM,
                new String[] { "SUM(ROUND(" + COLUMN_CARTITEM_QTY + " * " + COLUMN_CARTITEM_PRICE + " * (100.0 - " + COLUMN_CARTITEM_DISCOUNTVALUE + ") / 100.0 , 2))" },
                COLUMN_CARTITEM_CARTID + " = ?",
                new String[] { Long.toString(cartId) }, COLUMN_CARTITEM_CARTID, null, null);

        c.moveToFirst();
        // Because of GROUP BY, a cart with no lines returns no row at all rather than a 0 row. The
        // isNull check also keeps a NULL sum at 0.
        if (!c.isAfterLast() && !c.isNull(0))
            total = c.getDouble(0);

        if (c != null)
            c.close();
        db.close();

        return total;
    }

    public String[] getCatalogCategories() {
        // Without ORDER BY, categories come back in whatever order SQLite returns them. A NULL
        // category would appear as a null element.
        String query = "SELECT DISTINCT " + COLUMN_CATALOG_CATEGORY + " FROM " + TABLE_NAME_CATALOG;

        ArrayList<String> res = new ArrayList<String>();

        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String category = cursor.getString(cursor.getColumnIndex(COLUMN_CATALOG_CATEGORY));
                res.add(category);
                cursor.moveToNext();
            }
            cursor.close();
        }
        db.close();

        String[] stockArr = new String[res.size()];
        stockArr = res.toArray(stockArr);
        return stockArr;
    }	

	/**
	 * The cart id is bound as text, and the product counts as inside when at least one matching
	 * row exists.
	 */
	public boolean isProductInsideCart(String sku,Cart cart)
	{
		DatabaseHelper dh=new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db=dh.getReadableDatabase();
		Cursor c=db.query(TABLE_NAME_CARTITEM,new String[]{COLUMN_CARTITEM_PRODUCT},
				COLUMN_CARTITEM_PRODUCT+" = ? AND "+COLUMN_CARTITEM_CARTID+" = ? ",
				new String[]{sku,""+cart.getId()}, null, null, null);
		
		boolean isInside=(c.getCount()>0);
		
		if (c!=null) c.close();
		db.close();
		
		return isInside;
	}
	
	/**
	 * Counts this company's orders with status 0. The order linked to currentCartId is left out of
	 * the count.
	 */
	public int getDraftOrdersCount(String customerCode,long currentCartId)
	{
		DatabaseHelper dh=new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db=dh.getReadableDatabase();
		Cursor c=db.query(TABLE_NAME_ORDER, new String[]{COLUMN_ORDER_ID},
				COLUMN_ORDER_COMPANY+" = ? AND "+COLUMN_ORDER_STATUS+" = ? AND "+COLUMN_ORDER_CARTID+" <> ?",
				new String[]{customerCode,"0",Long.toString(currentCartId)}, null, null, null);
		
		int draftOrders=c.getCount();
		
		if (c!=null) c.close();
		db.close();
		
		return draftOrders;
	}	
	
	/**
	 * Rows are filtered by the status() value and ordered by _id.
	 */
	public List<Order> getOrders(String customerCode,OrderStatus status)
	{
		List<Order> res=new ArrayList<Order>();
		DatabaseHelper dh=new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db=dh.getReadableDatabase();
		Cursor cursor=db.query(TABLE_NAME_ORDER, new String[]{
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
		},
				COLUMN_ORDER_COMPANY+" = ? AND "+COLUMN_ORDER_STATUS+" = ?", 
				new String[]{customerCode,Integer.toString(status.status())}, null, null, COLUMN_ORDER_ID, null);
		if (cursor!=null)
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				Order o=getOrderFromCursor(cursor);
				res.add(o);
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		return res;  
	}		
	

	public void deleteVisit(long id)
	{
		DatabaseHelper dh=new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db=dh.getWritableDatabase();
		// The id is appended as a numeric literal because Long.toString gives only digits and an
		// optional minus sign.
		String delStmt="DELETE from "+TABLE_NAME_VISITS+" WHERE "+COLUMN_VISIT_ID+" = "+Long.toString(id);		
		Log.i(LOG_TAG,delStmt);
		db.execSQL(delStmt);
		db.close();	
	}

	/**
	 * Replaces every stored item of the bundle in one transaction. The old rows are deleted first,
	 * so a bundle never holds a mix of old and new items.
	 */
	public boolean insertBundle(BundleKit bundle)
	{
		String bundleTitle=bundle.getTitle();
		
		DatabaseHelper dh=new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db=dh.getWritableDatabase();
		db.beginTransaction();
		
		String delStmt="DELETE from "+TABLE_NAME_BUNDLE+" WHERE "+COLUMN_BUNDLE_ID+" = ?";
		db.execSQL(delStmt, new Object[]{bundleTitle});
		int count=0;
		for(BundleItem bitem:bundle.getItems())
		{
			ContentValues cv=getContentValuesFromBundle(bundleTitle, bitem);
			long rowId=db.insert(TABLE_NAME_BUNDLE, null,cv);
			if (rowId>0) count++;
		}
		
		// commit only when at least one item was stored
		if (count>0)
		{
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		
		db.close();
		return count>0;
	}

	/**
	 * Same delete-then-insert on a database the caller owns. This method never begins, commits or
	 * closes anything, so atomicity depends on the caller's transaction.
	 */
	public boolean insertBundle(SQLiteDatabase db,BundleKit bundle)
	{
		String bundleTitle=bundle.getTitle();
		
		String delStmt="DELETE from "+TABLE_NAME_BUNDLE+" WHERE "+COLUMN_BUNDLE_ID+" = ?";
		db.execSQL(delStmt, new Object[]{bundleTitle});
		for(BundleItem bitem:bundle.getItems())
		{
			ContentValues cv=getContentValuesFromBundle(bundleTitle, bitem);
			db.insert(TABLE_NAME_BUNDLE, null,cv);
		}
		return true;
	}
	
	/**
	 * Returns null when no row has this title. The kit is built from the first row's id, and every
	 * row adds one item.
	 */
	public BundleKit getBundle(String title)
	{
		BundleKit bundle=null;
		DatabaseHelper dh=new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db=dh.getReadableDatabase();
		Cursor cursor=db.query(TABLE_NAME_BUNDLE, new String[]{
				COLUMN_BUNDLE_DESCRIPTION,
				COLUMN_BUNDLE_ID,
				COLUMN_BUNDLE_LINENO,
				COLUMN_BUNDLE_PRODUCT_NO,
				COLUMN_BUNDLE_QTY,
				COLUMN_BUNDLE_TYPE,
				COLUMN_BUNDLE_UM
		},
				COLUMN_BUNDLE_ID+" = ?", new String[]{title}, null, null, COLUMN_BUNDLE_ID, null);
		if (cursor!=null)
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				String bundleId=cursor.getString(cursor.getColumnIndex(COLUMN_BUNDLE_ID));
				if (bundle==null) bundle=new BundleKit(bundleId);
				
				String bdescription=cursor.getString(cursor.getColumnIndex(COLUMN_BUNDLE_DESCRIPTION));
				String blineno=cursor.getString(cursor.getColumnIndex(COLUMN_BUNDLE_LINENO));
				String bsku=cursor.getString(cursor.getColumnIndex(COLUMN_BUNDLE_PRODUCT_NO));
				int bqty=cursor.getInt(cursor.getColumnIndex(COLUMN_BUNDLE_QTY));
				int btype=cursor.getInt(cursor.getColumnIndex(COLUMN_BUNDLE_TYPE));
				String bum=cursor.getString(cursor.getColumnIndex(COLUMN_BUNDLE_UM));
				
				BundleItem bitem=new BundleItem(bsku,bqty);
				bitem.setDescription(bdescription);
				bitem.setLineNo(blineno);
				bitem.setType(btype);
				bitem.setUm(bum);
				
				bundle.addItem(bitem);
				
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		return bundle;
	}
	
	/**
	 * Distinct bundle titles. The array is sized from the cursor count, so an empty table gives an
	 * empty array.
	 */
	public String[] getBundles()
	{
		String[] bundles=null;
		DatabaseHelper dh=new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db=dh.getReadableDatabase();
		Cursor cursor=db.query(true,TABLE_NAME_BUNDLE, new String[]{COLUMN_BUNDLE_ID},
				null,null,null,null, COLUMN_BUNDLE_ID, null);
		if (cursor!=null)
		{
			bundles=new String[cursor.getCount()];
			int index=0;
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				String bundleId=cursor.getString(cursor.getColumnIndex(COLUMN_BUNDLE_ID));
				bundles[index++]=bundleId;
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		return bundles;
	}

	private ContentValues getContentValuesFromBundle(String bundleTitle,BundleItem bitem)
	{
			ContentValues cv=new ContentValues();
			cv.put(COLUMN_BUNDLE_ID, bundleTitle);
			cv.put(COLUMN_BUNDLE_DESCRIPTION, bitem.getDescription());
			cv.put(COLUMN_BUNDLE_LINENO, bitem.getLineNo());
			cv.put(COLUMN_BUNDLE_PRODUCT_NO, bitem.getSKU());
			cv.put(COLUMN_BUNDLE_QTY, Integer.valueOf(bitem.getQty()));
			cv.put(COLUMN_BUNDLE_TYPE, Integer.valueOf(bitem.getType()));
			cv.put(COLUMN_BUNDLE_UM,bitem.getUm());
			return cv;
	}		
	
	/**
	 * Each text filter is trimmed and wrapped as a contains pattern. For example, " AB1 " becomes
	 * "%AB1%", while null or blank becomes "%%". That matches any non-null value but still
	 * excludes rows whose column is NULL, because NULL LIKE gives NULL.
	 */
	public List<ProductBase> searchProductsBase(String sku,String descr,String color,String collection,Integer maxQty, boolean justActive,String stockState,String productState)
	{
		List<ProductBase> res=new ArrayList<ProductBase>();
		
		String sku1=String.format("%%%s%%",(sku!=null)?sku.trim():"");
		String descr1=String.format("%%%s%%",(descr!=null)?descr.trim():"");
		String color1=String.format("%%%s%%",(color!=null)?color.trim():"");
		String collection1=String.format("%%%s%%",(collection!=null)?collection.trim():"");
		
		String completeFilter=COLUMN_PRODUCT_SKU+" LIKE ? AND "+
				COLUMN_PRODUCT_DESCRIPTION+" LIKE ? AND "+
				COLUMN_PRODUCT_COLORFILTER+" LIKE ? AND "+
				COLUMN_PRODUCT_SUBCATEGORY+" LIKE ? ";
		String[] completeFilterArgs=new String[]{sku1,descr1,color1,collection1};
		// Optional conditions append their argument at the end of the array. The array order must
		// stay the same as the order of the ? placeholders in the filter.
		if (maxQty!=null) 
		{
			completeFilter+=" AND "+COLUMN_PRODUCT_STOCK_QTY+" <= ?";
			completeFilterArgs=Arrays.copyOf(completeFilterArgs, completeFilterArgs.length+1);
			completeFilterArgs[completeFilterArgs.length-1]=maxQty.toString();
		}
		// These conditions use literals with no placeholder, so no argument is added here.
		if (justActive)
		{
			completeFilter+=" AND "+COLUMN_PRODUCT_STATE+" IN ('NR', 'ACTIF') AND "+COLUMN_PRODUCT_STOCK_STATE+" <> 'Rupture' ";
		}		
		
		// Unlike the first four filters, stockState and productState are not trimmed before
		// wrapping.
		if (stockState!=null && stockState.length()>0)
		{
			completeFilter+=" AND "+COLUMN_PRODUCT_STOCK_STATE+" LIKE ? ";
			completeFilterArgs=Arrays.copyOf(completeFilterArgs, completeFilterArgs.length+1);
			completeFilterArgs[completeFilterArgs.length-1]=String.format("%%%s%%",stockState);
		}		
		if (productState!=null && productState.length()>0)
		{
			completeFilter+=" AND "+COLUMN_PRODUCT_STATE+" LIKE ? ";
			completeFilterArgs=Arrays.copyOf(completeFilterArgs, completeFilterArgs.length+1);
			completeFilterArgs[completeFilterArgs.length-1]=String.format("%%%s%%",productState);
		}		
		
		DatabaseHelper dh=new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db=dh.getReadableDatabase();
		Cursor cursor=db.query(TABLE_NAME_PRODUCTS, 
				new String[]{
					COLUMN_PRODUCT_IMAGE, 
					COLUMN_PRODUCT_CATEGORY,
					COLUMN_PRODUCT_SUBCATEGORY,
					COLUMN_PRODUCT_SHOWROOM_CATEGORY,
					COLUMN_PRODUCT_SHOWROOM_SUBCATEGORY,
					COLUMN_PRODUCT_WEB_CATEGORY,
					COLUMN_PRODUCT_WEB_SUBCATEGORY,
					COLUMN_PRODUCT_IMAGEFETCHED,
					COLUMN_PRODUCT_NAME,
					COLUMN_PRODUCT_SHORTDESCRIPTION,
					COLUMN_PRODUCT_PRICE,
					COLUMN_PRODUCT_SKU,
					COLUMN_PRODUCT_IMAGECOUNT,
					COLUMN_PRODUCT_EAN,
					COLUMN_PRODUCT_FAMILY_CATEGORY,
					COLUMN_PRODUCT_FAMILY_SUBCATEGORY,
					COLUMN_PRODUCT_OFFER,
					COLUMN_PRODUCT_STOCK_STATE,
					COLUMN_PRODUCT_ITEM_DISC_GROUP,
					COLUMN_PRODUCT_STATE,
					COLUMN_PRODUCT_PRIORITY,
					COLUMN_PRODUCT_PRIORITY_CATALOG
					},   
				completeFilter, 
				completeFilterArgs, 
				null,
				null,
				COLUMN_PRODUCT_SKU,
				null);		
		if (cursor!=null)
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				ProductBase r=getProductBaseFromCursor(cursor);				
				res.add(r);
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		return res;		
	}
	
	/**
	 * Prefix match: "AB" becomes "AB%". Items whose stock state is 'Rupture' are left out.
	 */
	public List<String> getProductsSkuByFirstTwoLetters(String selectedsku2letters)
	{
		List<String> res=new ArrayList<String>();
		
		String selectedsku2letters1=String.format("%s%%",(selectedsku2letters!=null)?selectedsku2letters.trim():"");
		
		String completeFilter=COLUMN_PRODUCT_SKU+" LIKE ? ";
		String[] completeFilterArgs=new String[]{selectedsku2letters1};
		
		completeFilter+=" AND "+COLUMN_PRODUCT_STOCK_STATE+" <> 'Rupture' ";
		
		DatabaseHelper dh=new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db=dh.getReadableDatabase();
		Cursor cursor=db.query(TABLE_NAME_PRODUCTS,
				new String[]{							
					COLUMN_PRODUCT_SKU
					},   
				completeFilter, 
				completeFilterArgs, 
				null,
				null,
				COLUMN_PRODUCT_SKU,
				null);		
		if (cursor!=null)
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				String sku=cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SKU));				
				res.add(sku);
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		return res;		
	}		

	/**
	 * Exact match on subcategory, with 'Rupture' items left out. A null collection passed as an
	 * argument matches nothing.
	 */
	public List<String> getProductsSkuByCollection(String collection)
	{
		List<String> res=new ArrayList<String>();				
		
		String completeFilter=COLUMN_PRODUCT_SUBCATEGORY+" = ? ";
		String[] completeFilterArgs=new String[]{collection};
		
		completeFilter+=" AND "+COLUMN_PRODUCT_STOCK_STATE+" <> 'Rupture' ";
		
		DatabaseHelper dh=new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db=dh.getReadableDatabase();
		Cursor cursor=db.query(TABLE_NAME_PRODUCTS,
				new String[]{							
					COLUMN_PRODUCT_SKU
					},   
				completeFilter, 
				completeFilterArgs, 
				null,
				null,
				COLUMN_PRODUCT_SKU,
				null);		
		if (cursor!=null)
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				String sku=cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SKU));				
				res.add(sku);
				cursor.moveToNext();
			}
			cursor.close();
		}		
		db.close();
		return res;		
	}		
	
	/**
	 * In SQLite, substr with start 0 begins one position before the first character. A length of 3
	 * therefore yields the first two characters, so "AB123" gives "AB".
	 */
	public List<String> getProductsTwoLettersCategories()
	{
		List<String> res=new ArrayList<String>();				
		
		DatabaseHelper dh=new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db=dh.getReadableDatabase();
		Cursor cursor=db.query(true,TABLE_NAME_PRODUCTS, 
				new String[] {"substr("+COLUMN_PRODUCT_SKU+",0,3) as cat"},
				null,
				null,
				null, 
				null,
				"cat", 
				null);		
		if (cursor!=null)
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				// The value is read through the "cat" alias, so the alias must stay the same as
				// the one in the projection and the order-by.
				String sku=cursor.getString(cursor.getColumnIndex("cat"));				
				res.add(sku);
				cursor.moveToNext();
			}
			cursor.close();
		}		
		db.close();
		return res;		
	}		
	
	public List<String> getProductsCollectionCategories()
	{
		List<String> res=new ArrayList<String>();				
		
		DatabaseHelper dh=new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db=dh.getReadableDatabase();
		Cursor cursor=db.query(true,TABLE_NAME_PRODUCTS, 
				new String[] {COLUMN_PRODUCT_SUBCATEGORY+" as cat"},
				null,
				null,
				null, 
				null,
				"cat", 
				null);		
		if (cursor!=null)
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				String sku=cursor.getString(cursor.getColumnIndex("cat"));				
				res.add(sku);
				cursor.moveToNext();
			}
			cursor.close();
		}		
		db.close();
		return res;		
	}		
	
	/**
	 * Only companies with a non-empty accountNo are read, since length(NULL) is NULL and fails the
	 * test. Rows with an empty code are skipped. When a code appears twice, the later row
	 * overwrites the earlier one in the map.
	 */
	public Map<String,String> getUpdatedCodeCompanies() //Map<code,accountNo>
	{
		Log.i(LOG_TAG,"getUpdatedCodeCompanies");
		Map<String,String> res=new HashMap<String,String>();
		DatabaseHelper dh=new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db=dh.getReadableDatabase();				
		Cursor c=db.query(TABLE_NAME_COMPANY, 
				new String[]{COLUMN_COMPANY_CODE,COLUMN_COMPANY_ACCOUNTNO},   
				"length("+COLUMN_COMPANY_ACCOUNTNO+") > 0",
				null,
				null, 
				null,
				null);
		if (c!=null)
		{
			c.moveToFirst();
			while (!c.isAfterLast())
			{
				String sku=c.getString(c.getColumnIndex(COLUMN_COMPANY_CODE));
				String accNo=c.getString(c.getColumnIndex(COLUMN_COMPANY_ACCOUNTNO));
				Log.i(LOG_TAG,"sku:"+sku+" accountNo:"+accNo);
				if (sku!=null && sku.length()>0) res.put(sku, accNo);
				c.moveToNext();
			}
			c.close();
		}
	
		db.close();
		return res;
	}

    /**
     * Moves visits and orders from oldCode to custCode and then deletes the old company row. This
     * runs in one transaction, so the three changes commit together.
     */
    public void updateUpdateCodeCompanies(String custCode, String oldCode) {
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db;
        db = dh.getReadableDatabase();
        db.beginTransaction();

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_VISIT_COMPANYCODE, custCode);
        db.update(TABLE_NAME_VISITS, cv, COLUMN_VISIT_COMPANYCODE + " = ?", new String[] { oldCode });

        // Cleared so the next update writes only the order column.
        cv.clear();
        cv.put(COLUMN_ORDER_COMPANY, custCode);
        db.update(TABLE_NAME_ORDER, cv, COLUMN_ORDER_COMPANY + " = ?", new String[] { oldCode });

        cv.clear();
        db.delete(TABLE_NAME_COMPANY, COLUMN_COMPANY_CODE + " = ?", new String[] { oldCode });

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Returns 0 when the product is not found, so callers cannot tell an unknown code from a zero
     * price.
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
     * Inserts the account when no row has its id and updates it otherwise. insert returns -1 on
     * failure, but update returns a row count, so an update touching 0 rows still reports true.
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
     * The account's own id is written into _id, so the local row keeps that id instead of getting
     * a generated one.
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
        // The boolean is stored as the integer 1 or 0.
        cv.put(COLUMN_ACCOUNT_CLEARANCE, accInfo.canUseClearance() ? 1 : 0);
        if(accInfo.getCountryCode() == null)
            cv.putNull(COLUMN_ACCOUNT_COUNTRY);
        else
            cv.put(COLUMN_ACCOUNT_COUNTRY, accInfo.getCountryCode());
        return cv;
    }

    /**
     * Matches the access level exactly. On an empty cursor, moveToFirst leaves it after the last
     * row, so the loop is skipped and an empty list is returned.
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

    public void deleteLogin(SQLiteDatabase db, Long myId) {
        db.delete(TABLE_NAME_ACCOUNT, COLUMN_ACCOUNT_ID + " = ?", new String[]{Long.toString(myId)});
    }

    /**
     * orderDate is formatted unconditionally and must be set. The other dates and amounts are
     * optional and are stored as explicit NULLs. The method returns true only for a positive row
     * id.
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
     * Removes every history row for all accounts.
     */
    public void deleteHistoryLines(SQLiteDatabase db) {
        db.delete(TABLE_NAME_HISTORY, null, null);
    }

    /**
     * History rows whose customerNo matches no company still come back from the LEFT OUTER JOIN
     * with NULL company columns, but NULL LIKE '%%' is not true, so the company filters below drop
     * them even when every filter field is empty.
     */
    public ArrayList<HistoryEntry> getHistoryEntries(long accountId, HistoryActivity.HistoryFilter filter, Boolean filteredWithCommercialCode) {
        ArrayList<HistoryEntry> res = new ArrayList<HistoryEntry>();
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(
                TABLE_NAME_HISTORY + " LEFT OUTER JOIN " + TABLE_NAME_COMPANY + " ON " +
                TABLE_NAME_HISTORY+"."+COLUMN_HISTORY_CUSTOMER_NO + " = " +
                TABLE_NAME_COMPANY+"."+COLUMN_COMPANY_CODE);

        String selection;
        String[] selectionArgs;

        // The account filter applies only when accountId is non-zero and the flag is set;
        // otherwise history for every account is returned. The flag is unboxed only when accountId
        // is non-zero, and must not be null then.
        if(accountId != 0 && filteredWithCommercialCode == true)
        {
            selection = TABLE_NAME_HISTORY+"."+COLUMN_HISTORY_ACCOUNT_CODE + " = ? AND " +
                    COLUMN_COMPANY_CODE + " LIKE ? AND " +
                    COLUMN_COMPANY_NAME + " LIKE ? AND " +
                    COLUMN_COMPANY_ZIPCODE + " LIKE ? ";
            // "%%%s%%" wraps the value in wildcards, so "75" becomes "%75%" and a null field
            // becomes "%%". Any % or _ the user types also acts as a wildcard.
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

        // Each optional bound appends one "?" and grows selectionArgs by one in the same step,
        // keeping placeholders and arguments in matching order. For example, with From and To set,
        // the account branch goes from 4 to 6 arguments.
        if(filter.getFrom() != null) {
            // Dates are compared as text produced by the shared parser, so a bound formatted at
            // midnight excludes orders later that same day.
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
            // Rows with NULL amountToShip never satisfy >= or <=, so setting either bound hides
            // them.
            selection += " AND " + COLUMN_HISTORY_AMOUNT_TOSHIP + " >= ? ";
            selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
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
            selection += " AND " + COLUMN_HISTORY_STATE + " LIKE ? ";
            selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
            selectionArgs[selectionArgs.length - 1] = String.format("%%%s%%", filter.getOrderStatus() != null ? filter.getOrderStatus() :"");
        }

        // The origin column is aliased because company has a column with the same name, and an
        // unqualified origin would be ambiguous in the join. Newest orders come first.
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
                // A row that fails to build, for example when a stored date cannot be parsed, is
                // logged and skipped while the remaining rows are still read.
                try {
                    long id = cursor.getLong(cursor.getColumnIndex(COLUMN_HISTORY_ID));
                    HistoryEntry p = new HistoryEntry(id);
                    p.setAmount(cursor.getDouble(cursor.getColumnIndex(COLUMN_HISTORY_AMOUNT_DISC)));
                    p.setCustomerNo(cursor.getString(cursor.getColumnIndex(COLUMN_HISTORY_CUSTOMER_NO)));
                    p.setCustomerName(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_NAME)));
                    p.setOrderDate(parser.parse(cursor.getString(cursor.getColumnIndex(COLUMN_HISTORY_ORDER_DATE))));
                    p.setOrigin(cursor.getString(cursor.getColumnIndex("history_origin")));
                    p.setOrderNo(cursor.getString(cursor.getColumnIndex(COLUMN_HISTORY_ORDER_NO)));
                    if(!cursor.isNull(cursor.getColumnIndex(COLUMN_HISTORY_REQ_SHIP_DATE)))
                        p.setRequestShipDate(parser.parse(cursor.getString(cursor.getColumnIndex(COLUMN_HISTORY_REQ_SHIP_DATE))));
                    // Each isNull check leaves the field unset, because getDouble and getString
                    // would otherwise turn a NULL into 0.0 or null-less defaults that look like
                    // real values.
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
        // Closed only after the cursor, since this method owns the handle it opened.
        db.close();
        return res;
    }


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
     * Removes every action row.
     */
    public void deleteActionLines(SQLiteDatabase db) {
        db.delete(TABLE_NAME_ACTION, null, null);
    }

    /**
     * Rows come back in no defined order. If any action has a NULL subject, the array holds one
     * null entry, and it is empty when there are no actions.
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

        String[] results = new String[res.size()];
        return res.toArray(results);
    }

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

	/**
	 * columnName is pasted into the SQL text, so it must be a column of the prospect table.
	 * Returns its distinct values sorted; an empty table gives an empty array.
	 */
	private String[] getProspectDetail(String columnName)
	{
		List<String> reasons = new ArrayList<>();

		// Every read opens its own database and closes it before returning, so results never
		// depend on an open cursor.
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

	public ArrayList<ActionEntry> getActionEntries(Long id, ActionActivity.ActionsFilter filter, Boolean filteredWithCommercialCode) {

		ArrayList<ActionEntry> res = new ArrayList<ActionEntry>();

		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLE_NAME_ACTION +
				" LEFT OUTER JOIN " + TABLE_NAME_COMPANY + " ON " + TABLE_NAME_ACTION + "." + COLUMN_ACTION_CUSTOMER + " = " + TABLE_NAME_COMPANY + "." + COLUMN_COMPANY_CODE +
				" LEFT OUTER JOIN " +TABLE_NAME_COMPANY+ " cmp2 ON " + TABLE_NAME_ACTION + "." + COLUMN_ACTION_CONTACT + " = cmp2." + COLUMN_COMPANY_PRIMARYCONTACTNO +
				" LEFT OUTER JOIN " +TABLE_NAME_PROSPECT+ " ON " + TABLE_NAME_ACTION + "." + COLUMN_ACTION_CONTACT + " = " + TABLE_NAME_PROSPECT +"."+ COLUMN_COMPANY_CODE) ;

		String filterQuery = "";
		String[] filterSelectionArgs = new String[]{};
		String companyContact = "";
		// Unboxes both id and filteredWithCommercialCode, so neither may be null. This branch
		// limits rows to one salesperson, passed as the decimal text of id.
		if (id != 0 && filteredWithCommercialCode )
		{
			filterQuery = TABLE_NAME_ACTION+"."+  COLUMN_ACTION_SALESPERSON + " = ? ";
			filterSelectionArgs = new String[] {Long.toString(id)};

			if (filter.getCompanyCode() != null && filter.getCompanyCode().length() > 0)
			{
				filterQuery += " AND ("+TABLE_NAME_COMPANY+"."+ COLUMN_COMPANY_CODE + " LIKE ? OR "+TABLE_NAME_PROSPECT+"."+ COLUMN_COMPANY_CODE + " LIKE ? ) ";
				// Each filter grows the argument array and fills the new slots from the end.
				// Arguments must stay in the same order as the ? marks appended to filterQuery, or
				// values bind to the wrong columns.
				filterSelectionArgs = Arrays.copyOf(filterSelectionArgs, filterSelectionArgs.length + 2);
				// Wraps the text for a substring match: "AB" becomes "%AB%".
				String companyCode = String.format("%%%s%%",filter.getCompanyCode() != null ? filter.getCompanyCode() : "");
				filterSelectionArgs[filterSelectionArgs.length - 1] = companyCode;
				filterSelectionArgs[filterSelectionArgs.length - 2] = companyCode;
			}
			if (filter.getCompanyName() != null && filter.getCompanyName().length() > 0)
			{
				filterQuery += " AND ("+TABLE_NAME_COMPANY+"."+COLUMN_COMPANY_NAME+" LIKE ? OR "+TABLE_NAME_PROSPECT+"."+COLUMN_COMPANY_NAME+" LIKE ? )";
				filterSelectionArgs = Arrays.copyOf(filterSelectionArgs, filterSelectionArgs.length + 2);
				String companyName = String.format("%%%s%%", filter.getCompanyName() != null ? filter.getCompanyName() : "");
				filterSelectionArgs[filterSelectionArgs.length - 1] = companyName;
				filterSelectionArgs[filterSelectionArgs.length - 2] = companyName;
			}

			if (filter.getZip() != null && filter.getZip().length() > 0)
			{
				filterQuery += " AND ("+TABLE_NAME_COMPANY+"."+ COLUMN_COMPANY_ZIPCODE + " LIKE ? OR "+TABLE_NAME_PROSPECT+"."+ COLUMN_COMPANY_ZIPCODE + " LIKE ? )";
				filterSelectionArgs = Arrays.copyOf(filterSelectionArgs, filterSelectionArgs.length + 2);
				String zip = String.format("%%%s%%",filter.getZip() != null ? filter.getZip() : "");
				filterSelectionArgs[filterSelectionArgs.length - 1] = zip;
				filterSelectionArgs[filterSelectionArgs.length - 2] = zip;

			}
		}
		else
		{
			if (filter.getCompanyCode() != null && filter.getCompanyCode().length() > 0)
			{
				// Codes starting with "C0" also match actions whose contact is like the company's
				// primary contact number. If the company is not found or has none, the contact
				// pattern is "", which matches no imported contact.
				if (filter.getCompanyCode().startsWith("C0")) {
					Company cb = getCompany(filter.getCompanyCode());
					if (cb != null)
						companyContact = cb.getPrimaryContactNo();

					filterQuery += " (" + TABLE_NAME_COMPANY + "." + COLUMN_COMPANY_CODE + " LIKE ? OR " + TABLE_NAME_ACTION + "." + COLUMN_ACTION_CONTACT + " LIKE ?) ";
					// This is the first condition in this branch, so it replaces the empty
					// argument array instead of appending to it.
					filterSelectionArgs = new String[]{
							String.format("%%%s%%", filter.getCompanyCode() != null ? filter.getCompanyCode() : ""),
							companyContact == null || companyContact.isEmpty() ? "" : String.format("%%%s%%", companyContact)
					};
				} else
				{
					filterQuery += " (" + TABLE_NAME_PROSPECT + "." + COLUMN_COMPANY_CODE + " LIKE ?) ";
					filterSelectionArgs = new String[]{
							String.format("%%%s%%", filter.getCompanyCode() != null ? filter.getCompanyCode() : ""),
					};
				}
			}
			if (filter.getCompanyName() != null && filter.getCompanyName().length() > 0)
			{
				// Adds " AND " only when a condition already precedes, so the clause stays valid
				// when the code filter is absent.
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

			// Dates are compared as text, so stored actionDate values must be written in the same
			// layout as parser output for >= and <= to order correctly.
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

		// Company is joined twice and shares column names with prospect, so the aliases name1,
		// name2, name3 and code3 keep the three sources apart. Rows are read back through these
		// aliases.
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

		// Groups rows by salesperson, newest action first within each group.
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

				// A row that fails to read or parse is logged and skipped, and the loop goes on
				// with the next row.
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
					// A null date leaves actionDate unset rather than parsing.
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
		String res = null;

		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();

		Cursor cursor = db.query(TABLE_NAME_COMPANY, new String[] {COLUMN_COMPANY_NAME},
				COLUMN_COMPANY_CODE + "= ?",
				new String[]{code},null,null,null,null);

		if (cursor != null)
		{
			// Returns null when no company has this code.
			if (cursor.moveToFirst())
				res = cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY_NAME));
			cursor.close();
		}
		db.close();

		return  res;
	}

	private String getCompanyCommercialCode(String companyCode) {
		// Unlike getCompanyName, a missing company yields "" here, not null.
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

	public boolean createCustomerFromProspect( Prospect p)
	{
		boolean result = false;
		String leadNumber = p.getCode();
		// The company code is derived from the lead number by replacing every "CT": "CT123"
		// becomes "NCP123".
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
		// updated_at is stored to the second, a different layout from parser.
		values.put("updated_at", formatter.format(current));

		// The existence check decides between insert and update, so calling this twice for the
		// same prospect rewrites the same company row.
		if (cursor.getCount() == 0)
		{
			// insert
			id = db.insert(TABLE_NAME_COMPANY, null, values);
			result = true;
		}
		else
		{
			// update returns the number of rows changed, not a row id, so on this path id is 0 or
			// more.
			id = db.update(TABLE_NAME_COMPANY, values, COLUMN_COMPANY_CODE + "= ?",
					new String[]{ c.getCode()});
			result = true;
		}

		if (cursor != null)
			cursor.close();
		db.close();

		// The prospect is removed only after the company row is written. Its origin is set to the
		// new code first.
		if (id >= 0) {
			p.setOrigin(companyCode);
			deleteProspect(p);
		}

		return id < 0 ? false : result;

	}

	/**
	 * Uses the caller's database and leaves it open, so many objectives can be written in one
	 * session. insert returns -1 on failure, so any positive row id counts as success.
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
	 * Removes the objectives of every account, not just one.
	 */
	public void deleteObjectives(SQLiteDatabase db)
	{
		db.delete(TABLE_NAME_OBJECTIVES,null,null);
	}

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
	 * Only year, month and target are copied; the row id and account id are not.
	 */
	private Objective getObjectiveFromCursor(Cursor cursor) {

		Objective o = new Objective();
		o.setYear(cursor.getInt(cursor.getColumnIndex(COLUMN_OBJECTIVE_YEAR)));
		o.setMonth(cursor.getInt(cursor.getColumnIndex(COLUMN_OBJECTIVE_MONTH)));
		o.setTarget(cursor.getDouble(cursor.getColumnIndex(COLUMN_OBJECTIVE_TARGET)));

		return o;
	}

	public void deleteAllProducts() {
		int rowsDeleted = 0;
		// When batchDB is set, it is used and left open for its owner. Otherwise a database is
		// opened and closed just for this delete.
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

	public void deleteAllPrixStocks() {
		int rowsDeleted = 0;
		// Same batch rule as deleteAllProducts, applied to the pricetiers table.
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

	public ArrayList<CustomerYearlySalesEntry> getCustomerYearlySales() {
		// The seven placeholders are bound by position: three for the previous-year subquery,
		// three for the current-year subquery, then the outer account filter. Rows are ranked by
		// current-year total and capped at 20.
		String sql = "SELECT h.customerNo, c.company_name, (select sum(h1.amountDisc - IFNULL(h1.canceledAmount,0)) from history h1 where accountCode = ? and h1.orderDate > ? and h1.orderDate < ? and h1.customerNo = h.customerNo) as prevTTT, (select sum(h2.amountDisc - IFNULL(h2.canceledAmount,0)) from history h2 where accountCode = ? and h2.orderDate > ? and h2.orderDate < ? and h2.customerNo = h.customerNo) as currTTT "
				+ " from history h left join company c "
				+ " on h.customerNo = c.company_code "
				+ " where accountCode = ? "
				+ " group by h.customerNo, c.company_name "
				+ " order by currTTT desc "
				+ " LIMIT 20 ";

		String currentAccount = Long.toString(CECTabletApp.getCurrentLogin()
				.getId());

		// If now is 15 March of year Y at 10:00, the windows run from the last millisecond of 31
		// December Y-2 to 15 March Y-1 10:00, and from the last millisecond of 31 December Y-1 to
		// 15 March Y 10:00. Both bounds are exclusive, so orders dated 1 January at 00:00 count.
		Calendar cal = new GregorianCalendar();
		String cyEnd = parser.format(cal.getTime());

		// This must come before the month and day are reset, so the previous year ends on the same
		// day as the current one.
		cal.add(Calendar.YEAR, -1);
		String pyEnd = parser.format(cal.getTime());
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, Calendar.JANUARY);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.MILLISECOND, -1);
		String pyStart = parser.format(cal.getTime());
		// Moving forward from the previous-year start gives the last millisecond of the previous
		// year.
		cal.add(Calendar.YEAR, 1);
		String cyStart = parser.format(cal.getTime());

		String[] selectionArgs = { currentAccount, pyStart, pyEnd,
				currentAccount, cyStart, cyEnd, currentAccount };

		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();

		Cursor c = db.rawQuery(sql, selectionArgs);

		ArrayList<CustomerYearlySalesEntry> res = new ArrayList<CustomerYearlySalesEntry>();

		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				res.add(new CustomerYearlySalesEntry(c.getString(0), c
						.getString(1), c.getDouble(2), c.getDouble(3)));
				c.moveToNext();
			}
			c.close();
		}
		db.close();

		return res;
	}

	public String[] getProductStates() {
		String query = "SELECT DISTINCT " + COLUMN_PRODUCT_STATE + " FROM "
				+ TABLE_NAME_PRODUCTS;

		ArrayList<String> res = new ArrayList<String>();
		// The leading empty entry is always first, so the array is never empty. Null and empty
		// states from the table are skipped.
		res.add("");

		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();

		Cursor cursor = db.rawQuery(query, null);

		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				String category = cursor.getString(cursor
						.getColumnIndex(COLUMN_PRODUCT_STATE));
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

	public String[] getProductStockStates() {
		String query = "SELECT DISTINCT " + COLUMN_PRODUCT_STOCK_STATE
				+ " FROM " + TABLE_NAME_PRODUCTS;

		ArrayList<String> res = new ArrayList<String>();
		// The leading empty entry is always first, so the array is never empty. Null and empty
		// stock states from the table are skipped.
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
	 * Deletes NP-coded prospects that share name, city and zipcode with a CT-coded prospect; the
	 * CT row is kept. The count it returns is the number of matches, not of distinct rows deleted.
	 */
	public int removeProspectDuplicates()
	{
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getWritableDatabase();

		String q;
		q = "NP%";
		Log.i(LOG_TAG, "DAL-removeProspectDuplicates step1: isolate NP*");

		String completeFilter = COLUMN_COMPANY_CODE + " LIKE ?";
		String[] completeFilterArgs = { q };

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
			// Values are escaped because they are concatenated into the SQL text. A match needs
			// all three columns equal.
			String bCompanyName = DatabaseUtils.sqlEscapeString(np.getName());
			String bCity = DatabaseUtils.sqlEscapeString(np.getCity());
			String bZipcode = DatabaseUtils.sqlEscapeString(np.getZipCode());

			// SQLite LIKE ignores ASCII case by default, so lowercase ct codes match as well.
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
					// The NP code is added once per matching CT row, so an NP with two matches
					// appears twice. The second delete removes nothing, but it still counts.
					res2.add(np.getCode());

					cursor.moveToNext();
				}

				cursor.close();
			}
		}

		Log.i(LOG_TAG,
				"DAL-removeProspectDuplicates step3: remove duplicates NP");
		for (String npCode : res2) {
			String delStmt = "DELETE from " + TABLE_NAME_PROSPECT + " WHERE "
					+ COLUMN_COMPANY_CODE + " = ?";
			Log.i(LOG_TAG, delStmt + " [" + npCode + "]");
			db.execSQL(delStmt, new Object[] { npCode });
		}

		Log.i(LOG_TAG, "DAL-removeProspectDuplicates count CT* : "
				+ res2.size());

		// This is the number of NP rows without a CT match, but only when each NP has at most one
		// match.
		int delta = res.size() - res2.size();
		Log.i(LOG_TAG,
				"DAL-Reste NP (prospects qui n'ont pas ete transferes) : "
						+ delta);

		db.close();

		return res2.size();
	}

	/**
	 * Same procedure as removeProspectDuplicates, on the company table: NC-coded rows are deleted
	 * when an identical C-coded row exists.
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
					// The NC code is added once per matching C row, so the count can exceed the
					// number of rows deleted.
					res2.add(np.getCode());

					cursor.moveToNext();
				}

				cursor.close();
			}
		}

		Log.i(LOG_TAG,
				"DAL-removeCustomerDuplicates step3: remove duplicates NC");
		for (String ncCode : res2) {
			String delStmt = "DELETE from " + TABLE_NAME_COMPANY + " WHERE "
					+ COLUMN_COMPANY_CODE + " = ?";
			Log.i(LOG_TAG, delStmt + " [" + ncCode + "]");
			db.execSQL(delStmt, new Object[] { ncCode });
		}

		Log.i(LOG_TAG, "DAL-removeCustomerDuplicates count C* : " + res2.size());

		int delta = res.size() - res2.size();
		Log.i(LOG_TAG,
				"DAL-Reste NC (clients qui n'ont pas ete transferes) : " + delta);

		db.close();

		return res2.size();
	}


	private class DatabaseHelper extends SQLiteOpenHelper {

		private final Context myContext;
		static final int DB_VERSION = 7;
		String mydbpath;
		private SQLiteDatabase myDataBase;

		public DatabaseHelper(Context context) {
			// The version passed here decides which onUpgrade steps run.
			super(context, DB_NAME, null, DB_VERSION);

			myContext = context;
			// The folder SQLiteOpenHelper opens the database from, where the asset copy is written.
			String path = context.getDatabasePath(DB_NAME).getParent() + "/";

			mydbpath = path;
		}

		/**
		 * Creates a empty database on the system and rewrites it with your own
		 * database.
		 * */
		public void createDataBase() throws IOException {
			boolean dbExist = checkDataBase();

			if (!dbExist) {
				// Opening creates the empty file and its directory first; copyDataBase then
				// overwrites it with the asset.
				SQLiteDatabase emptyDb = this.getReadableDatabase();
				emptyDb.close();
				try {
					copyDataBase();

				} catch (IOException e) {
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

			SQLiteDatabase checkDB = null;

			try {
				String myPath = mydbpath + DB_NAME;
				// Opening read-only fails when the file is absent, so no file means false.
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
				// mkdir creates only the last directory level.
				file.getParentFile().mkdir();
			}
			OutputStream myOutput = new FileOutputStream(outFileName);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which stops the loop.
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

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		private final String SQL_CREATE_CUSTOMERS = "CREATE  TABLE  IF NOT EXISTS \"main\".\"customers\" (\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , \"salutation\" INTEGER NOT NULL  DEFAULT 0, \"firstname\" VARCHAR, \"lastname\" VARCHAR, \"position\" INTEGER NOT NULL  DEFAULT 0, \"email\" VARCHAR, \"phone\" VARCHAR, \"fax\" VARCHAR, \"companyname\" VARCHAR, \"commercialname\" VARCHAR)";

		private final String SQL_ADD_SUBCATEGORY_FIELD = "ALTER TABLE products ADD COLUMN subcategory VARCHAR";
		private final String SQL_ADD_PRIORITY_FIELD = "ALTER TABLE products ADD COLUMN priority INTEGER";
		private final String SQL_ADD_PRIORITY_CATALOG_FIELD = "ALTER TABLE products ADD COLUMN priority2 INTEGER";
		private final String SQL_ADD_DISC_CLEARANCE = "alter table account add DiscClearance BOOL DEFAULT FALSE";
		private final String SQL_ADD_ACCOUNT_COUNTRY = "alter table account add country varchar NULL";

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			Log.i("onUpgrade", "onUpgrade called");
			// The blocks for versions 3 to 5 run for any newer target, while the blocks for 6 and 7
			// run only when newVersion equals that number. An upgrade from 2 to 7 runs the blocks
			// for 3, 4, 5 and 7 and the final block, not the block for 6.
			if (oldVersion < 3 && newVersion >= 3) {
				// adding customers table
				db.execSQL(SQL_CREATE_CUSTOMERS);
			}

			if (oldVersion < 4 && newVersion >= 4) {

				// An ALTER on a column that already exists throws SQLException, which is logged
				// and ignored.
				try {
					db.execSQL(SQL_ADD_SUBCATEGORY_FIELD);
					Log.i("onUpgrade", "columnd added");
				} catch (SQLException ex) {
					Log.e("onUpgrade", ex.getMessage());
				}
			}
			
			if (oldVersion < 5 && newVersion >= 5) {
				try {
					db.execSQL(SQL_ADD_DISC_CLEARANCE);
					// Both statements share one try, so if the first fails the second is not run.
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
				// Both statements share one try, so if priority already exists, priority2 is not
				// attempted here.
				db.execSQL(SQL_ADD_PRIORITY_FIELD);
				db.execSQL(SQL_ADD_PRIORITY_CATALOG_FIELD);
				Log.i("onUpgrade", "column priority added");
			} catch (SQLException ex) {
				Log.e("onUpgrade", ex.getMessage());
			}
		}
	}
}
