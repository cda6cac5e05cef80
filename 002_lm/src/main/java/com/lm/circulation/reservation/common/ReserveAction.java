/*
 * Places, removes, edits and reorders a patron's reservations. When Config.isHasGUI() is true,
 * each public method first gathers missing input through dialogs. It then runs the checks
 * inherited from ReservationVerify, calls Reservation or ReserveWorkflow, and reports the result
 * with Messenger. Placing a reservation goes through these steps in order: patron id, reserve id,
 * patron verification, a stored-procedure item check, the parameter dialog, the insert, and
 * finally shortening the due dates of current loans on the reserved item or title. Without a GUI
 * the dialogs are skipped and defaults fill gaps, so the ids must already be set on the record.
 * The parent shell and patron session are held by the superclass.
 */
package com.lm.circulation.reservation.common;

import com.lm.circulation.common.code.CirculationCodes;
import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.model.ItemRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.circulation.reservation.Reservation;
import com.lm.circulation.reservation.ReserveWorkflow;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.Messenger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The ReserveAction provides an interface between the reservation dialogs and
 * the workflow code. The verification for a given action is run first, and
 * then the corresponding workflow method is run.
 * 
 * @see ReserveWorkflow
 */
public class ReserveAction extends ReservationVerify {

	/**
	 * Builds an action with no patron session and no parent shell, so getShell falls back to the
	 * display's active shell and onSession reports false.
	 */
	public ReserveAction() {
		this(null, null);
	}

	public ReserveAction(PatronSessionRecord patronSession, Shell parent) {
		super(patronSession, parent);
	}

