/*
 * Applies one global-update command to a set of catalogue records. It can change a column of the
 * record's main table, insert, update or delete rows of its tag table, or rewrite a character span
 * of tag 008 in BIBTAG. prepareInput first loads the target ids into the session table
 * SESSION.GUPDATE, and andIncludeId limits each later statement to those ids unless
 * isInputRange(3) holds. Each operation collects the affected ids in the command's update list and
 * runs its SQL. Tag operations also change each input's in-memory delta, then save access-point
 * index entries through IndexOperator and any new authority records once. The prepared statements
 * and the schema prefix are static fields, shared by every call.
 */
package com.lm.catalogue.globalupdate;

import com.lm.catalogue.globalupdate.model.GCommand;
import com.lm.catalogue.globalupdate.model.GUpdateObject;
import com.lm.catalogue.globalupdate.model.IGlobalUpdateInput;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.HeadingChangeOperator;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.RecordType;
import com.lm.common.record.IndexUpdatePair;
import com.lm.common.record.LMRecord;
import com.lm.common.record.TagUpdateInfo;
import com.lm.common.recordmanager.IndexOperator;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.common.validator.LMValidator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.marc4j.marc.MarcFactory;

/**
There are five modes of operation for global update

1) Tag/insert - add a new tag to the record
2) Tag/delete - remove an existing tag in the record
3) Tag/update - change an exisiting tag in the record
4) Tag008/update - update tag 008.
5) Record/update - update a field in the main table. e.g STATUS
 */
class UpdateGCommand {
	
    /**
     * One MARC factory instance shared by this class and its subclasses.
     */
    protected static MarcFactory marcFactory = MarcFactory.newInstance();

    private static boolean validating = false; // if validating, the method will return true if there if conditions for updating are present.
    private static PreparedStatement insertId = null; // user for inputing specific row where update is to be taking place.
    /**
     * Like insertId, these are prepared on the first prepareInput call and kept for every later
     * call.
     */
    private static PreparedStatement deleteAllId = null;
    private static PreparedStatement selectAllId = null;
    private static PreparedStatement selectCountId = null;
    /**
     * Schema prefix for qualified table names. updateFieldOnBaseTable refreshes it from Config,
     * while the other operations use it as it stands.
     */
    private static String schemaDot = Config.getSchema()+".";
    /**
     * Data-type codes from RecFieldRecord: getFieldValueQuote quotes values whose type is in
     * charaterType and leaves numeric ones as they are.
     */
    protected static final String charaterType = "cesdt";
    protected static final String numberType = "ihju";

    /**
     * Fills SESSION.GUPDATE with the ids the later statements are restricted to: all inputs, or
     * only the selected ones when onlySelected is set. Returns the number of rows inserted, or -1
     * on an SQL error. If rows are still counted after the delete, nothing is inserted and that
     * leftover count is returned instead.
     */
    public static int prepareInput(ArrayList<IGlobalUpdateInput> listOfId, boolean onlySelected) throws SQLException {
		IGlobalUpdateInput input;
		int update=0;
		ResultSet rs=null;
		// Each statement is prepared once and reused, so repeated runs do not prepare it again.
		if (insertId==null)
			insertId = DbConfig.getInstance().prepareStatement("INSERT INTO SESSION.GUPDATE VALUES(?)");
		if (deleteAllId==null)
			deleteAllId = DbConfig.getInstance().prepareStatement("DELETE FROM SESSION.GUPDATE");
		if (selectCountId==null)
			selectCountId = DbConfig.getInstance().prepareStatement("SELECT COUNT(ID) FROM SESSION.GUPDATE");
		try {
			// Clears the ids of an earlier run, then counts what is left, so filling only starts
			// on an empty table.
			deleteAllId.execute();
			rs = selectCountId.executeQuery();
			rs.next();
			update = rs.getInt(1);
			DbConfig.getInstance().releaseStatement(rs);
			rs.close();
			if (update==0) {
			    if (onlySelected) {
    		    	for (int i=0; i < listOfId.size();i++) {
    		    	    input = listOfId.get(i);
    	                if (input.isSelected()) {
    	                    insertId.setInt(1, input.getId());
    	                    // Each insert returns 1, so update ends as the number of ids stored;
    	                    // for example, three selected inputs out of five give 3.
    	                    update += insertId.executeUpdate();
    	                }
    	            }
    		    } else {
    	            for (int i=0; i < listOfId.size();i++) {
    	                input = listOfId.get(i);
                        insertId.setInt(1, input.getId());
                        update += insertId.executeUpdate();
                    }
    		    }
			}
			return update;
		} catch (SQLException e) {
			return -1;
		}
	}

