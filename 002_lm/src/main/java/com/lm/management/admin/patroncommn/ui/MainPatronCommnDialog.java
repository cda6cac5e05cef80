/*
 * A modal SWT dialog that lists patron messages from the database in a checkable, sortable table
 * and lets the user filter, reply to, view, delete and print them. open builds the widgets through
 * createContents, centres and opens the shell, then runs the event loop until the shell is
 * disposed. Each reload goes through refreshTable: the Filter button, Enter in either filter box,
 * picking the show-all entry, and the end of a reply, detail view or successful delete.
 * refreshTable reads the combo choice and filter text, loads the rows and saves the applied filter
 * for printing, then calls checkEnableButton, which sets the action buttons from the current
 * selection and row count. The photo flag given to open is captured by every listener and passed
 * to each load.
 */
package com.lm.management.admin.patroncommn.ui;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.patroncommn.impl.DBConnectorForPatronCommn;
import com.lm.management.admin.patroncommn.impl.PatronCommnConstant;
import com.lm.management.admin.patroncommn.impl.PatronCommnLogic;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * replyBtn, delBtn and detailBtn are static, so each call to createContents reassigns them to the
 * newest dialog's buttons.
 */
public class MainPatronCommnDialog extends Dialog {

	/**
	 * Patron Filter Type
	 */
	public static final char FILTER_PTNID = 'i';
	public static final char FILTER_PTNNAME = 'n';
	public static final char FILTER_STATUS = 's';
	public static final char FILTER_DATE = 'd';
	/**
	 * NO_FILTER is also the fallback in refreshTable whenever the combo text matches none of the
	 * other filter labels.
	 */
	public static final char NO_FILTER = 'a';

	/**
	 * Patron Column Index
	 */
	public static final int COLUMN_MSGID = 0;
	public static final int COLUMN_PATRON = 1;
	public static final int COLUMN_SUBJECT_RECV = 2;
	public static final int COLUMN_MSG_TYPE = 3;
	public static final int COLUMN_DATE_RECV = 4;
	public static final int COLUMN_STATUS = 5;
	public static final int COLUMN_MSG_RECV = 6;

	// table and filter
	private char currentFilterType = NO_FILTER;
	private String currentFirstTextFilter = "";
	private String currentSecondTextFilter = "";
	private Table table;
	/**
	 * Second text box, shown and enabled only while the date filter is chosen; its text becomes
	 * the part after '|' in the date query.
	 */
	private Text txtFilter2;
	private Text txtFilter;
	private Combo comboFilter;

	protected Object result;
	private Shell shell;
	
	public static Button replyBtn;
	public static Button delBtn;
	private Button closeBtn;
	public static Button detailBtn;
	private Button printButton;
	private Button filterBtn;	

