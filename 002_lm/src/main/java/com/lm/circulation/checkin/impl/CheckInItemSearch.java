/*
 * An item search panel for check-in. Pressing its Check In button saves the selected row's item id
 * and closes the shell. The caller then reads that id through getRecordId once the shell has
 * closed.
 */
package com.lm.circulation.checkin.impl;

import com.lm.circulation.common.ui.CommonSearch;
import com.lm.common.config.Config;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class CheckInItemSearch extends CommonSearch
{
	private Button btnCheckin;
	/**
	 * -1 means no item was chosen; it stays -1 if the shell closes without the button being
	 * pressed.
	 */
	private int recordId = -1;
	
	public CheckInItemSearch (Composite parent, int style, String input, int checkMode)
	{
		super('i', parent, style, input, checkMode);
	}
	
	public void addContents()
	{
		setLayout (new FormLayout());
				
		btnCheckin = new Button(this, SWT.FLAT);
		btnCheckin.setFont(Config.getTheme().getFontBold());
		btnCheckin.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Reads the item id column of the inherited itemSelect row; a non-numeric value
				// throws NumberFormatException before the shell is closed.
				recordId = Integer.parseInt(itemSelect[ITEM_COLUMN_ITEMID]);
				getShell().close();				
			}
		});		
		FormData fd_btnCheckin = new FormData();
		// Fixed pixel offsets from the top-left corner make the button 100 pixels wide (10 to 110)
		// and 24 tall (369 to 393).
		fd_btnCheckin.top = new FormAttachment(0,369);
		fd_btnCheckin.bottom = new FormAttachment(0,393);
		fd_btnCheckin.right = new FormAttachment(0, 110);
		fd_btnCheckin.left = new FormAttachment(0, 10);		
		btnCheckin.setLayoutData(fd_btnCheckin);
		btnCheckin.setText ("Check &In");
	}

	public void handleSelect()
	{
	}
	
	public void verifySelection(boolean choose)
	{
		// This and enableAction only toggle the button, so a pick can be confirmed only while the
		// caller allows it.
		btnCheckin.setEnabled(choose);
	}
	
	protected void enableAction (boolean choose)
	{
		btnCheckin.setEnabled (choose);
	}

	public int getRecordId() {
		return recordId;
	} 
}
