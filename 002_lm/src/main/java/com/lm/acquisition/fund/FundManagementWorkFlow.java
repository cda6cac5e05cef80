/*
 * Keeps the fiscal years of each branch and the budget fund tree of each year in the configured
 * database schema, building every statement as an SQL string. Fiscal years move from new to open
 * to closed or deleted through the status codes below, and opening a year renews the previous
 * year's standing purchase orders. Fund changes happen in two stages: newFund, editFund and
 * deleteFund adjust an in-memory FundTreeItem tree and set flags, then saveFund walks that tree
 * and updateFundRecord writes each flagged item, its history row and its parent's figures. Money
 * transfers change a fund and each of its ancestors through updateMoney, while transferOrder moves
 * the order location allocations and reserve from one fund to another. Most database failures are
 * logged and passed over, so the return codes and the final commit of each method carry the
 * outcome.
 */
package com.lm.acquisition.fund;

import com.ibm.icu.text.SimpleDateFormat;
import com.lm.acquisition.common.OrderOperator;
import com.lm.acquisition.common.VendorOperator;
import com.lm.acquisition.common.record.AcqOrderLocRecord;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.acquisition.common.record.FiscalYearRecord;
import com.lm.acquisition.common.record.FundRecord;
import com.lm.acquisition.common.record.PORecord;
import com.lm.acquisition.common.record.VendorRecord;
import com.lm.acquisition.fund.model.FundTreeItem;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Holds no instance fields; all state lives in the database or in the FundTreeItem trees that
 * callers pass in and get back.
 */
public class FundManagementWorkFlow {
    
    /**
     * Status codes kept in FISCAL_YEAR.STATUS: newFiscalYear writes FISCAL_NEW, and openFiscalYear
     * and closeFiscalYear switch to FISCAL_OPEN and FISCAL_CLOSED. FISCAL_NEW is also the status
     * of a newly inserted fund row, and FISCAL_STATUS_DELETED marks deleted funds and serves as
     * the history action when a whole year is deleted.
     */
    public static final char FISCAL_OPEN = 'o';
    public static final char FISCAL_NEW = 'n';
    public static final char FISCAL_CLOSED = 'c';
    public static final char FISCAL_STATUS_DELETED = 'd';
    
    /**
     * Action codes written to FUNDUPDATEHIST.ACTION: FUNDHIST_CREATE for an inserted fund,
     * FUNDHIST_EDIT for a changed fund, FUNDHIST_CHILD_UPDATE on a parent whose child changed and
     * on the fund that receives a transfer, and FUNDHIST_TRANSFER on the fund a transfer draws
     * from, with the receiving fund id as target.
     */
    public static final char FUNDHIST_CREATE = 'c';
    public static final char FUNDHIST_EDIT = 'e';
    public static final char FUNDHIST_CHILD_UPDATE = 'a';
    public static final char FUNDHIST_DELETE = 'd';
    public static final char FUNDHIST_TRANSFER = 'm';
    public static final char FUNDHIST_CLOSE = 'x';
    
    /**
     * Insert new Fiscal Year into database.
     * @param fiscalYear
     * @return real FiscalID if can create successfully, -1 if fail,
     *  -2 if max fiscal year is reached, -3 if fiscal year already exists.
     */

    public int newFiscalYear(FiscalYearRecord fiscalYear) {
        // Both refusals are checked before anything is written: -2 when the branch already holds
        // as many FISCAL_NEW years as the configured cap, -3 when a non-deleted year with the same
        // year string already exists in that branch.
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        
        // Check max fiscal year of library.
        if (!checkMaxFiscalYear(fiscalYear.getBranchId(), -1)) {
            return -2;
        }
        // Check exist fiscal year
        if (!checkExistFiscalYear(fiscalYear.getBranchId(), fiscalYear.getYear(), -1)) {
            return -3;
        }
        
        // Dates are written as yyyy-MM-dd literals; the English locale keeps digits and separators
        // in that fixed form whatever the default locale is.
        String startDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(fiscalYear.getStartDate());
        String endDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(fiscalYear.getEndDate());
        
        // Selecting FISCALID from NEW TABLE of the INSERT returns the generated key within the
        // same statement, so no second query is needed to learn the new id. Every new year starts
        // in FISCAL_NEW status with both timestamps set by the database.
        String sql = new StringBuilder("SELECT FISCALID FROM NEW TABLE (INSERT INTO ").append(Config.getSchema())
        .append(".FISCAL_YEAR ").append("(YEAR, BRANCHID, CREATED, UPDATED, STATUS, STARTDATE, ENDDATE) ")
        .append("VALUES('").append(escapeSql(fiscalYear.getYear())).append("', '")
        .append(escapeSql(fiscalYear.getBranchId())).append("', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, '")
        .append(FISCAL_NEW).append("', '")
        .append(startDate).append("', '")
        .append(endDate).append("'))").toString();
        
        try {
            rs = db.retrieveResultSet(sql);
            if (rs.next()) {
                int fiscalId = rs.getInt("FISCALID");
                // The insert is committed only once the generated id has been read back.
                db.commit();
                return fiscalId;
            }
        } catch (SQLException e) {
            Logger.getLogger(Class.class).error("Can't insert new fiscal year", e);
            return -1;
        } finally {
            db.releaseStatement(rs);
        }
        // Reached when the statement ran but yielded no row; the caller sees the same -1 as for an
        // SQL failure.
        return -1;
    }
    
    /**
     * Edit fiscal year record.
     * @param fiscalYear
     * @param srcFiscalYear source old fiscal year id for copy fund.
     * @return fiscal id of the edited or created fiscal year.
     */

    public int editFiscalYear(FiscalYearRecord fiscalYear, int srcFiscalYear) {
        // Fiscal id -1 means create: the new id (or a negative refusal code) is returned and the
        // record stays new; the caller sets the id (NewEditComposite.saveFiscal).
        if (fiscalYear.getFiscalId() == -1) {
            // Create new fiscal year
            int newFiscalId = this.newFiscalYear(fiscalYear);
            // The source structure is copied only when a source year was given and the create
            // succeeded; a refusal code (-1, -2 or -3) skips the copy and reaches the caller
            // unchanged.
            if (srcFiscalYear != -1 && newFiscalId > -1) {
                this.copyFiscalStructure(srcFiscalYear, newFiscalId);
            }
            return newFiscalId;
        } else {
            // An edit changes only the start and end dates and UPDATED; year, branch and status
            // stay as they were, and the duplicate and cap checks of newFiscalYear are not run on
            // this path.
            DbParam db = DbConfig.getInstance();
            // Edit fiscal year
            String startDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(fiscalYear.getStartDate());
            String endDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(fiscalYear.getEndDate());
            
            String sql = new StringBuilder("UPDATE ").append(Config.getSchema())
            .append(".FISCAL_YEAR ").append("SET STARTDATE = '")
            .append(startDate).append("', ")
            .append("ENDDATE = '").append(endDate).append("', ")
            .append("UPDATED = CURRENT_TIMESTAMP ")
            .append("WHERE FISCALID = ").append(fiscalYear.getFiscalId()).toString();
            
            try {
                db.updateRecord(sql);
                // Update fiscal year table.
                db.commit();
            } catch (SQLException e) {
                // A failed update is only logged, and the structure copy below still runs against
                // the existing id.
                Logger.getLogger(Class.class).info("Can't update fiscal year", e);
            }
            // Copying into an existing year only inserts new fund rows beside those already there,
            // since copyFiscalStructure flags every copied fund for insertion and removes nothing.
            if (srcFiscalYear != -1) {
                // Copy structure
                this.copyFiscalStructure(srcFiscalYear, fiscalYear.getFiscalId());  
            }
        }
        // For an edit the caller's own id comes back whether or not the update succeeded.
        return fiscalYear.getFiscalId();
    }
    
    /**
     * Close fiscal year.
     * @param fiscalId
     */

    public void closeFiscalYear(int fiscalId) {
        DbParam db = DbConfig.getInstance();
        
        // Sets the year to FISCAL_CLOSED and touches UPDATED; the current status and any open
        // orders are not checked, and a failure is only logged.
        String sql = new StringBuilder("UPDATE ").append(Config.getSchema())
        .append(".FISCAL_YEAR ").append("SET UPDATED = CURRENT_TIMESTAMP, ")  
        .append("STATUS = '").append(FISCAL_CLOSED)
        .append("' WHERE FISCALID = ").append(fiscalId).toString();
        
        try {
            db.updateRecord(sql);
            // Close fiscal year is successfully.
            db.commit();
        } catch (SQLException e) {
            Logger.getLogger(Class.class).info("Can't close fiscal year", e);
        }
    }
    
    /**
     * Re Open fiscal year.
     * @param fiscalId
     */

