/*
 * Builds a modal SWT dialog for one branch, with two radio options, each above a group holding a
 * checkbox table of branches. The table columns are ID, English name, Thai name, address and
 * email. open records the branch id, builds every widget through createContents, then runs a
 * nested event loop until the shell is disposed, and finally returns the result field.
 * createContents positions the widgets with FormLayout attachments and applies the theme and
 * ConfigGui properties. It then passes the tables, groups and message bundle to a
 * ReturnBranchDialogImpl, which fills the tables and handles every radio and button event.
 */
package com.lm.management.admin.locationeditor.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.management.admin.locationeditor.ReturnBranchDialogImpl;

import java.util.Locale;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Dialog whose widgets are created only when open is called, so the widget fields stay null until
 * then.
 */
public class ReturnBranchDialog extends Dialog {
	
	/**
	 * Radio buttons in the same shell, so SWT keeps at most one of them selected; they switch
	 * between the receive and send views.
	 */
	private Button defineReceiveOption;
	private Button defineSendOption;
	
	private Table sendBranchTable;
	private Table receiveBranchTable;
	
	private Group sendBranchGroup;
	private Group receiveBranchGroup;
	
	/**
	 * Value handed back by open once the shell has been disposed.
	 */
	protected Object result;
	protected Shell shell;
		
	/**
	 * Handles the dialog's logic; it is given the tables, groups and messages after they exist and
	 * receives every selection event.
	 */
	private ReturnBranchDialogImpl myImpl;

	private ResourceBundle messages;
	
	/**
	 * Branch id passed to open; createContents reads it when constructing the impl, so it must be
	 * set first.
	 */
	private String currentBranchId;

	public ReturnBranchDialog(Shell parent, int style) {
		super(parent, style);
	}
	
