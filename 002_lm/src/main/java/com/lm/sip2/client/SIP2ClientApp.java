/*
 * Runs a desktop SWT terminal for sending SIP2 requests by hand. main sets up logging and
 * configuration, shows a splash, initialises ClientSocketToServer, copies settings from LmConfig
 * into static fields, then builds and opens the window. The constructor creates one
 * LMSIP2Connection in the static conn. Every tab composite receives it, and ASIP2Composite keeps
 * it as the connection all requests use. The Connect toggle opens or closes it through doConnect,
 * which keeps the static connected flag and the status field in step.
 */
package com.lm.sip2.client;

import com.ceridwen.circulation.SIP.transport.Connection;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSplash;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.view.swt.LMButton;
import com.lm.common.misc.view.swt.LMTabFolder;
import com.lm.common.misc.view.swt.LMText;
import com.lm.sip2.client.ui.CheckinComposite;
import com.lm.sip2.client.ui.CheckoutInfoComposite;
import com.lm.sip2.client.ui.FeepaidComposite;
import com.lm.sip2.client.ui.ItemInfoComposite;
import com.lm.sip2.client.ui.LoginComposite;
import com.lm.sip2.client.ui.PatronInfoComposite;
import com.lm.sip2.client.ui.SCStatusComposite;
import com.lm.sip2.server.SIP2MsgHandler;

import org.apache.log4j.PropertyConfigurator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SIP2ClientApp {

	protected Shell shell;
	/**
	 * Static, so each new SIP2ClientApp replaces it; the tabs use the copy held by ASIP2Composite.
	 */
	protected static Connection conn;
	/**
	 * Changed only by doConnect; it stays false until a connect call returns without throwing.
	 */
	protected static boolean connected = false;
	
	/**
	 * Starts as the SIP2MsgHandler constant and is replaced by config entry 51 in main; the
	 * check-in, checkout, fee-paid and item tabs read it at each Send click.
	 */
	public static String terminalPassword = SIP2MsgHandler.TERMINAL_PASSWORDS;
	
	private static int CONNECTION_TIMEOUT = 30000;
	private static int IDLE_TIMEOUT = 30000;
	private static int RETRY_ATTEMPS = 0;
	private static int RETRY_WAIT = 5000;
		
	public static void main(String[] args) {
		try {
			PropertyConfigurator.configure("log4j.properties");
			Config.initial('a');
			
			LmSplash splash = new LmSplash();
			splash.open(Config.getPobject());
			
			ClientSocketToServer.initial();
		
			// retrieve parameter from config table
			terminalPassword = LmConfig.getValue(51);
			// Integer.parseInt throws NumberFormatException for a non-numeric entry, which jumps
			// to the catch below so the window never opens.
			CONNECTION_TIMEOUT = Integer.parseInt(LmConfig.getValue(45));
			IDLE_TIMEOUT = Integer.parseInt(LmConfig.getValue(45));
			RETRY_ATTEMPS = Integer.parseInt(LmConfig.getValue(42));
			RETRY_WAIT = Integer.parseInt(LmConfig.getValue(43));
						
			// Created only after the configuration calls above, since the constructor reads
			// LmConfig.
			SIP2ClientApp window = new SIP2ClientApp();
			window.open();
		} catch (Exception e) {
			// Any startup failure, including a bad config entry, ends here: the trace is printed
			// and main returns without a window.
			e.printStackTrace();
		}
	}
	
    /**
     * Passes config entry 40 as text, then entries 41, 44, 45, 42 and 43 parsed as integers, to
     * LMSIP2Connection; 45, 42 and 43 are the same entries main reads. connect is only called
     * later, from doConnect, and a parse failure propagates to main's catch.
     */
    public SIP2ClientApp() {
		conn = new LMSIP2Connection(LmConfig.getValue(40),
				Integer.parseInt(LmConfig.getValue(41)),
				Integer.parseInt(LmConfig.getValue(44)), 
				Integer.parseInt(LmConfig.getValue(45)), 
				Integer.parseInt(LmConfig.getValue(42)), 
				Integer.parseInt(LmConfig.getValue(43)));
	}

	/**
	 * Builds the window, then runs the SWT event loop, blocking until the shell is disposed;
	 * createContents must come first because it creates shell.
	 */
	public void open() {
		final Display display = Display.getDefault();
		createContents();
		DialogOperator.setCenterOnDisplay(shell);
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	
	private LMText txtStatus;
	protected void createContents() {
		shell = new Shell();
		shell.setSize(800, 600);
		shell.setText("Northwind SIP2 Terminal");
		shell.setLayout(new FormLayout());
		
		LMButton btnConnect  = new LMButton(shell, SWT.TOGGLE, "Connect", null);
		btnConnect.onPosition(0,   5,	0, 29,	0,   5,	0, 100); 
	
		txtStatus = new LMText(shell, SWT.BORDER);
		txtStatus.onPosition(0,   5,	0, 29,		0, 105,		100, -5); 
		
		LMTabFolder tabFolder = new LMTabFolder(shell, SWT.MULTI, false);
		tabFolder.onPosition(0,   34,	100, -5,	0,   5,		100, -5);
		
		
		// Every tab receives the same static conn, and ASIP2Composite stores only the first one it
		// is given.
		Composite scStatusComp = new SCStatusComposite(tabFolder.getComposite(), SWT.NULL, conn);
		tabFolder.createTab("SC Status", SWT.NULL, scStatusComp);
		
		Composite loginComp = new LoginComposite(tabFolder.getComposite(), SWT.NULL, conn);
		tabFolder.createTab("Login", SWT.NULL, loginComp);	
		
		Composite checkoutComp = new CheckoutInfoComposite(tabFolder.getComposite(), SWT.NULL, conn);
		tabFolder.createTab("Checkout", SWT.NULL, checkoutComp);
		
		Composite checkinComp = new CheckinComposite(tabFolder.getComposite(), SWT.NULL, conn);
		tabFolder.createTab("Checkin", SWT.NULL, checkinComp );
		
		Composite itemInfoComp = new ItemInfoComposite(tabFolder.getComposite(), SWT.NULL, conn);
		tabFolder.createTab("Item Info", SWT.NULL, itemInfoComp);
		
		Composite patronInfoComp = new PatronInfoComposite(tabFolder.getComposite(), SWT.NULL, conn);
		tabFolder.createTab("Patron Info", SWT.NULL, patronInfoComp);
		
		Composite feePaidComp = new FeepaidComposite(tabFolder.getComposite(), SWT.NULL, conn);
		tabFolder.createTab("Fee Paid", SWT.NULL, feePaidComp);
		
		tabFolder.select(0);
		
		ConfigGui.setControlProperties(shell);		
		
		btnConnect.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// doConnect's result becomes event.doit: true after a successful connect or any
				// disconnect, false when connect throws.
				event.doit = doConnect();
			}
		});
	}
	
	private boolean doConnect() {
		
		// function just connect and disconnect the connection
		boolean toggle = false;
		if (!connected) {
			try {
				// If connect throws, the catch leaves connected false and returns false, so the
				// status then shows Disconnected.
				conn.connect();

				connected = true;
				toggle = true;
			} catch (Exception e) {
				e.printStackTrace();
				connected = false;
				toggle = false;
			}
		} else {
			conn.disconnect();
			connected = false;
			toggle = true;
		}
		
		if(connected) {
			txtStatus.setText("Connected");
		} else {
			txtStatus.setText("Disconnected");
		}		
		return toggle;
	}
}
