/*
 * Base SWT composite for the request tabs: it sets a FormLayout, holds the one connection all tabs
 * share, and appends timestamped entries to the log field each subclass supplies.
 */
package com.lm.sip2.client.ui;

import com.ceridwen.circulation.SIP.transport.Connection;
import com.lm.common.misc.view.swt.LMText;

import java.util.Date;

import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class ASIP2Composite extends Composite {

	protected static Connection conn;

	public ASIP2Composite(final Composite parent, final int style, final Connection conn) {
		super(parent, style);
		this.setLayout(new FormLayout());
		
		// the first connection given is shared by all composites
		if(ASIP2Composite.conn == null) {
			// Once a connection is stored, later constructor arguments are ignored.
			ASIP2Composite.conn = conn;
		} 
	}

	// allow subclassing of this SWT widget
	protected void checkSubclass() {
	}

        protected abstract LMText getTxtStatus();

	/**
	 * Writes the current date on one line and then the text; it does nothing while the subclass
	 * log field is null.
	 */
	protected void appendln(String txt) {
		LMText txtStatus = getTxtStatus();
		if (txtStatus != null) {
			txtStatus.append(new Date() + "\n");
			txtStatus.append(txt + "\n");
		}
	}

}
