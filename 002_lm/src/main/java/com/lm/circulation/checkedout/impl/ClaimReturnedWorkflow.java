/*
 * Records a patron's claim that a checked-out item was already returned, one item per
 * claimReturned call. The call checks its inputs and runs item verification, then asks the user
 * through ClaimReturnedOptionDialog what became of the item. The answer and the item's current
 * status decide its new status: missing, on hold for the first patron in the reserve queue, or a
 * status worked out for the branch. updateClaimReturned then writes the patron, item, circulation,
 * detail and fine changes. On success a hold slip or missing slip is added to lists kept on the
 * instance, which collect slips across calls until read through the getters.
 */
package com.lm.circulation.checkedout.impl;

import com.lm.circulation.checkedout.ui.ClaimReturnedDialog;
import com.lm.circulation.checkedout.ui.ClaimReturnedOptionDialog;
import com.lm.circulation.common.code.CircOverride;
import com.lm.circulation.common.code.CirculationCodes;
import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.CirculationVerification;
import com.lm.circulation.common.impl.LoanRuleManager;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.circulation.common.model.CircDetailRecord;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.CirculationRecord;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.circulation.common.model.ReserveQRecord;
import com.lm.circulation.common.model.ReservedEntryRecord;
import com.lm.circulation.fine.FineCalculation;
import com.lm.circulation.report.ReserveSlipRecord;
import com.lm.circulation.report.SlipRecord;
import com.lm.circulation.reservation.ReserveWorkflow;
import com.lm.circulation.reservation.common.RentryStatusOperator;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.LocationOperator;
import com.lm.common.dboperator.bean.LoanRuleRecord;
import com.lm.common.lmoperator.text.DateOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

public class ClaimReturnedWorkflow {
	private Shell parent = null;
	private Timestamp returned_date;
	private ArrayList reserveSlip = new ArrayList(0);
	private ArrayList missingSlip = new ArrayList(0);
	private PatronSessionRecord patronSession = null;

	/**
	 * Only the dialog's shell and patron session are kept; the claimed return date is fixed for
	 * every claim this instance processes.
	 */
	public ClaimReturnedWorkflow(ClaimReturnedDialog parent,Timestamp returned_date,ResourceBundle messages) {
		this.parent = parent.getShell();
		this.returned_date = returned_date;
		patronSession = parent.getPatronSession();
	}

