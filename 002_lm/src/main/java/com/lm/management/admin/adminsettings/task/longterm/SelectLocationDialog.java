/*
 * Modal dialog that lets the user pick a destination location other than the configured one and
 * exposes the chosen LOCID through getSelectId. open builds the widgets with createContents, then
 * runs its own event loop, so it blocks until the shell is disposed. createContents counts the
 * other locations, sizes two parallel arrays of ids and English names from that count, fills them
 * from a second query and loads the ids into the combo. The text box shows the name that matches
 * the combo selection. Only OK with a selected entry sets selectId, so it stays null after Cancel,
 * after the window is closed or when nothing was chosen.
 */
package com.lm.management.admin.adminsettings.task.longterm;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SelectLocationDialog extends Dialog {
    private Shell shell;
    private Combo combo;
    private Text location;
    /**
     * Null until OK is pressed with a combo entry selected.
     */
    private String selectId;

    public SelectLocationDialog(Shell parent) {
        this(parent, SWT.NONE);
    }

    public SelectLocationDialog(Shell parent, int style) {
        super(parent, style);
    }

    public void open() {
        createContents();
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        // Dispatches events until the shell is disposed by OK, Cancel or the window close, so open
        // returns only after the choice is made.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    protected void createContents() {
        shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText("Select Location");
        shell.setLayout(new FormLayout());
        shell.setBackground(Config.getTheme().getBgBase());
        shell.setSize(250, 100);
        shell.setFont(Config.getTheme().getFontText());
        int num = 0;

        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;

        try {
            String sql = new StringBuilder().append("SELECT COUNT(LOCID) FROM ").append(Config.getSchema())
                    .append(".LOCATION WHERE LOCID != '").append(Config.getLocation()).append("'").toString();
            rs = db.retrieveResultSet(sql);

            while (rs.next()) {
                // The count sizes the arrays below; if the query fails, num stays 0 and the combo
                // ends up empty.
                num = Integer.parseInt(rs.getString(1));
            }
        } catch (SQLException e) {
            Logger.getLogger(getClass()).error("An error occur.", e);
        } finally {
            db.releaseStatement(rs);
        }

        final String[] locId = new String[num];
        final String[] locName = new String[num];
        int i = 0;

        try {
            String sql = new StringBuilder().append("SELECT LOCID,EN_NAME FROM ").append(Config.getSchema())
                    .append(".LOCATION WHERE LOCID != '").append(Config.getLocation()).append("'").toString();
            rs = db.retrieveResultSet(sql);

            // Stops at num even if more rows come back, so a location added between the two
            // queries cannot overflow the arrays. i ends as the number of rows actually stored.
            while (i < num && rs.next()) {
                locId[i] = rs.getString("LOCID");
                locName[i] = rs.getString("EN_NAME");
                i++;
            }
        } catch (SQLException e) {
            Logger.getLogger(getClass()).error("An error occur.", e);
        } finally {
            db.releaseStatement(rs);
        }

        combo = new Combo(shell, SWT.NONE);
        FormData fd_combo = new FormData();
        fd_combo.top = new FormAttachment(0, 5);
        fd_combo.bottom = new FormAttachment(100, -43);
        fd_combo.left = new FormAttachment(0, 5);
        combo.setLayoutData(fd_combo);
        // Copies only the first i ids, for example 3 of 4 slots when one location disappeared
        // between the queries, so the combo has no null entries.
        combo.setItems(Arrays.copyOf(locId, i));

        location = new Text(shell, SWT.BORDER);
        FormData fd_loc = new FormData();
        fd_loc.top = new FormAttachment(0, 5);
        fd_loc.bottom = new FormAttachment(100, -43);
        fd_loc.left = new FormAttachment(combo, 5);
        fd_loc.right = new FormAttachment(100, -5);
        // The combo and the text share a row from 5 pixels below the top to 43 pixels above the
        // bottom, and the text box fills the width to the right of the combo.
        fd_loc.width = 15;
        location.setLayoutData(fd_loc);
        location.setEditable(false);

        Button ok = new Button(shell, SWT.FLAT);
        ok.setFont(Config.getTheme().getFontBold());
        FormData fd_ok = new FormData();
        // OK ends 5 pixels left of center and Cancel starts 5 pixels right of it, each 100 pixels
        // wide.
        fd_ok.bottom = new FormAttachment(100, -5);
        fd_ok.right = new FormAttachment(50, -5);
        fd_ok.width = 100;
        ok.setLayoutData(fd_ok);
        ok.setText("&OK");

        Button cancel = new Button(shell, SWT.FLAT);
        cancel.setFont(Config.getTheme().getFontBold());
        FormData fd_cancel = new FormData();
        fd_cancel.bottom = new FormAttachment(100, -5);
        fd_cancel.left = new FormAttachment(50, 5);
        fd_cancel.width = 100;
        cancel.setLayoutData(fd_cancel);
        cancel.setText("&Cancel");

        combo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // locName is parallel to locId, so the combo index picks the English name of the
                // chosen id.
                location.setText(locName[combo.getSelectionIndex()]);
            }
        });

        ok.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                int index = combo.getSelectionIndex();
                // no location chosen leaves selectId unset
                if (index >= 0) {
                    setSelectId(locId[index]);
                }
                shell.close();
            }
        });

        cancel.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                shell.close();
            }
        });
    }

    public String getSelectId() {
        return selectId;
    }

    public void setSelectId(String selectId) {
        this.selectId = selectId;
    }
}
