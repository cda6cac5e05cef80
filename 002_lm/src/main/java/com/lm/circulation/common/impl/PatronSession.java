/*
 * Loads one patron's circulation state into a PatronSessionRecord that is held in static fields
 * shared by every caller. startSession must run first, because it creates the shared session and
 * the db handle that loadPatronToRecord and retrievePatron use; getPatronId fetches its own
 * handle. A load calls the stored procedure CIRCMMON.PTN_S_LOAD once and walks its chained result
 * sets through centralResultSet: the patron, then an optional patron class, then six related
 * lists. Fines are then linked to titles and payments, and items are sorted into checked-out and
 * reserved lists. The static loaded flag records the outcome, and hasPatron reports it.
 */
package com.lm.circulation.common.impl;

import com.lm.circulation.common.model.CircDetailRecord;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.FinePaidTranRecord;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.circulation.fine.FineCalculation;
import com.lm.circulation.maincirc.ISessionRefresh;
import com.lm.circulation.reservation.common.ReserveRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.PatronClassRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

public class PatronSession {
	static private boolean started = false;
	static public PatronSessionRecord session;
	static private DbParam db = null;
	/**
	 * Cursor over the procedure's chained result sets, shared by retrievePatron and
	 * loadPatronToRecord and reset to null after each load.
	 */
	static private ResultSet centralResultSet = null;

	/**
	 * True only when the patron was found and, if the related lists were read, all six were
	 * filled; reset at the start of every load and on failure.
	 */
	static private boolean loaded = false;

	static private ISessionRefresh viewRefresh = null;

	static public void startSession() {
		if (!started) {
			session = new PatronSessionRecord();
			db = DbConfig.getInstance();
			started = true;
		}
	}

	/**
	 * Loads into the shared session, so startSession must have run first; otherwise the record and
	 * the db handle are still null.
	 */
	static public boolean LoadPatron(int patronid) {
		return loadPatronToRecord(patronid, session);
	}

	/**
	 * Returns the PTNID of the first matching row, or -1 when no row matches or the query throws.
	 */
	static public int getPatronId(String barcode) {
		// escape quotes so the barcode stays a single SQL string literal
		String safeBarcode = barcode == null ? null : barcode.replace("'", "''");
		String sql = "SELECT PTNID FROM " + Config.getSchema()
				+ ".PATRON WHERE BARCODE = '" + safeBarcode + "'";
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		int ptnid = -1;
		try {
			rs = db.retrieveResultSet(sql);
			if (rs.next()) {
				ptnid = rs.getInt("PTNID");
			}
		} catch (SQLException e) {
			Logger.getLogger(PatronSession.class).error("An error occur.", e);
			ptnid = -1;
		} finally {
			db.releaseStatement(rs);
		}
		return ptnid;
	}

