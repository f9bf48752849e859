/*
 * Turns locally edited customers, prospects and visits into quoted, comma-separated export files,
 * and offers a few SQLite queries for carts, products, catalog categories and the ERP order
 * tables. Each export method reads its pending records and skips any already marked EXPORTED. It
 * appends one row per remaining record, marks that record EXPORTED both in memory and in storage,
 * and writes a file only when at least one data row was added. The returned list holds only the
 * names of files actually created, so callers get an empty list when nothing was written. The
 * database helpers open their own connection through DatabaseHelper and close it before returning,
 * except isProductOnStock, which works on the connection passed in and leaves it open.
 */
package com.zalsatro.tablet.services;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.DGUtil;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.Company;
import com.zalsatro.tablet.model.CompanyStatus;
import com.zalsatro.tablet.model.Order;
import com.zalsatro.tablet.model.Prospect;
import com.zalsatro.tablet.model.Visit;
import com.zalsatro.tablet.model.VisitStatus;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds no instance state, since every field is a static table or column name, so instances can be
 * created freely and their methods called in any order.
 */
public class TabletSocadisSqliteDAL {
    private static String LOG_TAG = TabletSocadisSqliteDAL.class.getSimpleName();

    /**
     * Table and column names used to build the SQL below; each must match the name in the database
     * schema, and renaming one changes every query that uses it.
     */
    private static String TABLE_NAME_PRODUCTS = "products";
    private static String TABLE_NAME_CATALOG = "catalog";
    private static String TABLE_NAME_CARTITEM = "cartitems";

    private static String COLUMN_CARTITEM_QTY = "qty";
    private static String COLUMN_CARTITEM_PRICE = "price";
    private static String COLUMN_CARTITEM_CARTID = "cart_id";
    private static String COLUMN_CARTITEM_DISCOUNTVALUE = "discount_value";
    private static String COLUMN_PRODUCT_SKU = "sku";
    private static String COLUMN_PRODUCT_STOCK_STATE = "stockState";
    private static String COLUMN_PRODUCT_STATE = "state";
    private static String COLUMN_CATALOG_CATEGORY = "category";

    /*
       TABLES ERP
     */
    // **** ERP TABLES *****
    //Entêtes des commandes
    private static String TABLE_NAME_ERP_ENTETEVENTE = "erp_ENTETEVENTE";

    /**
     * Holds the order reference number, which is the value matched when a single order is removed
     * from the ERP header table.
     */
    private static String COLUMN_ERP_ENTETEVENTE_NO = "No"; // refnumber

    //Lignes des commandes
    private static String TABLE_NAME_ERP_LIGNEVENTE = "erp_LIGNEVENTE";

    /**
     * Carries the same reference number as the header's No column, so deleting by it removes all
     * lines of that order.
     */
    private static String COLUMN_ERP_LIGNEVENTE_DOCNO = "DocumentNo"; // refnumber



    /*
       OPERATIONS "EXPORT"
     */

