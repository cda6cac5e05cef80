/*
 * Shows a modal choice for removing one copy from an issue and returns the rebuilt issue to the
 * caller. The constructor passes the issue and the chosen copy through set into records held by
 * this dialog, notes the copy's item id and the copy count, and takes the shared database handle.
 * open builds the widgets, runs the event loop until the shell is disposed, and returns newIssue,
 * which only the three button handlers set. Both delete buttons go through delete, which may first
 * remove the attached item and commit, and then rebuilds the copy list. Cancel and closing the
 * window leave the result null.
 */
package com.lm.serials.checkin.issue.ui;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.dboperator.ItemStatusOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.SaveReport;
import com.lm.serials.common.IssueCopyRecord;
import com.lm.serials.common.IssueRecord;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DeleteIssueCopyDialog extends Dialog {

	protected Shell shell;
	/**
	 * Set in the constructor. Its issuecopyid picks the copy that delete leaves out, and its item
	 * id feeds itemId.
	 */
	private IssueCopyRecord issueCopy;
	private IssueRecord issue;
 	/**
	 * Return newIssue, which has the same content of issue, except that the copy to be deleted is removed
	 * Return null if no thing change in issue record
	 */
 	private IssueRecord newIssue;
	private int itemId;
	/**
	 * Number of copies on the issue when the dialog was built. With one copy or none, both delete
	 * buttons are disabled, so the last copy cannot be removed here.
	 */
	private int countCopy;
	private DbParam db;
 	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.serials.checkin.message.MessageIssueResources",new Locale(Config.getLanguage(),Config.getCountry()));


	/**
	 * The issue and copy are passed through set into new records held by this dialog. countCopy is
	 * read from the issue argument itself.
	 */
	public DeleteIssueCopyDialog(Shell parent, IssueRecord issue, IssueCopyRecord issueCopy) {
		super(parent, SWT.NONE);
		setText("Deleting issue copy");
		this.issue = new IssueRecord();
		this.issue.set(issue);
		this.issueCopy = new IssueCopyRecord();
		this.issueCopy.set(issueCopy);
		this.itemId = this.issueCopy.getItemid();
		this.countCopy = issue.getIssuecopies().size();
		this.db = DbConfig.getInstance();
	}

	/**
	 * Blocks until a button handler or the window trim closes the shell. The result is whatever
	 * newIssue holds at that moment, and stays null when no delete finished.
	 */
	public IssueRecord open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return this.newIssue;
	}

	private void createContents() {
		// APPLICATION_MODAL stops the rest of the application from taking input while this choice
		// is open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(480, 110);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		
		Label lblDeletingIssueCopy = new Label(shell, SWT.NONE);
		FormData fd_lblDeletingIssueCopy = new FormData();
		fd_lblDeletingIssueCopy.top = new FormAttachment(0, 10);
		fd_lblDeletingIssueCopy.left = new FormAttachment(0, 100);
		lblDeletingIssueCopy.setLayoutData(fd_lblDeletingIssueCopy);
		lblDeletingIssueCopy.setText(messages.getString("Delete.Attach"));
		
		Button btnDeleteOnlyIssue = new Button(shell, SWT.NONE);
		btnDeleteOnlyIssue.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				newIssue = new IssueRecord();
				newIssue.set(delete('o'));
				shell.close();
			}
		});
		FormData fd_btnDeleteOnlyIssue = new FormData();
		fd_btnDeleteOnlyIssue.top = new FormAttachment(lblDeletingIssueCopy, 19);
		fd_btnDeleteOnlyIssue.left = new FormAttachment(0, 10);
		btnDeleteOnlyIssue.setLayoutData(fd_btnDeleteOnlyIssue);
		btnDeleteOnlyIssue.setText("Delete &only issue copy record");
		if (countCopy <= 1)
			btnDeleteOnlyIssue.setEnabled(false);
		
		Button btnDeleteBothIssue = new Button(shell, SWT.NONE);
		btnDeleteBothIssue.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Deleting the item needs a yes/no confirmation first. Any answer other than YES
				// still closes the dialog, with newIssue left null.
				int checkConfirm = Messenger.ask(shell, "Check-in", messages.getString("Delete.Undone"));
		 		if (checkConfirm == SWT.YES) {
		 			newIssue = delete('i');
		 		}
				shell.close();
			}
		});
		FormData fd_btnDeleteBothIssue = new FormData();
		fd_btnDeleteBothIssue.bottom = new FormAttachment(btnDeleteOnlyIssue, 0, SWT.BOTTOM);
		fd_btnDeleteBothIssue.left = new FormAttachment(btnDeleteOnlyIssue, 6);
		btnDeleteBothIssue.setLayoutData(fd_btnDeleteBothIssue);
		btnDeleteBothIssue.setText("Delete &both issue copy and item records");
		// Also disabled when the copy has no attached item, which is marked by an item id of -1.
		if (this.itemId == -1 || countCopy <= 1)
			btnDeleteBothIssue.setEnabled(false);
		
		Button btnCancel = new Button(shell, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				newIssue = null;
				shell.close();
			}
		});
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.top = new FormAttachment(btnDeleteOnlyIssue, 0, SWT.TOP);
		fd_btnCancel.left = new FormAttachment(btnDeleteBothIssue, 6);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("&Cancel");

	}
	
	/**
	 * Type 'o' removes only the copy; 'i' first deletes the attached item. Builds a new issue with
	 * num_copy one lower and the matching copy left out, or returns null when the item is not
	 * deleted (type 'i').
	 */
	private IssueRecord delete(char type){
		IssueRecord issueTemp = new IssueRecord();
		issueTemp.set(issue);
		// The copy count is lowered by one before any check. On the paths that return null, the
		// temporary record is dropped, so the lowered count never reaches the caller there.
		int num_copy = issue.getNum_copy();
		issueTemp.setNum_copy(num_copy - 1);
		ArrayList <IssueCopyRecord> issueCopies = new ArrayList<IssueCopyRecord>();

		if (type == 'i') {
			// check
			boolean deleteable = ItemStatusOperator.determineDeleteableItem(this.itemId);
			// A refused item deletion returns null here with a warning, so the issue is left as
			// it was.
			if (!deleteable) {
				Messenger.warn(shell, "Issue", messages.getString("Delete.Cannot"));
				return null;
			}

			// The item is deleted first, and the history row is written only after a status of 1.
			// A failed commit turns that status into -1, so the rollback branch below runs.
			SaveReport report = RecordOperator.deleteRecord(this.itemId, 'i', false);
			if (report.getStatus() == 1) {
				new HistoryOperator().insertRevisionHistory('i', this.itemId, LmSession.getCurrentStaff().getStaffId(), 'd', 0, false);
				try {
					db.commit();
				} catch (SQLException e) {
					report.setStatus(-1);
				}
			}
			// An item that is not deleted keeps its copy: null is returned, as for a refused
			// deletion.
			if (report.getStatus() != 1) {
				db.rollback();
				Messenger.warn(shell, "Issue", messages.getString("Delete.Cannot"));
				return null;
			}
		}
		// Copies are matched by issuecopyid, and the kept copies stay in their original order,
		// numbered 1, 2, 3 and so on.
		for (int i = 0; i < issueTemp.getIssuecopies().size(); i++){
			// Example: with copies 7, 8 and 9, deleting copy 8 keeps 7 as copy_num 1 and 9 as
			// copy_num 2.
			if (issueTemp.getIssuecopies().get(i).getIssuecopyid() != this.issueCopy.getIssuecopyid()) {
				issueTemp.getIssuecopies().get(i).setCopy_num(issueCopies.size() + 1);
				issueCopies.add(issueTemp.getIssuecopies().get(i));
			}
		}
		issueTemp.setIssuecopies(issueCopies);

		// no change
		if (issueTemp.getIssuecopies().size() == this.issue.getIssuecopies().size()) {
			// No copy carried the chosen issuecopyid, so the list keeps its size and the caller
			// gets null.
			issueTemp = null;
		}
		return issueTemp;
	}
}
