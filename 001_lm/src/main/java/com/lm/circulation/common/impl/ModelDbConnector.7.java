package com.lm.circulation.common.impl;

import com.lm.acquisition.common.record.VendorRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.ReservedEntryRecord;
import com.lm.circulation.reservation.common.ReserveRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.RecordType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ModelDbConnector {
	/**
	 * Shared by the methods that assign it instead of declaring a local; it holds whatever query
	 * the last such call built.
	 */
	private static String sql = "";

	/**
	 * get count of pending pickups according to Ptnid
	 * 
	 * @param ptnid
	 * @return
	 */
	public static int getPickupCount(int ptnid) {
		DbParam dbms = DbConfig.getInstance();

		StringBuilder sql = new StringBuilder("select count(CIRCID) from ");
		sql.append(Config.getSchema());
		sql.append(".RESERVEQ where PTNID = ");
		sql.append(ptnid);
		// Counts only reservations whose pickup deadline is set and has not yet passed at query
		// time.
		sql.append(" and LAST_PICKUP is not null and LAST_PICKUP >= current_timestamp");

		int count = 0;
		ResultSet rs = null;

		try {
			rs = dbms.retrieveResultSet(sql.toString());

			if (rs.next()) {
				count = rs.getInt(1);
			}
		} catch (SQLException se) {
			Logger.getLogger(ModelDbConnector.class).error("SQLException : " + sql.toString(), se);
		} finally {
			dbms.releaseStatement(rs);
		}

		// 0 both when nothing matches and when the query fails.
		return count;
	}

	/**
	 * get pickup date according to ItemId
	 * 
	 * @param itemid
	 * @return
	 */
	public static Timestamp getPickupDate(int itemid) {
		DbParam db = DbConfig.getInstance();

		StringBuilder sql = new StringBuilder("select LAST_PICKUP");
		sql.append(" from ").append(Config.getSchema()).append(".RESERVEDENTRY re");
		sql.append(" join ").append(Config.getSchema()).append(".reserveq rq");
		sql.append(" on re.RENTRYID = rq.RENTRYID");
		sql.append(" where re.itemid");
		sql.append(" = ").append(itemid);
		sql.append(" and rq.LAST_PICKUP");
		sql.append(" is not null");

		ResultSet rs = null;
		Timestamp pickup = null;

		try {
			rs = db.retrieveResultSet(sql.toString());

			// Only the first row is read; with no ORDER BY, which row comes first is left to the
			// database when several match.
			if (rs.next()) {
				pickup = rs.getTimestamp(1);
			}
		} catch (SQLException se) {
			Logger.getLogger(ModelDbConnector.class).error("SQLException : " + sql.toString(), se);
		} finally {
			db.releaseStatement(rs);
		}

		// null when no entry for the item has a pickup date, or on SQL error.
		return pickup;
	}

	/**
	 * Query Item List Builder
	 * 
	 * @return
	 */
	public static String getQueryStringItemTitle() {
		StringBuffer values = new StringBuffer("SELECT ");

		String[] columnName = ModelInitializer.ITEMTITLE_METADATA.getColumnNames();
		for (int i = 0; i < columnName.length; i++) {
			if (i > 0)
				values.append(',');
			// CALL_NUM and TITLE are swapped for expressions but aliased back to their own names,
			// so each result column still matches a name in the metadata.
			if (columnName[i].equals("CALL_NUM"))
				values.append("CIRCMMON.CALLNUM_LOOKUP(ITEM.CALL_NUM,ITEM.BIBID) AS CALL_NUM");
			else if (columnName[i].equals("TITLE"))
				values.append("CASE WHEN BIBBASE.TITLE IS NULL THEN '' ELSE BIBBASE.TITLE END AS TITLE");
			else
				values.append("ITEM." + columnName[i]);

		}

		// The LEFT JOIN keeps items that have no BIBBASE row; their TITLE comes back as an empty
		// string.
		values.append(" FROM ").append(Config.getSchema()).append(".ITEM");
		values.append(" ITEM LEFT JOIN ").append(Config.getSchema()).append(".BIBBASE");
		values.append(" BIBBASE ON ITEM.BIBID = BIBBASE.BIBID ");
		// Ends with a space so a condition can be appended directly.
		return values.toString();
	}

	/**
	 * get reserveq list from reserved entry
	 * 
	 * @param rentryid
	 * @param ptnid
	 * @return
	 */
	public static ReserveRecord retrieveReserveWithPickup(int rentryid, int ptnid) {
		StringBuffer sql = new StringBuffer("SELECT ");
		// Every RESERVEQ column is qualified with RQ because RENTRYID and PTNID also exist in the
		// joined tables and would be ambiguous unqualified.
		String[] columns = ModelInitializer.getColumnForSelect(ModelInitializer.RESERVEQ_METADATA).split(",");
		for (int i = 0; i < columns.length; i++) {
			if (i > 0)
				sql.append(",");
			sql.append("RQ." + columns[i]);
		}
		sql.append(", CASE WHEN PT.FNAME IS NULL THEN '' ELSE PT.FNAME || ' ' || PT.LNAME END AS PNAME");
		sql.append(", CASE WHEN IT.BARCODE IS NULL THEN '' ELSE IT.BARCODE END AS BARCODE");
		sql.append(", CIRCMMON.CALLNUM_LOOKUP(IT.CALL_NUM, IT.BIBID) AS CALL_NUM");
		sql.append(", IT.ACCESSION");
		sql.append(", IT.ITEM_STATUS, CASE WHEN BT.TITLE IS NULL THEN '' ELSE BT.TITLE END AS TITLE");
		sql.append(", RE.ITEMID, RE.BIBID");
		sql.append(" FROM ").append(Config.getSchema()).append(".RESERVEQ AS RQ ");
		sql.append("LEFT JOIN ").append(Config.getSchema()).append(".RESERVEDENTRY AS RE ON RQ.RENTRYID = RE.RENTRYID");
		sql.append(" LEFT JOIN ").append(Config.getSchema()).append(".ITEM AS IT ON RE.ITEMID = IT.ITEMID");
		sql.append(" LEFT JOIN ").append(Config.getSchema()).append(".PATRON AS PT ON RQ.PTNID = PT.PTNID");
		sql.append(" LEFT JOIN ").append(Config.getSchema()).append(".BIBBASE AS BT ON IT.BIBID = BT.BIBID");
		// Only a queue row that already has a pickup date qualifies.
		String where = " WHERE RQ.RENTRYID = " + rentryid + " AND RQ.PTNID = " + ptnid + " AND RQ.LAST_PICKUP IS NOT NULL";
		ArrayList<ReserveRecord> records = retrieveReserveRecord(sql.toString() + where.toString());
		// null on SQL error and also when no row matches, so callers cannot tell the two apart.
		if (records == null)
			return null;
		if (records.size() > 0)
			return records.get(0);
		return null;
	}

	/**
	 * Retrieves list of vendor records
	 * 
	 * @return an ArrayList of vendor records
	 */
	public static ArrayList<VendorRecord> retrieveVendorRecordList() {
		ArrayList<VendorRecord> list = null;
		// Rows with REC_STATE 'd' are left out of the list.
		sql = "SELECT " + ModelInitializer.VENDOR_METADATA.getColumnSelect() + " FROM " + Config.getSchema() + ".VENDOR WHERE REC_STATE != 'd'";
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			list = ModelInitializer.setModel(rs, VendorRecord.class);
		} catch (SQLException se) {
			Logger.getLogger(ModelDbConnector.class).error("Retrieve Vendor list error. " + sql, se);
			list = null;
		} finally {
			db.releaseStatement(rs);
		}

		return list;
	}

	public static VendorRecord retrieveVendorRecord(int vendorid) {
		VendorRecord record = null;
		// VENID is a quoted identifier, so the column name is matched case-sensitively; unlike the
		// list query, REC_STATE is not filtered here.
		sql = "SELECT " + ModelInitializer.VENDOR_METADATA.getColumnSelect() + " FROM " + Config.getSchema() + ".VENDOR WHERE \"VENID\" = " + vendorid;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;

		try {
			rs = db.retrieveResultSet(sql);
			List list = ModelInitializer.setModel(rs, VendorRecord.class);
			if (list != null && list.size() > 0) {
				record = (VendorRecord) list.get(0);
			}
		} catch (SQLException se) {
			Logger.getLogger(ModelDbConnector.class).error("Retrieve Vendor error [VendorID: " + vendorid, se);
			record = null;
		} finally {
			db.releaseStatement(rs);
		}

		// null when no vendor has this ID or the query fails.
		return record;
	}

	/**
	 * Query Patron List Builder
	 * 
	 * @return
	 */
	public static String getQueryStringPatron() {
		StringBuffer values = new StringBuffer("SELECT ");

		String[] columnName = ModelInitializer.PATRON_METADATA.getColumnNames();
		for (int i = 0; i < columnName.length; i++) {
			if (i > 0)
				values.append(',');
			values.append("PATRON." + columnName[i]);
		}

		values.append(" FROM ").append(Config.getSchema()).append(".PATRON");
		values.append(" PATRON ");
		return values.toString();
	}

	/**
	 * Retrieve ItemTitle records by Bib ID
	 * 
	 * @param bibid
	 * @return
	 */
	public static ArrayList<ItemTitleRecord> retrieveItemFromBibId(int bibid) {
		return getItemRecord("ITEM.BIBID = " + bibid);
	}

	/**
	 * Retrieve ItemTitle record by Item Barcode
	 * 
	 * @param barcode
	 * @return
	 */
	public static ItemTitleRecord retrieveItem(String barcode) {
		ModelInitializer.ITEMTITLE_METADATA.getColumnNames();
		// Quotes are doubled so the barcode stays inside the SQL string literal
		String safeBarcode = barcode == null ? null : barcode.replace("'", "''");
		// A null barcode is concatenated as the text null, so the query compares against that
		// literal.
		ArrayList<ItemTitleRecord> items = getItemRecord("ITEM.BARCODE = '" + safeBarcode + "'");
		// Only the first match is returned; a null first element is treated as no match.
		if (items != null && items.size() > 0 && items.get(0) != null) {
			ItemTitleRecord item = items.get(0);
			items.clear();
			return item;
		}
		return null;
	}

	/**
	 * Retrieve ItemTitle record by Item ID
	 * 
	 * @param itemid
	 * @return
	 */
	public static ItemTitleRecord retrieveItem(int itemid) {
		ArrayList<ItemTitleRecord> items = getItemRecord("ITEM.ITEMID = " + itemid);
		if (items != null && items.size() > 0 && items.get(0) != null) {
			ItemTitleRecord item = items.get(0);
			items.clear();
			return item;
		}
		return null;
	}

	/**
	 * Returns null on SQL error, otherwise whatever setModel builds from the rows.
	 */
	private static ArrayList<ReserveRecord> retrieveReserveRecord(String sql) {
		DbParam db = DbConfig.getInstance();
		ArrayList<ReserveRecord> reserves = null;
		ResultSet rs = null;

		try {
			rs = db.retrieveResultSet(sql.toString());
			reserves = ModelInitializer.setModel(rs, ReserveRecord.class);
		} catch (SQLException se) {
			Logger.getLogger(ModelDbConnector.class).error("SQLException : " + sql.toString(), se);
			reserves = null;
		} finally {
			db.releaseStatement(rs);
		}

		return reserves;
	}

	/**
	 * get reserveq list from reserved entry
	 * 
	 * @param level
	 * @param ptnid: -1 is all
	 * @param reserveid: -1 is all
	 * @param onlyMatchLevel:
	 *            return only the reserveq belonged a spec level method
	 * @return
	 */
	public static ArrayList<ReserveRecord> retrieveReserveQueue(char level, int ptnid, int reserveid, boolean onlyMatchLevel) {
		StringBuffer sql = new StringBuffer("SELECT ");
		String[] columns = ModelInitializer.getColumnForSelect(ModelInitializer.RESERVEQ_METADATA).split(",");
		for (int i = 0; i < columns.length; i++) {
			if (i > 0)
				sql.append(",");
			sql.append("RQ." + columns[i]);
		}
		sql.append(", CASE WHEN PT.FNAME IS NULL THEN '' ELSE PT.FNAME || ' ' || PT.LNAME END AS PNAME");
		sql.append(", CASE WHEN IT.BARCODE IS NULL THEN '' ELSE IT.BARCODE END AS BARCODE");
		sql.append(", CIRCMMON.CALLNUM_LOOKUP(IT.CALL_NUM, IT.BIBID) AS CALL_NUM");
		sql.append(", CASE WHEN IT.ACCESSION IS NULL THEN '' ELSE IT.ACCESSION END AS ACCESSION");
		sql.append(", CASE WHEN IT.ITEM_STATUS IS NULL THEN '-' ELSE IT.ITEM_STATUS END AS ITEM_STATUS");
		sql.append(", CASE WHEN BT.TITLE IS NULL THEN '' ELSE BT.TITLE END AS TITLE");
		sql.append(", RE.ITEMID, RE.BIBID");
		sql.append(" FROM ").append(Config.getSchema()).append(".RESERVEQ AS RQ ");
		sql.append("LEFT JOIN ").append(Config.getSchema()).append(".RESERVEDENTRY AS RE ON RQ.RENTRYID = RE.RENTRYID");
		sql.append(" LEFT JOIN ").append(Config.getSchema()).append(".ITEM AS IT ON RE.ITEMID = IT.ITEMID");
		sql.append(" LEFT JOIN ").append(Config.getSchema()).append(".PATRON AS PT ON RQ.PTNID = PT.PTNID");
		sql.append(" LEFT JOIN ").append(Config.getSchema()).append(".BIBBASE AS BT ON IT.BIBID = BT.BIBID");

		StringBuffer where = new StringBuffer();
		// -1 means no filter; with both ptnid and reserveid at -1 there is no WHERE and the whole
		// queue is returned.
		if (ptnid != -1) {
			where.append(" AND RQ.PTNID = " + ptnid);
		}
		if (reserveid != -1) {
			// Level 'l' filters on the column built from the prefix of 'b', not of 'l'; every
			// other level uses its own prefix followed by ID.
			if (level == 'l') {
				where.append(" AND RE.");
				where.append(RecordType.getPrefixId('b'));
				where.append("ID = ").append(reserveid);
			} else {
				where.append(" AND RE.");
				where.append(RecordType.getPrefixId(level));
				where.append("ID = ").append(reserveid);
			}

			// The level match is only added when reserveid is given; with reserveid -1,
			// onlyMatchLevel has no effect.
			if (onlyMatchLevel)
				where.append(" AND RQ.LEVEL = '").append(level).append("'");
		}

		// Turn the leading " AND" into " WHERE"
		if (where.length() > 0)
			where.replace(0, 4, " WHERE");

		// Rows come back in queue order.
		return retrieveReserveRecord(sql.toString() + where.toString() + " ORDER BY RQ.QORDER");
	}

	/**
	 * get reserveq list from reserved entry
	 * 
	 * @param circid
	 * @param rentryid
	 * @return
	 */
	public static ArrayList<ReserveRecord> retrieveReserveQueueButNot(int circid, int rentryid) {
		StringBuffer sql = new StringBuffer("SELECT ");
		String[] columns = ModelInitializer.getColumnForSelect(ModelInitializer.RESERVEQ_METADATA).split(",");
		for (int i = 0; i < columns.length; i++) {
			if (i > 0)
				sql.append(",");
			sql.append("RQ." + columns[i]);
		}
		sql.append(", CASE WHEN PT.FNAME IS NULL THEN '' ELSE PT.FNAME || ' ' || PT.LNAME END AS PNAME");
		sql.append(", CASE WHEN IT.BARCODE IS NULL THEN '' ELSE IT.BARCODE END AS BARCODE");
		sql.append(", CIRCMMON.CALLNUM_LOOKUP(IT.CALL_NUM, IT.BIBID) AS CALL_NUM");
		sql.append(", IT.ACCESSION");
		sql.append(", IT.ITEM_STATUS, CASE WHEN BT.TITLE IS NULL THEN '' ELSE BT.TITLE END AS TITLE");
		sql.append(", RE.ITEMID, RE.BIBID");
		sql.append(" FROM ").append(Config.getSchema()).append(".RESERVEQ AS RQ ");
		sql.append("LEFT JOIN ").append(Config.getSchema()).append(".RESERVEDENTRY AS RE ON RQ.RENTRYID = RE.RENTRYID");
		sql.append(" LEFT JOIN ").append(Config.getSchema()).append(".ITEM AS IT ON RE.ITEMID = IT.ITEMID");
		sql.append(" LEFT JOIN ").append(Config.getSchema()).append(".PATRON AS PT ON RQ.PTNID = PT.PTNID");
		sql.append(" LEFT JOIN ").append(Config.getSchema()).append(".BIBBASE AS BT ON IT.BIBID = BT.BIBID");

		StringBuffer where = new StringBuffer();
		where.append(" AND RQ.CIRCID = " + circid + " AND RQ.RENTRYID != " + rentryid);

		// The clause was just appended, so this always runs: " AND RQ.CIRCID = 5 ..." becomes "
		// WHERE RQ.CIRCID = 5 ...", replacing the first four characters.
		if (where.length() > 0)
			where.replace(0, 4, " WHERE");

		// Grouped by reserved entry, then in queue order within each entry.
		return retrieveReserveRecord(sql.toString() + where.toString() + " ORDER BY RQ.RENTRYID,RQ.QORDER");
	}

	/**
	 * 
	 * @param rentryid:
	 *            reserved entry
	 * @return
	 */
	public static ArrayList<ReservedEntryRecord> retrieveReservedEntryButNot(int rentryid) {
		ArrayList<ReservedEntryRecord> records = new ArrayList<ReservedEntryRecord>();
		ReservedEntryRecord current = retrieveReservedEntry(rentryid);

		// Retrieve Reserved Item
		sql = "SELECT " + ModelInitializer.RESERVEDENTRY_METADATA.getColumnSelect() + " FROM " + Config.getSchema() + ".RESERVEDENTRY";
		// Other entries are those on the same bib but with a different item than the given entry.
		sql += " WHERE BIBID = " + current.getBibid();
		sql += " AND ITEMID != " + current.getItemid();
		sql += " ORDER BY RENTRYID";

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;

		try {
			rs = db.retrieveResultSet(sql.toString());
			List list = ModelInitializer.setModel(rs, ReservedEntryRecord.class);

			// With no matching rows the empty list is returned; null is returned only on SQL
			// error.
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++)
					records.add((ReservedEntryRecord) (list.get(i)));
				return records;
			}
		} catch (SQLException se) {
			Logger.getLogger(ModelDbConnector.class).error("Retrirve reservedentry error [rentryid: " + rentryid + "]", se);
			return null;
		} finally {
			db.releaseStatement(rs);
		}

		return records;
	}
}
