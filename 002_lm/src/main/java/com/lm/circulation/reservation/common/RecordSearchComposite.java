/*
 * Search panel for reservations: it adds one action button to the inherited search view and reads
 * fields of the selected row according to the record type. The row is held in the inherited
 * itemSelect array, and each getter picks its column by recordType. addContents creates the action
 * button, so it must run before setActionButtonText, addActionButtonListener, verifySelection or
 * enableAction are used.
 */
package com.lm.circulation.reservation.common;

import com.lm.circulation.common.ui.CommonSearch;
import com.lm.common.config.Config;
import com.lm.common.dboperator.ItemStatusOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

class RecordSearchComposite extends CommonSearch {
	
	private Button actionButton;

	public RecordSearchComposite(Composite parent, int style, char recordType) {
		
		
		super(recordType, parent, style, "", 5);
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * The empty override stops SWT from rejecting this subclass of a framework widget.
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * add GUI contents 
	 */
	public void addContents() {
		
		this.setLayout(new FormLayout());
		
		actionButton = new Button(this, SWT.FLAT);
		actionButton.setFont(Config.getTheme().getFontBold());
		FormData fd_actionButton = new FormData();
		// Fixed pixel placement: 100 px wide from x 10 to 110 and 24 px tall from y 369 to 393.
		fd_actionButton.top = new FormAttachment(0, 369);
		fd_actionButton.bottom = new FormAttachment(0, 393);
		fd_actionButton.right = new FormAttachment(0, 110);
		fd_actionButton.left = new FormAttachment(0, 10);
		actionButton.setLayoutData(fd_actionButton);
		actionButton.setText("&Hold");

	}
	
	

	/**
	 * set button text
	 * 
	 * @param text
	 */
	public void setActionButtonText(String text) {
		// Null or empty text is ignored and the button keeps its current label, which is "&Hold"
		// after addContents.
		if (text != null && text.length() > 0) {
			actionButton.setText(text);
		}
	}

	/**
	 * add button listener
	 * 
	 * @param adapter
	 */
	public void addActionButtonListener(SelectionAdapter adapter) {		
		actionButton.addSelectionListener(adapter);
	}
	

	/**
	 * return the id of the record selected
	 * 
	 * @return record Id
	 */
	public int getSelectedRecordId() {
		int recordId;
		// Types 'b' and 'l' both read the bib id column, and an unknown type gives -1;
		// Integer.parseInt throws NumberFormatException if the cell is not numeric.
		if (recordType == 'b') {
			recordId = Integer.parseInt(itemSelect[BIB_COLUMN_BIBID]);
		} else if (recordType == 'i') {
			recordId = Integer.parseInt(itemSelect[ITEM_COLUMN_ITEMID]);
		} else if (recordType == 'p') {
			recordId = Integer.parseInt(itemSelect[PTN_COLUMN_PATRONID]);
		} else if (recordType == 'l') {
			recordId = Integer.parseInt(itemSelect[BIB_COLUMN_BIBID]);
		} else {
			recordId = -1;
		}
		return recordId;
	}
	

	/**
	 * return Location Id
	 * 
	 * @return LocationId
	 */
	public String getSelectedLocId() {

		String LocId = "";
		// Only item records carry a location; every other type returns the empty string.
		if (recordType == 'i') {
			LocId = itemSelect[ITEM_COLUMN_LOCID];
		}
		return LocId;
	}
	
	/**
	 * return Item Status
	 * 
	 * @return status
	 */
	public char getSelectedItemStatus() {
		// A missing or empty status returns a space without calling ItemStatusOperator.
		if (itemSelect[ITEM_COLUMN_FULL_STATUS] != null && itemSelect[ITEM_COLUMN_FULL_STATUS].length() > 0) {
			return ItemStatusOperator.getItemStatusChar(itemSelect[ITEM_COLUMN_FULL_STATUS]);
		} else {
			return ' ';
		}
	}

	/**
	 * return title information
	 * 
	 * @return title
	 */
	public String getTitle() {
		String title;
		if (recordType == 'b') {
			title = itemSelect[BIB_COLUMN_DISPLAY];
		} else if (recordType == 'i') {
			title = itemSelect[ITEM_COLUMN_TITLE];
		} else if (recordType == 'l') {
			title = itemSelect[BIB_COLUMN_DISPLAY];
		} else if (recordType == 'p') {
			// For patrons the returned title is the patron's name; an unrecognised type gives the
			// empty string.
			title = itemSelect[PTN_COLUMN_NAME];
		} else {
			title = "";
		}
		return title;
	}

	@Override
	public void handleSelect() {
	}

	@Override
	public void verifySelection(boolean b) {
		// This method and enableAction both only switch the action button's enabled state.
		actionButton.setEnabled(b);

	}

	@Override
	protected void enableAction(boolean enabled) {
		actionButton.setEnabled(enabled);		
	}

}
