/*
 * Connects the general search component to the patron results table and keeps the loaded rows in a
 * shared vector. When a search finishes, the listener clears the vector, copies up to the record
 * limit of result-set rows into patron objects, refreshes the viewer, and restripes the rows. The
 * viewer reads the same vector through the content provider and shows fields through the label
 * provider. The sorter orders rows by the chosen column, with header clicks switching column or
 * direction. After each refresh, setTableItemBackground must run again so the stripes match the
 * new row order. Other code can read the selection, the loaded list or the record ids in display
 * order, and can repeat the last search.
 */
package com.lm.circulation.patronmanagement.impl.view;

import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.circulation.patronmanagement.data.PatronBriefData;
import com.lm.common.config.Config;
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

public class PatronSearchController {
	
	//Static fields
	public static final int COLUMN_PATRONID = 0;
	public static final int COLUMN_UNIVERSITYID = 1;
	public static final int COLUMN_NAME = 2;
	public static final int COLUMN_BARCODE = 3;
	public static final int COLUMN_CLASS = 4;
	public static final int COLUMN_STATUS = 5;
	
	/**
	 * Caps how many result-set rows are turned into table rows for one search. Rows past the cap
	 * are not loaded.
	 */
	public static final int LIMIT_RECORD = 5000;
	
	/* End static fields */
	
	//Instance fields	
	PatronSearchComposite ptnSearchComp;
	/**
	 * Created in the constructor inside the composite's top strip. Its searchDone callback is the
	 * only place that fills patronDataList.
	 */
	IGeneralSearch generalSearch;
	/**
	 * The same vector object is the viewer's input for the controller's whole life. It is cleared
	 * and refilled, never replaced, so the viewer always reads current contents on refresh.
	 */
	Vector<PatronBriefData> patronDataList;
	ResourceBundle appLang = ResourceBundle.getBundle("com.lm.circulation.patronmanagement.message.patronmanagement_lang",
			new Locale(Config.getLanguage(), Config.getCountry()));
	/**
	 * Saved on every searchDone, including one with no result set, so searchAgain repeats the
	 * latest search that finished.
	 */
	protected ISearchExpression previousSearchExpression;

	/**
	 * This is the constructor for the PatronSearchController
	 * @param parent represent the parent component of PatronSearchController
	 * @param style represent the style of PatronSearchComposite before passing
	 * to constructor located in controller
	 */
	public PatronSearchController(Composite parent,int style) {
		ptnSearchComp = new PatronSearchComposite(parent,style);
		patronDataList = new Vector<PatronBriefData>();
		// Must run before setListener, which adds a listener to this object.
		generalSearch = GeneralSearch.createGeneralSearch(ptnSearchComp.gsComposite,SWT.NONE,
			"com/lm/circulation/patronmanagement/patronmanagementconfig.xml");
		
		ptnSearchComp.tableViewer.setContentProvider(new PatronDataListContentProvider());
		ptnSearchComp.tableViewer.setLabelProvider(new PatronBriefDataLabelProvider());
		// The input is set before the sorter, and setting the sorter refreshes the viewer, so rows
		// appear already sorted by patron ID ascending.
		ptnSearchComp.tableViewer.setInput(patronDataList);
		ptnSearchComp.tableViewer.setSorter(new PatronDataListSorter());
		setListener();
		
	}
	
