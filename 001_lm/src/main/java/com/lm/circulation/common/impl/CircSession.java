/*
 * Holds in static fields the circulation reference data read from the database: loan rules and
 * their assignments, patron and item classes, closed days, opening hours, return branches and
 * notice texts, plus the configured branch id. LoadSession builds and fills every set, then runs
 * the initializers of related helpers. Each refresh method reloads one group in place, creating
 * the set first if it is still null. Getters hand out the shared set objects and return null for
 * any set not yet loaded.
 */
package com.lm.circulation.common.impl;

import com.lm.circulation.common.CirculationMessage;
import com.lm.circulation.reservation.common.ReservationMessages;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.model.BranchSet;
import com.lm.management.admin.model.CircNoticeSet;
import com.lm.management.admin.model.DaysClosedSet;
import com.lm.management.admin.model.HoursOpenSet;
import com.lm.management.admin.model.ItemClassSet;
import com.lm.management.admin.model.LoanRuleSet;
import com.lm.management.admin.model.LocationSet;
import com.lm.management.admin.model.PatronClassSet;
import com.lm.management.admin.model.ReturnBranchSet;
import com.lm.management.admin.model.RuleAssignSet;

import java.sql.Date;

/**
 * This class support loan various kind of circulation.
 */
public class CircSession {

    /**
     * These sets are shared by every caller in the process and stay null until LoadSession or the
     * matching refresh method runs.
     */
    private static LoanRuleSet loanRuleSet = null;
    private static RuleAssignSet ruleAssignSet = null;
    private static PatronClassSet patronClassSet = null;
    private static ItemClassSet itemClassSet = null;	//Add item class
    private static String branchID = null;
    private static DaysClosedSet daysClosedSet = null;
    private static HoursOpenSet hoursOpenSet = null;
    private static ReturnBranchSet returnBranchSet = null;

    //Add circ message
    private static CircNoticeSet circNoticeSet = null;

    //Add system date
    private static java.sql.Date systemDate = null;

    /**
     * Private, because the class is used only through its static members.
     */
    private CircSession() {

    }

    public static void LoadSession() {
        // The branch id comes from configuration, not from the database.
        branchID = Config.getBranch();

        loanRuleSet = new LoanRuleSet();
        loanRuleSet.refreshFromDB();

        ruleAssignSet = new RuleAssignSet();
        ruleAssignSet.refreshFromDB();

        patronClassSet = new PatronClassSet();
        patronClassSet.refreshFromDB();

        //add item class
        itemClassSet = new ItemClassSet();
        itemClassSet.refreshFromDB();

        daysClosedSet = new DaysClosedSet();
        daysClosedSet.refreshFromDB();

        hoursOpenSet = new HoursOpenSet();
        hoursOpenSet.refreshFromDB();

        //add for return branch
        returnBranchSet = new ReturnBranchSet();
        returnBranchSet.refreshFromDB();

        //add circ message
        circNoticeSet = new CircNoticeSet();
        circNoticeSet.refreshFromDB();

        // The helpers are initialized only after every set above is filled, so any of them that
        // read through these getters find loaded data.
        BranchAndLocation.initial();

        LibOpen.initial();

        ModelInitializer.initial();

        CirculationMessage.initial();

        ReservationMessages.initial();
    }

    /**
     * Loan rules and rule assignments are reloaded together, rules first. A null set is created
     * here, so this method also works before LoadSession.
     */
    public static void refreshLoanRule() {
        if (loanRuleSet == null) {
            loanRuleSet = new LoanRuleSet();
        }
        loanRuleSet.refreshFromDB();

        if (ruleAssignSet == null) {
            ruleAssignSet = new RuleAssignSet();
        }
        ruleAssignSet.refreshFromDB();
    }

    //add item class
    public static void refreshItemClass() {
        if (itemClassSet == null) {
            itemClassSet = new ItemClassSet();
        }
        itemClassSet.refreshFromDB();
    }

    public static void refreshPatronClass() {
        if (patronClassSet == null) {
            patronClassSet = new PatronClassSet();
        }
        patronClassSet.refreshFromDB();
    }

    /**
     * Reloads both calendar sets that CheckOpen reads, closed days first and then opening hours.
     */
    public static void refreshCalendar() {
        if (daysClosedSet == null) {
            daysClosedSet = new DaysClosedSet();
        }
        daysClosedSet.refreshFromDB();

        if (hoursOpenSet == null) {
            hoursOpenSet = new HoursOpenSet();
        }
        hoursOpenSet.refreshFromDB();
    }

    //add circ notice
    public static void refreshCircNotice() {
        if (circNoticeSet == null) {
            circNoticeSet = new CircNoticeSet();
        }
        circNoticeSet.refreshFromDB();
    }

    public static void refreshReturnBranch() {
        if (returnBranchSet == null) {
            returnBranchSet = new ReturnBranchSet();
        }
        returnBranchSet.refreshFromDB();
    }

    /**
		 * the session get system date
		 */
    public static java.util.Date getSystemUtilDate() {
        // Returns the date from LmSession directly, without conversion or caching.
        return LmSession.getSystemDate();
    }

    /**
     * The session get system date
     */
    public static java.sql.Date getSystemDate() {
        // Builds a new java.sql.Date from the current LmSession system date on each call and also
        // keeps it in the static field, so every caller gets a fresh object.
        systemDate = new java.sql.Date(LmSession.getSystemDate().getTime());
        return systemDate;
    }

    public static LoanRuleSet getLoanRuleSet() {
        return loanRuleSet;
    }

    public static BranchSet getBranchSet() {
        // Branch and location sets live in BranchAndLocation, which LoadSession initializes.
        return BranchAndLocation.getBranchSet();
    }

    public static String getBranchID() {
        return branchID;
    }

    public static DaysClosedSet getDaysClosedSet() {
        return daysClosedSet;
    }

    public static HoursOpenSet getHoursOpenSet() {
        return hoursOpenSet;
    }

//	Add Itemclass
    public static ItemClassSet getItemClassSet() {
        return itemClassSet;
    }

    public static PatronClassSet getPatronClassSet() {
        return patronClassSet;
    }

    public static RuleAssignSet getRuleAssignSet() {
        return ruleAssignSet;
    }

    public static ReturnBranchSet getReturnBranchSet() {
        return returnBranchSet;
    }

    public static LocationSet getLocationSet() {
        return BranchAndLocation.getLocationSet();
    }

    //return circNotice
    public static CircNoticeSet getCircNoticeSet() {
        return circNoticeSet;
    }
}
