/*
 * Loads one creation year of bibliographic records, runs four correction passes over them, and
 * writes the changed ones out as an SQL script or an ISO2709 file. The expected order is load,
 * then processing, then optionally removeNoChange, saveToSQLBIBTAG or saveToMARC, with stat
 * logging the counters. The lists allData and hasChanges are index-aligned: entry i of hasChanges
 * says whether record i was changed. A database load first copies the selected BIBIDs into a
 * session temporary table, and the record and tag queries then read their IDs from that table.
 */
package com.lm.tools.datacorrection;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.FileOperator;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.LMRecordLoader;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmanager.iso2709.MarcExport;
import com.lm.tools.datacorrection.impl.SpaceCorrection;
import com.lm.tools.datacorrection.impl.Tag001Correction;
import com.lm.tools.datacorrection.impl.Tag020Correction;
import com.lm.tools.datacorrection.impl.Tag440Correction;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.marc4j.marc.Record;
import org.marc4j.marc.VariableField;

/**
 * <p>
 * Marc ISO2709 Data corrections
 * </p>
 */
public class MarcDataCorrection {

    /**
     * Wrapper {@link LMRecord} object
     */
    private List<LMRecord> allData;
    
    /**
     * {@link Boolean} flag whether data has changed
     */
    private List<Boolean> hasChanges;
    
    /**
     * Per-year counts copied from the correctors at the end of processing and logged by stat; load
     * does not reset them, so they hold the last processing run's values.
     */
    private int spaceCount;
    private int tag001Count;
    private int tag020LengthCount;
    private int tag440Count;
    
    /**
     * load matches these values exactly in a switch, not bit by bit; SCOPE_HIDDEN is 0x02 | 0x04 =
     * 0x06, and any other value, such as 0x03, gives an empty query and loads nothing.
     */
    public static final int SCOPE_ALL = 0x0F;
    public static final int SCOPE_NORMAL = 0x01;
    public static final int SCOPE_SUPPRESS = 0x02;
    public static final int SCOPE_DELETE = 0x04;
    public static final int SCOPE_HIDDEN = 0x06;     // SCOPE_SUPPRESS | SCOPE_DELETE
    public static final int SCOPE_OTHER = 0x08;
    
    /**
     * {@link DbParam} to use for database querying
     */
    private DbParam db = DbConfig.getInstance();
    
    /**
     * Set by load, used as the label in stat and passed as a string to each corrector in
     * processing.
     */
    private int currentYear;
    
    /**
     * True when the held records were loaded with only their 001 rows
     */
    private boolean onlyTag001Loaded;
    
    /**
     * Session temporary table holding the IDs selected for the current year; the record and tag
     * queries join on it.
     */
    private static final String TEMP_TABLENAME = "TEMP_CORRECTION";
    private static final String TEMP_COLUMNNAME = "BIBID";

    /**
     * Constructor
     */
    public MarcDataCorrection() {
    	allData = new ArrayList<LMRecord>();
    	hasChanges = new ArrayList<Boolean>();
    }