	/**
	 * Replaces every value A of column fieldname with B in the record's main table, using the BASE
	 * suffix for MARC record types. The matching ids are read into the update list first. The
	 * change is kept with a savepoint only if the rows updated equal the ids selected; otherwise
	 * the list is cleared and false is returned.
	 */
	protected static boolean updateFieldOnBaseTable(GCommand com, GUpdateObject gObject) {
		boolean result = false;
		ResultSet rs = null;
		String fieldValue;
		String idColumn;
		String sql;
		DbParam db;
		String table;
		boolean inputWhole;
		char recordType = gObject.getRecordType();
		// The update list is rebuilt for this command, so ids from an earlier command are not
		// counted.
		com.getUpdateList().clear();
		schemaDot = Config.getSchema()+".";
		idColumn=RecordType.getPrefixId(recordType)+"ID";
		table=RecordOperator.getTableInitial(recordType);
		db = DbConfig.getInstance();
		if (RecordOperator.isMarcRecord(recordType)) {
			table +="BASE";
		}
		inputWhole = gObject.isInputRange(3);
		// The result is only checked for null or empty, and null means the field has no metadata
		// for this record type, so nothing runs. The statements bind the raw value, not this
		// quoted form.
		fieldValue = getFieldValueQuote(recordType,com.getFieldname(),com.getAValue());
		if (fieldValue!=null && fieldValue.length()>0) {
			sql = "SELECT "+idColumn+" FROM "+schemaDot+table+" ";
			sql += "WHERE "+com.getFieldname()+" = ?";
			sql +=andIncludeId(idColumn,inputWhole);
			PreparedStatement select = null;
			PreparedStatement update = null;
			try {
				select = db.prepareStatement(sql);
				// Bound as a string whatever the column's data type is.
				select.setString(1, com.getAValue());
				rs = select.executeQuery();
				while (rs.next()) {
					com.addUpdateList(rs.getInt(idColumn));
				}
				sql = "UPDATE "+schemaDot+table+" SET";
				sql += " "+com.getFieldname()+" = ?";
				sql += " WHERE "+com.getFieldname()+" = ?";
				// The same id restriction as the select, so both statements see the same rows.
				sql +=andIncludeId(idColumn,inputWhole);
				update = db.prepareStatement(sql);
				update.setString(1, com.getBValue());
				update.setString(2, com.getAValue());
				// For example, if 4 ids were selected and 4 rows were updated, a savepoint is set;
				// 3 against 4 returns false with an empty list.
				if (update.executeUpdate() == com.getUpdateList().size()) {
					db.setSavePoint();
					result = true;
				} else {
					com.getUpdateList().clear();
				}
					
			} catch (SQLException e) {
				Logger.getLogger(UpdateGCommand.class).error(CommonMessage.getMessageSQLException(sql),e);
			} finally {
				db.releaseStatement(rs);
				closeStatement(select);
				closeStatement(update);
			}
		}
		return result;
	}

	/**
	 * Saves the new authority records a changed heading brings (null: none) with their history;
	 * false if one can't be saved.
	 */
	private static boolean saveNewAuth(List newAuth) {
		if (newAuth!=null) { 
			for (int n=0;n < newAuth.size();n++) { //add this only if saved to BIB and no status
				LMRecord auth = (LMRecord)newAuth.get(n);
				// Status 1 means saved; any other status stops at that record, and the records
				// saved before it stay saved.
				if (RecordOperator.saveRecord(auth,false,HeadingChangeOperator.CHANGE_FROM_CREATE).getStatus()!=1)
					return false;
				// Writes a creation entry ('c') in the revision history under the current staff
				// id.
				HistoryOperator history = new HistoryOperator();
				history.insertRevisionHistory(auth.getRecordType(), auth.getRecordId(),
						LmSession.getCurrentStaff().getStaffId(),
						'c',0,false);
			}
		}
		return true;
	}

