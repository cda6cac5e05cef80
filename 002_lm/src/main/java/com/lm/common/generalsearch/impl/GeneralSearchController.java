/*
 * Runs searches for GeneralSearch. It reads the current criteria from the MainCompositeController
 * and normalizes the search value for the INDEX and Z3950 strategies. It then queries the
 * SearchEngine either on the caller's thread or on a SearchThread, stores the result set or vector
 * with its record count and status message, and reports to listeners according to searchStatus.
 * Those result fields are shared state that each new query clears first and that the getters read
 * back. Until initialMainComposite has created a composite, search runs without message boxes,
 * cursor changes or the waiting dialog.
 */
package com.lm.common.generalsearch.impl;

import com.lm.common.config.Config;
import com.lm.common.generalsearch.IActionSearch;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.IGeneralSearchController;
import com.lm.common.generalsearch.ISearchExpression;
import com.lm.common.generalsearch.ISearchListener;
import com.lm.common.generalsearch.ISubController;
import com.lm.common.generalsearch.SearchThread;
import com.lm.common.generalsearch.impl.common.FormatSearchValue;
import com.lm.common.generalsearch.impl.common.SearchExpression;
import com.lm.common.generalsearch.impl.view.MainCompositeController;
import com.lm.common.generalsearch.impl.view.SearchWaitingDialog;
import com.lm.common.misc.Messenger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class GeneralSearchController implements IGeneralSearchController {
	private GeneralSearchConfig gsConfig;
	/**
	 * Passed to every listener callback as the source of the event.
	 */
	IGeneralSearch generalSearch;

	private MainCompositeController mainController;
	private SearchEngine searchEngine;

	private Composite mainComposite;

	/**
	 * Defaults to threaded mode. GeneralSearch.search and searchSimple set it again before each
	 * call, so the mode is chosen per search.
	 */
	private boolean useThreadMode;
	/**
	 * Only one of resultSet and resultVector is filled by a search: resultVector for Z3950,
	 * resultSet for every other strategy.
	 */
	private ResultSet resultSet;
	private Vector resultVector;

	private int recordCount;
	private String messageStatus;
	private Vector searchListenerList;
	// 0 = search begun, 1 = search done, -1 = search error
	private int searchStatus;
	private String errorMessage;

	private ResourceBundle appLang;

	public GeneralSearchController(GeneralSearch generalSearchObj,
			GeneralSearchConfig inGSConfig) {
		generalSearch = generalSearchObj;
		gsConfig = inGSConfig;
		mainController = new MainCompositeController(gsConfig
				.getStartup_RecordType(), gsConfig);
		searchEngine = SearchEngine.createSearchEngine(gsConfig);
		searchListenerList = new Vector();

		// Starts at 1 (done), so getSearchStatus reports an idle state before the first search.
		searchStatus = 1;

		// Initial Language
		appLang = ResourceBundle.getBundle(
				"com.lm.common.generalsearch.message.message",
				new Locale(Config.getLanguage(), Config.getCountry()));

		// Add action listener
		mainController.setActionSearch(new IActionSearch() {
			// Searches started from the GUI go through the same search() path as API calls,
			// including its validation and the thread mode last set.
			public void doSearch(ISubController subController) {
				GeneralSearchController.this.search();
			}
		});

		// Set default thread mode
		useThreadMode = true;
	}

	/**
	 * Only replaces the config field. The mainController and searchEngine built in the constructor
	 * are not rebuilt, and initialSearchEngine creates an engine only when the field is null.
	 */
	public void initialGeneralSearchConfig(String configFilePath) {
		gsConfig = new GeneralSearchConfig(configFilePath);
	}

	public void initialSearchEngine() {
		if (searchEngine == null) {
			searchEngine = SearchEngine.createSearchEngine(gsConfig);
		}
	}

	/**
	 * Create a SWT composite adding to parent
	 */
	public Composite initialMainComposite(Composite parent, int style) {
		if (mainController != null) {
			// Until this runs, mainComposite is null and search treats the controller as having no
			// GUI.
			mainComposite = mainController.createSearchComposite(parent, style);
			mainController.setLanguage(appLang);
		}

		return mainComposite;
	}

	public void clearSearchGUI() {
		if (mainController != null) {
			mainController.clearCriteria();
		}
	}

	public void changeRecordType(char recType) {
		if (mainController != null && !mainController.setRecType(recType)) {
			System.err
					.println("ERROR: Cannot change record type(record type invalid.)");
		}
	}

	public void changeShowAdvancedViewMode(boolean show) {
		if (mainController != null) {
			mainController.setShowAdvancedViewMode(show);
		}
	}

	public boolean parseSearchExpression(ISearchExpression exp) {
		if (mainController != null) {
			if (mainController.setCriteria(exp)) {
				return true;
			} else {
				System.err.println("ERROR: Cannot parse the search expression.");
				return false;
			}
		}

		return false;
	}

	public ISearchExpression getSearchExpression() {
		if (mainController != null) {
			return mainController.getCriteria();
		}

		return null;
	}

	public void setThreadMode(boolean usingThread) {
		useThreadMode = usingThread;
	}

	public void setResultMode(String mode) {
		if (searchEngine != null) {
			searchEngine.setResultMode(mode);
		}
	}

	public void search() {
		// False when no composite was created or it has been disposed. In that case the rest of
		// the method shows no dialogs, touches no cursor and calls listeners directly.
		boolean useGUI = (mainComposite != null && !mainComposite.isDisposed());

		ISearchExpression temporaryExpression = this.getSearchExpression(); // current expression from the GUI
		// With the EXPRESSION strategy the typed value is itself a query. It is parsed into a new
		// expression and pushed back into the GUI, so the getSearchExpression call below returns
		// the parsed criteria rather than the raw text. This only happens when a GUI exists.
		if (useGUI && temporaryExpression != null
				&& temporaryExpression.getStrategy().equalsIgnoreCase("EXPRESSION")) {

			ISearchExpression newExpr = SearchExpression.createSearchExpression(temporaryExpression.getSearchValue());
			boolean success = false;
			success = parseSearchExpression(newExpr);
			if (!success) {

				if (useGUI)
					Messenger.showCustom(mainComposite.getShell(),
							SWT.NONE, "GeneralSearch",
							appLang.getString("MSG_INVALID_EXPRESSION"));
				System.err.println("ERROR: invalid search expression");
				return;
			}

		}

		ISearchExpression searchExpr = this.getSearchExpression();

		if (searchExpr != null) {

			// INDEX normalizes with the expression's own index type and any/exact choice. Z3950
			// uses its Z3950 index type and always passes "ANY".
			if (searchExpr.getStrategy().equals("INDEX")
					|| searchExpr.getStrategy().equals("Z3950")) {
				String normalizedSearchValue = null;
				try {

					if (searchExpr.getStrategy().equals("INDEX")) {

						normalizedSearchValue = FormatSearchValue
								.normalizeSearchValue(searchExpr
										.getSearchValue(), searchExpr
										.getIndexType(), searchExpr
										.getAnyOrExact(), true);
					} else {
						normalizedSearchValue = FormatSearchValue
								.normalizeSearchValue(searchExpr
										.getSearchValue(), searchExpr
										.getZ3950IndexType(), "ANY", false);
					}
				} catch (Exception ex) {
				}
				// Normalization exceptions are swallowed and leave the value null, so a throw and
				// an empty result both end here. The method returns without notifying listeners
				// and without changing searchStatus.
				if (normalizedSearchValue == null
						|| normalizedSearchValue.length() == 0) {

					if (useGUI)
						Messenger
								.showCustom(mainComposite.getShell(),
										SWT.NONE, "GeneralSearch",
										appLang
												.getString("MSG_INVALID_EXPRESSION"));
					System.err.println("ERROR: invalid search expression");

					return;
				}

				searchExpr.setValueSearch(normalizedSearchValue);
				System.out.println("NORMALIZED EXPRESSION:>" + searchExpr);

				Logger.getLogger(GeneralSearchController.class).info(
						"NORMALIZED EXPRESSION:>" + searchExpr);
			}

			// searchBegin fires before clearResultSet, so listeners can still read the previous
			// results during that callback.
			searchStatus = 0;
			notifyListener();

			// Change cursor
			if (useGUI)
				mainComposite.getShell().setCursor(
						Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));

			// Closes the old ResultSet and nulls both result fields, so the null check after the
			// query reflects only this search.
			clearResultSet();

			// Call search action
			if (!useThreadMode) {
				// The strategy test is case-insensitive, and any strategy other than Z3950 goes to
				// the SQL search.
				if (!searchExpr.getStrategy().equalsIgnoreCase("Z3950"))
					resultSet = searchEngine.search(searchExpr);
				else
					resultVector = searchEngine.searchZ39(searchExpr);

				recordCount = searchEngine.getRecordCount();
				messageStatus = searchEngine.getStatusMessage();

				// Status -1 only when the engine returned null. An empty but non-null result still
				// counts as done.
				if (resultSet == null && resultVector == null) {
					searchStatus = -1;
				} else {
					searchStatus = 1;
				}

				notifyListener();

				// Restore cursor
				if (useGUI)
					mainComposite.getShell().setCursor(
							Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
			} else {
				// The worker writes resultSet, resultVector, recordCount, messageStatus and
				// searchStatus. Callers read them through the getters once searchDone arrives.
				SearchThread searchThread = new SearchThread() {

					public void run() {
						if (!searchExpr.getStrategy().equalsIgnoreCase("Z3950"))
							resultSet = searchEngine.search(searchExpr);
						else
							resultVector = searchEngine.searchZ39(searchExpr);

						recordCount = searchEngine.getRecordCount();
						messageStatus = searchEngine.getStatusMessage();

						if (resultSet == null && resultVector == null) {
							searchStatus = -1;
						} else {
							searchStatus = 1;
						}

						// With a GUI, the notification and cursor reset are posted to the SWT UI
						// thread with asyncExec, since listeners may touch widgets. Without a GUI,
						// listeners run on the worker thread.
						if (useGUI)
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									notifyListener();

									mainComposite
											.getShell()
											.setCursor(
													Display.getCurrent()
															.getSystemCursor(SWT.CURSOR_ARROW));
								}
							});
						else {
							notifyListener();
						}
					}

					// Stopping resets the count and message but leaves searchStatus and the result
					// fields as they are.
					public void stopQuery() {
						searchEngine.stopSearch();
						recordCount = 0;
						messageStatus = "Search stopped.";
					}
				};

				// With the splash screen enabled, the thread is handed to the waiting dialog
				// instead of being started here.
				if (useGUI && gsConfig.getEnableSplashScreen()) {
					SearchWaitingDialog waitDialog = new SearchWaitingDialog(
							mainComposite.getShell(), SWT.NONE);
					waitDialog.open(searchThread);
				} else {
					searchThread.start();
				}
			}
		} else {
			if (useGUI)
				Messenger.showCustom(mainComposite.getShell(),
						SWT.NONE, "GeneralSearch", appLang
								.getString("MSG_INVALID_EXPRESSION"));
			System.err.println("ERROR: invalid search expression");
		}
	}

	/**
	 * If the GUI rejects the expression, the method returns without a search and without any
	 * listener call.
	 */
	public void search(ISearchExpression exp) {
		// Set search expression to GUI, then do the search normally
		if (!mainController.setCriteria(exp)) {
			System.err.println("ERROR: invalid search expression");
			return;
		}

		search();
	}

	public boolean isZ39Search() {
		return searchEngine.isZ39Search();
	}

	/**
	 * Always synchronous on the caller's thread, with no searchBegin notification and no message
	 * boxes. The previous results are closed and cleared before the query runs.
	 */
	public void searchBrowseByValueID(char recordType,
			ISearchExpression expr, int valueID) {

		// Only INDEX values are normalized. Other strategies reach queryGroupedRecordByValueID
		// unchanged.
		if (expr.getStrategy().equals("INDEX")) {
			String normalizedSearchValue = null;
			try {

				if (expr.getStrategy().equals("INDEX")) {
					normalizedSearchValue = FormatSearchValue
							.normalizeSearchValue(expr.getSearchValue(), expr
									.getIndexType(), expr.getAnyOrExact(), true);
				}
			} catch (Exception ex) {
			}
			if (normalizedSearchValue == null
					|| normalizedSearchValue.length() == 0) {

				System.err.println("ERROR: invalid search expression");

				return;
			}

			expr.setValueSearch(normalizedSearchValue);
			System.out.println("NORMALIZED EXPRESSION:>" + expr);

			Logger.getLogger(GeneralSearchController.class).info(
					"NORMALIZED EXPRESSION:>" + expr);
		}

		// Real query action

		clearResultSet();
		resultSet = searchEngine.queryGroupedRecordByValueID(recordType, expr,
				valueID);
		recordCount = searchEngine.getRecordCount();
		messageStatus = searchEngine.getStatusMessage();

		// resultVector is always null here after clearResultSet, so the status depends only on
		// whether the engine returned a ResultSet.
		if (resultSet == null && resultVector == null) {
			searchStatus = -1;
		} else {
			searchStatus = 1;
		}

		notifyListener();
	}

	/**
	 * Runs synchronously with no normalization; the record ID goes straight to the engine.
	 */
	public void searchPreviousNextByID(char recType, char prevNext, int recordID) {
		// Real query action

		clearResultSet();
		resultSet = searchEngine.queryPreviousNextByRecordID(recType, prevNext,
				recordID);
		recordCount = searchEngine.getRecordCount();
		messageStatus = searchEngine.getStatusMessage();

		if (resultSet == null && resultVector == null) {
			searchStatus = -1;
		} else {
			searchStatus = 1;
		}

		notifyListener();
	}

	public void searchPreviousNextByIndex(char recType, char prevNext,
			String indexType, String searchValue) {
		String normalizedSearchValue = null;
		try {
			// Always normalizes in EXACT mode. An exception or empty result returns before the old
			// results are cleared, so they stay readable.
			normalizedSearchValue = FormatSearchValue.normalizeSearchValue(
					searchValue, indexType, "EXACT", true);
		} catch (Exception ex) {
		}

		if (normalizedSearchValue == null
				|| normalizedSearchValue.length() == 0) {
			System.err.println("ERROR: invalid search expression");
			return;
		}
		System.out.println("NORMALIZED VALUE:>" + normalizedSearchValue);

		Logger.getLogger(GeneralSearchController.class).info(
				"NORMALIZED VALUE:>" + normalizedSearchValue);
		// Real query index action

		clearResultSet();
		resultSet = searchEngine.queryPreviousNextByIndex(recType, prevNext,
				indexType, normalizedSearchValue);
		recordCount = searchEngine.getRecordCount();
		messageStatus = searchEngine.getStatusMessage();

		if (resultSet == null && resultVector == null) {
			searchStatus = -1;
		} else {
			searchStatus = 1;
		}

		notifyListener();
	}

	public void stopSearch() {
		searchEngine.stopSearch();
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	public Vector getResultVector() {
		return resultVector;
	}

	/**
	 * A failing close is printed and ignored, and resultSet is still nulled. The vector is cleared
	 * before being dropped, so a caller still holding it from getResultVector sees it empty.
	 */
	public void clearResultSet() {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}

		resultSet = null;

		if (resultVector != null) {
			resultVector.clear();
			resultVector = null;
		}
	}

	public int getSearchStatus() {
		return searchStatus;
	}

	public void addSearchListener(ISearchListener listener) {
		// Null is ignored, but duplicates are kept. A listener added twice is notified twice, and
		// removeSearchListener drops one occurrence per call.
		if (listener == null) {
			return;
		}

		searchListenerList.add(listener);
	}

	public void removeSearchListener(ISearchListener listener) {
		if (listener == null) {
			return;
		}

		searchListenerList.remove(listener);
	}

	public void removeAllSearchListener() {
		searchListenerList.clear();
	}

	/**
	 * Chooses the callback from searchStatus: 0 calls searchBegin, 1 calls searchDone, -1 calls
	 * searchError, and any other value notifies no one. Listeners are called in the order they
	 * were added.
	 */
	public void notifyListener() {
		if (searchStatus == 0) {
			for (int i = 0; i < searchListenerList.size(); i++) {
				((ISearchListener) searchListenerList.get(i))
						.searchBegin(generalSearch);
			}
		} else if (searchStatus == 1) {
			for (int i = 0; i < searchListenerList.size(); i++) {
				((ISearchListener) searchListenerList.get(i))
						.searchDone(generalSearch);
			}
		} else if (searchStatus == -1) {
			for (int i = 0; i < searchListenerList.size(); i++) {
				((ISearchListener) searchListenerList.get(i)).searchError(
						generalSearch, errorMessage);
			}
		}
	}

	public boolean isAdvancedShown() {
		return mainController.isAdvancedViewModeShown();
	}

	public int getRecordCount() {
		return recordCount;
	}

	public String getStatusMessage() {
		return messageStatus;
	}
}
