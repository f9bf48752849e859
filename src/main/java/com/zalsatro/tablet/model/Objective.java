package com.zalsatro.tablet.model;

import android.util.Log;

/**
 * Objectif de chiffre d'affaires d'un commercial pour un mois (table objectives), avec le réalisé.
 */
public class Objective {
	private static final String LOG_TAG = "Objective";
	int year;
	int month; // 1 à 12
	double target;
	double actual;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public double getTarget() {
		return target;
	}

	public void setTarget(double target) {
		this.target = target;
	}

	public double getActual() {
		return actual;
	}

	public void setActual(double actual) {
		this.actual = actual;
	}

	/**
	 * Réalisé en % de l'objectif, 0 sans objectif.
	 */
	public double getCompletedPercentage() {
		if (target != 0.)
			return actual * 100 / target;
		return 0.;
	}

	public void display() {
		Log.i(LOG_TAG, "Objective:" + month + "/" + year + " target:" + target + " actual:" + actual);
	}
}
