/*
 * Adapts a CircNoticeRecord to the generic row interface, converting between the record and a
 * four-column string array whose first entry is the message code as decimal text. The row key is
 * that code as a string, kept in step by setMsgCode, setAllField and clone.
 */
package com.lm.management.admin.model;

import com.lm.LMSize;
import com.lm.common.dboperator.bean.CircNoticeRecord;

public class CircNoticeRow extends AMasterRow {

    public CircNoticeRow() {
        columnCount = LMSize.CIRCNOTICE_COLUMN_COUNT;
        record = new CircNoticeRecord();
    }

    public void setAllField(String arg[]) {
        // An array with too few entries is ignored silently; otherwise entry 0 goes through
        // Integer.parseInt, which throws NumberFormatException for non-numeric text.
        if (arg.length < columnCount) {
            return;
        } else {
            ((CircNoticeRecord) record).setMsgCode(Integer.parseInt(arg[0]));
            ((CircNoticeRecord) record).setDescription(arg[1]);
            ((CircNoticeRecord) record).setEn_Msg(arg[2]);
            ((CircNoticeRecord) record).setTh_Msg(arg[3]);
            // The key is rebuilt from the parsed int, so an entry of "0105" becomes code 105 with
            // key "105", and lookups must use "105".
            setKey(Integer.toString(((CircNoticeRecord) record).getMsgCode()));
            return;
        }
    }

    public String[] getAllField() {
        String temp[] = new String[columnCount];
        temp[0] = (new StringBuilder()).append(((CircNoticeRecord) record).getMsgCode()).toString();
        temp[1] = ((CircNoticeRecord) record).getDescription();
        temp[2] = ((CircNoticeRecord) record).getEn_Msg();
        temp[3] = ((CircNoticeRecord) record).getTh_Msg();
        return temp;
    }

    public int getMsgCode() {
        return ((CircNoticeRecord) record).getMsgCode();
    }

    public void setMsgCode(int msgCode) {
        ((CircNoticeRecord) record).setMsgCode(msgCode);
        setKey(Integer.toString(msgCode));
    }

    public String getDescription() {
        return ((CircNoticeRecord) record).getDescription();
    }

    public void setDescription(String description) {
        ((CircNoticeRecord) record).setDescription(description);
    }

    public String getEn_Msg() {
        return ((CircNoticeRecord) record).getEn_Msg();
    }

    public void setEn_Msg(String en_Msg) {
        ((CircNoticeRecord) record).setEn_Msg(en_Msg);
    }

    public String getTh_Msg() {
        return ((CircNoticeRecord) record).getTh_Msg();
    }

    public void setTh_Msg(String th_Msg) {
        ((CircNoticeRecord) record).setTh_Msg(th_Msg);
    }

    /**
     * Copies through CircNoticeRecord.clone instead of super.clone and keeps the action code,
     * which gives saveToDB a separate row for its snapshot.
     */
    public CircNoticeRow clone() {
        CircNoticeRow row = new CircNoticeRow();
        row.setOrdinaryRecord(((CircNoticeRecord) record).clone());
        row.setKey(Integer.toString(row.getMsgCode()));
        row.setKindActionPerform(kindAction);
        return row;
    }

    public CircNoticeRecord getOrdinaryRecord() {
        return (CircNoticeRecord) record;
    }
}
