/*
 * Holds one row of a global-update run: an id, a display label, a selection flag and the per-row
 * outcome of that run. The outcome is the delta record, the save, match and change flags, and the
 * validation results. It feeds an ITableFiller table through getValue. reset clears the delta and
 * the three outcome flags so the row can be reused, but keeps the id, label, selection and
 * validation results.
 */
package com.lm.catalogue.globalupdate.model;

import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.record.DeltaRecord;
import com.lm.common.validator.bean.ValidateResultRecord;

import org.eclipse.swt.graphics.Color;

public class GlobalUpdateInput implements ITableFiller {
	private int id = 0;
	private String display = null;
	private DeltaRecord record = null;
	private boolean checked = true;
	private boolean saveCompleted = false;
	private boolean matched = false;
	private boolean change = false;
	private ValidateResultRecord[] validateResult = null;

	public GlobalUpdateInput(int id, String display) {
		setId(id);
		setDisplay(display);
	}

	public String getDisplay() {
		return display;
	}

	public int getId() {
		return id;
	}

	public DeltaRecord getDeltaRecord() {
		return record;
	}

	public ValidateResultRecord[] getValidateResult() {
		return validateResult;
	}

	/**
	 * Three cases: null means validation has not run, an empty array means it passed, and
	 * otherwise each error message is returned on its own line.
	 */
	public String getValidationMessage() {
		if (validateResult == null)
			return "No validation";
		if (validateResult.length == 0)
			return "Correct";
		else {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < validateResult.length; i++) {
				buffer.append(validateResult[i].getErrorMessage() + "\n");
			}
			return buffer.toString();
		}
	}

	/**
	 * A null label is stored as "", so getDisplay and toString never return null.
	 */
	private void setDisplay(String display) {
		if (display == null)
			this.display = "";
		else
			this.display = display;
	}

	private void setId(int id) {
		this.id = id;
	}

	/**
	 * r must be non-null because its size is read at once; the change flag becomes true only if
	 * the delta holds at least one entry.
	 */
	public void setDeltaRecord(DeltaRecord r) {
		this.record = r;
		this.change = r.getSize() > 0;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean c) {
		this.checked = c;
	}

	/**
	 * Column 0 is the id, 1 the label and 2 the selection flag as "true" or "false"; any other
	 * index gives "".
	 */
	public String getValue(int column) {
		switch (column) {
		case 0:
			return String.valueOf(getId());
		case 1:
			return getDisplay();
		case 2:
			return String.valueOf(isChecked());
		default:
			return "";
		}
	}

	public Color getBackground(int index) {
		return null;
	}

	public Color[] getBackgrounds() {
		return null;
	}

	public int getMaxColumn() {
		return 2;
	}

	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append(id + " " + display);
		b.append(" selected:" + checked);
		b.append(" saveComplete:" + this.saveCompleted);
		b.append(" matched:" + this.matched);
		b.append(" change:" + this.change);
		return b.toString();
	}

	/**
	 * A save counts as complete only if a delta record is present too, so after reset this returns
	 * false even if the flag was set again.
	 */
	public boolean isSaveCompleted() {
		if (saveCompleted && record != null)
			return true;
		return false;
	}

	public void setSaveCompleted(boolean saveCompleted) {
		this.saveCompleted = saveCompleted;
	}

	public boolean isChange() {
		return change;
	}

	/**
	 * The flag is OR-ed in, so once it is true a later false does not clear it; only reset or
	 * setDeltaRecord can.
	 */
	public void setChange(boolean change) {
		this.change |= change;
	}

	public boolean isMatched() {
		return matched;
	}

	/**
	 * Sticky like setChange: the flag stays true until reset.
	 */
	public void setMatched(boolean matched) {
		this.matched |= matched;
	}

	public void setValidateResult(ValidateResultRecord[] validateResult) {
		this.validateResult = validateResult;
	}

	public void reset() {
		this.record = null;
		this.saveCompleted = false;
		this.matched = false;
		this.change = false;
	}

	public boolean isSelected() {
		return isChecked();
	}
}
