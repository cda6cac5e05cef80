package com.lm.unioncatalogue;

import com.lm.common.config.LmSession;
import com.lm.common.dboperator.StaffOperator;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Color;

/**
 * The Class UCUpdateHistRecord(record in UCUPDATEHIST) <br>
 * Also serves as a table filler.
 */
public class UCUpdateHistRecord implements ITableFiller{
	
	/**
	 * The Bib id. <br/>
	 * It is used as the ID when loading the bib record from the database.
	 */
	private int bibId;

	/**
	 * The Revision.
	 */
	private int revision;

	/**
	 * The Uc update hist type.
	 */
	private char ucUpdateHistType;

	/**
	 * The Date.
	 */
	private Date date;
	
	/**
	 * UC rule id
	 */
	private int ucRuleId;
	
	/**
	 * The staff id.
	 */
	private int staffId;
	
	/**
	 * The status. <br/>
	 * The Status can be "waiting", "synchronized", "cancel", "ignore", "auto retry", "error and wait".
	 */
	private char status;
	
	/**
	 * The number of retry trying to access server when getting errors from server.
	 */
	private int numRetry = 0;
	
	/**
	 * The Note.(error message, comments)
	 */
	private String note = null;
	
	/**
	 * UC Update hist operation type (Update)
	 */
	public static final char UC_UPDATE_HIST_TYPE_UPDATE = 'u';
	/**
	 * UC Update hist operation type (Delete)
	 */
	public static final char UC_UPDATE_HIST_TYPE_DELETE = 'd';
	/**
	 * UC Update hist operation type (Suppress)
	 */
	public static final char UC_UPDATE_HIST_TYPE_SUPPRESS = 's';
	
	/**
	 * Status type(Waiting)
	 */
	public static final char STATUS_WAIT = 'w';
	
	/**
	 * Status type (Synchronized)
	 */
	public static final char STATUS_SYNC = 's';
	
	/**
	 * Status type(Cancel)
	 */
	public static final char STATUS_CANCEL = 'c';
	
	/**
	 * Status type(Ignore)
	 */
	public static final char STATUS_IGNORE = 'i';
	
	/**
	 * Status type(Auto retry)
	 */
	public static final char STATUS_AUTO_RETRY = 'a';
	
	/**
	 * Status type(Error(server side) and wait)
	 */
	public static final char STATUS_ERROR_AND_WAIT = 'e';
	
	/**
	 * This number is used as Table position value.<br/>
	 * Update Type
	 */
	public static final int POSITION_UPDATE_TYPE      = 0;
	/**
	 * This number is used as Table position value.<br/>
	 * Bib Id
	 */
	public static final int POSITION_BIBID            = 1;
	/**
	 * This number is used as Table position value. <br/>
	 * Revision
	 */
	public static final int POSITION_REVISION         = 2;
	
	/**
	 * This number is used as Table position value. <br/>
	 * Bib title
	 */
	public static final int POSITION_TITLE             = 3;
	
	/**
	 * This number is used as Table position value. <br/>
	 * Date
	 */
	public static final int POSITION_DATE             = 4;
	/**
	 * This number is used as Table position value. <br/>
	 * Staff name
	 */
	public static final int POSITION_STAFF            = 5;
	/**
	 * This number is used as Table position value. <br/>
	 * Status
	 */
	public static final int POSITION_STATUS           = 6;
	
	/**
	 * This number is used as Table position value. <br/>
	 * Retry count
	 */
	public static final int POSITION_RETRY_COUNT       = 7;
	
	/**
	 * This number is used as Table position value. <br/>
	 * Error message (and Comments)
	 */
	public static final int POSITION_ERROR_MESSAGE     = 8;
	
	/** 
	 * The Bib revision column name.
	 */
	private static String BIBBASE_COLUMN_NAME_REVISION = "REVISION";
	
	/**
	 * Instantiates a new UC update hist record.
	 */
	public UCUpdateHistRecord(){
		super();
	}
	
	/**
	 * Gets the bib id.
	 * 
	 * @return the bib id
	 */
	public int getBibId() {
		return bibId;
	}

	/**
	 * Sets the bib id.
	 * 
	 * @param bibId
	 *            the new bib id
	 */
	public void setBibId(final int bibId) {
		this.bibId = bibId;
	}

	/**
	 * Gets the revision.
	 * 
	 * @return the revision
	 */
	public int getRevision() {
		return revision;
	}

	/**
	 * Sets the revision.
	 * 
	 * @param revision
	 *            the new revision
	 */
	public void setRevision(final int revision) {
		this.revision = revision;
	}

	/**
	 * Gets the uc update hist type.
	 * 
	 * @return the uc update hist type
	 */
	public char getUcUpdateHistType() {
		return ucUpdateHistType;
	}

