/*
 * Inserts PENDINGACTION rows that record a record id, record type, action code and module.
 */
package com.lm.common.dboperator;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public class PendingActionOperator {
	public int insertPendingAction(int id, char recordType, char actionCode, char module) {
		DbParam db = DbConfig.getInstance();
		
		String sql = new StringBuilder("INSERT INTO ").append(Config.getSchema()).append(".PENDINGACTION(RECORDID,RECORDTYPE,ACTIONCODE,MODULE) ")
																						.append("VALUES(").append(id).append(",'")
																						.append(recordType).append("','")
																						.append(actionCode).append("','")
																						.append(module).append("')").toString();
		
		try {
			// Returns 1 when the insert reports at least one row, otherwise -1; a SQLException is
			// logged with the statement and also yields -1. Nothing is committed here.
			if(db.updateRecord(sql) > 0) {
				return 1;
			}
		}
		catch(SQLException e) {
			Logger.getLogger(PendingActionOperator.class).error(new StringBuilder("Error insert : ").append(sql).toString(),e);
		}
		return -1;
	}
	
	private void detectActivity() {
		
	}
}
