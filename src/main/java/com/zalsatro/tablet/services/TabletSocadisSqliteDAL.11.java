/*
 * Maps company, prospect and customer rows between SQLite and the model classes, deletes customer
 * and prospect rows, and runs bulk imports inside one guarded transaction. The delete methods each
 * open their own writable database from a new DatabaseHelper on the application context and close
 * it before returning. Bulk import follows a fixed order: BeginBatchImport takes a semaphore
 * permit, opens batchDB and begins a transaction; the batch upsert and update methods then execute
 * statement fields; EndBatchImport commits, closes batchDB and releases the permit. The
 * transaction opened on batchDB is committed only in EndBatchImport.
 */
package com.zalsatro.tablet.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.model.Company;
import com.zalsatro.tablet.model.CompanyStatus;
import com.zalsatro.tablet.model.Customer;
import com.zalsatro.tablet.model.OrderStatus;
import com.zalsatro.tablet.model.PageCatalog;
import com.zalsatro.tablet.model.Product;
import com.zalsatro.tablet.model.Prospect;
import java.util.Map;

public class TabletSocadisSqliteDAL 
{
	/**
	 * Each constant holds the SQL column name that getProspectFromCursor looks up, so a renamed
	 * table column must be changed here too.
	 */
	private static String COLUMN_COMPANY_CODE 						="company_code";
	private static String COLUMN_COMPANY_NAME 						="company_name";
	private static String COLUMN_COMPANY_NAME2 						="company_name2";
	private static String COLUMN_COMPANY_FAXNO 						="company_faxnumber";
	private static String COLUMN_COMPANY_SIRET 						="company_siret";
	private static String COLUMN_COMPANY_EMAIL 						="email";
	private static String COLUMN_COMPANY_ZIPCODE 					="zipcode";
	private static String COLUMN_COMPANY_COMMERCIALCODE	 			="commercial_code";
	private static String COLUMN_COMPANY_FAMILY 					="family";

	private static String COLUMN_COMPANY_APE 						="customer_ape";
	private static String COLUMN_COMPANY_COUNTRY_CODE 				="country_code";
	private static String COLUMN_COMPANY_PHONE 						="telephone";
	private static String COLUMN_COMPANY_TELEX 						="name";
	private static String COLUMN_COMPANY_CITY 						="city";
	private static String COLUMN_COMPANY_INVOICEADDRESS1 			="address_invoice_1";

	private static String COLUMN_COMPANY_INVOICEADDRESS2 			="address_invoice_2";
	private static String COLUMN_COMPANY_INVOICEADDRESS3	 		="address_invoice_3";

	private static String COLUMN_COMPANY_DELIVERYADDRESS1 			="address_delivery_1";
	private static String COLUMN_COMPANY_DELIVERYADDRESS2 			="address_delivery_2";
	private static String COLUMN_COMPANY_DELIVERYADDRESS3 			="address_delivery_3";
	private static String COLUMN_COMPANY_BANK_SWIFT 				="bankSWIFT";
	private static String COLUMN_COMPANY_BANK_IBAN 					="bankIBAN";
	private static String COLUMN_COMPANY_BANK_NAME 					="bankName";
	private static String COLUMN_COMPANY_STATUS						="status";
	private static String COLUMN_COMPANY_SHIPMENTINFO				="shipment_info";
	private static String COLUMN_COMPANY_DELIVERY_CITY				="deliveryCity";
	private static String COLUMN_COMPANY_DELIVERY_ZIP				="deliveryZip";
	private static String COLUMN_COMPANY_DELIVERY_CONTACT			="deliveryContact";
	private static String COLUMN_COMPANY_DELIVERY_EMAIL				="deliveryEmail";
	private static String COLUMN_COMPANY_DELIVERY_TELEPHONE			="deliveryTelephone";
	private static String COLUMN_COMPANY_DELIVERY_FAX				="deliveryFax";
	private static String COLUMN_COMPANY_DELIVERY_COUNTRY			="deliveryCountry";
	private static String COLUMN_COMPANY_DELIVERY_NAME				="deliveryName";
	private static String COLUMN_COMPANY_DELIVERY_NAME2				="deliveryName2";
	private static String COLUMN_COMPANY_CONTACT					="contact";
	private static String COLUMN_COMPANY_CREDITLIMIT        		="creditLimit";
	private static String COLUMN_COMPANY_LANGCODE					="langCode";

