/*
 * Builds a modal SWT dialog where staff set a reservation's not-want-after date, note, pickup
 * branch and, for branch-level reservations, a branch. The constructor lays out the widgets and
 * fills both branch combos from the BRANCH table. A caller then shows a ReserveRecord with
 * setRecord, attaches behaviour to the four buttons through the add...Listener methods, and calls
 * open, which blocks. Those listeners write back through setNotWantAfterText, setResult and close.
 * Values must be read through the getters before close, since closing the shell disposes its
 * widgets.
 */
package com.lm.circulation.reservation.common;

import com.lm.circulation.reservation.Reservation;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.DateOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * An application window for set reservation parameter
 */
public class ReservationParameterDlg extends Dialog {

	/**
	 * Only noteText stays editable; level, title and not-want-after are disabled in
	 * createContents, so the date changes only through setNotWantAfterText.
	 */
	private Text noteText;
	private Text notWantAfterText;
	private Text levelText;
	private Text titleText;
	
	private Button alwayWantedButton;
	private Button dateButton;
	private Button proceedButton;
	private Button cancelButton;
	private Combo pickupBranchCombo;
	private Combo branchCombo;
	
	/**
	 * Stays false unless a listener calls setResult(true), so closing the window from its title
	 * bar returns false from open unless a value was set earlier.
	 */
	protected boolean result;
	
	protected Shell shell;
	private Label branchLabel;

	/**
	 * Create the dialog
	 * @param parent
	 * @param style
	 */
	public ReservationParameterDlg(Shell parent, int style) {
		super(parent, style);
		// createContents replaces this with the dialog's own new shell, and every later use of
		// shell refers to that one.
		shell = parent.getShell();
		// Builds the widgets and queries the branches at once, so constructing the dialog needs
		// the database and theme configuration ready.
		createContents();
	}

