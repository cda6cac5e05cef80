/*
 * Builds a panel, laid out with FormLayout, for editing a table of opening hours by branch and by
 * day, then hands every widget to a HoursOpenEditorImpl that does the table work. The constructor
 * works in three phases. It places each widget with FormData, then sets texts from the resource
 * bundle and the initial enabled states, and only then creates the impl, passes it the widgets,
 * shell and style, and calls showTable. Button clicks, table selection and key releases in the
 * time boxes go to the impl. The two radio buttons, the combo prompts and the DD/MM date box are
 * handled here. The panel starts in day-of-week mode, with the date box disabled and showing its
 * placeholder.
 */
package com.lm.management.admin.calendardesigner.ui;

import com.lm.circulation.utility.UtilityMethod;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.calendardesigner.HoursOpenEditorImpl;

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

/**
 * Holds each widget in a final field so the anonymous listeners below can reach it directly;
 * myImpl and messages are the only fields that are not final.
 */
public class HoursOpenEditor extends Composite {

    /**
     * Assigned near the end of the constructor, after every widget exists; the listeners read this
     * field when their events fire, so they use the instance set there.
     */
    private HoursOpenEditorImpl myImpl;
    /**
     * Digits accepted as the last character of the date box; the date key listener strips trailing
     * characters that this list rejects.
     */
    private final String INTEGER_STRING_LIST = "1234567890";

    /**
     * Loaded once per instance for the language and country from Config. Every visible text and
     * the bad-date warning come from it, and a missing key makes getString throw
     * MissingResourceException, which would abort construction.
     */
    public ResourceBundle messages = ResourceBundle.getBundle("com.lm.management.admin.calendardesigner.message.MessagesBundleHoursOpenEditor", new Locale(Config.getLanguage(), Config.getCountry()));

    private final Button addButton;
    private final Button deleteButton;
    private final Button printButton;
    /**
     * Created in a field initializer: these run right after super(parent, style), in declaration
     * order, so this is already a valid parent and messages is already loaded.
     */
    private final Button upButton = new Button(this, SWT.PUSH);
    private final Button downButton;
    private final Button editButton;
    private final Button dayOfWeekButton;
    private final Button dateButton;
    private final Button saveButton;
    private final Label branchesLabel;
    private final Label dayTypeLabel;
    private final Label openLabel;
    private final Label closeLabel;
    private final Table hoursOpenTable;
    private final TableColumn col1;
    private final TableColumn col2;
    private final TableColumn col3;
    private final TableColumn col4;
    private final TableColumn col5;
    private final TableColumn col6;
    private final Text txtClose;
    private final Text txtOpen;
    private final Text txtDate;
    private final Combo comboBranches;
    private final Combo comboDoW;

