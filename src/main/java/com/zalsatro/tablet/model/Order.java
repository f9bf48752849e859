/*
 * Holds one customer order or quote for the tablet app: ids, dates, status, fees and comments,
 * with plain getters and setters. The constructor fixes the id and customer code and defaults the
 * type to order; status, cart id and date are set afterwards. getShortDisplay builds a one-line
 * label by looking the customer's company up through the TabletSocadisSqliteDAL singleton, and
 * getFormattedShippingDate chooses between an exact date and a week label.
 */
package com.zalsatro.tablet.model;

import android.util.Log;

import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Order {
	private static final String LOG_TAG ="Order";
	/**
	 * Boxed, but the only constructor always assigns it, so the unboxing in getId never meets
	 * null.
	 */
	private Long id;
	private Date date;
	private Date shippingDate;
	private String shippingWeek;
	private Long cartId;
	private Long accountId;
	private String companyCode;
	private OrderStatus status;
	private int deliveryFee;
	private int payMethod;
	
	/**
	 * 0 marks a quote and 1 an order, as the display log spells out.
	 */
	private int quotetype;
	private String comment1;
	private String comment2;
	private String refNumber;
	
	/**
	 * Reads status.st directly, and the constructor leaves status null, so setStatus must be
	 * called before this or it throws NullPointerException.
	 */
	public void display() {
		Log.i(LOG_TAG,"DISPLAY ORDER id:"+this.getId() + "/date:"+this.getDate()+ "/Ref:"+this.getRefNumber()+"/quote type (quote=0,order=1):"+this.getQuoteType()+"/status:"+this.getStatus().st);		
	}
	public Order(long id, String companyCode) {
		Log.i(LOG_TAG,"BEGIN CONSTRUCTOR CREATE NEW ORDER withth type=1 by default (ORDER)");
		this.id = id;
		this.companyCode = companyCode;
		this.quotetype = 1; //default type: order
		Log.i(LOG_TAG,"END OF CONSTRUCTOR");
	}
	public long getId() {
		return id;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public Date getShippingDate() {
		return shippingDate;
	}
	public void setShippingDate(Date shippingDate) {
		this.shippingDate = shippingDate;
	}           
	
 	public String getShippingWeek() {
		return shippingWeek;
	}
 	public void setShippingWeek(String shippingWeek) {
		this.shippingWeek = shippingWeek;
	}		
	
	public OrderStatus getStatus() {
		return status;
	}
	public void setStatus(OrderStatus status) {
		this.status = status;
	}
	public String getCustomerCode() {
		return companyCode;
	}
	public Long getAccountId() {
		return accountId;
	}
	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}
	public Long getCartId() {
		return cartId;
	}
	public void setCartId(Long cartId) {
		this.cartId = cartId;
	}	
	public int getDeliveryFee() {
		return deliveryFee;
	}
	public void setDeliveryFee(int deliveryFee) {
		this.deliveryFee = deliveryFee;
	}
	public int getPayMethod() {
		return payMethod;
	}
	public void setPayMethod(int payMethod) {
		this.payMethod = payMethod;
	}	
	public int getQuoteType() {
		return quotetype;
	}
	public void setQuoteType(int type) {
		this.quotetype = type;
	}
	public String getComment1() {
		return comment1;
	}		
	public void setComment1(String comment) {
		this.comment1 = comment;
	}	
	public String getComment2() {
		return comment2;
	}		
	public void setComment2(String comment) {
		this.comment2 = comment;
	}	
	
	public String getRefNumber() {
		return refNumber;
	}
	
	public void setRefNumber(String number) {
		this.refNumber = number;
	}


	/**
	 * Formats cart id, order date and company name; %10tD prints the date as month/day/two-digit
	 * year, right-aligned in ten characters. The company returned by the lookup must be non-null,
	 * since getName is called on it directly.
	 */
	public CharSequence getShortDisplay() {
		TabletSocadisSqliteDAL myDAL = TabletSocadisSqliteDAL.getInstance();
		Company tmpComp = myDAL.getCompany(getCustomerCode());
        String shortDisplayText = 
        		String.format(Locale.FRENCH, 
        				"#%d - %10tD - %s (%s)", 
        				getCartId(),
        				getDate(),
        				tmpComp.getName(),
        				getCustomerCode());
		return shortDisplayText;
	}
	
	/**
	 * An exact shipping date takes precedence; only when it is null is the raw week label
	 * returned, and that label may itself be null.
	 */
	public String getFormattedShippingDate(SimpleDateFormat myFormat) {
		if(this.shippingDate!=null) {
			return myFormat.format(this.shippingDate);	    	
		} else {
			return  this.shippingWeek;
		}
	}
}
