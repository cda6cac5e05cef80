/*
 * Shows a modal SWT dialog that collects the settings for predicting issues of one check-in record
 * and passes them to ActionPredict. open builds the widgets, fills the ID and pattern fields, then
 * runs the event loop until a Predict or Cancel handler closes the shell, and returns the result
 * those handlers stored. The issue and copy counts come either from a check-in order chosen in the
 * combo or from the two spinners, and changeNumIssue keeps numBasicUnit, numCopy and the spinner
 * limits in step with that choice. On Predict, checkDate builds the publishing calendar from the
 * chronology minus the shift days, and isCorrect checks the counts and both input composites.
 * predict then copies the enumeration values into arrays sized by the start issue's levels.
 */
package com.lm.serials.checkin.issue.ui;

import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.misc.Messenger;
import com.lm.serials.ILmAction;
import com.lm.serials.action.ActionPredict;
import com.lm.serials.common.CheckInOrderRecord;
import com.lm.serials.common.CheckInRecord;
import com.lm.serials.common.ui.ChronoComposite;
import com.lm.serials.holdings.common.HoldingsIssue;
import com.lm.serials.holdings.common.IssuePattern;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Predict issues for CheckInRecord.
 * 
 */
public class PredictIssuesDialog extends Dialog {
    
    /**
     * Becomes true only when Predict passes validation and ActionPredict.doit returns true; Cancel
     * sets it back to false.
     */
    protected boolean result = false;
    
    protected Shell shell;
    private Text txtID;
    private Text txtPattern;
    private ChronoComposite chronology;
    private Text txtExpectedDate;
    
    /**
     * Written only by checkDate; the Predict handler stops with an error message while it is
     * false.
     */
    private boolean flag_date_ok = false;
    
    private CheckInRecord checkinRecord;
    private HoldingsIssue startIssue;
    private Spinner spnShiftDays;
    private Spinner spnBasicIssue;
    private Spinner spnCopyNum;
    /**
     * -1 marks manual entry; the order-mode handlers replace it with the chosen order's id, and
     * the value is passed unchanged to ActionPredict.
     */
    private int orderid = -1;
    /**
     * These two counts are what ActionPredict receives; they are updated by the spinners' modify
     * listeners and by changeNumIssue.
     */
    private int numCopy = 1;
    private int numBasicUnit = 1;
    /**
     * Spinner upper limits in manual mode; order mode lowers the issue limit to the order's own
     * count.
     */
    private final int MAX_BASIC_UNIT = 999;
    private final int MAX_COPY_UNIT = 999;
    
    // Expected date
    private Calendar publishingCal;
    // Controls width and height
    private final int WIDTH_SHORT = 50;
    private final int WIDTH_MEDIUM = 75;
    private final int WIDTH_LONG = 130;
    private final int HEIGHT_TEXT = 24;
    private final int HEIGHT_LABEL = 22;
    private final int OFFSET_TOP_LABEL = 12;
    private final int OFFSET = 10;
    /**
     * Combo text used when the record has no orders; refreshCheckinOrder maps it to a dummy order
     * with zero issues and zero copies.
     */
    private final String NO_ORDER = "---";
    
    private Combo cmbCopyFromCheckInOrder;
    private Button btnCopyFromCheckInOrder;
    private Button btnCopyManuallyEnter;
    private EnumCaptionComp capcom;
    private ResourceBundle messages;

    /**
     * Create the dialog.
     * @param parent
     * @param style
     */
    public PredictIssuesDialog(Shell parent, int style, CheckInRecord checkinRecord, HoldingsIssue startIssue) {
        super(parent, style);
        setText("Predict issue dialog");
        publishingCal = null;
        this.startIssue = startIssue;
        this.checkinRecord = checkinRecord;
        // Every label in createContents is read from this bundle, so it must be loaded before open
        // is called.
        this.messages = ResourceBundle.getBundle("com.lm.serials.checkin.message.MessagePredictResources", //$NON-NLS-1$
    			new Locale(Config.getLanguage(), Config.getCountry()));
    }

    /**
     * Open the dialog.
     * @return the result
     */
    public boolean open() {
        // Must run first: the size below needs the chronology composite, and showIssuePattern
        // writes into widgets that createContents makes.
        createContents();
        // The height grows by whatever the chronology composite reports, so patterns with more
        // chronology levels get a taller dialog.
        shell.setSize(450, 450 + chronology.getPossibleHeight());
        showIssuePattern();
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        // Modal loop: open blocks here until the shell is disposed, which happens when a button
        // handler calls shell.close.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return result;
    }

