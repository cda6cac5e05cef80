package com.lm.circulation.checkedout.impl;

import com.lm.circulation.checkedout.ui.AdjustBillDialog;
import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.LoanRuleManager;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.circulation.common.model.CircDetailRecord;
import com.lm.circulation.common.model.CircOverrideRecord;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.common.model.ReservedEntryRecord;
import com.lm.circulation.fine.FineCalculation;
import com.lm.circulation.reservation.ReserveWorkflow;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.LoanRuleRecord;
import com.lm.common.misc.Messenger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

/**
 * The Class LostItemWorkflow holds the logic to handle events triggered from
 * LostItem window.
 */
public class LostItemWorkflow {

    /** The messages. */
    private ResourceBundle messages;

    /** The shell. */
    private Shell shell;

    /**
     * Instantiates a new lost item workflow.
     * 
     * @param s
     *            the parent shell
     * @param r
     *            the message bundle
     */
    public LostItemWorkflow(final Shell s, final ResourceBundle r) {
        shell = s;
        messages = r;
    }

    /**
     * Mark missing or lost item as one of these 2 types: 'm' for missing, 'l'
     * for lost.
     * 
     * @param lostItemRecord
     *            the record associated with change
     * @param status
     *            the status to change
     * @return 1 if successfully handled
     */
    private int markMissingOrLostFunction(final LostItemRecord lostItemRecord, final char status) {
        PatronRecord clonePatron = lostItemRecord.getPatron();
        Date currentDate = CircSession.getSystemDate();
        
        Timestamp currentTimestamp = new Timestamp(currentDate.getTime());
        ItemTitleRecord cloneItem = lostItemRecord.getItem();
        CircTranRecord cloneCircTran = lostItemRecord.getCirctran();
        FineRecord cloneFine = lostItemRecord.getFine();
        double oldAmt = cloneFine.getAmt();
        double oldUnpaid = cloneFine.getUnpaid();
        LoanRuleRecord loanRuleRecord = LoanRuleManager.getRule(cloneCircTran.getRuleid());
        DbParam db2DbParam = DbConfig.getInstance();
        boolean adjustLostBill = false;
        
        char oldItem_Status = cloneItem.getItem_status();
        int graceMissing = loanRuleRecord.getGrace_missing();
        Calendar dueCalendar = Calendar.getInstance(Locale.US);
        dueCalendar.setTime(cloneItem.getDue_date());
        // The grace period is added in days to the due date, and the fee applies only strictly
        // after that day. For example, a due date of the 10th with grace_missing 14 adds the fee
        // from the 25th on. It is skipped when the item is already missing, because the fee was
        // charged when it was first marked.
        dueCalendar.add(Calendar.DAY_OF_YEAR, graceMissing);

        // Overdue past the missing grace period
        if (currentDate.after(dueCalendar.getTime()) && oldItem_Status != 'm') {
            // Add overdue fine to fine in fine Record
                cloneFine.setOther_fee(FineCalculation.computeFineForOverdueReportMissing(cloneItem, cloneCircTran));
                Messenger.info(shell, messages.getString("msgBoxOverDueTitle"), messages.getString("msgBoxOverDue"));
                Logger.getLogger(getClass()).debug("overdueFine : " + cloneFine.getOther_fee());
        }
        
        // This is taken after the overdue fee may have been set, so a change the dialog makes to
        // other_fee counts as an adjustment.
        double lastOverdue = cloneFine.getOther_fee();
        
        if (status == 'l') {
	        // multiple retrieve of same item will retrieve same object, so partial fine
	        // computation will show up
	        if (oldItem_Status != 'm') {
	            cloneFine.setFine(cloneItem.getPrice());
	            cloneFine.setProc_fee(loanRuleRecord.getProcess_fee());
	            cloneFine.setBill_fee(loanRuleRecord.getBill_fee());
	        }
	        
	        // These are snapshots taken before the dialog opens. The comparison after it relies on
	        // the dialog editing the FineRecord held by lostItemRecord.
	        double fine = cloneFine.getFine();
	        double process = cloneFine.getProc_fee();
	        double bill = cloneFine.getBill_fee();
	
	        // present the fine and override dialog for the user to confirm or change the
	        // fine
	        AdjustBillDialog adj = new AdjustBillDialog(shell, lostItemRecord);
	        if (adj.open()) {
	            if (cloneFine.getFine() != fine || cloneFine.getProc_fee() != process
	                    || cloneFine.getBill_fee() != bill
	                    || cloneFine.getOther_fee() != lastOverdue)
	                adjustLostBill = true;
	        }
	        }
	        else if (status == 'm') {
		        	cloneFine.setFine(cloneItem.getPrice());
		            // Process Fee will always there regardless the policy
		            // so when mark missing, process fee should be included!
		            cloneFine.setProc_fee(loanRuleRecord.getProcess_fee());
		            cloneFine.setBill_fee(loanRuleRecord.getBill_fee());
	        }

        // The total is the sum of the four parts. For example, price 25.00, process 5.00, bill
        // 2.00 and other 3.50 give 35.50.
        cloneFine.setAmt(
                cloneFine.getFine() +
                cloneFine.getProc_fee() +
                cloneFine.getBill_fee() +
                cloneFine.getOther_fee());

        // **********************************************************************
        // update patron.owe, last_circ
        // *********************************************************************
        
        if (oldItem_Status != 'm') {
	        // The full amount is added and cur_chkout decremented only on the first move out of
	        // checked-out, so going from missing to lost does not do either a second time.
	        clonePatron.setLast_circ(currentTimestamp);
	        // fine can be any negative or positive value here
	        clonePatron
	                .setOwed(cloneFine.getAmt() + clonePatron.getOwed());
	
	        // update patron current check out # and last_circ time
	        clonePatron.setCur_chkout(clonePatron.getCur_chkout() - 1);
	        if (!ModelDbConnector.updatePatron(clonePatron,
	                "LAST_CIRC,OWED,CUR_CHKOUT", db2DbParam))
	            return -50;
        }
        else if (cloneFine.getAmt() != oldAmt) {
	        // An already-missing item's owed moves only by the change in its charge.
	        clonePatron.setOwed(clonePatron.getOwed() + cloneFine.getAmt() - oldAmt);
	        if (!ModelDbConnector.updatePatron(clonePatron, "OWED", db2DbParam))
	            return -50;
        }

        // *************************************************************************
        // update Item record
        // *************************************************************************
        cloneItem.setItem_status(status);
        // Each step returns its own negative code. Writes made before a failing step are not
        // undone here.
        if (!ModelDbConnector.updateITEM(cloneItem, "ITEM_STATUS", db2DbParam))
            return -51;

        // *************************************************************************
        // set circ_tran.status as 'p'
        // *************************************************************************
        if (oldItem_Status != 'm') {
	        // The circ_tran is closed only once. An already-missing item's transaction was already
	        // set to 'p'.
	        cloneCircTran.setStatus('p');
	        if (!ModelDbConnector.updateCIRCTRAN(cloneCircTran, "STATUS", db2DbParam))
	            return -52;
        }
        // ****************************************************************************
        // insert circ_detail
        // ****************************************************************************
        CircDetailRecord circDetail = new CircDetailRecord();
        circDetail.setCircid(cloneCircTran.getCircid());
        circDetail.setDate(currentTimestamp);
        circDetail.setBranchid(Config.getBranch());
        circDetail.setCirc_type(status);
        circDetail.setStaffid(LmSession.getCurrentStaff().getStaffId());
        if (!ModelDbConnector.insertCIRCDETAIL(circDetail,
                "CIRCID,DATE,BRANCHID,CIRC_TYPE,STAFFID", db2DbParam))
            return -53;

        // An override row is written only when the dialog was confirmed and at least one amount
        // changed.
        if (adjustLostBill) {
            CircOverrideRecord circOverrideRecord = new CircOverrideRecord();
            circOverrideRecord.setCircid(cloneCircTran.getCircid());
            circOverrideRecord.setDate(currentTimestamp);
            circOverrideRecord.setOride_code('a');
            circOverrideRecord.setStaffid(LmSession.getCurrentStaff()
                    .getStaffId());
            if (!ModelDbConnector.insertCIRCOVERRIDE(circOverrideRecord,
                    "CIRCID,DATE,ORIDE_CODE,STAFFID", db2DbParam))
                return -57;
        }

        // *************************************************
        // Insert FINETRAN, or update it if the item was already missing
        // *************************************************
        if (cloneFine.getAmt() > 0) {
        	// This runs only for a positive total, so a zero or negative total writes no FINETRAN
        	// row. A first-time mark inserts a new row keyed to this patron, item and circ.
        	if (oldItem_Status != 'm') {
        		cloneFine.setLocid(Config.getLocation());
	            cloneFine.setPtnid(clonePatron.getPtnid());
	            cloneFine.setItemid(cloneItem.getItemid());
	            cloneFine.setCircid(cloneCircTran.getCircid());
	            cloneFine.setDate(currentTimestamp);
	            cloneFine.setCharge_type(status);
	            cloneFine.setUnpaid(cloneFine.getAmt());
	            cloneFine.setNote(cloneFine.getNote());
	            if (!ModelDbConnector.insertFINETRAN(cloneFine,
	                    "LOCID,PTNID,ITEMID,CIRCID,DATE,FINE,PROC_FEE,BILL_FEE,OTHER_FEE,CHARGE_TYPE,AMT,UNPAID,NOTE",
	                    db2DbParam))
	                return -54;
        	}
        	else {
        		// An already-missing item has an existing row, so it is updated in place. Locid,
        		// patron, item, circ and date keep the values from when it was first charged.
        		cloneFine.setCharge_type(status);
	            cloneFine.setUnpaid(oldUnpaid + cloneFine.getAmt() - oldAmt);
	            cloneFine.setNote(cloneFine.getNote());
	            if (!ModelDbConnector.updateFINETRAN(cloneFine,
	                    "LOCID,PTNID,ITEMID,CIRCID,DATE,FINE,PROC_FEE,BILL_FEE,OTHER_FEE,CHARGE_TYPE,AMT,UNPAID,NOTE",
	                    db2DbParam))
	                return -54;
        	}
        }
        
        // if oldItem status is 's', reserved status, need to void all
        // reservations for this item
        if (oldItem_Status == 's') {
            // Reservations are voided only when the item was in reserved status 's'. A query
            // failure is logged and the cancellation is skipped, but the item status change
            // stands.
            ResultSet rs = null;
            DbParam db = DbConfig.getInstance();
            ArrayList<ReservedEntryRecord> records = null;
            String sql =
                    "SELECT * FROM " +
                            Config.getSchema() +
                            ".RESERVEDENTRY WHERE ITEMID = " +
                            cloneItem.getItemid();
            
            try {
                rs = db.retrieveResultSet(sql);

                records = ModelInitializer.setModel(rs, ReservedEntryRecord.class);

            }
            catch (SQLException e) {
                Logger.getLogger(LostItemWorkflow.class).error("Error retrieve ReserveEntry record");
                e.printStackTrace();
            }
            if (records != null) {
                ReserveWorkflow reserveflow = new ReserveWorkflow();
                for (int i = 0; i < records.size(); i++)
                    reserveflow.cancelAllPatron(records.get(i), 's', -2);

                // Both this path and the fall-through report success, even when no reservation was
                // read.
                return 1;
            }
        }
        return 1;
    }

