/*
 * Backs the branch and location tabs of an admin editor: it loads the branch and location sets
 * from the database, fills two SWT tables from them, and handles the add, edit and delete buttons
 * of each tab. Every change handler follows the same order: open a dialog or ask for confirmation,
 * change the in-memory set, save it to the database and re-read it, redraw the table, notify the
 * daemon service with change code 6 and store the returned timestamp, reload the circulation
 * session and refresh record metadata. Deletes first run COUNT queries against dependent tables
 * and stop with a warning at the first table that still refers to the row. The tables, shell,
 * style and resource bundle must be set through the setters before any show or button method runs,
 * because those methods use them directly.
 */
package com.lm.management.admin.locationeditor;

import com.lm.ControlCenter;
import com.lm.LMSize;
import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.Config;
import com.lm.common.daemon.rmi.Services;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.MetadataRefresher;
import com.lm.management.admin.locationeditor.ui.BranchInformationDialog;
import com.lm.management.admin.locationeditor.ui.LocationInformationDialog;
import com.lm.management.admin.model.BranchRow;
import com.lm.management.admin.model.BranchSet;
import com.lm.management.admin.model.LocationRow;
import com.lm.management.admin.model.LocationSet;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ConcurrentModificationException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class LocationTabImpl {
    /**
     * Branch-delete checks: each prefix ends with an opening quote, so the caller appends the
     * escaped branch id and a closing quote to get a complete COUNT query. The schema name is read
     * from Config once, when the object is built.
     */
    private final String SQL_B_CIRCDETAIL_CHK = "SELECT COUNT(\"BRANCHID\") FROM " + Config.getSchema() + ".CIRCDETAIL WHERE \"BRANCHID\" = '";
    private final String SQL_B_BIBBASE_CHK = "SELECT COUNT(\"BRANCHID\") FROM " + Config.getSchema() + ".BIBBASE WHERE \"BRANCHID\" = '";
    private final String SQL_B_BIBBRANCH_CHK = "SELECT COUNT(\"BRANCHID\") FROM " + Config.getSchema() + ".BIBBRANCH WHERE \"BRANCHID\" = '";
    private final String SQL_B_HOLDBASE_CHK = "SELECT COUNT(\"BRANCHID\") FROM " + Config.getSchema() + ".HOLDBASE WHERE \"BRANCHID\" = '";

    /**
     * These three prefixes stop right after the column name, so the same string serves both
     * deletes: branch delete appends LIKE 'PB1%' and location delete appends = 'PB1-X'. This
     * gives, for example, WHERE "LOCID"  LIKE 'PB1%'.
     */
    private final String SQL_DAYSCLOSED_CHK = "SELECT COUNT(\"LOCID\") FROM " + Config.getSchema() + ".DAYSCLOSED WHERE \"LOCID\" ";
    private final String SQL_HOURSOPEN_CHK = "SELECT COUNT(\"LOCID\") FROM " + Config.getSchema() + ".HOURSOPEN WHERE \"LOCID\" ";
    private final String SQL_RULEASSIGN_CHK = "SELECT COUNT(\"LOCID\") FROM " + Config.getSchema() + ".RULEASSIGN WHERE \"LOCID\" ";

    /**
     * Location-delete checks in the same quote-ended form as the branch ones; ORDERLOC is matched
     * on its RECEIVE_LOC column rather than LOCID.
     */
    private final String SQL_L_STAFF_CHK = "SELECT COUNT(\"LOCID\") FROM " + Config.getSchema() + ".STAFF WHERE \"LOCID\" = '";
    private final String SQL_L_ITEM_CHK = "SELECT COUNT(\"LOCID\") FROM " + Config.getSchema() + ".ITEM WHERE \"LOCID\" = '";
    private final String SQL_L_OREDERLOC_CHK = "SELECT COUNT(\"RECEIVE_LOC\") FROM " + Config.getSchema() + ".ORDERLOC WHERE \"RECEIVE_LOC\" = '";

    /**
     * Taken from CircSession when the instance is created; the constructor refreshes it before any
     * table is drawn.
     */
    private BranchSet branchSet = CircSession.getBranchSet();
    private LocationSet locationSet;
    private Table branchTable, locationTable;
    /**
     * Rows created by the last show call; each show call builds a new array, so these never hold
     * rows from an earlier redraw.
     */
    private TableItem b_items[], l_items[];
    private Shell shell;
    /**
     * SWT style bits passed to every TableItem these methods create.
     */
    private int style;
    /**
     * Source of every dialog title and text used by the delete handlers; it must be set before a
     * delete is attempted.
     */
    private ResourceBundle messages;

    /**
     * Re-reads both sets from the database, so the first showBranchTable and showLocationTable
     * calls display stored data and not whatever the session last held.
     */
    public LocationTabImpl() {
        branchSet.refreshFromDB();
        locationSet = CircSession.getLocationSet();
        locationSet.refreshFromDB();
    }

    /**
     * These setters only store widgets and resources created by the surrounding UI; nothing is
     * drawn until a show method is called.
     */
    public void setBranchTableInstance(Table t) {
        branchTable = t;
    }

    public void setLocationTableInstance(Table t) {
        locationTable = t;
    }

    public void setShell(Shell shell) {
        this.shell = shell;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setResourceBundleInstance(ResourceBundle resource) {
        messages = resource;
    }

    //-------  Branch Tab  ---------

    /**
     * Display branch table data.
     * This function use branchTable as a global variable.
     */
    public void showBranchTable() {
        // Clearing first keeps a redraw after a save from appending a second copy of every row.
        branchTable.removeAll();
        BranchRow[] records = branchSet.getDataSet();
        // The two placeholder branches "???" and "zzz" are not shown.
        b_items = new TableItem[records.length - 2];
        // i walks every record, while k advances only for shown rows, so b_items stays dense. For
        // example, five records that include both placeholders give three items, and k ends at 3.
        // The array size counts on the data set holding both placeholder rows.
        for (int i = 0, k = 0; i < records.length; i++) {
            if (!records[i].getBranchId().equals("???") && ! records[i].getBranchId().equals("zzz")) {
                b_items[k] = new TableItem(branchTable, style);
                // Columns 0 to 11 follow a fixed order that the table's columns must match;
                // numeric fields are turned into text with String.valueOf.
                b_items[k].setText(0, records[i].getBranchId());
                b_items[k].setText(1, records[i].getEn_Name());
                b_items[k].setText(2, records[i].getTh_Name());
                b_items[k].setText(3, records[i].getAddress());
                b_items[k].setText(4, records[i].getEmail());
                b_items[k].setText(5, String.valueOf(records[i].getDue_Expire()));
                b_items[k].setText(6, String.valueOf(records[i].getONight_Grace()));
                b_items[k].setText(7, String.valueOf(records[i].getHoliday_Fine()));
                b_items[k].setText(8, String.valueOf(records[i].getHoliday_Due()));
                b_items[k].setText(9, String.valueOf(records[i].getHoliday_Pickup()));
                b_items[k].setText(10, String.valueOf(records[i].getShelf_Len()));
                b_items[k].setText(11, String.valueOf(records[i].getMobile_chkout()));
                k++;
            }
        }
    }

    /**
     * Add button clicked event.
     */
    public void b_addButtonClick() {
        // open() returns an Object that is cast to String[]; a null result means the dialog was
        // closed without input, and nothing changes.
        BranchInformationDialog branchDialog = new BranchInformationDialog(shell,SWT.NULL);
        String[] result = (String []) branchDialog.open();
        if (result == null) return;
        // Copies into an array of the full branch width so the set always gets a complete row;
        // columns the dialog did not return stay null. The result must not be longer than
        // LMSize.BRANCH_COLUMN_COUNT.
        String[] strList = new String[LMSize.BRANCH_COLUMN_COUNT];
        for (int i = 0; i < result.length; i++) {
            strList[i] = result[i];
        }
        // Add, save, then re-read, so the set and the redrawn table show what the database
        // actually stored.
        branchSet.addRow(strList);
        branchSet.saveToDB();
        branchSet.refreshFromDB();

        // refresh table
        showBranchTable();

        // Call daemon service to notify just changes on config.
        try {
            // A missing daemon service is only logged. Otherwise notifyConfigChange gets this
            // client's IP and code 6, and any returned value other than -1 is stored as the update
            // timestamp for code 6. On -1 the stored timestamp is left as it was.
            Services service = ControlCenter.getDaemonService();
            if (service == null) {
                Logger.getLogger(ControlCenter.class).error("Cannot found daemon service.");
            } else {
                long notifyTimestamp = service.notifyConfigChange(Config.getClientIp(), 6);
                if (notifyTimestamp != -1) {
                    ControlCenter.getDaemonTimestamps().setUpdateTimestamp(
                            6,
                            notifyTimestamp);
                }
            }
        } catch (RemoteException e) {
            // Notification failures are logged and the method goes on, so the database change
            // stays in place even when the daemon was not told.
            Logger.getLogger(getClass()).error("Cannot send location change event to daemon service.", e);
        } catch (ConcurrentModificationException e) {
            Logger.getLogger(getClass()).error("Cannot send location change event to daemon service.", e);
        }

        // Runs only after the save and the refresh, so the session is loaded from data that
        // already includes this change.
        CircSession.LoadSession();

        // We need to refresh value of LOCATION map for next select transit item
        if (!MetadataRefresher.refresh()) {
            Messenger.error(shell,
                            "management.admin",
                            "SQLException on SELECT * FROM CIRCITEMSTATUS @CircItemStatus.refreshData()");
        }
    }

    /**
     * Delete button clicked event.
     */
    public void b_deleteButtonClick() {
        // With no row selected the button does nothing.
        if (branchTable.getSelectionIndex() == -1) return;

        // Only an SWT.NO answer cancels; any other answer goes on to the reference checks.
        int temp = Messenger.ask(shell, messages.getString("msgBoxConfirmDeleteTitle"), messages.getString("msgBoxConfirmDelete"));
        if (temp == SWT.NO) return;

        LocationRow[] records = locationSet.getDataSet();
        // getText() with no index returns column 0, which showBranchTable filled with the branch
        // id.
        String tempBranchId = branchTable.getSelection()[0].getText();

        for (int i = 0; i < records.length; i++) {
            // Case-insensitive prefix test: a location id whose first characters equal the branch
            // id blocks the delete. For example, branch PB1 and location pb1-A give true and a
            // warning. A location id shorter than the branch id never matches.
            if (records[i].getLocId().regionMatches(true, 0, tempBranchId, 0, tempBranchId.length())) {
                Messenger.warn(shell, messages.getString("msgBoxCantDeleteTitle"), messages.getString("msgBoxCantDelete_Loc"));
                return;
            }
        }
        // Quote-escaped for use inside SQL string literals.
        String sqlBranchId = tempBranchId.replace("'", "''");
        // rs starts as null so the finally block can release whichever result set is open when the
        // method leaves the try.
        DbParam db2DbParam = DbConfig.getInstance();
        ResultSet rs = null;
        try {
            // Each check reads one COUNT row. When the count is above zero, the method warns and
            // returns, and the return still passes through finally.
            rs = db2DbParam.retrieveResultSet(SQL_B_CIRCDETAIL_CHK + sqlBranchId + "'");
            if (rs.next() && rs.getInt(1) > 0) {
                Messenger.warn(shell, messages.getString("msgBoxCantDeleteTitle"), messages.getString("msgBoxCantDelete_CircD"));
                return;
            }
            // Close result set to execute command again.
            db2DbParam.releaseStatement(rs);

            rs = db2DbParam.retrieveResultSet(SQL_B_BIBBASE_CHK + sqlBranchId + "'");
            if (rs.next() && rs.getInt(1) > 0) {
                Messenger.warn(shell, messages.getString("msgBoxCantDeleteTitle"), messages.getString("msgBoxCantDelete_BibBase"));
                return;
            }
            db2DbParam.releaseStatement(rs);

            rs = db2DbParam.retrieveResultSet(SQL_B_BIBBRANCH_CHK + sqlBranchId + "'");
            if (rs.next() && rs.getInt(1) > 0) {
                Messenger.warn(shell, messages.getString("msgBoxCantDeleteTitle"), messages.getString("msgBoxCantDelete_BibBranch"));
                return;
            }
            db2DbParam.releaseStatement(rs);

            rs = db2DbParam.retrieveResultSet(SQL_B_HOLDBASE_CHK + sqlBranchId + "'");
            if (rs.next() && rs.getInt(1) > 0) {
                Messenger.warn(shell, messages.getString("msgBoxCantDeleteTitle"), messages.getString("msgBoxCantDelete_HoldBase"));
                return;
            }
            db2DbParam.releaseStatement(rs);

            // This table has no branch id, it use locationId.
            rs = db2DbParam.retrieveResultSet(SQL_DAYSCLOSED_CHK + " LIKE '" + sqlBranchId + "%'");
            // The LIKE pattern counts every row whose LOCID begins with the branch id, mirroring
            // the prefix test on the location set above.
            if (rs.next() && rs.getInt(1) > 0) {
                Messenger.warn(shell, messages.getString("msgBoxCantDeleteTitle"), messages.getString("msgBoxCantDelete_DaysClosed"));
                return;
            }
            db2DbParam.releaseStatement(rs);

            // for check branch id. like PB1%
            rs = db2DbParam.retrieveResultSet(SQL_HOURSOPEN_CHK + " LIKE '" + sqlBranchId + "%'");
            if (rs.next() && rs.getInt(1) > 0) {
                Messenger.warn(shell, messages.getString("msgBoxCantDeleteTitle"), messages.getString("msgBoxCantDelete_HoursOpen"));
                return;
            }
            db2DbParam.releaseStatement(rs);

            // The last check has no release of its own; the finally block releases it, along with
            // the result set left open by any early return.
            rs = db2DbParam.retrieveResultSet(SQL_RULEASSIGN_CHK + " LIKE '" + sqlBranchId + "%'");
            if (rs.next() && rs.getInt(1) > 0) {
                Messenger.warn(shell, messages.getString("msgBoxCantDeleteTitle"), messages.getString("msgBoxCantDelete_RuleAssign"));
                return;
            }
        } catch (SQLException e) {
            // A failing query is only logged and the method returns before deleting, so a database
            // error never removes the branch.
            Logger.getLogger(getClass()).error("An error occur.", e);
            return;
        } finally {
            db2DbParam.releaseStatement(rs);
        }

        // The id is read again from the selected row's first column; the set deletes the row with
        // that id.
        branchSet.deleteRow(branchTable.getSelection()[0].getText());
        branchSet.saveToDB();
        branchSet.refreshFromDB();

        // refresh table
        showBranchTable();

        // Call daemon service to notify just changes on config.
        try {
            Services service = ControlCenter.getDaemonService();
            if (service == null) {
                Logger.getLogger(ControlCenter.class).error("Cannot found daemon service.");
            } else {
                long notifyTimestamp = service.notifyConfigChange(Config.getClientIp(), 6);
                if (notifyTimestamp != -1) {
                    ControlCenter.getDaemonTimestamps().setUpdateTimestamp(
                            6,
                            notifyTimestamp);
                }
            }
        } catch (RemoteException e) {
            Logger.getLogger(getClass()).error("Cannot send location change event to daemon service.", e);
        } catch (ConcurrentModificationException e) {
            Logger.getLogger(getClass()).error("Cannot send location change event to daemon service.", e);
        }

        CircSession.LoadSession();

        // We need to refresh value of LOCATION map for next select transit item
        if (!MetadataRefresher.refresh()) {
            Messenger.error(shell,
                            "management.admin",
                            "SQLException on SELECT * FROM CIRCITEMSTATUS @CircItemStatus.refreshData()");
        }
    }

    /**
     * Edit button clicked event.
     */
    public void b_editButtonClick() {
        // Editing needs a selected row; without one the button does nothing.
        if (branchTable.getSelectionIndex() == -1) return;
        BranchInformationDialog branchEditorDialog = new BranchInformationDialog(shell,SWT.NULL);
        // The stored row for the selected id fills the dialog's fields.
        String input[] = branchSet.getRowAsStringList(branchTable.getSelection()[0].getText());
        String result[] = (String[]) branchEditorDialog.open(input);
        if (result == null) return;
        // A second full-width row is fetched so that columns the dialog does not return keep their
        // stored values. For example, if the dialog returns 5 values and the row has 12, positions
        // 0 to 4 are replaced and 5 to 11 are kept.
        String temp[] = branchSet.getRowAsStringList(branchTable.getSelection()[0].getText()); // get branch id.
        for (int i = 0; i < result.length; i++) { // strip values to branch set.
            temp[i] = result[i];
        }
        // The update is keyed by result[0], the id as returned by the dialog, not by the id of the
        // selected row.
        branchSet.updateRow(result[0],temp); // update branch set.
        branchSet.saveToDB(); // update db.
        branchSet.refreshFromDB(); // re-read values from db

        // refresh table
        showBranchTable();

        // Call daemon service to notify just changes on config.
        try {
            Services service = ControlCenter.getDaemonService();
            if (service == null) {
                Logger.getLogger(ControlCenter.class).error("Cannot found daemon service.");
            } else {
                long notifyTimestamp = service.notifyConfigChange(Config.getClientIp(), 6);
                if (notifyTimestamp != -1) {
                    ControlCenter.getDaemonTimestamps().setUpdateTimestamp(
                            6,
                            notifyTimestamp);
                }
            }
        } catch (RemoteException e) {
            Logger.getLogger(getClass()).error("Cannot send location change event to daemon service.", e);
        } catch (ConcurrentModificationException e) {
            Logger.getLogger(getClass()).error("Cannot send location change event to daemon service.", e);
        }

        CircSession.LoadSession();

        // We need to refresh value of LOCATION map for next select transit item
        if (!MetadataRefresher.refresh()) {
            Messenger.error(shell,
                            "management.admin",
                            "SQLException on SELECT * FROM CIRCITEMSTATUS @CircItemStatus.refreshData()");
        }
    }

    //-------  Location Tab  ---------

    /**
     * Display Location table data.
     * This function use locationTable as a global variable.
     */
    public void showLocationTable() {
        // Unlike the branch table, every location record is shown, with no filtering. A null id is
        // shown as the text "null", because of the string concatenation.
        locationTable.removeAll();
        LocationRow[] records = locationSet.getDataSet();
        l_items = new TableItem[records.length];

        for (int i = 0; i < records.length; i++) {
            l_items[i] = new TableItem(locationTable, style);
            l_items[i].setText(0, ""+records[i].getLocId());
            l_items[i].setText(1, records[i].getEn_Name());
            l_items[i].setText(2, records[i].getTh_Name());
        }
    }

    /**
     * Add button clicked event.
     */
    public void l_addButtonClick() {
        // The dialog's result goes to the set unchanged; no padding to a fixed width is done here,
        // unlike the branch add.
        LocationInformationDialog locationEditorDialog = new LocationInformationDialog(shell, SWT.NULL);
        String[] result = (String[]) locationEditorDialog.open();
        if (result == null) return;

        // Same add, save and re-read order as the branch add, so the table shows the stored rows.
        locationSet.addRow(result);
        locationSet.saveToDB();
        locationSet.refreshFromDB();

        // refresh table
        showLocationTable();

        // Call daemon service to notify just changes on config.
        try {
            Services service = ControlCenter.getDaemonService();
            if (service == null) {
                Logger.getLogger(ControlCenter.class).error("Cannot found daemon service.");
            } else {
                long notifyTimestamp = service.notifyConfigChange(Config.getClientIp(), 6);
                if (notifyTimestamp != -1) {
                    ControlCenter.getDaemonTimestamps().setUpdateTimestamp(
                            6,
                            notifyTimestamp);
                }
            }
        } catch (RemoteException e) {
            Logger.getLogger(ControlCenter.class).error("Cannot send location change event to daemon service.", e);
        } catch (ConcurrentModificationException e) {
            Logger.getLogger(getClass()).error("Cannot send location change event to daemon service.", e);
        }

        CircSession.LoadSession();

        // We need to refresh value of LOCATION map for next select transit item
        if (!MetadataRefresher.refresh()) {
            Messenger.error(shell,
                            "management.admin",
                            "SQLException on SELECT * FROM CIRCITEMSTATUS @CircItemStatus.refreshData()");
        }
    }

    /**
     * Delete button clicked event.
     */
    public void l_deleteButtonClick() {
        if (locationTable.getSelectionIndex() == -1) return;

        // The selected id is read before the answer is checked; a NO answer still returns before
        // any query runs.
        int temp = Messenger.ask(shell, messages.getString("msgBoxConfirmDeleteTitle"), messages.getString("msgBoxConfirmDelete"));
        String tempLocId = locationTable.getSelection()[0].getText();

        if (temp == SWT.NO) return;

        // Quote-escaped for use inside SQL string literals.
        String sqlLocId = tempLocId.replace("'", "''");
        DbParam db2DbParam = DbConfig.getInstance();
        ResultSet rs = null;
        try {
            // Location checks compare the id exactly. Each warning text carries the table name in
            // brackets so the user sees which table still refers to the location.
            rs = db2DbParam.retrieveResultSet(SQL_L_STAFF_CHK + sqlLocId + "'");
            if (rs.next() && rs.getInt(1) > 0) {
                Messenger.showCustom(shell,
                                     SWT.ICON_WARNING,
                                     messages.getString("msgBoxCantDelete"),
                                     messages.getString("msgBoxCantDeleteTitle") + "[STAFF]");
                return;
            }
            // Close result set to execute command again.
            db2DbParam.releaseStatement(rs);

            rs = db2DbParam.retrieveResultSet(SQL_L_ITEM_CHK + sqlLocId + "'");
            if (rs.next() && rs.getInt(1) > 0) {
                Messenger.showCustom(shell,
                                     SWT.ICON_WARNING,
                                     messages.getString("msgBoxCantDelete"),
                                     messages.getString("msgBoxCantDeleteTitle") + "[ITEM]");
                return;
            }
            db2DbParam.releaseStatement(rs);

            rs = db2DbParam.retrieveResultSet(SQL_L_OREDERLOC_CHK + sqlLocId + "'");
            if (rs.next() && rs.getInt(1) > 0) {
                Messenger.showCustom(shell,
                                     SWT.ICON_WARNING,
                                     messages.getString("msgBoxCantDelete"),
                                     messages.getString("msgBoxCantDeleteTitle") + "[ORDERLOC]");
                return;
            }
            db2DbParam.releaseStatement(rs);

            // This table has no branch id, it use locationId.
            rs = db2DbParam.retrieveResultSet(SQL_DAYSCLOSED_CHK + " = '" + sqlLocId + "'");
            if (rs.next() && rs.getInt(1) > 0) {
                Messenger.showCustom(shell,
                                     SWT.ICON_WARNING,
                                     messages.getString("msgBoxCantDelete"),
                                     messages.getString("msgBoxCantDelete") + "[DAYSCLOSED]");
                return;
            }
            db2DbParam.releaseStatement(rs);


            rs = db2DbParam.retrieveResultSet(SQL_HOURSOPEN_CHK + " = '" + sqlLocId + "'");
            if (rs.next() && rs.getInt(1) > 0) {
                Messenger.showCustom(shell,
                                     SWT.ICON_WARNING,
                                     messages.getString("msgBoxCantDelete"),
                                     messages.getString("msgBoxCantDelete") + "[HOURSOPEN]");
                return;
            }
            db2DbParam.releaseStatement(rs);

            rs = db2DbParam.retrieveResultSet(SQL_RULEASSIGN_CHK + " = '" + sqlLocId + "'");
            if (rs.next() && rs.getInt(1) > 0) {
                Messenger.showCustom(shell,
                                     SWT.ICON_WARNING,
                                     messages.getString("msgBoxCantDelete"),
                                     messages.getString("msgBoxCantDelete") + "[RULEASSIGN]");
                return;
            }
        } catch (SQLException e) {
            // As with branches, a query failure is logged and the location is kept.
            Logger.getLogger(getClass()).error("An error occur.", e);
            return;
        } finally {
            db2DbParam.releaseStatement(rs);
        }

        // The deleted id comes from the selected row's first column, which showLocationTable
        // filled with the location id.
        locationSet.deleteRow(locationTable.getSelection()[0].getText());
        locationSet.saveToDB();
        locationSet.refreshFromDB();

        // refresh table
        showLocationTable();

        // Call daemon service to notify just changes on config.
        try {
            Services service = ControlCenter.getDaemonService();
            if (service == null) {
                Logger.getLogger(ControlCenter.class).error("Cannot found daemon service.");
            } else {
                long notifyTimestamp = service.notifyConfigChange(Config.getClientIp(), 6);
                if (notifyTimestamp != -1) {
                    ControlCenter.getDaemonTimestamps().setUpdateTimestamp(
                            6,
                            notifyTimestamp);
                }
            }
        } catch (RemoteException e) {
            Logger.getLogger(ControlCenter.class).error("Cannot send location change event to daemon service.", e);
        } catch (ConcurrentModificationException e) {
            Logger.getLogger(getClass()).error("Cannot send location change event to daemon service.", e);
        } catch(Exception e) {
        	Logger.getLogger(getClass()).error("Cannot send location change event to daemon service. We catch all exception because LMDaemon is not 100% active.", e);
        }

        CircSession.LoadSession();

        // We need to refresh value of LOCATION map for next select transit item
        if (!MetadataRefresher.refresh()) {
            Messenger.error(shell,
                            "management.admin",
                            "SQLException on SELECT * FROM CIRCITEMSTATUS @CircItemStatus.refreshData()");
        }
    }

    /**
     * Edit button clicked event.
     */
    public void l_editButtonClick() {
        // The dialog object is created before the selection check, but it is opened only when a
        // row is selected.
        LocationInformationDialog locationEditorDialog = new LocationInformationDialog(shell, SWT.NULL);

        if (locationTable.getSelectionIndex() == -1) return;

        // The selected location's stored row fills the dialog's fields.
        String result[] = (String[]) locationEditorDialog.open(locationSet.getRowAsStringList(locationTable.getSelection()[0].getText()));
        if (result == null) return;
        // As in the branch edit, a stored row is fetched and only its leading positions are
        // overwritten by the dialog's values, so the remaining columns keep their stored content.
        String temp[] = locationSet.getRowAsStringList(locationTable.getSelection()[0].getText());
        for (int i = 0; i < result.length; i++) {
            temp[i] = result[i];
        }
        // Keyed by the id the dialog returned in result[0].
        locationSet.updateRow(result[0],temp); // update location set.
        locationSet.saveToDB(); // update db.
        locationSet.refreshFromDB(); // re-read values from db

        // refresh table
        showLocationTable();

        // Call daemon service to notify just changes on config.
        try {
            Services service = ControlCenter.getDaemonService();
            if (service == null) {
                Logger.getLogger(ControlCenter.class).error("Cannot found daemon service.");
            } else {
                long notifyTimestamp = service.notifyConfigChange(Config.getClientIp(), 6);
                if (notifyTimestamp != -1) {
                    ControlCenter.getDaemonTimestamps().setUpdateTimestamp(
                            6,
                            notifyTimestamp);
                }
            }
        } catch (RemoteException e) {
            Logger.getLogger(ControlCenter.class).error("Cannot send location change event to daemon service.", e);
        } catch (ConcurrentModificationException e) {
            Logger.getLogger(getClass()).error("Cannot send location change event to daemon service.", e);
        }

        // Reloaded only after the location set has been saved and re-read, as in every other
        // handler.
        CircSession.LoadSession();

        // We need to refresh value of LOCATION map for next select transit item
        if (!MetadataRefresher.refresh()) {
            Messenger.error(shell,
                            "management.admin",
                            "SQLException on SELECT * FROM CIRCITEMSTATUS @CircItemStatus.refreshData()");
        }
    }
}
