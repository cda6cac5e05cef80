package com.lm.circulation.fine.impl;

import com.lm.circulation.common.CirculationMessage;
import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.DatabaseCommit;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.circulation.common.impl.PatronSession;
import com.lm.circulation.common.model.CircDetailRecord;
import com.lm.circulation.common.model.CircOverrideRecord;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.FinePaidTranRecord;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.misc.Messenger;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * This class provides function for actions on fines
 */
public class FineAction {

    /**
     * collectFine passes !bypassDebit as useDebit. With this value the debit ('c') payment path in
     * collectSingle is never taken.
     */
    private static boolean bypassDebit = true;

    // Collect fine complete
    public static final int LM_STATE_COLLECTCOMPLETE = 324200;

    public FineAction() {
    }

    /**
     * Add fine and charge type to database
     *
     * @param fine
     *            : fine record to be added
     * @param ptnSession
     *            : patron session
     * @return boolean
     */
    public static boolean addFineManually(FineRecord fine, PatronSessionRecord ptnSession) {
        DbParam DB = DbConfig.getInstance();
        Timestamp now = new Timestamp(CircSession.getSystemDate().getTime());
        // Sub-second precision is dropped, so the fine date and the patron's LAST_CIRC carry the
        // same whole-second time.
        now.setNanos(0);
        fine.setDate(now);

        String fineColumn = "LOCID, PTNID, ITEMID, CIRCID,DATE, FINE,PROC_FEE, BILL_FEE, OTHER_FEE,CHARGE_TYPE, AMT, UNPAID, NOTE";

        // Adding a fine is recorded as a negative payment. The in-memory owed is raised only when
        // both database calls succeed.
        if (ModelDbConnector.insertFINETRAN(fine, fineColumn, DB)
                && ModelDbConnector.updatePatronPaid(fine.getPtnid(), -fine.getAmt(), 0, DB, now)) {
            PatronRecord p_rec = ptnSession.getPatronRecord();
            p_rec.setLast_circ(now);
            p_rec.setOwed(p_rec.getOwed() + fine.getAmt());
            return true;
        } else
            return false;
    }

    public static boolean addFinePhoto(double amount, int patronid, String note, Date date) {
        // Zero and negative amounts are rejected before anything is written.
        if (amount <= 0) {
            return false;
        }

        DbParam DB = DbConfig.getInstance();
        FineRecord fine = new FineRecord();
        fine.setAmt(amount);
        fine.setOther_fee(amount);
        fine.setUnpaid(amount);
        fine.setPtnid(patronid);
        if (note != null) {
            fine.setNote(note);
        } else {
            fine.setNote("");
        }

        // The amount is stored as amt, other fee and unpaid. The procedure receives, in order:
        // location, patron id, the fee as a Float, the note (never null), and the date. Any
        // SQLException gives false.
        boolean success = false;
        double IN_FINE = fine.getOther_fee();
        int IN_PTNID = fine.getPtnid();
        String IN_LOCID = fine.getLocid();
        ArrayList<Object> in_param;
        try {
            in_param = new ArrayList<Object>();
            in_param.add(IN_LOCID);
            in_param.add(new Integer(IN_PTNID));
            in_param.add(new Float(IN_FINE));
            in_param.add(fine.getNote());
            in_param.add(DateOperator.timestamp(date, false));

            DB.executeSP("CIRCMMON.FINE_ADD_PHOTO", in_param);
            success = true;

        } catch (SQLException e) {
            success = false;
        }

        return success;
    }

