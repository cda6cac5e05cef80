/*
 * Modal dialog that shows a permission's id and lets the user type its name. The caller builds it
 * with a StaffManagement action code, optionally calls setInput with an existing id and name, then
 * calls open. open builds the widgets and runs the event loop until the shell is disposed, then
 * returns the name on OK or null on Cancel. Title and label texts come from the given bundle under
 * keys prefixed DSP_.
 */
package com.lm.management.staff;

import com.lm.common.config.ConfigGui;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class StaffPermissionDialog extends Dialog {
    
    private Button okButton;
    private Button cancelButton;
    
    private Text nameText;
    private Text idText;
    
	/**
	 * Starts as an empty string, so closing through the close box returns "" while Cancel returns
	 * null, and callers see different values for the two.
	 */
	protected String result = "";
	protected Shell shell;
	private ResourceBundle messages;
	
	private int buttonAction = 0;
	
	private int id = 0;
	private String name = "";
	
	/**
	 * Stays true until setInput is called, and while true both text fields stay blank.
	 */
	private boolean noValue = true;
	
	/**
	 * Prefix for this dialog's bundle keys, e.g. DSP_ + PERMISSIONID gives DSP_PERMISSIONID.
	 */
	private static final String abbreviation = "DSP_";
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param messages
	 * @param buttonAction
	 */
	public StaffPermissionDialog(Shell parent, ResourceBundle messages, int buttonAction) {
		super(parent, SWT.APPLICATION_MODAL);
		this.messages = messages;
		this.buttonAction = buttonAction;
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public String open() {
		// setInput has to come before this call, because the stored id and name are copied into
		// the widgets only while the contents are built.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller until a button handler or the close box disposes the shell, sleeping
		// whenever no event is queued.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}				
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.CLOSE);
		
		FormLayout fl_shell = new FormLayout();
		shell.setLayout(fl_shell);
		shell.setSize(301, 117);

		Label permissionIdLabel = new Label(shell, SWT.NONE);
		FormData form_permissionIdLabel = new FormData();
		// Offsets from 0 count from the top or left and negative offsets from 100 count from the
		// bottom or right; this label spans y 7 to 29 and x 5 to 85.
		form_permissionIdLabel.bottom = new FormAttachment(0, 29);
		form_permissionIdLabel.right = new FormAttachment(0, 85);
		form_permissionIdLabel.top = new FormAttachment(0, 7);
		form_permissionIdLabel.left = new FormAttachment(0, 5);
		permissionIdLabel.setLayoutData(form_permissionIdLabel);

		Label permissionNameLabel = new Label(shell, SWT.NONE);
		FormData form_permissionNameLabel = new FormData();
		// The name label lies 7 pixels below the id label with the same left and right edges, 80
		// pixels wide.
		form_permissionNameLabel.bottom = new FormAttachment(permissionIdLabel, 29, SWT.BOTTOM);
		form_permissionNameLabel.right = new FormAttachment(permissionIdLabel, 0,
				SWT.RIGHT);
		form_permissionNameLabel.top = new FormAttachment(permissionIdLabel, 7,
				SWT.BOTTOM);
		form_permissionNameLabel.left = new FormAttachment(permissionIdLabel, 0,
				SWT.LEFT);
		permissionNameLabel.setLayoutData(form_permissionNameLabel);

		// Read-only, so only the name field can be edited and returned.
		idText = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData form_idText = new FormData();
		form_idText.right = new FormAttachment(0, 140);
		form_idText.bottom = new FormAttachment(permissionIdLabel, 0, SWT.BOTTOM);
		form_idText.top = new FormAttachment(0, 5);
		form_idText.left = new FormAttachment(permissionIdLabel, 5, SWT.RIGHT);
		idText.setLayoutData(form_idText);

		nameText = new Text(shell, SWT.BORDER);
		FormData form_nameText = new FormData();
		form_nameText.right = new FormAttachment(100, -5);
		form_nameText.bottom = new FormAttachment(idText, 29, SWT.BOTTOM);
		form_nameText.top = new FormAttachment(idText, 5, SWT.BOTTOM);
		form_nameText.left = new FormAttachment(permissionNameLabel, 5, SWT.RIGHT);
		nameText.setLayoutData(form_nameText);

		cancelButton = new Button(shell, SWT.FLAT);
		FormData form_cancelButton = new FormData();
		form_cancelButton.right = new FormAttachment(100, -5);
		form_cancelButton.bottom = new FormAttachment(100, -5);
		form_cancelButton.top = new FormAttachment(100, -29);
		// Cancel takes the last 80 pixels before a 5 pixel right margin; OK runs from 170 off the
		// right edge to 5 pixels left of Cancel, also 80 wide.
		form_cancelButton.left = new FormAttachment(100, -85);
		cancelButton.setLayoutData(form_cancelButton);

		okButton = new Button(shell, SWT.FLAT);
		FormData form_okButton = new FormData();
		form_okButton.bottom = new FormAttachment(100, -5);
		form_okButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
		form_okButton.top = new FormAttachment(nameText, 5, SWT.BOTTOM);
		form_okButton.left = new FormAttachment(100, -170);
		okButton.setLayoutData(form_okButton);
		
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Returns the name field as typed, which may be empty.
				result = nameText.getText();
				shell.dispose();
			}
		});
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = null;
				shell.dispose();
			}
		});
		
		String messege;
		
		// The title joins the action text and the DSP_TITLE text, e.g. BUTTON_EDIT (4) looks up
		// TITLE_EDIT then DSP_TITLE; a missing key throws MissingResourceException.
		if(buttonAction == StaffManagement.BUTTON_ADD) {
			messege = messages.getString("TITLE_ADD") + messages.getString(abbreviation + "TITLE");
		} else if(buttonAction == StaffManagement.BUTTON_EDIT) {
			messege = messages.getString("TITLE_EDIT") + messages.getString(abbreviation + "TITLE");
		} else if(buttonAction == StaffManagement.BUTTON_VIEW) {
			messege = messages.getString("TITLE_VIEW") + messages.getString(abbreviation + "TITLE");
			nameText.setEnabled(false);
		} else {
			messege = messages.getString("TITLE_VIEW") + messages.getString(abbreviation + "TITLE");
			nameText.setEnabled(false);
		}
		
		// With no setInput call the fields stay blank, as for adding a new permission.
		if(!noValue) {
			idText.setText(String.valueOf(id));
			nameText.setText(name);
		}
		
		shell.setText(messege);
		permissionIdLabel.setText(messages.getString(abbreviation + "PERMISSIONID"));
		permissionNameLabel.setText(messages.getString(abbreviation + "PERMISSIONNAME"));
		cancelButton.setText("&Cancel");
		okButton.setText("&OK");
		
		// Runs after every text and enabled state is set, so it acts on the finished widgets.
		ConfigGui.setControlProperties(shell);
	}
	
	/**
	 * Stores an existing permission's id and name for edit or view, and must be called before
	 * open.
	 */
	public void setInput(int id, String name) {
		noValue = false;
		this.id = id;
		this.name = name;
	}
}
