/*
 * Drives the order checkout and signature screens under Robolectric against a draft order built
 * from the shared test data, then checks what reaches the database. Each test opens a screen on
 * the order id made in setUp and acts on its widgets, dialogs and options menu. It then reads back
 * the order, the ERP header and line tables, the cart items and the product stock with raw SQL.
 * The click and yes helpers drain the main looper, so dialog answers and posted work have run
 * before the asserts.
 */
package com.zalsatro.tablet.act.order;

import static com.zalsatro.tablet.act.order.OrderTestData.click;
import static com.zalsatro.tablet.act.order.OrderTestData.count;
import static com.zalsatro.tablet.act.order.OrderTestData.dal;
import static com.zalsatro.tablet.act.order.OrderTestData.idle;
import static com.zalsatro.tablet.act.order.OrderTestData.menu;
import static com.zalsatro.tablet.act.order.OrderTestData.stock;
import static com.zalsatro.tablet.act.order.OrderTestData.text;
import static com.zalsatro.tablet.act.order.OrderTestData.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.Order;
import com.zalsatro.tablet.model.OrderStatus;
import com.zalsatro.tablet.services.PermanentStorageService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderCheckoutActivityTest {

	/**
	 * The draft made in setUp; its id is what open() passes to the screen and what every assert
	 * reads back.
	 */
	private Order order;

	@Before
	public void setUp() {
		// Inserts salesman 7, customers C0001 and D0001 and the VASE, COUPE and KIT products, then
		// logs in as salesman 7.
		OrderTestData.load();
		// 12 VASE and 10 COUPE for C0001, saved as a draft; the stock asserts start from 20 VASE
		// and 100 COUPE.
		order = OrderTestData.draft(OrderTestData.cart("C0001", "VASE", 12, "COUPE", 10));
	}

	private OrderCheckoutActivity open() {
		// The screen finds its order through the _ORDER_ID extra; setup() runs create, start and
		// resume, so the views are bound before the test touches them.
		Intent intent = new Intent().putExtra("_ORDER_ID", order.getId());
		return Robolectric.buildActivity(OrderCheckoutActivity.class, intent).setup().get();
	}

	/**
	 * Feeds the pad one stroke of down, move and up at rising coordinates, 10 ms apart, all
	 * sharing one down time as a single real touch would.
	 */
	private static void sign(View pad) {
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 80, 0));
	}

	/**
	 * The query is built by concatenation, so the where clause must carry its own quotes, as the
	 * callers' literals do.
	 */
	private String cell(String column, String table, String where) {
		return text("SELECT " + column + " FROM " + table + " WHERE " + where);
	}

	@Test
	public void commitWritesTheErpOrderValidatesAndTakesStock() {
		OrderCheckoutActivity screen = open();
		// Read after open(); the pattern wants a leading 7 and six space-separated two-digit
		// groups, and this same value keys the ERP rows checked below.
		String ref = dal.getOrder(order.getId()).getRefNumber();
		assertTrue(ref, ref.matches("7 \\d\\d \\d\\d \\d\\d \\d\\d \\d\\d \\d\\d"));
		// The customer's payment codes match the first payment entry, shown as text.
		assertEquals("VIR / 30J", ((TextView) screen.findViewById(R.id.TextViewPayment)).getText().toString());

		// In the delivery date dialog, radioDate selects an explicit date; DatePicker months count
		// from zero, so month 5 comes back as 06 in the ERP header.
		click(screen, R.id.editDeliveryDate);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		picker.findViewById(R.id.radioDate).performClick();
		((DatePicker) picker.findViewById(R.id.dpShippingDate)).updateDate(2030, 5, 20);
		yes();
		((Spinner) screen.findViewById(R.id.spinnerFee)).setSelection(2);
		((EditText) screen.findViewById(R.id.editComment2)).setText("Livrer le matin");
		// Without the _DisplayOrderSignature flag stored, unlike in the signature test, save
		// validates here with no pad dialog and starts OrderActivity.
		menu(screen, R.id.menu_save);

		assertEquals(OrderStatus.VALIDATED, dal.getOrder(order.getId()).getStatus());
		assertEquals(OrderActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		String header = "No = '" + ref + "'";
		assertEquals("C0001", cell("SelltoCustomerNo", "erp_ENTETEVENTE", header));
		assertEquals("20/06/2030", cell("RequestedDeliveryDate", "erp_ENTETEVENTE", header));
		assertEquals("30J", cell("PaymentTermsCode", "erp_ENTETEVENTE", header));
		assertEquals("VIR", cell("PaymentMethodCode", "erp_ENTETEVENTE", header));
		assertEquals("Livrer le matin", cell("Comment2", "erp_ENTETEVENTE", header));
		// One line per item, the delivery fee included.
		String lines = "DocumentNo = '" + ref + "'";
		// Three lines: VASE, COUPE and the PORT fee line from spinner position 2, priced 50.0.
		assertEquals(3, count("SELECT COUNT(*) FROM erp_LIGNEVENTE WHERE " + lines));
		assertEquals("50.0", cell("UnitPrice", "erp_LIGNEVENTE", lines + " AND No = 'PORT'"));
		// Validation takes the ordered quantities out of stock: 20 - 12 = 8 VASE and 100 - 10 = 90
		// COUPE.
		assertEquals(8, stock("VASE"));
		assertEquals(90, stock("COUPE"));
	}

	@Test
	public void signatureIsSavedAsPngInTheOrder() {
		// Stored before open(), so it is in place when the screen starts; with it, save shows the
		// signature pad dialog taken below.
		new PermanentStorageService().SaveIntValue("_DisplayOrderSignature", 1);
		OrderCheckoutActivity screen = open();

		menu(screen, R.id.menu_save);
		AlertDialog pad = ShadowAlertDialog.getLatestAlertDialog();
		sign(pad.findViewById(R.id.signatureView));
		pad.findViewById(R.id.btnSave).performClick();
		// The pad's save may post work, so the looper is drained before the order is checked.
		idle();

		assertEquals(OrderStatus.VALIDATED, dal.getOrder(order.getId()).getStatus());
		// The first four bytes of any PNG file are its signature 89 50 4E 47, so this proves the
		// stored blob is a PNG and not merely non-null.
		assertEquals(1, count("SELECT COUNT(*) FROM [order] WHERE _id = ? AND hex(substr(signature, 1, 4)) = '89504E47'",
				Long.toString(order.getId())));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void pageClearButtonClearsThePagePad() {
		OrderCheckoutActivity screen = open();
		// btnShowSignature puts a signature pad on the checkout page itself, a MyView whose
		// drawing lives in mBitmap.
		click(screen, R.id.btnShowSignature);
		OrderSignatureActivity.MyView pad = (OrderSignatureActivity.MyView) screen.findViewById(R.id.signatureView);
		sign(pad);
		Bitmap signed = pad.mBitmap;

		click(screen, R.id.btnClear);

		// Clearing swaps in a new bitmap, so object identity is compared rather than pixels.
		assertNotSame(signed, pad.mBitmap);
	}

	@Test
	public void deliveryFeeIsAPortLineOfTheCart() {
		// Indexed by spinner position: position 0 means no fee and so no PORT line, and positions
		// 1 to 4 give the price the PORT cart item must carry.
		String[] fees = { null, "30.0", "50.0", "100.0", "200.0" };
		// Each pass reopens the same order, so each one replaces the previous PORT line; ending on
		// 0 checks that choosing no fee removes the line that position 3 added.
		for (int fee : new int[] { 4, 1, 2, 3, 0 }) {
			OrderCheckoutActivity screen = open();
			((Spinner) screen.findViewById(R.id.spinnerFee)).setSelection(fee);
			// Back, "save?" yes: the details are saved and the signature screen opens.
			screen.onBackPressed();
			idle();
			yes();
			assertEquals(OrderSignatureActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			// The fee lives in the draft's cart items, not in the ERP tables, since this test
			// never validates the order.
			String cartPort = "cart_id = " + order.getCartId() + " AND product_sku = 'PORT'";
			if (fees[fee] == null)
				assertEquals(0, count("SELECT COUNT(*) FROM cartitems WHERE " + cartPort));
			else
				assertEquals(fees[fee], cell("price", "cartitems", cartPort));
		}
		// Saving the details on Back leaves the order a draft through all five passes.
		assertEquals(OrderStatus.DRAFT, dal.getOrder(order.getId()).getStatus());
	}

	@Test
	public void signatureScreenSignsAndValidatesTheOrder() {
		// A salesperson with no account on the tablet is written as the placeholder 9999.
		OrderTestData.exec("UPDATE company SET commercial_code = '12' WHERE company_code = 'C0001'");
		// The checkout screen is opened first, then the signature screen is built for the same
		// order id.
		open();
		Intent intent = new Intent().putExtra("_ORDER_ID", order.getId());
		OrderSignatureActivity screen = Robolectric.buildActivity(OrderSignatureActivity.class, intent).setup().get();

		sign(screen.findViewById(R.id.signatureView));
		click(screen, R.id.btnSave);

		assertEquals(OrderStatus.VALIDATED, dal.getOrder(order.getId()).getStatus());
		assertEquals(1, count("SELECT COUNT(*) FROM [order] WHERE _id = ? AND signature IS NOT NULL", Long.toString(order.getId())));
		// Two ERP lines, for VASE and COUPE; no fee was picked, so there is no PORT line.
		assertEquals(2, count("SELECT COUNT(*) FROM erp_LIGNEVENTE"));
		assertEquals("9999", text("SELECT SalespersonCode FROM erp_ENTETEVENTE"));
		assertEquals(OrderActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