    /**
     * Set lost button click.
     * 
     * @param lostItemRecord
     *            the lost item record
     * @return 1 if successfully handled
     */
    public int lostButtonClick(final LostItemRecord lostItemRecord) {
        return markMissingOrLostFunction(lostItemRecord, 'l');
    }

    /**
     * Set item as missing.
     * 
     * @param lostItemRecord
     *            the record associated with change
     * @return 1 if successfully handled
     */
    public int markAsMissingClick(final LostItemRecord lostItemRecord) {
        return markMissingOrLostFunction(lostItemRecord, 'm');
    }

    /**
     * Adjust bill button click.
     * 
     * @param lostItemRecord
     *            the lost item record
     * @return 1 if successfully handled
     */
    public int adjustBillClick(final LostItemRecord lostItemRecord) {
        AdjustBillDialog adjustDialog =
                new AdjustBillDialog(shell, lostItemRecord);
        PatronRecord patron = lostItemRecord.getPatron();
        FineRecord fine = lostItemRecord.getFine();
        // This copy is taken before the dialog edits the shared FineRecord, so the changes can be
        // detected afterwards.
        FineRecord oldFine = (FineRecord)fine.clone();
        CircTranRecord circtran = lostItemRecord.getCirctran();

        // Nothing is written when the dialog is cancelled or no amount changed.
        if (adjustDialog.open() && 
                (fine.getFine() != oldFine.getFine()
                || fine.getProc_fee() != oldFine.getProc_fee()
                || fine.getBill_fee() != oldFine.getBill_fee()
                || fine.getOther_fee() != oldFine.getOther_fee()
                || fine.getAmt() != oldFine.getAmt()
                || fine.getUnpaid() != oldFine.getUnpaid())) {
            DbParam db = DbConfig.getInstance();
            // update owed
            patron.setOwed(patron.getOwed() - oldFine.getUnpaid());
            patron.setOwed(patron.getOwed() + fine.getUnpaid());
            // update patron's owed
            if (!ModelDbConnector.updatePatron(patron, "OWED", db))
                return -50;
            // update fine
            if (!ModelDbConnector.updateFINETRAN(fine,
                    "FINE,PROC_FEE,BILL_FEE,OTHER_FEE,AMT,UNPAID", db))
                return -54;

            // insert one circoverride record
            CircOverrideRecord circOverrideRecord = new CircOverrideRecord();
            circOverrideRecord.setCircid(circtran.getCircid());
            circOverrideRecord.setDate(new Timestamp(CircSession.getSystemDate()
                    .getTime()));
            circOverrideRecord.setOride_code('a');
            circOverrideRecord.setStaffid(LmSession.getCurrentStaff().getStaffId());
            if (!ModelDbConnector.insertCIRCOVERRIDE(circOverrideRecord,
                    "CIRCID,DATE,ORIDE_CODE,STAFFID", db)) {
                return -57;
            }
        }
        return 1;
    }

