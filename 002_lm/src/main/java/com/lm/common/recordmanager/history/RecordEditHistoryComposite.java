/*
 * Builds an SWT panel that lists the edit history of one record, chosen by a record type character
 * and an id, and lets the user narrow it by date, remove a date range, print it or open one staff
 * member's history. The constructor lays out the widgets, wires their listeners and fills the
 * table once through refreshTable. refreshTable queries the history table through
 * getHistoryRecords and refills the shared historyRecords list, which is also handed to the
 * virtual table's data listener and to the sort helper. fromDate and toDate are shared by the
 * calendar, delete and refresh paths, and null means no bound on that side.
 */
package com.lm.common.recordmanager.history;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.dboperator.bean.HistoryRecord;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.RecordType;
import com.lm.common.misc.dialog.LmCalendar;
import com.lm.common.record.LMRecordType;
import com.lm.common.report.ReportBuilder;
import com.swtdesigner.SWTResourceManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class RecordEditHistoryComposite extends Composite {
    /**
     * Passed to LMRecordType.getFullDesc as the separator between the parts of the record type
     * description.
     */
    private static final String SEPARATOR = " - ";
    
    private StyledText endDateText;
    private StyledText startDateText;
    private Table table;
    private Button radioThisUser;
    private Button radioAllUser;
    
    /**
     * Set once in the constructor and used for every query, delete and print, so the panel always
     * shows the same record.
     */
    private char recType;
    private int recordId;
    /**
     * Null means no lower bound in getHistoryRecords; set by the From calendar button and reset to
     * null after a delete.
     */
    private Date fromDate = null;
    /**
     * Null means no upper bound; set by the To calendar button and reset to null after a delete.
     */
    private Date toDate = null;
    
    /**
     * One list instance for the panel's whole life: refreshTable clears and refills it rather than
     * replacing it, because the table data listener and the sort helper were given this same
     * reference.
     */
    private ArrayList<HistoryRecord> historyRecords = new ArrayList<HistoryRecord>();
    /**
     * Row count from the last refreshTable, also used as the virtual table's item count.
     */
    private int recCount;
    private TableSortColumn sort;
    private final Composite parent;
    /**
     * Labels and messages come from this bundle, loaded for the language and country in Config.
     */
    private ResourceBundle messages = ResourceBundle.getBundle(
            "com.lm.common.recordmanager.history.message.MessagesBundle", //$NON-NLS-1$
            new Locale(Config.getLanguage(), Config.getCountry()));
    
    private Color alphaBlueColor = SWTResourceManager.getColor(128, 255, 255);
    
    /**
     * Positions are mostly fixed pixel offsets from the top left, FormAttachment(0, n); the table
     * and the date group stretch with the panel through attachments to 100. Listeners are added
     * after all widgets exist, and the first load runs last, because refreshTable needs sort.
     */
    public RecordEditHistoryComposite( Composite parent , int style, char recordType, int recordId){
        super(parent, style);
        setLayout(new FormLayout());
        setBackground(Config.getTheme().getBgBase());
        setFont(Config.getTheme().getFontText());
        
        this.parent = parent;
        this.recType = recordType;
        this.recordId = recordId;
        
        Label recordTypeLabel = new Label(this, SWT.NONE);
        FormData recordTypeData = new FormData();
        recordTypeData.bottom = new FormAttachment(0, 30);
        recordTypeData.top = new FormAttachment(0, 5);
        recordTypeData.right = new FormAttachment(0, 145);
        recordTypeData.left = new FormAttachment(0, 5);
        recordTypeLabel.setLayoutData(recordTypeData);
        recordTypeLabel.setText(messages.getString("Recordtype")); //$NON-NLS-1$
        
        Label radioLabel = new Label(this, SWT.NONE);
        FormData radioLabelForm = new FormData();
        radioLabelForm.left = new FormAttachment(0, 5);
        radioLabelForm.right = new FormAttachment(0, 145);
        radioLabelForm.bottom = new FormAttachment(0,60);
        radioLabelForm.top = new FormAttachment(0,35);
        radioLabel.setLayoutData(radioLabelForm);
        radioLabel.setText(messages.getString("radio_label")); //$NON-NLS-1$
        
        CLabel recordTypeValueClbl = new CLabel(this, SWT.BORDER);
        FormData fd_recordTypeValueLabel = new FormData();
        fd_recordTypeValueLabel.right = new FormAttachment(0, 365);
        // Follows recordTypeLabel's top edge and stays 27 pixels tall, so the value box lines up
        // with its label.
        fd_recordTypeValueLabel.bottom = new FormAttachment(recordTypeLabel, 27, SWT.TOP);
        fd_recordTypeValueLabel.top = new FormAttachment(recordTypeLabel, 0, SWT.TOP);
        fd_recordTypeValueLabel.left = new FormAttachment(recordTypeLabel, 5, SWT.RIGHT);
        recordTypeValueClbl.setLayoutData(fd_recordTypeValueLabel);
            
        // Only the codes 'a', 'b', 'h', 'i' and 'p' fill the label; any other record type leaves
        // it blank, though the rest of the panel still works with that type.
        switch(recType){
        case 'a':
            recordTypeValueClbl.setText(LMRecordType.getFullDesc('a', true, SEPARATOR));
            break;
        case 'b':
            recordTypeValueClbl.setText(LMRecordType.getFullDesc('b', true, SEPARATOR));
            break;
        case 'h':
            recordTypeValueClbl.setText(LMRecordType.getFullDesc('h', true, SEPARATOR));
            break;
        case 'i':
            recordTypeValueClbl.setText(LMRecordType.getFullDesc('i', true, SEPARATOR));
            break;
        case 'p':
            recordTypeValueClbl.setText(LMRecordType.getFullDesc('p', true, SEPARATOR));
            break;
        }
        
        radioAllUser = new Button(this, SWT.RADIO);
        FormData radioAllUserData = new FormData();
        radioAllUserData.top = new FormAttachment(0, 36);
        radioAllUserData.bottom = new FormAttachment(0, 60);
        radioAllUserData.right = new FormAttachment(0, 300);
        radioAllUserData.left = new FormAttachment(0, 150);
        radioAllUser.setLayoutData(radioAllUserData);
        // All users is the starting choice; both radio buttons call refreshTable when selected.
        radioAllUser.setSelection(true);
        radioAllUser.setText(messages.getString("radio_all")); //$NON-NLS-1$

        radioThisUser = new Button(this, SWT.RADIO);
        FormData radioThisUserData = new FormData();
        radioThisUserData.top = new FormAttachment(0, 36);
        radioThisUserData.bottom = new FormAttachment(0, 60);
        radioThisUserData.right = new FormAttachment(0, 505);
        radioThisUserData.left = new FormAttachment(0, 305);
        radioThisUser.setLayoutData(radioThisUserData);
        radioThisUser.setText(messages.getString("radio_this")); //$NON-NLS-1$

        Label recIdLabel = new Label(this, SWT.NONE);
        FormData recIdLabelData = new FormData();
        recIdLabelData.bottom = new FormAttachment(recordTypeValueClbl, 25, SWT.TOP);
        recIdLabelData.top = new FormAttachment(recordTypeValueClbl, 0, SWT.TOP);
        recIdLabelData.right = new FormAttachment(recordTypeValueClbl, 95, SWT.RIGHT);
        recIdLabelData.left = new FormAttachment(recordTypeValueClbl, 5, SWT.RIGHT);        
        recIdLabel.setLayoutData(recIdLabelData);
        recIdLabel.setText(messages.getString("RecordId")); //$NON-NLS-1$

        Button historyButton = new Button(this, SWT.FLAT);
        FormData historyButtonData = new FormData();
        historyButtonData.bottom = new FormAttachment(radioThisUser, 25, SWT.TOP);
        historyButtonData.top = new FormAttachment(radioThisUser, 0, SWT.TOP);
        historyButtonData.right = new FormAttachment(radioThisUser, 230, SWT.RIGHT);        
        historyButtonData.left = new FormAttachment(radioThisUser, 5, SWT.RIGHT);        
        historyButton.setLayoutData(historyButtonData);
        // Starts disabled and is turned on only by the table selection listener, once a row is
        // selected and the session permission check passes.
        historyButton.setEnabled(false);
        historyButton.setText("&View Selected User History");
        
        // VIRTUAL means rows are not built up front: the item count is set in refreshTable, and
        // the listener from TableOperator.addListenerSetData fills each row when it is shown.
        table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
        FormData tableData = new FormData();
        tableData.right = new FormAttachment(100, -5);
        // The table top is fixed at 65 pixels, just below the radio row that ends at 60; its
        // bottom is attached to the date group further down.
        tableData.top = new FormAttachment(0, 65);
        tableData.left = new FormAttachment(0, 5);        
        table.setLayoutData(tableData);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        
        TableColumn tableColumn = new TableColumn(table, SWT.NONE);
        tableColumn.setWidth(39);
        tableColumn.setText("#");
        
        TableColumn staffTableColumn = new TableColumn(table, SWT.NONE);
        staffTableColumn.setWidth(337);
        staffTableColumn.setText(messages.getString("Staff")); //$NON-NLS-1$
        
        TableColumn actionTableColumn = new TableColumn(table, SWT.NONE);
        actionTableColumn.setWidth(96);
        actionTableColumn.setText(messages.getString("Action")); //$NON-NLS-1$
        
        TableColumn dateTableColumn = new TableColumn(table, SWT.NONE);
        dateTableColumn.setWidth(230);
        dateTableColumn.setText(messages.getString("Date")+" / "+messages.getString("Time")); //$NON-NLS-1$
        
        // The date column is handed to the sort helper together with historyRecords; refreshTable
        // calls sortDefault on it after each reload.
        sort = TableSortColumn.prepareSortTable(table, dateTableColumn, historyRecords);
        
        Group dateRangeGroup = new Group(this, SWT.NONE);
        // Set only here, because the table's bottom edge is attached to dateRangeGroup and that
        // group must exist first; it leaves a 5 pixel gap above the group.
        tableData.bottom = new FormAttachment(dateRangeGroup, -5, SWT.TOP);
        FormData fd_dateRangeGroup = new FormData();
        // The group keeps a fixed height of 82 pixels, from 117 to 35 pixels above the panel's
        // bottom, which leaves the bottom strip free for the Print button.
        fd_dateRangeGroup.top = new FormAttachment(100, -117);
        fd_dateRangeGroup.bottom = new FormAttachment(100, -35);
        fd_dateRangeGroup.right = new FormAttachment(100, -5);
        fd_dateRangeGroup.left = new FormAttachment(0, 5);
        dateRangeGroup.setLayoutData(fd_dateRangeGroup);
        dateRangeGroup.setLayout(new FormLayout());
        dateRangeGroup.setText(messages.getString("dateRangeGroup")); //$NON-NLS-1$

        Label startDateLabel = new Label(dateRangeGroup, SWT.NONE);
        FormData fd_startDateLabel = new FormData();
        fd_startDateLabel.bottom = new FormAttachment(0, 30);
        fd_startDateLabel.top = new FormAttachment(0, 5);
        fd_startDateLabel.right = new FormAttachment(0, 240);
        fd_startDateLabel.left = new FormAttachment(0, 180);
        startDateLabel.setLayoutData(fd_startDateLabel);
        startDateLabel.setText(messages.getString("From")); //$NON-NLS-1$

        startDateText = new StyledText(dateRangeGroup, SWT.SINGLE
                | SWT.BORDER);
        FormData startDateTextData = new FormData();
        startDateTextData.bottom = new FormAttachment(startDateLabel, 25, SWT.TOP);
        startDateTextData.top = new FormAttachment(startDateLabel, 0, SWT.TOP);
        startDateTextData.right = new FormAttachment(startDateLabel, 145, SWT.RIGHT);
        startDateTextData.left = new FormAttachment(startDateLabel, 5, SWT.RIGHT);        
        startDateText.setLayoutData(startDateTextData);
        // Read-only: the date text changes only through the calendar buttons, which keep fromDate
        // in step with what is shown.
        startDateText.setEditable(false);

        Label endDateLabel = new Label(dateRangeGroup, SWT.NONE);
        FormData fd_endDateLabel = new FormData();
        fd_endDateLabel.bottom = new FormAttachment(startDateLabel, 30, SWT.BOTTOM);
        fd_endDateLabel.top = new FormAttachment(startDateLabel, 5, SWT.BOTTOM);        
        fd_endDateLabel.right = new FormAttachment(startDateLabel, 60, SWT.LEFT);
        fd_endDateLabel.left = new FormAttachment(startDateLabel, 0, SWT.LEFT);
        endDateLabel.setLayoutData(fd_endDateLabel);
        endDateLabel.setText(messages.getString("To")); //$NON-NLS-1$

        endDateText = new StyledText(dateRangeGroup, SWT.SINGLE
                | SWT.BORDER);
        FormData endDateTextData = new FormData();
        endDateTextData.bottom = new FormAttachment(startDateText, 30, SWT.BOTTOM);
        endDateTextData.top = new FormAttachment(startDateText, 5, SWT.BOTTOM);
        endDateTextData.right = new FormAttachment(endDateLabel, 145, SWT.RIGHT);
        endDateTextData.left = new FormAttachment(endDateLabel, 5, SWT.RIGHT);        
        endDateText.setLayoutData(endDateTextData);
        // Read-only for the same reason as the start field; it changes only together with toDate.
        endDateText.setEditable(false);

        Button calendarFrom = new Button(dateRangeGroup, SWT.FLAT);
        FormData calendarFromData = new FormData();
        calendarFromData.right = new FormAttachment(startDateText, 35, SWT.RIGHT);
        calendarFromData.bottom = new FormAttachment(startDateText, 0, SWT.BOTTOM);
        calendarFromData.top = new FormAttachment(startDateText, 0, SWT.TOP);        
        calendarFromData.left = new FormAttachment(startDateText, 5, SWT.RIGHT);        
        calendarFrom.setLayoutData(calendarFromData);
        calendarFrom.setText("...");

        Button calendarTo = new Button(dateRangeGroup, SWT.FLAT);
        FormData calendarToData = new FormData();
        calendarToData.left = new FormAttachment(endDateText, 5, SWT.RIGHT);
        calendarToData.bottom = new FormAttachment(endDateText, 0, SWT.BOTTOM);
        calendarToData.top = new FormAttachment(endDateText, 0, SWT.TOP);        
        // Attached to calendarFrom's right edge so both calendar buttons end at the same x
        // position.
        calendarToData.right = new FormAttachment(calendarFrom, 0, SWT.RIGHT);
        calendarTo.setLayoutData(calendarToData);
        calendarTo.setText("...");

        Button deleteButton = new Button(dateRangeGroup, SWT.FLAT);
        FormData deleteButtonData = new FormData();
        // Its FormData stays empty until the refresh button exists, since the delete button is
        // placed relative to that button.
        deleteButton.setLayoutData(deleteButtonData);
        deleteButton.setText("&Delete");
        
        CLabel recordIdValueClbl = new CLabel(this, SWT.BORDER);
        FormData fd_recordIdValueClbl = new FormData();
        fd_recordIdValueClbl.bottom = new FormAttachment(recIdLabel, 25, SWT.TOP);
        fd_recordIdValueClbl.top = new FormAttachment(recIdLabel, 0, SWT.TOP);
        fd_recordIdValueClbl.right = new FormAttachment(recIdLabel, 120, SWT.RIGHT);
        fd_recordIdValueClbl.left = new FormAttachment(recIdLabel, 5, SWT.RIGHT);
        recordIdValueClbl.setLayoutData(fd_recordIdValueClbl);
        recordIdValueClbl.setText(""+recordId);

        // Created before its own layout data is set because deleteButtonData needs this widget as
        // an anchor.
        Button refreshButton = new Button(dateRangeGroup, SWT.FLAT);
        // the delete button sits directly below the refresh button
        deleteButtonData.right = new FormAttachment(refreshButton, 0, SWT.RIGHT);
        deleteButtonData.bottom = new FormAttachment(refreshButton, 30, SWT.BOTTOM);
        deleteButtonData.top = new FormAttachment(refreshButton, 5, SWT.BOTTOM);
        deleteButtonData.left = new FormAttachment(refreshButton, 0, SWT.LEFT);                
        FormData fd_refreshButton = new FormData();
        fd_refreshButton.bottom = new FormAttachment(calendarFrom, 0, SWT.BOTTOM);
        fd_refreshButton.top = new FormAttachment(calendarFrom, 0, SWT.TOP);
        fd_refreshButton.right = new FormAttachment(0, 520);
        fd_refreshButton.left = new FormAttachment(0, 440);
        refreshButton.setLayoutData(fd_refreshButton);
        refreshButton.setText("&Refresh");
        
        Button printButton = new Button(this, SWT.FLAT);
        FormData fd_printButton = new FormData();
        fd_printButton.top = new FormAttachment(100, -30);
        fd_printButton.bottom = new FormAttachment(100, -5);
        // The button is 70 pixels wide and its right edge lines up with the date group's right
        // edge.
        fd_printButton.left = new FormAttachment(dateRangeGroup, -70, SWT.RIGHT);
        fd_printButton.right = new FormAttachment(dateRangeGroup, 0, SWT.RIGHT);
        printButton.setLayoutData(fd_printButton);
        printButton.setText("&Print");
        
        startDateText.setText("");
        endDateText.setText("");
        
        // Applied separately to the panel's own children and to the group's children, since
        // getChildren returns only direct children.
        ConfigGui.setControlProperties(getChildren());
        ConfigGui.setControlProperties(dateRangeGroup.getChildren());
        // Set after ConfigGui.setControlProperties, so these four read-only value fields keep this
        // color whatever that call set.
        startDateText.setBackground(alphaBlueColor);
        endDateText.setBackground(alphaBlueColor);
        recordTypeValueClbl.setBackground(alphaBlueColor);
        recordIdValueClbl.setBackground(alphaBlueColor);

        //=============== Add Listener ===============\\
        radioAllUser.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e){
                refreshTable();
            }
        });
        
        radioThisUser.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e){
                refreshTable();
            }
        });
        
        historyButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e){
                // With no row selected there is nothing to look up, so the click does nothing.
                if(table.getSelectionIndex() == -1){
                    return;
                }
                // Reads the list at the table's selection index, so it relies on row i of the
                // table showing historyRecords element i.
                HistoryRecord tempRec = historyRecords.get(table.getSelectionIndex());
                RecordStaffHistoryDialog staffHis = new RecordStaffHistoryDialog(parent.getShell(), SWT.NONE);
                staffHis.open(tempRec.getStaffId(), tempRec.getStaffStr());
            }
        });
        table.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e){
                if(table.getSelectionIndex() == -1) {
                    historyButton.setEnabled(false);
                } else {
                    // A selected row alone is not enough; the button is enabled only when
                    // LmSession.hasPermission(220) also returns true.
                    historyButton.setEnabled(LmSession.hasPermission(220));
                }
            }
        });
        TableOperator.addListenerSetData(table, historyRecords);

        calendarFrom.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Each click builds a new calendar dialog that starts on the current fromDate, or
                // with no preset date when it is null.
                LmCalendar fromCal = getCalendar(fromDate);
                if (toDate != null) {
                    // When an end date is chosen, it is passed to the From dialog with
                    // setLockFuture turned on before the dialog opens.
                    fromCal.setToday(toDate,0);
                    fromCal.setLockFuture(true);;
                }
                String date = fromCal.open();
                // An empty string from open() clears the start bound: fromDate goes back to null
                // and the field is emptied, so the next reload has no lower limit.
                if (date.length() != 0) {
                    fromDate = fromCal.getDate();
                    startDateText.setText(date);
                } else {
                    fromDate = null;
                    startDateText.setText("");
                }
            }
        });

        calendarTo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                LmCalendar toCal = getCalendar(toDate);
                if (fromDate != null) {
                    // The reverse of the From button: a chosen start date is passed in and
                    // setLockPast is turned on.
                    toCal.setToday(fromDate,0);
                    toCal.setLockPast(true);
                }
                String date = toCal.open();
                // An empty result clears the end bound, leaving the range open on that side.
                if (date.length() != 0) {
                    toDate = toCal.getDate();
                    endDateText.setText(date);
                } else {
                    toDate = null;
                    endDateText.setText("");
                }
            }
        });
        
        deleteButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Runs only when both date fields hold exactly ten characters after trimming; an
                // empty field fails this and gets the warning below, so both ends of the range
                // must be chosen first.
                if(startDateText.getText().trim().length() == 10 
                        && endDateText.getText().trim().length() == 10){
                    int ans = Messenger.ask(parent.getShell(), 
                            messages.getString("msgBoxAskForDeleteHistoryTitle"), 
                            (messages.getString("msgBoxAskForDeleteHistory_currentRecord") +
                                    startDateText.getText() + " " 
                                    + messages.getString("To") +" "
                                    + endDateText.getText()));
                    // Any answer other than SWT.YES stops here, before the database is touched.
                    if(ans != SWT.YES){
                        return;
                    }
                    try {
                        DbParam dbParam = DbConfig.getInstance();
                        ArrayList<Object> inParam = new ArrayList<Object>();
                        // The stored procedure gets four strings in this order: the type
                        // character, the record id, the start text and the end text, the dates
                        // exactly as shown in the fields; for type 'a' and id 42 that is "a",
                        // "42", then the two dates.
                        inParam.add(""+recType);
                        inParam.add(""+recordId);
                        inParam.add(startDateText.getText());
                        inParam.add(endDateText.getText());
                        dbParam.executeSP("CATRCEDT.DELETE_HISTORY", inParam);
                    } catch (SQLException e1) {
                        String msg = "SQLException on call CATRCEDT.DELETE_HISTORY" +
                        		" for delete record history" +
                        		" @RecordEditHistoryComposite : deleteButton.addSelectionListener)";
                        Logger.getLogger(getClass()).error(msg, e1);
                        Messenger.error(parent.getShell(), msg);
                    }
                    // Clears the range in both the fields and the variables before reloading, so
                    // the refresh shows all history and not the deleted range.
                    fromDate = null;
                    toDate = null;
                    startDateText.setText("");
                    endDateText.setText("");
                    refreshTable();
                } else {
                    Messenger.warn(parent.getShell(), 
                            messages.getString("warn"), 
                            messages.getString("msgBoxPleaseSpecificDate"));
                } 
            }
        });
        
        refreshButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                refreshTable();
            }
        });
        
        printButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                ReportBuilder rptBuilder = new ReportBuilder();
                rptBuilder.setJasperFile("./reporttemplate/common/RecHistHistory.jrxml");
                // The report gets the type character followed by the id with no separator; for
                // type 'a' and id 42 the parameter is "a42".
                rptBuilder.setTemplateParam("RecordId", recType+""+recordId);
                // The report is built from the table itself, so it prints the rows and order
                // currently shown.
                rptBuilder.generateJPReport(table);
                rptBuilder.showReportDlg(parent.getShell());
            }
        });
        
        // Set once at construction from the current staff's permission 221; it is not rechecked
        // later.
        deleteButton.setEnabled(LmSession.getCurrentStaff().checkPermission(221));
        // Must run after sort and the table data listener are set up, since refreshTable calls
        // sort.sortDefault and sets the virtual item count.
        refreshTable();
    }
    
    @Override
    public void dispose(){
        super.dispose();
    }


    /**
     * Empty body, so no subclass check runs when this class is created as a subclass of Composite.
     */
    protected void checkSubclass() {}

    /**
     * Drops the count to zero first so the virtual table asks for no rows while the list is empty,
     * then reloads with staffId -1 and no action codes, so staff and action filters are off. At
     * most 5000 rows are fetched, oldest first. The new count is set and the default sort applied
     * last.
     */
    private void refreshTable() {
        table.setItemCount(0);
        historyRecords.clear();
        ArrayList<HistoryRecord> histories = getHistoryRecords(recType, recordId, -1, fromDate, toDate,
                new char[] {}, 5000);
        historyRecords.addAll(histories);
        recCount = historyRecords.size();
        table.setItemCount(recCount);
        sort.sortDefault();
    }
    
    /**
     * Returns a new dialog each time, parented to the parent's shell. It starts on inputDate, uses
     * type 4 and a '-' date separator, and has time entry off.
     */
    private LmCalendar getCalendar(Date inputDate){
    	LmCalendar calendar = new LmCalendar(parent.getShell());
        calendar.setDate(inputDate);
        calendar.setType(4);
        calendar.setDate_separator("-");
        calendar.setTimeEnable(false); 
        return calendar;
    }
    
    /**
     * Get History Records for display or query. 
     * Records must between from date to to date.
     * If from date is null, get all records before to date.
     * If to date is null, get all records after from date.
     * If both of them are null, return all history records.
     * limitReturns return only specific number of history records.
     */
    private ArrayList<HistoryRecord>
            getHistoryRecords(char recordType, int recordId, 
                    int staffId, Date fromDate, Date toDate, 
                    char[] actionCode, int limitReturns) {
        // Returned as is, empty, when the record type is unknown to RecordType or the query fails.
        ArrayList<HistoryRecord> newList = new ArrayList<HistoryRecord>();
        if (RecordType.getIndex(recordType) != -1) {
            // The prefix names both the id column and the history table; with a prefix P, rows
            // come from PUPDATEHIST and the id column is PID.
            String prefixType = RecordType.getPrefixId(recordType);
            String ID = prefixType+"ID";
            String TABLE = prefixType+ "UPDATEHIST HIST LEFT JOIN "
                    + Config.getSchema() + ".STAFF ST ON HIST.STAFFID = ST.STAFFID";
            StringBuffer whereClause = new StringBuffer();
            // Passing -1 for recordId, staffId or a null date leaves that condition out, and
            // appendConjunction adds " AND " only once the clause already holds a condition.
            if (recordId != -1){ 
                whereClause.append(ID + " = " + recordId);
            }
            if (staffId != -1){
                appendConjunction(whereClause);
                whereClause.append("STAFFID = " + staffId);
            }
            if (fromDate != null){
                appendConjunction(whereClause);
                Calendar cal = Calendar.getInstance(Locale.US);
                cal.setTime(fromDate);
                // DATE is compared with a strict '>', so the bound is moved one minute earlier;
                // with fromDate at 10:00 the clause reads DATE > '09:59…', and a row at exactly
                // 10:00 is still included.
                cal.add(Calendar.MINUTE, -1);
                whereClause.append("DATE > '" + 
                        DateOperator.toDateTimeString(cal.getTime()) + "'");
            }
            if (toDate != null) {
                appendConjunction(whereClause);
                Calendar cal = Calendar.getInstance(Locale.US);
                cal.setTime(toDate);
                // Mirrors the start bound: toDate is moved one minute later so the strict '<'
                // still includes a row stamped exactly at toDate.
                cal.add(Calendar.MINUTE, 1);
                whereClause.append("DATE < '" + 
                        DateOperator.toDateTimeString(cal.getTime()) + "'");
            }
            // Each action code adds one more ACTION = condition joined with AND.
            for (int i = 0; i < actionCode.length; i++){
                appendConjunction(whereClause);
                whereClause.append("ACTION = '" + actionCode[i] + "'");
            }
            
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT HIST.*,ST.FNAME || ' ' || ST.LNAME AS NAME FROM ");
            sql.append(Config.getSchema() + "." + TABLE);
            sql.append(" WHERE " + whereClause.toString());
            // Rows come back oldest first, so FETCH FIRST keeps the earliest rows when the limit
            // is reached.
            sql.append(" ORDER BY DATE");
            // A limit of zero or below fetches every matching row.
            if (limitReturns > 0) {
                sql.append(" FETCH FIRST " + limitReturns + " ROWS ONLY");
            }
            
            DbParam db = DbConfig.getInstance();
            ResultSet rs = null;
            
            try {
                rs = db.retrieveResultSet(sql.toString());
                while(rs.next()) {
                    // Each row becomes one HistoryRecord; the id is read from the prefixed column,
                    // and the staff name from the NAME alias built from first and last name in the
                    // SELECT.
                    HistoryRecord historyRecord = new HistoryRecord(false);
                    historyRecord.setRecType(recordType);
                    historyRecord.setRecId(rs.getInt(ID));
                    historyRecord.setStaffId(rs.getInt("STAFFID"));
                    historyRecord.setStaffStr(rs.getString("NAME"));
                    // Only the first character of ACTION is kept; getAction turns it into the
                    // label shown in the Action column.
                    historyRecord.setActionCode(rs.getString("ACTION").charAt(0));
                    historyRecord.setActionStr(getAction(historyRecord.getActionCode()));
                    historyRecord.setDateUpdated(rs.getTimestamp("DATE"));
                    historyRecord.setTargetId(rs.getInt("TARGETID"));
                    historyRecord.setRevision(rs.getInt("REVISION"));
                    newList.add(historyRecord);
                }
            } catch (SQLException e) {
                // Logged under the HistoryOperator logger category with the full SQL text, which
                // makes the failing query visible in the log.
                Logger.getLogger(HistoryOperator.class).error(
                        "SQLException on \"" + sql.toString()  + "\"" , e);
                // Rows read before the failure are dropped, so the caller sees either a full
                // result or an empty one.
                newList.clear();
            } finally {
                // Runs on success and failure alike, so the statement behind rs is handed back to
                // DbParam even when the loop ended with an exception.
                db.releaseStatement(rs);
            }
        }
        return newList;
    }
    
    private void appendConjunction(StringBuffer whereClause){
        // Adds the separator only between conditions, so the first condition starts without a
        // leading AND.
        if (whereClause.length() > 0) {
            whereClause.append(" AND ");
        }
    }
    
    /**
     * Maps the one-letter action code from the history table to a localized label. Any unknown
     * code gives an empty string, so the row still shows with a blank Action cell.
     */
    private String getAction(char action){
        switch (action) {
        case 'i' :
            return messages.getString("ImportRecord");
        case 'e' :
            return messages.getString("EditRecord");
        case 'c' :
            return messages.getString("CreateRecord");
        case 'd' :
            return messages.getString("DeleteRecord");   
        case 'm' :
            return messages.getString("MergeRecord");
        case 'r' :
            return messages.getString("ClearHistory");
        default:
            return "";
        }
    }
}
