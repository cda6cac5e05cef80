/*
 * Supplies one row of the update statistics table from an IGlobalUpdateInput: four columns holding
 * the row index, the input's id, its display text and a localized outcome message. The other table
 * callbacks return no colors, report the row as unchecked and ignore check changes.
 */
package com.lm.catalogue.globalupdate.model;

import com.lm.catalogue.globalupdate.GlobalUpdate;
import com.lm.common.lmoperator.ITableFiller;

import java.util.ResourceBundle;

import org.eclipse.swt.graphics.Color;

public class UpdateStatisticDetail implements ITableFiller {
	private int indexOfDetail = -1;

	private IGlobalUpdateInput input;

	public UpdateStatisticDetail(int index, IGlobalUpdateInput input) {
		this.input = input;
		this.indexOfDetail = index;
	}

	public String getValue(int column) {
		ResourceBundle messages = GlobalUpdate.messages;
		// Columns outside 0 to 3 fall through to the empty string.
		switch (column) {
		case 0:
			return String.valueOf(indexOfDetail);
		case 1:
			return String.valueOf(input.getId());
		case 2:
			return input.getDisplay();
		case 3:
			// The outcome follows a fixed precedence: a validation result comes first, then a null
			// delta. Next comes a change, where save status 1 means complete and any other value
			// incomplete. An unchanged input reports no change when matched and a mismatch
			// otherwise.
			if (input.getValidateResult() != null) {
				return messages.getString("MESSAGE_ERRORVALIDATE");
			} else if (input.getDelta() == null) {
				return messages.getString("MESSAGE_ERRORACCESS");
			} else if (input.hasChanged()) {
				if (input.getSaveStatus() == 1) {
					return messages.getString("MESSAGE_SAVECOMPLETE");
				} else {
					return messages.getString("MESSAGE_SAVEINCOMPLETE");
				}
			} else if (input.isMatched()) {
				return messages.getString("MESSAGE_NOCHANGE");
			} else {
				return messages.getString("MESSAGE_ERRORMISMATCH");
			}
		}
		return "";
	}

	public int getMaxColumn() {
		return 4;
	}

	public int getId() {
		return input.getId();
	}

	public int getIndex() {
		return indexOfDetail;
	}

	public IGlobalUpdateInput getInput() {
		return this.input;
	}

	public boolean isChecked() {
		return false;
	}

	public Color getBackground(int index) {
		return null;
	}

	public Color[] getBackgrounds() {
		return null;
	}

	public void setChecked(boolean isChecked) {
	}

	public String toString() {
		return String.valueOf(input.getId());
	}
}
