/*
 * Loads pending notices and sends the ones the user ticked. show turns the option's type
 * characters and date range into a NOTICE query. prepareNotices runs that query, reads the
 * NOTICEDETAIL rows, and fetches the item, fine, reserve-queue and circulation rows those details
 * point at. It then links them onto each notice together with its patron. The list given to the
 * constructor is the same list prepareNotices clears and refills, so the caller's list holds the
 * result; sendNotice later walks it, and generate is a separate path through
 * PendingNoticeGenerator.
 */
package com.lm.management.admin.pendingnotice;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.FineTranRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.NoticeDetailRecord;
import com.lm.circulation.common.model.NoticeRecord;
import com.lm.circulation.common.model.ReserveQRecord;
import com.lm.circulation.common.model.ReservedEntryRecord;
import com.lm.circulation.notice.NoticeOperator;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.DateOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;

public class PendingNoticeAction {

	private PendingNoticeOption option;
	/**
	 * This is the caller's list object, not a copy: prepareNotices clears and refills it in place,
	 * and sendNotice reads the checked entries from it.
	 */
	private ArrayList<NoticeRecord> notices;
	private NoticeOperator action;

	public PendingNoticeAction(PendingNoticeOption option, ArrayList<NoticeRecord> input) {
		this.option = option;
		this.notices = input;
		// Uses the first shell of the default display as the operator's parent, so at least one
		// shell must already be open when this object is built.
		action = new NoticeOperator(Display.getDefault().getShells()[0]);
	}

	public void generate() {
		PendingNoticeGenerator generator = new PendingNoticeGenerator(option);
		generator.generate();
	}

	public void show() {
		StringBuffer sql = new StringBuffer();
		StringBuffer sqlWhere = new StringBuffer();
		sql.append("FROM " + Config.getSchema() + ".NOTICE ");
		// Each character of the type string is one notice type; for example "n12" yields WHERE
		// TYPE IN ('n','1','2'), and an empty string adds no type filter.
		if (option.getType().length() > 0) {
			String type = option.getType();
			sqlWhere.append("WHERE TYPE IN (");
			for (int i = 0; i < type.length(); i++) {
				if (i > 0) {
					sqlWhere.append(",");
				}
				sqlWhere.append("'" + type.charAt(i) + "'");
			}
			sqlWhere.append(")");
		}
		// The date range is joined with AND when a type filter was written; otherwise it starts the
		// WHERE clause.
		if (sqlWhere.length() > 0) {
			sqlWhere.append(" AND ");
		} else {
			sqlWhere.append("WHERE ");
		}
		sqlWhere.append("CREATED BETWEEN '" + DateOperator.timestamp(option.getFromDate(), true) + "' AND '"
				+ DateOperator.timestamp(option.getToDate(), false) + "'");
		sql.append(sqlWhere);

		StringBuffer sqlDetail = new StringBuffer();
		StringBuffer sqlDetailWhere = new StringBuffer();
		sqlDetail.append("FROM " + Config.getSchema() + ".NOTICEDETAIL ");

		// The detail query is narrowed to the matching notices only when a type filter exists;
		// otherwise it reads every NOTICEDETAIL row, and prepareNotices drops details whose notice
		// was not loaded.
		if (option.getType().length() > 0) {
			sqlDetailWhere.append("WHERE NOTICEID IN (");
			sqlDetailWhere.append("SELECT NOTICEID " + sql.toString());
			sqlDetailWhere.append(")");
		}
		prepareNotices(sql.toString(), sqlDetail.toString() + sqlDetailWhere.toString());
	}
	/**
	 * Only checked notices are sent; with forcePrint each one's method is overwritten with 'l'
	 * before sending, which also changes the record kept in the list.
	 */
	public void sendNotice(boolean forcePrint) {
		for (int i = 0; i < notices.size(); i++) {
			NoticeRecord notice = notices.get(i);
			if (notice.isChecked()) {
				if (forcePrint) {
					notice.setMethod('l');
				}
				action.sendNotice(notice);
			}
		}
	}

