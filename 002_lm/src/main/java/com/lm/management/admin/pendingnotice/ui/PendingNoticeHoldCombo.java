/*
 * Fills a second filter combo: three one-character codes plus a blank "all" entry, each paired by
 * position with a localized label and passed to prepareItem.
 */
package com.lm.management.admin.pendingnotice.ui;

import com.lm.common.config.Config;
import com.lm.common.misc.view.SpecificCombo;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Composite;

public class PendingNoticeHoldCombo extends SpecificCombo {
	public PendingNoticeHoldCombo(Composite parent, int style) {
		super(parent, style, 2);
		ResourceBundle messages = ResourceBundle.getBundle("com.lm.management.admin.pendingnotice.message.MessagesBundleManuallyNotice", Config.getLocale());
		ArrayList<String> code = new ArrayList<String>();
		ArrayList<String> desc = new ArrayList<String>();
		// Labels come from the same bundle the fine combo uses, and each code must be added
		// alongside its desc entry so the two lists stay paired by position.
		code.add(" ");
			desc.add(messages.getString("ManuallySendBunchNotices.Combo_all"));
		code.add(String.valueOf('p'));
			desc.add(messages.getString("ManuallySendBunchNotices.holdingCombo_pickups"));
		code.add(String.valueOf('c'));
			desc.add(messages.getString("ManuallySendBunchNotices.holdingCombo_pickupCancel"));
		code.add(String.valueOf('r'));
			desc.add(messages.getString("ManuallySendBunchNotices.overdueCombo_recall"));
		prepareItem(code, desc);
	}
}
