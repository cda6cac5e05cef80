/*
 * Wires an issue list view for one check-in record to the actions a user can take on it: saving,
 * undoing and redoing session revisions, checking in selected issues, predicting future issues,
 * and claiming late copies. The constructor reads the record's unit types from the CHECKIN table,
 * builds the view with them, then attaches listeners to the check-in, binding and claim action
 * panels. Listeners and actions share state through the static IssueListSession and through the
 * view's issue manager, which each action refreshes after it changes the session. Disposing the
 * view releases the check-in record lock if one is held.
 */
package com.lm.serials.checkin;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.FadingMessenger;
import com.lm.common.recordmanager.lmrecordviewer.summary.SummaryComposite;
import com.lm.common.recordmanager.lock.RecordLockOperator;
import com.lm.serials.checkin.impl.CheckinWorkflow;
import com.lm.serials.checkin.issue.ui.CheckInDialog;
import com.lm.serials.checkin.issue.ui.PredictIssuesDialog;
import com.lm.serials.checkin.issue.ui.PrintSlip;
import com.lm.serials.checkin.ui.CheckInView;
import com.lm.serials.checkin.ui.IssueListView;
import com.lm.serials.claim.EmailClaimDialog;
import com.lm.serials.claim.PrintClaim;
import com.lm.serials.claim.SendSelectionDialog;
import com.lm.serials.common.CheckInRecord;
import com.lm.serials.common.ClaimIssueRecord;
import com.lm.serials.common.ClaimSendRecord;
import com.lm.serials.common.ClaimVendorRecord;
import com.lm.serials.common.IssueCopyRecord;
import com.lm.serials.common.IssueListRecord;
import com.lm.serials.common.IssueListSession;
import com.lm.serials.common.IssueRecord;
import com.lm.serials.holdings.common.HoldingsIssue;
import com.lm.serials.holdings.common.IssuePattern;
import com.lm.serials.impl.ClaimWorkflow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * This class contains action to open a current issue list and checkin an item in the issue list.
 */
public class IssueListController {
	public static final int MODE_CHECKIN = 0;
	public static final int MODE_CLAIM = 1;
	public static final int MODE_BIND = 2;

	/**
	 * Supplies the shell for the dialogs and messages opened during check-in and for the save
	 * prompt on close.
	 */
	private Composite parent;
	private int chkinid;
	private int bibid;
	private CheckInView checkinView;
	private IssueListView issueListView;

	/**
	 * Create an issue list session and display issue list into a table.
	 * 
	 * @param parent
	 *            to create a table to display issue list.
	 * @param checkinView
	 *            the check-in view whose issue list tab is closed together with this list.
	 * @param chkinid
	 *            the checkin id.
	 * @param bibid
	 *            the bibid.
	 */
	public IssueListController(Composite parent, CheckInView checkinView, int chkinid, int bibid) {
		this.parent = parent;
		this.checkinView = checkinView;
		this.chkinid = chkinid;
		this.bibid = bibid;

		// Unit types are read before the view is built because IssueListView takes them as a
		// constructor argument, and listeners can only be registered once the view and its action
		// panels exist.
		ArrayList<Character> unitTypes = retrieveAvailableUnitType(chkinid);
		this.issueListView = new IssueListView(parent, chkinid, bibid, unitTypes);
		registerListener();
	}

