/*
 * Tab that sends a SIP2 checkout with the two editable field values and the terminal password from
 * SIP2ClientApp over the shared connection. A non-null response goes to the log and to a
 * SIP2MessageResponseDialog. A null one is logged as no timely response, quoting only the first
 * field.
 */
package com.lm.sip2.client.ui;

import com.ceridwen.circulation.SIP.messages.CheckOutResponse;
import com.ceridwen.circulation.SIP.transport.Connection;
import com.lm.common.misc.view.swt.LMButton;
import com.lm.common.misc.view.swt.LMLabel;
import com.lm.common.misc.view.swt.LMText;
import com.lm.sip2.client.ClientSocketToServer;
import com.lm.sip2.client.SIP2ClientApp;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class CheckoutInfoComposite extends ASIP2Composite {
	/**
	 * Log area returned by getTxtStatus, so appendln from ASIP2Composite writes here.
	 */
	private LMText txtStatus;
	private LMText txtBarcode1;
	private LMText txtBarcode2;
	
	public CheckoutInfoComposite(Composite parent, int style, Connection conn) {
		super(parent, style, conn);
		this.setLayout(new FormLayout());

		LMButton btnSend  = new LMButton(this, SWT.FLAT, "Send", null);
		btnSend.onPosition(  0, 5, 0, 29, 100,  -100, 100, -5); 

		LMButton btnClear  = new LMButton(this, SWT.FLAT, "Clear", null);
		btnClear.attachLeftOf(btnSend, 0, 0, -105, -5);
		
		LMLabel lblBarcode = new LMLabel(this, SWT.NONE, "Patron/Item");
		lblBarcode.onPosition(  0, 7, 0, 29,	0, 5, 	0, 85); 
		
		txtBarcode1 = new LMText(this, SWT.BORDER);
		txtBarcode1.onPosition(0,   5,	0, 29,	0,   90,	50, 0);  
		// Same default as the fee-paid tab's second field.
		txtBarcode1.setText("25801025540784");

		txtBarcode2 = new LMText(this, SWT.BORDER);
		txtBarcode2.onPosition(0,   5,	0, 29,	50,  5,		100, -215); 
		// Same default as the check-in tab's first field.
		txtBarcode2.setText("35301320781033");

		txtStatus = new LMText(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		txtStatus.attachDetailedBottomOf(txtBarcode1, 0, 5, null, 100, -5, null, 0, 5, null, 100, -5);

		btnClear.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Clear resets the log to a single timestamp line rather than emptying it.
				txtStatus.setText(new Date() + "\n");
			}
		});		

		btnSend.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// With the defaults this calls callCheckout(conn, "25801025540784",
				// "35301320781033", terminalPassword); both fields are passed unchecked, even when
				// empty.
				CheckOutResponse checkoutResponse =  ClientSocketToServer.callCheckout(ASIP2Composite.conn, txtBarcode1.getText(), txtBarcode2.getText(), SIP2ClientApp.terminalPassword);
				if(checkoutResponse != null) {
					appendln(checkoutResponse.toString());
					SIP2MessageResponseDialog dlg = new SIP2MessageResponseDialog(getShell(), checkoutResponse);
					dlg.open();
				} else {
					appendln("No response in time for Checkout Item " + txtBarcode1.getText());
				}
			}
		});	

	}

	public LMText getTxtStatus() {
		return txtStatus;
	}
	
}