	/**
	 * Sets the uc update hist type.
	 * 
	 * @param ucUpdateHistType
	 *            the new uc update hist type
	 */
	public void setUcUpdateHistType(final char ucUpdateHistType) {
		this.ucUpdateHistType = ucUpdateHistType;
	}

	/**
	 * Gets the date.
	 * 
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * Sets the date.
	 * 
	 * @param date
	 *            the new date
	 */
	public void setDate(final Date date) {
		this.date = date;
	}
	
	/**
	 * Gets the uc rule id.
	 * 
	 * @return the uc rule id
	 */
	public int getUcRuleId() {
		return ucRuleId;
	}

	/**
	 * Sets the uc rule id.
	 * 
	 * @param ucRuleId
	 *            the new uc rule id
	 */
	public void setUcRuleId(final int ucRuleId) {
		this.ucRuleId = ucRuleId;
	}

	/**
	 * Gets the staff id.
	 * 
	 * @return the staff id
	 */
	public int getStaffId() {
		return staffId;
	}

	/**
	 * Sets the staff id.
	 * 
	 * @param staffId
	 *            the new staff id
	 */
	public void setStaffId(final int staffId) {
		this.staffId = staffId;
	}

	/**
	 * Gets the status.
	 * 
	 * @return the status
	 */
	public char getStatus() {
		return status;
	}

	/**
	 * Sets the status.
	 * 
	 * @param status
	 *            the new status
	 */
	public void setStatus(final char status) {
		this.status = status;
	}
	
	/**
	 * Gets the num retry.
	 * 
	 * @return the num retry
	 */
	public int getNumRetry() {
		return numRetry;
	}

	/**
	 * Sets the num retry.
	 * 
	 * @param numRetry
	 *            the new num retry
	 */
	public void setNumRetry(final int numRetry) {
		this.numRetry = numRetry;
	}

	/**
	 * Gets the note.
	 * 
	 * @return the note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * Sets the note.
	 * 
	 * @param note
	 *            the new note
	 */
	public void setNote(final String note) {
		this.note = note;
	}
	
	/**
	 * Gets Table filler values. <br>
	 * @param col the column index
	 * @return value String 
	 */
	@Override
	public String getValue(final int col) {
		// Each case must match a POSITION_ constant, and the count must agree with getMaxColumn.
		// Unknown codes and columns show as "ERROR" instead of throwing.
		switch (col) {
		case POSITION_UPDATE_TYPE:
			if (getUcUpdateHistType() == UC_UPDATE_HIST_TYPE_UPDATE) {
				return "Update";
			}
			if (getUcUpdateHistType() == UC_UPDATE_HIST_TYPE_DELETE) {
				return "Delete";
			}
			if (getUcUpdateHistType() == UC_UPDATE_HIST_TYPE_SUPPRESS) {
				return "Suppress";
			}
			return "ERROR";
		case POSITION_BIBID:
			return Integer.toString(getBibId());
		case POSITION_REVISION:
			return Integer.toString(getRevision());
		case POSITION_TITLE:
			// This loads the bib record from the database on every call, so each title cell costs
			// one query.
			return getBibTitle(getBibId());
		case POSITION_DATE:
			return getDate().toString();
		case POSITION_STAFF:
			// This loads the staff row from the database on every call, so each staff cell costs
			// one query.
			return getStaffName(getStaffId());
		case POSITION_STATUS:
			if (getStatus() == STATUS_WAIT) {
				return "Waiting";
			} else if (getStatus() == STATUS_SYNC) {
				return "Synchronized";
			} else if (getStatus() == STATUS_IGNORE) {
				return "Ignore";
			} else if (getStatus() == STATUS_CANCEL) {
				return "Cancel";
			} else if (getStatus() == STATUS_AUTO_RETRY) {
				return "Auto Retry";
			} else if (getStatus() == STATUS_ERROR_AND_WAIT) {
				return "Error and Wait";
			}
			return "ERROR";
		case POSITION_RETRY_COUNT:
			return String.valueOf(getNumRetry());
		case POSITION_ERROR_MESSAGE:
			if (getNote() == null || getNote().equals("")) {
				return "-";
			} else {
				return getNote();
			}
		default:
			return "ERROR";
		}
	}

	/**
	 * Gets Table filler values. <br/>
	 * Max colmun (0 to 8)
	 */
	@Override
	public int getMaxColumn() {
		// Nine is POSITION_ERROR_MESSAGE + 1. Adding a column needs a new position, a new case and
		// a higher count.
		return 9;
	}
	
	/**
	 * Gets Table filller values. <br/>
	 * this is not used.
	 */
	@Override
	public boolean isChecked() { return false; }

	/**
	 * Sets Table filller values. <br/>
	 * this is not used.
	 */
	@Override
	public void setChecked(final boolean checked) {}
	
	/**
	 * Gets Table filller values. <br/>
	 * this is not used.
	 */
	@Override
	public Color getBackground(final int col) { return null; }

