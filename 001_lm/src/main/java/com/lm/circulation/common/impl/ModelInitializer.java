/*
 * Loads per-table column metadata from one-row probe queries and turns JDBC result sets into lists
 * of typed record objects for circulation, serials and acquisition data. initial() fills the
 * public static metadata fields through retrieveMetaData. setModel then picks a mapper by exact
 * record class. That mapper calls columnCheck on its first row to compare the live column labels,
 * Java class names and display sizes with the cached metadata, which writes the shared in_name
 * list and flag array. The mapper reads these for every row to decide which setters to call, so
 * initial() has to run before setModel, or columnCheck receives null metadata.
 */
package com.lm.circulation.common.impl;

import com.lm.acquisition.common.record.VendorRecord;
import com.lm.circulation.common.model.BinderyRecord;
import com.lm.circulation.common.model.CircDetailRecord;
import com.lm.circulation.common.model.CircOverrideRecord;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.FinePaidTranRecord;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.FineTranRecord;
import com.lm.circulation.common.model.ItemRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.common.model.ReserveQRecord;
import com.lm.circulation.common.model.ReservedEntryRecord;
import com.lm.circulation.reservation.common.ReserveRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.PatronClassRecord;
import com.lm.common.dboperator.impl.ColumnMetadata;
import com.lm.serials.common.BoundIssueRecord;
import com.lm.serials.common.CheckInOrderRecord;
import com.lm.serials.common.CheckInRecord;
import com.lm.serials.common.ClaimEventRecord;
import com.lm.serials.common.ClaimIssueRecord;
import com.lm.serials.common.ClaimRecord;
import com.lm.serials.common.IssueCopyRecord;
import com.lm.serials.common.IssueRecord;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Has only static members, so the cached metadata and the in_name and flag scratch state are one
 * copy shared by every caller in the class loader. A mapper relies on in_name and flag staying
 * exactly as its own columnCheck call left them until its row loop finishes, because it indexes
 * flag by positions in in_name for every row.
 */
public class ModelInitializer {
	/**
	 * Cached column metadata per table, assigned by initial() and passed by the matching mapper to
	 * columnCheck as the reference for names, classes and sizes. Each field stays null until
	 * initial() runs, and is also left null when that table's probe query throws SQLException.
	 */
	public static ColumnMetadata PATRON_METADATA = null;
	public static ColumnMetadata PATRONCLASS_METADATA = null;
	public static ColumnMetadata CIRCTRAN_METADATA = null;
	public static ColumnMetadata CIRCDETAIL_METADATA = null;
	public static ColumnMetadata CIRCOVERRIDE_METADATA = null;
	public static ColumnMetadata FINETRAN_METADATA = null;
	/**
	 * Not a table of its own: holds the FINETRAN columns plus a TITLE column from a joined probe
	 * query, and is the metadata that setFineRModel checks FineRecord queries against.
	 */
	public static ColumnMetadata FINETRANTITLE_METADATA = null;
	public static ColumnMetadata FINEPAIDTRAN_METADATA = null;
	public static ColumnMetadata RESERVEDENTRY_METADATA = null;
	public static ColumnMetadata RESERVEQ_METADATA = null;
	/**
	 * Built from a RESERVEQ query plus constant and literal columns, so its column list matches
	 * the labels that setReserveModel reads rather than any single table.
	 */
	public static ColumnMetadata RESERVE_METADATA = null;
	public static ColumnMetadata ITEM_METADATA = null;
	/**
	 * Holds every ITEM column followed by TITLE, taken from the ITEM and BIBBASE join probe;
	 * setItemTitleModel checks against it.
	 */
	public static ColumnMetadata ITEMTITLE_METADATA = null;
	public static ColumnMetadata CHECKIN_METADATA = null;
	public static ColumnMetadata CHECKINORDER_METADATA = null;
	public static ColumnMetadata ISSUE_METADATA = null;
	public static ColumnMetadata BOUNDISSUE_METADATA = null;
	public static ColumnMetadata ISSUECOPY_METADATA = null;
	public static ColumnMetadata CLAIM_METADATA = null;
	public static ColumnMetadata CLAIMEVENT_METADATA = null;
	public static ColumnMetadata CLAIMISSUE_METADATA = null;
	public static ColumnMetadata VENDOR_METADATA = null;
	public static ColumnMetadata BINDERY_METADATA = null;
	
	/**
	 * Column names of the metadata most recently passed to columnCheck. A name's index in this
	 * list is its slot in flag, so the two must always come from the same columnCheck call.
	 */
	private static List in_name = null;
	/**
	 * flag[i] is true when the live result set has a column labelled in_name.get(i) with the same
	 * Java class name and, unless the size is exempt, the same display size. Mappers call a setter
	 * only for true slots.
	 */
	private static boolean[] flag = null;
	private static boolean initial = false;
	
	// Initial method (get database MetaData)
	public static void initial(){
		if (!initial){
			PATRON_METADATA = retrieveMetaData("PATRON");
			PATRONCLASS_METADATA = retrieveMetaData("PATRONCLASS");
			CIRCTRAN_METADATA = retrieveMetaData("CIRCTRAN");
			CIRCDETAIL_METADATA = retrieveMetaData("CIRCDETAIL");
			CIRCOVERRIDE_METADATA = retrieveMetaData("CIRCOVERRIDE");
			FINETRAN_METADATA = retrieveMetaData("FINETRAN");
			FINETRANTITLE_METADATA = retrieveMetaData("FINETRANTITLE");
			FINEPAIDTRAN_METADATA = retrieveMetaData("FINEPAIDTRAN");
			RESERVEDENTRY_METADATA = retrieveMetaData("RESERVEDENTRY");
			RESERVEQ_METADATA = retrieveMetaData("RESERVEQ");
			RESERVE_METADATA = retrieveMetaData("RESERVE");
			ITEM_METADATA = retrieveMetaData("ITEM");
			ITEMTITLE_METADATA = retrieveMetaData("ITEMTITLE");
			CHECKIN_METADATA = retrieveMetaData("CHECKIN");
			CHECKINORDER_METADATA = retrieveMetaData("CHECKINORDER");
			ISSUE_METADATA = retrieveMetaData("ISSUE");
			BOUNDISSUE_METADATA = retrieveMetaData("BOUNDISSUE");
			ISSUECOPY_METADATA = retrieveMetaData("ISSUECOPY");
			CLAIM_METADATA = retrieveMetaData("CLAIM");
			CLAIMEVENT_METADATA = retrieveMetaData("CLAIMEVENT");
			CLAIMISSUE_METADATA = retrieveMetaData("CLAIMISSUE");
			VENDOR_METADATA = retrieveMetaData("VENDOR");
			BINDERY_METADATA = retrieveMetaData("BINDERY");
		}
	}

	@SuppressWarnings("resource")
	private static ColumnMetadata retrieveMetaData(String table) {
		ColumnMetadata cm = null;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		
		try {
			// ITEMTITLE is not a table: its metadata comes from an inner join of ITEM with BIBBASE
			// on BIBID, which yields every ITEM column followed by the bibliographic TITLE column.
			if (table.equals("ITEMTITLE")){
				rs = db.retrieveResultSet("SELECT it.*,bt.TITLE FROM " + Config.getSchema() + 
						".ITEM it," + Config.getSchema() + ".BIBBASE bt " + 
						"WHERE bt.BIBID = it.BIBID " + 
						"FETCH FIRST ROW ONLY");
			}else if (table.equals("FINETRANTITLE")){
				// FINETRANTITLE pairs every FINETRAN column with a TITLE. The two left joins keep
				// fines with no matching item or bibliographic row, and the CASE turns their
				// missing title into an empty string instead of NULL, so the TITLE column exists
				// in the metadata either way.
				rs = db.retrieveResultSet("SELECT FT.*, CASE WHEN BT.TITLE IS NULL THEN '' ELSE BT.TITLE END AS TITLE FROM (" + 
						Config.getSchema() + ".FINETRAN FT LEFT JOIN " + Config.getSchema() + ".ITEM IT " + 
						"ON FT.ITEMID = IT.ITEMID)" + " LEFT JOIN " + Config.getSchema() + ".BIBBASE BT " + 
						"ON IT.BIBID = BT.BIBID" + " FETCH FIRST ROW ONLY");
			}else if (table.equals("RESERVE")){
				// RESERVE metadata is synthesized from RESERVEQ. ITEMID and BIBID are the constant
				// 1, RESERVE_DATE is the current timestamp, ITEM_STATUS is a one-space literal and
				// PNAME, BARCODE, CALL_NUM, ACCESSION and TITLE are empty literals. The resulting
				// label list covers every column setReserveModel looks up, so none of its indexOf
				// calls returns -1.
				rs = db.retrieveResultSet("SELECT RQ.CIRCID,RQ.PTNID,1 AS ITEMID,1 AS BIBID,RQ.RENTRYID," + 
						"RQ.PICKUPBRANCHID,CURRENT_TIMESTAMP AS RESERVE_DATE,RQ.LAST_PICKUP,RQ.NOT_WANT_AFTER," + 
						"RQ.LEVEL,RQ.QORDER,RQ.NOTE, '' AS PNAME, '' AS BARCODE, '' AS CALL_NUM, '' AS ACCESSION, " + 
						"' ' AS ITEM_STATUS, '' AS TITLE " + 
						"FROM " + Config.getSchema() + ".RESERVEQ AS RQ " + 
						"FETCH FIRST ROW ONLY");
			}else if (table.equals("FINETRANTITLE")){
				rs = db.retrieveResultSet("SELECT ft.*,bt.TITLE FROM " + 
								Config.getSchema() + ".ITEM it," + Config.getSchema() + ".BIBBASE bt," + 
								Config.getSchema() + ".FINETRAN ft" +
								" WHERE ft.ITEMID = it.ITEMID AND bt.BIBID = it.BIBID" +
								" FETCH FIRST ROW ONLY");
			}else{
				// Every other name is read as all columns of schema.table, so the cached column
				// order and names are the table's own.
				rs = db.retrieveResultSet("SELECT * FROM " + Config.getSchema() + "." +
										table + " FETCH FIRST ROW ONLY");
			}
			// ResultSetMetaData describes the columns even when the query returns no rows, so an
			// empty table still yields usable metadata; the one-row limit only keeps the probe
			// cheap.
			cm = new ColumnMetadata(rs.getMetaData());
		}catch(SQLException e){
			// On failure the error is logged with the table name and cm stays null, which the
			// caller then stores as that table's metadata.
			Logger.getLogger(ModelInitializer.class).error("SQL exception while retrieve metadata from " + table, e);
		}finally{
			// The result set is handed back to DbParam for release in the finally block, so it is
			// released on the success path and after a logged SQLException alike.
			db.releaseStatement(rs);
		}
		return cm;
	}
	
