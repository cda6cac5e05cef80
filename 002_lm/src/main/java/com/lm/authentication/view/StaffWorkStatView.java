/*
 * Fills itself with one StaffWorkStatistic composite, set 5 pixels in from every edge, then
 * applies the configured base background and control properties to its children. updateInformation
 * passes the chosen staff to that composite, so its statistics change only when a caller invokes
 * that method.
 */
package com.lm.authentication.view;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.dboperator.bean.Staff;
import com.lm.management.staff.common.StaffWorkStatistic;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class StaffWorkStatView extends Composite {
	private StaffWorkStatistic statView;

	public StaffWorkStatView(Composite parent, int style) {
		super(parent, style);
		// The FormData attachments below only take effect because this composite uses a
		// FormLayout.
		this.setLayout(new FormLayout());

		statView = new StaffWorkStatistic(this, SWT.NONE);
		FormData statView_form = new FormData();
		statView_form.top = new FormAttachment(0, 5);
		statView_form.left = new FormAttachment(0, 5);
		statView_form.bottom = new FormAttachment(100, -5);
		statView_form.right = new FormAttachment(100, -5);
		statView.setLayoutData(statView_form);
		statView.setLayout(new FormLayout());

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
	 * Updates the information.
	 * 
	 * @param staff
	 */
	public void updateInformation(Staff staff) {
		// This view keeps no copy of the staff; the statistic composite gets each update directly.
		statView.updateContents(staff);
	}

	/**
	 * Apply the default theme with its elements to the view
	 */
	protected void changeTheme() {
		this.setBackground(Config.getTheme().getBgBase());
		// This runs last in the constructor, after statView exists, so the children list it
		// receives includes the statistic composite.
		ConfigGui.setControlProperties(this.getChildren());
	}
}
