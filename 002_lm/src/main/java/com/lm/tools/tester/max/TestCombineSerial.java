/*
 * Holds two manual serials checks. main runs func1 and prints any exception's stack trace before a
 * closing line. main2 loads two issue rows and builds a compressed 86x holdings field from them
 * and their check-in record. It then splits that field back into enumeration, alternative
 * enumeration and chronology and prints the display strings. sf8Comparator orders tag rows by
 * subfield 8.
 */
package com.lm.tools.tester.max;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.serials.common.CheckInRecord;
import com.lm.serials.common.IssueRecord;
import com.lm.serials.common.SerialUtility;
import com.lm.serials.holdings.common.HoldingsIssue;
import com.lm.serials.holdings.common.IssuePattern;
import com.lm.serials.holdings.common.MARCHoldingsCompression;
import com.lm.serials.holdings.display.HoldingsDisplay;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import org.apache.log4j.Logger;
import org.marc4j.marc.DataField;

public class TestCombineSerial {

	/**
	 * Compares subfield 8 as a number, not as text: "1.10" parses to 1.1 and so sorts before
	 * "1.2". Non-numeric data makes parseDouble throw NumberFormatException out of compare.
	 */
	static Comparator<MarcTagDb> sf8Comparator = new Comparator<MarcTagDb>() {
		@Override
		public int compare(MarcTagDb m1, MarcTagDb m2) {
			double m1sf8 = Double.parseDouble(m1.getData("8"));
			double m2sf8 = Double.parseDouble(m2.getData("8"));
			if (m1sf8 == m2sf8) return 0;
			else if (m1sf8 > m2sf8) return 1;
			else return -1;
		}
	};

	// Tries a substring that runs past the end of the test string
	private void func1() throws Exception {
		String test_string = "test 12 char";
		String token = test_string.substring(6, 15);
		System.out.println(token);
	}

	public static void main (String args[]) {
		
		try {
			// substring(6, 15) on a 12-character string throws StringIndexOutOfBoundsException,
			// which the catch prints; the closing line still runs.
			new TestCombineSerial().func1();
		} catch (Exception e) {
			System.out.print("Exception occur: ");
			e.printStackTrace();
		}
		
		System.out.println("Graceful exit");
		
	}

	public static void main2 (String args[]) {
		try {
			// Config must be initialized before getSchema and DbConfig are used; a failure is only
			// printed and the query still runs.
			Config.initial('d');
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// update_result acts as a flag: 1 after issues load, -1 on SQL failure, 0 when no check-in
		// record exists; only a positive value leads to output.
		int update_result = 0;
		DbParam db = DbConfig.getInstance();
		String sql = "select HOLDID, BRANCHID from " + Config.getSchema() + ".HOLDBASE where bibid = 1194260";
		ResultSet rs = null;
		ArrayList<IssueRecord> issues = null;
		try {
			// issues.get(0) below needs at least one of these ids to exist; its check-in id, unit
			// type and subfield 8 link and sequence drive the whole build.
			sql = "select * from " + Config.getSchema() + ".ISSUE WHERE ISSUEID in (1008846,1008847) order by order asc";
			rs = db.retrieveResultSet(sql);
			issues = ModelInitializer.setModel(rs, IssueRecord.class);
			update_result = 1;
		} catch (SQLException e) {
			Logger.getLogger(TestCombineSerial.class).error("Error occur.", e);
			update_result = -1;
		} finally {
			db.releaseStatement(rs);
		}

		String newTag86x = "";
		String boundEnum = "";
		String boundAltEnum = "";
		String boundChrono = "";

		if (update_result > 0) {
			CheckInRecord chkinrec = ModelDbConnector.retrieveCheckIn(issues.get(0).getChkinid(), issues.get(0).getUnit_type());
			if (chkinrec != null) {
				String tag86x = SerialUtility.getTag86xByUnitType(issues.get(0).getUnit_type());
				HoldingsIssue[] holdIss = SerialUtility.createHoldingIssGrp(tag86x, issues, chkinrec).clone();
				DataField compressedDF = MARCHoldingsCompression.createDataField(
						holdIss,
						tag86x,
						' ',
						' ',
						String.valueOf(issues.get(0).getLink_sf8()),
						String.valueOf(issues.get(0).getSeq_sf8()));
				// Whitespace inside subfield data is stripped too, and empty matches remove
				// nothing, so "[ab, cd]" becomes "abcd".
				newTag86x = compressedDF.getSubfields().toString().replaceAll("[\\s,\\[\\]]*", ""); // Remove any spaces, commas, and square brackets

				IssuePattern issuePattern = IssuePattern.parseIssuePatternFromString(chkinrec.getMarc_85x());
				String[] enumeration = SerialUtility.getEnumeration(tag86x, newTag86x).clone();
				String[] altEnumeration = SerialUtility.getAltEnumeration(tag86x, newTag86x).clone();
				String[] chronology = SerialUtility.getChronology(tag86x, newTag86x).clone();
				// The expected date is shifted by the check-in's shift days before the holdings
				// issue is built from the parsed pattern.
				Date publishDate = SerialUtility.getPublishDate(issues.get(0).getExpected(), chkinrec.getShiftday()).getTime();

				HoldingsIssue holdIssue = HoldingsIssue.createHoldingsIssue(
						issuePattern,
						publishDate,
						enumeration,
						altEnumeration);
				holdIssue.setChronology(chronology);
				boundEnum = HoldingsDisplay.getEnumDisplay(
						holdIssue,
						holdIssue.getLevelsOfEnumeration());
				boundAltEnum = HoldingsDisplay.getAltEnumDisplay(
						holdIssue,
						holdIssue.getLevelsOfAltEnumeration());
				boundChrono = HoldingsDisplay.getChronoDisplay(
						holdIssue,
						null,
						holdIssue.getLevelsOfChronology(),
						chkinrec.getCombine_option());
				
				update_result = 1;
			} else {
				update_result = 0;
			}
		
			if (update_result > 0) {
				if (update_result > 0) {
					System.out.println("Enum: " + boundEnum);
					System.out.println("AltEnum: " + boundAltEnum);
					System.out.println("Chrono: " + boundChrono);
				}
			}
		}
	}

}
