/*
 * Lists and clears locks on records, record lists or templates, chosen by the view's locker type.
 * The constructor wires three view buttons: refresh reloads the table, while clear-all and
 * clear-selected each run their SQL and then reload with afterClear set. The controller and view
 * share the input list: refreshTable appends rows to it, and clearSelected relies on input index i
 * matching table row i. Updates are committed through DatabaseCommit.finish.
 */
package com.lm.management.monitor;

import com.lm.circulation.common.impl.DatabaseCommit;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.Crypto;
import com.lm.common.misc.Messenger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class LockMonitorController {

    /**
     * List shared with the view: refreshTable adds each fetched row here before asking the view to
     * redraw.
     */
    private ArrayList<LockMonitorRecord> input;

    private LockMonitorComposite view;

    /**
     * Listeners are attached at once, so the view's buttons must already exist when the controller
     * is built.
     */
    public LockMonitorController(LockMonitorComposite view, ArrayList<LockMonitorRecord> input) {
        this.input = input;
        this.view = view;
        addListener();
    }

    private void addListener() {
        view.addRefreshSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                refreshTable(false);
            }
        });

        view.addClearAllSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                clearAll();
                // Passing true stops an empty table after a clear from raising the "No lock
                // found." message.
                refreshTable(true);
            }
        });

        view.addClearSelectedSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                clearSelected();
                refreshTable(true);
            }
        });
    }

    /**
     * Each locker type's SELECT aliases its columns to LOCK_DESC, ID, TYPE and STATUS, so one read
     * loop below serves all three types.
     */
    private void refreshTable(boolean afterClear) {
        view.clearTable();

        StringBuffer sql = new StringBuffer();

        // An unknown locker type returns before any query, leaving the table just cleared.
        if (view.getLockerType().equals("Record")) {
            sql.append("SELECT ST.FNAME || ' ' || ST.LNAME AS LOCK_DESC,"
                    + "RL.ID AS ID");
            sql.append(",RL.REC_TYPE AS TYPE, RL.LOCK_STATE AS STATUS");
            sql.append(" FROM " + Config.getSchema() + ".RECLOCK RL ");
            sql.append("LEFT JOIN " + Config.getSchema() + ".STAFF ST ON RL.STAFF = ST.STAFFID");
            // The current-client filter compares the IP column with the client address encoded by
            // Crypto.codeIP; only the Record type uses it.
            if (view.isCurrentClient()) {
                sql.append(" WHERE RL.IP = '" + Crypto.codeIP(Config.getClientIp().getAddress()) + "'");
            }
        } else if (view.getLockerType().equals("Record List")) {
            sql.append("SELECT RL.RECLISTNAME AS LOCK_DESC,"
                    + "RL.RECLISTID AS ID");
            sql.append(", RL.REC_TYPE AS TYPE,RL.STATUS AS STATUS");
            sql.append(" FROM " + Config.getSchema() + ".RECORDLIST RL ");
            sql.append("LEFT JOIN " + Config.getSchema() + ".STAFF ST ON RL.STAFFID = ST.STAFFID");
            // Only record lists with STATUS 'l' are listed; the clear methods reset this flag to
            // 'n'.
            sql.append(" WHERE RL.STATUS = 'l'");
        } else if (view.getLockerType().equals("Template")) {
            sql.append("SELECT TP.TMPLNAME AS LOCK_DESC,"
                    + "TP.TMPLID AS ID,"
                    + " 't' AS TYPE");
            sql.append(",TP.LOCKED AS STATUS");
            sql.append(" FROM " + Config.getSchema() + ".TEMPLATE TP ");
            sql.append("LEFT JOIN " + Config.getSchema() + ".STAFF ST ON TP.STAFFID = ST.STAFFID");
            sql.append(" WHERE TP.LOCKED <> 'n'");
        } else {
            return;
        }

        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        try {
            rs = db.retrieveResultSet(sql.toString());

            while (rs.next()) {
                LockMonitorRecord record = new LockMonitorRecord();
                record.setLockDesc(rs.getString("LOCK_DESC"));
                record.setLockedId(rs.getInt("ID"));
                String type = rs.getString("TYPE");
                // TYPE and STATUS are reduced to their first character, and a null or empty value
                // becomes a space.
                if (type != null && type.length() > 0) {
                    record.setRecordType(type.charAt(0));
                } else {
                    record.setRecordType(' ');
                }
                String status = rs.getString("STATUS");
                if (status != null && status.length() > 0) {
                    record.setStatus(status.charAt(0));
                } else {
                    record.setStatus(' ');
                }

                input.add(record);
            }

            // On a manual refresh with no rows, the user is told and updateTable is skipped.
            if (input.size() == 0 && !afterClear) {
                Messenger.info(view.getShell(), "No lock found.");
                return;
            }

            view.updateTable();

        } catch (SQLException e) {
            Logger.getLogger(getClass()).error("Cannot retrieve resultset from : " + sql.toString(), e);
            Messenger.error(view.getShell(), "Cannot connect to database.");
        } finally {
            // Runs on success and after an SQLException, so the statement is always released.
            db.releaseStatement(rs);
        }
    }

    /**
     * For Record, deletes every RECLOCK row whose ID is not -1 (limited to this client's IP when
     * chosen); for the other types, resets the lock flag to 'n'.
     */
    private void clearAll() {
        StringBuffer sql = new StringBuffer();

        if (view.getLockerType().equals("Record")) {
            sql.append("DELETE FROM " + Config.getSchema() + ".RECLOCK WHERE "
                    + "ID <> -1");
            if (view.isCurrentClient()) {
                sql.append(" AND IP = '" + Crypto.codeIP(Config.getClientIp().getAddress()) + "'");
            }
        } else if (view.getLockerType().equals("Record List")) {
            sql.append("UPDATE " + Config.getSchema() + ".RECORDLIST "
                    + "SET STATUS = 'n' "
                    + "WHERE STATUS = 'l'");
        } else if (view.getLockerType().equals("Template")) {
            sql.append("UPDATE " + Config.getSchema() + ".TEMPLATE "
                    + "SET LOCKED = 'n' "
                    + "WHERE LOCKED <> 'n'");
        } else {
            return;
        }

        try {

            int updated = DbConfig.getInstance().updateRecord(sql.toString());

            // A failed commit is reported, but the count message below is still shown.
            if (!DatabaseCommit.finish(true, false)) {
                Messenger.error(view.getShell(), "management.monitor", CommonMessage.getString("UnexpectedSQLException"));
            }

            Messenger.info(view.getShell(), "Complete " + updated + " update(s).");
        } catch (SQLException e) {
            Logger.getLogger(getClass()).error("Cannot retrieve resultset from : " + sql.toString(), e);
            Messenger.error(view.getShell(), "Cannot update current transaction.");
        }
    }

    /**
     * The SQL keeps ? placeholders that are replaced as text per row, not bound as JDBC
     * parameters.
     */
    private void clearSelected() {
        StringBuffer sql = new StringBuffer();

        if (view.getLockerType().equals("Record")) {
            sql.append("DELETE FROM " + Config.getSchema() + ".RECLOCK WHERE "
                    + "ID = ?");
            // With no loaded rows, the Record type returns before any SQL is run.
            if (this.input.size() <= 0) {
                return;
            }
            // The second placeholder sits inside quotes and receives the record type character: ID
            // 42 with type 'b' gives "ID = 42 AND REC_TYPE = 'b'". The other types have a single
            // ?, so the second replaceFirst changes nothing.
            sql.append(" AND REC_TYPE = '?'");
            if (view.isCurrentClient()) {
                sql.append(" AND IP = '" + Crypto.codeIP(Config.getClientIp().getAddress()) + "'");
            }
        } else if (view.getLockerType().equals("Record List")) {
            sql.append("UPDATE " + Config.getSchema() + ".RECORDLIST "
                    + "SET STATUS = 'n' "
                    + "WHERE STATUS = 'l'"
                    + " AND RECLISTID = ?");
        } else if (view.getLockerType().equals("Template")) {
            sql.append("UPDATE " + Config.getSchema() + ".TEMPLATE "
                    + "SET LOCKED = 'n' "
                    + "WHERE TMPLID = ?");
        } else {
            return;
        }

        int updated = 0;
        String sqlStatement = sql.toString();
        LockMonitorRecord record;
        DbParam db = DbConfig.getInstance();

        // Table row i is matched to input.get(i), and only checked rows are processed.
        for (int i = 0 ; i < view.getTable().getItemCount() ; i++) {
            if (view.getTable().getItem(i).getChecked()) {
                record = input.get(i);
                try {
                    updated += db.updateRecord(sqlStatement.replaceFirst("\\?", String.valueOf(record.getLockedId())).replaceFirst("\\?", String.valueOf(record.getRecordType())));
                } catch (SQLException e) {
                    Logger.getLogger(getClass()).error("Cannot clear lock for : " + record.toString(), e);
                    Messenger.error(view.getShell(), "Cannot update current transaction.");
                }
            }
        }

        // A commit is attempted only when at least one row changed.
        if (updated > 0) {

            if (!DatabaseCommit.finish(true, false)) {
                Messenger.error(view.getShell(), "management.monitor", CommonMessage.getString("UnexpectedSQLException"));
            }

            Messenger.info(view.getShell(), "Complete " + updated + " update(s).");
        } else {
            Messenger.info(view.getShell(), "No update.");
        }
    }
}
