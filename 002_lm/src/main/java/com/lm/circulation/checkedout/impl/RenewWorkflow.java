/*
 * Renews a checked-out item and records the renewal. renewOnline finds the open checkout
 * transaction, shows the item's message if one is set, and works out the new due date, then passes
 * everything to renew. renew runs the patron and item checks and gathers override codes. It then
 * computes the overdue fine, lets staff adjust it and inserts a fine row, before updateRenewal
 * writes the patron, item, transaction, detail and override rows. The fields curdate, new_duedate,
 * circtran, fine and nowOverride are set by renew and read by updateRenewal, so updateRenewal is
 * only reached through renew.
 */
package com.lm.circulation.checkedout.impl;

import com.lm.circulation.checkedout.ui.OverdueAdjustmentDialog;
import com.lm.circulation.checkedout.ui.RenewalDialog;
import com.lm.circulation.checkout.ui.ItemMessageDialog;
import com.lm.circulation.common.code.CircOverride;
import com.lm.circulation.common.code.CirculationCodes;
import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.CirculationVerification;
import com.lm.circulation.common.impl.DueDate;
import com.lm.circulation.common.impl.LoanRuleManager;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.circulation.common.model.CircDetailRecord;
import com.lm.circulation.common.model.CircOverrideRecord;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.CirculationRecord;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.circulation.fine.FineCalculation;
import com.lm.circulation.reservation.ReserveWorkflow;
import com.lm.ciroffline.impl.SyncDB;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.LoanRuleRecord;

import java.sql.Timestamp;
import java.util.Calendar;

import org.eclipse.swt.widgets.Shell;

public class RenewWorkflow {

	/**
	 * Null when the no-argument constructor is used; a null parent means no dialogs are shown and
	 * renewOnline reads the transaction from the database.
	 */
	private Shell parent = null;
	private PatronSessionRecord patronSession = null;

	private Timestamp curdate = null;
	private Timestamp new_duedate = null;
	private CircOverride nowOverride = null;
	private CircTranRecord circtran = null;
	/**
	 * Carries the fine amount from renew into updateRenewal, which adds it to the patron's OWED
	 * column.
	 */
	double fine = 0.0;

	/**
	 * RenewalDialog only
	 * @param parent
	 */
	public RenewWorkflow(RenewalDialog parent) {
		// Takes the dialog's shell and its patron session, so renewOnline reads in-session
		// transactions and later updates land in that session's lists.
		this.parent = parent.getShell();
		patronSession = parent.getPatronSession();
	}
	
	/**
	 * Without a dialog; uses a new patron session
	 */
	public RenewWorkflow() {
		// A fresh session, so renewOnline is passed an empty override by renew, and updateRenewal
		// adds its detail row to a list nobody else holds.
		patronSession = new PatronSessionRecord();
	}

	/**
	 * Returns -3 for a missing item, -2 for a missing patron, -4 when no open transaction exists
	 * and -13 when no due date can be computed. It returns 0 when the item message is declined,
	 * and otherwise the result of renew.
	 */
	public int renewOnline(CirculationRecord circulationRecord) {

		ItemTitleRecord item = (ItemTitleRecord) circulationRecord.getItem().clone();
		PatronRecord patron = (PatronRecord) circulationRecord.getPatron().clone();

		if (item == null)
			return -3;
		if (patron == null)
			return -2;

		// Get checkout transaction
		if (parent == null) {
			// No dialog: read it from the database
			circtran = ModelDbConnector.retrieveCircTran(item.getItemid(), patron.getPtnid(), 'o');
		} else
			circtran = patronSession.getCircTranOngoing(item.getItemid());
		if (circtran == null)
			return -4;

		circulationRecord.setCirctran((CircTranRecord) circtran.clone());

		// Show ITEM MESSAGE for renew
		if (parent != null && (item.getCirc_msg() != ' ' && item.getCirc_msg() != '\0')) {
			// The message dialog opens only when circ_msg is neither a space nor NUL.
			ItemMessageDialog dlg = new ItemMessageDialog(parent, item, 3);
			// Declining stops the renewal with 0 before any fine or database change.
			if (!dlg.open()) {
				return 0;
			}
		}

		// Uses the session's system date rather than the clock; the same instant dates the fine,
		// the new due date and every row written.
		curdate = new Timestamp(CircSession.getSystemDate().getTime());
		fine = FineCalculation.computeFine(item, circtran.getRuleid(), curdate, true);
		LoanRuleRecord loanrule = LoanRuleManager.getRule(circtran.getRuleid());
		// The count of reservations not yet picked up feeds DueDate together with the item status,
		// the loan rule, the location and the patron's expiry date.
		int countNonPickupQueue = ReserveWorkflow.getNumberOfNotPickupQ(item.getItemid());
		Calendar duedate = DueDate.getDueDate(curdate, item.getItem_status(), countNonPickupQueue,
				loanrule, item.getLocid(), patron.getExp_date());
		if (duedate == null)
			return -13;
		new_duedate = new Timestamp(duedate.getTimeInMillis());

		// The new due date just computed is passed in, with isOnline true and this workflow's
		// patron session.
		return renew(circulationRecord, curdate, new_duedate, true, patronSession);
	}

