/*
 * Reads and writes int and string settings in one private SharedPreferences file named by
 * PREFS_NAME, using the key constants below. Each method fetches the preferences anew from
 * CECTabletApp.getContext(), so that context must be available before any call. Writes go through
 * commit, which stores the change synchronously before returning.
 */
package com.zalsatro.tablet.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalsatro.tablet.CECTabletApp;

public class PermanentStorageService {

	/**
	 * Every method reads and writes this file; renaming it would leave earlier saved values behind
	 * in the old file.
	 */
	private static final String PREFS_NAME = "SocadisTabletPrefs";
	public static final String SHOW_ALL_PRODUCTS_KEY = "_ShowAllProductsFlag";
	public static final String GALLERY_SORT_ORDER = "_ImageSortOrder";
	public static final String GALLERY_SIZE = "_GalleryColumns";
	public static final String GALLERY_SUBCAT_INDEX = "_Gallery_SubCatIndex";
	public static final String GALLERY_TAB_INDEX = "_Gallery_TabIndex";
	public static final String GALLERY_ASYNC = "_GalleryAsync2";
	public static final String ORDER_SITUATION = "_OrderSituation";
	public static final String ORDER_SITUATION_FROM_CHECKOUT = "_OrderSituationFromCheckout";
	public static final String DISPLAY_PRODUCTS_STOCK = "_DisplayProductsStock";
	public static final String DISPLAY_PRODUCTS_PRICE_QTY = "_DisplayProductsPriceQty";
	public static final String DISPLAY_PRODUCTS_PERCENTAGE = "_DisplayProductsPercentage";
	public static final String DISPLAY_DELETED_ORDER = "_DisplayDeletedOrders";
	public static final String DISPLAY_ORDER_SIGNATURE = "_DisplayOrderSignature";
	public static final String CONFIRM_GALLERY_EXIT = "_Confirm_Gallery_Exit";
	public static final String IMAGE_FAST_GALLERY_GROUPING = "_FastGalleryGroupingMode";
	public static final String CUSTOMER_FILTER = "_CustomerFilter";
	public static final String BARCODE_READER = "_BarcodeReader";
	public static final String CONNECT_LOGIN = "_ConnectLogin";
	public static final String CONNECT_PASSWORD = "_ConnectPassword";
	public static final String LAST_FTP_EXPORT = "_LastFtpExportResult";

	/**
	 * Both values go into one editor, so a single commit stores the tab index and sub-category
	 * together.
	 */
	public void SaveGalleryState(int gallerytabIndex, String subcatIndex) {

		SharedPreferences settings = CECTabletApp.getContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(GALLERY_TAB_INDEX, gallerytabIndex);
		editor.putString(GALLERY_SUBCAT_INDEX, subcatIndex);
		editor.commit();
	}

	/**
	 * Returns 0 when the key is absent; getInt throws ClassCastException if the key holds a
	 * non-int value, such as one saved by SaveStringValue.
	 */
	public int GetIntValue(String key) {
		// Restore preferences
		SharedPreferences settings = CECTabletApp.getContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt(key, 0);
	}

	/**
	 * Same lookup with a caller-chosen value for an absent key.
	 */
	public int GetIntValue(String key, int defaultValue) {
		// Restore preferences
		SharedPreferences settings = CECTabletApp.getContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt(key, defaultValue);
	}

	/**
	 * An absent key yields the empty string, so callers cannot tell it from a saved empty value.
	 */
	public String GetStringValue(String key) {
		// Restore preferences
		SharedPreferences settings = CECTabletApp.getContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}

	public void SaveIntValue(String key, int valueToSave) {
		SharedPreferences settings = CECTabletApp.getContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, valueToSave);
		editor.commit();
	}

	/**
	 * Replaces any value under the key, whatever its previous type.
	 */
	public void SaveStringValue(String key, String valueToSave) {
		SharedPreferences settings = CECTabletApp.getContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, valueToSave);
		editor.commit();
	}

}
