package com.lm.management.admin.adminsettings;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

/**
 * implementation class of {@link ResetYTDStatisticsDialog} class.
 * 
 */
public class ResetYTDStatisticsDialogImpl {

	private Shell shell;
	private Button allBranchesOption;
	private Button currentBranchOption;
	private ResourceBundle messages;

	/**
	 * Constructor of ResetYTDStatisticsDialogImpl class implementation
	 * 
	 * @param shell
	 *            shell of the dialog
	 */
	public ResetYTDStatisticsDialogImpl(Shell shell) {
		this.shell = shell;
	}

	/**
	 * set instance of allBranchesOption in ResetYTDStatisticsDialog
	 * 
	 * @param allBranchesOption
	 *            instance of allBranchesOption
	 */
	public void setAllBranchesOption(Button allBranchesOption) {
		this.allBranchesOption = allBranchesOption;
	}

	/**
	 * set instance of currentBranchOption in ResetYTDStatisticsDialog
	 * 
	 * @param currentBranchOption
	 *            instance of currentBranchOption
	 */
	public void setCurrentBranchOption(Button currentBranchOption) {
		this.currentBranchOption = currentBranchOption;
	}

	/**
	 * set instance of messages inner ResetYTDStatisticsDialog
	 * 
	 * @param messages
	 *            instance of messages
	 */
	public void setMessages(ResourceBundle messages) {
		this.messages = messages;
	}

	/**
	 * Resets the YTD statistics of the current branch or of all branches
	 * after the user confirms.
	 */
	public void okButtonClick() {
		// Nothing is reset unless the user answers Yes.
		int ans = Messenger.ask(shell, messages
				.getString("ResetYTDStatisticsDialog.sureToClearYTD"));
		if (ans != SWT.YES)
			return;		
		DbParam db = DbConfig.getInstance();
		List inputList = new ArrayList();
		// The procedure's inputs, in order, are the branch id (or "???" when all branches are
		// chosen) and then the staff id.
		if (this.currentBranchOption.getSelection())
			inputList.add(com.lm.common.config.Config.getBranch());
		else
			inputList.add("???");

		// The staff id is boxed as an Integer because the raw list holds objects.
		inputList.add(new Integer(LmSession.getCurrentStaff().getStaffId()));
		try {
			// The procedure call is committed right after it runs. Both steps sit in one try
			// block, so a failure in either one is logged, rolled back and shown to the user.
			db.executeSP("CIRADMIN.RESET_YTD", inputList);
			db.commit();
		} catch (SQLException e) {
			String error = "SQLException on call SP CIRADMIN.RESET_YTD at ResetYTDStatisticsDialogImpl.okButtonClick()";
			Logger.getLogger(this.getClass()).error(error);		
			Messenger.error(shell, error);
			db.rollback();
			return;
		}
		Messenger.info(shell,
				"Complete", messages
						.getString("ResetYTDStatisticsDialog.complete"));
		shell.close();
	}

	/**
	 * Method to cancel an operation to close dialog.
	 */
	public void cancelButtonClick() {
		shell.close();

	}

}
