/*
 * Modal SWT dialog for adding or editing one check-in order record for a given bib id.
 * createContents builds the form and fills the handling-code and shelf combos from the HANDLING
 * and SHELF tables. In edit mode it also preselects the record's stored values, and open then runs
 * the event loop until the shell is disposed. The OK handler writes each form field back into the
 * shared order record, sets isOk and closes the shell. The shell-close listener then drops the
 * record to null when a new record was closed any other way. Order ids come only from the stored
 * record or from the Search button, which queries the bib's orders and rebuilds the order combo.
 */
package com.lm.serials.checkin.ui;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;
import com.lm.serials.common.CheckInOrderRecord;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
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
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class OrderRecDialog extends Dialog {

	/**
	 * Bib whose orders the Search button lists; it is bound as the query's only parameter.
	 */
	private int bibId = 0;
	public OrderRecDialog(Shell parent, int bibid)
	{
		super (parent, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE);
		this.bibId = bibid;
	}
	
	/**
	 * Record the dialog edits and returns: filled from the caller's record in edit mode, written
	 * by OK, and set to null when a new record is closed without OK.
	 */
	private CheckInOrderRecord order = new CheckInOrderRecord();
	private Shell shell;
	/**
	 * Date shared by both date pickers. It starts as the current time, seeds each picker and moves
	 * to each date picked, so after picking a start date the end picker opens on it. It also gives
	 * the default text of both date fields.
	 */
	private Calendar cal = Calendar.getInstance(Locale.US);
	/**
	 * Set only by open(CheckInOrderRecord), before createContents runs, so the form preselects
	 * stored values.
	 */
	private boolean isEdit = false;
	/**
	 * Set by OK just before the shell closes, so the close listener can tell OK apart from Cancel
	 * or the title-bar close.
	 */
	private boolean isOk = false;
	/**
	 * Every label is looked up here by key; a missing key makes getString throw
	 * MissingResourceException.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.serials.checkin.message.MessageCheckinResources", 
			new Locale(Config.getLanguage(), Config.getCountry()));
	
	/**
	 * Kept as a field because resetCombo rebuilds it. Each item's text is also the key of its
	 * data, an Integer order id, with "n/a" mapped to -1.
	 */
	private Combo cmbOrder;
	
	/**
	 * Edit entry point: loads object's values into the dialog's own record through set, marks edit
	 * mode, then blocks in open(). It returns that record whether or not OK was pressed, because
	 * the close listener clears it only in add mode.
	 */
	public CheckInOrderRecord open(CheckInOrderRecord object)
	{
		this.order.set(object);
		isEdit = true;
		open();
		return order;
	}
	
	/**
	 * Builds the form and pumps events until the shell is disposed, so the call blocks until OK,
	 * Cancel or close. In add mode it returns null unless OK was pressed.
	 */
	public CheckInOrderRecord open() {

		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return order;
	}

	protected void createContents() {
		DbParam db = DbConfig.getInstance();
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setText("Add/Edit Order Record");
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setSize(320, 315);
		shell.setFont(Config.getTheme().getFontText());
		
		Group grOrder = new Group(shell, SWT.SHADOW_IN);
		grOrder.setBackground(Config.getTheme().getBgBase());
		FormData fd_grOrder = new FormData();
		fd_grOrder.top = new FormAttachment(0,0);
		fd_grOrder.left = new FormAttachment(0, 0);
		fd_grOrder.right = new FormAttachment(100, 0);
		grOrder.setLayoutData(fd_grOrder);
		grOrder.setLayout(new FormLayout());
		
		Label lbOrder = new Label(grOrder, SWT.NONE);
		lbOrder.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbOrder = new FormData();
		fd_lbOrder.top = new FormAttachment(0, 10);
		fd_lbOrder.left = new FormAttachment(0, 10);
		lbOrder.setLayoutData(fd_lbOrder);
		lbOrder.setText(messages.getString("Order"));
		
		Button btSearch = new Button(grOrder, SWT.FLAT);
		FormData fd_btSearch = new FormData();
		fd_btSearch.top = new FormAttachment(0, 5);
		fd_btSearch.right = new FormAttachment(100, -10);
		fd_btSearch.width = 80;
		btSearch.setFont(Config.getTheme().getFontBold());
		btSearch.setLayoutData(fd_btSearch);
		btSearch.setText("&Search");
		
		cmbOrder = new Combo(grOrder, SWT.READ_ONLY);
		FormData fd_cmbOrder = new FormData();
		fd_cmbOrder.top = new FormAttachment(0, 8);
		fd_cmbOrder.left = new FormAttachment(lbOrder, 15);
		fd_cmbOrder.right = new FormAttachment(btSearch, -10);
		fd_cmbOrder.width = 100;
		cmbOrder.setLayoutData(fd_cmbOrder);
		// Index 0 is always "n/a" (-1) and real orders start at index 1, which the OK-enable
		// checks rely on.
		cmbOrder.add("n/a");
		cmbOrder.setData("n/a", new Integer(-1));
		cmbOrder.select(0);
		

		Label lbCode = new Label(shell, SWT.NONE);
		lbCode.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbCode = new FormData();
		fd_lbCode.top = new FormAttachment(grOrder, 15);
		fd_lbCode.left = new FormAttachment(0, 10);
		lbCode.setLayoutData(fd_lbCode);
		lbCode.setText(messages.getString("HandlingCode"));
		
		Combo cbCode = new Combo(shell, SWT.NONE);
		FormData fd_cbCode = new FormData();
		fd_cbCode.top = new FormAttachment(grOrder, 15);
		fd_cbCode.left = new FormAttachment(50, 0);
		fd_cbCode.width = 100;
		cbCode.setLayoutData(fd_cbCode);
		
		ArrayList<String> handList = new ArrayList<String>();
		ArrayList<String> codeList = new ArrayList<String>();
		// One ResultSet variable serves both lookups; each query's set is released in its finally
		// block before the variable is reused.
		ResultSet rs = null;
		try {			
			// handList and codeList are filled in the same loop, so index i of the combo, of
			// handList and of codeList all refer to one row. OK reads the code back from handList
			// by the combo's selected index.
			String sql = new StringBuilder("SELECT HANDLINGCODE, DESCRIPTION FROM ")
				.append(Config.getSchema())
				.append(".HANDLING WHERE DESCRIPTION != '' ")
				.append("ORDER BY HANDLINGCODE") 
				.toString();
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				handList.add(rs.getString("HANDLINGCODE"));
				codeList.add(rs.getString("DESCRIPTION"));
			}		
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("An error occur.", e);
		} finally {
			db.releaseStatement(rs);
		}

		// Each item is the code, a space, then the description: code 3 with description "Route"
		// gives "3 Route".
		String[] code = new String[codeList.size()];
		for (int i = 0; i < codeList.size(); i++) {
			code[i] = new StringBuilder(String.valueOf(handList.get(i)))
				.append(" ")
				.append(codeList.get(i))
				.toString();
		}
		cbCode.setItems(code);
		cbCode.select(0);
		
		Label lbPerm = new Label(shell, SWT.NONE);
		lbPerm.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbPerm = new FormData();
		fd_lbPerm.top = new FormAttachment(lbCode, 10);
		fd_lbPerm.left = new FormAttachment(0, 10);
		lbPerm.setLayoutData(fd_lbPerm);
		lbPerm.setText(messages.getString("Shelf.Perm"));
		
		Combo cbPerm = new Combo(shell, SWT.NONE);
		FormData fd_cbPerm = new FormData();
		fd_cbPerm.top = new FormAttachment(lbCode, 10);
		fd_cbPerm.left = new FormAttachment(50, 0);
		fd_cbPerm.width = 80;
		cbPerm.setLayoutData(fd_cbPerm);
		
		ArrayList<String> shList = new ArrayList<String>();
		ArrayList<String> shelfList = new ArrayList<String>();
		try {
			String sql = new StringBuilder("SELECT SHELFID, EN_NAME FROM ")
				.append(Config.getSchema())
				.append(".SHELF WHERE EN_NAME != '' ")
				.append("ORDER BY SHELFID") 
				.toString();
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				shList.add(rs.getString("SHELFID"));
				shelfList.add(rs.getString("EN_NAME"));
			}
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error("An error occur.", e);
		} finally {
			db.releaseStatement(rs);
		}
		
		// Items use the same id-space-name shape, which shelfId parses back; one array fills both
		// the permanent and the temporary shelf combo.
		String[] shelf = new String[shelfList.size()];
		for (int i = 0; i < shelfList.size(); i++) {
			shelf[i] = new StringBuilder(String.valueOf(shList.get(i)))
				.append(" ")
				.append(shelfList.get(i))
				.toString();
		}
		cbPerm.setItems(shelf);
		cbPerm.select(0);
		
		
		Label lbTemp = new Label(shell, SWT.NONE);
		lbTemp.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbTemp = new FormData();
		fd_lbTemp.top = new FormAttachment(lbPerm, 10);
		fd_lbTemp.left = new FormAttachment(0, 10);
		lbTemp.setLayoutData(fd_lbTemp);
		lbTemp.setText(messages.getString("Shelf.Temp"));
		
		Combo cbTemp = new Combo(shell, SWT.NONE);
		FormData fd_cbTemp = new FormData();
		fd_cbTemp.top = new FormAttachment(lbPerm, 10);
		fd_cbTemp.left = new FormAttachment(50, 0);
		fd_cbTemp.width = 80;
		cbTemp.setLayoutData(fd_cbTemp);
		cbTemp.setItems(shelf);
		cbTemp.select(0);
		
		Label lbStart = new Label(shell, SWT.NONE);
		lbStart.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbStart = new FormData();
		fd_lbStart.top = new FormAttachment(lbTemp, 10);
		fd_lbStart.left = new FormAttachment(0, 10);
		lbStart.setLayoutData(fd_lbStart);
		lbStart.setText(messages.getString("Date.Start"));
		
		Text txStart = new Text(shell, SWT.BORDER);
		FormData fd_txStart = new FormData();
		fd_txStart.top = new FormAttachment(lbTemp, 10);
		fd_txStart.left = new FormAttachment(50, 0);
		fd_txStart.width = 60;
		txStart.setLayoutData(fd_txStart);
		txStart.setText(getStrDate());
		// Read-only, so the text changes only through the picker buttons or edit-mode loading,
		// which keeps it in the yyyy-MM-dd form that convertDate parses.
		txStart.setEditable(false);
		
		Button btStart = new Button(shell, SWT.FLAT);
		FormData fd_btStart = new FormData();
		fd_btStart.top = new FormAttachment(lbTemp, 10);
		fd_btStart.left = new FormAttachment(txStart, 5);
		fd_btStart.width = 20;
		btStart.setLayoutData(fd_btStart);
		btStart.setText("...");
		
		Label lbEnd = new Label(shell, SWT.NONE);
		lbEnd.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbEnd = new FormData();
		fd_lbEnd.top = new FormAttachment(lbStart, 10);
		fd_lbEnd.left = new FormAttachment(0, 10);
		lbEnd.setLayoutData(fd_lbEnd);
		lbEnd.setText(messages.getString("Date.End"));
		
		Text txEnd = new Text(shell, SWT.BORDER);
		FormData fd_txEnd = new FormData();
		fd_txEnd.top = new FormAttachment(lbStart, 10);
		fd_txEnd.left = new FormAttachment(50, 0);
		fd_txEnd.width = 60;
		txEnd.setLayoutData(fd_txEnd);
		txEnd.setText(getStrDate());
		txEnd.setEditable(false);
		
		Button btEnd = new Button(shell, SWT.FLAT);
		FormData fd_btEnd = new FormData();
		fd_btEnd.top = new FormAttachment(lbStart, 10);
		fd_btEnd.left = new FormAttachment(txEnd, 5);
		fd_btEnd.width = 20;
		btEnd.setLayoutData(fd_btEnd);
		btEnd.setText("...");
		
		Label lbIss = new Label(shell, SWT.NONE);
		lbIss.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbIss = new FormData();
		fd_lbIss.top = new FormAttachment(lbEnd, 10);
		fd_lbIss.left = new FormAttachment(0, 10);
		lbIss.setLayoutData(fd_lbIss);
		lbIss.setText(messages.getString("NoIssue"));
		
		Spinner spIss = new Spinner(shell, SWT.BORDER);
		FormData fd_txIss = new FormData();
		fd_txIss.top = new FormAttachment(lbEnd, 10);
		fd_txIss.left = new FormAttachment(50, 0);
		fd_txIss.width = 40;
		spIss.setLayoutData(fd_txIss);
		// Counts start at 1; in edit mode setSelection clamps a stored count that lies outside the
		// spinner's range.
		spIss.setMinimum(1);

		Label lbCopy = new Label(shell, SWT.NONE);
		lbCopy.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbCopy = new FormData();
		fd_lbCopy.top = new FormAttachment(lbIss, 10);
		fd_lbCopy.left = new FormAttachment(0, 10);
		lbCopy.setLayoutData(fd_lbCopy);
		lbCopy.setText(messages.getString("NoCopy"));
		
		Spinner spCopy = new Spinner(shell, SWT.BORDER);
		FormData fd_txCopy = new FormData();
		fd_txCopy.top = new FormAttachment(lbIss, 10);
		fd_txCopy.left = new FormAttachment(50, 0);
		fd_txCopy.width = 40;
		spCopy.setLayoutData(fd_txCopy);
		spCopy.setMinimum(1);

		if (isEdit) {
			System.out.println(order.getOrderid());
			// A stored order id is added next to "n/a" so that it can be shown and selected.
			if (order.getOrderid() > 0) {
				cmbOrder.add(String.valueOf(order.getOrderid()));
				cmbOrder.setData(String.valueOf(order.getOrderid()), Integer.valueOf(order.getOrderid()));
			}
			// When the record's id is 0 or negative, nothing was added and no item matches, so
			// "n/a" stays selected and OK stays disabled.
			int index = indexOf(cmbOrder.getItems(), String.valueOf(order.getOrderid()));
			if (index != -1) {
				cmbOrder.select(index);
			}
			
			// Selects the first row whose numeric code equals the stored one; handList entries
			// must parse as integers or parseInt throws NumberFormatException. With no match, the
			// first code stays selected.
			for (int i = 0; i < handList.size(); i++) {
				if (order.getHandlingcode() == Integer.parseInt(handList.get(i))) {
					cbCode.select(i);
					break;
				}
			}
			
			// Permanent and temporary shelves are matched the same way against shList, whose order
			// matches the shelf combo items.
			for (int i = 0; i < shList.size(); i++) {
				if (order.getPerm_shelf() == Integer.parseInt(shList.get(i))) {
					cbPerm.select(i);
					break;
				}
			}

			for (int i = 0; i < shList.size(); i++) {
				if (order.getTemp_shelf() == Integer.parseInt(shList.get(i))) {
					cbTemp.select(i);
					break;
				}
			}
			txStart.setText(getStrDate(order.getStart_date()));
			txEnd.setText(getStrDate(order.getEnd_date()));

			spIss.setSelection(order.getNum_issue());
			spCopy.setSelection(order.getNum_copy());
		}		
		
		Button btOk = new Button(shell, SWT.FLAT);
		btOk.setFont(Config.getTheme().getFontBold());
		FormData fd_btOk = new FormData();
		fd_btOk.top = new FormAttachment(lbCopy, 20);
		fd_btOk.left = new FormAttachment(50, -105);
		fd_btOk.width = 80;
		btOk.setLayoutData(fd_btOk);
		btOk.setText("&OK");
		
		Button btCancel = new Button(shell, SWT.FLAT);
		btCancel.setFont(Config.getTheme().getFontBold());
		FormData fd_btCancel = new FormData();
		fd_btCancel.top = new FormAttachment(lbCopy, 20);
		fd_btCancel.left = new FormAttachment(50, 5);
		fd_btCancel.width = 80;
		btCancel.setLayoutData(fd_btCancel);
		btCancel.setText("&Cancel");
		
		shell.addShellListener(new ShellListener() {
			
			public void shellIconified(ShellEvent event) {
			}
			
			public void shellDeiconified(ShellEvent event) {
			}
			
			public void shellDeactivated(ShellEvent event) {
			}
			
			// This also runs after OK, because OK sets isOk before calling close; an edited record
			// is never cleared here.
			public void shellClosed(ShellEvent event) {
				// a new record closed without OK is discarded
				if (!isEdit) {
					if (!isOk) {
						order = null;
					}
				}
			}
			
			public void shellActivated(ShellEvent event) {
			}
		});
		
		btStart.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Opens the picker on the shared date. A null or empty result, such as from a
				// dismissed picker, leaves both the field and the shared date unchanged.
				LmCalendar lmcal = new LmCalendar(shell);
				lmcal.setType(4);
				lmcal.setDate_separator("-");
				lmcal.setToday(cal.getTime(), 0);
				String result = lmcal.open();
				if (result != null && result.length() > 0) {
					txStart.setText(result);
					cal.setTime(lmcal.getDate());
				}
			}			
		});

		btEnd.addSelectionListener(new SelectionAdapter() {
			// Same as the start picker but writes the end field; it reads and moves the same
			// shared date.
			public void widgetSelected(SelectionEvent e) {
				LmCalendar lmcal = new LmCalendar(shell);
				lmcal.setType(4);
				lmcal.setDate_separator("-");
				lmcal.setToday(cal.getTime(), 0);
				String result = lmcal.open();
				if (result != null && result.length() > 0) {
					txEnd.setText(result);
					cal.setTime(lmcal.getDate());
				}
			}			
		});
		
		cmbOrder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// OK is usable only while a real order (index above 0) is chosen; choosing "n/a"
				// disables it.
				btOk.setEnabled(cmbOrder.getSelectionIndex() > 0);
			}
		});
		
		btOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The id is the data stored under the selected item's text. Because OK is enabled
				// only with a real order selected, this is a stored or searched id.
				order.setOrderid((Integer) cmbOrder.getData(cmbOrder.getText()));
				// An index of -1, as when the editable combo holds typed text that matches no
				// item, keeps the record's current code.
				int codeIndex = cbCode.getSelectionIndex();
				order.setHandlingcode(codeIndex < 0 ? order.getHandlingcode() : Integer.parseInt(handList.get(codeIndex)));
				// Shelves are parsed from the combo text, so a typed number is accepted; text that
				// does not start with a number keeps the current shelf.
				order.setPerm_shelf(shelfId(cbPerm.getText(), order.getPerm_shelf()));
				order.setTemp_shelf(shelfId(cbTemp.getText(), order.getTemp_shelf()));

				// convertDate returns null for text it cannot parse, and that null is stored.
				order.setStart_date(convertDate(txStart.getText()));
				order.setEnd_date(convertDate(txEnd.getText()));

				order.setNum_issue(spIss.getSelection());
				order.setNum_copy(spCopy.getSelection());
				
				isOk = true;
				shell.close();
			}			
		});

		btCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}			
		});
		
		btSearch.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Lists every order of this dialog's bib with status 'f'. The result replaces the
				// combo's items entirely.
				String sql = new StringBuilder("SELECT ORDERID FROM ")
					.append(Config.getSchema())
					.append(".ORDER WHERE STATUS = 'f' AND BIBID = ?") 
					.toString();
				
				DbParam db = DbConfig.getInstance();
				
				ArrayList<Integer> orders = new ArrayList<Integer>();
				ResultSet rs = null;
				try (PreparedStatement ps = db.prepareStatement(sql)) {
					ps.setInt(1, bibId);
					rs = ps.executeQuery();
					while (rs.next()) {
						orders.add(Integer.valueOf(rs.getInt(1)));
					}
				} catch (SQLException ex) {
					Logger.getLogger(OrderRecDialog.class).error(
							new StringBuilder().append("Cannot retreive Order from bibid ")
								.append(bibId).toString(), ex);
				} finally {
					// The statement is closed by try-with-resources; the result set is released
					// here even when the query fails.
					db.releaseStatement(rs);
				}
				
				// This also runs after a failure, with an empty list, so the user then sees "n/a"
				// and the not-found message.
				resetCombo(orders);
				btOk.setEnabled(cmbOrder.getSelectionIndex() > 0);		
			}			
		});
		
		// Unless a stored order was selected, OK stays disabled until a search selects an order.
		btOk.setEnabled(cmbOrder.getSelectionIndex() > 0);		
	}
	
	/**
	 * Reads the id before the first space, or the whole text when there is no space. "12 Stacks"
	 * gives 12 and "7" gives 7, while "" or "Stacks" makes parseInt throw and returns current.
	 */
	private int shelfId(String text, int current) {
		int space = text.indexOf(' ');
		try {
			return Integer.parseInt(space == -1 ? text : text.substring(0, space));
		} catch (NumberFormatException e) {
			return current;
		}
	}
	
	/**
	 * Rebuilds the combo from scratch: "n/a" first, then each order id as text keyed to its
	 * Integer. With results the first order is selected; with none, "n/a" is selected and an error
	 * message is shown.
	 */
	private void resetCombo(ArrayList<Integer> orders) {
		cmbOrder.removeAll();
		cmbOrder.add("n/a");
		cmbOrder.setData("n/a", -1);
		for (int i = 0; i < orders.size(); i++) {
			cmbOrder.add(orders.get(i).toString());
			cmbOrder.setData(orders.get(i).toString(), orders.get(i));
		}
		if (orders.size() > 0) {
			cmbOrder.select(1);
		} else {
			cmbOrder.select(0);
			Messenger.error(shell, messages.getString("Messenger.Not found order"));
		}
	}
	
	/**
	 * Formats the shared date as yyyy-MM-dd; this gives the initial text of both date fields.
	 */
	private String getStrDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return sdf.format(cal.getTime());
	}
		
	/**
	 * Formats a stored record date the same way; d must not be null, or getTime throws
	 * NullPointerException.
	 */
	private String getStrDate(Date d) {
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return simple.format(d.getTime());
	}
	
	/**
	 * Parses yyyy-MM-dd text into a Timestamp at midnight in the default time zone; unparseable
	 * text is logged and yields null.
	 */
	private Timestamp convertDate(String strDate) {
		Timestamp timeStampDate = null;
		try {
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			Date date = formatter.parse(strDate);
			date.setYear(date.getYear());
			
			timeStampDate = new Timestamp(date.getTime());
		} catch (ParseException e) {
			Logger.getLogger(this.getClass()).error("An error occur.", e);
		}
		return timeStampDate;
	}
	
	/**
	 * Linear, case-sensitive exact match; returns the first matching index, or -1 when none
	 * matches.
	 */
	private int indexOf(String[] strs, String s) {
		int index = -1;
		for (int i = 0; i < strs.length; i++) {
			if (strs[i].equals(s)) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Same record that open returns, so it is null after an add closed without OK.
	 */
	public CheckInOrderRecord getOrder() {
		return order;
	}
	
}