	/**
	 * The check-in, binding and claim panels each get the same view-mode, unit-type, action and
	 * close handlers. Undo, redo, check-in, save and predict are wired only on the check-in panel,
	 * and the claim button only on the claim panel.
	 */
	private void registerListener() {
		// add dispose listener to IssueListView
		this.issueListView.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent arg0) {
				// unlock the checkin record
				if (RecordLockOperator.isRecordLock(chkinid, 'c')) {
					RecordLockOperator.unlockRecord(chkinid, 'c');
				}
			}
		});

		// add CheckinActionComposite listeners
		// add selection listener to view mode combo
		this.issueListView.getCheckinActionComposite().addViewModeComboSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Combo combo = (Combo) e.getSource();
				// The combo stores a data value keyed by each item's display text, so the selected
				// text is used to look up the mode value passed to the issue manager.
				issueListView.getIssueManager().changeViewMode(combo.getData(combo.getText()));
			}
		});
		// add selection listener to unit type combo
		this.issueListView.getCheckinActionComposite().addUnitTypeComboSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Same text-keyed lookup as the view mode; the stored data must be a Character or
				// the unboxing cast fails.
				char unitType = (Character) ((Combo) e.getSource()).getData(((Combo) e.getSource()).getText());
				issueListView.getIssueManager().changeUnitType(unitType);
			}
		});
		// add selection listener to action combo
		this.issueListView.getCheckinActionComposite().addActionComboSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// change control panel
				int action = ((Combo) e.getSource()).getSelectionIndex();
				issueListView.changeAction(action);
				// change table
				issueListView.getIssueManager().changeAction(action);
			}
		});
		// add selection listener to close issue list
		this.issueListView.getCheckinActionComposite().addCloseButtonSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// With unsaved changes the user is offered a save; any answer other than yes
				// discards them, and the list is closed either way.
				if (IssueListSession.isDirty()) {
					int answer = Messenger.ask(parent.getShell(), "Check-in", "There is some change. Do you want to save?");
					if (answer == SWT.YES) {
						save();
					}
				}
				// The view is disposed before its tab item, which fires the dispose listener and
				// releases the record lock; the summary is refreshed last.
				dispose();
				checkinView.getIssueListTabItem().dispose();
				SummaryComposite.refresh();
			}
		});
		// add selection listener to undo button
		this.issueListView.getCheckinActionComposite().addUndoButtonSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				undo();
			}
		});
		// add selection listener to redo button
		this.issueListView.getCheckinActionComposite().addRedoButtonSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				redo();
			}
		});
		// add selection listener to checkin button
		this.issueListView.getCheckinActionComposite().addCheckinButtonSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The date text is parsed as yyyy-MM-dd; if parsing fails getDate returns null and
				// that null is what checkin receives.
				checkin(getDate(issueListView.getCheckinActionComposite().checkinDateText.getText()));
			}
		});
		// add selection listener to save issue list
		this.issueListView.getCheckinActionComposite().addSaveButtonSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				save();
			}
		});

		// add selection listener to predict button
		this.issueListView.getCheckinActionComposite().addPredictButtonSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Prediction works on the check-in record of the currently loaded session, not on
				// a selected issue.
				CheckInRecord checkinRecord = IssueListSession.getIssueListRecord().getCheckInRecord();
				predict(checkinRecord);
			}
		});

		// add BindingActionComposite listeners
		// add selection listener to view mode combo
		this.issueListView.getBindingActionComposite().addViewModeComboSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Combo combo = (Combo) e.getSource();
				issueListView.getIssueManager().changeViewMode(combo.getData(combo.getText()));
			}
		});
		// add selection listener to unit type combo
		this.issueListView.getBindingActionComposite().addUnitTypeComboSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				char unitType = (Character) ((Combo) e.getSource()).getData(((Combo) e.getSource()).getText());
				issueListView.getIssueManager().changeUnitType(unitType);
			}
		});
		// add selection listener to action combo
		this.issueListView.getBindingActionComposite().addActionComboSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// change control panel
				int action = ((Combo) e.getSource()).getSelectionIndex();
				issueListView.changeAction(action);
				// change table
				issueListView.getIssueManager().changeAction(action);
			}
		});
		// add selection listener to close issue list
		this.issueListView.getBindingActionComposite().addCloseButtonSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (IssueListSession.isDirty()) {
					int answer = Messenger.ask(parent.getShell(), "Check-in", "There is some change. Do you want to save?");
					if (answer == SWT.YES) {
						save();
					}
				}
				dispose();
				checkinView.getIssueListTabItem().dispose();
				SummaryComposite.refresh();
			}
		});

		// add ClaimActionComposite listeners
		// add selection listener to view mode combo
		this.issueListView.getClaimActionComposite().addViewModeComboSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Combo combo = (Combo) e.getSource();
				issueListView.getIssueManager().changeViewMode(combo.getData(combo.getText()));
			}
		});
		// add selection listener to unit type combo
		this.issueListView.getClaimActionComposite().addUnitTypeComboSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				char unitType = (Character) ((Combo) e.getSource()).getData(((Combo) e.getSource()).getText());
				issueListView.getIssueManager().changeUnitType(unitType);
			}
		});
		// add selection listener to action combo
		this.issueListView.getClaimActionComposite().addActionComboSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// change control panel
				int action = ((Combo) e.getSource()).getSelectionIndex();
				issueListView.changeAction(action);
				// change table
				issueListView.getIssueManager().changeAction(action);
			}
		});
		// add selection listener to close issue list
		this.issueListView.getClaimActionComposite().addCloseButtonSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (IssueListSession.isDirty()) {
					int answer = Messenger.ask(parent.getShell(), "Check-in", "There is some change. Do you want to save?");
					if (answer == SWT.YES) {
						save();
					}
				}
				dispose();
				checkinView.getIssueListTabItem().dispose();
				SummaryComposite.refresh();
			}
		});
		// add selection listener to claim button
		this.issueListView.getClaimActionComposite().addClaimButtonSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Every copy of every issue in the session is walked: status 'l' copies become new
				// claims and status 'c' copies are reclaimed, but only when the copy has an order,
				// that is an orderid other than -1.
				IssueListRecord issueList = IssueListSession.getIssueListRecord();

				char unitType = issueListView.getIssueManager().getUnitType();
				ClaimWorkflow work = new ClaimWorkflow();

				ArrayList<ClaimIssueRecord> claim = new ArrayList<ClaimIssueRecord>();
				ArrayList<IssueCopyRecord> claimCopy = new ArrayList<IssueCopyRecord>();
				ArrayList<IssueCopyRecord> reclaimCopy = new ArrayList<IssueCopyRecord>();

				// late copies are claimed, already claimed copies are claimed again
				for (int i = 0; i < issueList.getIssues().size(); i++) {
					for (int j = 0; j < issueList.getIssues().get(i).getIssuecopies().size(); j++) {
						IssueCopyRecord copy = issueList.getIssues().get(i).getIssuecopies().get(j);
						if (copy.getStatus() == 'l' && copy.getOrderid() != -1) {
							claimCopy.add(copy);
						} else if (copy.getStatus() == 'c' && copy.getOrderid() != -1) {
							reclaimCopy.add(copy);
						}

					}

				}
				// Claim issue records are refreshed from the new claim copies only, then
				// generated.
				claim.addAll(work.refreshClaimByIssue(claimCopy));
				work.generateClaimByIssue(claim);

				ArrayList<ClaimSendRecord> claimSend = new ArrayList<ClaimSendRecord>();
				ArrayList<ClaimVendorRecord> claimVendor = new ArrayList<ClaimVendorRecord>();

				// Both calls fill the same send and vendor lists, reclaims first, so one send
				// choice below covers both sets.
				work.manageClaim(chkinid, unitType, reclaimCopy, claimSend, claimVendor);
				work.manageClaim(chkinid, unitType, claimCopy, claimSend, claimVendor);

				SendSelectionDialog select = new SendSelectionDialog(issueListView.getShell());
				// With no vendors to contact no dialog opens and the code goes straight to
				// reloading the session.
				if (claimVendor.size() > 0) {
					char flag = select.open();
					// A blank flag from the selection dialog cancels: nothing is sent and the
					// session is not reloaded.
					if (flag == ' ')
						return;

					for (int i = 0; i < claimSend.size(); i++) {
						work.sendClaim(flag, claimSend.get(i));
					}

					// After each send record is sent with the chosen flag, 'e' opens one email
					// dialog per vendor and 'p' prints one claim per vendor; any other flag only
					// sends.
					if (flag == 'e') {
						for (int i = 0; i < claimVendor.size(); i++) {
							EmailClaimDialog email = new EmailClaimDialog(issueListView.getShell());
							email.open(claimVendor.get(i));
						}
					} else if (flag == 'p') {
						for (int i = 0; i < claimVendor.size(); i++) {
							PrintClaim print = new PrintClaim();
							print.printClaim(issueListView.getShell(), claimVendor.get(i));
						}
					}
				}

				// Reloading with the current unit type lets the table show the claim statuses just
				// written.
				IssueListSession.loadNewSession(chkinid, unitType);
				issueListView.getIssueManager().refresh();
			}
		});
	}

	/**
	 * Close buttons on the check-in panel and the check-in view are disabled during the save and
	 * re-enabled after it. Success shows a message that fades after 2000 ms, failure an error, and
	 * the table is refreshed in either case.
	 */
	private void save() {
		this.issueListView.getCheckinActionComposite().setCloseEnable(false);
		this.checkinView.setCloseEnable(false);
		if (IssueListSession.saveRevision()) {
			FadingMessenger messenger = new FadingMessenger(this.issueListView.getShell(), new String[] { "Save session complete." },
					new int[] { 2000 });
			messenger.open();
		} else {
			Messenger.error(this.issueListView.getShell(), "Save session incomplete.");
		}
		this.issueListView.getIssueManager().refresh();
		this.issueListView.getCheckinActionComposite().setCloseEnable(true);
		this.checkinView.setCloseEnable(true);
	}

	/**
	 * predict future issue
	 */
	protected void predict(CheckInRecord checkinRecord) {
		// The 85x MARC field supplies the issue pattern from which the starting issue for
		// prediction is built; without it an error is shown instead.
		if (checkinRecord.getMarc_85x() != null) {
			IssuePattern issuePattern = IssuePattern.parseIssuePatternFromString(checkinRecord.getMarc_85x());
			HoldingsIssue startIssue = HoldingsIssue.createHoldingsIssue(issuePattern);
			PredictIssuesDialog predictInfo = new PredictIssuesDialog(issueListView.getShell(), SWT.CLOSE | SWT.MIN
					| SWT.APPLICATION_MODAL, checkinRecord, startIssue);
			// The table is refreshed only when the dialog's open returns true.
			if (predictInfo.open()) {
			    issueListView.getIssueManager().refresh();
			}
		} else {
			Messenger.error(this.issueListView.getShell(), "Prepare DataField from MARC_85x : " +
					checkinRecord.getMarc_85x());
		}
	}

	/**
	 * Checks in the issues selected in the table on the given date. The first issue is handled
	 * through a dialog; if apply-all is set there, its print flags, order list and note are reused
	 * for every remaining issue through CheckinWorkflow without more dialogs, otherwise each
	 * remaining issue gets its own dialog.
	 */
	private void checkin(Date date) {
		// Check-in is blocked while the session is dirty; each path below reloads the session with
		// loadNewSession.
		if (IssueListSession.isDirty()) {
			Messenger.warn(parent.getShell(), "Check-in", "Please save current session before checkin!");
			return;
		}

		ArrayList<IssueRecord> selectedIssues = this.issueListView.getIssueManager().getSelectedIssueRecords();
		boolean isCreateItem = this.issueListView.getCheckinActionComposite().isCreateItem();
		CheckInDialog checkin;
		// A null selection does nothing.
		if (selectedIssues != null) {
			// eg: for checkin 2 copies
			boolean applyAll = false;
			boolean prtHandling = false, prtShelf = false;
			ArrayList<ArrayList<Integer>> orderList = new ArrayList<ArrayList<Integer>>();// store selected orderList
			String note = null;
			ArrayList<IssueRecord> copies = new ArrayList<IssueRecord>();
			copies.addAll(selectedIssues);
			Iterator<IssueRecord> it = copies.iterator();
			if (it.hasNext()) {
				IssueRecord issue = it.next();
				// An issue can be checked in only while copies are outstanding, e.g. num_copy 3
				// and num_received 3 gives 0, so an error is shown instead.
				if (issue.getNum_copy() - issue.getNum_received() > 0) {
					checkin = new CheckInDialog(parent.getShell());
					// The first dialog is opened with true and later ones with false; only the
					// first dialog's apply-all state and settings are read back.
					int check = checkin.open(date, issue, isCreateItem, true);
					applyAll = checkin.getapplyAll();
					if (applyAll) {
						prtHandling = checkin.getHandling();
						prtShelf = checkin.getShelf();
						orderList.clear();
						orderList.addAll(checkin.getOrderList());
						note = checkin.getNote();
					}
					// A return of 0 reloads the session and refreshes the table.
					if (check == 0) {
						IssueListSession.loadNewSession(chkinid, issueListView.getIssueManager().getUnitType());
						issueListView.getIssueManager().refresh();
					}
				} else {
					Messenger.error(parent.getShell(), "Check-in", "Cannot checkin anymore!");
				}
			}
			// applyAll for the rest
			while (it.hasNext()) {
				IssueRecord issue = it.next();
				int result = -1;
				if (issue.getNum_copy() - issue.getNum_received() > 0) {
					if (applyAll) {
						// Each orderList entry is a pair, with index 0 the order id and index 1
						// the number of copies, e.g. [12, 2] checks in two copies against order
						// 12.
						for (int i = 0; i < orderList.size(); i++) {
							ArrayList<Integer> order = orderList.get(i);
							int orderid = order.get(0);
							int numCopyCheckin = order.get(1);
							// checkin for the rest
							CheckinWorkflow checkin1 = new CheckinWorkflow(parent.getShell());
							result = checkin1.checkin(issue, date, orderid, numCopyCheckin, isCreateItem, note);
							// Slips are printed only for orders whose check-in did not return -1,
							// and only the slip types chosen in the first dialog.
							if (result != -1) {// print if success
								if (prtShelf) {// print
									PrintSlip.printShelf(parent.getShell(), issue.getIssueid(), orderid);
								}
								if (prtHandling) {// print
									PrintSlip.printHandling(parent.getShell(), issue.getIssueid(), orderid);
								}
							}
						}

					} else {// ask for each remaining issue
						checkin = new CheckInDialog(parent.getShell());
						int check = checkin.open(date, issue, isCreateItem, false);
						if (check == 0) {
							IssueListSession.loadNewSession(chkinid, issueListView.getIssueManager().getUnitType());
							issueListView.getIssueManager().refresh();
						}
					}
				} else {
					Messenger.error(parent.getShell(), "Check-in", "Cannot checkin anymore!");
				}
			}
			// update session
			if (applyAll) {
				IssueListSession.loadNewSession(chkinid, issueListView.getIssueManager().getUnitType());
				issueListView.getIssueManager().refresh();
			}
		}
	}

	/**
	 * Steps the session back one revision and redraws the table.
	 */
	private void undo() {
		IssueListSession.undoRevision();
		this.issueListView.getIssueManager().refresh();
	}

	/**
	 * Steps the session forward one revision and redraws the table.
	 */
	private void redo() {
		IssueListSession.redoRevision();
		this.issueListView.getIssueManager().refresh();
	}

	/**
	 * get checkin id of this issue list.
	 * 
	 * @return checkin id
	 */
	public int getChkinId() {
		return this.chkinid;
	}

	public int getBibId() {
		return this.bibid;
	}

	public IssueListView getIssueListView() {
		return this.issueListView;
	}

	/**
	 * get unit types of this checkin
	 */
	private ArrayList<Character> retrieveAvailableUnitType(int chkinid) {
		// Collects the first character of UNIT_TYPE from each CHECKIN row with this id, so no rows
		// give an empty list. An SQL error is logged and whatever was read so far is returned, and
		// the statement is released in the finally block either way.
		ArrayList<Character> unitTypes = new ArrayList<Character>();
		String sql = "SELECT UNIT_TYPE FROM " + Config.getSchema() + ".CHECKIN WHERE CHKINID = " + chkinid;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				unitTypes.add(rs.getString("UNIT_TYPE").charAt(0));
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("Exception.", e);
		} finally {
			db.releaseStatement(rs);
		}
		return unitTypes;
	}

	/**
	 * Returns null after logging when the text does not parse with the yyyy-MM-dd pattern.
	 */
	private Date getDate(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Date sDate = null;
		try {
			sDate = sdf.parse(date);
		} catch (ParseException e) {
			Logger.getLogger(getClass()).error("Exception.", e);
		}
		return sDate;
	}

	/**
	 * dispose the issue list view if it is not disposed yet
	 */
	public void dispose() {
		// The guard lets dispose be called more than once, e.g. from the close listener and again
		// by an owner.
		if (!this.issueListView.isDisposed()) {
			this.issueListView.dispose();
		}
	}

}
