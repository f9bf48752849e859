/*
 * Describes one catalog page: its number, its category, and either a list of product SKUs or a
 * full-screen image name. SKUs arrive as a comma-separated string through setProductList and leave
 * the same way through getListOfProductsCSV; display logs the products when there are any and the
 * image otherwise.
 */
package com.zalsatro.tablet.model;

import android.util.Log;

import java.util.ArrayList;

public class PageCatalog {
	static final String LOG_TAG = "PageCatalog";
	private Integer page;
	private String category;
	private ArrayList<String> listOfProducts;
	private String imageFullScreen;
	private boolean imageFetched;
	
	public PageCatalog() {
		listOfProducts = new ArrayList<String>();
	}
	
	/**
	 * Leaves the product list null; addSku2List creates it on first use, and the readers treat
	 * null as empty.
	 */
	public PageCatalog(int page) {
		setPage(page);
	}
	
	public Integer getPage(){
		return this.page;
	}
	public void setPage(Integer page){
		this.page = page;
	}
	public void setCategoryPageImage(String cat, int page, String imageFullscreen) {
		this.category = cat;
		this.page = page;
		this.imageFullScreen= imageFullscreen;
	}

	/**
	 * Joins SKUs with commas and no trailing comma, e.g. [A, B, C] gives "A,B,C"; an empty or null
	 * list gives "".
	 */
	public String getListOfProductsCSV() {
		String tmpListOfString ="";
		if(listOfProducts == null || listOfProducts.size() == 0) return tmpListOfString;
		for(int i = 0; i< listOfProducts.size(); i++) {
			if(i<listOfProducts.size()-1) tmpListOfString += listOfProducts.get(i)+",";
			else 					   	 tmpListOfString += listOfProducts.get(i);
		}
		return tmpListOfString;
	}
	/**
	 * Set the product list of string csv.
	 * 
	 * @param listOfProductsCsv
	 */
	public void setProductList(String listOfProductsCsv) {
		// Appends to any SKUs already held rather than replacing them. String.split drops trailing
		// empty parts, so "A,B," adds two SKUs, while "" adds one empty SKU.
		String[] skuArray = listOfProductsCsv.split(",");
		for(int i=0; i< skuArray.length; i++) {
			addSku2List(skuArray[i]);
		}
	}
	
	public void addSku2List(String sku) {
		if( sku != null) {
			if(listOfProducts == null) listOfProducts = new ArrayList<String>();
			listOfProducts.add(sku);
		}
	}	
	
	public int getProductCount(){
		if(listOfProducts!=null) return listOfProducts.size();
		else 					return 0;
	}

	public String getImageFullScreen() {
		return imageFullScreen;
	}
	public void setImageFullScreen(String imageFullScreen) {
		this.imageFullScreen = imageFullScreen;
	}
	public boolean isImageFetched() {
		return imageFetched;
	}
	public void setImageFetched(boolean imageFetched) {
		this.imageFetched = imageFetched;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public void display() {
		String listProd ="fullscreen:"+this.getImageFullScreen();
		if(this.getProductCount()>0) listProd = "products:"+this.getListOfProductsCSV();
		Log.i(LOG_TAG,"Page: "+this.getPage()+"/cat:"+this.getCategory()+"/"+listProd);

	}		
}
