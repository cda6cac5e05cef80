/*
 * Shows a modal SWT dialog for the first check-in of one issue. It displays the issue's
 * enumerations and chronology read-only and lists each order that still has copies in one of four
 * status codes, with a quantity picker per order, plus print, note and apply-all options. open
 * stores its arguments in fields, builds the widgets and runs the database queries through
 * createContents, then runs the event loop until the shell is disposed. When OK is pressed with at
 * least one row checked, each checked row goes to CheckinWorkflow.checkin and, if that succeeds,
 * to the slip printers. setAllParameter then copies the widget states into fields so the getters
 * still answer after open returns.
 */
package com.lm.serials.checkin.issue.ui;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;
import com.lm.serials.checkin.impl.CheckinWorkflow;
import com.lm.serials.common.IssueRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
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
 * 
 * CheckInDialog showing a dialog to ask information relate to first checkin
 * issue. For example: orderid will be checked, number of copy need to checkin, ...
 * 
 *
 */
public class CheckInDialog extends Dialog {
	/**
	 * Uses SWT.NONE as the dialog style.
	 */
	public CheckInDialog(Shell parent) {
		super(parent, SWT.NONE);
	}
	public CheckInDialog(Shell parent, int style) {
		super(parent, style);
	}
	/**
	 * Stays -1 until OK runs a check-in. After OK it holds the value returned by checkin for the
	 * last checked row in table order, which may itself be -1. Cancel resets it to -1.
	 */
	private int result = -1; // result of showing dialog
	/**
	 * Filled by open through set; createContents reads the enumerations, chronology and issue id
	 * from it.
	 */
	private IssueRecord issue = new IssueRecord(); // information of issue to first-checkin
	private Shell shell;

	private boolean isCreateItem = false; // is Create Item?
	private boolean enableApply = true; // is Apply All button will be enable?
	/**
	 * Passed unchanged to every checkin call made by the OK handler.
	 */
	private Date date;

	/**
	 * Stays empty until setNote runs when OK is pressed.
	 */
	private String note = new String(); // note entered in the dialog
	private boolean applyAll; // is Apply All button selected?
	private boolean handling; // is Handling button selected?
	private boolean shelf; // is Shelf Mark button selected?
	/**
	 * Each inner list is [orderid, quantity] for one checked row, with orderid -1 for the row
	 * shown as "-"; setOrderList rebuilds it.
	 */
	private ArrayList<ArrayList<Integer>> orderList = new ArrayList<>(); // list of copies which will be checked in

	private Text txNote;
	private Button btnApplyAll;
	private Table table;
	private Button btHandling;
	private Button btShelf;

	/**
	 * launch dialog
	 * @param date
	 * @param issue
	 * @param isCreateItem
	 * @param enableApply
	 * @return result of the checkin, -1 if cancelled or failed
	 */
	public int open(Date date, IssueRecord issue, boolean isCreateItem, boolean enableApply) {
		// The fields must be set before createContents, because the queries use the issue id and
		// the Apply All button reads enableApply.
		this.issue.set(issue);
		this.date = date;
		this.isCreateItem = isCreateItem;
		this.enableApply = enableApply;
		// Creates the shell, so it must run before the shell is opened, laid out or centred.
		createContents();
		shell.open();
		shell.layout();
		DialogOperator.placeDialogInCenter(getParent(), shell);
		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is closed by OK, Cancel or the title-bar close button.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Built when the instance is created, from the language and country in Config; createContents
	 * takes its label texts from it.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.serials.checkin.message.MessageIssueResources",new Locale(Config.getLanguage(), Config.getCountry()));


	/** 
	 * create all components of the dialog which showed
	 */
	protected void createContents() {
		// APPLICATION_MODAL blocks input to the other windows of the application while the
		// check-in is pending.
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.BORDER);
		shell.setText(messages.getString("Checkin"));
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());