    public int openFiscalYear(int fiscalId) {
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        
        // The subquery takes the branch of the year being opened, so any open year in that branch,
        // including this one if it is already open, makes the method return -1 before anything
        // changes.
        String sql = new StringBuilder("SELECT FISCALID FROM ").append(Config.getSchema())
        .append(".FISCAL_YEAR ").append("WHERE STATUS = '").append(FISCAL_OPEN)
        .append("' AND BRANCHID = ").append("(SELECT BRANCHID FROM ").append(Config.getSchema())
        .append(".FISCAL_YEAR WHERE FISCALID = ").append(fiscalId).append(")").toString();
        
        try {
            rs = db.retrieveResultSet(sql);
            boolean hasOpenedYear = rs.next();
            // Check opened fiscal year for current branch.
            if (hasOpenedYear) {
                return -1;
            }
            // The status update is built now but run only after the standing orders have been
            // renewed, so a failed renewal leaves the year's status as it was.
            sql = new StringBuilder("UPDATE ").append(Config.getSchema())
            .append(".FISCAL_YEAR ").append("SET UPDATED = CURRENT_TIMESTAMP, ")
            .append("STATUS = '").append(FISCAL_OPEN).append("' WHERE FISCALID = ")
            .append(fiscalId).toString();
            
            // The year string and branch of the year being opened drive the renewal, which reads
            // the purchase orders of the year before it.
            FiscalYearRecord newOpen = this.retrieveFiscalRecord(fiscalId);
            // A failed renewal rolls back the orders already renewed and returns -1.
            if (this.createStandingOrder(newOpen.getYear(), newOpen.getBranchId()) == -1) {
                db.rollback();
                return -1;
            }
            // The renewed orders and the status change are committed together.
            db.updateRecord(sql);
            // Open fiscal year is successfully.
            db.commit();
        } catch (SQLException e) {
            Logger.getLogger(Class.class).error("Can't open fiscal year", e);
            return -1;
        } finally {
            db.releaseStatement(rs);
        }
        // 0 means the year is now open; every refusal or failure above returns -1.
        return 0;
    }
    
    /**
     * If opening new fiscal year, this function will create standing order from
     * last Year. The new purchase order and its orders are copied with cleared
     * dates, notes, purchase order number and status. Funds of each order location
     * are removed, and start date and end date of each order location are
     * incremented by 1 year.
     */

    private int createStandingOrder(String newOpenYear, String branchId) {
        // The year string must parse as an integer, and the orders of the year one below it are
        // read for the same branch: opening year N reads the orders of year N-1.
        int lastYear = Integer.parseInt(newOpenYear) - 1;
        ArrayList<AcqPORecord> PORecords = OrderOperator.loadPOList("'p','s','f'", String.valueOf(lastYear), 1, branchId);
        for (int i = 0; i < PORecords.size(); i++) {
            AcqPORecord PORecord = PORecords.get(i);
            // Only standing orders are renewed.
            if (PORecord.getAcqMthId() != 4) {
                continue;
            }
            // create new purchase order
            AcqPORecord newPORecord = new AcqPORecord(PORecord, 1);
            VendorRecord ven = VendorOperator.getVendor(newPORecord.getVenId());
            newPORecord.setCreated(null);
            newPORecord.setUpdated(null);
            newPORecord.setRevision(1);
            newPORecord.setRec_state('n');
            newPORecord.setPO_Status('c');
            newPORecord.setPOYear(newOpenYear);
            newPORecord.setOrder_By(-1);
            newPORecord.setPO_Num("");
            newPORecord.setPriceRequestID(-1);
            // The delivery date is counted from the session's system date, not from the old
            // delivery date: the vendor's delivery length in days is added, so a length of 14
            // gives the system date plus 14 days.
            Calendar cal =  Calendar.getInstance(Locale.US);
            cal.setTime(LmSession.getSystemDate());
            cal.add(Calendar.DAY_OF_MONTH, ven.getDeliver_len());
            newPORecord.setDeliver(cal.getTime());
            newPORecord.setInvoiceDate(null);
            newPORecord.setInvoiceNum(null);
            newPORecord.setNote("");
            newPORecord.setInt_Note("");
            // insertPO reports failure as -1; the method stops at the first failure of any insert
            // and returns -1, which is what lets openFiscalYear roll back and keep the year's
            // status.
            int poId = OrderOperator.insertPO(newPORecord);
            if (poId == -1) {
                return -1;
            } else {
                newPORecord.setPOId(poId);
                for (int j = 0; j < newPORecord.getOrderList().size(); j++) {
                    AcqOrderRecord order = newPORecord.getOrderRecord(j);
                    // Each order keeps a link to the order it renews through the renew id, which
                    // must be taken before the order id is cleared for insertion; note, piece
                    // count, other fee and reason are cleared and status set to 'n'.
                    order.setRenewId(order.getOrderId());
                    order.setOrderId(-1);
                    order.setStatus('n');
                    order.setNote("");
                    order.setNumPiece(0);
                    order.setOther_Fee(0);
                    order.setPOId(newPORecord.getPOId());
                    order.setReasonId(-1); // clear reason id
                    int orderId = OrderOperator.insertOrder(order, poId, order.getReqId());
                    if (orderId == -1) {
                        return -1;
                    }
                    // The generated order id is stored back so that each location below can point
                    // to it.
                    order.setOrderId(orderId);
                    for (int k = 0; k < order.getOrderLocList().size(); k++) {
                        AcqOrderLocRecord orderLocRecord = order.getOrderLoc(k);
                        orderLocRecord.setOrderId(order.getOrderId());
                        // The one Calendar is reused for every location: each start and end date
                        // is moved forward one year and a copy of the result is stored. Following
                        // Calendar's rules, a date on the 29th of February moves to the 28th.
                        cal.setTime(orderLocRecord.getStart_Date());
                        cal.add(Calendar.YEAR, 1);
                        orderLocRecord.setStart_Date((Date)cal.getTime().clone());
                            
                        cal.setTime(orderLocRecord.getEnd_Date());
                        cal.add(Calendar.YEAR, 1);
                        orderLocRecord.setEnd_Date((Date)cal.getTime().clone());
                            
                        // All fund allocations are removed by taking the first one until none are
                        // left, so each renewed location is inserted with no funding from the old
                        // year's funds.
                        while (orderLocRecord.countOrderLocFund() > 0) {
                            orderLocRecord.removeOrderLocFund(0);
                        }
                        int orderLocId = OrderOperator.insertOrderLoc(orderLocRecord);
                        if (orderLocId == -1) {
                            return -1;
                        } else {
                            orderLocRecord.setOrderLocId(orderLocId);
                        }
                    }
                }
            }
        }
        // 1 means every standing order was renewed, which includes the case where there were none.
        return 1;
    }
    
    /**
     * Delete Fiscal year. A fiscal year can be deleted only if none of its funds
     * is used by an order location.
     * @param fiscalId
     * @param note
     * @return -2 if can't delete fiscal, -1 if have error for database, 0 if success.
     */

    public int deleteFiscalYear(int fiscalId, String note) {
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        
        // cntId stays -1 if the count query fails, which makes the method return -1 without
        // changing anything.
        int cntId = -1;
        
        // Counts the links from order locations to any fund of this year, whatever the status of
        // the order or the fund.
        String sql = new StringBuilder("SELECT COUNT(ORDERLOCID) AS CNTID FROM ")
        .append(Config.getSchema()).append(".ORDERLOC_FUND ").append("WHERE FUNDID IN")
        .append("(SELECT FUNDID FROM ").append(Config.getSchema()).append(".FUND ")
        .append("WHERE FISCALID= ").append(fiscalId).append(")").toString();
        
        try {
            rs = db.retrieveResultSet(sql);
            while (rs.next()) {
                cntId = rs.getInt("CNTID");
            }
        } catch (SQLException e) {
            Logger.getLogger(Class.class).error("Can't insert new fiscal year", e);
        } finally {
            db.releaseStatement(rs);
        }
        
        // Any link refuses the delete with -2: one order location funded by one fund of the year
        // gives a count of 1, so -2.
        if (cntId > 0) {
            return -2;
        } else if (cntId == 0) {
            try {
                // Funds are marked deleted rather than removed; the rows stay, and the retrieve
                // methods filter them out by status.
                db.updateRecord(new StringBuilder("UPDATE ").append(Config.getSchema()).append(".FUND ")
                .append("SET STATUS = '").append(FISCAL_STATUS_DELETED)
                .append("' WHERE FISCALID = ").append(fiscalId).toString());
            } catch (SQLException e) {
                Logger.getLogger(Class.class).info("Can't delete fund.", e);
            }
            // Get all fund ids of the fiscal year.
            ArrayList<Integer> fundIds = new ArrayList<Integer>();
            // This query has no status filter, so it returns every fund of the year, all of which
            // were just marked deleted.
            sql = new StringBuilder("SELECT FUNDID")
            .append(" FROM ").append(Config.getSchema()).append(".FUND ")
            .append("WHERE FISCALID= ").append(fiscalId).toString();
            try {
                rs = db.retrieveResultSet(sql);
                while (rs.next()) {
                    fundIds.add(rs.getInt("FUNDID"));
                }
            } catch (SQLException sqle) {
                Logger.getLogger(getClass()).error(new StringBuilder("Cannot complete retrieve fundId for delete FiscalYear : ").append(fiscalId).toString(), sqle);
            } finally {
                db.releaseStatement(rs);
            }
            int staffId = LmSession.getCurrentStaff().getStaffId();
            for (int i = 0; i < fundIds.size(); i++) {
                // Each fund gets one history row with action 'd', no target (-1), amount 0 and the
                // caller's note.
                sql = new StringBuilder("INSERT INTO ").append(Config.getSchema()).append(".FUNDUPDATEHIST ")
                .append("(FUNDID, STAFFID, DATE, ACTION, TARGETID, AMOUNT, NOTE) ")
                .append("VALUES(").append(fundIds.get(i)).append(", ").append(staffId)
                .append(", CURRENT_TIMESTAMP, '").append(FISCAL_STATUS_DELETED).append("', -1, 0, '")
                .append(escapeSql(note)).append("')").toString();
                try {
                    db.updateRecord(sql);
                } catch (SQLException e) {
                    Logger.getLogger(Class.class).info("Can't insert fund update history.", e);
                }
            }
            // The year itself is marked deleted last, and the single commit writes the fund,
            // history and year changes together. 0 is returned even when one of those statements
            // was only logged as failed.
            try {
                db.updateRecord(new StringBuilder("UPDATE ").append(Config.getSchema())
                .append(".FISCAL_YEAR SET STATUS = '").append(FISCAL_STATUS_DELETED)
                .append("' WHERE FISCALID = ").append(fiscalId).toString());
                db.commit();
            } catch (SQLException e) {
                Logger.getLogger(Class.class).info("Can't delete fiscal year.", e);
            }
            return 0;
        }
        return -1;
    }
    
