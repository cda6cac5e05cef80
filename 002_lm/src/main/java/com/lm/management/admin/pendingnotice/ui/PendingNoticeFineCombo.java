/*
 * Fills a combo with one-character codes, each paired by list position with a localized label from
 * a message bundle, and hands both lists to prepareItem. The first entry pairs a blank code with
 * the shared "all" label.
 */
package com.lm.management.admin.pendingnotice.ui;

import com.lm.common.config.Config;
import com.lm.common.misc.view.SpecificCombo;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Composite;

public class PendingNoticeFineCombo extends SpecificCombo {
	public PendingNoticeFineCombo(Composite parent, int style) {
		super(parent, style, 2);
		ResourceBundle messages = ResourceBundle.getBundle("com.lm.management.admin.pendingnotice.message.MessagesBundleManuallyNotice", Config.getLocale());
		ArrayList<String> code = new ArrayList<String>();
		ArrayList<String> desc = new ArrayList<String>();
		// code and desc must grow together so that index i of one matches index i of the other;
		// the blank code is the entry that stands for all values.
		code.add(" ");
			desc.add(messages.getString("ManuallySendBunchNotices.Combo_all"));
		// Each non-blank code is built from a single char with String.valueOf, so every one is
		// exactly one character long.
		code.add(String.valueOf('f'));
			desc.add(messages.getString("ManuallySendBunchNotices.fineCombo_all"));
		code.add(String.valueOf('d'));
			desc.add(messages.getString("ManuallySendBunchNotices.fineCombo_fineOverdue"));
		code.add(String.valueOf('m'));
			desc.add(messages.getString("ManuallySendBunchNotices.fineCombo_manuallyCharged"));
		code.add(String.valueOf('y'));
			desc.add(messages.getString("ManuallySendBunchNotices.fineCombo_photocopyFee"));
		code.add(String.valueOf('l'));
			desc.add(messages.getString("ManuallySendBunchNotices.fineCombo_missLostDamage"));
		code.add(String.valueOf('v'));
			desc.add(messages.getString("ManuallySendBunchNotices.fineCombo_reservation"));
		code.add(String.valueOf('o'));
			desc.add(messages.getString("ManuallySendBunchNotices.fineCombo_other"));
		prepareItem(code, desc);
	}
}
