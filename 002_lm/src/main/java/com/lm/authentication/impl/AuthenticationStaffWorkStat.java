/*
 * Supplies the Experience tab of the authentication screen around a StaffWorkStatView. Each
 * refresh passes the view a new Staff from Staff.createInstance, given the current staff through
 * setValue, rather than that staff object itself.
 */
package com.lm.authentication.impl;

import com.lm.authentication.AuthenticationObject;
import com.lm.authentication.IAuthenticationComponent;
import com.lm.authentication.view.StaffWorkStatView;
import com.lm.common.dboperator.bean.Staff;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

public class AuthenticationStaffWorkStat implements IAuthenticationComponent {
	private StaffWorkStatView view;

	public AuthenticationStaffWorkStat(CTabFolder ctabfolder){
		this.view = new StaffWorkStatView(ctabfolder, SWT.NONE);
	}

	@Override
	public void updateContent(AuthenticationObject authentication) {
		Staff staff = Staff.createInstance();
		staff.setValue(authentication.getCurrentStaff());	
		view.updateInformation(staff);
	}

	@Override
	public Composite getComposite(){
		return view;
	}

}
