package com.lm.common.generalsearch.impl;

import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.generalsearch.IAdvancedCriteria;
import com.lm.common.generalsearch.IGeneralSearchConfig;
import com.lm.common.generalsearch.ISearchEngine;
import com.lm.common.generalsearch.ISearchExpression;
import com.lm.common.generalsearch.impl.common.FormatSearchValue;
import com.lm.common.z39.Z3950Client;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A search engine configured by a {@link IGeneralSearchConfig}.
 * <p>
 * <b>Note:</b>
 * There are two ways of searching, searching using SQL and searching using Z39.50. SQL search will be executed
 * by stored procedure in database, the result will be returned as a ResultSet object. While Z39.50 search will
 * be executed by a Z39.50 client, the result will be returned as a Vector object. The method of retrieving record
 * information will be much different according to the search performed.
 */
public class SearchEngine implements ISearchEngine {

	/**
	 * Indicates whether using a Z3950 search.
	 */
	protected volatile boolean z39Search = false;
	
	/**
	 * Contains a current connection object.
	 */
	protected volatile DbParam db;
	/**
	 * string value indicate that whether search with NORMAL or BROWSE mode. Default value is NORMAL.
	 */
	protected String resultMode = "NORMAL";
	
	/**
	 * The record count of the latest search.
	 */
	protected int resultCount;
	/**
	 * The status message return from DBMS.
	 */
	protected String statusMessage;
	
	private static Logger logger = Logger.getLogger(SearchEngine.class);
	
	/**
	 * Creates a new instance of SearchEngine (private default constructor to disallow instantiation).
	 */
	private SearchEngine() {
	}
	
	/**
	 * Creates a new search engine with specified configuration.
	 *
	 * @param gsConfig the configuration to be used by search engine.
	 */
	public static SearchEngine createSearchEngine(IGeneralSearchConfig gsConfig) {
		// A null configuration is logged and yields null rather than an exception, so callers must
		// check the returned engine.
		if (gsConfig == null) {
			logger.error("ERROR: cannot create search engine (no GeneralSearchConfig is specified).");
			return null;
		}
		SearchEngine searchEngine = new SearchEngine();
		searchEngine.gsConfig = gsConfig;
		return searchEngine;
	}

	/**
	 * General search configuration.
	 */
	protected IGeneralSearchConfig gsConfig;
	/**
	 * Set the configuration to be used by this search engine.
	 *
	 * @param gsConfig the configuration to be used.
	 *
	 */
	public void setGeneralSearchConfig(IGeneralSearchConfig gsConfig) {
		// A null argument is ignored and the current configuration is kept.
		if (gsConfig != null)
			this.gsConfig = gsConfig;
	}
	
