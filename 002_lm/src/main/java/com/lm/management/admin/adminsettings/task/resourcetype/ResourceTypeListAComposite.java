/*
 * Lists every resource type row in a table and connects edit and delete actions to it.
 * loadDataList reinitialises ResourceTypeOperator and copies its data set into the list behind the
 * table. createColumn declares four columns in the same order as the record fields. deleteRecord
 * blanks the selected row through updateRecord and commits. openEditor passes the selected record
 * to ResourceTypeEditorADialog.
 */
package com.lm.management.admin.adminsettings.task.resourcetype;

import com.lm.acquisition.common.ResourceTypeOperator;
import com.lm.acquisition.common.record.ResourceTypeRecord;
import com.lm.common.db.DbConfig;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.view.abstractlisteditor.ATableListComposite;

import java.sql.SQLException;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

public class ResourceTypeListAComposite extends ATableListComposite {
	private static int emptyColumn = 1;

	public ResourceTypeListAComposite(Composite parent, int style) {
		super(parent, style, emptyColumn);
	}

	protected ArrayList<ITableFiller> loadDataList() {
		// Runs before getDataSet every time the list is loaded.
		ResourceTypeOperator.initial();
		ArrayList<ITableFiller> data = new ArrayList<ITableFiller>();
		ResourceTypeRecord[] records = ResourceTypeOperator.getDataSet();
		for (int i = 0; i < records.length; i++) {
			data.add(records[i]);
		}
		return data;
	}

	protected void createColumn() {

		TableColumn tblHandlingcode = new TableColumn(table, SWT.NONE);
		tblHandlingcode.setWidth(100);
		tblHandlingcode.setText("ResTypeCode");
		TableColumn tblDescription = new TableColumn(table, SWT.NONE);
		tblDescription.setWidth(100);
		tblDescription.setText("Pub_Type");
		TableColumn tblEn_msg = new TableColumn(table, SWT.NONE);
		tblEn_msg.setWidth(200);
		tblEn_msg.setText("En_Desc");
		TableColumn tblTh_Msg = new TableColumn(table, SWT.NONE);
		tblTh_Msg.setWidth(200);
		tblTh_Msg.setText("Th_Desc");
	}

	@Override
	protected void deleteRecord() {		
		ArrayList<ITableFiller> dataList = getDataList();			
		int index = table.getSelectionIndex();	
		// The code is read from column 0 of the selected row. The old record is taken from the
		// data list at the same index, so table order and list order must agree.
		int resTypeCode = Integer.valueOf(table.getSelection()[0].getText(0));
		ResourceTypeRecord newRecord = new ResourceTypeRecord();				
		ResourceTypeRecord oldRecord = new ResourceTypeRecord();	
		oldRecord = (ResourceTypeRecord)dataList.get(index);
		newRecord.setResTypeCode(resTypeCode);
		// Deletion keeps the code and writes a blank pub type and empty descriptions through
		// updateRecord. The row is emptied here, not removed.
		newRecord.setPub_type(' ');
		newRecord.setEn_desc("");
		newRecord.setTh_desc("");
		
		try {
			ResourceTypeOperator.updateRecord(oldRecord, newRecord);
			DbConfig.getInstance().commit();
		} catch (SQLException e) {
			e.printStackTrace();
			// On failure the commit is skipped and the error message is shown to the user.
			Messenger.error(getShell(), "Cannot delete this resource type: " + e.getMessage());
		} 
	}
	
	protected void openEditor() {
		Boolean result;
				
		int index = table.getSelectionIndex();
		ResourceTypeEditorADialog dlg = new ResourceTypeEditorADialog(getParent().getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);					
		// Both branches pass the selected record to the dialog and differ only in the add flag.
		// The returned result is cast to Boolean.
		if (mode.equals("add")) {
			result = (Boolean) dlg.open(true,this.getDataList().get(index));
		} else {
			result = (Boolean) dlg.open(false,this.getDataList().get(index));
		}
		result.booleanValue();
	}
	
}
