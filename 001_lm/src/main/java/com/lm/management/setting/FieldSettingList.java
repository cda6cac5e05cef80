/*
 * Holds, in one static list shared by every caller, the FieldSettingRecord rows for the field
 * setting screen. DBConnector.loadRecFieldCode clears it and then adds one record per field code,
 * so list, count and get show that latest load.
 */
package com.lm.management.setting;

import java.util.ArrayList;

/**
 * Temporarily data container for Field Setting
 *
 */
public class FieldSettingList {

	
	private static ArrayList data = new ArrayList(0);

	public static void add(int fieldID, String code,
			String description, String thaiDescription, String editable) {
		FieldSettingRecord record = new FieldSettingRecord();
		record.setCode( code);
		record.setEngDescription( description);
		record.setThaiDescription( thaiDescription);
		// Only the first character of editable is kept, so an empty string throws.
		record.setEditable( editable.charAt( 0));
		record.setFieldID( fieldID);
		data.add( record);
		record = null;
	}
	public static void add( FieldSettingRecord record) {
		data.add( record);
	}
	public static ArrayList list() {
		return data;
	}

	public static int count() {
		return data.size();
	}

	public static FieldSettingRecord get(int num) {
		return (FieldSettingRecord) data.get(num);
	}

	/**
	 * Clear the data container
	 */
	public static void clear() {
		data.clear();
	}

}
