/*
 * Opens a modal dialog that either inserts a row into the configured schema's DEPT table or
 * updates the two name columns of an existing row, and reports whether a write was committed.
 * open(rowData) builds the shell and then spins its own event loop until the shell is disposed, so
 * the caller blocks until the dialog closes and receives the change flag. A null rowData means
 * insert mode with an editable three-character code. Otherwise rowData[0..2] prefill the code and
 * the EN and TH names, and the code is locked because it selects the row to update. Save builds
 * SQL with single quotes doubled, commits, refreshes metadata and closes; Cancel clears the flag
 * and closes.
 */
package com.lm.management.admin.patron.patrondepartment.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.view.TextAndStyledTextOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.MetadataRefresher;

import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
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

/**
 * Dialog for adding a new patron department or editing an existing one.
 */
public class EditPatronDepartmentDialog extends Dialog {

    private Text txtNameTH;
    private Text txtNameEng;
    private Text txtPtnDeptCode;
    /**
     * Set to true only after a commit succeeds and cleared by Cancel; open returns it. While it
     * stays false after a failed save, the dialog remains open so the user can retry.
     */
    protected boolean change = false;
    /**
     * Recreated by every createContents call.
     */
    protected Shell shell;
    private ResourceBundle messages;

    public EditPatronDepartmentDialog(Shell parent, int style) {
        super(parent, style);
    }

    public EditPatronDepartmentDialog(Shell parent) {
        this(parent, SWT.NONE);

    }

    /**
     * Opens in insert mode.
     */
    public boolean open() {
        return open(null);
    }

    /**
     * In edit mode rowData must hold at least three elements; indexes 0, 1 and 2 are read.
     */
    public boolean open(final String[] rowData) {
        createContents(rowData);
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        // Blocks the caller. readAndDispatch returns false when no event is pending, and the
        // thread then sleeps until the next one arrives; the loop ends when Save or Cancel closes
        // the shell.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

        return change;
    }

    // doubles single quotes so the value can be placed inside an SQL string literal
    private static String quote(String value) {
        // For example, O'Neil becomes O''Neil. SWT's Text.getText returns an empty string rather
        // than null, so the callers here always pass a non-null value.
        return value.replace("'", "''");
    }

