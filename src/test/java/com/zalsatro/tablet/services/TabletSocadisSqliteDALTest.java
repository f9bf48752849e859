/*
 * Tests TabletSocadisSqliteDAL's cart validation and the stock bookkeeping it does on order status
 * changes. setUp logs in account 7 and inserts SKU1 with stock 20 and SKU2 with stock 8 directly
 * into the database. validatedCart validates a draft cart for C0001 holding 3 of SKU1 and 2 of
 * SKU2, and orderOfCart finds the resulting order by its cart id.
 */
package com.zalsatro.tablet.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.model.Cart;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.model.Order;
import com.zalsatro.tablet.model.OrderStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabletSocadisSqliteDALTest {

	/**
	 * The singleton works on the same database file that setUp opens as db, so rows inserted there
	 * are visible to it.
	 */
	private final TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		// The order created later must carry this account id, 7.
		CECTabletApp.setCurrentLogin(new Login(7));
		db = SQLiteDatabase.openDatabase(CECTabletApp.getContext().getDatabasePath(TabletSocadisSqliteDAL.DB_NAME).getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("INSERT INTO products (sku, name, price, stockQty, state, offer) VALUES ('SKU1', 'Vase', 10, 20, 'ACTIF', '')");
		db.execSQL("INSERT INTO products (sku, name, price, stockQty, state, offer) VALUES ('SKU2', 'Coupe', 5, 8, 'ACTIF', '')");
	}

	private long stock(String sku) {
		return DatabaseUtils.longForQuery(db, "SELECT stockQty FROM products WHERE sku = ?", new String[] { sku });
	}

	private Order orderOfCart(long cartId) {
		// Scans every order and returns null when none has this cart id.
		for (Order order : dal.getOrders())
			if (order.getCartId() == cartId)
				return order;
		return null;
	}

	private long validatedCart() {
		Cart cart = new Cart(-1, "C0001");
		cart.addNewItem("SKU1", 3);
		cart.addNewItem("SKU2", 2);
		// The returned cart id is checked to be non-negative by the first test.
		return dal.validateCart(cart, OrderStatus.DRAFT);
	}

	@Test
	public void validateCartWritesCartItemsAndOrder() {
		long cartId = validatedCart();

		assertTrue(cartId >= 0);
		// One line per SKU added, so the count is 2.
		assertEquals(2, dal.getCart(cartId).getCount());
		Order order = orderOfCart(cartId);
		assertEquals(OrderStatus.DRAFT, order.getStatus());
		assertEquals("C0001", order.getCustomerCode());
		assertEquals(7L, order.getAccountId().longValue());
	}

	@Test
	public void validatingTakesStockAndDraftReturnsIt() {
		long orderId = orderOfCart(validatedCart()).getId();

		// Validating takes stock: SKU1 goes from 20 − 3 = 17 and SKU2 from 8 − 2 = 6.
		assertTrue(dal.updateOrderStatus(orderId, OrderStatus.VALIDATED));
		assertEquals(17, stock("SKU1"));
		assertEquals(6, stock("SKU2"));

		// Moving back to DRAFT returns the quantities, restoring 20 and 8.
		assertTrue(dal.updateOrderStatus(orderId, OrderStatus.DRAFT));
		assertEquals(20, stock("SKU1"));
		assertEquals(8, stock("SKU2"));
	}
}
