/*
 * Tab that asks for SIP2 item information on one barcode over the shared connection, using the
 * terminal password from SIP2ClientApp. A non-null response is logged and shown in a
 * SIP2MessageResponseDialog. A null one is logged as a no-response line quoting the barcode.
 */
package com.lm.sip2.client.ui;

import com.ceridwen.circulation.SIP.messages.ItemInformationResponse;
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

public class ItemInfoComposite extends ASIP2Composite {
	
	/**
	 * Log area returned by getTxtStatus, so appendln writes here.
	 */
	private LMText txtStatus;
	private LMText txtBarcode;
	
	public ItemInfoComposite(Composite parent, int style, Connection conn) {
		super(parent, style, conn);
		this.setLayout(new FormLayout());

		LMButton btnSend  = new LMButton(this, SWT.FLAT, "Send", null);
		btnSend.onPosition(  0, 5, 0, 29, 100,  -100, 100, -5); 

		LMButton btnClear  = new LMButton(this, SWT.FLAT, "Clear", null);
		btnClear.attachLeftOf(btnSend, 0, 0, -105, -5);
		
		LMLabel lblBarcode = new LMLabel(this, SWT.NONE, "Barcode");
		lblBarcode.onPosition(  0, 7, 0, 29,	0, 5, 	0, 85); 
		
		txtBarcode = new LMText(this, SWT.BORDER);
		// Unlike the other tabs' fields, this one gets no default text, so a Send before typing
		// passes an empty string.
		txtBarcode.onPosition(0,   5,	0, 29,	0,   90,	100, -215);  

		txtStatus = new LMText(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		txtStatus.attachDetailedBottomOf(txtBarcode, 0, 5, null, 100, -5, null, 0, 5, null, 100, -5);

		btnClear.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Clear resets the log to a single timestamp line.
				txtStatus.setText(new Date() + "\n");
			}
		});		

		btnSend.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The field is read at click time and passed as is; nothing checks it before
				// sending.
				ItemInformationResponse itemInformation = ClientSocketToServer.callItemInformation(	ASIP2Composite.conn, txtBarcode.getText(), SIP2ClientApp.terminalPassword);
				if(itemInformation != null) {
					appendln(itemInformation.toString());
					SIP2MessageResponseDialog dlg = new SIP2MessageResponseDialog( getShell(), itemInformation);
					dlg.open();
				} else {
					appendln("No response in time for Item info : " + txtBarcode.getText());
				}

			}
		});		
		
	}

	public LMText getTxtStatus() {
		return txtStatus;
	}
	
	
}
