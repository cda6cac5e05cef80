/*
 * Highlights MARC subfield markers in a StyledText. A private regex scan collects each match with
 * its offsets, and the public method turns every match into a bold style range with a yellow
 * background.
 */
package com.lm.common.recordmanager.recordeditor.detail.impl;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

public class CommonMethodForREDetail {
	/**
	 * Returns null when the pattern finds nothing; otherwise it builds a new list of three
	 * parallel arrays: matched text, start offsets and end offsets, in that order. The list passed
	 * in is never filled.
	 */
	private static ArrayList getMatcher(String regEx, String input, ArrayList result) {
		ArrayList match = new ArrayList(0);
		ArrayList start = new ArrayList(0);
		ArrayList end = new ArrayList(0);

		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(input);

		while (matcher.find()) {
			match.add(matcher.group());
			start.add(new Integer(matcher.start()));
			end.add(new Integer(matcher.end()));
		}

		if (match.size() == 0)
			return null;
		else {
			result = new ArrayList(0);
			result.add(match.toArray());
			result.add(start.toArray());
			result.add(end.toArray());
		}
		return result;
	}

	/**
	 * Make highlight on the subfield of the marc text
	 * 
	 * @param txtData
	 *            StyledText
	 */
	public static void highlightSubfield(StyledText txtData) {
		ArrayList found = null;

		// Matches a pipe followed by a lowercase letter or digit, unless another pipe comes right
		// before it. In "|a" the span from 0 to 2 matches (length 2); in "||a" nothing matches.
		found = getMatcher("(?<!\\|)\\|[a-z0-9]", txtData.getText(), found);
		if (found != null) {
			Object[] match = (Object[]) found.get(0);
			Object[] start = (Object[]) found.get(1);
			Object[] end = (Object[]) found.get(2);

			for (int i = 0; i < match.length; i++) {
				StyleRange styleRange = new StyleRange();
				styleRange.background = txtData.getShell().getDisplay().getSystemColor(SWT.COLOR_YELLOW);
				styleRange.start = ((Integer) start[i]).intValue();
				styleRange.length = ((Integer) end[i]).intValue() - ((Integer) start[i]).intValue();
				styleRange.fontStyle = SWT.BOLD;
				txtData.setStyleRange(styleRange);
			}
		} else {
			return;
		}
	}

}
