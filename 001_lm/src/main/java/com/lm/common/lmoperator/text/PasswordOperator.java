package com.lm.common.lmoperator.text;

import java.security.SecureRandom;

public class PasswordOperator {
	protected static final String alphabet = "abcdefghijklmnopqrstuvwxyz";
	protected static final String digit = "0123456789";
	protected static final String symbol = "!@#$%^&(){}[]_+-*/=";

	private static final SecureRandom RANDOM = new SecureRandom();

	protected PasswordOperator() {
		
	}

	/**
	 * The first character is redrawn until it is a letter of either case, and the last until it is
	 * a digit. key must contain such characters, or the loop never ends.
	 */
	private static String createRandom(String key, int length,
			boolean beginAlphabet, boolean containDigit) {
		int len = key.length();
		String result = "";
		for (int i = 0; i < length; i++) {
			int rand = random(len);
			if (beginAlphabet) { // need the user password begin with alphabet character
				if (i == 0) {
					while (alphabet
							.indexOf(key.toLowerCase().charAt(rand)) == -1) {
						rand = random(len); // random again due to the rand char is not alphabet character
					}

				}
			}

			if (containDigit) {
				if (i == length - 1) {
					while (digit.indexOf(key.charAt(rand)) == -1) {
						rand = random(len);
					}
				}

			}

			result += key.charAt(rand);

		}

		return result;
	}

	private static int random(int max) {
		return RANDOM.nextInt(max);
	}

	/**
	 * Ten characters drawn from letters and digits, always with a letter first and a digit last.
	 */
	public static String createPatronPassword() {
		return createRandom(alphabet + digit + alphabet.toUpperCase(), 10,
				/* need password begin with alphabet character */ true,/*the password must contain digit character*/ true);
	}
}
