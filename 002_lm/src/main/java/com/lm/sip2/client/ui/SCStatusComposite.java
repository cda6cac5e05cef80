/*
 * Builds a panel that asks the server for its ACS status. Check sends a fixed SC status request
 * through ClientSocketToServer over the shared ASIP2Composite connection. It logs the reply and
 * whether check out is supported, then shows the reply in a modal SIP2MessageResponseDialog. Clear
 * resets the status area to a single timestamp line.
 */
package com.lm.sip2.client.ui;

import com.ceridwen.circulation.SIP.messages.ACSStatus;
import com.ceridwen.circulation.SIP.transport.Connection;
import com.ceridwen.circulation.SIP.types.enumerations.ProtocolVersion;
import com.ceridwen.circulation.SIP.types.enumerations.StatusCode;
import com.lm.common.misc.view.swt.LMButton;
import com.lm.common.misc.view.swt.LMLabel;
import com.lm.common.misc.view.swt.LMText;
import com.lm.sip2.client.ClientSocketToServer;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class SCStatusComposite extends ASIP2Composite {
	private LMText txtStatus;

	public SCStatusComposite(Composite parent, int style, Connection conn) {
		super(parent, style, conn);

		LMButton btnSend = new LMButton(this, SWT.FLAT, "Check", null);
		btnSend.onPosition(0, 5, 0, 29, 100, -100, 100, -5);

		LMButton btnClear = new LMButton(this, SWT.FLAT, "Clear", null);
		btnClear.attachLeftOf(btnSend, 0, 0, -105, -5);

		LMLabel lblCircStatus = new LMLabel(this, SWT.NONE, "SC Status");
		lblCircStatus.attachDetailedRightOf(btnClear, 0, 0, btnClear, 0, 0, null, 0, 5, btnClear, 0, -5);

		txtStatus = new LMText(this, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER);
		txtStatus.attachDetailedBottomOf(lblCircStatus, 0, 5, null, 100, -5, null, 0, 5, null, 100, -5);

		btnClear.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// This sets the whole text, so earlier log lines are dropped and only the current
				// date remains.
				txtStatus.setText(new Date() + "\n");
			}
		});

		btnSend.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null return is the only case treated as failure, and it is logged as no timely
				// response.
				ACSStatus acsStatus = ClientSocketToServer.callSCStatus(ASIP2Composite.conn, 20, StatusCode.OK, ProtocolVersion.VERSION_2_00);

				if (acsStatus != null) {
					appendln(acsStatus.toString());

					// Logs the raw supported-messages field before the single check-out test below
					// picks one position out of it.
					appendln("ACSStatus SupportedMessages: " + acsStatus.getSupportedMessages());

					// position 1 of the supported messages is check out
					if (acsStatus.getSupportedMessages().isSet(1)) {
						appendln("Check out supported");
					} else {
						appendln("Check out not supported");
					}

					// The dialog is modal and runs its own loop, so Check stays inside this
					// handler until the user closes it.
					SIP2MessageResponseDialog dlg = new SIP2MessageResponseDialog(getShell(), acsStatus);
					dlg.open();
				} else {
					appendln("No response in time for ACS Status");
				}
			}
		});
	}

	@Override
	protected LMText getTxtStatus() {
		return txtStatus;
	}
}
