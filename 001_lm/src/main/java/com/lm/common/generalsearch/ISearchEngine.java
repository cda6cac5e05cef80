/*
 * Declares the engine that runs queries once it is given an IGeneralSearchConfig. It returns a
 * ResultSet for ordinary, browse and previous/next queries and a Vector from searchZ39. It also
 * reports the record count, a status message and whether the last search was a Z39.50 search.
 */
package com.lm.common.generalsearch;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public interface ISearchEngine
{
	public abstract void 		setGeneralSearchConfig(IGeneralSearchConfig generalSearchConfig);
	/**
	 * Database failures are thrown as SQLException rather than reported through the status
	 * message.
	 */
	public abstract ResultSet 	search(ISearchExpression searchExpression) throws SQLException;
	public abstract Vector 		searchZ39(ISearchExpression searchExpression);
	public abstract void 		stopSearch();
	public abstract void 		setResultMode(String resultMode);
	public abstract int 		getRecordCount();
	public abstract String 		getStatusMessage();
	public abstract boolean 	isZ39Search();
	public abstract ResultSet 	queryGroupedRecordByValueID(char recordType, ISearchExpression searchExpression, int recordIDToStart);
	public abstract ResultSet 	queryPreviousNextByRecordID(char base_RecordType, char searchFlag, int recordID);
	public abstract ResultSet 	queryPreviousNextByIndex(char base_RecordType, char searchFlag, String indexType, String value);
}