	private static String COLUMN_COMPANY_PAYMENTTERMSCODE           ="PaymentTermsCode";
	private static String COLUMN_COMPANY_INVOICEDISCCODE         	="InvoiceDiscCode";
	private static String COLUMN_COMPANY_BLOCKED                    ="Blocked";
	private static String COLUMN_COMPANY_PAYMENTMETHODCODE          ="PaymentMethodCode";
	private static String COLUMN_COMPANY_BALANCE                    ="Balance";
	private static String COLUMN_COMPANY_BALANCEDUE                 ="BalanceDue";
	private static String COLUMN_COMPANY_VAT         				="VATRegistrationNo";
	private static String COLUMN_COMPANY_HOMEPAGE                   ="HomePage";
	private static String COLUMN_COMPANY_PRIMARYCONTACTNO        	="PrimaryContactNo";
	private static String COLUMN_COMPANY_NOSHIPTOADR                ="NoShiptoAddresses";
	private static String COLUMN_COMPANY_DEFAULTBANKACCOUNT        	="DefaultBankAccountCode";
	private static String COLUMN_COMPANY_SALESONTHEWEB              ="SalesOnTheWeb";
	private static String COLUMN_COMPANY_CREATIONDATE               ="CreationDate";
	private static String COLUMN_COMPANY_LATITUDE                   ="Latitude";
	private static String COLUMN_COMPANY_LONGITUDE                  ="Longitude";
	private static String COLUMN_COMPANY_STATE                      ="State";
	private static String COLUMN_COMPANY_DEFAULTSHIPTOADR        	="DefaultShiptoAddress";
	private static String COLUMN_COMPANY_ANALYSISCODE2              ="AnalysisCode2";
	private static String COLUMN_COMPANY_ANALYSISCODE3              ="AnalysisCode3";
	private static String COLUMN_COMPANY_TRADEREGISTER        		="TradeRegister";
	private static String COLUMN_COMPANY_LEGALFORM                  ="LegalForm";
	
	/**
	 * Builds a Prospect from the cursor's current row; the caller positions the cursor and keeps
	 * it, since nothing here moves or closes it. Every column named below must be in the query's
	 * result, because getColumnIndex gives -1 for an unknown name and the read on that index then
	 * fails.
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
		// Status is stored as an integer and turned into the enum by CompanyStatus.fromInt; the
		// other company fields, even numeric-looking ones such as credit limit, balance and
		// coordinates, are read as strings.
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
	    
		// Prospect state and potential are read as integer codes, while temperature, reference and
		// the new potential are kept as strings.
		p.setProspectState(c.getInt(c.getColumnIndex(COLUMN_PROSPECT_STATE)));
		p.setProspectPotential(c.getInt(c.getColumnIndex(COLUMN_PROSPECT_POTENTIAL)));
		p.setReference(c.getString(c.getColumnIndex(COLUMN_PROSPECT_REFERENCE)));
		p.setTemperature(c.getString(c.getColumnIndex(COLUMN_PROSPECT_TEMPERATURE)));
		p.setPotential(c.getString(c.getColumnIndex(COLUMN_PROSPECT_NEW_POTENTIAL)));
		// First and last name were already set from the delivery-name columns above; these calls
		// run later, so the returned object keeps the prospect name columns.
		p.setFirstName(c.getString(c.getColumnIndex(COLUMN_PROSPECT_FIRSTNAME)));
		p.setLastName(c.getString(c.getColumnIndex(COLUMN_PROSPECT_LASTNAME)));
		// display is called on every prospect built here before it is returned.
		p.display();
		
		return p;
	}
	
	/**
	 * Builds a Customer from the current row, taking its key from the id column as a long;
	 * salutation and position are integer codes and the rest are strings. As in
	 * getProspectFromCursor, the cursor is neither moved nor closed.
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
	 * Writes the same nine data columns that getCustomerFromCursor reads but leaves out the id, so
	 * an update using these values must pick the row by id in its where clause.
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
	 * Deletes the customer whose id column equals customerID and reports whether at least one row
	 * went. The id is passed as a bound argument, not joined into the SQL text. Exceptions are
	 * logged and swallowed with the count still 0, so false means either no matching row or a
	 * failure.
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
		
		// Example: an existing id deletes 1 row and returns true; an unknown id deletes 0 and
		// returns false.
		if (numberOfRowDeleted <= 0) {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Same flow as deleteCustomer against the prospect table, matching the column named by
	 * COLUMN_CUSTOMER_ID; returns true only when a row was removed and false on no match or any
	 * logged exception.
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
	 * Removes no row here: it delegates to updateOrderStatus with OrderStatus.DELETED and returns
	 * that method's result.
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
			// Blocks until the semaphore grants a permit, so concurrent imports wait their turn;
			// the permit is held until EndBatchImport releases it.
			semaphore.acquire();
			try {
			
			DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
			batchDB = dh.getWritableDatabase();

			// CreateStatements runs only once batchDB holds the writable database and before the
			// transaction begins.
			CreateStatements();

			batchDB.beginTransaction();	
			
			} catch (RuntimeException e) {
				// If opening or preparing fails, the partly opened database is closed, batchDB
				// reset to null and the permit given back so a later BeginBatchImport is not
				// blocked; the exception is then rethrown.
				if (batchDB != null) {
					batchDB.close();
					batchDB = null;
				}
				semaphore.release();
				throw e;
			}
		} catch (InterruptedException e) {
			
			// An interrupt while waiting means no permit was taken, so nothing is undone; it is
			// logged and rethrown to the caller.
			Log.e("beginBatchImport", e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Must follow a successful BeginBatchImport. Marking the transaction successful before
	 * endTransaction is what commits every batch write; without that call endTransaction would
	 * roll them all back.
	 */
	public synchronized void EndBatchImport()
	{
		try {
			batchDB.setTransactionSuccessful();
			batchDB.endTransaction();
			batchDB.close();
			batchDB = null;
			
		} finally {
			
			// Released in finally so the permit comes back even when the commit or close throws.
			semaphore.release();
		}
	}
	
