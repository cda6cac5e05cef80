/*
 * Represents one call-number range row, both as a table row for ITableFiller and as the source of
 * the SQL UPDATE that the form dialog runs. Columns 0 to 3 map to id, start, end and description;
 * selection and background colours are not supported.
 */
package com.lm.management.admin.adminsettings.task.scattable;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

public class ScatTableImpl implements ITableFiller {
	private int    callGrpId;
	private String callFrom;
	private String callTo;
	private String description;
	public int getcallGrpId() {
		return callGrpId;
	}
	public void setcallGrpId(int callId) {
		this.callGrpId = callId;
	}
	public String getcallFrom() {
		return callFrom;
	}
	public void setcallFrom(String callFrom) {
		this.callFrom = callFrom;
	}
	public String getcallTo() {
		return callTo;
	}
	public void setcallTo(String callTO) {
		this.callTo = callTO;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String descripTion) {
		this.description = descripTion;
	}
	
	/**
	 * Any column outside 0 to 3, such as 4 or -1, yields an empty string rather than an error.
	 */
	public String getValue(int column) {
		switch (column)
        {
            case 0:
                return String.valueOf(this.callGrpId);
            case 1:
                return  this.callFrom;
            case 2:
                return  this.callTo;
            case 3:
                return this.description;
            default:
                return "";
        }
        
	}

	public int getMaxColumn() {
		return 4;
	}

	public boolean isChecked() {
		return false;
	}

	public void setChecked(boolean isChecked) {
		
	}

	public Color getBackground(int row) {
		return null;
	}

	public Color[] getBackgrounds() {
		return null;
	}
	public String toString(){
		return "ID:"+this.callGrpId+" FROM:"+this.callFrom+" TO:"+this.callTo+" DESC:"+this.description;
	}
	
	/**
	 * Builds a single-row UPDATE on the schema's CALLGROUP table, matching the row by CallGrpId.
	 * The id is an int and is concatenated unquoted, while each text value passes through escape.
	 * For example, a description of O'Neil is written as 'O''Neil'.
	 */
	public static String getUpdateSql(int callGrpId, String description, String lcFrom,String nlcFrom, String lcTo, String nlcTo){
		String query = "";
		query = "UPDATE "+Config.getSchema()+".CALLGROUP SET "+
		"Description='"+escape(description)+"',Call_From='"+escape(lcFrom)+"',NCall_From='"+escape(nlcFrom)+"'," +
				"Call_To='"+escape(lcTo)+"',NCall_To='"+escape(nlcTo)+"' WHERE CallGrpId="+callGrpId;
		return query;
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
