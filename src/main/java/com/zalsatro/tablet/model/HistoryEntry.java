/*
 * Holds one order-history record for a customer and builds it from one parsed CSV row.
 * fromCsvLineHistory is the entry point: it fills the fields through the setters column by column,
 * turns blank date and optional amount cells into null, and parses dates as day/month/two-digit
 * year. A row with an empty column 1 yields null instead of an entry, so callers must check the
 * result. The state column is later read back through getHistoryStateWithoutNumber, which strips a
 * numeric prefix.
 */
package com.zalsatro.tablet.model;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HistoryEntry {

	private static String LOG_TAG ="HistoryEntry";	
	
	/**
	 * Only the long constructor sets this; entries built by fromCsvLineHistory keep the default 0.
	 */
	private long id;	
	private String customerNo;
	private int accountCode;
	private String customerName;
	private String comment;
	private Date orderDate;
	private String origin;
	/**
	 * Primitive, so it reads 0.0 until setAmount is called; setAmount is its only writer.
	 */
	private double amountDisc ;
	private String orderNo ;
	private Date requestShipDate ;
	/**
	 * Boxed, unlike amountDisc, so a blank CSV cell can be kept as null rather than 0.
	 */
	private Double amountToShip ;
	private Date lastShipment ;
	private Double canceledAmount ;
	private String historyState ;
	private String holdInfo ;
	
	public HistoryEntry(long id){
		this.id =id;
	}
	public HistoryEntry(){
		
	}
	public long getId() {
		return id;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName (String customerName) {
		this.customerName = customerName;
	}
	public Date getOrderDate() {
		return orderDate;
	}
	public void setOrderDate(Date date) {
		this.orderDate = date;
	}
	public String getOrigin() {
		return origin;
	}
	public void setOrigin(String origin) {
		this.origin = origin;
	}
	public double getAmountDisc() {
		return amountDisc;
	}
	public void setAmount(double amount) {
		this.amountDisc = amount;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public Date getRequestShipDate() {
		return requestShipDate;
	}
	public void setRequestShipDate(Date requestShipDate) {
		this.requestShipDate = requestShipDate;
	}
	public Double getAmountToShip() {
		return amountToShip;
	}
	public void setAmountToShip(Double amountToShip) {
		this.amountToShip = amountToShip;
	}
	public Date getLastShipment() {
		return lastShipment;
	}
	public void setLastShipment(Date lastShipment) {
		this.lastShipment = lastShipment;
	}
	public Double getCanceledAmount() {
		return canceledAmount;
	}
	public void setCanceledAmount(Double canceledAmount) {
		this.canceledAmount = canceledAmount;
	}
	
	public String getHistoryState() {
		return this.historyState;
	}
	
	public void setHistoryState(String state) {
		this.historyState = state;
	}
	public String getHoldInfo() {
		return this.holdInfo;
	}
	public void setHoldInfo(String holdInfo) {
		this.holdInfo = holdInfo;
	}	
	
	/**
	 * Build a history entry from a CSV line. Columns: 0 customer no, 1 login code, 2 origin,
	 * 3 comment, 4 amount, 5 order date, 6 order no, 7 requested ship date, 8 amount to ship,
	 * 9 last shipment, 10 canceled amount, 11 history state (optional), 12 hold info (optional).
	 * Returns null when the login code is empty.
	 */
	public static HistoryEntry fromCsvLineHistory(String[] nextLine) {
	    // A new formatter on each call; a date cell must be two-digit day, month and year
	    // separated by slashes, and anything that fails to parse leaves that date null.
	    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.FRENCH);
		HistoryEntry history = new HistoryEntry();

	    // Columns 0 to 10 must all be present; a shorter row throws ArrayIndexOutOfBoundsException
	    // before an entry is returned.
	    history.setCustomerNo(nextLine[0]);
	    // Checked before parseInt so a blank login code skips the row instead of throwing; a cell
	    // holding only spaces is not blank here and reaches parseInt.
	    if(nextLine[1].equals("")) {
	    	Log.i(LOG_TAG, "loginCode: EMPTY / skip importation");
	    	return null;
	    }
	    int accountCode = Integer.parseInt(nextLine[1]);
	    history.setAccountCode  ( accountCode );
	    history.setOrigin		(nextLine[2]);
	    history.setComment	    (nextLine[3]);
	    // Unlike the later amount columns, this one has no blank check, so an empty or non-numeric
	    // amount throws NumberFormatException out of this method.
	    double amount = Double.parseDouble(nextLine[4]);
	    history.setAmount		(amount);
	    
	    //5 order date
	    Date tmpDate=null;
	    // Only logs; the guarded parse below is what handles the blank cell.
	    if(nextLine[5].equals("")) {
	    	Log.i(LOG_TAG, "orderDate: EMPTY");
	    }
    	// A blank or null cell leaves the date null; a parse failure prints the stack trace and
    	// also yields null, so the row is still imported.
    	if(nextLine[5]!=null && nextLine[5].length() > 0) {
	    	try {
	    		tmpDate = dateFormat.parse(nextLine[5]);
			} catch (ParseException e) {
				e.printStackTrace();
				tmpDate = null;
			}
    	}		
	    history.setOrderDate		(tmpDate);
	    //6
	    //The order reference
	    history.setOrderNo(nextLine[6]);
	    
	    // Reset before each optional column so the previous column's value cannot carry over into
	    // this one.
	    tmpDate=null;
	    if(nextLine[7]!=null && nextLine[7].length() > 0) {
	    	try {
	    		tmpDate = dateFormat.parse(nextLine[7]);
			} catch (ParseException e) {
				e.printStackTrace();
				tmpDate = null;
			}
    	}	    
	    history.setRequestShipDate		(tmpDate);
	    Double tmpDouble = null;
	    // A blank cell gives null, but a non-numeric value still throws NumberFormatException.
	    if(nextLine[8]!=null && nextLine[8].length() > 0) {
	     	tmpDouble = Double.parseDouble(nextLine[8]);
    	}	    
	    history.setAmountToShip		(tmpDouble);
	    
	    tmpDate=null;
	    if(nextLine[9]!=null && nextLine[9].length() > 0) {
	    	try {
	    		tmpDate = dateFormat.parse(nextLine[9]);
			} catch (ParseException e) {
				e.printStackTrace();
				tmpDate = null;
			}
    	}
	    history.setLastShipment		(tmpDate);
	    
	    tmpDouble = null;
	    if(nextLine[10]!=null && nextLine[10].length() > 0) {
	    	tmpDouble = Double.parseDouble(nextLine[10]);
	    }		    
	    history.setCanceledAmount( tmpDouble);
	    // Columns 11 and 12 may be missing from shorter rows; an absent column gives an empty
	    // string rather than null.
	    if(nextLine.length > 11 ) {
	    	history.setHistoryState( nextLine[11]);
	    } else {
	    	history.setHistoryState( "");
	    }
	    if(nextLine.length > 12 ) {
	    	history.setHoldInfo( nextLine[12]);
	    } else {
	    	history.setHoldInfo( "");
	    }
	    return(history);
	}	
	
	/**
	 * Clean the string getHistoryState by removing the number
	 */
	public String getHistoryStateWithoutNumber() {
		// Replaces every digits-dash-word run with just the word, e.g. "10-En cours" becomes "En
		// cours"; text without the pattern comes back unchanged. Throws NullPointerException if
		// historyState was never set.
		return this.historyState.replaceAll("\\d+-(\\S+)", "$1");
	}		

	
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCustomerNo() {
		return customerNo;
	}

	public void setCustomerNo(String customerNo) {
		this.customerNo = customerNo;
	}

	public int getAccountCode() {
		return accountCode;
	}

	public void setAccountCode(int accountCode) {
		this.accountCode = accountCode;
	}	
	/**
	 * Logs only the id, account code and customer number, at info level.
	 */
	public void display() {
		Log.i(LOG_TAG,"HISTORY ENTRY id:"+this.getId() + "/salesperson:"+this.getAccountCode()+ "/customer no:"+this.getCustomerNo());		
	}
	
	
}
