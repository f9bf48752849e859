/*
 * Maps rows of a local SQLite store to the app's model objects, and writes image-fetched flags and
 * customer records back. Each method that touches the database builds a new DatabaseHelper from
 * the application context, opens a database, runs one query or update, closes any cursor, and then
 * closes the database. Read paths hand each cursor row to a private converter that looks up values
 * by column name through the static constants, so a cursor given to a converter must carry those
 * columns. Write paths build ContentValues and report success when insert or update returns a
 * non-negative number.
 */
package com.zalsatro.tablet.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.model.Capacity;
import com.zalsatro.tablet.model.Customer;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.model.PageCatalog;
import com.zalsatro.tablet.model.Product;
import com.zalsatro.tablet.model.ProductBase;
import java.util.ArrayList;
import java.util.List;

public class TabletSocadisSqliteDAL {
    /**
     * Table names used by every query and update below; they must match the schema the database
     * actually holds.
     */
    private static String TABLE_NAME_PRODUCTS = "products";
    private static String TABLE_NAME_CUSTOMERS = "customers";
    private static String TABLE_NAME_ACCOUNT = "account";
    private static String TABLE_NAME_CATALOG = "catalog";

    /**
     * Column names of the products table, read by the two product converters and written by the
     * image-fetched updates.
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
    private static String COLUMN_PRODUCT_PRICE= "price";
    private static String COLUMN_PRODUCT_IMAGE= "image";
    private static String COLUMN_PRODUCT_IMAGELABEL = "imagelabel";
    private static String COLUMN_PRODUCT_IMAGEFETCHED= "imagefetched";
    private static String COLUMN_PRODUCT_PRODUCTTYPE = "producttype";
    private static String COLUMN_PRODUCT_MATERIAL = "material";
    private static String COLUMN_PRODUCT_COLORFILTER = "colorfilter";
    private static String COLUMN_PRODUCT_CAPACITY = "capacity";
    private static String COLUMN_PRODUCT_OFFER = "offer";
    private static String COLUMN_PRODUCT_PRODUCTLINE = "productline";
    private static String COLUMN_PRODUCT_SALESUNIT = "salesunit";

    /**
     * Further product columns; stockAvailability holds text that becomes a date on read, and the
     * catalog priority lives in the column named priority2.
     */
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
     * The key column that saveCustomer and getCustomer match against through a bound parameter.
     */
    private static String COLUMN_CUSTOMER_ID = "_id";
    private static String COLUMN_CUSTOMER_SALUTATION = "salutation";
    private static String COLUMN_CUSTOMER_FIRSTNAME = "firstname";
    private static String COLUMN_CUSTOMER_LASTNAME = "lastname";
    private static String COLUMN_CUSTOMER_POSITION = "position";
    private static String COLUMN_CUSTOMER_EMAIL = "email";
    private static String COLUMN_CUSTOMER_PHONE = "phone";
    private static String COLUMN_CUSTOMER_FAX = "fax";
    private static String COLUMN_CUSTOMER_COMPANYNAME = "companyname";

    /**
     * Columns of the catalog table; page is the value that updateCatalogSetImageFetched matches
     * rows on.
     */
    private static String COLUMN_CATALOG_PAGE = "page";
    private static String COLUMN_CATALOG_PRODUCTS = "listProducts";
    private static String COLUMN_CATALOG_IMGFULL = "imageFull";
    /**
     * Same string as the product image-fetched column, which is why getPageCatalogFromCursor can
     * read the catalog flag through the product constant.
     */
    private static String COLUMN_CATALOG_IMAGEFETCHED = "imagefetched";
    private static String COLUMN_CATALOG_CATEGORY = "category";

