/*
 * Handles the notice tab's task list. selectTask reads the chosen task name and, if the session
 * holds that task's permission number, opens the patron communication dialog or the pending notice
 * dialog; otherwise it shows a no-permission message. The setters must supply the list, parent
 * shell and message bundle before selectTask runs.
 */
package com.lm.circulation.circnotice.notice.impl;

import com.lm.circulation.circnotice.notice.ui.MainNoticeTab;
import com.lm.common.config.LmSession;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.model.BranchSet;
import com.lm.management.admin.patroncommn.ui.MainPatronCommnDialog;
import com.lm.management.admin.pendingnotice.PendingNotice;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class MainNoticeTabImpl {
	private BranchSet branchSet = new BranchSet();
	private List taskList;
	private Shell shell;
	private ResourceBundle messages;

	public MainNoticeTabImpl() {
		// Branch data is loaded once, when the handler is constructed.
		branchSet.refreshFromDB();
	}

	/**
	 * @param taskList
	 */
	public void setTaskListInstance(List taskList) {
		this.taskList = taskList;
	}

	public void setShell(Shell shell) {
		this.shell = shell;
	}

	public void setResourceBundleInstance(ResourceBundle resource) {
		this.messages = resource;
	}

	/**
	 * Opens the dialog for the task selected in the task list, if the user has permission.
	 */
	public void selectTask() {
		// With nothing selected there is no task to run.
		if (taskList.getSelectionIndex() == -1)
			return;

		// Only the first selected entry is used, compared by name against the task constants on
		// MainNoticeTab.
		String taskSelected = taskList.getSelection()[0];
		if (taskSelected.equals(MainNoticeTab.TASK_PATRON_COMMN)) {
			// Each task is gated by its own permission number; a name matching neither constant
			// does nothing.
			if (LmSession.hasPermission(322)) {
				MainPatronCommnDialog photo = new MainPatronCommnDialog(this.shell, SWT.NONE);
				photo.open(true);
			} else {
				Messenger.info(
					this.shell,
					messages.getString("msgBoxNoPermissionTitle"),
					messages.getString("msgBoxNoPermission"));
			}

		} else if (taskSelected.equals(MainNoticeTab.TASK_CLEAR_PENDING_NOTICE)) {
			if (LmSession.hasPermission(337)) {
				// Opened with the shell set through setShell as its parent, so setShell must be
				// called first.
				PendingNotice dlg = new PendingNotice(this.shell, false);
				dlg.open();
			} else {
				Messenger.info(
					this.shell,
					messages.getString("msgBoxNoPermissionTitle"),
					messages.getString("msgBoxNoPermission"));
			}
		}

	}

}