    /**
     * Collect selected fine and update records in db
     *
     * @param selectedFine
     *            : records user selected for payment
     * @param fineCollection
     *            : collection summary
     * @param ptnSession
     *            : patron session
     * @return state code
     */
    public static int collectFine(ArrayList<FineRecord> selectedFine, CollectFine fineCollection, PatronSessionRecord ptnSession) {
        // Fines are worked on as clones, so the caller's selected records stay unchanged until
        // updateSession copies results into the session.
        int state = -1;

        // Initial all temporal hashtables which will store database
        // information
        TreeMap<Integer, FineRecord> fineMap = new TreeMap<Integer, FineRecord>();
        TreeMap<Integer, CircTranRecord> circMap = new TreeMap<Integer, CircTranRecord>();
        TreeMap<Integer, PatronRecord> ptnMap = new TreeMap<Integer, PatronRecord>();

        // Clone selected records into local map
        for (int i = 0; i < selectedFine.size(); i++) {
            FineRecord fineRecord = selectedFine.get(i);
            FineRecord clonedFine = (FineRecord) fineRecord.clone();
            fineMap.put(new Integer(clonedFine.getFineid()), clonedFine);
        }

        DbParam DB = DbConfig.getInstance();

        // Retrieve selected fine and relavant circ/patron records
        // from database
        state = loadTransaction(DB, fineMap, circMap, ptnMap);
        // A nonzero state from loading (such as -324203 for a fine not found) is returned before
        // any fine is touched.
        if (state != 0) {
            return state;
        }

        FineRecord fine;
        FineRecord fineB4Paid;
        CircTranRecord circ;
        PatronRecord ptn;

        Timestamp now = new Timestamp(CircSession.getSystemDate().getTime());

        try {
            for (FineRecord fineRecord : selectedFine) {
                // circ is null when the fine has no circ (circid -1). fineB4Paid keeps the balance
                // from before collectSingle changes it; addUpdate needs that balance to work out
                // the waiver.
                fine = fineMap.get(fineRecord.getFineid());
                fineB4Paid = (FineRecord) fine.clone();
                circ = circMap.get(fineRecord.getCircid());
                ptn = ptnMap.get(fineRecord.getPtnid());

                // Fines take the remaining amount in selection order, each up to its own unpaid
                // balance. For example, with 18 remaining and unpaid balances of 10 and 15, the
                // first fine gets 10 and the second gets 8.
                double remain = fineCollection.getRemaining();
                double collecting = 0;
                if (remain > 0) {
                    if (fine.getUnpaid() >= remain) {
                        collecting = remain;
                    } else {
                        collecting = fine.getUnpaid();
                    }
                } else {
                    collecting = 0;
                }

                // With waiving on, a fine that receives nothing is still processed so its balance
                // is written off.
                boolean needUpdate = (fineCollection.isWithWaive() || collecting > 0);

                if (needUpdate) {
                    // Update note (append new note to original ones)
                    if (fineCollection.getNote() != null && !fineCollection.getNote().equals("")) {
                        // double check the max length after appending
                        fine.setNote(UTF8tool.getString(fine.getNote() + "," + fineCollection.getNote(), 256));
                    } else {
                        fine.setNote(fine.getNote());
                    }

                    // Single fine operation start here
                    boolean status = collectSingle(DB, fine, circ, ptn, collecting, now, LmSession.getCurrentStaff()
                            .getStaffId(), !bypassDebit, fineCollection.isWithWaive());
                    if (!status) {
                        // Returns at the first failing fine. Fines already processed in this loop
                        // are not undone here.
                        return -324216;
                    }
                    // Single fine operation end here

                    // add amount collected to the fineCollection
                    fineCollection.addUpdate(fineB4Paid, collecting);
                    // ptn is the shared map entry, so after the loop it holds the cumulative
                    // updates for that patron.
                    fineCollection.setNewPatronInfo(ptn);
                } else {
                    // A fine that gets nothing is an error only if nothing has been collected yet.
                    // Once money has run out, later fines are just skipped.
                    if (fineCollection.getUpdatedList().size() == 0) // Collect
                                                                     // nothing
                    {
                        return -324207;
                    }
                }
            } // Collect transaction for each selected fine end

            // update the fine list in the session
            if (ptnSession != null) {
                // With no session, the database is still updated but no in-memory state is
                // refreshed.
                updateSession(fineMap, circMap, ptnMap, ptnSession, fineCollection);
            }

            state = LM_STATE_COLLECTCOMPLETE;

        } catch (SQLException e) {
            e.printStackTrace();
            return -324216;
        }

        return state;
    }

