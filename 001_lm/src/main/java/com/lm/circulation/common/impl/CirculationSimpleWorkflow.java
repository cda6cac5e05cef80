package com.lm.circulation.common.impl;

import com.lm.circulation.common.code.CircOverride;
import com.lm.circulation.common.code.CirculationCodes;
import com.lm.circulation.common.model.CircDetailRecord;
import com.lm.circulation.common.model.CircOverrideRecord;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.CirculationRecord;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.common.model.ReserveQRecord;
import com.lm.circulation.common.model.ReservedEntryRecord;
import com.lm.circulation.report.ReserveSlipRecord;
import com.lm.circulation.report.SlipRecord;
import com.lm.circulation.reservation.ReserveWorkflow;
import com.lm.circulation.reservation.common.RentryStatusOperator;
import com.lm.circulation.reservation.common.ReserveRecord;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.BranchOperator;
import com.lm.common.dboperator.LocationOperator;
import com.lm.common.dboperator.bean.LoanRuleRecord;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.management.admin.model.ReturnBranchRow;
import com.lm.management.admin.model.ReturnBranchSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Check-out and check-in workflow. An instance carries state between calls: coreCheckout sets
 * previouslyReserved, costLatePickup and rentryRecord, and checkOut reads them. checkOut therefore
 * depends on a preceding coreCheckout on the same instance.
 */
public class CirculationSimpleWorkflow{
	/** Reservation operations using for workflow */
	private ReserveWorkflow m_reserveWorkflow = null;

	/** Flag to specify that a patron has this item on reserve previously */
	private boolean previouslyReserved = false;

	/** Flag to specify that if patron will be charge late pick up */
	private boolean costLatePickup = false;
	/** Current CIRCDETAIL record */
	private CircDetailRecord circDetail = null;
    /**
     * coreCheckout adds slips, and only coreCheckin's normal path clears them. The getters return
     * these live lists.
     */
    private ArrayList<SlipRecord> reserveSlip = new ArrayList<>(0);
    private ArrayList<SlipRecord> transitSlip = new ArrayList<>(0);
	/** Current reservation entry record. */
	private ReservedEntryRecord rentryRecord = null;
	public ArrayList<SlipRecord> getReserveSlip() {
		return reserveSlip;
	}

	public ArrayList<SlipRecord> getTransitSlip() {
		return transitSlip;
	}

	public CirculationSimpleWorkflow(){
		super();
		m_reserveWorkflow = new ReserveWorkflow();
		
	}
	