	/**
	 * Open the dialog
	 * @return the result
	 */
	public boolean open() {

		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Dispatches events until a listener's close disposes the shell, so open returns only
		// after the dialog is gone.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog
	 */
	protected void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setFont(Config.getTheme().getFontText());
		shell.setSize(600, 209);
		shell.setText(ReservationMessages.getString("Reservation parameter"));

		final Label titleLabel = new Label(shell, SWT.NONE);
		final FormData titleLabelFormData = new FormData();
		titleLabelFormData.left = new FormAttachment(0, 10);
		// Tying the right and bottom edges to the label's own left and top fixes it at 100 by 24
		// pixels. The later labels copy these left and right edges so the first column lines up.
		titleLabelFormData.right = new FormAttachment(titleLabel, 100);
		titleLabelFormData.bottom = new FormAttachment(titleLabel, 24, SWT.TOP);
		titleLabelFormData.top = new FormAttachment(0, 10);
		titleLabel.setLayoutData(titleLabelFormData);
		titleLabel.setFont(Config.getTheme().getFontText());
		titleLabel.setBackground(Config.getTheme().getBgBase());
		titleLabel.setText(CommonMessage.getString("Text.title")+" :");

		levelText = new Text(shell, SWT.BORDER);
		levelText.setFont(Config.getTheme().getFontText());
		final FormData levelTextFormData = new FormData();
		levelTextFormData.bottom = new FormAttachment(titleLabel, 0, SWT.BOTTOM);
		levelTextFormData.top = new FormAttachment(titleLabel, 0, SWT.TOP);
		// Offsets from the 100% position pin the field 10 pixels from the shell's right edge and
		// make it 50 pixels wide (from -60 to -10).
		levelTextFormData.right = new FormAttachment(100, 100, -10);
		levelTextFormData.left = new FormAttachment(100, 100, -60);
		levelText.setLayoutData(levelTextFormData);
		levelText.setEnabled(false);

		final Label levelLabel = new Label(shell, SWT.NONE);
		final FormData levelLabelFormData = new FormData();
		levelLabelFormData.bottom = new FormAttachment(titleLabel, 0, SWT.BOTTOM);
		levelLabelFormData.top = new FormAttachment(titleLabel, 0, SWT.TOP);
		// The label is 60 pixels wide and ends 10 pixels left of the level field.
		levelLabelFormData.right = new FormAttachment(levelText, -10, SWT.LEFT);
		levelLabelFormData.left = new FormAttachment(levelText, -70, SWT.LEFT);
		levelLabel.setLayoutData(levelLabelFormData);
		levelLabel.setFont(Config.getTheme().getFontText());
		levelLabel.setBackground(Config.getTheme().getBgBase());
		levelLabel.setText(ReservationMessages.getString("Text.Level")+" :");

		titleText = new Text(shell, SWT.BORDER);
		titleText.setFont(Config.getTheme().getFontText());
		titleText.setEnabled(false);
		final FormData titleTextFormData = new FormData();
		// Stretches between the title label and the level label, so it takes whatever width the
		// shell leaves.
		titleTextFormData.right = new FormAttachment(levelLabel, -10, SWT.LEFT);
		titleTextFormData.bottom = new FormAttachment(titleLabel, 0, SWT.BOTTOM);
		titleTextFormData.top = new FormAttachment(titleLabel, 0, SWT.TOP);
		titleTextFormData.left = new FormAttachment(titleLabel, 5);
		titleText.setLayoutData(titleTextFormData);

		final Label notWantAfterLabel = new Label(shell, SWT.NONE);
		notWantAfterLabel.setFont(Config.getTheme().getFontText());
		notWantAfterLabel.setBackground(Config.getTheme().getBgBase());
		final FormData notWantAfterLabelFormData = new FormData();
		notWantAfterLabelFormData.bottom = new FormAttachment(notWantAfterLabel, 24);
		notWantAfterLabelFormData.top = new FormAttachment(titleText, 5);
		notWantAfterLabelFormData.left = new FormAttachment(titleLabel, 0, SWT.LEFT);
		notWantAfterLabelFormData.right = new FormAttachment(titleLabel, 0, SWT.RIGHT);
		notWantAfterLabel.setLayoutData(notWantAfterLabelFormData);
		notWantAfterLabel.setText(ReservationMessages.getString("Not want after :"));

		notWantAfterText = new Text(shell, SWT.BORDER);
		notWantAfterText.setFont(Config.getTheme().getFontText());
		final FormData notWantAfterTextFormData = new FormData();
		notWantAfterTextFormData.bottom = new FormAttachment(notWantAfterLabel, 0, SWT.BOTTOM);
		notWantAfterTextFormData.top = new FormAttachment(notWantAfterLabel, 0, SWT.TOP);
		// Tying the right edge to the field's own left gives it a fixed 100-pixel width.
		notWantAfterTextFormData.right = new FormAttachment(notWantAfterText, 100, SWT.LEFT);
		notWantAfterTextFormData.left = new FormAttachment(notWantAfterLabel, 5);
		notWantAfterText.setLayoutData(notWantAfterTextFormData);
		notWantAfterText.setEnabled(false);

		dateButton = new Button(shell, SWT.FLAT);
		final FormData dateButtonFormData = new FormData();
		dateButtonFormData.top = new FormAttachment(notWantAfterText, 0, SWT.TOP);
		dateButtonFormData.bottom = new FormAttachment(notWantAfterText, 0, SWT.BOTTOM);
		dateButtonFormData.left = new FormAttachment(notWantAfterText, 5);
		dateButton.setLayoutData(dateButtonFormData);
		dateButton.setFont(Config.getTheme().getFontBold());
		// The ampersand makes the following character the keyboard mnemonic and is not shown.
		dateButton.setText("&..."); //$NON-NLS-1$

		alwayWantedButton = new Button(shell, SWT.FLAT);
		final FormData alwayWantedButtomormData = new FormData();
		alwayWantedButtomormData.left = new FormAttachment(dateButton, 5);
		alwayWantedButtomormData.bottom = new FormAttachment(dateButton, 0, SWT.BOTTOM);
		alwayWantedButtomormData.top = new FormAttachment(dateButton, 0, SWT.TOP);
		alwayWantedButton.setLayoutData(alwayWantedButtomormData);
		alwayWantedButton.setFont(Config.getTheme().getFontBold());
		alwayWantedButton.setText("Always &wanted"); //$NON-NLS-1$

		//######Labels section ###########
		// PickupBranch
		final Label pickupBranchLabel = new Label(shell, SWT.NONE);
		pickupBranchLabel.setFont(Config.getTheme().getFontText());
		pickupBranchLabel.setBackground(Config.getTheme().getBgBase());
		final FormData pickupBranchLabelFormData = new FormData();
		pickupBranchLabelFormData.bottom = new FormAttachment(pickupBranchLabel, 24);
		pickupBranchLabelFormData.top = new FormAttachment(notWantAfterText, 5, SWT.BOTTOM);
		pickupBranchLabelFormData.left = new FormAttachment(titleLabel, 0, SWT.LEFT);
		pickupBranchLabelFormData.right = new FormAttachment(titleLabel, 0, SWT.RIGHT);
		pickupBranchLabel.setLayoutData(pickupBranchLabelFormData);
		pickupBranchLabel.setText(ReservationMessages.getString("Pick up branch")+ ": ");

		pickupBranchCombo = new Combo(shell, SWT.NONE);
		pickupBranchCombo.setFont(Config.getTheme().getFontText());
		final FormData pickupBranchComboFormData = new FormData();
		pickupBranchComboFormData.bottom = new FormAttachment(pickupBranchLabel, 0, SWT.BOTTOM);
		pickupBranchComboFormData.top = new FormAttachment(pickupBranchLabel, 0, SWT.TOP);
		pickupBranchComboFormData.left = new FormAttachment(pickupBranchLabel, 5, SWT.RIGHT);
		pickupBranchCombo.setLayoutData(pickupBranchComboFormData);
		// Each combo runs its own listBranch query, so the branch list is read from the database
		// twice.
		ArrayList<String> pkubranch = listBranch();
		for (int i = 0; i < pkubranch.size(); i++) {
			pickupBranchCombo.add(pkubranch.get(i));			
		}
		// This selects the first entry. With no branches SWT ignores the index, nothing is
		// selected, and getPickupBranch falls back to the configured branch.
		pickupBranchCombo.select(0);
		
		//Branch, only available for wates list of branch level
		branchLabel = new Label(shell, SWT.NONE);
		branchLabel.setFont(Config.getTheme().getFontText());
		branchLabel.setBackground(Config.getTheme().getBgBase());
		final FormData branchLabelFormData = new FormData();
		branchLabelFormData.bottom = new FormAttachment(pickupBranchLabel, 0, SWT.BOTTOM);
		branchLabelFormData.top = new FormAttachment(pickupBranchLabel, 0, SWT.TOP);
		// Starts at the horizontal middle of the shell and spans 150 pixels. setRecord hides it
		// unless the record's level is 'l'.
		branchLabelFormData.left = new FormAttachment(50, 0);
		branchLabelFormData.right = new FormAttachment(50, 150);
		branchLabel.setLayoutData(branchLabelFormData);
		branchLabel.setText(ReservationMessages.getString("Branch (for branch level)")+ ": ");

		branchCombo = new Combo(shell, SWT.NONE);
		branchCombo.setFont(Config.getTheme().getFontText());
		final FormData branchComboFormData = new FormData();
		branchComboFormData.bottom = new FormAttachment(branchLabel, 0, SWT.BOTTOM);
		branchComboFormData.top = new FormAttachment(branchLabel, 0, SWT.TOP);
		branchComboFormData.left = new FormAttachment(branchLabel, 5, SWT.RIGHT);
		branchCombo.setLayoutData(branchComboFormData);
		// No entry is selected here, so getBranch returns an empty string unless the user picks
		// one.
		ArrayList<String> branch = listBranch();
		for (int i = 0; i < branch.size(); i++) {
			branchCombo.add(branch.get(i));			
		}
		// Note
		final Label noteLabel = new Label(shell, SWT.NONE);
		final FormData noteLabelFormData = new FormData();
		noteLabelFormData.bottom = new FormAttachment(noteLabel, 24, SWT.TOP);
		noteLabelFormData.top = new FormAttachment(pickupBranchLabel, 5);
		noteLabelFormData.left = new FormAttachment(titleLabel, 0, SWT.LEFT);
		noteLabelFormData.right = new FormAttachment(titleLabel, 0, SWT.RIGHT);
		noteLabel.setLayoutData(noteLabelFormData);
		noteLabel.setFont(Config.getTheme().getFontText());
		noteLabel.setBackground(Config.getTheme().getBgBase());
		noteLabel.setText(CommonMessage.getString("Text.note")+" :");
		// note text
		noteText = new Text(shell, SWT.BORDER);
		noteText.setBackground(Config.getTheme().getBgText());
		noteText.setFont(Config.getTheme().getFontText());
		final FormData noteTextFormData = new FormData();
		noteTextFormData.bottom = new FormAttachment(noteLabel, 0, SWT.BOTTOM);
		noteTextFormData.top = new FormAttachment(noteLabel, 0, SWT.TOP);
		// Stretches the note field from its label to 10 pixels short of the right edge.
		noteTextFormData.right = new FormAttachment(100, 100, -10);
		noteTextFormData.left = new FormAttachment(noteLabel, 5);
		noteText.setLayoutData(noteTextFormData);

		// Proceed and cancel buttons
		proceedButton = new Button(shell, SWT.FLAT);
		proceedButton.setFont(Config.getTheme().getFontBold());
		final FormData proceedButtomormData = new FormData();
		// Anchoring the button 34 and 10 pixels above the bottom edge makes it 24 pixels high, and
		// the self-tied right edge makes it 70 wide.
		proceedButtomormData.top = new FormAttachment(100, 100, -34);
		proceedButtomormData.bottom = new FormAttachment(100, 100, -10);
		proceedButtomormData.left = new FormAttachment(titleLabel, 0, SWT.LEFT);
		proceedButtomormData.right = new FormAttachment(proceedButton, 70, SWT.LEFT);
		proceedButton.setLayoutData(proceedButtomormData);
		proceedButton.setText("&Proceed"); //$NON-NLS-1$

		cancelButton = new Button(shell, SWT.FLAT);
		final FormData cancelButtomormData = new FormData();
		cancelButtomormData.bottom = new FormAttachment(proceedButton, 0, SWT.BOTTOM);
		cancelButtomormData.top = new FormAttachment(proceedButton, 0, SWT.TOP);
		// Mirrors the proceed button on the right side: 70 pixels wide and 10 from the edge.
		cancelButtomormData.left = new FormAttachment(100, 100, -80);
		cancelButtomormData.right = new FormAttachment(100, 100, -10);
		cancelButton.setLayoutData(cancelButtomormData);
		cancelButton.setFont(Config.getTheme().getFontBold());
		cancelButton.setText("&Cancel"); //$NON-NLS-1$
	}

