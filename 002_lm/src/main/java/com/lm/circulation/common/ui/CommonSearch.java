/*
 * Abstract SWT search panel with a general-search widget on top, a result table in the middle and
 * View and Cancel buttons below. It is set up for one record type: 'i' item, 'b' bib, 'p' patron,
 * or 'l', which searches and views as 'b'. The constructors build the controls in load and may
 * start an item search from preset text. The search listener fills the table from the returned
 * ResultSet, and a row click copies its cells into itemSelect and calls handleSelect.
 * internalVerifySelection then drives the View button and the subclass hooks verifySelection and
 * enableAction, gating the action on item status through isStatusValid and mode.
 */
package com.lm.circulation.common.ui;

import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.ItemStatusOperator;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.ISearchListener;
import com.lm.common.generalsearch.impl.GeneralSearch;
import com.lm.common.generalsearch.impl.common.SearchExpression;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.recordmanager.recordeditor.lite.RELiteOperator;
import com.lm.common.recordmetadata.CircItemStatusAbility;
import com.swtdesigner.SWTResourceManager;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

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

public abstract class CommonSearch extends Composite
{
	//table header number
	public static int ITEM_COLUMN_ITEMID = 0;
	/**
	 * Together with ITEM_COLUMN_ITEMID these give indices 0 to 10, in the order writeTableColumn
	 * creates the 'i' columns; searchDone fills them and itemSelect uses the same indices.
	 */
	public static int ITEM_COLUMN_BIBID = 1;
	public static int ITEM_COLUMN_DUEDATE = 2;
	public static int ITEM_COLUMN_ACCESSION = 3;
	public static int ITEM_COLUMN_DISPLAY = 4;
	public static int ITEM_COLUMN_NO = 5;
	public static int ITEM_COLUMN_BARCODE = 6;
	public static int ITEM_COLUMN_TITLE = 7;
	public static int ITEM_COLUMN_CALLNUM = 8;
	public static int ITEM_COLUMN_LOCID = 9;
	public static int ITEM_COLUMN_FULL_STATUS = 10;
		
	/**
	 * Column indices for the 'b' and 'l' table; the View button reads the bib ID from index 2.
	 */
	public static int BIB_COLUMN_NO = 0;
	public static int BIB_COLUMN_DISPLAY = 1;
	public static int BIB_COLUMN_BIBID = 2;
	public static int BIB_COLUMN_TITLE = 3;
	
	
	/**
	 * Patron table indices 0 to 5, in the order of the 'p' columns and of result-set columns 1 to
	 * 6.
	 */
	public static int PTN_COLUMN_PATRONID = 0;
	public static int PTN_COLUMN_UNIVID = 1;
	public static int PTN_COLUMN_NAME = 2;
	public static int PTN_COLUMN_BARCODE = 3;
	public static int PTN_COLUMN_CLASS = 4;
	public static int PTN_COLUMN_FULL_STATUS = 5;

	
	/**
	 * Created in createGeneralSearch; its listener refills table after each search.
	 */
	protected IGeneralSearch generalSearch;
	protected Table table;
	/**
	 * Reused for each row that searchDone adds.
	 */
	private TableItem item;	
	private Button viewButton;
	/**
	 * Localised header texts for the bib ID, patron ID, university ID and name columns; load sets
	 * it before writeTableColumn reads it.
	 */
	private ResourceBundle message;
	public boolean closeComposite = false;	
	public Composite parent;
	/**
	 * Cell texts of the selected row, indexed by the column constants; 11 slots fit the widest
	 * layout (items). searchBegin nulls every slot and setItemSelect refills them.
	 */
	public String[] itemSelect = new String[11];
	/**
	 * TOP and BOTTOM match the button row's bounds: the table's bottom at 364 plus 5 gives 369,
	 * plus 29 gives 393.
	 */
	public final int TOP = 369;
	public final int BOTTOM = 393;
	public char recordType = 'i';
	private String text = "";
	/**
	 * -1 means no status check, so isStatusValid accepts every status.
	 */
	private int mode = -1;
	
	
	/**
	 * Returns true for any status when no mode was given; otherwise CircItemStatusAbility decides
	 * whether an item in that status may be handled in this mode.
	 */
	public boolean isStatusValid(char status)
	{
		if (mode == -1)
			return true;
		else
			return CircItemStatusAbility.isAllowToOperate(status, mode);
	}

		
	/**
	 * This constructor is used for search.
	 * <p>
	 * A non-empty <tt>preText</tt> starts an initial item search, by barcode if it is
	 * all digits, otherwise by title.
	 * <p>
	 * <tt>mode</tt> is used to determine whether the status of an item is valid. <br>
	 * The status can be determined by calling isStatusValid(char status).
	 * <p>
	 * Normally, the <tt>mode</tt> will be used when you want to <i>ADD</i> new object.
	 * 
	 * @param recType - 1 character for record type ('b','i','l','p')
	 * @param parent
	 * @param style
	 * @param preText
	 * @param mode
	 */
	public CommonSearch(char recType, Composite parent, int style, String preText, int mode) {
		super(parent, style);
		this.mode = mode;
		this.parent = parent;
		recordType = recType;
		text = preText;
		
		//item search in mode 5 checks the item status against mode 11
		if (recordType == 'i' && this.mode == 5)
			this.mode = 11;
		
		// load must come first because it creates generalSearch, which initialSearch uses. Both
		// run inside the superclass constructor, so the subclass hooks called from load run before
		// any subclass field initializers.
		load();
		initialSearch();
	}
	
