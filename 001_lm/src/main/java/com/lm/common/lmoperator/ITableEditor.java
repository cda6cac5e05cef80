package com.lm.common.lmoperator;

import org.eclipse.swt.widgets.Shell;

/**
 * A table row that can be edited in a dialog of its own.
 */
public interface ITableEditor extends ITableFiller {

	public String getKeyDisplay();

	public Object getObject();

	public void setObject(Object obj);

	public ITableEditorGUI getEditor(Shell parent);
}
