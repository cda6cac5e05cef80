/*
 * Extends RequestRecord with the patron and staff requests behind one title and a display mode.
 * The mode decides which date and name the table shows and how many columns there are.
 * addPatronRequest fills the list with AcqPatronRequestRecord entries, the finders and counters
 * search it in order, and getPatronName picks the name of the entry whose id matches the first
 * patron.
 */
package com.lm.acquisition.common.record;

import com.lm.acquisition.common.AcqCodes;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.DateOperator;

import java.util.ArrayList;
import java.util.Date;

import org.eclipse.swt.graphics.Color;

public class AcqRequestRecord extends RequestRecord implements ITableFiller {

	/**
	 * Parallel arrays: the code at each index has its label at the same index in the matching text
	 * array.
	 */
	public static String reqTypeCode_list[] = { "-", "o", "b", "l" };
	public static String reqTypeText_list[] = { "Any type", "OPAC/Mobile", "Bookfair", "By Librarian" };

	public static String reqHistoryCode_list[] = { "h", "f", "c" };
	public static String reqHistoryText_list[] = { "History", "Finished", "Canceled" };

	/**
	 * getValue and getMaxColumn compare mode with these constants by reference, so a mode string
	 * with equal text but a different object matches none of them.
	 */
	public static String MODE_REQUESTED = "r";
	public static String MODE_ACCEPTED = "a";
	public static String MODE_QUOTATION = "q";
	public static String MODE_HISTORY = "h";

	protected String patronName;
	protected String staffName;

	protected String mode;
	protected ArrayList<PatronRequestRecord> patronRequests;

	public AcqRequestRecord() {
		mode = MODE_REQUESTED;
		patronRequests = new ArrayList<PatronRequestRecord>();
	}

	public AcqRequestRecord(String mode) {
		this();
		this.mode = mode;
	}

	public PatronRequestRecord getPatronRequest(int index) {
		return patronRequests.get(index);
	}

	/**
	 * A staffId of 0 matches any staff id; the request and patron ids must both match.
	 */
	public PatronRequestRecord findPatronRequest(int reqId, int ptnId, int staffId) {
		for (int i = 0; i < patronRequests.size(); i++) {
			PatronRequestRecord pReq = patronRequests.get(i);
			if (pReq.getReqId() == reqId && pReq.getPtnId() == ptnId
					&& (staffId == 0 || pReq.getStaffId() == staffId))
				return pReq;
		}
		return null;
	}

	/**
	 * Matches either a patron entry with this patron id and staff id -1, or a staff entry with
	 * patron id -1 and this staff id, e.g. (7, 4) finds (7, -1) or (-1, 4), whichever comes first.
	 */
	public PatronRequestRecord findPatronRequest(int ptnId, int staffId) {
		for (int i = 0; i < patronRequests.size(); i++) {
			PatronRequestRecord pReq = patronRequests.get(i);
			if (pReq.getPtnId() == ptnId && pReq.getStaffId() == -1
					|| pReq.getPtnId() == -1 && pReq.getStaffId() == staffId)
				return pReq;
		}
		return null;
	}

	/**
	 * Appends without checking for an existing entry with the same ids, so calling twice gives two
	 * entries.
	 */
	public AcqPatronRequestRecord addPatronRequest(int reqId, int ptnId, int staffId, Date requestDate,
			char notifyStatus, char reservation, String branchId) {
		AcqPatronRequestRecord prRecord = new AcqPatronRequestRecord();
		prRecord.setReqId(reqId);
		prRecord.setPtnId(ptnId);
		prRecord.setStaffId(staffId);
		prRecord.setRequestDate(requestDate);
		prRecord.setNotifyStatus(notifyStatus);
		prRecord.setReservation(reservation);
		prRecord.setBranchId(branchId);

		patronRequests.add(prRecord);
		return prRecord;
	}

	public int countRequest() {
		return patronRequests.size();
	}

	public void removePatronRequest(int reqId, int ptnId) {
		// Walks backwards so removing an entry doesn't shift the next one past the index; every
		// matching entry is removed.
		for (int i = patronRequests.size() - 1; i >= 0; i--) {
			PatronRequestRecord pReq = patronRequests.get(i);
			if (pReq.getReqId() == reqId && pReq.getPtnId() == ptnId)
				patronRequests.remove(i);
		}
	}

	public ArrayList<PatronRequestRecord> getPatronList() {
		return patronRequests;
	}

	public void addAllPatronRequest(ArrayList<PatronRequestRecord> PatronRequestList) {
		patronRequests.addAll(PatronRequestList);
	}

	/**
	 * Only AcqPatronRequestRecord entries are looked at, and the last one matching the first
	 * patron id wins; with no match the name cached from an earlier call stays, and null or empty
	 * shows as a dash.
	 */
	public String getPatronName() {
		for (int i = 0; i < patronRequests.size(); i++) {
			if (!(patronRequests.get(i) instanceof AcqPatronRequestRecord))
				continue;
			AcqPatronRequestRecord firstRequest = (AcqPatronRequestRecord) patronRequests.get(i);
			if (firstRequest.getPtnId() == this.getFirstPatron())
				patronName = firstRequest.getName();
		}
		if (patronName == null || patronName.length() == 0)
			return "-";
		else
			return patronName;
	}

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	@Override
	public String getValue(int column) {
		switch (column) {
		case 0:
			return this.getTitle();
		case 1:
			return this.getAuthor();
		case 2:
			return this.getIsn();
		case 3:
			// A year of 0 is shown as blank.
			if (this.getYear() == 0)
				return "";
			else
				return String.valueOf(this.getYear());
		case 4:
			return String.valueOf(getNumRequest());
		case 5:
			return String.valueOf(getScore());
		case 6:
			return getPatronName();
		case 7:
			// Requested mode shows the creation date; accepted, history and quotation modes show
			// the last update date.
			if (mode == MODE_REQUESTED)
				return DateOperator.toDateLocaleString(this.getCreated());
			else if (mode == MODE_ACCEPTED)
				return DateOperator.toDateLocaleString(this.getUpdated());
			else if (mode == MODE_HISTORY || mode == MODE_QUOTATION)
				return DateOperator.toDateLocaleString(this.getUpdated());
		case 8:
			if (mode == MODE_REQUESTED)
				return AcqCodes.getRequestType(this.getType());
			else if (mode == MODE_ACCEPTED)
				return this.getStaffName();
			else if (mode == MODE_HISTORY || mode == MODE_QUOTATION)
				return this.getStaffName();
		case 9:
			return AcqCodes.getRequestType(this.getType());
		case 10:
			return AcqCodes.getRequestStatus(this.getStatus());
		}
		return "";
	}

	@Override
	public Color getBackground(int row) {
		return null;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}

	@Override
	public void setChecked(boolean isChecked) {
	}

	@Override
	public int getMaxColumn() {
		// Requested and accepted modes show ten columns, so column 10, the status, appears only in
		// the other modes.
		if (mode == MODE_REQUESTED)
			return 10;
		else if (mode == MODE_ACCEPTED)
			return 10;
		return 11;
	}

	public int getRequestCountByBranch(String branchId) {
		int count = 0;
		for (int i = 0; i < patronRequests.size(); i++) {
			// Each entry's branch id must be non-null, because equals is called on it; a null
			// argument just counts nothing.
			if (patronRequests.get(i).getBranchId().equals(branchId))
				count++;
		}
		return count;
	}

}
