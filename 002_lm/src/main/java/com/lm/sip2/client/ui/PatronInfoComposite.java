/*
 * Builds a panel for looking up a patron by barcode. Send reads the barcode and the summary choice
 * and calls ClientSocketToServer.callPatronInformation over the connection held by ASIP2Composite.
 * A valid result is logged through the inherited appendln and then shown in a modal
 * SIP2MessageResponseDialog. The widget fields exist so the listeners and getTxtStatus can reach
 * them after the constructor returns.
 */
package com.lm.sip2.client.ui;

import com.ceridwen.circulation.SIP.messages.PatronInformationResponse;
import com.ceridwen.circulation.SIP.transport.Connection;
import com.ceridwen.circulation.SIP.types.enumerations.Language;
import com.lm.common.misc.view.swt.LMButton;
import com.lm.common.misc.view.swt.LMCombo;
import com.lm.common.misc.view.swt.LMLabel;
import com.lm.common.misc.view.swt.LMText;
import com.lm.sip2.client.ClientSocketToServer;
import com.lm.sip2.client.SIP2ClientApp;

import java.util.ArrayList;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class PatronInfoComposite extends ASIP2Composite {
	private LMText txtStatus;
	private LMText txtBarcode;
	private LMCombo cmbType;

	public PatronInfoComposite(Composite parent, int style, Connection conn) {
		super(parent, style, conn);

		setLayout(new FormLayout());

		LMButton btnSend = new LMButton(this, SWT.FLAT, "Send", null);
		btnSend.onPosition(0, 5, 0, 29, 100, -100, 100, -5);

		LMButton btnClear = new LMButton(this, SWT.FLAT, "Clear", null);
		btnClear.attachLeftOf(btnSend, 0, 0, -105, -5);

		LMLabel lblBarcode = new LMLabel(this, SWT.NONE, "Barcode");
		lblBarcode.onPosition(0, 7, 0, 29, 0, 5, 0, 85);

		txtBarcode = new LMText(this, SWT.BORDER);
		txtBarcode.onPosition(0, 5, 0, 29, 0, 90, 100, -315);

		txtStatus = new LMText(this, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER);
		txtStatus.attachDetailedBottomOf(txtBarcode, 0, 5, null, 100, -5, null, 0, 5, null, 100, -5);

		ArrayList<String> display = new ArrayList<String>();
		ArrayList<Object> data = new ArrayList<Object>();

		// summary position sent with the patron information request, -1 for none
		display.add("No item");
		data.add(Integer.valueOf(-1));

		display.add("Hold");
		data.add(Integer.valueOf(0));

		display.add("Overdue");
		data.add(Integer.valueOf(1));

		display.add("Charged");
		data.add(Integer.valueOf(2));

		display.add("Fine");
		data.add(Integer.valueOf(3));

		// Positions jump from 3 to 5 here, so no entry sends 4.
		display.add("Unavailable Holds");
		data.add(Integer.valueOf(5));

		// The display and data lists are paired by index, so an entry added to one list needs its
		// partner at the same place in the other.
		cmbType = new LMCombo(this, SWT.BORDER | SWT.READ_ONLY, display, data, 0);

		cmbType.onPosition(0, 5, 0, 29, 100, -310, 100, -215);

		btnClear.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clear does not empty the area: it leaves one line holding the current date and
				// time.
				txtStatus.setText(new Date() + "\n");
			}
		});

		btnSend.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Integer.parseInt throws NumberFormatException if the combo data's string form is
				// not an integer. useSummary is false only at index 0 ("No item"); picking "Fine"
				// at index 4 makes it true.
				int summary = Integer.parseInt(cmbType.getData().toString());
				boolean useSummary = cmbType.getSelectionIndex() == 0 ? false : true;

				PatronInformationResponse patronInformation = ClientSocketToServer.callPatronInformation(ASIP2Composite.conn, Language.ENGLISH,
						txtBarcode.getText(), SIP2ClientApp.terminalPassword, useSummary, summary);

				// A null response and an invalid patron both reach the else branch, so a missing
				// reply reads the same as an unknown barcode.
				if (patronInformation != null && patronInformation.isValidPatron()) {
					appendln(patronInformation.toString());

					// open() runs its own event loop, so this handler does not return until the
					// dialog is closed.
					SIP2MessageResponseDialog dlg = new SIP2MessageResponseDialog(getShell(), patronInformation);
					dlg.open();
				} else {
					appendln("Not valid patron " + txtBarcode.getText());
				}
			}
		});
	}

	@Override
	public LMText getTxtStatus() {
		return txtStatus;
	}
}
