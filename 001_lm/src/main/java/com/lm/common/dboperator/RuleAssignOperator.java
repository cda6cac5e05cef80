/*
 * Writes rows of the RULEASSIGN table in the configured schema: it inserts by column position,
 * deletes by order through a stored procedure, and updates only the columns that differ between
 * two records. All methods share one static DbParam handle, which initial sets or the first write
 * sets, and commitOperation commits through it. The ORDER value picks the row for both delete and
 * update.
 */
package com.lm.common.dboperator;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.RuleAssignRecord;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RuleAssignOperator {

	private static DbParam db;
	
	public static void initial(){
		db = DbConfig.getInstance();
	}

	public static void insertRecord(RuleAssignRecord record) throws SQLException{
		if(db==null)
			db = DbConfig.getInstance();
		
		StringBuffer sqlBuffer = new StringBuffer("INSERT INTO ");
		sqlBuffer.append(Config.getSchema());
		// No column list is given, so the values must follow the table's own column order: order,
		// item class id, ptn class id, location id, rule id.
		sqlBuffer.append(".RULEASSIGN VALUES(");
		sqlBuffer.append(record.getOrder());
		sqlBuffer.append(",");
		sqlBuffer.append(record.getItemClassId());
		sqlBuffer.append(",");
		sqlBuffer.append(record.getPtnClassId());
		sqlBuffer.append(",'");
		// Location id is the only quoted value here, with single quotes doubled.
		sqlBuffer.append(String.valueOf(record.getLocId()).replace("'", "''"));
		sqlBuffer.append("',");
		sqlBuffer.append(record.getRuleId());
		sqlBuffer.append(")");
		
		db.updateRecord(sqlBuffer.toString());
	}
	
	public static void deleteRecord(int order) throws SQLException{
		if(db==null)
			db = DbConfig.getInstance();
		
		// The order is passed as its decimal text, the single input of CIRLOANR.DELETERULEASSIGN;
		// this procedure name has a fixed schema, unlike the other statements, which use
		// Config.getSchema().
		List<Object> inputList = new ArrayList<Object>(0);
		inputList.add(String.valueOf(order));
		db.executeSP("CIRLOANR.DELETERULEASSIGN",inputList);
	}
	
	public static void updateRecord(RuleAssignRecord oldRecord,RuleAssignRecord newRecord) throws SQLException{
		if(db==null)
			db = DbConfig.getInstance();
		
		// foundDiff decides whether a comma goes before the next SET item and whether any
		// statement runs at all; if only item class and rule differ, the SET becomes ITEMCLASSID =
		// new, RULEID = new.
		boolean foundDiff = false;
		StringBuffer sqlUpdate = new StringBuffer(new StringBuilder("UPDATE ").append(Config.getSchema()).append(".RULEASSIGN SET ").toString());
		if(oldRecord.getOrder()!=newRecord.getOrder()){
			sqlUpdate.append(new StringBuilder(" \"ORDER\" = ").append(newRecord.getOrder()).toString());
			foundDiff = true;
		}
		if(oldRecord.getItemClassId() != newRecord.getItemClassId()){
			if(foundDiff)
				sqlUpdate.append(",");
			else
				foundDiff = true;
			sqlUpdate.append(new StringBuilder(" \"ITEMCLASSID\" = ").append(newRecord.getItemClassId()).toString());
		}
		if(oldRecord.getPtnClassId()!=newRecord.getPtnClassId()){
			if(foundDiff)
				sqlUpdate.append(",");
			else
				foundDiff = true;
			sqlUpdate.append(new StringBuilder(" \"PTNCLASSID\" = ").append(newRecord.getPtnClassId()).toString());
		}
		// Location ids are compared with equals, so the old record's location id must not be null.
		if(!oldRecord.getLocId().equals(newRecord.getLocId())){
			if(foundDiff)
				sqlUpdate.append(",");
			else
				foundDiff = true;
			sqlUpdate.append(new StringBuilder(" \"LOCID\" = '").append(newRecord.getLocId().replaceAll("'", "''")).append("' ").toString());
		}
		if(oldRecord.getRuleId() != newRecord.getRuleId()){
			if(foundDiff)
				sqlUpdate.append(",");
			else
				foundDiff = true;
			sqlUpdate.append(new StringBuilder(" \"RULEID\" = ").append(newRecord.getRuleId()).toString());
		}
		
		// The WHERE uses the old order, so the existing row is still found when ORDER itself
		// changes; if no field differs, nothing is sent.
		if(foundDiff){
			sqlUpdate.append(new StringBuilder(" WHERE \"ORDER\" = ").append(oldRecord.getOrder()).toString());
			
			db.updateRecord(sqlUpdate.toString());
		}
	}
	
	public static void commitOperation() throws SQLException{
		if(db!=null)
			db.commit();
	}
}
