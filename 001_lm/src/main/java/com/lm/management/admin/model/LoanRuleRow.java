/*
 * LoanRuleRow wraps a LoanRuleRecord, held in the inherited record field, and converts it to and
 * from a flat array of strings with one entry per column. setAllField and getAllField share one
 * fixed column order. setAllField parses each string into the record's int, char, double or String
 * field and then derives the row key from the rule id, and getAllField formats the fields back in
 * the same order. The typed getters and setters delegate to the record, and among the setters only
 * setRuleid also updates the key. clone builds a fresh row from a clone of the record and copies
 * the action kind.
 */
package com.lm.management.admin.model;

import com.lm.LMSize;
import com.lm.common.dboperator.bean.LoanRuleRecord;
import com.lm.common.lmoperator.text.StringOperator;

/**
 * The row relies on the inherited columnCount, record, kindAction, setKey, setOrdinaryRecord and
 * setKindActionPerform from AMasterRow. Every accessor casts record to LoanRuleRecord, so record
 * must hold one; any other type stored there makes those casts throw ClassCastException.
 */
public class LoanRuleRow extends AMasterRow
{
    public LoanRuleRow()
    {
        // setAllField reads indexes 0 to 45 and getAllField writes indexes 0 to 45 into an array
        // of this size, so the constant must be at least 46. If it is smaller, getAllField fails
        // with ArrayIndexOutOfBoundsException.
        columnCount  = LMSize.LOANRULE_COLUMN_COUNT;
        // The getters can be used before setAllField runs because this record is never null. The
        // constructor does not call setKey, so the key keeps the default set by AMasterRow until
        // an id is assigned.
        record       = new LoanRuleRecord();
    }