    public List<String> exportCustomers2LocalFiles(String stamp, Context mCtx) {
        // Writes CLIENT<stamp>.CSV with one row per pending customer, and ADRLIV<stamp>.CSV with
        // one row per pending customer that has a delivery address; the stamp only appears in the
        // file names, so two calls with the same stamp produce the same names.
        List<String> result = new ArrayList<String>();

        String name1 = "CLIENT" + stamp + ".CSV";
        String name2 = "ADRLIV" + stamp + ".CSV";

        List<Company> items = getUpdatedCompanies();
        if (items.size() == 0) {
            Log.i(LOG_TAG, "Aucun client mis a jour");
            return result;
        } else {
            Log.i(LOG_TAG, items.size() + " clients mis a jour");
        }

        PermanentStorageService sto = new PermanentStorageService();
        // The stored "_OrderSituation" integer indexes the settings_order_situation resource
        // array, and the chosen label is written into the origin column of every customer row in
        // this export.
        int orderSituation = sto.GetIntValue("_OrderSituation");
        String[] situArray = mCtx.getResources().getStringArray(R.array.settings_order_situation);
        String situation = situArray[orderSituation];


        String csv1 = "";
        String csv2 = "";

        boolean exportOnlyUsedField = true;

        String header1 = "";
        // The 33 header columns must stay in the same order and count as the values appended per
        // customer in the matching branch below, so adding a column means adding it in both
        // places.
        if (exportOnlyUsedField) {
            header1 += "No.,Name,Name 2,Address,Address 2,City,Contact,Phone No.,";
            header1 += "Language Code,Salesperson Code,Country/Region Code,";
            header1 += "Fax No.,VAT Registration No.,Post Code,E-Mail,Home Page,";
            header1 += "Vend par Internet,";
            header1 += "State,Registration No.,Analysis Code 1,";
            header1 += "Trade Register,APE Code,Legal Form,BankCode,BankName,";
            header1 += "Bank Country/Region Code,IBAN,SWIFT Code,Shipment info,No. NCxx,origin,Comment,LeadNumber";
        } else {
            header1 += "No.,Name,Search Name,Name 2,Address,Address 2,City,Contact,Phone No.,Telex No.,Credit Limit (LCY),";
            header1 += "Language Code,Payment Terms Code,Salesperson Code,Invoice Disc. Code,Country/Region Code,Blocked,Payment Method Code,";
            header1 += "Balance,Balance Due,Fax No.,VAT Registration No.,Post Code,E-Mail,Home Page,Primary Contact No.,";
            header1 += "No. of Ship-to Addresses,Default Bank Account Code,Vend par Internet,ShipmentInfo,Creation Date,Latitude,Longitude,";
            header1 += "State,Registration No.,Default ship-to address,Analysis Code 1,Analysis Code 2,Analysis Code 3,";
            header1 += "Trade Register,APE Code,Legal Form,Stock Capital,Code,Name,";
            header1 += "Bank Branch No.,Bank Account No.,Country/Region Code,IBAN,SWIFT Code,Agency Code,RIB Key,LeadNumber";
        }

        // Thirteen columns, matching the thirteen values of a delivery row, whose Code column is
        // left empty.
        String header2 = "Customer No.,Code,Name,Name 2,Address,Address 2,City,Contact,Phone No.,Country/Region Code,Fax No.,Post Code,E-Mail";

        csv1 += header1 + "\n";
        csv2 += header2 + "\n";

        // Records already EXPORTED are skipped, so a customer that is returned again is not
        // written twice; every other record is written and then flagged.
        for (Company c : items) {
            // vérifier si le client n'a pas déjà été exporté (status != exporté)
            if (c.getStatus() == CompanyStatus.EXPORTED) {
                Log.i(LOG_TAG, "Ce client a deja ete exporte: " + c.getName());
                continue;
            } else {
                Log.i(LOG_TAG, "Ce client n'a pas deja ete exporte: " + c.getName());
            }


            if (exportOnlyUsedField) {
                // Each value is wrapped in double quotes and followed by a comma. Only the comment
                // field has its quotes doubled and its line breaks removed; every other value is
                // written as it is.
                csv1 += "\"" + c.getCode() + "\",";
                csv1 += "\"" + c.getName() + "\",";
                csv1 += "\"" + c.getName2() + "\",";
                csv1 += "\"" + c.getInvoiceAddress1() + "\",";
                csv1 += "\"" + c.getInvoiceAddress2() + "\",";
                // Upper-cased with a fixed French locale so the result does not depend on the
                // device language, for example "Saint-Étienne" becomes "SAINT-ÉTIENNE".
                csv1 += "\"" + c.getCity().toUpperCase(Locale.FRENCH) + "\",";
                csv1 += "\"" + c.getContact() + "\",";
                csv1 += "\"" + c.getTelephone() + "\",";
                csv1 += "\"" + c.getLangCode() + "\",";
                csv1 += "\"" + c.getCommercialCode() + "\",";
                csv1 += "\"" + c.getCountryCode() + "\",";
                csv1 += "\"" + c.getFax() + "\",";
                csv1 += "\"" + c.getVATRegistrationNo() + "\",";
                csv1 += "\"" + c.getZipCode() + "\",";
                csv1 += "\"" + c.getEmail() + "\",";
                csv1 += "\"" + c.getHomePage() + "\",";
                csv1 += "\"" + c.getSalesOnTheWeb() + "\",";
                csv1 += "\"" + c.getState() + "\",";
                csv1 += "\"" + c.getSiret() + "\",";
                csv1 += "\"" + c.getFamily() + "\",";
                csv1 += "\"" + c.getTradeRegister() + "\",";
                csv1 += "\"" + c.getCustomerApe() + "\",";
                csv1 += "\"" + c.getLegalForm() + "\",";
                csv1 += "\"" + c.getBankCode() + "\",";
                csv1 += "\"" + c.getBankName() + "\",";
                csv1 += "\"" + c.getBankCountryRegionCode() + "\",";
                csv1 += "\"" + c.getBankIBAN() + "\",";
                csv1 += "\"" + c.getBankSWIFT() + "\",";
                csv1 += "\"" + c.getShipmentInfo() + "\",";

                // The customer code fills both the first column and the "No. NCxx" column.
                csv1 += "\"" + c.getCode() + "\",";
                csv1 += "\"" + situation + "\",";
                // CSV-style escaping: quotes are doubled, and CR and LF become spaces so the
                // record stays on one line. For example, He said "ok"<LF>bye is written as "He
                // said ""ok"" bye". String.valueOf turns a null comment into the text null.
                csv1 += "\"" + String.valueOf(c.getComment()).replace("\"", "\"\"").replace("\r", " ").replace("\n", " ") + "\",";
                // A null lead number becomes an empty quoted field, because string concatenation
                // would otherwise write the text null; this value is the last column, so no comma
                // follows it.
                if (c.getLeadNumber() != null)
                    csv1 += "\"" + c.getLeadNumber() + "\"";
                else
                    csv1 += "\"\"";

                csv1 += "\n";
            } else {
                csv1 += "\"" + c.getCode() + "\",";
                csv1 += "\"" + c.getName() + "\",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getName2() + "\",";
                csv1 += "\"" + c.getInvoiceAddress1() + "\",";
                csv1 += "\"" + c.getInvoiceAddress2() + "\",";
                csv1 += "\"" + c.getCity() + "\",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getTelephone() + "\",";
                csv1 += "\"" + c.getTelex() + "\",";
                csv1 += "" + ",";
                csv1 += "\"FRA\",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getCommercialCode() + "\",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getCountryCode() + "\",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getFax() + "\",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getZipCode() + "\",";
                csv1 += "\"" + c.getEmail() + "\",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getShipmentInfo() + "\",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getSiret() + "\",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getFamily() + "\",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getCustomerApe() + "\",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getBankName() + "\",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getBankIBAN() + "\",";
                csv1 += "\"" + c.getBankSWIFT() + "\",";
                csv1 += "" + ",";
                csv1 += "\"" + c.getLeadNumber() + "\"";
                csv1 += "\n";
            }

            // une entrée dans le fichier des adresses de livraison seulement si une adresse de livraison est saisie
            if ((c.getDeliveryAddress1() != null && c.getDeliveryAddress1().length() > 0) || (c.getDeliveryAddress2() != null && c.getDeliveryAddress2().length() > 0)) {
                // Only customers whose first or second delivery address line is non-null and
                // non-empty get a row here.
                csv2 += "\"" + c.getCode() + "\",";
                csv2 += "" + ",";
                csv2 += "\"" + c.getDeliveryName() + "\",";
                csv2 += "\"" + c.getDeliveryName2() + "\",";
                csv2 += "\"" + c.getDeliveryAddress1() + "\",";
                csv2 += "\"" + c.getDeliveryAddress2() + "\",";
                csv2 += "\"" + c.getDeliveryCity() + "\",";
                csv2 += "\"" + c.getDeliveryContact() + "\",";
                csv2 += "\"" + c.getDeliveryTelephone() + "\",";
                csv2 += "\"" + c.getDeliveryCountry() + "\",";
                csv2 += "\"" + c.getDeliveryFax() + "\",";
                csv2 += "\"" + c.getDeliveryZip() + "\",";
                csv2 += "\"" + c.getDeliveryEmail() + "\"";
                csv2 += "\n";
            }
            // The flag is set on the object and persisted for each written customer, so a later
            // export skips this customer.
            c.setStatus(CompanyStatus.EXPORTED);
            updateCompanyStatus(c.getCode(), CompanyStatus.EXPORTED);
        }

        if (csv1.length() <= header1.length() && csv2.length() <= header2.length())
            return result;

        // A file is written only when its text is longer than the header by more than five
        // characters. The header and its newline alone are one character longer, while any data
        // row adds dozens of quotes and commas. The boolean returned by createFileWithContent
        // decides whether the name is reported.
        if (csv1.length() > header1.length() + 5) {
            if (DGUtil.createFileWithContent(name1, csv1))
                result.add(name1);
        }

        if (csv2.length() > header2.length() + 5) {
            if (DGUtil.createFileWithContent(name2, csv2))
                result.add(name2);
        }
        return result;
    }

