/*
 * Static data access for patron messages held in PATRONCOMMN and for patron details in PATRON.
 * Each method takes the shared DbParam from DbConfig and builds SQL on the configured schema. The
 * read methods release their result set in a finally block. The load methods return null when no
 * row matches. The write methods commit straight away, except updateMsgComment, which commits only
 * when asked.
 */
package com.lm.management.admin.patroncommn.impl;

import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.model.PatronCommnRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.DateOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

public class DBConnectorForPatronCommn {

	public static String loadPatronFullName(int ptnId) throws SQLException{
		String fullName = null;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
					
		try{
			String query =
				"SELECT FNAME||' '||LNAME FROM "+ Config.getSchema() +".PATRON WHERE PTNID = "+ ptnId;
			rs = db.retrieveResultSet(query);
			
			if (rs.next()){
				fullName = rs.getString(1);
			}
		}catch (SQLException e){
			// The exception is logged here and then rethrown, so the caller still decides how to
			// tell the user.
			Logger.getLogger(DBConnectorForPatronCommn.class).error(
					"An error occur.", e);
			throw e;
		}finally {
			db.releaseStatement(rs);
		}
		
		return fullName;
	}
	
	public static String loadPatronEmail(int ptnId) throws SQLException{
		String email = null;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
					
		try{
			String query =
				"SELECT EMAIL FROM "+ Config.getSchema() +".PATRON WHERE PTNID = "+ ptnId;
			rs = db.retrieveResultSet(query);
			
			if (rs.next()){
				email = rs.getString(1);
			}
		}catch (SQLException e){
			Logger.getLogger(DBConnectorForPatronCommn.class).error(
					"An error occur.", e);
			throw e;
		}finally {
			db.releaseStatement(rs);
		}
		
		return email;
	}
		
	public static PatronCommnRecord loadPatronCommnMsg(int msgId) throws SQLException{
		PatronCommnRecord record = null;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
					
		try{
			String query =
				"SELECT * FROM "+ Config.getSchema() +".PATRONCOMMN WHERE MSGID = "+ msgId;
			rs = db.retrieveResultSet(query);
			if (rs.next()){
				record = new PatronCommnRecord();
				record.setMsgId(rs.getInt("MSGID"));
				record.setPtnId(rs.getInt("PTNID"));
				record.setStaffId(rs.getInt("STAFFID"));
				record.setDateRecv(rs.getTimestamp("DATE_RECV"));
				record.setSubjectRecv(rs.getString("SUBJECT_RECV"));
				record.setMsgRecv(rs.getString("MSG_RECV"));
				record.setDateReply(rs.getTimestamp("DATE_REPLY"));
				record.setSubjectReply(rs.getString("SUBJECT_REPLY"));
				record.setMsgReply(rs.getString("MSG_REPLY"));
				// MSG_TYPE and STATUS are stored as text, and only their first character is kept.
				// An empty or null value here fails instead of giving a record.
				record.setMsgType(rs.getString("MSG_TYPE").charAt(0));
				record.setStatus(rs.getString("STATUS").charAt(0));
			}	
		}catch (SQLException e){
			Logger.getLogger(DBConnectorForPatronCommn.class).error(
					"An error occur.", e);
			throw e;
		}finally {
			db.releaseStatement(rs);
		}
		
		return record;
	}
	
