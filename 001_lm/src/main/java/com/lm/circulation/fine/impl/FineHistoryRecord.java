/*
 * Adapts a fine record into a four-column table row: the constructor copies the given record's
 * fields through set, and getValue turns each column index into display text: id, charge-type
 * description, total amount and unpaid amount.
 */
package com.lm.circulation.fine.impl;

import com.lm.circulation.common.code.CodeFineTran;
import com.lm.circulation.common.model.FineRecord;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.StringOperator;

public class FineHistoryRecord extends FineRecord implements ITableFiller {


    /**
     * 构造函数
     *
     * @param record 罚金项
     */
    public FineHistoryRecord(FineRecord record) {
        set(record);
    }


    @Override
    public int getMaxColumn() {
        // Must stay equal to the number of cases handled in getValue (0 to 3).
        return 4;
    }

    @Override
    public String getValue(int column) {
        switch (column) {
            //罚金ID
            case 0:
                return String.valueOf(getFineid());
            //罚金类型
            case 1:
                return CodeFineTran.getChargeTypeDescription(getCharge_type());
            //罚金总额
            case 2:
                return StringOperator.toDecimalString(getAmt(), true);
            //待付金额
            case 3:
                return StringOperator.toDecimalString(getUnpaid(), true);
            default:
                // Any column outside 0–3, including negatives, yields an empty cell rather than an
                // error.
                return "";
        }
    }
}
