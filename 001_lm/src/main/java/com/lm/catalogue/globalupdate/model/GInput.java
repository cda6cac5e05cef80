/*
 * Table row and per-run state for one record id in a global update: selection, the processed and
 * matched flags, pending changes, validation results, save status and a DeltaRecord. Marking it
 * unprocessed clears every per-run result, so the same input can be processed again from a clean
 * state.
 */
package com.lm.catalogue.globalupdate.model;

import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.record.DeltaRecord;
import com.lm.common.validator.bean.ValidateResultRecord;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;

public class GInput implements IGlobalUpdateInput, ITableFiller {

	private boolean selected;
	/**
	 * getListOfChanges returns this list itself, and initBlank clears it in place, so any held
	 * reference sees the clear.
	 */
	private List changes = new ArrayList();
	private boolean processed;
	private Integer id;
	private int saveStatus;
	private ValidateResultRecord[] validateResults;
	private DeltaRecord delta;
	private boolean matched;
	private String display;
	
	public GInput(int id, String display) {
		setId(id);
		setDisplay(display);
		setSelected(false);
		// Passing false also runs initBlank, which sets the fields the constructor leaves out.
		setProcessed(false);
	}
	
	/**
	 * Store changes for later use while saving command to server.
	 */
	@Override
	public List getListOfChanges() {
		return changes;
	}

	@Override
	public boolean hasChanged() {
		// False while no delta exists, as after initBlank.
		if ((delta != null && delta.hasChanged()))
			return true;
		else
			return false;
	}

	@Override
	public boolean isProcessed() {
		return processed;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setProcessed(boolean processed) {
		this.processed = processed;
		
		// Only false resets; setting true keeps the results gathered so far.
		if (!processed)
			initBlank();
	}
	
	private void initBlank() {
		setMatched(false);
		changes.clear();
		// -9 is the status an input holds before any save result is stored.
		saveStatus = -9;
		setValidateResult(null);
		setDelta(null);
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/*
	 * IGlobalUpdateInput
	 */
	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public int getSaveStatus() {
		return saveStatus;
	}

	@Override
	public ValidateResultRecord[] getValidateResult() {
		return validateResults;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public void setSaveStatus(int status) {
		this.saveStatus = status;
	}

	@Override
	public void setValidateResult(ValidateResultRecord[] validateResult) {
		this.validateResults = validateResult;
	}

	@Override
	public DeltaRecord getDelta() {
		return delta;
	}

	@Override
	public boolean isMatched() {
		return matched;
	}

	@Override
	public void setDelta(DeltaRecord delta) {
		this.delta = delta;
	}

	@Override
	public void setDisplay(String display) {
		// Null is stored as an empty string so getValue and toString never show null.
		if (display == null)
			this.display = "";
		else
			this.display = display;
	}

	@Override
	public void setMatched(boolean matched) {
		this.matched = matched;
	}

	/*
	 * ITableFiller
	 */
	@Override
	public int getMaxColumn() {
		return 2;
	}

	@Override
	public String getValue(int column) {
		switch(column)
        {
	        // Column 0 shows the id and column 1 the display text; any other column is empty.
	        case 0: return String.valueOf(getId());
	        case 1: return getDisplay();
        }
        return "";
	}

	@Override
	public boolean isChecked() {
		// The checkbox mirrors selection. setChecked ignores changes, so selection changes only
		// through setSelected.
		return isSelected();
	}

	@Override
	public String getDisplay() {
		return display;
	}

	@Override
	public String toString() {
		return new StringBuilder().append(id).append(" ").append(display).toString();
	}
	
	@Override
	public Color getBackground(int index) {
		return null;
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}
	
	@Override
	public void setChecked(boolean isChecked) {}
}
