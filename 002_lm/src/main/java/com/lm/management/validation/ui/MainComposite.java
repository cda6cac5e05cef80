/*
 * Lays out the validation screen as a CTabFolder with one tab, which holds the record validation
 * view. The shared SetOfValidation is passed to SystemValidationCreator, which builds that view
 * and attaches the listeners that fill the set. Tab text comes from SystemValidation.getString, so
 * the message bundle must already be loaded.
 */
package com.lm.management.validation.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.management.validation.SystemValidation;
import com.lm.management.validation.impl.SystemValidationCreator;
import com.lm.management.validation.model.SetOfValidation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class MainComposite extends Composite {

	private SetOfValidation validations;
	
	public MainComposite(Composite parent,SetOfValidation validations) {
		super(parent, SWT.NONE);
		this.validations = validations;
		this.createContents();
	}

	@Override
	public void dispose() {
		super.dispose();
	}
	/**
	 * Left empty so that subclassing Composite is allowed, since SWT otherwise rejects the
	 * subclass with an error.
	 */
	@Override
	protected void checkSubclass() {

	}
	private void createContents() {

		setBackground(Config.getTheme().getBgBase());
		FormLayout formLayout = new FormLayout();
		this.setLayout(formLayout);

		CTabFolder mainFolder = new CTabFolder(this, SWT.MULTI | SWT.BORDER | SWT.FLAT);
		mainFolder.setSimple(false);
		FormData fd_mainFolder = new FormData();
		// Offsets of (100,-5) and (0,5) pin each edge 5 pixels inside the composite, so the folder
		// fills it with a 5-pixel margin.
		fd_mainFolder.bottom = new FormAttachment(100, -5);
		fd_mainFolder.right = new FormAttachment(100, -5);
		fd_mainFolder.top = new FormAttachment(0, 5);
		fd_mainFolder.left = new FormAttachment(0, 5);
		mainFolder.setLayoutData(fd_mainFolder);

		//-- Record Validation Tab Item
		CTabItem recordValidationTabItem = new CTabItem(mainFolder, SWT.NULL);
		recordValidationTabItem.setText(SystemValidation.getString("Tab.RecordValidation"));
		RecordValidationComposite recordView = SystemValidationCreator.createRecordValidationComposite(mainFolder, this.validations);
		recordValidationTabItem.setControl(recordView); 
	

		mainFolder.setSelection(recordValidationTabItem);
		// Runs after the folder exists, because it only reaches the children present at the time
		// of the call.
		ConfigGui.setControlProperties(this.getChildren());
		ConfigGui.setCTabFolderOption(mainFolder,1);


	}

}
