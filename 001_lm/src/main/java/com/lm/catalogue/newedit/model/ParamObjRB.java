package com.lm.catalogue.newedit.model;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * A mutable holder for search window state. Every setter stores the reference it is given, so
 * callers share the arrays, lists, result set and widgets.
 */
public class ParamObjRB {

	/**
	 * The result set is only held here and is never read, advanced or closed by this class.
	 */
	private ResultSet searchresultset;

	// for the results from the search catalogue window
	private int rowcount;

	private String[] row;

	private String[] display;

	private String[] entries;

	private String[] recordid;

	private String[] valueid;

	private String[] title;

	private String[] barcode;

	private String[] location;

	private Shell shell;

	/**
	 * Defaults to 0 until setTmplId is called.
	 */
	private int tmplId;
	
	/**
	 * Record type is held as a String here, whereas RBContext holds it as a char.
	 */
	private String rectype;

	private int recID;

	/**
	 * Starts as an empty list, but the setter accepts null and may replace it.
	 */
	private List lReBrowserDatasource = new ArrayList();
	
	/**
	 * Stays false until a caller sets it.
	 */
	private boolean deleteComplete = false;
	
	private Table table;
	
	/**
	 * Sets the shell associated with the search window.
	 * 
	 * @param inShell
	 *            - The instance of shell for the search screen.
	 */
	public void setShell(Shell inShell){
		this.shell = inShell;
	}
	/**
	 * Gets a instance of the shell associated with the search window
	 * 
	 * @return A shell for the search screen.
	 */
	public Shell getShell(){
		return this.shell;
	}

	
	// Deposits the search result set
	public void setResultSet(ResultSet resultSet) {
		this.searchresultset = resultSet;
	}

	public ResultSet getResultSet() {
		return this.searchresultset;
	}

	// Deposits the number of rows returned by the search
	public void setRowCount(int count) {
		this.rowcount = count;
	}

	public int getRowCount() {
		return this.rowcount;
	}
	
	public void setRow(String[] inRow){
		this.row = inRow;
	}
	
	/**
	 * The ArrayList overloads go through strArray, so an empty list stores null, not an empty
	 * array. Getters may therefore return null.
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
	
	public void setEntries(String[] inEntries){
		this.entries = inEntries;
	}
	
	public void setEntries(ArrayList inEntries){
		this.entries = strArray(inEntries);
	}
		
	public String[] getEntries(){
		return this.entries;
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
	
	public void setTmplId(int tmplId){
		this.tmplId=tmplId;
	}
	
	public int getTmplId(){
		return this.tmplId;
	}
	
	public void setRectype(String rectype){
		this.rectype=rectype;
	}
		
	public String getRectype(){
		return this.rectype;
	}
	
	public void setRecID(int recID){
		this.recID=recID;
	}
	
	public int getRecID(){
		return this.recID;
	}

	public void setDeleteComplete(boolean deleteComplete){
		this.deleteComplete = deleteComplete;
	}
	
	public boolean getDeleteComplete(){
		return this.deleteComplete;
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
		// Stays null for a null or empty list, which gives both cases the same result.
		String[] sList = null;

		if (inList != null && inList.size() > 0) {
			sList = new String[inList.size()];
			for (int i = 0; i < sList.length; i++) {
				// Each element is converted with toString, so a null element throws
				// NullPointerException.
				sList[i] = inList.get(i).toString();
			}
			return sList;
		} else {
			return sList;
		}

	}
}
