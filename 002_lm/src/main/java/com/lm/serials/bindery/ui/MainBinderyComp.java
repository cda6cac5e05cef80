/*
 * Provides the bindery module's tab content. The constructor installs this composite as the
 * control of the tab supplied by the component context and then builds an inner tab folder. That
 * folder has three tabs: binding and treatment, in-process, and history. Each tab shows its own
 * composite. The LmComponent methods manage the outer tab: close disposes this composite and then
 * the outer tab, and show brings the outer tab to the front. isClosed reports a flag that only
 * close sets.
 */
package com.lm.serials.bindery.ui;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.dboperator.bean.Staff;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class MainBinderyComp extends Composite implements LmComponent {

	/**
	 * Supplies the outer tab that hosts this component. show and close both reach that tab through
	 * this context.
	 */
	private LmComponentContext context = null;
	/**
	 * Set only by close and never reset. It lets callers tell a closed component from an open one
	 * after disposal.
	 */
	private boolean closed = false;
	private ResourceBundle messages;

	public MainBinderyComp(Composite parent, LmComponentContext context) {
		super(parent, SWT.NONE);

		this.context = context;
		// The context must already hold a live parent tab, or this line fails before any content
		// is built.
		this.context.getParentTab().setControl(this);

		// get message resources
		this.messages = ResourceBundle.getBundle("com.lm.serials.bindery.message.MessageBindingResources", new Locale(Config.getLanguage(), Config.getCountry()));

		createContent();
	}

	private void createContent() {

		this.setLayout(new FormLayout());

		// create composite for layout
		Composite composite = new Composite(this, SWT.NONE);
		composite.setBackground(Config.getTheme().getBgBase());
		FormData fd_composite = new FormData();
        // The wrapper composite fills this component with no margins. It carries the theme's base
        // background behind the tab folder.
        fd_composite.bottom = new FormAttachment(100, 0);
        fd_composite.right = new FormAttachment(100, 0);
        fd_composite.top = new FormAttachment(0, 0);
        fd_composite.left = new FormAttachment(0, 0);
		composite.setLayoutData(fd_composite);
		composite.setLayout(new FormLayout());

		final CTabFolder bindTabFolder = new CTabFolder(composite, SWT.NONE);
		FormData fd_tab = new FormData();
		// The tab folder starts 10 pixels below the top and fills the rest of the wrapper.
		fd_tab.top = new FormAttachment(0, 10);
		fd_tab.bottom = new FormAttachment(100, 0);
		fd_tab.left = new FormAttachment(0, 0);
		fd_tab.right = new FormAttachment(100, 0);
		bindTabFolder.setLayoutData(fd_tab);
		bindTabFolder.setSimple(false);
		ConfigGui.setControlProperties(this); // set control properties
		ConfigGui.setCTabFolderOption(bindTabFolder, 1); //set ctabfolder layout option
		
		final CTabItem bindTabItem = new CTabItem(bindTabFolder, SWT.NONE);
		bindTabItem.setText(this.messages.getString("Tab.BindingAndTreatment"));

		CTabItem processTabItem = new CTabItem(bindTabFolder, SWT.NONE);
		processTabItem.setText(this.messages.getString("Tab.InProcess"));

		CTabItem historyTabItem = new CTabItem(bindTabFolder, SWT.NONE);
		historyTabItem.setText(this.messages.getString("Tab.History"));
		
		// Makes the binding and treatment tab visible first. Its control is attached further down,
		// once the composite has been created.
		bindTabFolder.setSelection(0);

		// add binding composite
		BindingComposite bindCom = new BindingComposite(bindTabFolder, SWT.NONE);
		bindCom.setBackground(Config.getTheme().getBgBase());
		FormData fd_bindCom = new FormData();
		fd_bindCom.top = new FormAttachment(0, 10);
		fd_bindCom.left = new FormAttachment(0, 10);
		fd_bindCom.right = new FormAttachment(100, -10);
		fd_bindCom.bottom = new FormAttachment(100, -10);
		bindCom.setLayoutData(fd_bindCom);
		bindTabItem.setControl(bindCom);

		// add in process composite
		InProcessComposite processCom = new InProcessComposite(bindTabFolder, SWT.NONE);
		processCom.setBackground(Config.getTheme().getBgBase());
		FormData fd_processCom = new FormData();
		fd_processCom.top = new FormAttachment(0, 10);
		fd_processCom.left = new FormAttachment(0, 10);
		fd_processCom.right = new FormAttachment(100, -10);
		fd_processCom.bottom = new FormAttachment(100, -10);
		processCom.setLayoutData(fd_processCom);
		processTabItem.setControl(processCom);
		
		// add history composite
		HistoryComposite historyCom = new HistoryComposite(bindTabFolder, SWT.NONE);
		historyCom.setBackground(Config.getTheme().getBgBase());
		FormData fd_historyCom = new FormData();
		fd_historyCom.top = new FormAttachment(0, 10);
		fd_historyCom.left = new FormAttachment(0, 10);
		fd_historyCom.right = new FormAttachment(100, -10);
		fd_historyCom.bottom = new FormAttachment(100, -10);
		historyCom.setLayoutData(fd_historyCom);
		historyTabItem.setControl(historyCom);
	}

	/**
	 * Dispose
	 */
	public void dispose() {
		super.dispose();
	}

	/**
	 * Close the component and dispose its parent tab
	 * 
	 * @see com.lm.LmComponent#close()
	 */
	public int close() {
		// The flag is set before disposal, so isClosed already reports true while the widgets are
		// being torn down.
		this.closed = true;
		dispose();
		// The parent tab is disposed only if it is still alive. If something else has already
		// disposed it, close still succeeds and returns 1.
		if (!this.context.getParentTab().isDisposed()) {
			this.context.getParentTab().dispose();
		}
		return 1;

	}

	/**
	 * Check whether component closed or not
	 * 
	 * @see com.lm.LmComponent#isClosed()
	 */
	public boolean isClosed() {
		return this.closed;
	}

	public void show() {
		// The parent of the outer tab item is its tab folder. This selects our tab there and
		// scrolls the tab strip so the tab is visible.
		context.getParentTab().getParent().setSelection(context.getParentTab());
		context.getParentTab().getParent().showSelection();
	}

	/**
	 * Left empty, so the staff member's permissions change nothing in this component.
	 */
	public void updatePermission(Staff staff) {

	}

	public boolean checkDirty() {
		// Always reports no unsaved changes, so nothing here ever holds up closing.
		return false;
	}

}
