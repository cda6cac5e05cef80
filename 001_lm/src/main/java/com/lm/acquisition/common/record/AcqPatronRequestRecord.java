/*
 * Represents one entry in a title's request list, made either by a patron or by staff, with the
 * patron's university id, name and class added for display. It fills a six-column table row, and a
 * dirty flag starts true and changes only through setDirty.
 */
package com.lm.acquisition.common.record;

import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

public class AcqPatronRequestRecord extends PatronRequestRecord implements ITableFiller {
	private String univid;
	private String ptnclass;
	private String name;
	private boolean dirty;

	public AcqPatronRequestRecord() {
		super();
		// -1 marks a request made by staff rather than a patron
		ptnId = -1;
		ptnclass = "";
		name = "";
		univid = "";
		dirty = true;
	}

	public String getPtnclass() {
		return ptnclass;
	}

	public void setPtnclass(String ptnclass) {
		this.ptnclass = ptnclass;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnivid() {
		return univid;
	}

	public void setUnivid(String univid) {
		this.univid = univid;
	}

	@Override
	public String getValue(int column) {
		switch (column) {
		case 0:
			// A patron id of -1 shows the staff id instead, e.g. Staff (12).
			if (ptnId == -1)
				return "Staff (" + staffId + ")";
			else
				return String.valueOf(ptnId);
		case 1:
			return univid;
		case 2:
			return name;
		case 3:
			return ptnclass;
		case 4:
			return branchId;
		case 5:
			// Builds N for notify and R for reservation when the flag is 'y': both set gives "N,
			// R", only reservation gives "R", neither gives an empty string.
			StringBuffer buff = new StringBuffer();
			if (this.getNotifyStatus() == 'y')
				buff.append('N');
			if (this.getReservation() == 'y') {
				if (buff.length() > 0)
					buff.append(", ");
				buff.append('R');
			}
			return buff.toString();
		}
		return "";
	}

	@Override
	public Color getBackground(int row) {
		return null;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}

	@Override
	public void setChecked(boolean isChecked) {
	}

	@Override
	public int getMaxColumn() {
		return 6;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
