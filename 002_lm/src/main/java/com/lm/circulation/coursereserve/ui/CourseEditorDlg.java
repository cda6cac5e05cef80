/*
 * Builds and runs a modal SWT dialog for editing one course reserve. The upper group shows the
 * course's code, name, semester, year, status, lecturer and note, taken from the data array, and
 * the lower table lists the items reserved for the course. open() builds the widgets through
 * createContents() and then pumps the display's event loop until the shell is disposed. Item edit
 * and removal depend on the table row remembered in selected, which also enables the Edit and
 * Remove buttons. Save validates the fields, compares them with the original values and writes
 * changes through DBConnector; the widgets and isChange are public static, so every instance
 * shares them.
 */
package com.lm.circulation.coursereserve.ui;

import com.lm.circulation.common.impl.SortColumnTable;
import com.lm.circulation.coursereserve.impl.CourseReserveComLogic;
import com.lm.circulation.coursereserve.impl.CourseReserveRecord;
import com.lm.circulation.coursereserve.impl.DBConnector;
import com.lm.common.config.ConfigGui;
import com.lm.common.misc.Messenger;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class CourseEditorDlg extends Dialog {

	/**
	 * Static widget references are overwritten each time createContents() runs, so they always
	 * point at the most recently built dialog.
	 */
	public static Combo cmdYear;
	public static Text noteTxt;
	public static Text lecturerTxt;
	public static Combo statusCombo;
	public static Combo semesterCombo;
	public static Text nameTxt;
	public static Text codeTxt;
	public static Table table;
	private Object result;
	/**
	 * Original course values, read by index: 0 code, 1 name, 2 semester, 3 year, 4 lecturer, 6
	 * numeric course id, 7 status, 8 note. Save compares the edited fields against the same
	 * indexes to tell whether anything changed.
	 */
	private String data[];
	private Shell shell;
	private String note;
	/**
	 * Rows for the item table, handed to writeTable with the 'e' mode when the contents are built.
	 */
	private ArrayList itemData = new ArrayList();
	/**
	 * Holds code, semester character and year, the three values used for the duplicate-course
	 * lookup on save.
	 */
	private String[] checkDupData = new String[3];
	/**
	 * Filled by getDupCourseData with the CourseReserveRecord objects that clash with the edited
	 * key, then read to build the duplicate warning.
	 */
	private ArrayList courseData=new ArrayList();    
	/**
	 * Seven-slot array passed to addEditDataRecord and then to updateCourseReserve along with
	 * courseId.
	 */
	private String[] addCourseData = new String[7];
	/**
	 * Set to true after any successful update. Being static, it stays readable after the dialog is
	 * disposed.
	 */
	public static boolean isChange=false;
	/**
	 * Id of the course being edited. Remove uses it to delete an item and to reload the item list.
	 */
	protected static int courseId;
	/**
	 * Index of the last selected table row; the Edit and Remove handlers read the row at this
	 * index.
	 */
	private int selected;
	
	/**
	 * Create the dialog
	 * @param parent
	 * @param style
	 */
	public CourseEditorDlg(Shell parent, int style,String data[], ArrayList courseItemData,int courseID) {
		// Only stores the arguments; no widgets exist until open() calls createContents().
		super(parent, style);
		this.data=data;	
		itemData=courseItemData;
		courseId=courseID;
	}

	/**
	 * Open the dialog
	 * @return the result
	 */
	public Object open() {
		// Widgets must exist before the shell opens, and the loop below returns only after some
		// handler disposes the shell, for example Cancel.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog
	 */
	protected void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while this dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(645, 510);
		shell.setText("Course Editor");

		final Group itemReservedGroup = new Group(shell, SWT.NONE);
		itemReservedGroup.setLayout(new FormLayout());
		FormData formData_itemReservedGroup = new FormData();
		// The item group spans fixed offsets 160 to 438 from the top, just below the detail group
		// (12 to 155). This leaves room at the bottom for Save and Cancel.
		formData_itemReservedGroup.bottom = new FormAttachment(0, 438);
		formData_itemReservedGroup.top = new FormAttachment(0, 160);
		formData_itemReservedGroup.right = new FormAttachment(100, -10);
		formData_itemReservedGroup.left = new FormAttachment(0, 10);
		itemReservedGroup.setLayoutData(formData_itemReservedGroup);
		itemReservedGroup.setText("Item reserved");

		final Button editButton = new Button(itemReservedGroup, SWT.FLAT);
		editButton.setEnabled(false);
		FormData formData_editButton = new FormData();
		formData_editButton.bottom = new FormAttachment(100, -5);
		formData_editButton.top = new FormAttachment(100, -29);
		formData_editButton.right = new FormAttachment(0, 184);
		formData_editButton.left = new FormAttachment(0, 99);
		editButton.setLayoutData(formData_editButton);
		editButton.setText("&Edit");

		// Remove is created before the table because the table's bottom edge is attached to this
		// button, and the attachment needs the widget to exist.
		final Button removeBtn = new Button(itemReservedGroup, SWT.FLAT);
		removeBtn.setEnabled(false);

		table = new Table(itemReservedGroup, SWT.FULL_SELECTION | SWT.BORDER);
		final FormData frm_table = new FormData();
		// The table's bottom edge sits 5 pixels above the top of the remove
		// button.
		frm_table.bottom = new FormAttachment(removeBtn,-5, SWT.TOP);
		frm_table.top = new FormAttachment(0, 6);
		frm_table.right = new FormAttachment(100, -7);
		frm_table.left = new FormAttachment(0, 8);
		table.setLayoutData(frm_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// Seven columns are created in total, which matches the seven-slot dataItem array that the
		// Edit handler fills from a row.
		final TableColumn tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setWidth(49);
		tableColumn.setText("#");

		final TableColumn recordIdTableColumn = new TableColumn(table, SWT.NONE);
		recordIdTableColumn.setWidth(119);
		recordIdTableColumn.setText(CourseReserveComLogic.messages
				.getString("EDIT_COURSE_RECORD_ID"));

		final TableColumn titleTableColumn = new TableColumn(table, SWT.NONE);
		titleTableColumn.setWidth(153);
		titleTableColumn.setText(CourseReserveComLogic.messages
				.getString("COURSE_RESERVE_COURSE"));

		final TableColumn callNumberTableColumn = new TableColumn(table, SWT.NONE);
		callNumberTableColumn.setWidth(100);
		callNumberTableColumn.setText(CourseReserveComLogic.messages
				.getString("COURSE_RESERVE_ITEM_CALLNUMBER"));

		final TableColumn beginTableColumn = new TableColumn(table, SWT.NONE);
		beginTableColumn.setWidth(82);
		beginTableColumn.setText(CourseReserveComLogic.messages
				.getString("COURSE_RESERVE_ITEM_BEGIN"));

		final TableColumn endTableColumn = new TableColumn(table, SWT.NONE);
		endTableColumn.setWidth(78);
		endTableColumn.setText(CourseReserveComLogic.messages
				.getString("COURSE_RESERVE_ITEM_END"));
		final TableColumn barCodeColumn = new TableColumn(table, SWT.NONE);
		// Zero width keeps this column out of view. As the seventh column, it is still copied by
		// the Edit handler's loop.
		barCodeColumn.setWidth(0);
		
		// Filled once every column exists, so each row value has a column to land in.
		CourseReserveComLogic.writeTable('e', itemData);

		final Button addBtn = new Button(itemReservedGroup, SWT.FLAT);
		FormData formData_addBtn = new FormData();
		formData_addBtn.bottom = new FormAttachment(100, -5);
		formData_addBtn.top = new FormAttachment(100, -29);
		formData_addBtn.right = new FormAttachment(0, 94);
		formData_addBtn.left = new FormAttachment(0, 9);
		addBtn.setLayoutData(formData_addBtn);
		addBtn.setText("&Add");
		FormData formData_removeBtn = new FormData();
		formData_removeBtn.bottom = new FormAttachment(100, -5);
		formData_removeBtn.top = new FormAttachment(100, -29);
		formData_removeBtn.right = new FormAttachment(0, 274);
		formData_removeBtn.left = new FormAttachment(0, 189);
		removeBtn.setLayoutData(formData_removeBtn);
		removeBtn.setText("&Remove");

		// Save and Cancel are children of the shell. They are positioned against the item group's
		// left and right edges, each 85 pixels wide.
		final Button saveBtn = new Button(shell, SWT.FLAT);
		final FormData formSaveBtn = new FormData();
		formSaveBtn.bottom = new FormAttachment(100, -10);
		formSaveBtn.top = new FormAttachment(100, -34);
		formSaveBtn.right = new FormAttachment(itemReservedGroup,85, SWT.LEFT);
		formSaveBtn.left = new FormAttachment(itemReservedGroup,0, SWT.LEFT);
		saveBtn.setLayoutData(formSaveBtn);
		saveBtn.setText("&Save");

		final Button cancelBtn = new Button(shell, SWT.FLAT);
		FormData formCancelBtn = new FormData();
		formCancelBtn.bottom = new FormAttachment(100, -10);
		formCancelBtn.top = new FormAttachment(100, -34);
		formCancelBtn.right = new FormAttachment(itemReservedGroup,0, SWT.RIGHT);
		formCancelBtn.left = new FormAttachment(itemReservedGroup,-85, SWT.RIGHT);
		cancelBtn.setLayoutData(formCancelBtn);
		cancelBtn.setText("&Cancel");

		final Group courseDetailGroup = new Group(shell, SWT.NONE);
		courseDetailGroup.setLayout(new FormLayout());
		FormData formCourseDetailGroup = new FormData();
		formCourseDetailGroup.bottom = new FormAttachment(0,155);
		formCourseDetailGroup.top = new FormAttachment(0,12);
		formCourseDetailGroup.right = new FormAttachment(100,-10);
		formCourseDetailGroup.left = new FormAttachment(0,10);
		courseDetailGroup.setLayoutData(formCourseDetailGroup);
		courseDetailGroup.setText(CourseReserveComLogic.messages
				.getString("COURSE_DETAIL"));

		final Label codeLbl = new Label(courseDetailGroup, SWT.NONE);
		
		FormData formData_codeLbl = new FormData();
		formData_codeLbl.bottom = new FormAttachment(0, 29);
		formData_codeLbl.top = new FormAttachment(0, 5);
		formData_codeLbl.right = new FormAttachment(0, 75);
		formData_codeLbl.left = new FormAttachment(0, 5);
		codeLbl.setLayoutData(formData_codeLbl);
		codeLbl.setText(CourseReserveComLogic.messages
				.getString("ADD_COURSE_CODE"));
		codeTxt = new Text(courseDetailGroup, SWT.BORDER);
		FormData formData_codeTxt = new FormData();
		formData_codeTxt.bottom = new FormAttachment(0, 29);
		formData_codeTxt.top = new FormAttachment(0, 5);
		formData_codeTxt.right = new FormAttachment(0, 205);
		formData_codeTxt.left = new FormAttachment(0, 80);
		codeTxt.setLayoutData(formData_codeTxt);
		// The code, name and lecturer fields accept at most 21 characters, and the note field
		// accepts 341.
		codeTxt.setTextLimit(21);
		codeTxt.setText(data[0]);
		final Label nameLabel = new Label(courseDetailGroup, SWT.NONE);
		FormData frm_nameLabel = new FormData();
		// The label runs from codeTxt's top edge to 24 pixels below it.
		frm_nameLabel.bottom = new FormAttachment(codeTxt,24, SWT.TOP);
		frm_nameLabel.top = new FormAttachment(codeTxt,0, SWT.TOP);
		frm_nameLabel.right = new FormAttachment(0, 262);
		frm_nameLabel.left = new FormAttachment(codeTxt,5, SWT.RIGHT);
		nameLabel.setLayoutData(frm_nameLabel);
		nameLabel.setText(CourseReserveComLogic.messages
				.getString("ADD_COURSE_NAME"));
		nameTxt = new Text(courseDetailGroup, SWT.BORDER);
		FormData formData_nameTxt = new FormData();
		formData_nameTxt.bottom = new FormAttachment(0, 29);
		formData_nameTxt.top = new FormAttachment(0, 5);
		formData_nameTxt.right = new FormAttachment(100, -5);
		formData_nameTxt.left = new FormAttachment(0, 270);
		nameTxt.setLayoutData(formData_nameTxt);
		nameTxt.setTextLimit(21);
		nameTxt.setText(data[1]);
		final Label semesterLabel = new Label(courseDetailGroup, SWT.NONE);
		
		FormData frm_semesterLabel = new FormData();
		frm_semesterLabel.bottom = new FormAttachment(0, 58);
		frm_semesterLabel.top = new FormAttachment(0, 34);
		frm_semesterLabel.right = new FormAttachment(0, 75);
		frm_semesterLabel.left = new FormAttachment(0, 5);
		semesterLabel.setLayoutData(frm_semesterLabel);
		semesterLabel.setText(CourseReserveComLogic.messages
				.getString("ADD_COURSE_SEMESTER"));
		semesterCombo = new Combo(courseDetailGroup, SWT.READ_ONLY);
		
		FormData formData_semesterCombo = new FormData();
		formData_semesterCombo.bottom = new FormAttachment(0, 58);
		formData_semesterCombo.top = new FormAttachment(0, 34);
		formData_semesterCombo.right = new FormAttachment(codeTxt, 0, SWT.RIGHT);
		formData_semesterCombo.left = new FormAttachment(0, 80);
		semesterCombo.setLayoutData(formData_semesterCombo);
		CourseReserveComLogic.addCourseSemesterCombo(semesterCombo);
		// Only the first character of data[2] is tested. For example, "2" selects entry 1, while
		// any character other than 1, 2 or 3 selects entry 3. data[2] must not be empty, or
		// charAt(0) throws.
		if(data[2].charAt(0)=='1')
		{
			semesterCombo.select(0);
		}
		else if(data[2].charAt(0)=='2')
		{
			semesterCombo.select(1);
		}
		else if(data[2].charAt(0)=='3')
		{
			semesterCombo.select(2);
		}
		else
		{
			semesterCombo.select(3);
		}
		final Label yearLabel = new Label(courseDetailGroup, SWT.NONE);
		FormData formData_yearLabel = new FormData();
		formData_yearLabel.top = new FormAttachment(0, 35);
		formData_yearLabel.left = new FormAttachment(0, 209);
		formData_yearLabel.bottom = new FormAttachment(0, 59);
		formData_yearLabel.right = new FormAttachment(0, 261);
		yearLabel.setLayoutData(formData_yearLabel);
		yearLabel.setText(CourseReserveComLogic.messages
				.getString("ADD_COURSE_YEAR"));
		cmdYear = new Combo(courseDetailGroup, SWT.READ_ONLY);
		
		FormData formData_cmdYear = new FormData();
		formData_cmdYear.bottom = new FormAttachment(0, 58);
		formData_cmdYear.right = new FormAttachment(0, 410);
		formData_cmdYear.top = new FormAttachment(0, 34);
		formData_cmdYear.left = new FormAttachment(0, 270);
		cmdYear.setLayoutData(formData_cmdYear);
		final Label statusLabel = new Label(courseDetailGroup, SWT.NONE);
		FormData formData_statusLabel = new FormData();
		formData_statusLabel.top = new FormAttachment(0, 34);
		formData_statusLabel.bottom = new FormAttachment(0, 58);
		formData_statusLabel.right = new FormAttachment(0, 455);
		formData_statusLabel.left = new FormAttachment(0, 419);
		statusLabel.setLayoutData(formData_statusLabel);
		statusLabel.setText(CourseReserveComLogic.messages
				.getString("ADD_COURSE_STATUS"));
		statusCombo = new Combo(courseDetailGroup, SWT.READ_ONLY);
		
		FormData formData_statusCombo = new FormData();
		formData_statusCombo.bottom = new FormAttachment(0, 58);
		formData_statusCombo.top = new FormAttachment(0, 34);
		formData_statusCombo.right = new FormAttachment(100, -5);
		formData_statusCombo.left = new FormAttachment(0, 460);
		statusCombo.setLayoutData(formData_statusCombo);
		// The status text is split on " - " and only the first character of the first piece is
		// passed on. For example, "X - text" passes 'X'.
		CourseReserveComLogic.addCourseStatusComboToEditDialog((data[7].split(" - "))[0].charAt(0));
		final Label lectuerLabel = new Label(courseDetailGroup, SWT.NONE);
		FormData formData_lectuerLabel = new FormData();
		formData_lectuerLabel.bottom = new FormAttachment(0, 87);
		formData_lectuerLabel.top = new FormAttachment(0, 63);
		formData_lectuerLabel.right = new FormAttachment(0, 75);
		formData_lectuerLabel.left = new FormAttachment(0, 5);
		lectuerLabel.setLayoutData(formData_lectuerLabel);
		lectuerLabel.setText(CourseReserveComLogic.messages
				.getString("ADD_COURSE_LECTURER"));
		lecturerTxt = new Text(courseDetailGroup, SWT.BORDER);
		FormData formData_lecturerTxt = new FormData();
		formData_lecturerTxt.bottom = new FormAttachment(0, 87);
		formData_lecturerTxt.top = new FormAttachment(0, 63);
		formData_lecturerTxt.right = new FormAttachment(cmdYear, 0, SWT.RIGHT);
		formData_lecturerTxt.left = new FormAttachment(0, 80);
		lecturerTxt.setLayoutData(formData_lecturerTxt);
		lecturerTxt.setTextLimit(21);
		lecturerTxt.setText(data[4]);

		final Label noteLabel = new Label(courseDetailGroup, SWT.NONE);
		
		FormData formData_noteLabel = new FormData();
		formData_noteLabel.bottom = new FormAttachment(0, 116);
		formData_noteLabel.top = new FormAttachment(0, 92);
		formData_noteLabel.right = new FormAttachment(0, 75);
		formData_noteLabel.left = new FormAttachment(0, 5);
		noteLabel.setLayoutData(formData_noteLabel);
		noteLabel.setText(CourseReserveComLogic.messages
				.getString("ADD_COURSE_NOTE"));
		noteTxt = new Text(courseDetailGroup, SWT.MULTI | SWT.BORDER);
		
		FormData formData_noteTxt = new FormData();
		formData_noteTxt.bottom = new FormAttachment(0, 116);
		formData_noteTxt.top = new FormAttachment(0, 92);
		formData_noteTxt.right = new FormAttachment(0, 560);
		formData_noteTxt.left = new FormAttachment(0, 80);
		noteTxt.setLayoutData(formData_noteTxt);
		noteTxt.setTextLimit(341);
		noteTxt.setText(data[8]);
		final Button browseBtn = new Button(courseDetailGroup, SWT.FLAT);
		
		FormData formData_browseBtn = new FormData();
		formData_browseBtn.bottom = new FormAttachment(0, 116);
		formData_browseBtn.top = new FormAttachment(0, 92);
		formData_browseBtn.right = new FormAttachment(100, -5);
		formData_browseBtn.left = new FormAttachment(0, 570);
		browseBtn.setLayoutData(formData_browseBtn);
		browseBtn.setText("...");
		// The year list is filled here, after the other controls. The loop selects the first entry
		// equal to data[3]; if none matches, nothing is selected.
		CourseReserveComLogic.addCourseYearCombo(cmdYear);
		for(int i=0;i<cmdYear.getItemCount();i++)
		{
			if(data[3].equals(cmdYear.getItem(i)))
			{
				cmdYear.select(i);
				break;
			}
		}
		// Runs after every control has been created, so all of them receive the shared GUI
		// properties.
		ConfigGui.setControlProperties(shell);
		
//	 	Event Handler
		browseBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent arg0) {
				// The note dialog starts from the current note text. A null result clears the
				// field instead of keeping the old text.
				AddCourseNoteDlg dlg = new AddCourseNoteDlg(shell, SWT.NONE,noteTxt.getText());
				note = dlg.open();
				if (note != null) {
					noteTxt.setText(note);
				} else {
					noteTxt.setText("");
				}	
			}    
		});
		
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only a YES answer refreshes the shared data and disposes the shell, which ends
				// the loop in open().
				int response = Messenger.ask(shell, CourseReserveComLogic.messages.getString("MSG_CANCEL_CONFIRM"),CourseReserveComLogic.messages.getString("MSG_CANCEL"));
				if (response == SWT.YES) {
					CourseReserveComLogic.refreshData();
					shell.dispose();					
				}
			    							
			}
		});
		
		addBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			System.out.println("CourseId="+data[6]);
		    // The course id for the item search is parsed from data[6], not taken from the
		    // courseId field, so data[6] must hold an integer string.
		    ItemSearchDlg dlg = new ItemSearchDlg(shell,SWT.NONE,Integer.parseInt(data[6]));
		    dlg.open();
			}
		});
		
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ItemSearchMultiDlg dlg;
				// Column 1 of the selected row holds the item id. It must parse as an integer or
				// the handler throws.
				int itemId=Integer.parseInt(table.getItem(selected).getText(1));
				ReserveParameterDlg dlg1;
				int itemCount=0;
				String[] dataItem= new String[7];
				// The number of records for this item decides which dialog is opened below.
				itemCount=DBConnector.getItemCount(itemId);
				
				// สร้าง data array ของแต่ละ item
				for(int i =0;i<table.getColumnCount();i++)
				{
					dataItem[i] = table.getItem(selected).getText(i);
				}
								
				// ถ้ามากกว่า 1 รายการให้ใช้ dialog Itemsearchmulti
				if (itemCount>1)
				{
					ArrayList courseDataRecord = new ArrayList();
					
					// สร้าง arraylist สำหรับเก็บข้อมูลของ item นี้ในวิชาอื่น
					DBConnector.getCourseReserveRecord(itemId,courseDataRecord);
					// The multi-record dialog is parented to a fresh top-level shell. The finally
					// block disposes that shell even if the dialog throws.
					Shell multiShell = new Shell();
					try {
						dlg = new ItemSearchMultiDlg(multiShell, SWT.NONE, dataItem,courseDataRecord, "e");	
						dlg.open();
					} finally {
						multiShell.dispose();
					}
				}
				else
				{
					// row การแสดงแค่วิชาเดียวให้ใช้ dialog ReserveParameter
	   				
					dlg1 = new ReserveParameterDlg(shell,SWT.NONE,dataItem,"e");	
					dlg1.open();
				}
				// The row is deselected after editing, but the Edit and Remove buttons stay
				// enabled and selected keeps its old index.
				table.deselectAll();
				
			}
		});
		
		removeBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				int itemId=Integer.parseInt(table.getItem(selected).getText(1));
				 // Nothing happens unless the user answers YES to the confirmation that shows the
				 // item id.
				 int ans = Messenger.ask(shell,(CourseReserveComLogic.messages.getString("MSG_ASK_FOR_REMOVE"))+ itemId);
				 if(ans!=SWT.YES) return;
				 ArrayList courseItemData= new ArrayList();
				// When the last row is about to go, the buttons are disabled early, because no row
				// will be left to select.
				if(table.getItemCount()==1) { removeBtn.setEnabled(false);editButton.setEnabled(false);}
	 			// The item is deleted from the database, then the course's items are reloaded into
	 			// a fresh list and written back to the table. The table therefore reflects the
	 			// stored state, not a local removal.
	 			DBConnector.deleteItem(itemId,courseId);
	 			DBConnector.loadCourseItem(courseId,courseItemData);
	 			CourseReserveComLogic.writeTable('e',courseItemData);
	 			Messenger.info(shell, CourseReserveComLogic.messages.getString("MSG_REMOVE_ITEM_CONFIRM"), CourseReserveComLogic.messages.getString("MSG_REMOVE_ITEM"));
				table.deselectAll();
				// Both buttons are disabled because the deselected table no longer has a current
				// row.
				removeBtn.setEnabled(false);
				editButton.setEnabled(false);
			}
		});
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// Records which row the Edit and Remove handlers will act on.
				selected = table.getSelectionIndex();
				editButton.setEnabled(true);
				removeBtn.setEnabled(true);
			}
		});
		
		saveBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {				
				// The first check fires only when code, name, lecturer and note are all empty. The
				// two checks after it then require code and name individually.
				if(codeTxt.getText().equals("") & 
						nameTxt.getText().equals("")& lecturerTxt.getText().equals("") &
						noteTxt.getText().equals(""))
				{
					Messenger.error(shell,CourseReserveComLogic.messages.getString("MSG_ERROR"),CourseReserveComLogic.messages.getString("MSG_DATA_ERROR"));
					codeTxt.forceFocus();
				}
				else
				{
				if(codeTxt.getText().equals(""))
				{
					Messenger.error(shell,CourseReserveComLogic.messages.getString("MSG_ERROR"),CourseReserveComLogic.messages.getString("MSG_DATA_ERROR_CODE"));
					codeTxt.forceFocus();
				}
				else
				{
			if(nameTxt.getText().equals(""))
				{
					Messenger.error(shell,CourseReserveComLogic.messages.getString("MSG_ERROR"),CourseReserveComLogic.messages.getString("MSG_DATA_ERROR_NAME"));
					nameTxt.forceFocus();
				
				}
			else
			{
				// No update is made if every field still matches its original value. Semester and
				// status are compared by the first character of the combo text, for example "2..."
				// is compared as "2".
				if(codeTxt.getText().equals(data[0]) && nameTxt.getText().equals(data[1]) &&
						semesterCombo.getText().substring(0,1).equals(data[2]) && 
						cmdYear.getText().equals(data[3]) && 
						statusCombo.getText().substring(0,1).equals(data[7]) &&
						lecturerTxt.getText().equals(data[4]) && 
						noteTxt.getText().trim().equals(data[8]))
				{
					Messenger.info(shell,CourseReserveComLogic.messages.getString("MSG_WARNING"),CourseReserveComLogic.messages.getString("MSG_NOT_FOUND_EDIT"));		
				}
				else if(codeTxt.getText().equals(data[0]) &&
						semesterCombo.getText().substring(0,1).equals(data[2]) && 
						cmdYear.getText().equals(data[3]))
				{
					CourseReserveComLogic.addEditDataRecord(addCourseData);
					DBConnector.updateCourseReserve(addCourseData, courseId);
					Messenger.info(shell,CourseReserveComLogic.messages.getString("MSG_EDIT_CONFIRM"),CourseReserveComLogic.messages.getString("MSG_EDIT"));
					isChange=true;
					shell.dispose();
				}
				else
				{
					boolean isDuplicate=false;
					// A changed key triggers a lookup for another course with the same code,
					// semester and year, excluding courseId.
					checkDupData[0]=codeTxt.getText();
					checkDupData[1]=semesterCombo.getText().substring(0,1);
					checkDupData[2]=cmdYear.getText();
					isDuplicate=DBConnector.getDupCourseData(checkDupData,courseId,courseData);   
					if(isDuplicate)
					{
						String strMsg1=CourseReserveComLogic.messages.getString("MSG_DUP");
						String strMsg2=CourseReserveComLogic.messages.getString("MSG_DUP1");
						CourseReserveRecord rec=null;
						// Each clashing record adds one line with its name, lecturer, status and
						// note. The edited values follow as a final line, so the user can compare
						// them before confirming.
						for(int i =0;i<courseData.size();i++)
						{
							rec=(CourseReserveRecord)courseData.get(i);
							strMsg1=strMsg1+"\n "
							+CourseReserveComLogic.messages.getString("ADD_COURSE_NAME")+" "+rec.getName()+", "
							+CourseReserveComLogic.messages.getString("ADD_COURSE_LECTURER")+" "+rec.getLecturer()+", "
							+CourseReserveComLogic.messages.getString("ADD_COURSE_STATUS")+" "+rec.getStatus()+", "
							+CourseReserveComLogic.messages.getString("ADD_COURSE_NOTE")+" "+rec.getNote().trim();
						}
						strMsg2=strMsg2+"\n "
						+CourseReserveComLogic.messages.getString("ADD_COURSE_NAME")+" "+nameTxt.getText()+", "
						+CourseReserveComLogic.messages.getString("ADD_COURSE_LECTURER")+" "+lecturerTxt.getText()+", "
						+CourseReserveComLogic.messages.getString("ADD_COURSE_STATUS")+" "+statusCombo.getText().substring(0,1)+", "
						+CourseReserveComLogic.messages.getString("ADD_COURSE_NOTE")+" "+noteTxt.getText();
						strMsg1=strMsg1+"\n"+strMsg2;
						int response = Messenger.ask(shell,CourseReserveComLogic.messages.getString("MSG_ERROR"),strMsg1);
						// On YES the duplicate key is saved anyway. Unlike the unchanged-key path,
						// the dialog stays open after this update.
						if (response == SWT.YES) {
							addBtn.forceFocus();
							CourseReserveComLogic.addEditDataRecord(addCourseData);
							DBConnector.updateCourseReserve(addCourseData, courseId);
							isChange=true;
							Messenger.info(shell,CourseReserveComLogic.messages.getString("MSG_EDIT_CONFIRM"),CourseReserveComLogic.messages.getString("MSG_EDIT"));
						}
					}
					else
					{
						// With no clash, the update is written and isChange is set, but the shell
						// is not disposed.
						CourseReserveComLogic.addEditDataRecord(addCourseData);
						DBConnector.updateCourseReserve(addCourseData, courseId);
						Messenger.info(shell,CourseReserveComLogic.messages.getString("MSG_EDIT_CONFIRM"),CourseReserveComLogic.messages.getString("MSG_EDIT"));
						isChange=true;
					}
				}	
			}
				}
			}
			}
		});


		tableColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// Each header sorts by its own column index, 0 through 5. The hidden seventh
				// column has no sort listener.
				SortColumnTable.setSortColumn(0,0,table);
			}
		});
		recordIdTableColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				SortColumnTable.setSortColumn(1,0,table);
			}
		});
		titleTableColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				SortColumnTable.setSortColumn(2,0,table);
			}
		});
		callNumberTableColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				SortColumnTable.setSortColumn(3,0,table);
			}
		});
		beginTableColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				SortColumnTable.setSortColumn(4,0,table);
			}
		});
		endTableColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				SortColumnTable.setSortColumn(5,0,table);
			}
		});	
	}
}
