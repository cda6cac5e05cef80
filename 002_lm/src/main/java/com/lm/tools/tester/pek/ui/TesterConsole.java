/*
 * Gives the tester a read-only log area that other tester panels write to through append and
 * appendln. Below it, an input field and an Append button copy typed text into the log. The
 * constructor builds everything in createContents. ConfigGui.setControlProperties is applied to
 * the composite and to each control only after all of them exist.
 */
package com.lm.tools.tester.pek.ui;

import com.lm.common.config.ConfigGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class TesterConsole extends Composite {
	private Text text;
	private StyledText console;
	
	public TesterConsole(Composite parent) {
		super(parent, SWT.NONE); createContents();
	}
	
	public void dispose() {
		super.dispose();
	}
	@Override
	protected void checkSubclass() {
	}
	
	protected void createContents() {
		setLayout(new FormLayout());
		
		console = new StyledText(this, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		FormData form_colsole = new FormData();
		// The log fills the composite except for a 34 px strip at the bottom, which holds the
		// input row.
		form_colsole.bottom = new FormAttachment(100, -34);
		form_colsole.right = new FormAttachment(100, 0);
		form_colsole.top = new FormAttachment(0, 0);
		form_colsole.left = new FormAttachment(0, 0);
		console.setLayoutData(form_colsole);

		text = new Text(this, SWT.BORDER);
		FormData form_text = new FormData();
		form_text.left = new FormAttachment(0, 5);
		form_text.bottom = new FormAttachment(100, -5);
		// The field stops 70 px from the right edge, leaving room for the 60 px button placed from
		// 65 to 5 px before that edge.
		form_text.right = new FormAttachment(100, -70);
		form_text.top = new FormAttachment(console, 5, SWT.BOTTOM);
		text.setLayoutData(form_text);
		
		Button appendButton = new Button(this, SWT.FLAT);
		appendButton.addSelectionListener(new SelectionAdapter() {
			// Appends the field's text as it is, with no newline, and leaves the field unchanged.
			public void widgetSelected(SelectionEvent e) { append(text.getText()); }
		});
		FormData form_appendButton = new FormData();
		form_appendButton.bottom = new FormAttachment(100, -5);
		form_appendButton.right = new FormAttachment(100, -5);
		form_appendButton.top = new FormAttachment(console, 5, SWT.BOTTOM);
		form_appendButton.left = new FormAttachment(100, -65);
		appendButton.setLayoutData(form_appendButton);
		appendButton.setText("Append");

		ConfigGui.setControlProperties(this);
		ConfigGui.setControlProperties(console);
		ConfigGui.setControlProperties(text);
		ConfigGui.setControlProperties(appendButton);
		
	}

	/**
	 * Same as append but ends the line, e.g. appendln("x") adds "x\n".
	 */
	public void appendln(String string) { console.append(string+"\n"); }
	public void append(String string) { console.append(string); }
}
