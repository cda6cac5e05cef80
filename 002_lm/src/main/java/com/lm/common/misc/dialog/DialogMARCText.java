/*
 * Shows or edits text in one LMMARCText inside a DialogSimple; the text can be filled from a
 * marc4j Record rendered as one line per field. The setters only store options, and createExtend()
 * reads them when it builds the text control, so they must be set before that. Pressing Enter
 * stores the current text in result and disposes the shell. The visible Close button, which is the
 * relabelled cancel button, puts the original input back into result instead.
 */
package com.lm.common.misc.dialog;

import com.lm.common.config.ConfigGui;
import com.lm.common.misc.DialogSimple;
import com.lm.common.misc.view.swt.LMMARCText;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Shell;
import org.marc4j.marc.ControlField;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Record;
import org.marc4j.marc.Subfield;
import org.marc4j.marc.VariableField;

public class DialogMARCText extends DialogSimple {
	private boolean editable = true;
	private boolean wrap = false;
	private boolean multi = false;
	private boolean usePasswpord = false;
	private Color bg = null;
	private String verifier = null;

	private LMMARCText text;

	public DialogMARCText(Shell parent, int style) {
		super(parent, style);
	}

	@Override
	protected void createExtend() {
		// A password field ignores wrap and multi, because those flags are added only in the else
		// branch.
		int textStyle = SWT.BORDER;
		if (this.usePasswpord) {
			textStyle = textStyle | SWT.PASSWORD;
		} else {
			if (this.wrap) {
				textStyle = textStyle | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI;
			}
			if (this.multi) {
				textStyle = textStyle | SWT.MULTI;
			}
		}
		text = new LMMARCText(this.filledArea, textStyle);
		// With no input, the field starts empty.
		if (input != null) {
			text.setText(this.input);
		}
		text.setEditable(this.editable);
		if (this.bg != null) {
			text.setBackground(this.bg);
		}
		text.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Both the main and the keypad Enter keys finish the dialog with the edited text.
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					// Enterで終了
					result = text.getText();
					escape = false;
					shell.dispose();
				}
			}
		});
		addOkSelect(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				result = text.getText();
				escape = false;
				shell.dispose();
			}
		});
		// Closing through this button returns the unchanged input, so any edits are dropped.
		addCancelSelect(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				result = input;
				escape = false;
				shell.dispose();
			}
		});
		// Passes the regex stored by addVerifyText(), which is null if that method was never
		// called.
		text.addVerifyKeyListener(this.verifier, "1", true, null);
		// The OK handler above stays attached, but its button is hidden, so Enter takes its role.
		okButton.setVisible(false);
		cancelButton.setText("Close");
		ConfigGui.setControlProperties(this.filledArea);

	}

	public void addVerifyText(String regex) {
		this.verifier = regex;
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

	/**
	 * Writes the leader, then one line per variable field. For example, tag 245 with indicators
	 * '1' and '0' and subfield a "Title" becomes "245 10|aTitle". Call this before the dialog is
	 * opened, since it only sets the input.
	 */
	public void setMarc4jRecord(Record record) {
		StringBuffer buff = new StringBuffer();
		buff.append(record.getLeader().toString());
		buff.append("\n");
		for (Iterator varFieldIter = record.getVariableFields().iterator(); varFieldIter.hasNext();) {
			VariableField varField = (VariableField) varFieldIter.next();
			buff.append(varField.getTag() + " ");
			if (varField instanceof DataField) {
				DataField df = (DataField) varField;
				buff.append(String.valueOf(df.getIndicator1()) + df.getIndicator2());
				for (Iterator subfieldIter = df.getSubfields().iterator(); subfieldIter.hasNext();) {
					Subfield subfield = (Subfield) subfieldIter.next();
					buff.append("|" + subfield.getCode() + subfield.getData());
				}
			} else if (varField instanceof ControlField) {
				ControlField cf = (ControlField) varField;
				buff.append(cf.getData());
			}
			buff.append("\n");
		}
		setInput(buff.toString());
	}
}
