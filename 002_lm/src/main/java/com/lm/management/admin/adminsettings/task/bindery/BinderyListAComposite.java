package com.lm.management.admin.adminsettings.task.bindery;

import com.lm.circulation.common.model.BinderyRecord;
import com.lm.common.dboperator.BinderyOperator;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.view.abstractlisteditor.ATableListComposite;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

public class BinderyListAComposite extends ATableListComposite {
	
	public BinderyListAComposite(Composite parent, int style) {
		super(parent, style); 		
	}
	/**
	 * called when the data should be loaded. The data will be displayed in the
	 * table after loading.
	 * 
	 * @return database data in an arraylist. The content of the arraylist
	 *         depends on the implementing class.
	 */
	protected ArrayList<ITableFiller> loadDataList() {
		
		return BinderyOperator.loadBindery(-1);
	}

	protected void createColumn(){
		
		TableColumn tblShelfid 	= new TableColumn(table, SWT.NONE);
		tblShelfid.setWidth(100);
		tblShelfid.setText("BinderyID");
		
		TableColumn tblName 	= new TableColumn(table, SWT.NONE);
		tblName.setWidth(100);
		tblName.setText("Name");
		
		TableColumn tblContact 	= new TableColumn(table, SWT.NONE);
		tblContact.setWidth(100);
		tblContact.setText("Contact");
		
		TableColumn tblEmail = new TableColumn(table, SWT.NONE);
		tblEmail.setWidth(100);
		tblEmail.setText("Email");
		
		TableColumn tblPhone = new TableColumn(table, SWT.NONE);
		tblPhone.setWidth(100);
		tblPhone.setText("Phone");
		
		TableColumn tblNote = new TableColumn(table, SWT.NONE);
		tblNote.setWidth(100);
		tblNote.setText("Note");
	}
	/**
	 * called when a Bindery should be deleted.
	 * 
	 */
	protected void deleteRecord() {
		ArrayList<ITableFiller> dataList 	= getDataList();
		// The selection index is used directly on getDataList, so table rows must stay in list
		// order. With no selection SWT returns -1 and get throws.
		int index 							= table.getSelectionIndex();
		BinderyRecord record				= new BinderyRecord();
		record 				= (BinderyRecord) dataList.get(index);
		try {
			// A -1 result or an SQLException rolls back and shows an error.
			if(BinderyOperator.deleteRecord(record) != -1){
				BinderyOperator.commitOperation();
			} else {				
				BinderyOperator.rollback();
				Messenger.error(getShell(), "[err]Cannot delete Bindery");
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("Cannot delete Bindery", e);
			BinderyOperator.rollback();
			Messenger.error(getShell(), "[err]Cannot delete Bindery");
		}		
	}
	
	/**
	 * opens the editor for the Bindery Information
	 */
	protected void openEditor() {
		// index is read only in edit mode.
		int index 	= table.getSelectionIndex();
		BinderyEditorADialog dlg = new BinderyEditorADialog(getParent().getShell(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		//this will be executed if the add button was clicked
		if (mode.equals("add")) {
			// Defaults for a new bindery, shown in the form: id 0, bind period 3, next claim 5.
			BinderyRecord rec = new BinderyRecord();
			rec.setBinderyid(0);
			rec.setBind_period(3);
			rec.setNext_claim(5);
			
			dlg.open(true, rec);
		} else {
			dlg.open(false, getDataList().get(index));
		}
	}
	
	
}