	/**
	 * Routes a result set to the mapper for the requested record class and returns that mapper's
	 * list. The mapper advances the cursor to the end, so the same result set cannot be mapped
	 * twice. The raw ArrayList holds instances of exactly the requested class, one per row in
	 * cursor order.
	 */
	public static ArrayList setModel(ResultSet resultset, @SuppressWarnings("rawtypes") Class cclass) {
		ArrayList list = null;

		// Class.equals tests exact identity, so a subclass of any listed record type matches no
		// branch and the call returns null without reading the result set.
		if (cclass.equals(PatronRecord.class))
			list = setPatronModel(resultset);
		else if (cclass.equals(PatronClassRecord.class))
			list = setPatronClassModel(resultset);
		else if (cclass.equals(CircTranRecord.class))
			list = setCircTranModel(resultset);
		else if (cclass.equals(CircDetailRecord.class))
			list = setCircDetailModel(resultset);
		else if (cclass.equals(CircOverrideRecord.class))
			list = setCircOverrideModel(resultset);
		else if (cclass.equals(FineRecord.class))
			list = setFineRModel(resultset);
		else if (cclass.equals(FineTranRecord.class))
			list = setFineModel(resultset);
		else if (cclass.equals(FinePaidTranRecord.class))
			list = setFinePaidModel(resultset);
		else if (cclass.equals(ReservedEntryRecord.class))
			list = setReservedEntryModel(resultset);
		else if (cclass.equals(ReserveQRecord.class))
			list = setReserveQModel(resultset);
		else if (cclass.equals(ReserveRecord.class))
			list = setReserveModel(resultset);
		else if (cclass.equals(ItemRecord.class))
			list = setItemModel(resultset);
		else if (cclass.equals(ItemTitleRecord.class))
			list = setItemTitleModel(resultset);
		else if (cclass.equals(CheckInRecord.class))
			list = setCheckInModel(resultset);
		else if (cclass.equals(CheckInOrderRecord.class))
			list = setCheckInOrderModel(resultset);
		else if (cclass.equals(IssueRecord.class))
			list = setIssueModel(resultset);
		else if (cclass.equals(BoundIssueRecord.class))
			list = setBoundIssueModel(resultset);
		else if (cclass.equals(IssueCopyRecord.class))
			list = setIssueCopyModel(resultset);
		else if (cclass.equals(ClaimRecord.class))
			list = setClaimModel(resultset);
		else if (cclass.equals(ClaimEventRecord.class))
			list = setClaimEventModel(resultset);
		else if (cclass.equals(ClaimIssueRecord.class))
			list = setClaimIssueModel(resultset);
		else if (cclass.equals(VendorRecord.class))
			list = setVendorModel(resultset);
		else if (cclass.equals(BinderyRecord.class))
			list = setBinderyModel(resultset);
		else if (cclass.equals(VendorRecord.class))
			list = setVendorModel(resultset);
		
		// null here means either that no branch matched the class or that the mapper got a null
		// result set or hit an SQLException; an empty list means the query returned no rows.
		return list;
	}
	
	/**
	 * Maps rows to PatronRecord objects using PATRON_METADATA. Returns null for a null result set
	 * or after a logged SQLException, an empty list when there are no rows, and otherwise one
	 * record per row. Each field is set only when its flag is true, so a column missing from the
	 * query, or whose class or size differs from the cached PATRON metadata, leaves the record's
	 * default value in place.
	 */
	private static ArrayList setPatronModel(ResultSet resultset) {
		ArrayList list = null;
		PatronRecord ptnlist = null;
		if (resultset != null) {
			try {
				list = new ArrayList();
				// The first next() both detects an empty result set and puts the cursor on row
				// one, so the do-while below reads that row before advancing; an ordinary
				// while(next()) loop here would skip it.
				if(resultset.next()){
					// Column matching runs once per result set, not per row, because labels and
					// types are the same for every row; it replaces the shared in_name and flag
					// before the loop reads them.
					columnCheck(resultset.getMetaData(), PATRON_METADATA);
					do{
						// The record is added to the list before its fields are set, so the list
						// holds the same object the setters below fill in.
						list.add(ptnlist = new PatronRecord());
						// Every name looked up here must be in the cached metadata: indexOf
						// returns -1 for an absent name, and flag[-1] throws
						// ArrayIndexOutOfBoundsException, which the SQLException handler does not
						// catch.
						if (flag[in_name.indexOf("PTNID")]) ptnlist.setPtnid(resultset.getInt("PTNID"));
						if (flag[in_name.indexOf("PTNCLASSID")]) ptnlist.setPtnclassid(resultset.getInt("PTNCLASSID"));
						// Single-character columns take the first char of the string. A SQL NULL
						// makes getString return null, so charAt throws NullPointerException, and
						// an empty string throws StringIndexOutOfBoundsException. Neither is
						// caught in this mapper, so the exception leaves setModel and no list is
						// returned.
						if (flag[in_name.indexOf("COMM_PREF")]) ptnlist.setCommPref(resultset.getString("COMM_PREF").charAt(0));
						if (flag[in_name.indexOf("RFID")]) ptnlist.setRfid(resultset.getString("RFID"));
						if (flag[in_name.indexOf("UNIVID")]) ptnlist.setUnivid(resultset.getString("UNIVID"));
						// getTimestamp and getDate return null for SQL NULL, while getInt and
						// getDouble return 0 and 0.0, so numeric fields read this way cannot tell
						// a NULL column from zero.
						if (flag[in_name.indexOf("CREATED")]) ptnlist.setCreated(resultset.getTimestamp("CREATED"));
						if (flag[in_name.indexOf("UPDATED")]) ptnlist.setUpdated(resultset.getTimestamp("UPDATED"));
						if (flag[in_name.indexOf("REVISION")]) ptnlist.setRevision(resultset.getInt("REVISION"));
						if (flag[in_name.indexOf("REC_STATE")]) ptnlist.setRec_state(resultset.getString("REC_STATE").charAt(0));
						if (flag[in_name.indexOf("PTNGROUP")]) ptnlist.setPtngroup(resultset.getInt("PTNGROUP"));
						if (flag[in_name.indexOf("DEPT")]) ptnlist.setDept(resultset.getString("DEPT"));
						if (flag[in_name.indexOf("PTN_CODE")]) ptnlist.setPtn_code(resultset.getString("PTN_CODE").charAt(0));
						if (flag[in_name.indexOf("PTN_CODE2")]) ptnlist.setPtn_code2(resultset.getString("PTN_CODE2").charAt(0));
						if (flag[in_name.indexOf("PHOTO_URL")]) ptnlist.setPhoto_url(resultset.getString("PHOTO_URL"));
						if (flag[in_name.indexOf("BLOCK_UNTIL")]) ptnlist.setBlock_until(resultset.getDate("BLOCK_UNTIL"));
						if (flag[in_name.indexOf("LAST_CIRC")]) ptnlist.setLast_circ(resultset.getTimestamp("LAST_CIRC"));
						if (flag[in_name.indexOf("CLM_RTN")]) ptnlist.setClm_rtn(resultset.getInt("CLM_RTN"));
						if (flag[in_name.indexOf("CUR_CHKOUT")]) ptnlist.setCur_chkout(resultset.getInt("CUR_CHKOUT"));
						if (flag[in_name.indexOf("CUR_RESERVE")]) ptnlist.setCur_reserve(resultset.getInt("CUR_RESERVE"));
						if (flag[in_name.indexOf("EXP_DATE")]) ptnlist.setExp_date(resultset.getDate("EXP_DATE"));
						if (flag[in_name.indexOf("HIGH_ODUE")]) ptnlist.setHigh_odue(resultset.getInt("HIGH_ODUE"));
						if (flag[in_name.indexOf("ILL_REQ")]) ptnlist.setIll_req(resultset.getInt("ILL_REQ"));
						if (flag[in_name.indexOf("LANG")]) ptnlist.setLang(resultset.getString("LANG").charAt(0));
						if (flag[in_name.indexOf("MAN_BLK")]) ptnlist.setMan_blk(resultset.getString("MAN_BLK").charAt(0));
						if (flag[in_name.indexOf("OWED")]) ptnlist.setOwed(resultset.getDouble("OWED"));
						if (flag[in_name.indexOf("DEBIT")]) ptnlist.setDebit(resultset.getInt("DEBIT"));
						if (flag[in_name.indexOf("PHOTO_USE")]) ptnlist.setPhoto_use(resultset.getInt("PHOTO_USE"));
						if (flag[in_name.indexOf("TOT_PAYMENT")]) ptnlist.setTot_payment(resultset.getInt("TOT_PAYMENT"));
						if (flag[in_name.indexOf("TOT_CHKOUT")]) ptnlist.setTot_chkout(resultset.getInt("TOT_CHKOUT"));
						if (flag[in_name.indexOf("TOT_RENEW")]) ptnlist.setTot_renew(resultset.getInt("TOT_RENEW"));
						if (flag[in_name.indexOf("PTN_MSG")]) ptnlist.setPtn_msg(resultset.getInt("PTN_MSG"));
						if (flag[in_name.indexOf("BARCODE")]) ptnlist.setBarcode(resultset.getString("BARCODE"));
						if (flag[in_name.indexOf("HOME_BRANCH")]) ptnlist.setHome_branchVar(resultset.getString("HOME_BRANCH"));
						if (flag[in_name.indexOf("TITLE")]) ptnlist.setTitle(resultset.getString("TITLE"));
						if (flag[in_name.indexOf("FNAME")]) ptnlist.setFname(resultset.getString("FNAME"));
						if (flag[in_name.indexOf("LNAME")]) ptnlist.setLname(resultset.getString("LNAME"));
						if (flag[in_name.indexOf("ADDRESS1")]) ptnlist.setAddress1(resultset.getString("ADDRESS1"));
						if (flag[in_name.indexOf("ADDRESS2")]) ptnlist.setAddress2(resultset.getString("ADDRESS2"));
						if (flag[in_name.indexOf("ADDRESS3")]) ptnlist.setAddress3(resultset.getString("ADDRESS3"));
						if (flag[in_name.indexOf("PHONE1")]) ptnlist.setPhone1(resultset.getString("PHONE1"));
						if (flag[in_name.indexOf("PHONE2")]) ptnlist.setPhone2(resultset.getString("PHONE2"));
						if (flag[in_name.indexOf("EMAIL")]) ptnlist.setEmail(resultset.getString("EMAIL"));
						if (flag[in_name.indexOf("PASSWORD")]) ptnlist.setPassword(resultset.getString("PASSWORD"));
						if (flag[in_name.indexOf("INT_NOTE")]) ptnlist.setInt_note(resultset.getString("INT_NOTE"));
						if (flag[in_name.indexOf("NOTE")]) ptnlist.setNote(resultset.getString("NOTE"));
					}while(resultset.next()); 
				}
			} catch (SQLException e) {
				// A SQLException on any row discards the rows already built: the partly filled
				// list is replaced by null, so callers see null both for a null input and for a
				// database error.
				errorLog(e);
				list = null;
			}
		}
		return list;
	}
	
