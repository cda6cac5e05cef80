/*
 * Accepts a non-negative whole number of up to five digits. A text filter blocks non-digits, and a
 * modify handler caps the value at 65536 and enables submit whenever the field is non-empty.
 * getValue returns the digits as typed.
 */
package com.lm.common.misc.dialog.fieldselectdialog.impl;

import com.lm.common.config.Config;
import com.lm.common.misc.dialog.fieldselectdialog.InputComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;

public class SmallIntTextComposite extends InputComposite {
	private StyledText	textH;

	public SmallIntTextComposite(Composite parent, int style) {
		super(parent, style);
		setSubmitEnabled(false);
	}

	@Override
	protected void createContents() {
		textH = new StyledText(this, SWT.BORDER);
		FormData formDataTextH = new FormData();
		formDataTextH.top = new FormAttachment(0,0);
		formDataTextH.bottom = new FormAttachment(0,24);
		formDataTextH.left = new FormAttachment(0,0);
		formDataTextH.right = new FormAttachment(100,0);
		textH.setLayoutData(formDataTextH);
		textH.setFont(Config.getTheme().getFontText());
		// Five digits at most keeps Integer.parseInt below in range; the largest is 99999.
		textH.setTextLimit(5);
		textH.setFocus();
	}
	
	@Override
	protected void addListener() {
		textH.addVerifyListener(new VerifyListener(){
			@Override
			public void verifyText(VerifyEvent e) {
				
				String string = e.text;
				char[] chars = new char[string.length()];
				string.getChars(0, chars.length, chars, 0);
				// The first non-digit rejects the whole insert, so pasted text with any letter is
				// dropped entirely. Deletions carry empty text and pass.
				for (int i = 0; i < chars.length; i++) {
					if (!('0' <= chars[i] && chars[i] <= '9')) {
						e.doit = false;
						return;
					}
				}
			}
		});
		textH.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				// Example: "70000" exceeds the cap and becomes "65536". The re-fired modify event
				// then sees 65536 and leaves it unchanged.
				if (!textH.getText().equals("") && Integer.parseInt(textH.getText()) > 65536)
					textH.setText("65536");
				// Any non-empty text enables submit, including "0".
				if (textH.getText().length() > 0)
					setSubmitEnabled(true);
				else
					setSubmitEnabled(false);
			}
		});	
	}

	@Override
	public String getValue() {
		return textH.getText();
	}
	@Override
	public String getValueDesc() {
		return "-";
	}

}
