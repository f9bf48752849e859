/*
 * Stores and reads the tablet's local SQLite data: catalog pages by category, carts with their
 * items and linked order row, and products with their dimensions and price tiers. Each public
 * instance method opens its own DatabaseHelper connection and closes it before returning.
 * upsertCart also accepts a caller's handle, which lets validateCart write the cart, its items and
 * the order inside one outer transaction. Cart and order dates are stored as text through the
 * shared parser. The static product methods work on a database the caller supplies and open no
 * transaction of their own.
 */
package com.zalsatro.tablet.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.model.Cart;
import com.zalsatro.tablet.model.CartItem;
import com.zalsatro.tablet.model.CartStatus;
import com.zalsatro.tablet.model.Dimensions;
import com.zalsatro.tablet.model.OrderStatus;
import com.zalsatro.tablet.model.PageCatalog;
import com.zalsatro.tablet.model.PriceTiers;
import com.zalsatro.tablet.model.Product;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TabletSocadisSqliteDAL {

	private static String LOG_TAG = "TabletSocadisSqliteDAL";
	private static String TABLE_NAME_PRODUCTS = "products";
	private static String TABLE_NAME_PRICETIERS = "pricetiers";
	private static String TABLE_NAME_DIMENSIONS = "dimensions";
	private static String TABLE_NAME_CATALOG = "catalog";
	private static String TABLE_NAME_CART = "cart";
	private static String TABLE_NAME_CARTITEM = "cartitems";
	/**
	 * The brackets quote the name because ORDER is an SQL keyword, so the table can be named in
	 * generated statements.
	 */
	private static String TABLE_NAME_ORDER = "[order]";

	/**
	 * Both the cart primary key and the order primary key are read through this "_id" name,
	 * including in upsertOrder.
	 */
	private static String COLUMN_CART_ID = "_id";
	private static String COLUMN_CART_COMPANY = "company_code";
	private static String COLUMN_CART_DATE = "date";
	private static String COLUMN_CART_DELIVERY = "delivery";
	private static String COLUMN_CART_STATUS = "status";

	/**
	 * The order date, status and company columns share their names with the matching cart columns.
	 */
	private static String COLUMN_ORDER_DATE = "date";
	private static String COLUMN_ORDER_STATUS = "status";
	private static String COLUMN_ORDER_COMPANY = "company_code";
	private static String COLUMN_ORDER_ACCOUNTID = "account_id";
	private static String COLUMN_ORDER_CARTID = "cart_id";
	private static String COLUMN_ORDER_TYPE = "type";

	private static String COLUMN_CARTITEM_PRODUCT = "product_sku";
	private static String COLUMN_CARTITEM_QTY = "qty";
	private static String COLUMN_CARTITEM_PRICE = "price";
	private static String COLUMN_CARTITEM_CARTID = "cart_id";
	private static String COLUMN_CARTITEM_DISCOUNTTYPE = "discount_type";
	private static String COLUMN_CARTITEM_DISCOUNTVALUE = "discount_value";
	private static String COLUMN_CARTITEM_SALESUNIT = "sales_unit";

	private static String COLUMN_PRODUCT_SKU = "sku";
	private static String COLUMN_PRODUCT_SHORTDESCRIPTION = "shortdescription";
	private static String COLUMN_PRODUCT_SALESUNIT1 = "salesunit1";
	private static String COLUMN_PRODUCT_SALESUNIT2 = "salesunit2";

	private static String COLUMN_PRICETIERS_SKU = "sku";
	private static String COLUMN_PRICETIERS_QTY = "qty";
	private static String COLUMN_PRICETIERS_PRICE = "price";

	private static String COLUMN_DIMENSIONS_SKU = "sku";
	private static String COLUMN_DIMENSIONS_HEIGHT = "height";
	private static String COLUMN_DIMENSIONS_WIDTH = "width";
	private static String COLUMN_DIMENSIONS_WIDTHDEPTH = "widthdepth";
	private static String COLUMN_DIMENSIONS_DIAMETER = "diameter";

	private static String COLUMN_CATALOG_PAGE = "page";
	private static String COLUMN_CATALOG_PRODUCTS = "listProducts";
	private static String COLUMN_CATALOG_IMGFULL = "imageFull";
	private static String COLUMN_CATALOG_IMAGEFETCHED = "imagefetched";
	private static String COLUMN_CATALOG_CATEGORY = "category";

	/**
	 * A single formatter per DAL instance writes cart and order dates as fixed-width,
	 * millisecond-precision text, so stored values compare in time order as plain strings.
	 */
	final SimpleDateFormat parser = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS", Locale.FRENCH);

	
	/**
	 * Returns the pages whose category equals the argument, ordered by page; the list is empty
	 * when nothing matches.
	 */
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
		if (cursor != null) {
			// On an empty cursor moveToFirst leaves it after the last row, so the loop body never
			// runs.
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
	 * Runs upsertCart and upsertOrder on one connection inside one transaction and returns the
	 * cart id only when both succeed. Android nests upsertCart's own transaction inside this one,
	 * so nothing is committed unless this outer transaction is marked successful.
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
		// If the order write fails after the cart write succeeded, the transaction is left
		// unmarked and endTransaction rolls back the cart and its items too; the caller then gets
		// -1.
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

	/**
	 * Finds the order row by cart_id. Exactly one match updates every row with that cart_id and
	 * returns the stored _id. Zero matches, or two or more, take the insert branch, which returns
	 * the new row id, or -1 when an SQLException is logged.
	 */
	private long upsertOrder(SQLiteDatabase db, long cartId, Cart cart, OrderStatus orderStatus) {
		long orderId = -1;
		Cursor c = db.query(true, TABLE_NAME_ORDER, new String[] { COLUMN_CART_ID },
				COLUMN_ORDER_CARTID + "= ?", new String[] { Long.toString(cartId) },
				null, null, null, null);
		ContentValues cv = getOrderContentValuesFromCart(cart, cartId,
				orderStatus);
		if (c != null && c.getCount() == 1) {
			c.moveToFirst();
			orderId = c.getLong(c.getColumnIndex(COLUMN_CART_ID));
			Log.i(LOG_TAG, "updateOrder");
			// The update's row count is not checked, so orderId stays the id read above.
			db.update(TABLE_NAME_ORDER, cv, COLUMN_ORDER_CARTID + "= ?",
					new String[] { Long.toString(cartId) });
		} else {
			try {
				Log.i(LOG_TAG, "insertOrder");
				// The type is set only on insert, so an update leaves the stored type as it was.
				cv.put(COLUMN_ORDER_TYPE, 1);
				orderId = db.insertOrThrow(TABLE_NAME_ORDER, null, cv);
			} catch (SQLException ex) {
				Log.e("insertOrder", ex.getMessage());
				ex.printStackTrace();
			}
		}
		c.close();
		return orderId;
	}

	/**
	 * The account id comes from the current login, and the order date is the current time, not the
	 * cart's start date.
	 */
	private ContentValues getOrderContentValuesFromCart(Cart cart, long cartId, OrderStatus orderStatus) {
		Log.i(LOG_TAG, "getOrderContentValuesFromCart");
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_ORDER_ACCOUNTID, CECTabletApp.getCurrentLogin().getId());
		cv.put(COLUMN_ORDER_CARTID, cartId);
		cv.put(COLUMN_ORDER_COMPANY, cart.getCustomerCode());
		cv.put(COLUMN_ORDER_DATE, parser.format(new Date()));
		cv.put(COLUMN_ORDER_STATUS, orderStatus.status());
		return cv;
	}

	/**
	 * Enregiste le panier passé en paramètre dans la base.
	 */
	public long upsertCart(Cart cart) {
		// Passing null makes upsertCart open, commit and close its own connection.
		return upsertCart(null, cart);
	}

	/**
	 * Returns null when no cart row has this id. Otherwise it rebuilds the cart header, then adds
	 * one item per cartitems row, taking the description and sales units from products.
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

			// A failure while reading the start date is logged and skips setting the delivery date
			// as well, leaving the cart without dates.
			try {
				cart.setStartDate(getDate(cartDate));
				cart.setDeliveryDate(getDate(deliveryDate));
			} catch (Exception ex) {
				Log.w("getCart", ex.getMessage());
			}

			// The LEFT JOIN keeps items whose sku has no product row; their description and
			// product sales unit columns come back NULL.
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
					// Each item's total is recomputed only after the price, discount type and
					// discount value are set, so updateTotalPrice sees all three.
					CartItem cartItem = cart.addNewItem(sku, qty);
					cartItem.setSalesUnit(cItems.getString(cItems.getColumnIndex(COLUMN_CARTITEM_SALESUNIT)));
					cartItem.setUnitPrice(cItems.getDouble(cItems.getColumnIndex(COLUMN_CARTITEM_PRICE)));
					int salesUnit1 = cItems.getInt(cItems.getColumnIndex(COLUMN_PRODUCT_SALESUNIT1));
					int salesUnit2 = cItems.getInt(cItems.getColumnIndex(COLUMN_PRODUCT_SALESUNIT2));
					// The discount type is applied together with the product's two sales units
					// read from the joined row.
					cartItem.setDiscountType(cItems.getInt(cItems.getColumnIndex(COLUMN_CARTITEM_DISCOUNTTYPE)), salesUnit1, salesUnit2);
					cartItem.setDiscountValue(cItems.getDouble(cItems.getColumnIndex(COLUMN_CARTITEM_DISCOUNTVALUE)));
					cartItem.setDescription(cItems.getString(cItems.getColumnIndex(COLUMN_PRODUCT_SHORTDESCRIPTION)));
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
		// This transaction is always marked successful, even when cartId is -1. When validateCart
		// supplied the handle, its outer transaction still decides the commit.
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
		
		// cartId can be -1 here, and the items are then inserted with cart_id -1.
		upsertCartItems(mydb, cartId, cart);
		mydb.setTransactionSuccessful();
		mydb.endTransaction();
		// Only a connection opened here is closed; a caller-supplied handle stays open for the
		// caller's transaction.
		if (db == null) {
			mydb.close();
		}
		return cartId;
	}

	/**
	 * Deletes the rows under cart.getId() but inserts under cartId. For a new cart these differ:
	 * with cart.getId() 0 and a generated id 5, rows with cart_id 0 are deleted and the new items
	 * go under 5. Null items are skipped.
	 */
	private boolean upsertCartItems(SQLiteDatabase db, long cartId, Cart cart) {
		long res = -1;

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
		// Reflects only the last insert attempted; an empty cart leaves res at -1 and returns
		// false. upsertCart ignores this result.
		return res < 0 ? false : true;

	}

	/**
	 * The row is keyed by the id passed in, not by any id the item itself holds.
	 */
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
		cv.put(COLUMN_CART_DATE, parser.format(cart.getStartDate()));
		// A missing delivery date is stored as SQL NULL rather than formatted text.
		if (cart.getDeliveryDate() == null) {
			cv.putNull(COLUMN_CART_DELIVERY);
		} else {
			cv.put(COLUMN_CART_DELIVERY, parser.format(cart.getDeliveryDate()));
		}
		cv.put(COLUMN_CART_STATUS, cart.getStatus().status());

		return cv;

	}

	/**
	 * Inserts the product when its sku is absent and updates it otherwise. On the update path
	 * productId holds the row count, so 0 rows still returns true. The result reflects only the
	 * product row, not the dimensions or tiers.
	 */
	public static boolean upsertProduct(SQLiteDatabase db, Product product) {
		long productId = -1;
		Cursor c = db.query(true, TABLE_NAME_PRODUCTS,
				new String[] { COLUMN_PRODUCT_SKU }, COLUMN_PRODUCT_SKU
						+ "= ?", new String[] { product.getSku() }, null,
				null, null, null);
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

		// Dimensions and price tiers are rewritten on every call, on both the insert and update
		// paths.
		upsertProductDimensions(db, product.getSku(), product.getDimension());
		upsertProductPriceTiers(db, product.getSku(), product.getPriceTiers());

		return productId < 0 ? false : true;
	}

	/**
	 * Each sku keeps one dimensions row: any existing rows are deleted, then one row is inserted.
	 */
	private static boolean upsertProductDimensions(SQLiteDatabase db, String sku,
			Dimensions dimensions) {
		long res = 0;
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
		// The return value depends only on the last tier insert. An empty tier set deletes the old
		// rows and returns false.
		long resortId = -1;
		db.delete(TABLE_NAME_PRICETIERS, COLUMN_PRICETIERS_SKU + "= ?",
				new String[] { sku });

		for (Map.Entry<Integer, Double> t : priceTiers.getTiers()) {
			ContentValues cv = getContentValuesFromPriceTier(sku, t.getKey(),
					t.getValue());
			resortId = db.insert(TABLE_NAME_PRICETIERS, null, cv);
		}
		return resortId < 0 ? false : true;
	}

	private static ContentValues getContentValuesFromPriceTier(String sku, int key,
			double value) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_PRICETIERS_SKU, sku);
		// The map key goes into the qty column and its value into the price column.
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

}
