/*
 * Wraps a capacity string and prints it, giving an empty string when null.
 */
package com.zalsatro.tablet.model;

public class Capacity {
	String capacity;
	Double qty;
	String unit;
	
	public Capacity(String val){
		capacity = val;
	}
	
	
	public String toString(){
		if (capacity != null)
			return capacity;
		else 
			return "";
	}
}
