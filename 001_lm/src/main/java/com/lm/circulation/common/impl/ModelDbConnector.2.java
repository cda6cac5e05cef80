package com.lm.circulation.common.impl;

import com.lm.circulation.common.model.CircDetailRecord;
import com.lm.circulation.common.model.CircOverrideRecord;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.FinePaidTranRecord;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.FineTranRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.serials.common.ClaimEventRecord;
import com.lm.serials.common.ClaimIssueRecord;
import com.lm.serials.common.ClaimRecord;
import com.lm.serials.common.IssueCopyRecord;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class ModelDbConnector {

	/**
	 * This holds the statement last built by any method here. The error logs print it back, so
	 * each method assigns it before running.
	 */
	private static String sql = "";

	public static ClaimRecord retrieveClaim(int claimid) {
		ClaimRecord ret = null;
		sql = "SELECT "+ModelInitializer.CLAIM_METADATA.getColumnSelect()
		+" FROM "+Config.getSchema()+".CLAIM"
		+" WHERE \"CLAIMID\" = "+claimid;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			// Only the first mapped row is used. An empty result and an SQLException both return
			// null, so a null claim does not show which happened.
			List list =  ModelInitializer.setModel(rs, ClaimRecord.class);
			if (list != null && list.size() > 0)
				ret = (ClaimRecord)list.get(0);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error("Retrirve claim error [claimid: "+claimid, e);
			ret = null;
		} finally {
			db.releaseStatement(rs);
		}
		return ret;
	}

	public static ClaimIssueRecord retrieveClaimIssue(int claimissueid) {
		ClaimIssueRecord ret = null;
		sql = "SELECT "+ModelInitializer.CLAIMISSUE_METADATA.getColumnSelect()
		+" FROM "+Config.getSchema()+".CLAIMISSUE"
		+" WHERE \"CLMISSUEID\" = "+claimissueid;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			// Same contract as retrieveClaim: first row or null.
			List list =  ModelInitializer.setModel(rs, ClaimIssueRecord.class);
			if (list != null && list.size() > 0)
				ret = (ClaimIssueRecord)list.get(0);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error("Retrirve claim error [claimissueid: "+claimissueid, e);
			ret = null;
		} finally {
			db.releaseStatement(rs);
		}
		return ret;
	}

	/**
	 * Loads the paid transactions of the given fine into it.
	 */
	private static boolean loadPaidList(FineRecord fine) {
		// The result is false only on an SQLException.
		boolean ret = false;
		sql = "SELECT " + ModelInitializer.FINEPAIDTRAN_METADATA.getColumnSelect()
		+" FROM " +Config.getSchema()+".FINEPAIDTRAN"
		+" WHERE \"FINEID\" = "+fine.getFineid();
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			// Every paid row for the fine is passed to addPaid in result order. The method returns
			// true even when there are none.
			ArrayList list = ModelInitializer.setModel(rs, FinePaidTranRecord.class);
			Iterator it = list.iterator();
			while (it.hasNext()) {
				FinePaidTranRecord rec = (FinePaidTranRecord)it.next();
				fine.addPaid(rec);
			}
			ret = true;
		}catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error("Retrirve patron class error [fineid:"+fine.getFineid()+"]", e);
			ret = false;
		}finally {
			db.releaseStatement(rs);
		}
		return ret;
	}


	/******************************************************
	 *  Function to update late status for ISSUECOPY.STATUS
	 * @param checkinId checkin ID, or -1 for all checkins
	 ******************************************************/
	public static boolean updateIssueCopyStatus(int checkinId) {
		boolean ret = false;
		ModelDbConnector.sql = "SELECT IS.ISSUEID,IC.ISSUECOPYID"
		+" FROM "+Config.getSchema()+".ISSUECOPY IC JOIN "+Config.getSchema()+".ISSUE IS ON IC.ISSUEID = IS.ISSUEID"+
		" WHERE IS.EXPECTED < CURRENT_DATE AND IC.STATUS = 'e'";
		// -1 selects every checkin. Any other value restricts the query to issues of that checkin.
		if (checkinId != -1)
			ModelDbConnector.sql +=" AND IS.CHKINID = "+checkinId ;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(ModelDbConnector.sql);
			ArrayList<IssueCopyRecord> lateIssues = new ArrayList<IssueCopyRecord>();
			// All late copies are collected first, and the select is released before any update
			// runs on the same DbParam.
			while (rs.next()) {
				IssueCopyRecord copy = new IssueCopyRecord();
				copy.setIssueid(rs.getInt("ISSUEID"));
				copy.setIssuecopyid(rs.getInt("ISSUECOPYID"));
				lateIssues.add(copy);
			}
			db.releaseStatement(rs);
			// Each copy gets its own single-row update from 'e' to 'l'. The commit comes once,
			// after all updates, so an exception part-way skips the commit and returns false.
			ModelDbConnector.sql ="UPDATE "+Config.getSchema() +".ISSUECOPY SET STATUS = 'l' WHERE ISSUECOPYID = ";
			for (int i=0; i<lateIssues.size();i++) {
				db.updateRecord(ModelDbConnector.sql + lateIssues.get(i).getIssuecopyid());
			}
			db.commit();
			ret = true;
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).info("Update late copy occurs an error [checkinId:"+checkinId+"] "+ModelDbConnector.sql, e);
			ret = false;
		} finally {
			db.releaseStatement(rs);

		}
		return ret;
	}

	/**
	 * Each pair of insert methods shares one builder and differs only in the target table under
	 * the configured schema. None of the insert paths commit, so the caller's DbParam decides the
	 * transaction.
	 */
	public static boolean insertFINETRAN(FineTranRecord record, String col, DbParam db) {
		return insertFINE(Config.getSchema()+".FINETRAN", record, col, db);
	}

	public static boolean insertOLDFINETRAN(FineTranRecord record, String col, DbParam db) {
		return insertFINE(Config.getSchema()+".OLDFINETRAN", record, col, db);
	}

	public static boolean insertCIRCTRAN(CircTranRecord record, String col, DbParam db) {
		return insertCIRC(Config.getSchema()+".CIRCTRAN", record, col, db);
	}

	public static boolean insertOLDCIRCTRAN(CircTranRecord record, String col, DbParam db) {
		return insertCIRC(Config.getSchema()+".OLDCIRCTRAN", record, col, db);
	}

	public static boolean insertCIRCDETAIL(CircDetailRecord record, String col, DbParam db) {
		return insertCIRCDETAIL(Config.getSchema()+".CIRCDETAIL", record, col, db);
	}

	public static boolean insertOLDCIRCDETAIL(CircDetailRecord record, String col, DbParam db) {
		return insertCIRCDETAIL(Config.getSchema()+".OLDCIRCDETAIL", record, col, db);
	}

	public static boolean insertCIRCOVERRIDE(CircOverrideRecord record, String col, DbParam db) {
		return insertCIRCOVERRIDE(Config.getSchema()+".CIRCOVERRIDE", record, col, db);
	}

	public static boolean insertFINEPAIDTRAN(FinePaidTranRecord record, String col, DbParam db) {
		return insertFINEPAID(Config.getSchema()+".FINEPAIDTRAN", record, col, db);
	}

	public static boolean insertOLDFINEPAIDTRAN(FinePaidTranRecord record, String col, DbParam db) {
		return insertFINEPAID(Config.getSchema()+".OLDFINEPAIDTRAN", record, col, db);
	}

	public static boolean insertCLAIM(ClaimRecord record, String col, DbParam db) {
		return insertCLAIM(Config.getSchema()+".CLAIM", record, col, db);
	}

	public static boolean insertOLDCLAIM(ClaimRecord record, String col, DbParam db) {
		return insertCLAIM(Config.getSchema()+".OLDCLAIM", record, col, db);
	}

	public static boolean insertCLAIMEVENT(ClaimEventRecord record, String col, DbParam db) {
		return insertCLAIMEVENT(Config.getSchema()+".CLAIMEVENT", record, col, db);
	}

	public static boolean insertOLDCLAIMEVENT(ClaimEventRecord record, String col, DbParam db) {
		return insertCLAIMEVENT(Config.getSchema()+".OLDCLAIMEVENT", record, col, db);
	}

	public static boolean insertCLAIMISSUE(ClaimIssueRecord record, String col, DbParam db) {
		return insertCLAIMISSUE(Config.getSchema()+".CLAIMISSUE", record, col, db);
	}

	public static boolean insertOLDCLAIMISSUE(ClaimIssueRecord record, String col, DbParam db) {
		return insertCLAIMISSUE(Config.getSchema()+".OLDCLAIMISSUE", record, col, db);
	}

	/**
	 * Inserts the listed columns of the fine record; when FINEID is not among them,
	 * the generated id is read back into the record.
	 */
	private static boolean insertFINE(String table,FineTranRecord record,String col,DbParam db) {
		String val = "";
		// Column names are split on commas, trimmed and matched case-insensitively. Values are
		// appended in the same order, because col itself is pasted verbatim into the INSERT. An
		// unknown name returns false before any SQL is built or run.
		String[] column = col.split(",");
		boolean selectId = true;
		int execute = -1;
		for (int i=0;i<column.length;i++) {
			if (i > 0)
				val += ",";
			// A caller-supplied FINEID means the key is already known, so a plain insert is used
			// and nothing is read back.
			if (column[i].trim().equalsIgnoreCase("FINEID")) {
				val += record.getFineid();
				selectId = false;
			}
			else if (column[i].trim().equalsIgnoreCase("LOCID"))
				val += "'"+String.valueOf(record.getLocid()).replace("'", "''")+"'";
			else if (column[i].trim().equalsIgnoreCase("PTNID"))
				val += record.getPtnid();
			else if (column[i].trim().equalsIgnoreCase("ITEMID"))
				val += record.getItemid();
			else if (column[i].trim().equalsIgnoreCase("CIRCID"))
				val += record.getCircid();
			else if (column[i].trim().equalsIgnoreCase("DATE"))
				val += timestamp(record.getDate());
			else if (column[i].trim().equalsIgnoreCase("FINE"))
				val += record.getFine();
			else if (column[i].trim().equalsIgnoreCase("PROC_FEE"))
				val += record.getProc_fee();
			else if (column[i].trim().equalsIgnoreCase("BILL_FEE"))
				val += record.getBill_fee();
			else if (column[i].trim().equalsIgnoreCase("OTHER_FEE"))
				val += record.getOther_fee();
			else if (column[i].trim().equalsIgnoreCase("CHARGE_TYPE"))
				val += "'"+String.valueOf(record.getCharge_type()).replace("'", "''")+"'";
			else if (column[i].trim().equalsIgnoreCase("AMT"))
				val += record.getAmt();
			else if (column[i].trim().equalsIgnoreCase("UNPAID"))
				val += record.getUnpaid();
			else if (column[i].trim().equalsIgnoreCase("NOTE"))
				val += "'"+String.valueOf(record.getNote()).replace("'", "''")+"'";
			else
				return false;
		}
		sql = "INSERT INTO "+table+"("+col+") VALUES("+val+")";

		if (selectId) {
			// The insert is wrapped in a DB2 data-change query so the same statement inserts the
			// row and returns its generated FINEID. It therefore runs through retrieveResultSet
			// rather than updateRecord. For example, col "PTNID,LOCID" with ptnid 5 and locid A'B
			// becomes SELECT "FINEID" FROM NEW TABLE (INSERT INTO schema.FINETRAN(PTNID,LOCID)
			// VALUES(5,'A''B')).
			sql = "SELECT \"FINEID\" FROM NEW TABLE (" + sql+")";
			ResultSet rs = null;
			try {
				rs = db.retrieveResultSet(sql);
				// If no row comes back, the result is false and the record's id is left as it was.
				if (rs.next())
					record.setFineid(rs.getInt("FINEID"));
				else
					return false;
			} catch (SQLException e) {
				Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, e);
				return false;
			} finally {
				db.releaseStatement(rs);
			}
			return true;
		}else {
			try {
				execute = db.updateRecord(sql);
			} catch (SQLException e) {
				Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, e);
				execute = -1;
			}
		}
		// Reached only on the plain-insert path. Success means at least one row was written; zero
		// rows and an SQLException both give false.
		if (execute > 0)
			return true;
		return false;

	}

	/**
	 * Inserts the listed columns of the circulation record; when CIRCID is not among them,
	 * the generated id is read back into the record.
	 */
	private static boolean insertCIRC(String table,CircTranRecord record,String col,DbParam db) {
		String val = "";
		String[] column = col.split(",");
		boolean selectId = true;
		for (int i=0;i<column.length;i++) {
			if (i > 0)
				val += ",";
			if (column[i].trim().equalsIgnoreCase("CIRCID")) {
				val += record.getCircid();
				selectId = false;
			}
			else if (column[i].trim().equalsIgnoreCase("ITEMID"))
				val += record.getItemid();
			else if (column[i].trim().equalsIgnoreCase("PTNID"))
				val += record.getPtnid();
			else if (column[i].trim().equalsIgnoreCase("RULEID"))
				val += record.getRuleid();
			else if (column[i].trim().equalsIgnoreCase("DUE"))
				val += timestamp(record.getDue());
			else if (column[i].trim().equalsIgnoreCase("STATUS"))
				val += "'"+String.valueOf(record.getStatus()).replace("'", "''")+"'";
			else
				return false;
		}
		sql = "INSERT INTO "+table+"("+col+") VALUES("+val+")";
		if (selectId) {
			// Same data-change query as for fines; only CIRCID is read back into the record.
			sql = "SELECT \"CIRCID\" FROM NEW TABLE (" + sql+")";
			ResultSet rs = null;
			try {
				rs= db.retrieveResultSet(sql);
				if (rs.next())
					record.setCircid(rs.getInt("CIRCID"));
				else
					return false;
			} catch (SQLException e) {
				Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, e);
				return false;
			} finally {
				db.releaseStatement(rs);
			}
			return true;
		}else {
			int execute = -1;
			try {
				execute = db.updateRecord(sql);
			} catch (SQLException e) {
				Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, e);			
				execute = -1;
			}
			if (execute > 0)
				return true;
			return false;
		}
	}


	/**
	 * There is no id read-back here, so CIRCID must be listed in col and set on the record if the
	 * row needs it.
	 */
	private static boolean insertCIRCDETAIL(String table,CircDetailRecord record,String col,DbParam db) {
		String val = "";
		String[] column = col.split(",");
		for (int i=0;i<column.length;i++) {
			if (i > 0)
				val += ",";
			if (column[i].trim().equalsIgnoreCase("CIRCID"))
				val += record.getCircid();
			else if (column[i].trim().equalsIgnoreCase("DATE"))
				val += timestamp(record.getDate());
			else if (column[i].trim().equalsIgnoreCase("CIRC_TYPE"))
				val += "'"+String.valueOf(record.getCirc_type()).replace("'", "''")+"'";
			else if (column[i].trim().equalsIgnoreCase("STAFFID"))
				val += record.getStaffid();
			else if (column[i].trim().equalsIgnoreCase("BRANCHID"))
				val += "'"+String.valueOf(record.getBranchid()).replace("'", "''")+"'";
			else
				return false;
		}
		sql = "INSERT INTO "+table+"("+col+") VALUES("+val+")";
		int execute = -1;
		try {
			execute = db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, e);
			execute = -1;
		}
		if (execute > 0)
			return true;
		return false;
	}

	private static boolean insertCIRCOVERRIDE(String table,CircOverrideRecord record,String col,DbParam db) {
		// Only STAFFID, CIRCID, ORIDE_CODE and DATE are accepted; any other listed column fails
		// the whole insert.
		String val = "";
		String[] column = col.split(",");
		for (int i=0;i<column.length;i++) {
			if (i > 0)
				val += ",";
			if (column[i].trim().equalsIgnoreCase("STAFFID"))
				val += record.getStaffid();
			else if (column[i].trim().equalsIgnoreCase("CIRCID"))
				val += record.getCircid();
			else if (column[i].trim().equalsIgnoreCase("ORIDE_CODE"))
				val += "'"+String.valueOf(record.getOride_code()).replace("'", "''")+"'";
			else if (column[i].trim().equalsIgnoreCase("DATE"))
				val += timestamp(record.getDate());
			else
				return false;
		}
		sql = "INSERT INTO "+table+"("+col+") VALUES("+val+")";
		int execute = -1;
		try {
			execute = db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, e);			
			execute = -1;
		}
		if (execute > 0)
			return true;
		return false;
	}

	private static boolean insertFINEPAID(String table,FinePaidTranRecord record,String col,DbParam db) {
		String val = "";
		// The same column rules apply as for the other builders: unknown names fail, and text
		// values are quoted with apostrophes doubled.
		String[] column = col.split(",");
		for (int i=0;i<column.length;i++) {
			if (i > 0)
				val += ",";
			if (column[i].trim().equalsIgnoreCase("FINEID"))
				val += record.getFineid();
			else if (column[i].trim().equalsIgnoreCase("PAY_DATE"))
				val += timestamp(record.getPay_date());
			else if (column[i].trim().equalsIgnoreCase("PAY_TYPE"))
				val += "'"+String.valueOf(record.getPay_type()).replace("'", "''")+"'";
			else if (column[i].trim().equalsIgnoreCase("AMT"))
				val += record.getAmt();
			else if (column[i].trim().equalsIgnoreCase("STAFFID"))
				val += record.getStaffid();
			else
				return false;
		}
		sql = "INSERT INTO "+table+"("+col+") VALUES("+val+")";
		int execute = -1;
		try {
			execute = db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : "+sql, e);
			execute = -1;
		}
		if (execute > 0)
			return true;
		return false;
	}
}