	/**
	 * The core logic of check out. It is called in Performing check out and building performing check out.
	 *
	 * @param circulationRecord
	 * @param loanruleForHoldItem
	 * @param courseRuleRecord
	 * @param specifiedDueDate
	 * @param oldOverride
	 * @param patronVerifiedCode
	 * @param itemVerifiedCode
	 * @param circtranReservedList
	 * @return  1 - ok
	 * 			0 - missing patron or item
	 * 			-28 - item status does not allow checkout
	 * 			-32 - item taken off the hold shelf for another patron
	 * 			-50 - update PATRON error
	 * 			-51 - update ITEM error
	 * 			-52 - update CIRCTRAN error
	 * 			-53 - insert CIRCDETAIL error
	 * 			-54 - insert FINETRAN error
	 * 			-56 - reservation adjust checkout error
	 * 			-57 - insert CIRCOVERRIDE error
	 * 			-201 - item is busy, need to run itemverify
	 * 			-402 - reservation lookup error
	 * 			-12 - no checkout rule
	 */
	public int coreCheckout(
			CirculationRecord circulationRecord,
			LoanRuleRecord loanruleForHoldItem, 	LoanRuleRecord courseRuleRecord,
			Timestamp specifiedDueDate, CircOverrideRecord oldOverride,
			String patronVerifiedCode, String itemVerifiedCode,
			List<CircTranRecord> circtranReservedList)
	{
		
		LoanRuleRecord loanrule = null;

		ReserveQRecord reserveRecord = null;
		previouslyReserved = false;
		costLatePickup = false;

		Calendar todayCalendar = Calendar.getInstance(Locale.US); // today date calendar

		// System Date
		todayCalendar.setTimeInMillis(CircSession.getSystemDate().getTime());

		// check incoming data
		if (circulationRecord.getPatron() == null || circulationRecord.getItem() == null) {
			return 0;
		}

		// check if the item is currently being used by someone else before
		ItemVerify iVerify = new ItemVerify(circulationRecord);
		// Any other active use of the item stops checkout with -201 before anything is read or
		// written.
		int busyItem = iVerify.countBusyItem();

		if (busyItem > 0) {
			return -201;
		}
		// Work on clones so that every early error return leaves circulationRecord unchanged. The
		// clones are written back only just before checkOut.
		ItemTitleRecord clonedItem = (ItemTitleRecord) circulationRecord.getItem().clone();
		PatronRecord clonedPatron = (PatronRecord) circulationRecord.getPatron().clone();
		// check if item can be checked out
		if (clonedItem.getItem_status() != 'a' &&
			clonedItem.getItem_status() != 'b' &&
			clonedItem.getItem_status() != 'd' &&
			clonedItem.getItem_status() != 'h' &&
			clonedItem.getItem_status() != 's' &&
			clonedItem.getItem_status() != 'i'){
			return -28;
		}

		// determine if this item is going to be on hold or checked out.
		int countNonPickupQueue = ReserveWorkflow.getNumberOfNotPickupQ( clonedItem.getItemid());
		
			// search ReserveQ table for the first patron
			
			reserveRecord = m_reserveWorkflow.getFirstSecondPtnReserveQ(
					clonedItem.getBibid(), clonedItem.getItemid(), RentryStatusOperator.MODE_FIRSTPTN);

			// A patron id of -2 from the queue lookup signals a lookup error. A patron id of -1
			// means no queue entry.
			if ( reserveRecord.getPtnid() == -2 ){
				return -402;
			}

			// With no queue entry the clone is treated as available. rentryRecord keeps whatever
			// value it already held.
			if ( reserveRecord.getPtnid() == -1 ){
				// not in reservation queue
				// should not happened, but possible
				clonedItem.setItem_status('a');

			} else { // has patron id
				rentryRecord = ModelDbConnector.retrieveReservedEntry(reserveRecord.getRentryid());
			}

			// chek whether item ready for pickup
			if ((clonedItem.getItem_status() == 'h' || 
			     clonedItem.getItem_status() == 'j' ||
			     (clonedItem.getItem_status() == 's' &&
			      rentryRecord.getRentry_status() == 'l' )) &&
			    reserveRecord.getPtnid() != -1 ) {

				// This is the same patron the item was held for. The reservation count is
				// decremented in the clone and persisted by checkOut.
				if (reserveRecord.getPtnid() == clonedPatron.getPtnid()) {
					// previouly reserved for this patron

					// indicate this circ is reserved
					// put this flag on, so run updating circulation logic after check out
					previouslyReserved = true;
					// update cur_reserve after checkout
					clonedPatron.setCur_reserve(
							clonedPatron.getCur_reserve() - 1);

					// check if causes cancel late pickup fine
					if (reserveRecord.getNot_want_after().before(todayCalendar.getTime()) &&
							countNonPickupQueue != 0) {
						costLatePickup = true;
					}

				} else { // new patron
					// The item is on the pickup shelf for someone else. It is moved back using the
					// loan rule of that patron's CIRCTRAN, hold and transit slips are queued, and
					// -32 is returned without checking out.
					if (clonedItem.getItem_status() == 's'){

						// take item out of pickup shelf
						CircTranRecord circtran = ModelDbConnector.retrieveCircTran(
								reserveRecord.getCircid());
						loanrule = LoanRuleManager.getRule(circtran.getRuleid());
						
						int check = m_reserveWorkflow.putPreviouslyReservedItemToProperReserveShelf(
								clonedItem, loanrule);
						
						if(check == -1){
							return -402;
						}
						
						
						if (reserveRecord != null){
							ReserveSlipRecord slip = new ReserveSlipRecord();
							slip.setTitle("Hold Slip");
							
							
							slip.setCheckin_branch(BranchOperator.getDescription(CircSession.getBranchID()));
							slip.setCurrent_date(DateOperator.getSystemDateString());
							slip.setItem_barcode(clonedItem.getBarcode());
							slip.setItem_location(LocationOperator.getEn_Name(clonedItem.getLocid()));
							slip.setItem_title(clonedItem.getTitle());
							slip.setPatron_id(reserveRecord.getPtnid()+"");
							PatronRecord ptn = ModelDbConnector.retrievePatron(reserveRecord.getPtnid());
							slip.setPatron_name(ptn.getFname()+" "+ptn.getLname());
							
							reserveSlip.add(slip);
						}	
						

						// The transit slip is added when the first three characters of the
						// location id match the configured branch, ignoring case. The location id
						// must be at least three characters long.
						if (clonedItem.getLocid().substring(0, 3 ).equalsIgnoreCase(Config.getBranch())){						
							SlipRecord slip = new SlipRecord();
							slip.setTitle("Transit Slip");
							
							
							slip.setCheckin_branch(BranchOperator.getDescription(CircSession.getBranchID()));	
							slip.setCurrent_date(DateOperator.getSystemDateString());
							slip.setItem_barcode(clonedItem.getBarcode());
							slip.setItem_location(LocationOperator.getEn_Name(clonedItem.getLocid()));
							slip.setItem_title(clonedItem.getTitle());
							
							transitSlip.add(slip);
						}
						return -32;

					} else if ( clonedItem.getItem_status() == 'h' &&
							loanruleForHoldItem != null){
						loanrule = loanruleForHoldItem;
						previouslyReserved = false;

					}
				}
		}

		// lookup loan rule to do checkout

		// check if needing course rule
		if (clonedItem.getCourse_ruleid() != -1 &&
				courseRuleRecord != null) {
			loanrule = courseRuleRecord;
		}

		// Fallback order: course rule, then hold rule, then the rule for this item and patron.
		if (loanrule == null) {	// if not using previous hold rule and course rule
			loanrule = LoanRuleManager.getRule(clonedItem, clonedPatron);
		}

		if (loanrule == null ) {
			return -12;	//no loanrule exist, can't do checkout
		}


		// check if this item is blocked for checkout
		if ( clonedItem.getItem_status() == 'f' ||
				clonedItem.getItem_status() == 'l' ||
				clonedItem.getItem_status() == 'm' ||
				clonedItem.getItem_status() == 'n' ||
				clonedItem.getItem_status() == 'o' ||
				clonedItem.getItem_status() == 'r' ||
				clonedItem.getItem_status() == 'u' ||
				clonedItem.getItem_status() == 's') {
			return -28;
		}

		Timestamp dateOccurred = new Timestamp(todayCalendar.getTimeInMillis());
		Timestamp dueDate;

		Calendar dueCalendar = Calendar.getInstance(Locale.US);

		// An explicit due date wins. Otherwise it is computed from today, item status, queue
		// length, rule, location and patron expiry.
		if (specifiedDueDate != null) {
			dueCalendar.setTimeInMillis(specifiedDueDate.getTime());
		} else {
			dueCalendar.setTime(
					DueDate.getDueDate(todayCalendar.getTime(),
							clonedItem.getItem_status(),
							countNonPickupQueue, loanrule,
							clonedItem.getLocid(),
							clonedPatron.getExp_date()).getTime());
		}

		dueDate = new Timestamp(dueCalendar.getTimeInMillis());

		// checkOut clones item and patron again from circulationRecord, so the status and
		// cur_reserve changes made above must be stored here first.
		circulationRecord.setItem(clonedItem);
		circulationRecord.setPatron(clonedPatron);

		int result = this.checkOut(circulationRecord, dateOccurred, dueDate,
						true, oldOverride, patronVerifiedCode, itemVerifiedCode, circtranReservedList,loanrule);
		return result;
	}	

