/*
 * Keeps a library's reservation queues in step with circulation events, working on two tables:
 * RESERVEDENTRY holds one row per reserved title or copy with its queue count, current queue
 * position, pickup branch and status, and RESERVEQ holds each patron's place in it, keyed by
 * CIRCID and ordered by QORDER. Removal paths (cancel, expiry, checkout, pickup) lower the entry's
 * count, move its current position to the next patron, archive the patron's row in OLDRESERVEQ and
 * either close the circulation or charge a pickup-cancel fee. Pickup deadlines come from the loan
 * rule and the branch's opening hours, and patrons are told through CircNoticeOperator. Most
 * methods report 0 on success and -1 on failure rather than throwing.
 */
package com.lm.circulation.reservation;

import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.LibOpen;
import com.lm.circulation.common.impl.LoanRuleManager;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.circulation.common.model.CircDetailRecord;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.FineTranRecord;
import com.lm.circulation.common.model.ItemRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.OldReserveQRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.common.model.ReserveQRecord;
import com.lm.circulation.common.model.ReservedEntryRecord;
import com.lm.circulation.notice.CircNoticeOperator;
import com.lm.circulation.reservation.common.RentryStatusOperator;
import com.lm.circulation.reservation.common.ReserveRecord;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.BranchOperator;
import com.lm.common.dboperator.bean.LoanRuleRecord;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.notice.NoticeMsgParams;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.model.BranchRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Holds no database state of its own: methods that run SQL obtain the DbParam from
 * DbConfig.getInstance() when called and release each ResultSet after reading it, and the methods
 * call one another to share the queue logic.
 */
public class ReserveWorkflow {

	/**
	 * Loaded once per instance with a fixed US English locale; checkExpiredReserveQueue looks up
	 * its notice reasons using their English text as keys.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.circulation.reservation.message.MessagesBundle",
			new Locale("en", "US"));

	/**
	 * Level codes stored in RESERVEQ.LEVEL; bib and branch levels are handled alike throughout,
	 * identified by bibid, while item level is identified by itemid.
	 */
	public static final char RESERVE_LEVEL_NON_SPECIFIED = ' ';
	public static final char RESERVE_LEVEL_ITEM = 'i';
	public static final char RESERVE_LEVEL_BRANCH = 'l';
	public static final char RESERVE_LEVEL_BIB = 'b';
	public static final int PICKUP_CANCEL = 2;
	public static final int PICKUP = 1;
	/**
	 * Each OUTSTANDING value is a distinct single bit, so several can be combined in one int with
	 * bitwise OR and tested with AND.
	 */
	public static final int OUTSTANDING_ONSHELF_YES = 0x100;
	public static final int OUTSTANDING_ONSHELF_NO = 0x80;
	public static final int OUTSTANDING_ONSHELF_ANY = 0x40;
	public static final int OUTSTANDING_NOTWANT_PASSED = 0x02;
	public static final int OUTSTANDING_NOTWANT_NOTPASSED = 0x01;
	public static final int OUTSTANDING_NOTWANT_ALL = 0x04;
	public static final int OUTSTANDING_LASTPICKUP_PASSED = 0x10;
	public static final int OUTSTANDING_LASTPICKUP_NOTPASSED = 0x08;
	public static final int OUTSTANDING_LASTPICKUP_ALL = 0x20;
	/**
	 * The clear-shelf modes are likewise separate bits that can be combined.
	 */
	public static final int CLEARSHELF_MODE_LASTPICKUP = 0x2;
	public static final int CLEARSHELF_MODE_ALL = 0x1;



