/*
 * Presents a reservation from ReserveRecord as a six-column table row. The columns are queue
 * order, reserve date, patron, pickup branch description, not-want-after and note. The row colour
 * comes from comparing the last pickup and not-want-after dates with the session's system date.
 */
package com.lm.circulation.reservation.common;

import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.Config;
import com.lm.common.dboperator.LocationOperator;
import com.lm.common.lmoperator.ITableFiller;

import java.util.Calendar;
import java.util.Locale;

import org.eclipse.swt.graphics.Color;

public class ReserveOnLevelRecord extends ReserveRecord implements ITableFiller {

    /**
     * Always false, so no checkbox state is kept here.
     */
    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public Color getBackground(final int row) {
        // A set last pickup date decides the colour first. Otherwise a missing not-want-after
        // date counts as not passed. Because after() is strict, a date equal to the system date counts as
        // passed.
        if (getLast_pickup() != null) {
            if (getLast_pickup().after(CircSession.getSystemDate())) {
                return Config.getTheme().getBgRowMultiColor(1);
            } else {
                return Config.getTheme().getBgRowAlert();
            }
        } else {
            if (getNot_want_after() == null || getNot_want_after().after(CircSession.getSystemDate())) {
                return Config.getTheme().getBgRowPlain();
            } else {
                // A passed not-want-after uses the text-alert colour, unlike the row-alert colour
                // used for a passed last pickup.
                return Config.getTheme().getBgTextAlert();
            }
        }
    }

    @Override
    public int getMaxColumn() {
        // Matches cases 0 to 5 in getValue; any other column gives an empty string.
        return 6;
    }

    @Override
    public String getValue(final int column) {
        switch (column) {
        case 0:
            return String.valueOf(getQorder());
        case 1:
            if (getReserve_date() != null) {
                return getReserve_date().toString();
            }
            return "";
        case 2:
            return getPatron();
        case 3:
            // The pickup branch id is shown as its location description.
            return LocationOperator.getDescription(getPickupBranchid());
        case 4:
            if (getNot_want_after() != null) {
                // The year is read through a Calendar. A date in either never-expiring year shows
                // 'Always want' instead of a date, and a missing date shows blank.
                Calendar notWant = Calendar.getInstance(Locale.US);
                notWant.setTime(getNot_want_after());
                int year = notWant.get(Calendar.YEAR);
                // these years mark an entry that never expires
                if (year != 200 && year != 2643) {
                    return getNot_want_after().toString();
                }
                return "Always want";

            }
            return "";
        case 5:
            return getNote();
        default:
            return "";
        }
    }
}