	private void prepareNotices(String sqlNoticeFromWhere, String sqlDetailFromWhere) {
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		// A SQLException is only logged, so after a failure the list keeps whatever notices were
		// read before it.
		notices.clear();
		try {
			rs = db.retrieveResultSet("SELECT * " + sqlNoticeFromWhere + " ORDER BY LASTSENT DESC");
			while (rs.next()) {
				NoticeRecord notice = new NoticeRecord();
				notice.setNoticeId(rs.getInt("NOTICEID"));
				notice.setCreated(rs.getTimestamp("CREATED"));
				notice.setLastSent(rs.getTimestamp("LASTSENT"));
				notice.setNumSent(rs.getInt("NUMSENT"));
				notice.setPtnId(rs.getInt("PTNID"));
				notice.setMsgCode(rs.getInt("MSGCODE"));
				notice.setMethod(rs.getString("METHOD").charAt(0));
				notice.setType(rs.getString("TYPE").charAt(0));
				notice.setLastNote(rs.getString("LASTNOTE"));
				notice.setSubstitutes(rs.getString("SUBSTITUTES"));
				notices.add(notice);
			}
			db.releaseStatement(rs);

			rs = db.retrieveResultSet("SELECT * " + sqlDetailFromWhere);
			while (rs.next()) {
				NoticeDetailRecord detail = new NoticeDetailRecord();
				detail.setNoticeId(rs.getInt("NOTICEID"));
				detail.setCircId(rs.getInt("CIRCID"));
				detail.setItemId(rs.getInt("ITEMID"));
				detail.setFineId(rs.getInt("FINEID"));
				// A linear search over the notices just loaded attaches each detail to its parent;
				// a detail whose NOTICEID is not among them is skipped.
				NoticeRecord notice = find(notices, detail.getNoticeId());
				if (notice != null) {
					notice.getDetails().add(detail);
				}
			}
			db.releaseStatement(rs);

			// buff closes the IN subquery of each lookup below and excludes -1 ids. It starts with
			// AND when the detail clause already has a WHERE (type filter set), otherwise with
			// WHERE. FIELDID is a placeholder that each query replaces with its own column, so the
			// item query ends in "AND ITEMID != -1)".
			StringBuffer buff = new StringBuffer();
			if (sqlDetailFromWhere.indexOf("WHERE") == -1) {
				buff.append(" WHERE ");
			} else {
				buff.append(" AND ");
			}
			buff.append("FIELDID != -1)");

			String sqlItem = "SELECT IT.*, BB.TITLE FROM " + Config.getSchema() + ".ITEM IT LEFT JOIN " + Config.getSchema()
					+ ".BIBBASE BB ON IT.BIBID = BB.BIBID" + " WHERE IT.ITEMID IN ( SELECT ITEMID "
					+ sqlDetailFromWhere.toString() + buff.toString();

			rs = db.retrieveResultSet(sqlItem.replaceAll("FIELDID", "ITEMID"));
			// The LEFT JOIN keeps items that have no BIBBASE row, with a null TITLE.
			ArrayList<ItemTitleRecord> itemList = ModelInitializer.setModel(rs, ItemTitleRecord.class);
			db.releaseStatement(rs);

			String sqlFine = "SELECT FT.* FROM " + Config.getSchema() + ".FINETRAN FT WHERE FT.FINEID IN ( SELECT FINEID "
					+ sqlDetailFromWhere.toString() + buff.toString();

			rs = db.retrieveResultSet(sqlFine.replaceAll("FIELDID", "FINEID"));
			ArrayList<FineTranRecord> fineList = ModelInitializer.setModel(rs, FineTranRecord.class);
			db.releaseStatement(rs);

			String sqlReserveq = "SELECT RQ.* FROM " + Config.getSchema() + ".RESERVEQ RQ WHERE RQ.CIRCID IN ( SELECT CIRCID "
					+ sqlDetailFromWhere.toString() + buff.toString();

			rs = db.retrieveResultSet(sqlReserveq.replaceAll("FIELDID", "CIRCID"));
			ArrayList<ReserveQRecord> reserveList = ModelInitializer.setModel(rs, ReserveQRecord.class);
			db.releaseStatement(rs);

			String sqlCirctran = "SELECT CT.* FROM " + Config.getSchema() + ".CIRCTRAN CT WHERE CT.CIRCID IN ( SELECT CIRCID "
					+ sqlDetailFromWhere.toString() + buff.toString();

			// This last result set is not released inside the try; the finally block releases it,
			// or whichever set was current when an exception was thrown.
			rs = db.retrieveResultSet(sqlCirctran.replaceAll("FIELDID", "CIRCID"));
			ArrayList<CircTranRecord> circList = ModelInitializer.setModel(rs, CircTranRecord.class);

			// Each detail is linked to its looked-up rows, and a missing match leaves that field
			// unset; each notice also costs one retrievePatron call.
			for (int noticeIndex = 0; noticeIndex < notices.size(); noticeIndex++) {
				NoticeRecord notice = notices.get(noticeIndex);
				for (int detailIndex = 0; detailIndex < notice.getDetails().size(); detailIndex++) {
					NoticeDetailRecord detail = notice.getDetails().get(detailIndex);
					ItemTitleRecord item = findItem(itemList, detail.getItemId());
					if (item != null) {
						detail.setItemRecord(item);
					}
					FineTranRecord fine = findFine(fineList, detail.getFineId());
					if (fine != null) {
						detail.setFineRecord(fine);
					}
					ReserveQRecord reserve = findReserve(reserveList, detail.getCircId(), detail.getItemId());
					if (reserve != null) {
						detail.setReserveRecord(reserve);
					}
					CircTranRecord circ = findCirc(circList, detail.getCircId());
					if (circ != null) {
						detail.setCircRecord(circ);
					}
				}
				notice.setPatron(ModelDbConnector.retrievePatron(notice.getPtnId()));
			}
			db.commit();
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("An error occur.", e);
		} finally {
			db.releaseStatement(rs);
		}
	}