	/**
	 * This methods is the core logic of check out.
	 *
	 * @param circulationRecord
	 * @param dateOccured
	 * @param specifiedDueDate
	 * @param isOnline
	 * @param oldOverride
	 * @param patronVerifiedCode
	 * @param itemVerifiedCode
	 * @param circtranReservedList
	 * @param loanrule
	 * @return  1 - ok
	 * 			0 - missing patron or item
	 * 			-50 - update PATRON error
	 * 			-51 - update ITEM error
	 * 			-52 - update CIRCTRAN error
	 * 			-53 - insert CIRCDETAIL error
	 * 			-54 - insert FINETRAN error
	 * 			-56 - reservation adjust checkout error
	 * 			-57 - insert CIRCOVERRIDE error
	 * 			-402 - unexpected reservation queue count
	 */
	protected int checkOut( CirculationRecord circulationRecord,
			Timestamp dateOccured, Timestamp specifiedDueDate,
			boolean isOnline, CircOverrideRecord oldOverride,
			String patronVerifiedCode, String itemVerifiedCode,List<CircTranRecord> circtranReservedList, LoanRuleRecord loanrule) {
		Timestamp checkoutDate = dateOccured;
		Timestamp dueDate = specifiedDueDate;
		boolean resx = false;
		CircTranRecord circtran = null;
		ReserveQRecord reserveRecord = null;
		FineRecord fineRecord = null; // late pickup fine

		Logger.getLogger(getClass()).debug(
				"Begin checkout.\n" + circulationRecord.toString());

		CircOverride nowOride = new CircOverride();

		Calendar todayCalendar = Calendar.getInstance(Locale.US); // today date calendar
		StringBuilder offlineOverride = new StringBuilder();

		// System Date
		todayCalendar.setTimeInMillis(CircSession.getSystemDate().getTime());

		// check incoming data
		if (circulationRecord.getPatron() == null || circulationRecord.getItem() == null) {
			return 0;
		}

		ItemTitleRecord clonedItem = (ItemTitleRecord) circulationRecord.getItem().clone();
		PatronRecord clonedPatron = (PatronRecord) circulationRecord.getPatron().clone();
		// determine number of none pickup Q before checkout for due date calculation
		int countNonPickupQueue = ReserveWorkflow.getNumberOfNotPickupQ(
										clonedItem.getItemid());

		if (circulationRecord.getPatron() != null &&
				circulationRecord.getItem() != null ) {
			if (isOnline) {

				// Online checkout requires a non-empty verification code whose first character is
				// a space. charAt(0) throws on an empty string.
				if (patronVerifiedCode == null ||
						patronVerifiedCode.charAt(0) != ' ') {

					// check verification code for patron
					return CirculationCodes.getVerificationErrorStatus('p',patronVerifiedCode);
				} 

				// An 'e' anywhere in the code means the patron's expiry is not used for the due
				// date.
				if (patronVerifiedCode.indexOf('e') != -1) {

					// recalculate the due date with an expiration date
					// one year from now
					Calendar tempExpire = Calendar.getInstance(Locale.US);
					tempExpire.add(Calendar.YEAR, 1);

					// use ils's due date calculation
					// ok to calculate due date again because it's
					// not going to save in the database yet.
					dueDate.setTime(
						DueDate.getDueDate(todayCalendar.getTime(),
								clonedItem.getItem_status(),
								countNonPickupQueue, loanrule,
								clonedItem.getLocid(),
								new Date(tempExpire.getTimeInMillis())).getTimeInMillis()
							);
				}

			} else {		// offline
				if (patronVerifiedCode != null) {
					offlineOverride.append(patronVerifiedCode);
				}
			}

			// update patron's record
			clonedPatron.setLast_circ(checkoutDate);
			clonedPatron.setCur_chkout(clonedPatron.getCur_chkout() + 1);
			clonedPatron.setTot_chkout(clonedPatron.getTot_chkout() + 1);


			// update item record
			clonedItem.setPtnid(clonedPatron.getPtnid());
			clonedItem.setNum_renew(0);
			
			
			// Year-to-date counters restart when the previous checkout fell in an earlier calendar
			// year. For example, a last checkout in year N-1 with ytdchkout 40, checked out again
			// in year N, leaves ytdchkout at 1 and ytdrenew at 0.
			if (clonedItem.getChkOut_date() != null) {
				Calendar oldDueCalendar = Calendar.getInstance(Locale.US);				
				oldDueCalendar.setTimeInMillis(clonedItem.getChkOut_date().getTime());
				if (oldDueCalendar.get(Calendar.YEAR) <
						todayCalendar.get(Calendar.YEAR)) {
					clonedItem.setYtdchkout(1);
					clonedItem.setYtdrenew(0);
				} else {
					clonedItem.setYtdchkout(clonedItem.getYtdchkout() + 1);
				}
			} else {
				clonedItem.setYtdchkout(clonedItem.getYtdchkout() + 1);
			}

			clonedItem.setChkOut_date(clonedPatron.getLast_circ());
			clonedItem.setDue_date(dueDate);
			clonedItem.setOdue_lvl(0);
			clonedItem.setTot_chkout(clonedItem.getTot_chkout() + 1);
			
			// set status of item - hold status
			if ( clonedItem.getItem_status() == 'h'  ){
				if ( previouslyReserved == false ){
					clonedItem.setItem_status('f');
				} else {
					if ( countNonPickupQueue == 0 ){
						clonedItem.setItem_status('o');
					} else if ( countNonPickupQueue > 0) {
						clonedItem.setItem_status('s');
					}
						else {	return -402;} // unexpect number 
					
				}


			} else {
				// any other checkout sets item status as checked out
				clonedItem.setItem_status('o');
			}


			DbParam dbms = DbConfig.getInstance();

			//--------------- database update : PATRON, ITEM -----------

			// update patron record

			String patronColumns = "LAST_CIRC,CUR_CHKOUT,TOT_CHKOUT";
			// CUR_RESERVE is written only on the reserved path, which is where coreCheckout
			// decremented it.
			if ( previouslyReserved ){
				patronColumns += ",CUR_RESERVE";
			}
			
			resx = ModelDbConnector.updatePatron(clonedPatron,patronColumns, dbms);

			if (resx == false) {
				return -50;
			}

			// update item record

			resx = ModelDbConnector.updateITEM(clonedItem,
					"PTNID,ITEM_STATUS,NUM_RENEW,CHKOUT_DATE,DUE_DATE,ODUE_LVL,YTDCHKOUT,YTDRENEW,TOT_CHKOUT",dbms);

			if (resx == false) {
				return -51;
			}


			Logger.getLogger(getClass()).debug(
					"CHECK OUT: data, item id=" + clonedItem.getItemid() + ", ptn id=" + clonedPatron.getPtnid());
			
			// --------- database update, CIRCTRAN, CIRCDETAIL -------

			// update circtran

			circtran = null;
			
			// A reserved checkout reuses the CIRCTRAN of the first queued patron instead of
			// inserting one. It is matched by circid in circtranReservedList, which must be
			// non-null when online. Offline there is no lookup, so circtran stays null and -52 is
			// returned.
			if (previouslyReserved) {
				// process previously reserved item.
				// find the patron who is in the Q first 
				
				if (isOnline == true) {
				
					reserveRecord = m_reserveWorkflow.getFirstSecondPtnReserveQ(
							clonedItem.getBibid(), clonedItem.getItemid(), RentryStatusOperator.MODE_FIRSTPTN );

					for (int i = 0; i < circtranReservedList.size(); i++){
						if(circtranReservedList.get(i).getCircid() == reserveRecord.getCircid()){
							circtran = (CircTranRecord) (circtranReservedList.get(i)).clone();

							break;
						}
					}
				}



				if (circtran == null) {
					// online or offline does not find a CIRCTRAN record...

					return -52;
				}
				
				circtran.setStatus('o');
			
				circtran.setDue(clonedItem.getDue_date());
				circtran.setItemid(clonedItem.getItemid());
				circtran.setRuleid(loanrule.getRuleid());
				resx = ModelDbConnector.updateCIRCTRAN(circtran,"ITEMID,RULEID,DUE,STATUS",dbms);
						if (resx == false){
							return -52;
						}
			
			} else {
				// new checkout record
				circtran = new CircTranRecord();
				circtran.setItemid(clonedItem.getItemid());
				circtran.setPtnid(clonedPatron.getPtnid());
				circtran.setRuleid(loanrule.getRuleid());
				circtran.setDue(clonedItem.getDue_date());
				circtran.setStatus('o');

				resx = ModelDbConnector.insertCIRCTRAN(circtran,"ITEMID,PTNID,RULEID,DUE,STATUS",dbms);
							if (resx == false){
							return -52;
							}
			}

			
			// insert circdetail
			circDetail = new CircDetailRecord();
			// CIRCDETAIL takes whatever circid circtran holds after the CIRCTRAN update or insert
			// above.
			circDetail.setCircid(circtran.getCircid());
			circDetail.setDate(clonedItem.getChkOut_date());
			circDetail.setCirc_type('o');
			// circulationRecord must carry a staff record; it is used for CIRCDETAIL and
			// CIRCOVERRIDE.
			circDetail.setStaffid(circulationRecord.getStaff().getStaffId());
			circDetail.setBranchid(CircSession.getBranchID());

			resx = ModelDbConnector.insertCIRCDETAIL(circDetail, "CIRCID,DATE,CIRC_TYPE,STAFFID,BRANCHID",dbms);

			if (resx == false) {
				return -53;
			}

			// insert circoverride

			String override_hist = nowOride.getOverrideCode();

			CircOverrideRecord circOverrideRecord = new CircOverrideRecord();
			circOverrideRecord.setStaffid(circulationRecord.getStaff().getStaffId());
			circOverrideRecord.setCircid(circtran.getCircid());
			circOverrideRecord.setDate(clonedItem.getChkOut_date());

			// One CIRCOVERRIDE row is inserted per character of the override code. An empty code
			// inserts none.
			for (int k = 0; k < override_hist.length(); k++) {
				circOverrideRecord.setOride_code(override_hist.charAt(k));
				resx = ModelDbConnector.insertCIRCOVERRIDE(circOverrideRecord,ModelInitializer.CIRCOVERRIDE_METADATA.getColumnSelect(),dbms);
						
				if (resx == false){
					return -57;
				}
			}

			// insert a fine record for charging reserve fee and late pickup fine
			if ( previouslyReserved ){
				
				// The charge is the reserve fee, plus the pickup-cancel fine when costLatePickup
				// is set. For example, 1.00 + 0.50 = 1.50 is recorded as other_fee. No row is
				// written when the total is 0 or less.
				double amountFine = loanrule.getReserve_fee();
				if ( costLatePickup == true) {
					amountFine += loanrule.getPick_cncl_fine();
					
				}

				// insert a fine record for previously reserved books when a fee applies
				if ( amountFine > 0 ){
					fineRecord = new FineRecord();
					fineRecord.setLocid( Config.getLocation() );
					fineRecord.setPtnid( clonedPatron.getPtnid() );
					fineRecord.setItemid(clonedItem.getItemid());
					fineRecord.setCircid(circtran.getCircid());
					fineRecord.setDate(clonedItem.getChkOut_date());
					fineRecord.setFine(0);
					fineRecord.setProc_fee(0);
					fineRecord.setBill_fee(0);
					fineRecord.setOther_fee(amountFine);
					fineRecord.setCharge_type('r');
					fineRecord.setAmt(amountFine);
					fineRecord.setUnpaid( amountFine);
					fineRecord.setNote("");

					resx = ModelDbConnector.insertFINETRAN(fineRecord,"LOCID,PTNID,ITEMID,CIRCID,DATE,FINE,PROC_FEE,BILL_FEE,OTHER_FEE,CHARGE_TYPE,AMT,UNPAID,NOTE",dbms);

					if (resx == false) {
						return -54;
					}
				}

				//update reservation information

				if (m_reserveWorkflow.adjustCheckoutReserve(reserveRecord, rentryRecord,
						'c') == -1) {
					return -56;

				}

			}

			// get data back to resident memory
			circulationRecord.setItem(clonedItem);
			circulationRecord.setPatron(clonedPatron);
			circulationRecord.setCirctran(circtran);
			circulationRecord.setFine(fineRecord);

			
			return 1;

		} else {
			return 0;
		}
	}

