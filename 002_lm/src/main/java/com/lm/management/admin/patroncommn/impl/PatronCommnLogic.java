/*
 * Static helpers for the patron message screen. They hold a locale bundle, copy rows into and out
 * of an SWT table, and print the table as a report. initialize must run before getResourceBundle
 * or printPhotoCopyReport is used, since both read the static bundle it loads. writeTable takes
 * the row lists made by DBConnectorForPatronCommn.loadDataForTableScreen.
 */
package com.lm.management.admin.patroncommn.impl;

import com.lm.common.config.Config;
import com.lm.common.misc.Messenger;
import com.lm.common.report.ReportBuilder;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class PatronCommnLogic {
	
	private static ResourceBundle messages;
	
	public static void initialize(){
		messages = ResourceBundle.getBundle("com.lm.management.admin.patroncommn.message.MessagesBundle", new Locale(Config.getLanguage(), Config.getCountry()));		
	}
	
	public static ResourceBundle getResourceBundle(){
		return messages;
	}
	
	/**
	 * Clears the table first, then adds one themed item per array, with array index i going to
	 * column i.
	 */
	public static void writeTable(ArrayList<String[]> data, Table table){
		table.removeAll();
		for (int i = 0; i < data.size(); i++) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setBackground(Config.getTheme().getBgTable());
			item.setFont(Config.getTheme().getFontText());
			item.setForeground(Config.getTheme().getColorTextNorm());
			item.setText(data.get(i));
		}
		
	}
	
	/**
	 * Copies every column of the selected row. A row must be selected, since getItem(-1) raises an
	 * SWT range error.
	 */
	public static String[] getTableData(Table table){
		String[] tableData = new String[table.getColumnCount()];
		int selected = table.getSelectionIndex();
		for(int i = 0; i < table.getColumnCount(); i++){
			tableData[i] = table.getItem(selected).getText(i);
		}
		return tableData;
	}
	
	public static void printPhotoCopyReport(Table table, char filterType, String filterText, String filterEndDate){
		if (table.getItemCount() == 0){
			Messenger.warn(table.getShell(), messages.getString("Warning"), 
					messages.getString("msgBoxNoEntriesToPrint"));
			return;
		}
		
		StringBuffer filterMsgBf = new StringBuffer();
		// For the date filter, the text labelled From is the start date and filterEndDate is the
		// end. A blank end is shown with the label for Present and a blank start with the label
		// for Beginning. For example, a blank start and an end of X give "Beginning To X".
		if (filterType == 'd'){
			filterMsgBf.append(messages.getString("FilterDateRecv") + " " + messages.getString("From") + " ");
			if(filterText.equals("") && filterEndDate.equals("")){
				filterMsgBf.append(messages.getString("Beginning") + " " + messages.getString("To") + " " + messages.getString("Present"));
			}else if(filterEndDate.equals("") && !filterText.equals("")){
				filterMsgBf.append(filterText + " " + messages.getString("To") + " " + messages.getString("Present"));
			}else if(filterText.equals("") && !filterEndDate.equals("")){
				filterMsgBf.append(messages.getString("Beginning") + " " + messages.getString("To") + " " + filterEndDate);
			}else{
				filterMsgBf.append(filterText + " " + messages.getString("To") + " " + filterEndDate);
			}
		}else if (filterType == 'i'){
			filterMsgBf.append(messages.getString("FilterPatronId") + " " + filterText);
		}else if (filterType == 'n'){
			filterMsgBf.append(messages.getString("FilterPatronName") + " " + filterText);
		}else if (filterType == 's'){
			filterMsgBf.append(messages.getString("FilterStatus") + " " + filterText);
		}else{
			filterMsgBf.append(messages.getString("FilterShowAll"));
		}
		
		ReportBuilder rptBuilder = new ReportBuilder();
		rptBuilder.setJasperFile("./reporttemplate/management/PatronCommnList.jrxml");
		rptBuilder.setTemplateParam("FilterMsg", filterMsgBf.toString());
		
		// The report data comes from the rows now in the table, so it prints exactly what the
		// screen shows. FilterMsg adds the filter description to the template.
		rptBuilder.generateJPReport(table);
		rptBuilder.showReportDlg(table.getShell());
	}
	

}