	/**
	 * Calls stored procedure from database and search with the given search Expression.
	 * Search result info with status message will be set if the search is succeed.
	 * A null value of {@link ResultSet} will be returned if search fail.
	 *
	 * @param  searchExpr	the search expression object.
	 *
	 * @return				a {@link ResultSet} object.
	 */
	public ResultSet search(ISearchExpression searchExpr) {
		// Cleared so that stopSearch will try to cancel this database call.
		z39Search = false;
		// The record type is matched case-sensitively against lower-case letters. Any other value
		// maps to no procedure, and the search returns null.
		String spName = "";
		
		// Stored Procedure Name
		if (searchExpr.getRecordType() == 'b') {
			spName = "GNSEARCH.BIB_SEARCH";
		} else if (searchExpr.getRecordType() == 'i') {
			spName = "GNSEARCH.ITEM_SEARCH";
		} else if (searchExpr.getRecordType() == 'a') {
			spName = "GNSEARCH.AUTH_SEARCH";
		} else if (searchExpr.getRecordType() == 'p') {
			spName = "GNSEARCH.PTN_SEARCH";
		} else if (searchExpr.getRecordType() == 'h') {
			spName = "GNSEARCH.HOLDING_SEARCH";
		} else if (searchExpr.getRecordType() == 's') {
			spName = "GNSEARCH.ISSUE_SEARCH";
		} else if (searchExpr.getRecordType() == 'c') {
			spName = "GNSEARCH.CHECKIN_SEARCH";
		} else {
			spName = null;
		}
		
		if (spName == null) {
			logger.error("ERROR: no stored procedure supported.");
			return null;
		}
		
		// getSPResult fills outputList in place. Slot 0 is read back as an Integer count and slot
		// 1 as a String status, so the placeholders must keep this order and type.
		List<Object> inputList = new LinkedList<Object>();
		List<Object> outputList = new LinkedList<Object>();
		
		// ===== Pass parameter to stored procedure =====
		outputList.add(new Integer(0));
		outputList.add("out2");
		String searchExpression = searchExpr.toString();
		// Positional inputs: the expression string first, then NORMAL or BROWSE.
		inputList.add(searchExpression);
		inputList.add(resultMode);
		
		ResultSet result = null;
		try {
			// Kept in the field, not a local, so stopSearch can cancel the running call.
			db = DbConfig.getInstance();
			result = db.getSPResult(spName, inputList, outputList);
			resultCount			= ((Integer)outputList.get(0)).intValue();
			statusMessage		= (String)outputList.get(1);
		} catch (SQLException e) {
			/* 
			 * We usually treat a stopped search as not an error. 
			 * As result, threat it as logger debug only. 
			 */
			logger.debug("Stop search.", e);
			// if error is NOT due to a user stopping the search.
			if (! e.getSQLState().equals("57014")) {
				logger.error("ERROR: while executing search.", e);
			} else {
				// On cancellation the transaction is rolled back and null is returned.
				db.rollback();
			}
		}
		// After any SQLException, result is null, and resultCount and statusMessage still hold the
		// previous search's values.
		return result;
	}
	
	/**
	 * Calls appropriate external Z3950 server and search with the given Z3950 search expression and 
	 * appropriate index type available of the connected Z3950 server. On failure statusMessage is set to
	 * an error message and an empty {@link Vector} object will be returned. Otherwise a {@link Vector} object
	 * contain MARC result will be returned.
	 *
	 * @param searchExpr the search expression object.
	 *
	 * @return a {@link Vector} object contain MARC result.
	 */
	
	public Vector searchZ39(ISearchExpression searchExpr) {
		Vector rsVector = new Vector();
		
		// Counters are reset and the flag is set up front, so stopSearch does nothing while
		// servers are queried.
		resultCount = 0;
		statusMessage = "";
		z39Search = true;
		
		ResultSet rs = null;
		
		try {
			int[] zServerIDList = searchExpr.getZ3950ServerIDList();
			// Builds the IN list from the IDs; for example, {3, 7} gives "(3,7)". Only int values
			// are concatenated.
			String sqlServerList = "(";
			for (int i = 0; i < zServerIDList.length; i++)
				sqlServerList = sqlServerList + zServerIDList[i] + (i == (zServerIDList.length -1) ? ")" : ",");
			
			db = DbConfig.getInstance();
			rs = db.retrieveResultSet("SELECT \"IP\", \"PORT\", \"DB_NAME\", \"ENCODING\" FROM " + Config.getSchema() + ".Z39CONNECTION WHERE \"ID\" IN " + sqlServerList);
			
			// Counts rows actually found. IDs with no Z39CONNECTION row are skipped, and rows
			// arrive in database order, not in the order of zServerIDList.
			int maxServerAvailable = 0;
			String ip[] = new String[zServerIDList.length];
			int port[] = new int[zServerIDList.length];
			String database[] = new String[zServerIDList.length];
			char encoding[] = new char[zServerIDList.length];
			
			while (rs.next()) {
				ip[maxServerAvailable] = rs.getString("IP");
				port[maxServerAvailable] = rs.getInt("PORT");
				database[maxServerAvailable] = rs.getString("DB_NAME");
				// Only the first character of ENCODING is kept. It becomes part of every attribute
				// string for that server.
				encoding[maxServerAvailable] = rs.getString("ENCODING").charAt(0);
				maxServerAvailable++;
			}
			db.releaseStatement(rs);
			
			String searchExpression[] = new String[zServerIDList.length];
			for (int eachServer = 0; eachServer < maxServerAvailable; eachServer++) {
				logger.debug("IP:" + ip[eachServer]);
				logger.debug(":" + port[eachServer]);
				logger.debug("/" + database[eachServer]);
				logger.debug(", " + encoding[eachServer]);
				logger.info(ip[eachServer]);
				Z3950Client zClient = new Z3950Client(ip[eachServer], port[eachServer], database[eachServer], encoding[eachServer]);
				zClient.connect();
				
				System.out.println("Connection = " + zClient.isConnected());
				// A server that fails to connect is skipped without an error and adds nothing to
				// resultCount.
				if (zClient.isConnected()) {
					try {
					zClient.setPreferredRecordSyntax("1.2.840.10003.5.10");
					
					// Convert search expression
					 searchExpression[eachServer] = convertToZ39Search(searchExpr,encoding[eachServer],zClient);
					logger.debug("Z39.50 STRING=" + searchExpression[eachServer]);
					zClient.search(searchExpression[eachServer]);
					// resultCount sums every server's hit count, which can exceed the number of
					// records actually fetched below.
					resultCount += zClient.getResultCount();
					System.out.println("Result = " + zClient.getResultCount());
					
					// Fetches records 1 to min(limit, hits) from each server; for example, a limit
					// of 50 with 12 hits fetches 12. The limit from LmConfig must parse as an int,
					// otherwise NumberFormatException ends the whole search.
					rsVector.addAll(zClient.getResultArrayList(1,Math.min(Integer.parseInt(LmConfig.getValue(1)),zClient.getResultCount())));
					
					} finally {
						zClient.disconnect();
					}
				}
			}
		} catch (Exception e) {
			// Any failure on any server discards records already gathered from the others.
			// resultCount is not reset and may still hold hits counted before the failure.
			statusMessage = "Error.";
			logger.error(statusMessage, e);
			rsVector = new Vector();
		} finally {
			db.releaseStatement(rs);
		}
		
		return rsVector;
	}
	
