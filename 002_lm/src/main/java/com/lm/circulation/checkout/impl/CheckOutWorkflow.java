/*
 * Checks an item out to a patron, from the first checks through the database writes.
 * checkOutOnline vets the item, resolves any reservation queue and course reserve, picks a loan
 * rule and a due date, then passes cloned patron and item records to checkOut. checkOut also
 * handles offline replays, and in that mode it repeats the reservation and loan rule steps itself.
 * Instance fields carry state between the two calls: on the online path checkOut reads loanrule,
 * previouslyReserved, costLatePickup and rentryRecord as checkOutOnline left them, and
 * checkOutOnline reads back the circDetail that checkOut fills. Success is 1; 0 means a missing
 * patron or item or a declined prompt; a negative code names the step that failed.
 */
package com.lm.circulation.checkout.impl;

import com.lm.circulation.checkout.ui.ItemMessageDialog;
import com.lm.circulation.checkout.ui.SelectedHourlyLoanDialog;
import com.lm.circulation.common.code.CircOverride;
import com.lm.circulation.common.code.CirculationCodes;
import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.CirculationVerification;
import com.lm.circulation.common.impl.DueDate;
import com.lm.circulation.common.impl.ItemVerify;
import com.lm.circulation.common.impl.LoanRuleManager;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.circulation.common.model.CircDetailRecord;
import com.lm.circulation.common.model.CircOverrideRecord;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.CirculationRecord;
import com.lm.circulation.common.model.CourseItemRecord;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.circulation.common.model.ReserveQRecord;
import com.lm.circulation.common.model.ReservedEntryRecord;
import com.lm.circulation.coursereserve.impl.CourseReserveRecord;
import com.lm.circulation.coursereserve.impl.DBConnector;
import com.lm.circulation.report.ReserveSlipRecord;
import com.lm.circulation.report.SlipRecord;
import com.lm.circulation.reservation.ReserveWorkflow;
import com.lm.circulation.reservation.common.RentryStatusOperator;
import com.lm.ciroffline.impl.GetDB;
import com.lm.ciroffline.impl.SyncDB;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.BranchOperator;
import com.lm.common.dboperator.LocationOperator;
import com.lm.common.dboperator.bean.LoanRuleRecord;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.Messenger;
import com.lm.management.admin.model.LoanRuleRow;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * This is workflow class for Check out function
 */
public class CheckOutWorkflow {
	
	/**
	 * Owner shell for the item message, hourly loan and course expiry prompts, and passed to the
	 * verification calls.
	 */
	private Shell parent = null;
	/**
	 * Set when the patron checking out is the one at the head of the reservation queue; checkOut
	 * then writes CUR_RESERVE, reuses the reserve's circulation transaction, charges the reserve
	 * fee and adjusts the queue.
	 */
	private boolean previouslyReserved = false;
	/**
	 * When set together with previouslyReserved, the loan rule's pickup cancel fine is added to
	 * the reserve fee.
	 */
	private boolean costLatePickup = false;	
	
	/**
	 * Loan rule chosen for the current checkout; the online path of checkOut has no lookup of its
	 * own and uses whatever checkOutOnline stored here.
	 */
	private LoanRuleRecord loanrule = null;
	/**
	 * Detail row built by the latest checkOut call, read back by checkOutOnline after success.
	 */
	private CircDetailRecord circDetail = null;
	/**
	 * Reserved entry for the head of the queue, loaded when a queue patron exists and later passed
	 * to adjustCheckoutReserve.
	 */
	private ReservedEntryRecord rentryRecord = null;
	
	/**
	 * Hold slips built when an item is routed to another patron's reserve shelf; both slip lists
	 * grow with each call and nothing in this class empties them.
	 */
	private ArrayList<SlipRecord> reserveSlip = new ArrayList<SlipRecord>(0);
	/**
	 * Transit slips, added alongside a hold slip only when the item's location code starts with
	 * the configured branch.
	 */
	private ArrayList<SlipRecord> transitSlip = new ArrayList<SlipRecord>(0);
	
	private ReserveWorkflow reserveWorkflow = new ReserveWorkflow();
	
