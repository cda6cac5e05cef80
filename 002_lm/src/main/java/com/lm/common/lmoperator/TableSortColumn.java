/*
 * Adds click-to-sort behaviour to an SWT Table: it reads every row's cell texts, sorts them,
 * writes them back into the existing TableItems and can reorder a caller's List to match. The
 * prepareSortTable factories keep one instance per table in a static pool, reattach header
 * selection listeners and reset the sort state. Each header click moves that column through
 * default, ascending and descending states, and sorting() then picks one of three strategies based
 * on modeData. Column types must be set after the factory call, because every factory call resets
 * them all to text, and a TableSortColumnAdapter is notified before and after each sort.
 */
package com.lm.common.lmoperator;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class TableSortColumn {
	/**
	 * The three states a column cycles through in prepareSortByListener; they are also the values
	 * accepted by sort(column, status).
	 */
	public static final int STATUS_DEFAULT = 0;
	public static final int STATUS_UP = 1;
	public static final int STATUS_DOWN = 2;
	/**
	 * Callback pair that sorting() fires around every sort, whether it comes from a click, sort()
	 * or sortDefault(); getInitialInstance gives the no-op adapter used until addSortListener
	 * replaces it.
	 */
	public static abstract class TableSortColumnAdapter {
		public static TableSortColumnAdapter getInitialInstance()
		{
			return new TableSortColumnAdapter(){
				@Override
				public void sortBegin() {}
				@Override
				public void sortDone() {}};
		}
		public abstract void sortBegin();
		public abstract void sortDone();
	}
	
	/**
	 * Set by whichever factory created or reused the instance; sorting() uses it to choose the
	 * table-only, parallel-data or object-reorder strategy.
	 */
	private static final int MODE_NONE_DATA = 0;
	private static final int MODE_LIST_DATA = 1;
	private static final int MODE_LIST_OBJECT = 2;
	
	private static final int DATA_TYPE_TEXT = 0;
	private static final int DATA_TYPE_DIGIT = 1;

	private Table table;
	/**
	 * Entry i must belong to table row i; the sorting methods clear and refill this same list, so
	 * the caller's reference sees the new order.
	 */
	private List dataList;
	private int modeData;
	/**
	 * One slot per table column, indexed by column position; initialInstance rebuilds it as all
	 * text from the column count at that moment.
	 */
	private int[] columnDataType;
	
	private TableColumn defaultColumn;
	private TableColumn currentSortColumn;
	private int currentStatus;
	
	/**
	 * Read by the row comparators at compare time, so each sorting method sets it from
	 * currentSortColumn before it sorts.
	 */
	private int currentSortColumnInt = 0;

//	 Is Left Row Idx as Numerator	
	private boolean leftIsNumRow = false;
	
//	Use For prevent appear multi object , In case user not dispose old object , but get new instance
	private static List instancePool = new ArrayList();
	
//	Use for manage remove event
	private List listenerList = new ArrayList();
	
	/**
	 * Holds a single adapter; addSortListener replaces it rather than adding a second one.
	 */
	private TableSortColumnAdapter event = TableSortColumnAdapter.getInitialInstance();
	
	private Collator collator = Collator.getInstance();
	
//	Comparator-- : Compare
	Comparator compareTextUpTable = new Comparator(){
		// Rows are String[] snapshots of every cell, compared on one column with the
		// default-locale collator; the Down variants just swap the arguments.
		public int compare(Object o1, Object o2) {
			return collator.compare(((String[])o1)[currentSortColumnInt], ((String[])o2)[currentSortColumnInt]);
		}};

	Comparator compareTextDownTable = new Comparator(){
		public int compare(Object o1, Object o2) {
			return collator.compare(((String[])o2)[currentSortColumnInt], ((String[])o1)[currentSortColumnInt]);
		}};
	
	Comparator compareDigitUpTable = new Comparator(){
		public int compare(Object o1, Object o2) {
			// Non-numeric cell text makes parseDouble throw NumberFormatException, which leaves
			// the sort without writing anything back and skips sortDone.
			return Double.compare(Double.parseDouble(((String[])o1)[currentSortColumnInt]), Double.parseDouble(((String[])o2)[currentSortColumnInt]));
		}};

	Comparator compareDigitDownTable = new Comparator(){
		public int compare(Object o1, Object o2) {
			return Double.compare(Double.parseDouble(((String[])o2)[currentSortColumnInt]), Double.parseDouble(((String[])o1)[currentSortColumnInt]));
		}};

	Comparator compareTextUpTableAndData = new Comparator(){
		public int compare(Object o1, Object o2) {
			// These four comparators are used only by mergeSort and never return 0. On a tie, the
			// ascending ones return -1, so merge's "<= 0" test takes the left element first and
			// equal rows keep their order; the descending ones return 1, so the right element goes
			// first.
			if (collator.compare(((String)o1), ((String)o2)) > 0)
			{
				return 1;
			}
			return -1;
		}};

	Comparator compareTextDownTableAndData = new Comparator(){
		public int compare(Object o1, Object o2) {
			if (collator.compare(((String)o1), ((String)o2)) > 0)
			{
				return -1;
			}
			return 1;
		}};

	Comparator compareDigitUpTableAndData = new Comparator(){
		public int compare(Object o1, Object o2) {
			if (Double.parseDouble(((String)o1)) > Double.parseDouble(((String)o2)))
			{
				return 1;
			}
			return -1;
		}};
	
	Comparator compareDigitDownTableAndData = new Comparator(){
		public int compare(Object o1, Object o2) {
			if (Double.parseDouble(((String)o1)) > Double.parseDouble(((String)o2)))
			{
				return -1;
			}
			return 1;
		}};
		
//	Constructed
	private TableSortColumn(){}

	
//	Get Instance
	public static TableSortColumn prepareSortTable(Table table, int defaultColumn)
	{
		// Resolves the column index with getColumn, then defers to the TableColumn overload.
		return TableSortColumn.prepareSortTable(table, table.getColumn(defaultColumn));
	}
	public static TableSortColumn prepareSortTable(Table table, TableColumn defaultColumn)
	{
		// Purges entries whose table is disposed first, so a dead table is neither matched nor
		// kept alive by the pool.
		removeInstanceUnuseable();
		for (int i = 0; i < instancePool.size(); i++)
		{
			// Tables are matched by identity. A reused instance keeps its leftIsNumRow, adapter
			// and listenerList from earlier calls; only the fields set below change.
			if (table == ((TableSortColumn)instancePool.get(i)).table)
			{
				((TableSortColumn)instancePool.get(i)).defaultColumn = defaultColumn;
				((TableSortColumn)instancePool.get(i)).modeData = MODE_NONE_DATA;
				((TableSortColumn)instancePool.get(i)).initialInstance();
				return ((TableSortColumn)instancePool.get(i));
			}
		}
		TableSortColumn instance = new TableSortColumn();
		instance.table = table;
		instance.defaultColumn = defaultColumn;
		instance.modeData = MODE_NONE_DATA;
		instance.initialInstance();
		instancePool.add(instance);
		return instance;
	}
	public static TableSortColumn prepareSortTable(Table table, int defaultColumn, List inputdata)
	{
		return TableSortColumn.prepareSortTable(table, table.getColumn(defaultColumn), inputdata);
	}
	public static TableSortColumn prepareSortTable(Table table, TableColumn defaultColumn, List inputdata)
	{
		removeInstanceUnuseable();
		for (int i = 0; i < instancePool.size(); i++)
		{
			if (table == ((TableSortColumn)instancePool.get(i)).table)
			{
				((TableSortColumn)instancePool.get(i)).defaultColumn = defaultColumn;
				((TableSortColumn)instancePool.get(i)).modeData = MODE_LIST_DATA;
				((TableSortColumn)instancePool.get(i)).dataList = inputdata;
				((TableSortColumn)instancePool.get(i)).initialInstance();
				return ((TableSortColumn)instancePool.get(i));
			}
		}
		TableSortColumn instance = new TableSortColumn();
		instance.table = table;
		instance.defaultColumn = defaultColumn;
		instance.modeData = MODE_LIST_DATA;
		instance.dataList = inputdata;
		instance.initialInstance();
		instancePool.add(instance);
		return instance;
	}
	public static TableSortColumn prepareSortTableReorderData(Table table, int defaultColumn, List inputdata, boolean leftIsNumRow)
	{
		return TableSortColumn.prepareSortTableReorderData(table, table.getColumn(defaultColumn), inputdata, leftIsNumRow);
	}
	/**
	 * Unlike the MODE_LIST_DATA factory, this one also sets leftIsNumRow; the list may hold
	 * objects of any type, matched to rows by position.
	 */
	public static TableSortColumn prepareSortTableReorderData(Table table, TableColumn defaultColumn, List inputdata, boolean leftIsNumRow)
	{
		removeInstanceUnuseable();
		for (int i = 0; i < instancePool.size(); i++)
		{
			if (table == ((TableSortColumn)instancePool.get(i)).table)
			{
				((TableSortColumn)instancePool.get(i)).leftIsNumRow = leftIsNumRow;
				((TableSortColumn)instancePool.get(i)).defaultColumn = defaultColumn;
				((TableSortColumn)instancePool.get(i)).modeData = MODE_LIST_OBJECT;
				((TableSortColumn)instancePool.get(i)).dataList = inputdata;
				((TableSortColumn)instancePool.get(i)).initialInstance();
				return ((TableSortColumn)instancePool.get(i));
			}
		}
		TableSortColumn instance = new TableSortColumn();
		instance.leftIsNumRow = leftIsNumRow;
		instance.table = table;
		instance.defaultColumn = defaultColumn;
		instance.modeData = MODE_LIST_OBJECT;
		instance.dataList = inputdata;
		instance.initialInstance();
		instancePool.add(instance);
		return instance;
	}

//	Refresh pointer list
	public void refreshInput(List inputdata)
	{
		// Swaps only the list reference; it neither sorts nor resets the arrow or status.
		dataList = inputdata;
	}
	
//	Declare Column is digit
	public void setColumnDigit(TableColumn column)
	{
		// table.indexOf gives -1 for a column not in this table, which makes this array store
		// throw.
		columnDataType[table.indexOf(column)] = DATA_TYPE_DIGIT;
	}
	public void setColumnDigit(int column)
	{
		columnDataType[column] = DATA_TYPE_DIGIT;
	}

//	Declare Column is text
	public void setColumnText(TableColumn column)
	{
		columnDataType[table.indexOf(column)] = DATA_TYPE_TEXT;
	}
	public void setColumnText(int column)
	{
		columnDataType[column] = DATA_TYPE_TEXT;
	}

//	Sort back to default
	public void sortDefault()
	{
		// Clears the arrow, then sorts ascending by the default column.
		setArrowDefault(currentSortColumn);
		currentStatus = STATUS_DEFAULT;
		currentSortColumn = defaultColumn;
		sorting(defaultColumn);
	}
	
//	Call sort
	public void sort(TableColumn column)
	{
		// For the column already current, the status is kept, so repeated calls reapply the same
		// direction instead of cycling. For another column, the status resets to DEFAULT, which
		// sorts ascending by that column with no arrow.
		prepareSortByCallMethod(column);
		sorting(column);
	}
	
	public void sort(TableColumn column, int status)
	{
		// The status is not checked; a value outside 0-2 matches no case in the sorting methods,
		// so rows are written back in their current order.
		setArrowDefault(currentSortColumn);
		currentStatus = status;
		currentSortColumn = column;
		sorting(column);
	}
	
//	Add Listener Sorted
	public void addSortListener(TableSortColumnAdapter adapter)
	{
		event = adapter;
	}
	
//	Private Method
	private void initialInstance()
	{
		// Listeners are attached before columnDataType is rebuilt; columns added to the table
		// after this call have no type slot.
		addSortLisener();
		setArrowDefaultAll();
		currentSortColumn = defaultColumn;
		currentStatus = STATUS_DEFAULT;
		columnDataType = new int[table.getColumnCount()];
		for (int i = 0; i < columnDataType.length; i++)
		{
			columnDataType[i] = DATA_TYPE_TEXT;
		}
	}
	
	private void setArrowDefault(TableColumn column)
	{
		// The argument is ignored; the table has a single sort indicator, and this clears it
		// whichever column shows it.
		table.setSortColumn(null);
	}
	
	private void setArrowUp(TableColumn column)
	{
		table.setSortColumn(column);
		table.setSortDirection(SWT.UP);
	}
	
	private void setArrowDown(TableColumn column)
	{
		table.setSortColumn(column);
		table.setSortDirection(SWT.DOWN);
	}
	
	private void setArrowDefaultAll()
	{
		table.setSortColumn(null);
	}
	
	private static void removeInstanceUnuseable()
	{
		for (int i = 0; i < instancePool.size(); i++)
		{
			if (((TableSortColumn)instancePool.get(i)).table == null || ((TableSortColumn)instancePool.get(i)).table.isDisposed())
			{
				// Decrementing i makes the next iteration look at the element that shifted into
				// the removed slot.
				instancePool.remove(i--);
			}
		}
	}
	
	private void addSortLisener()
	{
		TableColumn[] columns = table.getColumns();
		int beginColumn = 0;
		// With row numbering on, column 0 gets no listener, because every sort rewrites it as
		// 1..n.
		if (leftIsNumRow)
		{
			beginColumn = 1;
		}
		for (int i = beginColumn; i < columns.length; i++)
		{
			final TableColumn column = columns[i];
			
//			Remove and update new Instance, Prevent Appear Multi Instance
			for (int j = 0; j < listenerList.size(); j++)
			{
				// Removes every adapter this instance has registered, so reinitialising does not
				// stack duplicate listeners; SWT ignores removal of one that is not attached.
				// listenerList is never cleared, so it grows with each reinitialisation.
				column.removeSelectionListener((SelectionAdapter)listenerList.get(j));
			}
			
			SelectionAdapter selectionAdapter = new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					// The state advances before sorting. The column is captured per iteration, so
					// each adapter sorts its own header.
					prepareSortByListener(column);
					sorting(column);
				}};
			listenerList.add(selectionAdapter);
			column.addSelectionListener(selectionAdapter);
		}
	}
	
	private void prepareSortByCallMethod(TableColumn sortColumn)
	{
		// Unlike the listener path, this does not advance the status.
		if (currentSortColumn != sortColumn)
		{
			setArrowDefault(currentSortColumn);
			currentStatus = STATUS_DEFAULT;
			currentSortColumn = sortColumn;
		}
	}
	
	private void prepareSortByListener(TableColumn sortColumn)
	{
		if (currentSortColumn != sortColumn)
		{
			setArrowDefault(currentSortColumn);
			currentStatus = STATUS_DEFAULT;
			currentSortColumn = sortColumn;
		}
		// Clicking column A three times gives UP, then DOWN, then DEFAULT with currentSortColumn
		// reset to defaultColumn, so the third click sorts ascending by the default column with no
		// arrow. Clicking B while A is UP resets to DEFAULT and then advances to UP, so B starts
		// ascending.
		switch (currentStatus)
		{
		case STATUS_DEFAULT :
			currentStatus = STATUS_UP;
			break;
		case STATUS_UP :
			currentStatus = STATUS_DOWN;
			break;
		case STATUS_DOWN :
			currentStatus = STATUS_DEFAULT;
			currentSortColumn = defaultColumn;
			break;
		}
	}
	
	private void sorting(TableColumn sortColumn)
	{
		// sortDone runs only if the strategy returns normally.
		event.sortBegin();
		if (modeData == MODE_NONE_DATA)
		{
			sortingTableOnly(sortColumn);
		}
		else if (modeData == MODE_LIST_DATA)
		{
			sortingTableAndData(sortColumn);
		}
		else
		{
			sortingTableAndObject(sortColumn);
		}
		event.sortDone();
	}
	
	private void sortingTableOnly(TableColumn sortColumn)
	{
		// The key column comes from currentSortColumn, not sortColumn; after a third click they
		// differ, so the default column is sorted while the arrow is cleared on the clicked one.
		currentSortColumnInt = table.indexOf(currentSortColumn);
//		Prepare
		final int maxColumn = table.getColumnCount();
		final TableItem[] items = table.getItems();

//		Parse Text
		ArrayList textList = new ArrayList();
		for (int i = 0; i < table.getItemCount(); i++)
		{
			final String[] itemString = new String[maxColumn];
			for (int j = 0; j < maxColumn; j++)
			{
				itemString[j] = items[i].getText(j);
			}
			textList.add(itemString);
		}

		switch (currentStatus)
		{
		// DEFAULT and UP sort the same way; only the arrow differs.
		case STATUS_DEFAULT :
			setArrowDefault(sortColumn);
			if (columnDataType[currentSortColumnInt] == DATA_TYPE_TEXT)
			{
				Collections.sort(textList,compareTextUpTable);
			}
			else
			{
				Collections.sort(textList,compareDigitUpTable);				
			}
			break;
		case STATUS_UP :
			setArrowUp(sortColumn);
			if (columnDataType[currentSortColumnInt] == DATA_TYPE_TEXT)
			{
				Collections.sort(textList,compareTextUpTable);
			}
			else
			{
				Collections.sort(textList,compareDigitUpTable);				
			}
			break;
		case STATUS_DOWN :
			setArrowDown(sortColumn);
			if (columnDataType[currentSortColumnInt] == DATA_TYPE_TEXT)
			{
				Collections.sort(textList,compareTextDownTable);
			}
			else
			{
				Collections.sort(textList,compareDigitDownTable);				
			}
			break;
		}
		
		String[][] temptextList = new String[textList.size()][];
		temptextList = (String[][])textList.toArray(temptextList);
		
		for (int i = 0; i < table.getItemCount(); i++)
		{
			// Only the text moves; anything else stored on a TableItem stays at its row position.
			items[i].setText(temptextList[i]);
			if (leftIsNumRow)
			{
				// Overwrites column 0 with the 1-based position after the sort.
				items[i].setText(0,String.valueOf(i+1));
			}
		}
	}

	private void sortingTableAndData(TableColumn sortColumn)
	{
		currentSortColumnInt = table.indexOf(currentSortColumn);
//		Prepare
		final int maxColumn = table.getColumnCount();
		final TableItem[] items = table.getItems();

//		Prepare set
//		Parse Text
		ArrayList textList = new ArrayList();
		// sortText holds just the key cell of each row and is the array mergeSort compares; the
		// row snapshots and data entries move in step with it.
		String[] sortText = new String[table.getItemCount()];
		for (int i = 0; i < table.getItemCount(); i++)
		{
			final String[] itemString = new String[maxColumn];
			for (int j = 0; j < maxColumn; j++)
			{
				itemString[j] = items[i].getText(j);
			}
			sortText[i] = itemString[currentSortColumnInt];
			textList.add(itemString);
		}
		
		// dataList needs at least as many entries as rows, because merge indexes data by row;
		// entries past the row count keep their positions.
		final Object[] tempData = dataList.toArray(new Object[dataList.size()]);
		final Object[] tempTextList = textList.toArray(new Object[textList.size()]);
		
		switch (currentStatus)
		{
		case STATUS_DEFAULT :
			setArrowDefault(sortColumn);
			if (columnDataType[currentSortColumnInt] == DATA_TYPE_TEXT)
			{
				// A custom merge sort is used because three parallel arrays must be permuted
				// together, which Collections.sort cannot do.
				TableSortColumn.mergeSort(sortText, tempTextList, tempData, compareTextUpTableAndData);
			}
			else
			{
				TableSortColumn.mergeSort(sortText, tempTextList, tempData, compareDigitUpTableAndData);			
			}
			break;
		case STATUS_UP :
			setArrowUp(sortColumn);
			if (columnDataType[currentSortColumnInt] == DATA_TYPE_TEXT)
			{
				TableSortColumn.mergeSort(sortText, tempTextList, tempData, compareTextUpTableAndData);
			}
			else
			{
				TableSortColumn.mergeSort(sortText, tempTextList, tempData, compareDigitUpTableAndData);			
			}
			break;
		case STATUS_DOWN :
			setArrowDown(sortColumn);
			if (columnDataType[currentSortColumnInt] == DATA_TYPE_TEXT)
			{
				TableSortColumn.mergeSort(sortText, tempTextList, tempData, compareTextDownTableAndData);
			}
			else
			{
				TableSortColumn.mergeSort(sortText, tempTextList, tempData, compareDigitDownTableAndData);			
			}
			break;
		}
		// The caller's list is cleared and refilled, so it must support clear and addAll.
		dataList.clear();
		dataList.addAll(Arrays.asList(tempData));		
	
//		Set text
		for (int i = 0; i < table.getItemCount(); i++)
		{
			items[i].setText((String[])tempTextList[i]);
			if (leftIsNumRow)
			{
				items[i].setText(0,String.valueOf(i+1));
			}
		}
	}
	
	private void sortingTableAndObject(TableColumn sortColumn)
	{
		currentSortColumnInt = table.indexOf(currentSortColumn);
//		Prepare
		final int maxColumn = table.getColumnCount();
		final TableItem[] items = table.getItems();

//		Parse Text
		ArrayList beforeTextList = new ArrayList();
		ArrayList textList = new ArrayList();
		for (int i = 0; i < table.getItemCount(); i++)
		{
			final String[] itemString = new String[maxColumn];
			for (int j = 0; j < maxColumn; j++)
			{
				itemString[j] = items[i].getText(j);
			}
			textList.add(itemString);
		}
		// Keeps the same String[] references in their original row order for the lookup below.
		beforeTextList.addAll(textList);
		
		switch (currentStatus)
		{
		case STATUS_DEFAULT :
			setArrowDefault(sortColumn);
			if (columnDataType[currentSortColumnInt] == DATA_TYPE_TEXT)
			{
				Collections.sort(textList,compareTextUpTable);
			}
			else
			{
				Collections.sort(textList,compareDigitUpTable);				
			}
			break;
		case STATUS_UP :
			setArrowUp(sortColumn);
			if (columnDataType[currentSortColumnInt] == DATA_TYPE_TEXT)
			{
				Collections.sort(textList,compareTextUpTable);
			}
			else
			{
				Collections.sort(textList,compareDigitUpTable);				
			}
			break;
		case STATUS_DOWN :
			setArrowDown(sortColumn);
			if (columnDataType[currentSortColumnInt] == DATA_TYPE_TEXT)
			{
				Collections.sort(textList,compareTextDownTable);
			}
			else
			{
				Collections.sort(textList,compareDigitDownTable);				
			}
			break;
		}
		
		ArrayList tempDataList = new ArrayList();
		// The data is copied before clearing, because the lookup below reads the old order.
		tempDataList.addAll(dataList);
		dataList.clear();
		
		String[][] temptextList = new String[textList.size()][];
		temptextList = (String[][])textList.toArray(temptextList);
		
		for (int i = 0; i < table.getItemCount(); i++)
		{
			items[i].setText(temptextList[i]);
			// indexOf uses equals, which for arrays is identity, so each sorted row maps back to
			// its own original position even when rows have identical text. For example, rows r0,
			// r1, r2 sorted to r2, r0, r1 make dataList d2, d0, d1. Entries beyond the row count
			// are not re-added, and the lookup is quadratic in the row count.
			dataList.add(tempDataList.get(beforeTextList.indexOf(textList.get(i))));
			if (leftIsNumRow)
			{
				items[i].setText(0,String.valueOf(i+1));
			}
		}
	}
	
    /**
     * Sorts a by the comparator and applies the same permutation to tableText and data, which must
     * be at least as long as a; an empty or one-element array does no work.
     */
    public static void mergeSort(Comparable[] a, Object[] tableText, Object[] data, Comparator comparator )
    {
        Comparable [ ] tmpArray = new Comparable [a.length];
        Object[] tempTableText = new Object[a.length];
        Object[] tempdata = new Object[a.length];
        TableSortColumn.mergeSort (a, tmpArray, 0, a.length - 1, tableText, tempTableText, data, tempdata, comparator );
    }

    private static void mergeSort(Comparable[] a, Comparable[] tmpArray, int left, int right, Object[] tableText, Object[] tempTableText, Object[] data, Object[] tempdata, Comparator comparator )
    {
        if( left < right )
        {
            // For left 0 and right 4, center is 2, so the halves are 0..2 and 3..4.
            int center = ( left + right ) / 2;
            TableSortColumn.mergeSort(a, tmpArray, left, center, tableText, tempTableText, data, tempdata, comparator);
            TableSortColumn.mergeSort(a, tmpArray, center + 1, right, tableText, tempTableText, data, tempdata, comparator);
            TableSortColumn.merge(a, tmpArray, left, center + 1, right, tableText, tempTableText, data, tempdata, comparator);
        }
    }

    private static void merge( Comparable [ ] a, Comparable [ ] tmpArray, int leftPos, int rightPos, int rightEnd, Object[] tableText, Object[] tempTableText, Object[] data, Object[] tempdata, Comparator comparator )
    {
        // With leftPos 0, rightPos 2 and rightEnd 3, the halves are 0..1 and 2..3, and 4 elements
        // are merged.
        int leftEnd = rightPos - 1;
        int tmpPos = leftPos;
        int numElements = rightEnd - leftPos + 1;

        // Main loop
        while( leftPos <= leftEnd && rightPos <= rightEnd )
            if( comparator.compare(a[ leftPos ], a[ rightPos ]) <= 0 )
            {
            	// Each move copies the same index from all three arrays, so key, row text and data
            	// stay aligned.
            	tempTableText[tmpPos] = tableText[leftPos];
            	tempdata[tmpPos] = data[leftPos];
            	tmpArray[ tmpPos++ ] = a[ leftPos++ ];
            }
            else
            {
            	tempTableText[tmpPos] = tableText[rightPos];
            	tempdata[tmpPos] = data[rightPos];
            	tmpArray[ tmpPos++ ] = a[ rightPos++ ];
            }

        while( leftPos <= leftEnd )    // Copy rest of first half
        {
        	tempTableText[tmpPos] = tableText[leftPos];
        	tempdata[tmpPos] = data[leftPos];
            tmpArray[ tmpPos++ ] = a[ leftPos++ ];
        }

        while( rightPos <= rightEnd )  // Copy rest of right half
        {
        	tempTableText[tmpPos] = tableText[rightPos];
        	tempdata[tmpPos] = data[rightPos];
            tmpArray[ tmpPos++ ] = a[ rightPos++ ];
        }

        // Copy tmpArray back
        for( int i = 0; i < numElements; i++, rightEnd-- )
        {
        	// The temp arrays share index space with the sources, so walking rightEnd down
        	// numElements times copies back exactly the merged range.
        	tableText[rightEnd] = tempTableText[rightEnd];
        	data[rightEnd] = tempdata[rightEnd];
            a[ rightEnd ] = tmpArray[ rightEnd ];
        }
    }

}