	/**
	 * Maps rows to PatronClassRecord objects against PATRONCLASS_METADATA, with the same null,
	 * empty-list and per-column flag rules as the patron mapper. MAX_FINE_BLOCK is read as a
	 * double while the other limits are read as ints. No column here is read as a single
	 * character, so only a SQLException or a name missing from the cached metadata can end the
	 * call early.
	 */
	private static ArrayList setPatronClassModel(ResultSet resultset) {
		ArrayList list = null;
		PatronClassRecord ptnClasslist = null;
		if (resultset != null) {
			try {
				list = new ArrayList();
				if(resultset.next()){
					columnCheck(resultset.getMetaData(), PATRONCLASS_METADATA);
					do{
						list.add(ptnClasslist = new PatronClassRecord());
						if (flag[in_name.indexOf("PTNCLASSID")]) ptnClasslist.setPtnClassId(resultset.getInt("PTNCLASSID"));
						if (flag[in_name.indexOf("BLOCK_LENGTH")]) ptnClasslist.setBlock_Length((resultset.getInt("BLOCK_LENGTH")));
						if (flag[in_name.indexOf("MAX_ALL_LOAN")]) ptnClasslist.setMax_All_Loan(resultset.getInt("MAX_ALL_LOAN"));
						if (flag[in_name.indexOf("MAX_FINE_BLOCK")]) ptnClasslist.setMax_Fine_Block(resultset.getDouble("MAX_FINE_BLOCK"));
						if (flag[in_name.indexOf("MAX_ODUE_BLOCK")]) ptnClasslist.setMax_Odue_Block(resultset.getInt("MAX_ODUE_BLOCK"));
						if (flag[in_name.indexOf("MAX_RESERVE")]) ptnClasslist.setMax_Reserve(resultset.getInt("MAX_RESERVE"));
						if (flag[in_name.indexOf("NAME")]) ptnClasslist.setName(resultset.getString("NAME"));
					}while(resultset.next()); 
				}
			} catch (SQLException e) {
				errorLog(e);
				list = null;
			}
		}
		return list;
	}
	
	/**
	 * Maps rows to CircTranRecord objects against CIRCTRAN_METADATA. STATUS is a single-character
	 * column, so one row with a NULL or empty STATUS makes the whole call throw instead of
	 * returning a list.
	 */
	private static ArrayList setCircTranModel(ResultSet resultset) {
		ArrayList list = null;
		CircTranRecord circlist = null;
		if (resultset != null) {
			try {
				list = new ArrayList();
				if(resultset.next()){
					columnCheck(resultset.getMetaData(), CIRCTRAN_METADATA);
					do{
						list.add(circlist = new CircTranRecord());
						if (flag[in_name.indexOf("CIRCID")]) circlist.setCircid(resultset.getInt("CIRCID"));
						if (flag[in_name.indexOf("ITEMID")]) circlist.setItemid(resultset.getInt("ITEMID"));
						if (flag[in_name.indexOf("PTNID")]) circlist.setPtnid(resultset.getInt("PTNID"));
						if (flag[in_name.indexOf("RULEID")]) circlist.setRuleid(resultset.getInt("RULEID"));
						// DUE is read with getTimestamp, so the due time of day is kept along with
						// the date.
						if (flag[in_name.indexOf("DUE")]) circlist.setDue(resultset.getTimestamp("DUE"));
						if (flag[in_name.indexOf("STATUS")]) circlist.setStatus(resultset.getString("STATUS").charAt(0));
					}while(resultset.next()); 
				}
			} catch (SQLException e) {
				errorLog(e);
				list = null;
			}
		}
		return list;
	}
	
	/**
	 * Maps rows to CircDetailRecord objects against CIRCDETAIL_METADATA. The DATE column is read
	 * with getTimestamp, BRANCHID as a String, and CIRC_TYPE as a single character that must be
	 * present and non-empty in every row.
	 */
	private static ArrayList setCircDetailModel(ResultSet resultset) {
		ArrayList list = null;
		CircDetailRecord circdlist = null;
		if (resultset != null) {
			try {
				list = new ArrayList();
				if(resultset.next()){
					columnCheck(resultset.getMetaData(), CIRCDETAIL_METADATA);
					do{
						list.add(circdlist = new CircDetailRecord());
						if (flag[in_name.indexOf("CIRCID")]) circdlist.setCircid(resultset.getInt("CIRCID"));
						if (flag[in_name.indexOf("DATE")]) circdlist.setDate(resultset.getTimestamp("DATE"));
						if (flag[in_name.indexOf("CIRC_TYPE")]) circdlist.setCirc_type(resultset.getString("CIRC_TYPE").charAt(0));
						if (flag[in_name.indexOf("STAFFID")]) circdlist.setStaffid(resultset.getInt("STAFFID"));
						if (flag[in_name.indexOf("BRANCHID")]) circdlist.setBranchid(resultset.getString("BRANCHID"));
					}while(resultset.next()); 
				}
			} catch (SQLException e) {
				errorLog(e);
				list = null;
			}
		}
		return list;
	}

	/**
	 * Maps rows to CircOverrideRecord objects against CIRCOVERRIDE_METADATA. ORIDE_CODE is the
	 * only single-character read, so a NULL or empty override code in any row aborts the call.
	 */
	private static ArrayList setCircOverrideModel(ResultSet resultset) {
		ArrayList list = null;
		CircOverrideRecord circolist = null;
		if (resultset != null) {
			try {
				list = new ArrayList();
				if(resultset.next()){
					columnCheck(resultset.getMetaData(), CIRCOVERRIDE_METADATA);
					do{
						list.add(circolist = new CircOverrideRecord());
						if (flag[in_name.indexOf("CIRCID")]) circolist.setCircid(resultset.getInt("CIRCID"));
						if (flag[in_name.indexOf("DATE")]) circolist.setDate(resultset.getTimestamp("DATE"));
						if (flag[in_name.indexOf("ORIDE_CODE")]) circolist.setOride_code(resultset.getString("ORIDE_CODE").charAt(0));
						if (flag[in_name.indexOf("STAFFID")]) circolist.setStaffid(resultset.getInt("STAFFID"));
					}while(resultset.next()); 
				}
			} catch (SQLException e) {
				errorLog(e);
				list = null;
			}
		}
		return list;
	}

	/**
	 * Maps rows to FineRecord objects and, unlike setFineModel, checks them against
	 * FINETRANTITLE_METADATA, whose probe joins FINETRAN to ITEM and BIBBASE and adds TITLE. A
	 * caller's query needs a TITLE label with a matching class for setTitle to run; a plain
	 * FINETRAN query still maps the shared columns and leaves the title unset, since TITLE is in
	 * the cached names and gets a false flag.
	 */
	private static ArrayList setFineRModel(ResultSet resultset) {
		ArrayList list = null;
		FineRecord frlist = null;
		if (resultset != null) {
			try {
				list = new ArrayList();
				if(resultset.next()){
					columnCheck(resultset.getMetaData(), FINETRANTITLE_METADATA);
					do{
						list.add(frlist = new FineRecord());
						if (flag[in_name.indexOf("FINEID")]) frlist.setFineid(resultset.getInt("FINEID"));
						if (flag[in_name.indexOf("LOCID")]) frlist.setLocid(resultset.getString("LOCID"));
						if (flag[in_name.indexOf("PTNID")]) frlist.setPtnid(resultset.getInt("PTNID"));
						if (flag[in_name.indexOf("ITEMID")]) frlist.setItemid(resultset.getInt("ITEMID"));
						if (flag[in_name.indexOf("CIRCID")]) frlist.setCircid(resultset.getInt("CIRCID"));
						if (flag[in_name.indexOf("DATE")]) frlist.setDate(resultset.getTimestamp("DATE"));
						if (flag[in_name.indexOf("FINE")]) frlist.setFine(resultset.getInt("FINE"));
						if (flag[in_name.indexOf("PROC_FEE")]) frlist.setProc_fee(resultset.getDouble("PROC_FEE"));
						if (flag[in_name.indexOf("BILL_FEE")]) frlist.setBill_fee(resultset.getDouble("BILL_FEE"));
						if (flag[in_name.indexOf("OTHER_FEE")]) frlist.setOther_fee(resultset.getDouble("OTHER_FEE"));
						if (flag[in_name.indexOf("CHARGE_TYPE")]) frlist.setCharge_type(resultset.getString("CHARGE_TYPE").charAt(0));
						// AMT and UNPAID, like the three fee columns, are read as doubles;
						// CHARGE_TYPE above is the only single-character read in this mapper.
						if (flag[in_name.indexOf("AMT")]) frlist.setAmt(resultset.getDouble("AMT"));
						if (flag[in_name.indexOf("UNPAID")]) frlist.setUnpaid(resultset.getDouble("UNPAID"));
						if (flag[in_name.indexOf("NOTE")]) frlist.setNote(resultset.getString("NOTE"));
						if (flag[in_name.indexOf("TITLE")]) frlist.setTitle(resultset.getString("TITLE"));
					}while(resultset.next()); 
				}
			} catch (SQLException e) {
				errorLog(e);
				list = null;
			}
		}
		return list;
	}
	
	/**
	 * Maps rows to FineTranRecord objects against FINETRAN_METADATA. It reads the same columns as
	 * setFineRModel except TITLE, and CHARGE_TYPE must be non-null and non-empty in every row or
	 * the call throws.
	 */
	private static ArrayList setFineModel(ResultSet resultset) {
		ArrayList list = null;
		FineTranRecord flist = null;
		if (resultset != null) {
			try {
				list = new ArrayList();
				if(resultset.next()){
					columnCheck(resultset.getMetaData(), FINETRAN_METADATA);
					do{
						list.add(flist = new FineTranRecord());
						if (flag[in_name.indexOf("FINEID")]) flist.setFineid(resultset.getInt("FINEID"));
						if (flag[in_name.indexOf("LOCID")]) flist.setLocid(resultset.getString("LOCID"));
						if (flag[in_name.indexOf("PTNID")]) flist.setPtnid(resultset.getInt("PTNID"));
						if (flag[in_name.indexOf("ITEMID")]) flist.setItemid(resultset.getInt("ITEMID"));
						if (flag[in_name.indexOf("CIRCID")]) flist.setCircid(resultset.getInt("CIRCID"));
						if (flag[in_name.indexOf("DATE")]) flist.setDate(resultset.getTimestamp("DATE"));
						if (flag[in_name.indexOf("FINE")]) flist.setFine(resultset.getInt("FINE"));
						if (flag[in_name.indexOf("PROC_FEE")]) flist.setProc_fee(resultset.getDouble("PROC_FEE"));
						if (flag[in_name.indexOf("BILL_FEE")]) flist.setBill_fee(resultset.getDouble("BILL_FEE"));
						if (flag[in_name.indexOf("OTHER_FEE")]) flist.setOther_fee(resultset.getDouble("OTHER_FEE"));
						if (flag[in_name.indexOf("CHARGE_TYPE")]) flist.setCharge_type(resultset.getString("CHARGE_TYPE").charAt(0));
						if (flag[in_name.indexOf("AMT")]) flist.setAmt(resultset.getDouble("AMT"));
						if (flag[in_name.indexOf("UNPAID")]) flist.setUnpaid(resultset.getDouble("UNPAID"));
						if (flag[in_name.indexOf("NOTE")]) flist.setNote(resultset.getString("NOTE"));
					}while(resultset.next()); 
				}
			} catch (SQLException e) {
				errorLog(e);
				list = null;
			}
		}
		return list;
	}
	
