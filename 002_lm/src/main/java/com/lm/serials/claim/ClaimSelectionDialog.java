/*
 * Shows a modal checkbox table of the claims linked to a list of issue IDs, each row being a
 * distinct claim, order and vendor found by joining CLAIMISSUE through ORDER and PO to VENDOR, and
 * acts on the rows the user checks. open builds the widgets through createContents, then runs the
 * SWT event loop until the shell is disposed. In MODE_CLMISSUE the OK button suppresses or
 * unsuppresses every claim-issue row matching a checked claim and one of the given issues,
 * committing after each lookup. In MODE_CLAIM it gathers the checked claim IDs and hands them to
 * ListClaimDialog. The title key chooses both the window caption and the action.
 */
package com.lm.serials.claim;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;
import com.lm.serials.common.ClaimIssueRecord;
import com.lm.serials.impl.ClaimWorkflow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ClaimSelectionDialog extends Dialog {

	public ClaimSelectionDialog(Shell parent) {
		super(parent, SWT.NONE);
	}

	public ClaimSelectionDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Returned by open once the shell is disposed; only the Cancel handler assigns it.
	 */
	private int result = -1;
	private Shell shell;
	private Table table;
	/**
	 * Shared connection used both for the initial claim query and for the suppress updates run
	 * from the OK handler.
	 */
	private DbParam db = DbConfig.getInstance();
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.serials.claim.message.MessageClaimResources",
			new Locale(Config.getLanguage(), Config.getCountry()));
	/**
	 * Passed to open to choose what OK does; any other value makes OK do nothing and leaves the
	 * dialog open.
	 */
	public static final int MODE_CLAIM = 1;
	public static final int MODE_CLMISSUE = 2;
	/**
	 * Resource-bundle keys passed to open as the title; the OK handler compares the title against
	 * them to pick the action.
	 */
	public static final String TEXT_REPLY = "Subject.VendorReply";
	public static final String TEXT_CANCEL = "Subject.CancelClaim";
	public static final String TEXT_SUPPRESS = "Subject.Suppress";
	public static final String TEXT_UNSUPPRESS = "Subject.Unsuppress";

	public int open(final ArrayList<Integer> issues, final int mode, final String title) {
		createContents(issues,mode,title);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	protected void createContents(final ArrayList<Integer> issues, final int mode, final String title) {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// The title argument is a key into the claim message bundle, not literal text.
		shell.setText(messages.getString(title));
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setSize(400, 240);
		shell.setFont(Config.getTheme().getFontText());

		// Group box for the label of table
		Group group = new Group(shell, SWT.SHADOW_IN);
		group.setBackground(Config.getTheme().getBgBase());
		FormData fd_grInfo = new FormData();
		fd_grInfo.top = new FormAttachment(0, 10);
		fd_grInfo.left = new FormAttachment(0, 10);
		fd_grInfo.right = new FormAttachment(100, -10);
		fd_grInfo.height = 120;
		group.setLayoutData(fd_grInfo);
		group.setLayout(new FormLayout());
		group.setText(messages.getString("ListOfClaims"));

		// Table
		table = new Table(group, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(0, 10);
		fd_table.left = new FormAttachment(0, 10);
		fd_table.right = new FormAttachment(100, -10);
		fd_table.bottom = new FormAttachment(100, -10);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// Table Columns
		TableColumn colCheck = new TableColumn(table, SWT.NONE);
		TableColumn col1 = new TableColumn(table, SWT.NONE);
		TableColumn col2 = new TableColumn(table, SWT.NONE);
		TableColumn col3 = new TableColumn(table, SWT.NONE);
		colCheck.setWidth(25);
		col1.setWidth(80);
		col2.setWidth(80);
		col3.setWidth(120);
		col1.setText("Claim ID");
		col2.setText("Order ID");
		col3.setText("Vendor");

		String sql;
		ArrayList<String> claim = new ArrayList<String>();
		ArrayList<String> order = new ArrayList<String>();
		ArrayList<String> vendor = new ArrayList<String>();
		ResultSet rs = null;
		try {
			sql = "SELECT C.CLAIMID,C.ORDERID,V.NAME FROM "
					+ Config.getSchema() + ".CLAIMISSUE C JOIN "
					+ Config.getSchema() + ".ORDER O ON C.ORDERID = O.ORDERID JOIN "
					+ Config.getSchema() + ".PO P ON O.POID = P.POID JOIN "
					+ Config.getSchema() + ".VENDOR V ON P.VENID = V.VENID "
					+ "WHERE";
			// Each issue adds an OR term; for issues [5, 7] the clause reads "WHERE C.ISSUEID = 5
			// OR C.ISSUEID = 7".
			for ( int i=0 ; i<issues.size() ; i++ ) {
				if ( i!=0 )
					sql += " OR";
				sql += " C.ISSUEID = " + issues.get(i);
			}
			// Grouping collapses duplicates, so a claim that covers both issue 5 and issue 7
			// appears as one row.
			sql += " GROUP BY C.CLAIMID,C.ORDERID,V.NAME";
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				claim.add(rs.getString("CLAIMID"));
				order.add(rs.getString("ORDERID"));
				vendor.add(rs.getString("NAME"));
			}
		} catch (SQLException e) {
			// Rows read before the error are still shown, and the error is reported; the
			// statement is released in finally either way.
			Logger.getLogger(ClaimSelectionDialog.class).error(
					"Error in claim selection process.", e);
			Messenger.error(shell, "Check-in", "Error in claim selection process.");
		} finally {
			db.releaseStatement(rs);
		}
		// The first row starts checked, so pressing OK straight away acts on one claim.
		for ( int i=0 ; i<claim.size() ; i++ ) {
			TableItem item = new TableItem(table, SWT.NONE);
			if ( i == 0 )
				item.setChecked(true);
			// Column 0 holds only the checkbox, so the data goes into columns 1 to 3.
			item.setText(1, claim.get(i));
			item.setText(2, order.get(i));
			item.setText(3, vendor.get(i));
		}

		// OK button
		Button btOk = new Button(shell, SWT.NONE);
		btOk.setFont(Config.getTheme().getFontBold());
		btOk.setBackground(Config.getTheme().getBgBase());
		FormData fd_btOk = new FormData();
		fd_btOk.bottom = new FormAttachment(100, -10);
		fd_btOk.right = new FormAttachment(50, -5);
		fd_btOk.width = 100;
		btOk.setLayoutData(fd_btOk);
		btOk.setText("&OK");

		// Cancel button
		Button btCancel = new Button(shell, SWT.NONE);
		btCancel.setFont(Config.getTheme().getFontBold());
		btCancel.setBackground(Config.getTheme().getBgBase());
		FormData fd_btCancel = new FormData();
		fd_btCancel.bottom = new FormAttachment(100, -10);
		fd_btCancel.left = new FormAttachment(50, 5);
		fd_btCancel.width = 100;
		btCancel.setLayoutData(fd_btCancel);
		btCancel.setText("&Cancel");

		// Listener
		btOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if ( mode == MODE_CLMISSUE ) {
					boolean check = false;
					// Stops at the first checked row; check is true only if at least one row is
					// ticked.
					for ( int i=0 ; i<table.getItems().length ; i++ ) {
						check = table.getItem(i).getChecked();
						if (check)
							break;
					}
					if ( check ) {
						ClaimWorkflow work = new ClaimWorkflow();
						for ( int i=0 ; i<table.getItems().length ; i++ ) {
							TableItem ti = table.getItems()[i];
							String claimid = ti.getText(1);
							if ( ti.getChecked() ) {
								// Each checked claim is paired with every issue passed to open,
								// one query per pair.
								for ( int j=0 ; j<issues.size() ; j++ ) {
									ResultSet rs = null;
									String sql;
									try {
										sql = "SELECT CLMISSUEID FROM "
												+ Config.getSchema() + ".CLAIMISSUE "
												+ "WHERE CLAIMID = " + claimid + " AND ISSUEID = " + issues.get(j);
										rs = db.retrieveResultSet(sql);
										while ( rs.next() ) {
											ClaimIssueRecord record = ModelDbConnector.retrieveClaimIssue(rs.getInt("CLMISSUEID"));
											// Titles other than Suppress and Unsuppress read the
											// rows but change nothing, and the commit still runs.
											if ( title.equals(TEXT_SUPPRESS) )
												work.suppress(record,db);
											else if ( title.equals(TEXT_UNSUPPRESS) )
												work.unSuppress(record,db);
										}
										// Commits after each claim/issue pair, so pairs already
										// processed stay committed if a later one fails.
										db.commit();
									} catch (SQLException e1) {
										// An SQL error is reported for that pair only; the loops
										// go on with the next issue and claim.
										Logger.getLogger(ClaimSelectionDialog.class).error(
												"Error in claim selection process.", e1);
										Messenger.error(shell, "Check-in", "Error in claim selection process.");
									} finally {
										db.releaseStatement(rs);
									}
								}
							}
						}
					} else {
						Messenger.error(shell, "Check-in",
								"Please select at least one!");
						return;
					}
					// After the "select at least one" message the dialog stays open, so the user
					// can choose again.
					shell.close();
				} else if ( mode == MODE_CLAIM ) {
					boolean check = false;
					for ( int i=0 ; i<table.getItems().length ; i++ ) {
						check = table.getItem(i).getChecked();
						if (check)
							break;
					}
					if ( check ) {
						ArrayList<Integer> claim = new ArrayList<Integer>();
						for ( int i=0 ; i<table.getItems().length ; i++ ) {
							TableItem ti = table.getItems()[i];
							// Every row's claim ID is parsed, checked or not, so each row must
							// hold a numeric ID.
							int claimid = Integer.parseInt(ti.getText(1));
							if ( ti.getChecked() ) {
								claim.add(claimid);
							}
						}
						// 0 for any other title.
						int act = 0;
						if ( title.equals(TEXT_REPLY) )
							act = ListClaimDialog.MODE_REPLY;
						else if ( title.equals(TEXT_CANCEL) )
							act = ListClaimDialog.MODE_CANCEL;
						ListClaimDialog dlg = new ListClaimDialog(shell);
						dlg.open(claim,act);
					} else {
						Messenger.error(shell, "Check-in",
								"Please select at least one!");
						return;
					}
					shell.close();
				}
			}
		});
		
		btCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cancel closes without touching the database and returns -1 from open.
				result = -1;
				shell.close();
			}
		});
	}
	
}