	/**
	 * Adds the tag from the command's A side (tag, indicators, value) to every input that is both
	 * selected and matched. The tag goes first into the input's delta, which gives its new order,
	 * then into the record's tag table as a row with that order. When isInputRange(1) holds, every
	 * input is marked selected and matched first. Access points are saved after the loop, and any
	 * failure returns false.
	 */
	protected static boolean insertTag(GCommand com, GUpdateObject gObject) {
		TagUpdateInfo tagUpdateFound;
		boolean cont = true;
		boolean repeatable=LMValidator.isTagRepeatable(com.getFieldname(),gObject.getRecordType());
		boolean exist = false;
		int updated=0;
		IGlobalUpdateInput input;
		
		ArrayList<IGlobalUpdateInput> listOfInput = gObject.getListOfId();
		List acpList=null;
		List newAuth=null;
		if (validating) {
			cont = !exist || repeatable;
		}
	    if (cont) {
	    	try {
				MarcTagDb mdb = new MarcTagDb(com.getFieldname(),com.getAInd1(),com.getAInd2(),com.getAValue());
				// Binds the fixed columns 3 to 7 once; only the record id and the order change for
				// each row.
				prepareInsert(gObject.getRecordType(),mdb);
				com.getUpdateList().clear();
				for (int i=0 ; i < listOfInput.size(); i++) {
					input = listOfInput.get(i);
				    tagUpdateFound = null;
				    if (gObject.isInputRange(1)) {
				        input.setSelected(true);
				        input.setMatched(true);
				    }
				    // A null delta result means the tag could not be placed in memory, and the
				    // whole insert returns false at once.
				    if (input.isSelected()&&input.isMatched()) {
				    
						// go to the delta and insert in memory.
						tagUpdateFound = input.getDelta().getDeltaTag(null,' ',' ',null,null, 
								mdb.getTag(),mdb.getInd1(), mdb.getInd2(), mdb.getPosition(), mdb.getData()
								,com.getAction(), com.hasOption(GCommand.OPTION_MATCH_CASE));
						// if not added for some reason cannot proceed. Should be a BUG
						if (tagUpdateFound==null)
						    return false;
				        insertTag.setInt(1,input.getId());
						insertTag.setInt(2, tagUpdateFound.getNewOrder());
	                    updated +=insertTag.executeUpdate();
	                    com.addUpdateList(input.getId());
	    				// The pairs are built from the first record for which
	    				// prepareAccesspointPair gives a non-null list. For example, with three
	    				// records the first builds it and all three get copies bound to their own
	    				// ids.
	    				if (acpList==null) {
	    					acpList = RecordOperator.prepareAccesspointPair(gObject.getRecordType(),input.getId(),tagUpdateFound,input.getDelta().getTag008());
	    					if (acpList!=null)
	    						newAuth = tagUpdateFound.getAuthorityRelated();
	    				} 
	                    if (acpList!=null)  {  
		    	            for (int a=0; a< acpList.size(); a++){
		    	            	IndexUpdatePair idxPair = (IndexUpdatePair)acpList.get(a);
		    	            	tagUpdateFound.addAccessPointUpdate(idxPair.copy(input.getId()));
		    	            }
	                    } 
						input.setSaveStatus(1);
				    }
	            }
				// process ACP
				if (acpList!=null) {  
					int status;
		            // Each pair updates the access-point table once for all records, and a status
		            // other than 1 aborts the command.
		            for (int a=0; a< acpList.size(); a++) {
		            	IndexUpdatePair idxPair = (IndexUpdatePair)acpList.get(a);
	                	//after update all the delta we update the index in the accesspoint Table
	                	status = IndexOperator.saveIndex(idxPair.getOldIndex(),idxPair.getNewIndex(),
	                			gObject,com,HeadingChangeOperator.CHANGE_FROM_EDIT);
	    				if (status!=1) { // don't bother with history
	    					return false;
	    				}
		            }
		            // the new authority records are saved once, not once per access point
		            if (!saveNewAuth(newAuth))
		            	return false; // cancel everything if error.
				}
	            return true;
	            		
	    	} catch (SQLException e) {
	    		Logger.getLogger(UpdateGCommand.class).error("Prepare/Execute insertTag.",e);
			}
	    }
		return false;
	}
	
