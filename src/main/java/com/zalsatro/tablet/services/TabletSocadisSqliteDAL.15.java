package com.zalsatro.tablet.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.model.CartStatus;
import com.zalsatro.tablet.model.CompanyStatus;
import com.zalsatro.tablet.model.Order;
import com.zalsatro.tablet.model.OrderStatus;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

 public class TabletSocadisSqliteDAL
{
    private static String LOG_TAG = "TabletSocadisSqliteDAL";

    private static String TABLE_NAME_PRODUCTS = "products";
    private static String TABLE_NAME_COMPANY = "company";
    private static String TABLE_NAME_VISITS = "visits";
    private static String TABLE_NAME_CART = "cart";
    private static String TABLE_NAME_CARTITEM = "cartitems";
    /**
     * Bracketed because ORDER is an SQL keyword; every raw query must quote it the same way.
     */
    private static String TABLE_NAME_ORDER = "[order]";
    private static String TABLE_NAME_HISTORY = "history";
    private static String TABLE_NAME_PROSPECT = "prospect";


    private static String COLUMN_HISTORY_ACCOUNT_CODE = "accountCode";

    private static String COLUMN_CART_ID = "_id";

    private static String COLUMN_ORDER_ID = "_id";
    private static String COLUMN_ORDER_STATUS = "status";
    private static String COLUMN_ORDER_SHIPPING = "shipping";
    private static String COLUMN_ORDER_ACCOUNTID = "account_id";
    private static String COLUMN_ORDER_CARTID = "cart_id";
    private static String COLUMN_ORDER_DELIVERY_FEE = "delivery_fee";
    private static String COLUMN_ORDER_PAY_METHOD = "pay_method";
    private static String COLUMN_ORDER_TYPE = "type";
    private static String COLUMN_ORDER_COMMENT1 = "comment1";
    private static String COLUMN_ORDER_COMMENT2 = "comment2";
    private static String COLUMN_ORDER_SIGNATURE = "signature";
    private static String COLUMN_ORDER_REFNUMBER = "refNumber";
    private static String COLUMN_ORDER_SHIPPING_WEEK = "shipping_week";

    private static String COLUMN_CARTITEM_PRODUCT = "product_sku";
    private static String COLUMN_CARTITEM_QTY = "qty";
    private static String COLUMN_CARTITEM_PRICE = "price";
    private static String COLUMN_CARTITEM_CARTID = "cart_id";
    private static String COLUMN_CARTITEM_DISCOUNTTYPE = "discount_type";
    private static String COLUMN_CARTITEM_DISCOUNTVALUE = "discount_value";
    private static String COLUMN_CARTITEM_SALESUNIT = "sales_unit";

    private static String COLUMN_COMPANY_CODE = "company_code";
    private static String COLUMN_COMPANY_STATUS = "status";

    private static String COLUMN_PRODUCT_SKU = "sku";
    private static String COLUMN_PRODUCT_STOCK_QTY = "stockQty";

    /**
     * Shared by every date bound and by the shipping column. Dates are compared as text in the
     * queries, so stored created_at and orderDate values must follow this same layout for >= and
     * <= to order correctly. SimpleDateFormat is not thread-safe, so this instance must not be
     * used by concurrent calls.
     */
    final SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.FRENCH);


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
     * @param indexId account id
     * @param startDate start date
     * @param endDate end date
     * @return the average order sales for an account for a given time range
     */
    public double getAverageOrder(long indexId, Date startDate, Date endDate)
    {
        double sales = getSales(indexId, startDate, endDate);
        long totalOrders =  getOrderCount(indexId, startDate, endDate);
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
        String query = "SELECT SUM(ci.qty * ci.price * (100 - ci.discount_value) / 100.0) " +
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
     * @param indexId account id
     * @param startDate the start timestamp
     * @param endDate the end timestamp
     * @return the order count of an account for a given time range
     */
    public int getOrderCount(long indexId, Date startDate, Date endDate)
    {
        DatabaseHelper dbHelper =  new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String where = COLUMN_ORDER_ACCOUNTID + " = ? AND created_at >= ? AND created_at <= ? AND status=1";
        long result = DatabaseUtils.queryNumEntries(db, TABLE_NAME_ORDER, where, new String[] {  Long.toString(indexId), parser.format(startDate), parser.format(endDate)  } );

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
     * @param indexId account id (not used in the query)
     * @param startDate the start timestamp
     * @param endDate the end timestamp
     * @return the visit count for a given time range
     */
    public int getVisitCount(long indexId, Date startDate, Date endDate)
    {
        DatabaseHelper dbHelper =  new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Counts visits of all accounts in the range; indexId does not take part in the filter.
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
}
