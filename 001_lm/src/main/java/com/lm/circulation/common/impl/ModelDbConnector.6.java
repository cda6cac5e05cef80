package com.lm.circulation.common.impl;

import com.lm.circulation.common.model.CircDetailRecord;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.FinePaidTranRecord;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.serials.common.ClaimEventRecord;
import com.lm.serials.common.ClaimIssueRecord;
import com.lm.serials.common.ClaimRecord;
import com.lm.serials.common.HoldTagRecord;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ModelDbConnector
{
	
	 private static String sql = "";
	 private static String col = "";
	
	public static boolean updateHOLDTAG(HoldTagRecord record, String col, DbParam db)
	{
		String table = Config.getSchema() + ".HOLDTAG";
		String val = "";
		String[] column = col.split(",");
		for(int i = 0 ; i < column.length; i++)
		{
			if( i > 0)
			{
				val += ",";
			}
			val += column[i] + "=";
			if(column[i].trim().equalsIgnoreCase("HOLDID"))
			{
				val += record.getHoldid();
			}
			else if(column[i].trim().equalsIgnoreCase("TAG"))
			{
				val += literal(record.getTag());
			}
			else if(column[i].trim().equalsIgnoreCase("ORDER"))
			{
				val += record.getOrder();
			}
			else if(column[i].trim().equalsIgnoreCase("POSITION"))
			{
				val += literal(record.getPosition());
			}
			else if(column[i].trim().equalsIgnoreCase("IND1"))
			{
				val += literal(record.getInd1());
			}
			else if(column[i].trim().equalsIgnoreCase("IND2"))
			{
				val += literal(record.getInd2());
			}
			else if(column[i].trim().equalsIgnoreCase("DATA"))
			{
				val += literal(record.getData());
			}
		}
		sql = "UPDATE " + table + " SET " + val + " WHERE \"HOLDID\" = " + record.getHoldid()
				+ " AND \"TAG\" = " + literal(record.getTag()) + " AND \"ORDER\" = " + record.getOrder();
		int execute = -1;
		try {
			execute = db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
			execute = -1;
		}
		if(execute > 0)
		{
			return true;
		}
		return false;
	}

	public static boolean updateCLAIM(ClaimRecord record, String col, DbParam db) {
		String val = "";
		String table = Config.getSchema() + ".CLAIM";
		String[] column = col.split(",");
		for(int i = 0 ; i < column.length; i++)
		{
			if( i > 0)
			{
				val += ",";
			}
			val += column[i] + "=";
			if(column[i].trim().equalsIgnoreCase("CLAIMID"))
			{
				val += record.getClaimid();
			}
			else if(column[i].trim().equalsIgnoreCase("VENID"))
			{
				val += record.getVenid();
			}
			else if(column[i].trim().equalsIgnoreCase("BRANCHID"))
			{
				val += literal(record.getBranchid());
			}
			else if(column[i].trim().equalsIgnoreCase("LEVEL"))
			{
				val += literal(record.getLevel());
			}
			else if(column[i].trim().equalsIgnoreCase("NUM_EMAIL"))
			{
				val += record.getNum_email();
			}
			else if(column[i].trim().equalsIgnoreCase("NUM_PRINT"))
			{
				val += record.getNum_print();
			}
			else if(column[i].trim().equalsIgnoreCase("LAST_SENT"))
			{
				val += "'" + DateOperator.toDateTimeString(record.getLast_sent()) +"'";
			}

		}
		sql = "UPDATE " + table + " SET " + val + " WHERE \"CLAIMID\" = " + record.getClaimid();
		int execute = -1;
		try {
			execute = db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
			execute = -1;
		}
		if(execute > 0)
		{
			return true;
		}
		return false;
	}

	public static boolean updateCLAIMISSUE(ClaimIssueRecord record, String col,
			DbParam db) {
		String val = "";
		String table = Config.getSchema() + ".CLAIMISSUE";
		String[] column = col.split(",");
		for(int i = 0 ; i < column.length; i++)
		{
			if( i > 0)
			{
				val += ",";
			}
			val += column[i] + "=";
			if(column[i].trim().equalsIgnoreCase("CLMISSUEID"))
			{
				val += record.getClmissueid();
			}
			else if(column[i].trim().equalsIgnoreCase("CLAIMID"))
			{
				val += record.getClaimid();
			}
			else if(column[i].trim().equalsIgnoreCase("VENID"))
			{
				val += record.getVenid();
			}
			else if(column[i].trim().equalsIgnoreCase("BIBID"))
			{
				val += record.getBibid();
			}
			else if(column[i].trim().equalsIgnoreCase("ISSUEID"))
			{
				val += record.getIssueid();
			}
			else if(column[i].trim().equalsIgnoreCase("ORDERID"))
			{
				val += record.getOrderid();
			}
			else if(column[i].trim().equalsIgnoreCase("CLAIMRULEID"))
			{
				val += record.getClaimruleid();
			}
			else if(column[i].trim().equalsIgnoreCase("CLAIM_SENT"))
			{
				val += record.getClaimsent();
			}
			else if(column[i].trim().equalsIgnoreCase("FIRST_SENT"))
			{
				val += "'" + DateOperator.toDateTimeString(record.getFirst_sent()) +"'";
			}
			else if(column[i].trim().equalsIgnoreCase("LAST_SENT"))
			{
				val += "'" + DateOperator.toDateTimeString(record.getLast_sent()) +"'";
			}
			else if(column[i].trim().equalsIgnoreCase("SUPPRESS"))
			{
				val += literal(record.getSuppress());
			}
			else if(column[i].trim().equalsIgnoreCase("STATUS"))
			{
				val += literal(record.getStatus());
			}

		}
		sql = "UPDATE " + table + " SET " + val + " WHERE \"CLMISSUEID\" = " + record.getClmissueid();
		int execute = -1;
		try {
			execute = db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
			execute = -1;
		}
		if(execute > 0)
		{
			return true;
		}
		return false;
	}

	public static boolean moveFINEonly(FineRecord fine, DbParam db)
	{
		boolean moved = true;
		if(moved)
		{
			col = ModelInitializer.FINETRAN_METADATA
					.getColumnSelect();
			if(!insertOLDFINETRAN(fine, col, db)) return false;

			col = ModelInitializer.FINEPAIDTRAN_METADATA
					.getColumnSelect();
			ArrayList<FinePaidTranRecord> paids = fine.getFinePaidList();
			for(int i=0; i < paids.size(); i++)
			{
				if(!insertOLDFINEPAIDTRAN(paids.get(i), col, db)) return false;
			}
			try
			{
				if(paids.size() > 0)
				{
					sql = "DELETE FROM " + Config.getSchema() + ".FINEPAIDTRAN WHERE \"FINEID\" = " + fine.getFineid();
					db.updateRecord(sql);
				}

				sql = "DELETE FROM " + Config.getSchema() + ".FINETRAN WHERE \"FINEID\" = " + fine.getFineid();
				db.updateRecord(sql);
			}
			catch (SQLException e)
			{
				Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
				moved = false;
			}
		}
		return moved;
	}

	public static boolean moveCompleteFINE(FineRecord fine, CircTranRecord circ,
			DbParam db) {
		boolean moved = true;

		if(fine.getUnpaid() != 0) return false;

		if(fine.getCharge_type() == 'c' || fine.getCharge_type() == 'p' || fine.getCharge_type() == 't')
		{
			// these charge types need no circulation record
		}
		else
		{
			if(fine.getCircid() <= 0) return false;
			if(circ == null) return false;
		}

		col = ModelInitializer.FINEPAIDTRAN_METADATA.getColumnSelect();
		sql = "";
		ArrayList list = fine.getFinePaidList();
		boolean nopaid = list.size() == 0;
		if(!nopaid)
		{
			for(int i=0; i < list.size(); i++)
			{
				FinePaidTranRecord record = (FinePaidTranRecord)list.get(i);
				moved &= insertOLDFINEPAIDTRAN(record, col , db);
				if(!moved) return false;
			}

			sql="DELETE FROM " + Config.getSchema() + ".FINEPAIDTRAN WHERE FINEID = " + fine.getFineid();
			int execute = -1;
			try {
				execute = db.updateRecord(sql);
			} catch (SQLException e) {
				Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
				execute = -1;
			}
			if(execute <= 0) return false;
		}

		if(moved)
		{
			col = ModelInitializer.FINETRAN_METADATA
									.getColumnSelect();
			moved &= insertOLDFINETRAN(fine, col, db);
			if(!moved) return false;

			sql = "DELETE FROM " + Config.getSchema() + ".FINETRAN WHERE \"FINEID\" = " + fine.getFineid();
			int execute = -1;
			try {
				execute = db.updateRecord(sql);
			} catch (SQLException e) {
				Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
				execute = -1;
			}
			moved &= (execute > 0);
			if(!moved) return false;

			// check CIRCID
			if(fine.getCircid() > 0 && circ.getStatus() == 'p')
			{
				sql = "SELECT COUNT(FINEID) AS \"COUNT\" FROM " + Config.getSchema()
						+ ".FINETRAN" + " WHERE CIRCID = " + fine.getCircid();
				ResultSet rs = null;
				try
				{
					rs = db.retrieveResultSet(sql);
					if( rs.next() && rs.getInt("COUNT") == 0 )
					{
						return moveCompleteCIRC(circ, db);
					}
				}
				catch (SQLException e)
				{
					Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
					moved = false;
				}
				finally
				{
					db.releaseStatement(rs);
				}
			}
		}
		return moved;
	}

	public static boolean moveCompleteCIRC(CircTranRecord record, DbParam db)
	{
		boolean moved = true;
		// select the details of CircID
		sql = "SELECT * FROM " + Config.getSchema() + ".CIRCDETAIL WHERE \"CIRCID\" = " + record.getCircid();
		ResultSet rs = null;
		ArrayList dList = null;
		try {
			rs = db.retrieveResultSet(sql);
			dList = ModelInitializer.setModel(rs, CircDetailRecord.class);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
		} finally {
			db.releaseStatement(rs);
		}

		// if the details exist, move it to detail old table and delete from CIRCDETAIL
		if (dList != null) {
			col = ModelInitializer.CIRCDETAIL_METADATA.getColumnSelect();
			for (int i = 0; i < dList.size(); i++) {
				CircDetailRecord dRecord = (CircDetailRecord) dList.get(i);
				moved &= insertOLDCIRCDETAIL(dRecord, col, db);
				if(!moved) return false;
			}
		}
		sql = "DELETE FROM " + Config.getSchema() + ".CIRCDETAIL WHERE CIRCID = "+ record.getCircid();
		int execute = -1;
		try {
			execute = db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
			execute = -1;
		}
		moved &= (execute > 0);
		if(!moved) return false;

        // change status to 'c' for maintain consistency
        if(record.getStatus() != 'c') record.setStatus('c');

        // move to old circ table and delete from circtran
		col = ModelInitializer.CIRCTRAN_METADATA.getColumnSelect();
		moved &= insertOLDCIRCTRAN(record, col, db);
		if(!moved) return false;

		sql = "DELETE FROM " + Config.getSchema() + ".CIRCTRAN WHERE \"CIRCID\" = " + record.getCircid();
		try {
			execute = db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
			execute = -1;
		}
		moved &= (execute > 0);
		return moved;
	}

	public static boolean moveCompleteCLAIM(ClaimRecord record, DbParam db)
	{
		boolean moved = true;
		// select the CLAIMEVENT on CLAIMID and move them to the old event table
		sql = "SELECT * FROM " + Config.getSchema() + ".CLAIMEVENT WHERE \"CLAIMID\" = " + record.getClaimid();
		ResultSet rs = null;
		ArrayList dList = null;
		try {
			rs = db.retrieveResultSet(sql);
			dList = ModelInitializer.setModel(rs, ClaimEventRecord.class);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
		} finally {
			db.releaseStatement(rs);
		}

		// if the details exist, move it to detail old table and delete from CLAIMEVENT
		if (dList != null) {
			col = ModelInitializer.CLAIMEVENT_METADATA.getColumnSelect();
			for (int i = 0; i < dList.size(); i++) {
				ClaimEventRecord dRecord = (ClaimEventRecord) dList.get(i);
				moved &= insertOLDCLAIMEVENT(dRecord, col, db);
				if(!moved) return false;
			}
		}
		sql = "DELETE FROM " + Config.getSchema() + ".CLAIMEVENT WHERE CLAIMID = "+ record.getClaimid();
		int execute = -1;
		try {
			execute = db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
			execute = -1;
		}
		moved &= (execute > 0);
		if(!moved) return false;

		//  select the CLAIMISSUE on CLAIMID and move them to the old issue table
		sql = "SELECT * FROM " + Config.getSchema() + ".CLAIMISSUE WHERE \"CLAIMID\" = " + record.getClaimid();
		ArrayList iList = null;
		try {
			rs = db.retrieveResultSet(sql);
			iList = ModelInitializer.setModel(rs, ClaimIssueRecord.class);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
		} finally {
			db.releaseStatement(rs);
		}

		// if the details exist, move it to detail old table and delete from CLAIMISSUE
		if (iList != null) {
			col = ModelInitializer.CLAIMISSUE_METADATA.getColumnSelect();
			for (int i = 0; i < iList.size(); i++) {
				ClaimIssueRecord iRecord = (ClaimIssueRecord) iList.get(i);
				moved &= insertOLDCLAIMISSUE(iRecord, col,db);
				if(!moved) return false;
			}
		}
		sql = "DELETE FROM " + Config.getSchema() + ".CLAIMISSUE WHERE CLAIMID = "+ record.getClaimid();
		execute = -1;
		try {
			execute = db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
			execute = -1;
		}
		moved &= (execute > 0);
		if(!moved) return false;

		// move the claim to the old claim table and delete it from CLAIM
		col = ModelInitializer.CLAIM_METADATA.getColumnSelect();
		moved &= insertOLDCLAIM(record, col, db);
		if(!moved) return false;

		sql = "DELETE FROM " + Config.getSchema() + ".CLAIM WHERE \"CLAIMID\" = " + record.getClaimid();
		try {
			execute = db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException")+"\nSQL : " + sql, e);
			execute = -1;
		}
		moved &= (execute > 0);
		return moved;
	}

	private static String date(Date date)
	{
		if(date != null)
		{
			return "'" + DateOperator.toDateString(date) + "'";
		}
		else
		{
			return "null";
		}
	}

	private static String timestamp(Timestamp time)
	{
		if(time != null)
		{
			return "'" + DateOperator.timestamp(time, false) + "'";
		}
		else
		{
			return "null";
		}
	}

	private static String literal(Object value)
	{
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	private static ArrayList<ItemTitleRecord> getItemRecord(String whereClause)
	{
		DbParam dbms = DbConfig.getInstance();
		ArrayList<ItemTitleRecord> items = null;
		String queryString = getQueryStringItemTitle() + " WHERE " + whereClause;
		ResultSet rs = null;
		try
		{
			rs = dbms.retrieveResultSet(queryString);

			items = ModelInitializer.setModel(rs, ItemTitleRecord.class);
		}
		catch (SQLException e)
		{
			Logger.getLogger(ModelDbConnector.class).error("SQLException : " + queryString, e);
			items = null;
		}
		finally
		{
			dbms.releaseStatement(rs);
		}
		return items;
	}
	
	public static int getOverDueCount(int ptnid)
	{
		DbParam dbms = DbConfig.getInstance();
		String sql = "select count(CIRCID) from " + Config.getSchema()+".CIRCTRAN where PTNID = " + ptnid+" and STATUS = 'o' and DUE < current_timestamp";
		int count = 0;
		ResultSet rs = null;
		try
		{
			rs = dbms.retrieveResultSet(sql);
			if( rs.next() )
			{
				count = rs.getInt(1);
			}
		}
		catch (SQLException e)
		{
			Logger.getLogger(ModelDbConnector.class).error("SQLException : " + sql, e);
		}
		finally
		{
			dbms.releaseStatement(rs);
		}
		return count;
	}
}
