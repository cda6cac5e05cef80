/*
 * Turns report rows, given as SWT table items or as string arrays, into JFreeChart datasets for
 * pie, bar and time-series charts. Each builder picks a label column and a count column from the
 * group-by letter and the lowercased, trimmed header title. It then parses the count cells as
 * integers, so a non-numeric count throws NumberFormatException. Both XY entry points wrap their
 * input in ChartData and share one builder. That builder makes one time series per distinct label
 * and chooses the date form from the first row.
 */
package com.lm.catalogue.statreport.graph;

import org.eclipse.swt.widgets.TableItem;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.SeriesException;
import org.jfree.data.time.Day;
import org.jfree.data.time.Month;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.Year;
import org.jfree.data.xy.XYDataset;

class DataSetFactory
{
	/**
	 * For 'a' the label is column 1, and for 's' and 'l' it is column 2. The count is in the next
	 * column for lc_call or year titles (or history for 's'), and one further right otherwise. For
	 * example, 's' with the title " Year " reads labels from column 2 and counts from column 3.
	 * Any other letter gives null.
	 */
	static DefaultPieDataset createPieDataSet(String headerTitle, char groupBy, TableItem[] itemList)
	{
		DefaultPieDataset dataset = new DefaultPieDataset();
		String title = headerTitle.toLowerCase().trim();
		if (groupBy == 'a')
		{
			if (title.equals("lc_call") || title.equals("year"))
				for (int i = 0; i < itemList.length; i++)
					dataset.setValue(itemList[i].getText(1).toString(), Integer.parseInt(itemList[i].getText(2)));
			else
				for (int i = 0; i < itemList.length; i++)
					dataset.setValue(itemList[i].getText(1).toString(), Integer.parseInt(itemList[i].getText(3)));
		}
		else if (groupBy == 's')
		{
			if (title.equals("history") || title.equals("lc_call") || title.equals("year"))
				for (int i = 0; i < itemList.length; i++)
					dataset.setValue(itemList[i].getText(2).toString(), Integer.parseInt(itemList[i].getText(3)));
			else
				for (int i = 0; i < itemList.length; i++)
					dataset.setValue(itemList[i].getText(2).toString(), Integer.parseInt(itemList[i].getText(4)));
		}
		else if (groupBy == 'l')
		{
			if (title.equals("lc_call") || title.equals("year"))
				for (int i = 0; i < itemList.length; i++)
					dataset.setValue(itemList[i].getText(2).toString(), Integer.parseInt(itemList[i].getText(3)));
			else
				for (int i = 0; i < itemList.length; i++)
					dataset.setValue(itemList[i].getText(2).toString(), Integer.parseInt(itemList[i].getText(4)));
		}
		else
			dataset = null;

		return dataset;
	}

	/**
	 * Uses the same column rules as the table-item version, but 'a' is not handled here and gives
	 * null.
	 */
	static DefaultPieDataset createPieDataSet(String headerTitle, char groupBy, String[][] stringAttributes)
	{
		DefaultPieDataset dataset = new DefaultPieDataset();
		String title = headerTitle.toLowerCase().trim();
		if(groupBy == 's')
		{
			if (title.equals("history") || title.equals("lc_call") || title.equals("year"))
				for (int i = 0; i < stringAttributes.length; i++)
					dataset.setValue(stringAttributes[i][2].toString(), Integer.parseInt(stringAttributes[i][3]));
			else
				for(int i = 0; i < stringAttributes.length; i++)
					dataset.setValue(stringAttributes[i][2].toString(), Integer.parseInt(stringAttributes[i][4]));
			
		}else if(groupBy == 'l')
		{
			if(title.equals("lc_call") || title.equals("year"))
				for(int i = 0; i < stringAttributes.length; i++)
					dataset.setValue(stringAttributes[i][2].toString(), Integer.parseInt(stringAttributes[i][3]));
			else
				for(int i = 0; i < stringAttributes.length; i++)
					dataset.setValue(stringAttributes[i][2].toString(), Integer.parseInt(stringAttributes[i][4]));
		}else
			dataset = null;
		return dataset;
	}

	/**
	 * All bars share one row key, Code, and take their category from column 0. Counts come from
	 * column 1 for lc_call or year titles, and from column 2 otherwise. A repeated category
	 * replaces the earlier value.
	 */
	static DefaultCategoryDataset createBarDataSet(String headerTitle, TableItem[] itemList)
	{
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		String title = headerTitle.toLowerCase().trim();
		if (title.equals("lc_call") || title.equals("year"))
			for (int i = 0; i < itemList.length; i++)
				dataset.addValue(Integer.parseInt(itemList[i].getText(1)), "Code", itemList[i].getText(0));
		else
			for (int i = 0; i < itemList.length; i++)
				dataset.addValue(Integer.parseInt(itemList[i].getText(2)), "Code", itemList[i].getText(0));
		return dataset;
	}

