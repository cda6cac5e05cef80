/*
 * Holds the one-letter circulation transaction status codes and maps status and circ type codes to
 * text.
 */
package com.lm.circulation.common.code;

import com.lm.circulation.common.CirculationMessage;

public class CodeCirctran {	
	public static final char STATUS_RESERVED 		= 'r';
	public static final char STATUS_ONGOING	 		= 'o';	
	public static final char STATUS_COMPLETE 		= 'c';
	public static final char STATUS_PENDING	 		= 'p';
	public static final char STATUS_FORCECOMPLETE	= 'f';
	
	public static String getStatusDescription(char status){
		return CirculationMessage.getCommonMessage("Circtran.status."+status);
	}
	
	public static String getCircTypeDescription(char circtype){
		// Digits 1 to 6 get fixed English text, so '3' gives "Overdue notice 3"; other codes are
		// looked up.
		if("123456".indexOf(circtype)==-1){
			return CirculationMessage.getCommonMessage("Circdetail.circ_type."+circtype);
		}else{
			return "Overdue notice "+circtype;
		}
	}

}
