/*
 * Keeps the location table in memory as LocationRow objects and writes pending changes back.
 * refreshFromDB loads id, English name and Thai name for every LOCATION row, ordered by id, and
 * keeps a clone of each in oldList as its before-image. saveToDB walks currentList, inserting rows
 * marked 1, deleting rows marked 2 by id, and updating rows marked 3 against the oldList entry at
 * the same index. It then commits and rebuilds both lists without the deleted rows. addRow creates
 * a row marked 1 from a string array.
 */
package com.lm.management.admin.model;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.LocationOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class LocationSet extends AMasterSet {

	/** ************** Datamember *********************** */

	private final String SQL_REFRESH = new StringBuilder("SELECT \"LOCID\",\"EN_NAME\",\"TH_NAME\" FROM ")
			.append(Config.getSchema()).append(".LOCATION ORDER BY \"LOCID\"").toString();

	public LocationSet() {
		super();
	}

	public LocationRow[] getDataSet() {
		AMasterRow[] list = this.getDataSetAsMasterRow();

		LocationRow[] listKub = new LocationRow[list.length];

		for (int i = 0; i < list.length; i++) {
			listKub[i] = (LocationRow) list[i];
		}

		return listKub;
	}

	public LocationRow getRow(String key) {
		int index = this.findRow(key);

		if (index == -1)
			return null;

		return ((LocationRow) currentList.get(index));
	}

	/** ********************** JDBC Feature *********************************** */

	@Override
	public void refreshFromDB() {
		// Rows are staged here, so a failed query keeps the existing lists.
		ArrayList<AMasterRow> tempList = new ArrayList<AMasterRow>(0);

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;

		try {
			rs = db.retrieveResultSet(SQL_REFRESH);

			for (; rs.next();) {

				LocationRow record = new LocationRow();

				record.setLocId(rs.getString("LOCID"));
				record.setEn_Name(rs.getString("EN_NAME"));
				record.setTh_Name(rs.getString("TH_NAME"));

				tempList.add(record);

			}
		} catch (SQLException e) {

			Logger.getLogger(getClass()).error("Error occur while refresh LocationSet.", e);
			// Returning skips the rebuild below, while finally still releases the statement.
			return;

		} finally {
			db.releaseStatement(rs);
		}

		currentList.clear();
		oldList.clear();

		for (int i = 0; i < tempList.size(); i++) {
			currentList.add(((LocationRow) tempList.get(i)));
			oldList.add(((LocationRow) tempList.get(i)).clone());
		}

		rowCount = tempList.size();
	}

	@Override
	public void saveToDB() {
		ArrayList<AMasterRow> tempList = new ArrayList<AMasterRow>();

		try {

			// Save to DB
			for (int i = 0; i < currentList.size(); i++) {
				if (((LocationRow) currentList.get(i)).getKindActionPerform() == 1) {
					LocationOperator.insertRecord(((LocationRow) currentList.get(i)).getOrdinaryRecord());
				} else if (((LocationRow) currentList.get(i)).getKindActionPerform() == 2) {
					// Deletion needs only the location id.
					LocationOperator.deleteRecord(((LocationRow) currentList.get(i)).getOrdinaryRecord().getLocId());
				} else if (((LocationRow) currentList.get(i)).getKindActionPerform() == 3) {
					// The update pairs rows by index i, so oldList must hold the same location as
					// currentList at each position.
					LocationOperator.updateRecord(((LocationRow) oldList.get(i)).getOrdinaryRecord(),
							((LocationRow) currentList.get(i)).getOrdinaryRecord());
				}

				// keep every row that is not deleted; it is reset to no pending action after the
				// commit, so a failing write leaves every row's pending action in place.
				if (((LocationRow) currentList.get(i)).getKindActionPerform() != 2) {
					AMasterRow newRecord = new LocationRow();
					newRecord = currentList.get(i);
					tempList.add(newRecord);
				}
			}

			// A SQLException from any write or from the commit skips the rebuild and rolls back,
			// so rows keep their codes and can be saved again.
			LocationOperator.commitOperation();

			currentList.clear();
			oldList.clear();

			for (int i = 0; i < tempList.size(); i++) {
				// For example, of five rows with one marked 2, four remain here with code 0 and
				// rowCount becomes 4.
				tempList.get(i).setKindActionPerform(0);
				currentList.add((LocationRow) tempList.get(i));
				oldList.add(((LocationRow) tempList.get(i)).clone());
			}

			rowCount = tempList.size();

		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("Error Save Loanrule to DB", e);
			DbConfig.getInstance().rollback();
		}

	}

	@Override
	public void addRow(String[] rowList) {
		AMasterRow newRow = new LocationRow();

		newRow.setAllField(rowList);
		newRow.setKindActionPerform(1);
		// The key is the location id taken from the parsed fields.
		newRow.setKey(((LocationRow) newRow).getLocId());

		super.addRow(newRow);
	}

}
