/*
 * Takes a snapshot of every row and column header of an SWT table when constructed, then serves
 * the rows to JasperReports one at a time. A field named "h" followed by a column number gives
 * that column's header, the same on every record. Any other field name is read as a column number
 * in the current row. next moves the cursor up from -1 through each row.
 */
package com.lm.common.report;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.eclipse.swt.widgets.Table;

public class TableJRDataSource implements JRDataSource {

    private int index = -1;                //索引

    private int colCount;                //列数

    private int rowCount;                //总行数

    private String[] tableHeader;        //表格头

    private String[][] tableModel;        //表模型

    //构造函数
    public TableJRDataSource(Table table) {
        colCount = table.getColumnCount();      //取得表的列数
        rowCount = table.getItemCount();        //取得表的行数

        //初始化表模型
        tableModel = new String[rowCount][colCount];
        tableHeader = new String[colCount];
        // Headers are read once and kept apart from the cell grid, so they can be printed on any
        // record.
        for ( int i = 0; i < colCount; i++ ) {
            tableHeader[i] = table.getColumn(i).getText();
        }

        for ( int i = 0; i < rowCount; i++ ) {
            for ( int j = 0; j < colCount; j++ ) {
                tableModel[i][j] = table.getItem(i).getText(j);    //取得一个单元
            }
        }
    }

    public Object getFieldValue(JRField jrField) throws JRException {
        String fieldName = jrField.getName();    //取得域的名称

        //以h开头的域名表示表头,后接列号
        if ( fieldName.charAt(0) == 'h' ) {
            int headerColIndex = 0;
            try {
                headerColIndex = Integer.parseInt(fieldName.substring(1));
            }
            catch ( NumberFormatException e ) {
                return null;
            }
            if ( headerColIndex < colCount ) {
                return tableHeader[headerColIndex];
            }
            return null;
        }

        int colIndex = 0;
        try {
            colIndex = Integer.parseInt(fieldName);    //分析域的名称,转为列号
        }
        catch ( NumberFormatException e ) {
            return null;
        }
        // For example, field "1" on the second record returns the text of row 1, column 1.
        if ( index < rowCount && colIndex < colCount ) {
            return tableModel[index][colIndex];        //取得单元
        }
        return null;
    }

    public boolean next() throws JRException {
        // The cursor starts at -1, so the first next call moves it to row 0; with an empty table,
        // next returns false at once.
        index++;

        if ( index < rowCount ) {
            return true;
        }
        return false;
    }
}