	/**
	 * Changes tag rows matching the A side (tag, indicators, position and data) to the B
	 * indicators, position and data. The data match ignores case unless OPTION_MATCH_CASE is set.
	 * It then makes the same change in each input's delta. Returns false if the tag cannot be
	 * edited, if the update count does not equal the ids found, or if an access point or new
	 * authority cannot be saved.
	 */
	protected static boolean updateTag(GCommand com, GUpdateObject gObject, boolean repeatable) {
		TagUpdateInfo tagUpdateFound;
		boolean cont = true;
		boolean editAble=LMValidator.isTagCanBeEdited(
				com.getFieldname(),gObject.getRecordType());
		String sql="";  // sql will be displayed
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		IGlobalUpdateInput input;
		ArrayList<IGlobalUpdateInput> listOfInput = gObject.getListOfId();
		List acpList=null;
		List newAuth=null;
		if (cont) 	
			if(editAble) {
				String whereClause="";
				PreparedStatement select = null;
				PreparedStatement update = null;
				try {
					int updated=0;
					String tableInit = RecordOperator.getTableInitial(gObject.getRecordType());
					String idColumn = tableInit +"ID";
					MarcTagDb mACmd = new MarcTagDb(com.getFieldname(),com.getAInd1(),com.getAInd2(),com.getAValue());
					// The select and the update share this where clause, so they match the same
					// rows.
					whereClause = "WHERE TAG = ? "+
						"AND IND1 = ? AND IND2 = ? "+
						"AND POSITION = ? AND "+
						getColumnData(com);
					whereClause+=andIncludeId(idColumn,gObject.isInputRange(3));
					sql = "SELECT DISTINCT("+tableInit+"ID) FROM "+schemaDot+tableInit+
						"TAG ";
					select = db.prepareStatement(sql+whereClause);
					// Fills where-clause parameters 1 to 5.
					setTagCondition(select,1,com,mACmd);
					rs = select.executeQuery();
					if (rs.next()) {
						com.getUpdateList().clear();
	    				do {
	    					com.addUpdateList(rs.getInt(1));
	    	    		} while (rs.next());
	    			}
					MarcTagDb mBCmd = new MarcTagDb(com.getFieldname(),com.getBInd1(),com.getBInd2(),com.getBValue());
					sql ="UPDATE "+schemaDot+tableInit+"TAG SET "+
						"IND1 = ? , IND2 = ? "+
						", POSITION = ? , DATA = ? ";
					update = db.prepareStatement(sql + whereClause);
					update.setString(1, String.valueOf(mBCmd.getInd1()));
					update.setString(2, String.valueOf(mBCmd.getInd2()));
					update.setString(3, String.valueOf(mBCmd.getPosition()));
					update.setString(4, String.valueOf(mBCmd.getData()));
					// The where-clause parameters start at 5, after the four SET values.
					setTagCondition(update,5,com,mACmd);
					updated += update.executeUpdate();
					// Rows updated must equal distinct ids found; for example, one record with two
					// matching rows gives 2 against 1, and the method returns false.
					if (updated!=com.getUpdateList().size()) {
						return false;
					}
					// update the delta as well
					acpList = null;
					newAuth = null;
		            for (int i=0 ; i < listOfInput.size(); i++) {
						input = listOfInput.get(i);
						tagUpdateFound = null;
						// Inputs without a delta are skipped.
						if (input.getDelta()!=null) {
							tagUpdateFound = input.getDelta().getDeltaTag(
									mACmd.getTag(),mACmd.getInd1(), mACmd.getInd2(), 
									mACmd.getPosition(), 
									mACmd.getData(),
									mBCmd.getTag(), mBCmd.getInd1(), mBCmd.getInd2(), 
									mBCmd.getPosition(), mBCmd.getData(), 
									com.getAction(),com.hasOption(GCommand.OPTION_MATCH_CASE));
						}
						if (tagUpdateFound!=null) {
	        				if (acpList==null) {
	        					acpList = RecordOperator.prepareAccesspointPair(gObject.getRecordType(),input.getId(),
	        																	tagUpdateFound,input.getDelta().getTag008());
	        					if (acpList!=null)
	        						newAuth = tagUpdateFound.getAuthorityRelated();
	        				}
		                    if (acpList!=null)  {  
			    	            for (int a=0; a< acpList.size(); a++){
			    	            	IndexUpdatePair idxPair = (IndexUpdatePair)acpList.get(a);
			    	            	tagUpdateFound.addAccessPointUpdate(idxPair.copy(input.getId()));
			    	            }
		                    } 
		                	// Only inputs whose id the select found are marked for saving; a match
		                	// in the delta alone is not enough.
		                	if (com.getUpdateList().indexOf(input.getId())>-1) {
		                	    input.setSaveStatus(1);
		                	}
			    				
						}
		            }
				    // process ACP
	                if (acpList!=null) {  
	    				int status;
	    	            for (int a=0; a< acpList.size(); a++) {
	    	            	IndexUpdatePair idxPair = (IndexUpdatePair)acpList.get(a);
	                    	//after update all the delta we update the index in the accesspoint Table
	                    	 status = IndexOperator.saveIndex(idxPair.getOldIndex(),idxPair.getNewIndex(),
								gObject,com,HeadingChangeOperator.CHANGE_FROM_EDIT);
	        				if (status!=1) { // don't bother with history
	        					return false;
	        				}
	    				}
	    				// the new authority records are saved once, not once per access point
	    				if (!saveNewAuth(newAuth))
	    					return false; // cancel everything if error.
	                }		            		
		            return true;
				} catch (SQLException e) {
					Logger.getLogger(UpdateGCommand.class).error(sql+whereClause,e);
				} finally {
					db.releaseStatement(rs);
					closeStatement(select);
					closeStatement(update);
				}
			}
		return false;
	}
	
