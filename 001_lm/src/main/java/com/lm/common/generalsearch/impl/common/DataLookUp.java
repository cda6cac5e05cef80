/*
 * Answers questions about searchable record types (their names, search strategies, index types,
 * associated types, fields, MARC tags and Z39.50 servers), mostly from a record-type map parsed
 * once when the single instance is built. Methods that read this map lower-case the record type
 * first, so 'B' and 'b' behave alike. Z39.50 server lists are read from the database the first
 * time a record type asks for them and then cached in a second map. Field and MARC tag lists come
 * from the SearchRecField and SearchRecMarcTag singletons on every call. The isValid methods scan
 * the arrays returned by the matching getAvailable methods.
 */
package com.lm.common.generalsearch.impl.common;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.generalsearch.IDataLookUp;
import com.lm.common.generalsearch.data.IndexType;
import com.lm.common.generalsearch.data.ParseGeneralSearchData;
import com.lm.common.generalsearch.data.RecordType;
import com.lm.common.generalsearch.data.Z3950Server;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.RecMarcTagRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.common.recordmetadata.SearchRecMarcTag;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <p>Title: DataLookUp</p>
 * <p>Description: To keey the information of supporting of example, record type and it's data (Database or Z39.50).</p>
 */

public class DataLookUp implements IDataLookUp {

	/**
	 * Null until the first createDataLookUp call, then holds the one instance it hands out.
	 */
	private static	IDataLookUp	singleton = null;

	/**
	 * Looked up only with lower-cased Character keys, so an entry stored under an upper-case key
	 * can never be found.
	 */
	private 		Map	recordTypeMap = null;				// <recordType, RecordType>
	/**
	 * An entry appears only after a load finishes without an SQLException, so a failed load is
	 * tried again on the next lookup.
	 */
	private 		Map	z3950ServerIDMap = null;			// <recordType, List<Z3950Server>>

	/**
	 * Private so that instances come only from createDataLookUp; the record-type map is parsed
	 * here once and never reloaded.
	 */
	private 	DataLookUp() {
		this.recordTypeMap = ParseGeneralSearchData.parse();
	}

	public static 	IDataLookUp	 createDataLookUp() {
		if(singleton == null) {
			return singleton = new DataLookUp();
		}
		return singleton;
	}

	public 	String			getRecordTypeFullName(char recordType) {
		recordType = Character.toLowerCase(recordType);
		if(this.recordTypeMap.containsKey(new Character(recordType))) {
			RecordType recordTypeObj = (RecordType)this.recordTypeMap.get(new Character(recordType));
			return recordTypeObj.getName();
		}
		return null;
	}

	/**
	 * The order follows whatever the map's key set yields.
	 */
	public 	char[]			getAvailableRecordType() {
		Object[] keys = recordTypeMap.keySet().toArray();
		char[] recordTypeSet = new char[keys.length];
		for(int i=0;i<keys.length;i++) {
			recordTypeSet[i] = ((Character)keys[i]).charValue();
		}
		return recordTypeSet;
	}

	public 	String[]	 	getAvailableStrategy(char recordType) {
		recordType = Character.toLowerCase(recordType);
		if(!this.recordTypeMap.containsKey(new Character(recordType))) {
			return null;
		}
		// if Z39.50 is enabled, return all
		if(((RecordType)this.recordTypeMap.get(new Character(recordType))).isEnableZ3950()) {
			// Returns the ALLSTRATEGY array itself, so a caller writing into it changes what every
			// later call sees.
			return ALLSTRATEGY;
		} else { // all except Z3950
			// Sized one shorter than ALLSTRATEGY, so ALLSTRATEGY must hold exactly one entry equal
			// to Z3950 ignoring case; with none, the last slot would stay null.
			String[] availableStrategy = new String[ALLSTRATEGY.length - 1];
			int j = 0;
			for(int i=0;i < ALLSTRATEGY.length;i++) {
				if(!ALLSTRATEGY[i].equalsIgnoreCase("Z3950")) {
					availableStrategy[j++] = ALLSTRATEGY[i];
				}
			}
			return availableStrategy;
		}
	}

