/*
 * Lays out the OPAC display screen as a tab folder that fills the area above a single Save button,
 * with package accessors the controller uses to add tabs and listen for Save.
 */
package com.lm.management.opacdisplay;

import com.lm.common.config.ConfigGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

class OpacDisplayView extends Composite {

	private CTabFolder tabFolder;
    private Button saveButton;

	OpacDisplayView(final Composite parent, final int style) {
		super(parent, style);
		createContents();
	}

	private void createContents() {

		final FormLayout formLayout = new FormLayout();
		formLayout.spacing = 5;
		formLayout.marginWidth = 5;
		formLayout.marginHeight = 5;
		setLayout(formLayout);

		saveButton = new Button(this, SWT.FLAT);
		saveButton.setText("&Save");

		final FormData saveButtonFormData= new FormData();
		// The left edge sits 790 px from the composite's left side and the right edge 5 px from
		// its right side, so the button's width follows the window width.
		saveButtonFormData.left = new FormAttachment(0, 790);
		saveButtonFormData.right = new FormAttachment(100, -5);
		saveButtonFormData.bottom = new FormAttachment(100, -5);
		saveButton.setLayoutData(saveButtonFormData);

		// Main Folder
		tabFolder = new CTabFolder(this, SWT.FLAT | SWT.BORDER | SWT.BOTTOM);
		final FormData tabFolderFormData = new FormData();
		// Attaching the folder's bottom 5 px above the button's top lets the folder take all the
		// space the button leaves.
		tabFolderFormData.bottom = new FormAttachment(saveButton, -5, SWT.TOP);
		tabFolderFormData.top = new FormAttachment(0, 0);
		tabFolderFormData.right = new FormAttachment(100, -5);
		tabFolderFormData.left = new FormAttachment(0, 5);
		tabFolder.setLayoutData(tabFolderFormData);

		// Set component styles
		ConfigGui.setControlProperties(this);
		ConfigGui.setCTabFolderOption(tabFolder, 1);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Each registered listener runs on every Save click; the controller registers one that
	 * confirms and then saves.
	 */
	void addSaveSelectionListenner(final SelectionListener listener) {
	    saveButton.addSelectionListener(listener);
	}

	CTabFolder getMainFolder() {
		return tabFolder;
	}
}
