/*
 * Hosts the vendor screen as one application component: the constructor builds a VendorView inside
 * the context's parent tab, opens a vendor management tab in the view's tab folder and selects it.
 * The close and show methods then both act on the parent tab taken from the same context.
 */
package com.lm.acquisition.vendor;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.acquisition.vendor.management.VendorManagementController;
import com.lm.acquisition.vendor.ui.VendorView;
import com.lm.common.config.ConfigGui;
import com.lm.common.dboperator.bean.Staff;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class VendorController implements LmComponent {

	private VendorView vendorView;
	private LmComponentContext context = null;
	private Boolean closed = false;

	public VendorController(Composite parent, LmComponentContext context) {

		vendorView = new VendorView(parent, SWT.NONE);
		ConfigGui.setControlProperties(vendorView);

		this.context = context;
		context.getParentTab().setControl(vendorView);

		VendorManagementController vendorManagementController = new VendorManagementController(
				vendorView.getVendorTabFolder());
		vendorView.openVendorManagementTab(
				vendorManagementController.getVendorManagementView(),
				"Vendor Management");
		// Index 0 is the management tab opened just above, so it starts as the visible tab.
		vendorView.getVendorTabFolder().setSelection(0);

		ConfigGui.setControlProperties(vendorView);
	}

	public boolean checkDirty() {
		return false;
	}

	public int close() {
		closed = true;
		if (closed) {
			// The tab is disposed only if it still exists, and the method reports 1 in both cases.
			if (!context.getParentTab().isDisposed()) {
				context.getParentTab().dispose();
			}
			return 1;
		} else {
			return -1;
		}
	}

	public boolean isClosed() {
		return false;
	}

	public void show() {
		context.getParentTab().getParent().setSelection(context.getParentTab());
		context.getParentTab().getParent().showSelection();
	}

	public void updatePermission(Staff staff) {
	}

}