    public List<String> exportProspects2LocalFiles(String stamp, Context mCtx) {
        // Writes a single PROSPECT<stamp>.CSV with 27 columns, using the same skip-then-flag rule
        // as the customer export but building the text in a StringBuilder.
        List<String> result = new ArrayList<String>();

        String name1 = "PROSPECT" + stamp + ".CSV";

        List<Prospect> items = getUpdatedProspects();
        if (items.size() == 0) {
            Log.i(LOG_TAG, "Aucun propect mis a jour");
            return result;
        } else {
            Log.i(LOG_TAG, items.size() + " prospects mis a jour");
        }

        StringBuilder csv1 = new StringBuilder();
        StringBuilder header1 = new StringBuilder();

        header1.append("No.,Customer No.,Name,Name 2,Address,Address 2,City,Post Code,");
        header1.append("Country/Region Code,Salesperson Code,Phone No.,");
        header1.append("Fax No.,Mobile Phone No.,E-Mail,Home Page,");
        header1.append("First Name,Surname,Job Title,Salutation Code,");
        header1.append("State,Origin,Interet,Potentiel,Reference,");
        header1.append("Comment,LangCode,SalesWeb");
        // The header carries its own newline, so with no data rows csv1 is exactly as long as
        // header1, and the early return below yields an empty list.
        header1.append("\n");

        csv1.append(header1.toString());

        for (Prospect c : items) {
            // vérifier si le prospect n'a pas déjà été exporté (status != exporté)
            if (c.getStatus() == CompanyStatus.EXPORTED) {
                Log.i(LOG_TAG, "Ce prospect a deja ete exporte: " + c.getName());
                continue;
            } else {
                Log.i(LOG_TAG, "Ce prospect n'a pas deja ete exporte: " + c.getName());
            }

            csv1.append("\"" + c.getCode() + "\",");
            // The Customer No. column is the literal "0" for every prospect.
            csv1.append("\"" + "0" + "\",");
            csv1.append("\"" + c.getName() + "\",");
            csv1.append("\"" + c.getName2() + "\",");
            csv1.append("\"" + c.getInvoiceAddress1() + "\",");
            csv1.append("\"" + c.getInvoiceAddress2() + "\",");
            csv1.append("\"" + c.getCity().toUpperCase(Locale.FRENCH) + "\",");
            csv1.append("\"" + c.getZipCode() + "\",");
            csv1.append("\"" + c.getCountryCode() + "\",");
            csv1.append("\"" + c.getCommercialCode() + "\",");
            csv1.append("\"" + c.getTelephone() + "\",");
            // The Fax No. column is always an empty quoted field for prospects.
            csv1.append("\"" + "" + "\",");
            // A %s format writes null as the text null, the same as concatenation does.
            csv1.append(String.format("\"%s\",", c.getCellular()));
            csv1.append("\"" + c.getEmail() + "\",");
            csv1.append("\"" + c.getHomePage() + "\",");
            csv1.append(String.format("\"%s\",", c.getFirstName()));
            csv1.append(String.format("\"%s\",", c.getLastName()));
            csv1.append(String.format("\"%s\",", c.getJobTitle()));
            csv1.append(String.format("\"%s\",", c.getSalutation()));
            csv1.append("\"" + c.getState() + "\",");
            csv1.append("\"" + c.getOrigin() + "\",");
            // Values map to headers by position only: temperature fills Interet and potential
            // fills Potentiel.
            csv1.append("\"" + c.getTemperature() + "\",");
            csv1.append("\"" + c.getPotential() + "\",");
            // Unlike the other getters, the reference code needs the Context, which is passed
            // straight through from the caller.
            csv1.append("\"" + c.getReferenceCode(mCtx) + "\",");
            csv1.append("\"" + String.valueOf(c.getComment()).replace("\"", "\"\"").replace("\r", " ").replace("\n", " ") + "\",");
            csv1.append("\"" + c.getLangCode() + "\",");
            csv1.append("\"" + c.getSalesOnTheWeb() + "\"");

            csv1.append("\n");

            c.setStatus(CompanyStatus.EXPORTED);
            // Persists the exported flag for each written prospect, so a later export skips it.
            updateProspectStatus(c.getCode(), CompanyStatus.EXPORTED);
        }

        // Also covers the case where every returned prospect was already exported, since no rows
        // were appended.
        if (csv1.length() <= header1.length())
            return result;

        if (csv1.length() > header1.length() + 5) {
            if (DGUtil.createFileWithContent(name1, csv1.toString()))
                result.add(name1);
        }

        return result;
    }