	private ResourceBundle messages;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public MainPatronCommnDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 */
	public MainPatronCommnDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open(boolean photo) {

		createContents(photo);

		DialogOperator.setCenterOnDisplay(shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();

		// Nested event loop: control returns to the caller only after the shell is disposed, for
		// example by the Close button or the window trim.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents(boolean photo) {
		// APPLICATION_MODAL blocks input to the other windows of the application while this dialog
		// is open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setFont(Config.getTheme().getFontBold());

		shell.setLayout(new FormLayout());
		shell.setSize(732, 587);

		// messages is read right after PatronCommnLogic.initialize and is used for the title and
		// every label below, so it has to be set before any widget text is assigned.
		PatronCommnLogic.initialize();
		messages = PatronCommnLogic.getResourceBundle();
		shell.setText(messages.getString("MainPhotoDlgTitle"));

		Group searchDataGroup = new Group(shell, SWT.NONE);
		searchDataGroup.setLayout(new FormLayout());
		FormData formSearchDataGroup = new FormData();
		formSearchDataGroup.bottom = new FormAttachment(0, 65);
		formSearchDataGroup.top = new FormAttachment(0, 10);
		formSearchDataGroup.right = new FormAttachment(100, -10);
		formSearchDataGroup.left = new FormAttachment(0, 10);
		searchDataGroup.setLayoutData(formSearchDataGroup);
		searchDataGroup.setFont(Config.getTheme().getFontText());
		searchDataGroup.setBackground(Config.getTheme().getBgBase());
		
		comboFilter = new Combo(searchDataGroup, SWT.READ_ONLY);
		comboFilter.setBackground(Config.getTheme().getBgTable());
		FormData fd_comboFilter = new FormData();
		fd_comboFilter.bottom = new FormAttachment(0, 29);
		fd_comboFilter.top = new FormAttachment(0, 5);
		fd_comboFilter.right = new FormAttachment(0, 220);
		fd_comboFilter.left = new FormAttachment(0, 100);
		comboFilter.setLayoutData(fd_comboFilter);
		// Each filter character, turned into a String, is a setData key for its localized label.
		// The combo entries are added from the same values, so listeners can compare the displayed
		// text with getData to recover the filter type.
		comboFilter.setData(String.valueOf(NO_FILTER), messages.getString("FilterShowAll"));
		comboFilter.setData(String.valueOf(FILTER_PTNID),
				messages.getString("FilterPatronId"));
		comboFilter.setData(String.valueOf(FILTER_PTNNAME),
				messages.getString("FilterPatronName"));
		comboFilter.setData(String.valueOf(FILTER_DATE),
				messages.getString("FilterDateRecv"));
		comboFilter.setData(String.valueOf(FILTER_STATUS),
				messages.getString("FilterStatus"));

		// Adding order fixes the indices: show-all is entry 0, which the later select(0) relies
		// on.
		comboFilter.add((String) comboFilter.getData(String.valueOf(NO_FILTER)));
		comboFilter.add((String) comboFilter
				.getData(String.valueOf(FILTER_PTNID)));
		comboFilter.add((String) comboFilter
				.getData(String.valueOf(FILTER_PTNNAME)));
		comboFilter.add((String) comboFilter.getData(String
				.valueOf(FILTER_DATE)));
		comboFilter.add((String) comboFilter
				.getData(String.valueOf(FILTER_STATUS)));
		comboFilter.setFont(Config.getTheme().getFontText());

		txtFilter = new Text(searchDataGroup, SWT.BORDER);
		txtFilter.setBackground(Config.getTheme().getBgTable());
		FormData fd_txtFilter = new FormData();
		fd_txtFilter.right = new FormAttachment(100, -100);
		fd_txtFilter.left = new FormAttachment(0, 228);
		fd_txtFilter.bottom = new FormAttachment(0, 29);
		fd_txtFilter.top = new FormAttachment(0, 5);
		txtFilter.setLayoutData(fd_txtFilter);
		txtFilter.setFont(Config.getTheme().getFontText());

		filterBtn = new Button(searchDataGroup, SWT.FLAT);
		FormData fd_filterBtn = new FormData();
		fd_filterBtn.bottom = new FormAttachment(0, 30);
		fd_filterBtn.left = new FormAttachment(100, -95);
		fd_filterBtn.right = new FormAttachment(100, -5);
		fd_filterBtn.top = new FormAttachment(0, 5);
		filterBtn.setLayoutData(fd_filterBtn);
		filterBtn.setFont(Config.getTheme().getFontBold());
		filterBtn.setBackground(Config.getTheme().getBgBase());
		filterBtn.setText("&Filter");

		Label filterLbl = new Label(searchDataGroup, SWT.NONE);
		filterLbl.setFont(Config.getTheme().getFontText());
		filterLbl.setBackground(Config.getTheme().getBgBase());
		FormData formData_filterLbl = new FormData();
		formData_filterLbl.right = new FormAttachment(0, 95);
		formData_filterLbl.bottom = new FormAttachment(0, 29);
		formData_filterLbl.top = new FormAttachment(0, 5);
		formData_filterLbl.left = new FormAttachment(0, 15);
		filterLbl.setLayoutData(formData_filterLbl);
		filterLbl.setText(messages.getString("Filter"));

		// CHECK gives each row a checkbox that the Delete button reads, while the highlighted row
		// drives Reply, Detail and the button states.
		table = new Table(shell, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION);
		table.setBackground(Config.getTheme().getBgTable());
		FormData fd_table = new FormData();
		fd_table.right = new FormAttachment(100, -10);
		fd_table.left = new FormAttachment(0, 10);
		fd_table.bottom = new FormAttachment(100, -41);
		fd_table.top = new FormAttachment(0, 70);
		table.setLayoutData(fd_table);
		table.setFont(Config.getTheme().getFontText());

		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn msgIdColumn = new TableColumn(table, SWT.NONE);
		msgIdColumn.setWidth(50);
		msgIdColumn.setText(messages.getString("MsgId"));

		TableColumn patronIdColumn = new TableColumn(table, SWT.NONE);
		patronIdColumn.setWidth(95);
		patronIdColumn.setText(messages.getString("PatronId"));

		TableColumn subjectColumn = new TableColumn(table, SWT.NONE);
		subjectColumn.setWidth(193);
		subjectColumn.setText(messages.getString("MsgSub"));

		TableColumn typeColumn = new TableColumn(table, SWT.NONE);
		typeColumn.setWidth(112);
		typeColumn.setText(messages.getString("MsgType"));

		TableColumn sentColumn = new TableColumn(table, SWT.NONE);
		sentColumn.setWidth(158);
		sentColumn.setText(messages.getString("SentDate"));

		TableColumn statusColumn = new TableColumn(table, SWT.NONE);
		statusColumn.setWidth(74);
		statusColumn.setText(messages.getString("MsgStatus"));

		TableColumn previewMsgRecv = new TableColumn(table, SWT.NONE);
		previewMsgRecv.setWidth(74);
		previewMsgRecv.setText(messages.getString("previewMsgRecvColumn"));

		// Reply, Delete and Detail start disabled; checkEnableButton turns them on only once a row
		// is selected.
		replyBtn = new Button(shell, SWT.FLAT);
		replyBtn.setEnabled(false);
		replyBtn.setFont(Config.getTheme().getFontBold());
		FormData formReplyBtn = new FormData();
		formReplyBtn.bottom = new FormAttachment(100, -10);
		formReplyBtn.right = new FormAttachment(table, 90, SWT.LEFT);
		formReplyBtn.top = new FormAttachment(100, -34);
		formReplyBtn.left = new FormAttachment(table, 0, SWT.LEFT);
		replyBtn.setLayoutData(formReplyBtn);
		replyBtn.setText("&Reply");

		delBtn = new Button(shell, SWT.FLAT);
		delBtn.setEnabled(false);
		delBtn.setFont(Config.getTheme().getFontBold());
		FormData formDelBtn = new FormData();
		formDelBtn.top = new FormAttachment(replyBtn, 0, SWT.TOP);
		formDelBtn.bottom = new FormAttachment(100, -10);
		formDelBtn.right = new FormAttachment(replyBtn, 95, SWT.RIGHT);
		formDelBtn.left = new FormAttachment(replyBtn, 5, SWT.RIGHT);
		delBtn.setLayoutData(formDelBtn);
		delBtn.setText("&Delete");

		closeBtn = new Button(shell, SWT.FLAT);
		closeBtn.setFont(Config.getTheme().getFontBold());
		FormData fd_closeBtn = new FormData();
		fd_closeBtn.bottom = new FormAttachment(delBtn, 0, SWT.BOTTOM);
		fd_closeBtn.left = new FormAttachment(100, -100);
		fd_closeBtn.top = new FormAttachment(delBtn, -24, SWT.BOTTOM);
		fd_closeBtn.right = new FormAttachment(100, -10);
		closeBtn.setLayoutData(fd_closeBtn);
		closeBtn.setText("&Close");

		detailBtn = new Button(shell, SWT.FLAT);
		detailBtn.setEnabled(false);
		detailBtn.setFont(Config.getTheme().getFontBold());
		FormData formDetailBtn = new FormData();
		formDetailBtn.top = new FormAttachment(replyBtn, -24, SWT.BOTTOM);
		formDetailBtn.left = new FormAttachment(0, 200);
		formDetailBtn.bottom = new FormAttachment(replyBtn, 0, SWT.BOTTOM);
		formDetailBtn.right = new FormAttachment(0, 290);
		detailBtn.setLayoutData(formDetailBtn);
		detailBtn.setText("De&tail");

		printButton = new Button(shell, SWT.FLAT);
		printButton.setEnabled(false);
		printButton.setFont(Config.getTheme().getFontBold());
		FormData formPrintBtn = new FormData();
		formPrintBtn.top = new FormAttachment(closeBtn, -24, SWT.BOTTOM);
		formPrintBtn.left = new FormAttachment(0, 295);
		formPrintBtn.bottom = new FormAttachment(closeBtn, 0, SWT.BOTTOM);
		formPrintBtn.right = new FormAttachment(0, 385);
		printButton.setLayoutData(formPrintBtn);
		printButton.setText("&Print");

		// txtFilter2 sits between txtFilter and the Filter button and starts hidden and disabled;
		// the combo listener shows it only for the date filter.
		txtFilter2 = new Text(searchDataGroup, SWT.BORDER);
		FormData fd_txtFilter2 = new FormData();
		fd_txtFilter2.right = new FormAttachment(filterBtn, -5, SWT.LEFT);
		fd_txtFilter2.bottom = new FormAttachment(txtFilter, 0, SWT.BOTTOM);
		fd_txtFilter2.top = new FormAttachment(txtFilter, 0, SWT.TOP);
		fd_txtFilter2.left = new FormAttachment(txtFilter, 5, SWT.RIGHT);
		txtFilter2.setLayoutData(fd_txtFilter2);
		txtFilter2.setFont(Config.getTheme().getFontText());
		txtFilter2.setText("");
		txtFilter2.setVisible(false);
		txtFilter2.setEnabled(false);

		// With show-all selected and the text box hidden, the first refreshTable resolves to
		// NO_FILTER and loads every row without asking for input.
		comboFilter.select(0);
		txtFilter.setEnabled(false);
		txtFilter.setVisible(false);

		refreshTable(photo);
		replyBtn.setEnabled(false);
		delBtn.setEnabled(false);
		detailBtn.setEnabled(false);
		if (table.getItemCount() != 0)
			printButton.setEnabled(true);

		// add listeners
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkEnableButton();
			}
		});

		comboFilter.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// Show-all reloads at once; any other choice only reveals an empty text box and
				// waits for Filter or Enter before querying.
				if (comboFilter.getText().equals(
						comboFilter.getData(String.valueOf(NO_FILTER)))) {
					refreshTable(photo);
					txtFilter.setEnabled(false);
					txtFilter.setVisible(false);
				} else {
					txtFilter.setEnabled(true);
					txtFilter.setVisible(true);
					txtFilter.setText("");
					txtFilter2.setText("");
				}

				// For the date filter txtFilter's right edge moves from -100 to -300 to make room
				// for txtFilter2, which runs from 5 px past txtFilter to 5 px before the button at
				// -95, i.e. 195 px wide. Each branch replaces the FormData and calls layout() on
				// the group so the change shows immediately.
				if (comboFilter.getText().equals(
						comboFilter.getData(String.valueOf(FILTER_DATE)))) {
					txtFilter2.setEnabled(true);
					txtFilter2.setVisible(true);

					FormData fd_txtFilter = new FormData();
					fd_txtFilter.right = new FormAttachment(100, -300);
					fd_txtFilter.left = new FormAttachment(0, 228);
					fd_txtFilter.bottom = new FormAttachment(0, 29);
					fd_txtFilter.top = new FormAttachment(0, 5);
					txtFilter.setLayoutData(fd_txtFilter);
					txtFilter.getParent().layout();

				} else {
					txtFilter2.setEnabled(false);
					txtFilter2.setVisible(false);

					FormData fd_txtFilter = new FormData();
					fd_txtFilter.right = new FormAttachment(100, -100);
					fd_txtFilter.left = new FormAttachment(0, 228);
					fd_txtFilter.bottom = new FormAttachment(0, 29);
					fd_txtFilter.top = new FormAttachment(0, 5);
					txtFilter.setLayoutData(fd_txtFilter);
					txtFilter.getParent().layout();
				}
			}
		});

		filterBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshTable(photo);
			}
		});

		// Enter on the main keyboard or the keypad applies the filter, the same as pressing
		// Filter.
		txtFilter.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {

				if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {
					refreshTable(photo);
				}
			}
		});

		txtFilter2.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {
					refreshTable(photo);
				}
			}
		});

		replyBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Only the first selected row is used; the button can be pressed only while a
					// row is selected, because checkEnableButton disables it otherwise.
					int msgId = Integer.parseInt(table.getSelection()[0].getText(COLUMN_MSGID));

					// The status column's first character is compared with STATUS_UNREAD; an
					// unread message is marked read before the reply dialog opens, and the table
					// is reloaded afterwards so the new status shows.
					if (table.getSelection()[0].getText(COLUMN_STATUS).charAt(0) == 
														PatronCommnConstant.STATUS_UNREAD) {
						
						DBConnectorForPatronCommn.markOpenForRead(msgId);
					}
					
					ReplyPatronDialog dlg = new ReplyPatronDialog(shell, SWT.NONE, msgId, ReplyPatronDialog.MODE_REPLY);
					dlg.open();
					
					refreshTable(photo);

				} catch (SQLException ex) {
					Messenger.error(shell, "SQLException", "SQLException on replyBtn.addSelectionListener()");
					Logger.getLogger(this.getClass()).error("SQLException on replyBtn.addSelectionListener()", ex);
					ex.printStackTrace();
				}
			}
		});

		delBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Delete works on checked rows, not the highlighted one: with nothing checked the
				// user is warned and nothing happens, even if a row is selected.
				List<String> idStrList = new ArrayList<String>();
				
				// processing checked items
				for (int i = 0; i < table.getItemCount(); i++) {
					TableItem item = table.getItem(i);
					if (item.getChecked()) {
						idStrList.add(item.getText(COLUMN_MSGID));
					}
				}

				if (idStrList.size() == 0) {
					Messenger.warn(shell, messages.getString("Warning"),
							messages.getString("msgBoxCheckEntriesToDelete"));
					return;
				}
				
				// Deleting goes ahead only if Messenger.ask returns SWT.YES; any other answer
				// leaves the data untouched.
				int ans = Messenger.ask(shell, messages.getString("Asking"), 
						messages.getString("msgBoxAskForDelete"));
				if (ans != SWT.YES) return;

				try {
					// Ids are deleted one at a time; the first SQLException ends the loop, so
					// later ids are not tried, the completion message is skipped and the table is
					// not reloaded.
					for (int i = 0; i < idStrList.size(); i++) {
						DBConnectorForPatronCommn.deleteMsg(Integer.parseInt(idStrList.get(i)));
					}
					Messenger.info(shell, messages.getString("Msg_Del_Head"),
							messages.getString("Msg_Del_complete"));
					refreshTable(photo);
				} catch (SQLException ex) {
					Messenger.error(shell, "SQLException", "SQLException on delBtn.addSelectionListener()");
					Logger.getLogger(this.getClass()).error("SQLException on delBtn.addSelectionListener()", ex);
					ex.printStackTrace();
				}
			}
		});

		detailBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				try {
					// Works like Reply but opens the dialog in MODE_DETAIL. Detail stays enabled
					// for replied and completed rows, which Reply refuses.
					int msgId = Integer.parseInt(table.getSelection()[0].getText(COLUMN_MSGID));

					if (table.getSelection()[0].getText(COLUMN_STATUS).charAt(0) == 
															PatronCommnConstant.STATUS_UNREAD) {
						DBConnectorForPatronCommn.markOpenForRead(msgId);
					}						
					
					ReplyPatronDialog dlg = new ReplyPatronDialog(shell, SWT.NONE, msgId, ReplyPatronDialog.MODE_DETAIL);
					dlg.open();
					
					refreshTable(photo);

				} catch (SQLException ex) {
					Messenger.error(shell, "SQLException", "SQLException on detailBtn.addSelectionListener()");
					Logger.getLogger(this.getClass()).error("SQLException on detailBtn.addSelectionListener()", ex);
					ex.printStackTrace();
				}
			}
		});

		printButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The report gets the saved filter from the last successful load, not the current
				// contents of the filter boxes.
				PatronCommnLogic.printPhotoCopyReport(table, currentFilterType,
						currentFirstTextFilter, currentSecondTextFilter);
			}
		});

		closeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});

		// Message ids sort numerically and every other column sorts as text, including the date
		// column.
		TableSortColumn tsc = TableSortColumn
				.prepareSortTable(table, COLUMN_MSGID);
		tsc.setColumnDigit(COLUMN_MSGID);
		tsc.setColumnText(COLUMN_PATRON);
		tsc.setColumnText(COLUMN_SUBJECT_RECV);
		tsc.setColumnText(COLUMN_MSG_TYPE);
		tsc.setColumnText(COLUMN_DATE_RECV);
		tsc.setColumnText(COLUMN_STATUS);
		tsc.setColumnText(COLUMN_MSG_RECV);
	}

	/**
	 * Derives the filter type by matching the combo text against the labels stored with setData,
	 * checks the input, loads matching rows into the table, and records the filter used.
	 */
	private void refreshTable(boolean photo) {

		char type = NO_FILTER;

		if (comboFilter.getText().equals(
				comboFilter.getData(String.valueOf(FILTER_PTNID)))) {
			type = FILTER_PTNID;
		} else if (comboFilter.getText().equals(
				comboFilter.getData(String.valueOf(FILTER_PTNNAME)))) {
			type = FILTER_PTNNAME;
		} else if (comboFilter.getText().equals(
				comboFilter.getData(String.valueOf(FILTER_DATE)))) {
			type = FILTER_DATE;
		} else if (comboFilter.getText().equals(
				comboFilter.getData(String.valueOf(FILTER_STATUS)))) {
			type = FILTER_STATUS;
		}

		// An empty first box with the id, name or status filter only shows a message and loads
		// nothing. The date filter allows either box or both to be empty.
		if (txtFilter.getText().equals("") && type != NO_FILTER
				&& type != FILTER_DATE) {
			Messenger.info(shell, messages.getString("Msg_Warning_Head"),
					messages.getString("Msg_Search_input"));
		} else {
			
			// check date format
			if(type == FILTER_DATE) {
				String startDate = txtFilter.getText().trim();
				String endDate = txtFilter2.getText().trim();
				// Only non-empty dates are validated, after trimming; the first invalid one shows
				// an error and returns before any query, skipping checkEnableButton too.
				if(!startDate.equals("") && !DateOperator.validateDateString(startDate)) {
					Messenger.error(shell, messages.getString("Error"), 
							messages.getString("msgBoxDateIncorrect"));
					return;
				}
				if(!endDate.equals("") && !DateOperator.validateDateString(endDate)) {
					Messenger.error(shell, messages.getString("Error"), 
							messages.getString("msgBoxDateIncorrect"));
					return;
				}
			}
				
			try {
				// The query uses the untrimmed box text. For the date filter both boxes are joined
				// with '|', so text only in the first box gives a string ending in '|'.
				String textToFilter = txtFilter.getText();
				if(type == FILTER_DATE) {
					textToFilter += "|" + txtFilter2.getText();
				}
				ArrayList<String[]> dataForWrite = DBConnectorForPatronCommn.loadDataForTableScreen(type, textToFilter, photo);
				// When nothing matches, writeTable is not called and the table is emptied
				// instead. The first filter box is then cleared, which means the saved filter
				// below records an empty first value.
				if (dataForWrite.size() > 0) {
					PatronCommnLogic.writeTable(dataForWrite, table);
				} else {
					Messenger.error(shell, messages.getString("Msg_Warning_Head"),
							messages.getString("Msg_Search_result"));
					table.removeAll();
					txtFilter.setText("");
				}
				// Saved even when nothing matched; in that case the first value is empty because
				// the box was just cleared.
				currentFilterType = type;
				currentFirstTextFilter = txtFilter.getText();
				currentSecondTextFilter = txtFilter2.getText();
			} catch (SQLException ex) {
				Logger.getLogger(this.getClass()).error(
						"SQLException on call SP CIRADMIN.SELECT_PHOTOCOPY on filterBtn.addSelectionListener()", ex);
				Messenger.error(shell, "SQLException on call SP CIRADMIN.SELECT_PHOTOCOPY on filterBtn.addSelectionListener()");
				ex.printStackTrace();
			}
		}

		// Runs after a load, an empty-input message or a database error alike, so the buttons
		// always match the current rows and selection.
		checkEnableButton();
	}

	/**
	 * No selection disables Reply, Delete and Detail. A selection enables Delete and Detail, and
	 * Reply only when the status is neither reply nor complete. Print follows whether the table
	 * has any rows.
	 */
	private void checkEnableButton() {
		if (table.getSelectionIndex() == -1) {
			replyBtn.setEnabled(false);
			delBtn.setEnabled(false);
			detailBtn.setEnabled(false);	
		} else {
			// The status is the first character of the status column in the first selected row,
			// compared with the codes in PatronCommnConstant.
			char status = table.getSelection()[0].getText(COLUMN_STATUS).charAt(0);
			if(status == PatronCommnConstant.STATUS_REPLY ||
					status == PatronCommnConstant.STATUS_COMPLETE) {
				replyBtn.setEnabled(false);
			} else {
				replyBtn.setEnabled(true);
			}
			delBtn.setEnabled(true);
			detailBtn.setEnabled(true);
		}
		if (table.getItemCount() > 0)
			printButton.setEnabled(true);
		else
			printButton.setEnabled(false);
	}
}
