/*
 * Gives the System Setting table's cell editor each FieldSettingRecord's value as text, chosen by
 * the property names declared in FieldSettingRecord.
 */
package com.lm.management.setting;

import com.lm.catalogue.settings.DisplayRecordCellModifier;

import org.eclipse.jface.viewers.Viewer;

/**
 * Cell modifier for System Setting table
 * 
 *
 */
public class SystemSettingRecordCellModifier extends DisplayRecordCellModifier {

	public SystemSettingRecordCellModifier(Viewer viewer) {
		super( viewer);
	}
	
	public Object getValue(Object element, String property) {
	FieldSettingRecord record = (FieldSettingRecord) element;
	if (FieldSettingRecord.FIELDID.equals(property)) {
		return record.getFieldID() + "";
	} else if (FieldSettingRecord.CODE.equals(property)) {
		return record.getCode() + "";
	} else if (FieldSettingRecord.DESCRIPTION.equals(property)) {
		// Description follows the configured language. String concatenation turns a null field
		// into the text "null", and an unknown property returns null.
		return record.getDefaultDescription() + "";
	} else if (FieldSettingRecord.EDITABLE.equals(property)) {
		return record.getEditable() + "";
	} else
		return null;
	}
}