    public List<String> exportVisits2LocalFiles(String stamp, Context mCtx) {
        // Writes ACTION<stamp>.CSV with nine columns per visit, turning stored integer codes into
        // labels from resource arrays.
        List<String> result = new ArrayList<String>();

        String name1 = "ACTION" + stamp + ".CSV";

        // Visits hold integer indices into these arrays; an index outside an array's range throws
        // ArrayIndexOutOfBoundsException while a row is being built.
        String[] reasonArray = mCtx.getResources().getStringArray(R.array.visit_reason_list);
        String[] actionArray = mCtx.getResources().getStringArray(R.array.action_list_erp);
        String[] statusArray = mCtx.getResources().getStringArray(R.array.status_reason_list);

        List<Visit> items = getUpdatedVisits();
        if (items.size() == 0) {
            Log.i(LOG_TAG, "Aucune visite mis a jour");
            return result;
        } else {
            Log.i(LOG_TAG, items.size() + " visites mis a jour");
        }

        // The same visit date fills two columns, the day and the time; for example, a visit at
        // five past two in the afternoon gives 14:05:00 in the start time column.
        SimpleDateFormat myFormat1 = new SimpleDateFormat("dd/MM/yyyy", Locale.FRENCH);
        SimpleDateFormat myFormat2 = new SimpleDateFormat("HH:mm:ss", Locale.FRENCH);

        String csv1 = "";
        String header1 = "";

        header1 += "No.,Salesman,customer,Date,status,description,start time,visit,reason";

        csv1 += header1 + "\n";

        for (Visit v : items) {
            int action = v.getAction();

            if (v.getStatus() == VisitStatus.EXPORTED) {
                Log.i(LOG_TAG, "Cette visite a deja ete exportee");
                continue;
            } else {
                Log.i(LOG_TAG, "Cette visite n'a pas deja ete exportee");
            }

            csv1 += "\"" + v.getId() + "\",";
            // The Salesman column takes the id of the current login rather than a value stored on
            // the visit, so every row carries the user running the export.
            csv1 += "\"" + CECTabletApp.getCurrentLogin().getId() + "\",";
            csv1 += "\"" + v.getCompanyCode() + "\",";
            csv1 += "\"" + myFormat1.format(v.getDate()) + "\",";
            // The status column is the literal Completed for every exported visit.
            csv1 += "\"Completed\",";
            csv1 += "\"" + String.valueOf(v.getComment()).replace("\"", "\"\"").replace("\r", " ").replace("\n", " ") + "\",";
            csv1 += "\"" + myFormat2.format(v.getDate()) + "\",";
            // The action indexes action_list_erp. When the action is 0, the reason indexes
            // visit_reason_list; otherwise it indexes status_reason_list. For example, action 0
            // with reason 2 gives the third visit reason, while action 1 with reason 2 gives the
            // third status reason.
            csv1 += "\"" + actionArray[v.getAction()] + "\",";
            if (action == 0)
                csv1 += "\"" + reasonArray[v.getReason()] + "\"";
            else
                csv1 += "\"" + statusArray[v.getReason()] + "\"";

            csv1 += "\n";

            v.setStatus(VisitStatus.EXPORTED);
            // Persists the exported flag by visit id, so a later export skips this visit.
            updateVisitStatus(v.getId(), VisitStatus.EXPORTED);
        }

        if (csv1.length() <= header1.length())
            return result;

        // Same more-than-five-characters threshold as the other exports; a header with only its
        // newline never qualifies.
        if (csv1.length() > header1.length() + 5) {
            if (DGUtil.createFileWithContent(name1, csv1))
                result.add(name1);
        }

        return result;
    }

