package com.lm.common.generalsearch.impl;

import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.IGeneralSearchController;
import com.lm.common.generalsearch.ISearchExpression;
import com.lm.common.generalsearch.ISearchListener;

import java.sql.ResultSet;
import java.util.Vector;

import org.eclipse.swt.widgets.Composite;

/**
 * The general search wrapper
 */
public class GeneralSearch implements IGeneralSearch {
	private Composite				mainComp;
	private IGeneralSearchController	gsController;

	/**
	 * Private so instances come only from the factory methods; the controller built here receives
	 * this instance, and listeners get it back in their callbacks.
	 */
	private GeneralSearch(GeneralSearchConfig gsConfig) {
		gsController = new GeneralSearchController(this, gsConfig);
	}

	/**
	 * Initial the general search frame work with the default test config
	 * file. No SWT Composite is created.
	 *
	 * @return The general search instance
	 */
	public static IGeneralSearch createGeneralSearch() {
		// Loads the configuration bundled under the test package path; use the overload with a
		// file name for any other configuration.
		return new GeneralSearch(
				new GeneralSearchConfig("com/lm/common/generalsearch/test/config.xml"));

	}

	/**
	 * Initial the general search frame work with config file. No SWT
	 * Composite is created.
	 *
	 * @param configFileName -
	 *            file configuration
	 *
	 * @return The general search instance
	 */
	public static IGeneralSearch createGeneralSearch(String configFileName) {
		return new GeneralSearch(new GeneralSearchConfig(configFileName));
	}

	/**
	 * Initial the general search frame work with config file with a SWT
	 * Composite.
	 *
	 * @param parent -
	 *            parent composite to render on.
	 * @param style -
	 *            style of the created composite. See SWT Composite
	 * @param configFileName -
	 *            file configuration
	 *
	 * @return The general search instance
	 */
	public static IGeneralSearch createGeneralSearch(Composite parent,
			int style, String configFileName) {

		// The cast holds because createGeneralSearch(String) always returns a GeneralSearch.
		GeneralSearch generalSearch = (GeneralSearch) createGeneralSearch(configFileName);

		// Only this factory sets mainComp. The other two leave it null, so the controller searches
		// without message boxes, cursor changes or the waiting dialog.
		generalSearch.mainComp = generalSearch.gsController
				.initialMainComposite(parent, style);

		return generalSearch;
	}

	/**
	 * Get Main Composite that will be added to the parent
	 */
	public Composite getGeneralSearchComposite() {
		return this.mainComp;
	}

	/**
	 * Add a new Search Listener
	 *
	 */
	public void addSearchListener(ISearchListener inSearchListener) {
		this.gsController.addSearchListener(inSearchListener);
	}

	/**
	 * Remove a Search Listener from listener list
	 *
	 * @param rmSearchListener
	 */
	public void removeSearchListener(ISearchListener rmSearchListener) {
		this.gsController.removeSearchListener(rmSearchListener);
	}

	/**
	 * Remove all Search Listener
	 */
	public void removeAllSearchListener() {
		this.gsController.removeAllSearchListener();
	}

	/**
	 * Change record type and GUI
	 */
	public void changeRecordType(char newRecordType) {
		this.gsController.changeRecordType(newRecordType);
	}

	/**
	 * Set the type of the result that will be returned in the search call back
	 * method
	 */
	public void setResultMode(String newMode) {
		this.gsController.setResultMode(newMode);
	}

	/**
	 * Start a new search asynchronously based on the current information of the
	 * GUI components using threaded model
	 */
	public void search() {
		// Threaded mode: results arrive through the listeners' searchDone or searchError
		// callbacks, not through the return of this call.
		this.gsController.setThreadMode(true);
		this.gsController.search();
	}

	/**
	 * Start a new search synchronously based on the current information of the
	 * GUI components Switch to none-thread mode. The result is returned
	 * directly without calling any call back function
	 *
	 * @return result set returned directly
	 */
	public ResultSet searchSimple() {
		// Synchronous mode: the search finishes before getResultSet is read. A Z39.50 search fills
		// the result vector instead, so this returns null for it.
		this.gsController.setThreadMode(false);
		this.gsController.search();
		return this.gsController.getResultSet();
	}

	public void searchBrowseByValueID(char recordType,
			ISearchExpression expr, int valueID) {
		this.gsController.searchBrowseByValueID(recordType, expr, valueID);
	}

	public void searchPreviousNextByRecordID(char recType, char prevNext,
			int recordID) {
		this.gsController
				.searchPreviousNextByID(recType, prevNext, recordID);
	}

	public void searchPreviousNextByIndex(char recType, char prevNext,
			String indexType, String searchValue) {
		this.gsController.searchPreviousNextByIndex(recType, prevNext,
				indexType, searchValue);
	}

	public boolean isZ39Search() {
		return this.gsController.isZ39Search();
	}

	public ResultSet getResultSet() {
		return this.gsController.getResultSet();
	}

	public Vector getResultVector() {
		return this.gsController.getResultVector();
	}

	public int getRecordCount() {
		return this.gsController.getRecordCount();
	}

	public void clearResultSet() {
		this.gsController.clearResultSet();
	}

	/**
	 * Stop current search
	 */
	public void stopSearch() {
		this.gsController.stopSearch();
	}

	public ISearchExpression getSearchExpression() {
		return this.gsController.getSearchExpression();
	}

	/**
	 * Set expression to GUI
	 */
	public void setSearchExpression(ISearchExpression exp) {
		// The boolean from parseSearchExpression is dropped here; a rejected expression is only
		// reported on standard error.
		this.gsController.parseSearchExpression(exp);
	}

	public void clearSearchGUI() {
		this.gsController.clearSearchGUI();
	}

	public int getSearchStatus() {
		return this.gsController.getSearchStatus();
	}

	public String getSearchStatusMessage() {
		return this.gsController.getStatusMessage();
	}

	public boolean isAdvancedShown() {
		return this.gsController.isAdvancedShown();
	}
}