	/**
	 * Renew an item
	 * @param circulationRecord
	 * @param dateOccured
	 * @param dueDate
	 * @param isOnline
	 * @param patronSession
	 * @return
	 */
	public int renew(CirculationRecord circulationRecord, Timestamp dateOccured, Timestamp dueDate,
			boolean isOnline, PatronSessionRecord patronSession) {

		int res = 0;
		curdate = dateOccured;
		new_duedate = dueDate;

		ItemTitleRecord item = (ItemTitleRecord) circulationRecord.getItem().clone();
		PatronRecord patron = (PatronRecord) circulationRecord.getPatron().clone();

		// Offline, verification codes are not treated as failures; they are collected here, handed
		// to SyncDB, then replayed into nowOverride.
		StringBuilder offlineOverride = new StringBuilder();

		// Offline renewal
		if (!isOnline) {
			if (item == null)
				return -3;
			if (patron == null)
				return -2;
			// Get checkout transaction
			circtran = ModelDbConnector.retrieveCircTran(item.getItemid(), patron.getPtnid(), 'o');
			if (circtran == null)
				return -4;

			circulationRecord.setCirctran((CircTranRecord) circtran.clone());
		}

		/* VERIFICATION (Patron) */
		String verifiedCode = null;
		// Collects the overrides granted in this renewal; updateRenewal writes one CIRCOVERRIDE
		// row per code.
		nowOverride = new CircOverride(); // override for this verification
		CircOverride oldOverride;
		if (isOnline) {
			// Online, the session's earlier overrides are passed as the old override to both
			// verification calls; offline starts empty.
			oldOverride = patronSession.getCircOverride(); // Get old override
		} else {
			oldOverride = new CircOverride();
		}
		CircOverride patronVerCodes = new CircOverride(new char[] { 'b', 'e', 'f', 'o', 'u' });
		verifiedCode = CirculationVerification.verifyPatron(circulationRecord, oldOverride, nowOverride,
				patronVerCodes.toString(), parent, circulationRecord.getStaff(), isOnline);
		// Patron verification failed
		if (isOnline) {
			// Online success means a code whose first character is a space; null or any other
			// first character is mapped to an error status with 'p' for patron.
			if (verifiedCode == null || verifiedCode.charAt(0) != ' ') {
				return CirculationCodes.getVerificationErrorStatus('p', verifiedCode);
			}
		} else {
			if (verifiedCode != null)
				offlineOverride.append(verifiedCode);
		}

		// Check item rule for renewal
		if (circtran.getRuleid() == -1)
			return -12;

		/* VERIFICATION (Item) */
		CircOverride itemVerCodes = new CircOverride(new char[] { 'w', 't', 's', 'v' });
		// Same pattern as the patron check, limited to the w, t, s and v codes, with errors tagged
		// 'i'.
		verifiedCode = CirculationVerification.verifyItem(circulationRecord, oldOverride, nowOverride,
				itemVerCodes.toString(), parent, circulationRecord.getStaff(), isOnline);
		// Item verification failed
		if (isOnline) {
			if (verifiedCode == null || verifiedCode.charAt(0) != ' ') {
				return CirculationCodes.getVerificationErrorStatus('i', verifiedCode);
			}
		} else {
			if (verifiedCode != null)
				offlineOverride.append(verifiedCode);
		}

		// Set offline override
		if (!isOnline)
			SyncDB.setCode(offlineOverride.toString());

		fine = FineCalculation.computeFine(item, circtran.getRuleid(), curdate, true);
		if (fine > 0.0) {
			double fullFine = fine;

			// Only with permission 354 at the configured branch, and only when a dialog parent
			// exists, can staff change the amount.
			boolean havePermission = LmSession.hasPermission(354, Config.getBranch());

			/* Allow staffs to adjust fine when renewing an item */
			if (parent != null && havePermission) {
				OverdueAdjustmentDialog dlg = new OverdueAdjustmentDialog(parent, item, fine);
				// The dialog returns text, which is parsed as the new fine.
				fine = Double.valueOf(dlg.open());
			}

			if (fine <= 0.0) {
				return 0;
			}

			// Insert overdue fine
			FineRecord finetran = new FineRecord();
			// Amount and unpaid both equal the adjusted fine, other fees are zero and the charge
			// type is 'o'. TITLE is set but is not in the inserted column list.
			finetran.setLocid(Config.getLocation());
			finetran.setPtnid(circtran.getPtnid());
			finetran.setItemid(circtran.getItemid());
			finetran.setCircid(circtran.getCircid());
			finetran.setDate(new Timestamp(curdate.getTime()));
			finetran.setFine(fine);
			finetran.setProc_fee(0.0);
			finetran.setBill_fee(0.0);
			finetran.setOther_fee(0.0);
			finetran.setCharge_type('o');
			finetran.setAmt(fine);
			finetran.setUnpaid(fine);
			finetran.setNote("Overdue fine from renewal");
			finetran.setTitle(item.getTitle());

			DbParam db = DbConfig.getInstance();
			if (!ModelDbConnector.insertFINETRAN(finetran,
					"LOCID,PTNID,ITEMID,CIRCID,DATE,FINE,PROC_FEE,BILL_FEE,OTHER_FEE,CHARGE_TYPE,AMT,UNPAID,NOTE", db)) {
				return -54;
			}
			// Storing the fine on the record lets updateRenewal put it back on the record after
			// its own copies are written.
			circulationRecord.setFine(finetran);

		}

		if (!isOnline) {
			String buffer = offlineOverride.toString();
			for (int i = 0; i < buffer.length(); i++) {
				// Replaying the offline codes makes them appear in the CIRCOVERRIDE rows exactly
				// as online overrides do.
				nowOverride.set(buffer.charAt(i), true);
			}
		}

		res = updateRenewal(circulationRecord, nowOverride);

		return res;
	}