	/**
	 * Show the given reservation record in the dialog
	 * @param record the reservation record
	 */
	public void setRecord(ReserveRecord record) {
		// A null date shows as empty text, which the proceed listener treats as no date chosen.
		final String date = 
			(record.getNot_want_after() == null) ? "" : 
				DateOperator.toDateLocaleString(record.getNot_want_after());
		titleText.setText((record.getTitle() == null) ? "" : record.getTitle());
		// The level is a single char and is shown as a one-character string.
		levelText.setText(Character.toString(record.getLevel()));
		// The always-wanted sentinel is compared as formatted text, so any time that formats to
		// the same day shows the localized Always wanted label. The proceed listener maps that
		// label back to the sentinel date.
		notWantAfterText.setText(
			date.equals(
				DateOperator.toDateLocaleString(Reservation.getAlwaysWantTime()))?
						ReservationMessages.getString("Text.AlwaysWanted"):date);
		noteText.setText((record.getNote() == null) ? "" : record.getNote());
		// Only level 'l' shows the branch label and combo; for any other level both are hidden.
		boolean isBranchLevel = (record.getLevel()=='l');
		branchLabel.setVisible(isBranchLevel);
		branchCombo.setVisible(isBranchLevel);
	}
	
	/**
	 * Set date not want
	 * @param date not want date
	 * @return void
	 */
	public void setNotWantAfterText(String date) {
		// Called by the date and always-wanted listeners, which give either a locale date string
		// or the Always wanted label; typing is disabled in this field.
		notWantAfterText.setText(date);
	}
	