	/*
	 * Returns the search expression with appropriate strategy in type in of Z39.50. Advanced search will be 
	 * supported if available.
	 *
	 * @param  searchExpr	the search expression object.
	 *
	 * @return				a string value of appropriate Z39.50 search value which contain all available
	 *						search option and with searchValue in appropriate index type.
	 */
	
	@Deprecated
	protected String convertToZ39Search(ISearchExpression searchExpr) {
		
		// This variant passes a blank as the encoding character, so a title search gets the
		// attribute "/ =4".
		String searchValue = searchExpr.getSearchValue().trim();
		String indexType = searchExpr.getZ3950IndexType();
		String zSearchValue = makeRPN(searchValue, convertZ39Attribute(indexType, ' '));
		IAdvancedCriteria adv;
		// add to advanced search support
		if (searchExpr.hasAdvancedCriteria()) {
			
			List allAdvancedCriteria = searchExpr.getAdvancedCriteriaList();
			for (int i = 0; i < allAdvancedCriteria.size(); i++) {
		    	
				adv = (IAdvancedCriteria) allAdvancedCriteria.get(i);
				String field = adv.getSearchField();
				String value = makeRPN(FormatSearchValue.normalizeSearchValue(adv.getSearchValue1(), field, "ANY", false), convertZ39Attribute(field, ' '));
				String operator = adv.getSearchOperator().toLowerCase();
				zSearchValue = zSearchValue + " " + value + " " + operator ;
			}
		}
		zSearchValue = zSearchValue.trim();
		zSearchValue = zSearchValue.replaceAll("\\s+", " ");
		return zSearchValue;
	}
	/**
	 * Each advanced criterion appends its term followed by its lower-cased operator, so operators
	 * follow their operands. The final replaceAll collapses the doubled and trailing blanks left
	 * by makeRPN and the concatenation.
	 */
	protected String convertToZ39Search(ISearchExpression searchExpr, char encoding, Z3950Client zClient) {
		
		String searchValue = searchExpr.getSearchValue().trim();
		String indexType = searchExpr.getZ3950IndexType();
		String zSearchValue = makeRPN(searchValue, convertZ39Attribute(indexType, encoding));
		IAdvancedCriteria adv;
		// add to advanced search support
		if (searchExpr.hasAdvancedCriteria()) {
			
			List allAdvancedCriteria = searchExpr.getAdvancedCriteriaList();
			for (int i = 0; i < allAdvancedCriteria.size(); i++) {
		    	
				adv = (IAdvancedCriteria) allAdvancedCriteria.get(i);
				String field = adv.getSearchField();
				String value = makeRPN(FormatSearchValue.normalizeSearchValue(adv.getSearchValue1(), field, "ANY", false), convertZ39Attribute(field, encoding));
				String operator = adv.getSearchOperator().toLowerCase();
				zSearchValue = zSearchValue + " " + value + " " + operator ;
			}
		}
		zSearchValue = zSearchValue.trim();
		zSearchValue = zSearchValue.replaceAll("\\s+", " ");
		return zSearchValue;
	}
	
	
	/*
	 * Convert the search value to Reverse Polish Notation form.
	 *
	 * @param searchValue the quoted search terms joined by operators.
	 * @param attr string value of attribute appended to each term.
	 *
	 * @return a converted search value.
	 */
	private String makeRPN(String searchValue, String attr) {

	    // searchValue must consist of double-quoted terms, and the text before each opening quote
	    // is taken as the operator. An empty value leaves valueStack empty for the pop below. A
	    // missing or unmatched quote makes substring throw StringIndexOutOfBoundsException.
	    String rpnSearchValue = "";
	    Stack valueStack = new Stack();
	    Stack operatorStack = new Stack();
	    int startPos = 0;
	    int stopPos = 0;

	    while (searchValue.length() != 0) {
		startPos = searchValue.indexOf('\"');
		if (startPos > 0)
		    operatorStack.push(searchValue.substring(0, startPos));
		stopPos = searchValue.indexOf('\"', startPos + 1);
		valueStack.push(searchValue.substring(startPos, stopPos + 1) + attr);
		searchValue = searchValue.substring(stopPos + 1); //reset to next
	    }

	    // Default no operator
	    rpnSearchValue = "" +valueStack.pop();

	    // Terms are joined from the right, and each popped operator is appended after the growing
	    // string. With attr "/u=4", the input "a" & "b" | "c" gives "a"/u=4 "b"/u=4 "c"/u=4 or
	    // and, meaning a and (b or c). Operators other than &, | and &NOT are dropped, but their
	    // terms are kept.
	    while (!valueStack.empty()) {
		rpnSearchValue = valueStack.pop() + " " + rpnSearchValue;
		if(!operatorStack.empty()){
		    String operator = (String)operatorStack.pop();
		    operator = operator.trim();
		    if (operator.equals("&"))
			rpnSearchValue += " and ";
		    else if (operator.equals("|"))
			rpnSearchValue += " or ";
		    else if (operator.equalsIgnoreCase("&NOT"))
			rpnSearchValue += " and not ";
		}
	    }
	    return rpnSearchValue;
	}

