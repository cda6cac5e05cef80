/*
 * Holds one value source of a field mapping: its type (one of the VALUE_ constants), a string
 * value and a value-map option, which starts as VALUEMAP_NONE.
 */
package com.lm.catalogue.import_export.common;

public class CustomField {

	protected int fieldMappingType;
	protected String value;
	protected char optionValueMap;

	public CustomField(int fieldMappingType, String value) {
		this.fieldMappingType = fieldMappingType;
		this.value = value;
		this.optionValueMap = AFieldMapping.VALUEMAP_NONE;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getFieldMapTypeDescription() {
		// Cases 2, 3 and 4 are VALUE_DEFAULT, VALUE_TAG and VALUE_PFIELD; any other type gives "".
		switch (fieldMappingType) {
			case 2 :
				return "Default value";
			case 3 :
				return "Tag/Subfield";
			case 4 :
				return "PFIELD";
		}
		return "";
	}

	public int hashCode() {
		return this.fieldMappingType;
	}

	public int getFieldMappingType() {
		return fieldMappingType;
	}

	/**
	 * Any option other than a space counts as having a value map, so 'n' and 'x' both return true.
	 */
	public boolean hasValueMap() {
		if (this.optionValueMap != AFieldMapping.VALUEMAP_NONE)
			return true;
		else
			return false;
	}

	public char getOptionValueMap() {
		return optionValueMap;
	}

	public void setOptionValueMap(char optionValueMap) {
		this.optionValueMap = optionValueMap;
	}

}
