package com.lm.inventory;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.FileOperator;
import com.lm.common.lmoperator.text.StringCollection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;

/**
 * 
 * Supply the general action to generate <code>#InventoryResult</code>, which is
 * used to display the result between on-shelf and DB. All storages of
 * <code>#InventoryItemRecord</code> are <code>#ArrayList</code>
 * 
 * 
 */
public class InventoryAction {
	/** Localized messages. */
	private static ResourceBundle messages = ResourceBundle
			.getBundle("com.lm.inventory.message.MessageBundle", Config
					.getLocale());

	private InventoryAction() {
	}

	/**
	 * <code>#SESSION.INVCHECKID</code> supply the support of temporary table to
	 * read particular barcodes to check
	 * 
	 * @param db
	 *            connection
	 * @throws SQLException
	 */
	private static void initialTemporaryTable(DbParam db) throws SQLException {
		String sql = "DECLARE GLOBAL TEMPORARY TABLE SESSION.INVCHECKID("
				+ "BARCODE VARCHAR(32)" + ") ON COMMIT PRESERVE ROWS";
		db.updateRecord(sql);
	}

	/**
	 * Destroy the temporary table after the use
	 * 
	 * @param db
	 *            connection
	 * @throws SQLException
	 */
	private static void dropTemporaryTable(DbParam db) throws SQLException {
		String sql = "DROP TABLE SESSION.INVCHECKID";
		db.updateRecord(sql);
	}

	/**
	 * Destroy the temporary table, logging any error instead of throwing it
	 * 
	 * @param db
	 *            connection
	 */
	private static void dropTemporaryTableQuietly(DbParam db) {
		try {
			dropTemporaryTable(db);
		} catch (SQLException e) {
			Logger.getLogger(InventoryAction.class).error("", e);
		}
	}

