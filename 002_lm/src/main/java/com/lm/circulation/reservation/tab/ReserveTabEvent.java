/*
 * Wires the reservation tab's buttons, table selection and context menu to reservation actions,
 * keeping the patron session and the database in step. Each data-changing handler calls a
 * ReserveAction method and then ends the transaction with DatabaseCommit.finish. It uses true
 * after success and the false variant otherwise, and shows an error only when a finish call fails.
 * The add, remove and edit handlers update the in-memory session only after a successful commit,
 * then redraw the tab. The popup menu lists the related records of the selected row and offers
 * checkout for items that carry a last pickup date.
 */
package com.lm.circulation.reservation.tab;

import com.lm.circulation.common.impl.DatabaseCommit;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.PatronSession;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.circulation.maincirc.impl.MainCircAction;
import com.lm.circulation.reservation.common.ReserveAction;
import com.lm.circulation.reservation.common.ReserveDisplayRecord;
import com.lm.circulation.reservation.common.ReserveRecord;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.Messenger;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Holds only static methods; state lives in what the anonymous listeners capture from register.
 */
public class ReserveTabEvent {

	public static void register(final ReserveTabComposite reserveTabComposite) {
		
		// Built once and captured by every handler, so all of them act through the patron session
		// and shell the composite held when register ran.
		final ReserveAction action = new ReserveAction(reserveTabComposite.getPatronSession(), reserveTabComposite.getShell());
		
		// reserve with bib level
		reserveTabComposite.addReserveBibLevelSelection(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The level codes 'b', 'l' and 'i' are passed unchanged to reserve, which stores
				// them on the new record with setLevel.
				reserve(action, 'b', reserveTabComposite);
			}		
		});
		
		// reserve with branch level
		reserveTabComposite.addReserveBranchLevelSelection(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				reserve(action, 'l', reserveTabComposite);
			}
		});
		
		// reserve with item level
		reserveTabComposite.addReserveItemLevelSelection(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				reserve(action, 'i', reserveTabComposite);
			}
		});
		
		// remove the selected items from reserved queue
		reserveTabComposite.addRemoveReservationSelection(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {				
				// Indexes the session's reservation list by the table's selected index, so table
				// rows must stay in the same order as that list and a row must be selected.
				ReserveDisplayRecord reservedDisplayRecord = reserveTabComposite.getPatronSession().getReservationRecordList().get(reserveTabComposite.getSelectedIndex());
				ReserveRecord reservedRecord = reservedDisplayRecord.getMainRecord();								
				if (action.removeReserveQ(reservedRecord)) {
					// On a successful commit, the record is dropped from the session by its circid
					// and the patron's reserve count goes down by one. Otherwise finish(false,
					// true) is called, and the error dialog appears only if that call also reports
					// failure.
					if (DatabaseCommit.finish(true, true)) {
						reserveTabComposite.getPatronSession().removeReserveRecord(reservedRecord.getCircid());
						changeCurReserve(reserveTabComposite.getPatronSession(), -1);				
						reserveTabComposite.refresh();
					} else if(!DatabaseCommit.finish(false, true)) {
						Messenger.error(reserveTabComposite.getShell(), "circulation.reservation", CommonMessage.getString("UnexpectedSQLException"));							
					}
				} else if (!DatabaseCommit.finish(false, true)) {
					Messenger.error(reserveTabComposite.getShell(), "circulation.reservation", CommonMessage.getString("UnexpectedSQLException"));					
				}		
				
				// Runs whatever the outcome, so patron info is reloaded even after a failed or
				// declined removal.
				PatronSession.refreshPatronInfo();
			}
			
		});
		
		// edit the selected items from reserved queue
		reserveTabComposite.addEditReservationSelection(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				ReserveDisplayRecord reservedDisplayRecord = reserveTabComposite.getPatronSession().getReservationRecordList().get(reserveTabComposite.getSelectedIndex());
				// Works on a clone, so the session's own record is untouched unless the edit and
				// the commit both succeed; only then is the edited copy handed to
				// editReserveRecord.
				ReserveRecord reservedRecord = (ReserveRecord) reservedDisplayRecord.getMainRecord().clone();								
				// Short-circuit evaluation means a cancelled or failed edit skips the commit and
				// goes to the else branch. A failed commit also lands there, so finish is then
				// called a second time with false.
				if (action.openEditReserveQ(reservedRecord) && DatabaseCommit.finish(true, true)) {
					reserveTabComposite.getPatronSession().editReserveRecord(reservedRecord);
					reserveTabComposite.refresh();
				} else if (!DatabaseCommit.finish(false, true)) {
					Messenger.error(reserveTabComposite.getShell(), "circulation.reservation", CommonMessage.getString("UnexpectedSQLException"));					
				}
				PatronSession.refreshPatronInfo();
				
			}			
		});

		// manage the selected item from the reserve queue
		reserveTabComposite.addManageReservationSelection(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				ReserveDisplayRecord reservedDisplayRecord = reserveTabComposite.getPatronSession().getReservationRecordList().get(reserveTabComposite.getSelectedIndex());
				ReserveRecord reservedRecord = (ReserveRecord) reservedDisplayRecord.getMainRecord().clone();								
				// The result of manageOrder is not checked: finish(true, true) always runs and the
				// table is refreshed, but the session's reservation list is not changed here.
				action.manageOrder(reservedRecord);
				if (!DatabaseCommit.finish(true, true)) {
					Messenger.error(reserveTabComposite.getShell(), "circulation.reservation", CommonMessage.getString("UnexpectedSQLException"));					
				}
				reserveTabComposite.refresh();
			}			
		});

		// add selection listener to table
		reserveTabComposite.addTableSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// buttons are enabled only when a patron is loaded
				reserveTabComposite.enableButton( !(reserveTabComposite.getPatronSession().getPatronRecord().isEmpty()));			
			}

		});
		
		// create the pop menu
		reserveTabComposite.addTableMenuDetectListener(new Listener() {

			@Override
			public void handleEvent(Event event) {
				int selection = reserveTabComposite.getSelectedIndex();
				if (selection == -1) {
					// do nothing if no item is selected
					return;
				}
				// create a menu with a title line and one line per related record
				Menu menu = new Menu(reserveTabComposite.getShell(), SWT.POP_UP);
				// Uses the same index into the session list as the remove and edit handlers, so it
				// depends on the same row order.
				ReserveDisplayRecord displayRecord = reserveTabComposite.getPatronSession().getReservationRecordList().get(selection);
				ArrayList<ReserveRecord> relatedRecords = displayRecord.getRelatedRecord();

				MenuItem title = new MenuItem(menu, SWT.PUSH);
				// The title line is a push item with no listener, so choosing it does nothing.
				title.setText(displayRecord.getMainRecord().getLevel() + " - " + displayRecord.getMainRecord().getTitle());

				for (int i = 0; i < relatedRecords.size(); i++) {
					StringBuffer buffer = new StringBuffer();
					// Numbering is 1-based for display, so the first related record shows as "1)".
					buffer.append(i + 1);
					buffer.append(") Location : ");
					// getValue indexes 2, 1, 0 and 4 feed the Location, Call #, Barcode and
					// ItemStatus fields in that display order; index 3 is not shown.
					buffer.append(relatedRecords.get(i).getValue(2));

					buffer.append(", Call # : ");
					buffer.append(relatedRecords.get(i).getValue(1));
					
					buffer.append(", Barcode : ");
					buffer.append(relatedRecords.get(i).getValue(0));
					
					buffer.append(", ItemStatus : ");
					buffer.append(relatedRecords.get(i).getValue(4));
					
					buffer.append(", ");
					buffer.append(relatedRecords.get(i).getStringNotWantDate());
					
					buffer.append(", ");
					buffer.append(relatedRecords.get(i).getStringLastPickupDate());				

					MenuItem item = new MenuItem(menu, SWT.PUSH);
					item.setText(buffer.toString());
					
					// items ready for pickup can be checked out from the menu
					if (relatedRecords.get(i).getLast_pickup() != null) {
						// The "> " prefix replaces the plain text set above and marks the rows
						// that can be checked out from the menu.
						item.setText("> "+ buffer.toString());
						
						// Copied into a final local so each anonymous listener captures the item
						// id of its own loop iteration.
						final int itemid = relatedRecords.get(i).getItemid();
						 item.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								if (Messenger.ask(reserveTabComposite.getShell(), "Check out this item?") == SWT.YES) {
									MainCircAction.checkout(itemid, reserveTabComposite.getPatronSession(), reserveTabComposite.getShell(), null);
								}
								
							}
							
						});
					}
				}
				// A fresh Menu is built on every menu-detect event and shown at the event's
				// coordinates.
				menu.setLocation(event.x, event.y);
				menu.setVisible(true);
			}
			
		});
	}
	
	/**
	 * place a reservation request for a patron
	 */
	private static void reserve(ReserveAction action, char level, ReserveTabComposite reserveTabComposite) {
		// Starts from a blank record that carries only the level and the patron id. addReserveQ
		// works on this record together with the configured location.
		ReserveRecord returnedRecord = new ReserveRecord();
		returnedRecord.setLevel(level);
		returnedRecord.setPtnid(reserveTabComposite.getPatronSession().getPatronRecord().getPtnid());
		if (action.addReserveQ(returnedRecord, Config.getLocation())) {
			if (DatabaseCommit.finish(true, true)) {	
				// After the commit, the queue is reloaded from the database for the record's level
				// and patron id, passing -1 and false as the other arguments. The session's
				// reserved queues are replaced with that result before the dependent lists are
				// rebuilt.
				ArrayList<ReserveRecord> reserves = ModelDbConnector.retrieveReserveQueue(returnedRecord.getLevel(), returnedRecord.getPtnid(), -1, false);
				reserveTabComposite.getPatronSession().getReservedQueues().clear();
				reserveTabComposite.getPatronSession().getReservedQueues().addAll(reserves);
				
				reserveTabComposite.getPatronSession().refreshReservationList();//refresh all associated lists	
				// Adds one to the patron's current reservation count to match the newly placed
				// entry.
				changeCurReserve(reserveTabComposite.getPatronSession(), 1);
				reserveTabComposite.refresh();
			} else if(!DatabaseCommit.finish(false, true)) {
				Messenger.error(reserveTabComposite.getShell(), "circulation.reservation", CommonMessage.getString("UnexpectedSQLException"));															
			}
		} else if (!DatabaseCommit.finish(false, true)) {
			Messenger.error(reserveTabComposite.getShell(), "circulation.reservation", CommonMessage.getString("UnexpectedSQLException"));						
		}
		// Runs on every path, so patron info is reloaded even when the reservation was not placed.
		PatronSession.refreshPatronInfo();
	}
	
	/**
	 * Adds change to the in-memory cur_reserve only, with no database write. For example, a count
	 * of 3 with change -1 becomes 2, and with +1 becomes 4.
	 */
	private static void changeCurReserve(PatronSessionRecord patronSessionRecord, int change) {
		// adjust # of reservations in patron info
		PatronRecord patron = patronSessionRecord.getPatronRecord();
		patron.setCur_reserve(patron.getCur_reserve() + change);
	}
}
