/*
 * Tests of the order list screen and of what its row taps and buttons do to order status, stock,
 * and the ERP header and line tables. setUp loads the shared data from OrderTestData and saves
 * five orders, one per status, each on its own cart. Helpers find an order's row by id in the list
 * adapter, then check its box or tap it. Results are read back through the DAL, counted with SQL,
 * or taken from the class of the next activity the screen starts. The last test walks from the
 * home screen through the customer sheet and the catalogue to the cart.
 */
package com.zalsatro.tablet.act.order;

import static com.zalsatro.tablet.act.order.OrderTestData.click;
import static com.zalsatro.tablet.act.order.OrderTestData.count;
import static com.zalsatro.tablet.act.order.OrderTestData.dal;
import static com.zalsatro.tablet.act.order.OrderTestData.exec;
import static com.zalsatro.tablet.act.order.OrderTestData.idle;
import static com.zalsatro.tablet.act.order.OrderTestData.stock;
import static com.zalsatro.tablet.act.order.OrderTestData.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.act.HomeActivity;
import com.zalsatro.tablet.act.customer.CompanyViewActivity;
import com.zalsatro.tablet.act.customer.CustomersListActivity;
import com.zalsatro.tablet.act.gallery.GalleryFragmentActivity;
import com.zalsatro.tablet.act.gallery.GalleryLevel2Activity;
import com.zalsatro.tablet.model.Order;
import com.zalsatro.tablet.model.OrderStatus;
import com.zalsatro.tablet.services.PermanentStorageService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

	/**
	 * Only the three orders the list shows by default are kept; the deleted and archived ones
	 * exist for the counts and the stock.
	 */
	private Order draft, validated, exported;

	@Before
	public void setUp() {
		OrderTestData.load();
		// Draft and validated orders belong to C0001, the exported one to D0001.
		draft = OrderTestData.order(OrderStatus.DRAFT, OrderTestData.cart("C0001", "VASE", 6));
		validated = OrderTestData.order(OrderStatus.VALIDATED, OrderTestData.cart("C0001", "COUPE", 4));
		exported = OrderTestData.order(OrderStatus.EXPORTED, OrderTestData.cart("D0001", "VASE", 12));
		OrderTestData.order(OrderStatus.DELETED, OrderTestData.cart("C0001", "COUPE", 1));
		OrderTestData.order(OrderStatus.ARCHIVED, OrderTestData.cart("D0001", "COUPE", 1));
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.mylist);
	}

	/**
	 * Linear scan by id over the adapter; returns -1 when the order is not listed.
	 */
	private static int position(Activity screen, Order order) {
		ListView list = list(screen);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Order) list.getAdapter().getItem(i)).getId() == order.getId())
				return i;
		return -1;
	}

	private static void check(Activity screen, Order order) {
		((CheckBox) OrderTestData.row(screen, position(screen, order)).findViewById(R.id.column1)).setChecked(true);
	}

	/**
	 * The main looper is idled after the click, so the confirmation dialog the tap opens is there
	 * for yes().
	 */
	private static void tap(Activity screen, Order order) {
		int pos = position(screen, order);
		list(screen).performItemClick(OrderTestData.row(screen, pos), pos, pos);
		idle();
	}

	/**
	 * Class name of the next activity the screen started; with none started,
	 * getNextStartedActivity returns null and this throws.
	 */
	private static String next(Activity screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void listShowsDeletedAndArchivedOnlyWhenTheSettingAsks() {
		OrderActivity screen = Robolectric.setupActivity(OrderActivity.class);
		// Draft, validated and exported are listed; deleted and archived are hidden.
		assertEquals(3, list(screen).getAdapter().getCount());
		View row = OrderTestData.row(screen, position(screen, draft));
		assertEquals("C0001-FLEURS DU SUD", ((TextView) row.findViewById(R.id.column3o)).getText().toString());
		assertEquals("Brouillon", ((TextView) row.findViewById(R.id.column5o)).getText().toString());
		// Six vases at 10.00 each.
		assertEquals("60.00€", ((TextView) row.findViewById(R.id.column6o)).getText().toString());

		new PermanentStorageService().SaveIntValue("_DisplayDeletedOrders", 1);
		// A fresh screen lists all five once the setting is 1.
		assertEquals(5, list(Robolectric.setupActivity(OrderActivity.class)).getAdapter().getCount());
	}

	@Test
	public void draftOpensInTheCart() {
		// A PORT line of 30 is added to the draft's cart straight in SQL.
		exec("INSERT INTO cartitems (cart_id, product_sku, qty, price) VALUES (?, 'PORT', 1, 30)", draft.getCartId());
		OrderActivity screen = Robolectric.setupActivity(OrderActivity.class);
		tap(screen, draft);
		yes();

		// Confirming makes the draft's cart the current cart, opens the cart screen and closes the
		// list.
		assertEquals(draft.getCartId().longValue(), CECTabletApp.getCurrentCart().getId());
		assertEquals(OrderCartActivity.class.getName(), next(screen));
		assertTrue(screen.isFinishing());

		// Its delivery fee line has no product: tapping it opens no picture.
		OrderCartActivity cart = Robolectric.setupActivity(OrderCartActivity.class);
		// Row 1 is the PORT line, after the vase.
		TextView fee = (TextView) OrderTestData.row(cart, 1).findViewById(R.id.column1o);
		assertEquals("PORT", fee.getText().toString());
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		fee.performClick();
		// The latest dialog is the same object, so the tap opened none.
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void validatedOrderBackToDraftReturnsStockAndDropsErpRows() {
		// 4 + 1 + 1 taken by the validated, the deleted and the archived orders.
		assertEquals(94, stock("COUPE"));
		// The validated order has one ERP line under its reference number.
		assertEquals(1, count("SELECT COUNT(*) FROM erp_LIGNEVENTE WHERE DocumentNo = ?", validated.getRefNumber()));
		OrderActivity screen = Robolectric.setupActivity(OrderActivity.class);
		tap(screen, validated);
		yes();

		assertEquals(OrderStatus.DRAFT, dal.getOrder(validated.getId()).getStatus());
		// 94 + 4: the validated order's COUPE goes back to stock, while the deleted and archived
		// orders keep their 2.
		assertEquals(98, stock("COUPE"));
		assertEquals(0, count("SELECT COUNT(*) FROM erp_ENTETEVENTE WHERE No = ?", validated.getRefNumber()));
		assertEquals(0, count("SELECT COUNT(*) FROM erp_LIGNEVENTE WHERE DocumentNo = ?", validated.getRefNumber()));
	}

	@Test
	public void onlyExportedOrdersAreArchived() {
		OrderActivity screen = Robolectric.setupActivity(OrderActivity.class);
		check(screen, exported);
		check(screen, validated);
		// Both exported and validated are checked, but only exported becomes ARCHIVED. The
		// validated one stays, two toasts are shown, and the list drops from three rows to two.
		click(screen, R.id.btnArchiveOrder);

		assertEquals(OrderStatus.ARCHIVED, dal.getOrder(exported.getId()).getStatus());
		assertEquals(OrderStatus.VALIDATED, dal.getOrder(validated.getId()).getStatus());
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(2, list(screen).getAdapter().getCount());

		// The status header sorts the list as it stands after the archive, one way then the other.
		View status = screen.findViewById(R.id.column5o_container);
		status.performClick();
		long first = ((Order) list(screen).getAdapter().getItem(0)).getId();
		status.performClick();
		// With two rows, the second click puts the other order first.
		assertNotEquals(first, ((Order) list(screen).getAdapter().getItem(0)).getId());
	}

	@Test
	public void deleteMarksTheOrderAndDropsItsErpRows() {
		OrderActivity screen = Robolectric.setupActivity(OrderActivity.class);
		check(screen, validated);
		// After confirmation the validated order is DELETED, its ERP lines are gone and the list
		// screen finishes.
		click(screen, R.id.btnRemoveOrder);
		yes();

		assertEquals(OrderStatus.DELETED, dal.getOrder(validated.getId()).getStatus());
		assertEquals(0, count("SELECT COUNT(*) FROM erp_LIGNEVENTE WHERE DocumentNo = ?", validated.getRefNumber()));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void resetUnexportedRebuildsErpRowsWithoutTakingStockAgain() {
		assertEquals(8, stock("VASE"));
		OrderActivity screen = Robolectric.setupActivity(OrderActivity.class);
		check(screen, exported);
		// The exported order goes back to VALIDATED with one ERP header and one line rebuilt,
		// while VASE stock stays at 8.
		click(screen, R.id.btnResetStatusOrder);

		assertEquals(OrderStatus.VALIDATED, dal.getOrder(exported.getId()).getStatus());
		assertEquals(1, count("SELECT COUNT(*) FROM erp_ENTETEVENTE WHERE No = ?", exported.getRefNumber()));
		assertEquals(1, count("SELECT COUNT(*) FROM erp_LIGNEVENTE WHERE DocumentNo = ?", exported.getRefNumber()));
		assertEquals(8, stock("VASE"));
	}

	@Test
	public void printOpensTheSheetOfTheCheckedOrder() {
		OrderActivity screen = Robolectric.setupActivity(OrderActivity.class);
		check(screen, exported);
		click(screen, R.id.btnPrintOrder);

		Intent sheet = shadowOf(screen).getNextStartedActivity();
		assertEquals(OrderHTMLActivity.class.getName(), sheet.getComponent().getClassName());
		// The sheet receives the exported order's id under "_ORDER_ID".
		assertEquals(exported.getId(), sheet.getLongExtra("_ORDER_ID", -1));
	}

	@Test
	public void newOrderFromHomeForACustomerFilledFromTheCatalogue() {
		// VASE gets a category, an image and a catalogue page so that the gallery can show it.
		OrderTestData.exec("UPDATE products SET category = 'Déco', image = 'VASE.JPG', imagecount = 1 WHERE sku = 'VASE'");
		OrderTestData.exec("INSERT INTO catalog (page, listProducts, imageFull, category) VALUES (1, 'VASE', '', 'Déco')");
		// Home's "Commandes" shortcut opens the order list.
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		GridView shortcuts = (GridView) home.findViewById(R.id.myGrid);
		// Finds the shortcut by its title text; if none reads "Commandes", nothing is clicked and
		// next(home) throws.
		for (int i = 0; i < shortcuts.getAdapter().getCount(); i++)
			if (((TextView) shortcuts.getAdapter().getView(i, null, shortcuts).findViewById(R.id.textTitle)).getText().toString().equals("Commandes"))
				shortcuts.performItemClick(null, i, i);
		assertEquals(OrderActivity.class.getName(), next(home));

		OrderActivity screen = Robolectric.setupActivity(OrderActivity.class);
		click(screen, R.id.btnStartOrder);
		assertEquals(CustomersListActivity.class.getName(), next(screen));

		// The customer's sheet, as the customer list opens it.
		Intent sheet = new Intent(CECTabletApp.getContext(), CompanyViewActivity.class).putExtra(CompanyViewActivity.CUSTOMER_KEY_ID, "C0001");
		CompanyViewActivity company = Robolectric.buildActivity(CompanyViewActivity.class, sheet).setup().get();
		// menu returns whether the item was handled; starting the order makes a cart for C0001
		// current and opens the gallery.
		assertTrue(OrderTestData.menu(company, R.id.menu_customer_start_order));
		assertEquals("C0001", CECTabletApp.getCurrentCart().getCustomerCode());
		Intent catalogue = shadowOf(company).getNextStartedActivity();
		assertEquals(GalleryFragmentActivity.class.getName(), catalogue.getComponent().getClassName());

		GalleryFragmentActivity gallery = Robolectric.buildActivity(GalleryFragmentActivity.class, catalogue).setup().get();
		// Idling lets the gallery fill its grid before position 0 is clicked.
		idle();
		GridView grid = (GridView) gallery.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		Intent product = shadowOf(gallery).getNextStartedActivity();
		GalleryLevel2Activity detail = Robolectric.buildActivity(GalleryLevel2Activity.class, product).setup().get();
		click(detail, R.id.btnAddToCart);
		// One add puts one sales unit of 6 vases in the cart, the same step the cart screen's plus
		// button takes.
		assertEquals(6, CECTabletApp.getCurrentCart().getItem("VASE").getQty());

		// With a cart in progress the order list hands over to the cart.
		OrderActivity orders = Robolectric.setupActivity(OrderActivity.class);
		// The list does not stay open: with a cart in progress it starts the cart screen right
		// away.
		assertEquals(OrderCartActivity.class.getName(), next(orders));
		OrderCartActivity cart = Robolectric.setupActivity(OrderCartActivity.class);
		assertEquals("VASE", ((TextView) OrderTestData.row(cart, 0).findViewById(R.id.column1o)).getText().toString());
	}
}
