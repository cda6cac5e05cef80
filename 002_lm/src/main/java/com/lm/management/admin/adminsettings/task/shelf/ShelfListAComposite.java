/*
 * Lists shelf rows in a four-column table backed by ShelfOperator and wires the list's delete and
 * edit actions to the database and to ShelfEditorADialog. The base class supplies the table, its
 * data list and the current mode, and this class fills in loading, columns, deletion and opening
 * the editor.
 */
package com.lm.management.admin.adminsettings.task.shelf;

import com.lm.common.dboperator.ShelfOperator;
import com.lm.common.dboperator.bean.ShelfRecord;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.view.abstractlisteditor.ATableListComposite;

import java.sql.SQLException;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

public class ShelfListAComposite extends ATableListComposite {

	public ShelfListAComposite(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected ArrayList<ITableFiller> loadDataList() {
		return ShelfOperator.loadShelf();
	}

	@Override
	protected void createColumn() {
		TableColumn tblShelfid = new TableColumn(table, SWT.NONE);
		tblShelfid.setWidth(100);
		tblShelfid.setText("ShelfID");

		TableColumn tblLocid = new TableColumn(table, SWT.NONE);
		tblLocid.setWidth(100);
		tblLocid.setText("LocID");

		TableColumn tblEn_name = new TableColumn(table, SWT.NONE);
		tblEn_name.setWidth(200);
		tblEn_name.setText("En_Name");

		TableColumn tblTh_name = new TableColumn(table, SWT.NONE);
		tblTh_name.setWidth(200);
		tblTh_name.setText("Th_Name");
	}
	
	@Override
	protected void deleteRecord() {
		 // The selected table row index is used directly into the data list, so a row must be
		 // selected and the table order must match the list order.
		 ArrayList<ITableFiller> dataList = getDataList();
		 int index = this.table.getSelectionIndex();
		 ShelfRecord record = new ShelfRecord();
		 record = (ShelfRecord)dataList.get(index);
		 try {
			 // On failure the error is shown but the record is not removed from the database.
			 ShelfOperator.deleteRecord(record);
		     ShelfOperator.commitOperation();
		 } catch (SQLException e) {
			 e.printStackTrace();
			 Messenger.error(getShell(), "[err]Cannot delete Shelf");
		 }
	}

	@Override
	protected void openEditor() {
		int index = this.table.getSelectionIndex();
		ShelfEditorADialog dlg = new ShelfEditorADialog(this.getParent().getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// In add mode the editor is preloaded with shelf id 0 and empty names, so the Shelf ID
		// field starts as "0"; otherwise the selected row is edited.
		if (mode.equals("add")) {
			ShelfRecord rec = new ShelfRecord();
			rec.setShelfid(0);
			rec.setLocid("");
			rec.setEn_name("");
			rec.setTh_name("");
			dlg.open(true, rec);
		} else {
			dlg.open(false, getDataList().get(index));
		}
	}
}
