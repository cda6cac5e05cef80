/*
 * Builds the login-history screen as an SWT form. It has a criteria group with an
 * all-dates/date-range radio pair, an error-only check box and two date fields with "..." chooser
 * buttons, a result group holding a virtual table, and a column of Search, Delete and Print
 * buttons on the right. It holds no query logic: callers attach behaviour through the
 * addListenerTo methods, read the criteria through the is...Checked methods and the date Text
 * getters, fill the table from getTable, and report counts through setFoundResult. The two radio
 * listeners are the only behaviour wired here, and they toggle the date controls between the two
 * modes.
 */
package com.lm.management.loginhistory;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.CommonMessage;
import com.swtdesigner.SWTResourceManager;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class LoginHistoryComposite extends Composite {

	private ResourceBundle messages;
	
	private Button errorBtn;
	private Button printBtn;
	private Button deleteBtn;
	private Button specifyDateBtn;
	private Button allDateBtn;
	private Button chooseEndBtn;
	private Button chooseBeginBtn;
	private Label toLabel;
	private Label fromLabel;
	private Group inputGroup;
	private Button searchBtn;
	private Table table;
	private Group resultGroup;
	private Text endDateText;
	private Text beginDateText;
	
	public LoginHistoryComposite(Composite parent) {
		super(parent, SWT.NONE);
		// Loaded before CreateContents runs because several labels read from it there; a missing
		// key makes getString throw MissingResourceException.
		messages = ResourceBundle.getBundle("com.lm.management.loginhistory.message.MessagesBundle", new Locale(Config.getLanguage(), Config.getCountry()));
		setLayout(new FormLayout());
		CreateContents();
	}
	
	@Override
	public void dispose() {
        super.dispose();
    }
	
	@Override
    protected void checkSubclass() {
	}

	/**
	 * Controls are created in dependency order because a FormAttachment that references another
	 * control, such as specifyDateBtn below allDateBtn, needs that control to exist already. Texts
	 * are set only after every control is laid out, and listeners are added after
	 * ConfigGui.setControlProperties.
	 */
	private void CreateContents(){
		this.setBackground(Config.getTheme().getBgBase());
		
		inputGroup = new Group(this, SWT.NONE);
		inputGroup.setLayout(new FormLayout());
		FormData form_inputGroup = new FormData();
		form_inputGroup.bottom = new FormAttachment(0, 120);
		form_inputGroup.top = new FormAttachment(0, 5);
		// The right edge sits 119 px in from the composite's right to leave room for the button
		// column, which spans 110 px to 5 px from the right, so there is a 9 px gap.
		form_inputGroup.right = new FormAttachment(100, -119);
		form_inputGroup.left = new FormAttachment(0, 5);
		inputGroup.setLayoutData(form_inputGroup);
		
		allDateBtn = new Button(inputGroup, SWT.RADIO);
		FormData form_allDateButton = new FormData();
		form_allDateButton.bottom = new FormAttachment(0, 31);
		form_allDateButton.top = new FormAttachment(0, 7);
		form_allDateButton.right = new FormAttachment(0, 137);
		form_allDateButton.left = new FormAttachment(0, 17);
		allDateBtn.setLayoutData(form_allDateButton);
		
		specifyDateBtn = new Button(inputGroup, SWT.RADIO);
		FormData form_specifyDateButton = new FormData();
		// Sits 5 px below allDateBtn with a 24 px height (29 minus 5), the same height as
		// allDateBtn's span from 7 to 31.
		form_specifyDateButton.bottom = new FormAttachment(allDateBtn, 29, SWT.BOTTOM);
		form_specifyDateButton.top = new FormAttachment(allDateBtn, 5, SWT.BOTTOM);
		form_specifyDateButton.right = new FormAttachment(0, 157);
		form_specifyDateButton.left = new FormAttachment(0, 17);
		specifyDateBtn.setLayoutData(form_specifyDateButton);
		
		errorBtn = new Button(inputGroup, SWT.CHECK);
		final FormData form_errorBtn = new FormData();
		form_errorBtn.bottom = new FormAttachment(allDateBtn, 0, SWT.BOTTOM);
		form_errorBtn.right = new FormAttachment(100, -5);
		form_errorBtn.top = new FormAttachment(allDateBtn, 0, SWT.TOP);
		// Anchored to the group's right edge at 119 px wide and on the same row as allDateBtn, so
		// it stays right-aligned as the group widens.
		form_errorBtn.left = new FormAttachment(100, -124);
		errorBtn.setLayoutData(form_errorBtn);
		
		fromLabel = new Label(inputGroup, SWT.NONE);
		FormData form_fromLabel = new FormData();
		form_fromLabel.bottom = new FormAttachment(specifyDateBtn, 29, SWT.BOTTOM);
		form_fromLabel.top = new FormAttachment(specifyDateBtn, 7, SWT.BOTTOM);
		form_fromLabel.right = new FormAttachment(0, 62);
		form_fromLabel.left = new FormAttachment(0, 25);
		fromLabel.setLayoutData(form_fromLabel);
		
		beginDateText = new Text(inputGroup, SWT.BORDER);
		FormData form_beginDateText = new FormData();
		form_beginDateText.bottom = new FormAttachment(specifyDateBtn, 29, SWT.BOTTOM);
		form_beginDateText.top = new FormAttachment(specifyDateBtn, 5, SWT.BOTTOM);
		form_beginDateText.right = new FormAttachment(0, 191);
		form_beginDateText.left = new FormAttachment(0, 71);
		beginDateText.setLayoutData(form_beginDateText);
		// Both date fields start disabled to match the initial all-dates mode that is set at the
		// end of this method.
		beginDateText.setEnabled(false);
		
		chooseBeginBtn = new Button(inputGroup, SWT.FLAT);
		FormData form_chooseBeginBtn = new FormData();
		form_chooseBeginBtn.bottom = new FormAttachment(beginDateText, 0, SWT.BOTTOM);
		form_chooseBeginBtn.top = new FormAttachment(beginDateText, 0, SWT.TOP);
		form_chooseBeginBtn.right = new FormAttachment(beginDateText, 31, SWT.RIGHT);
		form_chooseBeginBtn.left = new FormAttachment(beginDateText, 5, SWT.RIGHT);
		chooseBeginBtn.setLayoutData(form_chooseBeginBtn);
		
		toLabel = new Label(inputGroup, SWT.NONE);
		FormData form_toLabel = new FormData();
		form_toLabel.bottom = new FormAttachment(fromLabel, 0, SWT.BOTTOM);
		form_toLabel.top = new FormAttachment(fromLabel, 0, SWT.TOP);
		form_toLabel.right = new FormAttachment(0, 274);
		form_toLabel.left = new FormAttachment(0, 259);
		toLabel.setLayoutData(form_toLabel);
		
		endDateText = new Text(inputGroup, SWT.BORDER);
		FormData form_endDateText = new FormData();
		form_endDateText.bottom = new FormAttachment(toLabel, 0, SWT.BOTTOM);
		form_endDateText.top = new FormAttachment(chooseBeginBtn, 0, SWT.TOP);
		form_endDateText.right = new FormAttachment(0, 405);
		form_endDateText.left = new FormAttachment(0, 285);
		endDateText.setLayoutData(form_endDateText);
		endDateText.setEnabled(false);
		
		chooseEndBtn = new Button(inputGroup, SWT.FLAT);
		FormData form_endCalendar = new FormData();
		form_endCalendar.bottom = new FormAttachment(endDateText, 0, SWT.BOTTOM);
		form_endCalendar.top = new FormAttachment(endDateText, 0, SWT.TOP);
		form_endCalendar.right = new FormAttachment(0, 441);
		form_endCalendar.left = new FormAttachment(0, 415);
		chooseEndBtn.setLayoutData(form_endCalendar);
		
		resultGroup = new Group(this, SWT.NONE);
		resultGroup.setLayout(new FormLayout());
		FormData form_dsGroup = new FormData();
		form_dsGroup.bottom = new FormAttachment(100, -5);
		form_dsGroup.top = new FormAttachment(inputGroup, 5, SWT.BOTTOM);
		form_dsGroup.right = new FormAttachment(100, -5);
		form_dsGroup.left = new FormAttachment(0, 5);
		resultGroup.setLayoutData(form_dsGroup);
		
		// With SWT.VIRTUAL, row contents are supplied lazily. No columns or SetData listener are
		// added here, so whoever fills the table through getTable must provide them.
		table = new Table(resultGroup, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData form_table = new FormData();
		form_table.bottom = new FormAttachment(100, -5);
		form_table.top = new FormAttachment(0, 22);
		form_table.right = new FormAttachment(100, -7);
		form_table.left = new FormAttachment(0, 6);
		table.setLayoutData(form_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		searchBtn = new Button(this, SWT.FLAT);
		final FormData form_searchBtn = new FormData();
		form_searchBtn.bottom = new FormAttachment(0, 34);
		form_searchBtn.top = new FormAttachment(0, 10);
		form_searchBtn.right = new FormAttachment(resultGroup, 0, SWT.RIGHT);
		// The left edge is 110 px from the right and the right edge is tied to resultGroup's right
		// (5 px in), so the button is 105 px wide. Delete and Print copy these edges and stack
		// below at 39 to 63 and 68 to 92.
		form_searchBtn.left = new FormAttachment(100, -110);
		searchBtn.setLayoutData(form_searchBtn);
		
		deleteBtn = new Button(this, SWT.FLAT);
		FormData form_deleteBtn = new FormData();
		form_deleteBtn.top = new FormAttachment(searchBtn, 5, SWT.BOTTOM);
		form_deleteBtn.left = new FormAttachment(searchBtn, 0, SWT.LEFT);
		form_deleteBtn.bottom = new FormAttachment(searchBtn, 29, SWT.BOTTOM);
		form_deleteBtn.right = new FormAttachment(searchBtn, 0, SWT.RIGHT);
		deleteBtn.setLayoutData(form_deleteBtn);
		
		printBtn = new Button(this, SWT.FLAT);
		// Print starts disabled; setPrintButtonEnabled is the only method here that can turn it
		// on.
		printBtn.setEnabled(false);
		FormData form_printBtn = new FormData();
		form_printBtn.top = new FormAttachment(deleteBtn, 5, SWT.BOTTOM);
		form_printBtn.bottom = new FormAttachment(deleteBtn, 29, SWT.BOTTOM);
		form_printBtn.right = new FormAttachment(deleteBtn, 0, SWT.RIGHT);
		form_printBtn.left = new FormAttachment(deleteBtn, 0, SWT.LEFT);
		printBtn.setLayoutData(form_printBtn);
		
		beginDateText.setToolTipText("Begin Date");
		endDateText.setToolTipText("End Date");
		chooseBeginBtn.setText("...");
		chooseEndBtn.setText("...");
		
		fromLabel.setText(messages.getString("fromLabel"));
		inputGroup.setText(messages.getString("inputGroup"));
		toLabel.setText(messages.getString("toLabel"));
		beginDateText.setText("");
		endDateText.setText("");
		errorBtn.setText(messages.getString("errorBtn"));
		allDateBtn.setText(messages.getString("allButton"));
		specifyDateBtn.setText(messages.getString("specifyDateButton"));
		
		resultGroup.setForeground(SWTResourceManager.getColor(128, 0, 0));
		searchBtn.setText("&Search");
		deleteBtn.setText("&Delete");
		printBtn.setText("&Print");
		
		ConfigGui.setControlProperties(this);
		
		allDateBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// All-dates mode disables both chooser buttons, disables both date fields and
				// makes them non-editable, and gives the fields the base background so they look
				// inactive.
				chooseBeginBtn.setEnabled(false);
				chooseEndBtn.setEnabled(false);
				beginDateText.setEnabled(false);
				beginDateText.setEditable(false);
				beginDateText.setBackground(Config.getTheme().getBgBase());
				endDateText.setEnabled(false);
				endDateText.setEditable(false);
				endDateText.setBackground(Config.getTheme().getBgBase());
			}
		});
		
		specifyDateBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Range mode re-enables only the chooser buttons and switches the fields to the
				// text background. The date Text widgets themselves stay disabled and non-editable
				// in this handler.
				chooseBeginBtn.setEnabled(true);
				chooseEndBtn.setEnabled(true);
				beginDateText.setBackground(Config.getTheme().getBgText());
				endDateText.setBackground(Config.getTheme().getBgText());
			}
		});
		
		// In SWT, a programmatic setSelection fires no SelectionEvent, so the all-dates handler
		// above never runs for this initial state and the chooser buttons are disabled explicitly
		// instead.
		allDateBtn.setSelection(true);
		specifyDateBtn.setSelection(false);
		chooseBeginBtn.setEnabled(false);
		chooseEndBtn.setEnabled(false);
		
		// Applied after ConfigGui.setControlProperties, so this theme text font is the one
		// errorBtn ends with even if that call assigns fonts.
		errorBtn.setFont(Config.getTheme().getFontText());
	}

	/**
	 * Listeners added here fire only while range mode has enabled the chooser button, because a
	 * disabled SWT button delivers no selection events.
	 */
	public final void addListenerToChooseBegin(SelectionListener listener){
		chooseBeginBtn.addSelectionListener(listener);
	}

	public final void addListenerToChooseEnd(SelectionListener listener){
		chooseEndBtn.addSelectionListener(listener);
	}
	
	public final void addListenerToSearch(SelectionListener listener){
		searchBtn.addSelectionListener(listener);
	}

	public final void addListenerToDelete(SelectionListener listener){
		deleteBtn.addSelectionListener(listener);
	}
	
	public final void addListenerToPrint(SelectionListener listener){
		printBtn.addSelectionListener(listener);
	}

	/**
	 * The two radio buttons share inputGroup, so SWT keeps at most one of them selected on user
	 * clicks. They start as true for all dates and false for a specific range.
	 */
	public final boolean isAllDateChecked(){
		return allDateBtn.getSelection();
	}
	
	public final boolean isSpecificDateChecked(){
		return specifyDateBtn.getSelection();
	}
	
	public final boolean isErrorChecked(){
		return errorBtn.getSelection();
	}
	
	/**
	 * Returns the live widget rather than its text, so callers can both read and set the date
	 * string.
	 */
	public final Text getBeginDateText(){
		return beginDateText;
	}
	
	public final Text getEndDateText(){
		return endDateText;
	}
	
	public final Table getTable(){
		return table;
	}
	
	public void setPrintButtonEnabled(boolean enabled){
		printBtn.setEnabled(enabled);
	}
	
	/**
	 * Builds the result group title from two CommonMessage strings around the count. For example,
	 * a count of 12 gives the Text.found string, then " 12 ", then the Text.records string.
	 */
	public void setFoundResult(int count){
		resultGroup.setText(CommonMessage.getString("Text.found")
				+ " " + count + " " + CommonMessage.getString("Text.records"));
	}
}
