/*
 * Holds a product's height, width, depth and diameter and formats the positive ones as a localized
 * one-line label in centimetres. Values arrive either as text, which getDouble parses to 0 when
 * missing or unreadable, or as Double objects stored as given.
 */
package com.zalsatro.tablet.model;

import android.content.Context;
import android.util.Log;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;

/**
 * Dimensions d'un produit
 * 
 */
public class Dimensions {
	Double height;
	Double width;
	Double widthDepth;
	Double diameter;

	public Dimensions(String _height, String _width, String _widthDepth,
			String _diameter) {
		this.height = getDouble(_height);
		this.width = getDouble(_width);
		this.widthDepth = getDouble(_widthDepth);
		this.diameter = getDouble(_diameter);
	}

	/**
	 * Parameter order differs from the String constructor: diameter comes first here, and null
	 * arguments are stored as null.
	 */
	public Dimensions(Double _diameter, Double _height, Double _width,
			Double _widthDepth) {
		this.height = _height;
		this.width = _width;
		this.widthDepth = _widthDepth;
		this.diameter = _diameter;
	}

	public Double getHeight() {
		return this.height;
	}

	public Double getWidth() {
		return this.width;
	}

	public Double getWidthDepth() {
		return this.widthDepth;
	}

	public Double getDiameter() {
		return this.diameter;
	}

	// récupérer le double contenu dans une chaine
	private Double getDouble(String value) {
		// Parses the number before the first space, so "12.5 cm" yields 12.5 and "40" yields 40.0.
		// Null, empty or unparsable text gives 0.0, and the parse error is logged.
		Double result = 0.;
		if (value != null && value.length() > 0) {
			try {
				String integer = value;
				int ind = value.indexOf(' ');
				if (ind != -1)
					integer = value.substring(0, ind);
				result = Double.parseDouble(integer);
			} catch (NumberFormatException nex) {
				Log.e("getInt", nex.getMessage());
			}
		}
		return result;
	}

	@Override
	public String toString() {
		Context ctx = CECTabletApp.getContext();
		// The comparisons below unbox the fields, so all four must be non-null, which the String
		// constructor ensures. Zero or negative values are left out of the label.
		String s = "";

		// hauteur
		if (this.height > 0) {
			// With height 12.5, this appends the height label, then 12.50 cm and two spaces. %.2f
			// follows the default locale, so the decimal separator may be a comma.
			s += String.format("%s %.2f %s  ", ctx.getString(R.string.product_height),
					this.height, "cm");
		}
		// largeur
		if (this.width > 0) {
			s += String.format("%s %.2f %s  ", ctx.getString(R.string.product_width),
					this.width, "cm");
		}
		// profondeur
		if (this.widthDepth > 0) {
			s += String.format("%s %.2f %s  ", ctx.getString(R.string.product_widthDepth),
					this.widthDepth, "cm");
		}
		// diametre
		if (this.diameter > 0) {
			s += String.format("%s %.2f %s  ", ctx.getString(R.string.product_diameter),
					this.diameter, "cm");
		}
		return s;
	}
}