	/**
	 * Returns 1 when saved, 0 when the user cancels the option dialog, or a negative code. The
	 * codes are -3 for no item, -2 for no patron, -4 for no ongoing transaction, -13 for a bad
	 * date order, -402 for no reserve queue record, -99 for failed reserve shelving, and -50 to
	 * -54 from the save. A failed verification is mapped to a code by CirculationCodes.
	 */
	public int claimReturned(CirculationRecord circulationRecord) {
		ItemTitleRecord item = circulationRecord.getItem();
		PatronRecord patron = circulationRecord.getPatron();
		ReserveQRecord reserveRecord = null;
		//verify parameter
		if(item==null)return -3;
		if(patron==null)return -2;
		CircTranRecord circtran = patronSession.getCircTranOngoing(item.getItemid());
		if(circtran == null)return -4;
		// A clone of the session's ongoing transaction is stored in the record, so the save works
		// on its own copy rather than the session's object.
		circulationRecord.setCirctran((CircTranRecord) circtran.clone());
		//checkout date must not be after the returned date
		if(item.getChkOut_date()==null||this.returned_date == null||item.getChkOut_date().after(this.returned_date))return -13;
		String verifiedCode = null;
		CircOverride nowOverride=new CircOverride();
		CircOverride itemVerCodes=new CircOverride(new char[]{'s'});//defulat Item staff_locate
		verifiedCode = CirculationVerification.verifyItem(circulationRecord,patronSession.getCircOverride(),nowOverride,itemVerCodes.toString(),this.parent.getShell(),circulationRecord.getStaff(),true);
		// Only a code whose first character is a space lets the claim go on. A null code or any
		// other code skips to the final return at the end.
		if(verifiedCode != null && verifiedCode.charAt(0) == ' ')
		{
			ClaimReturnedOptionDialog dlg = new ClaimReturnedOptionDialog(parent.getShell());
			// A space means the user cancelled and nothing is saved. 'm' marks the item missing,
			// and any other answer takes the reserve branch below.
			char status = dlg.open();
			//process return
			if(status == ' ')return 0;
			if(status == 'm'){
				// The previous status is kept because reserve entries for the item are cancelled
				// only when it was 's' before being set to 'm'.
				char oldItem_Status = item.getItem_status();
				item.setItem_status('m');
				if(oldItem_Status == 's'){
					//Cancel reserve entries of the item
					ResultSet rs = null;
					DbParam db = DbConfig.getInstance();
					ArrayList<ReservedEntryRecord> records = null;
					String sql = new StringBuilder().append("SELECT * FROM ").append(Config.getSchema()).append(".RESERVEDENTRY WHERE ITEMID = ").append(item.getItemid()).toString();
					try {
						rs = db.retrieveResultSet(sql);
						records = ModelInitializer.setModel(rs, ReservedEntryRecord.class);
					} catch (SQLException e1) {
						Logger.getLogger(LostItemWorkflow.class).error("Error retrieve ReserveEntry record", e1);
					}finally{
						db.releaseStatement(rs);
					}
					// records stays null when the query fails, and then no entries are cancelled
					// but the missing claim is still saved.
					if(records != null){
						ReserveWorkflow reserveflow = new ReserveWorkflow();
						for(int i=0;i<records.size();i++)
							reserveflow.cancelAllPatron(records.get(i), 's', -2);
					}
				}
			}else  //reserve status
			{
				ReserveWorkflow reserveflow = new ReserveWorkflow();
				// The switch reads the item's status as loaded. 's' and 'f' try to hand the item
				// to a waiting patron, 'r' becomes 'u', and any other status is replaced by the
				// status ReserveWorkflow determines for this branch.
				switch(item.getItem_status())
				{
				case 's':
				case 'f':
					//Retrieve bibid
					String sql = new StringBuilder().append("SELECT BIBID FROM ").append(Config.getSchema()).append(".ITEM WHERE ITEMID = ").append(item.getItemid()).toString();
					DbParam db = DbConfig.getInstance();
					ResultSet rs = null;
					// bibid stays -1 when no ITEM row is found or the query fails, and that value
					// is still passed to the queue lookup.
					int bibid = -1;
					try {
						rs = db.retrieveResultSet(sql);
						if(rs.next())
							bibid = rs.getInt("BIBID");
					} catch (SQLException e1) {
						Logger.getLogger(ClaimReturnedWorkflow.class).error("Error in retrieve bibid",e1);
					}finally
					{
						db.releaseStatement(rs);
					}
					//retrieve reserve queue record for possible patron on hold
					reserveRecord = reserveflow.getFirstSecondPtnReserveQ(bibid,item.getItemid(),RentryStatusOperator.MODE_FIRSTPTN);
					//If ReserveQRecord == null then it is not alowed.
					if(reserveRecord == null)return -402;
					// A positive patron id means someone is first in the queue. The item goes to
					// the reserve shelf under that patron's loan rule and becomes 'h'. Otherwise
					// the branch status is used.
					if(reserveRecord.getPtnid() > 0){
						PatronRecord pickupPatron = ModelDbConnector.retrievePatron(reserveRecord.getPtnid());
						LoanRuleRecord loanrule = LoanRuleManager.getRule(item, pickupPatron);
						if(reserveflow.putPreviouslyReservedItemToProperReserveShelf(item, loanrule) != 0)
							return -99;
						item.setItem_status('h');
					}else{
						item.setItem_status(reserveflow.determineItemStatus(Config.getBranch(), item.getItemid()));
					}
					// The pickup id is set even when it is not positive, so callers receive
					// whatever id the queue record holds.
					circulationRecord.setPickupId(reserveRecord.getPtnid());
					break;
				case 'r':
					item.setItem_status('u');
					break;
				default: item.setItem_status(reserveflow.determineItemStatus(Config.getBranch(), item.getItemid()));
				}
			}
			int error = updateClaimReturned(circulationRecord);
			// Slips are built only after the save returns 1; any other value is passed back
			// unchanged.
			if(error==1){
				//setup hold slip
				if(item.getItem_status() == 'h'){
					//Retrieve patron name
					String sql = new StringBuilder().append("SELECT FNAME||' '||LNAME PTNNAME FROM ").append(Config.getSchema()).append(".PATRON WHERE PTNID = ").append(reserveRecord.getPtnid()).toString();
					DbParam db = DbConfig.getInstance();
					ResultSet rs = null;
					// The name stays null if no PATRON row matches or the query fails, and the
					// slip is still created.
					String ptnname = null;
					try {
						rs = db.retrieveResultSet(sql);
						if(rs.next())
							ptnname = rs.getString("PTNNAME");
					} catch (SQLException e2) {
						Logger.getLogger(ClaimReturnedWorkflow.class).error("Error in retrieve patron name");
					}finally{
						db.releaseStatement(rs);
					}
					ReserveSlipRecord slip = new ReserveSlipRecord();	
					slip.setTitle("Hold Slip");
					slip.setCheckin_branch(LocationOperator.getEn_Name(CircSession.getBranchID()));
					slip.setCurrent_date(DateOperator.getSystemDateString());
					slip.setItem_barcode(item.getBarcode());
					slip.setItem_location(LocationOperator.getEn_Name(item.getLocid()));
					slip.setItem_title(item.getTitle());
					slip.setPatron_id(new StringBuilder().append(reserveRecord.getPtnid()).toString());
					slip.setPatron_name(ptnname);
					reserveSlip.add(slip);
				}else if(item.getItem_status() == 'm'){
					SlipRecord slip = new SlipRecord();	
					slip.setTitle("Missing Record Slip");
					slip.setCheckin_branch(LocationOperator.getEn_Name(CircSession.getBranchID()));
					slip.setCurrent_date(DateOperator.getSystemDateString());
					slip.setItem_barcode(item.getBarcode());
					slip.setItem_location(LocationOperator.getEn_Name(item.getLocid()));
					slip.setItem_title(item.getTitle());
					missingSlip.add(slip);	
				}
				return 1;
			}
			else
				return error;
		}
		// Reached only when verification did not pass, so the item ('i') verification code becomes
		// the negative status returned to the caller.
		return CirculationCodes.getVerificationErrorStatus('i',verifiedCode);
	}

