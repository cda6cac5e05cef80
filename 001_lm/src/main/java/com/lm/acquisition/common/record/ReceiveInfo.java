/*
 * Shows a typed id, with optional extra text, as a one-column table row.
 */
package com.lm.acquisition.common.record;

import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

public class ReceiveInfo implements ITableFiller {
	private char type;
	private int id;
	private String addedInfo;
	
	
	//Constructor
	public ReceiveInfo(char type,int id,String addedInfo) {
		super();
		this.type = type;
		this.id =id;
		this.addedInfo=addedInfo;
	}


	//Public Method
	@Override
	public String getValue(int column) {
		if(column==0){
			// A char followed by a String concatenates, so type 'v' with id 12 gives "v - 12", and
			// adding addedInfo "x" gives "v - 12 x".
			StringBuffer b =new StringBuffer(type+" - "+id);
			if(addedInfo!=null)
				b.append(" "+addedInfo);
			return b.toString();
		}
		// Every column other than 0 is blank.
		return "";
	}
	@Override
	public int getMaxColumn() {
		return 1;
	}
	@Override
	public boolean isChecked() {
		return false;
	}
	@Override
	public void setChecked(boolean isChecked) {
	}
	@Override
	public Color getBackground(int column) {
		return null;
	}
	@Override
	public Color[] getBackgrounds() {
		return null;
	}
	public String getAddedInfo() {
		return addedInfo;
	}
	public void setAddedInfo(String addedInfo) {
		this.addedInfo = addedInfo;
	}
	public int getId() {
		return id;
	}
	
	
}
