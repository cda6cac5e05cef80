package com.lm.common.dboperator;

import com.lm.catalogue.settings.SettingsRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.AccesspointRecord;
import com.lm.common.dboperator.impl.AccessPointSubfield;
import com.lm.common.generalsearch.impl.common.FormatSaveValue;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.misc.RecordType;
import com.lm.common.recordmanager.IndexOperator;
import com.lm.common.recordmanager.StatementCache;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Retrieves and stores all accesspoint data from the accesspoint tables.<br>
 * Provides basic search, retrieve, edit and delete operations to search, view,
 * edit and delete access point data from the database.
 */
public class AccesspointOperator {
	private static DbParam db = DbConfig.getInstance();
	/**
	 * Direction codes for getResult: ADD_BEFORE prefixes the match and ADD_AFTER appends to it.
	 * Any other value returns the match unchanged.
	 */
	private static final int ADD_BEFORE = -1;
	private static final int ADD_AFTER = 1;
	private static boolean isLoaded = false;

	private static ArrayList<AccesspointRecord> dataListA = new ArrayList(0);

	private static ArrayList<AccesspointRecord> dataListB = new ArrayList(0);
	private static Hashtable hashTableS = new Hashtable();

	/**
	 * Search type for authors.
	 */
	public static final char SEARCHTYPE_AUTHOR = 'a';
	/**
	 * Search type for subjects.
	 */
	public static final char SEARCHTYPE_SUBJECT = 's';
	/**
	 * Search type for words.
	 */
	public static final char SEARCHTYPE_WORD = 'w';
	/**
	 * Search type for ISBN and ISSN.
	 */
	public static final char SEARCHTYPE_ISN = 'i';
	/**
	 * Search type for titles.
	 */
	public static final char SEARCHTYPE_TITLE = 't';
	/**
	 * Search type for other call numbers.
	 */
	public static final char SEARCHTYPE_OTCALL = 'o';
	/**
	 * Search type for Dewey Decimal call numbers.
	 */
	public static final char SEARCHTYPE_DDCALL = 'd';
	/**
	 * Search type for NLM call numbers.
	 */
	public static final char SEARCHTYPE_NLMCALL = 'n';
	/**
	 * Search type for LC call numbers.
	 */
	public static final char SEARCHTYPE_LCCALL = 'l';

	public static final String SEARCHTYPE_AUTHOR_LABEL = "AUTHOR";
	public static final String SEARCHTYPE_SUBJECT_LABEL = "SUBJECT";
	public static final String SEARCHTYPE_WORD_LABEL = "WORD";
	public static final String SEARCHTYPE_ISN_LABEL = "ISN";
	public static final String SEARCHTYPE_TITLE_LABEL = "TITLE";
	public static final String SEARCHTYPE_OTCALL_LABEL = "OTCALL";
	public static final String SEARCHTYPE_DDCALL_LABEL = "DDCALL";
	public static final String SEARCHTYPE_NLMCALL_LABEL = "NLMCALL";
	public static final String SEARCHTYPE_LCCALL_LABEL = "LCCALL";

	/**
	 * The label, table and full arrays are indexed in parallel with this array. Reordering one
	 * without the others maps a record type to the wrong table.
	 */
	private static final char[] ACCESSPOINT_RECTYPE = { 'a', 'b' };
	private static final String[] ACCESSPOINT_RECTYPE_LABEL = { "AUTHORITY",
			"BIBLIOGRAPHIC" };
	private static final String[] ACCESSPOINT_RECTYPE_TABLE = { "AUTH", "" };
	private static final String[] ACCESSPOINT_RECTYPE_FULL = { "AUTH", "BIB" };

	/**
	 * Parallel to ACCESSPOINT_SEARCHTYPE_LABEL. For example 't' sits at index 7 and maps to
	 * "TITLE", which gives the table IDXTITLE and the count table COUNTTITLE.
	 */
	private static final char[] ACCESSPOINT_SEARCHTYPE = { 'a', 'i', 'l', 'd',
			'n', 'o', 's', 't', 'w' };
	private static final String[] ACCESSPOINT_SEARCHTYPE_LABEL = {
			SEARCHTYPE_AUTHOR_LABEL, SEARCHTYPE_ISN_LABEL,
			SEARCHTYPE_LCCALL_LABEL, SEARCHTYPE_DDCALL_LABEL,
			SEARCHTYPE_NLMCALL_LABEL, SEARCHTYPE_OTCALL_LABEL,
			SEARCHTYPE_SUBJECT_LABEL, SEARCHTYPE_TITLE_LABEL,
			SEARCHTYPE_WORD_LABEL };
	/**
	 * Authority records index only authors and subjects. Their table names are the same as the
	 * bibliographic ones (author gives IDXAUTHOR and COUNTAUTHOR for both record types), so both
	 * record types write into the same tables.
	 */
	private static final char[] AUTHACCESSPOINT_SEARCHTYPE = { 'a', 's' };
	private static final String[] AUTHACCESSPOINT_SEARCHTYPE_LABEL = {
			SEARCHTYPE_AUTHOR_LABEL, SEARCHTYPE_SUBJECT_LABEL };
	/**
	 * General index tables carry VALUEID, ID, TAG and REC_TYPE, so authority and bibliographic
	 * rows sit side by side and are told apart by REC_TYPE. Only membership in this array matters;
	 * the names in the parallel array serve just to make a match non-empty.
	 */
	private static final char[] ACCESSPOINT_IDX_TYPE1 = { 'a', 'l', 'd', 'n',
			'o', 's' };
	private static final String[] ACCESSPOINT_IDX_TYPE1_TABLE = {
			SEARCHTYPE_AUTHOR_LABEL, SEARCHTYPE_LCCALL_LABEL,
			SEARCHTYPE_DDCALL_LABEL, SEARCHTYPE_NLMCALL_LABEL,
			SEARCHTYPE_OTCALL_LABEL, SEARCHTYPE_SUBJECT_LABEL };
	/**
	 * Bibliographic index tables carry VALUEID, BIBID and TAG, with no record type column.
	 */
	private static final char[] ACCESSPOINT_IDX_TYPE2 = { 'i', 't', 'w' };
	private static final String[] ACCESSPOINT_IDX_TYPE2_TABLE = {
			SEARCHTYPE_ISN_LABEL, SEARCHTYPE_TITLE_LABEL,
			SEARCHTYPE_WORD_LABEL };
	/**
	 * Search types whose count values are stored with the long length, e.g.
	 * author, subject and title.
	 */
	public static final char[] ACCESSPOINT_COUNT_LONG = { 'a', 's', 't' };
	/**
	 * Search types whose count values are stored with the short length, e.g.
	 * ISN and the call numbers.
	 */
	public static final char[] ACCESSPOINT_COUNT_SHORT = { 'i', 'l', 'd', 'n',
			'o' };

	/**
	 * Returns the array of character of all access points.
	 * 
	 * @return the array of character of all access points.
	 */
	public static char[] getAccessPointSearchType() {
		return ACCESSPOINT_SEARCHTYPE;
	}

	/**
	 * Returns the array of character of all authority access points.
	 * 
	 * @return the array of character of all authority access points.
	 */
	public static char[] getAuthAccessPointSearchType() {
		return AUTHACCESSPOINT_SEARCHTYPE;
	}

	/**
	 * isLoaded is set before load() runs. If loading throws, the flag stays set, so later
	 * initial() calls return without trying again; reload() loads regardless of the flag.
	 */
	private AccesspointOperator() throws Exception {
		isLoaded = true;
		load();
	}

	/**
	 * Loads the accesspoint records if they are not loaded yet.
	 * 
	 * @exception Exception
	 *                if the accesspoint records cannot be loaded
	 */
	public static void initial() throws Exception {
		if (isLoaded) {
			return;
		} else {
			new AccesspointOperator();
		}
	}

