/*
 * Base tab page that shows a query's rows in a virtual SWT table inside a CTabItem and filters
 * them by item, patron and circulation ids shared with sibling pages. Loaded rows are kept in
 * dataOrigunal. refresh copies the rows that pass the filter into filterdData, which is the list
 * the table's set-data listener reads, and then resets the item count so the table repaints.
 * Subclasses supply the SQL and implement prepareRowColor, which gives each row one background
 * through addColor in row order.
 */
package com.lm.tools.tester.pek.debug;

import com.lm.common.lmoperator.view.TableOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public abstract class DebugComposite extends Composite {
	/**
	 * The same array is held by the dialog and every other page, so a filter set there takes
	 * effect here on the next refresh. Index 0 is the item id, 1 the patron id and 2 the
	 * circulation id; "-1" means no filter.
	 */
	private String[] filterIds;
	private String sql ="";
	private String title ="";
	private Table table;
	
	private CTabItem folder;
	
	private ArrayList<DebugRecord> dataOrigunal;
	
	/**
	 * Index into dataOrigunal of the next row that addColor colours; each call advances it by one.
	 */
	private int colorCount = 0;
	
	private ArrayList<DebugRecord> filterdData;
	
	private boolean firstLoad = true;
	
    private boolean[]columnTimestampMark;
	/**
	 * When false, refresh shows every loaded row and ignores filterIds.
	 */
	protected boolean useCommonFilter = true;
	// Column positions of the item, patron and circulation ids, -1 if absent
	 private final int []columnIndex = {-1,-1,-1};
	 
	 
	public DebugComposite(CTabItem parent,String sql, String title, String[] filterIds) {
		// The composite is created under the tab's folder, since a CTabItem cannot parent
		// controls, and is then bound to the tab by setControl.
		super(parent.getParent(), SWT.NONE);

		folder = parent;
		this.title = title;
		this.sql = sql;
		this.filterIds = filterIds;

		this.setLayout(new FillLayout());

		// With VIRTUAL, rows are filled on demand from filterdData, so after the list changes only
		// setItemCount is needed.
		table = new Table(this, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		parent.setControl(this);

		dataOrigunal = new ArrayList<DebugRecord>();
		filterdData = new ArrayList<DebugRecord>();
		
		// The listener receives this list object itself, so refresh must clear and refill it in
		// place rather than assign a new list.
		TableOperator.addListenerSetData(table,filterdData);
		
		initial();
		
		
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
	}

	protected abstract void prepareRowColor(ResultSet rs) throws SQLException;

	public void initial() {
		throw new Error("Unresolved compilation problems: \n\tThe method toDateTimeLocaleString(Timestamp) is undefined for the type StringOperator\n\tThe method releaseStatement(ResultSet) in the type DbParam is not applicable for the arguments ()\n\tThe method releaseStatement(ResultSet) in the type DbParam is not applicable for the arguments ()\n");
	}

	/**
	 * Keeps a row only if, for each id, the id is "-1" or is a prefix of the row's value in that
	 * id's column. For example, item filter "12" keeps ITEMID "123" but drops "312".
	 */
	public void refresh() {
		
		String itemid = filterIds[0];
		   String ptnid = filterIds[1];
		   String circid = filterIds[2];
		   
		   
		   
		   // parseInt throws NumberFormatException if a filter value is not an integer, before any
		   // row is touched.
		   boolean ignoreItem =  Integer.parseInt(itemid)==-1;
		   boolean ignorePatron = Integer.parseInt(ptnid)==-1;
		   boolean ignoreCirc = Integer.parseInt(circid)==-1;
		   boolean matchedItem = false;
		   boolean matchedPatron = false;
		   boolean matchedCirc = false;
		   
		   filterdData.clear();
		   for (int i = 0; i < dataOrigunal.size(); i++) {
			   if(useCommonFilter) {
				   matchedItem = false;
				   matchedPatron = false;
				   matchedCirc = false;
				   // If this page has no such column, its index stays -1, so setting that id drops
				   // every row.
				   if(ignoreItem || 
						   (columnIndex[0]!=-1 && dataOrigunal.get(i).getValue(columnIndex[0]).indexOf(itemid) ==0)){
					   matchedItem = true;
				   }
				   
				   if(ignorePatron || 
						   (columnIndex[1]!=-1 && dataOrigunal.get(i).getValue(columnIndex[1]).indexOf(ptnid) ==0)){
					   matchedPatron = true;
				   }
				   
				   if(ignoreCirc || 
						   (columnIndex[2]!=-1 && dataOrigunal.get(i).getValue(columnIndex[2]).indexOf(circid) ==0)){
					   matchedCirc = true;
				   }
				   
				   if(matchedItem && matchedPatron && matchedCirc){
					   filterdData.add(dataOrigunal.get(i));
				   }
			   } else {
				   filterdData.add(dataOrigunal.get(i));
			   }
		   }
		   // Dropping the count to zero first makes the virtual table discard its filled items, so
		   // every row is requested again from the new list.
		   table.setItemCount(0);
		   table.setItemCount(filterdData.size());
		   
		   // The tab caption carries the number of shown rows, for example "Table LOANRULE-12".
		   folder.setText(title + "-" + table.getItemCount());
	}
	
	
	/**
	 * Must be called exactly once per loaded row, in load order. One call more than there are rows
	 * throws IndexOutOfBoundsException.
	 */
	protected void addColor(Color color){
		dataOrigunal.get(colorCount++).setColor(color);
	}
}
