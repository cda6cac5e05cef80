/*
 * Adds a status-marking control row to the inherited item search: a mark button, a "by" label and
 * a read-only staff combo. addContents creates these widgets and passes them, along with the
 * inherited table and item selection, to an ItemSearchForItemStatusChangeCompositeImpl. That impl
 * performs the marking and decides when the button is enabled. refreshMarkButtonLabel uses the
 * widgets and the impl that addContents creates, so it must run after addContents. It labels the
 * button for the status character, passes the status to the impl, refills the staff combo, and
 * selects the first staff entry or disables the button when the combo is empty.
 */
package com.lm.management.admin.itemstatus.ui;

import com.lm.circulation.common.ui.CommonSearch;
import com.lm.common.config.Config;
import com.lm.management.admin.itemstatus.ItemSearchForItemStatusChangeCompositeImpl;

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

public class ItemSearchForItemStatusChangeComposite extends CommonSearch {

	private ItemSearchForItemStatusChangeCompositeImpl 	myImpl;
	private Combo  			staffCombo;
	private Button			markButton;
	/**
	 * Only 'u', 'n', 'p', 'm' and 'l' get a button label. Any other value leaves the button text
	 * unchanged but is still passed to the impl.
	 */
	private char			statusToMark;

	/**
	 * Create the composite
	 * 
	 * @param parent Parent composite
	 * @param style Style
	 * @param statusToMask Status to mark the selected items with
	 * @wbp.parser.constructor
	 */
	public ItemSearchForItemStatusChangeComposite(
			Composite 	parent, 
			int 		style, 
			char 		statusToMask) {
		
		// The search is built for item records, type 'i'.
		super('i', parent, style);
		
		// The status is only stored here. It reaches the button and the impl when
		// refreshMarkButtonLabel runs.
		statusToMark = statusToMask;
	}

	/**
	 * Refresh the button label
	 */
	public void refreshMarkButtonLabel() {

		// Set the label
		if (statusToMark == 'u')			markButton.setText("&Mark as library use");
		else if (statusToMark == 'n')		markButton.setText("&Mark as non-circulation");
		else if (statusToMark == 'p')		markButton.setText("&Mark as repair");
		else if (statusToMark == 'm')		markButton.setText("&Mark as missing");
		else if (statusToMark == 'l')		markButton.setText("&Mark as lost");

		// Set the implementation
		myImpl.setStatusToMark(statusToMark);

		// Refresh the staff combo
		myImpl.fillStaffCombo();
		
		// Select the first item
		if (staffCombo.getItemCount() > 0) staffCombo.select(0);
		else markButton.setEnabled(false);
	}

	/**
	 * Add contents
	 */
	@Override
	public void addContents() {

		// Set layout to form layout
		setLayout(new FormLayout());

		// Resource bundle
		ResourceBundle messages = ResourceBundle.getBundle("com.lm.management.admin.itemstatus.message.MessagesBundleItemStatus",new Locale(Config.getLanguage(),Config.getCountry()));

		// Mark button

		markButton = new Button(this, SWT.FLAT);
		FormData formData_markButton = new FormData();
		// The button fills a 25 px row at the bottom and spans x 5 to 155, so it is 150 px wide.
		formData_markButton.top = new FormAttachment(100, -30);
		formData_markButton.bottom = new FormAttachment(100, -5);
		formData_markButton.left = new FormAttachment(0, 5);
		formData_markButton.right = new FormAttachment(0, 155);
		markButton.setLayoutData(formData_markButton);
		markButton.setBackground(Config.getTheme().getBgBase());
		markButton.setFont(Config.getTheme().getFontBold());
		// The button starts disabled. Only the impl's checks, verifySelection and enableAction can
		// turn it on.
		markButton.setEnabled(false);

		// By label

		final Label byLabel = new Label(this, SWT.NONE);
		byLabel.setBackground(Config.getTheme().getBgBase());
		byLabel.setFont(Config.getTheme().getFontText());
		final FormData formData_byLabel = new FormData();
		// The label sits 5 to 35 px right of the button, so it is 30 px wide, and it shares the
		// button's row.
		formData_byLabel.right = new FormAttachment(markButton, 35, SWT.RIGHT);
		formData_byLabel.top = new FormAttachment(markButton, 0, SWT.TOP);
		formData_byLabel.bottom = new FormAttachment(markButton, 0, SWT.BOTTOM);
		formData_byLabel.left = new FormAttachment(markButton, 5, SWT.RIGHT);
		byLabel.setLayoutData(formData_byLabel);
		byLabel.setText(messages.getString("ItemSearchForItemStatusChange.by"));

		// READ_ONLY means a staff entry can only be picked from the list that the impl's
		// fillStaffCombo supplies, never typed in.
		staffCombo = new Combo(this, SWT.READ_ONLY);
		staffCombo.setFont(Config.getTheme().getFontBold());
		final FormData formData_staffCombo = new FormData();
		formData_staffCombo.bottom = new FormAttachment(byLabel, 0, SWT.BOTTOM);
		formData_staffCombo.top = new FormAttachment(byLabel, 0, SWT.TOP);
		formData_staffCombo.left = new FormAttachment(byLabel, 5, SWT.RIGHT);
		// The combo starts 5 px after the label and is 200 px wide.
		formData_staffCombo.right = new FormAttachment(byLabel, 205, SWT.RIGHT);
		staffCombo.setLayoutData(formData_staffCombo);

		// Create implementation
		
		myImpl = new ItemSearchForItemStatusChangeCompositeImpl(parent.getShell());
		// parent, itemSelect and table are inherited from CommonSearch. The impl gets the parent's
		// shell for its dialogs.
		myImpl.setMarkButton(markButton);
		myImpl.setItemSelectInstance(itemSelect);
		myImpl.setStaffComboInstance(staffCombo);
		myImpl.setResourceBundleInstance(messages);
		myImpl.setTableInstance(table);
		
		// Add listeners
		markButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				myImpl.markButtonClick();
			}
		});
		
		staffCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Picking a different staff entry re-runs the impl's enable check for the mark
				// button.
				myImpl.checkEnableMarkButton();
			}
		});
	}

	@Override
	public void handleSelect() {
		
	}

	@Override
	public void verifySelection(boolean rowSelected) {
		// The rowSelected flag is not consulted. The impl's own check decides whether the button
		// is enabled.
		myImpl.checkEnableMarkButton();
	}
	
	@Override
	protected void enableAction(boolean status) {
		// Lets the inherited search code switch the mark button on or off directly.
		markButton.setEnabled(status);
	}
}
