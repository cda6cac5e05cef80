/*
 * Declares a mutable search expression. It holds a record type, a strategy, an index or Z39.50
 * index type, one or two search values, an ANY or EXACT mode, an optional record-list limit, a
 * list of advanced criteria and a list of Z39.50 server ids. Setters return a boolean result, and
 * the whole expression can be cleared, written out with toString, or rebuilt from a string with
 * parseSearchExpression.
 */
package com.lm.common.generalsearch;

import java.util.List;

public interface ISearchExpression
{
	// STRATEGY for query
	public static final String STRATEGY_RECORDID 	 = "RECORDID";
	public static final String STRATEGY_RANGE    	 = "RANGE";
	public static final String STRATEGY_INDEX        = "INDEX";
	public static final String STRATEGY_RECORDLIST	 = "RECORDLIST";
	public static final String STRATEGY_EXPRESSION 	 = "EXPRESSION";
	/**
	 * Uses the same strategy names as IDataLookUp but has no ADVANCED strategy here, and its
	 * search modes have no BOTH.
	 */
	public static final String STRATEGY_Z3950 
													 = "Z3950";
	// SEARCH MODE under 'ANY' or 'EXACT' frame combination
	public static final String SEARCHMODE_ANY 		 = "ANY";
	public static final String SEARCHMODE_EXACT      = "EXACT";
	
	public char[]   getAvailableRecordType();
	public String[] getAvailableStrategy();
	public String[] getAvailableIndexType();
	public String[] getAvailableZ3950IndexType();
	public char 	getRecordType();
	public String 	getStrategy();
	public String 	getIndexType();
	public String 	getZ3950IndexType();
	public String 	getSearchValue();
	/**
	 * The second value is optional; check hasSecondSearchValue before reading it.
	 */
	public boolean 	hasSecondSearchValue();
	public String 	getSecondSearchValue();
	public String 	getAnyOrExact();
	/**
	 * Check hasLimitByRecordList before using getLimitByRecordListID.
	 */
	public boolean  hasLimitByRecordList();
	public int 	  	getLimitByRecordListID();
	public boolean  hasAdvancedCriteria();
	public List     getAdvancedCriteriaList();
	public int[]    getZ3950ServerIDList();

	public boolean setRecordType(char recordType);
	public boolean setStrategy(String strategy);
	public boolean setIndexType(String indexType);
	public boolean setZ3950IndexType(String z3950IndexType);
	public boolean setValueSearch(String value);
	public boolean setValueSearch(String[] range);
	public boolean setAnyOrExact(String searchMode);
	public boolean setLimitByRecordListID(int recordListID);
	/**
	 * Criteria can be added one at a time or as an array, and removed by index, by object, or all
	 * at once.
	 */
	public boolean addAdvancedCriteria(IAdvancedCriteria advancedCriteria);
	public boolean addAdvancedCriteria(IAdvancedCriteria[] advancedCriteria);
	public boolean removeAdvancedCriteria(int index);
	public boolean removeAdvancedCriteria(IAdvancedCriteria advancedCriteria);
	public boolean removeAllAdvancedCriteria();
	public boolean setZ3950ServerIDList(int[] z3950ServerIDList);
	public boolean addZ3950ServerID(int z3950ServerID);
	
	public boolean  clearAllExpression();
	public String   toString();
	public boolean 	parseSearchExpression(String expression);
}
