/*
 * Builds the patron administration page as a tab folder that fills the composite with a 5-pixel
 * margin. It has three tabs, for patron class, patron group and patron department, and each
 * CTabItem is tied to its editor composite through setControl. The tab titles come from a
 * locale-specific bundle, and the colours and fonts come from the configured theme. The first tab,
 * patron class, is selected when the page opens.
 */
package com.lm.management.admin.patron.ui;

import com.lm.common.config.Config;
import com.lm.management.admin.patron.patronclass.ui.PatronClassEditor;
import com.lm.management.admin.patron.patrondepartment.ui.PatronDepartment;
import com.lm.management.admin.patron.patrongroup.ui.PatronGroupEditor;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class PatronTab extends Composite {

	private ResourceBundle messages;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public PatronTab(Composite parent, int style) {
		super(parent, style);

		setLayout(new FormLayout());
		setBackground(Config.getTheme().getBgBase());

		messages = ResourceBundle.getBundle( "com.lm.management.admin.patron.message.MessagesBundleAdminPatron", new Locale( Config.getLanguage(), Config.getCountry() ) );

		CTabFolder tabFolder = new CTabFolder(this, SWT.FLAT | SWT.BORDER);
		FormData fd_tabFolder = new FormData();
		fd_tabFolder.bottom = new FormAttachment(100, -5);
		fd_tabFolder.right = new FormAttachment(100, -5);
		fd_tabFolder.top = new FormAttachment(0,5);
		fd_tabFolder.left = new FormAttachment(0, 5);
		tabFolder.setLayoutData(fd_tabFolder);
		// The theme's tab gradient colour fills the selected tab up to 100 percent of its height,
		// because the vertical flag is true.
		tabFolder.setSelectionBackground(Config.getTheme().getColorTabGradient(2),
				new int[]{100}, true);
		tabFolder.setForeground(Config.getTheme().getColorTextNorm());
		tabFolder.setBackground(Config.getTheme().getBgBase());

		CTabItem patronClassTabItem = new CTabItem(tabFolder, SWT.NONE);
		patronClassTabItem.setText(messages.getString("Patron Class"));
		patronClassTabItem.setFont(Config.getTheme().getFontText());

		// Each editor is created with the tab folder as its parent, as setControl requires, and
		// the tab shows it only while that tab is selected.
		PatronClassEditor patronClassTab = new PatronClassEditor(tabFolder, SWT.NONE);

		patronClassTabItem.setControl(patronClassTab);

		CTabItem patronGroupTabItem = new CTabItem(tabFolder, SWT.NONE);
		patronGroupTabItem.setText(messages.getString("Patron Group"));
		patronGroupTabItem.setFont(Config.getTheme().getFontText());

		PatronGroupEditor patronGroupTab = new PatronGroupEditor(tabFolder, SWT.NONE);
		patronGroupTabItem.setControl(patronGroupTab);

		CTabItem patronDeptTabItem = new CTabItem(tabFolder, SWT.NONE);
		patronDeptTabItem.setText(messages.getString("Patron Department"));
		patronDeptTabItem.setFont(Config.getTheme().getFontText());

		PatronDepartment patronDeptTab = new PatronDepartment(tabFolder, SWT.NONE);
		patronDeptTabItem.setControl(patronDeptTab);

		// Index 0 is the patron-class tab because tabs are numbered in the order they were
		// created.
		tabFolder.setSelection(0);

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public void dispose(){
		super.dispose();
	}

}
