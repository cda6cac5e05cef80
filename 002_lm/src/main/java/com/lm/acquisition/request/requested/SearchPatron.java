/*
 * Runs a modal SWT dialog that searches patron records through a GeneralSearch panel switched to
 * record type 'p', lists the hits in a table, and returns an AcqPatronRequestRecord for the row
 * the user selects. open calls createContents, which lays out the panel, table and buttons,
 * applies ConfigGui properties and wires the listeners. It then loops on the display until the
 * shell is disposed. searchDone rebuilds the table from either a JDBC ResultSet or a Z39 string
 * vector. Select copies columns 0, 1, 2 and 4 of the chosen row into a new record and closes the
 * shell.
 */
package com.lm.acquisition.request.requested;

import com.lm.acquisition.common.record.AcqPatronRequestRecord;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.ISearchListener;
import com.lm.common.generalsearch.impl.GeneralSearch;
import com.swtdesigner.SWTResourceManager;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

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
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/*
 * Dialog to search patrons
 */
public class SearchPatron extends Dialog{
	
	// parameter return data from dialog
	protected AcqPatronRequestRecord result=null;
	// display
	protected Shell shell;
	/**
	 * Select reads the chosen table row into result and closes the shell.
	 */
	private Button btnSelect;
	/**
	 * Cancel clears result before closing, so open returns null.
	 */
	private Button btnCancel;
	// general search	
	private IGeneralSearch generalSearch;
	/**
	 * Select reads cells by position, so the configured result columns must keep the patron id,
	 * university id and name in columns 0–2 and the class in column 4.
	 */
	public Table table;
	
	public SearchPatron(Shell parent, int style) {
		super(parent, style);	
		// The Dialog text is copied into the shell title by createContents.
		setText("Search Patron");
	}
	//create apperance of dialog
	public AcqPatronRequestRecord open() {		
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Returns the filled record after Select and null after Cancel. If the window is closed
		// any other way, null comes back as well.
		return result;
	}
		
