/*
 * Backs the Hours Open tab of the calendar designer: the tab injects its widgets through the
 * setters and then sends button clicks and time-box edits to the handlers here. Add and save build
 * a seven-field record (order, location id, type, day of week, date, open, close) and check the
 * times. They then look for loans and reservations whose due or last-pickup time falls outside the
 * new hours and, with the user's consent, shift those rows before calling the insert or update
 * stored procedure. These writes run on the DbParam from DbConfig.getInstance() and are committed
 * only after the daemon service has been notified; otherwise they are rolled back. Delete and the
 * up/down reorder call their own procedures, and each change refreshes the session's HoursOpenSet
 * before showTable redraws the table from it.
 */
package com.lm.management.admin.calendardesigner;

import com.lm.ControlCenter;
import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.LibOpen;
import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.utility.UtilityMethod;
import com.lm.common.config.Config;
import com.lm.common.daemon.rmi.Services;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.common.report.ReportBuilder;
import com.lm.management.admin.model.BranchRow;
import com.lm.management.admin.model.BranchSet;
import com.lm.management.admin.model.HoursOpenRow;
import com.lm.management.admin.model.HoursOpenSet;
import com.lm.management.admin.model.LocationSet;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Control how Text String will pass to Database.<br>
 * and contain Implementation of each widget in Hours Open tab
 *
 */
public class HoursOpenEditorImpl {
    /**
     * Mode flag passed to atomicSaveToDbConfig. ADD_MODE runs the insert procedure with all seven
     * record fields, while EDIT_MODE runs the update procedure with only the order, open and close
     * times.
     */
    private final int ADD_MODE = 0;
    private final int EDIT_MODE = 1;

    /**
     * Order number (table column 0) of the row loaded by editButtonClick. saveButtonClick looks
     * the stored record up by it, so a save depends on an earlier edit having set it.
     */
    private String currentOrder = new String();
    /**
     * Session copy of the hours-open rows. Each change handler refreshes it from the database
     * before showTable redraws the table from it.
     */
    private HoursOpenSet hourSet;
    private LocationSet locationSet;
    private BranchSet branchSet;
    private Table hoursOpenTable;
    private Button printButton;
    private Button deleteButton;
    private Button addButton;
    private Button upButton;
    private Button downButton;
    private Button editButton;
    private Button saveButton;
    private Button dayOfWeekButton;
    private Button dateButton;
    private Combo comboBranches;
    private Combo comboDoW;
    private Text txtDate;
    private Text txtOpen;
    private Text txtClose;
    /**
     * Filled by showTable with one TableItem per hours-open row, stored at the row's index in
     * hourSet's data set.
     */
    private TableItem[] items;
    private Shell shell;
    /**
     * SWT style bits given to each TableItem that showTable creates.
     */
    private int style;
    /**
     * Localized titles, messages and combo placeholders. clearInput writes the placeholder keys
     * into the combos, and addButtonClick compares the combo text against the same keys to detect
     * that nothing was chosen.
     */
    private ResourceBundle messages;

    /**
     * Refreshes the session's hours-open, location and branch sets from the database so the tab
     * starts from current data. The branch set is searched later for overnight grace minutes when
     * due dates are shifted.
     */
    public HoursOpenEditorImpl() {
        hourSet = CircSession.getHoursOpenSet();
        hourSet.refreshFromDB();
        locationSet = CircSession.getLocationSet();
        locationSet.refreshFromDB();
        branchSet = CircSession.getBranchSet();
        branchSet.refreshFromDB();
        items = new TableItem[500];
    }

    /**
     * The setters below only store references. Every handler dereferences these widgets without
     * null checks, so the tab must inject all of them, plus the shell, style and resource bundle,
     * before any event reaches this object.
     */
    public void setHoursOpenTableInstance(Table table) {
        hoursOpenTable = table;
    }

    public void setTextDateInstance(Text text) {
        txtDate = text;
    }

    public void setTextOpenInstance(Text text) {
        txtOpen = text;
    }

    public void setTextCloseInstance(Text text) {
        txtClose = text;
    }

    public void setComboBranchInstance(Combo combo) {
        comboBranches = combo;
    }

    public void setComboDoWInstance(Combo combo) {
        comboDoW = combo;
    }

    public void setAddButtonInstance(Button button) {
        addButton = button;
    }

    public void setDeleteButtonInstance(Button button) {
        deleteButton = button;
    }

    public void setPrintButtonInstance(Button button) {
        printButton = button;
    }

    public void setdayOfWeekButtonInstance(Button button) {
        dayOfWeekButton = button;
    }

    public void setDateButtonInstance(Button button) {
        dateButton = button;
    }

    public void setUpButtonInstance(Button button) {
        upButton = button;
    }

    public void setDownButtonInstance(Button button) {
        downButton = button;
    }

    public void setEditButtonInstance(Button button) {
        editButton = button;
    }

    public void setSaveButtonInstance(Button button) {
        saveButton = button;
    }

