/*
 * Builds the purchase-order table. The mode picks a row of header keys, each resolved through the
 * AcqTableColumn bundle for the configured locale, and the matching row of column widths.
 */
package com.lm.acquisition.common.ui;

import com.lm.common.config.Config;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class LMPOTable {
	public static final int MODE_MGT_PO = 0;
	public static final int MODE_INV_PO = 1;

	private final String[][] POColumnKeys = {
			{ "PO.Mgt.C1", "PO.Mgt.C2", "PO.Mgt.C3", "PO.Mgt.C4", "PO.Mgt.C5"},
			{ "PO.Inv.C1", "PO.Inv.C2", "PO.Inv.C3", "PO.Inv.C4", "PO.Inv.C5"}
			};
	
	private Table table;
	private final int[][] OrderColumnWidth = { 
			{ 100, 100, 100, 100, 100 }, { 50, 150, 100 ,80, 80, 80} };

	public LMPOTable(Composite parent, int style, int mode) {
		table = new Table(parent, style);

		ResourceBundle message = ResourceBundle.getBundle("com.lm.acquisition.common.message.AcqTableColumn",
						Config.getLocale());

		if (mode < 0 || mode >= POColumnKeys.length)
			return;

		// The column count comes from the key row, so both modes give five columns. An invalid
		// mode returns before this point with an empty table.
		for (int i = 0; i < POColumnKeys[mode].length; i++) {
			TableColumn tc = new TableColumn(table, SWT.NONE);
			tc.setWidth(OrderColumnWidth[mode][i]);
			tc.setText(message.getString(POColumnKeys[mode][i]));
		}
	}

	public Table getTable() {
		return table;
	}
}
