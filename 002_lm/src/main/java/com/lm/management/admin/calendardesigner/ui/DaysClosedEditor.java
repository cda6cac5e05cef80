/*
 * Builds an SWT form that lists entries in a table and lets the user choose a branch and either a
 * weekday or a day/month date, with add, print and delete buttons. The constructor first creates
 * and lays out all widgets. It then gives every widget, the message bundle, the shell and the
 * style to a DaysClosedEditorImpl, which fills the table and handles every button click. This
 * class keeps only the widget-level behaviour: switching between weekday and date entry, typing
 * help and checks for the DD/MM text, resetting the combo prompts after keystrokes, and enabling
 * delete once a row is selected.
 */
package com.lm.management.admin.calendardesigner.ui;

import com.lm.circulation.utility.UtilityMethod;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.calendardesigner.DaysClosedEditorImpl;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class DaysClosedEditor extends Composite {
	/**
	 * Receives references to the widgets, the bundle, the shell and the style in the constructor;
	 * the add, delete and print listeners only forward to it.
	 */
	private DaysClosedEditorImpl myImpl;
	// Allowed characters in the date text widget.
	private final String INTEGER_STRING_LIST = "1234567890";
	/**
	 * Loaded once for the configured language and country; every visible text, including the combo
	 * prompts, comes from it, and the same instance is passed to myImpl.
	 */
	public ResourceBundle messages;
	private Text txtDate;
	private Combo comboDoW;
	private Combo comboBranches;
	private Table daysClosedTable;
	private final Button dayOfWeekButton;
	private final Button dateButton;
	private final Label branchesLabel;
	private final Button deleteButton;
	private final Button printButton;
	private final Button addButton;
	private final Label closedOnLabel;
	
	public DaysClosedEditor(Composite parent, int style) {
		super(parent, style);

		/*
		 * Setups
		 */
		this.setBackground(Config.getTheme().getBgBase());
		this.setLayout(new FormLayout());
		// Any key used below that is missing from this bundle makes getString throw
		// MissingResourceException while the constructor runs.
		messages = ResourceBundle.getBundle("com.lm.management.admin.calendardesigner.message.MessagesBundleDaysClosedEditor", new Locale(
				Config.getLanguage(), Config.getCountry()));

		/*
		 *  Initial Creation of Widget
		 */
		dateButton = new Button(this, SWT.RADIO);
		
		// The date radio is created before this button because this button's attachments refer to
		// it; the radio's own layout data is assigned further down.
		addButton = new Button(this, SWT.FLAT);
		FormData addButtonFormData = new FormData();
		// Top aligned with the date radio's top and bottom 24 pixels below it, so the button is 24
		// pixels high.
		addButtonFormData.bottom = new FormAttachment(dateButton, 24, SWT.TOP);
		addButtonFormData.top = new FormAttachment(dateButton, 0, SWT.TOP);
		// Pinned to the right edge: from 70 to 6 pixels in from the right, 64 pixels wide.
		addButtonFormData.right = new FormAttachment(100, -6);
		addButtonFormData.left = new FormAttachment(100, -70);
		addButton.setLayoutData(addButtonFormData);
		addButton.setBackground(Config.getTheme().getBgBase());
		addButton.setFont(Config.getTheme().getFontBold());
	
		printButton = new Button(this, SWT.FLAT);
		FormData printButtonFormData = new FormData();
		// Top at 30% of the height, 24 pixels high, in the right-hand column between 90% plus 5
		// and the right edge minus 5.
		printButtonFormData.bottom = new FormAttachment(30, 24);
		printButtonFormData.top = new FormAttachment(30, 0);
		printButtonFormData.right = new FormAttachment(100, -5);
		printButtonFormData.left = new FormAttachment(90, 5);
		printButton.setLayoutData(printButtonFormData);
		printButton.setBackground(Config.getTheme().getBgBase());
		printButton.setFont(Config.getTheme().getFontBold());
		
		deleteButton = new Button(this, SWT.FLAT);
		FormData deleteButtonFormData = new FormData();
		// Placed 5 pixels below the print button; with no bottom attachment it keeps its preferred
		// height.
		deleteButtonFormData.top = new FormAttachment(printButton, 5);
		deleteButtonFormData.right = new FormAttachment(100, -5);
		deleteButtonFormData.left = new FormAttachment(90, 5);
		deleteButton.setLayoutData(deleteButtonFormData);
		deleteButton.setBackground(Config.getTheme().getBgBase());
		deleteButton.setFont(Config.getTheme().getFontBold());
		// Starts disabled and is enabled by the table selection listener at the end of the
		// constructor; myImpl also holds a reference to it.
		deleteButton.setEnabled(false);
		
		branchesLabel = new Label(this, SWT.NONE);
		FormData branchesLabelFormData = new FormData();
		branchesLabelFormData.top = new FormAttachment(60, 5);
		branchesLabelFormData.right = new FormAttachment(0, 170);
		branchesLabelFormData.left = new FormAttachment(0, 5);
		branchesLabel.setLayoutData(branchesLabelFormData);
		branchesLabel.setBackground(Config.getTheme().getBgBase());
		branchesLabel.setFont(Config.getTheme().getFontText());
		
		closedOnLabel = new Label(this, SWT.NONE);
		FormData closedOnLabelFormData = new FormData();
		closedOnLabelFormData.bottom = new FormAttachment(67, 0);
		closedOnLabelFormData.top = new FormAttachment(60, 5);
		closedOnLabelFormData.right = new FormAttachment(63, 0);
		closedOnLabelFormData.left = new FormAttachment(35, 0);
		closedOnLabel.setLayoutData(closedOnLabelFormData);
		closedOnLabel.setBackground(Config.getTheme().getBgBase());
		closedOnLabel.setFont(Config.getTheme().getFontText());

		dayOfWeekButton = new Button(this, SWT.RADIO);
		FormData dayOfWeekFormData = new FormData();
		dayOfWeekFormData.top = new FormAttachment(dateButton, 0, SWT.TOP);
		// Left aligned with the closed-on label and fixed at 184 pixels wide, sharing its top with
		// the date radio.
		dayOfWeekFormData.right = new FormAttachment(closedOnLabel, 184, SWT.LEFT);
		dayOfWeekFormData.bottom = new FormAttachment(75, 0);
		dayOfWeekFormData.left = new FormAttachment(closedOnLabel, 0, SWT.LEFT);
		dayOfWeekButton.setLayoutData(dayOfWeekFormData);
		dayOfWeekButton.setBackground(Config.getTheme().getBgBase());
		dayOfWeekButton.setFont(Config.getTheme().getFontText());

		// FormLayout resolves attachments when it lays out the composite, so setting this after
		// other widgets already point at the date radio still works.
		FormData dateButtonFormData = new FormData();
		dateButtonFormData.right = new FormAttachment(88, 0);
		dateButtonFormData.left = new FormAttachment(65, 0);
		dateButtonFormData.bottom = new FormAttachment(75, 0);
		dateButtonFormData.top = new FormAttachment(70, 0);
		dateButton.setLayoutData(dateButtonFormData);
		dateButton.setBackground(Config.getTheme().getBgBase());
		dateButton.setFont(Config.getTheme().getFontText());

		comboBranches = new Combo(this, SWT.NONE);
		FormData comboBranchesFormData = new FormData();
		comboBranchesFormData.top = new FormAttachment(80, 0);
		comboBranchesFormData.right = new FormAttachment(0, 170);
		comboBranchesFormData.left = new FormAttachment(0, 5);
		comboBranches.setLayoutData(comboBranchesFormData);
		comboBranches.setFont(Config.getTheme().getFontText());

		// Created here but laid out after txtDate, because its attachments refer to comboBranches
		// and dayOfWeekButton.
		comboDoW = new Combo(this, SWT.NONE);

		txtDate = new Text(this, SWT.BORDER);
		FormData txtDateFormData = new FormData();
		txtDateFormData.left = new FormAttachment(65, 0);
		txtDateFormData.top = new FormAttachment(80, 0);
		// The right edge stops 5 pixels left of the add button, so the text field ends where the
		// button begins.
		txtDateFormData.right = new FormAttachment(addButton, -5, SWT.LEFT);
		txtDate.setLayoutData(txtDateFormData);
		txtDate.setBackground(Config.getTheme().getBgBase());
		txtDate.setFont(Config.getTheme().getFontText());

		FormData comboDoWFormData = new FormData();
		// Bottom matched to the branch combo so both combos in that row have the same height.
		comboDoWFormData.bottom = new FormAttachment(comboBranches, 0, SWT.BOTTOM);
		comboDoWFormData.right = new FormAttachment(dayOfWeekButton, 175, SWT.LEFT);
		comboDoWFormData.top = new FormAttachment(80, 0);
		comboDoWFormData.left = new FormAttachment(dayOfWeekButton, 0, SWT.LEFT);
		comboDoW.setLayoutData(comboDoWFormData);
		comboDoW.setFont(Config.getTheme().getFontText());

		// Takes the upper 60% of the height and the left 90% of the width; FULL_SELECTION selects
		// whole rows.
		daysClosedTable = new Table(this, SWT.FULL_SELECTION | SWT.BORDER);
		FormData daysClosedTableFormData = new FormData();
		daysClosedTableFormData.bottom = new FormAttachment(60, 0);
		daysClosedTableFormData.top = new FormAttachment(0, 5);
		daysClosedTableFormData.right = new FormAttachment(90, 0);
		daysClosedTableFormData.left = new FormAttachment(0, 5);
		daysClosedTable.setLayoutData(daysClosedTableFormData);
		daysClosedTable.setFont(Config.getTheme().getFontText());
		daysClosedTable.setLinesVisible(true);
		daysClosedTable.setHeaderVisible(true);

		TableColumn col0 = new TableColumn(daysClosedTable, SWT.NONE);
		// Zero width hides this column from view while the table keeps it; its header text is
		// never visible.
		col0.setWidth(0);
		col0.setText("DCId");
		TableColumn col1 = new TableColumn(daysClosedTable, SWT.LEFT);
		col1.setText(messages.getString("col1"));
		col1.setWidth(120);
		TableColumn col2 = new TableColumn(daysClosedTable, SWT.LEFT);
		col2.setText(messages.getString("col2"));
		col2.setWidth(120);
		TableColumn col3 = new TableColumn(daysClosedTable, SWT.LEFT);
		col3.setText(messages.getString("col3"));
		col3.setWidth(120);

		/**
		 * Labels, buttons, objects, tooltips
		 */
		addButton.setText(messages.getString("addButton"));
		printButton.setText(messages.getString("printButton"));
		deleteButton.setText(messages.getString("deleteButton"));
		dayOfWeekButton.setSelection(true);
		dayOfWeekButton.setText(messages.getString("dayOfWeekButton"));
		dateButton.setText(messages.getString("dateButton"));
		branchesLabel.setText(messages.getString("branchesLabel"));
		closedOnLabel.setText(messages.getString("closedOnLabel"));
		// Each localized weekday name gets a number prefix from 1 for Monday to 7 for Sunday, for
		// example "3-" followed by the Wednesday text.
		comboDoW.setItems(new String[] {"1-" + messages.getString("Monday"), "2-" + messages.getString("Tuesday"),
				"3-" + messages.getString("Wednesday"), "4-" + messages.getString("Thursday"), "5-" + messages.getString("Friday"),
				"6-" + messages.getString("Saturday"), "7-" + messages.getString("Sunday") });
		// The placeholder is exactly five characters, matching the text limit set below and the
		// length the key listener checks.
		txtDate.setText("DD/MM");
		comboDoW.setText(messages.getString("comboSelectDoW"));
		comboBranches.setText(messages.getString("comboSelectBranch"));
		// Disabled because weekday mode is the default, as set on the weekday radio above.
		txtDate.setEnabled(false);
		txtDate.setTextLimit(5);
			
		/**
		 * Veryfies, listeners, actions
		 */

		myImpl = new DaysClosedEditorImpl();
		// All setters run before showTable so myImpl has the table and the other widgets when it
		// fills the rows.
		myImpl.setResourceBundleInstance(messages);
		myImpl.setDeleteButtonInstance(deleteButton);
		myImpl.setComboBranchInstance(comboBranches);
		myImpl.setComboDoWInstance(comboDoW);
		myImpl.setDateButtonInstance(dateButton);
		myImpl.setdayOfWeekButtonInstance(dayOfWeekButton);
		myImpl.setDaysClosedTableInstance(daysClosedTable);
		myImpl.setTextDateInstance(txtDate);
		myImpl.setShell(parent.getShell());
		myImpl.setStyle(style);
		myImpl.showTable();

		// Branch-Combo will be filled
		BranchAndLocation.fillBranchLocationToComboWidget(comboBranches);

		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				myImpl.addButtonClick();
			}
		});
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				myImpl.deleteButtonClick();
			}
		});
		printButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				myImpl.printButtonClick();
			}
		});
		dayOfWeekButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Weekday mode: enables the combo and puts the date field back to its disabled
				// placeholder state, then gives the combo focus.
				comboDoW.setEnabled(true);
				txtDate.setEnabled(false);
				txtDate.setBackground(Config.getTheme().getBgBase());
				txtDate.setText("DD/MM");
				comboDoW.setText(messages.getString("comboSelectDoW"));
				comboDoW.setFocus();
			}
		});
		dateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Date mode: the reverse, with the text background switched to the text colour to
				// show it is editable; focus is not moved.
				comboDoW.setEnabled(false);
				txtDate.setEnabled(true);
				txtDate.setText("DD/MM");
				txtDate.setBackground(Config.getTheme().getBgText());
				comboDoW.setText(messages.getString("comboSelectDoW"));
			}
		});
		txtDate.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent focusEvent) {
				// Puts the caret at the start of the field when it gains focus.
				txtDate.setSelection(0);
			}
		});
		txtDate.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent keyEvent) {
				// backspace handling of invalid numbers
				String lastChar = new String();
				// After each key release the text is cleaned and checked: trailing characters
				// outside the digit list are removed one by one until a digit ends the text or it
				// is empty.
				String dateString = new String();
				dateString = txtDate.getText();
				// A Backspace that leaves two characters has just deleted the '/' after the day.
				boolean slashDeleted = keyEvent.keyCode == SWT.BS && dateString.length() == 2;
				if (dateString.length() != 0) {
					lastChar = dateString.substring(dateString.length() - 1);
				}
				// Example: after typing "12/" the loop strips the '/' back to "12", and the step
				// below adds it again, so "12/" survives; "1/" becomes "1".
				while (!(UtilityMethod.isInPermitList(lastChar, INTEGER_STRING_LIST))) {
					if (dateString.length() != 0) {
						dateString = dateString.substring(0, dateString.length() - 1);
						txtDate.setText(dateString);
						txtDate.setSelection(dateString.length());
					}
					dateString = txtDate.getText();
					if (dateString.length() == 0) {
						break;
					}
					lastChar = dateString.substring(dateString.length() - 1);
				}
				// Read again because the loop may have shortened the text.
				dateString = txtDate.getText();
				// Adds the separator after the day digits, for example "12" becomes "12/", and
				// moves the caret past it, unless Backspace deleted it.
				if (dateString.length() == 2 && !slashDeleted) {
					txtDate.setText(dateString + '/');
					dateString = txtDate.getText();
					txtDate.setSelection(dateString.length());
				}
				// At full length, text whose third character is not '/' is cleared entirely rather
				// than corrected.
				if (dateString.length() == 5) {
					if (dateString.charAt(2) != '/') {
						// clear content in wrong case
						txtDate.setText("");
					} else {
						// check date and month
						String testDate = dateString.substring(0, 2);
						// For "31/04", day "31" and month "04" are passed to isCorrectDate; if it
						// refuses them, the warning shows the month and then the day, and the
						// field is cleared.
						String testMonth = dateString.substring(3, 5);
						if (!(DateOperator.isCorrectDate(testDate, testMonth))) {
							Messenger.warn(parent.getShell(), messages.getString("messageBoxBadDateTitle"), messages.getString("messageBoxBadDate1")
									+ testMonth + " " + messages.getString("messageBoxBadDate2") + testDate);
							// clean wrong input
							txtDate.setText("");
						} // end if !isCorrectDate
					} // end else 
				} // end if length == 5
			} // end KeyReleased
		});
		txtDate.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent verifyEvent) {
				// Only the typed character is checked and only letters are blocked; other
				// non-digit symbols get through and are then stripped by the key-release loop.
				if ((Character.isLetter(verifyEvent.character))) {
					verifyEvent.doit = false;
				}
			}
		});
		// Any key released in the branch combo sets its visible text back to the prompt, so
		// keyboard input does not stay in the field.
		comboBranches.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent keyEvent) {
				// key listener to keep visible text in combobox
				// like before
				comboBranches.setText(messages.getString("comboSelectBranch"));
			}
		});
		// Same reset for the weekday combo, using the weekday prompt.
		comboDoW.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent keyEvent) {
				// key listener to keep visible text in combobox
				// like before
				comboDoW.setText(messages.getString("comboSelectDoW"));
			}
		});
		daysClosedTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				// Any row selection enables delete; nothing in this class disables it again.
				deleteButton.setEnabled(true);
			}
		});
		
	} // end of constructor
	
	/**
	 * The empty override leaves this Composite subclass permitted by SWT's subclass check.
	 */
	@Override
	protected void checkSubclass () {
	}

	@Override
	public void dispose () {
		// Only delegates; SWT disposes the child widgets with the composite, including the ones
		// myImpl references.
		super.dispose ();
	}
} // end of outer class
