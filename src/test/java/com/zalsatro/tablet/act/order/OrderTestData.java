package com.zalsatro.tablet.act.order;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.act.CrmTestSupport;
import com.zalsatro.tablet.model.Cart;
import com.zalsatro.tablet.model.Order;
import com.zalsatro.tablet.model.OrderStatus;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Data of the order tests, written with SQL on the test's copy of the database: salesman 7 (may use
 * clearance), a French customer C0001 whose payment codes match the first payment entry, a German
 * customer D0001 without salesman, and three products:
 * VASE sold by 6, 10.00 € with tiers 12 -> 9.00 and 48 -> 8.00, state NR with 20 in stock and 4
 * coming (so 24 at most), DEEE eco-tax 0.50; COUPE 5.00 € sold by 1, ECO-PART M 0.20; KIT a bundle
 * (offer L) of two items.
 */
class OrderTestData {

	static final TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();

	static SQLiteDatabase db() {
		return SQLiteDatabase.openDatabase(CECTabletApp.getContext().getDatabasePath(TabletSocadisSqliteDAL.DB_NAME).getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
	}

	static void load() {
		SQLiteDatabase db = db();
		db.execSQL("INSERT INTO account (_id, name, login, password, access, phone, DiscClearance, country)"
				+ " VALUES (7, 'Paul Martin', 'martin', 'secret', 1, '0601020304', 1, 'FR')");
		db.execSQL("INSERT INTO company (company_code, company_name, commercial_code, country_code, address_invoice_1,"
				+ " address_invoice_2, zipcode, city, PaymentTermsCode, PaymentMethodCode, InvoiceDiscCode)"
				+ " VALUES ('C0001', 'FLEURS DU SUD', '7', 'FR', '12 rue des Lilas', 'BP 4', '13001', 'MARSEILLE', '30J', 'VIR', 'R5')");
		db.execSQL("INSERT INTO company (company_code, company_name, commercial_code, country_code, address_invoice_1,"
				+ " zipcode, city) VALUES ('D0001', 'BLUMEN GMBH', '', 'DE', 'Hauptstrasse 3', '80331', 'MUENCHEN')");
		db.execSQL("INSERT INTO products (sku, name, shortdescription, subcategory, price, salesunit, state, stockState, stockQty,"
				+ " stockNewQty, offer, ean, taxCode, taxType) VALUES ('VASE', 'Vase', 'Vase verre', 'JARDIN', 10, '6', 'NR', 'Dispo', 20, 4, '', '3760000000011', 'DEEE', '0.50')");
		db.execSQL("INSERT INTO pricetiers (sku, qty, price) VALUES ('VASE', 12, 9)");
		db.execSQL("INSERT INTO pricetiers (sku, qty, price) VALUES ('VASE', 48, 8)");
		db.execSQL("INSERT INTO products (sku, name, shortdescription, price, salesunit, state, stockQty, offer, taxCode, taxType)"
				+ " VALUES ('COUPE', 'Coupe', 'Coupe ronde', 5, '1', 'ACTIF', 100, '', 'ECO-PART M', '0.20')");
		db.execSQL("INSERT INTO products (sku, name, shortdescription, price, salesunit, state, stockQty, offer)"
				+ " VALUES ('KIT', 'Kit', 'Kit terrasse', 30, '1', 'ACTIF', 10, 'L')");
		db.execSQL("INSERT INTO bundle (_id, lineno, btype, productno, description, um, qty) VALUES ('KIT', '1', 2, 'POT', 'Pot terre', 'PCE', 2)");
		db.execSQL("INSERT INTO bundle (_id, lineno, btype, productno, description, um, qty) VALUES ('KIT', '2', 2, 'SOUCOUPE', 'Soucoupe', 'PCE', 2)");
		db.close();
		CECTabletApp.setCurrentLogin(dal.getLogin("7"));
	}

	/** A new cart for the customer filled as the catalogue does it: {sku, qty} pairs. */
	static Cart cart(String customer, Object... skuQty) {
		Cart cart = new Cart(-1, customer);
		for (int i = 0; i < skuQty.length; i += 2)
			cart.addNewItem(dal.getProduct((String) skuQty[i]), (Integer) skuQty[i + 1]);
		return cart;
	}

	/** Saves the cart as a draft order and returns that order. */
	static Order draft(Cart cart) {
		long cartId = dal.validateCart(cart, OrderStatus.DRAFT);
		for (Order order : dal.getOrders())
			if (order.getCartId() == cartId)
				return order;
		return null;
	}

	static long count(String sql, String... args) {
		SQLiteDatabase db = db();
		long n = DatabaseUtils.longForQuery(db, sql, args);
		db.close();
		return n;
	}

	static String text(String sql, String... args) {
		SQLiteDatabase db = db();
		String s = DatabaseUtils.stringForQuery(db, sql, args);
		db.close();
		return s;
	}

	static void exec(String sql, Object... args) {
		SQLiteDatabase db = db();
		db.execSQL(sql, args);
		db.close();
	}

	static long stock(String sku) {
		return count("SELECT stockQty FROM products WHERE sku = ?", sku);
	}

	static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	/** Answers the latest alert dialog with its positive button. */
	static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** A fresh view of row pos of the screen's list, bound by its adapter. */
	static View row(Activity activity, int pos) {
		ListView list = (ListView) activity.findViewById(R.id.mylist);
		return list.getAdapter().getView(pos, null, list);
	}

	/** Clicks an item of the screen's options menu; false when it is disabled. */
	static boolean menu(Activity activity, int id) {
		return CrmTestSupport.clickMenu(activity, id);
	}

	/**
	 * An order of the given status made as the screens make it: saved as a draft with a reference
	 * "7 REF" + cart id; from VALIDATED on, exported to the ERP tables and validated (stock taken);
	 * an exported, archived or deleted order then has its status set and its ERP rows gone, as after
	 * the FTP export.
	 */
	static Order order(OrderStatus status, Cart cart) {
		Order order = draft(cart);
		String ref = "7 REF" + order.getCartId();
		dal.updateOrderRefNumber(order.getId(), ref);
		if (status != OrderStatus.DRAFT) {
			dal.updateERPTablesFromOrder(order.getId(), CECTabletApp.getContext());
			dal.updateOrderStatus(order.getId(), OrderStatus.VALIDATED);
		}
		if (status.status() > OrderStatus.VALIDATED.status()) {
			dal.updateOrderStatus(order.getId(), status);
			dal.removeOrderFromERPTables(ref);
		}
		return dal.getOrder(order.getId());
	}
}
