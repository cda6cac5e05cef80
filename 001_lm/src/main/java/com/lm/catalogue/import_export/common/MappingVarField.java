/*
 * Variable-field counterpart of MappingFixedField, built on AFieldMapping with 1 and 'v' instead;
 * its setChecked override does nothing.
 */
package com.lm.catalogue.import_export.common;

public class MappingVarField extends AFieldMapping {
	public MappingVarField(String fieldName) {
		super(1, 'v', fieldName);
	}

	public String toString() {
		return new StringBuilder("MARC_VARFIELD : ").append(getFieldName()).append(", '").append(getCustomField(0).getValue()).append("'").toString();
	}

	@Override
	public void setChecked(boolean isChecked) {
	}
}
