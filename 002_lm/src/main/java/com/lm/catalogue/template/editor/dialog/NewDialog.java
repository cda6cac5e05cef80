/*
 * Modal dialog that asks for a record type and, only when record type 'b' is chosen, a type-mat
 * value. open() builds the widgets, sizes the shell for the selected record type, centres it over
 * the parent and runs the event loop until OK closes it. The choices stay in fields that callers
 * read through getRecordType and getTypeMate. Changing the record type shows or hides the type-mat
 * list and resizes the shell, and OK reads the type-mat list only while it is visible.
 */
package com.lm.catalogue.template.editor.dialog;

import com.lm.catalogue.template.common.TypeMatParam;
import com.lm.catalogue.template.messagehandler.TemplateMessageHandler;
import com.lm.common.config.Config;
import com.lm.common.misc.RecordType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class NewDialog extends Dialog {
	private Shell shell;

	private Label recordTypeLabel;
	private List recordTypeList;

	private Label typeMatLabel;
	private List typeMatList;

	private Button okButton;

	private char recordType;
	private char typeMat;

	public NewDialog(Shell parent) {
		super(parent, SWT.NONE);
	}
	
	/**
	 * Returns the type-mat value, not the record type, which the caller reads afterwards with
	 * getRecordType. Each call builds a new shell and widgets.
	 */
	public char open() {
		createContents();
		addListener();
		
		// resize dialog
		resize(RecordType.getRecordType(recordTypeList.getItem(recordTypeList.getSelectionIndex())));
		
		// Centres the shell on the parent: parent position plus half the parent size minus half
		// the shell size. Example: a parent at x=100 that is 800 wide and a 310-wide shell give
		// 100 + 400 - 155 = 345.
		shell.setLocation(
				(getParent().getLocation().x + (getParent().getSize().x / 2)) - (shell.getSize().x / 2),
				(getParent().getLocation().y + (getParent().getSize().y / 2)) - (shell.getSize().y / 2));
		
		shell.open();
		shell.layout();

		Display display = getParent().getDisplay();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		return typeMat;
	}

	protected void createContents() {
		// Styled with SWT.TITLE and modal to the application.
		shell = new Shell(getParent(), SWT.TITLE | SWT.APPLICATION_MODAL);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setLayout(new FormLayout());
		shell.setText(TemplateMessageHandler.editor().getMessage(314));

		recordTypeLabel = new Label(shell, SWT.NONE);
		FormData formDataRecordTypeLabel = new FormData();
		formDataRecordTypeLabel.top = new FormAttachment(0, 7);
		formDataRecordTypeLabel.bottom = new FormAttachment(0, 29);
		formDataRecordTypeLabel.left = new FormAttachment(0, 5);
		recordTypeLabel.setLayoutData(formDataRecordTypeLabel);
		recordTypeLabel.setBackground(Config.getTheme().getBgBase());
		recordTypeLabel.setFont(Config.getTheme().getFontText());
		recordTypeLabel.setText(TemplateMessageHandler.editor().getMessage(300));

		recordTypeList = new List(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData formDataRecordTypeCombo = new FormData();
		formDataRecordTypeCombo.top = new FormAttachment(recordTypeLabel, 5, SWT.BOTTOM);
		// Both lists stop 34 pixels above the bottom, leaving room for the OK button, which spans
		// 29 to 5 pixels above the bottom.
		formDataRecordTypeCombo.bottom = new FormAttachment(100, -34);
		formDataRecordTypeCombo.left = new FormAttachment(0, 5);
		// The record-type list is a fixed 145 pixels wide, from 5 to 150, which fits inside the
		// 161-pixel-wide shell used when the type-mat list is hidden.
		formDataRecordTypeCombo.right = new FormAttachment(0, 150);
		recordTypeList.setLayoutData(formDataRecordTypeCombo);
		recordTypeList.setFont(Config.getTheme().getFontText());
		recordTypeList.setItems(RecordType.getDescriptionArray());
		recordTypeList.select(0);

		typeMatLabel = new Label(shell, SWT.NONE);
		FormData formDataTypeMatLabel = new FormData();
		formDataTypeMatLabel.top = new FormAttachment(0, 7);
		formDataTypeMatLabel.bottom = new FormAttachment(0, 29);
		formDataTypeMatLabel.left = new FormAttachment(recordTypeList, 5, SWT.RIGHT);
		typeMatLabel.setLayoutData(formDataTypeMatLabel);
		typeMatLabel.setBackground(Config.getTheme().getBgBase());
		typeMatLabel.setFont(Config.getTheme().getFontText());
		typeMatLabel.setText(TemplateMessageHandler.editor().getMessage(301));

		typeMatList = new List(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData formDataTypeMatCombo = new FormData();
		formDataTypeMatCombo.top = new FormAttachment(typeMatLabel, 5, SWT.BOTTOM);
		formDataTypeMatCombo.bottom = new FormAttachment(100, -34);
		formDataTypeMatCombo.left = new FormAttachment(recordTypeList, 5, SWT.RIGHT);
		formDataTypeMatCombo.right = new FormAttachment(100, -5);
		typeMatList.setLayoutData(formDataTypeMatCombo);
		typeMatList.setFont(Config.getTheme().getFontText());
		typeMatList.setItems(TypeMatParam.getDescriptionArray());
		typeMatList.select(0);

		okButton = new Button(shell, SWT.FLAT);
		FormData formDataOkButton = new FormData();
		formDataOkButton.top = new FormAttachment(100, -29);
		formDataOkButton.bottom = new FormAttachment(100, -5);
		formDataOkButton.left = new FormAttachment(100, -100);
		formDataOkButton.right = new FormAttachment(100, -5);
		okButton.setLayoutData(formDataOkButton);
		okButton.setForeground(Config.getTheme().getColorTextNorm());
		okButton.setBackground(Config.getTheme().getBgTable());
		okButton.setFont(Config.getTheme().getFontBold());
		okButton.setText("OK");
		okButton.setFocus();
		
		// set type mat selection unvisible
		setTypeMatVisible(false);
	}
	
	private void addListener() {
		recordTypeList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// resize dialog
				resize(RecordType.getRecordType(recordTypeList.getItem(recordTypeList.getSelectionIndex())));
				
				// Focus returns to OK after each list selection.
				okButton.setFocus();
			}
		});
		
		typeMatList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				okButton.setFocus();
			}
		});
		
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				recordType = RecordType.getRecordType(recordTypeList.getItem(recordTypeList.getSelectionIndex()));
				// While the type-mat list is hidden, a space is stored, so a leftover type-mat
				// selection is not returned for record types other than 'b'.
				if (typeMatList.getVisible()) {
					typeMat = TypeMatParam.getTypeMat(typeMatList.getItem(typeMatList.getSelectionIndex()));
				} else {
					typeMat = ' ';
				}
				shell.close();
			}
		});
	}
	
	public char getRecordType() {
		return recordType;
	}
	
	/**
	 * Returns the same type-mat value that open() returns.
	 */
	public char getTypeMate() {
		return typeMat;
	}
	
	/**
	 * Each record-type change calls resize, which sets this visibility again and overrides any
	 * earlier call.
	 */
	public void setTypeMatVisible(boolean visible) {
		typeMatLabel.setVisible(visible);
		typeMatList.setVisible(visible);
	}
	/**
	 * Record type 'b' gets a 310 x 250 shell that shows both lists; every other type gets 161 x
	 * 250, which shows only the record-type list.
	 */
	private void resize(char recordType) {
		// show type mat selection only for record type 'b'
		if (recordType == 'b') {
			setTypeMatVisible(true);			
			shell.setSize(310, 250);
		} else {
			setTypeMatVisible(false);	
			shell.setSize(161, 250);
		}
	}
	
}
