/*
 * Runs a modal SWT dialog in which the user searches bibliographic records through a GeneralSearch
 * panel, sees the hits in a table, and picks one to get back as a ResourceInfo. open builds the
 * widgets through createContents, which wires the listeners last in setupListener. It then pumps
 * events until the shell is disposed and returns the result field. The searchDone listener
 * rebuilds the table after each search. Select reads the title and bib id from the chosen row,
 * then calls getDataFromLMRecord to add author, ISN, publisher and year from the loaded MARC
 * record before closing.
 */
package com.lm.acquisition.request.requested;

import com.lm.acquisition.common.record.ResourceInfo;
import com.lm.common.config.LmConfig;
import com.lm.common.db.DbConfig;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.ISearchListener;
import com.lm.common.generalsearch.impl.GeneralSearch;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;
import com.swtdesigner.SWTResourceManager;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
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
import org.marc4j.marc.DataField;
import org.marc4j.marc.Subfield;

public class SearchBibliographic extends Dialog{
	
	/**
	 * Filled by Select; null after Cancel or closing the window any other way.
	 */
	private ResourceInfo result=null;
	/**
	 * Created anew by createContents on each open; disposing it ends the event loop in open.
	 */
	protected Shell shlSearchBi;
	private Button btnSelect;
	private Button btnCancel;
	/**
	 * Built in createContents; its searchDone callback is the only code that fills the table.
	 */
	private IGeneralSearch generalSearch;
	/**
	 * Select reads cells by position, so the configured result columns must keep the title in
	 * column 0 and the bib id in column 2.
	 */
	public Table table;
	
	public SearchBibliographic(Shell parent, int style) {
		super(parent, style);	
		// This sets the Dialog's text only; createContents gives the shell its own title.
		setText("Search Bibliographic");
	}
	

	/**
	 * Blocks the caller in a nested event loop on the parent's display until the shell is
	 * disposed, whether by Select or Cancel calling close or by the user closing the window. Each
	 * call rebuilds every widget.
	 */
	public ResourceInfo open() {		
		createContents();
		shlSearchBi.open();
		shlSearchBi.layout();
		Display display = getParent().getDisplay();
		while (!shlSearchBi.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}
	
	/**
	 * Loads the bib record by id and copies configured MARC subfields into result, so result must
	 * already be non-null, as the Select handler ensures before calling. Any exception stops the
	 * copy partway and is only printed, so the caller still gets the fields set so far.
	 */
	public void getDataFromLMRecord(String bibid){
		try{
			LMRecord bibRecord=LMRecordFactory.createLMRecord('b');
			bibRecord.setRecordId(Integer.parseInt(bibid));
			RecordOperator.loadRecord(bibRecord);	
			// Each config entry is read as a three-character tag in characters 0–2 followed by a
			// subfield code in character 3. Entries 1 to 4 feed author, ISN, publisher and year.
			String[] bibTagConf=LmConfig.getValue(15).split(",");
			List ResultData=bibRecord.getMarcField().getRecord().getDataFields();
			// Fields are visited in record order, so when several fields carry the same configured
			// tag, the later one overwrites what an earlier one set.
			for(int i=0;i<ResultData.size();i++){
				DataField dataField=(DataField)ResultData.get(i);
				if(dataField.getTag().equals(bibTagConf[1].substring(0,3))){
					Subfield subData=dataField.getSubfield(bibTagConf[1].charAt(3));
					if(subData!=null)
						result.setAuthor(subData.getData());
				}
				if(dataField.getTag().equals(bibTagConf[2].substring(0,3))){
					Subfield subData=dataField.getSubfield(bibTagConf[2].charAt(3));
					if(subData!=null)
						result.setIsn(subData.getData());
				}
				// Entry 2 holds a second tag and subfield pair in characters 5–8, with character 4
				// skipped, so the ISN can come from either tag. Whichever matching field comes
				// later in the record wins.
				if(dataField.getTag().equals(bibTagConf[2].substring(5,8))){
					Subfield subData=dataField.getSubfield(bibTagConf[2].charAt(8));
					if(subData!=null)
						result.setIsn(subData.getData());
				}
				if(dataField.getTag().equals(bibTagConf[3].substring(0,3))){
					Subfield subData=dataField.getSubfield(bibTagConf[3].charAt(3));
					if(subData!=null)
						result.setPublisher(subData.getData());
				}
				if(dataField.getTag().equals(bibTagConf[4].substring(0,3))){
					Subfield subData=dataField.getSubfield(bibTagConf[4].charAt(3));
					// Only a value that is exactly four digits is parsed: 1998 becomes 1998, while
					// c1998 or a missing subfield sets 0. That 0 can overwrite a year taken from
					// an earlier field with the same tag.
					if(subData!=null&&subData.getData().matches("\\d{4}") )
						result.setYear(Integer.parseInt(subData.getData()));
					else
						result.setYear(0);
				}
			}
		}catch(Exception e){
			// Because the exception is swallowed here, the Select handler still goes on to close
			// the dialog.
			e.printStackTrace();
		}
	}
	
	private void createContents() {
		// The shell style is fixed here; the style given to the constructor only reaches the
		// Dialog superclass.
		shlSearchBi = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.MIN);
		shlSearchBi.setSize(800, 400);
		shlSearchBi.setText("Search Bibliographic");
		shlSearchBi.setLayout(new FormLayout());
		//create search holder
		Composite searchHolder = new Composite(shlSearchBi, SWT.BORDER);
		searchHolder.setLayout(new FillLayout());
		FormData searchHolder_form = new FormData();
		searchHolder_form.right = new FormAttachment(100, -5);
		// The search panel fills a fixed band from 5 to 46 pixels below the top edge, across the
		// full width less 5-pixel margins.
		searchHolder_form.bottom = new FormAttachment(0, 46);
		searchHolder_form.top = new FormAttachment(0, 5);
		searchHolder_form.left = new FormAttachment(0, 5);
		searchHolder.setLayoutData(searchHolder_form);
		generalSearch = GeneralSearch.createGeneralSearch(searchHolder, SWT.NONE, "com/lm/acquisition/request/requested/bibSearch_config.xml");
		generalSearch.setResultMode("BROWSE");
		//create result holder
		Composite resultHolder = new Composite(shlSearchBi, SWT.NONE);
		resultHolder.setLayout(new FormLayout());
		FormData resultHolder_form = new FormData();
		resultHolder_form.top = new FormAttachment(searchHolder, 5, SWT.BOTTOM);
		resultHolder_form.right = new FormAttachment(100, -5);
		// The result area runs from 5 pixels under the search panel to 50 pixels above the bottom,
		// leaving room for the buttons.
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
		
		btnCancel = new Button(shlSearchBi, SWT.NONE);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.bottom = new FormAttachment(100, -10);
		fd_btnCancel.right = new FormAttachment(100, -10);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");
		
		btnSelect = new Button(shlSearchBi, SWT.NONE);
		FormData fd_btnSelect = new FormData();
		// Select is anchored 10 pixels left of Cancel, so Cancel has to exist before this
		// attachment is made.
		fd_btnSelect.right = new FormAttachment(btnCancel, -10);
		fd_btnSelect.bottom = new FormAttachment(100, -10);
		btnSelect.setLayoutData(fd_btnSelect);
		btnSelect.setText("Select");
		
		// Runs last because the listeners reference the buttons, the table and generalSearch, all
		// of which must already exist.
		setupListener();
	}
	
