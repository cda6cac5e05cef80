/*
 * Holds one table row as an ITableFiller backed by a fixed array of strings, one per column, with
 * no check state and null backgrounds.
 */
package com.lm.tools.configuration.ui;

import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

class DataRow implements ITableFiller {

    private String[] data;

    public DataRow(int columnSize) {
        data = new String[columnSize];
    }

    /**
     * column must be below the size given to the constructor, or ArrayIndexOutOfBoundsException is
     * thrown; cells never set stay null.
     */
    public void setData(int column, String dataColumn) {
        data[column] = dataColumn;
    }

    @Override
    public String getValue(int column) {
        return data[column];
    }

    @Override
    public int getMaxColumn() {
        return data.length;
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public Color getBackground(int row) {
        return null;
    }

    @Override
    public Color[] getBackgrounds() {
        return null;
    }

    @Override
    public void setChecked(boolean isChecked) {

    } 
}
