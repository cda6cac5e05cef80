package com.lm.common.misc.view.abstractlisteditor;

public class EditorFormRecord {

	// === Declare variables
	private String label;
	private String dataType; // short_text, single_text, multi_text, combo, group, blank
	private String fieldName;
	private boolean editable; // default false
	/**
	 * Index, within the same form list, of the group record this one belongs to. parent_composite
	 * (-1) places it directly on the side's composite.
	 */
	private int parentIndex;

	// Default value
	public final static int parent_composite = -1;
	public final static boolean disable = false;
	public final static boolean enable = true;
	
	// Type
	public final static String type_short_text = "short_text";
	public final static String type_single_text = "single_text";
	public final static String type_multi_text = "multi_text";
	public final static String type_combo = "combo";
	/**
	 * A group record's label becomes the group title, and its field name is never stored in
	 * fieldValue.
	 */
	public final static String type_group = "group";
	/**
	 * Types are matched with String.equals, so they are case-sensitive. An empty or unknown type
	 * is drawn as a label-only row.
	 */
	public final static String type_blank = "";
	// === Constructor
	public EditorFormRecord() {
		// Default value
		this.setLabel("");
		// The defaults give a blank, disabled, top-level row.
		this.setDataType("");
		this.setFieldName("");
		this.setEditable(disable);
		this.setParentIndex(parent_composite);
	}

	// === Getter & setter
	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	
	/**
	 * @return the dataType
	 */
	public String getDataType() {
		return dataType;
	}

	/**
	 * @param dataType
	 *            the dataType to set
	 */
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/**
	 * @return the fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * @param fieldName
	 *            the fieldName to set
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * @return the editable
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * @param editable
	 *            the editable to set
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * @return the parentIndex
	 */
	public int getParentIndex() {
		return parentIndex;
	}

	/**
	 * @param parentIndex
	 *            the parentIndex to set
	 */
	public void setParentIndex(int parentIndex) {
		this.parentIndex = parentIndex;
	}

	public void setFormRecord(String label, String dataType, String fieldName,
			boolean editable, int parentIndex) {
		this.setLabel(label);
		this.setDataType(dataType);
		this.setFieldName(fieldName);
		this.setEditable(editable);
		this.setParentIndex(parentIndex);
	}
}