		// The size is fixed, so the group heights set below must fit within 400 by 450 pixels.
		shell.setSize(400, 450);
		shell.setFont(Config.getTheme().getFontText());

		// frame show issue information: enum, alternate enum, chrono
		Group infoGroup = new Group(shell, SWT.SHADOW_IN);
		infoGroup.setBackground(Config.getTheme().getBgBase());
		FormData fd_grInfo = new FormData();
		fd_grInfo.top = new FormAttachment(0, 10);
		fd_grInfo.left = new FormAttachment(0, 10);
		fd_grInfo.right = new FormAttachment(100, -10);
		fd_grInfo.height = 80;
		infoGroup.setLayoutData(fd_grInfo);
		infoGroup.setLayout(new FormLayout());
		infoGroup.setText(messages.getString("IssueInfo"));

		Label lblEnum = new Label(infoGroup, SWT.NONE);
		lblEnum.setBackground(Config.getTheme().getBgBase());
		FormData fd_lblEnum = new FormData();
		fd_lblEnum.top = new FormAttachment(0, 7);
		fd_lblEnum.left = new FormAttachment(0, 5);
		fd_lblEnum.right = new FormAttachment(40, -5);
		lblEnum.setLayoutData(fd_lblEnum);
		lblEnum.setText(messages.getString("Enum"));

		// The three issue fields are only displayed; setEditable(false) keeps the user from
		// changing them.
		Text txtEnum = new Text(infoGroup, SWT.BORDER);
		FormData fd_txtEnum = new FormData();
		fd_txtEnum.top = new FormAttachment(0, 5);
		fd_txtEnum.left = new FormAttachment(50, 0);
		fd_txtEnum.right = new FormAttachment(100, -5);
		txtEnum.setLayoutData(fd_txtEnum);
		txtEnum.setText(issue.getNormEnum());
		txtEnum.setEditable(false);

		Label lblAltEnum = new Label(infoGroup, SWT.NONE);
		lblAltEnum.setBackground(Config.getTheme().getBgBase());
		FormData fd_lblAltEnum = new FormData();
		fd_lblAltEnum.top = new FormAttachment(lblEnum, 7);
		fd_lblAltEnum.left = new FormAttachment(0, 5);
		fd_lblAltEnum.right = new FormAttachment(40, -5);
		lblAltEnum.setLayoutData(fd_lblAltEnum);
		lblAltEnum.setText(messages.getString("Alternate"));

		Text txtAltEnum = new Text(infoGroup, SWT.BORDER);
		FormData fd_txtAltEnum = new FormData();
		fd_txtAltEnum.top = new FormAttachment(lblEnum, 5);
		fd_txtAltEnum.left = new FormAttachment(50, 0);
		fd_txtAltEnum.right = new FormAttachment(100, -5);
		txtAltEnum.setLayoutData(fd_txtAltEnum);
		txtAltEnum.setText(issue.getAltEnum());
		txtAltEnum.setEditable(false);

		Label lblChrono = new Label(infoGroup, SWT.NONE);
		lblChrono.setBackground(Config.getTheme().getBgBase());
		FormData fd_lblChrono = new FormData();
		fd_lblChrono.top = new FormAttachment(lblAltEnum, 7);
		fd_lblChrono.left = new FormAttachment(0, 5);
		fd_lblChrono.right = new FormAttachment(40, -5);
		lblChrono.setLayoutData(fd_lblChrono);
		lblChrono.setText(messages.getString("Chrono"));

		Text txtChrono = new Text(infoGroup, SWT.BORDER);
		FormData fd_txtChrono = new FormData();
		fd_txtChrono.top = new FormAttachment(lblAltEnum, 5);
		fd_txtChrono.left = new FormAttachment(50, 0);
		fd_txtChrono.right = new FormAttachment(100, -5);
		txtChrono.setLayoutData(fd_txtChrono);
		txtChrono.setText(issue.getChrono());
		txtChrono.setEditable(false);

