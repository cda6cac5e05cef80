/*
 * Computes MARC non-filing values: the length of a leading article in a title, a flag for an
 * author string, and which indicator holds the count for a tag and record type.
 */
package com.lm.common.recordmanager.recordeditor.impl;

import java.util.Arrays;

public class NonFillingMethod {
	/**
	 * Both tag arrays must stay sorted for binarySearch, and each indicator array lines up with
	 * its tag array by index.
	 */
	private static String[] nonFilingCharBibTag = { "130", "222", "240", "242", "243", "245", "440", "630", "730",
			"740", "830" };
	private static int[] nonFilingCharBibInd = { 1, 2, 2, 2, 2, 2, 2, 1, 1, 1, 2 };

	private static String[] nonFilingCharAuthTag = { "130", "430", "530", "730" };
	private static int[] nonFilingCharAuthInd = { 2, 2, 2, 1 };

	private static String[] word = { "The", "A", "An" };

	public static int calculateNonFillingTitle(String strNf) {
		int output = 0;

		for (int i = 0; i < word.length; i++) {
			// Only the first space-separated word is checked, and the check is case-sensitive:
			// "The Hobbit" gives 3 + 1 = 4, while "the Hobbit" gives 0.
			if (strNf.split(" ")[0].equals(word[i])) {
				output = word[i].length() + 1;
				break;
			}
		}
		return output;
	}

	public static int calculateNonFillingAuthor(String str) {
		if (str.indexOf(",") > -1)
			return 1;
		else
			return 0;
	}

	/**
	 * Check the position of the non filing character
	 * 
	 * @param tag
	 *            String
	 * @param recordType
	 *            char
	 */
	public static int indiPositionForNonFiling(String tag, char recordType) {
		int ind = 0;
		int index = 0;
		// Unlisted tags and record types other than 'b' or 'a' give 0. For example, 'b' with "245"
		// finds index 5 and returns 2.
		if (recordType == 'b') {
			index = Arrays.binarySearch(nonFilingCharBibTag, tag);
			if (index > -1)
				ind = nonFilingCharBibInd[index];
			return ind;
		} else if (recordType == 'a') {
			index = Arrays.binarySearch(nonFilingCharAuthTag, tag);
			if (index > -1) {
				ind = nonFilingCharAuthInd[index];
			}
			return ind;
		}
		return ind;
	}
}
