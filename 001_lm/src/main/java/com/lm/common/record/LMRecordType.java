package com.lm.common.record;

import com.lm.common.misc.RecordType;

import java.util.ResourceBundle;

/**
* Type of record
*/

public class LMRecordType 
{

    /**
    * Record type representing a MARC bibliographic.
    */
    public static final char BIBLIOGRAPHIC_RECORD = 'b';

    /**
    * Record type representing a MARC authority.
    */
    public static final char AUTHORITY_RECORD = 'a';

    /**
    * Record type representing an item.
    */
    public static final char ITEM_RECORD = 'i';

    /**
    * Record type representing a patron. (in 'PATRON' table)
    */
    public static final char PATRON_RECORD = 'p';
    
    /**
     * Record type representing a holding or copy-specific.
     */
    public static final char HOLDING_RECORD = 'h';

    /**
     * Record type representing a acquisitions order.
     */
    public static final char ORDER_RECORD = 'o';
    
    /**
     * Record type representing a reserve.
     */
    public static final char COURSE_RECORD = 'r';
    
    /**
     * Record type representing a vendor.
     */
    public static final char VENDOR_RECORD = 'v';

    /**
     * Record type representing a serial pattern.
     */
    public static final char SERIAL_RECORD = 's';

    /**
     * Resource Bundle of messages.
     */
    public static ResourceBundle messages;

    /**
     * Return the description string of the given type, the full one if includeCode is set.
     * @return The description string
     */
    public static String getFullDesc(char recType, boolean includeCode, String separator) {
	// When includeCode is set, the text comes from RecordType.getDescriptionFull; otherwise it
	// comes from getDescription. Both are looked up by the one-letter type, such as 'b' for
	// BIBLIOGRAPHIC_RECORD.
	if( includeCode )
        return RecordType.getDescriptionFull(recType);
	return RecordType.getDescription(recType);
    }
}
