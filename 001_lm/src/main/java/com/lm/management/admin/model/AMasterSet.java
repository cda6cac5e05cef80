/*
 * Keeps an in-memory list of rows and records pending changes as marks instead of applying them at
 * once: additions are appended, while edits and deletions only set the row's action code. rowCount
 * tracks the rows not marked deleted, and lookups go by each row's key. Loading from and writing
 * back to storage are left to subclasses through refreshFromDB and saveToDB.
 */
package com.lm.management.admin.model;

import java.util.ArrayList;
import java.util.List;

public abstract class AMasterSet {

    /**
     * currentList holds the working rows, including rows marked deleted, until a subclass save
     * drops them; oldList is only created here, and filling and reading it is up to subclasses.
     */
    protected List<AMasterRow> currentList;
    protected List<AMasterRow> oldList;
    protected int rowCount;

    public AMasterSet() {
        rowCount = 0;
        currentList = new ArrayList<AMasterRow>(0);
        oldList = new ArrayList<AMasterRow>(0);
    }

    public AMasterRow[] getDataSetAsMasterRow() {
        AMasterRow outList[] = new AMasterRow[rowCount];
        // rowCount counts only rows not marked deleted, so scan the whole list
        for (int i = 0, j = 0; i < currentList.size() && j < rowCount; i++) {
            if (currentList.get(i).getKindActionPerform() != ActionPerformMarker.ACTION_DELETE) {
                outList[j] = currentList.get(i);
                j++;
            }
        }
        return outList;
    }

    public String[] getRowAsStringList(String key) {
        AMasterRow temp = getRowAsMasterRow(key);
        if (temp == null) {
            return null;
        }
        return temp.getAllField();
    }

    /**
     * The lookup does not check the action code, so a row marked deleted is still returned.
     */
    public AMasterRow getRowAsMasterRow(String key) {
        int index = findRow(key);
        if (index == -1) {
            return null;
        }
        return currentList.get(index);
    }

    /**
     * An unknown key makes findRow return -1, and get then throws IndexOutOfBoundsException;
     * rowCount stays the same because an edit neither adds nor removes a row.
     */
    public void updateRow(String key, String[] rowList) {
        int i = findRow(key);
        currentList.get(i).setAllField(rowList);
        currentList.get(i).setKindActionPerform(ActionPerformMarker.ACTION_EDIT);
    }

    public abstract void addRow(String[] rowList);

    public void addRow(AMasterRow row) {
        row.setKindActionPerform(ActionPerformMarker.ACTION_ADD);
        currentList.add(row);
        rowCount++;
    }

    /**
     * Linear scan that returns the index of the first row whose key equals the argument, or -1.
     * Every row must have a non-null key, or getKey().equals throws NullPointerException.
     */
    protected int findRow(String key) {
        boolean found = false;
        int i;
        for (i = 0; i < currentList.size(); i++) {
            if ((currentList.get(i)).getKey().equals(key)) {
                found = true;
                break;
            }
        }
        if (found == false) {
            return -1;
        }
        return i;
    }

    public void deleteRow(String key) {
        currentList.get(findRow(key)).setKindActionPerform(ActionPerformMarker.ACTION_DELETE);
        rowCount--;
    }

    public abstract void refreshFromDB();

    public abstract void saveToDB();

    public void printlnDataSet() {
        for (int i = 0; i < currentList.size(); i++) {
            if (currentList.get(i).getKindActionPerform() == ActionPerformMarker.ACTION_DELETE) {
                continue;
            }
            String temp[] = currentList.get(i).getAllField();
            for (int j = 0; j < temp.length; j++) {
                System.out.print((new StringBuilder(String.valueOf(temp[j]))).append(" : ").toString());
            }
            System.out.println();
        }
    }
}
