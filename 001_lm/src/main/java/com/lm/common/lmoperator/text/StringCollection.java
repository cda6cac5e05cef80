package com.lm.common.lmoperator.text;

import com.lm.common.misc.IteratorLike;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *	Use to write string array not fix element number
 */
public class StringCollection extends IteratorLike {
	private ArrayList<String> strList = null;

	/*-----------------------------------------------------------------------
	Constructor
	-----------------------------------------------------------------------*/
	public StringCollection() {
		strList = new ArrayList<String>();
	}

	
	 /**
	algorithm to append new element
	*/
	public void addRow(String row) {
		if (row != null) {
			strList.add(row);
			// size is kept by hand beside strList, so every add and clear must update both. Null
			// rows are dropped without being counted.
			size++;
		}
	}
		

	 /**
	algorithm to append new element
	*/
	public void addRows(String[] rows) {
		if (rows != null) {
			for (int i = 0; i < rows.length; i++)
				addRow(rows[i]);
		}
	}
		
	/*-----------------------------------------------------------------------
	This method is used for query the size of current String Array collection
	-----------------------------------------------------------------------*/
	public int size(){
		return size;
	}

	 /**
	Algorithm to clear the current content
	*/
	public void clear() {
		strList.clear();
		size = 0;
	}

	 /**
	Use this function to return the document (row) content
	*/
	public String getRow(int row) {
		if ((row < 0) || (row >= size))
			return null;
		return strList.get(row);
	}


	public boolean loadFromFile(String fileContent) {
		if (fileContent == null) {
			System.err.println("StringCollection.loadFromFile(String fileContent)\n - Content was not matched to checker");
			return false;
		}

		// Every carriage return is stripped. split drops trailing empty strings, so a final
		// newline adds no empty row. Rows are appended to existing content, not replaced.
		String[] contents = fileContent.replaceAll("\r", "").split("\\n");
		for (int i = 0; i < contents.length; i++)
			addRow(contents[i]);
		return true;
	}

	public boolean loadAllLine(String fileContent) {
		if (fileContent == null) {
			return false;
		}

		// Only CRLF pairs become newlines, so a lone carriage return stays inside its row.
		String[] contents = fileContent.replaceAll("\r\n", "\n").split("\n");

		for (int i = 0; i < contents.length; i++)
			addRow(contents[i]);
		return true;
	}

	 /**
	override toString
	*/
	public String toString() {
		String tempString = "";

		if (size > 0) {
			Iterator<String> i = strList.iterator();
			tempString += i.next();
			while (i.hasNext())
				tempString += "\n" + i.next();
		}
		return tempString;
	}

	public ArrayList<String> getList() {
		// This is the live list, and adding through it leaves size unchanged.
		return strList;
	}

	@Override
	public String getRow() {
		return getRow(this.currentIndex);
	}

}
