/*
 * Order states stored as the integers 1 to 3; fromInt maps an integer back to a state and returns
 * null for any other value.
 */
package com.zalsatro.tablet.model;

public enum CartStatus {
	NOT_PLACED(1)
	, ESTIMATED(2)
	, DELETED(3)
	;
	
	int st;
	
	CartStatus (int status){
		st = status;
	} 
	
	public int status(){
		return st;
	}

	public static CartStatus fromInt(int value) {
		switch (value) {
		case 1:
			return NOT_PLACED;
		case 2:
			return ESTIMATED;
		case 3:
			return DELETED;		
		}
		return null;
	}
}
