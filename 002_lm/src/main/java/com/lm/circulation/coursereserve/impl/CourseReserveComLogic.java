/*
 * Static helpers for the course-reserve screens that move data between records and SWT widgets
 * held in static fields of the dialog classes. writeTable fills one of four tables, chosen by a
 * character code. The add and edit readers copy form fields into a seven-slot string array. The
 * combo fillers build "code - text" entries whose first character those readers later cut back
 * out. refreshData chains a database load, the 'c' table write and a button reset, and
 * setEnvironment must run before addCourseSemesterCombo reads the shared messages bundle.
 */
package com.lm.circulation.coursereserve.impl;

import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.coursereserve.ui.AddCourseDlg;
import com.lm.circulation.coursereserve.ui.CourseEditorDlg;
import com.lm.circulation.coursereserve.ui.CourseReserveComposite;
import com.lm.circulation.coursereserve.ui.CourseReserveItemsDlg;
import com.lm.circulation.coursereserve.ui.ItemSearchMultiDlg;
import com.lm.circulation.coursereserve.ui.ReserveParameterDlg;
import com.lm.common.config.Config;
import com.lm.common.dboperator.CourseStatusOperator;
import com.lm.common.dboperator.bean.LoanRuleRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.TableItem;

public class CourseReserveComLogic {

    /**
     * resource bundle.
     */
    public static ResourceBundle messages;
    /**
     * duplicate flag.
     */
    public boolean dup;

    /**
     * set environment.
     */
    public static void setEnvironment() {
        // The bundle follows the configured language and country. Until this method runs, messages
        // is null.
        messages = ResourceBundle.getBundle("com.lm.circulation.coursereserve.message.MessagesBundle",
                new Locale(Config.getLanguage(), Config.getCountry()));
    }

    /**
     * write table.
     * @param dspType display type.
     * @param dataDisplay datarecord.
     */
    public static void writeTable(char dspType, ArrayList dataDisplay) {

        int i = 0;
        TableItem tableItem = null;

        CourseReserveRecord record;
        CourseReserveItemRecord itemRecord;
        CourseReserveItemDataRecord dataRecord;

        // Each case casts the elements to its own record type, so a list of the wrong kind throws
        // ClassCastException. An unknown code writes nothing.
        switch (dspType) {
            case 'c':
                // refresh table
                CourseReserveComposite.table.removeAll();

                for (i = 0; i < dataDisplay.size(); i++) {
                    record = (CourseReserveRecord) dataDisplay.get(i);

                    // create new row in table
                    tableItem = new TableItem(CourseReserveComposite.table, SWT.NULL);

                    tableItem.setText(0, record.getCode());
                    tableItem.setText(1, record.getName());
                    tableItem.setText(2, Integer.toString(record.getSemester()));
                    tableItem.setText(3, Integer.toString(record.getYear()));
                    tableItem.setText(4, record.getLecturer());
                    tableItem.setText(5, Integer.toString(record.getItemCount()));
                    tableItem.setText(6, Integer.toString(record.getCourseid()));
                    tableItem.setText(7, String.valueOf(record.getStatus()));
                    tableItem.setText(8, record.getNote());
                    // Row backgrounds alternate through getBgRowStrip, indexed by the row's
                    // position in the list.
                    tableItem.setBackground(Config.getTheme().getBgRowStrip(i));
                }
                break;
            case 'e':
                // refresh table
                CourseEditorDlg.table.removeAll();

                for (i = 0; i < dataDisplay.size(); i++) {
                    itemRecord = (CourseReserveItemRecord) dataDisplay.get(i);

                    // create new row in table
                    tableItem = new TableItem(CourseEditorDlg.table, SWT.NULL);
                    // The count is read after the new row has been added, so numbering is
                    // one-based: the first row gets 1.
                    tableItem.setText(0, Integer.toString(CourseEditorDlg.table.getItemCount()));
                    tableItem.setText(1, Integer.toString(itemRecord.getItemid()));
                    tableItem.setText(2, itemRecord.getTitle());
                    tableItem.setText(3, itemRecord.getCallNum());
                    tableItem.setText(4, (itemRecord.getBegin()).toString());
                    tableItem.setText(5, (itemRecord.getEnd()).toString());
                    tableItem.setText(6, itemRecord.getBarCode());
                    tableItem.setBackground(Config.getTheme().getBgRowStrip(i));
                }
                break;
            // Unlike the other cases, this table is not cleared first, so rows are appended after
            // any already there.
            case 'i':
                for (i = 0; i < dataDisplay.size(); i++) {
                    record = (CourseReserveRecord) dataDisplay.get(i);

                    // create new row in table
                    tableItem = new TableItem(ItemSearchMultiDlg.table, SWT.NULL);

                    tableItem.setText(0, record.getCode());
                    tableItem.setText(1, record.getName());
                    tableItem.setText(2, Integer.toString(record.getSemester()));
                    tableItem.setText(3, Integer.toString(record.getYear()));
                    tableItem.setText(4, record.getLecturer());
                    tableItem.setText(5, Integer.toString(record.getCourseid()));
                    tableItem.setBackground(Config.getTheme().getBgRowStrip(i));
                }
                break;
            case 's':
                // refresh table
                CourseReserveItemsDlg.table.removeAll();

                for (i = 0; i < dataDisplay.size(); i++) {
                    dataRecord = (CourseReserveItemDataRecord) dataDisplay.get(i);

                    // create new row in table
                    tableItem = new TableItem(CourseReserveItemsDlg.table, SWT.NULL);
                    tableItem.setText(0, dataRecord.itemCourseRecord.getBarCode());
                    tableItem.setText(1, (dataRecord.itemCourseRecord.getTitle()).trim());
                    tableItem.setText(2, dataRecord.itemCourseRecord.getCallNum());
                    tableItem.setText(3, dataRecord.courseRecord.getName());
                    tableItem.setText(4,

                            (Integer.toString(dataRecord.courseRecord.getSemester())));
                    tableItem.setText(5,

                            (Integer.toString(dataRecord.courseRecord.getYear())));

                    tableItem.setText(6,

                            (dataRecord.itemCourseRecord.getBegin().toString()));
                    tableItem.setText(7,

                            (dataRecord.itemCourseRecord.getEnd().toString()));
                    // Read after the row is added, so this is also a one-based row number.
                    tableItem.setText(8, Integer.toString(CourseReserveItemsDlg.table.getItemCount()));
                    tableItem.setText(9, Integer.toString(dataRecord.itemCourseRecord.getItemid()));
                    tableItem.setBackground(Config.getTheme().getBgRowStrip(i));
                }
                break;
            default:
                break;
        }
    }