    /*
       Nettoyage des tables ERP des commandes (entêtes et lignes)
     */
    public void clearAllTablesERPOrders () {
        // Passing a null where clause to delete removes every row of the table, so both the order
        // headers and the order lines are emptied.
        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();

        db.delete(TABLE_NAME_ERP_ENTETEVENTE, null, null);
        db.delete(TABLE_NAME_ERP_LIGNEVENTE, null, null);

        db.close();
    }

    public void removeOrderFromERPTable (long orderId) {
        Log.i(LOG_TAG, "clearAllTablesERPOrders");

        // il faut retrouver le no de la commande (refnumber)
        Order order = getOrder(orderId);
        // The ERP tables are keyed by the order reference number, not by the local order id, so
        // the order is loaded first to obtain it.
        String refNo = order.getRefNumber();

        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getWritableDatabase();

        // clause pour supprimer dans table ENTETEVENTE
        String delStmt1 = "DELETE from " + TABLE_NAME_ERP_ENTETEVENTE + " WHERE " + COLUMN_ERP_ENTETEVENTE_NO + " = ?";
        Log.i(LOG_TAG, delStmt1);

        // The reference is bound as a parameter rather than concatenated into the SQL text; the
        // header row is deleted first, then the matching lines.
        db.execSQL(delStmt1, new Object[] { refNo });

        // clause de suppression dans table LIGNEVENTE
        String delStmt2 = "DELETE from " + TABLE_NAME_ERP_LIGNEVENTE + " WHERE " + COLUMN_ERP_LIGNEVENTE_DOCNO + " = ?";
        Log.i(LOG_TAG, delStmt2);

        db.execSQL(delStmt2, new Object[] { refNo });

        db.close();
    }

