/*
 * Defines what the summary view needs from each record-type section: its type code and combo
 * title, its table columns and rows for a bib, and a button bar whose states refreshButton sets
 * for the selected row.
 */
package com.lm.common.recordmanager.lmrecordviewer.summary;

import com.lm.common.misc.view.ButtonComposite;
import com.lm.serials.checkin.CheckinLoader;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public interface ISummary {

	//create table columns
	public void createTableColumn(Table table);

	public char getRecordType();

	public String getTitleCombo();

	//get data in table
	public ArrayList<SummaryTableItem> getdataTable(int bibid);

	//create button 
	public ButtonComposite createButton(final Composite parent, final SummaryTableItem record , final Table table, final CheckinLoader loaddata,final char recordtype, final int bibid);

	//refresh, enable/disable for button
	public void refreshButton(SummaryTableItem record);

}