    /** Builds the opening hours editor and wires its widgets to the implementation.

    @param parent a widget which will be the parent of the new instance (cannot be null)
    @param style the style of widget to construct
     */
    public HoursOpenEditor(Composite parent, int style) {
        // Must run first; the field initializers for messages and upButton run immediately after
        // it.
        super(parent, style);

        // ============================ layouts section start ============================
        FormData upButtonData = new FormData();
        // FormAttachment(n, offset) means n percent of the parent's size plus offset pixels. For a
        // 500-pixel-tall panel this button spans y=100 to y=124, and horizontally from 90 percent
        // plus 5 pixels to the right edge minus 5.
        upButtonData.bottom = new FormAttachment(20, 24);
        upButtonData.top = new FormAttachment(20, 0);
        upButtonData.right = new FormAttachment(100, -5);
        upButtonData.left = new FormAttachment(90, 5);
        upButton.setLayoutData(upButtonData);
        upButton.setFont(Config.getTheme().getFontBold());
        upButton.setBackground(Config.getTheme().getBgBase());

        // Down, print and delete form a chain under upButton, so each must be created after the
        // control it attaches to.
        downButton = new Button(this, SWT.PUSH);
        downButton.setEnabled(false);
        FormData downButtonData = new FormData();
        // Attached to a control: the top is 5 pixels below upButton's bottom and the bottom is 29
        // below it, giving the same 24-pixel height; with upButton at y=100..124 this button spans
        // y=129..153.
        downButtonData.bottom = new FormAttachment(upButton, 29, SWT.BOTTOM);
        downButtonData.top = new FormAttachment(upButton, 5, SWT.DEFAULT);
        downButtonData.right = new FormAttachment(upButton, 0, SWT.RIGHT);
        downButtonData.left = new FormAttachment(90, 5);
        downButton.setLayoutData(downButtonData);
        downButton.setFont(Config.getTheme().getFontBold());
        downButton.setBackground(Config.getTheme().getBgBase());

        printButton = new Button(this, SWT.PUSH);
        FormData printButtonData = new FormData();
        // Same 5-pixel gap and 24-pixel height, now below downButton.
        printButtonData.bottom = new FormAttachment(downButton, 29, SWT.BOTTOM);
        printButtonData.top = new FormAttachment(downButton, 5);
        printButtonData.right = new FormAttachment(100, -5);
        printButtonData.left = new FormAttachment(90, 5);
        printButton.setLayoutData(printButtonData);
        printButton.setFont(Config.getTheme().getFontBold());
        printButton.setBackground(Config.getTheme().getBgBase());

        // The two radio buttons share the 70 to 75 percent band: this one from 65 to 90 percent of
        // the width, the day-of-week one from 35 to 60 percent.
        dateButton = new Button(this, SWT.RADIO);
        FormData dateButtonData = new FormData();
        dateButtonData.bottom = new FormAttachment(75, 0);
        dateButtonData.top = new FormAttachment(70, 0);
        dateButtonData.right = new FormAttachment(90, 0);
        dateButtonData.left = new FormAttachment(65, 0);
        dateButton.setLayoutData(dateButtonData);
        dateButton.setBackground(Config.getTheme().getBgBase());
        dateButton.setFont(Config.getTheme().getFontText());

        // Add, edit and save form a second chain starting at 70 percent, level with the radio
        // buttons.
        addButton = new Button(this, SWT.PUSH);
        FormData addButtonData = new FormData();
        addButtonData.bottom = new FormAttachment(70, 24);
        addButtonData.top = new FormAttachment(70, 0);
        addButtonData.right = new FormAttachment(100, -5);
        addButtonData.left = new FormAttachment(90, 5);
        addButton.setLayoutData(addButtonData);
        addButton.setFont(Config.getTheme().getFontBold());
        addButton.setBackground(Config.getTheme().getBgBase());

        deleteButton = new Button(this, SWT.PUSH);
        // Starts disabled, like down, edit, save and up; the table selection listener below asks
        // the impl which widgets to enable.
        deleteButton.setEnabled(false);
        FormData deleteButtonData = new FormData();
        deleteButtonData.right = new FormAttachment(100, -5);
        deleteButtonData.bottom = new FormAttachment(printButton, 29, SWT.BOTTOM);
        deleteButtonData.top = new FormAttachment(printButton, 5);
        deleteButtonData.left = new FormAttachment(90, 5);
        deleteButton.setLayoutData(deleteButtonData);
        deleteButton.setFont(Config.getTheme().getFontBold());
        deleteButton.setBackground(Config.getTheme().getBgBase());

        txtDate = new Text(this, SWT.BORDER);
        FormData txtDateData = new FormData();
        txtDateData.bottom = new FormAttachment(80, 24);
        txtDateData.top = new FormAttachment(80, 0);
        // The right edge ends 5 pixels left of addButton and the left edge lines up with
        // dateButton, so the box sits under the date radio.
        txtDateData.right = new FormAttachment(addButton, -5, SWT.DEFAULT);
        txtDateData.left = new FormAttachment(dateButton, 0, SWT.LEFT);
        txtDate.setLayoutData(txtDateData);
        txtDate.setBackground(Config.getTheme().getBgBase());
        txtDate.setFont(Config.getTheme().getFontText());

        editButton = new Button(this, SWT.PUSH);
        FormData editButtonData = new FormData();
        // Edit and save repeat the 5-pixel gap and 24-pixel height below addButton, each
        // right-aligned with the button above.
        editButtonData.bottom = new FormAttachment(addButton, 29, SWT.BOTTOM);
        editButtonData.top = new FormAttachment(addButton, 5, SWT.DEFAULT);
        editButtonData.right = new FormAttachment(addButton, 0, SWT.RIGHT);
        editButtonData.left = new FormAttachment(90, 5);
        editButton.setLayoutData(editButtonData);
        editButton.setFont(Config.getTheme().getFontBold());
        editButton.setBackground(Config.getTheme().getBgBase());

        saveButton = new Button(this, SWT.PUSH);
        FormData saveButtonData = new FormData();
        saveButtonData.bottom = new FormAttachment(editButton, 29, SWT.BOTTOM);
        saveButtonData.top = new FormAttachment(editButton, 5, SWT.DEFAULT);
        saveButtonData.right = new FormAttachment(editButton, 0, SWT.RIGHT);
        saveButtonData.left = new FormAttachment(90, 5);
        saveButton.setLayoutData(saveButtonData);
        saveButton.setFont(Config.getTheme().getFontBold());
        saveButton.setBackground(Config.getTheme().getBgBase());

        dayOfWeekButton = new Button(this, SWT.RADIO);
        FormData dayOfWeekButtonData = new FormData();
        dayOfWeekButtonData.bottom = new FormAttachment(75, 0);
        dayOfWeekButtonData.top = new FormAttachment(70, 0);
        dayOfWeekButtonData.right = new FormAttachment(60, 0);
        dayOfWeekButtonData.left = new FormAttachment(35, 0);
        dayOfWeekButton.setLayoutData(dayOfWeekButtonData);
        dayOfWeekButton.setBackground(Config.getTheme().getBgBase());
        dayOfWeekButton.setFont(Config.getTheme().getFontText());

        comboBranches = new Combo(this, SWT.NONE);
        FormData comboBranchesData = new FormData();
        comboBranchesData.top = new FormAttachment(80, 0);
        // Fixed pixel offsets from the left edge make the combo 165 pixels wide, the same as
        // branchesLabel above it.
        comboBranchesData.right = new FormAttachment(0, 170);
        comboBranchesData.left = new FormAttachment(0, 5);
        comboBranches.setLayoutData(comboBranchesData);
        comboBranches.setFont(Config.getTheme().getFontText());

        // FULL_SELECTION lets a click anywhere in a row select the whole row; the table fills the
        // top 60 percent, up to the 90 percent line where the button column starts.
        hoursOpenTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
        FormData hoursOpenTableData = new FormData();
        hoursOpenTableData.bottom = new FormAttachment(60, 0);
        hoursOpenTableData.top = new FormAttachment(0, 5);
        hoursOpenTableData.right = new FormAttachment(90, 0);
        hoursOpenTableData.left = new FormAttachment(0, 5);
        hoursOpenTable.setLayoutData(hoursOpenTableData);
        hoursOpenTable.setFont(Config.getTheme().getFontText());

        // Six columns whose headers and widths are set in the cosmetics section.
        col1 = new TableColumn(hoursOpenTable, SWT.NONE);
        col2 = new TableColumn(hoursOpenTable, SWT.NONE);
        col3 = new TableColumn(hoursOpenTable, SWT.NONE);
        col4 = new TableColumn(hoursOpenTable, SWT.NONE);
        col5 = new TableColumn(hoursOpenTable, SWT.NONE);
        col6 = new TableColumn(hoursOpenTable, SWT.NONE);

        branchesLabel = new Label(this, SWT.NONE);
        FormData branchesLabelData = new FormData();
        // Labels sit just below the table, starting 5 pixels under the 60 percent line.
        branchesLabelData.bottom = new FormAttachment(60, 50);
        branchesLabelData.top = new FormAttachment(60, 5);
        branchesLabelData.right = new FormAttachment(0, 170);
        branchesLabelData.left = new FormAttachment(0, 5);
        branchesLabel.setLayoutData(branchesLabelData);
        branchesLabel.setBackground(Config.getTheme().getBgBase());
        branchesLabel.setFont(Config.getTheme().getFontText());

        dayTypeLabel = new Label(this, SWT.NONE);
        FormData dayTypeLabelData = new FormData();
        dayTypeLabelData.bottom = new FormAttachment(60, 40);
        dayTypeLabelData.top = new FormAttachment(60, 5);
        dayTypeLabelData.right = new FormAttachment(60, 0);
        dayTypeLabelData.left = new FormAttachment(35, 0);
        dayTypeLabel.setLayoutData(dayTypeLabelData);
        dayTypeLabel.setBackground(Config.getTheme().getBgBase());
        dayTypeLabel.setFont(Config.getTheme().getFontText());

        comboDoW = new Combo(this, SWT.NONE);
        FormData comboDoWData = new FormData();
        // The bottom is aligned to comboBranches so both combos on the 80 percent row have the
        // same height.
        comboDoWData.bottom = new FormAttachment(comboBranches, 0, SWT.BOTTOM);
        comboDoWData.top = new FormAttachment(80, 0);
        comboDoWData.right = new FormAttachment(35, 175);
        comboDoWData.left = new FormAttachment(35, 0);
        comboDoW.setLayoutData(comboDoWData);

        openLabel = new Label(this, SWT.NONE);
        FormData openLabelData = new FormData();
        openLabelData.bottom = new FormAttachment(90, 25);
        openLabelData.top = new FormAttachment(90, 0);
        // 100 pixels wide, starting at comboBranches' left edge.
        openLabelData.right = new FormAttachment(comboBranches, 100, SWT.LEFT);
        openLabelData.left = new FormAttachment(comboBranches, 0, SWT.LEFT);
        openLabel.setLayoutData(openLabelData);
        openLabel.setFont(Config.getTheme().getFontText());
        openLabel.setBackground(Config.getTheme().getBgBase());

        closeLabel = new Label(this, SWT.NONE);
        FormData closeLabelData = new FormData();
        closeLabelData.bottom = new FormAttachment(90, 25);
        closeLabelData.top = new FormAttachment(90, 0);
        closeLabelData.right = new FormAttachment(45, 140);
        closeLabelData.left = new FormAttachment(45, 0);
        closeLabel.setLayoutData(closeLabelData);
        closeLabel.setFont(Config.getTheme().getFontText());
        closeLabel.setBackground(Config.getTheme().getBgBase());

        txtOpen = new Text(this, SWT.BORDER);
        FormData txtOpenData = new FormData();
        txtOpenData.left = new FormAttachment(20, 0);
        txtOpenData.bottom = new FormAttachment(closeLabel, 0, SWT.BOTTOM);
        // The top is 25 pixels above closeLabel's bottom and the bottom matches it, so the box
        // shares the 90 percent row with the labels; txtClose then copies this row from txtOpen.
        txtOpenData.top = new FormAttachment(closeLabel, -25, SWT.BOTTOM);
        txtOpenData.right = new FormAttachment(20, 150);
        txtOpen.setLayoutData(txtOpenData);
        txtOpen.setFont(Config.getTheme().getFontText());

        txtClose = new Text(this, SWT.BORDER);
        FormData txtCloseData = new FormData();
        // Spans 65 to 90 percent of the width, the same horizontal band as dateButton.
        txtCloseData.left = new FormAttachment(65, 0);
        txtCloseData.right = new FormAttachment(90, 0);
        txtCloseData.bottom = new FormAttachment(txtOpen, 0, SWT.BOTTOM);
        txtCloseData.top = new FormAttachment(txtOpen, -25, SWT.BOTTOM);
        txtClose.setLayoutData(txtCloseData);
        txtClose.setFont(Config.getTheme().getFontText());
        // ============================ layouts section end ============================

        // ============================ cosmetics section start ==========================
        saveButton.setEnabled(false);
        upButton.setEnabled(false);

        // Eight-character cap on both time boxes; on each key release their content goes to
        // handleTextBoxTime.
        txtOpen.setTextLimit(8);
        txtClose.setTextLimit(8);

        upButton.setText(messages.getString("upButton"));
        downButton.setText(messages.getString("downButton"));
        addButton.setText(messages.getString("addButton"));
        deleteButton.setText(messages.getString("deleteButton"));
        printButton.setText(messages.getString("printButton"));
        editButton.setEnabled(false);
        editButton.setText(messages.getString("editButton"));
        saveButton.setText(messages.getString("saveButton"));
        dateButton.setText(messages.getString("dateButton"));
        // Day-of-week mode is selected first, which is why the date box below starts disabled.
        dayOfWeekButton.setSelection(true);
        dayOfWeekButton.setText(messages.getString("dayOfWeekButton"));
        openLabel.setText(messages.getString("openLabel"));
        closeLabel.setText(messages.getString("closeLabel"));
        branchesLabel.setText(messages.getString("branchesLabel"));
        dayTypeLabel.setText(messages.getString("dayTypeLabel"));
        // Five characters fit exactly DD/MM, so the placeholder itself fills the limit.
        txtDate.setTextLimit(5);
        txtDate.setText("DD/MM");
        txtDate.setEnabled(false);

        // Each item starts with its index and a hyphen, so index 0 is the everyday entry and 1 to
        // 7 run Monday to Sunday; item 3 reads "3-" plus the Wednesday text.
        comboDoW.setItems(new String[] {"0-" + messages.getString("Everyday"), "1-" + messages.getString("Monday"), "2-" + messages.getString("Tuesday"), "3-" + messages.getString("Wednesday"), "4-" + messages.getString("Thursday"), "5-" + messages.getString("Friday"), "6-" + messages.getString("Saturday"), "7-" + messages.getString("Sunday")});
        BranchAndLocation.fillBranchLocationToComboWidget(comboBranches);

        comboDoW.setFont(Config.getTheme().getFontText());
        // Neither combo is READ_ONLY, so setText can show a prompt that is not one of the items.
        comboDoW.setText(messages.getString("comboSelectDoW"));
        comboBranches.setText(messages.getString("comboSelectBranch"));

        hoursOpenTable.setLinesVisible(true);
        hoursOpenTable.setHeaderVisible(true);
        // The widths add up to 37 + 180 + 4 × 77 = 525 pixels.
        col1.setWidth(37);
        col1.setText(messages.getString("col1"));
        col2.setWidth(180);
        col2.setText(messages.getString("col2"));
        col3.setWidth(77);
        col3.setText(messages.getString("col3"));
        col4.setWidth(77);
        col4.setText(messages.getString("col4"));
        col5.setWidth(77);
        col5.setText(messages.getString("col5"));
        col6.setWidth(77);
        col6.setText(messages.getString("col6"));

        this.setBackground(Config.getTheme().getBgBase());
        this.setFont(Config.getTheme().getFontText());

        // The FormData objects set above take effect once this FormLayout is installed and the
        // composite is laid out.
        this.setLayout(new FormLayout());
        // Created only after every widget exists and has its text, because all of them are passed
        // to it below.
        myImpl = new HoursOpenEditorImpl();

        myImpl.setResourceBundleInstance(messages);
        myImpl.setAddButtonInstance(addButton);
        myImpl.setEditButtonInstance(editButton);
        myImpl.setDeleteButtonInstance(deleteButton);
        myImpl.setPrintButtonInstance(printButton);
        myImpl.setComboBranchInstance(comboBranches);
        myImpl.setComboDoWInstance(comboDoW);
        myImpl.setDateButtonInstance(dateButton);
        myImpl.setUpButtonInstance(upButton);
        myImpl.setDownButtonInstance(downButton);
        myImpl.setSaveButtonInstance(saveButton);
        myImpl.setdayOfWeekButtonInstance(dayOfWeekButton);
        myImpl.setHoursOpenTableInstance(hoursOpenTable);
        myImpl.setTextDateInstance(txtDate);
        myImpl.setTextOpenInstance(txtOpen);
        myImpl.setTextCloseInstance(txtClose);
        myImpl.setShell(parent.getShell());
        myImpl.setStyle(style);
        // Called last, after the bundle, every widget, the shell and the style have been handed
        // over.
        myImpl.showTable();
        // ============================ cosmetics section end ============================

        // ============================ listeners section start ============================

        // ============================ reject letters in date and time texts start ============================
        txtDate.addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(VerifyEvent event) {
                // Only the typed character is checked, so digits and punctuation such as ':' or
                // '/' pass and any letter is dropped; the same rule is repeated for both time
                // boxes.
                if (Character.isLetter(event.character)) {
                    event.doit = false;
                }
            }
        });
        txtOpen.addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(VerifyEvent event) {
                if (Character.isLetter(event.character)) {
                    event.doit = false;
                }
            }
        });
        txtClose.addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(VerifyEvent event) {
                if (Character.isLetter(event.character)) {
                    event.doit = false;
                }
            }
        });
        // ============================ reject letters in date and time texts end ============================

        addButton.addSelectionListener(new SelectionAdapter() {
            // Each button forwards its click to the matching impl method; no state is kept here.
            public void widgetSelected(SelectionEvent e) {
                myImpl.addButtonClick();
            }
        });

        deleteButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                myImpl.deleteButtonClick();
            }
        });

        editButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                myImpl.editButtonClick();

            }
        });

        saveButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                myImpl.saveButtonClick();
            }
        });

        upButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                myImpl.upButtonClick();
            }
        });

        downButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                myImpl.downButtonClick();
            }
        });

        printButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                myImpl.printButtonClick();
            }
        });

        hoursOpenTable.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // Any row selection lets the impl decide which buttons become enabled.
                myImpl.checkToEnableWidgets();
            }
        });

        dayOfWeekButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Switching to day-of-week mode greys the date box and resets it to its
                // placeholder, and resets the combo to its prompt so no earlier choice is kept.
                comboDoW.setEnabled(true);
                txtDate.setEnabled(false);
                txtDate.setText("DD/MM");
                txtDate.setBackground(Config.getTheme().getBgBase());
                comboDoW.setText(messages.getString("comboSelectDoW"));
                comboDoW.setFocus();
            }
        });

        dateButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The mirror of the day-of-week handler: the combo is disabled and reset, and the
                // date box is enabled with the text background, but focus is not moved.
                comboDoW.setEnabled(false);
                txtDate.setEnabled(true);
                txtDate.setText("DD/MM");
                txtDate.setBackground(Config.getTheme().getBgText());
                comboDoW.setText(messages.getString("comboSelectDoW"));
            }
        });

        txtOpen.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent event) {
                // The box itself is passed, so one impl method serves both the open and the close
                // field.
                myImpl.handleTextBoxTime(txtOpen);
            }
        });

        txtClose.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent event) {
                myImpl.handleTextBoxTime(txtClose);
            }
        });

        txtDate.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent event) {
                // Puts the caret at the start of the text when the box gains focus, for example in
                // front of the DD/MM placeholder.
                txtDate.setSelection(0);
            }
        });

        // Strips trailing non-digits, inserts the "/" after the day and validates a full DD/MM entry
        txtDate.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent event) {
                String lastChar =  new String();
                String dateString = new String();
                // dateString holds the current box text and is read again after each change made
                // through setText.
                dateString = txtDate.getText();
                // A Backspace that leaves two characters has just deleted the "/" after the day.
                boolean slashDeleted = event.keyCode == SWT.BS && dateString.length() == 2;

                // With an empty box, lastChar stays empty and the loop below leaves through its
                // break.
                if (dateString.length() != 0) {
                    lastChar = dateString.substring(dateString.length()-1);
                }
                // Removes trailing characters that are not digits, one per pass, writes each
                // shorter text back and moves the caret to its end. With the placeholder DD/MM
                // still present, the passes remove M, M, /, D and D and stop at the empty string.
                while (!UtilityMethod.isInPermitList(lastChar, INTEGER_STRING_LIST)) {
                    if (dateString.length() != 0) {
                        dateString = dateString.substring(0, dateString.length()-1);
                        txtDate.setText(dateString);
                        txtDate.setSelection(dateString.length());
                    }
                    dateString = txtDate.getText();
                    if (dateString.length() == 0)
                        break;
                    lastChar = dateString.substring(dateString.length()-1);
                }
                // Read again because the loop may have shortened the text.
                dateString = txtDate.getText();

                // This adds the separator after the day, so "12" becomes "12/". Because "/" is not
                // a digit, the next key release strips it and this step adds it again, unless
                // Backspace deleted it.
                if (dateString.length() == 2 && !slashDeleted) {
                    // Trace: after 1 and 2 are typed the box reads 12 and becomes 12/ with the
                    // caret at position 3. Backspace from 12/3 leaves 12/, the loop strips that to
                    // 12, and this step restores 12/.
                    txtDate.setText(dateString+"/");
                    dateString = txtDate.getText();
                    txtDate.setSelection(dateString.length());
                }
                // Only a full five-character entry is validated; shorter text is left for further
                // typing.
                if (dateString.length() == 5) {
                    // A digit at position 2 means the slash was never inserted, for example 12345
                    // typed after Backspace removed the slash; such text is cleared.
                    if ((dateString.charAt(2) != '/')) {
                        txtDate.setText("");
                    } else {
                        // For 31/04, testDate is 31 and testMonth is 04; both two-digit strings go
                        // to DateOperator.isCorrectDate.
                        String testDate = dateString.substring(0, 2);
                        String testMonth = dateString.substring(3, 5);

                        if (!DateOperator.isCorrectDate(testDate, testMonth)) {
                            // The warning, shown in the parent's shell, gives the month text
                            // before the day text; the box is then cleared for a new entry.
                            Messenger.warn(parent.getShell(), messages.getString("messageBoxBadDateTitle"), messages.getString("messageBoxBadDate1") + testMonth + " " + messages.getString("messageBoxBadDate2") + testDate);
                            txtDate.setText("");
                        }
                    }
                }
            }
        });

        comboBranches.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Any key released in this editable combo, arrow keys included, puts the prompt
                // back, so typed text does not stay in it.
                comboBranches.setText(messages.getString("comboSelectBranch"));
            }
        });

        comboDoW.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // The same reset for the day combo, using its own prompt.
                comboDoW.setText(messages.getString("comboSelectDoW"));
            }
        });

        // ============================ listeners section end ============================
    }

    /**
     * Allows this class to subclass an SWT widget.
     */
    protected void checkSubclass () {}

    @Override
    public void dispose() {
        // Composite.dispose also disposes every child widget created in the constructor.
        super.dispose();
    }
}
