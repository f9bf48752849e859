/*
 * Tests of the cart screen: quantity steps and tier prices, the discount dialog, removing rows,
 * putting the cart aside as a draft, customer info, switching to another draft and validating.
 * open() makes a cart built by OrderTestData the app's current cart and sets up the screen on it.
 * Helpers then check row boxes and drive the discount dialog through its spinners and buttons. The
 * cart and screen fields are filled only by open, so each test calls it before any helper.
 */
package com.zalsatro.tablet.act.order;

import static com.zalsatro.tablet.act.order.OrderTestData.click;
import static com.zalsatro.tablet.act.order.OrderTestData.count;
import static com.zalsatro.tablet.act.order.OrderTestData.dal;
import static com.zalsatro.tablet.act.order.OrderTestData.idle;
import static com.zalsatro.tablet.act.order.OrderTestData.menu;
import static com.zalsatro.tablet.act.order.OrderTestData.row;
import static com.zalsatro.tablet.act.order.OrderTestData.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.act.history.HistoryActivity;
import com.zalsatro.tablet.model.Cart;
import com.zalsatro.tablet.model.CartItem;
import com.zalsatro.tablet.model.Order;
import com.zalsatro.tablet.model.OrderStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderCartActivityTest {

	private Cart cart;
	private OrderCartActivity screen;

	@Before
	public void setUp() {
		OrderTestData.load();
	}

	/**
	 * The cart is made current before the screen is set up, and the same object is kept so tests
	 * can read its items after taps.
	 */
	private void open(Cart current) {
		cart = current;
		CECTabletApp.setCurrentCart(cart);
		screen = Robolectric.setupActivity(OrderCartActivity.class);
	}

	private String total() {
		return ((TextView) screen.findViewById(R.id.tvTotalPriceOrder)).getText().toString();
	}

	private void check(int pos) {
		((CheckBox) row(screen, pos).findViewById(R.id.column1)).setChecked(true);
	}

	/** Opens the discount dialog on the checked rows, picks a type and a percentage position, then presses a button. */
	private void discount(int type, int prtSpinner, int prtPos, int button) {
		click(screen, R.id.btnAddDiscountToCart);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.spinnerDiscountType)).setSelection(type);
		idle();
		// A spinner id of 0 means the chosen type has no percentage list, as for types 0 and 7.
		// Each selection is followed by idle so the dialog's reaction runs before the next step.
		if (prtSpinner != 0) {
			((Spinner) dialog.findViewById(prtSpinner)).setSelection(prtPos);
			idle();
		}
		dialog.findViewById(button).performClick();
		idle();
	}

	@Test
	public void quantityStepsBySalesUnitWithinStockAndTakesTierPrice() {
		open(OrderTestData.cart("C0001", "VASE", 6, "COUPE", 2));
		CartItem vase = cart.getItem("VASE");
		View vaseRow = row(screen, 0);

		// One press adds a sales unit of 6; at 12 the unit price drops to the 9 tier, so the total
		// is 12 x 9 + 10 for the two coupes.
		vaseRow.findViewById(R.id.btnQtyPlusOne).performClick();
		assertEquals(12, vase.getQty());
		assertEquals(9.0, vase.getUnitPrice(), 0.001);
		assertEquals("Total HT : 118.00 €", total());

		vaseRow.findViewById(R.id.btnQtyPlusOne).performClick();
		vaseRow.findViewById(R.id.btnQtyPlusOne).performClick();
		assertEquals(24, vase.getQty());
		// 30 would pass the 20 in stock plus the 4 coming.
		vaseRow.findViewById(R.id.btnQtyPlusOne).performClick();
		assertEquals(24, vase.getQty());
		assertEquals("Stock insuffisant", ShadowToast.getTextOfLatestToast());

		vaseRow.findViewById(R.id.btnQtyMinusOne).performClick();
		vaseRow.findViewById(R.id.btnQtyMinusOne).performClick();
		vaseRow.findViewById(R.id.btnQtyMinusOne).performClick();
		// Three presses step back through 18 and 12 to 6; below 12 the base price of 10 returns,
		// giving 6 x 10 + 10 = 70.
		assertEquals(6, vase.getQty());
		assertEquals(10.0, vase.getUnitPrice(), 0.001);
		assertEquals("Total HT : 70.00 €", total());

		// A row on the base price keeps it at the tier: Remise client 5 %, then 12 x 10 x 0.95.
		check(0);
		discount(8, R.id.spinnerDiscountCustomerPrt, 2, R.id.btnValid);
		row(screen, 0).findViewById(R.id.btnQtyPlusOne).performClick();
		assertEquals(10.0, vase.getUnitPrice(), 0.001);
		assertEquals(114.0, vase.getTotalPrice(), 0.001);
	}

	@Test
	public void discountOnARowOnTheWholeCartAndCancel() {
		open(OrderTestData.cart("C0001", "VASE", 12, "COUPE", 10));
		// 12 x 9 for the vases plus 10 x 5 for the coupes.
		assertEquals("Total HT : 158.00 €", total());

		// Prix quantité on the vase: the first tier's 10 % off the base price, 12 x 10 x 0.90.
		check(0);
		discount(7, 0, 0, R.id.btnValid);
		// The same 108 as the tier price gives, but reached from the base price.
		assertEquals(108.0, cart.getItem("VASE").getTotalPrice(), 0.001);

		// Spécial 15 % on the vase: taken on the base price, 12 x 10 x 0.85.
		discount(1, R.id.spinnerDiscountPrt, 2, R.id.btnValid);
		assertEquals(102.0, cart.getItem("VASE").getTotalPrice(), 0.001);
		// The coupes keep their 50: 102 + 50.
		assertEquals("Total HT : 152.00 €", total());

		// Spécial 15 %, then Offert, then back to Spécial in the same dialog: 15 % again.
		click(screen, R.id.btnAddDiscountToCart);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner type = (Spinner) dialog.findViewById(R.id.spinnerDiscountType);
		type.setSelection(1);
		idle();
		((Spinner) dialog.findViewById(R.id.spinnerDiscountPrt)).setSelection(2);
		idle();
		type.setSelection(4);
		idle();
		type.setSelection(1);
		idle();
		dialog.findViewById(R.id.btnValid).performClick();
		idle();
		assertEquals(102.0, cart.getItem("VASE").getTotalPrice(), 0.001);

		// Cancel leaves the checked row as it was.
		CheckBox all = (CheckBox) screen.findViewById(R.id.column1);
		// The header box checks every row; ticking then unticking it clears all checks, so only
		// the coupe row is checked for the cancel.
		all.setChecked(true);
		all.setChecked(false);
		check(1);
		discount(0, 0, 0, R.id.btnCancel);
		CartItem coupe = cart.getItem("COUPE");
		assertEquals(0, coupe.getDiscountType());
		// After the cancel the coupe keeps type 0 and 10 x 5.
		assertEquals(50.0, coupe.getTotalPrice(), 0.001);

		// Remise client 5 % on every row through "check all".
		all.setChecked(true);
		discount(8, R.id.spinnerDiscountCustomerPrt, 2, R.id.btnValid);
		assertEquals(8, coupe.getDiscountType());
		// Vase 12 x 10 x 0.95 = 114 and coupe 50 x 0.95 = 47.50 give 161.50.
		assertEquals("Total HT : 161.50 €", total());
	}

	@Test
	public void removeCheckedRowThenPutAsideAsDraft() {
		open(OrderTestData.cart("C0001", "VASE", 6, "COUPE", 2));

		check(1);
		click(screen, R.id.btnRemoveCurrentCart);
		yes();
		// The checked COUPE row is removed after confirmation, leaving 6 vases at 10.
		assertEquals(1, cart.getCount());
		assertEquals("Total HT : 60.00 €", total());

		click(screen, R.id.btnDraftCart);
		yes();
		assertNull(CECTabletApp.getCurrentCart());
		assertEquals(OrderActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Saving the draft clears the current cart, returns to the order list and stores one order
		// with status 0 for C0001, its cart keeping the single vase line.
		assertEquals(1, count("SELECT COUNT(*) FROM [order] WHERE company_code = 'C0001' AND status = 0"));
		assertEquals(1, count("SELECT COUNT(*) FROM cartitems WHERE cart_id = ?", Long.toString(cart.getId())));
	}

	@Test
	public void customerInfoAndItsHistory() {
		open(OrderTestData.cart("C0001", "VASE", 6));

		menu(screen, R.id.menu_cart_customer_info);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("FLEURS DU SUD", ((TextView) info.findViewById(R.id.editName)).getText().toString());
		assertEquals("MARSEILLE", ((TextView) info.findViewById(R.id.editVille)).getText().toString());
		// The salesman field joins the code and the login's name.
		assertEquals("7-Paul Martin", ((TextView) info.findViewById(R.id.editCommercialCode)).getText().toString());

		// Confirming the info dialog opens the history filtered on this customer's code.
		yes();
		Intent history = shadowOf(screen).getNextStartedActivity();
		assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
		assertEquals("C0001", history.getStringExtra("_COMPANY_CODE_FILTER"));
	}

	@Test
	public void switchToAnotherDraftOfTheCustomer() {
		// A second draft for the same customer is saved before the screen opens, so the switch
		// menu has it to offer.
		Order other = OrderTestData.draft(OrderTestData.cart("C0001", "COUPE", 3));
		open(OrderTestData.cart("C0001", "VASE", 6));

		menu(screen, R.id.menu_cart_switch);
		// Confirming the switch makes that draft's cart current and shows its COUPE row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Cart current = CECTabletApp.getCurrentCart();
		assertEquals(other.getCartId().longValue(), current.getId());
		assertEquals("COUPE", ((TextView) row(screen, 0).findViewById(R.id.column1o)).getText().toString());
	}

	@Test
	public void validateOpensTheCheckoutOfTheCartsOrder() {
		// A cart saved without an order puts the cart ids ahead of the order ids.
		OrderTestData.exec("INSERT INTO cart (company_code, date) VALUES ('C0001', '2024-01-01 10:00:00')");
		open(OrderTestData.cart("C0001", "VASE", 6));

		click(screen, R.id.btnValidateCart);
		yes();

		Intent checkout = shadowOf(screen).getNextStartedActivity();
		assertEquals(OrderCheckoutActivity.class.getName(), checkout.getComponent().getClassName());
		// The cart and order ids no longer coincide, so finding the 6 vases through this order's
		// cart shows that the extra holds the order id.
		Order order = dal.getOrder(checkout.getLongExtra("_ORDER_ID", -1));
		assertEquals(OrderStatus.DRAFT, order.getStatus());
		assertEquals(6, dal.getCart(order.getCartId()).getItem("VASE").getQty());
		assertNull(CECTabletApp.getCurrentCart());
		assertTrue(screen.isFinishing());
	}
}
