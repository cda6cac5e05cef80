/*
 * Modal dialog that shows a staff group's id and lets the user type its name, returning the typed
 * name or null. A caller creates it with a StaffManagement action code, may call setInput with an
 * existing id and name, then calls open. open builds the widgets in createContents and runs the
 * event loop until OK, Cancel or the close box disposes the shell. The action code picks the title
 * and whether the name is editable, and every label text comes from the given bundle under keys
 * prefixed DSG_.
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

public class StaffGroupDialog extends Dialog {
    
    private Button okButton;
    private Button cancelButton;
    
    private Text nameText;
    private Text idText;
    
	protected String result;
	protected Shell shell;
	private ResourceBundle messages;
	
	/**
	 * One of the StaffManagement BUTTON_ codes, read only in createContents to choose the title
	 * and, for anything but add or edit, to disable the name field.
	 */
	private int buttonAction = 0;
	
	private int id = 0;
	private String name = "";
	
	/**
	 * Stays true until setInput is called, and while true the id and name fields are left blank,
	 * so an add dialog opened without setInput shows empty fields.
	 */
	private boolean noValue = true;
	
	/**
	 * Prefix for this dialog's bundle keys, e.g. DSG_ + TITLE gives the key DSG_TITLE.
	 */
	private static final String abbreviation = "DSG_";
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param messages
	 * @param buttonAction
	 */
	public StaffGroupDialog(Shell parent, ResourceBundle messages, int buttonAction) {
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE);
		this.messages = messages;
		this.buttonAction = buttonAction;
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public String open() {
		// setInput must already have been called, because id, name and noValue are read only while
		// the contents are built here.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller, pumping events and sleeping when none are queued, until a handler or
		// the close box disposes the shell; result starts null, so the close box returns null just
		// as Cancel does.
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

		Label groupidLabel = new Label(shell, SWT.NONE);
		FormData form_groupidLabel = new FormData();
		// FormAttachment(0, n) pins an edge n pixels from the top or left, and FormAttachment(100,
		// -n) pins it n pixels from the bottom or right; the id label spans y 7 to 29 and x 5 to
		// 85.
		form_groupidLabel.bottom = new FormAttachment(0, 29);
		form_groupidLabel.right = new FormAttachment(0, 85);
		form_groupidLabel.top = new FormAttachment(0, 7);
		form_groupidLabel.left = new FormAttachment(0, 5);
		groupidLabel.setLayoutData(form_groupidLabel);

		Label groupnameLabel = new Label(shell, SWT.NONE);
		FormData form_groupnameLabel = new FormData();
		// The name label sits 7 pixels below the id label and shares its left and right edges, so
		// both labels are 80 pixels wide.
		form_groupnameLabel.bottom = new FormAttachment(groupidLabel, 29,
				SWT.BOTTOM);
		form_groupnameLabel.right = new FormAttachment(groupidLabel, 0,
				SWT.RIGHT);
		form_groupnameLabel.top = new FormAttachment(groupidLabel, 7,
				SWT.BOTTOM);
		form_groupnameLabel.left = new FormAttachment(groupidLabel, 0,
				SWT.LEFT);
		groupnameLabel.setLayoutData(form_groupnameLabel);

		// Read-only, so the id is only displayed and only the name text comes back from open.
		idText = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData form_idText = new FormData();
		form_idText.right = new FormAttachment(0, 140);
		form_idText.bottom = new FormAttachment(groupidLabel, 0, SWT.BOTTOM);
		form_idText.top = new FormAttachment(0, 5);
		form_idText.left = new FormAttachment(groupidLabel, 5, SWT.RIGHT);
		idText.setLayoutData(form_idText);

		nameText = new Text(shell, SWT.BORDER);
		FormData form_nameText = new FormData();
		form_nameText.right = new FormAttachment(100, -5);
		form_nameText.bottom = new FormAttachment(idText, 29, SWT.BOTTOM);
		form_nameText.top = new FormAttachment(idText, 5, SWT.BOTTOM);
		form_nameText.left = new FormAttachment(groupnameLabel, 5, SWT.RIGHT);
		nameText.setLayoutData(form_nameText);

		cancelButton = new Button(shell, SWT.FLAT);
		FormData form_cancelButton = new FormData();
		form_cancelButton.right = new FormAttachment(100, -5);
		form_cancelButton.bottom = new FormAttachment(100, -5);
		form_cancelButton.top = new FormAttachment(100, -29);
		// Cancel spans 85 to 5 pixels from the right edge, 80 wide; OK starts 170 from the edge
		// and ends 5 pixels left of Cancel, so it is 80 wide too.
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
				// Returns the name field as typed, which may be an empty string.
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
		ConfigGui.setControlProperties(shell);
		
		String messege;
		// The title joins the action text and the DSG_TITLE text, e.g. BUTTON_ADD (8) looks up
		// TITLE_ADD then DSG_TITLE; ResourceBundle.getString throws MissingResourceException when
		// a key is absent.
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
		
		// Values reach the widgets only here, so a setInput call made after open does not change
		// the shown dialog.
		if(!noValue) {
			idText.setText(String.valueOf(id));
			nameText.setText(name);
		}
		
		shell.setText(messege);
		groupidLabel.setText(messages.getString(abbreviation + "GROUPID"));
		groupnameLabel.setText(messages.getString(abbreviation + "GROUPNAME"));
		cancelButton.setText("&Cancel");
		okButton.setText("&OK");
	}
	
	/**
	 * Supplies an existing group's id and name for edit or view, and must come before open.
	 */
	public void setInput(int id, String name) {
		noValue = false;
		this.id = id;
		this.name = name;
	}
}
