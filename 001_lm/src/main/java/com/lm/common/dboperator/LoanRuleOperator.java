/*
 * Writes changes to a loan rule as one SQL UPDATE on the LOANRULE table of the configured schema,
 * setting only the columns whose values differ between an old and a new LoanRuleRecord. The row is
 * located by the old record's rule id. A single static DbParam handle from DbConfig is shared by
 * all three methods. updateRecord fetches that handle itself if initial() was never called, but
 * commitOperation uses it unchecked, so initial() or an update must run before a commit. Updates
 * are sent without committing; commitOperation is what makes them final.
 */
package com.lm.common.dboperator;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.LoanRuleRecord;

import java.sql.SQLException;

public class LoanRuleOperator {
	/**
	 * Shared database handle for every method here. It is null until initial() or the first
	 * updateRecord call assigns it, and commitOperation dereferences it without a check.
	 */
	private static DbParam db;

    /**
     * Initial database connection
     */
	public static void initial() {
		// Assigns whatever DbConfig.getInstance() returns, replacing any handle already held;
		// calling it again simply fetches the handle again.
		db = DbConfig.getInstance();
	}

    /**
     * Update existing loan rule
     * @param oldRecord original loan rule
     * @param newRecord new loan rule
     * @throws SQLException if update operation execute fail
     */
	public static void updateRecord(LoanRuleRecord oldRecord,
			LoanRuleRecord newRecord) throws SQLException {
		// Lazily obtains the handle so updateRecord works even when initial() was skipped.
		if (db == null) {
			db = DbConfig.getInstance();
		}
		
		// Records whether any SET clause has been appended yet. It decides whether the next clause
		// needs a leading comma and whether the statement is run at all.
		boolean foundDiff = false;
		StringBuffer sqlUpdate = new StringBuffer();
		
		
		// The schema name is read from Config on every call, so a schema change takes effect on
		// the next update.
		sqlUpdate.append(("UPDATE " + Config.getSchema() + ".LOANRULE SET "));
		// RULEID is checked first, so its clause can never need a leading comma and it sets
		// foundDiff directly.
		if (oldRecord.getRuleid() != newRecord.getRuleid()) {
			sqlUpdate.append((" \"RULEID\" = " + newRecord.getRuleid()));
			foundDiff = true;
		}
		// Names are compared after trimming, so a difference only in leading or trailing spaces
		// writes nothing. When they do differ, the untrimmed new name is written with each single
		// quote doubled, e.g. Bob's becomes 'Bob''s'. Both records must have a non-null name,
		// since trim is called on each.
		if (!(oldRecord.getName().trim()).equals(newRecord.getName().trim())) {
			// Every clause after the first gets a comma in front. For example, if only TYPE and
			// MIN_LEN differ, the SET part becomes TYPE = '...' , MIN_LEN = n.
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"NAME\" = '"
					+ newRecord.getName().replaceAll("'", "''") + "' "));
		}
		// TYPE is turned into text with String.valueOf and written as a quoted SQL literal, with
		// single quotes doubled.
		if (oldRecord.getType() != newRecord.getType()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"TYPE\" = '"
					+ String.valueOf(newRecord.getType()).replace("'", "''") + "' "));
		}
		// This and the following length, due, limit, fine and fee columns are written as bare
		// values without quotes.
		if (oldRecord.getRegular_len() != newRecord.getRegular_len()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"REGULAR_LEN\" = " + newRecord.getRegular_len()));
		}
		if (oldRecord.getRenew_len() != newRecord.getRenew_len()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"RENEW_LEN\" = " + newRecord.getRenew_len()));
		}
		if (oldRecord.getRecall_len() != newRecord.getRecall_len()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"RECALL_LEN\" = " + newRecord.getRecall_len()));
		}
		if (oldRecord.getBefore_renew() != newRecord.getBefore_renew()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"BEFORE_RENEW\" = " + newRecord.getBefore_renew()));
		}
		if (oldRecord.getMin_len() != newRecord.getMin_len()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"MIN_LEN\" = " + newRecord.getMin_len()));
		}
		
		if (oldRecord.getGrace_len() != newRecord.getGrace_len()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"GRACE_LEN\" = " + newRecord.getGrace_len()));
		}
		
		if (oldRecord.getPickup_len() != newRecord.getPickup_len()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"PICKUP_LEN\" = " + newRecord.getPickup_len()));
		}
		
		if (oldRecord.getWarn_due() != newRecord.getWarn_due()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"WARN_DUE\" = " + newRecord.getWarn_due()));
		}
		
		if (oldRecord.getOdue1() != newRecord.getOdue1()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"ODUE1\" = " + newRecord.getOdue1()));
		}
		
		if (oldRecord.getOdue2() != newRecord.getOdue2()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"ODUE2\" = " + newRecord.getOdue2()));
		}
		if (oldRecord.getOdue3() != newRecord.getOdue3()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"ODUE3\" = " + newRecord.getOdue3()));
		}
		if (oldRecord.getOdue4() != newRecord.getOdue4()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"ODUE4\" = " + newRecord.getOdue4()));
		}
		if (oldRecord.getOdue5() != newRecord.getOdue5()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"ODUE5\" = " + newRecord.getOdue5()));
		}
		if (oldRecord.getOdue6() != newRecord.getOdue6()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"ODUE6\" = " + newRecord.getOdue6()));
		}
		
		if (oldRecord.getMax_renew() != newRecord.getMax_renew()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"MAX_RENEW\" = " + newRecord.getMax_renew()));
		}
		
		if (oldRecord.getMax_loan() != newRecord.getMax_loan()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"MAX_LOAN\" = " + newRecord.getMax_loan()));
		}
		
		// RESERVABLE, IN_AWAY_BRANCH and ALLOW_PHOTO are quoted as string literals in the same way
		// as TYPE.
		if (oldRecord.getReservable() != newRecord.getReservable()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"RESERVABLE\" = '"
					+ String.valueOf(newRecord.getReservable()).replace("'", "''") + "' "));
		}
		
		if (oldRecord.getIn_away_branch() != newRecord.getIn_away_branch()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"IN_AWAY_BRANCH\" = '"
					+ String.valueOf(newRecord.getIn_away_branch()).replace("'", "''") + "' "));
		}
		
		if (oldRecord.getAllow_photo() != newRecord.getAllow_photo()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"ALLOW_PHOTO\" = '"
					+ String.valueOf(newRecord.getAllow_photo()).replace("'", "''") + "' "));
		}
		
		if (oldRecord.getRegular_fine() != newRecord.getRegular_fine()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"REGULAR_FINE\" = " + newRecord.getRegular_fine()));
		}
		
		if (oldRecord.getRecall_fine() != newRecord.getRecall_fine()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"RECALL_FINE\" = " + newRecord.getRecall_fine()));
		}
		
		if (oldRecord.getPick_cncl_fine() != newRecord.getPick_cncl_fine()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"PICK_CNCL_FINE\" = " + newRecord.getPick_cncl_fine()));
		}

		if (oldRecord.getMax_fine() != newRecord.getMax_fine()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"MAX_FINE\" = " + newRecord.getMax_fine()));
		}
		
		if (oldRecord.getMax_fine_day() != newRecord.getMax_fine_day()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"MAX_FINE_DAY\" = " + newRecord.getMax_fine_day()));
		}
		
		if (oldRecord.getGrace_missing() != newRecord.getGrace_missing()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"GRACE_MISSING\" = " + newRecord.getGrace_missing()));
		}
		
		if (oldRecord.getReserve_fee() != newRecord.getReserve_fee()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"RESERVE_FEE\" = " + newRecord.getReserve_fee()));
		}
		
		if (oldRecord.getProcess_fee() != newRecord.getProcess_fee()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"PROCESS_FEE\" = " + newRecord.getProcess_fee()));
		}
		
		if (oldRecord.getBill_fee() != newRecord.getBill_fee()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"BILL_FEE\" = " + newRecord.getBill_fee()));
		}
		
		if (oldRecord.getPhoto_fee() != newRecord.getPhoto_fee()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"PHOTO_FEE\" = " + newRecord.getPhoto_fee()));
		}
		
		if (oldRecord.getPhoto_proc_fee() != newRecord.getPhoto_proc_fee()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"PHOTO_PROC_FEE\" = " + newRecord.getPhoto_proc_fee()));
		}
		
		// The message columns from here down to RSV_CNCL_MSG are compared with != and written
		// without quotes, like the numeric columns above.
		if (oldRecord.getWarn_due_msg() != newRecord.getWarn_due_msg()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"WARN_DUE_MSG\" = " + newRecord.getWarn_due_msg()));
		}
		
		if (oldRecord.getOdue1_msg() != newRecord.getOdue1_msg()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"ODUE1_MSG\" = " + newRecord.getOdue1_msg()));
		}
		
		if (oldRecord.getOdue2_msg() != newRecord.getOdue2_msg()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"ODUE2_MSG\" = " + newRecord.getOdue2_msg()));
		}
		if (oldRecord.getOdue3_msg() != newRecord.getOdue3_msg()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"ODUE3_MSG\" = " + newRecord.getOdue3_msg()));
		}
		
		if (oldRecord.getOdue4_msg() != newRecord.getOdue4_msg()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"ODUE4_MSG\" = " + newRecord.getOdue4_msg()));
		}
		
		if (oldRecord.getOdue5_msg() != newRecord.getOdue5_msg()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"ODUE5_MSG\" = " + newRecord.getOdue5_msg()));
		}
		
		if (oldRecord.getOdue6_msg() != newRecord.getOdue6_msg()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"ODUE6_MSG\" = " + newRecord.getOdue6_msg()));
		}
		
		if (oldRecord.getReserve_msg() != newRecord.getReserve_msg()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"RESERVE_MSG\" = " + newRecord.getReserve_msg()));
		}
		
		if (oldRecord.getRecall_msg() != newRecord.getRecall_msg()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"RECALL_MSG\" = " + newRecord.getRecall_msg()));
		}
		
		if (oldRecord.getPickup_msg() != newRecord.getPickup_msg()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"PICKUP_MSG\" = " + newRecord.getPickup_msg()));
		}
		
		if (oldRecord.getPick_cncl_msg() != newRecord.getPick_cncl_msg()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"PICK_CNCL_MSG\" = " + newRecord.getPick_cncl_msg()));
		}
		
		if (oldRecord.getRsv_cncl_msg() != newRecord.getRsv_cncl_msg()) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"RSV_CNCL_MSG\" = " + newRecord.getRsv_cncl_msg()));
		}
		
		// NOTE is handled like NAME: it is compared after trimming, and the full new note is
		// written with single quotes doubled. Both notes must be non-null.
		if (!(oldRecord.getNote().trim()).equals(newRecord.getNote().trim())) {
			if (foundDiff) {
				sqlUpdate.append(",");
			} else {
				foundDiff = true;
			}
			sqlUpdate.append((" \"NOTE\" = '"
					+ newRecord.getNote().replaceAll("'", "''") + "' "));
		}
		
		// The statement is sent only if at least one column differs; otherwise nothing is run,
		// since the bare prefix would have no SET list. The WHERE clause uses the old rule id, so
		// a changed id still finds the existing row. For example, old id 3 and new id 7 give SET
		// RULEID = 7 WHERE RULEID = 3.
		if (foundDiff) {
			sqlUpdate.append((" WHERE \"RULEID\" = " + oldRecord.getRuleid()));
			// This only sends the statement through the shared handle. Nothing is committed until
			// commitOperation is called.
			LoanRuleOperator.db.updateRecord(sqlUpdate.toString());
		}
	}
	
	/**
	 * Commit transaction operation on database
	 * 
	 * @throws SQLException
	 *             if commit operation problem occur
	 */
	public static void commitOperation() throws SQLException {
		// Commits all updates sent through the shared handle. The handle must already have been
		// set by initial() or updateRecord, or this call throws a NullPointerException.
		db.commit();
	}

}
