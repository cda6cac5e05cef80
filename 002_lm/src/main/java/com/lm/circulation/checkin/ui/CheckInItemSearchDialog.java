/*
 * Shows a modal dialog that holds a CheckInItemSearch panel filling the whole shell, and returns a
 * record id from that panel. open() calls createContents() to build the shell, centres it over the
 * parent, then runs its own event loop until the shell is disposed. A shell listener copies the
 * panel's record id into result when the shell closes, and open() returns that value once the loop
 * ends.
 */
package com.lm.circulation.checkin.ui;

import com.lm.circulation.checkin.impl.CheckInItemSearch;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.DialogOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CheckInItemSearchDialog extends Dialog
{

	/**
	 * Holds the record id taken from the search panel when the shell closes; stays 0 if the
	 * shellClosed listener never runs.
	 */
	protected int result;
	protected int checkinMode;
	protected Shell shell;
	private String text = "";
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param text
	 * @param checkinMode
	 */
	public CheckInItemSearchDialog(Shell parent, String text, int checkinMode)
	{
		super(parent, SWT.NONE);
		this.checkinMode = checkinMode;
		this.text = text;
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public int open()
	{
		// Must run first, because it creates the shell that every following line uses.
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// The caller blocks here until the shell is disposed, while this loop keeps dispatching
		// events so the dialog stays responsive.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents()
	{
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setLayout(new FormLayout());
		shell.setSize(800, 427);
		shell.setText("Item Search for Check In");
		
		final CheckInItemSearch checkinSearch = new CheckInItemSearch(shell, SWT.NONE, text, checkinMode);
		FormData fd_checkinSearch = new FormData();
		// Attachments at 0 and 100 percent stretch the panel over the shell, with a 5 pixel gap on
		// the right.
		fd_checkinSearch.bottom = new FormAttachment(100, 0);
		fd_checkinSearch.top = new FormAttachment(0, 0);
		fd_checkinSearch.right = new FormAttachment(100, -5);
		fd_checkinSearch.left = new FormAttachment(0, 0);
		checkinSearch.setLayoutData(fd_checkinSearch);
		
		FormData fd_itemSearchCancelButton = new FormData();
		fd_itemSearchCancelButton.bottom = new FormAttachment(0, 470);
		fd_itemSearchCancelButton.right = new FormAttachment(0, 470);
		fd_itemSearchCancelButton.top = new FormAttachment(0, 445);
		fd_itemSearchCancelButton.left = new FormAttachment(0, 345);
		
		shell.addShellListener(new ShellAdapter()
		{
			@Override
			public void shellClosed(ShellEvent e)
			{
				// Read while the shell is still closing, before it and the panel are disposed, so
				// the id can still be fetched; open() returns it after the loop exits.
				result = checkinSearch.getRecordId();
			}
		});
	}
}
