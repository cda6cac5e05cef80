/*
 * Describes one advanced search criterion: a joining condition, the record type and field
 * searched, an operator and up to two values. These are filled in by parsing a criteria string.
 */
package com.lm.common.generalsearch;

public interface IAdvancedCriteria
{
	public static final String OPERATOR_AND   = "AND";
	public static final String OPERATOR_OR    = "OR";
	public static final String OPERATOR_BLANK = "";
	
	public abstract char   getRecordType();
	public abstract String getCondition();
	public abstract char   getSearchInRecordType();
	public abstract String getSearchField();
	public abstract String getSearchOperator();	
	public abstract String getSearchValue1();
	public abstract String getSearchValue2();
	
	/**
	 * Returns whether the criteria string was parsed for the given source record type.
	 */
	public abstract boolean parseAdvancedCriteria(char recFrom, String criteria);
	public abstract boolean isValid();
	public abstract String  toString();
}
