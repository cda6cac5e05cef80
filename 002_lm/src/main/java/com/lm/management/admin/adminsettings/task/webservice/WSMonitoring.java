/*
 * Shows a modal dialog that polls web services every five seconds and lists each of their
 * operations with a status. open builds the table, starts a background thread and then runs the
 * SWT event loop. The thread requests each service URL, marks all of that service's operations
 * active or dead from the one answer, refills the table's data list and then asks the UI thread to
 * redraw. exitStatus[0] is the shared stop flag: closing the shell sets it, which ends both the
 * event loop and the polling loop.
 */
package com.lm.management.admin.adminsettings.task.webservice;

import com.lm.common.api.external.LMURLConnection;
import com.lm.common.api.external.XMLData;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.view.swt.table.LMTable;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class WSMonitoring extends Dialog {

	protected Object result;
	protected Shell shell;

	/**
	 * A reused Calendar. Each cycle stamps it with the current time and formats it as the
	 * last-check text of every row.
	 */
	protected Calendar lastCheck = Calendar.getInstance(Locale.US);
	protected Calendar lastActive = Calendar.getInstance(Locale.US);

	/**
	 * Two services with one request each per cycle. Their 31 and 27 operation rows give 58 table
	 * rows after each refill.
	 */
	private LMWebService[] services = {
			new LMWebService(
					"http://" + Config.getServerIp() + ":8080/axis2/services/VufindServiceService/getDBEngineTime",
					Config.getServerIp(), "Vufind", new String[] {
							"retrievePriceRequestInfo", "insertQuotation",
							"bookSuggestion", "addPatronRequest", "getMyFines",
							"retrieveHoldingInfos", "getCurrencyType",
							"getMyTransactions", "getReserveQueue",
							"searchBooks", "getOldTransactions",
							"getResourceType", "cancelReserve",
							"retrieveItemInfos", "retrievePriceVendorInfo",
							"renew", "suggestion", "removeRequest",
							"getBranches", "placeReserveQueue",
							"submitQuotation", "getMyHolds", "venLogin",
							"getDBEngineTime", "newRequest",
							"retrieveDisplayIssues", "getMyProfile",
							"removeQuotationItems", "retrieveRequestInfo",
							"getRequestEnabled", "patronCommn" }),
			new LMWebService(
					"http://" + Config.getServerIp() + ":8080/axis2/services/VufindServiceService/getDBEngineTime",
					Config.getServerIp(), "Mobile", new String[] { "testArray",
							"dummyReserveItemInfo", "dummyBranchRecordInfo",
							"dummyItemStatusRecordInfo", "savePatronProfile",
							"getMyFines", "dummyCheckedOutItemInfo",
							"getMyTransactions", "getAllLmSites",
							"dummyLmSiteRecordInfo", "dummyFineRecordInfo",
							"getTransactionsHistory", "getAllItemStatus",
							"bookSuggest", "renew",
							"hideTransactionHistory", "kmuttAuthen",
							"getAllBranches", "getMyHolds",
							"dummyTransactionHistoryRecordInfo", "removeHold",
							"dummyOverdueAndPickupCountRecord",
							"getAllLocations", "getMyOverdueAndPickupCount",
							"dummyLocationRecordInfo",
							"dummyPatronRecordInfo", "placeHold" }), };

	/**
	 * A one-element stop flag read by the event loop, the polling thread and update; close sets
	 * element 0.
	 */
	private boolean[] exitStatus;
	/**
	 * Pause between polling cycles, in milliseconds (5 seconds).
	 */
	private final int millisecCount = 5000;

	private Display display;
	private LMTable table;

	public WSMonitoring(final Shell parent) {
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		setText("Web Service Monitoring");

		exitStatus = new boolean[1];
		display = getParent().getDisplay();
	}

	public Object open() {
		createContents();
		DialogOperator.setCenterOnDisplay(shell);

		shell.open();
		shell.layout();

		start();

		// Dispatches events until the shell is disposed or the stop flag is set, and sleeps while
		// no events are waiting.
		while (!shell.isDisposed() && !exitStatus[0]) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// When the loop ended through the flag and the shell still exists, the shell is closed
		// here on the UI thread.
		if (exitStatus[0] && !shell.isDisposed())
			shell.close();

		return result;
	}

	private void close() {
		exitStatus[0] = true;
	}

	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(910, 600);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				close();
			}
		});

		table = new LMTable(shell, SWT.FULL_SELECTION | SWT.SINGLE,
				new String[] { "#", "SERVER", "Service name", "Operation",
						"Status", "Last Check", "Last Active" }, new int[] {
						30, 100, 80, 180, 80, 150, 150 }, null);
		table.onPosition(0, 5, 100, -5, 0, 5, 100, -5);
		table.refreshTable();
	}

	private void start() {
		new Thread() {
			public void run() {
				try {
					System.out.println("thread start");
					List<ITableFiller> list = table.getData();
					// Each pass clears the table's own data list and rebuilds it from scratch, so
					// no rows carry over from the previous cycle.
					while (!exitStatus[0] && !shell.isDisposed()) {
						list.clear();

						if (!loading) {
							lastCheck.setTimeInMillis(System
									.currentTimeMillis());

							for (int i = 0; i < services.length; i++) {
								LMWebService service = services[i];
								// Only one request is made per service, and its answer stands for
								// every operation of that service. A null answer marks them all
								// dead, while a text answer becomes each row's last-active value.
								String time = getDB2EngineTime(service.getUrl());
								LMWSOperation[] ops = service.getOperations();
								for (int j = 0; j < ops.length; j++) {
									// Every row in a cycle gets the same check time, taken once
									// before the services are polled.
									ops[j].setLastCheck(DateOperator
											.toDateTimeString(lastCheck
													.getTime()));
									if (time != null) {
										ops[j].setLastActive(time);
										ops[j]
												.setStatus(LMWSOperation.STATUS_ACTIVE);
									} else
										ops[j]
												.setStatus(LMWSOperation.STATUS_DEAD);
									list.add(ops[j]);

								}
							}
							// The redraw is queued once per cycle, after all services have been
							// polled and the list is complete.
							update();
						}
						Thread.sleep(millisecCount);
					}
					// Reached when the loop sees the stop flag or a disposed shell. It sets the
					// flag and lays out whichever shell is active.
					close();
					forceLayout();
				} catch (InterruptedException e) {
					e.printStackTrace();
					close();
				}
			}
		}.start();
	}

	/**
	 * True only while getDB2EngineTime waits on a request. Every return path resets it to false.
	 */
	private boolean loading = false;

	private String getDB2EngineTime(String url) {
		String document = null;
		loading = true;
		// Sends a POST with an empty body. A null document means no usable response, and the
		// service then counts as dead.
		document = LMURLConnection.request(url, true, true, null, "POST", "");

		if (document != null) {
			XMLData newOption = new XMLData();
			// A parse result of -1 counts as a failure. Otherwise the first description entry is
			// returned as the service's reported time.
			int running = newOption.parse(document, 0, 0);
			if (running != -1) {
				loading = false;
				return newOption.getDesc(0);
			}
		}
		loading = false;
		return null;
	}

	/**
	 * Queues the refresh on the UI thread, because SWT widgets may only be touched there. The
	 * refresh is skipped once stopping has begun or when the display is missing or disposed.
	 */
	private synchronized void update() {
		if (!exitStatus[0]) {
			if (display == null || display.isDisposed())
				return;
			display.asyncExec(new Runnable() {
				public void run() {
					table.refreshTable();
					shell.layout();
				}
			});
		}
	}

	/**
	 * Runs after polling ends and lays out the shell that is active at that moment, if there is
	 * one.
	 */
	private synchronized void forceLayout() {
		display.asyncExec(new Runnable() {
			public void run() {
				Shell activeShell = display.getActiveShell();
				if (activeShell != null && !activeShell.isDisposed())
					activeShell.layout();
			}

		});
	}

}
