/*
 * Holds the loan-rule table in memory as LoanRuleRow objects and keeps it in step with the
 * database. refreshFromDB reads every LOANRULE row, ordered by rule id, into currentList and keeps
 * a clone of each row in oldList as its before-image. saveToDB sends each row with pending action
 * 3 to LoanRuleOperator.updateRecord as an (old, current) pair, commits, and then rebuilds both
 * lists. addRow turns a string array into a new row marked with action 1 before passing it to the
 * inherited addRow. Both lists, rowCount and the action codes are state inherited from AMasterSet.
 */
package com.lm.management.admin.model;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.LoanRuleOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class LoanRuleSet extends AMasterSet {
	/** ************** Datamember *********************** */

	private final String SQL_REFRESH = new StringBuilder("SELECT * FROM ").append(Config.getSchema())
			.append(".LOANRULE ORDER BY \"RULEID\"").toString();

	public LoanRuleSet() {
	}

	/**
	 * Casts each inherited row into a typed array, so every element must be a LoanRuleRow or a
	 * ClassCastException is thrown.
	 */
	public LoanRuleRow[] getDataSet() {
		AMasterRow[] list = this.getDataSetAsMasterRow();

		LoanRuleRow[] listKub = new LoanRuleRow[list.length];

		for (int i = 0; i < list.length; i++) {
			listKub[i] = (LoanRuleRow) list[i];
		}

		return listKub;
	}

	/**
	 * Returns null when findRow reports -1. Otherwise it returns the live object from currentList,
	 * so edits to it change the set's current data.
	 */
	public LoanRuleRow getRow(String key) {
		int index = this.findRow(key);

		if (index == -1)
			return null;

		return ((LoanRuleRow) currentList.get(index));
	}

	/** ********************** JDBC Feature *********************************** */

	@Override
	public void refreshFromDB() {
		// Rows are staged here first, so a failed query leaves currentList and oldList as they
		// were.
		ArrayList<AMasterRow> tempList = new ArrayList<AMasterRow>();

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;

		try {
			rs = db.retrieveResultSet(SQL_REFRESH);

			for (; rs.next();) {
				LoanRuleRow newRow = new LoanRuleRow();

				newRow.setRuleid(rs.getInt("RuleId"));
				newRow.setName(rs.getString("Name"));
				// Single-character columns keep only their first char. A null value throws
				// NullPointerException and an empty one throws StringIndexOutOfBoundsException,
				// and the SQLException handler catches neither.
				newRow.setType(rs.getString("Type").charAt(0));
				newRow.setRegular_len(rs.getInt("REGULAR_LEN"));
				newRow.setRenew_len(rs.getInt("RENEW_LEN"));
				newRow.setRecall_len(rs.getInt("RECALL_LEN"));
				newRow.setBefore_renew(rs.getInt("Before_Renew"));
				newRow.setMin_len(rs.getInt("Min_Len"));
				newRow.setGrace_len(rs.getInt("Grace_Len"));
				newRow.setPickup_len(rs.getInt("PICKUP_LEN"));
				newRow.setWarn_due(rs.getInt("WARN_DUE"));
				newRow.setOdue1(rs.getInt("ODUE1"));
				newRow.setOdue2(rs.getInt("ODUE2"));
				newRow.setOdue3(rs.getInt("ODUE3"));
				newRow.setOdue4(rs.getInt("ODUE4"));
				newRow.setOdue5(rs.getInt("ODUE5"));
				newRow.setOdue6(rs.getInt("ODUE6"));
				newRow.setMax_renew(rs.getInt("MAX_RENEW"));
				newRow.setMax_loan(rs.getInt("Max_Loan"));
				newRow.setReservable(rs.getString("Reservable").charAt(0));
				newRow.setIn_away_branch(rs.getString("IN_AWAY_BRANCH").charAt(0));
				newRow.setAllow_photo(rs.getString("Allow_photo").charAt(0));
				newRow.setRegular_fine(rs.getDouble("Regular_Fine"));
				newRow.setRecall_fine(rs.getDouble("Recall_Fine"));
				newRow.setPick_cncl_fine(rs.getDouble("Pick_Cncl_Fine"));
				newRow.setMax_fine(rs.getDouble("Max_Fine"));
				newRow.setMax_fine_day(rs.getInt("Max_Fine_Day"));
				newRow.setGrace_missing(rs.getInt("Grace_Missing"));
				newRow.setReserve_fee(rs.getDouble("Reserve_Fee"));
				newRow.setProcess_fee(rs.getDouble("Process_Fee"));
				newRow.setBill_fee(rs.getDouble("Bill_Fee"));
				newRow.setPhoto_fee(rs.getDouble("Photo_Fee"));
				newRow.setPhoto_proc_fee(rs.getDouble("Photo_Proc_Fee"));
				newRow.setWarn_due_msg(rs.getInt("WARN_DUE_MSG"));
				newRow.setOdue1_msg(rs.getInt("Odue1_msg"));
				newRow.setOdue2_msg(rs.getInt("Odue2_msg"));
				newRow.setOdue3_msg(rs.getInt("Odue3_msg"));
				newRow.setOdue4_msg(rs.getInt("Odue4_msg"));
				newRow.setOdue5_msg(rs.getInt("Odue5_msg"));
				newRow.setOdue6_msg(rs.getInt("Odue6_msg"));
				newRow.setReserve_msg(rs.getInt("Reserve_msg"));
				newRow.setRecall_msg(rs.getInt("Recall_msg"));
				newRow.setPickup_msg(rs.getInt("Pickup_msg"));
				newRow.setPick_cncl_msg(rs.getInt("Pick_Cncl_Msg"));
				newRow.setRsv_cncl_msg(rs.getInt("Rsv_cncl_msg"));
				newRow.setNote(rs.getString("Note"));

				tempList.add(newRow);
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("Error occur while refresh LoanRuleSet.", e);
			// Returning skips the list rebuild below, while the finally block still releases the
			// statement.
			return;
		} finally {
			db.releaseStatement(rs);
		}

		// The lists are swapped only after the whole result set is read. Each oldList entry is a
		// clone, so later edits to a current row leave its before-image intact.
		currentList.clear();
		oldList.clear();

		for (int i = 0; i < tempList.size(); i++) {
			currentList.add((LoanRuleRow) tempList.get(i));
			oldList.add(((LoanRuleRow) tempList.get(i)).clone());
		}

		// rowCount equals the number of rows read; for example, four rule rows give 4.
		rowCount = tempList.size();
	}

	@Override
	public void saveToDB() {
		ArrayList<AMasterRow> tempList = new ArrayList<AMasterRow>();

		try {

			// Save to DB; only updated rows are written, inserts and deletes are not
			for (int i = 0; i < currentList.size(); i++) {
				// The update pairs oldList and currentList by index i, so both lists must hold the
				// same rule at each position.
				if (((LoanRuleRow) currentList.get(i)).getKindActionPerform() == 3) {
					LoanRuleOperator.updateRecord(((LoanRuleRow) oldList.get(i)).getOrdinaryRecord(),
							((LoanRuleRow) currentList.get(i)).getOrdinaryRecord());
				}
			}

			// The commit runs before any in-memory reset. A SQLException from an update or the
			// commit therefore reaches the rollback with lists and action codes unchanged.
			LoanRuleOperator.commitOperation();

			for (int i = 0; i < currentList.size(); i++) {
				// keep every row that is not deleted, reset to no pending action
				if (((LoanRuleRow) currentList.get(i)).getKindActionPerform() != 2) {
					AMasterRow newRecord = new LoanRuleRow();
					newRecord = currentList.get(i);
					// Kept rows are the same objects already in currentList, now reset to action
					// 0.
					newRecord.setKindActionPerform(0);
					tempList.add(newRecord);
				}
			}

			currentList.clear();
			oldList.clear();

			for (int i = 0; i < tempList.size(); i++) {
				currentList.add((LoanRuleRow) tempList.get(i));
				oldList.add(((LoanRuleRow) tempList.get(i)).clone());
			}

			rowCount = tempList.size();

		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("Error Save Loanrule to DB", e);
			DbConfig.getInstance().rollback();
		}

	}

	@Override
	public void addRow(String[] rowList) {
		AMasterRow newRow = new LoanRuleRow();

		newRow.setAllField(rowList);
		newRow.setKindActionPerform(1);
		// The key is the rule id as decimal text, so rule id 12 gives "12", the form getRow and
		// findRow look up.
		newRow.setKey(Integer.toString(((LoanRuleRow) newRow).getRuleid()));

		super.addRow(newRow);
	}
}
