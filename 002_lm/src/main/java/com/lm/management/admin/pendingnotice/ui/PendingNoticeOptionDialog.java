/*
 * Shows a modal SWT dialog in which the user picks a pending-notice message type and its code, a
 * from/to date range and, in generate mode, a location, and returns those choices as a
 * PendingNoticeOption. open builds the widgets through createContents, then runs the event loop
 * until the shell is disposed and returns the option field. The Show and Generate buttons fill
 * that field through createOption, which reads the radio buttons, the code combos and the two date
 * buttons, and then closes the shell. Close clears the field so the caller gets null. The
 * isGenerate flag, fixed at construction, decides the layout, which action button is visible and
 * whether a location is read.
 */
package com.lm.management.admin.pendingnotice.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.dialog.LmCalendar;
import com.lm.common.misc.view.LocationCombo;
import com.lm.management.admin.pendingnotice.PendingNoticeOption;

import java.util.Date;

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

public class PendingNoticeOptionDialog extends Dialog {

	/**
	 * Only created when isGenerate is true and null otherwise, so every use of it is guarded by
	 * that flag.
	 */
	private Combo locationCombo;
	private Combo typeCirculationCombo;
	private Combo typeHoldCombo;
	private Combo typeFineCombo;
	
	protected Object result;
	protected Shell shell;
	/**
	 * Written by createOption or the Close listener and returned by open once the shell is
	 * disposed; it stays null if the shell is closed without Show or Generate.
	 */
	private PendingNoticeOption option = null;
	/**
	 * Chooses between generate mode (location filter, Generate button) and show mode (Show button
	 * only), and never changes after construction.
	 */
	private boolean isGenerate;
	/**
	 * The button text doubles as the stored value: "To " followed by a date, which createOption
	 * later cuts apart.
	 */
	private Button toButton;
	/**
	 * Holds "From " plus a date in its text, in the same way as toButton.
	 */
	private Button fromButton;

	/**
	 * Create the dialog.
	 */
	public PendingNoticeOptionDialog(Shell parent, int style, boolean isGenerate) {
		super(parent, style);
		this.isGenerate = isGenerate;
	}

