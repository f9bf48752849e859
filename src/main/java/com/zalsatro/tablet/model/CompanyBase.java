package com.zalsatro.tablet.model;

import android.util.Log;

/**
 * Code et nom d'un client : ce que les listes affichent, Company y ajoute le reste de la fiche.
 */
public class CompanyBase {
	private static final String LOG_TAG = "CompanyBase";
	String code; // Code client
	String name; // Nom

	public CompanyBase(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void display() {
		Log.i(LOG_TAG, "Company:" + getName() + "/code:" + getCode());
	}
}