	public 	String[]		getAvailableIndexType(char recordType) {
		recordType = Character.toLowerCase(recordType);
		if(!this.recordTypeMap.containsKey(new Character(recordType))) {
			return null;
		}
		RecordType recordTypeObj = (RecordType)this.recordTypeMap.get(new Character(recordType));
		Object[] indexTypeList = recordTypeObj.getIndexType().toArray();
		String[] indexType = new String[indexTypeList.length];
		for(int i=0;i<indexType.length;i++) {
			indexType[i] = ((IndexType)indexTypeList[i]).getName();
		}
		return indexType;
	}

	/**
	 * Returns null both for an unknown record type and for one with Z39.50 disabled.
	 */
	public 	String[]		getAvailableZ3950IndexType(char recordType) {
		recordType = Character.toLowerCase(recordType);
		if(!this.recordTypeMap.containsKey(new Character(recordType))) {
			return null;
		}
		RecordType recordTypeObj = (RecordType)this.recordTypeMap.get(new Character(recordType));
		if(!recordTypeObj.isEnableZ3950()) {
			return null;
		}
		Object[] zIndexTypeList = recordTypeObj.getZ3950IndexType().toArray();
		String[] zIndexType = new String[zIndexTypeList.length];
		for(int i=0;i<zIndexType.length;i++) {
			zIndexType[i] = ((IndexType)zIndexTypeList[i]).getName();
		}
		return zIndexType;
	}

	/**
	 * Returns server IDs in the cached list's order, which is ascending ID from the load query;
	 * returns null for an unknown record type or when the load failed.
	 */
	public 	int[]		getAvailableZ3950ServerID(char recordType) {
		recordType = Character.toLowerCase(recordType);
		if(!this.recordTypeMap.containsKey(new Character(recordType))) {
			return null;
		}

		// Created lazily here and in getZ3950ServerData, before loadZ3950ServerDataFromDatabase
		// writes into it.
		if(z3950ServerIDMap==null) {
			z3950ServerIDMap = new HashMap();
		}

		if( !z3950ServerIDMap.containsKey( new Character(recordType) ) ) {
			loadZ3950ServerDataFromDatabase(recordType);
		}
		List servList = (List)z3950ServerIDMap.get(new Character(recordType));
		if(servList == null) {
			return null;
		}
		int[] serverIDList = new int[servList.size()];
		for(int i=0;i<serverIDList.length;i++) {
			serverIDList[i] = ((Z3950Server)servList.get(i)).getId();
		}
		return serverIDList;
	}

	public 	String 	getValidationOfAnyOrExact(char recordType, String indexType) {
		recordType = Character.toLowerCase(recordType);
		// Names are compared with equals against the upper-cased input, so only index types stored
		// in upper case can match, unlike getIndexTypeData, which ignores case.
		indexType = indexType.toUpperCase();
		RecordType recordTypeObj = (RecordType)this.recordTypeMap.get(new Character(recordType));
		if(recordTypeObj == null) {
			return null;
		}

		Object[] indexArr = recordTypeObj.getIndexType().toArray();
		for(int i=0;i<indexArr.length;i++) {
			// Entries are read by position from the list itself; indexArr only supplies the count.
			IndexType indexTypeObj = (IndexType)recordTypeObj.getIndexType().get(i);
			if(indexTypeObj.getName().equals(indexType)) {
				return indexTypeObj.getSearchMode();
			}
		}
		return null;
	}

	public 	char[]	getAssociatedRecordType(char recordType) {
		recordType = Character.toLowerCase(recordType);
		if(!this.recordTypeMap.containsKey(new Character(recordType))) {
			return null;
		}
		Object[] asscRecType = ((RecordType)this.recordTypeMap.get(new Character(recordType))).getAssociateRecordType().toArray();
		char[] 	asscRecTypeChar = new char[asscRecType.length];
		for(int i=0;i<asscRecType.length;i++) {
			asscRecTypeChar[i] = ((Character)asscRecType[i]).charValue();
		}
		return asscRecTypeChar;
	}

	/**
	 * Returns the map's own RecordType object, so changes a caller makes to it show up in later
	 * lookups.
	 */
	public 	RecordType 		getRecordTypeData(char recordType) {
		recordType = Character.toLowerCase(recordType);
		if(this.recordTypeMap.containsKey(new Character(recordType))) {
			return (RecordType)this.recordTypeMap.get(new Character(recordType));
		}
		return null;
	}

