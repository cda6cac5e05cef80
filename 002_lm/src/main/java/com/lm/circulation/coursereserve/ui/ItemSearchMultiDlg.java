/*
 * A modal SWT dialog shows one item's title, call number and barcode, with a sortable table of the
 * courses that already reserve it, and then lets the user continue to ReserveParameterDlg or
 * cancel. The full constructor stores the item data array, the course rows and a display type.
 * open() builds every widget through createContents() and then runs its own event loop until the
 * shell is disposed. The display type decides which array slots fill the text fields and which
 * mode string is passed on when the user continues.
 */
package com.lm.circulation.coursereserve.ui;

import com.lm.circulation.common.impl.SortColumnTable;
import com.lm.circulation.coursereserve.impl.CourseReserveComLogic;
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
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class ItemSearchMultiDlg extends Dialog {
	/**
	 * Static and public, so every instance of this dialog shares one table reference, and code
	 * outside the class can reach the table most recently built.
	 */
	public static Table table;
	private Text barcodeTxt;
	private Text callNumTxt;
	private Text txtTitle;
	protected Object result;
	/**
	 * Item record read by position: slot 6 always gives the barcode, and the display type selects
	 * the slots for title and call number.
	 */
	private String[] data;
	protected Shell shell;
	private String dspType;
	/**
	 * Starts as an empty list and is replaced by the full constructor with the rows passed to
	 * CourseReserveComLogic.writeTable.
	 */
	private ArrayList courseData = new ArrayList();

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public ItemSearchMultiDlg(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 */
	public ItemSearchMultiDlg(Shell parent) {
		this(parent, SWT.NONE);
	
	}

	/**
	 * The only constructor that sets data, courseData and dspType, all of which createContents
	 * reads.
	 */
	public ItemSearchMultiDlg(Shell parent, int style, String[] data,
			ArrayList courseData, String dspType) {
		super(parent, style);
		this.data = data;
		this.courseData = courseData;
		this.dspType = dspType;

	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		// The widgets must exist before the shell is opened; the loop then keeps this call blocked
		// until the shell is disposed by Cancel or Continue.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			// When readAndDispatch finds no pending event it returns false, and the thread sleeps
			// until a new one arrives instead of spinning.
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		// APPLICATION_MODAL blocks input to the other windows of the application while this dialog
		// is open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		shell.setSize(581, 357);
		shell.setText("Item Reserved by Multiple Courses");

		Label titleLbl = new Label(shell, SWT.NONE);
		FormData formItemLable=new FormData();
		// Most controls are placed at fixed pixel offsets from the shell's top-left corner, so
		// they keep their position when the shell is resized.
		formItemLable.bottom=new FormAttachment(0, 44);
		formItemLable.right=new FormAttachment(0, 90);
		formItemLable.top=new FormAttachment(0, 20);
		formItemLable.left=new FormAttachment(0, 10);
		titleLbl.setLayoutData(formItemLable);
		titleLbl.setText(CourseReserveComLogic.messages.getString("COURSE_RESERVE_ITEM_TITLE"));

		txtTitle = new Text(shell, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI
				| SWT.WRAP | SWT.V_SCROLL);
		FormData formTxtTitle=new FormData();
		formTxtTitle.left=new FormAttachment(0, 95);
		formTxtTitle.bottom=new FormAttachment(0, 44);
		formTxtTitle.right=new FormAttachment(0, 290);
		formTxtTitle.top=new FormAttachment(titleLbl, 0, SWT.TOP);
		txtTitle.setLayoutData(formTxtTitle);
		
		// For type "e" the title comes from slot 2 and the call number from slot 3; for any other
		// type they come from slots 7 and 8.
		if (dspType.equals("e")) {
			txtTitle.setText(data[2].trim());
		} else {
			txtTitle.setText(data[7].trim());
		}

		Label callNumLbl = new Label(shell, SWT.NONE);
		FormData formCallNumLbl=new FormData();
		formCallNumLbl.right=new FormAttachment(0, 90);
		formCallNumLbl.bottom=new FormAttachment(0, 74);
		formCallNumLbl.top=new FormAttachment(0, 49);
		formCallNumLbl.left=new FormAttachment(titleLbl, 0, SWT.LEFT);
		callNumLbl.setLayoutData(formCallNumLbl);
		callNumLbl.setText(CourseReserveComLogic.messages.getString("ITEM_RESERVE_MULTI_CALLNUMBER"));

		callNumTxt = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData formCallNumTxt=new FormData();
		formCallNumTxt.bottom=new FormAttachment(0, 74);
		formCallNumTxt.right=new FormAttachment(txtTitle, 0, SWT.RIGHT);
		formCallNumTxt.top=new FormAttachment(0, 49);
		formCallNumTxt.left=new FormAttachment(callNumLbl, 5, SWT.RIGHT);
		callNumTxt.setLayoutData(formCallNumTxt);
		if (dspType.equals("e")) {
			callNumTxt.setText(data[3]);
		} else {
			callNumTxt.setText(data[8]);
		}

		Label barcodeLbl = new Label(shell, SWT.NONE);
		FormData formBarcodeLbl=new FormData();
		formBarcodeLbl.bottom=new FormAttachment(0, 45);
		formBarcodeLbl.right=new FormAttachment(0, 355);
		formBarcodeLbl.top=new FormAttachment(txtTitle, 0, SWT.TOP);
		formBarcodeLbl.left=new FormAttachment(0, 295);
		barcodeLbl.setLayoutData(formBarcodeLbl);
		barcodeLbl.setText(CourseReserveComLogic.messages.getString("ITEM_RESERVE_MULTI_BARCODE"));

		barcodeTxt = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData formBarcodeTxt=new FormData();
		formBarcodeTxt.bottom=new FormAttachment(0, 44);
		formBarcodeTxt.right=new FormAttachment(0, 565);
		formBarcodeTxt.top=new FormAttachment(barcodeLbl, 0, SWT.TOP);
		formBarcodeTxt.left=new FormAttachment(0, 360);
		barcodeTxt.setLayoutData(formBarcodeTxt);
		barcodeTxt.setText(data[6]);

		Label hassBeenReservedLbl = new Label(shell, SWT.NONE);
		FormData formHasBeenLbl=new FormData();
		formHasBeenLbl.top=new FormAttachment(0, 49);
		formHasBeenLbl.left=new FormAttachment(0, 295);
		formHasBeenLbl.bottom=new FormAttachment(0, 74);
		formHasBeenLbl.right=new FormAttachment(barcodeTxt, 0, SWT.RIGHT);
		hassBeenReservedLbl.setLayoutData(formHasBeenLbl);
		hassBeenReservedLbl.setText(CourseReserveComLogic.messages.getString("RESERVE_BY"));

		table = new Table(shell, SWT.BORDER);
		FormData formTable=new FormData();
		// Only the table is attached to the 100% edges, so it alone grows and shrinks with the
		// shell, keeping 10 pixels on the right and 39 at the bottom for the buttons below it.
		formTable.right=new FormAttachment(100, -10);
		formTable.bottom=new FormAttachment(100, -39);
		formTable.top=new FormAttachment(0, 85);
		formTable.left=new FormAttachment(0, 10);
		table.setLayoutData(formTable);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn codeColumn = new TableColumn(table, SWT.NONE);

		codeColumn.setWidth(90);
		codeColumn.setText(CourseReserveComLogic.messages.getString("COURSE_RESERVE_CODE"));

		TableColumn nameColumn = new TableColumn(table, SWT.NONE);

		nameColumn.setWidth(117);
		nameColumn.setText(CourseReserveComLogic.messages.getString("COURSE_RESERVE_COURSE"));

		TableColumn semesterColumn = new TableColumn(table, SWT.NONE);

		semesterColumn.setWidth(100);
		semesterColumn.setText(CourseReserveComLogic.messages.getString("COURSE_RESERVE_SEMESTER"));

		TableColumn yearColumn = new TableColumn(table, SWT.NONE);

		yearColumn.setWidth(97);
		yearColumn.setText(CourseReserveComLogic.messages.getString("COURSE_RESERVE_YEAR"));

		TableColumn lecturerColumn = new TableColumn(table, SWT.NONE);

		lecturerColumn.setWidth(130);
		lecturerColumn.setText(CourseReserveComLogic.messages.getString("COURSE_RESERVE_INSTRUCTOR"));

		// Hidden column
		TableColumn courseId = new TableColumn(table, SWT.NONE);
		courseId.setWidth(0);

		// Called only after all six columns exist; passes the course rows with the mode character
		// 'i'.
		CourseReserveComLogic.writeTable('i', courseData);

		Label lblChanging = new Label(shell, SWT.NONE);
		FormData formLblChange=new FormData();
		formLblChange.top=new FormAttachment(table, 5, SWT.BOTTOM);
		formLblChange.bottom=new FormAttachment(table, 29, SWT.BOTTOM);
		// The label spans 290 pixels from the table's left edge and sits just under the table, so
		// it moves with the table's bottom.
		formLblChange.right=new FormAttachment(table, 290, SWT.LEFT);
		formLblChange.left=new FormAttachment(table, 0, SWT.LEFT);
		lblChanging.setLayoutData(formLblChange);
		lblChanging.setText(CourseReserveComLogic.messages.getString("CHANG_LOANRULE"));

		final Button continueBtn = new Button(shell, SWT.FLAT);
		FormData formConBtn=new FormData();
		formConBtn.right=new FormAttachment(0, 465);
		// The button takes the label's top edge and is 24 pixels high, so it moves down with the
		// label as the table grows.
		formConBtn.bottom=new FormAttachment(lblChanging, 24, SWT.TOP);
		formConBtn.top=new FormAttachment(lblChanging, 0, SWT.TOP);
		formConBtn.left=new FormAttachment(0, 365);
		continueBtn.setLayoutData(formConBtn);
		continueBtn.setText("Co&ntinue");

		final Button cancelBtn = new Button(shell, SWT.FLAT);
		FormData formCancelBtn=new FormData();
		formCancelBtn.left=new FormAttachment(0, 470);
		formCancelBtn.bottom=new FormAttachment(continueBtn, 0, SWT.BOTTOM);
		formCancelBtn.right=new FormAttachment(table, 0, SWT.RIGHT);
		formCancelBtn.top=new FormAttachment(continueBtn, 0, SWT.TOP);
		cancelBtn.setLayoutData(formCancelBtn);
		cancelBtn.setText("&Cancel");

		// Runs after every control is created, so the shared configuration reaches all of them.
		ConfigGui.setControlProperties(shell);

		cancelBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int response = Messenger.ask(shell, CourseReserveComLogic.messages.getString("MSG_CANCEL_CONFIRM"),CourseReserveComLogic.messages.getString("MSG_CANCEL"));
				// Only a YES answer closes the dialog; any other answer leaves it open with
				// nothing changed.
				if (response == SWT.YES)
					shell.dispose();
			}
		});

		continueBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A type of "a" passes "a" on; any other type, not only "e", passes "e" to
				// ReserveParameterDlg.
				if (dspType.equals("a")) {
					ReserveParameterDlg dlg = new ReserveParameterDlg(shell, SWT.NONE, data, "a");
					dlg.open();
					// This shell is disposed only after dlg.open() returns, which also ends the
					// event loop in open().
					shell.dispose();
				} else {
					ReserveParameterDlg dlg = new ReserveParameterDlg(shell, SWT.NONE, data, "e");
					dlg.open();
					shell.dispose();
				}
			}

		});

		codeColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each visible header passes its own index, from 0 to 4, together with the same
				// value 5 and the shared table.
				SortColumnTable.setSortColumn(0, 5, table);
			}

		});
		nameColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SortColumnTable.setSortColumn(1, 5, table);
			}
		});
		semesterColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SortColumnTable.setSortColumn(2, 5, table);
			}
		});
		yearColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SortColumnTable.setSortColumn(3, 5, table);
			}
		});
		lecturerColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SortColumnTable.setSortColumn(4, 5, table);
			}
		});

	}
}