	/*
	 * Returns the converted number attribute of the given index type.
	 *
	 * @param indexType string value of z39 index type. i.e. Z3950TITLE, Z3950ANY.
	 * @param encoding the encoding character of the server.
	 *
	 * @return the converted attribute matching with the given index type.
	 */
	private String convertZ39Attribute(String indexType, char encoding) {

	    // Matching is case-insensitive. Z3950ANY and any unlisted type get the same number as
	    // Z3950KEYWORD. For example, Z3950ISBN with encoding 'u' gives "/u=7".
	    if (indexType.equalsIgnoreCase("Z3950TITLE")) // Title
		return "/" + encoding + "=4";
	    else if (indexType.equalsIgnoreCase("Z3950AUTHOR")) //Author
		return "/" + encoding + "=1003";
	    else if (indexType.equalsIgnoreCase("Z3950SUBJECT")) //Subject
		return "/" + encoding + "=21";
	    else if (indexType.equalsIgnoreCase("Z3950KEYWORD")) //Keyword
		return "/" + encoding + "=1016";
	    else if (indexType.equalsIgnoreCase("Z3950ISBN"))// ISBN
		return "/" + encoding + "=7";
	    else 
		return "/" + encoding + "=1016";
	}

	/**
	 * Stops current search search operation by retrieve a reference to the underlying database connection 
	 * and having it cancel its current operation.
	 *
	 */
	public synchronized void stopSearch() {
		// Only database searches can be cancelled; a Z39.50 search runs to completion. The
		// connection cancelled is the one last stored in db by search or
		// queryGroupedRecordByValueID.
		if (! z39Search) {
			if (db != null) {
				try {
					db.cancelCallable();
				} catch (SQLException e) {
					// discard error if this error raise from stop search
					if (e.getErrorCode() != -952) {
						logger.error("Exception not from stop searching.", e);
					}
				}
			}
		}
	}

