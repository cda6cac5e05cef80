/*
 * Adds a recall control row below the item search: a Recall button, a "by" label and a read-only
 * staff combo. addContents builds these widgets and passes them, together with the inherited
 * selected-item array, table and general search, to ItemSearchForRecallImpl, which runs all
 * queries and updates. The button starts disabled, and its state is recomputed whenever a staff
 * member is chosen or the selection is verified. verifySelection uses myImpl, which is created in
 * addContents, so addContents must run first.
 */
package com.lm.management.admin.adminsettings.task.recallitem;

import com.lm.circulation.common.ui.CommonSearch;
import com.lm.common.config.Config;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ItemSearchForRecall extends CommonSearch {
	private Button recallButton;
	private Combo staffCombo;
	private ResourceBundle messages;
	/**
	 * Created in addContents; every listener and override below calls through it.
	 */
	private ItemSearchForRecallImpl myImpl;

	public ItemSearchForRecall(Composite parent, int style) {
		super('i', parent, style);
	}

	@Override
	public void addContents() {

		setLayout(new FormLayout());
		// Loaded before the label text is set and before the bundle is handed to myImpl.
		messages = ResourceBundle.getBundle(
				"com.lm.management.admin.adminsettings.task.recallitem.message.MessagesBundle",
				new Locale(Config.getLanguage(), Config.getCountry()));

		// CREATE Recall Button
		recallButton = new Button(this, SWT.FLAT);
		FormData formData_recallButton = new FormData();
		// Pins the button to the bottom edge, 30 px above it to 5 px above it, from x = 5 to x =
		// 155. That makes it 150 px wide and 25 px tall.
		formData_recallButton.top = new FormAttachment(100, -30);
		formData_recallButton.bottom = new FormAttachment(100, -5);
		formData_recallButton.left = new FormAttachment(0, 5);
		formData_recallButton.right = new FormAttachment(0, 5 + 150);
		recallButton.setLayoutData(formData_recallButton);
		recallButton.setBackground(Config.getTheme().getBgBase());
		recallButton.setFont(Config.getTheme().getFontBold());
		recallButton.setText("&Recall");
		recallButton.setEnabled(false);

		Label byLabel = new Label(this, SWT.NONE);
		byLabel.setBackground(Config.getTheme().getBgBase());
		byLabel.setFont(Config.getTheme().getFontText());
		FormData formData_byLabel = new FormData();
		// The label runs from 5 px to 35 px right of the button, so it is 30 px wide, and it
		// shares the button's top and bottom.
		formData_byLabel.right = new FormAttachment(recallButton, 35, SWT.RIGHT);
		formData_byLabel.top = new FormAttachment(recallButton, 0, SWT.TOP);
		formData_byLabel.bottom = new FormAttachment(recallButton, 0, SWT.BOTTOM);
		formData_byLabel.left = new FormAttachment(recallButton, 5, SWT.RIGHT);
		byLabel.setLayoutData(formData_byLabel);
		byLabel.setText(messages.getString("ItemSearchForRecall.by"));

		staffCombo = new Combo(this, SWT.READ_ONLY);
		staffCombo.setFont(Config.getTheme().getFontBold());
		FormData formData_staffCombo = new FormData();
		formData_staffCombo.bottom = new FormAttachment(byLabel, 0, SWT.BOTTOM);
		formData_staffCombo.top = new FormAttachment(byLabel, 0, SWT.TOP);
		formData_staffCombo.left = new FormAttachment(byLabel, 5, SWT.RIGHT);
		// The combo runs from 5 px to 205 px right of the label, so it is 200 px wide, and it
		// shares the label's height.
		formData_staffCombo.right = new FormAttachment(byLabel, 205, SWT.RIGHT);
		staffCombo.setLayoutData(formData_staffCombo);

		// myImpl holds references to these same widgets, so it enables the button and reads the
		// combo directly.
		myImpl = new ItemSearchForRecallImpl(parent.getShell());
		myImpl.setItemSelect(itemSelect);
		myImpl.setMessage(messages);
		myImpl.setTableInstance(table);
		myImpl.setRecallButtonInstance(recallButton);
		myImpl.setStaffCombo(staffCombo);
		myImpl.setGeneralSearchInstance(generalSearch);
		// Must come after setStaffCombo and setMessage, because filling adds entries to that combo
		// and reports errors with the shell.
		myImpl.fillStaffCombo();

		recallButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				myImpl.recallButtonClick();
			}
		});

		staffCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
					// Choosing a staff member may enable the button if a recallable item is
					// selected.
					myImpl.checkEnableRecallButton();
			}
		});

	}

	@Override
	public void handleSelect() {

	}

	@Override
	public void verifySelection(boolean b) {
			myImpl.checkEnableRecallButton();
	}

	@Override
	protected void enableAction(boolean b) {
		// Sets the button directly, without the status and staff checks done in
		// checkEnableRecallButton.
		recallButton.setEnabled(b);
	}

}
