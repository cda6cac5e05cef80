/*
 * Builds a search panel with a general search tool at the top, a results table below it, and
 * Cancel and View buttons under the table. The record type, 'i' for items or 'c' for check-in
 * titles, decides the table columns, how each result row is mapped into cells, and whether View is
 * shown. When a search finishes, the listener refills the table from the result set, commits,
 * releases the statement and then disables the actions that need a selection. Clicking a row
 * copies its cell texts into itemSelect and then calls the subclass's handleSelect. Both
 * constructors call load and then initialSearch, so the subclass's abstract methods run during
 * construction, before the subclass's own field initializers have run.
 */
package com.lm.serials.common.ui;

import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.dboperator.ItemStatusOperator;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.ISearchListener;
import com.lm.common.generalsearch.impl.GeneralSearch;
import com.lm.common.generalsearch.impl.common.SearchExpression;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.recordmanager.recordeditor.lite.RELiteOperator;
import com.swtdesigner.SWTResourceManager;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Search
 */
public abstract class  CommonSearch extends Composite{
	
	/**
	 * Cell indexes of the item table, in the order writeTableColumn creates its columns;
	 * setItemSelect copies each cell into itemSelect at the same index, so the View button reads
	 * the item id from itemSelect[ITEM_COLUMN_ITEMID].
	 */
	public static int ITEM_COLUMN_ITEMID		=	0;
	public static int ITEM_COLUMN_BIBID		=	1;
	public static int ITEM_COLUMN_DUEDATE		=	2;
	public static int ITEM_COLUMN_ACCESSION	=	3;
	public static int ITEM_COLUMN_DISPLAY		=	4;
	public static int ITEM_COLUMN_NO			=	5;
	public static int ITEM_COLUMN_BARCODE		=	6;
	public static int ITEM_COLUMN_TITLE		=	7;
	public static int ITEM_COLUMN_CALLNUM		=	8;
	public static int ITEM_COLUMN_LOCID		=	9;
	public static int ITEM_COLUMN_FULL_STATUS	=	10;
	
	/**
	 * Cell indexes of the check-in title table, matching the column order of case 'c' in
	 * writeTableColumn.
	 */
	public static int CHKIN_COLUMN_DISPLAY		=	0;
	public static int CHKIN_COLUMN_CHKINID		=	1;
	public static int CHKIN_COLUMN_UNIT_TYPE	=	2;
	public static int CHKIN_COLUMN_BRANCHID	=	3;
	public static int CHKIN_COLUMN_TITLE		=	4;
	
	protected IGeneralSearch generalSearch;
	protected Table table;
	private TableItem item;
	private Button viewButton;
	public boolean closeComposite = false;
	
	public Composite parent;
	/**
	 * Eleven slots, one per item column; check-in searches fill only the first five, and every
	 * slot is reset to null when a search begins.
	 */
	public String[] itemSelect = new String[11];
	public final int TOP = 369;
	public final int BOTTOM = 393;
	public char recordType = 'i';
	
	/**
	 * Stays empty in the three-argument constructor, so initialSearch does nothing there.
	 */
	private String text = "";

	/**
	 * Create the composite
	 * @param recType
	 * @param parent
	 * @param style
	 * @param text
	 */
	public CommonSearch(char recType,Composite parent, int style, String text) {
		super(parent, style);
		
		this.parent = parent;
		this.recordType = recType;
		this.text = text;
		// load must run before initialSearch, because load creates the generalSearch that
		// initialSearch uses.
		load();
		
		initialSearch();
	}
	
	/**
	 * Create the composite
	 * @param recType
	 * @param parent
	 * @param style
	 */
	public CommonSearch(char recType,Composite parent, int style) {
		super(parent, style);
		
		this.parent = parent;
		this.recordType = recType;
		
		load();
		
		initialSearch();
	}
	
