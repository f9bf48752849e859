/*
 * Carries the search criteria that BY_FILTER navigation passes on each step to the product search,
 * and writes them to and reads them from a Parcel in a fixed field order.
 */
package com.zalsatro.tablet.act.gallery;

import android.os.Parcel;
import android.os.Parcelable;

public class GalleryNavigationFilter implements Parcelable {
	
	private String sku;
	private String descr;
	private String color;
	private String collection;
	/**
	 * Nullable; null presumably means no quantity limit, and it is sent through a Parcel as -1.
	 */
	private Integer minQty;
	private boolean justActive;
	private String stockState;
	private String productState;
	
	/**
	 * Sets only the SKU, leaving the text criteria and minQty null and justActive false.
	 */
	public GalleryNavigationFilter(String sku) {
		super();
		this.sku = sku;
	}
	
	public GalleryNavigationFilter(String sku, String descr, String color, String collection, Integer minQty,
			boolean justActive, String stockState, String productState) {
		super();
		this.sku = sku;
		this.descr = descr;
		this.color = color;
		this.collection = collection;
		this.minQty = minQty;
		this.justActive = justActive;
		this.stockState = stockState;
		this.productState = productState;
	}
	
	public String getSku() {
		return sku;
	}
	
	public void setSku(String sku) {
		this.sku = sku;
	}
	
	public String getDescr() {
		return descr;
	}
	
	public void setDescr(String descr) {
		this.descr = descr;
	}
	
	public String getColor() {
		return color;
	}
	
	public void setColor(String color) {
		this.color = color;
	}
	
	public String getCollection() {
		return collection;
	}
	
	public void setCollection(String collection) {
		this.collection = collection;
	}
	
	public Integer getMinQty() {
		return minQty;
	}
	
	public void setMinQty(Integer minQty) {
		this.minQty = minQty;
	}
	
	public boolean isJustActive() {
		return justActive;
	}
	
	public void setJustActive(boolean justActive) {
		this.justActive = justActive;
	}
	
	public String getStockState() {
		return stockState;
	}

	public void setStockState(String stockState) {
		this.stockState = stockState;
	}

	public String getProductState() {
		return productState;
	}

	public void setProductState(String productState) {
		this.productState = productState;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(sku);
		dest.writeString(descr);
		dest.writeString(color);
		dest.writeString(collection);
		// A null minQty is written as -1 and read back as null, so a real value of -1 also comes
		// back as null.
		dest.writeInt(minQty != null ? minQty : -1);
		dest.writeInt(justActive ? 1 : 0);
		
		dest.writeString(stockState);
		dest.writeString(productState);
	}
	
	public static final Creator<GalleryNavigationFilter> CREATOR = new Creator<GalleryNavigationFilter>() {

		@Override
		public GalleryNavigationFilter createFromParcel(Parcel source) {
			return new GalleryNavigationFilter(source);
		}

		@Override
		public GalleryNavigationFilter[] newArray(int size) {
			return new GalleryNavigationFilter[size];
		}
		
	};
	
	public GalleryNavigationFilter(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Fields are read in the same order writeToParcel writes them; any reordering shifts every
	 * later value.
	 */
	private void readFromParcel(Parcel in) {
		
		sku = in.readString();
		descr = in.readString();
		color = in.readString();
		collection = in.readString();
		int intValue = in.readInt();
		minQty = intValue == -1 ? null : intValue;
		// Any positive int reads as true, matching the 1 or 0 written.
		justActive = (in.readInt() > 0);
		
		stockState = in.readString();
		productState = in.readString();
	}
}
