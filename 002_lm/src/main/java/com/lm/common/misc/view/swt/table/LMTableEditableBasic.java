/*
 * LMTable whose cells TableOperator makes editable, hooked up after the superclass constructor has
 * created every column.
 */
package com.lm.common.misc.view.swt.table;

import com.lm.common.lmoperator.view.TableOperator;

import org.eclipse.swt.widgets.Composite;

public class LMTableEditableBasic extends LMTable {

	public LMTableEditableBasic(Composite parent, int style, String[] columnName, int[] columnWidth, int[] columnStyles) {
		super(parent, style, columnName, columnWidth, columnStyles);
		TableOperator.addTableEditing(this.table);
	}
}