	public 	IndexType 		getIndexTypeData(char recordType, String indexType) {
		recordType = Character.toLowerCase(recordType);
		if(!this.recordTypeMap.containsKey(new Character(recordType))) {
			return null;
		}

		RecordType recordTypeObj = (RecordType)this.recordTypeMap.get(new Character(recordType));
		Object[] indexTypeList = recordTypeObj.getIndexType().toArray();
		for(int i=0;i<indexTypeList.length;i++) {
			IndexType indexTypeObj = (IndexType)indexTypeList[i];
			// Case is ignored here, so "ab" and "AB" find the same entry.
			if(indexTypeObj.getName().equalsIgnoreCase(indexType)) {
				return indexTypeObj;
			}
		}
		return null;
	}

	public 	IndexType 		getZ3950IndexTypeData(char recordType, String z3950IndexType) {
		recordType = Character.toLowerCase(recordType);
		if(!this.recordTypeMap.containsKey(new Character(recordType))) {
			return null;
		}

		RecordType recordTypeObj = (RecordType)this.recordTypeMap.get(new Character(recordType));
		if(!recordTypeObj.isEnableZ3950()) {
			return null;
		}
		Object[] zIndexTypeList = recordTypeObj.getZ3950IndexType().toArray();
		for(int i=0;i<zIndexTypeList.length;i++) {
			IndexType zIndexTypeObj = (IndexType)zIndexTypeList[i];
			if(zIndexTypeObj.getName().equalsIgnoreCase(z3950IndexType)) {
				return zIndexTypeObj;
			}
		}
		return null;
	}

	/**
	 * Shares the lazy load with getAvailableZ3950ServerID and returns the first cached server
	 * whose ID matches, or null.
	 */
	public 	Z3950Server 	getZ3950ServerData(char recordType, int serverID) {
		recordType = Character.toLowerCase(recordType);
		if(!this.recordTypeMap.containsKey(new Character(recordType))) {
			return null;
		}
		if(z3950ServerIDMap==null) {
			z3950ServerIDMap = new HashMap();
		}
		if( !z3950ServerIDMap.containsKey( new Character(recordType) ) ) {
			loadZ3950ServerDataFromDatabase(recordType);
		}
		List servList = (List)z3950ServerIDMap.get(new Character(recordType));
		if(servList == null) {
			return null;
		}
		for(int i=0;i<servList.size();i++) {
			Z3950Server serv = (Z3950Server)servList.get(i);
			if(serv.getId() == serverID) {
				return serv;
			}
		}
		return null;
	}

	/**
	 * Unlike the map-based lookups, the record type is passed on without lower-casing; an empty
	 * result becomes null, with a message on standard error.
	 */
	public	String[]			getAvailableRecordField(char recordType) {
		SearchRecField	searchRecField = SearchRecField.getInstance();
		RecFieldRecord[]  recField = searchRecField.getRecFieldRecords(recordType);
		if(recField == null || recField.length == 0) {
			System.err.println("Not found any RecField");
			return null; // RecField table no records
		}
		String[] fieldArray = new String[recField.length];
		for(int i=0;i<fieldArray.length;i++) {
			fieldArray[i] = recField[i].getRFName();
		}
		return fieldArray; // return RecField
	}

	public	String[]			getAvailableMARCTag(char recordType) {
		SearchRecMarcTag	searchRecMarcTag = SearchRecMarcTag.getInstance();
		RecMarcTagRecord[]  recMARCTag = searchRecMarcTag.getRecMarcTagRecords(recordType);
		if(recMARCTag == null || recMARCTag.length == 0) {
			System.err.println("Not found any RecMarcTag.");
			return null; // RecMarcTag table no records
		}
		String[] marcTagArray = new String[recMARCTag.length];
		for(int i=0;i<marcTagArray.length;i++) {
			marcTagArray[i] = recMARCTag[i].getTag();
		}
		return marcTagArray;
	}

	/**
	 * Returns 's' whenever the type cannot be taken from a RecField: null input, record type 'z',
	 * a numeric name or an unknown field. For example, " 245 " trims to "245", parses as a number
	 * and gives 's'.
	 */
	public	char				getDataType(char recordType, String fieldOrMarc) {
		recordType = Character.toLowerCase(recordType);
		if(fieldOrMarc == null || recordType == 'z') {
			return 's';
		}
		fieldOrMarc = fieldOrMarc.trim();

		// check field is MARC
		int testMARC = -1;
		try {
			testMARC = Integer.parseInt(fieldOrMarc);
		} catch(Exception e) {}
		if(testMARC != -1) {
			return 's'; // MARC = String
		}
		SearchRecField searchRecField = SearchRecField.getInstance();
		RecFieldRecord field = searchRecField.getRecFieldRecord(recordType,fieldOrMarc);
		if(field == null) {
			return 's'; // Not found RecField
		}
		return field.getDataType();
	}

