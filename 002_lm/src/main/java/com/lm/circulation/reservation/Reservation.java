package com.lm.circulation.reservation;

import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.LibOpen;
import com.lm.circulation.common.impl.LoanRuleManager;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.ItemRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.notice.NoticeOperator;
import com.lm.circulation.notice.PatronMsgNoticeModel;
import com.lm.circulation.notice.TextSubstituteNoticeModel;
import com.lm.circulation.reservation.common.ReservationMessages;
import com.lm.circulation.reservation.common.ReserveRecord;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.LoanRuleRecord;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This class include all the method related to RESERVATION
 */
public class Reservation {

	/**
	 * Picks the first eligible patron for the item and sends notices. The pickup notice goes only
	 * while the item is on the shelf ("h"). Cancellation notices go to every expired patron
	 * whatever the item status.
	 */
	public static ReserveRecord getFirstPatronWithNotify(int itemId) {
		ArrayList<Integer> pickCancelIds = new ArrayList<Integer>();
		ReserveRecord reserveRecord = getFirstEligiblePatron(itemId,
				pickCancelIds);

		if (reserveRecord != null) {
			String itemStatus = null;
			DbParam dbms = DbConfig.getInstance();
			String sql = "select ITEM_STATUS from "
					+ Config.getSchema()
					+ ".item where ITEMID = '" + itemId + "'";

			try {
				ResultSet rs = dbms.retrieveResultSet(sql);

				if (rs.next()) {
					itemStatus = rs.getString(1);
					if (reserveRecord.getPtnid() != -1) {
						if (itemStatus.equals("h")) {
							Reservation.notifyPickupPatron(
									reserveRecord.getPtnid(), itemId,
									1);
						}
					}
				} else {
					System.out.println("No Data: Item_Status of " + itemId);
				}
			} catch (SQLException e) {
				Logger.getLogger(Reservation.class).debug(
						"Fail to fetch Item_Status of ItemId:" + itemId, e);
				// A failed status read rolls back the pending updates made by
				// getFirstEligiblePatron. The cancellation notices below are still attempted.
				dbms.rollback();
			}

			// send notice for pick cancellation
			if (pickCancelIds.size() > 0) {
				ItemTitleRecord item = ModelDbConnector.retrieveItem(itemId);
				if (item == null) {
					Logger.getLogger(Reservation.class).error(
							"Cannot send notice.");
				} else {
					Reservation.notifyPickupPatron(pickCancelIds, item, 2);
				}
			}
		}
		return reserveRecord;
	}

	/**
	 * Get the first eligible patron in queue of an item, then roll back.
	 * 
	 * @param itemId
	 * @return The first eligible patron in queue. Return null if no
	 *         eligible patron.
	 */
	public static ReserveRecord getFirstEligiblePatronWithRollBack(int itemId,
			ArrayList<Integer> pickCancelIds) {
		ReserveRecord firstRecord = getFirstEligiblePatron(itemId,
				pickCancelIds);
		// Rolls back the last_pickup and clear_reserve updates that getFirstEligiblePatron may
		// have made. This gives a preview of the first patron that leaves no pending changes.
		DbConfig.getInstance().rollback();
		return firstRecord;
	}

	/**
	 * Get the first eligible patron in queue of an item.
	 * 
	 * @param itemId
	 * @return The first eligible patron in queue. Return null if no
	 *         eligible patron.
	 */
	public static ReserveRecord getFirstEligiblePatron(int itemId,
			ArrayList<Integer> pickCancelIds) {
		ReserveRecord record = null;
		// The string holds the first patron id, then the ids of patrons whose pickup expired,
		// comma-separated. A first entry starting with '-' means there is no eligible patron.
		String[] ptnId = getFirstPatronInQue(itemId).split(",");
		int pickupInt = -1;
		// if patron list is correct but no pickuplocid then return patron -1
		// if patron list is incorrect return patron -1
		// if patron list is correct and also pickuplocid exists, do nothing

		if (ptnId.length == 0 || (ptnId.length > 0 && ptnId[0].indexOf('-') == 0)) {
			pickupInt = -1;
		} else {
			pickupInt = Integer.parseInt(ptnId[0]);
		}
		if (pickupInt > -1) {
			ArrayList<ReserveRecord> records = ModelDbConnector
					.retrieveReserveQueue('i', pickupInt, itemId, false);
			if (records == null || records.size() <= 0) {
				Logger.getLogger(Reservation.class).debug(
						"No patron and item in queue.");
				return null;
			}

			// Since primary key is <item id> and <patron id>, get first record
			// will be correct.
			record = records.get(0);
			Logger.getLogger(Reservation.class).debug(
					"Get first patron in queue.");
		} else {
			Logger.getLogger(Reservation.class).debug("No patron in queue.");
			record = null;
		}

		// put expired patron to cancellation list
		if (ptnId.length > 1) {
			for (int i = 1; i < ptnId.length; i++) {
				if (ptnId[i] != null)
					pickCancelIds.add(Integer.parseInt(ptnId[i]));
			}
		}

		return record;
	}

