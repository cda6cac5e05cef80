/*
 * Tab that sends a SIP2 check-in for the value in the first field, with the configured branch as
 * the second value and the terminal password from SIP2ClientApp. A non-null response is appended
 * to the log and shown in a SIP2MessageResponseDialog. A null one is logged as no timely response.
 */
package com.lm.sip2.client.ui;

import com.ceridwen.circulation.SIP.messages.CheckInResponse;
import com.ceridwen.circulation.SIP.transport.Connection;
import com.lm.common.config.Config;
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

public class CheckinComposite extends ASIP2Composite {
	
	/**
	 * Log area returned by getTxtStatus, so appendln writes here.
	 */
	private LMText txtStatus;
	private LMText txtBarcode1;
	private LMText txtBarcode2;
	
	public CheckinComposite(Composite parent, int style, Connection conn) {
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
		// Editable default; it is the same value the checkout tab prefills as its second field.
		txtBarcode1.setText("35301320781033");

		// Read-only, so the Config.getBranch value set below is what every Send passes.
		txtBarcode2 = new LMText(this, SWT.BORDER | SWT.READ_ONLY);
		txtBarcode2.onPosition(0,   5,	0, 29,	50,  5,		100, -215); 
		
		txtBarcode2.setText(Config.getBranch());

		txtStatus = new LMText(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		txtStatus.attachDetailedBottomOf(txtBarcode1, 0, 5, null, 100, -5, null, 0, 5, null, 100, -5);

		btnClear.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Clear replaces the whole log with a single timestamp line rather than emptying
				// it.
				txtStatus.setText(new Date() + "\n");
			}
		});		

		btnSend.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Fields are read at click time and sent over the connection shared through
				// ASIP2Composite; with the defaults this calls callCheckin(conn, "35301320781033",
				// branch, terminalPassword).
				CheckInResponse checkinResponse = ClientSocketToServer.callCheckin(ASIP2Composite.conn, txtBarcode1.getText(), txtBarcode2.getText(), SIP2ClientApp.terminalPassword);
				if(checkinResponse != null){
					appendln(checkinResponse.toString());
					SIP2MessageResponseDialog dlg = new SIP2MessageResponseDialog(getShell(), checkinResponse);
					dlg.open();
				} else {
					appendln("No response in time for Checkin Item : " + txtBarcode1.getText());
				}
			}
		});			
		
	}

	public LMText getTxtStatus() {
		return txtStatus;
	}
	
	
}
