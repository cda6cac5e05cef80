/*
 * Wraps one StyledText that fills the whole composite and returns its text as the default value.
 * Edits are refused when they would push the text's UTF-8 size past a byte limit. The base
 * constructor stores the style before createContents runs, so the text widget is created with it.
 * The verify listener added afterwards checks every edit against the current text.
 */
package com.lm.catalogue.template.common.subcomposite.impl;

import com.lm.catalogue.template.common.subcomposite.DefaultValueComposite;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.UTF8tool;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;

public class TextComposite extends DefaultValueComposite {
	private StyledText styledText;
	/**
	 * Byte limit checked by the verify listener. It defaults to 10000 and is replaced by
	 * setTextLimitUTF8.
	 */
	private int sizeUTF8 = 10000;

	public TextComposite(Composite parent) {
		// With no style given, the text gets a vertical scroll bar and a border.
		super(parent, SWT.V_SCROLL | SWT.BORDER);
		createContents();
		addListener();
	}
	
	public TextComposite(Composite parent, int style) {
		super(parent, style);
		createContents();
		addListener();
	}
	
	/* (non-Javadoc)
	 * @see com.lm.catalogue.template.common.subcomposite.DefaultValueComposite#createContents()
	 */
	@Override
	protected void createContents() {
		styledText = new StyledText(this, style);
		FormData formDatastyledText = new FormData();
		formDatastyledText.top = new FormAttachment(0, 0);
		formDatastyledText.bottom = new FormAttachment(100, 0);
		formDatastyledText.left = new FormAttachment(0, 0);
		formDatastyledText.right = new FormAttachment(100, 0);
		styledText.setLayoutData(formDatastyledText);
		styledText.setFont(Config.getTheme().getFontText());
		// Takes keyboard focus as soon as the editor is created.
		styledText.setFocus();
	}

	/* (non-Javadoc)
	 * @see com.lm.catalogue.template.common.subcomposite.DefaultValueComposite#addListener()
	 */
	@Override
	protected void addListener() {
		styledText.addVerifyListener(new VerifyListener(){
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.VerifyListener#verifyText(org.eclipse.swt.events.VerifyEvent)
			 */
			@Override
			public void verifyText(VerifyEvent e) {
				// An edit is refused when the current text, with the replaced range swapped for the
				// inserted text, would encode to more than sizeUTF8 bytes.
				String current = styledText.getText();
				if(UTF8tool.getEncodedLength(current.substring(0, e.start) + e.text + current.substring(e.end))>sizeUTF8){
					e.doit = false;
				}else{
					e.doit = true;
				} 
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.lm.catalogue.template.common.subcomposite.DefaultValueComposite#getDefaultValue()
	 */
	@Override
	public String getDefaultValue() {
		return styledText.getText();
	}

	public void setTextLimit(int size){
		styledText.setTextLimit(size);
	}
	
	/**
	 * Sets both the byte limit and the character limit to the same number. With a limit of 10, ten
	 * one-byte characters fill both limits, while characters that take several bytes in UTF-8
	 * reach the byte limit first.
	 */
	public void setTextLimitUTF8(int size){
		sizeUTF8 = size;
		setTextLimit(size);
	}

	/**
	 * Passes the enabled state on to the inner text, so the editor and its text field turn on and
	 * off together.
	 */
	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		styledText.setEnabled(b);
	}
}