	/**
	 *  this method processes check in.
	 *
	 * @param circulationRecord
	 * @return  1 - ok
	 * 		   -3 - item not found
	 * 		   -4 - no active checkout record
	 * 		   -12 - no loan rule
	 * 		   -28 - item status does not allow check in
	 * 		   -50 - update PATRON error
	 * 		   -51 - update ITEM error
	 * 		   -52 - update CIRCTRAN error
	 * 		   -53 - insert CIRCDETAIL error
	 * 		   -54 - insert FINETRAN error
	 * 		   -57 - CIRCOVERRIDE error
	 * 		   -99 - db error
	 *        -402 - reserved item has no reservation entry
	 */
		public int coreCheckin(CirculationRecord circulationRecord){

			
			LoanRuleRecord loanrule = null;
			DbParam db = DbConfig.getInstance();
			
			PatronRecord patron = null;
			ItemTitleRecord clonedItem = null;
			PatronRecord clonedPatron = null;
			Timestamp checkinDate = new Timestamp(CircSession.getSystemDate().getTime());
			Timestamp chargeDate = new Timestamp(CircSession.getSystemDate().getTime());
			CircTranRecord clonedCirc = null;
		
			
			if(circulationRecord.getItem() == null)			{
				return -3;
			}
			
			clonedItem = (ItemTitleRecord) circulationRecord.getItem().clone();
				// determine item status
			if ( clonedItem.getItem_status() != 'o' ){
					// not a chkout item
				return -28;
			}
			
			// check item status and whether the library is open
			int status = determineItemForCheckin( db ,
					clonedItem.getItemid(), Config.getBranch(), 
					checkinDate, new CircOverride(), 2);
			
			if (status != 1 && status != -29){
				return status;
				
			}

			if (status == 1) {
				ReserveWorkflow.getFirstPickup( clonedItem.getItemid());				
				int rentryid = -1;
				char rentry_status = ' ';
				int ptnid = -1;
				int circid = -1;
				String itemBranchId = "";
				ResultSet rs = null;
					
				try {	
					// Only the first row is read: the queue entry at the reservation's current
					// order for this item. With no row, or on SQLException, rentry_status stays '
					// ' and normal check-in follows.
					rs = db.retrieveResultSet(
						  "SELECT re.RENTRYID," +
						         "re.RENTRY_STATUS," +
						         "pt.PTNID," +
								 "rq.CIRCID," +
								 "re.ITEMBRANCHID "+
						   "FROM " + Config.getSchema() + ".RESERVEQ rq " + 
						        "join " + Config.getSchema() + ".RESERVEDENTRY re ON rq.RENTRYID = re.RENTRYID " +
						        "JOIN " + Config.getSchema() + ".PATRON pt ON rq.PTNID = pt.PTNID " +
				           "WHERE rq.QORDER = re.CURRENT_QORDER AND re.ITEMID = " +
						   clonedItem.getItemid());													

						if (rs.next()) {
							rentryid = rs.getInt("RENTRYID");
							// RENTRY_STATUS must be non-empty, or charAt(0) throws.
							rentry_status = rs.getString("RENTRY_STATUS").charAt(0);
							ptnid = rs.getInt("PTNID");
							circid = rs.getInt("CIRCID");
							itemBranchId = rs.getString("ITEMBRANCHID");							
						}
						
						
					} catch (SQLException e) {

						Logger.getLogger(getClass()).error(
							"Cannot perform pickup ready for found reserved item." +
							"(reserve available -> to on hold shelf)", e);

					} finally {

						db.releaseStatement(rs);
					}
					
				// if this pickup has a pickup person
					if (rentry_status == 'l') {
						clonedPatron = ModelDbConnector.retrievePatron(ptnid);
						loanrule = LoanRuleManager.getRule(clonedItem.getItemclassid(), 
								clonedPatron.getPtnclassid(), itemBranchId);	
						
							// Any non-zero result from shelving returns -28.
							if ( m_reserveWorkflow.putPreviouslyReservedItemToProperReserveShelf(clonedItem, loanrule) != 0){
								return -28;
							}
						ReserveRecord reserveRecord = ModelDbConnector.retrieveReserveWithPickup(rentryid, ptnid);
						if (reserveRecord != null) {
							circulationRecord.setPickupId(reserveRecord.getPtnid());
							circulationRecord.setReserveRecord(reserveRecord);
							circulationRecord.setRequireSendNotice(true);
						}
						
						return 1;
							} 
			}
			// normal check in

			db = DbConfig.getInstance();
			// Slip lists are cleared only when a normal check-in is reached.
			transitSlip.clear();
			reserveSlip.clear();
			
			
			boolean transitUpdate = false;
			boolean libOnly = false;

			transitUpdate = ( clonedItem.getItem_status() == 'i'  ||
					clonedItem.getItem_status() == 'j');

			libOnly = clonedItem.getItem_status() == 'u';
			
			if (libOnly) {
				return 1;
			}
			
			boolean quickCheckin = !transitUpdate;
			
			if (quickCheckin) {
				patron = circulationRecord.getPatron();
				// The patron is found through the item's active checkout. Without one, -4 is
				// returned.
				clonedPatron = ModelDbConnector.retrievePatron(clonedItem.getItemid(), 'o');
				
				if (clonedPatron == null) {
					return -4;
				} 
				clonedCirc = ModelDbConnector.retrieveCircTran(clonedItem.getItemid(),
											clonedPatron.getPtnid(), 'o');				
				circulationRecord.setPatron(clonedPatron);
					
					if (clonedCirc == null) {
						return -4;
					} 

					// get a local copy of DB-read-only data
					clonedCirc = (CircTranRecord) clonedCirc.clone();
					circulationRecord.setCirctran(clonedCirc);					
					int checkLoanrule = checkLoanrule(clonedCirc,  clonedItem); 
					if (checkLoanrule != 1){ 
						return checkLoanrule; 
					}

				 
			}
			
			// circID stays -1 when circulationRecord has no CIRCTRAN.
			int circID = -1;
			if (circulationRecord.getCirctran() != null) {
				circID = circulationRecord.getCirctran().getCircid();
			}

			
			int result = checkIn(circulationRecord,circID);

			return result;
		
		}
		
