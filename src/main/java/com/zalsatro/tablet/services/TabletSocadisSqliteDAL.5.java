/*
 * Turns Product, Company and Prospect model objects into Android ContentValues maps keyed by
 * SQLite column names, the form Android's SQLite API takes for inserting and updating rows. Each
 * converter builds a new ContentValues, copies one getter result per column and returns it without
 * touching a database, so the caller owns the map. Names, addresses and some delivery fields go
 * through DGUtil.uppercaseNoAccent on the way in, while codes, numbers and most contact details
 * are copied as the getters return them. The two prospect converters share one builder and differ
 * only in the boolean they pass and the message they log.
 */
package com.zalsatro.tablet.services;

import android.content.ContentValues;
import android.util.Log;
import com.zalsatro.tablet.DGUtil;
import com.zalsatro.tablet.model.Company;
import com.zalsatro.tablet.model.Product;
import com.zalsatro.tablet.model.Prospect;
import java.text.SimpleDateFormat;
import java.util.Locale;

/*
 * Column name constants for products and companies, and the helpers that turn
 * Product, Company and Prospect objects into ContentValues rows.
 */
public class TabletSocadisSqliteDAL {

    /**
     * Company column keys. Only the string values matter to the database, not the field names: for
     * example, COLUMN_COMPANY_TELEX writes the telex value into a column named name. Changing a
     * string here changes which column is written, so it has to match the table schema.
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
    private static String COLUMN_COMPANY_TELEX = "name";
    private static String COLUMN_COMPANY_CITY = "city";
    private static String COLUMN_COMPANY_INVOICEADDRESS1 = "address_invoice_1";
    private static String COLUMN_COMPANY_INVOICEADDRESS2 = "address_invoice_2";
    private static String COLUMN_COMPANY_INVOICEADDRESS3 = "address_invoice_3";
    /**
     * Product column keys. Both snake_case (show_category) and camelCase (stockQty) strings are
     * used, and each must stay exactly in step with the product table's column names.
     */
    private static String COLUMN_PRODUCT_SKU = "sku";
    private static String COLUMN_PRODUCT_TYPE = "type";
    private static String COLUMN_PRODUCT_CATEGORY = "category";
    private static String COLUMN_PRODUCT_SUBCATEGORY = "subcategory";
    private static String COLUMN_PRODUCT_WEBSITE = "website";
    private static String COLUMN_PRODUCT_NAME = "name";
    private static String COLUMN_PRODUCT_DESCRIPTION = "description";
    private static String COLUMN_PRODUCT_SHORTDESCRIPTION = "shortdescription";
    private static String COLUMN_PRODUCT_METADESCRIPTION = "metadescription";
    private static String COLUMN_PRODUCT_METAKEYWORD = "metakeyword";
    private static String COLUMN_PRODUCT_METATITLE = "metatitle";
    private static String COLUMN_PRODUCT_PRICE = "price";
    private static String COLUMN_PRODUCT_IMAGE = "image";
    private static String COLUMN_PRODUCT_IMAGELABEL = "imagelabel";
    private static String COLUMN_PRODUCT_IMAGEFETCHED = "imagefetched";
    private static String COLUMN_PRODUCT_PRODUCTTYPE = "producttype";
    private static String COLUMN_PRODUCT_MATERIAL = "material";
    private static String COLUMN_PRODUCT_COLORFILTER = "colorfilter";
    private static String COLUMN_PRODUCT_CAPACITY = "capacity";
    private static String COLUMN_PRODUCT_OFFER = "offer";
    private static String COLUMN_PRODUCT_PRODUCTLINE = "productline";
    private static String COLUMN_PRODUCT_SALESUNIT = "salesunit";
    private static String COLUMN_PRODUCT_SHOWROOM_CATEGORY = "show_category";
    private static String COLUMN_PRODUCT_SHOWROOM_SUBCATEGORY = "show_subcategory";
    private static String COLUMN_PRODUCT_WEB_CATEGORY = "web_category";
    private static String COLUMN_PRODUCT_WEB_SUBCATEGORY = "web_subcategory";
    private static String COLUMN_PRODUCT_STOCK_STATE = "stockState";
    private static String COLUMN_PRODUCT_STOCK_QTY = "stockQty";
    private static String COLUMN_PRODUCT_STOCK_AVAIL = "stockAvailability";
    private static String COLUMN_PRODUCT_STOCK_NEW_QTY = "stockNewQty";
    private static String COLUMN_PRODUCT_SALESUNIT1 = "salesunit1";
    private static String COLUMN_PRODUCT_SALESUNIT2 = "salesunit2";
    private static String COLUMN_PRODUCT_SALESUNIT3 = "salesunit3";
    private static String COLUMN_PRODUCT_ITEM_DISC_GROUP = "itemdiscgroup";
    private static String COLUMN_PRODUCT_ASSORTMENT = "assortment";
    private static String COLUMN_PRODUCT_STATE = "state";
    private static String COLUMN_PRODUCT_IMAGECOUNT = "imagecount";
    private static String COLUMN_PRODUCT_EAN = "ean";
    private static String COLUMN_PRODUCT_FAMILY_CATEGORY = "family_category";
    private static String COLUMN_PRODUCT_FAMILY_SUBCATEGORY = "family_subcategory";
    private static String COLUMN_PRODUCT_TAX_NAME = "taxName";
    private static String COLUMN_PRODUCT_TAX_TYPE = "taxType";
    private static String COLUMN_PRODUCT_TAX_CODE = "taxCode";
    private static String COLUMN_PRODUCT_PRIORITY = "priority";
    private static String COLUMN_PRODUCT_PRIORITY_CATALOG = "priority2";

