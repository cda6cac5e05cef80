/*
 * A single row of controls shown in the issue list view while the Binding action is active: a Mode
 * combo, a Unit Type combo, an Action combo and a Close button. They are laid out left to right
 * with FormLayout, each control anchored to the right edge of the one before and vertically to the
 * Mode label. The class adds no behaviour of its own; the owner attaches selection listeners
 * through the add methods, which work only after the constructor has built the widgets.
 * setElementEnabled locks the unit type and action combos while IssueListSession reports unsaved
 * changes.
 */
package com.lm.serials.checkin.ui;

import com.lm.serials.common.IssueListSession;

import java.text.SimpleDateFormat;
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

public class BindingActionComposite extends Composite {

	private IssueListView issueListView;

	private Label viewModeLabel;
	private Combo viewModeCombo;
	private Label unitTypeLabel;
	private Combo unitTypeCombo;
	private Label actionLabel;
	private Combo actionCombo;
	
	private Button closeButton;
	private Button saveButton;
	
	private Calendar cal = Calendar.getInstance(Locale.US);
	/**
	 * Unit type codes offered by the caller; only 'b', 's' and 'i' are recognised when the combo
	 * is filled.
	 */
	private ArrayList<Character> unitTypes;
	
	Calendar checkinCalendar;

	public BindingActionComposite(IssueListView parent, ArrayList<Character> unitTypes) {
		super(parent, SWT.NONE);
		this.issueListView  = parent;
		this.unitTypes = unitTypes;
		checkinCalendar = Calendar.getInstance(Locale.US);
		// All widgets are created here, so any listener registration made before the constructor
		// returns would find null fields.
		createcontent();
	}