				/**
				 * This method checks in the item of the given circulation record.
				 *
				 * @param circulationRecord - the circulation data
				 * @param circID - id of the active CIRCTRAN record
				 * @return   1 - ok
				 *               -3 - item not found
				 *               -50 - update PATRON error
				 *               -51 - update ITEM error
				 *               -52 - update CIRCTRAN error
				 *               -53 - insert CIRCDETAIL error
				 *               -54 - insert FINETRAN error
				 *               -57 - override error
				 *               -99 - fine record not found
				 */
				private int checkIn(CirculationRecord circulationRecord,int circID){
					DbParam db = DbConfig.getInstance();
					boolean result = false;
					ItemTitleRecord clonedItem = null;
					// local data.
					PatronRecord clonedPatron = null;
					CircTranRecord circRecord = ModelDbConnector.retrieveCircTran(circID);
				        Timestamp checkinDate = new Timestamp(CircSession.getSystemDate().getTime());
					
	                        new Timestamp(CircSession.getSystemDate().getTime());
	                        StringBuilder sql = new StringBuilder();
                            double fine = 0;
                           
                      
				
                    if(circulationRecord.getItem() == null)				
                    {
                    	return -3;
                	}
                    
					clonedItem = (ItemTitleRecord) circulationRecord.getItem().clone();
					boolean transitUpdate = false;					
					transitUpdate = ( clonedItem.getItem_status() == 'i'  ||
							clonedItem.getItem_status() == 'j');													
					
					if (!transitUpdate) {
						clonedPatron = ModelDbConnector.retrievePatron( clonedItem.getItemid(), 'o');
						CircOverride newOverride = new CircOverride();
						CircOverride oldOverride = new CircOverride();
					
						// The check-in date is taken again from LmSession, replacing the
						// CircSession value.
						checkinDate = new Timestamp(LmSession.getSystemDate().getTime());
						clonedPatron.setLast_circ(checkinDate);
						
						// decrement checkout count
						clonedPatron.setCur_chkout(clonedPatron.getCur_chkout() - 1);
						
						// owed calculation
						clonedPatron.setOwed(clonedPatron.getOwed() + fine);
						
						result = ModelDbConnector.updatePatron(clonedPatron,"LAST_CIRC,CUR_CHKOUT,OWED",db);
						
						if(result == false){
							return -50;
						}
		
						// status and date ready for ITEM update
						clonedItem.setPtnid(-1);
					
						// Items back at their home branch get a status from the reservation
						// workflow. Items elsewhere go to 'i'. This branch comparison is
						// case-sensitive.
						if (clonedItem.getLocid().substring(0, 3).equals(Config.getBranch())){
							
							clonedItem.setItem_status(m_reserveWorkflow.determineItemStatus(
								Config.getBranch(),	clonedItem.getItemid()));
						} else {
							clonedItem.setItem_status('i');
						}

						clonedItem.setChkIn_date(checkinDate);
						clonedItem.setDue_date(null);
						result = ModelDbConnector.updateITEM(clonedItem,"PTNID,ITEM_STATUS,CHKIN_DATE,COURSE_RULEID,DUE_DATE",db);

							if (result == false) {
								return -51;
							}
									
							// With no fine the CIRCTRAN is closed as 'c' and moved to completed
							// records. With a fine it stays as 'p' and only STATUS is updated.
							boolean isCompleteTransaction = true;
							
							// process fine
							FineRecord fineRecord = null;
					        if (fine > 0) {
					        	
                                isCompleteTransaction = false;									

                                fineRecord = new FineRecord();
                                fineRecord.setLocid(Config.getLocation());
                                fineRecord.setPtnid(clonedPatron.getPtnid());
                                fineRecord.setItemid(clonedItem.getItemid());
                                fineRecord.setCircid(circRecord.getCircid());
                                fineRecord.setDate(checkinDate);
                                fineRecord.setFine(fine);
                                fineRecord.setProc_fee(0);
                                fineRecord.setBill_fee(0);
                                fineRecord.setOther_fee(0);
                                fineRecord.setCharge_type('o');
                                fineRecord.setAmt(fine);
								fineRecord.setUnpaid(fine);
                                fineRecord.setNote("");

								result = ModelDbConnector.insertFINETRAN(fineRecord,"LOCID,PTNID,ITEMID,CIRCID,DATE,FINE,PROC_FEE,BILL_FEE,OTHER_FEE,CHARGE_TYPE,AMT,UNPAID,NOTE",db);
                                																	 													
								if (result == false) {
									return -54;
								}
								
							}
									
							// write circDetailRecord
							CircDetailRecord  cd = new CircDetailRecord();
					
							cd.setBranchid(Config.getBranch());
							cd.setCirc_type('i');
							cd.setCircid(circRecord.getCircid());
							cd.setDate(checkinDate);
                            cd.setStaffid(circulationRecord.getStaff().getStaffId());
					
							result = ModelDbConnector.insertCIRCDETAIL(cd,"CIRCID,DATE,CIRC_TYPE,STAFFID,BRANCHID",db);
							if(result == false){
								return -53;
							}
					
							
							// A fine requires that a FINETRAN row for this circid can be read
							// back, else -99.
							if (fine > 0) {
                                if(!checkResult(db, "SELECT FINEID FROM " + Config.getSchema()+".FINETRAN WHERE \"CIRCID\"=" + circRecord.getCircid())){
                                        return -99;
                                }
							}							
							
							// Any exception from moving or updating CIRCTRAN is reported as -52.
							try{
								if (isCompleteTransaction) {
									circRecord.setStatus('c');
									result = ModelDbConnector.moveCompleteCIRC(circRecord,db);
									
									if(result == false){
										return -52;

									}
								} else {
									circRecord.setStatus('p');
									result = ModelDbConnector.updateCIRCTRAN(circRecord,"STATUS",db);
									
									if(result == false){
										return -52;
									}
								}
							} catch (Exception e) {
								return -52;
							}
							// ------------------------overide------------
							
							// pending overrides are not allowed here
							String newOrideCodes = newOverride.getOverrideCode();									

							if (newOrideCodes.length() > 0){
								return -57;
							}
						
					    ModelDbConnector.retrieveItem(clonedItem.getItemid());
					
						// bring all the data together
					
						circulationRecord.setPatron(clonedPatron);
						circulationRecord.setItem(clonedItem);
						circulationRecord.setCirctran(circRecord);															
						
						Logger.getLogger(getClass()).debug("Bulk check in complete:" +
							clonedItem.toString());
						
					}
					return 1;
				}
				
				
				
