/*
 * Reads and writes the tablet's local SQLite tables for products, bundle kits, orders, cart items,
 * companies and visits, turning rows into model objects such as ProductBase, Order and BundleKit.
 * Each public method except the insertBundle overload that takes a SQLiteDatabase builds a new
 * DatabaseHelper on the application context and opens a readable or writable database. It then
 * runs its SQL and, for queries, walks the cursor from the first row to past the last into a list,
 * map or array, closing the cursor and the database before returning. That one insertBundle
 * overload instead works inside a connection the caller owns and closes. Table and column names
 * live in static string fields shared by all queries.
 */
package com.zalsatro.tablet.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.model.BundleItem;
import com.zalsatro.tablet.model.BundleKit;
import com.zalsatro.tablet.model.Cart;
import com.zalsatro.tablet.model.Order;
import com.zalsatro.tablet.model.OrderStatus;
import com.zalsatro.tablet.model.ProductBase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabletSocadisSqliteDAL {

	/**
	 * Tag for the Log calls in deleteVisit and getUpdatedCodeCompanies.
	 */
	private static String LOG_TAG="TabletSocadisSqliteDAL";
	
	
	private static String TABLE_NAME_PRODUCTS="products";	
	private static String TABLE_NAME_COMPANY="company";	
	private static String TABLE_NAME_VISITS="visits";	
	private static String TABLE_NAME_BUNDLE="bundle";
	private static String TABLE_NAME_CARTITEM="cartitems";
	/**
	 * "order" is an SQL keyword, so the name is bracket-quoted to stay usable as a table name in
	 * every query built from this constant.
	 */
	private static String TABLE_NAME_ORDER="[order]";
	
	
	/**
	 * In the bundle table _id holds the kit title rather than a unique row key: every item row of
	 * one kit repeats it, which is how getBundle and getBundles group items.
	 */
	private static String COLUMN_BUNDLE_ID="_id";
	private static String COLUMN_BUNDLE_LINENO="lineno";
	private static String COLUMN_BUNDLE_TYPE="btype";
	private static String COLUMN_BUNDLE_PRODUCT_NO="productno";
	private static String COLUMN_BUNDLE_DESCRIPTION="description";
	private static String COLUMN_BUNDLE_UM="um";
	private static String COLUMN_BUNDLE_QTY="qty";
	
	private static String COLUMN_ORDER_ID="_id";
	private static String COLUMN_ORDER_DATE="date";
	/**
	 * Holds the numeric value of OrderStatus.status(); getDraftOrdersCount matches it against the
	 * literal "0".
	 */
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
	private static String COLUMN_ORDER_REFNUMBER="refNumber";
	private static String COLUMN_ORDER_SHIPPING_WEEK="shipping_week";
	
	/**
	 * Cart item rows link a product SKU to a cart id; isProductInsideCart checks for that pair.
	 */
	private static String COLUMN_CARTITEM_PRODUCT="product_sku";
	private static String COLUMN_CARTITEM_CARTID="cart_id";
	
	private static String COLUMN_COMPANY_CODE="company_code";
	private static String COLUMN_COMPANY_ACCOUNTNO="accountNo";
	
	private static String COLUMN_PRODUCT_SKU="sku";
	private static String COLUMN_PRODUCT_CATEGORY="category";
	private static String COLUMN_PRODUCT_SUBCATEGORY="subcategory";
	private static String COLUMN_PRODUCT_NAME="name";
	private static String COLUMN_PRODUCT_DESCRIPTION="description";
	private static String COLUMN_PRODUCT_SHORTDESCRIPTION="shortdescription";
	private static String COLUMN_PRODUCT_PRICE="price";
	private static String COLUMN_PRODUCT_IMAGE="image";
	private static String COLUMN_PRODUCT_IMAGEFETCHED="imagefetched";
	private static String COLUMN_PRODUCT_COLORFILTER="colorfilter";	
	private static String COLUMN_PRODUCT_OFFER="offer";
	private static String COLUMN_PRODUCT_SHOWROOM_CATEGORY="show_category";
	private static String COLUMN_PRODUCT_SHOWROOM_SUBCATEGORY="show_subcategory";
	private static String COLUMN_PRODUCT_WEB_CATEGORY="web_category";
	private static String COLUMN_PRODUCT_WEB_SUBCATEGORY="web_subcategory";
	/**
	 * Several filters below compare this column to the literal 'Rupture' to leave those products
	 * out.
	 */
	private static String COLUMN_PRODUCT_STOCK_STATE="stockState";
	private static String COLUMN_PRODUCT_STOCK_QTY="stockQty";
	private static String COLUMN_PRODUCT_ITEM_DISC_GROUP="itemdiscgroup";
	private static String COLUMN_PRODUCT_STATE="state";
	private static String COLUMN_PRODUCT_IMAGECOUNT="imagecount";
	private static String COLUMN_PRODUCT_EAN="ean";
	private static String COLUMN_PRODUCT_FAMILY_CATEGORY="family_category";	
	private static String COLUMN_PRODUCT_FAMILY_SUBCATEGORY="family_subcategory";
	private static String COLUMN_PRODUCT_PRIORITY="priority";
	private static String COLUMN_PRODUCT_PRIORITY_CATALOG="priority2";
	
	private static String COLUMN_VISIT_ID="_id";	

	/**
	 * True when at least one cartitems row pairs the SKU with the cart's id; the id is bound as
	 * text, so cart id 12 is passed as "12".
	 */
	public boolean isProductInsideCart(String sku,Cart cart)
	{
		DatabaseHelper dh=new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db=dh.getReadableDatabase();
		Cursor c=db.query(TABLE_NAME_CARTITEM,new String[]{COLUMN_CARTITEM_PRODUCT},
				COLUMN_CARTITEM_PRODUCT+" = ? AND "+COLUMN_CARTITEM_CARTID+" = ? ",
				new String[]{sku,""+cart.getId()}, null, null, null);
		
		boolean isInInside=(c.getCount()>0);
		
		if (c!=null) c.close();
		db.close();
		
		return isInInside;
	}
	
	/**
	 * Counts the company's orders with status 0 whose cart differs from currentCartId, so the cart
	 * being edited now is not counted among the other drafts.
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
	 * Returns every order of one company with the given status, ordered by _id, each row mapped by
	 * getOrderFromCursor; the list is empty, not null, when nothing matches.
	 */
	public List<Order> getOrders(String customerCode,OrderStatus draft)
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
				new String[]{customerCode,Integer.toString(draft.status())}, null, null, COLUMN_ORDER_ID, null);
		if (cursor!=null)
		{
			// On an empty cursor moveToFirst leaves it past the last row, so the loop body never
			// runs.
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
	

	/**
	 * Removes the visit whose _id equals id, logging the statement text before running it.
	 */
	public void deleteVisit(long id)
	{
		DatabaseHelper dh=new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db=dh.getWritableDatabase();
		String delStmt="DELETE from "+TABLE_NAME_VISITS+" WHERE "+COLUMN_VISIT_ID+" = "+Long.toString(id);		
		Log.i(LOG_TAG,delStmt);
		db.execSQL(delStmt);
		db.close();	
	}

	/**
	 * Replaces a stored kit: rows carrying the kit's title are deleted and one row per item is
	 * inserted, all inside one transaction. Returns true when at least one insert succeeded.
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
			// insert returns -1 on failure, so only rows actually written raise the count.
			if (rowId>0) count++;
		}
		
		// commit only when at least one item was stored
		if (count>0)
		{
			db.setTransactionSuccessful();
		}
		// Ending without setTransactionSuccessful rolls back the delete as well, so a kit with no
		// items, or whose inserts all fail, leaves the earlier rows for that title in place, and
		// the method returns false.
		db.endTransaction();
		
		db.close();
		return count>0;
	}

	/**
	 * Same delete-then-insert as the other overload, but on a database and transaction the caller
	 * opened and will close; insert results are not checked and the return is always true.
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
	 * Rebuilds a kit from all rows whose _id equals title: the BundleKit is created from the first
	 * row's id and every row becomes one BundleItem. Returns null when no row matches.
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
				// Quantity and type are read as ints, matching how getContentValuesFromBundle
				// stores them with Integer.valueOf.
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
	 * Lists each bundle title once, sorted; the distinct flag of query collapses the many item
	 * rows of a kit into one entry.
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
			// The array is sized from the row count before the loop fills it, so index ends equal
			// to its length; the method returns null only when query gives no cursor.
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

	/**
	 * Turns one item into a row keyed by the kit title; getBundle reads the same seven columns
	 * back.
	 */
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
	 * Searches products with filters joined by AND and returns them sorted by SKU, each row mapped
	 * by getProductBaseFromCursor.
	 */
	public List<ProductBase> searchProductsBase(String sku,String descr,String color,String collection,Integer maxQty, boolean justActive,String stockState,String productState)
	{
		List<ProductBase> res=new ArrayList<ProductBase>();
		
		// Each text filter becomes a substring pattern: " ab " trims to "ab" and becomes "%ab%";
		// null or empty becomes "%%", which matches any non-null value, so rows where that column
		// is NULL stay excluded.
		String sku1=String.format("%%%s%%",(sku!=null)?sku.trim():"");
		String descr1=String.format("%%%s%%",(descr!=null)?descr.trim():"");
		String color1=String.format("%%%s%%",(color!=null)?color.trim():"");
		String collection1=String.format("%%%s%%",(collection!=null)?collection.trim():"");
		
		String completeFilter=COLUMN_PRODUCT_SKU+" LIKE ? AND "+
				COLUMN_PRODUCT_DESCRIPTION+" LIKE ? AND "+
				COLUMN_PRODUCT_COLORFILTER+" LIKE ? AND "+
				COLUMN_PRODUCT_SUBCATEGORY+" LIKE ? ";
		String[] completeFilterArgs=new String[]{sku1,descr1,color1,collection1};
		// Every optional clause with a placeholder appends its argument at the end of the array,
		// keeping the arguments in the same order as the ? marks in completeFilter.
		if (maxQty!=null) 
		{
			completeFilter+=" AND "+COLUMN_PRODUCT_STOCK_QTY+" <= ?";
			completeFilterArgs=Arrays.copyOf(completeFilterArgs, completeFilterArgs.length+1);
			completeFilterArgs[completeFilterArgs.length-1]=maxQty.toString();
		}
		if (justActive)
		{
			// This clause uses literals only, so no argument is added.
			completeFilter+=" AND "+COLUMN_PRODUCT_STATE+" IN ('NR', 'ACTIF') AND "+COLUMN_PRODUCT_STOCK_STATE+" <> 'Rupture' ";
		}		
		
		// An empty string means no filter here, whereas an empty sku or descr still yields the
		// "%%" clause.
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
	 * Returns SKUs starting with the given prefix, excluding 'Rupture' stock, sorted. " AB" trims
	 * to "AB" and becomes "AB%"; null gives "%", matching every non-null SKU.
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
	 * Exact match on the subcategory column with no wildcards, excluding 'Rupture' stock and
	 * sorted by SKU.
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
	 * Returns each distinct two-character SKU prefix, sorted.
	 */
	public List<String> getProductsTwoLettersCategories()
	{
		List<String> res=new ArrayList<String>();				
		
		DatabaseHelper dh=new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db=dh.getReadableDatabase();
		// SQLite counts substr positions from 1, so a start of 0 with length 3 returns the first
		// two characters: "AB1234" gives "AB". The alias cat serves both as ordering key and as
		// the column read back.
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
	 * Returns each distinct subcategory, sorted; rows whose subcategory is NULL contribute one
	 * null entry to the list.
	 */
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
	 * Builds a map from company code to account number, only for companies whose account number is
	 * non-empty.
	 */
	public Map<String,String> getUpdatedCodeCompanies() //Map<code,accountNo>
	{
		Log.i(LOG_TAG,"getUpdatedCodeCompanies");
		Map<String,String> res=new HashMap<String,String>();
		DatabaseHelper dh=new DatabaseHelper(CECTabletApp.getContext());
		SQLiteDatabase db=dh.getReadableDatabase();				
		// length of a NULL account number is NULL, so those rows fail the filter just like empty
		// ones; the bound "0" is cast so the comparison is numeric.
		Cursor c=db.query(TABLE_NAME_COMPANY, 
				new String[]{COLUMN_COMPANY_CODE,COLUMN_COMPANY_ACCOUNTNO},   
				"length("+COLUMN_COMPANY_ACCOUNTNO+") > CAST(? AS INTEGER)",
				new String[]{"0"},						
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
				// Null or empty codes are skipped; if a code appears twice, the later row's
				// account number replaces the earlier one in the map.
				if (sku!=null && sku.length()>0) res.put(sku, accNo);
				c.moveToNext();
			}
			c.close();
		}
	
		db.close();
		return res;
	}
}
