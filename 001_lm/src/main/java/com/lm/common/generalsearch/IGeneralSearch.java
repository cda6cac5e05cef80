/*
 * Declares the public face of a general-search component. It supplies an SWT composite and runs
 * searches in several ways: by expression, by browsing from a record id, or by stepping previous
 * or next by record id or by index value. Results are exposed as a ResultSet or a Vector, along
 * with a record count and a status. Registered listeners are told when a search begins, finishes
 * or fails.
 */
package com.lm.common.generalsearch;

import java.sql.ResultSet;
import java.util.Vector;

import org.eclipse.swt.widgets.Composite;

public interface IGeneralSearch
{
	// SEARCH flag for query
	public static final char SEARCH_PREVIOUS   = 'p';
	public static final char SEARCH_NEXT	   = 'n';
	// SEARCH STATUS flag for search status
	public static final int SEARCHBEGIN 	   = 0;
	public static final int SEARCHDONE  	   = 1;
	public static final int SEARCHERROR 	   = -1;
	
	/**
	 * Values for setResultMode.
	 */
	public static final String MODE_NORMAL     = "NORMAL";
	public static final String MODE_BROWSE     = "BROWSE";

	public Composite       getGeneralSearchComposite();
	public void 		   addSearchListener(ISearchListener ISearchListener);
	public void 		   removeSearchListener(ISearchListener ISearchListener);
	public void 		   removeAllSearchListener();
	public void 		   changeRecordType(char recordType);
	public void 		   setResultMode(String resultMode);
	public void 		   search();
	public ResultSet 	   searchSimple();
	public void			   searchBrowseByValueID(char recordType, ISearchExpression searchExpression, int recordIdToStart);
	public void 		   searchPreviousNextByRecordID(char base_RecordType, char searchFlag, int recordID);
	public void 		   searchPreviousNextByIndex(char base_RecordType, char searchFlag, String indexType, String value);
	public boolean 		   isZ39Search();
	public ResultSet 	   getResultSet();
	public Vector 		   getResultVector();
	public int 			   getRecordCount();
	public void 		   clearResultSet();
	public void 		   stopSearch();
	public ISearchExpression getSearchExpression();
	public void 		   setSearchExpression(ISearchExpression searchExpression);
	public void 		   clearSearchGUI();
	public int 			   getSearchStatus();
	public String 	 	   getSearchStatusMessage();
	public boolean  	   isAdvancedShown(); 
}
