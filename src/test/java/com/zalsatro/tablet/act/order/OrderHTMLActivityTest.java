/*
 * Builds draft or validated orders through OrderTestData, opens the HTML order screen on each, and
 * checks the sheet file it writes and the print intent it sends. The sheet is read from the HTML
 * folder as order<id>.html right after setup(), so the screen must write it while it starts.
 */
package com.zalsatro.tablet.act.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.Cart;
import com.zalsatro.tablet.model.CartItem;
import com.zalsatro.tablet.model.Order;
import com.zalsatro.tablet.model.OrderStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OrderHTMLActivityTest {

	@Before
	public void setUp() {
		OrderTestData.load();
	}

	private static OrderHTMLActivity open(Order order) {
		Intent intent = new Intent().putExtra("_ORDER_ID", order.getId());
		return Robolectric.buildActivity(OrderHTMLActivity.class, intent).setup().get();
	}

	private static File sheet(Order order) {
		return new File(CECTabletApp.getFolderPath("HTML"), "order" + order.getId() + ".html");
	}

	/**
	 * Opens the screen only for its side effect of writing the sheet, then reads the file as UTF-8
	 * so accented text compares.
	 */
	private static String html(Order order) throws Exception {
		open(order);
		return new String(Files.readAllBytes(sheet(order).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void germanSheetWithBundleAndEcoTaxRowsIsWrittenAndPrinted() throws Exception {
		// D0001 is the German customer, which brings the German labels asserted below; KIT adds
		// bundle rows for POT and SOUCOUPE.
		Cart cart = OrderTestData.cart("D0001", "VASE", 12, "COUPE", 10, "KIT", 1);
		CartItem coupe = cart.getItem("COUPE");
		// Discount type 1 with value 10 shows as 10% on the COUPE row.
		coupe.setDiscountType(1, 0, 0);
		coupe.setDiscountValue(10);
		Order order = OrderTestData.order(OrderStatus.VALIDATED, cart);
		OrderTestData.exec("UPDATE [order] SET comment2 = 'Bitte liefern' WHERE _id = ?", order.getId());

		OrderHTMLActivity screen = open(order);
		String html = new String(Files.readAllBytes(sheet(order).toPath()), StandardCharsets.UTF_8);

		assertTrue(html.contains("Kunden - Nr : D0001"));
		assertTrue(html.contains("Liefertermin"));
		assertTrue(html.contains(">Art.-Nr.</th>"));
		assertTrue(html.contains("9999 NC NC"));
		assertTrue(html.contains("Vase verre (3760000000011)"));
		// Eco-tax rows: VASE's DEEE 0.50 times 12 gives 6.00, and COUPE's 0.20 times 10 gives
		// 2.00.
		assertTrue(html.contains("+6.00(**)"));
		assertTrue(html.contains("+2.00(*)"));
		assertTrue(html.contains("<td>Spécial</td>"));
		assertTrue(html.contains(">10%<"));
		assertTrue(html.contains(">POT</div>") && html.contains(">Pot terre<") && html.contains(">SOUCOUPE</div>"));
		assertTrue(html.contains("Bemerkungen : Bitte liefern"));

		// Printing hands the written sheet file to an outside app as an HTML view intent addressed
		// to a fixed package.
		OrderTestData.menu(screen, R.id.menu_order_print);
		Intent print = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, print.getAction());
		assertEquals("com.dynamixsoftware.printershare", print.getPackage());
		assertEquals(Uri.fromFile(sheet(order)), print.getData());
		assertEquals("text/html", print.getType());
	}

	@Test
	public void pagesOf25Rows() throws Exception {
		Cart cart = new Cart(-1, "C0001");
		for (int i = 0; i < 25; i++)
			cart.addNewItem("COUPE", 1);
		String html = html(OrderTestData.order(OrderStatus.DRAFT, cart));
		// 25 rows fill exactly one page and a 26th starts a second, so the footer counts pages as
		// rows divided by 25, rounded up.
		assertTrue(html.contains("Page 1 / 1"));
		assertFalse(html.contains("Page 2"));

		cart = new Cart(-1, "C0001");
		for (int i = 0; i < 26; i++)
			cart.addNewItem("COUPE", 1);
		html = html(OrderTestData.order(OrderStatus.DRAFT, cart));
		assertTrue(html.contains("Page 1 / 2"));
		assertTrue(html.contains("Page 2 / 2"));
	}
}
