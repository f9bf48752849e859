/*
 * Copies model objects (prospects, companies, products, catalog pages, dimensions and
 * integer-to-double entries) into the numbered parameters of prepared SQLite statements, and
 * clears or counts rows in the local customer, company, prospect and catalog tables. The binding
 * helpers only fill parameters; the caller compiles the statement and executes it, and its
 * placeholder order must match the indexes used here. Each public method builds its own
 * DatabaseHelper from the application context, runs one delete or query, and closes the database
 * before returning. The only state shared between calls is the date formatter used for stock
 * availability dates.
 */
package com.zalsatro.tablet.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.model.Company;
import com.zalsatro.tablet.model.Dimensions;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.model.PageCatalog;
import com.zalsatro.tablet.model.Product;
import com.zalsatro.tablet.model.Prospect;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

public class TabletSocadisSqliteDAL
{
	/**
	 * Used by both product binders to store stock availability as text with millisecond precision.
	 * SimpleDateFormat keeps mutable internal state, so one instance of this class should format
	 * from one thread at a time.
	 */
	final SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.FRENCH);

	/**
	 * Table names used by the clear and count methods below.
	 */
	private static String TABLE_NAME_CUSTOMERS = "customers";
	private static String TABLE_NAME_COMPANY = "company";
	/**
	 * Used as both the projection and the sort column in the count queries.
	 */
	private static String COLUMN_COMPANY_CODE = "company_code";
	/**
	 * Compared with the logged-in user's id, converted to text, when counting one salesman's
	 * customers.
	 */
	private static String COLUMN_COMPANY_COMMERCIALCODE = "commercial_code";
	private static String TABLE_NAME_CATALOG = "catalog";
	private static String TABLE_NAME_PROSPECT = "prospect";

	/**
	 * Fills 66 parameters in a fixed order that the statement's column list must follow. Text
	 * fields go through bindString, so a null getter result becomes SQL NULL rather than an
	 * exception. Only indexes 24, 57 and 58 are bound as integers.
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
		// The status object is dereferenced, so a prospect with a null status throws a
		// NullPointerException here before any later index is bound.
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

		// Prospect state and potential go in as integers, while the textual temperature and
		// potential at 63 and 64 stay strings.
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
	 * Fills 42 parameters for a full product row. Every optional field is checked for null and
	 * bound as SQL NULL when absent, and numeric fields are bound with their SQLite types: double
	 * for price, integer for the quantity, count and priority fields.
	 */
	private void bindValues(SQLiteStatement stmt, Product product) {
		if (product.getCapacity() != null) {
			// Capacity is stored as the text of its toString result.
			stmt.bindString(1, product.getCapacity().toString());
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

		// The boolean is stored as an integer, 1 for fetched and 0 otherwise.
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
			// Price is bound as a REAL, so any fractional part is kept.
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

		// The sku is bound without a null check; SQLiteStatement.bindString rejects null, so every
		// product passed here must have a sku.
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
			// The stock quantity is narrowed to an int through intValue before being bound as a
			// long.
			stmt.bindLong(25, product.getStockQty().intValue());
		} else {
			stmt.bindNull(25);
		}
		if (product.getStockAvail() != null) {
			// The availability date is formatted with the shared pattern, giving text such as
			// year-month-day hours:minutes:seconds.milliseconds that sorts in time order.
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
			// The image count is bound as an integer, through intValue.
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
		// Both priority values are stored as integers; a missing one becomes NULL rather than
		// zero.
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
	 * Fills 61 parameters. Indexes 1 to 56 use the same getters in the same order as the prospect
	 * binder; 57 to 61 hold the lead number and the two pairs of counters, all bound as text.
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
		// As with prospects, a company with a null status fails here with a NullPointerException.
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
	 * Needed because SQLiteStatement.bindString throws IllegalArgumentException on a null value;
	 * this helper maps null to bindNull so optional text columns are stored as SQL NULL.
	 */
	private void bindString(SQLiteStatement stmt, int index, String value)
	{
		if (value == null)
			stmt.bindNull(index);
		else
			stmt.bindString(index, value);
	}

	/**
	 * Binds the web category, subcategory and sku in that order, with the sku as the last
	 * placeholder. None of the three is null-checked, so all must be set.
	 */
	private void bindValuesWebCategories(SQLiteStatement stmt, Product product)
	{
		stmt.bindString(1, product.getWebCategory());
		stmt.bindString(2, product.getWebSubCategory());
		stmt.bindString(3, product.getSku());
	}

	/**
	 * Unlike the full product binder, price is not null-checked here; a product whose price is
	 * null fails on unboxing, so the caller must supply a price.
	 */
	private void bindValuesProductPrice(SQLiteStatement stmt, Product product)
	{
		stmt.bindDouble(1, product.getPrice());
		stmt.bindString(2, product.getSku());
	}

	/**
	 * Binds the same four stock values that the full product binder puts at indexes 24 to 27, here
	 * at 1 to 4, followed by the sku at 5. This lets stock be refreshed on its own using the same
	 * null rules.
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
	 * Binds the twelve delivery fields at 1 to 12, each as text or NULL, and then the company code
	 * at 13. The code is bound without a null check, so it must be present.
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
		// The key comes last, after all the values, so the statement's final placeholder must be
		// the company code.
		stmt.bindString(13, company.getCode());
	}

	/**
	 * The page number is unboxed without a check, so a page with no number fails here; the image,
	 * category and product CSV go through the null-aware helper.
	 */
	private void bindValuesCatalog(SQLiteStatement stmt, PageCatalog pageCatalog)
	{
		stmt.bindLong(1, pageCatalog.getPage().intValue());
		bindString(stmt, 2, pageCatalog.getImageFullScreen());
		bindString(stmt, 3, pageCatalog.getCategory());
		bindString(stmt, 4, pageCatalog.getListOfProductsCSV());
	}

	/**
	 * Binds a lone sku as the statement's only parameter.
	 */
	private void bindValues(SQLiteStatement stmt, String sku)
	{
		stmt.bindString(1, sku);
	}

	/**
	 * Binds the sku followed by four dimensions as doubles, in the order diameter, height, width,
	 * width-depth.
	 */
	private void bindValues(SQLiteStatement stmt, String sku, Dimensions dimensions)
	{
		stmt.bindString(1, sku);
		stmt.bindDouble(2, dimensions.getDiameter());
		stmt.bindDouble(3, dimensions.getHeight());
		stmt.bindDouble(4, dimensions.getWidth());
		stmt.bindDouble(5, dimensions.getWidthDepth());
	}

	/**
	 * Binds one map entry beside its sku. For example, an entry with key 3 and value 12.5 binds
	 * the sku, then 3 as an integer, then 12.5 as a double. Both key and value are unboxed, so
	 * neither may be null.
	 */
	private void bindValues(SQLiteStatement stmt, String sku, Map.Entry<Integer, Double> entry)
	{
		stmt.bindString(1, sku);
		stmt.bindLong(2, entry.getKey().intValue());
		stmt.bindDouble(3, entry.getValue().doubleValue());
	}

	/** Clear database */
	public boolean clearCustomers() {
		// Deletes every row from both the customers and company tables. A null where clause
		// removes all rows, and the method returns true whenever no exception is thrown.
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getWritableDatabase();

		db.delete(TABLE_NAME_CUSTOMERS, null, null);
		db.delete(TABLE_NAME_COMPANY, null, null);

		db.close();
		return true;
	}

	/**
	 * Empties the prospect table with its own short-lived connection, then closes it.
	 */
	public boolean clearProspects() {
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getWritableDatabase();

		db.delete(TABLE_NAME_PROSPECT, null, null);

		db.close();
		return true;
	}

	/**
	 * Empties the catalog table with its own short-lived connection, then closes it.
	 */
	public boolean clearCatalog() {
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getWritableDatabase();

		db.delete(TABLE_NAME_CATALOG, null, null);

		db.close();
		return true;
	}

	/**
	 * Counts every company row. There is no grouping, so two rows with the same code count twice,
	 * and the sort order has no effect on the result. Returns 0 when the query yields no cursor.
	 */
	public int getCustomersCount() {		
		int res = 0;
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();

		Cursor cursor = db.query(TABLE_NAME_COMPANY, new String[] {COLUMN_COMPANY_CODE}, null, null, null, null, COLUMN_COMPANY_CODE, null);
		// The cursor is closed as soon as the count is read, and before the database, so neither
		// is left open.
		if (cursor != null) {
			res = cursor.getCount();
			cursor.close();
		}

		db.close();
		return res;
	}

	/**
	 * Counts the company rows whose commercial code matches the current login's id, or all rows
	 * when nobody is logged in.
	 */
	public int getCustomersCountWithSalesman() {
		int res = 0;
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();

		String sFilterText;
		String[] sFilterValue;

		Login login = CECTabletApp.getCurrentLogin();
		if (login == null) {
			// The readable database opened above is closed first because getCustomersCount opens
			// and closes its own connection.
			db.close();
			return getCustomersCount();
		}
		sFilterText = COLUMN_COMPANY_COMMERCIALCODE + " = ?";
		// The numeric id is passed as decimal text, so an id of 42 matches rows whose
		// commercial_code is the string "42".
		sFilterValue = new String[] {Long.toString(login.getId())};
		Cursor cursor = db.query(TABLE_NAME_COMPANY, new String[] {COLUMN_COMPANY_CODE}, sFilterText, sFilterValue, null, null, null, null);
		if (cursor != null) {
			res = cursor.getCount();
			cursor.close();
		}

		db.close();
		return res;
	}

}
