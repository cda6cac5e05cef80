/*
 * Loads several metadata tables from the configured database schema once and keeps them in memory
 * as arrays, behind a lazily created single instance. The constructor runs refreshDataFromDB,
 * which fills the six arrays in a fixed order and stops at the first loader that fails.
 * RECFIELDCODE entries for a set of named fields are replaced by rows read from other tables
 * through prepareNonRecfieldCode and findFieldIdAndRemoveCodes. The control-code loader then
 * derives extra entries from the field, field-code and subfield arrays already loaded, so it must
 * run after those three. Each loader builds an ArrayList, copies it into its array only on
 * success, and releases its result set in a finally block.
 */
package com.lm.common.recordmetadata;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class MetadataData
{
    /**
     * Stays null until the first getInstance call; after that every call returns this same object.
     */
    private static MetadataData instance = null;
    
    /**
     * Each array is assigned only when its loader finishes without an SQLException, and keeps the
     * row order of its query. Arrays whose loader never ran or failed keep their earlier value,
     * which is null right after construction.
     */
    private RecFieldRecord[] recFieldRecords;
    private RecFieldCodeRecord[] recFieldCodeRecords;
    private RecCtlMarcCodeRecord[] recCtlMarcCodeRecords;
    private RecMarcSubfieldRecord[] recMarcSubfieldRecords;
    private RecMarcTagRecord[] recMarcTagRecords;
    private RecMarcIndRecord[] recMarcIndRecords;
    
    /**
     * Private, so instances come only from getInstance. All database loading happens here, so the
     * first getInstance call waits for every query to finish.
     */
    private MetadataData() {
        this.refreshDataFromDB();
    }
    
    /**
     * Creates the instance on first use and returns the cached one afterwards. A load failure is
     * not reported to the caller; it shows up only in the log and in arrays that are left unset.
     */
    public static MetadataData getInstance() {
        if (instance == null) {
            instance = new MetadataData();
        }
        return instance;
    }
    
    /**
     * Can be called again to reload the data. The order matters: addRecCtlMarcCode reads
     * recMarcSubfieldRecords, recFieldRecords and recFieldCodeRecords, and prepareNonRecfieldCode
     * searches recFieldRecords, so those must be filled first. When a step returns false, the
     * later steps are skipped and their arrays keep their previous contents.
     */
    protected void refreshDataFromDB()
    {
  		// One DbParam from DbConfig is shared by every loader in this refresh.
  		final DbParam db = DbConfig.getInstance();
  		
  		if (!this.addRecField(db)) {
  			return;
  		}
  		if (!this.addRecFieldCode(db)) {
  			return;
  		}
  		if (!this.addRecMarcSubfield(db)) {
  			return;
  		}
  		if (!this.addRecCtlMarcCode(db)) {
  			return;
  		}
  		if (!this.addRecMarcTag(db)) {
  			return;
  		}
  		if (!this.addRecMarcInd(db)) {
  			return;
  		}
    }
    
  	/**
  	 * Returns the stored array itself, so a caller that changes an element changes the shared
  	 * metadata.
  	 */
  	protected RecFieldRecord[] getRecFieldRecords()
    {
        return this.recFieldRecords;
    }
  	
  	protected RecFieldCodeRecord[] getRecFieldCodeRecords()
    {
        return this.recFieldCodeRecords;
    }
  	
  	protected RecMarcSubfieldRecord[] getRecMarcSubfieldRecords()
    {
        return this.recMarcSubfieldRecords;
    }
  	
  	protected RecCtlMarcCodeRecord[] getRecCtlMarcCodeRecords()
    {
        return this.recCtlMarcCodeRecords;
    }
  	
  	protected RecMarcTagRecord[] getRecMarcTagRecords()
    {
        return this.recMarcTagRecords;
    }
  	
  	protected RecMarcIndRecord[] getRecMarcIndRecords()
    {
        return this.recMarcIndRecords;
    }
  	
    /**
     * Reads every RECFIELD row ordered by FIELDID. Returns true after storing the array, or false
     * after logging an SQLException. Single-character columns keep only their first character
     * through charAt(0). An empty or null value there throws a runtime exception, which the
     * SQLException handler does not catch.
     */
    private boolean addRecField(final DbParam db)
    {
    	final ArrayList<RecFieldRecord> list = new ArrayList<RecFieldRecord>();
    	ResultSet rs = null;
    	try {
    		rs = db.retrieveResultSet("SELECT * FROM " + Config.getSchema() + ".RECFIELD ORDER BY \"FIELDID\"");
    		while (rs.next()) {
    			final RecFieldRecord recfield = new RecFieldRecord();
    			recfield.setFieldId(rs.getInt("FIELDID"));
    			recfield.setRecType(rs.getString("REC_TYPE").charAt(0));
    			recfield.setRFName(rs.getString("RFNAME"));
    			recfield.setEngDesc(rs.getString("EN_DESC"));
    			recfield.setThaiDesc(rs.getString("TH_DESC"));
    			recfield.setHelp(rs.getString("HELP"));
    			recfield.setEntered(rs.getString("ENTERED").charAt(0));
    			recfield.setFieldType(rs.getString("FIELD_TYPE").charAt(0));
    			recfield.setDataType(rs.getString("DATA_TYPE").charAt(0));
    			recfield.setDataSize(rs.getInt("DATA_SIZE"));
    			recfield.setNullable(rs.getString("NULLABLE").charAt(0));
    			list.add(recfield);
    		}
    		// The array is built only after every row has been read, so a failure part-way through
    		// leaves the previous recFieldRecords unchanged.
    		this.recFieldRecords = new RecFieldRecord[list.size()];
    		for (int i = 0; i < list.size(); i++) {
    			this.recFieldRecords[i] = list.get(i);
    		}
    		list.clear();
    		return true;
    	}
    	catch (SQLException e) {
    		Logger.getLogger(MetadataData.class).error("Metadata(RECFIELD) can not be accessed, program may malfunction", e);
    	}
    	finally {
    		// Runs on both the success and the error path, so the statement is released whichever
    		// way the method exits.
    		db.releaseStatement(rs);
    	}
    	list.clear();
    	return false;
    }
    
    /**
     * Loads RECFIELDCODE ordered by FIELDID and CODE, then lets prepareNonRecfieldCode swap in
     * codes for the named fields. Those removals and appends happen after sorting, so in the final
     * array the generated entries follow all table rows rather than sitting in FIELDID order.
     */
    private boolean addRecFieldCode(final DbParam db)
	{
		final ArrayList<RecFieldCodeRecord> list = new ArrayList<RecFieldCodeRecord>();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet("SELECT * FROM " + Config.getSchema() + ".RECFIELDCODE ORDER BY \"FIELDID\",\"CODE\"");
			while (rs.next()) {
				final RecFieldCodeRecord tempRecord = new RecFieldCodeRecord();
				tempRecord.setFieldId(rs.getInt("FIELDID"));
				tempRecord.setCode(rs.getString("CODE"));
				tempRecord.setEngDesc(rs.getString("EN_DESC"));
				tempRecord.setThaiDesc(rs.getString("TH_DESC"));
				tempRecord.setEditable(rs.getString("EDITABLE").charAt(0));
				list.add(tempRecord);
			}
			// Must run after the loop, because findFieldIdAndRemoveCodes can only remove table
			// rows that are already in the list. It also relies on recFieldRecords, which is why
			// addRecField runs first.
			this.prepareNonRecfieldCode(db, list); // used for all RECFIELDCODE entries that is not on RECFIELDCODE table.
			this.recFieldCodeRecords = new RecFieldCodeRecord[list.size()];
			for (int i = 0; i < list.size(); i++) {
				this.recFieldCodeRecords[i] = list.get(i);
			}
			list.clear();
			return true;
		}
		catch (SQLException e) {
			// An SQLException thrown from prepareNonRecfieldCode also ends up here, so
			// recFieldCodeRecords is not replaced and the refresh stops.
			Logger.getLogger(MetadataData.class).error("Metadata(RECFIELDCODE) can not be accessed, program may malfunction", e);
		}
		finally {
			db.releaseStatement(rs);
		}
		list.clear();
		return false;
	}
    
    /**
     * Handles the eleven field names one after another on the same list. Each call first removes
     * that field's RECFIELDCODE entries and then appends rows from its own table. An SQLException
     * from any call ends the sequence and passes up to addRecFieldCode.
     */
    private void prepareNonRecfieldCode(final DbParam db, final ArrayList<RecFieldCodeRecord> list) throws SQLException
    {
    	// ITEMCLASS
    	this.prepareNonRecfieldCode("ITEMCLASSID", db, list);
    	// CIRCNOTICE
    	this.prepareNonRecfieldCode("PTN_MSG", db, list);
    	// PTNGROUP
    	this.prepareNonRecfieldCode("PTNGROUP", db, list);
    	// PTNCLASS
    	this.prepareNonRecfieldCode("PTNCLASSID", db, list);
    	// DEPT
    	this.prepareNonRecfieldCode("DEPT", db, list);
    	// LOCATION
    	this.prepareNonRecfieldCode("LOCID", db, list);
    	// BRANCH
    	this.prepareNonRecfieldCode("BRANCH", db, list);
    	// ACQMETHOD
    	this.prepareNonRecfieldCode("ACQMTHID", db, list);
    	// PAYMENT_TYPE
    	this.prepareNonRecfieldCode("PAYTYPEID", db, list);
    	// RESOURCE_TYPE
    	this.prepareNonRecfieldCode("RESTYPE", db, list);
    	// CALLGROUP
    	this.prepareNonRecfieldCode("CALLGRPID", db, list);
    }
    
    /**
     * Dispatches on the exact, case-sensitive field string. A name that matches no branch does
     * nothing. Each branch looks up the target field id or ids, removes existing codes with those
     * ids, appends one RecFieldCodeRecord per selected row, and returns.
     */
    private void prepareNonRecfieldCode(
    		final String field, 
    		final DbParam db, 
    		final ArrayList<RecFieldCodeRecord> list) throws SQLException
    {
    	ResultSet rs = null;
    	try {
    		// Stays -1 when findFieldIdAndRemoveCodes finds no matching RECFIELD row, and the
    		// appended codes then carry -1 as their field id.
    		int fieldId = -1;
    		// Skips item classes with an empty ICNAME. The name is used as both the English and
    		// the Thai description, and every entry is editable.
    		if (field.equals("ITEMCLASSID")) {
    			fieldId = this.findFieldIdAndRemoveCodes("itemclassid", ' ', list);
    			rs = db.retrieveResultSet("SELECT \"ITEMCLASSID\",\"ICNAME\" FROM " + Config.getSchema() + ".ITEMCLASS WHERE \"ICNAME\" <> '' ORDER BY \"ITEMCLASSID\"");
    			while (rs.next()) {
    				RecFieldCodeRecord tempRecord = new RecFieldCodeRecord();
    				tempRecord.setFieldId(fieldId);
    				tempRecord.setCode(rs.getString("ITEMCLASSID"));
    				tempRecord.setEngDesc(rs.getString("ICNAME"));
    				tempRecord.setThaiDesc(tempRecord.getEngDesc());
    				tempRecord.setEditable('y');
    				list.add(tempRecord);
    			}
    			db.releaseStatement(rs);
    			return;
    		}
    		else if (field.equals("PTN_MSG")) {
    			// A fixed non-editable entry with code "-1" is added before the CIRCNOTICE rows,
    			// so it comes first among this field's codes.
    			fieldId = this.findFieldIdAndRemoveCodes("ptn_msg", ' ', list);
    			RecFieldCodeRecord tempRecord = new RecFieldCodeRecord();
				tempRecord.setFieldId(fieldId);
				tempRecord.setCode("-1");
				tempRecord.setEngDesc("no message");
				tempRecord.setThaiDesc("no message");
				tempRecord.setEditable('n');
				list.add(tempRecord);
    			rs = db.retrieveResultSet("SELECT \"MSGCODE\",\"DESCRIPTION\" FROM " + Config.getSchema() + ".CIRCNOTICE ORDER BY \"MSGCODE\"");
    			while (rs.next()) {
    				tempRecord = new RecFieldCodeRecord();
    				tempRecord.setFieldId(fieldId);
    				tempRecord.setCode(rs.getString("MSGCODE"));
    				tempRecord.setEngDesc(rs.getString("DESCRIPTION"));
    				tempRecord.setThaiDesc(tempRecord.getEngDesc());
    				tempRecord.setEditable('y');
    				list.add(tempRecord);
    			}
    			db.releaseStatement(rs);
    			return;
    		}
    		else if (field.equals("PTNGROUP")) {
    			// Same pattern as PTN_MSG: a fixed non-editable "-1" entry, then one editable
    			// entry per PATRONGROUP row, with NAME used for both descriptions.
    			fieldId = this.findFieldIdAndRemoveCodes("ptngroup", ' ', list);
    			RecFieldCodeRecord tempRecord = new RecFieldCodeRecord();
				tempRecord.setFieldId(fieldId);
				tempRecord.setCode("-1");
				tempRecord.setEngDesc("unassigned to any group");
				tempRecord.setThaiDesc("unassigned to any group");
				tempRecord.setEditable('n');
				list.add(tempRecord);
				rs = db.retrieveResultSet("SELECT \"PTNGROUPID\",\"NAME\" FROM " + Config.getSchema() + ".PATRONGROUP ORDER BY \"PTNGROUPID\"");
    			while (rs.next()) {
    				tempRecord = new RecFieldCodeRecord();
    				tempRecord.setFieldId(fieldId);
    				tempRecord.setCode(rs.getString("PTNGROUPID"));
    				tempRecord.setEngDesc(rs.getString("NAME"));
    				tempRecord.setThaiDesc(tempRecord.getEngDesc());
    				tempRecord.setEditable('y');
    				list.add(tempRecord);
    			}
    			db.releaseStatement(rs);
    			return;
    		}
    		else if (field.equals("PTNCLASSID")) {
    			// Patron classes with an empty NAME are left out; NAME fills both descriptions.
    			fieldId = this.findFieldIdAndRemoveCodes("ptnclassid", ' ', list);
    			rs = db.retrieveResultSet("SELECT \"PTNCLASSID\",\"NAME\" FROM " + Config.getSchema() + ".PATRONCLASS WHERE \"NAME\" <> '' ORDER BY \"PTNCLASSID\"");
    			while (rs.next()) {
    				RecFieldCodeRecord tempRecord = new RecFieldCodeRecord();
    				tempRecord.setFieldId(fieldId);
    				tempRecord.setCode(rs.getString("PTNCLASSID"));
    				tempRecord.setEngDesc(rs.getString("NAME"));
    				tempRecord.setThaiDesc(tempRecord.getEngDesc());
    				tempRecord.setEditable('y');
    				list.add(tempRecord);
    			}
    			db.releaseStatement(rs);
    			return;
    		}
    		else if (field.equals("DEPT")) {
    			// DEPT supplies separate English and Thai names.
    			fieldId = this.findFieldIdAndRemoveCodes("dept", ' ', list);
    			rs = db.retrieveResultSet("SELECT \"DEPTCODE\",\"EN_NAME\",\"TH_NAME\" FROM " + Config.getSchema() + ".DEPT ORDER BY DEPTCODE");
    			while (rs.next()) {
    				RecFieldCodeRecord tempRecord = new RecFieldCodeRecord();
    				tempRecord.setFieldId(fieldId);
    				tempRecord.setCode(rs.getString("DEPTCODE"));
    				tempRecord.setEngDesc(rs.getString("EN_NAME"));
    				tempRecord.setThaiDesc(rs.getString("TH_NAME"));
    				tempRecord.setEditable('y');
    				list.add(tempRecord);
    			}
    			db.releaseStatement(rs);
    			return;
    		}
    		else if (field.equals("LOCID")) {
    			// Resolves three field ids, LOCID with rec type 'i', LOCID with 'h' and TEMPLOCID
    			// with 'h', and clears their old codes in one call.
    			final int[] fieldIds = this.findFieldIdAndRemoveCodes(
    					new String[]{"LOCID", "LOCID", "TEMPLOCID"}, 
    					new char[]{'i', 'h', 'h'}, 
    					list);
    			rs = db.retrieveResultSet("SELECT \"LOCID\",\"EN_NAME\",\"TH_NAME\" FROM " + Config.getSchema() + ".LOCATION ORDER BY \"LOCID\"");
    			while (rs.next()) {
    				// Each location row is added once per field id. For example, 4 LOCATION rows
    				// with 3 ids give 12 entries, all with the same code and names.
    				for (int i = 0; i < fieldIds.length; i++) {
        				RecFieldCodeRecord tempRecord = new RecFieldCodeRecord();
        				tempRecord.setFieldId(fieldIds[i]);
        				tempRecord.setCode(rs.getString("LOCID"));
        				tempRecord.setEngDesc(rs.getString("EN_NAME"));
        				tempRecord.setThaiDesc(rs.getString("TH_NAME"));
        				tempRecord.setEditable('y');
        				list.add(tempRecord);
    				}
    			}
    			db.releaseStatement(rs);
    			return;
    		}
    		else if (field.equals("BRANCH")) {
    			// Same fan-out as LOCID, over BRANCHID with rec types 'b' and 'h' and HOME_BRANCH
    			// with 'p'. Rows whose BRANCHID equals the literal in the WHERE clause are
    			// excluded.
    			final int[] fieldIds = this.findFieldIdAndRemoveCodes(
    					new String[]{"BRANCHID", "BRANCHID", "HOME_BRANCH"}, 
    					new char[]{'b', 'h', 'p'}, 
    					list);
    			rs = db.retrieveResultSet("SELECT \"BRANCHID\", \"EN_NAME\", \"TH_NAME\" FROM " + Config.getSchema() + ".BRANCH WHERE \"BRANCHID\" <> '???' ORDER BY \"BRANCHID\"");
    			while (rs.next()) {
    				for (int i = 0; i < fieldIds.length; i++) {
        				RecFieldCodeRecord tempRecord = new RecFieldCodeRecord();
        				tempRecord.setFieldId(fieldIds[i]);
        				tempRecord.setCode(rs.getString("BRANCHID"));
        				tempRecord.setEngDesc(rs.getString("EN_NAME"));
        				tempRecord.setThaiDesc(rs.getString("TH_NAME"));
        				tempRecord.setEditable('y');
        				list.add(tempRecord);
    				}
    			}
    			db.releaseStatement(rs);
    			return;
    		}
    		else if (field.equals("ACQMTHID")) {
    			// Rows with STATE 'e' are filtered out in SQL. Among the rest, STATE 's' makes the
    			// entry non-editable and any other state makes it editable.
    			fieldId = this.findFieldIdAndRemoveCodes("ACQMTHID", ' ', list);
    			rs = db.retrieveResultSet("SELECT \"ACQMTHID\",\"EN_DESC\",\"TH_DESC\",\"STATE\" FROM " + Config.getSchema() + ".ACQMETHOD WHERE STATE != 'e' ORDER BY ACQMTHID");
    			while (rs.next()) {
    				RecFieldCodeRecord tempRecord = new RecFieldCodeRecord();
    				tempRecord.setFieldId(fieldId);
    				tempRecord.setCode(rs.getString("ACQMTHID"));
    				tempRecord.setEngDesc(rs.getString("EN_DESC"));
    				tempRecord.setThaiDesc(rs.getString("TH_DESC"));
    				if (rs.getString("STATE").charAt(0) == 's') {
    					tempRecord.setEditable('n');
    				}
    				else {
    					tempRecord.setEditable('y');
    				}
    				list.add(tempRecord);
    			}
    			db.releaseStatement(rs);
    			return;
    		}
    		else if (field.equals("PAYTYPEID")) {
    			// Same STATE rules as ACQMTHID, applied to PAYMENT_TYPE.
    			fieldId = this.findFieldIdAndRemoveCodes("PAYTYPEID", ' ', list);
    			rs = db.retrieveResultSet("SELECT \"PAYTYPEID\",\"EN_DESC\",\"TH_DESC\",\"STATE\" FROM " + Config.getSchema() + ".PAYMENT_TYPE WHERE STATE != 'e' ORDER BY PAYTYPEID");
    			while (rs.next()) {
    				RecFieldCodeRecord tempRecord = new RecFieldCodeRecord();
    				tempRecord.setFieldId(fieldId);
    				tempRecord.setCode(rs.getString("PAYTYPEID"));
    				tempRecord.setEngDesc(rs.getString("EN_DESC"));
    				tempRecord.setThaiDesc(rs.getString("TH_DESC"));
    				if (rs.getString("STATE").charAt(0) == 's') {
    					tempRecord.setEditable('n');
    				}
    				else {
    					tempRecord.setEditable('y');
    				}
    				list.add(tempRecord);
    			}
    			db.releaseStatement(rs);
    			return;
    		}
    		else if (field.equals("RESTYPE")) {
    			// Looks up RESTYPE with rec type 'b', unlike the earlier branches that accept any
    			// rec type. Resource types with an empty EN_DESC are skipped.
    			fieldId = this.findFieldIdAndRemoveCodes("RESTYPE", 'b', list);
    			rs = db.retrieveResultSet("SELECT \"RESTYPECODE\", \"EN_DESC\", \"TH_DESC\" FROM "+Config.getSchema()+".RESOURCE_TYPE WHERE \"EN_DESC\" <> '' ORDER BY \"RESTYPECODE\"");
    			while (rs.next()) {
    				RecFieldCodeRecord tempRecord = new RecFieldCodeRecord();
    				tempRecord.setFieldId(fieldId);
    				tempRecord.setCode(rs.getString("RESTYPECODE"));
    				tempRecord.setEngDesc(rs.getString("EN_DESC"));
    				tempRecord.setThaiDesc(rs.getString("TH_DESC"));
    				// Reads the code as a number to set editability. For example, code 3 gives 'n'
    				// and code 6 gives 'y'; a code that cannot be read as an int makes getInt
    				// throw an SQLException.
    				if (rs.getInt("RESTYPECODE") <= 5) {
    					tempRecord.setEditable('n');
    				}
    				else {
    					tempRecord.setEditable('y');
    				}
    				list.add(tempRecord);
    			}
    			db.releaseStatement(rs);
    			return;
    		}
    		else if (field.equals("CALLGRPID")) {
    			fieldId = this.findFieldIdAndRemoveCodes("CALLGRPID", 'b', list);
    			// The query aliases DESCRIPTION as EN_DESC and puts CALL_FROM, " - " and CALL_TO
    			// together as TH_DESC. The Thai slot therefore holds the call range, and every
    			// entry is non-editable.
    			rs = db.retrieveResultSet("SELECT \"CALLGRPID\", DESCRIPTION \"EN_DESC\", CALL_FROM||' - '||CALL_TO \"TH_DESC\" FROM "+Config.getSchema()+".CALLGROUP WHERE \"DESCRIPTION\" <> '' ORDER BY \"CALLGRPID\"");
    			while (rs.next()) {
    				RecFieldCodeRecord tempRecord = new RecFieldCodeRecord();
    				tempRecord.setFieldId(fieldId);
    				tempRecord.setCode(rs.getString("CALLGRPID"));
    				tempRecord.setEngDesc(rs.getString("EN_DESC"));
    				tempRecord.setThaiDesc(rs.getString("TH_DESC"));
    				tempRecord.setEditable('n');
    				list.add(tempRecord);
    			}
    			db.releaseStatement(rs);
    			return;
    		}
    	}
    	catch (SQLException e) {
    		// Re-throws so that addRecFieldCode logs the failure and returns false; the finally
    		// block still releases the result set first.
    		throw e;
    	}
    	finally {
    		db.releaseStatement(rs);
    	}
    }
    
    /**
     * Loads RECMARCSUBFIELD ordered by REC_TYPE and TAG. This array must exist before
     * addRecCtlMarcCode runs, because that loader looks up record ids by rec type and position.
     */
    private boolean addRecMarcSubfield(final DbParam db)
	{
		final ArrayList<RecMarcSubfieldRecord> list = new ArrayList<RecMarcSubfieldRecord>();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet("SELECT * FROM " + Config.getSchema() + ".RECMARCSUBFIELD ORDER BY \"REC_TYPE\",\"TAG\"");
			while (rs.next()) {
				final RecMarcSubfieldRecord tempRecord = new RecMarcSubfieldRecord();
				tempRecord.setRecMarcId(rs.getInt("RECMARCID"));
				tempRecord.setRecType(rs.getString("REC_TYPE").charAt(0));
				tempRecord.setTag(rs.getString("TAG"));
				tempRecord.setSubfield(rs.getString("SUBFIELD").charAt(0));
				tempRecord.setTypeMat(rs.getString("TYPE_MAT").charAt(0));
				tempRecord.setPosition(rs.getInt("POSITION"));
				tempRecord.setLength(rs.getInt("LENGTH"));
				tempRecord.setEngDesc(rs.getString("EN_DESC"));
				tempRecord.setThaiDesc(rs.getString("TH_DESC"));
				tempRecord.setHelp(rs.getString("HELP"));
				list.add(tempRecord);
			}
			db.releaseStatement(rs);
			this.recMarcSubfieldRecords = new RecMarcSubfieldRecord[list.size()];
			for (int i = 0; i < list.size(); i++) {
				this.recMarcSubfieldRecords[i] = list.get(i);
			}
			list.clear();
			return true;
		}
		catch (SQLException e) {
			Logger.getLogger(MetadataData.class).error("Metadata(RECMARCSUBFIELD) can not be accessed, program may malfunction", e);
		}
		finally {
			db.releaseStatement(rs);
		}
		list.clear();
		return false;
	}  
    
    /**
     * Loads RECCTLMARCCODE, then adds derived entries. Country codes are attached to the 'b'
     * subfield at position 15. Each language code is added twice, for the 'b' subfield at position
     * 35 and the 'h' subfield at position 22. The method reads three arrays loaded earlier, so it
     * must follow addRecField, addRecFieldCode and addRecMarcSubfield.
     */
    private boolean addRecCtlMarcCode(final DbParam db)
	{
		final ArrayList<RecCtlMarcCodeRecord> list = new ArrayList<RecCtlMarcCodeRecord>();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet("SELECT * FROM " + Config.getSchema() + ".RECCTLMARCCODE ORDER BY \"RECMARCID\",\"CODE\"");
			while (rs.next()) {
				final RecCtlMarcCodeRecord tempRecord = new RecCtlMarcCodeRecord();
				tempRecord.setRecMarcId(rs.getInt("RECMARCID"));
				tempRecord.setCode(rs.getString("CODE"));
				tempRecord.setEngDesc(rs.getString("EN_DESC"));
				tempRecord.setThaiDesc(rs.getString("TH_DESC"));
				list.add(tempRecord);
			}
			db.releaseStatement(rs);
			
			// country, language, holding language
			int recMarcIdForBibPos15 = -1;
			int recMarcIdForBibPos35 = -1;
			int recMarcIdForHoldPos22 = -1;
			// Each match overwrites the id found so far, and the scan stops only once all three
			// ids are set. If a position is never found, its id stays -1 and the derived codes
			// carry -1.
			for (int i = 0; i < this.recMarcSubfieldRecords.length; i++) {
				if (this.recMarcSubfieldRecords[i].getRecType() == 'b') {
					if (this.recMarcSubfieldRecords[i].getPosition() == 15) {
						recMarcIdForBibPos15 = this.recMarcSubfieldRecords[i].getRecMarcId();
					}
					else if (this.recMarcSubfieldRecords[i].getPosition() == 35) {
						recMarcIdForBibPos35 = this.recMarcSubfieldRecords[i].getRecMarcId();
					}
				}
				else if (this.recMarcSubfieldRecords[i].getRecType() == 'h') {
					if (this.recMarcSubfieldRecords[i].getPosition() == 22) {
						recMarcIdForHoldPos22 = this.recMarcSubfieldRecords[i].getRecMarcId();
					}
				}
				if (recMarcIdForBibPos15 != -1 && recMarcIdForBibPos35 != -1 && recMarcIdForHoldPos22 != -1) {
					break;
				}
			}
			
			int fieldIdCountry = -1;
			int fieldIdLang = -1;
			// Only rec type 'b' rows are checked, and the names must match exactly. The early exit
			// is checked only inside the 'b' branch, once both ids are found.
			for (int i = 0; i < this.recFieldRecords.length; i++) {
				if (this.recFieldRecords[i].getRecType() == 'b') {
					if (this.recFieldRecords[i].getRFName().equals("COUNTRY")) {
						fieldIdCountry = this.recFieldRecords[i].getFieldId();
					}
					else if (this.recFieldRecords[i].getRFName().equals("LANG")) {
						fieldIdLang = this.recFieldRecords[i].getFieldId();
					}
					if (fieldIdCountry != -1 && fieldIdLang != -1) {
						break;
					}
				}
			}
			
			// Because of the else-if, a field code matching the country id is never also counted
			// as a language. For example, 3 language codes add 6 entries and 2 country codes add
			// 2.
			for (int i = 0; i < this.recFieldCodeRecords.length; i++) {
				if (this.recFieldCodeRecords[i].getFieldId() == fieldIdCountry) {
					RecCtlMarcCodeRecord tempRecord = new RecCtlMarcCodeRecord();
					tempRecord.setRecMarcId(recMarcIdForBibPos15);
					tempRecord.setCode(this.recFieldCodeRecords[i].getCode());
					tempRecord.setEngDesc(this.recFieldCodeRecords[i].getEngDesc());
					tempRecord.setThaiDesc(this.recFieldCodeRecords[i].getThaiDesc());
					list.add(tempRecord);
				}
				else if (this.recFieldCodeRecords[i].getFieldId() == fieldIdLang) {
					RecCtlMarcCodeRecord tempRecord = new RecCtlMarcCodeRecord();
					tempRecord.setRecMarcId(recMarcIdForBibPos35);
					tempRecord.setCode(this.recFieldCodeRecords[i].getCode());
					tempRecord.setEngDesc(this.recFieldCodeRecords[i].getEngDesc());
					tempRecord.setThaiDesc(this.recFieldCodeRecords[i].getThaiDesc());
					list.add(tempRecord);
					tempRecord = new RecCtlMarcCodeRecord();
					tempRecord.setRecMarcId(recMarcIdForHoldPos22);
					tempRecord.setCode(this.recFieldCodeRecords[i].getCode());
					tempRecord.setEngDesc(this.recFieldCodeRecords[i].getEngDesc());
					tempRecord.setThaiDesc(this.recFieldCodeRecords[i].getThaiDesc());
					list.add(tempRecord);
				}
			}
			
			// Table rows come first in RECMARCID and CODE order, followed by the derived entries
			// in the order of recFieldCodeRecords.
			this.recCtlMarcCodeRecords = new RecCtlMarcCodeRecord[list.size()];
			for (int i = 0; i < list.size(); i++) {
				this.recCtlMarcCodeRecords[i] = list.get(i);
			}
			list.clear();
			return true;
		}
		catch (SQLException e) {
			Logger.getLogger(MetadataData.class).error("Metadata(RECCTLMARCCODE) can not be accessed, program may malfunction", e);
		}
		finally {
			db.releaseStatement(rs);
		}
		list.clear();
		return false;
	}
    
    /**
     * Loads RECMARCTAG ordered by REC_TYPE and TAG. Indicator defaults keep only their first
     * character.
     */
    private boolean addRecMarcTag(final DbParam db)
	{
		final ArrayList<RecMarcTagRecord> list = new ArrayList<RecMarcTagRecord>();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet("SELECT * FROM " + Config.getSchema() + ".RECMARCTAG ORDER BY \"REC_TYPE\",\"TAG\"");
			while (rs.next()) {
				final RecMarcTagRecord tempRecord = new RecMarcTagRecord();
				tempRecord.setRecType(rs.getString("REC_TYPE").charAt(0));
				tempRecord.setTag(rs.getString("TAG"));
				tempRecord.setRepeatable(rs.getString("REPEATABLE").charAt(0));
				tempRecord.setEngDesc(rs.getString("EN_DESC"));
				tempRecord.setThaiDesc(rs.getString("TH_DESC"));
				tempRecord.setDefaultInd1(rs.getString("DEFAULT_IND1").charAt(0));
				tempRecord.setInd1EngDesc(rs.getString("IND1_EN_DESC"));
				tempRecord.setInd1ThaiDesc(rs.getString("IND1_TH_DESC"));
				tempRecord.setDefaultInd2(rs.getString("DEFAULT_IND2").charAt(0));
				tempRecord.setInd2EngDesc(rs.getString("IND2_EN_DESC"));
				tempRecord.setInd2ThaiDesc(rs.getString("IND2_TH_DESC"));
				// Surrounding whitespace is trimmed before the characters are copied one by one.
				// For example, "abc " becomes {'a','b','c'}, and an all-blank value gives an empty
				// array.
				final String subfields = rs.getString("SUBFIELDS").trim();
				final char[] sub = new char[subfields.length()];
				for (int j = 0; j < subfields.length(); j++) {
					sub[j] = subfields.charAt(j);
				}
				tempRecord.setSubfields(sub);
				list.add(tempRecord);
			}
			db.releaseStatement(rs);
			this.recMarcTagRecords = new RecMarcTagRecord[list.size()];
			for (int i = 0; i < list.size(); i++) {
				this.recMarcTagRecords[i] = list.get(i);
			}
			list.clear();
			return true;
		}
		catch (SQLException e) {
			Logger.getLogger(MetadataData.class).error("Metadata(RECMARCTAG) can not be accessed, program may malfunction", e);
		}
		finally {
			db.releaseStatement(rs);
		}
		list.clear();
		return false;
	}
    
    /**
     * Selects named columns ordered by REC_TYPE, TAG, POSITION and VALUE. POSITION and VALUE are
     * each stored as their first character.
     */
    private boolean addRecMarcInd(final DbParam db)
	{
		final ArrayList<RecMarcIndRecord> list = new ArrayList<RecMarcIndRecord>();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet("SELECT \"REC_TYPE\",\"TAG\",\"POSITION\",\"VALUE\",\"EN_DESC\",\"TH_DESC\" FROM " + Config.getSchema() + ".RECMARCIND ORDER BY \"REC_TYPE\", \"TAG\", \"POSITION\", \"VALUE\"");
			while (rs.next()) {
				final RecMarcIndRecord tempRecord = new RecMarcIndRecord();
				tempRecord.setRecType(rs.getString("REC_TYPE").charAt(0));
				tempRecord.setTag(rs.getString("TAG"));
				tempRecord.setPosition(rs.getString("POSITION").charAt(0));
				tempRecord.setValue(rs.getString("VALUE").charAt(0));
				tempRecord.setEngDesc(rs.getString("EN_DESC"));
				tempRecord.setThaiDesc(rs.getString("TH_DESC"));
				list.add(tempRecord);
			}
			db.releaseStatement(rs);
			this.recMarcIndRecords = new RecMarcIndRecord[list.size()];
			for (int i = 0; i < list.size(); i++) {
				this.recMarcIndRecords[i] = list.get(i);
			}
			list.clear();
			return true;
		}
		catch (SQLException e) {
			Logger.getLogger(MetadataData.class).error("Metadata(RECMARCIND) can not be accessed, program may malfunction", e);
		}
		finally {
			db.releaseStatement(rs);
		}
		list.clear();
		return false;
	}
    
    /**
	 * Find fieldid that has field with "fieldname". Then remove codes with
	 * that fieldid from "codes". Parameter "rec_type" is the prefered 
	 * rec_type. It's allowed to be a space if anything is good.
	 */
    private int findFieldIdAndRemoveCodes(final String fieldname, final char rec_type, final ArrayList<RecFieldCodeRecord> codes)
    {
    	// Wraps the array form with one name and one rec type and returns its single result, or -1
    	// when nothing matches.
    	final int[] fieldId = this.findFieldIdAndRemoveCodes(new String[]{fieldname}, new char[]{rec_type}, codes);
    	return fieldId[0];
    }
    
    /**
	 * Find fieldids that have fields with "fieldnames". Then remove codes with
	 * those fieldids from "codes". Each entry of "rec_types" is the prefered 
	 * rec_type. It's allowed to be a space if anything is good.
	 */
    private int[] findFieldIdAndRemoveCodes(final String[] fieldnames, final char[] rec_types, final ArrayList<RecFieldCodeRecord> codes)
    {
    	// For each name, takes the first RECFIELD row whose name matches ignoring case and whose
    	// rec type equals the requested one, or any rec type when a space is given. With no match
    	// the entry stays -1. rec_types must be at least as long as fieldnames.
    	final int[] fieldId = new int[fieldnames.length];
    	for (int i = 0; i < fieldnames.length; i++) {
    		fieldId[i] = -1;
    		for (int j = 0; j < this.recFieldRecords.length; j++) {
    			if (this.recFieldRecords[j].getRFName().equalsIgnoreCase(fieldnames[i])) {
    				if (rec_types[i] == ' ' || this.recFieldRecords[j].getRecType() == rec_types[i]) {
    					fieldId[i] = this.recFieldRecords[j].getFieldId();
    					break;
    				}
    			}
    		}
    	}
    	// Removes every code whose field id is in the result, including -1 when a name was not
    	// found. The j-- after a removal re-checks the element that shifted into slot j. For
    	// example, with ids [7,7,3] and target 7, both 7s are removed and 3 stays.
    	for (int i = 0; i < fieldId.length; i++) {
    		for (int j = 0; j < codes.size(); j++) {
    			if (codes.get(j).getFieldId() == fieldId[i]) {
    				codes.remove(j);
    				j--;
    			}
    		}
    	}
    	// Entries line up with fieldnames by index, and a duplicate name with a different rec type
    	// can resolve to a different id.
    	return fieldId;
    }
}
