/*
 * Takes a snapshot of an SWT table's cells and column header texts, then serves its rows to
 * JasperReports, matching each field name against the header text instead of a position. next
 * moves the cursor up from -1. getFieldValue scans the headers from left to right for the current
 * row.
 */
package com.lm.common.report;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.eclipse.swt.widgets.Table;

public class TableWithNameJRDataSource implements JRDataSource {
    
    private int index = -1;                //索引

    private int colCount;                //列数

    private int rowCount;                //总行数

    private String[][] tableModel;        //表模型

    private String[] colName;
    
    //构造函数
    public TableWithNameJRDataSource(Table table) {
        colCount = table.getColumnCount();    //取得表的列数
        rowCount = table.getItemCount();    //取得表的行数

        //初始化表模型
        tableModel = new String[rowCount][colCount];
        colName = new String[colCount];
        for ( int i = 0; i < rowCount; i ++ ) {
            for ( int j = 0;j < colCount; j ++ ) {
                tableModel[i][j] = table.getItem(i).getText(j);    //取得一个单元
                // Header names are written inside the row loop, once for each row. With zero rows
                // they stay null, but getFieldValue never reads them then, because next returns
                // false straight away.
                colName[j] = table.getColumn(j).getText();
            }
        }
    }

    
    public Object getFieldValue(JRField jrField) throws JRException {
        String fieldName = jrField.getName();    //取得域的名称

        if ( index < rowCount ) {
            for ( int j = 0; j < colName.length; j ++ ) {
                // The first matching header wins, so a later column with the same header text is
                // never returned. A name that matches no header gives null.
                if ( colName[j].equals(fieldName) ) {
                    return tableModel[index][j];    //取得单元
                }
            }
        } else
            return null;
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