	/**
	 * Reloads both lists from the database. When data was already loaded, copies are taken first
	 * and put back if loading fails, and false is returned instead of throwing. Before the first
	 * load there is nothing to restore, and isLoaded is left unchanged.
	 */
	public static boolean reload() {
		ArrayList tempA = null;
		ArrayList tempB = null;
		try {
			if (isLoaded) {
				tempA = new ArrayList(dataListA);
				tempB = new ArrayList(dataListB);
				dataListA.clear();
				dataListB.clear();
			}
			load();
			return true;
		} catch (Exception e) {
			if (isLoaded) {
				dataListA.clear();
				dataListB.clear();
				dataListA.addAll(tempA);
				dataListB.addAll(tempB);
			}
			return false;
		}

	}

	/**
	 * Gets all accesspoint records for authority and bibliography and stores
	 * them in array of class AccesspointRecord.
	 * 
	 * @exception Exception
	 *                if can't load authority or bibliography accesspoint.
	 */
	private static void load() throws Exception {

		// loadRecords appends, so both lists must be empty at this point; reload() clears them
		// before calling.
		if (!loadRecords('a', dataListA)) {
			throw new Exception("Can't load authority accesspoint");
		}
		if (!loadRecords('b', dataListB)) {
			throw new Exception("Can't load bibliography accesspoint");
		}
		// Must run after dataListB is filled, otherwise the subject map would be built from stale
		// or empty data.
		hashTableS = getHashtable('b',
				AccesspointOperator.SEARCHTYPE_SUBJECT);
	}

	/**
	 * @param tag
	 * @return the String value associated with the specified tag in the
	 *         Hashtable or null if this map contains no mapping for the tag.
	 */
	public static String getSubjSubfieldByTag(String tag) {
		// Only bibliographic subject access points are in this map. An authority tag, or any other
		// search type, returns null.
		return (String) hashTableS.get(tag);
	}

	/**
	 * Returns the loaded accesspoint records of the record type: 'a' for
	 * authority, anything else for bibliographic.
	 * 
	 * @param recordType
	 * @return accesspoint
	 */
	public static ArrayList<AccesspointRecord> getAccesspoint(char recordType) {
		// Returns the cached list itself, not a copy, so a caller that changes it changes the
		// cache for every caller.
		if (recordType == 'a') {
			return dataListA;
		} else {
			return dataListB;
		}
	}

	/**
	 * Looks up the entry of result matching type in find and, if found, puts
	 * addWord before or after it as given by addWordDirection.
	 */
	private static String getResult(char type, char[] find, String[] result,
			int addWordDirection, String addWord) {
		// The last matching entry in find wins. When type is not in find, nothing is found and
		// addWord is not added, so callers test length() > 0 to tell a known type from an unknown
		// one. find and result are parallel arrays and must keep the same order.
		String out = "";
		boolean isFound = false;
		for (int i = 0; i < find.length; i++) {
			if (type == find[i]) {
				isFound = true;
				out = result[i];
			}
		}
		switch (addWordDirection) {
		case AccesspointOperator.ADD_BEFORE:
			if (isFound) {
				out = addWord + out;
			}
			break;
		case AccesspointOperator.ADD_AFTER:
			if (isFound) {
				out += addWord;
			}
			break;
		default:
		}
		return out;
	}

	/**
	 * Returns description of the record type ("a", "b").
	 * 
	 * @param recordType
	 * @return recordType description
	 */
	public static String getRecTypeText(char recordType) {
		return CommonMessage.getString("RecordType.record_" + recordType);
	}

	/**
	 * Returns search type label.
	 * 
	 * @param searchType
	 * @return search type label
	 */
	public static String getSearchTypeText(char searchType) {
		// The message key is "SEARCHTYPE_" plus the label; for example 'w' looks up
		// SEARCHTYPE_WORD.
		return CommonMessage
				.getString(getResult(searchType, ACCESSPOINT_SEARCHTYPE,
						ACCESSPOINT_SEARCHTYPE_LABEL,
						AccesspointOperator.ADD_BEFORE, "SEARCHTYPE_"));
	}

	/**
	 * Returns record type and search type character array according to the
	 * search type text.
	 * 
	 * @param text
	 * @return recordType and searchType
	 */
	public static char[] getRecSearchType(String text) {
		// Returned value:
		// result[0] = record type
		// result[1] = search type

		char[] result = new char[2];
		result[0] = ' ';
		result[1] = ' ';
		for (int i = 0; i < AUTHACCESSPOINT_SEARCHTYPE_LABEL.length; i++) {
			// Authority entries carry a "-" prefix and bibliographic ones a "+", exactly as
			// getComboList builds them, so the two methods must change together. Authority labels
			// are checked first. If nothing matches, both elements stay ' '.
			if (text.equals("-"
					+ CommonMessage.getString("SEARCHTYPE_"
							+ AUTHACCESSPOINT_SEARCHTYPE_LABEL[i]))) {
				result[0] = 'a';
				result[1] = AUTHACCESSPOINT_SEARCHTYPE[i];
				return result;
			}
		}
		for (int i = 0; i < ACCESSPOINT_SEARCHTYPE_LABEL.length; i++) {
			if (text.equals("+"
					+ CommonMessage.getString("SEARCHTYPE_"
							+ ACCESSPOINT_SEARCHTYPE_LABEL[i]))) {
				result[0] = 'b';
				result[1] = ACCESSPOINT_SEARCHTYPE[i];
				return result;
			}
		}

		return result;
	}

	/**
	 * Generates the list menu for search fields which can be used as values to
	 * be inserted into combo box list.
	 * 
	 * @param menu
	 */
	public static void getComboList(ArrayList menu) {
		// Clears the list, then adds the authority heading with its "-" entries and the
		// bibliographic heading with its "+" entries. getRecSearchType parses these strings back.
		menu.clear();
		// add authority menu
		menu.add(RecordType.getDescription('a'));
		// search type menu
		for (int i = 0; i < AUTHACCESSPOINT_SEARCHTYPE_LABEL.length; i++) {
			menu.add("-"
					+ CommonMessage.getString("SEARCHTYPE_"
							+ AUTHACCESSPOINT_SEARCHTYPE_LABEL[i]));
		}

		// add bibliographic menu
		menu.add(RecordType.getDescription('b'));
		// search type menu
		for (int i = 0; i < ACCESSPOINT_SEARCHTYPE_LABEL.length; i++) {
			menu.add("+"
					+ CommonMessage.getString("SEARCHTYPE_"
							+ ACCESSPOINT_SEARCHTYPE_LABEL[i]));
		}
	}

