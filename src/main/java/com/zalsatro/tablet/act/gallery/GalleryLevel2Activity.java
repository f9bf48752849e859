/*
 * The driver carries the whole navigation state: the current product, its image index and the
 * catalogue page. It is changed in place by each move and saved with the instance state, so a
 * recreated screen resumes where it was. showProduct is the one refresh path, used at creation and
 * after every product move. It reloads the product, resets the result, fills the texts and shows
 * the first or kept image. Swipes on the image frame and the previous and next buttons reach the
 * same two move methods. Each quantity added to the cart is saved at once as a draft.
 */
package com.zalsatro.tablet.act.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.Cart;
import com.zalsatro.tablet.model.CartItem;
import com.zalsatro.tablet.model.Product;
import com.zalsatro.tablet.services.PermanentStorageService;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

/**
 * Product detail level, opened for result from the print catalogue and the product grid with the
 * navigation driver. It moves from product to product with the driver, shows the product's
 * images one at a time (a tap enlarges it), adds the chosen quantity to the current cart, and
 * answers with the catalogue page reached.
 */
public class GalleryLevel2Activity extends Activity implements View.OnClickListener, SwipeInterface {

	/**
	 * Key of the driver both in the starting intent and in the saved instance state.
	 */
	static final String NAVIGATION_DRIVER = "_CURRENT_NAVIGATION_DRIVER";
	/**
	 * Key of the result extra holding the catalogue page the driver has reached.
	 */
	static final String CATALOG_PAGE = "_CURRENT_CATALOG_PAGE";

