package com.lm.circulation.statreport.model;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITreeFiller;
import com.lm.common.misc.model.StringTreeItem;
import com.swtdesigner.SWTResourceManager;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.swt.graphics.Color;

/**
 * The Class CircStatTreeItem.
 * This class is used for communicating between the operator and the UI in order to build and display the circulation statistics report.
 * 
 */
public class CircStatTreeItem extends StringTreeItem {

	private String extension;

	/**
	 * Instantiates a new circ stat tree item.
	 * 
	 * @param parent
	 *            the parent
	 * @param maxColumn
	 *            the max column
	 */
	public CircStatTreeItem(ITreeFiller parent, int maxColumn) {
		super(parent, maxColumn);
	}

	/*
	 * (non-Javadoc)
	 * @see com.lm.common.misc.model.StringTreeItem#getValue(int)
	 */
	@Override
	public String getValue(int column) {
		// Column 0 is the label and is returned as stored. Every other column is a count rebuilt
		// on each call, so a parent's totals always follow its children. Null or non-digit values
		// count as 0, so children "3", "" and "5" give "8".
		if (column != 0) {
			int sum = 0;
			if (children.size() > 0) {
				for (int i = 0; i < children.size(); i++) {
					String value = children.get(i).getValue(column);
					if ((value != null) && value.matches("\\d+")) {
						sum += Integer.parseInt(value);
					}
				}
			} else {
				String value = columnValue[column];
				if ((value != null) && value.matches("\\d+")) {
					sum += Integer.parseInt(value);
				}
			}
			return String.valueOf(sum);
		}
		return columnValue[column];
	}

	
	/**
	 * Find and fill the statistic info in tree structure.
	 * 
	 * @param priorityColumn
	 *            the priority column
	 * @param rs
	 *            the rs
	 * @param level
	 *            the level
	 * @param old
	 *            the old
	 * @param flagPatronName
	 *            the flag patron name
	 * @return the circ stat tree item
	 * @throws SQLException
	 *             the sQL exception
	 */
	public CircStatTreeItem findFill(String[] priorityColumn, ResultSet rs, int level, boolean old, boolean flagPatronName) throws SQLException {
		// Each call handles one level of priorityColumn and creates the child for this row's key
		// if none exists. The recursion stops only at "COUNTC", so that name must appear at or
		// after level.
		String key = rs.getString(priorityColumn[level]);
		if (priorityColumn[level].equals("COUNTC")) {
			// With old set and three columns the count goes to column 2, otherwise to column 1.
			if (old && (columnValue.length == 3))
				this.setValue(2, rs.getString(priorityColumn[level]));
			else
				this.setValue(1, rs.getString(priorityColumn[level]));
			return this;
		}
		int index = -1;
		for (int i = 0; i < children.size(); i++) {
			String currentKeyValue = ((CircStatTreeItem) children.get(i)).columnValue[0];
			// Patron labels are stored as "id-name", so only the part before the first '-' is
			// compared with the key, e.g. "1234-X" matches "1234".
			if (flagPatronName && priorityColumn[level].equals("PTNID")) {
				currentKeyValue = currentKeyValue.substring(0, currentKeyValue.indexOf('-'));
			}
			if ((currentKeyValue == null) ? (key == null) : currentKeyValue.equals(key)) {
				index = i;
				break;
			}
		}
		CircStatTreeItem item;
		if (index == -1) {
			item = new CircStatTreeItem(this, columnValue.length);
			if (flagPatronName && priorityColumn[level].equals("PTNID"))
				item.setValue(0, key + "-" + rs.getString("PNAME"));
			else
				item.setValue(0, key);
			children.add(item);
		} else {
			item = ((CircStatTreeItem) children.get(index));
		}
		return item.findFill(priorityColumn, rs, ++level, old, flagPatronName);
	}
	

	/*
	 * (non-Javadoc)
	 * @see com.lm.common.misc.model.StringTreeItem#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Equality is by the column-0 label alone.
		return (this.columnValue[0].equals(((CircStatTreeItem) obj).columnValue[0]));
	}

	/*
	 * (non-Javadoc)
	 * @see com.lm.common.misc.model.StringTreeItem#getBackground(int)
	 */
	@Override
	public Color getBackground(int deep) {
		// Depths 0 to 4 get fixed colours, and deeper levels use the theme's plain row colour.
		switch (deep) {
			case 0:
				return SWTResourceManager.getColor(255, 195, 0);
			case 1:
				return SWTResourceManager.getColor(0, 175, 255);
			case 2:
				return SWTResourceManager.getColor(200, 220, 255);
			case 3:
				return SWTResourceManager.getColor(220, 210, 200);
			case 4:
				return SWTResourceManager.getColor(255, 255, 255);
		}
		return Config.getTheme().getBgRowPlain();
	}

	/**
	 * Gets the extension.
	 * 
	 * @return the extension
	 */
	public String getExtension() {
		return extension;
	}

}
