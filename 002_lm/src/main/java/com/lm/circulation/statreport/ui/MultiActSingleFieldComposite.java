/*
 * Shows a circulation-statistics configuration as a read-only summary and lets the user edit it
 * through a wizard. The constructor lays out an activity list on the left, four label and text
 * rows on the right, and Setup and Show buttons at the right edge. It then fills the texts from
 * the single CirctranStatisticConfigRecord it owns. Setup opens MultiActSingleFieldConfig on that
 * same record; when the dialog closes with OK, setText redraws the summary and marks the config as
 * present. Show stays disabled until then, and its action is supplied from outside through
 * addShowButtonListener.
 */
package com.lm.circulation.statreport.ui;

import com.lm.circulation.common.code.CodeCircdetail;
import com.lm.circulation.statreport.model.CirctranStatisticConfigRecord;
import com.lm.circulation.statreport.wizard.MultiActSingleFieldConfig;
import com.lm.common.dboperator.BranchOperator;
import com.lm.common.lmoperator.text.DateOperator;

import java.util.ResourceBundle;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

public class MultiActSingleFieldComposite extends Composite {	
	/**
	 * Read-only value fields, one per label row on the right; setText writes them but leaves a
	 * field untouched when its config value is unset, so earlier text stays.
	 */
	private Text textGroupBy;
	private Text textDateTime;
	private Text textCmplTrans;
	private Text textBranch;
	/**
	 * Multi-select list holding one description per activity code character in the config.
	 */
	private List listActivity;	
	/**
	 * Supplies the label texts and the Transaction.* and Datetime.* descriptions; getString throws
	 * MissingResourceException for a key the bundle lacks.
	 */
	private ResourceBundle messages;		
	/**
	 * The record passed to each Setup wizard and read back by setText after the wizard closes with
	 * OK.
	 */
	private CirctranStatisticConfigRecord activityConfig;
	/**
	 * Becomes true on any setText call after the constructor's; Show stays disabled while this is
	 * false.
	 */
	private boolean hasConfig = false; 
	/**
	 * Last value given to updatePermission; the Setup handler returns at once while this is false.
	 */
	private boolean hasPermission = true;
	/**
	 * Lets setText tell the constructor's initial call apart from later ones, so the first fill
	 * does not count as having a config.
	 */
	private boolean firstTime = true;
	
	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public MultiActSingleFieldComposite(Composite parent, int style, ResourceBundle messages) {
		super(parent, style);
		// Every child is placed with FormData pixel offsets, either from the composite's edges
		// (numerator 0 or 100) or from a sibling's edge.
		setLayout(new FormLayout());
		
		this.messages = messages;
		
		// Create the activity config object
		activityConfig = new CirctranStatisticConfigRecord('a');
		
		// The activity header spans x 5 to 105 and y 7 to 29; the list below takes its left and
		// right edges from it and reaches to 5 px above the bottom.
		activityLabel = new Label(this, SWT.CENTER | SWT.BORDER);
		FormData fd_activityLabel = new FormData();
		fd_activityLabel.right = new FormAttachment(0, 105);
		fd_activityLabel.bottom = new FormAttachment(0, 29);
		fd_activityLabel.top = new FormAttachment(0, 7);
		fd_activityLabel.left = new FormAttachment(0, 5);
		activityLabel.setLayoutData(fd_activityLabel);
		
		listActivity = new List(this, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		FormData fd_listActivity = new FormData();
		fd_listActivity.bottom = new FormAttachment(100, -5);
		fd_listActivity.right = new FormAttachment(activityLabel, 0, SWT.RIGHT);
		fd_listActivity.top = new FormAttachment(activityLabel, 5, SWT.BOTTOM);
		fd_listActivity.left = new FormAttachment(activityLabel, 0, SWT.LEFT);
		listActivity.setLayoutData(fd_listActivity);
		
		// The branch label sits 5 px right of the activity header, level with its top, and ends
		// 135 px past the list's right edge; the three labels below stack 7 px apart, each 20 px
		// tall.
		branchLabel = new Label(this, SWT.NONE);
		FormData fd_branchLabel = new FormData();
		fd_branchLabel.right = new FormAttachment(listActivity, 135, SWT.RIGHT);
		fd_branchLabel.bottom = new FormAttachment(activityLabel, 22, SWT.TOP);
		fd_branchLabel.top = new FormAttachment(activityLabel, 0, SWT.TOP);
		fd_branchLabel.left = new FormAttachment(activityLabel, 5, SWT.RIGHT);
		branchLabel.setLayoutData(fd_branchLabel);
		
		cmplTransLabel = new Label(this, SWT.NONE);
		FormData fd_cmplTransLabel = new FormData();
		fd_cmplTransLabel.right = new FormAttachment(branchLabel, 0, SWT.RIGHT);
		fd_cmplTransLabel.bottom = new FormAttachment(branchLabel, 27, SWT.BOTTOM);
		fd_cmplTransLabel.top = new FormAttachment(branchLabel, 7, SWT.BOTTOM);
		fd_cmplTransLabel.left = new FormAttachment(listActivity, 5, SWT.RIGHT);
		cmplTransLabel.setLayoutData(fd_cmplTransLabel);
		
		dateTimeLabel = new Label(this, SWT.NONE);
		FormData fd_dateTimeLabel = new FormData();
		fd_dateTimeLabel.right = new FormAttachment(cmplTransLabel, 0, SWT.RIGHT);
		fd_dateTimeLabel.bottom = new FormAttachment(cmplTransLabel, 27, SWT.BOTTOM);
		fd_dateTimeLabel.top = new FormAttachment(cmplTransLabel, 7, SWT.BOTTOM);
		fd_dateTimeLabel.left = new FormAttachment(listActivity, 5, SWT.RIGHT);
		dateTimeLabel.setLayoutData(fd_dateTimeLabel);
		
		groupByLabel = new Label(this, SWT.NONE);
		FormData fd_groupByLabel = new FormData();
		fd_groupByLabel.right = new FormAttachment(dateTimeLabel, 0, SWT.RIGHT);
		fd_groupByLabel.bottom = new FormAttachment(dateTimeLabel, 27, SWT.BOTTOM);
		fd_groupByLabel.top = new FormAttachment(dateTimeLabel, 7, SWT.BOTTOM);
		fd_groupByLabel.left = new FormAttachment(listActivity, 5, SWT.RIGHT);
		groupByLabel.setLayoutData(fd_groupByLabel);
		
		// Each text starts 5 px right of its label and 2 px above its top; textBranch ends 205 px
		// past its label, and the other three share that right edge so all four line up.
		textBranch = new Text(this, SWT.READ_ONLY | SWT.BORDER);
		FormData fd_textBranch = new FormData();
		fd_textBranch.bottom = new FormAttachment(branchLabel, 0, SWT.BOTTOM);
		fd_textBranch.right = new FormAttachment(branchLabel, 205, SWT.RIGHT);
		fd_textBranch.top = new FormAttachment(branchLabel, -2, SWT.TOP);
		fd_textBranch.left = new FormAttachment(branchLabel, 5, SWT.RIGHT);
		textBranch.setLayoutData(fd_textBranch);
		
		textCmplTrans = new Text(this, SWT.READ_ONLY | SWT.BORDER);
		FormData fd_textCmplTrans = new FormData();
		fd_textCmplTrans.bottom = new FormAttachment(cmplTransLabel, 0, SWT.BOTTOM);
		fd_textCmplTrans.right = new FormAttachment(textBranch, 0, SWT.RIGHT);
		fd_textCmplTrans.top = new FormAttachment(cmplTransLabel, -2, SWT.TOP);
		fd_textCmplTrans.left = new FormAttachment(cmplTransLabel, 5, SWT.RIGHT);
		textCmplTrans.setLayoutData(fd_textCmplTrans);
		
		textDateTime = new Text(this, SWT.READ_ONLY | SWT.BORDER);
		FormData fd_textDateTime = new FormData();
		fd_textDateTime.bottom = new FormAttachment(dateTimeLabel, 0, SWT.BOTTOM);
		fd_textDateTime.right = new FormAttachment(textBranch, 0, SWT.RIGHT);
		fd_textDateTime.top = new FormAttachment(dateTimeLabel, -2, SWT.TOP);
		fd_textDateTime.left = new FormAttachment(dateTimeLabel, 5, SWT.RIGHT);
		textDateTime.setLayoutData(fd_textDateTime);
		
		textGroupBy = new Text(this, SWT.READ_ONLY | SWT.BORDER);
		FormData fd_textGroupBy = new FormData();
		fd_textGroupBy.bottom = new FormAttachment(groupByLabel, 0, SWT.BOTTOM);
		fd_textGroupBy.right = new FormAttachment(textBranch, 0, SWT.RIGHT);
		fd_textGroupBy.top = new FormAttachment(groupByLabel, -2, SWT.TOP);
		fd_textGroupBy.left = new FormAttachment(groupByLabel, 5, SWT.RIGHT);
		textGroupBy.setLayoutData(fd_textGroupBy);
		
		// Show is an 80 by 24 px button, 5 px in from the bottom-right corner; Setup reuses its
		// left and right edges at the top.
		btnShow = new Button(this, SWT.NONE);
		FormData fd_btnShow = new FormData();
		fd_btnShow.bottom = new FormAttachment(100, -5);
		fd_btnShow.right = new FormAttachment(100, -5);
		fd_btnShow.top = new FormAttachment(100, -29);
		fd_btnShow.left = new FormAttachment(100, -85);
		btnShow.setLayoutData(fd_btnShow);
		
		btnSetup = new Button(this, SWT.NONE);
		FormData fd_btnSetup = new FormData();
		fd_btnSetup.bottom = new FormAttachment(0, 29);
		fd_btnSetup.right = new FormAttachment(btnShow, 0, SWT.RIGHT);
		fd_btnSetup.top = new FormAttachment(0, 5);
		fd_btnSetup.left = new FormAttachment(btnShow, 0, SWT.LEFT);
		btnSetup.setLayoutData(fd_btnSetup);
		
		// Listeners, texts and enabling come only after every widget exists, because those methods
		// dereference the label and button fields.
		addListener();
		
		btnShow.setEnabled(false);
		// Set text for UI
		updateMessage();
		// This first call only fills the view; firstTime keeps hasConfig false, so Show stays
		// disabled.
		setText();
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * The empty override lets this class subclass Composite; SWT's default check rejects
	 * subclasses outside its own packages.
	 */
	protected void checkSubclass() {
	}
	
	/**
	 * Setup follows the permission alone, while Show also needs a configured record.
	 */
	public void updatePermission(boolean canAccess) {
		hasPermission = canAccess;
		btnSetup.setEnabled(hasPermission);
		btnShow.setEnabled(hasPermission && hasConfig);
	}
	
	private void updateMessage() {
		activityLabel.setText(messages.getString("Activity"));
		branchLabel.setText(messages.getString("Branch"));
		cmplTransLabel.setText(messages.getString("Transaction"));
		dateTimeLabel.setText(messages.getString("Daterange"));
		groupByLabel.setText(messages.getString("GroupBy"));
		
		// The ampersand marks the next letter as the keyboard mnemonic.
		btnShow.setText("&Show");
		btnSetup.setText("Set&up");			
	}
	
	private void addListener(){
		btnSetup.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (!hasPermission) return; 
				
		    	Wizard wizard = new MultiActSingleFieldConfig(activityConfig, messages);
		    	WizardDialog dialog = new WizardDialog(getShell(), wizard);
		    	// Cancelling leaves both the summary and hasConfig unchanged.
		    	if (dialog.open() == Window.OK) {
		    		setText();
		    	}
		    }
		});
	}
	
	private void setText() {
		// activityConfig is assigned in the constructor, so every call after the first sets
		// hasConfig.
		if (activityConfig != null && !firstTime) hasConfig = true;
		firstTime = false;
		btnShow.setEnabled(hasConfig);
		
		// Each character of the code string is one activity; for example, a three-character string
		// yields three list rows.
		String activities = activityConfig.getActivityCodes();
		listActivity.removeAll();
		if (activities != null) {
			for (int i = 0; i < activities.length(); i++) {
				listActivity.add(CodeCircdetail.getFullDesc(activities.charAt(i), true, "-"));
			}
		}
		
		// Only the first branch is shown, as id-description, or as the bare id when the
		// description is empty.
		if (activityConfig.getBranches().size() > 0){
			String branchId = activityConfig.getBranches().get(0);
			String branchDescription = BranchOperator.getDescription(branchId);
			if (branchDescription.length() > 0) {
				textBranch.setText(branchId + "-" + branchDescription);				
			} else {
				textBranch.setText(branchId);
			}
		}
		// A space means no transaction type; any other character selects the Transaction.<char>
		// bundle key.
		if (activityConfig.getTransactionType() != ' ') {
			textCmplTrans.setText(messages.getString("Transaction." + activityConfig.getTransactionType()));
		}
		// Both ends must be set, otherwise the previous date text stays.
		if (activityConfig.getFromDate() != null && activityConfig.getToDate() != null) {
			textDateTime.setText(DateOperator.getDisplayDate(activityConfig.getFromDate()) + " - " +
												DateOperator.getDisplayDate(activityConfig.getToDate()));
		}
		
		// With both parts set the result is the Datetime.<char> text, a comma and a space, then
		// the field name; with neither set, the text is emptied.
		String groupBy = "";
		if (activityConfig.getGroupByDate() != ' ') {
			groupBy = messages.getString("Datetime." + activityConfig.getGroupByDate());
		}
		if (activityConfig.getSpecificField() != null) {
			if (groupBy.length() > 0) {
				groupBy += ", ";
			}
			groupBy += activityConfig.getSpecificField();
		}
		textGroupBy.setText(groupBy);
	}	
	
	/**
	 * Re-enabling restores what the permission and config flags allow, instead of turning both
	 * buttons on unconditionally.
	 */
	public void setAllButtonEnabled(boolean enabled) {
		if (enabled) {
			btnSetup.setEnabled(hasPermission);
			btnShow.setEnabled(hasPermission && hasConfig);
		} else{
			btnSetup.setEnabled(false);
			btnShow.setEnabled(false);
		}
	}
	
	/**
	 * Show's only action comes from listeners added here; the composite adds none itself.
	 */
	public void addShowButtonListener(SelectionListener selectionListener) {
		btnShow.addSelectionListener(selectionListener);
	}
	
	/**
	 * Returns the field itself, the same instance handed to the Setup wizard.
	 */
	public CirctranStatisticConfigRecord getActivityConfig() {
		return activityConfig;
	}
	
	/**
	 * Label texts come from the bundle in updateMessage.
	 */
	private Label activityLabel;
	private Label branchLabel;
	private Label cmplTransLabel;
	private Label dateTimeLabel;
	private Label groupByLabel;
	private Button btnShow;
	private Button btnSetup;
}