    /**
     * Collect single fine, responsible for creating transaction, updating db
     *
     * @param DB
     *            : database object
     * @param fine
     *            : fine to be processed
     * @param circ
     *            : circ of fine
     * @param patron
     *            : patron of fine
     * @param amtPaid
     *            : amount paid for fine
     * @param pay_date
     *            : payment date
     * @param staffid
     *            : current staff
     * @param useDebit
     *            : if true, use debit for payment
     * @param isWaive
     *            : if true, waive the unpaid remainder
     * @return boolean
     * @throws SQLException
     */
    private static boolean collectSingle(DbParam db, FineRecord fine, CircTranRecord circ, PatronRecord patron,
            double amtPaid, Timestamp pay_date, int staffid, boolean useDebit, boolean isWaive) throws SQLException {

        // The caller caps amtPaid at unpaid, so false here means the fine has no positive balance
        // left. In a waive run, this fails the whole collection.
        if (fine.getUnpaid() <= 0 || fine.getUnpaid() < amtPaid) {
            return false;
        }

        // Worked out before unpaid changes. For example, unpaid 10 and paid 4 gives 6. It is reset
        // to 0 below when not waiving.
        double amtWaive = fine.getUnpaid() - amtPaid;

        // Create fine paid transaction record
        FinePaidTranRecord paid = null;

        if (amtPaid > 0) {
            paid = new FinePaidTranRecord();
            paid.setFineid(fine.getFineid());
            paid.setPay_date(pay_date);
            paid.setAmt(amtPaid);
            paid.setStaffid(staffid);

            if (useDebit) {
                paid.setPay_type('c');
                fine.setUnpaid(fine.getUnpaid() - amtPaid);
            } else {
                // 'f' means the payment equals the fine's full amt, not its unpaid balance. For
                // example, amt 20 with 5 unpaid and 5 paid gives 'p'.
                if (fine.getAmt() == amtPaid) {
                    paid.setPay_type('f');
                    fine.setUnpaid(0.0);
                } else {
                    paid.setPay_type('p');
                    fine.setUnpaid(fine.getUnpaid() - amtPaid);
                }
            }
        }

        // Waiving clears the balance. A waive with no payment writes no paid record.
        if (isWaive) {
            fine.setUnpaid(0.0);
            if (amtPaid > 0) {
                paid.setAmt(amtPaid);
            } else {
                paid = null;
            }
        } else {
            amtWaive = 0;
        }

        // Update patron into database
        patron.setLast_circ(pay_date);
        // Owed drops by paid plus waived. For example, 4 paid and 6 waived lowers owed by 10.
        patron.setOwed(patron.getOwed() - (amtPaid + amtWaive));
        patron.setTot_payment(patron.getTot_payment() + amtPaid);
        if (paid != null && paid.getPay_type() == 'c') {
            patron.setDebit(patron.getDebit() - amtPaid);
        }

        // Only LAST_CIRC, OWED and TOT_PAYMENT are written.
        boolean status = ModelDbConnector.updatePatron(patron, "LAST_CIRC,OWED,TOT_PAYMENT", db);
        if (!status) {
            return false;
        }

        // Remove missing status of item which this fine refers to
        if (fine.getItemid() != -1 && fine.getCharge_type() == 'm') {
            db.updateRecord("UPDATE " + Config.getSchema() + ".ITEM " + "SET ITEM_STATUS = 'l' "
                    + "WHERE ITEM_STATUS = 'm' AND ITEMID = " + fine.getItemid());
        }

        // If there is waive, create override
        if (isWaive && amtWaive > 0 && circ != null) {
            CircOverrideRecord co = new CircOverrideRecord();
            co.setCircid(circ.getCircid());
            co.setDate(pay_date);
            co.setOride_code('a');
            co.setStaffid(staffid);
            status = ModelDbConnector.insertCIRCOVERRIDE(co, "CIRCID,DATE,ORIDE_CODE,STAFFID", db);
            if (!status) {
                return false;
            }
        }

        // Change charge type from m to l
        if (fine.getCharge_type() == 'm') {
            // Written by the UNPAID/CHARGE_TYPE update below, together with the new balance.
            fine.setCharge_type('l');
        }

        // Update fine into database
        status = ModelDbConnector.updateFINETRAN(fine, "CHARGE_TYPE,UNPAID", db);
        if (!status) {
            return false;
        }

        if (paid != null) {
            status = ModelDbConnector.insertFINEPAIDTRAN(paid, "FINEID,PAY_DATE,PAY_TYPE,AMT,STAFFID", db);
            if (!status) {
                return false;
            } else {
                // The payment is attached to the in-memory fine only after its insert succeeds.
                fine.addPaid(paid);
            }
        }

        // Move to completed fines when paid off
        if (fine.getUnpaid() == 0) {
            status = ModelDbConnector.moveCompleteFINE(fine, circ, db);
            if (!status) {
                return false;
            }
        }

        return true;
    }

