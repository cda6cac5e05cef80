/*
 * Holds one handling code with a description and English and Thai messages, and serves them as
 * four text columns to a table through ITableFiller. Checking and row colors are not supported, so
 * those methods return false or null and setChecked does nothing.
 */
package com.lm.common.dboperator.bean;

import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

public class HandlingRecord implements ITableFiller {
	private int
			handlingcode;
	/**
	 * These fields start as null; getValue column 1 shows a null description as empty.
	 */
	private String
			description,
			en_msg,
			th_msg;
			
	public int getHandlingcode() {
		return handlingcode;
	}
	public void setHandlingcode(int handlingcode) {
		this.handlingcode = handlingcode;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getEn_msg() {
		return en_msg;
	}
	public void setEn_msg(String en_msg) {
		this.en_msg = en_msg;
	}
	
	public String getTh_msg() {
		return th_msg;
	}
	public void setTh_msg(String th_msg) {
		this.th_msg = th_msg;
	}
	@Override
	public String getValue(int column) {
		// Column 0 is the code as text. An empty description also gets the "-Empty-" placeholder,
		// while the two messages are returned as stored, null included. Other columns give null.
		switch (column){
		case 0:
			return String.valueOf(handlingcode);
		case 1:
			if (description == null || description.length() == 0) {
				return "-Empty-";
			} else {
				return description;
			}
		case 2:
			return en_msg;
		case 3:
			return th_msg;
		default:
			return null;
		}
	}
	
	public String toString(){
		return "[HandlingCode:" + getHandlingcode() +
				" Description:" + getDescription() +
				" En_Msg:" + getEn_msg() +
				" Th_Msg:" + getTh_msg() + "]";
	}

	@Override
	public int getMaxColumn() {
		return 4;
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
	public void setChecked(boolean isChecked) {
		
	}
}
