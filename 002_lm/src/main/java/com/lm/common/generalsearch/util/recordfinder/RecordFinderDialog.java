package com.lm.common.generalsearch.util.recordfinder;

import com.lm.common.config.Config;
import com.lm.common.generalsearch.ISearchExpression;
import com.lm.common.misc.Messenger;

import java.util.Vector;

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

/**
 * This dialog is used for select record.
 */
public class RecordFinderDialog extends Dialog {

    /**
     * -1 means no record was chosen. open() returns this value, and Cancel, closing the window and
     * Select with nothing chosen all reset it to -1.
     */
    protected int resultRecordID = -1;
    protected int selectedRowNumber = -1;
    protected Shell shell;
    protected RecordFinderController recordFinderController;

    private String noSelectionMessage;
    private Composite recordFinderComposite;
    private Composite menuComposite;
    private Button cancelButton;
    private Button selectButton;

    private char recordType;

    private String gsConfigFile;

    /**
     * Added to the default 711 x 413 size when the shell is built. For example, setExtendSize(100,
     * 50) gives 811 x 463.
     */
    private int extendWidth = 0;
    private int extendHeight = 0;

    /**
     * Create the dialog
     * 
     * @param parent the parent of the dialog
     * @param style the style of the dialog
     * @param recordType the type of record
     * @param gsConfigFile the configuration file for search expression
     */
    public RecordFinderDialog(Shell parent, int style, char recordType, String gsConfigFile) {
        super(parent, style);

        this.recordType = recordType;

        this.gsConfigFile = gsConfigFile;

        noSelectionMessage = "Please select a record.";
    }

    /**
     * Create the dialog
     * 
     * @param parent the parent of the dialog
     * @param recordType the type of record
     * @param gsConfigFile the configuration file for search expression
     */
    public RecordFinderDialog(Shell parent, char recordType, String gsConfigFile) {
        this(parent, SWT.NONE, recordType, gsConfigFile);
    }

    /**
     * Open the dialog.
     * 
     * @return return the selected record id.
     */
    public int open() {

        // Builds a new shell and controller on every call, so state shown by an earlier open is
        // not carried over.
        createContents();

        shell.open();
        shell.layout();

        Display display = getParent().getDisplay();

        // Blocks until the shell is disposed. Every exit path (window close, Cancel, Select with a
        // record) disposes it, so each path must keep doing so or this loop never returns.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

        return resultRecordID;
    }