	/**
	 * Maps rows to FinePaidTranRecord objects against FINEPAIDTRAN_METADATA. PAY_DATE keeps its
	 * time through getTimestamp, AMT is a double and PAY_TYPE is a single character that must be
	 * present in every row.
	 */
	private static ArrayList setFinePaidModel(ResultSet resultset) {
		ArrayList list = null;
		FinePaidTranRecord frtlist = null;
		if (resultset != null) {
			try {
				list = new ArrayList();
				if(resultset.next()){
					columnCheck(resultset.getMetaData(), FINEPAIDTRAN_METADATA);
					do{
						list.add(frtlist = new FinePaidTranRecord());
						if (flag[in_name.indexOf("FINEID")]) frtlist.setFineid(resultset.getInt("FINEID"));
						if (flag[in_name.indexOf("PAY_DATE")]) frtlist.setPay_date(resultset.getTimestamp("PAY_DATE"));
						if (flag[in_name.indexOf("PAY_TYPE")]) frtlist.setPay_type(resultset.getString("PAY_TYPE").charAt(0));
						if (flag[in_name.indexOf("AMT")]) frtlist.setAmt(resultset.getDouble("AMT"));
						if (flag[in_name.indexOf("STAFFID")]) frtlist.setStaffid(resultset.getInt("STAFFID"));
					}while(resultset.next()); 
				}
			} catch (SQLException e) {
				errorLog(e);
				list = null;
			}
		}
		return list;
	}
	
	/**
	 * Maps rows to ReservedEntryRecord objects against RESERVEDENTRY_METADATA. RENTRY_STATUS is
	 * the only single-character read; NUM_QUEUE and CURRENT_QORDER are read as ints, so a NULL in
	 * either becomes 0.
	 */
	private static ArrayList setReservedEntryModel(ResultSet resultset) {
		ArrayList list = null;
		ReservedEntryRecord relist = null;
		if (resultset != null) {
			try {
				list = new ArrayList();
				if(resultset.next()){
					columnCheck(resultset.getMetaData(), RESERVEDENTRY_METADATA);
					do{
						list.add(relist = new ReservedEntryRecord());
						if (flag[in_name.indexOf("RENTRYID")]) relist.setRentryid(resultset.getInt("RENTRYID"));
						if (flag[in_name.indexOf("BIBID")]) relist.setBibid(resultset.getInt("BIBID"));
						if (flag[in_name.indexOf("ITEMID")]) relist.setItemid(resultset.getInt("ITEMID"));
						// The item branch and the pickup branch are both read as Strings, unlike
						// the numeric id columns.
						if (flag[in_name.indexOf("ITEMBRANCHID")]) relist.setItembranchid(resultset.getString("ITEMBRANCHID"));
						if (flag[in_name.indexOf("PICKUPBRANCHID")]) relist.setPickupbranchid(resultset.getString("PICKUPBRANCHID"));
						if (flag[in_name.indexOf("RENTRY_STATUS")]) relist.setRentry_status(resultset.getString("RENTRY_STATUS").charAt(0));
						if (flag[in_name.indexOf("CUTOFF_DATE")]) relist.setCutoff_date(resultset.getTimestamp("CUTOFF_DATE"));
						if (flag[in_name.indexOf("NUM_QUEUE")]) relist.setNum_queue(resultset.getInt("NUM_QUEUE"));
						if (flag[in_name.indexOf("CURRENT_QORDER")]) relist.setCurrent_qorder(resultset.getInt("CURRENT_QORDER"));
					}while(resultset.next()); 
				}
			} catch (SQLException e) {
				errorLog(e);
				list = null;
			}
		}
		return list;
	}
	
	/**
	 * Maps rows to ReserveQRecord objects against RESERVEQ_METADATA. LEVEL is a single character
	 * that must be non-null and non-empty in every row. The three date columns are read with
	 * getTimestamp, so a NULL LAST_PICKUP or NOT_WANT_AFTER becomes null rather than throwing.
	 */
	private static ArrayList setReserveQModel(ResultSet resultset) {
		ArrayList list = null;
		ReserveQRecord rqlist = null;
		if (resultset != null) {
			try {
				list = new ArrayList();
				if(resultset.next()){
					columnCheck(resultset.getMetaData(), RESERVEQ_METADATA);
					do{
						list.add(rqlist = new ReserveQRecord());
						if (flag[in_name.indexOf("CIRCID")]) rqlist.setCircid(resultset.getInt("CIRCID"));
						if (flag[in_name.indexOf("PTNID")]) rqlist.setPtnid(resultset.getInt("PTNID"));
						if (flag[in_name.indexOf("RENTRYID")]) rqlist.setRentryid(resultset.getInt("RENTRYID"));
						if (flag[in_name.indexOf("PICKUPBRANCHID")]) rqlist.setPickupBranchid(resultset.getString("PICKUPBRANCHID"));
						if (flag[in_name.indexOf("RESERVE_DATE")]) rqlist.setReserve_date(resultset.getTimestamp("RESERVE_DATE"));
						if (flag[in_name.indexOf("LAST_PICKUP")]) rqlist.setLast_pickup(resultset.getTimestamp("LAST_PICKUP"));
						if (flag[in_name.indexOf("LEVEL")]) rqlist.setLevel(resultset.getString("LEVEL").charAt(0));
						if (flag[in_name.indexOf("NOT_WANT_AFTER")]) rqlist.setNot_want_after(resultset.getTimestamp("NOT_WANT_AFTER"));
						if (flag[in_name.indexOf("QORDER")]) rqlist.setQorder(resultset.getInt("QORDER"));
						if (flag[in_name.indexOf("NOTE")]) rqlist.setNote(resultset.getString("NOTE"));
					}while(resultset.next()); 
				}
			} catch (SQLException e) {
				errorLog(e);
				list = null;
			}
		}
		return list;
	}
	
	/**
	 * Maps rows to ReserveRecord objects against RESERVE_METADATA, whose probe takes the RESERVEQ
	 * columns and adds ITEMID, BIBID and the display columns. A caller's query must supply these
	 * under the same labels and Java classes for their setters to run; labels it leaves out keep
	 * their defaults.
	 */
	private static ArrayList setReserveModel(ResultSet resultset) {
		ArrayList list = null;
		ReserveRecord rlist = null;
		if (resultset != null) {
			try {
				list = new ArrayList();
				if(resultset.next()){
					columnCheck(resultset.getMetaData(), RESERVE_METADATA);
					do{
						list.add(rlist = new ReserveRecord());
						if (flag[in_name.indexOf("CIRCID")]) rlist.setCircid(resultset.getInt("CIRCID"));
						if (flag[in_name.indexOf("PTNID")]) rlist.setPtnid(resultset.getInt("PTNID"));
						if (flag[in_name.indexOf("ITEMID")]) rlist.setItemid(resultset.getInt("ITEMID"));
						if (flag[in_name.indexOf("BIBID")]) rlist.setBibid(resultset.getInt("BIBID"));
						if (flag[in_name.indexOf("RENTRYID")]) rlist.setRentryid(resultset.getInt("RENTRYID"));
						if (flag[in_name.indexOf("PICKUPBRANCHID")]) rlist.setPickupBranchid(resultset.getString("PICKUPBRANCHID"));
						if (flag[in_name.indexOf("RESERVE_DATE")]) rlist.setReserve_date(resultset.getTimestamp("RESERVE_DATE"));
						if (flag[in_name.indexOf("LAST_PICKUP")]) rlist.setLast_pickup(resultset.getTimestamp("LAST_PICKUP"));
						// LEVEL is read as a single character with no guard, unlike ITEM_STATUS
						// below, so a NULL or empty LEVEL still aborts the whole call.
						if (flag[in_name.indexOf("LEVEL")]) rlist.setLevel(resultset.getString("LEVEL").charAt(0));
						if (flag[in_name.indexOf("NOT_WANT_AFTER")]) rlist.setNot_want_after(resultset.getTimestamp("NOT_WANT_AFTER"));
						if (flag[in_name.indexOf("QORDER")]) rlist.setQorder(resultset.getInt("QORDER"));
						if (flag[in_name.indexOf("NOTE")]) rlist.setNote(resultset.getString("NOTE"));
						// The patron name arrives under the label PNAME and is passed to
						// setPatron, so a query must alias its patron name column as PNAME to fill
						// it.
						if (flag[in_name.indexOf("PNAME")]) rlist.setPatron(resultset.getString("PNAME"));
						if (flag[in_name.indexOf("BARCODE")]) rlist.setBarcode(resultset.getString("BARCODE"));
						if (flag[in_name.indexOf("CALL_NUM")]) rlist.setCallNum(resultset.getString("CALL_NUM"));
						if (flag[in_name.indexOf("ACCESSION")]) rlist.setAccession(resultset.getString("ACCESSION"));
						// ITEM_STATUS is the only single-character read whose NullPointerException
						// is caught. A row with a NULL status is logged and still kept in the list
						// with the item status left at its default, and mapping goes on to TITLE
						// and the next row. An empty string would still throw
						// StringIndexOutOfBoundsException, which is not caught.
						if (flag[in_name.indexOf("ITEM_STATUS")]){
							try{
							rlist.setItemStatus(resultset.getString("ITEM_STATUS").charAt(0));
							}catch(NullPointerException e){
								errorLog(e);
							}
						}
						if (flag[in_name.indexOf("TITLE")]) rlist.setTitle(resultset.getString("TITLE"));
					}while(resultset.next()); 
				}
			} catch (SQLException e) {
				errorLog(e);
				list = null;
			}
		}
		return list;
	}
	
