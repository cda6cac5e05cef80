/*
 * Shows a read-only summary of one authority record in a modal list. open(authid) builds the
 * window, fills the list through showAuthDetail, then blocks in an SWT event loop until Close
 * disposes the shell. showAuthDetail calls the CATAUTH.VIEW_AUTH_DETAIL stored procedure once. It
 * turns the procedure's three output values into leader, heading and heading-type lines, then
 * reads three result sets in turn: see and see-also references, broader terms, and narrower terms.
 */
package com.lm.common.recordmanager.authctrl;

import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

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
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Create a dialog for showing the detail of an authority record
 */
public class ViewAuthDetailDialog extends Dialog {

	/**
	 * Single display target; every line showAuthDetail writes goes here, in the order the code
	 * adds them.
	 */
	private List recSummary;
	protected Object result;
	protected Shell shell;

	public ViewAuthDetailDialog(Shell parent, int style) {
		super(parent, style);
	}

	public ViewAuthDetailDialog(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Open the dialog
	 * @return the result
	 */
	public Object open(int authid) {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Must follow createContents because it adds to recSummary, and runs before the loop so
		// the list is already filled when the user can act.
		showAuthDetail(authid);	
		
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(500, 375);
		shell.setText("View Authority Record Detail");
		
		Group authorityDetailGroup = new Group(shell, SWT.NONE);
		authorityDetailGroup.setText("Authority Detail");
		FormData fd_authorityDetailGroup = new FormData();
		fd_authorityDetailGroup.bottom = new FormAttachment(100, -5);
		fd_authorityDetailGroup.right = new FormAttachment(100, -5);
		fd_authorityDetailGroup.top = new FormAttachment(0, 5);
		fd_authorityDetailGroup.left = new FormAttachment(0, 5);
		authorityDetailGroup.setLayoutData(fd_authorityDetailGroup);
		authorityDetailGroup.setLayout(new FormLayout());
		
		Button closeButton = new Button(authorityDetailGroup, SWT.FLAT);
		
		closeButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Disposing the shell ends the event loop in open.
				shell.dispose();
			}
		});
		
		FormData fd_closeButton = new FormData();
		fd_closeButton.top = new FormAttachment(100, -30);
		fd_closeButton.bottom = new FormAttachment(100, -5);
		fd_closeButton.right = new FormAttachment(0, 285);
		fd_closeButton.left = new FormAttachment(0, 190);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("&Close");
		
		recSummary = new List(authorityDetailGroup, SWT.BORDER | SWT.V_SCROLL);
		FormData fd_recSummary = new FormData();
        // The list fills the group down to 5 pixels above the Close button.
        fd_recSummary.bottom = new FormAttachment(closeButton, -5, SWT.TOP);
        fd_recSummary.right = new FormAttachment(100, -5);
        fd_recSummary.top = new FormAttachment(0, 5);
        fd_recSummary.left = new FormAttachment(0, 5);
        recSummary.setLayoutData(fd_recSummary);
		
		ConfigGui.setControlProperties(shell);
	}
	
	
	/**
	* show authority detail to GUI
	*/
	public void showAuthDetail(int authid){
		ResultSet rs = null;
		try{
			DbParam dbms = DbConfig.getInstance();
			ArrayList inp = new ArrayList();
			inp.add(new Integer(authid));
			ArrayList outp = new ArrayList();
			// One placeholder per output value read back below; positions 0, 1 and 2 are taken as
			// leader, heading and tag.
			outp.add("  "); outp.add("  "); outp.add("  ");
			
			rs = dbms.getSPResult("CATAUTH.VIEW_AUTH_DETAIL",inp,outp);
			String leader = (String)outp.get(0);
			String heading = (String)outp.get(1);
			String tag = (String)outp.get(2);
			
			recSummary.add("Leader: "+leader); //show leader
			recSummary.add("Heading: "+heading); //show heading
			// A tag not in this chain adds no type line; e.g. tag 100 adds Personal Name while 180
			// adds nothing.
			if(tag.equals("100")){
				recSummary.add("Type of heading: Personal Name (NR)");
			}
			else if(tag.equals("110")){
				recSummary.add("Type of heading: Corporate Name (NR)");
			}
			else if(tag.equals("111")){
				recSummary.add("Type of heading: Meeting Name (NR)");
			}
			else if(tag.equals("130")){
				recSummary.add("Type of heading: Uniform Title (NR)");
			}
			else if(tag.equals("148")){
				recSummary.add("Type of heading: Chronological Term (NR)");
			}
			else if(tag.equals("150")){
				recSummary.add("Type of heading: Topical Term (NR)");
			}
			else if(tag.equals("151")){
				recSummary.add("Type of heading: Geographic Name (NR)");
			}
			else if(tag.equals("155")){
				recSummary.add("Type of heading: Genre/Form Term (NR)");
			} 
			
			//the followings are to show the constraint info of heading
			if(leader.charAt(14) == 'a'){//show Heading use as main or added entry
				recSummary.add("Heading use as main or added entry: Appropriate");
			}
			else if(leader.charAt(14) == 'n'){
				recSummary.add("Heading use as main or added entry: Not appropriate");
			}
			else{
				recSummary.add("Heading use as main or added entry: No attempt to code");
			}
			if(leader.charAt(15) == 'a'){//show Heading use as subject added entry
				recSummary.add("Heading use as subject added entry: Appropriate");
			}
			else if(leader.charAt(15) == 'n'){
				recSummary.add("Heading use as subject added entry: Not appropriate");
			}
			else{
				recSummary.add("Heading use as subject added entry: No attempt to code");
			}
			if(leader.charAt(16) == 'a'){//show Heading use as series added entry
				recSummary.add("Heading use as series added entry: Appropriate");
			}
			else if(leader.charAt(16) == 'n'){
				recSummary.add("Heading use as series added entry: Not appropriate");
			}
			else{
				recSummary.add("Heading use as series added entry: No attempt to code");
			}
			//show the relative term info of heading (see:.., see also:..)
			while (rs.next()) {
				if(rs.getString(1).charAt(0) == '4'){
					recSummary.add("See: "+rs.getString(2));
				}
				else if(rs.getString(1).charAt(0) == '5'){
					recSummary.add("See also: "+rs.getString(2));
				}
		   }
		   
		   //show broader term and narrower term
		   dbms.hasMoreResult(rs);
		   // Result sets are taken strictly in order, so the second is read as broader terms and
		   // the third as narrower terms.
		   rs = dbms.getNextResultSet(rs);
		   while (rs.next()) {
			   recSummary.add("Broader Term: "+rs.getString(1));
		   }
		   
		   dbms.hasMoreResult(rs);
		   rs = dbms.getNextResultSet(rs);
		   while(rs.next()){
			   System.out.println("");
			   // Only narrower terms are trimmed before display.
			   recSummary.add("Narrower Term: "+ rs.getString(1).trim());
		   }
		   rs.close();
		}catch(SQLException sqle){
			// On a database error the list keeps whatever lines were already added, and the dialog
			// stays open showing them.
			sqle.printStackTrace();
		}finally{
			// Runs on success and on error, releasing the statement behind the last result set
			// held in rs.
			DbConfig.getInstance().releaseStatement(rs);
		}
	}	
}
