/*
 * Builds a modal, resizable SWT dialog listing notices in a checkable table, with buttons to
 * delete, view detail, send by email or by letter/phone, and close. createContents lays out the
 * widgets, then hands the table, message bundle and the delete and detail buttons to
 * ClearPendingNoticeDialogImpl, which fills the table. Every listener forwards to that impl except
 * Close. open runs the event loop until the shell is disposed, so it blocks the caller until the
 * dialog closes.
 */
package com.lm.management.admin.pendingnotice.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.management.admin.pendingnotice.ClearPendingNoticeDialogImpl;

import java.util.Locale;
import java.util.ResourceBundle;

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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ClearPendingNoticeDialog extends Dialog {

	private Table table;
	protected Object result;
	protected Shell shell;
	private ResourceBundle messages;
	/**
	 * Created in createContents; all table and button actions except Close go through it.
	 */
	private ClearPendingNoticeDialogImpl impl;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ClearPendingNoticeDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Create the dialog.
	 * @param parent
	 */
	public ClearPendingNoticeDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// createContents must run first because it creates the shell that the loop below waits on.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Dispatches events and sleeps when idle until the shell is disposed, which the Close
		// button triggers through shell.close().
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
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(845, 641);
		// Column labels and the title come from this bundle for the configured language and
		// country; the button captions below are fixed strings with & mnemonics instead.
		messages = ResourceBundle.getBundle("com.lm.management.admin.pendingnotice.message.MessagesBundlePendingNotice", new Locale(Config.getLanguage(), Config.getCountry()));
		shell.setText(messages.getString("title"));

		// SWT.CHECK adds a check box to each row.
		table = new Table(shell, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		// Leaves a 45 px strip at the bottom; the buttons sit from 35 to 10 px above the edge, so
		// each is 25 px tall.
		fd_table.bottom = new FormAttachment(100, -45);
		fd_table.right = new FormAttachment(100, -10);
		fd_table.top = new FormAttachment(0, 10);
		fd_table.left = new FormAttachment(0, 10);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn noticeIdColumn = new TableColumn(table, SWT.NONE);
		noticeIdColumn.setWidth(68);
		noticeIdColumn.setText(messages.getString("noticeIdColumn"));

		TableColumn createdColumn = new TableColumn(table, SWT.NONE);
		createdColumn.setWidth(73);
		createdColumn.setText(messages.getString("createdColumn"));

		TableColumn lastSentColumn = new TableColumn(table, SWT.NONE);
		lastSentColumn.setWidth(76);
		lastSentColumn.setText(messages.getString("lastSentColumn"));

		TableColumn ptnIdColumn = new TableColumn(table, SWT.NONE);
		ptnIdColumn.setWidth(81);
		ptnIdColumn.setText(messages.getString("ptnIdColumn"));

		TableColumn itemIdColumn = new TableColumn(table, SWT.NONE);
		itemIdColumn.setWidth(100);
		itemIdColumn.setText(messages.getString("itemIdColumn"));

		TableColumn circIdColumn = new TableColumn(table, SWT.NONE);
		circIdColumn.setWidth(100);
		circIdColumn.setText(messages.getString("circIdColumn"));

		TableColumn msgCodeColumn = new TableColumn(table, SWT.NONE);
		msgCodeColumn.setWidth(100);
		msgCodeColumn.setText(messages.getString("msgCodeColumn"));

		TableColumn typeColumn = new TableColumn(table, SWT.NONE);
		typeColumn.setWidth(100);
		typeColumn.setText(messages.getString("typeColumn"));

		TableColumn statusColumn = new TableColumn(table, SWT.NONE);
		statusColumn.setWidth(100);
		statusColumn.setText(messages.getString("statusColumn"));

		Button closeButton = new Button(shell, SWT.FLAT);
		FormData fd_closeButton = new FormData();
		// Close spans from 112 px left of the right edge to the table's right edge at 10 px, so it
		// is 102 px wide.
		fd_closeButton.left = new FormAttachment(100, -112);
		fd_closeButton.top = new FormAttachment(100, -35);
		fd_closeButton.bottom = new FormAttachment(100, -10);
		fd_closeButton.right = new FormAttachment(table, 0, SWT.RIGHT);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("&Close");

		Button deleteThemButton = new Button(shell, SWT.FLAT);
		FormData fd_deleteThemButton = new FormData();
		fd_deleteThemButton.bottom = new FormAttachment(closeButton, 0, SWT.BOTTOM);
		// Delete runs from the table's left edge at 10 px to 115 px, so it is 105 px wide.
		fd_deleteThemButton.right = new FormAttachment(0, 115);
		fd_deleteThemButton.top = new FormAttachment(closeButton, 0, SWT.TOP);
		fd_deleteThemButton.left = new FormAttachment(table, 0, SWT.LEFT);
		deleteThemButton.setLayoutData(fd_deleteThemButton);
		deleteThemButton.setText("&Delete them!!!");

		Button detailButton = new Button(shell, SWT.FLAT);
		FormData fd_detailButton = new FormData();
		// View Detail ends 5 px left of Close, 117 px from the right edge, and starts at 237 px,
		// so it is 120 px wide.
		fd_detailButton.left = new FormAttachment(100, -237);
		fd_detailButton.bottom = new FormAttachment(closeButton, 0, SWT.BOTTOM);
		fd_detailButton.right = new FormAttachment(closeButton, -5, SWT.LEFT);
		fd_detailButton.top = new FormAttachment(closeButton, 0, SWT.TOP);
		detailButton.setLayoutData(fd_detailButton);
		detailButton.setText("&View Detail");

		Button sendEmailButton = new Button(shell, SWT.FLAT);
		FormData fd_sendEmailButton = new FormData();
		fd_sendEmailButton.left = new FormAttachment(0, 320);
		sendEmailButton.setLayoutData(fd_sendEmailButton);
		sendEmailButton.setText("Send &Email");

		// Send Letter/Phone must exist before Email's attachments are set because they refer to
		// it. Email starts at 320 px and ends 5 px left of it, at 445 px. Letter/Phone spans from
		// 450 px to 5 px left of View Detail.
		Button sendLetterPhoneButton = new Button(shell, SWT.FLAT);
		fd_sendEmailButton.top = new FormAttachment(sendLetterPhoneButton, -25, SWT.BOTTOM);
		fd_sendEmailButton.bottom = new FormAttachment(sendLetterPhoneButton, 0, SWT.BOTTOM);
		fd_sendEmailButton.right = new FormAttachment(sendLetterPhoneButton, -5, SWT.LEFT);
		FormData fd_sendLetterPhoneButton = new FormData();
		fd_sendLetterPhoneButton.left = new FormAttachment(0, 450);
		fd_sendLetterPhoneButton.top = new FormAttachment(detailButton, -25, SWT.BOTTOM);
		fd_sendLetterPhoneButton.bottom = new FormAttachment(detailButton, 0, SWT.BOTTOM);
		fd_sendLetterPhoneButton.right = new FormAttachment(detailButton, -5, SWT.LEFT);
		sendLetterPhoneButton.setLayoutData(fd_sendLetterPhoneButton);
		sendLetterPhoneButton.setText("Send &Letter/Phone");

		// Runs once every control is created, so all children of the shell are passed in, then the
		// shell itself.
		ConfigGui.setControlProperties(shell.getChildren());
		ConfigGui.setControlProperties(shell);
		
		// The impl gets only the delete and detail buttons, not the send buttons, and fills the
		// table before any listener is added.
		impl = new ClearPendingNoticeDialogImpl(shell);
		impl.setTable(table);
		impl.setResourceBundle(messages);
		impl.setDeleteButton(deleteThemButton);
		impl.setDetailButton(detailButton);
		impl.refreshDataToTableScreen();
		
		// Any row selection or check-box change asks the impl to re-evaluate the buttons.
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				impl.checkEnableButton();
			}
		});
		
		// Double-clicking a row opens the same detail view as the View Detail button.
		table.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				impl.browseNoticeDetail();
			}
		});
		
		deleteThemButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				impl.deleteThemButtonClick();
			}
		});
		
		sendEmailButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				impl.sendEmailButtonClick();
			}
		});
		
		sendLetterPhoneButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				impl.sendLetterPhoneButtonClick();
			}
		});
		
		detailButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				impl.browseNoticeDetail();
			}
		});
		
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
	}
}
