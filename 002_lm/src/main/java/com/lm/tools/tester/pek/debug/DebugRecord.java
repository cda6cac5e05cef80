/*
 * One table row: its column strings plus a single background colour, exposed through ITableFiller
 * for TableOperator's virtual-table listener. DebugComposite sets the colour after loading through
 * setColor.
 */
package com.lm.tools.tester.pek.debug;

import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

public class DebugRecord implements ITableFiller{
	private String[] data = null;
	private Color color = null;
	
	public DebugRecord(String [] data, Color color){
		this.data = data;
		this.color = color;
	}

	@Override
	public Color getBackground(int index) {
		return color;
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}

	@Override
	public int getMaxColumn() {
		return data.length;
	}

	@Override
	public String getValue(int column) {
		// Throws ArrayIndexOutOfBoundsException for a column beyond getMaxColumn() - 1.
		return data[column] ;
	}

	@Override
	public boolean isChecked() {
		return false;
	}
	public void setColor(Color color){
		this.color = color;
	}

	@Override
	public void setChecked(boolean isChecked) {
		
		
	}
	
}
