/*
 * Opens a modal window that shows one record's history in tabs. open stores the record type and
 * id, builds the shell through createContents, centres it, and then pumps SWT events until the
 * shell is disposed. Every record gets an edit-history tab. Type 'i' adds item-status and
 * circulation tabs, each built from the same record id. Labels come from a resource bundle chosen
 * by the configured language and country.
 */
package com.lm.common.recordmanager.history;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.view.swt.LMTabFolder;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class RecordHistoryDialog extends Dialog {
    protected Object result;
    protected Shell shell;

    /**
     * Both fields are set by open and read by createContents, so createContents only works after
     * open has stored them.
     */
    private char recType;
    private int recordId;

    private ResourceBundle messages;


    public RecordHistoryDialog(Shell parent, int style) {
        super(parent, style);
    }

    public RecordHistoryDialog(Shell parent) {
        this(parent, SWT.NONE);
    }

    /**
     * Open the dialog.
     *
     * @return the result
     */
    public Object open(final char recType, final int recordId) {
        // These assignments must come before createContents, which passes both fields to the tab
        // composites.
        this.recType = recType;
        this.recordId = recordId;
        createContents();

        DialogOperator.setCenterOnDisplay(shell);
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        // open blocks here, so it returns only after the shell is disposed, for example when the
        // user closes it.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return result;
    }

    protected void createContents() {
        // APPLICATION_MODAL blocks input to the application's other windows while this shell is
        // open.
        shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.CLOSE | SWT.RESIZE | SWT.MAX);
        shell.setLayout(new FormLayout());
        shell.setSize(800, 600);
        // If no bundle matches the locale, ResourceBundle falls back to the base bundle. A missing
        // key makes getString throw MissingResourceException.
        messages = ResourceBundle.getBundle("com.lm.common.recordmanager.history.message.MessagesBundle",
                new Locale(Config.getLanguage(), Config.getCountry()));
        shell.setText(messages.getString("RecordHistoryDialog.title"));
        LMTabFolder tabFolder =
            new LMTabFolder(shell, SWT.FLAT | SWT.BORDER, false);
        tabFolder.onPosition(0, 5, 100, -5, 0, 5, 100, -5);

        // create first the edit history tab
        RecordEditHistoryComposite editHistComposite
            = new RecordEditHistoryComposite(tabFolder.getComposite(), SWT.NONE, recType, recordId);
        // Created first, so it is the leftmost tab.
        tabFolder.createTab(messages.getString("RecordHistoryDialog.editHistTabItem"),
                            SWT.NONE, editHistComposite);

        // items additionally get status and circulation history tabs
        if (recType == 'i') {
            ItemStatusHistoryComposite itemstatusHistComposite
               = new ItemStatusHistoryComposite(tabFolder.getComposite(),
                        SWT.NONE, recordId);
            // This title is a literal rather than a bundle key. Unlike the other tabs, it passes
            // the inner composite.
            tabFolder.createTab("Item status", SWT.NONE,
                                itemstatusHistComposite.getComposite());

            ItemCircHistoryComposite circHistComposite
               = new ItemCircHistoryComposite(tabFolder.getComposite(),
                        SWT.NONE, recordId);
            tabFolder.createTab(messages.getString("RecordHistoryDialog.circHistTabItem"),
                                SWT.NONE, circHistComposite);
        }
        // Applied after every tab exists, so the properties reach all child controls.
        ConfigGui.setControlProperties(shell);
        // The cast requires the folder's composite to be a CTabFolder, or a ClassCastException is
        // thrown.
        ConfigGui.setCTabFolderOption((CTabFolder)tabFolder.getComposite(), SWT.NONE);
    }
}
