package com.lm.authentication.view;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * This view represents the main views for the Authentication module.
 * <p>
 * It includes a folder view, a progress bar view. The folder views can be
 * arranged in the front by clicking on the corresponding tab. The progress bar
 * is updated according to the actual folder view.
 * 
 */
public class AuthenticationView extends Composite {
	private ProgressBar progressBar;
	private CTabFolder folder;

	/**
	 * Instantiates a new Authentication view.
	 * 
	 * @param parent
	 * @param style
	 */
	public AuthenticationView(Composite parent, int style) {
		// The style argument is not passed on; this view is always created with SWT.NONE.
		super(parent, SWT.NONE);
		this.setLayout(new FormLayout());

		// Create progress bar view
		progressBar = new ProgressBar(this, SWT.VERTICAL | SWT.SMOOTH);
		// As first, the authentication needs to be done to get access to the
		// application
		progressBar.setMaximum(2);
		// Define the layout of the progress bar
		FormData progressBar_form = new FormData();
		// The bar keeps a fixed width of 20 pixels, from 5 to 25, and fills the height less 5
		// pixel margins.
		progressBar_form.bottom = new FormAttachment(100, -5);
		progressBar_form.top = new FormAttachment(0, 5);
		progressBar_form.right = new FormAttachment(0, 25);
		progressBar_form.left = new FormAttachment(0, 5);
		progressBar.setLayoutData(progressBar_form);

		// Create Folder view
		folder = new CTabFolder(this, SWT.FLAT | SWT.MULTI);
		// Define the layout of the folder, it depends on the progress bar
		FormData folder_form = new FormData();
		folder_form.bottom = new FormAttachment(100, -5);
		folder_form.right = new FormAttachment(100, -5);
		folder_form.top = new FormAttachment(0, 5);
		// Attached 5 pixels right of the progress bar, so resizing the bar moves the folder edge
		// too.
		folder_form.left = new FormAttachment(progressBar, 5, SWT.RIGHT);
		folder.setLayoutData(folder_form);
		// Folder option
		ConfigGui.setCTabFolderOption(folder, 1);

		// Apply theme
		changeTheme();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
		// Allow subclassing of SWT widgets
	}

	/**
	 * Creates a new tab item and its composite view.
	 * 
	 * @param composite
	 *            the composite
	 * @param tabName
	 *            the tab name
	 * @return the object of the new tab
	 */
	public CTabItem createTab(Composite composite, String tabName) {
		// New tabs go after existing ones. The composite must have the folder as its parent, or
		// setControl rejects it.
		CTabItem item = new CTabItem(folder, SWT.NONE);
		item.setControl(composite);
		item.setText(tabName);
		return item;
	}

	/**
	 * Gets the widget folder where the tabs are placed.
	 * 
	 * @return the folder
	 */
	public final CTabFolder getFolder() {
		return folder;
	}

	/**
	 * Apply the default theme to the different view
	 */
	protected void changeTheme() {
		this.setBackground(Config.getTheme().getBgBase());
		progressBar.setBackground(Config.getTheme().getBgBase());
		folder.setBackground(Config.getTheme().getBgBase());
	}

	/**
	 * Sets the progress bar to the state in parameter.
	 * 
	 * @param progressNumber
	 *            the state to set the progress bar
	 */
	public void setProgressBar(int progressNumber) {
		// Inverted against the maximum of 2: 0 fills the bar, 1 shows half, 2 empties it. SWT
		// clamps values outside 0 to 2.
		progressBar.setSelection(2 - progressNumber);
	}
}