	/**
	 * Deletes tag rows matching the A side from the record's tag table and removes the tag from
	 * each input's delta. With ignoreFirst, rows with ORDER 1 are kept, so only later occurrences
	 * of the tag are deleted. Access points are saved inside the loop, as soon as the first delta
	 * holding the tag is found.
	 */
	protected static boolean deleteTag(GCommand com, GUpdateObject gObject, boolean ignoreFirst) {
		TagUpdateInfo tagUpdateFound;
		boolean cont = true;
		boolean deleteAble=LMValidator.isTagCanBeDeleted(
				com.getFieldname(),gObject.getRecordType());
		String sql="";  // sql will be displayed
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		IGlobalUpdateInput input;
		ArrayList<IGlobalUpdateInput> listOfInput = gObject.getListOfId();
		if (cont) 	
			if(deleteAble) {
				String whereClause="";
				PreparedStatement select = null;
				PreparedStatement delete = null;
				try {
					int updated=0;
					String tableInit = RecordOperator.getTableInitial(gObject.getRecordType());
					String idColumn = tableInit +"ID";
					
					MarcTagDb mdb = new MarcTagDb(com.getFieldname(),com.getAInd1(),com.getAInd2(),com.getAValue());
					whereClause = "WHERE TAG = ? "+
						"AND IND1 = ? AND IND2 = ? "+
						"AND POSITION = ? "+
						"AND "+getColumnData(com);
					if (ignoreFirst)
						whereClause += " AND ORDER > 1";
					whereClause+=andIncludeId(idColumn,gObject.isInputRange(3));
					sql = "SELECT DISTINCT("+tableInit+"ID) FROM "+schemaDot+tableInit+
						"TAG ";
					select = db.prepareStatement(sql+whereClause);
					setTagCondition(select,1,com,mdb);
					rs = select.executeQuery();
					if (rs.next()) {
						com.getUpdateList().clear();
	    				do {
	    					com.addUpdateList(rs.getInt(1));
	    	    		} while (rs.next());
	    			}
					sql ="DELETE FROM "+schemaDot+tableInit+"TAG ";
					delete = db.prepareStatement(sql + whereClause);
					// The delete reuses the where clause of the select, so its parameters also
					// start at 1.
					setTagCondition(delete,1,com,mdb);
					updated += delete.executeUpdate();
					// update the delta as well
					ArrayList<IndexUpdatePair> acpList = null;
		            for (int i=0 ; i < listOfInput.size(); i++) {
						input = listOfInput.get(i);
						// Inputs without a delta (not ticked, so not prepared) are skipped, as in
						// updateTag.
						tagUpdateFound = input.getDelta()==null ? null : input.getDelta().getDeltaTag(
							mdb.getTag(),mdb.getInd1(), mdb.getInd2(), 
							mdb.getPosition(), mdb.getData(), 
							null, ' ', ' ',
							null,null,
							com.getAction(),com.hasOption(GCommand.OPTION_MATCH_CASE));
						if (tagUpdateFound!=null) {
	        				// The access point pairs are built from the first input whose delta
	        				// holds the tag, and they are saved at once. Later inputs get copies
	        				// bound to their own id, but neither rebuild nor save them.
	        				if (acpList==null) {
	        					acpList = RecordOperator.prepareAccesspointPair(gObject.getRecordType(),input.getId(),tagUpdateFound,input.getDelta().getTag008());
	    		                if (acpList!=null) {  
	    		    	            // The first record's tag update gets the whole list itself,
	    		    	            // not copies of it.
	    		    	            tagUpdateFound.addAccessPointUpdate(acpList);
	                               	//after update all the delta we update the index in the accesspoint Table
	    		    	            for (int a=0; a< acpList.size(); a++){
	    		    	            	IndexUpdatePair idxPair = acpList.get(a);
	    		    	            	idxPair.getOldIndex().setValueId(updated);
		    	                    	int  status = IndexOperator.saveIndex(idxPair.getOldIndex(),idxPair.getNewIndex(),
		    	                			gObject,com,HeadingChangeOperator.CHANGE_FROM_EDIT);
		        	                   	if (status!=1) // don't bother with history
		        	    					return false;
	    		    	            }
	    		                }
	        				} else {
	    		    	            for (int a=0; a< acpList.size(); a++)
	    		    	            	tagUpdateFound.addAccessPointUpdate(acpList.get(a).copy(input.getId()));
	        				}
		                	if (com.getUpdateList().indexOf(input.getId())>-1) {
		                	    input.setSaveStatus(1);
		                	}
	                    }
		            }
	                return true;
	            		
				} catch (SQLException e) {
					Logger.getLogger(UpdateGCommand.class).error(sql+whereClause,e);
				} finally {
					db.releaseStatement(rs);
					closeStatement(select);
					closeStatement(delete);
				}
			}
		return false;
	}
	
	
	/**
	 * Rewrites a fixed span of tag 008 in BIBTAG: rows whose span at com.getPosition() of length
	 * com.getLength() equals A get that span replaced by B. SUBSTR counts from 1, hence the +1.
	 * For example, position 7 and length 4 test SUBSTR(DATA,8,4); the update keeps
	 * SUBSTR(DATA,1,7), appends B, then SUBSTR(DATA,12). A B of another length shifts every later
	 * position.
	 */
	protected static boolean updateTag008(GCommand com, GUpdateObject input) {
		boolean result = false;
		boolean cont = true;
		String sql="";  // sql will be displayed
		ResultSet rs = null;
		String whereSubstr008="";
		DbParam db = DbConfig.getInstance();
		PreparedStatement select = null;
		PreparedStatement update = null;
		try {
			if (validating) {
				boolean repeatable=LMValidator.isTagRepeatable(
						com.getFieldname(),input.getRecordType());
				boolean exist = true; // TODO: change to actual function
				return (!exist || (exist && repeatable));
			} else if (cont) {
				whereSubstr008 = " WHERE TAG = '008' AND SUBSTR(DATA,"+
						(com.getPosition()+1)+","+com.getLength()+")"+
						" = ?";
				String idColumn = "BIBID";
				// The select and the update share this id restriction and the 008 condition, so
				// both see the same rows.
				String includeId=andIncludeId(idColumn,input.isInputRange(3));
				sql = "SELECT BIBID FROM "+schemaDot+"BIBTAG";
				sql +=whereSubstr008;
				sql += includeId;
				select = db.prepareStatement(sql);
				select.setString(1, com.getAValue());
				rs = select.executeQuery();
				while (rs.next()) {
					com.addUpdateList(rs.getInt(1));
				}
				sql = "UPDATE "+schemaDot+"BIBTAG SET DATA ="+
						" CONCAT(CONCAT(SUBSTR(DATA,1,"+com.getPosition()+"),?"+
						"),SUBSTR(DATA,"+(com.getPosition()+com.getLength()+1)+"))";
				sql += whereSubstr008;
				sql += includeId;
				update = db.prepareStatement(sql);
				// Parameter 1 is the new span in SET, and parameter 2 is the old span in the
				// shared WHERE clause.
				update.setString(1, com.getBValue());
				update.setString(2, com.getAValue());
				// Same rule as updateFieldOnBaseTable: a savepoint is set only if the rows updated
				// equal the ids selected, otherwise the list is cleared.
				if (update.executeUpdate() == com.getUpdateList().size()) {
					db.setSavePoint();
					result = true;
				} else
					com.getUpdateList().clear();
				
			} 
		} catch (SQLException e) {
			Logger.getLogger(UpdateGCommand.class).error(sql+whereSubstr008,e);
		} finally {
			db.releaseStatement(rs);
			closeStatement(select);
			closeStatement(update);
		}
		return result;
	}
	
