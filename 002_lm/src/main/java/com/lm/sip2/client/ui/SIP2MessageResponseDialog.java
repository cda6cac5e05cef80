/*
 * Shows any SIP message in a modal, resizable dialog holding one read-only text area. The
 * constructor only stores the message and sets the title. open() builds the shell through
 * createContents, applies shared GUI settings, centres it and runs a nested event loop until the
 * shell is disposed. createContents picks one formatting branch by the message's runtime type,
 * across seven response classes. Any other Message subclass gets an empty text area under the same
 * title.
 */
package com.lm.sip2.client.ui;

import com.ceridwen.circulation.SIP.messages.ACSStatus;
import com.ceridwen.circulation.SIP.messages.CheckInResponse;
import com.ceridwen.circulation.SIP.messages.CheckOutResponse;
import com.ceridwen.circulation.SIP.messages.FeePaidResponse;
import com.ceridwen.circulation.SIP.messages.ItemInformationResponse;
import com.ceridwen.circulation.SIP.messages.LoginResponse;
import com.ceridwen.circulation.SIP.messages.Message;
import com.ceridwen.circulation.SIP.messages.PatronInformationResponse;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.view.swt.LMText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SIP2MessageResponseDialog extends Dialog {

	/**
	 * Holds the message passed to the constructor; open() returns this same object unchanged, not
	 * a user choice.
	 */
	protected Message result;
	/**
	 * Stays null until open() calls createContents, so nothing may use it before open().
	 */
	protected Shell shell;

	public SIP2MessageResponseDialog(Shell parent, Message message) {
		super(parent, SWT.BORDER | SWT.RESIZE | SWT.TITLE | SWT.CLOSE | SWT.APPLICATION_MODAL);
		// getClass().getName() gives the fully qualified class name, so the title includes the
		// package. A null message throws NullPointerException here.
		setText("SIP2 Reponse Dialog : " + message.getClass().getName());

		result = message;
	}

	public Object open() {

		// The shell must exist before the configuration and centring calls below, which both take
		// it as an argument.
		createContents();

		ConfigGui.setControlProperties(shell);
		// Centring runs after createContents has sized the shell to 600 by 500, so that size is
		// the one placed on screen unless ConfigGui changed it.
		DialogOperator.setCenterOnDisplay(shell);

		shell.open();
		shell.layout();

		Display display = getParent().getDisplay();

		// Keeps the caller blocked while dispatching UI events. It sleeps when the queue is empty
		// and exits only once the user closes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		// Each call to open() creates a fresh shell, so reopening the same dialog rebuilds its
		// contents from result.
		return result;
	}

	private void createContents() {
		// The shell takes the style bits given to the Dialog constructor, which include
		// APPLICATION_MODAL.
		shell = new Shell(getParent(), getStyle());

		shell.setSize(600, 500);
		shell.setText(getText());
		shell.setLayout(new FormLayout());

		LMText txtResponse = new LMText(shell, SWT.BORDER | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.READ_ONLY);
		txtResponse.onPosition(0, 5, 100, -5, 0, 5, 100, -5);

		// The instanceof tests run in order and only the first match formats anything; a type in
		// none of them leaves the text area blank.
		if (result instanceof PatronInformationResponse) {
			PatronInformationResponse response = (PatronInformationResponse) result;

			txtResponse.setText("Patron Information");
			// This branch concatenates the transaction date as is, while the other branches format
			// theirs through DateOperator.toDateTimeString.
			txtResponse.append("\nTransaction Date : " + response.getTransactionDate());
			txtResponse.append("\nPatron Identifier : " + response.getPatronIdentifier());
			txtResponse.append("\nName : " + response.getPersonalName());
			txtResponse.append("\nAddress : " + response.getHomeAddress());
			txtResponse.append("\nPhone : " + response.getHomePhoneNumber());
			// The baht sign is appended to whatever getFeeAmount returns; no rounding or
			// formatting is applied.
			txtResponse.append("\nFee : " + response.getFeeAmount() + "฿");
			txtResponse.append("\nStatus : " + response.getPatronStatus());

			// The count line comes from the response's count field, and the listing below it only
			// from the array. With a count of 2 and a null array, "Charge item : 2" prints with no
			// items under it.
			txtResponse.append("\n\nCharge item : " + response.getChargedItemsCount());
			if (response.getChargedItemsCount() > 0) {
				String[] chargedItems = response.getChargedItems();
				if (chargedItems != null) {
					for (int i = 0; i < chargedItems.length; i++) {
						txtResponse.append("\n\t*" + chargedItems[i]);
					}
				}
			}

			txtResponse.append("\n\nOverdue item : " + response.getOverdueItemsCount());
			if (response.getOverdueItemsCount() > 0) {
				String[] overdueItems = response.getOverdueItems();
				if (overdueItems != null) {
					for (int i = 0; i < overdueItems.length; i++) {
						txtResponse.append("\n\t*" + overdueItems[i]);
					}
				}
			}

			txtResponse.append("\n\nHold item : " + response.getHoldItemsCount());
			if (response.getHoldItemsCount() > 0) {
				String[] holdItems = response.getHoldItems();
				if (holdItems != null) {
					for (int i = 0; i < holdItems.length; i++) {
						txtResponse.append("\n\t*" + holdItems[i]);
					}
				}
			}

			txtResponse.append("\n\nUn-Hold item : " + response.getUnavailableHoldsCount());
			if (response.getUnavailableHoldsCount() > 0) {
				String[] unholdItems = response.getUnavailableHoldItems();
				if (unholdItems != null) {
					for (int i = 0; i < unholdItems.length; i++) {
						txtResponse.append("\n\t*" + unholdItems[i]);
					}
				}
			}

			txtResponse.append("\n\nFine item : " + response.getFineItemsCount());
			if (response.getFineItemsCount() > 0) {
				String[] fineItems = response.getFineItems();
				if (fineItems != null) {
					for (int i = 0; i < fineItems.length; i++) {
						txtResponse.append("\n\t*" + fineItems[i]);
					}
				}
			}

			// No blank line separates this from the last list, unlike the item sections above.
			txtResponse.append("\nScreen Message : " + response.getScreenMessage());
			txtResponse.append("\nPrintLine : " + response.getPrintLine());
		}

		else if (result instanceof ItemInformationResponse) {
			ItemInformationResponse response = (ItemInformationResponse) result;

			txtResponse.setText("Item Information");

			// These three getters are dereferenced without a null test, so they must be set. Due
			// date and hold pickup date are checked first and are skipped when null.
			txtResponse.append("\nCirculation Status(2) : " + response.getCirculationStatus().getCode());
			txtResponse.append("\nSecurity Marker(2) : " + response.getSecurityMarker().getCode());
			txtResponse.append("\nFee Type(2) : " + response.getFeeType().getCode());

			txtResponse.append("\nTransaction Date : " + DateOperator.toDateTimeString(response.getTransactionDate()));
			if (response.getDueDate() != null) {
				txtResponse.append("\nDue Date : " + response.getDueDate());
			}

			if (response.getHoldPickupDate() != null) {
				txtResponse.append("\nHold Pickup Date : " + response.getHoldPickupDate());
			}

			txtResponse.append("\nItem Identifier : " + response.getItemIdentifier());
			txtResponse.append("\nTitle Identifier : " + response.getTitleIdentifier());
			txtResponse.append("\nScreen Message : " + response.getScreenMessage());
			txtResponse.append("\nPrintLine : " + response.getPrintLine());
		}

		else if (result instanceof LoginResponse) {
			LoginResponse response = (LoginResponse) result;

			// Login shows only its OK flag.
			txtResponse.setText("Login");
			txtResponse.append("\nOK : " + response.isOk());
		}

		else if (result instanceof CheckOutResponse) {
			CheckOutResponse response = (CheckOutResponse) result;

			txtResponse.setText("CheckOut");
			txtResponse.append("\nOK : " + response.isOk());
			txtResponse.append("\nRenewalOk : " + response.isRenewalOk());
			txtResponse.append("\nMagneticMedia : " + response.isMagneticMedia());
			txtResponse.append("\nDesensitize : " + response.isDesensitize());
			txtResponse.append("\nTransaction Date : " + DateOperator.toDateTimeString(response.getTransactionDate()));
			txtResponse.append("\nInstitution Id : " + response.getInstitutionId());
			txtResponse.append("\nPatron Identifier : " + response.getPatronIdentifier());
			txtResponse.append("\nItem Identifier : " + response.getItemIdentifier());
			txtResponse.append("\nTitle Identifier : " + response.getTitleIdentifier());
			// The due date is printed even when null, which shows as "null" in the text.
			txtResponse.append("\nDue Date : " + response.getDueDate());
			txtResponse.append("\nMediaType : " + response.getMediaType());
			txtResponse.append("\nScreen Message : " + response.getScreenMessage());
		}

		else if (result instanceof CheckInResponse) {
			CheckInResponse response = (CheckInResponse) result;

			txtResponse.setText("CheckIn");
			txtResponse.append("\nOK : " + response.isOk());
			txtResponse.append("\nResensitize : " + response.isResensitize());
			txtResponse.append("\nMagneticMedia : " + response.isMagneticMedia());
			txtResponse.append("\nAlert : " + response.isAlert());
			txtResponse.append("\nTransaction Date : " + DateOperator.toDateTimeString(response.getTransactionDate()));
			txtResponse.append("\nInstitution Id : " + response.getInstitutionId());
			txtResponse.append("\nItem Identifier : " + response.getItemIdentifier());
			txtResponse.append("\nPermanent Location : " + response.getPermanentLocation());
			txtResponse.append("\nTitle Identifier : " + response.getTitleIdentifier());
			txtResponse.append("\nPatron Identifier : " + response.getPatronIdentifier());
			txtResponse.append("\nMediaType : " + response.getMediaType());
			txtResponse.append("\nScreen Message : " + response.getScreenMessage());
		}

		else if (result instanceof FeePaidResponse) {
			FeePaidResponse response = (FeePaidResponse) result;

			txtResponse.setText("FeePaid");
			txtResponse.append("\nPaymentAccepted : " + response.isPaymentAccepted());
			txtResponse.append("\nTransaction Date : " + DateOperator.toDateTimeString(response.getTransactionDate()));
			txtResponse.append("\nInstitution Id : " + response.getInstitutionId());
			txtResponse.append("\nPatron Identifier : " + response.getPatronIdentifier());
			txtResponse.append("\nScreen Message : " + response.getScreenMessage());
		}

		else if (result instanceof ACSStatus) {
			ACSStatus response = (ACSStatus) result;

			txtResponse.setText("ACSStatus");
			txtResponse.append("\nOnline Status : " + response.isOnlineStatus());
			txtResponse.append("\nCheckInOk : " + response.isCheckInOk());
			txtResponse.append("\nCheckOutOk : " + response.isCheckOutOk());
			txtResponse.append("\nACSRenewalPolicy : " + response.isACSRenewalPolicy());
			txtResponse.append("\nStatusUpdateOk : " + response.isStatusUpdateOk());
			txtResponse.append("\nOfflineOk : " + response.isOfflineOk());
			txtResponse.append("\nTimeoutPeriod : " + response.getTimeoutPeriod());
			txtResponse.append("\nRetriesAllowed : " + response.getRetriesAllowed());
			txtResponse.append("\nDateTimeSync : " + DateOperator.toDateTimeString(response.getDateTimeSync()));
			txtResponse.append("\nProtocolVersion : " + response.getProtocolVersion());
			txtResponse.append("\nInstitution Id : " + response.getInstitutionId());
			txtResponse.append("\nLibraryName : " + response.getLibraryName());
			// The labels below are printed in a fixed reading order, not by position.
			// PATRON_STATUS_REQUEST at position 0, for example, comes near the end, so a label
			// must stay on the same line as its own index.
			txtResponse.append("\nSupportedMessages : " + response.getSupportedMessages().toString());

			// one line per position of the supported messages field
			txtResponse.append("\n\tSC_ACS_STATUS : " + response.getSupportedMessages().isSet(4));
			txtResponse.append("\n\tLOGIN : " + response.getSupportedMessages().isSet(6));
			txtResponse.append("\n\tCHECK_OUT : " + response.getSupportedMessages().isSet(1));
			txtResponse.append("\n\tCHECK_IN : " + response.getSupportedMessages().isSet(2));
			txtResponse.append("\n\tITEM_INFORMATION : " + response.getSupportedMessages().isSet(10));
			txtResponse.append("\n\tPATRON_INFORMATION : " + response.getSupportedMessages().isSet(7));
			txtResponse.append("\n\tFEE_PAID : " + response.getSupportedMessages().isSet(9));
			txtResponse.append("\n\tEND_PATRON_SESSION : " + response.getSupportedMessages().isSet(8));
			txtResponse.append("\n\tHOLD : " + response.getSupportedMessages().isSet(13));
			txtResponse.append("\n\tITEM_STATUS_UPDATE : " + response.getSupportedMessages().isSet(11));
			txtResponse.append("\n\tBLOCK_PATRON : " + response.getSupportedMessages().isSet(3));
			txtResponse.append("\n\tPATRON_ENABLE : " + response.getSupportedMessages().isSet(12));
			txtResponse.append("\n\tPATRON_STATUS_REQUEST : " + response.getSupportedMessages().isSet(0));
			txtResponse.append("\n\tRENEW : " + response.getSupportedMessages().isSet(14));
			txtResponse.append("\n\tRENEW_ALL : " + response.getSupportedMessages().isSet(15));
			txtResponse.append("\n\tREQUEST_SC_ACS_RESEND : " + response.getSupportedMessages().isSet(5));

			// Only ACSStatus and the patron branch end on a screen message line with no print line
			// after it in this branch.
			txtResponse.append("\nScreen Message : " + response.getScreenMessage());
		}
	}
}
