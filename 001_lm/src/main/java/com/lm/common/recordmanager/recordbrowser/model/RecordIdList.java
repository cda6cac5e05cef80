/*
 * Keeps an ordered list of search result rows plus a two-level cursor, so a browser can step
 * forward and back through individual record ids, jump to a position, or report where it is. A row
 * holds either one record id or a value id whose count ids are fetched on demand from the
 * GNSEARCH.BIB_SEARCH_BROWSE stored procedure, using the current search expression. systemIndex
 * picks the row and minorIndex the id within it, and the navigation methods and
 * getCurrentUserIndex read or move these two fields.
 */
package com.lm.common.recordmanager.recordbrowser.model;

import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class RecordIdList {
	/**
	 * SearchResultRow objects in insertion order; each row's count is how many positions it
	 * occupies.
	 */
	private ArrayList resultSearchParams;
	
	/**
	 * Sent with every grouped-row lookup, so set it before navigating such rows.
	 */
	private String searchExpression;
	
	private int systemIndex = 0; //stores the index in the search results where we are
	
	private int minorIndex = 0;  //stores the index for a search result. A search result may have more than one record behind it.
	
	public RecordIdList(){
		resultSearchParams = new ArrayList();
		searchExpression = "";
	}
	
	public void addRecordId(int recId){
		// One record takes one position; value id -1 marks that no lookup is needed.
		resultSearchParams.add(new SearchResultRow(recId, -1, 1));
	}
	
	public void addRecordId(int valueId, int count){
		// Record id -1 marks a grouped row whose ids are looked up later by value id.
		resultSearchParams.add(new SearchResultRow(-1, valueId, count));
	}
	
	/**
	 * E.g. rows with counts 1, 3 and 1 give 5 browsable records.
	 */
	public int size(){
		int counter = 0;
		for(int i = 0; i < resultSearchParams.size(); i++){
			counter += ((SearchResultRow) resultSearchParams.get(i)).getCount();
		}
		return counter;
	}
	
	public void resetIndex(){
		systemIndex = 0;
		minorIndex = 0;
	}
	
	/**
	 * minorIndex keeps its old value; call resetIndex first if the new row should start at its
	 * first id.
	 */
	public void setCurrentRowIndexFromSearchResult(int rowIndex){
		systemIndex = rowIndex;
	}
	
	/**
	 * Steps back within a grouped row or to the last id of the previous row. If that row cannot be
	 * read, systemIndex is restored and -1 is returned.
	 */
	public int getPreviousRecordId(){
		if(!hasPreviousRecordId()) return -1;
		int [] recIds = getRecordIdSystemIndex(systemIndex);
		if(recIds == null) recIds = new int[0];
		int output = -1;
		if(recIds.length > 1){
			if(minorIndex == 0){
				//take the last record id in the previous value id
				recIds = getRecordIdSystemIndex(--systemIndex);
				if(recIds == null){
					systemIndex++;
					return -1;
				}
				if(recIds.length > 1){
					minorIndex = recIds.length - 1;
					output = recIds[minorIndex];
				}else{
					output = recIds[0];
					minorIndex = 0;
				}
				
			}else{
				//must be less than the array length because the current output is in it
				output = recIds[--minorIndex];
			}
		}else{
			recIds = getRecordIdSystemIndex(--systemIndex);
			if(recIds == null){
				systemIndex++;
				return -1;
			}
			if(recIds.length > 1){
				minorIndex = recIds.length - 1;
				output = recIds[minorIndex];
			}else{
				output = recIds[0];
			}
		}
		return output;
	}
	
	public boolean hasPreviousRecordId(){
		if(systemIndex == 0 && minorIndex == 0){
			return false;
		}
		return true;
	}
	
	/**
	 * Advances within a grouped row or to the first id of the next row. Past the end or on a
	 * failed lookup, the row move is undone and -1 is returned.
	 */
	public int getNextRecordId(){
		if(!hasNextRecordId()) return -1;
		int [] recIds = getRecordIdSystemIndex(systemIndex);
		if(recIds == null) recIds = new int[0];
		int output = -1;
		if(recIds.length > 1){
			if(minorIndex+1 == recIds.length){
				recIds = getRecordIdSystemIndex(++systemIndex);
				if(recIds == null){
					systemIndex--;
					return -1;
				}
				output = recIds[0];
				minorIndex = 0;
			}else{
				//must be less than the array length because the current output is in it
				output = recIds[++minorIndex];
			}
		}else{
			recIds = getRecordIdSystemIndex(++systemIndex);
			if(recIds == null){
				systemIndex--;
				return -1;
			}
			if(recIds.length > 1){
				minorIndex = 0;
				output = recIds[minorIndex];
			}else{
				output = recIds[0];
			}
		}
		return output;
	}
	
	/**
	 * Loads the current row and possibly the next, so on grouped rows every call reruns the stored
	 * procedure.
	 */
	public boolean hasNextRecordId(){
		int [] recIds = getRecordIdSystemIndex(systemIndex);
		if(recIds == null) return false;
		if(recIds.length > 1){
			if(minorIndex+1 == recIds.length){
				recIds = getRecordIdSystemIndex(systemIndex + 1);
				if(recIds == null) return false;
			}
		}else{
			recIds = getRecordIdSystemIndex(systemIndex + 1);
			if(recIds == null) return false;
		}
		return true;
		
	}
	
	/**
	 * tempIndex is the last position each row covers. E.g. counts 1, 3, 1 and userIndex 2 reach
	 * tempIndex 3 at row 1 and take ids[1]. A position past the total returns 0.
	 */
	public int getRecordId(int userIndex){
		int tempIndex = -1;
		int result = 0;
		for(int i = 0; i < resultSearchParams.size(); i++){
			tempIndex += ((SearchResultRow) resultSearchParams.get(i)).getCount();
			if(userIndex == tempIndex){
				result = (((SearchResultRow) resultSearchParams.get(i)).getRecordId());
				if(result == -1){
					int[] recIds = getRecordIdSystemIndex(i);
					if(recIds == null){
						return -1;
					}
					result = recIds[recIds.length -1];
				}
				break;
			}else if(tempIndex > userIndex){
				int[] recIds = getRecordIdSystemIndex(i);
				if(recIds == null){
					return -1;
				}
				result = recIds[recIds.length -1 - (tempIndex - userIndex)];
				break;
			}
		}
		return result;
	}
	
	/**
	 * E.g. counts 1, 3, 1 at systemIndex 1 and minorIndex 2 give position 3.
	 */
	public int getCurrentUserIndex(){
		int userIndex = 0;
		for(int i = 0; i < systemIndex; i++){
			userIndex += ((SearchResultRow) resultSearchParams.get(i)).getCount();
		}
		userIndex += minorIndex;
		return userIndex;
	}
	
	/**
	 * Returns null for the index one past the last row and for a row whose ids could not be read
	 * (a SQL error; on SQLState 57014 it rolls back instead of printing).
	 */
	private int [] getRecordIdSystemIndex(int sysIndex){
		if(resultSearchParams.size() == sysIndex) return null;
		SearchResultRow row = (SearchResultRow) resultSearchParams.get(sysIndex); 
		if(row.getCount() == 1){
			int [] results = new int[1];
			results[0] = row.getRecordId();
			return results;
		}else{
			//query the stored procedure for the record ids behind this value id
			String spName = "GNSEARCH.BIB_SEARCH_BROWSE";
			ArrayList inputList = new ArrayList();
			ArrayList outputList = new ArrayList();
			inputList.add(searchExpression);
			inputList.add(new Integer(row.getValueId()));
			outputList.add(new Integer(-1));
			outputList.add("");
			ResultSet result = null;
			DbParam dbConnect = DbConfig.getInstance();
			int [] recIdForCountMoreNotFit = new int [1000];
			int size = 0;
			try{
				result = dbConnect.getSPResult(spName, inputList, outputList);
				while(result.next()){
					// The buffer starts at 1000 slots and doubles when full; the loop after the
					// catch trims it to the exact size.
					if(size == recIdForCountMoreNotFit.length){
						int [] grown = new int [size * 2];
						System.arraycopy(recIdForCountMoreNotFit, 0, grown, 0, size);
						recIdForCountMoreNotFit = grown;
					}
					recIdForCountMoreNotFit[size++] = result.getInt("BIBID");					
				}
			}catch(SQLException ee){
				if(!ee.getSQLState().equals("57014")){
					System.err.println("ERROR: while executing search.");
					ee.printStackTrace();
				}else{
					dbConnect.rollback();
				}
				return null;
			}finally{
				dbConnect.releaseStatement(result);
			}
			//copy array for exactly size records
			int [] recIdForCountMore = new int [size];
			for(int i=0; i<size; i++){
				recIdForCountMore[i] = recIdForCountMoreNotFit[i];
			}					
			return recIdForCountMore;
		}
	}
	
	public void setSearchExpression(String exp){
		searchExpression = exp;
	}
	
	public String getSearchExpression(){
		return searchExpression;
	}
}