    /**
     * Copy fund structure of the source fiscal year into the destination fiscal year
     * with zero amount.
     * @param sourceFiscalId
     * @param destFiscalId
     */
    private void copyFiscalStructure(int sourceFiscalId, int destFiscalId) {
        // Funds arrive ordered by level and then id, so a parent is always handled before its
        // children. retrieveAllFundRecord drops only deleted funds, so funds in status 'x' are
        // copied as well.
        ArrayList<FundRecord> fundRecord = this.retrieveAllFundRecord(sourceFiscalId);
        // Maps each source fund id to its record; once a record has been inserted, it carries its
        // new id in the destination year.
        Map<Integer, FundRecord> fundRecordMap = new HashMap<Integer, FundRecord>();
        for (int i = 0; i < fundRecord.size(); i++) {
            fundRecordMap.put(fundRecord.get(i).getFundId(), fundRecord.get(i));
            if (fundRecord.get(i).getParentFund() != -1) {
                int parentFundId = fundRecord.get(i).getParentFund();
                // The map value is the same object whose fund id is replaced with the newly
                // inserted id further down, so this lookup turns the old parent id into the
                // parent's id in the destination year. retrieveAllFundRecord orders by level, so a
                // parent comes before its children in the list.
                fundRecord.get(i).setParentFund(fundRecordMap.get(parentFundId).getFundId());
            }
            // Flag 2 makes updateFundRecord insert the record as a new fund, here with amount 0
            // and status 'n' in the destination year; with amount 0 the insert takes nothing from
            // the copied parent.
            fundRecord.get(i).setFlag(2);
            fundRecord.get(i).setFiscalId(destFiscalId);
            fundRecord.get(i).setStatus('n');
            fundRecord.get(i).setAmount(0);
            FundTreeItem fundTree = new FundTreeItem(fundRecord.get(i));
            // Example: root 10 is inserted as 55; its child 11 then finds map entry 10, whose id
            // is now 55, and is inserted under 55. Each insert commits on its own and records a
            // history note naming the source year.
            int newFundId = updateFundRecord(fundTree, "Copy from fiscal id " + sourceFiscalId);
            fundRecord.get(i).setFundId(newFundId);
        }
    }
    
    /**
     * new Fund
     * @param parentFund
     * @param newFundRecord
     * @return FundTreeItem if fund is created. null if can't create fund.
     */

    public FundTreeItem newFund(FundTreeItem parentFund, FundRecord newFundRecord) {
        // Changes only the in-memory tree; nothing reaches the database until saveFund. The new
        // fund starts with remain and display equal to its amount and flag 2, which marks it for
        // insertion.
        FundTreeItem newTreeRecord = null;
        newFundRecord.setRemain(newFundRecord.getAmount());
        newFundRecord.setDisplay(newFundRecord.getAmount());
        newFundRecord.setFlag(2);
        // A parent item whose fund id is -1 takes the new fund at the top level with no amount
        // check.
        if (parentFund.getFundId() != -1) {
            // Add new fund def
            double parentRemain = parentFund.getRemain();
            char parentStatus = parentFund.getStatus();
            // A parent in status 'u', 'x' or 'd' cannot take a new child; the null result tells
            // the caller nothing was added.
            if (parentStatus == 'u' ||
                parentStatus == 'x' ||
                parentStatus == 'd') {
                return newTreeRecord;
            }
            // The new fund must fit in what the parent has left. Example: parent remain 1000 and a
            // new fund of 400 leave 600 and status 'c'; a new fund of 1000 leaves 0 and status
            // 'e'; 1200 is refused.
            if (parentRemain < newFundRecord.getAmount()) {
                return newTreeRecord;
            }
            double newRemain = parentRemain - newFundRecord.getAmount();
            if (newRemain == 0) {
                parentFund.setStatus('e');
            } else {
                parentFund.setStatus('c');
            }
            newTreeRecord = parentFund.addChildItem(newFundRecord);
            parentFund.setRemain(newRemain);
            parentFund.setDisplay(newRemain);
            // Ancestors that carry no pending flag are marked 4, up to the top level.
            this.setFlagParent(parentFund);
        } else {
            newTreeRecord = parentFund.addChildItem(newFundRecord);
        }
        return newTreeRecord;
    }
    
    /**
     * Edit fund record, and switch flag about new, edit ,update flag.
     * @param fundTreeItem
     * @param editedFund
     * @return
     *  null always.
     */

    public FundTreeItem editFund(FundTreeItem fundTreeItem, FundRecord editedFund) {
        double parentRemain = 0;
        double parentDisplay = 0;
        char parentStatus = ' ';
        // diffAmount is positive when the budget grows and negative when it shrinks. Nothing
        // changes unless the amount or the name differs; the edited record's name must not be
        // null, since equals is called on it.
        double diffAmount = editedFund.getAmount() - fundTreeItem.getAmount();
        if (diffAmount != 0 || !editedFund.getName().equals(fundTreeItem.getName())) {
            if (fundTreeItem.getParentFund() != -1) {
                // Edit parent fund order lst.
                parentStatus = fundTreeItem.getParent().getStatus();
                parentRemain = fundTreeItem.getParent().getRemain();
                parentDisplay = fundTreeItem.getParent().getDisplay();
                // Unlike newFund, a parent in status 'u' still allows the edit; only 'x' and 'd'
                // refuse it.
                if (parentStatus == 'x'
                    || parentStatus == 'd') {
                    return null;
                }
                // Only growth is limited by the parent: raising 300 to 500 needs a parent remain
                // of at least 200, while a cut always passes when the parent's remain is not
                // negative.
                if (parentRemain < diffAmount) {
                    return null;
                }
                // Update edited fund order list
                fundTreeItem.setRemain(fundTreeItem.getRemain() + diffAmount);
                fundTreeItem.setDisplay(fundTreeItem.getDisplay() + diffAmount);
                fundTreeItem.setAmount(editedFund.getAmount());
                fundTreeItem.setName(editedFund.getName());
                // A fund still flagged 2 keeps that flag so it is inserted rather than updated;
                // any other fund becomes 1 for an update.
                if (fundTreeItem.getFlag() != 2) {
                    fundTreeItem.setFlag(1);
                }
                // Check if remain is zero.
                if (fundTreeItem.getRemain() == 0) {
                    fundTreeItem.setStatus('e');
                }
                // Update parent fund
                double newRemain = parentRemain - diffAmount;
                double newDisplay = parentDisplay - diffAmount;
                if (newRemain == 0) {
                    fundTreeItem.getParent().setStatus('e');
                } else {
                    fundTreeItem.getParent().setStatus('c');
                }
                fundTreeItem.getParent().setRemain(newRemain);
                fundTreeItem.getParent().setDisplay(newDisplay);
                setFlagParent(fundTreeItem.getParent());
            } else {
                // Update edited fund order list
                fundTreeItem.setRemain(fundTreeItem.getRemain() + diffAmount);
                fundTreeItem.setDisplay(fundTreeItem.getDisplay() + diffAmount);
                fundTreeItem.setAmount(editedFund.getAmount());
                fundTreeItem.setName(editedFund.getName());
                if (fundTreeItem.getFlag() != 2) {
                    fundTreeItem.setFlag(1);
                }
                if (fundTreeItem.getRemain() == 0) {
                    fundTreeItem.setStatus('e');
                }
            }
        }
        return null;
    }
    
    /**
     * deleteFund
     * @param fundTreeItem
     * @return fundTreeItem
     */

    public FundTreeItem deleteFund(FundTreeItem fundTreeItem) {
        // Only a fund in status 'n' is deleted; any other status returns the item untouched.
        if (fundTreeItem.getStatus() == 'n') {
            if (fundTreeItem.getParentFund() != -1) {
                // The fund's whole amount goes back to the parent's remain and display: parent
                // remain 100 and a deleted child of 300 give the parent 400.
                double parentRemain = fundTreeItem.getParent().getRemain();
                double newRemain = parentRemain + fundTreeItem.getAmount();
                fundTreeItem.getParent().setRemain(newRemain);
                fundTreeItem.getParent().setDisplay(newRemain);
                // When the parent holds just this one child item, the parent returns to status
                // 'n'.
                if (fundTreeItem.getParent().getChildren().size() == 1) {
                    fundTreeItem.getParent().setStatus('n');
                }
            }
            // A fund never saved (flag 2) becomes 3, which updateFundRecord does not write, so it
            // never reaches the database; a saved fund becomes 1 so the update stores status 'd'.
            if (fundTreeItem.getFlag() == 2) {
                fundTreeItem.setFlag(3);
            } else {
                fundTreeItem.setFlag(1);
            }
            fundTreeItem.setStatus('d');
            // Amount 0 makes updateFundRecord compute a negative difference against the stored
            // amount, which hands that amount back to the parent row: a stored amount of 300 gives
            // diff -300 and raises the parent's remain by 300.
            fundTreeItem.setAmount(0);
            fundTreeItem.setRemain(0);
            fundTreeItem.setDisplay(0);
        }
        return fundTreeItem;
    }
    
    /**
     * Transfer money from source fund to destination fund.
     * If tAmount is -1, the whole remain of the source fund is transferred.
     */

