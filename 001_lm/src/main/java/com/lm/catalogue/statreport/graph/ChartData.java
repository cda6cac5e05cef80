/*
 * Gives chart code one row-and-column text lookup over either SWT table items or a two-dimensional
 * string array. It records at construction which source it wraps and how many rows it has, and
 * getText then branches on that type.
 */
package com.lm.catalogue.statreport.graph;

import org.eclipse.swt.widgets.TableItem;

class ChartData{
	private static int TYPE_TABLEITEM = 1;
	private static int TYPE_STRINGARRAY = 2;
	
	private int type = 0;
	private int length = 0;
	private TableItem[] items = null;
	private String[][] stringArray = null;
	
	public ChartData(TableItem[] items){
		type = TYPE_TABLEITEM;
		this.items = items;
		length = items.length;
	}
	
	public ChartData(String[][] stringArray) {
		type = TYPE_STRINGARRAY;
		this.stringArray = stringArray;
		length = stringArray.length;
	}
	
	String getText(int row, int column){
		if(type==TYPE_TABLEITEM){
			return items[row].getText(column);
		} else {
			// Rows of the string array may differ in length, so a column past the end of a row
			// throws ArrayIndexOutOfBoundsException.
			return stringArray[row][column];
		}
	}
	
	int length(){
		return length;
	}
	
	public void Dispose(){
		items = null;
		stringArray = null;
	}
}
