package com.lm.common.recordlist.editor;

import java.lang.reflect.Array;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Created lazily on the first getInstance call.
 */
public class TableUtil {

	private static TableUtil tableUtil;
	/**
	 * Mode values; only HAVE_ID renumbers rows.
	 */
	public static int HAVE_ID=0;
	public static int NON_ID=1;
	
	private TableUtil() {
	}

	public static TableUtil getInstance() {
		if (tableUtil == null)
			tableUtil = new TableUtil();

		return tableUtil;
	}

	/**
	 * Snapshots every cell, then in HAVE_ID mode writes a 1-based row number into column 0 and
	 * keeps columns 1 and 2. HAVE_ID needs at least three columns.
	 */
	public void rearrangeNumberColumInTable(int selectedIndex, Table table, int mode) {

		int itemTotal = table.getItemCount();  // original item total in table
		TableItem[] tableItem = table.getItems();
		int columnTotal = table.getColumnCount();  //original items' column total  in table
		String[][] stringArray = new String[itemTotal][columnTotal]; // store all table items' content
		TableItem[] items = table.getItems();

		// scan the table , to set all items' content in stringArray
		for (int index = 0; index < itemTotal; index++) {
			String[] cols = new String[columnTotal];

			for (int indexCol = 0; indexCol < columnTotal; indexCol++) {
				cols[indexCol] = new String(tableItem[index].getText(indexCol));
			}
			stringArray[index] = cols;
		}  //for tableItem index

		// reset all table items' content

		if (mode==HAVE_ID) {
			for (int index = 0; index < itemTotal; index++) {
				if (items[index].isDisposed())
					items[index] = new TableItem(table, SWT.NONE, selectedIndex);

				items[index].setText(new String[] { String.valueOf(index + 1),
						stringArray[index][1], stringArray[index][2] });
			}
		}
		
		try {
			table.remove(itemTotal);

		} catch (IllegalArgumentException e2) {
		} 		

	}
	
	public void removeSelectedTableItems(Table table, int mode) {

		final int selectIndex = table.getSelectionIndex();		
		final int selectedCount = table.getSelectionCount();

		// With no selection, nothing happens.
		if (selectedCount == 1) {
			table.remove(selectIndex);
			rearrangeNumberColumInTable(selectIndex,table, mode);
			table.select(selectIndex);

		} else if (selectedCount > 1) {
			int[] selectedIndices = table.getSelectionIndices();
			int total = Array.getLength(selectedIndices);

			// Each removal shifts later rows up by one, so the nth removal subtracts n. For
			// example, selected rows 2, 5, 7 are removed as 2, 4, 5. This relies on the indices
			// being ascending.
			for (int index = 0; index < total; index++) {
				table.remove(selectedIndices[index] - index);
				rearrangeNumberColumInTable(selectedIndices[index] - index, table, mode);
			}

		} // if selectedCount > 1

	}
	
	
	/**
	 * Merge the ID in the table according to setIDs.
	 * 
	 * @param setIDs
	 *            number of table items merged into one group.
	 * @param table
	 *            normalize by the table.
	 * @return an String array, not include column's head.
	 */
	public String[] normalizeID(int setIDs, Table table, int column) {

		// setIDs must be positive; zero throws ArithmeticException here, before the empty-table
		// check. An empty table returns null.
		int itemCount = table.getItemCount();
		int groupCount = (itemCount) / setIDs;
		// One extra slot for a partial group. For example, 7 items with setIDs 3 give "a b c ", "d
		// e f ", "g ". With 6 items the last slot stays null.
		String[] idSeriesStr = new String[groupCount + 1];

		int recIndex = 0;
		int groupIndex = 0;
		TableItem[] tableItem = table.getItems();

		if (itemCount == 0)
			return null;

		for (; groupIndex < groupCount; groupIndex++) {
			idSeriesStr[groupIndex] = new String();
			for (int index = 0; index < setIDs; index++) {

				// Each value is followed by a space, so every group ends with one.
				idSeriesStr[groupIndex]  += tableItem[recIndex++].getText(column)
						+ " ";
			} //for index

		} //for groupIndex

		if (recIndex < itemCount) {
			idSeriesStr[groupIndex] = new String();
			for (; recIndex < itemCount; recIndex++) {
				idSeriesStr[groupIndex] += tableItem[recIndex].getText(column) + " ";
			}
		} else
			return idSeriesStr;

		return idSeriesStr;

	}// method: normalizeID()
	
}