    /**
     * Create the contents to the shell.
     */
    protected void createContents() {
        shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
        shell.setBackground(Config.getTheme().getBgBase());
        shell.setFont(Config.getTheme().getFontText());
        shell.setLayout(new FormLayout());

        // The size is read only here, so setExtendSize must be called before open() to have any
        // effect.
        shell.setSize(711 + extendWidth, 413 + extendHeight);
        shell.setText("SELECT A RECORD.");

        recordFinderComposite = new Composite(shell, SWT.NONE);
        recordFinderComposite.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
        recordFinderComposite.setBackground(Config.getTheme().getBgBase());
        recordFinderComposite.setFont(Config.getTheme().getFontText());
        FormData fd_recordFinderComposite = new FormData();
        // Leaves a 45 px strip at the bottom. The menu bar sits 5 px below this composite and 5 px
        // above the shell edge, so it gets 35 px.
        fd_recordFinderComposite.bottom = new FormAttachment(100, -45);
        fd_recordFinderComposite.top = new FormAttachment(0, 5);
        fd_recordFinderComposite.right = new FormAttachment(100, -5);
        fd_recordFinderComposite.left = new FormAttachment(0, 5);
        recordFinderComposite.setLayoutData(fd_recordFinderComposite);
        recordFinderComposite.setLayout(new FillLayout());

        menuComposite = new Composite(shell, SWT.NONE);
        menuComposite.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
        menuComposite.setBackground(Config.getTheme().getBgBase());
        menuComposite.setFont(Config.getTheme().getFontText());
        FormData fd_menuComposite = new FormData();
        fd_menuComposite.bottom = new FormAttachment(100, -5);
        fd_menuComposite.right = new FormAttachment(recordFinderComposite, 0, SWT.RIGHT);
        fd_menuComposite.top = new FormAttachment(recordFinderComposite, 5, SWT.BOTTOM);
        fd_menuComposite.left = new FormAttachment(recordFinderComposite, 0, SWT.LEFT);
        menuComposite.setLayoutData(fd_menuComposite);
        menuComposite.setLayout(new FormLayout());

        cancelButton = new Button(menuComposite, SWT.FLAT);
        cancelButton.setFont(Config.getTheme().getFontBold());
        FormData fd_cancelButton = new FormData();
        fd_cancelButton.right = new FormAttachment(100, -5);
        fd_cancelButton.bottom = new FormAttachment(0, 29);
        fd_cancelButton.top = new FormAttachment(0, 5);
        // Cancel spans from 70 to 5 px off the right edge, so it is 65 px wide. Select spans from
        // 140 to 75 px, leaving a 5 px gap between the buttons.
        fd_cancelButton.left = new FormAttachment(100, -70);
        cancelButton.setLayoutData(fd_cancelButton);
        cancelButton.setText("&Cancel");

        selectButton = new Button(menuComposite, SWT.FLAT);
        selectButton.setSelection(true);
        selectButton.setFont(Config.getTheme().getFontBold());
        selectButton.setBackground(Config.getTheme().getBgBase());
        selectButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
        FormData fd_selectButton = new FormData();
        fd_selectButton.bottom = new FormAttachment(0, 29);
        fd_selectButton.right = new FormAttachment(100, -75);
        fd_selectButton.top = new FormAttachment(0, 5);
        fd_selectButton.left = new FormAttachment(100, -140);
        selectButton.setLayoutData(fd_selectButton);
        selectButton.setText("&Select");

        // Must come after recordFinderComposite exists, because the controller is placed inside
        // it.
        recordFinderController = new RecordFinderController(recordFinderComposite, SWT.NONE, recordType, gsConfigFile);

        shell.addShellListener(new ShellAdapter() {
            // Closing the window reports "no selection", the same as Cancel.
            public void shellClosed(ShellEvent e) {
                resultRecordID = -1;
                shell.dispose();
            }
        });

        cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                resultRecordID = -1;
                shell.dispose();
            }
        });

        selectButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                resultRecordID = recordFinderController.getSelectedRecordID();
                selectedRowNumber = recordFinderController.getSelectedRowNumber();

                // With no record chosen the dialog stays open and both results are reset to -1.
                // Only a valid id closes it.
                if (resultRecordID == -1) {
                    selectedRowNumber = -1;
                    Messenger.error(shell, noSelectionMessage);

                } else {
                    shell.dispose();
                }
            }
        });

        // The dialog's setRecordType only stores the field, so a changed type reaches the
        // controller only on the next open().
        recordFinderController.setRecordType(recordType);
    }

    /**
     * Set the warning message to be shown when user select nothing.
     * 
     * @param noSelectionMessage the warning message.
     */
    public void setNoSelectionMessage(String noSelectionMessage) {
        this.noSelectionMessage = noSelectionMessage;
    }

    /**
     * Return number of main table result row selected.
     * 
     * @return the selected row.
     */
    public int getSelectedRowNumber() {
        // Set only when Select is pressed.
        return selectedRowNumber;
    }

    /**
     * Return record id selected.
     * 
     * @return the selected record id.
     */
    public int getSelectedRecordID() {
        return resultRecordID;
    }

    /**
     * Return all found record ID.
     * 
     * @return vector of the found record IDs
     */
    public Vector getAllRecordID() {
        // The controller is created in createContents, so this and getSearchExpression work only
        // after open() has been called.
        return recordFinderController.getAllRecordID();
    }

    /**
     * Return the searchExpression object for continue search.
     * 
     * @return ISearchExpression
     */
    public ISearchExpression getSearchExpression() {
        return recordFinderController.getSearchExpression();
    }

    /**
     * Set record type.
     * 
     * @param recordType the record type.
     */
    public void setRecordType(char recordType) {
        this.recordType = recordType;
    }

    /**
     * Return record type.
     * 
     * @return the record type.
     */
    public char getRecordType() {
        return recordType;
    }

    /**
     * Set the extra window size added to the default size. Negative values are ignored.
     * 
     * @param increaseWidth the width increased.
     * @param increaseHeight the height increased.
     */
    public void setExtendSize(int increaseWidth, int increaseHeight) {
        // Each dimension is checked on its own. A negative value keeps the earlier extension
        // instead of resetting it to 0.
        if (increaseWidth >= 0) {
            extendWidth = increaseWidth;
        }
        if (increaseHeight >= 0) {
            extendHeight = increaseHeight;
        }
    }
}
