/*
 * Asks for one string in an SWT text field that fills the DialogSimple content area. createExtend
 * reads the configuration when it builds the field, so call the setters before open. Enter or OK
 * returns the typed text, and Cancel returns the original input. Each of those clears escape so
 * that the base close listener does not overwrite the choice. An optional regular expression can
 * refuse edits.
 */
package com.lm.common.misc;

import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.StringOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DialogSimpleText extends DialogSimple {
	
	private Text text;
	
	private boolean editable = true;
	private boolean wrap = false;
	private boolean multi = false;
	private boolean usePasswpord = false;
	private Color bg = null;
	private String verifier = null;
	
	public DialogSimpleText(Shell parent, int style) {
		super(parent, style);
	}

	@Override
	protected void createExtend() {		
		int textStyle = SWT.BORDER;		
		// Password mode takes precedence, so wrap and multi have no effect while it is set.
		if (usePasswpord) {
			textStyle = textStyle | SWT.PASSWORD;
		}
		else {
			if (wrap) {
				// Wrap also makes the field multi-line with a vertical scrollbar.
				textStyle = textStyle | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI;
			}
			if (multi) {
				textStyle = textStyle | SWT.MULTI;
			}
		}
		text = new Text(filledArea, textStyle);
		// A null input leaves the field empty, and Cancel then returns null.
		if (input != null)
			text.setText(input);
		text.setEditable(editable);
		if (bg != null)
			text.setBackground(bg);
		text.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter on the main keyboard or the keypad submits the field like OK does, even
				// when the field is multi-line.
				if ((e.keyCode == SWT.CR) || (e.keyCode == SWT.KEYPAD_CR)) {
					result = text.getText();
					escape = false;
					shell.close();
				}
			}
		});
		addOkSelect(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = text.getText();
				escape = false;
				shell.close();
			}
		});
		addCancelSelect(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = input;
				escape = false;
				shell.close();
			}
		});
		// A null or empty pattern installs no check.
		if ((verifier != null) && (verifier.length() > 0)) {
			text.addVerifyListener(new VerifyListener() {
				@Override
				public void verifyText(VerifyEvent e) {
					String check = StringOperator.getTextVerify(text.getText(), e);
					// The edit is cancelled when the string from getTextVerify is non-empty and
					// does not match the whole pattern, because String.matches needs a full match;
					// with the pattern \d+, the string "12a" is rejected and an empty string
					// passes.
					if ((check.length() > 0) && (!check.matches(verifier)))
						e.doit = false;
				}
			});
		}
		text.setFocus();
		ConfigGui.setControlProperties(text);
	}
	
	// regular expression for verification
	public void addVerifyText(String regex) {
		verifier = regex;
	}
	
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	
	public void setWrap(boolean wrap) {
		this.wrap = wrap;
	}
	
	public void setMulti(boolean multi) {
		this.multi = multi;
	}
	
	public void setBgColor(Color color) {
		this.bg = color;
	}
	
	public void setUsePasswpord(boolean usePasswpord) {
		this.usePasswpord = usePasswpord;
	}
}
