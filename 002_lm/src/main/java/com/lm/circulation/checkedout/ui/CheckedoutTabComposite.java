/*
 * Builds the checked-out tab for a patron session: a virtual table over the session's checked-out
 * item list, with a bottom row of five action buttons whose clicks are handled by listeners that
 * callers attach through the add...SelectionListener methods. The table pulls row data from that
 * list on demand. After the list changes, refresh must empty and re-size the table, and it first
 * re-derives each item's rule type from its ongoing circulation transaction. Button enablement
 * combines the caller's flag with the current staff session's permissions, and refresh turns the
 * buttons off when the session has no patron record.
 */
package com.lm.circulation.checkedout.ui;

import com.lm.circulation.checkedout.impl.CheckedoutEvent;
import com.lm.circulation.common.CirculationMessage;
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
import com.lm.common.lmoperator.view.TableOperator;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class CheckedoutTabComposite extends MainCircTab {

	/**
	 * These buttons do nothing on their own; handlers come only from the add methods below.
	 */
	private Button btnCheckin, btnLostItems, btnClaimReturned, btnChangeDuedate, btnRenew;

	public CheckedoutTabComposite(CTabItem parentTab, PatronSessionRecord patronSession) {
		// The third argument goes to MainCircTab as is; the table field used throughout is
		// inherited and is assigned below.
		super(parentTab, patronSession, 1);

		setLayout(new FormLayout());

		// The buttons form one row 24 pixels high, 5 pixels above the bottom edge (100-29 to
		// 100-5). Renew spans x 5 to 95, and each next button starts 5 pixels right of the
		// previous one and copies its top and bottom.
		btnRenew = new Button(this, SWT.FLAT);
		FormData fd_btnRenew = new FormData();
		fd_btnRenew.bottom = new FormAttachment(100, -5);
		fd_btnRenew.right = new FormAttachment(0, 95);
		fd_btnRenew.top = new FormAttachment(100, -29);
		fd_btnRenew.left = new FormAttachment(0, 5);
		btnRenew.setLayoutData(fd_btnRenew);
		btnRenew.setText("&Renew");

		btnClaimReturned = new Button(this, SWT.FLAT);
		FormData fd_btnClaimReturned = new FormData();
		fd_btnClaimReturned.left = new FormAttachment(btnRenew, 5, SWT.RIGHT);
		fd_btnClaimReturned.right = new FormAttachment(btnRenew, 135, SWT.RIGHT);
		fd_btnClaimReturned.bottom = new FormAttachment(btnRenew, 0, SWT.BOTTOM);
		fd_btnClaimReturned.top = new FormAttachment(btnRenew, 0, SWT.TOP);
		btnClaimReturned.setLayoutData(fd_btnClaimReturned);
		btnClaimReturned.setText("&Claim returned");

		btnLostItems = new Button(this, SWT.FLAT);
		FormData fd_btnLostItems = new FormData();
		fd_btnLostItems.right = new FormAttachment(btnClaimReturned, 95, SWT.RIGHT);
		fd_btnLostItems.bottom = new FormAttachment(btnClaimReturned, 0, SWT.BOTTOM);
		fd_btnLostItems.top = new FormAttachment(btnClaimReturned, 0, SWT.TOP);
		fd_btnLostItems.left = new FormAttachment(btnClaimReturned, 5, SWT.RIGHT);
		btnLostItems.setLayoutData(fd_btnLostItems);
		btnLostItems.setText("&Lost items");

		btnCheckin = new Button(this, SWT.FLAT);
		FormData fd_btnCheckin = new FormData();
		fd_btnCheckin.right = new FormAttachment(btnLostItems, 95, SWT.RIGHT);
		fd_btnCheckin.bottom = new FormAttachment(btnLostItems, 0, SWT.BOTTOM);
		fd_btnCheckin.top = new FormAttachment(btnLostItems, 0, SWT.TOP);
		fd_btnCheckin.left = new FormAttachment(btnLostItems, 5, SWT.RIGHT);
		btnCheckin.setLayoutData(fd_btnCheckin);
		btnCheckin.setText("Check &in");

		// Change due date is pinned to the right edge, 130 pixels wide, and takes only its
		// vertical position from Lost items.
		btnChangeDuedate = new Button(this, SWT.FLAT);
		FormData fd_btnChangeDuedate = new FormData();
		fd_btnChangeDuedate.right = new FormAttachment(100, -5);
		fd_btnChangeDuedate.bottom = new FormAttachment(btnLostItems, 0, SWT.BOTTOM);
		fd_btnChangeDuedate.top = new FormAttachment(btnLostItems, 0, SWT.TOP);
		fd_btnChangeDuedate.left = new FormAttachment(100, -135);
		btnChangeDuedate.setLayoutData(fd_btnChangeDuedate);
		btnChangeDuedate.setText("Change &due date");

		// VIRTUAL means rows are not filled here; the SetData listener added below supplies each
		// row from the checked-out list when it is first shown.
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_table = new FormData();
		fd_table.bottom = new FormAttachment(btnChangeDuedate, -5, SWT.TOP);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(0, 5);
		fd_table.left = new FormAttachment(0, 5);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// Column order matters: adjustColumn resizes index 1 by position, so the title column must
		// stay second, after this row-number column.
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
		// The accession column is shown only when config value 12 is non-empty; otherwise it stays
		// at width 0 and is made non-resizable so the user cannot drag it open. Its header key is
		// that same value, lowercased, after the Text. prefix.
		if (LmConfig.getValue(12).length() > 0)
			accessionTableColumn.setWidth(getColumnSize(16, 100));
		else {
			accessionTableColumn.setResizable(false);
			accessionTableColumn.setWidth(0);
		}
		accessionTableColumn.setText(
				CommonMessage.getString(new StringBuilder("Text.").append(LmConfig.getValue(12).toLowerCase()).toString()));

		TableColumn dueDateTableColumn = new TableColumn(table, SWT.NONE);
		dueDateTableColumn.setWidth(getColumnSize(8, 150));
		dueDateTableColumn.setText(CirculationMessage.getCommonMessage("Text.duedate"));

		TableColumn fineTableColumn = new TableColumn(table, SWT.NONE);
		fineTableColumn.setResizable(false);
		fineTableColumn.setWidth(getColumnSize(4, 100));
		fineTableColumn.setText(CirculationMessage.getCommonMessage("Text.fine"));

		TableColumn locationTableColumn = new TableColumn(table, SWT.NONE);
		locationTableColumn.setWidth(getColumnSize(2, 100));
		locationTableColumn.setText(CommonMessage.getString("Text.location"));

		TableColumn statusTableColumn = new TableColumn(table, SWT.NONE);
		statusTableColumn.setWidth(getColumnSize(1, 100));
		statusTableColumn.setText(CommonMessage.getString("Text.status"));

		// The sorter gets the same list the virtual table reads from, and every column except the
		// row-number one is registered with it.
		TableSortColumn sorter = TableSortColumn.prepareSortTableReorderData(table, accessionTableColumn, patronSession.getCheckedOutItems(), true);
		sorter.setColumnText(accessionTableColumn);
		sorter.setColumnText(callNumberTableColumn);
		sorter.setColumnText(titleTableColumn);
		sorter.setColumnText(dueDateTableColumn);
		sorter.setColumnText(fineTableColumn);
		sorter.setColumnText(locationTableColumn);
		sorter.setColumnText(statusTableColumn);

		ConfigGui.setControlProperties(this);
		ConfigGui.setControlProperties(getChildren());

		TableOperator.addListenerSetData(table, patronSession.getCheckedOutItems());

		// Event registration comes after the tab owns this control and before the first refresh,
		// which fills the table and sets the button states.
		parentTab.setControl(this);

		CheckedoutEvent.register(this);
		refresh();
	}

	public void addRenewSelectionListener(SelectionListener listener) {
		btnRenew.addSelectionListener(listener);
	}

	public void addLostItemsSelectionListener(SelectionListener listener) {
		btnLostItems.addSelectionListener(listener);
	}

	public void addClaimeReturnedSelectionListener(SelectionListener listener) {
		btnClaimReturned.addSelectionListener(listener);
	}

	public void addCheckinSelectionListener(SelectionListener listener) {
		btnCheckin.addSelectionListener(listener);
	}

	public void addChangeDuedateSelectionListener(SelectionListener listener) {
		btnChangeDuedate.addSelectionListener(listener);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
	}

	public void adjustColumn() {

		// Before the first layout the table reports a zero size, and subtracting from it would
		// give no usable width, so nothing is changed.
		if (table.getSize().x == 0 || table.getSize().y == 0) {
			return;
		}

		// The title column takes the space left over by the fixed-width columns
		int titleColumnWidth = table.getSize().x - 710;
		// For example, a table 1000 pixels wide with a 2-pixel border gives 1000 - 710 - 4 = 286
		// for the title column; a result of 0 or less leaves the title width as it was.
		titleColumnWidth -= 2 * table.getBorderWidth();

		if (titleColumnWidth > 0) {
			table.getColumn(1).setWidth(titleColumnWidth);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {

		// Permissions are read from the staff session on every call, so a change shows at the next
		// refresh. This override only toggles the five buttons and does not call super, so the
		// table itself stays enabled.
		boolean allowChangeDuedate = LmSession.hasPermission(353);
		boolean allowRenew = LmSession.hasPermission(302);
		boolean allowClaimreturn = LmSession.hasPermission(303);
		boolean allowLostitem = LmSession.hasPermission(304);
		boolean allowMissitem = LmSession.hasPermission(305);

		btnRenew.setEnabled(enabled && allowRenew);
		btnClaimReturned.setEnabled(enabled && allowClaimreturn);
		// Lost items needs either of its two permissions; Check in needs none, only the flag.
		btnLostItems.setEnabled(enabled && (allowLostitem || allowMissitem));
		btnChangeDuedate.setEnabled(enabled && allowChangeDuedate);
		btnCheckin.setEnabled(enabled);
	}

	@Override
	public void close() {
		// Do nothing for now.
	}

	/**
	 * Refresh the checked-out tab.
	 */
	@Override
	public void refresh() {

		// Dropping the count to 0 before restoring it throws away the virtual rows already filled,
		// so each visible row asks for its data again and shows the current list and rule types.
		table.setItemCount(0);

		// Rule types must be updated before the count is restored, because rows are filled from
		// the items as soon as they are requested.
		recheckRuletype();

		table.setItemCount(patronSession.getCheckedOutItems().size());

		setEnabled(!patronSession.getPatronRecord().isEmpty());
	}

	private void recheckRuletype() {

		// The item id is the key into the session's ongoing transactions. Only items whose
		// transaction exists and has a rule id above 0 are updated; other items keep the
		// additional rule type they already had.
		ArrayList<ItemTitleRecord> checkedout = patronSession.getCheckedOutItems();

		for (int i = 0; i < checkedout.size(); i++) {

			ItemTitleRecord item = checkedout.get(i);
			CircTranRecord circ = patronSession.getCircTranOngoing(item.getItemid());

			if (circ != null && circ.getRuleid() > 0) {

				item.setAdditionalRuleType(LoanRuleManager.getRule(circ.getRuleid()).getType());
			}
		}
	}
}
