/*
 * Carries out long-term loans of a single item between locations: it sends the item out from the
 * configured location and brings it back. LongTermSearch must inject the table, buttons,
 * selected-item array and search before any method runs. The check methods enable or disable the
 * two buttons for the current selection by querying CIRCTRAN, ITEM and LONGTERMLOAN. The click
 * methods write to LONGTERMLOAN and ITEM in one transaction, roll back on SQL failure, and rerun
 * the search. An open loan is a LONGTERMLOAN row whose LOANTO is NULL.
 */
package com.lm.management.admin.adminsettings.task.longterm;

import com.lm.circulation.common.ui.CommonSearch;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.misc.Messenger;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class LongTermImpl {
    /**
     * Row values of the selected item as laid out by CommonSearch; only the ITEM_COLUMN_ITEMID
     * entry is read here. The setter stores the caller's array itself, so later changes to its
     * elements are seen here.
     */
    private String[] itemSelect;
    private IGeneralSearch generalSearch;
    private Shell shell;
    private Table table;
    private Button longOutButton;
    private Button longInButton;

    public LongTermImpl(Shell shell) {
        this.shell = shell;
    }

    public void longOutButtonClick() {
        DbParam db = DbConfig.getInstance();
        int itemId;
        int check = 0;
        String locId = null;
        String itemClassId = null;
        ResultSet rs = null;
        try {
            // The item id must parse before any database work; otherwise the error is logged and
            // shown, and nothing changes.
            itemId = Integer.parseInt(itemSelect[CommonSearch.ITEM_COLUMN_ITEMID]);
        } catch (NumberFormatException e1) {
            String msg = "NumberFormatException on ItemSearchForRemoveNonCir";
            Logger.getLogger(getClass()).error(msg, e1);
            Messenger.error(shell, "management.admin", msg);
            return;
        }

        try {
            String sql = new StringBuilder().append("SELECT LOCID,ITEMCLASSID").append(" FROM ").append(Config.getSchema()).append(".ITEM")
                    .append(" WHERE ITEMID = ").append(itemId).toString();
            rs = db.retrieveResultSet(sql);
            // If the query returns several rows the last one wins; with none, locId and
            // itemClassId stay null.
            while (rs.next()) {
                locId = rs.getString("LOCID");
                itemClassId = rs.getString("ITEMCLASSID");
            }
        } catch (SQLException e) {
            Logger.getLogger(getClass()).error("An error occur.", e);
            Messenger.error(shell, "management.admin", "SQL Error!!!");
            return;
        } finally {
            db.releaseStatement(rs);
        }

        // The dialog blocks until it is closed and offers every location except the configured
        // one.
        SelectLocationDialog loc = new SelectLocationDialog(shell);
        loc.open();
        String newLocId = loc.getSelectId();
        // dialog was cancelled or closed without a selection
        if (newLocId == null) {
            return;
        }

        try {
            // Records the item's original location and class and the loan location, starting today
            // with LOANTO left NULL to mark the loan as open. locId and newLocId are quoted, while
            // itemClassId is appended unquoted.
            String sql = new StringBuilder().append("INSERT INTO ").append(Config.getSchema()).append(".LONGTERMLOAN ")
                    .append("(ITEMID,ORILOCID,ORIITEMCLASSID,LOANLOCID,LOANFROM,LOANTO)")
                    .append(" VALUES (").append(itemId).append(",'").append(locId).append("',")
                    .append(itemClassId).append(",'").append(newLocId).append("',CURRENT_DATE,NULL)").toString();
            check = db.updateRecord(sql);

            // The item then moves to the loan location. Both statements are committed together,
            // and a failure in either rolls both back.
            sql = new StringBuilder().append("UPDATE ").append(Config.getSchema()).append(".ITEM")
                    .append(" SET LOCID = '").append(newLocId).append("'")
                    .append(" WHERE ITEMID = ").append(itemId).toString();
            check = db.updateRecord(sql);

            db.commit();
        } catch (SQLException e) {
            e.printStackTrace();
            db.rollback();
            check = -1;
        }

        // Only the -1 set by the catch block is tested; row counts from updateRecord are not
        // checked, so an update touching 0 rows still counts as success.
        if (check == -1) {
            Messenger.error(shell, "management.admin", "SQL Error!!!");
            return;
        }

        // Reruns the search so the table and the button states reflect the new location.
        generalSearch.search();
    }

    public void longInButtonClick() {
        DbParam db = DbConfig.getInstance();
        int itemId;
        int check = 0;

        try {
            itemId = Integer.parseInt(itemSelect[CommonSearch.ITEM_COLUMN_ITEMID]);
        } catch (NumberFormatException e1) {
            String msg = "NumberFormatException on ItemSearchForRemoveNonCir";
            Logger.getLogger(getClass()).error(msg, e1);
            Messenger.error(shell, "management.admin", msg);
            return;
        }

        try {
            // Closes the open loan by setting LOANTO to today; loans that are already closed are
            // left alone.
            String sql = new StringBuilder().append("UPDATE ").append(Config.getSchema()).append(".LONGTERMLOAN")
                    .append(" SET LOANTO = ").append("CURRENT_DATE")
                    .append(" WHERE ITEMID = ").append(itemId).append(" AND LOANTO IS NULL").toString();
            check = db.updateRecord(sql);

            // The item goes back to the configured location. checkEnableLongInButton enables this
            // action only when the open loan's ORILOCID equals that location, so this is where the
            // item came from.
            sql = new StringBuilder().append("UPDATE ").append(Config.getSchema()).append(".ITEM")
                    .append(" SET LOCID = '").append(Config.getLocation()).append("'")
                    .append(" WHERE ITEMID = ").append(itemId).toString();
            check = db.updateRecord(sql);

            db.commit();
        } catch (SQLException e) {
            e.printStackTrace();
            db.rollback();
            check = -1;
        }

        if (check == -1) {
            Messenger.error(shell, "management.admin", "SQL Error!!!");
            return;
        }

        generalSearch.search();
    }

    public void checkEnableLongOutButton() {
        if (table.getSelectionCount() == 0) {
            longOutButton.setEnabled(false);
            return;
        }

        String loc = new String();

        int itemId = Integer.parseInt(itemSelect[CommonSearch.ITEM_COLUMN_ITEMID]);
        System.out.println(new StringBuilder().append("@ItemID : ").append(itemId).toString());
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        ResultSet rs1 = null;

        try {
            // Any CIRCTRAN row for the item, detected through rs.next below, keeps the button
            // disabled.
            String sql = new StringBuilder().append("SELECT CIRCID FROM ").append(Config.getSchema())
                    .append(".CIRCTRAN WHERE ITEMID = ").append(itemId).toString();
            rs = db.retrieveResultSet(sql);

            String sql1 = new StringBuilder().append("SELECT DISTINCT LOCID FROM ").append(Config.getSchema())
                    .append(".ITEM WHERE ITEMID = ").append(itemId).toString();
            rs1 = db.retrieveResultSet(sql1);

            while (rs1.next()) {
                loc = rs1.getString("LOCID");
                System.out.println(loc);
            }

            // Check Out is enabled only when the item has no circulation transaction and currently
            // sits at the configured location. An item at another location, or one with a CIRCTRAN
            // row, leaves it disabled, and on SQLException the button keeps its previous state.
            if (!rs.next() && loc.equals(Config.getLocation())) {
                longOutButton.setEnabled(true);
            } else {
                longOutButton.setEnabled(false);
            }
        } catch (SQLException e) {
            Logger.getLogger(getClass()).error("An error occur.", e);
        } finally {
            db.releaseStatement(rs);
            db.releaseStatement(rs1);
        }

    }

    public void checkEnableLongInButton() {
        if (table.getSelectionCount() == 0) {
            longInButton.setEnabled(false);
            return;
        }

        int itemId = Integer.parseInt(itemSelect[CommonSearch.ITEM_COLUMN_ITEMID]);
        System.out.println(new StringBuilder().append("@ItemID : ").append(itemId).toString());
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;

        try {
            // Check In is enabled only if the item has an open loan whose ORILOCID is the
            // configured location, so only the lending location can bring it back.
            String sql = new StringBuilder().append("SELECT ITEMID FROM ").append(Config.getSchema())
                    .append(".LONGTERMLOAN WHERE ITEMID = ").append(itemId).append(" AND LOANTO IS NULL ")
                    .append("AND ORILOCID =  '").append(Config.getLocation()).append("'").toString();
            rs = db.retrieveResultSet(sql);

            if (rs.next()) {
                longInButton.setEnabled(true);
            } else {
                longInButton.setEnabled(false);
            }
        } catch (SQLException e) {
            Logger.getLogger(getClass()).error("An error occur.", e);
        } finally {
            db.releaseStatement(rs);
        }

    }

    public void setTableInstance(Table table) {
        this.table = table;
    }

    public void setLongOutButtonInstance(Button longOutButton) {
        this.longOutButton = longOutButton;
    }

    public void setLongInButtonInstance(Button longInButton) {
        this.longInButton = longInButton;
    }

    public void setItemSelect(String[] itemSelect) {
        this.itemSelect = itemSelect;
    }

    public void setGeneralSearchInstance(IGeneralSearch generalSearch) {
        this.generalSearch = generalSearch;
    }
}
