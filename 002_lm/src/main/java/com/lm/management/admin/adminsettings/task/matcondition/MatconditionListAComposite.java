/*
 * Lists condition records in a four-column table and lets the user edit or clear the selected one.
 * Rows come from MatconditionOperator.loadCond. deleteRecord keeps the row but blanks it through
 * an update, and openEditor opens MatconditionEditorADialog on the selected row. Both methods use
 * the table selection index as an index into the base class's data list, so they rely on table
 * rows being in the same order as that list.
 */
package com.lm.management.admin.adminsettings.task.matcondition;

import com.lm.common.dboperator.MatconditionOperator;
import com.lm.common.dboperator.bean.MatconditionRecord;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.view.abstractlisteditor.ATableListComposite;

import java.sql.SQLException;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

public class MatconditionListAComposite extends ATableListComposite {

	private static int emptyColumn = 1;

	public MatconditionListAComposite(Composite parent, int style) {
		super(parent, style, emptyColumn);
	}

	@Override
	protected ArrayList<ITableFiller> loadDataList() {

		return MatconditionOperator.loadCond();
	}

	@Override
	protected void createColumn() {
		// set column
		TableColumn tblCondcode = new TableColumn(table, SWT.NONE);
		// Column order matters: deleteRecord reads the condition code from column 0.
		tblCondcode.setWidth(80);
		tblCondcode.setText("CondCode");

		TableColumn tblEn_Desc = new TableColumn(table, SWT.NONE);
		tblEn_Desc.setWidth(200);
		tblEn_Desc.setText("En_Description");

		TableColumn tblTh_Desc = new TableColumn(table, SWT.NONE);
		tblTh_Desc.setWidth(200);
		tblTh_Desc.setText("Th_Description");

		TableColumn tblEditable = new TableColumn(table, SWT.NONE);
		tblEditable.setWidth(80);
		tblEditable.setText("Editable");
	}

	@Override
	protected void deleteRecord() {

		ArrayList<ITableFiller> dataList = getDataList();
		// getSelection()[0] needs at least one selected row. With none it throws
		// ArrayIndexOutOfBoundsException.
		int index = table.getSelectionIndex();
		int condCode = Integer.valueOf(table.getSelection()[0].getText(0));

		MatconditionRecord newRecord = new MatconditionRecord();
		MatconditionRecord oldRecord = new MatconditionRecord();

		oldRecord = (MatconditionRecord) dataList.get(index);

		// A "delete" keeps the code, blanks both descriptions and sets the flag to 'y', so the
		// condition survives as an empty, editable entry.
		newRecord.setCondcode(condCode);
		newRecord.setEn_desc("");
		newRecord.setTh_desc("");
		newRecord.setEditable('y');

		try {
			MatconditionOperator.updateRecord(oldRecord, newRecord);
			// Commits only after the update succeeds.
			MatconditionOperator.commitOperation();

		} catch (SQLException e) {
			// On failure the error is printed and reported to the user, and nothing is committed.
			e.printStackTrace();
			Messenger.error(getShell(), "Cannot delete this condition: " + e.getMessage());
		}

	}

	@Override
	protected void openEditor() {
		// With no selection the index is -1, and getDataList().get(-1) throws
		// IndexOutOfBoundsException.
		int index = table.getSelectionIndex();
		MatconditionEditorADialog dlg = new MatconditionEditorADialog(getParent().getShell(), SWT.APPLICATION_MODAL
				| SWT.DIALOG_TRIM);

		// Both branches pass the row at the selection index; only the add-mode flag differs.
		if (mode.equals("add")) {
			dlg.open(true, getDataList().get(index));

		}

		else {

			dlg.open(false, getDataList().get(index));
		}

	}
}
