/*
 * Lays out an issue screen for one check-in and bib. A 60-pixel band at the top holds one of three
 * action panels (check-in, claim and binding), with a scrollable IssueManager below it.
 * changeAction records the mode and switches which panel is shown. The constructor builds every
 * widget before calling changeAction(0), because changeAction calls into the panels.
 */
package com.lm.serials.checkin.ui;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class IssueListView extends Composite
{
	private CheckinActionComposite checkinActionComposite;
	private BindingActionComposite bindingActionComposite;
	private ClaimActionComposite claimActionComposite;
	private ScrolledComposite issueComposite;
	private IssueManager issueManagerComposite;
	private int chkinid;
	private int bibid;
	ArrayList<Character> unitTypes;

	/**
	 * IssueManager receives this value once, at construction, when it is still 0. Later calls to
	 * changeAction update only this field and the panels.
	 */
	private int action_mode = 0;

	// 0: Mode Checkin
	// 1: Mode Claim
	// 2: Mode Bind

	public IssueListView(Composite parent, int chkinid, int bibid,
			ArrayList<Character> unitTypes) {
		super(parent, SWT.NONE);
		this.chkinid = chkinid;
		this.bibid = bibid;
		this.unitTypes = unitTypes;
		createContent();
		changeAction(0);
	}

	private void createContent() {
		setLayout(new FormLayout());
		checkinActionComposite = new CheckinActionComposite(this, unitTypes);
		FormData fd_ActionComposite = new FormData();
		fd_ActionComposite.top = new FormAttachment(0, 0);
		fd_ActionComposite.bottom = new FormAttachment(0, 60);
		fd_ActionComposite.left = new FormAttachment(0, 0);
		fd_ActionComposite.right = new FormAttachment(100, 0);
		checkinActionComposite.setLayoutData(fd_ActionComposite);
		checkinActionComposite.setVisible(false);

		// All three panels reuse one FormData, so they occupy the same rectangle and only their
		// visibility decides which one is seen.
		bindingActionComposite = new BindingActionComposite(this, unitTypes);
		bindingActionComposite.setLayoutData(fd_ActionComposite);
		bindingActionComposite.setVisible(false);

		claimActionComposite = new ClaimActionComposite(this, unitTypes);
		claimActionComposite.setLayoutData(fd_ActionComposite);
		claimActionComposite.setVisible(false);

		issueComposite = new ScrolledComposite(this, SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL);
		FormData fd_issueComposite = new FormData();
		// The scroll area is attached below checkinActionComposite. Because all three panels share
		// those bounds, this also places it below the claim and binding panels.
		fd_issueComposite.top = new FormAttachment(checkinActionComposite, 10,
				SWT.BOTTOM);
		fd_issueComposite.bottom = new FormAttachment(100, -10);
		fd_issueComposite.left = new FormAttachment(0, 10);
		fd_issueComposite.right = new FormAttachment(100, -10);
		issueComposite.setLayoutData(fd_issueComposite);
		// IssueManager is given this view along with the check-in id, mode and bib id.
		issueManagerComposite = new IssueManager(issueComposite, this, chkinid,
				action_mode, bibid);
		issueComposite.setContent(issueManagerComposite);
	}

	public CheckinActionComposite getCheckinActionComposite() {
		return checkinActionComposite;
	}

	public BindingActionComposite getBindingActionComposite() {
		return bindingActionComposite;
	}

	public ClaimActionComposite getClaimActionComposite() {
		return claimActionComposite;
	}

	public IssueManager getIssueManager() {
		return issueManagerComposite;
	}

	/**
	 * Stores the mode, calls selectThis on the panel to be shown, and hides the other two. A value
	 * other than 0, 1 or 2 is stored but leaves the panels as they were.
	 */
	public void changeAction(int action) {
		action_mode = action;
		switch (action_mode) {
		case 0:
			checkinActionComposite.selectThis();
			checkinActionComposite.setVisible(true);
			bindingActionComposite.setVisible(false);
			claimActionComposite.setVisible(false);
			break;
		case 1:
			claimActionComposite.selectThis();
			checkinActionComposite.setVisible(false);
			bindingActionComposite.setVisible(false);
			claimActionComposite.setVisible(true);
			break;
		case 2:
			bindingActionComposite.selectThis();
			checkinActionComposite.setVisible(false);
			bindingActionComposite.setVisible(true);
			claimActionComposite.setVisible(false);
			break;
		}
	}
}
