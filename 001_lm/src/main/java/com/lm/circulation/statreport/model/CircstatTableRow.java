package com.lm.circulation.statreport.model;

import com.lm.common.lmoperator.ITableFiller;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.eclipse.swt.graphics.Color;

/**
 * The Class CircstatTableRow.
 * This model class is for storing data on one row in a table
 * This class is used as an intermediater between operator class and the GUI
 * 
 */
public class CircstatTableRow implements ITableFiller {

	/**
	 * Column 0 is firstColumn, columns 1 to size-2 are counts in data[column-1], and column size-1
	 * is the percentage. Size must be at least 2.
	 */
	private String firstColumn;
	private int data[];
	private double lastColumn;
	private int size;
	
	
	/**
	 * Instantiates a new circstat table row.
	 * 
	 * @param size
	 *            the size
	 */
	public CircstatTableRow(int size)
	{
		this.size = size;
		this.firstColumn = "";
		this.data = new int[size-2];
		for (int i = 0; i < data.length; i++)
		{
			data[i] = 0;
		}
		this.lastColumn = 0;
	}
	
	/**
	 * Sets the string data in the row
	 * 
	 * @param index
	 * @param value
	 */
	public void setData(int index, String value)
	{
		// Numeric columns parse the text, so a non-numeric value throws NumberFormatException.
		if (index == 0)
			firstColumn = value;
		else if (index == size - 1)
			lastColumn = Double.parseDouble(value);
		else if (index < size - 1)
			data[index-1] = Integer.parseInt(value);
		else
			throw new IndexOutOfBoundsException("Index " + index + " exceed length " + size);
	}
	
	/**
	 * Sets the integer data in row
	 * This method accumulate value into the place indicated by index
	 * 
	 * @param index
	 * @param value
	 */
	public void setIntData(int index, int value)
	{
		// This adds to the existing count rather than replacing it. Index 0, size-1 and
		// out-of-range indexes are ignored.
		if (index > 0 && index < size - 1)
			data[index-1] += value;
	}
	
	/**
	 * Calculate the total of the row and put it into required cell (by index)
	 * 
	 * @param targetColumn
	 */
	public void calculateTotal(int targetColumn)
	{
		int total = 0;
		for (int i = 0; i < data.length; i++)
		{
			// The sum includes the target column's own current value, which should still be 0 when
			// this runs.
			total += data[i];
		}
		setIntData(targetColumn, total);
	}
	
	/**
	 * Calculate percentage 
	 * @param totalColumn
	 * @param divisor
	 */
	public void calculatePercent(int totalColumn, double divisor)
	{
		DecimalFormat dfm = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ROOT));
		// The result is rounded to two decimals, so 7 of 30 gives 23.33, and a zero divisor yields
		// 0.
		if (divisor == 0) 
			lastColumn = 0;
		else
			lastColumn = Double.parseDouble(dfm.format(getIntValue(totalColumn)*100 / divisor));
	}
	
	public int getIntValue(int column)
	{
		if (column > 0 && column < size - 1)
			return data[column-1];
		else
			return 0;
	}
	
	/* (non-Javadoc)
	 * @see com.lm.common.lmoperator.ITableFiller#getValue(int)
	 */
	@Override
	public String getValue(int column) {
		if (column == 0)
		{
			return firstColumn;
		}
		else if (column == size - 1)
		{
			// String.valueOf prints a double, so 50 shows as "50.0", not "50.00".
			return String.valueOf(lastColumn);
		}
		else if (column < size - 1)
		{
			return String.valueOf(data[column-1]);
		}
		// Columns past the last give an empty string.
		return "";
	}

	/* (non-Javadoc)
	 * @see com.lm.common.lmoperator.ITableFiller#getMaxColumn()
	 */
	@Override
	public int getMaxColumn() {
		return size;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lm.common.lmoperator.ITableFiller#isChecked()
	 */
	public boolean isChecked() {
		// Rows carry no check state, and setChecked is ignored.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lm.common.lmoperator.ITableFiller#setChecked(boolean)
	 */
	public void setChecked(boolean isChecked) {
	}

	/*
	 * (non-Javadoc)
	 * @see com.lm.common.lmoperator.ITableFiller#getBackground(int)
	 */
	@Override
	public Color getBackground(int row)
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lm.common.lmoperator.ITableFiller#getBackgrounds()
	 */
	@Override
	public Color[] getBackgrounds() {
		return null;
	}
	
	@Override
	 public boolean equals(Object other) {
		if (other instanceof CircstatTableRow)
		{
			// Matching is case-insensitive on the key alone, and findExistingRowOrCreateNewRow
			// relies on this to merge rows.
			return (firstColumn.equalsIgnoreCase(((CircstatTableRow) other).firstColumn));
		}
		else
		{
			return false;
		}
	 }

}
