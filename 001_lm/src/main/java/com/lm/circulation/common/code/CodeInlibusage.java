package com.lm.circulation.common.code;

import com.lm.circulation.common.CirculationMessage;

public class CodeInlibusage {
    public static final char IN_LIBRARY_READING = 'i';
    public static final char PHOTOCOPY = 'p';
    public static final char USED_BY_STAFF = 's';
    
	/**
	 * return a string with in lib use code and its description
	 * 
	 * @param libuseCode
	 * @param concatWithCode
	 * @param separator
	 * @return
	 */
	public static String getFullDesc(char libuseCode,boolean concatWithCode,String separator){
		// Looks up a key such as "Inlibusage.p" in the codes bundle; with concatWithCode it
		// becomes "p" + separator + description.
		String desc = CirculationMessage.getCodeDescription("Inlibusage."+libuseCode);
		if(concatWithCode){
			desc = libuseCode+separator+desc;
		}
		return desc;
	}    
    
}