    @Override
    public void setAllField(String[] arg)
    {
        // A short array is ignored without any signal, and the record and key keep their old
        // values, while entries past index 45 in a longer array are ignored. Parsing is not
        // guarded: non-numeric text in an int or double column throws NumberFormatException, and
        // an empty string in a char column throws StringIndexOutOfBoundsException. Because fields
        // are assigned in order, a failure part way through leaves the earlier fields updated but
        // the key unchanged. Char columns keep only the first character, so both "Y" and "Yes"
        // store 'Y'.
        if(arg.length < columnCount) return;
        ((LoanRuleRecord) record).setRuleid(Integer.parseInt(arg[0]));
        ((LoanRuleRecord) record).setName(arg[1]);
        ((LoanRuleRecord) record).setType(arg[2].charAt(0));
        ((LoanRuleRecord) record).setRegular_len(Integer.parseInt(arg[3]));
        ((LoanRuleRecord) record).setRenew_len(Integer.parseInt(arg[4]));
        ((LoanRuleRecord) record).setRecall_len(Integer.parseInt(arg[5]));
        ((LoanRuleRecord) record).setBefore_renew(Integer.parseInt(arg[6]));
        ((LoanRuleRecord) record).setMin_len(Integer.parseInt(arg[7]));
        ((LoanRuleRecord) record).setGrace_len(Integer.parseInt(arg[8]));
        ((LoanRuleRecord) record).setPickup_len(Integer.parseInt(arg[9]));
        ((LoanRuleRecord) record).setWarn_due(Integer.parseInt(arg[10]));
        ((LoanRuleRecord) record).setOdue1(Integer.parseInt(arg[11]));
        ((LoanRuleRecord) record).setOdue2(Integer.parseInt(arg[12]));
        ((LoanRuleRecord) record).setOdue3(Integer.parseInt(arg[13]));
        ((LoanRuleRecord) record).setOdue4(Integer.parseInt(arg[14]));
        ((LoanRuleRecord) record).setOdue5(Integer.parseInt(arg[15]));
        ((LoanRuleRecord) record).setOdue6(Integer.parseInt(arg[16]));
        ((LoanRuleRecord) record).setMax_renew(Integer.parseInt(arg[17]));
        ((LoanRuleRecord) record).setMax_loan(Integer.parseInt(arg[18]));
        ((LoanRuleRecord) record).setReservable(arg[19].charAt(0));
        ((LoanRuleRecord) record).setIn_away_branch(arg[20].charAt(0));
        ((LoanRuleRecord) record).setAllow_photo(arg[21].charAt(0));
        ((LoanRuleRecord) record).setRegular_fine(Double.parseDouble(arg[22]));
        ((LoanRuleRecord) record).setRecall_fine(Double.parseDouble(arg[23]));
        ((LoanRuleRecord) record).setPick_cncl_fine(Double.parseDouble(arg[24]));
        ((LoanRuleRecord) record).setMax_fine(Double.parseDouble(arg[25]));
        ((LoanRuleRecord) record).setMax_fine_day(Integer.parseInt(arg[26]));
        ((LoanRuleRecord) record).setGrace_missing(Integer.parseInt(arg[27]));
        ((LoanRuleRecord) record).setReserve_fee(Double.parseDouble(arg[28]));
        ((LoanRuleRecord) record).setProcess_fee(Double.parseDouble(arg[29]));
        ((LoanRuleRecord) record).setBill_fee(Double.parseDouble(arg[30]));
        ((LoanRuleRecord) record).setPhoto_fee(Double.parseDouble(arg[31]));
        ((LoanRuleRecord) record).setPhoto_proc_fee(Double.parseDouble(arg[32]));
        ((LoanRuleRecord) record).setWarn_due_msg(Integer.parseInt(arg[33]));
        ((LoanRuleRecord) record).setOdue1_msg(Integer.parseInt(arg[34]));
        ((LoanRuleRecord) record).setOdue2_msg(Integer.parseInt(arg[35]));
        ((LoanRuleRecord) record).setOdue3_msg(Integer.parseInt(arg[36]));
        ((LoanRuleRecord) record).setOdue4_msg(Integer.parseInt(arg[37]));
        ((LoanRuleRecord) record).setOdue5_msg(Integer.parseInt(arg[38]));
        ((LoanRuleRecord) record).setOdue6_msg(Integer.parseInt(arg[39]));
        ((LoanRuleRecord) record).setReserve_msg(Integer.parseInt(arg[40]));
        ((LoanRuleRecord) record).setRecall_msg(Integer.parseInt(arg[41]));
        ((LoanRuleRecord) record).setPickup_msg(Integer.parseInt(arg[42]));
        ((LoanRuleRecord) record).setPick_cncl_msg(Integer.parseInt(arg[43]));
        ((LoanRuleRecord) record).setRsv_cncl_msg(Integer.parseInt(arg[44]));
        ((LoanRuleRecord) record).setNote(arg[45]);

        // The key comes from the parsed id, not the raw text in arg[0]. For example, "007" parses
        // to 7 and the key becomes "7". Setting the key last means a failed parse earlier in the
        // method never changes it.
        setKey(Integer.toString(((LoanRuleRecord)record).getRuleid()));
    }

