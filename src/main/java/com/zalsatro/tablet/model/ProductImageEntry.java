package com.zalsatro.tablet.model;

import java.net.URL;

/**
 * Une image à télécharger : celle d'un produit (sku) ou d'une page du catalogue (page).
 */
public class ProductImageEntry {
	String sku;
	Integer page; // null pour une image produit
	URL url;

	public ProductImageEntry(String sku, URL url) {
		this.sku = sku;
		this.url = url;
	}

	public ProductImageEntry(Integer page, URL url) {
		this.page = page;
		this.url = url;
	}

	public URL getUrl() {
		return url;
	}

	public String getSku() {
		return sku;
	}

	public Integer getPage() {
		return page;
	}
}
