/*
 * Extends the search test window with Previous and Next buttons, a results table and double-click
 * browsing. searchDone stores the finished expression in currentExpr and rebuilds the table's
 * columns and rows from either the result set or the string vector, while searchError clears
 * currentExpr. The buttons start searches relative to the widget's current expression. The
 * double-click handler uses currentExpr plus the selected row's ENTRY or COUNT and VALUEID cells
 * to browse by value ID. Unlike the other test windows, open() gives up when Config fails.
 */
package com.lm.common.generalsearch.test;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.ISearchExpression;
import com.lm.common.generalsearch.ISearchListener;
import com.lm.common.generalsearch.impl.GeneralSearch;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class TestGeneralSearch_GUI_PrevNext {
	private Table table;
	public static String lmconfigFileName ="LMconfig.xml";   
	private Combo recordTypeCombo;
	protected Shell shell;
	IGeneralSearch generalSearch;
	/**
	 * Holds the expression of the last completed search. It is null before any search finishes and
	 * after an error, and while it is null double-clicks do nothing.
	 */
	ISearchExpression currentExpr;
	private Button nextButton;
	private Button previousButton;
	private Composite generalSearchContainer;

	/**
	 * Launch the application
	 */
	public static void main(String args[]) {
		System.out.println(System.getProperty("java.library.path"));
		// The first argument, when present, replaces the default config file name.
		if (args != null && args.length > 0)
			lmconfigFileName = args[0];  
		try {
			TestGeneralSearch_GUI_PrevNext window = new TestGeneralSearch_GUI_PrevNext();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window
	 */
	private void open() {
		try {
			Config.Initial();
		} catch (Exception e1) {
			e1.printStackTrace();
			// Returns without creating any widgets, so no window appears if configuration fails.
			return;
		}
		final Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	
	/**
	 * Create contents of the window
	 */
	private void createContents() {
		shell = new Shell();
		shell.setLayout(new FormLayout());
		shell.setSize(703, 514);
		shell.setText("Test GeneralSearchController");
		
		generalSearchContainer = new Composite(shell, SWT.NONE);
		final FormData fd_generalSearchContainer = new FormData();
		// A fixed height of 40 pixels is used instead of a bottom attachment, so the container is
		// not stretched when the shell is resized.
		fd_generalSearchContainer.height = 40;
		fd_generalSearchContainer.right = new FormAttachment(100, -5);
		fd_generalSearchContainer.top = new FormAttachment(0, 60);
		fd_generalSearchContainer.left = new FormAttachment(0, 5);
		generalSearchContainer.setLayoutData(fd_generalSearchContainer);
		generalSearchContainer.setLayout(new FillLayout());
		generalSearch = GeneralSearch.createGeneralSearch(generalSearchContainer, SWT.NONE, "com/lm/common/generalsearch/test/config.xml");

		generalSearch.setResultMode("BROWSE");
		final Group controlGroup = new Group(shell, SWT.NONE);
		final FormData fd_controlGroup = new FormData();
		// The control group starts 6 pixels below the search container and ends 54 pixels below
		// its bottom.
		fd_controlGroup.bottom = new FormAttachment(generalSearchContainer, 54, SWT.BOTTOM);
		fd_controlGroup.right = new FormAttachment(100, -5);
		fd_controlGroup.top = new FormAttachment(generalSearchContainer, 6, SWT.DEFAULT);
		fd_controlGroup.left = new FormAttachment(0, 5);
		controlGroup.setLayoutData(fd_controlGroup);
		controlGroup.setLayout(new FormLayout());

		recordTypeCombo = new Combo(controlGroup, SWT.READ_ONLY);
		final FormData fd_recordTypeCombo = new FormData();
		fd_recordTypeCombo.bottom = new FormAttachment(0, 29);
		fd_recordTypeCombo.right = new FormAttachment(0, 120);
		fd_recordTypeCombo.top = new FormAttachment(0, 5);
		fd_recordTypeCombo.left = new FormAttachment(0, 5);
		recordTypeCombo.setLayoutData(fd_recordTypeCombo);
		
		previousButton = new Button(controlGroup, SWT.NONE);
		final FormData fd_previousButton = new FormData();
		fd_previousButton.bottom = new FormAttachment(0, 29);
		fd_previousButton.right = new FormAttachment(0, 575);
		fd_previousButton.top = new FormAttachment(0, 5);
		// Previous spans x 485 to 575 inside the group.
		fd_previousButton.left = new FormAttachment(0, 485);
		previousButton.setLayoutData(fd_previousButton);
		previousButton.setText("Previous");
		
		nextButton = new Button(controlGroup, SWT.NONE);
		final FormData fd_nextButton = new FormData();
		// Next's left edge is 5 pixels and its right edge 95 pixels past Previous's right edge, so
		// it spans x 580 to 670 and shares Previous's bottom.
		fd_nextButton.left = new FormAttachment(previousButton, 5, SWT.RIGHT);
		fd_nextButton.bottom = new FormAttachment(previousButton, 0, SWT.BOTTOM);
		fd_nextButton.top = new FormAttachment(0, 5);
		fd_nextButton.right = new FormAttachment(previousButton, 95, SWT.RIGHT);
		nextButton.setLayoutData(fd_nextButton);
		nextButton.setText("Next");
		
		table = new Table(shell, SWT.FULL_SELECTION | SWT.BORDER);
		final FormData fd_table = new FormData();
		fd_table.bottom = new FormAttachment(100, -5);
		fd_table.right = new FormAttachment(100, -5);
		// The table fills the rest of the shell below the control group, with 5-pixel margins to
		// the right and bottom.
		fd_table.top = new FormAttachment(controlGroup, 5, SWT.BOTTOM);
		fd_table.left = new FormAttachment(controlGroup, 0, SWT.LEFT);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		recordTypeCombo.add("b");
		recordTypeCombo.add("a");
		recordTypeCombo.add("i");
		recordTypeCombo.add("p");
		// Selecting before setupListener keeps the initial "b" from being forwarded through
		// changeRecordType.
		recordTypeCombo.select(0);
		setupListener();
	}

	private void setupListener(){
		recordTypeCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				generalSearch.changeRecordType(recordTypeCombo.getText().charAt(0));
			}
		});
		
		generalSearch.addSearchListener(new ISearchListener(){
			public void searchBegin(IGeneralSearch currentGeneralSearch) {
				Logger.getLogger(this.getClass()).info("SEARCH BEGIN");
				Logger.getLogger(this.getClass()).info("EXPRESSION=>" + currentGeneralSearch.getSearchExpression());
			}

			public void searchDone(IGeneralSearch currentGeneralSearch) {
				Logger.getLogger(this.getClass()).info("SEARCH DONE");
				currentExpr = currentGeneralSearch.getSearchExpression();
				int rc = currentGeneralSearch.getRecordCount();
				Logger.getLogger(this.getClass()).info("COUNT:>" + rc);
				
				String msg = currentGeneralSearch.getSearchStatusMessage();
				Logger.getLogger(this.getClass()).info("Message:>" + msg);
				// Rows are cleared and every column is disposed, so each search rebuilds the
				// headers from its own result. Without this, columns from earlier searches would
				// pile up.
				table.removeAll();
				TableColumn[] cols = table.getColumns();
				for(int i=0; i<cols.length; i++){
					cols[i].dispose();
				}
				if( !currentGeneralSearch.isZ39Search() ) {
					ResultSet rs = currentGeneralSearch.getResultSet();
					if( rs == null ) {
						Logger.getLogger(this.getClass()).error("ERROR: no result set");
					} else {
						try {
							ResultSetMetaData meta = rs.getMetaData();
							int totalColumn = meta.getColumnCount();
							for(int column=1; column<=totalColumn; column++) {
								TableColumn tableColumn = new TableColumn(table, SWT.NONE);
								tableColumn.setWidth(100);
								// Headers use column labels, and the double-click handler finds
								// its ENTRY, COUNT and VALUEID columns by matching these texts.
								tableColumn.setText(meta.getColumnLabel(column));
							}

							TableItem item;
							while(rs.next()) {
								item = new TableItem(table, SWT.NONE);
								for(int i=1; i<=totalColumn; i++) {
									String value = rs.getString(i);
									// Table columns are 0-based while JDBC columns are 1-based,
									// hence i-1. SQL NULL is shown as an empty string because
									// SWT's setText rejects a null string.
									item.setText(i-1, value == null ? "" : value);
								}
							}
							
						} catch (SQLException e) {
							Logger.getLogger(this.getClass()).error("Result set error from test GS_PrevNext result", e);
						}finally{
							// Called in finally, so it runs whether reading the rows finished or
							// threw an SQLException.
							DbConfig.getInstance().releaseStatement(rs);
						}
					}
				} else {
					Vector<String> rs = currentGeneralSearch.getResultVector();
					if( rs == null || rs.size() == 0 ) {
						System.err.println("ERROR: no result set");
					} else {
						// Z39 results have no metadata, so they get one column titled "MARC" with
						// one row per string.
						TableColumn tableColumn = new TableColumn(table, SWT.NONE);
						tableColumn.setWidth(100);
						tableColumn.setText("MARC");
						TableItem item;
						for(int i=0; i<rs.size(); i++) {
							item = new TableItem(table, SWT.NONE);
							item.setText(0,rs.get(i));
						}
					}
				}
			}
			
			public void searchError(IGeneralSearch currentGeneralSearch, String errorMessage) {
				Logger.getLogger(this.getClass()).error(errorMessage);
				// Clearing the stored expression disables double-click browsing until the next
				// successful search.
				currentExpr = null;
			}
		});
		
		previousButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				ISearchExpression exp = generalSearch.getSearchExpression();
				// "INDEX" is matched ignoring case and moves by index type and value. Any other
				// strategy parses the search value as an integer record ID, and a non-numeric
				// value throws NumberFormatException. Previous passes 'p'.
				if( exp.getStrategy().equalsIgnoreCase("INDEX")){
					generalSearch.searchPreviousNextByIndex(exp.getRecordType(), 'p', exp.getIndexType(), exp.getSearchValue());
				}else{
					generalSearch.searchPreviousNextByRecordID(exp.getRecordType(), 'p', Integer.parseInt(exp.getSearchValue()));
				}
			}
		});
		nextButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				ISearchExpression exp = generalSearch.getSearchExpression();
				// The same dispatch as Previous, but passing 'n'.
				if( exp.getStrategy().equalsIgnoreCase("INDEX")){
					generalSearch.searchPreviousNextByIndex(exp.getRecordType(), 'n', exp.getIndexType(), exp.getSearchValue());
				}else{
					generalSearch.searchPreviousNextByRecordID(exp.getRecordType(), 'n', Integer.parseInt(exp.getSearchValue()));
				}
			}
		});
		
		// Double-click on a heading with more than one entry browses its entries
		table.addMouseListener(new MouseAdapter(){
			public void mouseDoubleClick(MouseEvent event){
				if( currentExpr == null ){
					return;
				}
				// Browsing applies only to record types 'b' and 'a'; every other type ignores the
				// double-click.
				if( currentExpr.getRecordType() != 'b' && currentExpr.getRecordType() != 'a' ){
					return;
				}
				TableItem[] items = table.getSelection();
				if( items.length == 0){
					return;
				}
				TableColumn[] cols = table.getColumns();
				int entryColumn = -1;
				// The loop stops at the first column titled ENTRY or COUNT, whichever comes first.
				for(int i=0; i<cols.length && entryColumn == -1; i++){
					if( cols[i].getText().equalsIgnoreCase("ENTRY") ||
						cols[i].getText().equalsIgnoreCase("COUNT")
					){
						entryColumn = i;
					}
				}
				if( entryColumn == -1 ){
					return;
				}
				// For example, a cell of "3" continues to browsing, while "1" or "0" returns. A
				// non-numeric cell throws NumberFormatException.
				int entry = Integer.parseInt(items[0].getText(entryColumn));
				if( entry <= 1 ){
					return;
				}

				int valueIDColumn = -1;
				for(int i=0; i<cols.length && valueIDColumn == -1; i++){
					if( cols[i].getText().equalsIgnoreCase("VALUEID") ){
						valueIDColumn = i;
					}
				}
				if( valueIDColumn == -1 ){
					return;
				}
				// The value ID must also parse as an integer, or NumberFormatException is thrown.
				int valueID = Integer.parseInt(items[0].getText(valueIDColumn));
				
				// Uses currentExpr, the expression captured at the last searchDone, rather than
				// the widget's current expression, so the browse matches the table being shown.
				generalSearch.searchBrowseByValueID(currentExpr.getRecordType(), currentExpr, valueID);
			}
		});
	}
}