    /**
     * getAllField is the inverse of setAllField, and each index must match the column parsed at
     * the same index there, or a round trip moves values between fields.
     */
    @Override
    public String[] getAllField()
    {
        // The array length is columnCount. If that exceeds 46, the extra slots stay null.
        String[] temp = new String[columnCount];
        // Concatenation gives plain decimal text. For example, rule id 7 becomes "7", the same
        // text setKey receives.
        temp[0]  = ((LoanRuleRecord) record).getRuleid()+"";
        // The name is copied as is, so a null name stays null in the array rather than becoming
        // text.
        temp[1]  = ((LoanRuleRecord) record).getName();
        // A char plus "" is a one-character string, which setAllField reads back with charAt(0).
        temp[2]  = ((LoanRuleRecord) record).getType()+"";
        temp[3]  = ((LoanRuleRecord) record).getRegular_len()+"";
        temp[4]  = ((LoanRuleRecord) record).getRenew_len()+"";
        temp[5]  = ((LoanRuleRecord) record).getRecall_len()+"";
        temp[6]  = ((LoanRuleRecord) record).getBefore_renew()+"";
        temp[7]  = ((LoanRuleRecord) record).getMin_len()+"";
        temp[8]  = ((LoanRuleRecord) record).getGrace_len()+"";
        temp[9]  = ((LoanRuleRecord) record).getPickup_len()+"";
        // Integer.toString followed by +"" yields the same text as plain concatenation, for
        // example 3 becomes "3", so this column matches the other int columns.
        temp[10]  = Integer.toString(((LoanRuleRecord) record).getWarn_due())+"";
        temp[11] = ((LoanRuleRecord) record).getOdue1()+"";
        temp[12] = ((LoanRuleRecord) record).getOdue2()+"";
        temp[13] = ((LoanRuleRecord) record).getOdue3()+"";
        temp[14] = ((LoanRuleRecord) record).getOdue4()+"";
        temp[15] = ((LoanRuleRecord) record).getOdue5()+"";
        temp[16] = ((LoanRuleRecord) record).getOdue6()+"";
        temp[17] = ((LoanRuleRecord) record).getMax_renew()+"";
        temp[18] = ((LoanRuleRecord) record).getMax_loan()+"";
        temp[19] = ((LoanRuleRecord) record).getReservable()+"";
        temp[20] = ((LoanRuleRecord) record).getIn_away_branch()+"";
        temp[21] = ((LoanRuleRecord) record).getAllow_photo()+"";
        // Double columns go through StringOperator.toNormalDoubleString instead of concatenation.
        // Its output must stay parseable by Double.parseDouble for setAllField to read this array
        // back.
        temp[22] = StringOperator.toNormalDoubleString(((LoanRuleRecord) record).getRegular_fine());
        temp[23] = StringOperator.toNormalDoubleString(((LoanRuleRecord) record).getRecall_fine());
        temp[24] = StringOperator.toNormalDoubleString(((LoanRuleRecord) record).getPick_cncl_fine());
        temp[25] = StringOperator.toNormalDoubleString(((LoanRuleRecord) record).getMax_fine());        
        // Indexes 26 and 27 are int columns between the double columns, so they use concatenation
        // here and Integer.parseInt on the way in.
        temp[26] = ((LoanRuleRecord) record).getMax_fine_day()+"";
        temp[27] = ((LoanRuleRecord) record).getGrace_missing()+"";
        temp[28] = StringOperator.toNormalDoubleString(((LoanRuleRecord) record).getReserve_fee());
        temp[29] = StringOperator.toNormalDoubleString(((LoanRuleRecord) record).getProcess_fee());
        temp[30] = StringOperator.toNormalDoubleString(((LoanRuleRecord) record).getBill_fee());
        temp[31] = StringOperator.toNormalDoubleString(((LoanRuleRecord) record).getPhoto_fee());
        temp[32] = StringOperator.toNormalDoubleString(((LoanRuleRecord) record).getPhoto_proc_fee());
        // Indexes 33 to 44 are all int columns, read back with Integer.parseInt.
        temp[33] = Integer.toString(((LoanRuleRecord) record).getWarn_due_msg());
        temp[34] = ((LoanRuleRecord) record).getOdue1_msg()+"";
        temp[35] = ((LoanRuleRecord) record).getOdue2_msg()+"";
        temp[36] = ((LoanRuleRecord) record).getOdue3_msg()+"";
        temp[37] = ((LoanRuleRecord) record).getOdue4_msg()+"";
        temp[38] = ((LoanRuleRecord) record).getOdue5_msg()+"";
        temp[39] = ((LoanRuleRecord) record).getOdue6_msg()+"";
        temp[40] = ((LoanRuleRecord) record).getReserve_msg()+"";
        temp[41] = ((LoanRuleRecord) record).getRecall_msg()+"";
        temp[42] = ((LoanRuleRecord) record).getPickup_msg()+"";
        temp[43] = ((LoanRuleRecord) record).getPick_cncl_msg()+"";
        temp[44] = ((LoanRuleRecord) record).getRsv_cncl_msg()+"";
        // The note, like the name, is copied without conversion, so null passes through unchanged.
        temp[45] = ((LoanRuleRecord) record).getNote();
        // Each call builds a new array, so callers may change its entries without affecting the
        // record.
        return temp;
    }

    /**
     * The rule id is the value from which the row key is derived.
     */
    public int getRuleid()
    {
        return ((LoanRuleRecord) record).getRuleid();
    }

    /**
     * This setter keeps the key equal to Integer.toString(ruleid). Setting the id through
     * getOrdinaryRecord().setRuleid bypasses this and leaves the key stale.
     */
    public void setRuleid(int ruleid)
    {
        ((LoanRuleRecord) record).setRuleid(ruleid);
        setKey(Integer.toString(ruleid));
    }

