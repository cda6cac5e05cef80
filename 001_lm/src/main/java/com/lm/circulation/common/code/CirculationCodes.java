package com.lm.circulation.common.code;

import com.lm.circulation.common.CirculationMessage;

import org.apache.log4j.Logger;

/**
 * Status codes of the circulation workflows (check out, check in, renew, claim returned, change
 * due date ...). 1 means done, 0 nothing done, a negative value the reason of a failure. The text
 * of a status is the key "Status.&lt;code&gt;" of the codes bundle read by CirculationMessage, so
 * CirculationMessage.initial() must have run.
 */
public class CirculationCodes {

	private static final String KEY_PREFIX = "Status.";

	/*
	 * Statuses for a failed verification (CirculationVerification). A patron or item that is
	 * missing gives the same status as the workflows use for it; an override code the staff did
	 * not grant gives the status of that code. 's', 'l' and '@' share the statuses the workflows
	 * return for the same case.
	 */
	private static final int PATRON_NOT_FOUND			= -2;
	private static final int ITEM_NOT_FOUND			= -3;
	private static final int NO_LOAN_RULE				= -12;
	private static final int PATRON_MANUAL_BLOCK		= -20;
	private static final int PATRON_EXPIRED			= -21;
	private static final int PATRON_MAX_CHECKOUT		= -22;
	private static final int PATRON_MAX_RESERVE		= -23;
	private static final int PATRON_MAX_FINE			= -24;
	private static final int PATRON_MAX_OVERDUE		= -25;
	private static final int PATRON_BLOCK_UNTIL		= -26;
	private static final int PATRON_INVISIBLE			= -27;
	private static final int ITEM_STATUS				= -28;
	private static final int LOCATION_CLOSE			= -29;
	private static final int ITEM_MAX_CLASS_CHECKOUT	= -30;
	private static final int ITEM_MAX_RENEWAL			= -31;
	private static final int ITEM_TOO_SOON_RENEWAL		= -33;
	private static final int ITEM_RESERVED				= -34;
	private static final int ITEM_CHANGE_DUE_DATE		= -35;
	private static final int ITEM_ADJUST_FINE			= -36;
	private static final int ITEM_NOT_RESERVABLE		= -37;
	private static final int ITEM_INVISIBLE			= -38;
	private static final int VERIFICATION_FAILED		= -39;

	private CirculationCodes() {
	}

	/**
	 * @param status a workflow status
	 * @return the text of the status; "Status &lt;code&gt;" when the bundle has none
	 */
	public static String getMessage(int status) {
		String message = CirculationMessage.getCodeDescription(KEY_PREFIX + status);
		if (message.length() == 0) {
			return "Status " + status;
		}
		return message;
	}

	/**
	 * Capitalization: the message with its first letter in upper case, for showing it as a
	 * sentence.
	 */
	public static String c12n(String message) {
		if (message == null || message.length() == 0) {
			return "";
		}
		return Character.toUpperCase(message.charAt(0)) + message.substring(1);
	}

	/**
	 * Writes a failed circulation operation to the log.
	 * @param status the status the operation ended with
	 * @param mode the circulation mode (CirculationMode) of the operation
	 */
	public static void report(int status, int mode) {
		Logger.getLogger(CirculationCodes.class).warn(
				"Circulation mode " + mode + " failed with status " + status + ": " + getMessage(status));
	}

	/**
	 * Turns the result of a failed patron or item verification into a status.
	 * @param recordType 'p' for a patron verification, 'i' for an item verification
	 * @param verifiedCode the verification result: null when the record could not be checked,
	 *        otherwise the override codes that were not granted, the first one deciding
	 * @return the status, always negative
	 */
	public static int getVerificationErrorStatus(char recordType, String verifiedCode) {
		if (verifiedCode == null || verifiedCode.length() == 0) {
			return recordType == 'p' ? PATRON_NOT_FOUND : ITEM_NOT_FOUND;
		}
		switch (verifiedCode.charAt(0)) {
			case CircOverride.INVISIBLE_RECORD:
				return recordType == 'p' ? PATRON_INVISIBLE : ITEM_INVISIBLE;
			case CircOverride.NO_RULE:				return NO_LOAN_RULE;
			case CircOverride.MANUAL_BLOCK:		return PATRON_MANUAL_BLOCK;
			case CircOverride.EXPIRATION:			return PATRON_EXPIRED;
			case CircOverride.MAX_CHECKOUT:		return PATRON_MAX_CHECKOUT;
			case CircOverride.MAX_RESERVE:			return PATRON_MAX_RESERVE;
			case CircOverride.MAX_FINE:			return PATRON_MAX_FINE;
			case CircOverride.MAX_OVERDUE:			return PATRON_MAX_OVERDUE;
			case CircOverride.BLOCK_UNTIL:			return PATRON_BLOCK_UNTIL;
			case CircOverride.MAX_CLASS_CHECKOUT:	return ITEM_MAX_CLASS_CHECKOUT;
			case CircOverride.ITEM_STATUS:			return ITEM_STATUS;
			case CircOverride.LOCATION_CLOSE:		return LOCATION_CLOSE;
			case CircOverride.MAX_RENEWAL:			return ITEM_MAX_RENEWAL;
			case CircOverride.TOO_SOON_RENEWAL:	return ITEM_TOO_SOON_RENEWAL;
			case CircOverride.RESERVED_ITEM:		return ITEM_RESERVED;
			case CircOverride.CHANGE_DUE_DATE:		return ITEM_CHANGE_DUE_DATE;
			case CircOverride.ADJUST_FINE:			return ITEM_ADJUST_FINE;
			case CircOverride.NO_RESERVARABLE:		return ITEM_NOT_RESERVABLE;
		}
		return VERIFICATION_FAILED;
	}
}
