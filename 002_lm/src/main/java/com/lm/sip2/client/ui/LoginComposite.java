/*
 * Tab that sends a SIP2 login with a user name and a masked password from its fields, both
 * algorithm values and the location from Config. Unlike the other tabs, it does not use
 * SIP2ClientApp.terminalPassword. A non-null LoginResponse is logged and shown in a
 * SIP2MessageResponseDialog. A null one is logged as an invalid login.
 */
package com.lm.sip2.client.ui;

import com.ceridwen.circulation.SIP.messages.LoginResponse;
import com.ceridwen.circulation.SIP.transport.Connection;
import com.lm.common.config.Config;
import com.lm.common.misc.view.swt.LMButton;
import com.lm.common.misc.view.swt.LMLabel;
import com.lm.common.misc.view.swt.LMText;
import com.lm.sip2.client.ClientSocketToServer;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class LoginComposite extends ASIP2Composite {
	
	/**
	 * Log area returned by getTxtStatus, so appendln writes here.
	 */
	private LMText txtStatus;
	private LMText txtBarcode1;
	private LMText txtBarcode2;
	
	public LoginComposite(Composite parent, int style, Connection conn) {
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
		txtBarcode1.setText("sip2");

		// SWT.PASSWORD only masks the display; getText still returns the plain value that is sent
		// to callLogin.
		txtBarcode2 = new LMText(this, SWT.BORDER | SWT.PASSWORD);
		txtBarcode2.onPosition(0,   5,	0, 29,	50,  5,		100, -215); 
		txtBarcode2.setText("YOUR_PASSWORD");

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
				
				String UIDAlgorithm = "";	// default 0 Unencrypted, 1 Encrypted
				String PWDAlgorithm = "";	// default 0 Unencrypted, 1 Encrypted
				
				// Both algorithm strings are passed exactly as set above, and the user field's
				// default "sip2" is sent unless edited.
				LoginResponse loginResponse = ClientSocketToServer.callLogin(ASIP2Composite.conn,UIDAlgorithm,PWDAlgorithm, txtBarcode1.getText(), txtBarcode2.getText(), Config.getLocation());
				if (loginResponse != null){
					appendln(loginResponse.toString());
					SIP2MessageResponseDialog dlg = new SIP2MessageResponseDialog(getShell(), loginResponse);
					dlg.open();
				} else {
					// A null result is reported as an invalid login, quoting only the user field.
					appendln("Not valid login " + txtBarcode1.getText());
				}

			}
		});		
		
	}

	public LMText getTxtStatus() {
		return txtStatus;
	}
	
}
