/*
 * Main staff view: a button panel docked along the bottom and two panes, staff and related,
 * stacked in the same area above it. showStaff and showRelated switch between the panes by
 * visibility. The table and button getters delegate to the panes and the panel, so callers never
 * hold those children directly.
 */
package com.lm.management.staff;

import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.CommonMessage;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class StaffManagementComposite extends Composite {
	
	private StaffComposite comStaff;
	private StaffRelatedComposite comRelated;
	private StaffManagementPanel panel;
	
	public StaffManagementComposite(Composite parent) {
		super(parent, SWT.NONE);
		
		FormLayout fl_stafMgmComp = new FormLayout();
		setLayout(fl_stafMgmComp);
		
		// One staff message bundle is shared by both panes.
		ResourceBundle messages = CommonMessage.getStaffMessages();
		
		panel = new StaffManagementPanel(this);
		
		FormData form_panel = new FormData();
		form_panel.bottom = new FormAttachment(100, -5);
		form_panel.right = new FormAttachment(100, -5);
		// The panel is 34 pixels high, from 39 to 5 pixels above the bottom edge, and spans the
		// width with 5 pixel margins.
		form_panel.top = new FormAttachment(100, -39);
		form_panel.left = new FormAttachment(0, 5);
		panel.setLayoutData(form_panel);
		
		comStaff = new StaffComposite(this, messages);
		
		FormData form_comStaff = new FormData();
		// Both panes fill the same rectangle ending 5 pixels above the panel, so only the visible
		// one is seen.
		form_comStaff.bottom = new FormAttachment(panel, -5, SWT.TOP);
		form_comStaff.right = new FormAttachment(100, -5);
		form_comStaff.top = new FormAttachment(0, 5);
		form_comStaff.left = new FormAttachment(0, 5);
		comStaff.setLayoutData(form_comStaff);
		
		comRelated = new StaffRelatedComposite(this, messages);
		
		FormData form_comRelated = new FormData();
		form_comRelated.bottom = new FormAttachment(panel, -5, SWT.TOP);
		form_comRelated.right = new FormAttachment(100, -5);
		form_comRelated.top = new FormAttachment(0, 5);
		form_comRelated.left = new FormAttachment(0, 5);
		comRelated.setLayoutData(form_comRelated);
		
		ConfigGui.setControlProperties(this);
		
		// Header fonts are set after the shared control properties have been applied to the whole
		// tree.
		comStaff.setHeaderFont();
		comRelated.setHeaderFont();
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Empty override turns off SWT's check that rejects subclassing this widget.
	 */
	protected void checkSubclass() {
	}

	void showStaff() {
		comStaff.setVisible(true);
		comRelated.setVisible(false);
	}

	void showRelated() {
		comRelated.setVisible(true);
		comStaff.setVisible(false);
	}
	
	Table getTableStaff() {
		return comStaff.getTableStaff();
	}
	
	Table getTablePermission() {
		return comStaff.getTablePermission();
	}
	
	Table getTableGroupCustom() {
		return comRelated.getTableGroup();
	}
	
	Table getTablePermissionCustom() {
		return comRelated.getTablePermission();
	}
	
	/**
	 * Delegates to the panel, where an unknown code yields the Add button.
	 */
	Button getButton(int buttonIndicator) {
		return panel.getButton(buttonIndicator);
	}
}