	/*
	 * store patron, item, circulation and fine changes of the claim return
	 */
	private int updateClaimReturned(CirculationRecord circulationRecord) {
		// The save works on clones, and the caller's records are updated only at the end after
		// every write has succeeded. A failed write therefore leaves them as they were.
		ItemTitleRecord item = (ItemTitleRecord) circulationRecord.getItem().clone();
		PatronRecord patron = (PatronRecord) circulationRecord.getPatron().clone();
		CircTranRecord circtran = (CircTranRecord) circulationRecord.getCirctran().clone();
		Date now = CircSession.getSystemDate();
		Timestamp curdate = new Timestamp(now.getTime());
		DbParam dbms = DbConfig.getInstance();
		//Update PATRON.last_circ, PATRON.clm_rtn, PATRON.cur_chkout
		patron.setLast_circ(curdate);
		// One claim return is counted and the checkout count drops by one. For example, a patron
		// with 3 current checkouts ends with 2.
		patron.setClm_rtn(patron.getClm_rtn()+1);
		patron.setCur_chkout(patron.getCur_chkout()-1);
		if(!ModelDbConnector.updatePatron(patron,"LAST_CIRC,CLM_RTN,CUR_CHKOUT",dbms))
			return -50;


		//Update item.chkin_date and item.status
		item.setChkIn_date(this.returned_date);
		if(!ModelDbConnector.updateITEM(item,"ITEM_STATUS,CHKIN_DATE",dbms))
			return -51;

		//Update fine amount if any and fine transaction
		double fine_cost = FineCalculation.computeFine(item,circtran.getRuleid(),this.returned_date,true);
		if(fine_cost > 0.0)
			circtran.setStatus('p');
		else
			circtran.setStatus('c');//Complete
		if(!ModelDbConnector.updateCIRCTRAN(circtran,"STATUS",dbms))
			return -52;

		//Update circdetail
		CircDetailRecord circDetail = new CircDetailRecord();// Declare transaction details
		circDetail.setCircid(circtran.getCircid());
		// The detail row is dated with the session's system date, while the item carries the
		// claimed return date.
		circDetail.setDate(curdate);
		circDetail.setCirc_type('c');//Discharge
		circDetail.setStaffid(circulationRecord.getStaff().getStaffId());
		circDetail.setBranchid(Config.getBranch());
		if(!ModelDbConnector.insertCIRCDETAIL(circDetail,"CIRCID,DATE,CIRC_TYPE,STAFFID,BRANCHID",dbms))
			return -53;

		//Create FINETRAN if charged for fine
		FineRecord fineTran = null; 
		if(fine_cost > 0){
			// For a charge, the fine, amount and unpaid total all equal the computed fine, and the
			// processing, bill and other fees are zero.
			fineTran = new FineRecord();
			fineTran.setAmt(fine_cost);
			fineTran.setBill_fee(0.0);
			fineTran.setCharge_type('o');
			fineTran.setCircid(circtran.getCircid());
			fineTran.setDate(curdate);
			fineTran.setFine(fine_cost);
			fineTran.setItemid(item.getItemid());
			fineTran.setLocid(item.getLocid());
			fineTran.setNote("claim returned");
			fineTran.setOther_fee(0.0);
			fineTran.setProc_fee(0.0);
			fineTran.setPtnid(patron.getPtnid());
			fineTran.setUnpaid(fine_cost);
			fineTran.setTitle(item.getTitle());
			if(!ModelDbConnector.insertFINETRAN(fineTran,"LOCID,PTNID,ITEMID,CIRCID,DATE,FINE,PROC_FEE,BILL_FEE,OTHER_FEE,CHARGE_TYPE,AMT,UNPAID,NOTE",dbms))
				return -54;
		}
		circulationRecord.getPatron().set(patron);
		circulationRecord.getItem().set(item);
		circulationRecord.getCirctran().set(circtran);
		// The fine is set to null when nothing was charged, so callers can test it to see whether
		// a fine was created.
		circulationRecord.setFine(fineTran);
		return 1;
	}
	
	/**
	 * The live list is returned, holding every hold slip added since this instance was created.
	 */
	public ArrayList getReserveSlip() {
		return reserveSlip;
	}

	/**
	 * The live list is returned, holding every missing-item slip added since this instance was
	 * created.
	 */
	public ArrayList getMissingSlip(){
		return missingSlip;
	}
}
