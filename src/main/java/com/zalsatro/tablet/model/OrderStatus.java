/*
 * Enumerates an order's lifecycle states, each paired with the int code status() returns; fromInt
 * maps 0 to 5 back and returns null for any other code.
 */
package com.zalsatro.tablet.model;

public enum OrderStatus {
	DRAFT(0),VALIDATED(1), DELIVERED(2), EXPORTED(3), DELETED(4), ARCHIVED(5);
	
	int st;
	
	OrderStatus(int status) {
		st= status;
	}
	
	public int status() { return st; }
	
	public static OrderStatus fromInt(int status) {
	   switch(status) {
	     case 0: return DRAFT;
	     case 1: return VALIDATED;
	     case 2: return DELIVERED;
	     case 3: return EXPORTED;
	     case 4: return DELETED;
	     case 5: return ARCHIVED;
	     default: return null;
	   }
	}	
}
