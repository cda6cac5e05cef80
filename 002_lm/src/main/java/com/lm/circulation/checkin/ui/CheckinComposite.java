/*
 * A check-in screen for library items: staff enter a barcode or search for an item, and each item
 * checked in this session is listed with its fine. Staff can then collect, partly collect, waive
 * or adjust those fines. A check-in runs through CheckinWorkflow.checkInOnline with the shared
 * PatronSessionRecord and an optional backdate. It is then committed or rolled back through
 * DatabaseCommit, pickup patrons are notified, and either a result dialog or slip printing
 * follows. The fine buttons read the selected rows as BulkCheckinRecord and commit or roll back
 * through DbConfig. Almost every path ends in refresh, which reloads fine amounts, redraws the
 * virtual table, recomputes the total and re-evaluates button states.
 */
package com.lm.circulation.checkin.ui;

import com.lm.circulation.checkin.impl.BulkCheckinRecord;
import com.lm.circulation.checkin.impl.CheckinWorkflow;
import com.lm.circulation.common.CirculationMessage;
import com.lm.circulation.common.code.CirculationCodes;
import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.DatabaseCommit;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.model.CirculationRecord;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.circulation.common.ui.CheckInResultDialog;
import com.lm.circulation.fine.impl.CollectFine;
import com.lm.circulation.fine.impl.FineAction;
import com.lm.circulation.fine.impl.FineEvent;
import com.lm.circulation.maincirc.Circulation;
import com.lm.circulation.reservation.Reservation;
import com.lm.circulation.reservation.common.ReserveRecord;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * The session item list in sessionInfos is the single data source. The virtual table, the column
 * sorter, the fine totals and every fine handler all index into it, so table row positions and
 * list positions must stay aligned.
 */
public class CheckinComposite extends Composite {
	protected boolean closed = false;
	private Label statusLabel;
	/**
	 * Each entry in its item list is cast to BulkCheckinRecord by updateButton,
	 * refreshCirculationInfo, showUnpaidStatus and the fine handlers, so the list must hold only
	 * that subtype.
	 */
	private PatronSessionRecord sessionInfos;

	private Circulation parentComponent;
	/**
	 * Passed to checkInOnline on every check-in. Null means no backdate. updateButton overwrites
	 * it from lastBackdate, or clears it when backdating is not permitted.
	 */
	private Timestamp backdate = null;
	/**
	 * Keeps the user's last calendar choice so that updateButton, which runs on every keystroke
	 * and selection, can restore backdate after clearing it for a missing permission.
	 */
	private Timestamp lastBackdate = null;
	private Label fineLabel;
	private Text backdateText;
	private Text barcodeText;
	private Table table;
	/**
	 * Loaded in the constructor from Config's language and country before the total-fine and
	 * currency labels read their text from it.
	 */
	private ResourceBundle message;
	/**
	 * Total fine for all items in this session.
	 */
	private double totalFine = 0;
	private Button backdateButton;
	private Button checkInButton;
	private Button collectFineButton;
	private Button partialFineButton;
	private Button waiveFineButton;
	private Button adjustFineButton;

