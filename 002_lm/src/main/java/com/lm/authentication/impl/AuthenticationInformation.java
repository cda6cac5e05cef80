/*
 * Wraps an InformationView as one tab of the authentication screen; each refresh shows the current
 * staff held by the shared AuthenticationObject.
 */
package com.lm.authentication.impl;

import com.lm.authentication.AuthenticationObject;
import com.lm.authentication.IAuthenticationComponent;
import com.lm.authentication.view.InformationView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

public class AuthenticationInformation implements IAuthenticationComponent {
	private InformationView view;

	public AuthenticationInformation(CTabFolder ctabfolder){
		this.view = new InformationView(ctabfolder, SWT.NONE);
	}

	@Override
	public void updateContent(AuthenticationObject authentication) {		
		view.updateInformation(authentication.getCurrentStaff());
	}

	@Override
	public Composite getComposite() {
		return view;
	}
}
