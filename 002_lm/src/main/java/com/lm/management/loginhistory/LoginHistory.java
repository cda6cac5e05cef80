/*
 * Shows staff login records in a table inside this component's tab, and lets the user search them,
 * delete normal or error records, and print the table as a report. The constructor builds the
 * columns, fills the table once with an empty result and wires the button listeners. The search
 * and delete listeners query LoginHistoryOperator into searchedResult. refreshTable then copies
 * those records into tableResult, optionally keeping only records with no sign-out time, and tells
 * the table how many rows to show. The begin and end Calendars are shared by the date pickers, the
 * queries and the report, and the date strings captured at each search let printing detect that
 * the selection has changed.
 */
package com.lm.management.loginhistory;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.LoginHistoryOperator;
import com.lm.common.dboperator.bean.LoginHistoryRecord;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.view.ImageOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;
import com.lm.common.report.ReportBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

public class LoginHistory implements LmComponent{

	private LoginHistoryComposite view;
	private TableColumn branchTableColumn;
	private TableColumn logoutTableColumn;
	private TableColumn loginTableColumn;
	private TableColumn surnameTableColumn;
	private TableColumn nameTableColumn;
	private TableColumn noTableColumn;

	/**
	 * Set by close and read by isClosed.
	 */
	private boolean closed = false;
	private LmComponentContext context = null;
	
	private ResourceBundle messages;
	private Composite parent;

	/**
	 * Holds the session's system date and sets the latest day the end-date picker offers.
	 */
	private Calendar today;
	private Calendar beginDate;
	private Calendar endDate;
	/**
	 * Records whether the last search or post-delete reload covered all dates; the two strings
	 * hold the displayed begin and end dates at that moment, so print can label the report and
	 * compare against the current selection.
	 */
	private boolean searchAllFlag;
	private String beginDateStrSearch;
	private String endDateStrSearch;

	/**
	 * tableResult is the list given to the table's data listener, so it is cleared and refilled in
	 * place, never replaced; searchedResult is the raw query result it is built from.
	 */
	private ArrayList<LoginHistoryRecord> tableResult = null;
	private ArrayList<LoginHistoryRecord> searchedResult = null;
	/**
	 * When true, refreshTable rebuilds tableResult from searchedResult; each search and each
	 * successful delete sets it again.
	 */
	private boolean notPrepared = true;
	/**
	 * Row limit passed to every search query.
	 */
	private final int MAX_DISPLAY = 5000;

	/**
	 * Loaded once for the class and put on every sortable column header after each refresh.
	 */
	private static final Image imageNormalSort = ImageOperator.loadCommonImage("doubleArrowNormal", "gif");
	
	public LoginHistory(Composite parent, LmComponentContext context) {
		this.parent = parent;
		this.context = context;
		messages = ResourceBundle
				.getBundle("com.lm.management.loginhistory.message.MessagesBundle",
						new Locale(Config.getLanguage(), Config.getCountry()));

		// All three start at the session's system date rather than the machine clock; beginDate
		// and endDate copy its millis, so each is an independent Calendar.
		this.today = Calendar.getInstance(Locale.US);
		this.today.setTime(LmSession.getSystemDate());
		this.beginDate = Calendar.getInstance(Locale.US);
		this.beginDate.setTimeInMillis(this.today.getTimeInMillis());
		this.endDate = Calendar.getInstance(Locale.US);
		this.endDate.setTimeInMillis(this.today.getTimeInMillis());

		this.tableResult = new ArrayList<LoginHistoryRecord>();
		this.searchedResult = new ArrayList<LoginHistoryRecord>();
		
		createContents();
	}
	
	private void createContents() {
		
		view = new LoginHistoryComposite(parent);
		
		addTableColumn();
		
		// Registered before prepareScreen so the first refreshTable already has a listener to fill
		// rows from tableResult.
		TableOperator.addListenerSetData(view.getTable(), tableResult);
		
		prepareScreen();
		addAction();
		
		context.getParentTab().setControl(view);
		
	}
	
	private void addTableColumn() {

		noTableColumn = new TableColumn(view.getTable(), SWT.RIGHT);
		noTableColumn.setWidth(50);
		nameTableColumn = new TableColumn(view.getTable(), SWT.LEFT);
		nameTableColumn.setWidth(120);
		surnameTableColumn = new TableColumn(view.getTable(), SWT.LEFT);
		surnameTableColumn.setWidth(120);
		loginTableColumn = new TableColumn(view.getTable(), SWT.CENTER);
		loginTableColumn.setWidth(165);
		logoutTableColumn = new TableColumn(view.getTable(), SWT.CENTER);
		logoutTableColumn.setWidth(165);
		branchTableColumn = new TableColumn(view.getTable(), SWT.LEFT);
		branchTableColumn.setWidth(192);
		
		noTableColumn.setText(messages.getString("noTableColumn"));
		nameTableColumn.setText(messages.getString("nameTableColumn"));
		surnameTableColumn.setText(messages.getString("surnameTableColumn"));
		loginTableColumn.setText(messages.getString("loginTableColumn"));
		logoutTableColumn.setText(messages.getString("logoutTableColumn"));
		branchTableColumn.setText(messages.getString("branchTableColumn"));

		// The row-number column is not registered, so only the five data columns get sort
		// handling.
		TableSortColumn sort = TableSortColumn.prepareSortTable(view.getTable(), nameTableColumn);
		sort.setColumnText(nameTableColumn);
		sort.setColumnText(surnameTableColumn);
		sort.setColumnText(loginTableColumn);
		sort.setColumnText(logoutTableColumn);
		sort.setColumnText(branchTableColumn);
		
	}

