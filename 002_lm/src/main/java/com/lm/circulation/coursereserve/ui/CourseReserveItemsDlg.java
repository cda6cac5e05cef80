/*
 * Shows the reserved items of one course in a modal window, with sorting by header click, a
 * printed report and removal of expired reservations. The five-argument constructor stores the row
 * list, course id and course code, and open() builds the shell and then runs the event loop until
 * the shell is disposed. createContents() builds the ten-column table in the static table field
 * before handing the row list to CourseReserveComLogic.writeTable, which is given no table
 * argument. The button handlers later read rows back from that same table by column index.
 */
package com.lm.circulation.coursereserve.ui;

import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.SortColumnTable;
import com.lm.circulation.coursereserve.impl.CourseReserveComLogic;
import com.lm.circulation.coursereserve.impl.DBConnector;
import com.lm.common.config.ConfigGui;
import com.lm.common.misc.Messenger;
import com.lm.common.report.ReportBuilder;

import java.util.ArrayList;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class CourseReserveItemsDlg extends Dialog{

	protected Object result;
	protected Shell shell;
	/**
	 * Rows handed to writeTable when the contents are built; the two- and three-argument
	 * constructors leave this as an empty list.
	 */
	private ArrayList courseItemData = new ArrayList();
	/**
	 * Static, so all instances share one reference and each call to createContents replaces it;
	 * the sort, clear and print handlers all read this field.
	 */
	public static Table table;
	protected int value;
	/**
	 * Used by the clear-expired handler to delete and reload rows; courseCode is only passed to
	 * the report as its CourseCode parameter.
	 */
	private int courseId;
	private String courseCode;
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public CourseReserveItemsDlg(Shell parent, int style) {
		super(parent, style);
		
	}

	/**
	 * Create the dialog.
	 * @param parent
	 */
	public CourseReserveItemsDlg(Shell parent) {
		this(parent, SWT.NONE);
	}
	
	/**
	 * The only constructor that supplies rows, course id and code; dialogs built with the others
	 * show an empty table and use course id 0.
	 */
	public CourseReserveItemsDlg(Shell parent, int style, ArrayList data,int courseID,String courseCode)
	{
		super(parent, style);
		courseItemData=data;
		this.courseId=courseID;
		this.courseCode=courseCode;
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is disposed, either by a yes answer in the Close
		// handler or by the window's own trim.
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
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(889, 505);
		shell.setText("Course Reserved Items"); 
		
		// Assigned before writeTable is called and before any handler is added, since all of them
		// read the static field.
		table = new Table(shell, SWT.BORDER|SWT.FULL_SELECTION);
		FormData fd_table = new FormData();
		fd_table.bottom = new FormAttachment(100, -39);
		fd_table.right = new FormAttachment(100, -10);
		fd_table.top = new FormAttachment(0, 11);
		fd_table.left = new FormAttachment(0, 10);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		TableColumn tblclmnBarcode= new TableColumn(table, SWT.NONE);
		tblclmnBarcode.setWidth(115);
		tblclmnBarcode.setText(CourseReserveComLogic.messages.getString("COURSE_RESERVE_ITEM_BARCODE")); 
		
		TableColumn tblclnTitle = new TableColumn(table, SWT.NONE);
		tblclnTitle.setWidth(170);
		tblclnTitle.setText(CourseReserveComLogic.messages.getString("ITEM_RESERVE_MULTI_ITEM")); 
		
		TableColumn tblclnCallItem= new TableColumn(table, SWT.NONE);
		tblclnCallItem.setWidth(100);
		tblclnCallItem.setText(CourseReserveComLogic.messages.getString("COURSE_RESERVE_ITEM_CALLNUMBER")); 
		
		TableColumn tblclmnCourse= new TableColumn(table, SWT.NONE);
		tblclmnCourse.setWidth(90);
		tblclmnCourse.setText(CourseReserveComLogic.messages.getString("COURSE_RESERVE_COURSE")); 
		
		TableColumn tblclnSemester = new TableColumn(table, SWT.NONE);
		tblclnSemester.setWidth(100);
		tblclnSemester.setText(CourseReserveComLogic.messages.getString("COURSE_RESERVE_SEMESTER")); 
		
		TableColumn tblclmnYear= new TableColumn(table, SWT.NONE);
		tblclmnYear.setWidth(90);
		tblclmnYear.setText(CourseReserveComLogic.messages.getString("COURSE_RESERVE_YEAR")); 
		
		TableColumn tblclmnBegin= new TableColumn(table, SWT.NONE);
		tblclmnBegin.setWidth(90);
		tblclmnBegin.setText(CourseReserveComLogic.messages.getString("COURSE_RESERVE_ITEM_BEGIN"));
		
		TableColumn tblclmnEnd= new TableColumn(table, SWT.NONE);
		tblclmnEnd.setWidth(90);
		tblclmnEnd.setText(CourseReserveComLogic.messages.getString("COURSE_RESERVE_ITEM_END")); 
		
		// Columns 8 and 9 have zero width, so they hold data without showing it; the clear handler
		// reads the item id from index 9.
		TableColumn tblclmnNoShow= new TableColumn(table, SWT.NONE);	//Column for sorting - not shown in the table
		tblclmnNoShow.setWidth(0);
		
		TableColumn tblclmnItemIDNoShow= new TableColumn(table, SWT.NONE);	//Separate column with ItemID
		tblclmnItemIDNoShow.setWidth(0);
		
		// Runs only after all ten columns exist, so the header images cover every column.
		SortColumnTable.setBtnImage(table); //adds the sort indicator images to the column headers

		Button btnPrint = new Button(shell, SWT.FLAT);
		FormData fd_btnPrint= new FormData();
		fd_btnPrint.bottom = new FormAttachment(100, -10);
		// Buttons sit in a 24-pixel strip (from -34 to -10 off the bottom), leaving 5 pixels below
		// the table, which ends 39 pixels above the bottom edge.
		fd_btnPrint.right = new FormAttachment(0, 110);
		fd_btnPrint.top = new FormAttachment(100, -34);
		fd_btnPrint.left = new FormAttachment(0, 10);
		btnPrint.setLayoutData(fd_btnPrint);
		btnPrint.setText("&Print"); 
		
		Button btnClear = new Button(shell, SWT.FLAT);
		FormData fd_btnClear = new FormData();
		fd_btnClear.bottom = new FormAttachment(100, -10);
		fd_btnClear.right = new FormAttachment(0, 240);
		fd_btnClear.top = new FormAttachment(100, -34);
		fd_btnClear.left = new FormAttachment(0, 115);
		btnClear.setLayoutData(fd_btnClear);
		btnClear.setText("Clear &expired"); 
		
		Button btnClose = new Button(shell, SWT.FLAT);
		FormData fd_btnClose = new FormData();
		fd_btnClose.bottom = new FormAttachment(100, -10);
		// Close's right edge follows the table's right edge while its left edge stays at 768, so
		// its width depends on the shell width.
		fd_btnClose.right = new FormAttachment(table, 0, SWT.RIGHT);
		fd_btnClose.top = new FormAttachment(100, -34);
		fd_btnClose.left = new FormAttachment(0, 768);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("&Close"); 
		
		// Print is disabled only when the table has no rows right after this call; nothing here
		// re-enables or disables it later.
		CourseReserveComLogic.writeTable('s',courseItemData);
		if(table.getItemCount()==0)
		{
			btnPrint.setEnabled(false);
		} 
		ConfigGui.setControlProperties(shell);
		btnClose.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent arg0) 
			{
				int response=Messenger.ask( shell, CourseReserveComLogic.messages.getString("MSG_CANCEL_CONFIRM"), CourseReserveComLogic.messages.getString("MSG_CANCEL")); 
				// Only a yes answer closes the dialog; any other answer leaves it open.
				if (response == SWT.YES)
				{
					shell.dispose();						
				}
			}		
		});
		
		tblclmnBarcode.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// The first argument is the clicked column (0 to 7 for the visible ones); the
				// second, 8, is the index of the zero-width sort column.
				SortColumnTable.setSortColumn(0, 8, table);
			}
		});
		
		tblclnTitle.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				SortColumnTable.setSortColumn(1, 8, table);
			}
		});

		tblclnCallItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				SortColumnTable.setSortColumn(2, 8, table);
			}
		});
		
		tblclmnCourse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				SortColumnTable.setSortColumn(3, 8, table);
			}
		});
		
		tblclnSemester.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				SortColumnTable.setSortColumn(4, 8, table);
			}
		});
		
		tblclmnYear.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				SortColumnTable.setSortColumn(5, 8, table);
			}
		});
		
		tblclmnBegin.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				SortColumnTable.setSortColumn(6, 8, table);
			}
		});
		
		tblclmnEnd.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				SortColumnTable.setSortColumn(7, 8, table);
			}
		});
		
		btnClear.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent arg0) 
			{
				ArrayList itemCourseData= new ArrayList();
				// A snapshot of the rows at click time, so sorting afterwards does not change what
				// this pass checks.
				TableItem items[]=table.getItems();
				ArrayList itemId=new ArrayList();
				Date  toDayDate=CircSession.getSystemDate();
				// Each row's own end date (column 7) is checked with its own item id (column 9), so
				// the order the table is sorted in does not matter.
				for(int i=0;i<items.length;i++)
				{	
					// java.sql.Date.valueOf accepts only yyyy-[m]m-[d]d text, so an end cell in
					// another format throws IllegalArgumentException out of this handler before
					// anything is deleted.
					if(java.sql.Date.valueOf(items[i].getText(7)).before(toDayDate))
					{
						itemId.add(items[i].getText(9));
					}	
				}
				// No row ended before the system date, so nothing is deleted and only a message is
				// shown.
				if(itemId.size()==0)
				{
					Messenger.info( shell, CourseReserveComLogic.messages.getString("MSG_ERROR"), CourseReserveComLogic.messages.getString("MSG_NO_CLEAR_EXPIRE")); 
				}
				else
				{
					DBConnector.deleteCourseReserve(courseId,itemId);
					// If every row expired (6 of 6), the table is simply emptied; otherwise (say 2
					// of 6) the rows are cleared and reloaded from the database into a fresh list
					// instead of being removed one by one.
					if(table.getItemCount()==itemId.size())
					{	
						table.removeAll();
					}
					else
					{
						table.removeAll();
						DBConnector.loadCourseItemData(courseId,itemCourseData);
						CourseReserveComLogic.writeTable('s',itemCourseData);
					}	
					Messenger.info( shell, CourseReserveComLogic.messages.getString("MSG_CLEAR_EXPIRE_HEAD"), CourseReserveComLogic.messages.getString("MSG_CLEAR_EXPIRE")); 
				}
			}
		});
		
		btnPrint.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent arg0) 
			{
				// Print stays enabled after clear-expired empties the table, so this check is what
				// stops a report with no rows.
				if(table.getItemCount()==0)
					return;
				else
				{
					ReportBuilder rptBuilder = new ReportBuilder();

					// Relative path, resolved against the working directory of the running
					// program.
					rptBuilder.setJasperFile("./reporttemplate/circulation/CourseReserveItemList.jrxml");
					rptBuilder.setTemplateParam("CourseCode",courseCode);
					// Gets the table itself rather than courseItemData, so the report reflects
					// rows as they are after any clear.
					rptBuilder.generateJPReport(table);
					rptBuilder.showReportDlg(shell);
				}	
			
			}
		});
	}
}
