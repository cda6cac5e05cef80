package com.lm.common.lmoperator;

import org.eclipse.swt.graphics.Color;

/**
 * A row that a table is filled from: one text per column, a check mark and row colours.
 */
public interface ITableFiller {

	public String getValue(int column);

	public int getMaxColumn();

	public boolean isChecked();

	public void setChecked(boolean isChecked);

	public Color getBackground(int row);

	public Color[] getBackgrounds();
}
