/*
 * Single-character codes for patron message kinds and for message processing statuses.
 */
package com.lm.management.admin.patroncommn.impl;

public class PatronCommnConstant {
	public static char MSG_COMMENT = 'c', MSG_QUESTION = 'q',
			MSG_PHOTOCOPY_REQ = 'p', MSG_INTER_LOAN_REQ = 'l';
	/**
	 * The letters 'p' and 'c' also appear among the kind codes, so a code only has meaning
	 * alongside the field it came from.
	 */
	public static char STATUS_UNREAD = 'u', STATUS_PENDING = 'p',
			STATUS_REPLY = 'r', STATUS_COMPLETE = 'c';

}