	/**
	 * Calls the CIRADMIN.SELECT_PHOTOCOPY procedure with the filter type as a one-character string
	 * and the filter data. It keeps rows whose MSG_FULL starts with 'p' when photo is true, and
	 * all other rows when it is false. Each kept row is a fresh array as wide as the result, with
	 * the first seven slots filled in the order PatronCommnLogic.writeTable puts them in the table
	 * columns.
	 */
	public static ArrayList<String[]> loadDataForTableScreen(char type, String data, boolean photo) throws SQLException{	
		ArrayList<String[]> resultList = new ArrayList<String[]>();
		ArrayList<Object> params = new ArrayList<Object>(0);
		params.add("" + type);
		params.add(data);

		DbParam db = DbConfig.getInstance();
		ResultSet rs = db.getSPResult("CIRADMIN.SELECT_PHOTOCOPY", params);
		try {

		String[] row = new String[rs.getMetaData().getColumnCount()];

		while(rs.next()) {
			if (photo) {    //show photo copy request msg
				if (rs.getString("MSG_FULL").charAt(0) == 'p') {	
					// A new array is made for each row because the list keeps references, and
					// reusing one array would make every entry the same.
					row = new String[rs.getMetaData().getColumnCount()];
					row[0] = "" + rs.getInt("MSGID");
					row[1] = ""	+ rs.getString("PTN_FULL");
					row[2] = rs.getString("SUBJECT_RECV");							
					row[3] = rs.getString("MSG_FULL");
					row[4] = rs.getString("DATE_RECV");
					row[5] = rs.getString("STATUS_FULL");
					row[6] = rs.getString("MSG_RECV");
				
					resultList.add(row);
				}
			} else {    //not show photo copy request msg
				if (rs.getString("MSG_FULL").charAt(0) != 'p') {	
					row = new String[rs.getMetaData().getColumnCount()];
					row[0] = "" + rs.getInt("MSGID");
					row[1] = ""	+ rs.getString("PTN_FULL");
					row[2] = rs.getString("SUBJECT_RECV");							
					row[3] = rs.getString("MSG_FULL");
					row[4] = rs.getString("DATE_RECV");
					row[5] = rs.getString("STATUS_FULL");
					row[6] = rs.getString("MSG_RECV");
				
					resultList.add(row);
				}
			}
		}	
		} finally {
			db.releaseStatement(rs);
		}
		return resultList;
	}
	
	public static void deleteMsg(int msgId) throws SQLException{
		DbParam db = DbConfig.getInstance();
		
		String query =				
			"DELETE FROM "+ Config.getSchema() + ".PATRONCOMMN WHERE \"MSGID\" = "+ msgId;
		
		db.updateRecord(query);
		db.commit();
		
	}
	
	/**
	 * dataReply holds, in order, the message id, staff id, reply subject, reply text and status,
	 * and both ids must parse as integers. The reply time is read once, written into DATE_REPLY
	 * and returned, so the caller can show the stored value. Passing withCommit false leaves the
	 * update open so the caller can commit it with other changes.
	 */
	public static Date updateMsgComment(String[] dataReply, boolean withCommit) throws SQLException{
		Date replyDate = CircSession.getSystemUtilDate();
		
		DbParam db = DbConfig.getInstance();
		
		String query =				
			"UPDATE "+ Config.getSchema() + ".PATRONCOMMN SET "+				
			"\"STAFFID\" =" 	+ Integer.parseInt(dataReply[1]) +","+
			"\"SUBJECT_REPLY\" = '"	+ escapeQuotes(dataReply[2]) +"', "+				
			"\"DATE_REPLY\" = '"	+ DateOperator.timestamp(replyDate, false) +"', "+
			"\"MSG_REPLY\" = '"			+ escapeQuotes(dataReply[3]) +"', "+				
			"\"STATUS\" = '"		+ escapeQuotes(dataReply[4]) +"' "+
			"WHERE \"MSGID\" =" + Integer.parseInt(dataReply[0]);
		
		db.updateRecord(query);
		
		if (withCommit){//commit
			db.commit();
		}
		
		return replyDate;
	}
	
	public static void markOpenForRead(int msgId) throws SQLException{
		DbParam db = DbConfig.getInstance();
		
		String query =				
			"UPDATE "+ Config.getSchema() + ".PATRONCOMMN SET "+				
			"\"STATUS\" = 'p' "+					
			"WHERE \"MSGID\" =" +  msgId;
		
		db.updateRecord(query);
		db.commit();			
	}

	// Doubles single quotes so the text can sit inside an SQL string literal.
	private static String escapeQuotes(String text){
		return text == null ? null : text.replace("'", "''");
	}
}