    public String getName()
    {
        return ((LoanRuleRecord) record).getName();
    }

    /**
     * This setter and those below it write only the record and leave the key unchanged.
     */
    public void setName(String name)
    {
        ((LoanRuleRecord) record).setName(name);
    }

    /**
     * The type column is stored as a single char, and getAllField emits it as a one-character
     * string.
     */
    public char getType()
    {
        return ((LoanRuleRecord) record).getType();
    }

    public void setType(char type)
    {
        ((LoanRuleRecord) record).setType(type);
    }

    public int getRegular_len()
    {
        return ((LoanRuleRecord) record).getRegular_len();
    }

    public void setRegular_len(int regular_len)
    {
        ((LoanRuleRecord) record).setRegular_len(regular_len);
    }

    public int getRenew_len()
    {
        return ((LoanRuleRecord) record).getRenew_len();
    }

    public void setRenew_len(int renew_len)
    {
        ((LoanRuleRecord) record).setRenew_len(renew_len);
    }

    public int getRecall_len()
    {
        return ((LoanRuleRecord) record).getRecall_len();
    }

    public void setRecall_len(int recall_len)
    {
        ((LoanRuleRecord) record).setRecall_len(recall_len);
    }

    public int getBefore_renew()
    {
        return ((LoanRuleRecord) record).getBefore_renew();
    }

    public void setBefore_renew(int before_renew)
    {
        ((LoanRuleRecord) record).setBefore_renew(before_renew);
    }

    public int getMin_len()
    {
        return ((LoanRuleRecord) record).getMin_len();
    }

    public void setMin_len(int min_len)
    {
        ((LoanRuleRecord) record).setMin_len(min_len);
    }

    public int getGrace_len()
    {
        return ((LoanRuleRecord) record).getGrace_len();
    }

    public void setGrace_len(int grace_len)
    {
        ((LoanRuleRecord) record).setGrace_len(grace_len);
    }

    public int getPickup_len()
    {
        return ((LoanRuleRecord) record).getPickup_len();
    }

    public void setPickup_len(int pickup_len)
    {
        ((LoanRuleRecord) record).setPickup_len(pickup_len);
    }

    public int getWarn_due()
    {
        return ((LoanRuleRecord) record).getWarn_due();
    }

    public void setWarn_due(int warn_due)
    {
        ((LoanRuleRecord) record).setWarn_due(warn_due);
    }

    public int getOdue1()
    {
        return ((LoanRuleRecord) record).getOdue1();
    }

    public void setOdue1(int odue1)
    {
        ((LoanRuleRecord) record).setOdue1(odue1);
    }

    public int getOdue2()
    {
        return ((LoanRuleRecord) record).getOdue2();
    }

    public void setOdue2(int odue2)
    {
        ((LoanRuleRecord) record).setOdue2(odue2);
    }

    public int getOdue3()
    {
        return ((LoanRuleRecord) record).getOdue3();
    }

    public void setOdue3(int odue3)
    {
        ((LoanRuleRecord) record).setOdue3(odue3);
    }

    public int getOdue4()
    {
        return ((LoanRuleRecord) record).getOdue4();
    }

    public void setOdue4(int odue4)
    {
        ((LoanRuleRecord) record).setOdue4(odue4);
    }

    public int getOdue5()
    {
        return ((LoanRuleRecord) record).getOdue5();
    }

    public void setOdue5(int odue5)
    {
        ((LoanRuleRecord) record).setOdue5(odue5);
    }

    public int getOdue6()
    {
        return ((LoanRuleRecord) record).getOdue6();
    }

    public void setOdue6(int odue6)
    {
        ((LoanRuleRecord) record).setOdue6(odue6);
    }

    public int getMax_renew()
    {
        return ((LoanRuleRecord) record).getMax_renew();
    }

    public void setMax_renew(int max_renew)
    {
        ((LoanRuleRecord) record).setMax_renew(max_renew);
    }

    public int getMax_loan()
    {
        return ((LoanRuleRecord) record).getMax_loan();
    }

    public void setMax_loan(int max_loan)
    {
        ((LoanRuleRecord) record).setMax_loan(max_loan);
    }