	/**
	 * Steps run in order, and each returns its own code on failure: -50 patron, -51 item, -52
	 * transaction, -53 detail, -57 override. Rows written before a failing step are not reverted
	 * here.
	 */
	private int updateRenewal(CirculationRecord circulationRecord, CircOverride nowOverride) {

		// 1. Update patron
		// 2. Update item
		// 3. Update circtran
		// 4. Insert CIRCDETAIL
		// 5. Insert CIRCOVERRIDE if needed

		ItemTitleRecord item = (ItemTitleRecord) circulationRecord.getItem().clone();
		PatronRecord patron = (PatronRecord) circulationRecord.getPatron().clone();
		// Changes are made on clones and copied back into circulationRecord only after every write
		// has succeeded.
		CircTranRecord circtran = (CircTranRecord) circulationRecord.getCirctran().clone();
		FineRecord finetran = circulationRecord.getFine();

		DbParam dbms = DbConfig.getInstance();

		patron.setLast_circ(curdate);
		patron.setTot_renew(patron.getTot_renew() + 1);
		patron.setOwed(patron.getOwed() + fine); // added owed fine
		// CLM_RTN and CUR_CHKOUT are rewritten with the values already held.
		if (!ModelDbConnector.updatePatron(patron, "LAST_CIRC,TOT_RENEW,CLM_RTN,CUR_CHKOUT,OWED", dbms)) {
			return -50;
		}

		item.setNum_renew(item.getNum_renew() + 1);
		item.setDue_date(new_duedate);
		item.setYtdrenew(item.getYtdrenew() + 1);
		item.setTot_renew(item.getTot_renew() + 1);
		// Resetting the overdue level matches the new due date.
		item.setOdue_lvl(0);
		if (!ModelDbConnector.updateITEM(item, "NUM_RENEW,DUE_DATE,YTDRENEW,TOT_RENEW,ODUE_LVL", dbms)) {
			return -51;
		}

		circtran.setDue(new_duedate);
		if (!ModelDbConnector.updateCIRCTRAN(circtran, "DUE", dbms)) {
			return -52;
		}

		// -1 is stored as the staff id when no staff member is attached.
		int staffId = -1;
		if (circulationRecord.getStaff() != null) {
			staffId = circulationRecord.getStaff().getStaffId();
		}

		CircDetailRecord circDetail = new CircDetailRecord();
		circDetail.setCircid(circtran.getCircid());
		circDetail.setDate(curdate);
		// 'r' marks this detail row as a renewal.
		circDetail.setCirc_type('r');
		circDetail.setStaffid(staffId);
		circDetail.setBranchid(Config.getBranch());

		if (!ModelDbConnector.insertCIRCDETAIL(circDetail, "CIRCID,DATE,CIRC_TYPE,STAFFID,BRANCHID", dbms)) {
			return -53;
		}

		/* Add override codes */
		String override_hist = nowOverride.getOverrideCode();

		CircOverrideRecord circOverrideRecord = new CircOverrideRecord();
		circOverrideRecord.setStaffid(staffId);
		circOverrideRecord.setCircid(circtran.getCircid());
		circOverrideRecord.setDate(curdate);
		// One row per override character: for the code string "ab", two rows share staff, circid
		// and date and differ only in code.
		for (int k = 0; k < override_hist.length(); k++) {
			circOverrideRecord.setOride_code(override_hist.charAt(k));
			if (!ModelDbConnector.insertCIRCOVERRIDE(circOverrideRecord,
					ModelInitializer.CIRCOVERRIDE_METADATA.getColumnSelect(), dbms)) {
				return -57;
			}
		}

		// UPDATE CurrentCirculationRecordSet
		circulationRecord.getPatron().set(patron);
		circulationRecord.getItem().set(item);
		circulationRecord.getCirctran().set(circtran);
		circulationRecord.setFine(finetran);

		// Update patronSession
		patronSession.getCircDetailRecordList().add(circDetail);

		// Runs after the new detail row is added, so the check sees this renewal.
		circulationRecord.getItem().checkLastRenew(patronSession.getCircTranRecordList(),
				patronSession.getCircDetailRecordList());

		return 1;
	}
}
