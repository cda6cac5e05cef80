/*
 * Builds printable barcode and spine-label reports from the checked rows of the SWT table given to
 * setTableWidget. Barcode printing asks which barcode type to use and passes the table straight to
 * the report builder with one of three templates. Spine printing first gathers the call number
 * (column 7) and title (column 3) of each checked row into SpineRecords. It then runs a setup
 * dialog with the option map and reg list, copies the call numbers into a hidden one-column table
 * and picks a template by the MAX_LINE option. setTableWidget must be called before either
 * handler, and setOption before spine printing.
 */
package com.lm.common.recordmanager.recordbrowser.print.impl;

import com.lm.catalogue.newedit.print.BarcodeTypeSelectorDialog;
import com.lm.catalogue.newedit.print.SpinePrintSetupDialog;
import com.lm.catalogue.newedit.print.SpineRecord;
import com.lm.common.report.ReportBuilder;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class BarcodeDialogImpl {
	private Table table;
	private ArrayList data = new ArrayList(0);
	private Map option;

	private ArrayList reg = new ArrayList(0);

	public BarcodeDialogImpl() {
	}

	public void setTableWidget(Table table) {
		this.table = table;
	}

	public ArrayList getSpineData() {
		return data;
	}

	public void setOption(Map option) {
		this.option = option;
	}

	public void setReg(ArrayList reg) {
		System.out.println(reg.size());
		this.reg = reg;
	}

	public void printBarcodeButtonClick() {
		ReportBuilder rptBuilder = new ReportBuilder();
		BarcodeTypeSelectorDialog dl = new BarcodeTypeSelectorDialog(table
				.getShell(), SWT.NULL);
		int result = dl.open();
		// A result of 1 or 2 selects that numbered template; any other value falls back to the
		// type-3 template.
		if (result == 1)
			rptBuilder
					.setJasperFile("./reporttemplate/catalogue/BarcodeType1.jrxml");
		else if (result == 2) {
			rptBuilder
					.setJasperFile("./reporttemplate/catalogue/BarcodeType2.jrxml");
		} else {
			rptBuilder
					.setJasperFile("./reporttemplate/catalogue/BarcodeType3.jrxml");
		}
		rptBuilder.generateJPReportFromCheckTable(table);
		rptBuilder.showReportDlg(new Shell());
	}

	public void printSpineLableButtonClick() {
		// Clearing first means getSpineData returns only the rows checked during the latest call,
		// not rows gathered by earlier ones.
		data.clear();
		for (int i = 0; i < table.getItemCount(); i++) {
			if (table.getItem(i).getChecked()) {
				SpineRecord spine = new SpineRecord();
				spine.setCallNum(table.getItem(i).getText(7));
				spine.setTitle(table.getItem(i).getText(3));
				data.add(spine);
			}
		}

		SpinePrintSetupDialog dl = new SpinePrintSetupDialog(table.getShell(),
				SWT.NULL);
		// The dialog receives the freshly built list together with option and reg; a false result
		// stops here, before any report is built.
		boolean result = dl.open(data, option, reg);
		if (!result)
			return;

		// This hidden table has one column and one row per SpineRecord, in list order, and is
		// disposed once the report dialog returns.
		Table table1 = new Table(table.getShell(), SWT.BORDER);
		table1.setVisible(false);
		TableColumn columnSelect = new TableColumn(table1, SWT.NONE);
		columnSelect.setText("");
		for (int i = 0; i < data.size(); i++) {
			TableItem tableItem = new TableItem(table1, SWT.NONE);
			tableItem.setText(0, ((SpineRecord) data.get(i)).getCallNum()
					.toString());
		}

		ReportBuilder rptBuilder = new ReportBuilder();
		String file = "";
		// MAX_LINE values "3", "4" and "5" choose the matching template and any other value gives
		// SpineLabel6, so option must hold a MAX_LINE entry.
		if (option.get("MAX_LINE").equals("3"))
			file = "./reporttemplate/catalogue/SpineLabel3.jrxml";
		else if (option.get("MAX_LINE").equals("4"))
			file = "./reporttemplate/catalogue/SpineLabel4.jrxml";
		else if (option.get("MAX_LINE").equals("5"))
			file = "./reporttemplate/catalogue/SpineLabel5.jrxml";
		else
			file = "./reporttemplate/catalogue/SpineLabel6.jrxml";
		rptBuilder.setJasperFile(file);

		rptBuilder.generateJPReport(table1);
		rptBuilder.showReportDlg(new Shell());
		table1.dispose();
	}

}
