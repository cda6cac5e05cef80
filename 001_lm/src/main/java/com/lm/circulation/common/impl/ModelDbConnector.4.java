package com.lm.circulation.common.impl;

import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.FineTranRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.serials.common.HoldTagRecord;
import com.lm.serials.common.IssueRecord;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class ModelDbConnector
{
	private static String sql = "";

	/**
	 * Inserts an issue record
	 * @param record
	 * @param col
	 * @param db
	 * @return <code>true</code>  if the record has been inserted successfully
	 *         <code>false</code>  if the record has not been inserted
	 */
	public static boolean insertISSUE(IssueRecord record, String col, DbParam db)
	{
		String table = Config.getSchema() + ".ISSUE";
		String val = "";
		String column[] = col.split(",");
		// the generated id is read back only when no ISSUEID column is given
		boolean selectId = true;
		for(int i = 0; i < column.length; i++)
		{
			if(i > 0)
			{
				val = val + ",";
			}
			if(column[i].trim().equalsIgnoreCase("ISSUEID"))
			{
				val = val + record.getIssueid();
				selectId = false;
			}
			else if(column[i].trim().equalsIgnoreCase("CHKINID"))
			{
				val = val + record.getChkinid();
			}
			else if(column[i].trim().equalsIgnoreCase("UNIT_TYPE"))
			{
				val = val + quote(record.getUnit_type());
			}
			else if(column[i].trim().equalsIgnoreCase("NUM_COPY"))
			{
				val = val + record.getNum_copy();
			}
			else if(column[i].trim().equalsIgnoreCase("NUM_RECEIVED"))
			{
				val = val + record.getNum_received();
			}
			else if(column[i].trim().equalsIgnoreCase("ORDER"))
			{
				val = val + record.getOrder();
			}
			else if(column[i].trim().equalsIgnoreCase("MARC_86X"))
			{
				val = val + quote(record.getMarc_86x());
			}
			else if(column[i].trim().equalsIgnoreCase("ENUM"))
			{
				val = val + quote(record.getNormEnum());
			}
			else if(column[i].trim().equalsIgnoreCase("ALTENUM"))
			{
				val = val + quote(record.getAltEnum());
			}
			else if(column[i].trim().equalsIgnoreCase("CHRONO"))
			{
				val = val + quote(record.getChrono());
			}
			else if(column[i].trim().equalsIgnoreCase("SHOW"))
			{
				val = val + quote(record.getShow());
			}
			else if(column[i].trim().equalsIgnoreCase("EXPECTED"))
			{
				val = val + quote(record.getExpected());
			}
			else if(column[i].trim().equalsIgnoreCase("LINK_SF8"))
			{
				val = val + record.getLink_sf8();
			}
			else if(column[i].trim().equalsIgnoreCase("SEQ_SF8"))
			{
				val = val + record.getSeq_sf8();
			}
			else if(column[i].trim().equalsIgnoreCase("URL"))
			{
				val = val + quote(record.getUrl());
			}
		}
		sql = "INSERT INTO " + table + "(" + col + ") VALUES(" + val + ")";
		if(selectId)
		{
			sql = "SELECT \"ISSUEID\" FROM NEW TABLE (" + sql + ")";
			ResultSet rs = null;
			try
			{
				rs = db.retrieveResultSet(sql);
				while(rs.next())
				{
					record.setIssueid(rs.getInt("ISSUEID"));
					return true;
				}
				return false;
			}
			catch(SQLException e)
			{
				Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException") + "\nSQL : " + sql, e);
				return false;
			}
			finally
			{
				db.releaseStatement(rs);
			}
		}
		int execute = -1;
		try
		{
			execute = db.updateRecord(sql);
		}
		catch(SQLException e)
		{
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException") + "\nSQL : " + sql, e);
			execute = -1;
		}
		if(execute > 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Inserts a HoldTag record
	 * @param record
	 * @param col
	 * @param db
	 * @return <code>true</code>  if the record has been inserted
	 *         <code>false</code>  if the record has not been inserted
	 */
	public static boolean insertHOLDTAG(HoldTagRecord record, String col, DbParam db)
	{
		String table = Config.getSchema() + ".HOLDTAG";
		String val = "";
		String column[] = col.split(",");
		// the generated id is read back only when no HOLDID column is given
		boolean selectId = true;
		for(int i = 0; i < column.length; i++)
		{
			if(i > 0)
			{
				val = val + ",";
			}
			if(column[i].trim().equalsIgnoreCase("HOLDID"))
			{
				val = val + record.getHoldid();
				selectId = false;
			}
			else if(column[i].trim().equalsIgnoreCase("TAG"))
			{
				val = val + quote(record.getTag());
			}
			else if(column[i].trim().equalsIgnoreCase("ORDER"))
			{
				val = val + record.getOrder();
			}
			else if(column[i].trim().equalsIgnoreCase("POSITION"))
			{
				val = val + quote(record.getPosition());
			}
			else if(column[i].trim().equalsIgnoreCase("IND1"))
			{
				val = val + quote(record.getInd1());
			}
			else if(column[i].trim().equalsIgnoreCase("IND2"))
			{
				val = val + quote(record.getInd2());
			}
			else if(column[i].trim().equalsIgnoreCase("DATA"))
			{
				val = val + quote(record.getData());
			}
		}
		sql = "INSERT INTO " + table + "(" + col + ") VALUES(" + val + ")";
		if(selectId)
		{
			sql = "SELECT \"HOLDID\" FROM NEW TABLE (" + sql + ")";
			ResultSet rs = null;
			try
			{
				rs = db.retrieveResultSet(sql);
				while(rs.next())
				{
					record.setHoldid(rs.getInt("HOLDID"));
					return true;
				}
				return false;
			}
			catch(SQLException e)
			{
				Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException") + "\nSQL : " + sql, e);
				return false;
			}
			finally
			{
				db.releaseStatement(rs);
			}
		}
		int execute = -1;
		try
		{
			execute = db.updateRecord(sql);
		}
		catch(SQLException e)
		{
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException") + "\nSQL : " + sql, e);
			execute = -1;
		}
		if(execute > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns <code>true</code>  if the finetran record has been updated
	 * <code>false</code>  if the finetran record has not been updated
	 */
	public static boolean updateFINETRAN(FineTranRecord record, String col, DbParam db)
	{
		String table = Config.getSchema() + ".FINETRAN";
		return updateFINE(table, record, col, db);
	}

	/**
	 * Returns <code>true</code>  if the oldfinetran record has been updated
	 * <code>false</code>  if the oldfinetran record has not been updated
	 */
	public static boolean updateOLDFINETRAN(FineTranRecord record, String col, DbParam db)
	{
		String table = Config.getSchema() + ".OLDFINETRAN";
		return updateFINE(table, record, col, db);
	}

	/**
	 * Returns <code>true</code>  if the circtran record has been updated
	 * <code>false</code>  if the circtran record has not been updated
	 */
	public static boolean updateCIRCTRAN(CircTranRecord record, String col, DbParam db)
	{
		String table = Config.getSchema() + ".CIRCTRAN";
		return updateCIRC(table, record, col, db);
	}

	/**
	 * Returns <code>true</code>  if the oldcirctran record has been updated
	 * <code>false</code>  if the oldcirctran record has not been updated
	 */
	public static boolean updateOLDCIRCTRAN(CircTranRecord record, String col, DbParam db)
	{
		String table = Config.getSchema() + ".OLDCIRCTRAN";
		return updateCIRC(table, record, col, db);
	}
	
	/**
	 * Returns <code>true</code>  if the patron record has been updated
	 * <code>false</code>  if the patron record has not been updated
	 */
	public static boolean updatePatron(PatronRecord record, String col, DbParam db)
	{
		String val = "";
		String column[] = col.split(",");
		for(int i = 0; i < column.length; i++)
		{
			if(i > 0)
			{
				val = val + ",";
			}
			val = val + column[i] + "=";
			if(column[i].trim().equalsIgnoreCase("PTNID"))
			{
				val = val + record.getPtnid();
			}
			else if(column[i].trim().equalsIgnoreCase("PTNCLASSID"))
			{
				val = val + record.getPtnclassid();
			}
			else if(column[i].trim().equalsIgnoreCase("DEPT"))
			{
				val = val + quote(record.getDept());
			}
			else if(column[i].trim().equalsIgnoreCase("RFID"))
			{
				val = val + quote(record.getRfid());
			}
			else if(column[i].trim().equalsIgnoreCase("UNIVID"))
			{
				val = val + quote(record.getUnivid());
			}
			else if(column[i].trim().equalsIgnoreCase("CREATED"))
			{
				val = val + timestamp(record.getCreated());
			}
			else if(column[i].trim().equalsIgnoreCase("UPDATED"))
			{
				val = val + timestamp(record.getUpdated());
			}
			else if(column[i].trim().equalsIgnoreCase("REVISION"))
			{
				val = val + record.getRevision();
			}
			else if(column[i].trim().equalsIgnoreCase("REC_STATE"))
			{
				val = val + quote(record.getRec_state());
			}
			else if(column[i].trim().equalsIgnoreCase("PTNGROUP"))
			{
				val = val + record.getPtngroup();
			}
			else if(column[i].trim().equalsIgnoreCase("PTN_CODE"))
			{
				val = val + quote(record.getPtn_code());
			}
			else if(column[i].trim().equalsIgnoreCase("PTN_CODE2"))
			{
				val = val + quote(record.getPtn_code2());
			}
			else if(column[i].trim().equalsIgnoreCase("PHOTO_URL"))
			{
				val = val + quote(record.getPhoto_url());
			}
			else if(column[i].trim().equalsIgnoreCase("BLOCK_UNTIL"))
			{
				val = val + date(record.getBlock_until());
			}
			else if(column[i].trim().equalsIgnoreCase("LAST_CIRC"))
			{
				val = val + timestamp(record.getLast_circ());
			}
			else if(column[i].trim().equalsIgnoreCase("CLM_RTN"))
			{
				val = val + record.getClm_rtn();
			}
			else if(column[i].trim().equalsIgnoreCase("CUR_CHKOUT"))
			{
				val = val + record.getCur_chkout();
			}
			else if(column[i].trim().equalsIgnoreCase("CUR_RESERVE"))
			{
				val = val + record.getCur_reserve();
			}
			else if(column[i].trim().equalsIgnoreCase("EXP_DATE"))
			{
				val = val + date(record.getExp_date());
			}
			else if(column[i].trim().equalsIgnoreCase("HIGH_ODUE"))
			{
				val = val + record.getHigh_odue();
			}
			else if(column[i].trim().equalsIgnoreCase("ILL_REQ"))
			{
				val = val + record.getIll_req();
			}
			else if(column[i].trim().equalsIgnoreCase("LANG"))
			{
				val = val + quote(record.getLang());
			}
			else if(column[i].trim().equalsIgnoreCase("MAN_BLK"))
			{
				val = val + quote(record.getMan_blk());
			}
			else if(column[i].trim().equalsIgnoreCase("OWED"))
			{
				val = val + record.getOwed();
			}
			else if(column[i].trim().equalsIgnoreCase("DEBIT"))
			{
				val = val + record.getDebit();
			}
			else if(column[i].trim().equalsIgnoreCase("PHOTO_USE"))
			{
				val = val + record.getPhoto_use();
			}
			else if(column[i].trim().equalsIgnoreCase("TOT_PAYMENT"))
			{
				val = val + record.getTot_payment();
			}
			else if(column[i].trim().equalsIgnoreCase("TOT_CHKOUT"))
			{
				val = val + record.getTot_chkout();
			}
			else if(column[i].trim().equalsIgnoreCase("TOT_RENEW"))
			{
				val = val + record.getTot_renew();
			}
			else if(column[i].trim().equalsIgnoreCase("PTN_MSG"))
			{
				val = val + (int)record.getPtn_msg();
			}
			else if(column[i].trim().equalsIgnoreCase("COMM_PREF"))
			{
				val = val + quote(record.getCommPref());
			}
			else if(column[i].trim().equalsIgnoreCase("BARCODE"))
			{
				val = val + quote(record.getBarcode());
			}
			else if(column[i].trim().equalsIgnoreCase("HOME_BRANCH"))
			{
				val = val + quote(record.getHome_branchVar());
			}
			else if(column[i].trim().equalsIgnoreCase("TITLE"))
			{
				val = val + quote(record.getTitle());
			}
			else if(column[i].trim().equalsIgnoreCase("FNAME"))
			{
				val = val + quote(record.getFname());
			}
			else if(column[i].trim().equalsIgnoreCase("LNAME"))
			{
				val = val + quote(record.getLname());
			}
			else if(column[i].trim().equalsIgnoreCase("ADDRESS1"))
			{
				val = val + quote(record.getAddress1());
			}
			else if(column[i].trim().equalsIgnoreCase("ADDRESS2"))
			{
				val = val + quote(record.getAddress2());
			}
			else if(column[i].trim().equalsIgnoreCase("ADDRESS3"))
			{
				val = val + quote(record.getAddress3());
			}
			else if(column[i].trim().equalsIgnoreCase("PHONE1"))
			{
				val = val + quote(record.getPhone1());
			}
			else if(column[i].trim().equalsIgnoreCase("PHONE2"))
			{
				val = val + quote(record.getPhone2());
			}
			else if(column[i].trim().equalsIgnoreCase("EMAIL"))
			{
				val = val + quote(record.getEmail());
			}
			else if(column[i].trim().equalsIgnoreCase("PASSWORD"))
			{
				val = val + quote(record.getPassword());
			}
			else if(column[i].trim().equalsIgnoreCase("INT_NOTE"))
			{
				val = val + quote(record.getInt_note());
			}
			else if(column[i].trim().equalsIgnoreCase("NOTE"))
			{
				val = val + quote(record.getNote());
			}
		}
		sql = "UPDATE " + Config.getSchema() + ".PATRON SET " + val + " WHERE \"PTNID\" = " + record.getPtnid();
		int execute = -1;
		try
		{
			execute = db.updateRecord(sql);
		}
		catch(SQLException e)
		{
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException") + "\nSQL : " + sql, e);
			execute = -1;
		}
		if(execute > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns <code>true</code>  if the patron record has been updated
	 * <code>false</code>  if the patron record has not been updated
	 */
	public static boolean updatePatronPaid(int ptnid, double subtractOwed, double subtractDebit, DbParam db, Timestamp updateLastCirc)
	{
		sql = "UPDATE " + Config.getSchema() + ".PATRON "
					+ "SET OWED = OWED - (" + subtractOwed + ")"
					+ ", DEBIT = DEBIT - (" + subtractDebit + ")";
				if(updateLastCirc != null)
					sql += ", LAST_CIRC = '" + updateLastCirc + "'";
				sql += " WHERE PTNID = " + ptnid;
		int execute = -1;
		try
		{
			execute = db.updateRecord(sql);
		}
		catch(SQLException e)
		{
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException") + "\nSQL : " + sql, e);
			execute = -1;
		}
		if(execute > 0)
		{
			return true;
		}
		return false;
	}
	/**
	 * Returns <code>true</code>  if the <code>table</code> table is updated
	 * <code>false</code>  if the <code>table</code> table is not updated
	 */
	private static boolean updateFINE(String table, FineTranRecord record, String col, DbParam db)
	{
		String val = "";
		String column[] = col.split(",");
		for(int i = 0; i < column.length; i++)
		{
			if(i > 0)
			{
				val = val + ",";
			}
			val = val + column[i] + "=";
			if(column[i].trim().equalsIgnoreCase("FINEID"))
			{
				val = val + record.getFineid();
			}
			else if(column[i].trim().equalsIgnoreCase("LOCID"))
			{
				val = val + quote(record.getLocid());
			}
			else if(column[i].trim().equalsIgnoreCase("PTNID"))
			{
				val = val + record.getPtnid();
			}
			else if(column[i].trim().equalsIgnoreCase("ITEMID"))
			{
				val = val + record.getItemid();
			}
			else if(column[i].trim().equalsIgnoreCase("CIRCID"))
			{
				val = val + record.getCircid();
			}
			else if(column[i].trim().equalsIgnoreCase("DATE"))
			{
				val = val + timestamp(record.getDate());
			}
			else if(column[i].trim().equalsIgnoreCase("FINE"))
			{
				val = val + record.getFine();
			}
			else if(column[i].trim().equalsIgnoreCase("PROC_FEE"))
			{
				val = val + record.getProc_fee();
			}
			else if(column[i].trim().equalsIgnoreCase("BILL_FEE"))
			{
				val = val + record.getBill_fee();
			}
			else if(column[i].trim().equalsIgnoreCase("OTHER_FEE"))
			{
				val = val + record.getOther_fee();
			}
			else if(column[i].trim().equalsIgnoreCase("CHARGE_TYPE"))
			{
				val = val + quote(record.getCharge_type());
			}
			else if(column[i].trim().equalsIgnoreCase("AMT"))
			{
				val = val + record.getAmt();
			}
			else if(column[i].trim().equalsIgnoreCase("UNPAID"))
			{
				val = val + record.getUnpaid();
			}
			else if(column[i].trim().equalsIgnoreCase("NOTE"))
			{
				val = val + quote(record.getNote());
			}
		}
		sql = "UPDATE " + table + " SET " + val + " WHERE \"FINEID\" = " + record.getFineid();
		int execute = -1;
		try
		{
			execute = db.updateRecord(sql);
		}
		catch(SQLException e)
		{
			Logger.getLogger(ModelDbConnector.class).error(CommonMessage.getString("UnexpectedSQLException") + "\nSQL : " + sql, e);
			execute = -1;
		}
		if(execute > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the value as an SQL string literal, with embedded quotes doubled
	 */
	private static String quote(Object value)
	{
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

}
