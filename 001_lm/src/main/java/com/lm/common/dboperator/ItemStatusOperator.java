/*
 * Translates item status characters to and from Thai or English descriptions, finds an item's
 * status after return, and decides whether an item may be deleted. The descriptions are loaded
 * once, lazily, from SearchRecField's 'i' ITEM_STATUS codes into the status_all string and two
 * lists that share its indexes, so each lookup converts through a position. determineReturnStatus
 * asks the stored procedure CIRCMMON.GET_RETURN_STATUS. determineDeleteableItem reads ITEM_STATUS
 * from the ITEM table directly.
 */
package com.lm.common.dboperator;

import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ItemStatusOperator {
    /**
     * Returned by getItemStatusChar for a description that is not found, and counted as
     * deleteable.
     */
    public static final char STATUS_NONE = ' ';

    public static final char STATUS_IN_LIBRARY_LOAN = 'f';
    public static final char STATUS_IN_TRANSIT_TO_HOLDSHELF = 'j';
    public static final char STATUS_LOST = 'l';
    public static final char STATUS_MISSING = 'm';
    public static final char STATUS_NON_CIRC = 'n';
    public static final char STATUS_CHECK_OUT = 'o';
    public static final char STATUS_RECALLED = 'r';
    public static final char STATUS_RESERVED = 's';
    public static final char STATUS_LIB_USE_ONLY = 'u';

    public static final char STATUS_AVAILABLE = 'a';
    public static final char STATUS_ON_HOLD_SHELF = 'h';
    public static final char STATUS_IN_TRANSIT = 'i';
    public static final char STATUS_BEING_REPAIRED = 'p';
    public static final char STATUS_BEING_SHELF = 'b';
    public static final char STATUS_ON_DISPLAY = 'd';
    public static final char STATUS_UNLOCATABLE = 'x';

    public static final char STATUS_CATALOGING = 'c';
    public static final char STATUS_BINDING = 'g';

    // List of all available item_status index by getCode() of SearchRecField
    private static boolean isLoad = false;
    /**
     * Entry i of either list describes the character at position i of status_all.
     */
    private static ArrayList description_TH = new ArrayList();
    private static ArrayList description_EN = new ArrayList();
    /**
     * Codes are concatenated in load order; the index lookups rely on each code adding exactly one
     * character.
     */
    private static String status_all = "";

    private static void initial() {
        // Cleared first so that running the loader again does not append duplicates.
        status_all = "";
        description_EN.clear();
        description_TH.clear();
        RecFieldCodeRecord[] codes = SearchRecField.getInstance().getRecFieldCodeList('i', "ITEM_STATUS");

        for (int i = 0; i < codes.length; i++) {
            status_all += codes[i].getCode();
            description_EN.add(codes[i].getEngDesc());
            description_TH.add(codes[i].getThaiDesc());
        }

    }

    private static void mapItemStatus() {

        if (!isLoad) {
            initial();
            // Set only after initial() returns, so a load that throws is tried again on the next
            // call.
            isLoad = true;
        }
    }

    /**
     * If status_all were "ab" and the English list ["Available", "Being shelved"], then "Being
     * shelved" maps to index 1 and returns 'b'.
     */
    public static char getItemStatusChar(String value) {
        mapItemStatus();
        int index = indexOfDescription(value);
        if (index == -1) {
            return STATUS_NONE;
        }
        return status_all.charAt(index);
    }

    public static String getItemStatusValue(char status) {
        mapItemStatus();
        int index = status_all.indexOf(status);
        if (index == -1) {
            return "";
        }
        // The description is given in the configured language; an unknown character gives an empty
        // string.
        return getDescription(Config.getLanguage(), false).get(index).toString();
    }

    /**
     * Tries the current language's list first and then the other one, so a description in either
     * language resolves.
     */
    private static int indexOfDescription(String description) {
        int index = getDescription(Config.getLanguage(), false).indexOf(description);
        if (index == -1) {
            index = getDescription(Config.getLanguage(), true).indexOf(description);
        }
        return index;
    }

    /**
     * Any language other than "th", ignoring case, is treated as English; opposite picks the other
     * list.
     */
    private static List getDescription(String lang, boolean opposite) {
        if (lang.equalsIgnoreCase("th")) {
            if (opposite) {
                return description_EN;
            } else {
                return description_TH;
            }
        } else {
            if (opposite) {
                return description_TH;
            } else {
                return description_EN;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static void determineReturnStatus(ItemTitleRecord item) {
        DbParam db = DbConfig.getInstance();
        List lin = new ArrayList();
        List lout = new ArrayList();

        // lin holds the item id as the single input, and lout holds one placeholder slot whose
        // String is read back after the call.
        lin.add(item.getItemid());
        lout.add("");

        try {
            db.executeSP("CIRCMMON.GET_RETURN_STATUS", lin, lout);
            item.setItem_status(((String) lout.get(0)).charAt(0));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return;
    }

    @SuppressWarnings("unchecked")
    public static char determineReturnStatus(int itemId) throws SQLException {
        DbParam db = DbConfig.getInstance();
        List lin = new ArrayList();
        List lout = new ArrayList();

        lin.add(itemId);
        lout.add("");

        db.executeSP("CIRCMMON.GET_RETURN_STATUS", lin, lout);
        return ((String) lout.get(0)).charAt(0);
    }

    // Determine status of item is whether deleteable or not
    public static boolean determineDeleteableItem(int itemId) {
        // An id of -1 means no item, and it is never deleteable.
        if (itemId == -1) {
            return false;
        }
        DbParam db = DbConfig.getInstance();
        ArrayList<Character> deleteableStatus = new ArrayList<Character>();
        deleteableStatus.add(STATUS_AVAILABLE);
        deleteableStatus.add(STATUS_BEING_SHELF);
        deleteableStatus.add(STATUS_BEING_REPAIRED);
        deleteableStatus.add(STATUS_LIB_USE_ONLY);
        deleteableStatus.add(STATUS_NON_CIRC);
        deleteableStatus.add(STATUS_NONE);
        deleteableStatus.add(STATUS_IN_TRANSIT);

        // STATUS_NONE is in the deleteable list, so a missing row counts as deleteable; a failed
        // query does not.
        Character itemStatus = STATUS_NONE;
        ResultSet rs = null;
        try {
            rs = db.retrieveResultSet("SELECT ITEM_STATUS FROM " + Config.getSchema() + ".ITEM " + "WHERE ITEMID = " +
                                      itemId);
            // If several rows came back, the last one would decide.
            while (rs.next()) {
                itemStatus = rs.getString("ITEM_STATUS").charAt(0);
            }
        } catch (SQLException e) {
            Logger.getLogger(ItemStatusOperator.class)
                    .error("Cannot retrieve item_status from i" + itemId, e);
            // A failed query counts as not deleteable.
            return false;
        } finally {
            db.releaseStatement(rs);
        }

        // The char values are autoboxed, so contains compares the statuses with Character.equals.
        if (deleteableStatus.contains(itemStatus)) {
            return true;
        }
        return false;
    }

}
