/*
 * Shows a modal SWT dialog with a checkable table of patrons and their notices, a multi-line box
 * for an additional message, and Email, Print/Phone and Close buttons. open stores the model,
 * builds the widgets through createContents, then runs the event loop until the shell is disposed
 * and returns the result field. createContents picks labels from a resource bundle for the
 * configured language and country and lays out every control with FormLayout. It then hands the
 * table, text box and messages to a PatronListToSendBunchNoticesDialogImpl, which loads the model
 * into the table and handles every button click.
 */
package com.lm.management.admin.adminsettings.task.manuallynotice;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.management.admin.manuallynotice.ManuallySendBunchNoticesModel;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class PatronListToSendBunchNoticesDialog extends Dialog {

    private Text txtAdditionMsg;
    /**
     * Column indices follow the order in which createContents adds the columns, so these constants
     * must change along with that order; indices 6 to 8 are the zero-width id columns.
     */
    public static final int COLUMN_PATRON = 0;
    public static final int COLUMN_COMM_PREF = 1;
    public static final int COLUMN_UNIVID = 2;
    public static final int COLUMN_BARCODE = 3;
    public static final int COLUMN_RFID = 4;
    public static final int COLUMN_NOTICE_TYPE = 5;
    public static final int COLUMN_RELATED_ITEMID = 6;
    public static final int COLUMN_RELATED_CIRCID = 7;
    public static final int COLUMN_RELATED_FINEID = 8;
    /**
     * Built with SWT.CHECK, so each row carries its own checkbox next to the normal selection.
     */
    private Table table;
    protected Object result;
    protected Shell shell;
    private ManuallySendBunchNoticesModel model;
    private ResourceBundle messages;
    /**
     * Receives the widgets and messages after they are built and owns the dialog's behaviour.
     */
    private PatronListToSendBunchNoticesDialogImpl impl;

    /**
     * Create the dialog.
     * @param parent
     * @param style
     */
    public PatronListToSendBunchNoticesDialog(Shell parent, int style) {
        super(parent, style);
    }

    /**
     * Create the dialog.
     * @param parent
     */
    public PatronListToSendBunchNoticesDialog(Shell parent) {
        this(parent, SWT.NONE);
    }

    /**
     * Open the dialog.
     * @return the result
     */
    public Object open(ManuallySendBunchNoticesModel model) {
        // The model must be stored before createContents runs, because createContents passes it to
        // impl.loadDataToUI.
        this.model = model;
        createContents();
        shell.open(); //open 
        shell.layout(); //layout the dialog
        Display display = getParent().getDisplay();
        // Blocks the caller until the shell is disposed; readAndDispatch returns false when no
        // events are pending, and the thread then sleeps until one arrives.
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
        // APPLICATION_MODAL blocks input to the application's other windows while this dialog is
        // open.
        shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setLayout(new FormLayout());
        shell.setSize(712, 662);

        // ResourceBundle.getBundle and getString throw MissingResourceException if the bundle or a
        // key is missing for the locale and its fallbacks.
        messages = ResourceBundle.getBundle(
                "com.lm.management.admin.adminsettings.task.manuallynotice.message.MessagesBundleManuallyNotice",
                new Locale(Config.getLanguage(), Config.getCountry()));
        
        shell.setText(messages.getString("PatronListToSendBunchNoticesDialog.title"));

        table = new Table(shell, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION);
        FormData fd_table = new FormData();
        // Ending the table 212 pixels above the shell's bottom leaves room for the label, the
        // message box and the button row.
        fd_table.bottom = new FormAttachment(100, -212);
        fd_table.right = new FormAttachment(100, -10);
        fd_table.top = new FormAttachment(0, 10);
        fd_table.left = new FormAttachment(0, 10);
        table.setLayoutData(fd_table);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        TableColumn colPatron = new TableColumn(table, SWT.NONE);
        colPatron.setWidth(100);
        colPatron.setText(messages.getString("PatronListToSendBunchNoticesDialog.colPatron"));

        TableColumn colCommPref = new TableColumn(table, SWT.NONE);
        colCommPref.setWidth(100);
        colCommPref.setText(messages.getString("PatronListToSendBunchNoticesDialog.colCommPref"));

        TableColumn colUnivId = new TableColumn(table, SWT.NONE);
        colUnivId.setWidth(100);
        colUnivId.setText(messages.getString("PatronListToSendBunchNoticesDialog.colUnivId"));

        TableColumn colBarcode = new TableColumn(table, SWT.NONE);
        colBarcode.setWidth(100);
        colBarcode.setText(messages.getString("PatronListToSendBunchNoticesDialog.colBarcode"));

        TableColumn colRFID = new TableColumn(table, SWT.NONE);
        colRFID.setWidth(100);
        colRFID.setText(messages.getString("PatronListToSendBunchNoticesDialog.colRFID"));

        TableColumn colNoticeType = new TableColumn(table, SWT.NONE);
        colNoticeType.setWidth(100);
        colNoticeType.setText(messages.getString("PatronListToSendBunchNoticesDialog.colNoticeType"));

        // hidden columns holding the related record ids
        TableColumn colRelatedItemId = new TableColumn(table, SWT.NONE);
        // Width 0 hides the column from view while its cells can still hold the related ids for
        // each row.
        colRelatedItemId.setWidth(0);

        TableColumn colRelatedCircId = new TableColumn(table, SWT.NONE);
        colRelatedCircId.setWidth(0);

        TableColumn colRelatedFineId = new TableColumn(table, SWT.NONE);
        colRelatedFineId.setWidth(0);

        Button closeButton = new Button(shell, SWT.FLAT);
        FormData fd_closeButton = new FormData();
        // Spans from 101 pixels left of the shell's right edge to the table's right edge, which
        // sits 10 pixels in, so the button is about 91 pixels wide; the top and bottom offsets of
        // -35 and -10 make it 25 pixels high.
        fd_closeButton.left = new FormAttachment(100, -101);
        fd_closeButton.top = new FormAttachment(100, -35);
        fd_closeButton.bottom = new FormAttachment(100, -10);
        fd_closeButton.right = new FormAttachment(table, 0, SWT.RIGHT);
        closeButton.setLayoutData(fd_closeButton);
        closeButton.setText("&Close");

        Button printphoneButton = new Button(shell, SWT.FLAT);
        FormData fd_printphoneButton = new FormData();
        // The left edge at -191 and the right edge 5 pixels left of Close give about 85 pixels;
        // top and bottom are tied to Close, so both buttons share one row.
        fd_printphoneButton.left = new FormAttachment(100, -191);
        fd_printphoneButton.bottom = new FormAttachment(closeButton, 0, SWT.BOTTOM);
        fd_printphoneButton.right = new FormAttachment(closeButton, -5, SWT.LEFT);
        fd_printphoneButton.top = new FormAttachment(closeButton, 0, SWT.TOP);
        printphoneButton.setLayoutData(fd_printphoneButton);
        printphoneButton.setText("&Print/Phone");

        Button emailButton = new Button(shell, SWT.FLAT);
        FormData fd_emailButton = new FormData();
        // Same pattern again: from -281 to 5 pixels left of Print/Phone, on the same row.
        fd_emailButton.left = new FormAttachment(100, -281);
        fd_emailButton.right = new FormAttachment(printphoneButton, -5, SWT.LEFT);
        fd_emailButton.bottom = new FormAttachment(printphoneButton, 0, SWT.BOTTOM);
        fd_emailButton.top = new FormAttachment(printphoneButton, 0, SWT.TOP);
        emailButton.setLayoutData(fd_emailButton);
        emailButton.setText("&Email");

        txtAdditionMsg = new Text(shell, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
        FormData fd_txtAdditionMsg = new FormData();
        fd_txtAdditionMsg.bottom = new FormAttachment(emailButton, -5, SWT.TOP);
        fd_txtAdditionMsg.right = new FormAttachment(closeButton, 0, SWT.RIGHT);
        txtAdditionMsg.setLayoutData(fd_txtAdditionMsg);

        Label lblAdditionMsg = new Label(shell, SWT.NONE);
        // The message box's top and left can only be attached once the label exists, so they are
        // set here; the box then fills the space between the label and the button row.
        fd_txtAdditionMsg.top = new FormAttachment(lblAdditionMsg, 5, SWT.BOTTOM);
        fd_txtAdditionMsg.left = new FormAttachment(lblAdditionMsg, 0, SWT.LEFT);
        FormData fd_lblAdditionMsg = new FormData();
        // The label's bottom and right are fixed at 455 and 460 pixels from the shell's top-left
        // corner, while its top follows the table's bottom.
        fd_lblAdditionMsg.bottom = new FormAttachment(0, 455);
        fd_lblAdditionMsg.right = new FormAttachment(0, 460);
        fd_lblAdditionMsg.top = new FormAttachment(table, 5, SWT.BOTTOM);
        fd_lblAdditionMsg.left = new FormAttachment(table, 0, SWT.LEFT);
        lblAdditionMsg.setLayoutData(fd_lblAdditionMsg);
        lblAdditionMsg.setText(messages.getString("PatronListToSendBunchNoticesDialog.lblAdditionMsg"));

        // Called only after every control exists, so the children and then the shell itself all
        // receive the configured properties.
        ConfigGui.setControlProperties(shell.getChildren());
        ConfigGui.setControlProperties(shell);
        TableOperator.addTableRightClickSelectionMenu(table, null);

        // The setters must run before loadDataToUI, since loading fills the table and the message
        // box it was given.
        impl = new PatronListToSendBunchNoticesDialogImpl(shell);
        impl.setMessages(messages);
        impl.setTable(table);
        impl.setTxtAdditionMsg(txtAdditionMsg);
        impl.loadDataToUI(model);
        
        // Listeners are added after the data is loaded, and each one only forwards the click to
        // impl.
        emailButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                impl.emailButtonClick();
            }
        });
        
        printphoneButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                impl.printOrPhoneButtonClick();
            }
        });
        
        closeButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The event loop in open ends only once the shell is disposed.
                impl.closeButtonClick();
            }
        });
    }

}
