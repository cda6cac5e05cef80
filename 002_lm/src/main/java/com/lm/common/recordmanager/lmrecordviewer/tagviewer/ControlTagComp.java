/*
 * Shows a record's control fields as two-column Tag and Data rows, of which only Data is editable.
 * The rows are handed back as MarcTagDb objects with blank indicators through the base class
 * export.
 */
package com.lm.common.recordmanager.lmrecordviewer.tagviewer;

import com.lm.common.misc.view.tableeditor.TableEditorRecord;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmetadata.SearchRecMarcTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.marc4j.marc.ControlField;

public class ControlTagComp extends AMarcTagComp {

	private static final int COLUMN_SIZE = 2;
	private static final SearchRecMarcTag searchMarcTag = SearchRecMarcTag.getInstance();

	public ControlTagComp(Composite parent, int mode, char recordType) {
		super(parent, mode, COLUMN_SIZE, "", 63, recordType,MARC_CTRL);

	}

	@Override
	protected String[] getColumnsName() {
		return new String[] { "Tag", "Data" };

	}

	@Override
	protected int[] getColumnsWidth() {
		return new int[] {  50,  	350 };
	}

	/**
	 * Builds one row per control field. With a null tagList every field is kept; with isException
	 * true only tags missing from tagList are kept; with it false only tags found in it are kept.
	 * Arrays.binarySearch needs tagList sorted ascending for these checks to hold.
	 */
	public ArrayList<TableEditorRecord> convertControlFields(LMRecord record,String[] tagList, boolean isException) {
		List<ControlField> controlFields = record.getMarcField().getRecord().getControlFields();
		ArrayList<TableEditorRecord> rows = new ArrayList<TableEditorRecord>();
		for (int i = 0; i < controlFields.size(); i++) {
			ControlField ctrl = controlFields.get(i);
			// check normal to normal tags but not show exception tag
			if (tagList==null || (isException && Arrays.binarySearch(tagList,ctrl.getTag())<0) || (!isException && Arrays.binarySearch(tagList,ctrl.getTag())>=0)) {
				TableEditorRecord row= new TableEditorRecord(COLUMN_SIZE);
				row.setValue(0, ctrl.getTag());
				row.setValue(1, ctrl.getData());
				rows.add(row);
			}
		}
		return rows;
	}

	public ArrayList<MarcTagDb> toControlFields() {
		return toMarcTagDbList();
	}

	
	@Override
	protected boolean editable(int column, String firstColumn) {
		// Column 0 holds the tag, which stays fixed once the row has been added.
		if(column==1)return true;
		return false;
	}

	@Override
	protected void prepareTextAfterCreate(Text text,int atCol,int atRow,TableItem infoAtRow) {
	}
}
