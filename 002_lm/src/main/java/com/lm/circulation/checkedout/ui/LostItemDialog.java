/*
 * Lists a patron session's checked-out items whose status is 'o', 'r', 's', 'm' or 'l' and lets
 * the user run one of four workflow actions on the selected row. The constructor builds the row
 * list once, attaching the session's fine for 'm' and 'l' items. createContents binds a virtual
 * table to that same list and wires the buttons to LostItemWorkflow. Each action edits a clone of
 * the selected record and calls DatabaseCommit.finish with true only when the workflow returns 1.
 * Only after that commit succeeds does completeUpdate copy the clone into the list entry and the
 * session, and handleTableSelect then re-derives which buttons are enabled.
 */
package com.lm.circulation.checkedout.ui;

import com.lm.circulation.checkedout.impl.LostItemRecord;
import com.lm.circulation.checkedout.impl.LostItemWorkflow;
import com.lm.circulation.common.impl.DatabaseCommit;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class LostItemDialog extends Dialog {
	
	/**
	 * Created in createContents, because it needs the shell and the resource bundle; null before
	 * open is called.
	 */
	private LostItemWorkflow myImpl;
	
	private Table lostTable;
	/**
	 * Table row i shows entry i; every handler reads entries by lostTable.getSelectionIndex(), so
	 * this list must stay in step with the table.
	 */
	private ArrayList<LostItemRecord> input;
	
	private PatronSessionRecord session;
	
	protected Shell shell;

	private ResourceBundle messages;
	private Button lostButton;
	private Button adjustBillButton;
	private Button foundItemButton;
	private Button markAsMissingButton;
	
	public LostItemDialog(Shell parent, PatronSessionRecord session) {
		super(parent, SWT.NONE);
		this.session = session;
		input = new ArrayList<LostItemRecord>();
		for(int i = 0; i < session.getCheckedOutItems().size(); i++){
			ItemTitleRecord item = session.getCheckedOutItems().get(i);
			CircTranRecord checkedOutCirctran = session.getCircTranCheckedOut(item.getItemid());
			// String.indexOf with a char returns -1 when the status is not one of the five
			// letters. Status 'l' gives 4 and is kept; status 'a' gives -1 and is skipped.
			if("orsml".indexOf(item.getItem_status()) != -1){
				LostItemRecord lost = new LostItemRecord(session.getPatronRecord(), item, checkedOutCirctran);
				lost.setPatron(session.getPatronRecord());
				FineRecord fine = null;
				// Fines are fetched only for 'm' and 'l', using the item status as the fine type
				// and the checkout's circid as the key; other statuses leave the record's fine
				// unset.
				if(item.getItem_status() == 'm'){
					fine = session.getFineRecord(checkedOutCirctran.getCircid(), 'm');
				}
				else if(item.getItem_status() == 'l'){
					fine = session.getFineRecord(checkedOutCirctran.getCircid(), 'l');
				}
				if(fine != null){
					lost.setFine(fine);
				}
				input.add(lost);
			}
		}
	}

	/**
	 * Returns nothing; committed changes reach the caller through the shared session object that
	 * completeUpdate updates.
	 */
	public void open() {
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	protected void createContents() {
		// Loaded before any label text is read and before the workflow, which receives this
		// bundle, is constructed.
		messages = ResourceBundle.getBundle("com.lm.circulation.checkedout.message.MessagesBundleLostItemDialog", 
				new Locale(Config.getLanguage(), Config.getCountry()));
		shell = new Shell(getParent(), SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		FormLayout formLayout = new FormLayout();
		shell.setLayout(formLayout);
		shell.setSize(925, 371);
		shell.setText(messages.getString("title"));

		// All four action buttons start disabled, so their handlers, which index input with the
		// selection, run only after handleTableSelect has enabled them for a selected row.
		markAsMissingButton = new Button(shell, SWT.FLAT);
		markAsMissingButton.setEnabled(false);
		FormData fd_markAsMissingButton = new FormData();
		fd_markAsMissingButton.bottom = new FormAttachment(100, -10);
		fd_markAsMissingButton.top = new FormAttachment(100, -34);
		fd_markAsMissingButton.right = new FormAttachment(0, 160);
		fd_markAsMissingButton.left = new FormAttachment(0, 10);
		markAsMissingButton.setLayoutData(fd_markAsMissingButton);
		markAsMissingButton.setText("&Mark as missing");

		lostButton = new Button(shell, SWT.FLAT);
		lostButton.setEnabled(false);
		FormData fd_lostButton = new FormData();
		fd_lostButton.right = new FormAttachment(0, 285);
		fd_lostButton.bottom = new FormAttachment(markAsMissingButton, 0, SWT.BOTTOM);
		fd_lostButton.top = new FormAttachment(markAsMissingButton, 0, SWT.TOP);
		// Buttons are chained left to right with 5 px gaps, and each right edge sits at a fixed x
		// of 160, 285, 390 and 505.
		fd_lostButton.left = new FormAttachment(markAsMissingButton, 5, SWT.RIGHT);
		lostButton.setLayoutData(fd_lostButton);
		lostButton.setText("&Lost && Paid");

		adjustBillButton = new Button(shell, SWT.FLAT);
		adjustBillButton.setEnabled(false);
		FormData fd_adjustBillButton = new FormData();
		fd_adjustBillButton.right = new FormAttachment(0, 390);
		fd_adjustBillButton.bottom = new FormAttachment(lostButton, 0, SWT.BOTTOM);
		fd_adjustBillButton.top = new FormAttachment(lostButton, 0, SWT.TOP);
		fd_adjustBillButton.left = new FormAttachment(lostButton, 5, SWT.RIGHT);
		adjustBillButton.setLayoutData(fd_adjustBillButton);
		adjustBillButton.setText("&Adjust bill");

		foundItemButton = new Button(shell, SWT.FLAT);
		foundItemButton.setEnabled(false);
		FormData fd_foundItemButton = new FormData();
		fd_foundItemButton.right = new FormAttachment(0, 505);
		fd_foundItemButton.bottom = new FormAttachment(adjustBillButton, 0, SWT.BOTTOM);
		fd_foundItemButton.top = new FormAttachment(adjustBillButton, 0, SWT.TOP);
		fd_foundItemButton.left = new FormAttachment(adjustBillButton, 5, SWT.RIGHT);
		foundItemButton.setLayoutData(fd_foundItemButton);
		foundItemButton.setText("&Found item");

		Button closeButton = new Button(shell, SWT.FLAT);
		FormData fd_closeButton = new FormData();
		// Same top as Found item and 24 px tall, pinned 10 px from the right edge with a width of
		// 109 px.
		fd_closeButton.bottom = new FormAttachment(foundItemButton,24, SWT.TOP);
		fd_closeButton.top = new FormAttachment(foundItemButton,0, SWT.TOP);
		fd_closeButton.right = new FormAttachment(100, -10);
		fd_closeButton.left = new FormAttachment(100, -119);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("&Close");

		// VIRTUAL makes SWT request row contents through SetData on demand, and SINGLE keeps the
		// selection to one index.
		lostTable = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.VIRTUAL);
		FormData fd_lostTable = new FormData();
		// The table fills the space from the top margin down to 5 px above the button row.
		fd_lostTable.bottom = new FormAttachment(markAsMissingButton, -5, SWT.TOP);
		fd_lostTable.top = new FormAttachment(0, 10);
		fd_lostTable.right = new FormAttachment(100, -10);
		fd_lostTable.left = new FormAttachment(0, 10);
		lostTable.setLayoutData(fd_lostTable);
		lostTable.setLinesVisible(true);
		lostTable.setHeaderVisible(true);
		
		TableColumn barcodeTableColumn = new TableColumn(lostTable, SWT.NONE);
		barcodeTableColumn.setWidth(100);
		barcodeTableColumn.setText(CommonMessage.getString("Text.barcode"));

		TableColumn callTableColumn = new TableColumn(lostTable, SWT.NONE);
		callTableColumn.setWidth(100);
		callTableColumn.setText(CommonMessage.getString("Text.callnum"));

		TableColumn titleTableColumn = new TableColumn(lostTable, SWT.NONE);
		titleTableColumn.setWidth(100);
		titleTableColumn.setText(CommonMessage.getString("Text.title"));

		TableColumn itemCostTableColumn = new TableColumn(lostTable, SWT.NONE);
		itemCostTableColumn.setWidth(100);
		itemCostTableColumn.setText(messages.getString("itemCostCol"));

		TableColumn processFeeTableColumn = new TableColumn(lostTable, SWT.NONE);
		processFeeTableColumn.setWidth(100);
		processFeeTableColumn.setText(messages.getString("processFeeCol"));

		TableColumn billingFeeTableColumn = new TableColumn(lostTable, SWT.NONE);
		billingFeeTableColumn.setWidth(100);
		billingFeeTableColumn.setText(messages.getString("billingFeeCol"));

		TableColumn otherFeeTableColumn = new TableColumn(lostTable, SWT.NONE);
		otherFeeTableColumn.setWidth(100);
		otherFeeTableColumn.setText(messages.getString("otherFeeCol"));

		TableColumn amountTableColumn = new TableColumn(lostTable, SWT.NONE);
		amountTableColumn.setWidth(100);
		amountTableColumn.setText(messages.getString("amountCol"));

		TableColumn statusTableColumn = new TableColumn(lostTable, SWT.NONE);
		statusTableColumn.setWidth(100);
		statusTableColumn.setText(CommonMessage.getString("Text.status"));
		
		ConfigGui.setControlProperties(shell);
		ConfigGui.setControlProperties(shell.getChildren());

		// Title is passed as the initial column; the cost and fee columns are registered as digit
		// columns, the rest as text.
		TableSortColumn sort = TableSortColumn.prepareSortTable(lostTable, titleTableColumn);
		sort.setColumnText(barcodeTableColumn);
		sort.setColumnText(callTableColumn);
		sort.setColumnText(titleTableColumn);
		sort.setColumnDigit(itemCostTableColumn);
		sort.setColumnDigit(processFeeTableColumn);
		sort.setColumnDigit(billingFeeTableColumn);
		sort.setColumnDigit(otherFeeTableColumn);
		sort.setColumnDigit(amountTableColumn);
		sort.setColumnText(statusTableColumn);
		
		myImpl = new LostItemWorkflow(shell, messages);
		
		// Binds row content to input; updateTable only sets the row count, and SetData fills rows
		// from the list.
		TableOperator.addListenerSetData(lostTable, input);
		updateTable();
		
		markAsMissingButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The workflow edits a clone, so the row on screen and the session stay unchanged
				// when the workflow does not return 1 or the commit fails.
				LostItemRecord oldLost = input.get(lostTable.getSelectionIndex());
				LostItemRecord newLost = (LostItemRecord)oldLost.clone();
				int status = myImpl.markAsMissingClick(newLost);
				// Status 1 calls finish with true; any other status calls it with false. Either
				// call reports an SQL error message when it returns false.
				if(status == 1){
					if(DatabaseCommit.finish(true, false)){
						completeUpdate(oldLost, newLost, false);
						updateTable();
					}
					else{
						Messenger.error(shell, "circulation.checkedout",
								CommonMessage.getString("UnexpectedSQLException"));
					}
				}
				else{
					if (!DatabaseCommit.finish(false, false)) {
						Messenger.error(shell, "circulation.checkedout",
							CommonMessage.getString("UnexpectedSQLException"));
					}
				}
				// Called on every outcome because a committed action can change the item status,
				// and with it which buttons apply.
				handleTableSelect();
			}
		});
		
		lostButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only this action asks for confirmation; any answer other than YES leaves
				// everything untouched, including the button states.
				if(Messenger.ask(shell, messages.getString("itemLost"), messages.getString("itemLostDetail")) == SWT.YES){
					LostItemRecord oldLost = input.get(lostTable.getSelectionIndex());
					LostItemRecord newLost = (LostItemRecord)oldLost.clone();
					int status = myImpl.lostButtonClick(newLost);
					if(status == 1){
						if(DatabaseCommit.finish(true, false)){
							completeUpdate(oldLost, newLost, false);
							updateTable();
						}
						else{
							Messenger.error(shell, "circulation.checkedout",
									CommonMessage.getString("UnexpectedSQLException"));
						}
					}
					else{
						if (!DatabaseCommit.finish(false, false)) {
							Messenger.error(shell, "circulation.checkedout",
								CommonMessage.getString("UnexpectedSQLException"));
						}
					}
					handleTableSelect();
				}
			}
		});
		
		adjustBillButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				LostItemRecord oldLost = input.get(lostTable.getSelectionIndex());
				LostItemRecord newLost = (LostItemRecord)oldLost.clone();
				int status = myImpl.adjustBillClick(newLost);
				if(status == 1){
					if(DatabaseCommit.finish(true, false)){
						// Passing false makes completeUpdate add the record's fine to the session
						// instead of removing it.
						completeUpdate(oldLost, newLost, false);
						updateTable();
					}
					else{
						Messenger.error(shell, "circulation.checkedout",
								CommonMessage.getString("UnexpectedSQLException"));
					}
				}
				else{
					if (!DatabaseCommit.finish(false, false)) {
						Messenger.error(shell, "circulation.checkedout",
							CommonMessage.getString("UnexpectedSQLException"));
					}
				}
				handleTableSelect();
			}
		});
		
		foundItemButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				LostItemRecord oldLost = input.get(lostTable.getSelectionIndex());
				LostItemRecord newLost = (LostItemRecord)oldLost.clone();
				int status = myImpl.foundItemClick(newLost);
				if(status == 1){
					if(DatabaseCommit.finish(true, false)){
						// The found-item path alone passes true, so the record's fine is removed
						// from the session and replaced by a new empty FineRecord.
						completeUpdate(oldLost, newLost, true);
						updateTable();
					}
					else{
						Messenger.error(shell, "circulation.checkedout",
								CommonMessage.getString("UnexpectedSQLException"));
					}
				}
				else{
					if (!DatabaseCommit.finish(false, false)) {
						Messenger.error(shell, "circulation.checkedout",
							CommonMessage.getString("UnexpectedSQLException"));
					}
				}
				handleTableSelect();
			}
		});
		
		closeButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		
		lostTable.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleTableSelect();
			}
		});
		
	}
	
	public void handleTableSelect(){
		int index = lostTable.getSelectionIndex();
		// With no selection, row 0 is selected and used, so the button states always describe a
		// highlighted row.
		if(index == -1){
			index = 0;
			lostTable.setSelection(index);
		}
		ItemTitleRecord item = input.get(index).getItem();
		// Lost needs permission 304 and status 'm', 'o', 's' or 'r'. Missing needs 305 and 'o',
		// 's' or 'r'. Adjust needs 354 and 'l'. Found needs only status 'm'. For example, an 'm'
		// item can enable Lost and Found, while an 'l' item can enable only Adjust.
		boolean allowLostitem = LmSession.hasPermission(304) && (item.getItem_status() == 'm' || "osr".indexOf(item.getItem_status()) != -1);
		boolean allowMissitem = LmSession.hasPermission(305) && "osr".indexOf(item.getItem_status()) != -1;
		boolean allowAdjustfine = LmSession.hasPermission(354) && (item.getItem_status() == 'l');
		boolean allowFounditem = item.getItem_status() == 'm';
		lostButton.setEnabled(allowLostitem);
		adjustBillButton.setEnabled(allowAdjustfine);
		foundItemButton.setEnabled(allowFounditem);
		markAsMissingButton.setEnabled(allowMissitem);
	}
	
	//set lost table amount
	private void updateTable(){
		// Dropping the count to zero discards the existing virtual rows, so restoring it makes SWT
		// request every row again through SetData and show the edited values.
		lostTable.setItemCount(0);
		lostTable.setItemCount(input.size());
	}
	
	//complete an update
	private void completeUpdate(LostItemRecord oldLost, LostItemRecord newLost, boolean removeFine){
		FineRecord fine = newLost.getFine();
		// A fine id of -1 is treated as no stored fine, so the session's fine list is left alone.
		if(fine != null && fine.getFineid() != -1){
			if(removeFine){
				session.removeFineTran(fine);
				newLost.setFine(new FineRecord());
			}
			else{
				session.addFineTran(fine);
			}
		}
		// Copied in place rather than replacing the list entry, because the table reads from this
		// same object.
		oldLost.set(newLost);
		// The session's patron, item and circulation records are looked up by id and overwritten,
		// so the rest of the session sees the committed state.
		session.getPatronRecord().set(oldLost.getPatron());
		session.getItem(oldLost.getItem().getItemid()).set(oldLost.getItem());
		session.getCircTranRecord(oldLost.getCirctran().getCircid()).set(oldLost.getCirctran());
	}
	
}
