/*
 * Holds one table row as a fixed-size string array and supplies cell text and background to the
 * table. It records in a flag whether a value changed through the public setters, and the flag
 * stays set until resetEditFlag. The checkbox, key, object and editor members do nothing or return
 * null.
 */
package com.lm.common.misc.view.swt.table;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableEditor;
import com.lm.common.lmoperator.ITableEditorGUI;
import com.lm.common.lmoperator.ITableFiller;

import java.util.Objects;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Shell;

/**
 * Editable table row holding string column values and an edit flag.
 */
public class LMTableItemEditable implements ITableFiller , ITableEditor {
	
	protected boolean edited;
	protected String[] columnValue;
	protected Color background;
	
	/**
	 * maxColumn fixes the column count; values start null and read back as "".
	 */
	public LMTableItemEditable(int maxColumn){
		this.columnValue = new String[maxColumn];
		this.background = null;
		this.edited = false;
	}
	
	public void setBackground(Color background){
		this.background = background;
	}
	
	@Override
	public Color getBackground(int row) {
		// Falls back to the theme's plain row color; the row argument is not used.
		if (background != null){
			return this.background;
		} else {
			return Config.getTheme().getBgRowPlain();
		}
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}
	
	@Override
	public int getMaxColumn() {
		return columnValue.length;
	}

	@Override
	public String getValue(int column) {
		// Indices at or past the array length read as "" rather than throwing.
		if (column < this.columnValue.length) {
			return replaceNull(this.columnValue[column]);
		}
		return "";
	}

	@Override
	public boolean isChecked() {
		return false;
	}
	
	@Override
	public void setChecked(boolean isChecked) {}

	/**
	 * Out-of-range indices are ignored. An equal value, including null to null, changes nothing,
	 * so rewriting the same text leaves the row unedited; initial true stores without flagging.
	 */
	private void setValue(int index, String value, boolean initial) {
		if (index < 0 || index >= this.columnValue.length){
			return;
		}
		if (!Objects.equals(this.columnValue[index], value)){
			this.columnValue[index] = value;
			if (!initial){
				this.edited |= true; 
			}			
		}
	}
	
	public void setValue(int index, String value){
		setValue(index, value, false);
	}
	
	/**
	 * Goes through the flagging setter and stops at values.length. On a fresh row,
	 * setValues({"1","x",""}) sets the flag, since even "" differs from the initial null.
	 */
	public void setValues(String[] values){
		for (int i = 0;i < values.length;i++){
			this.setValue(i, values[i]);
		}
	}
	
	/**
	 * Clears the flag so that later changes can be detected again.
	 */
	public void resetEditFlag(){
		this.edited = false;
	}
	
	public boolean getEditFlag(){
		return this.edited;
	}
	
	private String replaceNull(String str){
		if (str == null){
			return "";
		}
		return str;
	}

	@Override
	public String getKeyDisplay() {
		return null;
	}

	@Override
	public Object getObject() {
		return null;
	}

	public void setObject(Object obj) {
	}

	@Override
	public ITableEditorGUI getEditor(Shell parent) {
		return null;
	}

}
