/*
 * Builds a JFace wizard for a new record from one template id. addPages reads the template's
 * record type and material type, then its 008, control, data and variable field rows from the
 * database, and adds a page for each group that has rows, splitting data fields ten per page.
 * performFinish reads the entered values back from those pages, looked up by their titles, and
 * assembles MARC, non-MARC and fixed fields into a new LMRecord. It returns false when a mandatory
 * value is empty. recType, typeMat and numPage are set in addPages and read in performFinish, so
 * addPages has to run first.
 */
package com.lm.common.recordmanager.recordeditor.newrecordwizard;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.record.FixedField;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.record.MarcField;
import com.lm.common.record.VarNonMARCField;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmanager.recordeditor.newrecordwizard.wizradpage.ControlDataPage;
import com.lm.common.recordmanager.recordeditor.newrecordwizard.wizradpage.ControlField008Page;
import com.lm.common.recordmanager.recordeditor.newrecordwizard.wizradpage.DataFieldPage;
import com.lm.common.recordmanager.recordeditor.newrecordwizard.wizradpage.VariableFieldPage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;
import org.marc4j.marc.DataField;

/**
 * This class use for keeping all pages as well as implements performFinish().
 */
public class NewRecordWizard extends Wizard {
	/**
	 * Template id concatenated into every query of both addPages and performFinish.
	 */
	private int tmpId;
	/**
	 * Count of data-field pages, ceil(entries / 10); page titles are numbered from 0 up to numPage
	 * - 1.
	 */
	private double numPage = 0;
	/**
	 * First characters of the template's REC_TYPE and TYPE_MAT columns; they stay '\0' if the
	 * template row is not found.
	 */
	private char recType, typeMat;
	
	/**
	 * The titles also serve as page names for getPage, so the private getters below depend on them
	 * staying unique; data pages append their index, as in "Data Field (MARC)0".
	 */
	private final String CONTROL_FIELD008_PAGE = "Control Position : Tag 008";
	private final String CONTROL_DATA_PAGE = "Control Field (MARC)";
	private final String DATA_FIELD_PAGE = "Data Field (MARC)";
	private final String VARIABLE_FIELD_PAGE = "Variable Field (NON-MARC)";
	private LMRecord lmrecord;
	/**
	 * Entries here are already merged per tag and group; DataFieldPage receives subList views of
	 * this list.
	 */
	private ArrayList<NTRecord> ntRecord = new ArrayList<NTRecord>(); //Data field
	private ArrayList<NTRecord> ntVarRecord = new ArrayList<NTRecord>(); //Variable field

	public NewRecordWizard(int tmpId) {
		setWindowTitle("Test Wizard");
		this.tmpId = tmpId;
	}

