/*
 * Lists the claim issues that belong to a set of claim ids and, on OK, applies one bulk action to
 * every one of those claims. The list comes from a single query joining the claim-issue, issue,
 * order and vendor tables, and it is shown read-only in a table. In MODE_REPLY, OK asks once for a
 * vendor reply through VendorReplyDialog and passes that text to ClaimWorkflow.vendorReply for
 * each claim. In MODE_CANCEL, OK calls ClaimWorkflow.cancelClaim for each claim. open blocks until
 * the window is disposed and returns the mode after OK, or -1 otherwise.
 */
package com.lm.acquisition.claim.ui;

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

public class ListClaimDialog extends Dialog{
	/**
	 * Passed to open; after OK has handled every claim, open returns the same value.
	 */
	public static final int MODE_REPLY = 1;
	public static final int MODE_CANCEL = 2;
	
	public ListClaimDialog(Shell parent) {
		super(parent, SWT.NONE);
	}
	
	public ListClaimDialog(Shell parent, int style) {
		super(parent, style);
	}
	
	/**
	 * Starts at -1, and only the OK listener sets anything else, so closing the window from its
	 * title bar also makes open return -1.
	 */
	private int result = -1;
	private Shell shell;
	private Table table;
	/**
	 * The query in createContents uses this handle, and its result set is released in the finally
	 * block there.
	 */
	private DbParam db = DbConfig.getInstance();
	/**
	 * Resolved at construction from the configured language and country; supplies the ListOfClaims
	 * and ConfirmAll texts.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.serials.claim.message.MessageClaimResources",
			new Locale(Config.getLanguage(),Config.getCountry()));
	
	/**
	 * The ids and mode are final because the OK listener, built in createContents, captures them
	 * and reads them later.
	 */
	public int open(final ArrayList<Integer> claimid, final int mode){	
		createContents(claimid,mode);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Standard SWT modal loop: open returns only after shell.close in a listener or a window
		// close disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	protected void createContents(final ArrayList<Integer> claimid, final int mode){
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setText(messages.getString("ListOfClaims"));
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setSize(540, 320);
		shell.setFont(Config.getTheme().getFontText());
		
		Group group = new Group(shell, SWT.SHADOW_IN);
		group.setBackground(Config.getTheme().getBgBase());
		FormData fd_grInfo = new FormData();
		fd_grInfo.top = new FormAttachment(0, 10);
		fd_grInfo.left = new FormAttachment(0, 10);
		fd_grInfo.right = new FormAttachment(100, -10);
		fd_grInfo.height = 180;
		group.setLayoutData(fd_grInfo);
		group.setLayout(new FormLayout());		
		group.setText(messages.getString("ListOfClaims"));
		
		// The column headers below are fixed English text and do not come from the message bundle.
		table = new Table(group,SWT.FULL_SELECTION|SWT.BORDER);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(0,10);
		fd_table.left = new FormAttachment(0,10);
		fd_table.right = new FormAttachment(100,-10);
		fd_table.bottom = new FormAttachment(100,-10);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		TableColumn col1 = new TableColumn(table,SWT.NONE);
		TableColumn col2 = new TableColumn(table,SWT.NONE);
		TableColumn col3 = new TableColumn(table,SWT.NONE);
		TableColumn col4 = new TableColumn(table,SWT.NONE);
		TableColumn col5 = new TableColumn(table,SWT.NONE);
		col1.setWidth(80);
		col2.setWidth(100);
		col3.setWidth(100);
		col4.setWidth(100);
		col5.setWidth(80);
		col1.setText("ClaimIssue ID");
		col2.setText("Enumeration");
		col3.setText("Chronology");
		col4.setText("Vendor");	
		col5.setText("Order ID");
		
		// Parallel lists: index i in each list belongs to result row i, and all five grow together
		// in the read loop so they stay the same length.
		ArrayList<String> claim = new ArrayList<String>();
		ArrayList<String> issue = new ArrayList<String>();
		ArrayList<String> chrono = new ArrayList<String>();
		ArrayList<String> order = new ArrayList<String>();
		ArrayList<String> vendor = new ArrayList<String>();
		
		ResultSet rs = null;
		try{
			// The statement ends with WHERE, and the loop appends one condition per id joined by
			// OR; ids [5, 9] give "... WHERE C.CLAIMID = 5 OR C.CLAIMID = 9". One claim can yield
			// several rows, one for each claim issue.
			String sql = new StringBuilder("SELECT C.CLMISSUEID,I.ENUM,I.CHRONO,C.ORDERID,V.NAME FROM ")
				.append(Config.getSchema()).append(".CLAIMISSUE C ")
				.append("JOIN ")
				.append(Config.getSchema()).append(".ISSUE I ")
				.append("ON C.ISSUEID = I.ISSUEID ")
				.append("JOIN ")
				.append(Config.getSchema()).append(".ORDER O ")
				.append("ON C.ORDERID = O.ORDERID ")
				.append("JOIN ")
				.append(Config.getSchema()).append(".VENDOR V ")
				.append("ON C.VENID = V.VENID ")
				.append("WHERE").toString();			
			for(int i=0;i<claimid.size();i++){
				if(i != 0){
					sql = new StringBuilder(sql).append(" OR").toString();
				}
				sql = new StringBuilder(sql).append(" C.CLAIMID = ").append(claimid.get(i)).toString();
			}
			rs = db.retrieveResultSet(sql);
			while(rs.next()){
				claim.add(rs.getString("CLMISSUEID"));
				// An issue with a null or empty enumeration or chronology is shown as "-"; order
				// id and vendor name are added exactly as read.
				if(rs.getString("ENUM") == null || rs.getString("ENUM").equals("")){
					issue.add("-");
				}else{
					issue.add(rs.getString("ENUM"));
				}
				if(rs.getString("CHRONO") == null || rs.getString("CHRONO").equals("")){
					chrono.add("-");
				}else{
					chrono.add(rs.getString("CHRONO"));
				}
				order.add(rs.getString("ORDERID"));
				vendor.add(rs.getString("NAME"));
			}		
		}catch(SQLException e){
			// The rows read before the error stay in the lists, so the table still shows that
			// partial list.
			Logger.getLogger(ListClaimDialog.class).error("Error in list claim process.", e);
		}finally{
			// Runs whether the loop finished or stopped at an exception.
			db.releaseStatement(rs);
		}
		
		// Column positions differ from the query order: vendor goes to column 3 and order id to
		// column 4, matching the headers.
		for(int i=0;i<claim.size();i++){
			TableItem item = new TableItem(table,SWT.NONE);
			item.setText(0,claim.get(i));
			item.setText(1,issue.get(i));
			item.setText(2,chrono.get(i));
			item.setText(3,vendor.get(i));
			item.setText(4,order.get(i));
		}
		
		Label lbClaim = new Label(shell,SWT.WRAP);
		lbClaim.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbClaim = new FormData();
		fd_lbClaim.top = new FormAttachment(group, 10);
		fd_lbClaim.left = new FormAttachment(0, 20);
		fd_lbClaim.right = new FormAttachment(100, -20);
		lbClaim.setLayoutData(fd_lbClaim);
		lbClaim.setText(messages.getString("ConfirmAll"));
		
		Button btOk = new Button(shell, SWT.NONE);
		btOk.setFont(Config.getTheme().getFontBold());
		btOk.setBackground(Config.getTheme().getBgBase());
		FormData fd_btOk = new FormData();
		fd_btOk.bottom = new FormAttachment(100, -10);
		// OK's right edge sits 5 px left of centre and Cancel's left edge 5 px right of it, so the
		// pair is centred.
		fd_btOk.right = new FormAttachment(50, -5);
		fd_btOk.width = 100;
		btOk.setLayoutData(fd_btOk);
		btOk.setText("&OK");

		Button btCancel = new Button(shell, SWT.NONE);
		btCancel.setFont(Config.getTheme().getFontBold());
		btCancel.setBackground(Config.getTheme().getBgBase());
		FormData fd_btCancel = new FormData();
		fd_btCancel.bottom = new FormAttachment(100, -10);
		fd_btCancel.left = new FormAttachment(50, 5);
		fd_btCancel.width = 100;
		btCancel.setLayoutData(fd_btCancel);
		btCancel.setText("&Cancel");
		
		btOk.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				ClaimWorkflow work = new ClaimWorkflow();
				String content = "";
				// The reply text is asked for once and applied to every claim.
				if(mode == MODE_REPLY){
					VendorReplyDialog reply = new VendorReplyDialog(shell);
					content = reply.open(0);
					// When the reply dialog gives null, the listener returns before touching any
					// claim and without closing, so this list stays open.
					if(content == null){return;}
					
					for(int i=0;i<claimid.size();i++){
						// Each claim is re-read by id just before the workflow call, in the order
						// the ids were given.
						ClaimRecord record = ModelDbConnector.retrieveClaim(claimid.get(i));
						work.vendorReply(record, content);
					}
				}else if(mode == MODE_CANCEL){
					for(int i=0;i<claimid.size();i++){
						ClaimRecord record = ModelDbConnector.retrieveClaim(claimid.get(i));
						work.cancelClaim(record);
					}
				}
				// Any mode other than MODE_REPLY or MODE_CANCEL closes the dialog without changing any claim.
				result = mode;
				shell.close();
			}
		});
		
		btCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Explicit -1 tells the caller that no claim was changed.
				result = -1;
				shell.close();
			}
		});
	}
}
