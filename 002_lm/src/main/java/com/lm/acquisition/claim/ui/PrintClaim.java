/*
 * Builds and shows a printable claim report for one vendor through ReportBuilder and the
 * Claim.jrxml template. Header parameters combine a language-specific label with each vendor field
 * from the record. For every issue in the record, three queries fetch the title, the resource type
 * with PO and acquisition method, and the claim message text. Each issue becomes one row in a
 * temporary SWT table, and that table is the data ReportBuilder turns into the report. After the
 * report dialog returns, the table is disposed.
 */
package com.lm.acquisition.claim.ui;

import com.lm.acquisition.common.AcqCodes;
import com.lm.acquisition.common.record.AcqMethodRecord;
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
	 * Replaced on each printClaim call and disposed at its end; it only carries rows for
	 * generateJPReport.
	 */
	private Table table;

	public void printClaim(final Shell shell, final ClaimVendorRecord record) {
		/* Table for printing */
		table = new Table(shell, SWT.NONE);

		// Number column
		TableColumn COLUMN_NUM = new TableColumn(table, SWT.NONE);
		COLUMN_NUM.setText("No.");
		COLUMN_NUM.setWidth(25);

		// Claim message column
		TableColumn COLUMN_TEXT = new TableColumn(table, SWT.NONE);
		COLUMN_TEXT.setText("Claim Message");
		COLUMN_TEXT.setWidth(70);

		// Title column
		TableColumn COLUMN_NAME = new TableColumn(table, SWT.NONE);
		COLUMN_NAME.setText("Title");
		COLUMN_NAME.setWidth(150);

		// Resource Type column
		TableColumn COLUMN_RESTYPE = new TableColumn(table, SWT.NONE);
		COLUMN_RESTYPE.setText("Resource Type");
		COLUMN_RESTYPE.setWidth(80);

		// PO ID column
		TableColumn COLUMN_POID = new TableColumn(table, SWT.NONE);
		COLUMN_POID.setText("PO ID");
		COLUMN_POID.setWidth(50);

		// Acquisition method column
		TableColumn COLUMN_ACQMETHOD = new TableColumn(table, SWT.NONE);
		COLUMN_ACQMETHOD.setText("Acquisition Method");
		COLUMN_ACQMETHOD.setWidth(100);

		/* Header Language for Vendor Information */
		String[] label = new String[7];
		// The language flag is 'e' for English and 't' for Thai; label entries 0 to 6 are the
		// prefixes for name, contact, address, phone, fax, email and note.
		if (record.getLang() == 'e') {
			label = ClaimVendorRecord.en_text.clone();
		} else if (record.getLang() == 't') {
			label = ClaimVendorRecord.th_text.clone();
		}
	
		ReportBuilder rptBuilder = new ReportBuilder();
		rptBuilder.setJasperFile("./reporttemplate/acquisition/Claim.jrxml");

		// Each parameter is the label followed directly by the vendor value, with no separator
		// added here.
		rptBuilder.setTemplateParam("NAME",
				new StringBuilder(String.valueOf(label[0])).append(record.getName()).toString());
		rptBuilder.setTemplateParam("CONTACT",
				new StringBuilder(String.valueOf(label[1])).append(
						record.getContact() ).toString());
		rptBuilder.setTemplateParam("ADDRESS",
				new StringBuilder(String.valueOf(label[2])).append(
						record.getAddress()).toString());
		rptBuilder
				.setTemplateParam("PHONE",
						new StringBuilder(String.valueOf(label[3])).append(
								record.getPhone()).toString());
		rptBuilder.setTemplateParam("FAX",
				new StringBuilder(String.valueOf(label[4])).append(
						record.getFax()).toString());
		rptBuilder.setTemplateParam("EMAIL",
				new StringBuilder(String.valueOf(label[5])).append(
						record.getEmail()).toString());
		rptBuilder.setTemplateParam("NOTE",
				new StringBuilder(String.valueOf(label[6])).append(
						record.getNote()).toString());
		// The printer's name comes from the staff member in the current session.
		rptBuilder.setTemplateParam("PRINT_BY",
				LmSession.getCurrentStaff().getFullName());

		for (int i = 0; i < record.getIssues().size(); i++) {
			DbParam db = DbConfig.getInstance();
			String name = "";
			String resTypeDesc = "";
			String text = "";
			String poid = "";
			String acqMethod = "";

			ResultSet rs = null;
			try {
				// To get Title via BIBID
				String sql = new StringBuilder("SELECT TITLE FROM ")
						.append(Config.getSchema()).append(".BIBBASE ")
						.append("WHERE BIBID = ")
						.append(record.getIssues().get(i).getBibid()).toString();

				rs = db.retrieveResultSet(sql);
				while (rs.next()) {
					String temp = rs.getString("TITLE");
					// Titles of 100 or more characters are cut to 100 plus "...". A 120-character
					// title becomes 103 characters, and an exactly 100-character title also
					// becomes 103. When several rows match, the last one wins.
					if (temp == null || temp.length() < 100) {
						name = temp;
					} else {
						name = new StringBuilder(temp.substring(0, 100)).append("...").toString();
					}
				}
				db.releaseStatement(rs);

				// To get Resource Type
				String sqlResDesc = "";
				// Any language other than 'e' selects the Thai description here, whereas the
				// header labels require exactly 't'.
				if (record.getLang() == 'e') {
					sqlResDesc = " rs.EN_DESC ";
				} else {
					sqlResDesc = " rs.TH_DESC ";
				}
				String sql1 = new StringBuilder("select ")
						.append(sqlResDesc)
						.append(" RES_DESC, po.POID, po.ACQMTHID from ")
						.append(Config.getSchema()).append(".ORDER o JOIN ")
						.append(Config.getSchema())
						.append(".PO po ON o.POID = po.POID JOIN ")
						.append(Config.getSchema())
						.append(".RESOURCE_TYPE rs ON o.RESTYPE = rs.RESTYPECODE ")
						.append("WHERE o.ORDERID = ")
						.append(record.getIssues().get(i).getOrderid()).toString();

				rs = db.retrieveResultSet(sql1);
				// Only the first matching row is used; with no match, resource type, PO id and
				// acquisition method stay empty strings.
				if (rs.next()) {
					resTypeDesc = rs.getString("RES_DESC");
					// getInt returns 0 for SQL NULL, so a missing PO id prints as "0".
					poid = String.valueOf(rs.getInt("POID"));
					AcqMethodRecord acqMethodRecord = AcqCodes.getAcqMethd(rs.getInt("ACQMTHID"));
					if (record.getLang() == 'e') {
						acqMethod = acqMethodRecord.getEn_desc();
					} else {
						acqMethod = acqMethodRecord.getTh_desc();
					}	
				}
				db.releaseStatement(rs);

				// To get Claim Text via CLAIMRULEID
				String sql2 = new StringBuilder("SELECT EN_FIRST_TEXT,TH_FIRST_TEXT,EN_REPEAT_TEXT,TH_REPEAT_TEXT FROM ")
						.append(Config.getSchema()).append(".CLAIMRULE ")
						.append("WHERE CLAIMRULEID = ")
						.append(record.getIssues().get(i).getClaimruleid()).toString();

				rs = db.retrieveResultSet(sql2);
				while (rs.next()) {
					if (record.getLang() == 'e') {
						// A claim already sent at least once gets the repeat text; otherwise it
						// gets the first text. A language other than 'e' or 't' leaves the text
						// empty.
						if (record.getIssues().get(i).getClaimsent() > 0) {
							text = rs.getString("EN_REPEAT_TEXT");
						} else {
							text = rs.getString("EN_FIRST_TEXT");
						}
					} else if (record.getLang() == 't') {
						if (record.getIssues().get(i).getClaimsent() > 0) {
							text = rs.getString("TH_REPEAT_TEXT");
						} else {
							text = rs.getString("TH_FIRST_TEXT");
						}
					}
				}
			} catch (SQLException e) {
				// The row for this issue is still added, holding whatever fields were read before
				// the failure.
				Logger.getLogger(PrintClaim.class).error("Error in print claim process.", e);
			} finally {
				// Releases the last result set; the earlier two are released inline before rs is
				// reassigned.
				db.releaseStatement(rs);
			}

			TableItem ti = new TableItem(table, SWT.NONE);
			// Row numbers are 1-based; null title or claim text from the database is shown as an
			// empty cell.
			ti.setText(0, String.valueOf(i + 1));
			ti.setText(1, text == null ? "" : text);
			ti.setText(2, name == null ? "" : name);
			ti.setText(3, resTypeDesc);
			ti.setText(4, poid);
			ti.setText(5, acqMethod);
		}

		// The report must be generated while the table still exists, so disposal comes only after
		// the report dialog returns.
		rptBuilder.generateJPReport(table);
		rptBuilder.showReportDlg(shell);
		table.dispose();
	}
}