	/**
	 * Maps rows to ItemRecord objects against ITEM_METADATA. REC_STATE, ITEM_STATUS, CIRC_MSG,
	 * OPAC_MSG and ITEM_CODE are single-character reads, so a NULL or empty value in any of them
	 * aborts the whole call. BARCODE, CALL_NUM and ACCESSION are among the labels whose display
	 * size columnCheck does not compare, so only their Java class has to match.
	 */
	private static ArrayList setItemModel(ResultSet resultset) {
		ArrayList list = null;
		ItemRecord ilist = null;
		if (resultset != null) {
			try {
				list = new ArrayList();
				if(resultset.next()){
					columnCheck(resultset.getMetaData(), ITEM_METADATA);
					do{
						list.add(ilist = new ItemRecord());
						if (flag[in_name.indexOf("ITEMID")]) ilist.setItemid(resultset.getInt("ITEMID"));
						if (flag[in_name.indexOf("ITEMCLASSID")]) ilist.setItemclassid(resultset.getInt("ITEMCLASSID"));
						if (flag[in_name.indexOf("LOCID")]) ilist.setLocid(resultset.getString("LOCID"));
						if (flag[in_name.indexOf("PTNID")]) ilist.setPtnid(resultset.getInt("PTNID"));
						if (flag[in_name.indexOf("CREATED")]) ilist.setCreated(resultset.getTimestamp("CREATED"));
						if (flag[in_name.indexOf("UPDATED")]) ilist.setUpdated(resultset.getTimestamp("UPDATED"));
						if (flag[in_name.indexOf("REVISION")]) ilist.setRevision(resultset.getInt("REVISION"));
						if (flag[in_name.indexOf("REC_STATE")]) ilist.setRec_state(resultset.getString("REC_STATE").charAt(0));
						if (flag[in_name.indexOf("ITEM_STATUS")]) ilist.setItem_status(resultset.getString("ITEM_STATUS").charAt(0));
						if (flag[in_name.indexOf("BARCODE")]) ilist.setBarcode(resultset.getString("BARCODE"));
						if (flag[in_name.indexOf("CALL_NUM")]) ilist.setCall_num(resultset.getString("CALL_NUM"));
						if (flag[in_name.indexOf("COPY_NUM")]) ilist.setCopy_num(resultset.getInt("COPY_NUM"));
						if (flag[in_name.indexOf("PRICE")]) ilist.setPrice(resultset.getDouble("PRICE"));
						if (flag[in_name.indexOf("CIRC_MSG")]) ilist.setCirc_msg(resultset.getString("CIRC_MSG").charAt(0));
						if (flag[in_name.indexOf("OPAC_MSG")]) ilist.setOpac_msg(resultset.getString("OPAC_MSG").charAt(0));
						// Checkout, checkin and due are read with getTimestamp, while RECALL_DATE,
						// ODUE_DATE and INV_DATE below use getDate, so only the first three keep a
						// time of day.
						if (flag[in_name.indexOf("CHKOUT_DATE")]) ilist.setChkOut_date(resultset.getTimestamp("CHKOUT_DATE"));
						if (flag[in_name.indexOf("CHKIN_DATE")]) ilist.setChkIn_date(resultset.getTimestamp("CHKIN_DATE"));
						if (flag[in_name.indexOf("DUE_DATE")]) ilist.setDue_date(resultset.getTimestamp("DUE_DATE"));
						if (flag[in_name.indexOf("RECALL_DATE")]) ilist.setRecall_date(resultset.getDate("RECALL_DATE"));
						if (flag[in_name.indexOf("ODUE_DATE")]) ilist.setOdue_date(resultset.getDate("ODUE_DATE"));
						if (flag[in_name.indexOf("ODUE_LVL")]) ilist.setOdue_lvl(resultset.getInt("ODUE_LVL"));
						if (flag[in_name.indexOf("INV_DATE")]) ilist.setInv_date(resultset.getDate("INV_DATE"));
						if (flag[in_name.indexOf("NUM_RENEW")]) ilist.setNum_renew(resultset.getInt("NUM_RENEW"));
						if (flag[in_name.indexOf("INTL_USE")]) ilist.setIntl_use(resultset.getInt("INTL_USE"));
						if (flag[in_name.indexOf("YTDCHKOUT")]) ilist.setYtdchkout(resultset.getInt("YTDCHKOUT"));
						if (flag[in_name.indexOf("YTDRENEW")]) ilist.setYtdrenew(resultset.getInt("YTDRENEW"));
						if (flag[in_name.indexOf("TOT_CHKOUT")]) ilist.setTot_chkout(resultset.getInt("TOT_CHKOUT"));
						if (flag[in_name.indexOf("TOT_RENEW")]) ilist.setTot_renew(resultset.getInt("TOT_RENEW"));
						if (flag[in_name.indexOf("VOLUME")]) ilist.setVolume(resultset.getString("VOLUME"));
						if (flag[in_name.indexOf("INT_NOTE")]) ilist.setInt_note(resultset.getString("INT_NOTE"));
						if (flag[in_name.indexOf("NOTE")]) ilist.setNote(resultset.getString("NOTE"));
						if (flag[in_name.indexOf("ITEM_CODE")]) ilist.setItem_code(resultset.getString("ITEM_CODE").charAt(0));
						if (flag[in_name.indexOf("ACCESSION")]) ilist.setAccession(resultset.getString("ACCESSION"));
						if (flag[in_name.indexOf("COURSE_RULEID")]) ilist.setCourse_ruleid(resultset.getInt("COURSE_RULEID"));
						if (flag[in_name.indexOf("NUM_PHOTO")]) ilist.setNum_photo(resultset.getInt("NUM_PHOTO"));
						if (flag[in_name.indexOf("RFID")]) ilist.setRfid(resultset.getString("RFID"));
						if (flag[in_name.indexOf("BIBID")]) ilist.setBibid(resultset.getInt("BIBID"));
						if (flag[in_name.indexOf("STAFFID")]) ilist.setStaffid(resultset.getInt("STAFFID"));
						if (flag[in_name.indexOf("BIB_COUNT")]) ilist.setBib_count(resultset.getInt("BIB_COUNT"));
					}while(resultset.next()); 
				}
			} catch (SQLException e) {
				errorLog(e);
				list = null;
			}
		}
		return list;
	}

	/**
	 * Applies the same column reads as setItemModel, plus TITLE, checked against
	 * ITEMTITLE_METADATA from the ITEM and BIBBASE join probe. A query that selects only ITEM
	 * columns still maps them and leaves the title unset, since TITLE is in the cached names with
	 * a false flag.
	 */
	private static ArrayList setItemTitleModel(ResultSet resultset) {
		ArrayList list = null;
		ItemTitleRecord ilist = null;
		if (resultset != null) {
			try {
				list = new ArrayList();
				if(resultset.next()){
					columnCheck(resultset.getMetaData(), ITEMTITLE_METADATA);
					do{
						list.add(ilist = new ItemTitleRecord());
						if (flag[in_name.indexOf("ITEMID")]) ilist.setItemid(resultset.getInt("ITEMID"));
						if (flag[in_name.indexOf("ITEMCLASSID")]) ilist.setItemclassid(resultset.getInt("ITEMCLASSID"));
						if (flag[in_name.indexOf("LOCID")]) ilist.setLocid(resultset.getString("LOCID"));
						if (flag[in_name.indexOf("PTNID")]) ilist.setPtnid(resultset.getInt("PTNID"));
						if (flag[in_name.indexOf("CREATED")]) ilist.setCreated(resultset.getTimestamp("CREATED"));
						if (flag[in_name.indexOf("UPDATED")]) ilist.setUpdated(resultset.getTimestamp("UPDATED"));
						if (flag[in_name.indexOf("REVISION")]) ilist.setRevision(resultset.getInt("REVISION"));
						if (flag[in_name.indexOf("REC_STATE")]) ilist.setRec_state(resultset.getString("REC_STATE").charAt(0));
						if (flag[in_name.indexOf("ITEM_STATUS")]) ilist.setItem_status(resultset.getString("ITEM_STATUS").charAt(0));
						if (flag[in_name.indexOf("BARCODE")]) ilist.setBarcode(resultset.getString("BARCODE"));
						if (flag[in_name.indexOf("CALL_NUM")]) ilist.setCall_num(resultset.getString("CALL_NUM"));
						if (flag[in_name.indexOf("COPY_NUM")]) ilist.setCopy_num(resultset.getInt("COPY_NUM"));
						if (flag[in_name.indexOf("PRICE")]) ilist.setPrice(resultset.getDouble("PRICE"));
						if (flag[in_name.indexOf("CIRC_MSG")]) ilist.setCirc_msg(resultset.getString("CIRC_MSG").charAt(0));
						if (flag[in_name.indexOf("OPAC_MSG")]) ilist.setOpac_msg(resultset.getString("OPAC_MSG").charAt(0));
						if (flag[in_name.indexOf("CHKOUT_DATE")]) ilist.setChkOut_date(resultset.getTimestamp("CHKOUT_DATE"));
						if (flag[in_name.indexOf("CHKIN_DATE")]) ilist.setChkIn_date(resultset.getTimestamp("CHKIN_DATE"));
						if (flag[in_name.indexOf("DUE_DATE")]) ilist.setDue_date(resultset.getTimestamp("DUE_DATE"));
						if (flag[in_name.indexOf("RECALL_DATE")]) ilist.setRecall_date(resultset.getDate("RECALL_DATE"));
						if (flag[in_name.indexOf("ODUE_DATE")]) ilist.setOdue_date(resultset.getDate("ODUE_DATE"));
						if (flag[in_name.indexOf("ODUE_LVL")]) ilist.setOdue_lvl(resultset.getInt("ODUE_LVL"));
						if (flag[in_name.indexOf("INV_DATE")]) ilist.setInv_date(resultset.getDate("INV_DATE"));
						if (flag[in_name.indexOf("NUM_RENEW")]) ilist.setNum_renew(resultset.getInt("NUM_RENEW"));
						if (flag[in_name.indexOf("INTL_USE")]) ilist.setIntl_use(resultset.getInt("INTL_USE"));
						if (flag[in_name.indexOf("YTDCHKOUT")]) ilist.setYtdchkout(resultset.getInt("YTDCHKOUT"));
						if (flag[in_name.indexOf("YTDRENEW")]) ilist.setYtdrenew(resultset.getInt("YTDRENEW"));
						if (flag[in_name.indexOf("TOT_CHKOUT")]) ilist.setTot_chkout(resultset.getInt("TOT_CHKOUT"));
						if (flag[in_name.indexOf("TOT_RENEW")]) ilist.setTot_renew(resultset.getInt("TOT_RENEW"));
						if (flag[in_name.indexOf("VOLUME")]) ilist.setVolume(resultset.getString("VOLUME"));
						if (flag[in_name.indexOf("INT_NOTE")]) ilist.setInt_note(resultset.getString("INT_NOTE"));
						if (flag[in_name.indexOf("NOTE")]) ilist.setNote(resultset.getString("NOTE"));
						if (flag[in_name.indexOf("ITEM_CODE")]) ilist.setItem_code(resultset.getString("ITEM_CODE").charAt(0));
						if (flag[in_name.indexOf("ACCESSION")]) ilist.setAccession(resultset.getString("ACCESSION"));
						if (flag[in_name.indexOf("COURSE_RULEID")]) ilist.setCourse_ruleid(resultset.getInt("COURSE_RULEID"));
						if (flag[in_name.indexOf("NUM_PHOTO")]) ilist.setNum_photo(resultset.getInt("NUM_PHOTO"));
						if (flag[in_name.indexOf("RFID")]) ilist.setRfid(resultset.getString("RFID"));
						if (flag[in_name.indexOf("BIBID")]) ilist.setBibid(resultset.getInt("BIBID"));
						if (flag[in_name.indexOf("STAFFID")]) ilist.setStaffid(resultset.getInt("STAFFID"));
						if (flag[in_name.indexOf("BIB_COUNT")]) ilist.setBib_count(resultset.getInt("BIB_COUNT"));
						// TITLE is one of the labels whose display size is not compared, so a
						// title column of any width maps as long as its Java class matches the
						// cached one.
						if (flag[in_name.indexOf("TITLE")]) ilist.setTitle(resultset.getString("TITLE"));
					}while(resultset.next()); 
				}
			} catch (SQLException e) {
				errorLog(e);
				list = null;
			}
		}
		return list;
	}
	
