/*
 * Holds one table row as an ordered list of strings read back by column index; columns past the
 * end read as an empty string, and the check and color methods return fixed defaults.
 */
package com.lm.common.recordmanager.lmrecordviewer.summary;

import com.lm.common.lmoperator.ITableFiller;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;

public class SummaryTableItem implements ITableFiller{
	
	private ArrayList<String> dataColumn=new ArrayList<String>();
	
	public void addData(String inData){
		dataColumn.add(inData);
	}
	
	@Override
	public void setChecked(boolean isChecked) {
	}
	
	@Override
	public String getValue(int column) {
		if(column<dataColumn.size())
			return dataColumn.get(column);
		else
			return "";
	}
	
	@Override
	public int getMaxColumn() {
		// Zero after clear, which the summaries use to tell that no row is selected.
		return dataColumn.size();
	}
	
	@Override
	public boolean isChecked() {
		return false;
	}
	
	@Override
	public Color getBackground(int row) {
		return null;
	}
	
	@Override
	public Color[] getBackgrounds() {
		return null;
	}

	@Override
	public String toString() {
		return "SumItemRecord [dataColumn=" + dataColumn + "]";
	}
	
	public void clear(){
		dataColumn.clear();
	}
	
}