	/**
	 * Widgets are created in dependency order because FormAttachments refer to controls built
	 * earlier. The constructor ends with refresh, so the first display already has fine totals and
	 * button states.
	 */
	public CheckinComposite(Composite parent, Circulation parentComponent) {
		super(parent, SWT.NONE);
		setLayout(new FormLayout());
		sessionInfos = new PatronSessionRecord();
		this.parentComponent = parentComponent;

		// table
		table = new Table(this, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		// SWT.VIRTUAL means rows are not filled here. TableOperator.addListenerSetData supplies
		// each row from sessionInfos' item list on demand, and refreshCirculationInfo controls how
		// many rows exist through setItemCount.
		table.setBackground(Config.getTheme().getBgTable());
		FormData formData_table = new FormData();
		// The table runs from 125 px below the top to 34 px above the bottom, leaving a strip for
		// the status label, which sits 7 px under it.
		formData_table.bottom = new FormAttachment(100, -34);
		formData_table.right = new FormAttachment(100, -5);
		formData_table.top = new FormAttachment(0, 125);
		formData_table.left = new FormAttachment(0, 5);
		table.setLayoutData(formData_table);
		table.setFont(Config.getTheme().getFontText());
		table.setLinesVisible(true);

		// table columns
		message = ResourceBundle.getBundle("com.lm.circulation.checkin.message.CheckinMessages", new Locale(Config.getLanguage(), Config.getCountry()));

		TableColumn noColumn = new TableColumn(table, SWT.CENTER);
		noColumn.setText("#");
		noColumn.setWidth(40);

		TableColumn titleColumn = new TableColumn(table, SWT.CENTER);
		titleColumn.setText(CommonMessage.getString("Text.title"));
		titleColumn.setWidth(200);

		TableColumn calllnumColumn = new TableColumn(table, SWT.CENTER);
		calllnumColumn.setText(CommonMessage.getString("Text.callnum"));
		calllnumColumn.setWidth(120);

		TableColumn accessionColumn = new TableColumn(table, SWT.CENTER);
		accessionColumn.setText(CommonMessage.getString("Text.accession"));
		accessionColumn.setWidth(100);

		TableColumn patronColumn = new TableColumn(table, SWT.CENTER);
		patronColumn.setText(CirculationMessage.getCommonMessage("Text.returnedby"));
		patronColumn.setWidth(150);

		TableColumn fineColumn = new TableColumn(table, SWT.CENTER);
		fineColumn.setText(CirculationMessage.getCommonMessage("Text.fine"));
		fineColumn.setWidth(70);

		TableColumn patronnextColumn = new TableColumn(table, SWT.CENTER);
		patronnextColumn.setText(CirculationMessage.getCommonMessage("Text.nextqueue"));
		patronnextColumn.setWidth(150);

		TableColumn lastpickupColumn = new TableColumn(table, SWT.CENTER);
		lastpickupColumn.setText(CirculationMessage.getCommonMessage("Text.lastpickup"));
		lastpickupColumn.setWidth(200);
		table.setHeaderVisible(true);

		statusLabel = new Label(this, SWT.BORDER);
		FormData fd_statusLabel = new FormData();
		fd_statusLabel.bottom = new FormAttachment(100, -5);
		fd_statusLabel.right = new FormAttachment(100, -5);
		fd_statusLabel.top = new FormAttachment(table, 7, SWT.BOTTOM);
		fd_statusLabel.left = new FormAttachment(table, 0, SWT.LEFT);
		statusLabel.setLayoutData(fd_statusLabel);

		// Barcode label
		Label itemBarcodeLabel = new Label(this, SWT.NONE);
		itemBarcodeLabel.setBackground(Config.getTheme().getBgBase());
		FormData formData_itemBarcodeLabel = new FormData();
		formData_itemBarcodeLabel.bottom = new FormAttachment(0, 29);
		formData_itemBarcodeLabel.top = new FormAttachment(0, 7);
		formData_itemBarcodeLabel.right = new FormAttachment(0, 85);
		formData_itemBarcodeLabel.left = new FormAttachment(0, 5);
		itemBarcodeLabel.setLayoutData(formData_itemBarcodeLabel);
		itemBarcodeLabel.setFont(Config.getTheme().getFontText());
		itemBarcodeLabel.setText(CommonMessage.getString("Text.barcode"));

		// barcode text
		barcodeText = new Text(this, SWT.BORDER);
		barcodeText.setBackground(Config.getTheme().getBgText());
		FormData formData_barcodeText = new FormData();
		formData_barcodeText.top = new FormAttachment(0, 5);
		formData_barcodeText.bottom = new FormAttachment(0, 29);
		formData_barcodeText.left = new FormAttachment(itemBarcodeLabel, 5, SWT.RIGHT);
		formData_barcodeText.right = new FormAttachment(itemBarcodeLabel, 190, SWT.RIGHT);
		barcodeText.setLayoutData(formData_barcodeText);
		barcodeText.setFont(Config.getTheme().getFontText());
		// Re-running updateButton on every edit keeps the Check in button disabled while the
		// barcode field is empty.
		barcodeText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				updateButton();
			}
		});
		// widgetDefaultSelected fires when Enter is pressed in the field, so a check-in can start
		// without clicking the button.
		barcodeText.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				doCheckinFromBarcode(barcodeText.getText());
			}
		});

		// check in button
		checkInButton = new Button(this, SWT.FLAT);
		// The "&" in the button text marks the SWT mnemonic, so Alt+C activates it; the other
		// buttons follow the same pattern.
		checkInButton.setBackground(Config.getTheme().getBgBase());
		FormData formData_checkInButton = new FormData();
		formData_checkInButton.bottom = new FormAttachment(0, 29);
		formData_checkInButton.top = new FormAttachment(0, 5);
		formData_checkInButton.right = new FormAttachment(barcodeText, 85, SWT.RIGHT);
		formData_checkInButton.left = new FormAttachment(barcodeText, 5, SWT.RIGHT);
		checkInButton.setLayoutData(formData_checkInButton);
		checkInButton.setFont(Config.getTheme().getFontBold());
		checkInButton.setText("&Check in");
		checkInButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doCheckinFromBarcode(barcodeText.getText());
			}
		});

		Button searchButton = new Button(this, SWT.NONE);
		FormData fd_searchButton = new FormData();
		fd_searchButton.left = new FormAttachment(checkInButton, 5, SWT.RIGHT);
		fd_searchButton.right = new FormAttachment(checkInButton, 85, SWT.RIGHT);
		fd_searchButton.top = new FormAttachment(checkInButton, 0, SWT.TOP);
		fd_searchButton.bottom = new FormAttachment(checkInButton, 0, SWT.BOTTOM);
		searchButton.setLayoutData(fd_searchButton);
		searchButton.setText("&Search");
		searchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				searchAndCheckin();
			}
		});

		// Backdate button
		backdateButton = new Button(this, SWT.FLAT);
		backdateButton.setBackground(Config.getTheme().getBgBase());
		FormData formData_backdateButton = new FormData();
		formData_backdateButton.top = new FormAttachment(itemBarcodeLabel, 5, SWT.BOTTOM);
		formData_backdateButton.bottom = new FormAttachment(itemBarcodeLabel, 29, SWT.BOTTOM);
		formData_backdateButton.left = new FormAttachment(itemBarcodeLabel, 0, SWT.LEFT);
		formData_backdateButton.right = new FormAttachment(itemBarcodeLabel, 0, SWT.RIGHT);
		backdateButton.setLayoutData(formData_backdateButton);
		backdateButton.setFont(Config.getTheme().getFontBold());
		backdateButton.addSelectionListener(new SelectionAdapter() {
			// A non-empty calendar result becomes the new backdate. Cancelling or an empty result
			// clears it. Both outcomes are copied to lastBackdate so updateButton restores the
			// same choice later.
			public void widgetSelected(SelectionEvent e) {
				// using timestamp
				LmCalendar calendar = new LmCalendar(getShell());
				calendar.setUseLibClose(true);
				calendar.setLockFuture(true);
				calendar.setToday(CircSession.getSystemDate(), -1);
				calendar.setTimeEnable(false);
				String result = calendar.open();
				if (result != null && result.length() > 0) {
					backdate = new Timestamp(calendar.getDate().getTime());
				} else {
					backdate = null;
				}
				lastBackdate = backdate;
				backdateText.setText(DateOperator.toDateLocaleString(backdate));
			}
		});
		backdateButton.setText("&Backdate");

		// Backdate text
		backdateText = new Text(this, SWT.BORDER);
		FormData formData_backdate = new FormData();
		formData_backdate.top = new FormAttachment(barcodeText, 5, SWT.BOTTOM);
		formData_backdate.bottom = new FormAttachment(barcodeText, 29, SWT.BOTTOM);
		formData_backdate.left = new FormAttachment(barcodeText, 0, SWT.LEFT);
		formData_backdate.right = new FormAttachment(barcodeText, 0, SWT.RIGHT);
		backdateText.setLayoutData(formData_backdate);
		backdateText.setFont(Config.getTheme().getFontText());
		backdateText.setBackground(Config.getTheme().getBgBase());
		// Not editable, so the backdate can change only through the calendar button.
		backdateText.setEditable(false);

		Label totalFineLabel = new Label(this, SWT.NONE);
		totalFineLabel.setBackground(Config.getTheme().getBgBase());
		FormData formData_totalFineLabel = new FormData();
		formData_totalFineLabel.top = new FormAttachment(backdateText, 2, SWT.TOP);
		formData_totalFineLabel.bottom = new FormAttachment(backdateText, 0, SWT.BOTTOM);
		formData_totalFineLabel.left = new FormAttachment(barcodeText, 5, SWT.RIGHT);
		formData_totalFineLabel.right = new FormAttachment(barcodeText, 65, SWT.RIGHT);
		totalFineLabel.setLayoutData(formData_totalFineLabel);
		totalFineLabel.setFont(Config.getTheme().getFontText());
		// Both this text and the currency label come from the message bundle, which is why that
		// bundle is loaded before any widget.
		totalFineLabel.setText(message.getString("totalFineLabel"));

		fineLabel = new Label(this, SWT.BORDER);
		FormData formData_fine = new FormData();
		formData_fine.top = new FormAttachment(totalFineLabel, 0, SWT.TOP);
		formData_fine.bottom = new FormAttachment(totalFineLabel, 0, SWT.BOTTOM);
		formData_fine.left = new FormAttachment(totalFineLabel, 5, SWT.RIGHT);
		formData_fine.right = new FormAttachment(totalFineLabel, 70, SWT.RIGHT);
		fineLabel.setLayoutData(formData_fine);
		fineLabel.setFont(Config.getTheme().getFontText());

		Label bahtLabel = new Label(this, SWT.NONE);
		bahtLabel.setAlignment(SWT.RIGHT);
		bahtLabel.setFont(Config.getTheme().getFontText());
		bahtLabel.setBackground(Config.getTheme().getBgBase());
		FormData formData_bahtLabel = new FormData();
		formData_bahtLabel.top = new FormAttachment(totalFineLabel, 0, SWT.TOP);
		formData_bahtLabel.bottom = new FormAttachment(totalFineLabel, 0, SWT.BOTTOM);
		formData_bahtLabel.left = new FormAttachment(fineLabel, 5, SWT.RIGHT);
		formData_bahtLabel.right = new FormAttachment(searchButton, 0, SWT.RIGHT);
		bahtLabel.setLayoutData(formData_bahtLabel);
		bahtLabel.setText(message.getString("bahtLabel"));

		// The fine group fills the vertical gap between the backdate row and the top of the table,
		// and lines up its right edge with the Search button.
		Group fineGrp = new Group(this, SWT.NONE);
		fineGrp.setLayout(new FormLayout());
		FormData fd_fineGrp = new FormData();
		fd_fineGrp.top = new FormAttachment(backdateButton, 5, SWT.BOTTOM);
		fd_fineGrp.bottom = new FormAttachment(table, -5, SWT.TOP);
		fd_fineGrp.left = new FormAttachment(0, 5);
		fd_fineGrp.right = new FormAttachment(searchButton, 0, SWT.RIGHT);
		fineGrp.setLayoutData(fd_fineGrp);
		fineGrp.setText("Fine management");

		collectFineButton = new Button(fineGrp, SWT.FLAT);
		collectFineButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doCollect();
			}
		});
		FormData fd_collectFineButton = new FormData();
		fd_collectFineButton.top = new FormAttachment(0, 5);
		fd_collectFineButton.bottom = new FormAttachment(0, 29);
		fd_collectFineButton.left = new FormAttachment(0, 50);
		fd_collectFineButton.right = new FormAttachment(0, 130);
		collectFineButton.setLayoutData(fd_collectFineButton);
		collectFineButton.setText("&Collect");

		partialFineButton = new Button(fineGrp, SWT.FLAT);
		partialFineButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doPatial();
			}
		});
		FormData fd_partialFineButton = new FormData();
		fd_partialFineButton.top = new FormAttachment(0, 5);
		fd_partialFineButton.bottom = new FormAttachment(0, 29);
		fd_partialFineButton.left = new FormAttachment(collectFineButton, 5, SWT.RIGHT);
		fd_partialFineButton.right = new FormAttachment(collectFineButton, 85, SWT.RIGHT);
		partialFineButton.setLayoutData(fd_partialFineButton);
		partialFineButton.setText("&Partial");

		waiveFineButton = new Button(fineGrp, SWT.FLAT);
		waiveFineButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doWaive();
			}
		});
		FormData fd_waiveFineButton = new FormData();
		fd_waiveFineButton.top = new FormAttachment(0, 5);
		fd_waiveFineButton.bottom = new FormAttachment(0, 29);
		fd_waiveFineButton.left = new FormAttachment(partialFineButton, 5, SWT.RIGHT);
		fd_waiveFineButton.right = new FormAttachment(partialFineButton, 85, SWT.RIGHT);
		waiveFineButton.setLayoutData(fd_waiveFineButton);
		waiveFineButton.setText("&Waive");

		adjustFineButton = new Button(fineGrp, SWT.FLAT);
		adjustFineButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doAdjust();
			}
		});
		FormData fd_adjustFineButton = new FormData();
		fd_adjustFineButton.top = new FormAttachment(0, 5);
		fd_adjustFineButton.bottom = new FormAttachment(0, 29);
		fd_adjustFineButton.left = new FormAttachment(waiveFineButton, 5, SWT.RIGHT);
		fd_adjustFineButton.right = new FormAttachment(waiveFineButton, 85, SWT.RIGHT);
		adjustFineButton.setLayoutData(fd_adjustFineButton);
		adjustFineButton.setText("&Adjust");

		// The sorter is given the same list the table draws from. The fine handlers turn selection
		// indices straight into positions in that list, so any reordering must be applied to the
		// list itself.
		TableSortColumn sorter = TableSortColumn.prepareSortTableReorderData(table, calllnumColumn, sessionInfos.getItemRecordList(), true);
		sorter.setColumnText(calllnumColumn);
		sorter.setColumnText(titleColumn);
		sorter.setColumnText(patronColumn);
		sorter.setColumnText(fineColumn);
		sorter.setColumnText(accessionColumn);

		// Run after every child exists, so the common control properties reach all of them,
		// including the fine group.
		ConfigGui.setControlProperties(this);
		ConfigGui.setControlProperties(getChildren());

		// set data to table
		TableOperator.addListenerSetData(table, sessionInfos.getItemRecordList());

		// Selecting rows changes which fine actions apply, so buttons are re-evaluated and the
		// status line shows the unpaid sum of the selection.
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateButton();
				showUnpaidStatus();
			}
		});

		refresh();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Stops silently without permission 306, the same permission updateButton uses to enable
	 * barcode entry and the Check in button.
	 */
	private void searchAndCheckin() {
		if (!LmSession.hasPermission(306)) return;
		CheckInItemSearchDialog ci = new CheckInItemSearchDialog(getShell(), barcodeText.getText(), 1);
		// The dialog starts from whatever is typed in the barcode field and returns -1 when no
		// item is chosen, in which case nothing is checked in.
		int itemid = ci.open();
		if (itemid != -1) {
			ItemTitleRecord itemRec = null;
			itemRec = ModelDbConnector.retrieveItem(itemid);
			checkin(itemRec);
		}
		// The field is cleared whether or not an item was picked, ready for the next entry.
		barcodeText.setText("");
	}

	/**
	 * Has no permission check of its own. It depends on updateButton disabling the barcode field
	 * and Check in button when permission 306 is absent.
	 */
	private void doCheckinFromBarcode(String barcode) {
		Logger.getLogger(getClass()).info("Try check in(main) '" + barcode + "'");
		ItemTitleRecord item = ModelDbConnector.retrieveItem(barcode);
		// An unknown barcode reports code -3, shows an error dialog and sets a status, and no
		// workflow is started.
		if (item == null) {
			CirculationCodes.report(-3, 1);
			Messenger.error(getShell(), message.getString("circulation.checkin"), CirculationCodes.c12n(CirculationCodes.getMessage(-3)));
			status("Not found item.");
		} else {
			checkin(item);
		}
		// Cleared on both outcomes so the next barcode starts from an empty field.
		barcodeText.setText("");
	}

	/**
	 * Runs one check-in end to end. The workflow result decides between commit and rollback. Only
	 * a successful commit leads to pickup notifications, the result dialog or slips, and a
	 * refresh. A failed result rolls back and shows the code's message in the status line.
	 */
	private void checkin(ItemTitleRecord itemRec) {

		CheckinWorkflow cw = new CheckinWorkflow(getShell());

		int result = 0;
		CirculationRecord circulationRecord = new CirculationRecord(itemRec, null, 2);
		// The current staff member is recorded on the circulation record before the workflow sees
		// it.
		circulationRecord.setStaff(LmSession.getCurrentStaff());

		// sessionInfos is handed to the workflow. The table later shows whatever its item list
		// holds when refresh runs.
		result = cw.checkInOnline(circulationRecord, sessionInfos, backdate);

		// Only a result of 1 counts as success. Any other value is treated as a failure code and
		// passed to CirculationCodes.getMessage below.
		if (result == 1) {
			// If the commit fails, the method returns before any patron is notified or the table
			// refreshed, so no notification goes out for an unsaved check-in.
			if (!DatabaseCommit.finish(true, true)) {
				Messenger.error(getShell(), message.getString("circulation.checkin"), CommonMessage.getString("UnexpectedSQLException"));
				status("Check in fail.");
				return;
			}
			// notify pickup patron
			int itemid = itemRec.getItemid();
			// A pickup id of -1 means no patron is waiting. Otherwise that patron is notified with
			// mode 1, and each cancelled pickup with mode 2. For example, pickup 42 with cancelled
			// ids [7, 9] gives notify(42, item, 1), notify(7, item, 2) and notify(9, item, 2).
			if (circulationRecord.getPickupId() != -1)
				Reservation.notifyPickupPatron(circulationRecord.getPickupId(), itemid, 1);

			for (int i = 0; i < circulationRecord.getCancelPickupIds().size(); i++) {
				Reservation.notifyPickupPatron(circulationRecord.getCancelPickupIds().get(i), itemid, 2);
			}

			// The result dialog appears only when the print-reserve option is off. When it is on,
			// slips are printed instead, and only if the workflow produced any.
			if (!Config.getOptionCirc().isShowPrintReseveQ()) {
				Timestamp now = new Timestamp(CircSession.getSystemDate().getTime());
				CheckInResultDialog resultDialog = new CheckInResultDialog(getShell(), circulationRecord.getPatron(), now);

				// If the reserve queue has entries, the first entry decides the message. It is a
				// pickup notice with that entry's last pickup date when a pickup patron exists,
				// otherwise the branch where it is reserved. An empty queue adds a transit line
				// only when the item's status is 'i'.
				ArrayList<ReserveRecord> reserve = ModelDbConnector.retrieveReserveQueue('i', circulationRecord.getPickupId(), circulationRecord.getItem().getItemid(), false);
				resultDialog.setTitle(circulationRecord.getItem().getTitle());

				if (reserve.size() > 0) {
					ReserveRecord firstReserve = reserve.get(0);
					int pickupPatron = circulationRecord.getPickupId();
					if (pickupPatron != -1) {
						resultDialog.addPickup(ModelDbConnector.retrievePatron(pickupPatron), firstReserve.getLast_pickup());
					} else {
						resultDialog.addReservedAt(firstReserve.getPickupBranchid());
					}
				} else if (circulationRecord.getItem().getItem_status() == 'i') {
					resultDialog.addTransit(circulationRecord.getItem().getLocid());
				}
				// Every patron whose pickup was cancelled is listed in the dialog, matching the
				// mode-2 notifications sent above.
				for (int i = 0; i < circulationRecord.getCancelPickupIds().size(); i++) {
					resultDialog.addPickupCancel(ModelDbConnector.retrievePatron(circulationRecord.getCancelPickupIds().get(i)));
				}

				resultDialog.open();
			} else {
				// print reserve and transit slips
				if (cw.haveSlipToPrint()) {
					PrintSlipDialog print = new PrintSlipDialog(getShell());
					print.open(cw.getReserveSlip(), cw.getTransitSlip());
				}
			}
			// Refreshing redraws the table with the new item and selects the last row. The status
			// set afterwards replaces the refresh message.
			refresh();
			status("Check in complete.");
		} else {
			// The failed-result branch calls finish with false and still reports a failed finish
			// as an SQL error.
			if (!DatabaseCommit.finish(false, true)) {
				Messenger.error(getShell(), message.getString("circulation.checkin"), CommonMessage.getString("UnexpectedSQLException"));
			}
			status("Check in fail. " + CirculationCodes.getMessage(result));
		}
	}

	/**
	 * Recomputes every control's enabled state from the current staff permissions and table
	 * selection. It is cheap enough to run on each keystroke.
	 */
	protected void updateButton() {
		final boolean allowCheckin = LmSession.hasPermission(306);
		final boolean allowBackdate = LmSession.hasPermission(356);
		final boolean allowCollectFine = LmSession.hasPermission(307);
		final boolean allowWaiveFine = LmSession.hasPermission(308);
		final boolean allowAdjustFine = LmSession.hasPermission(354);

		barcodeText.setEnabled(allowCheckin);
		checkInButton.setEnabled(allowCheckin && barcodeText.getText().length() > 0);
		backdateText.setEnabled(allowBackdate);
		backdateButton.setEnabled(allowBackdate);
		// Without permission 356 the backdate is dropped for later check-ins. lastBackdate is
		// kept, so granting the permission again restores the earlier choice.
		if (allowBackdate == false) {
			backdate = null;
		} else {
			backdate = lastBackdate;
		}

		// Both flags start true and are ANDed across the selection, so a single ineligible row
		// disables the affected buttons. With an empty selection the flags stay true, but the
		// length checks below keep every fine button off.
		final int[] selectionIndices = table.getSelectionIndices();
		boolean possibleFine = true;
		boolean isNotCollected = true;
		for (int index : selectionIndices) {
			final BulkCheckinRecord bulk = (BulkCheckinRecord) sessionInfos.getItemRecordList().get(index);
			// A row qualifies when it has a fine id and both the full amount and the unpaid fine
			// are above zero. A row with fine 20 of full 20 passes both flags and allows Adjust. A
			// row with fine 5 of full 20 still allows Collect, Partial and Waive but blocks
			// Adjust, because part of it is already paid.
			possibleFine &= bulk.getFineid() != -1 && bulk.getFullAmount() > 0 && bulk.getFine() > 0;
			isNotCollected &= bulk.getFullAmount() > 0 && (bulk.getFine() == bulk.getFullAmount());
		}
		// Collect accepts any non-empty selection. Partial, waive and adjust need exactly one
		// selected row.
		collectFineButton.setEnabled(allowCollectFine && selectionIndices.length > 0 && possibleFine);
		partialFineButton.setEnabled(allowCollectFine && selectionIndices.length == 1 && possibleFine);
		waiveFineButton.setEnabled(allowWaiveFine && selectionIndices.length == 1 && possibleFine);
		adjustFineButton.setEnabled(allowAdjustFine && selectionIndices.length == 1 && possibleFine && isNotCollected);
	}

	/**
	 * Total amount fine of patron and assigned other information to viewer
	 */
	public void refresh() {
		// Selection is cleared first because refreshCirculationInfo selects the last row.
		// totalFine is reset before summing so repeated refreshes do not accumulate. Fines are
		// summed only after they are reloaded from the database, and buttons are evaluated last
		// against the new selection. Fines of 10, 0 and 5.5 give a total of 15.5.
		table.deselectAll();
		totalFine = 0;
		refreshCirculationInfo();
		for (int i = 0; i < sessionInfos.getItemRecordList().size(); i++) {
			totalFine += sessionInfos.getItemRecordList().get(i).getFine();
		}
		fineLabel.setText(StringOperator.toDecimalString(totalFine, false));
		barcodeText.setFocus();
		updateButton();
	}

	/**
	 * Reloads the unpaid and full amounts of every row that has a fine, so changes made by
	 * collect, waive, adjust or other screens show up. It then rebuilds the virtual table and
	 * moves the selection to the last row.
	 */
	private void refreshCirculationInfo() {
		final DbParam db = DbConfig.getInstance();
		// The fine id is appended to the end of each query. For fine 57 the combined SQL is
		// "SELECT UNPAID,AMT FROM <schema>.FINETRAN WHERE FINEID = 57 UNION SELECT UNPAID,AMT FROM
		// <schema>.OLDFINETRAN WHERE FINEID = 57", which looks in both the current and the older
		// table.
		final String curFineSql = new StringBuilder("SELECT UNPAID,AMT FROM ").append(Config.getSchema()).append(".FINETRAN WHERE FINEID = ").toString();
		final String oldFineSql = new StringBuilder("SELECT UNPAID,AMT FROM ").append(Config.getSchema()).append(".OLDFINETRAN WHERE FINEID = ").toString();
		ResultSet rs = null;
		for (ItemTitleRecord item : sessionInfos.getItemRecordList()) {
			final BulkCheckinRecord bulk = (BulkCheckinRecord) item;
			if (bulk.getFineid() != -1) {
				try {
					rs = db.retrieveResultSet(new StringBuilder(curFineSql).append(bulk.getFineid()).append(" UNION ").append(oldFineSql).append(bulk.getFineid()).toString());
					// Only the first returned row is read. When neither table has the fine, the
					// row keeps its previous amounts. An SQLException is only logged, also leaving
					// the previous amounts.
					if (rs.next()) {
						bulk.setFine(rs.getDouble("UNPAID"));
						bulk.setFullAmount(rs.getDouble("AMT"));
					}
					db.releaseStatement(rs);
				} catch (SQLException e) {
					Logger.getLogger(getClass()).error("An error occur.", e);
				} finally {
					db.releaseStatement(rs);
				}
			}
		}
		// Dropping the item count to zero before setting it again makes the virtual table request
		// every row afresh, so rows with changed fines are redrawn.
		table.setItemCount(0);
		int itemCount = sessionInfos.getItemRecordList().size();
		if (itemCount > 0) {
			table.setItemCount(itemCount);
			// The newest entry, at the end of the list, is selected and scrolled into view, which
			// also drives the fine-button state in refresh.
			table.select(itemCount - 1);
			table.showItem(table.getItem(itemCount - 1));
		}
		status(message.getString("refreshMessage"));
	}

	/**
	 * Sums the unpaid fine of the selected rows and shows it with the selection count. For rows of
	 * 10.0 and 2.5 the status reads "12.5", the currency label, the "from" text, "2" and the
	 * "selection" text. The sum is also returned.
	 */
	public double showUnpaidStatus() {
		final int[] selectionIndices = table.getSelectionIndices();
		double unpaid = 0.;
		for (int index : selectionIndices) {
			final BulkCheckinRecord bulk = (BulkCheckinRecord) sessionInfos.getItemRecordList().get(index);
			unpaid += bulk.getFine();
		}
		status(new StringBuilder().append(unpaid).append(" ").append(message.getString("bahtLabel")).append(" ").append(message.getString("from")).append(" ").append(selectionIndices.length).append(" ").append(message.getString("selection")).toString());
		return unpaid;
	}

	private void status(String status) {
		statusLabel.setText(status);
	}

	/**
	 * Selecting the existing text before focusing means the next typed barcode replaces it instead
	 * of being appended.
	 */
	@Override
	public boolean setFocus() {
		barcodeText.selectAll();
		return barcodeText.setFocus();
	}

	/**
	 * The staff argument is not read. Permissions are re-read from LmSession inside updateButton.
	 */
	public void updatePermission(Staff staff) {
		updateButton();
	}

	/**
	 * Collects the full unpaid amount of every selected fine. Each FineRecord is loaded fresh from
	 * the database, not taken from the table row, and their unpaid amounts are totalled. That
	 * total is both the maximum and the amount paid.
	 */
	private void doCollect() {
		ArrayList<FineRecord> selectedFine = new ArrayList<FineRecord>();
		final int[] selectionIndices = table.getSelectionIndices();
		final CollectFine fineCollection = new CollectFine();
		double totalSelectedUnpaid = 0.;
		for (int i = 0; i < selectionIndices.length; i++) {
			final BulkCheckinRecord bulk = (BulkCheckinRecord) sessionInfos.getItemRecordList().get(selectionIndices[i]);
			final FineRecord fine = new FineRecord();
			fine.set(ModelDbConnector.retrieveFineRecord(bulk.getFineid()));
			totalSelectedUnpaid += fine.getUnpaid();
			selectedFine.add(fine);
		}
		// Selected unpaid amounts of 10 and 15 give 25.0, so the "@" in the confirmation text
		// becomes "25.0".
		fineCollection.setMaxLimit(totalSelectedUnpaid);
		fineCollection.setPatronPaid(totalSelectedUnpaid);
		fineCollection.setWithWaive(false);

		// Cancel rolls back and leaves without a refresh. Yes collects and prints. No collects
		// without printing.
		int choose = Messenger.askWithCancel(getShell(), message.getString("circulation.checkin"), message.getString("fullcollectDialog").replaceFirst("@", String.valueOf(totalSelectedUnpaid)));
		if (choose == SWT.CANCEL) {
			DbConfig.getInstance().rollback();
			return;
		}
		fineCollection.setWithPrint(choose == SWT.YES);
		// A result above zero counts as success. Receipts are printed before the commit, one per
		// updated entry, each with its own item looked up by id. A failure rolls back.
		if (FineAction.collectFine(selectedFine, fineCollection, null) > 0) {
			try {
				if (fineCollection.isWithPrint()) {
					// prepare print
					for (int i = 0; i < fineCollection.getUpdatedList().size(); i++) {
						final ItemTitleRecord item = ModelDbConnector.retrieveItem(fineCollection.getUpdatedList().get(i).getItemid());
						FineEvent.printReport(getShell(), fineCollection.getNewPatronInfo(), item, fineCollection);
					}
				}
				DbConfig.getInstance().commit();
				status(new StringBuilder("Collect fine ").append(fineCollection.getCollected()).append(" Baht complete.").toString());
			} catch (SQLException e) {
				status("Collect fine incomplete.");
				Logger.getLogger(getClass()).error("Collect fine incomplete.", e);
			}
		} else {
			DbConfig.getInstance().rollback();
			status("Collect fine incomplete.");
		}
		// Reached on both success and failure, so the table shows the amounts as they now stand in
		// the database.
		refresh();
	}

	/**
	 * Partial payment is not handled here. The fine's patron is loaded into the parent circulation
	 * component for it. If the fine record cannot be found, the status asks the user to retry and
	 * the table is refreshed to pick up current data.
	 */
	private void doPatial() {
		int fineid = getSingleSelectedFineId();
		FineRecord fine = ModelDbConnector.retrieveFineRecord(fineid);
		if (fine != null) {
			// A negative return from loadSession is reported only in the status line. On success
			// this screen is not refreshed.
			if (parentComponent.loadSession(fine.getPtnid(), 1) < 0) {
				status("Load session for do patrial failed, please try again.");
			}
		} else {
			status("Fine information too old, try again now.");
			refresh();
		}
	}

	/**
	 * Shares the same loading and FineAction.collectFine path as doCollect. The only differences
	 * are zero limits, the waive flag, a plain Yes/No question and no printing. The unpaid total
	 * appears only in the question text.
	 */
	private void doWaive() {
		ArrayList<FineRecord> selectedFine = new ArrayList<FineRecord>();
		final int[] selectionIndices = table.getSelectionIndices();
		final CollectFine fineCollection = new CollectFine();
		double totalSelectedUnpaid = 0.;
		for (int i = 0; i < selectionIndices.length; i++) {
			final BulkCheckinRecord bulk = (BulkCheckinRecord) sessionInfos.getItemRecordList().get(selectionIndices[i]);
			final FineRecord fine = new FineRecord();
			fine.set(ModelDbConnector.retrieveFineRecord(bulk.getFineid()));
			totalSelectedUnpaid += fine.getUnpaid();
			selectedFine.add(fine);
		}
		fineCollection.setMaxLimit(0.);
		fineCollection.setPatronPaid(0.);
		fineCollection.setWithWaive(true);

		// Waive
		int choose = Messenger.ask(getShell(), message.getString("circulation.checkin"), message.getString("fullwaiveDialog").replaceFirst("@", String.valueOf(totalSelectedUnpaid)));
		// Answering No rolls back and leaves without a refresh. Any other answer goes ahead with
		// the waive.
		if (choose == SWT.NO) {
			DbConfig.getInstance().rollback();
			return;
		}
		if (FineAction.collectFine(selectedFine, fineCollection, null) > 0) {
			try {
				DbConfig.getInstance().commit();
				status(new StringBuilder("Waive fine ").append(fineCollection.getCollected()).append(" Baht complete.").toString());
			} catch (SQLException e) {
				status("Waive fine incomplete.");
				Logger.getLogger(getClass()).error("Waive fine incomplete.", e);
			}
		} else {
			DbConfig.getInstance().rollback();
			status("Waive fine incomplete.");
		}
		refresh();
	}

	/**
	 * The adjust dialog does the database work itself. A returned record with a real fine id is
	 * committed. A null return is rolled back and reported. The table is refreshed in every case.
	 */
	private void doAdjust() {
		int fineid = getSingleSelectedFineId();
		FineRecord fineRecord = FineEvent.newDialogAdjust(getShell(), fineid);
		if (fineRecord != null && fineRecord.getFineid() != -1) {
			try {
				DbConfig.getInstance().commit();
				status(new StringBuilder("Fine #").append(fineid).append(" Adjusted.").toString());
			} catch (SQLException e) {
				status("Adjust fine incomplete.");
				Logger.getLogger(getClass()).error("Adjust fine incomplete.", e);
			}
		} else if (fineRecord == null) {
			DbConfig.getInstance().rollback();
			status(new StringBuilder("Fine #").append(fineid).append(" adjustment incomplete.").toString());
		}
		refresh();
	}

	/**
	 * Get single selected fine record only try when table selection count equals 1.
	 * 
	 * @return Fineid or -1 unless exactly one row is selected
	 */
	private int getSingleSelectedFineId() {
		// A row whose own fine id is -1 also gives -1, so callers cannot tell "no fine" apart from
		// "not exactly one row selected".
		if (table.getSelectionCount() == 1) {
			BulkCheckinRecord bulk = (BulkCheckinRecord) sessionInfos.getItemRecordList().get(table.getSelectionIndex());
			return bulk.getFineid();
		}
		return -1;
	}
}
