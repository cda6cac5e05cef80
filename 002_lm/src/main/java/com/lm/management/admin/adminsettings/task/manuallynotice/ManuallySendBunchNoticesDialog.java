/*
 * Builds a modal SWT dialog for sending notices to many patrons at once. The user picks a branch,
 * a patron class and a communication preference, then a notice kind (overdue, hold or fine) with a
 * subtype. createContents builds and lays out the widgets, calls firstLoad to fill every combo
 * with "code - label" entries, selects defaults and wires the listeners. On OK, the code before "
 * - " in each chosen entry goes into a fresh ManuallySendBunchNoticesModel, which is handed to
 * PatronListToSendBunchNoticesDialog. open blocks in the SWT event loop until the shell is
 * disposed.
 */
package com.lm.management.admin.adminsettings.task.manuallynotice;

import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.manuallynotice.ManuallySendBunchNoticesModel;
import com.lm.management.admin.model.PatronClassRow;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Holds the widgets as fields because the listeners created in createContents read them long after
 * that method has returned.
 */
public class ManuallySendBunchNoticesDialog extends Dialog {

	/**
	 * Only one of comboOverdue, comboHold and comboFine is visible at a time, matching the
	 * selected radio button; the OK handler reads only the combo for that radio.
	 */
	private Combo comboHold;
	private Combo comboFine;
	private Button optFine;
	private Button optHold;
	private Combo comboOverdue;
	private Button optOverdue;
	private Combo comboPrefer;
	private Combo comboPtnClass;
	private Combo comboBranch;
	/**
	 * Returned by open once the shell is disposed.
	 */
	protected Object result;
	protected Shell shell;
	/**
	 * Set in createContents before firstLoad runs, because firstLoad builds every combo label from
	 * this bundle.
	 */
	private ResourceBundle messages;

	/**
	 * Each preference character begins a comboPrefer entry, and the OK handler recovers it with
	 * charAt(0), so "a - ..." yields 'a'.
	 */
	private static final char PREFER_EMAIL = 'e';
	private static final char PREFER_PHONE = 'p';
	private static final char PREFER_LETTER = 'l';
	private static final char PREFER_ALL = 'a';
	/**
	 * Passed to the model as the major type, chosen by whichever radio button is selected.
	 */
	public static final char TYPE_OVERDUE = 'o';
	public static final char TYPE_HOLD = 'h';
	public static final char TYPE_FINE = 'f';
	/**
	 * Each code begins a comboOverdue entry, and the handler passes charAt(0) of it, so "3 -
	 * Level3" yields the character '3', not the int 3; codes must stay single digits.
	 */
	public static final int OVERDUE_ALL = 0;
	public static final int OVERDUE_LVL1 = 1;
	public static final int OVERDUE_LVL2 = 2;
	public static final int OVERDUE_LVL3 = 3;
	public static final int OVERDUE_LVL4 = 4;
	public static final int OVERDUE_LVL5 = 5;
	public static final int OVERDUE_LVL6 = 6;
	public static final int OVERDUE_WARN_DUE = 7;
	/**
	 * Each hold code begins a comboHold entry and reaches the model as a digit character, the same
	 * way as the overdue codes.
	 */
	public static final int HOLD_BOTH = 0;
	public static final int HOLD_PICKUPS = 1;
	public static final int HOLD_PICKUP_CANCEL = 2;
	/**
	 * Each fine code begins a comboFine entry, and the handler keeps only its first character, so
	 * a code of 10 or more would reach the model as '1'.
	 */
	private static final int FINE_ALL = 0;
	private static final int FINE_OVERDUE = 1;
	private static final int FINE_MAN_CHARGE = 2;
	private static final int FINE_PHOTOCOPY = 3;
	private static final int FINE_LOST = 4;
	private static final int FINE_MISSING = 5;
	private static final int FINE_DAMAGE = 6;
	private static final int FINE_RESERVATION = 7;
	private static final int FINE_OTHER = 8;