	/**
	 * Gets Table filller values. <br/>
	 * this is not used.
	 */
	@Override
	public Color[] getBackgrounds() { return null; }
	

	/**
	 * Sets uc update hist record.
	 * 
	 * @param rs
	 *            the new uc update hist record
	 * 
	 * @throws SQLException
	 *             the sQL exception
	 */
	public void setUCUpdateHistRecord(final ResultSet rs) throws SQLException {
		setBibId(rs.getInt("BIBID"));
		setRevision(rs.getInt("REVISION"));
		// Only the first character is kept. An empty UCTYPE throws
		// StringIndexOutOfBoundsException, and SQL NULL throws NullPointerException.
		setUcUpdateHistType(rs.getString("UCTYPE").charAt(0));
		// JDBC returns a java.sql.Date here, so the date column later prints as yyyy-mm-dd. A
		// java.util.Date passed to setDate prints in its longer default form instead.
		setDate(rs.getDate("DATE"));					
		setUcRuleId(rs.getInt("UCRULEID"));
		setStaffId(rs.getInt("STAFFID"));
		// STATUS has the same single-character rule as UCTYPE. Note that 's' means Synchronized
		// here but Suppress as a type, so the two codes must only be compared within their own
		// field.
		setStatus(rs.getString("STATUS").charAt(0));
		setNumRetry(rs.getInt("NUMRETRY"));
		// NOTE may be SQL NULL, giving a null note; getValue shows both null and empty as "-".
		setNote(rs.getString("NOTE"));
	}

	/**
	 * Sets UC update hist record from a bib record and a UC rule. <BR>
	 * Other record types are only logged.
	 * @param lmRecord the bib record
	 * @param ucRuleRecord the UC rule
	 */
	public void setUCUpdateHistRecord(final LMRecord lmRecord, final UCRuleRecord ucRuleRecord) {
		// Only bib records fill the fields; for any other type the fields keep their previous
		// values. Type, date, status and note are never set here, so the caller must set them.
		if (lmRecord.getRecordType() == 'b' ) {
			setBibId(lmRecord.getRecordId());
			// Throws NumberFormatException if the stored revision is empty or not numeric.
			setRevision(Integer.parseInt(lmRecord.getFixedField().getValue(BIBBASE_COLUMN_NAME_REVISION)));
			setUcRuleId(ucRuleRecord.getUcRuleId());
			// The staff id comes from the current session, not from the record, so it names
			// whoever is running this call.
			setStaffId(LmSession.getCurrentStaff().getStaffId());
		} else {
			Logger.getLogger(UCUpdateHistRecord.class).error("Not support this record type. record type = " + lmRecord.getRecordType());
		}
	}
	
	private String getStaffName(final int staffId) {
		Staff staff = Staff.createInstance();
		staff.setStaffId(getStaffId());
		int result = StaffOperator.loadStaff(staff);
		String staffName;
		// Only a result of 1 counts as loaded; anything else is shown as "n/a".
		if (result == 1) {
			staffName = staff.getStaffName() + " " + staff.getStaffLastname();
		} else {
			staffName = "n/a";
		}
		return staffName;
	}
	private String getBibTitle(final int bibId) {
		LMRecord lmRecord = LMRecordFactory.createLMRecord('b');
		lmRecord.setRecordId(bibId);
		int result = RecordOperator.loadRecord(lmRecord);
		
		// Only -1 counts as a failed load; any other result goes on to read the title.
		if (result == -1) {
			Logger.getLogger(UCUpdateHistRecord.class).error("Can't load data to LM Record. Bib id = " + bibId);
			return "n/a";
		}
		return lmRecord.getVarNonMARCField().getValue("TITLE");
	}
	
	/**
	 * Compares this record's revision with the bib record's current revision in the database. <BR>
	 * @return true if the revisions are the same, false if they differ or the bib record can't be loaded
	 */
	public boolean isUpdatedRevision() {
		// This is an empty bib record that only carries the id, so loadRecord can fill it with the
		// current revision.
		LMRecord lmRecord = LMRecordFactory.createLMRecord('b');
		lmRecord.setRecordId(this.getBibId());

		int result = RecordOperator.loadRecord(lmRecord);
		
		if (result == -1) {
			Logger.getLogger(UCSyncWorkflow.class).error("Can't load LM record. bib id = " + getBibId());
			return false;
		}
		
		// The revision is kept as text in the fixed field, so a non-numeric value makes parseInt
		// throw NumberFormatException rather than return false.
		int bibRevision = Integer.parseInt(lmRecord.getFixedField().getValue(BIBBASE_COLUMN_NAME_REVISION));
		// Any difference counts as changed, whether the database revision is higher or lower than
		// the one held here.
		if (bibRevision != getRevision()) {
			return false;
		}

		return true;
	}

}
