/*
 * Holds one history entry: the record type and id, the staff member, an action code and time, a
 * target id and a revision, plus display strings for staff and action. The constructor flag
 * decides the first table column: the record id when true, otherwise the staff string. The table
 * reads three columns, every row uses the theme's plain background, and checking is not supported.
 */
package com.lm.common.dboperator.bean;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.DateOperator;

import java.sql.Timestamp;

import org.eclipse.swt.graphics.Color;

public class HistoryRecord implements ITableFiller {
	private char recType;
	private int recId;	
	private int staffId;	
	private char actionCode;
	private Timestamp dateUpdate;
	private int targetId;
	private int revision;
	private String staffStr;
	private String actionStr;	
	/**
	 * Set only in the constructor; it selects what column 0 of getValue shows.
	 */
	private boolean baseOnStaff;

	public HistoryRecord(boolean baseOnSystemuser) {
		super();
		this.baseOnStaff = baseOnSystemuser;
	}	

	public char getActionCode(){
		return actionCode;
	}
	public void setActionCode(char ActionCode){
		this.actionCode= ActionCode;
	}	

	public Timestamp getDateUpdated(){
		return dateUpdate;
	}
	public void setDateUpdated(Timestamp DateUpdated){
		this.dateUpdate = DateUpdated;
	}	
	
	public int getRecId() {
		return recId;
	}
	public void setRecId(int recId) {
		this.recId = recId;
	}
		
	public char getRecType() {
		return recType;
	}
	public void setRecType(char recType) {
		this.recType = recType;
	}

	public int getStaffId() {
		return staffId;
	}
	public void setStaffId(int systemuserId){
		this.staffId= systemuserId;
	}
	
	public int getTargetId() {
		return targetId;
	}
	public void setTargetId(int targetId) {
		this.targetId = targetId;
	}

	public int getRevision() {
		return revision;
	}
	public void setRevision(int revision) {
		this.revision = revision;
	}

	public Color getBackground(int row) {
		return Config.getTheme().getBgRowPlain();
	}

	public Color[] getBackgrounds() {
		return null;
	}

	public int getMaxColumn() {
		return 3;
	}

	@Override
	public String getValue(int column) {
		// Column 1 is the action string and column 2 the update time formatted by DateOperator.
		// Any column outside 0 to 2 falls through to an empty string rather than null.
		switch (column) {
			case 0:
				if(baseOnStaff){
					return String.valueOf(getRecId());
				}else{
					return getStaffStr();
				}
			case 1:
				return getActionStr();
			case 2:
				return DateOperator.toDateTimeString(getDateUpdated());
		}
		return "";
	}

	@Override
	public boolean isChecked() {
		return false;
	}	
	
	public String getActionStr() {
		return actionStr;
	}
	public void setActionStr(String actionStr) {
		this.actionStr = actionStr;
	}	
	public String getStaffStr() {
		return staffStr;
	}
	public void setStaffStr(String systemuserStr) {
		this.staffStr = systemuserStr;
	}	
	
	public void setChecked(boolean isChecked) {
	}
	
		
}
