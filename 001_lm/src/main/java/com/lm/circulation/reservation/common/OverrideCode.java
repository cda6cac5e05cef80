package com.lm.circulation.reservation.common;

/**
 * Holds override codes as bit flags that can be added together. Patron and item codes reuse the
 * same values, so a combined code only makes sense when it is known to be patron or item.
 */
public abstract class OverrideCode {

    /**
     * Package-private, so the class cannot be subclassed outside this package.
     */
    OverrideCode() {
    }

    /** pass the all confirmation */
    public static final int PATRON_PASS = 0;

    /** look up value:b */
    public static final int PATRON_MANUAL_BLOCK = 1;

    /** look up value:e */
    public static final int PATRON_EXPIRED = 2;

    /** look up value:r */
    public static final int PATRON_MAXRESERVE = 4;

    /** look up value:f */
    public static final int PATRON_MAXFINE = 8;

    /** look up value:o */
    public static final int PATRON_MAXOVERDUE = 16;

    /** look up value:u */
    public static final int PATRON_BLOCKUNTIL = 32;

    /** pass the confirmation */
    public static final int ITEM_PASS = 0;

    /** look up value:s */
    public static final int ITEM_INVALID_ITEM_STATUS = 1;

    /** item belongs to a multi-volume set */
    public static final int ITEM_MULTI_VOLUME = 16;

    /** look up value:n */
    public static final int ITEM_NOT_RESERVABLE = 2;

    /** item is checked out by the patron */
    public static final int ITEM_OUT_BY_PATRON = 4;

    /** item is already reserved by the patron */
    public static final int ITEM_RESERVED_BY_PATRON = 8;

    /**
     * Get patron error label text key by error code.
     * 
     * @param errorCode error code
     * @return patron error label text key
     */
    public static String getPtnErrorKey(final int errorCode) {
        // Expects a single flag. A combined value such as 3, or 0, returns null.
        String result = null;
        switch (errorCode) {
        case PATRON_MANUAL_BLOCK: {
            result = "MANUAL_BLOCK";
            break;
        }
        case PATRON_EXPIRED: {
            result = "EXPIRED";
            break;
        }
        case PATRON_MAXRESERVE: {
            result = "EXCEEDRESERVE";
            break;
        }
        case PATRON_MAXFINE: {
            result = "EXCEEDFINE";
            break;
        }
        case PATRON_MAXOVERDUE: {
            result = "HIGHOVERDUE";
            break;
        }
        case PATRON_BLOCKUNTIL: {
            result = "BLOCKDATE";
            break;
        }
        default: {
            result = null;
            break;
        }
        }
        return result;
    }

    /**
     * Get item error label text key by error code.
     * 
     * @param errorCode error code
     * @return item error key
     */
    public static String getItemErrorKey(final int errorCode) {
        // Expects a single flag. 16 (ITEM_MULTI_VOLUME) has no key and returns null, as do
        // combined values.
        String result = null;
        switch (errorCode) {
        case ITEM_INVALID_ITEM_STATUS: {
            result = "ITEM_OUT";
            break;
        }
        case ITEM_NOT_RESERVABLE: {
            result = "RESERVABLE";
            break;
        }
        case ITEM_OUT_BY_PATRON: {
            result = "NOT_CHECKOUT";
            break;
        }
        case ITEM_RESERVED_BY_PATRON: {
            result = "NOT_MADE_RESERVE";
            break;
        }
        default: {
            result = null;
            break;
        }
        }
        return result;
    }

    /**
     * Get patron's override code in mathematical form by look up value.
     * 
     * @param specificCode specific override code
     * @return patron's override code in mathematical form by look up value
     */
    public static String getPatronORideCode(final int specificCode) {
        // Expects a single flag. Combined or unknown values return "".
        switch (specificCode) {
        case PATRON_MANUAL_BLOCK:
            return "b";
        case PATRON_EXPIRED:
            return "e";
        case PATRON_MAXRESERVE:
            return "r";
        case PATRON_MAXFINE:
            return "f";
        case PATRON_MAXOVERDUE:
            return "o";
        case PATRON_BLOCKUNTIL:
            return "u";
        default:
            return "";
        }
    }

    /**
     * Get item's override code in mathematical form by look up value.
     * 
     * @param specificCode specific override code
     * @return item's override code in mathematical form by look up value
     */
    public static String getItemORideCode(final int specificCode) {
        // Only flags 1 and 2 have a letter. 4, 8 and 16 return "".
        switch (specificCode) {
        case OverrideCode.ITEM_INVALID_ITEM_STATUS:
            return "s";
        case OverrideCode.ITEM_NOT_RESERVABLE:
            return "n";
        default:
            return "";
        }
    }

