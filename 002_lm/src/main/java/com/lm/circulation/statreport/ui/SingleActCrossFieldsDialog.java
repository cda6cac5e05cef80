/*
 * An SWT dialog that cross-tabulates circulation transactions, counting them per pair of values
 * taken from one field as rows and another as columns. The embedded configuration composite holds
 * the settings record, and its Show button drives showResult, which builds SQL, runs it, fills the
 * shared StringTableInfo, then rebuilds the virtual table's columns and rows. The table, the Save
 * action and the Print action all read the same data list. Save writes that list to a CSV file,
 * and Print feeds the on-screen table into a report template.
 */
package com.lm.circulation.statreport.ui;

import com.lm.circulation.statreport.model.CircStatisticConfigRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.FileOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.model.StringTableInfo;
import com.lm.common.misc.model.StringTableItem;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.common.report.ReportBuilder;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class SingleActCrossFieldsDialog
    extends Dialog {

  protected Shell shlConfig;
  private Table table;
  /**
   * This is the same list object that tableInfo owns. The table's set-data listener, showResult
   * and the Save action all read and clear this one list.
   */
  private ArrayList<ITableFiller> list;
  private ResourceBundle messages;
  /**
   * Taken from the composite once, in createContents. prepareQuery and the column headers read it
   * each time Show is pressed.
   */
  private CircStatisticConfigRecord activityConfig;
  private StringTableInfo tableInfo;
  private TableSortColumn sorter;

  /**
   * Create the dialog.
   */
  public SingleActCrossFieldsDialog(Shell parent, int style) {
    super(parent, style);
    setText("SWT Dialog");
    // The message bundle follows the configured language and country and is handed to the
    // configuration composite.
    messages = ResourceBundle.getBundle("com.lm.circulation.statreport.message.StatReportLang",
        new Locale(Config.getLanguage(), Config.getCountry()));
    tableInfo = new StringTableInfo("KEY_COLUMN");
    list = tableInfo.getDataList();
  }

  /**
   * Open the dialog.
   */
  public void open() {
    // Blocks in the SWT event loop until the shell is disposed, either by the Close button or by
    // the window being closed.
    createContents();
    shlConfig.open();
    shlConfig.layout();
    Display display = getParent().getDisplay();
    while (!shlConfig.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
  }

  /**
   * Create contents of the dialog.
   */
  private void createContents() {
    shlConfig = new Shell(getParent(), getStyle());
    shlConfig.setSize(893, 610);
    shlConfig.setText("Cross");
    shlConfig.setLayout(new FormLayout());

    final SingleActCrossFieldsComposite configComposite = new SingleActCrossFieldsComposite(
        shlConfig, SWT.NONE, messages);
    configComposite.addShowButtonListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        showResult();
      }
    });
    FormData fd_aconfigComposite = new FormData();
    fd_aconfigComposite.top = new FormAttachment(0, 5);
    fd_aconfigComposite.left = new FormAttachment(0, 5);
    fd_aconfigComposite.right = new FormAttachment(100, -5);
    configComposite.setLayoutData(fd_aconfigComposite);

    // The composite is created first so that its configuration record can be captured here, before
    // any query is built.
    activityConfig = configComposite.getActivityConfig();

    table = new Table(shlConfig, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
    fd_aconfigComposite.bottom = new FormAttachment(table, -6);
    FormData fd_table = new FormData();
    // The table's top sits at a fixed 181 pixels, and the composite's bottom is attached 6 pixels
    // above the table.
    fd_table.top = new FormAttachment(0, 181);
    fd_table.left = new FormAttachment(0, 5);
    fd_table.right = new FormAttachment(100, -5);
    table.setLayoutData(fd_table);
    table.setHeaderVisible(true);
    table.setLinesVisible(true);

    final Button btnCancel = new Button(shlConfig, SWT.NONE);
    fd_table.bottom = new FormAttachment(btnCancel, -5);
    btnCancel.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        shlConfig.close();
      }
    });
    FormData fd_btnCancel = new FormData();
    fd_btnCancel.right = new FormAttachment(100, -5);
    fd_btnCancel.top = new FormAttachment(0, 549);
    btnCancel.setLayoutData(fd_btnCancel);
    btnCancel.setText("&Close");

    final Button btnPrint = new Button(shlConfig, SWT.NONE);
    btnPrint.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        ReportBuilder rptBuilder = new ReportBuilder();
        // The template path is relative to the working directory. The report is generated from the
        // table's current contents, so it reflects the last Show.
        rptBuilder.setJasperFile("./reporttemplate/circulation/Circulation transaction.jrxml");
        rptBuilder.generateJPReport(table);
        rptBuilder.showReportDlg(shlConfig);
      }
    });
    FormData fd_btnPrint = new FormData();
    fd_btnPrint.top = new FormAttachment(table, 5);
    fd_btnPrint.right = new FormAttachment(btnCancel, -5);
    btnPrint.setLayoutData(fd_btnPrint);
    btnPrint.setText("Print");

    final Button btnSave = new Button(shlConfig, SWT.NONE);
    btnSave.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        FileDialog fileDialog = new FileDialog(shlConfig, SWT.SAVE);
        fileDialog.setFilterNames(new String[] {
            "Comma separated value files", "All files (*.*)"
        });
        fileDialog.setFilterExtensions(new String[] {
            "*.csv", "*.*"
        }); // Windows wild cards
        fileDialog.setText("Choose file to save");
        // open returns null when the user cancels, and in that case nothing is written.
        String filename = fileDialog.open();
        if (filename != null) {
          // Headers come from the live column texts, so after a Show they carry the code
          // descriptions and the corner label.
          String[] header = new String[table.getColumnCount()];
          for (int i = 0; i < header.length; i++) {
            header[i] = table.getColumn(i).getText();
          }
          File file = new File(filename);
          if (!file.exists()) {
            try {
              file.createNewFile();
            }
            catch (IOException e1) {
              e1.printStackTrace();
              Messenger.error(shlConfig, "Cannot create file : " + filename);
              return;
            }
          }

          boolean success = FileOperator.writeToFile(list, header, file, false);
          if (success)
            Logger.getLogger(getClass())
                .debug(new StringBuilder("Write table to file : ").append(filename).toString());
        }
      }
    });
    FormData fd_btnSave = new FormData();
    fd_btnSave.top = new FormAttachment(table, 5);
    fd_btnSave.right = new FormAttachment(btnPrint, -5);
    btnSave.setLayoutData(fd_btnSave);
    btnSave.setText("Save");

    createTableColumn();
    TableOperator.addListenerSetData(table, list);
    sorter = TableSortColumn.prepareSortTable(table, 0);
    sorter.setColumnText(0);
  }

  // for key column
  private void createTableColumn() {
    TableColumn[] tcs = table.getColumns();
    for (int i = 0; i < tcs.length; i++)
      tcs[i].dispose();
    for (int i = 0; i < tableInfo.getColumnCount(); i++) {
      TableColumn column = new TableColumn(table, SWT.NONE);
      if (i == 0)
        column.setWidth(85);
      else
        column.setWidth(70);
      column.setText(tableInfo.getColumnHeader(i));
    }
  }

  /**
   * The order matters here: data must exist before prepareTableColumn can label columns from
   * tableInfo's headers. Setting the item count to 0 and then to the list size makes the virtual
   * table drop its cached items and ask the listener for each row again. Sorting uses column 0,
   * which prepareTableColumn always creates.
   */
  private void showResult() {
    tableInfo.clearInfo();
    list.clear();
    prepareData(prepareQuery());
    prepareTableColumn();
    table.setItemCount(0);
    table.setItemCount(list.size());
    sorter.sort(table.getColumn(0), 1);
  }

  /**
   * Each result row supplies a row code, a column code and a count. A null or empty code, or one
   * that begins with a space, becomes a single space, and any other code is trimmed. Row codes are
   * turned into labels here, for example code A1 with description Adult becomes 'A1'-Adult. Column
   * codes stay raw until the headers are built. Only SQLException is caught, and the finally block
   * releases the result set on both the success path and the error path.
   */
  private void prepareData(String sql) {
    DbParam db = DbConfig.getInstance();
    ResultSet rs = null;
    try {
      rs = db.retrieveResultSet(sql);
      while (rs.next()) {
        String row = rs.getString("D_ROW");
        if (row == null || row.length() == 0 || row.charAt(0) == ' ')
          row = " ";
        else
          row = row.trim();
        row = codeDescription(activityConfig.getRowField(), row, true);
        StringTableItem rowItem = tableInfo.findRow(row);
        String col = rs.getString("D_COL");
        if (col == null || col.length() == 0 || col.charAt(0) == ' ')
          col = " ";
        else
          col = col.trim();
        int index = tableInfo.findColumn(col);
        rowItem.setValue(index, rs.getString("D_COUNT"));
      }
      // Runs once, after every count has been placed, passing "0" to fillLastColumn.
      tableInfo.fillLastColumn("0");
    }
    catch (SQLException e) {
      Logger.getLogger(getClass()).error(sql, e);
    }
    finally {
      db.releaseStatement(rs);
    }
  }

  /**
   * Column 0 is a corner header joining the two field names with a backslash, for example
   * PTNCLASSID\ITEMCLASSID. The loop starts at 1 because tableInfo's column 0 is the row key. pack
   * resizes each column to its text, so the 90-pixel width is only a starting value.
   */
  private void prepareTableColumn() {
    TableColumn[] tcs = table.getColumns();
    for (int i = 0; i < tcs.length; i++)
      tcs[i].dispose();
    TableColumn cornerColumn = new TableColumn(table, SWT.NONE);
    cornerColumn.setWidth(100);
    cornerColumn.setText(new StringBuilder(String.valueOf(activityConfig.getRowField())).append("\\")
        .append(activityConfig.getColumnField()).toString());
    for (int i = 1; i < tableInfo.getColumnCount(); i++) {
      String codeDescription = codeDescription(activityConfig.getColumnField(),
          tableInfo.getColumnHeader(i), false);
      System.out.println(codeDescription);
      TableColumn column = new TableColumn(table, SWT.NONE);
      column.setWidth(90);
      column.setText(codeDescription);
      column.pack();
    }
  }

  /**
   * The base query selects the column field as D_COL and the row field as D_ROW. It reads from the
   * NEW detail and transaction tables, joined to item, bibliographic and patron tables, and
   * filters by circulation type, an optional branch and a date range. Afterwards, the transaction
   * type rewrites the table names and adds a count.
   */
  private String prepareQuery() {
    // Append the select clause
    StringBuffer select = new StringBuffer();
    String col = findAliasName(activityConfig.getColumnField());
    String row = findAliasName(activityConfig.getRowField());
    select.append(new StringBuilder("SELECT ").append(col).append(" D_COL,").append(row)
        .append(" D_ROW ").toString());
    // Append the from clause
    StringBuffer from = new StringBuffer();
    from.append(new StringBuilder("FROM ").append(Config.getSchema()).append(".NEWCIRCDETAIL CD ")
        .toString());
    from.append(new StringBuilder("JOIN ").append(Config.getSchema())
        .append(".NEWCIRCTRAN CT ON CD.CIRCID = CT.CIRCID ").toString());
    from.append(new StringBuilder("JOIN ").append(Config.getSchema())
        .append(".ITEM IT ON CT.ITEMID = IT.ITEMID ").toString());
    from.append(new StringBuilder("JOIN ").append(Config.getSchema())
        .append(".BIBBASE BB ON IT.BIBID = BB.BIBID ").toString());
    from.append(new StringBuilder("JOIN ").append(Config.getSchema())
        .append(".PATRON PT ON CT.PTNID = PT.PTNID ").toString());

    // Where
    StringBuffer where = new StringBuffer();
    where.append(new StringBuilder("WHERE CD.CIRC_TYPE = '")
        .append(activityConfig.getActivityCodes()).append("' ").toString());
    // Only the first configured branch is used, and the value "???" omits the branch condition.
    String branch = activityConfig.getBranches().get(0);
    if (!branch.equals("???")) {
      where.append(new StringBuilder("AND CD.BRANCHID = '").append(branch).append("' ").toString());
    }
    where.append(new StringBuilder("AND CD.DATE BETWEEN '")
        .append(DateOperator.toDateTimeString(activityConfig.getFromDate())).append("' AND '")
        .append(DateOperator.toDateTimeString(activityConfig.getToDate())).append("' ").toString());

    String sql = select.toString() + from.toString() + where.toString();
    switch (activityConfig.getTransactionType()) {
        // Type 'a' removes "NEW" to use the CIRCDETAIL and CIRCTRAN tables and unions those rows
        // with the OLD tables inside a WITH block. The outer select then counts rows per D_COL and
        // D_ROW pair.
        case 'a':
          sql = new StringBuilder("WITH ALLCIRC AS (")
              .append(sql.replaceAll("NEW", "")).append(" UNION ALL ")
              .append(sql.replaceAll("NEW", "OLD")).append(")").toString();
          sql = new StringBuilder(sql).append(
              " SELECT D_COL, D_ROW, COUNT(D_COL) D_COUNT FROM ALLCIRC GROUP BY D_COL,D_ROW")
              .toString();
          break;
        // Type 'c' switches to the OLD tables. replaceFirst hits the D_ROW alias in the select
        // clause, for example producing SELECT IT.ITEMCLASSID D_COL,PT.PTNCLASSID
        // D_ROW,COUNT(IT.ITEMCLASSID) D_COUNT, and then groups by the two qualified columns.
        case 'c':
          sql = sql.replaceAll("NEW", "OLD").replaceFirst("D_ROW",
              new StringBuilder("D_ROW,COUNT(").append(col).append(") D_COUNT").toString());
          sql = new StringBuilder(sql).append(" GROUP BY ").append(col).append(",").append(row)
              .toString();
          break;
        // Type 'i' follows the same pattern as 'c', but it removes "NEW" and so queries the
        // CIRCDETAIL and CIRCTRAN tables.
        case 'i':
          sql = sql.replaceAll("NEW", "").replaceFirst("D_ROW",
              new StringBuilder("D_ROW,COUNT(").append(col).append(") D_COUNT").toString());
          sql = new StringBuilder(sql).append(" GROUP BY ").append(col).append(",").append(row)
              .toString();
          break;
    }
    return sql + " ORDER BY D_COL, D_ROW";
  }

  /**
   * Looks up a description for the six supported fields, using 'i' for the item fields and 'p' for
   * the patron fields. When front is true the code comes first, for example 'A1'-Adult, which is
   * used for row labels. When it is false the result is Adult(A1), which is used for column
   * headers. A field outside the six, or a missing record, gives 'A1'-Unknown or Unknown(A1).
   * field must not be null because equals is called on it.
   */
  private String codeDescription(String field, String code, boolean front) {
    RecFieldCodeRecord codeRecord = null;
    if (field.equals("ITEMCLASSID")) {
      codeRecord = SearchRecField.getInstance().getRecFieldCodeRecord('i', field, code);
    }
    else if (field.equals("ITEM_CODE")) {
      codeRecord = SearchRecField.getInstance().getRecFieldCodeRecord('i', field, code);
    }
    else if (field.equals("PTNCLASSID")) {
      codeRecord = SearchRecField.getInstance().getRecFieldCodeRecord('p', field, code);
    }
    else if (field.equals("DEPT")) {
      codeRecord = SearchRecField.getInstance().getRecFieldCodeRecord('p', field, code);
    }
    else if (field.equals("PTN_CODE")) {
      codeRecord = SearchRecField.getInstance().getRecFieldCodeRecord('p', field, code);
    }
    else if (field.equals("PTN_CODE2")) {
      codeRecord = SearchRecField.getInstance().getRecFieldCodeRecord('p', field, code);
    }
    if (codeRecord != null) {
      if (front)
        return new StringBuilder("'").append(code).append("'-")
            .append(codeRecord.getDefaultDesc()).toString();
      else
        return new StringBuilder(String.valueOf(codeRecord.getDefaultDesc())).append("(").append(code)
            .append(")").toString();
    }
    else {
      if (front)
        return new StringBuilder("'").append(code).append("'-").append("Unknown").toString();
      else
        return new StringBuilder("Unknown(").append(code).append(")").toString();
    }
  }

  /**
   * Maps a field to its table-qualified column: IT for item fields and PT for patron fields,
   * matching the join aliases in prepareQuery. Any other field yields an empty string.
   */
  private String findAliasName(String field) {
    if (field.equals("ITEMCLASSID"))
      return "IT.ITEMCLASSID";
    else if (field.equals("ITEM_CODE"))
      return "IT.ITEM_CODE";
    else if (field.equals("PTNCLASSID"))
      return "PT.PTNCLASSID";
    else if (field.equals("DEPT"))
      return "PT.DEPT";
    else if (field.equals("PTN_CODE"))
      return "PT.PTN_CODE";
    else if (field.equals("PTN_CODE2"))
      return "PT.PTN_CODE2";
    else
      return "";
  }
}
