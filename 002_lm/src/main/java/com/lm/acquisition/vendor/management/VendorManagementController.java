/*
 * Drives the vendor management tab. The constructor builds the view, wires each button, the table
 * selection and the double-click to handlers, then loads the first list. Rows are kept in the
 * records list, which is refilled from VendorManagementModel on each refresh. The selectedIndex
 * field is set by the table listeners and chooses the row that the view, edit, copy, delete and
 * suppress/activate handlers act on. Changes made through a dialog or through the model trigger
 * refreshTableData, which reloads the rows, reinitialises VendorOperator and redraws the view.
 */
package com.lm.acquisition.vendor.management;

import com.lm.acquisition.common.VendorOperator;
import com.lm.acquisition.vendor.management.model.VendorManagementModel;
import com.lm.acquisition.vendor.management.model.VendorManagementRecord;
import com.lm.acquisition.vendor.management.ui.NewEditVendorDialog;
import com.lm.acquisition.vendor.management.ui.VendorManagementView;
import com.lm.common.config.Config;
import com.lm.common.misc.Messenger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class VendorManagementController {

	private VendorManagementView vendorManagementView;
	private VendorManagementModel model;
	/**
	 * Rows in table order; selectedIndex is used directly as an index into this list.
	 */
	private ArrayList<VendorManagementRecord> records = new ArrayList<VendorManagementRecord>();
	private ResourceBundle messages;
	/**
	 * Copied from the table's selection index, so it is -1 when nothing is selected; the button
	 * handlers index records with it unchecked and depend on the buttons being disabled in that
	 * case.
	 */
	private int selectedIndex = 0;

	public VendorManagementController(Composite parent) {

		model = new VendorManagementModel();

		// Message texts come from the bundle that matches the configured language and country.
		messages = ResourceBundle.getBundle(
				"com.lm.acquisition.vendor.message.AcquisitionVendor",
				new Locale(Config.getLanguage(), Config.getCountry()));

		vendorManagementView = new VendorManagementView(parent, SWT.NONE);
		// Attaching all four edges at 0% and 100% with no offset stretches the view over the whole
		// parent area.
		FormData fd_managementView = new FormData();
		fd_managementView.top = new FormAttachment(0, 0);
		fd_managementView.bottom = new FormAttachment(100, 0);
		fd_managementView.left = new FormAttachment(0, 0);
		fd_managementView.right = new FormAttachment(100, 0);
		vendorManagementView.setLayoutData(fd_managementView);

		vendorManagementView.addBtnNewSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openNewDialog();
			}
		});

		vendorManagementView.addBtnViewSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openViewDialog(records.get(selectedIndex).getVendorId());
			}
		});

		vendorManagementView.addBtnEditSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openEditDialog(records.get(selectedIndex).getVendorId());
			}
		});

		vendorManagementView.addBtnDeleteSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				VendorManagementRecord record = records.get(selectedIndex);

				// Prompt delete request
				String title = messages.getString("DeleteVendor.Ask");
				String message = String.format(messages.getString("DeleteVendor.Ask.Confirm"),
						record.getVender_name());
				int answer = Messenger.ask(vendorManagementView.getShell(), title, message);
				if (answer == SWT.YES) {

					// deleteVendor returns -1 when active prices or open orders block the delete,
					// 0 when the delete failed or removed no vendor row, and a positive count on
					// success; each case shows one of the three messages below.
					int row = deleteVendor(record.getVendorId());
					if (row == 0) {
						String error_title = messages.getString("DeleteVendor.Error");
						String error_message = String.format(messages.getString("DeleteVendor.Error.ErrorOccur"),
								record.getVender_name());
						Messenger.error(vendorManagementView.getShell(), error_title, error_message);
					} else if (row < 0) {
						String error_title = messages.getString("DeleteVendor.Error");
						String error_message = messages.getString("DeleteVendor.Error.HasRelated");
						Messenger.error(vendorManagementView.getShell(), error_title, error_message);
					} else {
						String complete_title = messages.getString("DeleteVendor.Complete");
						String complete_message = String.format(messages.getString("DeleteVendor.Complete.Detail"),
								record.getVender_name());
						Messenger.info(vendorManagementView.getShell(), complete_title, complete_message);
					}
				}
			}
		});

		vendorManagementView
				.addBtnSuppressActiveSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {

						VendorManagementRecord record = records.get(selectedIndex);

						String title = "";
						String message = "";

						// Prompt toggle record state
						if (record.getStatus().equals("Active")) {
							title = messages.getString("SuppressVendor.Ask");
							message = String.format(messages.getString("SuppressVendor.Ask.Confirm"),
									record.getVender_name());
						} else if (record.getStatus().equals("Suppressed")) {
							title = messages.getString("ActivateVendor.Ask");
							message = String.format(messages.getString("ActivateVendor.Ask.Confirm"),
									record.getVender_name());
						}
						int answer = Messenger.ask(vendorManagementView.getShell(), title, message);
						if (answer == SWT.YES) {

							int row = toggleRecState(record.getVendorId());
							// Zero covers both a database failure and a vendor whose state is
							// neither n nor s, because the model leaves those vendors unchanged.
							if (row <= 0) {

								if (record.getStatus().equals("Active")) {
									title = messages.getString("SuppressVendor.Error");
									message = String.format(messages.getString("SuppressVendor.Error.ErrorOccur"),
											record.getVender_name());
								} else if (record.getStatus().equals("Suppressed")) {
									title = messages.getString("ActivateVendor.Error");
									message = String.format(messages.getString("ActivateVendor.Error.ErrorOccur"),
											record.getVender_name());
								}
								Messenger.error(vendorManagementView.getShell(), title, message);
							}
						}
					}
				});

		vendorManagementView.addbtnCopySelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openCopyDialog(records.get(selectedIndex).getVendorId());
			}
		});

		vendorManagementView.addTableSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int selected = ((Table) e.getSource()).getSelectionIndex();
				selectedIndex = selected;
				// Selecting any row enables the action buttons; a cleared selection (index -1)
				// disables them.
				if (selected >= 0) {
					vendorManagementView.setButtonsEnabled(true);
				} else {
					vendorManagementView.setButtonsEnabled(false);
				}
			}
		});

		vendorManagementView.addTableMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				int selected = ((Table) e.getSource()).getSelectionIndex();
				selectedIndex = selected;
				// Double-clicking where no row is selected gives -1 and opens nothing.
				if (selected >= 0) {
					openViewDialog(records.get(selectedIndex).getVendorId());
				}
			}
		});

		// The view receives the list before the first load fills it.
		this.vendorManagementView.setTableData(records);
		refreshTableData();
	}

	/**
	 * Open the New Vendor dialog
	 */
	private void openNewDialog() {
		NewEditVendorDialog dlg = new NewEditVendorDialog(vendorManagementView.getShell(),
				vendorManagementView.getStyle());
		int result = dlg.open();
		// Only a dialog result of 0 causes a reload; any other result leaves the table as it is.
		if (result == 0) {
			refreshTableData();
		}
	}

	/**
	 * Open the Edit Vendor dialog
	 */
	private void openEditDialog(int vendorID) {
		NewEditVendorDialog dlg = new NewEditVendorDialog(vendorManagementView.getShell(),
				vendorManagementView.getStyle(), vendorID, 1);
		int result = dlg.open();
		if (result == 0) {
			refreshTableData();
			// The same index is selected again after the reload, so the edited row stays selected
			// if its position did not change.
			vendorManagementView.setTableSelectedIndex(selectedIndex);
		}
	}

	/**
	 * Open the View Vendor dialog
	 */
	private void openViewDialog(int vendorID) {
		NewEditVendorDialog dlg = new NewEditVendorDialog(vendorManagementView.getShell(),
				vendorManagementView.getStyle(), vendorID, 2);
		// The result of the view dialog is ignored and no reload follows.
		dlg.open();
	}

	/**
	 * Open the Copy Vendor dialog
	 */
	private void openCopyDialog(int vendorID) {
		NewEditVendorDialog dlg = new NewEditVendorDialog(vendorManagementView.getShell(),
				vendorManagementView.getStyle(), vendorID, 0);
		int result = dlg.open();
		if (result == 0) {
			refreshTableData();
		}
	}

	/**
	 * Get the Vendor Management view
	 */
	public VendorManagementView getVendorManagementView() {
		return this.vendorManagementView;
	}

	/**
	 * Retrieve all vendors by calling the model object and store in the
	 * memory
	 */
	private void retrieveAllVendors() {
		ArrayList<VendorManagementRecord> temps = model
				.getVendorManagementRecords();
		// Clearing and refilling, rather than assigning a new list, keeps the field pointing at
		// the list that was passed to setTableData.
		records.clear();
		records.addAll(temps);
	}

	/**
	 * Use the model class to delete a vendor
	 */
	private int deleteVendor(int venid) {
		int row = model.deleteVendor(venid);
		// Only a successful delete reloads; on -1 or 0 the table is left unchanged.
		if (row > 0) {
			refreshTableData();
		}
		return row;
	}

	/**
	 * Use the model class to toggle status of a vendor to suppress or activate
	 * that vendor and update the table in the view.
	 */
	private int toggleRecState(int venid) {
		int row = model.toggleRecState(venid);
		if (row > 0) {
			refreshTableData();
			// Restores the selection at the same index once the rows have been reloaded.
			vendorManagementView.setTableSelectedIndex(selectedIndex);
		}
		return row;
	}

	/**
	 * Retrieve all vendors and refresh the view
	 */
	private void refreshTableData() {
		// The rows must be reloaded before the view is redrawn from them.
		retrieveAllVendors();
		// the acquisition screens (orders, quotations) read vendors from this cache
		VendorOperator.initial();
		vendorManagementView.refresh(records);
	}
}
