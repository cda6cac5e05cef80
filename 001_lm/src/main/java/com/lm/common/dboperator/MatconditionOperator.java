/*
 * Reads and edits rows of the MATCONDITION table through one DbParam obtained at class
 * initialisation. updateRecord does not commit; callers make one or more updates and then call
 * commitOperation to commit them together.
 */
package com.lm.common.dboperator;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.MatconditionRecord;
import com.lm.common.lmoperator.ITableFiller;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class MatconditionOperator {
	private final static DbParam db = DbConfig.getInstance();
	
	public static int updateRecord(MatconditionRecord oldRecord, MatconditionRecord newRecord) throws SQLException {
		// Nothing runs when either record is null or both are equal. The row is found by the old
		// CONDCODE, which is never changed. Single quotes in descriptions are doubled so they stay
		// inside the SQL literals.
		if(oldRecord != null && newRecord != null && oldRecord.equals(newRecord) == false) {
			StringBuilder sql = new StringBuilder("UPDATE ").append(Config.getSchema()).append(".MATCONDITION SET")
															.append(" EN_DESC = '").append(String.valueOf(newRecord.getEn_desc()).replace("'", "''")).append("'")
															.append(", TH_DESC = '").append(String.valueOf(newRecord.getTh_desc()).replace("'", "''")).append("'")
															.append(", EDITABLE = '").append(newRecord.getEditable()).append("'")
															.append(" WHERE ")
															.append(" CONDCODE = ").append(oldRecord.getCondcode());
			
			return db.updateRecord(sql.toString());	// 1 : updated
			// commit operation is done in manually manner 
		}
		return 0; // 0 is still consider as OK
	}

	public static ArrayList<ITableFiller> loadCond(){
		ArrayList<ITableFiller> list = new ArrayList<ITableFiller>();

		String sql = new StringBuilder("SELECT CONDCODE,EN_DESC,TH_DESC,EDITABLE FROM ")
													.append(Config.getSchema()).append(".MATCONDITION ORDER BY CONDCODE").toString();
		ResultSet rs = null;

		try {
			rs = db.retrieveResultSet(sql);
			while(rs.next()){
				MatconditionRecord record = new MatconditionRecord();
				record.setCondcode(rs.getInt("CONDCODE"));
				record.setEn_desc(rs.getString("EN_DESC"));
				record.setTh_desc(rs.getString("TH_DESC"));
				// EDITABLE must be non-null and non-empty for charAt(0).
				record.setEditable(rs.getString("EDITABLE").charAt(0));
				list.add(record);
			}
		}
		catch(SQLException e) {
			// On failure, a placeholder record with EN_DESC "ERROR" is appended after any rows
			// already read, so the list is never empty after an error.
			MatconditionRecord record = new MatconditionRecord();
			record.setEn_desc("ERROR");
			list.add(record);
			Logger.getLogger(MatconditionOperator.class).error(new StringBuilder("Error occur. ").append(sql).toString(),e);
		}
		finally {
			db.releaseStatement(rs);
		}
		return list;
	}
	
	public static void commitOperation() throws SQLException {
		db.commit();
	}
}
