/*
 * Lists checkout result codes. Zero and positive values report success or cancellation, and
 * negative values report a failure, grouped by source into separate ranges.
 */
package com.lm.circulation.checkout;

public interface ErrorCode {
	/**
	 * Interface fields are implicitly public, static and final, so these codes are constants even
	 * without those modifiers.
	 */
	static int SUCCESS = 0;
	/**
	 * CANCEL is positive, so a caller that tests for a negative result does not treat a cancelled
	 * checkout as an error.
	 */
	static int CANCEL = 4;
		
	/* 0 and positive: Successful or cancelled
	 * -1 to -7: Patron error
	 * -11 to -21: Item error
	 * -31 to -37: System record error
	 * -40 to -43: Other error
	 */
		
	/* Patron error */
	public static int PATRON_BLOCKING = -1; 
	public static int PATRON_EXPIRED = -2;
	public static int PATRON_EXCEED_MAX_ALL_LOAN = -3;
	public static int PATRON_EXCEED_MAX_FINE = -4;
	public static int PATRON_EXCEED_MAX_OVERDUE = -5;
	public static int PATRON_SUSPEND = -6;
	public static int PATRON_DELETE = -7; 
	
	/* Item record error */
	public static int ITEM_NOT_EXIST = -11;
	public static int ITEM_OUT_OF_BRANCH = -12;
	public static int ITEM_NOT_AVAILABLE = -13;
	public static int ITEM_EXCEED_MAX_LOAN = -14;
	public static int ITEM_HAS_CIR_MESSAGE = -15; 
	public static int ITEM_NO_HOURLY_RULE = -16;
	public static int ITEM_INVALID_STATUS = -17;	
	public static int ITEM_MAX_RENEW = -18;
	public static int ITEM_TOO_SOON = -19;
	public static int ITEM_NO_CIRCTRAN = -20;
	/**
	 * -21 closes the item range; -22 to -30 are unassigned.
	 */
	public static int ITEM_INVALID_FINE_VALUE = -21; 
		
	/* Database error */
	public static int UPDATE_PATRON_ERROR = -31;
	public static int UPDATE_ITEM_ERROR = -32; 
	public static int UPDATE_RESERVEQ_ERROR = -33;
	public static int UPDATE_CIRCTRAN_ERROR = -34; 
	public static int UPDATE_CIRCDETAIL_ERROR = -35; 
	public static int UPDATE_CIRCOVERRIDE_ERROR = -36; 
	public static int UPDATE_FINETRAN_ERROR = -37; 
	
	/* Other error */
	public static int NO_AUTHORIZE = -40; 
	public static int INVALID_DUEDATE = -41; 
	public static int LOCATION_CLOSED = -42;
	/**
	 * -38 and -39, between the database range and this one, are unassigned.
	 */
	public static int INVALID_LOCATION = -43;
}
