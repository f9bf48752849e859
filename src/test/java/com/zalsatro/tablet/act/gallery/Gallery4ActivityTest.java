/*
 * Seeds eight products and six catalogue pages in two categories for login 7, then drives the
 * print catalogue and its product detail level through buttons, the seek bar, tabs, swipes and
 * results. The catalogue hands its position to the detail level as a GalleryNavigationDriver
 * extra. The detail level walks the category's pages and returns the page it reached as an int
 * extra, which the catalogue follows when the result comes back. Cart additions are checked both
 * in the Cart object and in the cartitems table, and a stored preference turns on a confirmation
 * before leaving.
 */
package com.zalsatro.tablet.act.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.Cart;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.services.PermanentStorageService;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The print catalogue: tabs by category, pages, the detail level and the cart.
 */
@RunWith(RobolectricTestRunner.class)
public class Gallery4ActivityTest {

	/**
	 * Opened on the DAL's database file, so the seeded rows are what both activities read; it is
	 * closed after each test.
	 */
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		db = SQLiteDatabase.openDatabase(CECTabletApp.getContext().getDatabasePath(TabletSocadisSqliteDAL.DB_NAME).getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		Login login = new Login(7);
		login.setName("Paul Martin");
		CECTabletApp.setCurrentLogin(login);
		// All products share category Deco, so the tab a product appears under comes from the
		// catalog rows. A2 and A3 carry an offer and a discount group, which show as reduced
		// prices on the first page.
		product("A1", 10, "", "");
		product("A2", 20, "P", "S15");
		product("A3", 30, "DS", "10");
		product("B1", 40, "", "");
		product("B2", 50, "", "");
		product("B3", 60, "", "");
		product("B4", 70, "", "");
		product("B5", 80, "", "");
		// The catalogue numbers its pages across categories: Deco has 1-2, Jardin 3-6.
		page(1, "A1,A2,A3", "", "Deco");
		// Page 2 holds an SKU with no product row and fills only two slots, while page 3 is an
		// image page with no products.
		page(2, "A3,ZZ9", "", "Deco");
		page(3, "", "COUV.JPG", "Jardin");
		page(4, "B1,B2", "", "Jardin");
		page(5, "B3", "", "Jardin");
		page(6, "B4,B5", "", "Jardin");
	}

	@After
	public void tearDown() {
		db.close();
	}

	private void product(String sku, double price, String offer, String discGroup) {
		db.execSQL("INSERT INTO products (sku, name, price, offer, itemdiscgroup, stockState, stockQty, state, image, imagecount,"
				+ " category, subcategory) VALUES (?, ?, ?, ?, ?, 'Dispo', 5, 'ACTIF', ?, 1, 'Deco', 'Vases')",
				new Object[] { sku, "Produit " + sku, price, offer, discGroup, sku + ".JPG" });
	}

	private void page(int page, String products, String image, String category) {
		db.execSQL("INSERT INTO catalog (page, listProducts, imageFull, category) VALUES (?, ?, ?, ?)",
				new Object[] { page, products, image, category });
	}

	/**
	 * Two decimals with the default locale's separator: for example, euros(17) gives "17.00€"
	 * under an English locale.
	 */
	static String euros(double amount) {
		return String.format("%.2f€", amount);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void browsePagesOpenDetailAndAddToCart() {
		// The cart is set before the activity starts and holds A2 and A3, so the basket marks show
		// on the pages that hold them.
		Cart cart = new Cart(-1L, "C0001");
		cart.addNewItem(TabletSocadisSqliteDAL.getInstance().getProduct("A2"), 1);
		cart.addNewItem(TabletSocadisSqliteDAL.getInstance().getProduct("A3"), 1);
		CECTabletApp.setCurrentCart(cart);
		Gallery4Activity gallery = Robolectric.setupActivity(Gallery4Activity.class);

		assertEquals(2, gallery.getActionBar().getTabCount());
		// The status counts pages within the tab, and Deco has pages 1 and 2.
		assertEquals("1 / 2", text(gallery, R.id.tvStatus));
		assertEquals("A1 " + euros(10), text(gallery, R.id.tvUnitPrice1));
		// Promotion: 20 less 15 %; clearance: 30 less 10 %.
		assertEquals("A2 " + euros(17), text(gallery, R.id.tvUnitPrice2));
		assertEquals("A3 " + euros(27), text(gallery, R.id.tvUnitPrice3));
		// Page 1 fills three slots only, so the fourth picture stays hidden.
		assertEquals(View.INVISIBLE, gallery.findViewById(R.id.picto4).getVisibility());

		assertEquals(View.VISIBLE, gallery.findViewById(R.id.basket2).getVisibility());

		// Page 2: the unknown SKU and the empty slot keep none of page 1's marks and colours.
		gallery.findViewById(R.id.btnNext).performClick();
		assertEquals("2 / 2", text(gallery, R.id.tvStatus));
		// A3 is first on page 2 and is in the cart.
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.basket1).getVisibility());
		assertEquals("ZZ9", text(gallery, R.id.tvUnitPrice2));
		assertEquals(gallery.getResources().getColor(R.color.black), ((TextView) gallery.findViewById(R.id.tvUnitPrice2)).getCurrentTextColor());
		assertEquals(View.INVISIBLE, gallery.findViewById(R.id.basket2).getVisibility());
		assertEquals(View.INVISIBLE, gallery.findViewById(R.id.basket3).getVisibility());
		// Next on the last page stays there.
		gallery.findViewById(R.id.btnNext).performClick();
		assertEquals("2 / 2", text(gallery, R.id.tvStatus));
		SeekBar seekBar = (SeekBar) gallery.findViewById(R.id.tvSBStatus);
		// Progress is zero-based, so page 2 of 2 is 1.
		assertEquals(1, seekBar.getProgress());
		// The seek bar's start is the first page.
		gallery.onProgressChanged(seekBar, 0, true);
		assertEquals("1 / 2", text(gallery, R.id.tvStatus));

