/*
 * Builds the checkout tab for one patron session. The tab has a barcode row with Search and Check
 * Out buttons, a due-date override row, and a virtual table of the session's checked-out items.
 * The button actions are attached from outside through the add...Listener methods, and the outside
 * code reads getBarcodeText and getDuedate. refresh() is the one place that sets which controls
 * are enabled from permissions and the patron record. It then stamps loan rule types onto the
 * items and reloads the table rows. The constructor must create every widget before addListener
 * and refresh run, since both touch them.
 */
package com.lm.circulation.checkout.ui;

import com.lm.circulation.checkout.impl.CheckoutEvent;
import com.lm.circulation.common.CirculationMessage;
import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.LoanRuleManager;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.circulation.maincirc.ui.MainCircTab;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSession;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.dialog.LmCalendar;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class CheckoutTabComposite extends MainCircTab {
	/**
	 * Override due date chosen in the calendar, or null for none. Only the change-due-date handler
	 * writes it, and neither refresh nor resetBarcode clears it.
	 */
	private Timestamp duedate = null;

	private Text barcodeText;

	private Label itemBarcodeLabel;

	private Button btnChangeDuedate;
	private Button searchButton;
	private Button checkOutButton;
	private Text txtChangeDuedate;

	public CheckoutTabComposite(CTabItem parentTab, PatronSessionRecord patronSession) {
		super(parentTab, patronSession, SWT.NONE);
		setLayout(new FormLayout());

		searchButton = new Button(this, SWT.FLAT);
		FormData formData_searchButton = new FormData();

		// The search button keeps 5 px off the right edge and is 100 px wide (from -105 to -5) and
		// 24 px tall (from 5 to 29).
		formData_searchButton.bottom = new FormAttachment(0, 29);
		formData_searchButton.top = new FormAttachment(0, 5);
		formData_searchButton.right = new FormAttachment(100, -5);
		formData_searchButton.left = new FormAttachment(100, -105);		

		searchButton.setLayoutData(formData_searchButton);
		searchButton.setText("&Search");

		itemBarcodeLabel = new Label(this, SWT.NONE);
		FormData fdItemBarcodeLabel = new FormData();

		fdItemBarcodeLabel.top = new FormAttachment(0, 5);
		fdItemBarcodeLabel.left = new FormAttachment(0, 5);
		fdItemBarcodeLabel.bottom = new FormAttachment(0, 29);
		fdItemBarcodeLabel.right = new FormAttachment(0, 125);

		itemBarcodeLabel.setText(CommonMessage.getString("Text.barcode"));
		itemBarcodeLabel.setLayoutData(fdItemBarcodeLabel);

		checkOutButton = new Button(this, SWT.FLAT);
		FormData formData_checkOutButton = new FormData();
		// Check Out sits directly left of Search: from 105 px to 5 px left of Search's left edge,
		// so also 100 px wide, on the same top and bottom.
		formData_checkOutButton.left = new FormAttachment(searchButton, -105, SWT.LEFT);
		formData_checkOutButton.bottom = new FormAttachment(searchButton, 0, SWT.BOTTOM);
		formData_checkOutButton.top = new FormAttachment(searchButton, 0, SWT.TOP);
		formData_checkOutButton.right = new FormAttachment(searchButton, -5, SWT.LEFT);

		checkOutButton.setLayoutData(formData_checkOutButton);
		checkOutButton.setText("&Check Out");

		barcodeText = new Text(this, SWT.BORDER);
		FormData formData_barcodeTxt = new FormData();
		// The barcode field runs from 5 px past the label to 5 px before Check Out, so it alone
		// takes up width changes when the tab is resized.
		formData_barcodeTxt.right = new FormAttachment(checkOutButton, -5, SWT.LEFT);
		formData_barcodeTxt.bottom = new FormAttachment(itemBarcodeLabel, 0, SWT.BOTTOM);
		formData_barcodeTxt.top = new FormAttachment(itemBarcodeLabel, 0, SWT.TOP);
		formData_barcodeTxt.left = new FormAttachment(itemBarcodeLabel, 5, SWT.RIGHT);

		barcodeText.setLayoutData(formData_barcodeTxt);
		
		Label lblChangeDuedate = new Label(this, SWT.NONE);
		FormData fd_lblChangeDuedate = new FormData();
		
		// The due-date row starts 5 px below the Search button's bottom and is 24 px tall (5 to
		// 29).
		fd_lblChangeDuedate.bottom = new FormAttachment(searchButton, 29, SWT.BOTTOM);
		fd_lblChangeDuedate.top = new FormAttachment(searchButton, 5, SWT.BOTTOM);
		fd_lblChangeDuedate.right = new FormAttachment(0, 125);
		fd_lblChangeDuedate.left = new FormAttachment(itemBarcodeLabel, 0, SWT.LEFT);
		
		lblChangeDuedate.setLayoutData(fd_lblChangeDuedate);
		lblChangeDuedate.setText(CirculationMessage.getCheckoutMessage("ChangeDuedate"));
		
		txtChangeDuedate = new Text(this, SWT.BORDER);
		txtChangeDuedate.setEditable(false);
		FormData fd_txtChangeDuedate = new FormData();
		fd_txtChangeDuedate.bottom = new FormAttachment(lblChangeDuedate, 0, SWT.BOTTOM);
		fd_txtChangeDuedate.top = new FormAttachment(lblChangeDuedate, 0, SWT.TOP);
		fd_txtChangeDuedate.right = new FormAttachment(lblChangeDuedate, 155, SWT.RIGHT);
		fd_txtChangeDuedate.left = new FormAttachment(lblChangeDuedate, 5, SWT.RIGHT);
		
		txtChangeDuedate.setLayoutData(fd_txtChangeDuedate);
		txtChangeDuedate.setText("");
		
		btnChangeDuedate = new Button(this, SWT.FLAT);
		FormData fd_btnChangeDuedate = new FormData();
		fd_btnChangeDuedate.bottom = new FormAttachment(lblChangeDuedate, 0, SWT.BOTTOM);
		fd_btnChangeDuedate.top = new FormAttachment(lblChangeDuedate, 0, SWT.TOP);
		fd_btnChangeDuedate.right = new FormAttachment(txtChangeDuedate, 155, SWT.RIGHT);
		fd_btnChangeDuedate.left = new FormAttachment(txtChangeDuedate, 5, SWT.RIGHT);
		
		
		btnChangeDuedate.setLayoutData(fd_btnChangeDuedate);
		btnChangeDuedate.setText("Change &due date");


		// With SWT.VIRTUAL, rows are created on demand through SWT.SetData events; the listener
		// that TableOperator adds further down is given the session's checkout list for this.
		table = new Table(this, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE);
		FormData formData_tbl = new FormData();
		formData_tbl.bottom = new FormAttachment(100, -5);
		// SWT.DEFAULT, for a top attachment, means the button's bottom
		// edge; the table starts 5 px below it.
		formData_tbl.top = new FormAttachment(btnChangeDuedate, 5, SWT.DEFAULT);
		formData_tbl.right = new FormAttachment(100, -5);
		formData_tbl.left = new FormAttachment(0, 5);
		table.setLayoutData(formData_tbl);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// Columns get their indexes in creation order: #, title, call number, accession, due date,
		// fine, location, status.
		TableColumn rowNum = new TableColumn(table, SWT.NONE);
		rowNum.setWidth(40);
		rowNum.setText("#");

		TableColumn titleTableColumn = new TableColumn(table, SWT.NONE);
		titleTableColumn.setWidth(getColumnSize(64, 250));
		titleTableColumn.setText(CommonMessage.getString("Text.title"));

		TableColumn callNumberTableColumn = new TableColumn(table, SWT.NONE);
		callNumberTableColumn.setWidth(getColumnSize(32, 150));
		callNumberTableColumn.setText(CommonMessage.getString("Text.callnum"));

		TableColumn accessionTableColumn = new TableColumn(table, SWT.NONE);
		// The accession column is only shown when config value 12 is non-empty; its lowercased
		// text forms the header key, so "ABC" gives "Text.abc". Otherwise the column is made 0 px
		// wide and cannot be resized, which hides it while keeping the later columns at the same
		// indexes.
		if(LmConfig.getValue(12).length()>0) {
			accessionTableColumn.setWidth(getColumnSize(16, 100));
			accessionTableColumn.setText(CommonMessage.getString("Text."+LmConfig.getValue(12).toLowerCase()));
		}
		else {
			accessionTableColumn.setResizable(false);
			accessionTableColumn.setWidth(0);
		}

		TableColumn dueDateTableColumn = new TableColumn(table, SWT.NONE);
		dueDateTableColumn.setWidth(getColumnSize(8, 150));
		dueDateTableColumn.setText(CirculationMessage.getCommonMessage("Text.duedate"));
		
		TableColumn fineTableColumn = new TableColumn(table, SWT.NONE);
		fineTableColumn.setResizable(false);
		fineTableColumn.setWidth(getColumnSize(4, 0));
		fineTableColumn.setText(CirculationMessage.getCommonMessage("Text.fine"));

		TableColumn locationTableColumn = new TableColumn(table, SWT.NONE);
		locationTableColumn.setWidth(getColumnSize(2, 100));
		locationTableColumn.setText(CommonMessage.getString("Text.location"));

		TableColumn statusTableColumn = new TableColumn(table, SWT.NONE);
		statusTableColumn.setWidth(getColumnSize(1, 100));
		statusTableColumn.setText(CommonMessage.getString("Text.status"));
		
		//Add Column Title
		TableSortColumn sorter = TableSortColumn.prepareSortTableReorderData(table, titleTableColumn, patronSession.getCheckOutItems(), true);
		sorter.setColumnText(accessionTableColumn);
		sorter.setColumnText(callNumberTableColumn);
		sorter.setColumnText(titleTableColumn);
		sorter.setColumnText(dueDateTableColumn);
		sorter.setColumnText(locationTableColumn);
		sorter.setColumnText(statusTableColumn);
		
		ConfigGui.setControlProperties(this);
		ConfigGui.setControlProperties(getChildren());
		
		TableOperator.addListenerSetData(table, patronSession.getCheckOutItems());

		txtChangeDuedate.setEditable(false);
		
		// Makes this composite the content of the tab it was built for.
		parentTab.setControl(this);

		// Listeners come before refresh, so the first refresh already sees the modify listener on
		// the barcode field.
		addListener();
		refresh();
	}

	private void addListener() {
		btnChangeDuedate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The chosen date is read back through getDate only when open() returns a
				// non-empty string. A null or empty result clears the override.
				LmCalendar calendar = new LmCalendar(getShell());
				calendar.setUseLibClose(true);
				calendar.setLockPast(true);
				calendar.setToday(CircSession.getSystemDate(), 1);
				calendar.setTimeEnable(false);
				String result = calendar.open();
				if(result!=null&&result.length()>0){
					Calendar new_date = Calendar.getInstance(Locale.US);
					new_date.setTime(calendar.getDate());
					// Moves the chosen day to its last second, 23:59:59.000, so a date picked as
					// the 5th stays due until the end of the 5th.
					new_date.set(Calendar.HOUR_OF_DAY, 23);
					new_date.set(Calendar.MINUTE, 59);
					new_date.set(Calendar.SECOND, 59);
					new_date.set(Calendar.MILLISECOND, 0);
					duedate = new Timestamp(new_date.getTimeInMillis());
				} else {
					duedate = null;
				}
				// Shows the new override, or DateOperator's rendering of null after a cancel.
				txtChangeDuedate.setText(DateOperator.toDateLocaleString(duedate));
			}
		});

		barcodeText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Rechecks only the non-empty part of the Check Out rule in refresh. The
				// permission part holds because refresh disables the barcode field itself when
				// checkout is not allowed.
				checkOutButton.setEnabled(barcodeText.getText().length() > 0);
			}
		});

		CheckoutEvent.register(this);
	}

	public void addCheckoutSelectionListener(SelectionListener listener) {
		checkOutButton.addSelectionListener(listener);
	}

	public void addSearchSelectionListener(SelectionListener listener) {
		searchButton.addSelectionListener(listener);
	}

	/**
	 * For a single-line Text, SWT reports Enter as widgetDefaultSelected, so this is how Enter in
	 * the barcode field reaches the caller.
	 */
	public void addBarcodeEnterListener(SelectionListener listener) {
		barcodeText.addSelectionListener(listener);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
	}

	@Override
	public void close() {
	}

	public String getBarcodeText() {
		return barcodeText.getText();
	}

	public void resetBarcode() {
		// Clearing the text fires the modify listener, which disables Check Out again.
		barcodeText.setText("");
		barcodeText.setFocus();
	}

	public Timestamp getDuedate() {
		return duedate;
	}

	@Override
	public boolean setFocus() {
		return barcodeText.setFocus();
	}

	@Override
	public void refresh() {
		boolean allowCheckout = LmSession.hasPermission(300);
		// Changing the due date needs permission 353 and also a non-empty patron record.
		boolean allowChangeDuedate = LmSession.hasPermission(353) && !patronSession.getPatronRecord().isEmpty();
		barcodeText.setEnabled(allowCheckout);
		checkOutButton.setEnabled(allowCheckout && barcodeText.getText().length() > 0);
		txtChangeDuedate.setEnabled(allowChangeDuedate);
		btnChangeDuedate.setEnabled(allowChangeDuedate);

		// Dropping to 0 items first throws away the cached virtual rows. Setting the count again
		// then makes SWT ask for every row anew, so changed data is picked up.
		table.setItemCount(0);
		recheckRuletype();
		int itemCount = patronSession.getCheckOutItems().size();
		// Guarded because getItem(itemCount - 1) would throw on an empty list. With 3 items, the
		// count becomes 3 and index 2, the newest, is selected and scrolled into view.
		if (itemCount > 0) {
			table.setItemCount(itemCount);
			table.select(itemCount - 1);
			table.showItem(table.getItem(itemCount - 1));
		}
		barcodeText.setFocus();
	}

	/**
	 * Copies the loan rule type of each item's ongoing transaction onto the item. Items with no
	 * ongoing transaction, or with rule id 0 or less, keep whatever additional rule type they
	 * already had.
	 */
	private void recheckRuletype() {
		ArrayList<ItemTitleRecord> checkedout = patronSession.getCheckOutItems();
		for (int i = 0; i < checkedout.size(); i++) {
			ItemTitleRecord item = checkedout.get(i);
			CircTranRecord circ = patronSession.getCircTranOngoing(item.getItemid());
			if (circ != null && circ.getRuleid() > 0) {
				item.setAdditionalRuleType(LoanRuleManager.getRule(circ.getRuleid()).getType());
			}
		}
	}
}