		// frame show order information: vendor name, orderid, number to checkin, number of unchecked copies
		Group orderGroup = new Group(shell, SWT.SHADOW_IN);
		orderGroup.setBackground(Config.getTheme().getBgBase());
		FormData fd_grOrder = new FormData();
		fd_grOrder.top = new FormAttachment(infoGroup, 10);
		fd_grOrder.left = new FormAttachment(0, 10);
		fd_grOrder.right = new FormAttachment(100, -10);
		fd_grOrder.height = 150;
		orderGroup.setLayoutData(fd_grOrder);
		orderGroup.setLayout(new FormLayout());
		orderGroup.setText("Order");

		// Declared final because the table and Select All listeners below capture it.
		final Button btAll = new Button(orderGroup, SWT.CHECK);
		btAll.setBackground(Config.getTheme().getBgBase());
		FormData fd_btAll = new FormData();
		fd_btAll.top = new FormAttachment(0, 10);
		fd_btAll.left = new FormAttachment(0, 16);
		btAll.setLayoutData(fd_btAll);
		btAll.setText("Select All");

		// With SWT.CHECK, column 0 holds only the checkbox. Column 1 is the vendor, 2 the order id
		// or "-", 3 the chosen quantity as text and 4 the count of copies still to be checked in.
		table = new Table(orderGroup, SWT.CHECK | SWT.FULL_SELECTION | SWT.BORDER);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(btAll, 5);
		fd_table.left = new FormAttachment(0, 10);
		fd_table.right = new FormAttachment(100, -10);
		fd_table.bottom = new FormAttachment(100, -10);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		TableColumn colCheck = new TableColumn(table, SWT.NULL);
		TableColumn colVendor = new TableColumn(table, SWT.NULL);
		TableColumn colOrder = new TableColumn(table, SWT.NULL);
		TableColumn colCheckin = new TableColumn(table, SWT.NULL);
		TableColumn colNum = new TableColumn(table, SWT.NULL);
		colCheck.setWidth(25);
		colVendor.setWidth(100);
		colOrder.setWidth(60);
		colCheckin.setWidth(60);
		colNum.setWidth(80);
		colVendor.setText("Vendor");
		colOrder.setText("Order ID");
		colCheckin.setText("Checkin");
		colNum.setText("Unchecked in");

