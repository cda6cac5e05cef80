package com.lm.circulation.reservation.common;

import com.lm.circulation.common.code.CircOverride;
import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.CirculationVerification;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.model.CirculationRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.circulation.reservation.Reservation;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.bean.PatronClassRecord;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * For verify item and patron of reverse item. Similar as CirculationVerification  class, but a little more.
 * We can set override for an item rather than just one page one override. We also can override patron !
 */
abstract class ReservationVerify {

	/*override index*/
	protected static final int ORIDE_MANBLK = 0;	
	/**
	 * Indexes into itemOverride, which holds five entries, for 0 to 4.
	 */
	protected static final int ORIDE_EXPIRE = 1;
	protected static final int ORIDE_MAXRESERVE = 2;
	protected static final int ORIDE_MAXFINE = 3;
	protected static final int ORIDE_MAXODUEBLK = 4;
	protected static final int ORIDE_BLKUNTIL = 5;	
	
	protected PatronSessionRecord patronSession;
	protected Shell parent;
	protected CircOverride currentOverride;
	private static final CircOverride patronOverride = 
		new CircOverride(new char[]{'b', 'e', 'r', 'f', 'o', 'u'});//PATRON
	/**
	 * These flags persist across verifyItem calls on the same instance. A block already met once
	 * is skipped on later calls.
	 */
	private final boolean[] itemOverride = new boolean[5]; /*override item*/
	
	/**
	 * Constructor for session
	 * 
	 * @param patronSession  a PatronSessionRecord for circulation patron section
	 * @param parent the shell parent
	 */
	public ReservationVerify(PatronSessionRecord patronSession, Shell parent) {
		this.patronSession = patronSession;
		this.parent = parent;
		currentOverride = new CircOverride();
	}
	
	/**
	 * Get dialog parent 
	 */
	abstract Shell getShell();
	/**
	 * Check if Verify is on session
	 * @return true if From checkout (desktop) circulation
	 */
	abstract boolean onSession();
	
