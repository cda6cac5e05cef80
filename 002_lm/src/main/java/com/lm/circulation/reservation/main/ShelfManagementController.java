package com.lm.circulation.reservation.main;

import com.lm.circulation.common.code.CirculationCodes;
import com.lm.circulation.common.record.ClearReserveShelfRecord;
import com.lm.circulation.notice.NoticeOperator;
import com.lm.circulation.reservation.common.OutstandingReserveRecord;
import com.lm.circulation.reservation.common.ReservationMessages;
import com.lm.common.config.Config;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.BranchAndLocation;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * <p>Title: ShelfManagementController.java</p>
 *
 * <p>Description: This class defines the operations applied to the composite</p>
 *
 */
public class ShelfManagementController {
	/**
	 * Stores model of shelf management controller
	 */
	private ShelfManagementModel m_model;
	/**
	 * Stores view of shelf management controller
	 */
	private ShelfManagementComposite m_view;

	/**
	 * Constructs a ShelfManagementController object.
	 * @param model ShelfManagementModel object
	 * @param view ShelfManagementComposite object
	 */
	public ShelfManagementController(ShelfManagementModel model,
			ShelfManagementComposite view) {
		// Both fields are set before any listener is added, because the listeners read them when a
		// button is pressed.
		m_model = model;
		m_view = view;

		// Add listener of buttons
		view.addClearSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// clearReserve returns null only on a database error. A non-zero clear status
				// gives an empty list, so the dialog still opens, with no rows.
				ArrayList<ClearReserveShelfRecord> result = null;
				result = m_model.clearReserve(
						m_view.getClearshelfBranchid(),
						m_view.getClearshelfFlag());
				if (result != null) {
					ClearReserveShelfDlg clearDlg =
							new ClearReserveShelfDlg(
									m_view.getShell(), result);
					clearDlg.open();
				} else {
					// Clearing the shelf failed
					Messenger.error(
							m_view.getShell(),
							CirculationCodes.getMessage(-402));

				}
			}
		});

		// Add listener of button of view outstanding reserve
		view.addViewOutStandSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ArrayList<OutstandingReserveRecord> records =
						m_model.getOutStandingReserve(
								m_view.getOutstandingBranchid(),
								m_view.getOutstandingFlag());
				// A failed query yields null. The dialog is then not opened and no message is
				// shown.
				if (records != null) {
					// The dialog is parented to the view's shell.
					OutstandingReservationDlg viewOut =
							new OutstandingReservationDlg(
									m_view.getShell(),
									records,
									getLocationDescription(m_view.getOutstandingBranchid()),
									ReservationMessages.getString("Outstanding Reservations"));
					viewOut.open();
				}
			}
		});
		
		view.addViewQueueSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String stringQuery = m_model.retrieveQueueReserve(
						m_view.getStringViewQueueCombo(),
						m_view.getNumQueue());
				// viewQueueReserve returns an empty list on any error, so this dialog always
				// opens.
				ArrayList<QueueReserveRecord> list = m_model.viewQueueReserve(stringQuery); 
				
				QueueReservationDlg viewOut = new QueueReservationDlg(m_view.getShell(), list);
				viewOut.open();
			}
		});
		
		view.addViewAvailableSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ViewReservationDlg dialog = new ViewReservationDlg(m_view.getShell());
				dialog.open();
			}
		});

	}

	/**
	 * Sends notices to patrons whose reservations were cancelled
	 * @param last_pickup_list records cancelled because last pickup is expired
	 * @param not_want_after_list records cancelled because not want after is expired
	 * @param mode int mode of service -- 1 also notifies the not want after cancellations
	 */
	public static void notifyCancelledPatron(ArrayList<ClearHoldShelfRecord> last_pickup_list, 
			ArrayList<ClearHoldShelfRecord> not_want_after_list, int mode) {
		// Display.getCurrent() is non-null only on an SWT UI thread, so this method must be called
		// from that thread.
		Shell shell = Display.getCurrent().getActiveShell();	
		NoticeOperator noticeOper = new NoticeOperator(shell);
		
		ArrayList<PatronHoldingRecord> cancelled_last_pickup_list = new ArrayList<PatronHoldingRecord>();
		ArrayList<PatronHoldingRecord> cancelled_not_want_after_list = new ArrayList<PatronHoldingRecord>();
		
		// The items are grouped into one PatronHoldingRecord per patron, so each patron gets a
		// single notice covering all their items. last_pickup_list must not be null.
		for(int i = 0; i < last_pickup_list.size(); i++) {
			int ptnid  = last_pickup_list.get(i).getPtnid();
			int itemid = last_pickup_list.get(i).getItemid();
			int msgcode = noticeOper.getCircMsg(itemid, ptnid);
			//check if patron already exists in last_pickup_list
			int found_index = -1;
			for(int j = 0; j < cancelled_last_pickup_list.size() && found_index == -1; j++) {
				// The patron id is boxed to an Integer for equals, so whether an existing record
				// is reused depends on how PatronHoldingRecord.equals handles an Integer.
				if(cancelled_last_pickup_list.get(j).equals(ptnid)) {
					found_index = j;
				}
			}
			PatronHoldingRecord record = null;
			if(found_index == -1) {
				record = new PatronHoldingRecord(ptnid);
				cancelled_last_pickup_list.add(record);
			} else {
				//get patron record if it exists in the list already
				record = cancelled_last_pickup_list.get(found_index);
			}
			record.addItem(msgcode, itemid);
		}
		
		// The not-want-after list is read only when mode is 1. For any other mode it is never
		// touched, and an empty grouped list is passed on.
		if(mode == 1) {
			//this item cancelled because not want after
			for(int i = 0; i < not_want_after_list.size(); i++) {
				int ptnid  = not_want_after_list.get(i).getPtnid();
				int itemid = not_want_after_list.get(i).getItemid();
				int msgcode = noticeOper.getCircMsg(itemid, ptnid);
				//check if patron already exists in not_want_after_list
				int found_index = -1;
				for(int j = 0; j < cancelled_not_want_after_list.size() && found_index == -1; j++) {
					if(cancelled_not_want_after_list.get(j).equals(ptnid)) {
						found_index = j;
					}
				}
				PatronHoldingRecord record = null;
				if(found_index == -1) {
					record = new PatronHoldingRecord(ptnid);
					cancelled_not_want_after_list.add(record);
				} else {
					//get patron record if it exists in the list already
					record = cancelled_not_want_after_list.get(found_index);
				}
				record.addItem(msgcode, itemid);
			}
		}
		
		//sort the send ArrayList
		ArrayList<SortedHoldingRecord> sortedList = sortHoldingRecord(cancelled_last_pickup_list, 
				cancelled_not_want_after_list, NoticeOperator.CONST_RESERVE_EXPIRED);
		
		// sortedList holds one entry per patron, so the count reported below is patrons, not
		// items. For example, 5 items across 3 patrons reports 3.
		noticeOper.sendNotices(sortedList, NoticeOperator.CONST_RESERVE_EXPIRED);
		// The bundle locale comes from the configured language and country, not from the JVM
		// default.
		ResourceBundle messages = ResourceBundle.getBundle("com.lm.circulation.notice.message.MessagesBundleNotice", 
		    													new Locale(Config.getLanguage(), Config.getCountry()));
		
		Messenger.info(shell, messages.getString("Information"), 
				messages.getString("msgBoxSendEmailComplete") + " " + sortedList.size() +
				" " + messages.getString("msgBoxEmails"));
	}
	
	/**
	 * Groups the cancelled items per patron for the notices
	 * @param last_pickup_list
	 * @param not_want_after_list
	 * @param noticeType
	 * @return
	 */
	private static ArrayList<SortedHoldingRecord> sortHoldingRecord(
			ArrayList<PatronHoldingRecord> last_pickup_list, ArrayList<PatronHoldingRecord> not_want_after_list,
			int noticeType) {
		ArrayList<SortedHoldingRecord> sorted_list = new ArrayList<SortedHoldingRecord>();
		
		/**
		 * loop on each patron in the last pickup list
		 * for each patron, sort the item to the list
		 */
		String dueToMsg = "Notice.LastPickupIsExpired";
		// No duplicate check is needed here, because the input is already grouped one record per
		// patron.
		for(int i = 0; i < last_pickup_list.size(); i++) {
			PatronHoldingRecord record = last_pickup_list.get(i);
			int ptnId = record.getPtnid();
			ArrayList<Integer> itemList = record.getItemList(noticeType);
			SortedHoldingRecord sortedRecord = new SortedHoldingRecord(ptnId);
			sortedRecord.addEntry(dueToMsg, itemList);
			sorted_list.add(sortedRecord);
		}
		
		/**
		 * loop on each patron in the not want after list
		 * for each patron, sort the item to the list
		 */
		dueToMsg = "Notice.NotWantAfterIsExpired";
		for(int i = 0; i < not_want_after_list.size(); i++) {
			PatronHoldingRecord record = not_want_after_list.get(i);
			int ptnId = record.getPtnid();
			ArrayList<Integer> itemList = record.getItemList(noticeType);
			//try to see if it's already in sorted_list
			SortedHoldingRecord sortedRecord = null;
			Boolean isFound = false;
			// A patron present in both lists ends up with a single record holding two entries, one
			// per reason. If no match is found, a second record is created.
			for(int j = 0; j < sorted_list.size() && !isFound; j++) {
				if(sorted_list.get(j).equals(ptnId)) {
					sortedRecord = sorted_list.get(j);
					isFound = true;
				}
			}
			if(!isFound) {
				//not in sorted_list yet, create a new record
				sortedRecord = new SortedHoldingRecord(ptnId);
				sortedRecord.addEntry(dueToMsg, itemList);
				sorted_list.add(sortedRecord);
			} else {
				sortedRecord.addEntry(dueToMsg, itemList);
			}
		}
		
		return sorted_list;
	}
	
	/**
	 * "%" is the all-branches LIKE pattern. It becomes "???", which is three characters long and
	 * is therefore looked up in the branch set.
	 */
	private String getLocationDescription(String locid) {
		String location;
		if(locid.equals("%"))
			location = "???";
		else {
			location = locid;
		}
		// The US locale shows English names. Every other locale shows Thai names.
		if (Config.getLocale().equals(Locale.US)){//EN
			// A 3-character id is read as a branch code and a 6-character id as a location code.
			// Any other length gives an empty description.
			if (location.length() == 3){
				return BranchAndLocation.getBranchSet().getRow(location).getEn_Name();
			} else if (location.length() == 6){
				return BranchAndLocation.getLocationSet().getRow(location).getEn_Name();
			} else {
				return "";
			} 
		} else {//TH
			if (location.length() == 3){
				return BranchAndLocation.getBranchSet().getRow(location).getTh_Name();
			} else if (location.length() == 6){
				return BranchAndLocation.getLocationSet().getRow(location).getTh_Name();
			} else {
				return "";
			} 
		}
	}
}
