/*
 * Defines what each checkin browser variant supplies: its combo title, record type, an info panel
 * for given text, and result table columns.
 */
package com.lm.serials.checkin;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * Interface for Checkin Browser
 */

public interface IBrowser {
	 public String getTitleCombo();
	 public char getRecordType();
	 public Composite browserInfocomposite(Composite searchComposite, String text);
	 public void createTableColumn(Table table);
	 public int getTableColoumnCount();
}