	/**
	 * Maps rows to CheckInRecord objects against CHECKIN_METADATA. Six columns are
	 * single-character reads: UNIT_TYPE, STATUS, PUBLIC, UPDATE_HOLDINGS, PATTERN_VIEW and
	 * COMBINEOPTION, and a NULL or empty value in any of them aborts the call. BRANCHID is read as
	 * a String and MARC_85X as free text.
	 */
	private static ArrayList setCheckInModel(ResultSet resultset) {
		ArrayList list = null;
		CheckInRecord cklist = null;
		if (resultset != null) {
			try {
				list = new ArrayList();
				if(resultset.next()){
					columnCheck(resultset.getMetaData(), CHECKIN_METADATA);
					do{
						list.add(cklist = new CheckInRecord());
						if (flag[in_name.indexOf("CHKINID")]) cklist.setChkinid(resultset.getInt("CHKINID"));
						if (flag[in_name.indexOf("UNIT_TYPE")]) cklist.setUnit_type(resultset.getString("UNIT_TYPE").charAt(0));
						if (flag[in_name.indexOf("BIBID")]) cklist.setBibid(resultset.getInt("BIBID"));
						if (flag[in_name.indexOf("HOLDID")]) cklist.setHoldid(resultset.getInt("HOLDID"));
						if (flag[in_name.indexOf("BRANCHID")]) cklist.setBranchid(resultset.getString("BRANCHID"));
						if (flag[in_name.indexOf("CLAIMRULEID")]) cklist.setClaimruleid(resultset.getInt("CLAIMRULEID"));
						if (flag[in_name.indexOf("CREATED")]) cklist.setCreated(resultset.getTimestamp("CREATED"));
						if (flag[in_name.indexOf("STATUS")]) cklist.setStatus(resultset.getString("STATUS").charAt(0));
						if (flag[in_name.indexOf("ISSUE_BIND")]) cklist.setIssue_bind(resultset.getInt("ISSUE_BIND"));
						if (flag[in_name.indexOf("BIND_DELAY")]) cklist.setBind_delay(resultset.getInt("BIND_DELAY"));
						if (flag[in_name.indexOf("MARC_85X")]) cklist.setMarc_85x(resultset.getString("MARC_85X"));
						if (flag[in_name.indexOf("LINK_SF8")]) cklist.setLink_sf8(resultset.getInt("LINK_SF8"));
						if (flag[in_name.indexOf("PERM_LINK_SF8")]) cklist.setPerm_link_sf8(resultset.getInt("PERM_LINK_SF8"));
						if (flag[in_name.indexOf("SHIFTDAY")]) cklist.setShiftday(resultset.getInt("SHIFTDAY"));
						if (flag[in_name.indexOf("PUBLIC")]) cklist.setPublic(resultset.getString("PUBLIC").charAt(0));
						if (flag[in_name.indexOf("UPDATE_HOLDINGS")]) cklist.setUpdate_holdings(resultset.getString("UPDATE_HOLDINGS").charAt(0));
						if (flag[in_name.indexOf("PATTERN_VIEW")]) cklist.setPattern_view(resultset.getString("PATTERN_VIEW").charAt(0));
						// The label has no underscore, COMBINEOPTION, although the setter is
						// setCombine_option; the query column must carry exactly this label for
						// its flag to be set.
						if (flag[in_name.indexOf("COMBINEOPTION")]) cklist.setCombine_option(resultset.getString("COMBINEOPTION").charAt(0));
					}while(resultset.next()); 
				}
			} catch (SQLException e) {
				errorLog(e);
				list = null;
			}
		}
		return list;
	}
	
	/**
	 * Maps rows to CheckInOrderRecord objects against CHECKINORDER_METADATA. There are no
	 * single-character reads here, so NULL columns only give 0 or null fields, and the call ends
	 * early only on a SQLException or a name missing from the cached metadata.
	 */
	private static ArrayList setCheckInOrderModel(ResultSet resultset) {
		ArrayList list = null;
		CheckInOrderRecord cklist = null;
		if (resultset != null) {
			try {
				list = new ArrayList();
				if(resultset.next()){
					columnCheck(resultset.getMetaData(), CHECKINORDER_METADATA);
					do{
						list.add(cklist = new CheckInOrderRecord());
						if (flag[in_name.indexOf("CHKINID")]) cklist.setChkinid(resultset.getInt("CHKINID"));
						if (flag[in_name.indexOf("ORDERID")]) cklist.setOrderid(resultset.getInt("ORDERID"));
						if (flag[in_name.indexOf("HANDLINGCODE")]) cklist.setHandlingcode(resultset.getInt("HANDLINGCODE"));
						if (flag[in_name.indexOf("PERM_SHELF")]) cklist.setPerm_shelf(resultset.getInt("PERM_SHELF"));
						if (flag[in_name.indexOf("TEMP_SHELF")]) cklist.setTemp_shelf(resultset.getInt("TEMP_SHELF"));
						if (flag[in_name.indexOf("START_DATE")]) cklist.setStart_date(resultset.getTimestamp("START_DATE"));
						if (flag[in_name.indexOf("END_DATE")]) cklist.setEnd_date(resultset.getTimestamp("END_DATE"));
						if (flag[in_name.indexOf("NUM_ISSUE")]) cklist.setNum_issue(resultset.getInt("NUM_ISSUE"));
						if (flag[in_name.indexOf("NUM_COPY")]) cklist.setNum_copy(resultset.getInt("NUM_COPY"));
					}while(resultset.next()); 
				}
			} catch (SQLException e) {
				errorLog(e);
				list = null;
			}
		}
		return list;
	}
	
	/**
	 * Maps rows to IssueRecord objects against ISSUE_METADATA. UNIT_TYPE and SHOW are
	 * single-character reads that must be non-null and non-empty; EXPECTED keeps its time via
	 * getTimestamp.
	 */
	private static ArrayList setIssueModel(ResultSet resultset) {
		ArrayList list = null;
		IssueRecord ilist = null;
		if (resultset != null) {
			try {
				list = new ArrayList();
				if(resultset.next()){
					columnCheck(resultset.getMetaData(), ISSUE_METADATA);
					do{
						list.add(ilist = new IssueRecord());
						if (flag[in_name.indexOf("ISSUEID")]) ilist.setIssueid(resultset.getInt("ISSUEID"));
						if (flag[in_name.indexOf("CHKINID")]) ilist.setChkinid(resultset.getInt("CHKINID"));
						if (flag[in_name.indexOf("UNIT_TYPE")]) ilist.setUnit_type(resultset.getString("UNIT_TYPE").charAt(0));
						if (flag[in_name.indexOf("NUM_COPY")]) ilist.setNum_copy(resultset.getInt("NUM_COPY"));
						if (flag[in_name.indexOf("NUM_RECEIVED")]) ilist.setNum_received(resultset.getInt("NUM_RECEIVED"));
						if (flag[in_name.indexOf("ORDER")]) ilist.setOrder(resultset.getInt("ORDER"));
						if (flag[in_name.indexOf("MARC_86X")]) ilist.setMarc_86x(resultset.getString("MARC_86X"));
						// The ENUM column feeds setNormEnum and ALTENUM feeds setAltEnum; both are
						// read as plain Strings.
						if (flag[in_name.indexOf("ENUM")]) ilist.setNormEnum(resultset.getString("ENUM"));
						if (flag[in_name.indexOf("ALTENUM")]) ilist.setAltEnum(resultset.getString("ALTENUM"));
						if (flag[in_name.indexOf("CHRONO")]) ilist.setChrono(resultset.getString("CHRONO"));
						if (flag[in_name.indexOf("SHOW")]) ilist.setShow(resultset.getString("SHOW").charAt(0));
						if (flag[in_name.indexOf("EXPECTED")]) ilist.setExpected(resultset.getTimestamp("EXPECTED"));
						if (flag[in_name.indexOf("LINK_SF8")]) ilist.setLink_sf8(resultset.getInt("LINK_SF8"));
						if (flag[in_name.indexOf("SEQ_SF8")]) ilist.setSeq_sf8(resultset.getInt("SEQ_SF8"));
						if (flag[in_name.indexOf("URL")]) ilist.setUrl(resultset.getString("URL"));
					}while(resultset.next()); 
				}
			} catch (SQLException e) {
				errorLog(e);
				list = null;
			}
		}
		return list;
	}
	
	/**
	 * Maps rows to BoundIssueRecord objects against BOUNDISSUE_METADATA. No column is read as a
	 * single character, so NULL text columns just leave null fields and NULL numbers become 0.
	 */
	private static ArrayList setBoundIssueModel(ResultSet resultset) {
		ArrayList list = null;
		BoundIssueRecord bilist = null;
		if (resultset != null) {
			try {
				list = new ArrayList();
				if(resultset.next()){
					columnCheck(resultset.getMetaData(), BOUNDISSUE_METADATA);
					do{
						list.add(bilist = new BoundIssueRecord());
						if (flag[in_name.indexOf("BNDISSUEID")]) bilist.setBndIssueId(resultset.getInt("BNDISSUEID"));
						if (flag[in_name.indexOf("NUM_ISSUE")]) bilist.setNum_issue(resultset.getInt("NUM_ISSUE"));
						if (flag[in_name.indexOf("ITEMID")]) bilist.setItemid(resultset.getInt("ITEMID"));
						if (flag[in_name.indexOf("MARC_86X")]) bilist.setMarc86x(resultset.getString("MARC_86X"));
						if (flag[in_name.indexOf("ENUM")]) bilist.setNormenum(resultset.getString("ENUM"));
						if (flag[in_name.indexOf("ALTENUM")]) bilist.setAltenum(resultset.getString("ALTENUM"));
						if (flag[in_name.indexOf("CHRONO")]) bilist.setChrono(resultset.getString("CHRONO"));
						if (flag[in_name.indexOf("NOTE")]) bilist.setNote(resultset.getString("NOTE"));
					}while(resultset.next()); 
				}
			} catch (SQLException e) {
				errorLog(e);
				list = null;
			}
		}
		return list;
	}
	
