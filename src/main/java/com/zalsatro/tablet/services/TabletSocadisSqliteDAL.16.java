/*
 * Reads and writes the tablet's local SQLite database for a sales app. It stamps a company row as
 * exported, checks whether a product has enough stock, hands the database to a CSV converter, and
 * copies an order and its cart items into ERP header and line tables. It can also delete those ERP
 * rows again. Rows are written as an insert when no match exists and as an update otherwise, with
 * headers keyed by order reference and lines by reference plus line number. Each method that opens
 * a database builds its own DatabaseHelper from the application context and closes it before
 * returning, so no connection is shared between calls.
 */
package com.zalsatro.tablet.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.DGUtil;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.Cart;
import com.zalsatro.tablet.model.CartItem;
import com.zalsatro.tablet.model.Company;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.model.Order;
import com.zalsatro.tablet.model.OrderStatus;
import com.zalsatro.tablet.model.Product;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class TabletSocadisSqliteDAL  {

    /**
     * Tag used by every Log call below; the other static strings are the SQLite table and column
     * names the queries are built from.
     */
    private static String LOG_TAG = TabletSocadisSqliteDAL.class.getSimpleName();
    private static String TABLE_NAME_COMPANY = "company";
    private static String COLUMN_COMPANY_CODE = "company_code";

    /**
     * Columns of the ERP sales header table; one header row per order, matched on the No column
     * holding the order reference number.
     */
    private static String TABLE_NAME_ERP_ENTETEVENTE = "erp_ENTETEVENTE";
    private static String COLUMN_ERP_ENTETEVENTE_DOCTYPE = "DocumentType";
    private static String COLUMN_ERP_ENTETEVENTE_SELLTO = "SelltoCustomerNo";
    private static String COLUMN_ERP_ENTETEVENTE_NO = "No";
    private static String COLUMN_ERP_ENTETEVENTE_YOURREF = "YourReference";
    private static String COLUMN_ERP_ENTETEVENTE_SHIPTO = "ShiptoCode";
    private static String COLUMN_ERP_ENTETEVENTE_PAYMENTTERMS = "PaymentTermsCode";
    private static String COLUMN_ERP_ENTETEVENTE_SALESPERON = "SalespersonCode";
    private static String COLUMN_ERP_ENTETEVENTE_DOCDATE = "DocDate";
    private static String COLUMN_ERP_ENTETEVENTE_PAYMENTMETHOD = "PaymentMethodCode";
    private static String COLUMN_ERP_ENTETEVENTE_DELIVERYDATE = "RequestedDeliveryDate";
    private static String COLUMN_ERP_ENTETEVENTE_ORIGIN = "Origin";
    private static String COLUMN_ERP_ENTETEVENTE_COMMENT1 = "Comment1";
    private static String COLUMN_ERP_ENTETEVENTE_COMMENT2 = "Comment2";
    private static String COLUMN_ERP_ENTETEVENTE_SIGNATURE = "Signature";

    /**
     * Columns of the ERP sales line table; a line is matched on the LineNo and DocumentNo pair,
     * with DocumentNo holding the order reference number.
     */
    private static String TABLE_NAME_ERP_LIGNEVENTE = "erp_LIGNEVENTE";
    private static String COLUMN_ERP_LIGNEVENTE_DOCTYPE = "DocumentType";
    private static String COLUMN_ERP_LIGNEVENTE_DOCNO = "DocumentNo";
    private static String COLUMN_ERP_LIGNEVENTE_LINENO = "LineNo";
    private static String COLUMN_ERP_LIGNEVENTE_TYPE = "Type";
    private static String COLUMN_ERP_LIGNEVENTE_NO = "No";
    private static String COLUMN_ERP_LIGNEVENTE_QTY = "Quantity";
    private static String COLUMN_ERP_LIGNEVENTE_UNITOFMEASURE = "UnitofMeasureCode";
    private static String COLUMN_ERP_LIGNEVENTE_UNITPRICE = "UnitPrice";
    private static String COLUMN_ERP_LIGNEVENTE_LINEDISC = "LineDiscountPrt";
    private static String COLUMN_ERP_LIGNEVENTE_AMOUNT = "Amount";
    private static String COLUMN_ERP_LIGNEVENTE_QTYBASE = "QuantityBase";
    private static String COLUMN_ERP_LIGNEVENTE_MOTIF = "Motif";

    /**
     * Updates the company only when exactly one row has its code; ok starts at -1, so zero or
     * several matches return false. A successful update returns true even if it changed no rows,
     * because update returns a count that is zero or more.
     */
    public boolean setCompanyAsExported(Company comp){
        // Get database
        long ok = -1;
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();
        // Only the code column is fetched, since the cursor is used just to count matching rows.
        Cursor cursorCompany = db.query(TABLE_NAME_COMPANY, new String[] {COLUMN_COMPANY_CODE}, COLUMN_COMPANY_CODE + " = ?", new String[] {comp.getCode()}, null, null, null);
        ContentValues cvCompany = getContentValuesFromCompany(comp);
        if (cursorCompany.getCount() == 1) {
            // Update
            java.util.Date date = new java.util.Date();
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
            // The timestamp is added to the values built from the company, in "yyyy-MM-dd
            // HH:mm:ss" form taken from the device clock at the time of the call.
            cvCompany.put("exported_at", formatter.format(date));
            ok = db.update(TABLE_NAME_COMPANY, cvCompany, COLUMN_COMPANY_CODE + " = ?", new String[] { comp.getCode()});
        }
        // The cursor is closed before the database it came from.
        cursorCompany.close();
        db.close();
        if(ok>=0)
            return true;
        else
            return false;
    }


    /**
     * Returns false when no product is found, and true for any state other than "NR" whatever the
     * quantity. For "NR", positive stock and restock counts are added, with null or non-positive
     * counts taken as zero, and qty must not exceed the sum. Example: stock 3 and restock 2 give
     * 5, so qty 5 passes and qty 6 fails.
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
     * The database is opened for reading and passed with the three paths to SqlitetoCSVConverter.
     * The result is whatever convert returns, and the database is closed once conversion ends.
     */
    public boolean exportERP2CSV(String importpath, String exportpath, String exportfilename){
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();
        SqlitetoCSVConverter d = new SqlitetoCSVConverter();
        Log.i(LOG_TAG, "ExportERP2CSV " + importpath);
        Log.i(LOG_TAG, "ExportERP2CSV " + exportpath);
        Log.i(LOG_TAG, "ExportERP2CSV " + exportfilename);
        boolean res = d.convert(db, importpath, exportpath, exportfilename);
        db.close();
        return res;
    }
    /**
     * Orders already EXPORTED or DELETED return true without opening the database. Otherwise one
     * header row and one line row per cart item are written, and true is returned once all writes
     * are issued.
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
                // The finally block closes the database even if a resource lookup, an array index
                // or a query throws.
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
                // The origin value comes from permanent storage under a fixed key and is written
                // to the Origin column unchanged.
                situation =  ps.GetStringValue("_OrderSituationFromCheckout");
                Log.i(LOG_TAG, "Situation(origin):" + situation);
                // These are string-array resources. getPayMethod() indexes both payment arrays, so
                // those two arrays must list the methods in the same order.
                String[] paymentArray =  mCtx.getResources().getStringArray(
                        R.array.order_payment_list);
                String[] modePaymentArray =  mCtx.getResources().getStringArray(
                        R.array.order_payment_mode_list);
                String[] discountArray =  mCtx.getResources().getStringArray(
                        R.array.order_discount_list);
                ContentValues cv = new ContentValues();
                // Both dates use dd/MM/yyyy. DocDate is the moment of export, while the delivery
                // date comes from the order, formatted with the same pattern.
                SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.FRENCH);
                String docDate = myFormat.format(new Date(System.currentTimeMillis()));
                String shippingDate = order.getFormattedShippingDate(myFormat);
                cv.put(COLUMN_ERP_ENTETEVENTE_DOCTYPE, order.getQuoteType());
                cv.put(COLUMN_ERP_ENTETEVENTE_SELLTO, order.getCustomerCode());
                cv.put(COLUMN_ERP_ENTETEVENTE_NO, order.getRefNumber());
                cv.put(COLUMN_ERP_ENTETEVENTE_YOURREF, "");
                cv.put(COLUMN_ERP_ENTETEVENTE_SHIPTO, "");
                // The payment terms code is derived from the payment label at the order's index by
                // DGUtil.getLastCodeFromString, whereas the payment method column stores the mode
                // label itself.
                cv.put(COLUMN_ERP_ENTETEVENTE_PAYMENTTERMS, DGUtil.getLastCodeFromString(paymentArray[order.getPayMethod()]));
                cv.put(COLUMN_ERP_ENTETEVENTE_SALESPERON, salesmanAffectedToCustomer.getId());
                cv.put(COLUMN_ERP_ENTETEVENTE_DOCDATE, docDate);
                cv.put(COLUMN_ERP_ENTETEVENTE_PAYMENTMETHOD, modePaymentArray[order.getPayMethod()]);
                cv.put(COLUMN_ERP_ENTETEVENTE_DELIVERYDATE, shippingDate);
                cv.put(COLUMN_ERP_ENTETEVENTE_ORIGIN, situation);
                cv.put(COLUMN_ERP_ENTETEVENTE_COMMENT1, order.getComment1());
                cv.put(COLUMN_ERP_ENTETEVENTE_COMMENT2, order.getComment2());
                cv.put(COLUMN_ERP_ENTETEVENTE_SIGNATURE, "");
                // A distinct query on the reference number decides between inserting and updating,
                // so exporting the same order again overwrites its header instead of adding a
                // second one.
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
                            // Every line is written with Type 2 and unit of measure "x1", whatever
                            // the product.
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
                            // Discount type 0 and any index outside the label array leave motif
                            // empty. A label such as "X Y" becomes "X", while a label with no
                            // space, or one starting with a space, is kept whole because indexOf
                            // must be above 0.
                            if(cartItem.getDiscountType() > 0 && cartItem.getDiscountType() < discountArray.length){
                                motif = discountArray[cartItem.getDiscountType()];
                                if(motif.indexOf(' ') > 0) {
                                    motif = motif.substring(0, motif.indexOf(' ')).trim();
                                }
                            }
                            cv2.put(COLUMN_ERP_LIGNEVENTE_MOTIF, motif);
                            // The line number is passed as a string argument (lineno+""), and
                            // together with the reference number it picks the existing row to
                            // update.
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
                // Insert and update results are not checked, so true only means the method ran to
                // this point.
                return true;
                } finally {
                    db.close();
                }
            }
        }
    }
    /**
     * Deletes the header and every line carrying this reference number inside one transaction.
     * Marking it successful before endTransaction commits both deletes together.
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
    }
}
