/*
 * Reads product rows from a local SQLite "products" table into Product and ProductBase objects,
 * and lists the distinct category values used to group them. Each query method builds its own
 * DatabaseHelper on the application context, opens the database, reads a cursor from first row to
 * past the last, then closes the cursor and the database before returning. A GroupingMode and a
 * category string together decide the filter: null means no filter, an empty string means rows
 * whose category column is empty, and any other value is bound as the single argument of the
 * mode's category clause. All product queries sort by sku, so page offsets and row indexes count
 * positions within that sku order.
 */
package com.zalsatro.tablet.services;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.Product;
import com.zalsatro.tablet.model.ProductBase;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TabletSocadisSqliteDAL {
	/**
	 * Tag used when createDatabase logs an IOException.
	 */
	private static String LOG_TAG = "TabletSocadisSqliteDAL";

	/**
	 * These constants are the table and column names used both in query projections and in cursor
	 * column lookups, so renaming one changes the SQL sent to the database.
	 */
	private static String TABLE_NAME_PRODUCTS = "products";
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
	 * Each constant carries an integer equal to its declaration position, and fromInt maps that
	 * integer back, so the numbers can be stored and restored.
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
		
        /**
         * Integer code for the mode, returned by value() and accepted by fromInt.
         */
        private int _value;

        private GroupingMode(int Value) {
            this._value = Value;
        }

        public int value() {
            return _value;
        }

        /**
         * Maps 0 to 8 back to their modes, so fromInt(4) gives PRINT_CATALOG; any other number,
         * such as 9 or -1, throws a checked Exception that callers must handle.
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
	 * DatabaseHelper is a non-static inner class, so a throwaway outer instance is created only to
	 * supply the enclosing instance for dal.new. An IOException is logged and swallowed, so
	 * callers get no sign that creation failed.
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
	 * Each call builds a new helper and returns a writable handle that the caller then owns and
	 * must close.
	 */
	public SQLiteDatabase getDatabase() {
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		return dh.getWritableDatabase();
	}
	
	/**
	 * Loads every product with the full column set, sorted by sku, with no filter and no limit.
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
		// On an empty result moveToFirst finds no row and isAfterLast is already true, so the loop
		// is skipped and an empty list is returned.
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Product r = getProductFromCursor(cursor);
				res.add(r);
				cursor.moveToNext();
			}
			cursor.close();
		}
		// The database is closed only after the cursor has been fully read and closed.
		db.close();
		return res;
	}
	
	public String[] getProductCategories() {
		return getProductCategories(GroupingMode.CATALOG);
	}
	
	/**
	 * CATALOG and COLLECTION read the same category column; BY_SKU, PRINT_CATALOG, BY_COLLECTION
	 * and BY_FILTER fall to the default and return an empty array without opening the database.
	 */
	public String[] getProductCategories(GroupingMode mode) {
		String column = "";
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
		// A column name cannot be bound as an argument, so it is formatted into the SQL; it only
		// ever comes from the constants chosen above.
		String query = String.format("SELECT DISTINCT %s FROM %s ORDER BY %s", column, TABLE_NAME_PRODUCTS, column);
		ArrayList<String> res = new ArrayList<String>();
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// DISTINCT treats NULL and the empty string as two separate values, and both are
				// shown as the localized no-category label.
				String category = cursor.getString(cursor.getColumnIndex(column));
				if (category == null || category.length() == 0)
					category = CECTabletApp.getContext().getString(R.string.no_category);
				// If rows with NULL and with an empty string both exist, they produce the same
				// label twice; this check keeps only the first, so the label appears once. SQLite
				// sorts NULL before other values in ascending order, so the label comes first
				// among the categories.
				if (!res.contains(category))
					res.add(category);
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		String[] stockArr = new String[res.size()];
		stockArr = res.toArray(stockArr);
		// Only CATALOG gets the extra first entry, not COLLECTION. For example, categories [A, B]
		// become ["All Catalogs", A, B], so a caller mapping a chosen position back to a category
		// must subtract one.
		if (mode == GroupingMode.CATALOG) {
			// Prepend the "All Catalogs" entry before the categories
			String[] resTmp = new String[res.size()+1];
			resTmp[0] = "All Catalogs";
			System.arraycopy(stockArr, 0, resTmp, 1, stockArr.length);
			stockArr = resTmp;
		}
		return stockArr;
	}
	
	/**
	 * Convenience overload that counts within the CATALOG category column.
	 */
	public long getProductsBaseCount(String category) {
		return getProductsBaseCount(GroupingMode.CATALOG, category);
	}		
	/**
	 * Uses the same three-way filter as getProductsBase, so the count divided by the page size
	 * gives the number of pages. A null selection makes queryNumEntries count every row.
	 */
	public long getProductsBaseCount(GroupingMode mode, String category) {
		DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		String whereClause = null;
		String[] whereClauseArgs = null;
		if (category != null) {
			if (category.length()>0) {
				whereClause = getWhereClauseByCategory(mode);
				whereClauseArgs = new String[] { category };
			}
			else {
				// In SQLite, length(NULL) is NULL, so this clause matches empty strings but not
				// rows whose category column is NULL.
				whereClause = "length(" + getColumnCategoryFromGrouping(mode) + ") < 1";
				whereClauseArgs = new String[0];
			}
		}
		long productsCount = DatabaseUtils.queryNumEntries(db, TABLE_NAME_PRODUCTS, whereClause, whereClauseArgs);
		db.close();
		return productsCount;
	}
	
	/**
	 * Convenience overload that pages within the CATALOG category column.
	 */
	public List<ProductBase> getProductsBase(String category, int page, int pageSize) {
		return getProductsBase(GroupingMode.CATALOG, category, page, pageSize);
	}
	
	/**
	 * Returns one zero-based page of light product records in sku order, using the same filter as
	 * getProductsBaseCount.
	 */
	public List<ProductBase> getProductsBase(GroupingMode mode, String category, int page, int pageSize) {
		List<ProductBase> res = new ArrayList<ProductBase>();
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
						COLUMN_PRODUCT_STATE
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
	 * Always filters on the CATALOG category column, applies no limit, and adds both priority
	 * columns to the projection used by getProductsBase.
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
	 * Returns the product at zero-based position index among the filtered rows in sku order, using
	 * the same filter rules as the paged queries.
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

		// After the main row is read, its sku drives two further lookups whose results are
		// attached to the product before the cursor is closed.
		if (cursor != null) {
			cursor.moveToFirst();
			res = getProductFromCursor(cursor);
			res.setDimension(getDimensionForProduct(res.getSku()));
			res.setPriceTiers(getPriceTiersForProduct(res.getSku()));
			cursor.close();
		}
		db.close();
		return res;
	}

}