	/**
	 * Maps rows to IssueCopyRecord objects against ISSUECOPY_METADATA. STATUS is the only
	 * single-character read; SHOWDATE and RECEIVED keep their time via getTimestamp, and
	 * RECEIVED_BY and CONDITION are read as ints.
	 */
	private static ArrayList setIssueCopyModel(ResultSet resultset) {
		ArrayList list = null;
		IssueCopyRecord iclist = null;
		if (resultset != null) {
			try {
				list = new ArrayList();
				if(resultset.next()){
					columnCheck(resultset.getMetaData(), ISSUECOPY_METADATA);
					do{
						list.add(iclist = new IssueCopyRecord());
						if (flag[in_name.indexOf("ISSUECOPYID")]) iclist.setIssuecopyid(resultset.getInt("ISSUECOPYID"));
						if (flag[in_name.indexOf("ISSUEID")]) iclist.setIssueid(resultset.getInt("ISSUEID"));
						if (flag[in_name.indexOf("COPY_NUM")]) iclist.setCopy_num(resultset.getInt("COPY_NUM"));
						if (flag[in_name.indexOf("BNDISSUEID")]) iclist.setBndissueid(resultset.getInt("BNDISSUEID"));
						if (flag[in_name.indexOf("ORDERID")]) iclist.setOrderid(resultset.getInt("ORDERID"));
						if (flag[in_name.indexOf("ITEMID")]) iclist.setItemid(resultset.getInt("ITEMID"));
						if (flag[in_name.indexOf("SHOWDATE")]) iclist.setShowdate(resultset.getTimestamp("SHOWDATE"));
						if (flag[in_name.indexOf("RECEIVED")]) iclist.setReceived(resultset.getTimestamp("RECEIVED"));
						if (flag[in_name.indexOf("RECEIVED_BY")]) iclist.setRecieved_by(resultset.getInt("RECEIVED_BY"));
						if (flag[in_name.indexOf("CONDITION")]) iclist.setCondition(resultset.getInt("CONDITION"));
						if (flag[in_name.indexOf("STATUS")]) iclist.setStatus(resultset.getString("STATUS").charAt(0));
						if (flag[in_name.indexOf("NUM_PIECE")]) iclist.setNum_piece(resultset.getInt("NUM_PIECE"));
						if (flag[in_name.indexOf("NOTE")]) iclist.setNote(resultset.getString("NOTE"));
					}while(resultset.next()); 
				}
			} catch (SQLException e) {
				errorLog(e);
				list = null;
			}
		}
		return list;
	}
	
	/**
	 * Maps rows to ClaimRecord objects against CLAIM_METADATA. LEVEL must be non-null and
	 * non-empty in every row; the two counters are ints and LAST_SENT is a timestamp.
	 */
	private static ArrayList setClaimModel(ResultSet resultset) {
		ArrayList list = null;
		ClaimRecord clmlist = null;
		if (resultset != null) {
			try {
				list = new ArrayList();
				if(resultset.next()){
					columnCheck(resultset.getMetaData(), CLAIM_METADATA);
					do{
						list.add(clmlist = new ClaimRecord());
						if (flag[in_name.indexOf("CLAIMID")]) clmlist.setClaimid(resultset.getInt("CLAIMID"));
						if (flag[in_name.indexOf("VENID")]) clmlist.setVenid(resultset.getInt("VENID"));
						if (flag[in_name.indexOf("BRANCHID")]) clmlist.setBranchid(resultset.getString("BRANCHID"));
						if (flag[in_name.indexOf("LEVEL")]) clmlist.setLevel(resultset.getString("LEVEL").charAt(0));
						if (flag[in_name.indexOf("NUM_EMAIL")]) clmlist.setNum_email(resultset.getInt("NUM_EMAIL"));
						if (flag[in_name.indexOf("NUM_PRINT")]) clmlist.setNum_print(resultset.getInt("NUM_PRINT"));
						if (flag[in_name.indexOf("LAST_SENT")]) clmlist.setLast_sent(resultset.getTimestamp("LAST_SENT"));
					}while(resultset.next()); 
				}
			} catch (SQLException e) {
				errorLog(e);
				list = null;
			}
		}
		return list;
	}
	
	/**
	 * Maps rows to ClaimEventRecord objects against CLAIMEVENT_METADATA. TYPE is the only
	 * single-character read, so a NULL or empty TYPE in any row aborts the call.
	 */
	private static ArrayList setClaimEventModel(ResultSet resultset) {
		ArrayList list = null;
		ClaimEventRecord cliclist = null;
		if (resultset != null) {
			try {
				list = new ArrayList();
				if(resultset.next()){
					columnCheck(resultset.getMetaData(), CLAIMEVENT_METADATA);
					do{
						list.add(cliclist = new ClaimEventRecord());
						if (flag[in_name.indexOf("CLAIMID")]) cliclist.setClaimid(resultset.getInt("CLAIMID"));
						if (flag[in_name.indexOf("DATE")]) cliclist.setDate(resultset.getTimestamp("DATE"));
						if (flag[in_name.indexOf("STAFFID")]) cliclist.setStaffid(resultset.getInt("STAFFID"));
						if (flag[in_name.indexOf("TYPE")]) cliclist.setType(resultset.getString("TYPE").charAt(0));
						if (flag[in_name.indexOf("INFO")]) cliclist.setInfo(resultset.getString("INFO"));
					}while(resultset.next()); 
				}
			} catch (SQLException e) {
				errorLog(e);
				list = null;
			}
		}
		return list;
	}
	
	/**
	 * Maps rows to ClaimIssueRecord objects against CLAIMISSUE_METADATA. SUPPRESS and STATUS are
	 * single-character reads; CLAIM_SENT is passed to setClaimsent as an int and the first and
	 * last sent dates keep their times.
	 */
	private static ArrayList setClaimIssueModel(ResultSet resultset) {
		ArrayList list = null;
		ClaimIssueRecord clmislist = null;
		if (resultset != null) {
			try {
				list = new ArrayList();
				if(resultset.next()){
					columnCheck(resultset.getMetaData(), CLAIMISSUE_METADATA);
					do{
						list.add(clmislist = new ClaimIssueRecord());
						if (flag[in_name.indexOf("CLMISSUEID")]) clmislist.setClmissueid(resultset.getInt("CLMISSUEID"));
						if (flag[in_name.indexOf("CLAIMID")]) clmislist.setClaimid(resultset.getInt("CLAIMID"));
						if (flag[in_name.indexOf("VENID")]) clmislist.setVenid(resultset.getInt("VENID"));
						if (flag[in_name.indexOf("BIBID")]) clmislist.setBibid(resultset.getInt("BIBID"));
						if (flag[in_name.indexOf("ISSUEID")]) clmislist.setIssueid(resultset.getInt("ISSUEID"));
						if (flag[in_name.indexOf("ORDERID")]) clmislist.setOrderid(resultset.getInt("ORDERID"));
						if (flag[in_name.indexOf("CLAIMRULEID")]) clmislist.setClaimruleid(resultset.getInt("CLAIMRULEID"));
						if (flag[in_name.indexOf("CLAIM_SENT")]) clmislist.setClaimsent(resultset.getInt("CLAIM_SENT"));
						if (flag[in_name.indexOf("FIRST_SENT")]) clmislist.setFirst_sent(resultset.getTimestamp("FIRST_SENT"));
						if (flag[in_name.indexOf("LAST_SENT")]) clmislist.setLast_sent(resultset.getTimestamp("LAST_SENT"));
						if (flag[in_name.indexOf("SUPPRESS")]) clmislist.setSuppress(resultset.getString("SUPPRESS").charAt(0));
						if (flag[in_name.indexOf("STATUS")]) clmislist.setStatus(resultset.getString("STATUS").charAt(0));
					}while(resultset.next()); 
				}
			} catch (SQLException e) {
				errorLog(e);
				list = null;
			}
		}
		return list;
	}
	
