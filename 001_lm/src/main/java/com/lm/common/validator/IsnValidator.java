package com.lm.common.validator;

public class IsnValidator {
	
	/*
	 *  check duplication by ISBN data (tag 020) or ISSN data (tag 022)
	 * @param tag 
	 * @param dataWithSubfield 
	 * @return bibid list, or null for other tags
	 */
		public static int[] checkdup(String tag, String dataWithSubfield) {
		if (tag != null) {
			if (tag.equals("020")) {
				return IsbnValidator.checkdup(dataWithSubfield);
			} else if (tag.equals("022")) {
				return IssnValidator.checkdup(dataWithSubfield);
			}
		}
		return null;
	}
}