	/**
	 * Returns the final value of loaded, which is false when the patron is missing, when rec_state
	 * is 'd', when fewer than six related lists are read, or after a logged SQLException. The
	 * finally block releases both result sets on every path, including the early returns.
	 */
	static public boolean loadPatronToRecord(int patronid,
			PatronSessionRecord sessionRecord) {
		ResultSet rs = null;
		try {
			if (retrievePatron(patronid, sessionRecord)) {
				sessionRecord.clear();
				if (sessionRecord.getPatronRecord().getRec_state() == 'd') {
					centralResultSet.close();
					loaded = false;
					return false;
				}
				// construct item with fine list
				ArrayList<FinePaidTranRecord> paidList = new ArrayList<FinePaidTranRecord>();
				if (loaded) {
					int count = 0;
					// relatedList and relatedClass are parallel: the n-th non-null list from the
					// procedure is mapped as relatedClass[n] and stored in relatedList[n]. Their
					// order must match the procedure's result-set order.
					ArrayList[] relatedList = {
							sessionRecord.getCircTranRecordList(),
							sessionRecord.getCircDetailRecordList(),
							sessionRecord.getFineRecordList(), paidList,
							sessionRecord.getReservedQueues(),
							sessionRecord.getItemRecordList() };
					Class[] relatedClass = { CircTranRecord.class,
							CircDetailRecord.class, FineRecord.class,
							FinePaidTranRecord.class, ReserveRecord.class,
							ItemTitleRecord.class };
					// count advances only on a non-null list, so after a null list the next result
					// set lands in that slot and the rest of the mapping shifts.
					while (db.hasMoreResult(centralResultSet)) {
						centralResultSet = db
								.getNextResultSet(centralResultSet);
						final ArrayList list = ModelInitializer.setModel(
								centralResultSet, relatedClass[count]);
						centralResultSet.close();
						if (list != null) {
							relatedList[count].addAll(list);
							if (!loaded)
								db.commit();
							count++;
						}
					}
					// For example, only five related result sets leave count at 5, and the load
					// fails.
					if (count != 6) {
						loaded = false;
						return false;
					}

					// add paid to fine
					for (int i = 0; i < sessionRecord.getFineRecordList()
							.size(); i++) {
						FineRecord recordF = sessionRecord
								.getFineRecordList().get(i);
						final ItemTitleRecord fineItem = sessionRecord
								.getItem(recordF.getItemid());
						if (fineItem != null) {
							recordF.setTitle(fineItem.getTitle());
						}
						for (int j = 0; j < paidList.size(); j++) {
							FinePaidTranRecord recordP = paidList
									.get(j);
							if (recordP.getFineid() == recordF.getFineid()) {
								recordF.addPaid(recordP);
							}
						}
					}
					// Overwrites the patron class read from the procedure with one fetched
					// separately by class id.
					sessionRecord
							.getPatronClassRecord()
							.set(
									ModelDbConnector.retrievePatronClass(sessionRecord
											.getPatronRecord().getPtnclassid()));

					// get patron exp date
					final PatronRecord patron = sessionRecord.getPatronRecord();
					// EXP_DATE comes from its own query and replaces the value mapped from the
					// procedure.
					rs = db
							.retrieveResultSet("SELECT EXP_DATE FROM "
									+ Config.getSchema()
									+ ".PATRON WHERE PTNID = "
									+ patron.getPtnid());
					if (rs.next()) {
						patron.setExp_date(rs.getDate("EXP_DATE"));
					}
				}
				initialSeparateItem(sessionRecord);
				clearOverride(sessionRecord);
			}
		} catch (SQLException e) {
			loaded = false;
			Logger.getLogger(PatronSession.class).error("SQLException occurs while load patron session.", e);
		} finally {
			db.releaseStatement(rs);
			db.releaseStatement(centralResultSet);
			centralResultSet = null;
		}
		return loaded;
	}

	private static void clearOverride(PatronSessionRecord sessionRecord) {
		sessionRecord.getCircOverride().removeAll();
	}

	/**
	 * Keeps the first patron row and, if a second result set exists, its first row as the patron
	 * class. Leaves centralResultSet positioned so loadPatronToRecord can continue from it.
	 */
	private static boolean retrievePatron(int patronid,
			PatronSessionRecord sessionRecord) throws SQLException {
		loaded = false;
		final ArrayList<Object> ptnid = new ArrayList<Object>();
		ptnid.add(new Integer(patronid));
		centralResultSet = db.getSPResult("CIRCMMON.PTN_S_LOAD", ptnid);
		// retrieve only patron record
		final ArrayList<PatronRecord> list = ModelInitializer.setModel(
				centralResultSet, PatronRecord.class);
		centralResultSet.close();
		if (list != null && list.size() > 0) {
			sessionRecord.getPatronRecord().set(list.get(0));
			if (db.hasMoreResult(centralResultSet)) {
				centralResultSet = db.getNextResultSet(centralResultSet);
				final ArrayList<PatronClassRecord> list2 = ModelInitializer
						.setModel(centralResultSet, PatronClassRecord.class);
				centralResultSet.close();
				if (list2 != null) {
					sessionRecord.getPatronClassRecord().set(list2.get(0));
				}
			}
			loaded = true;
		} else {
			sessionRecord.getPatronRecord().clear();
		}
		return loaded;
	}

