/*
 * Keeps a static list of RecFieldRecord entries shared by every caller. DBConnector.loadRecField
 * appends one entry for each field it accepts and does not clear the list, so entries from earlier
 * loads stay until clear is called.
 */
package com.lm.management.setting;

import java.util.ArrayList;

/**
 * Temporarily data container for Field 
 *
 */
public class RecFieldList {
	
	private static ArrayList data = new ArrayList(0);

	public static void add(int fieldID, String recType, String rfName, String description) {
		RecFieldRecord record = new RecFieldRecord();
		record.setDescription(description);
		record.setFieldID( fieldID);
		// recType arrives as a one-character string, and only its first character is stored.
		record.setRecType( recType.charAt( 0));
		record.setRfName(rfName);
		data.add( record);
		record = null;
	}
	public static void add( RecFieldRecord record) {
		data.add( record);
	}
	public static ArrayList list() {
		return data;
	}
	
	public static int count() {
		return data.size();
	}

	public static RecFieldRecord get( int num) {
		return (RecFieldRecord) data.get( num);
	}
	/**
	 * Clear the data container
	 */
	public static void clear() {
		data.clear();
	}
}
