/*
 * Modal dialog that lists candidate bibliographic records from an order search and returns the
 * caller's choice as an int. open takes the list, builds the shell, fills a virtual table from
 * that list and blocks in an event loop until the shell is disposed. Button listeners set the
 * shared result field and close the shell. A confirmed Select returns the chosen row's bib id,
 * Auto Bib returns -1, and closing any other way returns 0. View opens the selected record in a
 * record viewer and leaves the dialog open, and in view-only mode Select is hidden and disabled.
 */
package com.lm.acquisition.order.ui;

import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmanager.recordeditor.lite.RELiteOperator;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class BibIdChoose extends Dialog {
    private ResourceBundle messages = ResourceBundle.getBundle("com.lm.acquisition.order.message.OrderResourceBundle", new Locale(Config.getLanguage(), Config.getCountry()));
    /**
     * Value handed back by open: 0 when the dialog is closed without a choice, AUTO_BIB (-1) after
     * the Auto Bib button, or the confirmed bib id after Select.
     */
    protected int result = 0;
    protected Shell shell;
    private Table table;
    private ArrayList<AcqOrderRecord> searchList;
    private Button btnSelect;
    private Button btnAutoBib;
    private Button btnView;
    private boolean viewOnly;
    private final int AUTO_BIB = -1;
    private final int CLOSE = 0;
    private final int SELECT = 1;
    /**
     * Records which button ended the dialog; it stays CLOSE unless Auto Bib or a confirmed Select
     * changes it before the shell closes, and the shell listener checks it.
     */
    private int press = CLOSE;
    /**
     * Create the dialog.
     * @param parent
     * @param viewOnly
     */
    public BibIdChoose(Shell parent, boolean viewOnly) {
        super(parent, SWT.APPLICATION_MODAL | SWT.TITLE);
        setText("Bibliograhic Duplication Checker");
        this.viewOnly=viewOnly;
    }

    /**
     * searchList must be stored before createContents, because the table's data listener is
     * registered with this list there; the call blocks until the shell is disposed and then
     * returns result.
     */
    public int open(ArrayList<AcqOrderRecord> searchList) {
        this.searchList = searchList;
        createContents();
        resetTable();
        DialogOperator.placeDialogInCenter(getParent(), shell);
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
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
    private void createContents() {
        shell = new Shell(getParent(), SWT.CLOSE | SWT.APPLICATION_MODAL);
        shell.setSize(530, 340);
        shell.setText(getText());
        shell.setLayout(new FormLayout());
        Composite composite = new Composite(shell, SWT.NONE);
        composite.setLayout(new FillLayout(SWT.HORIZONTAL));
        FormData fd_composite = new FormData();
        fd_composite.top = new FormAttachment(0, 10);
        fd_composite.left = new FormAttachment(0, 10);
        fd_composite.bottom = new FormAttachment(0, 268);
        fd_composite.right = new FormAttachment(0, 514);
        composite.setLayoutData(fd_composite);
        table = new Table(composite, SWT.BORDER | SWT.VIRTUAL | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        TableColumn tblclmnBibid = new TableColumn(table, SWT.NONE);
        tblclmnBibid.setWidth(80);
        tblclmnBibid.setText(messages.getString("Table.BibId"));
        TableColumn tblclmnRestype = new TableColumn(table, SWT.NONE);
        tblclmnRestype.setWidth(142);
        tblclmnRestype.setText(messages.getString("Table.ResType"));
        TableColumn tblclmnTitle = new TableColumn(table, SWT.NONE);
        tblclmnTitle.setWidth(241);
        tblclmnTitle.setText(messages.getString("Table.Title"));
        btnAutoBib = new Button(shell, SWT.NONE);
        FormData fd_btnNewBibid = new FormData();
        fd_btnNewBibid.left = new FormAttachment(100, -75);
        fd_btnNewBibid.bottom = new FormAttachment(100, -5);
        fd_btnNewBibid.right = new FormAttachment(100, -5);
        btnAutoBib.setLayoutData(fd_btnNewBibid);
        btnAutoBib.setText("Auto Bib");
        btnSelect = new Button(shell, SWT.NONE);
        FormData fd_btnSelect = new FormData();
        fd_btnSelect.right = new FormAttachment(btnAutoBib, -6);
        fd_btnSelect.top = new FormAttachment(btnAutoBib, 0, SWT.TOP);
        btnSelect.setLayoutData(fd_btnSelect);
        btnSelect.setText("Select");
        // The table is virtual, so rows are created on demand; this ties the row data to
        // searchList, and Select and View rely on the same index order when they look up the
        // selected row.
        TableOperator.addListenerSetData(table, searchList);
        btnView = new Button(shell, SWT.NONE);
        fd_btnSelect.left = new FormAttachment(0, 373);
        FormData fd_btnView = new FormData();
        fd_btnView.top = new FormAttachment(btnAutoBib, 0, SWT.TOP);
        fd_btnView.right = new FormAttachment(btnSelect, -6);
        fd_btnView.left = new FormAttachment(0, 297);
        // With Select hidden, View is attached directly to the Auto Bib button so no gap is left;
        // that button is relabelled Close but keeps the same listener, so pressing it still
        // returns AUTO_BIB.
        if (viewOnly) {
            fd_btnView.bottom = new FormAttachment(btnAutoBib, 0, SWT.BOTTOM);
            fd_btnView.right = new FormAttachment(btnAutoBib, -5);
            btnSelect.setVisible(false);
            btnSelect.setEnabled(false);
            btnAutoBib.setText("&Close");
        } else {
            fd_btnView.bottom = new FormAttachment(btnAutoBib, 0, SWT.BOTTOM);
            fd_btnView.right = new FormAttachment(btnSelect, -5);
        }
        btnView.setLayoutData(fd_btnView);
        btnView.setText("View");
        regisEvent();
        ConfigGui.setControlProperties(shell);
    }

    private void regisEvent() {
        shell.addShellListener(new ShellAdapter() {
            @Override
            public void shellClosed(ShellEvent e) {
                // Runs for every close, including those started by the buttons; because Auto Bib
                // and Select set press before calling close, only a close without a button forces
                // result back to 0.
                if(press==CLOSE)
                    result=0;
            }
        });
        btnAutoBib.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                press = AUTO_BIB;
                result = AUTO_BIB;
                shell.close();
            }
        });
        btnSelect.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // With no row selected the index is -1 and the button does nothing.
                if(table.getSelectionIndex() != -1){
                    int BibId=searchList.get(table.getSelectionIndex()).getBibId();
                    // The "$" placeholder is replaced literally with the id, so bib id 1234
                    // appears as 1234 in the question; only a Yes answer records the id and
                    // closes, any other answer leaves the dialog open.
                    int ans = Messenger.ask(shell, messages.getString("Ask.SelectBibId").replace("$", String.valueOf(BibId)));
                    if(ans== SWT.YES){
                        press = SELECT;
                        result = BibId;
                        shell.close();
                    }
                }
            }
        });
        btnView.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) {
                if(table.getSelectionIndex() != -1) {
                    int bibId=searchList.get(table.getSelectionIndex()).getBibId();
                    // The viewer gets record type 'b' and a one-element id list holding only this
                    // bib id, and the chooser stays open behind it.
                    RecordIdList recordIdList=new RecordIdList();
                    RELiteOperator  relite=new RELiteOperator(getParent());
                    recordIdList.addRecordId(bibId);
                    relite.viewRecord('b', bibId, recordIdList);
                }
            }
        });
    }

    private void resetTable() {
        // Dropping to zero items first discards rows already created, so setting the count to the
        // list size makes the virtual table request every row again.
        table.setItemCount(0);
        table.setItemCount(searchList.size());
    }
}