	/**
	 * Add pages to wizard.
	 */
	public void addPages() {
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		
		try {
			// If several rows matched, the values from the last row are kept.
			rs = db.retrieveResultSet("SELECT REC_TYPE, TYPE_MAT FROM "+Config.getSchema()+".TEMPLATE where TMPLID = " + tmpId);
			
			while (rs.next()) {
				recType = rs.getString("REC_TYPE").charAt(0);
				typeMat = rs.getString("TYPE_MAT").charAt(0);
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error(e.getMessage(), e);
		} finally {
			// The statement is released in every case, including after a logged SQLException.
			db.releaseStatement(rs);
		}
		
		//Create Control Field 008
		try {
			// DISTINCT TMPLID yields at most one row, so at most one 008 page is added, and only
			// when the template has a 'p' row.
			rs = db.retrieveResultSet("SELECT distinct TMPLID FROM "+Config.getSchema()+".TEMPLATEDETAIL where FIELD_TYPE = 'p' and TMPLID = " + tmpId);
			
			while (rs.next()) {
				addPage(new ControlField008Page(CONTROL_FIELD008_PAGE, tmpId, recType, typeMat));
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error(e.getMessage(), e);
		} finally {
			db.releaseStatement(rs);
		}
		
		//Create Control Data
		ArrayList<NTRecord> ntrControls = new ArrayList<NTRecord>();
		
		try {
			rs = db.retrieveResultSet("SELECT RS.TAG, TD.DEFAULT, TD.MANDATORY FROM "+Config.getSchema()+".TEMPLATEDETAIL TD "
				+"join "+Config.getSchema()+".RECMARCSUBFIELD RS on TD.RECMARCID = RS.RECMARCID "
				+"where TD.FIELD_TYPE = 'c' and TD.TMPLID = " + tmpId);
						
			while (rs.next()) {
				NTRecord ntrControl = new NTRecord();
				ntrControl.setTag(rs.getString("TAG"));
				ntrControl.setDeFault(rs.getString("DEFAULT"));
				ntrControl.setMandatory(rs.getString("MANDATORY").charAt(0));
				
				ntrControls.add(ntrControl);
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error(e.getMessage(), e);
		} finally {
			db.releaseStatement(rs);
		}
		
		// The control page is added only when at least one 'c' row was read.
		if (ntrControls.size() > 0) {
			addPage(new ControlDataPage(CONTROL_DATA_PAGE, ntrControls));
		}
		
		//Create Data Field
		/*
		 * After executing this task, the Statement will always be closed.
		 */
		try {
			// Ordering by TD.ORDER puts subfields of one field next to each other, which the merge
			// below depends on.
			rs = db.retrieveResultSet("SELECT RS.EN_DESC, RS.TAG, RS.SUBFIELD, TD.DEFAULT, TD.GROUP, TD.IND1, TD.IND2, TD.MANDATORY FROM "
				+Config.getSchema()+".TEMPLATEDETAIL TD join "+Config.getSchema()+".RECMARCSUBFIELD RS on TD.RECMARCID = RS.RECMARCID "
				+"where TD.FIELD_TYPE = 'd' and TD.TMPLID = " + tmpId + " ORDER BY TD.ORDER");
			
			while (rs.next()) {
				//Scan record in table
				//If the row has the same tag and group as the previous record, merge it into that record:
				//subfields are appended and defaults are separated by '|'
				if (ntRecord.size() > 0) {					
					NTRecord lastVal = ntRecord.get(ntRecord.size() - 1);
					
					// Rows (245, group 1, "a", "Title") then (245, group 1, "b", "Sub") merge into
					// subfield "ab" with default "Title|Sub"; description, indicators and
					// mandatory flag come from the first row, and a different tag or group starts
					// a new entry.
					if (rs.getString("TAG").equals(lastVal.getTag()) &&
						rs.getInt("GROUP") == lastVal.getGroup()) {
						NTRecord ntr = new NTRecord();
						ntr.setEnDesc(lastVal.getEnDesc());
						ntr.setTag(lastVal.getTag());
						ntr.setSubfield(lastVal.getSubfield()+rs.getString("SUBFIELD"));
						ntr.setDeFault(lastVal.getDeFault() +"|"+ rs.getString("DEFAULT"));
						ntr.setGroup(rs.getInt("GROUP"));
						ntr.setInd1(lastVal.getInd1());
						ntr.setInd2(lastVal.getInd2());
						ntr.setMandatory(lastVal.getMandatory());
						
						// The last entry is replaced by a new object rather than mutated in place.
						ntRecord.set(ntRecord.size() - 1, ntr);
						
						continue;
					}
				
					NTRecord ntr = new NTRecord();
					ntr.setEnDesc(rs.getString("EN_DESC"));
					ntr.setTag(rs.getString("TAG"));
					ntr.setSubfield(rs.getString("SUBFIELD"));
					ntr.setDeFault(rs.getString("DEFAULT"));
					ntr.setGroup(rs.getInt("GROUP"));
					ntr.setInd1(rs.getString("IND1").charAt(0));
					ntr.setInd2(rs.getString("IND2").charAt(0));
					ntr.setMandatory(rs.getString("MANDATORY").charAt(0));
					
					ntRecord.add(ntr);
				} else {
					//On first record
					NTRecord ntr = new NTRecord();
					ntr.setEnDesc(rs.getString("EN_DESC"));
					ntr.setTag(rs.getString("TAG"));
					ntr.setSubfield(rs.getString("SUBFIELD"));
					ntr.setDeFault(rs.getString("DEFAULT"));
					ntr.setGroup(rs.getInt("GROUP"));
					ntr.setInd1(rs.getString("IND1").charAt(0));
					ntr.setInd2(rs.getString("IND2").charAt(0));
					ntr.setMandatory(rs.getString("MANDATORY").charAt(0));
					
					ntRecord.add(ntr);
				}
			}
		} catch (SQLException e) {
			// Unlike the other queries, a failure here is logged at debug level.
			Logger.getLogger(this.getClass()).debug(e.getMessage(), e);
		} finally {
			db.releaseStatement(rs);
		}
		
		// For example, 23 entries give numPage 3: pages 0 and 1 get indexes 0-9 and 10-19, page 2
		// gets 20-22.
		double tmpSize = (double) ntRecord.size();
		this.numPage = Math.ceil(tmpSize / 10.0);
		
		for (int i = 0; i < numPage; i++) {
			// With exactly 20 entries, page 1 takes the else branch, and subList(10, 20) is the
			// same slice as the full-page case.
			if (ntRecord.size() > ((i + 1) * 10)) {
				addPage(new DataFieldPage(DATA_FIELD_PAGE + i, ntRecord.subList(i * 10, (i + 1) * 10)));
			} else {
				addPage(new DataFieldPage(DATA_FIELD_PAGE + i, ntRecord.subList(i * 10, ntRecord.size())));
			}
		}
		
		//Create Variable Field
		try {
			rs = db.retrieveResultSet("SELECT RF.RFNAME, RF.EN_DESC, TD.MANDATORY, TD.DEFAULT FROM "+Config.getSchema()+".TEMPLATEDETAIL TD "
				+"JOIN "+Config.getSchema()+".RECFIELD RF on TD.FIELDID = RF.FIELDID "
				+"WHERE TD.FIELD_TYPE = 'v' and RF.ENTERED = 'l' and TD.TMPLID=" + tmpId);
										
			while (rs.next()) {
				NTRecord ntr = new NTRecord();
				ntr.setEnDesc(rs.getString("EN_DESC"));
				ntr.setRFName(rs.getString("RFNAME"));
				ntr.setDeFault(rs.getString("DEFAULT"));
				ntr.setMandatory(rs.getString("MANDATORY").charAt(0));
				
				ntVarRecord.add(ntr);
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error(e.getMessage(), e);
		} finally {
			db.releaseStatement(rs);
		}
		
		if (ntVarRecord.size() > 0) {
			addPage(new VariableFieldPage(VARIABLE_FIELD_PAGE, ntVarRecord));
		}
	}
	
	/**
	 * Builds the LMRecord from the pages' data and returns whether finishing is allowed.
	 */
	public boolean performFinish() {
		// Stays true unless a mandatory value is empty or a data field with a value or mandatory
		// flag fails to parse.
		boolean finishAllowed = true;
		// Get the pages and create LMRecord using those pages data
		lmrecord = LMRecordFactory.createLMRecord(recType);
		
		MarcField marc = new MarcField(recType);
		VarNonMARCField nonmarc = new VarNonMARCField(recType);
		FixedField fixedField = new FixedField(recType);
		String controlField008Data = new String();
		
		// getPage gives null when no page of that name was added, so groups without rows are
		// skipped.
		if (getControlField008Page() != null) {
			controlField008Data = getControlField008Page().getControlField008Data();
			marc.addMarcCtrlTag("008", controlField008Data);
		}
		
		ArrayList<NTRecord> controlNtr = new ArrayList<NTRecord>();
		if (getControlDataPage() != null) {
			controlNtr = getControlDataPage().getControlData();
			for (int i = 0; i < controlNtr.size(); i++) {
				// A non-empty value becomes a control tag; an empty one blocks finishing only if
				// marked 'y', otherwise it is dropped.
				if (controlNtr.get(i).getDeFault().length() > 0) {
					marc.addMarcCtrlTag(controlNtr.get(i).getTag(), controlNtr.get(i).getDeFault());
				}
				else if (controlNtr.get(i).getMandatory() == 'y') {
					finishAllowed = false;
				}
			}
		}
		
		ArrayList<NTRecord> ntrDatas = new ArrayList<NTRecord>();
		// Indexes 0 to numPage - 1 match the data page titles created in addPages.
		for (int j = 0; j < numPage; j++) {
			if (getDataFieldPage(j) != null) {
				ntrDatas = getDataFieldPage(j).getDataField();
				// An exception skips only the field that caused it. The other fields are still read.
				for (int i = 0; i < ntrDatas.size(); i++) {
					NTRecord ntrData = ntrDatas.get(i);
					try {
						// Parsing happens before the empty check, so it also runs for fields left
						// empty.
						MarcTagDb mdb = MarcTagDb.parse(ntrData.getTag(), ntrData.getOrder(), ntrData.getInd1(), ntrData.getInd2(), ntrData.getPosition(), ntrData.getDeFault());
						
						if (ntrData.getDeFault().length() > 0) {
							marc.addMarcDataTag((DataField) mdb.getVariableField());
						} else {
							if (ntrData.getMandatory() == 'y') {
								finishAllowed = false;
							}
						}
					} catch (Exception e) {
						Logger.getLogger(this.getClass()).error("Error occur.", e);
						// A failure on an empty, optional field is ignored; any other failure
						// blocks finishing.
						if (ntrData.getDeFault().length() > 0 || ntrData.getMandatory() == 'y') {
							finishAllowed = false;
						}
					}
				}
			}
		}
		
		ArrayList<NTRecord> varNtr = new ArrayList<NTRecord>();
		if (getVariableFieldPage() != null) {
			varNtr = getVariableFieldPage().getVariableField();
			for (int i = 0; i < varNtr.size(); i++) {
				if (varNtr.get(i).getDeFault().length() > 0) {
					// Values are stored under the field's RFNAME.
					nonmarc.setValue(varNtr.get(i).getRFName(), varNtr.get(i).getDeFault());
				} else {
					if (varNtr.get(i).getMandatory() == 'y') {
						finishAllowed = false;
					}
				}
			}
		}
		
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		
		try {
			// Fixed fields have no page; their values come straight from the template's 'f'
			// defaults, keyed by RFNAME.
			rs = db.retrieveResultSet("SELECT RF.RFNAME, TD.DEFAULT FROM "+Config.getSchema()+".TEMPLATEDETAIL TD join "
				+Config.getSchema()+".RECFIELD RF ON TD.FIELDID = RF.FIELDID"+
				" where TD.FIELD_TYPE = 'f' and TD.TMPLID = " + tmpId);
			
			while (rs.next()) {
				fixedField.setValue(rs.getString("RFNAME"), rs.getString("DEFAULT"));
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error(e.getMessage(), e);
		} finally {
			db.releaseStatement(rs);
		}
		
		lmrecord.setMarcField(marc);
		lmrecord.setVarNonMARCField(nonmarc);
		lmrecord.setFixedField(fixedField);

		// Runs after all three field groups are attached to the record.
		LMRecordFactory.resetLMRecordSomeField(lmrecord);
		
		System.out.print(lmrecord.toString());
		
		// Returning false keeps the wizard open.
		return finishAllowed;
	}
	
	/**
	 * Cancelling is always allowed; the call is only logged.
	 */
	public boolean performCancel() {
		Logger.getLogger(this.getClass()).debug("Perform Cancel called");
		
		return true;
	}
	
	/**
	 * Each getter casts the page found by title, or returns null when that page was never added.
	 */
	private ControlField008Page getControlField008Page() {
		return (ControlField008Page) getPage(CONTROL_FIELD008_PAGE);
	}
	
	private ControlDataPage getControlDataPage() {
		return (ControlDataPage) getPage(CONTROL_DATA_PAGE);
	}
	
	private DataFieldPage getDataFieldPage(int pageNum) {
		return (DataFieldPage) getPage(DATA_FIELD_PAGE + pageNum);
	}
	
	private VariableFieldPage getVariableFieldPage() {
		return (VariableFieldPage) getPage(VARIABLE_FIELD_PAGE);
	}
	
	/**
	 * Null until performFinish has run; after a refused finish it holds the partly built record.
	 */
	public LMRecord getLMRecord() {
		return lmrecord;
	}
}
