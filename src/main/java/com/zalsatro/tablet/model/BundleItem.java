/*
 * Plain holder for one kit component: sku and quantity are fixed by the constructor and have no
 * setters, while description, line number, type and unit are filled in afterwards.
 */
package com.zalsatro.tablet.model;

/**
 * Une ligne de nomenclature d'un kit (fichier NOMARTICLE.CSV).
 */
public class BundleItem {
	String sku;
	int qty;
	String description;
	String lineNo;
	int type;
	String um; // unité de mesure

	/**
	 * Until their setters run, the other fields stay null, or 0 for type.
	 */
	public BundleItem(String sku, int qty) {
		this.sku = sku;
		this.qty = qty;
	}

	public String getSKU() {
		return sku;
	}

	public int getQty() {
		return qty;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLineNo() {
		return lineNo;
	}

	public void setLineNo(String lineNo) {
		this.lineNo = lineNo;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUm() {
		return um;
	}

	public void setUm(String um) {
		this.um = um;
	}
}
