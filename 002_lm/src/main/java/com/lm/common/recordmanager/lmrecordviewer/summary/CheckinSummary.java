/*
 * Supplies the check-in part of a bibliographic record's summary: it defines the table columns,
 * loads one row per check-in card (unit type 'b') of the record, and builds the action buttons for
 * the selected row. Row cells are positional, so the button handlers read cell 1 as the check-in
 * id and cell 3 as the status text, in the order getdataTable adds them. refreshButton works only
 * after createButton has run, because only createButton sets btnComposite. Actions that return a
 * non-negative result trigger a summary-wide refresh through setRefresh.
 */
package com.lm.common.recordmanager.lmrecordviewer.summary;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.view.ButtonComposite;
import com.lm.common.recordmanager.lock.RecordLockOperator;
import com.lm.common.report.ReportBuilder;
import com.lm.serials.checkin.CheckinLoader;
import com.lm.serials.checkin.ui.CreateCheckInDialog;
import com.lm.serials.checkin.ui.CreateCheckInRecordDialog;
import com.lm.serials.common.CheckInRecord;
import com.lm.serials.common.SerialUtility;
import com.lm.serials.holdings.common.MARCHoldingsConstant;
import com.lm.serials.holdings.pattern.PatternList;
import com.lm.serials.impl.ActivateWorkflow;
import com.lm.serials.impl.DeactivateWorkflow;
import com.lm.serials.impl.DeleteCheckinWorkflow;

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

public class CheckinSummary implements ISummary
{

	/**
	 * Resolved once per instance from the configured language and country; here it is only read
	 * for the empty-table warning of the Print button.
	 */
	private ResourceBundle message = ResourceBundle.getBundle("com.lm.common.recordmanager.lmrecordviewer.summary.message.MessagesBundle", new Locale(Config.getLanguage(), Config.getCountry()));
	/**
	 * Set only by createButton and then used by refreshButton to enable, disable or switch
	 * buttons.
	 */
	private ButtonComposite btnComposite;
	

	/**
	 * Column order must match the order in which getdataTable adds cells to each row. The record
	 * number and issue count columns sort as numbers, branch, status and frequency sort as text,
	 * and the "#" column gets no sort registration.
	 */
	public void createTableColumn(Table table) {

		// add column
		TableColumn chkinOrderColumn = new TableColumn(table,SWT.NONE);
		chkinOrderColumn.setWidth(50);
		chkinOrderColumn.setText("#");

		TableColumn recordNumberColumn = new TableColumn(table,SWT.NONE);
		recordNumberColumn.setWidth(120);
		recordNumberColumn.setText("Record number");
			
		TableColumn branchColumn = new TableColumn(table,SWT.NONE);
		branchColumn.setWidth(100);
		branchColumn.setText("Branch");
			
		TableColumn recordStatusColumn = new TableColumn(table,SWT.NONE);
		recordStatusColumn.setWidth(100);
		recordStatusColumn.setText("Status");
				
		TableColumn frequencyColumn = new TableColumn(table,SWT.NONE);
		frequencyColumn.setWidth(120);
		frequencyColumn.setText("Frequency");
				
		TableColumn issueColumn = new TableColumn(table,SWT.NONE);
		issueColumn.setWidth(100);
		issueColumn.setText("#Issue");

		TableSortColumn tableSortColumn = TableSortColumn.prepareSortTable(table, recordNumberColumn);
		tableSortColumn.setColumnDigit(recordNumberColumn);
		tableSortColumn.setColumnText(branchColumn);
		tableSortColumn.setColumnText(recordStatusColumn);
		tableSortColumn.setColumnText(frequencyColumn);
		tableSortColumn.setColumnDigit(issueColumn);
		
	}

