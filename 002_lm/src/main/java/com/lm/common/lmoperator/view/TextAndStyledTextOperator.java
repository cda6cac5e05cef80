/*
 * Static helpers that attach SWT listeners to Text and StyledText widgets to cap their content in
 * UTF-8 bytes, to restrict them to numeric entry, or to select all their text on focus. Each
 * numeric helper adds three listeners that act at different times: a VerifyListener filters
 * characters before they are inserted, a KeyListener parses the whole text after each key release
 * and resets an out-of-range value with a warning from Messenger, and a FocusListener puts a zero
 * default into an empty box. The class holds no state; each call adds new listeners to the widget,
 * so calling a helper twice on one widget attaches both sets.
 */
package com.lm.common.lmoperator.view;

import com.lm.circulation.utility.UtilityMethod;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.misc.Messenger;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Each helper comes as a pair of overloads, one for Text and one for StyledText, with the same
 * listener bodies because the two widget classes share no common type for these calls.
 */
public class TextAndStyledTextOperator {

	/**
	 * <p>
	 * <strong>Purpose: </strong>Set limit size for Text box.<br />
	 * <br>
	 * <strong>Design: </strong>Use UTF-8 encoding to decide the length. If it
	 * exceed the limit value, it will cut off the string.
	 * </p>
	 * 
	 * @param text
	 *            Text
	 * @param textLimitSize
	 *            int
	 */
	public static void setTextLimit(final Text text, final int textLimitSize) {
		// The listener runs before SWT applies an edit, so it can shorten the inserted text and
		// the widget never holds more than the limit.
		text.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent verifyEvent) {
				// Bytes after the edit are current text plus inserted text, minus the range
				// that the insertion replaces. Example with limit 10: text 8 bytes, replaced range 2,
				// insert 5 gives 8 + 5 - 2 = 11, so the insert is cut to a budget of 10 - (8 - 2)
				// = 4 bytes.
				String replaced = text.getText().substring(verifyEvent.start, verifyEvent.end);
				// An edit that keeps the total at or under the limit leaves verifyEvent.text
				// untouched, so ordinary typing passes straight through.
				if (UTF8tool.getEncodedLength(text.getText() + verifyEvent.text)
						- UTF8tool.getEncodedLength(replaced) > textLimitSize) {
					// Only the inserted text is cut, never the existing content; the second
					// argument is the byte budget left once the replaced range is removed.
					verifyEvent.text = UTF8tool.getString(verifyEvent.text, textLimitSize
							- (UTF8tool.getEncodedLength(text.getText()) - UTF8tool.getEncodedLength(replaced)));
				}
			}
		});
	}

	/**
	 * <p>
	 * <strong>Purpose: </strong>Set limit size for Text box.<br />
	 * <br>
	 * <strong>Design: </strong>Use UTF-8 encoding to decide the length. If it
	 * exceed the limit value, it will cut off the string.
	 * </p>
	 * 
	 * @param text
	 *            StyledText
	 * @param textLimitSize
	 *            int
	 */
	public static void setTextLimit(final StyledText text, final int textLimitSize) {
		// Registered on the StyledText itself, so it runs before every edit of its content.
		text.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent verifyEvent) {
				// Same byte budget as the Text overload: current plus inserted minus replaced,
				// with the insert cut to what is left.
				String replaced = text.getText().substring(verifyEvent.start, verifyEvent.end);
				if (UTF8tool.getEncodedLength(text.getText() + verifyEvent.text)
						- UTF8tool.getEncodedLength(replaced) > textLimitSize) {
					verifyEvent.text = UTF8tool.getString(verifyEvent.text, textLimitSize
							- (UTF8tool.getEncodedLength(text.getText()) - UTF8tool.getEncodedLength(replaced)));
				}
			}
		});
	}

	/**
	 * <p>
	 * <strong>Purpose: </strong>Set Text Box only can accept
	 * positive Integer(0 - 2147483647)
	 * </p>
	 * 
	 * @param text
	 *            Text
	 */
	public static void setAsPositiveIntegerTextBox(final Text text) {

		text.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent e) {
				// The whole inserted string is scanned, so a paste such as "12a" is rejected as a
				// whole rather than filtered to "12".
				String temp = e.text;
				for (int i = 0; i < temp.length(); i++) {
					// ISO control characters are let through so that keys such as backspace and
					// delete, whose event text can carry a control character, still work.
					if (!Character.isDigit(e.text.charAt(i)) && !Character.isISOControl(e.text.charAt(i))) {
						e.doit = false;
						break;
					}
				}

			}
		});

		// The range check runs only on key release, so text placed in the box without a key
		// release is not checked until the next one.
		text.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent keyEvent) {
				// An empty box is left alone while typing; the focus listener below fills it when
				// the user leaves.
				if (text.getText().trim().equals("")) {
					return;
				}

				// A value above 2147483647, for example "2147483648", cannot be parsed as an int,
				// so it reaches the catch below, which warns and writes "2147483647" back.
				try {
					if (Integer.parseInt(text.getText()) > Integer.MAX_VALUE) {
						Messenger.warn(text.getShell(), CommonMessage
								.getString("TextAndStyledTextOperator.msgBoxExceedMaxInteger")); //$NON-NLS-1$

						text.setText(Integer.toString(Integer.MAX_VALUE));
					}
				} catch (java.lang.NumberFormatException e) {
					// Any text that fails to parse is treated as too large and replaced by the
					// maximum.
					Messenger.warn(text.getShell(), CommonMessage
							.getString("TextAndStyledTextOperator.msgBoxExceedMaxInteger"));
					text.setText(Integer.toString(Integer.MAX_VALUE));
				}

			}
		});

		// On leaving the box, empty or blank text becomes "0", so code that later reads the box
		// finds a number there.
		text.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (text.getText().trim().equals("")) {
					text.setText("0");
				}
			}
		});

	}

	/**
	 * <p>
	 * <strong>Purpose: </strong>Set Text Box only can accept
	 * positive Integer(0 - 2147483647)
	 * </p>
	 * 
	 * @param text
	 *            StyledText
	 */
	public static void setAsPositiveIntegerTextBox(final StyledText text) {

		// Same character filter as the Text overload: digits and control characters only.
		text.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent e) {
				String temp = e.text;
				for (int i = 0; i < temp.length(); i++) {
					if (!Character.isDigit(e.text.charAt(i)) && !Character.isISOControl(e.text.charAt(i))) {
						e.doit = false;
						break;
					}
				}

			}
		});

		// Same clamp as the Text overload: text beyond the int range fails to parse and is reset
		// to 2147483647 with a warning.
		text.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent keyEvent) {
				if (text.getText().trim().equals("")) {
					return;
				}

				try {
					if (Integer.parseInt(text.getText()) > Integer.MAX_VALUE) {
						Messenger.warn(text.getShell(), CommonMessage
								.getString("TextAndStyledTextOperator.msgBoxExceedMaxInteger")); //$NON-NLS-1$

						text.setText(Integer.toString(Integer.MAX_VALUE));
					}
				} catch (java.lang.NumberFormatException e) {
					Messenger.warn(text.getShell(), CommonMessage
							.getString("TextAndStyledTextOperator.msgBoxExceedMaxInteger"));
					text.setText(Integer.toString(Integer.MAX_VALUE));
				}

			}
		});

		// Empty or blank text becomes "0" when focus leaves.
		text.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (text.getText().trim().equals("")) {
					text.setText("0");
				}
			}
		});

	}

	/**
	 * <p>
	 * <strong>Purpose: </strong>Set Text Box only can accept
	 * positive Integer(0 - 2147483647)
	 * </p>
	 * 
	 * @param text
	 *            Text
	 * @param allowCharList
	 *            char[]
	 */
	public static void setAsPositiveIntegerTextBox(final Text text, final char[] allowCharList) {

		// allowCharList widens the filter; a character passes if it is a digit, a control
		// character, or accepted by UtilityMethod.isInPermitListHard against the list.
		text.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent e) {
				String temp = e.text;
				for (int i = 0; i < temp.length(); i++) {
					// The three tests are ANDed, so one accepted test is enough to let a character
					// through, and a single rejected character cancels the whole insertion.
					if (!Character.isDigit(e.text.charAt(i)) && !Character.isISOControl(e.text.charAt(i))
							&& !UtilityMethod.isInPermitListHard(e.text.charAt(i), allowCharList)) {
						e.doit = false;
						break;
					}
				}

			}
		});

		text.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent keyEvent) {
				if (text.getText().trim().equals("")) {
					return;
				}

				// Allowed extra characters can make the text unparsable, and the catch then
				// replaces it with 2147483647 after a warning.
				try {
					if (Integer.parseInt(text.getText()) > Integer.MAX_VALUE) {
						Messenger.warn(text.getShell(), CommonMessage
								.getString("TextAndStyledTextOperator.msgBoxExceedMaxInteger")); //$NON-NLS-1$

						text.setText(Integer.toString(Integer.MAX_VALUE));
					}
				} catch (java.lang.NumberFormatException e) {
					Messenger.warn(text.getShell(), CommonMessage
							.getString("TextAndStyledTextOperator.msgBoxExceedMaxInteger"));
					text.setText(Integer.toString(Integer.MAX_VALUE));
				}

			}
		});

		text.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (text.getText().trim().equals("")) {
					text.setText("0");
				}
			}
		});

	}

	/**
	 * <p>
	 * <strong>Purpose: </strong>Set Text Box only can accept
	 * positive Integer(0 - 2147483647)
	 * </p>
	 * 
	 * @param text
	 *            StyledText
	 * @param allowCharList
	 *            char[]
	 */
	public static void setAsPositiveIntegerTextBox(final StyledText text, final char[] allowCharList) {

		// StyledText form of the filter that also accepts the characters in allowCharList.
		text.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent e) {
				String temp = e.text;
				for (int i = 0; i < temp.length(); i++) {
					if (!Character.isDigit(e.text.charAt(i)) && !Character.isISOControl(e.text.charAt(i))
							&& !UtilityMethod.isInPermitListHard(e.text.charAt(i), allowCharList)) {
						e.doit = false;
						break;
					}
				}

			}
		});

		text.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent keyEvent) {
				if (text.getText().trim().equals("")) {
					return;
				}

				// If the permitted characters leave text that parseInt rejects, the whole content
				// is replaced by the int maximum.
				try {
					if (Integer.parseInt(text.getText()) > Integer.MAX_VALUE) {
						Messenger.warn(text.getShell(), CommonMessage
								.getString("TextAndStyledTextOperator.msgBoxExceedMaxInteger")); //$NON-NLS-1$

						text.setText(Integer.toString(Integer.MAX_VALUE));
					}
				} catch (java.lang.NumberFormatException e) {
					Messenger.warn(text.getShell(), CommonMessage
							.getString("TextAndStyledTextOperator.msgBoxExceedMaxInteger"));
					text.setText(Integer.toString(Integer.MAX_VALUE));
				}

			}
		});

		text.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (text.getText().trim().equals("")) {
					text.setText("0");
				}
			}
		});

	}

	/**
	 * <p>
	 * <strong>Purpose: </strong>Set Text Box only can accept
	 * positive Double(0.00 - 9.999999999E7)
	 * </p>
	 * 
	 * @param text
	 *            Text
	 */
	public static void setAsPositiveDecimalTextBox(final Text text) {

		// The dot is accepted alongside digits and control characters so that a fraction can be
		// typed.
		text.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent e) {
				String temp = e.text;
				for (int i = 0; i < temp.length(); i++) {
					if (!Character.isDigit(e.text.charAt(i)) && !Character.isISOControl(e.text.charAt(i))
							&& (e.text.charAt(i) != '.')) {
						e.doit = false;
						break;
					}
				}

				// This extra test applies only when exactly one "." is inserted, comparing it with
				// the current text through UtilityMethod.isInPermitListHard; a pasted string
				// holding a dot does not reach it.
				if (temp.equals(".")) {
					String oldText = text.getText();
					if (UtilityMethod.isInPermitListHard(".", oldText)) {
						e.doit = false;
					}
				}
			}
		});

		text.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent keyEvent) {
				if (text.getText().trim().equals("")) {
					return;
				}

				try {
					// Example: "100000000" parses to 1.0E8, which is above 9.999999999E07
					// (99999999.99), so the user is warned and the box is reset to the limit.
					if (Double.parseDouble(text.getText()) > 9.999999999E07) {
						Messenger.warn(text.getShell(),
								CommonMessage.getString("TextAndStyledTextOperator.msgBoxExceedMaxDecimal")); //$NON-NLS-1$

						// The limit is written back through StringOperator.toNormalDoubleString
						// rather than Double.toString, which would print it in exponent form.
						text.setText(StringOperator.toNormalDoubleString(9.999999999E07));
					}
				} catch (java.lang.NumberFormatException e) {
					Messenger.warn(text.getShell(),
							CommonMessage.getString("TextAndStyledTextOperator.msgBoxExceedMaxDecimal"));
					text.setText(StringOperator.toNormalDoubleString(9.999999999E07));
				}

			}
		});

		text.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (text.getText().trim().equals("")) {
					// The decimal boxes default to "0.00" instead of "0".
					text.setText("0.00");
				}
			}
		});

	}

	/**
	 * <p>
	 * <strong>Purpose: </strong>Set Text Box only can accept
	 * positive Double(0.00 - 9.999999999E7)
	 * </p>
	 * 
	 * @param text
	 *            StyledText
	 */
	public static void setAsPositiveDecimalTextBox(final StyledText text) {

		// StyledText form of the decimal filter: digits, control characters and dots, with the
		// same single-dot test after the loop.
		text.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent e) {
				String temp = e.text;
				for (int i = 0; i < temp.length(); i++) {
					if (!Character.isDigit(e.text.charAt(i)) && !Character.isISOControl(e.text.charAt(i))
							&& (e.text.charAt(i) != '.')) {
						e.doit = false;
						break;
					}
				}

				if (temp.equals(".")) {
					String oldText = text.getText();
					if (UtilityMethod.isInPermitListHard(".", oldText)) {
						e.doit = false;
					}
				}
			}
		});

		text.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent keyEvent) {
				if (text.getText().trim().equals("")) {
					return;
				}

				try {
					// Same ceiling of 9.999999999E07 as the Text overload, with the same reset to
					// the formatted limit.
					if (Double.parseDouble(text.getText()) > 9.999999999E07) {
						Messenger.warn(text.getShell(),
								CommonMessage.getString("TextAndStyledTextOperator.msgBoxExceedMaxDecimal")); //$NON-NLS-1$

						text.setText(StringOperator.toNormalDoubleString(9.999999999E07));
					}
				} catch (java.lang.NumberFormatException e) {
					Messenger.warn(text.getShell(),
							CommonMessage.getString("TextAndStyledTextOperator.msgBoxExceedMaxDecimal"));
					text.setText(StringOperator.toNormalDoubleString(9.999999999E07));
				}

			}
		});

		text.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (text.getText().trim().equals("")) {
					text.setText("0.00");
				}
			}
		});

	}

	/**
	 * <p>
	 * <strong>Purpose: </strong>Set Text Box only can accept
	 * positive Short(0 - 32767)
	 * </p>
	 * 
	 * @param text
	 *            Text
	 */
	public static void setAsPositiveSmallIntTextBox(final Text text) {

		// Same digit-only filter as the int boxes; only the upper bound checked on key release
		// differs.
		text.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent e) {
				String temp = e.text;
				for (int i = 0; i < temp.length(); i++) {
					if (!Character.isDigit(e.text.charAt(i)) && !Character.isISOControl(e.text.charAt(i))) {
						e.doit = false;
						break;
					}
				}

			}
		});

		text.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent keyEvent) {
				if (text.getText().trim().equals("")) {
					return;
				}

				try {
					// The text is parsed as an int and compared with Short.MAX_VALUE, so "40000"
					// gives 40000 > 32767 and the box is reset to "32767" with a warning.
					if (Integer.parseInt(text.getText()) > Short.MAX_VALUE) {
						Messenger.warn(text.getShell(),
								CommonMessage.getString("TextAndStyledTextOperator.msgBoxExceedMaxSmallInt")); //$NON-NLS-1$

						text.setText(Integer.toString(Short.MAX_VALUE));
					}
				} catch (java.lang.NumberFormatException e) {
					// Text too long for an int, such as "99999999999", throws here and is also
					// reset to 32767.
					Messenger.warn(text.getShell(),
							CommonMessage.getString("TextAndStyledTextOperator.msgBoxExceedMaxSmallInt"));
					text.setText(Integer.toString(Short.MAX_VALUE));
				}

			}
		});

		text.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (text.getText().trim().equals("")) {
					text.setText("0");
				}
			}
		});

	}

	/**
	 * <p>
	 * <strong>Purpose: </strong>Set Text Box only can accept
	 * positive Short(0 - 32767)
	 * </p>
	 * 
	 * @param text
	 *            StyledText
	 */
	public static void setAsPositiveSmallIntTextBox(final StyledText text) {

		// StyledText form of the short filter: digits and control characters only.
		text.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent e) {
				String temp = e.text;
				for (int i = 0; i < temp.length(); i++) {
					if (!Character.isDigit(e.text.charAt(i)) && !Character.isISOControl(e.text.charAt(i))) {
						e.doit = false;
						break;
					}
				}

			}
		});

		text.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent keyEvent) {
				if (text.getText().trim().equals("")) {
					return;
				}

				try {
					// Same bound as the Text overload: values above 32767 are warned about and
					// replaced by "32767".
					if (Integer.parseInt(text.getText()) > Short.MAX_VALUE) {
						Messenger.warn(text.getShell(),
								CommonMessage.getString("TextAndStyledTextOperator.msgBoxExceedMaxSmallInt")); //$NON-NLS-1$

						text.setText(Integer.toString(Short.MAX_VALUE));
					}
				} catch (java.lang.NumberFormatException e) {
					Messenger.warn(text.getShell(),
							CommonMessage.getString("TextAndStyledTextOperator.msgBoxExceedMaxSmallInt"));
					text.setText(Integer.toString(Short.MAX_VALUE));
				}

			}
		});

		text.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (text.getText().trim().equals("")) {
					text.setText("0");
				}
			}
		});

	}

	/**
	 * <p>
	 * <strong>Purpose: </strong>Set Text Box only can accept positive Short(-1
	 * - 32767)
	 * </p>
	 * 
	 * @param text
	 *            Text
	 */
	public static void setAsPositiveSmallIntTextBoxIncludingMinus1(final Text text) {

		// Besides digits, the filter accepts an insertion that is exactly "-" or exactly "-1", so
		// a minus sign can only arrive as a whole insertion of its own.
		text.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent e) {
				String temp = e.text;
				for (int i = 0; i < temp.length(); i++) {
					// The string tests compare the whole inserted text, not the current character,
					// so "-5" pasted at once is rejected while "-" typed alone is accepted.
					if (!Character.isDigit(e.text.charAt(i)) && !Character.isISOControl(e.text.charAt(i))
							&& !e.text.equals("-") && !e.text.equals("-1")) {
						e.doit = false;
						break;
					}
				}

			}
		});

		text.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent keyEvent) {
				if (text.getText().trim().equals("")) {
					return;
				}

				try {
					// Values above 32767 are reset to the maximum with a warning, as in the plain
					// short box.
					if (Integer.parseInt(text.getText()) > Short.MAX_VALUE) {
						Messenger.warn(text.getShell(),
								CommonMessage.getString("TextAndStyledTextOperator.msgBoxExceedMaxSmallInt")); //$NON-NLS-1$

						text.setText(Integer.toString(Short.MAX_VALUE));
					} else if (Integer.parseInt(text.getText()) < -1) {
						text.setText("-1");
					}
				} catch (java.lang.NumberFormatException e) {
					// Unparsable text, including a lone "-" or a number beyond the int range,
					// becomes "-1" here rather than the maximum, and no warning is shown.
					text.setText("-1");
				}

			}
		});

		text.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				// Empty text still defaults to "0", not "-1".
				if (text.getText().trim().equals("")) {
					text.setText("0");
				}
			}
		});

	}

	/**
	 * <p>
	 * <strong>Purpose: </strong>Make text string be selected when getting focus
	 * on.
	 * </p>
	 * 
	 * @param text
	 *            Text
	 */
	public static void setSelectAllWhenFocus(final Text text) {

		// Selecting everything on focus lets the next typed input replace the old value instead of
		// being appended to it.
		text.addFocusListener(new FocusAdapter() {

			public void focusGained(FocusEvent focusEvent) {
				// The selection runs from offset 0 to the current text length, which covers the
				// whole content.
				text.setSelection(0, text.getText().length());
			}
		});

	}

	/**
	 * <p>
	 * <strong>Purpose: </strong>Make text string be selected when getting focus
	 * on.
	 * </p>
	 * 
	 * @param text
	 *            StyledText
	 */
	public static void setSelectAllWhenFocus(final StyledText text) {

		// StyledText form: on focus gain the selection is set from 0 to the current text length.
		text.addFocusListener(new FocusAdapter() {

			public void focusGained(FocusEvent focusEvent) {
				text.setSelection(0, text.getText().length());
			}
		});

	}

}