	/**
	 * Method to set listener for GUI control
	 */
	protected void setListener() {
		generalSearch.addSearchListener(new SearchListenerAdapter() {
			@Override
			public void searchDone(IGeneralSearch currentGeneralSearch) {
				//Displaying search result		
				Logger.getLogger(getClass()).info("SEARCH DONE");
				previousSearchExpression = currentGeneralSearch.getSearchExpression();
				// Both the widget rows and the backing list are emptied first, so a null or
				// failing result set leaves an empty table rather than stale rows.
				ptnSearchComp.table.removeAll();
				patronDataList.clear();
				ResultSet rs = currentGeneralSearch.getResultSet();
				if(rs==null) {
					return;
				}
				try {
					int i = 0;
					// Loading stops at the end of the rows or after LIMIT_RECORD patrons,
					// whichever comes first.
					while(rs.next() && i < LIMIT_RECORD) {
						PatronBriefData ptnData = new PatronBriefData();
						ptnData.setPatronID(rs.getInt("PTNID"));
						ptnData.setUniversityID(rs.getString("UNIVID"));
						ptnData.setName(rs.getString("NAME"));
						ptnData.setBarcode(rs.getString("BARCODE"));
						ptnData.setPatronClass(rs.getString("CLASS"));
						
						// The status is the first character after trimming. For example, "  A "
						// gives 'A', and a null, empty or all-space value gives 'n'.
						if(rs.getString("STATUS")!=null && rs.getString("STATUS").trim().length()>0) {
							ptnData.setStatus(rs.getString("STATUS").trim().charAt(0));
						}
						else {
							ptnData.setStatus('n');
						}							
						
						patronDataList.add(ptnData);
						i++;
					}
					Logger.getLogger(getClass()).info("TOTAL RESULT=" + patronDataList.size());
					// The refresh re-reads the vector through the content provider and re-applies
					// the sorter. Restriping comes after it because row order may have changed.
					ptnSearchComp.tableViewer.refresh();
					setTableItemBackground(ptnSearchComp.table);
					
					// Only a search that ran with no error and matched nothing shows this notice.
					// A null result set returns earlier with no message.
					if (patronDataList.size() == 0) {
						Messenger.showCustom(
								ptnSearchComp.getShell(),
								SWT.ICON_INFORMATION,
								"Search Result",
								appLang.getString("MSG_NO_MATCH_RECORD"));
					}
				} catch (SQLException e) {
					// Rows read before the failure stay in the list and are still shown and
					// striped.
					Logger.getLogger(getClass()).error(
							"Result set error from globalupdate result", e);
					ptnSearchComp.tableViewer.refresh();
					setTableItemBackground(ptnSearchComp.table);
					Messenger.showCustom(
							ptnSearchComp.getShell(),
							SWT.ICON_ERROR,
							"Search Result",
							"" + e.getMessage());
				} finally{
					// Runs after both a normal read and an SQLException, so the result set is
					// always handed back once reading starts.
					DbConfig.getInstance().releaseStatement(rs);
				}
			}			
		});
		
		// Each resize spreads the new table width across the columns by fixed percentages.
		ptnSearchComp.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent event) {
				alignColumn();
			}
		});
		ptnSearchComp.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				// Alignment also runs on the first paint, when the table has real bounds. The
				// listener then removes itself, so later paints do not reset widths the user has
				// dragged.
				alignColumn();
				ptnSearchComp.removePaintListener(this);
			}
		});
		
		//allow users sorting by each column by clicking each column's header.
		ptnSearchComp.patronIDColumn.addSelectionListener(new SelectionAdapter() {
			// Each header click passes that column's index to the sorter, refreshes, and then
			// restripes because the row order changed.
			public void widgetSelected(SelectionEvent event) {
				((PatronDataListSorter)ptnSearchComp.tableViewer.getSorter()).changeColumn(0);
				ptnSearchComp.tableViewer.refresh();
				setTableItemBackground(ptnSearchComp.table);
			}
		});
		ptnSearchComp.universityIDColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				((PatronDataListSorter)ptnSearchComp.tableViewer.getSorter()).changeColumn(1);
				ptnSearchComp.tableViewer.refresh();
				setTableItemBackground(ptnSearchComp.table);
			}
		});
		ptnSearchComp.nameColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				((PatronDataListSorter)ptnSearchComp.tableViewer.getSorter()).changeColumn(2);
				ptnSearchComp.tableViewer.refresh();
				setTableItemBackground(ptnSearchComp.table);
			}
		});
		ptnSearchComp.barcodeColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				((PatronDataListSorter)ptnSearchComp.tableViewer.getSorter()).changeColumn(3);
				ptnSearchComp.tableViewer.refresh();
				setTableItemBackground(ptnSearchComp.table);
			}
		});
		ptnSearchComp.classColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				((PatronDataListSorter)ptnSearchComp.tableViewer.getSorter()).changeColumn(4);
				ptnSearchComp.tableViewer.refresh();
				setTableItemBackground(ptnSearchComp.table);
			}
		});
		ptnSearchComp.statusColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				((PatronDataListSorter)ptnSearchComp.tableViewer.getSorter()).changeColumn(5);
				ptnSearchComp.tableViewer.refresh();
				setTableItemBackground(ptnSearchComp.table);
			}
		});
	}
	
	/**
	 * Method to align column
	 */
	public void alignColumn() {
		// Five pixels are held back from the table width. The shares 12, 12, 40, 20, 8 and 8 add
		// up to 100, and multiplying before dividing keeps integer precision. For example, a
		// 505-pixel table gives 500, so the columns become 60, 60, 200, 100, 40 and 40.
		int width = ptnSearchComp.table.getBounds().width - 5;
		ptnSearchComp.patronIDColumn.setWidth(width * 12/100);
		ptnSearchComp.universityIDColumn.setWidth(width * 12/100);
		ptnSearchComp.nameColumn.setWidth(width * 40/100);
		ptnSearchComp.barcodeColumn.setWidth(width * 20/100);
		ptnSearchComp.classColumn.setWidth(width * 8/100);
		ptnSearchComp.statusColumn.setWidth(width * 8/100);
	}
	
	/**
	 * Method to set Language
	 * @param language represent language
	 * @param country represent country
	 */
	public void setLanguage(String language,String country){
		// Replaces the bundle that later "no match" messages use, then relabels the six headers
		// from it. The result label text is left as it was.
		appLang = ResourceBundle.getBundle("com.lm.circulation.patronmanagement.message.patronmanagement_lang",
				new Locale(language, country));
		ptnSearchComp.patronIDColumn.setText(appLang.getString("PATRONID_COLUMN"));
		ptnSearchComp.universityIDColumn.setText(appLang.getString("UNIVERSITYID_COLUMN"));
		ptnSearchComp.nameColumn.setText(appLang.getString("NAME_COLUMN"));
		ptnSearchComp.barcodeColumn.setText(appLang.getString("BARCODE_COLUMN"));
		ptnSearchComp.classColumn.setText(appLang.getString("CLASS_COLUMN"));
		ptnSearchComp.statusColumn.setText(appLang.getString("STATUS_COLUMN"));
	}	
	
	/**
	 * Method to set table item background
	 * @param table represent patron result table
	 */
	private void setTableItemBackground(Table table) {
		int maxItem = table.getItemCount();
		for (int i = 0; i < maxItem; i++) {
			// The background is chosen by row position, so it must be reapplied whenever rows are
			// added, removed or reordered.
			table.getItem(i).setBackground(Config.getTheme().getBgRowStrip(i));
		}
	}
	
	/**
	 * Method to get data of selected patron from table
	 * @return selectionPatron represent selected data in a particular rowElement
	 */
	public PatronBriefData getSelectedPatron() {
		IStructuredSelection selection = (IStructuredSelection) ptnSearchComp.tableViewer.getSelection();
		// With nothing selected, the structured selection is empty and this returns null.
		PatronBriefData selectionPatron = (PatronBriefData) selection.getFirstElement();
		return selectionPatron;
	}
	
	/**
	 * Method to get Patron Data List
	 * @return patronDataList represent data in vector object
	 */
	public Vector<PatronBriefData> getPatronDataList() {
		return patronDataList;
	}
	
	/**
	 * Method to retrieve list of record
	 * @return recIdList represent the list of record
	 */
	public RecordIdList retrieveRecordIdList() {
		RecordIdList recIdList = new RecordIdList();
		
		Table table = ptnSearchComp.tableViewer.getTable();		
		for(int i=0;i<table.getItemCount();i++)
		{
			// Reads the patron ID back from the column-0 text, which the label provider writes as
			// a plain decimal number. Ids are therefore listed in the current sorted display
			// order.
			recIdList.addRecordId(Integer.parseInt(table.getItem(i).getText(0)));
		}
		
		// SWT returns -1 here when no row is selected.
		recIdList.setCurrentRowIndexFromSearchResult(ptnSearchComp.table.getSelectionIndex());
		
		return recIdList;		
	}
	
	/**
	 * Method to refresh table
	 */
	public void refreshTable() {
		ptnSearchComp.tableViewer.refresh();
		setTableItemBackground(ptnSearchComp.tableViewer.getTable());
	}
	
	/**
	 * Method to repeat the previous patron search
	 */
	public void searchAgain() {
		// Does nothing until a search has completed at least once. Otherwise, it runs the stored
		// expression again and the results come back through searchDone.
		if (previousSearchExpression != null) {
			generalSearch.setSearchExpression(previousSearchExpression);
			generalSearch.search();
		}
	}

	/**
	 * Content provider for Patron Data List Content Provider
	 *
	 */
	class PatronDataListContentProvider implements IStructuredContentProvider {
		/**
		 * Method to get a result element from table
		 */
		public Object[] getElements(Object inputDataList) {
			// Expects the input to be the Vector given to setInput and returns a snapshot array of
			// its current elements.
			return ((Vector<?>)inputDataList).toArray();
		}
		/**
		 * Method to dispose table
		 */
		public void dispose() {
			//Nothing to dispose here.
		}
		/**
		 * Method to input changed
		 */
		public void inputChanged(Viewer viewer,Object oldInput,Object newInput) {
			//ignore
		}
	}
	
	/**
	 * Label provider for Patron Brief Data
	 *
	 */
	class PatronBriefDataLabelProvider extends LabelProvider implements ITableLabelProvider {
		
		/**
		 * Method to get Image for a Patron Brief Data Column Image
		 */
		public Image getColumnImage(Object element,int columnIndex) {
			return null;
		}
		/**
		 * Method to get Text for a Patron Brief Data Column Text
		 */
		public String getColumnText(Object patronBriefData,int columnIndex) {
			// Column indexes match the creation order of the composite's columns. String
			// concatenation turns null fields into the text "null", and any other index gives an
			// empty cell.
			switch(columnIndex) {

				case COLUMN_PATRONID: return ""+((PatronBriefData)patronBriefData).getPatronID();
				case COLUMN_UNIVERSITYID: return ""+((PatronBriefData)patronBriefData).getUniversityID();
				case COLUMN_NAME: return ""+((PatronBriefData)patronBriefData).getName();
				case COLUMN_BARCODE: return ""+((PatronBriefData)patronBriefData).getBarcode();
				case COLUMN_CLASS: return ""+((PatronBriefData)patronBriefData).getPatronClass();
				case COLUMN_STATUS: return ""+((PatronBriefData)patronBriefData).getStatus();
			}
			return "";
		}
	}
	
	/**
	 * Sorter for Patron Data List
	 *
	 */
	class PatronDataListSorter extends ViewerSorter {		
		/**
		 * Starts on patron ID ascending, which matches the order shown before any header is
		 * clicked.
		 */
		private int currentColumn = COLUMN_PATRONID;
		private boolean ascendingSort = true;
		
		/**
		 * Constructor that sets a Thai collator for text columns
		 */
		public PatronDataListSorter() {
			super();
			// Sets the collator field inherited from ViewerSorter. Only the text columns below use
			// it.
			collator = Collator.getInstance(new Locale("th", "TH"));
		}
		/**
		 * Method to change column
		 * @param sortingColumn represent column for sorting
		 */
		public void changeColumn(int sortingColumn) {
			// Clicking the same header again flips the direction, while a new header starts
			// ascending. For example, clicking Name, then Name, then Barcode gives name ascending,
			// name descending, then barcode ascending.
			if(currentColumn == sortingColumn) {
				ascendingSort = !ascendingSort;
			}
			else {
				currentColumn = sortingColumn;
				ascendingSort = true;
			}
		}
		
		public int compare(Viewer viewer,Object row1,Object row2) {
			
			int result = 0;
			PatronBriefData ptnData1 = (PatronBriefData)row1;
			PatronBriefData ptnData2 = (PatronBriefData)row2;
			
			switch(currentColumn) {
			case COLUMN_PATRONID:
				// Patron IDs compare as numbers, so 9 sorts before 10. A text sort would put "10"
				// first.
				result = (ptnData1.getPatronID() > ptnData2.getPatronID() ? 1
						: (ptnData1.getPatronID() < ptnData2.getPatronID() ? -1 : 0));
				break;
			case COLUMN_UNIVERSITYID:
				// Concatenating with "" means a null value compares as the word "null" instead of
				// being passed to the collator as null.
				result = collator.compare(""+ptnData1.getUniversityID(), ""+ptnData2.getUniversityID());
				break;
			case COLUMN_NAME:
				result = collator.compare(""+ptnData1.getName(), ""+ptnData2.getName());
				break;
			case COLUMN_BARCODE:
				result = collator.compare(""+ptnData1.getBarcode(), ""+ptnData2.getBarcode());
				break;
			case COLUMN_CLASS:
				result = collator.compare(""+ptnData1.getPatronClass(), ""+ptnData2.getPatronClass());
				break;
			case COLUMN_STATUS:
				result = (ptnData1.getStatus() > ptnData2.getStatus() ? 1
						: (ptnData1.getStatus() < ptnData2.getStatus() ? -1 : 0));
				break;
			}
			// Descending order negates the ascending result, so equal rows stay at 0 in both
			// directions.
			if(!ascendingSort) result = -result;
			
			return result;
		}
	}
		
}