    /**
     * The three char flags at indexes 19 to 21 follow the same one-character rule as the type
     * column.
     */
    public char getReservable()
    {
        return ((LoanRuleRecord) record).getReservable();
    }

    public void setReservable(char reservable)
    {
        ((LoanRuleRecord) record).setReservable(reservable);
    }

    public char getIn_away_branch()
    {
        return ((LoanRuleRecord) record).getIn_away_branch();
    }

    public void setIn_away_branch(char in_any_branch)
    {
        ((LoanRuleRecord) record).setIn_away_branch(in_any_branch);
    }

    public char getAllow_photo()
    {
        return ((LoanRuleRecord) record).getAllow_photo();
    }

    public void setAllow_photo(char allow_photo)
    {
        ((LoanRuleRecord) record).setAllow_photo(allow_photo);
    }

    /**
     * Fines and fees are doubles and are formatted through StringOperator.toNormalDoubleString
     * when exported.
     */
    public double getRegular_fine()
    {
        return ((LoanRuleRecord) record).getRegular_fine();
    }

    public void setRegular_fine(double regular_fine)
    {
        ((LoanRuleRecord) record).setRegular_fine(regular_fine);
    }

    public double getRecall_fine()
    {
        return ((LoanRuleRecord) record).getRecall_fine();
    }

    public void setRecall_fine(double recall_fine)
    {
        ((LoanRuleRecord) record).setRecall_fine(recall_fine);
    }

    public double getPick_cncl_fine()
    {
        return ((LoanRuleRecord) record).getPick_cncl_fine();
    }

    public void setPick_cncl_fine(double pick_cncl_fine)
    {
        ((LoanRuleRecord) record).setPick_cncl_fine(pick_cncl_fine);
    }

    public double getMax_fine()
    {
        return ((LoanRuleRecord) record).getMax_fine();
    }

    public void setMax_fine(double max_fine)
    {
        ((LoanRuleRecord) record).setMax_fine(max_fine);
    }

    /**
     * This column is an int even though it sits among the double fine columns in the array.
     */
    public int getMax_fine_day()
    {
        return ((LoanRuleRecord) record).getMax_fine_day();
    }

    public void setMax_fine_day(int max_fine_day)
    {
        ((LoanRuleRecord) record).setMax_fine_day(max_fine_day);
    }

    public int getGrace_missing()
    {
        return ((LoanRuleRecord) record).getGrace_missing();
    }

    public void setGrace_missing(int grace_missing)
    {
        ((LoanRuleRecord) record).setGrace_missing(grace_missing);
    }

    /**
     * The fees at indexes 28 to 32 are doubles, so setAllField reads them with Double.parseDouble.
     */
    public double getReserve_fee()
    {
        return ((LoanRuleRecord) record).getReserve_fee();
    }

    public void setReserve_fee(double arg)
    {
        ((LoanRuleRecord) record).setReserve_fee(arg);
    }

    public double getProcess_fee()
    {
        return ((LoanRuleRecord) record).getProcess_fee();
    }

    public void setProcess_fee(double process_fee)
    {
        ((LoanRuleRecord) record).setProcess_fee(process_fee);
    }

    public double getBill_fee()
    {
        return ((LoanRuleRecord) record).getBill_fee();
    }

    public void setBill_fee(double bill_fee)
    {
        ((LoanRuleRecord) record).setBill_fee(bill_fee);
    }

    public double getPhoto_fee()
    {
        return ((LoanRuleRecord) record).getPhoto_fee();
    }

    public void setPhoto_fee(double photo_fee)
    {
        ((LoanRuleRecord) record).setPhoto_fee(photo_fee);
    }

    public double getPhoto_proc_fee()
    {
        return ((LoanRuleRecord) record).getPhoto_proc_fee();
    }

    public void setPhoto_proc_fee(double photo_proc_fee)
    {
        ((LoanRuleRecord) record).setPhoto_proc_fee(photo_proc_fee);
    }

    /**
     * The message columns at indexes 33 to 44 are ints and are written to the array as decimal
     * text.
     */
    public int getWarn_due_msg()
    {
        return ((LoanRuleRecord) record).getWarn_due_msg();
    }