	private static XYDataset getXYDataSet(String headerTitle, char groupBy, ChartData items)
	{
		TimeSeriesCollection dataset = new TimeSeriesCollection();

		String title = headerTitle.toLowerCase().trim();

		// These defaults stay when groupBy is not a, s or l: labels come from column 2, and dates
		// and counts both come from column 0.
		int groupedColumn = 2;
		int valueColumn = 0;
		int datetimeColumn = 0;

		String[] codeIndex = null;
		boolean flag = false;

		int count = 0;
		String[] tempCode = new String[items.length()];
		for(int i=0; i<items.length(); i++)
		{
			tempCode[i] = "";
		}

		if(groupBy == 'a')
		{
			datetimeColumn = 0;
			groupedColumn = 1;
			if(title.equals("lc_call") || title.equals("year"))
				valueColumn = 2;
			else
				valueColumn = 3;
		}
		else if(groupBy == 's')
		{
			datetimeColumn = 1;
			groupedColumn = 2;
			if(title.equals("history") || title.equals("lc_call") || title.equals("year"))
				valueColumn = 3;
			else
				valueColumn = 4;
		}
		else if(groupBy == 'l')
		{
			datetimeColumn = 1;
			// For 'l' with a history title, the label moves to column 3 and the count to column 4.
			if(title.equals("history"))
			{
				groupedColumn = 3;
				valueColumn = 4;
			}else{
				groupedColumn = 2;
				if(title.equals("lc_call") || title.equals("year"))
					valueColumn = 3;
				else
					valueColumn = 4;
			}
		}

		// Collects the distinct labels in first-seen order. tempCode is sized for the case where
		// every row is distinct, and count tracks the slots in use. For example, labels A, B, A
		// give count 2 and codeIndex {A, B}.
		for (int i = 0; i < items.length(); i++)
		{
			flag = false;
			for (int j = 0; j < count; j++)
			{
				if (items.getText(i, groupedColumn).equals(tempCode[j]))
				{
					flag = true;
					break;
				}
			}
			if (flag != true)
			{
				tempCode[count] = items.getText(i, groupedColumn);
				count++;
			}
		}
		// Initialize with correct code length
		codeIndex = new String[count];
		for(int i = 0; i< count; i++)
			codeIndex[i] = tempCode[i];
		
		TimeSeries[] series = new TimeSeries[codeIndex.length];
		Object dayType = null;

		// The date form for every row is chosen from row 0 alone: a dash means day, a slash means
		// month, and anything else means year.
		if (items.getText(0, datetimeColumn).indexOf("-") != -1)
			dayType = Day.class;
		else if (items.getText(0, datetimeColumn).indexOf("/") != -1)
			dayType = Month.class;
		else
			dayType = Year.class;

		for (int i = 0; i < codeIndex.length; i++)
		{
			series[i] = new TimeSeries(codeIndex[i], (Class) dayType);
			System.out.println(codeIndex[i]);
		}
		
		// A SeriesException ends the loop, so rows after the failing one are left out, but the
		// series filled so far are still added below.
		try
		{
			for (int i = 0; i < items.length(); i++)
			{
				for (int j = 0; j < codeIndex.length; j++)
				{
					if (items.getText(i, groupedColumn).equals(codeIndex[j]))
					{
						// Dashed dates are read as year-month-day, so 2010-03-12 becomes Day(12,
						// 3, 2010). Slashed dates are read as month/year, so 3/2010 becomes
						// Month(3, 2010). addOrUpdate replaces the value when a label repeats a
						// period.
						if (dayType.equals(Day.class))
							series[j].addOrUpdate(new Day(Integer.parseInt(items.getText(i, datetimeColumn).split("-")[2]), Integer.parseInt(items.getText(i, datetimeColumn).split("-")[1]), Integer.parseInt(items.getText(i, datetimeColumn).split("-")[0])), Integer.parseInt(items.getText(i, valueColumn)));
						else if (dayType.equals(Month.class))
							series[j].addOrUpdate(new Month(Integer.parseInt(items.getText(i, datetimeColumn).split("/")[0]), Integer.parseInt(items.getText(i, datetimeColumn).split("/")[1])), Integer.parseInt(items.getText(i, valueColumn)));
						else
							series[j].addOrUpdate(new Year(Integer.parseInt(items.getText(i, datetimeColumn))), Integer.parseInt(items.getText(i, valueColumn)));
					}
				}
			}

		} catch (SeriesException e)
		{
			e.printStackTrace();
		}

		for (int j = 0; j < codeIndex.length; j++)
		{
			dataset.addSeries(series[j]);
		}

		return dataset;
	}

	static XYDataset createXYDataSet(String headerTitle, char groupBy, String[][] stringAttributes)
	{
		return getXYDataSet(headerTitle, groupBy, new ChartData(stringAttributes));
	}

	static XYDataset createXYDataSet(String headerTitle, char groupBy, TableItem[] itemList)
	{
		return getXYDataSet(headerTitle, groupBy, new ChartData(itemList));
	}
}
