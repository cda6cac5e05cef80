/*
 * Builds a vendor list screen with a row of six action buttons above a virtual table of six
 * columns, and exposes hooks so a controller can attach listeners and push data. The controller
 * hands the record list to setTableData, then calls refresh whenever the list changes. refresh
 * sizes the table and, through setButtonsEnabled, turns buttons on or off according to both
 * whether any rows exist and the current staff's permissions. Column headers come from a resource
 * bundle for the configured locale, while button labels are fixed strings with '&' mnemonics.
 */
package com.lm.acquisition.vendor.management.ui;

import com.lm.acquisition.vendor.management.model.VendorManagementRecord;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.lmoperator.view.TableOperator;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class VendorManagementView extends Composite {
	private Button btnNew;
	private Button btnView;
	private Button btnEdit;
	private Button btnDelete;
	private Button btnSuppressActive;
	private Button btnCopy;
	private Table table;
	/**
	 * Loaded once in the constructor for Config's language and country; getString throws
	 * MissingResourceException if any TableHead key is absent from the bundle.
	 */
	private ResourceBundle messages;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public VendorManagementView(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());

		messages = ResourceBundle.getBundle(
				"com.lm.acquisition.vendor.message.AcquisitionVendor",
				new Locale(Config.getLanguage(), Config.getCountry()));

		btnNew = new Button(this, SWT.NONE);
		FormData fd_btnNew = new FormData();
		fd_btnNew.left = new FormAttachment(0, 5);
		fd_btnNew.top = new FormAttachment(0, 5);
		btnNew.setLayoutData(fd_btnNew);
		btnNew.setText("&New");

		btnView = new Button(this, SWT.NONE);
		FormData fd_btnView = new FormData();
		// Each following button is pinned to btnNew's top edge and 5 pixels right of the previous
		// one, so the six form a single row in creation order; inserting a button means
		// re-pointing the next button's left attachment.
		fd_btnView.top = new FormAttachment(btnNew, 0, SWT.TOP);
		fd_btnView.left = new FormAttachment(btnNew, +5);
		btnView.setLayoutData(fd_btnView);
		btnView.setText("&View");

		btnEdit = new Button(this, SWT.NONE);
		FormData fd_btnEdit = new FormData();
		fd_btnEdit.top = new FormAttachment(btnNew, 0, SWT.TOP);
		fd_btnEdit.left = new FormAttachment(btnView, +5);
		btnEdit.setLayoutData(fd_btnEdit);
		btnEdit.setText("&Edit");

		btnDelete = new Button(this, SWT.NONE);
		btnDelete.setText("&Delete");
		FormData fd_btnDelete = new FormData();
		fd_btnDelete.top = new FormAttachment(btnNew, 0, SWT.TOP);
		fd_btnDelete.left = new FormAttachment(btnEdit, +5);
		btnDelete.setLayoutData(fd_btnDelete);

		btnSuppressActive = new Button(this, SWT.NONE);
		FormData fd_btnSuspressActive = new FormData();
		fd_btnSuspressActive.top = new FormAttachment(btnNew, 0, SWT.TOP);
		fd_btnSuspressActive.left = new FormAttachment(btnDelete, +5);
		btnSuppressActive.setLayoutData(fd_btnSuspressActive);
		btnSuppressActive.setText("Suppress/Ac&tive");

		btnCopy = new Button(this, SWT.NONE);
		FormData fd_btnCopy = new FormData();
		fd_btnCopy.top = new FormAttachment(btnNew, 0, SWT.TOP);
		fd_btnCopy.left = new FormAttachment(btnSuppressActive, +5);
		btnCopy.setLayoutData(fd_btnCopy);
		btnCopy.setText("&Copy");

		// With SWT.VIRTUAL, rows get their content lazily from SetData events as they are shown,
		// so the table depends on what setTableData hands to TableOperator.
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION
				| SWT.VIRTUAL);
		FormData fd_table = new FormData();
		// Anchored 5 pixels below the button row and stretched to a 5-pixel margin on the other
		// sides, so it takes all remaining space.
		fd_table.top = new FormAttachment(btnNew, 5);
		fd_table.bottom = new FormAttachment(100, -5);
		fd_table.left = new FormAttachment(0, 5);
		fd_table.right = new FormAttachment(100, -5);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// SWT numbers these columns 0 to 5 in creation order (#, ID, Name, Type, TotalClaim,
		// Status) for any cell text set by index.
		TableColumn tableColumnNumber = new TableColumn(table, SWT.CENTER);
		tableColumnNumber.setWidth(31);
		tableColumnNumber.setAlignment(SWT.CENTER);
		tableColumnNumber.setText("#");

		TableColumn tableColumnId = new TableColumn(table, SWT.NONE);
		tableColumnId.setWidth(97);
		tableColumnId.setText(messages.getString("TableHead.ID"));

		TableColumn tableColumnName = new TableColumn(table, SWT.NONE);
		tableColumnName.setWidth(301);
		tableColumnName.setText(messages.getString("TableHead.Name"));

		TableColumn tableColumnType = new TableColumn(table, SWT.NONE);
		tableColumnType.setWidth(111);
		tableColumnType.setText(messages.getString("TableHead.Type"));

		TableColumn tableColumnTotalClaim = new TableColumn(table, SWT.NONE);
		tableColumnTotalClaim.setWidth(98);
		tableColumnTotalClaim.setAlignment(SWT.RIGHT);
		tableColumnTotalClaim.setText(messages.getString("TableHead.TotalClaim"));

		TableColumn tableColumnStatus = new TableColumn(table, SWT.NONE);
		tableColumnStatus.setWidth(98);
		tableColumnStatus.setAlignment(SWT.CENTER);
		tableColumnStatus.setText(messages.getString("TableHead.Status"));
	}

	public void setTableData(ArrayList<VendorManagementRecord> vendorInfoList) {
		// refresh uses only the size of its own argument, so that argument should be the same list
		// given here.
		TableOperator.addListenerSetData(table, vendorInfoList);
	}

	public void refresh(ArrayList<VendorManagementRecord> vendorInfoList) {

		// Dropping to zero first discards existing virtual items, so every row requests its data
		// again instead of keeping stale text.
		table.setItemCount(0);
		// Example: 3 records give 3 rows with row 0 selected and buttons enabled as permissions
		// allow; an empty list leaves no rows and disables every button except New.
		if (vendorInfoList.size() > 0) {
			table.setItemCount(vendorInfoList.size());
			table.select(0);
			setButtonsEnabled(true);
		}else{
			setButtonsEnabled(false);
		}
	}

	public void setTableSelectedIndex(int selectedIndex) {
		// SWT clears the current selection first and ignores an out-of-range index, so -1 leaves
		// nothing selected.
		table.setSelection(selectedIndex);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * These methods let the controller hook clicks without reaching the widgets; each adds a
	 * listener, so calling one twice runs both listeners.
	 */
	public void addBtnNewSelectionListener(SelectionListener listener) {
		btnNew.addSelectionListener(listener);
	}

	public void addBtnViewSelectionListener(SelectionListener listener) {
		btnView.addSelectionListener(listener);
	}

	public void addBtnEditSelectionListener(SelectionListener listener) {
		btnEdit.addSelectionListener(listener);
	}

	public void addBtnDeleteSelectionListener(SelectionListener listener) {
		btnDelete.addSelectionListener(listener);
	}

	public void addBtnSuppressActiveSelectionListener(SelectionListener listener) {
		btnSuppressActive.addSelectionListener(listener);
	}

	public void addbtnCopySelectionListener(SelectionListener listener) {
		btnCopy.addSelectionListener(listener);
	}

	public void addTableSelectionListener(SelectionListener listener) {
		table.addSelectionListener(listener);
	}

	public void addTableMouseListener(MouseListener listener) {
		table.addMouseListener(listener);
	}

	/**
	 * Each button needs its permission number, and all except New also need enabled to be true;
	 * New follows permission 135 alone, so it stays usable on an empty list.
	 */
	public void setButtonsEnabled(Boolean enabled) {

		if (LmSession.getCurrentStaff().checkPermission(135)) {
			btnNew.setEnabled(true);
		} else {
			btnNew.setEnabled(false);
		}

		if (LmSession.getCurrentStaff().checkPermission(136)) {
			btnView.setEnabled(enabled);
		} else {
			btnView.setEnabled(false);
		}

		if (LmSession.getCurrentStaff().checkPermission(137)) {
			btnEdit.setEnabled(enabled);
		} else {
			btnEdit.setEnabled(false);
		}

		if (LmSession.getCurrentStaff().checkPermission(138)) {
			btnDelete.setEnabled(enabled);
		} else {
			btnDelete.setEnabled(false);
		}

		if (LmSession.getCurrentStaff().checkPermission(634)) {
			btnSuppressActive.setEnabled(enabled);
		} else {
			btnSuppressActive.setEnabled(false);
		}

		// Copy uses the same permission as New
		if (LmSession.getCurrentStaff().checkPermission(135)) {
			btnCopy.setEnabled(enabled);
		} else {
			btnCopy.setEnabled(false);
		}

	}

}
