/*
 * Checks in received copies of a serial issue and reverses the latest receipt, writing every
 * change through the shared DbParam connection and ending each method with a commit or a rollback.
 * checkin picks the copies to receive and, when asked, inserts an 86x holding tag, creates item
 * records at a chosen location and closes the matching claim. It then marks the copies received
 * and renumbers the copies still outstanding. cancelCheckin finds the highest-numbered received
 * copy and resets it, and removes the holding tag when that was the only receipt. The shell
 * parents every dialog and warning, and the result field is reused by both methods.
 */
package com.lm.serials.checkin.impl;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.HeadingChangeOperator;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.dboperator.LocationOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.view.ValueSelectorDialog;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.serials.checkin.issue.ui.ItemLocationDialog;
import com.lm.serials.common.CheckInRecord;
import com.lm.serials.common.ClaimRecord;
import com.lm.serials.common.HoldTagRecord;
import com.lm.serials.common.IssueCopyRecord;
import com.lm.serials.common.IssueRecord;
import com.lm.serials.common.SerialUtility;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

public class CheckinWorkflow {

	/**
	 * Every query, update, rollback and commit in this class goes through this one DbParam
	 * instance.
	 */
	DbParam db = DbConfig.getInstance();
	private Shell shell;
	/**
	 * Takes the update count of each CLAIMISSUE or CLAIMEVENT update and is overwritten at commit
	 * with 0 or -1, which is what the methods return.
	 */
	private int result = -1;

	/**
	 * Construct class
	 * 
	 * @param shell parent shell for the dialogs
	 */
	public CheckinWorkflow(Shell shell) {
		this.shell = shell;
	}