    /**
     * found item button clicked logic handler.
     * 
     * @param lostItemRecord
     *            the lost item record
     * @return 1 if successfully handled
     */
    public int foundItemClick(final LostItemRecord lostItemRecord) {
        PatronRecord clonePatron = lostItemRecord.getPatron();
        Date currentDate = CircSession.getSystemDate();
        Timestamp currentTimestamp = new Timestamp(currentDate.getTime());
        ItemTitleRecord cloneItem = lostItemRecord.getItem();
        CircTranRecord cloneCircTran = lostItemRecord.getCirctran();
        FineRecord cloneFine = lostItemRecord.getFine();

        Logger.getLogger(getClass()).debug("current from timestamp: " + currentTimestamp);
        Logger.getLogger(getClass()).debug("current from date: " + currentDate.toString());
        DbParam db2DbParam = DbConfig.getInstance();
        // update patron.owe, last_circ
        clonePatron.setLast_circ(currentTimestamp);
        // The whole charged amount is taken back, not just the unpaid part. This reverses the
        // amount added to owed when the item was marked.
        clonePatron.setOwed(clonePatron.getOwed() - cloneFine.getAmt());

        // update patron current check out # and last_circ time
        clonePatron.setCur_chkout(clonePatron.getCur_chkout() + 1);
        if (!ModelDbConnector.updatePatron(clonePatron,
                "LAST_CIRC,OWED,CUR_CHKOUT", db2DbParam))
            return -50;

        // update Item record
        cloneItem.setItem_status('o');
        if (!ModelDbConnector.updateITEM(cloneItem, "ITEM_STATUS", db2DbParam))
            return -51;

        // if found, set circ_tran.status as 'o'
        cloneCircTran.setStatus('o');
        if (!ModelDbConnector.updateCIRCTRAN(cloneCircTran, "STATUS", db2DbParam))
            return -52;

        // insert circ_detail
        CircDetailRecord circDetail = new CircDetailRecord();
        circDetail.setCircid(cloneCircTran.getCircid());
        circDetail.setDate(currentTimestamp);
        circDetail.setBranchid(Config.getBranch());
        circDetail.setCirc_type('f');
        circDetail.setStaffid(LmSession.getCurrentStaff().getStaffId());
        if (!ModelDbConnector.insertCIRCDETAIL(circDetail,
                "CIRCID,DATE,BRANCHID,CIRC_TYPE,STAFFID", db2DbParam))
            return -53;

        // transfer fine from fine_tran to fine_hist
        if (cloneFine.getFineid() != -1) {
            // A fineid of -1 means no fine row exists, so nothing is moved. Unpaid is cleared
            // before the row goes to history.
            cloneFine.setUnpaid(0);
            if (!ModelDbConnector.moveFINEonly(cloneFine, db2DbParam))
                return -54;
        }

        return 1;
    }
}
