/*
 * Builds the toolbar of the claim view: the same mode, unit-type and action combos as the check-in
 * toolbar, with the action preset to Claim and a Claim All button placed left of Close. Callers
 * attach behaviour through the add...Listener methods. setElementEnabled locks the combos while
 * IssueListSession has unsaved changes and disables Claim All when either of two permissions is
 * missing. No Save button is created in this class, so the save-listener method has nothing to
 * attach to.
 */
package com.lm.serials.checkin.ui;

import com.lm.common.config.LmSession;
import com.lm.serials.common.IssueListSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ClaimActionComposite extends Composite {
	
	Calendar checkinCalendar;
	
	private IssueListView issueListView;
	
	private Label viewModeLabel;
	private Combo viewModeCombo;
	
	private Label unitTypeLabel;
	private Combo unitTypeCombo;
	
	private Label actionLabel;
	private Combo actionCombo;
	
	private Button closeButton;

	private Button claimButton;

	private Button saveButton;
	

	
	/**
	 * Field initialisers run before the constructor body, so cal already holds the current time
	 * when createcontent executes.
	 */
	private Calendar cal = Calendar.getInstance(Locale.US);
	private ArrayList<Character> unitTypes;
	
	/**
	 * unitTypes must be set before createcontent, which reads it to fill the unit-type combo.
	 */
	public ClaimActionComposite(IssueListView parent, ArrayList<Character> unitTypes) {
		super(parent, SWT.NONE);
		issueListView = parent;
		this.unitTypes = unitTypes;
		
		checkinCalendar = Calendar.getInstance(Locale.US);
		
		createcontent();
	}

	private void createcontent() {
		setLayout(new FormLayout());
		
		//##########first line##############
		viewModeLabel = new Label(this, SWT.NONE);
		FormData fd_modeLabel = new FormData();
		fd_modeLabel.top    = new FormAttachment(0, 10);
		fd_modeLabel.bottom = new FormAttachment(0, 30);
		fd_modeLabel.left   = new FormAttachment(0, 10);
		fd_modeLabel.right  = new FormAttachment(0, 50);
		viewModeLabel.setLayoutData(fd_modeLabel);
		viewModeLabel.setText("Mode: ");
		
		viewModeCombo = new Combo(this, SWT.READ_ONLY);
		FormData fd_modeCombo = new FormData();
		fd_modeCombo.top    = new FormAttachment(viewModeLabel, -2, SWT.TOP);
		fd_modeCombo.bottom = new FormAttachment(viewModeLabel, -2, SWT.BOTTOM);
		fd_modeCombo.left   = new FormAttachment(viewModeLabel, 10, SWT.TRAIL);
		fd_modeCombo.right  = new FormAttachment(viewModeLabel, 60, SWT.TRAIL);
		viewModeCombo.setLayoutData(fd_modeCombo);
		// The Box and Line items carry no setData values here, so getData(text) on this combo
		// returns null for them.
		viewModeCombo.add("Box");
		viewModeCombo.add("Line");
		viewModeCombo.select(0);
		
		unitTypeLabel = new Label(this, SWT.NONE);
		FormData fd_unitTypeLabel = new FormData();
		fd_unitTypeLabel.top    = new FormAttachment(viewModeLabel, 0, SWT.TOP);
		fd_unitTypeLabel.bottom = new FormAttachment(viewModeLabel, 0, SWT.BOTTOM);
		fd_unitTypeLabel.left   = new FormAttachment(viewModeCombo, 20, SWT.TRAIL);
		fd_unitTypeLabel.right  = new FormAttachment(viewModeCombo, 70, SWT.TRAIL);
		unitTypeLabel.setLayoutData(fd_unitTypeLabel);
		unitTypeLabel.setText("Unit Type: ");
		
		unitTypeCombo = new Combo(this, SWT.READ_ONLY);
		FormData fd_unitTypeCombo = new FormData();
		fd_unitTypeCombo.top    = new FormAttachment(viewModeLabel, -2, SWT.TOP);
		fd_unitTypeCombo.bottom = new FormAttachment(viewModeLabel, -2, SWT.BOTTOM);
		fd_unitTypeCombo.left   = new FormAttachment(unitTypeLabel, 10, SWT.TRAIL);
		fd_unitTypeCombo.right  = new FormAttachment(unitTypeLabel, 110, SWT.TRAIL);
		unitTypeCombo.setLayoutData(fd_unitTypeCombo);
		// Entries appear in the fixed order Basic, Supplementary, Index, and only for letters
		// present in the list. An empty match leaves the combo with no selection.
		if(unitTypes.contains('b')){
			unitTypeCombo.add("Basic");
			unitTypeCombo.setData("Basic", 'b');
		}
		if(unitTypes.contains('s')){
			unitTypeCombo.add("Supplementary");
			unitTypeCombo.setData("Supplementary", 's');
		}
		if(unitTypes.contains('i')){
			unitTypeCombo.add("Index");
			unitTypeCombo.setData("Index", 'i');
		}
		unitTypeCombo.select(0);
		
		actionLabel = new Label(this, SWT.NONE);
		FormData fd_actionLabel = new FormData();
		fd_actionLabel.top    = new FormAttachment(viewModeLabel, 0, SWT.TOP);
		fd_actionLabel.bottom = new FormAttachment(viewModeLabel, 0, SWT.BOTTOM);
		fd_actionLabel.left   = new FormAttachment(unitTypeCombo, 20, SWT.TRAIL);
		fd_actionLabel.right  = new FormAttachment(unitTypeCombo, 60, SWT.TRAIL);
		actionLabel.setLayoutData(fd_actionLabel);
		actionLabel.setText("Action: ");
		
		actionCombo = new Combo(this, SWT.READ_ONLY);
		FormData fd_actionCombo = new FormData();
		fd_actionCombo.top    = new FormAttachment(viewModeLabel,-2, SWT.TOP);
		fd_actionCombo.bottom = new FormAttachment(viewModeLabel,-2, SWT.BOTTOM);
		fd_actionCombo.left   = new FormAttachment(actionLabel, 10, SWT.TRAIL);
		fd_actionCombo.right  = new FormAttachment(actionLabel, 90, SWT.TRAIL);
		actionCombo.setLayoutData(fd_actionCombo);
		actionCombo.add("Checkin");
		actionCombo.add("Claim");
		actionCombo.add("Binding");
		// Index 1 is Claim, in the same three-item order used by the check-in toolbar.
		actionCombo.select(1);
		
		closeButton = new Button(this, SWT.FLAT);
		FormData fd_closeButton = new FormData();
		fd_closeButton.top    = new FormAttachment(viewModeLabel, 0, SWT.TOP);
		fd_closeButton.bottom = new FormAttachment(viewModeLabel, 0, SWT.BOTTOM);
		fd_closeButton.left   = new FormAttachment(100, -50);
		fd_closeButton.right  = new FormAttachment(100, -10);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("Close");
		
		claimButton = new Button(this, SWT.FLAT);
		FormData fd_claimButton = new FormData();
		fd_claimButton.top    = new FormAttachment(viewModeLabel, 0, SWT.TOP);
		fd_claimButton.bottom = new FormAttachment(viewModeLabel, 0, SWT.BOTTOM);
		// The left edge is 130 px in from the right side, and the right edge is 20 px left of
		// Close's left edge. On a 600 px wide composite, Close at 550 puts Claim All at 470..530.
		fd_claimButton.left   = new FormAttachment(100, -130);
		fd_claimButton.right  = new FormAttachment(closeButton, -20);
		claimButton.setLayoutData(fd_claimButton);
		claimButton.setText("Claim All");

	}
		
	public void addUnitTypeComboSelectionListener(SelectionListener l){
		unitTypeCombo.addSelectionListener(l);
	}
	
	public void addViewModeComboSelectionListener(SelectionListener l){
		viewModeCombo.addSelectionListener(l);
	}
	
	public void addActionComboSelectionListener(SelectionListener l){
		actionCombo.addSelectionListener(l);
	}
	
	public void addClaimButtonSelectionListener(SelectionListener l){
		claimButton.addSelectionListener(l);
	}
	
	public void addCloseButtonSelectionListener(SelectionListener l){
		closeButton.addSelectionListener(l);
	}
	
	public void addSaveButtonSelectionListener(SelectionListener l){
		// saveButton is never assigned in this class, so this guard makes the call a no-op rather
		// than a NullPointerException.
		if (saveButton != null) {
			saveButton.addSelectionListener(l);
		}
	}
	
	/**
	 * Claim All is only ever disabled here, never re-enabled. Missing either permission 512 or 513
	 * is enough to turn it off.
	 */
	public void setElementEnabled(){
		unitTypeCombo.setEnabled(!IssueListSession.isDirty());
		actionCombo.setEnabled(!IssueListSession.isDirty());
		
		if(!LmSession.hasPermission(512) 
				|| !LmSession.hasPermission(513)){
			claimButton.setEnabled(false);
		}
	}
	
	/**
	 * Restores Claim as the action without firing selection listeners.
	 */
	public void selectThis(){
		actionCombo.select(1);
	}
	
}
