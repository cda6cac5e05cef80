/*
 * A modal SWT dialog in which the user picks a field category, then a field of that category for
 * the record type given at construction, then enters a value in an editor chosen by the field's
 * data type. open() builds the widgets, wires the listeners, centres the shell and runs the event
 * loop until the shell is disposed, then returns whether OK was pressed. Selections cascade:
 * choosing a category reloads the field list and resets the value area through
 * RefreshRecordFieldList, and choosing a field replaces the editor through
 * RefreshEditValueControl. The current InputComposite enables OK through a VerifySubmitEvent
 * callback. OK copies the field's id, name, type and value into submit fields, which the getters
 * return only after a submit.
 */
package com.lm.common.misc.dialog.fieldselectdialog;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.dialog.fieldselectdialog.event.VerifySubmitEvent;
import com.lm.common.misc.dialog.fieldselectdialog.impl.CurrencyComposite;
import com.lm.common.misc.dialog.fieldselectdialog.impl.DateComposite;
import com.lm.common.misc.dialog.fieldselectdialog.impl.IntTextComposite;
import com.lm.common.misc.dialog.fieldselectdialog.impl.ListComposite;
import com.lm.common.misc.dialog.fieldselectdialog.impl.SmallIntTextComposite;
import com.lm.common.misc.dialog.fieldselectdialog.impl.TextComposite;
import com.lm.common.misc.model.RecFieldAndValue;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class FieldSelectDialog extends Dialog {
	
	private Shell shell;
	
	private Group group;
	
	private List fieldTypeList;
	private List fieldList;
	
	private InputComposite editValue;
		
	private Label fieldTypeLabel;
	private Label fieldLabel;
	private Label valueLabel;
	
	private Button cancelButton;
	private Button okButton;
	
	// list index
	private int currentRFTypeSelected = -1;
	/**
	 * -1 means no field is chosen; it is reset to -1 whenever the field list reloads, and once set
	 * it indexes recFieldRecord.
	 */
	private int currentRFSelected = -1;
		
	/**
	 * Order matters: index 0 loads fixed fields and index 1 loads variable fields in
	 * RefreshRecordFieldList.
	 */
	private String[] fieldTypeData = {"Fix Field", "Non Marc"};
	/**
	 * Parallel to the items of fieldList, so a fieldList selection index is also an index into
	 * this array.
	 */
	private RecFieldRecord[] recFieldRecord = null;
	
	/**
	 * Parallel arrays filled from the selected field's code list; each description is Thai or
	 * English depending on the configured language.
	 */
	private String[] fixValue;
	private String[] fixValueDesc;
	private char recordtype;
	
	private ResourceBundle messages;
	
	/**
	 * Set only by the OK handler; while false, the getters return defaults instead of the captured
	 * values.
	 */
	private boolean submit = false;
	
	/**
	 * Captured when OK is pressed, so they stay readable after close disposes editValue and the
	 * other widgets.
	 */
	private int submitRFID;
	private String submitRFName;
	private char submitRFDataType;
	private String submitValue;
	private String submitValueDesc;
	
	public FieldSelectDialog(Shell parent, char recordtype) {
		super(parent, SWT.NONE);
		this.recordtype = recordtype;
	}
	
	/**
	 * The bundle must be loaded first because createContents reads every label from it; the call
	 * blocks until the shell is disposed.
	 */
	public boolean open() {
		messages = ResourceBundle.getBundle("com.lm.common.rapidupdate.message.MessagesBundle", new Locale(Config.getLanguage(), Config.getCountry()));
		createContents();
		addListener();

		DialogOperator.placeDialogInCenter(getParent(), shell);
		
		shell.open();
		shell.layout();

		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return submit;
	}
	
	/**
	 * The group fills the shell except for a 38 px strip at the bottom for the buttons, and holds
	 * three columns: category list, field list and value editor.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.TITLE | SWT.APPLICATION_MODAL);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setLayout(new FormLayout());
		shell.setSize(659, 408);
		shell.setText(messages.getString("FieldEditTitle"));
		
		// group
		group = new Group(shell, SWT.NONE);
		FormData formDataGroup = new FormData();
		formDataGroup.top = new FormAttachment(0, 5);
		// The -38 offset leaves room for the buttons, which sit between -29 and -5 from the
		// bottom.
		formDataGroup.bottom = new FormAttachment(100, -38);
		formDataGroup.left = new FormAttachment(0, 5);
		formDataGroup.right = new FormAttachment(100, -5);
		group.setLayoutData(formDataGroup);
		group.setText(messages.getString("Value"));
		group.setFont(Config.getTheme().getFontText());
		group.setBackground(Config.getTheme().getBgBase());
		group.setLayout(new FormLayout());
		
		// Field type label
		fieldTypeLabel = new Label(group, SWT.NONE);
		FormData formDataFieldTypeLabel = new FormData();
		formDataFieldTypeLabel.top = new FormAttachment(0, 5);
		formDataFieldTypeLabel.bottom = new FormAttachment(0, 5 + 15);
		formDataFieldTypeLabel.left = new FormAttachment(0, 5);
		fieldTypeLabel.setLayoutData(formDataFieldTypeLabel);
		fieldTypeLabel.setBackground(Config.getTheme().getBgBase());
		fieldTypeLabel.setText(messages.getString("FieldType"));
		
		// FieldType list
		fieldTypeList = new List(group, SWT.BORDER | SWT.V_SCROLL);
		FormData formDataFieldTypeList = new FormData();
		formDataFieldTypeList.top = new FormAttachment(fieldTypeLabel, 5, SWT.BOTTOM);
		formDataFieldTypeList.bottom = new FormAttachment(100, -5);
		formDataFieldTypeList.left = new FormAttachment(0, 5);
		// The category list spans from 5 to 160 px, so it is 155 px wide.
		formDataFieldTypeList.right = new FormAttachment(0, 160);
		fieldTypeList.setLayoutData(formDataFieldTypeList);
		fieldTypeList.setFont(Config.getTheme().getFontText());
		fieldTypeList.setBackground(Config.getTheme().getBgTable());
		fieldTypeList.setForeground(Config.getTheme().getColorTextNorm());
		fieldTypeList.setItems(fieldTypeData);
		
		// Field label
		fieldLabel = new Label(group, SWT.NONE);
		FormData formDataFieldLabel = new FormData();
		formDataFieldLabel.top = new FormAttachment(0, 5);
		formDataFieldLabel.bottom = new FormAttachment(0, 5 + 15);
		formDataFieldLabel.left = new FormAttachment(fieldTypeList, 5, SWT.RIGHT);
		fieldLabel.setLayoutData(formDataFieldLabel);
		fieldLabel.setBackground(Config.getTheme().getBgBase());
		fieldLabel.setText(messages.getString("Field"));
		
		// Field list
		fieldList = new List(group, SWT.BORDER | SWT.V_SCROLL);
		FormData formDataFieldList = new FormData();
		formDataFieldList.top = new FormAttachment(fieldLabel, 5, SWT.BOTTOM);
		formDataFieldList.bottom = new FormAttachment(100, -5);
		formDataFieldList.left = new FormAttachment(fieldTypeList, 5, SWT.RIGHT);
		// The field list starts 5 px right of the category list and ends 160 px past it, so it is
		// also 155 px wide.
		formDataFieldList.right = new FormAttachment(fieldTypeList, 160, SWT.RIGHT);
		fieldList.setLayoutData(formDataFieldList);
		fieldList.setFont(Config.getTheme().getFontText());
		fieldList.setBackground(Config.getTheme().getBgTable());
		fieldList.setForeground(Config.getTheme().getColorTextNorm());
		// A prompt placeholder; the list stays disabled until a category is chosen and
		// RefreshRecordFieldList fills it.
		fieldList.add(messages.getString("Step2"));
		fieldList.setEnabled(false);
		
		// value label
		valueLabel = new Label(group, SWT.NONE);
		FormData formDataValueLabel = new FormData();
		formDataValueLabel.top = new FormAttachment(0, 5);
		formDataValueLabel.bottom = new FormAttachment(0, 5 + 15);
		formDataValueLabel.left = new FormAttachment(fieldList, 5, SWT.RIGHT);
		valueLabel.setLayoutData(formDataValueLabel);
		valueLabel.setBackground(Config.getTheme().getBgBase());
		valueLabel.setText(messages.getString("Value"));
		
		// cancel button
		cancelButton = new Button(shell, SWT.FLAT);
		cancelButton.setFont(Config.getTheme().getFontBold());
		FormData formDataCancelButton = new FormData();
		formDataCancelButton.top = new FormAttachment(100, -29);
		formDataCancelButton.bottom = new FormAttachment(100, -5);
		// The cancel button is 95 px wide at the bottom right, and OK takes the same height just
		// left of it with a 5 px gap.
		formDataCancelButton.left = new FormAttachment(100, -100);
		formDataCancelButton.right = new FormAttachment(100, -5);
		cancelButton.setLayoutData(formDataCancelButton);
		cancelButton.setText("Cancel");
		
		// ok button
		okButton = new Button(shell, SWT.FLAT);
		FormData formDataOkButton = new FormData();
		formDataOkButton.bottom = new FormAttachment(cancelButton, 0, SWT.BOTTOM);
		formDataOkButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
		formDataOkButton.top = new FormAttachment(cancelButton, 0, SWT.TOP);
		formDataOkButton.left = new FormAttachment(cancelButton, -100, SWT.LEFT);
		okButton.setFont(Config.getTheme().getFontBold());
		okButton.setLayoutData(formDataOkButton);
		okButton.setText("OK");
		// OK stays disabled until the current editor reports through its callback that submitting
		// is allowed.
		okButton.setEnabled(false);
		
		// This must stay last: it disables okButton and anchors the placeholder to valueLabel and
		// fieldList, so all three must already exist.
		RefreshRecordFieldList();
		
	}
	
	private void addListener() {
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				// Relies on OK being enabled only after a field was selected, since
				// currentRFSelected indexes recFieldRecord here.
				submitRFID = recFieldRecord[currentRFSelected].getFieldId();
				submitRFName = recFieldRecord[currentRFSelected].getRFName();
				submitRFDataType = recFieldRecord[currentRFSelected].getDataType();
				submitValue = editValue.getValue();
				submitValueDesc = editValue.getValueDesc();
				// Values are copied before close because closing disposes editValue, and the
				// getters need them afterwards.
				submit = true;
				
				// Closing disposes the shell, which ends the event loop in open.
				shell.close();
			}
		});
		
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		
		// Field Type selected
		fieldTypeList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Clicking the category that is already selected does nothing, so the chosen field
				// and entered value are not lost.
				if (fieldTypeList.getSelectionIndex() != currentRFTypeSelected) {
					currentRFTypeSelected =  fieldTypeList.getSelectionIndex();
					
					Logger.getLogger(this.getClass()).debug(fieldTypeList.getItem(fieldTypeList.getSelectionIndex()));
					
					RefreshRecordFieldList();
				}
			}
		});
		
		// Field selected
		fieldList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Reselecting the current field keeps its editor and value; only a different index
				// rebuilds the editor.
				if (fieldList.getSelectionIndex() != currentRFSelected) {
					currentRFSelected = fieldList.getSelectionIndex();
					
					Logger.getLogger(this.getClass()).debug(fieldTypeList.getItem(fieldTypeList.getSelectionIndex()) + "->" + fieldList.getItem(fieldList.getSelectionIndex()));
					
					RefreshEditValueControl();
				}
			}
		});
	}
	
	// delete all field in field list and reload it
	private void RefreshRecordFieldList() {
		currentRFSelected = -1;
		okButton.setEnabled(false);
		
		if (currentRFTypeSelected != -1) {
			// The result replaces recFieldRecord, keeping it in step with the field list filled
			// below.
			switch (currentRFTypeSelected) {
			case 0:
				recFieldRecord = SearchRecField.getInstance().getRecFieldRecordsForFixedField(recordtype, true);
				break;
			case 1:
				recFieldRecord = SearchRecField.getInstance().getRecFieldRecordsForVariableField(recordtype, true);
				break;
			}
			
			// removeAll also drops the initial prompt item before the real field names are added.
			fieldList.removeAll();
			for (int i=0; i<recFieldRecord.length; i++) {
				fieldList.add(recFieldRecord[i].getRFName());
			}
			fieldList.setEnabled(true);
		}
		
		// The old editor is disposed first because the new one attaches to the same place in the
		// group and would otherwise overlap it.
		if (editValue != null && !editValue.isDisposed()) { editValue.dispose(); }
		
		// The placeholder gets no verify listener, so its default callback only records the flag
		// and it can never enable OK.
		ListComposite listValueInit = new ListComposite(group, SWT.NONE, ListComposite.SHOW_ITEMS);
		FormData formDataListValueInit = new FormData();
		formDataListValueInit.top = new FormAttachment(valueLabel, 5, SWT.BOTTOM);
		formDataListValueInit.bottom = new FormAttachment(100, -5);
		formDataListValueInit.left = new FormAttachment(fieldList, 5, SWT.RIGHT);
		formDataListValueInit.right = new FormAttachment(100, -5);
		listValueInit.setLayoutData(formDataListValueInit);
		String[] blankItems = { messages.getString("Step3") };
		listValueInit.setItems(blankItems, new String[0]);
		editValue = listValueInit;
		
		editValue.setEnabled(false);
		
		// A new child was added after the group was laid out, so the group must be laid out again
		// to size it.
		group.layout();
		editValue.redraw();
	}
	
	/**
	 * Replaces the editor with one that suits the selected field's data type and links each
	 * editor's submit state to okButton.
	 */
	private void RefreshEditValueControl() {
		Logger.getLogger(this.getClass()).debug("Data Type = " + recFieldRecord[currentRFSelected].getDataType());
		Logger.getLogger(this.getClass()).debug("Data ID = " + recFieldRecord[currentRFSelected].getFieldId());
		
		if (editValue != null && !editValue.isDisposed()) { editValue.dispose(); }
		// OK is disabled first, but addVerifySubmitLisener pushes the new editor's current flag at
		// once, so an editor that starts valid enables OK immediately.
		okButton.setEnabled(false);
		
		VerifySubmitEvent verifySubmitEvent = new VerifySubmitEvent() {
			public void setSubmitEnabled(boolean b) {
				okButton.setEnabled(b);
			}
		};
		
		// One layout object serves whichever editor the switch creates, in the same slot as the
		// placeholder.
		FormData formDataInputComposite = new FormData();
		formDataInputComposite.top = new FormAttachment(valueLabel, 5, SWT.BOTTOM);
		formDataInputComposite.bottom = new FormAttachment(100, -5);
		formDataInputComposite.left = new FormAttachment(fieldList, 5, SWT.RIGHT);
		formDataInputComposite.right = new FormAttachment(100, -5);
		
		switch (recFieldRecord[currentRFSelected].getDataType()) {
		case 't':
			Logger.getLogger(this.getClass()).debug("FIX ME := create InputComposite for edit value for record (data type = " + recFieldRecord[currentRFSelected].getDataType() + ")");
			break;
		case 'c':
		case 'e':
		case 'j':
			// The code list is fetched by field id; each code becomes a list item and its
			// description is shown alongside.
			RecFieldCodeRecord[] myRecFieldCode = SearchRecField.getInstance().getRecFieldCodeList(recFieldRecord[currentRFSelected].getFieldId());
			
			fixValue = new String[myRecFieldCode.length];
			fixValueDesc = new String[myRecFieldCode.length];
			for(int i=0; i<myRecFieldCode.length; i++) {
				fixValue[i] = myRecFieldCode[i].getCode();
				// The comparison ignores case, so a configured language of "TH" or "th" picks the
				// Thai description, and any other picks the English one.
				if (Config.getLanguage().equalsIgnoreCase("th")) {
					fixValueDesc[i] = myRecFieldCode[i].getThaiDesc();
				} else {
					fixValueDesc[i] = myRecFieldCode[i].getEngDesc();
				}
			}
							
			ListComposite listComposite = new ListComposite(group, SWT.NONE, ListComposite.SHOW_ITEMS_AND_DESC);
			listComposite.setLayoutData(formDataInputComposite);
			listComposite.addVerifySubmitLisener(verifySubmitEvent);
			
			listComposite.setItems(fixValue, fixValueDesc);
			
			editValue = listComposite;
			break;
		case 'u': // Currency
			CurrencyComposite currencyComposite = new CurrencyComposite(group, SWT.NONE);
			currencyComposite.setLayoutData(formDataInputComposite);
			currencyComposite.addVerifySubmitLisener(verifySubmitEvent);
			editValue = currencyComposite;
			break;
		case 's': // String
			TextComposite stringComposite = new TextComposite(group, SWT.NONE);
			stringComposite.setLayoutData(formDataInputComposite);
			stringComposite.addVerifySubmitLisener(verifySubmitEvent);
			// The text editor is limited to the field's data size, so an input cannot be longer
			// than the field allows.
			stringComposite.setTextLimit(recFieldRecord[currentRFSelected].getDataSize());
			editValue = stringComposite;
			break;
		case 'h': // Small integer
			SmallIntTextComposite smallIntTextComposite = new SmallIntTextComposite(group, SWT.NONE);
			smallIntTextComposite.setLayoutData(formDataInputComposite);
			smallIntTextComposite.addVerifySubmitLisener(verifySubmitEvent);
			editValue = smallIntTextComposite;
			break;
		case 'i': // Integer
			IntTextComposite textI = new IntTextComposite(group, SWT.NONE);
			textI.setLayoutData(formDataInputComposite);
			textI.addVerifySubmitLisener(verifySubmitEvent);
			editValue = textI;
			break;
		case 'd': // Date
			// Unlike the other editors, the date editor also receives the shell.
			DateComposite dateComposite = new DateComposite(shell, group, SWT.NONE);
			dateComposite.setLayoutData(formDataInputComposite);
			dateComposite.addVerifySubmitLisener(verifySubmitEvent);
			editValue = dateComposite;
		}
		
		group.layout();
		// If the data type matched no creating case, editValue still refers to the control
		// disposed above, and this check skips the redraw.
		if (editValue != null && !editValue.isDisposed()) {
			editValue.redraw();
		}
	}
	
	/**
	 * After a cancel or before any submit these return -1, an empty string or a space instead of
	 * captured values.
	 */
	public int getSubmitRFID() { if (submit) { return submitRFID; } else { return -1; } }
	public String getSubmitRFName() { if (submit) { return submitRFName; } else { return ""; } }
	public char getSubmitRFDataType() { if (submit) { return submitRFDataType; } else { return ' '; } }
	public String getSubmitValue() { if (submit) { return submitValue; } else { return ""; } }
	public String getSubmitValueDesc() { if (submit) { return submitValueDesc; } else { return ""; } }
	/**
	 * Built through the getters, so after a cancel the result has an empty name and value and a
	 * space as its data type.
	 */
	public RecFieldAndValue getData() {
		RecFieldAndValue newData = new RecFieldAndValue(getSubmitRFName(), getSubmitValue());
		newData.setDatatype(getSubmitRFDataType());
		newData.setValuedesc(getSubmitValueDesc());
		return newData;
	}
}
