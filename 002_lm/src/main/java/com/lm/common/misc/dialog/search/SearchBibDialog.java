/*
 * Shows an application-modal bibliographic search window and blocks until it closes, then returns
 * the chosen record id. open builds the shell, centres it on the parent and runs a local event
 * loop until the shell is disposed. Any close runs the shell listener, which copies the
 * composite's record id into result. The Select button closes the shell only when a record is
 * selected; otherwise it warns and keeps the window open.
 */
package com.lm.common.misc.dialog.search;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SearchBibDialog extends Dialog {
	
	protected Shell shell;
	
	/**
	 * Stays -1 only if the shell is disposed without a close event. A normal close overwrites it
	 * with the record id, which is 0 when nothing is selected.
	 */
	protected int result=-1;


	public SearchBibDialog(Shell parent, int style) {
		super(parent, style);
		setText("Bibliographic search");
	}
	
	
	public int open() {
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();

		// open does not return until the shell is disposed, and shellClosed has stored result by
		// then.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}
	
	
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setLayout(new FormLayout());
		shell.setSize(800, 427);
		shell.setText(getText());
		
		// The composite fills the shell except for a 5 px right margin, so the Select button keeps
		// its fixed place inside it.
		final SearchBibComposite bibSearch = new SearchBibComposite(shell, SWT.NONE);
		FormData fd_bibSearch = new FormData();
		fd_bibSearch.bottom = new FormAttachment(100, 0);
		fd_bibSearch.top = new FormAttachment(0, 0);
		fd_bibSearch.right = new FormAttachment(100, -5);
		fd_bibSearch.left = new FormAttachment(0, 0);
		bibSearch.setLayoutData(fd_bibSearch);
		
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.bottom = new FormAttachment(0, 470);
		fd_btnCancel.right = new FormAttachment(0, 470);
		fd_btnCancel.top = new FormAttachment(0, 445);
		fd_btnCancel.left = new FormAttachment(0, 345);
		
		
		
		// Runs for the Select button and the window's close box alike, so result always reflects
		// the selection at closing time.
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				result=bibSearch.getRecordId();
			}
		});
		
		bibSearch.addActionSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// getRecordId returns 0 when nothing is selected
				if(bibSearch.getRecordId()!=0)
				{
					// close fires shellClosed above, which stores the id before the loop in open
					// ends.
					shell.close();
				}
				else
					Messenger.warn(shell, "Please select a record.");
			}
		});
	
				
	}
	
	
}