    public void transferMoney(int srcFundId, int destFundId, double tAmount, String note) {
        // Source fund
        FundRecord srcFund = this.retrieveFundRecord(srcFundId);
        // The whole tree of the source year is rebuilt from the database because updateMoney
        // climbs through getParent to reach every ancestor. Map key -1 holds the root item, so
        // top-level funds hang under it, and each later record finds its parent already in the
        // map.
        ArrayList<FundRecord> srcFunds = this.retrieveAllFundRecord(srcFund.getFiscalId());
        Map<Integer, FundTreeItem> srcFundTreeMap = new HashMap<Integer, FundTreeItem>();
        
        FundTreeItem srcFundTree = new FundTreeItem();
        srcFundTreeMap.put(-1, srcFundTree);
        for (int i = 0; i < srcFunds.size(); i++) {
            FundTreeItem newFundTreeItem;
            if (srcFunds.get(i).getParentFund() == -1) {
                newFundTreeItem = srcFundTree.addChildItem(srcFunds.get(i));
            } else {
                // The list is ordered by level, so each parent's record comes earlier than its
                // children.
                newFundTreeItem = srcFundTreeMap.get(srcFunds.get(i).getParentFund()).addChildItem(srcFunds.get(i));
            }
            srcFundTreeMap.put(srcFunds.get(i).getFundId(), newFundTreeItem);
        }
        
        // Destination fund
        FundRecord destFund = this.retrieveFundRecord(destFundId);
        // The destination may lie in a different fiscal year from the source; its tree is built
        // from its own year's funds the same way.
        ArrayList<FundRecord> destFunds = this.retrieveAllFundRecord(destFund.getFiscalId());
        Map<Integer, FundTreeItem> destFundTreeMap = new HashMap<Integer, FundTreeItem>();
        
        FundTreeItem destFundTree = new FundTreeItem();
        destFundTreeMap.put(-1, destFundTree);
        for (int i = 0; i < destFunds.size(); i++) {
            FundTreeItem newFundTreeItem;
            if (destFunds.get(i).getParentFund() == -1) {
                newFundTreeItem = destFundTree.addChildItem(destFunds.get(i));
            } else {
                newFundTreeItem = destFundTreeMap.get(destFunds.get(i).getParentFund()).addChildItem(destFunds.get(i));
            }
            destFundTreeMap.put(destFunds.get(i).getFundId(), newFundTreeItem);
        }
        
        // -1 means move the source's whole remain: a source remain of 300 makes tAmount 300.
        if (tAmount == -1) {
            tAmount = srcFundTreeMap.get(srcFundId).getRemain();
        }
        // The destination is credited first with action 'a', then the source debited with action
        // 'm' and the destination id as target. Each of the two funds changes amount, remain and
        // display, and each of their ancestors changes amount only: moving 300 raises the
        // destination chain's amounts by 300 and lowers the source chain's by 300.
        this.updateMoney(destFundTreeMap.get(destFundId), tAmount, true, 
                -1, FundManagementWorkFlow.FUNDHIST_CHILD_UPDATE, note);
        this.updateMoney(srcFundTreeMap.get(srcFundId), -tAmount, true, 
                destFundId, FundManagementWorkFlow.FUNDHIST_TRANSFER, note);
        
        DbParam db = DbConfig.getInstance();
        try {
            // One commit covers both fund updates, all ancestor updates and every history row
            // written on the way.
            db.commit();
        } catch (SQLException e) {
            Logger.getLogger(Class.class).info("Can't commit database", e);
        }
    }
    
    /**
     * Transfer order
     */

    public void transferOrder(int sourceFundId, int destFundId, int poId) {
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        
        // Insert PO update history
        int staffId = LmSession.getCurrentStaff().getStaffId();
        // A PO history row with action 't' is written first, even when poId is -1, which stands
        // for all POs.
        String sql = new StringBuilder("INSERT INTO ").append(Config.getSchema())
        .append(".POUPDATEHIST (POID, DATE, ACTION, STAFFID) ")
        .append("VALUES (").append(poId).append(", CURRENT_TIMESTAMP, 't', ")
        .append(staffId).append(")").toString();
        try {
            db.updateRecord(sql);
        } catch (SQLException e) {
            Logger.getLogger(Class.class).info("Can't insert poupdatehist.", e);
        }
        
        // Collects every allocation of the source fund on order locations whose PO status is 'c',
        // 'o', 'l' or 'p'; a poId other than -1 narrows this to that one PO.
        sql = new StringBuilder("SELECT olf.ORDERLOCID, olf.AMOUNT FROM ").append(Config.getSchema())
        .append(".ORDER od JOIN ").append(Config.getSchema()).append(".ORDERLOC ol ON ol.ORDERID = od.ORDERID ")
        .append("JOIN ").append(Config.getSchema()).append(".ORDERLOC_FUND olf ON ol.ORDERLOCID = olf.ORDERLOCID ")
        .append("JOIN ").append(Config.getSchema()).append(".PO po ON od.POID=po.POID ")
        .append("WHERE olf.FUNDID = ").append(sourceFundId)
        .append(" AND po.PO_STATUS IN ('c', 'o', 'l', 'p')").toString();

        if (poId != -1) {
            sql = new StringBuilder(sql).append(" AND po.POID = ").append(poId).toString();
        }
        
        List<Integer> orderLocIds = new ArrayList<Integer>();
        double sumReserve = 0;
        try {
            rs = db.retrieveResultSet(sql);
            while (rs.next()) {
                // sumReserve totals the allocated amounts: two locations holding 120 and 80 give
                // 200. A failed query leaves 0 and no ids, so the updates below change nothing.
                sumReserve += rs.getDouble("AMOUNT");
                orderLocIds.add(rs.getInt("ORDERLOCID"));
            }
        } catch (SQLException e) {
            Logger.getLogger(Class.class).error("Can't retrieve order fund record", e);
        } finally {
            db.releaseStatement(rs);
        }
        
        //update source fund reserve source
        sql = new StringBuilder("UPDATE ").append(Config.getSchema()).append(".FUND ")
        .append("SET RESERVE = RESERVE - ").append(sumReserve).append(" WHERE FUNDID=")
        .append(sourceFundId).toString();
        // The source reserve is lowered by the total before the allocations are moved.
        try {
            db.updateRecord(sql);
        } catch (SQLException e) {
            Logger.getLogger(Class.class).info("Can't update source fund.", e);
        }
        
        //update orderloc_fund
        for (int i = 0; i < orderLocIds.size(); i++) {
            // With a destination the allocation row is re-pointed and keeps its amount; with -1
            // the row is deleted and the order location loses that funding.
            if (destFundId != -1) {
                sql = new StringBuilder("UPDATE ").append(Config.getSchema()).append(".ORDERLOC_FUND ")
                .append("SET FUNDID = ").append(destFundId).append(" WHERE ORDERLOCID = ")
                .append(orderLocIds.get(i)).append(" AND FUNDID = ").append(sourceFundId).toString();
            } else {
                sql = new StringBuilder("DELETE FROM ").append(Config.getSchema()).append(".ORDERLOC_FUND ")
                .append("WHERE ORDERLOCID = ").append(orderLocIds.get(i))
                .append(" AND FUNDID = ").append(sourceFundId).toString();
            }
            try {
                db.updateRecord(sql);
            } catch (SQLException e) {
                Logger.getLogger(Class.class).info("Can't update orderloc_fund.", e);
            }
        }
        
        //update destination fund reserve destination
        if (destFundId != -1) {
            // Only a real destination receives the reserve; with -1 the total leaves the reserve
            // figures entirely.
            sql = new StringBuilder("UPDATE ").append(Config.getSchema()).append(".FUND ")
            .append("SET RESERVE = RESERVE + ").append(sumReserve).append(" WHERE FUNDID = ")
            .append(destFundId).toString();
            try {
                db.updateRecord(sql);
            } catch (SQLException e) {
                Logger.getLogger(Class.class).info("Can't update destination fund.", e);
            }
        }
        try {
            // All statements of this transfer are committed together; any earlier failure was only
            // logged.
            db.commit();
        } catch (SQLException e) {
            Logger.getLogger(Class.class).info("Can't commit database", e);
        }
    }
    
    /**
     * Transfer order from following source fund to corresponding destination fund
     * if they have same name
     * @param sourceFiscalId
     * @param destFundId
     * @param method 0 --> fund with same name in next fiscal year,
     *  1 --> destFundId, 2 --> remove orders from fund
     * @param poId
     */