	/**
	 * Checkin issues: create items (if necessary), set
	 * ISSUECOPY.STATUS='a', ISSUE.NUM_RECEIVED, update claims if
	 * necessary
	 * 
	 * @param issue the issue to check in
	 * @param numCopyCheckin number of copies of the order to check in
	 * @return int 0 on success, -1 otherwise
	 */
	public int checkin(IssueRecord issue, Date date, int orderid, int numCopyCheckin, boolean isCreateItem, String note) {
		// Supplies the holdings-update flag, HOLDID and BIBID used below.
		CheckInRecord checkin = ModelDbConnector.retrieveCheckIn(issue.getChkinid(), issue.getUnit_type());
		ArrayList<IssueCopyRecord> issueCopies = new ArrayList<IssueCopyRecord>();
		issueCopies.addAll(issue.getIssuecopies());

		ArrayList<IssueCopyRecord> checkinCopies = new ArrayList<IssueCopyRecord>();
		ArrayList<IssueCopyRecord> notReceive = new ArrayList<IssueCopyRecord>();

		// Only statuses accepted by checkinStatus take part. For example, with orderid 5 and
		// numCopyCheckin 1, copies A(order 5,'e'), B(order 5,'l'), C(order 7,'e') and D(order
		// 5,'a') give checkinCopies [A] and notReceive [B, C]. D is skipped entirely, so it keeps
		// its copy number.
		int count = 0;
		for (int i = 0; i < issueCopies.size(); i++) {
			if (checkinStatus(issueCopies.get(i).getStatus())) {
				if (issueCopies.get(i).getOrderid() == orderid) {
					if (count < numCopyCheckin) {
						checkinCopies.add(issueCopies.get(i));
						count++;
					} else {
						notReceive.add(issueCopies.get(i));
					}
				} else {
					notReceive.add(issueCopies.get(i));
				}
			}
		}
		// Both values live across loop iterations, so a location chosen once can be reused by
		// later copies.
		int copynum = 0;
		String locid = "";

		for (int i = 0; i < checkinCopies.size(); i++) {
			// insert holding for first issue if holiding record update
			if (issue.getNum_received() == 0 && checkin.getUpdate_holdings() == 'y') {
				HoldTagRecord holdtag = new HoldTagRecord();
				holdtag.setHoldid(checkin.getHoldid());
				String tag = SerialUtility.getTag86xByUnitType(issue.getUnit_type());
				char ind1 = '4';
				char ind2 = '1';
				// Subfield markers in the issue's 86x string are rewritten from $ to | before
				// MarcTagDb splits it into position and data.
				String marc = issue.getMarc_86x().replaceAll("\\$", "|"); 
				MarcTagDb mrc = new MarcTagDb(tag, ind1, ind2, marc);
				try {
					// The tag gets the next ORDER value for this HOLDID and tag. If that lookup
					// throws, check-in stops with -1 right away.
					holdtag.setOrder(SaveCreateCheckIn.getNextOrder(checkin.getHoldid(), tag));
				} catch (IllegalStateException e) {
					return -1;
				}
				holdtag.setTag(tag);
				holdtag.setInd1(ind1);
				holdtag.setInd2(ind2);
				holdtag.setPosition(mrc.getPosition());
				holdtag.setData(mrc.getData());

				ModelDbConnector.insertHOLDTAG(holdtag, "HOLDID,TAG,ORDER,POSITION,IND1,IND2,DATA", db);
			}
			// create item
			if (isCreateItem) {
				/* Choose Location */
				if (checkinCopies.get(i).getOrderid() != -1) {
					String sql = "SELECT RECEIVE_LOC FROM " + Config.getSchema() + ".ORDERLOC WHERE ORDERID = " + checkinCopies.get(i).getOrderid(); //$NON-NLS-1$
					ArrayList<String> locIds = new ArrayList<String>();
					ArrayList<String> locDescs = new ArrayList<String>();

					ResultSet rs = null;
					try {
						rs = db.retrieveResultSet(sql);
						while (rs.next()) {
							locIds.add(rs.getString(1));
						}
					} catch (SQLException e) {
						Logger.getLogger(getClass()).error("Exception.", e); //$NON-NLS-1$
						db.rollback();
						return -1;
					} finally {
						db.releaseStatement(rs);
					}

					// An order with no receive location, or a cancelled dialog below, ends the
					// check-in with -1, rolling back what it wrote.
					if (locIds.size() <= 0) {
						db.rollback();
						return -1;
					}
					for (int j = 0; j < locIds.size(); j++) {
						locDescs.add(locIds.get(j) + " - " + LocationOperator.getDescription(locIds.get(j))); //$NON-NLS-1$
					}
					ValueSelectorDialog dialog = new ValueSelectorDialog(shell, "Location"); //$NON-NLS-1$
					// The returned index maps straight into locIds, because locDescs was built in
					// the same order.
					int index = dialog.open(locDescs);
					if (index == -1) {
						db.rollback();
						return -1;
					}
					locid = locIds.get(index);

				} else {
					// The picker appears only while locid is empty. A location already chosen,
					// including one from an order's dialog in an earlier iteration, is reused for
					// later orderless copies.
					if (locid.equals("")) {
						RecFieldRecord rfRec = SearchRecField.getInstance().getRecFieldRecord('i', "LOCID"); //$NON-NLS-1$
						ItemLocationDialog dlg = new ItemLocationDialog(shell, rfRec);
						RecFieldCodeRecord rfcRec = dlg.open();
						if (rfcRec == null) {
							db.rollback();
							return -1;
						}
						locid = rfcRec.getCode();
					}

				}

				// A failed language lookup is only logged. biblang then stays empty and the item
				// class falls to "12".
				String biblang = ""; //$NON-NLS-1$
				ResultSet rs = null;

				try {
					String sqlItemClass = "SELECT LANG FROM " + Config.getSchema() //$NON-NLS-1$
							+ ".BIBBASE WHERE BIBID =" + checkin.getBibid(); //$NON-NLS-1$
					rs = db.retrieveResultSet(sqlItemClass);
					if (rs.next()) {
						biblang = rs.getString("LANG"); //$NON-NLS-1$
					}
				} catch (Exception e) {
					Logger.getLogger(CheckinWorkflow.class).error("Error in checkin process.", e); //$NON-NLS-1$
				} finally {
					db.releaseStatement(rs);
				}

				String itemclassid = "12"; //$NON-NLS-1$
				if ("eng".equals(biblang))
					itemclassid = "11"; //$NON-NLS-1$

				try {
					// Counts copies of this issue already linked to an item, and the new item's
					// COPY_NUM is that count plus one. For example, with two linked copies the new
					// item gets 3.
					String sqlcopynum = "SELECT COUNT(ITEMID) FROM " + Config.getSchema()
							+ ".ISSUECOPY WHERE ISSUEID=" + issue.getIssueid() + " AND ITEMID!=-1";
					rs = db.retrieveResultSet(sqlcopynum);
					if (rs.next()) {
						copynum = rs.getInt(1);
					}
				} catch (Exception e) {
					Logger.getLogger(CheckinWorkflow.class).error("Error in checkin process.", e); //$NON-NLS-1$
				} finally {
					db.releaseStatement(rs);
				}
				copynum = copynum + 1;

				LMRecord record = LMRecordFactory.createLMRecord('i');
				LMRecordFactory.resetLMRecordSomeField(record);

				record.getFixedField().setValue("BIBID", checkin.getBibid() + ""); //$NON-NLS-1$//$NON-NLS-2$
				record.getFixedField().setValue("ITEMCLASSID", itemclassid); //$NON-NLS-1$
				record.getFixedField().setValue("LOCID", locid); //$NON-NLS-1$
				record.getFixedField().setValue("REC_STATE", "n"); //$NON-NLS-1$ //$NON-NLS-2$
				record.getFixedField().setValue("COPY_NUM", String.valueOf(copynum)); //$NON-NLS-1$
				record.getVarNonMARCField().setValue("VOLUME", issue.getNormEnum()); //$NON-NLS-1$

				int itemid = 0;
				if (record != null) {
					// saveRecord fills in the record id. An id of 0 leads to a rollback and -1,
					// although the revision history is inserted before that check.
					RecordOperator.saveRecord(record, false, HeadingChangeOperator.CHANGE_FROM_CREATE);
					itemid = record.getRecordId();

					/* insert revision history */
					HistoryOperator history = new HistoryOperator();
					history.insertRevisionHistory(record.getRecordType(), itemid, LmSession.getCurrentStaff()
							.getStaffId(), 'c', 0, false);

					if (itemid == 0) {
						db.rollback();
						return -1;
					} else { /* update itemid in the issuecopy */

						// The id is kept only on the in-memory copy. The ISSUECOPY update at the
						// end of the iteration writes it, since ITEMID is in its column list.
						checkinCopies.get(i).setItemid(itemid);
					}

				}
			}
			// create item end

			// update claim
			if (checkinCopies.get(i).getStatus() == 'c') {
				boolean change = false;

				String sql = "SELECT COUNT(ISSUECOPYID) AS NUM FROM " + Config.getSchema() + ".ISSUECOPY WHERE ISSUEID = " //$NON-NLS-1$ //$NON-NLS-2$
						+ checkinCopies.get(i).getIssueid() + " AND ORDERID = " + checkinCopies.get(i).getOrderid() //$NON-NLS-1$
						+ " AND STATUS = '" + checkinCopies.get(i).getStatus() + "'"; //$NON-NLS-1$ //$NON-NLS-2$

				ResultSet rs = null;
				try {
					rs = db.retrieveResultSet(sql);
					if (rs.next()) {
						// The claim row for this issue and order is finished only when this copy
						// is the last one still in that status. For example, with two such copies
						// the first pass counts 2 and changes nothing. After its ISSUECOPY row is
						// written as 'a', the second pass counts 1 and sets the row to 'f'.
						if (rs.getInt("NUM") == 1) { //$NON-NLS-1$
							change = true;
						}
					}
				} catch (SQLException e) {
					Logger.getLogger(CheckinWorkflow.class).error("Error in checkin process.", e); //$NON-NLS-1$
				} finally {
					db.releaseStatement(rs);
				}

				if (change) {
					sql = "UPDATE " + Config.getSchema() + ".CLAIMISSUE SET STATUS = '" + 'f' //$NON-NLS-1$ //$NON-NLS-2$
							+ "' WHERE ISSUEID = " + checkinCopies.get(i).getIssueid() + " AND ORDERID = " //$NON-NLS-1$ //$NON-NLS-2$
							+ checkinCopies.get(i).getOrderid();
					try {
						result = db.updateRecord(sql);
					} catch (Exception e) {
						Logger.getLogger(CheckinWorkflow.class).error("Error in checkin process.", e); //$NON-NLS-1$
						db.rollback();
						return -1;
					}

				}
				// move to old if all is done
				boolean moveOld = true;
				int claimid = -1;
				ArrayList<Character> status = new ArrayList<Character>();

				try {
					sql = "SELECT CLAIMID FROM " + Config.getSchema() + ".CLAIMISSUE WHERE ISSUEID = "
							+ checkinCopies.get(i).getIssueid() + " AND ORDERID = " + checkinCopies.get(i).getOrderid();
					rs = db.retrieveResultSet(sql);
					if (rs.next()) {
						claimid = rs.getInt("CLAIMID"); //$NON-NLS-1$
					}
					// Released before rs is reused. The finally block releases the second result
					// set.
					db.releaseStatement(rs);

					if (claimid != -1) {
						sql = "SELECT STATUS FROM " + Config.getSchema() + ".CLAIMISSUE WHERE CLAIMID = " + claimid;
						rs = db.retrieveResultSet(sql);
						while (rs.next()) {
							status.add(rs.getString("STATUS").charAt(0)); //$NON-NLS-1$
						}

						for (int j = 0; j < status.size(); j++) {
							if (!(status.get(j) == 'c'
									|| status.get(j) == 'f')) {
								moveOld = false;
								break;
							}
						} // if all is finished, move to old

						if (moveOld) {
							sql = "UPDATE " + Config.getSchema() + ".CLAIMEVENT SET TYPE = '"
									+ 'f' + "' WHERE CLAIMID = " + claimid;

							result = db.updateRecord(sql);

							ClaimRecord record = ModelDbConnector.retrieveClaim(claimid);
							// A failed move of the completed claim rolls back everything written
							// so far and returns -1.
							boolean check = ModelDbConnector.moveCompleteCLAIM(record, db);
							if (!check) {
								db.rollback();
								return -1;
							}
						}

					}

				} catch (Exception e) {
					Logger.getLogger(CheckinWorkflow.class).error("Error in checkin process.", e); //$NON-NLS-1$
					db.rollback();
					return -1;
				} finally {
					db.releaseStatement(rs);
				}
			}

			// update issue and issuecopy
			issue.setNum_received(issue.getNum_received() + 1);

			// The copy number becomes the running received count. For example, if the issue had 2
			// receipts and two copies are checked in now, they get 3 and 4.
			checkinCopies.get(i).setStatus('a');
			checkinCopies.get(i).setShowdate(date);
			checkinCopies.get(i).setReceived(date);
			checkinCopies.get(i).setRecieved_by(LmSession.getCurrentStaff().getStaffId());
			checkinCopies.get(i).setCopy_num(issue.getNum_received());
			checkinCopies.get(i).setNote(note);
			// ITEMID is always in this column list, so the item id set above, or the copy's
			// existing value, is written with the receipt.
			ModelDbConnector.updateISSUECOPY(checkinCopies.get(i), "COPY_NUM,ITEMID,SHOWDATE,RECEIVED,RECEIVED_BY,STATUS,NOTE", //$NON-NLS-1$
					db);

		}
		// update ISSUE
		ModelDbConnector.updateISSUE(issue, "NUM_RECEIVED", db); //$NON-NLS-1$
		// renumber the copies not received
		int num = issue.getNum_received();
		// Outstanding copies are numbered straight after the received ones. For example, with 4
		// received, notReceive copies become 5 and 6.
		for (int i = 0; i < notReceive.size(); i++) {
			num = num + 1;
			notReceive.get(i).setCopy_num(num);
			ModelDbConnector.updateISSUECOPY(notReceive.get(i), "COPY_NUM", db); //$NON-NLS-1$
		}
		try {
			// Only a successful commit sets result to 0.
			db.commit();
			result = 0;
		} catch (SQLException e) {
			result = -1;
			db.rollback();
			Logger.getLogger(CheckinWorkflow.class).error("Error in checkin process.", e); //$NON-NLS-1$
		}

		return result;
	}

