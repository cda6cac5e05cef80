/*
 * Defines the one-letter circulation detail type codes, such as check out, renew, recall, overdue
 * notice levels one to six and reservation events, and builds their display text from the codes
 * bundle.
 */
package com.lm.circulation.common.code;

import com.lm.circulation.common.CirculationMessage;

public class CodeCircdetail {
    public static final char CHECKOUT	= 'o';
    public static final char CHANGE_DUEDATE	= 'd';
    public static final char CHECKIN	= 'i';	
    public static final char RENEW	= 'r';    
    public static final char RENEW_ONLINE	= 'n';
    public static final char CLAIM_RETURNED	= 'c';
    public static final char MISSING	= 'm';
    public static final char LOST	= 'l';
    public static final char FOUND_MISSING	= 'f';
    public static final char SHORTEN_DUEDATE = 'a';
    public static final char RECALL	= 'e';
    public static final char OVERDUE_NOTICE1 = '1';
    public static final char OVERDUE_NOTICE2 = '2';
    public static final char OVERDUE_NOTICE3 = '3';
    public static final char OVERDUE_NOTICE4 = '4';
    public static final char OVERDUE_NOTICE5 = '5';
    public static final char OVERDUE_NOTICE6 = '6';
    public static final char WARN_NEARDUE_NOTICE = 'u';
    
	public static final char MAKE_RESERVATION = 'v';
    public static final char CANCEL_RESERVATION_BY_PATRON = 'w';
	public static final char CANCEL_RESERVATION_BY_SYSTEM = 'y';
        
	/**
	 * return a string with circ type code and its description
	 * 
	 * @param circType
	 * @param concatWithCode
	 * @param separator
	 * @return
	 */
	public static String getFullDesc(char circType,boolean concatWithCode,String separator){
		// The key is Circdetail.circ_type followed by the code letter, so RENEW looks up
		// Circdetail.circ_type.r, and a missing entry gives an empty description.
		String desc = CirculationMessage.getCodeDescription("Circdetail.circ_type."+circType);
		// With concatWithCode true and separator " - ", RENEW yields "r - " followed by its
		// description.
		if(concatWithCode){
			desc = circType+separator+desc;
		}
		return desc;
	}
}
