/*
 * Shows a column of read-only combos that all offer the same list of descriptions, and returns the
 * codes behind their selections joined together. The data and description arrays are parallel:
 * description[i] is shown and data[i] is returned. The constructor stores the count and both
 * arrays, then createContents builds the combos and fills them through setItems.
 */
package com.lm.catalogue.template.common.subcomposite.impl;

import com.lm.catalogue.template.common.subcomposite.DefaultValueComposite;
import com.lm.common.config.Config;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;

public class SingleSelectMultiCombo extends DefaultValueComposite{
	/**
	 * Holds one combo per character of the value; the array length comes from number.
	 */
	private CCombo[] combo;
	private int number;
	private String[] data;
	private String[] description;

	public SingleSelectMultiCombo(Composite parent, int number, String[] data, String[] description) {
		super(parent);
		this.number = number;
		this.data = data;
		this.description = description;
		createContents();
		addListener();
	}
	
	protected void createContents(){
		combo = new CCombo[number];
		for (int i = 0; i < combo.length; i++) {
			combo[i] = new CCombo(this, SWT.BORDER | SWT.READ_ONLY);
			FormData formDataTypeCombo = new FormData();
			// Combos are stacked 29 px apart and each is 24 px tall, leaving a 5 px gap, so combo
			// 2 spans from 58 to 82.
			formDataTypeCombo.top = new FormAttachment(0, 0+29*i);
			formDataTypeCombo.bottom = new FormAttachment(0, 24+29*i);
			formDataTypeCombo.left = new FormAttachment(0, 0);
			formDataTypeCombo.right = new FormAttachment(100, 0);
			combo[i].setLayoutData(formDataTypeCombo);
			combo[i].setForeground(Config.getTheme().getColorTextNorm());
			combo[i].setBackground(Config.getTheme().getBgText());
			combo[i].setFont(Config.getTheme().getFontText());
			combo[i].setVisibleItemCount(20);
		}
		// This call must come after the loop, because setItems fills every combo that already
		// exists.
		setItems(data, description);
	}
	
	public void setItems(String[] data, String[] description){
		// When the two arrays differ in length, nothing changes: the combos keep their earlier
		// items and the stored arrays stay as they were.
		if(data.length == description.length){
			this.data = data;
			this.description = description;
			String[] value = new String[data.length];
			for (int i = 0; i < value.length; i++) {
				value[i] = description[i];
			}
			for (int i = 0; i < combo.length; i++) {
				combo[i].setItems(value);
				// Each combo starts on the first entry. With empty arrays there is no entry, so
				// the combo has no selection.
				combo[i].select(0);
			}
			return;
		}
	}

	/* (non-Javadoc)
	 * @see com.lm.catalogue.template.common.subcomposite.DefaultValueComposite#addListener()
	 */
	@Override
	protected void addListener() {
	}

	/* (non-Javadoc)
	 * @see com.lm.catalogue.template.common.subcomposite.DefaultValueComposite#getDefaultValue()
	 */
	@Override
	public String getDefaultValue() {
		// Joins the data entry of every combo's selection in combo order. For example, two combos
		// on codes "a" and "b" give "ab". A combo with no entries (no codes, or data and
		// description of different lengths) has no selection and adds nothing.
		StringBuffer value = new StringBuffer();
		for (int i = 0; i < combo.length; i++) {
			if (combo[i].getSelectionIndex() >= 0) {
				value.append(data[combo[i].getSelectionIndex()]);
			}
		}
		return value.toString();
	}

}