	/**
	 * Set the search result with BROWSE or NORMAL option. Default option will be NORMAL.
	 *
	 * @param mode search result mode.
	 *
	 * @see #resultMode
	 */
	public void setResultMode(String mode) {
		// Null or any other value leaves the current mode unchanged.
		if (mode != null && mode.equalsIgnoreCase("NORMAL"))
			resultMode = "NORMAL";
		else if (mode != null && mode.equalsIgnoreCase("BROWSE"))
			resultMode = "BROWSE";
	}
	
	/**
	 * Return the resultCount of the latest search.
	 *
	 * @return The number of value contained in resultCount.
	 *
	 * @see #resultCount
	 */
	public int getRecordCount() {
		return resultCount;
	}

	/**
	 * Return the statusMessage of the latest search.
	 *
	 * @return The value contained in statusMessage.
	 *
	 * @see #statusMessage
	 */
	public String getStatusMessage() {
		return statusMessage;
	}

	/**
	 * Check whether is using Z39.50 search.
	 *
	 * @see #z39Search
	 */
	public synchronized boolean isZ39Search() {
		return z39Search;
	}
	
	/**
	 * Retrieves the records grouped under the given value ID from DBMS stored procedure.
	 * A null value of {@link ResultSet} will be returned if any exception occur.
	 *
	 * @param recordType the single-character record type.
	 * @param expr the search expression object.
	 * @param valueID the record value ID of the item which is highlight and need to return.
	 *
	 * @return a {@link ResultSet} object.
	 */
	public ResultSet queryGroupedRecordByValueID(char recordType, ISearchExpression expr, int valueID) {
		// Only record types 'b' and 'a' have a browse procedure, and the type is taken from expr.
		// Any other type returns null without logging.
		String spName = "";
		
		// Stored Procedure Name
		if (expr.getRecordType() == 'b') {
			spName = "GNSEARCH.BIB_SEARCH_BROWSE";
		} else if (expr.getRecordType() == 'a') {
			spName = "GNSEARCH.AUTH_SEARCH_BROWSE";
		} else {
			return null;
		}
		
		if (spName == null) {
			logger.error("ERROR: no stored procedure supported.");
			return null;
		}
		
		List<Object> inputList = new LinkedList<Object>();
		List<Object> outputList = new LinkedList<Object>();
		
		// ===== Pass parameter to stored procedure =====
		// Input Param
		String searchExpression = expr.toString();
		// The inputs here are the expression and the value ID. The two output slots follow the
		// same Integer-then-String layout as in search.
		inputList.add(searchExpression);
		inputList.add(valueID);
		
		// Output Param
		outputList.add(new Integer(0));
		outputList.add("out2");
		
		ResultSet result = null;
		try {
			db = DbConfig.getInstance();
			result = db.getSPResult(spName, inputList, outputList);
			resultCount		= ((Integer)outputList.get(0)).intValue();
			statusMessage	= (String)outputList.get(1);
		} catch (SQLException e) {
			// if error is NOT due to a user stopping the search.
			if (! e.getSQLState().equals("57014")) {
				logger.error("ERROR: while executing search.", e);
			} else {
				logger.debug("Search stop, try to rollback from queryGroupedRecordByValueID method.");
				db.rollback();
			}
		}
		return result;
	}
	
