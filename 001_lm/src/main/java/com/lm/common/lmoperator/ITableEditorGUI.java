package com.lm.common.lmoperator;

/**
 * The dialog that edits one ITableEditor row; true when the row was changed.
 */
public interface ITableEditorGUI {

	public boolean edit(ITableEditor item);
}
