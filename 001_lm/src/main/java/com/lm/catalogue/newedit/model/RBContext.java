/*
 * Mutable holder for the state of a record browser search: a JDBC result set or a Vector of
 * results, the row count, per-column string arrays, the current record type and id, a browser data
 * source list and the SWT Table used for display. Each String[] field has two setters. One stores
 * the given array, and the other builds a new array from an ArrayList through strArray. Nothing
 * here checks that the arrays agree in length with each other or with rowcount.
 */
package com.lm.catalogue.newedit.model;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.widgets.Table;

public class RBContext {

	private ResultSet searchresultset;

	private Vector resultVector;

	// for the results from the search catalogue window
	private int rowcount;

	private String[] row;

	private String[] display;

	private String[] author;

	private String[] entries;

	private String[] recordid;

	private String[] valueid;

	private String[] title;
	
	private String[] imprint;

	private String[] barcode;

	private String[] location;
	
	private char recType;

	private int recID;

	/**
	 * Starts as an empty list rather than null, but setlReBrowserDatasource can replace it with
	 * any list, including null.
	 */
	private List lReBrowserDatasource = new ArrayList();
	

	// table used for display
	private Table table;
	
	// Deposits the search result set
	public void setResultSet(ResultSet resultSet) {
		// The ResultSet is kept as given; this class never reads, advances or closes it.
		this.searchresultset = resultSet;
	}

	public ResultSet getResultSet() {
		return this.searchresultset;
	}

	/**
	 * Independent of searchresultset; setting one does not update the other or rowcount.
	 */
	public Vector getResultVector(){
		return resultVector;
	}

	public void setResultVector(Vector resultVector){
		this.resultVector = resultVector;
	}
	
	// Deposits the number of rows returned by the search
	public void setRowCount(int count) {
		this.rowcount = count;
	}

	public int getRowCount() {
		return this.rowcount;
	}
	
	/**
	 * Keeps the caller's array itself, so later changes to that array are seen through getRow; the
	 * other String[] setters behave the same way.
	 */
	public void setRow(String[] inRow){
		this.row = inRow;
	}
	
	/**
	 * An empty or null list sets row to null, not to an empty array.
	 */
	public void setRow(ArrayList inRow){
		this.row = strArray(inRow);
	}
		
	public String[] getRow(){
		return this.row;
	}

	
	//Sets the rows to be displayed
	public void setDisplay(String[] inDisplay){
		this.display = inDisplay;
	}
	
	public void setDisplay(ArrayList inDisplay){
		this.display = strArray(inDisplay);
	}
		
	public String[] getDisplay(){
		return this.display;
	}
	
	public String[] getAuthor(){
		return author;
	}

	public void setAuthor(String[] inAuthor){
		this.author = inAuthor;
	}

	public void setAuthor(ArrayList inAuthor){
		this.author = strArray(inAuthor);
	}

	public void setEntries(String[] inEntries){
		this.entries = inEntries;
	}
	
	public void setEntries(ArrayList inEntries){
		this.entries = strArray(inEntries);
	}
		
	public String[] getEntries(){
		return this.entries;
	}
	
	public String[] getImprint(){
		return imprint;
	}

	public void setImprint(String[] imprint) {
		this.imprint = imprint;
	}

	public void setImprint(ArrayList imprint){
		this.imprint = strArray(imprint);
	}
	
	public void setRecordid(String[] inRecordid){
		this.recordid= inRecordid;
	}
	
	public void setRecordid(ArrayList inRecordid){
		this.recordid = strArray(inRecordid);
	}
		
	public String[] getRecordid(){
		return this.recordid;
	}
	
	
	
	public void setValueid(String[] inValueid){
		this.valueid= inValueid;
	}
	
	public void setValueid(ArrayList inValueid){
		this.valueid = strArray(inValueid);
	}
		
	public String[] getValueid(){
		return this.valueid;
	}
	

	public void setlReBrowserDatasource (List inlReBrowserDatasource){
		this.lReBrowserDatasource= inlReBrowserDatasource;
	}
	
	public List getlReBrowserDatasource(){
		return this.lReBrowserDatasource;
	}
	
	
	public void setTitle(String[] inTitle){
		this.title= inTitle;
	}
	
	public void setTitle(ArrayList inTitle){
		this.title = strArray(inTitle);
	}
	public String[] getTitle(){
		
		
		return this.title;
	}
	
	
	
	
	public void setBarcode(String[] inBarcode){
		this.barcode = inBarcode;
	}
	
	public void setBarcode(ArrayList inBarcode){
		this.barcode = strArray(inBarcode);
	}
	public String[] getBarcode(){
		return this.barcode;
	}
	
	
	public void setLocation(String[] inLocation){
		this.location = inLocation;
	}
	
	public void setLocation(ArrayList inLocation){
		this.location = strArray(inLocation);
	}
	public String[] getLocation(){
		return this.location;
	}
	

	public void setRecordType(char recType){
		this.recType = recType;
	}
		
	public char getRecordType(){
		return this.recType;
	}
	
	public void setRecID(int recID){
		this.recID=recID;
	}
	
	public int getRecID(){
		return this.recID;
	}
	
	public void setTable(Table table){
		this.table = table;
	}
	
	public Table getTable(){
		return this.table;
	}
	/**
	 * Converts an Arraylist into a String array
	 * 
	 * @param inList
	 *            a list of values
	 * @return a string array, or null if the list is null or empty
	 */
	private String[] strArray(ArrayList inList) {
		String[] sList = null;

		// Null and empty lists both take the null branch, so callers of the getters must handle
		// null.
		if (inList != null && inList.size() > 0) {
			sList = new String[inList.size()];
			for (int i = 0; i < sList.length; i++) {
				// Each element becomes its toString value, so a list holding the Integers 12 and
				// 34 gives {"12", "34"}; a null element throws NullPointerException.
				sList[i] = inList.get(i).toString();
			}
			return sList;
		} else {
			return sList;
		}

	}
}