	private NoticeRecord find(ArrayList<NoticeRecord> noticeList, int noticeId) {
		for (int i = 0; i < noticeList.size(); i++) {
			if (noticeList.get(i).getNoticeId() == noticeId) {
				return noticeList.get(i);
			}
		}
		return null;
	}

	/**
	 * An id of -1 means the detail has none and returns null; otherwise a linear scan returns the
	 * first row with that item id, or null.
	 */
	private ItemTitleRecord findItem(ArrayList itemList, int itemId) {
		if (itemId != -1) {
			for (int i = 0; i < itemList.size(); i++) {
				ItemTitleRecord item = (ItemTitleRecord) itemList.get(i);
				if (item.getItemid() == itemId) {
					return item;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	private FineTranRecord findFine(ArrayList fineList, int fineId) {
		if (fineId != -1) {
			for (int i = 0; i < fineList.size(); i++) {
				FineTranRecord fine = (FineTranRecord) fineList.get(i);
				if (fine.getFineid() == fineId) {
					return fine;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Matches on both the circulation id and the reserved entry's item id; retrieveReservedEntry
	 * runs for every row scanned before circid is compared, so each candidate costs a lookup.
	 */
	private ReserveQRecord findReserve(ArrayList reserveList, int circid, int itemid) {
		if (circid != -1 && itemid != -1) {
			for (int i = 0; i < reserveList.size(); i++) {
				ReserveQRecord reserve = (ReserveQRecord) reserveList.get(i);
				ReservedEntryRecord rentry = ModelDbConnector.retrieveReservedEntry(reserve.getRentryid());
				if (reserve.getCircid() == circid && rentry.getItemid() == itemid) {
					return reserve;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Same -1 and linear-scan rule as findItem, keyed by circulation id.
	 */
	private CircTranRecord findCirc(ArrayList circList, int circId) {
		if (circId != -1) {
			for (int i = 0; i < circList.size(); i++) {
				CircTranRecord circ = (CircTranRecord) circList.get(i);
				if (circ.getCircid() == circId) {
					return circ;
				}
			}
		} else {
			return null;
		}
		return null;
	}
}
