/*
 * Loads, saves, deletes and links catalogue records through static methods that share a loader and
 * the inherited db handle taken from DbConfig.getInstance(). initial() must run first, because it
 * builds the loader and the statement and item helpers that the other methods rely on. Each save
 * or delete opens a savepoint and wraps the old and new record in a DeltaRecord. It then updates
 * the base table, computes access points and updates tables for MARC types, or calls item-specific
 * helpers for items, and calls rollbackError when a step fails. The attach, detach and
 * update-attach methods edit the BIB link table chosen by getTableInitial for the related record
 * type.
 */
package com.lm.common.recordmanager;

import com.lm.circulation.reservation.ReserveWorkflow;
import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.common.db.DbConfig;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.FileOperator;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.record.DeltaRecord;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.record.MarcRecord;
import com.lm.common.recordmanager.savespecific.ItemRelatedOperator;
import com.lm.common.validator.CallNumberVerify;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.marc4j.marc.Record;

public class RecordOperator extends RecordOperatorExt {

	/**
	 * Null until initial() runs, so every load call, template load and group computation needs
	 * initial() to have been called first.
	 */
	private static LMRecordLoader loader;

	// loadRecord return status
	public final static int STATE_LOAD_COMPLETE   = 1;
	/**
	 * -1 is also the value of STATE_SAVE_INCOMPLETE, so a load result can be compared with either
	 * constant.
	 */
	public final static int STATE_LOAD_INCOMPLETE  = -1;
	public final static int STATE_LOAD_NORECORD   = -2;
	
	// saveRecord return status
	public final static int STATE_SAVE_COMPLETE   = 1;
	/**
	 * Callers receive these in a SaveReport; 0 is used only when the original and new record
	 * compare equal and nothing is written.
	 */
	public final static int STATE_SAVE_INCOMPLETE  = -1;
	public final static int STATE_SAVE_NOCHANGE   = 0;

	/**
	 * Letters passed to updateTable; updateBaseTable receives the same letters as literals 'a',
	 * 'c' and 'd'.
	 */
	public final static char ACTION_INSERT = 'a';
	public final static char ACTION_DELETE = 'd';
	public final static char ACTION_UPDATE = 'c';

	/**
	 * create db connection and initial loader
	 * @throws SQLException
	 */
	
	public static void initial() throws SQLException {
		// Sets the shared db handle before the helpers are initialised, so they can use it.
		db = DbConfig.getInstance();
		StatementCache.initial();
		ItemRelatedOperator.initial();
		loader = new LMRecordLoader(db);
	}

	/**
	 * load Record by id and recordType<br>
	 * for bib - without attached - use loadAttachedRecord()
	 * 
	 * @param record
	 * @return status
	 */
	
	public static int loadRecord(LMRecord record) {
		return loader.loadRecord(record);
	}

	/**
	 * load record (group by empty) from template
	 * 
	 * @param record
	 * @param templateId
	 * @return status
	 */
	
	public static int loadRecordFromTemplate(LMRecord record, int templateId) {
		return loader.loadRecord(record, templateId);
	}

