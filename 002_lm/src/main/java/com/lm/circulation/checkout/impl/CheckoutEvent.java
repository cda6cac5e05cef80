/*
 * Wires the checkout tab's controls to checkout actions. It offers three ways to check out: the
 * checkout button and Enter in the barcode field look up an item by exact barcode, and the search
 * button opens a search dialog to pick one. Each path ends in MainCircAction.checkout with the
 * composite's patron session, shell and due date, then clears the barcode field. A right-click
 * menu on the checked-out table shows item details, offers a confirmed check-in and opens the
 * item's OPAC page.
 */
package com.lm.circulation.checkout.impl;

import com.lm.circulation.checkout.ui.CheckOutItemSearchDialog;
import com.lm.circulation.checkout.ui.CheckoutTabComposite;
import com.lm.circulation.common.CirculationMessage;
import com.lm.circulation.common.code.CirculationCodes;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.circulation.maincirc.impl.MainCircAction;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.Messenger;

import java.io.IOException;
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

public class CheckoutEvent {

	/**
	 * Holds only static members and cannot be instantiated.
	 */
	private CheckoutEvent() {
	}

	public static void register(final CheckoutTabComposite checkoutTabComposite) {

		checkoutTabComposite.addCheckoutSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A barcode with no matching item gives null, which reports code -3 and shows its
				// message instead of checking out.
				ItemTitleRecord item = ModelDbConnector.retrieveItem(checkoutTabComposite.getBarcodeText());
				if (item == null) {
					CirculationCodes.report(-3, 0);
					Messenger.error(checkoutTabComposite.getShell(), "circulation.checkout",
							CirculationCodes.c12n(CirculationCodes.getMessage(-3)));
				} else {
					MainCircAction.checkout(item.getItemid(), checkoutTabComposite.getPatronSession(),
							checkoutTabComposite.getShell(), checkoutTabComposite.getDuedate());
				}
				// The field is cleared whether or not the checkout happened, ready for the next
				// scan.
				checkoutTabComposite.resetBarcode();
			}
		});

		checkoutTabComposite.addSearchSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The typed text becomes the search string, so a partial barcode or title can be
				// completed in the dialog.
				searchAndCheckout(checkoutTabComposite.getPatronSession(), checkoutTabComposite.getBarcodeText(),
						checkoutTabComposite.getShell(), checkoutTabComposite.getDuedate());
				checkoutTabComposite.resetBarcode();
			}
		});

		checkoutTabComposite.addBarcodeEnterListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				String barcode = checkoutTabComposite.getBarcodeText();
				// The log line reads the patron id before the lookup, so this path expects a
				// patron record to be present in the session.
				Logger.getLogger(this.getClass())
						.info("Try check out(tab) '" + barcode + "'" + " p"
								+ checkoutTabComposite.getPatronSession().getPatronRecord().getPtnid());
				ItemTitleRecord item = ModelDbConnector.retrieveItem(barcode);
				if (item == null) {
					CirculationCodes.report(-3, 0);
					Messenger.error(checkoutTabComposite.getShell(), "circulation.checkout",
							CirculationCodes.c12n(CirculationCodes.getMessage(-3)));
				} else {
					MainCircAction.checkout(item.getItemid(), checkoutTabComposite.getPatronSession(),
							checkoutTabComposite.getShell(), checkoutTabComposite.getDuedate());
				}
				checkoutTabComposite.resetBarcode();
			}
		});

		checkoutTabComposite.addTableMenuDetectListener(new Listener() {
			public void handleEvent(Event event) {
				int selection = checkoutTabComposite.getSelectedIndex();
				// A value of -1 means no row is selected, and then no menu is built.
				if (selection != -1) {
					// The table index is used directly as an index into the session's checked-out
					// list, so table rows must stay in that list's order.
					final ItemTitleRecord item = checkoutTabComposite.getPatronSession().getCheckOutItems().get(selection);
					Menu menu = new Menu(checkoutTabComposite.getShell(), SWT.POP_UP);
					MenuItem menuInfo = new MenuItem(menu, SWT.PUSH);
					menuInfo.setText("Item Location : " + item.getLocid() 
							+ ", Call # : "	+ item.getCall_num() 
							+ ", Accession : " + item.getAccession()
							+ ", Barcode : " + item.getBarcode() 
							+ ", ItemStatus : " + item.getItem_status()
							+ ", Price : " + StringOperator.toDecimalString(item.getPrice(), true));
					// Check-in runs only after the user answers yes; null is passed as the fourth
					// argument.
					MenuItem menuCheckin = new MenuItem(menu, SWT.PUSH);
					menuCheckin.setText("> Check In this item");
					menuCheckin.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							if (Messenger
									.ask(checkoutTabComposite.getShell(), "Check in this item?") == SWT.YES)
								MainCircAction.checkin(item.getItemid(),
										checkoutTabComposite.getPatronSession(),
										checkoutTabComposite.getShell(), null);
						}
					});
					MenuItem menuView = new MenuItem(menu, SWT.PUSH);
					menuView.setText("View OPAC");
					menuView.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							// The OPAC address is the configured preview path with the
							// bibliographic id appended, for example a path ending in "=" plus id
							// 42 ends in "=42".
							int recordId = item.getBibid();
							String url = Config.getOptionOpac()
									.getPathPreview() + recordId;
							try {
								// The URL is handed to the Windows url.dll handler, so this menu
								// item relies on a Windows host. A launch failure is only printed
								// to the console.
								Runtime.getRuntime().exec(
										"rundll32 url.dll,FileProtocolHandler "
												+ url);
							} catch (IOException e1) {
								System.out.println("Can not open URL");
								e1.printStackTrace();
							}
						}
					});
					// The menu opens at the position carried by the menu-detect event.
					menu.setLocation(event.x, event.y);
					menu.setVisible(true);
				}
			}
		});
	}
	
	private static void searchAndCheckout(PatronSessionRecord patronSession, String searchString, Shell parent, Timestamp duedate) {
		// Searching requires a loaded patron; with an empty patron record only the "no patron"
		// message is shown.
		if (!patronSession.getPatronRecord().isEmpty()) {
			CheckOutItemSearchDialog dialog = new CheckOutItemSearchDialog(parent, searchString);
			// The dialog returns -1 when no item was chosen, and then no checkout is attempted.
			final int itemid = dialog.open();
			if (itemid != -1) {
				Logger.getLogger(CheckoutEvent.class)
				.info("Try check out(search) i" + itemid + " p"
						+ patronSession.getPatronRecord().getPtnid());
				MainCircAction.checkout(itemid, patronSession, parent, duedate);
			}
		} else
			Messenger.error(parent, "circulation.checkout", CirculationMessage.getCommonMessage("Text.nopatron"));

	}

}
