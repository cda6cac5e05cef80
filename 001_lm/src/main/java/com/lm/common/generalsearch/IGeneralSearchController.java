/*
 * Declares the controller behind a general search. The three initial methods set up its
 * configuration from a file, its main SWT composite under a parent, and its search engine. The
 * search, browse and previous/next methods then run queries, while the controller keeps their
 * results, record count and status. notifyListener passes the current state on to the registered
 * ISearchListener objects.
 */
package com.lm.common.generalsearch;

import java.sql.ResultSet;
import java.util.Vector;

import org.eclipse.swt.widgets.Composite;

public interface IGeneralSearchController
{
	public void 		   initialGeneralSearchConfig(String fileName);
	public Composite	   initialMainComposite(Composite parent, int style);
	public void 		   initialSearchEngine();
	public void 		   clearSearchGUI();
	public void        changeRecordType(char recordType);
	public void 		   changeShowAdvancedViewMode(boolean show);	
	/**
	 * Returns whether the given expression was accepted.
	 */
	public boolean     parseSearchExpression(ISearchExpression searchExpression);
	public ISearchExpression getSearchExpression();	
	public void 		    setResultMode(String mode);
	public void 		    setThreadMode(boolean threadMode);
	public void 		    search();
	public void			    search(ISearchExpression searchExpression);
	public void 		    searchBrowseByValueID(char basedRecordType, ISearchExpression searchExpression, int recordIDToStart);
	public void 	      searchPreviousNextByID(char base_RecordType, char searchFlag, int recordID);
	public void 		   searchPreviousNextByIndex(char base_RecordType, char searchFlag, String indexType, String value);
	public void 		    stopSearch();
	public boolean 	    isZ39Search();
	public ResultSet 	  getResultSet();
	public Vector 		  getResultVector();
	public int 			    getRecordCount();
	public String 		  getStatusMessage();
	public void 		    clearResultSet();
	public int 			    getSearchStatus();	
	public void 		    addSearchListener(ISearchListener listener);
	public void 		    removeSearchListener(ISearchListener listener);
	public void 		    removeAllSearchListener();
	public void 		    notifyListener();
	public boolean 	   isAdvancedShown();	
}
