/*
 * Supplies the item view of a record summary. It builds six table columns, loads one row for each
 * item linked to a bibliographic id, and adds View and Print buttons. The host composite calls
 * createTableColumn first, then getdataTable to fill rows, then createButton and refreshButton.
 * Rows are read by position, so the column order here must match the order in which getdataTable
 * adds values to each row. refreshButton works on the bar kept by createButton, so it is only
 * usable after createButton has built one.
 */
package com.lm.common.recordmanager.lmrecordviewer.summary;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.ItemStatusOperator;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.view.ButtonComposite;
import com.lm.common.report.ReportBuilder;
import com.lm.serials.checkin.CheckinLoader;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ItemSerialSummary implements ISummary {
//Global variables
private ResourceBundle message = ResourceBundle.getBundle(
"com.lm.common.recordmanager.lmrecordviewer.summary.message.MessagesBundle", 
new Locale(Config.getLanguage(), Config.getCountry()));

/**
 * Set by createButton and reused by refreshButton; it stays null until createButton is given a
 * record type other than blank.
 */
private ButtonComposite btnComposite;

@Override
public void createTableColumn(Table table){		
	// Columns run Order, ID, DueDate, Location, Status, Barcode, which is the same position order
	// getdataTable adds values in; index 1, the item id, is what the View button reads.
	TableColumn recordOrderColumn = new TableColumn(table, SWT.NONE);
	recordOrderColumn.setWidth(50);
	recordOrderColumn.setText("Order");
	
	TableColumn recordIDColumn = new TableColumn(table, SWT.NONE);
	recordIDColumn.setWidth(120);
	recordIDColumn.setText("ID");
	
	TableColumn dueDateColumn = new TableColumn(table, SWT.NONE);
	dueDateColumn.setWidth(120);
	dueDateColumn.setText("DueDate");
	
	TableColumn locationColumn = new TableColumn(table, SWT.NONE);
	locationColumn.setWidth(100);
	locationColumn.setText("Location");
	
	TableColumn statusColumn = new TableColumn(table, SWT.NONE);
	statusColumn.setWidth(100);
	statusColumn.setText("Status");
	
	TableColumn barcodeColumn = new TableColumn(table, SWT.NONE);
	barcodeColumn.setWidth(200);
	barcodeColumn.setText("Barcode");
	
	// Sort types are registered for the ID column and the four text columns; the Order column is
	// given none.
	TableSortColumn tableSortColumn=TableSortColumn.prepareSortTable(table, recordIDColumn);
	// set column data type to digit so that it can be sorted as numbers
	tableSortColumn.setColumnDigit(recordIDColumn); 					
	tableSortColumn.setColumnText(dueDateColumn);
	tableSortColumn.setColumnText(locationColumn);
	tableSortColumn.setColumnText(statusColumn);
	tableSortColumn.setColumnText(barcodeColumn);
}

@Override
public ArrayList<SummaryTableItem> getdataTable(int bibid) {
	// A list is returned on every normal path, and it is empty when bibid is 0 or when the query
	// fails with an SQLException.
	ArrayList<SummaryTableItem> listTmp = new ArrayList<SummaryTableItem>();
	String itemstatus="";
	// Running count of rows read so far, used to fill the 1-based Order column.
	int i=0;
	
	if(bibid!=0){
		DbParam db =  DbConfig.getInstance();
		ResultSet rs=null;

		try {
			// Picks the items linked to the bibliographic id through BIBITEM, ordered by ITEMID,
			// so Order numbers follow id order.
			rs = db.retrieveResultSet("SELECT ITEMID,DUE_DATE,LOCID,ITEM_STATUS,BARCODE FROM "
					+ Config.getSchema()
					+ ".ITEM WHERE ITEMID IN (SELECT ITEMID FROM "
					+ Config.getSchema()
					+ ".BIBITEM WHERE BIBID ="
					+ bibid
					+ ") ORDER BY ITEMID");

			while(rs.next()){
				SummaryTableItem info = new SummaryTableItem();
				
				// First value is i+1, so the first row shows 1, the second 2, and so on.
				info.addData(Integer.toString(i+1));
				
				info.addData(rs.getString("ITEMID"));
				// A null due date becomes N/A, which keeps six values per row so the later columns
				// do not shift left.
				if(rs.getString("DUE_DATE")==null){
					info.addData("N/A");
				}
				else{
				info.addData(rs.getString("DUE_DATE"));
				}
				
				info.addData(rs.getString("LOCID"));
				
				// Reset for each row so that a null status gives an empty cell instead of the
				// previous row's text.
				itemstatus="";
				if(rs.getString("ITEM_STATUS")!=null){
				// Only the first character of ITEM_STATUS is mapped to display text by
				// ItemStatusOperator.
				itemstatus=ItemStatusOperator.getItemStatusValue(rs.getString("ITEM_STATUS").charAt(0));
				}
				info.addData(itemstatus);
				info.addData(rs.getString("BARCODE"));
				i++;
				listTmp.add(info);
				}

		} catch (SQLException e) {
			// The failure is logged, and any rows read before it are still returned.
			Logger.getLogger(getClass()).error(e.getMessage(), e);
		} finally {
			// Runs after success and failure alike, so the statement is released whether or not
			// the loop finished.
			db.releaseStatement(rs);
		}
	}
	else{
		// A bibid of 0 means there is no record, so nothing is queried and an empty list is
		// returned.
		System.out.println("Cannot query data: BIBID= "+bibid);
	}
	return listTmp;
}

@Override
public ButtonComposite createButton(final Composite parent, final SummaryTableItem record, 
		final Table table,	final CheckinLoader loaddata, final char recordtype, final int bibid) {//record tableitem, dataList Table , recordType
			
			// A blank record type builds nothing and returns the current field, which is null on
			// first use.
			if (recordtype != ' ') {
				btnComposite = new ButtonComposite(parent, SWT.NONE, 4, 85);
				FormData formButton = new FormData();
				formButton.top = new FormAttachment(0,0);
				// The bar is 63 pixels tall and pinned to the top right, from 375 to 5 pixels left
				// of the right edge; the summary table starts at offset 63, just below it.
				formButton.bottom = new FormAttachment(0,63);
				formButton.left = new FormAttachment(100,-375);
				formButton.right = new FormAttachment(100,-5);
				btnComposite.setLayoutData(formButton);
				
				btnComposite.addButton("&View", new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Column 1 of the shared selected row holds the item id; refreshButton
						// enables View only when that row has values.
						loaddata.openTabFolder(recordtype, Integer.parseInt(record.getValue(1)),bibid,2);
					}
				});
				
				btnComposite.addButton("&Print", new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Printing needs at least one row; with an empty table the localized
						// PrintNoRecord warning is shown instead.
						if(table.getItemCount()>0){
							ReportBuilder rptBuilder = new ReportBuilder();
							rptBuilder.setJasperFile("./reporttemplate/serials/Summary_Item.jrxml");
							// The report is stamped with the full name of the logged-in staff
							// member.
							rptBuilder.setTemplateParam("PRINT_BY",LmSession.getCurrentStaff().getFullName());
							rptBuilder.generateJPReport(table);
							rptBuilder.showReportDlg(parent.getShell());}
						else{
							Messenger.warn(parent.getShell(), message.getString("PrintNoRecord"));
						}
					}
				});
				
				// Lays out the parent again so the new button bar gets placed.
				parent.layout();}
			return btnComposite;
		}

@Override
public void refreshButton(SummaryTableItem record) {
	// View is enabled only with permission 111 and a selected row, since an empty record has zero
	// columns; Edit follows the same rule with permission 112, and Print stays enabled.
	btnComposite.setEnableBtn("&View", LmSession.hasPermission(111) 
			&& (record.getMaxColumn()) != 0);
	btnComposite.setEnableBtn("&Edit", LmSession.hasPermission(112)
			&& (record.getMaxColumn()) != 0);
	btnComposite.setEnableBtn("Print", true);
}

@Override
public char getRecordType() {
	// 'i' is both the key SummaryComposite stores this summary under and the value the combo gives
	// back for it.
	return 'i';
}

@Override
public String getTitleCombo() {
	// Text shown in the record type combo, also used there as the data key that maps back to 'i'.
	return "Item";
}

}
