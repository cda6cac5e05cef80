/*
 * Runs printing from the catalogue browser. print asks BrowsePrintDialog for a mode, then either
 * fills a Jasper report from the context's table or opens BarcodeDialog on the record id list;
 * PRINT_NONE does nothing. The constructor loads the message bundle for the configured language
 * and country into a static field, which BrowsePrintDialog reads through getMessages.
 */
package com.lm.catalogue.newedit.print;

import com.lm.catalogue.newedit.model.RBContext;
import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.common.config.Config;
import com.lm.common.generalsearch.ISearchExpression;
import com.lm.common.report.ReportBuilder;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class BrowserPrint {

	private RBContext context;
	private ISearchExpression searchExp ;
	/**
	 * Static, so all instances share it and the most recent constructor call decides its locale.
	 */
	private static ResourceBundle messages;
	private RecordIdList recIdList;
	
	public static int PRINT_NONE = 0;
	public static int PRINT_SUMMARY = 1;
	public static int PRINT_BARCODE = 2;
	
	public BrowserPrint(RBContext context, ISearchExpression searchExp, RecordIdList recIdList) {

		this.context = context;
		this.searchExp = searchExp;
		this.recIdList = recIdList;
		messages = ResourceBundle.getBundle(
					"com.lm.catalogue.newedit.print.message.MessagesBundle",
					new Locale(Config.getLanguage(), Config.getCountry()));
		
	}
	
	public void print() {
		char rectype = context.getRecordType();
		// Display.getCurrent() is null off the UI thread, so print has to be called on the SWT
		// display thread.
		Shell activeShell = Display.getCurrent().getActiveShell();
		BrowsePrintDialog option = new BrowsePrintDialog(activeShell, rectype);
		int printOption = option.open();
		
		if (printOption == PRINT_SUMMARY) {
			
			ReportBuilder rptBuilder = new ReportBuilder();
			rptBuilder.setJasperFile("./reporttemplate/catalogue/RecBrowseSearchResult.jrxml");
			// setTemplateParam
			if (searchExp.getStrategy().equals("INDEX") && !searchExp.getIndexType().equals("KEYWORD")) {
				rptBuilder.setTemplateParam("DisplayType", searchExp.getIndexType());
			} else {
				rptBuilder.setTemplateParam("DisplayType", "TITLE");
			}

			rptBuilder.generateJPReport(context.getTable());
			rptBuilder.showReportDlg(activeShell);
	
		} else if (printOption == PRINT_BARCODE) {
			BarcodeDialog barDialog = new BarcodeDialog(activeShell);
			barDialog.open(recIdList);
		}
	}
	
	static ResourceBundle getMessages(){
		return messages;
	}
}