	/**
	 * Load in the form
	 */
	private void load()
	{		
		// Normal layout
		Composite composite = new Composite(this, SWT.NONE);
		// This composite hosts the general search tool and is pinned 10 to 45 pixels from the top,
		// with 10-pixel side margins.
		composite.setLayout(new FillLayout());
		final FormData formData_composite = new FormData();
		formData_composite.bottom = new FormAttachment(0, 45);
		formData_composite.top = new FormAttachment(0, 10);
		formData_composite.right = new FormAttachment(100, -10);
		formData_composite.left = new FormAttachment(0, 10);
		composite.setLayoutData(formData_composite);

		// General searching tool
		createGeneralSearch( composite );

		// Single selection with full-row highlight; the table starts 5 pixels below the search
		// composite and ends at a fixed 364 pixels from the top.
		table = new Table(this, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		final FormData formData_table = new FormData();
		formData_table.top = new FormAttachment(composite, 5, SWT.DEFAULT);
		formData_table.bottom = new FormAttachment(0, 364);
		formData_table.right = new FormAttachment(100, -10);
		formData_table.left = new FormAttachment(0, 10);
		table.setLayoutData(formData_table);
		table.setBackground(SWTResourceManager.getColor(255, 255, 255));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		//write the table column
		writeTableColumn(table, recordType);
		
		//add the contents
		addContents();
		
		// The FormData objects already set on the children only take effect under a FormLayout.
		setLayout(new FormLayout());
		
		Button cancelButton = new Button(this, SWT.FLAT);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closes the whole shell of the parent, not just this composite.
				parent.getShell().close();
			}
		});
		final FormData formData_cancelButton = new FormData();
		formData_cancelButton.top = new FormAttachment(table, 5, SWT.DEFAULT);
		formData_cancelButton.bottom = new FormAttachment(table, 29, SWT.BOTTOM);
		formData_cancelButton.right = new FormAttachment(100, -10);
		formData_cancelButton.left = new FormAttachment(100, -105);
		cancelButton.setLayoutData(formData_cancelButton);
		cancelButton.setText("&Cancel");
		
		viewButton = new Button(this, SWT.FLAT);
		viewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only item searches parse an id, taken from the hidden item-id cell that the row
				// listener copied into itemSelect; for other types id stays 0 and nothing opens.
				int id = 0;
				
				switch(recordType)
				{
				case 'i': id = Integer.parseInt( itemSelect[ITEM_COLUMN_ITEMID] ); break;
				default:
					break;
				}
				
				if(recordType == 'i')
				{
					// Wraps the single id in a RecordIdList and shows that record in the lite
					// record viewer.
					RecordIdList recordIdList = new RecordIdList();
					RELiteOperator relite = new RELiteOperator( getShell() );
					recordIdList.addRecordId(id);
					relite.viewRecord(recordType, id, recordIdList);
				}

			}
		});
		// View starts disabled until a row is selected, and it is shown only for item searches.
		viewButton.setEnabled(false);
		viewButton.setVisible(recordType=='i');
		
		final FormData formData_viewButton = new FormData();
		formData_viewButton.top = new FormAttachment(table, 5, SWT.DEFAULT);
		formData_viewButton.bottom = new FormAttachment(table, 29, SWT.BOTTOM);
		formData_viewButton.right = new FormAttachment(cancelButton, -5, SWT.DEFAULT);
		formData_viewButton.left = new FormAttachment(100, -207);
		viewButton.setLayoutData(formData_viewButton);
		viewButton.setText("&View");
		
		// Starting in the disabled state also passes false once to the subclass's verifySelection.
		internalVerifySelection(false);
		
		//Add the listener when an item is selected
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Copies the row texts first, then lets the subclass react through handleSelect,
				// and only then enables the selection-dependent actions.
				int index = table.getSelectionIndex();
				TableItem ti = table.getItem(index);
				setItemSelect(recordType, ti);
				handleSelect();
				if( table.getSelectionIndex() != -1 )
					internalVerifySelection(true);
				else
					internalVerifySelection(false);
			}
		});
		
		ConfigGui.setControlProperties(this);
	}
	
	/**
	 * Write the column of the table
	 * @param table
	 * @param recordType
	 */
	private void writeTableColumn(Table table, char recordType ) {
		// Creation order fixes the cell indexes. For 'i', the item id, bib id, due date, accession
		// and display columns have width 0 and cannot be resized, so they stay hidden but still
		// carry data for setItemSelect. Any type other than 'i' or 'c' creates no columns.
		switch( recordType ) 
		{
			case 'i':
			{
				TableColumn itemIDColumn		= new TableColumn(table, SWT.NONE);
				TableColumn bibIDColumn		= new TableColumn(table, SWT.NONE);
				TableColumn duedateColumn		= new TableColumn(table, SWT.NONE);
				TableColumn accessionColumn	= new TableColumn(table, SWT.NONE);
				TableColumn displayColumn		= new TableColumn(table, SWT.CENTER);
				TableColumn noColumn			= new TableColumn(table, SWT.CENTER);
				TableColumn barcodeColumn		= new TableColumn(table, SWT.CENTER);
				TableColumn titleColumn		= new TableColumn(table, SWT.LEFT);
				TableColumn callNoColumn		= new TableColumn(table, SWT.NONE);
				TableColumn locationColumn	= new TableColumn(table, SWT.CENTER);
				TableColumn statusColumn		= new TableColumn(table, SWT.CENTER);
				
				noColumn.setText(CommonMessage.getString("Text.no#"));
				barcodeColumn.setText(CommonMessage.getString("Text.barcode"));
				callNoColumn.setText(CommonMessage.getString("Text.callnum"));
				titleColumn.setText(CommonMessage.getString("Text.title"));
				locationColumn.setText(CommonMessage.getString("Text.location"));
				statusColumn.setText(CommonMessage.getString("Text.status"));
				
				itemIDColumn.setResizable(false);
				bibIDColumn.setResizable(false);
				duedateColumn.setResizable(false);
				accessionColumn.setResizable(false);
				displayColumn.setResizable(false);
				
				bibIDColumn.setWidth(0);
				barcodeColumn.setWidth(129);
				callNoColumn.setWidth(100);
				noColumn.setWidth(40);
				accessionColumn.setWidth(0);
				duedateColumn.setWidth(0);
				itemIDColumn.setWidth(0);
				displayColumn.setWidth(0);
				titleColumn.setWidth(190);
				locationColumn.setWidth(108);
				statusColumn.setWidth(100);
				
			} break;
			
			case 'c':
			{
				//create the column for the themes
				TableColumn displayColumn = new TableColumn(table, SWT.CENTER);
				TableColumn chkinIDColumn = new TableColumn(table, SWT.CENTER);
				TableColumn unitTypeColumn= new TableColumn(table, SWT.CENTER);
				TableColumn branchColumn = new TableColumn(table, SWT.CENTER);
				TableColumn titleColumn = new TableColumn(table, SWT.LEFT);
				
				displayColumn.setText(CommonMessage.getString("Text.display"));
				chkinIDColumn.setText(CommonMessage.getString("Text.chkinId"));
				branchColumn.setText(CommonMessage.getString("Text.branch"));
				unitTypeColumn.setText(CommonMessage.getString("Text.unitType"));
				titleColumn.setText(CommonMessage.getString("Text.title"));
				
				displayColumn.setWidth(150);
				chkinIDColumn.setWidth(80);
				unitTypeColumn.setWidth(70);
				branchColumn.setWidth(60);
				titleColumn.setWidth(330);
			} break;
		}
	}
	
	private void createGeneralSearch(Composite generalSearchComposite)
	{
		// The search tool is built from an XML resource on the classpath and then switched to this
		// panel's record type.
		generalSearch = GeneralSearch.createGeneralSearch( generalSearchComposite, SWT.NONE, "com/lm/serials/common/ui/CommonSearch.xml" );
		generalSearch.changeRecordType(recordType);
		
		generalSearch.addSearchListener(new ISearchListener()
		{
			public void searchBegin(IGeneralSearch currentGeneralSearch) 
			{
				Logger.getLogger(this.getClass()).info("Search begin>>" + currentGeneralSearch.getSearchExpression());
				
				// Drops the previous selection so that no stale row data survives into the new
				// results.
				for( int i = 0; i< itemSelect.length; i++)
					itemSelect[i] = null;
			}
			
			public void searchDone(IGeneralSearch currentGeneralSearch) 
			{
				String statusMessage = currentGeneralSearch.getSearchStatusMessage();
				Logger.getLogger(this.getClass()).info("SEARCH DONE>>" + statusMessage);
				
				int i = 0;
				
				// For items, result column 1 goes to cell 0 (item id), 3 to cell 1 (bib id), 9 to
				// 2, 8 to 3, 2 to 4, 5 to 6, 4 to 7, 7 to 8 and 6 to 9. Column 10 goes to cell 10
				// after its first character is turned into a status text. A null value shows as
				// "-".
				ResultSet rs = currentGeneralSearch.getResultSet();
				try 
				{
					if( rs != null)
					{
						//clear the previous data
						table.removeAll();

						int x;
						// Checking the first row with next and then looping with do-while keeps
						// the first row from being skipped, and leaves the table empty when there
						// are no rows.
						if(rs.next())
						{
							ResultSetMetaData rsmd = rs.getMetaData(); 
							for( x=0; x<rsmd.getColumnCount(); x++)
							{
								System.out.print(rsmd.getColumnName(x+1)+" ");
							}
							do 
							{
								if( recordType ==  'i' )
								{
									item = new TableItem(table, SWT.NONE);
									item.setText(0,		rs.getString(1) == null?"-":rs.getString(1)); //itemID
									item.setText(1, 			rs.getString(3) == null?"-":rs.getString(3));
									item.setText(2,		rs.getString(9) == null?"-":rs.getString(9));
									item.setText(3, 		rs.getString(8) == null?"-":rs.getString(8));
									item.setText(4,			rs.getString(2) == null?"-":rs.getString(2));
									// Counted after the new item is added, so the first row shows
									// "1", the second "2", and so on.
									item.setText(5,				Integer.toString(table.getItemCount()));
									item.setText(6,			rs.getString(5) == null?"-":rs.getString(5));
									item.setText(7,			rs.getString(4) == null?"-":rs.getString(4));
									item.setText(8,			rs.getString(7) == null?"-":rs.getString(7));
									item.setText(9,			rs.getString(6) == null?"-":rs.getString(6));
									item.setText(10,		rs.getString(10) == null?"-": 
																				ItemStatusOperator.getItemStatusValue(rs.getString(10).charAt(0)));
								}
								else if( recordType == 'c' )
								{
									//for ChkinTitle Search
									item = new TableItem(table, SWT.NONE);
									item.setText(0, 	rs.getString(1) == null?"-":rs.getString(1));
									item.setText(1, 	rs.getString(2) == null?"-":rs.getString(2)); //chkinId
									item.setText(2, 	rs.getString(3) == null?"-":rs.getString(3));
									item.setText(3,	rs.getString(4) == null?"-":rs.getString(4));
									item.setText(4,		rs.getString(5) == null?"-":rs.getString(5));
								}
								
								
								//theming the color with the detail form
								item.setBackground(
										Config.getTheme()
										.getBgRowStrip(i));
								
								i++;
							} while(rs.next());
						}
					}
					// The commit runs even when the result set is null, and the finally block
					// releases the statement even if reading or committing throws.
					DbConfig.getInstance().commit();
				} 
				catch(SQLException e)
				{
					Logger.getLogger(this.getClass()).error("Cannot commit after general search is done", e);
				}
				finally 
				{
					//must call this, release statement and releasing connection
					DbConfig.getInstance().releaseStatement(rs);
				}
				
				// Refilling the table clears any selection, so the selection-dependent actions are
				// turned off.
				internalVerifySelection(false);
			}
			
			public void searchError(IGeneralSearch currentGeneralSearch, String errorMessage) {
				Logger.getLogger(this.getClass()).error(errorMessage);
				// On error the table keeps its old rows; if one is still selected, its texts are
				// copied back into itemSelect, which searchBegin had cleared.
				if(table.getSelectionIndex() == -1)
					internalVerifySelection(false);
				else
					setItemSelect(recordType, table.getItem(table.getSelectionIndex()));
			}
		});
	}
	
	/**
	 * Dispose the composite
	 */
	public void dispose()
	{
		super.dispose();
	}
	
	/**
	 * Add the contents
	 */
	public abstract void addContents();
	
	/**
	 * Handle the OK when selected
	 *  	
	 * @category abstract
	 */
	public abstract void handleSelect();
	
	/***
	 * Verify when the selection is selected (Abstract)
	 * @category abstract
	 */
	public abstract void verifySelection(boolean enableState);
	
	/***
	 * Verify when the selection is selected
	 */
	private void internalVerifySelection(boolean enableState)
	{
		// Enabling only happens when a row is actually selected, while disabling is unconditional;
		// both paths forward the state to the subclass.
		if(enableState){
			if(table.getSelectionCount() > 0){
				viewButton.setEnabled(enableState);
				verifySelection(enableState);
			}
		}
		else{
			viewButton.setEnabled(enableState);
			verifySelection(enableState);
		}
	}
	
	protected abstract void enableAction(boolean enableState);
	
	/**
	 * Initial search if any
	 */
	private void initialSearch()
	{
		// An all-digit text becomes an exact barcode search, and anything else becomes a title
		// search matching any word; for example "12345" gives "i:INDEX:BARCODE:EXACT:12345" and
		// "war" gives "i:INDEX:TITLE:ANY:war". The prefix is always "i".
		if(text.length() > 0){
			String m; String bound;
			if(text.matches("\\d+"))
			{
				m = "BARCODE"; bound = "EXACT";
			}
			else
			{
				m = "TITLE"; bound = "ANY";
			}
				
			SearchExpression searchExp = SearchExpression.createSearchExpression(
					"i:INDEX:" + m + ":" + bound + ":" + text);
			generalSearch.setSearchExpression(searchExp);
			generalSearch.search();
		}
	}
	
	/**
	 * Set the item selection for retrieve purpose
	 * @param recordType
	 * @param ti
	 */
	private void setItemSelect(char recordType, TableItem ti){
		// Copies five cells for check-in titles and all eleven for items, keeping the table's
		// indexes in itemSelect; other types leave itemSelect unchanged.
		switch( recordType ){
			case 'c':
			{
				itemSelect[0] = ti.getText(0);
				itemSelect[1] = ti.getText(1);
				itemSelect[2] = ti.getText(2);
				itemSelect[3] = ti.getText(3);
				itemSelect[4] = ti.getText(4);
			}break;
			case 'i':
			{
				itemSelect[0] = ti.getText(0);
				itemSelect[1] = ti.getText(1);
				itemSelect[2] = ti.getText(2);
				itemSelect[3] = ti.getText(3);
				itemSelect[4] = ti.getText(4);
				itemSelect[5] = ti.getText(5);
				itemSelect[6] = ti.getText(6);
				itemSelect[7] = ti.getText(7);
				itemSelect[8] = ti.getText(8);
				itemSelect[9] = ti.getText(9);
				itemSelect[10] = ti.getText(10);
			}break;
		}
	}
}
