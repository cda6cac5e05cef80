/*
 * Shows two texts side by side in a DialogSimple. The left pane is always a MARC record in an
 * LMMARCText; the right pane holds either another record or the string form of any object.
 * setInput() renders records through getMarc4jRecord() and sets rightMarc when the right value is
 * a Record. createExtend() reads that flag and the display options to pick the right-hand widget,
 * so setInput() and the setters must run before the contents are built. The panes are read-only
 * unless setEditable(true) is called. OK is hidden, and Close copies the inherited input field
 * into result.
 */
package com.lm.common.misc.dialog;

import com.lm.common.config.ConfigGui;
import com.lm.common.misc.DialogSimple;
import com.lm.common.misc.view.swt.LMMARCText;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.marc4j.marc.ControlField;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Record;
import org.marc4j.marc.Subfield;
import org.marc4j.marc.VariableField;

public class DialogMARCTextCompare extends DialogSimple {
	private boolean editable = false;
	private boolean wrap = false;
	private boolean multi = false;
	private boolean usePasswpord = false;
	private Color bg = null;
	private String leftInput;
	private String rightInput;
	private LMMARCText textLeft;

	public DialogMARCTextCompare(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Set only by setInput(); true means the right pane gets a MARC text widget rather than a
	 * plain Text.
	 */
	private boolean rightMarc = false;

	@Override
	protected void createExtend() {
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
		// Splits the area at 50%: the left pane runs from 5 to 50% minus 5, and the right pane
		// from 50% to 100% minus 5, with 5-pixel margins top and bottom.
		Composite composite = new Composite(filledArea, SWT.NONE);
		composite.setLayout(new FormLayout());

		Composite comLeft = new Composite(composite, SWT.NONE);
		FormData fd_Left = new FormData();
		fd_Left.top = new FormAttachment(0, 5);
		fd_Left.bottom = new FormAttachment(100, -5);
		fd_Left.left = new FormAttachment(0, 5);
		fd_Left.right = new FormAttachment(50, -5);
		comLeft.setLayoutData(fd_Left);
		comLeft.setLayout(new FillLayout());

		Composite comRight = new Composite(composite, SWT.NONE);
		FormData fd_comRight = new FormData();
		fd_comRight.top = new FormAttachment(0, 5);
		fd_comRight.bottom = new FormAttachment(100, -5);
		fd_comRight.left = new FormAttachment(50, 0);
		fd_comRight.right = new FormAttachment(100, -5);
		comRight.setLayoutData(fd_comRight);
		comRight.setLayout(new FillLayout());

		textLeft = new LMMARCText(comLeft, textStyle);
		if (this.leftInput != null) {
			textLeft.setText(this.leftInput);
		}
		textLeft.setEditable(this.editable);
		if (this.bg != null) {
			textLeft.setBackground(this.bg);
		}
		// The right-hand widget type follows rightMarc. Both branches apply the same text,
		// editability and background.
		if (rightMarc ) {
			LMMARCText textRight = new LMMARCText(comRight, textStyle);
			if (this.rightInput != null) {
				textRight.setText(this.rightInput);
			}
			textRight.setEditable(this.editable);
			if (this.bg != null) {
				textRight.setBackground(this.bg);
			}
		} else {
			// A non-record value is shown in a plain SWT Text using the same style bits.
			Text textRight = new Text(comRight, textStyle);
			if (this.rightInput != null) {
				textRight.setText(this.rightInput);
			}
			textRight.setEditable(this.editable);
			if (this.bg != null) {
				textRight.setBackground(this.bg);
			}
		}

		addCancelSelect(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				result = input;
				escape = false;
				shell.close();
			}
		});
		okButton.setVisible(false);
		cancelButton.setText("Close");
		ConfigGui.setControlProperties(this.filledArea);

	}

	/**
	 * Neither argument may be null: the left record is read through getLeader(), and a non-Record
	 * right value through toString().
	 */
	public void setInput(Record leftInput, Object rightInput) {
		this.leftInput = getMarc4jRecord(leftInput);

		if (rightInput instanceof Record) {
			this.rightMarc = true;
			Record rightMarc = (Record) rightInput; 
			this.rightInput = getMarc4jRecord(rightMarc);
		} else {
			this.rightInput = rightInput.toString();
		}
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
	 * Uses the same line format as DialogMARCText: the leader first, then the tag and a space,
	 * then indicators and "|code+data" per subfield, or the control data.
	 */
	private String getMarc4jRecord(Record record) {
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
		return buff.toString();
	}
}