	/**
	 * Create the listener of the date button
	 * @return the selection listener
	 */
	protected SelectionAdapter createReserveParamDate(final ReservationParameterDlg parameterDlgView) {
		// The calendar opens locked against past dates. An empty result from open means the user
		// closed it without choosing, and the field is left unchanged.
		SelectionAdapter selection = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				LmCalendar calendar = new LmCalendar(getShell());
				calendar.setUseLibClose(true);
				Date today = CircSession.getSystemDate();
				DateOperator.addDay(today, 1);
				calendar.setDate(today);
				calendar.setLockPast(true);				
				if(!(calendar.open().toString().equals(""))){
					parameterDlgView.setNotWantAfterText(DateOperator.toDateLocaleString(calendar.getDate()));
				}
			}	
		};		
		return selection;		
	}
	
	/**
	 * Create the listener of the always wanted button
	 * @return the selection listener
	 */
	protected SelectionAdapter createReserveParamWant(final ReservationParameterDlg parameterDlgView) {
		SelectionAdapter selection = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				parameterDlgView.setNotWantAfterText(ReservationMessages.getString("Text.AlwaysWanted"));
			}	
		};
		return selection;		
	}
	
	/**
	 * Create the listener of the proceed button
	 * @return the selection listener
	 */
	protected SelectionAdapter createReserveParamProceed(final ReservationParameterDlg parameterDlgView, 
			final ReserveRecord reserveRecord) {
		SelectionAdapter selection = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String notWantAfter = parameterDlgView.getNotWantAfterText();
				// The translated "always wanted" text is swapped back to the sentinel date so that
				// parseDateLocale receives a real date string.
				notWantAfter = notWantAfter.equals(ReservationMessages.getString("Text.AlwaysWanted"))?
						DateOperator.toDateLocaleString(Reservation.getAlwaysWantTime()):notWantAfter;				
				// With no date the dialog stays open and the record is not touched.
				if(notWantAfter.equalsIgnoreCase("")) {
					Messenger.warn(parent, CommonMessage.getString("Title.Error"),
						ReservationMessages.getString("NotSelectNotWant"));
				}else if (Messenger.ask(parent, CommonMessage.getString("Title.Confirm"),
					CommonMessage.getString("Ask.Save")) == SWT.YES){
					/*Save an reservation*/
					reserveRecord.setNot_want_after(DateOperator.parseDateLocale(notWantAfter));
					reserveRecord.setNote(parameterDlgView.getNoteText());
					reserveRecord.setBranch(parameterDlgView.getBranch());
					reserveRecord.setPickupBranchid(parameterDlgView.getPickupBranch());
					// The result must be set before close, because close ends the loop in open,
					// which then returns the result.
					parameterDlgView.setResult(true);
					parameterDlgView.close();
				}				
			}	
		};
		return selection;		
	}
	
	/**
	 * Create the listener of the cancel button
	 * @return the selection listener
	 */
	protected static SelectionAdapter createReserveParamCancel(final ReservationParameterDlg parameterDlgView) {
		SelectionAdapter selection = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				parameterDlgView.setResult(false);
				parameterDlgView.close();
			}	
		};
		return selection;		
	}
	
	/**
	 * Create the listener that takes the record selected in the search dialog
	 * @return the selection listener
	 */
	protected static SelectionAdapter createSearchDialogAction(final RecordSearchDlg searchDlgView, 
			final ReserveRecord reserveRecord) {
		SelectionAdapter selection = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// -1 means nothing is selected in the search dialog. It stays open after the
				// warning.
				if (searchDlgView.getSelectedRecordId() == -1) {
					Messenger.warn(searchDlgView.shell, ReservationMessages.getString("Text.Item-Level Reservation"),
					ReservationMessages.getString("NotSelected Text"));
				}else{
					int itemId = -1;
					int ptnId = reserveRecord.getPtnid();
					int bibId = -1;
					String branchid = "";
					String level = Character.toString(reserveRecord.getLevel());
					// Only the id that matches the record type is set. The others stay -1, and the
					// branch stays "" unless the type is 'l'.
					if (searchDlgView.getRecordType() == 'b') 
						bibId = searchDlgView.getSelectedRecordId(); 
					else if (searchDlgView.getRecordType() == 'i') 
						itemId = searchDlgView.getSelectedRecordId(); 
					else if (searchDlgView.getRecordType() == 'l'){
						bibId = searchDlgView.getSelectedRecordId();
						branchid = searchDlgView.getSelectedLocId(); 
						// Location ids are cut to their first three characters to form the branch
						// id, so "ABCD1" becomes "ABC".
						if(branchid.length()>3)
							branchid = branchid.substring(0, 3);
					}
					/*Save an reservation*/				
					reserveRecord.setItemid(itemId);
					reserveRecord.setBibid(bibId);
					reserveRecord.setBranch(branchid); /*set branchid here*/
					reserveRecord.setTitle(searchDlgView.getRecordDisplay()); /*set title for this reservation*/
					searchDlgView.setHasReserverable(true);
					searchDlgView.close();					
				}
			}	
		};
		return selection;
	}
	
	/**
	 * Verify that an item can be reserved.
	 * @param code the reason a verification failed. A '0' code indicates success
	 * @return null if override was cancelled or not given, otherwise the override code
	 */
	protected String verifyItem(int code) {
		// The checks run in the order of codes 1, 4, 8, 2, 16, and the first failing check stops
		// the rest. Only code 2 can be overridden, through a dialog, which appends "n". The return
		// value is "" when nothing was overridden, "n" after an accepted override, and null when
		// blocked.
		boolean indicator = true;
		Shell parent = new Shell();
		String overrideCode = "";

		/*Test for invalid statuses        */
		if (indicator) {
			if (!itemOverride[ORIDE_MANBLK] && 
					OverrideCode.containCode(code, 1)) {
				indicator = false;
				itemOverride[ORIDE_MANBLK] = true;
			}
		}

		if (indicator) {
			if (!itemOverride[ORIDE_EXPIRE] && 
					OverrideCode.containCode(code, 4)) {
				indicator = false;
				itemOverride[ORIDE_EXPIRE] = true;
			}
		}

		/*Test for other hard blocks - max item reserve*/
		if (indicator) {
			if (!itemOverride[ORIDE_MAXRESERVE] && 
					OverrideCode.containCode(code, 8)) {
				indicator = false;
				itemOverride[ORIDE_MAXRESERVE] = true;
			}
		}

		/*Test for other hard blocks - max fine	     */
		if (indicator) {
			if (!itemOverride[ORIDE_MAXFINE] && 
					OverrideCode.containCode(code, 2)) {

				// Without a GUI no override can be asked for, so code 2 always blocks.
				if (Config.isHasGUI()) {
					OverrideDlg overrideDlg = new OverrideDlg(parent, SWT.NONE);
					overrideDlg.setReasonText(
					OverrideCode.getItemErrorKey(2) );
					if ( overrideDlg.open()) {
						//user accepted the override
						itemOverride[ORIDE_MAXFINE] = true;
						overrideCode += "n";
					} else {
						indicator = false;
					}
				}  else {
					indicator = false;
				}
			}
		}

		/*Test for maxodue block	     */
		if (indicator) {
			if (!itemOverride[ORIDE_MAXODUEBLK] && 
					OverrideCode.containCode(code, 16)) {
				indicator = false;
				itemOverride[ORIDE_MAXODUEBLK] = true;
			}
		}
		/*result returned only if passing the above tests*/
		if(!indicator) 
			overrideCode = null;
		parent.dispose();
		return overrideCode;
	}

	
	/**
	 * Verify that the patron of the reservation may reserve.
	 * 
	 * @param reserveRecord 		for reservation record the patron id information.
	 * @return a String containing the verification code, or null if the patron class
	 * 			is not found
	 */
	protected String verifyPatron(ReserveRecord reserveRecord, Shell parent) {
		// At the desktop the session's patron and override are used. At self check-out the patron
		// is read from the database and no session override is passed.
		if (onSession()) {  /*circulation from desktop  */				
			CirculationRecord circulationRecord = new CirculationRecord(
					patronSession.getPatronRecord(), patronSession.getPatronClassRecord());
			return CirculationVerification.verifyPatron(circulationRecord, 
				patronSession.getCircOverride(),currentOverride, 
				patronOverride.toString(), 
				parent, LmSession.getCurrentStaff(),true);
		} else{	 /*circulation by self check out */		
			final PatronRecord patron = ModelDbConnector.retrievePatron(reserveRecord.getPtnid());
			final PatronClassRecord patronClass = ModelDbConnector.retrievePatronClass(patron.getPtnclassid());
			// An unknown patron class yields null instead of a verification code.
			if (patronClass==null) 
				return null;
			CirculationRecord circulationRecord = new CirculationRecord(patron, patronClass);
			return CirculationVerification.verifyPatron(circulationRecord, 
				null,currentOverride, patronOverride.toString(), 
				parent, LmSession.getCurrentStaff(),true);
		}
	}
	
	protected void resetOverride() {
		// Overrides given for an earlier reservation are dropped. At the desktop only the session
		// override is carried forward.
		currentOverride.removeAll();
		if (onSession()) {
			currentOverride.set(patronSession.getCircOverride());
		}
	}

}