	/**
	 * Finds the RESERVEDENTRY row for the bibid/itemid pair, loads its RESERVEQ rows in QORDER
	 * order and picks one by mode: MODE_FIRSTPTN returns the row whose QORDER equals the entry's
	 * CURRENT_QORDER, MODE_SECONDPTN returns the row at list index 1. A ptnid of -1 in the result
	 * means no entry was found, -2 means the queue had no fitting row; any other mode returns an
	 * empty record. Callers test getPtnid() < 0 to catch both codes.
	 */
	public ReserveQRecord getFirstSecondPtnReserveQ(int bibid, int itemid, int mode) {
		ReserveQRecord ptnRecord = new ReserveQRecord();
		ReservedEntryRecord rEntryRecord = new ReservedEntryRecord();
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet("SELECT RENTRYID FROM "
					+ Config.getSchema() + ".RESERVEDENTRY "
					+ "WHERE BIBID="+bibid+" AND ITEMID="+itemid);

			// If several entries match the pair, each is fetched and only the last one read is
			// kept.
			while (rs.next()) {
				int rentryid = rs.getInt("RENTRYID");
				rEntryRecord = ModelDbConnector.retrieveReservedEntry(rentryid);
			}
			db.releaseStatement(rs);
		} catch (Exception e) {
			Logger.getLogger(ReserveWorkflow.class).error("Can't retrieve RentryID" , e);
		}finally {
			db.releaseStatement(rs);
		}
		// An empty entry with a zero queue count means nothing is reserved for this pair; the
		// caller gets a fresh record marked with ptnid -1.
		if (rEntryRecord.isEmpty() && (rEntryRecord.getNum_queue()==0)) {
			if (!rEntryRecord.isEmpty() && (rEntryRecord.getNum_queue()!=0)) {
				ptnRecord = null;
			} else {
				ptnRecord.setPtnid(-1);
			}
		} else {
			ArrayList<ReserveQRecord> reserveqRecords = new ArrayList<ReserveQRecord>();
			try {
				rs = db.retrieveResultSet("SELECT CIRCID FROM "
						+ Config.getSchema() + ".RESERVEQ "
						+ "WHERE RENTRYID=" + rEntryRecord.getRentryid()
						+ " ORDER BY QORDER ASC");
				// The CIRCIDs are read to the end of the result set before any ModelDbConnector
				// lookup runs for them.
				List<Integer> circids = new ArrayList<Integer>();
				while(rs.next()) {
					circids.add(rs.getInt("CIRCID"));
				}
				for (int i=0; i<circids.size(); i++) {
					ReserveQRecord record =
							ModelDbConnector.retrieveNewReserveQ(circids.get(i), rEntryRecord.getRentryid());
					reserveqRecords.add(record);
				}

				db.releaseStatement(rs);
			} catch (Exception e) {
				Logger.getLogger(ReserveWorkflow.class).error("Can't retrieve reserve queue" , e);
			}finally {
				db.releaseStatement(rs);
			}
			if (mode == RentryStatusOperator.MODE_FIRSTPTN) {
				// Returns the first row whose QORDER matches CURRENT_QORDER; each mismatch marks
				// the fallback with -2, so an unmatched queue yields -2, while an empty queue
				// skips the loop and returns the untouched default record.
				for (int i=0; i<reserveqRecords.size(); i++) {
					if (rEntryRecord.getCurrent_qorder() == reserveqRecords.get(i).getQorder()) {
						ptnRecord = reserveqRecords.get(i);
						return ptnRecord;
					} else {
						ptnRecord.setPtnid(-2);
					}
				}
			} else if (mode == RentryStatusOperator.MODE_SECONDPTN) {
				// Position, not CURRENT_QORDER, decides: with QORDERs 3, 5 and 7 the row with 5
				// comes back. Callers use this while the departing patron's row is still in
				// RESERVEQ, so index 1 is the patron after them when they head the list.
				if (reserveqRecords.size()<=1) {
					ptnRecord.setPtnid(-2);
				} else {
					ptnRecord = reserveqRecords.get(1);
				}
			}
		}
		return ptnRecord;
	}

	/**
	 * Chooses the status for an item at a branch: a branch with zero shelving length gives 'a' at
	 * once; otherwise the item gets 'b' and a SHELVING row whose SHELVED_BY time is now plus the
	 * branch's shelf length in hours, e.g. a length of 4 gives CURRENT_TIMESTAMP + 4 hour. A
	 * database error yields the space character instead.
	 */
	public char determineItemStatus(String branchid, int itemid) {
		char itemStatus = 32;
		BranchRow branchrow = BranchAndLocation.getBranchSet().getRow(branchid);
		if (branchrow.getShelf_Len() == 0) {
			itemStatus = 'a';
		} else {
			itemStatus = 'b';
			DbParam db = DbConfig.getInstance();
			try {
				// Any earlier SHELVING row for the item is deleted first, so the item ends with
				// only the freshly inserted row.
				db.updateRecord("DELETE FROM " + Config.getSchema()
						+ ".SHELVING " + "WHERE ITEMID = '" + itemid + "'");

				db.updateRecord("INSERT INTO " + Config.getSchema()
						+ ".SHELVING(ITEMID, SHELVED_BY) VALUES(" + itemid
						+ ", CURRENT_TIMESTAMP +"
						+ branchrow.getShelf_Len()+ " hour)");
			} catch (SQLException e) {
				// 32 is the space character; it is returned if either statement fails, even when
				// the delete has already run.
				itemStatus = 32;
				Logger.getLogger(ReserveWorkflow.class).error("Can't change item status of itemid : " + itemid , e);
			}
		}
		return itemStatus;
	}

	/**
	 * Removes one patron's reservation for a bib (levels 'b' and 'l') or an item (level 'i'),
	 * chosen by level and recordid. It gathers the patron's RESERVEQ rows, adjusts the affected
	 * entries, then archives the reservation through removeFromReserveQue. Returns -1 when the
	 * patron has no matching row or a step fails, otherwise 0.
	 */
	public int removeReservation(char level, int recordid, int ptnid, char reason, int invoke) {
		int chkAllNull=0;
		int chkNotNull=0;
		int chkRemoveCir=-1;
		int chkAdjust = -1;
		ReservedEntryRecord ptnReservedEntry = new ReservedEntryRecord();
		ArrayList<ReserveQRecord> ptnReserveQ = new ArrayList<ReserveQRecord>();

		DbParam db = DbConfig.getInstance();
		String sql = "";
		ResultSet rs = null;
		try {
			sql = "SELECT RQ.CIRCID,RQ.RENTRYID FROM "+Config.getSchema()+".RESERVEDENTRY RE JOIN "
					+ Config.getSchema()+".RESERVEQ RQ ON RE.RENTRYID=RQ.RENTRYID ";

			if ((level==RESERVE_LEVEL_BIB)||(level==RESERVE_LEVEL_BRANCH)) {
				sql+="WHERE BIBID= ";
			} else if (level==RESERVE_LEVEL_ITEM) {
				sql+="WHERE RE.ITEMID= ";
			}
			// Bib and branch levels match on BIBID, so one bib-level reservation can return
			// several rows, one for each entry it is queued in.
			sql+=recordid+" AND RQ.PTNID="+ptnid;
			rs = db.retrieveResultSet(sql);

			try {
				while (rs.next()) {
					ReserveQRecord record = ModelDbConnector.retrieveNewReserveQ(rs.getInt("CIRCID"), rs.getInt("RENTRYID"));
					ptnReserveQ.add(record);
				}
			} catch (SQLException e) {
				Logger.getLogger(ReserveWorkflow.class).error("Can't retrieve reserve queue " , e);
			}
			db.releaseStatement(rs);
		} catch (SQLException e) {
			Logger.getLogger(ReserveWorkflow.class).error("Can't retrieve ReserveEntry: " + sql , e );
		}finally {
			db.releaseStatement(rs);
		}
		if (ptnReserveQ.size() == 0) {
			return -1;
		} else {
			// Counts rows with and without a LAST_PICKUP; a set LAST_PICKUP means a pickup
			// deadline has already been given to this patron.
			for (int i=0; i<ptnReserveQ.size(); i++) {
				if (ptnReserveQ.get(i).getLast_pickup() == null) {
					chkAllNull++;
				} else {
					chkNotNull++;
				}
			}

			// No deadline anywhere: each entry loses this patron through adjustDeleteNonPickup,
			// which fixes counts and current positions but leaves the RESERVEQ rows for the
			// removal below.
			if (chkAllNull == ptnReserveQ.size()) {	//adjust case of non pickup
				for (int i=0; i<ptnReserveQ.size(); i++) {
					ptnReservedEntry = ModelDbConnector.retrieveReservedEntry(ptnReserveQ.get(i).getRentryid());
					chkAdjust = adjustDeleteNonPickup(ptnReserveQ.get(i), ptnReservedEntry);
					if (chkAdjust == -1) {
						return -1;
					}
				}
			} else if (chkNotNull == 1 && ptnReserveQ.size() == 1) {	//adjust case of pickup and one entry
				ptnReservedEntry = ModelDbConnector.retrieveReservedEntry(ptnReserveQ.get(0).getRentryid());
				chkAdjust = adjustDeletePickup(ptnReservedEntry, invoke);
				if (chkAdjust == -1) {
					return -1;
				}
			} else {
				Logger.getLogger(getClass()).error("Error: ReserveQRecord.Last_Pickup , they are not all null. "
						+ "PTNID:" + ptnid + ", Reserve level:"
						+ level + ", Recordid:" + recordid);
			}
			// One call is enough: removeFromReserveQue deletes every RESERVEQ row with the given
			// CIRCID, and a bib-level reservation shares its CIRCID across entries. The bibid and
			// itemid come from the last entry loaded above.
			if (chkAdjust == 0) {
				chkRemoveCir = removeFromReserveQue(ptnReserveQ.get(0).getCircid(), ptnReservedEntry.getBibid()
						, ptnReservedEntry.getItemid(), reason, invoke);
				if (chkRemoveCir == -1) {
					return -1;
				}
			}
		}

		return 0;
	}

	/**
	 * Runs the expiry checks chosen by expTypes, read as a product of primes: a multiple of 2
	 * cancels entries whose CUTOFF_DATE has passed, 3 removes reservations whose NOT_WANT_AFTER
	 * passed before pickup, 5 removes those whose LAST_PICKUP passed. For example 30 runs all
	 * three, 10 runs cutoff and last pickup, 1 runs none. An invoke of -2 covers every branch; any
	 * other value limits the checks to branchID. Returns -1 if any step failed, else 0.
	 */
	public int checkExpiredReserveQueue(int expTypes, int invoke, String branchID) {
		List<ReserveRecord> expirationReserveq = new ArrayList<ReserveRecord>();
		int notwantafter = 0;
		int error = 0;
		ResultSet rs = null;
		String sql = "";
		DbParam db = DbConfig.getInstance();

		// Entries still in status 'o', 'l' or 'r' past their cutoff have the item status reset and
		// every queued patron cancelled with reason 's'; a failure sets error to -1 but the loop
		// carries on with the next entry.
		if (expTypes%2==0) { // check case of cutoff date expired
			sql = "SELECT RENTRYID FROM " + Config.getSchema() + ".RESERVEDENTRY "
					+ "WHERE CUTOFF_DATE <= CURRENT_TIMESTAMP"
					+ " AND (RENTRY_STATUS = '" + 'o' + "' OR RENTRY_STATUS = '" + 'l' + "' OR RENTRY_STATUS = '" + 'r' + "') ";
			if (invoke != -2) {
				sql += " AND PICKUPBRANCHID = '" + escapeSqlLiteral(branchID) +"'";
			}

			try {
				rs = db.retrieveResultSet(sql);
				List<ReservedEntryRecord> expirationReservedEntry = new ArrayList<ReservedEntryRecord>();
				while(rs.next()) {
					ReservedEntryRecord rentryrecord = ModelDbConnector.retrieveReservedEntry(rs.getInt("RENTRYID"));
					expirationReservedEntry.add(rentryrecord);
				}
				db.releaseStatement(rs);

				for (int i=0; i<expirationReservedEntry.size(); i++) {
					// cancel All Patron
					if (determineItemStatusOfCancel(expirationReservedEntry.get(i).getItemid(),
							expirationReservedEntry.get(i).getRentry_status()) == -1) {
						error = -1;
					}
					int cancelError = this.cancelAllPatron(expirationReservedEntry.get(i), 's', invoke);
					if (cancelError == -1) {
						error = -1;
					}
				}
			} catch (SQLException e) {
				error = -1;
				Logger.getLogger(getClass()).error("Check expired reserve queue is error" , e );
				return error;
			}finally {
				db.releaseStatement(rs);
			}
		}

		if (expTypes%3==0) { // Check case of not want after expired
			// Only rows without a pickup deadline qualify here; they enter the shared list before
			// any last-pickup rows.
			sql = "SELECT RQ.CIRCID,RQ.PTNID,RE.ITEMID,RE.BIBID,RQ.RENTRYID,RQ.NOT_WANT_AFTER,RQ.LEVEL FROM " + Config.getSchema() + ".RESERVEQ RQ" +
					" JOIN " +	Config.getSchema() + ".RESERVEDENTRY RE ON RQ.RENTRYID = RE.RENTRYID" +
					" WHERE RQ.LAST_PICKUP IS NULL " +
					"AND RQ.NOT_WANT_AFTER <= CURRENT_TIMESTAMP";
			if (invoke != -2) {
				sql += " AND RQ.PICKUPBRANCHID = '" + escapeSqlLiteral(branchID) +"'";
			}
			try {

				rs = db.retrieveResultSet(sql);
				ArrayList<ReserveRecord> reserveRecords = ModelInitializer.setModel(rs, ReserveRecord.class);
				db.releaseStatement(rs);
				for (int i=0; i<reserveRecords.size(); i++) {
					ReserveRecord myReserve = reserveRecords.get(i);
					// notwantafter ends as the number of leading not-want-after rows in
					// expirationReserveq, which the notice step uses to pick its reason.
					notwantafter++;
					expirationReserveq.add(myReserve);
				}
			} catch (SQLException e) {
				error = -1;
				Logger.getLogger(getClass()).error("ReserveQ in case have last pick up or not wnat after is error" , e );
				return error;
			}finally {
				db.releaseStatement(rs);
			}
		}

		if (expTypes%5==0) { // Check case of Last pickup is passed
			// Rows whose pickup deadline has passed follow the not-want-after rows in the same
			// list.
			sql = "SELECT RQ.CIRCID,RQ.PTNID,RE.ITEMID,RE.BIBID,RQ.RENTRYID,RQ.LAST_PICKUP,RQ.NOT_WANT_AFTER,RQ.LEVEL FROM " + Config.getSchema() + ".RESERVEQ RQ" +
					" JOIN " +	Config.getSchema() + ".RESERVEDENTRY RE ON RQ.RENTRYID = RE.RENTRYID" +
					" WHERE RQ.LAST_PICKUP IS NOT NULL " +
					"AND RQ.LAST_PICKUP <= CURRENT_TIMESTAMP ";
			if (invoke != -2) {
				sql += " AND RQ.PICKUPBRANCHID = '" + escapeSqlLiteral(branchID) +"'";
			}
			try {
				rs = db.retrieveResultSet(sql);
				ArrayList<ReserveRecord> reserveRecords = ModelInitializer.setModel(rs, ReserveRecord.class);
				for (int i=0; i<reserveRecords.size(); i++) {
					ReserveRecord myReserve = reserveRecords.get(i);
					expirationReserveq.add(myReserve);
				}
				db.releaseStatement(rs);
			} catch (SQLException e) {
				error = -1;
				Logger.getLogger(getClass()).error("Reserve queue last pick up was passed has error and sql = " + sql , e);
				return error;
			}finally {
				db.releaseStatement(rs);
			}
		}

		// Each expired reservation is removed once per CIRCID and its patron gets a notice (type
		// 8, 'c') with the expiry date, time, reason and item title; the notice is sent whatever
		// removeReservation returns.
		if (expirationReserveq.size()>0) {	//remove the expired reservations and notify the patrons
			ArrayList<Integer> removedCircid = new ArrayList<Integer>();
			for (int i=0; i<expirationReserveq.size(); i++) {
				ReserveRecord reserveRecord = expirationReserveq.get(i);
				// A CIRCID can appear more than once, e.g. a bib-level reservation queued in
				// several entries; later copies are skipped so the patron is removed and notified
				// once.
				if (removedCircid.contains(reserveRecord.getCircid())) {
					continue;
				} else {
					// Bib and branch levels are passed to removeReservation by bibid, item level
					// by itemid.
					int recordid =0;
					if ((reserveRecord.getLevel() == RESERVE_LEVEL_BIB)
							|| (reserveRecord.getLevel() == RESERVE_LEVEL_BRANCH)) {
						recordid = reserveRecord.getBibid();
					} else {
						recordid = reserveRecord.getItemid();
					}
					removeReservation(reserveRecord.getLevel(), recordid, reserveRecord.getPtnid()
							, 's', invoke);
					removedCircid.add(reserveRecord.getCircid());

					String reason = "";
					String title = "";
					Timestamp expireDate;
					// Index order carries the reason: with 2 not-want-after rows and 3 last-pickup
					// rows, indexes 0-1 use the not-want-after date and message, 2-4 the
					// last-pickup ones.
					if (i<notwantafter) {
						expireDate = expirationReserveq.get(i).getNot_want_after();
						reason = messages.getString("Not want after is expired"); //Not want after
					} else {
						expireDate = expirationReserveq.get(i).getLast_pickup();
						reason = messages.getString("Last Pickup is expired"); //Last Pickup
					}
					String dateString = DateOperator.toDateLocaleString(expireDate);
					String timeString = DateOperator.toTimeLocaleString(expireDate);
					title = retrieveItemTitle(reserveRecord.getItemid());
					NoticeMsgParams msgParams = new NoticeMsgParams();
					msgParams.add(dateString);
					msgParams.add(timeString);
					msgParams.add(reason);
					msgParams.add(title);
					CircNoticeOperator noticeCommon = new CircNoticeOperator();
					noticeCommon.notifyPatron(expirationReserveq.get(i).getPtnid(), 8
							, 'c', msgParams, -2, expirationReserveq.get(i).getCircid()
							, reserveRecord.getItemid(), -1);
				}

			}
		}
		return error;
	}

	/**
	 * Cancels every patron queued in one entry: each RESERVEQ row is archived through
	 * removeFromReserveQue, any FINETRAN row for that patron, item and CIRCID is looked up, and
	 * the patron is sent a cancellation notice carrying that fine id (-1 if none). The entry row
	 * is then deleted. Returns -1 on the first failure, otherwise what db.updateRecord returns for
	 * the delete, so success need not be 0.
	 */
	public int cancelAllPatron(ReservedEntryRecord reservedEntryRecord, char reason, int invoked) {
		int checkError = -1;
		// The inner join with BIBBASE supplies the title for each notice, so only rows whose bib
		// has a BIBBASE row are cancelled here.
		String sql = "SELECT RQ.CIRCID,RQ.PTNID,RE.ITEMID,RE.BIBID,RQ.RENTRYID,BB.TITLE FROM " + Config.getSchema() + ".RESERVEQ RQ"
				+ " JOIN " + Config.getSchema() + ".RESERVEDENTRY RE ON RQ.RENTRYID = RE.RENTRYID"
				+ " JOIN " + Config.getSchema() + ".BIBBASE BB ON RE.BIBID = BB.BIBID"
				+ " WHERE RQ.RENTRYID =" + reservedEntryRecord.getRentryid();

		ResultSet rs = null;
		DbParam db = DbConfig.getInstance();
		try {
			rs = db.retrieveResultSet(sql);
			ArrayList<ReserveRecord> reserveRecords = ModelInitializer.setModel(rs, ReserveRecord.class);
			db.releaseStatement(rs);
			for (int i=0; i<reserveRecords.size(); i++) {
				ReserveRecord myReserve = reserveRecords.get(i);
				checkError = removeFromReserveQue(myReserve.getCircid(),myReserve.getBibid(),myReserve.getItemid(), reason, invoked);
				if (checkError == -1) {
					return -1;
				}

				// The fine lookup runs after removeFromReserveQue, which may have just charged a
				// pickup-cancel fee for this CIRCID; only the first matching FINEID is used.
				int fineid = -1;
				String query_finetran = "SELECT FINEID FROM " + Config.getSchema() + ".FINETRAN "
						+ "WHERE PTNID =" + myReserve.getPtnid() + " AND ITEMID =" +
						myReserve.getItemid() + " AND CIRCID = " + myReserve.getCircid();
				rs = db.retrieveResultSet(query_finetran);
				if (rs.next()) {
					fineid = rs.getInt("FINEID");
				}
				db.releaseStatement(rs);

				// notify the patron of the cancellation
				String date = DateOperator.toDateLocaleString(CircSession.getSystemDate());
				String time = DateOperator.toTimeLocaleString(CircSession.getSystemDate());
				NoticeMsgParams msgParams = new NoticeMsgParams();
				msgParams.add(date);
				msgParams.add(time);
				msgParams.add("Cancel");
				// The title goes into the notice on its own line, prefixed by a dash.
				msgParams.add("\n  - " + myReserve.getTitle());

				CircNoticeOperator noticeCommon = new CircNoticeOperator();
				checkError = noticeCommon.notifyPatron(myReserve.getPtnid(), 8, 'c',
						msgParams, invoked, myReserve.getCircid(), myReserve.getItemid(), fineid);

				if (checkError == -1) {
					return -1;
				}
			}
		} catch (SQLException e) {
			Logger.getLogger(ReserveWorkflow.class).error("Can't retrieve result set" , e);
			return -1;
		}finally {
			db.releaseStatement(rs);
		}
		try {
			sql = "DELETE FROM "+Config.getSchema()+".RESERVEDENTRY WHERE RENTRYID = "
					+reservedEntryRecord.getRentryid();
			return db.updateRecord(sql);
		}catch (SQLException e) {
			Logger.getLogger(ReserveWorkflow.class).error("Can't delete reservedentry by SQL : " + sql , e);
			return -1;
		}
	}

	/**
	 * Moves a reservation out of the queue when its patron checks the item out: the entry's
	 * NUM_QUEUE drops by one, the reservation is archived in OLDRESERVEQ with the given reason,
	 * the entry is handed to the next patron or deleted when the queue empties, and last the
	 * patron's RESERVEQ row is deleted. rentryrecord's queue count is updated in place from the
	 * database. Returns 0, or -1 at the first failing step.
	 */
	public int adjustCheckoutReserve(ReserveQRecord checkoutReserveQ, ReservedEntryRecord rentryrecord, char reason) {
		int update_result = 0;
		String sql = "";
		int cancel_reserve_len = -1;
		Timestamp cutoffDate = null;
		DbParam db = DbConfig.getInstance();
		int ptnId;
		int bibId;
		int itemId;
		try {
			//transfer num_queue-1
			sql = "UPDATE "+Config.getSchema()+
					".RESERVEDENTRY SET NUM_QUEUE = NUM_QUEUE-1 WHERE RENTRYID ="
					+ rentryrecord.getRentryid();
			update_result = db.updateRecord(sql);
			if (update_result < 1) {
				return -1;
			}
			// The count is re-read rather than computed locally so the branches below see the
			// value stored after the decrement.
			ReservedEntryRecord newRec =
					ModelDbConnector.retrieveReservedEntry(rentryrecord.getRentryid());
			if (newRec != null) {
				rentryrecord.setNum_queue(newRec.getNum_queue());
			} else {
				return -1;
			}

			//insert the checked out reservation into oldreserveq
			int circId = checkoutReserveQ.getCircid();
			ptnId = checkoutReserveQ.getPtnid();
			bibId = rentryrecord.getBibid();
			itemId = rentryrecord.getItemid();
			String pickupBranchId = checkoutReserveQ.getPickupBranchid();
			Timestamp reserveDate = checkoutReserveQ.getReserve_date();
			Timestamp lastPickup = checkoutReserveQ.getLast_pickup();
			char level = checkoutReserveQ.getLevel();
			Timestamp notWantAfter = checkoutReserveQ.getNot_want_after();
			String note = checkoutReserveQ.getNote();
			sql = "INSERT INTO "+Config.getSchema()+
					".OLDRESERVEQ (CIRCID,PTNID,BIBID,ITEMID,PICKUPBRANCHID,"
					+ "RESERVE_DATE,LAST_PICKUP,LEVEL,NOT_WANT_AFTER,MOVE_DATE,MOVE_REASON,NOTE)"
					+ " VALUES (" + circId + "," + ptnId + ","
					+ bibId + "," + itemId + ",'" + escapeSqlLiteral(pickupBranchId)
					+ "','" + reserveDate + "','" + lastPickup + "','" + level
					+ "','" + notWantAfter
					+ "',CURRENT_TIMESTAMP,'" + reason + "','" + escapeSqlLiteral(note) + "')";
			update_result = db.updateRecord(sql);
			if (update_result < 1) {
				return -1;
			}
		}catch (SQLException e) {
			Logger.getLogger(ReserveWorkflow.class).error("Error when insert oldreserveentry: " + sql , e );
			return -1;
		}

		// The checking-out patron's row is still in RESERVEQ here, so MODE_SECONDPTN yields the
		// patron after them when they head the list.
		if (rentryrecord.getNum_queue()>0) {
			//get new pickupbranchid and cutoff date to update status
			ReserveQRecord nextQ = getFirstSecondPtnReserveQ(bibId, itemId, RentryStatusOperator.MODE_SECONDPTN);
			if (nextQ.getPtnid() < 0) {
				return -1;
			} else {
				// The cutoff is the item's due date plus the number of days held in LMCONFIG under
				// CONFIGID 14, e.g. a due date on the 10th with VALUE 3 gives the 13th. Without
				// that row the length stays -1, one day before the due date.
				sql = "SELECT VALUE FROM " + Config.getSchema()
						+ ".LMCONFIG WHERE CONFIGID = 14";
				ResultSet rs = null;
				try {
					rs = db.retrieveResultSet(sql);
					if (rs.next()) {
						cancel_reserve_len = rs.getInt("VALUE");
					}
					db.releaseStatement(rs);
					sql = "SELECT DUE_DATE +" + cancel_reserve_len
							+ " DAY CUTOFF_DATE FROM " + Config.getSchema()
							+ ".ITEM WHERE ITEMID = " + itemId;
					rs = db.retrieveResultSet(sql);
					if (rs.next()) {
						cutoffDate = rs.getTimestamp("CUTOFF_DATE");
					}
				} catch (SQLException e) {
					Logger.getLogger(ReserveWorkflow.class).error(
							"Can't retrieve result set by SQL : " + sql , e);
				}finally {
					db.releaseStatement(rs);
				}
				//point the reserved entry at the next patron
				try {
					// The entry now points at the next patron: their pickup branch, status 'o',
					// the new cutoff and their QORDER as CURRENT_QORDER.
					sql = "UPDATE "+Config.getSchema()+".RESERVEDENTRY SET PICKUPBRANCHID = '"+escapeSqlLiteral(nextQ.getPickupBranchid())
							+ "',RENTRY_STATUS = 'o',CUTOFF_DATE = '" + DateOperator.timestamp(cutoffDate, true) + "',"
							+ "CURRENT_QORDER = " + nextQ.getQorder() + " WHERE RENTRYID ="
							+ rentryrecord.getRentryid();
					update_result = db.updateRecord(sql);
					if (update_result < 1) {
						return -1;
					}
				}catch (SQLException e) {
					Logger.getLogger(ReserveWorkflow.class).error("Can't update reservedentry by SQL : " + sql , e);
					return -1;
				}
			}
		} else if (rentryrecord.getNum_queue()==0){
			try {
				//no one left in the queue, remove the reserved entry
				sql = "DELETE FROM "+Config.getSchema()
						+".RESERVEDENTRY WHERE RENTRYID ="+rentryrecord.getRentryid();
				update_result = db.updateRecord(sql);
				if (update_result < 1) {
					return -1;
				}
			}catch (SQLException e) {
				Logger.getLogger(ReserveWorkflow.class).error("Can't delete reservedentry: " + sql , e);
				return -1;
			}
		}

		//remove the checked out patron from the queue
		try {
			// Deleting last keeps the patron's row visible to the MODE_SECONDPTN lookup above;
			// only this patron's row in this entry is removed.
			sql = "DELETE FROM "+Config.getSchema()
					+".RESERVEQ WHERE RENTRYID = "+rentryrecord.getRentryid()
					+ " AND PTNID = " + ptnId;
			update_result = db.updateRecord(sql);
			if (update_result < 1) {
				return -1;
			}
		} catch (SQLException e) {
			Logger.getLogger(ReserveWorkflow.class).error("Can't delete reserve queue: " + sql , e);
			return -1;
		}
		return 0;
	}

	/**
	 * Takes a patron who has no pickup deadline out of one entry's bookkeeping without deleting
	 * their RESERVEQ row, which the callers in this class delete afterwards. NUM_QUEUE drops by
	 * one and rentryrecord is updated in place; if others remain and the departing row was the
	 * current one, CURRENT_QORDER and, when it differs, PICKUPBRANCHID move to the next patron; if
	 * none remain, an entry tied to a copy has its item status reset and the entry is deleted.
	 * Returns 0, or -1 on any failure.
	 */
	public int adjustDeleteNonPickup(ReserveQRecord deletedReserveQ, ReservedEntryRecord rentryrecord) {
		int update_result = -1;
		String sql = "";
		DbParam db = DbConfig.getInstance();
		try {
			sql = "UPDATE " + Config.getSchema() + ".RESERVEDENTRY" +
					" SET NUM_QUEUE = NUM_QUEUE-1" +
					" WHERE RENTRYID = " + rentryrecord.getRentryid();
			update_result = db.updateRecord(sql);
			if (update_result < 1) {
				return -1;
			}
			ReservedEntryRecord newRec =
					ModelDbConnector.retrieveReservedEntry(rentryrecord.getRentryid());
			if (newRec != null) {
				rentryrecord.setNum_queue(newRec.getNum_queue());
			} else {
				return -1;
			}
		} catch (SQLException e) {
			Logger.getLogger(ReserveWorkflow.class).error(
					"Error occurs when update NUM_QUEUE of ReserveEntry: "
							+ sql
							, e);
			return -1;
		}

		if (rentryrecord.getNum_queue()>0) {
			// When a patron further back leaves, the current position stays; only losing the
			// current patron moves it. The departing row is still in RESERVEQ, so MODE_SECONDPTN
			// returns the one after it when it heads the list.
			if (deletedReserveQ.getQorder() == rentryrecord.getCurrent_qorder()) {
				ReserveQRecord nextReserveQ =
						getFirstSecondPtnReserveQ(rentryrecord.getBibid(),
								rentryrecord.getItemid(),
								RentryStatusOperator.MODE_SECONDPTN);
				if (nextReserveQ == null || nextReserveQ.getPtnid() < 0) {
					return -1;
				}
				try {
					sql = "UPDATE " + Config.getSchema() + ".RESERVEDENTRY"
							+ " SET CURRENT_QORDER = " + nextReserveQ.getQorder()
							+ " WHERE RENTRYID = " + rentryrecord.getRentryid();
					update_result = db.updateRecord(sql);
					if (update_result < 1) {
						return -1;
					}
				} catch (SQLException e) {
					Logger.getLogger(ReserveWorkflow.class).error(
							"Error occurs when update CURRENT_QORDER of ReserveEntry: "
									+ sql
									, e);
					return -1;
				}

				// The pickup branch follows the new current patron, so a patron collecting
				// elsewhere redirects the entry.
				if (!nextReserveQ.getPickupBranchid().equals(rentryrecord.getPickupbranchid())) {
					try {
						sql = "UPDATE " + Config.getSchema() + ".RESERVEDENTRY"
								+ " SET PICKUPBRANCHID = '"
								+ escapeSqlLiteral(nextReserveQ.getPickupBranchid())
								+ "' WHERE RENTRYID = "
								+ rentryrecord.getRentryid();
						update_result = db.updateRecord(sql);
						if (update_result < 1) {
							return -1;
						}
					} catch (SQLException e) {
						Logger.getLogger(ReserveWorkflow.class).error(
								"Error occurs when update PICKUPBRANCHID of ReserveEntry: "
										+ sql
										, e);
						return -1;
					}
				}
			}
		}
		if (rentryrecord.getNum_queue()==0) {
			// An itemid of -1 marks an entry not tied to a copy, which has no item status to
			// reset.
			if (rentryrecord.getItemid() != -1) {
				int error = determineItemStatusOfCancel(rentryrecord.getItemid(),
						rentryrecord.getRentry_status());

				if (error == -1) {
					return -1;
				}
			}
			try {
				sql = "DELETE FROM " + Config.getSchema() + ".RESERVEDENTRY "
						+ "WHERE RENTRYID = " + rentryrecord.getRentryid();
				update_result = db.updateRecord(sql);
				if (update_result >= 1) {
					return 0;
				} else {
					return -1;
				}
			} catch (SQLException e) {
				Logger.getLogger(ReserveWorkflow.class).error("Error occurs when delete reservedentry: " + sql , e);
				return -1;
			}
		}

		return 0;
	}

	/**
	 * Hands an entry on after the patron whose pickup deadline was running leaves. Changes are
	 * made on a clone with NUM_QUEUE lowered by one and written back in one UPDATE at the end.
	 * With patrons left, the second row by QORDER becomes current; with none left, CURRENT_QORDER
	 * becomes -1, the pickup branch is blanked and the status becomes 'e' if the item's branch was
	 * the pickup branch, else 'q'. Returns 0, or -1 when no next patron is found, the count is
	 * negative or SQL fails.
	 */
	public int adjustDeletePickup(ReservedEntryRecord myReservedEntry, int invoked) {
		DbParam db = DbConfig.getInstance();
		String sql = "";
		ReserveQRecord reserveQRecord;
		ReservedEntryRecord clonedREntry = (ReservedEntryRecord)myReservedEntry.clone();
		clonedREntry.setNum_queue(clonedREntry.getNum_queue() - 1);
		try {
			if (clonedREntry.getNum_queue() > 0) {
				reserveQRecord = this.getFirstSecondPtnReserveQ(clonedREntry.getBibid(),
						clonedREntry.getItemid(), RentryStatusOperator.MODE_SECONDPTN);

				if (reserveQRecord == null || reserveQRecord.getPtnid() < 0) {
					return -1;
				}

				clonedREntry.setCurrent_qorder(reserveQRecord.getQorder());

				// A bib- or branch-level next patron is also queued under the same CIRCID in other
				// entries; each of those rows is paired by RENTRYID order with its entry, run
				// through adjustDeleteNonPickup and then deleted, leaving the patron queued only
				// here.
				if (reserveQRecord.getLevel() == RESERVE_LEVEL_BIB
						|| reserveQRecord.getLevel() == RESERVE_LEVEL_BRANCH) {
					sql = "SELECT RE.* FROM " + Config.getSchema() + ".RESERVEQ RQ"
							+ " JOIN " + Config.getSchema() + ".RESERVEDENTRY RE"
							+ " ON RQ.RENTRYID = RE.RENTRYID"
							+ " WHERE RQ.CIRCID = "
							+ reserveQRecord.getCircid()
							+ " AND RQ.RENTRYID != "
							+ reserveQRecord.getRentryid()
							+ " ORDER BY RQ.RENTRYID";
					ResultSet rs = db.retrieveResultSet(sql);
					List rentries = ModelInitializer.setModel(rs, ReservedEntryRecord.class);
					db.releaseStatement(rs);

					if (rentries == null) {
						return -1;
					}

					sql = "SELECT RQ.* FROM " + Config.getSchema() + ".RESERVEQ RQ"
							+ " WHERE RQ.CIRCID = "
							+ reserveQRecord.getCircid()
							+ " AND RQ.RENTRYID != "
							+ reserveQRecord.getRentryid()
							+ " ORDER BY RQ.RENTRYID";
					rs = db.retrieveResultSet(sql);
					List queues = ModelInitializer.setModel(rs, ReserveQRecord.class);
					db.releaseStatement(rs);

					// The two lists are walked in step, so they must be equally long; a mismatch
					// returns -1 before any entry is touched.
					if ((queues == null) || (rentries.size() != queues.size())) {
						return -1;
					}

					for (int i = 0; i < queues.size(); i++) {
						if (adjustDeleteNonPickup((ReserveQRecord) queues.get(i),
								(ReservedEntryRecord) rentries.get(i)) != 0) {
							return -1;
						}
					}

					sql = "DELETE FROM " + Config.getSchema() + ".RESERVEQ RQ"
							+ " WHERE RQ.CIRCID = "
							+ reserveQRecord.getCircid()
							+ " AND RQ.RENTRYID != "
							+ reserveQRecord.getRentryid();
					db.updateRecord(sql);
				}

				// A different pickup branch sets status 't' and leaves the deadline unset; the
				// same branch gives the next patron a LAST_PICKUP and a ready-for-pickup notice
				// (type 7, 'p').
				if (!reserveQRecord.getPickupBranchid().equals(clonedREntry.getPickupbranchid())) {
					clonedREntry.setPickupbranchid(reserveQRecord.getPickupBranchid());
					clonedREntry.setRentry_status('t');
				} else {
					ItemTitleRecord item = ModelDbConnector.retrieveItem(clonedREntry.getItemid());
					PatronRecord patron = ModelDbConnector.retrievePatron(reserveQRecord.getPtnid());
					LoanRuleRecord loanrule = LoanRuleManager.getRule(item, patron);
					String time = "";
					Calendar cal = Calendar.getInstance(Locale.US);
					cal.setTime(CircSession.getSystemDate());

					// A day-type rule ('d') counts pickup_len days and ends at 23:59:59, e.g. 3
					// days from a Monday gives Thursday 23:59:59, after which
					// LibOpen.getNextOpenDate settles the date used. Other rule types add
					// pickup_len hours instead.
					if (loanrule.getType() == 'd') {
						cal.add(Calendar.DAY_OF_MONTH, loanrule.getPickup_len());
						cal.set(Calendar.HOUR_OF_DAY, 23);
						cal.set(Calendar.MINUTE, 59);
						cal.set(Calendar.SECOND, 59);
						cal.setTime(LibOpen.getNextOpenDate(cal.getTime(), clonedREntry.getPickupbranchid()));
						time = DateOperator.timestamp(cal.getTime(), true);
					} else {
						cal.add(Calendar.HOUR_OF_DAY, loanrule.getPickup_len());

						// If the branch is open at the computed time it stands; e.g. 4 hours after
						// 16:00 gives 20:00 when the branch is open then.
						if (LibOpen.isOpen(clonedREntry.getPickupbranchid(),
								cal.getTime(),
								cal.get(Calendar.HOUR_OF_DAY),
								cal.get(Calendar.MINUTE))) {
							time = DateOperator.timestamp(cal.getTime(), true);
						} else {
							cal.setTime(LibOpen.getNextOpenDate(cal.getTime(), clonedREntry.getPickupbranchid()));
							// date part of the next open day with its opening hour
							time = DateOperator.timestamp(cal.getTime(), true);
							// The cut relies on the timestamp string separating date and time with
							// a space.
							time = time.substring(0, time.indexOf(' ')) + " "
									+ LibOpen.getNextOpenHour(cal.getTime(), clonedREntry.getPickupbranchid());
						}
					}

					sql = "UPDATE " + Config.getSchema() + ".RESERVEQ" + " SET LAST_PICKUP = '" + time + "'";
					sql += " WHERE RENTRYID =" + reserveQRecord.getRentryid()
							+ " AND PTNID =" + reserveQRecord.getPtnid();
					db.updateRecord(sql);
					// The row is re-read so the notice shows LAST_PICKUP as the database stored
					// it.
					reserveQRecord = ModelDbConnector.retrieveNewReserveQ(
							reserveQRecord.getCircid(), reserveQRecord.getRentryid());

					NoticeMsgParams msgParams = new NoticeMsgParams();
					msgParams.add(item.getTitle());
					msgParams.add(BranchOperator.getDescription(reserveQRecord.getPickupBranchid()));
					msgParams.add(DateOperator.toDateLocaleString(reserveQRecord.getLast_pickup()));
					msgParams.add(DateOperator.toTimeLocaleString(reserveQRecord.getLast_pickup()));

					CircNoticeOperator noticeCommon = new CircNoticeOperator();
					noticeCommon.notifyPatron(reserveQRecord.getPtnid(), 7,
							'p', msgParams, invoked, reserveQRecord.getCircid(),
							clonedREntry.getItemid(), -1);
				}
			} else if (clonedREntry.getNum_queue() == 0) {
				clonedREntry.setCurrent_qorder(-1);
				if (clonedREntry.getItembranchid().equals(clonedREntry.getPickupbranchid())) {
					clonedREntry.setRentry_status('e');
				} else {
					clonedREntry.setRentry_status('q');
				}
				clonedREntry.setPickupbranchid("");
			} else {
				return -1;
			}

			// One UPDATE writes back every field the clone may have changed, whichever branch ran
			// above.
			sql = "UPDATE " + Config.getSchema() + ".RESERVEDENTRY"
					+ " SET PICKUPBRANCHID = '" + escapeSqlLiteral(clonedREntry.getPickupbranchid()) + "'"
					+ ", RENTRY_STATUS = '" + clonedREntry.getRentry_status() + "'"
					+ ", CURRENT_QORDER = " + clonedREntry.getCurrent_qorder()
					+ ", NUM_QUEUE = " + clonedREntry.getNum_queue()
					+ " WHERE RENTRYID = " + clonedREntry.getRentryid();

			db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("sql : " , e);
			return -1;
		}
		return 0;
	}

	/**
	 * Convenience form: looks up the reservation by CIRCID, then its entry, to supply the bibid
	 * and itemid.
	 */
	public int removeFromReserveQue(int circid, char reason, int invoke) {
		ReserveQRecord reserve = ModelDbConnector.retrieveNewReserveQ(circid);
		ReservedEntryRecord rentry = ModelDbConnector.retrieveReservedEntry(reserve.getRentryid());
		int itemid = rentry.getItemid();
		int bibid = rentry.getBibid();
		return removeFromReserveQue(circid, bibid, itemid, reason, invoke);
	}

	/**
	 * Archives one reservation and closes its circulation. The RESERVEQ rows with this CIRCID are
	 * deleted, a CIRCDETAIL row is added, the patron's CUR_RESERVE drops by one, and the loan
	 * rule's pick-cancel fine decides the rest: a zero fee marks the CIRCTRAN 'c' and passes it to
	 * moveCompleteCIRC, a positive fee adds to OWED, writes a FINETRAN charge of type 'r' and
	 * marks the CIRCTRAN 'p'. The OLDRESERVEQ row and patron update come last. Returns 0, or -1 at
	 * the first failed write after the delete.
	 */
	public int removeFromReserveQue(int circid, int bibid, int itemid, char reason, int invoke) {
		boolean check = true;
		OldReserveQRecord oldQ = new OldReserveQRecord();
		ReserveQRecord reserveQ = ModelDbConnector.retrieveNewReserveQ(circid);
		// The archive record is filled before the delete below removes the source row.
		oldQ.setCircid(reserveQ.getCircid());
		oldQ.setPtnid(reserveQ.getPtnid());
		oldQ.setPickupbranchid(reserveQ.getPickupBranchid());
		oldQ.setReserve_date(reserveQ.getReserve_date());
		oldQ.setLast_pickup(reserveQ.getLast_pickup());
		oldQ.setLevel(reserveQ.getLevel());
		oldQ.setNot_want_after(reserveQ.getNot_want_after());
		oldQ.setNote(reserveQ.getNote());
		oldQ.setBibid(bibid);

		// Only item-level reservations keep the itemid in the archive; bib and branch levels store
		// -1.
		if (oldQ.getLevel() == RESERVE_LEVEL_ITEM) {
			oldQ.setItemid(itemid);
		} else {
			oldQ.setItemid(-1);
		}

		// Only 'c', 'p' and 's' are copied as the move reason; any other reason leaves the archive
		// record's default.
		if (reason == 'c') {
			oldQ.setMove_reason('c');
		} else if (reason == 'p') {
			oldQ.setMove_reason('p');
		} else if (reason == 's') {
			oldQ.setMove_reason('s');
		}

		oldQ.setMove_date(this.convertDate(LmSession.getSystemDate()));

		DbParam db = DbConfig.getInstance();
		String sql = "";
		try {
			// Deletes the patron's rows in every entry sharing this CIRCID; a failure is only
			// logged and the method goes on.
			sql = "DELETE FROM " + Config.getSchema() + ".RESERVEQ " + "WHERE CIRCID = "
					+ circid;
			db.updateRecord(sql);
		} catch (SQLException e) {
			Logger.getLogger(ReserveWorkflow.class).error("SQL : " + sql, e);
		}

		PatronRecord patron = ModelDbConnector.retrievePatron(oldQ.getPtnid());
		// The lowered count is held in the record and saved by the final updatePatron.
		int cur_reserve = patron.getCur_reserve() - 1;
		patron.setCur_reserve(cur_reserve);

		CircTranRecord circ = ModelDbConnector.retrieveCircTran(circid);

		CircDetailRecord detail = new CircDetailRecord();
		detail.setBranchid(Config.getBranch());
		detail.setCircid(circid);
		detail.setDate(this.convertDate(LmSession.getSystemDate()));
		// invoke -1 records circ type 'w', -2 and -3 record 'y'; other values leave the type
		// unset.
		if (invoke == -1) {
			detail.setCirc_type('w');
		} else if ((invoke == -2)
				|| (invoke == -3)) {
			detail.setCirc_type('y');
		}
		detail.setStaffid(LmSession.getCurrentStaff().getStaffId());

		check = ModelDbConnector.insertCIRCDETAIL(detail, "CIRCID,DATE,CIRC_TYPE,STAFFID,BRANCHID", db);

		if (!check) {
			Logger.getLogger(getClass()).error(
					"Error: Cannot insert SQL, " + "CIRCDETAIL CIRCID : "
							+ detail.getCircid() + " CIRC_TYPE: "
							+ detail.getCirc_type());
			return -1;
		}

		// A missing rule counts as no fee.
		LoanRuleRecord rule = LoanRuleManager.getRule(circ.getRuleid());
		double pickCnclFee = 0.0;
		if (rule != null) {
			pickCnclFee = rule.getPick_cncl_fine();
		}

		if (pickCnclFee == 0.0) {
			circ.setStatus('c');
			check = ModelDbConnector.moveCompleteCIRC(circ, db);
			if (!check) {
				Logger.getLogger(getClass()).error(
						"Error: Cannot update SQL, " + "cannot move complete CIRC to OLDCIRC, "
						+ "CIRCID: " + circ.getCircid());
				return -1;
			}
		}

		// Example: OWED 1.50 with a fee of 0.50 becomes 2.00, and the FINETRAN row carries 0.50 as
		// fine, amount and unpaid balance.
		if (pickCnclFee > 0.0) {
			double total = patron.getOwed() + pickCnclFee;
			patron.setOwed(total);
			circ.setStatus('p');

			FineTranRecord fine = new FineTranRecord();
			ItemRecord item = ModelDbConnector.retrieveItem(circ.getItemid());
			fine.setLocid(item.getLocid());
			fine.setPtnid(circ.getPtnid());
			fine.setItemid(circ.getItemid());
			fine.setCircid(circ.getCircid());
			fine.setDate(convertDate(LmSession.getSystemDate()));
			fine.setFine(pickCnclFee);
			fine.setCharge_type('r');
			fine.setAmt(pickCnclFee);
			fine.setUnpaid(pickCnclFee);

			check = ModelDbConnector.insertFINETRAN(fine, "LOCID,PTNID,"
					+ "ITEMID,CIRCID,DATE,FINE,CHARGE_TYPE,AMT,UNPAID",db);
			if (!check) {
				Logger.getLogger(getClass()).error(
						"Error: Cannot insert SQL, " + "FINETRAN FINEID: "
								+ fine.getFineid());
				return -1;
			}
			check = ModelDbConnector.updateCIRCTRAN(circ, "STATUS", db);
			if (!check) {
				Logger.getLogger(getClass()).error(
						"Error: Cannot update SQL, " + "CIRCTRAN CIRCID: "
								+ circ.getCircid());
				return -1;
			}
		}
		check = ModelDbConnector.insertOLDRESERVEQ(oldQ,"CIRCID"
				+ ",PTNID,BIBID,ITEMID,PICKUPBRANCHID,RESERVE_DATE,"
				+ "LAST_PICKUP,LEVEL,NOT_WANT_AFTER,MOVE_DATE,"
				+ "MOVE_REASON,NOTE",db);

		if (!check) {
			Logger.getLogger(getClass()).error(
					"Error: Cannot insert SQL, " + "OLDRESERVEQ CIRCID: "
							+ oldQ.getCircid());
			return -1;
		}
		check = ModelDbConnector.updatePatron(patron, "CUR_RESERVE,OWED",db);
		if (!check) {
			Logger.getLogger(getClass()).error(
					"Error: Cannot update SQL, " + "PATRON PTNID: "
							+ patron.getPtnid());
			return -1;
		}
		return 0;
	}

	/**
	 * Routes a reserved item to its first waiting patron. A bib- or branch-level reservation is
	 * first withdrawn from the other entries sharing its CIRCID. If the entry's pickup branch is
	 * this desk's branch (Config.getBranch()), the item becomes 'h', the entry 's', and the patron
	 * gets a LAST_PICKUP from the loan rule and a pickup notice; otherwise the item becomes 'j'
	 * and the entry 't'. The chosen item status is also set on itemtitlerecord. Returns -1 on
	 * failure, otherwise 0 or the notice result.
	 */
	public int putPreviouslyReservedItemToProperReserveShelf(ItemTitleRecord itemtitlerecord,
			LoanRuleRecord loanrulerecord) {
		int pickupLen = loanrulerecord.getPickup_len();
		int type = loanrulerecord.getType();
		int bibid = itemtitlerecord.getBibid();
		int itemid = itemtitlerecord.getItemid();
		int error = 0;
		Timestamp lastpickup = null;
		String branch = null;
		String title = null;
		ReserveQRecord reserveQRecord = new ReserveQRecord();
		ReservedEntryRecord rentryRecord = new ReservedEntryRecord();
		String sql_remove = "";
		String sql_itemStatus = "";
		String sql_rEntryStatus = "";
		String sql_lastPickup = "";
		String sql_selecttime = "";
		String time = "";
		DbParam db = DbConfig.getInstance();
		reserveQRecord = getFirstSecondPtnReserveQ(bibid, itemid,
				RentryStatusOperator.MODE_FIRSTPTN);
		rentryRecord = ModelDbConnector.retrieveReservedEntry(reserveQRecord
				.getRentryid());
		int rentryid = rentryRecord.getRentryid();
		int circid = reserveQRecord.getCircid();
		int ptnid = reserveQRecord.getPtnid();
		String pickupBranchId = rentryRecord.getPickupbranchid();

		// Other entries holding this patron's CIRCID are each adjusted, then their RESERVEQ rows
		// deleted in one statement, so the patron stays queued only in the entry being served. The
		// two lists are paired by position and must be the same length.
		if (reserveQRecord.getLevel() != RESERVE_LEVEL_ITEM) {
			ArrayList<ReserveRecord> qs = ModelDbConnector
					.retrieveReserveQueueButNot(reserveQRecord.getCircid(),
							reserveQRecord.getRentryid());
			ArrayList<ReservedEntryRecord> res = ModelDbConnector
					.retrieveReservedEntryButNot(rentryRecord.getRentryid());
			if (qs == null || res == null) {
				return -1;
			}
			if (qs.size() != res.size()) {
				return -1;
			}
			for (int i = 0; i < qs.size(); i++) {
				if (adjustDeleteNonPickup(qs.get(i), res.get(i)) == -1) {
					return -1;
				}
			}
			sql_remove = "DELETE FROM " + Config.getSchema()
					+ ".RESERVEQ" + " WHERE CIRCID = " + circid
					+ " AND RENTRYID != " + rentryid;
			try {
				db.updateRecord(sql_remove);
			} catch (SQLException e) {
				error = -1;
				db.rollback();
				Logger.getLogger(ReserveWorkflow.class).error(
						"Error occur when removing other reserve entries "
								+ "in same circid (not item level) : "
								+ sql_remove, e);
				return error;
			}
		}
		char item_status = 'h';
		if (pickupBranchId.equals(Config.getBranch())) {
			item_status = 'h';
			ResultSet rs = null;
			try {
				sql_itemStatus = "UPDATE " + Config.getSchema() + ".ITEM SET"
						+ " ITEM_STATUS = '" + item_status + "'"
						+ " WHERE ITEMID = " + itemid;
				sql_rEntryStatus = "UPDATE " + Config.getSchema() + ".RESERVEDENTRY SET"
						+ " RENTRY_STATUS = '" + 's'
						+ "'"
						+ " WHERE RENTRYID = " + rentryid;
				Calendar cal = Calendar.getInstance(Locale.US);
				cal.setTime(CircSession.getSystemDate());

				// 100 is the char code of 'd', so this is the same day-type test
				// adjustDeletePickup makes: pickup_len days ending 23:59:59 and settled by
				// LibOpen.getNextOpenDate; other types add pickup_len hours.
				if (type == 100) {
					cal.add(Calendar.DAY_OF_MONTH, pickupLen);
					cal.set(Calendar.HOUR_OF_DAY, 23);
					cal.set(Calendar.MINUTE, 59);
					cal.set(Calendar.SECOND, 59);
					cal.setTime(LibOpen.getNextOpenDate(cal.getTime(),
							pickupBranchId));
					time = DateOperator.timestamp(cal.getTime(), true);
				} else {
					cal.add(Calendar.HOUR_OF_DAY, pickupLen);

					if (LibOpen.isOpen(pickupBranchId, cal.getTime(),
							cal.get(Calendar.HOUR_OF_DAY),
							cal.get(Calendar.MINUTE))) {
						time = DateOperator.timestamp(cal.getTime(), true);
					} else {
						cal.setTime(LibOpen.getNextOpenDate(cal.getTime(),
								pickupBranchId));
						// date part of the next open day with its opening hour
						time = DateOperator.timestamp(cal.getTime(), true);
						time = time.substring(0, time.indexOf(' ')) + " "
								+ LibOpen.getNextOpenHour(cal.getTime(),
								pickupBranchId);
					}
				}
				sql_lastPickup = "UPDATE " + Config.getSchema() + ".RESERVEQ"
						+ " SET LAST_PICKUP = '" + time + "'"
						+ " WHERE CIRCID = " + circid;

				// The three updates run once the deadline is known; LAST_PICKUP is then read back
				// so the notice shows the stored value.
				db.updateRecord(sql_itemStatus);
				db.updateRecord(sql_rEntryStatus);
				db.updateRecord(sql_lastPickup);

				sql_selecttime = "SELECT LAST_PICKUP FROM " + Config.getSchema()
						+ ".RESERVEQ WHERE CIRCID = " + circid;
				rs = db.retrieveResultSet(sql_selecttime);
				if (rs != null && rs.next()) {
					lastpickup = rs.getTimestamp(1);
				}

			} catch (SQLException e) {
				error = -1;
				db.rollback();
				Logger.getLogger(ReserveWorkflow.class).error(
						"error in current circ desk branchid case ", e);
				return error;
			} finally {
				db.releaseStatement(rs);
			}
			// notify the patron that the item is ready for pickup
			title = this.retrieveItemTitle(itemid);
			branch = reserveQRecord.getPickupBranchid();
			NoticeMsgParams msgParams = new NoticeMsgParams();
			msgParams.add(title);
			msgParams.add(BranchOperator.getDescription(branch));
			msgParams.add(DateOperator.toDateLocaleString(lastpickup));
			msgParams.add(DateOperator.toTimeLocaleString(lastpickup));

			CircNoticeOperator noticeCommon = new CircNoticeOperator();
			// The notice is sent with invoke -3 and its result becomes the method's return value.
			error = noticeCommon.notifyPatron(ptnid,
					7, 'p',
					msgParams, -3, circid, itemid, -1);
		} else {
			// Pickup elsewhere: no deadline is set and no notice is sent here.
			item_status = 'j';
			sql_itemStatus = "UPDATE " + Config.getSchema() + ".ITEM SET"
					+ " ITEM_STATUS = '" + item_status + "'"
					+ " WHERE ITEMID = " + itemid;
			sql_rEntryStatus = "UPDATE " + Config.getSchema() + ".RESERVEDENTRY SET"
					+ " RENTRY_STATUS = '" + 't'
					+ "'"
					+ " WHERE RENTRYID = " + rentryid;
			try {
				db.updateRecord(sql_itemStatus);
				db.updateRecord(sql_rEntryStatus);

			} catch (SQLException e) {
				error = -1;
				Logger
						.getLogger(ReserveWorkflow.class)
						.error(
								"error when change item status to in transit to hold shelf ",
								e);
				return error;
			}
		}
		itemtitlerecord.setItem_status(item_status);
		return error;

	}

	/**
	 * Calls the stored procedure CIRRESRV.DETERMINE_ITEMSTATUS_OF_RESERVING with the item id and
	 * status character. A non-zero return from executeSP is passed back as is; otherwise the
	 * procedure's single integer out parameter is returned. SQL errors give -1.
	 */
	public int determineItemStatusOfReserving(int itemID,
			char current_itemStatus) {
		int error = 0;
		DbParam db = DbConfig.getInstance();
		List in_para = new ArrayList(2);
		List out_para = new ArrayList(1);
		try {
			in_para.add(new Integer(itemID));
			in_para.add(Character.toString(current_itemStatus));
			out_para.add(new Integer(0));
			error = db
					.executeSP("CIRRESRV.DETERMINE_ITEMSTATUS_OF_RESERVING",
							in_para, out_para);
			if (error == 0) {
				error = ((Integer) out_para.get(0)).intValue();
			}
		} catch (SQLException e) {
			error = -1;
			Logger.getLogger(getClass()).error(
					"CIRRESRV.DETERMINE_ITEMSTATUS_OF_RESERVING : "
							+ in_para + "\n" + "Out : " + out_para, e);
		}
		return error;
	}

	/**
	 * Same calling pattern for CIRRESRV.DETERMINE_ITEMSTATUS_OF_CANCEL, except that executeSP's
	 * own return is not consulted and the out parameter is returned as it stands; callers treat -1
	 * as failure.
	 */
	public int determineItemStatusOfCancel(int itemID, char rentryStatus) {
		int error = 0;
		DbParam db = DbConfig.getInstance();
		List in_para = new ArrayList(2);
		List out_para = new ArrayList(1);
		try {
			in_para.add(new Integer(itemID));
			in_para.add(Character.toString(rentryStatus));
			out_para.add(new Integer(0));
			db.executeSP("CIRRESRV.DETERMINE_ITEMSTATUS_OF_CANCEL", in_para,
					out_para);
			error = ((Integer) out_para.get(0)).intValue();

		} catch (SQLException e) {
			error = -1;
			Logger.getLogger(getClass()).error(
					"CIRRESRV.DETERMINE_ITEMSTATUS_OF_CANCEL : "
							+ in_para + "\n" + "Out : " + out_para, e);
		}
		return error;
	}

	/**
	 * Returns the bib title for an item through BIBITEM and BIBBASE; an itemId of -1 skips the
	 * query, and a missing row or SQL error yields an empty string.
	 */
	public String retrieveItemTitle(int itemId) {
		String title = "";
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		if (itemId != -1) {
			try {
				rs = db.retrieveResultSet("SELECT TITLE FROM " + Config.getSchema() + ".BIBITEM t1 "
						+ "INNER JOIN " + Config.getSchema() + ".BIBBASE t2 "
						+ "ON t1.BIBID=t2.BIBID WHERE t1.ITEMID=" + itemId);

				if (rs.next()) {
					// JDBC matches column labels case-insensitively, so the lower-case name finds
					// TITLE.
					title = rs.getString("title");
				}
			} catch (SQLException e) {
				Logger.getLogger(getClass()).error("SQLException on SELECT FROM BIBBASE to retreive item's title"
						+ " @Notice.retrievePatronDetail()",e);
			}finally {
				db.releaseStatement(rs);
			}
		}

		return title;
	}

	/**
	 * Wraps the date's millisecond value in a Timestamp for the JDBC-backed record fields.
	 */
	private Timestamp convertDate(Date date){
		Timestamp timeStampDate = new Timestamp(date.getTime());
		return timeStampDate;
	}

	// doubles single quotes so the value can sit inside an SQL string literal
	private static String escapeSqlLiteral(String value) {
		// A null stays null; e.g. it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Attaches a newly available copy to a waiting bib-level entry. The item must exist, belong to
	 * bibid and have ITEM_STATUS 'a', else -1. The first entry for the bib with ITEMID -1 and
	 * status 'r' gets this itemid, the item's branch and status 'l'. Returns 1 both when no such
	 * entry exists and after a successful update, -1 otherwise.
	 */
	public int addNewItemToQueue(int itemid, int bibid) {
		DbParam db = DbConfig.getInstance();
		String sql = "";
		ResultSet rs = null;
		try {
			String item_branchid = "   ";
			// The item's branch id is the first three characters of its LOCID, e.g. a LOCID
			// starting ABC gives ABC.
			sql = "SELECT BIBID,ITEM_STATUS,SUBSTR(LOCID,1,3) ITEM_BRANCHID FROM " + Config.getSchema() + ".ITEM "
					+ "WHERE ITEMID = " + itemid;
			rs = db.retrieveResultSet(sql);
			if (rs.next()) {
				// A stored BIBID of -1 is rejected even when bibid is -1 too.
				if ((rs.getInt("BIBID") == -1
						|| rs.getInt("BIBID") != bibid)
						|| rs.getString("ITEM_STATUS").charAt(0) != 'a') {
					return -1;
				} else {
					item_branchid = rs.getString("ITEM_BRANCHID");
				}
			} else {
				return -1;
			}

			db.releaseStatement(rs);

			sql = "SELECT " + ModelInitializer.RESERVEDENTRY_METADATA.getColumnSelect() + " FROM "
					+ Config.getSchema() + ".RESERVEDENTRY " + "WHERE BIBID = "
					+ bibid + " AND " + "ITEMID = -1"
					+ " AND RENTRY_STATUS = 'r'";
			rs = db.retrieveResultSet(sql);
			List list = ModelInitializer
					.setModel(rs, ReservedEntryRecord.class);
			db.releaseStatement(rs);
			if (list == null || list.size() <= 0) {
				return 1;
			} else {
				ReservedEntryRecord record = (ReservedEntryRecord) list.get(0);
				sql = "UPDATE " + Config.getSchema() + ".RESERVEDENTRY SET " + "ITEMID = "
						+ itemid + ", " + "ITEMBRANCHID = '" + escapeSqlLiteral(item_branchid)
						+ "'" + ",RENTRY_STATUS = 'l' "
						+ "WHERE RENTRYID = " + record.getRentryid();
				if (db.updateRecord(sql) <= 0) {
					return -1;
				}
			}
		} catch (SQLException e) {
			// Errors here are logged at info level and returned as -1.
			Logger.getLogger(ReserveWorkflow.class).info("SQL :" + sql, e);
			return -1;
		}finally {
			db.releaseStatement(rs);
		}

		return 1;
	}

	/**
	 * Returns the first item-level queue row, in the order ModelDbConnector supplies, that has a
	 * QORDER other than -1 and a LAST_PICKUP, meaning a pickup deadline is running; an empty
	 * ReserveRecord when none qualifies and null when the queue can't be read.
	 */
	public static ReserveRecord getFirstPickup(int itemId) {
		ArrayList<ReserveRecord> reservedQ = ModelDbConnector
				.retrieveReserveQueue('i', -1, itemId, false);
		if (reservedQ == null) {
			return null;
		}
		for (int i = 0; i < reservedQ.size(); i++) {
			ReserveRecord record = reservedQ.get(i);
			if (record.getQorder() != -1 && record.getLast_pickup() != null) {
				reservedQ.clear();
				return record;
			}
		}

		return new ReserveRecord();
	}

	/**
	 * Counts queue rows for the item's entries that still await a pickup deadline: no LAST_PICKUP,
	 * a NOT_WANT_AFTER still in the future and a QORDER other than -1. Rows with a null
	 * NOT_WANT_AFTER fail the SQL comparison and are not counted. Returns -1 if the query fails.
	 */
	public static int getNumberOfNotPickupQ(int itemId) {
		int result = -1;
		DbParam dbms = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = dbms.retrieveResultSet("SELECT COUNT(RQ.QORDER) FROM " + Config.getSchema()
					+ ".RESERVEQ RQ JOIN " + Config.getSchema() + ".RESERVEDENTRY RE "
					+ "ON RE.RENTRYID=RQ.RENTRYID " + "WHERE RE.ITEMID ="
					+ itemId + " AND RQ.LAST_PICKUP IS NULL "
					+ "AND RQ.NOT_WANT_AFTER > CURRENT_TIMESTAMP AND "
					+ "RQ.QORDER <> -1");
			rs.next();
			result = rs.getInt(1);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			dbms.releaseStatement(rs);
		}
		return result;
	}
}
