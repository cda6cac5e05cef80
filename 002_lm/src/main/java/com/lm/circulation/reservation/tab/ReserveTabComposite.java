/*
 * Builds the hold tab of the circulation screen: a row of hold action buttons above a virtual
 * table backed by the patron session's reservation record list. The buttons carry no handlers of
 * their own; other code attaches listeners through the package-private add...Selection methods,
 * and the constructor hands the finished tab to ReserveTabEvent.register. refresh resizes the
 * table to the current list length, which makes the virtual table request its rows again, and then
 * recomputes which buttons are enabled. The enabled state depends on session permissions, on
 * whether a patron record is loaded, and on whether a table row is selected.
 */
package com.lm.circulation.reservation.tab;

import com.lm.circulation.common.CirculationMessage;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.circulation.maincirc.ui.MainCircTab;
import com.lm.circulation.reservation.common.ReservationMessages;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.bean.Permission;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.view.TableOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Reads the inherited table and patronSession fields. The reservation list inside the session is
 * the single data source for the table rows.
 */
public class ReserveTabComposite extends MainCircTab {
	private Button			manageButton;
	private Button			editButton;
	private Button			removeButton;
	private Button			additemButton;
	private Button			addbibButton;
	private Button			addbranchButton;
	private Label			reserveActionLabel;