	public ReturnBranchDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Blocks the caller until the shell is disposed, for example by a handler in the impl;
	 * display.sleep idles the thread whenever no event is waiting.
	 */
	public Object open(String branchId) {
		// Must precede createContents, which hands this id to the ReturnBranchDialogImpl
		// constructor.
		this.currentBranchId = branchId;
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	protected void createContents() {
		// Title, border and close button only, so the fixed 666x531 size cannot be changed by
		// resizing; APPLICATION_MODAL blocks input to the other windows of the application.
		shell = new Shell(getParent(), SWT.TITLE | SWT.BORDER | SWT.CLOSE | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(666, 531);
		shell.setText("Return Branch Dialog");
		
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setFont(Config.getTheme().getFontText());
		
		// Locale comes from the configured language and country; any column or option key missing
		// from the bundle makes getString throw MissingResourceException and stops dialog
		// creation.
		messages = ResourceBundle.getBundle(
				"com.lm.management.admin.locationeditor.message.MessagesBundleLocationTab",
				new Locale(Config.getLanguage(), Config.getCountry()));

		receiveBranchGroup = new Group(shell, SWT.NONE);
		FormData fd_receiveBranchGroup = new FormData();
		// Bottom is fixed 220 px from the shell top, while the top follows the receive radio
		// button (set below), so the group's height depends on where that button ends up.
		fd_receiveBranchGroup.bottom = new FormAttachment(0, 220);
		fd_receiveBranchGroup.right = new FormAttachment(100, -10);
		receiveBranchGroup.setLayoutData(fd_receiveBranchGroup);
		receiveBranchGroup.setLayout(new FormLayout());
		
		receiveBranchGroup.setBackground(Config.getTheme().getBgBase());
		receiveBranchGroup.setFont(Config.getTheme().getFontText());
		
		// Created before its own FormData is set because the receive group attaches to it;
		// attachments are resolved only when the shell is laid out.
		defineReceiveOption = new Button(shell, SWT.RADIO);
		fd_receiveBranchGroup.top = new FormAttachment(defineReceiveOption, 5, SWT.BOTTOM);
		fd_receiveBranchGroup.left = new FormAttachment(defineReceiveOption, 0,SWT.LEFT);
		
		receiveBranchTable = new Table(receiveBranchGroup, SWT.CHECK | SWT.BORDER
				| SWT.FULL_SELECTION);
		FormData fd_receiveBranchTable = new FormData();
		fd_receiveBranchTable.bottom = new FormAttachment(100, -5);
		fd_receiveBranchTable.right = new FormAttachment(100, -5);
		fd_receiveBranchTable.top = new FormAttachment(0, 5);
		fd_receiveBranchTable.left = new FormAttachment(0, 5);
		receiveBranchTable.setLayoutData(fd_receiveBranchTable);
		receiveBranchTable.setLinesVisible(true);
		receiveBranchTable.setHeaderVisible(true);
		receiveBranchTable.setFont(Config.getTheme().getFontText());
		
		// With SWT.CHECK the check boxes render in the first column, so this empty, narrow column
		// reserves room for them.
		TableColumn r_checkCol = new TableColumn(receiveBranchTable,SWT.NONE);
		r_checkCol.setWidth(37);
		r_checkCol.setText("");
		
		TableColumn r_branchIdCol = new TableColumn(receiveBranchTable,SWT.NONE);
		r_branchIdCol.setWidth(80);
		r_branchIdCol.setText(messages.getString("branchIDCol"));

		TableColumn r_en_Name = new TableColumn(receiveBranchTable, SWT.NONE);
		r_en_Name.setWidth(100);
		r_en_Name.setText(messages.getString("engNameCol"));

		TableColumn r_th_Name = new TableColumn(receiveBranchTable, SWT.NONE);
		r_th_Name.setWidth(100);
		r_th_Name.setText(messages.getString("thaiNameCol"));

		TableColumn r_addressCol = new TableColumn(receiveBranchTable, SWT.NONE);
		r_addressCol.setWidth(100);
		r_addressCol.setText(messages.getString("addressCol"));
		
		TableColumn r_emailCol = new TableColumn(receiveBranchTable, SWT.NONE);
		r_emailCol.setWidth(100);
		r_emailCol.setText(messages.getString("emailCol"));
		
		FormData fd_defineReceiveOption = new FormData();
		fd_defineReceiveOption.right = new FormAttachment(100, -10);
		fd_defineReceiveOption.left = new FormAttachment(0, 10);
		// Fixed band from 5 to 30 px, giving the radio button a height of 25 px at the top of the
		// shell.
		fd_defineReceiveOption.bottom = new FormAttachment(0, 30);
		fd_defineReceiveOption.top = new FormAttachment(0, 5);
		defineReceiveOption.setLayoutData(fd_defineReceiveOption);
		defineReceiveOption.setText(messages.getString("ReturnBranchDialog.defineReceiveOption"));
		
		defineReceiveOption.setBackground(Config.getTheme().getBgBase());
		defineReceiveOption.setFont(Config.getTheme().getFontText());
		
		defineSendOption = new Button(shell, SWT.RADIO);
		FormData fd_defineSendOption = new FormData();
		// Placed from 5 to 30 px below the receive group, which also gives it a height of 25 px;
		// its left edge lines up with the group and its right edge with the receive option.
		fd_defineSendOption.bottom = new FormAttachment(receiveBranchGroup, 30, SWT.BOTTOM);
		fd_defineSendOption.right = new FormAttachment(defineReceiveOption, 0,SWT.RIGHT);
		fd_defineSendOption.top = new FormAttachment(receiveBranchGroup, 5,SWT.BOTTOM);
		fd_defineSendOption.left = new FormAttachment(receiveBranchGroup, 0,SWT.LEFT);
		defineSendOption.setLayoutData(fd_defineSendOption);
		defineSendOption.setText(messages.getString("ReturnBranchDialog.defineSendOption"));
		
		defineSendOption.setBackground(Config.getTheme().getBgBase());
		defineSendOption.setFont(Config.getTheme().getFontText());
		
		sendBranchGroup = new Group(shell, SWT.NONE);
		FormData fd_sendBranchGroup = new FormData();
		fd_sendBranchGroup.right = new FormAttachment(receiveBranchGroup, 0,SWT.RIGHT);
		// Top at 5 px and bottom at 200 px below the send option, giving the group a height of 195
		// px; its right edge matches the receive group.
		fd_sendBranchGroup.bottom = new FormAttachment(defineSendOption, 200, SWT.BOTTOM);
		fd_sendBranchGroup.top = new FormAttachment(defineSendOption, 5,SWT.BOTTOM);
		fd_sendBranchGroup.left = new FormAttachment(defineSendOption, 0,SWT.LEFT);
		sendBranchGroup.setLayoutData(fd_sendBranchGroup);
		sendBranchGroup.setLayout(new FormLayout());
		
		sendBranchGroup.setBackground(Config.getTheme().getBgBase());
		sendBranchGroup.setFont(Config.getTheme().getFontText());
		
		sendBranchTable = new Table(sendBranchGroup, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_sendBranchTable = new FormData();
		fd_sendBranchTable.bottom = new FormAttachment(100, -5);
		fd_sendBranchTable.right = new FormAttachment(100, -5);
		fd_sendBranchTable.top = new FormAttachment(0, 5);
		fd_sendBranchTable.left = new FormAttachment(0, 5);
		sendBranchTable.setLayoutData(fd_sendBranchTable);
		sendBranchTable.setLinesVisible(true);
		sendBranchTable.setHeaderVisible(true);
		sendBranchTable.setFont(Config.getTheme().getFontText());
		
		TableColumn s_checkCol = new TableColumn(sendBranchTable, SWT.NONE);
		s_checkCol.setWidth(34);
		s_checkCol.setText("");
		
		TableColumn s_branchIdCol = new TableColumn(sendBranchTable, SWT.NONE);
		s_branchIdCol.setWidth(100);
		s_branchIdCol.setText(messages.getString("branchIDCol"));

		TableColumn s_en_Name = new TableColumn(sendBranchTable, SWT.NONE);
		s_en_Name.setWidth(100);
		s_en_Name.setText(messages.getString("engNameCol"));

		TableColumn s_th_Name = new TableColumn(sendBranchTable, SWT.NONE);
		s_th_Name.setWidth(100);
		s_th_Name.setText(messages.getString("thaiNameCol"));

		TableColumn s_addressCol = new TableColumn(sendBranchTable, SWT.NONE);
		s_addressCol.setWidth(100);
		s_addressCol.setText(messages.getString("addressCol"));
		
		TableColumn s_emailCol = new TableColumn(sendBranchTable, SWT.NONE);
		s_emailCol.setWidth(100);
		s_emailCol.setText(messages.getString("emailCol"));
		
		Button saveButton = new Button(shell, SWT.FLAT);
		FormData fd_saveButton = new FormData();
		
		saveButton.setLayoutData(fd_saveButton);
		saveButton.setText("&Save");
		
		saveButton.setBackground(Config.getTheme().getBgBase());
		saveButton.setFont(Config.getTheme().getFontBold());
		
		Button cancelButton = new Button(shell, SWT.FLAT);
		// Save hangs off the cancel button, so cancel must exist before these attachments are
		// made. It spans from 25 px above cancel's bottom down to that bottom, and from 85 px to 5
		// px left of cancel's left edge, which makes it 80 px wide with a 5 px gap.
		fd_saveButton.top = new FormAttachment(cancelButton, -25, SWT.BOTTOM);
		fd_saveButton.bottom = new FormAttachment(cancelButton, 0, SWT.BOTTOM);
		fd_saveButton.left = new FormAttachment(cancelButton, -85, SWT.LEFT);
		fd_saveButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
		
		FormData fd_cancelButton = new FormData();
		// Cancel is 25 px tall, 8 px above the shell bottom, and 90 px wide, ending flush with the
		// send group's right edge.
		fd_cancelButton.top = new FormAttachment(100, -33);
		fd_cancelButton.bottom = new FormAttachment(100, -8);
		fd_cancelButton.left = new FormAttachment(sendBranchGroup, -90,SWT.RIGHT);
		fd_cancelButton.right = new FormAttachment(sendBranchGroup, 0,SWT.RIGHT);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("&Cancel");
		
		cancelButton.setBackground(Config.getTheme().getBgBase());
		cancelButton.setFont(Config.getTheme().getFontBold());
		
		Button resetButton = new Button(shell, SWT.FLAT);
		FormData fd_resetButton = new FormData();
        // Reset shares save's top and bottom; it starts at the send group's left edge and ends 100
        // px from the shell's left side.
        fd_resetButton.bottom = new FormAttachment(saveButton, 0,SWT.BOTTOM);
        fd_resetButton.right = new FormAttachment(0, 100);
        fd_resetButton.top = new FormAttachment(saveButton, 0, SWT.TOP);
        fd_resetButton.left = new FormAttachment(sendBranchGroup, 0, SWT.LEFT);
		resetButton.setLayoutData(fd_resetButton);
		
		resetButton.setText("&Reset");
		
		resetButton.setBackground(Config.getTheme().getBgBase());
		resetButton.setFont(Config.getTheme().getFontBold());
		
		// Applied to the shell, its direct children, and the children of both groups, because the
		// tables sit inside the groups rather than directly in the shell.
		ConfigGui.setControlProperties(shell);
		ConfigGui.setControlProperties(shell.getChildren());
		ConfigGui.setControlProperties(sendBranchGroup.getChildren());
		ConfigGui.setControlProperties(receiveBranchGroup.getChildren());
		
		//logic implement here
		myImpl = new ReturnBranchDialogImpl(shell,currentBranchId);
		myImpl.setReceiveBranchTable(receiveBranchTable);
		myImpl.setSendBranchTable(sendBranchTable);
		
		myImpl.setReceiveBranchGroup(receiveBranchGroup);
		myImpl.setSendBranchGroup(sendBranchGroup);
		
		myImpl.setMessages(messages);
		
		//receive option must be selected first
		defineReceiveOption.setSelection(true);
		sendBranchGroup.setVisible(false);
		// Starts the dialog in its receive state: the receive option is checked, the send group is
		// hidden, and only the receive table is filled.
		myImpl.fillBranchTable(receiveBranchTable,true);
		
		// SWT sends widgetSelected to a radio button both when it becomes selected and when it
		// loses selection, so each of these two handlers can also run on deselection.
		defineSendOption.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.defineSendOptionSelect();
			}
		});
		
		defineReceiveOption.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.defineReceiveOptionSelect();
			}
		});
		
		// Save, Cancel and Reset only delegate to the impl; any closing of the shell that ends
		// open's loop must come from there.
		saveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.saveButtonClick();
			}
		});
		
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.cancelButtonClick();
			}
		});
		
		resetButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				myImpl.resetButtonClick();
			}
		});
	}
}
