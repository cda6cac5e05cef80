/*
 * Base class for import/export field mappings. Each mapping has a key, a key type and an option
 * type, plus three value sources: a default value, a tag field and a PFIELD. setFieldOrders sets a
 * priority order over the three sources. getCustomField resolves a position in that order to the
 * matching source. The mapping also serves as a six-column table row, and it is keyed by its key
 * name for equality.
 */
package com.lm.catalogue.import_export.common;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

public abstract class AFieldMapping implements ITableFiller {
	public static final char VALUEMAP_NONE = ' ';
	public static final char VALUEMAP_NORMAL = 'n';
	public static final char VALUEMAP_REGEX = 'x';

	public final static int MAPPING_MARC_FIXEDFIELD = 0;
	public final static int MAPPING_MARC_VARFIELD = 1;
	public final static int MAPPING_NONMARC_FIXEDFIELD = 2;
	public final static int MAPPING_NONMARC_VARFIELD = 3;

	public final static int VALUE_DEFAULT = 2;
	public final static int VALUE_TAG = 3;
	public final static int VALUE_PFIELD = 4;

	/**
	 * -1 until the constructor sets it from the type argument; the MAPPING_ constants are the
	 * intended values.
	 */
	private int optionType = -1;
	private char keyType;
	private String mapKey;

	private int[] fieldOrder;
	private CustomField defaultValue;
	private CustomField tagField;
	private CustomField pField;

	public AFieldMapping(int type, char keyType, String key) {
		this.optionType = type;
		this.keyType = keyType;
		this.mapKey = key;

		// The default order is default value, then tag, then PFIELD, matching the string "DTO".
		this.fieldOrder = new int[3];
		defaultValue = new CustomField(VALUE_DEFAULT, "");
		fieldOrder[0] = VALUE_DEFAULT;
		tagField = new CustomField(VALUE_TAG, "");
		fieldOrder[1] = VALUE_TAG;
		pField = new CustomField(VALUE_PFIELD, "");
		fieldOrder[2] = VALUE_PFIELD;
	}

	/**
	 * Returns the field at the given priority position, or null if the
	 * position is out of range.
	 */
	public CustomField getCustomField(int fieldType) {
		// Example: after setFieldOrders("TOD"), position 0 gives the tag field, position 1 the
		// PFIELD and position 2 the default value.
		if (fieldType < fieldOrder.length && fieldType >= 0) {
			switch (fieldOrder[fieldType]) {
			case VALUE_DEFAULT:
				return defaultValue;
			case VALUE_TAG:
				return tagField;
			case VALUE_PFIELD:
				return pField;
			default:
				return null;
			}
		} else
			return null;
	}

	/**
	 * Each argument replaces the value of its matching source.
	 */
	public void setFieldValue(String defaultValue, String tagField, String pField) {
		this.defaultValue.setValue(defaultValue);
		this.tagField.setValue(tagField);
		this.pField.setValue(pField);
	}

	/**
	 * Sets the value-map option of each source; VALUEMAP_NONE means that source has no value map.
	 */
	public void setHasValueMap(char defaultValue, char tagField, char pField) {
		this.defaultValue.setOptionValueMap(defaultValue);
		this.tagField.setOptionValueMap(tagField);
		this.pField.setOptionValueMap(pField);
	}

	/**
	 * The order string must be exactly three characters, otherwise it is ignored. D, T and O pick
	 * a source; any other character leaves that position as it was. Repeats are allowed, so "DDD"
	 * makes every position resolve to the default value.
	 */
	public void setFieldOrders(String list) {
		if (list != null && list.length() == 3) {
			for (int o = 0; o < list.length(); o++) {
				if (list.charAt(o) == 'D')
					this.fieldOrder[o] = VALUE_DEFAULT;
				else if (list.charAt(o) == 'T')
					this.fieldOrder[o] = VALUE_TAG;
				else if (list.charAt(o) == 'O')
					this.fieldOrder[o] = VALUE_PFIELD;
			}	 
		} 
	}

	public int getOptionType() {
		return optionType;
	}

	public char getFieldType() {
		return keyType;
	}

	public String getFieldName() {
		return mapKey;
	}

	public Color getBackground(int index) {
		return Config.getTheme().getBgRowPlain();
	}

	public Color[] getBackgrounds() {
		return null;
	}

	public int getMaxColumn() {
		return 6;
	}

	public boolean isChecked() {
		return false;
	}

	public String getValue(int column) {
		switch (column) {
		case 0:
			return String.valueOf(this.getFieldType());
		case 1:
			return this.getFieldName();
		case 2:
			return defaultValue.getValue();
		case 3:
			return tagField.getValue();
		case 4:
			return pField.getValue();
		case 5:
			// Turns the order back into letters, so the default order shows as "DTO".
			StringBuffer b = new StringBuffer();
			for (int i = 0; i < this.fieldOrder.length; i++) {
				if (this.fieldOrder[i] == VALUE_DEFAULT)
					b.append("D");
				else if (this.fieldOrder[i] == VALUE_TAG)
					b.append("T");
				else if (this.fieldOrder[i] == VALUE_PFIELD)
					b.append("O");
			}
			return b.toString();
		default:
			return "";
		}
	}

	/**
	 * Hash and equality use only the key name, so two mappings with the same key match even when
	 * their values or order differ.
	 */
	public int hashCode() {
		return this.mapKey.hashCode();
	}

	public boolean equals(Object obj) {
		if (obj instanceof AFieldMapping) {
			return ((AFieldMapping) obj).getFieldName().equals(this.mapKey);
		} else
			return false;
	}

}
