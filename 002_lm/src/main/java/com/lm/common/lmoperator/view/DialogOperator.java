/*
 * Positions SWT shells, either centred over a parent and kept on the display or centred on the
 * shell's own monitor. It also opens a configured text dialog and returns its result, and it
 * computes vertical pixel offsets for stacked form rows from one static counter. Callers reset the
 * counter, then call addObjectCount after each row so the getters place the next label, text or
 * button one row lower. The counter is static and shared by every caller.
 */
package com.lm.common.lmoperator.view;

import com.lm.common.misc.DialogSimpleText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

public class DialogOperator {

	/**
	 * Label rows are 22 px tall with a 7 px gap, so each row adds 29 px.
	 */
	private static final int topLabel = 7;
	private static final int labelHeight = 22;
	private static final int labelBetween = topLabel;

	private static final int topText = 5;
	private static final int textHeight = 24;
	private static final int textBetween = 5;

	private static final int topButton = 25;
	/**
	 * Number of rows already laid out. It scales every top and bottom getter below.
	 */
	private static int countComponent = 0;

	public static final int DIALOG_STYLE_DEFAULT = SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM;

	public static final int DIALOG_STYLE = SWT.APPLICATION_MODAL | SWT.TITLE;

	/** Initializes the location of this dialog with respect to the parent. */
	public static void placeDialogInCenter(Shell parent, Shell shell) {

		Rectangle parentSize = parent.getBounds();
		Rectangle mySize = shell.getBounds();

		// center it
		int locationX, locationY;

		locationX = (parentSize.width - mySize.width) / 2 + parentSize.x;
		locationY = (parentSize.height - mySize.height) / 2 + parentSize.y;

		// Right and bottom overflow is clamped first and negatives last, so a dialog larger than
		// the display ends at 0. For example, with a display 1024 wide, a parent at x 800 of width
		// 400 and a dialog 600 wide, x is first 700, then 424.
		if (locationX + mySize.width > parent.getDisplay().getBounds().width) {
			locationX = parent.getDisplay().getBounds().width - mySize.width;
		}

		if (locationY + mySize.height > parent.getDisplay().getBounds().height) {
			locationY = parent.getDisplay().getBounds().height - mySize.height;
		}

		if (locationX < 0) {
			locationX = 0;
		}

		if (locationY < 0) {
			locationY = 0;
		}

		shell.setLocation(new Point(locationX, locationY));
	}

	public static void setCenterOnDisplay(Shell shell) {
		if ((shell == null) || shell.isDisposed()) {
			return;
		}
		shell.setLocation(getCenterLocation(shell));
	}

	private static Point getCenterLocation(Shell shell) {
		Point s = shell.getSize();
		Rectangle m = shell.getMonitor().getBounds();
		// An 800-wide shell on a 1920-wide monitor at the origin lands at x 560; a shell larger than
		// the monitor is pinned to the monitor's top-left corner.
		int x = m.x + m.width / 2 - s.x / 2;
		int y = m.y + m.height / 2 - s.y / 2;
		if (x < m.x) {
			x = m.x;
		}
		if (y < m.y) {
			y = m.y;
		}
		return new Point(x, y);
	}

	public static String openTextDialog(Shell parent, int style, int width, int height, String title, String initialInput, boolean multi, boolean editable, boolean wraptext, boolean isPassword) {
		DialogSimpleText dlg = new DialogSimpleText(parent, style);
		dlg.setLocation(-1,-1);
		dlg.setWidth(width);
		dlg.setHeight(height);
		dlg.setTitle(title);
		dlg.setInput(initialInput);
		dlg.setMulti(multi);
		dlg.setEditable(editable);
		dlg.setWrap(wraptext);
		dlg.setUsePasswpord(isPassword);
		return dlg.open();
	}

	public static void addObjectCount() {
		countComponent++;
	}

	public static void resetObjectCount() {
		countComponent = 0;
	}

	public static int getLabelTop() {
		// With a count of 2 the label top is 7 + 2 * 29 = 65 and its bottom is 87.
		return topLabel + (countComponent * (labelHeight + labelBetween));
	}
	public static int getLabelBottom() {
		return topLabel + (countComponent * (labelHeight + labelBetween)) + labelHeight;
	}
	public static int getButtonTop() {
		// Buttons step by the text row pitch of 29 px but start 20 px lower than text, so at a
		// count of 2 the button top is 83 and the text top is 63.
		return topButton + (countComponent * (textHeight + textBetween));
	}
	public static int getButtonBottom() {
		return topButton + (countComponent * (textHeight + textBetween)) + textHeight;
	}
	public static int getTextTop() {
		return topText + (countComponent * (textHeight + textBetween));
	}
	public static int getTextBottom() {
		return topText + (countComponent * (textHeight + textBetween)) + textHeight;
	}

}