	/**
	 * This method is to fetch parameters from database and send notice
	 * 
	 * @param ptnId
	 *            the patron's ID
	 * @param int itemId : The pickable item's id.
	 * @param int pickupMode - 1 : !! - pick up 2 : x - pick cancellation
	 */
	public static void notifyPickupPatron(int ptnId, int itemId, int pickupMode) {
		// Notices are sent only when a GUI exists. Display.getCurrent() returns null off the SWT
		// UI thread, so callers must be on that thread. Any exception is logged and swallowed, so
		// a failed notice never aborts the caller.
		try {
			if (Config.isHasGUI() ) {
				ItemTitleRecord item = ModelDbConnector.retrieveItem(itemId);
				PatronRecord patron = ModelDbConnector.retrievePatron(ptnId);

				LoanRuleRecord loanRuleRecord = null;
				if (item != null && patron != null && !patron.isEmpty())
					loanRuleRecord = LoanRuleManager.getRule(
							item.getItemclassid(), patron.getPtnclassid(),
							item.getLocid());

				if (loanRuleRecord != null) {
					NoticeOperator notice = new NoticeOperator(Display
							.getCurrent().getActiveShell());

					// Mode 1 sends the rule's pickup message. Any other value sends the pick
					// cancellation message.
					if (pickupMode == 1) {
						notice.sendNotice(prepareNotice(ptnId, itemId,
								loanRuleRecord.getPickup_msg(),
								new TextSubstituteNoticeModel()));
					} else {
						notice.sendNotice(prepareNotice(ptnId, itemId,
								loanRuleRecord.getPick_cncl_msg(),
								new TextSubstituteNoticeModel()));
					}
				}
			}
		} catch (Exception e) {
			Logger.getLogger(Reservation.class).error(
					"Cannot notify first patron.", e);
		}
	}

	public static void notifyPickupPatron(ReserveRecord reserveRecord) {

	}

	/**
	 * This method is to fetch parameters from database and send notice
	 * 
	 * @param pickupPtnIds
	 *            list of patron's ID
	 */
	public static void notifyPickupPatron(ArrayList<Integer> pickupPtnIds,
			ItemRecord item, int pickupMode) {
		// msgCodes is filled in the same order as pickupPtnIds, and prepareNotices pairs them by
		// index. Any exception, including one from a single patron's rule lookup, skips sending
		// the whole batch.
		try {
			// 1. get loan rule
			ArrayList<Integer> msgCodes = new ArrayList<Integer>();

			for (int i = 0; i < pickupPtnIds.size(); i++) {
				PatronRecord patron = ModelDbConnector.retrievePatron(pickupPtnIds.get(i).intValue());
				LoanRuleRecord loanRuleRecord = LoanRuleManager.getRule(
						item.getItemclassid(), patron.getPtnclassid(),
						item.getLocid());
				if (pickupMode == 1)
					msgCodes.add(loanRuleRecord.getPickup_msg());
				else
					msgCodes.add(loanRuleRecord.getPick_cncl_msg());
			}

			// 2. send notice
			NoticeOperator notice = new NoticeOperator(Display.getCurrent()
					.getActiveShell());
			notice.sendNotices(prepareNotices(pickupPtnIds, item.getItemid(),
					msgCodes, new TextSubstituteNoticeModel()));

		} catch (Exception e) {
			Logger.getLogger(Reservation.class).error(
					"Cannot notify first patron.", e);
		}
	}