    /**
     * This method is used to get the total amount of fines user selected from
     * fine list.
     *
     * @param obj
     *            : selected fine list
     * @return the total amount of fines
     */
    public static double getSelectedTOT_FINE(ArrayList<FineRecord> obj) {
        // Sums unpaid balances, not original amounts. An empty list gives 0.
        double unpaid = 0.00;
        for (int i = 0; i < obj.size(); i++) {
            unpaid += obj.get(i).getUnpaid();
        }
        return unpaid;
    }

    /**
     * Load records for "related by" in fine collection
     *
     * @param DB
     *            : db object
     * @param fineMap
     *            : loaded fine list
     * @param circMap
     *            : loaded circ list
     * @param ptnMap
     *            : loaded patron list
     * @return status
     */
    private static int loadTransaction(DbParam DB, TreeMap<Integer, FineRecord> fineMap,
            TreeMap<Integer, CircTranRecord> circMap, TreeMap<Integer, PatronRecord> ptnMap) {
        // Overwrites each clone with the current database row, so collection works from stored
        // balances rather than what the screen showed.
        int state = 0;

        Iterator<Integer> fineIterator = fineMap.keySet().iterator();
        while (fineIterator.hasNext()) {
            Integer fineId = fineIterator.next();
            FineRecord record = fineMap.get(fineId);
            // Retrieve fine record from database
            FineRecord dbRecord = ModelDbConnector.retrieveFineRecord(record.getFineid());
            if (dbRecord == null) {
                // Stops at the first fine not found. The maps may then be only partly filled.
                state = -324203;
                break;
            } else { // Update fine record information
                record.set(dbRecord);
            }
            // Retrieve circ
            if (record.getCircid() != -1 && !circMap.containsKey(record.getCircid())) {
                CircTranRecord circTran = ModelDbConnector.retrieveCircTran(record.getCircid());
                circMap.put(new Integer(circTran.getCircid()), circTran);
            }
            // Retrieve patron
            if (record.getPtnid() != -1 && !ptnMap.containsKey(record.getPtnid())) {
                PatronRecord patron = ModelDbConnector.retrievePatron(record.getPtnid());
                ptnMap.put(new Integer(patron.getPtnid()), patron);
            }
        }
        return state;
    }

    /**
     * Update fine transaction
     *
     * @param selectFine
     *            : fines that staff selected from list.
     * @return Boolean : if update is success or no, return boolean.
     */
    public static boolean confirmMissing(ArrayList<FineRecord> selectFine) {

        // A No answer sets false and moves on to the next fine. The result reflects the last 'm'
        // fine handled, or an early stop.
        boolean updateStatus = true;

        for (int i = 0; i < selectFine.size(); i++) {
            FineRecord fine = selectFine.get(i);
            if (fine.getCharge_type() == 'm') {
                updateStatus = (Messenger.ask(Display.getCurrent().getActiveShell(),
                        CommonMessage.getString("Title.Confirm"),
                        CirculationMessage.getFineMessage("ConfirmOperateOnMissing") + " (ID : " + fine.getFineid()
                                + ")") == SWT.YES);
                if (updateStatus) {
                    DbParam DB = DbConfig.getInstance();
                    PatronSessionRecord ps = PatronSession.getSession();
                    Timestamp currentTime = new Timestamp(CircSession.getSystemDate().getTime());
                    fine.setCharge_type('l');
                    ItemTitleRecord item = ps.getItem(fine.getItemid());
                    item.setItem_status('l');
                    updateStatus = ModelDbConnector.updateFINETRAN(fine, "CHARGE_TYPE", DB);
                    updateStatus &= ModelDbConnector.updateITEM(item, "ITEM_STATUS", DB);
                    // add circulation detail of type 'l'
                    CircDetailRecord circDetail = new CircDetailRecord();
                    circDetail.setCircid(fine.getCircid());
                    circDetail.setCirc_type('l');
                    circDetail.setBranchid(Config.getBranch());
                    circDetail.setDate(currentTime);
                    circDetail.setStaffid(LmSession.getCurrentStaff().getStaffId());
                    updateStatus &= ModelDbConnector.insertCIRCDETAIL(circDetail,
                            ModelInitializer.getColumnForSelect(ModelInitializer.CIRCDETAIL_METADATA), DB);
                    // Each confirmed fine is committed on its own. If the writes failed, the
                    // in-memory charge type and item status are set back to 'm' and the loop
                    // stops.
                    if (DatabaseCommit.finish(updateStatus, false)) {
                        if (!updateStatus) {
                            item.setItem_status('m');
                            fine.setCharge_type('m');
                            return updateStatus;
                        } else {
                            ps.removeItem(item, ps.getCheckedOutItems());
                        }
                    } else {
                        Messenger.error(Display.getCurrent().getActiveShell(), "circulation.fine",
                                CommonMessage.getString("UnexpectedSQLException"));
                    }
                }
            }
        }
        return updateStatus;
    }

