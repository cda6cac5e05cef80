/*
 * Shows a modal SWT dialog that collects the twelve values of one branch and returns them to the
 * caller as a String array. open() builds an empty form and open(String[]) builds one filled from
 * an existing row; both call createContents first, because every widget field is created there,
 * and then run the event loop until the shell is disposed. The Add/Save listener reads the
 * widgets, checks the input, stores the array in result and closes the shell. Cancel only closes
 * it, so result keeps its earlier value, which is null on a new dialog. Widget fields, shell and
 * result are shared between the open methods and the listeners.
 */
package com.lm.management.admin.locationeditor.ui;

import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.view.TextAndStyledTextOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.validator.LMValidator;
import com.lm.management.admin.model.BranchRow;

import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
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
 * A custom dialog for adding or editing the information of a branch.
 */
public class BranchInformationDialog extends Dialog {

	/**
	 * Number of slots in the branch array, used both to reject short input in open(String[]) and
	 * to size the array built by the Add/Save listener; index 0 is the branch id and index 11 is
	 * mobile checkout, the same order as the widget reads and writes.
	 */
	public static int DATA_SIZE_OF_DIALOG = 12;
	// if you have added new property to Branch, please increase value

	private Text txtThaiName;

	/** flag to specify as adding */
	public static final int OPEN_ADD = 0;

	/** flag to specify as editing */
	public static final int OPEN_EDIT = 1;

	// drop-down list
	private Combo cmbdueExpire;
	/**
	 * Like cmbdueExpire, cmbholidayFine, cmbholidayDue, cmbholidayPickup and cmbMobileChkout are
	 * filled with the two items "y" then "n", so index 0 means "y" and index 1 means "n"; the open
	 * methods rely on this order when they select by index.
	 */
	private Combo cmbholidayFine;
	private Combo cmbholidayDue;
	private Combo cmbholidayPickup;
	private Combo cmbMobileChkout;

	// input-box
	private Text txtEmail;
	private Text txtBranchId;
	private Text txtEngName;
	private Text txtAddress;
	private Text txtONightGrace;
	/**
	 * Filled with the items "0" to "10" in order, so an item's index equals its number;
	 * open(String[]) relies on this when it selects the parsed value as an index.
	 */
	private Combo cmbShelfLen;

