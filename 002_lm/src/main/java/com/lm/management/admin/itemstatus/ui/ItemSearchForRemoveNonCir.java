/*
 * Shows a search panel where the user picks an item and clears its non-circulating status. The
 * superclass fills itemSelect with the selected row's columns, and both verifySelection and the
 * Unmark listener read it. verifySelection enables Unmark only when that row's status character is
 * 'n'. On click, the listener parses the item id and requires a location of at least three
 * characters. It then passes the first three characters and 'n' to impl.unmarkOperation, and
 * closes the dialog only when that returns 1.
 */
package com.lm.management.admin.itemstatus.ui;

import com.lm.circulation.common.ui.CommonSearch;
import com.lm.common.config.Config;
import com.lm.common.dboperator.ItemStatusOperator;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.itemstatus.SubItemStatusTabImpl;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ItemSearchForRemoveNonCir extends CommonSearch {

	/**
	 * Starts disabled; only verifySelection and enableAction change its enabled state afterwards.
	 */
	private Button unmarkButton;
	
	// the instance of the implementation class
	private SubItemStatusTabImpl impl;
	
	public ItemSearchForRemoveNonCir (Composite parent, int style, SubItemStatusTabImpl impl) {
		super('i', parent, style);
		
		// impl is read only when Unmark is clicked, so it only has to be set before the first
		// click.
		this.impl = impl;
	}
	
	public void addContents () {
		setLayout(new FormLayout());

		unmarkButton = new Button (this, SWT.FLAT);
		FormData fd_unmarkButton = new FormData();
		// Anchored to the bottom-left corner: 30 to 5 pixels above the bottom edge and 5 to 155
		// pixels from the left, giving a 150 by 25 button.
		fd_unmarkButton.top = new FormAttachment(100, -30);
		fd_unmarkButton.bottom = new FormAttachment(100, -5);
		fd_unmarkButton.left = new FormAttachment(0, 5);
		fd_unmarkButton.right = new FormAttachment(0, 155);
		unmarkButton.setLayoutData(fd_unmarkButton);
		unmarkButton.setBackground(Config.getTheme().getBgBase());
		unmarkButton.setFont(Config.getTheme().getFontBold());
		unmarkButton.setEnabled(false);
		unmarkButton.setText("&Unmark");
		
		unmarkButton.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected(SelectionEvent e) {
				
				// validate item id
				int itemId;
				try {
					// A non-numeric id is logged and shown as an error, and the unmark is
					// abandoned.
					itemId = Integer.parseInt(itemSelect[ITEM_COLUMN_ITEMID]);
				} catch (NumberFormatException e1) {
					String msg = "NumberFormatException on ItemSearchForRemoveNonCir";
					Logger.getLogger(getClass()).error(msg, e1);
					Messenger.error(parent.getShell(), msg);
					return;
				}
				
				// validate location id
				if (itemSelect[ITEM_COLUMN_LOCID].length() < 3) {
					Messenger.warn(parent.getShell(), 
							impl.getResourceBundleInstance().getString("SubSubTab.error"), 
							impl.getResourceBundleInstance().getString("SubSubTab.msgBoxInvalidLocation"));
					return;
				}
				
				// unmark the non circulating status
				int status = impl.unmarkOperation(itemId, itemSelect[ITEM_COLUMN_LOCID].substring(0, 3), 'n');
		
				// close the search dialog
				if (status == 1) parent.getShell().close();
			}
		});
		
	}
	
	
	public void handleSelect () {
		// does nothing, fulfilling the requirement of the superclass
	}
	
	public void verifySelection (boolean rowSelected) {
		if (rowSelected) {
			// do not allow user to unmark
			// when current status is other than non-circulating
			char itemStatus = ItemStatusOperator.getItemStatusChar(itemSelect[ITEM_COLUMN_FULL_STATUS]);
			// Any status other than 'n', for example 'l', keeps Unmark disabled even though a row
			// is selected.
			if (itemStatus != 'n')
				unmarkButton.setEnabled(false);
			else 
				unmarkButton.setEnabled(true);
		} else
			unmarkButton.setEnabled(false);
	}
	
	/**
	 * Sets the state directly without checking the selected row's status.
	 */
	protected void enableAction (boolean enabled) {
		unmarkButton.setEnabled(enabled);
	}

}
