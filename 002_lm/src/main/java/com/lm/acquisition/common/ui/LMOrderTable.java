/*
 * Builds an SWT table whose column headers and widths depend on a mode index. The mode picks one
 * row of the parallel key and width arrays, and each key is looked up in a locale-specific
 * resource bundle to get the header text.
 */
package com.lm.acquisition.common.ui;

import com.lm.common.config.Config;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class LMOrderTable {

	public static final int MODE_MGT_ORDER = 0;
	public static final int MODE_INV_ORDER = 1;
	public static final int MODE_EDIT_ORDER = 2;
	private Table table;
	/**
	 * The row index equals the MODE_ constant, and each row lists that mode's header keys in
	 * column order.
	 */
	private final String[][] OrderColumnKeys = {
		{"Order.Mgt.C1","Order.Mgt.C2","Order.Mgt.C3","Order.Mgt.C4","Order.Mgt.C5","Order.Mgt.C6","Order.Mgt.C7","Order.Mgt.C8","Order.Mgt.C9"},
		{"Order.Inv.C1","Order.Inv.C2","Order.Inv.C3","Order.Inv.C4","Order.Inv.C5","Order.Inv.C6"},
		{"Order.Edit.C1","Order.Edit.C2","Order.Edit.C3","Order.Edit.C4"}
	};
	private final int[][] OrderColumnWidth = {
		{100,100,100,100,100,100,100,100,100},
		{150,100,100,60,100,110},
		{100,100,100,100,100,100}
	};

	public LMOrderTable(Composite parent, int style,int mode) {
		table = new Table(parent, style);
		// The bundle is loaded with the configured locale, so header text follows the
		// application's language setting.
		ResourceBundle message = ResourceBundle.getBundle(
				"com.lm.acquisition.common.message.AcqTableColumn",
				Config.getLocale());
		// column header
		if (mode < 0 || mode >= OrderColumnKeys.length)
			return;
		// An out-of-range mode has already returned, which leaves a table with no columns. Here
		// the column count comes from the key row. getString throws MissingResourceException if a
		// key is absent from the bundle.
		for (int i = 0; i < OrderColumnKeys[mode].length; i++) {
			TableColumn tc = new TableColumn(table, SWT.NONE);
			tc.setWidth(OrderColumnWidth[mode][i]);
			tc.setText(message.getString(OrderColumnKeys[mode][i]));
		}

	}

	public Table getTable() {
		return table;
	}
}