    public void setShell(Shell shell) {
        this.shell = shell;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setResourceBundleInstance(ResourceBundle resource) {
        messages = resource;
    }

    /**
     * Control TextBox input, such as no character in this TextBox .<br>
     *
     * @param textBox TextBox that used for input time.
     */
    public void handleTextBoxTime(Text textBox) {
        String lastChar = new String();
        String timeString = new String();
        timeString = textBox.getText();
        if (timeString.length() != 0) {
            lastChar = timeString.substring(timeString.length() - 1);
        }
        // Removes characters from the end for as long as the last one is not accepted by
        // UtilityMethod.isInPermitList against the digits. After each cut it moves the caret to
        // the end, and it stops once the box is empty.
        while (!UtilityMethod.isInPermitList(lastChar, "1234567890")) {
            if (timeString.length() != 0) {
                timeString = timeString.substring(0, timeString.length() - 1);
                textBox.setText(timeString);
                textBox.setSelection(timeString.length());
            }
            timeString = textBox.getText();
            if (timeString.length() == 0) {
                break;
            }
            lastChar = timeString.substring(timeString.length() - 1);
        }
        timeString = textBox.getText();
        // Adds separators while the user types: two characters such as 09 become 09:, and five
        // characters such as 09:30 become 09:30:00. This brings the box to the eight-character
        // HH:MM:SS form that the other methods read at fixed offsets.
        if (timeString.length() == 2) {
            textBox.setText(textBox.getText() + ":");
            textBox.setSelection(textBox.getText().length());
        } else if (timeString.length() == 5) {
            textBox.setText(textBox.getText() + ":00");
            textBox.setSelection(textBox.getText().length());
        }
        timeString = textBox.getText();
        // A complete value must have colons at offsets 2 and 5; otherwise the box is emptied.
        if (timeString.length() == 8) {
            if (!timeString.substring(2, 3).equals(":")) {
                textBox.setText("");
            }
            if (!timeString.substring(5, 6).equals(":")) {
                textBox.setText("");
            }
        }
        // Range check on the full value. Any time that DateOperator.isCorrectTime rejects is
        // cleared with an error, and hour 24 passes only as 24:00:00, so 24:00:01 or 24:30:00 is
        // cleared.
        if (timeString.length() == 8) {
            String testHour = timeString.substring(0, 2);
            String testMin = timeString.substring(3, 5);
            String testSec = timeString.substring(6, 8);
            if (!DateOperator.isCorrectTime(testHour, testMin, testSec) ||
                    (testHour.equalsIgnoreCase("24") && (Integer.parseInt(testMin) > 0 || Integer.parseInt(testSec) > 0))) {
                Messenger.error(shell, messages.getString("messageBoxBadTimeTitle"),
                        messages.getString("messageBoxBadTime") + testHour + ":" + testMin + ":" + testSec);
                textBox.setText("");
            }
        }
    }

    /**
     * Remove all input in input widget.<br>
     */
    public void clearInput() {
        // Resets the form to its default state: weekly mode selected, the date box disabled and
        // showing the DD/MM hint, both combos showing their placeholder text, and both time boxes
        // empty. addButtonClick treats the placeholders and the DD/MM hint as missing input.
        txtDate.setText("DD/MM");
        comboDoW.setText(messages.getString("comboSelectDoW"));
        comboBranches.setText(messages.getString("comboSelectBranch"));
        dateButton.setSelection(false);
        dayOfWeekButton.setSelection(true);
        comboDoW.setEnabled(true);
        txtDate.setEnabled(false);
        txtDate.setBackground(Config.getTheme().getBgBase());
        txtOpen.setText("");
        txtClose.setText("");
    }

    /**
     * Disable pressions of buttons if some of them do not support to be pressed.<br>
     */
    public void checkToEnableWidgets() {
        // With no selection every row action is disabled. With a selection, Save still stays
        // disabled, because only editButtonClick enables it.
        if (hoursOpenTable.getSelectionIndex() == -1) {
            deleteButton.setEnabled(false);
            editButton.setEnabled(false);
            saveButton.setEnabled(false);
            upButton.setEnabled(false);
            downButton.setEnabled(false);
        } else {
            deleteButton.setEnabled(true);

            editButton.setEnabled(true);

            saveButton.setEnabled(false);

            // Up is blocked on the row whose order column reads 1, and Down on the last table row;
            // these match the bounds that upButtonClick and downButtonClick check.
            if (hoursOpenTable.getSelection()[0].getText(0).equals("1")) {
                upButton.setEnabled(false);
            } else {
                upButton.setEnabled(true);
            }

            if (hoursOpenTable.getSelectionIndex() == hoursOpenTable.getItemCount() - 1) {
                downButton.setEnabled(false);
            } else {
                downButton.setEnabled(true);
            }
        }
    }

    /**
     * Show all records of {@link HoursOpenSet} on <code>table</code>.<br>
     */
    public void showTable() {
        // Rebuilds every row from hourSet's current data, so callers refresh hourSet first when
        // database changes should appear.
        hoursOpenTable.removeAll();
        HoursOpenRow[] hRecords = hourSet.getDataSet();
        String locString = null;
        for (int i = 0; i < hRecords.length; i++) {
            items[i] = new TableItem(hoursOpenTable, style);
            // Column 1 shows the location id expanded to its full description, and column 2 shows
            // the day-of-week number converted to a day name.
            locString = BranchAndLocation.convertBranchOrLocIdToFullDesc(hRecords[i].getLocid());
            String dowString = OngDateConverter.dayOfWeekToDayName(hRecords[i].getDow());
            String dateString;
            if (hRecords[i].getDate() != null) {
                // The first five characters of the converted date are rearranged as characters
                // 3–4, a slash, then characters 0–1; for example 05-11 would be shown as 11/05.
                // Weekly rows have no date and leave column 3 empty.
                String temp = OngDateConverter.dateToJavaDateString(hRecords[i].getDate()).substring(0, 5);
                dateString = temp.substring(3, 5) + "/" + temp.substring(0, 2);
            } else {
                dateString = "";
            }
            // Columns are order, location, day name, date, open and close. deleteButtonClick and
            // editButtonClick read the same six columns back by index.
            items[i].setText(0, hRecords[i].getOrder() + "");
            items[i].setText(1, locString);
            items[i].setText(2, dowString);
            items[i].setText(3, dateString);
            items[i].setText(4, hRecords[i].getOpen());
            items[i].setText(5, hRecords[i].getClose());
        }
    }

    /**
     * Event Handler for {@link #addButton Add Button} widget.<br>
     * Check input, compare input with other record in database to check if entry is valid.<br>
     * Is call {@link #atomicSaveToDbConfig(String[], String, int)} to add new Hours Open,
     * if input valid.<br>
     */
    public void addButtonClick() {
        Calendar calendar = Calendar.getInstance(Locale.US);
        // Input counts as missing when no branch is chosen, when neither a day of week nor a
        // five-character date is given, or when either time is shorter than HH:MM:SS. Either a day
        // or a date is enough to pass, whichever radio button is selected.
        if (
                ((comboBranches.getSelectionIndex() == -1) || comboBranches.getText().equals(messages.getString("comboSelectBranch"))) ||
                        (((comboDoW.getSelectionIndex() == -1) || comboDoW.getText().equals(messages.getString("comboSelectDoW"))) &&
                                ((txtDate.getText().equals("DD/MM") || txtDate.getText().equals("")) || txtDate.getText().length() != 5)) ||
                        (txtOpen.getText().length() < 8) ||
                        (txtClose.getText().length() < 8)
                ) {
            Messenger.warn(shell, messages.getString("messageBoxMissInputTitle"),
                    messages.getString("messageBoxMissInput")); //$NON-NLS-1$//$NON-NLS-2$
            // Focus goes to the first empty time box, checking open before close.
            if (txtOpen.getText().equals("")) {
                txtOpen.setFocus();
            } else if (txtClose.getText().equals("")) {
                txtClose.setFocus();
            }
            return;
        }
        // Nothing is written unless the user confirms; answering No leaves the form as typed.
        int buttonId = Messenger.ask(shell, messages.getString("messageBoxConfirmAddTitle"),
                messages.getString("messageBoxConfirmAdd") + "\n" +
                        comboBranches.getText() + " : " + comboDoW.getText() + " : " + txtDate.getText());
        if (buttonId == SWT.NO) {
            return;
        }
        String locID = comboBranches.getText();
        String type = new String();// convert to char later
        String dow = new String();
        String date = new String();
        // Weekly entries store type w, take the day from the first character of the day-of-week
        // combo text, and have no date. Daily entries store type d with day -1 and a date.
        if (dayOfWeekButton.getSelection()) {
            type = "w";// weekly
            dow = comboDoW.getText().substring(0, 1);// get first character of day of week
            date = null;
        } else {
            type = "d";// day of month
            dow = "-1";
            date = txtDate.getText();
            // The DD/MM text is split into day and month; for example 11/05 gives day 11 and month
            // 05.
            String dateString = date.substring(0, 2);// take day only such as
            // 11
            String monthString = date.substring(3, 5);// take month only such
            // as 05
            calendar.set(Calendar.DATE, Integer.parseInt(dateString));
            calendar.set(Calendar.MONTH, Integer.parseInt(monthString) - 1);// month
            // is
            // 0-11
            String yearString = "2000";// for check current date
            date = yearString + "-" + monthString + "-" + dateString;// set
            // to
            // yyyy-mm-dd
            // format.
        }
        // The location id is the part of the branch combo text before the first " - ". A
        // three-character id is padded with ??? to six characters for storage (ABC becomes
        // ABC???), while rawLocID keeps the short form that selects the location filters in the
        // queries.
        locID = comboBranches.getText().split(" - ")[0];
        String rawLocID = locID;
        if (locID.length() == 3) {
            locID += "???";
        }
        // Record layout shared with atomicSaveToDbConfig, checkAffectAnotherTable and
        // hourSet.getRowAsStringList: order, location id, type, day of week, date, open time,
        // close time.
        String[] temp = new String[7];
        // A new entry gets the next order after the current rows, for example 4 when three rows
        // exist, so it is added at the bottom of the list.
        temp[0] = (hourSet.getDataSet().length + 1) + "";
        temp[1] = locID;
        temp[2] = type;
        temp[3] = dow;
        temp[4] = date;
        temp[5] = txtOpen.getText();
        temp[6] = txtClose.getText();

        // check validity of time que
        if (!verifyInput()) {
            return;
        }
        // checkAffectAnotherTable returns -1 when no loan or reservation falls outside the new
        // hours, and 1 when some do and the user agreed to shift them. It returns 0 when the user
        // declined, which ends the add with nothing written.
        int checkAffect = checkAffectAnotherTable(temp, rawLocID);
        if (checkAffect == 1 || checkAffect == -1) {
            atomicSaveToDbConfig(temp, rawLocID, ADD_MODE);
        } else if (checkAffect == 0) {
            return;
        }
        // reload session section
        hourSet.refreshFromDB();
        // reload session end
        clearInput();
        // The table is rebuilt from the refreshed set, and the first row is then selected so the
        // button states have a selection to work from.
        showTable();
        hoursOpenTable.setSelection(0);
        checkToEnableWidgets();
    }

    /**
     * Do logic for add,edit entry to database .<br>
     *
     * @param temp     <code> String[] </code> raw text data without conversion.<br>
     * @param rawLocID <code> String </code> raw branch locid data such as
     *                 <code>???</code>.<br>
     * @param mode     <b>2</b> ways mode, <code>0</code> for add mode ,
     *                 <code>1</code> for edit mode.<br>
     */
    private void atomicSaveToDbConfig(String[] temp, String rawLocID, int mode) {
        // Every query, update and stored procedure below runs on this DbParam, and nothing is
        // committed until the daemon notification at the end succeeds. An SQLException at any step
        // therefore rolls back the shifted dates together with the hours entry.
        DbParam db2DbParam = DbConfig.getInstance();
        ResultSet rs = null;
        String sType = temp[2];
        String sDoW = temp[3];
        String sDate = temp[4];
        String sOpen = temp[5];
        String sClose = temp[6];
        String optimizeText = "";
        // optimizeText filters loans by item location and optimizeReserve filters reservations by
        // pickup branch. Each is spliced into its WHERE clause as an extra AND condition, or left
        // empty for no filter.
        String optimizeReserve = "";
        // Set only after the stored procedure succeeds; it decides whether the daemon notification
        // and commit run.
        boolean updated = false;
        try {
            // set new due date for those affected daily circtran and item
            if (sType.equals("d")) {
                // Location filters: ??? adds none. A three-character library id matches every item
                // location that starts with it and reservations whose pickup branch equals it. A
                // full id matches that item location exactly and matches reservations by its first
                // three characters.
                if (rawLocID.equals("???")) {
                    optimizeText = "";
                    optimizeReserve = "";
                } else if (rawLocID.length() == 3) {
                    optimizeText = "AND I.\"LOCID\" LIKE '" + escapeSqlLiteral(rawLocID) + "%' ";
                    optimizeReserve = "AND R.\"PICKUPBRANCHID\" LIKE '" + escapeSqlLiteral(rawLocID) + "' ";
                } else {
                    optimizeText = "AND I.\"LOCID\" = '" + escapeSqlLiteral(rawLocID) + "' ";
                    optimizeReserve = "AND R.\"PICKUPBRANCHID\" LIKE '" + escapeSqlLiteral(rawLocID.substring(0, 3)) + "' ";
                }
                // Selects loans due after now on that month and day whose due time is before
                // opening or after closing, comparing hours and minutes only. For example, with
                // hours of 09:00:00–17:00:00, a due time of 08:45 or 17:30 matches and 17:00 does
                // not. The rule type and item location are joined in because the shift needs both.
                rs = db2DbParam
                        .retrieveResultSet("SELECT C.\"DUE\",C.\"CIRCID\",C.\"ITEMID\",L.\"TYPE\",I.\"LOCID\" FROM ("
                                + Config.getSchema()
                                + ".CIRCTRAN C LEFT JOIN " + Config.getSchema() + ".LOANRULE L ON C.\"RULEID\" = L.\"RULEID\") "
                                + "LEFT JOIN " + Config.getSchema() + ".ITEM I ON C.\"ITEMID\" = I.\"ITEMID\"  "
                                + "WHERE C.\"DUE\" > CURRENT_TIMESTAMP "
                                + optimizeText
                                + "AND MONTH(C.\"DUE\") = " + Integer.parseInt(sDate.substring(5, 7)) + " "
                                + "AND DAY(C.\"DUE\") = " + Integer.parseInt(sDate.substring(8, 10)) + " "
                                + "AND ( ( (HOUR(C.\"DUE\") < " + Integer.parseInt(sOpen.split(":")[0]) + " ) "
                                + "OR (HOUR(C.\"DUE\") = " + Integer.parseInt(sOpen.split(":")[0]) + " "
                                + "AND MINUTE(C.\"DUE\") < " + Integer.parseInt(sOpen.split(":")[1]) + " ) ) "
                                + "OR ( ((HOUR(C.\"DUE\") > " + Integer.parseInt(sClose.split(":")[0]) + " ) "
                                + "OR (HOUR(C.\"DUE\") =" + Integer.parseInt(sClose.split(":")[0]) + " "
                                + "AND MINUTE(C.\"DUE\") > " + Integer.parseInt(sClose.split(":")[1]) + " "
                                + ")))" + " )");
                // Shifts each selected loan and its item. The result set is released before rs is
                // reused for the next query.
                updateAffectCircTranAndItem(rs);
                db2DbParam.releaseStatement(rs);

                // set new due date for those affected daily reserve
                rs = db2DbParam
                        .retrieveResultSet("SELECT R.\"CIRCID\",R.\"RENTRYID\",R.\"PICKUPBRANCHID\",R.\"LAST_PICKUP\",L.\"TYPE\" FROM ("
                                + Config.getSchema()
                                + ".RESERVEQ R "
                                + "LEFT JOIN " + Config.getSchema() + ".CIRCTRAN C ON R.\"CIRCID\" = C.\"CIRCID\") "
                                + "LEFT JOIN " + Config.getSchema() + ".LOANRULE L ON L.\"RULEID\" = C.\"RULEID\" "
                                + "WHERE \"LAST_PICKUP\" > CURRENT_TIMESTAMP  "
                                + optimizeReserve
                                + "AND MONTH(\"LAST_PICKUP\") = " + Integer.parseInt(sDate.substring(5, 7)) + " "
                                + "AND DAY(\"LAST_PICKUP\") = " + Integer.parseInt(sDate.substring(8, 10)) + " "
                                + "AND ( ( (HOUR(\"LAST_PICKUP\") < " + Integer.parseInt(sOpen.split(":")[0]) + " ) "
                                + "OR (HOUR(\"LAST_PICKUP\") = " + Integer.parseInt(sOpen.split(":")[0]) + " "
                                + "AND MINUTE(\"LAST_PICKUP\") < " + Integer.parseInt(sOpen.split(":")[1]) + " ) ) "
                                + "OR ( ((HOUR(\"LAST_PICKUP\") > " + Integer.parseInt(sClose.split(":")[0]) + " ) "
                                + "OR (HOUR(\"LAST_PICKUP\") =" + Integer.parseInt(sClose.split(":")[0]) + " "
                                + "AND MINUTE(\"LAST_PICKUP\") > " + Integer.parseInt(sClose.split(":")[1]) + " "
                                + ")))" + " )");
                updateAffectReserveQ(rs);
                db2DbParam.releaseStatement(rs);
            } else {// weekly condition
                int dowCompare = -99;
                // Maps the stored day, where 1 to 6 are Monday to Saturday and 7 is Sunday as in
                // checkAffectAnotherTable, onto the DAYOFWEEK numbering where 1 is Sunday. So 1
                // becomes 2, 6 becomes 7 and 7 becomes 1. Values -1 and 0 keep -99, which no day
                // matches, so no rows are selected.
                switch (Integer.parseInt(sDoW)) {// change sDoW to dowCompare according to DAYOFWEEK() of the database
                    case -1:
                        break;
                    case 0:
                        break;
                    case 7:
                        dowCompare = 1;
                        break;
                    default:
                        dowCompare = Integer.parseInt(sDoW) + 1;
                        break;
                }
                // Same location filters as in the daily branch.
                if (rawLocID.equals("???")) {
                    optimizeText = "";
                    optimizeReserve = "";
                } else if (rawLocID.length() == 3) {
                    optimizeText = "AND I.\"LOCID\" LIKE '" + escapeSqlLiteral(rawLocID) + "%' ";
                    optimizeReserve = "AND R.\"PICKUPBRANCHID\" LIKE '" + escapeSqlLiteral(rawLocID) + "' ";
                } else {
                    optimizeText = "AND I.\"LOCID\" = '" + escapeSqlLiteral(rawLocID) + "' ";
                    optimizeReserve = "AND R.\"PICKUPBRANCHID\" LIKE '" + escapeSqlLiteral(rawLocID.substring(0, 3)) + "' ";
                }
                // Same out-of-hours test as the daily query, but it matches the due date's day of
                // week instead of its month and day.
                rs = db2DbParam
                        .retrieveResultSet("SELECT C.\"DUE\",C.\"CIRCID\",C.\"ITEMID\",L.\"TYPE\",I.\"LOCID\" FROM ("
                                + Config.getSchema()
                                + ".CIRCTRAN C LEFT JOIN " + Config.getSchema() + ".LOANRULE L ON C.\"RULEID\" = L.\"RULEID\") "
                                + "LEFT JOIN " + Config.getSchema() + ".ITEM I ON C.\"ITEMID\" = I.\"ITEMID\"  "
                                + "WHERE C.\"DUE\" > CURRENT_TIMESTAMP "
                                + optimizeText
                                + " AND DAYOFWEEK(C.\"DUE\") =" + dowCompare + " "
                                + "AND ( ( (HOUR(C.\"DUE\") < " + Integer.parseInt(sOpen.split(":")[0]) + " ) "
                                + "OR (HOUR(C.\"DUE\") = " + Integer.parseInt(sOpen.split(":")[0]) + " "
                                + "AND MINUTE(C.\"DUE\") < " + Integer.parseInt(sOpen.split(":")[1]) + " ) ) "
                                + "OR ( ((HOUR(C.\"DUE\") > " + Integer.parseInt(sClose.split(":")[0]) + " ) "
                                + "OR (HOUR(C.\"DUE\") =" + Integer.parseInt(sClose.split(":")[0]) + " "
                                + "AND MINUTE(C.\"DUE\") > " + Integer.parseInt(sClose.split(":")[1]) + " "
                                + ")))" + " )");
                // set new due date for those affected weekly circtran and item
                updateAffectCircTranAndItem(rs);
                db2DbParam.releaseStatement(rs);

                rs = db2DbParam
                        .retrieveResultSet("SELECT R.\"CIRCID\",R.\"RENTRYID\",R.\"PICKUPBRANCHID\",R.\"LAST_PICKUP\",L.\"TYPE\" FROM ("
                                + Config.getSchema()
                                + ".RESERVEQ R "
                                + "LEFT JOIN " + Config.getSchema() + ".CIRCTRAN C ON C.\"CIRCID\" = R.\"CIRCID\") "
                                + "LEFT JOIN " + Config.getSchema() + ".LOANRULE L ON L.\"RULEID\" = C.\"RULEID\" "
                                + "WHERE \"LAST_PICKUP\" > CURRENT_TIMESTAMP  "
                                + optimizeReserve
                                + "AND DAYOFWEEK(\"LAST_PICKUP\") = " + dowCompare + " "
                                + "AND ( ( (HOUR(\"LAST_PICKUP\") < " + Integer.parseInt(sOpen.split(":")[0]) + " ) "
                                + "OR (HOUR(\"LAST_PICKUP\") = " + Integer.parseInt(sOpen.split(":")[0]) + " "
                                + "AND MINUTE(\"LAST_PICKUP\") < " + Integer.parseInt(sOpen.split(":")[1]) + " ) ) "
                                + "OR ( ((HOUR(\"LAST_PICKUP\") > " + Integer.parseInt(sClose.split(":")[0]) + " ) "
                                + "OR (HOUR(\"LAST_PICKUP\") =" + Integer.parseInt(sClose.split(":")[0]) + " "
                                + "AND MINUTE(\"LAST_PICKUP\") > " + Integer.parseInt(sClose.split(":")[1]) + " "
                                + ")))" + " )");
                // set new due date for those affected weekly reserve
                updateAffectReserveQ(rs);
                db2DbParam.releaseStatement(rs);
            }

            // write to database config
            int n = 0;
            // Logs the seven record fields in order; n steps through temp so the message follows
            // its layout.
            Logger.getLogger(HoursOpenEditorImpl.class).debug(
                    "input to SP CIRADMIN.INSERTHOURSOPEN temp : " + temp[n++] + " : " + temp[n++] + " : "
                            + temp[n++] + " : " + temp[n++] + " : " + temp[n++] + " : " + temp[n++] + " : "
                            + temp[n++]);
            // write to DB archive mean write to database config.
            List<Object> params = new ArrayList<Object>();
            // The insert receives all seven fields as strings; the date is null for weekly
            // entries.
            for (int h = 0; h < temp.length; h++) {
                params.add(temp[h]);
            }
            if (mode == ADD_MODE) {
                db2DbParam.executeSP("CIRADMIN.INSERTHOURSOPEN", params);
                updated = true;
            } else {
                // An edit changes only the times, so the update procedure gets the order key plus
                // the open and close times.
                List<Object> params2 = new ArrayList<Object>();
                params2.add(temp[0]);
                params2.add(temp[5]);
                params2.add(temp[6]);
                db2DbParam.executeSP("CIRADMIN.UPDATEHOURSOPEN", params2);
                updated = true;
            }
        } catch (SQLException e) {
            // On SQLException the message names the procedure for the current mode and is shown to
            // the user. The connection is then rolled back, which also discards the due-date
            // shifts made earlier in this call.
            String msg = "SQLException on call SP CIRADMIN.UPDATEHOURSOPEN @ HoursOpenEditorImpl.atomicSaveToDbConfig()";
            if (mode == ADD_MODE) {
                msg = "SQLException on call SP CIRADMIN.INSERTHOURSOPEN @ HoursOpenEditorImpl.atomicSaveToDbConfig()";
            }
            Logger.getLogger(getClass()).error(msg, e);
            Messenger.error(shell, msg);
            updated = false;
            db2DbParam.rollback();
        } finally {
            db2DbParam.releaseStatement(rs);
        }
        // After an SQLException updated is false and the changes were rolled back above, so no
        // commit runs in this method.
        if (updated) {
            // The commit runs only after the daemon has been told of the change, and its returned
            // timestamp is recorded unless it is -1. A missing daemon or a RemoteException rolls
            // everything back, while a failing commit is only logged.
            try {
                Services daemon = ControlCenter.getDaemonService();
                if (daemon != null) {
                    long notifyTimestamp = daemon.notifyConfigChange(Config.getClientIp(), 3);
                    if (notifyTimestamp != -1) {
                        ControlCenter.getDaemonTimestamps().setUpdateTimestamp(3, notifyTimestamp);
                    }
                    db2DbParam.commit();// All SQL sent by this class above should be in a
                    // single big transaction, say, this the commit() at the end
                    // of this try-block.
                } else {
                    Messenger.error(shell, messages.getString("messageBoxNoDaemon")); //$NON-NLS-1$
                    db2DbParam.rollback();
                }
            } catch (RemoteException e) {
                Logger.getLogger(DaysClosedEditorImpl.class).error(
                        "Cannot send calendar change event to daemon service.", e); //$NON-NLS-1$
                Messenger.error(shell, "Cannot send calendar change event to daemon service."); //$NON-NLS-1$
                db2DbParam.rollback();
            } catch (SQLException e) {
                Logger.getLogger(DaysClosedEditorImpl.class).error("Cannot commit calendar change.", e); //$NON-NLS-1$
            }
        }
        // The session is reloaded on every path, including after a rollback.
        CircSession.LoadSession();// edit , add , delete HoursOpen[]
    }

    /**
     * Check if input data from Widgets affect to Circulation Transaction Table or
     * not.<br>
     *
     * @param inputList <code> String[] </code> raw text data.<br>
     * @param rawLocID  <code> String </code> raw branch locid data .<br>
     * @return value of that affect value.<br>
     * <br><b>1</b> mean need to shift <br><b>0</b> mean dont't shift<br><b>-1</b> mean no
     * affect <br>
     */
    private int checkAffectAnotherTable(String[] inputList, String rawLocID) {
        // Read-only check that runs before any write. It returns -1 without asking when nothing is
        // affected; otherwise it asks the user and returns 0 for No and 1 for any other answer.
        DbParam db2DbParam = DbConfig.getInstance();
        ResultSet rs = null;
        boolean hasAffect = false;
        // Fields follow the seven-field record layout, built by addButtonClick or read from
        // hourSet by saveButtonClick.
        String sType = inputList[2];// = type;
        String sDoW = inputList[3];// = dow;
        String sDate = inputList[4];// = date;
        String sOpen = inputList[5];// = txtOpen.getText();
        String sClose = inputList[6];// = txtClose.getText();
        Calendar currentDate = Calendar.getInstance(Locale.US);
        // openCal and closeCal carry today's date with the entered open and close times. Each
        // matching due or pickup time is copied onto a calendar with that same date, so only the
        // time of day is compared. For example, with hours of 08:30:00–17:00:00, a due time of
        // 18:15:00 is after closeCal and counts as affected, and 12:00:00 does not.
        currentDate.setTime(CircSession.getSystemDate());// set to current system date, for compare year and month only.
        Calendar openCal = (Calendar) currentDate.clone();// for check hour open Entry only
        openCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sOpen.split(":")[0]));
        openCal.set(Calendar.MINUTE, Integer.parseInt(sOpen.split(":")[1]));
        openCal.set(Calendar.SECOND, Integer.parseInt(sOpen.split(":")[2]));
        Calendar closeCal = (Calendar) currentDate.clone();
        closeCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sClose.split(":")[0]));
        closeCal.set(Calendar.MINUTE, Integer.parseInt(sClose.split(":")[1]));
        closeCal.set(Calendar.SECOND, Integer.parseInt(sClose.split(":")[2]));
        try {
            // get all the transaction that have circtran due later than current date
            if (rawLocID.equalsIgnoreCase("???")) {// all location , shift all due date
                rs = db2DbParam.retrieveResultSet("SELECT * FROM " + Config.getSchema() + ".CIRCTRAN " +
                        "WHERE \"DUE\" IS NOT NULL " +
                        "AND \"DUE\" > CURRENT_TIMESTAMP " +
                        "AND \"STATUS\" = 'o'");
            } else if (rawLocID.length() == 3) {// one library , get all branch's libr
                rs = db2DbParam.retrieveResultSet("SELECT C.* FROM " + Config.getSchema() + ".CIRCTRAN C "
                        + "LEFT JOIN " + Config.getSchema() + ".ITEM I ON C.\"ITEMID\" = I.\"ITEMID\" "
                        + "WHERE \"DUE\" IS NOT NULL "
                        + "AND I.\"LOCID\" LIKE '" + escapeSqlLiteral(rawLocID) + "%' "
                        + "AND \"DUE\" > CURRENT_TIMESTAMP "
                        + "AND C.\"STATUS\" = 'o'");
            } else {// one branch of one library
                rs = db2DbParam.retrieveResultSet("SELECT C.* FROM " + Config.getSchema() + ".CIRCTRAN C "
                        + "LEFT JOIN " + Config.getSchema() + ".ITEM I ON C.\"ITEMID\" = I.\"ITEMID\" "
                        + "WHERE \"DUE\" IS NOT NULL "
                        + "AND I.\"LOCID\" LIKE '" + escapeSqlLiteral(rawLocID) + "' "
                        + "AND \"DUE\" > CURRENT_TIMESTAMP "
                        + "AND C.\"STATUS\" = 'o'");
            }
        } catch (SQLException e2) {
            // A failed query is logged and the method carries on with whatever rs holds.
            Logger.getLogger(getClass()).error("An error occur.", e2);
        }
        Logger.getLogger(HoursOpenEditorImpl.class).debug("half check CIRCTRAN step");
        // The loan rows are loaded into a list and the statement is released before scanning. A
        // null list skips the loan scan.
        ArrayList<CircTranRecord> circTranList = ModelInitializer.setModel(rs, CircTranRecord.class);
        db2DbParam.releaseStatement(rs);
        // The reservation scan below takes its daily date from the date box as DD/MM rather than
        // from sDate.
        String strDate = txtDate.getText();// DD/MM from input, for daily type
        if (circTranList != null) {
            Calendar specificCal = (Calendar) currentDate.clone();
            Calendar dueCalendar = Calendar.getInstance(Locale.US);
            for (int i = 0; i < circTranList.size(); i++) {
                CircTranRecord circTranRecord = circTranList.get(i);
                dueCalendar.setTime(circTranRecord.getDue());
                if (sType.equals("d")) {
                    // Daily: matches the stored month and day (sDate offsets 5–6 and 8–9, for
                    // example 2000-05-11) in the current year or any later year.
                    if (dueCalendar.get(Calendar.DAY_OF_MONTH) == Integer.parseInt(sDate.substring(8, 10)) &&
                            dueCalendar.get(Calendar.MONTH) + 1 == Integer.parseInt(sDate.substring(5, 7)) &&
                            dueCalendar.get(Calendar.YEAR) >= currentDate.get(Calendar.YEAR)) {
                        specificCal.set(Calendar.HOUR_OF_DAY, dueCalendar.get(Calendar.HOUR_OF_DAY));
                        specificCal.set(Calendar.MINUTE, dueCalendar.get(Calendar.MINUTE));
                        specificCal.set(Calendar.SECOND, dueCalendar.get(Calendar.SECOND));
                        if (specificCal.before(openCal) || specificCal.after(closeCal)) {
                            hasAffect = true;
                        }
                    }
                } else {// weekly condition
                    // Weekly: sDoW 1 to 6 matches Java DAY_OF_WEEK 2 to 7 (Monday to Saturday),
                    // and 7 matches DAY_OF_WEEK 1 (Sunday). A daily entry's -1 never matches.
                    if (Integer.parseInt(sDoW) == dueCalendar.get(Calendar.DAY_OF_WEEK) - 1
                            || (Integer.parseInt(sDoW) == 7 && dueCalendar.get(Calendar.DAY_OF_WEEK) == 1)) {
                        specificCal.set(Calendar.HOUR_OF_DAY, dueCalendar.get(Calendar.HOUR_OF_DAY));
                        specificCal.set(Calendar.MINUTE, dueCalendar.get(Calendar.MINUTE));
                        specificCal.set(Calendar.SECOND, dueCalendar.get(Calendar.SECOND));
                        if ((specificCal.before(openCal) || specificCal.after(closeCal))) {
                            hasAffect = true;
                        }
                    }
                }
            }
        }
        Logger.getLogger(HoursOpenEditorImpl.class).debug("finish check CIRCTRAN step");
        // Reservations are scanned only when no loan was found, since one hit is enough to prompt.
        if (!hasAffect) {// check reserve queue only if no circtran is affected
            try {
                if (rawLocID.equals("???")) {
                    // The reservation scope uses the pickup branch: no filter for ???, equality
                    // with a library id, and the first three characters of a branch id.
                    rs = db2DbParam.retrieveResultSet("SELECT \"LAST_PICKUP\" FROM " +
                            Config.getSchema() +
                            ".RESERVEQ WHERE \"LAST_PICKUP\" IS NOT NULL " +
                            "AND \"LAST_PICKUP\" > CURRENT_TIMESTAMP");
                } else if (rawLocID.length() == 3) {// one library
                    rs = db2DbParam.retrieveResultSet("SELECT \"LAST_PICKUP\" FROM " +
                            Config.getSchema() +
                            ".RESERVEQ WHERE \"LAST_PICKUP\" IS NOT NULL " +
                            "AND \"PICKUPBRANCHID\" LIKE '" + escapeSqlLiteral(rawLocID) + "' " +
                            "AND \"LAST_PICKUP\" > CURRENT_TIMESTAMP");
                } else {
                    rs = db2DbParam.retrieveResultSet("SELECT \"LAST_PICKUP\" FROM " +
                            Config.getSchema() +
                            ".RESERVEQ WHERE \"LAST_PICKUP\" IS NOT NULL " +
                            "AND \"PICKUPBRANCHID\" LIKE '" + escapeSqlLiteral(rawLocID.substring(0, 3)) + "' " +
                            "AND \"LAST_PICKUP\" > CURRENT_TIMESTAMP");
                }
                Calendar specificCal = (Calendar) currentDate.clone();
                Calendar pickCalendar = Calendar.getInstance(Locale.US);
                while (rs.next()) {
                    pickCalendar.setTime(rs.getTimestamp(1));
                    if (sType.equals("d")) {
                        // A daily reservation must fall in the current year on the DD/MM from the
                        // date box; for example 11/05 matches 11 May of this year only.
                        if (pickCalendar.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR) &&
                                (pickCalendar.get(Calendar.MONTH) + 1 == Integer.parseInt(strDate.substring(3, 5))) &&
                                (pickCalendar.get(Calendar.DATE) == Integer.parseInt(strDate.substring(0, 2)))) {
                            specificCal.set(Calendar.HOUR_OF_DAY, pickCalendar.get(Calendar.HOUR_OF_DAY));
                            specificCal.set(Calendar.MINUTE, pickCalendar.get(Calendar.MINUTE));
                            specificCal.set(Calendar.SECOND, pickCalendar.get(Calendar.SECOND));
                            if (specificCal.before(openCal) || specificCal.after(closeCal)) {
                                hasAffect = true;
                            }
                        }
                    } else {// weekly type condition
                        if (Integer.parseInt(sDoW) == pickCalendar.get(Calendar.DAY_OF_WEEK) - 1
                                || (Integer.parseInt(sDoW) == 7 && pickCalendar.get(Calendar.DAY_OF_WEEK) == 1)) {
                            specificCal.set(Calendar.HOUR_OF_DAY, pickCalendar.get(Calendar.HOUR_OF_DAY));
                            specificCal.set(Calendar.MINUTE, pickCalendar.get(Calendar.MINUTE));
                            specificCal.set(Calendar.SECOND, pickCalendar.get(Calendar.SECOND));
                            if (specificCal.before(openCal) || specificCal.after(closeCal)) {
                                hasAffect = true;
                            }
                        }
                    }
                }
            } catch (SQLException e2) {
                Logger.getLogger(getClass()).error("An error occur.", e2);
            } finally {
                db2DbParam.releaseStatement(rs);
            }
        }
        Logger.getLogger(HoursOpenEditorImpl.class).debug("finish check reserveQ step");
        // The prompt names the branch, day and date as they appear in the form widgets.
        if (hasAffect) {// prompt user for shift a due date
            int choose = Messenger.ask(shell, messages.getString("msgBoxShiftConfirmTitle"),
                    messages.getString("msgBoxShiftConfirm") + "\n" +
                            comboBranches.getText() + " : " + comboDoW.getText() + " : " + txtDate.getText());
            if (choose == SWT.NO) {
                return 0;// no button
            } else {
                return 1;// yes button
            }
        } else {
            return -1;// don't prompt and run nothing happen
        }
    }

    /**
     * Double single quotes so the value can be placed inside an SQL string literal.<br>
     *
     * @param value <code>String</code> text to place in the literal.<br>
     * @return the value with each single quote doubled.<br>
     */
    private static String escapeSqlLiteral(String value) {
        // Every location id placed into the query strings in this class passes through here, so a
        // quote in an id stays inside its literal; for example a'b becomes a''b.
        return value.replace("'", "''");
    }

    /**
     * Method that call to update Reserve Queue Table<br>
     *
     * @param rs <code>ResultSet</code> for update date in the method.<br>
     */
    private void updateAffectReserveQ(ResultSet rs) throws NumberFormatException, SQLException {
        // shiftTimestamp is reassigned for every row, since each row takes exactly one of the four
        // branches below.
        Timestamp shiftTimestamp = null;
        DbParam db2DbParam = DbConfig.getInstance();
        // Rows come from the out-of-hours reservation query in atomicSaveToDbConfig. For each one,
        // a new last pickup time is computed from the new hours and written back by CIRCID and
        // RENTRYID.
        while (rs.next()) {
            int circId = rs.getInt("CIRCID");
            int rentryId = rs.getInt("RENTRYID");
            String pickupbranchId = rs.getString("PICKUPBRANCHID");
            Timestamp last_pick = rs.getTimestamp("LAST_PICKUP");
            // Only the first character of the loan rule type is used; d selects the daily handling
            // in the shifts below.
            char ruleType = rs.getString("TYPE").charAt(0);
            // saveDate keeps the original pickup instant for the next-open-date lookup.
            Date saveDate = new Date(last_pick.getTime());
            Logger.getLogger(HoursOpenEditorImpl.class).debug(
                    "saveDate:" + saveDate + " : " + "locID : " +
                            pickupbranchId);
            // openTimeCa is the pickup's own date at the opening time from txtOpen, which is read
            // at fixed HH:MM:SS offsets.
            GregorianCalendar openTimeCa = new GregorianCalendar();
            openTimeCa.setTimeInMillis(last_pick.getTime());
            openTimeCa.set(Calendar.HOUR_OF_DAY, Integer.parseInt(txtOpen.getText().substring(0, 2)));
            openTimeCa.set(Calendar.MINUTE, Integer.parseInt(txtOpen.getText().substring(3, 5)));
            openTimeCa.set(Calendar.SECOND, Integer.parseInt(txtOpen.getText().substring(6, 8)));
            openTimeCa.set(Calendar.MILLISECOND, 0);
            GregorianCalendar shiftDateCa = new GregorianCalendar();
            int oNight_Grace = -1;// -1 means branch not found
            // The grace in minutes comes from the branch whose id equals the first three
            // characters of the pickup branch. When no branch matches, 30 minutes is used.
            BranchRow[] branchRecords = CircSession.getBranchSet().getDataSet();
            for (int i = 0; i < branchRecords.length; i++) {
                if (branchRecords[i].getBranchId().equals(
                        pickupbranchId.substring(0, 3))) {
                    oNight_Grace = branchRecords[i].getONight_Grace();
                    break;
                }
            }
            if (oNight_Grace == -1) {
                Messenger.error(shell, "Invalid PickupbranchId in RESERVEQ", //$NON-NLS-1$
                        "Invalid PickupbranchId in RESERVEQ , value = " + pickupbranchId + "\n" + //$NON-NLS-1$//$NON-NLS-2$
                                "So use ONight_Grace = 30 minute as default");
                oNight_Grace = 30;
            }
            // check if last_pick before open hour
            if (last_pick.before(openTimeCa.getTime())) {
                if (ruleType == 'd') {
                    shiftDateCa.setTime(saveDate);
                    String[] temp = txtClose.getText().split(":");
                    shiftDateCa.set(Calendar.HOUR_OF_DAY, Integer.parseInt(temp[0]));
                    shiftDateCa.set(Calendar.MINUTE, Integer.parseInt(temp[1]));
                    shiftDateCa.set(Calendar.SECOND, Integer.parseInt(temp[2]));
                    shiftDateCa.set(Calendar.MILLISECOND, 0);
                    shiftTimestamp = new Timestamp(shiftDateCa.getTimeInMillis());
                } else {
                    shiftDateCa.setTimeInMillis(openTimeCa.getTimeInMillis());
                    shiftDateCa.add(Calendar.MINUTE, oNight_Grace);
                    shiftTimestamp = new Timestamp(shiftDateCa.getTimeInMillis());
                }
            }
            // check if last_pick after close hour
            else {
                // Any row that is not before opening is treated as after closing and moved to
                // LibOpen's next open date for the pickup branch. A daily rule takes that date's
                // closing hour, and other rules take its opening hour plus the grace, each parsed
                // from an H:M:S string.
                shiftDateCa.setTime(LibOpen.getNextOpenDate(saveDate, pickupbranchId));
                if (ruleType == 'd') {
                    String[] temp = LibOpen.getCloseHourOfSpecificDate(shiftDateCa.getTime(),
                            pickupbranchId).split(":");
                    shiftDateCa.set(Calendar.HOUR_OF_DAY, Integer.parseInt(temp[0]));
                    shiftDateCa.set(Calendar.MINUTE, Integer.parseInt(temp[1]));
                    shiftDateCa.set(Calendar.SECOND, Integer.parseInt(temp[2]));
                    shiftDateCa.set(Calendar.MILLISECOND, 0);
                    shiftTimestamp = new Timestamp(shiftDateCa.getTimeInMillis());
                } else {
                    String[] temp = LibOpen.getOpenHourOfSpecificDate(shiftDateCa.getTime(),
                            pickupbranchId).split(":");
                    shiftDateCa.set(Calendar.HOUR_OF_DAY, Integer.parseInt(temp[0]));
                    shiftDateCa.set(Calendar.MINUTE, Integer.parseInt(temp[1]));
                    shiftDateCa.set(Calendar.SECOND, Integer.parseInt(temp[2]));
                    shiftDateCa.set(Calendar.MILLISECOND, 0);
                    shiftDateCa.add(Calendar.MINUTE, oNight_Grace);
                    shiftTimestamp = new Timestamp(shiftDateCa.getTimeInMillis());
                }
            }
            // The new time is written as the SQL text that OngDateConverter.date2Timestamp
            // produces.
            db2DbParam.updateRecord("UPDATE " + Config.getSchema() + ".RESERVEQ SET "
                    + "\"LAST_PICKUP\" = " + OngDateConverter.date2Timestamp(shiftTimestamp)
                    + " " + "WHERE \"CIRCID\" = " + circId
                    + " AND \"RENTRYID\" = " + rentryId);
        }
    }

    /**
     * Method that call to update Circulation Transaction Table & Items Table<br>
     *
     * @param rs <code>ResultSet</code> for update date in the method.<br>
     */
    private void updateAffectCircTranAndItem(ResultSet rs) throws NumberFormatException, SQLException {
        Timestamp shiftTimestamp = null;
        DbParam db2DbParam = DbConfig.getInstance();
        // Rows come from the out-of-hours loan query. For each one, a new due time is computed and
        // written to both CIRCTRAN.DUE and ITEM.DUE_DATE, so the two hold the same value.
        while (rs.next()) {
            Timestamp due = rs.getTimestamp("DUE");
            int circId = rs.getInt("CIRCID");
            int itemId = rs.getInt("ITEMID");
            char ruleType = rs.getString("TYPE").charAt(0);
            String locId = rs.getString("LOCID");
            // saveDate keeps the original due instant for the next-open-date lookup.
            Date saveDate = new Date(due.getTime());
            // openTimeCa is the due date itself at the opening time read from txtOpen at fixed
            // HH:MM:SS offsets.
            GregorianCalendar openTimeCa = new GregorianCalendar();
            openTimeCa.setTimeInMillis(due.getTime());
            openTimeCa.set(Calendar.HOUR_OF_DAY, Integer.parseInt(txtOpen.getText().substring(0, 2)));
            openTimeCa.set(Calendar.MINUTE, Integer.parseInt(txtOpen.getText().substring(3, 5)));
            openTimeCa.set(Calendar.SECOND, Integer.parseInt(txtOpen.getText().substring(6, 8)));
            openTimeCa.set(Calendar.MILLISECOND, 0);
            int oNight_Grace = -1;// -1 means branch not found
            // The grace minutes come from the branch whose id equals the first three characters of
            // the item location. When no branch matches, an error is shown and 30 is used.
            BranchRow[] branchRecords = CircSession.getBranchSet().getDataSet();
            for (int i = 0; i < branchRecords.length; i++) {
                if (branchRecords[i].getBranchId().equals(locId.substring(0, 3))) {
                    oNight_Grace = branchRecords[i].getONight_Grace();
                    break;
                }
            }
            if (oNight_Grace == -1) {
                Messenger.error(shell, "Invalid LocId in ITEM", //$NON-NLS-1$
                        "Invalid LocId in ITEM , value = " + locId + "\n" + //$NON-NLS-1$//$NON-NLS-2$
                                "So use ONight_Grace = 30 minute as default");
                oNight_Grace = 30;
            }
            // create a shift time GregorianCalendar
            GregorianCalendar shiftDateCa = new GregorianCalendar();
            // if due before openTime
            if (due.before(openTimeCa.getTime())) {
                if (ruleType == 'd') {
                    shiftDateCa.setTime(due);
                    shiftDateCa.set(Calendar.HOUR_OF_DAY, 23);
                    shiftDateCa.set(Calendar.MINUTE, 59);
                    shiftDateCa.set(Calendar.SECOND, 59);
                    shiftDateCa.set(Calendar.MILLISECOND, 0);
                    shiftTimestamp = new Timestamp(shiftDateCa.getTimeInMillis());
                } else {
                    shiftDateCa.setTime(openTimeCa.getTime());
                    shiftDateCa.add(Calendar.MINUTE, oNight_Grace);
                    shiftTimestamp = new Timestamp(shiftDateCa.getTimeInMillis());
                }
            }
            // if due after closeTime , getNext openDate.
            else {
                // Otherwise the due time is after closing and moves to the next open date for the
                // item location. A daily rule gets 23:59:59 on that date, and other rules get its
                // opening hour plus the grace. For example, if a Friday 20:00 due is followed by a
                // Saturday opening at 10:00:00 with grace 15, it becomes Saturday 10:15:00.
                shiftDateCa.setTime(LibOpen.getNextOpenDate(saveDate, locId));
                if (ruleType == 'd') {
                    shiftDateCa.set(Calendar.HOUR_OF_DAY, 23);
                    shiftDateCa.set(Calendar.MINUTE, 59);
                    shiftDateCa.set(Calendar.SECOND, 59);
                    shiftDateCa.set(Calendar.MILLISECOND, 0);
                    shiftTimestamp = new Timestamp(shiftDateCa.getTimeInMillis());
                } else {
                    String[] temp = LibOpen.getOpenHourOfSpecificDate(shiftDateCa.getTime(), locId).split(":");
                    shiftDateCa.set(Calendar.HOUR_OF_DAY, Integer.parseInt(temp[0]));
                    shiftDateCa.set(Calendar.MINUTE, Integer.parseInt(temp[1]));
                    shiftDateCa.set(Calendar.SECOND, Integer.parseInt(temp[2]));
                    shiftDateCa.add(Calendar.MINUTE, oNight_Grace);
                    shiftTimestamp = new Timestamp(shiftDateCa.getTimeInMillis());
                }

            }
            Logger.getLogger(HoursOpenEditorImpl.class).debug(
                    "circid: " + circId + " : due : " + OngDateConverter.date2Timestamp(shiftTimestamp));
            // The loan is updated by CIRCID and its item by ITEMID, both with the same timestamp.
            db2DbParam.updateRecord("UPDATE " + Config.getSchema() + ".CIRCTRAN SET "
                    + "\"DUE\" = " + OngDateConverter.date2Timestamp(shiftTimestamp)
                    + " " + "WHERE \"CIRCID\" = " + circId);
            db2DbParam.updateRecord("UPDATE " + Config.getSchema() + ".ITEM SET "
                    + "\"DUE_DATE\" = " + OngDateConverter.date2Timestamp(shiftTimestamp)
                    + " " + "WHERE \"ITEMID\" = " + itemId);
        }
    }

    /**
     * Event Handler for {@link #deleteButton delete button} at item Hours Open
     * table<br>
     * Remove those entry data from table and database config<br>
     */
    public void deleteButtonClick() {
        // Copies the six visible columns of the selected row so the confirmation can show them.
        String[] rowValues = new String[6];
        if (hoursOpenTable.getSelectionIndex() == -1) {
            return;
        }
        TableItem currentItem = hoursOpenTable.getItem(hoursOpenTable.getSelectionIndex());
        for (int i = 0; i < 6; i++) {
            rowValues[i] = currentItem.getText(i);
        }
        int buttonId = Messenger.ask(shell, messages.getString("messageBoxDeleteConfirmTitle"),
                messages.getString("messageBoxDeleteConfirm") + "\n" +
                        "\"" + rowValues[0] + " : " + rowValues[1] + " : " + rowValues[2] + " : " +
                        rowValues[3] + " : " + rowValues[4] + " : " + rowValues[5] + "\"");
        boolean updated = false;
        DbParam db = DbConfig.getInstance();
        // Only a Yes answer deletes. The procedure is keyed by the order number taken from column
        // 0.
        switch (buttonId) {
            case SWT.YES:// delete , remove record
                List<Object> params = new ArrayList<Object>(0);
                params.add(rowValues[0] + "");// order from currently row selection
                try {
                    db.executeSP("CIRADMIN.DELETEHOURSOPEN", params);
                    updated = true;
                } catch (SQLException e) {
                    Logger.getLogger(getClass()).error(
                            "SQLException on call CIRADMIN.DELETEHOURSOPEN at HoursOpenEditorImpl.deleteButtonClick()",
                            e);
                    Messenger.error(shell, "SQLException",
                            "SQLException on call CIRADMIN.DELETEHOURSOPEN at HoursOpenEditorImpl.deleteButtonClick()");
                }
                break;
            default:
                break;
        }
        if (updated) {
            try {
                Services service = ControlCenter.getDaemonService();
                // The commit and table reload happen only after the daemon has been told of the
                // change. If no daemon is found or it cannot be told, the delete is rolled back.
                if (service == null) {
                    Logger.getLogger(ControlCenter.class).error("Cannot found daemon service.");
                    db.rollback();
                } else {
                    long notifyTimestamp = service.notifyConfigChange(Config.getClientIp(), 3);
                    if (notifyTimestamp != -1) {
                        ControlCenter.getDaemonTimestamps().setUpdateTimestamp(3, notifyTimestamp);
                    }
                    db.commit();
                    // Only after a successful commit is the set refreshed and the table redrawn
                    // here.
                    hourSet.refreshFromDB();
                    clearInput();
                    showTable();
                }
            } catch (RemoteException e) {
                Logger.getLogger(DaysClosedEditorImpl.class)
                        .error("Cannot send calendar change event to daemon service.", e); //$NON-NLS-1$
                db.rollback();
            } catch (SQLException e) {
                Logger.getLogger(DaysClosedEditorImpl.class).error("Cannot commit calendar change.", e); //$NON-NLS-1$
            }
        }
        // reload session part
        CircSession.LoadSession();
        // reload session end
        deleteButton.setEnabled(false);
        clearInput();
        hoursOpenTable.setSelection(0);
        checkToEnableWidgets();
    }

    /**
     * Print {@link #hoursOpenTable table} current data.<br>
     *
     * @see org.eclipse.swt.widgets.Table
     */
    public void printButtonClick() {
        // An empty table produces no report.
        if (hoursOpenTable.getItemCount() == 0) {
            return;
        }
        ReportBuilder rptBuilder = new ReportBuilder();
        // The report is built from the table's current rows using the HoursOpenList template,
        // whose path is relative to the working directory, and is then shown in a dialog.
        rptBuilder.setJasperFile("./reporttemplate/circulation/HoursOpenList.jrxml");
        rptBuilder.generateJPReport(hoursOpenTable);
        rptBuilder.showReportDlg(shell);
    }

    /**
     * Load the selected record into the input widgets for editing and keep its
     * order in {@link #currentOrder currentOrder}.<br>
     */
    public void editButtonClick() {
        String[] rowValues = new String[6];
        // Locks everything except the two time boxes and Save, so only a row's open and close
        // times can be changed. saveButtonClick unlocks the same widgets.
        upButton.setEnabled(false);
        downButton.setEnabled(false);
        addButton.setEnabled(false);
        deleteButton.setEnabled(false);
        printButton.setEnabled(false);
        comboBranches.setEnabled(false);
        comboDoW.setEnabled(false);
        txtDate.setEnabled(false);
        dayOfWeekButton.setEnabled(false);
        dateButton.setEnabled(false);
        hoursOpenTable.setEnabled(false);
        saveButton.setEnabled(true);
        if (hoursOpenTable.getSelectionIndex() < 0) {
            return;
        }
        TableItem currentItem = hoursOpenTable.getItem(hoursOpenTable.getSelectionIndex());
        for (int i = 0; i < 6; i++) {
            rowValues[i] = currentItem.getText(i);
        }
        comboBranches.setText(rowValues[1]);
        comboDoW.setText(rowValues[2]);
        // A row without a day name is a daily entry, so the date radio button is selected.
        if (rowValues[2].equalsIgnoreCase("")) {
            dateButton.setSelection(true);
            dayOfWeekButton.setSelection(false);
        } else {
            dateButton.setSelection(false);
            dayOfWeekButton.setSelection(true);
        }
        txtDate.setText(rowValues[3]);
        txtOpen.setText(rowValues[4]);
        txtClose.setText(rowValues[5]);
        // Remembered so that saveButtonClick can fetch the stored record by this order.
        currentOrder = rowValues[0];
    }

    /**
     * Method that call to check input validation <br>
     *
     * @return Boolean true mean can go further and vice versa.<br>
     */
    private boolean verifyInput() {
        // Both times must be full HH:MM:SS strings. A close time of 24:00:00 or 00:00:00 is
        // compared as 23:59:59.
        if (txtOpen.getText().length() >= 8 && txtClose.getText().length() >= 8) {
            String open = txtOpen.getText();
            String close = txtClose.getText();
            if (close.equalsIgnoreCase("24:00:00") || close.equalsIgnoreCase("00:00:00")) {
                close = "23:59:59";
            }
            // Rule 1: closing must be at least one hour after opening. The open hour plus one is
            // compared with the close time, both on today's date. For example, open 09:30:00 and
            // close 10:15:00 give 10:30:00, which is after the close, so the input is rejected.
            // Open hour 23 rolls into the next day through lenient Calendar fields, so it is
            // always rejected.
            Calendar compareCal = Calendar.getInstance(Locale.US);
            // check if hours open is less than hours close at excatly one hour
            compareCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(open.substring(0, 2)) + 1);// ++1
            compareCal.set(Calendar.MINUTE, Integer.parseInt(open.substring(3, 5)));
            compareCal.set(Calendar.SECOND, Integer.parseInt(open.substring(6, 8)));
            Calendar closeCal = Calendar.getInstance(Locale.US);
            closeCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(close.substring(0, 2)));
            closeCal.set(Calendar.MINUTE, Integer.parseInt(close.substring(3, 5)));
            closeCal.set(Calendar.SECOND, Integer.parseInt(close.substring(6, 8)));
            if (compareCal.after(closeCal)) {
                Messenger.warn(shell, messages.getString("messageBoxTimeCloseMustThanOneHourTitle"),
                        messages.getString("messageBoxTimeCloseMustThanOneHour"));
                return false;
            }

            // check if open time is to late to late (e.g. more than 22:00)
            Calendar badOpenCal = Calendar.getInstance(Locale.US);
            badOpenCal.set(Calendar.HOUR_OF_DAY, 22);// very bad open time about 10 p.m.
            badOpenCal.set(Calendar.MINUTE, 0);
            badOpenCal.set(Calendar.SECOND, 0);
            compareCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(open.substring(0, 2))); // reset to real open time
            if (compareCal.after(badOpenCal)) {
                Messenger.warn(shell, messages.getString("msgBoxOpenTimeTooLateTitle"),
                        messages.getString("msgBoxOpenTimeTooLate"));
                return false;
            }

            // check if close time is to fast to fast (e.g. less than 02:00)
            Calendar badCloseCal = Calendar.getInstance(Locale.US);
            badCloseCal.set(Calendar.HOUR_OF_DAY, 2);// very bad close time about 2 a.m.
            badCloseCal.set(Calendar.MINUTE, 0);
            badCloseCal.set(Calendar.SECOND, 0);
            if (closeCal.before(badCloseCal)) {
                Messenger.warn(shell, messages.getString("msgBoxCloseTimeTooFastTitle"),
                        messages.getString("msgBoxCloseTimeTooFast"));
                return false;
            }
            return true;
        } else {
            Messenger.warn(shell, messages.getString("messageBoxMissInputTitle"), messages
                    .getString("messageBoxMissInput"));
            if (txtOpen.getText().equals("")) {
                txtOpen.setFocus();
            } else if (txtClose.getText().equals("")) {
                txtClose.setFocus();
            }
            return false;
        }
    }

    /**
     * Event handler for {@link #saveButton Save Button} <br>
     * Clear input widgets call {@link #clearInput()} ,re-show table with new
     * data call {@link #showTable()} .<br>
     */
    public void saveButtonClick() {
        // A rejected time keeps the edit lock in place so the user can correct the values.
        if (!verifyInput()) {
            return;
        }
        // The widgets locked by editButtonClick are unlocked before the confirmation, so they end
        // up unlocked whatever the answer.
        upButton.setEnabled(true);
        downButton.setEnabled(true);
        addButton.setEnabled(true);
        deleteButton.setEnabled(true);
        printButton.setEnabled(true);
        comboBranches.setEnabled(true);
        comboDoW.setEnabled(true);
        txtDate.setEnabled(true);
        dayOfWeekButton.setEnabled(true);
        dateButton.setEnabled(true);
        hoursOpenTable.setEnabled(true);
        saveButton.setEnabled(false);
        // The confirmation lists the new times; No clears the form and writes nothing.
        int buttonId = Messenger.ask(shell, messages.getString("messageBoxConfirmEditTitle"),
                messages.getString("messageBoxConfirmEdit") + "\n" +
                        txtOpen.getText() + " : " + txtClose.getText());
        if (buttonId == SWT.NO) {
            clearInput();
            return;
        }
        // Loads the stored seven-field record for the row being edited and replaces only its open
        // and close times.
        String[] record = hourSet.getRowAsStringList(currentOrder);
        record[5] = txtOpen.getText();//update
        record[6] = txtClose.getText();//update
        String rawLocID;
        // rawLocID is derived from the stored six-character id in the same way addButtonClick
        // built it: ?????? gives ???, ABC??? gives ABC, and a full id stays as it is.
        String notice3last = record[1].substring(3, 6);
        if (record[1].equals("??????")) {
            rawLocID = "???";
        } else if (notice3last.equals("???")) {
            rawLocID = record[1].substring(0, 3);
        } else {
            rawLocID = record[1];
        }
        // Same affect check and save as in addButtonClick, but in EDIT_MODE. A declined shift
        // returns with the form still filled.
        int checkAffect = checkAffectAnotherTable(record, rawLocID);
        if (checkAffect == 1 || checkAffect == -1) {
            atomicSaveToDbConfig(record, rawLocID, EDIT_MODE);
        } else if (checkAffect == 0) {
            return;
        }
        // reload session section
        hourSet.refreshFromDB();
        // reload session end
        clearInput();
        showTable();
    }

    /**
     * Event Handler for {@link #upButton up button} widget.<br>
     * call {@link #showTable()} to refresh GUI and re-set selection after that.
     * All row data that direct up or down will be change with their database id
     * too.<br>
     */
    public void upButtonClick() {
        int currentSelect = hoursOpenTable.getSelectionIndex();
        // The first row cannot move up, and nothing happens without a selection.
        if (currentSelect <= 0) {
            return;
        }
        int[] temp = new int[2];
        temp[0] = currentSelect + 1;
        temp[1] = currentSelect;
        List<Object> params = new ArrayList<Object>(0);
        // Table position i holds order i+1, so the selected row's order is swapped with the one
        // above; for example, selecting index 2 swaps orders 3 and 2. This commits directly,
        // without the daemon notification used by add, edit and delete.
        params.add((currentSelect + 1) + "");// replace order
        params.add((currentSelect) + "");// replace order
        DbParam db = DbConfig.getInstance();
        try {
            db.executeSP("CIRADMIN.UPDATEORDERHOURSOPEN", params);
            db.commit();
        } catch (SQLException e) {
            Logger.getLogger(getClass()).error(
                    "SQLException on call CIRADMIN.UPDATEORDERHOURSOPEN at HoursOpenEditorImpl.upButtonClick()",
                    e);
            Messenger.error(shell, "SQLException",
                    "SQLException on call CIRADMIN.UPDATEORDERHOURSOPEN at HoursOpenEditorImpl.upButtonClick()");
        }

        // reload session section
        hourSet.refreshFromDB();
        // reload session end
        showTable();
        hoursOpenTable.setSelection(currentSelect - 1);// must be after showTable method, for skip the order database not matching between GUI,database.
        checkToEnableWidgets();
    }

    /**
     * Event Handler of {@link #downButton} widget.<br>
     * call {@link #showTable()} to refresh GUI and re-set selection after that.<br>
     * All row data that direct down or up will be change with their database id
     * too.<br>
     */
    public void downButtonClick() {
        int currentSelect = hoursOpenTable.getSelectionIndex();
        // Nothing happens on the last row or without a selection.
        if (currentSelect == (hoursOpenTable.getItems().length - 1) || currentSelect == -1) {
            return;
        }
        int[] temp = new int[2];
        temp[0] = currentSelect + 1;
        temp[1] = currentSelect + 2;
        List<Object> params = new ArrayList<Object>(0);
        // Swaps the selected order with the next one; for example, index 2 swaps orders 3 and 4,
        // and the selection then follows the row to index 3.
        params.add((currentSelect + 1) + "");// replace order
        params.add((currentSelect + 2) + "");// replace order
        DbParam db = DbConfig.getInstance();
        try {
            db.executeSP("CIRADMIN.UPDATEORDERHOURSOPEN", params);
            db.commit();
        } catch (SQLException e) {
            Logger.getLogger(getClass()).error(
                    "SQLException on call CIRADMIN.UPDATEORDERHOURSOPEN at HoursOpenEditorImpl.downButtonClick()",
                    e);
            Messenger.error(shell, "SQLException",
                    "SQLException on call CIRADMIN.UPDATEORDERHOURSOPEN at HoursOpenEditorImpl.downButtonClick()");
        }
        // reload session section
        hourSet.refreshFromDB();
        // reload session end
        showTable();
        hoursOpenTable.setSelection(currentSelect + 1);// must be after showTable method, for skip the order database not matching between GUI,database.
        checkToEnableWidgets();
    }
}
