/*
 * Lets the shared editor code read what a record-editor screen shows, namely record id, type,
 * leader, operation mode, fixed fields and the control, data and variable tables, and drive that
 * screen by syncing bib values, closing or reopening a record, or copying another record's values
 * into it.
 */
package com.lm.common.recordmanager.recordeditor;

import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.recordeditor.commonui.FixedFieldComposite;
import com.lm.common.recordmanager.recordeditor.impl.FixedNameValueBean;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public interface IREView {
	
	public final static String[] NOSHOW_VARNONMARC_PATRON = {
		"PASSWORD"
		};
	
	public int getFromScreenRecordId();
	public char getFromScreenRecordType();
	public String getFromScreenLeader();
	/**
	 * CommonMethodForVarNonMARCField treats 1 as edit and any other value as add;
	 * REContextPreparation sets 0, 1, 2 or -1.
	 */
	public int getFromScreenOperationMode();
	public Shell getShell();
	public ArrayList<FixedNameValueBean> getFromScreenFixedNameValueList();
	public Table getFromScreenCtrlTable();
	public Table getFromScreenDataTable();
	public Table getFromScreenVarTable();
	public FixedFieldComposite getFixedFieldComposite();
	public void syncBibCALLNUM(String callNum);
	public void syncBibEdition(String edition);
	public void syncBibTitle(String title);
	public void syncBibYear(String year);
	public void syncBibNatContent(char natContent);
	public void cancelAndCloseRecord();
	/**
	 * recType is a record type letter such as 'p' for patron.
	 */
	public void closeAndOpenEditSpecificRecord(int recId, char recType);
	public void copyRecordValueToCurrentRecord(int sourceRecId, LMRecord fieldRows);
	public LMRecord getLMRecordDataFromScreen();

}
