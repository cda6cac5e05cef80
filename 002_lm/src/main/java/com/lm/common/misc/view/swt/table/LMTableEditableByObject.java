/*
 * LMTable that passes the column index and the shared data list to TableOperator's editing setup,
 * after the superclass constructor has created every column.
 */
package com.lm.common.misc.view.swt.table;

import com.lm.common.lmoperator.view.TableOperator;

import org.eclipse.swt.widgets.Composite;

/**
 * Make LMTable Editable at the given column index.
 *
 */
public class LMTableEditableByObject extends LMTable {

	public LMTableEditableByObject(Composite parent, int style, String[] columnName, int[] columnWidth, int[] columnStyles,int columnIndex) {
		super(parent, style, columnName, columnWidth, columnStyles);
		TableOperator.addTableEditing(this.table,columnIndex,data);
	}
}