	/**
	 * Delegates to the shared prospect builder with the flag set to true. The only other
	 * difference from getContentValuesFromProspect is the log message.
	 */
	private static ContentValues getContentValuesFromProspectForCustomer(Prospect prospect)
	{
		Log.i(LOG_TAG,"getContentValuesFromProspectForCustomer");
		return getContentValuesFromProspect2params(prospect,true);
	}

	/**
	 * Same delegation as the customer variant, but with the flag false, so both variants reach
	 * getContentValuesFromProspect2params and differ only in that argument.
	 */
	private static ContentValues getContentValuesFromProspect(Prospect prospect)
	{
		Log.i(LOG_TAG,"getContentValuesFromProspect");
		return getContentValuesFromProspect2params(prospect,false);
	}
	
	/**
	 * Builds a company row from one Company, one put per column. company must be non-null, and
	 * getStatus() must be non-null too, because status() is called on its result.
	 */
	private static ContentValues getContentValuesFromCompany(Company company) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_COMPANY_APE, company.getCustomerApe());
		cv.put(COLUMN_COMPANY_CODE,company.getCode());
		cv.put(COLUMN_COMPANY_COMMERCIALCODE,company.getCommercialCode());
		cv.put(COLUMN_COMPANY_COUNTRY_CODE, company.getCountryCode());
		// All three delivery address lines are normalized with DGUtil.uppercaseNoAccent, as are
		// the invoice addresses, names, city, delivery zip, delivery contact and delivery names
		// below.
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
        // The main zip code is stored as given, while the delivery zip further down goes through
        // DGUtil.uppercaseNoAccent.
        cv.put(COLUMN_COMPANY_ZIPCODE, company.getZipCode());
        // Bank information
        cv.put(COLUMN_COMPANY_BANK_SWIFT, company.getBankSWIFT());
        cv.put(COLUMN_COMPANY_BANK_IBAN, company.getBankIBAN());
        cv.put(COLUMN_COMPANY_BANK_NAME, company.getBankName());
        // Status
        cv.put(COLUMN_COMPANY_STATUS, company.getStatus().status());
        cv.put(COLUMN_COMPANY_SHIPMENTINFO, company.getShipmentInfo());
        // The delivery city is copied unchanged, unlike the main city, which is normalized above.
        // Lookups comparing the two columns may need to account for this.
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

        // The main contact is stored raw, while the delivery contact above is normalized.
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
        // The creation date is put exactly as getCreationDate() returns it. Unlike the product
        // stock date, it is not formatted here.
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

		// ContentValues holds one value per key, so each column appears once. If the same key were
		// put twice, the later put would replace the earlier value.
		return cv;
	}
	
	/**
	 * Builds a product row from one Product. Most columns are direct getter copies. The exceptions
	 * are capacity, which is converted to text, and stock availability, which is formatted as a
	 * timestamp string.
	 */
	private static ContentValues getContentValuesFromProduct(Product product) {
		// The formatter is created for each call, so no SimpleDateFormat state is shared between
		// concurrent calls, since that class is not thread-safe. The fixed French locale means the
		// output does not depend on the device's default locale.
		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.FRENCH);
		
		ContentValues cv = new ContentValues();
		// capacity is stored as its toString() text, so getCapacity() must not return null or this
		// line throws NullPointerException.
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
		// The image-fetched flag is copied unchanged next to the image name and label, so a row
		// keeps the image reference and its fetch state together.
		cv.put(COLUMN_PRODUCT_IMAGEFETCHED,product.getImageFetched());
		cv.put(COLUMN_PRODUCT_IMAGELABEL,product.getImageLabel());
		cv.put(COLUMN_PRODUCT_MATERIAL,product.getMaterial());
		cv.put(COLUMN_PRODUCT_METADESCRIPTION,product.getMetaDescription());
		cv.put(COLUMN_PRODUCT_METAKEYWORD,product.getMetaKeyword());
		cv.put(COLUMN_PRODUCT_METATITLE,product.getMetaTitle());
		cv.put(COLUMN_PRODUCT_NAME,product.getName());
		cv.put(COLUMN_PRODUCT_OFFER,product.getOffer());
		// The price is put as returned, with no rounding or currency formatting applied.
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
        // Stock availability is stored as text with a 24-hour clock and zero-padded fields. For
        // example, a time of 2:30 pm plus 7 ms renders its time part as 14:30:00.007. Because
        // every field is fixed-width, string order in this column matches time order.
        cv.put(COLUMN_PRODUCT_STOCK_AVAIL, parser.format(product.getStockAvail()));
        cv.put(COLUMN_PRODUCT_STOCK_NEW_QTY, product.getStockNewQty());
        cv.put(COLUMN_PRODUCT_SALESUNIT1, product.getSalesUnit1());
        cv.put(COLUMN_PRODUCT_SALESUNIT2, product.getSalesUnit2());
        cv.put(COLUMN_PRODUCT_SALESUNIT3, product.getSalesUnit3());
        cv.put(COLUMN_PRODUCT_ITEM_DISC_GROUP, product.getItemDiscGroup());
        cv.put(COLUMN_PRODUCT_ASSORTMENT, product.getAssortment());
        cv.put(COLUMN_PRODUCT_STATE, product.getState());
        // The image count is stored alongside the single image column above, so both need updating
        // together when images change.
        cv.put(COLUMN_PRODUCT_IMAGECOUNT, product.getImagecount());
        cv.put(COLUMN_PRODUCT_EAN, product.getEAN());
        cv.put(COLUMN_PRODUCT_FAMILY_CATEGORY, product.getFamilyCategory());
        cv.put(COLUMN_PRODUCT_FAMILY_SUBCATEGORY, product.getFamilySubCategory());
        cv.put(COLUMN_PRODUCT_TAX_NAME, product.getTaxName());
        cv.put(COLUMN_PRODUCT_TAX_TYPE, product.getTaxType());
        cv.put(COLUMN_PRODUCT_TAX_CODE, product.getTaxCode());
        // Two separate priority values are kept: getPriority() goes to the priority column and
        // getPriorityCatalog() goes to priority2.
        cv.put(COLUMN_PRODUCT_PRIORITY, product.getPriority());
        cv.put(COLUMN_PRODUCT_PRIORITY_CATALOG, product.getPriorityCatalog());
		// The map returned holds exactly the product keys put above. Any product column not listed
		// here is left out of the row.
		return cv;
	}
	
}
