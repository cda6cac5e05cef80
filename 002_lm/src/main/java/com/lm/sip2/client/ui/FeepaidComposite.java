/*
 * Tab that sends a SIP2 fee-paid request over the shared connection, always as an overdue fee paid
 * in cash. It sends the two field values, the terminal password from SIP2ClientApp and the fixed
 * text "PatronPassword". A non-null response is logged and shown in a SIP2MessageResponseDialog. A
 * null one is logged with both field values.
 */
package com.lm.sip2.client.ui;

import com.ceridwen.circulation.SIP.messages.FeePaidResponse;
import com.ceridwen.circulation.SIP.transport.Connection;
import com.ceridwen.circulation.SIP.types.enumerations.FeeType;
import com.ceridwen.circulation.SIP.types.enumerations.PaymentType;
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

public class FeepaidComposite extends ASIP2Composite {
	
	/**
	 * Log area returned by getTxtStatus, so appendln writes here.
	 */
	private LMText txtStatus;
	private LMText txtBarcode1;
	private LMText txtBarcode2;
	
	public FeepaidComposite(Composite parent, int style, Connection conn) {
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
		// This default "1.00" is passed as the fourth argument of callFeepaid.
		txtBarcode1.setText("1.00");

		txtBarcode2 = new LMText(this, SWT.BORDER);
		txtBarcode2.onPosition(0,   5,	0, 29,	50,  5,		100, -215); 
		// Same default as the checkout tab's first field.
		txtBarcode2.setText("25801025540784");

		txtStatus = new LMText(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		txtStatus.attachDetailedBottomOf(txtBarcode1, 0, 5, null, 100, -5, null, 0, 5, null, 100, -5);

		btnClear.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Clear resets the log to a single timestamp line.
				txtStatus.setText(new Date() + "\n");
			}
		});		

		btnSend.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The fee and payment types are fixed here, not chosen in the UI; with the
				// defaults the call is callFeepaid(conn, OVERDUE, CASH, "1.00", "25801025540784",
				// terminalPassword, "PatronPassword").
				FeePaidResponse feepaidResponse = ClientSocketToServer.callFeepaid(	ASIP2Composite.conn, FeeType.OVERDUE, 
					PaymentType.CASH, txtBarcode1.getText(), txtBarcode2.getText(), 
					SIP2ClientApp.terminalPassword, "PatronPassword");
				if(feepaidResponse != null) {
					appendln(feepaidResponse.toString());
					SIP2MessageResponseDialog dlg = new SIP2MessageResponseDialog( getShell(), feepaidResponse);
					dlg.open();
				} else {
					// Both fields are joined with a slash, giving "1.00/25801025540784" for the
					// defaults.
					appendln("No response in time for Feepaid " + txtBarcode1.getText() + "/" +  txtBarcode2.getText());
				}					
			}
		});		
		
	}

	public LMText getTxtStatus() {
		return txtStatus;
	}
	
	
}
