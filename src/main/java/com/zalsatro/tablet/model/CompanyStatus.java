/*
 * Two export states with fixed codes 1 and 2; fromInt maps a code back and returns null for any
 * other value.
 */
package com.zalsatro.tablet.model;

public enum CompanyStatus {
	ORIGINAL(1),
	EXPORTED(2);
	int st;
	CompanyStatus(int status)
	{
		this.st=status;
	}
	public int status() { return st;}

	public static CompanyStatus fromInt(int x) {
		switch(x) {
		case 1:
			return ORIGINAL;
		case 2:
			return EXPORTED;
		}
		return null;
	}	
}
