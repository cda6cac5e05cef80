/*
 * Declares read-only lookups over search settings, keyed by a one-character record type. They
 * report the available strategies, index types, Z39.50 index types and servers, associated record
 * types, record fields and MARC tags. For the EXPRESSION strategy they also give detail objects
 * and, for each field, a data type and its conditions. Matching isValid methods let callers check
 * a choice before using it.
 */
package com.lm.common.generalsearch;

import com.lm.common.generalsearch.data.IndexType;
import com.lm.common.generalsearch.data.RecordType;
import com.lm.common.generalsearch.data.Z3950Server;

public interface IDataLookUp
{
	// STRATEGY for query
	public static final String[] ALLSTRATEGY = {"RECORDID","RANGE", "INDEX", "RECORDLIST", "EXPRESSION", "Z3950" };	
	public static final String STRATEGY_RECORDID   	  	 = "RECORDID";
	public static final String STRATEGY_RANGE   	  	 = "RANGE";
	public static final String STRATEGY_INDEX     	  	 = "INDEX";
	public static final String STRATEGY_RECORDLIST	  	 = "RECORDLIST";
	public static final String STRATEGY_EXPRESSION	  	 = "EXPRESSION";
	public static final String STRATEGY_Z3950     	  	 = "Z3950";
	public static final String STRATEGY_ADVANCED 	  	 = "ADVANCED";
	
	// SEARCH MODE under 'ANY' or 'EXACT' frame combination
	public static final String SEARCHMODE_ANY 		  	 = "ANY";
	public static final String SEARCHMODE_EXACT    	  	 = "EXACT";
	public static final String SEARCHMODE_BOTH     	  	 = "BOTH";
	
	// common functions
	public String 		 getRecordTypeFullName(char recordType);
	public char[]		 getAvailableRecordType();
	public String[]  	 getAvailableStrategy(char recordType);
	public String[]  	 getAvailableIndexType(char recordType);
	public String[]  	 getAvailableZ3950IndexType(char recordType);
	public String 		 getValidationOfAnyOrExact(char recordType, String strategy);
	public char[]		 getAssociatedRecordType(char recordType);
	/**
	 * Z39.50 servers are identified by int ids, which getZ3950ServerData resolves to a Z3950Server
	 * for the same record type.
	 */
	public int[]		 getAvailableZ3950ServerID(char recordType);
	
	// common functions for EXPRESSION strategy
	public RecordType 	 getRecordTypeData(char recordType);
	public IndexType  	 getIndexTypeData(char recordType, String indexType);
	public IndexType  	 getZ3950IndexTypeData(char recordType, String indexType);
	public Z3950Server   getZ3950ServerData(char recordType, int serverID);
	public String[]	  	 getAvailableRecordField(char recordType);
	public String[]	  	 getAvailableMARCTag(char recordType);
	/**
	 * Takes either a record field name or a MARC tag, as returned by getAvailableRecordField or
	 * getAvailableMARCTag.
	 */
	public char		  	 getDataType(char recordType, String recFieldOrRecMarcTag);
	public String[]	  	 getAvailableCondition(char recordType, String recFieldOrRecMarcTag);
	
	public boolean 		 isValidRecordType(char recordType);
	public boolean		 isValidStrategy(char recordType, String strategy);
	public boolean		 isValidIndexType(char recordType, String indexType);
	public boolean		 isValidZ3950IndexType(char recordType, String z3950IndexType);
	public boolean		 isValidAssociatedRecordType(char recordType, char associatedRecordType);
	public boolean		 isValidZ3950ServerID(char recordType, int z3950ServerID);
	public boolean		 isValidRecFieldOrRecMarcTag(char recordType, String recFieldOrRecMarcTag);	
}
