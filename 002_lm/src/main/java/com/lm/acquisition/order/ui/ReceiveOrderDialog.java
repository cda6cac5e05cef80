/*
 * Hosts ReceiveOrderComposite in a 900 by 500 window for one purchase order. open titles the
 * dialog with the PO id, builds and shows the shell, and only then calls loadOrder. When loadOrder
 * returns -1, an error from the order resource bundle is shown and open returns null at once.
 * Otherwise the event loop runs until the shell is disposed. Closing the shell calls
 * OrderOperator.checkFinishPO, so that check runs after whatever receiving was done.
 */
package com.lm.acquisition.order.ui;

import com.lm.acquisition.common.OrderOperator;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ReceiveOrderDialog extends Dialog {
	protected Object result;
	protected Shell shell;
	private ReceiveOrderComposite receiveComposite;
	/**
	 * Messages are looked up for the locale built from the configured language and country.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle(
    "com.lm.acquisition.order.message.OrderResourceBundle",
    new Locale(Config.getLanguage(), Config.getCountry()));
	private AcqPORecord poRecord;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ReceiveOrderDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open(AcqPORecord poRecord) {
		this.poRecord = poRecord;
		setText("Receive Order #" + poRecord.getPOId());
		createContents();
		DialogOperator.placeDialogInCenter(getParent(), shell);
		shell.open();
		// loadOrder runs after the shell opens, so its error appears over the visible dialog.
		if (receiveComposite.loadOrder(poRecord) == -1) {
			Messenger.error(shell, 
					messages.getString("Warn.ReceiveNonMonographFail"));
			return null;
		}
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(900, 500);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				// Check whether the PO is finished when the dialog closes
				OrderOperator.checkFinishPO(poRecord.getPOId());
			}
		});
		
		receiveComposite = new ReceiveOrderComposite(shell, SWT.NONE);
		FormData fd_receiveComposite = new FormData();
		fd_receiveComposite.top = new FormAttachment(0);
		fd_receiveComposite.bottom = new FormAttachment(100);
		fd_receiveComposite.left = new FormAttachment(0);
		fd_receiveComposite.right = new FormAttachment(100);
		receiveComposite.setLayoutData(fd_receiveComposite);
		// Runs after the composite is added, so every child control exists when it is called.
		ConfigGui.setControlProperties(shell);		
	}

}