    /**
     * Logs one tab-separated line with the year and the four per-corrector counts.
     */
    public void stat() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("YEAR " + currentYear);
        buffer.append("\tSPACE:" + spaceCount);
        buffer.append("\t001:" + tag001Count);
        buffer.append("\t020:" + tag020LengthCount);
        buffer.append("\t440:" + tag440Count);
        Logger.getLogger(getClass()).info(buffer.toString());
    }
    
    /**
     * Load 1 data year
     * 
     * @param scopeOfState
     * @param specificYear
     * @param specifiedList records to use instead of querying the database
     * @return number of loaded records
     */
    public int load(final int scopeOfState, final int specificYear, 
    		final List<LMRecord> specifiedList) {
    	Logger.getLogger(getClass()).info(
    			"Load data from year " + specificYear);
    	currentYear = specificYear;
    	
    	// Both lists are cleared together to keep them index-aligned, and the flag is reset so
    	// that a supplied list is never written with the 001-only delete.
    	allData.clear();
    	hasChanges.clear();
    	onlyTag001Loaded = false;
    	
    	// check specified list
    	if (specifiedList == null || specifiedList.size() <= 0) {
    		// Each scope query ends in a "?" that is later replaced textually with the year
    		// filter, not bound as a JDBC parameter; for SCOPE_NORMAL and 2010 it becomes "WHERE
    		// REC_STATE = 'n' AND YEAR(CREATED) = 2010 ORDER BY CREATED". SCOPE_ALL excludes state
    		// 'd'.
    		String sql = "";
    		switch (scopeOfState) {
    		case SCOPE_ALL:
    			sql = "SELECT " + TEMP_COLUMNNAME + " FROM " + Config.getSchema() +
    					".BIBBASE "
    					+ "WHERE REC_STATE != 'd' ? ORDER BY CREATED";
    			break;
    		case SCOPE_NORMAL:
    			sql = "SELECT " + TEMP_COLUMNNAME + " FROM " + Config.getSchema() +
    					".BIBBASE "
    					+ "WHERE REC_STATE = 'n' ? ORDER BY CREATED";
    			break;
    		case SCOPE_SUPPRESS:
    			sql = "SELECT " + TEMP_COLUMNNAME + " FROM " + Config.getSchema() +
    					".BIBBASE "
    					+ "WHERE REC_STATE = 's' ? ORDER BY CREATED";
    			break;
    		case SCOPE_DELETE:
    			sql = "SELECT " + TEMP_COLUMNNAME + " FROM " + Config.getSchema() +
    					".BIBBASE "
    					+ "WHERE REC_STATE = 'd' ? ORDER BY CREATED";
    			break;
    		case SCOPE_HIDDEN:
    			sql = "SELECT " + TEMP_COLUMNNAME + " FROM " + Config.getSchema() +
    					".BIBBASE "
    					+ "WHERE REC_STATE IN ('s','d') ? ORDER BY CREATED";
    			break;
    		case SCOPE_OTHER:
    			sql = "SELECT " + TEMP_COLUMNNAME + " FROM " + Config.getSchema() +
    					".BIBBASE "
    					+ "WHERE REC_STATE NOT IN ('n','d','s') ? ORDER BY CREATED";
    			break;
    		default:
    			sql = "";
    		}
    		
    		LMRecordLoader loader = new LMRecordLoader(db);
    		// An unrecognised scope leaves sql empty, so nothing is loaded and the method returns
    		// 0.
    		if (sql.length() > 0) {
    			// Both queries read their IDs from the temporary table, so createTempTable must
    			// fill it in the same session before loadRecords runs.
    			final String sqlBIBBASE = "SELECT BIBID, BRANCHID, CREATED, UPDATED, " + 
    					"REVISION, REC_STATE, BIB_STATUS, CAT_DATE, REC_STATUS, MAT_TYPE, BIB_LVL, " +
    					"TYPE_CTRL, CHAR_CODING, ENCODE_LVL, CAT_FORM, LINK_REQ, TYPE_MAT, NAT_CONT, " +
    					"COUNTRY, LANG, YEAR, EDITION, TITLE, BRANCH_LIST, INT_NOTE, NOTE, CALLGRPID, " +
    					"CALL_NUM, RESTYPE  FROM " + Config.getSchema() + ".BIBBASE " +
    					"WHERE BIBID IN (" +
    					"SELECT BIBID FROM SESSION." + TEMP_TABLENAME + 
    					" ORDER BY BIBID" +
    					")";
    			String sqlBIBTAG = "SELECT BIBID, TAG, ORDER, POSITION, IND1, IND2, DATA  FROM " + Config.getSchema() + ".BIBTAG " +
    					"WHERE BIBID IN (" +
    					"SELECT BIBID FROM SESSION." + TEMP_TABLENAME + 
    					" ORDER BY BIBID" +
    					") ORDER BY BIBID,TAG,ORDER";
    			// Hidden records load only their 001 rows, so the SQL writer later deletes only
    			// the 001 rows instead of tags that were never loaded.
    			if (scopeOfState == SCOPE_HIDDEN)
    				sqlBIBTAG = "SELECT BIBID, TAG, ORDER, POSITION, IND1, IND2, DATA  FROM " + 
    						Config.getSchema() + ".BIBTAG " +
    						"WHERE TAG = '001' AND BIBID IN (" +
    						"SELECT BIBID FROM SESSION." + TEMP_TABLENAME + 
    						" ORDER BY BIBID" +
    						") ORDER BY BIBID,TAG,ORDER";
    			
    			onlyTag001Loaded = scopeOfState == SCOPE_HIDDEN;
    			final String yearSeparation = " AND YEAR(CREATED) = " + specificYear;    			
    			ResultSet rs = null;
    			try {
    				// The "?" is escaped because replaceFirst takes a regular expression in which
    				// "?" is a quantifier.
    				createTempTable(db, sql.replaceFirst("\\?", yearSeparation));
    				Map<Integer, LMRecord> records = loader.loadRecords('b', sqlBIBBASE, sqlBIBTAG, "BIBID");
    				// The table was declared ON COMMIT DELETE ROWS, so this commit empties it and
    				// the next year's load starts from no IDs.
    				db.commit();
    				
    				// Records are added in the map's key iteration order, each paired with an
    				// unchanged flag at the same index.
    				final Iterator<Integer> ids = records.keySet().iterator();
    				Integer id;
    				while (ids.hasNext()) {
    					id = ids.next();
    					allData.add(records.get(id));
    					hasChanges.add(false);
    				}
    			} catch (SQLException e) {
    				Logger.getLogger(getClass()).error(sql, e);
    			} finally {
    				db.releaseStatement(rs);
    			}
    		}
    	} else {
    		// With a supplied list the scope is ignored and the list's records are held as given;
    		// currentYear is still set for the correctors.
    		allData.addAll(specifiedList);
    		for (int i = 0; i < specifiedList.size(); i++) {
    			hasChanges.add(false);
    		}
    	}
    	return allData.size();
    }
    
    /**
     * Data corrections
     */
    public void processing() {
    	Logger.getLogger(getClass()).info(
    			"Begin processing..." + allData.size() + " record(s)");
    	
    	// New correctors are built on every call, so their counts cover only the records held now.
    	final SpaceCorrection correctSpace = new SpaceCorrection(
    			String.valueOf(currentYear));
    	final Tag001Correction correct001 = new Tag001Correction(
    			String.valueOf(currentYear));
    	final Tag020Correction correct020 = new Tag020Correction(
    			String.valueOf(currentYear), 'q');
    	final Tag440Correction correct440 = new Tag440Correction(
    			String.valueOf(currentYear));
    	
    	boolean hasChange = false;
    	LMRecord record;
    	for (int i = 0; i < allData.size(); i++) {
    		record = allData.get(i);
    		hasChange = false;
    		// correct space
    		hasChange |= correctSpace.correct(record);
    		// correct 001
    		hasChange |= correct001.correct(record);
    		// correct 020 $q invalid length
    		hasChange |= correct020.correct(record);
    		// correct 440
    		hasChange |= correct440.correct(record);
    		
    		// The flag is replaced rather than combined with the old one, so running processing
    		// again recomputes it.
    		hasChanges.set(i, hasChange);
    	}
    	
    	Logger.getLogger(getClass()).info("End processing...");
		Logger.getLogger(getClass()).info(
				allData.size() + " record(s) remain unchanged");
		Logger.getLogger(getClass()).info(
				correctSpace.getRecordCorrection() + " record(s) for space correction");
		Logger.getLogger(getClass()).info(
				correct020.getRecordCorrection() + " record(s) for 020 correction");
		Logger.getLogger(getClass()).info(
				correct440.getRecordCorrection() + " record(s) for 440 correction");

        // The 001 count is stored here for stat although only three counts are logged above.
        spaceCount =  correctSpace.getRecordCorrection();
        tag001Count = correct001.getRecordCorrection();
        tag020LengthCount = correct020.getRecordCorrection();
        tag440Count = correct440.getRecordCorrection();
    }

    /**
     * Not implemented.
     * 
     * @return always null
     */
    public List<Integer> availbleRecListId() {
    	return null;
    }

    /**
     * Not implemented.
     * 
     * @param recordListId
     * @param idList
     * @return always false
     */
    public boolean saveToRecList(int recordListId, List<Integer> idList) {
        return false;
    }

    /**
     * Writes the changed records as SQL statements into a .sql file
     * 
     * @param filenameWithoutExtension
     * @return always true
     */
    public boolean saveToSQLBIBTAG(String filenameWithoutExtension) {
    	Logger.getLogger(getClass()).info("Begin writing SQL");
    	final File file = new File(filenameWithoutExtension + ".sql");
    	// Writing an empty string without append truncates any existing file before the statements
    	// are appended.
    	FileOperator.writeToFile("", file, false);
    	int count = 0;
    	LMRecord record;
    	for (int i = 0; i < allData.size(); i++) {
    		record = allData.get(i);
    		// Only records flagged by processing are written; all flags are false right after
    		// load.
    		if (hasChanges.get(i)) {
    			count ++;
    			writeBIBTAG(record, file);
    		}
    	}
    	Logger.getLogger(getClass()).info(
    			"END writing SQL " + count + " record(s)");
    	return true;
    }
    
    /**
     * Rebuilds a record's tag rows from its marc4j record, writing into the fixed LMINST schema
     * rather than Config.getSchema().
     */
    private void writeBIBTAG(final LMRecord record, final File file) {
    	final Record marc4j = record.getMarcField().getRecord();
    	final List<VariableField> vars = marc4j.getVariableFields();
    	
    	// The existing tags of the record are deleted (only 001 when only 001 rows were loaded),
    	// then every variable field is re-inserted.
    	FileOperator.writeToFile("DELETE FROM LMINST.BIBTAG WHERE BIBID = " + 
    			record.getRecordId() + (onlyTag001Loaded ? " AND TAG = '001'" : "") + ";\n", file, true);
    	
    	MarcTagDb mdb;
    	for (VariableField variableField : vars) {
    		mdb = new MarcTagDb(variableField);
    		// CR and LF are removed so each INSERT stays on one line, and single quotes are
    		// doubled for SQL, so O'Brien becomes O''Brien.
    		FileOperator.writeToFile("INSERT INTO LMINST.BIBTAG VALUES(" + 
    				record.getRecordId() + ",'" +
    				mdb.getTag() + "'," +
    				mdb.getOrder() + ",'" +
    				mdb.getPosition() + "','" +
    				mdb.getInd1() + "','" +
    				mdb.getInd2() + "','" +
    				mdb.getData().replaceAll("\r", "").replaceAll("\n", "").replaceAll("'", "''") + "');\n", 
    				file, true);
    	}
    }

    /**
     * Removes unchanged records, writing their IDs to the given file if not null
     * @param file
     */
    public void removeNoChange(final File file) {
    	// Walking backwards lets remove(i) shift only entries already visited, and removing the
    	// same index from both lists keeps them aligned.
    	for (int i = allData.size() - 1; i >= 0 ; i--) {
    		if (!hasChanges.get(i)) {
    			if (file != null)
    				FileOperator.writeToFile(allData.get(i).getRecordId() + "\n",
    						file, true);
    			allData.remove(i);
    			hasChanges.remove(i);
    		}
    	}
    }
    
    /**
     * Writes all records as a MARC (ISO2709) file
     * 
     * @param filenameWithoutExtension
     * @return always true
     */
    public boolean saveToMARC(final String filenameWithoutExtension) {
    	// Every held record is exported, so removeNoChange must be called first to export only the
    	// changed ones.
    	final ArrayList<org.marc4j.marc.Record> marc4js = new ArrayList<org.marc4j.marc.Record>();
    	for (int i = 0; i < allData.size(); i++) {
    		marc4js.add(allData.get(i).getMarcField().getRecord());
    	}
		
		// The output file name is the given name plus "_Changed.mrc", and the log shows what
		// createMARC returns.
		Logger.getLogger(getClass()).info(
				"Writing ISO2709 " + 
				MarcExport.createMARC(filenameWithoutExtension + "_Changed.mrc", marc4js));
		Logger.getLogger(getClass()).info(
				"Finish writing " + filenameWithoutExtension + "_Index.mrc");
		
    	return true;
    }

    /**
     * @param db
     * @param querySQLforID
     * @return true if any IDs were inserted into the temporary table
     * @throws SQLException
     */
    private boolean createTempTable(DbParam db, String querySQLforID)
            throws SQLException {
        // If declaring the table fails, for example because this session already declared it, the
        // work is rolled back and the existing rows are deleted instead; only if that also fails
        // does the method return false without inserting.
        String sql = "";
        Logger.getLogger(getClass()).info("Create GLOBAL Temporary table");

        try {
            sql = "DECLARE GLOBAL TEMPORARY TABLE SESSION." + TEMP_TABLENAME
                    + "(" + TEMP_COLUMNNAME + " INTEGER NOT NULL) ON COMMIT DELETE ROWS NOT LOGGED";
            db.updateRecord(sql);
        } catch (SQLException e) {
            Logger.getLogger(getClass()).error(
                    "Cannot create temporary table", e);
            db.rollback();
            try {
                sql = "DELETE FROM SESSION." + TEMP_TABLENAME;
                db.updateRecord(sql);
            } catch (SQLException ex) {
                Logger.getLogger(getClass()).error(
                        "Cannot clear data from temporary table", ex);
                db.rollback();
                return false;
            }
        }

        Logger.getLogger(getClass()).info("Acquire " + TEMP_COLUMNNAME + "...");
        // The year-filtered scope query is used as a subquery, so its single BIBID column fills
        // the table's one column.
        sql = "INSERT INTO SESSION." + TEMP_TABLENAME + " (" + querySQLforID +
        		")";
        // False means no IDs matched, and the following record queries then return nothing.
        if (db.updateRecord(sql) > 0)
            return true;
        else 
        	return false;
    }

	/**
	 * @return the allData
	 */
	public List<LMRecord> getAllData() {
		// Returns the held list itself, so callers' changes to it alter what processing and the
		// save methods see.
		return allData;
	}

	/**
	 * @return the currentYear
	 */
	public int getCurrentYear() {
		return currentYear;
	}
    
}