	private void setupListener(){
		btnSelect.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {				
				System.out.println(table.getSelectionIndex());
				// With no row selected, nothing happens and the dialog stays open.
				if(table.getSelectionIndex()!=-1){
					// Relies on the result columns having the title in column 0 and a numeric bib
					// id in column 2. A non-numeric id, as in single-column Z39 rows, leaves the
					// dialog open.
					try{
						result=new ResourceInfo();
						result.setBibId(Integer.parseInt(table.getItem(table.getSelectionIndex()).getText(2)));
					}catch(NumberFormatException ex){
						Logger.getLogger(this.getClass()).error("Selected row has no numeric bib id",ex);
						result=null;
						return;
					}
					// The title comes from column 0 of the same row whose id was just parsed.
					result.setTitle(table.getItem(table.getSelectionIndex()).getText(0));
					getDataFromLMRecord(table.getItem(table.getSelectionIndex()).getText(2));
					// Closing disposes the shell, which ends the loop in open and hands result to
					// the caller.
					shlSearchBi.close();							
				}			
			}
			});
		
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {		
				result=null;
				shlSearchBi.close();
			}
		});
		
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
				for(int i=0;i<cols.length;i++)
					cols[i].dispose();				
				if(!currentGeneralSearch.isZ39Search()){
					ResultSet rs = currentGeneralSearch.getResultSet();			
					if(rs == null) {
						Logger.getLogger(this.getClass()).error("ERROR: no result set");
					} else {
						try {							
							ResultSetMetaData meta = rs.getMetaData();
							int totalColumn = meta.getColumnCount();
							// JDBC columns are numbered from 1, while table cells are numbered
							// from 0, hence the i-1 below.
							for(int column = 1; column <= totalColumn; column++) {
								TableColumn tableColumn = new TableColumn(table, SWT.NONE);
								tableColumn.setWidth(120);
								tableColumn.setText(meta.getColumnLabel(column));
							}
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
							// read before an error stay in the table.
							DbConfig.getInstance().releaseStatement(rs);
						}//try-catch
					}//if(rs == null)-else
				}else{
					// Z39 results come as a Vector in which each element is one row, shown in a
					// single MARC column. Each element is cast to String, so any other element
					// type throws ClassCastException.
					Vector rs = currentGeneralSearch.getResultVector();			
					if(rs == null || rs.size()==0) {
						Logger.getLogger(this.getClass()).error("ERROR: no result set");
					} else {											
								TableColumn tableColumn = new TableColumn(table, SWT.NONE);
								tableColumn.setWidth(100);
								tableColumn.setText("MARC");
								for (int i=0; i<rs.size();i++) {	
									TableItem item=new TableItem(table, SWT.NONE);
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
