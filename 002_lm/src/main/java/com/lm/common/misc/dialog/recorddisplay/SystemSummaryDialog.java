/*
 * Builds a window that shows record counts from the database: totals for staff, bib, item and
 * patron in labels, and grouped counts by state, status and class in seven two-column tables. open
 * calls createContents, which lays out three columns of labels and tables and then calls load, so
 * all data is fetched once, before the shell is shown. open then runs the SWT event loop until the
 * shell is disposed. load runs one query per label or table through the shared DbParam. Each
 * table's rows are gathered as StringTableItem entries in that table's list, which is passed to
 * the table with setData and then refreshTable.
 */
package com.lm.common.misc.dialog.recorddisplay;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.model.StringTableItem;
import com.lm.common.misc.view.swt.LMLabel;
import com.lm.common.misc.view.swt.table.LMTable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SystemSummaryDialog {

	/**
	 * Standalone entry point: Config is set up before the dialog is built because load later reads
	 * the schema name from Config.
	 */
	public static void main(String[] args) {
		try {
			Config.initial('a');
			Config.getPobject().getBlinker().run();
			SystemSummaryDialog dlg = new SystemSummaryDialog(new Shell());
			dlg.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected Object result;
	protected Shell shell;
	private LMLabel staffLabel,bibLabel,itemLabel,patronLabel;
	private LMTable bibTableRecState,bibTableBibStatus,itemTableRecState,itemTableItemStatus,itemTableItemClass,
					patronTableRecState,patronTablePatronClass;
	
	/**
	 * One list per table, filled only by load; each block in load clears its list before refilling
	 * it.
	 */
	private ArrayList<ITableFiller> bibRecState,bibBibStatus,itemRecState,itemStatus,itemClass,patronRecState,
									patronClass;

	/**
	 * Create the dialog.
	 * @param parent
	 */
	public SystemSummaryDialog(Shell parent) {
		// The lists are created here, before createContents calls load, so that load can clear and
		// fill them; the shell and widgets do not exist yet at this point.
		bibRecState = new ArrayList<ITableFiller>();
		bibBibStatus = new ArrayList<ITableFiller>();
		itemRecState = new ArrayList<ITableFiller>();
		itemStatus = new ArrayList<ITableFiller>();
		itemClass = new ArrayList<ITableFiller>();
		patronRecState = new ArrayList<ITableFiller>();
		patronClass = new ArrayList<ITableFiller>();
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		Display display = Display.getDefault();
		// createContents must run first because it creates the shell that is centred and opened
		// below.
		createContents();
		DialogOperator.setCenterOnDisplay(shell);
		shell.open();
		shell.layout();
		// Blocks until the user closes the shell: readAndDispatch returns false when no event is
		// pending, and sleep then waits for the next one.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// The shell is split into three columns at 0–33, 33–66 and 66–100 for the bib, item and
		// patron groups; the -3 and +3 offsets next to these values leave a small gap between
		// columns.
		int scale1 = 33,scale2 = 66;		
		// No parent is given, so this is a top-level window with close and maximize buttons.
		shell = new Shell(SWT.CLOSE | SWT.MAX);
		shell.setSize(1000, 700);
		shell.setText("---- System Summary Information ---");		
		shell.setLayout(new FormLayout());
		
		// Widths of the description and count columns, shared by all seven tables.
		int[] tableColumnWidth = new int[] {230,65};
		
		staffLabel = new LMLabel(shell, SWT.NONE, "# staff : ");
		staffLabel.onPosition(0,7,0,29, 0,5,scale1,-3);

		bibLabel = new LMLabel(shell, SWT.NONE | SWT.BORDER, "# bib : ");
		bibLabel.attachBottomOf(staffLabel, 7, 29, 0, 0);
		bibTableRecState = new LMTable(shell, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER,
										new String[] {"Rec_state","#"},tableColumnWidth,null);
		bibTableRecState.attachDetailedBottomOf(bibLabel, 0, 5, bibLabel, 0, 200, null, 0, 5, null, scale1, -3);
		bibTableBibStatus = new LMTable(shell, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER,
				new String[] {"Bib_Status","#"},tableColumnWidth,null);
		bibTableBibStatus.attachDetailedBottomOf(bibTableRecState, 0, 5, null, 100, -5, null, 0, 5, null, scale1, -3);
		
		itemLabel = new LMLabel(shell, SWT.NONE | SWT.BORDER, "# item : ");
		itemLabel.attachDetailedRightOf(bibLabel, 0, 0, bibLabel, 0, 0, null, scale1, 3, null, scale2, -3);
		itemTableRecState = new LMTable(shell, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER,
				new String[] {"Rec_state","#"},tableColumnWidth,null);		
		itemTableRecState.attachDetailedBottomOf(itemLabel, 0, 5, itemLabel, 0, 200, itemLabel, 0, 0, itemLabel, 0, 0);
		itemTableItemStatus = new LMTable(shell, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER,
				new String[] {"Item_Status","#"},tableColumnWidth,null);
		itemTableItemStatus.attachDetailedBottomOf(itemTableRecState, 0, 5, itemTableRecState, 0, 200, itemLabel, 0, 0, itemLabel, 0, 0);
		itemTableItemClass = new LMTable(shell, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER,
				new String[] {"Item Class","#"},tableColumnWidth,null);
		itemTableItemClass.attachDetailedBottomOf(itemTableItemStatus, 0, 5, null, 100, -5, itemLabel, 0, 0, itemLabel, 0, 0);
		
		patronLabel = new LMLabel(shell, SWT.NONE | SWT.BORDER, "# patron : ");
		patronLabel.attachDetailedRightOf(itemLabel, 0, 0, itemLabel, 0, 0, null, scale2, 3, null, 100, -5);
		patronTableRecState = new LMTable(shell, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER,
				new String[] {"Rec_state","#"},tableColumnWidth,null);		
		patronTableRecState.attachDetailedBottomOf(patronLabel, 0, 5, patronLabel, 0, 200, patronLabel, 0, 0, patronLabel, 0, 0);
		patronTablePatronClass = new LMTable(shell, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER,
				new String[] {"Patron Class","#"},tableColumnWidth,null);
		patronTablePatronClass.attachDetailedBottomOf(patronTableRecState, 0, 5, null, 100, -5, patronLabel, 0, 0, patronLabel, 0, 0);
		
		// Called only after every label and table exists, since load writes into all of them.
		load();
	}
	
	private void load() {
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		// Declared outside the try so the catch can log the exact statement that failed.
		String sql = "";
		StringTableItem item;		
		
		try {
			/** STAFF info */
			sql = "SELECT COUNT(STAFFID) FROM "+Config.getSchema()+".STAFF";
			rs = db.retrieveResultSet(sql);
			// An aggregate without GROUP BY returns exactly one row, so the else branch is reached
			// only if the result set comes back empty.
			if (rs.next()){
				staffLabel.setText("#Staff : "+rs.getInt(1));
			}
			else{
				staffLabel.setText("#Staff : error");
			}
			// Each result set is released before rs is reused for the next query.
			db.releaseStatement(rs);
			
			/** BIB info */
			sql = "SELECT COUNT(BIBID),MAX(BIBID) FROM "+Config.getSchema()+".BIBBASE";
			rs = db.retrieveResultSet(sql);
			if (rs.next()){
				// getInt turns a SQL NULL into 0, so an empty BIBBASE shows "#Bib : 0 _MaxId = 0".
				bibLabel.setText("#Bib : "+rs.getInt(1)+" _MaxId = "+rs.getInt(2));
			}
			else{
				bibLabel.setText("#Bib : error");
			}
			db.releaseStatement(rs);
			
			/** BIB recState */
			bibRecState.clear();
			// Grouped counts are computed first, then wrapped as AA below so that each code can be
			// labelled from the lookup table.
			sql = "SELECT REC_STATE,COUNT(REC_STATE) CNT FROM "+Config.getSchema()+".BIBBASE GROUP BY REC_STATE";
			// The LEFT JOIN keeps codes that have no lookup entry. For example, code X with
			// description Y is shown as "X_Y", and a code without a description is shown on its
			// own. Rows are ordered by the raw code, not by the combined label. COUNT of the
			// grouped column skips NULLs, so a NULL group shows a count of 0.
			sql = "WITH AA AS ("+sql+
					") SELECT CASE WHEN RC.EN_DESC IS NOT NULL THEN AA.REC_STATE || '_' || RC.EN_DESC ELSE AA.REC_STATE END REC_STATE, AA.CNT FROM AA LEFT JOIN "+
					Config.getSchema()+".RECFIELDCODE RC ON AA.REC_STATE = RC.CODE AND RC.FIELDID = 205 ORDER BY AA.REC_STATE";
			rs = db.retrieveResultSet(sql);
			while (rs.next()){
				// Two values per row, matching the two column headers; the count is read as a
				// string.
				item = new StringTableItem(2);
				item.setValue(0, rs.getString(1));
				item.setValue(1, rs.getString(2));
				bibRecState.add(item);
			}
			db.releaseStatement(rs);
			bibTableRecState.setData(bibRecState);
			bibTableRecState.refreshTable();
			
			/** BIB bibStatus */			
			bibBibStatus.clear();
			sql = "SELECT BIB_STATUS,COUNT(BIB_STATUS) CNT FROM "+Config.getSchema()+".BIBBASE GROUP BY BIB_STATUS";
			sql = "WITH AA AS ("+sql+
					") SELECT CASE WHEN RC.EN_DESC IS NOT NULL THEN AA.BIB_STATUS || '_' || RC.EN_DESC ELSE AA.BIB_STATUS END BIB_STATUS, AA.CNT FROM AA LEFT JOIN "+
					Config.getSchema()+".RECFIELDCODE RC ON AA.BIB_STATUS = RC.CODE AND RC.FIELDID = 206 ORDER BY AA.BIB_STATUS";
			rs = db.retrieveResultSet(sql);
			while (rs.next()){
				item = new StringTableItem(2);
				item.setValue(0, rs.getString(1));
				item.setValue(1, rs.getString(2));
				bibBibStatus.add(item);
			}
			db.releaseStatement(rs);
			bibTableBibStatus.setData(bibBibStatus);
			bibTableBibStatus.refreshTable();

			/** ITEM info */
			sql = "SELECT COUNT(ITEMID),MAX(ITEMID),MAX(BARCODE) FROM "+Config.getSchema()+".ITEM";
			rs = db.retrieveResultSet(sql);
			if (rs.next()){
				// getString is used here, so a NULL MAX on an empty ITEM table is printed as
				// "null" rather than 0.
				itemLabel.setText("#Item : "+rs.getInt(1)+" MaxId = "+rs.getString(2)+" MaxBar = "+rs.getString(3));
			}
			else{
				itemLabel.setText("#Item : error");
			}
			db.releaseStatement(rs);
	
			/** ITEM recState */
			itemRecState.clear();
			sql = "SELECT REC_STATE,COUNT(REC_STATE) CNT FROM "+Config.getSchema()+".ITEM GROUP BY REC_STATE";
			sql = "WITH AA AS ("+sql+
					") SELECT CASE WHEN RC.EN_DESC IS NOT NULL THEN AA.REC_STATE || '_' || RC.EN_DESC ELSE AA.REC_STATE END REC_STATE, AA.CNT FROM AA LEFT JOIN "+
					Config.getSchema()+".RECFIELDCODE RC ON AA.REC_STATE = RC.CODE AND RC.FIELDID = 410 ORDER BY AA.REC_STATE";
			rs = db.retrieveResultSet(sql);
			while (rs.next()){
				item = new StringTableItem(2);
				item.setValue(0, rs.getString(1));
				item.setValue(1, rs.getString(2));
				itemRecState.add(item);
			}
			db.releaseStatement(rs);
			itemTableRecState.setData(itemRecState);
			itemTableRecState.refreshTable();
			/** ITEM ItemStatus */			
			itemStatus.clear();
			sql = "SELECT ITEM_STATUS,COUNT(ITEM_STATUS) CNT FROM "+Config.getSchema()+".ITEM GROUP BY ITEM_STATUS";
			sql = "WITH AA AS ("+sql+
					") SELECT CASE WHEN RC.EN_DESC IS NOT NULL THEN AA.ITEM_STATUS || '_' || RC.EN_DESC ELSE AA.ITEM_STATUS END ITEM_STATUS, AA.CNT FROM AA LEFT JOIN "+
					Config.getSchema()+".RECFIELDCODE RC ON AA.ITEM_STATUS = RC.CODE AND RC.FIELDID = 411 ORDER BY AA.ITEM_STATUS";
			rs = db.retrieveResultSet(sql);
			while (rs.next()){
				item = new StringTableItem(2);
				item.setValue(0, rs.getString(1));
				item.setValue(1, rs.getString(2));
				itemStatus.add(item);
			}
			db.releaseStatement(rs);
			itemTableItemStatus.setData(itemStatus);
			itemTableItemStatus.refreshTable();
			/** ITEM ItemClass */
			itemClass.clear();
			// The item class label comes from ITEMCLASS.ICNAME rather than RECFIELDCODE. When no
			// name is found, the fallback appends a single space to the id instead of a
			// description.
			sql = "SELECT ITEMCLASSID,COUNT(ITEMCLASSID) CNT FROM "+Config.getSchema()+".ITEM GROUP BY ITEMCLASSID";
			sql = "WITH AA AS ("+sql+
					") SELECT CASE WHEN RC.ICNAME IS NOT NULL THEN AA.ITEMCLASSID || '_' || RC.ICNAME ELSE AA.ITEMCLASSID || ' ' END ITEMCLASSID, AA.CNT FROM AA LEFT JOIN "+
					Config.getSchema()+".ITEMCLASS RC ON AA.ITEMCLASSID = RC.ITEMCLASSID ORDER BY AA.ITEMCLASSID";
			rs = db.retrieveResultSet(sql);
			while (rs.next()){
				item = new StringTableItem(2);
				item.setValue(0, rs.getString(1));
				item.setValue(1, rs.getString(2));
				itemClass.add(item);
			}
			db.releaseStatement(rs);
			itemTableItemClass.setData(itemClass);
			itemTableItemClass.refreshTable();
			
			/** PATRON info */
			sql = "SELECT COUNT(PTNID),MAX(PTNID),MAX(BARCODE) FROM "+Config.getSchema()+".PATRON";
			rs = db.retrieveResultSet(sql);
			if (rs.next()){
				// As with items, MaxId and MaxBar are read with getString and show "null" when
				// PATRON is empty.
				patronLabel.setText("#Patron : "+rs.getInt(1)+" MaxId = "+rs.getString(2)+" MaxBar = "+rs.getString(3));
			}
			else{
				patronLabel.setText("#Patron : error");
			}
			db.releaseStatement(rs);

			/** PATRON recState */
			patronRecState.clear();
			sql = "SELECT REC_STATE,COUNT(REC_STATE) CNT FROM "+Config.getSchema()+".PATRON GROUP BY REC_STATE";
			sql = "WITH AA AS ("+sql+
					") SELECT CASE WHEN RC.EN_DESC IS NOT NULL THEN AA.REC_STATE || '_' || RC.EN_DESC ELSE AA.REC_STATE END REC_STATE, AA.CNT FROM AA LEFT JOIN "+
					Config.getSchema()+".RECFIELDCODE RC ON AA.REC_STATE = RC.CODE AND RC.FIELDID = 505 ORDER BY AA.REC_STATE";
			rs = db.retrieveResultSet(sql);
			while (rs.next()){
				item = new StringTableItem(2);
				item.setValue(0, rs.getString(1));
				item.setValue(1, rs.getString(2));
				patronRecState.add(item);
			}
			db.releaseStatement(rs);
			patronTableRecState.setData(patronRecState);
			patronTableRecState.refreshTable();
			
			/** PATRON PtnClass */
			patronClass.clear();
			// The patron class label joins PATRONCLASS on PTNCLASSID and uses NAME. The fallback
			// follows the same id-plus-space pattern as the item class block.
			sql = "SELECT PTNCLASSID,COUNT(PTNCLASSID) CNT FROM "+Config.getSchema()+".PATRON GROUP BY PTNCLASSID";
			sql = "WITH AA AS ("+sql+
					") SELECT CASE WHEN RC.NAME IS NOT NULL THEN AA.PTNCLASSID || '_' || RC.NAME ELSE AA.PTNCLASSID || ' ' END PTNCLASSID, AA.CNT FROM AA LEFT JOIN "+
					Config.getSchema()+".PATRONCLASS RC ON AA.PTNCLASSID = RC.PTNCLASSID ORDER BY AA.PTNCLASSID";
			rs = db.retrieveResultSet(sql);			
			while (rs.next()){
				item = new StringTableItem(2);
				item.setValue(0, rs.getString(1));
				item.setValue(1, rs.getString(2));
				patronClass.add(item);
			}
			// The result set from this final query is released in the finally block.
			patronTablePatronClass.setData(patronClass);
			patronTablePatronClass.refreshTable();
		} catch (SQLException e) {
			// Any SQLException ends load, so every label and table after the failing query keeps
			// its initial text or stays empty. The failing SQL is logged with the exception.
			Logger.getLogger(getClass()).error("Cannot retrieve result from sql : "+sql,e);
		}finally{
			// Releases whichever result set rs last held: the final query's result set on success,
			// or the one in use when the exception was thrown.
			db.releaseStatement(rs);
		}		
	}

}
