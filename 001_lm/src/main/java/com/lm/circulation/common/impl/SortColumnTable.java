/*
 * Reorders the rows of an SWT table in place each time a column is chosen, cycling that column
 * through ascending text order, descending text order and ascending numeric order of a main
 * column. setSortColumn drives the cycle and first calls setBtnImage to reset every header image
 * before marking the sorted column. The cycle step and the last column index live in static
 * fields, so this state is shared by every table that uses the class. A click on another table's
 * column with the same index continues the same cycle.
 */
package com.lm.circulation.common.impl;

import com.swtdesigner.SWTResourceManager;

import java.text.Collator;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Class use for sort column of a table.
 */
public class SortColumnTable
{
	/** Use with set sort column */
	private static int countSwitch = 0;
	/** Use with set sort column */
	private static TableColumn column = null;
	/** Use with set button image */
	private static TableColumn allColumn = null;
	/** sort column */

	private static int oldColumn;
	/** number of column */
	private static int numColumn;
	
	/**
	 * Cycles the sort of the given column: ascending, descending, then back
	 * to the original order by the integer value of the main column.
	 */
	public static void setSortColumn(int columnIndexToSort, int mainColumnIndex, Table table)
	{
		// Choosing a different column restarts the cycle at ascending order; choosing the same
		// column again moves it to the next step.
		if (columnIndexToSort != oldColumn) countSwitch = 0;
           
		oldColumn = columnIndexToSort;
		numColumn = table.getColumnCount();
		column = table.getColumn(columnIndexToSort);

		setBtnImage(table);

		TableItem[] items = table.getItems();
		// The collator for the default locale compares the cell texts by language rules rather
		// than by raw character codes.
		Collator collator = Collator.getInstance(Locale.getDefault());

//		find sort status
		if (countSwitch == 0)
		{
			column.setImage(SWTResourceManager.getImage(table.getClass(), "/com/lm/common/image/btn_down.gif"));

			// This is an insertion sort done on the widgets themselves. For each row j, the first
			// earlier row k whose text sorts after row j is found, and row j is rebuilt at index
			// k, so rows 0..j stay ordered. With "b","a": j=1 compares "a" with "b", gets a
			// negative result and recreates "a" at index 0.
			for (int j = 1; j < items.length; j++)
			{
				String value1 = items[j].getText(columnIndexToSort);
				for (int k = 0; k < j; k++)
				{
					String value2 = items[k].getText(columnIndexToSort);

					if (collator.compare(value1, value2) < 0)
					{
						String[] values = new String[numColumn];
						for (int l = 0; l < numColumn; l++)
						{
							values[l] = items[j].getText(l);
						}

						// Only the cell texts are carried over to the new item. The array is
						// fetched again because disposing one item and inserting another shifts
						// every index after k.
						items[j].dispose();
						TableItem item = new TableItem(table, SWT.NONE, k);
						item.setText(values);
						items = table.getItems();
						break;
					}
				}
			}
			countSwitch = 1;
		} 
		else if (countSwitch == 1)
		{
			column.setImage(SWTResourceManager.getImage(table.getClass(), "/com/lm/common/image/btn_up.gif"));

			for (int j = 1; j < items.length; j++)
			{
				String value1 = items[j].getText(columnIndexToSort);
				for (int k = 0; k < j; k++)
				{
					String value2 = items[k].getText(columnIndexToSort);

					// The comparison is reversed, so larger texts move ahead of smaller ones.
					if (collator.compare(value1, value2) > 0)
					{
						String[] values = new String[numColumn];
						for (int l = 0; l < numColumn; l++)
						{
							values[l] = items[j].getText(l);
						}

						items[j].dispose();
						TableItem item = new TableItem(table, SWT.NONE, k);
						item.setText(values);
						items = table.getItems();
						break;
					}
				}
			}
			countSwitch = 2;
		}
		else if (countSwitch == 2)
		{
			for (int j = 1; j < items.length; j++)
			{
				// The main column must hold integer text. Otherwise parseInt throws
				// NumberFormatException before countSwitch is reset, and the next call repeats
				// this step.
				int value1 = Integer.parseInt(items[j].getText(mainColumnIndex));
				for (int k = 0; k < j; k++)
				{
					int value2 = Integer.parseInt(items[k].getText(mainColumnIndex));

					if (value1 < value2)
					{
						String[] values = new String[numColumn];
						for (int l = 0; l < numColumn; l++)
						{
							values[l] = items[j].getText(l);
						}

						items[j].dispose();
						TableItem item = new TableItem(table, SWT.NONE, k);
						item.setText(values);
						items = table.getItems();
						break;
					}
				}
			}
			countSwitch = 0;
		}
	}

	/** Resets every column header to the unsorted image. */
	public static void setBtnImage(Table table)
	{
		for (int k = 0; k < table.getColumnCount(); k++)
		{
			allColumn = table.getColumn(k);
			allColumn.setImage(SWTResourceManager.getImage(table.getClass(), "/com/lm/common/image/btn_normal.gif"));
		}

	}
}
