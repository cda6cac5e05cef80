/*
 * Provides a two-part currency input: a fixed-width integer field, a "." label, a two-digit
 * decimal field and a localized currency label. createContents builds the widgets that addListener
 * then hooks, so addListener must run after it. Key and text filters keep both fields to digits
 * and move focus between them on '.' and on backspace. Submit stays enabled only while the integer
 * part is non-empty and the decimal part has exactly two digits. getValue joins the parts as
 * "int.dec".
 */
package com.lm.common.misc.dialog.fieldselectdialog.impl;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.dialog.fieldselectdialog.InputComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CurrencyComposite extends InputComposite {
	private StyledText	intText;
	private StyledText	decimalText;

	public CurrencyComposite(Composite parent, int style) {
		super(parent, style);
		setSubmitEnabled(false);
	}

	@Override
	protected void createContents() {
		// The integer field is pinned to a fixed 65 by 24 pixel box at the composite's top-left,
		// because both attachments use 0% with pixel offsets.
		intText = new StyledText(this, SWT.BORDER);
		FormData formDataIntText = new FormData();
		formDataIntText.top = new FormAttachment(0,0);
		formDataIntText.bottom = new FormAttachment(0,24);
		formDataIntText.left = new FormAttachment(0,0);
		formDataIntText.right = new FormAttachment(0,65);
		intText.setLayoutData(formDataIntText);
		intText.setFont(Config.getTheme().getFontText());
		intText.setBackground(Config.getTheme().getBgText());
		intText.setForeground(Config.getTheme().getColorTextNorm());
		// The widget caps the field at 9 characters. The verify listener below stops digits that
		// would take the field past 8.
		intText.setTextLimit(9);
		intText.setFocus();
		
		Label dotLabel = new Label(this, SWT.NONE);
		FormData formDataDotLabel = new FormData();
		formDataDotLabel.top = new FormAttachment(0,2);
		formDataDotLabel.bottom = new FormAttachment(0,24);
		formDataDotLabel.left = new FormAttachment(intText,5,SWT.RIGHT);
		dotLabel.setLayoutData(formDataDotLabel);
		dotLabel.setBackground(Config.getTheme().getBgBase());
		dotLabel.setForeground(Config.getTheme().getColorTextNorm());
		dotLabel.setText(".");
		
		decimalText = new StyledText(this, SWT.BORDER);
		FormData formDataDecimalText = new FormData();
		formDataDecimalText.top = new FormAttachment(0,0);
		formDataDecimalText.bottom = new FormAttachment(0,24);
		formDataDecimalText.left = new FormAttachment(dotLabel,5,SWT.RIGHT);
		// Attached 5 and 25 pixels right of the dot label, this field is 20 pixels wide, enough
		// for its two-character limit.
		formDataDecimalText.right = new FormAttachment(dotLabel,25,SWT.RIGHT);
		decimalText.setLayoutData(formDataDecimalText);
		decimalText.setFont(Config.getTheme().getFontText());
		decimalText.setBackground(Config.getTheme().getBgText());
		decimalText.setForeground(Config.getTheme().getColorTextNorm());
		decimalText.setTextLimit(2);
		
		Label bahtLabel = new Label(this, SWT.NONE);
		FormData formDataBahtLabel = new FormData();
		formDataBahtLabel.top = new FormAttachment(0,2);
		formDataBahtLabel.bottom = new FormAttachment(0,24);
		formDataBahtLabel.left = new FormAttachment(decimalText,5);
		bahtLabel.setLayoutData(formDataBahtLabel);
		bahtLabel.setFont(Config.getTheme().getFontText());
		bahtLabel.setBackground(Config.getTheme().getBgBase());
		bahtLabel.setForeground(Config.getTheme().getColorTextNorm());
		bahtLabel.setText(CommonMessage.getString("Text.Baht"));
	}
	
	@Override
	protected void addListener() {
		// The same rule is registered on both fields, so editing either one re-checks submit. For
		// example, "5" with "0" disables it and "5" with "00" enables it.
		intText.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				if(intText.getText().length()>0&&
						decimalText.getText().length()==2){
					setSubmitEnabled(true);
				}else{
					setSubmitEnabled(false);
				}
			}
		});
		// Scans the inserted text up to its first non-digit. An all-digit insert, including the
		// empty text of a deletion, falls into the length check below. Any other insert is
		// rejected whole, and only its first non-digit decides whether focus moves.
		intText.addVerifyListener(new VerifyListener(){
			@Override
			public void verifyText(VerifyEvent e) {
				String string = e.text;
				char[] chars = new char[string.length()];
				string.getChars(0, chars.length, chars, 0);
				int i = 0;
				for (; i < chars.length; i++) {
					if (!('0' <= chars[i] && chars[i] <= '9')) {
						break;
					}
				}
				if (i >= chars.length) {
					// only digits: limit the integer part to 8 digits, deletions always pass
					if (string.length() > 0
							&& intText.getText().length() - (e.end - e.start) + string.length() > 8) {
						e.doit = false;
					}
					return;
				}
				// The whole insert is dropped even when it is a '.'; digits before the dot are
				// lost too. Pasting "12.50" inserts nothing here and puts "50" into the decimal
				// field.
				e.doit = false;
				// a typed '.' moves the input to the decimal part
				if(chars[i]=='.'){
					decimalText.setFocus();
					
					// A trailing '.' with nothing after it only moves focus and leaves the decimal
					// field's text as it was.
					if(i<chars.length-1){
						decimalText.setText(string.substring(i+1, chars.length));
					}
				}
				
			}
		});
		decimalText.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				if(intText.getText().length()>0&&
						decimalText.getText().length()==2){
					setSubmitEnabled(true);
				}else{
					setSubmitEnabled(false);
				}
			}
		});
		// Rejects any insert containing a non-digit. Deletions carry empty text, so they always
		// pass.
		decimalText.addVerifyListener(new VerifyListener(){
			@Override
			public void verifyText(VerifyEvent e) {
				String string = e.text;
				char[] chars = new char[string.length()];
				string.getChars(0, chars.length, chars, 0);
				for (int i = 0; i < chars.length; i++) {
					if (!('0' <= chars[i] && chars[i] <= '9')) {
						e.doit = false;
						break;
					}
				}
			}
		});
		// Key events are checked before text changes, so cancelling the backspace here keeps it
		// from reaching the text filter.
		decimalText.addVerifyKeyListener(new VerifyKeyListener(){
			@Override
			public void verifyKey(VerifyEvent e) {
				// backspace in an empty decimal part returns to the integer part
				if (decimalText.getText().equalsIgnoreCase("")&&e.character=='\b'){
					e.doit=false;
					intText.setFocus();
		        }		
			}
		});
		
	}

	@Override
	public String getValue() {
		// Returns the raw parts with no padding or parsing, e.g. "150" and "25" give "150.25". An
		// empty part stays empty.
		return intText.getText()+"."+decimalText.getText();
	}
	@Override
	public String getValueDesc() {
		// Same string as getValue, followed by a space and the localized currency label.
		return intText.getText()+"."+decimalText.getText()+" "+CommonMessage.getString("Text.Baht");
	}

}
