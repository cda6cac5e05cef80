package com.lm.circulation.reservation.main;

import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

/**
 * One row of the queue hold table: the record id, its title and the number of holds queued on
 * it. getValue supplies the three columns in that order.
 */
public class QueueReserveRecord implements ITableFiller {
	private String id;
	private String title;
	private String count;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	@Override
	public String getValue(int column) {
		switch (column) {
			case 0: return id;
			case 1: return title;
			case 2: return count;
			default: return "";
		}
	}

	@Override
	public int getMaxColumn() {
		return 3;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public void setChecked(boolean isChecked) {
	}

	@Override
	public Color getBackground(int row) {
		return null;
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}
}