	/**
	 * Get date not want
	 * @return String date Locale
	 */
	public String getNotWantAfterText() {
		// Returns the displayed text, possibly the localized Always wanted label rather than a
		// date, so callers must map it back themselves.
		return this.notWantAfterText.getText();
	}
	
	/**
	 * Get note of reservation
	 * @return String note
	 */
	public String getNoteText() {
		return this.noteText.getText();
	}
	/**
	 * Get Pickup branc id
	 * @return String pickup branch id
	 */
	public String getPickupBranch() {
		// getSelectionIndex is -1 when no list item is chosen, for example when listBranch
		// returned no rows. In that case the configured branch is used, and only list items are
		// read, never combo text.
		if(pickupBranchCombo.getSelectionIndex()>-1)
			return pickupBranchCombo.getItem(pickupBranchCombo.getSelectionIndex());
		return Config.getBranch(); //return current branch
	}
	
	/**
	 * Get branch id
	 * @return String branch id
	 */
	public String getBranch() {
		// Unlike getPickupBranch there is no fallback, so having no selection yields an empty
		// string.
		if(branchCombo.getSelectionIndex()>-1)
			return branchCombo.getItem(branchCombo.getSelectionIndex());
		return ""; 
	}
	
	/**
	 * Add alway wanted button listener
	 * @return void 
	 */
	public void addAlwayWantedButtonListener(SelectionAdapter selectionAdapter) {
		// Listeners are added, not replaced, so wiring the same dialog twice runs each handler
		// twice.
		alwayWantedButton.addSelectionListener(selectionAdapter);
	}
	/**
	 * Add Date listener
	 * @return void 
	 */
	public void addDateButtonListener(SelectionAdapter selectionAdapter) {
		dateButton.addSelectionListener(selectionAdapter);
	}
	/**
	 * Add Proceed listener
	 * @return void 
	 */
	public void addProceedButtonListener(SelectionAdapter selectionAdapter) {
		proceedButton.addSelectionListener(selectionAdapter);
		
	}
	/**
	 * Add cancle listener
	 * @return void 
	 */
	public void addCancelButtonListener(SelectionAdapter selectionAdapter) {
		cancelButton.addSelectionListener(selectionAdapter);		
	}
	
