/*
 * Reuses the send-notice dialog to show one notice: controlContents hides the print-letter button
 * and sets alreadyPrint, while open stores the notice, shows the dialog and returns 0.
 */
package com.lm.management.admin.pendingnotice.ui;

import com.lm.circulation.common.model.NoticeRecord;
import com.lm.circulation.notice.ui.SendNoticeDialog;

import org.eclipse.swt.widgets.Shell;

public class DetailNoticeMessageDialog extends SendNoticeDialog {

	public DetailNoticeMessageDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected void controlContents() {
		printLetterButton.setVisible(false);
		alreadyPrint = true;
	}

	@Override
	public int open(NoticeRecord notice) {
		this.notice = notice;
		this.open();
		return 0;
	}
}
