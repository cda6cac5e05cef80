/*
 * Builds the two-row toolbar of the check-in view. The first row holds the mode, unit-type and
 * action combos, with Undo, Redo and Close pinned to the right edge. The second row holds a
 * check-in date field with a picker button, a Create item checkbox, and Check-in, Save and Predict
 * buttons. Apart from the date picker the composite handles no events itself: callers attach
 * handlers through the add...Listener methods and read input through getCheckinCalendar,
 * isCreateItem and the public date text. setElementEnabled sets enabled states from
 * IssueListSession, the view's issue selection and LmSession permissions, so it has to be called
 * again whenever any of these change.
 */
package com.lm.serials.checkin.ui;

import com.lm.common.config.LmSession;
import com.lm.common.misc.dialog.LmCalendar;
import com.lm.serials.common.IssueListSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CheckinActionComposite extends Composite {
	
	/**
	 * Starts at the current time in the constructor and changes only when a date is picked in the
	 * calendar dialog; text typed straight into checkinDateText is not parsed back into it.
	 */
	Calendar checkinCalendar;
	
	/**
	 * Kept so setElementEnabled can ask the view's issue manager whether an issue is selected.
	 */
	private IssueListView issueListView;
	
	private Label viewModeLabel;
	private Combo viewModeCombo;
	
	private Label unitTypeLabel;
	private Combo unitTypeCombo;
	
	private Label actionLabel;
	private Combo actionCombo;
	
	private Button undoButton;
	private Button redoButton;
	private Button closeButton;

	private Label  checkinDateLabel;
	/**
	 * Public, so callers can read or overwrite the displayed date string directly; doing so does
	 * not update cal or checkinCalendar.
	 */
	public Text    checkinDateText;
	private Button checkinDateButton;
	
	private Button createItemCheck;
	
	
	private Button checkinButton;
	private Button saveButton;
	private Button predictButton;
	
	/**
	 * Supplies the initial date text and the date the picker opens on; it is updated together with
	 * checkinCalendar.
	 */
	private Calendar cal = Calendar.getInstance(Locale.US);
	/**
	 * Decides which unit-type entries are offered; the combo order is always Basic, Supplementary,
	 * Index whatever order the list has.
	 */
	private ArrayList<Character> unitTypes;
	
	/**
	 * unitTypes must be assigned before createcontent runs, because the unit-type combo is filled
	 * from it.
	 */
	public CheckinActionComposite(IssueListView parent, ArrayList<Character> unitTypes) {
		super(parent, SWT.NONE);
		issueListView = parent;
		this.unitTypes = unitTypes;
		
		checkinCalendar = Calendar.getInstance(Locale.US);
		
		createcontent();
	}

	/**
	 * Each widget's FormData is attached to an earlier widget, so moving or resizing one widget
	 * shifts every widget chained after it.
	 */
	private void createcontent() {
		setLayout(new FormLayout());
		
		//##########first line##############
		viewModeLabel = new Label(this, SWT.NONE);
		FormData fd_modeLabel = new FormData();
		// The anchor of the whole first row sits at fixed pixel offsets from the top-left corner:
		// it spans y 10..30 and x 10..50.
		fd_modeLabel.top    = new FormAttachment(0, 10);
		fd_modeLabel.bottom = new FormAttachment(0, 30);
		fd_modeLabel.left   = new FormAttachment(0, 10);
		fd_modeLabel.right  = new FormAttachment(0, 50);
		viewModeLabel.setLayoutData(fd_modeLabel);
		viewModeLabel.setText("Mode: ");
		
		viewModeCombo = new Combo(this, SWT.READ_ONLY);
		FormData fd_modeCombo = new FormData();
		// The -2 offsets lift the combo 2 px above the label, so a label at 10..30 gives a combo
		// at 8..28.
		fd_modeCombo.top    = new FormAttachment(viewModeLabel, -2, SWT.TOP);
		fd_modeCombo.bottom = new FormAttachment(viewModeLabel, -2, SWT.BOTTOM);
		fd_modeCombo.left   = new FormAttachment(viewModeLabel, 10, SWT.TRAIL);
		fd_modeCombo.right  = new FormAttachment(viewModeLabel, 60, SWT.TRAIL);
		viewModeCombo.setLayoutData(fd_modeCombo);
		viewModeCombo.add("Box");
		viewModeCombo.setData("Box", 0);
		viewModeCombo.add("Line");
		viewModeCombo.setData("Line", 1);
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
		// An entry is added only if its letter is present. If none of b, s or i is present, the
		// combo stays empty and select(0) is out of range, which SWT ignores, so nothing is
		// selected.
		if(unitTypes.contains('b')){
			unitTypeCombo.add("Basic");
			// The Character stored under the item text lets a listener recover the unit-type
			// letter from the selected label.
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
		// The same three actions appear in the same order in ClaimActionComposite. Index 0 is
		// Checkin, which this composite selects and selectThis restores.
		actionCombo.add("Checkin");
		actionCombo.add("Claim");
		actionCombo.add("Binding");
		actionCombo.select(0);
		
		closeButton = new Button(this, SWT.FLAT);
		FormData fd_closeButton = new FormData();
		fd_closeButton.top    = new FormAttachment(viewModeLabel, 0, SWT.TOP);
		fd_closeButton.bottom = new FormAttachment(viewModeLabel, 0, SWT.BOTTOM);
		// Close is pinned to the right edge, 40 px wide. On a 600 px wide composite it spans x
		// 550..590.
		fd_closeButton.left   = new FormAttachment(100, -50);
		fd_closeButton.right  = new FormAttachment(100, -10);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("Close");
		
		redoButton = new Button(this, SWT.FLAT);
		FormData fd_redoButton = new FormData();
		fd_redoButton.top    = new FormAttachment(closeButton, 0, SWT.TOP);
		fd_redoButton.bottom = new FormAttachment(closeButton, 0, SWT.BOTTOM);
		// Redo is placed relative to Close's left edge with a 20 px gap. With Close at 550 it
		// spans 490..530, and Undo, placed the same way off Redo, spans 440..480.
		fd_redoButton.left   = new FormAttachment(closeButton, -60, SWT.LEFT);
		fd_redoButton.right  = new FormAttachment(closeButton, -20, SWT.LEFT);
		redoButton.setLayoutData(fd_redoButton);
		redoButton.setText("Redo");
		
		undoButton = new Button(this, SWT.FLAT);
		FormData fd_undoButton = new FormData();
		fd_undoButton.top    = new FormAttachment(redoButton, 0, SWT.TOP);
		fd_undoButton.bottom = new FormAttachment(redoButton, 0, SWT.BOTTOM);
		fd_undoButton.left   = new FormAttachment(redoButton, -50, SWT.LEFT);
		fd_undoButton.right  = new FormAttachment(redoButton, -10, SWT.LEFT);
		undoButton.setLayoutData(fd_undoButton);
		undoButton.setText("Undo");
		
		//###########Second line#######################
		
		checkinDateLabel = new Label(this, SWT.NONE);
		FormData fd_checkinDateLabel = new FormData();
		// The second row starts 10 px below the first-row label and is 20 px tall (y 40..60). It
		// reuses that label's x range 10..50.
		fd_checkinDateLabel.top    = new FormAttachment(viewModeLabel, 10, SWT.BOTTOM);
		fd_checkinDateLabel.bottom = new FormAttachment(viewModeLabel, 30, SWT.BOTTOM);
		fd_checkinDateLabel.left   = new FormAttachment(viewModeLabel, 0, SWT.LEFT);
		fd_checkinDateLabel.right  = new FormAttachment(viewModeLabel, 0, SWT.TRAIL);
		checkinDateLabel.setLayoutData(fd_checkinDateLabel);
		checkinDateLabel.setText("Check-in Date: ");
		
		checkinDateText = new Text(this, SWT.BORDER);
		FormData fd_checkinDateText = new FormData();
		fd_checkinDateText.top    = new FormAttachment(checkinDateLabel, -2, SWT.TOP);
		fd_checkinDateText.bottom = new FormAttachment(checkinDateLabel, -2, SWT.BOTTOM);
		fd_checkinDateText.left   = new FormAttachment(checkinDateLabel, 10, SWT.TRAIL);
		fd_checkinDateText.right  = new FormAttachment(checkinDateLabel, 90, SWT.TRAIL);
		checkinDateText.setLayoutData(fd_checkinDateText);
		// Shows the current date as yyyy-MM-dd, the same layout the picker writes, because its
		// separator is set to "-".
		checkinDateText.setText(getStrDate());
		
		checkinDateButton =  new Button(this, SWT.FLAT);
		FormData fd_checkinDateButton = new FormData();
		fd_checkinDateButton.top    = new FormAttachment(checkinDateText, 0, SWT.TOP);
		fd_checkinDateButton.bottom = new FormAttachment(checkinDateText, 0, SWT.BOTTOM);
		fd_checkinDateButton.left   = new FormAttachment(checkinDateText, 0, SWT.TRAIL);
		fd_checkinDateButton.right  = new FormAttachment(checkinDateText, 20, SWT.TRAIL);
		checkinDateButton.setLayoutData(fd_checkinDateButton);
		checkinDateButton.setText("...");
		// Opens the calendar on cal's current date. A non-empty result replaces the text and moves
		// both calendars to the picked date; cancelling leaves all three unchanged.
		checkinDateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				LmCalendar lmcal = new LmCalendar(getShell());
				
				lmcal.setType(4);
				lmcal.setDate_separator("-");
				lmcal.setToday(cal.getTime(), 0);
				String result = lmcal.open();
				if(result!=null && result.length()>0){
					checkinDateText.setText(result);
					// Both calendars are updated so the next dialog opens on the chosen date and
					// getCheckinCalendar returns it.
					cal.setTime(lmcal.getDate());
					checkinCalendar.setTime(lmcal.getDate());
				}			
			}
		});
		
		createItemCheck = new Button(this, SWT.CHECK);
		FormData fd_createItemCheck = new FormData();
		fd_createItemCheck.top    = new FormAttachment(checkinDateButton, 0, SWT.TOP);
		fd_createItemCheck.bottom = new FormAttachment(checkinDateButton, 0, SWT.BOTTOM);
		fd_createItemCheck.left   = new FormAttachment(checkinDateButton, 20, SWT.TRAIL);
		fd_createItemCheck.right  = new FormAttachment(checkinDateButton, 100, SWT.TRAIL);
		createItemCheck.setLayoutData(fd_createItemCheck);
		createItemCheck.setText("Create item");
		
		checkinButton = new Button(this, SWT.FLAT);
		FormData fd_checkinButton = new FormData();
		fd_checkinButton.top    = new FormAttachment(createItemCheck, 0, SWT.TOP);
		fd_checkinButton.bottom = new FormAttachment(createItemCheck, 0, SWT.BOTTOM);
		fd_checkinButton.left   = new FormAttachment(createItemCheck, 20, SWT.TRAIL);
		fd_checkinButton.right  = new FormAttachment(createItemCheck, 90, SWT.TRAIL);
		checkinButton.setLayoutData(fd_checkinButton);
		checkinButton.setText("Check-in");
		// Starts disabled; only setElementEnabled turns it on, once an issue is selected and the
		// session is clean.
		checkinButton.setEnabled(false);
		
		saveButton = new Button(this, SWT.FLAT);
		FormData fd_saveButton = new FormData();
		fd_saveButton.top    = new FormAttachment(checkinButton, 0, SWT.TOP);
		fd_saveButton.bottom = new FormAttachment(checkinButton, 0, SWT.BOTTOM);
		fd_saveButton.left   = new FormAttachment(checkinButton, 20, SWT.TRAIL);
		fd_saveButton.right  = new FormAttachment(checkinButton, 70, SWT.TRAIL);
		saveButton.setLayoutData(fd_saveButton);
		saveButton.setText("Save");
		
		predictButton = new Button(this, SWT.FLAT);
		FormData fd_predictButton = new FormData();
		fd_predictButton.top    = new FormAttachment(saveButton, 0, SWT.TOP);
		fd_predictButton.bottom = new FormAttachment(saveButton, 0, SWT.BOTTOM);
		fd_predictButton.left   = new FormAttachment(saveButton, 20, SWT.TRAIL);
		fd_predictButton.right  = new FormAttachment(saveButton, 110, SWT.TRAIL);
		predictButton.setLayoutData(fd_predictButton);
		predictButton.setText("Predict issues");
		// Predict is disabled without permission 506. setElementEnabled repeats this check, but
		// nothing in this class ever re-enables the button.
		if(!LmSession.hasPermission(506)){
			predictButton.setEnabled(false);
		}
	}
	
	/**
	 * Returns the live field rather than a copy, so a caller that changes it also changes the date
	 * this composite reports.
	 */
	public Calendar getCheckinCalendar() {
		return checkinCalendar;
	}
	
	public boolean isCreateItem() {
		return createItemCheck.getSelection();
	}
	
	/**
	 * The add methods only forward listeners to the matching widget, so every action's behaviour
	 * is defined by whoever calls them.
	 */
	public void addUnitTypeComboSelectionListener(SelectionListener l){
		unitTypeCombo.addSelectionListener(l);
	}
	
	public void addViewModeComboSelectionListener(SelectionListener l){
		viewModeCombo.addSelectionListener(l);
	}
	
	public void addActionComboSelectionListener(SelectionListener l){
		actionCombo.addSelectionListener(l);
	}
	
	public void addCloseButtonSelectionListener(SelectionListener l){
		closeButton.addSelectionListener(l);
	}
	
	public void addUndoButtonSelectionListener(SelectionListener l){
		undoButton.addSelectionListener(l);
	}
	
	public void addRedoButtonSelectionListener(SelectionListener l){
		redoButton.addSelectionListener(l);
	}
	
	public void addCheckinButtonSelectionListener(SelectionListener l){
		checkinButton.addSelectionListener(l);
	}
	
	public void addSaveButtonSelectionListener(SelectionListener l){
		saveButton.addSelectionListener(l);
	}
	
	public void addPredictButtonSelectionListener(SelectionListener l){
		predictButton.addSelectionListener(l);
	}
	
	/**
	 * The permission checks run after the state-based settings, so they override them. For
	 * example, with an issue selected and no unsaved changes, Check-in is still disabled if the
	 * user lacks permission 504. While IssueListSession is dirty, the unit-type and action combos
	 * are locked and Check-in stays off.
	 */
	public void setElementEnabled(){
		unitTypeCombo.setEnabled(!IssueListSession.isDirty());
		actionCombo.setEnabled(!IssueListSession.isDirty());
		
		checkinButton.setEnabled(issueListView.getIssueManager().hasSelectedIssue()
				&& !IssueListSession.isDirty());
		
		undoButton.setEnabled(IssueListSession.remainsUndo());
		redoButton.setEnabled(IssueListSession.remainsRedo());
		
		if(!LmSession.hasPermission(504)){
			checkinButton.setEnabled(false);
		}
		if(!LmSession.hasPermission(506)){
			predictButton.setEnabled(false);
		}
	}
	
	/**
	 * Only Close is affected; the other buttons follow setElementEnabled.
	 */
	public void setCloseEnable(boolean enable){
		closeButton.setEnabled(enable);
	}
	
	/**
	 * Resets the action combo to Checkin. Combo.select does not fire selection events, so no
	 * action listener runs.
	 */
	public void selectThis(){
		actionCombo.select(0);
	}
	
	/**
	 * Builds a new formatter on each call. Month and day are zero-padded, so the fifth day of the
	 * third month gives "...-03-05".
	 */
	private String getStrDate(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return sdf.format(cal.getTime());
	}
}