    public void tranferOrderByMethod(int sourceFiscalId, int destFundId, int method, int poId) {
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        
        // The two lists stay in step by index, one source fund and one destination per entry.
        List<Integer> srcFundIds = new ArrayList<Integer>();
        List<Integer> destFundIds = new ArrayList<Integer>();
        int index = 0;

        int nextFiscalId = -1;
        // Get next year
        int nextYear = 0;
        // The source year string plus one gives the following year; if no row is read, nextYear
        // stays 0 and the lookup below finds nothing.
        String sql = new StringBuilder("SELECT YEAR FROM ").append(Config.getSchema())
        .append(".FISCAL_YEAR WHERE FISCALID = ").append(sourceFiscalId).toString();
        try {
            rs = db.retrieveResultSet(sql);
            while (rs.next()) {
                nextYear = Integer.valueOf(rs.getString("YEAR")) + 1;
            }
        } catch (SQLException e) {
            Logger.getLogger(Class.class).error("Can't retrieve next fiscal id", e);
        } finally {
            db.releaseStatement(rs);
        }
        
        // Get Next fiscal
        sql = new StringBuilder("SELECT FISCALID FROM ").append(Config.getSchema())
        .append(".FISCAL_YEAR WHERE YEAR = '").append(nextYear).append("' AND BRANCHID = ")
        .append("(SELECT BRANCHID FROM ").append(Config.getSchema())
        .append(".FISCAL_YEAR WHERE FISCALID = ").append(sourceFiscalId).append(")").toString();
        
        // This lookup matches the year in the branch of the source year. When several rows match,
        // the last one read is kept.
        try {
            rs = db.retrieveResultSet(sql);
            while (rs.next()) {
                nextFiscalId = rs.getInt("FISCALID");
            }
        } catch (SQLException e) {
            Logger.getLogger(Class.class).info("Can't retrieve fiscal id.", e);
        } finally {
            db.releaseStatement(rs);
        }
        
        // Without a following year in the same branch nothing is moved, for every method, even
        // though methods 1 and 2 do not use that year's funds.
        if (nextFiscalId == -1) {
            return;
        }
        
        // Pairs each source fund with any fund of the following year that has exactly the same
        // name; this query applies no status filter on either side, and a name shared by two
        // destination funds yields two rows for one source fund.
        sql = new StringBuilder("SELECT src.NAME, src.FUNDID AS SRCID, COALESCE(dest.FUNDID,0) AS DESTID, src.RESERVE FROM ")
        .append("(SELECT NAME, FUNDID, RESERVE FROM ").append(Config.getSchema())
        .append(".FUND WHERE FISCALID = ").append(sourceFiscalId).append(") src ")
        .append("LEFT JOIN ").append("(SELECT NAME, FUNDID FROM ")
        .append(Config.getSchema()).append(".FUND WHERE FISCALID = ").append(nextFiscalId)
        .append(") dest ON src.NAME = dest.NAME").toString();
        
        try {
            rs = db.retrieveResultSet(sql);
            while (rs.next()) {
                if (method == 0 && rs.getInt("DESTID") == 0) {
                    // COALESCE turns a missing fund of the same name into 0. Such a row is
                    // skipped when the destination is matched by name.
                    continue;
                }
                // Only funds with a reserve above 0 have allocations worth moving. Example with
                // method 0: a source fund with reserve 50 and a same-named fund next year form a
                // pair; a source fund with reserve 0 is left out.
                if (rs.getDouble("RESERVE") > 0) {
                    srcFundIds.add(index, rs.getInt("SRCID"));
                    if (method == 0) {
                        destFundIds.add(index, rs.getInt("DESTID"));
                    } else if (method == 1) {
                        destFundIds.add(index, destFundId);
                    } else if (method == 2) {
                        destFundIds.add(index, -1);
                    }
                    index++;                
                }
            }
        } catch (SQLException e) {
            Logger.getLogger(Class.class).info("Can't retrieve fund id.", e);
        } finally {
            db.releaseStatement(rs);
        }
        // transfer order
        for (int j = 0; j < index; j++) {
            // Each pair goes through transferOrder, which commits on its own, so every pair is
            // committed separately.
            this.transferOrder(srcFundIds.get(j), destFundIds.get(j), poId);
        }
    }

    /**
     * Transfer orders and money of every fund of the source fiscal year.
     * @param sourceFiscalId
     * @param destFundId destination fund when method = 1
     * @param method 0 --> fund with same name in next fiscal year,
     *  1 --> destFundId, 2 --> remove orders from fund
     * @param note note of fund update history
     * 
     * @return -1 if folowing source fund doesn't appear in destination
     */

    public int transferAllByMethod(int sourceFiscalId, int destFundId, int method, String note) {
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        
        List<Integer> srcFundIds = new ArrayList<Integer>();
        List<Integer> destFundIds = new ArrayList<Integer>();
        int index = 0;

        int nextFiscalId = -1;
        // Get next year
        int nextYear = 0;
        String sql = new StringBuilder("SELECT YEAR FROM ").append(Config.getSchema())
        .append(".FISCAL_YEAR WHERE FISCALID = ").append(sourceFiscalId).toString();
        try {
            rs = db.retrieveResultSet(sql);
            while (rs.next()) {
                nextYear = Integer.valueOf(rs.getString("YEAR")) + 1;
            }
        } catch (SQLException e) {
            Logger.getLogger(Class.class).error("Can't retrieve next fiscal id", e);
        } finally {
            db.releaseStatement(rs);
        }
        // Get Next fiscal
        sql = new StringBuilder("SELECT FISCALID FROM ").append(Config.getSchema())
        .append(".FISCAL_YEAR WHERE YEAR = '").append(nextYear).append("' AND BRANCHID = ")
        .append("(SELECT BRANCHID FROM ").append(Config.getSchema())
        .append(".FISCAL_YEAR WHERE FISCALID = ").append(sourceFiscalId).append(")").toString();
        
        try {
            rs = db.retrieveResultSet(sql);
            while (rs.next()) {
                nextFiscalId = rs.getInt("FISCALID");
            }
        } catch (SQLException e) {
            Logger.getLogger(Class.class).error("Can't retrieve fiscal id, but continue flow by ignoring update", e);
        } finally {
            db.releaseStatement(rs);
        }
        
        // A missing following year returns 0, not -1, so that case is reported as nothing to move.
        if (nextFiscalId == -1) {
            return 0;
        }
        
        // Funds in status 'd' or 'x' are left out on both sides, and every remaining source fund
        // takes part whatever its reserve.
        sql = new StringBuilder("SELECT src.NAME, src.FUNDID AS SRCID, COALESCE(dest.FUNDID,0) AS DESTID, src.RESERVE FROM ")
        .append("(SELECT NAME, FUNDID, RESERVE FROM ").append(Config.getSchema())
        .append(".FUND WHERE FISCALID = ").append(sourceFiscalId).append(" AND STATUS NOT IN('").append(FISCAL_STATUS_DELETED).append("','").append('x').append("')) src ")
        .append("LEFT JOIN ").append("(SELECT NAME, FUNDID FROM ")
        .append(Config.getSchema()).append(".FUND WHERE FISCALID = ").append(nextFiscalId)
        .append(" AND STATUS NOT IN('").append(FISCAL_STATUS_DELETED).append("','").append('x').append("')) dest ON src.NAME = dest.NAME").toString();
        
        try {
            rs = db.retrieveResultSet(sql);
            while (rs.next()) {
                // Any source fund without a same-named fund in the following year stops the method
                // with -1 before anything is moved, for every method, because all pairs are
                // collected before the first transfer.
                if (rs.getInt("DESTID") == 0) {
                    return -1;
                }
                srcFundIds.add(index, rs.getInt("SRCID"));
                if (method == 0) {
                    destFundIds.add(index, rs.getInt("DESTID"));
                } else if (method == 1) {
                    destFundIds.add(index, destFundId);
                } else if (method == 2) {
                    destFundIds.add(index, -1);
                }
                index++;                
            }
        } catch (SQLException e) {
            Logger.getLogger(Class.class).info("Can't retrieve fund id.", e);
        } finally {
            db.releaseStatement(rs);
        }
        // transfer order
        for (int j = 0; j < index; j++) {
            // Allocations move first, over all POs; the money then follows with the source's whole
            // remain, unless the method removes allocations (destination -1), in which case the
            // funds keep their money. Each transferOrder and transferMoney call commits on its
            // own.
            this.transferOrder(srcFundIds.get(j), destFundIds.get(j), -1);
            if (destFundIds.get(j) != -1) {
                this.transferMoney(srcFundIds.get(j), destFundIds.get(j), -1, note);
            }
        }
        return 0;
    }

    // Check existing Fiscal year.
    private boolean checkExistFiscalYear(String branchId, String year, int fiscalId) {
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        int cntFiscal = 0;
        String sql = null;
        
        // Counts non-deleted years of the branch with the same year string; true means the year is
        // free. A matching open year gives 1, so false and newFiscalYear returns -3. A failed
        // query leaves the count at 0, which reports the year as free.
        if (fiscalId == -1) {
            sql = new StringBuilder("SELECT COUNT(FiscalId) AS cnt_fis FROM ").append(Config.getSchema())
            .append(".FISCAL_YEAR ").append("WHERE BRANCHID = '")
            .append(escapeSql(branchId)).append("' AND STATUS != '").append(FISCAL_STATUS_DELETED)
            .append("' AND YEAR = '").append(escapeSql(year)).append("'").toString();
        } else {
            sql = new StringBuilder(String.valueOf(sql)).append(" AND FISCAL_YEAR != ").append(fiscalId).toString();
        }
        
        try {
            rs = db.retrieveResultSet(sql);
            while(rs.next()) {
                cntFiscal = rs.getInt("cnt_fis");
            }
        } catch (Exception e) {
            Logger.getLogger(Class.class).error("Can't retrieve fiscal year id", e);
        } finally {
            db.releaseStatement(rs);
        }
        if (cntFiscal > 0) {
            return false;
        } else {
            return true;
        }
    }

