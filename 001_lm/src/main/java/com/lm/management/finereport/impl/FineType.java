/*
 * Turns single-letter fine codes into display text: ChargeType for the kind of charge, PayType for
 * how a payment was made. Each is a chain of equals checks on the code, so a null code throws
 * NullPointerException.
 */
package com.lm.management.finereport.impl;

public class FineType {

	public String ChargeType(String code) {
		// Unknown charge codes come back as "-".
		String state = "-";
		if (code.equals("o")) {
			state = "overdue";
		} else if (code.equals("c")) {
			state = "manual charge";
		} else if (code.equals("p")) {
			state = "photocopy";
		} else if (code.equals("l")) {
			state = "lost";
		} else if (code.equals("m")) {
			state = "missing";
		} else if (code.equals("d")) {
			state = "damage";
		} else if (code.equals("r")) {
			state = "reservation";
		} else if (code.equals("t")) {
			state = "other";
		}
		return state;
	}

	public String PayType(String code) {
		// Unknown payment codes come back as an empty string.
		String state = "";
		if (code.equals("f")) {
			state = "Full payment";
		} else if (code.equals("p")) {
			state = "Partial payment";
		} else if (code.equals("c")) {
			state = "Credit from user account";
		} else if (code.equals("a")) {
			state = "Manual adjustment";
		} else if (code.equals("m")) {
			state = "Missing & found addjustment";
		} else if (code.equals("u")) {
			state = "Purge fine";
		}
		return state;
	}
}
