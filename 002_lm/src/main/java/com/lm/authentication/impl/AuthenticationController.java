/*
 * Assembles the authentication screen. It creates an AuthenticationView, fills its tab folder with
 * three or four workspace components depending on the staff's permission 307, and places the view
 * in the parent tab taken from the context. Tab changes and external calls to updateContent both
 * refresh the progress bar and the workspace under the selected tab, passing the
 * AuthenticationObject given at construction.
 */
package com.lm.authentication.impl;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.authentication.AuthenticationObject;
import com.lm.authentication.IAuthenticationComponent;
import com.lm.authentication.view.AuthenticationView;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.bean.Staff;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class AuthenticationController implements LmComponent{
	
	private LmComponentContext context = null;
	private boolean closed = false;
    private AuthenticationView authentication;
    private IAuthenticationComponent[] workspace;
    /**
     * Entry i names tab i; only the first workspace.length entries are used, so Collected is left
     * out without permission 307.
     */
    private String[] workspaceTabName = {"Signing", "Information", "Experience", "Collected"};
    private AuthenticationObject authenObject;
    
    public AuthenticationController(Composite cmpParent, LmComponentContext ctxContext, AuthenticationObject authenObj){
    	this.context = ctxContext;
    	this.authenObject = authenObj;
    	authentication = new AuthenticationView(cmpParent, SWT.NONE);
    	boolean hasCollectedPerm = LmSession.getCurrentStaff().checkPermission(307);
    	if(hasCollectedPerm == true){
    		workspace = new IAuthenticationComponent[4];
    	}else{
    		workspace = new IAuthenticationComponent[3];
    	}
    	/* Create All function components */
    	workspace[0] =  new AuthenticationSigning(authentication.getFolder()); // Signing
    	workspace[1] = new AuthenticationInformation(authentication.getFolder()); // Information
    	workspace[2] = new AuthenticationStaffWorkStat(authentication.getFolder()); // Experience
    	if(hasCollectedPerm == true){
    		workspace[3] = new AuthenticationStaffFineCollected(authentication.getFolder()); // Collected
    	}
    	
    	/* Tab setup */
    	for (int i = 0; i < workspace.length; i++) {
    		// Tabs are created in workspace order, so a folder selection index is also a workspace
    		// index, which updateContent relies on.
    		authentication.createTab(workspace[i].getComposite(), workspaceTabName[i]);
		}
    
    	this.context.getParentTab().setControl(authentication);
    	authentication.getFolder().addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent arg0)
            {
            	updateContent();
            }
        });
        /** Show the first workspace by default */
    	authentication.getFolder().setSelection(0);
    	// Selecting a tab in code does not fire the selection listener, so the first workspace is
    	// filled here by hand.
    	workspace[0].updateContent(this.authenObject);
    }
    
	@Override
	public void show() {
		// Brings this component forward by selecting its parent tab in that tab's folder and
		// scrolling it into view.
		context.getParentTab().getParent().setSelection(context.getParentTab());    
		context.getParentTab().getParent().showSelection();
	}

	@Override
	public int close() {
		return 1;
	}

	@Override
	public void updatePermission(Staff staff) {
		
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public boolean checkDirty() {
		return false;
	}
	
	/**
	 * update the content of an authentication workspace
	 * */
	public void updateContent(){
		// The index is -1 when no tab is selected; the progress bar is still updated from
		// getUsedSlot, but no workspace is.
		int currentTab = authentication.getFolder().getSelectionIndex();
		authentication.setProgressBar(authenObject.getUsedSlot());
		if(currentTab != -1){
			workspace[currentTab].updateContent(this.authenObject);
		}
		
	}
    

}
