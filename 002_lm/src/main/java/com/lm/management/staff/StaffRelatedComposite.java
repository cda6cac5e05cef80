/*
 * Builds a panel with a header label over two side-by-side tables: groups on the left half and
 * permissions on the right half, each with an ID column and a description column. All visible text
 * comes from the given resource bundle, so a missing key makes the constructor throw. The tables
 * are created empty, and callers fill them through the two getters. The header keeps its default
 * font until setHeaderFont is called, which applies the theme's header font from Config.
 */
package com.lm.management.staff;

import com.lm.common.config.Config;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

class StaffRelatedComposite extends Composite {
	private TableColumn tcGroupId;
	private TableColumn tcGroupName;
	private TableColumn tcPermissionId;
	private TableColumn tcPermissionDesc;
	private Table tablePermission;
	private Table tableGroup;
	private Label labelHeader;

	StaffRelatedComposite(Composite parent, ResourceBundle messages) {
		super(parent, SWT.NONE);
		setLayout(new FormLayout());
		labelHeader = new Label(this, SWT.NONE);
		FormData form_labelHeader = new FormData();
		// The header is a fixed strip from 5 to 30 px down, and its right edge sits 3 px left of
		// the middle (50/100 of the width), so it shares the left half with the group table.
		form_labelHeader.bottom = new FormAttachment(0, 30);
		form_labelHeader.right = new FormAttachment(50, 100, -3);
		form_labelHeader.top = new FormAttachment(0, 5);
		form_labelHeader.left = new FormAttachment(0, 5);
		labelHeader.setLayoutData(form_labelHeader);
		tableGroup = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		FormData form_tableGroup = new FormData();
		// The group table runs from 5 px below the header to 5 px above the bottom, and its right
		// edge matches the header's mid-width edge.
		form_tableGroup.bottom = new FormAttachment(100, -5);
		form_tableGroup.right = new FormAttachment(50, 100, -3);
		form_tableGroup.top = new FormAttachment(labelHeader, 5, SWT.BOTTOM);
		form_tableGroup.left = new FormAttachment(0, 5);
		tableGroup.setLayoutData(form_tableGroup);
		tableGroup.setLinesVisible(true);
		tableGroup.setHeaderVisible(true);
		tablePermission = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		FormData form_tablePermission = new FormData();
		form_tablePermission.bottom = new FormAttachment(100, -5);
		form_tablePermission.right = new FormAttachment(100, -5);
		// The permission table lines up its top with the group table and starts 5 px right of it,
		// so it takes the right half down to a 5 px margin.
		form_tablePermission.top = new FormAttachment(tableGroup, 0, SWT.TOP);
		form_tablePermission.left = new FormAttachment(tableGroup, 5, SWT.RIGHT);
		tcGroupId = new TableColumn(tableGroup, SWT.NONE);
		tcGroupId.setWidth(70);
		tcGroupId.setText(messages.getString("COLUMN_ID"));
		tcGroupName = new TableColumn(tableGroup, SWT.NONE);
		tcGroupName.setWidth(358);
		// The caption joins two bundle strings with no separator, so any space must come from the
		// bundle text itself.
		tcGroupName.setText(messages.getString("COLUMN_DESCRIPTION") + messages.getString("DSG_TITLE"));
		tablePermission.setLayoutData(form_tablePermission);
		tablePermission.setLinesVisible(true);
		tablePermission.setHeaderVisible(true);
		tcPermissionId = new TableColumn(tablePermission, SWT.NONE);
		tcPermissionId.setWidth(70);
		tcPermissionId.setText(messages.getString("COLUMN_ID"));
		tcPermissionDesc = new TableColumn(tablePermission, SWT.NONE);
		tcPermissionDesc.setWidth(359);
		tcPermissionDesc.setText(messages.getString("COLUMN_DESCRIPTION") + messages.getString("DSP_TITLE"));
		labelHeader.setText(messages.getString("TITLE_STAFFRELATED"));
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * An empty override disables SWT's subclass check for this Composite subclass.
	 */
	protected void checkSubclass() {
	}

	final Table getTableGroup() {
		return tableGroup;
	}

	final Table getTablePermission() {
		return tablePermission;
	}

	/**
	 * This is not called by the constructor, so until it runs the header uses the default label
	 * font.
	 */
	void setHeaderFont() {
		labelHeader.setFont(Config.getTheme().getFontHeader());
	}
}
