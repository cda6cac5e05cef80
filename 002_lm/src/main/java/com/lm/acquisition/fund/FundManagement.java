/*
 * Hosts fund administration as a component in the application's tab area. The constructor places a
 * view into the tab supplied by the context and fills it with a tab folder. That folder's one tab
 * holds a FiscalYearComposite. The LmComponent methods bring that tab forward, report its state
 * and dispose it.
 */
package com.lm.acquisition.fund;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.acquisition.fund.ui.FiscalYearComposite;
import com.lm.common.config.ConfigGui;
import com.lm.common.dboperator.bean.Staff;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class FundManagement implements LmComponent{
	private boolean closed = false;
	private LmComponentContext context;
	private Composite view;
	/*************widgets************/
	private CTabFolder tabFolder;
	private CTabItem fiscalYearTabItem;
	
	public FundManagement(Composite parent, LmComponentContext context) {
		this.context = context;
		view = new Composite(parent,SWT.NONE);
		// The view is attached to the context's tab right away, so the tab shows this content as
		// soon as the constructor ends.
		context.getParentTab().setControl(view);
		view.setLayout(new FormLayout());
		tabFolder = new CTabFolder(view, SWT.NONE);
		// Attaching all four edges at 0 and 100 percent makes the folder fill the whole view.
		FormData fd_tabFolder = new FormData();
		fd_tabFolder.top = new FormAttachment(0);
		fd_tabFolder.left = new FormAttachment(0);
		fd_tabFolder.bottom = new FormAttachment(100, 0);
		fd_tabFolder.right = new FormAttachment(100, 0);
		tabFolder.setLayoutData(fd_tabFolder);
		// Fiscal year Management
		this.fiscalYearTabItem = new CTabItem(tabFolder, SWT.NONE);
		fiscalYearTabItem.setText("Fiscal Year Management");
		content = new FiscalYearComposite(tabFolder, SWT.NONE);
		fiscalYearTabItem.setControl(content);
		// Selecting the single tab here means its content is visible without a click.
		tabFolder.setSelection(fiscalYearTabItem);
		
		// The ConfigGui calls come last, after every widget they act on has been created.
		ConfigGui.setControlProperties(view);
		ConfigGui.setCTabFolderOption(tabFolder, 1);
		
		
	}
	protected FiscalYearComposite content = null;
	
	@Override
	public void show() {
		// Selects this component's tab in the folder that owns it, then scrolls that folder so the
		// tab is visible.
		context.getParentTab().getParent().setSelection(context.getParentTab());
		context.getParentTab().getParent().showSelection();
	}

	@Override
	public boolean checkDirty() {
		return false;
	}

	@Override
	public boolean isClosed() {
		return false;
	}

	@Override
	public int close() {
		closed = true;
		if (closed) {
			if (!context.getParentTab().isDisposed()) {
				context.getParentTab().dispose();
			}
			return 1;
		}
		return -1;
	}

	@Override
	public void updatePermission(Staff staff) {
	}

}
