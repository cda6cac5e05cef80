/*
 * Manages record lists kept in two places: a RECORDLIST table with one metadata row per list
 * (type, owner staff id, name, record count, search text, STATUS), and a per-list table named
 * RECLIST plus the numeric id that holds RECID values. Callers share one instance from
 * getInstance. Most database methods fetch a DbParam from DbConfig, run SQL or a CATRLIST stored
 * procedure, commit, and on failure log and return false, null or an empty result instead of
 * throwing. STATUS moves between 'l' (set by locking), 'n' (set by unlocking or creating a
 * profile) and 'e' (set by emptying a profile), and the profile methods refuse locked rows.
 * Permission helpers combine session permissions 15, 16 and 17 with ownership by the logged-in
 * staff id.
 */
package com.lm.common.recordlist;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.StaffOperator;
import com.lm.common.generalsearch.data.RecordListRecord;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.model.StringTableInfo;
import com.lm.common.misc.model.StringTableItem;

import java.lang.reflect.Array;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class RecordListManager {
	
	/**
	 * Created lazily by getInstance; the class holds no other mutable state, so all callers share
	 * the same behaviour.
	 */
	private static RecordListManager recordListManager;
	
	public ResourceBundle getEnvLanguage(String path){
		// The locale is built from the configured language and country, so the bundle is resolved
		// for the installation's locale and not the JVM default.
		ResourceBundle	appLang = ResourceBundle.getBundle(path, new Locale(Config.getLanguage(),
				   																Config.getCountry()));
		return appLang;
	}
	
	public static RecordListManager getInstance(){
		if (recordListManager == null) recordListManager  = new RecordListManager();
		return recordListManager;
	}
	
	/** Doubles single quotes so a value can be embedded in an SQL string literal. */
	private static String escapeSql(String value) {
		// Example: O'Brien becomes O''Brien, which the database reads back as the original text
		// inside quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	/** Builds the qualified name of the RECLIST table of a record list; the id must consist of digits only. */
	private static String recordListTable(String recordListID) {
		// The digits-only check keeps the id usable as part of a table name. Example: "12" yields
		// schema + ".RECLIST12". A non-digit id throws, and every caller catches this in its
		// general Exception handler.
		if (recordListID == null || !recordListID.matches("\\d+")) {
			throw new IllegalArgumentException("Invalid record list id: " + recordListID);
		}
		return Config.getSchema() + ".RECLIST" + recordListID;
	}
	
	/**
	 * Delete all records of a record list from DB
	 * @param recordListID record list id
	 */
	public boolean emptyRecordList(String recordListID) {
		boolean isPassed = true;
		try {
			String reclistID = recordListID;
			DbParam db2Dbms = DbConfig.getInstance();
			// Removes every RECID row but keeps the table itself, so later inserts can reuse it.
			db2Dbms.updateRecord("DELETE FROM " + recordListTable(reclistID));
			db2Dbms.commit();
		}
		catch (Exception e) {
			Logger.getLogger(getClass()).error("Can't delete record ", e);
			isPassed = false;
		}
		return isPassed;
	}

	public boolean syncRecordListXXXWithRecordListTable(String RecordListID) {
		boolean isPassed = true;
		// The count is read before the update, and getCountOfRecordID may itself create the
		// RECLIST table first. If the count is null, the Integer.parseInt below throws, and the
		// method returns false.
		String recordListXXXCount = getCountOfRecordID(RecordListID);
		try {
			DbParam db2DbParam = DbConfig.getInstance();
			// Both numbers go through Integer.parseInt, so a non-numeric count or id fails here
			// and is reported as false.
			db2DbParam.updateRecord("UPDATE " + Config.getSchema() + ".RECORDLIST SET \"NUM_REC\" = " + Integer.parseInt(recordListXXXCount)
								+ " WHERE \"RECLISTID\" = " + Integer.parseInt(RecordListID));
			db2DbParam.commit();
		}
		catch (Exception e) {
			Logger.getLogger(getClass()).error("Can't syncronized record ", e);
			isPassed = false;
		}
		return isPassed;
	}

	/**
	 Call stored procedure of db2 dbms to realize substraction
	 * @param normalizedRecordIDStr normalized string
	 * @param recordListID
	 */
	public boolean substractWithDB(String[] normalizedRecordIDStr, String recordListID){
		boolean isPassed = true;
		// Each id is sent to the procedure on its own with a separate commit. A failure on one
		// element is logged and the loop continues, so earlier removals stay committed and the
		// method returns false if any call failed.
		int seriesCount = Array.getLength(normalizedRecordIDStr);
		for (int index=0; index<seriesCount; index++){
			List input = new ArrayList();
			input.add(recordListID);
			input.add(normalizedRecordIDStr[index]);
			try {
				DbParam db2DbParam = DbConfig.getInstance();
				db2DbParam.executeSP("CATRLIST.SUBSTRACT_RECID", input);
				db2DbParam.commit();
			}
			catch (Exception e) {
				Logger.getLogger(getClass()).error("Can't call for insert a data to record(in record list id case) ", e);
				isPassed = false;
			}
		}
		return isPassed;
	}

	/**
	 Call stored procedure of db2 dbms to realize insertion
	 * @param normalizedIDStr normalized string
	 * @param recordListID
	 */
	public void insertIntoDB(String[] normalizedIDStr, String recordListID) {
		// A null array is ignored without logging. Per-element failures are only logged, so
		// callers get no success signal from this method.
		if (normalizedIDStr == null) return;
		int seriesCount = Array.getLength(normalizedIDStr);
		for (int index=0; index<seriesCount; index++){
			List input = new ArrayList();
			input.add(recordListID);
			input.add(normalizedIDStr[index]);
			try {
			DbParam db2DbParam = DbConfig.getInstance();
			db2DbParam.executeSP("CATRLIST.INSERT_RECID", input);
			db2DbParam.commit();
			}
			catch (Exception e) {
				Logger.getLogger(getClass()).error("Can't call for insert a data to record(in record id case)", e);
			}
		}
	}

	public boolean createRecordListProfile(String recordListID, String RecordListInfo[]){
		// The timestamp is taken before the query, so UPDATED records when the request started.
		Date updated = LmSession.getSystemDate();
		boolean isPassed = false;
		ResultSet rs = null;
		DbParam db = DbConfig.getInstance();
		try{
			rs = db.retrieveResultSet("SELECT \"STATUS\" FROM " + Config.getSchema() + ".RECORDLIST "
					+ "WHERE \"RECLISTID\" = " + Integer.parseInt(recordListID) );
			// If no row matches, reading STATUS fails and the catch returns false.
			rs.next();
			// The profile is written only when STATUS is neither 'l' nor 'n'; for example a row in
			// state 'e' after emptyRecordListProfile. A locked row or a row already in use returns
			// false without an update.
			if(rs.getString("STATUS").equalsIgnoreCase("l") != true && 
					rs.getString("STATUS").equalsIgnoreCase("n") != true ){
				// RecordListInfo is read by position: index 0 is the name, index 1 the record type
				// code, index 2 the staff id, which must parse as an integer.
				db.updateRecord("UPDATE " + Config.getSchema() + ".RECORDLIST SET \"REC_TYPE\" = "
								 +"'" + escapeSql(RecordListInfo[1]) + "'," //REC_TYPE
								 +"\"STAFFID\" = " + Integer.parseInt(RecordListInfo[2]) + ","//STAFFID
								 +"\"UPDATED\" = '" + DateOperator.timestamp(updated,false) + "', "
								 +"\"RECLISTNAME\" = '" + escapeSql(RecordListInfo[0]) + "'," //Name
								 +"\"STATUS\" = 'n' " 
								+"WHERE \"RECLISTID\" = " + Integer.parseInt(recordListID));
				isPassed = true;
			}
			// Commits even when no update ran; the only effect in that case is ending the read.
			db.commit();
		}
		catch(Exception e){
			Logger.getLogger(getClass()).error("Can't crate record list profile", e);
			isPassed = false;
		}finally{
			db.releaseStatement(rs);
		}
		return isPassed;
	}
	
	public boolean emptyRecordListProfile(String recordListId){
		boolean isPassed = false;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try{
			rs = db.retrieveResultSet("SELECT \"STATUS\" FROM " + Config.getSchema() + ".RECORDLIST "
					+ "WHERE \"RECLISTID\" = " + Integer.parseInt(recordListId));
			rs.next();
			// Only a locked row ('l') is refused. Any other state is reset to the placeholder
			// values and status 'e'.
			if(rs.getString("STATUS").equalsIgnoreCase("l") != true){
				db.updateRecord("UPDATE " + Config.getSchema() + ".RECORDLIST SET \"REC_TYPE\" ='b', \"STAFFID\" = 0, " +
						"\"UPDATED\" = null, \"RECLISTNAME\" = '-', \"STATUS\" = 'e', \"NUM_REC\" = 0, \"SEARCH\" = '' "+
						"WHERE \"RECLISTID\" =" + Integer.parseInt(recordListId));
				// The list's RECID rows are deleted through emptyRecordList, which gets its own
				// DbParam and commits itself. Its boolean result is not checked, so this method
				// still returns true when that delete fails.
				emptyRecordList(recordListId);
				isPassed = true;
			}
			db.commit();
		}
		catch(Exception e){
			Logger.getLogger(getClass()).error("Can't selected a empty record", e);
			isPassed = false;
		}finally{
			db.releaseStatement(rs);
		}
		return isPassed;
	}
	
	public boolean editRecordListName(String recordListId, String recordListName){
		boolean isPassed = true;
		try{
			DbParam db2DbParam = DbConfig.getInstance();
			db2DbParam.updateRecord("UPDATE " + Config.getSchema() + ".RECORDLIST SET \"RECLISTNAME\" = '" + escapeSql(recordListName) + "' "
									+ "WHERE \"RECLISTID\" = " + Integer.parseInt(recordListId));
			db2DbParam.commit();
		}catch(Exception e){
			Logger.getLogger(getClass()).error("Edit a record is fail", e);
			isPassed = false;
		}
		return isPassed;
	}
	
	public boolean saveSearchRecordList(String recordListId, String strSearch){
		boolean isPassed = true;
		try{
			DbParam db2DbParam = DbConfig.getInstance();
			db2DbParam.updateRecord("UPDATE " + Config.getSchema() + ".RECORDLIST SET \"SEARCH\" ='" 
									+ escapeSql(strSearch) + "' " 
									+ "WHERE \"RECLISTID\" =" + Integer.parseInt(recordListId));	
			db2DbParam.commit();
		}catch(Exception e){
			Logger.getLogger(getClass()).error("Save search record list is fail", e);
			isPassed = false;
		}
		return isPassed;
	}
	
	public String getRecordListType(String recordListId){
		String reclistType = null;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try{
			rs = db.retrieveResultSet("SELECT \"REC_TYPE\" FROM " + Config.getSchema() + ".RECORDLIST "
					+ "WHERE \"RECLISTID\" = " + Integer.parseInt(recordListId) );
			// If several rows matched, the last one's value is kept. The result is null when
			// nothing matched or the query failed.
			while(rs.next()){
				reclistType = rs.getString(1);
			}
		}catch(Exception e){
			Logger.getLogger(getClass()).error("Get record list type is fail", e);
		}finally{
			db.releaseStatement(rs);
		}
		return reclistType;
	}
	
	public boolean setNowDateRecordListTable(String recordListID) {
		Date updated = LmSession.getSystemDate();
		boolean isPassed = true;
		try {
			DbParam db2DbParam = DbConfig.getInstance();
			db2DbParam.updateRecord("UPDATE " + Config.getSchema()+ ".RECORDLIST SET \"UPDATED\" = '" 
								 	+ DateOperator.timestamp(updated, false) + "' "
								 	+ "WHERE \"RECLISTID\" = " + Integer.parseInt(recordListID));
			db2DbParam.commit();
		}
		catch (Exception e) {
			Logger.getLogger(getClass()).error("Set now date for create record is fail", e);
			isPassed = false;
		}
		return isPassed;
	}
	
	public void retrieveDataRecordList(String recordListID, ArrayList recordData){
		String data = null;
		ResultSet rs = null;
		DbParam db = DbConfig.getInstance();
		try{
			// RECIDs are appended as strings in ascending RECID order to the caller's list. On
			// failure the rows read so far stay in the list.
			rs = db.retrieveResultSet("SELECT \"RECID\" FROM " 
					+ recordListTable(recordListID) + " ORDER BY \"RECID\"");
			while(rs.next()){
				data = rs.getString("RECID");
				recordData.add(data);
			}
		}catch(Exception e){
			Logger.getLogger(getClass()).error("Retrive data record list is fail", e);
		}finally{
			db.releaseStatement(rs);
		}
	}
	
	public void compareData(String type, String reclistId, ArrayList recordData){
		DbParam db2DbParam = DbConfig.getInstance();
		ResultSet rs = null;
		try{
			List input = new ArrayList();
			input.add(type);
			input.add(reclistId);
			// The procedure gets the type and the list id in that order. The first column of each
			// returned row is appended to recordData.
			rs = db2DbParam.getSPResult("CATRLIST.COMPAREDATA", input);
			while (rs.next()) {
				String data = rs.getString(1);
				recordData.add(data);
			}
		}catch (Exception e) {
			Logger.getLogger(getClass()).error("Compare the data can't working", e);
		}finally{
			db2DbParam.releaseStatement(rs);
		}
	}

	public StringTableInfo retrieveRecordListData(String recordListID, List outputCode){
		String type = "NORMAL";
		List input = new ArrayList();
		input.add(recordListID);
		input.add(type);
		ResultSet rs=null;
		DbParam db2DbParam = DbConfig.getInstance();
		try {
			// outputCode is passed to getSPResult together with the id and the fixed type
			// "NORMAL".
			rs = db2DbParam.getSPResult("CATRLIST.RECORDLIST_SEARCH", input, outputCode);
			ResultSetMetaData rsmd = rs.getMetaData();
			StringBuffer buffer = new StringBuffer();
			// Column labels are joined with commas and split again below, giving labels in the
			// procedure's column order.
			for (int i=0; i<rsmd.getColumnCount();i++){
				buffer.append(rsmd.getColumnLabel(i+1)+",");
			}
			if(buffer.length() >0 && buffer.charAt(buffer.length()-1)==',') {
				buffer.deleteCharAt(buffer.length()-1);
			}
			String[] columns = buffer.toString().split(",");
			// The first column label becomes the table's key, and every label is passed to
			// findColumn before any row is read.
			StringTableInfo result = new StringTableInfo(columns[0]); // set primary key
			for (int i=0; i<columns.length; i++){
				result.findColumn(columns[i]);
			}
			while (rs.next()) {
				// Each item is sized from the table's column count, and value i is taken from
				// result column i+1 because JDBC columns are 1-based.
				StringTableItem item= new StringTableItem(result.getColumnCount());
				for (int i=0; i<columns.length; i++){
					item.setValue(i, rs.getString(i+1));
				}
				result.tableAddItem(item);
			}
			return result;
		}
		catch (Exception e) {
			Logger.getLogger(getClass()).error("Can't retrive a record list data ", e);
			return null;
		}finally{
			db2DbParam.releaseStatement(rs);
		}
	}
	
	/** Column indexes of the rows returned by getRecordListData */
	public final int RECLIST_REC_TYPE=0;
	/**
	 * These constants index the String[5] rows built by getRecordListData. RECLISTID is selected
	 * but not stored in those rows.
	 */
	public final int RECLIST_STAFFID=1;
	public final int RECLIST_UPDATED=2;
	public final int RECLIST_RECLISTNAME=3;
	public final int RECLIST_NUM_REC=4;

	public ArrayList<String[]> getRecordListData() {
		ArrayList<String[]> reclistData = new ArrayList<String[]>();
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			 // Only rows with STATUS 'n' are returned.
			 rs = db.retrieveResultSet("SELECT \"RECLISTID\", \"REC_TYPE\", \"STAFFID\", \"UPDATED\",\"RECLISTNAME\",\"NUM_REC\" FROM " 
					 					+ Config.getSchema() + ".RECORDLIST WHERE \"STATUS\" = 'n'");
			while (rs.next()) {
				String[] recListRow = new String[5];
				recListRow[RECLIST_REC_TYPE]			= rs.getString("REC_TYPE");
				recListRow[RECLIST_STAFFID]	= rs.getString("STAFFID");
				recListRow[RECLIST_UPDATED] = (rs.getDate("UPDATED")).toString();
				recListRow[RECLIST_RECLISTNAME]	= rs.getString("RECLISTNAME");
				recListRow[RECLIST_NUM_REC]		= rs.getString("NUM_REC");
				reclistData.add(recListRow);
			}
		}
		catch (SQLException e) {
			Logger.getLogger(getClass()).error("Can't get data of record list", e);
			// On an SQLException the partly filled list is cleared, so callers get an empty list
			// rather than a partial one.
			reclistData.clear();
		}
		finally {
			db.releaseStatement(rs);
		}
		return reclistData;
	}

	/**	Call stored procedure of db2 dbms for init record list table	*/
	public void initialRecordListID(String recordListID){
		List input = new ArrayList();
		input.add(recordListID);
		try {
			DbParam db2DbParam = DbConfig.getInstance();
			// The sync below runs only when the procedure succeeded.
			db2DbParam.executeSP("CATRLIST.INIT_RECLISTXXX", input);
			db2DbParam.commit();
		}
		catch (Exception e) {
			Logger.getLogger(getClass()).error("Can't intitial or create a record data", e);
			return;
		}
		// The sync calls getCountOfRecordID again. The table now exists, so the count is read and
		// written to NUM_REC.
		syncRecordListXXXWithRecordListTable(recordListID);
	}
	
	 /**
	  * Get count of a record id inside reclistXXX, creating the table first if it doesn't exist
	  */ 
	public String getCountOfRecordID(String recordListID){
		String out_output = null;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try{
			// Building the table name first rejects non-digit ids before any query runs.
			String table = recordListTable(recordListID);
			// Checks the catalog for a table named RECLIST plus the id. If none exists,
			// initialRecordListID creates it through its procedure and syncs NUM_REC before the
			// count below.
			rs = db.retrieveResultSet("SELECT count(*) FROM SYSIBM.TABLES WHERE table_name = 'RECLIST" + escapeSql(recordListID) + "'");
			if(rs.next()){
				if(rs.getInt(1) == 0){
					initialRecordListID(recordListID);
					db.commit();
				}
			}
			db.releaseStatement(rs);
			// After the catalog check, the table is expected to exist. COUNT returns one row, so
			// out_output holds the count as text, for example "42".
			rs = db.retrieveResultSet("SELECT COUNT(\"RECID\") FROM " 
					 +  table);
			while(rs.next()){
				out_output = rs.getString(1);
			}
			db.releaseStatement(rs);
			return out_output;
		}catch (Exception e) {
			try {
				// A failure rolls back and returns null; only a failure of the rollback itself is
				// logged.
				db.rollback();
			} catch (Exception e1) {
				Logger.getLogger(getClass()).error("Can't count record list", e1);
			}
		}finally{
			db.releaseStatement(rs);
		}
		return out_output;
	}
	
	public String getRecordListIdWithName(String name){
		String recordListId = null;
		DbParam db = null;
		ResultSet rs = null;
		try{
			db = DbConfig.getInstance();
			rs = db.retrieveResultSet("SELECT \"RECLISTID\" FROM " + Config.getSchema() + ".RECORDLIST "
					+ "WHERE \"RECLISTNAME\" = '" + escapeSql(name) + "'");
			while (rs.next()) {
				// With several matches, the id of the last row read is returned. The result is
				// null if no row matches.
				recordListId =  Integer.toString(rs.getInt("RECLISTID")); 
			}
		}catch(Exception e){
			Logger.getLogger(getClass()).error("Record list can't load from db", e);
		}finally{
			db.releaseStatement(rs);
		}
		return recordListId;
	}
	
	public boolean isRecordListNameDuplicated(String name){
		String out_output = null;
		DbParam db = null;
		ResultSet rs = null;
		try{
			db = DbConfig.getInstance();
			rs = db.retrieveResultSet("SELECT \"RECLISTNAME\" FROM " + Config.getSchema() + ".RECORDLIST "
					+ "WHERE \"RECLISTNAME\" = '" + escapeSql(name) + "'");
			while (rs.next()) {
							out_output = rs.getString("RECLISTNAME"); 
			}
		}catch(Exception e){
			Logger.getLogger(getClass()).error("Check record list duplicate is fail", e);
		}finally{
			db.releaseStatement(rs);
		}
		// Returns true when at least one row matched the exact name. A failed query also gives
		// false.
		if (out_output != null) return true;
		else return false;
	}
	
	public String getSearch(String recordListID){
		String out_output = null;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try{
			rs = db.retrieveResultSet("SELECT \"SEARCH\" FROM " + Config.getSchema() + ".RECORDLIST "
					+ "WHERE \"RECLISTID\" = " + Integer.parseInt(recordListID));
					 
			while (rs.next()) {
							out_output = rs.getString("SEARCH"); 
			}
			// Commits after the read, which ends the read on this DbParam.
			db.commit();
		}catch (Exception e) {
			Logger.getLogger(getClass()).error("Can't get search value ", e);
		}finally{
			db.releaseStatement(rs);
		}
		return out_output;
	}
	
	public String getNormalizedRecordListID(String RecordListID){
		String pattern = "000";
		// Non-numeric input throws NumberFormatException to the caller. The "000" pattern pads to
		// three digits: "7" becomes "007", while "1234" stays "1234".
		int value = Integer.parseInt(RecordListID);
		DecimalFormat myFormatter = new DecimalFormat(pattern);
		String output = myFormatter.format(value);
		return output;
	}
	
	public boolean copyRecordListXXX(String fromXXX, String toXXX){
		boolean isPassed = true;
		List input = new ArrayList();
		input.add(fromXXX);
		input.add(toXXX);
		try{
			DbParam db2DbParam = DbConfig.getInstance();
			// The procedure gets the source id first and the target id second.
			db2DbParam.executeSP("CATRLIST.COPY_RECLISTXXX", input);
			db2DbParam.commit();
		}catch(Exception e){
			Logger.getLogger(getClass()).error("Can't copy a record list", e);
			isPassed = false;
		}
		return isPassed;
	}
	
	/** Converts a record type code to its readable name */
	public String ConRecToReadable(String attr){
		// Matching ignores case. Any code other than b, i, a or p gives an empty string, and a
		// null argument throws.
		String readable = "";
		if(attr.equalsIgnoreCase("b")){
			readable = "Bibliographic";
		}
		else if(attr.equalsIgnoreCase("i")){
			readable = "Item";
		}
		else if(attr.equalsIgnoreCase("a")){
			readable = "Authority";
		}
		else if(attr.equalsIgnoreCase("p")){
			readable = "Patron";
		}
		return readable;
	}
	
	/** Converts a readable record type name to its code */
	public String ConReadRecToAttr(String readable){
		// This is the inverse of ConRecToReadable. Names it does not know give an empty string.
		String attr = "";
		if(readable.equalsIgnoreCase("Bibliographic")){
			attr = "b";
		}
		else if(readable.equalsIgnoreCase("Item")){
			attr = "i";
		}
		else if(readable.equalsIgnoreCase("Authority")){
			attr = "a";
		}
		else if(readable.equalsIgnoreCase("Patron")){
			attr = "p";
		}
		return attr;
	}
	
	public String getStaffName(String staffID){
		String staffName = "";
		// Staff id "0" is the value emptyRecordListProfile writes, shown as "-". A non-numeric id
		// is logged and gives an empty string.
		if(staffID.equals("0")){
			staffName = "-";
		} else {
			try {
				int staff_id = Integer.valueOf(staffID);
				staffName = StaffOperator.getStaffName(staff_id);
			} catch (NumberFormatException e) {
				Logger.getLogger(getClass()).error("Error occur while parsing staff ID to int.", e);
			}
		}
		
		return staffName;
	}
	
	public boolean hasEditPermission(int ownerID){
		boolean result = false;
		// Permission 17 alone is enough. Permission 15 is enough only when the logged-in staff
		// member owns the list.
		if((has_015_Permission() && isRecordListOwner(ownerID)) || has_017_Permission()){
			result = true;
		}
		return result;
	}
	
	public boolean hasEmptyPermission(int ownerID){
		boolean result = false;
		// Uses the same rule as hasEditPermission: 17, or 15 together with ownership.
		if((has_015_Permission() && isRecordListOwner(ownerID)) || has_017_Permission()){
			result = true;
		}
		return result;
	}
	
	public boolean hasSentEmailPermission(int ownerID){
		boolean result = false;
		// Uses the same rule as hasEditPermission: 17, or 15 together with ownership.
		if((has_015_Permission() && isRecordListOwner(ownerID)) || has_017_Permission()){
			result = true;
		}
		return result;
	}
	
	public boolean hasCreatingPermission(int ownerID){
		boolean result = false;
		// ownerID is not used: permission 15 or 17 is enough.
		if(has_015_Permission() || has_017_Permission()){
			result = true;
		}
		return result;
	}
	
	public boolean hasOpenPermission(){
		boolean result = false;
		// Opening needs permission 16 or 17 and does not depend on ownership.
		if(has_016_Permission() || has_017_Permission()){
			result = true;
		}
		return result;
	}
	
	public boolean isRecordListOwner(int ownerID){
		// Compares with the staff id of the current session's staff member.
		return (ownerID == getLoginUserID());
	}
	
	public boolean has_015_Permission(){
		boolean result = false;
		if(LmSession.hasPermission(15)){
			result = true;
		}
		return result;
	}
	
	public boolean has_016_Permission(){
		boolean result = false;
		if(LmSession.hasPermission(16)){
			result = true;
		}
		return result;
	}
	
	public boolean has_017_Permission(){
		boolean result = false;
		if(LmSession.hasPermission(17)){
			result = true;
		}
		return result;
	}
	
	public String getLoginUserName() {
		return LmSession.getCurrentStaff().getStaffName();
	}
	
	public int getLoginUserID() {
		return LmSession.getCurrentStaff().getStaffId();
	}
	
	//Removes the given record ids from the record list table
	public boolean updateRecordList(String reclistId, ArrayList recordListId){
		boolean  isPassed = true;
		try{
			// An invalid list id throws before any delete runs.
			String table = recordListTable(reclistId);
			DbParam db2DbParam = DbConfig.getInstance();
			// Each id is deleted with its own statement, and all deletes are committed together
			// after the loop. An id that does not parse as an integer stops the loop before the
			// commit.
			for(int i=0; i < recordListId.size(); i++){
				db2DbParam.updateRecord("DELETE FROM " + table + " WHERE " 
							+ "\"RECID\" = " + Integer.parseInt(recordListId.get(i).toString()));
			}
			db2DbParam.commit();
		}catch (Exception e) {
			Logger.getLogger(getClass()).error("Can't update record list", e);
			isPassed = false;
		}
		return isPassed;
	}
	
	public ArrayList<RecordListRecord> getRecordListInfoByStatus(String status)
	{
		ArrayList<RecordListRecord> results = new ArrayList<RecordListRecord>();
		
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try
		{
			// "a" in any case returns all rows. Any other value is lowercased and compared with
			// STATUS, so "N" selects rows in state 'n'.
			if (status.toLowerCase().equals("a"))
			{
				rs = db
					.retrieveResultSet("SELECT  ROWNUMBER() over (order by RECLISTID) ROW, RECLISTNAME, REC_TYPE, STAFFID,NUM_REC, STATUS, char(date(UPDATED), iso) UPDATED, RECLISTID ID  FROM "
								+ Config.getSchema() + ".RECORDLIST");
			}
			else
			{
				rs = db
					.retrieveResultSet("SELECT  ROWNUMBER() over (order by RECLISTID) ROW, RECLISTNAME, REC_TYPE, STAFFID,NUM_REC, STATUS, char(date(UPDATED), iso) UPDATED, RECLISTID ID  FROM "
								+ Config.getSchema() + ".RECORDLIST where '" + escapeSql(status.toLowerCase()) + "' = STATUS");
			}
			while (rs.next())
			{
				RecordListRecord record = new RecordListRecord();
				// Columns are read by position in the SELECT order. ROW is a 1-based sequence
				// ordered by RECLISTID, and only the first character of REC_TYPE is kept.
				record.setRowNo(rs.getInt(1));
				record.setName(rs.getString(2));
				record.setRecordType(rs.getString(3).charAt(0));
				record.setCreatorId(rs.getInt(4));
				record.setNumberOfRecord(rs.getInt(5));
				record.setStatus(rs.getString(6));
				// A null UPDATED, as written by emptyRecordListProfile, is shown as "-".
				if (rs.getDate(7) == null)
				{
					record.setUpdatedDateDisplay("-");
				}
				else
				{
					record.setUpdatedDateDisplay(DateOperator.toDateString(rs.getDate(7)));
				}
				record.setId(rs.getInt(8));
				results.add(record);
			}
		}
		catch (Exception e)
		{
			Logger.getLogger(getClass()).error("Please check status parameter or orther condition", e);
			// On any failure, including a null status, this returns null rather than an empty
			// list, unlike getRecordListData.
			results =  null;
		}
		finally{
			db.releaseStatement(rs);
		}
		return results;
	}
	
	public boolean setLockRecordListTable(String recordListID) {
		boolean canLock = false;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			// A null id returns false without a query.
			if((recordListID != null)){
				rs = db.retrieveResultSet("SELECT \"STATUS\" FROM " + Config.getSchema() + ".RECORDLIST "
						+ "WHERE \"RECLISTID\" = " + Integer.parseInt(recordListID) );
				rs.next();
				// The update runs only when the row is not already 'l'. A call on an already
				// locked list returns false, so true means this call set the lock.
				if(rs.getString("STATUS").equalsIgnoreCase("l") != true){
					db.updateRecord("UPDATE " + Config.getSchema() 
							+ ".RECORDLIST SET \"STATUS\" = '" + "l" + "' " + "WHERE \"RECLISTID\" = "
							+ Integer.parseInt(recordListID));
					canLock = true;
					System.out.println("Locked " + recordListID);
				}
				db.releaseStatement(rs);
				db.commit();
			}
		} catch (Exception e) {
			Logger.getLogger(getClass()).error("Record lock can't check", e);
			// The result set is released here and on the normal path because this method has no
			// finally block.
			db.releaseStatement(rs);
			canLock = false;
		}
		
		return canLock;
	}
	
	public boolean setUnLockRecordListTable(String recordListID) {
		boolean canUnLock = false;
		try {
			DbParam db2DbParam = DbConfig.getInstance();
			// Sets 'n' without checking the current state, so it also moves rows out of 'e'.
			db2DbParam.updateRecord("UPDATE " + Config.getSchema() 
					+ ".RECORDLIST SET \"STATUS\" = '" + "n" + "' " + "WHERE \"RECLISTID\" = "
					+ Integer.parseInt(recordListID));
			// The flag is set before the commit. If the commit throws, the catch resets it to
			// false.
			canUnLock = true;
			db2DbParam.commit();
			System.out.println("Unlocked " + recordListID);
	
		} catch (Exception e) {
			Logger.getLogger(getClass()).error("Can't unlock record", e);
			canUnLock = false;
		}
		return canUnLock;
	}
	
	public boolean isLockedRecordListTable(String recordListID) {
		boolean lock = false;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet("SELECT \"STATUS\" FROM " + Config.getSchema() + ".RECORDLIST "
					+ "WHERE \"RECLISTID\" = " + Integer.parseInt(recordListID) );
			rs.next();
			// Only an 'l' status, in any case, counts as locked. A missing row or a failed query
			// reports unlocked.
			if(rs.getString("STATUS").equalsIgnoreCase("l") == true){
				lock = true;
			}
			db.commit();
		} catch (Exception e) {
			Logger.getLogger(getClass()).error("Can't lock record", e);
			lock = false;
		}finally{
			db.releaseStatement(rs);
		}
		return lock;
	}
}
