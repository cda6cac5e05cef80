/*
 * Lays out a staff screen as a header label above two bordered tables: staff on the left half and
 * permissions with check boxes on the right. The constructor creates all widgets, takes the column
 * headers from the given bundle, and sets up a sorter on the staff table. Callers in the package
 * fill both tables through the two getters. setHeaderFont is separate from construction, so the
 * header keeps the default font until it is called.
 */
package com.lm.management.staff;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.TableSortColumn;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Staff management's overview.
 */
class StaffComposite extends Composite
{
	private TableColumn tcStaffId, tcStaffTitle, tcStaffLogin;
	private TableColumn tcPermissionId, tcPermissionDesc, tcPermissionScope;
	
	private Table tablePermission, tableStaff;
	private Label labelHeader;
	
	StaffComposite(Composite parent, ResourceBundle messages)
	{
		super(parent, SWT.NONE);
		
		setLayout(new FormLayout());
		
		labelHeader = new Label(this, SWT.NONE);
		FormData form_labelHeader = new FormData();
		form_labelHeader.bottom = new FormAttachment(0, 30);
		// Numerator 50 over denominator 100 with offset -3 ends the header and the staff table at
		// the middle of the composite, just before the 5-pixel gap that starts the permission
		// table.
		form_labelHeader.right = new FormAttachment(50, 100, -3);
		form_labelHeader.top = new FormAttachment(0, 5);
		form_labelHeader.left = new FormAttachment(0, 5);
		labelHeader.setLayoutData(form_labelHeader);
		
		tableStaff = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		FormData form_tableStaff = new FormData();
		form_tableStaff.bottom = new FormAttachment(100, -5);
		form_tableStaff.right = new FormAttachment(50, 100, -3);
		form_tableStaff.top = new FormAttachment(labelHeader, 5, SWT.BOTTOM);
		form_tableStaff.left = new FormAttachment(0, 5);
		tableStaff.setLayoutData(form_tableStaff);
		tableStaff.setLinesVisible(true);
		tableStaff.setHeaderVisible(true);

		tablePermission = new Table(this, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION);
		FormData form_tablePermission = new FormData();
		form_tablePermission.bottom = new FormAttachment(100, -5);
		form_tablePermission.right = new FormAttachment(100, -5);
		// Tying the top to the staff table makes both tables start at the same height below the
		// header.
		form_tablePermission.top = new FormAttachment(tableStaff, 0, SWT.TOP);
		form_tablePermission.left = new FormAttachment(tableStaff, 5, SWT.RIGHT);
		
		tcStaffId = new TableColumn(tableStaff, SWT.NONE);
		tcStaffId.setWidth(70);
		tcStaffId.setText(messages.getString("COLUMN_ID"));
		
		tcStaffTitle = new TableColumn(tableStaff, SWT.NONE);
		tcStaffTitle.setWidth(100);
		tcStaffTitle.setText(messages.getString("COLUMN_HONORIFIC"));
		
		tcStaffLogin = new TableColumn(tableStaff, SWT.NONE);
		tcStaffLogin.setWidth(258);
		tcStaffLogin.setText(messages.getString("COLUMN_LOGIN"));
		
		// The sorter is prepared on the staff table with 0 as its second argument. Column 0 is
		// registered through setColumnDigit, and columns 1 and 2 through setColumnText.
		TableSortColumn sorter = TableSortColumn.prepareSortTable(tableStaff, 0);
		sorter.setColumnDigit(0);
		sorter.setColumnText(1);
		sorter.setColumnText(2);
		
		// The permission table's layout data is built above but applied only here; FormLayout
		// reads it when laying out, so the later assignment is enough.
		tablePermission.setLayoutData(form_tablePermission);
		tablePermission.setLinesVisible(true);
		tablePermission.setHeaderVisible(true);
		
		tcPermissionId = new TableColumn(tablePermission, SWT.NONE);
		tcPermissionId.setWidth(70);
		tcPermissionId.setText(messages.getString("COLUMN_ID"));
		
		tcPermissionDesc = new TableColumn(tablePermission, SWT.NONE);
		tcPermissionDesc.setWidth(309);
		// The header joins two bundle strings with no separator between them.
		tcPermissionDesc.setText(messages.getString("COLUMN_DESCRIPTION")+messages.getString("DSP_TITLE"));
		
		tcPermissionScope = new TableColumn(tablePermission, SWT.NONE);
		tcPermissionScope.setWidth(50);
		tcPermissionScope.setText(messages.getString("COLUMN_SCOPE"));
		
		labelHeader.setText(messages.getString("TITLE_STAFF"));
	}

	@Override
	public void dispose()
	{
		// Adds nothing beyond Composite's dispose, which also disposes the child tables and the
		// label.
		super.dispose();
	}
	
	protected void checkSubclass()
	{
		//Disable the check that prevents subclassing of SWT components.
	}

	/**
	 * Getting permission view for management.
	 */
	final Table getTablePermission()
	{
		return tablePermission;
	}

	/**
	 * Getting staffs view for management.
	 */
	final Table getTableStaff()
	{
		return tableStaff;
	}

	/**
	 * Applies the theme's header font to the header label only; the tables keep their own fonts.
	 */
	void setHeaderFont()
	{
		labelHeader.setFont(Config.getTheme().getFontHeader());
	}
}
