package com.lm.circulation.common.code;

/**
 * Modes are plain ints from 0 to 11 with no gaps; a class implementing this interface can use them
 * unqualified.
 */
public interface CirculationMode
{	
	/**
	 * check out one or more items to a registered patron
	 */
	public static final int	CHECKOUT			= 0;
	/**
	 * check in one or more items which are checked out by a patron or checked out
	 * before to transits, patron's bill/claim returned process
	 */
	public static final int	CHECKIN				= 1;
	
	/**
	 * to check in one or more items with one scan
	 */
	public static final int	BLKCHECKIN			= 2;
	/**
	 * renew one or more items
	 */
	public static final int	RENEW				= 3;
		
	/**
	 * claim returned
	 */
	public static final int CLM_RTN				= 4;
	
	/**
	 * reserve or cancel one or more items 
	 */
	public static final int	RESERVE				= 5;	
	
	/**
	 * search one or more items as missing
	 */
	public static final int	MISSING				= 6;	
	
	/**
	 * lost one item
	 */
	public static final int	LOST				= 7;	
	
	/**
	 * recall one or more items
	 */
	public static final int	RECALL				= 8;	
		
	/**
	 * show the information of an item and service items, like fines etc.
	 */
	public static final int	INFO				= 9;
	/**
	 * this mode is used to check in the items which are used by patrons in library 
	 */
	public static final int	CHECKIN_INLIBUSE	= 10;
	/**
	 * make reservation of one or more items
	 */
	public static final int	RESERVE_ITEM		= 11;
	
}