    /**
     * write new record to datarecord add course.
     * @param result new record
     */
    public static void addDataRecord(String[] result) {
        // result must have at least seven slots; indexes 0 to 6 are written.
        result[0] = AddCourseDlg.codeTxt.getText();
        result[1] = AddCourseDlg.nameTxt.getText();
        // Only the leading character of the semester entry is kept, so "2 - ..." gives "2",
        // matching the prefixes added in addCourseSemesterCombo. Empty combo text makes substring
        // throw.
        result[2] = AddCourseDlg.semesterCombo.getText().substring(0, 1);
        result[3] = AddCourseDlg.cmdYear.getText();
        result[4] = AddCourseDlg.lecturerTxt.getText();
        result[5] = AddCourseDlg.noteTxt.getText();
        // The same first-character cut gives the status code, matching the "code - description"
        // entries built for this combo.
        result[6] = AddCourseDlg.statusCombo.getText().substring(0, 1);
    }

    /**
     * write new record to datarecord edit course.
     * @param result new record
     */
    public static void addEditDataRecord(String[] result) {
        // Same slot layout and same first-character cuts as addDataRecord, but read from the edit
        // dialog's fields.
        result[0] = CourseEditorDlg.codeTxt.getText();
        result[1] = CourseEditorDlg.nameTxt.getText();
        result[2] = CourseEditorDlg.semesterCombo.getText().substring(0, 1);
        result[3] = CourseEditorDlg.cmdYear.getText();
        result[4] = CourseEditorDlg.lecturerTxt.getText();
        result[5] = CourseEditorDlg.noteTxt.getText();
        result[6] = CourseEditorDlg.statusCombo.getText().substring(0, 1);
    }

    /**
     * set enable.
     */
    public static void setEnable() {

        // Clearing the selection and disabling the row buttons together means those buttons start
        // disabled while no row is selected.
        CourseReserveComposite.table.deselectAll();
        CourseReserveComposite.editBtn.setEnabled(false);
        CourseReserveComposite.deleteBtn.setEnabled(false);
        CourseReserveComposite.showBtn.setEnabled(false);
    }

