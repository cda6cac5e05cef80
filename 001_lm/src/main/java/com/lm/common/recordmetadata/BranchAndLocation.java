package com.lm.common.recordmetadata;

import com.lm.common.config.Config;
import com.lm.management.admin.model.BranchRow;
import com.lm.management.admin.model.BranchSet;
import com.lm.management.admin.model.LocationRow;
import com.lm.management.admin.model.LocationSet;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.List;

/**
 * this class provide static method for searching Branch information.
 */
public class BranchAndLocation {

    /**
     * Stays null until initial() runs. The convert and fill methods use both sets without null
     * checks, so initial() or refresh() must be called first.
     */
    private static BranchSet branchSet;
    private static LocationSet locationSet;

    /**
     * create Branch and Location object and refresh result from database.
     * note: call this to create Branch set and Location set
     */
    public static void initial() {
        // Only branchSet is tested. After the first call, later calls reload nothing; use
        // refresh() to reload.
        if (branchSet == null) {
            branchSet = new BranchSet();
            locationSet = new LocationSet();
            // do not refresh if branch is not null
            branchSet.refreshFromDB();
            locationSet.refreshFromDB();
        }
    }

    public static BranchSet getBranchSet() {
        return branchSet;
    }

    public static LocationSet getLocationSet() {
        return locationSet;
    }

    /**
     * Location ids are six characters. A six-character id ending in "???" stands for a whole
     * branch, keyed by its first three characters; for example, "ABC???" with branch "ABC" named X
     * gives "ABC - X". Any other length or no match gives "<id> - invalid Branch/Location ID". A
     * null id throws at length().
     */
    public static String convertBranchOrLocIdToFullDesc(final String locId) {
        String locString = null;
        if (locId.length() == 6) {
            // it is location id
            LocationRow[] lRecords = locationSet.getDataSet();
            // The loop does not stop at a match, so if ids are duplicated the last matching row
            // wins.
            for (int j = 0; j < lRecords.length; j++) {
                if (locId.equals(lRecords[j].getLocId())) {
                    String nameLang = "";
                    // Only "th" selects the Thai name; any other language value, in any case,
                    // selects English.
                    if (Config.getLanguage().equals("th")) {
                        nameLang = lRecords[j].getTh_Name();
                    } else {
                        nameLang = lRecords[j].getEn_Name();
                    }
                    locString =
                            (lRecords[j].getLocId() + " - " + nameLang);
                }
            }
            // The branch lookup runs only when no location matched.
            if ((locString == null) && (locId.substring(3).equals("???"))) {
                // it is a branch id with "???" location id
                BranchRow[] bRecords = branchSet.getDataSet();

                for (int j = 0; j < bRecords.length; j++) {
                    if (locId.substring(0, 3).equals(bRecords[j].getBranchId())) {
                        String nameLang = "";
                        if (Config.getLanguage().equals("th")) {
                            nameLang = bRecords[j].getTh_Name();
                        } else {
                            nameLang = bRecords[j].getEn_Name();
                        }
                        locString =
                                (bRecords[j].getBranchId() + " - " + nameLang);
                    }
                }
            }
        }

        if (locString == null) {
            locString = (locId + " - invalid Branch/Location ID");
        }

        return locString;
    }

    /**
     * fill Branch information into Combo widget. each combo item is consist of "branch name - branch description".. e.g "AAA - Chiangmai
     * library".
     * note: only branch information is put into combo box! if you want to select location,
     * instead calling fillBranchLocationToComboWidget() method.
     * @param comboWidget combo widget to fill Branch information.
     */
    public static void fillBranchToComboWidget(Combo comboWidget) {

        BranchRow[] bRecords = branchSet.getDataSet();

        for (int i = 0; i < bRecords.length; i++) {
            // discard Branch name 'zzz' this is a special branch id
            if (!bRecords[i].getBranchId().equals("zzz")) {
                if (Config.getLanguage().equals("th")) {
                    comboWidget.add(bRecords[i].getBranchId() + " - " + bRecords[i].getTh_Name());
                } else {
                    comboWidget.add(bRecords[i].getBranchId() + " - " + bRecords[i].getEn_Name());
                }
            }
        }


    }

    /**
     * fill Branch and Location information into Combo widget.
     * each combo item is consist of "branch name - branch description", "location name - location description".
     * @param comboWidget combo widget to fill Branch and Location information.
     */
    public static void fillBranchLocationToComboWidget(Combo comboWidget) {

        BranchRow[] bRecords = branchSet.getDataSet();
        LocationRow[] lRecords = locationSet.getDataSet();

        for (int i = 0; i < bRecords.length; i++) {
            // discard Branch name 'zzz' this is a special branch id
            if (!bRecords[i].getBranchId().equals("zzz")) {
                if (Config.getLanguage().equals("th")) {
                    comboWidget.add(bRecords[i].getBranchId() + " - " + bRecords[i].getTh_Name());
                } else {
                    comboWidget.add(bRecords[i].getBranchId() + " - " + bRecords[i].getEn_Name());
                }
            }
        }
        // Locations are appended after all branches and are not filtered; the "zzz" rule applies
        // to branches only.
        for (int i = 0; i < lRecords.length; i++) {
            if (Config.getLanguage().equals("th")) {
                comboWidget.add(lRecords[i].getLocId() + " - " + lRecords[i].getTh_Name());
            } else {
                comboWidget.add(lRecords[i].getLocId() + " - " + lRecords[i].getEn_Name());
            }
        }

    }

    /**
     * fill Branch and Location information into List widget. 
     * each list item is consist of "branch name - branch description", "location name - location description".
     * @param listWidget List widget to fill Branch and Location information.
     */
    public static void fillBranchLocationToListWidget(List listWidget) {

        BranchRow[] bRecords = branchSet.getDataSet();
        LocationRow[] lRecords = locationSet.getDataSet();

        for (int i = 0; i < bRecords.length; i++) {
            // discard Branch name 'zzz' this is a special branch id
            if (!bRecords[i].getBranchId().equals("zzz")) {
                if (Config.getLanguage().equals("th")) {
                    listWidget.add(bRecords[i].getBranchId() + " - " + bRecords[i].getTh_Name());
                } else {
                    listWidget.add(bRecords[i].getBranchId() + " - " + bRecords[i].getEn_Name());
                }
            }
        }
        for (int i = 0; i < lRecords.length; i++) {
            if (Config.getLanguage().equals("th")) {
                listWidget.add(lRecords[i].getLocId() + " - " + lRecords[i].getTh_Name());
            } else {
                listWidget.add(lRecords[i].getLocId() + " - " + lRecords[i].getEn_Name());
            }
        }

    }

    /**
     * refresh all of the data from database.
     * note: re-new Branch and Location information.
     */
    public static void refresh() {
        // Before the first load this just runs initial(). Otherwise it reloads both sets, creating
        // locationSet if missing.
        if (branchSet == null) {
            initial();
        } else {
            branchSet.refreshFromDB();
            if (locationSet == null) {
                locationSet = new LocationSet();
            }
            locationSet.refreshFromDB();
        }
    }
}
