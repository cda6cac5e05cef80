package com.lm.catalogue.newedit;

import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.common.record.LMRecord;

/**
 * Callback interface which defines that the calling class must implement to
 * be a client of classes using this interface
 */
public interface IRBCaller {

	/**
	 * Callback requesting a new record of the specified type be created
	 *
	 * @param recType
	 */
	public void newRecord(char recType);

	/**
	 * Callback requesting that the specified record should be edited
	 *
	 * @param recType
	 */
	public void editRecord(char recType, int recId, RecordIdList recIdList);

	/**
	 * Callback requesting that the specified record should be viewed
	 *
	 * @param recType
	 */
	public void viewRecord(char recType, int recId, RecordIdList recIdList);

	/**
	 * Callback requesting that a copy of the specified record should be made
	 *
	 * @param recType
	 */
	public void copyRecord(char recType, int recId);

	/**
	 * Callback requesting that a copy of the specified Z39.50 record should be made
	 */
	public void copyZ39_50Record(LMRecord lmRec);
	
	/**
	 * Callback requesting that the specified Z39.50 record should be viewed
	 */
	public void viewZ39_50Record(LMRecord lmRec);

	/**
	 * Callback requesting that we delete the specified record
	 *
	 * @param recType
	 * @param recId
	 */
	public int deleteRecord(char recType, int recId);

	/**
	 * Callback requesting that a summary be opened for the given records
	 *
	 * @param mode
	 * @param recIdList
	 */
	public void openSummary(int mode, RecordIdList recIdList);
}
