/*
 * A dialog that lets staff mark one of the patron's checked-out items as returned at a chosen past
 * date and time. A calendar picker sets returned_date, but only after checking that it is not
 * later than the system date and that the branch is open at that hour and minute. Both the date
 * listener and the table listener recompute whether Claim returned is enabled: it needs a held
 * date and a selected row. claimReturned passes the selected item to ClaimReturnedWorkflow,
 * commits through DatabaseCommit, updates the session's lists, and then shows either a
 * slip-printing dialog or a check-in result dialog; if the workflow fails, it reports the code and
 * flags the row.
 */
package com.lm.circulation.checkedout.ui;

import com.lm.circulation.checkedout.impl.ClaimReturnedWorkflow;
import com.lm.circulation.checkin.ui.PrintSlipDialog;
import com.lm.circulation.common.CirculationMessage;
import com.lm.circulation.common.code.CirculationCodes;
import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.DatabaseCommit;
import com.lm.circulation.common.impl.LibOpen;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.model.CirculationRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.circulation.common.ui.CheckInResultDialog;
import com.lm.circulation.maincirc.ui.MainCircDialog;
import com.lm.circulation.reservation.common.ReserveRecord;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ClaimReturnedDialog extends MainCircDialog {

	private Text datetimeText;
	/**
	 * The checked-out message bundle for the configured language and country; it is also passed to
	 * the workflow.
	 */
	private ResourceBundle messages;

	private Table table;
	/**
	 * Null until a valid date is picked, and reset to null whenever validation rejects a pick.
	 */
	private Calendar returned_date = null;
	private Button claimReturnedButton;

	public ClaimReturnedDialog(Shell parent, PatronSessionRecord patronSession) {
		super(parent, patronSession);

		messages = ResourceBundle.getBundle("com.lm.circulation.checkedout.message.MessagesBundleCheckedOut", new Locale(Config.getLanguage(), Config.getCountry()));
	}

	@Override
	protected void createContents() {

		shell.setSize(555, 406);
		shell.setText(messages.getString("ClaimReturnedTitle"));

		// SINGLE selection, because claimReturned acts on one selection index. The layout data is
		// filled in later, since the table's bottom is attached to closeButton, which does not
		// exist yet.
		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.VIRTUAL);
		FormData fd_table = new FormData();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn rowNum = new TableColumn(table, SWT.NONE);
		rowNum.setWidth(40);
		rowNum.setText("#");

		TableColumn titleTableColumn = new TableColumn(table, SWT.NONE);
		titleTableColumn.setWidth(100);
		titleTableColumn.setText(CommonMessage.getString("Text.title"));

		TableColumn callTableColumn = new TableColumn(table, SWT.NONE);
		callTableColumn.setWidth(100);
		callTableColumn.setText(CommonMessage.getString("Text.callnum"));

		TableColumn accessionTableColumn = new TableColumn(table, SWT.NONE);
		// Width 0 hides this column; the fine column below is hidden the same way.
		accessionTableColumn.setWidth(0);
		accessionTableColumn.setText(CommonMessage.getString("Text.accession"));

		TableColumn dueDateTableColumn = new TableColumn(table, SWT.NONE);
		dueDateTableColumn.setWidth(150);
		dueDateTableColumn.setText(CirculationMessage.getCommonMessage("Text.duedate"));

		TableColumn fineTableColumn = new TableColumn(table, SWT.NONE);
		fineTableColumn.setWidth(0);
		fineTableColumn.setText(CirculationMessage.getCommonMessage("Text.fine"));

		TableColumn locationTableColumn = new TableColumn(table, SWT.NONE);
		locationTableColumn.setWidth(100);
		locationTableColumn.setText(CommonMessage.getString("Text.location"));

		TableColumn statusTableColumn = new TableColumn(table, SWT.NONE);
		statusTableColumn.setWidth(100);
		statusTableColumn.setText(CommonMessage.getString("Text.status"));

		// Read-only and disabled, so the date can only be set through the calendar button; "-"
		// shows that none is chosen.
		datetimeText = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		datetimeText.setEnabled(false);
		FormData fd_datetimeText = new FormData();
		fd_datetimeText.bottom = new FormAttachment(100, -10);
		fd_datetimeText.top = new FormAttachment(100, -34);
		fd_datetimeText.right = new FormAttachment(0, 140);
		fd_datetimeText.left = new FormAttachment(0, 10);
		datetimeText.setLayoutData(fd_datetimeText);
		datetimeText.setText("-");

		Button selectDateButton = new Button(shell, SWT.FLAT);
		FormData fd_selectDateButton = new FormData();
		fd_selectDateButton.bottom = new FormAttachment(100, -10);
		fd_selectDateButton.top = new FormAttachment(100, -34);
		fd_selectDateButton.right = new FormAttachment(0, 187);
		fd_selectDateButton.left = new FormAttachment(0, 150);
		selectDateButton.setLayoutData(fd_selectDateButton);
		selectDateButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				LmCalendar cal = new LmCalendar(shell);
				cal.setUseLibClose(true);
				cal.setTimeEnable(true);
				cal.setLockFuture(true);
				// The returned text is used only to detect a cancel; the chosen value is read from
				// getDate.
				String openedResult = cal.open();

				// A null or empty result leaves the previous returned_date as it was, so
				// cancelling keeps an earlier valid choice.
				if (openedResult != null && openedResult.length() > 0) {

					datetimeText.setText(DateOperator.toDateLocaleString(cal.getDate()));
					returned_date = Calendar.getInstance(Locale.US);
					returned_date.setTime(cal.getDate());

					// A pick later than the system date is rejected: the text, the date and the
					// button are cleared before the warning.
					if (returned_date.getTime().after(CircSession.getSystemDate())) {

						datetimeText.setText("-");
						returned_date = null;
						claimReturnedButton.setEnabled(false);

						Messenger.showCustom(shell, SWT.ICON_WARNING, "Changed duedate error", "Invalid new duedate");
						return;

					} else if (!LibOpen.isOpen(Config.getBranch(), returned_date.getTime(), returned_date.get(Calendar.HOUR_OF_DAY), returned_date.get(Calendar.MINUTE))) {

						// Reached when the branch is closed at the picked time; a pick of 14:30 is
						// checked with hour 14 and minute 30 on that date.
						datetimeText.setText("-");
						returned_date = null;
						claimReturnedButton.setEnabled(false);

						Messenger.showCustom(shell, SWT.ICON_WARNING, "Changed duedate error", "Invalid new duedate");
						return;
					}
				}

				claimReturnedButton.setEnabled(returned_date != null && table.getSelectionCount() > 0);
			}
		});
		selectDateButton.setText("&...");

		Button closeButton = new Button(shell, SWT.FLAT);
		FormData fd_closeButton = new FormData();
		fd_closeButton.bottom = new FormAttachment(100, -10);
		fd_closeButton.top = new FormAttachment(100, -34);
		fd_closeButton.right = new FormAttachment(100, -10);
		fd_closeButton.left = new FormAttachment(100, -80);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		closeButton.setText("&Close");

		// This field is assigned only here, after the date listener that uses it; that listener
		// can only run once the dialog is open, so the field is set by then.
		claimReturnedButton = new Button(shell, SWT.FLAT);
		FormData fd_claimReturnedButton = new FormData();
		fd_claimReturnedButton.bottom = new FormAttachment(100, -10);
		fd_claimReturnedButton.top = new FormAttachment(100, -34);
		fd_claimReturnedButton.right = new FormAttachment(closeButton, -5, SWT.LEFT);
		fd_claimReturnedButton.left = new FormAttachment(closeButton, -145, SWT.LEFT);
		claimReturnedButton.setLayoutData(fd_claimReturnedButton);
		claimReturnedButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				claimReturned();
			}
		});
		claimReturnedButton.setText("C&laim returned");
		fd_table.bottom = new FormAttachment(closeButton, -5, SWT.TOP);
		fd_table.top = new FormAttachment(0, 10);
		fd_table.right = new FormAttachment(100, -10);
		fd_table.left = new FormAttachment(0, 10);
		table.setLayoutData(fd_table);

		ConfigGui.setControlProperties(shell);
		ConfigGui.setControlProperties(shell.getChildren());

		// Rows come on demand from the session's checked-out list, which claimReturned indexes by
		// the selection.
		TableOperator.addListenerSetData(table, patronSession.getCheckedOutItems());

		claimReturnedButton.setEnabled(false);
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				claimReturnedButton.setEnabled(returned_date != null && table.getSelectionCount() > 0);
			}
		});

		refresh();
	}

	@Override
	protected void refresh() {
		// Resetting the count drops the filled rows and the selection, so the button is disabled
		// until a row is picked again; returned_date is kept.
		table.setItemCount(0);
		table.setItemCount(patronSession.getCheckedOutItems().size());
		claimReturnedButton.setEnabled(false);
	}

	private void claimReturned() {

		ItemTitleRecord item = null;

		if (table.getSelectionCount() > 0) {

			// The selection index is used directly as an index into the checked-out list.
			item = patronSession.getCheckedOutItems().get(table.getSelectionIndex());
		}

		// The record is built from clone() results of the selected item and the patron record,
		// with mode 4, and carries the current staff member.
		CirculationRecord circulationRecord = new CirculationRecord((ItemTitleRecord) item.clone(), (PatronRecord) patronSession.getPatronRecord().clone(), 4);
		circulationRecord.setStaff(LmSession.getCurrentStaff());

		// returned_date becomes a Timestamp here, so a date must already be held; the button's
		// enable rule ensures this for clicks on the button.
		ClaimReturnedWorkflow cc = new ClaimReturnedWorkflow(this, new Timestamp(returned_date.getTimeInMillis()), messages);
		int result = cc.claimReturned(circulationRecord);

		// Only result 1 leads to a commit; any other code skips DatabaseCommit and goes to the
		// failure branch.
		if (result == 1) {

			if (DatabaseCommit.finish(true, true)) {

				// With transaction status 'c', the transaction and the item leave the session.
				// Otherwise the item is taken off the checked-out list, the record's fine is added
				// as a fine transaction, and the item is added back through addItem.
				if (circulationRecord.getCirctran().getStatus() == 'c') {

					patronSession.removeCirctran(circulationRecord.getCirctran());
					patronSession.removeItem(circulationRecord.getItem(), patronSession.getCheckedOutItems());

					CirculationCodes.report(result, circulationRecord.getMode());
					Messenger.info(shell, "circulation.checkedout", CommonMessage.getString("Text.success"));

				} else {

					patronSession.removeItem(circulationRecord.getItem(), patronSession.getCheckedOutItems());
					patronSession.addFineTran(circulationRecord.getFine());
					patronSession.addItem(circulationRecord.getItem());
				}

				// With the slip option on, the print dialog opens only if the workflow produced
				// reserve or missing slips; with it off, a check-in result dialog is shown
				// instead.
				if (Config.getOptionCirc().isShowPrintReseveQ()) {

					if (cc.getMissingSlip().size() > 0 || cc.getReserveSlip().size() > 0) {

						PrintSlipDialog print = new PrintSlipDialog(this.getShell());
						print.setSecondButtonTitle("Print &Missing Slip");
						print.open(cc.getReserveSlip(), cc.getMissingSlip());
					}

				} else {

					Timestamp now = new Timestamp(CircSession.getSystemDate().getTime());
					CheckInResultDialog resultDialog = new CheckInResultDialog(shell, circulationRecord.getPatron(), now);
					// The reserve queue is looked up by the record's pickup id and item. If it has
					// entries, the pickup patron and the first entry's last pickup value are added
					// to the dialog.
					ArrayList<ReserveRecord> reserve = ModelDbConnector.retrieveReserveQueue('i', circulationRecord.getPickupId(), circulationRecord.getItem().getItemid(), false);
					resultDialog.setTitle(circulationRecord.getItem().getTitle());

					if (reserve.size() > 0) {
						resultDialog.addPickup(ModelDbConnector.retrievePatron(circulationRecord.getPickupId()), reserve.get(0).getLast_pickup());
					}

					resultDialog.open();
				}

			} else {

				// The commit failed: the error is shown, then finish is called again with false,
				// and a second error appears if that call also returns false.
				Messenger.error(shell, "circulation.checkedout", CommonMessage.getString("UnexpectedSQLException"));

				if (!DatabaseCommit.finish(false, true)) {

					Messenger.error(shell, "circulation.checkedout", CommonMessage.getString("UnexpectedSQLException"));
				}

				if (result != 0) {

					CirculationCodes.report(result, circulationRecord.getMode());
					Messenger.error(shell, "circulation.checkedout", CirculationCodes.c12n(CirculationCodes.getMessage(result)));
				}
			}

			refresh();

		} else {

			// Result 0 ends without a message; any other code is reported and shown.
			if (result != 0) {
				CirculationCodes.report(result, circulationRecord.getMode());
				Messenger.error(shell, "circulation.checkedout", CirculationCodes.c12n(CirculationCodes.getMessage(result)));
			}

			// The selected row gets the theme's alert background and is scrolled into view before
			// the selection is cleared.
			TableItem row = table.getItem(table.getSelectionIndex());

			row.setBackground(Config.getTheme().getBgRowAlert());
			table.showItem(row);
			table.deselectAll();

			refresh();
		}
	}
}
