package com.lm.serials.bindery.ui;

import com.lm.serials.checkin.ui.CopySearchDialog;
import com.lm.serials.checkin.ui.SerialCopySearch;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * The bindery's CopySearchDialog: it shows SerialBindingSearch. With record type 'c' it picks a
 * check-in record (open() returns its id, getUnitType() its unit type); with 'i' it picks an item
 * (open() returns the item id). open() returns 0 when none was chosen.
 */
public class SerialSearchDialog extends CopySearchDialog {

	public SerialSearchDialog(Shell parent, String dlgTitle, String actionText, char recType) {
		super(parent, dlgTitle, actionText, recType);
	}

	protected SerialCopySearch createSearch(Shell shell, char recType) {
		return new SerialBindingSearch(shell, SWT.NONE, "", recType);
	}
}
