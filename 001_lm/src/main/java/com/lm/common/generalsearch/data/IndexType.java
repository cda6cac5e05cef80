package com.lm.common.generalsearch.data;

/**
 * This class is storage for an index type parsed from the general search data xml file:
 * an IndexType element of a RecordType (or of its Z39.50 index list).
 */
public class IndexType {
	/**
	 * The IndexType name attribute
	 */
	protected String name;

	/**
	 * The IndexType text, shown to the user
	 */
	protected String caption;

	/**
	 * The IndexType type attribute
	 */
	protected String type;

	/**
	 * The IndexType length attribute
	 */
	protected int length;

	/**
	 * The IndexType searchmode attribute
	 */
	protected String searchMode;

	public String getName() {
		return name;
	}

	public String getCaption() {
		return caption;
	}

	public String getType() {
		return type;
	}

	public int getLength() {
		return length;
	}

	public String getSearchMode() {
		return searchMode;
	}
}
