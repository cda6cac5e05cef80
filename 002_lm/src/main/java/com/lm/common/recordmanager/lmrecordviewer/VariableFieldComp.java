/*
 * Edits a record's non-MARC variable-length fields in a two-column table of field name and data.
 * convertVariableFields turns the record's stored fields into rows for loading, and toMap reads
 * the rows back for LMRecordViewerComposite to write into a newly built record.
 */
package com.lm.common.recordmanager.lmrecordviewer;

import com.lm.common.misc.view.tableeditor.TableEditorComposite;
import com.lm.common.misc.view.tableeditor.TableEditorRecord;
import com.lm.common.record.LMRecord;
import com.lm.common.record.VarNonMARCField;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class VariableFieldComp extends TableEditorComposite {

	public final static int COLUMN_SIZE = 2;
	private char recordType = ' ';
	
	public VariableFieldComp(Composite parent, int mode, char recordType) {
		super(parent, mode, COLUMN_SIZE, "", 48);
		this.recordType = recordType;
	}

	@Override
	protected String[] getColumnsName() {
		return new String[] { "Field", "Data" };
	}

	@Override
	protected int[] getColumnsWidth() {
		return new int[] { 150, 400 };
	}

	/**
	 * One row per stored field, in the order getAllStoredRecField returns them.
	 */
	public ArrayList<TableEditorRecord> convertVariableFields(LMRecord record) {
		VarNonMARCField variableFields = record.getVarNonMARCField();
		RecFieldRecord[] fields = variableFields.getAllStoredRecField();
		ArrayList<TableEditorRecord> rows = new ArrayList<TableEditorRecord>();
		for (int i = 0; i < fields.length; i++) {
			TableEditorRecord row = new TableEditorRecord(COLUMN_SIZE);
			row.setValue(0, fields[i].getRFName());
			row.setValue(1, variableFields.getValue(fields[i].getRFName()));
			rows.add(row);
		}
		return rows;
	}

	/**
	 * Keyed by the name column, so two rows with the same name keep only the later row's data.
	 */
	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<String, String>();
		TableItem[] items = this.table.getItems();
		for (int i = 0; i < items.length; i++) {
			map.put(items[i].getText(0), items[i].getText(1));
		}
		return map;
	}

	@Override
	protected boolean editable(int column, String firstColumn) {
		RecFieldRecord recfield= SearchRecField.getInstance().getRecFieldRecord(this.recordType,firstColumn);
		if(recfield  != null &&  column == 1){
			if(recfield.getEntered()=='l'){
				return true;
			}else{
				return false;
			}			
		}else{
			return false;			
		}
	}
	@Override
	protected void prepareTextAfterCreate(Text text, int atCol, int atRow, TableItem infoAtRow) {
		
	}
}
