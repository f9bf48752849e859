package com.zalsatro.tablet.model;

import android.util.Log;

import com.zalsatro.tablet.services.PermanentStorageService;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Used to represent the tiers of a product.<br>
 * Each tier is associated with a <quantity,Price>
 */
public class PriceTiers {
	/**
	 * TreeMap keeps tiers sorted by ascending quantity. Every loop and the "first" tier therefore
	 * start at the smallest quantity.
	 */
	TreeMap<Integer,Double> priceTiers;
	public PriceTiers() {
		priceTiers = new TreeMap<Integer,Double>();
	}
	
	/**
	 * Add a tier to the collection.
	 * 
	 * @param qty
	 * @param price
	 */
	public void addTier(int qty, double price) {
		// Adding a quantity that already exists replaces its price.
		priceTiers.put(qty, price);
	}	
	
	public Set<Map.Entry<Integer, Double>> getTiers() {
		return priceTiers.entrySet();
	}
	
	/**
	 * Output the price tiers: QTY => PRICE
	 */
	public String toString() {				
		String outputTiersText = "";
		for(Map.Entry<Integer, Double> entry: getTiers()) {
			Integer qty = entry.getKey();		
			Double price = entry.getValue();
			// Every line, including the last, ends with "\r\n".
			outputTiersText += qty + " => " + price+"€\r\n";
		}
		return outputTiersText;
	}
	
	/**
	 * Display the list of price tiers according to the formatString
	 * @param formatString a String used for displaying the qty and price
	 */
	public String toString(String formatString) {	
		String outputTiersText = "";		
		for(Map.Entry<Integer, Double> entry: getTiers()) {
			Integer qty = entry.getKey();			
			Double price = entry.getValue();
			// formatString must take an integer and then a floating value, e.g. "%d => %.2f".
			// Otherwise String.format throws.
			outputTiersText += String.format(formatString,qty,price) +"€\r\n";
		}
		return outputTiersText;
	}
	
	/**
	 * Output the whole price tiers as one string according to formatString and the unit price ppv => NB: ppv should greater than 0
	 * 
	 * @param formatString that involves the display of the product's quantities and corresponding prices.
	 * @param ppv the unit price
	 * @return the process price tiers as described in formatString
	 */
	public String toString(String formatString, Double ppv) {		
		String outputTiersText = "";
		PermanentStorageService permStorage = new PermanentStorageService();
		// The discount percentage appears only when this stored setting is above 0.
		int percentageDisplay = permStorage.GetIntValue("_DisplayProductsPercentage");		
		for(Map.Entry<Integer, Double> entry: getTiers()) {
			Integer qty = entry.getKey();
			Double price = entry.getValue();
			// Example: ppv 10.0 and price 8.0 give 20, shown as "(-20%)". ppv must be non-null.
			// With ppv 0 the result is infinite or NaN, so no percentage is shown.
			Double percentage = (ppv - price)*100/ppv;
			// A price above ppv (negative) or a zero price (exactly 100) shows no percentage.
			if(percentage>0 && percentage<100 && percentageDisplay>0	){
				outputTiersText += String.format(formatString,qty,price) +"€"+" (-"+String.format("%.0f", percentage)+"%)";	
			} else {
				outputTiersText += String.format(formatString,qty,price)+"€";
			}
			outputTiersText += "\r\n";			
		}	
		//remove the trailing line break
		if(outputTiersText.length()>=2){
			String last2char = outputTiersText.substring(outputTiersText.length()-2,outputTiersText.length());
			if(last2char.equals("\r\n")){
				outputTiersText = outputTiersText.substring(0, outputTiersText.length()-2);
			}
		}

		return outputTiersText;
	}
	
	/**
	 * Output just the first quantitative price  tiers as one string according to formatString and the unit price ppv => NB: ppv should greater than 0
	 * 
	 * @param formatString that involves the display of the product's quantities and corresponding prices.
	 * @param ppv the unit price
	 * @return the process price tiers as described in formatString
	 */
	public String toStringFirstQuantitativePrice(String formatString, Double ppv) {		
		Log.i("PriceTiers",Thread.currentThread().getStackTrace()[2].getMethodName());
		String outputTiersText = "";
		PermanentStorageService permStorage = new PermanentStorageService();
		int percentageDisplay = permStorage.GetIntValue("_DisplayProductsPercentage");		
		//get the first entry	
		Integer qty = 0;
		Double price = 0.0;
		Double percentage =0.0;
		
		// Takes only the smallest-quantity tier, then stops.
		for(Iterator<Map.Entry<Integer, Double>> lit = getTiers().iterator(); lit.hasNext();) {
			Map.Entry<Integer, Double> entry = lit.next();
			qty = entry.getKey();
			price = entry.getValue();
			percentage = (ppv - price)*100/ppv;
			if(percentage>0 && percentage<100 && percentageDisplay>0	){
				outputTiersText += String.format(formatString,qty,price) +"€"+" (-"+String.format("%.0f", percentage)+"%)";	
			} else {
				outputTiersText += String.format(formatString,qty,price)+"€";
			}
			outputTiersText += "\r\n";	
			break; //only for the first 
		}	
		//remove the trailing line break
		if(outputTiersText.length()>=2){
			String last2char = outputTiersText.substring(outputTiersText.length()-2,outputTiersText.length());
			if(last2char.equals("\r\n")){
				outputTiersText = outputTiersText.substring(0, outputTiersText.length()-2);
			}
		}
		return outputTiersText;
	}	
	/**
	 * Only exact quantities match. Any other level returns 0.0 rather than the nearest lower tier.
	 */
	public double get(int currentLevel) {
		if(priceTiers.containsKey(currentLevel)) {
			return priceTiers.get(currentLevel);
		}
		return 0.0;
	}
}