	/**
	 * Returns the connection of the running batch, or null before BeginBatchImport and after
	 * EndBatchImport; EndBatchImport closes it, so callers should leave closing to that method.
	 */
	public SQLiteDatabase getBatchDatabase()
	{
		return batchDB;
	}
	
	/**
	 * Rewrites one product inside the batch: updateProductStmt writes the product row, then
	 * dimensions and price tiers are replaced by deleting every row for the SKU and inserting
	 * fresh ones. Deleting first means rows from an earlier import never survive. Always returns
	 * true; a failing execute throws out of the method instead.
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
		// Example: tiers {1→12.0, 10→10.5} give one delete and two inserts for the SKU; an empty
		// tier set leaves the product with no tier rows at all.
		for (Map.Entry<Integer, Double> pt : p.getPriceTiers().getTiers()) 
		{
			bindValues(insertPriceTiersStmt, p.getSku(), pt);
			insertPriceTiersStmt.execute();			
		}
		return true;
	}
	
	/**
	 * Same as upsertProductBatch except that price tiers are left as they are; only the product
	 * row and its dimensions are rewritten.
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
	 * Refreshes price, tiers and stock through their own binders and statements; dimensions and
	 * the rest of the product row are not touched. Tiers are replaced the same delete-then-insert
	 * way as in upsertProductBatch.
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
	 * Writes one company through updateCompanyStmt within the open batch; returns true
	 * unconditionally and relies on BeginBatchImport having run first.
	 */
	public boolean upsertCompanyBatch(Company c)
	{
		bindValues(updateCompanyStmt, c);
		updateCompanyStmt.execute();

		return true;
	}

	/**
	 * Writes one prospect through updateProspectStmt within the batch; errors surface as
	 * exceptions, never as a false result.
	 */
	public boolean upsertProspectBatch(Prospect prospect)
	{
		bindValues(updateProspectStmt, prospect);
		updateProspectStmt.execute();
		return true;
	}

	/**
	 * Updates only the address data of a company through its own binder and statement, leaving the
	 * other company columns to upsertCompanyBatch.
	 */
	public boolean upsertCompanyBatchERPAddr(Company c)
	{
		bindValuesCompanyAddr(updateCompanyAddrStmt, c);
		updateCompanyAddrStmt.execute();

		return true;
	}
	
	/**
	 * Writes one catalog page through updateCatalogStmt during the batch; returns true
	 * unconditionally.
	 */
	public boolean upsertCatalogBatchPage(PageCatalog pc)
	{
		bindValuesCatalog(updateCatalogStmt, pc);
		updateCatalogStmt.execute();
		
		return true;
	}
	/**
	 * Updates a product's web categories through their own binder and statement, separate from the
	 * product upserts, so it can run without rewriting dimensions or tiers.
	 */
	public boolean updateProductWebCategories(Product p)
	{
		bindValuesWebCategories(updateProductWebCategoriesStmt, p);
		updateProductWebCategoriesStmt.execute();
		
		return true;
	}
}