	public ReserveTabComposite(CTabItem parentTab, PatronSessionRecord patronSession) {
		super(parentTab, patronSession, 4);

		setLayout(new FormLayout());

		// The label takes a fixed box 150 by 23 pixels. Every button copies the top and bottom of
		// the control to its left, so the whole row shares that height.
		reserveActionLabel = new Label(this, SWT.NONE);
		FormData fd_reserveActionLabel = new FormData();
		fd_reserveActionLabel.bottom = new FormAttachment(0, 29);
		fd_reserveActionLabel.right = new FormAttachment(0, 155);
		fd_reserveActionLabel.top = new FormAttachment(0, 6);
		fd_reserveActionLabel.left = new FormAttachment(0, 5);
		reserveActionLabel.setLayoutData(fd_reserveActionLabel);
		reserveActionLabel.setText("Hold action");

		addbibButton = new Button(this, SWT.FLAT);
		FormData fd_addbibButton = new FormData();
		fd_addbibButton.bottom = new FormAttachment(reserveActionLabel, 0, SWT.BOTTOM);
		fd_addbibButton.top = new FormAttachment(reserveActionLabel, 0, SWT.TOP);
		// Each button starts 5 pixels right of its neighbour and ends at a fixed offset from it.
		// Here 85 minus 5 gives 80 pixels wide, and the branch button's 105 minus 5 gives 100.
		fd_addbibButton.left = new FormAttachment(reserveActionLabel, 5, SWT.RIGHT);
		fd_addbibButton.right = new FormAttachment(reserveActionLabel, 85, SWT.RIGHT);
		addbibButton.setLayoutData(fd_addbibButton);
		addbibButton.setText("&Bib level");

		addbranchButton = new Button(this, SWT.FLAT);
		FormData fd_addbranchButton = new FormData();
		fd_addbranchButton.bottom = new FormAttachment(addbibButton, 0, SWT.BOTTOM);
		fd_addbranchButton.top = new FormAttachment(addbibButton, 0, SWT.TOP);
		fd_addbranchButton.left = new FormAttachment(addbibButton, 5, SWT.RIGHT);
		fd_addbranchButton.right = new FormAttachment(addbibButton, 105, SWT.RIGHT);
		addbranchButton.setLayoutData(fd_addbranchButton);
		addbranchButton.setText("Br&anch level");

		additemButton = new Button(this, SWT.FLAT);
		FormData fd_additemButton = new FormData();
		fd_additemButton.bottom = new FormAttachment(addbranchButton, 0, SWT.BOTTOM);
		fd_additemButton.top = new FormAttachment(addbranchButton, 0, SWT.TOP);
		fd_additemButton.left = new FormAttachment(addbranchButton, 5, SWT.RIGHT);
		fd_additemButton.right = new FormAttachment(addbranchButton, 85, SWT.RIGHT);
		additemButton.setLayoutData(fd_additemButton);
		additemButton.setText("&Item level");

		removeButton = new Button(this, SWT.FLAT);
		FormData fd_removeButton = new FormData();
		fd_removeButton.bottom = new FormAttachment(additemButton, 0, SWT.BOTTOM);
		fd_removeButton.top = new FormAttachment(additemButton, 0, SWT.TOP);
		fd_removeButton.left = new FormAttachment(additemButton, 5, SWT.RIGHT);
		fd_removeButton.right = new FormAttachment(additemButton, 85, SWT.RIGHT);
		removeButton.setLayoutData(fd_removeButton);
		removeButton.setText("Ca&ncel");

		editButton = new Button(this, SWT.FLAT);
		FormData fd_editButton = new FormData();
		fd_editButton.bottom = new FormAttachment(removeButton, 0, SWT.BOTTOM);
		fd_editButton.top = new FormAttachment(removeButton, 0, SWT.TOP);
		fd_editButton.left = new FormAttachment(removeButton, 5, SWT.RIGHT);
		fd_editButton.right = new FormAttachment(removeButton, 85, SWT.RIGHT);
		editButton.setLayoutData(fd_editButton);
		editButton.setText("&Modify");

		manageButton = new Button(this, SWT.FLAT);
		FormData fd_manageButton = new FormData();
		fd_manageButton.bottom = new FormAttachment(editButton, 0, SWT.BOTTOM);
		fd_manageButton.top = new FormAttachment(editButton, 0, SWT.TOP);
		fd_manageButton.left = new FormAttachment(editButton, 5, SWT.RIGHT);
		fd_manageButton.right = new FormAttachment(editButton, 85, SWT.RIGHT);
		manageButton.setLayoutData(fd_manageButton);
		manageButton.setText("&Manage");

		// SWT.VIRTUAL means rows are not filled up front; each row gets its text when the table
		// asks for it, through the listener added by TableOperator.addListenerSetData.
		table = new Table(this, SWT.VIRTUAL | SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		fd_table.bottom = new FormAttachment(100, - 5);
		fd_table.right = new FormAttachment(100, - 5);
		fd_table.top = new FormAttachment(reserveActionLabel, 5, SWT.BOTTOM);
		fd_table.left = new FormAttachment(reserveActionLabel, 0, SWT.LEFT);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn rowNum = new TableColumn(table, SWT.NONE);
		rowNum.setWidth(40);
		rowNum.setText("#");

		TableColumn levelTableColumn = new TableColumn(table, SWT.NONE);
		levelTableColumn.setWidth(getColumnSize(256, 85));
		levelTableColumn.setText(ReservationMessages.getString("Text.Level"));

		TableColumn titleTableColumn = new TableColumn(table, SWT.NONE);
		titleTableColumn.setWidth(getColumnSize(128, 250));
		titleTableColumn.setText(CommonMessage.getString("Text.title"));

		TableColumn callnumTableColumn = new TableColumn(table, SWT.NONE);
		callnumTableColumn.setWidth(getColumnSize(64, 100));
		callnumTableColumn.setText(CirculationMessage.getCommonMessage("Text.callnum"));

		TableColumn accessionTableColumn = new TableColumn(table, SWT.NONE);
		// The accession column is shown only when configuration value 12 is non-empty. Otherwise
		// it is zero width and cannot be resized, so the user cannot drag it open.
		if (LmConfig.getValue(12).length() > 0) {
			accessionTableColumn.setWidth(getColumnSize(32, 100));
		} else {
			accessionTableColumn.setResizable(false);
			accessionTableColumn.setWidth(0);
		}
		// The header key is built from that same value in lower case, so a value of "Accession"
		// looks up "Text.accession".
		accessionTableColumn.setText(CommonMessage.getString(new StringBuilder("Text.").append(LmConfig.getValue(12).toLowerCase()).toString()));

		TableColumn locationTableColumn = new TableColumn(table, SWT.NONE);
		locationTableColumn.setWidth(getColumnSize(16, 100));
		locationTableColumn.setText(CommonMessage.getString("Text.location"));

		TableColumn notWantAfterTableColumn = new TableColumn(table, SWT.NONE);
		notWantAfterTableColumn.setWidth(getColumnSize(8, 150));
		notWantAfterTableColumn.setText(ReservationMessages.getString("Not want after"));

		TableColumn lastPickupTableColumn = new TableColumn(table, SWT.NONE);
		lastPickupTableColumn.setWidth(getColumnSize(4, 150));
		lastPickupTableColumn.setText(CirculationMessage.getCommonMessage("Text.lastpickup"));

		TableColumn barcodeTableColumn = new TableColumn(table, SWT.NONE);
		barcodeTableColumn.setWidth(getColumnSize(2, 0));
		barcodeTableColumn.setText(CommonMessage.getString("Text.barcode"));

		TableColumn countTableColumn = new TableColumn(table, SWT.NONE);
		countTableColumn.setWidth(getColumnSize(1, 70));
		countTableColumn.setText(CommonMessage.getString("Text.total"));

		// The sorter is given the session's reservation list and the barcode column. The count
		// column is registered as a digit column, while the not-want-after and last-pickup columns
		// are not registered at all.
		TableSortColumn sorter = TableSortColumn.prepareSortTableReorderData(table, barcodeTableColumn, patronSession.getReservationRecordList(), true);
		sorter.setColumnText(levelTableColumn);
		sorter.setColumnText(titleTableColumn);
		sorter.setColumnText(callnumTableColumn);
		sorter.setColumnText(accessionTableColumn);
		sorter.setColumnText(locationTableColumn);
		sorter.setColumnText(barcodeTableColumn);
		sorter.setColumnDigit(countTableColumn);

		// Applies the shared GUI properties to the composite and then to each of its direct
		// children.
		ConfigGui.setControlProperties(this);
		ConfigGui.setControlProperties(getChildren());
		// Fills each virtual row from the same reservation list the sorter was given, so rows show
		// the list in its current order.
		TableOperator.addListenerSetData(table, patronSession.getReservationRecordList());
		parentTab.setControl(this);

		// The add...Selection methods dereference the button fields, so they only work once this
		// constructor has created every button.
		ReserveTabEvent.register(this);

		// Sets the initial row count and button states for the session as it stands now.
		refresh();
	}

	/**
	 * Package-private hooks used to attach the hold action handlers from outside. A listener added
	 * twice is registered twice.
	 */
	void addReserveBibLevelSelection(SelectionListener listener) {
		addbibButton.addSelectionListener(listener);
	}

	void addReserveBranchLevelSelection(SelectionListener listener) {
		addbranchButton.addSelectionListener(listener);
	}

	void addReserveItemLevelSelection(SelectionListener listener) {
		additemButton.addSelectionListener(listener);
	}

	void addRemoveReservationSelection(SelectionListener listener) {
		removeButton.addSelectionListener(listener);
	}

	void addEditReservationSelection(SelectionListener listener) {
		editButton.addSelectionListener(listener);
	}

	void addManageReservationSelection(SelectionListener listener) {
		manageButton.addSelectionListener(listener);
	}

	/**
	 * No cleanup is needed when the tab closes.
	 */
	@Override
	public void close() {
	}

	@Override
	public void refresh() {
		// Dropping the count to zero first discards every cached item, so rows are requested again
		// even when the list length has not changed.
		table.setItemCount(0);
		table.setItemCount(patronSession.getReservationRecordList().size());
		// With an empty patron record, no hold can be placed, whatever the permissions.
		enableButton(! patronSession.getPatronRecord().isEmpty());
	}

	void enableButton(boolean hasPatron) {
		// Placing a hold needs the permission built from 313 and 314 plus a loaded patron. Cancel,
		// Modify and Manage need a selected row plus permission 314. Both are worked out only when
		// this method runs.
		boolean enablePlace = LmSession.hasPermission(new Permission(new int[]{313, 314}), false) && hasPatron;
		addbibButton.setEnabled(enablePlace);
		addbranchButton.setEnabled(enablePlace);
		additemButton.setEnabled(enablePlace);
		boolean selected = table.getSelectionCount() > 0 && LmSession.hasPermission(314);
		removeButton.setEnabled(selected);
		editButton.setEnabled(selected);
		manageButton.setEnabled(selected);
	}

}
