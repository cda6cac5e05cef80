/*
 * Lists fine transactions that match the chosen filters and lets staff purge the checked ones into
 * the archive tables. The setters receive SWT widgets built elsewhere, and all of them must be set
 * before initialSetting runs, because it and the click handlers use the widgets directly.
 * generateButtonClick builds one SELECT over FINETRAN, left-joined to the patron, item, location
 * and bibliographic tables, and fills the table with every match checked. purgeThemButtonClick
 * reads the checked rows back from their cell text and archives each fine, its payments and its
 * unpaid balance. It lowers the patron's OWED, deletes the live rows, commits once and lists the
 * fines again. checkEnableWidgets keeps the purge button and the patron filter widgets in step
 * with the row checks and the radio options.
 */
package com.lm.management.admin.purge.purgefine;

import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.patronmanagement.data.PatronBriefData;
import com.lm.circulation.patronmanagement.impl.view.PatronSearchDialog;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.model.PatronClassRow;
import com.lm.management.admin.model.PatronClassSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class PurgeFineTabImpl {
    /**
     * Pseudo charge type shown as the first charge-type combo entry; generateButtonClick adds no
     * charge-type condition when the selected code starts with it.
     */
    private static final char CHARGE_TYPE_ALL = 'a';

    /**
     * Table column identifiers
     */
    public static final int COLUMN_FINEID = 0;

    public static final int COLUMN_LOCATION = 1;

    /**
     * Cell text here always starts with the numeric patron id before " - ", and
     * purgeThemButtonClick parses that id back out, so the display format must keep it first.
     */
    public static final int COLUMN_PATRON = 2;

    public static final int COLUMN_ITEM = 3;

    public static final int COLUMN_DATE_ASSESSED = 4;

    public static final int COLUMN_CHARGE_TYPE = 5;

    public static final int COLUMN_AMOUNT = 6;

    /**
     * This cell text is parsed with Double.parseDouble when purging and becomes the written-off
     * amount, so it must hold a plain number string.
     */
    public static final int COLUMN_UNPAID = 7;

    /**
     * Read back as an int when purging to decide whether the linked circulation record can be
     * archived.
     */
    public static final int COLUMN_CIRCID = 8;

    private ResourceBundle messages;

    private Shell shell;

    private Button purgeThemButton;

    private Table table;

    private Text txtBeforeDate;

    private Text txtLessThanAmount;

    private Combo comboChargeType;

    private Combo comboItemLocation;

    private Combo comboPtnClass;

    /**
     * The three patron radio options: all patrons, one patron class, or one patron;
     * checkEnableWidgets and generateButtonClick test them in that order.
     */
    private Button optAllPatron;

    private Button optPtnClass;

    private Button optPatron;

    private Button btnSearchPatron;

    /**
     * Expected to hold "id - name", as searchPatronButtonClick writes it, or a bare id; only the
     * part before the first " - " is parsed.
     */
    private Text txtPatron; 
    public PurgeFineTabImpl(Shell shell) {
        this.shell = shell;
    }
    
    public void setOptionPatronClass(Button optPtnClass) {
        this.optPtnClass = optPtnClass;
    }
    
    public void setOptionPatron(Button optPatron) {
        this.optPatron = optPatron;
    }

    public void setResourceBundle(ResourceBundle messages) {
        this.messages = messages;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public void setPurgeThemButton(Button purgeThemButton) {
        this.purgeThemButton = purgeThemButton;
    }

    public void setTextBeforeDate(Text txtBeforeDate) {
        this.txtBeforeDate = txtBeforeDate;
    }

    public void setTextLessThanAmount(Text txtLessThanAmount) {
        this.txtLessThanAmount = txtLessThanAmount;
    }

    public void setComboChargeType(Combo comboChargeType) {
        this.comboChargeType = comboChargeType;
    }

    public void setComboItemLocation(Combo comboItemLocation) {
        this.comboItemLocation = comboItemLocation;
    }

    public void setOptionAllPatron(Button optAllPatron) {
        this.optAllPatron = optAllPatron;
    }

    public void setComboPatronClass(Combo comboPtnClass) {
        this.comboPtnClass = comboPtnClass;
    }

    public void setSearchPatronButton(Button btnSearchPatron) {
        this.btnSearchPatron = btnSearchPatron;
    }

    public void setTextPatron(Text txtPatron) {
        this.txtPatron = txtPatron;
    }

    /**
     * Turns a one-letter charge code into its label from the resource bundle, so messages must be
     * set first. An unknown code yields the fixed text "ERROR CODE" instead of throwing, so rows
     * with unexpected codes still display.
     */
    private String mapChargeType(char chargeType) {
        switch (chargeType) {
        case CHARGE_TYPE_ALL:
            return messages.getString("PurgeFine.chargeType_all");
        case 'c':
            return messages.getString("PurgeFine.chargeType_manualCharge");
        case 'd':
            return messages.getString("PurgeFine.chargeType_damage");
        case 'l':
            return messages.getString("PurgeFine.chargeType_lost");
        case 'm':
            return messages.getString("PurgeFine.chargeType_missing");
        case 'o':
            return messages.getString("PurgeFine.chargeType_overdue");
        case 'p':
            return messages.getString("PurgeFine.chargeType_photocopy");
        case 'r':
            return messages.getString("PurgeFine.chargeType_reservation");
        case 't':
            return messages.getString("PurgeFine.chargeType_other");
        default:
            return "ERROR CODE";
        }
    }

    /**
     * Doubles each single quote so the value can sit inside a SQL string literal, e.g. a'b becomes
     * a''b.
     */
    private static String quoteLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Adds "0 - All classes" first, then one "id - name" entry per class; generateButtonClick
     * parses the number before " - " back out of the selected text.
     */
    private void fillComboPatronClass(Combo combo) {
        combo.add("0 - All classes");

        PatronClassSet ptnClassSet = CircSession.getPatronClassSet();
        PatronClassRow[] rows = ptnClassSet.getDataSet();

        for (int i = 0; i < rows.length; i++) {
            // Classes whose name is the empty string get no entry.
            if (!rows[i].getName().equals("")) {
                combo.add(String.valueOf(rows[i].getPtnClassId()) + " - "
                        + rows[i].getName());
            }
        }
    }

    /**
     * Each entry is "code - label" with the 'a' all-types entry first; generateButtonClick reads
     * back only the first character of the selected code.
     */
    private void fillComboChargeType(Combo combo) {
        combo.add(CHARGE_TYPE_ALL + " - " + mapChargeType(CHARGE_TYPE_ALL));
        combo.add("o" + " - " + mapChargeType('o'));
        combo.add("c" + " - " + mapChargeType('c'));
        combo.add("p" + " - " + mapChargeType('p'));
        combo.add("l" + " - " + mapChargeType('l'));
        combo.add("m" + " - " + mapChargeType('m'));
        combo.add("d" + " - " + mapChargeType('d'));
        combo.add("r" + " - " + mapChargeType('r'));
        combo.add("t" + " - " + mapChargeType('t'));
    }

    /**
     * Fills the three combos, clears the text fields and selects the first entry of each combo. It
     * also turns on the all-patrons option, so no patron filter applies until the user changes it.
     */
    public void initialSetting() {
        fillComboPatronClass(comboPtnClass);
        fillComboChargeType(comboChargeType);
        BranchAndLocation.fillBranchLocationToComboWidget(comboItemLocation);
        txtBeforeDate.setText("");
        txtLessThanAmount.setText("");
        txtPatron.setText("");

        comboPtnClass.select(0);
        comboChargeType.select(0);
        comboItemLocation.select(0);
        optAllPatron.setSelection(true);

        checkEnableWidgets();
    }

    /**
     * Enables purge only while at least one row is checked. The selected radio option decides
     * which of the class combo and the patron text and search button can be edited. If none of the
     * three options is selected, the enabled states stay as they were.
     */
    public void checkEnableWidgets() {
        // if no items are selected, then disable purgeThemButton
        boolean hasChecked = false;
        for (int i = 0; i < table.getItemCount(); i++) {
            if (table.getItem(i).getChecked()) {
                hasChecked = true;
                break;
            }
        }

        if (hasChecked) {
            purgeThemButton.setEnabled(true);
        } else {
            purgeThemButton.setEnabled(false);
        }

        if (optAllPatron.getSelection()) {
            comboPtnClass.setEnabled(false);
            txtPatron.setEnabled(false);
            btnSearchPatron.setEnabled(false);
        } else if (optPtnClass.getSelection()) {
            comboPtnClass.setEnabled(true);
            txtPatron.setEnabled(false);
            btnSearchPatron.setEnabled(false);
        } else if (optPatron.getSelection()) {
            comboPtnClass.setEnabled(false);
            txtPatron.setEnabled(true);
            btnSearchPatron.setEnabled(true);
        }
    }

    /**
     * Opens the calendar dialog and writes whatever string its open call returns into the
     * before-date field, replacing any earlier text.
     */
    public void calendarButtonClick() {
        LmCalendar cal = new LmCalendar(shell);
        cal.setType(4);
        cal.setDate_separator("-");
        cal.setLockFuture(true);
        cal.setTimeEnable(false);
        txtBeforeDate.setText(cal.open());
    }

    /**
     * A null result leaves the patron field unchanged; otherwise the field gets "id - name", the
     * form that generateButtonClick splits on " - ".
     */
    public void searchPatronButtonClick() {
        PatronSearchDialog ptnSearchDlg = new PatronSearchDialog(shell);
        PatronBriefData ptnBriefData = (PatronBriefData) ptnSearchDlg.open();

        if (ptnBriefData != null) {
            txtPatron.setText(ptnBriefData.getPatronID() + " - "
                    + ptnBriefData.getName());
        }
    }

    /**
     * Checks the date, then the patron, then the class, then the amount; the first failure shows a
     * message and returns before the table is cleared, so earlier results stay on screen.
     */
    public void generateButtonClick() {
        // An empty date means no date filter; any other text must pass DateOperator's validation.
        if (!txtBeforeDate.getText().equals("")
                && !DateOperator.validateDateString(txtBeforeDate.getText())) {
            Messenger.error(shell, messages
                    .getString("PurgeFine.msgBoxPlzTypeCorrectDateFormat"));
            return;
        }

        // check for any error
        int ptnIdToFilter = -1;
        if (optPatron.getSelection()) {
            try {
                // Takes the text before the first " - ", so "123 - Name" and a bare "123" both
                // give 123; empty or non-numeric text throws NumberFormatException and shows the
                // message.
                ptnIdToFilter = Integer.parseInt(txtPatron.getText().split(" - ")[0]);
            } catch (NumberFormatException e) {
                Messenger.error(shell, messages.getString("PurgeFine.msgBoxPlzTypeIntegerInPtnId"));
                return;
            }
        }

        int ptnClassIdToFilter = 0;
        if (optPtnClass.getSelection()) {
            try {
                // trim strips stray spaces around the id, e.g. "3 " from "3 - Staff" gives 3.
                ptnClassIdToFilter = Integer.parseInt(comboPtnClass.getText().split(" - ")[0].trim());
            } catch (NumberFormatException e) {
                Messenger.error(shell, "Invalid patron class");
                return;
            }
        }

        // the amount goes into the SQL text, so it must be a plain number
        double lessThanAmount = 0;
        // An empty field means no amount filter. Otherwise the parsed double is appended, so an
        // entry of "5" becomes F.UNPAID <= 5.0 in the SQL.
        if (!txtLessThanAmount.getText().equals("")) {
            try {
                lessThanAmount = Double.parseDouble(txtLessThanAmount.getText());
            } catch (NumberFormatException e) {
                Messenger.error(shell, "Invalid amount");
                return;
            }
        }

        // clear previous results
        table.removeAll();

        // Starts empty; each filter prefixes " WHERE " if it is the first and " AND " otherwise,
        // so any mix of filters gives valid syntax, e.g. a date plus charge type o gives WHERE
        // <date test> AND F.CHARGE_TYPE = 'o'.
        String sqlWhereClause = "";

        // Picks the location name column by the configured language: TH_NAME for "th", EN_NAME for
        // anything else.
        String locName = "EN_NAME";
        if (Config.getLanguage().equals("th")) {
            locName = "TH_NAME";
        }

        // Each CASE falls back to the bare id when the left join found no row, so the location,
        // patron and item columns always begin with the id, which purgeThemButtonClick relies on
        // for the patron.
        String sqlSelectClause = "SELECT F.FINEID, "
                + "CASE WHEN L." + locName
                + " IS NULL THEN RTRIM(CHAR(F.LOCID)) ELSE RTRIM(CHAR(F.LOCID)) || ' - ' || L."
                + locName
                + " END AS FULLLOCATION, "
                + "CASE WHEN P.FNAME IS NULL THEN RTRIM(CHAR(F.PTNID)) ELSE RTRIM(CHAR(F.PTNID)) || ' - ' || "
                + "P.TITLE || ' ' || P.FNAME || ' ' || P.LNAME END AS FULLPATRON, "
                + "CASE WHEN B.TITLE IS NULL THEN RTRIM(CHAR(F.ITEMID)) ELSE RTRIM(CHAR(F.ITEMID)) || ' - ' || "
                + "B.TITLE END AS FULLITEM, F.\"DATE\", F.CHARGE_TYPE, F.AMT, F.UNPAID, F.CIRCID ";

        // Left joins keep fines whose patron, item, location or bibliographic record is missing;
        // the title is reached through ITEM's BIBID, so a missing item also means no title.
        String sqlFromClause = " FROM (((" + Config.getSchema()
                + ".FINETRAN F LEFT JOIN " + Config.getSchema() + ".PATRON P ON F.PTNID = P.PTNID) "
                + "LEFT JOIN " + Config.getSchema() + ".ITEM I ON F.ITEMID = I.ITEMID) LEFT JOIN "
                + Config.getSchema() + ".LOCATION L ON " + "F.LOCID = L.LOCID) "
                + "LEFT JOIN " + Config.getSchema()
                + ".BIBBASE B ON I.BIBID = B.BIBID ";

        if (!txtBeforeDate.getText().equals("")) {
            if (sqlWhereClause.equals("")) {
                sqlWhereClause = " WHERE ";
            } else {
                sqlWhereClause += " AND ";
            }
            
            // Appending 23:59:59 makes the date test include the whole chosen day.
            sqlWhereClause += " F.\"DATE\" <= \'"
                    + quoteLiteral(txtBeforeDate.getText()) + " 23:59:59\'"
                    + " ";
        }

        if (!txtLessThanAmount.getText().equals("")) {
            if (sqlWhereClause.equals("")) {
                sqlWhereClause = " WHERE ";
            } else {
                sqlWhereClause += " AND ";
            }
            // The comparison is inclusive, so a fine whose unpaid balance equals the entered
            // amount is listed.
            sqlWhereClause += " F.UNPAID <= "
                    + lessThanAmount + " ";
        }

        // A location code of "???" means no location filter; any other code is a LIKE prefix, so
        // it matches every location id that starts with it.
        if (!comboItemLocation.getText().split(" - ")[0].equals("???")) {
            if (sqlWhereClause.equals("")) {
                sqlWhereClause = " WHERE ";
            } else {
                sqlWhereClause += " AND ";
            }
            sqlWhereClause += " F.LOCID LIKE \'"
                    + quoteLiteral(comboItemLocation.getText().split(" - ")[0])
                    + "%\' ";
        }

        // Reads the first character of the selected code; only the 'a' entry skips the filter.
        if (comboChargeType.getText().split(" - ")[0].charAt(0) != CHARGE_TYPE_ALL) {
            if (sqlWhereClause.equals("")) {
                sqlWhereClause = " WHERE ";
            } else {
                sqlWhereClause += " AND ";
            }
            sqlWhereClause += " F.CHARGE_TYPE = \'"
                    + quoteLiteral(comboChargeType.getText().split(" - ")[0]) + "\' ";
        }

        // The class test is on the joined patron row, so with this option a fine with no matching
        // patron row has a null class and is not listed.
        if (optPtnClass.getSelection()) {// if user select by patron class
            if (sqlWhereClause.equals("")) {
                sqlWhereClause = " WHERE ";
            } else {
                sqlWhereClause += " AND ";
            }
            sqlWhereClause += " P.PTNCLASSID = "
                    + ptnClassIdToFilter + " ";

        } else if (optPatron.getSelection()) {
            if (sqlWhereClause.equals("")) {
                sqlWhereClause = " WHERE ";
            } else {
                sqlWhereClause += " AND ";
            }
            sqlWhereClause += " F.PTNID = "
                    + ptnIdToFilter + " ";
        }
        // end of select SQL construction *

        String fullSql = sqlSelectClause + sqlFromClause + sqlWhereClause;

        // execute SQL
        DbParam db = DbConfig.getInstance();
        // Held outside the try so that the finally block can release the statement even when the
        // query throws.
        ResultSet rs = null;
        try {
            rs = db.retrieveResultSet(fullSql);

            while (rs.next()) {
                TableItem item = new TableItem(table, SWT.NONE);
                item.setText(COLUMN_FINEID, "" + rs.getInt("FINEID"));
                item.setText(COLUMN_LOCATION, rs.getString("FULLLOCATION"));
                item.setText(COLUMN_PATRON, rs.getString("FULLPATRON"));
                item.setText(COLUMN_ITEM, rs.getString("FULLITEM"));
                // The date column shows Timestamp.toString output, e.g. "yyyy-mm-dd hh:mm:ss.f".
                item.setText(COLUMN_DATE_ASSESSED, rs
                        .getTimestamp("DATE").toString());

                char chargeType = rs.getString("CHARGE_TYPE").charAt(0);
                item.setText(COLUMN_CHARGE_TYPE, chargeType + " - "
                        + mapChargeType(chargeType));

                // Amounts are written with Double's default string form, which
                // purgeThemButtonClick parses back with Double.parseDouble.
                item.setText(COLUMN_AMOUNT, "" + rs.getDouble("AMT"));
                item.setText(COLUMN_UNPAID, "" + rs.getDouble("UNPAID"));
                item.setText(COLUMN_CIRCID, "" + rs.getInt("CIRCID"));

                // Every listed fine starts checked, so purging right after listing targets all
                // matches unless the user unchecks some.
                item.setChecked(true);
            }

        } catch (SQLException e) {
            Messenger.error(shell, "SQLException",
                    "SQLException on select from finetran @ PurgeFineDialogImpl.goOnButtonClick()");
            Logger.getLogger(PurgeFineTabImpl.class).error(
                    "SQLException on select from finetran @ PurgeFineDialogImpl.goOnButtonClick()",
                    e);
        } finally {
            db.releaseStatement(rs);
        }
        // Called again because the table now holds either only checked rows or none, and the purge
        // button must follow that.
        checkEnableWidgets();
    }

    /**
     * Does nothing unless the user confirms. Statements for every checked row run in one
     * transaction: a single commit after the loop, or a rollback of all of them on SQLException.
     */
    public void purgeThemButtonClick() {
        int ans = Messenger.ask(shell, messages.getString("msgBoxAskForConfirmPurge"));
        if (ans != SWT.YES) {
            return;
        }

        DbParam db = DbConfig.getInstance();
        ResultSet rs = null;

        try {
            for (int i = 0; i < table.getItemCount(); i++) {
                TableItem item = table.getItem(i);
                if (item.getChecked()) {
                    // Values come from the cell text written by generateButtonClick, so changing a
                    // column's format breaks these parses.
                    double unpaid = Double.parseDouble(item
                            .getText(COLUMN_UNPAID));
                    int fineId = Integer.parseInt(item
                            .getText(COLUMN_FINEID));
                    int ptnId = Integer.parseInt(item
                            .getText(COLUMN_PATRON).split(" - ")[0]);
                    int circId = Integer.parseInt(item
                            .getText(COLUMN_CIRCID));

                    // Archives the fine with UNPAID set to 0, since the outstanding balance is
                    // recorded as a payment two statements below.
                    db
                            .updateRecord("INSERT INTO "
                                    + Config.getSchema()
                                    + ".OLDFINETRAN(FINEID,LOCID,PTNID,ITEMID,"
                                    + "CIRCID,\"DATE\",FINE,PROC_FEE,BILL_FEE,OTHER_FEE,CHARGE_TYPE,AMT,UNPAID,NOTE) "
                                    + "SELECT FINEID, LOCID, PTNID, ITEMID, CIRCID, \"DATE\", FINE, PROC_FEE, BILL_FEE, "
                                    + "OTHER_FEE, CHARGE_TYPE, AMT, 0, NOTE FROM "
                                    + Config.getSchema()
                                    + ".FINETRAN WHERE "
                                    + "FINEID = " + fineId);

                    // Copies the fine's existing payment records to the archive before they are
                    // deleted below.
                    db.updateRecord("INSERT INTO " + Config.getSchema()
                            + ".OLDFINEPAIDTRAN(FINEID,PAY_DATE,PAY_TYPE,"
                            + "AMT,STAFFID) SELECT FINEID,PAY_DATE,PAY_TYPE,AMT,STAFFID "
                            + "FROM " + Config.getSchema()
                            + ".FINEPAIDTRAN WHERE FINEID = " + fineId);

                    // Records the remaining balance as a payment of type 'u' by the current staff
                    // member at the current time, so the archive shows how the fine was closed.
                    db.updateRecord("INSERT INTO " + Config.getSchema()
                            + ".OLDFINEPAIDTRAN(FINEID,PAY_DATE,PAY_TYPE,"
                            + "AMT,STAFFID) VALUES(" + item.getText(COLUMN_FINEID)
                            + ", CURRENT_TIMESTAMP, 'u'," + unpaid + ","
                            + LmSession.getCurrentStaff().getStaffId() + ")");

                    // Lowers the patron's balance by the written-off amount, e.g. OWED 30 and
                    // unpaid 12.5 leave 17.5.
                    db.updateRecord("UPDATE " + Config.getSchema()
                            + ".PATRON SET OWED = OWED - " + unpaid
                            + " WHERE PTNID = " + ptnId);

                    // The live rows are deleted only after all copies above have been made in the
                    // same transaction.
                    db.updateRecord("DELETE FROM " + Config.getSchema()
                            + ".FINETRAN WHERE FINEID = " + fineId);

                    db.updateRecord("DELETE FROM " + Config.getSchema()
                            + ".FINEPAIDTRAN WHERE FINEID = " + fineId);

                    // delete circdetail -- but only if the bill is no longer associated with other charge
                    if (circId != -1) {
                        // Releases the result set from the previous row's count query before the
                        // variable is reused.
                        db.releaseStatement(rs);
                        rs = db.retrieveResultSet("SELECT COUNT(FINEID) FROM "
                                + Config.getSchema()
                                + ".FINETRAN WHERE CIRCID = " + circId);
                        // A COUNT query returns exactly one row, so the single next call positions
                        // on it.
                        rs.next();
                        int countFineTran = rs.getInt(1);

                        // The current fine was already deleted above, so a zero count means no
                        // remaining fine refers to this circulation record.
                        if (countFineTran <= 0) {
                            // The circulation record is archived with status 'f'.
                            db.updateRecord("INSERT INTO " + Config.getSchema()
                                    + ".OLDCIRCTRAN(CIRCID, ITEMID, PTNID, "
                                    + "RULEID, DUE, STATUS) SELECT CIRCID, ITEMID, PTNID, RULEID, DUE, 'f' FROM "
                                    + Config.getSchema()
                                    + ".CIRCTRAN WHERE CIRCID = " + circId);

                            // SELECT * needs CIRCDETAIL and OLDCIRCDETAIL to have the same columns
                            // in the same order.
                            db.updateRecord("INSERT INTO " + Config.getSchema()
                                    + ".OLDCIRCDETAIL "
                                    + "SELECT * FROM " + Config.getSchema()
                                    + ".CIRCDETAIL WHERE CIRCID = " + circId);

                            db.updateRecord("DELETE FROM " + Config.getSchema()
                                    + ".CIRCTRAN WHERE CIRCID = " + circId);

                            db.updateRecord("DELETE FROM " + Config.getSchema()
                                    + ".CIRCDETAIL WHERE CIRCID = " + circId);
                        }
                    }
                }
            }// end loop

            // One commit covers every checked row, so a purge either finishes for all of them or,
            // after a rollback, for none.
            db.commit();
        } catch (SQLException e) {
            Messenger.error(shell, "SQLException",
                    "SQLException on PurgeFineDialogImpl.purgeThemButtonClick()");
            Logger log = Logger.getLogger(PurgeFineTabImpl.class);
            log
                    .error(
                            "SQLException on PurgeFineDialogImpl.purgeThemButtonClick()",
                            e);
            // The rollback undoes every row handled in this click, and the return skips the
            // success message and the refresh.
            db.rollback();
            return;
        } finally {
            db.releaseStatement(rs);
        }// end of SQLException handler

        // After success the list is rebuilt with the same filters, so the purged fines no longer
        // appear.
        Messenger.info(shell, messages.getString("msgBoxPurgeComplete"));

        // refresh table
        generateButtonClick();
    }

}