	/**
	 * Left untouched until the Add/Save listener passes every check; the open methods return
	 * whatever this holds once the shell is gone.
	 */
	protected Object result;
	protected Shell shell;
	/**
	 * Loaded at the start of createContents, so it is null until then and the listeners can read
	 * it after.
	 */
	private ResourceBundle messages;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 *            the parent shell object
	 * @param style
	 *            the style object
	 */
	public BranchInformationDialog(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 *            the parent shell object
	 */
	public BranchInformationDialog(Shell parent) {
		// Delegates with SWT.NONE as the style passed to the Dialog superclass.
		this(parent, SWT.NONE);
	}

	/**
	 * Open the dialog. (add new branch mode).
	 * 
	 * @return the result of dialog.
	 */
	public Object open() {
		// Must come before the select calls, since the combo fields are created and filled only
		// inside createContents.
		createContents(OPEN_ADD);

		// Index 0 is "y" for the yes/no combos and "0" for the shelf length combo, so a new branch
		// starts with yes and zero.
		cmbdueExpire.select(0);
		cmbholidayFine.select(0);
		cmbholidayDue.select(0);
		cmbholidayPickup.select(0);
		cmbShelfLen.select(0);
		cmbMobileChkout.select(0);

		// The shell is shown and laid out before the loop, because the loop ends only when the
		// shell is disposed.
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Keeps this call blocked until the shell is disposed by one of the two listeners or by
		// the window's close box; the thread sleeps whenever no event is waiting.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// Holds the String array from a successful Add, or is left as it was if the user cancelled
		// or closed the window.
		return result;
	}

	/**
	 * Open the dialog. (modify branch mode).
	 * 
	 * @param oldData
	 *            the old data to modify.
	 * 
	 * @return the result of dialog.
	 */
	public Object open(String[] oldData) {
		// An array shorter than twelve entries is logged and rejected before any shell is made, so
		// the caller gets null and nothing is shown; longer arrays are accepted and the extra
		// entries are ignored.
		if (oldData.length < DATA_SIZE_OF_DIALOG) {// incorrect number of data
			Logger.getLogger(this.getClass()).error(
					"call BranchInformationDialog with incorrect input data size");
			return null;
		}

		// In edit mode the branch id box is disabled and the button reads Save, so the id cannot
		// change and the duplicate check is skipped.
		createContents(OPEN_EDIT);

		// Entries 0 to 4 are the id, English name, Thai name, address and e-mail, in the same
		// order the Add/Save listener writes them back.
		txtBranchId.setText(oldData[0]);
		txtEngName.setText(oldData[1]);
		txtThaiName.setText(oldData[2]);
		txtAddress.setText(oldData[3]);
		txtEmail.setText(oldData[4]);

		cmbdueExpire.setText(oldData[5]);
		// An empty value gives index -1, which selects nothing; otherwise "y" gives 0 and "n"
		// gives 1, matching the order of the items.
		cmbdueExpire.select(oldData[5].length() == 0 ? -1 : "yn".indexOf(oldData[5]));
		
		txtONightGrace.setText(oldData[6]);
		
		cmbholidayFine.setText(oldData[7]);
		// For the other yes/no combos the index comes straight from the position in "yn", so "y"
		// selects item 0 and "n" selects item 1.
		cmbholidayFine.select("yn".indexOf(oldData[7]));
		
		cmbholidayDue.setText(oldData[8]);
		cmbholidayDue.select("yn".indexOf(oldData[8]));
		
		cmbholidayPickup.setText(oldData[9]);
		cmbholidayPickup.select("yn".indexOf(oldData[9]));
		
		cmbShelfLen.setText(oldData[10]);
		// The stored text is parsed and used as the index, so "3" selects item "3"; a value that
		// is not a number makes parseInt throw a NumberFormatException, and SWT ignores an index
		// outside 0 to 10.
		cmbShelfLen.select(Integer.parseInt(oldData[10]));
		
		cmbMobileChkout.setText(oldData[11]);
		cmbMobileChkout.select("yn".indexOf(oldData[11]));

		// The same loop as in open(); the shell is filled in before it is shown.
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Create contents of the dialog controls.
	 * 
	 * @param addOrEdit
	 *            the flag for specify the dialog is in add new or modify mode
	 */
	protected void createContents(int addOrEdit) {

		// The bundle is chosen by the language and country from Config, so the labels and warnings
		// follow the configured locale.
		messages = ResourceBundle.getBundle(
				"com.lm.management.admin.locationeditor.message.MessagesBundleBranchInformationDialog",
				new Locale(Config.getLanguage(), Config.getCountry()));

		// APPLICATION_MODAL blocks input to the other windows of the application while the dialog
		// is open.
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setFont(Config.getTheme().getFontText());
		// Fixed size of 430 by 531 pixels; every control below uses absolute offsets that fit
		// inside it.
		shell.setSize(430, 531);
		shell.setText(messages.getString("title")); //$NON-NLS-1$
		shell.setLayout(new FormLayout());

		// branchIdLabel
		Label branchIdLabel = new Label(shell, SWT.NONE);
		FormData fd_branchIdLabel = new FormData();
		// FormAttachment(0, n) pins an edge n pixels from the left or top of the shell; rows are
		// 25 pixels tall and 30 apart, e.g. the id row spans 10 to 35 and the English name row 40
		// to 65.
		fd_branchIdLabel.left = new FormAttachment(0, 10);
		fd_branchIdLabel.right = new FormAttachment(0, 100);
		fd_branchIdLabel.top = new FormAttachment(0, 10);
		fd_branchIdLabel.bottom = new FormAttachment(0, 35);
		branchIdLabel.setLayoutData(fd_branchIdLabel);
		branchIdLabel.setBackground(Config.getTheme().getBgBase());
		branchIdLabel.setFont(Config.getTheme().getFontText());
		branchIdLabel.setText(messages.getString("branchIdLabel"));//$NON-NLS-1$

		// branch text
		txtBranchId = new Text(shell, SWT.BORDER);
		FormData fd_txtBranchId = new FormData();
		fd_txtBranchId.left = new FormAttachment(0, 105);
		fd_txtBranchId.right = new FormAttachment(0, 415);
		fd_txtBranchId.top = new FormAttachment(0, 10);
		fd_txtBranchId.bottom = new FormAttachment(0, 35);
		txtBranchId.setLayoutData(fd_txtBranchId);
		txtBranchId.setFont(Config.getTheme().getFontText());

		// engNameLabel
		Label engNameLabel = new Label(shell, SWT.NONE);
		FormData fd_engNameLabel = new FormData();
		fd_engNameLabel.left = new FormAttachment(0, 10);
		fd_engNameLabel.right = new FormAttachment(0, 100);
		fd_engNameLabel.top = new FormAttachment(0, 40);
		fd_engNameLabel.bottom = new FormAttachment(0, 65);
		engNameLabel.setLayoutData(fd_engNameLabel);

		engNameLabel.setBackground(Config.getTheme().getBgBase());
		engNameLabel.setFont(Config.getTheme().getFontText());
		engNameLabel.setText(messages.getString("engNameLabel"));

		// eng text
		txtEngName = new Text(shell, SWT.BORDER);
		FormData fd_txtEngName = new FormData();
		fd_txtEngName.left = new FormAttachment(0, 105);
		fd_txtEngName.right = new FormAttachment(0, 415);
		fd_txtEngName.top = new FormAttachment(0, 40);
		fd_txtEngName.bottom = new FormAttachment(0, 65);
		txtEngName.setLayoutData(fd_txtEngName);
		txtEngName.setFont(Config.getTheme().getFontText());

		// thaiNameLabel
		Label thaiNameLabel = new Label(shell, SWT.NONE);
		FormData fd_thaiNameLabel = new FormData();
		fd_thaiNameLabel.left = new FormAttachment(0, 10);
		fd_thaiNameLabel.right = new FormAttachment(0, 100);
		fd_thaiNameLabel.top = new FormAttachment(0, 70);
		fd_thaiNameLabel.bottom = new FormAttachment(0, 95);
		thaiNameLabel.setLayoutData(fd_thaiNameLabel);
		thaiNameLabel.setText(messages.getString("thaiNameLabel"));//$NON-NLS-N1$
		thaiNameLabel.setFont(Config.getTheme().getFontText());
		thaiNameLabel.setBackground(Config.getTheme().getBgBase());

		// Thai text
		txtThaiName = new Text(shell, SWT.BORDER);
		FormData fd_txtThaiName = new FormData();
		fd_txtThaiName.left = new FormAttachment(0, 105);
		fd_txtThaiName.right = new FormAttachment(0, 415);
		fd_txtThaiName.top = new FormAttachment(0, 70);
		fd_txtThaiName.bottom = new FormAttachment(0, 95);
		txtThaiName.setLayoutData(fd_txtThaiName);
		txtThaiName.setFont(Config.getTheme().getFontText());

		// addressLabel
		Label addressLabel = new Label(shell, SWT.NONE);
		FormData fd_addressLabel = new FormData();
		fd_addressLabel.left = new FormAttachment(0, 10);
		fd_addressLabel.right = new FormAttachment(0, 100);
		fd_addressLabel.top = new FormAttachment(0, 100);
		fd_addressLabel.bottom = new FormAttachment(0, 125);
		addressLabel.setLayoutData(fd_addressLabel);
		addressLabel.setBackground(Config.getTheme().getBgBase());
		addressLabel.setFont(Config.getTheme().getFontText());
		addressLabel.setText(messages.getString("addressLabel"));

		// address text
		txtAddress = new Text(shell, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		// The address box is multi-line and spans 100 to 265 vertically, so the e-mail row below
		// starts at 270.
		FormData fd_txtAddress = new FormData();
		fd_txtAddress.left = new FormAttachment(0, 105);
		fd_txtAddress.right = new FormAttachment(0, 415);
		fd_txtAddress.top = new FormAttachment(0, 100);
		fd_txtAddress.bottom = new FormAttachment(0, 265);
		txtAddress.setLayoutData(fd_txtAddress);
		txtAddress.setFont(Config.getTheme().getFontText());

		// emailLabel
		Label emailLabel = new Label(shell, SWT.NONE);
		FormData fd_emailLabel = new FormData();
		fd_emailLabel.left = new FormAttachment(0, 10);
		fd_emailLabel.right = new FormAttachment(0, 100);
		fd_emailLabel.top = new FormAttachment(0, 270);
		fd_emailLabel.bottom = new FormAttachment(0, 295);
		emailLabel.setLayoutData(fd_emailLabel);
		emailLabel.setFont(Config.getTheme().getFontText());
		emailLabel.setBackground(Config.getTheme().getBgBase());
		emailLabel.setText(messages.getString("emailLabel"));

		// Email text
		txtEmail = new Text(shell, SWT.BORDER);

		FormData fd_txtEmail = new FormData();
		fd_txtEmail.left = new FormAttachment(0, 105);
		fd_txtEmail.right = new FormAttachment(0, 415);
		fd_txtEmail.top = new FormAttachment(0, 270);
		fd_txtEmail.bottom = new FormAttachment(0, 295);
		txtEmail.setLayoutData(fd_txtEmail);
		txtEmail.setFont(Config.getTheme().getFontText());

		// dueExpirationLabel
		Label dueExpireLabel = new Label(shell, SWT.NONE);
		FormData fd_dueExpireLabel = new FormData();
		fd_dueExpireLabel.left = new FormAttachment(0, 10);
		// Below the e-mail row the labels narrow to end at 165 and the small inputs sit at 170 to
		// 210, forming a left column of four rows from 300 to 415.
		fd_dueExpireLabel.right = new FormAttachment(0, 165);
		fd_dueExpireLabel.top = new FormAttachment(0, 300);
		fd_dueExpireLabel.bottom = new FormAttachment(0, 325);
		dueExpireLabel.setLayoutData(fd_dueExpireLabel);
		dueExpireLabel.setFont(Config.getTheme().getFontText());
		dueExpireLabel.setBackground(Config.getTheme().getBgBase());
		dueExpireLabel.setText(messages.getString("dueExpireLabel"));

		// cmbDueExpire
		cmbdueExpire = new Combo(shell, SWT.BORDER);

		FormData fd_cmbDueExpire = new FormData();
		fd_cmbDueExpire.left = new FormAttachment(0, 170);
		fd_cmbDueExpire.right = new FormAttachment(0, 210);
		fd_cmbDueExpire.top = new FormAttachment(0, 300);
		fd_cmbDueExpire.bottom = new FormAttachment(0, 325);
		cmbdueExpire.setLayoutData(fd_cmbDueExpire);
		cmbdueExpire.setFont(Config.getTheme().getFontText());

		// onightGraceLabel
		Label oNightGraceLabel = new Label(shell, SWT.NONE);
		FormData fd_oNightGraceLabel = new FormData();
		fd_oNightGraceLabel.left = new FormAttachment(0, 10);
		fd_oNightGraceLabel.right = new FormAttachment(0, 165);
		fd_oNightGraceLabel.top = new FormAttachment(0, 330);
		fd_oNightGraceLabel.bottom = new FormAttachment(0, 355);
		oNightGraceLabel.setLayoutData(fd_oNightGraceLabel);
		oNightGraceLabel.setFont(Config.getTheme().getFontText());
		oNightGraceLabel.setBackground(Config.getTheme().getBgBase());
		oNightGraceLabel.setText(messages.getString("oNightGraceLabel"));

		// onightGraceTXT
		txtONightGrace = new Text(shell, SWT.BORDER);
		FormData fd_txtONightGrace = new FormData();
		fd_txtONightGrace.left = new FormAttachment(0, 170);
		fd_txtONightGrace.right = new FormAttachment(0, 210);
		fd_txtONightGrace.top = new FormAttachment(0, 330);
		fd_txtONightGrace.bottom = new FormAttachment(0, 355);
		txtONightGrace.setLayoutData(fd_txtONightGrace);
		txtONightGrace.setFont(Config.getTheme().getFontText());

		// holidayFineLabel
		Label holidayFineLabel = new Label(shell, SWT.NONE);
		FormData fd_holidayFineLabel = new FormData();
		fd_holidayFineLabel.left = new FormAttachment(0, 10);
		fd_holidayFineLabel.right = new FormAttachment(0, 165);
		fd_holidayFineLabel.top = new FormAttachment(0, 360);
		fd_holidayFineLabel.bottom = new FormAttachment(0, 385);
		holidayFineLabel.setLayoutData(fd_holidayFineLabel);
		holidayFineLabel.setFont(Config.getTheme().getFontText());
		holidayFineLabel.setBackground(Config.getTheme().getBgBase());
		holidayFineLabel.setText(messages.getString("holidayFineLabel"));

		// cmbHolidayFine
		cmbholidayFine = new Combo(shell, SWT.BORDER);

		FormData fd_cmbholidayFine = new FormData();
		fd_cmbholidayFine.left = new FormAttachment(0, 170);
		fd_cmbholidayFine.right = new FormAttachment(0, 210);
		fd_cmbholidayFine.top = new FormAttachment(0, 360);
		fd_cmbholidayFine.bottom = new FormAttachment(0, 385);
		cmbholidayFine.setLayoutData(fd_cmbholidayFine);
		cmbholidayFine.setFont(Config.getTheme().getFontText());

		// holidayDueLabel
		Label holidayDueLabel = new Label(shell, SWT.NONE);
		FormData fd_holidayDueLabel = new FormData();
		fd_holidayDueLabel.left = new FormAttachment(0, 10);
		fd_holidayDueLabel.right = new FormAttachment(0, 165);
		fd_holidayDueLabel.top = new FormAttachment(0, 390);
		fd_holidayDueLabel.bottom = new FormAttachment(0, 415);
		holidayDueLabel.setLayoutData(fd_holidayDueLabel);
		holidayDueLabel.setFont(Config.getTheme().getFontText());
		holidayDueLabel.setBackground(Config.getTheme().getBgBase());
		holidayDueLabel.setText(messages.getString("holidayDueLabel"));

		// cmbholidayDue
		cmbholidayDue = new Combo(shell, SWT.BORDER);

		FormData fd_cmbholidayDue = new FormData();
		fd_cmbholidayDue.left = new FormAttachment(0, 170);
		fd_cmbholidayDue.right = new FormAttachment(0, 210);
		fd_cmbholidayDue.top = new FormAttachment(0, 390);
		fd_cmbholidayDue.bottom = new FormAttachment(0, 415);
		cmbholidayDue.setLayoutData(fd_cmbholidayDue);
		cmbholidayDue.setFont(Config.getTheme().getFontText());

		// holidayPickup Label
		Label holidayPickupLabel = new Label(shell, SWT.NONE);
		FormData fd_holidayPickupLabel = new FormData();
		// The right column starts at 220, just past the separator at 215 to 217; its labels end at
		// 370 and its combos span 375 to 415.
		fd_holidayPickupLabel.left = new FormAttachment(0, 220);
		fd_holidayPickupLabel.right = new FormAttachment(0, 370);
		fd_holidayPickupLabel.top = new FormAttachment(0, 300);
		fd_holidayPickupLabel.bottom = new FormAttachment(0, 325);
		holidayPickupLabel.setLayoutData(fd_holidayPickupLabel);
		holidayPickupLabel.setFont(Config.getTheme().getFontText());
		holidayPickupLabel.setBackground(Config.getTheme().getBgBase());
		holidayPickupLabel.setText(messages.getString("holidayPickupLabel"));

		// cmbholidayPickup combo-box
		cmbholidayPickup = new Combo(shell, SWT.BORDER);
		FormData fd_cmbholidayPickup = new FormData();
		fd_cmbholidayPickup.left = new FormAttachment(0, 375);
		fd_cmbholidayPickup.right = new FormAttachment(0, 415);
		fd_cmbholidayPickup.top = new FormAttachment(0, 300);
		fd_cmbholidayPickup.bottom = new FormAttachment(0, 325);
		cmbholidayPickup.setLayoutData(fd_cmbholidayPickup);
		cmbholidayPickup.setFont(Config.getTheme().getFontText());

		// shelfLen Label
		Label shelfLenLabel = new Label(shell, SWT.NONE);
		FormData fd_shelfLenLabel = new FormData();
		fd_shelfLenLabel.left = new FormAttachment(0, 220);
		fd_shelfLenLabel.right = new FormAttachment(0, 370);
		fd_shelfLenLabel.top = new FormAttachment(0, 330);
		fd_shelfLenLabel.bottom = new FormAttachment(0, 355);
		shelfLenLabel.setLayoutData(fd_shelfLenLabel);
		shelfLenLabel.setFont(Config.getTheme().getFontText());
		shelfLenLabel.setBackground(Config.getTheme().getBgBase());
		shelfLenLabel.setText(messages.getString("shelfLenLabel"));

		// shelfLen combo-box
		cmbShelfLen = new Combo(shell, SWT.BORDER);
		FormData fd_cmbShelfLen = new FormData();
		fd_cmbShelfLen.left = new FormAttachment(0, 375);
		fd_cmbShelfLen.right = new FormAttachment(0, 415);
		fd_cmbShelfLen.top = new FormAttachment(0, 330);
		fd_cmbShelfLen.bottom = new FormAttachment(0, 355);
		cmbShelfLen.setLayoutData(fd_cmbShelfLen);
		cmbShelfLen.setFont(Config.getTheme().getFontText());

		// mobile checkout Label
		Label mobileChkoutLabel = new Label(shell, SWT.NONE);
		FormData fd_mobileChkoutLabel = new FormData();
		// The label is placed relative to shelfLenLabel: same left and right edges, top 5 pixels
		// below its bottom (355 + 5 = 360) and bottom 30 below it (385), so it lines up with the
		// holiday fine row.
		fd_mobileChkoutLabel.left = new FormAttachment(shelfLenLabel, 0,
				SWT.LEFT);
		fd_mobileChkoutLabel.right = new FormAttachment(shelfLenLabel, 0,
				SWT.RIGHT);
		fd_mobileChkoutLabel.top = new FormAttachment(shelfLenLabel, 5);
		fd_mobileChkoutLabel.bottom = new FormAttachment(shelfLenLabel, 30,
				SWT.BOTTOM);
		mobileChkoutLabel.setLayoutData(fd_mobileChkoutLabel);
		mobileChkoutLabel.setFont(Config.getTheme().getFontText());
		mobileChkoutLabel.setBackground(Config.getTheme().getBgBase());
		mobileChkoutLabel.setText(messages.getString("mobileChkoutLabel"));

		// mobile checkout combo-box
		cmbMobileChkout = new Combo(shell, SWT.BORDER);
		FormData fd_cmbMobileChkout = new FormData();
		// The combo takes its horizontal edges from cmbShelfLen and its vertical edges from its
		// label, so it follows both if either is moved.
		fd_cmbMobileChkout.left = new FormAttachment(cmbShelfLen, 0, SWT.LEFT);
		fd_cmbMobileChkout.right = new FormAttachment(cmbShelfLen, 0, SWT.RIGHT);
		fd_cmbMobileChkout.top = new FormAttachment(mobileChkoutLabel, 0,
				SWT.TOP);
		fd_cmbMobileChkout.bottom = new FormAttachment(mobileChkoutLabel, 0,
				SWT.BOTTOM);
		cmbMobileChkout.setLayoutData(fd_cmbMobileChkout);
		cmbMobileChkout.setFont(Config.getTheme().getFontText());

		// Add Button
		Button addSaveButton = new Button(shell, SWT.FLAT);
		FormData fd_addSaveButton = new FormData();
		// Both buttons sit in the band 464 to 489; Add/Save spans 215 to 295 and Cancel 300 to
		// 380.
		fd_addSaveButton.bottom = new FormAttachment(0, 489);
		fd_addSaveButton.right = new FormAttachment(0, 295);
		fd_addSaveButton.top = new FormAttachment(0, 464);
		fd_addSaveButton.left = new FormAttachment(0, 215);
		addSaveButton.setLayoutData(fd_addSaveButton);
		addSaveButton.setBackground(Config.getTheme().getBgBase());
		addSaveButton.setFont(Config.getTheme().getFontBold());

		// Cancel Button
		Button cancelButton = new Button(shell, SWT.FLAT);
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.bottom = new FormAttachment(0, 489);
		fd_cancelButton.right = new FormAttachment(0, 380);
		fd_cancelButton.top = new FormAttachment(0, 464);
		fd_cancelButton.left = new FormAttachment(0, 300);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setBackground(Config.getTheme().getBgBase());
		cancelButton.setFont(Config.getTheme().getFontBold());
		cancelButton.setText(messages.getString("cancelButton"));

		// Items are added in the order "y" then "n" because the open methods turn the stored
		// letter into an index with "yn".indexOf.
		cmbdueExpire.add("y");
		cmbdueExpire.add("n");
		cmbholidayFine.add("y");
		cmbholidayFine.add("n");
		cmbholidayDue.add("y");
		cmbholidayDue.add("n");
		cmbholidayPickup.add("y");
		cmbholidayPickup.add("n");
		cmbMobileChkout.add("y");
		cmbMobileChkout.add("n");
		// Eleven items, "0" through "10", so the index of each item equals its value.
		for (int i = 0; i <= 10; i++) {
			cmbShelfLen.add(String.valueOf(i));
		}
		// The button text and the id box state are the only differences between the two modes at
		// build time; the mode is also captured by the Add/Save listener for the duplicate check.
		if (addOrEdit == OPEN_ADD)
			addSaveButton.setText(messages.getString("addButton"));//$NON-NLS-N1$
		else {
			addSaveButton.setText(messages.getString("saveButton"));//$NON-NLS-N1$
			txtBranchId.setEnabled(false);
		}
		// Called after the main controls exist; getChildren returns only the children present at
		// this point, so the separator label created below is not in that array.
		ConfigGui.setControlProperties(shell);
		ConfigGui.setControlProperties(shell.getChildren());

		// add the length limitation for textbox
		TextAndStyledTextOperator.setTextLimit(txtBranchId, 3);
		TextAndStyledTextOperator.setTextLimit(txtEngName, 32);
		TextAndStyledTextOperator.setTextLimit(txtThaiName, 96);
		TextAndStyledTextOperator.setTextLimit(txtAddress, 384);
		TextAndStyledTextOperator.setTextLimit(txtEmail, 64);

		// A thin vertical separator from 300 to 450 that divides the left and right columns of the
		// lower section.
		Label label = new Label(shell, SWT.VERTICAL | SWT.SEPARATOR);
		FormData fd_label = new FormData();
		fd_label.left = new FormAttachment(0, 215);
		fd_label.right = new FormAttachment(0, 217);
		fd_label.top = new FormAttachment(0, 300);
		fd_label.bottom = new FormAttachment(0, 450);
		label.setLayoutData(fd_label);

		/*
		 * change the input of branch id to lower case
		 */
		txtBranchId.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// Every insertion, whether typed or pasted, is turned to lower case before it
				// reaches the box, so the id is shown in lower case as it is typed.
				e.text = e.text.toLowerCase();

			}
		});

		addSaveButton.addSelectionListener(new SelectionAdapter() {
			// Checks run in this order: required fields and id length, then a duplicate id in add
			// mode only, then e-mail format, then the overnight grace range; the first failure
			// shows a warning and stops. Only the address is not required.
			public void widgetSelected(SelectionEvent e) {
				// data validation
				if (txtBranchId.getText().trim().equals("")
						|| txtEngName.getText().trim().equals("")
						|| txtThaiName.getText().trim().equals("")
						|| txtEmail.getText().trim().equals("")
						|| txtONightGrace.getText().trim().equals("")
						|| txtBranchId.getText().trim().length() != 3) {

					Messenger.warn(shell,
							messages.getString("msgBoxMissDataTitle"), //$NON-NLS-N1$
							messages.getString("msgBoxMissData"));//$NON-NLS-N1$

				} else {

					// Compares the trimmed id, ignoring case, with the key of each row in the
					// session's branch set; in edit mode this is skipped, because the row being
					// edited would match itself.
					if (addOrEdit == OPEN_ADD) {
						// check for duplicated branch id
						BranchRow[] bRows = CircSession.getBranchSet()
								.getDataSet();

						for (int i = 0; i < bRows.length; i++) {
							if (txtBranchId.getText().trim()
									.equalsIgnoreCase(bRows[i].getKey() + "")) {
								Messenger.warn(
										shell,
										messages.getString("msgBoxDuplicateBranchIdTitle"),//$NON-NLS-N1$
										messages.getString("msgBoxDuplicateBranchId"));//$NON-NLS-N1$

								return;
							}
						}
					}

					// validate the email address against an email pattern
					if (LMValidator.isEmailCorrect(txtEmail.getText()) == false) {
						// Each failed check warns and returns without setting result, so the
						// dialog stays open for the user to correct the input.
						Messenger.warn(shell,
								messages.getString("msgBoxInvalidEmailTitle"), //$NON-NLS-N1$
								messages.getString("msgBoxInvalidEmail"));//$NON-NLS-N1$

						return;
					}
					// validate overnight grace is a whole number from 0 to 7200
					if (txtONightGrace.getText().matches("0*\\d{1,4}") == true
							&& Integer.parseInt(txtONightGrace.getText()) <= 7200
							&& Integer.parseInt(txtONightGrace.getText()) >= 0) {
					} else {
						// Reached when the grace text is not leading zeros followed by one to four
						// digits, or is above 7200; e.g. "00042" passes as 42, "8000" fails the
						// range check and "12345" fails the pattern.
						Messenger.warn(
								shell,
								messages.getString("msgBoxInvalidONightGraceTitle"), //$NON-NLS-N1$
								messages.getString("msgBoxInvalidONightGrace"));//$NON-NLS-N1$
						return;
					}

					// Values are written in the same index order that open(String[]) reads, so an
					// array can be passed back in unchanged to edit the branch again.
					String temp[] = new String[DATA_SIZE_OF_DIALOG];
					// branch id is stored in lower case
					temp[0] = txtBranchId.getText().toLowerCase();
					temp[1] = txtEngName.getText();
					temp[2] = txtThaiName.getText();
					temp[3] = txtAddress.getText();
					temp[4] = txtEmail.getText();
					temp[5] = cmbdueExpire.getText();
					temp[6] = txtONightGrace.getText();
					temp[7] = cmbholidayFine.getText();
					temp[8] = cmbholidayDue.getText();
					temp[9] = cmbholidayPickup.getText();
					temp[10] = cmbShelfLen.getText();
					temp[11] = cmbMobileChkout.getText();

					// result is set before close so the blocked open call returns it once the
					// shell is disposed.
					result = temp;
					shell.close();
				}
			}
		});

		// Closing without touching result makes the open call return the value result already had,
		// which is null for a new dialog.
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
	}
}