	private void createContents() {
		// This shell takes the style that was passed to the constructor.
		shell = new Shell(getParent(), this.getStyle());
		shell.setSize(800, 400);
		shell.setText(getText());
		shell.setLayout(new FormLayout());		
		//create search panel
		Composite searchHolder = new Composite(shell, SWT.BORDER);
		searchHolder.setLayout(new FillLayout());
		FormData searchHolder_form = new FormData();
		searchHolder_form.right = new FormAttachment(100, -5);
		searchHolder_form.bottom = new FormAttachment(0, 46);
		searchHolder_form.top = new FormAttachment(0, 5);
		searchHolder_form.left = new FormAttachment(0, 5);
		searchHolder.setLayoutData(searchHolder_form);
		// The search panel is created before the result area because the result area's layout
		// attaches to it.
		generalSearch = GeneralSearch.createGeneralSearch(searchHolder, SWT.NONE, "com/lm/acquisition/request/requested/patronSearch_config.xml");
		generalSearch.changeRecordType('p');
		
		//create result panel
		Composite resultHolder = new Composite(shell, SWT.NONE);
		resultHolder.setLayout(new FormLayout());
		FormData resultHolder_form = new FormData();
		resultHolder_form.top = new FormAttachment(searchHolder, 5, SWT.BOTTOM);
		resultHolder_form.right = new FormAttachment(100, -5);
		resultHolder_form.bottom = new FormAttachment(100, -50);
		resultHolder_form.left = new FormAttachment(searchHolder, 0, SWT.LEFT);
		resultHolder.setLayoutData(resultHolder_form);
		
		table = new Table(resultHolder, SWT.BORDER | SWT.FULL_SELECTION);
		FormData formData_t = new FormData();
		formData_t.top = new FormAttachment(0, 5);
		formData_t.right = new FormAttachment(100, -5);
		formData_t.left = new FormAttachment(0, 5);
		formData_t.bottom = new FormAttachment(100, -5);
		table.setLayoutData(formData_t);
		table.setFont(SWTResourceManager.getFont("Microsoft Sans Serif", 10, SWT.NONE));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		btnCancel = new Button(shell, SWT.NONE);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.right = new FormAttachment(100, -10);
		fd_btnCancel.bottom = new FormAttachment(100, -10);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");
		
		btnSelect = new Button(shell, SWT.NONE);
		FormData fd_btnSelect = new FormData();
		fd_btnSelect.bottom = new FormAttachment(100, -10);
		fd_btnSelect.right = new FormAttachment(btnCancel, -10);
		btnSelect.setLayoutData(fd_btnSelect);
		btnSelect.setText("Select");
		
		// Called only once every control exists under the shell, just before the listeners are
		// wired.
		ConfigGui.setControlProperties(shell);
		
		setupListener();
	}
	/*create listener to event occur*/
	private void setupListener(){
		//action occur when select button is selected
		btnSelect.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {				
				System.out.println(table.getSelectionIndex());
				// With no row selected, nothing happens and the dialog stays open.
				if(table.getSelectionIndex()!=-1){
					result=new AcqPatronRequestRecord();
					// Column 0 must parse as an int. A non-numeric cell, such as a row from the
					// single-column MARC view, throws NumberFormatException here, and the shell is
					// not closed.
					result.setPtnId(Integer.parseInt(table.getItem(table.getSelectionIndex()).getText(0)));
					result.setUnivid(table.getItem(table.getSelectionIndex()).getText(1));
					result.setName(table.getItem(table.getSelectionIndex()).getText(2));
					// Column 3 is skipped; the patron class comes from column 4.
					result.setPtnclass(table.getItem(table.getSelectionIndex()).getText(4));
					// Closing disposes the shell, which ends the loop in open so the filled record
					// is returned.
					shell.close();							
				}			
			}
		});		
		//action occur when cancel button is selected
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {		
				result=null;
				shell.close();
			}
		});		
		//action occur when done search
		generalSearch.addSearchListener(new ISearchListener() {
			public void searchBegin(IGeneralSearch currentGeneralSearch) {
				Logger.getLogger(this.getClass()).info("SEARCH BEGIN");
				Logger.getLogger(this.getClass()).info("EXPRESSION=>"+currentGeneralSearch.getSearchExpression());
			}
			public void searchDone(IGeneralSearch currentGeneralSearch) {
				Logger.getLogger(this.getClass()).info("SEARCH DONE");
				int recordCount = currentGeneralSearch.getRecordCount();
				Logger.getLogger(this.getClass()).info("COUNT:>"+recordCount);
				String statusMessage = currentGeneralSearch.getSearchStatusMessage();
				Logger.getLogger(this.getClass()).info("Message:>"+statusMessage);				
				// Every search discards both rows and columns, because the column set depends on
				// which result form comes back.
				table.removeAll();				
				TableColumn[] cols=table.getColumns();
				//remove column
				for(int i=0;i<cols.length;i++)
					cols[i].dispose();				
				if(!currentGeneralSearch.isZ39Search()){
					//get resultset if is not z39 result
					ResultSet rs = currentGeneralSearch.getResultSet();			
					if(rs == null) {
						Logger.getLogger(this.getClass()).error("ERROR: no result set");
					} else {
						try {							
							ResultSetMetaData meta = rs.getMetaData();
							// JDBC columns are numbered from 1 and table cells from 0, so values
							// go to cell i-1.
							int totalColumn = meta.getColumnCount();
							//display column
							for(int column = 1; column <= totalColumn; column++) {
								TableColumn tableColumn = new TableColumn(table, SWT.NONE);
								tableColumn.setWidth(120);
								tableColumn.setText(meta.getColumnLabel(column));
							}
							//display value of each column
							while(rs.next()) {
								TableItem item=new TableItem(table, SWT.NONE);
								for (int i=1; i<=totalColumn;i++) {	
									String value = rs.getString(i);
									// SQL NULL is shown as an empty string, since setText cannot
									// take null.
									item.setText(i-1, value == null ? "" : value);
								}
							}
						} catch(SQLException e) {
							Logger.getLogger(this.getClass()).error("Error while manage result",e);							
						} finally {
							// The statement is released on both success and SQLException; rows
							// read before an error remain visible.
							DbConfig.getInstance().releaseStatement(rs);
						}//try-catch
					}//if(rs == null)-else
				}else{
					//return resultVector
					Vector rs = currentGeneralSearch.getResultVector();
					//no data
					if(rs == null || rs.size()==0) {
						Logger.getLogger(this.getClass()).error("ERROR: no result set");
					}
					// data are founded
					else {											
								// display column
								TableColumn tableColumn = new TableColumn(table, SWT.NONE);
								tableColumn.setWidth(100);
								tableColumn.setText("MARC");
								// display value of each column
								for (int i=0; i<rs.size();i++) {	
									TableItem item=new TableItem(table, SWT.NONE);
									// Each element is cast to String, so any other element type
									// throws ClassCastException.
									item.setText(0, (String)rs.get(i));
								}
						}
				}//if(z39Search)-else			
			}
			public void searchError(IGeneralSearch currentGeneralSearch, String errorMessage) {
				// Errors are only logged; the table keeps the rows from the previous search.
				Logger.getLogger(this.getClass()).error(errorMessage);
			}
		});
	}

}
