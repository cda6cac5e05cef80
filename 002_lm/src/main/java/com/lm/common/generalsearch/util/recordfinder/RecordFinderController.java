/*
 * Links a RecordFinderComposite to a general-search widget created inside its top strip. When a
 * search finishes, a listener copies result-set rows into dataList as one String[] per row,
 * reading each column by its label. The table viewer shows that list through the inner content,
 * label and sorter classes. setRecordType loads the column labels, types and record-ID column for
 * the "NORMAL" view from RecordFinderConfig and rebuilds the columns. The constructor calls it
 * once, so the viewer and sorter must already be bound. Selection and ID queries parse the
 * record-ID column of stored rows as integers.
 */
package com.lm.common.generalsearch.util.recordfinder;

import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.common.db.DbConfig;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.ISearchExpression;
import com.lm.common.generalsearch.impl.GeneralSearch;
import com.lm.common.generalsearch.impl.event.SearchListenerAdapter;
import com.lm.common.misc.Messenger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Collator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class RecordFinderController {
	protected ResourceBundle appLang;
	protected RecordFinderComposite recordFinderComp;
	protected IGeneralSearch generalSearch;
	char recordType;
	protected Vector dataList;
	int columnSize;
	int recordIDColumn;
	protected String[] columnLabelList;
	protected int[] columnTypeList;
	protected ISearchExpression previousSearchExpression;
	
	public RecordFinderController(Composite parent, int style, char recordType, String gsConfigFile) {
		this.recordType = recordType;
		appLang = ResourceBundle.getBundle("com.lm.common.generalsearch.util.recordfinder.message.recordfinder",
				new Locale(Config.getLanguage(), Config.getCountry()));
		recordFinderComp = new RecordFinderComposite(parent, style, this.recordType);
		dataList = new Vector();
		columnLabelList = new String[0];
		columnTypeList = new int[0];
		columnSize = 0;
		recordIDColumn = 0;
		
		// create general search inside recordFinderComp
		generalSearch = GeneralSearch.createGeneralSearch(recordFinderComp.gsComposite, SWT.NONE, gsConfigFile );
		
		// The viewer input is this same Vector object; the listeners clear and fill it in place,
		// so refresh() is enough and setInput is not called again.
		recordFinderComp.tableViewer.setContentProvider(new dataListContentProvider());
		recordFinderComp.tableViewer.setLabelProvider(new dataLabelProvider());
		recordFinderComp.tableViewer.setInput(dataList);
		// The sorter must be set before setRecordType, which casts getSorter() to dataListSorter.
		recordFinderComp.tableViewer.setSorter(new dataListSorter());
		
		setRecordType(recordType);
		setListener();
	}	
	
	protected void setListener() {
		// set search listener
		generalSearch.addSearchListener(new SearchListenerAdapter() {
			
			public void searchBegin(IGeneralSearch currentGeneralSearch) {
				Logger.getLogger(this.getClass()).info("SEARCH BEGIN");
				Logger.getLogger(this.getClass()).info("EXPRESSION=>" + currentGeneralSearch.getSearchExpression() );
				// Empties the list and redraws at the start of each search so rows from the
				// previous search are not shown meanwhile.
				dataList.clear();
				recordFinderComp.tableViewer.refresh();
				setTableItemBackground(recordFinderComp.table);
			}
			
			public void searchDone(IGeneralSearch currentGeneralSearch) {
				// Kept so searchAgain can repeat this search and getSearchExpression can return
				// it.
				previousSearchExpression = currentGeneralSearch.getSearchExpression();
				
				recordFinderComp.table.removeAll();
				
				dataList.clear();
				String[] dataRow;
				
				ResultSet rs = currentGeneralSearch.getResultSet();
				
				try {
					// Returning here still runs the finally block, which releases the statement.
					if( rs == null ) return;
					
					// fetch at most the number of rows configured in LmConfig
					for(int i=0; rs.next() && i < Integer.parseInt(LmConfig.getValue(1)); i++) {
						dataRow = new String[columnSize];
						for(int column=0; column < columnSize; column++) {
							// Cells are read by column label, so the labels from
							// RecordFinderConfig must match the result-set column names; SQL nulls
							// become "", which the sorter treats as empty.
							String data = rs.getString(columnLabelList[column]);
							dataRow[column] = (data==null)?"":data;
						}		
						dataList.add(dataRow);
					}
					
					Logger.getLogger(this.getClass()).debug("TOTAL RESULT=" + dataList.size());
					recordFinderComp.tableViewer.refresh();
					setTableItemBackground(recordFinderComp.table);
					if( dataList.size() == 0 ) {
						Messenger.info(recordFinderComp.getShell(), "Search Result", appLang.getString("MSG_NO_MATCH_RECORD"));
					}
				} catch(SQLException e) {
					Logger.getLogger(this.getClass()).error("ERROR: in fetching data.", e);
					// Rows fetched before the error stay in the list and are shown.
					refreshTable();
					Messenger.info(recordFinderComp.getShell(), "Search Result", "ERROR: in fetching data.");
				} finally {
					DbConfig.getInstance().releaseStatement(rs);
				}
			}
		});
		// Each resize spreads the columns evenly across the new table width again.
		recordFinderComp.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent event) {			
				alignColumn();
			}
		});
		// On the first paint the table has real bounds, so widths can be computed; the listener
		// then removes itself so it runs only once.
		recordFinderComp.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				alignColumn();
				recordFinderComp.removePaintListener(this);
			}
		});
	}
	
	/**
	 * Does nothing when no columns are configured; otherwise it builds the columns and makes each
	 * header click sort by that column.
	 */
	private void setupTableColumn() {
    	if( columnLabelList == null || columnSize == 0 ) return;
    	
    	recordFinderComp.setupTableColumn(columnLabelList);
    	
		// set column sorting
    	for(int i=0; i<columnSize; i++) {
    		// The loop index is copied into a final local because the anonymous listener needs a
    		// value that does not change.
    		final int columnID = i;
    		recordFinderComp.allColumn[i].addSelectionListener(new SelectionAdapter() {
	    		public void widgetSelected(SelectionEvent event) {				
					// change sorter column order by keep track column sorted in previous time.
					((dataListSorter)recordFinderComp.tableViewer.getSorter()).changeColumn(columnID);				
					// Refreshing re-sorts the rows, so the stripes are applied again to match the
					// new order.
					recordFinderComp.tableViewer.refresh();
					setTableItemBackground(recordFinderComp.table);  
				}
	    	 });
    	}
		alignColumn();
    }
	
	/**
	 * Gives each column (bounds width - 1) / columnSize pixels; a width of 601 with 3 columns
	 * gives 200 each. With columnSize 0 the loop does not run, so nothing is divided.
	 */
	public void alignColumn() {
		int tableWidth = recordFinderComp.table.getBounds().width-1;
		for(int i=0; i<columnSize; i++) {
			recordFinderComp.allColumn[i].setWidth(tableWidth/columnSize);
		}
	}
	
	public void setLanguage(String lang, String country) {
		for(int i=0; i<columnSize; i++) {
			// The header key is the uppercased label plus "_COLUMN"; for example, "name" becomes
			// NAME_COLUMN, looked up in the bundle loaded by the constructor.
			recordFinderComp.allColumn[i].setText(appLang.getString(columnLabelList[i].toUpperCase()+"_COLUMN"));
		}
	}
	
	/**
	 * Colours each item by its display index with the theme's row-strip colour; it runs after
	 * every refresh because sorting moves rows.
	 */
	private void setTableItemBackground(Table table) {
    	int maxItem = table.getItemCount();
    	for(int i=0; i<maxItem; i++) {
    		table.getItem(i).setBackground(Config.getTheme().getBgRowStrip(i));
    	}
    }
	
	public int getSelectedRowNumber() {
		// The index is in display (sorted) order, and SWT returns -1 when no row is selected.
		return recordFinderComp.table.getSelectionIndex();
	}
	
	/**
	 * Returns -1 when nothing is selected or the ID cell is not an integer.
	 */
	public int getSelectedRecordID() {
		IStructuredSelection selection =  (IStructuredSelection) recordFinderComp.tableViewer.getSelection();
		String[] selectionDataRow = (String[]) selection.getFirstElement();
		int recordID = -1;
		try {
			if( selectionDataRow != null) {
				recordID = Integer.parseInt(selectionDataRow[recordIDColumn]);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return recordID;
	}
	
	/**
	 * IDs follow dataList order, which is fetch order, because the sorter only orders the view. If
	 * a cell fails to parse, the IDs collected before that row are returned.
	 */
	public Vector getAllRecordID() {
		Vector recordIDList = new Vector();
		
		try {
			for(int i=0; i< dataList.size(); i++) {
				recordIDList.add( new Integer(((String[])dataList.get(i))[recordIDColumn]) );
			}
			return recordIDList;
		} catch(Exception e) {
			e.printStackTrace();
		}

		return recordIDList;
	}
	
	public void refreshTable() {
		recordFinderComp.tableViewer.refresh();
		setTableItemBackground(recordFinderComp.tableViewer.getTable());
	}
	
	public void searchAgain() {
		// Does nothing until a search has completed.
		if( previousSearchExpression != null ) {
			generalSearch.setSearchExpression(previousSearchExpression);
			generalSearch.search();
		}
	}
	
	public ISearchExpression getSearchExpression() {
		return previousSearchExpression;
	}
	
	/**
	 * Resets all per-type state, puts the sorter back to column 0 ascending, disposes the old
	 * columns, and then loads the configuration for the new type.
	 */
	public void setRecordType(char recordType) {
		this.recordType = recordType;
		generalSearch.changeRecordType(recordType);
		
		dataList.clear();
		columnLabelList = new String[0];
		columnTypeList = new int[0];
		columnSize = 0;
		recordIDColumn = 0;
		((dataListSorter)recordFinderComp.tableViewer.getSorter()).currentColumn = 0;
		((dataListSorter)recordFinderComp.tableViewer.getSorter()).ascendingSort = true;
		
		recordFinderComp.table.removeAll();
		// allColumn still holds the previous type's columns here; they are disposed before the new
		// configuration is read.
		for(int i=0; i<recordFinderComp.allColumn.length; i++) {
			recordFinderComp.allColumn[i].dispose();
		}

		// setup normal display
		columnLabelList = RecordFinderConfig.getColumnLabel(this.recordType, "NORMAL");
		columnTypeList = RecordFinderConfig.getColumnType(this.recordType, "NORMAL");
		recordIDColumn = RecordFinderConfig.getRecordIDColumn(this.recordType, "NORMAL");
		
		// compare indexes columnTypeList with the same column index, so the type array must be at
		// least as long as the label array.
		columnSize = columnLabelList.length;
		
		// setup column at table	
		setupTableColumn();

		// set column header text in the application language
		setLanguage(Config.getLanguage(), Config.getCountry());
	}

	public char getRecordType() {
		return recordType;
	}
	
	class dataListContentProvider implements IStructuredContentProvider {
		/**
		 * Hands the viewer a snapshot array of the Vector's rows, each a String[].
		 */
		public Object[] getElements(Object inputDataList) {
			return ((Vector) inputDataList).toArray();
		}
		public void dispose() {
			// do nothing
		}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// do nothing
		}
	}

	class dataLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object dataArray, int columnIndex) {
			String[] data = (String[]) dataArray;
			// Indexes past the end of the row show as an empty cell.
			if( columnIndex < data.length ) {
				return data[columnIndex];
			}
			return "";
		}
	}

	class dataListSorter extends ViewerSorter {

		// tracking already selected column
		private int currentColumn = 0;
		private boolean ascendingSort = true;

		public dataListSorter() {
			super();
			// The collator field is inherited from ViewerSorter; a Thai collator orders the text
			// columns.
			collator = Collator.getInstance(new Locale("th", "TH"));
		}

		/**
		 * Clicking the same column flips the direction, while another column starts ascending:
		 * clicking 2 gives column 2 ascending, clicking 2 again gives descending, and clicking 0
		 * then gives column 0 ascending.
		 */
		public void changeColumn(int sortingColumn) {
			if( currentColumn == sortingColumn ) {
				ascendingSort = !ascendingSort;
			} else {
				this.currentColumn = sortingColumn;
				ascendingSort = true;
			}
		}

		public int compare(Viewer viewer, Object row1, Object row2) {
			// For empties, comparing "" with "5" gives 0 - 1 = -1, so the empty value comes first,
			// and two empties give 0.
			int result = 0;
			String[] data1 = (String[]) row1;
			String[] data2 = (String[]) row2;

			// column types 5 and 4 compare as integers, 8 and 6 as doubles, the rest as text
			if( data1[currentColumn].length() == 0 || data2[currentColumn].length() == 0 ) {
				// empty values (SQL nulls) sort before any other value
				result = (data1[currentColumn].length() == 0 ? 0 : 1) - (data2[currentColumn].length() == 0 ? 0 : 1);
			} else if( columnTypeList[currentColumn] == 5 ) {
				// Integer.valueOf throws NumberFormatException if a cell in an integer-typed
				// column holds non-numeric text.
				result = Integer.valueOf(data1[currentColumn]).compareTo(Integer.valueOf(data2[currentColumn]));
			} else if( columnTypeList[currentColumn] == 4) {
				result = Integer.valueOf(data1[currentColumn]).compareTo(Integer.valueOf(data2[currentColumn]));
			} else if ( columnTypeList[currentColumn] == 8) {
				result = Double.valueOf(data1[currentColumn]).compareTo(Double.valueOf(data2[currentColumn]));
			} else if( columnTypeList[currentColumn] == 6 ) {
				result = Double.valueOf(data1[currentColumn]).compareTo(Double.valueOf(data2[currentColumn]));				
			} else {
				result = collator.compare(data1[currentColumn], data2[currentColumn]);
			}

			if( ! ascendingSort ) {
				// Negating the result also reverses the empty-value rule, so empty cells sort last
				// in descending order.
				result = -result;
			}

			return result;
		}

	}
}
