/*
 * Starts pending-notice handling by asking for options in a dialog, then either runs notice
 * generation or opens the pending-notice list dialog, depending on the chosen option.
 */
package com.lm.management.admin.pendingnotice;

import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.model.NoticeRecord;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.management.admin.pendingnotice.ui.PendingNoticeDialog;
import com.lm.management.admin.pendingnotice.ui.PendingNoticeOptionDialog;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class PendingNotice {

	private Shell parent;
	private boolean isGenerate;

	public PendingNotice(Shell parent, boolean isGenerate) {
		this.parent = parent;
		this.isGenerate = isGenerate;
	}
	
	/**
	 * Initialises config, string handling and the circulation session before opening any dialog.
	 * It then runs the generate-mode flow and the list-mode flow, one after the other, on a single
	 * shell.
	 */
	public static void main(String[] args) {
		try {
			Config.initial('a');
			StringOperator.initial();
			CircSession.LoadSession();
			Shell shell = new Shell();
			shell.setSize(new Point(500, 500));
			PendingNotice pendingNotice;
			pendingNotice = new PendingNotice(shell, true);
			pendingNotice.open();
			pendingNotice = new PendingNotice(shell, false);
			pendingNotice.open();
			shell.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void open() {
		PendingNoticeOptionDialog optionDialog = new PendingNoticeOptionDialog(parent, isGenerate);
		PendingNoticeOption option = optionDialog.open();
		// A null option ends the method without any action.
		if (option != null) {
			// The branch follows the option's own flag, not the constructor's isGenerate, which
			// only sets up the option dialog.
			if (option.isGenerate()) {
				ArrayList<NoticeRecord> generate = new ArrayList<NoticeRecord>();
				PendingNoticeAction action = new PendingNoticeAction(option, generate);
				action.generate();
			} else {
				PendingNoticeDialog dialog = new PendingNoticeDialog(parent, option);
				dialog.open();
			}
		}
	} // End of open method
} // End of PendingNotice class