	/**
	 * Unreceive an issue, undo all changes made by the Checkin operation
	 * 
	 * @param issue the issue to unreceive
	 * @return int 0 on success, -1 otherwise
	 */
	public int cancelCheckin(IssueRecord issue) {
		CheckInRecord checkin = ModelDbConnector.retrieveCheckIn(issue.getChkinid(), issue.getUnit_type());
		ArrayList<IssueCopyRecord> issueCopies = new ArrayList<IssueCopyRecord>();
		issueCopies.addAll(issue.getIssuecopies());
		int copynum = 0;
		ResultSet rs = null;

		try {
			// checkin numbers received copies in receipt order, so the highest COPY_NUM with
			// status 'a' is taken as the last one received. If the query fails, the error is
			// logged and copynum stays 0.
			String sql = "SELECT MAX(COPY_NUM) AS NUM FROM " + Config.getSchema() + ".ISSUECOPY" //$NON-NLS-1$ //$NON-NLS-2$
					+ " WHERE ISSUEID = " + issue.getIssueid() + " AND STATUS = '" //$NON-NLS-1$ //$NON-NLS-2$
					+ 'a' + "'"; //$NON-NLS-1$
			rs = db.retrieveResultSet(sql);

			if (rs.next()) {
				copynum = rs.getInt("NUM"); //$NON-NLS-1$
			}
		} catch (SQLException e) {
			Logger.getLogger(CheckinWorkflow.class).error("Error in cancel checkin process.", e);
		} finally {
			db.releaseStatement(rs);
		}

		IssueCopyRecord copy = null;
		// The match is found in the local list, but the copy is taken from issue.getIssuecopies()
		// at the same index, which holds the same elements in the same order.
		for (int i = 0; i < issueCopies.size(); i++) {
			if (issueCopies.get(i).getCopy_num() == copynum) {
				// last received copy
				copy = issue.getIssuecopies().get(i);
				break;
			}
		}

		// The linked item record is not removed here. The user is told to delete it by hand.
		if (copy.getItemid() != -1) {
			Messenger.warn(shell, "Check-in",
					"'Attached item record " + copy.getItemid() + " to the issue copy record must be manually deleted");
		}

		// delete 86x holding tags
		if (issue.getNum_received() == 1 && checkin.getUpdate_holdings() == 'y') {
			// When this is the only receipt, the 86x tag inserted at check-in is removed, matched
			// on HOLDID, the tag and data starting with link.sequence. For example, link 2 and
			// sequence 5 give the prefix "2.5".
			String sf8 = issue.getLink_sf8() + "." + issue.getSeq_sf8(); //$NON-NLS-1$
			String tag = SerialUtility.getTag86xByUnitType(issue.getUnit_type());

			try {
				String sql = "DELETE FROM " + Config.getSchema() + ".HOLDTAG WHERE HOLDID = " + checkin.getHoldid() //$NON-NLS-1$ //$NON-NLS-2$
						+ " AND TAG = '" + tag + "' AND DATA LIKE '" + sf8 + "%'";
				db.updateRecord(sql);

			} catch (SQLException e) {
				Logger.getLogger(CheckinWorkflow.class).error("Error in cancel checkin process.", e);
				return -1;
			}
		}
		// retract the receipt on the issue and the copy
		issue.setNum_received(issue.getNum_received() - 1);
		ModelDbConnector.updateISSUE(issue, "NUM_RECEIVED", db); //$NON-NLS-1$

		// The copy goes back to 'e', or to 'l' once its expected date is before the system date.
		// Its show date returns to the expected date. COPY_NUM and ITEMID are not written, so both
		// keep their values.
		copy.setStatus('e');
		if (issue.getExpected().before(LmSession.getSystemDate())) {
			copy.setStatus('l');
		}

		copy.setReceived(null);
		copy.setRecieved_by(-1);
		copy.setShowdate(issue.getExpected());

		ModelDbConnector.updateISSUECOPY(copy, "STATUS,SHOWDATE,RECEIVED,RECEIVED_BY", //$NON-NLS-1$
				db);

		try {
			// As in checkin, result becomes 0 only when the commit succeeds.
			db.commit();
			result = 0;
		} catch (SQLException e) {
			result = -1;
			db.rollback();
			Logger.getLogger(CheckinWorkflow.class).error("Error in cancel checkin process.", e);
		}

		return result;
	}

	/**
	 * These four statuses are the only ones eligible for check-in. A copy in any other status,
	 * such as 'a', is skipped by checkin and is neither received nor renumbered.
	 */
	private boolean checkinStatus(char status) {
		if (status == 'e' || status == 'l'
				|| status == 'p' || status == 'c') {
			return true;
		}
		return false;
	}
}
