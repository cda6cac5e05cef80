/*
 * Accepts a non-negative whole number of up to ten digits. A text filter blocks non-digits, and a
 * modify handler caps the value at 4294967296 and enables submit whenever the field is non-empty.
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

public class IntTextComposite extends InputComposite {
	private StyledText	textI;

	public IntTextComposite(Composite parent, int style) {
		super(parent, style);
		setSubmitEnabled(false);
	}

	@Override
	protected void createContents() {
		textI = new StyledText(this, SWT.BORDER);
		FormData formDataTextI = new FormData();
		formDataTextI.top = new FormAttachment(0,0);
		formDataTextI.bottom = new FormAttachment(0,24);
		formDataTextI.left = new FormAttachment(0,0);
		formDataTextI.right = new FormAttachment(100,0);
		textI.setLayoutData(formDataTextI);
		textI.setFont(Config.getTheme().getFontText());
		// Ten digits at most keeps every value within range for Long.parseLong below; the largest
		// is 9999999999.
		textI.setTextLimit(10);
		textI.setFocus();
	}
	
	@Override
	protected void addListener() {
		textI.addVerifyListener(new VerifyListener(){
			@Override
			public void verifyText(VerifyEvent e) {
				String string = e.text;
				char[] chars = new char[string.length()];
				string.getChars(0, chars.length, chars, 0);
				// Any non-digit rejects the whole insert, pasted text included. Deletions have
				// empty text and pass.
				for (int i = 0; i < chars.length; i++) {
					if (!('0' <= chars[i] && chars[i] <= '9')) {
						e.doit = false;
						return;
					}
				}
			}
		});
		
		textI.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				// Example: "5000000000" parses above the cap and is replaced by "4294967296".
				// setText fires this handler again, and that second pass finds the capped value
				// and leaves it unchanged.
				if (!textI.getText().equals("") && Long.parseLong(textI.getText()) > 4294967296L)
					textI.setText("4294967296");
				// Submit tracks emptiness alone; it does not wait for the cap to be reached.
				if (textI.getText().length() > 0)
					setSubmitEnabled(true);
				else
					setSubmitEnabled(false);
			}
		});
	}

	@Override
	public String getValue() {
		return textI.getText();
	}

	@Override
	public String getValueDesc() {
		return "-";
	}

}
