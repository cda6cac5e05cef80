/*
 * Builds and runs a grouped SQL statistic over circulation records, then shows the counts as a
 * tree in a report dialog. showDialog calls prepareQuery to compose one WITH ... UNION statement
 * from the configured grouping (branch, row field, date unit) and filters. It runs that statement
 * and hands a background thread to a progress dialog; the thread feeds each result row into a
 * CircStatTreeItem root through findFill. For transaction type 'c' the table names are switched to
 * the OLD* tables, and for type 'a' the thread runs the current query and then the OLD* variant
 * into the same tree. The first result set is released by that thread when one is created,
 * otherwise by showDialog itself.
 */
package com.lm.circulation.statreport.impl;

import com.lm.circulation.statreport.model.CircStatTreeItem;
import com.lm.circulation.statreport.model.CircStatisticConfigRecord;
import com.lm.circulation.statreport.ui.CirculationStatisticDialog;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.ITreeFiller;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.ThreadDialog;
import com.lm.common.misc.model.ThreadProgress;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Combine all functional of statistic circulation
 */
public class CirculationStatistic {

    /**
     * Owner shell for the progress dialog, the error message and the report dialog.
     */
    private Shell parent;
    /**
     * Report settings read by both prepareQuery and showDialog: grouping flags, row field, date
     * unit, transaction type, branches, activity codes and date range.
     */
    private CircStatisticConfigRecord config;
    /**
     * Tree roots handed to CirculationStatisticDialog; showDialog adds the root item and fills it.
     */
    private ArrayList<ITreeFiller> input;
    private ResourceBundle messages;

/**
 * Constractor method.
 */
public CirculationStatistic(Shell parentShellForDialog,
                            CircStatisticConfigRecord activityConfig,
                            ResourceBundle messages) {

    this.parent = parentShellForDialog;
    this.config = activityConfig;
    this.messages = messages;

    // Starts empty; showDialog adds the root as element 0 and reads it back from there.
    this.input = new ArrayList<ITreeFiller>();
}


/**
 * Display of circulation statistic report form.
 */
public int showDialog() {

    // The query is built before the transaction type is checked, so the OLD* renaming below works
    // on the finished SQL text.
    String query = prepareQuery();
    ThreadProgress pObject = new ThreadProgress();
    Thread statisticQuery = null;

    final String[] priorityColumn;
    final CircStatTreeItem root;
    final String lastQuery;
    // True when the row field names PTNID, in which case prepareQuery also selects a PNAME column;
    // the flag is passed to every findFill call.
    final boolean flagPatronName =
        config.getRowField() != null && config.getRowField().indexOf("PTNID") != -1 ? true : false;

    // Column count of one result row: COUNTC and CIRC_TYPE always, plus one for each active
    // grouping below.
    int resultDepth = 2; //COUNT, CIRCTYPE

    if (config.isGroupByBranch()) {
        resultDepth++;
    }
    if (config.getRowField() != null && config.getRowField().length() > 0) {
        resultDepth++;
    }
    if (config.getGroupByDate() != ' ') {
        resultDepth++;
    }

    // priorityColumn is filled from the end backwards, so its order is BRANCHID, row field, FDATE,
    // CIRC_TYPE, COUNTC with absent groupings skipped; for example branch plus month grouping with
    // no row field gives [BRANCHID, FDATE, CIRC_TYPE, COUNTC].
    priorityColumn = new String[resultDepth];
    resultDepth--;

    priorityColumn[resultDepth] = "COUNTC";
    resultDepth--;

    priorityColumn[resultDepth] = "CIRC_TYPE";

    // These checks must match the ones above exactly, or resultDepth would not reach index 0 and a
    // slot would stay null.
    if (config.getGroupByDate() != ' ') {
        resultDepth--;
        priorityColumn[resultDepth] = "FDATE";
    }
    if (config.getRowField() != null && config.getRowField().length() > 0) {
        resultDepth--;
        priorityColumn[resultDepth] = config.getRowField();
    }
    if (config.isGroupByBranch()) {
        resultDepth--;
        priorityColumn[resultDepth] = "BRANCHID";
    }

    // The root is built with 3 for type 'a' and 2 for any other type, and takes its label from the
    // Dialog.total message.
    if (config.getTransactionType() == 'a') {
        input.add(new CircStatTreeItem(null, 3));
    }
    else {
        input.add(new CircStatTreeItem(null, 2));
    }

    root = (CircStatTreeItem)input.get(0);
    root.setValue(messages.getString("Dialog.total"));

    pObject.setMessage("Calculating statistic");
    pObject.setMaxProgress(100);
    pObject.setImagePath("/com/lm/resources/images");
    pObject.setImageName("globalupdateThreadAnimated");
    pObject.setDetailImageName("globalupdateThreadDetail");

    ResultSet pointer_rs = null;
    try {

        // Type 'c' reads only the OLD* tables, by renaming every CIRCDETAIL and CIRCTRAN
        // occurrence in the SQL text.
        if (config.getTransactionType() == 'c') {
            query = query.replaceAll("CIRCDETAIL", "OLDCIRCDETAIL");
            query = query.replaceAll("CIRCTRAN", "OLDCIRCTRAN");
        }

        Logger.getLogger(getClass()).debug(query);
        final ResultSet rs =
            DbConfig.getInstance().retrieveResultSet(query);
        pointer_rs = rs;

        // With no rows, no thread is created, the result set is released in finally and the method
        // returns without showing any dialog.
        if (rs.next()) {

            // The first row is consumed here and never passed to findFill; its COUNTC becomes the
            // progress maximum.
            pObject.setMaxProgress(rs.getInt("COUNTC"));

            // The query is copied into a final local so the anonymous thread can derive the OLD*
            // query from it.
            lastQuery = query;
            statisticQuery = new Thread() {

                public void run() {
                    DbParam db = DbConfig.getInstance();
                    ResultSet oRs = null;

                    try {
                        pObject.setMessage(new StringBuilder(
                                messages.getString("Dialog.ThreadPrepare"))
                                                .append("(1)").toString());

                        // Continues from the second row of the same result set; each row advances
                        // progress by one and is placed in the tree by its priorityColumn values.
                        while (rs.next()) {
                            pObject.incProgress();
                            // The fourth argument is true only when rows come from OLD* tables:
                            // here for type 'c', and in the second pass below always.
                            root.findFill(priorityColumn, rs, 0,
                                          config.getTransactionType() == 'c',
                                          flagPatronName);
                        }

                        // Type 'a' combines both sources: the current tables were read above and
                        // the OLD* tables are added to the same root now.
                        if (config.getTransactionType() == 'a') {

                            pObject.setMessage(new StringBuilder(
                                messages.getString("Dialog.ThreadComplete"))
                                                .append("1/2").toString());
                            // Keeps the "1/2" completion message on screen for three seconds
                            // before the second query starts.
                            sleep(3000);

                            String oldQuery =
                                lastQuery.replaceAll("CIRCDETAIL",
                                    "OLDCIRCDETAIL");
                            oldQuery =
                                oldQuery.replaceAll("CIRCTRAN",
                                    "OLDCIRCTRAN");

                            Logger.getLogger(getClass()).debug(oldQuery);
                            oRs = db.retrieveResultSet(oldQuery);
                            // As in the first pass, the first row only sets the progress maximum;
                            // if there is none the maximum is left as it was and the loop below
                            // does nothing.
                            if (oRs.next()) {
                                pObject.setMaxProgress(oRs.getInt("COUNTC"));
                            }

                            pObject.setMessage(new StringBuilder(
                                messages.getString("Dialog.ThreadPrepare"))
                                                   .append("(2)").toString());

                            while (oRs.next()) {
                                pObject.incProgress();
                                root.findFill(priorityColumn, oRs, 0, true,
                                              flagPatronName);
                            }

                            pObject.setMessage(new StringBuilder(
                                messages.getString("Dialog.ThreadComplete"))
                                                   .append("2/2").toString());
                            sleep(2000);
                        }

                        // Every path through run() clears the blinker, both after success and in
                        // each catch block.
                        pObject.setBlinker(null);
                    }
                    catch (SQLException e) {
                        pObject.setException(e);
                        pObject.setBlinker(null);
                    }
                    catch (Exception e) {
                        pObject.setException(e);
                        pObject.setBlinker(null);
                    }
                    finally {
                        // Both result sets are released here because this thread, not showDialog,
                        // owns rs once it exists.
                        db.releaseStatement(oRs);
                        db.releaseStatement(rs);
                    }
                }
            };

        }
    }
    catch (SQLException e) {
        // With no thread, this exception is recorded but neither the error message nor the report
        // dialog is shown.
        pObject.setException(e);
    }
    finally {
        // Releasing the result set here only when no thread exists keeps rs open for the thread
        // that still reads it.
        if (statisticQuery == null) {
            DbConfig.getInstance().releaseStatement(pointer_rs);
        }
    }

    // The thread becomes the progress object's blinker before the dialog opens on it, refreshing
    // every 200 ms.
    if (statisticQuery != null) {
        pObject.setBlinker(statisticQuery);
        ThreadDialog tDialog = new ThreadDialog(parent, false);
        tDialog.setRefreshSpeed(200);
        tDialog.open(pObject);

        // Rolls back the shared connection after the dialog closes, whether or not the thread
        // failed.
        DbConfig.getInstance().rollback();
        // An exception recorded by the thread gets a generic message and a logged stack trace
        // instead of a report.
        if (pObject.getException() != null) {
            Exception e = pObject.getException();
            String msg = "Database connection has an error, please try again.";

            Logger.getLogger(getClass()).error(msg, e);
            Messenger.error(parent, msg);
        }
        else {
            CirculationStatisticDialog dialog =
                new CirculationStatisticDialog(parent, SWT.APPLICATION_MODAL, input,
                                               messages, config);
            dialog.open();
        }
    }
    // Returns SWT.CANCEL on every path, so callers cannot tell from the result whether a report
    // was shown.
    return SWT.CANCEL;
}


/**
 * Prepare for SQL statement.
 */
private String prepareQuery() {

    // Pieces of the CIRC_STAT subquery: select list, FROM clause, WHERE clause, activity-code
    // conditions and GROUP BY list.
    StringBuffer tempTable        = new StringBuffer();
    StringBuffer tempColumn       = new StringBuffer();
    StringBuffer tempFrom         = new StringBuffer();
    StringBuffer tempWhere        = new StringBuffer();
    StringBuffer tempWhereCirctype= new StringBuffer();
    StringBuffer tempGroup        = new StringBuffer();

    // Pieces of the outer query: queryColumn for the grouped rows, countTotalColumn for the single
    // total row, orderbyColumn for the sort.
    StringBuffer query            = new StringBuffer();
    StringBuffer queryColumn      = new StringBuffer();
    StringBuffer countTotalColumn = new StringBuffer();
    StringBuffer orderbyColumn    = new StringBuffer();


    // FROM
    tempFrom.append(new StringBuilder(
        String.valueOf(Config.getSchema())).append(".CIRCDETAIL CD").toString());

    // BRANCHID
    if (config.isGroupByBranch()) {
        // Each grouping adds matching entries to all five lists, so the two halves of the UNION
        // keep the same column order.
        tempColumn.append("CD.BRANCHID");
        tempGroup.append("CD.BRANCHID");

        queryColumn.append("CS.BRANCHID");
        countTotalColumn.append("' ' AS BRANCHID");
        orderbyColumn.append("BRANCHID");
    }

    // ITEMID or PTNID or others
    if (config.getRowField() != null && config.getRowField().length() > 0) {
        // appendString adds the comma only to non-empty buffers, so no list ever starts with a
        // separator.
        appendString(tempColumn, ",");
        appendString(tempGroup, ",");

        appendString(queryColumn, ",");
        appendString(countTotalColumn, ",");
        appendString(orderbyColumn, ",");

        tempFrom.append(new StringBuilder(
            " LEFT JOIN ").append(Config.getSchema()).append(".CIRCTRAN CT")
                .toString());
        tempFrom.append(" ON CD.CIRCID = CT.CIRCID");

        // ITEMID and PTNID come straight from CIRCTRAN; any other row field is read from an ITEM
        // or PATRON join aliased SPEC.
        if (config.getRowField().equals("ITEMID") ||
            config.getRowField().equals("PTNID")) {

            tempColumn.append(new StringBuilder("CT.").
                              append(config.getRowField())
                                  .append(" AS ").append(config.getRowField())
                                      .toString());
            tempGroup.append(new StringBuilder("CT.").append(config.getRowField()).
                             toString());
        }
        else {

            // Row fields containing ITEM join the ITEM table on ITEMID; all others join PATRON on
            // PTNID.
            if (config.getRowField().indexOf("ITEM") != -1) {
                tempFrom.append(new StringBuilder(
                    " LEFT JOIN ").append(Config.getSchema()).
                                    append(".ITEM SPEC").
                                        toString());
                tempFrom.append(" ON CT.ITEMID = SPEC.ITEMID");
            }
            else {
                tempFrom.append(new StringBuilder(
                    " LEFT JOIN ").append(Config.getSchema()).
                                    append(".PATRON SPEC").
                                        toString());
                tempFrom.append(" ON CT.PTNID = SPEC.PTNID");
            }

            tempColumn.append(new StringBuilder("SPEC.").append(config.getRowField()).
                              append(" AS ").append(config.getRowField()).toString());
            tempGroup.append(new StringBuilder("SPEC.").append(config.getRowField()).
                             toString());
        }

        queryColumn.append(new StringBuilder("CS.").append(config.getRowField()).
                           toString());
        // In the total row, fields whose name contains ID get -1 and all others a blank string.
        if (config.getRowField().indexOf("ID") != -1) {
            countTotalColumn.append(new StringBuilder("-1 AS ").
                append(config.getRowField()).toString());
        }
        else {
            countTotalColumn.append(new StringBuilder("' ' AS ").
                append(config.getRowField()).toString());
        }
        orderbyColumn.append(config.getRowField());
    }

    if (config.getGroupByDate() != ' ') {
        appendString(tempColumn, ",");
        appendString(tempGroup, ",");

        appendString(queryColumn, ",");
        appendString(countTotalColumn, ",");
        appendString(orderbyColumn, ",");


        // Only 'd', 'h' and 'm' set a function name; any other non-space value leaves dateGroup
        // empty, giving a bare parenthesised date column.
        String dateGroup = "";
        switch (config.getGroupByDate()) {
            case 'd':
                dateGroup = "DAY";
                break;
            case 'h':
                dateGroup = "HOUR";
                break;
            case 'm':
                dateGroup = "MONTH";
                break;
        }

        // The subquery groups on the numeric day, hour or month of the DATE column.
        tempColumn.append(new StringBuilder(dateGroup).
                          append("(CD.\"DATE\") AS FDATE").toString());
        tempGroup.append(new StringBuilder(dateGroup).
                         append("(CD.\"DATE\")").toString());

        // Values below 10 get a leading zero, so month 3 becomes MONTH03 and month 11 becomes
        // MONTH11, letting text order follow numeric order.
        queryColumn.append(new StringBuilder(
            "(CASE WHEN FDATE < 10 THEN TRIM('").append(dateGroup).
                append("0' || CHAR(CS.FDATE))").toString());
        queryColumn.append(new StringBuilder(" ELSE TRIM('").append(dateGroup).
                           append("' || CHAR(CS.FDATE)) END) AS FDATE").
                               toString());
        countTotalColumn.append("' ' AS FDATE");
        orderbyColumn.append("FDATE");
    }

    // CIRC_TYPE and its count are appended last for every configuration, matching the last two
    // priorityColumn slots in showDialog.
    appendString(tempColumn, ",");
    appendString(tempGroup, ",");

    appendString(queryColumn, ",");
    appendString(countTotalColumn, ",");
    appendString(orderbyColumn, ",");

    tempColumn.append("CD.CIRC_TYPE,COUNT(CD.CIRC_TYPE) AS COUNTC");
    tempGroup.append("CD.CIRC_TYPE");

    queryColumn.append("CS.CIRC_TYPE,CS.COUNTC");
    // The total row counts the rows of CIRC_STAT, that is the number of grouped rows, not the sum
    // of their COUNTC values.
    countTotalColumn.append("' ' AS CIRC_TYPE, COUNT(CIRC_TYPE) AS COUNTC");
    orderbyColumn.append("CIRC_TYPE");


    // WHERE
    if (!config.getBranches().get(0).equals("???")) {
        // Only the first configured branch is used, and "???" there means no branch condition at
        // all.
        tempWhere.append(new StringBuilder("CD.BRANCHID = '").
                                    append(escapeLiteral(
                                        config.getBranches().get(0)))
                                        .append("'").toString());
    }

    // Adds " AND " only when a branch condition exists; otherwise WHERE starts with the
    // activity-code group.
    appendString(tempWhere, " AND ");

    // Each character of the activity-code string becomes one CIRC_TYPE equality; for codes "ab"
    // the result is (CD.CIRC_TYPE = 'a' OR CD.CIRC_TYPE = 'b').
    for (int i = 0; i < config.getActivityCodes().length(); i++) {
        appendString(tempWhereCirctype, " OR ");
        tempWhereCirctype.append(
            new StringBuilder("CD.CIRC_TYPE = '")
                .append(escapeLiteral(
                    String.valueOf(config.getActivityCodes().charAt(i))))
                    .append("'")
                        .toString());
    }
    tempWhere.append(
        new StringBuilder("(")
            .append(tempWhereCirctype)
                .append(")")
                    .toString());

    appendString(tempWhere, " AND ");
    // BETWEEN includes both ends, so rows dated exactly at the from or to timestamp are counted.
    tempWhere.append("CD.\"DATE\" BETWEEN '");
    tempWhere.append(DateOperator.toDateTimeString(
        config.getFromDate()));
    // The buffer is never empty here, so this always closes the first literal and opens the
    // second.
    appendString(tempWhere, "' AND '");
    tempWhere.append(
        new StringBuilder(
            String.valueOf(DateOperator.toDateTimeString(config.getToDate())))
                .append("'")
                    .toString());


    // TEMP TABLE
    tempTable.append(
        new StringBuilder("WITH CIRC_STAT AS (SELECT ")
            .append(tempColumn.toString()).toString());
    // Joins the pieces as WITH CIRC_STAT AS (SELECT ... FROM ... WHERE ... GROUP BY ...), which
    // both halves of the UNION read.
    tempTable.append(
        new StringBuilder(" FROM ").append(tempFrom.toString()).toString());
    tempTable.append(
        new StringBuilder(" WHERE ").append(tempWhere.toString()).toString());
    tempTable.append(
        new StringBuilder(
            " GROUP BY ").append(tempGroup.toString()).append(")").toString());

    // QUERY
    query.append(
        new StringBuilder(tempTable.toString()).append(" ").toString());

    // A PTNID row field adds PNAME: an empty string in the total row and first plus last name from
    // PATRON in the grouped rows.
    if (orderbyColumn.indexOf("PTNID") != -1){
        countTotalColumn.append(",'' PNAME");
        queryColumn.append(",PT.FNAME || ' ' || PT.LNAME PNAME");
    }

    // UNION combines the total row with the grouped rows and also removes duplicate rows.
    query.append(new StringBuilder("SELECT ").append(countTotalColumn).
                 append(" FROM CIRC_STAT CS UNION").toString());
    query.append(
        new StringBuilder(" SELECT ")
            .append(queryColumn.toString()).toString());
    query.append(" FROM CIRC_STAT CS");

    if (orderbyColumn.indexOf("PTNID") != -1){
        query.append(new StringBuilder(" LEFT JOIN ").append(Config.getSchema()).
                     append(".PATRON PT ON CS.PTNID = PT.PTNID").toString());
    }

    // Sorting by the grouping columns in priority order gives findFill its rows grouped the same
    // way as the tree.
    query.append(new StringBuilder(" ORDER BY ").append(orderbyColumn.toString()).
                 toString());

    return query.toString();
}


/**
 * Append string for general protocol of java string buffer.
 * Add str to buffer only if buffer is not empty.
 *
 * @param   buffer String buffer that will be appended with str.
 * @param   str String that will be added to buffer.
 */
private void appendString(StringBuffer buffer, String str) {

    // Leaves empty buffers untouched, which is how optional clauses avoid leading separators.
    if (buffer.length() > 0) {
      buffer.append(str);
    }
}


/**
 * Double single quotes so that a value stays inside its SQL string literal.
 *
 * @param   value Value to be placed between single quotes.
 * @return  Value with each single quote doubled.
 */
private static String escapeLiteral(String value) {

    // Example: a'b becomes a''b; null is returned as null.
    return value == null ? null : value.replace("'", "''");
}

}
