package com.lm.catalogue.newedit;

import com.lm.common.config.ConfigGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * UI Class to put the browser(BrowserView) and record view(REView)
 * 
 */
public class NewEditView extends Composite {

	/**
	 * Tab folder on which browser will be put and multiple editor tabs will be
	 * created
	 */
	private CTabFolder folder;

	/** A counter to show the number of tab are create in this folder */
	private int incrementalIndex = 0;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            Parent Composite in which to putthis view
	 */
	public NewEditView(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FormLayout());

		// The single folder holds the browser tab and every editor tab.
		folder = new CTabFolder(this, SWT.FLAT);
		folder.setSimple(false);
		// Setting single to false shows all tabs at once. Setting simple to false uses the curved
		// tab style.
		folder.setSingle(false);

		ConfigGui.setControlProperties(this);
		ConfigGui.setCTabFolderOption(folder, 1);

		FormData folder_formdata = new FormData();
		// The folder keeps a 5-pixel margin on every side of this view.
		folder_formdata.bottom = new FormAttachment(100, -5);
		folder_formdata.right = new FormAttachment(100, -5);
		folder_formdata.top = new FormAttachment(0, 5);
		folder_formdata.left = new FormAttachment(0, 5);
		folder.setLayoutData(folder_formdata);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * The empty override lets this class extend Composite, since SWT otherwise rejects subclasses.
	 */
	@Override
	protected void checkSubclass() {
	}

	// ********************************************************************
	// Definition of package Access Level members
	// ********************************************************************

	/**
	 * Create and return a CTabItem in this view
	 * 
	 * @param composite
	 *            Composite (Browser View, REView) which has to be put in this
	 *            Tab
	 * @return The CTabItem created
	 */
	CTabItem createTab(Composite composite) {
		CTabItem item = new CTabItem(folder, SWT.NONE);
		item.setControl(composite);

		// The exact class is compared, so a subclass of BrowserView is labelled as an editor.
		if (composite.getClass().equals(BrowserView.class)) {
			// The label number comes from a counter that never decreases. After tabs close, a
			// label can differ from the tab's position.
			item.setText("[" + getIndex() + "]-Browser");
		} else {
			item.setText("[" + getIndex() + "]-Editor");
		}

		return item;

	}

	/**
	 * Bring a existing Tab to front
	 * 
	 * @param tabIndex
	 *            The index of the tab which is to be brought to front
	 */
	void showItem(int tabIndex) {
		folder.setSelection(tabIndex);
		folder.showSelection();

	}

	/**
	 * Bring the corresponding CTabItem to font
	 * 
	 * @param item
	 *            The CTabItem which has been returnd by
	 *          {@link #createTab(Composite)} method
	 */
	void showItem(CTabItem item) {
		folder.setSelection(item);
		folder.showSelection();
	}

	/**
	 * to get the reference of inner tab folder
	 * 
	 * @return the inner tab folder
	 */
	CTabFolder getFolder() {
		return folder;
	}

	// ********************************************************************
	// Definition of private members
	// ********************************************************************

	/**
	 * A counter to show the number of tab are create in this folder
	 * 
	 * @return New Index of the tab
	 */
	private int getIndex() {
		// The pre-increment makes the first tab "[1]".
		return ++incrementalIndex;
	}

}
