/*
 * Lists the LMCONFIG settings of one group, with the two descriptions read-only and the value cell
 * editable in place. refresh rereads the group into the list that backs the virtual table, and
 * save compares each value cell with its record and writes only the changed ones through LmConfig.
 * The constructor ends by calling refresh, and Update runs save then refresh.
 */
package com.lm.tools.configuration.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmConfig;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.LmConfigRecord;
import com.lm.common.lmoperator.BasicTableEditingControlFactory;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.tools.configuration.Configuration;
import com.lm.tools.configuration.ITabLoad;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class CentralConfigComposite extends Composite implements ITabLoad {
    private Button refreshButton;
    private Button updateButton;

    /**
     * With idGroup set to one of these, group n covers CONFIGIDs n00 to n99; for example,
     * GROUP_CIRCULATION covers 300 to 399.
     */
    public static final int GROUP_MANAGEMENT = 0;
    public static final int GROUP_RECORD = 1;
    public static final int GROUP_CATALOGUE = 2;
    public static final int GROUP_CIRCULATION = 3;

    private Table table;
    private List<LmConfigRecord> list;
    private int idGroup;

    public CentralConfigComposite(Composite parent, int idGroup) {
        super(parent, SWT.NONE);
        setLayout(new FormLayout());
        this.idGroup = idGroup;
        list = new ArrayList<LmConfigRecord>();

        // Refresh sits at the bottom right, 80 by 24 pixels; Update is placed 5 pixels to its left
        // with the same top and bottom.
        refreshButton = new Button(this, SWT.FLAT);
        FormData fd_refreshButton = new FormData();
        fd_refreshButton.top = new FormAttachment(100, -29);
        fd_refreshButton.left = new FormAttachment(100, -85);
        fd_refreshButton.bottom = new FormAttachment(100, -5);
        fd_refreshButton.right = new FormAttachment(100, -5);
        refreshButton.setLayoutData(fd_refreshButton);

        updateButton = new Button(this, SWT.FLAT);
        FormData fd_updateButton = new FormData();
        fd_updateButton.top = new FormAttachment(refreshButton, 0, SWT.TOP);
        fd_updateButton.bottom = new FormAttachment(refreshButton, 0, SWT.BOTTOM);
        fd_updateButton.left = new FormAttachment(refreshButton, -85, SWT.LEFT);
        fd_updateButton.right = new FormAttachment(refreshButton, -5, SWT.LEFT);
        updateButton.setLayoutData(fd_updateButton);

        Label groupLabel = new Label(this, SWT.NONE);
        FormData fd_groupLabel = new FormData();
        fd_groupLabel.bottom = new FormAttachment(0, 25);
        fd_groupLabel.right = new FormAttachment(0, 150);
        fd_groupLabel.top = new FormAttachment(0, 5);
        groupLabel.setLayoutData(fd_groupLabel);

        table = new Table(this, SWT.BORDER | SWT.VIRTUAL);
        // The label's left edge is set only here because it refers to the table, which had to be
        // created first.
        fd_groupLabel.left = new FormAttachment(table, 0, SWT.LEFT);
        FormData fd_table = new FormData();
        fd_table.top = new FormAttachment(groupLabel, 5, SWT.BOTTOM);
        fd_table.bottom = new FormAttachment(refreshButton, -5, SWT.TOP);
        fd_table.right = new FormAttachment(100, -5);
        fd_table.left = new FormAttachment(0, 5);
        table.setLayoutData(fd_table);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        // The id column stays in the table at width 0 so the value remains at cell index 3, which
        // save reads.
        TableColumn idColumn = new TableColumn(table, SWT.NONE);
        idColumn.setWidth(0);
        idColumn.setText("LmConfigId");

        TableColumn enColumn = new TableColumn(table, SWT.NONE);
        enColumn.setWidth(200);
        enColumn.setText("English description");

        TableColumn thColumn = new TableColumn(table, SWT.NONE);
        thColumn.setWidth(200);
        thColumn.setText("Thai description");

        TableColumn valueColumn = new TableColumn(table, SWT.NONE);
        valueColumn.setWidth(150);
        valueColumn.setText("Value");
        // The label and toString both read the text under the key "Group" plus the number, such as
        // "Group2".
        groupLabel.setText(Configuration.getString("Group" + idGroup));
        refreshButton.setText("&Refresh");
        updateButton.setText("&Update");

        ConfigGui.setControlProperties(this);
        ConfigGui.setControlProperties(getChildren());

        TableOperator.addListenerSetData(table, list);
        // Only the value is edited in place; Update saves the changed values.
        TableOperator.addTableEditing(table, new int[] { 0, 0, 0, 1 }, new BasicTableEditingControlFactory());
        refreshButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                refresh();
            }
        });
        // save runs first, then refresh rereads the rows so the table shows what the database now
        // holds.
        updateButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                save();
                refresh();
            }
        });

        refresh();
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    public void updateList() {

    }

    @Override
    public void refresh() {
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        // Clearing before the query, and again on SQLException, means a failed read leaves an
        // empty table rather than old or partial rows.
        list.clear();
        try {
            // The range is built by joining strings: idGroup 2 gives BETWEEN 200 AND 299, and 0
            // gives 000 to 099, read as 0 to 99.
            rs = db.retrieveResultSet("SELECT CONFIGID,EN_DESC,TH_DESC,VALUE FROM " + Config.getSchema() + ".LMCONFIG WHERE CONFIGID BETWEEN " + idGroup + "00 AND " + idGroup + "99");
            while (rs.next()) {
                list.add(new LmConfigRecord(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4)));
            }
        } catch (SQLException e) {
            Logger.getLogger(this.getClass()).error("Error while select config value from database.", e);
            list.clear();
        } finally {
            db.releaseStatement(rs);
        }
        // Going to 0 first drops the items already built, so every row is asked for again even
        // when the count is unchanged.
        table.setItemCount(0);
        table.setItemCount(list.size());
    }

    @Override
    public String toString() {
        return Configuration.getString("Group" + idGroup);
    }

    /**
     * Saves each value that was changed in the table to its LMCONFIG row.
     */
    public boolean save() {
        boolean saved = true;
        // Index i pairs list entry i with table item i, which holds because refresh sets the item
        // count to list.size().
        for (int i = 0; i < list.size(); i++) {
            LmConfigRecord record = list.get(i);
            String value = table.getItem(i).getText(3);
            // the table shows a null value as "null"
            if (!value.equals(String.valueOf(record.getValue()))) {
                // &= keeps the loop going after a failed row, so later rows are still written and
                // the result is false if any write failed. The record takes the new value so a
                // second save finds nothing changed; for example, stored "10" and cell "20" calls
                // LmConfig.save(id, "20") once.
                saved &= LmConfig.save(record.getId(), value);
                record.setValue(value);
            }
        }
        return saved;
    }

    @Override
    public void focusDefault() {
        refreshButton.setFocus();
    }
}