	private void prepareScreen() {
		
		// Runs while searchedResult is still empty and notPrepared is true, so the first table is
		// empty and shows a count of 0.
		view.getBeginDateText().setText(getStringDate(beginDate));
		view.getEndDateText().setText(getStringDate(endDate));
		
		refreshTable();
	}

	private void addAction() {
		
		view.addListenerToDelete(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				// Any answer other than Yes, including closing the dialog, cancels the delete.
				if (Messenger.showCustom(parent.getShell(), SWT.ICON_QUESTION | SWT.YES
						| SWT.NO, "Login history", 
						messages.getString("MESSAGE_DELETECONFIRM")) != SWT.YES) {
					return;
				}
				
				int status = -1;
				
				// The error checkbox chooses error or normal records, and the all-dates checkbox
				// chooses the whole history or the begin-to-end range, giving four possible delete
				// calls.
				if (view.isErrorChecked()) {
					if (view.isAllDateChecked())
						status = LoginHistoryOperator.deleteErrorLoginHistory();
					else
						status = LoginHistoryOperator.deleteErrorLoginHistory(
										beginDate.getTime(), endDate.getTime());
				} else {
					if (view.isAllDateChecked())
						status = LoginHistoryOperator.deleteNormalLoginHistory();
					else
						status = LoginHistoryOperator.deleteNormalLoginHistory(
										beginDate.getTime(), endDate.getTime());
				}
				
				// Only a status of 1 triggers the message and reload; any other value leaves the
				// table as it was.
				if (status == 1) {
					Messenger.info(parent.getShell(), "Login history", 
							messages.getString("MESSAGE_DELETECOMPLETE"));
					
					if (view.getTable().getItemCount() > 0)
						view.getTable().removeAll();
					
					view.setFoundResult(0);

					// Reloads with the same rules as the search button, but without the
					// empty-result message, so the table shows the records left after deletion.
					if (view.isAllDateChecked()) {
						searchedResult = LoginHistoryOperator.searchLoginHistory(
												view.getShell(), null, null, MAX_DISPLAY);
						searchAllFlag = true;
					} else {
						searchedResult = LoginHistoryOperator
											.searchLoginHistory(view.getShell(),
												beginDate.getTime(), endDate.getTime(),
												MAX_DISPLAY);
						searchAllFlag = false;
					}
					notPrepared = true;
					refreshTable();
					view.setPrintButtonEnabled(view.getTable().getItemCount() > 0);
					beginDateStrSearch = getStringDate(beginDate);
					endDateStrSearch = getStringDate(endDate);
				}
				
			}
		});

		
		view.addListenerToPrint(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				ReportBuilder rptBuilder = new ReportBuilder();
				rptBuilder.setJasperFile("./reporttemplate/management/LoginHistory.jrxml");

				// Warn when the current date selection no longer matches the last search
				if (searchAllFlag) {
					// A search over all dates has no range, so both report dates print as a dash.
					rptBuilder.setTemplateParam("startDate", "-");
					rptBuilder.setTemplateParam("endDate", "-");
					if (!view.isAllDateChecked() ) {
						Messenger.info(parent.getShell(), 
								"Login history", 
								messages.getString("MESSAGE_CURRENT_MISMATCH_RESULT"));
					}
				} else {
					// Uses the dates captured at search time, not the current pickers, so the
					// label matches the rows. For example, if the user searched the first to the
					// fifth and then moved the end date to the sixth, the report is still labelled
					// up to the fifth and the mismatch message is shown.
					rptBuilder.setTemplateParam("startDate", beginDateStrSearch);
					rptBuilder.setTemplateParam("endDate", endDateStrSearch);
					if (view.isAllDateChecked() ||
							!beginDateStrSearch.equals(getStringDate(beginDate))
							|| !endDateStrSearch.equals(getStringDate(endDate))) {
						Messenger.info(parent.getShell(), 
								"Login history", 
								messages.getString("MESSAGE_CURRENT_MISMATCH_RESULT"));
					}
				}

				// The report is built from the table's current rows, which may be the error-only
				// subset.
				rptBuilder.generateJPReport(view.getTable());
				rptBuilder.showReportDlg(view.getShell());
				
			}
		});		
		
		view.addListenerToChooseBegin(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				LmCalendar calendar = new LmCalendar(parent.getShell());
				calendar.setType(2);
				calendar.setDayCloseType(16);
				// Setting the picker's today to endDate and locking the future keeps the begin
				// date from passing the chosen end date.
				calendar.setToday(endDate.getTime(), 0);
				calendar.setLockFuture(true);
				calendar.setDate_separator("-");
				calendar.setDate(beginDate.getTime());
				String begin = calendar.open().toString();

				// An empty string means the picker closed without a date, and beginDate keeps its
				// value.
				if (!begin.equals("")) {
					int eventDay = calendar.getCalendarDay();
					int eventMonth = calendar.getCalendarMonth();
					int eventYear = calendar.getCalendarYear();

					// Calendar months start at zero, so the picker's month is reduced by one; the
					// time of day is kept from the session date.
					beginDate.set(eventYear, eventMonth - 1, eventDay);
					view.getBeginDateText().setText(getStringDate(beginDate));
					view.getBeginDateText().update();
				}

			}
		});
		
		view.addListenerToChooseEnd(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				LmCalendar calendar = new LmCalendar(parent.getShell());
				calendar.setType(2);
				calendar.setDayCloseType(8);
				// Only days from beginDate to today are offered, so the end date stays inside that
				// range.
				calendar.setDayOpenBetween(beginDate.getTime(), today.getTime());
				calendar.setDate_separator("-");
				calendar.setDate(endDate.getTime());
				String end = calendar.open().toString();

				if (!end.equals("")) {
					int eventDay = calendar.getCalendarDay();
					int eventMonth = calendar.getCalendarMonth();
					int eventYear = calendar.getCalendarYear();

					endDate.set(eventYear, eventMonth - 1, eventDay);
					view.getEndDateText().setText(getStringDate(endDate));
					view.getEndDateText().update();
				}

			}
		});
		
		view.addListenerToSearch(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				view.getTable().removeAll();

				if (view.isAllDateChecked()) {
					searchedResult = LoginHistoryOperator.searchLoginHistory(
											view.getShell(), null, null, MAX_DISPLAY);
					searchAllFlag = true;
				} else {
					searchedResult = LoginHistoryOperator
										.searchLoginHistory(view.getShell(),
											beginDate.getTime(), endDate.getTime(),
											MAX_DISPLAY);
					searchAllFlag = false;
				}
				// An empty result still goes through refreshTable, so the count shows 0 and the
				// print button is disabled.
				if (searchedResult.size() == 0)
					Messenger.error(view.getShell(), 
								"management.loginhistory", "MESSAGE_SEARCHERROR");

				notPrepared = true;
				refreshTable();

				if (view.getTable().getItemCount() > 0)
					view.setPrintButtonEnabled(true);
				else
					view.setPrintButtonEnabled(false);
				
				// Captured after the query so print compares against the range that was actually
				// searched.
				beginDateStrSearch = getStringDate(beginDate);
				endDateStrSearch = getStringDate(endDate);
			}
		});
		
	}

	public void show() {
		// Selects this component's tab in its parent folder and scrolls it into view.
		context.getParentTab().getParent().setSelection(context.getParentTab());
		context.getParentTab().getParent().showSelection();
	}

	/**
	 * Marks the component closed and disposes its tab unless it is already disposed; the path
	 * shown returns 1.
	 */
	public int close() {
		closed = true;
		
		if (closed) {
			if (!context.getParentTab().isDisposed()) {
				context.getParentTab().dispose();
				}
			return 1;
		}
		return -1;
	}
	
	public boolean isClosed() {
		return closed;
	}

	/**
	 * Rebuilds tableResult only when notPrepared is set, so the error filter is applied as of each
	 * search or reload.
	 */
	private void refreshTable() {
		if (notPrepared) {
			tableResult.clear();
			
			// Error records are logins that were never signed out
			if (view.isErrorChecked()) {
				for (int i = 0; i < searchedResult.size(); i++) {
					LoginHistoryRecord l = searchedResult.get(i);
					// A record with no sign-out time counts as an error record; for example, if 3
					// of 10 results lack a sign-out, the error view shows 3 rows.
					if (l.getSigningOut() == null)
						tableResult.add(l);
				}
			} else {
				tableResult.addAll(searchedResult);
			}
			
			notPrepared = false;
		}
		
		// Dropping the count to zero first discards the existing rows, so every row is requested
		// again from the new tableResult even when the count is unchanged.
		view.getTable().setItemCount(0);
		view.getTable().setItemCount(tableResult.size());
		view.setFoundResult(tableResult.size());
		
		// Resets each sortable header to the neutral sort image, because the rebuilt rows are in
		// query order.
		nameTableColumn.setImage(imageNormalSort);
		surnameTableColumn.setImage(imageNormalSort);
		loginTableColumn.setImage(imageNormalSort);
		logoutTableColumn.setImage(imageNormalSort);
		branchTableColumn.setImage(imageNormalSort);
	}

	/**
	 * Returns an empty string for a null Calendar; otherwise the text uses DateOperator's display
	 * format.
	 */
	private String getStringDate(Calendar calendar) {
		
		if (calendar != null) {
			return DateOperator.getDisplayDate(calendar.getTime());
		} else {
			return "";
		}
		
	}

	/**
	 * No controls here depend on permissions, so staff changes are ignored.
	 */
	public void updatePermission(Staff staff){}
	
	/**
	 * Always reports no unsaved changes.
	 */
	public boolean checkDirty(){
		return false;
	}

}