    /**
     * Check operand whether to contain operator in mathematic form.<br>
     * Example: containCode(6,2) return true<br>
     * Example: containCode(4,3) return false
     * 
     * @param operand main number
     * @param operator sub number
     * @return true or false
     */
    public static boolean containCode(final int operand, final int operator) {
        // True when every bit of operator is set in operand. For example 6 & 2 = 2 gives true, and
        // 4 & 3 = 0 gives false. An operator of 0 always gives true.
        if ((operand & operator) == operator) {
            return true;
        }
        return false;
    }

    /**
     * Get item error description base on input itemErrorCode.
     * 
     * @param itemErrorCode item error code
     * @return item error description
     */
    public static String getItemErrorDescription(final int itemErrorCode) {
        // Only the first matching flag, checked in the order 1, 2, 4, 8, 16, gets a message. For
        // example 6 yields only ITEMCODE2. ITEM_PASS gives "". Otherwise the text starts with a
        // newline and the raw code.
        StringBuffer itemError = new StringBuffer();
        if (itemErrorCode != OverrideCode.ITEM_PASS) {
            // item error found
            itemError.append("\nItem error code : ");
            itemError.append(itemErrorCode);
            if (OverrideCode.containCode(itemErrorCode, OverrideCode.ITEM_INVALID_ITEM_STATUS)) {
                itemError.append("\n" + ReservationMessages.getString("ITEMCODE1"));
            } else if (OverrideCode.containCode(itemErrorCode, OverrideCode.ITEM_NOT_RESERVABLE)) {
                itemError.append("\n" + ReservationMessages.getString("ITEMCODE2"));
            } else if (OverrideCode.containCode(itemErrorCode, OverrideCode.ITEM_OUT_BY_PATRON)) {
                itemError.append("\n" + ReservationMessages.getString("ITEMCODE4"));
            } else if (OverrideCode.containCode(itemErrorCode, OverrideCode.ITEM_RESERVED_BY_PATRON)) {
                itemError.append("\n" + ReservationMessages.getString("ITEMCODE8"));
            } else if (OverrideCode.containCode(itemErrorCode, OverrideCode.ITEM_MULTI_VOLUME)) {
                itemError.append("\n" + ReservationMessages.getString("ITEMCODE16"));
            }
        }
        return itemError.toString();
    }

    /**
     * Get each item error description base on input itemErrorCodes and pass back to the buffer.
     * 
     * @param itemErrorCodes item error code
     * @param desc item error description buffer
     */
    public static void getItemErrorDescriptions(final int itemErrorCodes, final StringBuffer desc) {
    	// Describes each flag separately, from highest to lowest. For example 13 = 8 + 4 + 1 gives
    	// entries for 8, 4 and 1. Bits other than these five are ignored. Each entry starts and
    	// ends with a newline, so entries are separated by a blank line.
    	int temp = itemErrorCodes;
        if (OverrideCode.containCode(temp, ITEM_MULTI_VOLUME)) {
            temp -= ITEM_MULTI_VOLUME;
            desc.append(getItemErrorDescription(ITEM_MULTI_VOLUME) + "\n");
        }
        if (OverrideCode.containCode(temp, ITEM_RESERVED_BY_PATRON)) {
            temp -= ITEM_RESERVED_BY_PATRON;
            desc.append(getItemErrorDescription(ITEM_RESERVED_BY_PATRON) + "\n");
        }

        if (OverrideCode.containCode(temp, ITEM_OUT_BY_PATRON)) {
            temp -= ITEM_OUT_BY_PATRON;
            desc.append(getItemErrorDescription(ITEM_OUT_BY_PATRON) + "\n");
        }
        if (OverrideCode.containCode(temp, ITEM_NOT_RESERVABLE)) {
            temp -= ITEM_NOT_RESERVABLE;
            desc.append(getItemErrorDescription(ITEM_NOT_RESERVABLE) + "\n");
        }

        if (OverrideCode.containCode(temp, ITEM_INVALID_ITEM_STATUS)) {
            temp -= ITEM_INVALID_ITEM_STATUS;
            desc.append(getItemErrorDescription(ITEM_INVALID_ITEM_STATUS) + "\n");
        }
    }

}
