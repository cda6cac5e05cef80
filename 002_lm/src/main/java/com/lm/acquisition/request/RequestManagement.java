/*
 * Assembles the request management screen: a tab folder fills the owning tab and holds four pages
 * for the requested, approved, quotation and history views, with captions from a localized message
 * bundle. The quotation page is supplied by a controller, and the other pages are composites
 * created directly. One selection listener on the folder reloads whichever page the user switches
 * to. close() disposes the owning tab, and updatePermission passes the staff member on to the
 * history view.
 */
package com.lm.acquisition.request;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.acquisition.request.approved.ApprovedRequestComposite;
import com.lm.acquisition.request.history.RequestHistoryComposite;
import com.lm.acquisition.request.quotation.QuotationManagementController;
import com.lm.acquisition.request.requested.RequestedManagamentComposite;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.dboperator.bean.Staff;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class RequestManagement implements LmComponent{
	private boolean closed = false;
	private LmComponentContext context;
	private ResourceBundle messages = null;	
	private Composite mainComposite;
	private RequestedManagamentComposite comRequested;
	private ApprovedRequestComposite comApprove;
	private RequestHistoryComposite comHistory;
	private TabFolder tabFolder;
	private TabItem tabRequested;
	private TabItem tabApprove;
	private TabItem tabQuotation;
	private TabItem tabHistory;
	private QuotationManagementController quotationController;
	
	public RequestManagement(Composite parent, LmComponentContext context){
		this.context = context;
		// getBundle and the getString calls below throw MissingResourceException if the bundle, or
		// any Tab.* key, is absent for Config.getLocale().
		messages = ResourceBundle.getBundle("com.lm.acquisition.request.message.ResourceBundle", Config.getLocale());
		
		mainComposite = new Composite(parent, SWT.NONE);
		context.getParentTab().setControl(mainComposite);
		mainComposite.setLayout(new FormLayout());
		
		tabFolder = new TabFolder(mainComposite, SWT.NONE);
		FormData fd_tabFolder = new FormData();
		fd_tabFolder.bottom = new FormAttachment(100, -5);
		fd_tabFolder.right = new FormAttachment(100, -5);
		fd_tabFolder.top = new FormAttachment(0, 5);
		fd_tabFolder.left = new FormAttachment(0, 5);
		tabFolder.setLayoutData(fd_tabFolder);
		
		tabRequested = new TabItem(tabFolder, SWT.NONE);
		tabRequested.setText(messages.getString("Tab.Request"));
		comRequested = new RequestedManagamentComposite(tabFolder, SWT.NONE);
		tabRequested.setControl(comRequested);
		
		tabApprove = new TabItem(tabFolder, SWT.NONE);
		tabApprove.setText(messages.getString("Tab.ApproveRequest"));
		comApprove = new ApprovedRequestComposite(tabFolder, SWT.NONE);
		tabApprove.setControl(comApprove);		

		// The controller builds its own view under tabFolder; that view becomes the quotation
		// tab's control and the child reference registered below.
		quotationController = new QuotationManagementController(tabFolder);
		tabQuotation = new TabItem(tabFolder, SWT.NONE);
		tabQuotation.setText(messages.getString("Tab.Quotation"));
		tabQuotation.setControl(quotationController.getQuotationView());
		
		tabHistory = new TabItem(tabFolder, SWT.NONE);
		tabHistory.setText(messages.getString("Tab.History"));
		comHistory = new RequestHistoryComposite(tabFolder, SWT.NONE);
		tabHistory.setControl(comHistory);
		
		context.addChildReference(comRequested);
		context.addChildReference(tabQuotation.getControl());
		context.addChildReference(comHistory);
		
		// The listener is added only after every tab item and view exists, because it compares
		// against these fields and calls into them.
		addSelectionListener();
		context.getParentTab().setControl(mainComposite);
		ConfigGui.setControlProperties(mainComposite);
	}
	
	/**
	 * Exposes the same bundle that supplies the tab captions, loaded for Config.getLocale().
	 */
	public ResourceBundle getResourceBundle(){
		return messages;
	}
	
	private void addSelectionListener(){
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Tab items are compared by identity; the final else handles the history tab and
				// any other item the folder reports.
				if (e.item == tabRequested) {
					comRequested.refreshTable();
				}else if (e.item == tabApprove){
					comApprove.refreshTable();
				}else if (e.item == tabQuotation) {
					quotationController.retrieveData();
					quotationController.refreshTableData();
				}else{
					comHistory.refreshTable();
				}
			}
		});
	}
	
	@Override
	public void show() {
		// Brings the owning tab to the front of its parent folder and scrolls it into view.
		context.getParentTab().getParent().setSelection(context.getParentTab());	
		context.getParentTab().getParent().showSelection();			
	}

	@Override
	public int close() {
		closed = true;
		if (closed == true){
			if (context.getParentTab().isDisposed() == false) {
				context.getParentTab().dispose();
			}
			return 1;
		}
		return -1;			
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
	public void updatePermission(Staff staff) {
		// Only the history view receives the staff member; the other pages are left as they are.
		comHistory.updatePermission(staff);
	}
}
