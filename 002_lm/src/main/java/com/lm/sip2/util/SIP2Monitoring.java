/*
 * Shows a modal SWT dialog listing recent SIP2 circulation transactions. open builds a
 * seven-column table and starts a background thread. Every five seconds that thread refills the
 * table's data list from a query filtered by the SIP2 staff id, then posts a refresh to the UI
 * thread. A one-element boolean array is the shared exit flag: closing the shell sets it, the
 * polling loop stops on it, and the event loop in open returns once it is set.
 */
package com.lm.sip2.util;

import com.lm.common.config.LmConfig;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.view.swt.table.LMTable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SIP2Monitoring extends Dialog {

    protected Object result;
    protected Shell shell;
    /** The staff member the SIP2 server records its transactions under (SIP2MsgHandler). */
    private int sip2staffId = Integer.parseInt(LmConfig.getValue(47));

    protected Calendar lastCheck = Calendar.getInstance(Locale.US);
    protected Calendar lastActive = Calendar.getInstance(Locale.US);
    /**
     * Element 0 is the only slot used. The shell listener and the polling thread write it, and
     * both the UI event loop and the polling loop read it.
     */
    private boolean exitStatus[];
    private final int millisecCount = 5000;
    private Display display;
    private LMTable table;

    public SIP2Monitoring(Shell parent) {
        super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        setText("SIP2 Transaction Monitoring");
        exitStatus = new boolean[1];
        display = getParent().getDisplay();
    }

    public Object open() {
        createContents();
        DialogOperator.setCenterOnDisplay(shell);
        shell.open();
        shell.layout();
        start();
        // display.sleep blocks until an event or wake arrives, so a flag set on another thread is
        // noticed only after something is posted to the display.
        while (!shell.isDisposed() && !exitStatus[0]) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // This covers an exit triggered by the flag rather than by disposal, closing the shell
        // that is still open before returning.
        if (exitStatus[0] && !shell.isDisposed()) {
            shell.close();
        }
        return result;
    }

    private void close() {
        exitStatus[0] = true;
    }

    private void createContents() {
        shell = new Shell(getParent(), getStyle());
        shell.setSize(910, 600);
        shell.setText(getText());
        shell.setLayout(new FormLayout());
        shell.addShellListener(new ShellAdapter() {
            public void shellClosed(ShellEvent e) {
                close();
            }
        });

        table = new LMTable(shell, SWT.SINGLE | SWT.FULL_SELECTION,
                new String[]{"CirId", "OperationDate", "Patron", "CircType", "Item", "Branch", "Staff"},
                new int[]{80, 135, 180, 80, 180, 100, 100}, null);
        table.onPosition(0, 5, 100, -5, 0, 5, 100, -5);
        table.refreshTable();
    }

    private void start() {

        (new Thread() {
            public void run() {
                try {
                    System.out.println("thread start");
                    // This is the table's own backing list. It is filled in place on this thread
                    // and becomes visible only when update posts refreshTable.
                    List<ITableFiller> list = table.getData();
                    while (!exitStatus[0] && !shell.isDisposed()) {
                        list.clear();
                        // loadTransaction sets loading to true while it runs; if it is already
                        // set, the load is skipped even though the list was cleared above.
                        if (!loading) {
                            lastCheck.setTimeInMillis(System.currentTimeMillis());
                            loadTransaction(list);
                            update();
                        }
                        Thread.sleep(millisecCount);
                    }
                    close();
                    // Posting work to the display wakes the UI thread, so the loop in open
                    // re-checks the exit flag.
                    forceLayout();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    close();
                }
            }
        }).start();
    }
    private boolean loading = false;

    private synchronized void update() {
        if (!exitStatus[0]) {
            // Once the display is gone nothing can be posted, so the refresh is silently dropped.
            if (display == null || display.isDisposed()) {
                return;
            }
            // The table and shell are touched only inside asyncExec because SWT widgets may be
            // used only on the UI thread.
            display.asyncExec(new Runnable() {
                public void run() {
                    table.refreshTable();
                    shell.layout();
                }
            });
        }

    }

    private synchronized void forceLayout() {
        display.asyncExec(new Runnable() {
            public void run() {
                Shell activeShell = display.getActiveShell();
                if (activeShell != null && !activeShell.isDisposed()) {
                    activeShell.layout();
                }
            }
        });
    }

    private void loadTransaction(List<ITableFiller> data) {
        loading = true;
        data.clear();
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        // Runs the same query against the current tables and, via replaceFirst, against
        // OLDCIRCTRAN and OLDCIRCDETAIL. The staff id is appended to each half because the query
        // ends with "cd.STAFFID = ". UNION drops duplicate rows, and the outer ORDER BY with FETCH
        // FIRST keeps the 25 newest rows by DATE across both halves.
        String sql = "(" + SIP2Transaction.query + sip2staffId
                + " UNION "
                + SIP2Transaction.query.replaceFirst("CIRCTRAN", "OLDCIRCTRAN").replaceFirst("CIRCDETAIL", "OLDCIRCDETAIL") + sip2staffId
                + ") "
                + " ORDER BY DATE DESC FETCH FIRST 25 ROWS ONLY";
        try {
            rs = db.retrieveResultSet(sql);
            while (rs.next()) {
                SIP2Transaction tran = new SIP2Transaction(rs);
                data.add(tran);
            }
        } catch (SQLException e) {
            Logger.getLogger(getClass()).error("Error occur while execute query '" + sql + "'", e);
        } finally {
            db.releaseStatement(rs);
        }
        loading = false;
    }
}
