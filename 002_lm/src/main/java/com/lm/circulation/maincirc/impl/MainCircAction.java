/*
 * Static entry points for the main circulation screen: delete, edit and view a patron, and check
 * an item in or out. Check-in and check-out each build a CirculationRecord from the item and the
 * session patron, hand it to a workflow, then on result 1 call DatabaseCommit.finish with true and
 * copy the change into the PatronSessionRecord lists; error results finish with false and show a
 * coded message. Both depend on PatronSession's static state and do nothing when no patron is
 * loaded. After a successful check-in, getCheckInTempState checks whether the item's records are
 * temporary and warns if so.
 */
package com.lm.circulation.maincirc.impl;

import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.circulation.checkin.impl.CheckinWorkflow;
import com.lm.circulation.checkin.ui.PrintSlipDialog;
import com.lm.circulation.checkout.impl.CheckOutWorkflow;
import com.lm.circulation.common.CirculationMessage;
import com.lm.circulation.common.code.CirculationCodes;
import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.CirculationVerification;
import com.lm.circulation.common.impl.DatabaseCommit;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.PatronSession;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.CirculationRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.circulation.common.ui.CheckInResultDialog;
import com.lm.circulation.patronmanagement.PatronManagementLogic;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmanager.recordeditor.lite.RELiteOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class MainCircAction {

    /**
     * delete a patron 
     * @param currentShell 
     * @return int state of change
     */
	public static int deletePatron(Shell currentShell) {
		// The patron comes from the global PatronSession, not from a parameter, so a patron must
		// already be loaded. Returns 320100 when PatronManagementLogic reports success and -320101
		// otherwise.
		PatronRecord p=PatronSession.getSession().getPatronRecord();
		PatronManagementLogic ptnLogic=new PatronManagementLogic();
		boolean success=ptnLogic.deletePatron(p.getPtnid(), currentShell);
		if(success){
			return 320100;//success
		}
		else {
			return -320101; //fail
		}
	}
	
	/**
	 * Opens an editor for the given patron
	 * @param shell the parent shell object
	 * @param ptnRecord the patron object 
	 * @return int status
	 */
    public static int editPatron(Shell shell, PatronRecord ptnRecord) {
        // state is never changed, so the caller gets 0 both when the editor opens and when the
        // null-record warning (message -2) is shown.
        int state = 0;
        if (ptnRecord != null) {
            RecordIdList recordIdList = new RecordIdList();
            RELiteOperator relite = new RELiteOperator(shell);
            // The id list holds only this patron, so the editor is given exactly one record.
            recordIdList.addRecordId(ptnRecord.getPtnid());
            relite.editRecord('p', ptnRecord.getPtnid(), recordIdList);
        } else {
            Messenger.warn(shell, CirculationCodes.getMessage(-2));
        }
        return state;
    }

    /**
     * Opens a read only view of the given patron
     * @param shell the parent shell object
     * @param ptnRecord the patron object 
     * @return int status
     */
    public static int viewPatron(Shell shell, PatronRecord ptnRecord) {
        // Same flow as editPatron but calls viewRecord; the returned state is always 0.
        int state = 0;
        if (ptnRecord != null) {
            RecordIdList recordIdList = new RecordIdList();
            RELiteOperator relite = new RELiteOperator(shell);
            recordIdList.addRecordId(ptnRecord.getPtnid());
            relite.viewRecord('p', ptnRecord.getPtnid(), recordIdList);
        } else {
            Messenger.warn(shell, CirculationCodes.getMessage(-2));
        }
        return state;
    }

    /**
     * Checkin using an itemID.
     * 
     * @param itemid the given itemid.
     * @param parent the parent widget to which the dialog is attached.
     * @param backdate the date that the item is checked in to, it is normal 
     *      current date, if it is in return mode (checkinAndGetCheckout,checkinAndGetRequest)
     *      the backdate will be the backdue or backdate date in old circtran
     */
    public static void checkin(int itemid, PatronSessionRecord patronSession,
            final Shell parent, Timestamp backdate) {
        // The item is read fresh from the database by id. Nothing below runs when no patron is
        // loaded in PatronSession.
        ItemTitleRecord item = ModelDbConnector.retrieveItem(itemid);
        CheckinWorkflow inWorkflow = new CheckinWorkflow(parent);
        if (PatronSession.hasPatron()) {
            // The third constructor argument is 1 here and 0 in checkout.
            CirculationRecord circulationRecord = new CirculationRecord(item,
                    patronSession.getPatronRecord(), 1);
            circulationRecord.setStaff(LmSession.getCurrentStaff());
            // backdate goes to the workflow unchanged. Result 1 is success, -401 reloads the
            // patron and retries, 0 only refreshes, and any other value is an error code.
            int result = inWorkflow.checkInOnline(circulationRecord, patronSession ,backdate);
            
            if (result == 1) {
                // The session lists are updated only when the finish call succeeds, so a failed
                // finish leaves the in-memory session unchanged apart from the SQL error message.
                if (DatabaseCommit.finish(true, true)) {
                    patronSession.getPatronRecord().set(circulationRecord.getPatron());
                    patronSession.addItem(circulationRecord.getItem());
                    patronSession.addCirctran(circulationRecord.getCirctran());
                    patronSession.addFineTran(circulationRecord.getFine());
                    // The item leaves both the pending checkout list and the checked-out list and
                    // joins the check-in list, so the session now shows it as returned.
                    patronSession.removeItem(circulationRecord.getItem(),patronSession.getCheckOutItems());
                    patronSession.removeItem(circulationRecord.getItem(),patronSession.getCheckedOutItems());
                    patronSession.addItem(circulationRecord.getItem(),patronSession.getCheckInItems());
                    // The pickup dialog appears only when the workflow set a pickup patron id
                    // other than -1 and attached a reserve record. Its timestamp comes from
                    // CircSession's system date, not the machine clock.
                    if (circulationRecord.getPickupId() != -1 && circulationRecord.getReserveRecord() != null) {
                        java.util.Date sd=CircSession.getSystemDate();
                        Timestamp now=new Timestamp(sd.getTime());
                        CheckInResultDialog resultDialog = new CheckInResultDialog(parent, circulationRecord.getPatron(),now);
                        resultDialog.setTitle(circulationRecord.getItem().getTitle());
                        resultDialog.addPickup(ModelDbConnector.retrievePatron(circulationRecord.getPickupId()),circulationRecord.getReserveRecord().getLast_pickup());
                        resultDialog.open();
                        
                    }
                    // Slips print when the workflow produced one and the print-reserve option is
                    // on. They also print, whatever that option says, when the item status is 'i'
                    // or 'j'.
                    if (((inWorkflow.haveSlipToPrint() && Config.getOptionCirc().isShowPrintReseveQ()) || circulationRecord.getItem().getItem_status()=='i') || circulationRecord.getItem().getItem_status()=='j' ){
                        PrintSlipDialog print = new PrintSlipDialog(parent);
                        print.open(inWorkflow.getReserveSlip(),inWorkflow.getTransitSlip());
                    }
                    PatronSession.refreshPatronInfo();
                    
                  //warn when the bib or item record is still temporary
                    String check="";
                    // An empty string means neither record is temporary; any other text is shown
                    // as a warning.
                    check=getCheckInTempState(itemid);
                    if(!check.equals(""))
                    Messenger.warn(parent,"circulation.maincirc",check);
                   
                } else {
                    Messenger.error(parent, "circulation.maincirc",
                            CommonMessage.getString("UnexpectedSQLException"));
                }
            } else if (result == -401) {
                // After -401 the patron is reloaded by id and the check-in is retried with the
                // fresh session. If the reload fails, the call ends with no message.
                if (PatronSession.LoadPatron(patronSession.getPatronRecord().getPtnid()))
                    checkin(itemid, PatronSession.getSession(), parent,backdate);
            } else if (result != 0) {
                // Any other non-zero code finishes with false. A false return adds an SQL error
                // before the coded message is reported and shown.
                if (!DatabaseCommit.finish(false, true))
                    Messenger.error(parent, "circulation.maincirc",
                            CommonMessage.getString("UnexpectedSQLException"));
                CirculationCodes.report(result,circulationRecord.getMode());
                Messenger.error(parent, "circulation.maincirc",
                        CirculationCodes.c12n(
                                CirculationCodes.getMessage(result)));
            } else
                PatronSession.refreshPatronInfo();
        }
    }

    /**
     * Checkout using an itemID
     * 
     * @param itemid the given itemID.
     * @param parent the parent shell object
     * @param duedate the duedate 
     */
    public static void checkout(int itemid, PatronSessionRecord patronSession, Shell parent,
            Timestamp duedate) {
        boolean currentlyCheckoutThisItem = false;
        CircTranRecord circtran = null;
        // Looks for an open transaction of type 'o' for this item and this patron. If one exists
        // the item is already out to them, so only an info message is shown.
        circtran = ModelDbConnector.retrieveCircTran(
                itemid,patronSession.getPatronRecord().getPtnid(),'o');
        if (circtran != null)
            currentlyCheckoutThisItem = true;
        if (currentlyCheckoutThisItem)
            Messenger.info(parent, CirculationMessage.getErrorMessage(
                    "Item.checkedout"));
        else {
            ItemTitleRecord item = ModelDbConnector.retrieveItem(itemid);
            // The patron is reloaded from the database into the session record before the item is
            // checked, so this refresh happens even when the item is missing.
            PatronRecord patron=ModelDbConnector.retrievePatron(patronSession.getPatronRecord().getPtnid());
            patronSession.getPatronRecord().set(patron);
            if (item == null) {
                Messenger
                        .error(parent, CirculationMessage
                                .getErrorMessage("Item.notfound"));
                return;
            }
            CheckOutWorkflow outWorkflow = new CheckOutWorkflow(parent);
            if (PatronSession.hasPatron()) {
                CirculationRecord circulationRecord = new CirculationRecord(
                        item, patron, 0);
                circulationRecord.setPatronClass(patronSession.getPatronClassRecord());
                circulationRecord.setStaff(LmSession.getCurrentStaff());
                int result =
                    0;
                // A checkout from another branch only warns; it does not stop the workflow call
                // below.
                if (!CirculationVerification.isValidCheckoutBranch(circulationRecord.getItem())){
                	Messenger.warn(parent, "circulation.maincirc",CirculationMessage.getErrorMessage("Checkout.diffbranch"));
                }
                // duedate goes to the workflow unchanged. Only result 1 counts as success; every
                // other result finishes with false.
                result = outWorkflow.checkOutOnline(circulationRecord,patronSession,duedate);
                if (result == 1) {
                    if (DatabaseCommit.finish(true, true)) {
                        // On success the item joins the session item list and the pending checkout
                        // list and leaves the check-in list. The reserve record keyed by the new
                        // transaction's circid is removed.
                        patronSession.addItem(circulationRecord.getItem());
                        patronSession.addItem(circulationRecord.getItem(),patronSession.getCheckOutItems());
                        patronSession.removeItem(circulationRecord.getItem(),patronSession.getCheckInItems());
                        patronSession.addCirctran(circulationRecord.getCirctran());
                        patronSession.addFineTran(circulationRecord.getFine());
                        patronSession.removeReserveRecord(
                                circulationRecord.getCirctran().getCircid());
                        patronSession.getPatronRecord().set(circulationRecord.getPatron());
                    } else {
                        Messenger.error(parent, "circulation.maincirc",
                                CommonMessage.getString("UnexpectedSQLException"));
                    }
                } else {
                    // Unlike checkin, result 0 also reaches this finish-with-false step, but it
                    // shows no coded error.
                    if (!DatabaseCommit.finish(false, true))
                        Messenger.error(parent, "circulation.maincirc",
                                CommonMessage.getString("UnexpectedSQLException"));
                    if (result != 0) {
                        CirculationCodes.report(result,circulationRecord.getMode());
                        Messenger.error(parent, "circulation.maincirc",
                                CirculationCodes.c12n(
                                        CirculationCodes.getMessage(result)));
                        // Result -32 offers to print the reserve and transit slips. Only a yes
                        // answer prints them.
                        if(result==-32){ 
                            // The prompt text comes from the checkout bundle for the configured
                            // language and country, not from CirculationMessage.
                            java.util.ResourceBundle messages=ResourceBundle.getBundle("com.lm.circulation.checkout.message.MessagesBundleCheckOut", new java.util.Locale(Config.getLanguage(),Config.getCountry()));
                  		  int msg=Messenger.ask(parent, "circulation.maincirc",messages.getString("ReserveSlip"));
                  		  if (msg == SWT.YES) {
                            PrintSlipDialog print = new PrintSlipDialog(parent);
                            print.open(outWorkflow.getReserveSlip(),outWorkflow.getTransitSlip());
                  		  }
                  		}
                    }
                }
               
                // The refresh runs after every outcome once a patron is loaded.
                PatronSession.refreshPatronInfo();
            }
        }
    }
    //reports whether the bib or item record of the given item is temporary
    public static String getCheckInTempState(int itemId) {

        Logger logger=Logger.getLogger(MainCircAction.class);
        
        // The method returns an empty string unless a state is 't'. If the join finds no row, both
        // states stay ' ' and the result is empty; if it finds several rows, the last one read
        // wins.
        String getState="";
        
        int bibId=0;
        char bibState= ' ';
        char itemState= ' ';
        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;
        try {
            String sql = "SELECT BB.BIBID,BB.REC_STATE AS BIB_STATE ,IT.REC_STATE AS ITEM_STATE,BB.BIBID FROM " + 
            Config.getSchema() + ".BIBBASE BB " + 
            "INNER JOIN " + Config.getSchema() + ".ITEM IT " + 
            "ON BB.BIBID = IT.BIBID WHERE IT.ITEMID=" +
            itemId;
            rs = db.retrieveResultSet(sql);
            while (rs.next()) {
                bibId=Integer.parseInt(rs.getString("BIBID"));
                bibState=rs.getString("BIB_STATE").charAt(0);
                itemState=rs.getString("ITEM_STATE").charAt(0);
            }
        } catch (SQLException e) {
            // A SQL error is only logged at debug level. The method then goes on with whatever
            // states were read before the failure.
            logger.debug("Check in temparary state can't load", e);
        } finally {
            db.releaseStatement(rs);
        }
        // Example: item 17 whose bib 42 has state 't' and whose item state is 'n' gives "This
        // bibliology (BIBID: 42) is temporary". When both are 't', the combined message is
        // returned instead.
        if (bibState =='t' && itemState=='t')
            getState = "Bibliology(BIBID: "+bibId+") and item(ITEMID: "+itemId+") are temporary"; 
        else if (bibState=='t')
            getState = "This bibliology (BIBID: "+bibId+") is temporary";
        else if (itemState=='t')
            getState = "This item (ITEMID: "+itemId+") is temporary";
        
        return getState;
    }

}
