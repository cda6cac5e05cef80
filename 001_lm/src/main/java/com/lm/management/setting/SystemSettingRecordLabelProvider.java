/*
 * Turns each FieldSettingRecord into column text for the System Setting table, using the same
 * column order as FieldSettingRecord.PROPS.
 */
package com.lm.management.setting;

import com.lm.catalogue.settings.DisplayRecordLabelProvider;

/**
 * Label provider for System Setting table
 * 
 *
 */
public class SystemSettingRecordLabelProvider extends DisplayRecordLabelProvider {

	public String getColumnText(
		Object element,
		int columnIndex) {
		FieldSettingRecord record = (FieldSettingRecord) element;
		switch (columnIndex) {
			// Column 0 is the check column, so it and any unknown index end at the empty string
			// below.
			case 0: //SHOW_CHECK
				break;
			case 1 : //SHOW_FIELD_ID
				return record.getFieldID() + "";
			case 2 : //SHOW_CODE
				return record.getCode() + "";
			case 3 : //SHOW_DESCRIPTION
				return record.getDefaultDescription() + "";
			case 4 : //SHOW_EDITABLE
				return record.getEditable() + "";
		}	
		return "";
	}
}