    protected void createContents(final String[] rowData) {
        // APPLICATION_MODAL blocks input to the other windows of the application while the dialog
        // is open.
        shell = new Shell(getParent(), SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
        shell.setLayout(new FormLayout());
        shell.setSize(544, 177);
        shell.setBackground(Config.getTheme().getBgBase());
        String title = "Edit Patron Department Dialog";
        if (rowData == null) {
            title = "Add Patron Department Dialog";
        }
        shell.setText(title);

        messages = ResourceBundle.getBundle("com.lm.management.admin.patron.patrondepartment.MessagesBundlePatronDepartment", new Locale(Config.getLanguage(), Config.getCountry()));
        // Save Button
        Button saveButton = new Button(shell, SWT.FLAT);
        FormData fd_okButton = new FormData();
        saveButton.setLayoutData(fd_okButton);
        saveButton.setText("&Save");
        // Cancel Button
        Button cancelButton = new Button(shell, SWT.FLAT);
        // Save is placed relative to Cancel: it spans from 90px to 5px left of Cancel's left edge
        // (85px wide) and shares Cancel's bottom, with a height of 25px.
        fd_okButton.top = new FormAttachment(cancelButton, -25, SWT.BOTTOM);
        fd_okButton.bottom = new FormAttachment(cancelButton, 0, SWT.BOTTOM);
        fd_okButton.left = new FormAttachment(cancelButton, -90, SWT.LEFT);
        fd_okButton.right = new FormAttachment(cancelButton, -5, SWT.LEFT);
        FormData fd_cancelButton = new FormData();
        fd_cancelButton.left = new FormAttachment(100, -88);
        fd_cancelButton.top = new FormAttachment(100, -30);
        fd_cancelButton.bottom = new FormAttachment(100, -5);
        fd_cancelButton.right = new FormAttachment(100, -5);
        cancelButton.setLayoutData(fd_cancelButton);
        cancelButton.setText("&Cancel");

        Label lblPtnDeptCode = new Label(shell, SWT.NONE);
        FormData fd_lblPtnDeptCode = new FormData();
        fd_lblPtnDeptCode.right = new FormAttachment(0, 145);
        fd_lblPtnDeptCode.bottom = new FormAttachment(0, 30);
        fd_lblPtnDeptCode.top = new FormAttachment(0, 5);
        fd_lblPtnDeptCode.left = new FormAttachment(0, 5);
        lblPtnDeptCode.setLayoutData(fd_lblPtnDeptCode);
        lblPtnDeptCode.setText(messages.getString("PtnDeptCode"));

        txtPtnDeptCode = new Text(shell, SWT.BORDER);
        FormData fd_txtPtnDeptCode = new FormData();
        fd_txtPtnDeptCode.right = new FormAttachment(0, 275);
        fd_txtPtnDeptCode.bottom = new FormAttachment(lblPtnDeptCode, 0, SWT.BOTTOM);
        fd_txtPtnDeptCode.top = new FormAttachment(lblPtnDeptCode, 0, SWT.TOP);
        fd_txtPtnDeptCode.left = new FormAttachment(lblPtnDeptCode, 5, SWT.RIGHT);
        txtPtnDeptCode.setLayoutData(fd_txtPtnDeptCode);

        FormData fd_txtPtnGroupId = new FormData();
        fd_txtPtnGroupId.bottom = new FormAttachment(lblPtnDeptCode, 0, SWT.BOTTOM);
        fd_txtPtnGroupId.right = new FormAttachment(0, 210);
        fd_txtPtnGroupId.top = new FormAttachment(lblPtnDeptCode, 0, SWT.TOP);
        fd_txtPtnGroupId.left = new FormAttachment(lblPtnDeptCode, 5, SWT.RIGHT);

        Label lblNameEng = new Label(shell, SWT.NONE);
        FormData fd_lblNameEng = new FormData();
        fd_lblNameEng.bottom = new FormAttachment(0, 60);
        fd_lblNameEng.right = new FormAttachment(lblPtnDeptCode, 0, SWT.RIGHT);
        fd_lblNameEng.top = new FormAttachment(lblPtnDeptCode, 5, SWT.BOTTOM);
        fd_lblNameEng.left = new FormAttachment(lblPtnDeptCode, 0, SWT.LEFT);
        lblNameEng.setLayoutData(fd_lblNameEng);
        lblNameEng.setText(messages.getString("EN_NAME"));

        txtNameEng = new Text(shell, SWT.BORDER);
        FormData fd_txtNameEng = new FormData();
        fd_txtNameEng.bottom = new FormAttachment(lblNameEng, 0, SWT.BOTTOM);
        fd_txtNameEng.right = new FormAttachment(cancelButton, 0, SWT.RIGHT);
        // The EN name field stretches to Cancel's right edge, so it tracks the dialog width.
        fd_txtNameEng.top = new FormAttachment(txtPtnDeptCode, 5, SWT.BOTTOM);
        fd_txtNameEng.left = new FormAttachment(lblNameEng, 5, SWT.RIGHT);
        txtNameEng.setLayoutData(fd_txtNameEng);

        txtNameTH = new Text(shell, SWT.BORDER);
        FormData fd_txtNameTH = new FormData();
        // The TH name field sits 5px below the EN field, is 25px tall, and has a fixed right edge
        // 388px right of the label.
        fd_txtNameTH.bottom = new FormAttachment(txtNameEng, 30, SWT.BOTTOM);
        fd_txtNameTH.top = new FormAttachment(txtNameEng, 5, SWT.BOTTOM);
        fd_txtNameTH.right = new FormAttachment(lblNameEng, 388, SWT.RIGHT);
        fd_txtNameTH.left = new FormAttachment(lblNameEng, 5, SWT.RIGHT);
        txtNameTH.setLayoutData(fd_txtNameTH);

        Label lblNameTH = new Label(shell, SWT.NONE);
        FormData fd_lblNameTH = new FormData();
        fd_lblNameTH.bottom = new FormAttachment(lblNameEng, 30, SWT.BOTTOM);
        fd_lblNameTH.top = new FormAttachment(lblNameEng, 5, SWT.BOTTOM);
        fd_lblNameTH.right = new FormAttachment(lblNameEng, 140, SWT.LEFT);
        fd_lblNameTH.left = new FormAttachment(lblNameEng, 0, SWT.LEFT);
        lblNameTH.setLayoutData(fd_lblNameTH);
        lblNameTH.setText(messages.getString("TH_NAME"));

        // Limits typed input to 3 characters for the code and 128 for each name.
        TextAndStyledTextOperator.setTextLimit(txtPtnDeptCode, 3);
        TextAndStyledTextOperator.setTextLimit(txtNameEng, 128);
        TextAndStyledTextOperator.setTextLimit(txtNameTH, 128);
        TextAndStyledTextOperator.setSelectAllWhenFocus(txtPtnDeptCode);
        TextAndStyledTextOperator.setSelectAllWhenFocus(txtNameEng);
        TextAndStyledTextOperator.setSelectAllWhenFocus(txtNameTH);
        // Applies the shared GUI settings to every child of the shell once all controls exist.
        ConfigGui.setControlProperties(shell.getChildren());

        // if edit mode
        if (rowData != null) {
            // The code is the key in the UPDATE's WHERE clause, so it cannot be edited in edit
            // mode.
            txtPtnDeptCode.setEnabled(false);
            // set table's value to text boxes
            txtPtnDeptCode.setText(rowData[0]);
            txtNameEng.setText(rowData[1]);
            txtNameTH.setText(rowData[2]);
        }

        //** add listener **//
        // when click save add/update entry in the DEPT table
        saveButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                DbParam db = DbConfig.getInstance();
                if (rowData == null) { // insert mode
                    try {
                        // For code A1, EN Bob's and TH x, this builds INSERT INTO
                        // <schema>.DEPT(DEPTCODE,EN_NAME,TH_NAME) VALUES('A1','Bob''s','x'). The
                        // flag is set only after commit returns.
                        db.updateRecord(new StringBuilder("INSERT INTO ").append(Config.getSchema()).append(".DEPT(DEPTCODE,EN_NAME,TH_NAME) VALUES('").append(quote(txtPtnDeptCode.getText())).append("','").append(quote(txtNameEng.getText())).append("','").append(quote(txtNameTH.getText())).append("')").toString());
                        db.commit();
                        change = true;
                    } catch (SQLException e1) {
                        // Appending getSQLState to a StringBuilder turns a null state into the
                        // text "null", so the comparison cannot throw. 23505 is the standard
                        // SQLSTATE for a unique-constraint violation, so an existing code gets the
                        // duplicate-ID message.
                        if ((new StringBuilder()).append(e1.getSQLState()).toString().equals("23505")) {
                            Messenger.error(shell, messages.getString("msgBoxDupId"));
                        } else {
                            // Any other SQL error is logged with its stack trace and shown, and
                            // the dialog stays open.
                            final String msg = "SQLException on insert into DEPT table @EditPatronDepartmentDialog.save";
                            Logger.getLogger(getClass()).error(msg, e1);
                            Messenger.error(shell, msg);
                        }
                    }
                } else { // edit mode
                    try {
                        // Rows are matched by the locked code field, and only EN_NAME and TH_NAME
                        // are rewritten.
                        db.updateRecord(new StringBuilder("UPDATE ").append(Config.getSchema()).append(".DEPT SET EN_NAME='").append(quote(txtNameEng.getText())).append("',TH_NAME='").append(quote(txtNameTH.getText())).append("' WHERE DEPTCODE='").append(quote(txtPtnDeptCode.getText())).append("'").toString());
                        db.commit();
                        change = true;
                    } catch (SQLException e1) {
                        final String msg = "SQLException on update DEPT table @EditPatronDepartmentDialog.save";
                        Logger.getLogger(getClass()).error(msg, e1);
                        Messenger.error(shell, msg);
                    }
                }
                // Reached after either branch. A failed metadata refresh shows an error, but the
                // dialog still closes, because the database write has already been committed.
                if (change) {
                    Messenger.info(shell, messages.getString("msgBoxSaveToDBComplete"));
                    if (!MetadataRefresher.refresh()) {
                        Messenger.error(shell, "management.admin", "SQLException on SELECT * FROM CIRCITEMSTATUS @CircItemStatus.refreshData()");
                    }
                    // Closing disposes the shell, which ends the event loop in open and returns
                    // true.
                    shell.close();
                }
            }
        });

        // when click cancel close the dialog
        cancelButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Makes sure open reports that nothing was saved.
                change = false;
                shell.close();
            }
        });
    }
}