		// Parallel lists: index i in order, vendor and uncheck describes the same table row.
		ArrayList<String> order = new ArrayList<>();
		ArrayList<String> vendor = new ArrayList<>();
		ArrayList<Integer> uncheck = new ArrayList<>();

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			// Lists each distinct order with its vendor name for copies of this issue in any of
			// the four status codes, reaching the vendor through the ORDER, PO and VENDOR tables.
			String sql = new StringBuilder("SELECT DISTINCT I.ORDERID,V.NAME FROM ")
					.append(Config.getSchema()).append(".ISSUECOPY I JOIN ")
					.append(Config.getSchema()).append(".ORDER O ON I.ORDERID = O.ORDERID JOIN ")
					.append(Config.getSchema()).append(".PO P ON O.POID = P.POID JOIN ")
					.append(Config.getSchema()).append(".VENDOR V ON P.VENID = V.VENID")
					.append(" WHERE I.ISSUEID = ").append(issue.getIssueid())
					.append(" AND (I.STATUS = '").append(Character.valueOf((char)101))
					.append("' OR I.STATUS = '").append(Character.valueOf((char)108))
					.append("' OR I.STATUS = '").append(Character.valueOf((char)112))
					.append("' OR I.STATUS = '").append(Character.valueOf((char)99)).append("')")
					.toString();
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				order.add(rs.getString("ORDERID"));
				vendor.add(rs.getString("NAME"));
			}
			db.releaseStatement(rs);
			// Looks for copies of this issue stored with ORDERID -1 and, if any exist, adds one
			// extra row with vendor "-". Unlike the first query it filters on no status, so this
			// row can appear with a count of 0.
			String sql2 = new StringBuilder("SELECT ORDERID FROM ")
					.append(Config.getSchema()).append(".ISSUECOPY")
					.append(" WHERE ISSUEID = ").append(issue.getIssueid())
					.append(" AND ORDERID = -1").toString();
			rs = db.retrieveResultSet(sql2);		
			if (rs.next()) {
				order.add("-1");
				vendor.add("-");
			}
			db.releaseStatement(rs);
			// Runs one count per order with the same status filter. COUNT(*) yields exactly one
			// row, so uncheck gains one entry per order and stays aligned with order and vendor.
			for (int i = 0; i < order.size(); i++) {
				String sql1 = new StringBuilder("SELECT COUNT(*) AS NUM FROM ")
						.append(Config.getSchema()).append(".ISSUECOPY")
						.append(" WHERE ISSUEID = ").append(issue.getIssueid())
						.append(" AND (STATUS = '").append(Character.valueOf((char)101))
						.append("' OR STATUS = '").append(Character.valueOf((char)108))
						.append("' OR STATUS = '").append(Character.valueOf((char)112))
						.append("' OR STATUS = '").append(Character.valueOf((char)99)).append("')")
						.append(" AND ORDERID = ").append(order.get(i))
						.toString();
				rs = db.retrieveResultSet(sql1);
				while (rs.next()) {
					uncheck.add(rs.getInt("NUM"));
				}
				db.releaseStatement(rs);
			}
		} catch (SQLException e) {
			// The error is logged and reported, and the method returns before building the table
			// rows, the option buttons, the note field and the OK and Cancel buttons.
			Logger.getLogger(CheckInDialog.class).error("An error occur.", e);
			Messenger.error(shell, "Cannot check ORDER, please try again later");
			return;
		} finally {
			// Also runs after the early return in the catch block, releasing whichever result set
			// was open last.
			db.releaseStatement(rs);
		}

		for (int i = 0; i < order.size(); i++) {

			final TableItem item = new TableItem(table, SWT.NONE);
			// Only the first row starts checked, so OK works without any further clicks.
			if (i == 0) {
				item.setChecked(true);
			}
			item.setText(1, vendor.get(i));
			item.setText(2, order.get(i));
			// The "-" shown here is turned back into -1 by the OK handler and by setOrderList.
			if (order.get(i).equals("-1")) {
				item.setText(2, "-");
			}
			// The quantity defaults to 1; column 3's text is the value later parsed, not the combo
			// itself.
			item.setText(3, "1");

			// grabHorizontal makes the combo fill the width of column 3 in this row.
			TableEditor editor = new TableEditor(table);
			final CCombo combo = new CCombo(table, SWT.NONE);
			combo.setText("1");
			// The choices run from 1 up to the unchecked count; a count of 3 gives "1", "2" and
			// "3". A count of 0 gives no choices, but the text stays "1".
			for (int j = 0; j < uncheck.get(i); j++) {
				combo.add(String.valueOf(j+1));
			}

			editor.grabHorizontal = true;
			editor.setEditor(combo, item, 3);

			// Shows the count from the matching index of uncheck.
			item.setText(4, String.valueOf(uncheck.get(i)));

			combo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The OK handler and setOrderList read the quantity from column 3's text, not
					// from the combo. These copies are the only link between the two.
					item.setText(3, combo.getText());
				}
			});
			combo.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					// Only a whole number from 1 up (at most 9 digits) is copied, so the OK handler can
					// parse it; other text leaves the last quantity in place.
					if (combo.getText().matches("[1-9][0-9]{0,8}")) {
						item.setText(3, combo.getText());
					}
				}
			});
		}

		// button print handling slip
		btHandling = new Button(shell, SWT.CHECK);
		btHandling.setBackground(Config.getTheme().getBgBase());
		FormData fd_btHandling = new FormData();
		// Both print options sit 10 pixels below the order group, Handling at the left edge and
		// Shelf Mark starting at mid-width.
		fd_btHandling.top = new FormAttachment(orderGroup, 10);
		fd_btHandling.left = new FormAttachment(0, 20);
		btHandling.setLayoutData(fd_btHandling);
		btHandling.setText(messages.getString("Handling"));		

		// button print shelf mark
		btShelf = new Button(shell, SWT.CHECK);
		btShelf.setBackground(Config.getTheme().getBgBase());
		FormData fd_btShelf = new FormData();
		fd_btShelf.top = new FormAttachment(orderGroup, 10);
		fd_btShelf.left = new FormAttachment(50, 0);
		btShelf.setLayoutData(fd_btShelf);
		btShelf.setText(messages.getString("ShelfMark"));	

		// label and text of note
		Label lbNote = new Label(shell, SWT.NONE);
		lbNote.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbNote = new FormData();
		// The note row is placed below the Handling checkbox, so moving that button moves the
		// note.
		fd_lbNote.top = new FormAttachment(btHandling, 12);
		fd_lbNote.left = new FormAttachment(0, 10);
		lbNote.setLayoutData(fd_lbNote);
		lbNote.setText(messages.getString("Note"));	

		txNote = new Text(shell, SWT.BORDER);
		FormData fd_txNote = new FormData();
		fd_txNote.top = new FormAttachment(btHandling, 10);
		fd_txNote.left = new FormAttachment(lbNote, 5);
		fd_txNote.right = new FormAttachment(100, -10);
		txNote.setLayoutData(fd_txNote);

		// button apply all checkin options
		btnApplyAll = new Button(shell, SWT.CHECK);
		btnApplyAll.setBackground(Config.getTheme().getBgBase());
		FormData fd_btnApplyAll = new FormData();
		fd_btnApplyAll.top = new FormAttachment(txNote, 12);
		fd_btnApplyAll.left = new FormAttachment(50, -50);
		btnApplyAll.setLayoutData(fd_btnApplyAll);
		btnApplyAll.setText(messages.getString("ApplyAll"));
		// When enableApply is false the checkbox stays unselected, so getapplyAll returns false.
		btnApplyAll.setEnabled(enableApply);

		// button OK
		Button btOk = new Button(shell, SWT.NONE);
		btOk.setFont(Config.getTheme().getFontBold());
		btOk.setBackground(Config.getTheme().getBgBase());
		FormData fd_btOk = new FormData();
		// OK and Cancel are pinned to the bottom edge, one on each side of the centre line.
		fd_btOk.bottom = new FormAttachment(100, -10);
		fd_btOk.right = new FormAttachment(50, -5);
		fd_btOk.width = 100;
		btOk.setLayoutData(fd_btOk);
		btOk.setText("&OK");	


		// button Cancel
		Button btCancel = new Button(shell, SWT.NONE);
		btCancel.setFont(Config.getTheme().getFontBold());
		btCancel.setBackground(Config.getTheme().getBgBase());
		FormData fd_btCancel = new FormData();
		fd_btCancel.bottom = new FormAttachment(100, -10);
		fd_btCancel.left = new FormAttachment(50, 5);
		fd_btCancel.width = 100;
		btCancel.setLayoutData(fd_btCancel);
		btCancel.setText("&Cancel");


		// actions when select item in table
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears Select All whenever any row is unchecked. It does not set Select All
				// again when every row becomes checked.
				for (int i = 0; i < table.getItems().length; i++) {
					if (table.getItem(i).getChecked() == false) {
						btAll.setSelection(false);
					}
				}
			}
		});

		// button "Select All" select all checkboxs
		btAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Sets every row's checkbox to the new state of Select All.
				if (btAll.getSelection()) {
					for (int i = 0; i < table.getItems().length; i++) {
						table.getItem(i).setChecked(true);
					}
				} else {
					for (int i = 0; i < table.getItems().length; i++) {
						table.getItem(i).setChecked(false);
					}
				}				
			}
		});

		// button "OK", check in the selected orders and store the dialog parameters
		btOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// The loop stops at the first checked row, so check ends true exactly when at
				// least one row is checked.
				boolean check = false;
				for (int i = 0; i < table.getItems().length; i++) {
					check = table.getItem(i).getChecked();
					if (check == true) {
						break;
					}
				}
				if (check == true) {
					for (int i = 0; i < table.getItems().length; i++) {
						TableItem ti = table.getItems()[i];
						// Rows shown as "-" are checked in with order id -1.
						int orderid = -1;
						if (!ti.getText(2).equals("-")) {
							orderid = Integer.parseInt(ti.getText(2));
						}
						// Column 3 is parsed for every row, checked or not; the modify listener
						// copies only text matching 1 to 999999999.
						int numCopyCheckin = Integer.parseInt(ti.getText(3));
						if (ti.getChecked()) {						
							// A new workflow is created for each checked row, and result is
							// overwritten each time.
							CheckinWorkflow checkin = new CheckinWorkflow(shell);
							result = checkin.checkin(issue, date, orderid, numCopyCheckin, isCreateItem, txNote.getText());
							// Slips are printed only for rows whose check-in did not return -1,
							// and each print uses that row's order id.
							if (result != -1) {
								if (btShelf.getSelection()) {
									PrintSlip.printShelf(shell, issue.getIssueid(), orderid);
								}
								if (btHandling.getSelection()) {
									PrintSlip.printHandling(shell, issue.getIssueid(), orderid);
								}
							}						
						}
					}
					// Must run before shell.close, because the setters read widgets that are
					// disposed once the shell closes.
					setAllParameter();		
					shell.close();
				} else {
					// Nothing is checked in and the dialog stays open for another try.
					Messenger.error(shell, "Check-in", "Please select at least one copy!");
				}
			}
		});

		// button "Cancel" close dialog
		btCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The caller sees -1 even if an earlier OK press had set a different value.
				result = -1;
				shell.close();
			}
		});
	}

	/**
	 * getters and setters for the dialog parameters
	 */
	public boolean getapplyAll() {
		// The getters return the values copied when OK was pressed; before that they return false,
		// an empty list or an empty string.
		return applyAll;
	}
	public void setapplyAll() {
		// Each setter reads its widget directly, so it can only be called while the shell is still
		// open.
		applyAll = btnApplyAll.getSelection();
	}
	public boolean getHandling() {
		return handling;
	}
	public void setHandling() {
		handling = btHandling.getSelection();
	}
	public boolean getShelf() {
		return shelf;
	}
	public void setShelf() {
		shelf = btShelf.getSelection();
	}
	public ArrayList<ArrayList<Integer>> getOrderList() {
		return orderList;
	}
	public void setOrderList() {
		// Clearing first keeps a second call from adding duplicate rows.
		orderList.clear();
		for (int i = 0; i < table.getItems().length; i++) {
			TableItem ti = table.getItems()[i];
			int orderid = -1;
			if (!ti.getText(2).equals("-")) {
				orderid = Integer.parseInt(ti.getText(2));
			}

			if (ti.getChecked()) {
				ArrayList<Integer> row = new ArrayList<>();
				row.add(orderid);
				// A checked row with order "42" and quantity "3" adds [42, 3]; the "-" row with
				// quantity 2 adds [-1, 2].
				row.add(Integer.parseInt(ti.getText(3)));
				orderList.add(row);
			}
		}
	}
	public String getNote() {
		return note;
	}
	public void setNote() {
		note = txNote.getText();
	}

	/**
	 * set for all parameter
	 */
	private void setAllParameter() {
		// The five setters read separate widgets, so the order of these calls does not change the
		// results.
		setapplyAll();
		setHandling();
		setShelf();
		setOrderList();
		setNote();
	}
}
