/*
 * Runs serials check-in as an LmComponent: it places a tabbed view in its context tab and opens a
 * browser tab. It opens a summary tab for a bib either from the summary button or from a
 * double-click that the browser controller marks with its check flag. Relink lets the user pick
 * records in a dialog and edit a new record in RELite. It then moves HOLDBASE and CHECKIN rows
 * from each old bibid to the new one and commits once. Closing the summary tab asks about saving
 * when IssueListSession reports unsaved changes.
 */
package com.lm.serials.checkin;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.misc.Messenger;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.recordeditor.lite.RELiteOperator;
import com.lm.serials.action.RelinkDialog;
import com.lm.serials.action.RelinkRecord;
import com.lm.serials.checkin.ui.SerBrowserView;
import com.lm.serials.common.IssueListSession;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class SerialsCheckin implements LmComponent
{
	private LmComponentContext context     = null;
	private SerBrowserView     serBrowserView  = null;
	private SerBrowserController      browser        = null;
	/**
	 * Replaced on every openSummary call; the close listener reads this field, so it always acts
	 * on the latest controller.
	 */
	private CheckInController      checkin        = null;

	/**
	 * Set only by close and reported by isClosed.
	 */
	private Boolean            closed      = false;

	public SerialsCheckin(Composite parent, LmComponentContext context)
	{
		this.serBrowserView = new SerBrowserView(parent, SWT.NONE);
		this.context = context;
		this.context.getParentTab().setControl(this.serBrowserView);
		this.browser = new SerBrowserController(this.serBrowserView.getCTabFolder());
		this.serBrowserView.openBrowserTab(this.browser.getBrowser(), "Browser");
		this.browser.addSummaryButtonSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent event)
			{
				openSummary(SerialsCheckin.this.browser.getSelectedBibId());
				System.out.println("Bibid:" + SerialsCheckin.this.browser.getSelectedBibId());
			}
			
		});
		
		this.browser.addRelinkButtonSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog starts from the bibid currently selected in the browser.
				RelinkDialog dialog = new RelinkDialog(serBrowserView.getShell(), SWT.APPLICATION_MODAL | SWT.MIN, browser.getSelectedBibId());

				RelinkRecord relinkRecord = dialog.open();

				if (relinkRecord != null) {
					LMRecord newRecord = relinkRecord.getNewRecord();

					RELiteOperator op = new RELiteOperator(serBrowserView.getShell());
					// The new record is saved through RELite; -1 means no bibid came back, and the
					// database is then left untouched.
					int bibid = op.openRELite(newRecord, -1);

					if (bibid != -1) {
						DbParam db = DbConfig.getInstance();
						// Each old record's ID is appended to these prefixes as the WHERE value.
						String sqlUpdateHold = "UPDATE "
								+ Config.getSchema() + ".HOLDBASE SET BIBID = "
								+ bibid + " WHERE BIBID = ";

						String sqlUpdateCheckin = "UPDATE "
								+ Config.getSchema() + ".CHECKIN SET BIBID = "
								+ bibid + " WHERE BIBID = ";

						try {
							ArrayList<LMRecord> oldRecords = relinkRecord.getOldRecords();
							// Two updates run per old record, so three old records give six
							// updates before the single commit.
							for (int i = 0; i < oldRecords.size(); i++) {
								Logger.getLogger(getClass()).debug(sqlUpdateHold + oldRecords.get(i).getRecordId());
								db.updateRecord(sqlUpdateHold + oldRecords.get(i).getRecordId());
								Logger.getLogger(getClass()).debug(sqlUpdateCheckin + oldRecords.get(i).getRecordId());
								db.updateRecord(sqlUpdateCheckin + oldRecords.get(i).getRecordId());
							}

							// One commit covers all updates. An SQLException skips both the commit
							// and the confirmation message, and rolls the updates back.
							db.commit();
							Messenger.info(serBrowserView.getShell(),
									"Relink to b" + bibid);
						} catch (SQLException e1) {
							e1.printStackTrace();
							// Undoes any updates that ran before the failure, so no partial relink
							// stays in place.
							db.rollback();
							Messenger.error(serBrowserView.getShell(),
									"Relink to b" + bibid + " failed.");
						}

					}
				} else {
					Logger.getLogger(getClass()).debug("No returned relinkRecord");
				}
			}

		});
		
		// Runs after the controller's own double-click handler, which has already set or reset the
		// check flag.
		this.browser.addTableDoubleClickListener(new MouseAdapter(){
			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
				if(SerialsCheckin.this.browser.getCheckOpenSummary())
				{
					openSummary(SerialsCheckin.this.browser.getSelectedBibId());
					System.out.println("Bibid:" + SerialsCheckin.this.browser.getSelectedBibId());		
				}
			}
			
		});
		
		// Starts with the browser tab, the first tab in the folder, selected.
		this.serBrowserView.getCTabFolder().setSelection(0);
	}
	
	@Override
	public void show()
	{
		// Selects this component's tab in its parent folder and scrolls it into view.
		this.context.getParentTab().getParent().setSelection(this.context.getParentTab());
		this.context.getParentTab().getParent().showSelection();
	}

	@Override
	public int close()
	{
		this.closed = true;
        // Checking first avoids disposing a tab that is already gone; close returns 1 in every
        // case.
        if (!this.context.getParentTab().isDisposed())
            this.context.getParentTab().dispose();
        return (1);
	}

	@Override
	public boolean isClosed()
	{
		return this.closed;
	}

	@Override
	public void updatePermission(Staff staff)
	{
		
	}

	@Override
	public boolean checkDirty()
	{
        // Unsaved state comes from the shared IssueListSession, not from this instance.
        return (IssueListSession.isDirty());
	}
	
	public void openSummary(int bibid)
	{
		// Each call builds a new controller and summary tab for the given bibid.
		checkin = new CheckInController(this.serBrowserView.getCTabFolder(), bibid);
        this.serBrowserView.openSummaryTab(this.checkin.getcheckinView(), "Summary");
        this.checkin.addCloseSummaryListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				if(SerialsCheckin.this.checkDirty())
				{
					int msg = Messenger.askWithCancel(SerialsCheckin.this.serBrowserView.getShell(), "Check-in", "Do you want to save?");
					// Yes saves, no discards; anything else cancels the close
					if(msg == SWT.YES || msg == SWT.NO)
					{
						if(msg == SWT.YES)
							IssueListSession.saveRevision();
						if(msg == SWT.NO)
						{
							// Choosing no reloads the session from the check-in ID and unit type,
							// discarding unsaved edits before the tab closes.
							IssueListSession.loadNewSession(SerialsCheckin.this.checkin.getcheckinID(),
									SerialsCheckin.this.checkin.getcheckinView().getIssueListView().getIssueManager().getUnitType());
						}
						SerialsCheckin.this.serBrowserView.getSummaryTabItem().dispose();
					}
					else
						return;
				}
				else
					SerialsCheckin.this.serBrowserView.getSummaryTabItem().dispose();
				// The view is disposed as well, unless it is already disposed.
				if(!SerialsCheckin.this.checkin.getcheckinView().isDisposed())
					SerialsCheckin.this.checkin.getcheckinView().dispose();
			}
        });
	}

}