    /**
     * This method is used to do the adjust update.
     *
     * @param fineRecord
     *            : fine record will process
     * @param diffAmt
     *            : the adjust amount.
     *
     * @return Boolean : if update is success or no, return boolean.
     */
    public static boolean adjustUpdate(FineRecord fineRecord, double diffAmt) {
        // Kept outside the try so the log shows the statement that failed.
        String sql = "";
        try {
            DbParam db = DbConfig.getInstance();
            boolean status = ModelDbConnector.updateFINETRAN(fineRecord, "FINE,PROC_FEE,BILL_FEE,OTHER_FEE,UNPAID,AMT,NOTE", db);
            if (!status) {
                return false;
            }

            // Insert Fine Trans
            sql = "INSERT INTO " + Config.getSchema() + ".FINEPAIDTRAN " + "(FINEID, PAY_DATE, PAY_TYPE, AMT, STAFFID) "
                    + "VALUES (" + fineRecord.getFineid() + ", " + "CURRENT_TIMESTAMP, " + "'a', " + diffAmt + ", "
                    + LmSession.getCurrentStaff().getStaffId() + ")";
            db.updateRecord(sql);

            // update patron OWED
            if (diffAmt > 0) {
                sql = "UPDATE " + Config.getSchema() + ".PATRON " + "SET OWED = OWED - " + Math.abs(diffAmt)
                        + " WHERE PTNID = " + fineRecord.getPtnid();
                db.updateRecord(sql);
            } else if (diffAmt < 0) {
                sql = "UPDATE " + Config.getSchema() + ".PATRON " + "SET OWED = OWED + " + Math.abs(diffAmt)
                        + " WHERE PTNID = " + fineRecord.getPtnid();
                db.updateRecord(sql);
            }

            // Committed only after the fine, paid-row and owed writes have all run.
            db.commit();
            return true;
        } catch (SQLException e) {
            Logger.getLogger(FineAction.class).error("Adjust fine : " + sql, e);
            DatabaseCommit.finish(false, false);
            return false;
        }
    }

    /**
     * Update the patron session to reflect database changes
     *
     * @param fineMap
     *            : Map of fine which was updated
     * @param circMap
     *            : Map of circ which was updated
     * @param ptnMap
     *            : Map of patron which was updated
     * @param patronSession
     *            : patron session to be updated
     */
    private static void updateSession(TreeMap<Integer, FineRecord> fineMap, TreeMap<Integer, CircTranRecord> circMap,
            TreeMap<Integer, PatronRecord> ptnMap, PatronSessionRecord patronSession, CollectFine collectFine) {
        // update patron
        PatronRecord patron = patronSession.getPatronRecord();
        // Values are copied into the session's existing objects so anything holding those
        // references sees the change.
        if (patron != null) {
            PatronRecord foundPatron = ptnMap.get(patron.getPtnid());
            if (foundPatron != null) {
                patron.set(foundPatron);
            }
        }

        // update fine - missing
        for (FineRecord fine : patronSession.getFineRecordList()) {
            FineRecord foundFine = fineMap.get(fine.getFineid());
            if (foundFine != null) {
                fine.set(foundFine);
                // A fine now of type 'l' means its item is treated as lost, so the item leaves the
                // checked-out list.
                if (fine.getCharge_type() == 'l') {
                    patronSession.removeItem(patronSession.getItem(fine.getItemid()), patronSession.getCheckedOutItems());
                }
            }
        }
        // update fine - paid
        ArrayList<FineRecord> fineList = patronSession.getFineRecordList();
        // Iterates backwards so remove(i) does not shift entries still to be visited. Any fine at
        // zero unpaid is dropped, not only those just collected.
        for (int i = fineList.size() - 1; i >= 0; i--) {
            FineRecord fine = fineList.get(i);
            if (fine.getUnpaid() == 0) {
                patronSession.getFineRecordList().remove(i);
            }
        }

        // update circ
        for (CircTranRecord circ : patronSession.getCircTranRecordList()) {
            CircTranRecord foundCirc = circMap.get(circ.getCircid());
            if (foundCirc != null) {
                circ.set(foundCirc);
            }
        }
    }

}