	/**
	 * Doubles single quotes so the value can be placed inside an SQL string
	 * literal.
	 */
	private static String escapeSql(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Load the list of <code>#InventoryItemRecord</code> from DB
	 * 
	 * @param list
	 *            <code>#InventoryItemRecord</code> container
	 * @param useSpecifiedBarcode
	 *            <strong>TRUE</strong> to load only from record the barcode of
	 *            which is in <code>list</code>;<br>
	 *            <strong>FALSE</strong> to load all records in DB except those
	 *            with status 'w'
	 * @param loadDB
	 *            TRUE to load from DB according to call number and branch.
	 *            FALSE to load all if <code>useSpecifiedBarcode</code> is
	 *            <strong>false</strong>
	 * @param dbCallnumLimit
	 *            call number prefix to fetch records from DB
	 * @param dbBranchLimit
	 *            limitation to fetch record in particular branch
	 * @return <strong>TRUE</strong> if at least one record was loaded;
	 *         <strong>FALSE</strong> if none was found or a
	 *         <code>#SQLException</code> is thrown
	 */
	public static boolean loadInventory(List<InventoryItemRecord> list,
			boolean useSpecifiedBarcode, boolean loadDB,
			String dbCallnumLimit, String dbBranchLimit) {
		String sql = new StringBuilder("SELECT IT.ITEMID,IT.BARCODE,IT.ITEM_STATUS,BT.TITLE,IT.LOCID LOCATION,"
				+ "CASE WHEN BI.ITEM_CALL_NUM != '' THEN BI.ITEM_CALL_NUM WHEN CT.DISPLAY IS NOT NULL THEN CT.DISPLAY "
				+ "WHEN OT.DISPLAY IS NOT NULL THEN OT.DISPLAY ELSE 'No call#' END AS CALLNUM FROM ").append(Config
				.getSchema()).append(".ITEM IT")
				.append(" LEFT JOIN BIBBASE BT ON IT.BIBID = BT.BIBID")
				.append(" LEFT JOIN BIBITEM BI ON IT.ITEMID = BI.ITEMID")
				.append(" LEFT JOIN IDXLCCALL IDX ON IT.BIBID = IDX.ID")
				.append(" LEFT JOIN COUNTLCCALL CT ON IDX.VALUEID = CT.VALUEID")
				.append(" LEFT JOIN IDXOTCALL IDO ON IT.BIBID = IDO.ID")
				.append(" LEFT JOIN COUNTOTCALL OT ON IDO.VALUEID = OT.VALUEID").toString();

		DbParam db = DbConfig.getInstance();

		// *batch* operate on table SESSION.INVCHECKID when
		// #useSpecifiedBarcode == true;
		if (useSpecifiedBarcode) {
			int commit = 100;
			try {
				initialTemporaryTable(db);
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getBarcode().trim().length() > 0) {
						db.updateRecord(new StringBuilder("INSERT INTO SESSION.INVCHECKID VALUES('")
								.append(escapeSql(list.get(i).getBarcode().trim())).append(
										"')").toString());
						if (--commit == 0 || i == list.size() - 1) {
							db.commit();
							commit = 100;
						}
					}
				}
			} catch (SQLException e) {
				Logger.getLogger(InventoryAction.class).error("", e);
				dropTemporaryTableQuietly(db);
				return false;
			}
			sql = (new StringBuilder(sql)).append(
					" WHERE IT.BARCODE IN (SELECT BARCODE FROM "
							+ "SESSION.INVCHECKID)").toString();
		} else {
			sql = (new StringBuilder(sql)).append(
					" WHERE (IT.ITEM_STATUS != 'w' OR IT.ITEM_STATUS = 'l')").toString();
			if (loadDB) {
				if (dbCallnumLimit.length() > 0) {
					sql = (new StringBuilder(sql)).append(" AND IT.ITEMID IN ")
							.toString();
					sql = (new StringBuilder(sql))
							.append(
									" (SELECT DISTINCT(ITEMID) FROM BIBITEM WHERE BIBID IN ("
											+ "(SELECT ID FROM IDXLCCALL WHERE REC_TYPE = 'b' AND "
											+ "VALUEID IN (SELECT VALUEID FROM COUNTLCCALL WHERE "
											+ "SUBSTR(VALUE,1," + dbCallnumLimit
													.length() + ")").append(" = '").append(
													escapeSql(dbCallnumLimit.toLowerCase()))
													.append("'))").append(
													" UNION ").append(
													"(SELECT ID FROM IDXOTCALL WHERE "
															+ "REC_TYPE = 'b'").append(
													" AND VALUEID IN (SELECT "
															+ "VALUEID FROM COUNTOTCALL ").append(
													"WHERE SUBSTR(VALUE,1,").append(
													dbCallnumLimit.length())
													.append(")")
													.append(
															" = '")
													.append(
															escapeSql(dbCallnumLimit
																	.toLowerCase()))
													.append(
															"'))")
													.append(
															")")
													.append(
															" OR SUBSTR(ITEM_CALL_NUM,1,").append(
															dbCallnumLimit
																	.length())
													.append(
															")").append(" = '")
													.append(
															escapeSql(dbCallnumLimit
																	.toLowerCase())).append(
															"'").append(")")
													.toString();
				}
				if (dbBranchLimit.length() > 0) {
					if (dbBranchLimit.equals("zzz")) {
						sql = new StringBuilder(sql).append(" AND BT.BRANCHID = '").append(
								dbBranchLimit).append("'").toString();
					} else {
						sql = (new StringBuilder(sql)).append(
								" AND SUBSTR(IT.LOCID,1,3) = '").append(
								escapeSql(dbBranchLimit)).append("'").toString();
					}
				}
			}
		}

