package com.lm.management.admin.model;

import com.lm.LMSize;
import com.lm.common.dboperator.bean.ItemClassRecord;

/**
 * The row of a ItemClass table.
 * The value of a specified field order is  according to database. The array to
 * set <code>AllField</code> of ItemClass record has to have values follow these order.
 * Don't forget to implement <code>clone()</code> function.
 */
public class ItemClassRow extends AMasterRow {

    public ItemClassRow() {
        super();
        columnCount = LMSize.ITEMCLASS_COLUMN_COUNT;
        record = new ItemClassRecord();
    }

    /**
     * Takes the id, then the name. Arrays shorter than columnCount are ignored, and a non-numeric
     * id throws NumberFormatException.
     */
    @Override
    public void setAllField(String[] arg) {
        if (arg.length < columnCount) return;
        ((ItemClassRecord) record).setItemClassId(Integer.parseInt(arg[0]));
        ((ItemClassRecord) record).setIcName(arg[1]);
        setKey(Integer.toString(((ItemClassRecord) record).getItemClassId()));
    }

    @Override
    public String[] getAllField() {
        String[] temp = new String[columnCount];

        temp[0] = ((ItemClassRecord) record).getItemClassId() + "";
        // The name is not concatenated with "", so a null name stays null here, unlike the other
        // fields.
        temp[1] = ((ItemClassRecord) record).getIcName();

        return temp;
    }

    public int getItemClassId() {
        return ((ItemClassRecord) record).getItemClassId();
    }

    /**
     * The key tracks the id; for example, id 5 gives key "5".
     */
    public void setItemClassId(int itemclassid) {
        ((ItemClassRecord) record).setItemClassId(itemclassid);
        setKey(itemclassid + "");
    }

    public String getIcName() {
        return ((ItemClassRecord) record).getIcName();
    }

    public void setIcName(String icname) {
        ((ItemClassRecord) record).setIcName(icname);
    }

    /**
     * The key is rebuilt from the cloned id, and the pending action is copied.
     */
    @Override
    public ItemClassRow clone() {
        ItemClassRow row = new ItemClassRow();

        row.setOrdinaryRecord(((ItemClassRecord) record).clone());
        row.setKey(Integer.toString(row.getItemClassId()));
        row.setKindActionPerform(kindAction);

        return row;
    }

    @Override
    public ItemClassRecord getOrdinaryRecord() {
        return (ItemClassRecord) record;
    }
}
