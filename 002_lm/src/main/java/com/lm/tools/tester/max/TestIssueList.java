/*
 * Prints the issue list of each active check-in on one bibliographic record, formatted as the
 * delimited text a DisplayIssueRecord carries. main first gathers check-in id, branch and unit
 * type. For each check-in, it loads shelf names into the shared static maps, opens an issue list
 * session and turns every issue and copy into text. loadShelfInfo must run before each check-in's
 * text is built, since it clears and refills both maps.
 */
package com.lm.tools.tester.max;

import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.serials.common.IssueCopyRecord;
import com.lm.serials.common.IssueListRecord;
import com.lm.serials.common.IssueListSession;
import com.lm.serials.common.IssueRecord;
import com.lm.serials.common.SerialUtility;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.apache.log4j.Logger;

public class TestIssueList {

	/**
	 * Keyed by check-in order id with shelf names as values; only the rows of the latest
	 * loadShelfInfo call are held.
	 */
	private static HashMap<Integer, String> permShelfMap;
	private static HashMap<Integer, String> tempShelfMap;

	public static void main (String args[]) {
		
		try {
			Config.initial('d');
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		permShelfMap = new HashMap<Integer, String>();
		tempShelfMap = new HashMap<Integer, String>();
		
		String separator = ",";
		String subSeparator = "|";
		// LmConfig value 13 gives the shelf days; with 30, copies received more than 30 days
		// before now show their permanent shelf, newer ones their temporary shelf.
		int shelfDays = Integer.parseInt(LmConfig.getValue(13));
		Calendar today = GregorianCalendar.getInstance(Locale.US);
		today.add(Calendar.DAY_OF_MONTH , -shelfDays);
		Date changeShelfDate = new Date(today.getTimeInMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy",Locale.US);
		
		DisplayIssueRecord[] records;
		ArrayList<DisplayIssueRecord> displayIssues = new ArrayList<DisplayIssueRecord>();
		ArrayList<String> branchids = new ArrayList<String>();
		ArrayList<Character> unit_types = new ArrayList<Character>();

		DbParam db = DbConfig.getInstance();
		ArrayList<Integer> chkinids = new ArrayList<Integer>();
		String sql = "select hb.BRANCHID, ci.CHKINID, ci.UNIT_TYPE from " + 
				Config.getSchema() + ".HOLDBASE hb join " + Config.getSchema() + 
				".CHECKIN ci on hb.HOLDID = ci.HOLDID where ci.STATUS = 'a' AND hb.bibid = 1100190";
		ResultSet rs = null;
			try {
				rs = db.retrieveResultSet(sql);
				// Index i of chkinids, branchids and unit_types describes the same check-in, which
				// the loop below relies on.
				while (rs.next()) {
					chkinids.add(Integer.valueOf(rs.getInt("CHKINID")));
					branchids.add(rs.getString("BRANCHID"));
					unit_types.add(Character.valueOf(rs.getString("UNIT_TYPE").charAt(0)));
				}						
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.releaseStatement(rs);
			}				
		for (int i=0; i<chkinids.size(); i++) {
			loadShelfInfo(chkinids.get(i), 't');
			IssueListRecord issueList = new IssueListRecord(chkinids.get(i));
			// The record made on the line above is replaced by the session's record; a null result
			// skips this check-in.
			IssueListSession.loadNewSession(chkinids.get(i), unit_types.get(i));
			issueList = IssueListSession.getIssueListRecord();
			if(issueList != null) {
				ArrayList<IssueRecord> issues = issueList.getIssues();
				// Each copy adds its shelf, '|', a chronology line when present, the enumeration
				// with " C.n" when the issue has several copies, status text and the show date as
				// dd MMM yyyy, on separate lines; copies are split by a blank line, then '|', the
				// public note or null, '|' and the status char follow, and issues are joined by
				// ','.
				StringBuffer body = new StringBuffer();
				for(int j=0; j<issues.size(); j++) {
					IssueRecord issue = issues.get(j);
					String publicNote = SerialUtility.getPublicNote(SerialUtility.getTag86xByUnitType(issue.getUnit_type()),issue.getMarc_86x());
					// Stays 'e' unless some copy has status 'a' or 'b', which makes it 'a'.
					char issueStatus = 'e';
					ArrayList<IssueCopyRecord> issueCopys = issue.getIssuecopies();
					for(int k=0; k<issueCopys.size(); k++) {
						IssueCopyRecord issueCopy = issueCopys.get(k);
						switch (issueCopy.getStatus()) {
						case 'a':
						case 'b':
							issueStatus = 'a';
							break;
						}
						if(issueCopy.getStatus() == 'a' || issueCopy.getStatus() == 'b') {
							if(issueCopy.getReceived().before(changeShelfDate)) {
								// An order id missing from the map yields null, which StringBuffer
								// appends as the text null.
								body.append(permShelfMap.get(issueCopy.getOrderid()));
							}else {
								body.append(tempShelfMap.get(issueCopy.getOrderid()));
							}
						}else {
							body.append("null");
						}
						body.append(subSeparator);	
						if(issue.getChrono().length() > 0){
							body.append(issue.getChrono());
							body.append("\n");
						}
						body.append(issue.getNormEnum());
						if(issue.getNum_copy() > 1){
							body.append(" C." + issueCopy.getCopy_num());
						}
						body.append("\n");
						body.append(issueCopy.getStatusDisplay());
						body.append("\n");
						body.append(sdf.format(issueCopy.getShowdate()));
						if(k != issueCopys.size()-1) {
							body.append("\n\n");
						}
					}
					body.append(subSeparator);
					if(publicNote.length() > 0){
						body.append(publicNote);
					}else {
						body.append("null");
					}
					body.append(subSeparator);
					body.append(issueStatus);
					if(j != issues.size()-1) {
						body.append(separator);
					}
				}
				DisplayIssueRecord displayIssue = new DisplayIssueRecord(branchids.get(i));
				displayIssue.setUnittype(unit_types.get(i));
				displayIssue.setIssues(body.toString());
				displayIssues.add(displayIssue);
			}
		}
		if(displayIssues.size() > 0){
			records = displayIssues.toArray(new DisplayIssueRecord[displayIssues.size()]);
		}else {
			// With no issue list built, records holds one entry whose branch id and unit type are
			// both '-'.
			records = new DisplayIssueRecord[1];
			records[0] = new DisplayIssueRecord("-");
			records[0].setUnittype('-');
		}
		for(int i=0; i<displayIssues.size(); i++) {
			DisplayIssueRecord displayIssue = displayIssues.get(i);
			System.out.println(displayIssue.getBranchid() + ", " + displayIssue.getUnittype() + ": " + displayIssue.getIssues());
		}
	}
	
	/**
	 * Get new shelf information
	 * @param chkinid
	 * @param locale
	 */
	private static void loadShelfInfo(int chkinid, char locale) {

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		String sql = null;
		String name_col = "";
		// 't' selects the TH_NAME column; any other char selects EN_NAME.
		if (locale == 't') name_col = "TH_NAME";
		else name_col = "EN_NAME";
		sql = "select co.ORDERID, sh." + name_col + " as NAME from " + Config.getSchema() + ".CHECKINORDER co join " +
						Config.getSchema() + ".SHELF sh on co.PERM_SHELF = sh.SHELFID where CHKINID = " + chkinid;

		// Clearing first means a failed query leaves the maps empty or partly filled instead of
		// holding the previous check-in's shelves.
		permShelfMap.clear();
		tempShelfMap.clear();

		try {
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				permShelfMap.put(rs.getInt("ORDERID"), rs.getString("NAME"));
			}
			// The first result set is released before rs is reused; the finally block releases the
			// second.
			db.releaseStatement(rs);
			sql = "select co.ORDERID, sh." + name_col + " as NAME from " + Config.getSchema() + ".CHECKINORDER co join " +
						Config.getSchema() + ".SHELF sh on co.TEMP_SHELF = sh.SHELFID where CHKINID = " + chkinid;
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				tempShelfMap.put(rs.getInt("ORDERID"), rs.getString("NAME"));
			}
		} catch (Exception e) {
			Logger.getLogger(TestIssueList.class).error("Error while getting shelf info", e);
		} finally {
			db.releaseStatement(rs);
		}
	}

}
