/*
 * Lets staff pick a new due date and apply it to a patron's checked-out items, either to the
 * selected table rows or to all of them. The calendar button fills new_duedate only with a time
 * after the system date at which the configured branch is open, and moves a 00:00 pick to 09:00.
 * Each update button runs doUpdate per item: verifyDuedate checks opening hours, the loan rule and
 * circulation verification and records any override code in oride_code, then updateDuedate writes
 * the item, the circulation transaction, a detail row and override rows. doUpdate then calls
 * DatabaseCommit.finish for that item, and the handler shows a success/fail summary and reloads
 * the table from the patron session.
 */
package com.lm.circulation.checkout.ui;

import com.lm.circulation.common.CirculationMessage;
import com.lm.circulation.common.code.CircOverride;
import com.lm.circulation.common.code.CirculationCodes;
import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.CirculationVerification;
import com.lm.circulation.common.impl.DatabaseCommit;
import com.lm.circulation.common.impl.LibOpen;
import com.lm.circulation.common.impl.LoanRuleManager;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.circulation.common.model.CircDetailRecord;
import com.lm.circulation.common.model.CircOverrideRecord;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.CirculationRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.circulation.fine.FineCalculation;
import com.lm.circulation.maincirc.ui.MainCircDialog;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.LoanRuleRecord;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for changing the due date of the patron's checked-out items.
 *
 */
public class ChangeDuedateDialog extends MainCircDialog {
	
