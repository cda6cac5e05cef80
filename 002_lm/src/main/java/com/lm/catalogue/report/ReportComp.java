/*
 * Builds a report tab that lists the stored report definitions matching a permission character,
 * runs the chosen one and shows its rows in a table that can be saved as a CSV file. Picking a
 * report enables the Report button, which reads the definition's query, input types, labels and
 * column-type list into fields. If the definition has input types, a SetParameterDialog collects
 * one value per type and those values replace the #-prefixed placeholders in the query.
 * queryToTable then rebuilds the columns from the labels and fills the rows, and save() writes
 * every row in the encoding chosen by the pressed Save button.
 */
package com.lm.catalogue.report;

import com.lm.LmComponent;
import com.lm.LmComponentContext;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.text.StringOperator;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ReportComp extends Composite implements LmComponent {
    /**
     * Messages are looked up in the bundle for the configured language and country, for example
     * the report label, the Select prompt and the row-number column title.
     */
    private ResourceBundle messages = ResourceBundle.getBundle("com.lm.catalogue.report.message.MessageCircReport",
                    new Locale(Config.getLanguage(), Config.getCountry()));
    protected DbParam          db;
    private Table              table;
    private TableColumn[]      tc_col;
    private LmComponentContext context        = null;
    private boolean            closed         = false;
    /**
     * Set by the UTF-8 or TIS620 button just before save() runs, and passed to String.getBytes for
     * each row written.
     */
    private String             encoding;
    private Shell              shell;
    private String             query;
    /**
     * Comma-separated input types; null means the report takes no parameters and its query is run
     * unchanged.
     */
    private String             input;
    private String             inParam;
    private String             outParam;
    /**
     * Comma-separated column type codes, one per output label, read from the OUTPUTTYPE column.
     */
    private String             sort;
    private String[]           param;

    private int                tableColumnWidth = 110;
    /**
     * Size of tc_col, so a report can show at most this many data columns beside the row-number
     * column.
     */
    private int                tableMaxColumn = 16;

    public ReportComp(Composite parent, LmComponentContext c, char perm) {
        super(parent, SWT.NONE);
        this.context = c;
        // The component installs itself as the control of its context's tab, which close() and
        // show() later use.
        context.getParentTab().setControl(this);
        shell = parent.getShell();

        createContent(perm);
    }

    private void createContent(char perm) {
        db = DbConfig.getInstance();
        setLayout(new FormLayout());

        int[] reportId = null;
        String[] reportName = null;
        int i = 0;

        DbParam db = DbConfig.getInstance();

        ResultSet rs = null;
        try {
            // The count of matching definitions sizes both arrays before the second query fills
            // them.
            rs = db.retrieveResultSet("SELECT COUNT(REPORTID) AS NUM FROM " + Config.getSchema() + ".REPORTQUERY WHERE PERMISSION = '" + perm + "'");
            while (rs.next()) {
                reportId = new int[Integer.parseInt(rs.getString("NUM"))];
                reportName = new String[Integer.parseInt(rs.getString("NUM"))];
            }

            db.releaseStatement(rs);

            rs = db.retrieveResultSet("SELECT REPORTID,EN_DESC,TH_DESC FROM " + Config.getSchema() + ".REPORTQUERY WHERE PERMISSION = '" + perm + "'");

            // Ids and names are filled in the same row order, so combo index n maps to
            // reportId[n].
            while (rs.next()) {
                reportId[i] = Integer.parseInt(rs.getString("REPORTID"));
                // Names follow the configured language; any language other than en or th leaves
                // that entry null.
                if (Config.getLanguage().equals("en")) {
                    reportName[i] = rs.getString("EN_DESC");
                } else if (Config.getLanguage().equals("th")) {
                    reportName[i] = rs.getString("TH_DESC");
                }
                i++;
            }
        } catch (SQLException e) {
            Logger.getLogger(this.getClass()).debug(e.getMessage(), e);
            // On a database error the combo is left with no items rather than failing
            // construction.
            reportId = new int[0];
            reportName = new String[0];
        } finally {
            db.releaseStatement(rs);
        }

        final Composite composite = new Composite(this, SWT.NONE);
        composite.setBackground(Config.getTheme().getBgBase());
        FormData fd_composite = new FormData();
        fd_composite.bottom = new FormAttachment(100, -57);
        fd_composite.right = new FormAttachment(100, 0);
        fd_composite.top = new FormAttachment(0, 0);
        fd_composite.left = new FormAttachment(0, 0);
        composite.setLayoutData(fd_composite);
        composite.setLayout(new FormLayout());

        table = new Table(composite, SWT.FULL_SELECTION);
        FormData formDataTable = new FormData();
        formDataTable.top = new FormAttachment(0, 40);
        formDataTable.left = new FormAttachment(0, 5);
        formDataTable.bottom = new FormAttachment(100, -5);
        formDataTable.right = new FormAttachment(100, -5);
        table.setLayoutData(formDataTable);
        table.setLayout(new FormLayout());
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        Label report = new Label(composite, SWT.NONE);
        FormData fd_report = new FormData();
        fd_report.top = new FormAttachment(0, 8);
        fd_report.left = new FormAttachment(0, 10);
        report.setLayoutData(fd_report);
        report.setText(messages.getString("Report"));

        final Combo combo = new Combo(composite, SWT.READ_ONLY);
        FormData fd_combo = new FormData();
        fd_combo.top = new FormAttachment(0, 5);
        fd_combo.left = new FormAttachment(report, 5);
        // With no items the combo has nothing to size itself by, so it is given a fixed width of
        // 200.
        if(reportName.length == 0){
            fd_combo.width = 200;
        }
        combo.setLayoutData(fd_combo);
        combo.setLayout(new FormLayout());
        combo.setItems(reportName);
        combo.setText(messages.getString("Select"));

        final Button btReport = new Button(composite, SWT.PUSH);
        btReport.setFont(Config.getTheme().getFontBold());
        FormData fd_btnReport = new FormData();
        fd_btnReport.top = new FormAttachment(0, 5);
        fd_btnReport.bottom = new FormAttachment(0, 30);
        fd_btnReport.left = new FormAttachment(combo, 5);
        btReport.setLayoutData(fd_btnReport);
        btReport.setText("Report");
        btReport.setEnabled(false);

        Group ActionGroup = new Group(this, SWT.NONE);
        FormData fData = new FormData();
        fData.bottom = new FormAttachment(100, -5);
        fData.right = new FormAttachment(100, -5);
        fData.top = new FormAttachment(composite, 0, SWT.DEFAULT);
        fData.left = new FormAttachment(0, 5);
        ActionGroup.setLayoutData(fData);
        ActionGroup.setLayout(new FormLayout());

        Button btSaveUTF8 = new Button(ActionGroup, SWT.PUSH);
        btSaveUTF8.setFont(Config.getTheme().getFontBold());
        FormData fd_btnSave = new FormData();
        fd_btnSave.bottom = new FormAttachment(100, -5);
        fd_btnSave.left = new FormAttachment(0, 5);
        fd_btnSave.width = 100;
        btSaveUTF8.setLayoutData(fd_btnSave);
        btSaveUTF8.setText("Save &UTF-8");

        Button btSaveTH = new Button(ActionGroup, SWT.PUSH);
        btSaveTH.setFont(Config.getTheme().getFontBold());
        FormData fd_btnSaveTh = new FormData();
        fd_btnSaveTh.bottom = new FormAttachment(100, -5);
        fd_btnSaveTh.left = new FormAttachment(btSaveUTF8, 5);
        fd_btnSaveTh.width = 100;
        btSaveTH.setLayoutData(fd_btnSaveTh);
        btSaveTH.setText("Save &TIS620");

        TableColumn tc_num = new TableColumn(table, SWT.NULL);
        tc_num.setWidth(40);
        tc_num.setText(messages.getString("tcNum"));

        // Column 0 is the row-number column and is kept; tc_col only holds the data columns that
        // prepareColumn rebuilds.
        tc_col = new TableColumn[tableMaxColumn];

        combo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (combo.getSelectionIndex() != -1) {
                    btReport.setEnabled(true);
                }
            }
        });

        // A final copy of the ids lets the button listener map the combo selection index to a
        // report id.
        final int[] id = reportId;

        btReport.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                DbParam db = DbConfig.getInstance();
                ResultSet rs = null;
                try {  
                    rs = db.retrieveResultSet("SELECT QUERY,INPUTTYPE,EN_INPUTPARAM,TH_INPUTPARAM,OUTPUTTYPE,EN_OUTPUTLABEL,"
                                    + "TH_OUTPUTLABEL FROM " + Config.getSchema() + ".REPORTQUERY WHERE REPORTID = " + id[combo.getSelectionIndex()]);
                    while (rs.next()) {
                        setQuery(rs.getString("QUERY"));
                        setInput(rs.getString("INPUTTYPE"));
                        // Input and output labels follow the current staff member's language,
                        // while the combo names follow the configured language.
                        if (LmSession.getCurrentStaff().getLanguage() == 'e') {
                            setInParam(rs.getString("EN_INPUTPARAM"));
                            setOutParam(rs.getString("EN_OUTPUTLABEL"));
                        } else if (LmSession.getCurrentStaff().getLanguage() == 't') {
                            setInParam(rs.getString("TH_INPUTPARAM"));
                            setOutParam(rs.getString("TH_OUTPUTLABEL"));
                        }
                        setSort(rs.getString("OUTPUTTYPE"));
                    }
                } catch (SQLException e1) {
                    Logger.getLogger(this.getClass()).debug(e1.getStackTrace(), e1);
                    // If the definition cannot be read, nothing is run.
                    return;
                } finally {
                    db.releaseStatement(rs);
                }

                String sql = null;
                if (getInput() != null) {
                    SetParameterDialog dlg = new SetParameterDialog(composite.getShell(), SWT.NONE);
                    dlg.open(getInput(), getInParam());
                    // The dialog sets its check flag only when OK is pressed with every field
                    // filled, so Cancel or closing the window skips the query.
                    if (dlg.isCheck()) {
                        setParam(dlg.getParam().clone());
                        sql = replaceParam();
                        queryToTable(sql);
                    }
                } else {
                    sql = getQuery();
                    queryToTable(sql);
                }
            }
        });

        btSaveUTF8.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                encoding = "UTF-8";
                save();                
            }
        });

        btSaveTH.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                encoding = "TIS620";
                save();                
            }
        });

        ConfigGui.setControlProperties(this);
    }

    /**
     * Placeholders are built from the input types in order and each one replaces only its first
     * remaining match, so repeated types are filled left to right. For input "d,d" and values A
     * and B, the first #d becomes A and the next #d becomes B.
     */
    private String replaceParam() {
        String[] inType = setHash(getInput()).clone();
        String[] param = getParam().clone();
        String sql = getQuery();

        // each #type placeholder is replaced by the entered value as SQL literal text
        for (int i = 0; i < inType.length; i++) {
            // quoteReplacement keeps a $ or backslash in the value from being read as a group
            // reference by replaceFirst.
            sql = sql.replaceFirst(inType[i], Matcher.quoteReplacement(toSqlLiteralText(param[i])));
        }
        return sql;
    }

    /**
     * Null becomes empty text and each single quote is doubled, so O'Neil becomes O''Neil.
     */
    private static String toSqlLiteralText(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("'", "''");
    }

    private String[] setHash(String input) {
        // Only the input string's ends are trimmed by setInput, so "d, s" yields the placeholders
        // #d and "# s".
        String[] inType = input.split(",");
        String hash = "#";

        String[] hashInput = new String[inType.length];

        for (int i = 0; i < inType.length; i++) {
            hashInput[i] = hash.concat(inType[i]);
        }

        return hashInput;
    }

    /**
     * The type list must have at least as many entries as the label list, because each data column
     * j is read with sortType[j].
     */
    private void queryToTable(String sql) {
        String[] colName = getOutParam().trim().split(",");
        String[] sortType = getSort().trim().split(",");

        // Old rows are cleared before the columns are rebuilt, so no item keeps text for columns
        // that no longer exist.
        table.removeAll();
        prepareColumn(colName, sortType);
       
        ResultSet rs = null;

        try {
            rs = db.retrieveResultSet(sql);
            TableItem ti;
            int i = 0;
            while (rs.next()) {
                ti = new TableItem(table, SWT.NULL);
                // Column 0 holds a running count starting at 1.
                ti.setText(0, String.valueOf(++i));
                for (int j = 0; j < colName.length; j++) {
                    // Columns typed m are read as doubles and formatted by toDecimalString; all
                    // others are shown as strings. Result set columns are 1-based, so data column
                    // j reads result column j + 1.
                    if (sortType[j].equals("m")) {
                        ti.setText(j + 1, StringOperator.toDecimalString(rs.getDouble(j + 1),true));
                    } else {
                        ti.setText(j + 1, rs.getString(j + 1));
                    }
                }
            }
        } catch (SQLException e1) {
            // On an SQL error any rows already added stay in the table.
            Logger.getLogger(this.getClass()).debug(e1.getStackTrace(), e1);
        } finally {
            db.releaseStatement(rs);
        }
    }

    private void prepareColumn(String[] colName, String[] sortType) {
        // Disposes every data column left by the previous report and clears its slot; already
        // disposed columns are only cleared.
        for (int i = 0; i < 16; i++) {
            if (tc_col[i] != null) {
                if (!tc_col[i].isDisposed()) {
                    tc_col[i].dispose();
                }
                tc_col[i] = null;
            }
        }

        for (int i = 0; i < colName.length; i++) {
            tc_col[i] = new TableColumn(table, SWT.NULL);
            tc_col[i].setWidth(tableColumnWidth);
            tc_col[i].setText(colName[i]);
            // Columns typed m or i are right-aligned.
            if(sortType[i].equals("m") || sortType[i].equals("i")){
                tc_col[i].setAlignment(SWT.RIGHT);
            }
        }

        // Sorting is set up with the first data column passed in; s columns are registered as text
        // and i columns as digits, and m columns get neither.
        TableSortColumn sortCol = TableSortColumn.prepareSortTable(table, tc_col[0]);

        for (int i = 0; i < sortType.length; i++) {
            if (sortType[i].equals("s")) {
                sortCol.setColumnText(tc_col[i]);
            } else if (sortType[i].equals("i")) {
                sortCol.setColumnDigit(tc_col[i]);
            }
        }
    }

    private void save() {
        // With no rows nothing happens and no dialog appears.
        if (table.getItemCount() > 0) {
            FileDialog fd = new FileDialog(shell, SWT.SAVE | SWT.SINGLE);
            fd.setFilterExtensions(new String[] { "*.csv" });
            String file = fd.open();
            if (file != null) {
                // .csv is appended only when it appears nowhere in the chosen path.
                if (file.indexOf(".csv") == -1) {
                    file = file + ".csv";
                }
                file = file.replaceAll("\\\\", "/");
                ArrayList<String> collection = new ArrayList<String>();
                int columnCount = table.getColumnCount();
                for (int i = 0; i < table.getItemCount(); i++) {
                    StringBuffer row = new StringBuffer();
                    TableItem it = table.getItem(i);
                    // Each line is the cell texts joined by commas, row number included, with no
                    // header line.
                    for (int c = 0; c < columnCount; c++) {
                        if(c > 0){
                            row.append(",");
                        }
                        row.append(it.getText(c));
                    }
                    collection.add(row.toString());
                }

                File newfile = new File(file);
                DataOutputStream dos = null;
                try {
                    if (!newfile.exists()) {
                        newfile.createNewFile();
                    }
                    // The stream is opened with append false, so an existing file is overwritten.
                    dos = new DataOutputStream(new FileOutputStream(newfile, false));
                    for (int r = 0; r < collection.size(); r++) {
                        String dataLine = collection.get(r) + "\n";
                        // An unsupported encoding name throws UnsupportedEncodingException, an
                        // IOException, so it is logged here like other write errors.
                        dos.write(dataLine.getBytes(encoding));
                    }
                } catch (IOException e1) {
                    Logger.getLogger(this.getClass()).debug(e1.getMessage() + " Can't save", e1);
                } finally {
                    // The stream is closed even after a failed write; a close error is only
                    // logged.
                    if (dos != null) {
                        try {
                            dos.close();
                        } catch (IOException e2) {
                            Logger.getLogger(this.getClass()).debug(e2.getMessage() + " Can't save", e2);
                        }
                    }
                }
            }
        }
    }

    public void dispose(){
        super.dispose();
    }
    
    @Override
    public int close() {
        // The flag is set before disposal so isClosed reports true once the tab is gone.
        closed = true;
        dispose();
        // The parent tab may already be disposed, for example when it was closed first.
        if (!context.getParentTab().isDisposed()) {
            context.getParentTab().dispose();
        }
        // Always returns 1.
        return 1;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void show() {
        // Brings this component's tab to the front of its folder and scrolls it into view.
        context.getParentTab().getParent().setSelection(context.getParentTab());
        context.getParentTab().getParent().showSelection();
    }

    @Override
    public void updatePermission(Staff user) {
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        // Only the ends of the string are trimmed; null is stored as it is.
        if (input != null) {
            this.input = input.trim();
        } else {
            this.input = input;
        }
    }

    public String getInParam() {
        return inParam;
    }

    public void setInParam(String inParam) {
        this.inParam = inParam;
    }

    public String getOutParam() {
        return outParam;
    }

    public void setOutParam(String outParam) {
        this.outParam = outParam;
    }

    public String[] getParam() {
        return param;
    }

    public void setParam(String[] param) {
        this.param = param;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
    
    public String getSort(){
        return sort;
    }

    @Override
    public boolean checkDirty() {
        return false;
    }

}
