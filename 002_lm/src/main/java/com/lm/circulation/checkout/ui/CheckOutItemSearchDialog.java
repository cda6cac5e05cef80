package com.lm.circulation.checkout.ui;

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

/**
 * Dialog hosting the CheckOutItemSearch area. open() returns the id of the item chosen for check
 * out (or the id the new record dialog gave), -1 if nothing was chosen.
 */
public class CheckOutItemSearchDialog extends Dialog
{

	protected int result = -1;
	protected Shell shell;
	private String text = "";
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param text the text the search starts with
	 */
	public CheckOutItemSearchDialog(Shell parent, String text)
	{
		super(parent, SWT.NONE);
		this.text = text;
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public int open()
	{
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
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
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setLayout(new FormLayout());
		shell.setSize(800, 427);
		shell.setText("Item Search for Check Out");
		
		final CheckOutItemSearch checkoutSearch = new CheckOutItemSearch(shell, SWT.NONE, text);
		FormData fd_checkoutSearch = new FormData();
		fd_checkoutSearch.bottom = new FormAttachment(100, 0);
		fd_checkoutSearch.top = new FormAttachment(0, 0);
		fd_checkoutSearch.right = new FormAttachment(100, -5);
		fd_checkoutSearch.left = new FormAttachment(0, 0);
		checkoutSearch.setLayoutData(fd_checkoutSearch);
		
		shell.addShellListener(new ShellAdapter()
		{
			@Override
			public void shellClosed(ShellEvent e)
			{
				// read before the search composite is disposed
				result = checkoutSearch.getRecordId();
			}
		});
	}
}