	/**
	 * load all records of specific type (place for example)<br>
	 * via ids from BibX-table
	 * 
	 * @param bibid for attached id
	 * @param attachedType for search-type (place)
	 * @return list of place records
	 */
	public static List<LMRecord> loadAttachedRecord(int bibid, char attachedType){
		// Collects every linked record of one type for a bib, in ascending id order; records whose
		// load is not complete are skipped.
		List<LMRecord> list = new ArrayList<LMRecord> ();
		String shortType = getTableInitial(attachedType);
		String keyColumn = getIdInitial(attachedType) + "ID";
		// The key column is the id initial plus "ID" and the table is "BIB" plus the table initial
		// in the configured schema, so each attached type maps to its own link table.
		String sql = "SELECT \"" + keyColumn + "\" FROM " +Config.getSchema()+".BIB" + shortType + " WHERE \"BIBID\" = " + bibid + " ORDER BY "+ keyColumn;
		db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			while(rs.next()) {
				LMRecord record = LMRecordFactory.createLMRecord(attachedType);
				record.setRecordId(rs.getInt(keyColumn));
				if(loadRecord(record) == STATE_LOAD_COMPLETE) {
					list.add(record);
				}
			}
		} catch (SQLException e) {
			// On a database error the caller gets null rather than an empty or partial list.
			list = null;
			Logger.getLogger(RecordOperator.class).error("RecordOperator.loadAttachedRecord >> sql = "+sql, e);
		} finally {
			// Runs in finally so the statement is released on both success and failure, even when
			// rs was never assigned.
			db.releaseStatement(rs);
		}
		return list;
	}

	/**
	 * save record to db<br>
	 * update basetable<br>
	 * update BIB_TITLE with computed values<br>
	 * update IdxX-table<br>
	 * 
	 * @param curRecord | null on error
	 * @param internalCall
	 * @param action
	 * @return saveReport
	 */
	public static SaveReport saveRecord(LMRecord curRecord, boolean internalCall, char action){
		SaveReport report = new SaveReport();
		// A null record is reported as incomplete without touching the database or creating a
		// savepoint.
		if(curRecord == null) {
			report.setStatus(STATE_SAVE_INCOMPLETE);
		} else {
			Savepoint recordRollback = null;
			db = DbConfig.getInstance();
			try {
				recordRollback = db.setSavePoint();
			} catch (SQLException e) {
				report.setStatus(rollbackError("F80100", recordRollback, e));
				report.addError(SaveReport.ERROR_CANNOT_CREATE_SAVEPOINT);
				return report;
			}
			// A delta with no original side represents an insert.
			DeltaRecord delta = new DeltaRecord(null, curRecord);
			// Any value other than the two failure codes is taken as the id of the new row and is
			// used below as the record id.
			int status = updateBaseTable('a', delta);
			
			// Both the save failure and the no-record load code count as failures here, and the
			// insert is rolled back to the savepoint.
			if(status==STATE_SAVE_INCOMPLETE||status==STATE_LOAD_NORECORD) {
				db.rollback(recordRollback);
				Logger.getLogger(RecordOperator.class).error(CommonMessage.getMessage("80105")
						+ "\nCannot update basetable for " + getTableInitial(curRecord.getRecordType())
						+ ": " + curRecord.getRecordId());
				report.setStatus(status);
				report.addError(1);
				return report;
			}
			if(requireControlNumber(curRecord) != RecordOperatorExt.REQUIRENONE) {
				createId(status, curRecord);  //seteaza in base la recordtype, controlnumber-ul
				// Rebuilt after createId has changed curRecord, so the delta carries the new
				// control number.
				delta = new DeltaRecord(null, curRecord);
			} else {
				curRecord.setRecordId(status);   //every auth-group without control-field  ??
			}
			// The delta needs the new id because the access points and table updates below key on
			// it.
			delta.setRecordId(status);
			if(isMarcRecord(curRecord.getRecordType())) {
				//add to Indexer
				if(!computeAccesspoint(status, delta)) {
					report.setStatus(rollbackError("F80100", recordRollback, null));
					return report;
				}
				// On false, the method returns the report without setting a status itself.
				if(!updateTable(delta, recordRollback, ACTION_INSERT, report, internalCall, action, curRecord)) {
					return report;
				}
			} else {
				if(delta.getRecordType() == 'i') {
					if(ItemRelatedOperator.saveBibItem(delta) == STATE_SAVE_INCOMPLETE) {
						report.setStatus(rollbackError("F80100", recordRollback, null));
						report.addError(1);
						return report;
					} else {  // send title over n holds to fill requests...for example
						final String item_status = curRecord.getFixedField().getValue("ITEM_STATUS");
						// Only a single-character status equal to 'a' queues the new item against
						// waiting reservations.
						if(item_status != null && item_status.length() == 1 && item_status.charAt(0) == 'a') {
							String bibid = curRecord.getFixedField().getValue("BIBID");
							// The BIBID value must be all digits before parseInt; otherwise the
							// item is saved without being queued.
							if(bibid.matches("\\d+")) new ReserveWorkflow().addNewItemToQueue(curRecord.getRecordId(), Integer.parseInt(bibid));
						}
					}
				} else if(delta.getRecordType() == 'p') {
					// A 'p' record gets a second base table pass with 'c' after the insert; any
					// result other than complete rolls back the whole save.
					if(updateBaseTable('c', delta) != STATE_SAVE_COMPLETE) {
						report.setStatus(rollbackError("F80100", recordRollback, null));
						return report;
					}
				}
			}
			// Reached only when every step above succeeded, so the optional MARC logging below
			// runs only after a complete save.
			report.setSaved(true);
			report.setStatus(STATE_SAVE_COMPLETE);
			tryLocMARC(curRecord);
		}
		return report;
	}

	private static void tryLocMARC(LMRecord curRecord) {
		// Logs only 'b' records, and only when config value 102 parses as true and ISO 2709
		// logging is enabled.
		if(Boolean.valueOf(LmConfig.getValue(102)) && Config.isLog_ISO2709()
				&& curRecord.getRecordType() == 'b') {
			String marc = "";
			try {
				LMRecord temp  = LMRecordFactory.createLMRecord('b');
				temp.setRecordId(curRecord.getRecordId());
				// Reloads the saved record from the database, so the logged MARC reflects what was
				// stored rather than the caller's in-memory copy.
				loadRecord(temp);
				((MarcRecord) temp).addFixedFieldToMarc();
				marc = FileOperator.toISO2709(temp.getMarcField().getRecord(), "UTF-8");
				// A value longer than 16000 characters is logged in full as a warning and then
				// shortened with UTF8tool.getString before it is stored.
				if(marc.length() > 16000) {
					Logger.getLogger(RecordOperator.class).warn("MARC exceeds 16k-length : "+ marc);
					marc = UTF8tool.getString(marc, 16000);
				}
				// If config value 103 is "db", the MARC is written with the record id and its
				// REVISION fixed field; otherwise it goes to the log.
				if(LmConfig.getValue(103).equalsIgnoreCase("db")) {
					PreparedStatement pp = StatementCache.getSql_LOGISO2709(temp.getRecordId(), Integer.parseInt(temp.getFixedField().getValue("REVISION")), marc );
					pp.executeUpdate();
				} else {
					Logger.getLogger(RecordOperator.class).info(marc);
				}
			} catch(Exception e) {
				// Every exception is caught here, so a logging failure never changes the save
				// result already in the report.
				Logger.getLogger(RecordOperator.class).error("Cannot log marc : '"+ marc +"'", e);
			}
		}
	}

	/**
	 * save record to db<br>
	 * update basetable<br>
	 * update BIB_TITLE with computed values<br>
	 * update IdxX-table<br>
	 * 
	 * @param orgRecord
	 * @param newRecord | null on error
	 * @param internalCall
	 * @param action
	 * @return saveReport
	 */
	public static SaveReport saveRecord(LMRecord orgRecord, LMRecord newRecord,
			boolean internalCall, char action) {
		SaveReport report = new SaveReport();
		// Both records are required; no savepoint is taken when either is missing.
		if(orgRecord == null || newRecord == null){
			report.setStatus(STATE_SAVE_INCOMPLETE);
			return report;
		}
		Savepoint recordRollback = null;
		// Equal records return STATE_SAVE_NOCHANGE before any savepoint or write.
		if(LMComparator.equals(orgRecord, newRecord, LMRecord.class)) {
			report.setStatus(STATE_SAVE_NOCHANGE);
			return report;
		}
		db = DbConfig.getInstance();
		try {
			recordRollback = db.setSavePoint();
		} catch (SQLException e) {
			report.setStatus(rollbackError("F80100", recordRollback, e));
			report.addError(SaveReport.ERROR_CANNOT_CREATE_SAVEPOINT);
			Logger.getLogger(RecordOperator.class).error("RecordOperator.saveRecord >> setSavePoint failed", e);
			return report;
		}
		DeltaRecord delta = new DeltaRecord(orgRecord, newRecord);
		if(requireControlNumber(newRecord) != RecordOperatorExt.REQUIRENONE) {
			// Unlike an insert, the control number is built from the record's existing id.
			createId(newRecord.getRecordId(), newRecord);
			delta = new DeltaRecord(orgRecord, newRecord);
		}
		
		report.setSaved(true);
		if(isMarcRecord(newRecord.getRecordType())) {
			// The original record's id keys the access point computation, because the row being
			// changed keeps that id.
			if(!computeAccesspoint(orgRecord.getRecordId(), delta)) {
				report.setStatus(rollbackError("F80100", recordRollback, null));
				return report;
			}
			if(!updateTable(delta, recordRollback, ACTION_UPDATE, report, internalCall, action, newRecord)) {
				return report;
			}
			report.setStatus(STATE_SAVE_COMPLETE);
		} else {
			// For non-MARC records, items and 'p' records set a status first. Other types leave
			// the SaveReport default, so the base table update below is skipped for them.
			if(orgRecord.getRecordType() == 'i') {
				int status = ItemRelatedOperator.updateItem(delta);
				if(status == STATE_SAVE_INCOMPLETE) {
					report.setStatus(rollbackError("F80100", recordRollback, null));
					report.addError(SaveReport.ERROR_UPDATE_BIB_TITLE);
					Logger.getLogger(RecordOperator.class).error("RecordOperator.saveRecord >> update BIBTITLE/IDX failed");
				} else {
					report.setStatus(STATE_SAVE_COMPLETE);
				}
			} else if(orgRecord.getRecordType() == 'p') {
				report.setStatus(STATE_SAVE_COMPLETE);
			}
			if(report.getStatus() == STATE_SAVE_COMPLETE
					&& updateBaseTable('c', delta) != STATE_SAVE_COMPLETE) {
				report.setStatus(rollbackError("F80100", recordRollback, null));
			}
		}
		// Runs whatever the outcome above; its own conditions decide whether anything is logged.
		tryLocMARC(newRecord);
		return report;
	}

	/**
	 * delete record from db<br>
	 * delete from indexer<br>
	 * 
	 * @param recordId
	 * @param recordType
	 * @param internalCall
	 * @return saveReport
	 */
	public static SaveReport deleteRecord(int recordId, char recordType, boolean internalCall){
		Savepoint recordRollback = null;
		SaveReport report = new SaveReport();
		try {
			// The existence check runs before any savepoint exists, so recordRollback is still
			// null when rollbackError is called here.
			if(!isExist(recordType, recordId)) {
				report.setStatus(rollbackError("F80104", recordRollback, null));
				report.addError(8);
				return report;
			}
		} catch (SQLException e2) {
			report.setStatus(rollbackError("F80100", recordRollback, null));
			report.addError(SaveReport.ERROR_LOAD_RECORD);
			Logger.getLogger(RecordOperator.class).error("RecordOperator.deleteRecord >> check exist failed", e2);
			return report;
		}
		LMRecord curRecord = LMRecordFactory.createLMRecord(recordType);
		curRecord.setRecordId(recordId);
		// Only -1 stops the delete; a STATE_LOAD_NORECORD result of -2 passes this check.
		if(loadRecord(curRecord) == STATE_SAVE_INCOMPLETE) {
			report.setStatus(rollbackError("F80100", recordRollback, null));
			report.addError(SaveReport.ERROR_LOAD_RECORD);
			return report;
		}
		// A delta with no new side represents a deletion.
		DeltaRecord delta = new DeltaRecord(curRecord, null);
		db = DbConfig.getInstance();
		try {
			recordRollback = db.setSavePoint();
		} catch (SQLException e) {
			report.setStatus(rollbackError("F80100", recordRollback, e));
			report.addError(SaveReport.ERROR_CANNOT_CREATE_SAVEPOINT);
			return report;
		}
		
		// MARC types delete through access points and updateTable, which also removes index data;
		// other types delete only from the base table.
		if(isMarcRecord(recordType)) {
			if(!computeAccesspoint(recordId, delta)) {
				report.setStatus(rollbackError("F80100", recordRollback, null));
			} else if(!updateTable(delta, recordRollback, ACTION_DELETE,
					report, internalCall, ' ', null)) {
				report.setStatus(STATE_SAVE_INCOMPLETE);
			} else {
				report.setStatus(STATE_SAVE_COMPLETE);
				// The deleted record, loaded above, is passed to the MARC logging step.
				tryLocMARC(curRecord);
			}
		} else if(updateBaseTable('d', delta) != STATE_SAVE_COMPLETE) {
			report.setStatus(STATE_SAVE_INCOMPLETE);
		} else report.setStatus(STATE_SAVE_COMPLETE);
		return report;
	}

	/**
	 * @param recordId
	 * @return status
	 */
	public static int deleteBibbase(int recordId) {
		try {
			// Deletes only the BIBBASE row, with no savepoint and no index or link-table cleanup.
			DbConfig.getInstance().updateRecord("DELETE FROM "+Config.getSchema()+".BIBBASE WHERE BIBID = "+recordId);
		} catch (SQLException e) {
			Logger.getLogger(RecordOperator.class).error(
					"Cannot delete bibbase for id " + recordId, e);
			return STATE_SAVE_INCOMPLETE;	
		}
		return STATE_SAVE_COMPLETE;	
	}
	
	/**
	 * delete record attached bibtable-entry<br>
	 * for example entry from place detail-table<br>
	 * 
	 * @param bibid main record
	 * @param detachRecordType
	 * @param detachRecordId
	 * @return status
	 */
	public static int detachRecord(int bibid, char detachRecordType, int detachRecordId){
		String sql = "DELETE FROM "+ Config.getSchema() +".BIB"+ getTableInitial(detachRecordType) +" WHERE \"BIBID\" = "+ bibid +" AND \""
					+ getIdInitial(detachRecordType) + "ID\" = " + detachRecordId;
		db = DbConfig.getInstance();
		try {
			int result = db.updateRecord(sql);
			// A count of zero means no link row matched this bib and id, which is reported as
			// incomplete.
			if(result <= 0) {
				return STATE_SAVE_INCOMPLETE;
			}
			// The savepoint is created only after the delete has affected at least one row.
			db.setSavePoint();
		} catch (SQLException e) {
			Logger.getLogger(RecordOperator.class).error(CommonMessage.getMessage("80105")
					+ "\nCannot detach record ."+ detachRecordType + detachRecordId, e);
			return STATE_SAVE_INCOMPLETE;
		}
		return STATE_SAVE_COMPLETE;
	}

	/**
	 * add record attached bibtable-entry<br>
	 * for example entry to place detail-table<br>
	 * 
	 * @param bibid main record
	 * @param attachRecordType
	 * @param attachRecordId
	 * @return status
	 */
	public static int attachRecord(int bibid, char attachRecordType, int attachRecordId){
		String sql = "INSERT INTO " + Config.getSchema()+".BIB" + getTableInitial(attachRecordType);
		db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			// Item links also store the item's call number and its derived type, so the ITEM row
			// must exist first.
			if(attachRecordType == 'i') {
				// insert with CallNumber!!! 
				String sql2 = "SELECT CALL_NUM FROM " + Config.getSchema() + ".ITEM WHERE ITEMID = " + attachRecordId;
				rs = db.retrieveResultSet(sql2);
				if(rs.next()) {
					String itemCallNum = rs.getString("CALL_NUM");
					char itemCallType = CallNumberVerify.getCallNumberType(itemCallNum);
					// Released as soon as the call number is read; the finally block releases it
					// again.
					db.releaseStatement(rs);
					// quotes doubled so the call number stays a single SQL literal
					String quotedCallNum = itemCallNum == null ? "NULL" : "'" + itemCallNum.replace("'", "''") + "'";
					sql += "(ITEMID,BIBID,ITEM_CALL_NUM,ITEM_CALL_TYPE)" +
							" VALUES(" + attachRecordId + "," + bibid + ", " + quotedCallNum + ", '" + itemCallType + "')";
				} else {
					Logger.getLogger(RecordOperator.class).error("attachRecord: Cannot find item record to attach");
					// No insert is attempted when the item id has no ITEM row.
					return STATE_SAVE_INCOMPLETE;
				}
			} else {
				// Other types insert only the pair of ids into their link table, for example ids 7
				// and 3 give VALUES(7,3).
				sql += "(" + getIdInitial(attachRecordType) + "ID,BIBID)" +
					   " VALUES(" + attachRecordId + "," + bibid + ")";
			}
			int result = db.updateRecord(sql);
			if(result <= 0) {
				return STATE_SAVE_INCOMPLETE;
			}
			db.setSavePoint();
		} catch (SQLException e) {
			Logger.getLogger(RecordOperator.class).error(CommonMessage.getMessage("80105")
					+ "\nCannot attach record ." + attachRecordType + attachRecordId, e);
			return STATE_SAVE_INCOMPLETE;
		} finally {
			db.releaseStatement(rs);
		}
		return STATE_SAVE_COMPLETE;
	}

	/**
	 * change attached bibtable-entry<br>
	 * for example old place-entry to new place-entry<br>
	 * 
	 * @param bibid main record
	 * @param attachRecordType
	 * @param oldAttachId
	 * @param newAttachId
	 * @return status
	 */
	public static int updateAttach(int bibid, char attachRecordType, int oldAttachId, int newAttachId){
		//UPDATE BIBPX SET PXID=x WHERE PXID=y;
		String s = getIdInitial(attachRecordType);
		// Changes the link row for this bib from the old attached id to the new one; other bibs
		// that link to the old id keep their rows.
		String sql = "UPDATE "+ Config.getSchema() +".BIB" + getTableInitial(attachRecordType) + " SET \""+ s +"ID\" = " + newAttachId +
						" WHERE \"BIBID\" = " + bibid + " AND \""+ s +"ID\" = " + oldAttachId;
		db = DbConfig.getInstance();
		try {
			int result = db.updateRecord(sql);
			// Zero updated rows, meaning no link with the old id existed for this bib, is reported
			// as incomplete.
			if(result <= 0) {
				return STATE_SAVE_INCOMPLETE;
			}
			db.setSavePoint();
		} catch (SQLException e) {
			Logger.getLogger(RecordOperator.class).error(CommonMessage.getMessage("80105")
					+ "\nCannot update attach record ." + attachRecordType +
					oldAttachId + "->" + newAttachId, e);
			return STATE_SAVE_INCOMPLETE;
		}
		return STATE_SAVE_COMPLETE;
	}

	public static void computeGroupFromTemplate(Record record, int templateId) {
		loader.computeGroupFromTemplate(record, templateId);
	}

	public static int getTagOrder(long dataFieldId) {
		// Reads the fourth and fifth decimal digits of the id, so 12345678 gives "45" and returns
		// 45; an id with fewer than five characters makes substring throw.
		return Integer.parseInt(String.valueOf(dataFieldId).substring(3,5),10);
	}

	public static char getBibTypeMatFromLeader6_7(char leader6, char leader7) {
		// Maps MARC leader positions 6 and 7 to a material letter. For example, 'a' with 'm' gives
		// 'b', 'a' with 's' gives 's', and any pair not listed, such as 'a' with 'x', returns '?'.
		char type = ' '; 
		// 't' matches here whatever leader7 is, and 'a' matches only with 'a', 'c', 'd' or 'm'.
		if(leader6 == 'a' && (leader7 == 'a' || leader7 == 'c' || leader7 == 'd' || leader7 == 'm') ||
				leader6 == 't') {
			type = 'b';
		} else if(leader6 == 'm') {
			type = 'c';
		} else if(leader6 == 'e' || leader6 == 'f') {
			type = 'm';
		} else if(leader6 == 'c' || leader6 == 'd' || leader6 == 'i' || leader6 == 'j') {
			type = 'u';
		} else if(leader6 == 'a' && (leader7 == 'b' || leader7 == 's')) {
			type = 's';
		} else if(leader6 == 'g' || leader6 == 'k' || leader6 == 'o' || leader6 == 'r') {
			type = 'v';
		} else if(leader6 == 'p') {
			type = 'x';
		} else {
			return '?';
		}
		return type;	
	}

	public static ArrayList<Integer> searchByISBN(String isbn) {
		// The value is normalised the same way as index values of type 'i' before it is matched
		// against them.
		String normalized = IndexOperator.normalize(isbn, 'i');
		// quotes doubled so the value stays a single SQL literal
		String quoted = normalized == null ? null : normalized.replace("'", "''");
		// LIKE is used without added wildcards, so only stored values equal to the normalised ISBN
		// match unless it already contains wildcard characters.
		String sql = "SELECT DISTINCT(BIBID) FROM " + Config.getSchema() +
					 ".IDXISN IDX JOIN " + Config.getSchema() +
					 ".COUNTISN CNT ON IDX.VALUEID = CNT.VALUEID WHERE VALUE LIKE '" +
					 quoted + "'";
		ArrayList<Integer> bibids = new ArrayList<Integer>();
		ResultSet rs = null;
		try {
			// Uses the shared db field as last assigned, so initial() or another method must have
			// set it before this runs.
			rs = db.retrieveResultSet(sql);
			while(rs.next()) {
				bibids.add(rs.getInt(1));
			}
		} catch (SQLException e) {
			// Errors are only logged; the caller receives whatever ids were read before the
			// failure, possibly an empty list.
			Logger.getLogger(RecordOperator.class).error("", e);
		} finally {
			db.releaseStatement(rs);
		}
		return bibids;
	}

}
