/*
 * Keeps a table of variable non-MARC fields, one row per field name with its data, for a record
 * editor template. A double-click opens an input dialog for a row's data cell unless that name is
 * one of the record type's variable fields in the record metadata. The edited row is then passed
 * to a shared CommonMethodForVarNonMARCField helper, which also supplies text listeners and
 * input-size limits. The other methods add, read and list rows by name.
 */
package com.lm.common.recordmanager.recordeditor.template.impl;

import com.lm.common.recordmanager.recordeditor.CommonMethodForVarNonMARCField;
import com.lm.common.recordmanager.recordeditor.IREView;
import com.lm.common.recordmanager.recordeditor.template.InputDialogForRETemplate;
import com.lm.common.recordmanager.recordeditor.template.VarNonMARCFieldTmplGroup;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.TableItem;

public class VarNonMARCFieldTmplGroupImpl extends ATemplateGroupImplSuper {

	/**
	 * Null until the first check or listener call creates it, then reused.
	 */
	private CommonMethodForVarNonMARCField commonMet ;

	public VarNonMARCFieldTmplGroupImpl(IREView templateView) {
		super(templateView);
	}

	/**
	 * Runs before every use of commonMet. The helper gets the messages, view, table and focus
	 * widget as they are at the first call, and later calls leave it unchanged.
	 */
	private void initialCommonMethodInstance() {
		if(commonMet != null) return ;
		commonMet = new CommonMethodForVarNonMARCField() ;
		commonMet.setResourceBundleInstance(messages) ;
		commonMet.setREViewInstance(reView);
		commonMet.setTableInstance(table);
		commonMet.setFocutTextWidget(focusTextWidget);
	}

	@Override
	public void rowDoubleClick() {
		// With no selected row there is nothing to edit.
		if (table.getSelectionIndex() == -1) return ;
		RecFieldRecord[] rfRecords = SearchRecField.getInstance().
			getRecFieldRecordsForVariableField(reView.getFromScreenRecordType(), false);
		// fields defined in the record metadata are not edited here
	    for (int i = 0; i < rfRecords.length; i++)
	          if (rfRecords[i].getRFName().equals(table.getSelection()[0].getText(VarNonMARCFieldTmplGroup.COLUMN_RFNAME)))
	      return;
	    // Kept so the check can compare the new data with what the cell held before.
	    String oldTextData = table.getSelection()[0].getText(VarNonMARCFieldTmplGroup.COLUMN_DATA);
	    InputDialogForRETemplate dlg = new InputDialogForRETemplate(table.getShell(), SWT.NONE, oldTextData);
	    table.getSelection()[0].setText(VarNonMARCFieldTmplGroup.COLUMN_DATA, (String)dlg.open());
	    checkDataAfterEnterData(table.getSelectionIndex(), VarNonMARCFieldTmplGroup.COLUMN_DATA, oldTextData);
	}

	@Override
	protected void checkDataAfterEnterData(int rowIndex ,int column ,String oldTextData ) {
		initialCommonMethodInstance();
		commonMet.checkDataAfterEnterData(rowIndex, column, oldTextData);
	}

	@Override
	protected void addMoreTextListener(StyledText text, int rowIndex, int columnIndex) {
		initialCommonMethodInstance() ;
		commonMet.addMoreTextListener(text, rowIndex, columnIndex);
	}

	@Override
	protected void addCheckInputLimitSize(StyledText text, int rowIndex, int columnIndex) {
		initialCommonMethodInstance() ;
		commonMet.addCheckInputLimitSize(text, rowIndex, columnIndex) ;
	}

	/**
	 * Overwrites the data of the first row whose name matches. A new row is appended only when no
	 * row matches.
	 */
	public void addVariableNonMarcData(String name , String value) {
		for(int i=0; i < table.getItemCount() ;i++){
			if(table.getItem(i).getText(VarNonMARCFieldTmplGroup.COLUMN_RFNAME).equals(name)){
				table.getItem(i).setText(VarNonMARCFieldTmplGroup.COLUMN_DATA, value) ;
				return ;
			}
		}
		TableItem item = new TableItem(table, SWT.NONE) ;
		item.setText(0, name) ;
		item.setText(1, value) ;
	}

	/**
	 * Scans every row, so with duplicate names the last match wins. An unknown name gives an empty
	 * string.
	 */
	public String getVariableNonMarcData(String name) {
		String output = new String() ;
		TableItem item[] = table.getItems() ;
		for(int i=0; i<item.length; i++){
			if(item[i].getText(0).equals(name)){
				output =  item[i].getText(1) ;
			}
		}
		return output ;
	}

	/**
	 * Returns names in table row order, duplicates included. An empty table gives an empty array.
	 */
	public String[] getCurrentAvaliableVarNonMARCFieldName () {
		TableItem[] items = table.getItems() ;
		String[] output  = new String[items.length] ;
		for (int i = 0; i < items.length; i++) {
			output[i] = items[i].getText(0) ;
		}
		return output ;
	}
}
