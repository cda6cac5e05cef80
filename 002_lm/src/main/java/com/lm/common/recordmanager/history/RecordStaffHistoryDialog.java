/*
 * Modal SWT dialog that lists the update-history rows for one staff member and lets the user
 * delete those rows over a date range or print them. open stores the staff id and name,
 * createContents builds the widgets and listeners, and the call then blocks in the event loop
 * until the shell is disposed. The fields fromDate and toDate are set by the two calendar buttons
 * and read by refreshTable. refreshTable loads rows through getHistoryRecords into historyRecords,
 * the list that backs the virtual table. The selected combo entry picks the record type, and that
 * type picks which history table is read or deleted from.
 */
package com.lm.common.recordmanager.history;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.dboperator.bean.HistoryRecord;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.RecordType;
import com.lm.common.misc.dialog.LmCalendar;
import com.lm.common.record.LMRecordType;
import com.lm.common.report.ReportBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class RecordStaffHistoryDialog extends Dialog {
	/**
	 * Joins each combo entry's code to its description. getRecordType and the delete handler both
	 * read the first character of the selected entry as the record type, so entries are expected
	 * to start with that code.
	 */
	private static final String SEPARATOR = " - ";
	
	/**
	 * A null date means no bound on that side. Only the calendar buttons change these, and
	 * refreshTable turns them into the query's date limits.
	 */
	private Date fromDate = null;
	private Date toDate = null;
	
	private StyledText endDateText;
	private StyledText startDateText;
	
	private Table table;
	private Combo comboHistoryType;
	
	protected Object result;
	protected Shell shell;
	
	/**
	 * Number of rows loaded by the last refreshTable, which is also the item count given to the
	 * virtual table.
	 */
	private int recCount;
	private int staffId;
	private String staffFullName;
	
	/**
	 * The same list object is passed to TableOperator.addListenerSetData, so refreshTable refills
	 * it in place rather than assigning a new list.
	 */
	private ArrayList<HistoryRecord> historyRecords = new ArrayList<HistoryRecord>();

	/**
	 * Loaded once per dialog for the configured language and country. Any key used below that the
	 * bundle lacks makes getString throw MissingResourceException.
	 */
	private ResourceBundle messages =  ResourceBundle.getBundle("com.lm.common.recordmanager.history.message.MessagesBundle", new Locale(Config.getLanguage(), Config.getCountry()));

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public RecordStaffHistoryDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Create the dialog.
	 * @param parent
	 */
	public RecordStaffHistoryDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open(int staffId, String staffFullName) {
		// Both values must be set before createContents, because it writes them into the value
		// labels and its closing refreshTable filters on staffId.
		this.staffId = staffId;
		this.staffFullName = staffFullName;
		
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is disposed, for example by the Close button or the
		// window's close box, while still dispatching UI events.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while this dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(721, 561);
		shell.setText(messages.getString("RecordStaffHistory"));
		shell.setLocation(150, 60);
		
		  Label staffFullNameFieldLabel = new Label(shell, SWT.NONE);
		  FormData fd_staffFullNameFieldLabel = new FormData();
		  fd_staffFullNameFieldLabel.bottom = new FormAttachment(0, 35);
		  fd_staffFullNameFieldLabel.right = new FormAttachment(0, 90);
		  fd_staffFullNameFieldLabel.top = new FormAttachment(0, 10);
		  fd_staffFullNameFieldLabel.left = new FormAttachment(0, 10);
		  staffFullNameFieldLabel.setLayoutData(fd_staffFullNameFieldLabel);
		  staffFullNameFieldLabel.setText(messages.getString("Staff"));
		  
		  Label staffIdFieldLabel = new Label(shell, SWT.NONE);
		  FormData fd_staffIdFieldLabel = new FormData();
		  fd_staffIdFieldLabel.bottom = new FormAttachment(staffFullNameFieldLabel, 0, SWT.BOTTOM);
		  fd_staffIdFieldLabel.top = new FormAttachment(staffFullNameFieldLabel, 0, SWT.TOP);
		  fd_staffIdFieldLabel.right = new FormAttachment(0, 355);
		  fd_staffIdFieldLabel.left = new FormAttachment(0, 280);
		  staffIdFieldLabel.setLayoutData(fd_staffIdFieldLabel);
		  staffIdFieldLabel.setText(messages.getString("StaffID"));
		  
		  comboHistoryType = new Combo(shell, SWT.READ_ONLY);
		FormData comboFormData = new FormData();
		comboFormData.right = new FormAttachment(100, -10);
		comboFormData.top = new FormAttachment(0, 10);
		comboFormData.left = new FormAttachment(0, 480);
		comboFormData.bottom = new FormAttachment(0, 35);
		comboHistoryType.setLayoutData(comboFormData);
		// Five record types are offered. The select(0) call further down makes the first entry the
		// default when the dialog opens.
		comboHistoryType.add(LMRecordType.getFullDesc('b', true, SEPARATOR));
		comboHistoryType.add(LMRecordType.getFullDesc('i', true, SEPARATOR));
		comboHistoryType.add(LMRecordType.getFullDesc('a', true, SEPARATOR));
		comboHistoryType.add(LMRecordType.getFullDesc('h', true, SEPARATOR));
		comboHistoryType.add(LMRecordType.getFullDesc('p', true, SEPARATOR));
		
 		// With SWT.VIRTUAL the rows are filled on demand by the SetData listener from
 		// historyRecords, so the visible row count comes only from setItemCount.
 		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData tableFormData = new FormData();
		tableFormData.left = new FormAttachment(staffFullNameFieldLabel, 0, SWT.LEFT);
		tableFormData.right = new FormAttachment(100, -10);
 		tableFormData.top = new FormAttachment(staffFullNameFieldLabel, 5, SWT.BOTTOM);
		table.setLayoutData(tableFormData);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		TableColumn tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setWidth(39);
		tableColumn.setText("#");
		
		TableColumn recIdTableColumn = new TableColumn(table, SWT.NONE);
		recIdTableColumn.setWidth(137);
		recIdTableColumn.setText(messages.getString("RecID"));
		
		TableColumn actionTableColumn = new TableColumn(table, SWT.NONE);
		actionTableColumn.setWidth(96);
		actionTableColumn.setText(messages.getString("Action"));
		
		TableColumn dateTableColumn = new TableColumn(table, SWT.NONE);
		dateTableColumn.setWidth(222);
		dateTableColumn.setText(messages.getString("Date") + " / " + messages.getString("Time"));
				
		Group dateRangeGroup = new Group(shell, SWT.NONE);
		// The table's bottom edge can only be attached once the group exists, so it is set here
		// rather than with the table's other edges.
		tableFormData.bottom = new FormAttachment(dateRangeGroup, -5, SWT.TOP);
		FormData fd_dateRangeGroup = new FormData();
		fd_dateRangeGroup.top = new FormAttachment(100, -121);
		fd_dateRangeGroup.left = new FormAttachment(table, 0, SWT.LEFT);
		fd_dateRangeGroup.right = new FormAttachment(table, 0, SWT.RIGHT);
		fd_dateRangeGroup.bottom = new FormAttachment(100, -39);
		dateRangeGroup.setLayoutData(fd_dateRangeGroup);
		dateRangeGroup.setLayout(new FormLayout());
		dateRangeGroup.setText(messages.getString("dateRangeGroup"));
		
		Label fromLabel = new Label(dateRangeGroup, SWT.NONE);
		FormData fd_fromLabel = new FormData();
		fd_fromLabel.bottom = new FormAttachment(0, 30);
		fd_fromLabel.top = new FormAttachment(0, 5);
		fd_fromLabel.right = new FormAttachment(0, 240);
		fd_fromLabel.left = new FormAttachment(0, 180);
		fromLabel.setLayoutData(fd_fromLabel);
		fromLabel.setText(messages.getString("From"));
				
		startDateText = new StyledText(dateRangeGroup, SWT.BORDER | SWT.SINGLE);
		// The date fields are read-only, so their text changes only through the calendar buttons
		// and the reset after a delete.
		startDateText.setEditable(false);
		FormData startDateFormData = new FormData();
		startDateFormData.bottom = new FormAttachment(fromLabel, 0, SWT.BOTTOM);
		startDateFormData.top = new FormAttachment(fromLabel, 0, SWT.TOP);
		startDateFormData.right = new FormAttachment(fromLabel, 145, SWT.RIGHT);
		startDateFormData.left = new FormAttachment(fromLabel, 5, SWT.RIGHT);
		startDateText.setLayoutData(startDateFormData);
		
		Label toLabel = new Label(dateRangeGroup, SWT.NONE);
		FormData fd_toLabel = new FormData();
		fd_toLabel.bottom = new FormAttachment(fromLabel, 30, SWT.BOTTOM);
		fd_toLabel.top = new FormAttachment(fromLabel, 5, SWT.BOTTOM);
		fd_toLabel.right = new FormAttachment(fromLabel, 60, SWT.LEFT);
		fd_toLabel.left = new FormAttachment(fromLabel, 0, SWT.LEFT);
		toLabel.setLayoutData(fd_toLabel);
		toLabel.setText(messages.getString("To"));
		
		endDateText = new StyledText(dateRangeGroup, SWT.BORDER | SWT.SINGLE);
		endDateText.setEditable(false);
		FormData endDateFormData = new FormData();
		endDateFormData.bottom = new FormAttachment(startDateText, 30, SWT.BOTTOM);
		endDateFormData.top = new FormAttachment(startDateText, 5, SWT.BOTTOM);
		endDateFormData.right = new FormAttachment(toLabel, 145, SWT.RIGHT);
		endDateFormData.left = new FormAttachment(toLabel, 5, SWT.RIGHT);
		endDateText.setLayoutData(endDateFormData);
		
		Button calendarFrom = new Button(dateRangeGroup,SWT.FLAT);
		FormData calendarFromFormData = new FormData();
		calendarFromFormData.right = new FormAttachment(startDateText, 35, SWT.RIGHT);
		calendarFromFormData.bottom = new FormAttachment(startDateText, 0, SWT.BOTTOM);
		calendarFromFormData.top = new FormAttachment(startDateText, 0, SWT.TOP);
		calendarFromFormData.left = new FormAttachment(startDateText, 5, SWT.RIGHT);
		calendarFrom.setLayoutData(calendarFromFormData);
		calendarFrom.setText("...");
		
		Button calendarTo = new Button(dateRangeGroup,SWT.FLAT);
		FormData calendarToFormData = new FormData();
		calendarToFormData.left = new FormAttachment(endDateText, 5, SWT.RIGHT);
		calendarToFormData.bottom = new FormAttachment(endDateText, 0, SWT.BOTTOM);
		calendarToFormData.right = new FormAttachment(calendarFrom, 0, SWT.RIGHT);
		calendarToFormData.top = new FormAttachment(endDateText, 0, SWT.TOP);
		calendarTo.setLayoutData(calendarToFormData);
		calendarTo.setText("...");

		Button deleteButton = new Button(dateRangeGroup, SWT.FLAT);
		FormData deleteFormData = new FormData();
		deleteFormData.bottom = new FormAttachment(calendarTo, 25, SWT.TOP);
		deleteFormData.top = new FormAttachment(calendarTo, 0, SWT.TOP);
		deleteButton.setLayoutData(deleteFormData);
		deleteButton.setText("&Delete");
				
		Button closeButton = new Button(shell, SWT.FLAT);
		FormData closeFormData = new FormData();
		closeFormData.top = new FormAttachment(100, -35);
		closeFormData.bottom = new FormAttachment(100, -10);
		closeFormData.left = new FormAttachment(dateRangeGroup, -75, SWT.RIGHT);
		closeFormData.right = new FormAttachment(dateRangeGroup, 0, SWT.RIGHT);
		closeButton.setLayoutData(closeFormData);
		closeButton.setText("&Close");
		
		CLabel staffFullNameValueLabel = new CLabel(shell, SWT.BORDER);
		FormData nameValueFormData = new FormData();
		nameValueFormData.bottom = new FormAttachment(staffFullNameFieldLabel, 2, SWT.BOTTOM);
		nameValueFormData.right = new FormAttachment(0, 240);
		nameValueFormData.top = new FormAttachment(staffFullNameFieldLabel, 0, SWT.TOP);
		nameValueFormData.left = new FormAttachment(0, 115);
		staffFullNameValueLabel.setLayoutData(nameValueFormData);
		staffFullNameValueLabel.setText(staffFullName);
		
		CLabel staffIdValueLabel = new CLabel(shell, SWT.BORDER);
		FormData fd_staffIdValueLabel = new FormData();
		fd_staffIdValueLabel.right = new FormAttachment(staffIdFieldLabel, 120, SWT.RIGHT);
		fd_staffIdValueLabel.bottom = new FormAttachment(staffIdFieldLabel, 0, SWT.BOTTOM);
		fd_staffIdValueLabel.top = new FormAttachment(staffIdFieldLabel, 0, SWT.TOP);
		fd_staffIdValueLabel.left = new FormAttachment(staffIdFieldLabel, 5, SWT.RIGHT);
		staffIdValueLabel.setLayoutData(fd_staffIdValueLabel);
		staffIdValueLabel.setText(String.valueOf(staffId));
				
		Button refreshButton = new Button(dateRangeGroup, SWT.FLAT);
		// The Delete button's horizontal edges are attached only after refreshButton is created.
		// This places Delete below Refresh with the same 75-pixel width.
		deleteFormData.right = new FormAttachment(refreshButton, 75, SWT.LEFT);
		deleteFormData.left = new FormAttachment(refreshButton, 0, SWT.LEFT);
		FormData fd_refreshButton = new FormData();
		fd_refreshButton.bottom = new FormAttachment(calendarFrom, 0, SWT.BOTTOM);
		fd_refreshButton.right = new FormAttachment(0, 505);
		fd_refreshButton.top = new FormAttachment(calendarFrom, 0, SWT.TOP);
		fd_refreshButton.left = new FormAttachment(0, 430);
		refreshButton.setLayoutData(fd_refreshButton);
		refreshButton.setText("&Refresh");
		
		Button printButton = new Button(shell, SWT.FLAT);
		FormData fd_printButton = new FormData();
		fd_printButton.left = new FormAttachment(closeButton, -80, SWT.LEFT);
		fd_printButton.top = new FormAttachment(closeButton, 0, SWT.TOP);
		fd_printButton.bottom = new FormAttachment(closeButton, 0, SWT.BOTTOM);
		fd_printButton.right = new FormAttachment(closeButton, -5, SWT.LEFT);
		printButton.setLayoutData(fd_printButton);
		printButton.setText("&Print");
		
		// initial values
		startDateText.setText("");
		endDateText.setText("");
		// Combo.select does not fire a selection event, so this does not reload the table. The
		// refreshTable call after the listeners does the first load.
		comboHistoryType.select(0);
		
		//set table data and table listener
		TableOperator.addListenerSetData(table, historyRecords);
		
		// When an end date exists, it becomes the calendar's reference day and future days are
		// locked, so the start cannot be picked past the end.
		calendarFrom.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					
					LmCalendar fromCal = getCalendar(fromDate);
					if (toDate != null) {
						fromCal.setToday(toDate, 0);
						fromCal.setLockFuture(true);
					}
					// An empty string from the calendar clears the start bound in both the field
					// and fromDate, which keeps the two in step.
					String date = fromCal.open();
					if (date.length()!=0){
						fromDate = fromCal.getDate();
						startDateText.setText(date);					
					}else{
						fromDate = null;
						startDateText.setText("");
					}
				}
		
		});
		// Mirrors the start button: an existing start date becomes the reference day and past days
		// are locked, so the end cannot fall before the start.
		calendarTo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				LmCalendar toCal = getCalendar(toDate);
				if (fromDate!=null){
					toCal.setToday(fromDate,0);
					toCal.setLockPast(true);
				}
				String date = toCal.open();
				if(date.length()!=0){
					toDate = toCal.getDate();
					endDateText.setText(date);					
				}else{
					toDate = null;
					endDateText.setText("");
				}

			}
	
		});
		comboHistoryType.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				refreshTable();
			}
		});
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();	
			}
		});
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Deletion needs both fields to hold exactly 10 characters after trimming. An
				// empty field fails this test, so both calendar buttons must have been used.
				if(startDateText.getText().trim().length() == 10 && endDateText.getText().trim().length() == 10){
					
					// The record type in the prompt comes from splitting the selected entry on
					// SEPARATOR and taking the first character, which is then described without
					// its code.
					int ans = Messenger.ask(shell, 
							messages.getString("msgBoxAskForDeleteHistoryTitle"),
							messages.getString("msgBoxAskForDeleteHistory_byStaff1")+
									LMRecordType.getFullDesc(comboHistoryType.getItem(comboHistoryType.getSelectionIndex()).split(SEPARATOR)[0].charAt(0), false, "") + 
									messages.getString("msgBoxAskForDeleteHistory_byStaff2") + 
									startDateText.getText() + " " + messages.getString("To")+ " " + 
									endDateText.getText()
							);
					
				if (ans != SWT.YES)
					return;
					
					try {
						DbParam dbms = DbConfig.getInstance();
						// The table deleted from is the selected type's prefix plus UPDATEHIST,
						// the same naming getHistoryRecords uses for reading.
						String prefixType = RecordType.getPrefixId(getRecordType());
						
						// The dates come from the field text, with the start day widened to
						// 00:00:00 and the end day to 23:59:59, and both ends are inclusive. Rows
						// are limited to this dialog's staffId.
						String sql = "DELETE FROM " + Config.getSchema() + "." + prefixType + "UPDATEHIST" + " WHERE \"STAFFID\"="+ staffId + " AND DATE >= '" + startDateText.getText() + " 00:00:00' AND DATE <= '"+ endDateText.getText() +" 23:59:59' " ;
						
						dbms.updateRecord(sql);
						dbms.commit();

					} catch (SQLException e1) {
						// The failure is logged and shown, and then execution falls through, so
						// the fields are still cleared and the table reloaded.
						final String msg = "SQLException on DELETE sql for delete record history by staffId @RecordStaffHistoryDialog : deleteButton.addSelectionListener)" ;
						Logger.getLogger(getClass()).error(msg, e1);
						Messenger.error(shell, msg);
					}
					// Only the text fields are reset here. fromDate and toDate keep their values,
					// and refreshTable goes on filtering by them.
					startDateText.setText("");
					endDateText.setText("");
					refreshTable();
				} else {
					Messenger.warn(shell, messages.getString("warn"),
							messages.getString("msgBoxPleaseSpecificDate"));
				}
			}
		});
		refreshButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				refreshTable();
			}
		});
		printButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				// The report uses a template path relative to the working directory. The staff id
				// goes into the template's RecordId parameter, and the table is handed to
				// generateJPReport.
				final ReportBuilder rptBuilder;
				rptBuilder = new ReportBuilder();
				rptBuilder.setJasperFile("./reporttemplate/common/RecHistHistory.jrxml");
				rptBuilder.setTemplateParam("RecordId", "" + staffId);
				rptBuilder.generateJPReport(table);
				rptBuilder.showReportDlg(shell);
			}
		});
		// The first load runs only after every listener is attached, so the table matches the
		// default combo entry with no date bounds.
		refreshTable();
		ConfigGui.setControlProperties(shell);
		
		// These theme backgrounds are applied after ConfigGui.setControlProperties has run on the
		// shell.
		startDateText.setBackground(Config.getTheme().getBgTextInfo());
		endDateText.setBackground(Config.getTheme().getBgTextInfo());
		staffFullNameValueLabel.setBackground(Config.getTheme().getBgTextInfo());
		staffIdValueLabel.setBackground(Config.getTheme().getBgTextInfo());
	}
	
	/**
	 * Returns the first character of the selected entry, or a space when nothing is selected.
	 * getHistoryRecords returns an empty list when RecordType.getIndex rejects the code.
	 */
	private char getRecordType(){
		if (comboHistoryType.getSelectionIndex() != -1){
			return comboHistoryType.getText().charAt(0);
		}
		else
			return ' ';
	}

	/**
	 * The item count is set to zero before the list is emptied, so no virtual row points at an
	 * index of the cleared list. The new count is set only after the list is refilled.
	 */
	private void refreshTable(){
		table.setItemCount(0);
		historyRecords.clear();
		// recordId -1 drops the record filter, and the empty action array adds no action
		// conditions. The 5000 cap combined with ORDER BY DATE keeps the oldest 5000 matching
		// rows.
		ArrayList<HistoryRecord> histories = getHistoryRecords(getRecordType(), -1,staffId, fromDate, toDate, new char[]{}, 5000);
		historyRecords.addAll(histories);
		recCount = historyRecords.size();
		table.setItemCount(recCount);
	}
	
	/**
	 * A null inputDate is passed on unchanged. Type 4, the "-" separator and disabled time fix the
	 * text the calendar returns, which the delete handler's 10-character check depends on.
	 */
	private LmCalendar getCalendar(Date inputDate){
		LmCalendar calendar = new LmCalendar(shell);
		calendar.setDate(inputDate);
		calendar.setType(4);
		calendar.setDate_separator("-");
		calendar.setTimeEnable(false);
		return calendar;
	}
	
	/**
	 * Builds the SELECT from the arguments. recordId or staffId of -1 adds no condition for that
	 * column, and each remaining condition is joined through appendConjunction.
	 */
	private ArrayList<HistoryRecord> getHistoryRecords(char recordType, int recordId, int staffId, Date fromDate, Date toDate, char[] actionCode, int limitReturns){
		ArrayList<HistoryRecord> newList = new ArrayList<HistoryRecord>();
		if (RecordType.getIndex(recordType) != -1){
			
			String prefixType = RecordType.getPrefixId(recordType);
			// The id column and the table name share the type prefix: a prefix P gives column PID
			// in table PUPDATEHIST.
			String ID = prefixType + "ID";
			String TABLE = prefixType + "UPDATEHIST";

			StringBuffer whereClause = new StringBuffer();
			
			// The first condition added is never preceded by AND. Each later one is, through
			// appendConjunction.
			if (recordId != -1)
				whereClause.append(ID + " = " + recordId);
			
			if (staffId != -1){
				appendConjunction(whereClause);
				whereClause.append("STAFFID = " + staffId);
			}
			// The start date is moved to 00:00:00.000 of its day and the end date (below) to
			// 23:59:59.999, so the range covers whole days whatever time the calendar returned.
			// The start comparison is inclusive and the end comparison is strict.
			if (fromDate != null){
				appendConjunction(whereClause);
				Calendar cal = Calendar.getInstance(Locale.US);
				cal.setTime(fromDate);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				whereClause.append("DATE >= '" +DateOperator.toDateTimeString(cal.getTime())+"'");
			}
			if (toDate != null){
				appendConjunction(whereClause);
				Calendar cal = Calendar.getInstance(Locale.US);
				cal.setTime(toDate);
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 59);
				cal.set(Calendar.MILLISECOND, 999);
				whereClause.append("DATE < '" + DateOperator.toDateTimeString(cal.getTime())+"'");				
			}
			// Every action code becomes a separate equality joined by AND, like the other
			// conditions, not by OR.
			for(int i = 0; i < actionCode.length; i++){
				appendConjunction(whereClause);
				whereClause.append("ACTION = '" + actionCode[i] + "'");
			}
			
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT * FROM " +  Config.getSchema() + "."  + TABLE);
			sql.append(" WHERE " + whereClause.toString());
			sql.append(" ORDER BY DATE");
			
			// A limit of zero or less leaves the row count unbounded.
			if (limitReturns > 0)
				sql.append(" FETCH FIRST " + limitReturns + " ROWS ONLY");
			
			DbParam db = DbConfig.getInstance();
			ResultSet rs = null;
			try {
				rs = db.retrieveResultSet(sql.toString());
				while(rs.next()){
					// recType is taken from the argument, not the row, because the history table
					// for a type has no column for it. The id is read from the type-specific
					// column named in ID.
					HistoryRecord historyRecord = new HistoryRecord(true);
					historyRecord.setRecType(recordType);
					historyRecord.setRecId(rs.getInt(ID));
					historyRecord.setStaffId(rs.getInt("STAFFID"));
					// Only the first character of the ACTION column is kept. getAction turns it
					// into a localized label.
					historyRecord.setActionCode(rs.getString("ACTION").charAt(0));
					historyRecord.setActionStr(getAction(historyRecord.getActionCode()));
					historyRecord.setDateUpdated(rs.getTimestamp("DATE"));
					historyRecord.setTargetId(rs.getInt("TARGETID"));
					historyRecord.setRevision(rs.getInt("REVISION"));
					newList.add(historyRecord);
				}
				return newList;
			} catch (SQLException e) {
				Logger.getLogger(HistoryOperator.class).error("SQLException on \"" +sql.toString() +"\"", e);
				newList.clear();
				return newList;
			}
			finally{
				// Runs on success and on failure, and releases the statement that produced the
				// result set.
				db.releaseStatement(rs);
			}
		}
		else return newList;
	}
	
	/**
	 * Adds " AND " only when the clause already holds a condition. For example, staffId 7 with a
	 * start date gives "STAFFID = 7 AND DATE >= '…'".
	 */
	private void appendConjunction(StringBuffer whereClause){
		if (whereClause.length() > 0)
			whereClause.append(" AND ");
	}
	
	/**
	 * Maps the six known action codes to localized labels. Any other code gives an empty string
	 * rather than an error.
	 */
	private String getAction(char action){
		String str = "";
		switch(action){
		case 'c': str = messages.getString("CreateRecord"); break;
		case 'e': str = messages.getString("EditRecord"); break;
		case 'm': str = messages.getString("MergeRecord"); break;
		case 'd': str = messages.getString("DeleteRecord"); break;
		case 'i': str = messages.getString("ImportRecord"); break;
		case 'r': str = messages.getString("ClearHistory"); break;
		}
		return str;
	}
}