	/**
	 * Checks the search type to determine if it is a Bibliographic Index type.
	 * 
	 * @param accessPointSearchType
	 * @return true if accessPointSearchType is BibliographicIndex type
	 *         <BR>
	 *         false if accessPointSearchType is not BibliographicIndex type
	 */
	public static boolean isBibIndexType(char accessPointSearchType) {
		// True only for ISN, title and word.
		if (getResult(accessPointSearchType, ACCESSPOINT_IDX_TYPE2,
				ACCESSPOINT_IDX_TYPE2_TABLE, AccesspointOperator.ADD_BEFORE,
				"IDX").length() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Checks the search type to determine if it is a GeneralIndex type.
	 * 
	 * @param accessPointSearchType
	 * @return true if accessPointSearchType is GeneralIndex type
	 *         <BR>
	 *         false if accessPointSearchType is not GeneralIndex type
	 */
	public static boolean isGeneralIndexType(char accessPointSearchType) {
		// True only for author, subject and the LC, Dewey, NLM and other call numbers.
		if (getResult(accessPointSearchType, ACCESSPOINT_IDX_TYPE1,
				ACCESSPOINT_IDX_TYPE1_TABLE, AccesspointOperator.ADD_BEFORE,
				"IDX").length() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the table name of access points according to the record type.
	 * 
	 * @param accessPointRecType
	 * @return the table name of access points
	 */
	public static String getAccessPointRecTypeTable(char accessPointRecType) {
		// 'a' gives AUTHACCESSPOINT and 'b' gives ACCESSPOINT.
		return getResult(accessPointRecType, ACCESSPOINT_RECTYPE,
				ACCESSPOINT_RECTYPE_TABLE, AccesspointOperator.ADD_AFTER,
				"ACCESSPOINT");
	}

	/**
	 * Gets the id column name of the tag table according to the record type.
	 * 
	 * @param accessPointRecType
	 * @return the column name
	 */
	public static String getAccessPointTagColumn(char accessPointRecType) {
		// 'a' gives AUTHID and 'b' gives BIBID, the key column of the matching tag table.
		return getResult(accessPointRecType, ACCESSPOINT_RECTYPE,
				ACCESSPOINT_RECTYPE_FULL, AccesspointOperator.ADD_AFTER, "ID");
	}

	/**
	 * Gets the accesspoint tag table name.
	 * 
	 * @param accessPointRecType
	 * @return the accesspoint tag table name
	 */
	public static String getAccessPointTagTable(char accessPointRecType) {
		// 'a' gives AUTHTAG and 'b' gives BIBTAG.
		return getResult(accessPointRecType, ACCESSPOINT_RECTYPE,
				ACCESSPOINT_RECTYPE_FULL, AccesspointOperator.ADD_AFTER, "TAG");
	}

	/**
	 * Gets the table name of access points according to search type.
	 * 
	 * @param accessPointSearchType
	 * @return the table name of access points
	 */
	public static String getAccessPointSearchTypeTable(
			char accessPointSearchType) {
		return getResult(accessPointSearchType, ACCESSPOINT_SEARCHTYPE,
				ACCESSPOINT_SEARCHTYPE_LABEL, AccesspointOperator.ADD_BEFORE,
				"IDX");
	}

	/**
	 * Gets the table name of authority access points according to search type.
	 * 
	 * @param authAccessPointSearchType
	 * @return the table name of authority access points
	 */
	public static String getAuthAccessPointSearchTypeTable(
			char authAccessPointSearchType) {
		return getResult(authAccessPointSearchType,
				AUTHACCESSPOINT_SEARCHTYPE, AUTHACCESSPOINT_SEARCHTYPE_LABEL,
				AccesspointOperator.ADD_BEFORE, "IDX");
	}

	/**
	 * Gets the authority count table.
	 * 
	 * @param authAccessPointCount
	 * @return the authority count table name
	 */
	public static String getAuthAccessPointCountTable(char authAccessPointCount) {
		return getResult(authAccessPointCount, AUTHACCESSPOINT_SEARCHTYPE,
				AUTHACCESSPOINT_SEARCHTYPE_LABEL,
				AccesspointOperator.ADD_BEFORE, "COUNT");
	}

	/**
	 * Gets the count table.
	 * 
	 * @param accessPointCount
	 * @return the count table name
	 */
	public static String getAccessPointCountTable(char accessPointCount) {
		return getResult(accessPointCount, ACCESSPOINT_SEARCHTYPE,
				ACCESSPOINT_SEARCHTYPE_LABEL, AccesspointOperator.ADD_BEFORE,
				"COUNT");
	}

	/**
	 * Gets the IDX table name according to record type and search type.
	 * 
	 * @param recordType
	 * @param searchType
	 * @return the IDX table name
	 */
	public static String getIdxTable(char recordType, char searchType) {
		// For 'a', only author and subject resolve to a table name.
		return (recordType == 'a') ? AccesspointOperator
				.getAuthAccessPointSearchTypeTable(searchType) : AccesspointOperator
				.getAccessPointSearchTypeTable(searchType);
	}

	/**
	 * Gets the count table name according to record type and search type.
	 * 
	 * @param recordType
	 * @param searchType
	 * @return the count table name
	 */
	public static String getCountTable(char recordType, char searchType) {
		return (recordType == 'a') ? AccesspointOperator
				.getAuthAccessPointCountTable(searchType) : AccesspointOperator
				.getAccessPointCountTable(searchType);
	}

	/**
	 * Counts number of rows according to the record type.
	 * 
	 * @param recordType
	 * @return the number of rows
	 */
	public static int getNumberOfRows(char recordType) {
		// Any record type other than 'a' counts bibliographic records.
		return (recordType == 'a') ? dataListA.size() : dataListB
				.size();
	}

	/**
	 * Checks whether the search type is one of ACCESSPOINT_COUNT_LONG.
	 * 
	 * @param searchType
	 * @return true if the search type uses the long count length <br>
	 *         false otherwise
	 */
	public static boolean isCountLong(char searchType) {
		// When a new count row is written, values of these types are limited to 256 and all other
		// types to 64.
		for (int i = 0; i < ACCESSPOINT_COUNT_LONG.length; i++) {
			if (searchType == ACCESSPOINT_COUNT_LONG[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps tag to subfield list for one record type and search type, reading a copy of the cached
	 * list. Records are sorted by SEARCH_TYPE, TAG, SUBFIELD_LIST, so when a tag occurs more than
	 * once the last subfield list in that order wins. Hashtable rejects null, so a record without
	 * a subfield list throws.
	 */
	public static Hashtable getHashtable(char recordType, char searchType) {
		Hashtable result = new Hashtable();
		List temp;
		if (recordType == 'a') {
			temp = new ArrayList(dataListA);
		} else {
			temp = new ArrayList(dataListB);
		}
		for (int i = 0; i < temp.size(); i++) {
			if (((AccesspointRecord) temp.get(i)).getSearchType() == searchType) {
				result.put(((AccesspointRecord) temp.get(i)).getTag() + "",
						((AccesspointRecord) temp.get(i)).getSubfieldList());
			}
		}
		return result;
	}

	/**
	 * Loads accesspoint records from Database.
	 * 
	 * @param recordType
	 * @param itemsList
	 * @return if success, return true; otherwise, it returns false.
	 */
	public static boolean loadRecords(char recordType, List itemsList) {

		boolean isPassed = true;
		ResultSet rs = null;
		try {

			// Rows are appended to itemsList without clearing it, and the ORDER BY keeps the
			// cached list sorted. Only the first character of SEARCH_TYPE is kept. On SQLException
			// false is returned, and rows already read stay in the list.
			String sql = "SELECT SEARCH_TYPE,TAG,SUBFIELD_LIST FROM "
					+ Config.getSchema() + "."
					+ AccesspointOperator.getAccessPointRecTypeTable(recordType)
					+ " ORDER BY SEARCH_TYPE,TAG," + "SUBFIELD_LIST";
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				AccesspointRecord record = new AccesspointRecord();
				record.setSearchType(rs.getString("SEARCH_TYPE").charAt(0));
				record.setTag(rs.getString("TAG"));
				record.setSubfieldList(rs.getString("SUBFIELD_LIST"));
				record.setRecType(recordType);
				itemsList.add(record);
			}
		} catch (SQLException e) {
			Logger.getLogger(AccesspointOperator.class).error(
					"Error occurred.", e);
			isPassed = false;
		} finally {
			db.releaseStatement(rs);
		}
		return isPassed;
	}

	/**
	 * Loads accesspoint records of a search type from Database.
	 * 
	 * @param recordType
	 * @param searchType
	 * @param itemsList
	 * @return result
	 */
	public static boolean loadRecords(char recordType, char searchType,
			ArrayList itemsList) {
		boolean isPassed = true;
		ResultSet rs = null;
		try {
			String sql = "SELECT TAG,SUBFIELD_LIST FROM " + Config.getSchema()
					+ "."
					+ AccesspointOperator.getAccessPointRecTypeTable(recordType)
					+ " WHERE SEARCH_TYPE = '" + searchType
					+ "' ORDER BY TAG," + "SUBFIELD_LIST";
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				AccesspointRecord record = new AccesspointRecord();
				// The search type comes from the argument rather than from the row, since every
				// row matches it.
				record.setSearchType(searchType);
				record.setTag(rs.getString("TAG"));
				record.setSubfieldList(rs.getString("SUBFIELD_LIST"));
				record.setRecType(recordType);
				itemsList.add(record);
			}
		} catch (SQLException e) {
			Logger.getLogger(AccesspointOperator.class).error(
					"Error occurred.", e);
			isPassed = false;
		} finally {
			db.releaseStatement(rs);
		}
		return isPassed;
	}

	/**
	 * Loads accesspoint records from Database using record type and tag.
	 * 
	 * @param recordType
	 * @param tag
	 * @param itemsList
	 * @return result
	 */
	public static boolean loadRecords(char recordType, String tag,
			ArrayList itemsList) {
		boolean isPassed = true;
		ResultSet rs = null;

		try {
			// Unlike the other loaders, this one catches any Exception, so a failure to prepare
			// the statement also yields false.
			String sql = "SELECT SEARCH_TYPE,SUBFIELD_LIST FROM "
					+ Config.getSchema() + "."
					+ AccesspointOperator.getAccessPointRecTypeTable(recordType)
					+ " WHERE TAG = ? ORDER BY SEARCH_TYPE,"
					+ "SUBFIELD_LIST";
			PreparedStatement query = db.prepareStatement(sql);
			query.setString(1, tag);
			rs = query.executeQuery();
			while (rs.next()) {
				AccesspointRecord record = new AccesspointRecord();
				record.setSearchType(rs.getString("SEARCH_TYPE").charAt(0));
				record.setTag(tag);
				record.setSubfieldList(rs.getString("SUBFIELD_LIST"));
				record.setRecType(recordType);
				itemsList.add(record);
			}
		} catch (Exception e) {
			Logger.getLogger(AccesspointOperator.class).error(
					"Error occurred.", e);
			isPassed = false;
		} finally {
			db.releaseStatement(rs);
		}
		return isPassed;
	}

	/**
	 * Inserts index and count information to the catalogue when a new access
	 * point record is saved. (Table-->field tagXXX)
	 * 
	 * @param getRecord
	 * @param percent
	 * @return true if the access point data is successfully added <br>
	 *         false if the access point data already exists or adding fails
	 */
	public static boolean addRecord(SettingsRecord getRecord, ArrayList percent) {
		int row = 0;
		int numFail = 0;
		float allRow = 0;
		long st = System.currentTimeMillis();
		Savepoint savepoint = null;

		// Checking if such accesspoint exists
		AccesspointRecord record = (AccesspointRecord) getRecord;
		// Duplicates are judged by search type and tag only, so a second subfield list for the
		// same tag and search type is refused.
		if (isDuplicated(record)) {
			Logger.getLogger(AccesspointOperator.class).debug(
					"Add duplicated");
			return false;
		}

		ResultSet rsRowCount = null;
		ResultSet rsAffectedTag = null;
		String sqlRowCount = null;
		String sqlInsertACP = null;
		String sqlAffectedTag = null;
		ResultSet rsPreparedSelectCount = null;
		ResultSet rsPreparedInsertCount = null;
		String textDisplay = null;
		String textValue = null;
		int result = 0;
		int count_num = 0;
		int valueID = 0;
		int xID = 0;
		try {
			PreparedStatement querySelectCount = db
					.prepareStatement("SELECT VALUEID,COUNT FROM "
							+ Config.getSchema()
							+ "."
							+ AccesspointOperator.getCountTable(
									record.getRecType(), record.getSearchType())
							+ " WHERE VALUE = ?");
			PreparedStatement queryInsertCount = db
					.prepareStatement("SELECT VALUEID FROM NEW TABLE (INSERT INTO "
							+ Config.getSchema()
							+ "."
							+ AccesspointOperator.getCountTable(
									record.getRecType(), record.getSearchType())
							+ " (VALUE,DISPLAY,COUNT) VALUES (?,?,?))");

			PreparedStatement queryInsertCountword = db
					.prepareStatement("SELECT VALUEID FROM NEW TABLE (INSERT INTO "
							+ Config.getSchema()
							+ ".COUNTWORD"
							+ " (VALUE) VALUES (?))");

			PreparedStatement queryInsertIdx1 = db
					.prepareStatement("INSERT INTO "
							+ Config.getSchema()
							+ "."
							+ AccesspointOperator.getIdxTable(
									record.getRecType(), record.getSearchType())
							+ " (VALUEID,ID,TAG,REC_TYPE) VALUES (?,?,?,?)");
			PreparedStatement queryInsertIdx2 = db
					.prepareStatement("INSERT INTO "
							+ Config.getSchema()
							+ "."
							+ AccesspointOperator.getIdxTable(
									record.getRecType(), record.getSearchType())
							+ " (VALUEID,BIBID,TAG) VALUES (?,?,?)");

			// Counts the total number of accesspoint record
			sqlRowCount = "SELECT COUNT(*) FROM " + Config.getSchema() + "."
					+ AccesspointOperator.getAccessPointTagTable(record.getRecType())
					+ " WHERE TAG = ?";

			PreparedStatement queryRowCount = db.prepareStatement(sqlRowCount);
			queryRowCount.setString(1, record.getTag() + "");
			rsRowCount = queryRowCount.executeQuery();
			// COUNT(*) always returns exactly one row. The total is used only for the progress
			// figure.
			rsRowCount.next();
			allRow = rsRowCount.getInt(1);
			db.releaseStatement(rsRowCount);

			sqlInsertACP = "INSERT INTO "
					+ Config.getSchema()
					+ "."
					+ AccesspointOperator.getAccessPointRecTypeTable(record.getRecType())
					+ " (SEARCH_TYPE,TAG,SUBFIELD_LIST) " + "VALUES (?,?,?)";

			PreparedStatement queryInsertACP = db.prepareStatement(sqlInsertACP);
			queryInsertACP.setString(1, record.getSearchType() + "");
			queryInsertACP.setString(2, record.getTag() + "");
			queryInsertACP.setString(3, record.getSubfieldList());
			// The access point row is inserted before the tag rows are scanned. The per-row
			// savepoints do not undo it; only the full rollback paths do.
			result = queryInsertACP.executeUpdate();

			if (result != 1) {
				db.rollback();
				return false;
			}

			sqlAffectedTag = "SELECT "
					+ AccesspointOperator.getAccessPointTagColumn(record.getRecType()) + ", POSITION, DATA"
					+ " FROM " + Config.getSchema() + "."
					+ AccesspointOperator.getAccessPointTagTable(record.getRecType())
					+ " WHERE TAG = ?";

			PreparedStatement queryAffectedTag = db.prepareStatement(sqlAffectedTag);
			queryAffectedTag.setString(1, record.getTag() + "");
			rsAffectedTag = queryAffectedTag.executeQuery();
			// Taken after the access point insert, so rolling back to it discards only the current
			// tag row's count and heading changes.
			savepoint = db.setSavePoint();
			while (rsAffectedTag.next()) {
				row++;
				xID = rsAffectedTag.getInt(AccesspointOperator.getAccessPointTagColumn(record
						.getRecType()));
				// percent must already hold at least one element; slot 0 gets the progress as
				// text. allRow is a float, so the division keeps fractions: row 1 of 3 shows "33".
				percent.set(0, "" + Math.round(row / allRow * 100));

				AccessPointSubfield[] data = getSubfieldOrder(rsAffectedTag
						.getString("POSITION"));
				textDisplay = getDisplay(record.getSubfieldList().toCharArray(),
						data, rsAffectedTag.getString("DATA"));
				// The display is cut to 256 before normalizing. The normalized value is the key
				// looked up in the count table.
				textDisplay = UTF8tool.getString(textDisplay, 256);
				textValue = IndexOperator.normalize(textDisplay, record
						.getSearchType());

				querySelectCount.setString(1, textValue);
				rsPreparedSelectCount = querySelectCount.executeQuery();
				// An existing count row is reused. Its count is raised through StatementCache only
				// for bibliographic records; authority headings add no count.
				if (rsPreparedSelectCount.next()) {
					valueID = rsPreparedSelectCount.getInt("VALUEID");
					// update BibCountTable, counts only bibliographic records
					if (record.getRecType() == 'b') {
						StatementCache.updateCount(record.getRecType(), record
								.getSearchType(), rsPreparedSelectCount
								.getInt("VALUEID"));
					}

				} else {
					// A new count row starts at 0 for authority records and 1 for bibliographic
					// ones, in line with the counting rule above.
					if (record.getRecType() == 'a') {
						count_num = 0;
					} else {
						count_num = 1;
					}
					// Word values go to COUNTWORD, which has only a VALUE column. They are limited
					// to the length IndexOperator gives for word searches.
					if (record.getSearchType() == AccesspointOperator.SEARCHTYPE_WORD) {
						queryInsertCountword.setString(1, UTF8tool
								.getString(textValue, IndexOperator
										.correctLength(AccesspointOperator.SEARCHTYPE_WORD)));
						rsPreparedInsertCount = queryInsertCountword
								.executeQuery();
					} else {
						if (AccesspointOperator.isCountLong(record
								.getSearchType())) {
							textValue = UTF8tool.getString(textValue, 256);
							textDisplay = UTF8tool.getString(textDisplay, 256);
						} else {
							textValue = UTF8tool.getString(textValue, 64);
							textDisplay = UTF8tool.getString(textDisplay, 64);
						}
						queryInsertCount.setString(1, textValue);
						queryInsertCount.setString(2, textDisplay);
						queryInsertCount.setInt(3, count_num);
						// The SELECT ... FROM NEW TABLE (INSERT ...) form returns the generated
						// VALUEID from the same statement.
						rsPreparedInsertCount = queryInsertCount
								.executeQuery();
					}

					if (rsPreparedInsertCount.next()) {
						valueID = rsPreparedInsertCount.getInt("VALUEID");

						if (!HeadingChangeOperator.insertHeadingChange(xID,
								record, valueID, 'n', 'a')) {
							// A failed heading change undoes this row's count insert and skips the
							// row, so no idx row is written for it. The remaining rows continue,
							// and the method still returns true.
							db.rollback(savepoint);
							numFail++;
							continue;
						}
					} else {
						db.rollback(savepoint);
						numFail++;
						continue;
					}
				}

				// insert idx table
				if (AccesspointOperator.isGeneralIndexType(record.getSearchType())) {
					// General index rows store the tag row id as ID together with the record type.
					// Bibliographic index rows store it as BIBID. A search type in neither group
					// gets no idx row.
					queryInsertIdx1.setInt(1, valueID);
					queryInsertIdx1.setInt(2, xID);
					queryInsertIdx1.setString(3, record.getTag() + "");
					queryInsertIdx1.setString(4, record.getRecType() + "");
					queryInsertIdx1.executeUpdate();
				} else if (AccesspointOperator.isBibIndexType(record.getSearchType())) {
					queryInsertIdx2.setInt(1, valueID);
					queryInsertIdx2.setInt(2, xID);
					queryInsertIdx2.setString(3, record.getTag() + "");
					queryInsertIdx2.executeUpdate();
				}

				// Commits every 100 rows. Work committed this way stays even if a later row raises
				// SQLException and the rollback runs.
				if (row % 100 == 0) {
					db.commit();
				}
				// A fresh savepoint for each row confines a later rollback to that row alone.
				savepoint = db.setSavePoint();
			}
			db.commit();
			Logger.getLogger(AccesspointOperator.class).info(
					"add done: " + row + " ("
							+ (System.currentTimeMillis() - st) + ")");
			return true;
		} catch (SQLException e) {
			db.rollback();
			Logger.getLogger(AccesspointOperator.class).error(
					"Error occurred.", e);
			return false;
		} finally {
			db.releaseStatement(rsRowCount);
			db.releaseStatement(rsAffectedTag);
		}

	}

	/**
	 * Parses the raw order String, e.g. "[a1,5][b6,9]", into subfield
	 * positions.
	 * 
	 * @param rawOrder
	 * @return the order
	 */
	private static AccessPointSubfield[] getSubfieldOrder(String rawOrder) {
		// Parses POSITION values shaped like "[a1,5][b6,9]". The outer brackets are cut off and
		// the rest is split on "][", giving "a1,5" and "b6,9". The first character is the subfield
		// code, and the two numbers are the start and end offsets into DATA. A value shorter than
		// two characters, or an entry without a comma, throws.
		int count = 0;
		String[] temp = rawOrder.substring(1, rawOrder.length() - 1).split(
				"\\]\\[");
		AccessPointSubfield[] result = new AccessPointSubfield[temp.length];
		for (int i = 0; i < temp.length; i++) {
			result[count] = new AccessPointSubfield();
			result[count].setSubfield(temp[i].charAt(0));
			String[] temp2 = temp[i].substring(1, temp[i].length()).split(",");
			result[count].setStart(Integer.parseInt(temp2[0]));
			result[count++].setEnd(Integer.parseInt(temp2[1]));
		}
		return result;
	}

	/**
	 * Concatenates the parts of the raw tag data that belong to the given
	 * subfields, in the order of the subfields.
	 * 
	 * @param subfield
	 * @param data
	 * @param rawData
	 * @return the formatted data
	 */
	private static String getDisplay(char[] subfield,
			AccessPointSubfield[] data, String rawData) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < subfield.length; i++) {
			for (int j = 0; j < data.length; j++) {
				if (subfield[i] == data[j].getSubfield()) {
					// Start is 1-based and end is inclusive, so "[a1,5]" over DATA "Smith, John"
					// yields "Smith". Output follows the order of the record's subfield list, not
					// the order in POSITION. A subfield listed twice in POSITION is appended
					// twice, and one that is missing adds nothing.
					result.append(rawData.substring(
							(data[j].getStart()) - 1, data[j].getEnd()));
				}
			}
		}
		return result.toString();
	}

	/**
	 * Put changes into Database if an accesspoint record is edited. (Table -->
	 * fieldTagXXX)
	 * 
	 * @param getRecord
	 * @param getOldRecord
	 * @param percent
	 * @return true if record will be edited to Database successfully. <br>
	 *         false if fail.
	 */
	public static boolean editRecord(SettingsRecord getRecord,
			SettingsRecord getOldRecord, ArrayList percent) {
		AccesspointRecord record = (AccesspointRecord) getRecord;
		AccesspointRecord oldRecord = (AccesspointRecord) getOldRecord;

		// An unchanged subfield list returns false and writes nothing.
		if (record.getSubfieldList().equals(oldRecord.getSubfieldList())) {
			return false;
		}

		int row = 0;
		float allRow = 0;
		long st = System.currentTimeMillis();
		boolean foundCount = false;

		ResultSet rsRowCount = null;
		ResultSet rsAffectedTag = null;
		String sqlRowCount = null;
		String sqlAffectedTag = null;
		String sql8 = null;

		ResultSet rsPreparedSelectCount = null;
		ResultSet rsPreparedInsertCount = null;
		ResultSet rsPreparedSelectCountOld = null;
		String textDisplay = null;
		String textValue = null;
		String oldTextDisplay = null;
		String oldTextValue = null;
		int result = 0;
		int tmpCount = 0;
		int valueID = 0;
		try {
			PreparedStatement querySelectCount = db
					.prepareStatement("SELECT VALUEID,COUNT FROM "
							+ Config.getSchema()
							+ "."
							+ AccesspointOperator.getCountTable(
									record.getRecType(), record.getSearchType())
							+ " WHERE VALUE = ?");
			PreparedStatement queryInsertCount = db
					.prepareStatement("SELECT VALUEID FROM NEW TABLE (INSERT INTO "
							+ Config.getSchema()
							+ "."
							+ AccesspointOperator.getCountTable(
									record.getRecType(), record.getSearchType())
							+ " (VALUE,DISPLAY,COUNT) VALUES (?,?,?))");

			PreparedStatement queryInsertCountword = db
					.prepareStatement("SELECT VALUEID FROM NEW TABLE (INSERT INTO "
							+ Config.getSchema()
							+ ".COUNTWORD"
							+ " (VALUE) VALUES (?))");

			PreparedStatement queryUpdateCount = db
					.prepareStatement("UPDATE "
							+ Config.getSchema()
							+ "."
							+ AccesspointOperator.getCountTable(
									oldRecord.getRecType(), oldRecord
											.getSearchType())
							+ " SET COUNT = ? WHERE VALUEID = ?");
			PreparedStatement queryUpdateIdx1 = db
					.prepareStatement("UPDATE "
							+ Config.getSchema()
							+ "."
							+ AccesspointOperator.getIdxTable(
									record.getRecType(), record.getSearchType())
							+ " SET VALUEID = ? WHERE VALUEID = ? AND ID = ? AND "
							+ "TAG = ? AND REC_TYPE = ?");
			PreparedStatement queryUpdateIdx2 = db
					.prepareStatement("UPDATE "
							+ Config.getSchema()
							+ "."
							+ AccesspointOperator.getIdxTable(
									record.getRecType(), record.getSearchType())
							+ " SET VALUEID = ? WHERE VALUEID = ? AND BIBID = ? AND "
							+ "TAG = ?");
			// Counts the total number of accesspoint record
			sqlRowCount = "SELECT COUNT(*) FROM " + Config.getSchema() + "."
					+ AccesspointOperator.getAccessPointTagTable(record.getRecType())
					+ " WHERE TAG = ?";

			PreparedStatement queryRowCount = db.prepareStatement(sqlRowCount);
			queryRowCount.setString(1, record.getTag() + "");
			rsRowCount = queryRowCount.executeQuery();
			rsRowCount.next();
			allRow = rsRowCount.getInt(1);
			db.releaseStatement(rsRowCount);

			sqlAffectedTag = "SELECT "
					+ AccesspointOperator.getAccessPointTagColumn(record.getRecType()) + ", POSITION, DATA"
					+ " FROM " + Config.getSchema() + "."
					+ AccesspointOperator.getAccessPointTagTable(record.getRecType())
					+ " WHERE " + "TAG = ? ORDER BY "
					+ AccesspointOperator.getAccessPointTagColumn(record.getRecType());
			PreparedStatement queryAffectedTag = db.prepareStatement(sqlAffectedTag);
			queryAffectedTag.setString(1, record.getTag() + "");
			rsAffectedTag = queryAffectedTag.executeQuery();
			int recID = 0;
			// Nothing is committed until every row is done, so any failure below discards the
			// whole edit.
			while (rsAffectedTag.next()) {
				recID = rsAffectedTag
						.getInt(AccesspointOperator.getAccessPointTagColumn(record
								.getRecType()));
				row++;
				percent.set(0, "" + Math.round(row / allRow * 100));

				AccessPointSubfield[] data = getSubfieldOrder(rsAffectedTag
						.getString("POSITION"));
				textDisplay = getDisplay(record.getSubfieldList().toCharArray(),
						data, rsAffectedTag.getString("DATA"));

				// Edit and delete normalize through FormatSaveValue. ISN, LC and other call
				// numbers, and titles have their own rules; every other type, including Dewey and
				// NLM call numbers, uses the general one.
				switch (record.getSearchType()) {
				case SEARCHTYPE_ISN:
					textValue = FormatSaveValue.normalizeISN(textDisplay);
					break;
				case SEARCHTYPE_LCCALL:
				case SEARCHTYPE_OTCALL:
					textValue = FormatSaveValue
							.normalizeCallNumber(textDisplay);
					break;
				case SEARCHTYPE_TITLE:
					textValue = FormatSaveValue.normalizeTitle(textDisplay);
					break;
				default:
					textValue = FormatSaveValue.normalize(textDisplay);
				}

				oldTextDisplay = getDisplay(oldRecord.getSubfieldList()
						.toCharArray(), data, rsAffectedTag.getString("DATA"));

				switch (oldRecord.getSearchType()) {
				case SEARCHTYPE_ISN:
					oldTextValue = FormatSaveValue.normalizeISN(oldTextDisplay);
					break;
				case SEARCHTYPE_LCCALL:
				case SEARCHTYPE_OTCALL:
					oldTextValue = FormatSaveValue
							.normalizeCallNumber(oldTextDisplay);
					break;
				case SEARCHTYPE_TITLE:
					oldTextValue = FormatSaveValue.normalizeTitle(oldTextDisplay);
					break;

				default:
					oldTextValue = FormatSaveValue.normalize(oldTextDisplay);
				}
				// When the old and new subfield lists give the same normalized value for this row,
				// its count and idx rows already fit and are left alone.
				if (textValue.equals(oldTextValue)) {
					continue;
				}

				querySelectCount.setString(1, textValue);
				rsPreparedSelectCount = querySelectCount.executeQuery();
				foundCount = false;
				if (rsPreparedSelectCount.next()) {
					foundCount = true;
					valueID = rsPreparedSelectCount.getInt("VALUEID");
					tmpCount = rsPreparedSelectCount.getInt("COUNT");
				}

				// The new value's row is read into valueID and tmpCount before the statement is
				// executed again, because re-executing a JDBC statement closes its previous result
				// set.
				querySelectCount.setString(1, oldTextValue);

				rsPreparedSelectCountOld = querySelectCount.executeQuery();
				// read the old count row once; it is used for the count and
				// the idx update
				boolean foundOld = rsPreparedSelectCountOld.next();

				if (record.getRecType() == 'a') // authority: no counting, only
												// create a missing count row
				{
					if (!foundCount) {
						if (record.getSearchType() == AccesspointOperator.SEARCHTYPE_WORD) {
							queryInsertCountword.setString(1,
									UTF8tool.getString(textValue, 3584));
							rsPreparedInsertCount = queryInsertCountword
									.executeQuery();
						} else {
							if (AccesspointOperator.isCountLong(record
									.getSearchType())) {
								textValue = UTF8tool.getString(textValue, 256);
								textDisplay = UTF8tool.getString(textDisplay,
										256);
							} else {
								textValue = UTF8tool.getString(textValue, 64);
								textDisplay = UTF8tool
										.getString(textDisplay, 64);
							}

							queryInsertCount.setString(1, textValue);
							queryInsertCount.setString(2, textDisplay);
							queryInsertCount.setInt(3, 0);
							rsPreparedInsertCount = queryInsertCount
									.executeQuery();
						}
						rsPreparedInsertCount.next();
						valueID = rsPreparedInsertCount.getInt("VALUEID");

						if (!HeadingChangeOperator.insertHeadingChange(recID, record,
								valueID, 'n', 'a')) {
							db.rollback();
							return false;
						}
					}
				} else // bibliographic: update count
				{
					if (foundOld) { // will be empty when changing indicators
						// subtract existing old count number
						queryUpdateCount.setInt(1, rsPreparedSelectCountOld
								.getInt("COUNT") - 1);
						queryUpdateCount.setInt(2, rsPreparedSelectCountOld
								.getInt("VALUEID"));
						queryUpdateCount.executeUpdate();
					}

					// The new value's count row is raised by one if it exists, otherwise it is
					// created with count 1. queryUpdateCount was prepared from the old record's
					// type and search type and is reused here for the new value.
					if (foundCount) {
						queryUpdateCount.setInt(1, tmpCount + 1);
						queryUpdateCount.setInt(2, valueID);
						queryUpdateCount.executeUpdate();
					}

					else {
						if (record.getSearchType() == AccesspointOperator.SEARCHTYPE_WORD) {
							queryInsertCountword.setString(1,
									UTF8tool.getString(textValue, 3584));
							rsPreparedInsertCount = queryInsertCountword
									.executeQuery();
						} else {
							if (AccesspointOperator.isCountLong(record
									.getSearchType())) {
								textValue = UTF8tool.getString(textValue, 256);
								textDisplay = UTF8tool.getString(textDisplay,
										256);
							} else {
								textValue = UTF8tool.getString(textValue, 64);
								textDisplay = UTF8tool.getString(textDisplay,
										64);
							}

							queryInsertCount.setString(1, textValue);
							queryInsertCount.setString(2, textDisplay);
							queryInsertCount.setInt(3, 1);
							rsPreparedInsertCount = queryInsertCount
									.executeQuery();
						}
						rsPreparedInsertCount.next();
						valueID = rsPreparedInsertCount.getInt("VALUEID");

						if (!HeadingChangeOperator.insertHeadingChange(recID, record,
								valueID, 'n', 'a')) {
							db.rollback();
							return false;
						}
					}

				}

				// edit idx table
				if (foundOld) { // will be empty when changing indicators
					// The idx row is moved in place from the old value id to the new one. Without
					// an old count row there is no idx row to move. A search type in neither index
					// group rolls back the whole edit.
					if (AccesspointOperator.isGeneralIndexType(record.getSearchType())) {
						queryUpdateIdx1.setInt(1, valueID);
						queryUpdateIdx1.setInt(2, rsPreparedSelectCountOld
								.getInt("VALUEID"));
						queryUpdateIdx1
								.setInt(
										3,
										rsAffectedTag
												.getInt(AccesspointOperator
														.getAccessPointTagColumn(record
																.getRecType())));
						queryUpdateIdx1.setString(4, record.getTag() + "");
						queryUpdateIdx1.setString(5, record.getRecType() + "");
						queryUpdateIdx1.executeUpdate();

					} else if (AccesspointOperator.isBibIndexType(record.getSearchType())) {
						queryUpdateIdx2.setInt(1, valueID);
						queryUpdateIdx2.setInt(2, rsPreparedSelectCountOld
								.getInt("VALUEID"));
						queryUpdateIdx2
								.setInt(
										3,
										rsAffectedTag
												.getInt(AccesspointOperator
														.getAccessPointTagColumn(record
																.getRecType())));
						queryUpdateIdx2.setString(4, record.getTag() + "");
						queryUpdateIdx2.executeUpdate();
					} else {
						db.rollback();
						Logger.getLogger(AccesspointOperator.class).debug(
								"Update idxX table unknown");
						return false;
					}
				}
			}

			// edit ACP table
			sql8 = "UPDATE " + Config.getSchema()
					+ "."
					+ AccesspointOperator.getAccessPointRecTypeTable(record.getRecType())
					+ " SET SUBFIELD_LIST = ?"
					+ " WHERE SEARCH_TYPE = ?"
					+ " AND TAG" + " = ?"
					+ " AND SUBFIELD_LIST = ?";

			// The access point row is matched on its old search type, tag and subfield list. Any
			// result other than exactly one updated row rolls back all count and idx changes.
			PreparedStatement queryUpdateACP = db.prepareStatement(sql8);
			queryUpdateACP.setString(1, record.getSubfieldList());
			queryUpdateACP.setString(2, oldRecord.getSearchType() + "");
			queryUpdateACP.setString(3, oldRecord.getTag() + "");
			queryUpdateACP.setString(4, oldRecord.getSubfieldList());
			result = queryUpdateACP.executeUpdate();
			if (result != 1) {
				db.rollback();
				Logger.getLogger(AccesspointOperator.class).info(
						"EditFailed" + result);
				return false;
			}
			db.commit();

			Logger.getLogger(AccesspointOperator.class).info(
					"Edit change: " + row + " ("
							+ (System.currentTimeMillis() - st) + ")");
			return true;
		} catch (SQLException e) {
			db.rollback();
			Logger.getLogger(AccesspointOperator.class).error(
					"Error occurred.", e);
			return false;
		} finally {
			db.releaseStatement(rsRowCount);
			db.releaseStatement(rsAffectedTag);
		}
	}

	/**
	 * Deletes a record.
	 * 
	 * @param getRecord
	 * @param percent
	 * @return true if a record is successfully deleted. <br>
	 *         false if failed to delete.
	 */
	public static boolean deleteRecord(SettingsRecord getRecord,
			ArrayList percent) {
		AccesspointRecord record = (AccesspointRecord) getRecord;
		long st = System.currentTimeMillis();

		ResultSet rsRowcount = null;
		ResultSet rsAffectedTag = null;
		ResultSet rsPreparedSelectCount = null;
		String sqlRowCount = null;
		String sqlAffectedTag = null;
		String sqlDeleteACP = null;

		try {
			PreparedStatement querySelectCount = db
					.prepareStatement("SELECT VALUEID,COUNT FROM "
							+ Config.getSchema()
							+ "."
							+ AccesspointOperator.getCountTable(
									record.getRecType(), record.getSearchType())
							+ " WHERE VALUE = ?");
			PreparedStatement queryUpdateCount = db.prepareStatement("UPDATE "
					+ Config.getSchema() + "."
					+ AccesspointOperator.getCountTable(record.getRecType(), record.getSearchType())
					+ " SET COUNT = ? WHERE VALUEID = ?");

			PreparedStatement queryDeleteIdx = db.prepareStatement("DELETE FROM "
					+ Config.getSchema() + "."
					+ AccesspointOperator.getIdxTable(record.getRecType(), record.getSearchType())
					+ " WHERE VALUEID = ? AND ID = ? AND TAG = ? AND REC_TYPE = ?");

			PreparedStatement queryDeleteIdx2 = db.prepareStatement("DELETE FROM "
					+ Config.getSchema() + "."
					+ AccesspointOperator.getIdxTable(record.getRecType(), record.getSearchType())
					+ " WHERE VALUEID = ? AND BIBID = ? AND " + "TAG = ?");

			int row = 0;
			float allRow = 0;
			String textDisplay = null;
			String textValue = null;

			int valueID = 0;
			int count = 0;
			sqlRowCount = "SELECT COUNT(*) FROM " + Config.getSchema() + "."
					+ AccesspointOperator.getAccessPointTagTable(record.getRecType())
					+ " WHERE TAG = ?";

			PreparedStatement queryRowCount = db.prepareStatement(sqlRowCount);
			queryRowCount.setString(1, record.getTag() + "");
			rsRowcount = queryRowCount.executeQuery();
			rsRowcount.next();
			allRow = rsRowcount.getInt(1);
			db.releaseStatement(rsRowcount);

			sqlAffectedTag = "SELECT "
					+ AccesspointOperator.getAccessPointTagColumn(record
							.getRecType())
					+ ", POSITION, DATA"
					+ " FROM "
					+ Config.getSchema()
					+ "."
					+ AccesspointOperator.getAccessPointTagTable(record.getRecType())
					+ " WHERE " + "TAG = ?";
			PreparedStatement queryAffectedTag = db.prepareStatement(sqlAffectedTag);
			queryAffectedTag.setString(1, record.getTag() + "");
			rsAffectedTag = queryAffectedTag.executeQuery();
			while (rsAffectedTag.next()) {
				row++;
				percent.set(0, "" + Math.round(row / allRow * 100));
				AccessPointSubfield[] data = getSubfieldOrder(rsAffectedTag
						.getString("POSITION"));
				textDisplay = getDisplay(record.getSubfieldList().toCharArray(),
						data, rsAffectedTag.getString("DATA"));
				textDisplay = UTF8tool.getString(textDisplay, 256);
				switch (record.getSearchType()) {
				case SEARCHTYPE_ISN:
					textValue = FormatSaveValue.normalizeISN(textDisplay);
					break;
				case SEARCHTYPE_LCCALL:
				case SEARCHTYPE_OTCALL:
					textValue = FormatSaveValue
							.normalizeCallNumber(textDisplay);
					break;
				case SEARCHTYPE_TITLE:
					textValue = FormatSaveValue.normalizeTitle(textDisplay);
					break;
				default:
					textValue = FormatSaveValue.normalize(textDisplay);
				}

				querySelectCount.setString(1, textValue);
				rsPreparedSelectCount = querySelectCount.executeQuery();
				if (rsPreparedSelectCount.next()) {
					valueID = rsPreparedSelectCount.getInt("VALUEID");
					count = rsPreparedSelectCount.getInt("COUNT");
					// bibliographic counts are decremented, the idx row is
					// deleted
					if (record.getRecType() == 'b'
							&& count >= 1) {
						count--;
						queryUpdateCount.setInt(1, count);
						queryUpdateCount.setInt(2, valueID);
						queryUpdateCount.executeUpdate();
					}

					if (AccesspointOperator.isGeneralIndexType(record.getSearchType())) {
						queryDeleteIdx.setInt(1, valueID);
						queryDeleteIdx.setInt(2, rsAffectedTag
								.getInt(AccesspointOperator
										.getAccessPointTagColumn(record
												.getRecType())));
						queryDeleteIdx.setString(3, record.getTag() + "");
						queryDeleteIdx.setString(4, record.getRecType() + "");
						queryDeleteIdx.executeUpdate();

					} else if (AccesspointOperator.isBibIndexType(record.getSearchType())) {
						queryDeleteIdx2.setInt(1, valueID);
						queryDeleteIdx2.setInt(2, rsAffectedTag
								.getInt(AccesspointOperator
										.getAccessPointTagColumn(record
												.getRecType())));
						queryDeleteIdx2.setString(3, record.getTag() + "");
						queryDeleteIdx2.executeUpdate();
					}
				}
				// Commits every 100 rows, so deletions made so far persist even if a later row
				// fails.
				if (row % 100 == 0) {
					db.commit();
				}
			}

			sqlDeleteACP = "DELETE FROM "
					+ Config.getSchema() + "."
					+ AccesspointOperator.getAccessPointRecTypeTable(record.getRecType())
					+ " WHERE SEARCH_TYPE = ?"
					+ " AND TAG = ?"
					+ " AND SUBFIELD_LIST = ?";
			PreparedStatement queryDeleteACP = db.prepareStatement(sqlDeleteACP);
			queryDeleteACP.setString(1, record.getSearchType() + "");
			queryDeleteACP.setString(2, record.getTag() + "");
			queryDeleteACP.setString(3, record.getSubfieldList());
			int result = queryDeleteACP.executeUpdate();
			// A miss is only logged. The count and idx changes are still committed, and true is
			// returned.
			if (result != 1) {
				Logger.getLogger(AccesspointOperator.class).error(
						"Unable to delete tag from database while the associated values have been deleted from count table.");
			}
			db.commit();

			Logger.getLogger(AccesspointOperator.class).debug(
					"delete: " + row + " (" + (System.currentTimeMillis() - st)
							+ ")");

			return true;
		} catch (SQLException e) {
			db.rollback();
			Logger.getLogger(AccesspointOperator.class).error(
					"Error occurred.", e);
			return false;
		} finally {
			db.releaseStatement(rsRowcount);
			db.releaseStatement(rsAffectedTag);
		}
	}

	/**
	 * Check if a record exists.
	 * 
	 * @param record
	 * @return true if a record exists.
	 */
	private static boolean isDuplicated(AccesspointRecord record) {
		ResultSet rs = null;
		try {
			String sql = "SELECT * FROM "
					+ Config.getSchema()
					+ "."
					+ AccesspointOperator.getAccessPointRecTypeTable(record.getRecType())
					+ " WHERE " + "SEARCH_TYPE = ?"
					+ " AND TAG = ?";
			PreparedStatement query = db.prepareStatement(sql);
			query.setString(1, record.getSearchType() + "");
			query.setString(2, record.getTag() + "");
			rs = query.executeQuery();
			if (rs.next()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Logger.getLogger(AccesspointOperator.class).error(
					"Error occurred.", e);
			// A failed check reports no duplicate, so addRecord goes on to insert.
			return false;
		} finally {
			db.releaseStatement(rs);
		}
	}

	/**
	 * Returns fetched list of record's ID if valueid is found in table.
	 * 
	 * @param searchType
	 * @param valueid
	 * @param tags
	 * @return records
	 */
	public static List getIndexedRecordId(char searchType, int valueid,
			String tags) {
		// tags is comma separated. "100,700" replaces @ with "TAG = ? OR TAG = ?", bound from
		// parameter 2 onward after VALUEID. The table name comes from the bibliographic search
		// type mapping.
		String[] tagArray = tags.split(",");
		List records = new ArrayList();

		String sql = "SELECT ID FROM " + Config.getSchema() + "."
				+ AccesspointOperator.getAccessPointSearchTypeTable(searchType)
				+ " WHERE VALUEID = ? AND (@)";
		String whereTag = "";

		for (int i = 0; i < tagArray.length; i++) {
			whereTag += "TAG = ? OR ";
		}
		whereTag = whereTag.substring(0, whereTag.lastIndexOf(" OR "));

		ResultSet rs = null;
		try {
			PreparedStatement query = db.prepareStatement(sql.replace("@", whereTag));
			query.setInt(1, valueid);
			for (int i = 0; i < tagArray.length; i++) {
				query.setString(i + 2, tagArray[i]);
			}
			rs = query.executeQuery();
			if (rs.next()) {
				do {
					records.add(new Integer(rs.getInt("ID")));
				} while (rs.next());
			}
		} catch (SQLException e) {
			Logger.getLogger(AccesspointOperator.class).error(sql, e);
			// On an SQL error an empty list is returned, the same as no matches.
			return new ArrayList();
		} finally {
			db.releaseStatement(rs);
		}
		return records;
	}

	/**
	 * Returns the loaded accesspoint records of the record type whose tag
	 * equals the given tag, ignoring case.
	 * 
	 * @param recordType
	 * @param tag
	 * @return records
	 */
	public static AccesspointRecord[] getAccesspoint(char recordType, String tag) {
		// The cached list is cloned, so removing non-matching entries leaves the cache intact.
		// Removal runs backwards so that indices not yet visited do not shift.
		List acp = (List) AccesspointOperator.getAccesspoint(recordType)
				.clone();

		for (int i = acp.size() - 1; i >= 0; i--) {
			if (!((AccesspointRecord) acp.get(i)).getTag()
					.equalsIgnoreCase(tag)) {
				acp.remove(i);
			}
		}
		return (AccesspointRecord[]) acp.toArray(new AccesspointRecord[acp
				.size()]);
	}
}
