/*
 * Copies the text of each checked row of an SWT table into a string grid when constructed, then
 * serves that grid to JasperReports one row at a time, reading each field name as a column number.
 * The constructor counts the table, filters it and takes the snapshot. next moves a cursor that
 * starts before the first row, and getFieldValue reads the cell in the current row. Unchecked rows
 * never reach the report.
 */
package com.lm.common.report;

import java.util.ArrayList;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class CheckTableJRDataSource implements JRDataSource {
    
    /**
     * Cursor into tableModel; -1 means next has not been called yet.
     */
    private int index = -1;                //索引

    private int colCount;                //列数

    private int rowCount;                //总行数

    private String[][] tableModel;        //表模型

    //构造函数
    public CheckTableJRDataSource(Table table) {
        colCount = table.getColumnCount();    //取得表的列数
        rowCount = table.getItemCount();    //取得表的行数

        ArrayList list = new ArrayList();

        for ( int i = 0; i < rowCount; i ++ ) {
            TableItem temp = table.getItem(i);    //取得表的一行

            // Only checked items are kept, so a table of 5 rows with rows 1 and 3 checked gives a
            // model of 2 rows.
            if ( temp.getChecked() ) {
                String[] oneRow = new String[colCount];

                for ( int j = 0;j < colCount; j ++ ) {
                    oneRow[j] = temp.getText(j);    //取得一个单元
                }
                list.add(oneRow);
            }
        }
        //初始化表模型
        tableModel = new String[list.size()][colCount];

        for ( int i = 0; i < list.size(); i ++ ) {
            tableModel[i] = (String[])list.get(i);
        }
        // rowCount is reset to the number of kept rows, so next stops after the last checked row,
        // not after the table's full item count.
        rowCount = list.size();
    }

    
    public Object getFieldValue(JRField jrField) throws JRException {
        String fieldName = jrField.getName();    //取得域的名称
        int colIndex = 0;
        try {
            // A field named "2" reads the third column; a name that is not a number gives null
            // instead of an error.
            colIndex = Integer.parseInt(fieldName);    //分析域的名称,转为列号
        }
        catch ( NumberFormatException e ) {
            return null;
        }
        // This guards against column numbers past the table's width and against reads after the
        // last row. It relies on next having been called first.
        if ( index < rowCount && colIndex < colCount ) {
            return tableModel[index][colIndex];    //取得单元
        }
        return null;

    }

    
    public boolean next() throws JRException {
        index ++;

        if ( index < rowCount ) {

            return true;

        }
        return false;
    }

}
