/*
 * A renewal dialog built on MainCircDialog lists the session's checked-out items in a checkbox
 * table and renews the checked rows online. createContents lays out the buttons and a virtual
 * table whose rows are supplied by a listener bound to patronSession.getCheckedOutItems(). refresh
 * resets the item count so rows are requested again from that list. renew collects the checked row
 * indexes and passes each item through RenewWorkflow.renewOnline using one shared
 * CirculationRecord. It then calls DatabaseCommit.finish per item, shows a summary, and adds the
 * renewed items and transactions to the session. shell, patronSession and result come from
 * MainCircDialog.
 */
package com.lm.circulation.checkedout.ui;

import com.lm.circulation.checkedout.impl.RenewWorkflow;
import com.lm.circulation.common.CirculationMessage;
import com.lm.circulation.common.code.CirculationCodes;
import com.lm.circulation.common.impl.DatabaseCommit;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.CirculationRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.circulation.maincirc.ui.MainCircDialog;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.ItemStatusOperator;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;

import java.util.ArrayList;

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

public class RenewalDialog extends MainCircDialog {
	/**
	 * Caps the numbered detail lines in the item-status failure report; each later failure adds a
	 * "..." line instead.
	 */
	private static final  int MAX_REPORT_DETAIL = 5;
	private Table table;
	
	/** Constructor with parent shell
	 * @param parent the parent shell
	 * @param patronSession the current patron session
	 */
	public RenewalDialog(Shell parent, PatronSessionRecord patronSession) {
		super(parent, patronSession);
	}

