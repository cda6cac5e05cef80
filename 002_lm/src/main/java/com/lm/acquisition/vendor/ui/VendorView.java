package com.lm.acquisition.vendor.ui;

import com.lm.acquisition.vendor.management.ui.VendorManagementView;
import com.lm.common.config.ConfigGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Holds a tab folder with at most one vendor management tab at a time.
 */
public class VendorView extends Composite {
	private CTabFolder vendorTabFolder;
	private CTabItem vendorManagementTabItem = null;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public VendorView(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout()); 

		createContent();
	}

	private void createContent() {
		// Création du TabBundle
		this.vendorTabFolder = new CTabFolder(this, SWT.FLAT);

		vendorTabFolder.setSimple(false);
		vendorTabFolder.setSingle(false);

		// Config
		ConfigGui.setControlProperties(this);
		ConfigGui.setCTabFolderOption(vendorTabFolder, 1);

		// Disposition des composants
		FormData folderForm = new FormData();
		folderForm.bottom = new FormAttachment(100, -5);
		folderForm.right = new FormAttachment(100, -5);
		folderForm.top = new FormAttachment(0, 5);
		folderForm.left = new FormAttachment(0, 5);
		vendorTabFolder.setLayoutData(folderForm);
	}

	/**
	 * Open the vendor management tab item.
	 * 
	 * If the tab item was already opened, the old one is disposed before
	 * opening the new one.
	 **/
	public void openVendorManagementTab(VendorManagementView vendorManagementView,
			String tabTitle) {
		// Reopening disposes the old tab item before creating the new one.
		if (vendorManagementTabItem != null) {
			vendorManagementTabItem.dispose();
		}
		// setControl requires the view to have been created with vendorTabFolder as its parent, or
		// SWT throws ERROR_INVALID_PARENT.
		this.vendorManagementTabItem = new CTabItem(vendorTabFolder, SWT.NONE);
		vendorManagementTabItem.setText(tabTitle);
		vendorManagementTabItem.setControl(vendorManagementView);
		vendorTabFolder.setSelection(vendorManagementTabItem);
	}

	public CTabFolder getVendorTabFolder() {
		return vendorTabFolder;
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Null until openVendorManagementTab has been called.
	 */
	public CTabItem getVendorManagementTabItem() {
		return vendorManagementTabItem;
	}
}