		// The second tab starts on its full-page image.
		gallery.getActionBar().selectTab(gallery.getActionBar().getTabAt(1));
		// Jardin's pages 3 to 6 are numbered 1 to 4 in its tab. Page 3 is image only, so the full
		// picture shows and the product grid is gone.
		assertEquals("1 / 4", text(gallery, R.id.tvStatus));
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.imgCollection).getVisibility());
		assertEquals(View.GONE, gallery.findViewById(R.id.llProducts).getVisibility());

		// Next goes to page 4 (B1, B2), and the second picture opens B2 for a result; the driver
		// carries the SKU and the catalogue page.
		gallery.findViewById(R.id.btnNext).performClick();
		gallery.findViewById(R.id.picto2).performClick();
		Intent detail = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(GalleryLevel2Activity.class.getName(), detail.getComponent().getClassName());
		GalleryNavigationDriver driver = detail.getParcelableExtra("_CURRENT_NAVIGATION_DRIVER");
		assertEquals("B2", driver.getSku());
		assertEquals(4, driver.getCurrentCatalogPage());

		ActivityController<GalleryLevel2Activity> level2 = Robolectric.buildActivity(GalleryLevel2Activity.class, detail).setup();
		GalleryLevel2Activity product = level2.get();
		assertEquals("B2", text(product, R.id.tv_sku));
		assertEquals(euros(50), text(product, R.id.tv_price));
		// The next product is on the next page of the category.
		product.findViewById(R.id.btnNext).performClick();
		// B2 was last on page 4, so the next product is B3 from page 5.
		assertEquals("B3", text(product, R.id.tv_sku));
		product.findViewById(R.id.btnAddToCart).performClick();

		// Adding updates the current cart in memory and writes a cartitems row under the cart's
		// id.
		assertTrue(cart.isProductInsideCart("B3"));
		assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM cartitems WHERE product_sku = 'B3' AND cart_id = ?",
				new String[] { Long.toString(cart.getId()) }));

		// Back in the catalogue: it follows the page the detail level reached and marks the basket.
		shadowOf(gallery).receiveResult(detail, shadowOf(product).getResultCode(), shadowOf(product).getResultIntent());
		// Page 5 is the third of Jardin's four, and B3 in its first slot now shows the basket.
		assertEquals("3 / 4", text(gallery, R.id.tvStatus));
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.basket1).getVisibility());
	}

	/**
	 * Starts the detail level directly with a driver as the catalogue would build it: the SKU, its
	 * zero-based position among the page's items, their count and the catalogue page. For example,
	 * openDetail("B1", 0, 2, 4) is the first of two items on page 4.
	 */
	private GalleryLevel2Activity openDetail(String sku, int position, int total, int page) {
		GalleryNavigationDriver driver = new GalleryNavigationDriver(TabletSocadisSqliteDAL.GroupingMode.PRINT_CATALOG);
		driver.setSku(sku);
		driver.setCurrentPosition(position);
		driver.setTotalItems(total);
		driver.setCurrentCatalogPage(page);
		Intent intent = new Intent(CECTabletApp.getContext(), GalleryLevel2Activity.class)
				.putExtra("_CURRENT_NAVIGATION_DRIVER", driver);
		return Robolectric.buildActivity(GalleryLevel2Activity.class, intent).setup().get();
	}

	/** The detail level walks the category's pages, skipping image pages, and stops at its last product. */
	@Test
	public void detailNavigationFollowsTheCategoryPages() {
		GalleryLevel2Activity product = openDetail("B1", 0, 2, 4);
		View next = product.findViewById(R.id.btnNext);
		View previous = product.findViewById(R.id.btnPrevious);
		StringBuilder seen = new StringBuilder(text(product, R.id.tv_sku));
		// Capped at five clicks; the expected path is B2 on page 4, B3 on page 5, then B4 and B5
		// on page 6.
		for (int i = 0; i < 5 && next.isEnabled(); i++) {
			next.performClick();
			seen.append(' ').append(text(product, R.id.tv_sku));
		}
		assertEquals("B1 B2 B3 B4 B5", seen.toString());
		assertFalse(next.isEnabled());
		// The result intent holds the page reached, for the catalogue to follow.
		assertEquals(6, shadowOf(product).getResultIntent().getIntExtra("_CURRENT_CATALOG_PAGE", 0));

		previous.performClick();
		previous.performClick();
		assertEquals("B3", text(product, R.id.tv_sku));
		previous.performClick();
		assertEquals("B2", text(product, R.id.tv_sku));
		// The status is the position within the page: B2 is second of two on page 4.
		assertEquals("2 / 2", text(product, R.id.textViewStatus));
		previous.performClick();
		assertEquals("B1", text(product, R.id.tv_sku));
		// The image page before is no product page: backward stops on the category's first product.
		assertFalse(previous.isEnabled());
		assertEquals(4, shadowOf(product).getResultIntent().getIntExtra("_CURRENT_CATALOG_PAGE", 0));

		// Opened on the last or the first product, the detail level goes no further.
		product = openDetail("B5", 1, 2, 6);
		// B5 is position 1 of 2 on page 6, the last product of the category.
		product.findViewById(R.id.btnNext).performClick();
		assertEquals("B5", text(product, R.id.tv_sku));
		assertFalse(product.findViewById(R.id.btnNext).isEnabled());
		product = openDetail("B1", 0, 2, 4);
		product.findViewById(R.id.btnPrevious).performClick();
		assertEquals("B1", text(product, R.id.tv_sku));

		// An unknown SKU shows none of the previous product and can't be added.
		CECTabletApp.setCurrentCart(new Cart(-1L, "C0001"));
		// A fresh empty cart is set first. A3 is the first of page 2's two SKUs, and next lands on
		// ZZ9, which has no product row.
		product = openDetail("A3", 0, 2, 2);
		product.findViewById(R.id.btnNext).performClick();
		assertEquals("ZZ9", text(product, R.id.tv_sku));
		assertEquals("", text(product, R.id.tv_name) + text(product, R.id.tv_price));
		assertEquals(View.GONE, product.findViewById(R.id.layoutAddToCart).getVisibility());
	}

	/**
	 * Sends a down event and an up event 10 ms later at height 100. Only x changes, so equal
	 * values make a tap and different ones a horizontal swipe.
	 */
	private static void touch(View v, float fromX, float toX) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/** Swipes turn the pages and the products; a tap on the product image enlarges it. */
	@Test
	public void swipesAndEnlargedImage() {
		Gallery4Activity gallery = Robolectric.setupActivity(Gallery4Activity.class);
		View page = gallery.findViewById(R.id.llGrid2x3);
		// Swipes that start between the product pictures (these take their own touches).
		touch(page, 800, 400);
		// From 800 to 400 is a leftward swipe to the next page, and the opposite swipe returns.
		assertEquals("2 / 2", text(gallery, R.id.tvStatus));
		touch(page, 400, 800);
		assertEquals("1 / 2", text(gallery, R.id.tvStatus));

		GalleryLevel2Activity product = openDetail("B1", 0, 2, 4);
		View image = product.findViewById(R.id.imgFrame);
		// A leftward swipe on the image moves from B1 to B2, and a touch with no movement opens
		// the enlarged image.
		touch(image, 600, 100);
		assertEquals("B2", text(product, R.id.tv_sku));
		touch(image, 300, 300);
		Dialog enlarged = ShadowDialog.getLatestDialog();
		assertTrue(enlarged instanceof GalleryDetailViewDialog && enlarged.isShowing());
		assertEquals("2 / 2", ((TextView) enlarged.findViewById(R.id.textViewStatus)).getText().toString());
		// The dialog's buttons move from product to product.
		enlarged.findViewById(R.id.btnNext).performClick();
		assertEquals("B3", text(product, R.id.tv_sku));
		assertEquals("B3", ((TextView) enlarged.findViewById(R.id.tv_sku)).getText().toString());
		// B3 is alone on page 5, hence 1 / 1.
		assertEquals("1 / 1", ((TextView) enlarged.findViewById(R.id.textViewStatus)).getText().toString());
	}

	@Test
	public void backAsksConfirmationWhenSet() {
		// The exit confirmation preference is stored before the activity starts. With it set, back
		// shows a dialog, and the activity finishes only after the positive button and an idle
		// looper.
		new PermanentStorageService().SaveIntValue(PermanentStorageService.CONFIRM_GALLERY_EXIT, 1);
		Gallery4Activity gallery = Robolectric.setupActivity(Gallery4Activity.class);

		gallery.onBackPressed();
		assertFalse(gallery.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(gallery.isFinishing());
	}
}
