/*
 * Connects the check-in tab's controls to circulation actions. The check-in button and Enter in
 * the barcode field both look up an item by barcode and check it in with the tab's patron session
 * and backdate. The search button opens an item search dialog instead. The backdate button sets or
 * clears the backdate through a calendar. A table menu-detect event builds a popup for the
 * selected checked-in item. All three check-in paths reset the barcode field afterwards.
 */
package com.lm.circulation.checkin.impl;

import com.lm.circulation.checkin.ui.CheckInItemSearchDialog;
import com.lm.circulation.checkin.ui.CheckinTabComposite;
import com.lm.circulation.checkout.impl.CheckoutEvent;
import com.lm.circulation.common.CirculationMessage;
import com.lm.circulation.common.code.CirculationCodes;
import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.PatronSession;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.circulation.maincirc.impl.MainCircAction;
import com.lm.circulation.reservation.ReserveWorkflow;
import com.lm.circulation.reservation.common.ReserveRecord;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;
import com.lm.common.recordmetadata.SearchRecField;

import java.sql.Timestamp;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class CheckinEvent {
	
	public static void register(final CheckinTabComposite checkinTabComposite)
	{		
		checkinTabComposite.addCheckinSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				
				// An unknown barcode yields null; code -3 is then reported and its message shown,
				// and nothing is checked in.
				ItemTitleRecord item = ModelDbConnector.retrieveItem(checkinTabComposite.getBarcodeText());
				if (item==null) {
					CirculationCodes.report(-3,1);
					Messenger.error(checkinTabComposite.getShell(), "circulation.checkin", CirculationCodes.c12n(CirculationCodes.getMessage(-3)));
				}
				else{					
					MainCircAction.checkin(item.getItemid(), checkinTabComposite.getPatronSession(), checkinTabComposite.getShell(), checkinTabComposite.getBackdate());
				}
				// The barcode is reset after both the error and the check-in, so a failed scan
				// does not linger for the next attempt.
				checkinTabComposite.resertBarcode();
			}
			
		});
		
		checkinTabComposite.addBarcodeEnterListener(new SelectionAdapter(){
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				String barcode = checkinTabComposite.getBarcodeText();
				// Logs the barcode and the current patron's id before the lookup, so failed
				// attempts are recorded too.
				Logger.getLogger(this.getClass()).info("Try check in(tab) '"+barcode+"'"+" p"+checkinTabComposite.getPatronSession().getPatronRecord().getPtnid());
				ItemTitleRecord item = ModelDbConnector.retrieveItem(barcode);
				if (item==null) {
					CirculationCodes.report(-3,1);
					Messenger.error(checkinTabComposite.getShell(), "circulation.checkin", CirculationCodes.c12n(CirculationCodes.getMessage(-3)));
				}
				else{					
					MainCircAction.checkin(item.getItemid(), checkinTabComposite.getPatronSession(), checkinTabComposite.getShell(), checkinTabComposite.getBackdate());
				}
				checkinTabComposite.resertBarcode();
			}			
		});
		
		checkinTabComposite.addSearchSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// No barcode lookup happens here; the typed text seeds the search dialog, and the
				// patron check is done in searchAndCheckin.
				searchAndCheckin(checkinTabComposite.getPatronSession(), checkinTabComposite.getBarcodeText(), checkinTabComposite.getShell(), checkinTabComposite.getBackdate());
				checkinTabComposite.resertBarcode();
			}
		});
		
		checkinTabComposite.addBackdateSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				LmCalendar dialog = new LmCalendar(checkinTabComposite.getShell());
				dialog.setUseLibClose(true);
			    dialog.setLockFuture(true);
			    // Future dates are locked and time entry is off, so only a date up to the system
			    // date can be chosen.
			    dialog.setToday(CircSession.getSystemDate(), -1);
			    dialog.setTimeEnable(false);			    
			  	String result = dialog.open();
			  	// a cancelled or empty selection clears the backdate
			  	Timestamp backdate=null;
			  	// The Timestamp comes from dialog.getDate(); the returned string only signals
			  	// whether a date was picked.
			  	if ((result!=null)&&(result.length()>0)) backdate = new Timestamp(dialog.getDate().getTime());  			  	 
			  	checkinTabComposite.setBackdate(backdate);			
			}
		});
		
		checkinTabComposite.addTableMenuDetectListener(new Listener(){

			public void handleEvent(Event event) {
				
				// -1 means no row is selected; the index goes straight into getCheckInItems, so
				// table rows and that list must share the same order.
				int selection = checkinTabComposite.getSelectedIndex();
				if (selection != -1) {
					final ItemTitleRecord item = checkinTabComposite.getPatronSession().getCheckInItems().get(selection);
					if (item != null) {

						Menu popupMenu = new Menu ( checkinTabComposite.getShell(), SWT.POP_UP );
						MenuItem menuItem = new MenuItem (popupMenu, SWT.PUSH);
						// First entry is an item summary with no listener; the price is formatted
						// by StringOperator.toDecimalString.
						menuItem.setText ("Item Location : "+item.getLocid()+", Call # : "+item.getCall_num()+", Accession : "+item.getAccession()+", Barcode : "+item.getBarcode() +", ItemStatus : "+item.getItem_status()+", Price : "+StringOperator.toDecimalString(item.getPrice(),true)
													);

						menuItem = new MenuItem(popupMenu,SWT.PUSH);
						menuItem.setText("> Check Out this item.");
						menuItem.addSelectionListener(new SelectionAdapter(){

							@Override
							public void widgetSelected(SelectionEvent arg0) {
								// Checkout runs only after a YES answer, and passes null as its
								// last argument.
								int idx = Messenger.ask(checkinTabComposite.getShell(), "Check out this item?");
								if (idx == SWT.YES) {
									MainCircAction.checkout(item.getItemid(), checkinTabComposite.getPatronSession(), checkinTabComposite.getShell(), null);
								}								
							}
							
						});
						
						menuItem = new MenuItem(popupMenu,SWT.PUSH);
						menuItem.setText("View OPAC");
						menuItem.addSelectionListener(new SelectionAdapter()
						{
							@Override
							public void widgetSelected (SelectionEvent e)
							{								
								int bibid = item.getBibid();								
								// The bib id is appended as-is to the configured OPAC preview
								// path, e.g. bibid 42 gives the path followed by "42".
								String url = Config.getOptionOpac().getPathPreview() + bibid;					
								try 
								{
									// rundll32 with url.dll's FileProtocolHandler hands the URL to
									// the Windows default handler; an IOException is only printed
									// to the console, not shown to the user.
									Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
								} 
								catch (java.io.IOException x)
								{
									System.out.println ("Can not open URL");
									x.printStackTrace();
								}
							}
						});
						
						popupMenu.setLocation (event.x, event.y);
						// The menu is shown before the pickup entry below is appended, so that
						// entry is added to a menu that is already visible.
						popupMenu.setVisible (true);
						
						// The pickup entry is added only when the item has a first pickup
						// reservation that is both non-null and not empty.
						final ReserveRecord reserve = ReserveWorkflow.getFirstPickup(item.getItemid());
						if (reserve!=null)
						if (!reserve.isEmpty())
						{
							menuItem = new MenuItem(popupMenu,SWT.PUSH);
							menuItem.setText("> Go to pickup patron.");
							menuItem.addSelectionListener(new SelectionAdapter(){

								@Override
								public void widgetSelected(SelectionEvent arg0) {
									int idx = Messenger.ask(checkinTabComposite.getShell(), "Load pickup patron?");
									if (idx == SWT.YES) {
										// The tab is refreshed before the reserving patron is
										// loaded; the patron info refresh and message popup happen
										// only if loading succeeds.
										checkinTabComposite.refresh();
										if (PatronSession.LoadPatron(reserve.getPtnid())){
						            		PatronSession.refreshPatronInfo();            		
						            		int msg = PatronSession.getSession().getPatronRecord().getPtn_msg();
						            		// -1 means the patron has no message; any other code
						            		// is shown as its PTN_MSG description.
						            		if ((msg!=-1)) {            					
						                		Messenger.info(checkinTabComposite.getShell(),SearchRecField.getInstance().getRecFieldCodeEngDesc('p', "PTN_MSG", String.valueOf(msg)));
						            		}
						            	}
									}								
								}
								
							});
						}							
					}
					
				}

			}
			
		});
	}
	
	/**
	 * Runs only when a patron is loaded, otherwise it shows the no-patron error. The dialog
	 * returns the chosen item id, or -1 when none was chosen; only a real id is checked in, with
	 * the given backdate.
	 */
	private static void searchAndCheckin(PatronSessionRecord patron,String barcode, Shell shell, Timestamp backdate)
    {
        if (!patron.getPatronRecord().isEmpty())
        {
        	CheckInItemSearchDialog dialog = new CheckInItemSearchDialog(shell, barcode, 1);
            int item_id = dialog.open();            
            if (item_id != -1) {
            	// Logged through CheckoutEvent's logger, so these entries appear under that class.
            	Logger.getLogger(CheckoutEvent.class).info("Try check in(search) i"+item_id+" p"+patron.getPatronRecord().getPtnid());
            	MainCircAction.checkin(item_id, patron, shell, backdate);
            }
        }
        else 
        {
        	Messenger.error(shell,CommonMessage.getString("Title.Error"),CirculationMessage.getCommonMessage("Text.nopatron"));
        }

    }

}