	/**
	 * Returns true only when a reserve row was inserted; every earlier failure or cancellation
	 * returns false. The record is changed along the way: the patron id and reserve id may come
	 * from the search dialogs, then the dialog parameters, the reserve date and finally the circid
	 * returned by the insert are set. locId is passed unchanged to the insert.
	 */
	public boolean addReserveQ(ReserveRecord returnedRecord, String locId) {

		/*
		 * Ask for the patron when none is given
		 */
		int itemErrorCode = 0;
		// -1 marks an absent patron id; the 'p' search dialog lets the user pick one, and the
		// listener writes it into the record before the check below.
		if (returnedRecord.getPtnid() == -1 && Config.isHasGUI()) {
			final RecordSearchDlg searchDlgView = new RecordSearchDlg(getShell(),
					SWT.NONE, 'p');
			searchDlgView.addActionButtonListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The selected id is stored even when it is -1; in that case the dialog stays
					// open with a warning, and if it is closed the record still holds -1 and the
					// method returns false.
					returnedRecord.setPtnid(searchDlgView.getSelectedRecordId());

					if (searchDlgView.getSelectedRecordId() == -1)
						Messenger.warn(parent,
								CommonMessage.getString("Title.Error"),
								ReservationMessages
										.getString("NotSelected Text"));
					else
						searchDlgView.close();
				}
			});
			searchDlgView.open();
		}

		if (returnedRecord.getPtnid() != -1) {

			// Collects the override codes handed to the insert; it starts empty and only ever
			// gains the patron override string.
			String overrideCode = "";
			/*
			 * When no reserve id is given, let the user search for one. If
			 * nothing is selected, exit.
			 */
			if (returnedRecord.getReserveId() == -1 && Config.isHasGUI()) {
				Logger.getLogger(getClass()).debug("No reserve id input for " +
						"ReserveAction.addReserveQ(...), search for reserve id");

				// The record's level is passed as the search type, and the shared listener from
				// ReservationVerify supplies the reserve id; if nothing is chosen the id stays -1
				// and the method returns false.
				final RecordSearchDlg searchDlgView = new RecordSearchDlg(
						getShell(), SWT.NONE, returnedRecord.getLevel());
				searchDlgView
						.addActionButtonListener(createSearchDialogAction(
								searchDlgView, returnedRecord));
				searchDlgView.open();
			}

			if (returnedRecord.getReserveId() != -1) {

				// A result whose first character is a space means the patron passed; any other
				// result is reported in the final else branch as a patron verification error.
				String ptnOverrideCode = this.verifyPatron(returnedRecord,
						this.parent);

				if (ptnOverrideCode != null
						&& ptnOverrideCode.charAt(0) == ' ') {

					// On success the override string sent to the insert is read from the inherited
					// currentOverride, not from the value verifyPatron returned.
					ptnOverrideCode = currentOverride.toString();
					if (ptnOverrideCode != null) {

						itemErrorCode = 0;
						String lastCheckedItemid = "";
						int itemId = -1;
						int bibId = -1;

						// Exactly one of itemId and bibId receives the reserve id and the other
						// stays -1; for example, level 'i' with reserve id 42 sends item 42 and
						// bib -1.
						if (returnedRecord.getLevel() == 'i') {
							itemId = returnedRecord.getReserveId();
						} else {
							bibId = returnedRecord.getReserveId();
						}

						List in_para = new ArrayList(0);
						List out_para = new ArrayList(0);

						DbParam dbms = DbConfig.getInstance();

						try {

							// declare in_para and out_para
							// Integer in_itemId,
							in_para.add(new Integer(itemId));
							// Integer in_ptnId,
							in_para.add(new Integer(returnedRecord.getPtnid()));
							// Integer in_bibId,
							in_para.add(new Integer(bibId));
							// in_branch,
							in_para.add(returnedRecord.getBranch());
							// Char in_level, bib 'b' or item 'i' level
							in_para.add(Character.toString(returnedRecord
									.getLevel()));

							// Integer itemerror
							out_para.add(new Integer(0));

							// RQ_ITEM_VER takes item id, patron id, bib id, branch and level, in
							// the order added above, and fills one error code into out_para. Zero
							// allows the reservation; other codes are turned into text by
							// OverrideCode.getItemErrorDescription.
							dbms.executeSP("CIRRESRV.RQ_ITEM_VER", in_para,
									out_para);

							itemErrorCode = Integer.parseInt(out_para.get(0)
									.toString());

						} catch (SQLException e1) {
							Logger.getLogger(ReserveAction.class).error(
									"Execute RQ_ITEM_VER : " + in_para
											+ "\nOut : " + out_para, e1);
							// A database failure ends the attempt with only a log entry and no
							// message to the user.
							return false;
						}

						if (itemErrorCode == 0) {
							// Stays -1 without a GUI, because the current staff session is only
							// read when a GUI is present.
							int staffid = -1;

							if (Config.isHasGUI())
								staffid = LmSession.getCurrentStaff()
										.getStaffId();

							overrideCode = overrideCode + ptnOverrideCode;

							boolean availableForReserve = true;
							if (Config.isHasGUI()) {
								final ReservationParameterDlg parameterDlgView = new ReservationParameterDlg(
										getShell(), SWT.NONE);
								parameterDlgView.setRecord(returnedRecord);

								parameterDlgView
										.addDateButtonListener(createReserveParamDate(parameterDlgView));
								parameterDlgView
										.addAlwayWantedButtonListener(createReserveParamWant(parameterDlgView));
								parameterDlgView
										.addProceedButtonListener(createReserveParamProceed(
												parameterDlgView,
												returnedRecord));
								parameterDlgView
										.addCancelButtonListener(createReserveParamCancel(parameterDlgView));

								// open() reports whether the user proceeded; cancelling makes this
								// false, and the method returns false without inserting anything.
								availableForReserve = parameterDlgView.open();
							} else {
								// Without a GUI a missing not-want-after date defaults to the
								// always-want time, which ReserveDisplayRecord shows as Always
								// want.
								if (returnedRecord.getNot_want_after() == null) {
									returnedRecord
											.setNot_want_after(Reservation
													.getAlwaysWantTime());
								}
							}

							if (availableForReserve) {
								// The reserve date comes from the circulation session's system
								// date, not from the machine clock.
								Date today = CircSession.getSystemDate();
								Timestamp ts = new Timestamp(today.getTime());
								returnedRecord.setReserve_date(ts);

								// A result above 0 is treated as the new reservation's circid and
								// stored on the record; 0 or less means nothing was inserted.
								int updated = Reservation.placeReserveQDB(
										staffid, returnedRecord.getPtnid(),
										returnedRecord.getReserveId(),
										returnedRecord.getBranch(),
										returnedRecord.getPickupBranchid(),
										locId, overrideCode,
										returnedRecord.getLevel(),
										returnedRecord.getNot_want_after(),
										returnedRecord.getNote());

								if (updated > 0) {
									// shorten the due dates of current loans of the reserved item(s)
									List<ItemRecord> items = new ArrayList<ItemRecord>();
									DbParam db = DbConfig.getInstance();
									String sql = "";
									ResultSet rs = null;
									try {
										// Item-level reservations read loans of that one item;
										// title-level reservations join ITEM to find loans on
										// every copy of the bib. Only rows with status 'o' or 'r'
										// and a due date are taken.
										if (returnedRecord.getLevel() == 'i'){
										sql = "SELECT ITEMID, DUE FROM "+
												Config.getSchema()+".CIRCTRAN "+
												"WHERE ITEMID = "+returnedRecord.getReserveId()+
												" AND (STATUS LIKE 'o' OR STATUS LIKE 'r') AND DUE IS NOT NULL";
										}else{
										sql = "SELECT CT.ITEMID, CT.DUE FROM "+
												Config.getSchema()+".CIRCTRAN CT "+
												"JOIN "+Config.getSchema()+".ITEM IT ON CT.ITEMID = IT.ITEMID "+
												"WHERE IT.BIBID = "+returnedRecord.getReserveId()+
												" AND (CT.STATUS LIKE 'o' OR CT.STATUS LIKE 'r') AND CT.DUE IS NOT NULL";
										}
										
										rs = db.retrieveResultSet(sql);
										while(rs.next()){
											ItemRecord item = new ItemRecord();
											item.setItemid(rs.getInt("ITEMID"));
											item.setDue_date(rs.getTimestamp("DUE"));
									
												items.add(item);
											}
									} catch (SQLException e) {
										Logger.getLogger(getClass()).error(
												"ReservationAction.addReserveQ >> sql = "+sql, e);
									} finally{
										// The statement is released even when the query fails; the
										// list may then be partial or empty, and the reservation
										// still counts as placed.
										db.releaseStatement(rs);
									}
									int i = 0;
									// Each loan is shortened on its own, and a failure on one item
									// is printed before the loop moves on, so the counter is
									// advanced in both branches.
									while(i < items.size()){
											try {
												Reservation.shortenDuedate(items.get(i), this.parent);
												i++;
											} catch (SQLException e) {
												e.printStackTrace();
												i++;
											}
										}

									returnedRecord.setCircid(updated);//set circid of the new reserve
									if (Config.isHasGUI()) {

										Messenger
												.info(this.parent,
														CommonMessage
																.getString("Title.Info"),
														CommonMessage
																.getString("Info.AddComplete"));
									}
									return true;

								} else {

									if (Config.isHasGUI()) {
										Messenger
												.error(this.parent,
														CommonMessage
																.getString("Title.Error"),
														CommonMessage
																.getString("Error.AddInComplete"));
									}
									return false;
								}
							} else {
								return false;
							}

						} else {
							// A nonzero item code ends the attempt; the message title and text
							// differ by level, and the code's description is appended.
							String itemErrorDescription = OverrideCode
									.getItemErrorDescription(itemErrorCode);

							if (Config.isHasGUI()) {
								if (returnedRecord.getLevel() == 'i') {
									Messenger
											.error(this.parent,
													ReservationMessages
															.getString("Text.Item-Level Reservation"),
													ReservationMessages
															.getString("Text.CannotReserveItem")
															+ itemErrorDescription);
								} else {
									Messenger
											.error(this.parent,
													ReservationMessages
															.getString("Text.Bib-Level Reservation"),
													ReservationMessages
															.getString("Text.CannotReserveBib")
															+ itemErrorDescription);
								}
							}
							return false;
						}

					} else {
						return false;
					}

				} else {

					// Patron verification failed; the status derived from type 'p' and the
					// returned code is both reported through CirculationCodes and shown as a
					// translated message.
					if (Config.isHasGUI()) {
						CirculationCodes
								.report(
										CirculationCodes
												.getVerificationErrorStatus(
														'p', ptnOverrideCode),
										5);

						Messenger
								.error(this.parent,
										"circulation.reservation",
										CirculationCodes
												.c12n(CirculationCodes
														.getMessage(CirculationCodes
																.getVerificationErrorStatus(
																		'p',
																		ptnOverrideCode))));
					}
					return false;

				}

			} else {
				return false;
			}

		} else {
			return false;
		}
	}

	/**
	 * Deletes through ReserveWorkflow.removeReservation with the fixed arguments 's' and -3. With
	 * a GUI the user must confirm first, and any result other than -1 counts as success. Without a
	 * GUI only a result of 0 counts as success. A null record or a reserve id of -1 fails with a
	 * warning.
	 */
	public boolean removeReserveQ(ReserveRecord reservedRecord) {
		int chkRemoveReserve;
		ReserveWorkflow reserveWorkflow = new ReserveWorkflow();

		if (reservedRecord != null && reservedRecord.getReserveId() != -1) {

			if (Config.isHasGUI()) {
				switch (Messenger.ask(this.parent, CommonMessage
						.getString("Title.Confirm"), CommonMessage
						.getString("Ask.DeleteSelection"))) {

				case SWT.YES:
					chkRemoveReserve = reserveWorkflow.removeReservation(
							reservedRecord.getLevel(),
							reservedRecord.getReserveId(),
							reservedRecord.getPtnid(), 's', -3);

					if (chkRemoveReserve == -1) {
						Messenger
								.error(this.parent, CommonMessage
										.getString("Title.Error"),
										ReservationMessages
												.getString("No Reservation"));
						return false;
					} else {
						Messenger.info(this.parent, CommonMessage
								.getString("Title.Info"), CommonMessage
								.getString("Info.DeleteComplete"));
						return true;
					}

				// Any answer other than YES, including closing the dialog, cancels the deletion
				// and returns false.
				default:
					return false;
				}
			} else {
				chkRemoveReserve = reserveWorkflow.removeReservation(
						reservedRecord.getLevel(), reservedRecord
								.getReserveId(), reservedRecord.getPtnid(),
						's', -3);

				if (chkRemoveReserve == 0)
					return true;
				else
					return false;
			}

		} else {
			if (Config.isHasGUI()) {
				Messenger.warn(this.parent,
								CommonMessage.getString("Title.Error"),
								ReservationMessages.getString("NotSelected Text"));
			}
			return false;
		}
	}

	/**
	 * Shows the parameter dialog for an existing reservation and, if the user proceeds, saves the
	 * not-want-after date and note through editReserveQ. Success and failure are both reported to
	 * the user. This method always uses dialogs and does not check Config.isHasGUI().
	 */
	public boolean openEditReserveQ(ReserveRecord reservedRecord) {

		if (reservedRecord != null) {

			final ReservationParameterDlg parameterDlgView = new ReservationParameterDlg(
					getShell(), SWT.NONE);
			parameterDlgView.setRecord(reservedRecord);

			parameterDlgView.addDateButtonListener(createReserveParamDate(parameterDlgView));
			parameterDlgView.addAlwayWantedButtonListener(createReserveParamWant(parameterDlgView));
			parameterDlgView.addProceedButtonListener(createReserveParamProceed(parameterDlgView, reservedRecord));
			parameterDlgView.addCancelButtonListener(createReserveParamCancel(parameterDlgView));

			boolean editSuccess = parameterDlgView.open();

			if (editSuccess) {
				try {
					if (editReserveQ(reservedRecord)) {
						Messenger.info(this.parent, CommonMessage
								.getString("Title.Info"), CommonMessage
								.getString("Info.EditComplete"));
						
						return true;
					} else {
						Messenger.error(this.parent, CommonMessage
								.getString("Title.Error"), CommonMessage
								.getString("Error.EditInComplete"));

						return false;
					}

				} catch (SQLException e) {
					e.printStackTrace();
					return false;
				}

			} else {
				return false;
			}

		} else {
			Messenger.error(this.parent,
			CommonMessage.getString("Title.Error"),
			"Error occurs while edit null ReserveQRecord.");
			return false;
		}
	}

	/**
	 * Updates only the row matching both patron id and circid, so the record must carry the circid
	 * from when it was placed. Returns true when at least one row changed. A null note is written
	 * as SQL NULL.
	 */
	public boolean editReserveQ(ReserveRecord record) throws SQLException {

		// escape quotes so the note cannot break out of the SQL literal
		String note = record.getNote() == null ? "NULL" : "'" + record.getNote().replace("'", "''") + "'";

		String sql = "UPDATE " + Config.getSchema() + ".RESERVEQ SET NOT_WANT_AFTER = '"
				+ record.getNot_want_after() + "', " + "NOTE = "
				+ note + " " + " WHERE PTNID = "
				+ record.getPtnid() + " AND CIRCID = "
				+ record.getCircid();

		if (DbConfig.getInstance().updateRecord(sql) > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Opens ManageReservation on the active shell. When no shell is active, a temporary one is
	 * created and then disposed after the dialog returns; a borrowed shell is left open.
	 */
	public void manageOrder(ReserveRecord record) {
		if (record == null) {
			Messenger
					.warn(parent, ReservationMessages
							.getString("NotSelected Text"));
		} else {
			Shell shell = Display.getCurrent().getActiveShell();

			boolean createdShell = false;
			if (shell == null) {
				shell = new Shell();
				createdShell = true;
			}

			ManageReservation dialog = new ManageReservation(shell, record);
			dialog.open();
			if (createdShell && !shell.isDisposed())
				shell.dispose();
		}
	}

	/**
	 * Promote one level for a reservation, assume reserve have already exist
	 * 
	 * @param record
	 * @return int value, 0 if success or cancelled, -1 if fail
	 */
	public int higherPriority(ReserveRecord record) {

		return changeOrder(record, -1);
	}

	/**
	 * Demote one level for a reservation, assume reserve have already exist
	 * 
	 * @param record
	 * @return int value, 0 if success or cancelled, -1 if fail
	 */
	public int lowerPriority(ReserveRecord record) {
		return changeOrder(record, 1);
	}

	/**
	 * 
	 * @param record
	 * @param direction
	 *            , positive value for demote one level, negative value for
	 *            promote one level
	 * @return 0 if success or cancelled, -1 if fail
	 */
	private int changeOrder(ReserveRecord record, int direction) {

		if (Messenger.ask(this.parent, CommonMessage.getString("Title.Confirm"),
				ReservationMessages.getString("Ask.ContinueRearrangeOrder")) == SWT.YES) {
			// Only -1 counts as failure, so any other value, including 0, is success. Declining
			// the confirmation also returns 0, so callers cannot tell a cancel from a change.
			int circidList = Reservation.changeReserveOrder(record.getPtnid(),
					record.getReserveId(), record.getLevel(), direction);

			if (circidList > -1) {
				Messenger.info(this.parent, CommonMessage.getString("Title.Info"),
						CommonMessage.getString("Info.EditComplete"));
				return 0;

			} else {
				Messenger.error(this.parent, CommonMessage.getString("Title.Error"),
						CommonMessage.getString("Error.EditInComplete"));
				return -1;
			}

		} else {
			return 0;
		}
	}

	/**
	 * Static wrappers re-export ReservationVerify's listener factories under this class's name.
	 */
	public static SelectionAdapter createSearchDialogAction(
			final RecordSearchDlg searchDlgView,
			final ReserveRecord reserveRecord) {
		return ReservationVerify.createSearchDialogAction(searchDlgView,
				reserveRecord);
	}

	public static SelectionAdapter createReserveParamCancel(
			final ReservationParameterDlg parameterDlgView) {

		return ReservationVerify.createReserveParamCancel(parameterDlgView);
	}

	@Override
	Shell getShell() {
		// With no parent shell, dialogs attach to whichever shell is currently active on the
		// display.
		if (this.parent == null) {
			return Display.getCurrent().getActiveShell();
		} else {
			return this.parent;
		}
	}

	@Override
	boolean onSession() {

		// True whenever a patron session object is held, as set through the two-argument
		// constructor.
		if (patronSession != null)
			return true;
		else
			return false;
	}

}
