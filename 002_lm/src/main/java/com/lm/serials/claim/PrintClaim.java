/*
 * Builds and shows a printable claim letter for one vendor. The vendor's contact fields become
 * report parameters, each prefixed by a label from the English or Thai label set chosen by the
 * record's language. For each claimed issue three lookups fetch the title, the enumeration and
 * chronology, and the claim rule text, and these fill one row of a table that ReportBuilder turns
 * into the report before the table is disposed.
 */
package com.lm.serials.claim;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.report.ReportBuilder;
import com.lm.serials.common.ClaimVendorRecord;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class PrintClaim {
	/**
	 * Holds the report rows only; it is created and disposed inside each printClaim call and is
	 * never shown on its own.
	 */
	private Table table;
	
	/**
	 * Print a claim.
	 * 
	 * @param shell to use for creating new shell.
	 * @param record A vendor's claim.
	 */
	public void printClaim(Shell shell, ClaimVendorRecord record) {
		table = new Table(shell, SWT.NONE);
		
		TableColumn COLUMN_NUM = new TableColumn(table, SWT.NONE);
		COLUMN_NUM.setText("No.");
		COLUMN_NUM.setWidth(25);
		TableColumn COLUMN_TEXT = new TableColumn(table, SWT.NONE);
		// The blank header column holds the claim rule text for each issue.
		COLUMN_TEXT.setText("");
		COLUMN_TEXT.setWidth(50);
		TableColumn COLUMN_NAME = new TableColumn(table, SWT.NONE);
		COLUMN_NAME.setText("Title");
		COLUMN_NAME.setWidth(150);
		TableColumn COLUMN_ENUM = new TableColumn(table, SWT.NONE);
		COLUMN_ENUM.setText("Issue");
		COLUMN_ENUM.setWidth(100);
		TableColumn COLUMN_CHRONO = new TableColumn(table, SWT.NONE);
		COLUMN_CHRONO.setText("Date");
		COLUMN_CHRONO.setWidth(100);
		
		// Language 'e' picks the English labels and 't' the Thai ones; clone gives this call its
		// own copy of the static array.
		String[] label = new String[7];
		if (record.getLang() == 'e')
			label = ClaimVendorRecord.en_text.clone();
		else if (record.getLang() == 't')
			label = ClaimVendorRecord.th_text.clone();
		
		ReportBuilder rptBuilder = new ReportBuilder();
	    rptBuilder.setJasperFile("./reporttemplate/serials/Claim.jrxml");
	    // Label indexes 0 to 6 map in turn to name, contact, address, phone, fax, email and note.
	    rptBuilder.setTemplateParam("NAME", new StringBuilder(String.valueOf(label[0])).append(record.getName()).toString());
	    rptBuilder.setTemplateParam("CONTACT", new StringBuilder(String.valueOf(label[1])).append(record.getContact()).toString()); 
	    rptBuilder.setTemplateParam("ADDRESS", new StringBuilder(String.valueOf(label[2])).append(record.getAddress()).toString()); 
	    rptBuilder.setTemplateParam("PHONE", new StringBuilder(String.valueOf(label[3])).append(record.getPhone()).toString());
	    rptBuilder.setTemplateParam("FAX", new StringBuilder(String.valueOf(label[4])).append(record.getFax()).toString()); 
	    rptBuilder.setTemplateParam("EMAIL", new StringBuilder(String.valueOf(label[5])).append(record.getEmail()).toString()); 
	    rptBuilder.setTemplateParam("NOTE", new StringBuilder(String.valueOf(label[6])).append(record.getNote()).toString());
	    rptBuilder.setTemplateParam("PRINT_BY", LmSession.getCurrentStaff().getFullName());
	    
	    for (int i = 0; i < record.getIssues().size(); i++) {
			DbParam db = DbConfig.getInstance();
			String name = "", enume = "", chrono = "", text = "";
			
			ResultSet rs = null;
			try {
				String sql = new StringBuilder("SELECT TITLE FROM ").append(Config.getSchema())
					.append(".BIBBASE ").append("WHERE BIBID = ")
					.append(record.getIssues().get(i).getBibid()).toString();
				
				rs = db.retrieveResultSet(sql);
				while (rs.next()) {
					String temp = rs.getString("TITLE");
					// Titles of 100 characters or more are cut to their first 100 plus "...", so a
					// 130 character title prints as 103 characters; a null title stays null and is
					// blanked when the row is filled.
					if (temp == null || temp.length() < 100)
						name = temp;
					else 
						name = new StringBuilder(temp.substring(0, 100)).append("...").toString();
				}
				// Released before rs is reused for the next query, since the reference is
				// overwritten.
				db.releaseStatement(rs);
				
				String sql1 = new StringBuilder("SELECT ENUM,CHRONO FROM ")
					.append(Config.getSchema()).append(".ISSUE ")
					.append("WHERE ISSUEID = ").append(record.getIssues().get(i).getIssueid()).toString();
				
				rs = db.retrieveResultSet(sql1);
				// If several rows match, the values of the last one are kept.
				while (rs.next()) {
					enume = rs.getString("ENUM");
					chrono = rs.getString("CHRONO");
				}
				db.releaseStatement(rs);

				String sql2 = new StringBuilder("SELECT EN_FIRST_TEXT,TH_FIRST_TEXT,EN_REPEAT_TEXT,TH_REPEAT_TEXT FROM ")
					.append(Config.getSchema()).append(".CLAIMRULE ")
					.append("WHERE CLAIMRULEID = ").append(record.getIssues().get(i).getClaimruleid()).toString();  
				
				rs = db.retrieveResultSet(sql2);
				while (rs.next()) {
					// An issue already claimed at least once (claimsent above 0) gets the repeat
					// text, and a first claim gets the first text, in the record's language.
					if (record.getLang() == 'e') {
						if (record.getIssues().get(i).getClaimsent() > 0)
							text = rs.getString("EN_REPEAT_TEXT");
						else 
							text = rs.getString("EN_FIRST_TEXT");
					} else if (record.getLang() == 't') {
						if (record.getIssues().get(i).getClaimsent() > 0)
							text = rs.getString("TH_REPEAT_TEXT");
						else 
							text = rs.getString("TH_FIRST_TEXT");
					}
				}
			} catch (SQLException e) {
				// After an error the row is still added, with whatever values were read before it.
				Logger.getLogger(PrintClaim.class).error("Error in print claim process.", e);
			} finally {
				db.releaseStatement(rs);
			}
			
			TableItem ti = new TableItem(table, SWT.NONE);
			// Row numbers start at 1.
			ti.setText(0, String.valueOf(i+1));  
			ti.setText(1, text == null ? "" : text);
			ti.setText(2, name == null ? "" : name);
			ti.setText(3, enume == null ? "" : enume);
			ti.setText(4, chrono == null ? "" : chrono);
		}
	    
	    // The report is generated from the filled table and shown before the table is disposed.
	    rptBuilder.generateJPReport(table);
	    rptBuilder.showReportDlg(shell);
	    table.dispose();
	}
}
