/*
 * Extends the book suggestion record with a target branch and a patron id. It fills itself from
 * one BOOKSUGGEST result row, gives its fields as table columns through ITableFiller and checks
 * field lengths and values before the row is saved. MSBookSuggestDbConnector builds one record per
 * row through setBookSuggestRecord, and ManageSuggestWorkflow reads branch, patron id and year
 * from it to create an acquisition request.
 */
package com.lm.managesuggestion;

import com.lm.common.lmoperator.ITableFiller;
import com.lm.management.admin.suggestion.BookSuggestRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Color;

/**
 * 
 * Wrapper data model from BookSuggestRecord class
 * 
 *
 */
public class MSBookSuggestRecord extends BookSuggestRecord implements ITableFiller {
	private String branch;
	private int patronId;

	public MSBookSuggestRecord() {
		super();
	}
	
	public String getBranch() {
		return branch;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}
	public int getPatronId() {
		return patronId;
	}
	public void setPatronId(int patronId) {
		this.patronId = patronId;
	}
	
	/**
	 * Column indexes used by getValue. They run from 0 to 10, which is why getMaxColumn returns
	 * 11.
	 */
	public static final int POSITION_AUTHOR = 0;
	public static final int POSITION_TITLE = 1;
	public static final int POSITION_EDITION = 2;
	public static final int POSITION_PUBLISHER = 3;
	public static final int POSITION_ISN = 4;
	public static final int POSITION_YEAR = 5;
	public static final int POSITION_SUBMITBY = 6;
	public static final int POSITION_SUBMITTIME = 7;
	public static final int POSITION_NOTE = 8;
	public static final int POSITION_BRANCH = 9;
	public static final int POSITION_PATRONID = 10;
	
	/** {@inheritDoc} */
	@Override
	public String getValue(int index) {
		switch(index){
			case POSITION_AUTHOR: return getAuthor();
			case POSITION_TITLE: return getTitle();
			case POSITION_EDITION: return getEdition();
			case POSITION_PUBLISHER: return getPublisher();			
			case POSITION_ISN: return getIsn();
			case POSITION_YEAR: return getYear();
			case POSITION_SUBMITBY: return getSubmitBy();
			// Submit time must be non-null here, because toString is called on it.
			case POSITION_SUBMITTIME: return getSubmitTime().toString();
			case POSITION_NOTE: return getNote();
			case POSITION_BRANCH: return getBranch();
			case POSITION_PATRONID: return String.valueOf(getPatronId());
			default : return "ERROR";
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public int getMaxColumn(){
		return 11;
	}
	
	/** {@inheritDoc} */
	@Override
	public void setChecked(boolean checked) {
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean isChecked() {
		return false;
	}
	
	/** {@inheritDoc} */
	@Override
	public Color getBackground(int index) {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Color[] getBackgrounds() {
		return null;
	}
	
	/**
	 * Set propertise from record in database
	 * @param rs
	 * @throws SQLException
	 */
	public void setBookSuggestRecord(ResultSet rs) throws SQLException {
		
		// Column names must match the SELECT in
		// MSBookSuggestDbConnector.getBookSuggestRecordListFromDB. EDITION, YEAR and STATUS must
		// be non-null, and STATUS non-empty, because trim and charAt are applied to them.
		int id = rs.getInt("ID");
		setId(id);
		
		String author = rs.getString("AUTHOR");
		setAuthor(author);

		String title = rs.getString("TITLE");
		setTitle(title);

		String edition = rs.getString("EDITION");
		setEdition(edition.trim());

		String publisher = rs.getString("PUBLISHER");
		setPublisher(publisher);

		String isn = rs.getString("ISN");
		setIsn(isn);

		String year = rs.getString("YEAR");
		setYear(year.trim());

		String submitBy = rs.getString("SUBMIT_BY");
		setSubmitBy(submitBy);

		Timestamp submitTime = rs.getTimestamp("SUBMIT_TIME");
		setSubmitTime(submitTime);

		String status = rs.getString("STATUS");
		setStatus(status.charAt(0));

		String note = rs.getString("NOTE");
		setNote(note);

		String branch = rs.getString("FOR_BRANCH");
		setBranch(branch);
		
		// JDBC getInt gives 0 when PTNID is NULL.
		int patronId = rs.getInt("PTNID");
		setPatronId(patronId);

	}
	/**
	 * Check that before data will save into 'Book Suggestion' table in database or not
	 * @return true : if all value is correct<br>
	 *         false : if any value is not correct
	 */
	public boolean checkBeforeImport(){
		// Checks run in order and stop at the first failure, which is logged. Edition, year, ISN
		// and title must be non-null. For example, year "20a4" passes the length check of 4 but
		// fails the number check.
		if (getEdition().length() > 4){
			Logger.getLogger(MSBookSuggestRecord.class).error("Edition length must not exceed than 4. Edition = " + getEdition()); //$NON-NLS-1$
			return false;
		}
		if (getYear().length() > 4){
			Logger.getLogger(MSBookSuggestRecord.class).error("Year length must not exceed than 4. Year = " + getYear()); //$NON-NLS-1$
			return false;
		}
		if (getIsn().length() > 16){
			Logger.getLogger(MSBookSuggestRecord.class).error("ISN length must not exceed than 16. ISN = " + getIsn()); //$NON-NLS-1$
			return false;
		}
		if (!NumberUtils.isNumber(getYear())){
			Logger.getLogger(MSBookSuggestRecord.class).error("Year is not a number. Year = " + getYear()); //$NON-NLS-1$
			return false;
		}
		// A patron id of -1 marks a patron that was not found.
		if (getPatronId() == -1){
			Logger.getLogger(MSBookSuggestRecord.class).error("Pantron is not found. Patron Id = " + getPatronId()); //$NON-NLS-1$
			return false;
		}
		// A title of only spaces, such as "   ", trims to length 0 and is rejected.
		if (getTitle().trim().length() == 0){
			Logger.getLogger(MSBookSuggestRecord.class).error("Title is invalid."); //$NON-NLS-1$
			return false;
		}
		return true;
	}
}
