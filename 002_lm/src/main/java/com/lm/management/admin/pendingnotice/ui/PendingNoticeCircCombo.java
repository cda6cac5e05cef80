/*
 * Fills a SpecificCombo with circulation notice choices from the manually-notice message bundle. A
 * blank code labels all, 'n' labels warn-due, and the digits 1 to 6 label overdue levels.
 */
package com.lm.management.admin.pendingnotice.ui;

import com.lm.common.config.Config;
import com.lm.common.misc.view.SpecificCombo;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Composite;

public class PendingNoticeCircCombo extends SpecificCombo {

	public PendingNoticeCircCombo(Composite parent, int style) {
		super(parent, style, 2);
		ResourceBundle messages = ResourceBundle.getBundle(
				"com.lm.management.admin.pendingnotice.message.MessagesBundleManuallyNotice", Config.getLocale());
		ArrayList<String> code = new ArrayList<String>();
		ArrayList<String> desc = new ArrayList<String>();

		// Codes and descriptions are appended in step, so position i in both lists describes the
		// same entry when prepareItem receives them.
		code.add(" ");
		desc.add(messages.getString("ManuallySendBunchNotices.Combo_all"));

		code.add(String.valueOf('n'));
		desc.add(messages.getString("ManuallySendBunchNotices.overdueCombo_warnDue"));

		code.add(String.valueOf('1'));
		// Each level label is the bundle text with the digit appended, for example that text plus
		// "1" for code '1'.
		desc.add(messages.getString("ManuallySendBunchNotices.overdueCombo_level") + "1");
		code.add(String.valueOf('2'));
		desc.add(messages.getString("ManuallySendBunchNotices.overdueCombo_level") + "2");
		code.add(String.valueOf('3'));
		desc.add(messages.getString("ManuallySendBunchNotices.overdueCombo_level") + "3");
		code.add(String.valueOf('4'));
		desc.add(messages.getString("ManuallySendBunchNotices.overdueCombo_level") + "4");
		code.add(String.valueOf('5'));
		desc.add(messages.getString("ManuallySendBunchNotices.overdueCombo_level") + "5");
		code.add(String.valueOf('6'));
		desc.add(messages.getString("ManuallySendBunchNotices.overdueCombo_level") + "6");

		prepareItem(code, desc);
	}
}