	/**
	 * Returns 0 when the procedure reports status 1, and -1 on status 0 or on any exception. Any
	 * other status returns 0 without sending notices.
	 */
	public static int cancelAllPatronInQ(int itemId) {
		int result = 0;
		DbParam dbms = DbConfig.getInstance();
		try {
			int status = 0;
			List in_param = new ArrayList();
			in_param.add(new Integer(itemId));
			in_param.add(getDefaultStaffId());
			in_param.add(Config.getBranch());
			// Three out slots: slot 0 holds the patrons to notify of pickup, slot 1 the patrons to
			// notify of cancellation, slot 2 the integer status.
			List out_param = new ArrayList(0);
			out_param.add("");
			out_param.add("");
			out_param.add(new Integer(0));

			dbms.executeSP("CIRRESRV.RQ_CANCEL_FROMQ", in_param, out_param);
			status = ((Integer) out_param.get(2)).intValue();
			String stateMessage = "Cancel patrons in queue by itemid "
					+ itemId;
			if (status == 0) {
				result = -1;
				Logger.getLogger(Reservation.class).debug(
						stateMessage + " failed.");
			} else if (status == 1) {
				dbms.setSavePoint();
				Logger.getLogger(Reservation.class).debug(
						stateMessage + " pass. Continue to send notices.");
				ItemTitleRecord item = ModelDbConnector.retrieveItem(itemId);
				String ptnList = (String) out_param.get(0);
				String[] ptnIds = ptnList.split(",");
				ArrayList<Integer> pickupIds = new ArrayList<Integer>();
				ArrayList<Integer> pickupMsgs = new ArrayList<Integer>();

				for (int i = 0; i < ptnIds.length; i++) {
					// Only all-digit entries are used. Ids with no PATRON row are skipped, so
					// pickupIds and pickupMsgs stay the same length.
					if (ptnIds[i].matches("\\d+")) {
						int ptnId = Integer.parseInt(ptnIds[i].trim());
						ResultSet rs = dbms
								.retrieveResultSet("SELECT \"PTNCLASSID\" FROM "
										+ Config.getSchema()
										+ ".PATRON WHERE \"PTNID\"="
										+ ptnId);
						if (rs.next()) {
							int ptnClassId = rs.getInt("ptnclassid");
							LoanRuleRecord loanRuleRecord = LoanRuleManager
									.getRule(item.getItemclassid(), ptnClassId,
											item.getLocid());
							pickupIds.add(Integer.valueOf(ptnId));
							pickupMsgs.add(Integer.valueOf(loanRuleRecord
									.getPickup_msg()));
						}
					}
				}

				// begin send notices
				NoticeOperator notice = Config.isHasGUI() ? new NoticeOperator(Display
						.getCurrent().getActiveShell()) : null;
				if (notice != null)
					notice.sendNotices(prepareNotices(pickupIds, item.getItemid(),
							pickupMsgs, new TextSubstituteNoticeModel()));

				ArrayList<Integer> cancelIds = new ArrayList<Integer>();
				ArrayList<Integer> cancelMsgs = new ArrayList<Integer>();

				// The cancellation list may be blank. Cancellation notices use the rule's pick
				// cancellation message instead of the pickup message.
				ptnList = (String) out_param.get(1);
				if (ptnList.trim().length() > 0) {

					ptnIds = ptnList.split(",");

					for (int i = 0; i < ptnIds.length; i++) {
						if (ptnIds[i].matches("\\d+")) {
							int ptnId = Integer.parseInt(ptnIds[i].trim());
							ResultSet rs = dbms
									.retrieveResultSet("SELECT \"PTNCLASSID\" FROM "
											+ Config.getSchema()
											+ ".PATRON WHERE \"PTNID\"="
											+ ptnId);
							if (rs.next()) {
								int ptnClassId = rs.getInt("ptnclassid");
								LoanRuleRecord loanRuleRecord = LoanRuleManager
										.getRule(item.getItemclassid(),
												ptnClassId, item.getLocid());
								cancelIds.add(Integer.valueOf(ptnId));
								cancelMsgs.add(Integer.valueOf(loanRuleRecord
										.getPick_cncl_msg()));
							}
						}
					}

					// begin send notice
					if (notice != null)
						notice.sendNotices(prepareNotices(cancelIds,
							item.getItemid(), cancelMsgs,
							new TextSubstituteNoticeModel()));
				}
			}
		} catch (SQLException e) {
			result = -1;
			e.printStackTrace();
		} catch (Exception e) {
			result = -1;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the procedure's comma-separated patron list unchanged. When the first patron is
	 * valid, has a pickup location and the item status is "h", it also writes that patron's last
	 * pickup date and clears clear_reserve on the circulation record.
	 */
	private static String getFirstPatronInQue(int itemId) {
		String ptnId = "";
		int circId = -1;
		String pickuplocId = "";
		int pickup_len = -1;
		DbParam dbms = DbConfig.getInstance();
		String sql = "";

		List in_param = new ArrayList();
		try {
			in_param.add(new Integer(itemId));
			in_param.add(getDefaultStaffId());
			in_param.add(Config.getBranch());

			List out_param = new ArrayList(0);
			out_param.add(ptnId);
			out_param.add(Integer.valueOf(circId));
			out_param.add(pickuplocId);
			out_param.add(Integer.valueOf(pickup_len));

			// Check patron and item exists in reserve queue
			dbms.executeSP("CIRRESRV.GETFIRSTRQ_PICKUP", in_param, out_param);
			ptnId = out_param.get(0).toString();
			String[] ptnIds = ptnId.split(",");
			if (ptnIds.length != 0) {
				// With no eligible patron or no pickup location, the list is returned as-is and no
				// rows are updated.
				if (ptnIds[0].indexOf('-') == 0 || out_param.get(2) == null)
					return ptnId;
			} else {
				return ptnId;
			}

			// check if the item is shelf or not
			String itemStatus = null;
			sql = "select ITEM_STATUS from " + Config.getSchema()
					+ ".item where ITEMID = '" + itemId + "'";
			ResultSet rs = dbms.retrieveResultSet(sql);
			if (rs.next()) {
				itemStatus = rs.getString(1);
			} else {
				// If the item row is missing, the list is returned without setting a pickup
				// deadline.
				return ptnId;
			}
			if (itemStatus.equals("h")) // h means <in shelf>
			{
				circId = Integer.parseInt(out_param.get(1).toString());
				pickuplocId = out_param.get(2).toString();
				pickup_len = Integer.parseInt(out_param.get(3).toString());

				// The deadline is today plus pickup_len days, pushed to the next open date of the
				// pickup location.
				Calendar currentCalendar = Calendar.getInstance(Locale.US);
				currentCalendar.add(Calendar.DATE, pickup_len);
				Date lastPickupDate = currentCalendar.getTime();
				lastPickupDate = LibOpen.getNextOpenDate(lastPickupDate,
						pickuplocId);

				Calendar cal = Calendar.getInstance(Locale.US);
				cal.setTime(lastPickupDate);
				// Builds "yyyy-MM-dd HH:mm:ss". Calendar months are zero-based, so MONTH 0 gives
				// "01". Single digits are zero-padded, e.g. 5 minutes gives "05".
				String date = String.valueOf(cal.get(Calendar.YEAR)) + "-"
						+ StringOperator.fillNumberZero(String.valueOf(cal.get(Calendar.MONTH) + 1), 2)
						+ "-"
						+ StringOperator.fillNumberZero(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), 2);
				date += " "
						+ StringOperator.fillNumberZero(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)), 2)
						+ ":"
						+ StringOperator.fillNumberZero(String.valueOf(cal.get(Calendar.MINUTE)), 2)
						+ ":"
						+ StringOperator.fillNumberZero(String.valueOf(cal.get(Calendar.SECOND)), 2);

				// Only the queue row of the first patron for this item and circulation id is
				// updated.
				sql = "UPDATE " + Config.getSchema()
						+ ".RESERVEQ SET last_pickup = '" + date
						+ "' WHERE ITEMID = '" + itemId
						+ "' AND PTNID = '" + ptnIds[0]
						+ "' AND CIRCID = '" + circId + "'";
				dbms.updateRecord(sql);

				// set clear_reserve to Null
				sql = "UPDATE " + Config.getSchema()
						+ ".CIRCTRAN SET clear_reserve = NULL WHERE CIRCID = '"
						+ circId + "'";
				dbms.updateRecord(sql);
			}

		} catch (SQLException e) {
			Logger.getLogger(Reservation.class).debug(
					"Fail to execute CIRRESRV.GETFIRSTRQ_PICKUP with\n"
							+ in_param.toString(), e);
			// After a rollback, whatever list was read so far is still returned, which may be the
			// empty initial value.
			dbms.rollback();
		}
		return ptnId;
	}

	/**
	 * Returns true when nothing needs changing or the user cancels. These cases are: no patron has
	 * the item out, the rule type is not 'd', or the due date is already on or before the recall
	 * date. Returns false as soon as one of the three writes affects no rows.
	 */
	public static boolean shortenDuedate(ItemRecord item, Shell parent)
			throws SQLException {
		DbParam dbms = DbConfig.getInstance();

		PatronRecord patron = ModelDbConnector.retrievePatron(item.getItemid(),
				'o');
		if (patron == null)
			return true;
		CircTranRecord circ = ModelDbConnector.retrieveCircTran(
				item.getItemid(), patron.getPtnid(), 'o');
		LoanRuleRecord rule = LoanRuleManager.getRule(circ.getRuleid());

		// Compare item due date with expected recall date
		Calendar recallDue = Calendar.getInstance(Locale.US);
		// The recall date is the system date plus recall_len days. For example, recall_len 7 gives
		// a date a week after the system date.
		recallDue.setTimeInMillis(CircSession.getSystemDate().getTime());
		recallDue.add(Calendar.DAY_OF_YEAR, rule.getRecall_len());
		Calendar outDate = Calendar.getInstance(Locale.US);
		outDate.setTimeInMillis(item.getDue_date().getTime());
		if (rule.getType() != 'd' || outDate.compareTo(recallDue) <= 0)
			return true;
		// Reaching here means the current due date is later than the recall date. The loan still
		// runs at least min_len days from its checkout.
		outDate.setTimeInMillis(ModelDbConnector.retrieveItem(item.getItemid()).getChkOut_date().getTime());
		outDate.add(Calendar.DAY_OF_YEAR, rule.getMin_len());
		if (outDate.compareTo(recallDue) > 0)
			recallDue.setTimeInMillis(outDate.getTimeInMillis());
		// Let user select a due date if need
		int action = Messenger.showCustom(parent, SWT.ICON_QUESTION | SWT.YES
				| SWT.NO | SWT.CANCEL, CommonMessage.getString("Title.Confirm"),
				ReservationMessages.getString("ShortenDuedate"));
		// NO keeps the computed date. YES lets staff pick a date, with past dates locked and
		// library closed days taken into account.
		if (action == SWT.CANCEL)
			return true;
		else if (action == SWT.YES) {
			LmCalendar calendar = new LmCalendar(parent);
			calendar.setUseLibClose(true);
			calendar.setDate(recallDue.getTime());
			calendar.setLockPast(true);
			if (calendar.open().toString().length() > 0)
				recallDue.setTimeInMillis(calendar.getDate().getTime());
		}
		Timestamp recallDueSql = new Timestamp(recallDue.getTimeInMillis());
		// Execute the update SQL

		if (dbms.updateRecord("UPDATE " + Config.getSchema()
				+ ".ITEM SET DUE_DATE = '" + recallDueSql
				+ "' WHERE ITEMID = " + item.getItemid()) <= 0)
			return false;
		else if (dbms.updateRecord("UPDATE "
				+ Config.getSchema()
				+ ".CIRCTRAN SET DUE = '"
				+ recallDueSql
				+ "' WHERE ITEMID = "
				+ item.getItemid()
				+ " AND STATUS = 'o'") <= 0)
			return false;
		else if (dbms.updateRecord("INSERT INTO " + Config.getSchema()
				+ ".CIRCDETAIL" + "(CIRCID,DATE,CIRC_TYPE,STAFFID,BRANCHID) "
				+ "VALUES(" + circ.getCircid() + ",CURRENT_TIMESTAMP,'a'"
				+ "," + getDefaultStaffId() + ",'"
				+ Config.getBranch() + "')") <= 0)
			return false;

		// Notify the patron with the pickup message of the loan rule
		NoticeOperator notice = new NoticeOperator(parent);
		notice.sendNotice(prepareNotice(patron.getPtnid(), item.getItemid(),
				rule.getPickup_msg(), new TextSubstituteNoticeModel()));
		return true;
	}

	/**
	 * Remove patron from RESERVE_QUEUE. When tried to remove an patron from
	 * RESERVE_QUEUE, with the param level, the patron will be removed either one
	 * item-level reservation, or bib-level reservation, or location-level
	 * reservation.
	 * 
	 * If someone's reservation was cancelled and the item is held for another
	 * patron, that patron will be notified of the pick up.
	 * 
	 * @param ptnId
	 *            The patron who we want to remove.
	 * @param reservedId
	 *            The id that related to the level which has the following
	 *            value: item-level ===> itemId bib level ==> bibId location
	 *            level ==> locationId
	 * @param level
	 *            value can be 'i','b','l', which stands for item level, bib
	 *            level and location level respectively
	 * @return String of clear record list, between each cleared record they are
	 *         separated by '-'
	 */
	@Deprecated
	public static String removePatronFromQ(int ptnId, int reservedId, char level) {

		String result = "";
		DbParam dbms = DbConfig.getInstance();
		ResultSet rs = null;
		try {

			// 'i' filters on ITEMID, while 'b' and 'l' both filter on BIBID. For any other level,
			// a non-zero reservedId is treated as a CIRCID and that row is archived and deleted
			// directly. A zero reservedId selects all of the patron's queue rows with QORDER > 0.
			if (level == 'b' || level == 'i' || level == 'l') {
				if (level == 'i') // item level
				{
					rs = dbms.retrieveResultSet("SELECT DISTINCT(CIRCID) FROM "
							+ Config.getSchema()
							+ ".RESERVEQ WHERE PTNID = " + ptnId
							+ " AND ITEMID = " + reservedId
							+ " AND QORDER >0");
				} else // bib level
				{
					rs = dbms.retrieveResultSet("SELECT DISTINCT(CIRCID) FROM "
							+ Config.getSchema()
							+ ".RESERVEQ WHERE PTNID = " + ptnId
							+ " AND BIBID = " + reservedId
							+ " AND QORDER >0");
				}
			} else {
				// If reservedid is 0 that means remove patron from whole
				// reserve queue
				if (reservedId != 0)

				{
					// Backup first
					String sql = "INSERT INTO "
							+ Config.getSchema()
							+ ".OLDRESERVEQ (CIRCID, PTNID, ITEMID, BIBID, LOCID, PICKUPLOCID, "
							+ "RESERVE_DATE, LAST_PICKUP, LEVEL, NOT_WANT_AFTER, NOTE, MOVE_DATE, MOVE_REASON) "
							+ "select CIRCID, PTNID, ITEMID, BIBID, LOCID, PICKUPLOCID, "
							+ "RESERVE_DATE, LAST_PICKUP, LEVEL, NOT_WANT_AFTER, NOTE, current timestamp MOVE_DATE, "
							+ "'c' MOVE_REASON from " + Config.getSchema()
							+ ".RESERVEQ WHERE CIRCID = " + reservedId;

					// The row is copied to OLDRESERVEQ with move reason 'c' before the delete, so
					// the history keeps it. The patron's reserve count is then reduced by one.
					dbms.updateRecord(sql);

					sql = "DELETE FROM " + Config.getSchema()
							+ ".RESERVEQ WHERE CIRCID = " + reservedId;
					dbms.updateRecord(sql);

					// update patron's reserve count
					sql = "UPDATE " + Config.getSchema()
							+ ".PATRON SET CUR_RESERVE = CUR_RESERVE -1 "
							+ "WHERE PTNID = " + ptnId;

					dbms.updateRecord(sql);
					dbms.setSavePoint();
					return result;
				}

				rs = dbms.retrieveResultSet("SELECT DISTINCT(CIRCID) FROM "
						+ Config.getSchema()
						+ ".RESERVEQ WHERE PTNID = " + ptnId + " AND QORDER >0");
			}

			ArrayList circList = new ArrayList(0);
			while (rs.next()) {
				circList.add(rs.getString("CIRCID"));
			}
			int holdId = -1;
			int noneId = -1;

			if (circList.size() > 0) {
				List in_param = new ArrayList();
				List out_param = new ArrayList(0);
				String returnedResult = "";

				for (int i = 0; i < circList.size(); i++) {
					in_param.clear();
					out_param.clear();
					in_param.add(new Integer(circList.get(i).toString()));
					in_param.add(Config.getLocation());
					in_param.add(getDefaultStaffId());
					out_param.add(new String());
					dbms.executeSP("CIRRESRV.RQ_REMOVE", in_param, out_param);
					// A null out value from the procedure makes the whole call return null.
					if (out_param.get(0) == null) {
						return null;
					}
					returnedResult = out_param.get(0).toString();

					// result format example - 7,y2-9,n4
					// means ptn 7 cancel reserve return item 2, ptn 9 cancel
					// reserve

					if (returnedResult.length() != 0) {
						// Only the first entry after the first comma is read. For example, "7,y2"
						// sets holdId to 2 and "9,n4" sets noneId to 4. Across the loop, the last
						// value seen wins.
						if (returnedResult.indexOf(",") != -1) // scan to see
																// whether hold
																// exists
						{
							// get all part after first comma
							String[] items = returnedResult
									.substring(
											returnedResult.indexOf(",") + 1,
											returnedResult.length()).split(",");
							if (items.length != 0) {
								if (items[0].charAt(0) == 'y') // y means hold,
																// n means
																// clear
									holdId = Integer.parseInt(items[0]
											.substring(1));
								else
									noneId = Integer.parseInt(items[0]
											.substring(1));
							}
							// Results are joined with a trailing '-'. For example, the two results
							// above give "7,y2-9,n4-".
							result = result + returnedResult + "-"; // Rebuild
																	// string
																	// format
						} else {

							int commaIndex = returnedResult.indexOf(",");
							if ((commaIndex) != -1) {
								if (returnedResult.charAt(commaIndex + 1) == 'y') // y
																					// means
																					// hold,
																					// n
																					// means
																					// clear
									holdId = Integer
											.parseInt(returnedResult
													.substring(commaIndex + 2));
								else
									noneId = Integer.valueOf(returnedResult
											.substring(commaIndex + 2));
							}

							result = result + returnedResult + "-"; // Rebuild
																	// string
																	// format
						}

					}
				}
				// A held item takes precedence over a shelf removal warning. If the item is held
				// but no eligible patron is found, null is returned.
				if (holdId != -1 && Config.isHasGUI()) // run hold record processing
				{
					ReserveRecord firstPatron = getFirstPatronWithNotify(holdId);
					if (firstPatron == null)
						return null;
				} else if (noneId != -1) // item to be removed from shelf
				{
					// Every '?' in the message text is replaced by the item id.
					Messenger.warn(null, ReservationMessages.getString(
							"Text.RemoveFromShelf").replaceAll("\\?",
							String.valueOf(noneId)));
				}
				dbms.setSavePoint();
			} else
				result = "";
		} catch (SQLException e) {
			result = null;
			Logger.getLogger(Reservation.class).error("Error occur.", e);
		} finally {
			dbms.releaseStatement(rs);
		}
		return result;
	}

	public static int placeReserveQDB(int staffId, int ptnId, int reserveId,
			String branchId, String pickupBranchId, String locId,
			String overrideCode, char level, Timestamp notWantAfter, String note) {
		int result = -1;
		List in_para = new ArrayList(0);
		List out_para = new ArrayList(0);

		DbParam dbms = DbConfig.getInstance();
		try {
			// The parameter order must match RQ_PLACERQ's signature.
			in_para.add(new Integer(ptnId));
			in_para.add(new Integer(reserveId));
			in_para.add(branchId);
			in_para.add(pickupBranchId);
			in_para.add(locId);
			in_para.add(overrideCode);
			in_para.add(Character.toString(level));
			in_para.add(new Integer(staffId));
			in_para.add(notWantAfter); // nwa level

			if (note == null) {
				note = "";
			}
			in_para.add(note);

			out_para.add(new Integer(0));

			dbms.executeSP("CIRRESRV.RQ_PLACERQ", in_para, out_para);

			// Only a positive procedure result is returned. Zero, a negative result or an
			// SQLException all give -1.
			if ((Integer) out_para.get(0) > 0) {
				result = ((Integer) out_para.get(0)).intValue();
			}
		} catch (SQLException e) {
			Logger.getLogger(Reservation.class).error(
					"Execute RQ_PLACERQ : " + in_para + "\nOut : " + out_para,
					e);
		}
		return result;
	}

	/**
	 * update reserve order
	 * 
	 * @param ptnId
	 * @param reserveId
	 * @param level
	 * @param increment
	 * @return result of the stored procedure, -1 on error.
	 */
	public static int changeReserveOrder(int ptnId, int reserveId, char level,
			int increment) {
		Integer result = -1;
		List in_para = new ArrayList();
		List out_para = new ArrayList(0);
		try {
			DbParam dbms = DbConfig.getInstance();

			in_para.add(new Integer(ptnId));
			in_para.add(new Integer(reserveId));
			in_para.add(String.valueOf(level));
			in_para.add(new Integer(increment));
			out_para.add(new Integer(0));
			dbms.executeSP("CIRRESRV.RQ_MANAGE", in_para, out_para);
			// The procedure's value is returned unchanged, so it may be zero or negative even
			// without an exception.
			result = ((Integer) out_para.get(0)).intValue();
		} catch (SQLException e) {
			result = -1;
			Logger.getLogger(Reservation.class).error(
					"Execute RQ_MANAGE : " + in_para + "\nOut : " + out_para, e);

		}
		return result;
	}

	/**
	 * Get a time stamp which always contains the same value, 2100/1/1
	 * 00:00:00. User can use this method to generate a time stamp to specify
	 * 'always wanted' for NOT WANT AFTER field.
	 * 
	 * @return
	 */
	public static Timestamp getAlwaysWantTime() {
		Calendar cal = Calendar.getInstance(Locale.US);
		// Calendar months are zero-based, so 0 is January.
		cal.set(2100, 0, 1, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return new Timestamp(cal.getTimeInMillis());
	}

	private static PatronMsgNoticeModel prepareNotice(int patronId,
			int itemIdThatRelated, int msgCode,
			TextSubstituteNoticeModel substituteModel) {
		PatronMsgNoticeModel ptnMsgNotice = new PatronMsgNoticeModel();
		ptnMsgNotice.setPatronId(patronId);
		ptnMsgNotice.setItemId(itemIdThatRelated);
		ptnMsgNotice.setMsgCode(msgCode);
		ptnMsgNotice.setSubstituteModel(substituteModel);
		return ptnMsgNotice;
	}

	/**
	 * Null ids are skipped, but the index still advances in step with msgCodes, so codes stay
	 * paired with their patrons. msgCodes must be at least as long as pickupPtnIds. All notices
	 * share one substitute model instance.
	 */
	private static ArrayList<PatronMsgNoticeModel> prepareNotices(
			ArrayList<Integer> pickupPtnIds, int itemIdThatRelated,
			ArrayList<Integer> msgCodes, TextSubstituteNoticeModel substituteModel) {
		PatronMsgNoticeModel ptnMsgNotice;
		ArrayList<PatronMsgNoticeModel> msgs = new ArrayList<PatronMsgNoticeModel>();
		for (int i = 0; i < pickupPtnIds.size(); i++) {
			if (pickupPtnIds.get(i) == null)
				continue;
			ptnMsgNotice = new PatronMsgNoticeModel();
			ptnMsgNotice.setPatronId(pickupPtnIds.get(i).intValue());
			ptnMsgNotice.setItemId(itemIdThatRelated);
			ptnMsgNotice.setMsgCode(msgCodes.get(i).intValue());
			ptnMsgNotice.setSubstituteModel(substituteModel);
			msgs.add(ptnMsgNotice);
		}
		return msgs;
	}

	/**
	 * Without a GUI there is no staff session, so -1 is passed to the procedures as the staff id.
	 */
	private static Integer getDefaultStaffId() {
		if (Config.isHasGUI())
			return new Integer(LmSession.getCurrentStaff().getStaffId());
		else
			return new Integer(-1);
	}

}
