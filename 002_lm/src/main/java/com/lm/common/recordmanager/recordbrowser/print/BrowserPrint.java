package com.lm.common.recordmanager.recordbrowser.print;

import com.lm.common.config.Config;
import com.lm.common.generalsearch.ISearchExpression;
import com.lm.common.recordmanager.recordbrowser.model.RecordIdList;
import com.lm.common.report.ReportBuilder;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Asks for a print option through BrowsePrintDialog, then runs either the summary report or the
 * barcode dialog.
 */
public class BrowserPrint {
	private ISearchExpression searchExp;
	private static ResourceBundle messages;
	private RecordIdList recIdList;
	private Table table;
	private char rectype;
	/**
	 * These values are the return codes of BrowsePrintDialog.open().
	 */
	public static int PRINT_NONE = 0;  //do not print anything
	public static int PRINT_SUMMARY = 1;
	public static int PRINT_BARCODE = 2;
	
	

	/**
	 * Constructor
	 * @param table
	 * @param rectype
	 * @param searchExp
	 * @param recIdList
	 */
	public BrowserPrint(Table table, char rectype, ISearchExpression searchExp, RecordIdList recIdList) {
		this.table = table;
		this.rectype = rectype;
		this.searchExp = searchExp;
		this.recIdList = recIdList;
		// messages is static, so each new BrowserPrint replaces the bundle that BrowsePrintDialog
		// reads through getMessages().
		messages = ResourceBundle.getBundle("com.lm.catalogue.newedit.print.message.MessagesBundle",new Locale(Config.getLanguage(),Config.getCountry()));
	}

	/**
	 * Show print option gui and print result according to user's choice
	 */
	public void print() {
		// Display.getCurrent() is null off the UI thread, so print() must run on the UI thread.
		Shell activeShell = Display.getCurrent().getActiveShell();
		BrowsePrintDialog option = new BrowsePrintDialog(activeShell, rectype);
		// PRINT_NONE matches neither branch, so nothing is printed.
		int printOption = option.open();
		if (printOption == PRINT_SUMMARY) {
			//summary report
			ReportBuilder rptBuilder = new ReportBuilder();
			
			rptBuilder.setJasperFile("./reporttemplate/catalogue/RecBrowseSearchResult.jrxml");
			// index searches (other than keyword) display their index type, others display the title
			if (searchExp.getStrategy().equals("INDEX") && !searchExp.getIndexType().equals("KEYWORD")){
				rptBuilder.setTemplateParam("DisplayType", searchExp.getIndexType());
			}else{
				rptBuilder.setTemplateParam("DisplayType", "TITLE");
			}
			rptBuilder.generateJPReport(table);
			rptBuilder.showReportDlg(activeShell);
			
		} else if (printOption == PRINT_BARCODE) {
			//barcode
			BarcodeDialog barDialog = new BarcodeDialog(activeShell);
			barDialog.open(recIdList);
		}
	}

	/**
	 * get messages
	 * @return
	 */
	static ResourceBundle getMessages() {
		return messages;
	}
}
