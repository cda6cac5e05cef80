/*
 * Turns the rows checked in the catalogue table given to setTableWidget into printed labels using
 * ReportBuilder and a JRXML template under ./reporttemplate/catalogue. Barcode printing passes the
 * visible table straight to the report builder. Both spine paths work differently: they copy each
 * checked row's column 7 as the call number and column 3 as the title into spineData, and pass
 * that list with option and reg to SpinePrintSetupDialog. They then print from a hidden table
 * built from those records. setTableWidget and setOption must be called before the spine actions,
 * which read both fields without null checks.
 */
package com.lm.catalogue.newedit.print.impl;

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

    /**
     * Hidden copy built by the combined barcode-and-spine print; kept between calls so the next
     * call can dispose it before making a new one.
     */
    private Table barcodeSpineTable;
    private Table table;
    /**
     * Rebuilt from the checked rows at the start of each spine print; getSpineData returns this
     * same list, so callers see its latest contents.
     */
    private ArrayList<SpineRecord> spineData = new ArrayList<SpineRecord>(0);
    /**
     * Print settings passed to the spine dialog; its MAX_LINE entry picks the spine template, so
     * it must hold that key.
     */
    private Map option;
    private ArrayList reg = new ArrayList(0);

    public void setTableWidget(Table table) {
        this.table = table;
    }

    public ArrayList getSpineData() {
        return spineData;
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
        // The selector's result picks the template: 1 gives BarcodeType1, 2 gives BarcodeType2,
        // and any other value gives BarcodeType3.
        BarcodeTypeSelectorDialog dl = new BarcodeTypeSelectorDialog(table.getShell(), SWT.NONE);
        int result = dl.open();
        if (result == 1) {
            rptBuilder.setJasperFile("./reporttemplate/catalogue/BarcodeType1.jrxml");
        } else if (result == 2) {
            rptBuilder.setJasperFile("./reporttemplate/catalogue/BarcodeType2.jrxml");
        } else {
            rptBuilder.setJasperFile("./reporttemplate/catalogue/BarcodeType3.jrxml");
        }
        // The visible table itself is passed, so no copy of the rows is made for barcode-only
        // printing.
        rptBuilder.generateJPReportFromCheckTable(table);
        rptBuilder.showReportDlg(new Shell());
    }

    public void printSpineLableButtonClick() {

        // Cleared first so records from an earlier print are not printed again.
        spineData.clear();

        for (int i = 0; i < table.getItemCount(); i++) {
            // Only checked rows become records, in table order; with rows 0 to 4 shown and rows 1
            // and 3 checked, spineData holds two records.
            if (table.getItem(i).getChecked() == true) {

                SpineRecord spine = new SpineRecord();
                spine.setCallNum(table.getItem(i).getText(7));
                spine.setTitle(table.getItem(i).getText(3));
                spineData.add(spine);
            }
        }

        SpinePrintSetupDialog dl = new SpinePrintSetupDialog(table.getShell(), SWT.NONE);

        // A false result cancels the whole print before any hidden table is built.
        boolean result = dl.open(spineData, option, reg);
        if (result == false) {
            return;
        }

        // Hidden one-column table whose rows are the call numbers in spineData, used only as the
        // report's data source and disposed at the end of this method.
        Table table1 = new Table(table.getShell(), SWT.BORDER);

        table1.setVisible(false);

        TableColumn columnSelect = new TableColumn(table1, SWT.NONE);
        columnSelect.setText("");

        for (int i = 0; i < spineData.size(); i++) {
            TableItem tableItem = new TableItem(table1, SWT.NONE);
            // The call number is read back after the dialog, so the label shows the record's value
            // as it stands after setup rather than the column 7 text read earlier.
            tableItem.setText(0, spineData.get(i).getCallNum().toString());
        }

        ReportBuilder rptBuilder = new ReportBuilder();

        String file = "";
        // MAX_LINE "3", "4" or "5" chooses the matching SpineLabel template and any other value
        // chooses SpineLabel6; a missing key makes get return null and the equals call throw
        // NullPointerException.
        if (option.get("MAX_LINE").equals("3")) {
            file = "./reporttemplate/catalogue/SpineLabel3.jrxml";
        } else if (option.get("MAX_LINE").equals("4")) {
            file = "./reporttemplate/catalogue/SpineLabel4.jrxml";
        } else if (option.get("MAX_LINE").equals("5")) {
            file = "./reporttemplate/catalogue/SpineLabel5.jrxml";
        } else {
            file = "./reporttemplate/catalogue/SpineLabel6.jrxml";
        }


        rptBuilder.setJasperFile(file);

        // Unlike the barcode paths this uses generateJPReport, since table1 has no check boxes and
        // none of its rows is checked.
        rptBuilder.generateJPReport(table1);

        rptBuilder.showReportDlg(new Shell());

        table1.dispose();

    }

    public void printBarcodeSpineButtonClick() {
        ReportBuilder rptBuilder = new ReportBuilder();
        // Same result-to-template choice as in printBarcodeButtonClick, but among the BarcodeSpine
        // templates.
        BarcodeTypeSelectorDialog dl = new BarcodeTypeSelectorDialog(table.getShell(), SWT.NONE);
        int result = dl.open();
        if (result == 1) {
            rptBuilder.setJasperFile("./reporttemplate/catalogue/BarcodeSpineType1.jrxml");
        } else if (result == 2) {
            rptBuilder.setJasperFile("./reporttemplate/catalogue/BarcodeSpineType2.jrxml");
        } else {
            rptBuilder.setJasperFile("./reporttemplate/catalogue/BarcodeSpineType3.jrxml");
        }

        //gather the row checked
        spineData.clear();
        //list storing the row index that need bar-spine
        ArrayList<Integer> spineRowIndex = new ArrayList<Integer>();

        for (int i = 0; i < table.getItemCount(); i++) {
            if (table.getItem(i).getChecked() == true) {

                SpineRecord spine = new SpineRecord();
                spine.setCallNum(table.getItem(i).getText(7));
                spine.setTitle(table.getItem(i).getText(3));
                spineData.add(spine);
                // spineRowIndex runs parallel to spineData: position k holds the source row of
                // record k, which later lets each record be matched back to its row.
                spineRowIndex.add(i);
            }
        }

        SpinePrintSetupDialog spineEditor = new SpinePrintSetupDialog(table.getShell(), SWT.NONE);

        if (!spineEditor.open(spineData, option, reg)) {
            return;
        }
        // Disposing the previous hidden copy here keeps at most one alive at a time.
        if (barcodeSpineTable != null) {
            barcodeSpineTable.dispose();
        }
        barcodeSpineTable = new Table(table.getShell(), SWT.CHECK);
        barcodeSpineTable.setVisible(false);

        //add the column
        TableColumn formattedCallnum = new TableColumn(barcodeSpineTable, SWT.NONE);
        formattedCallnum.setText("Formatted column");
        // Starts at 1 because column 0 of the copy is the new formatted column, so the copy ends
        // up with as many columns as the source.
        for (int i = 1; i < table.getColumnCount(); i++) {
            TableColumn sourceColumn = table.getColumn(i);
            TableColumn tcCopy = new TableColumn(barcodeSpineTable, sourceColumn.getStyle());
            tcCopy.setText(sourceColumn.getText());
        }
        //add the data of row
        for (int row = 0; row < table.getItemCount(); row++) {
            TableItem sourceItem = table.getItem(row);
            if (sourceItem.getChecked() == false) {  //only checked rows are copied, with the first column replaced by the spine
                continue;
            }
            TableItem ti = new TableItem(barcodeSpineTable, SWT.NONE);
            // Copies every column, including column 0, which the loop below then overwrites with
            // the spine call number.
            for (int col = 0; col < table.getColumnCount(); col++) {
                ti.setText(col, sourceItem.getText(col));
            }

            // Finds the record whose stored row index equals this row; with rows 1 and 3 checked,
            // row 3 matches record 1 and gets that record's call number in column 0.
            for (int spineConfirmed = 0; spineConfirmed < spineData.size(); spineConfirmed++) {
                SpineRecord testingSpine = spineData.get(spineConfirmed);
                if (spineRowIndex.get(spineConfirmed) == row) {
                    ti.setText(0, testingSpine.getCallNum());
                }
            }
        }
        //the report generator only works on checked items
        for (int row = 0; row < barcodeSpineTable.getItemCount(); row++) {
            TableItem tableItem = barcodeSpineTable.getItem(row);
            tableItem.setChecked(true);
        }

        rptBuilder.generateJPReportFromCheckTable(barcodeSpineTable);
        rptBuilder.showReportDlg(new Shell());
    }
}
