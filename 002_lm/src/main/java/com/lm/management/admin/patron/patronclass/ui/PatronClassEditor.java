/*
 * Shows patron classes in an eight-column table with Edit, Delete, Save and Reset buttons, and
 * passes every user action to a PatronClassEditorImpl. The constructor reloads the session's
 * patron class set from the database and loads localized labels. It then lays out the widgets with
 * FormLayout attachments and hands the bundle, shell, buttons and table to the impl before asking
 * it to fill the table. Button clicks, table selection and table double-clicks each forward to a
 * matching impl method. Users without permission 303 get every button and the table disabled at
 * the end of construction.
 */
package com.lm.management.admin.patron.patronclass.ui;

import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.management.admin.model.PatronClassSet;
import com.lm.management.admin.patron.patronclass.PatronClassEditorImpl;
import com.swtdesigner.SWTResourceManager;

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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class PatronClassEditor extends Composite {

    /**
     * Loaded for the configured language and country and also given to the impl; any getString
     * call with a missing key throws MissingResourceException.
     */
    public ResourceBundle messages;
    private Table patronClassTable;
    private final Button editButton;
    private final Button deleteButton;
    private final Button saveButton;
    private final Button resetButton;
    /**
     * Receives its widget references only through the setters in the constructor, so it must be
     * configured before showPatronClassTable runs.
     */
    private PatronClassEditorImpl myImpl;
    /**
     * Session-wide set taken from CircSession; it is reloaded from the database each time this
     * editor is constructed.
     */
    private PatronClassSet patronClassSet;

    public PatronClassEditor(Composite parent, int style) {
        super(parent, style);
        setSize(825, 615);

        patronClassSet = CircSession.getPatronClassSet();
        patronClassSet.refreshFromDB();
        messages = ResourceBundle.getBundle("com.lm.management.admin.patron.patronclass.message.MessagesBundlePatronClassEditor", new Locale(Config.getLanguage(), Config.getCountry()));

        patronClassTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
        FormData fd_patronClassTable = new FormData();
        // The table fills the composite with 5px margins on three sides and stops 35px above the
        // bottom, leaving a strip for the buttons, which sit from 29px to 5px above the bottom
        // edge.
        fd_patronClassTable.bottom = new FormAttachment(100, -35);
        fd_patronClassTable.top = new FormAttachment(0, 5);
        fd_patronClassTable.right = new FormAttachment(100, -5);
        fd_patronClassTable.left = new FormAttachment(0, 5);
        patronClassTable.setLayoutData(fd_patronClassTable);
        patronClassTable.setFont(Config.getTheme().getFontText());

        editButton = new Button(this, SWT.FLAT);
        FormData fd_editButton = new FormData();
        fd_editButton.bottom = new FormAttachment(100, -5);
        fd_editButton.top = new FormAttachment(100, -29);
        // Edit spans x 5 to 65 and Delete spans x 70 to 130, so both are 60px wide with a 5px gap
        // between them.
        fd_editButton.right = new FormAttachment(0, 65);
        fd_editButton.left = new FormAttachment(0, 5);
        editButton.setLayoutData(fd_editButton);
        editButton.setEnabled(false);

        deleteButton = new Button(this, SWT.FLAT);
        FormData fd_deleteButton = new FormData();
        fd_deleteButton.bottom = new FormAttachment(100, -5);
        fd_deleteButton.top = new FormAttachment(100, -29);
        fd_deleteButton.right = new FormAttachment(0, 130);
        fd_deleteButton.left = new FormAttachment(0, 70);
        deleteButton.setLayoutData(fd_deleteButton);

        resetButton = new Button(this, SWT.FLAT);
        resetButton.setEnabled(false);
        FormData fd_resetButton = new FormData();
        fd_resetButton.bottom = new FormAttachment(100, -5);
        fd_resetButton.top = new FormAttachment(100, -29);
        fd_resetButton.right = new FormAttachment(100, -5);
        // Reset's left edge is 60px left of the table's right edge, and the table ends 5px from
        // the composite's right. For a width W, Reset spans W-65 to W-5, and Save (W-130 to W-70)
        // sits 5px to its left.
        fd_resetButton.left = new FormAttachment(patronClassTable, -60, SWT.RIGHT);
        resetButton.setLayoutData(fd_resetButton);

        saveButton = new Button(this, SWT.FLAT);
        FormData fd_saveButton = new FormData();
        fd_saveButton.bottom = new FormAttachment(100, -5);
        fd_saveButton.top = new FormAttachment(100, -29);
        fd_saveButton.right = new FormAttachment(100, -70);
        fd_saveButton.left = new FormAttachment(100, -130);
        saveButton.setLayoutData(fd_saveButton);

        patronClassTable.setLinesVisible(true);
        patronClassTable.setHeaderVisible(true);

        editButton.setBackground(Config.getTheme().getBgBase());
        editButton.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
        editButton.setText(messages.getString("editButton"));
        editButton.setEnabled(false);

        deleteButton.setBackground(Config.getTheme().getBgBase());
        deleteButton.setFont(Config.getTheme().getFontBold());
        deleteButton.setText(messages.getString("deleteButton"));
        deleteButton.setEnabled(false);

        resetButton.setBackground(Config.getTheme().getBgBase());
        resetButton.setFont(Config.getTheme().getFontBold());
        resetButton.setText(messages.getString("resetButton"));

        saveButton.setBackground(Config.getTheme().getBgBase());
        saveButton.setFont(Config.getTheme().getFontBold());
        saveButton.setText(messages.getString("saveButton"));
        // From here all four buttons start disabled; Reset was disabled when it was created.
        saveButton.setEnabled(false);

        // The column widths are 45, 120, 120, 100, 100, 120, 120 and 100, which sum to 825, the
        // same as the width passed to setSize.
        TableColumn tblclmnPatronClassNumber = new TableColumn(patronClassTable, SWT.LEFT);
        tblclmnPatronClassNumber.setText(messages.getString("col1"));
        tblclmnPatronClassNumber.setWidth(45);

        TableColumn tblclmnPatronClassDescription = new TableColumn(patronClassTable, SWT.LEFT);
        tblclmnPatronClassDescription.setText(messages.getString("col2"));
        tblclmnPatronClassDescription.setWidth(120);

        TableColumn tblclmnCheckoutLimit = new TableColumn(patronClassTable, SWT.LEFT);
        tblclmnCheckoutLimit.setText(messages.getString("col3"));
        tblclmnCheckoutLimit.setWidth(120);

        TableColumn tblclmnFine = new TableColumn(patronClassTable, SWT.LEFT);
        tblclmnFine.setText(messages.getString("col4"));
        tblclmnFine.setWidth(100);

        TableColumn tblclmnExpirationYear = new TableColumn(patronClassTable, SWT.LEFT);
        tblclmnExpirationYear.setText(messages.getString("col5"));
        tblclmnExpirationYear.setWidth(100);

        TableColumn tblclmnRenew1 = new TableColumn(patronClassTable, SWT.LEFT);
        tblclmnRenew1.setText(messages.getString("col6"));
        tblclmnRenew1.setWidth(120);

        TableColumn tblclmnRenewLimit = new TableColumn(patronClassTable, SWT.LEFT);
        tblclmnRenewLimit.setText(messages.getString("col7"));
        tblclmnRenewLimit.setWidth(120);

        TableColumn tblclmnRequests = new TableColumn(patronClassTable, SWT.LEFT);
        tblclmnRequests.setText(messages.getString("col8"));
        tblclmnRequests.setWidth(100);

        setFont(Config.getTheme().getFontText());
        setBackground(Config.getTheme().getBgBase());
        // FormData is only applied when the composite lays out, so setting the layout after
        // attaching the data still positions every widget.
        setLayout(new FormLayout());

        // init class that handles the editor actions
        myImpl = new PatronClassEditorImpl();

        // set class variable from constructor
        myImpl.setResourceBundleInstance(messages);
        // showPatronClassTable takes no arguments, so all of these setters must run before it.
        myImpl.setShell(parent.getShell());
        myImpl.setStyle(SWT.NONE);
        myImpl.setEditButtonInstance(editButton);
        myImpl.setDeleteButtonInstance(deleteButton);
        myImpl.setResetButtonInstance(resetButton);
        myImpl.setSaveButtonInstance(saveButton);
        myImpl.setTableInstance(patronClassTable);

        myImpl.showPatronClassTable();

        // add listener
        editButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                myImpl.editButtonClick();
            }
        });

        patronClassTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDoubleClick(MouseEvent arg0) {
                // A selection index of -1 means no row is selected. A double-click therefore opens
                // the editor only on a selected row and only for a user holding permission 303,
                // the same permission that gates the buttons below.
                if (patronClassTable.getSelectionIndex() > -1 && LmSession.hasPermission(303)) {
                    myImpl.editButtonClick();
                }
            }
        });

        deleteButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                myImpl.deleteButtonClick();
            }
        });

        saveButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                myImpl.saveButtonClick();
            }
        });

        resetButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                myImpl.resetButtonClick();
            }
        });
        // Every selection change lets the impl re-evaluate which buttons apply to the chosen row.
        patronClassTable.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent arg0) {
                myImpl.checkButtonEnable();
            }
        });

        // This runs last, so it overrides any enabled state set earlier, including any set during
        // showPatronClassTable. Disabling the table also stops the selection and double-click
        // listeners from firing.
        if (!LmSession.hasPermission(303)) {
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
            saveButton.setEnabled(false);
            resetButton.setEnabled(false);
            patronClassTable.setEnabled(false);
        }
    }

    /**
     * Only delegates to Composite.dispose; nothing extra is released here.
     */
    @Override
    public void dispose() {        
        super.dispose();
    }

    protected void checkSubclass() {
    }
}
