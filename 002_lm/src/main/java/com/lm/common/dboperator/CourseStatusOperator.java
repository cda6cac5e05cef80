package com.lm.common.dboperator;

import com.lm.circulation.coursereserve.impl.CourseReserveComLogic;

/**
 * Class implements constants, as the existing status. It have definitions of
 * which Status are existing. The status codes are stored in a string.
 * 
 */
public class CourseStatusOperator {
    /**
     * Must hold exactly the characters of the status constants below; its order is the order
     * getCodes returns.
     */
    private static String codes = "ugtso";

    private final static char STATUS_UNDERGRAD = 'u';

    private final static char STATUS_GRADE_LVL = 'g';

    private final static char STATUS_SPECIAL_TRAIN = 't';

    private final static char STATUS_SUMMER = 's';

    private final static char STATUS_OTHER = 'o';

    
    /**
     * The method returns the char array with the status codes.
     * 
     * @return The char array with all status codes.
     */
    public static char[] getCodes() {
	// Returns a new array on every call, so callers may change it.
	return codes.toCharArray();
    }

    public static String getDescription(char code) {
	// Loads the message bundle on first use.
	if (CourseReserveComLogic.messages == null) {
	    CourseReserveComLogic.setEnvironment();
	}

	switch (code) {
	case STATUS_UNDERGRAD:
	    return CourseReserveComLogic.messages.getString("STATUS_UNDERGRAD");
	case STATUS_GRADE_LVL:
	    return CourseReserveComLogic.messages.getString("STATUS_GRADE_LVL");
	case STATUS_SPECIAL_TRAIN:
	    return CourseReserveComLogic.messages.getString("STATUS_SPECIAL_TRAIN");
	case STATUS_SUMMER:
	    return CourseReserveComLogic.messages.getString("STATUS_SUMMER");
	case STATUS_OTHER:
	    return CourseReserveComLogic.messages.getString("STATUS_OTHER");
	// Unknown codes give an empty string, never null.
	default:
	    return "";
	}
    }	
}