	/**
	 * Resolved once per dialog from the configured language and country; only the dialog title is
	 * read from it.
	 */
	private ResourceBundle messages =  
		ResourceBundle.getBundle(
				"com.lm.circulation.checkout.message.MessagesBundleCheckOut",
				new Locale(Config.getLanguage(), Config.getCountry()));
	// the new due date text box
	private Text txt;
	/**
	 * Rows of this virtual table come from the patron session's checked-out list, and the update
	 * handler uses selection indices directly as indices into that list. new_duedate stays null
	 * until a valid date is picked, and both update handlers stop while it is null.
	 */
	private Table table;
	// new due date value
	private Calendar new_duedate = null; 
	// override code for this update if any
	private String oride_code = "";
	/**
	 * Constructs this ChangeDuedateDialog as a child of the parent Shell.
	 * @param parent Base Shell of the system.
	 */
	public ChangeDuedateDialog(Shell parent, PatronSessionRecord patronSession) {
		super(parent, patronSession);
	}
	/**
	 * Create contents of the dialog
	 */
	protected void createContents() {
		// This size is temporary; the shell is resized to 750x400 once all controls exist.
		shell.setSize(555, 406);
		shell.setText(messages.getString("ChangeDuedate"));

		// Read-only and disabled so the date text can only be set through the calendar button.
		txt = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		txt.setEnabled(false);
		FormData formData_txt = new FormData();
		formData_txt.bottom = new FormAttachment(100, -10);
		formData_txt.top = new FormAttachment(100, -35);
		formData_txt.right = new FormAttachment(0, 130);
		formData_txt.left = new FormAttachment(0, 10);
		txt.setLayoutData(formData_txt);

		Button selectDateButton = new Button(shell, SWT.FLAT);
		FormData formData_selectDateButton = new FormData();
		// The button shares the text box's top and bottom edges and sits 5 to 35 pixels right of
		// it.
		formData_selectDateButton.bottom = new FormAttachment(txt, 0,
				SWT.BOTTOM);
		formData_selectDateButton.top = new FormAttachment(txt, 0, SWT.TOP);
		formData_selectDateButton.right = new FormAttachment(txt, 35,
				SWT.RIGHT);
		formData_selectDateButton.left = new FormAttachment(txt, 5, SWT.RIGHT);
		selectDateButton.setLayoutData(formData_selectDateButton);
		selectDateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				System.out.println("do select date");
				LmCalendar cal = new LmCalendar(shell);
				cal.setUseLibClose(true);
				cal.setTimeEnable(true);
				cal.setLockPast(true);
				// The calendar's today comes from the circulation session's system date, not the
				// machine clock.
				cal.setToday(CircSession.getSystemDate(), 1);
				cal.setDate_separator("-");
				cal.setTime_separator(":");
				String sDate = cal.open();
				// An empty result leaves new_duedate and the text box as they were, so a cancelled
				// pick keeps the previous date.
				if (sDate.length() > 0) {
					txt.setText(sDate);
					new_duedate = Calendar.getInstance(Locale.US);
					new_duedate.setTime(cal.getDate());
					// Only an exact 00:00 pick is moved to 09:00 on the same day; any other hour
					// and minute are kept as picked.
					if (new_duedate.get(Calendar.HOUR_OF_DAY) == 0 &&
							new_duedate.get(Calendar.MINUTE) == 0) {
						new_duedate.set(Calendar.HOUR_OF_DAY, 9);
					} 
					//check if the date is before current date
					Date today = CircSession.getSystemDate(); 
					String duedateString = CirculationMessage.getCommonMessage("Text.duedate");
					// The test uses the time after the 09:00 adjustment and requires it to be
					// strictly later than the system date, so a time equal to it is rejected.
					if(!new_duedate.getTime().after(today)){
						// Both the field and the text are cleared so a rejected date cannot be
						// applied by a later Update click.
						new_duedate = null;
						txt.setText("");
						Messenger.error(shell, duedateString,
								CommonMessage.getString("Text.invalid") +" "+ 
								duedateString.toLowerCase() + "."
						);
        				return;  
					} 
					// Opening hours are checked here for the configured branch only; verifyDuedate
					// checks each item's own location again.
					if (!LibOpen.isOpen(Config.getBranch(),new_duedate.getTime(),
									new_duedate.get(Calendar.HOUR_OF_DAY),
									new_duedate.get(Calendar.MINUTE))){
							new_duedate = null;
							txt.setText("");
							Messenger.error(shell, duedateString,
									CommonMessage.getString("Text.invalid") +" "+ 
									duedateString.toLowerCase() + "."
								);
	        				return; 
					}
				}
			}
		});
		selectDateButton.setText("&...");
		
		Button closeButton = new Button(shell, SWT.FLAT);
		FormData formData_closeButton = new FormData();
		formData_closeButton.bottom = new FormAttachment(100, -10);
		formData_closeButton.top = new FormAttachment(100, -35);
		formData_closeButton.right = new FormAttachment(100, -10);
		formData_closeButton.left = new FormAttachment(100, -110);
		closeButton.setLayoutData(formData_closeButton);
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close(); 
			}
		});
		closeButton.setText("&Close");

		Button updateAllButton = new Button(shell, SWT.FLAT);
		FormData formData_updateAllButton = new FormData();
		formData_updateAllButton.bottom = new FormAttachment(closeButton, 0,
				SWT.BOTTOM);
		formData_updateAllButton.top = new FormAttachment(closeButton, 0,
				SWT.TOP);
		// Update all is placed 5 pixels left of Close, 100 pixels wide and aligned to Close's top
		// and bottom.
		formData_updateAllButton.right = new FormAttachment(closeButton, -5,
				SWT.LEFT);
		formData_updateAllButton.left = new FormAttachment(closeButton, -105,
				SWT.LEFT);
		updateAllButton.setLayoutData(formData_updateAllButton);
		updateAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				System.out.println("do update all");
				if (new_duedate == null) {
					Messenger.info(
						shell,
						CirculationMessage.getCommonMessage("Text.duedate"),
						"Please select new due date.");
					return;
				}
				int success = 0;
				// fail starts as the item count and bounds the loop; each doUpdate adds 0 or 1 to
				// success. For example, 5 items with 3 successes give success 3, fail 5 - 3 = 2
				// and total 5.
				int fail = patronSession.getCheckedOutItems().size();

				for (int i = 0; i < fail; i++) {
					ItemTitleRecord item =
						patronSession.getCheckedOutItems()
						.get(i);
					success += doUpdate(item); 
				}
				fail -= success;
				StringBuffer msg = new StringBuffer();
				msg.append(CommonMessage.getString("Text.success"));
				msg.append(" : " + String.valueOf(success));
				msg.append("\n" + CommonMessage.getString("Text.fail"));
				msg.append(" : " + String.valueOf(fail));
				msg.append("\n" + CommonMessage.getString("Text.total"));
				msg.append(" : " + String.valueOf(success + fail));
				Messenger.info(shell,CommonMessage.getString("Text.summary"),msg.toString());
				// Reloads the virtual rows so changed due dates and fines from the session appear.
				refresh();
			}
		});
		updateAllButton.setText("Update &all");

		Button updateButton = new Button(shell, SWT.FLAT);
		FormData formData_updateButton = new FormData();
		formData_updateButton.bottom = new FormAttachment(updateAllButton, 0,
				SWT.BOTTOM);
		formData_updateButton.top = new FormAttachment(updateAllButton, 0,
				SWT.TOP);
		formData_updateButton.right = new FormAttachment(updateAllButton, -5,
				SWT.LEFT);
		formData_updateButton.left = new FormAttachment(updateAllButton, -105,
				SWT.LEFT);
		updateButton.setLayoutData(formData_updateButton);
		updateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				System.out.println("do update");
				// Selection is checked before the date, so with neither set only the selection
				// message is shown.
				if (table.getSelectionCount() == 0) {
					Messenger.info(
						shell, 
						CirculationMessage.getCommonMessage("Text.duedate"),
						"Please select item(s).");
					return;
				}
				if (new_duedate == null) {
					Messenger.info(
						shell, 
						CirculationMessage.getCommonMessage("Text.duedate"), 
						"Please select new due date." );
					return;
				}
				int success = 0;
				int fail = 0;
				// Each selection index is used as a position in the checked-out list.
				int[] idx = table.getSelectionIndices();
				for (int i = 0; i < idx.length; i++) {
					ItemTitleRecord item =
						patronSession.getCheckedOutItems()
						.get(idx[i]);
					success += doUpdate(item); 
				}
				fail = idx.length - success;
				StringBuffer msg = new StringBuffer();
				msg.append(CommonMessage.getString("Text.success"));
				msg.append(" : " + String.valueOf(success));
				msg.append("\n" + CommonMessage.getString("Text.fail"));
				msg.append(" : " + String.valueOf(fail));
				msg.append("\n" + CommonMessage.getString("Text.total"));
				msg.append(" : " + String.valueOf(success + fail));
				Messenger.info(shell,CommonMessage.getString("Text.summary"),msg.toString());
				refresh();
			}
		});
		updateButton.setText("&Update");

		// MULTI allows several rows to be selected for one Update click.
		table = new Table(shell, SWT.VIRTUAL | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		FormData formData_table = new FormData();
		formData_table.bottom = new FormAttachment(txt, -5, SWT.TOP);
		formData_table.top = new FormAttachment(0, 10);
		formData_table.right = new FormAttachment(100, -10);
		formData_table.left = new FormAttachment(0, 10);
		table.setLayoutData(formData_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		//    	create table columns
		TableColumn rowNum = new TableColumn(table, SWT.NONE);
		rowNum.setWidth(40);
		rowNum.setText("#");

		TableColumn titleTableColumn = new TableColumn(table, SWT.NONE);
		titleTableColumn.setWidth(120);
		titleTableColumn.setText(CommonMessage.getString("Text.title"));

		TableColumn callNumberTableColumn = new TableColumn(table, SWT.NONE);
		callNumberTableColumn.setWidth(100);
		callNumberTableColumn.setText(CommonMessage.getString("Text.callnum"));

		TableColumn accessionTableColumn = new TableColumn(table, SWT.NONE);
		accessionTableColumn.setWidth(100);
		accessionTableColumn.setText(CommonMessage.getString("Text.accession"));

		TableColumn dueDateTableColumn = new TableColumn(table, SWT.NONE);
		dueDateTableColumn.setWidth(150);
		dueDateTableColumn.setText(CirculationMessage.getCommonMessage("Text.duedate"));

		TableColumn fineTableColumn = new TableColumn(table, SWT.NONE);
		// Zero width and no header keep the fine column in column order while hiding it.
		fineTableColumn.setWidth(0);

		TableColumn locationTableColumn = new TableColumn(table, SWT.NONE);
		locationTableColumn.setWidth(100);
		locationTableColumn.setText(CommonMessage.getString("Text.location"));

		TableColumn statusTableColumn = new TableColumn(table, SWT.NONE);
		statusTableColumn.setWidth(100);
		statusTableColumn.setText(CommonMessage.getString("Text.status"));

		// No column can be resized, which also keeps the zero-width fine column from being dragged
		// open.
		for (int i = 0; i < table.getColumnCount() ; i++) {
			table.getColumns()[i].setResizable(false);
		}
		
		shell.setSize(750, 400);
		ConfigGui.setControlProperties(shell);
		// Theme properties are applied to the shell and then to each of its direct children.
		ConfigGui.setControlProperties(shell.getChildren());
		
		TableSortColumn sort = TableSortColumn.prepareSortTable(table,titleTableColumn);
		//set seq number column not sortable
		sort.setColumnText(titleTableColumn);
		sort.setColumnText(callNumberTableColumn);
		// Accession numbers sort as digits and the other registered columns as text; the fine
		// column is not registered.
		sort.setColumnDigit(accessionTableColumn);
		sort.setColumnText(dueDateTableColumn);
		sort.setColumnText(locationTableColumn);
		sort.setColumnText(statusTableColumn);
		
		// The row count is set after the data listener is attached so rows are requested from the
		// same list the listener reads.
		TableOperator.addListenerSetData(table,patronSession.getCheckedOutItems());
		table.setItemCount(patronSession.getCheckedOutItems().size());

	}

	// returns 1 if the item can get new duedate updated, otherwise an error code.
	private int verifyDuedate(
		ItemTitleRecord item,
		CircTranRecord circtran) {
		
		  // Checks run in a fixed order and the first failure returns its code: -29 when the
		  // item's location is closed at the new date and time. new_duedate must be non-null,
		  // which both update handlers ensure before calling doUpdate.
		  if (!LibOpen.isOpen(
			item.getLocid(),
			new_duedate.getTime(),
			new_duedate.get(Calendar.HOUR_OF_DAY),
			new_duedate.get(Calendar.MINUTE))) {
			 return -29;
		  }
		
		  // The rule comes from the item and the patron record, and -12 means no rule applies.
		  LoanRuleRecord loanrule = LoanRuleManager.getRule(item,patronSession.getPatronRecord());
		  if (loanrule ==null){
			  return -12; 
		  }else{
			  // For rule types 'h', 'i' and 'o' the change is refused with -29 unless the item's
			  // current due date equals new_duedate.
			  if((loanrule.getType()=='h' 
				  ||loanrule.getType()=='i')
				  &&!item.getDue_date().equals(new_duedate)){
					  return -29;
			  }
		  
			  if(loanrule.getType()=='o'
					  	&&!item.getDue_date().equals(new_duedate)){
				  return -29;
			  }
		}
		
		CirculationRecord circulationRecord = new CirculationRecord(item,patronSession.getPatronRecord(), -1);
		CircOverride newOverride = new CircOverride();
    	// The session's existing overrides are passed in, and newOverride collects any override
    	// granted during this check in mode 'v' for the current staff.
    	String verifiedCode =
    		CirculationVerification.verifyItem(
				circulationRecord,
				patronSession.getCircOverride(),
				newOverride,
				String.valueOf('v'),
				shell,
				LmSession.getCurrentStaff(),
				true);
		// A result starting with a space counts as verified; only then is oride_code replaced with
		// this item's override code, so updateDuedate sees the codes for the same item.
		if (verifiedCode != null && verifiedCode.charAt(0) == ' ') { 
			oride_code = newOverride.getOverrideCode(); 
			return 1;
		}
		// Any other result, including null, is turned into an error status for type 'i'.
		return CirculationCodes.getVerificationErrorStatus(
					'i',
					verifiedCode);
 	}

	/**
	 * Returns 1 on success, otherwise -52 for a missing transaction or a failed transaction
	 * update, -12 for no rule, -51 for a failed item update, -53 for a failed detail insert or -57
	 * for a failed override insert. Writes run in the order item, transaction, detail, overrides,
	 * and doUpdate decides the commit.
	 */
	private int updateDuedate(
		ItemTitleRecord item,
		CircTranRecord circtran,
		ItemTitleRecord cloneItem) {

		DbParam dbms = DbConfig.getInstance();

		if (circtran == null) {
			return -52; 
		}
		LoanRuleRecord loanrule = LoanRuleManager.getRule(circtran.getRuleid());
		if (loanrule == null) {
			return -12;
		}
		
		// A clone is used so the closing-time adjustment for daily rules does not change
		// new_duedate for later items.
		Calendar duedate = (Calendar) new_duedate.clone();
		// daily loans are due at the library's closing time
		if (loanrule.getType() == 'd') {
			String endtime = LibOpen.getTodayCloseHour(cloneItem.getLocid());
			// The close hour must have three colon-separated parts; for example "18:30:00" sets
			// 18, 30 and 0 with milliseconds cleared.
			String[] t = endtime.split(":"); 
			int hh = Integer.parseInt(t[0]);
			int mm = Integer.parseInt(t[1]); 
			int ss = Integer.parseInt(t[2]);
			duedate.set(Calendar.HOUR_OF_DAY,hh);
			duedate.set(Calendar.MINUTE,mm);
			duedate.set(Calendar.SECOND,ss);
			duedate.set(Calendar.MILLISECOND,0);
			}

		// Only the clone gets the new date, so the session's original item is untouched if a later
		// step fails.
		cloneItem.setDue_date(new Timestamp(duedate.getTimeInMillis())); 
		if (!ModelDbConnector.updateITEM(cloneItem,"DUE_DATE", dbms)) {
			return -51;
		}

		circtran.setDue(new Timestamp(duedate.getTimeInMillis())); 

		if (!ModelDbConnector.updateCIRCTRAN(circtran,"DUE",dbms)) 
		{
			return -52;
		}

		// Detail and override rows are stamped with the system date, not with the new due date.
		Date curdate = CircSession.getSystemDate(); 

		CircDetailRecord circDetail = new CircDetailRecord();
		circDetail.setCircid(circtran.getCircid());
		circDetail.setDate(new Timestamp(curdate.getTime()));
		circDetail.setCirc_type('d');
		circDetail.setStaffid(LmSession.getCurrentStaff() .getStaffId());
		circDetail.setBranchid(CircSession.getBranchID());
		if (!ModelDbConnector.insertCIRCDETAIL(
				circDetail,
				"CIRCID,DATE,CIRC_TYPE,STAFFID,BRANCHID", dbms)) {
			return -53;
		}

		if (oride_code.length() > 0) {
			CircOverrideRecord override = new CircOverrideRecord();
			override.setCircid(circtran.getCircid());
			override.setDate(new Timestamp(curdate.getTime()));
			override.setStaffid(LmSession.getCurrentStaff().getStaffId());
			// One override row is inserted per character of oride_code; for example, two
			// characters give two rows with the same circid, date and staff.
			for (int i = 0; i < oride_code.length(); i++) {
				override.setOride_code(oride_code.charAt(i));
				if (!ModelDbConnector.insertCIRCOVERRIDE(
						override,
						ModelInitializer.CIRCOVERRIDE_METADATA.getColumnSelect(),
						dbms)) {
					dbms.rollback(); 
					return -57;
				}
			}
		}

		// The fine is recomputed with the new due date against the system date and stored on the
		// clone before the clone and transaction are handed to the patron session.
		double newFine =
			FineCalculation.computeFine(
				cloneItem,
				circtran.getRuleid(),
				CircSession.getSystemDate(),
				true);
		
		cloneItem.setFine(newFine);

		patronSession.addItem(cloneItem);
		patronSession.addCirctran(circtran);
		return 1;
	}

	protected void refresh() {
		// Setting the count to 0 and back makes the virtual table request every row again from the
		// current list.
		table.setItemCount(0);
		table.setItemCount(patronSession.getCheckedOutItems().size()); 
	}
	
	// returns 1 if the due date was changed, otherwise 0
	private int doUpdate(ItemTitleRecord item) {
		// Stays 0 unless updateDuedate returns 1, which is what the summary counts use.
		int answer = 0;
		//note: do not modify item if operation fails
		ItemTitleRecord cloneItem = (ItemTitleRecord) item.clone();
		CircTranRecord circtran = null;
		// The transaction is looked up by item and patron with status 'o'; a null result still
		// passes verification and then makes updateDuedate return -52.
		circtran =
			ModelDbConnector.retrieveCircTran(
				cloneItem.getItemid(),
				patronSession.getPatronRecord().getPtnid(),
				'o');
		
		int verifying = verifyDuedate(item,circtran);
		if (verifying == 1) {// verify successful
			if (Config.isDebug()) {
				Logger.getLogger(this.getClass()).debug(
					"Change duedate for item " 
					+ item
					+ "\nnew due date = " + new_duedate.getTime()
				);
			}
			int updating= updateDuedate(item, circtran,cloneItem);
			if(updating == 1){ 
				// finish is called with true after a successful update and with false after a
				// failed one, once per item.
				if (!DatabaseCommit.finish(true, false)) {
					Messenger.error(
						shell, "circulation.checkin",
						CommonMessage.getString("UnexpectedSQLException")
					);
				}
				Logger.getLogger(this.getClass()).debug(CirculationCodes.getMessage(updating));
				answer = 1;
			}else{
				if (!DatabaseCommit.finish(false, false)) {
					Messenger.error(
						shell, "circulation.checkin",
						CommonMessage.getString("UnexpectedSQLException")
					);
				}
				Logger.getLogger(this.getClass()).error(CirculationCodes.getMessage(updating));  
			}
		} else{
			// A verification result of 0 shows no dialog, but it is still logged below with the
			// item and the new date.
			if (verifying != 0) {
								Messenger.error(
									shell,
									"circulation.checkedout",
									CirculationCodes.c12n(CirculationCodes.getMessage(verifying)));
			}	
			Logger.getLogger(this.getClass()).error(
				CirculationCodes.getMessage(verifying)
				+ item.toString() 
				+ "\nnew due date = " + new_duedate.getTime()
			);
		}
	return answer;
	}
}