	/**
	 * Get all branch text
	 * @return ArrayList [branchid: String]
	 */
	
	public ArrayList<String> listBranch() {
		ArrayList<String> branch = new ArrayList<String>();
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		String sql = "";
		try {
			// The schema name comes from configuration, and the two NOT LIKE terms drop those two
			// BRANCHID values. With no ORDER BY, rows arrive in whatever order the database
			// returns.
			sql = "SELECT BRANCHID FROM " + Config.getSchema() + ".BRANCH "+
					"WHERE BRANCHID NOT LIKE '???' AND BRANCHID NOT LIKE 'zzz'";
			rs = db.retrieveResultSet(sql);
			while(rs.next()){
				branch.add(rs.getString("BRANCHID"));				
			}			
			return branch;
		} catch (SQLException e) {
			// The error is logged with the SQL, and the rows read so far are returned, so a
			// failure yields a partial or empty list rather than an exception.
			Logger.getLogger(getClass()).error("ReservationParameterDlg.listBranch >> sql = " + sql, e);
			return branch;
		}finally{
			// Runs after either return so the statement behind the result set is released.
			db.releaseStatement(rs);
		}
	}
	
	public void close(){
		// Closing the shell ends the loop in open and disposes the widgets, so the getters cannot
		// be used afterwards.
		shell.close();
	}
	
	public void setResult(boolean result){
		// Must be called before close for open to return the value; the proceed and cancel
		// listeners do so.
		this.result = result;
	}
}
