/*
 * Shows the tablet's stored preferences as radio buttons, check boxes and a spinner, and writes
 * the widgets' states back to PermanentStorageService when the screen stops. onCreate inflates the
 * layout and calls displaySettings, which maps each stored integer to a checked view. onStop calls
 * updateSettings, which maps each view back to an integer under the same key. Both methods must
 * agree on every key and its codes, since a value written by one is read by the other on the next
 * visit. There is no save button: leaving the screen by any route that stops it commits the
 * current choices.
 */
package com.zalsatro.tablet.act.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.services.PermanentStorageService;

public class SettingsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		// The Up arrow is handled in onOptionsItemSelected as a Back press.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		displaySettings();
	}

	@Override
	protected void onStop() {
		// Saving here, before super.onStop, covers Back, Up and switching to another app alike,
		// since each of them stops the activity.
		updateSettings();

		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Back finishes the activity, so onStop then runs and saves the settings.
			super.onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Reads every key from one PermanentStorageService instance and sets the matching view;
	 * selectedId is reused across the radio groups, and each switch overwrites it before its
	 * setChecked call.
	 */
	private void displaySettings() {
		int selectedId;

		/** Image Order **/
		PermanentStorageService ps = new PermanentStorageService();
		int imageSortOrder = ps.GetIntValue("_ImageSortOrder");
		// Any stored code outside 0 to 3 falls through the switch and leaves Descending checked.
		selectedId = R.id.radioDescending; // default
		switch (imageSortOrder) {
		case 0:
			selectedId = R.id.radioPriority;
			break;
		case 1:
			selectedId = R.id.radioDescending;
			break;
		case 2:
			selectedId = R.id.radioAscending;
			break;
		case 3:
			selectedId = R.id.radioCustom;
			break;
		}
		((RadioButton) findViewById(selectedId)).setChecked(true);

		/** FastGallery Grouping Mode **/
		int fastGalleryGroupingMode = ps.GetIntValue("_FastGalleryGroupingMode");
		// 0 checks radioAlpha, 1 checks radioCollection, and any other value falls back to
		// radioAlpha.
		switch (fastGalleryGroupingMode) {
		case 0:
			selectedId = R.id.radioAlpha;
			break;
		case 1:
			selectedId = R.id.radioCollection;
			break;
		default:
			selectedId = R.id.radioAlpha;
			break;
		}
		((RadioButton) findViewById(selectedId)).setChecked(true);

		/** CustomerFilter **/
		int customerFilter = ps.GetIntValue("_CustomerFilter");
		switch (customerFilter) {
		case 0:
			selectedId = R.id.radioCustomersFiltered;
			break;
		case 1:
			selectedId = R.id.radioCustomersAll;
			break;
		default:
			selectedId = R.id.radioCustomersFiltered;
			break;
		}
		((RadioButton) findViewById(selectedId)).setChecked(true);

		/** Confirm gallery exit **/
		CheckBox confirmGalleryExit = (CheckBox) findViewById(R.id.checkBox_confirm_gallery_exit);
		// updateSettings stores check boxes as 1 or 0, and here any positive value reads back as
		// checked.
		confirmGalleryExit.setChecked(ps.GetIntValue("_Confirm_Gallery_Exit") > 0);

		/** AsyncGallery **/
		CheckBox cbAsyncGallery = (CheckBox) findViewById(R.id.cbAsyncGallery);
		cbAsyncGallery.setChecked(ps.GetIntValue("_GalleryAsync2", 1) > 0);

		/** Display deleted orders **/
		CheckBox displayDeletedOrders = (CheckBox) findViewById(R.id.checkBox_display_deleted_orders);
		displayDeletedOrders.setChecked(ps.GetIntValue("_DisplayDeletedOrders") > 0);

		/** Display signature **/
		CheckBox displaySignature = (CheckBox) findViewById(R.id.checkBox_display_signature);
		displaySignature.setChecked(ps.GetIntValue("_DisplayOrderSignature") > 0);

		/** Gallery size **/
		int gallerySize = ps.GetIntValue("_GalleryColumns", 3);
		// A stored 3 checks the three-column button; 2 and every other value, including 0, check
		// the two-column one.
		switch (gallerySize) {
		case 2:
			selectedId = R.id.radioGallerySize2;
			break;
		case 3:
			selectedId = R.id.radioGallerySize3;
			break;
		default:
			selectedId = R.id.radioGallerySize2;
			break;
		}
		((RadioButton) findViewById(selectedId)).setChecked(true);

		
		/** Order Situation **/
    	Spinner spOrderSituation = (Spinner) findViewById(R.id.spinner_order_situation);
    	int orderSituation = ps.GetIntValue("_OrderSituation");
    	// The stored integer is used directly as the spinner position, matching updateSettings,
    	// which saves getSelectedItemPosition.
    	spOrderSituation.setSelection(orderSituation);

    	/** Display product percentage **/
		CheckBox displayPercentage = (CheckBox) findViewById(R.id.checkBox_display_products_percentage);
		displayPercentage.setChecked(ps.GetIntValue("_DisplayProductsPercentage") > 0);

		/** Display product stock **/
		CheckBox displayStock = (CheckBox) findViewById(R.id.checkBox_display_products_stock);
		displayStock.setChecked(ps.GetIntValue("_DisplayProductsStock") > 0);
		
		/** Display out of stock products **/
		CheckBox displayOutOfStock = (CheckBox) findViewById(R.id.checkBox_display_products_outofstock);
		displayOutOfStock.setChecked(ps.GetIntValue("_ShowAllProductsFlag") > 0);

		/** Display product price and quantity **/
		CheckBox displayPriceQty = (CheckBox) findViewById(R.id.checkBox_display_products_price_qty);
		displayPriceQty.setChecked(ps.GetIntValue("_DisplayProductsPriceQty") > 0);

		/** Barcode reader **/
		CheckBox cb_barcode_reader = (CheckBox) findViewById(R.id.checkBox_barcode_reader);
		cb_barcode_reader.setChecked(ps.GetIntValue("_BarcodeReader") > 0);
	}

	/**
	 * Each radio group is read through getCheckedRadioButtonId. valueToSave starts at 0, so with
	 * no button checked (id -1) the key is written as 0.
	 */
	private void updateSettings() {
		PermanentStorageService ps = new PermanentStorageService();

		/** Image Order **/
		RadioGroup rg = (RadioGroup) findViewById(R.id.rgImageSortOrder);
		int selectedItem = rg.getCheckedRadioButtonId();
		int valueToSave = 0;
		// The codes written here mirror displaySettings: 0 Priority, 1 Descending, 2 Ascending, 3
		// Custom.
		switch (selectedItem) {
		case R.id.radioAscending:
			valueToSave = 2;
			break;
		case R.id.radioCustom:
			valueToSave = 3;
			break;
		case R.id.radioDescending:
			valueToSave = 1;
			break;
		case R.id.radioPriority:
			valueToSave = 0;
			break;
		}
		ps.SaveIntValue("_ImageSortOrder", valueToSave);

		/** FastGallery Grouping Mode **/
		rg = (RadioGroup) findViewById(R.id.rgFastGalleryGrouping);
		selectedItem = rg.getCheckedRadioButtonId();
		valueToSave = 0;
		switch (selectedItem) {
		case R.id.radioAlpha:
			valueToSave = 0;
			break;
		case R.id.radioCollection:
			valueToSave = 1;
			break;
		}
		ps.SaveIntValue("_FastGalleryGroupingMode", valueToSave);

		/** Gallery size **/
		rg = (RadioGroup) findViewById(R.id.rgGallerySize);
		selectedItem = rg.getCheckedRadioButtonId();
		// If neither size is checked, 0 is stored, which displaySettings later shows as two
		// columns through its default case.
		valueToSave = 0;
		switch (selectedItem) {
		case R.id.radioGallerySize2:
			valueToSave = 2;
			break;
		case R.id.radioGallerySize3:
			valueToSave = 3;
			break;
		}
		ps.SaveIntValue("_GalleryColumns", valueToSave);

		/** CustomerFilter **/
		rg = (RadioGroup) findViewById(R.id.rgCustomerFilter);
		selectedItem = rg.getCheckedRadioButtonId();
		valueToSave = 0;
		switch (selectedItem) {
		case R.id.radioCustomersFiltered:
			valueToSave = 0;
			break;
		case R.id.radioCustomersAll:
			valueToSave = 1;
			break;
		}
		ps.SaveIntValue("_CustomerFilter", valueToSave);

		/** AsyncGallery **/
		CheckBox cbAsyncGallery = (CheckBox) findViewById(R.id.cbAsyncGallery);
		ps.SaveIntValue("_GalleryAsync2", cbAsyncGallery.isChecked() ? 1 : 0);

		/** Confirm gallery exit **/
		CheckBox confirmGalleryExit = (CheckBox) findViewById(R.id.checkBox_confirm_gallery_exit);
		ps.SaveIntValue("_Confirm_Gallery_Exit", confirmGalleryExit.isChecked() ? 1 : 0);

		/** Display deleted orders **/
		CheckBox displayDeletedOrders = (CheckBox) findViewById(R.id.checkBox_display_deleted_orders);
		ps.SaveIntValue("_DisplayDeletedOrders", displayDeletedOrders.isChecked() ? 1 : 0);

		/** Display signature **/
		CheckBox displaySignature = (CheckBox) findViewById(R.id.checkBox_display_signature);
		ps.SaveIntValue("_DisplayOrderSignature", displaySignature.isChecked() ? 1 : 0);

		/** Order Situation **/
    	Spinner spOrderSituation = (Spinner) findViewById(R.id.spinner_order_situation);
        // Saves the spinner position, the same index displaySettings passes to setSelection.
        int orderSituation = spOrderSituation.getSelectedItemPosition();
		ps.SaveIntValue("_OrderSituation", orderSituation);

		/** Display Percentage **/
		CheckBox displayPercentage = (CheckBox) findViewById(R.id.checkBox_display_products_percentage);
		ps.SaveIntValue("_DisplayProductsPercentage", displayPercentage.isChecked() ? 1: 0);

		/** Display Stock **/
		CheckBox displayStock = (CheckBox) findViewById(R.id.checkBox_display_products_stock);
		ps.SaveIntValue("_DisplayProductsStock", displayStock.isChecked() ? 1: 0);

		
		/** Display Out of Stock **/
		CheckBox displayOutOfStock = (CheckBox) findViewById(R.id.checkBox_display_products_outofstock);
		ps.SaveIntValue("_ShowAllProductsFlag", displayOutOfStock.isChecked() ? 1 : 0);
		// Besides the stored copy, the same boolean is handed to CECTabletApp through its static
		// setter.
		CECTabletApp.setShowAllProductsFlag(displayOutOfStock.isChecked());

		/** Display Price and Quantity **/
		CheckBox displayPriceQty = (CheckBox) findViewById(R.id.checkBox_display_products_price_qty);
		ps.SaveIntValue("_DisplayProductsPriceQty", displayPriceQty.isChecked() ? 1: 0);

		/** Barcode reader **/
		CheckBox cb_barcode_reader = (CheckBox) findViewById(R.id.checkBox_barcode_reader);
		ps.SaveIntValue("_BarcodeReader", cb_barcode_reader.isChecked() ? 1: 0);
	}
}
