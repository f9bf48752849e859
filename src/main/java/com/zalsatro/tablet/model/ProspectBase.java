package com.zalsatro.tablet.model;

import android.util.Log;

/**
 * Code et nom d'un prospect : ce que les listes affichent, Prospect y ajoute le reste de la fiche.
 */
public class ProspectBase {
	private static final String LOG_TAG = "ProspectBase";
	String code; // Code prospect
	String name; // Nom

	public ProspectBase(String code) {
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
		Log.i(LOG_TAG, "Prospect:" + getName() + "/code:" + getCode());
	}
}
