package com.lm.catalogue.newedit.model;

import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Flattens a search result into one sequence of record ids. Each row is either a single id or a
 * group whose ids are fetched from the database on demand. systemIndex picks the row and
 * minorIndex the position inside a group.
 */
public class RecordIdList {

	private ArrayList resultSearchParams;
	private int systemIndex = 0;// Need to be initialized to the start.
	private int minorIndex = 0;

	private String searchExpression;

	public RecordIdList() {
		resultSearchParams = new ArrayList();
		searchExpression = "";
	}

	public void addRecordId(int recId) {
		resultSearchParams.add(new SearchResultRow(recId, -1, 1));
	}

	public void addRecordId(int valueId, int count) {
		resultSearchParams.add(new SearchResultRow(-1, valueId, count));
	}

	/**
	 * Counts records, not rows: a group row adds every id it holds.
	 */
	public int size() {
		int counter = 0;
		for (int i = 0; i < resultSearchParams.size(); i++) {
			counter += ((SearchResultRow) resultSearchParams.get(i)).getCount();
		}
		return counter;
	}

	public void resetIndex() {
		systemIndex = 0;
		minorIndex = 0;
	}

	/**
	 * Only the row cursor moves. minorIndex keeps its previous value.
	 */
	public void setCurrentRowIndexFromSearchResult(int rowIndex) {
		systemIndex = rowIndex;
	}

	/**
	 * Steps back inside a group, or else onto the last id of the previous row. At the start it
	 * returns -1 and leaves the cursor unchanged.
	 */
	public int getPreviousRecordId() {
		if (!hasPreviousRecordId()) {
			return -1;
		}
		int[] recIds = getRecordIdSystemIndex(systemIndex);
		// null when the current group's ids could not be read
		if (recIds == null) {
			recIds = new int[0];
		}
		int output = -1;
		if (recIds.length > 1) {
			if (minorIndex == 0) {
				recIds = getRecordIdSystemIndex(--systemIndex);

				if (recIds == null) {
					systemIndex++;// Restore original one
					return -1;
				}
				// recIds.length won't be 1. But just checking for safety.

				if (recIds.length > 1) {
					minorIndex = recIds.length - 1;
					output = recIds[minorIndex];
				} else {
					output = recIds[0];
					minorIndex = 0;
				}
			} else {
				output = recIds[--minorIndex];
			}
		} else {
			recIds = getRecordIdSystemIndex(--systemIndex);
			if (recIds == null) {
				systemIndex++;// Restore original one
				return -1;
			}
			if (recIds.length > 1) {
				minorIndex = recIds.length - 1;
				output = recIds[minorIndex];
			} else {
				output = recIds[0];
			}
		}
		return output;
	}

