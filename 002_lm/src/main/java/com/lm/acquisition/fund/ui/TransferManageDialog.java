/*
 * Shows the funds of two fiscal years side by side as trees and lets the user move money, orders,
 * or everything from a fund of the source year to a fund of the destination year. open builds the
 * widgets and runs a modal event loop. createContents lays out the shell, attaches listeners, then
 * calls refresh, which reloads fund records through FundManagementWorkFlow, rebuilds the in-memory
 * FundTreeItem trees in load and mirrors them into the two SWT trees. Selecting one row in each
 * tree records the two fund ids and enables the per-fund transfer buttons. After each completed
 * transfer refresh runs again and resets both picks to -1, and the buttons are disabled until the
 * user picks again.
 */
package com.lm.acquisition.fund.ui;

import com.lm.acquisition.common.record.FiscalYearRecord;
import com.lm.acquisition.common.record.FundRecord;
import com.lm.acquisition.fund.FundManagementWorkFlow;
import com.lm.acquisition.fund.model.FundTreeItem;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.Messenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class TransferManageDialog extends Dialog {
	protected Object result;
	protected Shell shlTransferManage;
	/**
	 * Maps a fund id, as text, to the SWT row showing it; fillerTreeItem looks up a child's parent
	 * row here, so a parent's row must be entered before its children's.
	 */
	private Map<String, TreeItem> treeItemName = new HashMap<String, TreeItem>();
	/**
	 * Maps source-year fund ids to their nodes in srcTree, with -1 mapped to the root itself so
	 * top-level funds use the same parent lookup; the money transfer reads a fund's remain from
	 * here.
	 */
	private Map<Integer, FundTreeItem> srcTreeMap = new HashMap<Integer, FundTreeItem>();
	/**
	 * Same as srcTreeMap, for the destination year and destTree.
	 */
	private Map<Integer, FundTreeItem> destTreeMap = new HashMap<Integer, FundTreeItem>();
	private FundManagementWorkFlow fundMngWorkFlow = new FundManagementWorkFlow();
	/**
	 * The two fiscal year ids given to the constructor; load fetches their records from these.
	 */
	private int srcFiscalId;
	private int destFiscalId;
	/**
	 * Ids of the funds picked in each tree, read from the hidden column 1; refresh resets both to
	 * -1, meaning nothing is picked.
	 */
	private int srcFundId;
	private int destFundId;
	private FiscalYearRecord srcFiscal;
	private FiscalYearRecord destFiscal;
	/**
	 * Roots rebuilt by each load; their children are the top-level funds of each year.
	 */
	private FundTreeItem srcTree;
	private FundTreeItem destTree;
	private Tree treeCurrent;
	private Tree treeNext;
	private ResourceBundle messages;
	private Button btnTransferAll;
	private Button btnTransferOrder;
	private Button btnTransferMoney;
	private Button btnClose;

	/**
	 * Create the dialog.
	 */
	public TransferManageDialog(Shell parent, int style, int srcFiscalId, int destFiscalId) {
		// Only the fiscal year ids are stored here; no widget or data exists until open is called.
		super(parent, style);
		this.srcFiscalId = srcFiscalId;
		this.destFiscalId = destFiscalId;
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		// Widgets are built and data loaded before the shell is shown.
		createContents();
		shlTransferManage.open();
		shlTransferManage.layout();
		Display display = getParent().getDisplay();
		// Dispatches events until the shell is disposed by Close or the window trim, sleeping
		// while the queue is empty, so open blocks the caller for the dialog's lifetime.
		while (!shlTransferManage.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// Labels come from a bundle picked by the configured language and country; a missing key
		// makes getString throw while the dialog is being built.
		messages = ResourceBundle.getBundle("com.lm.acquisition.fund.message.AcquisitionFundResources", new Locale(Config.getLanguage(),
				Config.getCountry()));
		shlTransferManage = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// With a width of 1200, two 500-pixel groups pinned 10 px from each side leave a gap of
		// about 170 px in the middle for the transfer buttons.
		shlTransferManage.setSize(1200, 400);
		shlTransferManage.setText("Transfer");
		shlTransferManage.setLayout(new FormLayout());

		Group grpFiscalYearCurrent = new Group(shlTransferManage, SWT.NONE);
		FormData fd_grpfiscalyear = new FormData();
		fd_grpfiscalyear.top = new FormAttachment(0, 10);
		fd_grpfiscalyear.left = new FormAttachment(0, 10);
		// Right edge fixed at 510 px from the left, so the group stays 500 px wide when the shell
		// is resized.
		fd_grpfiscalyear.right = new FormAttachment(0, 510);
		// Stops 34 px above the bottom edge to leave room for the Close button.
		fd_grpfiscalyear.bottom = new FormAttachment(100, -34);
		grpFiscalYearCurrent.setLayoutData(fd_grpfiscalyear);
		grpFiscalYearCurrent.setLayout(new FormLayout());

		treeCurrent = new Tree(grpFiscalYearCurrent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		treeCurrent.setHeaderVisible(true);
		FormData fd_treeCurrent = new FormData();
		fd_treeCurrent.top = new FormAttachment(0, 5);
		fd_treeCurrent.left = new FormAttachment(0, 5);
		fd_treeCurrent.right = new FormAttachment(100, -5);
		fd_treeCurrent.bottom = new FormAttachment(100, -5);
		treeCurrent.setLayoutData(fd_treeCurrent);

		TreeColumn trclmnName = new TreeColumn(treeCurrent, SWT.NONE);
		trclmnName.setWidth(250);
		trclmnName.setText(messages.getString("TableHead.Fund.Name"));

		TreeColumn trclmnFiscalId = new TreeColumn(treeCurrent, SWT.NONE);
		// Zero width hides the column; it holds the fund id that the selection listeners parse, so
		// it must stay at index 1.
		trclmnFiscalId.setWidth(0);
		trclmnFiscalId.setText("Fiscal Id");

		TreeColumn trclmnReserve = new TreeColumn(treeCurrent, SWT.RIGHT);
		trclmnReserve.setWidth(100);
		trclmnReserve.setText(messages.getString("TableHead.Fund.Reserve"));

		TreeColumn trclmnRemain = new TreeColumn(treeCurrent, SWT.RIGHT);
		trclmnRemain.setWidth(100);
		trclmnRemain.setText(messages.getString("TableHead.Fund.Remain"));

		TreeColumn trclmnDisplay = new TreeColumn(treeCurrent, SWT.RIGHT);
		// Hidden column 4 holds remain minus reserve, filled by fillTreeRowData.
		trclmnDisplay.setWidth(0);
		trclmnDisplay.setText(messages.getString("TableHead.Fund.Display"));

		Group grpFiscalYearNext = new Group(shlTransferManage, SWT.NONE);
		FormData fd_grpfiscalyearnext = new FormData();
		fd_grpfiscalyearnext.top = new FormAttachment(0, 10);
		// Mirror of the left group: left edge 510 px from the right side, right edge 10 px in.
		fd_grpfiscalyearnext.left = new FormAttachment(100, -510);
		fd_grpfiscalyearnext.right = new FormAttachment(100, -10);
		fd_grpfiscalyearnext.bottom = new FormAttachment(100, -34);
		grpFiscalYearNext.setLayoutData(fd_grpfiscalyearnext);
		grpFiscalYearNext.setLayout(new FormLayout());

		treeNext = new Tree(grpFiscalYearNext, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		treeNext.setHeaderVisible(true);
		FormData fd_treeNext = new FormData();
		fd_treeNext.top = new FormAttachment(0, 5);
		fd_treeNext.left = new FormAttachment(0, 5);
		fd_treeNext.right = new FormAttachment(100, -5);
		fd_treeNext.bottom = new FormAttachment(100, -5);
		treeNext.setLayoutData(fd_treeNext);

		TreeColumn trclmnName_1 = new TreeColumn(treeNext, SWT.NONE);
		trclmnName_1.setWidth(250);
		trclmnName_1.setText(messages.getString("TableHead.Fund.Name"));

		TreeColumn trclmnFiscalId_1 = new TreeColumn(treeNext, SWT.NONE);
		trclmnFiscalId_1.setText("Fiscal Id");
		trclmnFiscalId_1.setWidth(0);

		TreeColumn trclmnReserve_1 = new TreeColumn(treeNext, SWT.RIGHT);
		trclmnReserve_1.setWidth(100);
		trclmnReserve_1.setText(messages.getString("TableHead.Fund.Reserve"));

		TreeColumn trclmnRemain_1 = new TreeColumn(treeNext, SWT.RIGHT);
		trclmnRemain_1.setWidth(100);
		trclmnRemain_1.setText(messages.getString("TableHead.Fund.Remain"));

		TreeColumn trclmnDisplay_1 = new TreeColumn(treeNext, SWT.RIGHT);
		trclmnDisplay_1.setWidth(0);
		trclmnDisplay_1.setText(messages.getString("TableHead.Fund.Display"));

		btnTransferMoney = new Button(shlTransferManage, SWT.NONE);
		FormData fd_btnTransferMoney = new FormData();
		fd_btnTransferMoney.left = new FormAttachment(grpFiscalYearCurrent, 10);
		fd_btnTransferMoney.right = new FormAttachment(grpFiscalYearNext, -10, SWT.LEFT);
		// Bottom 5 px above the vertical middle while Transfer on order starts 5 px below it, so
		// the pair sits centred between the groups.
		fd_btnTransferMoney.bottom = new FormAttachment(50, -5);
		btnTransferMoney.setLayoutData(fd_btnTransferMoney);
		btnTransferMoney.setText("Transfer money");
		// Money and order transfers need a fund picked in both trees, so they start disabled;
		// Transfer all works on the whole year and stays enabled.
		btnTransferMoney.setEnabled(false);

		btnTransferOrder = new Button(shlTransferManage, SWT.NONE);
		FormData fd_btnTransferOrder = new FormData();
		fd_btnTransferOrder.top = new FormAttachment(50, 5);
		fd_btnTransferOrder.left = new FormAttachment(grpFiscalYearCurrent, 10);
		fd_btnTransferOrder.right = new FormAttachment(grpFiscalYearNext, -10, SWT.LEFT);
		btnTransferOrder.setLayoutData(fd_btnTransferOrder);
		btnTransferOrder.setText("Transfer on order");
		btnTransferOrder.setEnabled(false);

		btnTransferAll = new Button(shlTransferManage, SWT.NONE);
		FormData fd_btnTransferAll = new FormData();
		// Placed 30 px under Transfer on order, 24 px tall (54 minus 30), with the same left and
		// right edges.
		fd_btnTransferAll.top = new FormAttachment(btnTransferOrder, 30, SWT.BOTTOM);
		fd_btnTransferAll.bottom = new FormAttachment(btnTransferOrder, 54, SWT.BOTTOM);
		fd_btnTransferAll.right = new FormAttachment(btnTransferOrder, 0, SWT.RIGHT);
		fd_btnTransferAll.left = new FormAttachment(btnTransferOrder, 0, SWT.LEFT);
		btnTransferAll.setLayoutData(fd_btnTransferAll);
		btnTransferAll.setText("Transfer all");

		btnClose = new Button(shlTransferManage, SWT.NONE);
		FormData fd_btnClose = new FormData();
		// Left edge 20 px left of the horizontal centre.
		fd_btnClose.left = new FormAttachment(50, -20);
		fd_btnClose.bottom = new FormAttachment(100, -5);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("Close");
		// refresh must run before the group titles are set, because load is what assigns srcFiscal
		// and destFiscal; setting the titles first would dereference null fields.
		addListener();
		refresh();
		grpFiscalYearCurrent.setText("Fiscal Year " + srcFiscal.getYear());
		grpFiscalYearNext.setText("Fiscal Year " + destFiscal.getYear());
		ConfigGui.setControlProperties(shlTransferManage);
	}

	private void addListener() {
		treeCurrent.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// The trees lack SWT.MULTI, so at most one row is selected and index 0 is the row
				// just clicked; its hidden column 1 gives the fund id.
				TreeItem[] selection = treeCurrent.getSelection();
				srcFundId = Integer.parseInt(selection[0].getText(1));
				// Buttons enable only once the other tree has a pick too: clicking left first
				// leaves destFundId at -1 and nothing changes, then clicking right enables both.
				if (destFundId != -1) {
					btnTransferMoney.setEnabled(true);
					btnTransferOrder.setEnabled(true);
				}
			}
		});
		treeNext.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				TreeItem[] selection = treeNext.getSelection();
				destFundId = Integer.parseInt(selection[0].getText(1));
				if (srcFundId != -1) {
					btnTransferMoney.setEnabled(true);
					btnTransferOrder.setEnabled(true);
				}
			}
		});
		btnClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shlTransferManage.close();
			}
		});
		btnTransferOrder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Gets back a list of integers from the order dialog for the source fund and year,
				// each later passed to transferOrder.
				TransferOrderDialog dlg = new TransferOrderDialog(shlTransferManage, SWT.NONE, srcFundId,
						srcFiscalId);
				ArrayList<Integer> selectedOreder = dlg.open();
				// An empty list means nothing to move, so no confirmation is asked.
				if (selectedOreder.size() > 0) {
					int confirmTrans = Messenger.ask(getParent(), "Confirm Transfer",
							messages.getString("Confirm.TransferOrder"));
					if (confirmTrans == SWT.YES) {
						// Each entry is moved by its own workflow call; the trees are rebuilt once
						// after the loop.
						for (int i = 0; i < selectedOreder.size(); i++) {
							fundMngWorkFlow
									.transferOrder(srcFundId, destFundId, selectedOreder.get(i));
						}
						// refresh resets both fund ids to -1, so the buttons are disabled to
						// match.
						refresh();
						btnTransferOrder.setEnabled(false);
						btnTransferMoney.setEnabled(false);
					}
				}
			}
		});
		btnTransferMoney.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The money dialog receives the picked source fund's remain, looked up in
				// srcTreeMap.
				TransferMoneyDialog dlg = new TransferMoneyDialog(shlTransferManage, SWT.NONE, srcTreeMap.get(srcFundId)
						.getRemain());
				double amount = dlg.open();
				// A zero amount is treated as no transfer and nothing changes.
				if (amount != 0) {
					// Flags the source fund and its ancestors before asking for a note; the note
					// dialog receives the whole source tree.
					setFlagUpdate(srcTreeMap.get(srcFundId));
					NoteUpdateFund dlg2 = new NoteUpdateFund(shlTransferManage, srcTree);
					String note = dlg2.open();
					if (note != null) {
						fundMngWorkFlow.transferMoney(srcFundId, destFundId, amount, note);
						refresh();
						btnTransferOrder.setEnabled(false);
						btnTransferMoney.setEnabled(false);
					} else {
						// A null note means the note dialog was dismissed: every flag in the
						// source tree goes back to 0 and no money moves.
						setFlagAll(srcTree, 0);
					}
				}
			}
		});
		btnTransferAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TransferMethodDialog dlg = new TransferMethodDialog(shlTransferManage, srcFiscalId);
				int[] result = dlg.open();
				// result[0] of -1 means no method was chosen; otherwise result[1] and result[0]
				// become the second and third arguments of transferAllByMethod, in that swapped
				// order.
				if (result[0] != -1) {
					// Every source fund is flagged 1 so the note dialog covers the whole year.
					setFlagAll(srcTree, 1);
					NoteUpdateFund dlg2 = new NoteUpdateFund(shlTransferManage, srcTree);
					String note = dlg2.open();
					if (note != null) {
						int resultTransfer = fundMngWorkFlow.transferAllByMethod(srcFiscalId, result[1], result[0], note);
						// Zero from the workflow means success; any other value shows the
						// Warning.DiffFundStruc message and leaves the trees as they were.
						if (resultTransfer == 0) {
							refresh();
							btnTransferOrder.setEnabled(false);
							btnTransferMoney.setEnabled(false);
						}else{
							Messenger.info(shlTransferManage, "Cannot Transfer", messages.getString("Warning.DiffFundStruc"));
						}
					} else {
						setFlagAll(srcTree, 0);
					}
				}
			}
		});
	}

	/**
	 * Walks the children depth first, creating one SWT row per fund whose status isn't 'd'; a fund
	 * with status 'd' is skipped together with its whole subtree. Top-level funds go into
	 * treeCurrent or treeNext by matching their fiscal id; others hang under their parent's row,
	 * which exists because a parent is handled before its children. Rows are inserted at index 0,
	 * so children A, B, C show as C, B, A.
	 */
	private void fillerTreeItem(FundTreeItem fundTreeItem) {
		for (int i = 0; i < fundTreeItem.getChildren().size(); i++) {
			if (fundTreeItem.getChildren().get(i).getStatus() != 'd') {
				String name = String.valueOf(fundTreeItem.getChildren().get(i).getFundId());
				if (fundTreeItem.getChildren().get(i).getParentFund() == -1) {
					if (fundTreeItem.getChildren().get(i).getFiscalId() == srcFiscal.getFiscalId()) {
						treeItemName.put(name, new TreeItem(treeCurrent, SWT.NONE, 0));
					} else if (fundTreeItem.getChildren().get(i).getFiscalId() == destFiscal.getFiscalId()) {
						treeItemName.put(name, new TreeItem(treeNext, SWT.NONE, 0));
					}
				} else {
					String parentName = String.valueOf(fundTreeItem.getChildren().get(i).getParentFund());
					treeItemName.put(name, new TreeItem(treeItemName.get(parentName), SWT.NONE, 0));
				}
				fillTreeRowData(fundTreeItem.getChildren().get(i));
				if (fundTreeItem.getChildren().get(i).getChildren().size() > 0) {
					fillerTreeItem(fundTreeItem.getChildren().get(i));
				}
				// Expanding only after the children are added leaves the whole tree open.
				treeItemName.get(name).setExpanded(true);
			}
		}
	}

	/**
	 * Fills the five columns from one node; e.g. remain 500.00 and reserve 200.00 give 300.00 in
	 * column 4.
	 */
	private void fillTreeRowData(FundTreeItem fundRecord) {
		String name = String.valueOf(fundRecord.getFundId());
		treeItemName.get(name).setText(0, fundRecord.getName());
		treeItemName.get(name).setText(1, Integer.toString(fundRecord.getFundId()));
		treeItemName.get(name).setText(2, StringOperator.toDecimalString(fundRecord.getReserve(), true));
		treeItemName.get(name).setText(3, StringOperator.toDecimalString(fundRecord.getRemain(), true));
		treeItemName.get(name).setText(
				4,
				StringOperator.toDecimalString(fundRecord.getRemain() - fundRecord.getReserve(), true));
	}

	/**
	 * Builds both trees from the flat record lists. A record goes under the node found by its
	 * parent id, so each parent must come before its children in the list; otherwise the lookup
	 * returns null and addChildItem throws NullPointerException.
	 */
	private void load() {
		srcFiscal = fundMngWorkFlow.retrieveFiscalRecord(srcFiscalId);
		destFiscal = fundMngWorkFlow.retrieveFiscalRecord(destFiscalId);
		ArrayList<FundRecord> srcFunds = fundMngWorkFlow.retrieveAllFundRecord(srcFiscal.getFiscalId());
		srcTree = new FundTreeItem();
		srcTreeMap.put(-1, srcTree);
		ArrayList<FundRecord> destFunds = fundMngWorkFlow.retrieveAllFundRecord(destFiscal.getFiscalId());
		destTree = new FundTreeItem();
		destTreeMap.put(-1, destTree);
		for (int i = 0; i < srcFunds.size(); i++) {
			FundTreeItem newFundTreeItem;
			if (srcFunds.get(i).getParentFund() == -1) {
				newFundTreeItem = srcTree.addChildItem(srcFunds.get(i));
			} else {
				newFundTreeItem = srcTreeMap.get(srcFunds.get(i).getParentFund()).addChildItem(srcFunds.get(i));
			}
			srcTreeMap.put(srcFunds.get(i).getFundId(), newFundTreeItem);
		}
		for (int i = 0; i < destFunds.size(); i++) {
			FundTreeItem newFundTreeItem;
			if (destFunds.get(i).getParentFund() == -1) {
				newFundTreeItem = destTree.addChildItem(destFunds.get(i));
			} else {
				newFundTreeItem = destTreeMap.get(destFunds.get(i).getParentFund()).addChildItem(destFunds.get(i));
			}
			destTreeMap.put(destFunds.get(i).getFundId(), newFundTreeItem);
		}

	}

	/**
	 * Clears the rows and picks, then loads, then fills; fillerTreeItem compares fiscal ids
	 * against srcFiscal and destFiscal, so load must run first.
	 */
	private void refresh() {
		treeCurrent.removeAll();
		treeNext.removeAll();
		srcFundId = -1;
		destFundId = -1;
		load();
		fillerTreeItem(srcTree);
		fillerTreeItem(destTree);
	}

	/**
	 * Walks up from a fund: a level 3 fund sets flag 1 on itself, its level 2 parent and its level
	 * 1 grandparent, then stops.
	 */
	private void setFlagUpdate(FundTreeItem fundTree) {
		fundTree.setFlag(1);
		if (!(fundTree.getLevel() == 1))
			setFlagUpdate(fundTree.getParent());
	}

	/**
	 * Sets the flag on fundTree and every node below it, skipping any node whose fund id is -1.
	 */
	private void setFlagAll(FundTreeItem fundTree, int flag) {
		if (fundTree.getFundId() != -1)
			fundTree.setFlag(flag);
		for (int i = 0; i < fundTree.getChildren().size(); i++) {
			setFlagAll(fundTree.getChildren().get(i), flag);
		}
	}
}