    /**
     * Create contents of the dialog.
     */
    private void createContents() {
        shell = new Shell(getParent(), getStyle());
        shell.setLayout(new FormLayout());
        shell.setText(getText());

        Label lblCheckInId = new Label(shell, SWT.NONE);
        FormData fd_lblCheckInId = new FormData();
        // Fixed pixel box: top 12, bottom 12 + 22 = 34, from x = 10 to x = 130.
        fd_lblCheckInId.top = new FormAttachment(0, OFFSET_TOP_LABEL);
        fd_lblCheckInId.bottom = new FormAttachment(0, OFFSET_TOP_LABEL + HEIGHT_LABEL);
        fd_lblCheckInId.left = new FormAttachment(0, OFFSET);
        fd_lblCheckInId.right = new FormAttachment(0, WIDTH_LONG);
        lblCheckInId.setLayoutData(fd_lblCheckInId);
        lblCheckInId.setText(this.messages.getString("ui.chkinid"));

        txtID = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
        FormData fd_txtID = new FormData();
        fd_txtID.top = new FormAttachment(0, OFFSET);
        fd_txtID.bottom = new FormAttachment(0, OFFSET + HEIGHT_TEXT);
        fd_txtID.left = new FormAttachment(lblCheckInId, OFFSET, SWT.RIGHT);
        // The field ends 10 px before the middle; the right half of the row holds the issue-count
        // label and spinner.
        fd_txtID.right = new FormAttachment(50, -OFFSET);
        txtID.setLayoutData(fd_txtID);

        Label lblNumberOfBasic = new Label(shell, SWT.NONE);
        FormData fd_lblNumberOfBasic = new FormData();
        fd_lblNumberOfBasic.top = new FormAttachment(lblCheckInId, 0, SWT.TOP);
        fd_lblNumberOfBasic.bottom = new FormAttachment(lblCheckInId, 0, SWT.BOTTOM);
        fd_lblNumberOfBasic.left = new FormAttachment(50, 0);
        fd_lblNumberOfBasic.right = new FormAttachment(50, WIDTH_LONG);
        lblNumberOfBasic.setLayoutData(fd_lblNumberOfBasic);
        lblNumberOfBasic.setText(this.messages.getString("ui.numissue"));

        spnBasicIssue = new Spinner(shell, SWT.BORDER);
        FormData fd_spnIssues = new FormData();
        fd_spnIssues.top = new FormAttachment(txtID, 0, SWT.TOP);
        fd_spnIssues.bottom = new FormAttachment(txtID, 0, SWT.BOTTOM);
        fd_spnIssues.left = new FormAttachment(lblNumberOfBasic, OFFSET, SWT.RIGHT);
        fd_spnIssues.right = new FormAttachment(100, -OFFSET);
        spnBasicIssue.setLayoutData(fd_spnIssues);

        Label lblPublicationPattern = new Label(shell, SWT.NONE);
        FormData fd_lblPublicationPattern = new FormData();
        // The literal 12 equals OFFSET_TOP_LABEL, so this row keeps the same spacing as the first.
        fd_lblPublicationPattern.top = new FormAttachment(lblCheckInId, 12, SWT.BOTTOM);
        fd_lblPublicationPattern.bottom = new FormAttachment(lblCheckInId, OFFSET_TOP_LABEL + HEIGHT_LABEL, SWT.BOTTOM);
        fd_lblPublicationPattern.left = new FormAttachment(lblCheckInId, 0, SWT.LEFT);
        fd_lblPublicationPattern.right = new FormAttachment(lblCheckInId, 0, SWT.RIGHT);
        lblPublicationPattern.setLayoutData(fd_lblPublicationPattern);
        lblPublicationPattern.setText(this.messages.getString("ui.pattern"));

        txtPattern = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
        FormData fd_txtPattern = new FormData();
        fd_txtPattern.top = new FormAttachment(lblCheckInId, OFFSET, SWT.BOTTOM);
        fd_txtPattern.bottom = new FormAttachment(lblCheckInId, OFFSET + HEIGHT_TEXT, SWT.BOTTOM);
        fd_txtPattern.left = new FormAttachment(lblPublicationPattern, OFFSET, SWT.RIGHT);
        fd_txtPattern.right = new FormAttachment(100, -OFFSET);
        txtPattern.setLayoutData(fd_txtPattern);

        Group grpNumberOfCopy = new Group(shell, SWT.NONE);
        grpNumberOfCopy.setLayout(new FormLayout());
        grpNumberOfCopy.setText(this.messages.getString("ui.grpcopy.title"));
        FormData fd_grpNumberOfCopy = new FormData();
        fd_grpNumberOfCopy.top = new FormAttachment(lblPublicationPattern, 0, SWT.BOTTOM);
        // The copy group is a fixed 90 px tall, enough for its two radio rows.
        fd_grpNumberOfCopy.bottom = new FormAttachment(lblPublicationPattern, 90, SWT.BOTTOM);
        fd_grpNumberOfCopy.left = new FormAttachment(0, OFFSET);
        fd_grpNumberOfCopy.right = new FormAttachment(100, -OFFSET);
        grpNumberOfCopy.setLayoutData(fd_grpNumberOfCopy);

        btnCopyFromCheckInOrder = new Button(grpNumberOfCopy, SWT.RADIO);
        // Order mode starts off, so the combo below stays disabled until its radio button is
        // selected.
        btnCopyFromCheckInOrder.setSelection(false);
        FormData fd_btnCopyFromCheckInOrder = new FormData();
        fd_btnCopyFromCheckInOrder.top = new FormAttachment(0, OFFSET);
        fd_btnCopyFromCheckInOrder.bottom = new FormAttachment(0, 30);
        fd_btnCopyFromCheckInOrder.left = new FormAttachment(0, OFFSET);
        fd_btnCopyFromCheckInOrder.right = new FormAttachment(0, 200);
        btnCopyFromCheckInOrder.setLayoutData(fd_btnCopyFromCheckInOrder);
        btnCopyFromCheckInOrder.setText(this.messages.getString("ui.grpcopy.byorder"));

        cmbCopyFromCheckInOrder = new Combo(grpNumberOfCopy, SWT.READ_ONLY);
        cmbCopyFromCheckInOrder.setEnabled(false);
        FormData fd_cmbCopyFromCheckInOrder = new FormData();
        fd_cmbCopyFromCheckInOrder.top = new FormAttachment(btnCopyFromCheckInOrder, 0, SWT.TOP);
        fd_cmbCopyFromCheckInOrder.bottom = new FormAttachment(btnCopyFromCheckInOrder, 0, SWT.BOTTOM);
        fd_cmbCopyFromCheckInOrder.left = new FormAttachment(btnCopyFromCheckInOrder, OFFSET, SWT.RIGHT);
        fd_cmbCopyFromCheckInOrder.right = new FormAttachment(100, -OFFSET);
        cmbCopyFromCheckInOrder.setLayoutData(fd_cmbCopyFromCheckInOrder);

        btnCopyManuallyEnter = new Button(grpNumberOfCopy, SWT.RADIO);
        // Manual mode is the default, matching the initial orderid of -1 and the 999 spinner
        // limits.
        btnCopyManuallyEnter.setSelection(true);
        FormData fd_btnCopyManuallyEnter = new FormData();
        fd_btnCopyManuallyEnter.top = new FormAttachment(btnCopyFromCheckInOrder, OFFSET, SWT.BOTTOM);
        fd_btnCopyManuallyEnter.bottom = new FormAttachment(btnCopyFromCheckInOrder, 30, SWT.BOTTOM);
        fd_btnCopyManuallyEnter.left = new FormAttachment(btnCopyFromCheckInOrder, 0, SWT.LEFT);
        fd_btnCopyManuallyEnter.right = new FormAttachment(btnCopyFromCheckInOrder, 100, SWT.LEFT);
        btnCopyManuallyEnter.setLayoutData(fd_btnCopyManuallyEnter);
        btnCopyManuallyEnter.setText(this.messages.getString("ui.grpcopy.bymanual"));

        spnCopyNum = new Spinner(grpNumberOfCopy, SWT.BORDER);
        FormData fd_spnCopyNum = new FormData();
        fd_spnCopyNum.top = new FormAttachment(btnCopyManuallyEnter, 0, SWT.TOP);
        fd_spnCopyNum.bottom = new FormAttachment(btnCopyManuallyEnter, 0, SWT.BOTTOM);
        fd_spnCopyNum.left = new FormAttachment(btnCopyManuallyEnter, OFFSET, SWT.RIGHT);
        fd_spnCopyNum.right = new FormAttachment(btnCopyManuallyEnter, 50, SWT.RIGHT);
        spnCopyNum.setLayoutData(fd_spnCopyNum);

        Group grpInformation = new Group(shell, SWT.NONE);
        grpInformation.setLayout(new FormLayout());
        FormData fd_grpInformation = new FormData();
        fd_grpInformation.top = new FormAttachment(grpNumberOfCopy, 0, SWT.BOTTOM);
        // The information group stretches to 44 px above the bottom edge, leaving room for the
        // Predict and Cancel buttons.
        fd_grpInformation.bottom = new FormAttachment(100, -44);
        fd_grpInformation.left = new FormAttachment(0, OFFSET);
        fd_grpInformation.right = new FormAttachment(100, -OFFSET);
        grpInformation.setLayoutData(fd_grpInformation);
        grpInformation.setText(this.messages.getString("ui.grpinfo.title"));

        Label lblCoverDate = new Label(grpInformation, SWT.NONE);
        FormData fd_lblCoverDate = new FormData();
        fd_lblCoverDate.top = new FormAttachment(0, 42);
        fd_lblCoverDate.bottom = new FormAttachment(0, 64);
        fd_lblCoverDate.left = new FormAttachment(0, OFFSET);
        fd_lblCoverDate.right = new FormAttachment(0, OFFSET + 75);
        lblCoverDate.setLayoutData(fd_lblCoverDate);
        // The 85x pattern is parsed here only to choose the label text: a pattern with any
        // chronology level gets the chronology caption, any other gets the cover-date caption.
        IssuePattern issuePattern = IssuePattern.parseIssuePatternFromString(this.checkinRecord.getMarc_85x());
        HoldingsIssue holdings = HoldingsIssue.createHoldingsIssue(issuePattern);
        if (holdings.getLevelsOfChronology() > 0) {
        	lblCoverDate.setText (this.messages.getString("ui.grpinfo.chrono"));
        } else {
        	lblCoverDate.setText (this.messages.getString("ui.grpinfo.cover"));
        }

        Label lblExpectedDate = new Label(grpInformation, SWT.NONE);
        FormData fd_lblExpectedDate = new FormData();
        fd_lblExpectedDate.top = new FormAttachment(lblCoverDate, OFFSET_TOP_LABEL, SWT.BOTTOM);
        fd_lblExpectedDate.bottom = new FormAttachment(lblCoverDate, OFFSET_TOP_LABEL + HEIGHT_LABEL, SWT.BOTTOM);
        fd_lblExpectedDate.left = new FormAttachment(0, OFFSET);
        fd_lblExpectedDate.right = new FormAttachment(0, OFFSET + 75);
        lblExpectedDate.setLayoutData(fd_lblExpectedDate);
        lblExpectedDate.setText(this.messages.getString("ui.grpinfo.expected"));

        txtExpectedDate = new Text(grpInformation, SWT.BORDER | SWT.READ_ONLY);
        FormData fd_txtExpectedDate = new FormData();
        fd_txtExpectedDate.top = new FormAttachment(lblCoverDate, OFFSET, SWT.BOTTOM);
        fd_txtExpectedDate.bottom = new FormAttachment(lblCoverDate, OFFSET + HEIGHT_TEXT, SWT.BOTTOM);
        fd_txtExpectedDate.left = new FormAttachment(lblExpectedDate, OFFSET, SWT.RIGHT);
        fd_txtExpectedDate.right = new FormAttachment(50, -OFFSET);
        txtExpectedDate.setLayoutData(fd_txtExpectedDate);

        // The composite receives the same 85x pattern, the expected-date field and the record's
        // stored shift days; it sits to the right of the caption label and its bottom lines up
        // with that label.
        chronology = new ChronoComposite(grpInformation, this.checkinRecord.getMarc_85x(), txtExpectedDate, this.checkinRecord.getShiftday(), false); 
        FormData fd_chronology = new FormData();
        fd_chronology.top = new FormAttachment(0, OFFSET);
        fd_chronology.bottom = new FormAttachment(lblCoverDate, 0, SWT.BOTTOM);
        fd_chronology.left = new FormAttachment(lblCoverDate, 0, SWT.RIGHT);
        fd_chronology.right = new FormAttachment(100, -OFFSET);
        chronology.setLayoutData(fd_chronology);

        Label lblShiftDay = new Label(grpInformation, SWT.NONE);
        FormData fd_lblShiftDay = new FormData();
        fd_lblShiftDay.top = new FormAttachment(lblExpectedDate, 0, SWT.TOP);
        fd_lblShiftDay.bottom = new FormAttachment(lblExpectedDate, 0, SWT.BOTTOM);
        fd_lblShiftDay.left = new FormAttachment(50, 0);
        fd_lblShiftDay.right = new FormAttachment(50, WIDTH_MEDIUM);
        lblShiftDay.setLayoutData(fd_lblShiftDay);
        lblShiftDay.setText(this.messages.getString("ui.grpinfo.shiftdays"));

        spnShiftDays = new Spinner(grpInformation, SWT.BORDER);
        FormData fd_spnShiftDays = new FormData();
        fd_spnShiftDays.top = new FormAttachment(txtExpectedDate, 0, SWT.TOP);
        fd_spnShiftDays.bottom = new FormAttachment(txtExpectedDate, 0, SWT.BOTTOM);
        fd_spnShiftDays.left = new FormAttachment(lblShiftDay, OFFSET, SWT.RIGHT);
        fd_spnShiftDays.right = new FormAttachment(lblShiftDay, 10 + WIDTH_SHORT, SWT.RIGHT);
        spnShiftDays.setLayoutData(fd_spnShiftDays);

        // Create enumeration and alternate component for inputting enumeration and alternte enumeration by user. 
        capcom = new EnumCaptionComp(grpInformation, SWT.NONE, this.checkinRecord.getMarc_85x(), "");
        // The enumeration composite fills the rest of the group below the expected-date row;
        // predict later reads its normal and alternate enumeration values.
        FormData fd_capcom = new FormData();
        fd_capcom.top = new FormAttachment(lblExpectedDate, 0, SWT.BOTTOM);
        fd_capcom.bottom = new FormAttachment(100, 0);
        fd_capcom.left = new FormAttachment(0, 0);
        fd_capcom.right = new FormAttachment(100, 0);
        capcom.setLayoutData(fd_capcom);

        
        Button btnPredict = new Button(shell, SWT.NONE);
        btnPredict.setFont(Config.getTheme().getFontBold());
        FormData fd_btnPredict = new FormData();
        fd_btnPredict.top = new FormAttachment(grpInformation, OFFSET, SWT.BOTTOM);
        fd_btnPredict.right = new FormAttachment(50, -OFFSET);
        // Both buttons are 100 px wide and sit 10 px either side of the centre line.
        fd_btnPredict.width = WIDTH_SHORT * 2;
        btnPredict.setLayoutData(fd_btnPredict);
        btnPredict.setText("&Predict");

        Button btnCancel = new Button(shell, SWT.NONE);
        btnCancel.setFont(Config.getTheme().getFontBold());
        FormData fd_btnCancel = new FormData();
        fd_btnCancel.top = new FormAttachment(grpInformation, OFFSET, SWT.BOTTOM);
        fd_btnCancel.left = new FormAttachment(50, OFFSET);
        fd_btnCancel.width = WIDTH_SHORT * 2;
        btnCancel.setLayoutData(fd_btnCancel);
        btnCancel.setText("&Cancel");

        // Keeps numBasicUnit equal to the spinner, including when changeNumIssue or
        // showIssuePattern set the spinner's value in code.
        spnBasicIssue.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent arg0) {
                numBasicUnit = spnBasicIssue.getSelection();
            }
        });
        // Order mode takes the counts from the order whose label is shown in the combo, found
        // through the data stored under that text. Each count is passed as both value and limit,
        // so an order with 4 issues and 2 copies sets the issue spinner's maximum to 4,
        // numBasicUnit to 4 and numCopy to 2. Shift days are locked while in this mode.
        btnCopyFromCheckInOrder.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Button button = (Button) e.getSource();
                if (button.getSelection()) {
                    cmbCopyFromCheckInOrder.setEnabled(true);
                    spnShiftDays.setEnabled(false);
                    CheckInOrderRecord order = (CheckInOrderRecord)cmbCopyFromCheckInOrder.getData(cmbCopyFromCheckInOrder.getText());
                    orderid = order.getOrderid();
                    changeNumIssue(order.getNum_issue(), order.getNum_issue(), order.getNum_copy(), order.getNum_copy());
                }
            }
        });
        // Picking another order reloads orderid and both counts from that order in the same way.
        cmbCopyFromCheckInOrder.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                CheckInOrderRecord order = (CheckInOrderRecord)cmbCopyFromCheckInOrder.getData(cmbCopyFromCheckInOrder.getText());
                orderid = order.getOrderid();
                changeNumIssue(order.getNum_issue(), order.getNum_issue(), order.getNum_copy(), order.getNum_copy()); 
            }
        });
        // Back to manual: orderid returns to -1, the limits return to 999, and the counts come
        // from the spinners' current values.
        btnCopyManuallyEnter.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Button button = (Button) e.getSource();
                if (button.getSelection()) {
                    cmbCopyFromCheckInOrder.setEnabled(false);
                    spnShiftDays.setEnabled(true);
                    orderid  = -1;
                    changeNumIssue(spnBasicIssue.getSelection(), MAX_BASIC_UNIT, spnCopyNum.getSelection(), MAX_COPY_UNIT);
                }
            }
        });
        // Keeps numCopy equal to the copy spinner.
        spnCopyNum.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent arg0) {
                numCopy = spnCopyNum.getSelection();
            }
        });
        //
        // Predict issues button and cancel button
        //
        btnPredict.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Recomputed here so the calendar reflects the chronology and shift days at the
                // moment of the click; the date is checked before the other fields.
                checkDate();
                if (!flag_date_ok) {
                    Messenger.error(shell, messages.getString("error.expected"));
                    return;
                }
                if (!isCorrect()) {
                    Messenger.error(shell, messages.getString("error.fillintheblank"));
                    return;
                }
                // The shell closes after any prediction attempt, and open returns the action's
                // outcome.
                result = predict();
                shell.close();
            }
            
        });
        btnCancel.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                result = false;
                shell.close();
            }
        });
        //
        // Changing the shift days updates the chronology.
        //
        spnShiftDays.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Sends the new shift-day count to the chronology composite.
                chronology.changeShiftDays( spnShiftDays.getSelection());
            }
        });
        spnShiftDays.setEnabled(true);
        
        // Shared control settings are applied to the whole shell before the spinner ranges below
        // are set.
        ConfigGui.setControlProperties (shell);
        // Issue count runs from 1 to 999, with a page step of 10.
        spnBasicIssue.setMinimum(1);
        spnBasicIssue.setMaximum(MAX_BASIC_UNIT);
        spnBasicIssue.setIncrement(1);
        spnBasicIssue.setPageIncrement(10);

        spnCopyNum.setMinimum(1);
        spnCopyNum.setMaximum(MAX_COPY_UNIT);
        spnCopyNum.setIncrement(1);

        // Shift days run from 0 to 350 and start at the record's stored value.
        spnShiftDays.setMinimum(0);
        spnShiftDays.setMaximum(350);
        spnShiftDays.setIncrement(1);
        spnShiftDays.setSelection(this.checkinRecord.getShiftday());
        //
        // Finding all combo orders for current checkin record
        //
        btnCopyFromCheckInOrder.setEnabled(refreshCheckinOrder());
        // Sets publishingCal and flag_date_ok once at start-up; the Predict handler computes them
        // again.
        checkDate();
    }
    /**
     * show issue pattern and numbers of basic units and numbers of copies which
     * will be predicted.
     */
    private void showIssuePattern() {
        // Shows the check-in id as a decimal string and sets the issue spinner to numBasicUnit,
        // which starts at 1.
        txtID.setText(String.valueOf(this.checkinRecord.getChkinid()));
        spnBasicIssue.setSelection(numBasicUnit);
        txtPattern.setText(this.checkinRecord.getMarc_85x());
    }
    /**
     * check the validatity of publishing date
     */
    private void checkDate () {
    	// Works on a clone, so subtracting the shift days does not change the calendar held by the
    	// chronology composite.
    	publishingCal = (Calendar)chronology.getCalendar().clone();
        if (publishingCal == null) {
            flag_date_ok = false;
        } else {
            // Calendar.add moves across month and year boundaries: January 3 with 5 shift days
            // gives December 29 of the year before.
            publishingCal.add(Calendar.DAY_OF_YEAR, -spnShiftDays.getSelection());
            flag_date_ok = true;
        }
    }
    /**
     * Call action predict to predict the issues
     * @return result
     */
    private boolean predict() {
        // Exactly as many values are taken as the start issue has enumeration levels, so the
        // composite must supply at least that many; the same holds for the alternate enumeration
        // below.
        String[] enumuration = new String [startIssue.getLevelsOfEnumeration()];
        for (int i = 0; i < enumuration.length; i++) {
            enumuration[i] = capcom.getNormEnumValue()[i];
        }
        String[] altEnum = new String [startIssue.getLevelsOfAltEnumeration()];
        for (int i = 0; i < altEnum.length; i++) {
            altEnum[i] = capcom.getAltEnumValue()[i];
        }
        // publishingCal already has the shift days subtracted, and the shift-day count is also
        // passed on separately; orderid is -1 in manual mode.
        ILmAction action = new ActionPredict(this.checkinRecord,
                orderid, numBasicUnit, numCopy, startIssue, publishingCal, spnShiftDays.getSelection(),
                enumuration, altEnum);
        return action.doit();
    }
    /**
     * Get order declaration from current checkin record
     * @return true if the checkin record has orders
     */
    private boolean refreshCheckinOrder() {
        // Looks up the orders for this check-in id; the second argument is passed as -1.
        ArrayList<CheckInOrderRecord> orders = ModelDbConnector.retrieveCheckInOrders(this.checkinRecord.getChkinid(), -1);
        // Clearing first means a repeated call does not add duplicate entries.
        cmbCopyFromCheckInOrder.removeAll();
        if (orders == null || orders.size() == 0) {
            // With no orders the combo still gets one item with a mapped object, so a lookup by
            // the combo's text always finds something.
            cmbCopyFromCheckInOrder.add(NO_ORDER);
            CheckInOrderRecord order = new CheckInOrderRecord();
            order.setNum_copy(0);
            order.setNum_issue(0);
            cmbCopyFromCheckInOrder.setData(NO_ORDER, order);
        } else {
            for (int i = 0 ; i < orders.size(); i ++) {
                final CheckInOrderRecord order = orders.get(i);
                // Label format, e.g. order 12 with 3 issues and 1 copy becomes "12-#Iss3 #Cpy1";
                // the same text is the key for the stored order.
                final String text = order.getOrderid() + "-#Iss" + order.getNum_issue() + " #Cpy" + order.getNum_copy();
                cmbCopyFromCheckInOrder.add(text);
                cmbCopyFromCheckInOrder.setData(text, order);
            }
        }
        // Selecting the first entry makes the combo's text match a key set above before any
        // handler reads it.
        cmbCopyFromCheckInOrder.select(0);
        
        // True only when at least one real order was found; the placeholder alone gives false.
        if (orders == null || orders.size() <= 0) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * Change numbers of basic unit and number of copy
     * @param basicUnit
     * @param maxBasicUnit
     * @param copy
     * @param maxCopy
     */
    private void changeNumIssue (final int basicUnit, final int maxBasicUnit,
                                 final int copy, final int maxCopy) {
        // The new maximum is set before the value is clamped to it: a request of 1200 against a
        // limit of 999 stores 999. Setting the spinner's value also fires its modify listener,
        // which writes the same number into numBasicUnit.
        spnBasicIssue.setMaximum(maxBasicUnit);
        if (basicUnit > maxBasicUnit) {
            numBasicUnit = maxBasicUnit;
        } else {
            numBasicUnit = basicUnit;
        }
        spnBasicIssue.setSelection(numBasicUnit);
        
        // On the copy spinner only the limit is changed here; numCopy keeps the clamped value that
        // ActionPredict receives.
        spnCopyNum.setMaximum(maxCopy);
        if (copy > maxCopy) {
            numCopy = maxCopy;
        } else {
            numCopy = copy;
        }
    }
    //
    // Return the shift days of the checkin record
    //
    public int getShiftDays() {
        // Returns the shift days stored on the record, not the spinner's current value.
        return this.checkinRecord.getShiftday();
    }
    /**
     * The counts keep their last values after the dialog closes, so callers can read them once
     * open returns.
     */
    public int getNumBasicUnit() {
        return numBasicUnit;
    }
    public int getNumCopy() {
        return numCopy;
    }
    //
    // check all fields.
    //
    private boolean isCorrect() {
        // All four checks must pass: both counts must be positive, so zero counts from the
        // placeholder order fail here, and both input composites must report valid input.
        boolean correct = numCopy > 0;
        correct &= numBasicUnit > 0;
        correct &= capcom.isCorrect();
        correct &= chronology.isCorrect();
        return correct;
    }
}
