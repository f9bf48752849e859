/*
 * Holds one customer's sales totals for the previous and current year and derives the percentage
 * change between them. The getters replace a null code or name with an empty string, so the nested
 * comparators can order entries by code, name, either year's amount or the change without null
 * checks.
 */
package com.zalsatro.tablet.model;

import java.util.Comparator;

/**
 * Chiffre d'affaires annuel d'un client
 * 
 */
public class CustomerYearlySalesEntry {

	String customerCode; // code du client
	String customerName; // nom du client
	double previousYearSales; // ca annee N-1
	double currentYearSales; // ca annee N

	public CustomerYearlySalesEntry(String code, String name,
			double prevYearSales, double currYearSales) {
		this.customerCode = code;
		this.customerName = name;
		this.previousYearSales = prevYearSales;
		this.currentYearSales = currYearSales;
	}

	public String getCustomerCode() {
		// Returning an empty string for null keeps ComparatorByCode from throwing
		// NullPointerException in compareTo.
		return (customerCode == null) ? "" : customerCode;
	}

	public String getCustomerName() {
		return (customerName == null) ? "" : customerName;
	}

	public double getPreviousYearSales() {
		return this.previousYearSales;
	}

	public double getCurrentYearSales() {
		return this.currentYearSales;
	}

	/**
	 * 
	 * @return variation YN - YN-1 en %
	 */
	public double getVariation() {
		// Relative change in percent. Previous 200 and current 250 give 250 * 100 / 200 - 100 =
		// 25, and current 150 gives -25. A previous year of exactly zero returns 0 instead of
		// dividing by zero.
		if (this.previousYearSales != 0.)
			return this.currentYearSales * 100 / this.previousYearSales - 100;
		return (double) 0.0;
	}

	/**
	 * The comparators are inner classes, not static ones, so creating one needs an existing entry,
	 * as in entry.new ComparatorByCode(). Each one sorts in ascending order.
	 */
	public class ComparatorByCode implements Comparator<CustomerYearlySalesEntry> {
		/**
		 * Compare by code.
		 */
		public int compare(CustomerYearlySalesEntry e1, CustomerYearlySalesEntry e2) {
			return e1.getCustomerCode().compareTo(e2.getCustomerCode());
		}
	}

	public class ComparatorByName implements Comparator<CustomerYearlySalesEntry> {
		/**
		 * name
		 */
		public int compare(CustomerYearlySalesEntry e1, CustomerYearlySalesEntry e2) {
			// String.compareTo compares UTF-16 values, so the order is case-sensitive and
			// uppercase ASCII names sort before lowercase ones.
			return e1.getCustomerName().compareTo(e2.getCustomerName());
		}
	}

	public class ComparatorByPrevYear implements Comparator<CustomerYearlySalesEntry> {
		/**
		 * prev year
		 */
		public int compare(CustomerYearlySalesEntry e1, CustomerYearlySalesEntry e2) {
			return Double.compare(e1.getPreviousYearSales(), e2.getPreviousYearSales());
		}
	}

	public class ComparatorByCurrYear implements Comparator<CustomerYearlySalesEntry> {
		/**
		 * curr year
		 */
		public int compare(CustomerYearlySalesEntry e1, CustomerYearlySalesEntry e2) {
			return Double.compare(e1.getCurrentYearSales(), e2.getCurrentYearSales());
		}
	}

	public class ComparatorByVariation implements Comparator<CustomerYearlySalesEntry> {
		/**
		 * variation
		 */
		public int compare(CustomerYearlySalesEntry e1, CustomerYearlySalesEntry e2) {
			// Entries with zero previous-year sales rank as a 0 percent change, between losses and
			// gains.
			return Double.compare(e1.getVariation(), e2.getVariation());
		}
	}

}
