package com.lm.circulation.common.impl;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.ItemRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.serials.common.CheckInRecord;
import com.lm.serials.common.IssueCopyRecord;
import com.lm.serials.common.IssueRecord;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Builds and runs SQL UPDATE statements for circulation, check-in, issue,
 * issue copy and item records, setting only the columns named in a
 * comma-separated list.
 */
public class ModelDbConnector {

	/**
	 * Holds the last statement built by any update method. Each call reassigns it before running
	 * and reads it back for the error log.
	 */
	private static String sql = "";

	/**
	 * 値を SQL の文字列リテラルとして返す(単一引用符は二重化する)。
	 * @param value 値
	 * @return String 引用符で囲んだ文字列リテラル
	 */
	private static String literal(Object value) {
		// Doubling each single quote keeps the value inside one SQL string literal, e.g. O'Brien
		// becomes 'O''Brien'. A null value becomes the quoted text 'null', not SQL NULL.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	//***********************************************************************
	// circtran 共通動作
	//***********************************************************************

	/**
	 * 共通部分──指定したカラムのアップデート。
	 * @param table 更新対象のテーブル名
	 * @param record 実際の DB 反映処理に使う CIRC のレコード
	 * @param col 実際に書き換える必要のあるもののカラム名
	 * @param db DB 接続情報
	 * @return boolean UPDATE (true → OK/false → NG)
	 */
	private static boolean updateCIRC(
			String table,
			CircTranRecord record,
			String col,
			DbParam db) {

	    String val = "";
	    // Names are split on commas only, so callers pass bare column names; a name wrapped in
	    // double quotes would match no branch.
	    String [] column = col.split(",");
	    for(int i = 0; i < column.length; i++){
		// A comma goes before every name after the first, so the SET list never ends with a comma.
		if (i > 0) {
		    val += ",";
		}
		val += column[i] + "=";
		// Matching trims spaces and ignores case, but the name goes into SET exactly as passed.
		// For example, col "STATUS, DUE" yields "STATUS='A', DUE=" followed by the timestamp text,
		// with the space kept.
		if (column[i].trim().equalsIgnoreCase("CIRCID")) {
		    val+=record.getCircid();
		} else if (column[i].trim().equalsIgnoreCase("ITEMID")) {
		    val+=record.getItemid();
		} else if (column[i].trim().equalsIgnoreCase("PTNID")) {
		    val+=record.getPtnid();
		} else if (column[i].trim().equalsIgnoreCase("RULEID")) {
		    val+=record.getRuleid();
		} else if (column[i].trim().equalsIgnoreCase("DUE")) {
		    val+=timestamp(record.getDue());
		} else if (column[i].trim().equalsIgnoreCase("STATUS")) {
		    val+=literal(record.getStatus());
		}
	    }
	    // The WHERE clause reads CIRCID from the same record, so listing CIRCID in col rewrites
	    // the key with the very value it is matched on. The table name comes from the caller as
	    // given.
	    sql = "UPDATE " + table
	      + " SET " + val
	      + " WHERE \"CIRCID\" = " + record.getCircid();

	    // Starts at -1 so a call that never returns a count stays below the success threshold.
	    int execute = -1;

	    try {
	    execute = db.updateRecord(sql);
		}catch(SQLException e){
			// The failing statement text is logged with the exception, and the exception is not
			// rethrown, so callers see only the false result.
			Logger.getLogger(ModelDbConnector.class).error(
					CommonMessage.getString("UnexpectedSQLException")
					+ "\nSQL : " + sql, e);
			execute = -1;
		}

	    // True only when at least one row changed. A missing row gives 0 and a SQLException gives
	    // -1, and both are reported as false.
	    if(execute > 0){
	    	return true;
		}else{
			return false;
		}
	}

	//***********************************************************************
	// checkin 共通処理
	//***********************************************************************

	/**
	 * 共通部分──指定したカラムのアップデート。 for Serials
	 * @param record 実際の DB 反映処理に使う CHECKIN のレコード
	 * @param col 実際に書き換える必要のあるもののカラム名
	 * @param db DB 接続情報
	 * @return boolean UPDATE (true → OK/false → NG)
	 */
	public static boolean updateCHECKIN(
			CheckInRecord record,
			String col,
			DbParam db) {
		// The table is qualified with the configured schema, unlike updateCIRC, which receives its
		// table name from the caller.
		String table = Config.getSchema() + ".CHECKIN";
	    String val = "";
	    String [] column = col.split(",");
	    for(int i = 0; i < column.length; i++){
		if (i > 0) {
		    val += ",";
		}
		val += column[i] + "=";
		if( column[i].trim().equalsIgnoreCase("CHKINID")) {
			val+=record.getChkinid();
		}else if( column[i].trim().equalsIgnoreCase("UNIT_TYPE")) {
			val+=literal(record.getUnit_type());
		}else if( column[i].trim().equalsIgnoreCase("BIBID")) {
			val+=record.getBibid();
		}else if( column[i].trim().equalsIgnoreCase("HOLDID")) {
			val+=record.getHoldid();
		}else if( column[i].trim().equalsIgnoreCase("BRANCHID")) {
			val+=literal(record.getBranchid());
		}else if( column[i].trim().equalsIgnoreCase("CLAIMRULEID")) {
			val+=record.getClaimruleid();
		}else if( column[i].trim().equalsIgnoreCase("CREATED")) {
			val+=literal(record.getCreated());
		}else if( column[i].trim().equalsIgnoreCase("STATUS")) {
			val+=literal(record.getStatus());
		}else if( column[i].trim().equalsIgnoreCase("ISSUE_BIND")) {
			val+=record.getIssue_bind();
		}else if( column[i].trim().equalsIgnoreCase("BIND_DELAY")) {
			val+=record.getBind_delay();
		}else if( column[i].trim().equalsIgnoreCase("MARC_85X")) {
			val+=literal(record.getMarc_85x());
		}else if( column[i].trim().equalsIgnoreCase("LINK_SF8")) {
			val+=record.getLink_sf8();
		}else if( column[i].trim().equalsIgnoreCase("PERM_LINK_SF8")) {
			val+=record.getPerm_link_sf8();
		}else if( column[i].trim().equalsIgnoreCase("SHIFTDAY")) {
			val+=record.getShiftday();
		}else if( column[i].trim().equalsIgnoreCase("PUBLIC")) {
			val+=literal(record.getPublic());
		}else if( column[i].trim().equalsIgnoreCase("UPDATE_HOLDINGS")) {
			val+=literal(record.getUpdate_holdings());
		}else if( column[i].trim().equalsIgnoreCase("PATTERN_VIEW")) {
			val+=literal(record.getPattern_view());
		}else if( column[i].trim().equalsIgnoreCase("COMBINEOPTION")) {
			val+=literal(record.getCombine_option());
		}
	    }
	    // The row is matched on CHKINID and UNIT_TYPE together, so only the check-in row of the
	    // record's unit type is changed.
	    sql = "UPDATE " + table
	      + " SET " + val
	      + " WHERE \"CHKINID\" = " + record.getChkinid()
	      + " AND \"UNIT_TYPE\" = " + literal(record.getUnit_type());

	    int execute = -1;

	    try{
	    execute = db.updateRecord(sql);
		}catch(SQLException e){
		Logger.getLogger(ModelDbConnector.class).error
		(CommonMessage.getString("UnexpectedSQLException")
			+ "\nSQL : " + sql, e);
			execute = -1;
		}

		if(execute > 0){
			return true;
		}else{
			return false;
		}
	}
	//***********************************************************************
	// issue 共通動作
	//***********************************************************************

	/**
	 * 共通部分──指定したカラムのアップデート。
	 * @param record 実際の DB 反映処理に使う ISSUE のレコード
	 * @param col 実際に書き換える必要のあるもののカラム名
	 * @param db DB 接続情報
	 * @return boolean UPDATE (true → OK/false → NG)
	 */
	public static boolean updateISSUE(
			IssueRecord record,
			String col,
			DbParam db) {

		String table = Config.getSchema() + ".ISSUE";
	    String val = "";
	    String [] column = col.split(",");
	    for(int i = 0; i < column.length; i++){
		if (i > 0) {
		    val += ",";
		}
		val += column[i] + "=";
		if( column[i].trim().equalsIgnoreCase("ISSUEID")) {
			val+=record.getIssueid();
		}else if( column[i].trim().equalsIgnoreCase("CHKINID")) {
			val+=record.getChkinid();
		}else if( column[i].trim().equalsIgnoreCase("UNIT_TYPE")) {
			val+=literal(record.getUnit_type());
		}else if( column[i].trim().equalsIgnoreCase("NUM_COPY")) {
			val+=record.getNum_copy();
		}else if( column[i].trim().equalsIgnoreCase("NUM_RECEIVED")) {
			val+=record.getNum_received();
		}else if( column[i].trim().equalsIgnoreCase("ORDER")) {
			val+=record.getOrder();
		}else if( column[i].trim().equalsIgnoreCase("MARC_86X")) {
			val+=literal(record.getMarc_86x());
		}else if( column[i].trim().equalsIgnoreCase("ENUM")) {
			val+=literal(record.getNormEnum());
		}else if( column[i].trim().equalsIgnoreCase("ALTENUM")) {
			val+=literal(record.getAltEnum());
		}else if( column[i].trim().equalsIgnoreCase("CHRONO")) {
			val+=literal(record.getChrono());
		}else if( column[i].trim().equalsIgnoreCase("SHOW")) {
			val+=literal(record.getShow());
		}else if( column[i].trim().equalsIgnoreCase("EXPECTED")) {
			val+=literal(DateOperator.toDateString(record.getExpected()));
		}else if( column[i].trim().equalsIgnoreCase("LINK_SF8")) {
			val+=record.getLink_sf8();
		}else if( column[i].trim().equalsIgnoreCase("SEQ_SF8")) {
			val+=record.getSeq_sf8();
		}else if( column[i].trim().equalsIgnoreCase("URL")) {
			val+=literal(record.getUrl());
		}
	    }
	    sql = "UPDATE " + table
	      + " SET " + val
	      + " WHERE \"ISSUEID\" = " + record.getIssueid();

	    int execute = -1;

	    try{
	    execute = db.updateRecord(sql);
		}catch(SQLException e){
		Logger.getLogger(ModelDbConnector.class).error
		(CommonMessage.getString("UnexpectedSQLException")
			+ "\nSQL : " + sql, e);
			execute = -1;
		}

		if(execute > 0){
			return true;
		}else{
			return false;
		}
	}

	//***********************************************************************
	// issueCopy 共通処理
	//***********************************************************************

	/**
	 * 共通部分──指定したカラムのアップデート。for Serials
	 * @param record 実際の DB 反映処理に使う ISSUECOPY のレコード
	 * @param col 実際に書き換える必要のあるもののカラム名
	 * @param db DB 接続情報
	 * @return boolean UPDATE (true → OK/false → NG)
	 */
	public static boolean updateISSUECOPY(
			IssueCopyRecord record,
			String col,
			DbParam db) {

		String table = Config.getSchema() + ".ISSUECOPY";
	    String val = "";
	    String [] column = col.split(",");
	    for(int i = 0; i < column.length; i++){
		if (i > 0) {
		    val += ",";
		}
		val += column[i] + "=";
		if( column[i].trim().equalsIgnoreCase("ISSUECOPYID")) {
			val+=record.getIssuecopyid();
		}else if( column[i].trim().equalsIgnoreCase("ISSUEID")) {
			val+=record.getIssueid();
		}else if( column[i].trim().equalsIgnoreCase("COPY_NUM")) {
			val+=record.getCopy_num();
		}else if( column[i].trim().equalsIgnoreCase("BNDISSUEID")) {
			val+=record.getBndissueid();
		}else if( column[i].trim().equalsIgnoreCase("ORDERID")) {
			val+=record.getOrderid();
		}else if( column[i].trim().equalsIgnoreCase("ITEMID")) {
			val+=record.getItemid();
		}else if( column[i].trim().equalsIgnoreCase("SHOWDATE")) {
			val+=literal(DateOperator.toDateString(record.getShowdate()));
		}else if( column[i].trim().equalsIgnoreCase("RECEIVED")) {
			if(record.getReceived() != null){
			val+=literal(DateOperator.toDateString(record.getReceived()));
			}else{
			// Java string concatenation turns a null reference into the text null, so this writes
			// RECEIVED=null and the statement clears the column instead of storing a quoted date.
			val+=(String)null;
			}
		}else if( column[i].trim().equalsIgnoreCase("RECEIVED_BY")) {
			val+=record.getRecieved_by();
		}else if( column[i].trim().equalsIgnoreCase("CONDITION")) {
			val+=record.getCondition();
		}else if( column[i].trim().equalsIgnoreCase("STATUS")) {
			val+=literal(record.getStatus());
		}else if( column[i].trim().equalsIgnoreCase("NUM_PIECE")) {
			val+=record.getNum_piece();
		}else if( column[i].trim().equalsIgnoreCase("NOTE")) {
			val+=literal(record.getNote());
		}
	    }
	    // ISSUECOPY rows are matched on ISSUECOPYID alone.
	    sql = "UPDATE " + table
	      + " SET " + val
	      + " WHERE \"ISSUECOPYID\" = " + record.getIssuecopyid();

	    int execute = -1;
	    try{
		    execute = db.updateRecord(sql);
		}catch(SQLException e){
		    Logger.getLogger(ModelDbConnector.class).error
		(CommonMessage.getString("UnexpectedSQLException")
			+ "\nSQL : " + sql, e);
		    execute = -1;
		}
		if(execute > 0){
	    	return true;
		}else{
			return false;
		}
	}

	//***********************************************************************
	// 以下、よく使う共通処理
	//***********************************************************************


	/**
	 * 指定したレコードの指定したカラムをアップデートするメソッド。<br>
	 * @param newRecord 実際の DB 反映処理に使う ITEM のレコード
	 * @param col 実際に書き換える必要のあるもののカラム名
	 * @param db DB 接続情報
	 * @return boolean UPDATE (true → OK/false → NG)
	 */
	public static boolean updateITEM(
			ItemRecord newRecord,
			String col,
			DbParam db) {
	    String val = "";
	    String [] column = col.split(",");
	    for(int i = 0; i < column.length; i++){
		if (i > 0) {
		    val += ",";
		}
		val += column[i] + "=";
		if( column[i].trim().equalsIgnoreCase("ITEMCLASSID")) {
			val+=newRecord.getItemclassid();
		}else if( column[i].trim().equalsIgnoreCase("RFID")) {
			val+=literal(newRecord.getRfid());
		}else if( column[i].trim().equalsIgnoreCase("LOCID")) {
			val+=literal(newRecord.getLocid());
		}else if( column[i].trim().equalsIgnoreCase("PTNID")) {
			val+=newRecord.getPtnid();
		}else if( column[i].trim().equalsIgnoreCase("BIBID")) {
			val+=newRecord.getBibid();
		}else if( column[i].trim().equalsIgnoreCase("STAFFID")) {
			val+=newRecord.getStaffid();
		}else if( column[i].trim().equalsIgnoreCase("BIB_COUNT")) {
			val+=newRecord.getBib_count();
		}else if( column[i].trim().equalsIgnoreCase("CREATED")) {
			val+=timestamp(newRecord.getCreated());
		}else if( column[i].trim().equalsIgnoreCase("UPDATED")) {
			// The value comes from the database clock when the statement runs; the record's own
			// updated time is never read.
			val+="CURRENT_TIMESTAMP";
		}else if( column[i].trim().equalsIgnoreCase("REVISION")) {
			val+=newRecord.getRevision();
		}else if( column[i].trim().equalsIgnoreCase("REC_STATE")) {
			val+=literal(newRecord.getRec_state());
		}else if( column[i].trim().equalsIgnoreCase("ITEM_STATUS")) {
			val+=literal(newRecord.getItem_status());
		}else if( column[i].trim().equalsIgnoreCase("ITEM_CODE")) {
			val+=literal(newRecord.getItem_code());
		}else if( column[i].trim().equalsIgnoreCase("BARCODE")) {
			val+=literal(newRecord.getBarcode());
		}else if( column[i].trim().equalsIgnoreCase("CALL_NUM")) {
			val+=literal(newRecord.getCall_num());
		}else if( column[i].trim().equalsIgnoreCase("ACCESSION")) {
			val+=literal(newRecord.getAccession());
		}else if( column[i].trim().equalsIgnoreCase("COPY_NUM")) {
			val+=newRecord.getCopy_num();
		}else if( column[i].trim().equalsIgnoreCase("PRICE")) {
			val+=newRecord.getPrice();
		}else if( column[i].trim().equalsIgnoreCase("COURSE_RULEID")) {
			val+=newRecord.getCourse_ruleid();
		}else if( column[i].trim().equalsIgnoreCase("CIRC_MSG")) {
			val+=literal(newRecord.getCirc_msg());
		}else if( column[i].trim().equalsIgnoreCase("OPAC_MSG")) {
			val+=literal(newRecord.getOpac_msg());
		}else if( column[i].trim().equalsIgnoreCase("CHKOUT_DATE")) {
			val+=timestamp(newRecord.getChkOut_date());
		}else if( column[i].trim().equalsIgnoreCase("CHKIN_DATE")) {
			val+=timestamp(newRecord.getChkIn_date());
		}else if( column[i].trim().equalsIgnoreCase("DUE_DATE")) {
			val+=timestamp(newRecord.getDue_date());
		}else if( column[i].trim().equalsIgnoreCase("RECALL_DATE")) {
			val+=date(newRecord.getRecall_date());
		}else if( column[i].trim().equalsIgnoreCase("ODUE_DATE")) {
			val+=date(newRecord.getOdue_date());
		}else if( column[i].trim().equalsIgnoreCase("ODUE_LVL")) {
			val+=newRecord.getOdue_lvl();
		}else if( column[i].trim().equalsIgnoreCase("INV_DATE")) {
			val+=date(newRecord.getInv_date());
		}else if( column[i].trim().equalsIgnoreCase("NUM_RENEW")) {
			val+=newRecord.getNum_renew();
		}else if( column[i].trim().equalsIgnoreCase("INTL_USE")) {
			val+=newRecord.getIntl_use();
		}else if( column[i].trim().equalsIgnoreCase("NUM_PHOTO")) {
			val+=newRecord.getNum_photo();
		}else if( column[i].trim().equalsIgnoreCase("YTDCHKOUT")) {
			val+=newRecord.getYtdchkout();
		}else if( column[i].trim().equalsIgnoreCase("YTDRENEW")) {
			val+=newRecord.getYtdrenew();
		}else if( column[i].trim().equalsIgnoreCase("TOT_CHKOUT")) {
			val+=newRecord.getTot_chkout();
		}else if( column[i].trim().equalsIgnoreCase("TOT_RENEW")) {
			val+=newRecord.getTot_renew();
		}else if( column[i].trim().equalsIgnoreCase("VOLUME")) {
			val+=literal(newRecord.getVolume());
		}else if( column[i].trim().equalsIgnoreCase("INT_NOTE")) {
			val+=literal(newRecord.getInt_note());
		}else if( column[i].trim().equalsIgnoreCase("NOTE")) {
			val+=literal(newRecord.getNote());
		}
	    }
	    // ITEMID has no branch above, so the key used in WHERE can never be changed through col.
	    sql = "UPDATE " + Config.getSchema() + ".ITEM"
	      + " SET " + val
	      + " WHERE \"ITEMID\" = " + newRecord.getItemid();

	    int execute = -1;
	   try{
	    execute = db.updateRecord(sql);

		}catch(SQLException e){
	       Logger.getLogger(ModelDbConnector.class).error
	       (CommonMessage.getString("UnexpectedSQLException")
				+ "\nSQL : " + sql, e);
			execute = -1;
		}

		 if(execute > 0){
	    	return true;
		}else{
			return false;
	    }
	}
}
