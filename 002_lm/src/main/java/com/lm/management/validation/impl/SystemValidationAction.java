package com.lm.management.validation.impl;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.RecordType;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.validator.LMValidator;
import com.lm.common.validator.bean.ValidateResultRecord;
import com.lm.management.validation.model.SystemValidationRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Static helpers that load record IDs, validate each record, and merge the findings into a
 * summary.
 */
public class SystemValidationAction {

	/**
	 * This method calls to the validation function and returns the message.
	 * 
	 * @param recordType
	 *            Record type to validate.
	 * @param limitNumberOfRecord
	 *            Record number to validate.
	 * @return List of SystemValidationRecord.
	 * @see com.lm.management.validation.model.SystemValidationRecord
	 */
	public static List<SystemValidationRecord> startValidationRecord(char recordType,int limitNumberOfRecord){
		List<Integer> idList = new ArrayList<Integer>();
		List<SystemValidationRecord> result = new ArrayList<SystemValidationRecord>();
		// The ID column is the record type's prefix followed by "ID". The view titles its ID
		// column with the same rule.
		String IDColumn = RecordType.getPrefixId(recordType)+"ID";
		String fetchClause = " FETCH FIRST "+limitNumberOfRecord+" ROWS ONLY ";
		
		// DISTINCT and ORDER BY give unique, ascending IDs, so a limit of 50 validates the 50
		// lowest IDs.
		String sql = "SELECT DISTINCT("+IDColumn+") FROM "+Config.getSchema()+"."+RecordType.getBaseTableName(recordType)+" ORDER BY "+IDColumn;
		// Zero or negative means no limit (the view sends -1 for an empty box), so every record is
		// validated.
		if(limitNumberOfRecord > 0){
			sql = sql + fetchClause;	
		}
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try{
			rs = db.retrieveResultSet(sql);
			while(rs.next()){
				idList.add(rs.getInt(IDColumn));
			}	
			// An empty table leaves the result list empty.
			if(idList.size()>0){
				validateRecord(recordType, idList, result);	
			}	
		}catch(SQLException e){
			// SQL errors are logged and not rethrown. Only the ID fetch can throw here, so the
			// caller then gets an empty list.
			Logger.getLogger(SystemValidationAction.class).error("Error while load record id",e);
		}finally{
			// Runs on every path, including after an SQL error.
			db.releaseStatement(rs);
		}
		return result;
	} 

	/**
	 * This method validates the records with the given IDs. 
	 * The validated messages will be listed into the resultList. 
	 * 
	 * 
	 * @param recordType The record type that need to validate.
	 * @param idList The ID to validate
	 * @param outResult The result list of validations. 
	 */
	private static void validateRecord(char recordType,List<Integer> idList,List<SystemValidationRecord> outResult){
		if(idList == null || idList.size() <= 0 || outResult == null){
			return;
		}
		int level = 1;
		int maxError = -1;
		
		// One record object is reused for every ID and each load overwrites it, so only its ID is
		// kept in the output.
		LMRecord record = LMRecordFactory.createLMRecord(recordType);
		for(int i = 0; i < idList.size() ; i++){
			record.setRecordId(idList.get(i));
			int status = RecordOperator.loadRecord(record);
			
			// a record that fails to load is reported with its ID only
			if(status != 1){
				outResult.add(new SystemValidationRecord(record.getRecordId()));
			}else{
				ValidateResultRecord[] records = LMValidator.validateLMRecord(record, level, maxError);
				// Records with no findings are left out, so the output holds only failing or
				// unloadable records.
				if(records.length > 0){
					outResult.add(new SystemValidationRecord(record.getRecordId(), records));
				}	
			}
		}

	}

	/**
	 * This method summarizes all the validations without duplicates. 
	 * The result message will list as a List of ValidateResultRecord object.
	 * 
	 * @param list a List of SystemValidationRecord.
	 * @return The summarized information in a List of ValidateResultRecord.  
	 */
	public static List<ValidateResultRecord> summarizeValidation(List<SystemValidationRecord> list){
		// Duplicates are detected with contains, which uses equals, and the order of first
		// appearance is kept.
		ArrayList<ValidateResultRecord> summary = new ArrayList<ValidateResultRecord>();
		for(int i = 0 ; i < list.size() ; i++){
			ValidateResultRecord[] current = list.get(i).getResultRecord();
			for(int x = 0 ; x < current.length ; x++){
				if(!summary.contains(current[x])){
					summary.add(current[x]);
				}
			}	
		}
		return summary;
	}	

}