			/**
				 * Determines whether this item has a status that can be checked in
				 * and whether the library is open.
				 *
				 * @param db
				 * @param itemid - item to check
				 * @param branchPerformCheckin - branch performing the check in
				 * @param checkinDate - check in date
				 * @param overrides - overrides in effect
				 * @param mode - check mode
				 * @return 1 - can be checked in, -29 - library closed, other - error status
				 */
			private int determineItemForCheckin( DbParam db , int itemid, 
					String branchPerformCheckin,
					Date checkinDate, CircOverride overrides, int mode ) {
				
				String sql = new StringBuilder("SELECT ITEM_STATUS FROM ")
				.append(Config.getSchema()).append(".ITEM WHERE ITEMID = ").append(itemid).toString();
				ResultSet rs = null;

				try {
					char item_status = ' ';
					
					rs = db.retrieveResultSet(sql);

					if (rs.next() == false) {
						return -3; // item not found
					}

					item_status = rs.getString("ITEM_STATUS").charAt(0);

					// Released here because rs is reassigned for the reservation query below.
					db.releaseStatement(rs);

					// Statuses o, r, s and f pass in every mode. Mode 2 also allows i, j and u,
					// and all other statuses return -28.
					if (item_status != 'o' &&
							item_status != 'r' &&
							item_status != 's' &&
							item_status != 'f') {
						if ( mode != 2 ){
								return -28;
						}

						if (item_status != 'i' &&
								item_status != 'j' &&
								item_status != 'u') {

							// major condition fail
							return -28;
						}
					} else if ( item_status == 's' && 
							mode == 1 ){

						// need to take it down first
						
						sql = new StringBuilder("SELECT RENTRY_STATUS FROM ")
						.append(Config.getSchema()).append(".RESERVEDENTRY WHERE ITEMID = ")
						.append(itemid).toString();
						
						rs = db.retrieveResultSet(sql);
						
						if (rs.next()) {
							if ( rs.getString("RENTRY_STATUS").charAt(0) != 'o' ){
								return -99;
							}
						} else {
							// a reserved item actually not reserved, bad data
							return -402;
						}
						
						return 1;
					} 

					// check if opened
					if (LibOpen.isOpen(branchPerformCheckin , checkinDate)) {
						return 1;
					
					}	else {
						
						if (overrides.hasCode('l') == true) {
							return 1;
						}

						return -29;
					}

				} catch (SQLException e) {

					Logger.getLogger(getClass()).error(
						"Error from sql : '" + sql + "'", e);
					return -99;

				} finally {
					db.releaseStatement(rs);
				}


			}
			
