/*
 * Shows a modal form for entering or editing one staff record and returns a filled Staff on OK, or
 * null on Cancel. The constructor builds the widgets at once, so setStaff and setEditable can
 * reach the StaffInformationComposite before open. open then runs the event loop until the shell
 * is gone. The OK handler reads the form as a Staff and checks password, completeness and field
 * lengths in that order. It fills result only when every check passes, or when the user agrees to
 * trim overlong values.
 */
package com.lm.management.staff;

import com.lm.common.config.Config;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.view.StaffInformationComposite;

import java.util.ResourceBundle;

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
 * Staff input/edit dialog.
 */
public class StaffDialog extends Dialog
{
	/**
	 * Null unless OK succeeds; open returns it once the shell is disposed.
	 */
	protected Staff result = null;
	protected Shell shell;
	ResourceBundle messages = null;
	private StaffInformationComposite composite;

	/**
	 * @wbp.parser.constructor
	 * @wbp.eval.method.parameter parent getContents()
	 */
	public StaffDialog(Shell parent, ResourceBundle messages)
	{
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE);
		
		this.messages = messages;
		// Built here rather than in open so that setStaff and setEditable have a composite to work
		// on.
		createContents();
	}

	/**
	 * Open staff's information dialog.
	 */
	public Staff open()
	{
		// The shell is created once in the constructor, so open is meant to be called once per
		// instance; after the first call the shell is disposed.
		shell.open();
		shell.layout();
		
		Display display = getParent().getDisplay();
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
				{ display.sleep(); }
		}
		
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents()
	{
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setLayout(new FormLayout());
		shell.setSize(451, 332);
		shell.setText(messages.getString("TITLE_STAFF"));
		
		composite = new StaffInformationComposite(shell, SWT.NONE);
		FormData form_composite = new FormData();
		// Leaves 34 pixels at the bottom for the button row.
		form_composite.bottom = new FormAttachment(100, -34);
		form_composite.top = new FormAttachment(0, 5);
		form_composite.right = new FormAttachment(100, -5);
		form_composite.left = new FormAttachment(0, 5);
		composite.setLayoutData(form_composite);
		
		Button cancelButton = new Button(shell, SWT.PUSH);
		FormData form_cancelButton = new FormData();
		form_cancelButton.bottom = new FormAttachment(100, -5);
		form_cancelButton.right = new FormAttachment(100, -5);
		form_cancelButton.top = new FormAttachment(composite, 5, SWT.BOTTOM);
		form_cancelButton.left = new FormAttachment(100, -85);
		cancelButton.setLayoutData(form_cancelButton);
		cancelButton.setText("&Cancel");

		Button okButton = new Button(shell, SWT.PUSH);
		FormData form_okButton = new FormData();
		form_okButton.bottom = new FormAttachment(cancelButton, 0, SWT.BOTTOM);
		form_okButton.top = new FormAttachment(cancelButton, -24, SWT.BOTTOM);
		form_okButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
		form_okButton.left = new FormAttachment(cancelButton, -85, SWT.LEFT);
		okButton.setLayoutData(form_okButton);
		okButton.setText("&OK");
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				Staff staff = composite.getStaff();
				// Checking stops at the first failure and shows a warning, leaving the dialog open
				// so the user can correct the form.
				if (!staff.hasPassword())
				{
					Messenger.warn(shell, "Staff management", messages.getString("LABEL_STAFFPASSWORD")+messages.getString("WORD_NOTSET"));
				}
				else if(!staff.informationComplete())
				{
					Messenger.warn(shell, "Staff management", messages.getString("MESSAGE_LESSINFORMATION"));
				}
				else if (!staff.lengthEnough())
				{
					// The too-long case is the only failed check that can still finish. Answering
					// yes copies the form values and calls automaticLength on the copy; any other
					// answer keeps the dialog open.
					if (Messenger.ask(shell, "Staff management", messages.getString("MESSAGE_TOOLONG")) == SWT.YES)
					{
						// result is a new instance filled through setValue, not the object
						// returned by getStaff.
						result = Staff.createInstance();
						result.setValue(staff);
						result.automaticLength();
						shell.close();
					}
				}
				else
				{
					result = Staff.createInstance();
					result.setValue(staff);
					shell.close();
				}
			}
		});
		
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				result = null;
				// Disposing the shell also ends the loop in open, as close does on the OK path.
				shell.dispose();
			}
		});
		
		okButton.setFont(Config.getTheme().getFontBold());
		cancelButton.setFont(Config.getTheme().getFontBold());
		shell.setBackground(Config.getTheme().getBgBase());
	}
	
	public void setEditable(boolean editable)
	{
		composite.setEditable(editable);
	}
	
	public void setStaff(Staff staff)
	{
		// Shows the given record in the form; call this before open when editing an existing staff
		// member.
		composite.show(staff);
	}
}