	public boolean hasPreviousRecordId() {
		if (systemIndex == 0 && minorIndex == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Steps forward inside a group, or else onto the first id of the next row. At the end it
	 * returns -1 and leaves the cursor where it was.
	 */
	public int getNextRecordId() {
		if (!hasNextRecordId()) {
			return -1;
		}
		int[] recIds = getRecordIdSystemIndex(systemIndex);
		// null when the current group's ids could not be read
		if (recIds == null) {
			recIds = new int[0];
		}
		int output = -1;
		if (recIds.length > 1) {
			if (minorIndex + 1 == recIds.length) {
				recIds = getRecordIdSystemIndex(++systemIndex);
				if (recIds == null) {
					systemIndex--;// Decrement it to store original value.
					return -1;
				}
				output = recIds[0];
				minorIndex = 0;
			} else {
				output = recIds[++minorIndex];
			}
		} else {
			recIds = getRecordIdSystemIndex(++systemIndex);
			if (recIds == null) {
				systemIndex--;// Decrement it to store original value.
				return -1;
			}
			// recIds.length won't be 1. But just checking for safety.
			if (recIds.length > 1) {
				minorIndex = 0;
				output = recIds[minorIndex];
			} else {
				output = recIds[0];
			}
		}
		return output;
	}

	/**
	 * For group rows this runs the stored procedure, so each check can cost a database round trip.
	 */
	public boolean hasNextRecordId() {
		int[] recIds = getRecordIdSystemIndex(systemIndex);
		if (recIds == null) {
			return false;
		}
		if (recIds.length > 1) {
			if (minorIndex + 1 == recIds.length) {// Not needed to get
				// recIds. Because
				// there will be another
				// list for sure. But to
				// check for safety. get.
				recIds = getRecordIdSystemIndex(systemIndex + 1);
				if (recIds == null) {
					return false;
				}
			}
		} else {
			recIds = getRecordIdSystemIndex(systemIndex + 1);
			if (recIds == null) {
				return false;
			}
		}
		return true;
	}

	// Given the current row number of the currently active record in the
	// search result,this function returns the record id for that result.
	public int getRecordId(int userIndex) {
		// tempIndex is the flat index of the last id in row i. For example, counts 1,3,1 give
		// 0,3,4. A userIndex of 2 stops at row 1 and reads recIds[3-1-(3-2)], which is recIds[1].
		// A userIndex past the last id returns 0.
		int tempIndex = -1;
		int result = 0;
		for (int i = 0; i < resultSearchParams.size(); i++) {
			tempIndex += ((SearchResultRow) resultSearchParams.get(i)).getCount();
			if (userIndex == tempIndex) {
				result = ((SearchResultRow) resultSearchParams.get(i)).getRecordId();
				// This line makes sure that we don't need to give row index
				// for systemIndex+countMore numbers.
				if (result == -1) {
					int[] recIds = getRecordIdSystemIndex(i);
					// the group's ids could not be read
					if (recIds == null) {
						return -1;
					}
					result = recIds[recIds.length - 1];// Get the last value
				}
				break;
			} else if (tempIndex > userIndex) {
				int[] recIds = getRecordIdSystemIndex(i);
				// null when the group's ids could not be read
				if (recIds == null) {
					return -1;
				}
				result = recIds[recIds.length - 1 - (tempIndex - userIndex)];
				break;
			}
		}
		return result;
	}

	/**
	 * This is the inverse of getRecordId. Counts 1,3,1 with systemIndex 1 and minorIndex 2 give
	 * 1+2=3.
	 */
	public int getCurrentUserIndex() {
		int userIndex = 0;
		for (int i = 0; i < systemIndex; i++) {
			userIndex += ((SearchResultRow) resultSearchParams.get(i)).getCount();
		}
		userIndex += minorIndex;
		return userIndex;
	}

	/**
	 * Returns null for the index one past the last row and for a group whose ids could not be
	 * read (the query failed or was cancelled), and callers treat that as the end. A count-1 row
	 * needs no query. Every call on a group row runs the query again.
	 */
	private int[] getRecordIdSystemIndex(int sysIndex) {
		if (resultSearchParams.size() == sysIndex) {
			return null;
		}
		SearchResultRow row = (SearchResultRow) resultSearchParams.get(sysIndex);
		if (row.getCount() == 1) {
			int[] results = new int[1];
			results[0] = row.getRecordId();
			return results;
		}
		String spName = "GNSEARCH.BIB_SEARCH_BROWSE";

		ArrayList inputList = new ArrayList();
		ArrayList outputList = new ArrayList();

		// Groups are expanded with the current search expression, so it must be set before the
		// cursor reaches a group row.
		inputList.add(searchExpression);
		inputList.add(new Integer(row.getValueId()));

		outputList.add(new Integer(-1));
		outputList.add("");
		ResultSet result = null;
		DbParam dbConnect = DbConfig.getInstance();
		// At most 1000 ids are collected for one group.
		int[] recIdForCountMoreNotFit = new int[1000];
		int size = 0;
		try {
			result = dbConnect.getSPResult(spName, inputList, outputList);
			while (size < recIdForCountMoreNotFit.length && result.next()) {
				recIdForCountMoreNotFit[size++] = result.getInt("BIBID");
			}
		} catch (SQLException ee) {
			if (!ee.getSQLState().equals("57014")) {
				System.err.println("ERROR: while executing search.");
				ee.printStackTrace();
			} else {
				dbConnect.rollback();
				// TODO show it is cancelled.
			}
			return null;
		} finally {
			dbConnect.releaseStatement(result);
		}
		int[] recIdForCountMore = new int[size];
		for (int i = 0; i < size; i++) {
			recIdForCountMore[i] = recIdForCountMoreNotFit[i];
		}
		return recIdForCountMore;
	}

	public void setSearchExpression(String exp) {
		searchExpression = exp;
	}

	public String getSearchExpression() {
		return searchExpression;
	}

}