		ResultSet rs = null;
		try {
			boolean hasResult = false;
			rs = db.retrieveResultSet(sql);
			InventoryItemRecord record;
			if (rs.next()) {
				hasResult = true;
				do {
					if (useSpecifiedBarcode) {
						record = list.get(list
								.indexOf(new InventoryItemRecord(rs
										.getString("BARCODE"))));
					} else {
						record = new InventoryItemRecord();
					}
					record.setBarcode(rs.getString("BARCODE").trim());
					record.setItem_status(rs.getString("ITEM_STATUS")
							.charAt(0));
					record.setItemid(rs.getInt("ITEMID"));
					String title = rs.getString("TITLE");
					record.setTitle(title == null ? "" : title.trim());
					record.setLocation(rs.getString("LOCATION"));
					record.setCallnum(rs.getString("CALLNUM"));
					if (!useSpecifiedBarcode) {
						list.add(record);
					}
				} while (rs.next());
			}
			if (useSpecifiedBarcode) {
				dropTemporaryTable(db);
			}
			return hasResult;
		} catch (SQLException e) {
			Logger.getLogger(InventoryAction.class).error(messages.getString(
					"MSG_LoadInventoryError"), e);
			if (useSpecifiedBarcode) {
				dropTemporaryTableQuietly(db);
			}
		} finally {
			db.releaseStatement(rs);
		}
		return false;
	}

	/**
	 * Get the <code>#ArrayList</code> of
	 * <code>#InventoryItemRecord</code> from a given text file. A
	 * <code>#InventoryItemRecord</code> corresponds to a line in the text
	 * file. Empty lines are skipped
	 * 
	 * @param filename
	 * @return <code>#ArrayList</code> of <code>#InventoryItemRecord</code>
	 *         or <strong>NULL</strong> if no line was read from the file
	 */
	public static ArrayList<InventoryItemRecord> prepareBarcodeList(
			String filename) {
		ArrayList<InventoryItemRecord> list = null;
		StringCollection collection = FileOperator.read(filename);
		if (collection.size() > 0) {
			list = new ArrayList<InventoryItemRecord>();
			for (int i = 0; i < collection.getSize(); i++) {
				String barcode = collection.getRow(i);
				if (barcode != null && barcode.length() > 0) {
					list.add(new InventoryItemRecord(barcode.trim()));
				}
			}
			return list;
		}
		return list;
	}

	/**
	 * Compare two lists and put differences into a <code>#InventoryResult</code>
	 * object. 
	 * 
	 * <p>
	 * Records found in both lists are added as available, records found only
	 * in <code>barcodeList</code> as on shelf, and records found only in
	 * <code>dbList</code> as in DB. The given lists are not modified.
	 * </p>
	 * 
	 * @param barcodeList
	 * @param dbList
	 * @return the new <code>#InventoryResult</code> merged two lists or an
	 *         empty one if both <code>barcodeList</code> and <code>dbList</code>
	 *         are empty
	 */
	public static InventoryResult compare(
			ArrayList<InventoryItemRecord> barcodeList,
			ArrayList<InventoryItemRecord> dbList) {
		ArrayList<InventoryItemRecord> onShelf = new ArrayList<InventoryItemRecord>(
				barcodeList);
		ArrayList<InventoryItemRecord> inDb = new ArrayList<InventoryItemRecord>(dbList);

		InventoryResult result = new InventoryResult();
		int j;
		int countdown = onShelf.size() - 1;
		while (onShelf.size() > 0) {
			j = inDb.indexOf(onShelf.get(countdown));
			if (j != -1) {
				result.addAvailable(inDb.get(j));
				onShelf.remove(countdown);
				inDb.remove(j);
			} else {
				result.addOnShelf(onShelf.get(countdown));
				onShelf.remove(countdown);
			}
			countdown--;
		}
		for (int i = 0; i < inDb.size(); i++) {
			result.addInDb(inDb.get(i));
		}
		inDb.clear();
		return result;
	}

	/**
	 * Sort the given list using <code>#java.util.Arrays.sort()</code>.
	 * Specifying <code>trend</code> to indicate the order of sorting The
	 * elements in <code>list</code> must implement
	 * <code>#Comparable</code>
	 * 
	 * @param list -
	 *            the given list to be sorted, elements must implement
	 *            <code>#Comparable</code>
	 * @param trend
	 *            - <code>#SWT.UP</code> for ascending order, any other value
	 *            for descending order
	 */
	public static void sortComparable(List<InventoryItemRecord> list, int trend) {
		InventoryItemRecord[] arrays = list.toArray(new InventoryItemRecord[0]);
		Arrays.sort(arrays);
		list.clear();
		if (trend != SWT.UP) {
			for (int i = 0; i < arrays.length; i++) {
				list.add(arrays[arrays.length - 1 - i]);
			}
			return;
		}
		list.addAll(Arrays.asList(arrays));
	}
}
