/*
 * Holds one received-item row for ReceiveOrderHistoryDialog and exposes its seven fields as table
 * cells in that dialog's column order, with no check state and no row colours.
 */
package com.lm.acquisition.order.ui.history;

import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

class OrderRecevieRecord implements ITableFiller
{
	int itemid;
	String location; // locid+loc_name
	String recState;
	int copy_num;
	String volumn;
	String price;
	String int_note;

	@Override
	public String getValue(int column)
	{
		switch (column)
		{
		case 0:
			return String.valueOf(itemid);
		case 1:
			return location;
		case 2:
			return recState;
		case 3:
			return String.valueOf(copy_num);
		case 4:
			return volumn;
		case 5:
			return price;
		case 6:
			return int_note;
		}
		// Any column outside 0..6 shows as empty text.
		return "";
	}

	@Override
	public int getMaxColumn()
	{
		return 7;
	}

	@Override
	public boolean isChecked()
	{
		return false;
	}

	@Override
	public void setChecked(boolean isChecked)
	{
	}

	@Override
	public Color getBackground(int row)
	{
		return null;
	}

	@Override
	public Color[] getBackgrounds()
	{
		return null;
	}

}