	/**
	 * Shared with the saved state; every read of position, total or image index goes through it.
	 */
	GalleryNavigationDriver driver;
	Product product;
	/**
	 * Image names of the shown product; {null} for an unknown SKU, so index 0 stays valid and
	 * shows the placeholder.
	 */
	private String[] images;
	/**
	 * Kept after it is opened, so showImage can refresh it while it is showing.
	 */
	private GalleryDetailViewDialog imageDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_activity_level2);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		driver = getIntent().getParcelableExtra(NAVIGATION_DRIVER);
		// The saved driver wins over the intent's, so after a rotation the screen stays on the
		// product reached and not the one first opened.
		if (savedInstanceState != null && savedInstanceState.containsKey(NAVIGATION_DRIVER))
			driver = savedInstanceState.getParcelable(NAVIGATION_DRIVER);

		for (int id : new int[] { R.id.btnPrevious, R.id.btnNext, R.id.btnImgPrevious, R.id.btnImgNext, R.id.btnAddToCart })
			findViewById(id).setOnClickListener(this);
		// Besides swipes, a tap here reaches onClick with the imgFrame id, which opens the
		// enlarged image.
		findViewById(R.id.imgFrame).setOnTouchListener(new SwipeDetector(this, this));

		showProduct();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(NAVIGATION_DRIVER, driver);
	}

	private void showProduct() {
		// null when the SKU is not in the product table, handled just below.
		product = TabletSocadisSqliteDAL.getInstance().getProduct(driver.getSku());
		// The catalogue follows the page the driver has reached.
		setResult(RESULT_OK, new Intent().putExtra(CATALOG_PAGE, driver.getCurrentCatalogPage()));

		// The position is zero-based and shown one-based: position 0 of 12 items shows "1 / 12".
		setText(R.id.textViewStatus, String.format("%d / %d", driver.getCurrentPosition() + 1, driver.getTotalItems()));
		updateNavigationButtons();
		if (product == null) {
			// A SKU that is not in the product table: no picture, empty texts, no add to cart.
			setText(R.id.tv_sku, driver.getSku());
			for (int id : new int[] { R.id.tv_name, R.id.tv_desc, R.id.tv_price, R.id.tv_offer, R.id.tv_prices,
					R.id.tv_dimensions, R.id.tv_capacity, R.id.tv_material, R.id.tv_stock_state, R.id.tv_stock_qty })
				setText(id, null);
			findViewById(R.id.layoutAddToCart).setVisibility(View.GONE);
			images = new String[] { null };
			driver.setCurrentImageIndex(0);
			showImage();
			return;
		}

		setText(R.id.tv_sku, product.getSku());
		setText(R.id.tv_name, product.getName());
		setText(R.id.tv_desc, product.getDescription());
		setText(R.id.tv_price, String.format("%.2f€", getShownPrice(product)));
		String offer = product.getOfferStr();
		// "?" is shown as no offer at all.
		setText(R.id.tv_offer, offer != null && !offer.equals("?") ? offer : "");
		setText(R.id.tv_prices, product.getPriceTiers().toString(getString(R.string.price_tier_placeholder),
				product.getPrice()));
		setText(R.id.tv_dimensions, product.getDimension() != null ? product.getDimension().toString() : "");
		setText(R.id.tv_capacity, product.getCapacity() != null ? product.getCapacity().toString() : "");
		setText(R.id.tv_material, product.getMaterial());

		// Only the row's visibility depends on the setting (value above 0); the stock texts are
		// filled either way.
		boolean showStock = new PermanentStorageService().GetIntValue(PermanentStorageService.DISPLAY_PRODUCTS_STOCK) > 0;
		findViewById(R.id.row_instock).setVisibility(showStock ? View.VISIBLE : View.GONE);
		setText(R.id.tv_stock_state, product.getStockState());
		setText(R.id.tv_stock_qty, product.getStockQty() != null ? product.getStockQty().toString() : "");

		// Adding to the cart needs an order in progress.
		Cart cart = CECTabletApp.getCurrentCart();
		// Hidden when there is no cart and also when the product is out of stock.
		findViewById(R.id.layoutAddToCart).setVisibility(cart != null && product.isInStock() ? View.VISIBLE : View.GONE);
		// The default quantity is the sales unit, or 1 when the unit is 0 or less.
		int salesUnit = product.getSalesUnitInt();
		((EditText) findViewById(R.id.qtyToAdd)).setText(String.valueOf(salesUnit > 0 ? salesUnit : 1));

		// The image list is used only for more than one image; otherwise the single main image,
		// which may be null and then shows no_image.
		images = product.getImagecount() != null && product.getImagecount() > 1 ? product.getImageList()
				: new String[] { product.getImage() };
		// The image index is kept across a redisplay unless it is past the end of this product's
		// list.
		if (driver.getCurrentImageIndex() >= images.length)
			driver.setCurrentImageIndex(0);
		showImage();
	}

	private void updateNavigationButtons() {
		findViewById(R.id.btnPrevious).setEnabled(driver.isCanNavigateBackward());
		findViewById(R.id.btnNext).setEnabled(driver.isCanNavigateForward());
	}

	/** The list price, less the discount group for the promotion and clearance offers. */
	private static double getShownPrice(Product p) {
		String offer = p.getOffer();
		// Only these three offers are discounted: price 20.0 with a percentage of 25 gives 20.0 *
		// 75 / 100 = 15.0. Any other offer, null included, gives the list price.
		if ("P".equals(offer) || "DS".equals(offer) || "DDS".equals(offer))
			return p.getPrice() * (100 - p.getItemDiscGroupPercentage()) / 100;
		return p.getPrice();
	}

	private void showImage() {
		int index = driver.getCurrentImageIndex();
		// A null name skips the image provider and shows the no_image drawable.
		Bitmap bmp = images[index] != null ? CECTabletApp.getImageProvider().getImage(images[index]) : null;
		ImageView img = (ImageView) findViewById(R.id.imgFrame);
		if (bmp != null)
			img.setImageBitmap(bmp);
		else
			img.setImageResource(R.drawable.no_image);
		setText(R.id.tvCurrentImgIndex, String.format("%d / %d", index + 1, images.length));
		// An open dialog gets the same bitmap, so it follows both image and product changes.
		if (imageDialog != null && imageDialog.isShowing())
			fillImageDialog(bmp);
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text != null ? text : "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPrevious:
			onLeftToRight(v);
			break;
		case R.id.btnNext:
			onRightToLeft(v);
			break;
		case R.id.btnImgPrevious:
		case R.id.btnImgNext:
			if (images != null) {
				// Stepping back by length - 1 wraps modulo the count: with 3 images, 0 goes to (0
				// + 2) % 3 = 2, the last, and next from 2 goes to 0.
				int step = v.getId() == R.id.btnImgNext ? 1 : images.length - 1;
				driver.setCurrentImageIndex((driver.getCurrentImageIndex() + step) % images.length);
				showImage();
			}
			break;
		case R.id.btnAddToCart:
			addToCart();
			break;
		case R.id.imgFrame:
			showImageDialog();
			break;
		}
	}

	/** Previous product (finger left to right, or the dialog's previous button). */
	@Override
	public void onLeftToRight(View v) {
		// previous() is false at the first item; only the buttons are refreshed then. A new
		// product starts at its first image.
		if (driver.previous()) {
			driver.setCurrentImageIndex(0);
			showProduct();
		} else {
			updateNavigationButtons();
		}
	}

	/** Next product. */
	@Override
	public void onRightToLeft(View v) {
		if (driver.next()) {
			driver.setCurrentImageIndex(0);
			showProduct();
		} else {
			updateNavigationButtons();
		}
	}

	private void addToCart() {
		Cart cart = CECTabletApp.getCurrentCart();
		if (cart == null || product == null)
			return;
		int qty;
		try {
			// Empty or non-numeric input counts as 0, and the add is skipped below.
			qty = Integer.parseInt(((EditText) findViewById(R.id.qtyToAdd)).getText().toString().trim());
		} catch (NumberFormatException e) {
			qty = 0;
		}
		if (qty <= 0)
			return;
		// A product already in the cart gets the quantity added to its line.
		CartItem item = cart.getItem(product.getSku());
		// A new line is priced by addNewItem; an existing one goes through CECTabletApp, which
		// adds the quantity and reprices the line.
		if (item == null)
			cart.addNewItem(product, qty);
		else
			CECTabletApp.addItemToCurrentCart(item, qty);
		// Saved as a draft after every add; the returned id is not checked here.
		CECTabletApp.validateCurrentCart();
		Toast.makeText(this, getString(R.string.gallery_product_added, qty, product.getSku()), Toast.LENGTH_SHORT).show();
	}

	/** The enlarged image, whose previous and next buttons move from product to product. */
	private void showImageDialog() {
		// An unknown SKU has nothing to enlarge.
		if (product == null)
			return;
		imageDialog = new GalleryDetailViewDialog(this);
		imageDialog.attachMaster(this);
		imageDialog.show();
		fillImageDialog(CECTabletApp.getImageProvider().getImage(images[driver.getCurrentImageIndex()]));
	}

	private void fillImageDialog(Bitmap bmp) {
		if (bmp != null)
			imageDialog.getImageView().setImageBitmap(bmp);
		else
			imageDialog.getImageView().setImageResource(R.drawable.no_image);
		// The dialog gets the same position, total and product as the main screen.
		imageDialog.setCurrentPosition(driver.getCurrentPosition());
		imageDialog.setTotal(driver.getTotalItems());
		imageDialog.updateStatus();
		imageDialog.setRightPaneInfo(product);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