	/**
	 * Maps rows to VendorRecord objects against VENDOR_METADATA. Six columns are single-character
	 * reads: REC_STATE, COMM_PREF, VEN_CODE, VEN_CODE2, VENDOR_TYPE and LANG, and a NULL or empty
	 * value in any of them aborts the call. The three amount columns are read as doubles, while
	 * the order, claim and length counters are ints.
	 */
	private static ArrayList setVendorModel(ResultSet resultset) {
		ArrayList list = null;
		VendorRecord vdlist = null;
		if (resultset != null) {
			try {
				list = new ArrayList();
				if(resultset.next()){
					columnCheck(resultset.getMetaData(), VENDOR_METADATA);
					do{
						list.add(vdlist = new VendorRecord());
						if (flag[in_name.indexOf("VENID")]) vdlist.setVenid(resultset.getInt("VENID"));
						if (flag[in_name.indexOf("CREATED")]) vdlist.setCreated(resultset.getTimestamp("CREATED"));
						if (flag[in_name.indexOf("UPDATED")]) vdlist.setUpdated(resultset.getTimestamp("UPDATED"));
						if (flag[in_name.indexOf("REVISION")]) vdlist.setRevision(resultset.getInt("REVISION"));
						if (flag[in_name.indexOf("REC_STATE")]) vdlist.setRec_state(resultset.getString("REC_STATE").charAt(0));
						if (flag[in_name.indexOf("COMM_PREF")]) vdlist.setComm_pref(resultset.getString("COMM_PREF").charAt(0));
						if (flag[in_name.indexOf("VEN_CODE")]) vdlist.setVen_code(resultset.getString("VEN_CODE").charAt(0));
						if (flag[in_name.indexOf("VEN_CODE2")]) vdlist.setVen_code2(resultset.getString("VEN_CODE2").charAt(0));
						if (flag[in_name.indexOf("VENDOR_TYPE")]) vdlist.setVendor_type(resultset.getString("VENDOR_TYPE").charAt(0));
						if (flag[in_name.indexOf("COUNTRY")]) vdlist.setCountry(resultset.getString("COUNTRY"));
						if (flag[in_name.indexOf("DELIVER_LEN")]) vdlist.setDeliver_len(resultset.getInt("DELIVER_LEN"));
						if (flag[in_name.indexOf("CURRENCYTYPE")]) vdlist.setCurrencyType(resultset.getString("CURRENCYTYPE"));
						if (flag[in_name.indexOf("TOTAL_ORDER")]) vdlist.setTotal_order(resultset.getInt("TOTAL_ORDER"));
						if (flag[in_name.indexOf("ONGOING_ORDER")]) vdlist.setOngoing_order(resultset.getInt("ONGOING_ORDER"));
						if (flag[in_name.indexOf("CANCEL_ORDER")]) vdlist.setCancel_order(resultset.getInt("CANCEL_ORDER"));
						if (flag[in_name.indexOf("ITEM_DELIVER")]) vdlist.setItem_deliver(resultset.getInt("ITEM_DELIVER"));
						if (flag[in_name.indexOf("NUM_CLAIM")]) vdlist.setNum_claim(resultset.getInt("NUM_CLAIM"));
						if (flag[in_name.indexOf("ORDER_CLAIM")]) vdlist.setOrder_claim(resultset.getInt("ORDER_CLAIM"));
						if (flag[in_name.indexOf("LATE_LEN")]) vdlist.setLate_len(resultset.getInt("LATE_LEN"));
						if (flag[in_name.indexOf("RUSH_LEN")]) vdlist.setRush_len(resultset.getInt("RUSH_LEN"));
						if (flag[in_name.indexOf("REPEAT_LEN")]) vdlist.setRepeat_len(resultset.getInt("REPEAT_LEN"));
						if (flag[in_name.indexOf("DISCOUNT")]) vdlist.setDiscount(resultset.getInt("DISCOUNT"));
						if (flag[in_name.indexOf("CANCELLED_AMNT")]) vdlist.setCancelled_amnt(resultset.getDouble("CANCELLED_AMNT"));
						if (flag[in_name.indexOf("UNPAID_AMNT")]) vdlist.setUnpaid_amnt(resultset.getDouble("UNPAID_AMNT"));
						if (flag[in_name.indexOf("PAID_AMNT")]) vdlist.setPaid_amnt(resultset.getDouble("PAID_AMNT"));
						if (flag[in_name.indexOf("LANG")]) vdlist.setLang(resultset.getString("LANG").charAt(0));
						if (flag[in_name.indexOf("NAME")]) vdlist.setName(resultset.getString("NAME"));
						if (flag[in_name.indexOf("ACCT_NUM")]) vdlist.setAcct_num(resultset.getString("ACCT_NUM"));
						if (flag[in_name.indexOf("TAX_NUMBER")]) vdlist.setTax_number(resultset.getString("TAX_NUMBER"));
						if (flag[in_name.indexOf("CONTACT_NAME")]) vdlist.setContact_name(resultset.getString("CONTACT_NAME"));
						if (flag[in_name.indexOf("ADDRESS1")]) vdlist.setAddress1(resultset.getString("ADDRESS1"));
						if (flag[in_name.indexOf("ADDRESS2")]) vdlist.setAddress2(resultset.getString("ADDRESS2"));
						if (flag[in_name.indexOf("PHONE1")]) vdlist.setPhone1(resultset.getString("PHONE1"));
						if (flag[in_name.indexOf("PHONE2")]) vdlist.setPhone2(resultset.getString("PHONE2"));
						if (flag[in_name.indexOf("FAX")]) vdlist.setFax(resultset.getString("FAX"));
						if (flag[in_name.indexOf("EMAIL")]) vdlist.setEmail(resultset.getString("EMAIL"));
						if (flag[in_name.indexOf("URL")]) vdlist.setUrl(resultset.getString("URL"));
						if (flag[in_name.indexOf("INT_NOTE")]) vdlist.setInt_note(resultset.getString("INT_NOTE"));
						if (flag[in_name.indexOf("NOTE")]) vdlist.setNote(resultset.getString("NOTE"));
					}while(resultset.next()); 
				}
			} catch (SQLException e) {
				errorLog(e);
				list = null;
			}
		}
		return list;
	}

	/**
	 * Maps rows to BinderyRecord objects against BINDERY_METADATA. LANG is the only
	 * single-character read; the two address columns and the claim message are plain Strings, and
	 * BIND_PERIOD and NEXT_CLAIM are ints.
	 */
	private static ArrayList setBinderyModel(ResultSet resultset) {
		ArrayList list = null;
		BinderyRecord bdlist = null;
		if (resultset != null) {
			try {
				list = new ArrayList();
				if(resultset.next()){
					columnCheck(resultset.getMetaData(), BINDERY_METADATA);
					do{
						list.add(bdlist = new BinderyRecord());
						if (flag[in_name.indexOf("BINDERYID")]) bdlist.setBinderyid(resultset.getInt("BINDERYID"));
						if (flag[in_name.indexOf("NAME")]) bdlist.setName(resultset.getString("NAME"));
						if (flag[in_name.indexOf("SHIPPING_ADDR")]) bdlist.setShipping_addr(resultset.getString("SHIPPING_ADDR"));
						if (flag[in_name.indexOf("PAYMENT_ADDR")]) bdlist.setPayment_addr(resultset.getString("PAYMENT_ADDR"));
						if (flag[in_name.indexOf("CONTACT")]) bdlist.setContact(resultset.getString("CONTACT"));
						if (flag[in_name.indexOf("EMAIL")]) bdlist.setEmail(resultset.getString("EMAIL"));
						if (flag[in_name.indexOf("PHONE1")]) bdlist.setPhone1(resultset.getString("PHONE1"));
						if (flag[in_name.indexOf("PHONE2")]) bdlist.setPhone2(resultset.getString("PHONE2"));
						if (flag[in_name.indexOf("LANG")]) bdlist.setLang(resultset.getString("LANG").charAt(0));
						if (flag[in_name.indexOf("BIND_PERIOD")]) bdlist.setBind_period(resultset.getInt("BIND_PERIOD"));
						if (flag[in_name.indexOf("NEXT_CLAIM")]) bdlist.setNext_claim(resultset.getInt("NEXT_CLAIM"));
						if (flag[in_name.indexOf("CLAIM_MESSAGE")]) bdlist.setClaim_message(resultset.getString("CLAIM_MESSAGE"));
						if (flag[in_name.indexOf("NOTE")]) bdlist.setNote(resultset.getString("NOTE"));
					}while(resultset.next()); 
				}
			} catch (SQLException e) {
				errorLog(e);
				list = null;
			}
		}
		return list;
	}
	
	/**
	 * Rebuilds in_name and flag by comparing the live result set with one table's cached metadata.
	 * Example: cached names PTNID, FNAME, EMAIL with classes java.lang.Integer, java.lang.String,
	 * java.lang.String and sizes "11", "30", "60"; live labels FNAME (String, 30) and PTNID
	 * (Integer, 11). The result is flag true, true, false, so EMAIL is never read and keeps its
	 * default. A live column absent from the cache is ignored.
	 */
	private static void columnCheck(ResultSetMetaData m, ColumnMetadata specificTableColumn) throws SQLException {
			
			// The cached names fix both the order and the length of the lists built here, so every
			// mapper lookup is by cached position, not live position.
			in_name = Arrays.asList(specificTableColumn.getColumnNames());
			String[] in_class = specificTableColumn.getColumnClasses();
			String[] in_size = specificTableColumn.getColumnSize();
			// A fresh array starts all false and has exactly one slot per cached name.
			flag = new boolean[in_name.size()];
			
			ArrayList ex_name = new ArrayList();
			// The live arrays are indexed from 0 while JDBC metadata columns are numbered from 1,
			// hence the i+1 in every call below.
			String[] ex_class = new String[m.getColumnCount()];
			String[] ex_size = new String[m.getColumnCount()];
			for (int i = 0; i < m.getColumnCount(); i++){
				// getColumnLabel returns the SQL alias when one is given, so an aliased column
				// such as PNAME is matched by its alias, not by its underlying column name.
				ex_name.add(m.getColumnLabel(i+1));
				// The class name is the fully qualified Java class the driver maps the column to,
				// for example java.lang.String, and must equal the cached entry exactly.
				ex_class[i] = m.getColumnClassName(i+1);
				
				// For the labels PNAME, BARCODE, CALL_NUM, ACCESSION and TITLE the size is
				// blanked, so only name and class are compared. This holds for every table, not
				// only RESERVE, where these columns are literals in the probe query.
				if (m.getColumnLabel(i+1).equals("PNAME") || 
					m.getColumnLabel(i+1).equals("BARCODE") || 
					m.getColumnLabel(i+1).equals("CALL_NUM") ||
					m.getColumnLabel(i+1).equals("ACCESSION") ||
					m.getColumnLabel(i+1).equals("TITLE")){
					ex_size[i] = "";
				}else{
					// Sizes are compared as decimal strings, so a display size of 20 becomes "20"
					// and must equal the cached size string character for character.
					ex_size[i] = String.valueOf(m.getColumnDisplaySize(i+1));
				}
			}
			for (int i = 0; i < in_name.size(); i++){
				// ArrayList.indexOf uses equals, so matching is exact and case-sensitive, and when
				// the live query has two columns with the same label only the first one is
				// compared.
				int index = ex_name.indexOf(in_name.get(i).toString());
				if (index > -1){
					// Both class and size must match. For example, a live VARCHAR of display size
					// 40 against a cached size of "30" gives false, and that field is then never
					// set.
					if (ex_class[index].equals(in_class[i]) && (ex_size[index].length() == 0 || ex_size[index].equals(in_size[i]))){
						flag[i] = true;
					}else{
						flag[i] = false;
					}
				}else{
					// A cached column that the live query does not select gets a false flag, so
					// its setter is skipped instead of the read failing.
					flag[i] = false;
				}
			}
			
		}

	/**
	 * Joins one table's cached column names into a comma-separated list for a SELECT, so a query
	 * built with it returns the labels columnCheck expects. For names PTNID, FNAME and LNAME the
	 * result is "PTNID,FNAME,LNAME".
	 */
	public static String getColumnForSelect(ColumnMetadata columnMetadata) {
		if(columnMetadata==null)
			initial();
		String[] columnName=columnMetadata.getColumnNames();
		StringBuffer buffer=new StringBuffer();
		for(int i=0;i<columnName.length;i++){
			// A comma goes before every name except the first, so there is no leading or trailing
			// separator.
			if(i>0)
				buffer.append(',');
			buffer.append(columnName[i]);
		}
		return buffer.toString();
	}
	
	/**
	 * Shared logging for every mapper failure, including the NullPointerException caught in
	 * setReserveModel. The exception is passed to the logger so that its stack trace is recorded
	 * along with the fixed message.
	 */
	private static void errorLog(Exception e) {
		Logger.getLogger(ModelInitializer.class).error("SQLException on set model from ResultSet", e);
	}

}
