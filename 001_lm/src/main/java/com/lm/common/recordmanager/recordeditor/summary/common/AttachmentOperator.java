package com.lm.common.recordmanager.recordeditor.summary.common;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.RecordOperator;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

public class AttachmentOperator {

	/**
	 * @param newBibID
	 *            number of bib totally move attachment item to.
	 * @param oldBibID
	 *            number of bib before move attachment item.
	 * @param itemID
	 *            number of item attach to bib.
	 * @param keep
	 *            true if item stays attached to the old bib as well, else it is
	 *            detached from it.
	 * @return -1 if move attachment item fail, 0 if already attached, 1
	 *         otherwise.
	 */
	public static int moveAttachmentItem(int newBibID, int oldBibID, int itemID, boolean keep) {
		DbParam dbParam = DbConfig.getInstance();
		int status;

		if (keep) {
			// Returns 0 if already attached, -1 on failure, else the attachRecord result.
			return BibItemOperator.addBibItem(newBibID, itemID);
		} else {
			status = BibItemOperator.addBibItem(newBibID, itemID);

			// The old link is removed only when a new one was created. On status 0 the item stays
			// on both bibs.
			if (status == 1) {
				// If detaching fails, the new link stays in place and the item remains on both
				// bibs.
				if (RecordOperator.detachRecord(oldBibID, 'i', itemID) == -1) {
					return -1;
				} else {
					try {
						// update BIBID
						dbParam.updateRecord("UPDATE " + Config.getSchema() + ".ITEM SET " + "\"BIBID\" = " + newBibID
								+ " WHERE " + "\"ITEMID\" = " + itemID);
					} catch (SQLException e) {
						Messenger.error("SQLException", "SQLException on AttachmentOperator.moveAttachmentItem()",
								AttachmentOperator.class, e);
						Logger.getLogger(AttachmentOperator.class)
								.error("SQLException on AttachmentOperator.moveAttachmentItem()", e);
						e.printStackTrace();
						// By now the link has already moved, but ITEM.BIBID still names the old
						// bib.
						return -1;
					}
				}
			}
		}
		return status;
	}

	/**
	 * @param bibID
	 *            number of record selected on SummaryPanel.
	 * @param itemID
	 *            number of item attach to bib.
	 * @return -1 on failure, 1 otherwise.
	 */
	public static int deleteAttachmentItem(int bibID, int itemID) {
		List bibsOfItem;
		try {
			bibsOfItem = BibItemOperator.getBib(itemID);
			HistoryOperator history = new HistoryOperator();
			// When this is the item's only bib, the item record itself is deleted after the link
			// is removed. Otherwise it is only unlinked.
			if (bibsOfItem.size() == 1) {
				if (BibItemOperator.removeBibItem(bibID, itemID) == -1) {
					return -1;
				} else {
					// update bibitem succeeded, now delete item.
					DbConfig.getInstance();
					if ((RecordOperator.deleteRecord(itemID, 'i', false).getStatus()) == -1) {
						return -1;
					}
					history.insertRevisionHistory('i', itemID, LmSession.getCurrentStaff().getStaffId(), 'd', -1,
							false);
					return 1;
				}
			} else {
				if (BibItemOperator.removeBibItem(bibID, itemID) == -1) {
					return -1;
				} else {
					List remainderBibsOfItem = BibItemOperator.getBib(itemID);
					// Repoints ITEM.BIBID to the first remaining bib so it never names the
					// detached one.
					if (remainderBibsOfItem.size() > 0) {
						LMRecord newMainBib = (LMRecord) remainderBibsOfItem.get(0);
						DbParam dbParam = DbConfig.getInstance();
						dbParam.updateRecord("UPDATE " + Config.getSchema() + ".ITEM SET " + "\"BIBID\" = "
								+ newMainBib.getRecordId() + " WHERE " + "\"ITEMID\" = " + itemID);
					}
					history.insertRevisionHistory('i', itemID, LmSession.getCurrentStaff().getStaffId(), 'e', -1,
							false);
					return 1;
				}
			}

		} catch (SQLException e) {
			// Any database failure returns -1 without writing revision history.
			return -1;
		}
	}
}
