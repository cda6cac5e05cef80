/*
 * Wraps one multi-line, vertically scrolling text area that fills the composite and returns its
 * raw contents. It adds no input filtering or listeners. The constructor leaves the submit state
 * untouched, unlike the other inputs here. Callers may cap the length through setTextLimit.
 */
package com.lm.common.misc.dialog.fieldselectdialog.impl;

import com.lm.common.config.Config;
import com.lm.common.misc.dialog.fieldselectdialog.InputComposite;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;

public class TextComposite extends InputComposite {
	private StyledText	styledText;

	public TextComposite(Composite parent, int style) {
		super(parent, style);
		
	}

	@Override
	protected void createContents() {
		styledText = new StyledText(this, SWT.BORDER | SWT.V_SCROLL);
		FormData formDatastyledText = new FormData();
		formDatastyledText.top = new FormAttachment(0,0);
		formDatastyledText.bottom = new FormAttachment(100,0);
		formDatastyledText.left = new FormAttachment(0,0);
		formDatastyledText.right = new FormAttachment(100,0);
		styledText.setLayoutData(formDatastyledText);
		styledText.setFont(Config.getTheme().getFontText());
		styledText.setFocus();
	}

	@Override
	protected void addListener() {
	}

	@Override
	public String getValue() {
		return styledText.getText();
	}

	@Override
	public String getValueDesc() {
		// Constant placeholder; free text has no separate description.
		return "-";
	}

	/**
	 * Must be called after createContents, since styledText is created there. The limit is also
	 * logged at debug level.
	 */
	public void setTextLimit(int limit) {
		styledText.setTextLimit(limit);
		Logger.getLogger(this.getClass()).debug("Data Size = "+ limit);
	}
	
	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		// The text widget's own enabled state is set as well as the composite's.
		styledText.setEnabled(b);
	}

}
