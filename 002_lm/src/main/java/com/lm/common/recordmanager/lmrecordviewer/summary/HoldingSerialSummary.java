/*
 * Supplies the holdings part of a bibliographic record's summary: it defines nine columns, loads
 * one row per holdings record of the bib that is not marked deleted, and builds the Delete, View,
 * Edit, New and Print buttons. The handlers read cell 1 of the selected row as the holdings id.
 * View, Edit and New hand off to CheckinLoader.openTabFolder with modes 2, 1 and 0, while Delete
 * marks the record deleted, writes a revision history entry and commits. refreshButton works only
 * after createButton has run, because only createButton sets btnComposite.
 */
package com.lm.common.recordmanager.lmrecordviewer.summary;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.view.ButtonComposite;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.SaveReport;
import com.lm.common.report.ReportBuilder;
import com.lm.serials.checkin.CheckinLoader;
import com.lm.serials.common.SerialUtility;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class HoldingSerialSummary implements ISummary
{
	/**
	 * Resolved once per instance from the configured language and country; here it is only read
	 * for the Print warning.
	 */
	private ResourceBundle message = ResourceBundle.getBundle("com.lm.common.recordmanager.lmrecordviewer.summary.message.MessagesBundle", new Locale(Config.getLanguage(), Config.getCountry()));

	private ButtonComposite btnComposite;

	/**
	 * Column order must match the order of cells added in getdataTable. HoldingID sorts as a
	 * number and the vendor and coded columns sort as text. "#" and Branch get no sort
	 * registration.
	 */
	public void createTableColumn(Table table) {

		TableColumn holdOrderColumn = new TableColumn(table, SWT.NONE);
		holdOrderColumn.setWidth(50);
		holdOrderColumn.setText("#");

		TableColumn holdIDColumn = new TableColumn(table,SWT.NONE);
		holdIDColumn.setWidth(120);
		holdIDColumn.setText("HoldingID");

		TableColumn holdBranchColoumn = new TableColumn(table,SWT.NONE);
		holdBranchColoumn.setWidth(100);
		holdBranchColoumn.setText("Branch");

		TableColumn holdVendorColoumn = new TableColumn(table,SWT.NONE);
		holdVendorColoumn.setWidth(120);
		holdVendorColoumn.setText("Vendor");

		TableColumn holdRecStatusColoumn = new TableColumn(table,SWT.NONE);
		holdRecStatusColoumn.setWidth(120);
		holdRecStatusColoumn.setText("Record Status");

		TableColumn holdMatTypeColoumn = new TableColumn(table,SWT.NONE);
		holdMatTypeColoumn.setWidth(120);
		holdMatTypeColoumn.setText("Material Type");

		TableColumn holdCharCodingColoum = new TableColumn(table,SWT.NONE);
		holdCharCodingColoum.setWidth(120);
		holdCharCodingColoum.setText("Character coding");

		TableColumn holdEncodeLvlColoumn = new TableColumn(table,SWT.NONE);
		holdEncodeLvlColoumn.setWidth(120);
		holdEncodeLvlColoumn.setText("Encoding level");

		TableColumn holdItemInfoColoumn = new TableColumn(table,SWT.NONE);
		holdItemInfoColoumn.setWidth(120);
		holdItemInfoColoumn.setText("Item Info");

		TableSortColumn tableSortColumn = TableSortColumn.prepareSortTable(table, holdIDColumn);
		tableSortColumn.setColumnDigit(holdIDColumn);
		tableSortColumn.setColumnText(holdVendorColoumn);
		tableSortColumn.setColumnText(holdRecStatusColoumn);
		tableSortColumn.setColumnText(holdMatTypeColoumn);
		tableSortColumn.setColumnText(holdCharCodingColoum);
		tableSortColumn.setColumnText(holdEncodeLvlColoumn);
		tableSortColumn.setColumnText(holdItemInfoColoumn);

	}

	/**
	 * Returns an empty list when bibid is 0 or nothing matches. On an SQLException it logs the
	 * error and returns the rows read so far.
	 */
	public ArrayList<SummaryTableItem> getdataTable(int bibid) {
		ArrayList<SummaryTableItem> listTmp = new ArrayList<SummaryTableItem>();
		int i = 0;
		if (bibid != 0) {
			DbParam db = DbConfig.getInstance();
			ResultSet rs = null;
			try {
				// The left join keeps holdings that have no vendor row, and the CASE fills their
				// vendor name with 'No Vendor'. Rows whose REC_STATE is 'd' are left out.
				rs = db.retrieveResultSet("SELECT HOLDID, BRANCHID,HB.VENID,REC_STATUS,MAT_TYPE,CHAR_CODING,ENCODE_LVL,ITEM_INFO,CASE WHEN VD.CONTACT_NAME IS NULL THEN 'No Vendor' ELSE VD.CONTACT_NAME END VENDOR FROM "+ Config.getSchema() + ".HOLDBASE HB LEFT JOIN "+ Config.getSchema() + ".VENDOR VD ON HB.VENID = VD.VENID WHERE BIBID = "+ bibid + " AND HB.REC_STATE != 'd' ORDER BY HOLDID");
				
				while (rs.next()) {
					SummaryTableItem info = new SummaryTableItem();
					info.addData(Integer.toString(i + 1));
					info.addData(rs.getString("HOLDID"));
					info.addData(rs.getString("BRANCHID"));
					// A VENID of -1 shows only the vendor text. Any other id is shown with it, so
					// VENID 7 becomes "7 - " followed by the contact name.
					if(rs.getInt("VENID")!=-1){
					info.addData(rs.getString("VENID") +" - "+rs.getString("VENDOR"));
					}
					else{
					info.addData(rs.getString("VENDOR"));
					}
					// Each coded field is decoded from the first character of its stored value
					// through the holdings ('h') lookup for that field name.
					info.addData(SerialUtility.getStatusValue('h', "REC_STATUS",rs.getString("REC_STATUS").charAt(0)));
					info.addData(SerialUtility.getStatusValue('h', "MAT_TYPE",rs.getString("MAT_TYPE").charAt(0)));
					info.addData(SerialUtility.getStatusValue('h', "CHAR_CODING",rs.getString("CHAR_CODING").charAt(0)));
					info.addData(SerialUtility.getStatusValue('h', "ENCODE_LVL",rs.getString("ENCODE_LVL").charAt(0)));
					info.addData(SerialUtility.getStatusValue('h', "ITEM_INFO",rs.getString("ITEM_INFO").charAt(0)));
					i++;
					listTmp.add(info);
				}
				return listTmp;

			} catch (SQLException e) {
				Logger.getLogger(getClass()).error(e.getMessage(), e);
			} finally {
				db.releaseStatement(rs);
			}
		} else {
			System.out.println("Cannot query data: BIBID= " + bibid);
		}
		return listTmp;
	}

	public ButtonComposite createButton(final Composite parent,
			final SummaryTableItem record, final Table table,
			final CheckinLoader loaddata, final char recordtype, final int bibid) {
		// add button
		if (recordtype != ' ') {
			btnComposite = new ButtonComposite(parent, SWT.NONE, 4, 85);
			FormData formButton = new FormData();
			formButton.top = new FormAttachment(0, 0);
			formButton.bottom = new FormAttachment(0, 63);
			formButton.left = new FormAttachment(100, -375);
			formButton.right = new FormAttachment(100, -5);
			btnComposite.setLayoutData(formButton);

			// After confirmation the record is marked deleted. Only a report status of 1 leads to
			// the history entry and the commit. A successful commit returns early, and every other
			// path ends at the error dialog.
			btnComposite.addButton("&Delete", new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {

					int ask = Messenger
							.ask(parent.getShell(),
									"Delete",
									"Do you want to delete this?\nThis operation will mark a record as deleted without verifications.\nBe careful!");
					if (ask == SWT.YES) {
						SaveReport report = RecordOperator.deleteRecord(Integer.parseInt(record.getValue(1)), 'h', true);
						if (report.getStatus() == 1) {
							HistoryOperator h_operator = new HistoryOperator();
							h_operator.insertRevisionHistory('h',Integer.parseInt(record.getValue(1)),LmSession.getCurrentStaff().getStaffId(), 'd', 0, false);
							DbParam db = DbConfig.getInstance();
							try {
								db.commit();
								return;
							} catch (SQLException e1) {
									// A failed commit is logged without the exception and then
									// falls through to the same error dialog as a failed delete.
									Logger.getLogger(this.getClass()).error("Cannot delete h"+ record.getValue(1));
							} 
						}
						Messenger.error(
										HoldingSerialSummary.this.btnComposite.getShell(),
										"Cannot delete h"+ record.getValue(1)+ ", please try again later.");
					}

				}
			});

			btnComposite.addButton("&View", new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Mode 2 opens the selected holdings record for viewing.
					loaddata.openTabFolder(recordtype, Integer.parseInt(record.getValue(1)),bibid,2);
				}
			});

			btnComposite.addButton("&Edit", new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Mode 1 opens the same record for editing.
					loaddata.openTabFolder(recordtype, Integer.parseInt(record.getValue(1)),bibid,1);
				}
			});

			btnComposite.addButton("&New", new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Id 0 with mode 0 opens a new holdings record for this bib.
					loaddata.openTabFolder(recordtype, 0,bibid,0);
				}

			});

			btnComposite.addButton("&Print", new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The report is generated from the current table rows. An empty table shows a
					// warning instead.
					if(table.getItemCount()>0){
						ReportBuilder rptBuilder= new ReportBuilder();
						rptBuilder.setJasperFile("./reporttemplate/serials/Summary_Holding.jrxml");
						rptBuilder.setTemplateParam("PRINT_BY", LmSession.getCurrentStaff().getFullName());
						rptBuilder.generateJPReport(table);
						rptBuilder.showReportDlg(parent.getShell());
					}else{
						Messenger.warn(parent.getShell(),message.getString("PrintNoRecord"));
					}
				}
			});

			parent.layout();
		}
		return btnComposite;
	}

	/**
	 * Every call sets each button's state anew. Delete, View and Edit need both their permission
	 * and a non-empty row, New needs only its permission, and Print is always enabled.
	 */
	public void refreshButton(SummaryTableItem record) {
		btnComposite.setEnableBtn("&Delete",LmSession.hasPermission(123)
						&& record.getMaxColumn() != 0);
		btnComposite.setEnableBtn("&View", LmSession.hasPermission(121)
						&& record.getMaxColumn() != 0);
		btnComposite.setEnableBtn("&Edit", LmSession.hasPermission(122)
						&& record.getMaxColumn() != 0);
		btnComposite.setEnableBtn("&New", LmSession.hasPermission(120));
		btnComposite.setEnableBtn("&Print", true);
	}

	public char getRecordType() {
		return 'h';
	}

	public String getTitleCombo() {
		return "Holdings";
	}

}
