/*
 * Walks the settings screen from its Home shortcut, changes every radio group, checkbox and
 * spinner, closes the screen and reopens it to see the choices restored. It then reads the stored
 * values through PermanentStorageService and opens the gallery and product screens to see the
 * settings take effect. All of this state passes through storage written as the first screen
 * closes, so the order of steps matters.
 */
package com.zalsatro.tablet.act.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.act.HomeActivity;
import com.zalsatro.tablet.act.gallery.Gallery4Activity;
import com.zalsatro.tablet.act.gallery.GalleryLevel2Activity;
import com.zalsatro.tablet.services.PermanentStorageService;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Every setting is read back on the next opening and reaches the code that reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * cbAsyncGallery comes first and starts checked while the others start unchecked, so one
	 * toggle each flips every box; the read-back loop starts at index 1 for that reason.
	 */
	private static final int[] CHECKBOXES = { R.id.cbAsyncGallery, R.id.checkBox_confirm_gallery_exit,
			R.id.checkBox_display_deleted_orders, R.id.checkBox_display_signature, R.id.checkBox_display_products_percentage,
			R.id.checkBox_display_products_stock, R.id.checkBox_display_products_outofstock,
			R.id.checkBox_display_products_price_qty, R.id.checkBox_barcode_reader };

	/**
	 * Gives -1 when no button in the group is checked.
	 */
	private static int checked(Activity a, int groupId) {
		return ((RadioGroup) a.findViewById(groupId)).getCheckedRadioButtonId();
	}

	@Test
	public void everySettingIsReadBackAndUsed() {
		// Opened from Home before any login.
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		GridView shortcuts = (GridView) home.findViewById(R.id.myGrid);
		// The shortcut is found by comparing titles with the settings label, not by a fixed grid
		// position.
		int position = -1;
		for (int i = 0; i < shortcuts.getAdapter().getCount(); i++)
			if (home.getString(R.string.main_lbl_settings).equals(
					home.getString(((com.zalsatro.tablet.model.Command) shortcuts.getAdapter().getItem(i)).getTitleId())))
				position = i;
		shortcuts.performItemClick(null, position, position);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		SettingsActivity settings = controller.get();
		// Nothing stored yet.
		assertEquals(R.id.radioPriority, checked(settings, R.id.rgImageSortOrder));
		assertEquals(R.id.radioGallerySize3, checked(settings, R.id.rgGallerySize));
		assertEquals(R.id.radioAlpha, checked(settings, R.id.rgFastGalleryGrouping));
		assertEquals(R.id.radioCustomersFiltered, checked(settings, R.id.rgCustomerFilter));
		assertTrue(((CheckBox) settings.findViewById(R.id.cbAsyncGallery)).isChecked());
		assertEquals(4, ((Spinner) settings.findViewById(R.id.spinner_order_situation)).getCount());

		((RadioGroup) settings.findViewById(R.id.rgImageSortOrder)).check(R.id.radioAscending);
		((RadioGroup) settings.findViewById(R.id.rgGallerySize)).check(R.id.radioGallerySize2);
		((RadioGroup) settings.findViewById(R.id.rgFastGalleryGrouping)).check(R.id.radioCollection);
		((RadioGroup) settings.findViewById(R.id.rgCustomerFilter)).check(R.id.radioCustomersAll);
		for (int id : CHECKBOXES)
			((CheckBox) settings.findViewById(id)).toggle();
		((Spinner) settings.findViewById(R.id.spinner_order_situation)).setSelection(2);
		// Closing the first screen before reopening means the second opening can see only what was
		// stored.
		controller.pause().stop().destroy();

		// A later opening with no intent; every control should show the first screen's choices.
		settings = Robolectric.setupActivity(SettingsActivity.class);
		assertEquals(R.id.radioAscending, checked(settings, R.id.rgImageSortOrder));
		assertEquals(R.id.radioGallerySize2, checked(settings, R.id.rgGallerySize));
		assertEquals(R.id.radioCollection, checked(settings, R.id.rgFastGalleryGrouping));
		assertEquals(R.id.radioCustomersAll, checked(settings, R.id.rgCustomerFilter));
		assertFalse(((CheckBox) settings.findViewById(R.id.cbAsyncGallery)).isChecked());
		for (int id = 1; id < CHECKBOXES.length; id++)
			assertTrue(settings.getResources().getResourceEntryName(CHECKBOXES[id]),
					((CheckBox) settings.findViewById(CHECKBOXES[id])).isChecked());
		assertEquals(2, ((Spinner) settings.findViewById(R.id.spinner_order_situation)).getSelectedItemPosition());

		// What the readers get.
		PermanentStorageService ps = new PermanentStorageService();
		// Ascending sort is stored as 2, and the all-customers filter below as 1.
		assertEquals(2, ps.GetIntValue(PermanentStorageService.GALLERY_SORT_ORDER));
		// The second argument is returned when nothing is stored, 3 for size and 1 for async, so
		// reading 2 and 0 proves the choices were written.
		assertEquals(2, ps.GetIntValue(PermanentStorageService.GALLERY_SIZE, 3));
		assertEquals(0, ps.GetIntValue(PermanentStorageService.GALLERY_ASYNC, 1));
		assertEquals(1, ps.GetIntValue(PermanentStorageService.CUSTOMER_FILTER));
		assertEquals(2, ps.GetIntValue(PermanentStorageService.ORDER_SITUATION));
		assertEquals(1, ps.GetIntValue(PermanentStorageService.DISPLAY_ORDER_SIGNATURE));
		assertEquals(1, ps.GetIntValue(PermanentStorageService.DISPLAY_DELETED_ORDER));

		// Out-of-stock products now show in the catalogue.
		assertTrue(CECTabletApp.getShowAllProductsFlag());
		// R1 is out of stock, priced 10 with a tier of 8 from 10 units, and sits on catalogue page
		// 1.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(CECTabletApp.getContext().getDatabasePath(TabletSocadisSqliteDAL.DB_NAME).getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("INSERT INTO products (sku, name, price, stockState, state, image, imagecount) VALUES ('R1', 'Vase', 10, 'Rupture', 'NR', 'R1.JPG', 1)");
		db.execSQL("INSERT INTO catalog (page, listProducts, imageFull, category) VALUES (1, 'R1', '', 'Deco')");
		db.execSQL("INSERT INTO pricetiers (sku, qty, price) VALUES ('R1', 10, 8)");
		db.close();
		Gallery4Activity gallery = Robolectric.setupActivity(Gallery4Activity.class);
		// picto1 is visible only if the out-of-stock R1 reached the page under the show-all flag.
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.picto1).getVisibility());

		// The product detail shows the stock and the discount of each quantity price.
		gallery.findViewById(R.id.picto1).performClick();
		// The detail screen is started for a result, so its intent is taken from the for-result
		// record.
		Intent detail = shadowOf(gallery).getNextStartedActivityForResult().intent;
		GalleryLevel2Activity product = Robolectric.buildActivity(GalleryLevel2Activity.class, detail).setup().get();
		String prices = ((TextView) product.findViewById(R.id.tv_prices)).getText().toString();
		// The tier discount is (10 - 8) / 10 = 20%.
		assertTrue(prices, prices.endsWith("€ (-20%)"));
		// The stock row shows because the stock display box was toggled on.
		assertEquals(View.VISIBLE, product.findViewById(R.id.row_instock).getVisibility());
	}
}
