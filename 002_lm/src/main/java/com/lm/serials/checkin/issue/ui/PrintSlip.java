/*
 * Builds and shows two printable slips for one serial issue under one check-in order: a shelf mark
 * slip and a handling slip. Each method loads the issue, its check-in record and its check-in
 * order through ModelDbConnector. It then fills local strings from schema tables with single-key
 * lookups and passes them as named parameters to a ReportBuilder template, shown in a dialog on
 * the given shell. All strings start empty, so a lookup that finds no row, or a logged
 * SQLException, still produces a slip with those fields blank.
 */
package com.lm.serials.checkin.issue.ui;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.report.ReportBuilder;
import com.lm.serials.common.CheckInOrderRecord;
import com.lm.serials.common.CheckInRecord;
import com.lm.serials.common.IssueRecord;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

public class PrintSlip {
	
	
	/**
	 * Prints the shelf mark slip for the issue: call number, title, branch, enumeration,
	 * chronology, and the temporary and permanent shelf names in English and Thai; an orderid of
	 * -1 returns before any database access, so no dialog appears.
	 */
	public static void printShelf(Shell shell, int issueid, int orderid) {
		/* orderid == -1 mean no order associated with this shelfmark*/
		if (orderid == -1) return;
		
		DbParam db = DbConfig.getInstance();		
		String 	callnum	= "";
		String 	title	= "";
		String 	branch	= "";
		String	temp_th = "";
		String	perm_th = "";
		String	temp_en = "";
		String	perm_en = "";
		
		
		// The issue is loaded outside the try because its enumeration and chronology are read
		// again after the catch, when the report parameters are set.
		IssueRecord issue = ModelDbConnector.retrieveIssue(issueid);
		ResultSet rs = null;
		try {
			int chkinid = issue.getChkinid();
			char type = issue.getUnit_type();

			CheckInRecord checkin = ModelDbConnector.retrieveCheckIn(chkinid, type);
			// The check-in order supplies both shelf IDs, and the check-in record supplies the
			// bibliographic and holding IDs used by the later lookups.
			CheckInOrderRecord chkOrder = ModelDbConnector.retrieveCheckInOrder(chkinid, orderid);
			
			String sql1 = new StringBuilder()
				.append("SELECT EN_NAME, TH_NAME FROM ")
				.append(Config.getSchema()).append(".SHELF ")
				.append("WHERE SHELFID = ")
				.append(chkOrder.getTemp_shelf()).toString();

			// One ResultSet variable is reused for all four queries, so each is released before
			// the variable is reassigned; the finally block releases the last one opened.
			rs =  db.retrieveResultSet(sql1);
			// If the shelf ID matches several rows the last row's names are kept; if it matches
			// none, both names stay empty.
			while (rs.next()) {
				temp_en = rs.getString("EN_NAME");
				temp_th = rs.getString("TH_NAME");
			}
			db.releaseStatement(rs);
			
			String sql2 = new StringBuilder()
				.append("SELECT EN_NAME, TH_NAME FROM ")
				.append(Config.getSchema()).append(".SHELF ")
				.append("WHERE SHELFID = ")
				.append(chkOrder.getPerm_shelf()).toString();
			
			 rs = db.retrieveResultSet(sql2);
			while (rs.next()) {
				perm_en = rs.getString("EN_NAME");
				perm_th = rs.getString("TH_NAME");
			}
			db.releaseStatement(rs);
			
			String sql3 = new StringBuilder()
				.append("SELECT TITLE, CALL_NUM FROM ")
				.append(Config.getSchema()).append(".BIBBASE ")
				.append("WHERE BIBID = ")
				.append(checkin.getBibid()).toString();
			
			 rs = db.retrieveResultSet(sql3);
			while (rs.next()) {
				title = rs.getString("TITLE");
				callnum = rs.getString("CALL_NUM");
			}
			db.releaseStatement(rs);

			String sql4 = new StringBuilder()
				.append("SELECT BRANCHID FROM ")
				.append(Config.getSchema()).append(".HOLDBASE ")
				.append("WHERE HOLDID = ")
				.append(checkin.getHoldid()).toString();
			
			// The branch result set is not released inside the try; the finally block releases it
			// on both the normal and the error path.
			rs = db.retrieveResultSet(sql4);
			while (rs.next())	{	
				branch = rs.getString("BRANCHID");
			}
		}	catch(SQLException e)	{
				// Only SQLException is caught here, and after logging it the method still builds
				// the report from whatever values were read before the failure.
				Logger.getLogger(PrintSlip.class).error("An error occur.", e);
		} finally {
			db.releaseStatement(rs);
		}
		
		ReportBuilder rptBuilder = new ReportBuilder();
		rptBuilder.setJasperFile("./reporttemplate/serials/Shelfmark.jrxml");
		rptBuilder.setTemplateParam("CALLNUM", callnum);
		rptBuilder.setTemplateParam("BRANCHID", branch);
		rptBuilder.setTemplateParam("TITLE", title);
		// Enumeration is the normal and alternate values joined by a slash, so "v.5" and "no.2"
		// become "v.5/no.2".
		rptBuilder.setTemplateParam("ENUM", 
				new StringBuilder().append(issue.getNormEnum())
				.append("/").append(issue.getAltEnum()).toString());
		rptBuilder.setTemplateParam("CHRONO", issue.getChrono());
		rptBuilder.setTemplateParam("TEMP_EN", temp_en);
		rptBuilder.setTemplateParam("TEMP_TH", temp_th);
		rptBuilder.setTemplateParam("PERM_EN", perm_en);
		rptBuilder.setTemplateParam("PERM_TH", perm_th);
		// The report is generated before the dialog opens, so the template must already hold every
		// parameter set above.
		rptBuilder.generateJPReport();
		rptBuilder.showReportDlg(shell);
	}
	
	
	
	
	/**
	 * Prints the handling slip: the title, enumeration, chronology and the English and Thai
	 * handling messages for the order's handling code; an orderid of -1 returns with nothing
	 * printed.
	 */
	public static void printHandling(Shell shell, int issueid, int orderid) {
		/* orderid == -1 mean no order associated with this shelfmark*/
		if (orderid == -1) return;
		
		DbParam db = DbConfig.getInstance();		
		String 	en_msg	= "";
		String 	th_msg	= "";
		String	title = "";
		
		
		IssueRecord issue = ModelDbConnector.retrieveIssue(issueid);
		ResultSet rs = null;
		try {
			int chkinid = issue.getChkinid();
			char type = issue.getUnit_type();

			CheckInRecord checkin = ModelDbConnector.retrieveCheckIn(chkinid, type);
			CheckInOrderRecord chkOrder = ModelDbConnector.retrieveCheckInOrder(chkinid, orderid);
			
			// The handling code comes from the check-in order rather than the issue, so two orders
			// on the same check-in can print different messages.
			String sql1 = new StringBuilder()
				.append("SELECT EN_MSG, TH_MSG FROM ")
				.append(Config.getSchema()).append(".HANDLING ")
				.append("WHERE HANDLINGCODE = ")
				.append(chkOrder.getHandlingcode()).toString();

			rs =  db.retrieveResultSet(sql1);
			while (rs.next()) {
				en_msg = rs.getString("EN_MSG");
				th_msg = rs.getString("TH_MSG");
			}
			db.releaseStatement(rs);


			String sql2 = new StringBuilder()
				.append("SELECT TITLE FROM ")
				.append(Config.getSchema()).append(".BIBBASE ")
				.append("WHERE BIBID = ")
				.append(checkin.getBibid()).toString();
			
			 // This second result set is released only in the finally block, which also runs when
			 // the handling query fails.
			 rs = db.retrieveResultSet(sql2);
			while (rs.next()) {
				title = rs.getString("TITLE");
			}
		}	catch(SQLException e)	{
				Logger.getLogger(PrintSlip.class).error("An error occur.", e);
		} finally {
			db.releaseStatement(rs);
		}
		
		ReportBuilder rptBuilder = new ReportBuilder();
		rptBuilder.setJasperFile("./reporttemplate/serials/Handling.jrxml");
		rptBuilder.setTemplateParam("TITLE", title);
		rptBuilder.setTemplateParam("ENUM", 
				new StringBuilder().append(issue.getNormEnum())
				.append("/").append(issue.getAltEnum()).toString());
		rptBuilder.setTemplateParam("CHRONO", issue.getChrono());
		rptBuilder.setTemplateParam("EN_MSG", en_msg);
		rptBuilder.setTemplateParam("TH_MSG", th_msg);
		rptBuilder.generateJPReport();
		rptBuilder.showReportDlg(shell);
	}

}