	/**
	 * For 'r', a transaction with item id -1 stands for the whole reservation queue, so every
	 * queued item is added. Items not present in the session are skipped. Returns null when there
	 * is no transaction list.
	 */
	private static ArrayList<ItemTitleRecord> getItemWithCircTranStatus(char status, PatronSessionRecord sessionRecord) {
		// status must be p, o, or r
		ArrayList<ItemTitleRecord> list = null;
		if (sessionRecord.getCircTranRecordList() != null) {
			list = new ArrayList<ItemTitleRecord>();
			final ArrayList<CircTranRecord> iList = sessionRecord
					.getCircTranRecords(status);
			if (status == 'r') {
				for (int i = 0; i < iList.size(); i++) {
					if (iList.get(i).getItemid() == -1) {
						for (int r = 0; r < sessionRecord.getReservedQueues()
								.size(); r++) {
							final ItemTitleRecord record = sessionRecord
									.getItem(sessionRecord
											.getReservedQueues().get(r)
											.getItemid());
							if (record != null) {
								list.add(record);
							}
						}
					} else {
						final ItemTitleRecord record = sessionRecord
								.getItem(iList.get(i)
										.getItemid());
						if (record != null) {
							list.add(record);
						}
					}
				}
			} else {
				for (int i = 0; i < iList.size(); i++) {
					final ItemTitleRecord record = sessionRecord
							.getItem(iList.get(i).getItemid());
					if (record != null) {
						list.add(record);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Ongoing ('o') items get a fine for today from their rule when a due date exists and are
	 * checked for last renewal, and all of them join the checked-out list. Pending ('p') items
	 * join that list only when item_status is 'm', carrying the unpaid amount of their 'm' fine if
	 * there is one.
	 */
	private static void initialSeparateItem(PatronSessionRecord sessionRecord) {
		Date today = CircSession.getSystemDate();
		// set fine checkedoutItems to be fine(book) and fine(card)
		ArrayList<ItemTitleRecord> ongoingList = getItemWithCircTranStatus('o', sessionRecord);
		for (int i = 0; i < ongoingList.size(); i++) {
			final ItemTitleRecord record = ongoingList.get(i);
			if (sessionRecord.getCircTranOngoing(record.getItemid()).getDue() != null) {
				ongoingList.get(i).setFine(
						FineCalculation.computeFine(
								record,
								sessionRecord.getCircTranOngoing(
										record.getItemid()).getRuleid(), today,
								true));
			}
			record.checkLastRenew(sessionRecord.getCircTranRecordList(),
					sessionRecord.getCircDetailRecordList());
		}
		sessionRecord.getCheckedOutItems().addAll(ongoingList);
		// set pick list fine to be msgcard fine
		ArrayList<ItemTitleRecord> pendingList = getItemWithCircTranStatus('p', sessionRecord);
		for (int i = 0; i < pendingList.size(); i++) {
			final ItemTitleRecord item = pendingList.get(i);

			if (item.getItem_status() == 'm') {
				FineRecord fine = sessionRecord.getFineRecord(sessionRecord.getCircTranCheckedOut(item.getItemid()).getCircid(), 'm');
				if (fine != null) {
					item.setFine(fine.getUnpaid());
				}
				sessionRecord.getCheckedOutItems().add(item);
			}
		}
		// set res list to reserved list
		sessionRecord.refreshReservationList();
	}

	public static void setViewRelated(ISessionRefresh viewRefresh) {
		PatronSession.viewRefresh = viewRefresh;
	}

	/**
	 * Both refresh methods need setViewRelated to have supplied a view first.
	 */
	public static void refreshTabTitle() {
		viewRefresh.refreshAll();
	}

	public static void refreshPatronInfo() {

		viewRefresh.refreshPatronInfo();
		viewRefresh.refreshAll();
	}

	/**
	 * Reports the outcome of the most recent load, not whether session holds data.
	 */
	public static boolean hasPatron() {
		return loaded;
	}

	public static PatronSessionRecord getSession() {
		return session;
	}
}