	public	String[]			getAvailableCondition(char recordType, String fieldOrMarc) {
		recordType = Character.toLowerCase(recordType);
		if(recordType == 'z') {
			return new String[]{"="}; // Z3950
		}

		// Validation must come first because the RecField branch below reads the looked-up record
		// without a null check.
		if(! this.isValidRecFieldOrRecMarcTag(recordType, fieldOrMarc)) {
			return null; //invalid field or marctag
		}
		fieldOrMarc = fieldOrMarc.trim();
		boolean isMarc = false;
		try {
			Integer.parseInt(fieldOrMarc);
			isMarc = true;
		} catch(Exception e) {
			isMarc = false;
		}
		// Each branch below replaces this default list, so it is never returned as is.
		String[] allCondition = {">","<",">=","<=","=","!=","between","has","has not"};
		char dataType ='s';
		char fieldType = 'f';
		if(isMarc) {
			// "008" parses to 8 and gets {=, !=}; "245" gets {=, !=, has, has not}.
			if(Integer.parseInt(fieldOrMarc) <= 8) {
				allCondition = new String[]{"=","!="}; // control fields 001-008
			} else {
				allCondition = new String[]{"=","!=","has","has not"}; // other marc tag type is String
			}
		} else { // not MARC
			SearchRecField searchRecField = SearchRecField.getInstance();
			RecFieldRecord rf = searchRecField.getRecFieldRecord(recordType,fieldOrMarc);
			fieldType = rf.getFieldType();
			dataType = rf.getDataType();
			// For plain fields ('f'), data types c, e and s allow only equality; any other data
			// type also gets ordering, 'between' and 'not within'. Other field types get ordering
			// and has/has not.
			if(fieldType == 'f') {
				if("ces".indexOf(dataType)>=0) {
					allCondition = new String[]{"=","!=" };
				} else {
					allCondition = new String[]{"=","!=","<",">","<=",">=","between","not within" };
				}
			} else {
				allCondition = new String[]{">","<",">=","<=","=","!=","has","has not" };
			}
		}
		return allCondition; // return condition
	}

	public	boolean			isValidRecordType(char inRecType) {
		inRecType = Character.toLowerCase(inRecType);
		if(this.recordTypeMap.containsKey(new Character(inRecType))) {
			return true;
		}
		return false;
	}

	public 	boolean			isValidStrategy(char recordType, String inStrategy) {
		recordType = Character.toLowerCase(recordType);
		// Compared with equals against the upper-cased input, so only strategies stored in upper
		// case in ALLSTRATEGY can match.
		inStrategy = inStrategy.toUpperCase();
		if( !isValidRecordType(recordType) ) {
			return false;
		}
		String[] allStrategy = this.getAvailableStrategy(recordType);
		for(int i = 0; i<allStrategy.length; i++) {
			if(allStrategy[i].equals(inStrategy)) {
				return true;
			}
		}
		return false;
	}

	public 	boolean			isValidIndexType(char recordType, String inIndexType) {
		recordType = Character.toLowerCase(recordType);
		// Uses the same upper-case matching as isValidStrategy, so a mixed-case index name never
		// validates here even though getIndexTypeData would find it.
		inIndexType = inIndexType.toUpperCase();
		if(!isValidRecordType(recordType) ) {
			return false;
		}
		String[] allIndexType = this.getAvailableIndexType(recordType);
		for(int i = 0; i<allIndexType.length; i++) {
			if(allIndexType[i].equals(inIndexType)) {
				return true;
			}
		}
		return false;
	}

	public 	boolean			isValidZ3950IndexType(char recordType, String inZ3950IndexType) {
		
		if( inZ3950IndexType == null ) {
			return false;
		}

		recordType = Character.toLowerCase(recordType);
		inZ3950IndexType = inZ3950IndexType.toUpperCase();
		if(!isValidRecordType(recordType) ) {
			return false;
		}
		String[] allZ3950IndexType = this.getAvailableZ3950IndexType(recordType);
		// The null check covers record types with Z39.50 disabled, for which
		// getAvailableZ3950IndexType returns null.
		for(int i = 0; allZ3950IndexType != null && i<allZ3950IndexType.length; i++) {
			if(allZ3950IndexType[i].equals(inZ3950IndexType)) {
				return true;
			}
		}
		return false;
	}

