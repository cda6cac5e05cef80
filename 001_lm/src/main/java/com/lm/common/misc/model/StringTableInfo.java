package com.lm.common.misc.model;

import com.lm.common.lmoperator.ITableFiller;

import java.util.ArrayList;

/**
 * Rows keyed by a string kept in column 0. rowKey and data are parallel lists, so data row i has
 * key rowKey.get(i); anything that adds to one must add to the other.
 */
public class StringTableInfo {

	private String keyColumn;
	
	// Column data
	private ArrayList<String> columnHeader;
	private ArrayList<Integer> columnHeaderWidth;
	
	// Ordered key (the order must be the same as the data)
	private ArrayList<String> rowKey;
	
	private ArrayList<ITableFiller> data;
	
	public StringTableInfo() {
		this("");
	}
	
	public StringTableInfo(String keyColumn) {
		this.keyColumn = keyColumn;
		
		// Init
		this.columnHeader = new ArrayList<String>();
		this.columnHeader.add(this.keyColumn); // first column is for key
		this.columnHeaderWidth = new ArrayList<Integer>();
		
		this.rowKey = new ArrayList<String>();
		
		this.data = new ArrayList<ITableFiller>();
	}
	
	/**
	 * Column widths are left as they are, and the key header is added back at index 0.
	 */
	public void clearInfo(){
		columnHeader.clear();
		columnHeader.add(this.keyColumn);
		rowKey.clear();
		data.clear();
	}
	
	/**
	 * Only the stored name changes; header 0 keeps the old name until clearInfo or reindex.
	 */
	public void changeKeyColumn(String keyColumn) {
		this.keyColumn = keyColumn;
	}
	
	/**
	 * Get column count including key column
	 * 
	 * @return
	 */
	public int getColumnCount() {
		return columnHeader.size();
	}
	
	public int getRowCount() {
		return rowKey.size();
	}
	
	/**
	 * Get column header, index 0 is the key column
	 * 
	 * @param index
	 * @return
	 */
	public String getColumnHeader(int index) {
		return this.columnHeader.get(index);
	}
	
	public ArrayList<String> getColumnHeaders(){
		return new ArrayList<String>(this.columnHeader);
	}
	
	public int getColumnIndex(String columnHeader) {
		return this.columnHeader.indexOf(columnHeader);
	}
	
	public int getRowIndex(String key) {
		return this.rowKey.indexOf(key);
	}
	
	/**
	 * A missing key creates and appends a row, so a lookup can grow the table. The new row is
	 * sized to the current column count with the key in column 0. Existing rows must be
	 * StringTableItem or the cast throws.
	 */
	public StringTableItem findRow(String key) {
		int index = this.getRowIndex(key);
		if (index != -1) {
			return (StringTableItem) this.data.get(index);
		} else {
			this.rowKey.add(key);
			
			StringTableItem item = new StringTableItem(this.getColumnCount());
			item.setValue(0, key);
			
			this.data.add(item);
			
			return item;
		}
	}
	
	/**
	 * An absent header is appended. Existing rows are not widened; StringTableItem.setValue pads
	 * them when written.
	 */
	public int findColumn(String col) {
		int index = this.columnHeader.indexOf(col);
		if (index == -1) {
			this.columnHeader.add(col);
		}
		
		return this.columnHeader.indexOf(col); // return {index|number of column - 1}
	}
	
	/**
	 * Get column width
	 * 
	 * @param columnIndex
	 * @return
	 */
	public int getColumnWidth(int columnIndex) {
		return this.columnHeaderWidth.get(columnIndex);
	}
	
	/**
	 * Widths are stored apart from headers, so width i only lines up with header i if both are
	 * added in the same order.
	 */
	public boolean addColumnWidth(int columnWidth) {
		return this.columnHeaderWidth.add(columnWidth);
	}
	
	/**
	 * Set column width
	 * 
	 * @param columnIndex
	 * @param columnWidth
	 * @return
	 */
	public int setColumnWidth(int columnIndex, int columnWidth) {
		return this.columnHeaderWidth.set(columnIndex, columnWidth);
	}
	
	public ArrayList<ITableFiller> getDataList() {
		return this.data;
	}
	
	/**
	 * column may equal a row's size, which appends one value. For example, a row of 3 values
	 * accepts column 3. The header count still bounds it.
	 */
	public void fillSpecificColumn(int column, String stringToFill){
		int maxCol = this.columnHeader.size();
		for(int i = 0; i < this.rowKey.size(); i++){
			StringTableItem row = (StringTableItem)this.data.get(i);
			if(column > -1 && column <= row.getMaxColumn() && column < maxCol){
				row.setValue(column, stringToFill);
			}
		}
	}
	
	/**
	 * Only rows shorter than the header count get the value, at index header count minus one. For
	 * example, with 4 headers a 3-value row gets it at index 3, and full rows are untouched.
	 */
	public void fillLastColumn(String stringToFill){
		int maxCol = this.columnHeader.size(); 
		for(int i = 0; i < this.rowKey.size(); i++){
			StringTableItem row = (StringTableItem)this.data.get(i);
			if(row.getMaxColumn() < maxCol){
				row.setValue(maxCol - 1, stringToFill);
			}
		}
	}
	
	/**
	 * Reindex the columnheader, keycolumn, and data based on headerRow, keyColumn, and dataStartIndex
	 * if keycolumn is -1, then keycolumn will blank
	 * 
	 * @param headerRow
	 * @param keyColumn
	 * @param dataStartIndex
	 */
	public void reindex(int headerRow, int keyColumn, int dataStartIndex) {
		// The header row is read before rows are removed, so it stays usable even when it lies in
		// the removed range.
		ITableFiller headerRowItem = this.data.get(headerRow);
		
		// Clear
		this.columnHeader.clear();
		this.rowKey.clear();
		// Removing from the highest index down keeps lower indexes valid. For example,
		// dataStartIndex 2 removes row 1 and then row 0.
		for (int i = dataStartIndex - 1; i >= 0; i--) {
			this.data.remove(i);
		}
		
		// With -1 the headers and keys stay empty, unlike clearInfo, which re-adds a key header.
		if(keyColumn != -1){
			// Get key column name
			this.keyColumn = headerRowItem.getValue(keyColumn);
			
			// Index header
			for (int i = 0; i < headerRowItem.getMaxColumn(); i++) {
				this.columnHeader.add(headerRowItem.getValue(i));
			}
			
			// Index row
			for (int i = 0; i < this.data.size(); i++) {
				// Keys are read from the remaining rows in order, which restores the rowKey and
				// data pairing.
				this.rowKey.add(this.data.get(i).getValue(keyColumn));
			}
		}else{
			this.keyColumn = "";
		}
	}
	
	public void tableAddItem(ITableFiller item){
		this.data.add(item);
	}
	
	public ITableFiller tableGetItem(int index){
		return this.data.get(index);
	}
	
	public String getData(int row, int col){
		// Any failure, such as an out-of-range row, yields an empty string.
		try {
			return this.data.get(row).getValue(col);			
		} catch (Exception e) {
			return "";
		}
	}
	
	public int tableSize(){
		return this.data.size();
	}
}