	public ManuallySendBunchNoticesDialog(Shell parent, int style) {
		super(parent, style);
	}
	/**
	 * Uses SWT.NONE as the style for callers that need only a parent.
	 */
	public ManuallySendBunchNoticesDialog(Shell parent) {
		this(parent, SWT.NONE);
	}
	/**
	 * Builds the contents, centres the shell, then runs a local event loop, so the caller blocks
	 * until the shell is disposed, for example by the Close button.
	 */
	public Object open() {
		createContents();
		DialogOperator.setCenterOnDisplay(shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Dispatches pending events and sleeps when the queue is empty, so waiting does not spin
		// the CPU.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}
	protected void createContents() {

		// APPLICATION_MODAL blocks input to the application's other windows while this dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);		
		shell.setLayout(new FormLayout());
		shell.setSize(685, 299);
		// Chooses the bundle by the configured language and country; getString throws
		// MissingResourceException for any key the bundle lacks.
		messages = ResourceBundle.getBundle(
				"com.lm.management.admin.adminsettings.task.manuallynotice.message.MessagesBundleManuallyNotice",
				new Locale(Config.getLanguage(), Config.getCountry()));
		shell.setText(messages.getString("ManuallySendBunchNotices.title"));


		// The filter group spans the shell width minus 10 px margins; its bottom is attached below
		// to the notice type group's top, so it takes up the space left above that group.
		final Group filterByGroup = new Group(shell, SWT.NONE);		
		FormData fd_filterByGroup = new FormData();
		fd_filterByGroup.right = new FormAttachment(100, -10);
		fd_filterByGroup.top = new FormAttachment(0, 10);
		fd_filterByGroup.left = new FormAttachment(0, 10);
		filterByGroup.setLayoutData(fd_filterByGroup);
		filterByGroup.setLayout(new FormLayout());
		filterByGroup.setText(messages.getString("ManuallySendBunchNotices.filterByGroup"));

		comboBranch = new Combo(filterByGroup, SWT.READ_ONLY);		
		FormData fd_branchCombo = new FormData();
		// The branch combo's right edge is fixed 435 px from the group's left edge; the patron
		// class and preference combos align their right edges to it.
		fd_branchCombo.right = new FormAttachment(0, 435);
		comboBranch.setLayoutData(fd_branchCombo);

		comboPtnClass = new Combo(filterByGroup, SWT.READ_ONLY);
		FormData fd_comboPtnClass = new FormData();
		fd_comboPtnClass.right = new FormAttachment(comboBranch, 0, SWT.RIGHT);
		comboPtnClass.setLayoutData(fd_comboPtnClass);

		comboPrefer = new Combo(filterByGroup, SWT.READ_ONLY);
		FormData fd_comboPrefer = new FormData();
		fd_comboPrefer.right = new FormAttachment(comboPtnClass, 0, SWT.RIGHT);
		comboPrefer.setLayoutData(fd_comboPrefer);

		Group noticeTypeGroup = new Group(shell, SWT.NONE);
		// Set only after noticeTypeGroup exists, because a FormAttachment needs the target
		// control.
		fd_filterByGroup.bottom = new FormAttachment(noticeTypeGroup, 0, SWT.TOP);
		FormData fd_noticeTypeGroup = new FormData();
		// Makes the group 659 px wide, measured from the filter group's left edge.
		fd_noticeTypeGroup.right = new FormAttachment(filterByGroup, 659, SWT.LEFT);
		fd_noticeTypeGroup.left = new FormAttachment(filterByGroup, 0, SWT.LEFT);
		noticeTypeGroup.setLayoutData(fd_noticeTypeGroup);
		noticeTypeGroup.setLayout(new FormLayout());
		noticeTypeGroup.setText(messages.getString("ManuallySendBunchNotices.noticeTypeGroup"));

		optOverdue = new Button(noticeTypeGroup, SWT.RADIO);
		FormData fd_optOverdue = new FormData();
		// The radio button stops 255 px short of the group's right edge, leaving that width for
		// the combo beside it.
		fd_optOverdue.right = new FormAttachment(100, -255);
		fd_optOverdue.left = new FormAttachment(0, 8);
		fd_optOverdue.bottom = new FormAttachment(0, 30);
		fd_optOverdue.top = new FormAttachment(0, 5);
		optOverdue.setLayoutData(fd_optOverdue);
		// Overdue starts selected to match the defaults below, where only comboOverdue is left
		// visible.
		optOverdue.setSelection(true);
		optOverdue.setText(messages.getString("ManuallySendBunchNotices.optOverdue"));

		comboOverdue = new Combo(noticeTypeGroup, SWT.READ_ONLY);
		FormData fd_comboOverdue = new FormData();
		fd_comboOverdue.right = new FormAttachment(100, -5);
		fd_comboOverdue.bottom = new FormAttachment(optOverdue, 21, SWT.TOP);
		fd_comboOverdue.top = new FormAttachment(optOverdue, 0, SWT.TOP);
		fd_comboOverdue.left = new FormAttachment(optOverdue, 5, SWT.RIGHT);
		comboOverdue.setLayoutData(fd_comboOverdue);

		// Each radio sits 5 px below the one above it and is 25 px tall, sharing the overdue
		// button's left and right edges.
		optHold = new Button(noticeTypeGroup, SWT.RADIO);
		FormData fd_optHold = new FormData();
		fd_optHold.right = new FormAttachment(optOverdue, 0, SWT.RIGHT);
		fd_optHold.bottom = new FormAttachment(optOverdue, 30, SWT.BOTTOM);
		fd_optHold.top = new FormAttachment(optOverdue, 5, SWT.BOTTOM);
		fd_optHold.left = new FormAttachment(optOverdue, 0, SWT.LEFT);
		optHold.setLayoutData(fd_optHold);
		optHold.setText(messages.getString("ManuallySendBunchNotices.optHold"));

		comboHold = new Combo(noticeTypeGroup, SWT.READ_ONLY);
		FormData fd_comboHold = new FormData();
		fd_comboHold.right = new FormAttachment(comboOverdue, 0, SWT.RIGHT);
		fd_comboHold.bottom = new FormAttachment(optHold, 21, SWT.TOP);
		fd_comboHold.top = new FormAttachment(optHold, 0, SWT.TOP);
		fd_comboHold.left = new FormAttachment(optHold, 5, SWT.RIGHT);
		comboHold.setLayoutData(fd_comboHold);

		optFine = new Button(noticeTypeGroup, SWT.RADIO);
		FormData fd_optFine = new FormData();
		fd_optFine.right = new FormAttachment(optOverdue, 0, SWT.RIGHT);
		fd_optFine.bottom = new FormAttachment(optHold, 30, SWT.BOTTOM);
		fd_optFine.top = new FormAttachment(optHold, 5, SWT.BOTTOM);
		fd_optFine.left = new FormAttachment(optHold, 0, SWT.LEFT);
		optFine.setLayoutData(fd_optFine);
		optFine.setText(messages.getString("ManuallySendBunchNotices.optFine"));

		comboFine = new Combo(noticeTypeGroup, SWT.READ_ONLY);
		FormData fd_comboFine = new FormData();
		// The fine combo is 25 px tall, while the overdue and hold combos are 21 px.
		fd_comboFine.bottom = new FormAttachment(optFine, 25, SWT.TOP);
		fd_comboFine.top = new FormAttachment(optFine, 0, SWT.TOP);
		fd_comboFine.left = new FormAttachment(optFine, 5, SWT.RIGHT);
		fd_comboFine.right = new FormAttachment(comboHold, 0, SWT.RIGHT);
		comboFine.setLayoutData(fd_comboFine);

		//Button that are common for all
		Button okButton = new Button(shell, SWT.FLAT);
		FormData fd_okButton = new FormData();
		okButton.setLayoutData(fd_okButton);
		okButton.setText("&OK");

		Button closeButton = new Button(shell, SWT.FLAT);
		// Pins the notice type group to the Close button: its top is 115 px and its bottom 5 px
		// above the button's top, so it is 110 px tall and moves with the button.
		fd_noticeTypeGroup.top = new FormAttachment(closeButton, -115, SWT.TOP);
		fd_noticeTypeGroup.bottom = new FormAttachment(closeButton, -5, SWT.TOP);
		// OK sits 5 px left of Close, 95 px wide, with the same bottom edge and a height of 25 px.
		fd_okButton.top = new FormAttachment(closeButton, -25, SWT.BOTTOM);
		fd_okButton.bottom = new FormAttachment(closeButton, 0, SWT.BOTTOM);
		fd_okButton.left = new FormAttachment(closeButton, -100, SWT.LEFT);
		fd_okButton.right = new FormAttachment(closeButton, -5, SWT.LEFT);
		FormData fd_closeButton = new FormData();
		// Close is 100 px wide, right-aligned with the notice type group, and 10 px above the
		// shell's bottom edge.
		fd_closeButton.left = new FormAttachment(noticeTypeGroup, -100, SWT.RIGHT);
		fd_closeButton.bottom = new FormAttachment(100, -10);
		fd_closeButton.top = new FormAttachment(100, -35);
		fd_closeButton.right = new FormAttachment(noticeTypeGroup, 0, SWT.RIGHT);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("&Close");
		
		Label lblBranch = new Label(filterByGroup, SWT.NONE);
		// The patron class combo goes in the second row, starting 5 px below the branch label's
		// bottom.
		fd_comboPtnClass.bottom = new FormAttachment(lblBranch, 26, SWT.BOTTOM);
		fd_comboPtnClass.top = new FormAttachment(lblBranch, 5, SWT.BOTTOM);
		fd_branchCombo.bottom = new FormAttachment(lblBranch, 21, SWT.TOP);
		fd_branchCombo.top = new FormAttachment(lblBranch, 0, SWT.TOP);
		fd_branchCombo.left = new FormAttachment(lblBranch, 5, SWT.RIGHT);
		FormData fd_lblBranch = new FormData();
		// Labels form a column from x=5 to x=155 with 25 px rows and 5 px gaps; each combo starts
		// 5 px to the right of its label.
		fd_lblBranch.right = new FormAttachment(0, 155);
		fd_lblBranch.bottom = new FormAttachment(0, 30);
		fd_lblBranch.top = new FormAttachment(0, 5);
		fd_lblBranch.left = new FormAttachment(0, 5);
		lblBranch.setLayoutData(fd_lblBranch);
		lblBranch.setText(messages.getString("ManuallySendBunchNotices.lblBranch"));
		
		Label lblPtnClass = new Label(filterByGroup, SWT.NONE);
		fd_comboPrefer.bottom = new FormAttachment(lblPtnClass, 26, SWT.BOTTOM);
		fd_comboPrefer.top = new FormAttachment(lblPtnClass, 5, SWT.BOTTOM);
		fd_comboPtnClass.left = new FormAttachment(lblPtnClass, 5, SWT.RIGHT);
		FormData fd_lblPtnClass = new FormData();
		fd_lblPtnClass.right = new FormAttachment(lblBranch, 0, SWT.RIGHT);
		fd_lblPtnClass.bottom = new FormAttachment(lblBranch, 30, SWT.BOTTOM);
		fd_lblPtnClass.top = new FormAttachment(lblBranch, 5, SWT.BOTTOM);
		fd_lblPtnClass.left = new FormAttachment(lblBranch, 0, SWT.LEFT);
		lblPtnClass.setLayoutData(fd_lblPtnClass);
		lblPtnClass.setText(messages.getString("ManuallySendBunchNotices.lblPtnClass"));
		
		Label lblCommPref = new Label(filterByGroup, SWT.NONE);
		fd_comboPrefer.left = new FormAttachment(lblCommPref, 5, SWT.RIGHT);
		FormData fd_lblCommPref = new FormData();
		fd_lblCommPref.bottom = new FormAttachment(lblPtnClass, 30, SWT.BOTTOM);
		fd_lblCommPref.right = new FormAttachment(lblPtnClass, 0, SWT.RIGHT);
		fd_lblCommPref.top = new FormAttachment(lblPtnClass, 5, SWT.BOTTOM);
		fd_lblCommPref.left = new FormAttachment(lblPtnClass, 0, SWT.LEFT);
		lblCommPref.setLayoutData(fd_lblCommPref);
		lblCommPref.setText(messages.getString("ManuallySendBunchNotices.lblCommPref"));	

		// Must run before the select(0) calls below, which need the combos to be filled. The
		// property calls cover the shell's direct children, the filter group's children and the
		// shell itself.
		firstLoad();
		ConfigGui.setControlProperties(shell.getChildren());
		ConfigGui.setControlProperties(filterByGroup.getChildren());
		ConfigGui.setControlProperties(shell);

		//select default for combos
		comboBranch.select(0);
		// Index 0 is the first entry firstLoad adds, which is the "all" entry for the patron
		// class, preference, overdue and fine lists and the "both" entry for holds.
		comboPtnClass.select(0);
		comboPrefer.select(0);
		comboOverdue.select(0);
		comboHold.select(0);
		comboFine.select(0);
		// Hidden because overdue is the default radio.
		comboHold.setVisible(false);
		comboFine.setVisible(false);

		// Each radio listener shows only its own subtype combo; hidden combos keep their
		// selection, but the OK handler ignores them.
		optOverdue.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				comboOverdue.setVisible(true);
				comboHold.setVisible(false);
				comboFine.setVisible(false);
			}
		});
		optHold.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				comboOverdue.setVisible(false);
				comboHold.setVisible(true);
				comboFine.setVisible(false);
			}
		});
		optFine.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				comboOverdue.setVisible(false);
				comboHold.setVisible(false);
				comboFine.setVisible(true);
			}
		});


		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// A new model is built on every click, so repeated OK presses each open a list
				// from the current choices.
				ManuallySendBunchNoticesModel model = new ManuallySendBunchNoticesModel();

				//filter by
				model.setFilterBranchId(comboBranch.getText().split(" - ")[0]);
				model.setFilterPtnClassId(Integer.parseInt(comboPtnClass.getText().split(" - ")[0]));
				model.setFilterCommPref(comboPrefer.getText().split(" - ")[0].charAt(0));

				//major
				if (optOverdue.getSelection()) {
					model.setMajorType(TYPE_OVERDUE);
					// For example, "2 - ..." in the overdue combo yields the subtype character
					// '2'.
					model.setSubType(comboOverdue.getText().split(" - ")[0].charAt(0));
				}
				else if (optHold.getSelection()) {
					model.setMajorType(TYPE_HOLD);
					model.setSubType(comboHold.getText().split(" - ")[0].charAt(0));				
				}
				else {
					model.setMajorType(TYPE_FINE);
					model.setSubType(comboFine.getText().split(" - ")[0].charAt(0));
				}

				//ok call show patron list
				PatronListToSendBunchNoticesDialog dlg = new PatronListToSendBunchNoticesDialog(shell, SWT.NONE);
				dlg.open(model);
			}
		});

		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// Closing disposes the shell, which ends the event loop in open.
				shell.close();
			}
		});

	}
	/**
	 * Fills every combo; except the branch list, each entry is "code - label" so the OK handler
	 * can split off the code.
	 */
	private void firstLoad() {

		//Load branches
		BranchAndLocation.fillBranchToComboWidget(comboBranch);

		//Load Patron class
		PatronClassRow[] rows = CircSession.getPatronClassSet().getDataSet();
		// The id 0 entry comes first so that select(0) defaults to all classes.
		comboPtnClass.add("0 - All classes");
		for (int i = 0; i < rows.length; i++) {
			// Classes with an empty name are left out of the list.
			if (!rows[i].getName().equals(""))
				comboPtnClass.add(rows[i].getPtnClassId() + " - " + rows[i].getName());
		}		

		//Preference 
		comboPrefer.add(PREFER_ALL + " - " + messages.getString("ManuallySendBunchNotices.preferCombo_all"));
		// The other preferences follow "all"; their characters 'e', 'p' and 'l' are what the model
		// receives.
		comboPrefer.add(PREFER_EMAIL + " - " + messages.getString("ManuallySendBunchNotices.preferCombo_email"));
		comboPrefer.add(PREFER_PHONE + " - " + messages.getString("ManuallySendBunchNotices.preferCombo_phone"));
		comboPrefer.add(PREFER_LETTER + " - " + messages.getString("ManuallySendBunchNotices.preferCombo_letter"));		

		//Overdue sub types
		comboOverdue.add(OVERDUE_ALL + " - " + messages.getString("ManuallySendBunchNotices.overdueCombo_all"));
		// Each level label is the localized text with its level digit appended.
		comboOverdue.add(OVERDUE_LVL1 + " - " + messages.getString("ManuallySendBunchNotices.overdueCombo_level") + "1");
		comboOverdue.add(OVERDUE_LVL2 + " - " + messages.getString("ManuallySendBunchNotices.overdueCombo_level") + "2");
		comboOverdue.add(OVERDUE_LVL3 + " - " + messages.getString("ManuallySendBunchNotices.overdueCombo_level") + "3");
		comboOverdue.add(OVERDUE_LVL4 + " - " + messages.getString("ManuallySendBunchNotices.overdueCombo_level") + "4");
		comboOverdue.add(OVERDUE_LVL5 + " - " + messages.getString("ManuallySendBunchNotices.overdueCombo_level") + "5");
		comboOverdue.add(OVERDUE_LVL6 + " - " + messages.getString("ManuallySendBunchNotices.overdueCombo_level") + "6");
		comboOverdue.add(OVERDUE_WARN_DUE + " - " + messages.getString("ManuallySendBunchNotices.overdueCombo_warnDue"));


		//Hold sub types
		comboHold.add(HOLD_BOTH + " - " + messages.getString("ManuallySendBunchNotices.holdingCombo_both"));
		// The three hold entries carry codes 0 to 2.
		comboHold.add(HOLD_PICKUPS + " - " + messages.getString("ManuallySendBunchNotices.holdingCombo_pickups"));
		comboHold.add(HOLD_PICKUP_CANCEL + " - " + messages.getString("ManuallySendBunchNotices.holdingCombo_pickupCancel"));

		//Fine 
		comboFine.add(FINE_ALL + " - " + messages.getString("ManuallySendBunchNotices.fineCombo_all"));
		// The fine entries carry codes 0 to 8 in order, so each combo index equals its code.
		comboFine.add(FINE_OVERDUE + " - " + messages.getString("ManuallySendBunchNotices.fineCombo_fineOverdue"));
		comboFine.add(FINE_MAN_CHARGE + " - " + messages.getString("ManuallySendBunchNotices.fineCombo_manuallyCharged"));
		comboFine.add(FINE_PHOTOCOPY + " - " + messages.getString("ManuallySendBunchNotices.fineCombo_photocopyFee"));
		comboFine.add(FINE_LOST + " - " + messages.getString("ManuallySendBunchNotices.fineCombo_lost"));
		comboFine.add(FINE_MISSING + " - " + messages.getString("ManuallySendBunchNotices.fineCombo_missing"));
		comboFine.add(FINE_DAMAGE + " - " + messages.getString("ManuallySendBunchNotices.fineCombo_damage"));
		comboFine.add(FINE_RESERVATION + " - " + messages.getString("ManuallySendBunchNotices.fineCombo_reservation"));
		comboFine.add(FINE_OTHER + " - " + messages.getString("ManuallySendBunchNotices.fineCombo_other"));
	}
}
