/*
 * Fixed-field mapping built on AFieldMapping with 0 and 'f'; toString shows the field name and the
 * value of custom field 0 in quotes.
 */
package com.lm.catalogue.import_export.common;

public class MappingFixedField extends AFieldMapping {

	public MappingFixedField(String fieldName) {
		super(0, 'f', fieldName);
	}

	public String toString() {
		return new StringBuilder("MARC_FIXEDFIELD : ").append(getFieldName()).append(", '").append(getCustomField(0).getValue()).append("'").toString();
	}

	@Override
	public void setChecked(boolean isChecked) {
	}
}