    public void setWarn_due_msg(int warn_due_msg)
    {
        ((LoanRuleRecord) record).setWarn_due_msg(warn_due_msg);
    }

    public int getOdue1_msg()
    {
        return ((LoanRuleRecord) record).getOdue1_msg();
    }

    public void setOdue1_msg(int odue1_msg)
    {
        ((LoanRuleRecord) record).setOdue1_msg(odue1_msg);
    }

    public int getOdue2_msg()
    {
        return ((LoanRuleRecord) record).getOdue2_msg();
    }

    public void setOdue2_msg(int odue2_msg)
    {
        ((LoanRuleRecord) record).setOdue2_msg(odue2_msg);
    }

    public int getOdue3_msg()
    {
        return ((LoanRuleRecord) record).getOdue3_msg();
    }

    public void setOdue3_msg(int odue3_msg)
    {
        ((LoanRuleRecord) record).setOdue3_msg(odue3_msg);
    }

    public int getOdue4_msg()
    {
        return ((LoanRuleRecord) record).getOdue4_msg();
    }

    public void setOdue4_msg(int odue4_msg)
    {
        ((LoanRuleRecord) record).setOdue4_msg(odue4_msg);
    }

    public int getOdue5_msg()
    {
        return ((LoanRuleRecord) record).getOdue5_msg();
    }

    public void setOdue5_msg(int odue5_msg)
    {
        ((LoanRuleRecord) record).setOdue5_msg(odue5_msg);
    }

    public int getOdue6_msg()
    {
        return ((LoanRuleRecord) record).getOdue6_msg();
    }

    public void setOdue6_msg(int i)
    {
        ((LoanRuleRecord) record).setOdue6_msg(i);
    }

    public int getReserve_msg()
    {
        return ((LoanRuleRecord) record).getReserve_msg();
    }

    public void setReserve_msg(int arg)
    {
        ((LoanRuleRecord) record).setReserve_msg(arg);
    }

    public int getRecall_msg()
    {
        return ((LoanRuleRecord) record).getRecall_msg();
    }

    public void setRecall_msg(int recall_msg)
    {
        ((LoanRuleRecord) record).setRecall_msg(recall_msg);
    }

    public int getPickup_msg()
    {
        return ((LoanRuleRecord) record).getPickup_msg();
    }

    public void setPickup_msg(int pickup_msg)
    {
        ((LoanRuleRecord) record).setPickup_msg(pickup_msg);
    }

    public int getPick_cncl_msg()
    {
        return ((LoanRuleRecord) record).getPick_cncl_msg();
    }

    public void setPick_cncl_msg(int pick_cncl_msg)
    {
        ((LoanRuleRecord) record).setPick_cncl_msg(pick_cncl_msg);
    }

    public int getRsv_cncl_msg()
    {
        return ((LoanRuleRecord) record).getRsv_cncl_msg();
    }

    public void setRsv_cncl_msg(int rsv_cncl_msg)
    {
        ((LoanRuleRecord) record).setRsv_cncl_msg(rsv_cncl_msg);
    }

    /**
     * The note is the last column at index 45 and is the only String column besides the name.
     */
    public String getNote()
    {
        return ((LoanRuleRecord) record).getNote();
    }

    public void setNote(String note)
    {
        ((LoanRuleRecord) record).setNote(note);
    }

    @Override
    public LoanRuleRow clone()
    {
        // The new row starts with a record from the constructor, which is replaced on the next
        // line.
        LoanRuleRow n = new LoanRuleRow();
        // Whether the copy shares any objects with this row depends on LoanRuleRecord.clone.
        n.setOrdinaryRecord(((LoanRuleRecord) record).clone());
        // The key is rebuilt from the cloned record's id instead of copied from this row. A key
        // that drifted from the id on this row is therefore corrected in the clone.
        n.setKey(Integer.toString(n.getRuleid()));
        // The clone carries the same action kind as this row.
        n.setKindActionPerform(kindAction);
        return n;
    }

    @Override
    public LoanRuleRecord getOrdinaryRecord()
    {
        // The live record is returned, not a copy. Changes made through it alter this row, and
        // changing the rule id this way does not update the key.
        return (LoanRuleRecord) record;
    }

}
