package com.lm.common.generalsearch.data;

import java.util.List;

/**
 * This class is storage for record type object data parsed from general search data xml file.
 * 
 * A Map object from the parsing general search data will contain several objects. Each object
 * is <code>RecordType</code> and each of it represents a Record Type.
 * An example of a Record Type:
 *   Symbol : A
 *   Name : Auth Record
 *   Index Type :
 *   	 Topic -> IndexType object
 *       Name -> IndexType object
 *       ...
 */
public class RecordType {
	/**
	 * The RecordType.Symbol element
	 */
	protected char symbol;
	
	/**
	 * The RecordType.Name element
	 */
	protected String name;
	
	/**
	 * List of IndexType object
	 */
	protected List indexType;
	
	/**
	 * List of associate record type character
	 */
	protected List associateRecordType;
	
	/**
	 * RecordType.EnableZ3950 element
	 */
	protected boolean enableZ3950;
	
	/**
	 * List of Z39.50 IndexType object
	 */
	protected List z3950IndexType;
	
	/**
	 * @return Returns the symbol.
	 */
	public char getSymbol() {
		// The symbol is the key under which ParseGeneralSearchData stores this object, with its
		// case as in the file.
		return symbol;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @return Returns the indexType.
	 */
	public List getIndexType() {
		// Null rather than empty when no IndexType is listed. The associated record types list
		// follows the same rule.
		return indexType;
	}

	/**
	 * @return Returns the associateRecordType.
	 */
	public List getAssociateRecordType() {
		return associateRecordType;
	}

	/**
	 * @return Returns the enableZ3950.
	 */
	public boolean isEnableZ3950() {
		return enableZ3950;
	}

	/**
	 * @return Returns the z3950IndexType.
	 */
	public List getZ3950IndexType() {
		// Null when Z3950Indexes is absent or empty. Every entry has searchMode "ANY".
		return z3950IndexType;
	}

}