	/**
	 * Wraps the value in single quotes when the field's data-type code is in charaterType;
	 * otherwise returns it as is. Returns null when no field metadata exists for the record type
	 * and field name.
	 */
	protected static String getFieldValueQuote(char recordType, String fieldName, String value) {
		String result=null;
		SearchRecField search = SearchRecField.getInstance();
		RecFieldRecord recfield= search.getRecFieldRecord(recordType,fieldName);
		if (recfield!=null) {
			if (charaterType.indexOf(recfield.getDataType())>-1)
				result="'"+value+"'";
			else if (numberType.indexOf(recfield.getDataType())>-1)
				result=value;
			else
				result=value;
		}
		return result;
	}
	
	/**
	 * Returns an empty string when the whole range is used. Otherwise it limits rows to ids that
	 * prepareInput put in SESSION.GUPDATE, so prepareInput must run first.
	 */
	protected static String andIncludeId(String idColumn, boolean inputWhole) {
		if (inputWhole)
			return "";
		return " AND "+idColumn+" IN (SELECT ID FROM SESSION.GUPDATE)";
	}
	
    /**
     * Built by prepareInsert and used by insertTag; each prepareInsert call closes the previous
     * statement before making a new one.
     */
    protected static PreparedStatement insertTag=null;
    protected static void prepareInsert(char recordType,MarcTagDb mdb) throws SQLException {
    	String tableInit = RecordOperator.getTableInitial(recordType);
		closeStatement(insertTag);
		// Column order is id, order, tag, position, ind1, ind2, data; parameters 1 and 2 are left
		// for insertTag to bind for each row.
		insertTag = DbConfig.getInstance().prepareStatement("INSERT INTO "+schemaDot+tableInit+
				"TAG("+tableInit+"ID,ORDER,TAG,POSITION,IND1,IND2,DATA)"+
				" VALUES(?,?,?,?,?,?,?)");
		insertTag.setString(3, String.valueOf(mdb.getTag()));
		insertTag.setString(4, String.valueOf(mdb.getPosition()));
		insertTag.setString(5, String.valueOf(mdb.getInd1()));
		insertTag.setString(6, String.valueOf(mdb.getInd2()));
		insertTag.setString(7, String.valueOf(mdb.getData()));
    }
    
