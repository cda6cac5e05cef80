/*
 * Adds an Action button to the inherited serial copy search that picks the highlighted record and
 * closes the window. Two record types are handled: item rows ('i') and check-in rows ('c').
 * verifySelection enables the button only for acceptable rows, and the button handler copies the
 * selected row's ID into recordId, plus the unit type for check-in rows. Callers read the result
 * through getRecordId and getUnitType after the window has closed.
 */
package com.lm.serials.bindery.ui;

import com.lm.common.config.Config;
import com.lm.common.dboperator.ItemStatusOperator;
import com.lm.serials.checkin.ui.SerialCopySearch;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SerialBindingSearch extends SerialCopySearch {

	private Button actionBtn;
	/**
	 * Stays 0 unless Action is pressed, which lets the caller tell a cancelled search from a
	 * chosen record.
	 */
	private int recordId = 0;
	/**
	 * Item rows never change this field, so after choosing an item the caller still sees 'b'.
	 */
	private char unitType = 'b';

	public SerialBindingSearch(Composite parent, int style, String text, char recType) {
		super(parent, style, text, recType);
	}

	public void addContents() {
		this.setLayout(new FormLayout());

		this.actionBtn = new Button(this, SWT.FLAT);
		FormData formData_checkoutBtn = new FormData();
		// Fixed placement: from 369 to 393 pixels down, and from 10 to 110 pixels across. The
		// ampersand makes Alt+A the button's mnemonic.
		formData_checkoutBtn.top = new FormAttachment(0, 369);
		formData_checkoutBtn.bottom = new FormAttachment(0, 393);
		formData_checkoutBtn.right = new FormAttachment(0, 110);
		formData_checkoutBtn.left = new FormAttachment(0, 10);
		this.actionBtn.setFont(Config.getTheme().getFontBold());
		this.actionBtn.setLayoutData(formData_checkoutBtn);
		this.actionBtn.setText("&Action");
		
		this.addListener();
	}

	private void addListener() {
		this.actionBtn.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				if (recordType == 'i') {
					// parseInt throws NumberFormatException if the ID column is empty or not
					// numeric. The button is meant to be enabled only after a valid row has been
					// selected.
					recordId = Integer.parseInt(itemSelect[ITEM_COLUMN_ITEMID]);
				} else if (recordType == 'c') {
					recordId = Integer.parseInt(itemSelect[CHKIN_COLUMN_CHKINID]);
					unitType = itemSelect[CHKIN_COLUMN_UNIT_TYPE].charAt(0);
				}
				// Closing the shell ends the search. The caller then reads the fields set just
				// above.
				getShell().close();
			}
		});
	}
	
	public void setActionButtonText(String text) {
		this.actionBtn.setText(text);
	}

	public void handleSelect() {

	}

	public void verifySelection(boolean b) {
		// check if the selected check-in record has "b" value in the unit_type column
		if (this.recordType == 'c') {
			// A check-in row qualifies only if its unit type starts with 'b'. For example, unit
			// type "b..." enables the button and "i..." disables it. charAt(0) requires the column
			// to be non-empty.
			if (b && this.itemSelect[CHKIN_COLUMN_UNIT_TYPE].charAt(0) == 'b') {
				enableAction(true);
			} else {
				enableAction(false);
			}
		} else if (this.recordType == 'i') {
			// An item row qualifies only if the status letter taken from its full status is not on
			// the excluded list.
			if (b && isItemStatusValid(ItemStatusOperator.getItemStatusChar(this.itemSelect[ITEM_COLUMN_FULL_STATUS]))) {
				enableAction(true);
			} else {
				enableAction(false);
			}

		}
	}
	
	protected void enableAction(boolean enabled) {
		this.actionBtn.setEnabled(enabled);
	}

	public int getRecordId() {
		return this.recordId;
	}

	public char getUnitType() {
		return this.unitType;
	}
	
	/**
	 * Builds the excluded list on every call. The char argument is autoboxed for contains, so 'a'
	 * returns true and 'f' returns false.
	 */
	private boolean isItemStatusValid(char itemstatus) {

		ArrayList<Character> invalidStatus = new ArrayList<Character>();
		invalidStatus.add(Character.valueOf('f'));
		invalidStatus.add(Character.valueOf('g'));
		invalidStatus.add(Character.valueOf('h'));
		invalidStatus.add(Character.valueOf('i'));
		invalidStatus.add(Character.valueOf('j'));
		invalidStatus.add(Character.valueOf('l'));
		invalidStatus.add(Character.valueOf('m'));
		invalidStatus.add(Character.valueOf('o'));
		invalidStatus.add(Character.valueOf('p'));
		invalidStatus.add(Character.valueOf('r'));
		invalidStatus.add(Character.valueOf('s'));
		invalidStatus.add(Character.valueOf('i'));
		
		if (invalidStatus.contains(itemstatus)) { // exclude items that are in one of these statuses	
			return false;
		} else {
			return true;
		}
	}
}