	/**
	 * The constructor
	 * @param parent	used for message
	 */
	public CheckOutWorkflow(Shell parent){
		this.parent = parent;
	} 

	/**
	 * Perform checkout online with circulationRecord containing item and patron record. 
	 * @param circulationRecord		contain item and patron record
	 * @param patronSession			perform in a patron session
	 * @param requestDueDate		the requested due date, or null to compute it from the loan rule
	 * @return						error/success code
	 */
	public int checkOutOnline(CirculationRecord circulationRecord, PatronSessionRecord patronSession,
									 Timestamp requestDueDate){
		// Resets the per-checkout flags so values from a previous item do not leak into this one.
		this.loanrule = null;
		this.previouslyReserved = false;
		this.costLatePickup = false;		
		
		Logger.getLogger(this.getClass()).debug("Begin checkout.\n" + circulationRecord.toString());
		
		// Today is the circulation session's system date, not the machine clock, so due dates and
		// pickup deadlines follow the session date.
		Calendar todayCalendar = Calendar.getInstance(Locale.US);
		todayCalendar.setTimeInMillis(CircSession.getSystemDate().getTime());
		if ((circulationRecord.getPatron() == null) || (circulationRecord.getItem() == null)){
			return 0;			
		}
		ItemVerify iVerify = new ItemVerify(circulationRecord);
		// Any busy count above zero stops the checkout with -201 before anything is cloned or
		// prompted.
		int result = iVerify.countBusyItem();
		if (result > 0){
			return -201;
		}
		
		// Work on clones so the caller's records change only once checkOut succeeds and copies
		// them back.
		ItemTitleRecord clonedItem = (ItemTitleRecord) circulationRecord.getItem().clone();
		PatronRecord clonedPatron = (PatronRecord) circulationRecord.getPatron().clone();
		ReserveQRecord reserveRecord = null;
												
		// check item message
		if (clonedItem.getCirc_msg() != ' ') {
			// A non-blank circulation message is shown first; declining the dialog returns 0 with
			// nothing written.
			ItemMessageDialog dlg = new ItemMessageDialog(parent, clonedItem, 0);
			boolean progress = dlg.open();
			if (!progress) {
				return 0;
			}
		}

		// check item status
		char status = clonedItem.getItem_status();
		// Only statuses a, b, d, h, i, j and s may go further; any other status returns -28.
		if (status != 'a' && status != 'b'
				&& status != 'd' && status != 'i'
				&& status != 'h' && status != 'j'
				&& status != 's') {
			return -28;
		}
		
		// Prepare for loan rule
		int countNonPickupQueue = ReserveWorkflow.getNumberOfNotPickupQ(clonedItem.getItemid());
		
		// Looks up the first patron in the item's reserve queue. A patron id of -2 aborts with
		// -402, while -1 forces the clone's status to 'a', so the reserved branch below is
		// skipped.
		reserveRecord = reserveWorkflow.getFirstSecondPtnReserveQ(clonedItem.getBibid(), clonedItem.getItemid(), 
																		 RentryStatusOperator.MODE_FIRSTPTN);	
		if (reserveRecord.getPtnid() == -2) {
			return -402;
		} else if (reserveRecord.getPtnid() == -1) {
			clonedItem.setItem_status('a');
		} else {
			rentryRecord = ModelDbConnector.retrieveReservedEntry(reserveRecord.getRentryid());
		}

		// check reserved
		if ( ( clonedItem.getItem_status() == 'h' || clonedItem.getItem_status() == 'j' || 
				(clonedItem.getItem_status() == 's' && rentryRecord.getRentry_status() == 'l') ) &&
					reserveRecord.getPtnid() != -1) {

			// The borrower is the queue's first patron, so the normal loan rule applies and their
			// current reserve count drops by one, for example 2 becomes 1.
			if (reserveRecord.getPtnid() == clonedPatron.getPtnid()) {
				//for the same patron, use normal loan rule
				previouslyReserved = true;
				clonedPatron.setCur_reserve(clonedPatron.getCur_reserve() - 1);
				// Late pickup is charged only when the not-wanted-after date has passed and the
				// non-pickup queue is not empty.
				if (reserveRecord.getNot_want_after().before(todayCalendar.getTime()) && 
						countNonPickupQueue != 0) {
					costLatePickup = true;
				}
			} else {
				
				// Status 's' with another patron first in the queue is not checked out: the item
				// is sent to that patron's reserve shelf under the rule of the reserve's
				// transaction, slips are queued, and -32 is returned.
				if (clonedItem.getItem_status() == 's') {
					//for previously reserved item to proper shelf
					CircTranRecord circtran = ModelDbConnector.retrieveCircTran(reserveRecord.getCircid());
					loanrule = LoanRuleManager.getRule(circtran.getRuleid());
					int check = reserveWorkflow.putPreviouslyReservedItemToProperReserveShelf(clonedItem, loanrule);
					if (check == -1) {
						return -402;
					}
					if (reserveRecord != null) {
						ReserveSlipRecord slip = new ReserveSlipRecord();
						slip.setTitle("Hold Slip");
						slip.setCheckin_branch(BranchOperator.getDescription(CircSession.getBranchID()));
						slip.setCurrent_date(DateOperator.getSystemDateString());
						slip.setItem_barcode(clonedItem.getBarcode());
						slip.setItem_location(LocationOperator.getEn_Name(clonedItem.getLocid()));
						slip.setItem_title(clonedItem.getTitle());
						slip.setPatron_id(reserveRecord.getPtnid() + "");
						PatronRecord ptn = ModelDbConnector.retrievePatron(reserveRecord.getPtnid());
						slip.setPatron_name(ptn.getFname() + " " + ptn.getLname());
						reserveSlip.add(slip);
					}
					// The first three characters of the location id are compared with the
					// configured branch, ignoring case, to decide on a transit slip.
					if (clonedItem.getLocid().substring(0,3).equalsIgnoreCase(Config.getBranch())) {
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
				}

				//For different patron , prompt selected hourly item
				if (clonedItem.getItem_status() == 'h') {
					//Show selected hourly loan dialog
					if (!Config.isHasGUI()) {
						return -402;
					}
					SelectedHourlyLoanDialog dlg = new SelectedHourlyLoanDialog(parent,
																clonedItem, clonedPatron);
					// A cancelled dialog returns null and yields -40; otherwise the chosen row's
					// rule replaces any earlier rule and the checkout proceeds as an ordinary
					// loan.
					Object returnedRule = dlg.open();
					if (returnedRule == null) {
						return -40;
					}
					loanrule = ((LoanRuleRow) returnedRule).getOrdinaryRecord();
					previouslyReserved = false;
				} 
			} 
		} // end for previously RESERVED Item

		/** Search item ID in course list table  */
		if (clonedItem.getCourse_ruleid() != -1) {
			ArrayList<CourseReserveRecord> courseRecords = new ArrayList<CourseReserveRecord>();
			// A failed lookup, or any course with no matching course item, ends the checkout with
			// -12.
			if (!DBConnector.getCourseReserveRecord(clonedItem.getItemid(), courseRecords)) {
				return -12;
			}
			for (int i = 0; i < courseRecords.size(); i++) {
				CourseItemRecord courseItem = DBConnector.getCourseItem(clonedItem.getItemid(), 
						courseRecords.get(i).getCourseid());
				if (courseItem == null) {
					return -12;
				}
				// The course rule applies only strictly between begin and end; today equal to
				// either bound matches neither branch and changes nothing.
				if (todayCalendar.getTime().after(courseItem.getBegin()) 
						&& todayCalendar.getTime().before(courseItem.getEnd())) {
					loanrule = LoanRuleManager.getRule(clonedItem.getCourse_ruleid());
				} else if (todayCalendar.getTime().after(courseItem.getEnd())) {
					// After the end date staff are asked whether to delete the expired course
					// item; either answer lets the checkout continue.
					int check = Messenger.ask(this.parent, "Course item expire", "Course item was expire. Do you want to delete item from course reserve?");
					if (check == SWT.YES) {
						DBConnector.deleteItem(clonedItem.getItemid(), courseRecords.get(i).getCourseid());
					}
				}
			}		
		}		

		/** Find Loan rule, if item has class or dept rules  */
		if (loanrule == null) {		
			// With no rule from the hourly dialog or a course, the rule is found from the item and
			// patron together.
			loanrule = LoanRuleManager.getRule(clonedItem, clonedPatron);
		}

		if (loanrule == null) {
			return -12;
		}	
								
		/** CHECK OUT ITEM */
		// bypass for special status.
		if ((clonedItem.getItem_status() != 'f') &&
			(clonedItem.getItem_status() != 'l') &&
			(clonedItem.getItem_status() != 'm') &&
			(clonedItem.getItem_status() != 'n') &&
			(clonedItem.getItem_status() != 'o') &&
			(clonedItem.getItem_status() != 'r') &&
			(clonedItem.getItem_status() != 'u') &&
			(clonedItem.getItem_status() != 's')){

			Calendar dueCalendar = Calendar.getInstance(Locale.US);
			// A requested due date is used as given; otherwise DueDate computes it from today,
			// status, queue size, rule, location and the patron's expiry date.
			if (requestDueDate != null) {				
				dueCalendar.setTimeInMillis(requestDueDate.getTime());
			} else {
				
				dueCalendar.setTime((DueDate.getDueDate(todayCalendar.getTime(), clonedItem.getItem_status(), 
														   countNonPickupQueue, 
														   loanrule, clonedItem.getLocid(), clonedPatron.getExp_date())).getTime());
			}				
			
			Timestamp date = new Timestamp(todayCalendar.getTimeInMillis());
			Timestamp dueDate = new Timestamp(dueCalendar.getTimeInMillis());
			
			// The modified clones go back into the record because checkOut clones its inputs again
			// from there.
			circulationRecord.setItem(clonedItem);
			circulationRecord.setPatron(clonedPatron);
			result = this.checkOut(circulationRecord, date,dueDate, true,patronSession);
			
			// circDetail is the field checkOut fills just before the CIRDETAIL insert. It is added
			// here only when checkOut succeeded.
			if (result == 1)
				patronSession.getCircDetailRecordList().add(circDetail);
			
			return result;
		} else {
			return -28;
		}
	}
	
	/**
	 * Check out item to patron and update data into database.<br>
	 * Used for both online and non-online mode.
	 * @param circulationRecord 	Containing Item and Patron record.
	 * @param dateOccured 			The date of check out occurred
	 * @param specifiedDueDate		The specified due date
	 * @param isOnline 				The flag define checkout is online or non-online
	 * @param patronSession 		Current patron session. Parameter for online mode
	 * @return 						error/success code
	 */
	public int checkOut(CirculationRecord circulationRecord, Timestamp dateOccured, Timestamp specifiedDueDate, 
						 boolean isOnline, PatronSessionRecord patronSession){
		
		// dateOccured becomes the patron's last circulation date and the item's checkout date;
		// dueDate is the same Timestamp object the caller passed.
		Timestamp checkoutDate = dateOccured;
		Timestamp dueDate = specifiedDueDate;
		CircTranRecord circtran = null;
		ReserveQRecord reserveRecord= null;
		FineRecord fineRecord	= null;
		
		Logger.getLogger(this.getClass()).debug("Begin checkout.\n" + circulationRecord.toString());		
		CircOverride nowOride = new CircOverride();
		Calendar todayCalendar = Calendar.getInstance(Locale.US);
		todayCalendar.setTimeInMillis(CircSession.getSystemDate().getTime());
		StringBuilder offlineOverride = new StringBuilder();
		ItemTitleRecord clonedItem = (ItemTitleRecord)circulationRecord.getItem().clone();
		PatronRecord clonedPatron =(PatronRecord)circulationRecord.getPatron().clone();						
		int countNonPickupQueue = ReserveWorkflow.getNumberOfNotPickupQ(clonedItem.getItemid());

		/*	
		 * Begin check out item 		
		 */		
		CircOverride oldOverride = null;
		// Online, earlier overrides come from the patron session; offline, verification starts
		// from an empty override set.
		if (isOnline){
			oldOverride = patronSession.getCircOverride();
		} else {
			oldOverride = new CircOverride();
		}
		
		if ((circulationRecord.getPatron() == null) || (circulationRecord.getItem() == null)){
			return 0;			
		}
	
		/**
		 * Begin Checking Patron: Status, No_of_days_Expired, exceed open chkout;
		 * Set Expire date if tempExp 
		 */
		StringBuffer overrideMode = new StringBuffer();
		// Override letters the patron check may apply; they go to verifyPatron as one string, here
		// "bemfou".
		overrideMode.append('b');
		overrideMode.append('e');
		overrideMode.append('m');
		overrideMode.append('f');
		overrideMode.append('o');
		overrideMode.append('u');
		
		String verifiedCode = CirculationVerification.verifyPatron(circulationRecord, oldOverride, nowOride, overrideMode.toString(), 
				this.parent, circulationRecord.getStaff(),isOnline);

		if (isOnline){			
			// report error code
			if ((verifiedCode == null) || ((verifiedCode != null) && (!(verifiedCode.charAt(0) == ' ')))) {
				return CirculationCodes.getVerificationErrorStatus('p', verifiedCode);
			}			
			// check to see if there is temp. exp. overide
			if (verifiedCode.indexOf('e') != -1) {
				Calendar tempExpire = Calendar.getInstance(Locale.US);
				tempExpire.add(Calendar.YEAR, 1);
				dueDate.setTime((DueDate.getDueDate(todayCalendar.getTime(), clonedItem.getItem_status(),
								countNonPickupQueue, loanrule, 
								clonedItem.getLocid(), new Date(tempExpire.getTimeInMillis())).getTimeInMillis()));
			}
		} else {
			// Offline, codes are not errors; they are collected and applied as overrides below.
			if (verifiedCode != null) {				
				offlineOverride.append(verifiedCode);				
			}	
		}

		// Check Item: Loaned , Status, No_of_days_Expired, exceed open chkout;
		overrideMode.delete(0, overrideMode.length());		
		// Override letters for the item check, passed as "lscv".
		overrideMode.append('l');
		overrideMode.append('s');
		overrideMode.append('c');
		overrideMode.append('v');
		
		verifiedCode = CirculationVerification.verifyItem(circulationRecord, oldOverride, nowOride, overrideMode.toString(), 
				this.parent, circulationRecord.getStaff(), isOnline);

		if (isOnline){
			if ((verifiedCode == null) || ((verifiedCode != null) && (!(verifiedCode.charAt(0) == ' ')))) {
				return CirculationCodes.getVerificationErrorStatus('i', verifiedCode);
			}
		} else {			
			if (verifiedCode != null) {				
				offlineOverride.append(verifiedCode);				
			}
		}

		if (!isOnline) {
			// The collected codes go to SyncDB, then each character is set as an active override,
			// so "bl" turns on both b and l.
			SyncDB.setCode(offlineOverride.toString());
			// override it
			for (int i = 0; i < offlineOverride.toString().length(); i++){
				nowOride.set(offlineOverride.toString().charAt(i),true);		
			}
		
			// Offline calls do not go through checkOutOnline, so the reservation and loan rule
			// state is rebuilt here in the same way.
			previouslyReserved = false;
			costLatePickup = false;
			loanrule = null;
		
			reserveRecord = reserveWorkflow.getFirstSecondPtnReserveQ(clonedItem.getBibid(), 
										clonedItem.getItemid(), RentryStatusOperator.MODE_FIRSTPTN);
		
			if (reserveRecord.getPtnid() == -2) {
				return -402;
			} else if (reserveRecord.getPtnid() == -1) {
				clonedItem.setItem_status('a');
			} else {
				rentryRecord = ModelDbConnector.retrieveReservedEntry(reserveRecord.getRentryid());
			}
			
			/** check RESERVED Table
			 * if check for approve reserve status		*/
			if ( ( clonedItem.getItem_status() == 'h' || clonedItem.getItem_status() == 'j' || 
					(clonedItem.getItem_status() == 's' && rentryRecord.getRentry_status() == 'l') ) &&
						reserveRecord.getPtnid() != -1) {
				
				if (reserveRecord.getPtnid() == clonedPatron.getPtnid()) {
					//for the same patron, use normal loan rule
					previouslyReserved = true;
					clonedPatron.setCur_reserve(clonedPatron.getCur_reserve() - 1);
					if (reserveRecord.getNot_want_after().before(todayCalendar.getTime()) && 
							countNonPickupQueue != 0) {
						costLatePickup = true;
					}
				} else if (clonedItem.getItem_status() == 'h') {
					if (!Config.isHasGUI()) {
						return -402;
					}
					
					SelectedHourlyLoanDialog dlg = new SelectedHourlyLoanDialog(
								this.parent, clonedItem, clonedPatron);
					Object returnedRule = dlg.open();
					if (returnedRule == null) {
						return -40;
					}
					loanrule = ((LoanRuleRow) returnedRule).getOrdinaryRecord();
					previouslyReserved = false;
				}
			} 
			
			/** Search item ID in course list table  */
			if (clonedItem.getCourse_ruleid() != -1) {
				ArrayList<CourseReserveRecord> courseRecords = new ArrayList<CourseReserveRecord>();
				if (!DBConnector.getCourseReserveRecord(clonedItem.getItemid(), courseRecords)) {
					return -12;
				}
				for (int i = 0; i < courseRecords.size(); i++) {
					CourseItemRecord courseItem = DBConnector.getCourseItem(clonedItem.getItemid(), 
							courseRecords.get(i).getCourseid());
					if (courseItem == null) {
						return -12;
					}
					if (todayCalendar.getTime().after(courseItem.getBegin()) 
							&& todayCalendar.getTime().before(courseItem.getEnd())) {
						loanrule = LoanRuleManager.getRule(clonedItem.getCourse_ruleid());
					} else {
						// expired course items are left in place when offline
						todayCalendar.getTime().after(courseItem.getEnd());
					}
				}
			}		
			
			/** Find Loan rule, if item has class or dept rules  */
			if (loanrule == null) {		
				loanrule = LoanRuleManager.getRule(clonedItem, clonedPatron);
			}
			
			if (loanrule == null) {
				return -12;
			}				
		}
		        
		/** ALL DATA IS OK, begin database **/
		clonedPatron.setLast_circ(checkoutDate);
		// Current and total checkout counts each rise by one, for example 3 becomes 4.
		clonedPatron.setCur_chkout(clonedPatron.getCur_chkout() + 1);
		clonedPatron.setTot_chkout(clonedPatron.getTot_chkout() + 1);
		
		/** update item infor */
		clonedItem.setPtnid(clonedPatron.getPtnid());
		clonedItem.setNum_renew(0);
		
		// If the previous checkout fell in an earlier calendar year than today, the year-to-date
		// checkout count restarts at 1 and renewals at 0; otherwise it rises by one.
		if (clonedItem.getChkOut_date() != null) {
			Calendar oldDueCalendar = Calendar.getInstance(Locale.US);
			oldDueCalendar.setTimeInMillis(clonedItem.getChkOut_date().getTime());
			if (oldDueCalendar.get(Calendar.YEAR) < todayCalendar.get(Calendar.YEAR)) {
				clonedItem.setYtdchkout(1);
				clonedItem.setYtdrenew(0);
			} else {
				clonedItem.setYtdchkout(clonedItem.getYtdchkout() + 1);
			}
		} else {
			clonedItem.setYtdchkout(clonedItem.getYtdchkout() + 1);
		}
		
		// Uses the last circulation date set just above, so item and patron share the checkout
		// timestamp.
		clonedItem.setChkOut_date(clonedPatron.getLast_circ());
		clonedItem.setDue_date(dueDate);				
		clonedItem.setOdue_lvl(0);		
		clonedItem.setTot_chkout(clonedItem.getTot_chkout() + 1);
		
		// Status 'h' becomes 'f' for a different patron; for the reserving patron it becomes 'o'
		// when the non-pickup queue is empty and 's' when it is not; a negative count returns
		// -402. Every other status becomes 'o'.
		if (clonedItem.getItem_status() == 'h') {
			if (!previouslyReserved) {
				clonedItem.setItem_status('f');
			} else {
				if (countNonPickupQueue == 0) {
					clonedItem.setItem_status('o');
				} else if (countNonPickupQueue > 0) {
					clonedItem.setItem_status('s');
				} else {
					return -402;
				}
			}
		} else {
			clonedItem.setItem_status('o');	
		}		
		
		// Update PATRON Record
		DbParam dbms = DbConfig.getInstance();
		
		// CUR_RESERVE is written only when the reserve count was lowered for the reserving patron.
		String patronColumns = "LAST_CIRC,CUR_CHKOUT,TOT_CHKOUT";
		if (previouslyReserved) {
			patronColumns += ",CUR_RESERVE";
		}
		// Writes run in a fixed order: patron, item, transaction, detail, overrides, fine, queue.
		// Each failure returns its own code at that point.
		if (!ModelDbConnector.updatePatron(clonedPatron, patronColumns, dbms)) {				
			return -50;
		}
		
		if (!ModelDbConnector.updateITEM(clonedItem, "PTNID,ITEM_STATUS,NUM_RENEW,CHKOUT_DATE,DUE_DATE,ODUE_LVL,YTDCHKOUT,YTDRENEW,TOT_CHKOUT", dbms)) {
			return -51;
		}
		Logger.getLogger(this.getClass()).debug("CHECK OUT: data, item id=" + clonedItem.getItemid() + ", ptn id=" 
				+ clonedPatron.getPtnid());
		
		List<CircTranRecord> circtranList = null;
		int[] circtrans = null;
		// Online, candidate reserve transactions come from the session records of type 'r';
		// offline, reserve circulation ids come from GetDB for the patron.
		if (isOnline){
			circtranList = patronSession.getCircTranRecords('r'); 
		} else {
			circtrans = GetDB.getReserveCircID(circulationRecord.getPatron().getPtnid());
		}
		
		circtran = null;
		if (previouslyReserved) {
			if (isOnline){
				// The queue is read again online because reserveRecord in this method was set only
				// on the offline path.
				reserveRecord = reserveWorkflow.getFirstSecondPtnReserveQ(clonedItem.getBibid(), 
						clonedItem.getItemid(), RentryStatusOperator.MODE_FIRSTPTN);	
				for (int i = 0; i < circtranList.size(); i++) {
					if (circtranList.get(i).getCircid() == reserveRecord.getCircid()) {
						circtran = (CircTranRecord)(circtranList.get(i)).clone();
						break;
					}
				}
			} else {
				for (int i = 0; i < circtrans.length; i++){					
					if (circtrans[i] == reserveRecord.getCircid()){
						circtran = ModelDbConnector.retrieveCircTran(circtrans[i]);
						break;
					}
				}
			}
			
			// No transaction matching the reserve's circulation id gives -52, as does a failed
			// update or insert.
			if (circtran == null) {
				return -52;
			}
			
			// The reserve's existing transaction is turned into the loan, with the item, rule and
			// due date filled in.
			circtran.setStatus('o');
			circtran.setDue(clonedItem.getDue_date());	
			circtran.setItemid(clonedItem.getItemid());
			circtran.setRuleid(loanrule.getRuleid());
			boolean resx = ModelDbConnector.updateCIRCTRAN(circtran, "ITEMID,RULEID,DUE,STATUS", dbms);
			if (!resx) {
				return -52;
			}
		}  else {
			// A checkout without a prior reservation gets a new transaction row.
			circtran =  new CircTranRecord(); 
			circtran.setItemid(clonedItem.getItemid());
			circtran.setPtnid(clonedPatron.getPtnid());
			circtran.setRuleid(loanrule.getRuleid());
			circtran.setDue(clonedItem.getDue_date());
			circtran.setStatus('o');
			boolean rest = ModelDbConnector.insertCIRCTRAN(circtran, "ITEMID,PTNID,RULEID,DUE,STATUS", dbms);
			if (!rest) {
				return -52;
			}
		}
		
		/**	Insert data into CIRDETAIL table */
		circDetail = new CircDetailRecord();			
		// The detail row takes the circulation id of the transaction updated or inserted above.
		circDetail.setCircid(circtran.getCircid());
		circDetail.setDate(clonedItem.getChkOut_date()); 
		circDetail.setCirc_type('o');
		// Detail rows record the session's current staff, while the override rows below use the
		// staff on the circulation record.
		circDetail.setStaffid(LmSession.getCurrentStaff().getStaffId());
		circDetail.setBranchid(CircSession.getBranchID());
		
		if (!ModelDbConnector.insertCIRCDETAIL(circDetail, "CIRCID,DATE,CIRC_TYPE,STAFFID,BRANCHID", dbms)){
			return -53;
		}
	
		/**	insert into CIRCOVERRIDE table */
		String override_hist = nowOride.getOverrideCode();

		CircOverrideRecord circOverrideRecord = new CircOverrideRecord();

		circOverrideRecord.setStaffid(circulationRecord.getStaff().getStaffId());
		circOverrideRecord.setCircid(circtran.getCircid());
		circOverrideRecord.setDate(clonedItem.getChkOut_date());

		// One CIRCOVERRIDE row is inserted per override character, all with the same circulation
		// id, staff and date; an empty code inserts none.
		for (int k = 0; k < override_hist.length(); k++){
			circOverrideRecord.setOride_code(override_hist.charAt(k));
			
			if (!ModelDbConnector.insertCIRCOVERRIDE(circOverrideRecord,
					 	ModelInitializer.CIRCOVERRIDE_METADATA.getColumnSelect(), dbms)) {
				return -57;
			}
		}
		/** Insert into FINETRAN table */		
		if (previouslyReserved) {
			// The fee is the reserve fee plus the pickup cancel fine when pickup is late. For
			// example, a fee of 1.00 and a fine of 0.50 put 1.50 in OTHER_FEE, AMT and UNPAID.
			double amountFine = loanrule.getReserve_fee();
			if (costLatePickup) {
				amountFine += loanrule.getPick_cncl_fine();
			}
			// No fine row is written when the total is zero.
			if (amountFine > 0) {
				
				fineRecord = new FineRecord();
				
				fineRecord.setLocid(Config.getLocation());
				fineRecord.setPtnid(clonedPatron.getPtnid());
				fineRecord.setItemid(clonedItem.getItemid());
				fineRecord.setCircid(circtran.getCircid());
				fineRecord.setDate(clonedItem.getChkOut_date());			
				fineRecord.setFine(0.0);
				fineRecord.setProc_fee(0.0);
				fineRecord.setBill_fee(0.0);				
				fineRecord.setOther_fee(amountFine);
				fineRecord.setCharge_type('r');
				fineRecord.setAmt(amountFine);
				fineRecord.setUnpaid(amountFine);
				fineRecord.setNote("");
				
				if (!ModelDbConnector.insertFINETRAN(fineRecord, 
					"LOCID,PTNID,ITEMID,CIRCID,DATE,FINE,PROC_FEE,BILL_FEE,OTHER_FEE,CHARGE_TYPE,AMT,UNPAID,NOTE", dbms)) {
					return -54;
				}
			}
			
			/** Adjust reserve Q */
			if (reserveWorkflow.adjustCheckoutReserve(reserveRecord, rentryRecord, 'c') == -1) {
				return -56;
			}
		}
			
		// Results reach the caller through the record; the fine stays null when no fee was
		// charged.
		circulationRecord.setItem(clonedItem);
		circulationRecord.setPatron(clonedPatron);
		circulationRecord.setCirctran(circtran);
		circulationRecord.setFine(fineRecord);
		
		return 1;  
	}
	
	/**
	 * Get reserve slips for printing
	 * @return reserve slips
	 */
	public ArrayList<SlipRecord>getReserveSlip(){
		return this.reserveSlip;
	}
	
	/**
	 * Get transit slips for printing 
	 * @return transit slips
	 */
	public ArrayList<SlipRecord> getTransitSlip(){
		return this.transitSlip;
	}
}