	/**
	 * Returns an empty list when bibid is 0 or the record has no check-in cards. On an
	 * SQLException it logs the error and returns the rows gathered before the failure.
	 */
	public ArrayList<SummaryTableItem> getdataTable(int bibid) {
		
		ArrayList<SummaryTableItem> listTmp = new ArrayList<SummaryTableItem>();
		int i = 0;
		if(bibid != 0)
		{
			DbParam db = DbConfig.getInstance();
			ResultSet rs = null;

			try 
			{
				// Only unit type 'b' cards are read. The ORDER BY makes the running "#" number
				// follow check-in id order.
				rs = db.retrieveResultSet("SELECT CHKINID ,BRANCHID ,STATUS ,MARC_85X FROM " + Config.getSchema() + ".CHECKIN WHERE BIBID=" + bibid + " AND UNIT_TYPE= 'b' ORDER BY CHKINID");

				while(rs.next())
				{
					// initialize value
					int chkinID = 0;
					int numissue = 0;
					String frequency = "";
					
					SummaryTableItem info = new SummaryTableItem();
					// The running number starts at 1, so the third card gets "3".
					info.addData(Integer.toString(i + 1));
					chkinID = rs.getInt("CHKINID");
					// Each row runs its own count query on ISSUE, so loading N cards costs N+1
					// queries.
					numissue = getCountIssue(chkinID);
					frequency = getFrequency(rs.getString("MARC_85X"));
					info.addData(String.valueOf(chkinID));
					info.addData(rs.getString("BRANCHID"));
					// A null STATUS becomes an empty cell. The Deactivate handler and
					// refreshButton treat an empty cell as an inactive card and offer activation.
					if(rs.getString("STATUS") != null)
					{
						info.addData(CheckInRecord.getCheckinStatusValue(rs.getString("STATUS").charAt(0)));
					}
					else
					{
						info.addData("");
					}
					info.addData(frequency);
					info.addData(String.valueOf(numissue));
					i++;
					listTmp.add(info);
				}
				return listTmp;

			} catch (SQLException e) {
				Logger.getLogger(getClass()).error(e.getMessage(), e);
			} 
			finally
			{
				// Runs on every path, including the early return inside the try block.
				db.releaseStatement(rs);
			}
		}		
		else
		{
			System.out.println("Cannot query data: BIBID= "+ bibid);
		}
		return listTmp;
	}
	
	// get frequency
	private String getFrequency(String marc85x)
	{
		// Turns the MARC 85X text into a frequency label from the character that follows "$w": a
		// digit gives "<number> / year", any other character gives the label at its position in
		// PatternList.freList.
		int location$w = 0;
		char marc_w = ' ';
		int index = 0;
		String freDisplay = "";
		// Empty input gives an empty label.
		if(marc85x.equals(""))
		{
			return freDisplay;
		}
		location$w = marc85x.indexOf("$w"); 
		// Requires at least one character after "$w". For example, "$w" alone has length 2, and
		// 0+3 > 2, so the method returns "".
		if(location$w == -1 || location$w + 3 > marc85x.length())
		{
			return freDisplay;
		}
		marc_w = marc85x.substring(location$w+2, location$w+3).charAt(0);
		// The character's position in FREQ_SET selects the label at the same position in freList.
		for (int i = 0; i < MARCHoldingsConstant.FREQ_SET.length; i++) {
			if (MARCHoldingsConstant.FREQ_SET[i] == marc_w) {
				index = i;
				break;
			}
		}
		// check if the frequency is number
		if (Character.isDigit(marc_w)) {
			// Numeric frequency: takes the text after "$w" up to the next "$". For example,
			// "$w12$xabc" gives "12 / year". Without a later "$" the whole remainder is used.
			String temp = marc85x.substring(marc85x.indexOf("$w") + 2);
			if (temp.indexOf("$") == -1) {
				freDisplay = temp + " / year";
				return freDisplay;
			}
			freDisplay = temp.substring(0, temp.indexOf("$")) + " / year";
		} else {
			freDisplay = PatternList.freList[index];
		}
		return freDisplay;
	}

