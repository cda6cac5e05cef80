/*
 * Backs the table of non-MARC variable fields in the record editor, where each row pairs a field
 * name with its value. Edits arrive through the row double-click dialog, the delete button or
 * inline text widgets. Validation and the inline text listeners are handed to a shared helper that
 * is created on first use. An accepted edit stores an undo/redo snapshot and refreshes button
 * states, and callers read and write values by field name.
 */
package com.lm.common.recordmanager.recordeditor.detail.impl;

import com.lm.common.recordmanager.recordeditor.CommonMethodForVarNonMARCField;
import com.lm.common.recordmanager.recordeditor.IREView;
import com.lm.common.recordmanager.recordeditor.detail.InputDialogForREDetail;
import com.lm.common.recordmanager.recordeditor.detail.VarNonMARCFieldDetailGroup;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.TableItem;

/**
 * Handle for <code>VarNonMarcFieldDetailGroup</code> may change only this Class to change
 * how this Group work
 */
public class VarNonMARCFieldDetailGroupImpl extends ADetailGroupImplSuper{

	private CommonMethodForVarNonMARCField commonMet;
	
	public VarNonMARCFieldDetailGroupImpl(IREView detailView) {
		super(detailView);
	}

	/**
	 * Builds the helper only once, passing it the messages, view, table and focus widget inherited
	 * from the superclass; each delegating override calls this first.
	 */
	private void initialCommonMethodInstance(){
		if (commonMet != null)
			return;
		commonMet = new CommonMethodForVarNonMARCField();
		commonMet.setResourceBundleInstance(messages);
		commonMet.setREViewInstance(reView);
		commonMet.setTableInstance(table);
		commonMet.setFocutTextWidget(focusTextWidget);
	}
	
	@Override
	public void addButtonClick() {
	}

	@Override
	public void delButtonClick() {
		// Clears only the value of the first selected row and keeps its field name, then records
		// the change for undo/redo.
		TableItem item = table.getSelection()[0];
		item.setText(VarNonMARCFieldDetailGroup.COLUMN_DATA, "");
		storeDataForUndoRedo();
		checkEnableButton();
	}

	@Override
	public void rowDoubleClick() {
		if(table.getSelectionIndex()==-1)
			return;
		// If the selected name appears in the record type's variable-field list fetched with the
		// false flag, the row is not opened for editing; the loop returns on the first match.
		RecFieldRecord[] rfRecords = SearchRecField.getInstance().getRecFieldRecordsForVariableField(reView.getFromScreenRecordType(), false);
	    for (int i = 0; i < rfRecords.length; i++) {
	        if(rfRecords[i].getRFName().equals(table.getSelection()[0].getText(VarNonMARCFieldDetailGroup.COLUMN_RFNAME)))
	            return;
	    }

		// Packs the row into the dialog's four-slot layout: slot 0 holds the name, slots 1 and 2
		// are blank, and slot 3 holds the current value; slot 3 of the result is written back.
		String[] dataRow = new String[4];
		TableItem item=table.getSelection()[0];
		dataRow[0] = item.getText(0);
		dataRow[2] = "";
		dataRow[1] = "";
		dataRow[3] =item.getText(1);
		String oldData=dataRow[3];
		InputDialogForREDetail dlg = new InputDialogForREDetail(delButton
				.getShell(), SWT.NONE, dataRow,
				InputDialogForREDetail.VAR_NON_MARC,reView.getFromScreenRecordType());
		String[] output = dlg.open();
		// Reads the selection again after the dialog closes, then checks the new value against the
		// old one.
		item=table.getSelection()[0];
		item.setText(1,output[3]);
        checkDataAfterEnterData(table.getSelectionIndex(), VarNonMARCFieldDetailGroup.COLUMN_DATA, oldData);
	}
	
	@Override
	protected void checkDataAfterEnterData(int rowIndex, int column,
							String oldTextData) {
		initialCommonMethodInstance();
		boolean notHasProblem = commonMet.checkDataAfterEnterData(rowIndex,
				column, oldTextData);
		// The snapshot and button refresh happen only when the helper reports no problem;
		// otherwise nothing is recorded.
		if (notHasProblem) {
			storeDataForUndoRedo();
			checkEnableButton();
		}
	}
	
	@Override
	protected void addMoreTextListener(StyledText text, int rowIndex,
			int columnIndex) {
		initialCommonMethodInstance();
		commonMet.addMoreTextListener(text, rowIndex, columnIndex);
	}

	@Override
	protected void addCheckInputLimitSize(StyledText text, int rowIndex,
			int columnIndex) {
		initialCommonMethodInstance();
		commonMet.addCheckInputLimitSize(text, rowIndex, columnIndex);
	}
	
	/**
	 * Writes the value into every row whose name matches, so duplicate names all receive it; with
	 * no match the table is unchanged.
	 */
	public void setVariableNonMarcData(String name, String value) {
		TableItem[] item = table.getItems();
		for (int i = 0; i < item.length; i++) {
			if (item[i].getText(VarNonMARCFieldDetailGroup.COLUMN_RFNAME).equals(name))
				item[i].setText(VarNonMARCFieldDetailGroup.COLUMN_DATA, value);
		}
	}

	public String getVariableNonMarcData(String name) {
		// Starts from an empty string, so an unknown name yields "" rather than null; with
		// duplicate names the last matching row wins.
		String output = new String();
		TableItem[] item = table.getItems();
		for (int i = 0; i < item.length; i++) {
			if (item[i].getText(0).equals(name))
				output = item[i].getText(1);
		}
		return output;
	}

	/**
	 * Get the current VariableNonMarcFieldName that view on Screen This method
	 * used for nearly method that want to get information of all view in Screen
	 * for save to database
	 * 
	 * @return the ArrayName of all VariableNonMarcFieldName
	 */
	public String[] getCurrentAvaliableVarNonMARCFieldName() {
		// Returns one name per row in table order, including rows whose value is empty.
		TableItem[] items = table.getItems();
		String[] output = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			output[i] = items[i].getText(0);
		}
		return output;
	}
}
