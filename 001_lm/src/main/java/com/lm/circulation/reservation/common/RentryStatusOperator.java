package com.lm.circulation.reservation.common;

/**
 * The RENTRY_STATUS chars overlap with the cancel chars ('c' and 's'), so compare only within one
 * category. The expiring values are products of 2, 3 and 5, for example 6 = 2 × 3 and 30 = 2 × 3 ×
 * 5, so they are not bit flags like those in OverrideCode.
 */
public class RentryStatusOperator {

    // Reserved entry status
    /** out of library e.g. checked out by someone */
    public static final char STATUS_OUT_OF_LIB = 'o';

    /** in library shelf, staff needs to locate the item */
    public static final char STATUS_IN_LIB_SHELF = 'l';

    /** on order */
    public static final char STATUS_ON_ORDER = 'r';

    /** at reserve shelf at the current pickup location */
    public static final char STATUS_RESERVESHELF_AND_PICKUP_LOC = 's';

    /** to reserve shelf at another location */
    public static final char STATUS_RESERVESHELF_AND_ANOTHER_LOC = 't';

    /** queue empty AND at reserve shelf */
    public static final char STATUS_QUEUE_EMPTY_AND_RESERVESHELF = 'e';

    /** queue empty AND to another location */
    public static final char STATUS_QUEUE_EMPTY_AND_ANOTHER_LOC = 'q';

    /** complete, entry is removed from reservation system */
    public static final char STATUS_COMPLETE = 'c';

    // Reservation expiring category
    /** cut off date has expired */
    public static final int EXPIRE_BY_CUTOFFDATE = 2;

    /** not want after has expired */
    public static final int EXPIRE_BY_NOTWANTAFTER = 3;

    /** last pickup date has expired */
    public static final int EXPIRE_BY_LASTPICKUP = 5;

    /** cut off date and not want after have expired */
    public static final int EXPIRE_BY_CUTOFFDATE_AND_NOTWANTAFTER = 6;

    /** cut off date and last pickup date have expired */
    public static final int EXPIRE_BY_CUTOFFDATE_AND_LASTPICKUP = 10;

    /** not want after and last pickup date have expired */
    public static final int EXPIRE_BY_NOTWANTAFTER_AND_LASTPICKUP = 15;

    /** all expired */
    public static final int EXPIRE_BY_ALL = 30;

    /** grace period in hours */
    public static final int OVERNIGHT_HOUR = 12;

    // Cancel request category
    /** cancel by checkout */
    public static final char CANCEL_BY_CHECKEDOUT = 'c';

    /** cancel by patron */
    public static final char CANCEL_BY_PATRON = 'p';

    /** cancel by system or by staff */
    public static final char CANCEL_BY_SYSTEM_OR_STAFF = 's';

    // Invoke category
    /** invoke by patron */
    public static final int INVOKE_BY_PATRON = -1;

    /** invoke by system */
    public static final int INVOKE_BY_SYSTEM = -2;

    /** invoke by staff */
    public static final int INVOKE_BY_STAFF = -3;

    // parameters
    public static int MODE_FIRSTPTN = 1;

    /**
     * These are not final, so any code can reassign them.
     */
    public static int MODE_SECONDPTN = 2;
    
    /**
     * The literal chars mirror the STATUS_ constants above, so keep both in step when adding a
     * status. Unknown chars give "".
     */
    public static String getDESC_Rentry_Status(final char rentry_status) {
        switch (rentry_status) {
            case 'c': return "complete, entry is removed from reservation system";
            case 'e': return "queue empty and at reserved shelf, pending to being shelved";
            case 'l': return "in library shelf, staff needs to locate the item";
            case 'o': return "out of library e.g. checked out by someone";
            case 'q': return "queue empty, to another branch, pending to being shelved";
            case 'r': return "on order";
            case 's': return "at reserve shelf at the current pickup location";
            case 't': return "to reserve shelf at another location";
            default:
                return "";
        }
    }
}