	/**
	 * Convenience constructor using SWT.NONE as the dialog style.
	 */
	public PendingNoticeOptionDialog(Shell parent, boolean isGenerate) {
		this(parent, SWT.NONE, isGenerate);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public PendingNoticeOption open() {
		// Widgets must exist before the shell is opened, so createContents runs first on every
		// call.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller by pumping events until Close, Show or Generate closes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return option;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.BORDER | SWT.TITLE | SWT.CLOSE | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(634, 415);
		shell.setText("Pending Notice");
		shell.setBackground(Config.getTheme().getBgBase());
		
		Group messageTypeGroup = new Group(shell, SWT.NONE);
		messageTypeGroup.setBackground(Config.getTheme().getBgBase());
		messageTypeGroup.setText("Message type");
		FormData fd_messageTypeGroup = new FormData();
		// In generate mode the group stops at 66% of the width, leaving the rest for the generate
		// option group; otherwise it spans to 5 px from the right edge.
		if (isGenerate)
			fd_messageTypeGroup.right = new FormAttachment(66, 0);
		else
			fd_messageTypeGroup.right = new FormAttachment(100, -5);
		// Leaves 34 px at the bottom for the button row, whose buttons start 29 px above the
		// bottom edge.
		fd_messageTypeGroup.bottom = new FormAttachment(100, -34);
		fd_messageTypeGroup.top = new FormAttachment(0, 5);
		fd_messageTypeGroup.left = new FormAttachment(0, 5);
		messageTypeGroup.setLayoutData(fd_messageTypeGroup);
		messageTypeGroup.setLayout(new FormLayout());
		
		final Button typeAllButton = new Button(messageTypeGroup, SWT.RADIO);
		FormData fd_typeAllButton = new FormData();
		fd_typeAllButton.bottom = new FormAttachment(0, 29);
		fd_typeAllButton.right = new FormAttachment(0, 95);
		fd_typeAllButton.top = new FormAttachment(0, 5);
		fd_typeAllButton.left = new FormAttachment(0, 5);
		typeAllButton.setLayoutData(fd_typeAllButton);
		typeAllButton.setText("All");
		
		final Button typeCirculationButton = new Button(messageTypeGroup, SWT.RADIO);
		FormData fd_typeCirculationButton = new FormData();
		fd_typeCirculationButton.right = new FormAttachment(typeAllButton, 0, SWT.RIGHT);
		fd_typeCirculationButton.bottom = new FormAttachment(typeAllButton, 29, SWT.BOTTOM);
		// Each radio row starts 5 px below the previous row and ends 29 px below it, giving 24 px
		// high rows with a 5 px gap; the rows below repeat this pattern.
		fd_typeCirculationButton.top = new FormAttachment(typeAllButton, 5, SWT.BOTTOM);
		fd_typeCirculationButton.left = new FormAttachment(typeAllButton, 0, SWT.LEFT);
		typeCirculationButton.setLayoutData(fd_typeCirculationButton);
		typeCirculationButton.setText("Circulation");
		
		typeCirculationCombo = new PendingNoticeCircCombo(messageTypeGroup, SWT.NONE).getControl();
		FormData fd_typeCirculationCombo = new FormData();
		fd_typeCirculationCombo.bottom = new FormAttachment(typeCirculationButton, 0, SWT.BOTTOM);
		fd_typeCirculationCombo.top = new FormAttachment(typeCirculationButton, 0, SWT.TOP);
		// The combo runs from 5 px to 180 px past the radio button's right edge, so it is 175 px
		// wide and lines up with its radio row.
		fd_typeCirculationCombo.right = new FormAttachment(typeCirculationButton, 180, SWT.RIGHT);
		fd_typeCirculationCombo.left = new FormAttachment(typeCirculationButton, 5, SWT.RIGHT);
		typeCirculationCombo.setLayoutData(fd_typeCirculationCombo);
		
		final Button typeFineButton = new Button(messageTypeGroup, SWT.RADIO);
		FormData fd_typeFineButton = new FormData();
		fd_typeFineButton.bottom = new FormAttachment(typeCirculationButton, 29, SWT.BOTTOM);
		fd_typeFineButton.right = new FormAttachment(typeCirculationButton, 0, SWT.RIGHT);
		fd_typeFineButton.top = new FormAttachment(typeCirculationButton, 5, SWT.BOTTOM);
		fd_typeFineButton.left = new FormAttachment(typeCirculationButton, 0, SWT.LEFT);
		typeFineButton.setLayoutData(fd_typeFineButton);
		typeFineButton.setText("Fine");
		
		typeFineCombo = new PendingNoticeFineCombo(messageTypeGroup, SWT.NONE).getControl();
		FormData fd_typeFineCombo = new FormData();
		fd_typeFineCombo.bottom = new FormAttachment(typeFineButton, 0, SWT.BOTTOM);
		fd_typeFineCombo.top = new FormAttachment(typeFineButton, 0, SWT.TOP);
		fd_typeFineCombo.right = new FormAttachment(typeFineButton, 180, SWT.RIGHT);
		fd_typeFineCombo.left = new FormAttachment(typeFineButton, 5, SWT.RIGHT);
		typeFineCombo.setLayoutData(fd_typeFineCombo);
		
		final Button typeHoldButton = new Button(messageTypeGroup, SWT.RADIO);
		FormData fd_typeHoldButton = new FormData();
		fd_typeHoldButton.bottom = new FormAttachment(typeFineButton, 29, SWT.BOTTOM);
		fd_typeHoldButton.right = new FormAttachment(typeFineButton, 0, SWT.RIGHT);
		fd_typeHoldButton.top = new FormAttachment(typeFineButton, 5, SWT.BOTTOM);
		fd_typeHoldButton.left = new FormAttachment(typeFineButton, 0, SWT.LEFT);
		typeHoldButton.setLayoutData(fd_typeHoldButton);
		typeHoldButton.setText("Hold");
		
		typeHoldCombo = new PendingNoticeHoldCombo(messageTypeGroup, SWT.NONE).getControl();
		FormData fd_typeHoldCombo = new FormData();
		fd_typeHoldCombo.bottom = new FormAttachment(typeHoldButton, 0, SWT.BOTTOM);
		fd_typeHoldCombo.top = new FormAttachment(typeHoldButton, 0, SWT.TOP);
		fd_typeHoldCombo.right = new FormAttachment(typeHoldButton, 180, SWT.RIGHT);
		fd_typeHoldCombo.left = new FormAttachment(typeHoldButton, 5, SWT.RIGHT);
		typeHoldCombo.setLayoutData(fd_typeHoldCombo);
		
		// A flat push button shows the current from date and opens a calendar when clicked; as a
		// non-radio control it does not join the radio group.
		fromButton = new Button(messageTypeGroup, SWT.FLAT);
		fromButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				selectDate(fromButton, "From ");
			}
		});
		FormData fd_fromButton = new FormData();
		fd_fromButton.top = new FormAttachment(typeHoldButton, 5, SWT.BOTTOM);
		fd_fromButton.bottom = new FormAttachment(typeHoldButton, 29, SWT.BOTTOM);
		fd_fromButton.left = new FormAttachment(typeHoldButton, 0, SWT.LEFT);
		// The From button is 150 px wide from the Hold button's left edge, and the To button takes
		// the next 150 px to its right.
		fd_fromButton.right = new FormAttachment(typeHoldButton, 150, SWT.LEFT);
		fromButton.setLayoutData(fd_fromButton);
		
		// Both ends of the range start at the session's system date, so an untouched dialog covers
		// that single day.
		Date today = LmSession.getSystemDate();
		
		fromButton.setText("From " + DateOperator.toDateString(today));
		
		toButton = new Button(messageTypeGroup, SWT.FLAT);
		toButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				selectDate(toButton, "To ");
			}
		});
		FormData fd_toButton = new FormData();
		fd_toButton.top = new FormAttachment(typeHoldButton, 5, SWT.BOTTOM);
		fd_toButton.bottom = new FormAttachment(typeHoldButton, 29, SWT.BOTTOM);
		fd_toButton.left = new FormAttachment(fromButton, 0, SWT.RIGHT);
		fd_toButton.right = new FormAttachment(fromButton, 150, SWT.RIGHT);
		toButton.setLayoutData(fd_toButton);
		toButton.setText("To " + DateOperator.toDateString(today));
		
		
		if (isGenerate) {
			Group generateOptionGroup = new Group(shell, SWT.NONE);
			FormData fd_generateOptionGroup = new FormData();
			fd_generateOptionGroup.bottom = new FormAttachment(messageTypeGroup, 0, SWT.BOTTOM);
			fd_generateOptionGroup.right = new FormAttachment(100, -5);
			fd_generateOptionGroup.top = new FormAttachment(0, 5);
			fd_generateOptionGroup.left = new FormAttachment(messageTypeGroup, 5, SWT.RIGHT);
			generateOptionGroup.setLayoutData(fd_generateOptionGroup);
			generateOptionGroup.setText("Generate option");
			generateOptionGroup.setLayout(new FormLayout());
			
			Label filterByLocationLabel = new Label(generateOptionGroup, SWT.NONE);
			FormData fd_filterByLocationLabel = new FormData();
			fd_filterByLocationLabel.bottom = new FormAttachment(0, 29);
			fd_filterByLocationLabel.right = new FormAttachment(100, -5);
			fd_filterByLocationLabel.top = new FormAttachment(0, 6);
			fd_filterByLocationLabel.left = new FormAttachment(0, 5);
			filterByLocationLabel.setLayoutData(fd_filterByLocationLabel);
			filterByLocationLabel.setText("Filter by Location");
			
			// The location combo is created only here, which is why every later access checks
			// isGenerate.
			locationCombo = new LocationCombo(generateOptionGroup, SWT.NONE, LocationCombo.CODE_DESC, true).getControl();
			FormData fd_locationCombo = new FormData();
			fd_locationCombo.left = new FormAttachment(0, 15);
			fd_locationCombo.bottom = new FormAttachment(filterByLocationLabel, 29, SWT.BOTTOM);
			fd_locationCombo.right = new FormAttachment(100, -5);
			fd_locationCombo.top = new FormAttachment(filterByLocationLabel, 5, SWT.BOTTOM);
			locationCombo.setLayoutData(fd_locationCombo);
			
			generateOptionGroup.setVisible(isGenerate);
		}
		
		Button closeButton = new Button(shell, SWT.NONE);
		closeButton.setFont(Config.getTheme().getFontBold());
		FormData fd_closeButton = new FormData();
		fd_closeButton.left = new FormAttachment(100, -103);
		fd_closeButton.top = new FormAttachment(100, -29);
		fd_closeButton.bottom = new FormAttachment(100, -5);
		fd_closeButton.right = new FormAttachment(100, -5);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("Close");
		
		Button showButton = new Button(shell, SWT.NONE);
		showButton.setFont(Config.getTheme().getFontBold());
		FormData fd_showButton = new FormData();
		fd_showButton.bottom = new FormAttachment(closeButton, 0, SWT.BOTTOM);
		fd_showButton.top = new FormAttachment(closeButton, 0, SWT.TOP);
		// In generate mode the Show button is squeezed to zero width at the Close button's left
		// edge and is also hidden below; in show mode it is 90 px wide with a 5 px gap.
		if (isGenerate) {
			fd_showButton.left = new FormAttachment(closeButton, 0, SWT.LEFT);
			fd_showButton.right = new FormAttachment(closeButton, 0, SWT.LEFT);
		}
		else {
			fd_showButton.left = new FormAttachment(closeButton, -95, SWT.LEFT);
			fd_showButton.right = new FormAttachment(closeButton, -5, SWT.LEFT);
		}
		showButton.setLayoutData(fd_showButton);
		showButton.setText("Show");
		
		Button generateButton = new Button(shell, SWT.NONE);
		generateButton.setFont(Config.getTheme().getFontBold());
		FormData fd_generateButton = new FormData();
		fd_generateButton.bottom = new FormAttachment(showButton, 0, SWT.BOTTOM);
		fd_generateButton.top = new FormAttachment(showButton, 0, SWT.TOP);
		// This mirrors the Show button: Generate gets 95 px left of Show in generate mode and zero
		// width otherwise.
		if (isGenerate) {
			fd_generateButton.left = new FormAttachment(showButton, -100, SWT.LEFT);
			fd_generateButton.right = new FormAttachment(showButton, -5, SWT.LEFT);
		}
		else {
			fd_generateButton.left = new FormAttachment(showButton, 0, SWT.LEFT);
			fd_generateButton.right = new FormAttachment(showButton, 0, SWT.LEFT);
		}
		generateButton.setLayoutData(fd_generateButton);
		generateButton.setText("Generate");
		
		typeCirculationButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// SWT sends a selection event to both the newly selected and the deselected radio,
				// so this one line enables the combo on selection and disables it when another
				// type is chosen.
				typeCirculationCombo.setEnabled(typeCirculationButton.getSelection());
				boolean enableGenerate = !typeFineButton.getSelection();
				
			}
		});
		
		typeHoldButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Besides toggling its own combo, choosing Hold re-enables the location filter
				// unless Fine is selected.
				typeHoldCombo.setEnabled(typeHoldButton.getSelection());
				boolean enableGenerate = !typeFineButton.getSelection();
				if (isGenerate)
					locationCombo.setEnabled(enableGenerate);
				
			}
		});
		
		typeFineButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				typeFineCombo.setEnabled(typeFineButton.getSelection());
				// The location filter is turned off while Fine is selected and turned back on when
				// Fine loses its selection.
				boolean enableGenerate = !typeFineButton.getSelection();
				if (isGenerate)
					locationCombo.setEnabled(enableGenerate);
				
			}
		});
		
		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing the option makes open return null, which marks a cancelled dialog.
				option = null;
				shell.close();
			}
		});
		
		showButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Show and Generate both build the option from the same radio states; the
				// isGenerate flag given to PendingNoticeOption tells them apart.
				createOption(typeCirculationButton.getSelection(), typeFineButton.getSelection(), typeHoldButton.getSelection());
			}
		});
		
		generateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				createOption(typeCirculationButton.getSelection(), typeFineButton.getSelection(), typeHoldButton.getSelection());
			}
		});
		
		// No type radio starts selected, so all code combos start disabled until their radio is
		// chosen.
		typeCirculationCombo.setEnabled(false);
		typeHoldCombo.setEnabled(false);
		typeFineCombo.setEnabled(false);
		// Exactly one of Show or Generate is visible, depending on the mode.
		showButton.setVisible(!isGenerate);
		generateButton.setVisible(isGenerate);
		
		ConfigGui.setControlProperties(shell);
	}

	/**
	 * Opens a calendar seeded with the button's current date, minus the prefix, and writes the
	 * choice back after the same prefix.
	 */
	protected void selectDate(Button targetButton, String initString) {
		final LmCalendar cal = new LmCalendar(shell);
		cal.setUseLibClose(false);
		cal.setType(4);		
		// The calendar uses "-" as separator, which matches the split in createOption that reads
		// the date back.
		cal.setDate_separator("-");
		cal.setInput(targetButton.getText().replaceAll(initString, ""));		
		String selectedDate = cal.open();
		// An empty result leaves the button text, and so the date, unchanged.
		if(selectedDate.length()>0)
			targetButton.setText(initString + selectedDate);		
		
	}

	/**
	 * The radio checks run in the order circulation, hold, fine, so if more than one reports
	 * selected the earliest in that order wins.
	 */
	private void createOption(boolean selectCirculation, boolean selectFine, boolean selectHold) {
		
		option = new PendingNoticeOption(isGenerate);
		if (isGenerate) {
			// The location code is stored in the combo under the selected item's label as key, so
			// a location must be selected when this runs.
			option.setLocid(locationCombo.getData(locationCombo.getItem(locationCombo.getSelectionIndex())).toString());
		}
		option.setType(null);
		if (selectCirculation)
			option.setType(getCodeFromCombo(typeCirculationCombo));
		else if (selectHold)
			option.setType(getCodeFromCombo(typeHoldCombo));
		else if (selectFine)
			option.setType(getCodeFromCombo(typeFineCombo));
		else 
			option.setType("n123456pcrfdmylvo");
		
		
		// substring(5) drops "From " and substring(3) drops "To ", leaving three "-"-separated
		// parts for parseDate, e.g. "From 2020-03-15" gives the parts "2020", "03" and "15".
		String[] fromDate = fromButton.getText().substring(5).split("-");
		String[] toDate = toButton.getText().substring(3).split("-");
		// The from date is taken as parsed, the first instant of its day.
		option.setFromDate(DateOperator.parseDate(fromDate[0],fromDate[1],fromDate[2]));
		// the notices of the last day count up to its end (the date alone is its first instant)
		option.setToDate(new Date(DateOperator.parseDate(toDate[0],toDate[1],toDate[2]).getTime() + 86400000L - 1));
		
		shell.close();
	}

	private String getCodeFromCombo(Combo combo) {
		
		// A return of -1 means nothing is selected, and then no code is returned.
		int index = combo.getSelectionIndex();
		
		if (index != -1) {
			// the first entry stands for all codes of the combo
			if (index == 0) {
				StringBuffer strBuff = new StringBuffer();
				
				// Starts at 1 to skip the first entry and joins the codes of all other entries
				// with no separator, e.g. data "A" and "B" on entries 1 and 2 give "AB".
				for (int i = 1; i < combo.getItemCount(); i++) {
					strBuff.append(combo.getData(combo.getItem(i)));
				}
				return strBuff.toString();
			}
			else 
				return combo.getData(combo.getItem(index)).toString();
		}
		
		// An empty string is the result when no entry is selected.
		return "";
	}

}
