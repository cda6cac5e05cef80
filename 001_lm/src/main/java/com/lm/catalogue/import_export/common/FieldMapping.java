package com.lm.catalogue.import_export.common;

import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

/**
 * One row of a field-mapping table. getValue exposes six columns; fieldMapOrder and
 * fieldMapValueOption are kept but never shown as a column.
 */
public class FieldMapping implements ITableFiller {
	private String fieldname;
	private String sourceValue;
	private String sourceTagSubfield;
	private String sourcePField;
	private String fieldMapOrder;
	private String fieldMapValueOption;
	private String keyValue;
	private String mapValue;

	/**
	 * Every field starts as an empty string, so a new instance never returns null from getValue or
	 * a getter.
	 */
	public FieldMapping() {
		fieldname = "";
		sourceValue = "";
		sourceTagSubfield = "";
		sourcePField = "";
		fieldMapOrder = "";
		fieldMapValueOption = "";
		keyValue = "";
		mapValue = "";
	}
	
	/**
	 * Arguments are stored as given; a null argument stays null and is returned as null by
	 * getValue and the getter.
	 */
	public FieldMapping(String fieldname, String sourceValue, String sourceTagSubfield, String sourcePField, String fieldMapOrder, String fieldMapValueOption,
		String keyValue, String mapValue) {
		this.fieldname = fieldname;
		this.sourceValue = sourceValue;
		this.sourceTagSubfield = sourceTagSubfield;
		this.sourcePField = sourcePField;
		this.fieldMapOrder = fieldMapOrder;
		this.fieldMapValueOption = fieldMapValueOption;
		this.keyValue = keyValue;
		this.mapValue = mapValue;
	}

	@Override
	public Color getBackground(int row) {
		return null;
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}

	@Override
	public int getMaxColumn() {
		// Must match the cases in getValue (0 to 5). Raising it without adding a case makes the
		// new column show "".
		return 6;
	}

	@Override
	public String getValue(int column) {
		// Columns 4 and 5 hold keyValue and mapValue, not fieldMapOrder and fieldMapValueOption.
		switch(column) {
		case 0:
			return fieldname;
			
		case 1: 
			return sourceValue;
		
		case 2:
			return sourceTagSubfield;

		case 3:
			return sourcePField;
		
		case 4:
			return keyValue;
			
		case 5:
			return mapValue;
		}
		// A column outside 0 to 5 gives an empty string instead of an exception.
		return "";
	}

	@Override
	public boolean isChecked() {
		return false;
	}
	/**
	 * The argument is ignored, so isChecked always stays false.
	 */
	@Override
	public void setChecked(boolean isChecked) {
	}
	
	/**
	 * @return the fieldname
	 */
	public String getFieldname() {
		return fieldname;
	}

	/**
	 * @return the sourceValue
	 */
	public String getSourceValue() {
		return sourceValue;
	}

	/**
	 * @return the sourceTagSubfield
	 */
	public String getSourceTagSubfield() {
		return sourceTagSubfield;
	}

	/**
	 * @return the sourcePField
	 */
	public String getSourcePField() {
		return sourcePField;
	}

	/**
	 * @return the fieldMapOrder
	 */
	public String getFieldMapOrder() {
		return fieldMapOrder;
	}

	/**
	 * @return the fieldMapValueOption
	 */
	public String getFieldMapValueOption() {
		return fieldMapValueOption;
	}

	/**
	 * @return the keyValue
	 */
	public String getKeyValue() {
		return keyValue;
	}

	/**
	 * @return the mapValue
	 */
	public String getMapValue() {
		return mapValue;
	}

	/**
	 * @param fieldname the fieldname to set
	 */
	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}

	/**
	 * @param sourceValue the sourceValue to set
	 */
	public void setSourceValue(String sourceValue) {
		this.sourceValue = sourceValue;
	}

	/**
	 * @param sourceTagSubfield the sourceTagSubfield to set
	 */
	public void setSourceTagSubfield(String sourceTagSubfield) {
		this.sourceTagSubfield = sourceTagSubfield;
	}

	/**
	 * @param sourcePField the sourcePField to set
	 */
	public void setSourcePField(String sourcePField) {
		this.sourcePField = sourcePField;
	}

	/**
	 * @param fieldMapOrder the fieldMapOrder to set
	 */
	public void setFieldMapOrder(String fieldMapOrder) {
		this.fieldMapOrder = fieldMapOrder;
	}

	/**
	 * @param fieldMapValueOption the fieldMapValueOption to set
	 */
	public void setFieldMapValueOption(String fieldMapValueOption) {
		this.fieldMapValueOption = fieldMapValueOption;
	}

	/**
	 * @param keyValue the keyValue to set
	 */
	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}

	/**
	 * @param mapValue the mapValue to set
	 */
	public void setMapValue(String mapValue) {
		this.mapValue = mapValue;
	}
}
