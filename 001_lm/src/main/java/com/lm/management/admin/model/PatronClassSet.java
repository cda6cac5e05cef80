/*
 * Keeps patron classes in memory as PatronClassRow objects and saves edits back to the database.
 * refreshFromDB reads the eight PATRONCLASS columns, ordered by id, into currentList and keeps
 * clones in oldList. saveToDB sends only rows with action 3 to PatronClassOperator.updateRecord
 * together with their oldList before-image and commits. It then drops rows marked 2 and resets the
 * rest to action 0. addRow builds a row marked 1 from a string array, and main runs a refresh,
 * print, update and save against the configured database.
 */
package com.lm.management.admin.model;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.PatronClassOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class PatronClassSet extends AMasterSet {
	/** ************** Datamember *********************** */

	private final String SQL_REFRESH = new StringBuilder().append("SELECT \"PTNCLASSID\",\"NAME\",\"BLOCK_LENGTH\",\"MAX_ALL_LOAN\",\"MAX_RESERVE\",\"MAX_FINE_BLOCK\",\"MAX_ODUE_BLOCK\",\"ACQSCORE\" FROM ")
			.append(Config.getSchema()).append(".PATRONCLASS ORDER BY \"PTNCLASSID\"").toString();

	public PatronClassSet() {
	}

	public PatronClassRow[] getDataSet() {
		AMasterRow[] list = this.getDataSetAsMasterRow();

		PatronClassRow[] listKub = new PatronClassRow[list.length];

		for (int i = 0; i < list.length; i++) {
			listKub[i] = (PatronClassRow) list[i];
		}

		return listKub;
	}

	/**
	 * Returns null when findRow gives -1. Otherwise it returns the live row, not a copy.
	 */
	public PatronClassRow getRow(String key) {
		int index = this.findRow(key);
		if (index == -1) {
			return null;
		}

		return ((PatronClassRow) currentList.get(index));
	}

	/** ********************** JDBC Feature *********************************** */

	@Override
	public void refreshFromDB() {

		// Rows are staged here, so a failed query keeps the current lists.
		ArrayList<AMasterRow> tempList = new ArrayList<AMasterRow>();

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;

		try {
			rs = db.retrieveResultSet(SQL_REFRESH);

			for (; rs.next();) {
				PatronClassRow newRow = new PatronClassRow();

				// setPtnClassId also sets each loaded row's key, so getRow can find it by its id
				// string.
				newRow.setPtnClassId(rs.getInt("PTNCLASSID"));
				newRow.setName(rs.getString("NAME"));
				newRow.setBlock_Length(rs.getInt("BLOCK_LENGTH"));
				newRow.setMax_All_Loan(rs.getInt("MAX_ALL_LOAN"));
				newRow.setMax_Reserve(rs.getInt("MAX_RESERVE"));
				newRow.setMax_Fine_Block(rs.getDouble("MAX_FINE_BLOCK"));
				newRow.setMax_Odue_Block(rs.getInt("MAX_ODUE_BLOCK"));
				newRow.setAcqscore(rs.getInt("ACQSCORE"));

				tempList.add(newRow);
			}
		} catch (SQLException e) {

			Logger.getLogger(getClass()).error("Error occur while refresh PatronClassSet.", e);
			// Returning skips the rebuild below, while finally still releases the statement.
			return;

		} finally {
			db.releaseStatement(rs);
		}

		currentList.clear();
		oldList.clear();

		for (int i = 0; i < tempList.size(); i++) {
			currentList.add(((PatronClassRow) tempList.get(i)));
			oldList.add(((PatronClassRow) tempList.get(i)).clone());
		}

		rowCount = tempList.size();
	}

	@Override
	public void saveToDB() {
		ArrayList<AMasterRow> tempList = new ArrayList<AMasterRow>();

		try {

			// Save to DB; only updated rows are written, inserts and deletes are not
			for (int i = 0; i < currentList.size(); i++) {
				if (((PatronClassRow) currentList.get(i)).getKindActionPerform() == 3) {
					// The update pairs rows by index i, so oldList must hold each class's
					// before-image at the same position as currentList.
					PatronClassOperator.updateRecord(((PatronClassRow) oldList.get(i)).getOrdinaryRecord(),
							((PatronClassRow) currentList.get(i)).getOrdinaryRecord());
				}

				// keep every row that is not deleted; it is reset to no pending action after the
				// commit, so a failing update leaves every row's pending action in place.
				if (((PatronClassRow) currentList.get(i)).getKindActionPerform() != 2) {
					AMasterRow newRecord = new PatronClassRow();
					newRecord = currentList.get(i);
					tempList.add(newRecord);
				}
			}

			// One commit covers every update issued in the loop above.
			PatronClassOperator.commitOperation();

			// Reached only after every write and the commit succeed. The fresh oldList clones
			// become the before-images for the next save.
			currentList.clear();
			oldList.clear();

			for (int i = 0; i < tempList.size(); i++) {
				tempList.get(i).setKindActionPerform(0);
				currentList.add((PatronClassRow) tempList.get(i));
				oldList.add(((PatronClassRow) tempList.get(i)).clone());
			}

			rowCount = tempList.size();

		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("Error Save PatronClass to DB", e);
			// After the rollback, currentList, oldList and rowCount are exactly as before the
			// call.
			DbConfig.getInstance().rollback();
		}

	}

	@Override
	public void addRow(String[] rowList) {
		AMasterRow newRow = new PatronClassRow();

		newRow.setAllField(rowList);
		newRow.setKindActionPerform(1);
		// The key is the decimal class id, so id 5 gives "5".
		newRow.setKey(Integer.toString(((PatronClassRow) newRow).getPtnClassId()));

		super.addRow(newRow);
	}

	public static void main(String[] args) {
		// Needs a reachable database. It loads all classes, prints the count and then an "id|name"
		// line for each.
		PatronClassSet patronClassSet = new PatronClassSet();

		patronClassSet.refreshFromDB();
		PatronClassRow[] patronClassArray = patronClassSet.getDataSet();
		System.out.println(patronClassArray.length);
		for (int i = 0; i < patronClassArray.length; i++) {
			System.out.println(patronClassArray[i].getPtnClassId() + "|" + patronClassArray[i].getName());
		}
		// The array follows setAllField's column order: id 5, name "object o", fine block 2.25 and
		// acqscore 5. It is passed to updateRow with key "5", and saveToDB then runs the save
		// pass.
		String[] input = new String[8];

		input[0] = "5";
		input[1] = "object o";
		input[2] = "2";
		input[3] = "2";
		input[4] = "2";
		input[5] = "2.25";
		input[6] = "2";
		input[7] = "5";

		patronClassSet.updateRow("5", input);

		patronClassSet.saveToDB();

	}

}
