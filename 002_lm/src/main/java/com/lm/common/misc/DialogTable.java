/*
 * Shows a string table from a StringTableInfo in the DialogSimple content area and hides OK and
 * Cancel, so the dialog is closed from its title bar. The virtual table's data listener fills rows
 * from the info's data list as they are needed.
 */
package com.lm.common.misc;

import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.model.StringTableInfo;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class DialogTable extends DialogSimple {

	protected StringTableInfo tableInfo;
	protected boolean autoGenRowNumber;
	
	private Table table;
	
	public DialogTable(Shell parent, StringTableInfo tableInfo, boolean autoGenRowNumber) {
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.RESIZE);
		this.tableInfo = tableInfo;
		this.autoGenRowNumber = autoGenRowNumber;
	}

	@Override
	protected void createExtend() {
		table = new Table(filledArea, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.SINGLE);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		ArrayList<String> headers = tableInfo.getColumnHeaders();
		// When the "#" column is shown it comes first, so header i goes to table column i + 1.
		if (this.autoGenRowNumber) {
			TableColumn tc = new TableColumn(table, SWT.NONE);
			tc.setText("#");
			tc.setWidth(50);
		}
		for (int i = 0; i < headers.size(); i++) {
			TableColumn tc = new TableColumn(table, SWT.NONE);
			tc.setText(headers.get(i));
			tc.setWidth(tableInfo.getColumnWidth(i));
		}
		TableOperator.addListenerSetData(table, tableInfo.getDataList());
		// With both buttons hidden, result stays null unless the close sets it to input.
		okButton.setVisible(false);
		cancelButton.setVisible(false);
		// Setting the count to zero first makes the virtual table drop any cached rows and ask for
		// every row again.
		table.setItemCount(0);
		table.setItemCount(tableInfo.getRowCount());
	}
}
