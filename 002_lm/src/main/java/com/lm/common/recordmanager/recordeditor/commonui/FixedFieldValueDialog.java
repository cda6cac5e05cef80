/*
 * Shows a modal picker dialog that wraps a FixedFieldValueComposite for one record field and
 * returns the chosen code record. open builds the shell, runs the event loop until the shell is
 * disposed, then returns whatever the listeners left in result. Double-clicking a row, or pressing
 * Ok with a row selected, stores the composite's record and closes the dialog. Cancel stores null
 * and closes, while Ok with nothing selected only shows a warning.
 */
package com.lm.common.recordmanager.recordeditor.commonui;

import com.lm.common.config.Config;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class FixedFieldValueDialog extends Dialog 
{
	/**
	 * Stays null unless a row is confirmed, so closing the dialog from the title bar also returns
	 * null.
	 */
	protected 	RecFieldCodeRecord result;
	protected 	Shell shell;
	private 	RecFieldRecord recField;
	private 	Button okButton;
	private 	Button cancelButton;
	private 	FixedFieldValueComposite fixCom;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param myRecField
	 */
	public FixedFieldValueDialog(Shell parent, RecFieldRecord myRecField)
	{
		super(parent, SWT.NONE);
		recField = myRecField;	 
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public RecFieldCodeRecord open() 
	{
		// The contents are rebuilt on each call, so fixCom exists only from this point on.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller while dispatching UI events, and returns only after a listener or the
		// window frame closes the shell.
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
	 * Needs fixCom, which open() creates, so it only works once the dialog has been opened.
	 */
	public void loadRecFieldCodeData()
	{
		fixCom.loadRecFieldCodeData();
	}
	
	protected void createContents() 
	{
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(SWTResourceManager.getColor(206, 206, 206));
		shell.setFont(Config.getTheme().getFontText());
		shell.setLayout(new FormLayout());
		shell.setSize(255, 371);
		shell.setText(recField.getRFName());
		
		okButton = new Button(shell, SWT.FLAT);
		okButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		okButton.setBackground(Config.getTheme().getBgBase());
		okButton.setFont(Config.getTheme().getFontBold());
		{
			final FormData fd_okButton = new FormData();
			fd_okButton.height = 24;
			fd_okButton.bottom = new FormAttachment(100, -5);
			// Ok sits at the bottom left and is 90 pixels wide, from 5 to 95.
			fd_okButton.right = new FormAttachment(0, 95);
			fd_okButton.left = new FormAttachment(0, 5);
			okButton.setLayoutData(fd_okButton);
		}
		okButton.setText("&Ok");
		
		cancelButton = new Button(shell, SWT.FLAT);
		cancelButton.setBackground(Config.getTheme().getBgBase());
		cancelButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		cancelButton.setFont(Config.getTheme().getFontBold());
		{
			final FormData fd_cancelButton = new FormData();
			fd_cancelButton.height = 24;
			fd_cancelButton.bottom = new FormAttachment(100, -5);
			fd_cancelButton.right = new FormAttachment(100, -5);
			// Cancel is anchored to the bottom right and is 86 pixels wide, spanning -91 to -5
			// from the right edge.
			fd_cancelButton.left = new FormAttachment(100, -91);
			cancelButton.setLayoutData(fd_cancelButton);
		}
		cancelButton.setText("&Cancel");
		
		fixCom = new FixedFieldValueComposite(shell, recField);
		{
			FormData fd_fixCom = new FormData();
			// The table stops 34 pixels above the bottom: 24 for the buttons, 5 for their bottom
			// margin and a 5-pixel gap. Its right edge lines up with Cancel's.
			fd_fixCom.bottom = new FormAttachment(100, -34);
			fd_fixCom.right = new FormAttachment(cancelButton, 0, SWT.RIGHT);
			fd_fixCom.top = new FormAttachment(0, 5);
			fd_fixCom.left = new FormAttachment(0, 5);
			fixCom.setLayoutData(fd_fixCom);
		}		
		
		setupListener();
	}
	
	private void setupListener()
	{
		fixCom.fixedFieldTable.addMouseListener(new MouseAdapter()
		{
			public void mouseDoubleClick(MouseEvent e)
			{
				// A double click with no row selected is ignored and leaves the dialog open.
				if( fixCom.fixedFieldTable.getSelectionIndex() < 0 )
					return;
				
				result = fixCom.getRecFieldCodeRecord();
				shell.close();				
			}
		});
		
		okButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if( fixCom.fixedFieldTable.getSelectionIndex() < 0 )
				{
					Messenger.warn(shell, "Warning", "Please select a value.");
					return;
				}				
				
				result = fixCom.getRecFieldCodeRecord();
				shell.close();
			}	
		});
		
		cancelButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Cancel always hands back null, whatever row is selected.
				result = null;
				shell.close();
			}	
		});				
	}

}