	/**
	 * This constructor is used for search.
	 * 
	 * @param recType - 1 character for record type ('b','i','l','p')
	 * @param parent
	 * @param style
	 */
	public CommonSearch(char recType, Composite parent, int style) {
		super(parent, style);
		this.parent = parent;
		recordType = recType;
		// This form leaves mode at -1 and text empty, so initialSearch starts no search and every
		// status counts as valid.
		load();
		initialSearch();
	}	

	/**
	 * Builds the panel: the search area sits 10 to 45 px from the top and the table below it
	 * reaches 364 px. Under the table, Cancel and View form a row 24 px high at the right edge.
	 */
	private void load()
	{
		// Must be loaded before writeTableColumn, whose 'b', 'l' and 'p' headers read it.
		message = ResourceBundle.getBundle("com.lm.circulation.common.message.ItemSearchMessages",new Locale(Config.getLanguage(),Config.getCountry()));
		
		Composite kwComposite = new Composite(this, SWT.NONE);
		kwComposite.setLayout(new FillLayout());
		FormData formData_kwComposite = new FormData();
		formData_kwComposite.bottom = new FormAttachment(0, 45);
		formData_kwComposite.top = new FormAttachment(0, 10);
		formData_kwComposite.right = new FormAttachment(100, -10);
		formData_kwComposite.left = new FormAttachment(0, 10);
		kwComposite.setLayoutData(formData_kwComposite);
		// The search widget is created before the table, but its listener only touches table once
		// a search finishes, after load has returned.
		createGeneralSearch(kwComposite);
		
		table = new Table(this,  SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		FormData formData_table = new FormData();
		formData_table.top = new FormAttachment(kwComposite, 5);
		formData_table.bottom = new FormAttachment(0, 364);
		formData_table.right = new FormAttachment(100, -10);
		formData_table.left = new FormAttachment(0, 10);
		table.setLayoutData(formData_table);
		table.setBackground(SWTResourceManager.getColor(255, 255, 255));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		writeTableColumn(table, recordType);
		// Runs once the table and its columns exist but before the buttons are created.
		addContents();
		
		setLayout(new FormLayout());
		
		Button cancelButton = new Button(this, SWT.FLAT);
		cancelButton.addSelectionListener(new SelectionAdapter(){

			public void widgetSelected(SelectionEvent e) {
				// Closes the whole shell that holds parent, not just this panel.
				parent.getShell().close(); 
			}			
			
		});
		FormData formData_cancelButton = new FormData();
		formData_cancelButton.top = new FormAttachment(table, 5);
		formData_cancelButton.bottom = new FormAttachment(table, 29,SWT.BOTTOM);
		formData_cancelButton.right = new FormAttachment(100, -10);
		formData_cancelButton.left = new FormAttachment(100, -105);
		cancelButton.setLayoutData(formData_cancelButton);
		cancelButton.setText("&Cancel");
		
		viewButton = new Button(this, SWT.FLAT);
		viewButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e) {
				
				// The id comes from the hidden ID cell that the table listener copied into
				// itemSelect; View is enabled only while a row is selected.
				int id = 0;
				
				switch (recordType)
				{
				case 'b':
				case 'l':
					id =  Integer.parseInt(itemSelect[BIB_COLUMN_BIBID]);
					break;
				case 'i':
					id = Integer.parseInt(itemSelect[ITEM_COLUMN_ITEMID]);
					break;
				// 'p' falls through to default, which only breaks.
				case 'p':
					id = Integer.parseInt(itemSelect[PTN_COLUMN_PATRONID]);
				default:
					break;
				}
				
								
				// The record list passed to the viewer holds just this one id.
				if ((recordType == 'i') || (recordType == 'b') || (recordType == 'p'))
				{
					RecordIdList ridl = new RecordIdList();	
					RELiteOperator relite = new RELiteOperator(CommonSearch.this.getShell());
					ridl.addRecordId(id);
					relite.viewRecord(recordType, id, ridl);					
				}
				else if (recordType == 'l')
				{
					//ILL records are viewed as bib records
					RecordIdList ridl = new RecordIdList();	
					RELiteOperator relite = new RELiteOperator(CommonSearch.this.getShell());
					ridl.addRecordId(id);
					relite.viewRecord('b', id, ridl);					
				}
			}
		});
		FormData formData_viewButton = new FormData();
		formData_viewButton.top = new FormAttachment(table, 5);
		formData_viewButton.bottom = new FormAttachment(table, 29,SWT.BOTTOM);
		formData_viewButton.right = new FormAttachment(cancelButton, -5);
		formData_viewButton.left = new FormAttachment(100, -207);
		viewButton.setLayoutData(formData_viewButton);
		viewButton.setText("&View");
		// Starts with nothing selected, so View is disabled and enableAction(false) runs;
		// viewButton must exist before this call because the method sets its state.
		internalVerifySelection(false);
		
		
		table.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e) {
				// handleSelect runs after itemSelect holds the new row and before the enable state
				// is refreshed.
				int index = table.getSelectionIndex();
				TableItem ti = table.getItem(index);
				setItemSelect(recordType, ti);
				handleSelect();
				if (table.getSelectionIndex() != -1)
					internalVerifySelection(true);
				else
					internalVerifySelection(false);
			}
		});
		
		// Runs last so every child control already exists.
		ConfigGui.setControlProperties(this);
		
	}
	
	
	/**
	 * Creates the header columns for the record type in the order the column constants expect. For
	 * 'i', the item ID, bib ID, due date, accession and display columns are width 0 and not
	 * resizable, so they carry data for itemSelect without showing. 'b' and 'l' share a
	 * four-column layout.
	 */
	private void writeTableColumn(Table table, char recType)
	{
		switch(recType) {
		case 'i':
			
			TableColumn itemIDColumn = new TableColumn(table, SWT.NONE);
			TableColumn bibIDColumn = new TableColumn(table, SWT.NONE);
			TableColumn duedateColumn = new TableColumn(table, SWT.NONE);
			TableColumn accessionColumn = new TableColumn(table, SWT.NONE);
			TableColumn displayColumn = new TableColumn(table, SWT.CENTER);
			TableColumn noColumn = new TableColumn(table, SWT.CENTER);
			TableColumn barcodeColumn = new TableColumn(table, SWT.CENTER);
			TableColumn titleColumn = new TableColumn(table, SWT.LEFT);
			TableColumn callNoColumn = new TableColumn(table, SWT.NONE);
			TableColumn locationColumn = new TableColumn(table, SWT.CENTER);
			TableColumn statusColumn = new TableColumn(table, SWT.CENTER);
			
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
						
			break;
		case 'b':
		case 'l':
			//common result table for bib records search
			TableColumn bibNoColumn = new TableColumn(table, SWT.CENTER);
			TableColumn bibDisplayColumn = new TableColumn(table, SWT.CENTER);
			TableColumn bibBibIDColumn = new TableColumn(table, SWT.CENTER);
			TableColumn bibTitleColumn = new TableColumn(table, SWT.LEFT);
			
			
			bibNoColumn.setText(CommonMessage.getString("Text.no#"));
			bibDisplayColumn.setText(CommonMessage.getString("Text.display"));										
			bibBibIDColumn.setText(message.getString("bibIDColumn"));
			bibTitleColumn.setText(CommonMessage.getString("Text.title"));
			
			bibBibIDColumn.setWidth(150);
			bibNoColumn.setWidth(40);
			bibDisplayColumn.setWidth(150);
			bibTitleColumn.setWidth(350);
			
			
			break;
		case 'p':
			TableColumn ptnPatronIDColumn = new TableColumn(table, SWT.NONE);
			TableColumn ptnUniversityIDColumn = new TableColumn(table, SWT.NONE);
			TableColumn ptnNameColumn = new TableColumn(table, SWT.LEFT);
			TableColumn benificiaryColumn = new TableColumn(table, SWT.CENTER);
			TableColumn ptnClassColumn = new TableColumn(table, SWT.CENTER);
			TableColumn ptnStatusColumn = new TableColumn(table, SWT.CENTER);
			
			ptnPatronIDColumn.setText(message.getString("ptnIDColumn"));
			benificiaryColumn.setText(CommonMessage.getString("Text.barcode"));										
			ptnUniversityIDColumn.setText(message.getString("univIDColumn"));
			ptnNameColumn.setText(message.getString("nameColumn"));
			ptnClassColumn.setText(CommonMessage.getString("Text.class"));
			ptnStatusColumn.setText(CommonMessage.getString("Text.status"));
			
			ptnPatronIDColumn.setWidth(90);
			benificiaryColumn.setWidth(120);
			ptnUniversityIDColumn.setWidth(90);
			ptnNameColumn.setWidth(150);
			ptnClassColumn.setWidth(100);
			ptnStatusColumn.setWidth(100);
		// 'p' falls through here; other record types get no columns.
		default:
			break;
		}
	}
	
	
	
	
	private void createGeneralSearch(Composite generalSearchComposite)
	{
		// 'l' records are searched as bib records.
		generalSearch = GeneralSearch.createGeneralSearch(generalSearchComposite,
				SWT.NONE,"com/lm/circulation/common/ui/CommonSearch.xml");
		if (recordType == 'l')
			generalSearch.changeRecordType('b');
		else generalSearch.changeRecordType(recordType);
		generalSearch.addSearchListener(new ISearchListener() {
			public void searchBegin(IGeneralSearch currentGeneralSearch) 
			{

				Logger.getLogger(this.getClass()).info("SEARCH BEGIN");
				Logger.getLogger(this.getClass()).info("EXPRESSION=>" +currentGeneralSearch.getSearchExpression());
				
				// Clears the previous selection so no stale row is read after the new search
				// starts; searchError restores it if a row is still selected.
				for(int i=0; i<itemSelect.length; i++)
					itemSelect[i] = null;
			}
			public void searchDone(IGeneralSearch currentGeneralSearch) {
				Logger.getLogger(this.getClass()).info("SEARCH DONE");
				int counter = 0;
				String searchStatus = currentGeneralSearch.getSearchStatusMessage();
				
				Logger.getLogger(this.getClass()).info("Message:>"+searchStatus);						
				
				// The table is cleared only when a result set comes back; if it has no rows the
				// table stays empty.
				ResultSet rs = currentGeneralSearch.getResultSet();
				try {
					if (rs != null) {
						/*
						 * Add new item to table
						 */
						table.removeAll();
						if (rs.next())
						{
							
							ResultSetMetaData rsmd = rs.getMetaData();
							// Prints the result column names to standard output once per search.
							for (int x = 0; x < rsmd.getColumnCount(); x++)
								System.out.print(rsmd.getColumnName(x+1) + " ");
							
							do
							{
								if (recordType == 'i')
								{
									item = new TableItem(table, SWT.NONE);	
									// Result columns map out of order: 1 to item ID, 3 to bib ID,
									// 9 to due date, 8 to accession, 2 to display, 5 to barcode, 4
									// to title, 7 to call number and 6 to location. Null cells
									// show "-".
									item.setText(0, (rs.getString(1) == null ? "-" : rs.getString(1)));
									item.setText(1, (rs.getString(3) == null ? "-" : rs.getString(3)));
									item.setText(2, (rs.getString(9) == null ? "-" : rs.getString(9)));
									item.setText(3, (rs.getString(8) == null ? "-" : rs.getString(8)));
									item.setText(4, (rs.getString(2) == null ? "-" : rs.getString(2)));
									// The new item is already counted, so the first row shows "1",
									// the second "2".
									item.setText(5, Integer.toString(table.getItemCount()));
									item.setText(6, (rs.getString(5) == null ? "-" : rs.getString(5)));
									item.setText(7, (rs.getString(4) == null ? "-" : rs.getString(4)));
									item.setText(8, (rs.getString(7) == null ? "-" : rs.getString(7)));
									item.setText(9, (rs.getString(6) == null ? "-" : rs.getString(6)));
									// Stores the description of the status given by the first
									// character of result column 10; internalVerifySelection
									// converts it back to a status char.
									item.setText(10, (rs.getString(10) == null ? "-" : ItemStatusOperator.getItemStatusValue(rs.getString(10).charAt(0))));
								}
								else if ((recordType == 'b') || (recordType == 'l'))
								{
									item = new TableItem(table, SWT.NONE);	
									item.setText(0, Integer.toString(table.getItemCount()));
									item.setText(1, (rs.getString(1) == null ? "-" : rs.getString(1)));								
									item.setText(2, (rs.getString(2) == null ? "-" : rs.getString(2)));
									item.setText(3, (rs.getString(3) == null ? "-" : rs.getString(3)));
									
								}
								else if(recordType == 'p')
								{
									item = new TableItem(table, SWT.NONE);	
									item.setText(0, (rs.getString(1) == null ? "-" : rs.getString(1)));
									item.setText(1, (rs.getString(2) == null ? "-" : rs.getString(2)));								
									item.setText(2, (rs.getString(3) == null ? "-" : rs.getString(3)));
									item.setText(3, (rs.getString(4) == null ? "-" : rs.getString(4)));
									item.setText(4, (rs.getString(5) == null ? "-" : rs.getString(5)));
									item.setText(5, (rs.getString(6) == null ? "-" : rs.getString(6)));
								}
								// The row counter starts at 0 and picks the striped background for
								// each row in turn.
								item.setBackground( Config.getTheme().getBgRowStrip(counter) );
								counter++;
								
							} while (rs.next());
						}
												
												
					}
					// The commit also runs when rs is null, and finally releases the statement on
					// both paths.
					DbConfig.getInstance().commit();
				} catch (SQLException ex) {
					Logger.getLogger(this.getClass()).error("Cannot commit after general search is done", ex);
				}finally {
					DbConfig.getInstance().releaseStatement(rs);
				}				
				// removeAll leaves no row selected, so after every finished search View and the
				// action are disabled.
				internalVerifySelection(false);
			}
			public void searchError(IGeneralSearch currentGeneralSearch, String errorMessage) {
				Logger.getLogger(this.getClass()).error(errorMessage);
				
				// With a row still selected, its cells are copied back because searchBegin had
				// cleared itemSelect.
				if (table.getSelectionIndex() == -1)
					internalVerifySelection(false);
				else
					setItemSelect(recordType, table.getItem(table.getSelectionIndex()));
			}
		});
	}
	
		
		
	
	/**
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {
		super.dispose();
	}
	
	/**
	 * addContents runs during load, handleSelect after each row click once itemSelect is filled,
	 * and verifySelection with every change of the selection state.
	 */
	public abstract void addContents();
	public abstract void handleSelect();
	public abstract void verifySelection(boolean isSelected);

	/**
	 * Sets View, calls verifySelection, then decides enableAction. Nothing selected gives false.
	 * For 'i' the row's status is checked, and for 'b' or 'l' in mode 5 every item of the bib is
	 * checked. In other cases a selection leaves enableAction untouched.
	 */
	private void internalVerifySelection(boolean isSelected)
	{		
		viewButton.setEnabled(isSelected);
		verifySelection(isSelected);
		if (!isSelected)
		{
			enableAction(false);	
			return;
		}		
		else if (recordType == 'i')
		{				
			// Turns the status description shown in column 10 back into its status char.
			String itemStatusDescription = table.getSelection()[0].getText(10);
			enableAction(isStatusValid(ItemStatusOperator.getItemStatusChar(itemStatusDescription)));
			return;
		}
		else if ((recordType == 'b') || (recordType == 'l'))
		{
			// Only bib searches can still have mode 5 here, since the constructor turns 5 into 11
			// for item searches.
			if (mode == 5)
			{
				
				List<Character> status = new ArrayList<Character>();
				DbParam db = DbConfig.getInstance();
				String str = "SELECT ITEM_STATUS " +
						"FROM "+Config.getSchema()+".ITEM " +
						"WHERE BIBID = " + table.getSelection()[0].getText(2);
				ResultSet rs = null;
				try {					
					rs = db.retrieveResultSet(str);
					while (rs.next())
						status.add(rs.getString("ITEM_STATUS").charAt(0));	
				} catch (SQLException e) 
				{
					e.printStackTrace();
				} finally {
					db.releaseStatement(rs);
				}				
				// Stops at the first disallowed status, so the last call wins. For statuses
				// allowed, refused, allowed it calls true, then false, and stops at false. With no
				// items enableAction is not called, and the earlier state stays.
				for(int i = 0; i < status.size(); i++)
				{
					enableAction(isStatusValid(status.get(i)));
					if (!isStatusValid(status.get(i)))
						break;
				}
				return;
			}
		}
	}
	
	/**
	 * Receives whether the subclass's action is allowed for the current selection.
	 */
	protected abstract void enableAction(boolean isEnable);
	
	
	private void initialSearch() {
		
		// Runs only for non-empty preset text. All-digit text searches barcodes exactly; anything
		// else searches titles.
		if (text.length() > 0)
		{
			String kind = "";
			String type = "";
			if(text.matches("\\d+"))
			{
				kind = "BARCODE";
				type = "EXACT";					
			}
			else
			{
				kind = "TITLE";
				type = "ANY";						
			}
					
			// For "12345" the expression is "i:INDEX:BARCODE:EXACT:12345", and for "Java" it is
			// "i:INDEX:TITLE:ANY:Java". It always uses record type 'i', whatever recordType is.
			SearchExpression searchExp = SearchExpression.createSearchExpression(
			"i:INDEX:" + 
			(kind) + ":" + 
			(type) + ":" + 
			text);
			generalSearch.setSearchExpression(searchExp);						
			generalSearch.search();
		}			
	}
	
	/**
	 * Copies the row's cell texts into itemSelect at the same indices: 11 cells for 'i' and 'l', 4
	 * for 'b' and 6 for 'p'. Slots it does not copy keep their previous values.
	 */
	private void setItemSelect(char type, TableItem ti)
	{
		switch(type)
		{						
		case 'i':
		case 'l':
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
			break;
		case 'b':
				itemSelect[0] = ti.getText(0);
				itemSelect[1] = ti.getText(1);
				itemSelect[2] = ti.getText(2);
				itemSelect[3] = ti.getText(3);	
			break;
		case 'p':
				itemSelect[0] = ti.getText(0);
				itemSelect[1] = ti.getText(1);
				itemSelect[2] = ti.getText(2);
				itemSelect[3] = ti.getText(3);
				itemSelect[4] = ti.getText(4);
				itemSelect[5] = ti.getText(5);				
			break;
		default:
			break;
		}
	}
}
