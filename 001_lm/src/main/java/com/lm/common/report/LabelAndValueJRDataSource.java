/*
 * Holds two parallel string arrays, labels and values, copied when constructed, and gives
 * JasperReports one record per label. On each record the field "label" gives the label and "value"
 * gives the matching value. next moves the cursor up from -1 until it passes the label count.
 */
package com.lm.common.report;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class LabelAndValueJRDataSource implements JRDataSource {
    
    private int index = -1;                    //索引

    private int fieldCount;                    //每个表格行的域的总数
   
    private String[] dataOfLabel;            //标签数据,只有一行

    private String[] dataOfValue;            //值，只有一行
      
    public LabelAndValueJRDataSource(String[] labelList,String[] valueList) {
        // The record count comes from labelList alone. valueList must be at least as long, or the
        // copy loop throws ArrayIndexOutOfBoundsException.
        fieldCount=labelList.length;
        dataOfLabel=new String[fieldCount];
        for (int i = 0; i < fieldCount; i++) {
            dataOfLabel[i] = labelList[i];
        }
        dataOfValue=new String[fieldCount];
        for (int i = 0; i < fieldCount; i++) {
            dataOfValue[i] = valueList[i];
        }
    }
    
    public Object getFieldValue(JRField jrField) throws JRException {
        String fieldName = jrField.getName();    //取得域的名称
        // Any field name other than "label" or "value" gives null.
        if(fieldName.equals("label")){
            return dataOfLabel[index];            
        }else if(fieldName.equals("value")){
            return dataOfValue[index];
        }
        return null;
    }

    public boolean next() throws JRException {
        index ++;
        if ( index < fieldCount ) {
            return true;
        }
        return false;
    }

}