	public 	boolean			isValidAssociatedRecordType(char mainRecordType, char associatedRecordType) {
		mainRecordType = Character.toLowerCase(mainRecordType);
		associatedRecordType = Character.toLowerCase(associatedRecordType);
		if(!isValidRecordType(mainRecordType)) {
			return false;
		}
		char[] allAsscRecType = this.getAssociatedRecordType(mainRecordType);
		for(int i=0;i<allAsscRecType.length;i++) {
			if(allAsscRecType[i] == associatedRecordType) {
				return true;
			}
		}
		return false;
	}

	public boolean isValidZ3950ServerID(char recordType, int z3950ServerID) {
		// Triggers the lazy server load for this record type if it has not happened yet.
		int[] serverList = this.getAvailableZ3950ServerID(recordType);
		if(serverList==null) {
			return false;
		}
		for(int i=0;i<serverList.length;i++) {
			if(serverList[i] == z3950ServerID) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads every active Z39CONNECTION row in ID order and stores the list under this record type.
	 * The query has no record-type condition, so each loaded record type gets a list built from
	 * the same rows.
	 */
	private void loadZ3950ServerDataFromDatabase(char recordType) {

		// map keys are lower case record types
		recordType = Character.toLowerCase(recordType);
		
		DbParam	db_Connection = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db_Connection.retrieveResultSet("SELECT \"ID\",\"LIB_NAME\",\"IP\",\"PORT\",\"DB_NAME\",\"ENCODING\" FROM " + Config.getSchema() + ".Z39CONNECTION " + "WHERE \"ACTIVE\"='y' ORDER BY \"ID\"");
			List idList = new LinkedList();
			while(rs.next()) {
				int serverID = rs.getInt(1);
				String libName = rs.getString(2);
				String ip = rs.getString(3);
				// 210, the standard Z39.50 port, is kept when PORT is null or not an integer.
				int port = 210;
				try {
					port = Integer.parseInt(rs.getString(4));
				} catch(Exception e) {}
				String database = rs.getString(5);
				String encoding = rs.getString(6);
				Z3950Server newServ = new Z3950Server();
				newServ.setId(serverID);
				newServ.setName(libName);
				newServ.setIP(ip);
				newServ.setPort(port);
				newServ.setDatabase(database);
				newServ.setEncoding(encoding);
				idList.add(newServ);
			}
			// The map is written only after all rows are read: an SQLException leaves no entry,
			// while an empty result stores an empty list.
			z3950ServerIDMap.remove(new Character(recordType));
			z3950ServerIDMap.put(new Character(recordType), idList);
		} catch(SQLException e ) {
			Logger.getLogger(DataLookUp.class).error("Error occur.", e);
		} finally {
			// Runs on success and on failure so that the statement behind rs is released.
			db_Connection.releaseStatement(rs);
		}
	}

	/**
	 * Trims the name, then checks a numeric one against the MARC tag list and any other name
	 * against the RecField list, ignoring case in both. Null input or an empty list from either
	 * source gives false.
	 */
	public boolean isValidRecFieldOrRecMarcTag(char recordType, String recFieldOrMarcTag) {
		if(recFieldOrMarcTag == null) {
			return false;
		}
		recFieldOrMarcTag = recFieldOrMarcTag.trim();

		// check field is MARC
		int testMARC = -1;
		try {
			testMARC = Integer.parseInt(recFieldOrMarcTag);
		} catch(Exception e) {}

		if(testMARC != -1) {
			String[] allMarcTag = this.getAvailableMARCTag(recordType);
			for(int i = 0; allMarcTag != null && i < allMarcTag.length; i++) {
				if(allMarcTag[i].equalsIgnoreCase(recFieldOrMarcTag)) { // caseIgnore
					return true;
				}
			}
			return false;
		} else {
			String[] allRecField = this.getAvailableRecordField(recordType);
			for(int i = 0; allRecField != null && i < allRecField.length; i++) {
				if(allRecField[i].equalsIgnoreCase(recFieldOrMarcTag)) { // caseIgnore
					return true;
				}
			}
			return false;
		}
	}
}
