package com.lm.serials.checkin;

import com.lm.common.misc.Messenger;
import com.lm.common.recordmanager.lmrecordviewer.summary.CheckinSummary;
import com.lm.common.recordmanager.lmrecordviewer.summary.HoldingSerialSummary;
import com.lm.common.recordmanager.lmrecordviewer.summary.ISummary;
import com.lm.common.recordmanager.lmrecordviewer.summary.ItemSerialSummary;
import com.lm.common.recordmanager.lmrecordviewer.summary.SummaryComposite;
import com.lm.serials.checkin.ui.CheckInView;
import com.lm.serials.common.IssueListSession;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

/**
 * <p>
 * This is main controller for checkin module. It has all details about checkin Module like
 * summary tab,
 * loader,
 * checkinView,
 * BibID etc.
 * </p>
 */
public class CheckInController {
	// Variables..
	private CheckInView checkinView = null;
	public SummaryComposite summaryTab = null;
	private CheckinLoader chkinloader;
	private int bibid;

	/**
	 * Constructor for the class. It takes parent composite and Bibid as a parameter.
	 *
	 * @param parent
	 * @param bibId
	 */
	public CheckInController(Composite parent,int bibId) {
		  // A bibId of 0 is stored as -1 and passed on to the summary tab, but the view still
		  // receives the raw bibId.
		  if(bibId!=0) {
			  bibid = bibId;
		  }else {
			  bibid = -1;
		  }
		  // The view is built first because the loader and summary tab both need its tab folder.
		  checkinView = new CheckInView(parent, this, bibId);

		  chkinloader = new CheckinLoader(checkinView.getCheckinTabFolder(), checkinView);

		  // Creating Summary Tab folder...
		  ArrayList<ISummary> eventsRegister = new ArrayList<ISummary>();
		  eventsRegister.add(new ItemSerialSummary());
		  eventsRegister.add(new HoldingSerialSummary());
		  eventsRegister.add(new CheckinSummary());
		  summaryTab = new SummaryComposite(checkinView.getCheckinTabFolder(), SWT.NONE, chkinloader, eventsRegister, this.bibid);

		  // Open Summary Tab...
		  checkinView.openSummaryTab(summaryTab,"Summary");

		  checkinView.getCheckinTabFolder().addSelectionListener(
				  new SelectionAdapter() {
					  public void widgetSelected(SelectionEvent e) {

						  // Prompts only when the issue list has unsaved changes and its view
						  // still exists.
						  if(checkDirty()&& !checkinView.getIssueListView().isDisposed()) {
							  int msg = Messenger.askWithCancel(parent.getShell(),"Check-in","Do you want to save?");
							  // Yes saves the revision. No reloads the session from the database,
							  // which drops the edits. Cancel falls through to the branch below.
							  if(msg==SWT.YES || msg == SWT.NO) {
								  if(msg==SWT.YES) {
									  IssueListSession.saveRevision();
								  }
								  if(msg== SWT.NO) {
									  IssueListSession.loadNewSession(checkinView.getCheckinID(),checkinView.getIssueListView().getIssueManager().getUnitType());
									  // Update Issue List after restoring issues from DB
									checkinView.getIssueListView().getIssueManager().refresh();
								  }
							  } else if (msg == SWT.CANCEL ) {
								  // SWT fires this after the new tab is already selected, so
								  // Cancel switches back to the issue list.
								  checkinView.selectIssueListTab();
							  }
						  }
					  }
				  });
	  }
	
	// Check if contents of the IssueListView have been dirty, returns false otherwise
	public boolean checkDirty() {
		  // Dirtiness is read from IssueListSession, not kept by this controller.
		  return IssueListSession.isDirty();
	}
	  
	// Return the checkinView associated with this controller
	public CheckInView getcheckinView() {
		  return checkinView;
	}
	
	/**
	 * Adding CloseSummaryListener to the Summary Tab..
	 */
	public void addCloseSummaryListener(SelectionListener l) {
		  checkinView.addCloseSelectionListener(l);
	}
	
	/**
	 * @return Checkin Id.
	 */
	public int getcheckinID() {
	  	return checkinView.getCheckinID();
	}

}