	/**
	 * Create the contents of the dialog on a shell.
	 */
	protected void createContents() {		
		shell.setSize(585, 369);
		shell.setText(CirculationMessage.getCommonMessage("Text.renew"));
		
		Button closeButton = new Button(shell, SWT.FLAT);
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Close reports false through the inherited result.
				result = new Boolean(false);
				shell.close();
			}
		});
		FormData closeButtonData = new FormData();
		closeButtonData.bottom = new FormAttachment(100, -10);
		closeButtonData.top = new FormAttachment(100, -34);
		closeButtonData.right = new FormAttachment(100, -10);
		closeButtonData.left = new FormAttachment(100, -110);
		closeButton.setLayoutData(closeButtonData);
		closeButton.setText("&Close");
		
		Button renewButton = new Button(shell, SWT.FLAT);
		renewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// refresh runs after renew so the table reflects items that renew added to the
				// session.
				renew();
				refresh();
			}
		});
		FormData renewButtonData = new FormData();
		renewButtonData.bottom = new FormAttachment(closeButton, 0, SWT.BOTTOM);
		renewButtonData.right = new FormAttachment(closeButton, -5, SWT.LEFT);
		renewButtonData.left = new FormAttachment(closeButton, -105, SWT.LEFT);
		renewButtonData.top = new FormAttachment(closeButton, 0, SWT.TOP);
		renewButton.setLayoutData(renewButtonData);
		renewButton.setText("&Renew");
		
		// CHECK gives each row the checkbox that renew reads. VIRTUAL means rows are filled on
		// demand by the SetData listener attached further down.
		table = new Table(shell, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		TableOperator.addTableRightClickSelectionMenu(table, null);
		FormData tableData = new FormData();
		tableData.bottom = new FormAttachment(closeButton, -5, SWT.TOP);
		tableData.top = new FormAttachment(0, 10);
		tableData.right = new FormAttachment(100, -10);
		tableData.left = new FormAttachment(0, 10);
		table.setLayoutData(tableData);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		TableColumn rowNum = new TableColumn(table, SWT.NONE);
		rowNum.setWidth(40);
		rowNum.setText("#");
		
		TableColumn titleTableColumn = new TableColumn(table, SWT.NONE);
		titleTableColumn.setWidth(120);
		titleTableColumn.setText(CommonMessage.getString("Text.title"));
		
		TableColumn callTableColumn = new TableColumn(table, SWT.NONE);
		callTableColumn.setWidth(100);
		callTableColumn.setText(CommonMessage.getString("Text.callnum"));
		
		TableColumn accessionTableColumn = new TableColumn(table, SWT.NONE);
		// The accession column is visible only when config value 12 contains "ITEM.ACCESSION".
		// Otherwise it has width 0 and is non-resizable, so it cannot be dragged open.
		if (LmConfig.getValue(12).indexOf("ITEM.ACCESSION") != -1) {
			accessionTableColumn.setWidth(100);
		} else {
			accessionTableColumn.setResizable(false);
			accessionTableColumn.setWidth(0);
		}
		accessionTableColumn.setText(CommonMessage.getString("Text.accession"));
		
		TableColumn dueDateTableColumn = new TableColumn(table, SWT.NONE);
		dueDateTableColumn.setWidth(150);
		dueDateTableColumn.setText(CirculationMessage.getCommonMessage("Text.duedate"));
		
		TableColumn fineTableColumn = new TableColumn(table, SWT.NONE);
		// fine column is kept hidden
		fineTableColumn.setResizable(false);
		fineTableColumn.setWidth(0);
		fineTableColumn.setText(CirculationMessage.getCommonMessage("Text.fine"));
		
		TableColumn locationTableColumn = new TableColumn(table, SWT.NONE);
		locationTableColumn.setWidth(100);
		locationTableColumn.setText(CommonMessage.getString("Text.location"));
		
		TableColumn statusTableColumn = new TableColumn(table, SWT.NONE);
		statusTableColumn.setWidth(100);
		statusTableColumn.setText(CommonMessage.getString("Text.status"));
		
		ConfigGui.setControlProperties(shell);
		ConfigGui.setControlProperties(shell.getChildren());
		
		// table sorting
		TableSortColumn sort = TableSortColumn.prepareSortTable(table, dueDateTableColumn);
		sort.setColumnText(titleTableColumn);
		sort.setColumnText(callTableColumn);
		sort.setColumnText(dueDateTableColumn);
		sort.setColumnText(locationTableColumn);
		sort.setColumnText(statusTableColumn);
		
		// Add the listener to draw table cell and set table data
		TableOperator.addListenerSetData(table, patronSession.getCheckedOutItems());
		refresh();
	}

	/** Update the GUI based on the current status of <code>patronSession</code>.
	 */
	protected void refresh() {
		// Dropping to 0 first discards the cached virtual rows, so every row is fetched again even
		// when the count is unchanged.
		table.setItemCount(0);  // clear all items
		table.setItemCount(patronSession.getCheckedOutItems().size());  // reset the item count
	}
	
	/**
	 * Renew the checked items and report the results.
	 */
	private void renew() {
		int[] selection = null;
		
		// Only its length, the row count, is used.
		int[] tempSelection = new int[table.getItemCount()];
		int sizeSelection = 0;
		
		// Two passes are made: first the checked rows are counted, then their indexes are stored
		// in ascending order. With rows 1 and 3 checked out of 5, sizeSelection is 2 and selection
		// becomes {1, 3}.
		for (int i = 0; i < tempSelection.length; i++){
			if (table.getItems()[i].getChecked()) sizeSelection++;
		}
		selection = new int[sizeSelection];
		for (int i = 0, j = 0; i < sizeSelection; i++) {
			for (; j < tempSelection.length; j++) {
				// break skips the loop's own j++, so j is advanced by hand. Without that, the next
				// search would stop on the same row again.
				if (table.getItems()[j].getChecked()) {selection[i] = j; j++; break;}
			}
		}

		if (selection.length != 0) {
			RenewWorkflow workflow = new RenewWorkflow(this);
			ItemTitleRecord item;
			int res = 0;
			int success = 0, fail = 0, skip = 0, failItemstatus = 0;
			StringBuffer errorItemstatus = null;
			
			PatronRecord patron = patronSession.getPatronRecord(); 	// mode 3: renewal
			// One record is reused for every item. setItem replaces the item each pass, so getItem
			// and getCirctran are read straight after each success.
			CirculationRecord circulationRecord = 
				new CirculationRecord(patron, patronSession.getPatronClassRecord(), null, 3);
			
			circulationRecord.setStaff(LmSession.getCurrentStaff());
			
			ArrayList<ItemTitleRecord> items = new ArrayList<ItemTitleRecord>();
			ArrayList<CircTranRecord> circs = new ArrayList<CircTranRecord>();
						
			// start
			for (int i = 0; i < selection.length; i++) {
				item = patronSession.getCheckedOutItems().get(selection[i]);
				circulationRecord.setItem(item);
				
				// 1 is handled as success, 0 as skipped, and any other value as a failure.
				res = workflow.renewOnline(circulationRecord);
				if (res == 1) {
					// If the commit call returns false, the renewal counts as failed and its item
					// is not added to the session.
					if (DatabaseCommit.finish(true, true)) {
						items.add(circulationRecord.getItem());
						circs.add(circulationRecord.getCirctran());
						success++;
					} else {
						Messenger.error(shell, "circulation.checkedout", CommonMessage.getString("UnexpectedSQLException"));
						fail++;
					}
				} else if (res == 0){//nothing happen
					skip++;
				} else {
					// finish(false, true) is called on every failure. An error dialog appears only
					// if that call returns false, but fail is counted either way.
					if (!DatabaseCommit.finish(false, true))
						Messenger.error(shell, "circulation.checkedout", CommonMessage.getString("UnexpectedSQLException"));
					fail++;
					// -28 failures build a detail list whose header message is added once. With 7
					// such failures, details 1 through 5 are listed, followed by two "..." lines.
					if ( res == -28 ) {
						failItemstatus++;
						if (errorItemstatus == null) {
							errorItemstatus = new StringBuffer();
							errorItemstatus.append("\n"+CirculationCodes.getMessage(res));
						}
						if (failItemstatus <= MAX_REPORT_DETAIL) {
							errorItemstatus.append("\n" + failItemstatus + ".");
							errorItemstatus.append(CommonMessage.getString("Text.detail"));
							errorItemstatus.append(" ITEM_ID : " + item.getItemid());
							errorItemstatus.append(" BARCODE : '" + item.getBarcode() + "'");
							errorItemstatus.append(" ITEM_STATUS : '" + ItemStatusOperator.getItemStatusValue(item.getItem_status()) + "'");
						} else if (failItemstatus > MAX_REPORT_DETAIL){
							errorItemstatus.append("\n...");
						}
					} 
					// In this branch res is never 0, so every failure is reported and shown in its
					// own error dialog.
					if ( res != 0 ) {
						CirculationCodes.report(res, circulationRecord.getMode());
						Messenger.error(shell, "circulation.checkedout",
								CirculationCodes.c12n(CirculationCodes.getMessage(res)));
					}
				}
			} //~for

			// If every checked item was skipped, the summary is replaced by
			// Error.UpdateInComplete. The total equals success+fail+skip.
			if (success + fail != 0) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(CommonMessage.getString("Text.success") + ":" + String.valueOf(success));
				buffer.append("\n" + CommonMessage.getString("Text.fail") + ":" + String.valueOf(fail));
				if (skip > 0) {
					buffer.append("\n" + CommonMessage.getString("Text.skip") + ":" + String.valueOf(skip));
				}
				buffer.append("\n" + CommonMessage.getString("Text.total") + ":" + String.valueOf(success+fail+skip));
				
				// show details
				if (errorItemstatus != null) {
					buffer.append(errorItemstatus);
				}
				Messenger.info(shell, buffer.toString());

				patronSession.getPatronRecord().set(patron);
				// items and circs are appended in pairs, so index i refers to the same renewal in
				// both lists.
				for (int i = 0; i < items.size(); i++) {
					patronSession.addItem(items.get(i));
					patronSession.addCirctran(circs.get(i));
				}
			} else {
				Messenger.error(shell, CommonMessage.getString("Error.UpdateInComplete"));
			}
		} else {
			// Reached when no row is checked; the message is both logged and shown, and result is
			// set to false.
			Logger.getLogger(this.getClass()).error(CommonMessage.getString("Text.noitem"));
			Messenger.error(this.getShell(), CommonMessage.getString("Text.noitem"));
			this.result = false;
		}
	}
	
}
