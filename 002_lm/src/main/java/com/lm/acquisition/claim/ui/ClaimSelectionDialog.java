/*
 * Shows a modal dialog that lists, with check boxes, each distinct claim, order and vendor linked
 * to a given set of issue IDs, and acts on the rows the user checks. `open` builds the widgets and
 * runs the listing query through `createContents`, then pumps events until a button closes the
 * shell. In `MODE_CLMISSUE` the OK button suppresses or unsuppresses the claim-issue records for
 * each checked claim and each passed issue. In `MODE_CLAIM` it gathers the checked claim IDs and
 * opens `ListClaimDialog` with a reply or cancel action. The `title` argument is both the resource
 * key for the window text and the selector of which action runs.
 */
package com.lm.acquisition.claim.ui;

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
	/**
	 * `MODE_CLAIM` makes OK collect checked claim IDs for `ListClaimDialog`, and `MODE_CLMISSUE`
	 * makes OK update the matching claim-issue records directly; any other value makes OK do
	 * nothing.
	 */
	public static final int MODE_CLAIM = 1;
	public static final int MODE_CLMISSUE = 2;
	/**
	 * These are resource keys passed in as `title`; the OK handler compares `title` against them
	 * with `equals` to pick the action, so a caller must pass the exact constant.
	 */
	public static final String TEXT_REPLY="Subject.VendorReply";
	public static final String TEXT_CANCEL="Subject.CancelClaim";
	public static final String TEXT_SUPPRESS="Subject.Suppress";
	public static final String TEXT_UNSUPPRESS="Subject.Unsuppress";

	public ClaimSelectionDialog(Shell parent){
		super(parent, SWT.NONE);
	}

	public ClaimSelectionDialog(Shell parent, int style) {
		super(parent, style);
	}

	//Attributes
	private int result = -1;
	private Shell shell;
	private Table table;
	/**
	 * One shared database handle serves both the listing query and the per-claim lookups in the OK
	 * handler; each result set it returns is released in a `finally` block.
	 */
	private DbParam db = DbConfig.getInstance();
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.serials.claim.message.MessageClaimResources",new Locale(Config.getLanguage(), Config.getCountry()));

	//Operations
	public int open(ArrayList<Integer> issues, int mode, String title) {
		// `createContents` must run first because it creates the `shell` that the next lines open.
		createContents(issues, mode, title);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller, dispatching events, until OK or Cancel closes the shell, so `open`
		// returns only after the user has acted.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	protected void createContents(final ArrayList<Integer> issues, final int mode, final String title) {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(messages.getString(title));
        shell.setLayout(new FormLayout());
        shell.setBackground(Config.getTheme().getBgBase());
        shell.setSize(400, 240);
        shell.setFont(Config.getTheme().getFontText());
        final Group group = new Group(shell, SWT.SHADOW_IN);
        group.setBackground(Config.getTheme().getBgBase());
    	FormData fd_grInfo = new FormData();
		fd_grInfo.top = new FormAttachment(0,10);
		fd_grInfo.left = new FormAttachment(0,10);
		fd_grInfo.right = new FormAttachment(100,-10);
		fd_grInfo.height = 120;
		group.setLayoutData(fd_grInfo);
		group.setLayout(new FormLayout());
		group.setText(messages.getString("ListOfClaims"));

		//Table
		table = new Table(group, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(0,10);
		fd_table.left = new FormAttachment(0,10);
		fd_table.right = new FormAttachment(100,-10);
		fd_table.bottom = new FormAttachment(100,-10);
		table.setLayoutData(fd_table);
	    table.setLinesVisible(true);
	    table.setHeaderVisible(true);

	    final TableColumn colCheck = new TableColumn(table, SWT.NONE);
	    final TableColumn col1 = new TableColumn(table, SWT.NONE);
	    final TableColumn col2 = new TableColumn(table, SWT.NONE);
	    final TableColumn col3 = new TableColumn(table, SWT.NONE);
	    colCheck.setWidth(25);

	    col1.setWidth(80);
		col2.setWidth(80);
		col3.setWidth(120);
		col1.setText("Claim ID");
		col2.setText("Order ID");
		col3.setText("Vendor");

		ArrayList<String> claim = new ArrayList<String>();
		ArrayList<String> order = new ArrayList<String>();
		ArrayList<String> vendor = new ArrayList<String>();
		ResultSet rs = null;
		try{
			// One `C.ISSUEID` condition is appended per issue, joined by OR; with issues [5, 9]
			// the clause reads "WHERE C.ISSUEID = 5 OR C.ISSUEID = 9".
			String sql  = "SELECT C.CLAIMID,C.ORDERID,V.NAME FROM " + Config.getSchema() + ".CLAIMISSUE C " +
				"JOIN " + Config.getSchema() + ".ORDER O ON C.ORDERID = O.ORDERID " +
				"JOIN " + Config.getSchema() + ".VENDOR V ON C.VENID = V.VENID " +
				"WHERE";
			for(int i=0;i<issues.size();i++){
				if(i!=0)
					sql += " OR";
				sql += " C.ISSUEID = " + issues.get(i);
			}
			// Grouping on all three selected columns shows each claim once even when several of
			// the given issues belong to it.
			sql += " GROUP BY C.CLAIMID,C.ORDERID,V.NAME";
			rs = db.retrieveResultSet(sql);
			while(rs.next()){
				claim.add(rs.getString("CLAIMID"));
			    order.add(rs.getString("ORDERID"));
			    vendor.add(rs.getString("NAME"));
			}
		}catch(SQLException e){
			// On failure the error is logged and shown, and the table shows whatever rows were read
			// before it.
			Logger.getLogger(ClaimSelectionDialog.class).error("Error in claim selection process.", e);
			Messenger.error(shell, "serials.checkin", "Error in claim selection process.");
		}finally{
			db.releaseStatement(rs);
		}

		// The three lists were filled in step, so index i gives one row; column 0 holds only the
		// check box and gets no text.
		for(int i=0;i<claim.size();i++){
			TableItem item = new TableItem(table, SWT.NONE);
			// The first row starts checked, so pressing OK straight away acts on one claim.
			if(i==0)
				item.setChecked(true);
			item.setText(1, claim.get(i));
			item.setText(2, order.get(i));
			item.setText(3, vendor.get(i));
		}

		final Button btOk = new Button(shell, SWT.NONE);
		btOk.setFont(Config.getTheme().getFontBold());
		btOk.setBackground(Config.getTheme().getBgBase());
		FormData fd_btOk = new FormData();
		fd_btOk.bottom = new FormAttachment(100,-10);
		fd_btOk.right = new FormAttachment(50,-5);
		fd_btOk.width = 100;
		btOk.setLayoutData(fd_btOk);
		btOk.setText("&OK");

		final Button btCancel = new Button(shell, SWT.NONE);
		btCancel.setFont(Config.getTheme().getFontBold());
		btCancel.setBackground(Config.getTheme().getBgBase());
		FormData fd_btCancel = new FormData();
		fd_btCancel.bottom = new FormAttachment(100,-10);
		fd_btCancel.left = new FormAttachment(50,5);
		fd_btCancel.width = 100;
		btCancel.setLayoutData(fd_btCancel);
		btCancel.setText("&Cancel");

		//Listener
		btOk.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(final SelectionEvent e) {
	        	if(mode==ClaimSelectionDialog.MODE_CLMISSUE){
	        		boolean check = false;
	        		// Stops at the first checked row, so `check` ends true exactly when some row
	        		// is checked; with an empty table it stays false and the error branch runs.
	        		for(int i=0;i<table.getItems().length;i++){
	        			check = table.getItem(i).getChecked();
	        			if(check)
	        				break;
	        		}
		        	if(check){
		        		ClaimWorkflow work = new ClaimWorkflow();
		        		for(int i=0;i<table.getItems().length;i++){
		        			TableItem ti = table.getItems()[i];
		        			String claimid = ti.getText(1);
		        			if(ti.getChecked()){
		        				// Every checked claim is paired with every passed issue; a pair
		        				// with no `CLAIMISSUE` row returns nothing and changes nothing.
		        				for(int j=0;j<issues.size();j++){
		        					ResultSet rs = null;
		        					try{
		        						String sql = "SELECT CLMISSUEID FROM " + Config.getSchema() + ".CLAIMISSUE " +
				        									"WHERE CLAIMID = " + claimid + " AND ISSUEID = " + issues.get(j);
		        						rs = db.retrieveResultSet(sql);
		        						while(rs.next()){
		        							ClaimIssueRecord record = ModelDbConnector.retrieveClaimIssue(rs.getInt("CLMISSUEID"));
		        							// Each found record is suppressed or unsuppressed
		        							// according to `title`; any other title reads the rows
		        							// but changes nothing.
		        							if(title.equals(TEXT_SUPPRESS))
		        								work.suppress(record, db);
		        							else if(title.equals(TEXT_UNSUPPRESS))
		        								work.unSuppress(record, db);
		        						}
		        						// The commit runs once per claim and issue pair, so pairs
		        						// done before a later `SQLException` stay committed.
		        						db.commit();
		        					}catch(SQLException e1){
		        						Logger.getLogger(ClaimSelectionDialog.class).error("Error in claim selection process.", e1);
		        						Messenger.error(shell, "serials.checkin", "Error in claim selection process.");
		        					}finally{
		        						db.releaseStatement(rs);
		        					}
		        				}
		        			}
		        		}
		        	}else{
		        		Messenger.error(shell, "serials.checkin", "Please select at least one!");
		        		return;
		        	}
		        	// After the "select at least one" error the dialog stays open, so the user can
		        	// choose again.
		        	shell.close();
	        	}else if(mode==ClaimSelectionDialog.MODE_CLAIM){
	        		boolean check = false;
	        		for(int i=0;i<table.getItems().length;i++){
	        			check = table.getItem(i).getChecked();
	        			if(check)
	        				break;
	        		}
		        	if(check){
		        		ArrayList<Integer> claim = new ArrayList<Integer>();
		        		for(int i=0;i<table.getItems().length;i++){
		        			TableItem ti = table.getItems()[i];
		        			// The claim ID is parsed from column 1 for every row, checked or not,
		        			// and only checked rows are kept.
		        			int claimid = Integer.parseInt(ti.getText(1));
		        			if(ti.getChecked())
		        				claim.add(claimid);
		        		}
		        		// 0 for any other title.
		        		int act=0;
		        		// Maps the two title keys onto the action codes of `ListClaimDialog`.
		        		if(title.equals(TEXT_REPLY))
		        			act = ListClaimDialog.MODE_REPLY;
		        		else if(title.equals(TEXT_CANCEL))
		        			act = ListClaimDialog.MODE_CANCEL;
		        		(new ListClaimDialog(shell)).open(claim, act);
		        	}else{
		        		Messenger.error(shell, "serials.checkin", "Please select at least one!");
		        		return;
		        	}
		        	// The shell closes only after the call to `ListClaimDialog` returns.
		        	shell.close();
	        	}
	        }
		});
		btCancel.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(final SelectionEvent e) {
	        	// Cancel leaves `result` at -1, the same value it starts with.
	        	result = -1;
	        	shell.close();
	        }
		});
	}
}