    /**
     * set loan rule data.
     */
    public static void setLoanRuleData() {

        String strLoanRuleData1, strLoanRuleData2;

        ArrayList loanRuleData = new ArrayList();

        // DBConnector fills the list passed in.
        DBConnector.getLoanRuleRecord(loanRuleData);

        // The prompt sits at index 0, so the rule at list position i lands at combo index i+1.
        ReserveParameterDlg.loanCombo.add("--Please Select Loan rule--");

        for (int i = 0; i < loanRuleData.size(); i++) {

            LoanRuleRecord record = (LoanRuleRecord) loanRuleData.get(i);
            strLoanRuleData1 = Integer.toString(record.getRuleid());

            strLoanRuleData2 = record.getName();
            // Entries read "id - name": rule 7 named Short gives "7 - Short".
            strLoanRuleData1 = strLoanRuleData1 + " - " + strLoanRuleData2;

            ReserveParameterDlg.loanCombo.add(strLoanRuleData1);

        }
    }


    /**
     * add course status to combo.
     * @param currentStatus current status of course.
     */
    public static void addCourseStatusComboToEditDialog(char currentStatus) {

        char[] courseStatus = CourseStatusOperator.getCodes();

        int indexToSet = -1;
        int i = 0;

        for (i = 0; i < courseStatus.length; i++) {
            String code = courseStatus[i] + " - " + CourseStatusOperator.getDescription(courseStatus[i]);
            CourseEditorDlg.statusCombo.add(code);

            // code.charAt(0) is the status character itself, so this compares the course's status
            // with each code in turn. If codes repeat, the last match wins.
            if (currentStatus == code.charAt(0)) {
                indexToSet = i;
            }
        }

        if (indexToSet != -1) {
            CourseEditorDlg.statusCombo.select(indexToSet);
        } else {
            // With no match, i equals the number of codes at this point, so the last entry is
            // selected.
            CourseEditorDlg.statusCombo.select(i - 1);
        }
    }

    /**
     * add course status to combo.
     */
    public static void addCourseStatusComboToAddDialog() {

        // No entry is selected here, unlike the edit dialog.
        char[] courseStatus = CourseStatusOperator.getCodes();

        for (int i = 0; i < courseStatus.length; i++) {
            String code = courseStatus[i] + " - " + CourseStatusOperator.getDescription(courseStatus[i]);
            AddCourseDlg.statusCombo.add(code);
        }
    }

    /**
     * refresh data.
     */
    public static void refreshData() {
        ArrayList dataCourse = new ArrayList();

        // writeTable first clears and refills the course table, and setEnable then disables the
        // row buttons to match the cleared selection.
        DBConnector.loadCourseReserve(dataCourse);
        writeTable('c', dataCourse);
        setEnable();

    }

    /**
     * add course semester to combo.
     */
    public static void addCourseSemesterCombo(Combo semesterCombo) {
        // The leading digits 1 to 4 are what addDataRecord and addEditDataRecord keep. messages
        // must already be loaded.
        semesterCombo.add("1 - " + messages.getString("SEMESTER_FIRST"));
        semesterCombo.add("2 - " + messages.getString("SEMESTER_SECOND"));
        semesterCombo.add("3 - " + messages.getString("SEMESTER_SUMMER"));
        semesterCombo.add("4 - " + messages.getString("SEMESTER_OTHER"));
    }

    /**
     * add course year to combo.
     */
    public static void addCourseYearCombo(Combo cmdYear) {
        int i;
        int startyear;
        Calendar systemDate = Calendar.getInstance(Locale.US);
        systemDate.setTime(CircSession.getSystemDate());
        // The starting year comes from CircSession.getSystemDate.
        startyear = systemDate.get(Calendar.YEAR);

        // for year range
        for (i = startyear - 1; i <= (startyear + 100); i++) {
            // Lists years from one before the session year up to 100 after it, 102 entries in all:
            // for session year Y, index 0 is Y-1 and index 1 is Y.
            cmdYear.add(String.valueOf(i));
        }
        // Selects index 1, which is the session year itself.
        cmdYear.select(1);
    }
}
