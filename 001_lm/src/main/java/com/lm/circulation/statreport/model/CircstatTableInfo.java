package com.lm.circulation.statreport.model;

import com.lm.common.lmoperator.ITableFiller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The Class CircstatTableInfo.
 * This class collects statistic rows into a table model
 * for displaying on screen in table view mode.
 * 
 */
public class CircstatTableInfo {

	private ArrayList<String> columnHeader;
	/**
	 * This holds one code character per header, in the same order as columnHeader, so a code's
	 * position is its column index.
	 */
	private StringBuffer columnCodes;
	private ArrayList<ITableFiller> data;

	private LinkedList<CircstatTableRow> bufferList;

	/**
	 * Instantiates a new circstat table info.
	 */
	public CircstatTableInfo()
	{
		columnHeader = new ArrayList<String>();
		columnCodes = new StringBuffer();
		data = new ArrayList<ITableFiller>();
		bufferList = new LinkedList<CircstatTableRow>();
	}
	
	/**
	 * Clear and reset all the information
	 */
	public void clearInfo()
	{
		columnHeader.clear();
		columnCodes.delete(0, columnCodes.length());
		bufferList.clear();
		data.clear();
	}
	
	/**
	 * Add column header.
	 */
	public void addColumnHeader(char code, String header)
	{
		columnCodes.append(code);
		columnHeader.add(header);
	}
	
	/**
	 * Gets the column count.
	 * 
	 * @return the column count
	 */
	public int getColumnCount()
	{
		return columnHeader.size();
	}
	
	/**
	 * Gets the column header.
	 * 
	 * @return the column header
	 */
	public String getColumnHeader(int index)
	{
		return columnHeader.get(index);
	}
	
	/**
	 * Gets the column index.
	 * 
	 * @param code
	 *            the code
	 * @return the column index
	 */
	public int getColumnIndex(String code)
	{
		// An unknown code gives -1, and a repeated code resolves to its first column.
		return columnCodes.indexOf(code);
	}
	
	/**
	 * Find existing row on the list by the first column value.
	 * @param key
	 * @return the existing or created row
	 */
	public CircstatTableRow findExistingRowOrCreateNewRow(String key)
	{
		// Rows are sized from the current header count, so all headers must be added first, and at
		// least two are needed. Keys match case-insensitively through CircstatTableRow.equals, and
		// new rows go to the end.
		CircstatTableRow newRow = new CircstatTableRow(this.getColumnCount());
		newRow.setData(0, key);
		if (bufferList.contains(newRow))
		{
			int oldPosition = bufferList.indexOf(newRow);
			return bufferList.get(oldPosition);
		}
		else
		{
			bufferList.add(newRow);
			return newRow;
		}
	}
	
	
	/**
	 * Gets the data.
	 * 
	 * @return the data
	 */
	public ArrayList<ITableFiller> getDataList()
	{
		return data;
	}
	
	/**
	 * Prepare data list from table info. (percentage, sum value, etc...)
	 * 
	 * @param lastRowKey the last row key
	 */
	public void prepareDataList(String lastRowKey)
	{
		// Columns are expected as key, counts, row total, percentage. Run this once per fill: the
		// row total is summed together with itself and data is appended to, so a second run
		// doubles totals and repeats rows.
		List<CircstatTableRow> rows = bufferList;
		// calculate the percentage and sum value for each row
		CircstatTableRow total = this.findExistingRowOrCreateNewRow(lastRowKey);
		for (CircstatTableRow row : rows)
		{
			row.calculateTotal(this.getColumnCount() - 2);
		}
		int totalSum[] = new int[total.getMaxColumn()];
		for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++)
		{
			CircstatTableRow row = rows.get(rowIndex);
			for (int columnIndex = 1; columnIndex < totalSum.length-1; columnIndex++)
			{
				totalSum[columnIndex] += row.getIntValue(columnIndex);
			}
		}
		for (int columnIndex = 1; columnIndex < totalSum.length-1; columnIndex++)
		{
			total.setIntData(columnIndex, totalSum[columnIndex]);
		}
		// Each row's percentage is its share of the grand total, so row totals 5 and 15 give 25.0
		// and 75.0. The total row gets 100.0, or 0 if nothing was counted.
		double divisor = total.getIntValue(this.getColumnCount() - 2);
		for (CircstatTableRow row : rows)
		{
			row.calculatePercent(this.getColumnCount() - 2, divisor);
		}
		total.calculatePercent(this.getColumnCount() - 2, divisor);
		
		// finally, add all the content in bufferList to list of contents
		data.addAll(bufferList);
	}
}
