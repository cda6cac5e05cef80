package com.lm.common.misc;

/**
 * methods to get string description of record type
 */

public class RecordType {
	
	//this array stores the description of the record type
	private static String[] RECORD_TYPE_DESC = {	"Authority",
													"Bibliographic",
													"Holding",
													"Item",
													"Patron",
													"Order",
													"Course",
													"Vendor",
													"Serial"};
	// Record Type is used to store the abbreviation character for each record type
	private static final String RECORD_TYPE = "abhiporvs";
	
	// Prefix Id for each record type
	private static final String[] PREFIX_ID = {"AUTH","BIB","HOLD","ITEM","PTN", "ORDER", "COURSE", "VENDOR", "SERIAL"};
	
	// Table name for each record type
	private static final String[] BASE_TABLENAME = {"AUTHBASE","BIBBASE","HOLDBASE","ITEM","PATRON", "ORDER", "COURSE", "VENDOR", "SERIAL"};
	
	
	/**
	 * Return the record type index, or -1 if unknown
	 * @param recordType
	 */
	public static int getIndex(char recordType) {
		// The four tables are parallel by index, so a new record type must go at the same position
		// in RECORD_TYPE, RECORD_TYPE_DESC, PREFIX_ID and BASE_TABLENAME. For example 'b' is index
		// 1, giving "Bibliographic", "BIB" and "BIBBASE".
		int pos   = RECORD_TYPE.indexOf(recordType);
		return pos;
	}
	
	/**
	 * Return the record type index, or -1 if unknown
	 * @param description
	 */
	private static int getIndex(String description) {
		// The match is exact and case-sensitive, so "bibliographic" gives -1. A null description
		// throws NullPointerException.
		for (int i = 0; i < RECORD_TYPE_DESC.length; i++) {
			if (description.equals(RECORD_TYPE_DESC[i])) {
				return i;
			}
		}
		return -1;
	}
	
	
	/**
	 * Return the string array of description for all record type
	 */
	public static String[] getDescriptionArray() {
		// This is the internal array, in the same order as RECORD_TYPE.
		return RECORD_TYPE_DESC;
	}
	
	/**
	 * Return the string description of the record type
	 * @param recordType
	 */
	public static String getDescription(char recordType) {
		if (getIndex(recordType) == -1) return "";
		return RECORD_TYPE_DESC[getIndex(recordType)];
	}
	
	/**
	 * Return the record type character
	 * @param description
	 */
	public static char getRecordType(String description) {
		int pos   = getIndex(description);
		// A blank character, not an exception, marks an unknown description.
		if (pos == -1) return ' ';
		return RECORD_TYPE.charAt(pos);
	}
	
	/**
	 * Return the full description of the record type
	 * @param recordType
	 */
	public static String getDescriptionFull(char recordType) {
		int pos = getIndex(recordType);
		// For example 'h' gives "h - Holding".
		if (pos != -1)
			return recordType + " - " + RECORD_TYPE_DESC[pos];
		return "";
	}
	
	/**
	 * Return the prefix Id of the record type
	 * @param recordType
	 */
	public static String getPrefixId(char recordType) {
		int pos = getIndex(recordType);
		if (pos != -1)
			return PREFIX_ID[pos];
		return "";
	}

	/**
	 * Return the table name of the record type
	 * @param recordType
	 */
	public static String getBaseTableName(char recordType) {
		int pos = getIndex(recordType);
		if (pos != -1)
			return BASE_TABLENAME[pos];
		return "";
	}

}