			/**
				 * Checks for having correct Loan Rule in place.
				 *
				 * @param clonedCirc
				 * @param clonedItem
				 * @return 1 - ok, -12 - no loan rule
				 *
				 */	
			
			private int checkLoanrule(CircTranRecord clonedCirc,  ItemTitleRecord clonedItem) {
					LoanRuleRecord loanruleRec = null;
					
					// Loads the session lazily when rule assignments are not yet present.
					if (CircSession.getRuleAssignSet() == null) {
						CircSession.LoadSession();
					}

					loanruleRec = LoanRuleManager.getRule(clonedCirc.getRuleid());

					if (loanruleRec != null) {
						// possible off-site overrides
						if ( !clonedItem.getLocid().substring(0, 3).equals(
								CircSession.getBranchID()) ){
						
							if ( loanruleRec.getIn_away_branch() != 'n') { // has in-away category

							if (loanruleRec.getIn_away_branch() == 'p') {
								
								isValidBranchToReturn(clonedItem.getLocid());

							}
						 }
					  }
		
						// Returns 1 whenever the rule exists, whatever the branch checks above
						// find.
						return 1;
					} else {
						return -12; // no checkout rule
					}
			}
			
			/**
				 * This method returns true if the current branch is valid for
				 * returning an item from the input branch ID.
				 */
				private boolean isValidBranchToReturn(String locid) {
					// The branch is the first three characters of the location id. For example,
					// item branch ABC may be returned at XYZ only when a return-branch row pairs
					// item branch ABC with return branch XYZ.
					String branch = locid.substring(0, 3);
					String currentBranch = Config.getBranch();
					

					if (branch.equals(currentBranch)) {
						return true;
					}
						
					ReturnBranchSet set = CircSession.getReturnBranchSet();
					// The return branch set and its data set must be non-null.
					ReturnBranchRow[] records = set.getDataSet();

					for (int i = 0; i < records.length; i++) {
						if (records[i].getItemBranchId().equals(branch) &&
								records[i].getReturnBranchId().equals(currentBranch)) {
							return true;
		
						}
					}
		
					return false;
				}
				
				/**
				 * Utility to perform SQL SELECT checks for an existing record
				 * and return a boolean to indicate whether the SQL SELECT returned
				 * a row.
				 *
				 * @param db - DbParam to process SELECT with
				 * @param sql - to execute
				 * @return has result 
				 */
				private boolean checkResult(DbParam db,String sql) {
					ResultSet rs = null;

					try {
						rs = db.retrieveResultSet(sql);
						// A query error and an empty result both give false.
						if (!rs.next()) {
							return false;
						}

					} catch (SQLException e) {
						Logger.getLogger(getClass()).error(
							"Unexpected SQLException." +
							" [" + sql + "]", e);
						return false;

					} finally {
						db.releaseStatement(rs);
					}

					return true;
				}
	
	
	}
