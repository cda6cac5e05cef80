/*
 * Keeps the rows of an SWT table and their RecFieldAndValue records in two parallel lists, so
 * position i in either list and row i of the table describe the same field. Adding a record
 * creates a checked row showing name, value and description, and unchecks every earlier row with
 * the same name.
 */
package com.lm.common.rapidupdate.data;

import com.lm.common.misc.model.RecFieldAndValue;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class CommandTableItemArrayList {
	private ArrayList<TableItem> tableItemArrayList;
	private ArrayList<RecFieldAndValue> data;
	private Table parentTable;
	private int style;
    
	public CommandTableItemArrayList(Table parent, int style) {
		parentTable = parent;
		this.style = style;
		tableItemArrayList = new ArrayList<TableItem>();
		data = new ArrayList<RecFieldAndValue>();
	}
	
	public void add(RecFieldAndValue data) {
		TableItem newTableItem = new TableItem(parentTable, style);
		newTableItem.setChecked(false);
		newTableItem.setText(0, data.getRfName());
		newTableItem.setText(1, data.getValue());
		newTableItem.setText(2, data.getValuedesc());
		
		tableItemArrayList.add(newTableItem);
		this.data.add(data);
		
		newTableItem.setChecked(true);
		// Matches on column 0, the field name; the identity test spares the new row, so adding a
		// second row for one name leaves only the new one checked.
		for (int i=0; i<size(); i++){
			if (newTableItem.getText(0).equals(getTableItem(i).getText(0)) && !newTableItem.equals(getTableItem(i))) {
				getTableItem(i).setChecked(false);
			}
		}
	}
	
	public TableItem getTableItem(int index) {	
		return tableItemArrayList.get(index);
	}
	
	public RecFieldAndValue getCommandData(int index) {
		return data.get(index);
	}
	
	public void clear() {
		tableItemArrayList.clear();
		data.clear();
	}

	public void remove(int index) {
		tableItemArrayList.remove(index);
		data.remove(index);
		parentTable.remove(index);
	}
	
	/**
	 * Tries the object as a row first, then as a record; when it is neither, nothing changes.
	 */
	public void remove(Object obj) {
		int index = tableItemArrayList.indexOf(obj);
		
		if (index ==  -1) {
			index = data.indexOf(obj);
		}
		
		if (index != -1) {
			tableItemArrayList.remove(index);
			data.remove(index);
			parentTable.remove(index);
		}
	}
	
	public int size() {
		return data.size();
	}
	
	public int getCountOfChecked() {
		int count = 0;
		
		for (int i=0; i<size(); i++) {
			if (getTableItem(i).getChecked()) {
				count++;
			}
		}
		
		return count;
	}
}