    /**
     * Builds a full Product from the row the cursor is currently on, so the caller must have
     * positioned it on a row. Every column named below must be in the cursor, since getColumnIndex
     * returns -1 for an absent column and reading index -1 raises an exception.
     */
    private Product getProductFromCursor(Cursor cursor){

        // The SKU goes to the constructor, so it is the one value fixed at creation; the rest are
        // set afterwards and their order does not matter.
        Product o = new Product(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SKU)));

        // The stored capacity text is wrapped in a Capacity object; any parsing of that text
        // happens inside Capacity.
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
        // SQLite has no boolean type, so the flag is stored as an integer and read back with a
        // greater-than-zero test: 1 gives true and 0 gives false.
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
        // Availability is stored as a string and converted through getDate before it reaches the
        // product.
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

    /**
     * Reads a lighter row: it sets only the SKU, image, name, category, short description, price,
     * offer, stock state, discount group, state and priority fields, and leaves description, tax,
     * sales-unit, stock quantity and meta fields as the constructor left them.
     */
    private ProductBase getProductBaseFromCursor(Cursor cursor){

        // The object is created as a Product but returned through its ProductBase type, so a
        // caller that needs the full type can cast it back.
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

    /**
     * Converts the current catalog row into a PageCatalog holding the page number, its
     * product-list text, full-screen image, category and fetched flag.
     */
    private PageCatalog getPageCatalogFromCursor(Cursor cursor){
        PageCatalog o = new PageCatalog();

        // The product list is passed on as the stored string, with no parsing at this point.
        o.setProductList(cursor.getString(cursor.getColumnIndex(COLUMN_CATALOG_PRODUCTS)));
        o.setImageFullScreen(cursor.getString(cursor.getColumnIndex(COLUMN_CATALOG_IMGFULL)));
        o.setCategory(cursor.getString(cursor.getColumnIndex(COLUMN_CATALOG_CATEGORY)));
        o.setPage(cursor.getInt(cursor.getColumnIndex(COLUMN_CATALOG_PAGE)));
        // Uses the product constant, which names the same imagefetched column as the catalog one;
        // any value above zero means true.
        o.setImageFetched(cursor.getInt(cursor.getColumnIndex(COLUMN_PRODUCT_IMAGEFETCHED)) > 0);

        return o;
    }


    /**
     * Shorthand that marks a page as fetched; unboxing the Integer means a null page throws a
     * NullPointerException before the database is opened.
     */
    public boolean updateCatalogSetImageFetched(Integer page){
        return updateCatalogSetImageFetched(page.intValue(), true);
    }

    /**
     * Sets the image-fetched flag on every catalog row whose page equals the given number.
     */
    public boolean updateCatalogSetImageFetched(int page, boolean fetched){
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();

        ContentValues cv = new ContentValues();
        // ContentValues holds the Boolean and SQLite saves it as 1 or 0, which matches the
        // greater-than-zero test used on read.
        cv.put(COLUMN_CATALOG_IMAGEFETCHED, fetched);
        // The page number is bound through a placeholder rather than concatenated into the where
        // clause.
        long pageId = db.update(TABLE_NAME_CATALOG, cv, COLUMN_CATALOG_PAGE+"= ?", new String[]{String.valueOf(page)});

        // Closing here ends the connection opened above, so every call opens the database again.
        db.close();
        // update returns the number of rows it changed, so pageId holds a count and not an id. A
        // page with no row gives 0, which still passes this test and returns true.
        return pageId >=0;
    }


    /**
     * Shorthand that marks one product's images as fetched by passing true.
     */
    public boolean updateProductSetImageFetched(String sku){
        return updateProductSetImageFetched(sku, true);
    }

    /**
     * Sets the flag on rows whose sku equals the argument. As in the catalog form, the result is a
     * row count, so an unknown sku still returns true.
     */
    public boolean updateProductSetImageFetched(String sku, boolean fetched){
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_PRODUCT_IMAGEFETCHED, fetched);
        long resortId = db.update(TABLE_NAME_PRODUCTS, cv, COLUMN_PRODUCT_SKU + "= ?", new String[]{sku});

        db.close();
        return resortId >=0;
    }

    /**
     * Clears the image-fetched flag on all product rows, so each product's images read as not
     * fetched afterwards.
     */
    public boolean resetImagesFetchedFlag(){
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_PRODUCT_IMAGEFETCHED, false);
        // Passing null as both the where clause and its arguments makes update touch every row in
        // the table.
        long resortId = db.update(TABLE_NAME_PRODUCTS, cv, null, null);

        db.close();
        return resortId >=0;
    }

    /**
     * Inserts or updates one customer depending on its id. Success comes from the insert row id or
     * from the update count.
     */
    public boolean saveCustomer(Customer customer){
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();

        // getContentValuesFromCustomer supplies the values, and both branches below use the same
        // set.
        ContentValues cv = getContentValuesFromCustomer(customer);
        long id;
        // A negative id marks a customer not yet stored
        if(customer.getId() < 0 ){
            // insert returns the new row id, or -1 on failure, which the final test turns into
            // false.
            id = db.insert(TABLE_NAME_CUSTOMERS, null, cv);
        }
        else{
            // The update matches on _id and returns the number of rows changed, so an id with no
            // stored row returns 0 and still counts as success.
            id = db.update(TABLE_NAME_CUSTOMERS, cv, COLUMN_CUSTOMER_ID + "= ?", new String[]{Long.toString(customer.getId())});
        }

        db.close();
        return id >=0;
    }

    /**
     * Loads one customer by _id, returning null when no row matches.
     */
    public Customer getCustomer(long customerId){
        Customer res = null;
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();
        // Only the listed customer columns are fetched, so a converter that reads any other column
        // would not find it in this cursor.
        Cursor cursor = db.query(TABLE_NAME_CUSTOMERS,
                new String[]{COLUMN_CUSTOMER_ID, COLUMN_CUSTOMER_SALUTATION, COLUMN_CUSTOMER_FIRSTNAME, COLUMN_CUSTOMER_LASTNAME,
                        COLUMN_CUSTOMER_POSITION, COLUMN_CUSTOMER_EMAIL, COLUMN_CUSTOMER_PHONE, COLUMN_CUSTOMER_FAX,
                        COLUMN_CUSTOMER_COMPANYNAME, COLUMN_CUSTOMER_COMMERCIALNAME},
                COLUMN_CUSTOMER_ID + "= ?", new String[]{Long.toString(customerId)}, null, null, null, null);
        if (cursor!=null) {
            // On an empty result moveToFirst returns false and isAfterLast reports true, so res
            // stays null.
            cursor.moveToFirst();
            // If several rows matched, only the first one is converted.
            if(!cursor.isAfterLast()){
                res = getCustomerFromCursor(cursor);
            }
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
        // The login and password are bound as arguments and not spliced into the SQL text. Both
        // must equal the stored values of the same row, and SQLite's default comparison for text
        // is case-sensitive.
        Cursor cursor = db.query(TABLE_NAME_ACCOUNT,
                new String[]{COLUMN_ACCOUNT_ID, COLUMN_ACCOUNT_NAME, COLUMN_ACCOUNT_LOGIN, COLUMN_ACCOUNT_PASSWORD,
                COLUMN_ACCOUNT_ACCESS, COLUMN_ACCOUNT_PHONE, COLUMN_ACCOUNT_EMAIL, COLUMN_ACCOUNT_CLEARANCE, COLUMN_ACCOUNT_COUNTRY},
                COLUMN_ACCOUNT_LOGIN + "= ? AND " + COLUMN_ACCOUNT_PASSWORD + "= ?", new String[]{username, password}, null, null, null, null);

        if (cursor!=null) {
            cursor.moveToFirst();
            // Only the first matching row becomes the Login; with no match the method returns
            // null.
            if(!cursor.isAfterLast()){
                res = getLoginFromCursor(cursor);
            }
            cursor.close();
        }
        db.close();
        return res;
    }

    /**
     * Reads every customer row into a list in whatever order SQLite returns, since no ordering is
     * requested. An empty table yields an empty list, never null.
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
            // Walks from the first row until moveToNext steps past the last one; on an empty
            // cursor isAfterLast is already true, so no row is read.
            while(!cursor.isAfterLast()){
                Customer c = getCustomerFromCursor(cursor);
                res.add(c);
                // Without this advance the loop would convert the same row forever.
                cursor.moveToNext();
            }
            cursor.close();
        }
        // The cursor was closed above, before the database, so no open cursor outlives its
        // connection.
        db.close();
        return res;
    }

}