    /**
     * A product counts as on stock when a row with this SKU exists and is not both 'Rupture' and
     * 'NR'. For example, stockState 'Rupture' with any other state still returns true, while an
     * unknown SKU returns false.
     */
    public static boolean isProductOnStock(SQLiteDatabase db, String sku) {
        Cursor c = db.query(TABLE_NAME_PRODUCTS, new String[] { COLUMN_PRODUCT_SKU },
                COLUMN_PRODUCT_SKU + " = ? AND  NOT (" + COLUMN_PRODUCT_STOCK_STATE + " = 'Rupture' AND " + COLUMN_PRODUCT_STATE + " = 'NR' )",
                new String[] { sku }, null, null, null);
        boolean isInStock = c.getCount() > 0;
        if (c != null)
            c.close();
        return isInStock;
    }

    /**
     * Each cart line contributes qty * price * (100 - discount) / 100, rounded to two decimals
     * before summing. For example, qty 3, price 9.99 and discount 15 give 29.97 * 85 / 100 =
     * 25.4745, rounded to 25.47. The 100.0 literals force floating-point division, so integer
     * columns are not truncated.
     */
    public double getCartTotal(Long cartId){
        double total = 0;

        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();
        // SELECT SUM(ROUND(qty * price * (100 - discount_value ) / 100, 2)) FROM cartitems WHERE cart_id = ? GROUP BY cart_id
        Cursor c = db.query(TABLE_NAME_CARTITEM,
                new String[] { "SUM(ROUND(" + COLUMN_CARTITEM_QTY + " * " + COLUMN_CARTITEM_PRICE + " * (100.0 - " + COLUMN_CARTITEM_DISCOUNTVALUE + ") / 100.0 , 2))" },
                COLUMN_CARTITEM_CARTID + " = ?",
                new String[] { Long.toString(cartId) }, COLUMN_CARTITEM_CARTID, null, null);

        // With no lines for the cart, GROUP BY returns no row at all, so the cursor is after last
        // and total stays 0; a NULL sum is likewise treated as 0.
        c.moveToFirst();
        if (!c.isAfterLast() && !c.isNull(0))
            total = c.getDouble(0);

        if (c != null)
            c.close();
        db.close();

        return total;
    }

    public String[] getCatalogCategories() {
        // DISTINCT removes duplicate categories; with no ORDER BY, the order of the result is not
        // defined, and a NULL category appears as a single null entry.
        String query = "SELECT DISTINCT " + COLUMN_CATALOG_CATEGORY + " FROM " + TABLE_NAME_CATALOG;

        ArrayList<String> res = new ArrayList<String>();

        DatabaseHelper dh = new DatabaseHelper(CECTabletApp.getContext());
        SQLiteDatabase db = dh.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String category = cursor.getString(cursor.getColumnIndex(COLUMN_CATALOG_CATEGORY));
                res.add(category);
                cursor.moveToNext();
            }
            cursor.close();
        }
        db.close();

        // toArray fills the presized array and returns it, giving an empty array when the catalog
        // has no rows.
        String[] stockArr = new String[res.size()];
        stockArr = res.toArray(stockArr);
        return stockArr;
    }
}