	private void createcontent() {
		setLayout(new FormLayout());

		viewModeLabel = new Label(this, SWT.NONE);
		FormData fd_modeLabel = new FormData();
		fd_modeLabel.top = new FormAttachment(0, 10);
		fd_modeLabel.bottom = new FormAttachment(0, 30);
		fd_modeLabel.left = new FormAttachment(0, 10);
		fd_modeLabel.right = new FormAttachment(0, 50);
		viewModeLabel.setLayoutData(fd_modeLabel);
		viewModeLabel.setText("Mode: ");
		
		viewModeCombo = new Combo(this, SWT.READ_ONLY);
		FormData fd_modeCombo = new FormData();
		// The -2 offsets raise each combo by two pixels against its label, and the same pattern
		// repeats for every combo in the row.
		fd_modeCombo.top = new FormAttachment(viewModeLabel, -2,SWT.TOP);
		fd_modeCombo.bottom = new FormAttachment(viewModeLabel, -2, SWT.BOTTOM);
		fd_modeCombo.left = new FormAttachment(viewModeLabel, 10, SWT.RIGHT);
		fd_modeCombo.right = new FormAttachment(viewModeLabel, 60, SWT.RIGHT);
		viewModeCombo.setLayoutData(fd_modeCombo);
		// Box is index 0 and Line is index 1, so a listener reading the selection index sees 0 for
		// the default Box mode.
		viewModeCombo.add("Box");
		viewModeCombo.add("Line");
		viewModeCombo.select(0);
		
		unitTypeLabel = new Label(this, SWT.NONE);
		FormData fd_unitTypeLabel = new FormData();
		fd_unitTypeLabel.top = new FormAttachment(viewModeLabel, 0,SWT.TOP);
		fd_unitTypeLabel.bottom = new FormAttachment(viewModeLabel, 0, SWT.BOTTOM);
		fd_unitTypeLabel.left = new FormAttachment(viewModeCombo, 20, SWT.RIGHT);
		fd_unitTypeLabel.right = new FormAttachment(viewModeCombo, 70, SWT.RIGHT);
		unitTypeLabel.setLayoutData(fd_unitTypeLabel);
		unitTypeLabel.setText("Unit Type: ");
		
		unitTypeCombo = new Combo(this, SWT.READ_ONLY);
		FormData fd_unitTypeCombo = new FormData();
		fd_unitTypeCombo.top = new FormAttachment(viewModeLabel, -2,SWT.TOP);
		fd_unitTypeCombo.bottom = new FormAttachment(viewModeLabel, -2, SWT.BOTTOM);
		fd_unitTypeCombo.left = new FormAttachment(unitTypeLabel, 10, SWT.RIGHT);
		fd_unitTypeCombo.right = new FormAttachment(unitTypeLabel, 110, SWT.RIGHT);
		unitTypeCombo.setLayoutData(fd_unitTypeCombo);
		// Entries always appear in the order Basic, Supplementary, Index, whatever the order of
		// the list; setData keyed by the display text lets a listener turn the selected text back
		// into its code character.
		if (unitTypes.contains('b')) {
			unitTypeCombo.add("Basic");
			unitTypeCombo.setData("Basic", 'b');
		}
		if (unitTypes.contains('s')) {
			unitTypeCombo.add("Supplementary");
			unitTypeCombo.setData("Supplementary", 's');
		}
		if (unitTypes.contains('i')) {
			unitTypeCombo.add("Index");
			unitTypeCombo.setData("Index", 'i');
		}
		// If the list holds none of the three codes the combo stays empty, and SWT ignores
		// select(0) on an empty combo.
		unitTypeCombo.select(0);

		actionLabel = new Label(this, SWT.NONE);
		FormData fd_actionLabel = new FormData();
		fd_actionLabel.top = new FormAttachment(viewModeLabel, 0,SWT.TOP);
		fd_actionLabel.bottom = new FormAttachment(viewModeLabel, 0, SWT.BOTTOM);
		fd_actionLabel.left = new FormAttachment(unitTypeCombo, 20, SWT.RIGHT);
		fd_actionLabel.right = new FormAttachment(unitTypeCombo, 60, SWT.RIGHT);
		actionLabel.setLayoutData(fd_actionLabel);
		actionLabel.setText("Action: ");
		
		actionCombo = new Combo(this, SWT.READ_ONLY);
		FormData fd_actionCombo = new FormData();
		fd_actionCombo.top = new FormAttachment(viewModeLabel, -2,SWT.TOP);
		fd_actionCombo.bottom = new FormAttachment(viewModeLabel, -2, SWT.BOTTOM);
		fd_actionCombo.left = new FormAttachment(actionLabel, 10, SWT.RIGHT);
		fd_actionCombo.right = new FormAttachment(actionLabel, 90, SWT.RIGHT);
		actionCombo.setLayoutData(fd_actionCombo);
		actionCombo.add("Checkin");
		actionCombo.add("Claim");
		actionCombo.add("Binding");
		// Index 2 is Binding, so this row starts with Binding chosen in the Action combo.
		actionCombo.select(2);

		closeButton = new Button(this, SWT.FLAT);
		FormData fd_closeButton = new FormData();
		fd_closeButton.top = new FormAttachment(viewModeLabel, 0,SWT.TOP);
		fd_closeButton.bottom = new FormAttachment(viewModeLabel, 0, SWT.BOTTOM);
		// Close is pinned to the right edge, 40 pixels wide and 10 pixels in from the border, so
		// it stays there however wide the composite grows.
		fd_closeButton.left = new FormAttachment(100, -50);
		fd_closeButton.right = new FormAttachment(100, -10);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("Close");

	}

	
	/** Listeners Setup **/
	
	public void addUnitTypeComboSelectionListener(SelectionListener l) {
		unitTypeCombo.addSelectionListener(l);
	}
	
	public void addViewModeComboSelectionListener(SelectionListener l) {
		viewModeCombo.addSelectionListener(l);
	}
	
	public void addActionComboSelectionListener(SelectionListener l) {
		actionCombo.addSelectionListener(l);
	}
	
	public void addCloseButtonSelectionListener(SelectionListener l) {
		closeButton.addSelectionListener(l);
	}
	
	public void addSaveButtonSelectionListener(SelectionListener l) {
		if (saveButton != null) {
			saveButton.addSelectionListener(l);
		}
	}
	
	
	/**
	 * Reads the dirty flag on each call, so it must be called again whenever the session's dirty
	 * state changes; both combos are enabled only when nothing is pending.
	 */
	public void setElementEnabled(){
		unitTypeCombo.setEnabled(!IssueListSession.isDirty());
		actionCombo.setEnabled(!IssueListSession.isDirty());
	}
	
	/**
	 * Programmatic select in SWT does not fire a selection event, so resetting the action to
	 * Binding here does not trigger the action combo's listeners.
	 */
	public void selectThis() {
		actionCombo.select(2);
	}

	private String getStrDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
		return sdf.format(cal.getTime());
	}
	
}
