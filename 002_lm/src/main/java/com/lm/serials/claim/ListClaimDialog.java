/*
 * Shows a modal list of the claim issues that belong to a set of claim ids and, once the user
 * confirms, applies one action to every one of those claims. createContents runs a single joined
 * query over the claim issue, issue, order, purchase order and vendor tables, gathers each row
 * into five parallel lists, then copies them into the table. The OK handler either asks
 * VendorReplyDialog for reply text and records it on each claim, or cancels each claim, through
 * ClaimWorkflow and claims fetched by ModelDbConnector. open is the entry point, since it builds
 * the shell that the listeners close and then blocks until that shell is disposed.
 */
package com.lm.serials.claim;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.serials.common.ClaimRecord;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ListClaimDialog extends Dialog {
	/**
	 * Two mode of List Claim Dialog.
	 */
	public static final int MODE_REPLY = 1, MODE_CANCEL = 2;
	/**
	 * result contains the value returned by open(), -1 by default
	 */
	private int result = -1;

	/**
	 * Created by createContents and closed by both button listeners; closing it ends the event
	 * loop in open.
	 */
	private Shell shell;
	private Table table;
	
	/**
	 * db contain an object of use in query and update records in the database
	 */
	private DbParam db = DbConfig.getInstance();
	/**
	 * reference to message
	 */
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.serials.claim.message.MessageClaimResources",
			new Locale(Config.getLanguage(), Config.getCountry()));
	
	public ListClaimDialog(Shell parent) {
		super(parent, SWT.NONE);
	}

	public ListClaimDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Builds the widgets, then pumps events on the parent's display until the shell is disposed,
	 * so the call blocks and returns result: the mode after OK, or -1 after Cancel or closing by
	 * the title bar.
	 */
	public int open(ArrayList<Integer> claimid, int mode) {
		createContents(claimid, mode);
		shell.open();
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
	 * 
	 * @param claimid  The ids of the claims.
	 * @param mode A MODE_REPLY or a MODE_CANCEL of List Claim Dialog.
	 */
	protected void createContents(final ArrayList<Integer> claimid, final int mode) {
		// APPLICATION_MODAL keeps the user out of other windows of the application while the
		// claims are being confirmed.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(messages.getString("ListOfClaims"));
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());

		shell.setSize(540, 320);
		shell.setFont(Config.getTheme().getFontText());
		
		// List of claims
		final Group group = new Group(shell, SWT.SHADOW_IN);
		group.setBackground(Config.getTheme().getBgBase());
		FormData fd_grInfo = new FormData();
		fd_grInfo.top = new FormAttachment(0,10);
		fd_grInfo.left = new FormAttachment(0,10);
		fd_grInfo.right = new FormAttachment(100,-10);
		fd_grInfo.height = 180;
		group.setLayoutData(fd_grInfo);
		group.setLayout(new FormLayout());
		group.setText(messages.getString("ListOfClaims"));

		table = new Table(group, SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(0,10);
		fd_table.left = new FormAttachment(0,10);
		fd_table.right = new FormAttachment(100,-10);
		fd_table.bottom = new FormAttachment(100,-10);
		table.setLayoutData(fd_table);
		table.setLinesVisible (true);
		table.setHeaderVisible(true);

		TableColumn col1 = new TableColumn (table, SWT.NONE);
		TableColumn col2 = new TableColumn (table, SWT.NONE);
		TableColumn col3 = new TableColumn (table, SWT.NONE);
		TableColumn col4 = new TableColumn (table, SWT.NONE);
		TableColumn col5 = new TableColumn (table, SWT.NONE);

		col1.setWidth(80);
		col2.setWidth(100);
		col3.setWidth(100);
		col4.setWidth(100);
		col5.setWidth(80);
		col1.setText ("ClaimIssue ID");
		col2.setText ("Enumeration");
		col3.setText ("Chronology");
		col4.setText ("Vendor");
		col5.setText ("Order ID");

		// Get the claim issues of the given claims
		ArrayList<String> claim = new ArrayList<String>(), issue = new ArrayList<String>();
		// Index i of claim, issue, chrono, order and vendor always describes the same result row,
		// because each pass of the read loop adds to all five lists.
		ArrayList<String> chrono = new ArrayList<String>(), order = new ArrayList<String>(), vendor = new ArrayList<String>();
		
		ResultSet rs = null;
		try {
			// The statement ends with a bare WHERE; the loop below supplies the claim conditions.
			String sql = new StringBuilder("SELECT C.CLMISSUEID,I.ENUM,I.CHRONO,C.ORDERID,V.NAME FROM ")
				.append(Config.getSchema()).append(".CLAIMISSUE C JOIN ").append(Config.getSchema())
				.append(".ISSUE I ON C.ISSUEID = I.ISSUEID JOIN ").append(Config.getSchema())
				.append(".ORDER O ON C.ORDERID = O.ORDERID JOIN ").append(Config.getSchema())
				.append(".PO P ON O.POID = P.POID JOIN ").append(Config.getSchema())
				.append(".VENDOR V ON P.VENID = V.VENID ")
				.append("WHERE").toString();
			
			// Joins the ids with OR, so for ids 5 and 9 the tail reads "WHERE C.CLAIMID = 5 OR
			// C.CLAIMID = 9".
			for (int i = 0; i < claimid.size(); i++) {
				if (i != 0)
					sql = new StringBuilder(sql).append(" OR").toString();  
				sql = new StringBuilder(sql).append(" C.CLAIMID = ").append(claimid.get(i)).toString();
			}
			
			rs = db.retrieveResultSet(sql);
			while (rs.next()) {
				claim.add(rs.getString("CLMISSUEID"));
				// A null or empty enumeration or chronology is shown as "-" so those cells are
				// never blank.
				if (rs.getString("ENUM") == null || rs.getString("ENUM").equals(""))
					issue.add("-");
				else
					issue.add(rs.getString("ENUM"));
				if (rs.getString("CHRONO") == null || rs.getString("CHRONO").equals(""))
					chrono.add("-");
				else
					chrono.add(rs.getString("CHRONO"));
				order.add(rs.getString("ORDERID"));
				vendor.add(rs.getString("NAME"));
			}
		} catch (SQLException e) {
			// On a database error the rows read so far are still shown, because the lists are
			// filled row by row before the exception.
			Logger.getLogger(ListClaimDialog.class).error("Error in list claim process.", e);
		} finally {
			// Releases the statement in finally so it is freed after an error too.
			db.releaseStatement(rs);
		}

		// Vendor goes to column 3 and order id to column 4, matching the header order rather than
		// the order of the query columns.
		for (int i = 0; i < claim.size(); i++) {
			TableItem item = new TableItem (table, SWT.NONE);
			item.setText (0, claim.get(i));
			item.setText (1, issue.get(i));
			item.setText (2, chrono.get(i));
			item.setText (3, vendor.get(i));
			item.setText (4, order.get(i));
		}
		
		final Label lbClaim = new Label(shell,SWT.WRAP);
		lbClaim.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbClaim = new FormData();
		fd_lbClaim.top = new FormAttachment(group,10);
		fd_lbClaim.left = new FormAttachment(0,20);
		fd_lbClaim.right = new FormAttachment(100,-20);
		lbClaim.setLayoutData(fd_lbClaim);
		lbClaim.setText(messages.getString("ConfirmAll"));
		
		Button btOk = new Button(shell, SWT.NONE);
		btOk.setFont(Config.getTheme().getFontBold());
		btOk.setBackground(Config.getTheme().getBgBase());
		FormData fd_btOk = new FormData();
		fd_btOk.bottom = new FormAttachment(100,-10);
		fd_btOk.right = new FormAttachment(50,-5);
		fd_btOk.width = 100;
		btOk.setLayoutData(fd_btOk);
		btOk.setText("&OK");

		Button btCancel = new Button(shell, SWT.NONE);
		btCancel.setFont(Config.getTheme().getFontBold());
		btCancel.setBackground(Config.getTheme().getBgBase());
		FormData fd_btCancel = new FormData();
		fd_btCancel.bottom = new FormAttachment(100,-10);
		fd_btCancel.left = new FormAttachment(50,5);
		fd_btCancel.width = 100;
		btCancel.setLayoutData(fd_btCancel);
		btCancel.setText("&Cancel");

		btOk.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				ClaimWorkflow work = new ClaimWorkflow();
				ClaimRecord record;
				String content = "";
				
				if (mode == MODE_REPLY) {
					// Passing 0 shows "-" as the claim id, since one reply text is applied to all
					// listed claims; a null content means the reply dialog was cancelled, and the
					// return leaves this dialog open with result unchanged.
					VendorReplyDialog reply = new VendorReplyDialog(shell);
					content = reply.open(0);
					if (content == null)
						return;
					
					// Each claim is read again from the database before the reply is recorded, and
					// every claim receives the same content.
					for (int i = 0; i < claimid.size(); i++) {
						record = ModelDbConnector.retrieveClaim(claimid.get(i));
						work.vendorReply(record, content);
					}
				} else if (mode == MODE_CANCEL) {
					for (int i = 0; i < claimid.size(); i++) {
						record = ModelDbConnector.retrieveClaim(claimid.get(i));
						work.cancelClaim(record);
					}
				}
				// Set only after the chosen action has run over all claims, so a caller that sees
				// the mode knows the updates were attempted.
				result = mode;
				shell.close();
			}	
		});
		
		btCancel.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				 // -1 tells the caller that no action was taken.
				 result = -1;
				 shell.close();
			}
		});
	}
}