    //Check max fiscal year.
    private boolean checkMaxFiscalYear(String branchId, int fiscalId) {
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        int cntFiscal = 0;
        int maxFiscal = 0;
        String sql = null;
        
        // Only years still in FISCAL_NEW status count toward the cap; open, closed and deleted
        // years do not.
        if (fiscalId == -1) {
            sql = new StringBuilder("SELECT COUNT(FiscalId) AS cnt_fis FROM ").append(Config.getSchema())
            .append(".FISCAL_YEAR ").append("WHERE BranchId = '")
            .append(escapeSql(branchId)).append("' AND STATUS = '").append(FISCAL_NEW).append("'").toString();
        } else {
            sql = new StringBuilder(String.valueOf(sql)).append(" AND FISCAL_YEAR != ").append(fiscalId).toString();
        }
        
        try {
            rs = db.retrieveResultSet(sql);
            while(rs.next()) {
                cntFiscal = rs.getInt("cnt_fis");
            }
        } catch (Exception e) {
            Logger.getLogger(Class.class).error("Can't retrieve fiscal year id", e);
        } finally {
            db.releaseStatement(rs);
        }
        
        // Check max fiscal year.
        try {
            // The cap is the VALUE of configuration row 16. Example: a cap of 2 with one new year
            // gives 1 < 2, so true; with two new years it is false. If the row is missing the cap
            // stays 0, and since a count is never negative every call then returns false.
            rs = db.retrieveResultSet(new StringBuilder("SELECT VALUE FROM ").append(Config.getSchema())
            .append(".LMCONFIG WHERE CONFIGID = 16").toString()); 
            while (rs.next()) {
                maxFiscal = rs.getInt("VALUE");
            }
        } catch (Exception e) {
            Logger.getLogger(Class.class).error("Can't retrieve LM config", e);
        } finally {
            db.releaseStatement(rs);
        }
        if (cntFiscal >= maxFiscal) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * GetNextFiscalId.
     * @param year
     * @param branchId
     * @return nextFiscalId.
     */

    public int getNextFiscalId(String year, String branchId) {
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        
        int nextFiscalId = -1;
        // year must parse as an integer; the method looks up year + 1 in the branch and returns -1
        // when none exists. The branch is matched with LIKE, so % or _ in branchId act as
        // wildcards, and the last matching row read wins.
        int yearInt = Integer.valueOf(year) + 1;
        
        // Get Next fiscal
        String sql = new StringBuilder("SELECT FISCALID FROM ").append(Config.getSchema())
        .append(".FISCAL_YEAR WHERE YEAR = '").append(yearInt).append("' AND BRANCHID LIKE '").append(escapeSql(branchId)).append("'").toString();
        
        try {
            rs = db.retrieveResultSet(sql);
            while (rs.next()) {
                nextFiscalId = rs.getInt("FISCALID");
            }
        } catch (Exception e) {
            Logger.getLogger(Class.class).error("Can't retrieve fiscal id.", e);
        } finally {
            db.releaseStatement(rs);
        }
        return nextFiscalId;
    }
    
    // Count PO by ordered or span date status.
    
    public int getOrderedPO(int fiscalId) {
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        
        int cntId = -1;
        
        // COUNT(po.POID) counts joined rows, not distinct POs, so a PO is counted once per
        // allocation to a fund of the year: one PO whose two order locations are each funded from
        // the year counts 2. Statuses 'o' and 'l' are counted here.
        String sql = new StringBuilder("SELECT COUNT(po.POID) AS CNTID FROM ").append(Config.getSchema())
        .append(".PO po ").append("JOIN ").append(Config.getSchema())
        .append(".ORDER od ON po.POID = od.POID ").append("JOIN ")
        .append(Config.getSchema()).append(".ORDERLOC ol ON od.ORDERID = ol.ORDERID ")
        .append("JOIN ").append(Config.getSchema())
        .append(".ORDERLOC_FUND olf ON ol.ORDERLOCID = olf.ORDERLOCID ")
        .append("JOIN ").append(Config.getSchema())
        .append(".FUND fund ON fund.FUNDID = olf.FUNDID ")
        .append("WHERE fund.FISCALID = ").append(fiscalId)
        .append(" AND po.PO_STATUS IN ('o', 'l') ").toString();
        
        try {
            rs = db.retrieveResultSet(sql);
            while (rs.next()) {
                cntId = rs.getInt("CNTID");
            }
            // COUNT always returns a row, so 0 means none; -1 remains only when the query fails.
            return cntId;
        } catch (Exception e) {
            Logger.getLogger(Class.class).error("Can't retrieve number po.", e);
            return cntId;
        } finally {
            db.releaseStatement(rs);
        }
    }
    
    // Count PO by created status.
    
    public int getCreatedPO(int fiscalId) {
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        
        int cntId = -1;
        
        // Same joins and row counting as getOrderedPO, for PO status 'c'.
        String sql = new StringBuilder("SELECT COUNT(po.POID) AS CNTID FROM ").append(Config.getSchema())
        .append(".PO po ").append("JOIN ").append(Config.getSchema())
        .append(".ORDER od ON po.POID = od.POID ").append("JOIN ")
        .append(Config.getSchema()).append(".ORDERLOC ol ON od.ORDERID = ol.ORDERID ")
        .append("JOIN ").append(Config.getSchema())
        .append(".ORDERLOC_FUND olf ON ol.ORDERLOCID = olf.ORDERLOCID ")
        .append("JOIN ").append(Config.getSchema())
        .append(".FUND fund ON fund.FUNDID = olf.FUNDID ")
        .append("WHERE fund.FISCALID = ").append(fiscalId)
        .append(" AND po.PO_STATUS = 'c' ").toString();
        
        try {
            rs = db.retrieveResultSet(sql);
            while (rs.next()) {
                cntId = rs.getInt("CNTID");
            }
            return cntId;
        } catch (Exception e) {
            Logger.getLogger(Class.class).error("Can't retrieve number po.", e);
            return cntId;
        } finally {
            db.releaseStatement(rs);
        }
    }

    // Count PO by paid status.
    
    public int getPaidPO(int fiscalId) {
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        
        int cntId = -1;
        
        // Same joins and row counting as getOrderedPO, for PO status 'p'.
        String sql = new StringBuilder("SELECT COUNT(po.POID) AS CNTID FROM ").append(Config.getSchema())
        .append(".PO po ").append("JOIN ").append(Config.getSchema())
        .append(".ORDER od ON po.POID = od.POID ").append("JOIN ")
        .append(Config.getSchema()).append(".ORDERLOC ol ON od.ORDERID = ol.ORDERID ")
        .append("JOIN ").append(Config.getSchema())
        .append(".ORDERLOC_FUND olf ON ol.ORDERLOCID = olf.ORDERLOCID ")
        .append("JOIN ").append(Config.getSchema())
        .append(".FUND fund ON fund.FUNDID = olf.FUNDID ")
        .append("WHERE fund.FISCALID = ").append(fiscalId)
        .append(" AND po.PO_STATUS = 'p' ").toString();
        
        try {
            rs = db.retrieveResultSet(sql);
            while (rs.next()) {
                cntId = rs.getInt("CNTID");
            }
            return cntId;
        } catch (Exception e) {
            Logger.getLogger(Class.class).error("Can't retrieve number po.", e);
            return cntId;
        } finally {
            db.releaseStatement(rs);
        }
    }
    
    // Retrieve
    /**
     * Select all fundRecord for specific FundId.
     */

    public FundRecord retrieveFundRecord(int fundId) {
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        // Returns null when the id is unknown or the fund is in status 'd' or 'x', so callers that
        // read the result's fields depend on the fund being active.
        FundRecord fundRecord = null;
        
        String sql = new StringBuilder("SELECT PARENTFUND, FISCALID, CREATED, UPDATED, STATUS,")
        .append(" NAME, AMOUNT, PAID, RESERVE, REMAIN, DISPLAY, LEVEL")
        .append(" FROM ").append(Config.getSchema()).append(".FUND ")
        .append("WHERE FUNDID = '").append(fundId).append("' AND STATUS NOT IN('").append(FISCAL_STATUS_DELETED).append("','").append('x').append("')").toString();
        
        try {
            rs = db.retrieveResultSet(sql);
            while (rs.next()) {
                fundRecord = new FundRecord(fundId, rs.getInt("PARENTFUND"),
                    rs.getInt("FISCALID"), rs.getTimestamp("CREATED"),
                    rs.getTimestamp("UPDATED"), rs.getString("STATUS").charAt(0),
                    rs.getString("NAME"), rs.getDouble("AMOUNT"), rs.getDouble("PAID"),
                    rs.getDouble("RESERVE"), rs.getDouble("REMAIN"), rs.getDouble("DISPLAY"),
                    rs.getInt("LEVEL"), 0);
            }
            return fundRecord;
        } catch (Exception e) {
            Logger.getLogger(Class.class).error("Can't retrieve fund record", e);
            return fundRecord;
        } finally {
            db.releaseStatement(rs);
        }
    }
    
    /**
     * Retrieve all fund record.
     */

    public ArrayList<FundRecord> retrieveAllFundRecord(int fiscalId) {
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        ArrayList<FundRecord> fundRecords = new ArrayList<FundRecord>();
        
        // Only deleted funds are filtered out here, unlike retrieveFundRecord which also drops
        // 'x'. Ordering by LEVEL then FUNDID puts every parent ahead of its children, which
        // copyFiscalStructure and transferMoney rely on when they link each record to a parent
        // seen earlier.
        String sql = new StringBuilder("SELECT FUNDID, PARENTFUND, CREATED, UPDATED, STATUS,")
        .append(" NAME, AMOUNT, PAID, RESERVE, REMAIN, DISPLAY, LEVEL")
        .append(" FROM ").append(Config.getSchema()).append(".FUND ")
        .append("WHERE FISCALID = ").append(fiscalId).append(" AND STATUS NOT IN('").append(FISCAL_STATUS_DELETED).append("')")
        .append(" ORDER BY LEVEL, FUNDID").toString();
        
        try {
            rs = db.retrieveResultSet(sql);
            while (rs.next()) {
                FundRecord fundRecord = new FundRecord(rs.getInt("FUNDID"), 
                    rs.getInt("PARENTFUND"), fiscalId,
                    rs.getTimestamp("CREATED"), rs.getTimestamp("UPDATED"),
                    rs.getString("STATUS").charAt(0), rs.getString("NAME"),
                    rs.getDouble("AMOUNT"), rs.getDouble("PAID"),
                    rs.getDouble("RESERVE"), rs.getDouble("REMAIN"), rs.getDouble("DISPLAY"),
                    rs.getInt("LEVEL"), 0);
                fundRecords.add(fundRecord);
            }
            // An unknown year gives an empty list; a failed query gives the rows read so far.
            return fundRecords;
        } catch (Exception e) {
            Logger.getLogger(Class.class).error("Can't retrieve fund record", e);
            return fundRecords;
        } finally {
            db.releaseStatement(rs);
        }
    }
    
    /**
     * Retrieve fiscal year database record.
     */

    public FiscalYearRecord retrieveFiscalRecord(int fiscalId) {
        DbParam db = DbConfig.getInstance();
        
        ResultSet rs = null;
        // A default record is returned when no year matches, so callers get an object rather than
        // null.
        FiscalYearRecord fiscalRecord = new FiscalYearRecord();
        
        // SUMAMOUNT and SUMREMAIN total only top-level funds (PARENTFUND -1) not in status 'd' or
        // 'x'. The LEFT JOIN keeps a year with no such funds, and getDouble turns the NULL sums
        // into 0. Example: top-level funds of 1000 and 500 with remains 200 and 500 give 1500 and
        // 700.
        String sql = new StringBuilder("SELECT fy.YEAR, fy.BRANCHID, fy.CREATED, ")
        .append("fy.UPDATED, fy.STATUS, fy.STARTDATE, fy.ENDDATE, sa.SUMAMOUNT, sa.SUMREMAIN FROM ")
        .append(Config.getSchema()).append(".FISCAL_YEAR fy LEFT JOIN ")
        .append("(SELECT FISCALID, SUM(AMOUNT) AS SUMAMOUNT, SUM(REMAIN) AS SUMREMAIN FROM ")
        .append(Config.getSchema()).append(".FUND ")
        .append("WHERE PARENTFUND = -1 AND STATUS NOT IN('").append(FISCAL_STATUS_DELETED).append("','").append('x').append("') GROUP BY FISCALID) sa ON fy.FISCALID = sa.FISCALID ")
        .append("WHERE fy.FISCALID = ").append(fiscalId).toString();
        
        try {
            rs = db.retrieveResultSet(sql);
            while (rs.next()) {
                fiscalRecord = new FiscalYearRecord(fiscalId, rs.getString("YEAR"),
                    rs.getString("BRANCHID"), rs.getTimestamp("CREATED"),
                    rs.getTimestamp("UPDATED"), rs.getString("STATUS").charAt(0),
                    rs.getDate("STARTDATE"), rs.getDate("ENDDATE"), rs.getDouble("SUMAMOUNT"), rs.getDouble("SUMREMAIN"));
            }
            return fiscalRecord;
        } catch (Exception e) {
            Logger.getLogger(Class.class).error("Can't retrieve fiscal year record", e);
            return fiscalRecord;
        } finally {
            db.releaseStatement(rs);
        }
    }
    
    /**
     * Retrieve all fiscal year database records.
     */

    public ArrayList<FiscalYearRecord> retrieveAllFiscalRecord() {
        DbParam db = DbConfig.getInstance();
        
        ResultSet rs = null;
        ArrayList<FiscalYearRecord> fiscalRecords = new ArrayList<FiscalYearRecord>();
        
        // SUMAMOUNT totals top-level funds only, but SUMREMAIN totals the remain of every fund not
        // in status 'd' or 'x' at all levels. Example: a root of 1000 with remain 400 and its
        // child of 600 with remain 600 give SUMREMAIN 1000 here against 400 in
        // retrieveFiscalRecord. Deleted years are left out, and the list runs from the highest
        // year string down, then by branch.
        String sql = new StringBuilder("SELECT fy.FISCALID, fy.YEAR, fy.BRANCHID, fy.CREATED, ")
        .append("fy.UPDATED, fy.STATUS, fy.STARTDATE, fy.ENDDATE, sa.SUMAMOUNT, sr.SUMREMAIN FROM ")
        .append(Config.getSchema()).append(".FISCAL_YEAR fy LEFT JOIN ")
        .append("(SELECT FISCALID, SUM(AMOUNT) AS SUMAMOUNT FROM ").append(Config.getSchema()).append(".FUND ")
        .append("WHERE PARENTFUND = -1 AND STATUS NOT IN('").append(FISCAL_STATUS_DELETED).append("','").append('x').append("') GROUP BY FISCALID) sa ON fy.FISCALID = sa.FISCALID ")
        .append("LEFT JOIN ")
        .append("(SELECT FISCALID, SUM(REMAIN) AS SUMREMAIN FROM ").append(Config.getSchema()).append(".FUND ")
        .append("WHERE STATUS NOT IN('").append(FISCAL_STATUS_DELETED).append("','").append('x').append("') GROUP BY FISCALID) sr ON fy.FISCALID = sr.FISCALID ")
        .append("WHERE fy.STATUS != '").append(FISCAL_STATUS_DELETED).append("'").append(" ORDER BY fy.YEAR DESC, fy.BRANCHID").toString();
        
        try {
            rs = db.retrieveResultSet(sql);
            while (rs.next()) {
                FiscalYearRecord fiscalRecord = new FiscalYearRecord(rs.getInt("FISCALID"),
                    rs.getString("YEAR"),
                    rs.getString("BRANCHID"), rs.getTimestamp("CREATED"),
                    rs.getTimestamp("UPDATED"), rs.getString("STATUS").charAt(0),
                    rs.getDate("STARTDATE"), rs.getDate("ENDDATE"), rs.getDouble("SUMAMOUNT"),
                    rs.getDouble("SUMREMAIN"));
                fiscalRecords.add(fiscalRecord);
            }
            return fiscalRecords;
        } catch (Exception e) {
            Logger.getLogger(Class.class).error("Can't retrieve fiscal year record", e);
            return fiscalRecords;
        } finally {
            db.releaseStatement(rs);
        }
    }
    
    /**
     * Retrieve po record based on fundId, fiscalId.
     */

    public ArrayList<PORecord> retrievePORecord(int fundId, int fiscalId) {
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        ArrayList<PORecord> poRecords = new ArrayList<PORecord>();
        
        // Joins from fund to PO through the order location allocations and keeps POs in status
        // 'c', 'o', 'l' or 'p'. There is no DISTINCT, so a PO appears once per allocation.
        String sql = new StringBuilder("SELECT po.POID, po.PO_NUM, po.VENID FROM ").append(Config.getSchema()).append(".FUND fun JOIN ")
        .append(Config.getSchema()).append(".ORDERLOC_FUND olf ON fun.FUNDID = olf.FUNDID JOIN ")
        .append(Config.getSchema()).append(".ORDERLOC ol ON olf.ORDERLOCID = ol.ORDERLOCID JOIN ")
        .append(Config.getSchema()).append(".ORDER od ON ol.ORDERID = od.ORDERID JOIN ")
        .append(Config.getSchema()).append(".PO po ON od.POID = po.POID ")
        .append("WHERE ")
        .append("po.PO_STATUS IN ('c', 'o', 'l', 'p') AND ").toString();
        
        // A fund id other than -1 selects that fund's POs; -1 selects POs funded anywhere in the
        // given fiscal year.
        if (fundId != -1) {
            sql = new StringBuilder(sql).append("fun.FUNDID = ").append(fundId).toString();
        } else {
            sql = new StringBuilder(sql).append("fun.FISCALID = ").append(fiscalId).toString();
        }
        
        try {
            rs = db.retrieveResultSet(sql);
            while (rs.next()) {
                PORecord poOrder = new PORecord();
                poOrder.setPOId(rs.getInt("POID"));
                poOrder.setPO_Num(rs.getString("PO_NUM"));
                poOrder.setVenId(rs.getInt("VENID"));
                poRecords.add(poOrder);
            }
            return poRecords;
        } catch (Exception e) {
            Logger.getLogger(Class.class).error("Can't retrieve po record", e);
            return poRecords;
        } finally {
            db.releaseStatement(rs);
        }
    }
    
    /**
     * Save changed funds of the tree to database, recursively for all children.
     * @param fundTree
     * @param parent
     * @param note
     */

    public void saveFund(FundTreeItem fundTree, int parent, String note) {
        // Call with the root item and -1. Each item's parent id is overwritten from its place in
        // the tree, and each subtree is saved right after its own root, so children of a newly
        // inserted fund get the id just generated: a fund inserted as 77 passes 77 to all its
        // children. Items that updateFundRecord does not write still have their children visited.
        for (int i = 0; i < fundTree.getChildren().size(); i++) {
            fundTree.getChildren().get(i).setParentFund(parent);
            int fundId = this.updateFundRecord(fundTree.getChildren().get(i), note);
            if (fundTree.getChildren().get(i).getChildren().size() > 0) {
                saveFund(fundTree.getChildren().get(i), fundId, note);
            }
        }
    }
    
    /**
     * Set flag for all parent from edited fund.
     */

    private void setFlagParent(FundTreeItem fundTree) {
        // Flag 4 marks an ancestor of a changed fund; an item that already has a flag keeps it, so
        // a pending insert (2) or update (1) is not overwritten. The walk stops at level 1, and
        // updateFundRecord writes nothing for flag 4.
        if (fundTree.getFlag() == 0) {
            fundTree.setFlag(4);
        }
        if (fundTree.getLevel() != 1) {
            setFlagParent(fundTree.getParent());
        }
    }
    
    /**
     * Insert new fund or update edited fund, insert fund update history
     * and update remain, display and status of the parent fund.
     * @param fundTree
     * @param note
     * @return fund id
     */

    private int updateFundRecord(FundTreeItem fundTree, String note) {
        // Only flag 1 (update) and flag 2 (insert) lead to writes; for any other flag the current
        // id comes back and nothing touches the database.
        int fundId = fundTree.getFundId();
        if (fundTree.getFlag() == 1 ||
            fundTree.getFlag() == 2) {
            DbParam db = DbConfig.getInstance();
            int staffId = LmSession.getCurrentStaff().getStaffId();
            char statusFundHist = ' ';
            String sql = "";
            double diffAmount = 0;
            if (fundTree.getFlag() == 2) {
                // Insert new fund into database.
                ResultSet rs = null;
                // The new row starts with status 'n', paid and reserve 0, and remain and display
                // equal to the amount; the generated FUNDID is read back through NEW TABLE. If the
                // insert fails, the item's previous id is what gets returned.
                sql = new StringBuilder("SELECT FUNDID FROM NEW TABLE (INSERT INTO ").append(Config.getSchema())
                .append(".FUND ").append("(PARENTFUND, FISCALID, CREATED, UPDATED, STATUS, ")
                .append("NAME, AMOUNT, PAID, RESERVE, REMAIN, DISPLAY, LEVEL) ")
                .append("VALUES(").append(fundTree.getParentFund())
                .append(", ").append(fundTree.getFiscalId())
                .append(", CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, ")
                .append("'").append(FISCAL_NEW).append("', '")
                .append(escapeSql(fundTree.getName())).append("', ")
                .append(fundTree.getAmount()).append(", 0, 0, ")
                .append(fundTree.getAmount()).append(", ").append(fundTree.getAmount()).append(", ")
                .append(fundTree.getLevel()).append("))").toString();
                
                try {
                    rs = db.retrieveResultSet(sql);
                    while (rs.next()) {
                        fundId = rs.getInt("FUNDID");
                    }
                } catch (SQLException e) {
                    Logger.getLogger(Class.class).error("Can't update fund", e);
                } finally {
                    db.releaseStatement(rs);
                }
                // The whole amount counts as the change, so the parent loses as much remain as the
                // new fund holds.
                diffAmount = fundTree.getAmount();
                statusFundHist = FUNDHIST_CREATE;
            } else if (fundTree.getFlag() == 1) {
                // The stored row, not the tree, is the base: the difference between the tree's
                // amount and the stored amount is added to the stored remain and display.
                FundRecord fundRecord = this.retrieveFundRecord(fundId);
                diffAmount = fundTree.getAmount() - fundRecord.getAmount();
                double newRemain = fundRecord.getRemain() + diffAmount;
                double newDisplay = fundRecord.getDisplay() + diffAmount;
                
                // Status order: display 0 gives 'e'; else paid above 0 gives 'u'; else a display
                // that differs from the amount gives 'c'; else 'n'. A tree item in status 'd'
                // always stays 'd'. Example: stored 500 everywhere and a new amount of 800 give
                // remain and display 800 and 'n'; had children already taken 200, display becomes
                // 600, not 800, so 'c'.
                char status = ' ';
                if (newDisplay == 0) {
                    status = 'e';
                } else if (fundTree.getPaid() > 0) {
                    status = 'u';
                } else if (newDisplay != fundTree.getAmount()) {
                    status = 'c';
                } else if (newDisplay == fundTree.getAmount()) {
                    status = 'n';
                }
                if (fundTree.getStatus() == 'd') {
                    status = 'd';
                }
                statusFundHist = FUNDHIST_EDIT;
                sql = new StringBuilder("UPDATE ").append(Config.getSchema()).append(".FUND SET ")
                .append("NAME = '").append(escapeSql(fundTree.getName())).append("', ")
                .append("STATUS = '").append(status).append("', ")
                .append("AMOUNT = ").append(fundTree.getAmount()).append(", ")
                .append("REMAIN = ").append(newRemain).append(", ")
                .append("DISPLAY = ").append(newDisplay).append(", ")
                .append("UPDATED = CURRENT_TIMESTAMP ")
                .append("WHERE FUNDID = ").append(fundTree.getFundId()).toString();
                
                try {
                    db.updateRecord(sql);
                } catch (SQLException e) {
                    Logger.getLogger(Class.class).error("Can't update fund", e);
                }
            }

            // Insert fund update history.
            sql = new StringBuilder("INSERT INTO ").append(Config.getSchema()).append(".FUNDUPDATEHIST ")
            .append("(FUNDID, STAFFID, DATE, ACTION, TARGETID, AMOUNT, NOTE) ")
            .append("VALUES(").append(fundId).append(", ")
            .append(staffId).append(", CURRENT_TIMESTAMP, '")
            .append(statusFundHist).append("', -1, ").append(diffAmount).append(", '")
            .append(escapeSql(note)).append("')").toString();
            
            // One history row per saved fund: action 'c' or 'e', no target, and the difference as
            // amount.
            try {
                db.updateRecord(sql);
            } catch (SQLException e) {
                Logger.getLogger(Class.class).info("Can't update parent fund", e);
            }
            
            // Update parent fund
            if (diffAmount != 0 && fundTree.getParentFund() != -1) {
                FundRecord fundRecord = this.retrieveFundRecord(fundTree.getParentFund());
                double newRemain = fundRecord.getRemain() - diffAmount;
                double newDisplay = fundRecord.getDisplay() - diffAmount;
                char status = fundRecord.getStatus();
                
                // The parent's status becomes 'e' when nothing is left to display and 'c'
                // otherwise, replacing whatever it was.
                if (newDisplay == 0) {
                    status = 'e';
                } else {
                    status = 'c';
                }
                sql = new StringBuilder("UPDATE ").append(Config.getSchema()).append(".FUND ")
                .append("SET REMAIN = ").append(newRemain).append(", ")
                .append("DISPLAY = ").append(newDisplay).append(", ")
                .append("STATUS = '").append(status).append("' ")
                .append("WHERE FUNDID = ").append(fundTree.getParentFund()).toString();
                
                try {
                    db.updateRecord(sql);
                } catch (SQLException e) {
                    Logger.getLogger(Class.class).info("Can't update parent fund", e);
                }
                // Insert fund update history.
                sql = new StringBuilder("INSERT INTO ").append(Config.getSchema()).append(".FUNDUPDATEHIST ")
                .append("(FUNDID, STAFFID, DATE, ACTION, TARGETID, AMOUNT, NOTE) ")
                .append("VALUES(").append(fundTree.getParentFund()).append(", ")
                .append(staffId).append(", CURRENT_TIMESTAMP, '")
                .append(FUNDHIST_CHILD_UPDATE).append("', -1, ").append(diffAmount).append(", '")
                .append(escapeSql(note)).append("')").toString();
                
                try {
                    db.updateRecord(sql);
                } catch (SQLException e) {
                    Logger.getLogger(Class.class).info("Can't update parent fund", e);
                }
            }
            try {
                // One commit per saved fund covers its own row, its history and its parent's
                // update and history.
                db.commit();
            } catch (SQLException e) {
                Logger.getLogger(Class.class).info("Can't commit database.", e);
            }
        }
        return fundId;
    }
    
    /**
     * Update amount of fund, and also remain, display and status if updateRemain is set.
     * Insert fund update history, then update amount of all parent funds.
     */

    private void updateMoney(FundTreeItem fundTree, double amount, 
            boolean updateRemain, int target, char action, String note) {
        DbParam db = DbConfig.getInstance();
        String  sql = "";
        // The status written comes from the in-memory item. Only status 'e' is changed: to 'c'
        // when the fund has children, else to 'u' when it has paid money; any other status is
        // written back as it is.
        char status = fundTree.getStatus();
        int staffId = LmSession.getCurrentStaff().getStaffId();
        
        // Update fund & check if fund was expended or upper layer.
        if (status == 'e') {
            if (fundTree.getChildren().size() > 0) {
                // Can manage children
                status = 'c';
            } else if (fundTree.getPaid() > 0) {
                // current fund was paid
                status = 'u';
            }
        }
        // The fund money moves to or from changes amount, remain and display; ancestors are
        // reached with updateRemain false, so only their amount changes and their status is not
        // written.
        if (updateRemain) {
            sql = new StringBuilder("UPDATE ").append(Config.getSchema()).append(".FUND ")
            .append("SET AMOUNT = AMOUNT + ").append(amount).append(", ")
            .append("REMAIN = REMAIN + ").append(amount).append(", ")
            .append("DISPLAY = DISPLAY + ").append(amount).append(", ")
            .append("STATUS = '").append(status).append("' ")
            .append("WHERE FUNDID = ").append(fundTree.getFundId()).toString();
        } else {
            sql = new StringBuilder("UPDATE ").append(Config.getSchema()).append(".FUND ")
            .append("SET AMOUNT = AMOUNT + ").append(amount)
            .append(" WHERE FUNDID = ").append(fundTree.getFundId()).toString();
        }
        
        try {
            db.updateRecord(sql);
        } catch (SQLException e) {
            Logger.getLogger(Class.class).info("Can't update fund record", e);
        }

        // Update fund update history
        try {
            db.updateRecord(new StringBuilder("INSERT INTO ").append(Config.getSchema()).append(".FUNDUPDATEHIST ")
            .append("(FUNDID, STAFFID, DATE, ACTION, TARGETID, AMOUNT, NOTE) ").append("VALUES(")
            .append(fundTree.getFundId()).append(", ").append(staffId)
            .append(", CURRENT_TIMESTAMP, '")
            .append(action).append("', ")
            .append(target).append(", ").append(amount).append(", '")
            .append(escapeSql(note)).append("')").toString());
        } catch (SQLException e) {
            Logger.getLogger(Class.class).info("Can't insert fund update history", e);
        }
        // Recursion climbs one parent per call until a top-level fund; each ancestor gets its own
        // history row with action 'a' and no target. Nothing is committed here; the caller
        // commits.
        if (fundTree.getParentFund() != -1) {
            this.updateMoney(fundTree.getParent(), amount, false, -1, 
                    FundManagementWorkFlow.FUNDHIST_CHILD_UPDATE, note);
        }
    }
    
    // Double single quotes so that a value can be placed inside an SQL string literal.
    private static String escapeSql(String value) {
        // Example: it's becomes it''s. A null stays null, which StringBuilder.append then writes
        // as the text null.
        return value == null ? null : value.replace("'", "''");
    }
}
