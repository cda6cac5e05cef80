/*
 * Copies a result set's column metadata into parallel string arrays when constructed: each
 * column's Java class name, label and display size. It also builds one comma-joined string of the
 * labels for use in a SELECT list. The getters return these same arrays.
 */
package com.lm.common.dboperator.impl;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ColumnMetadata
{
	private String [] columnClasses = null;
	private String [] columnNames = null;
	private String [] columnSize = null;	
	private String columnSelect = null;
	
	/**
	 * @return the columnClasses
	 */
	public String[] getColumnClasses() {
		return columnClasses;
	}

	/**
	 * @return the columnNames
	 */
	public String[] getColumnNames() {
		return columnNames;
	}
	
	/**
	 * @return: comma-separated column labels for a SELECT list
	 */
	public String getColumnSelect() {
		return columnSelect;
	}

	/**
	 * @return the columnSize
	 */
	public String[] getColumnSize() {
		return columnSize;
	}

	/**
	 * @param: ResultSetMetaData object 
	 */
	public ColumnMetadata( ResultSetMetaData rsmd ) throws SQLException{
		int columnCount		= rsmd.getColumnCount();
		this.columnClasses  = new String[columnCount];
		this.columnNames	= new String[columnCount];
		this.columnSize     = new String[columnCount];
		this.columnSelect   = "";
		
		// JDBC column indexes start at 1, so column i is stored in array slot i-1.
		for (int i=1; i<=columnCount; i++){
			this.columnClasses[i-1] = rsmd.getColumnClassName(i);
			this.columnNames[i-1]   = rsmd.getColumnLabel(i);
			// The display size is stored as text, so a size of 10 becomes "10".
			this.columnSize[i-1]	= String.valueOf(rsmd.getColumnDisplaySize(i));
			this.columnSelect 	   += columnNames[i-1] + "," ;
		}
		// Drops the trailing comma, so labels ID and NAME build "ID,NAME," and end as "ID,NAME".
		this.columnSelect = columnSelect.substring(0,columnSelect.length()-1);
	}
	
}
