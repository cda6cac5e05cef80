/*
 * Row model for a lock-monitor table. It holds a locked record's description, id, record type and
 * lock status, and supplies them to the table through ITableFiller as four text columns.
 * Record-type text comes from RecordType; status text is built locally. No check state is kept.
 */
package com.lm.management.monitor;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.misc.RecordType;

import org.eclipse.swt.graphics.Color;

public class LockMonitorRecord implements ITableFiller {

	private String lockDesc;
	private int lockedId;
	private char recordType;
	private char status;

	public String getLockDesc() {
		return lockDesc;
	}

	public int getLockedId() {
		return lockedId;
	}

	public char getRecordType() {
		return recordType;
	}

	public char getStatus() {
		return status;
	}

	public String getRecordTypeDescription() {
		return RecordType.getDescription(recordType);
	}

	/**
	 * 'w' gives "w-write" and 'r' gives "r-read"; any other status, such as 'x', gives "x-locked".
	 */
	public String getStatusDescription() {
		String desc = "locked";
		if (status == 'w') {
			desc = "write";
		} else if (status == 'r') {
			desc = "read";
		}
		return status + "-" + desc;
	}

	public void setLockDesc(String lockDesc) {
		this.lockDesc = lockDesc;
	}

	public void setLockedId(int lockedId) {
		this.lockedId = lockedId;
	}

	public void setRecordType(char recordType) {
		this.recordType = recordType;
	}

	public void setStatus(char status) {
		this.status = status;
	}

	public String toString() {
		return "LockerId[" + getLockedId() + "] LockerType[" + getRecordType()
				+ "] STATUS[" + getStatus() + "]";
	}

	/**
	 * Every row gets the same plain theme background; the row index is ignored.
	 */
	public Color getBackground(int row) {
		return Config.getTheme().getBgRowPlain();
	}

	public Color[] getBackgrounds() {
		return null;
	}

	/**
	 * This must match the number of cases in getValue; any other column index returns an empty
	 * string.
	 */
	public int getMaxColumn() {
		return 4;
	}

	public String getValue(int column) {
		switch (column) {
		case 0:
			return getLockDesc();
		case 1:
			return String.valueOf(getLockedId());
		case 2:
			return getRecordTypeDescription();
		case 3:
			return getStatusDescription();
		default:
			return "";
		}
	}

	/**
	 * Rows always report unchecked, and setChecked discards its argument.
	 */
	public boolean isChecked() {
		return false;
	}

	public void setChecked(boolean isChecked) {

	}
}
