/*
 * Shows a read-only table of one item's status changes, oldest first. The constructor builds a
 * titled group holding a five-column table, then calls refresh, which swaps the table's rows for
 * those built by load. load queries the item's status update history joined to staff logins, using
 * the item id stored at construction. Each row becomes a four-value string item: timestamp, login,
 * old status and new status.
 */
package com.lm.common.recordmanager.history;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.ItemStatusOperator;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.model.StringTableItem;
import com.lm.common.misc.view.swt.LMComposite;
import com.lm.common.misc.view.swt.LMGroup;
import com.lm.common.misc.view.swt.table.LMTable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ItemStatusHistoryComposite extends LMComposite {
    private int itemId;
    private LMTable table;

    public ItemStatusHistoryComposite(Composite parent, int style, int itId) {
        super(parent, style);
        this.itemId = itId;

        LMGroup group = new LMGroup(composite, SWT.NONE, "Item_" + "Status History");
        group.onPosition(0, 5, 100, -5, 0, 5, 100, -5);

        table = new LMTable(group.getComposite(), SWT.SINGLE | SWT.FULL_SELECTION);
        table.onPosition(0, 5, 100, -5, 0, 5, 100, -5);

        table.addColumn("#", 50, SWT.NONE);
        table.addColumn("When", 200, SWT.NONE);
        table.addColumn("Who", 150, SWT.NONE);
        table.addColumn("From", 120, SWT.NONE);
        table.addColumn("To", 120, SWT.NONE);

        ConfigGui.setControlProperties(composite);
        // Runs last so that the table and itemId are already set; the table is filled before the
        // composite is shown.
        refresh();
    }

    private void refresh() {
        // Clearing before adding keeps a repeated refresh from duplicating rows.
        table.getData().clear();
        table.getData().addAll(load());
        table.refreshTable();
    }

    private Collection<? extends ITableFiller> load() {
        Collection<ITableFiller> data = new ArrayList<ITableFiller>();
        // The inner join drops history rows whose STAFFID has no STAFF match. Ascending date order
        // makes the table chronological.
        String qry = "SELECT IH.DATE,IH.STAFFID,ST.LOGIN,IH.OLD_STATUS,"
                + "IH.NEW_STATUS from "
                + Config.getSchema()
                + ".ITEMSTATUSUPDATEHIST IH JOIN "
                + Config.getSchema()
                + ".STAFF ST ON IH.STAFFID = ST.STAFFID"
                + " WHERE IH.ITEMID = " + itemId
                + " ORDER BY IH.DATE ASC";
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        try {
            rs = db.retrieveResultSet(qry);
            while (rs.next()) {
                StringTableItem pti = new StringTableItem(4);
                // JDBC indexes are 1-based: 1 is DATE, 3 is LOGIN, 4 is OLD_STATUS and 5 is
                // NEW_STATUS. Column 2, STAFFID, is never read.
                pti.setValue(0, DateOperator.toDateTimeString(rs.getTimestamp(+1)));
                pti.setValue(1, rs.getString(+3));
                // Only the first character of the status code is looked up, so "A" becomes "A - "
                // plus its label. A null or empty code would throw here, outside the SQLException
                // handler.
                pti.setValue(2, rs.getString(+4) + " - "
                        + ItemStatusOperator.getItemStatusValue(rs.getString(+4).charAt(0)));
                pti.setValue(3, rs.getString(+5) + " - "
                        + ItemStatusOperator.getItemStatusValue(rs.getString(+5).charAt(0)));
                data.add(pti);
            }
        } catch (SQLException e) {
            // No exception reaches the caller. load returns whatever rows were read before the
            // failure, possibly none.
            Logger.getLogger(getClass()).error(
                    "Error load " + "ITEMSTATUSUPDATEHIST" + " for " + itemId,
                    e);
        } finally {
            // Runs on success and on failure. rs is still null if retrieveResultSet itself threw.
            db.releaseStatement(rs);
        }
        return data;
    }
}
