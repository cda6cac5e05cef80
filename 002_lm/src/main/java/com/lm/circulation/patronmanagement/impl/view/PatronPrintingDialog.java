/*
 * Shows a small modal dialog that asks whether to print every patron in the table or only the
 * selected one. open stores the list and patron, builds the widgets, wires the two push buttons,
 * centres the shell and runs its own event loop until the shell is disposed, then returns the
 * result field. Print reads which radio is on, calls the matching print method and closes the
 * dialog; Cancel only closes it. createContents must run before setListener, because the listeners
 * attach to buttons it creates.
 */
package com.lm.circulation.patronmanagement.impl.view;

import com.lm.circulation.patronmanagement.data.PatronBriefData;
import com.lm.common.config.Config;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This dialog was used to display for the question of printing either
 * all patrons or selected patron only.
 * @deprecated
 * @see PatronManagementController
 *
 */
@Deprecated
public class PatronPrintingDialog extends Dialog 
{
	/**
	 * Handed back by open once its event loop ends.
	 */
	protected Object result;
	protected Shell shell;
	protected Button printAllPatronButton;
	protected Button printSelectedPatronButton;
	protected Button printButton;
	protected Button cancelButton;
	
	/**
	 * Kept as passed to open, for the print methods.
	 */
	List patronDataList;
	PatronBriefData selectedPatron;
	
	public PatronPrintingDialog(Shell parent) 
	{
		super(parent, SWT.NONE);
	}
	
	public Object open(List patronDataList, PatronBriefData selectedPatron) 
	{
		this.patronDataList = patronDataList;
		this.selectedPatron = selectedPatron;
		createContents();
		setListener();
		shell.open();
		shell.layout();
		// put the dialog to the center of the screen
		int startLocationX = shell.getDisplay().getBounds().width/2-shell.getSize().x/2;
		int startLocationY = shell.getDisplay().getBounds().height/2-shell.getSize().y/2;
		// Integer division centres the shell on the display. On a 1280x1024 display the 215x157
		// shell goes to (640-107, 512-78) = (533, 434).
		shell.setLocation(startLocationX, startLocationY);
		
		Display display = getParent().getDisplay();
		// Blocks the caller until either button disposes the shell, so open returns only after the
		// user has chosen.
		while (!shell.isDisposed()) 
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}
	
	protected void createContents() 
	{
		// APPLICATION_MODAL keeps input away from the application's other windows while the dialog
		// is up.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setFont(Config.getTheme().getFontText());
		shell.setLayout(new FormLayout());
		shell.setSize(215, 157);
		shell.setText("Printing dialog");
		
		printAllPatronButton = new Button(shell, SWT.RADIO);
		printAllPatronButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		printAllPatronButton.setBackground(Config.getTheme().getBgBase());
		printAllPatronButton.setFont(Config.getTheme().getFontText());
		// All patrons is preselected, so pressing Print without changing anything takes the
		// print-all path.
		printAllPatronButton.setSelection(true);
		final FormData fd_printAllPatronButton = new FormData();
		fd_printAllPatronButton.bottom = new FormAttachment(0, 40);
		fd_printAllPatronButton.top = new FormAttachment(0, 10);
		fd_printAllPatronButton.right = new FormAttachment(0, 193);
		fd_printAllPatronButton.left = new FormAttachment(0, 27);
		printAllPatronButton.setLayoutData(fd_printAllPatronButton);
		printAllPatronButton.setText("Print &all patrons in the table");
		
		printSelectedPatronButton = new Button(shell, SWT.RADIO);
		printSelectedPatronButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		printSelectedPatronButton.setBackground(Config.getTheme().getBgBase());
		printSelectedPatronButton.setFont(Config.getTheme().getFontText());
		final FormData fd_printSelectedPatronButton = new FormData();
		fd_printSelectedPatronButton.right = new FormAttachment(0, 180);
		// Sits directly below the first radio with the same left edge and a height of 30 pixels,
		// so moving the first radio moves this one.
		fd_printSelectedPatronButton.bottom = new FormAttachment(printAllPatronButton,30,SWT.BOTTOM);
		fd_printSelectedPatronButton.top = new FormAttachment(printAllPatronButton,0,SWT.BOTTOM);
		fd_printSelectedPatronButton.left = new FormAttachment(printAllPatronButton,0,SWT.LEFT);
		printSelectedPatronButton.setLayoutData(fd_printSelectedPatronButton);
		printSelectedPatronButton.setText("Print &selected patron");
		
		printButton = new Button(shell, SWT.FLAT);
		printButton.setSelection(true);
		printButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		printButton.setBackground(Config.getTheme().getBgBase());
		printButton.setFont(Config.getTheme().getFontBold());
		final FormData fd_printButton = new FormData();
		fd_printButton.bottom = new FormAttachment(0, 105);
		fd_printButton.right = new FormAttachment(0, 95);
		fd_printButton.top = new FormAttachment(0, 80);
		fd_printButton.left = new FormAttachment(0, 15);
		printButton.setLayoutData(fd_printButton);
		printButton.setText("&Print");
		
		cancelButton = new Button(shell, SWT.FLAT);
		cancelButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		cancelButton.setBackground(Config.getTheme().getBgBase());
		cancelButton.setFont(Config.getTheme().getFontBold());
		final FormData fd_cancelButton = new FormData();
		// Anchored 94 to 15 pixels in from the right edge and aligned with the Print button's top,
		// 25 pixels tall like it.
		fd_cancelButton.left = new FormAttachment(100, -94);
		fd_cancelButton.bottom = new FormAttachment(printButton,25,SWT.TOP);
		fd_cancelButton.top = new FormAttachment(printButton,0,SWT.TOP);
		fd_cancelButton.right = new FormAttachment(100, -15);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("&Cancel");
	}
	
	protected void setListener()
	{
		printButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent arg0) 
			{
				// SWT radio buttons in one parent are mutually exclusive, so false here means the
				// selected-patron radio is on.
				boolean printAll = printAllPatronButton.getSelection();
				if(printAll)
				{
					printAllPatron();
				}
				else
				{
					printIndividualPatron();
				}
				// Disposing the shell ends the event loop in open.
				shell.dispose();
			}
			
		});
		
		cancelButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent arg0) 
			{
				shell.dispose();
			}
			
		});
	}

	private void printAllPatron() 
	{
		
	}

	private void printIndividualPatron() 
	{
		
	}
}
