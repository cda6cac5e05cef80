/*
 * Formats patron and item class ids as "id - name" text from the session's class sets, and fills
 * SWT combos with such entries.
 */
package com.lm.circulation.common.impl;

import com.lm.management.admin.model.ItemClassRow;
import com.lm.management.admin.model.PatronClassRow;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Combo;

public class PatronClassAndItemClass {
    /**
     * The class is looked up by its id as a string. If reading the name throws, for example
     * because the lookup gave no row, the error is logged and "id - Not found" is returned, such
     * as "7 - Not found".
     */
    static public String convertPtnClassIdToFullDesc(int ptnClassId) {
        PatronClassRow row = CircSession.getPatronClassSet().getRow(ptnClassId
                + "");

        try {
            return ptnClassId + " - " + row.getName();
        } catch (Exception e) {
            Logger.getLogger(PatronClassAndItemClass.class).error(
                    "Cannot find PATRONCLASS key", e);
            return ptnClassId + " - Not found";
        }
    }

    /**
     * Works like the patron version but reads the item class set and IcName.
     */
    static public String convertItemClassIdToFullDesc(int itemClassId) {

        ItemClassRow row = CircSession.getItemClassSet().getRow(itemClassId + "");

        try {
            return itemClassId + " - " + row.getIcName();
        } catch (Exception e) {
            Logger.getLogger(PatronClassAndItemClass.class).error(
                    "Cannot find ITEMCLASS key", e);
            return itemClassId + " - Not found";
        }

    }

    /**
     * Entries are appended to whatever the combo already holds. An optional "0 - All classes"
     * comes first, then every class with a non-empty name. select(0) then picks the combo's first
     * entry.
     */
    static public void fillPatronClassToCombo(Combo combo, boolean withAllClass) {
        PatronClassRow rows[] = CircSession.getPatronClassSet().getDataSet();

        if (withAllClass) {
            combo.add(0 + " - All classes");
        }

        for (int i = 0; i < rows.length; i++) {
            if (!rows[i].getName().equals("")) {
                combo.add(rows[i].getPtnClassId() + " - " + rows[i].getName());
            }
        }

        combo.select(0);

    }

    /**
     * Item class counterpart, using item class ids and IcName.
     */
    static public void fillItemClassToCombo(Combo combo, boolean withAllClass) {
        ItemClassRow rows[] = CircSession.getItemClassSet().getDataSet();

        if (withAllClass) {
            combo.add(0 + " - All classes");
        }

        for (int i = 0; i < rows.length; i++) {
            if (!rows[i].getIcName().equals("")) {
                combo.add(rows[i].getItemClassId() + " - "
                        + rows[i].getIcName());
            }
        }

        combo.select(0);

    }
}