	/**
	 * Retrieves the next/previous record information from specified table by given record ID from DBMS stored procedure.
	 * A null value of {@link ResultSet} will be returned if any exception occur.
	 *
	 * @param recType the single-character record type.
	 * @param prevNext the single-character indicate to retrieve previous or next record information from table.
	 * @param recordID the record ID of the item which is called by user to query.
	 *
	 * @return a {@link ResultSet} object.
	 */
	public ResultSet queryPreviousNextByRecordID(char recType, char prevNext, int recordID) {
		ResultSet result = null;
		try {
			// A local connection, not the field, so stopSearch cannot cancel this call.
			DbParam db = DbConfig.getInstance();
			ResultSet rs = null;
			
			Vector inputList = new Vector();
			Vector outputList = new Vector();
			
			// Input Param
			inputList.add(prevNext + "");
			// Positional inputs: prevNext and recType as one-character strings, then the record ID
			// and the result mode.
			inputList.add(recType + "");
			inputList.add(new Integer(recordID));
			inputList.add(resultMode);
			
			// Output Param
			outputList.add(new Integer(0));
			outputList.add("out2");
			
			rs = db.getSPResult("GNSEARCH.PRVNXT_RECID", inputList, outputList);
			
			// the result count return inside here is useless, but use to determine whether next and previous is null.
			// if the next and previous is null, the result count will be 0.
			resultCount		= ((Integer)outputList.get(0)).intValue();
			statusMessage	= (String)outputList.get(1);
			
			result = rs;
		} catch (SQLException e) {
			// Any failure resets the count to 0, which callers read as no neighbouring record.
			resultCount = 0;
			statusMessage = "Error.";
			// discard error if this error raise from stop search
			if (e.getErrorCode() != -952) {
				logger.error("ERROR: Not from stop search.", e);
			}
		} catch (Exception e) {
			resultCount = 0;
			statusMessage = "Error.";
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Retrieves the next/previous record information by searching with the given search value in specified 
	 * table by given index from DBMS stored procedure.
	 * A null value of {@link ResultSet} will be returned if any exception occur.
	 *
	 * @param recType the single-character record type.
	 * @param prevNext the single-character indicate to retrieve previous or next record information from table.
	 * @param indexType the string value of index type.
	 * @param searchValue the string value of search value.
	 *
	 * @return a {@link ResultSet} object.
	 */
	public ResultSet queryPreviousNextByIndex(char recType, char prevNext, String indexType, String searchValue) {
		ResultSet result = null;
		
		String newSearchWords = searchValue;
		try {
			DbParam db = DbConfig.getInstance();
			ResultSet rs = null;
			Vector inputList = new Vector();
			Vector outputList = new Vector();
			
			// Input Param
			inputList.add(prevNext + "");
			inputList.add(newSearchWords);
			inputList.add(indexType);
			inputList.add(resultMode);
			
			outputList.add(new Integer(0));
			outputList.add("out2");
			
			// For 'c' or any other type, no procedure runs. The untouched placeholders are then
			// read back, so resultCount becomes 0, statusMessage becomes "out2", and null is
			// returned.
			if (recType == 'b') {
				rs = db.getSPResult("GNSEARCH.PRVNXT_BIB_INDEX", inputList, outputList);
			} else if (recType == 'i') {
				rs = db.getSPResult("GNSEARCH.PRVNXT_ITEM_INDEX", inputList, outputList);
			} else if (recType == 'a') {
				rs = db.getSPResult("GNSEARCH.PRVNXT_AUTH_INDEX", inputList, outputList);
			} else if (recType == 'p') {
				rs = db.getSPResult("GNSEARCH.PRVNXT_PTN_INDEX", inputList, outputList);
			} else if (recType == 'h') {
				rs = db.getSPResult("GNSEARCH.PRVNXT_HOLDING_INDEX", inputList, outputList);
			} else if (recType == 's') {
				rs = db.getSPResult("GNSEARCH.PRVNXT_ISSUE_INDEX", inputList, outputList);
			} 
			
			// the result count return inside here is useless, but use to determine whether next and previous is null.
			// if the next and previous is null, the result count will be 0.
			resultCount		= ((Integer)outputList.get(0)).intValue();
			statusMessage	= (String)outputList.get(1);
			
			result = rs;
		} catch (SQLException e) {
			resultCount = 0;
			statusMessage = "Error.";
			// discard error if this error raise from stop search
			if (e.getErrorCode() == -952) {
			  //Ignore. This is a stop search, not an error.
			} else {
			  logger.error("ERROR: Not from stop search.", e);
			}
		} catch (Exception e) {
			resultCount = 0;
			statusMessage = "Error.";
			logger.error("ERROR: Other exception from previousNext.", e);
		}
		return result;
	}
}
