/*
 * An SWT panel that shows a read-only summary of one cross-tabulation statistics configuration and
 * lets the user edit it through a wizard. The constructor lays out labels, read-only text fields,
 * an activity list and two buttons, then wires the Setup button and fills the fields once. Setup
 * opens a WizardDialog over the shared config record, and an OK result makes setText redraw the
 * summary from that record. The host attaches its own Show handler and reads the record through
 * getActivityConfig.
 */
package com.lm.circulation.statreport.ui;

import com.lm.circulation.common.code.CodeCircdetail;
import com.lm.circulation.statreport.model.CircStatisticConfigRecord;
import com.lm.circulation.statreport.wizard.SingleActCrossFieldsConfig;
import com.lm.common.dboperator.BranchOperator;
import com.lm.common.lmoperator.text.DateOperator;

import java.util.ResourceBundle;

import org.eclipse.jface.window.Window;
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

public class SingleActCrossFieldsComposite extends Composite {
	private Text textCrossColumn;
	private Text textCrossRow;
	private Text textDateTime;
	private Text textCmplTrans;
	private Text textBranch;
	private List listActivity;

	private ResourceBundle messages;
	
	/**
	 * Created once in the constructor and never replaced, so the wizard, setText and callers of
	 * getActivityConfig all work on the same instance.
	 */
	private CircStatisticConfigRecord crossConfig;
	/**
	 * Becomes true on the first setText call after construction, which comes only from a wizard
	 * OK; with hasPermission it decides whether Show is enabled.
	 */
	private boolean hasConfig = false;
	/**
	 * Set by updatePermission; while false, Setup clicks are ignored even if the button were
	 * enabled.
	 */
	private boolean hasPermission = true;
	/**
	 * Lets setText tell its first call, made from the constructor, apart from later ones, so the
	 * initial fill does not mark the config as present.
	 */
	private boolean firstTime = true;
	private Label activityLabel;
	private Label branchLabel;
	private Label cmplTransLabel;
	private Label dateTimeLabel;
	private Label crossByLabel;
	private Label labelCrossColumn;
	private Label labelCrossRow;
	private Button btnShow;
	private Button btnSetup;

	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public SingleActCrossFieldsComposite(Composite parent, int style, ResourceBundle messages) {
		super(parent, style);
		// FormLayout is required because every child below is positioned only through FormData
		// attachments.
		setLayout(new FormLayout());
		
		this.messages = messages;
		
		crossConfig = new CircStatisticConfigRecord('c');
		
		// Offsets are in pixels; this label spans x 5 to 105 and y 7 to 29 from the composite's
		// top-left, and the list and label column hang off it.
		activityLabel = new Label(this, SWT.CENTER | SWT.BORDER);
		FormData fd_activityLabel = new FormData();
		fd_activityLabel.right = new FormAttachment(0, 105);
		fd_activityLabel.bottom = new FormAttachment(0, 29);
		fd_activityLabel.top = new FormAttachment(0, 7);
		fd_activityLabel.left = new FormAttachment(0, 5);
		activityLabel.setLayoutData(fd_activityLabel);
		
		// The list takes the label's width and stretches from 5 px below it to 5 px above the
		// composite's bottom, so it grows with the panel.
		listActivity = new List(this, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		FormData fd_listActivity = new FormData();
		fd_listActivity.bottom = new FormAttachment(100, -5);
		fd_listActivity.right = new FormAttachment(activityLabel, 0, SWT.RIGHT);
		fd_listActivity.top = new FormAttachment(activityLabel, 5, SWT.BOTTOM);
		fd_listActivity.left = new FormAttachment(activityLabel, 0, SWT.LEFT);
		listActivity.setLayoutData(fd_listActivity);
		
		// Starts 5 px right of the activity label (x 110) and ends 135 px past the list's right
		// edge (x 240), at the activity label's top with 22 px height.
		branchLabel = new Label(this, SWT.NONE);
		FormData fd_branchLabel = new FormData();
		fd_branchLabel.right = new FormAttachment(listActivity, 135, SWT.RIGHT);
		fd_branchLabel.bottom = new FormAttachment(activityLabel, 22, SWT.TOP);
		fd_branchLabel.top = new FormAttachment(activityLabel, 0, SWT.TOP);
		fd_branchLabel.left = new FormAttachment(activityLabel, 5, SWT.RIGHT);
		branchLabel.setLayoutData(fd_branchLabel);
		
		// Each following label sits 7 px below the previous one, is 20 px tall, starts 5 px right
		// of the list and shares the right edge of the label above it.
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
		
		crossByLabel = new Label(this, SWT.NONE);
		FormData fd_groupByLabel = new FormData();
		fd_groupByLabel.right = new FormAttachment(dateTimeLabel, 0, SWT.RIGHT);
		fd_groupByLabel.bottom = new FormAttachment(dateTimeLabel, 27, SWT.BOTTOM);
		fd_groupByLabel.top = new FormAttachment(dateTimeLabel, 7, SWT.BOTTOM);
		fd_groupByLabel.left = new FormAttachment(listActivity, 5, SWT.RIGHT);
		crossByLabel.setLayoutData(fd_groupByLabel);
		
		labelCrossColumn = new Label(this, SWT.NONE);
		FormData fd_labelCrossColumn = new FormData();
		fd_labelCrossColumn.right = new FormAttachment(crossByLabel, 0, SWT.RIGHT);
		fd_labelCrossColumn.bottom = new FormAttachment(crossByLabel, 27, SWT.BOTTOM);
		fd_labelCrossColumn.top = new FormAttachment(crossByLabel, 7, SWT.BOTTOM);
		fd_labelCrossColumn.left = new FormAttachment(listActivity, 5, SWT.RIGHT);
		labelCrossColumn.setLayoutData(fd_labelCrossColumn);
		
		labelCrossRow = new Label(this, SWT.NONE);
		FormData fd_labelCrossRow = new FormData();
		fd_labelCrossRow.right = new FormAttachment(labelCrossColumn, 0, SWT.RIGHT);
		fd_labelCrossRow.bottom = new FormAttachment(labelCrossColumn, 27, SWT.BOTTOM);
		fd_labelCrossRow.top = new FormAttachment(labelCrossColumn, 7, SWT.BOTTOM);
		fd_labelCrossRow.left = new FormAttachment(listActivity, 5, SWT.RIGHT);
		labelCrossRow.setLayoutData(fd_labelCrossRow);
		
		// Each text sits 5 px right of its label, from 2 px above the label's top to its bottom;
		// all later texts share this one's right edge, 205 px past the label column.
		textBranch = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_textBranch = new FormData();
		fd_textBranch.bottom = new FormAttachment(branchLabel, 0, SWT.BOTTOM);
		fd_textBranch.right = new FormAttachment(branchLabel, 205, SWT.RIGHT);
		fd_textBranch.top = new FormAttachment(branchLabel, -2, SWT.TOP);
		fd_textBranch.left = new FormAttachment(branchLabel, 5, SWT.RIGHT);
		textBranch.setLayoutData(fd_textBranch);
		
		textCmplTrans = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_textCmplTrans = new FormData();
		fd_textCmplTrans.bottom = new FormAttachment(cmplTransLabel, 0, SWT.BOTTOM);
		fd_textCmplTrans.right = new FormAttachment(textBranch, 0, SWT.RIGHT);
		fd_textCmplTrans.top = new FormAttachment(cmplTransLabel, -2, SWT.TOP);
		fd_textCmplTrans.left = new FormAttachment(cmplTransLabel, 5, SWT.RIGHT);
		textCmplTrans.setLayoutData(fd_textCmplTrans);
		
		textDateTime = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_textDateTime = new FormData();
		fd_textDateTime.bottom = new FormAttachment(dateTimeLabel, 0, SWT.BOTTOM);
		fd_textDateTime.right = new FormAttachment(textBranch, 0, SWT.RIGHT);
		fd_textDateTime.top = new FormAttachment(dateTimeLabel, -2, SWT.TOP);
		fd_textDateTime.left = new FormAttachment(dateTimeLabel, 5, SWT.RIGHT);
		textDateTime.setLayoutData(fd_textDateTime);
		
		textCrossColumn = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_textCrossColumn = new FormData();
		fd_textCrossColumn.bottom = new FormAttachment(labelCrossColumn, 0, SWT.BOTTOM);
		fd_textCrossColumn.right = new FormAttachment(textBranch, 0, SWT.RIGHT);
		fd_textCrossColumn.top = new FormAttachment(labelCrossColumn, -2, SWT.TOP);
		fd_textCrossColumn.left = new FormAttachment(labelCrossColumn, 5, SWT.RIGHT);
		textCrossColumn.setLayoutData(fd_textCrossColumn);
		
		textCrossRow = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_textCrossRow = new FormData();
		fd_textCrossRow.bottom = new FormAttachment(labelCrossRow, 0, SWT.BOTTOM);
		fd_textCrossRow.right = new FormAttachment(textBranch, 0, SWT.RIGHT);
		fd_textCrossRow.top = new FormAttachment(labelCrossRow, -2, SWT.TOP);
		fd_textCrossRow.left = new FormAttachment(labelCrossRow, 5, SWT.RIGHT);
		textCrossRow.setLayoutData(fd_textCrossRow);
		
		// Pinned to the bottom-right corner as an 80 by 24 px box, 5 px from both edges.
		btnShow = new Button(this, SWT.NONE);
		FormData fd_btnShow = new FormData();
		fd_btnShow.bottom = new FormAttachment(100, -5);
		fd_btnShow.right = new FormAttachment(100, -5);
		fd_btnShow.top = new FormAttachment(100, -29);
		fd_btnShow.left = new FormAttachment(100, -85);
		btnShow.setLayoutData(fd_btnShow);
		
		// Reuses btnShow's horizontal span but sits at the top, y 5 to 29.
		btnSetup = new Button(this, SWT.NONE);
		FormData fd_btnSetup = new FormData();
		fd_btnSetup.bottom = new FormAttachment(0, 29);
		fd_btnSetup.right = new FormAttachment(btnShow, 0, SWT.RIGHT);
		fd_btnSetup.top = new FormAttachment(0, 5);
		fd_btnSetup.left = new FormAttachment(btnShow, 0, SWT.LEFT);
		btnSetup.setLayoutData(fd_btnSetup);

		// setText must run after all widgets exist; its first call leaves hasConfig false, so Show
		// stays disabled until a wizard is accepted.
		addListener();
		
		btnShow.setEnabled(false);
		
		updateMessage();
		setText();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	

	public void dispose() {
		super.dispose();
	}
	
	/**
	 * Setup follows the permission directly; Show needs both the permission and an accepted
	 * configuration.
	 */
	public void updatePermission(boolean permission)
	{
		this.hasPermission=permission;
		btnSetup.setEnabled(permission);
		btnShow.setEnabled(permission && hasConfig);
	}
	/**
	 * Label texts come from bundle keys, and getString throws MissingResourceException for an
	 * absent key; the button captions are fixed, with "&" marking the mnemonic letter.
	 */
	private void updateMessage()
	{
		activityLabel.setText(messages.getString("Activity"));
		branchLabel.setText(messages.getString("Branch"));
		cmplTransLabel.setText(messages.getString("Transaction"));
		dateTimeLabel.setText(messages.getString("Daterange"));
		crossByLabel.setText(messages.getString("CrossBy"));
		labelCrossColumn.setText(messages.getString("Column"));
		labelCrossRow.setText(messages.getString("Row"));
		
		btnShow.setText("&Show");
		btnSetup.setText("Set&up");
	}

	private void addListener() {
		
		btnSetup.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!hasPermission) return;
				// The wizard receives the shared record; only an OK result refreshes the displayed
				// fields.
				WizardDialog dialog = new WizardDialog(getShell(), new SingleActCrossFieldsConfig(crossConfig, messages));
				if (dialog.open() == Window.OK) {
					setText();
				}
			}
		});
		
	}

	
	private void setText() {
		
		// hasConfig only ever turns true here, so once a wizard has been accepted it stays set.
		if (crossConfig != null && !firstTime) {
			hasConfig = true;
		}
		firstTime = false;
		
		btnShow.setEnabled(hasConfig);
		
		// Each character of the code string becomes one list row, looked up through
		// CodeCircdetail.getFullDesc; the list is cleared first so repeated calls do not pile up
		// rows, and a null string leaves it empty.
		String activities = crossConfig.getActivityCodes();
		listActivity.removeAll();
		if (activities != null) {
			for (int i = 0; i < activities.length(); i++) {
				listActivity.add(CodeCircdetail.getFullDesc(activities.charAt(i),true,"-"));
			}
		}
		
		// Only the first branch is shown, as "id-description", or the id alone when the
		// description is empty; for example id "01" with description "Main" shows "01-Main".
		if (crossConfig.getBranches().size() > 0) {
			String branchId = crossConfig.getBranches().get(0);
			String branchDescription = BranchOperator.getDescription(branchId);
			if (branchDescription.length() > 0) {
				textBranch.setText(branchId + "-" + branchDescription);
			}else {
				textBranch.setText(branchId);
			}
		}
		
		// A blank ' ' means no type; otherwise the bundle key is "Transaction." plus the
		// character, e.g. 'X' gives "Transaction.X". Like the other texts, the field is left
		// unchanged when the value is absent.
		if (crossConfig.getTransactionType() != ' ') {
			textCmplTrans.setText(messages.getString("Transaction." + crossConfig.getTransactionType()));
		}
				
		// The range is shown only when both ends are set, each formatted by
		// DateOperator.getDisplayDate and joined with " - ".
		if (crossConfig.getFromDate()!=null && crossConfig.getToDate()!=null) {
			textDateTime.setText(DateOperator.getDisplayDate(crossConfig.getFromDate()) + " - " + DateOperator.getDisplayDate(crossConfig.getToDate()));
		}
		
		if (crossConfig.getColumnField() != null) {
			textCrossColumn.setText(crossConfig.getColumnField());
		}
		
		if (crossConfig.getRowField() != null) {
			textCrossRow.setText(crossConfig.getRowField());
		}
	}

	
	/**
	 * This composite registers no Show handler of its own; whatever the host adds here runs on
	 * Show clicks.
	 */
	public void addShowButtonListener(SelectionListener selectionListener) {
		btnShow.addSelectionListener(selectionListener);
	}
	
	/**
	 * Hands out the live record that the wizard edits, so callers see later wizard changes.
	 */
	public CircStatisticConfigRecord getActivityConfig() {
		return crossConfig;
	}
}