	/**
	 * Must agree with setTagCondition. Without OPTION_MATCH_CASE the column is lowercased here and
	 * the bound value is lowercased there, which gives a case-insensitive match.
	 */
	private static String getColumnData(GCommand com) {
		if (com.hasOption(GCommand.OPTION_MATCH_CASE))
			return "DATA = ?";
		else
			return "lcase(DATA) = ?";
	}

	/**
	 * Binds the five where-clause values from index on and lowercases the data unless
	 * OPTION_MATCH_CASE is set. Returns the next free index; for example, starting at 5 it fills 5
	 * to 9 and returns 10.
	 */
	private static int setTagCondition(PreparedStatement ps, int index, GCommand com, MarcTagDb mdb) throws SQLException {
		ps.setString(index++, String.valueOf(mdb.getTag()));
		ps.setString(index++, String.valueOf(mdb.getInd1()));
		ps.setString(index++, String.valueOf(mdb.getInd2()));
		ps.setString(index++, String.valueOf(mdb.getPosition()));
		if (com.hasOption(GCommand.OPTION_MATCH_CASE))
			ps.setString(index++, String.valueOf(mdb.getData()));
		else
			ps.setString(index++, mdb.getData().toLowerCase());
		return index;
	}

	/**
	 * Logs a close failure instead of throwing it, so the remaining cleanup in the finally blocks
	 * still runs.
	 */
	private static void closeStatement(PreparedStatement ps) {
		if (ps != null) {
			try {
				ps.close();
			} catch (SQLException e) {
				Logger.getLogger(UpdateGCommand.class).error("Close statement.", e);
			}
		}
	}

}
