/*
 * Wires the checked-out items tab to its actions by attaching listeners to the given composite, so
 * register is meant to be called once per tab. The renew, claim-returned, change-due-date and
 * lost-item buttons each open a dialog built from the tab's shell and patron session. After that
 * dialog's open() returns, each reloads the patron info and redraws the tab. The check-in button
 * and the right-click menu both turn the selected table row into an item from the session's
 * checked-out list. Both then hand the item's id to MainCircAction.checkin.
 */
package com.lm.circulation.checkedout.impl;

import com.lm.circulation.checkedout.ui.CheckedoutTabComposite;
import com.lm.circulation.checkedout.ui.ClaimReturnedDialog;
import com.lm.circulation.checkedout.ui.LostItemDialog;
import com.lm.circulation.checkedout.ui.RenewalDialog;
import com.lm.circulation.checkout.ui.ChangeDuedateDialog;
import com.lm.circulation.common.impl.PatronSession;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.maincirc.impl.MainCircAction;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.Messenger;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class CheckedoutEvent {
	
	/**
	 * Each listener keeps the composite through the final parameter, so the session it reads is
	 * the one current when the event fires, not when register ran.
	 */
	public static void register(final CheckedoutTabComposite checkedoutTabComposite){
		//Renew Button
		checkedoutTabComposite.addRenewSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				RenewalDialog dlg = new RenewalDialog(checkedoutTabComposite.getShell(),checkedoutTabComposite.getPatronSession());
				dlg.open();
				// Patron info is reloaded before the tab redraws, so the tab shows the counts and
				// items saved by the dialog.
				PatronSession.refreshPatronInfo();
				checkedoutTabComposite.refresh();
			}
		});
		checkedoutTabComposite.addClaimeReturnedSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				ClaimReturnedDialog dialog = new ClaimReturnedDialog(checkedoutTabComposite.getShell(),checkedoutTabComposite.getPatronSession());
				dialog.open();
				PatronSession.refreshPatronInfo();
				checkedoutTabComposite.refresh();
			}
		});
		//Change Duedate Button
		checkedoutTabComposite.addChangeDuedateSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				ChangeDuedateDialog dialog = new ChangeDuedateDialog(checkedoutTabComposite.getShell(),checkedoutTabComposite.getPatronSession());
				dialog.open();
				PatronSession.refreshPatronInfo();
				checkedoutTabComposite.refresh();
			}
		});
		//Lost Item Button
		checkedoutTabComposite.addLostItemsSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				LostItemDialog dialog = new LostItemDialog(checkedoutTabComposite.getShell(),checkedoutTabComposite.getPatronSession());
				dialog.open();
				PatronSession.refreshPatronInfo();
				checkedoutTabComposite.refresh();
			}
		});
		//Check in button
		checkedoutTabComposite.addCheckinSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				int selection=checkedoutTabComposite.getSelectedIndex();
				// A result of -1 means no row is selected. Any other index is used directly as a
				// position in getCheckedOutItems(), so the table rows and that list must be in the
				// same order.
				if(selection == -1) return;
				ItemTitleRecord item = checkedoutTabComposite.getPatronSession().getCheckedOutItems().get(selection);
				MainCircAction.checkin(item.getItemid(),checkedoutTabComposite.getPatronSession(),checkedoutTabComposite.getShell(),null);
			
			}
		});
		//Table Right Click Menu
		checkedoutTabComposite.addTableMenuDetectListener(new Listener(){
			// One listener instance serves every right-click, so this field holds the menu from
			// the previous click between events.
			private Menu menu;
			public void handleEvent(Event event) {
				int selection=checkedoutTabComposite.getSelectedIndex();
				if(selection == -1) return;
				final ItemTitleRecord item = checkedoutTabComposite.getPatronSession().getCheckedOutItems().get(selection);
				// The old popup is disposed before a new one is built, since each right-click
				// creates a fresh Menu and SWT widgets hold native resources until disposed.
				if(menu != null && !menu.isDisposed()) menu.dispose();
				menu = new Menu(checkedoutTabComposite.getShell(), SWT.POP_UP);
				// This first entry only shows item details and has no selection listener, so
				// choosing it does nothing.
				MenuItem menuInfo = new MenuItem(menu, SWT.POP_UP);
				menuInfo.setText(new StringBuilder().append("Item Location : ").append(item.getLocid())
					.append(", Call # : ").append(item.getCall_num()).append(", Accession : ").append(item.getAccession())
					.append(", Barcode : ").append(item.getBarcode()).append(", ItemStatus : ").append(item.getItem_status())
					.append(", Price : ").append(StringOperator.toDecimalString(item.getPrice(),true)).toString());
				MenuItem menuCheckin = new MenuItem(menu, SWT.POP_UP);
				menuCheckin.setText("> Check In this item");
				menuCheckin.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e) {
						// The check-in runs only when the user answers SWT.YES; any other answer
						// closes the menu with no change.
						int answer = Messenger.ask(checkedoutTabComposite.getShell(), "Check in this item?");
						if(answer == SWT.YES){
							Logger.getLogger(CheckedoutEvent.class).info(new StringBuilder().append("Try check in (right-click) i").append(item.getItemid()).toString());
							MainCircAction.checkin(item.getItemid(),checkedoutTabComposite.getPatronSession(),checkedoutTabComposite.getShell(),null);
						}
					}
				});
				MenuItem menuView = new MenuItem(menu, SWT.POP_UP);
				menuView.setText("View OPAC");
				menuView.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						int recordId = item.getBibid();
						// The link is the configured OPAC preview path followed by the bib id,
						// with no separator added. For example, a prefix P and bibid 42 give P42.
						String url = new StringBuilder().append(
								Config.getOptionOpac().getPathPreview()).append(
								recordId).toString();
						try {
							// Passing the URL to rundll32 url.dll,FileProtocolHandler asks Windows
							// to open it with its default handler.
							Runtime.getRuntime().exec(
									new StringBuilder().append(
											"rundll32 url.dll,FileProtocolHandler ")
											.append(url).toString());
						} catch (IOException e1) {
							// A failure to start the process is only logged, and the user sees no
							// message.
							Logger.getLogger(CheckedoutEvent.class).error("Can not open URL", e1);
						}
					}
				});
				// The popup is placed at the coordinates carried by the menu-detect event.
				menu.setLocation(event.x, event.y);
				menu.setVisible(true);
			}
		});
	}
}
