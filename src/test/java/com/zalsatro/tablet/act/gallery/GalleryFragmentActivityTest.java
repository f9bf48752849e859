/*
 * Robolectric tests of the gallery screen, which lists products by category tab and sub-category.
 * setUp inserts five product rows straight into the app's SQLite database and logs in a French
 * user. Each test opens the screen through openSubCategory and reads the product order from the
 * app's current product list. Prices, stars, baskets and pictures are read from freshly bound grid
 * cells. Settings are saved through PermanentStorageService before the screen is opened, and taps
 * on cells are followed into the detail activity through the intent the gallery starts.
 */
package com.zalsatro.tablet.act.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.Cart;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.model.ProductBase;
import com.zalsatro.tablet.services.PermanentStorageService;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The product grid by category and sub-category.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentActivityTest {

	/**
	 * Handle on the app's own database, opened before and closed after each test; product and
	 * catalog rows are written through it.
	 */
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		// OPEN_READWRITE carries no create flag, so the database file must already exist at the
		// DAL's path when setUp runs.
		db = SQLiteDatabase.openDatabase(CECTabletApp.getContext().getDatabasePath(TabletSocadisSqliteDAL.DB_NAME).getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		// The login's country changes the promotion price, as the German test shows, so it is set
		// before any screen opens.
		CECTabletApp.setCurrentLogin(login("FR"));
		// Deco/Vases gets V1, V2 and V3 with priorities 3, 1 and 2, which gives the default order
		// V1 V3 V2; Deco/Coupes and Jardin/Pots get one product each.
		product("V1", "Deco", "Vases", "c.JPG", 3, 10, "", "");
		// V2 is the only product with an offer and a discount group; the star, the 17 and 13 euro
		// prices and the catalogue page all rely on it.
		product("V2", "Deco", "Vases", "a.JPG", 1, 20, "P", "S15");
		product("V3", "Deco", "Vases", "b.JPG", 2, 30, "", "");
		product("C1", "Deco", "Coupes", "d.JPG", 0, 40, "", "");
		product("P1", "Jardin", "Pots", "e.JPG", 0, 50, "", "");
	}

	@After
	public void tearDown() {
		db.close();
	}

	static Login login(String country) {
		Login login = new Login(7);
		login.setName("Paul Martin");
		login.setCountryCode(country);
		return login;
	}

	/**
	 * Every row is in stock ('Dispo', 5), 'ACTIF' and has one image, and its name is "Produit "
	 * followed by the sku; the argument array must keep the order of the nine placeholders.
	 */
	private void product(String sku, String category, String sub, String image, int priority, double price, String offer,
			String discGroup) {
		db.execSQL("INSERT INTO products (sku, name, price, offer, itemdiscgroup, stockState, stockQty, state, image, imagecount,"
				+ " category, subcategory, priority) VALUES (?, ?, ?, ?, ?, 'Dispo', 5, 'ACTIF', ?, 1, ?, ?, ?)",
				new Object[] { sku, "Produit " + sku, price, offer, discGroup, image, category, sub, priority });
	}

	private static GalleryFragment shownFragment(GalleryFragmentActivity activity) {
		return (GalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gallery_items_detail_container);
	}

	private static GridView grid(GalleryFragmentActivity activity) {
		return (GridView) shownFragment(activity).getView().findViewById(R.id.gridview);
	}

	/**
	 * Asks the adapter for a new view with no view to recycle, so the cell shows the adapter's
	 * data at the time of the call; after the detail returns, a new call is needed to see the
	 * basket.
	 */
	private static View cell(GalleryFragmentActivity activity, int position) {
		GridView grid = grid(activity);
		return grid.getAdapter().getView(position, null, grid);
	}

	/**
	 * Joins the skus of the app-wide current product list with spaces, trimming the last one; an
	 * empty list gives "". Grid cells 1 and 2 below match its second and third entries.
	 */
	private static String skus(GalleryFragmentActivity activity) {
		StringBuilder sb = new StringBuilder();
		for (ProductBase p : CECTabletApp.getCurrentProductList())
			sb.append(p.getSku()).append(' ');
		return sb.toString().trim();
	}

	/**
	 * Position 1 of the sub-category list is "Vases" on the first tab. Pending fragment
	 * transactions are run and the main looper is idled, so the grid fragment is attached and
	 * filled before the caller reads it.
	 */
	private static GalleryFragmentActivity openSubCategory(int position) {
		GalleryFragmentActivity activity = Robolectric.setupActivity(GalleryFragmentActivity.class);
		ListView subs = (ListView) activity.findViewById(R.id.items_list);
		subs.performItemClick(subs.getAdapter().getView(position, null, subs), position, position);
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void gridBySubCategoryOpensDetailAndAddsToCart() {
		// Whatever the detail screen adds lands in this current cart, so the test can check it
		// through the same object afterwards.
		Cart cart = new Cart(-1L, "C0001");
		CECTabletApp.setCurrentCart(cart);
		GalleryFragmentActivity activity = openSubCategory(1);

		assertEquals("Deco", activity.getActionBar().getSelectedTab().getText().toString());
		assertEquals("Vases", ((ListView) activity.findViewById(R.id.items_list)).getAdapter().getItem(1));
		// The image-sort setting is unset: priority first.
		assertEquals("V1 V3 V2", skus(activity));
		assertEquals("V3 " + Gallery4ActivityTest.euros(30), ((TextView) cell(activity, 1).findViewById(R.id.tvUnitPrice)).getText().toString());
		// Cell 1 is V3 at 30 in the default order; cell 2 is V2, the only product with an offer,
		// hence the star.
		assertEquals(View.VISIBLE, cell(activity, 2).findViewById(R.id.star).getVisibility());

		GridView grid = grid(activity);
		grid.performItemClick(cell(activity, 1), 1, 1);
		// The tap starts the detail for a result; its intent carries the navigation driver with
		// the tapped sku and sub-category.
		Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
		GalleryNavigationDriver driver = detail.getParcelableExtra("_CURRENT_NAVIGATION_DRIVER");
		assertEquals("V3", driver.getSku());
		assertEquals("Vases", driver.getGallerySubCategory());

		GalleryLevel2Activity product = Robolectric.buildActivity(GalleryLevel2Activity.class, detail).setup().get();
		// Next moves from V3 to V2, the following product in grid order.
		product.findViewById(R.id.btnNext).performClick();
		assertEquals("V2", ((TextView) product.findViewById(R.id.tv_sku)).getText().toString());
		product.findViewById(R.id.btnAddToCart).performClick();
		assertTrue(cart.isProductInsideCart("V2"));

		// Hands the detail's result back to the gallery, after which the cell for V2 shows the
		// basket icon.
		shadowOf(activity).receiveResult(detail, shadowOf(product).getResultCode(), shadowOf(product).getResultIntent());
		assertEquals(View.VISIBLE, cell(activity, 2).findViewById(R.id.basket).getVisibility());

		// The second tab lists its own sub-categories.
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
		// The new tab's transactions are run before reading, so the list holds the Jardin product.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertEquals("P1", skus(activity));
	}

	@Test
	public void imageSortSettingOrdersTheGrid() {
		// Setting 2 reverses the default order; setting 1 gives the same order as when nothing is
		// saved.
		new PermanentStorageService().SaveIntValue(PermanentStorageService.GALLERY_SORT_ORDER, 2);
		assertEquals("V2 V3 V1", skus(openSubCategory(1)));
		new PermanentStorageService().SaveIntValue(PermanentStorageService.GALLERY_SORT_ORDER, 1);
		assertEquals("V1 V3 V2", skus(openSubCategory(1)));
	}

	/** A German login gets 20 points more discount on promotions, once, on every screen. */
	@Test
	public void germanLoginPriceIsTheSameInGridCatalogueAndDetail() {
		// Catalogue page 1 holds V2 alone, so its price shows in the first slot of
		// Gallery4Activity and picto1 opens its detail.
		db.execSQL("INSERT INTO catalog (page, listProducts, imageFull, category) VALUES (1, 'V2', '', 'Deco')");
		for (String country : new String[] { "FR", "DE" }) {
			CECTabletApp.setCurrentLogin(login(country));
			// 20 less 15 %, or less 35 % for Germany.
			String expected = "V2 " + Gallery4ActivityTest.euros(country.equals("DE") ? 13 : 17);

			GalleryFragmentActivity grid = openSubCategory(1);
			assertEquals(expected, ((TextView) cell(grid, 2).findViewById(R.id.tvUnitPrice)).getText().toString());
			Gallery4Activity catalogue = Robolectric.setupActivity(Gallery4Activity.class);
			assertEquals(expected, ((TextView) catalogue.findViewById(R.id.tvUnitPrice1)).getText().toString());
			catalogue.findViewById(R.id.picto1).performClick();
			Intent detail = shadowOf(catalogue).getNextStartedActivityForResult().intent;
			GalleryLevel2Activity product = Robolectric.buildActivity(GalleryLevel2Activity.class, detail).setup().get();
			// The detail shows the price without the sku, so "V2 " is put in front to compare the
			// same text.
			assertEquals(expected, "V2 " + ((TextView) product.findViewById(R.id.tv_price)).getText());
		}
	}

	/** Two columns without background loading: the pictures the image import leaves are shown. */
	@Test
	public void twoColumnGridShowsImportedPictures() throws Exception {
		// An 800 by 800 JPEG is written into the app's IMG folder under V2's image name.
		File image = new File(CECTabletApp.getFolderPath("IMG"), "a.JPG");
		FileOutputStream out = new FileOutputStream(image);
		Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		// The image import makes 200 and 300 wide thumbnails.
		CECTabletApp.getImageProvider().createThumbnail("a.JPG", 200, 200);
		CECTabletApp.getImageProvider().createThumbnail("a.JPG", 300, 300);
		PermanentStorageService ps = new PermanentStorageService();
		// Size 2 gives a two-column grid; async 0 turns background loading off.
		ps.SaveIntValue(PermanentStorageService.GALLERY_SIZE, 2);
		ps.SaveIntValue(PermanentStorageService.GALLERY_ASYNC, 0);

		GalleryFragmentActivity activity = openSubCategory(1);
		assertEquals(2, grid(activity).getNumColumns());
		ImageView picto = (ImageView) cell(activity, 2).findViewById(R.id.picto);
		// A drawable not made from no_image means the picture was found and shown.
		assertNotEquals(R.drawable.no_image, shadowOf(picto.getDrawable()).getCreatedFromResId());
	}

	/** Settings shows background loading on until it is turned off: the grid does the same. */
	@Test
	public void backgroundLoadingFollowsTheSetting() {
		// With no async setting saved, the cell gets the gallery's AsyncDrawable.
		ImageView picto = (ImageView) cell(openSubCategory(1), 0).findViewById(R.id.picto);
		assertTrue(picto.getDrawable() instanceof GalleryFragment.AsyncDrawable);

		new PermanentStorageService().SaveIntValue(PermanentStorageService.GALLERY_ASYNC, 0);
		picto = (ImageView) cell(openSubCategory(1), 0).findViewById(R.id.picto);
		assertFalse(picto.getDrawable() instanceof GalleryFragment.AsyncDrawable);
	}
}
