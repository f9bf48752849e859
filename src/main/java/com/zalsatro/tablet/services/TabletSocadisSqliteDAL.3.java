/*
 * Reads and writes the tablet's product catalogue in a local SQLite database and shapes it for
 * display. Each method that queries or writes creates its own DatabaseHelper from the application
 * context, closes its cursors and then closes the database, so no connection is shared between
 * calls. Product rows are read in SKU order and turned into ProductBase objects by
 * getProductBaseFromCursor. getGroupedProducts arranges them in a two-level category and
 * subcategory tree and sorts each leaf with one of the nested comparators, picked from the
 * grouping mode and a stored sort preference. upsertProduct writes a product together with its
 * dimensions and price tiers in one transaction.
 */
package com.zalsatro.tablet.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.model.PageCatalog;
import com.zalsatro.tablet.model.Product;
import com.zalsatro.tablet.model.ProductBase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TabletSocadisSqliteDAL {

    private static String LOG_TAG = "TabletSocadisSqliteDAL";
    /**
     * Table and column names shared by all queries below; renaming one here changes every query
     * that uses it.
     */
    private static String TABLE_NAME_PRODUCTS = "products";
    private static String TABLE_NAME_PRICETIERS = "pricetiers";
    private static String TABLE_NAME_DIMENSIONS = "dimensions";
    private static String TABLE_NAME_CATALOG = "catalog";
    private static String TABLE_NAME_BUNDLE = "bundle";
    private static String COLUMN_BUNDLE_ID = "_id";
    private static String COLUMN_BUNDLE_PRODUCT_NO = "productno";
    private static String COLUMN_PRODUCT_SKU = "sku";
    private static String COLUMN_PRODUCT_CATEGORY = "category";
    private static String COLUMN_PRODUCT_SUBCATEGORY = "subcategory";
    private static String COLUMN_PRODUCT_NAME = "name";
    private static String COLUMN_PRODUCT_SHORTDESCRIPTION = "shortdescription";
    private static String COLUMN_PRODUCT_PRICE = "price";
    private static String COLUMN_PRODUCT_IMAGE = "image";
    private static String COLUMN_PRODUCT_IMAGEFETCHED = "imagefetched";
    private static String COLUMN_PRODUCT_OFFER = "offer";
    private static String COLUMN_PRODUCT_SHOWROOM_CATEGORY = "show_category";
    private static String COLUMN_PRODUCT_SHOWROOM_SUBCATEGORY = "show_subcategory";
    private static String COLUMN_PRODUCT_WEB_CATEGORY = "web_category";
    private static String COLUMN_PRODUCT_WEB_SUBCATEGORY = "web_subcategory";
    private static String COLUMN_PRODUCT_STOCK_STATE = "stockState";
    private static String COLUMN_PRODUCT_STOCK_QTY = "stockQty";
    private static String COLUMN_PRODUCT_ITEM_DISC_GROUP = "itemdiscgroup";
    private static String COLUMN_PRODUCT_STATE = "state";
    private static String COLUMN_PRODUCT_IMAGECOUNT = "imagecount";
    private static String COLUMN_PRODUCT_EAN = "ean";
    private static String COLUMN_PRODUCT_FAMILY_CATEGORY = "family_category";
    private static String COLUMN_PRODUCT_FAMILY_SUBCATEGORY = "family_subcategory";
    private static String COLUMN_PRODUCT_PRIORITY = "priority";
    private static String COLUMN_PRODUCT_PRIORITY_CATALOG = "priority2";
    private static String COLUMN_CATALOG_PAGE = "page";
    private static String COLUMN_CATALOG_PRODUCTS = "listProducts";

    /**
     * Unfiltered variant: returns every product row, including out-of-stock ones, ordered by SKU.
     */
    public List<ProductBase> getProductsBase()
    {
        return getProductsBase(false);
    }

    /**
     * When filterOutOfStockProducts is true, only rows that are both stockState 'Rupture' and
     * state 'NR' are dropped. A 'Rupture' product with any other state is still returned. The list
     * is ordered by SKU and is empty, not null, when no row matches.
     */
    public List<ProductBase> getProductsBase(boolean filterOutOfStockProducts)
    {
        List<ProductBase> res = new ArrayList<ProductBase>();

        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();



        String filterClause = null;
        String[] filterClauseArgs = null;
        if(filterOutOfStockProducts)
        {
            // Both values go in as bound arguments, so the clause holds only placeholders.
            filterClause = "NOT ( " + COLUMN_PRODUCT_STOCK_STATE + " = ? AND "+COLUMN_PRODUCT_STATE+" = ? )";
            filterClauseArgs = new String[] {"Rupture", "NR"};

        }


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
            // On an empty cursor moveToFirst leaves the position past the end, so isAfterLast is
            // true at once and the loop body never runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                ProductBase r = getProductBaseFromCursor(cursor);
                res.add(r);

                cursor.moveToNext();
            }
            // Make sure to close the cursor
            cursor.close();
        }

        // The cursor is closed before the database, because reading rows needs the open
        // connection.
        db.close();
        return res;
    }

    /**
     * Combines an optional SKU substring search with an optional stock filter, then appends
     * products whose bundle row matches the search. Example: searchQuery " AB1 " and minQty 5 give
     * the selection "(sku LIKE ?)  AND state IN ('NR','ACTIF')   AND stockQty > ?" with arguments
     * "%AB1%" and "5". A null or blank query and a null minQty give no selection, so every product
     * is returned.
     */
    public List<ProductBase> getProductsBase(String searchQuery, Integer minQty)
    {
        List<ProductBase> res = new ArrayList<ProductBase>();

        String selection = null;
        String[] selectionArgs = null;
        if(searchQuery!=null)
        {
            // The parameter is reassigned to its trimmed value, and the bundle lookup further down
            // reads this trimmed value.
            searchQuery = searchQuery.trim();
            if (searchQuery.length()>0)
            {
                selection = "(" + COLUMN_PRODUCT_SKU + " LIKE ? ) ";
                selectionArgs = new String[]{"%" + searchQuery + "%"};
            }
        }

        // A non-null minQty always restricts to states NR and ACTIF. Only a value above zero also
        // adds the quantity bound, so minQty 0 keeps zero-stock rows in those states.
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
            if (minQty>0)
            {
                selection = selection + " AND " + COLUMN_PRODUCT_STOCK_QTY + " > ?";
                String[] a2;
                if(selectionArgs !=null)
                {
                    // The quantity argument must come after the LIKE argument, because
                    // placeholders bind in the order they appear in the selection.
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

        // The bundle lookup uses the trimmed query without wildcards, so it matches product
        // numbers equal to the query rather than containing it. It reuses the selection variables
        // and ignores the state and quantity criteria built above.
        if(searchQuery!=null&&searchQuery.length()>0)
        {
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

                    // Each matching bundle _id is resolved through getProduct and appended after
                    // the SKU-ordered rows. A null result is skipped, so a bundle id with no
                    // matching product adds nothing.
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

    /**
     * Counts every product row. The ORDER BY on SKU does not change the count.
     */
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

    /**
     * Counts only products whose price is strictly above zero, so products priced at zero are left
     * out.
     */
    public int getProductsWithPriceCount() {

        int res = 0;
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME_PRODUCTS,
                new String[] { COLUMN_PRODUCT_SKU }, COLUMN_PRODUCT_PRICE+">0", null, null, null, null, null);

        if (cursor != null) {
            res = cursor.getCount();
            cursor.close();
        }

        db.close();
        return res;
    }

    /**
     * Inserts the product when no row has its SKU, otherwise updates the existing row. insert
     * returns the new row id or -1 on failure. update returns the number of changed rows, which is
     * never negative, so the update branch always reports true.
     */
    public boolean upsertProduct(Product product)
    {


        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();


        long resortId = -1;


        // The existence check, the write and the dimension and price tier writes share one
        // transaction. They are committed together when setTransactionSuccessful runs before
        // endTransaction.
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

        // Dimensions and price tiers receive the same db handle, so they are written inside the
        // open transaction rather than on a separate connection.
        upsertProductDimensions(db, product.getSku(), product.getDimension());
        upsertProductPriceTiers(db, product.getSku(), product.getPriceTiers());
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();


        return resortId>=0;
    }



    /**
     * Deletes product rows whose SKU is in the list with one DELETE statement. Only the products
     * table is touched; dimensions and price tiers keyed by those SKUs stay.
     */
    public void deleteListOfProduct(ArrayList<String> list)
    {

        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();



        // Builds one placeholder per SKU, separated by commas. Example: a list of three SKUs gives
        // "( ?, ?, ? )" with skuArgs holding the three values in list order.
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

        db.execSQL(delStmt, skuArgs);
        db.close();
    }





    /**
     * Orders products by their image string in natural ascending String order.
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
            // Negating the ascending result reverses the order, so larger image strings come
            // first.
            return o1.getImage().compareTo(o2.getImage())*-1;
        }
    }

    /**
     * Sorts by priority from highest to lowest. Equal priorities fall back to SKU in descending
     * order, so the order is fully determined for distinct SKUs. Example: priorities 3 and 1 put
     * the priority-3 product first; two priority-2 products "B" and "A" give "B" then "A".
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
     * Same ordering as DescendingPriorityComparator but based on getPriorityCatalog, the value
     * read from the priority2 column.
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
     * Maps a grouping mode to the product column that holds its category. CATALOG, COLLECTION and
     * PRINT_CATALOG share the category column, BY_COLLECTION uses subcategory, and BY_FILTER has
     * no column and returns null.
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

    /**
     * Gives the mapped column followed by an equality placeholder. Example: SHOWROOM gives
     * "show_category = ?".
     */
    private String getWhereClauseByCategory(GroupingMode mode)
    {
        String clause = getColumnCategoryFromGrouping(mode);
        return  clause + " = ?";
    }


    /**
     * Each mode carries a fixed integer code from 0 to 8. value() and fromInt convert between the
     * mode and that code, so a stored code maps back to the same mode.
     */
    public enum GroupingMode
    {
        WEB(0),
        CATALOG(1),
        SHOWROOM(2),

        BY_SKU(3),
        PRINT_CATALOG(4),
        FAMILY (5),
        BY_COLLECTION(6),
        BY_FILTER(7),
        COLLECTION(8)
        ;





        private int _value;

        private GroupingMode(int Value) {
            this._value = Value;
        }

        public int value() {
            return _value;
        }

        /**
         * Any code outside 0 to 8 throws instead of falling back to a default mode, so callers
         * reading a stored value must handle the exception.
         */
        public static GroupingMode fromInt(int readInt) throws Exception {
            switch (readInt) {
                case 0:
                    return WEB;
                case 1:
                    return CATALOG;
                case 2:
                    return SHOWROOM;
                case 3:
                    return BY_SKU;

                case 4:
                    return PRINT_CATALOG;
                case 5:
                    return FAMILY;
                case 6:
                    return BY_COLLECTION;
                case 7:
                    return BY_FILTER;
                case 8:
                    return COLLECTION;


                default:
                    throw new Exception("Incorrect grouping mode!");
            }
        }
    }

    /**
     * Shortcut that groups by CATALOG and uses the empty string as the key of the all-catalogs
     * entry.
     */
    public Map<String, Map<String, List<ProductBase>>> getGroupedProducts(String emptyStringValue) {
        return getGroupedProducts(emptyStringValue, GroupingMode.CATALOG, "");
    }

    /**
     * Builds category, subcategory and product-list maps from products that pass the out-of-stock
     * filter. The outer and inner maps are TreeMaps, so keys iterate in natural String order.
     * Missing or empty keys are replaced by emptyStringValue so every product lands in some
     * bucket. For FAMILY and CATALOG an extra top-level entry keyed by allCatalogs collects every
     * product by subcategory, across all categories.
     */
    public Map<String, Map<String, List<ProductBase>>> getGroupedProducts(String emptyStringValue, GroupingMode grouping, String allCatalogs) {
        List<ProductBase> products = getProductsBase(true);

        Map<String, Map<String, List<ProductBase>>> res = new TreeMap<String, Map<String, List<ProductBase>>>();




        // The all-catalogs entry is created up front, so it exists even when no product is
        // grouped.
        if(grouping== GroupingMode.FAMILY ||grouping==GroupingMode.CATALOG) {
            res.put(allCatalogs, new TreeMap<String, List<ProductBase>>());
        }

        for(ProductBase productBase : products) {

            String categoryKey;
            String subCategoryKey;

            // COLLECTION puts all products of a category under the single subcategory key ""
            // before the empty-key substitution below. Modes without a case here (BY_SKU,
            // PRINT_CATALOG, BY_COLLECTION, BY_FILTER) group by showroom category and subcategory.
            switch (grouping)
            {
                case CATALOG:

                    categoryKey = productBase.getCategory();
                    subCategoryKey = productBase.getSubCategory();


                    break;

                case COLLECTION:
                    categoryKey = productBase.getCategory();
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

                default:
                    categoryKey = productBase.getShowroomCategory();
                    subCategoryKey = productBase.getShowroomSubCategory();
                    break;

            }

            // Applied after the switch, so a null or empty key from any mode is renamed the same
            // way. For COLLECTION the subcategory always becomes emptyStringValue.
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


            // The same ProductBase object is also added to the all-catalogs entry under its
            // subcategory, so one product can appear in two lists.
            if(grouping== GroupingMode.FAMILY ||grouping==GroupingMode.CATALOG) {

                Map<String, List<ProductBase>> allCatalogsList = res.get(allCatalogs);
                if (!allCatalogsList.containsKey(subCategoryKey)) {
                    allCatalogsList.put(subCategoryKey, new ArrayList<ProductBase>());
                }
                allCatalogsList.get(subCategoryKey).add(productBase);

            }
        }

        // The stored sort preference decides the comparator. 0 sorts by priority, 1 by image
        // descending and 2 by image ascending. Any other value keeps the default picked just
        // below, which is the catalog-priority comparator for CATALOG and the plain priority
        // comparator otherwise.
        int sortOrder = new PermanentStorageService().GetIntValue("_ImageSortOrder");

        Comparator<ProductBase> c = new DescendingPriorityComparator();
        if(grouping==GroupingMode.CATALOG)
        {
            c = new DescendingPriorityCatalogComparator();
        }


        // With preference 0 the grouping-based default is replaced: COLLECTION gets the
        // catalog-priority comparator and every other mode, CATALOG included, gets the plain
        // priority comparator. Example: CATALOG with preference 0 sorts by priority, while CATALOG
        // with preference 5 sorts by priority2.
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

        // Every leaf list is sorted in place with the same comparator, the all-catalogs lists
        // included, so the returned structure is ready to display without further sorting.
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

    /**
     * Empties the dimension, price tier and product tables, in that order. The three deletes run
     * without a transaction, and the method returns true whatever they removed. The catalog and
     * bundle tables are left untouched.
     */
    public boolean clearProducts() {

        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();

        db.delete(TABLE_NAME_DIMENSIONS,null,null);
        db.delete(TABLE_NAME_PRICETIERS,null,null);
        db.delete(TABLE_NAME_PRODUCTS,null,null);

        db.close();

        return true;
    }

    /**
     * Returns the catalog page whose page column equals the given number, or null when none
     * matches. If several rows share the number, the loop keeps the last one read.
     */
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

    /**
     * Returns every catalog page ordered by page number, or an empty list when the table has no
     * rows.
     */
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

}
