/*
 * Browses catalog pages grouped by category, with one action bar tab per category. Each page shows
 * either a full-screen collection image or a grid of up to six products with prices, offer
 * colouring and a basket mark for products already in the cart. The shared navigation state is the
 * pages list, the 1-based currentPage and lastPage. Swipes, the previous and next buttons, the
 * seek bar and results from the detail screen change currentPage and then call updatePage, which
 * redraws the page and publishes its products to the app. Selecting a tab reloads pages and goes
 * back to page 1, and the tab index and page survive activity recreation.
 */
package com.zalsatro.tablet.act.gallery;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.DGUtil;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.Cart;
import com.zalsatro.tablet.model.PageCatalog;
import com.zalsatro.tablet.model.Product;
import com.zalsatro.tablet.model.ProductBase;
import com.zalsatro.tablet.services.PermanentStorageService;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class Gallery4Activity extends Activity implements View.OnClickListener, ActionBar.TabListener, SwipeInterface,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Logs a "Gallery" analytics event each time the activity starts, except when running on an
	 * emulator.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		if (!DGUtil.isEmulator()) {
			FlurryAgent.logEvent("Gallery");
		}
	}

	final String LOG_TAG = "Gallery4Activity";
	/**
	 * Bundle keys for the selected tab index and the 1-based page number.
	 */
	private static String CURRENT_TAB_INDEX = "_GALLERY4_INDEX";
	private static String CURRENT_PAGE_INDEX = "_GALLERY4_PAGE_INDEX";
	/**
	 * The page on screen, set by updatePage and by onActivityResult.
	 */
	PageCatalog currentPageCatalog;
	/**
	 * Pages of the current category; stays null until updatePage or onTabSelected loads them.
	 */
	List<PageCatalog> pages;
	private View mActionBarView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gallery4_main3_frame);

		final ActionBar actionBar = getActionBar();
		mActionBarView = getLayoutInflater().inflate(R.layout.gallery_actionbar_custom, null);
		actionBar.setCustomView(mActionBarView);

		// Tab navigation with a custom view, and the up arrow enabled so that home is handled in
		// onOptionsItemSelected.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		ImageButton btn = (ImageButton) findViewById(R.id.btnPrevious);
		btn.setOnClickListener(this);
		btn = (ImageButton) findViewById(R.id.btnNext);
		btn.setOnClickListener(this);

		// Swipes over the grid area are reported back to this activity's onLeftToRight and
		// onRightToLeft.
		SwipeDetector swype = new SwipeDetector(this, this);
		View view = findViewById(R.id.llGrid2x3);
		view.setOnTouchListener(swype);

		// Populate tabs by categories
		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
		String[] categories = dal.getCatalogCategories();
		String noCategory = CECTabletApp.getContext().getString(R.string.no_category);
		for (String category : categories) {
			// Categories equal to the no-category string get no tab, and the first remaining
			// category becomes the starting category.
			if (!category.equals(noCategory)) {
				if (this.category == null) {
					this.category = category;
				}
				actionBar.addTab(actionBar.newTab()
						.setText(category)
						.setTabListener(this));
			}
		}

		// On recreation the saved tab and page are restored; restoreGalleryState also runs from
		// onRestoreInstanceState.
		if (savedInstanceState != null) {
			restoreGalleryState(savedInstanceState);
		} else {
			// Now that tabs are created select the first one
			if (actionBar.getTabCount() > 0) {
				actionBar.selectTab(actionBar.getTabAt(0));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws on every resume, so cart basket marks and prices are read again.
		updatePage();
	}

	ImageView imgCollection;
	String category = null;
	/**
	 * 1-based page number; lastPage equals pages.size() once pages is loaded.
	 */
	private int currentPage = 1;
	private int lastPage = 1;

	private void updatePage() {
		updatePage(true);
	}

	/**
	 * Pass false when the seek bar itself caused the change, so its position and listener are left
	 * alone during user input.
	 */
	private void updatePage(boolean updateSeekBar) {
		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();

		if (pages == null) {
			pages = dal.getCatalogPagesWithCategory(category);
			lastPage = pages.size();
		}

		// An out-of-range page leaves every view as it was.
		if (currentPage <= 0 || currentPage > pages.size()) {
			return;
		}
		// Converts the 1-based page number to a list index, so page 1 is element 0.
		currentPageCatalog = pages.get(currentPage - 1);

		ImageView imgCollection = (ImageView) findViewById(R.id.imgCollection);
		LinearLayout llProducts = (LinearLayout) findViewById(R.id.llProducts);

		// A non-empty full-screen image marks a collection page, which hides the product grid.
		if (!currentPageCatalog.getImageFullScreen().equals("")) {
			Bitmap bmp = CECTabletApp.getImageProvider().getImage(currentPageCatalog.getImageFullScreen());
			if (bmp != null) {
				imgCollection.setImageBitmap(bmp);
			} else {
				Log.i(LOG_TAG, "Image not found: " + currentPageCatalog.getImageFullScreen());
				imgCollection.setImageResource(R.drawable.questionmark);
			}
			imgCollection.setVisibility(View.VISIBLE);
			llProducts.setVisibility(View.GONE);
		} else { // 6 products on page
			String[] products = currentPageCatalog.getListOfProductsCSV().split(",");
			String imgFilename;
			// MAX: 6 products on page
			for (int i = 1; i <= 6; i++) {
				// Slot views are found by the built names picto1..6, basket1..6 and
				// tvUnitPrice1..6, so the layout must define all six of each.
				int pictoID = getResources().getIdentifier("picto" + i, "id", "com.zalsatro.tablet");
				int basketID = getResources().getIdentifier("basket" + i, "id", "com.zalsatro.tablet");
				int tvUnitPriceID = getResources().getIdentifier("tvUnitPrice" + i, "id", "com.zalsatro.tablet");

				ImageView picto = (ImageView) findViewById(pictoID);
				ImageView basket = (ImageView) findViewById(basketID);
				TextView tvUnitPrice = (TextView) findViewById(tvUnitPriceID);
				// No basket mark and the default colour unless the slot's product sets them.
				basket.setVisibility(View.INVISIBLE);
				tvUnitPrice.setTextColor(getResources().getColor(R.color.black));

				// Slots past the number of SKUs are hidden. A SKU with no product shows a question
				// mark and the raw SKU, and cannot be clicked.
				if (i <= products.length) {
					Product prod = dal.getProduct(products[i - 1]);

					if (prod != null) {
						// With more than one image the first entry of the image list is used,
						// otherwise the main image, decoded at 220 by 220.
						if (prod.getImagecount() > 1) { // get first image from
														// imagelist (catalogs
														// setup)
							imgFilename = prod.getImageList()[0];
						} else {// get main image (catalogs setup)
							imgFilename = prod.getImage();
						}

						Bitmap imgBmp = CECTabletApp.getImageProvider().getImage(imgFilename, 220, 220);
						if (imgBmp != null) {
							picto.setImageBitmap(imgBmp);
						} else {
							picto.setImageResource(R.drawable.no_image);
						}

						boolean insideCart = false;
						Cart cart = CECTabletApp.getCurrentCart();

						if (cart != null) {
							insideCart = cart.isProductInsideCart(prod.getSku());
						}

						basket.setVisibility(insideCart ? View.VISIBLE : View.INVISIBLE);
						// Label is the SKU plus the price to two decimals; the offer checks below
						// set it again.
						tvUnitPrice.setText(prod.getSku() + " " + String.format("%1$.2f", prod.getPrice()) + "€");

						picto.setVisibility(View.VISIBLE);
						tvUnitPrice.setVisibility(View.VISIBLE);
						String offer = prod.getOffer();
						// P shows orange and DS or DDS show red, each with the discounted price
						// price*(100-pct)/100; for example 20.00 at 15 percent gives 17.00. Any
						// other offer shows black with the full price.
						if (offer.equals("P")) {
							tvUnitPrice.setTextColor(getResources().getColor(R.color.orange));
							int prt = prod.getItemDiscGroupPercentage();
							double price = (prod.getPrice() * (100 - prt)) / 100;

							tvUnitPrice.setText(prod.getSku() + " " + String.format("%1$.2f", price) + "€");
						} else if (offer.equals("DS")) {
							int prt = prod.getItemDiscGroupPercentage();
							double price = (prod.getPrice() * (100 - prt)) / 100;

							tvUnitPrice.setTextColor(getResources().getColor(R.color.red));
							tvUnitPrice.setText(prod.getSku() + " " + String.format("%1$.2f", price) + "€");
						} else if (offer.equals("DDS")) {
							int prt = prod.getItemDiscGroupPercentage();
							double price = (prod.getPrice() * (100 - prt)) / 100;

							tvUnitPrice.setTextColor(getResources().getColor(R.color.red));
							tvUnitPrice.setText(prod.getSku() + " " + String.format("%1$.2f", price) + "€");
						} else {
							tvUnitPrice.setTextColor(getResources().getColor(R.color.black));
							tvUnitPrice.setText(prod.getSku() + " " + String.format("%1$.2f", prod.getPrice()) + "€");
						}

							// The slot becomes clickable, but out-of-stock products are then
							// hidden and lose their listener.
							picto.setOnClickListener(this);
							
							// Hide out of stock products in the gallery
							if (!prod.isInStock()) {
								tvUnitPrice.setVisibility(View.INVISIBLE);
								picto.setVisibility(View.INVISIBLE);
								picto.setOnClickListener(null);
							}

					} else {
						picto.setImageResource(R.drawable.questionmark);
						tvUnitPrice.setText(products[i - 1]);

						picto.setVisibility(View.VISIBLE);
						tvUnitPrice.setVisibility(View.VISIBLE);

						picto.setOnClickListener(null);
					}
				} else {
					picto.setVisibility(View.INVISIBLE);
					tvUnitPrice.setVisibility(View.INVISIBLE);

					picto.setOnClickListener(null);
				}
			}

			imgCollection.setVisibility(View.GONE);
			llProducts.setVisibility(View.VISIBLE);
		}

		TextView statusView = (TextView) findViewById(R.id.tvStatus);
		if (statusView != null) {
			// Shown as, for example, "3 / 12".
			statusView.setText(String.format("%d / %d", currentPage, lastPage));
		}

		if (updateSeekBar) {
			SeekBar seekBarStatus = (SeekBar) findViewById(R.id.tvSBStatus);
			// Progress is the 0-based page index, so the range 0..lastPage - 1 maps to pages
			// 1..lastPage.
			seekBarStatus.setMax(lastPage - 1);
			seekBarStatus.setProgress(currentPage - 1);
			seekBarStatus.setOnSeekBarChangeListener(this);
		}
		
		// Publishes every SKU of the page in CSV order, including collection pages and entries
		// past six. An entry is null where the lookup found no product.
		List<ProductBase> productsList = new ArrayList<ProductBase>();
		String[] products = currentPageCatalog.getListOfProductsCSV().split(",");
		for (int i = 1; i <= products.length; i++) {
			Product p = dal.getProduct(products[i -1]);
			productsList.add(p);
		}
		CECTabletApp.setCurrentProductList(productsList);
	}
	
	private void restoreGalleryState(Bundle savedInstanceState) {
		// A missing key reads as 0, and page 0 fails the range check in updatePage, so the views
		// are left unchanged.
		int category = savedInstanceState.getInt(CURRENT_TAB_INDEX);
		currentPage = savedInstanceState.getInt(CURRENT_PAGE_INDEX);
		// Select the saved tab if it still exists
		ActionBar actionBar = getActionBar();
		if (actionBar.getTabCount() > 0 && category >= 0 && category < actionBar.getTabCount()) {
			actionBar.selectTab(actionBar.getTabAt(category));
		}
		updatePage();		
	}
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the selected tab position and the current page for restoreGalleryState.
        savedInstanceState.putInt(CURRENT_TAB_INDEX, getActionBar().getSelectedNavigationIndex());
        savedInstanceState.putInt(CURRENT_PAGE_INDEX, currentPage);
    }
	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreGalleryState(savedInstanceState);
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This calls the superclass version directly, so the exit confirmation in
			// onBackPressed below is not shown for the up button.
			super.onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// A stored value above zero asks before exiting: the positive button finishes the
		// activity, and cancel only closes the dialog.
		boolean shouldConfirm = new PermanentStorageService().GetIntValue("_Confirm_Gallery_Exit") > 0;
		if (shouldConfirm) {
			AlertDialog dialog = new AlertDialog.Builder(Gallery4Activity.this)
					.setTitle(R.string.gallery_exit_conf_title)
					.setMessage(R.string.gallery_exit_conf_message)
					.setPositiveButton(getString(R.string.gallery_exit_conf_yes), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Gallery4Activity.this.finish();
						}
					}).setNegativeButton(getString(android.R.string.cancel), null).create();

			dialog.show();
		} else {
			Gallery4Activity.this.finish();
		}
	}

	/** Swiping - start **/
	@Override
	public void onLeftToRight(View v) {
		// Stops at page 1 but still redraws.
		if (currentPage > 1) {
			currentPage--;
		}
		updatePage();
	}

	@Override
	public void onRightToLeft(View v) {
		// Stops at lastPage but still redraws.
		if (currentPage < lastPage) {
			currentPage++;
		}
		updatePage();
	}

	/** Swiping - end **/

	/** Next and Prev buttons - start **/
	@Override
	public void onClick(View v) {
		Log.i(LOG_TAG, "click");
		// The buttons reuse the swipe handlers, and picto1..6 map to 1-based grid slots.
		switch (v.getId()) {
		case R.id.btnNext:
			onRightToLeft(null);
			break;
		case R.id.btnPrevious:
			onLeftToRight(null);
			break;
		case R.id.picto1:
			pictoClick(1);
			break;
		case R.id.picto2:
			pictoClick(2);
			break;
		case R.id.picto3:
			pictoClick(3);
			break;
		case R.id.picto4:
			pictoClick(4);
			break;
		case R.id.picto5:
			pictoClick(5);
			break;
		case R.id.picto6:
			pictoClick(6);
			break;
		}
	}

	/** Next and Prev buttons - end **/

	/** Opens the product detail level for the clicked picto **/
	public void pictoClick(int position) {
		try {
			TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
			// position is the 1-based slot, so it indexes the same CSV entry that updatePage drew
			// in that slot.
			String[] products = currentPageCatalog.getListOfProductsCSV().split(",");

			Product prod = dal.getProduct(products[position - 1]);
			if (prod != null) {

				Intent intent = new Intent(this, GalleryLevel2Activity.class);
				// The driver carries the SKU, the 0-based slot, the slot count and the catalog
				// page number to the detail screen, and request code 1977 is matched in
				// onActivityResult.
				GalleryNavigationDriver driver = new GalleryNavigationDriver(TabletSocadisSqliteDAL.GroupingMode.PRINT_CATALOG);
				driver.setSku(prod.getSku());
				// position is 1 based but the driver position is 0 based
				driver.setCurrentPosition(position - 1);
				driver.setTotalItems(products.length);
				driver.setCurrentCatalogPage(currentPageCatalog.getPage());

				intent.putExtra("_CURRENT_NAVIGATION_DRIVER", driver);

				// Start the target activity
				startActivityForResult(intent, 1977);
			}
		} catch (Exception ex) {
			// Any failure is only logged, and no screen opens.
			Log.e("pictoClick", ex.getMessage());
		}

	}

	/** Catches results from the detail level (currently to update status bar) - start **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen may return a different catalog page number. When it does, that page is
		// loaded and currentPage becomes its index in pages plus one.
		if (requestCode == 1977 && resultCode == RESULT_OK && data != null) {
			if (data.hasExtra("_CURRENT_CATALOG_PAGE")) {
				int currentCatalogPage = data.getIntExtra("_CURRENT_CATALOG_PAGE", currentPage);
				// Process only if different
				if (currentCatalogPage != currentPageCatalog.getPage()) {
					TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
					PageCatalog pc = dal.getCatalogPage(currentCatalogPage);
					if (pc != null) {
						currentPageCatalog = pc;
						currentPage = GalleryNavigationDriver.getCatalogPageIndex(currentPageCatalog, pages) + 1;
						updatePage();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Catches results from the detail level (currently to update status bar) - end **/
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The tab text is the category name; its pages are reloaded and the view starts from page
		// 1.
		category = tab.getText().toString();

		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
		pages = dal.getCatalogPagesWithCategory(category);
		currentPage = 1;
		lastPage = pages.size();

		updatePage();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	// Seekbar
	boolean seekBarIsTracking = false;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (!seekBarIsTracking && fromUser) {
			// Progress is 0-based, so progress 4 shows page 5. Passing false keeps updatePage from
			// resetting the bar.
			currentPage = progress + 1;
			Log.i("seekBar-Catalog", String.format("Position : %d ,  From User : %b", progress, fromUser));

			updatePage(false);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		seekBarIsTracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		seekBarIsTracking = false;
		// Applies the released position as a user change, now that tracking is false.
		onProgressChanged(seekBar, seekBar.getProgress(), true);
	}

}