	/**
	 * Counts the 'b' issues attached to one check-in card. Returns 0 for id 0 or when the query
	 * fails.
	 */
	private int getCountIssue(int chkid)
	{
		int countIssue = 0;
		if (chkid != 0) {
			DbParam db = DbConfig.getInstance();
			ResultSet rs = null;
			try {
				rs = db.retrieveResultSet("SELECT COUNT(ISSUEID) AS NUM_ISSUE FROM " + Config.getSchema() + ".ISSUE WHERE CHKINID=" + chkid+ " AND UNIT_TYPE= 'b'");
				while (rs.next()) {
					countIssue = rs.getInt("NUM_ISSUE");
				}
				return countIssue;
			} catch (SQLException e) {
				Logger.getLogger(getClass()).error(e.getMessage(), e);
			} finally {
				db.releaseStatement(rs);
			}
		}
		return countIssue;
	}

	/**
	 * A blank record type adds no buttons and returns whatever btnComposite already held, which is
	 * null if no earlier call set it. The handlers read the record's cells only when a button is
	 * clicked.
	 */
	public ButtonComposite createButton(final Composite parent,final SummaryTableItem record,final Table table,final CheckinLoader loaddata,final char recordtype, final int bibid) {

		// add button
		if(recordtype != ' ')
		{
			btnComposite = new ButtonComposite(parent,SWT.NONE,4,85);
			// Places the button area at the top of the parent, 63 pixels high and 370 pixels wide,
			// ending 5 pixels from the right edge.
			FormData formButton = new FormData();
			formButton.top = new FormAttachment(0, 0);
			formButton.bottom = new FormAttachment(0, 63);
			formButton.left = new FormAttachment(100, -375);
			formButton.right = new FormAttachment(100, -5);
			btnComposite.setLayoutData(formButton);		
				
			btnComposite.addButton("&Delete", new SelectionAdapter() {
				public void widgetSelected (SelectionEvent e) {
					int chkinid = Integer.parseInt(record.getValue(1));
					// The card must pass the deletable check, then the lock check, then the user's
					// confirmation, in that order, before the delete workflow runs.
					if(SerialUtility.checkinDeletable(chkinid))
					{
						if(!RecordLockOperator.isRecordLock(chkinid, 'c'))
						{
							int ask = Messenger.ask(parent.getShell(), "Delete", "Do you want to delete the check in record? This cannot be undone.");
							if (ask == SWT.YES)
							{
								DeleteCheckinWorkflow delete = new DeleteCheckinWorkflow();
								int check = delete.delete(chkinid);
								setRefresh(check);
							}
						}
						else
						{
							Messenger.error(parent.getShell(), "recordmanager.lmrecordviewer", "Record has been locked, cannot delete.");
						}
					}
					else
					{
						Messenger.error(parent.getShell(), "recordmanager.lmrecordviewer", "This card is still active or there is some issue still in this card.");
					}
				}
			});

			btnComposite.addButton("&View", new SelectionAdapter() {
				public void widgetSelected (SelectionEvent e) {
					// Opens the card in tab mode 2, the same mode the holdings View button uses.
					loaddata.openTabFolder(recordtype, Integer.parseInt(record.getValue(1)),bibid,2);
				}
			});

			btnComposite.addButton("&Edit", new SelectionAdapter() {
				public void widgetSelected (SelectionEvent e) {
					int chkinid = Integer.parseInt(record.getValue(1));
					// A card that is already locked is refused outright. Otherwise a write lock
					// must be obtained before the edit dialog opens.
					if(RecordLockOperator.isRecordLock(chkinid, recordtype))
					{
						Messenger.error(parent.getShell(), "Record is locked.");
						return;
					}
					if(!RecordLockOperator.lockRecordWrite(chkinid, recordtype))
					{
						Messenger.error(parent.getShell(), "Someone try to lock this record, please try again later.");
						return;
					}					
					CreateCheckInDialog checkin = new CreateCheckInDialog(parent.getShell());
					// The dialog's return value decides through setRefresh whether the summary
					// reloads.
					int check = checkin.open(chkinid, ' ', 0);
					setRefresh(check);
				}
			});

			btnComposite.addButton("&New", new SelectionAdapter() {
				public void widgetSelected (SelectionEvent e) {
					CreateCheckInRecordDialog checkin = new CreateCheckInRecordDialog(parent.getShell(), SWT.NONE);
					// Creates a new check-in card for the current bibliographic record.
					int check = checkin.open(bibid);
					setRefresh(check);
				}

			});

			btnComposite.addButton("&Print", new SelectionAdapter() {
				public void widgetSelected (SelectionEvent e) {
					// The report is generated from the rows currently in the table. An empty table
					// shows a warning instead.
					if(table.getItemCount()>0){
						ReportBuilder rptBuilder= new ReportBuilder();
						rptBuilder.setJasperFile("./reporttemplate/serials/Summary_Checkin.jrxml");
						rptBuilder.setTemplateParam("PRINT_BY", LmSession.getCurrentStaff().getFullName());
						rptBuilder.generateJPReport(table);
						rptBuilder.showReportDlg(parent.getShell());
					}else{
						Messenger.warn(parent.getShell(),message.getString("PrintNoRecord"));
					}
				}
			});

			btnComposite.addButton("De&activate",new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if(!RecordLockOperator.isRecordLock(Integer.parseInt(record.getValue(1)), 'c'))
					{
						// An empty status cell sends the click to activation, and any other status
						// to deactivation. The same test in refreshButton chooses which mode the
						// button shows.
						if(record.getValue(3).equals(""))
						{
							int ask = Messenger.ask(parent.getShell(), "Activate", "Do you want to Activate the check in record?");
							if (ask == SWT.YES)
							{
								ActivateWorkflow active = new ActivateWorkflow(); 
								int check = active.activate(Integer.parseInt(record.getValue(1)));
								setRefresh(check);
							}
						}
						else
						{
							int ask = Messenger.ask(parent.getShell(), "Deactivate", "Do you want to deactivate the check in record? This cannot be undone.");
							if (ask == SWT.YES)
							{
								DeactivateWorkflow deactive = new DeactivateWorkflow();
								int check = deactive.deActivate(Integer.parseInt(record.getValue(1)));
								setRefresh(check);
							}
						}
					}
					else
					{
						Messenger.error(parent.getShell(), "recordmanager.lmrecordviewer", "Record has been locked, cannot activate/deactivate.");
					}
				}
			});
		
