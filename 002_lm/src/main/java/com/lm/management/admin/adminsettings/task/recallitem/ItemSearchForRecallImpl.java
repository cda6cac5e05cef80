/*
 * Recalls a checked-out item. recallButtonClick reads the selected item's ID and location, then
 * checks the item row, the chosen staff member, the open circulation transaction and its loan
 * rule. It computes a new due date from the rule, asks for confirmation, and updates ITEM,
 * CIRCTRAN and CIRCDETAIL under one commit. After that commit it sends the patron a notice,
 * cancels the reservation queue for status 's' and refreshes the search. Widget references come
 * from the setters and must be set before use.
 */
package com.lm.management.admin.adminsettings.task.recallitem;

import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.ui.CommonSearch;
import com.lm.circulation.notice.NoticeOperator;
import com.lm.circulation.notice.PatronMsgNoticeModel;
import com.lm.circulation.notice.TextSubstituteNoticeModel;
import com.lm.circulation.reservation.Reservation;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.ItemStatusOperator;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.misc.DbNaming;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.model.LoanRuleRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class ItemSearchForRecallImpl {
	private ResourceBundle messages;
	/**
	 * Values of the selected search row, indexed by CommonSearch column constants and read on each
	 * call.
	 */
	private String[] itemSelect;
	private Button recallButton;
	private Combo staffCombo;
	private Table table;
	private Shell shell;
	private IGeneralSearch generalSearch;

	public ItemSearchForRecallImpl(Shell shell) {

		this.shell = shell;
	}

	public void setItemSelect(String[] itemSelect) {
		this.itemSelect = itemSelect;
	}

	public void setTableInstance(Table table) {
		this.table = table;
	}

	public void setRecallButtonInstance(Button recallButton) {
		this.recallButton = recallButton;
	}

	public void setStaffCombo(Combo staffCombo) {
		this.staffCombo = staffCombo;
	}

	public void setMessage(ResourceBundle messages) {
		this.messages = messages;
	}

	public void setGeneralSearchInstance(IGeneralSearch generalSearch) {
		this.generalSearch = generalSearch;
	}

	/**
	 * Each check that fails shows a message and returns before any database write, so an early
	 * exit leaves data unchanged.
	 */
	public void recallButtonClick() {
		int itemId;

		try {
			itemId = Integer.parseInt(itemSelect[CommonSearch.ITEM_COLUMN_ITEMID]);
		} catch (NumberFormatException e1) {

			String msg = "NumberFormatException on ItemSearchForRemoveNonCir";
			Logger.getLogger(this.getClass()).error(msg, e1);
			Messenger.error(shell, msg);
			return;
		}

		// A location ID shorter than three characters stops the recall with a warning.
		if (itemSelect[CommonSearch.ITEM_COLUMN_LOCID].length() < 3) {
			Messenger.warn(shell, messages.getString("error"),
					messages.getString("ItemSearchForRecall.msgBoxInvalidLocation"));
			return;
		}

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		// Starting values: ptnId -1 and the null outDate are replaced only on the path where the
		// item is out to a patron.
		char itemStatus = 'a';
		int ptnId = -1;
		Timestamp outDate = null;
		boolean isOutOfRecord = false;

		try {

			rs = db.retrieveResultSet("SELECT " + "\"REC_STATE\"," + "\"ITEM_STATUS\", " + "\"PTNID\","
					+ "\"CHKOUT_DATE\" " + "FROM " + Config.getSchema() + ".ITEM " + "WHERE " + "\"ITEMID\" = "
					+ itemId);

			if (rs.next()) {
				// A REC_STATE of 'd', like a missing row, ends in the "record was deleted" warning
				// below.
				if (rs.getString("REC_STATE").charAt(0) == 'd') {
					isOutOfRecord = true;
				} else {
					itemStatus = rs.getString("ITEM_STATUS").charAt(0);

					// Only status 'o' or 's' may be recalled, the same pair
					// checkEnableRecallButton accepts.
					if (itemStatus != 'o' && itemStatus != 's') {
						Messenger.warn(shell, messages.getString("error"),
								messages.getString("ItemSearchForRecall.msgBoxDiallowItemStatus"));
						return;
					}

					ptnId = rs.getInt("PTNID");
					// A PTNID of -1 also leads to the "record was deleted" warning.
					if (ptnId == -1) { // not out
						isOutOfRecord = true;
					} else {
						outDate = rs.getTimestamp("CHKOUT_DATE");
						if (outDate == null) {
							Messenger.warn(shell, messages.getString("error"),
									messages.getString("ItemSearchForRecall.msgBoxChkOutDateIsNull"));
							return;
						}
					}

				}

			} // if have record
			else {
				isOutOfRecord = true;
			}

		} catch (SQLException e) {
			String msg = "SQLException on check seleted item for PTNID, REC_STATE, ITEM_STATUS"
					+ " @ItemSearchForRecallImpl.recallButtonClick()";
			Logger.getLogger(this.getClass()).error(msg, e);
			Messenger.error(shell, msg);
			return;
		} finally {
			// Each query releases its result set in finally, because rs is reused by the next
			// query.
			db.releaseStatement(rs);
		}

		if (isOutOfRecord) {
			Messenger.warn(shell, messages.getString("error"),
					messages.getString("ItemSearchForRecall.msgBoxRecordWasDeleted"));
			return;
		}

		// Takes the text before " - " in an entry built by fillStaffCombo. For example, "12 -
		// First Last" gives "12".
		String staffIdStr = staffCombo.getText().split(" - ")[0]; // get
																	// staffId
																	// from
																	// combo
																	// staff
		try {

			// Checks that the chosen staff member still exists at click time.
			rs = db.retrieveResultSet(
					"SELECT * FROM " + Config.getSchema() + ".STAFF " + "WHERE " + "\"STAFFID\" = " + staffIdStr);

			if (!rs.next()) {

				Messenger.warn(shell, messages.getString("error"),
						messages.getString("ItemSearchForRecall.msgBoxStaffWasDeleted"));
				return;
			}

		} catch (SQLException e) {
			String msg = "SQLException on check selected staff is not be deleted "
					+ "@ItemSearchForRecallImpl.recallButtonClick()";
			Logger.getLogger(this.getClass()).error(msg, e);
			Messenger.error(shell, msg);
			return;
		} finally {
			db.releaseStatement(rs);
		}

		int ruleId = -1;
		int circId = -1;
		try {

			// Finds this item's transaction for this patron with a non-null DUE; only the first
			// row is used.
			rs = db.retrieveResultSet("SELECT " + "\"RULEID\"," + "\"CIRCID\"" + " FROM " + Config.getSchema()
					+ ".CIRCTRAN " + "WHERE " + "\"ITEMID\" = " + itemId + " AND " + "\"PTNID\" = " + ptnId + " AND "
					+ "\"DUE\" IS NOT NULL");

			if (rs.next()) {
				ruleId = rs.getInt("RULEID");
				circId = rs.getInt("CIRCID");
			} // if have record
			else {

				Messenger.warn(shell, messages.getString("error"),
						messages.getString("ItemSearchForRecall.msgBoxCircTranNotFound"));
				return;
			}

		} catch (SQLException e) {
			String msg = "SQLException on check seleted CIRCTRAN for RULEID"
					+ "@ItemSearchForRecallImpl.recallButtonClick()";
			Logger.getLogger(this.getClass()).error(msg, e);
			Messenger.error(shell, msg);
			return;
		} finally {
			db.releaseStatement(rs);
		}

		// ###################### CHECK LOANTYPE #############################//

		LoanRuleRow rule = CircSession.getLoanRuleSet().getRow("" + ruleId);
		// Only a loan rule of type 'd' allows a recall; any other type shows a warning.
		if (rule.getType() != 'd') {
			Messenger.warn(shell, messages.getString("error"),
					messages.getString("ItemSearchForRecall.msgBoxLoanTypeIsNotDayLoan"));
			return;
		}

		// ###################### SET NEW DUE DATE ##################################//

		// recallDueDate = NOW + node.RECALL_LEN, set to 23:59:59 of that day.
		GregorianCalendar recallDue = new GregorianCalendar();
		// Starts from the database's system time rather than the local clock.
		recallDue.setTimeInMillis(DbNaming.getSystemTimestamp().getTime());
		recallDue.set(Calendar.HOUR_OF_DAY, 23);
		recallDue.set(Calendar.MINUTE, 59);
		recallDue.set(Calendar.SECOND, 59);
		recallDue.set(Calendar.MILLISECOND, 0);
		// Example: now is 10:15 on day D with recall_len 3, giving D+3 at 23:59:59.
		recallDue.add(Calendar.DAY_OF_MONTH, rule.getRecall_len());

		// if recallDueDate < outDate + node.MIN_LEN then recallDueDate =
		// outDate + node.MIN_LEN, set to 23:59:59 of that day.
		GregorianCalendar guaranteeTime = new GregorianCalendar();
		guaranteeTime.setTimeInMillis(outDate.getTime());
		// outDate is non-null here, because a null CHKOUT_DATE returned earlier. Example: checked
		// out on D-1 with min_len 7 gives D+6, which is after D+3, so the due date becomes D+6 at
		// 23:59:59.
		guaranteeTime.add(Calendar.DAY_OF_MONTH, rule.getMin_len());
		if (guaranteeTime.after(recallDue)) {
			recallDue.setTimeInMillis(guaranteeTime.getTimeInMillis());
			recallDue.set(Calendar.HOUR_OF_DAY, 23);
			recallDue.set(Calendar.MINUTE, 59);
			recallDue.set(Calendar.SECOND, 59);
			recallDue.set(Calendar.MILLISECOND, 0);
		}

		// ###################### USER CONFIRM ##################################//

		int ans = Messenger.ask(shell, messages.getString("confirm"),
				messages.getString("ItemSearchForRecall.msgBoxConfirm") + new Timestamp(recallDue.getTimeInMillis()));
		// Any answer but Yes cancels before anything is written.
		if (ans != SWT.YES) {
			return;
		}

		// //////////////////// ATOMIC UPDATE //////////////////////////////////
		// DUE_DATE UPDATE ITEM
		// DUE UPDATE CIRCTRAN
		// ITEM_STATUS 'r' UPDATE ITEM
		// CIRC_TYPE 'e' UPDATE CIRCDETAIL
		// STAFFID UPDATE ITEM
		String recallDueStr = new Timestamp(recallDue.getTimeInMillis()).toString();

		try {

			// The three updates share a single commit below, so a failure in any one of them is
			// rolled back together with the others.
			db.updateRecord("UPDATE " + Config.getSchema() + ".ITEM SET " + "\"DUE_DATE\" = '" + recallDueStr + "', "
					+ "\"ITEM_STATUS\" = '" + 'r' + "', " + "\"STAFFID\" = " + staffIdStr + " "
					+ "WHERE " + "\"ITEMID\" = " + itemId);

			db.updateRecord("UPDATE " + Config.getSchema() + ".CIRCTRAN SET " + "\"DUE\" = '" + recallDueStr + "' "
					+ "WHERE " + "CIRCID = " + circId);

			db.updateRecord("UPDATE " + Config.getSchema() + ".CIRCDETAIL SET " + "\"CIRC_TYPE\" = '"
					+ 'e'
					+ "' "
					+ "WHERE "
					+ "CIRCID = " + circId);

			db.commit();
		} catch (SQLException e) {
			String msg = "SQLException on atomic update@ItemSearchForRecallImpl.recallButtonClick()";
			Logger.getLogger(this.getClass()).error(msg, e);
			Messenger.error(shell, msg);
			db.rollback();
			return;
		}

		// send notice
		NoticeOperator notice = new NoticeOperator(shell);
		PatronMsgNoticeModel ptnMsgNotice = new PatronMsgNoticeModel();
		ptnMsgNotice.setPatronId(ptnId);
		ptnMsgNotice.setItemId(itemId);
		ptnMsgNotice.setMsgCode(rule.getRecall_msg()); // get msgCode from
														// recall_msg of
														// the loan rule
		TextSubstituteNoticeModel subModel = new TextSubstituteNoticeModel();
		ptnMsgNotice.setSubstituteModel(subModel);
		notice.sendNotice(ptnMsgNotice);

		// The queue cancel is committed separately. If that commit fails it is rolled back and
		// logged at debug level, but the recall stays committed and completion is still reported.
		if (itemStatus == 's') {
			Reservation.cancelAllPatronInQ(itemId); // cancel all reservationQ
			try {
				DbConfig.getInstance().commit();
			} catch (SQLException e) {
				Logger.getLogger(this.getClass()).debug("Cannot complete cancel all patron in queue.");
				DbConfig.getInstance().rollback();
			}
		}

		Messenger.info(shell, messages.getString("complete"),
				messages.getString("ItemSearchForRecall.msgBoxOperationComplete"));
		// Reruns the search so the table shows the new status.
		generalSearch.search(); // refesh searchResult
	}

	public void checkEnableRecallButton() {
		/*
		 * enable recallButton only for a selected item with an allowed status
		 * and a selected staff
		 */
		if (table.getSelectionCount() == 0) {
			recallButton.setEnabled(false);

			return;
		}

		// The status character is derived from the full status text column of the selected row.
		char itemStatus = ItemStatusOperator.getItemStatusChar(
				itemSelect[CommonSearch.ITEM_COLUMN_FULL_STATUS]);
		System.out.println("@ItemStatus : " + itemStatus);
		// Needs a selected combo entry as well as non-empty combo text.
		if ((itemStatus == 'o' || itemStatus == 's') && !staffCombo.getText().equals("")
				&& staffCombo.getSelectionIndex() != -1) {
			recallButton.setEnabled(true);
		} else {
			recallButton.setEnabled(false);
		}
	}

	/**
	 * Appends one "STAFFID - FNAME LNAME" entry per STAFF row without clearing the combo first, so
	 * calling it twice duplicates entries. On SQLException, entries added before the error stay in
	 * the combo.
	 */
	public void fillStaffCombo() {

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;

		try {

			rs = db.retrieveResultSet("SELECT \"STAFFID\", \"FNAME\",\"LNAME\" FROM " + Config.getSchema() + ".STAFF ");

			while (rs.next()) {

				staffCombo.add(rs.getInt("STAFFID") + " - " + rs.getString("FNAME") + " " + rs.getString("LNAME"));
			}

		} catch (SQLException e) {
			String msg = "SQLException on fill staff combo "
					+ "@ItemSearchForItemStatusChangeCompositeImpl.fillStaffCombo()";
			Logger.getLogger(this.getClass()).error(msg, e);
			Messenger.error(shell, msg);

		} finally {
			db.releaseStatement(rs);
		}
	}
}
