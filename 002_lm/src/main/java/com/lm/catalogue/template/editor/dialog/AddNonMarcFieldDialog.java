/*
 * Modal SWT dialog for adding non-MARC fields to the template held by a TemplateEditorModel, one
 * at a time. The constructor builds the widgets, wires the listeners and then fills the field
 * combo. Each fill asks SearchRecField for the fields of the model's template record type and
 * keeps only those the model does not already hold. Picking a combo entry rebuilds the
 * default-value editor to suit that field's data type. Add hands the chosen field id and the
 * entered default to the model, then refills the list so the added field drops out; open() centres
 * the shell and blocks in the event loop until the shell is disposed.
 */
package com.lm.catalogue.template.editor.dialog;

import com.lm.catalogue.template.common.subcomposite.DefaultValueComposite;
import com.lm.catalogue.template.common.subcomposite.impl.EmptyComposite;
import com.lm.catalogue.template.common.subcomposite.impl.SmallIntComposite;
import com.lm.catalogue.template.common.subcomposite.impl.TextComposite;
import com.lm.catalogue.template.editor.TemplateEditorModel;
import com.lm.catalogue.template.messagehandler.TemplateMessageHandler;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AddNonMarcFieldDialog extends Dialog {
	private TemplateEditorModel model;

	private Shell shell;

	private Button addButton;
	private Button closeButton;

	private Label fieldLabel;
	private CCombo fieldCombo;
	private Label defaultValueLabel;
	/**
	 * Editor for the default value of the selected field; starts null and is disposed and replaced
	 * by refreshDefaultValueDataType, so every user checks both null and isDisposed before
	 * touching it.
	 */
	private DefaultValueComposite defaultValue;		

	/**
	 * Fields still available to add, kept in the same order as the combo items, so a combo
	 * selection index can be used directly as an index into this array.
	 */
	private RecFieldRecord[] nonmarcRecord;

	public AddNonMarcFieldDialog(Shell parent, TemplateEditorModel model) {
		super(parent);
		this.model = model;

		// Order matters: addController needs the buttons and combo that createContents makes, and
		// prepareData must run last because it fills the combo, selects index 0 and builds the
		// default-value editor for that entry.
		createContents();
		addController();
		prepareData();
	}

	private void createContents() {
		// Positions below are pixel offsets: FormAttachment(0, n) measures from the top or left
		// edge and FormAttachment(100, -n) from the right edge of the client area.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setFont(Config.getTheme().getFontText());
		shell.setLayout(new FormLayout());
		shell.setSize(500, 300);
		shell.setText(TemplateMessageHandler.editor().getMessage(403));
		
		fieldLabel = new Label(shell, SWT.NONE);
		FormData formDataFieldLabel = new FormData();
		formDataFieldLabel.top = new FormAttachment(0, 36);
		formDataFieldLabel.bottom = new FormAttachment(0, 58);
		formDataFieldLabel.left = new FormAttachment(0, 5);
		formDataFieldLabel.right = new FormAttachment(0, 120);
		fieldLabel.setLayoutData(formDataFieldLabel);
		fieldLabel.setFont(Config.getTheme().getFontText());
		fieldLabel.setBackground(Config.getTheme().getBgBase());
		fieldLabel.setText(TemplateMessageHandler.editor().getMessage(309));

		fieldCombo = new CCombo(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData formDataFieldCombo = new FormData();
		formDataFieldCombo.top = new FormAttachment(0, 34);
		formDataFieldCombo.bottom = new FormAttachment(0, 58);
		formDataFieldCombo.left = new FormAttachment(fieldLabel, 5, SWT.RIGHT);
		formDataFieldCombo.right = new FormAttachment(100, -5);
		fieldCombo.setLayoutData(formDataFieldCombo);
		fieldCombo.setForeground(Config.getTheme().getColorTextNorm());
		fieldCombo.setBackground(Config.getTheme().getBgText());
		fieldCombo.setFont(Config.getTheme().getFontText());
		// The combo has no items yet at this point; the selection that counts is made in
		// refreshNonMARCTypeList after it is filled.
		fieldCombo.select(0);
		fieldCombo.setVisibleItemCount(20);

		defaultValueLabel = new Label(shell, SWT.NONE);
		FormData formDataDefaultValueLabel = new FormData();
		formDataDefaultValueLabel.top = new FormAttachment(fieldLabel, 7, SWT.BOTTOM);
		formDataDefaultValueLabel.bottom = new FormAttachment(fieldLabel, 24, SWT.BOTTOM);
		formDataDefaultValueLabel.left = new FormAttachment(0, 5);
		formDataDefaultValueLabel.right = new FormAttachment(0, 120);
		defaultValueLabel.setLayoutData(formDataDefaultValueLabel);
		defaultValueLabel.setFont(Config.getTheme().getFontText());
		defaultValueLabel.setBackground(Config.getTheme().getBgBase());
		defaultValueLabel.setText(TemplateMessageHandler.editor().getMessage(307));

		addButton = new Button(shell, SWT.FLAT);
		addButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		addButton.setBackground(Config.getTheme().getBgBase());
		addButton.setFont(Config.getTheme().getFontBold());
		FormData formDataAddButton = new FormData();
		formDataAddButton.top = new FormAttachment(0, 5);
		formDataAddButton.bottom = new FormAttachment(0, 29);
		// Add spans from 205 to 105 pixels left of the right edge and Close from 100 to 5, leaving
		// a 5-pixel gap between the two buttons on the top row.
		formDataAddButton.right = new FormAttachment(100, -105);
		formDataAddButton.left = new FormAttachment(100, -205);
		addButton.setLayoutData(formDataAddButton);
		addButton.setText("&Add");

		closeButton = new Button(shell, SWT.FLAT);
		closeButton.setBackground(Config.getTheme().getBgBase());
		closeButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		closeButton.setFont(Config.getTheme().getFontBold());
		FormData formDataCloseButton = new FormData();
		formDataCloseButton.top = new FormAttachment(0, 5);
		formDataCloseButton.bottom = new FormAttachment(0, 29);
		formDataCloseButton.right = new FormAttachment(100, -5);
		formDataCloseButton.left = new FormAttachment(100, -100);
		closeButton.setLayoutData(formDataCloseButton);
		closeButton.setText("&Close");
	}

	private void addController() {
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Add acts only when a live editor exists; it sends the field id of the record at
				// the combo's selected index together with the editor's current value to the
				// model.
				if (defaultValue != null
						&& !defaultValue.isDisposed()) {
					model.addNonMarcField(nonmarcRecord[fieldCombo.getSelectionIndex()].getFieldId(),
							defaultValue.getDefaultValue(), false);
				}
				// The list is rebuilt after every Add press, so the field just added disappears
				// from the combo and the selection resets to the first remaining entry.
				prepareData();
			}
		});

		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				shell.close();
			}
		});

		fieldCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each new combo choice may have a different data type, so the editor is thrown
				// away and rebuilt for it.
				refreshDefaultValueDataType();
			}
		});
	}

	private void prepareData() {
		refreshNonMARCTypeList();
	}

	private void refreshNonMARCTypeList() {
		// Starts from every field the model's record type offers; the loop below removes those
		// already in the template.
		nonmarcRecord = SearchRecField.getInstance().getRecFieldRecordsForVariableField(
				model.getTemplateRecordType(), true);
		
		ArrayList remainderType = new ArrayList();
		// A record is kept only when no non-MARC field in the model has the same field id.
		// Example: offered ids 1, 2, 3 with id 2 already in the model leave 1 and 3, so the combo
		// shows two entries.
		for (int i = 0; i < nonmarcRecord.length; i++) {
			boolean found = false;
			
			for (int j = 0; j < model.sizeOfNonMarcField(); j++) {
				if (model.getNonMarcField(j).getFieldId() == nonmarcRecord[i].getFieldId()) {
					found = true;
					break;
				}
			}
			
			if (!found) {
				remainderType.add(nonmarcRecord[i]);
			}
		}
		
		// The filtered array replaces the full one so that combo indexes and array indexes stay
		// aligned.
		nonmarcRecord = (RecFieldRecord[]) remainderType.toArray(new RecFieldRecord[remainderType.size()]);
		
		fieldCombo.removeAll();
		
		// With nothing left to add, the combo and Add are disabled, so Add cannot index into the
		// empty array; refreshDefaultValueDataType then shows an EmptyComposite.
		if (nonmarcRecord.length > 0) {
			for (int i = 0; i < nonmarcRecord.length; i++) {
				fieldCombo.add(nonmarcRecord[i].getRFName() + " - " + nonmarcRecord[i].getEngDesc());
			}
			
			fieldCombo.select(0);
			fieldCombo.setEnabled(true);
			addButton.setEnabled(true);
		} else {
			fieldCombo.setEnabled(false);
			addButton.setEnabled(false);
		}
		
		// Runs last so the editor matches the entry just selected at index 0, or the empty
		// placeholder.
		refreshDefaultValueDataType();
	}

	private void refreshDefaultValueDataType() {
		// The editor sits on the row under the field label, from 5 to 29 pixels below it and to
		// the right of the default-value label.
		FormData formDataDefaultValue = new FormData();
		formDataDefaultValue.top = new FormAttachment(fieldLabel, 5, SWT.BOTTOM);
		formDataDefaultValue.bottom = new FormAttachment(fieldLabel, 29, SWT.BOTTOM);
		formDataDefaultValue.left = new FormAttachment(defaultValueLabel, 5, SWT.RIGHT);;
		formDataDefaultValue.right = new FormAttachment(100, -5);
		
		// The old editor is disposed first so that only one editor occupies that slot in the
		// shell.
		if (defaultValue != null && !defaultValue.isDisposed()) {
			defaultValue.dispose();
		}
		
		if (nonmarcRecord.length > 0) {
			// get default value composite based on field data type
			switch (nonmarcRecord[fieldCombo.getSelectionIndex()].getDataType()) {
				case 'e':
					System.err.println("FIXME := create DefaultValueComposite for get defaultvalue"
							+ " (data type = " + nonmarcRecord[fieldCombo.getSelectionIndex()].getDataType() + ")");
					break;
				// Data type 'h' gets a SmallIntComposite.
				case 'h':
					SmallIntComposite smallIntComposite = new SmallIntComposite(shell);
					smallIntComposite.setLayoutData(formDataDefaultValue);
					defaultValue = smallIntComposite;
					break;
				// Data type 's' gets a TextComposite whose input is limited, through
				// setTextLimitUTF8, to the record's data size.
				case 's':
					TextComposite textComposite = new TextComposite(shell);
					textComposite.setLayoutData(formDataDefaultValue);
					textComposite.setTextLimitUTF8(nonmarcRecord[fieldCombo.getSelectionIndex()].getDataSize());
					defaultValue = textComposite;					
					break;				
				case 'j':
					System.err.println("FIXME := create DefaultValueComposite for get defaultvalue"
							+ " (data type = " + nonmarcRecord[fieldCombo.getSelectionIndex()].getDataType() + ")");
					break;
				case 'c':
					System.err.println("FIXME := create DefaultValueComposite for get defaultvalue"
							+ " (data type = " + nonmarcRecord[fieldCombo.getSelectionIndex()].getDataType() + ")");
					break;
				case 'd':
					System.err.println("FIXME := create DefaultValueComposite for get defaultvalue"
							+ " (data type = " + nonmarcRecord[fieldCombo.getSelectionIndex()].getDataType() + ")");
					break;
				case 'i':
					System.err.println("FIXME := create DefaultValueComposite for get defaultvalue"
							+ " (data type = " + nonmarcRecord[fieldCombo.getSelectionIndex()].getDataType() + ")");
					break;
				case 't':
					System.err.println("FIXME := create DefaultValueComposite for get defaultvalue"
							+ " (data type = " + nonmarcRecord[fieldCombo.getSelectionIndex()].getDataType() + ")");
					break;
				case 'u':
					System.err.println("FIXME := create DefaultValueComposite for get defaultvalue"
							+ " (data type = " + nonmarcRecord[fieldCombo.getSelectionIndex()].getDataType() + ")");
					break;
			}
		} else {
			// No fields are left to add, so an EmptyComposite fills the editor slot.
			EmptyComposite emptyComposite = new EmptyComposite(shell);
			emptyComposite.setLayoutData(formDataDefaultValue);
			defaultValue = emptyComposite;
		}
		
		// Layout is needed so the newly created composite is placed by the FormData it was just
		// given.
		shell.layout();
		
		// refresh is called after layout, on the editor created above.
		if (defaultValue != null && !defaultValue.isDisposed()) {
			defaultValue.refresh();
		}
	}
	
	/**
	 * Blocks the caller until Close or the window trim disposes the shell; results go straight to
	 * the model as each field is added.
	 */
	public void open() {
		// placing dialog in the center of parent shell
		DialogOperator.placeDialogInCenter(getParent(), shell);	
		
		// Layout runs after open so the form positions use the shell's real client area.
		shell.open();
		shell.layout();

		// wait until dialog is disposed
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

}