			parent.layout();
		}
		return btnComposite;
	}

	/**
	 * Disables every row-specific button first, then enables each one only if the session has its
	 * permission and the row is not empty, so no state carries over from an earlier selection. New
	 * and Print start enabled, and New is turned off again without its permission.
	 */
	public void refreshButton(SummaryTableItem record) {
		btnComposite.setEnableBtn("&Delete", false);
		btnComposite.setEnableBtn("&View", false);
		btnComposite.setEnableBtn("&Edit", false);
		btnComposite.setEnableBtn("&New", true);
		btnComposite.setEnableBtn("&Print", true);
		btnComposite.setEnableBtn("De&activate", false);
		btnComposite.setEnableBtn("&Activate", false);
		
		if(!LmSession.hasPermission(500))
		{
			btnComposite.setEnableBtn("&New", false);
		}
		
		if(record.getMaxColumn() != 0)
		{
			if(LmSession.hasPermission(502))
			{
				btnComposite.setEnableBtn("&Delete", true);
			}
			if(LmSession.hasPermission(503))
			{
				btnComposite.setEnableBtn("&View", true);
			}
			if(LmSession.hasPermission(501))
			{
				btnComposite.setEnableBtn("&Edit", true);
			}
			if(LmSession.hasPermission(520))
			{
				btnComposite.setEnableBtn("De&activate", true);
				btnComposite.setEnableBtn("&Activate", true);
			}
		}
		
		// Switches the toggle button between its activate and deactivate modes from the row's
		// status cell.
		if(record.getValue(3).equals(""))
		{
			btnComposite.setActivate();
		}
		else
		{
			btnComposite.setDeActivate();
		}

	}

	public char getRecordType() 
	{
		return 'c';
	}

	public String getTitleCombo() 
	{ 
		return "Check-in";
	}
		
	/**
	 * Negative results skip the refresh. Zero and positive results reload the whole summary.
	 */
	public void setRefresh(int check)
	{
		if(check > -1)
		{
			SummaryComposite.refresh();
		}
	}

}
