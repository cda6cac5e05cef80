/*
 * An SWT modal dialog that applies one expected date and one note to several in-process binding
 * transactions at once. open turns each in-process record into a table row record, builds the
 * widgets, then runs the event loop until the shell is disposed and returns whether a save
 * succeeded. The table is virtual; its rows come from the shared row list through a set-data
 * listener that TableOperator registers. The date button changes the shared expCalendar. Save
 * sends every bindtranid, that calendar and the note text to BindingWorkflow.editBinding, and
 * result becomes true only when that call returns 0.
 */
package com.lm.serials.bindery.ui;

import com.lm.circulation.common.impl.CircSession;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;
import com.lm.serials.bindery.impl.BindingWorkflow;
import com.lm.serials.common.BindInProcessRecord;
import com.lm.serials.common.BindTreatmentTableRecord;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class EditMultiBindingDialog extends Dialog {

	/**
	 * Stays false unless editBinding returns 0 on Save; Cancel or closing the window returns false
	 * from open.
	 */
	protected boolean result = false;
	protected Shell shell;
	DbParam db;
	private Table table;
	private Button btnCancel;
	private Button btnSave;
	private Text noteText ;
	private Text expDateText ;
	/**
	 * Created at the current time in open and read by both the date field and Save, so the date
	 * the user sees is the date that gets saved.
	 */
	private Calendar expCalendar;
	/**
	 * Nothing in this class changes it, so the note field always starts as an empty string.
	 */
	private String bindNote = "";
	/**
	 * Built from bindInProcessRecords with one row per record in the same order; the virtual table
	 * reads this list.
	 */
	ArrayList<BindTreatmentTableRecord> bindTreatRecords;
	/**
	 * The caller's list, kept as passed; Save reads its bindtranid values.
	 */
	ArrayList<BindInProcessRecord> bindInProcessRecords;
	/**
	 * Resolved once per dialog from the configured language and country; every label and message
	 * box title comes from it.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.serials.bindery.message.MessageBindingResources", 
			new Locale(Config.getLanguage(), Config.getCountry()));
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public EditMultiBindingDialog(Shell parent, int style) {
		super(parent, style);
		db = DbConfig.getInstance();
	}
	
	/**
	 * Create the dialog.
	 * @param parent
	 */
	public EditMultiBindingDialog(Shell parent) {
		// Defaults to a closable window that blocks input to the rest of the application while
		// open.
		this(parent, SWT.CLOSE | SWT.APPLICATION_MODAL);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public boolean open(ArrayList<BindInProcessRecord> records) {
		// A new list is made on each call so that rows from an earlier open are not kept.
		bindTreatRecords = new ArrayList<BindTreatmentTableRecord>();
		bindInProcessRecords = records;
		expCalendar = Calendar.getInstance(Locale.US);
		// Must run before createContents, which sets the table's item count from
		// bindTreatRecords.size().
		setBindTreatRecords();
		createContents();
		// shell exists only after createContents, so the title can be set only at this point.
		shell.setText(messages.getString("EditMultipleBinding"));
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks here until Save or Cancel closes the shell, so the caller gets result only after
		// the user has finished.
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
	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		// Fixed size; the groups below use absolute offsets that assume it.
		shell.setSize(470, 425);
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		Color bg = Config.getTheme().getBgBase();
		Font font = Config.getTheme().getFontText();
		
		Group monographSerialGrp = new Group(shell, SWT.NONE);
		monographSerialGrp.setLayout(new FormLayout());
		FormData fd_monoSerialGrp = new FormData();
		fd_monoSerialGrp.top = new FormAttachment(0, 5);
		// Top edge at 5 and bottom edge at 155 give the record group a fixed height of 150 pixels.
		fd_monoSerialGrp.bottom = new FormAttachment(0, 155);
		fd_monoSerialGrp.left = new FormAttachment(0, 5);
		fd_monoSerialGrp.right = new FormAttachment(100, -5);
		monographSerialGrp.setLayoutData(fd_monoSerialGrp);
		monographSerialGrp.setText(messages.getString("MonographSerial"));
		monographSerialGrp.setFont(font);
		monographSerialGrp.setBackground(bg);
		
		// With SWT.VIRTUAL, items are filled only when shown, through the set-data listener added
		// below.
		table = new Table(monographSerialGrp, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(0, 10);
		fd_table.left = new FormAttachment(0, 10);
		fd_table.bottom = new FormAttachment(100, -10);
		fd_table.right = new FormAttachment(100, -10);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setFont(font);
		table.setForeground(Config.getTheme().getColorTextNorm());
		table.setBackground(Config.getTheme().getBgTable());
		
		TableColumn colBibId = new TableColumn(table, SWT.NONE);
		colBibId.setWidth(50);
		colBibId.setText(messages.getString("Table.Bibid"));
				
		TableColumn colTitle = new TableColumn(table, SWT.NONE);
		colTitle.setWidth(80);
		colTitle.setText(messages.getString("Table.Title"));
		
		TableColumn colCopyNum = new TableColumn(table, SWT.NONE);
		colCopyNum.setWidth(100);
		colCopyNum.setText(messages.getString("Table.CopyNumber"));
				
		TableColumn colEnum = new TableColumn(table, SWT.NONE);
		colEnum.setWidth(180);
		colEnum.setText(messages.getString("Table.Enum"));
		
		TableOperator.addListenerSetData(table, bindTreatRecords);
		// Resetting to 0 first clears any existing items, so every row is requested again; with 3
		// records the table then shows 3 rows.
		table.setItemCount(0);
		table.setItemCount(bindTreatRecords.size());
		
		Group bindGrp = new Group(shell, SWT.NONE);
		bindGrp.setText(messages.getString("Binding"));
		bindGrp.setLayout(new FormLayout());
		FormData fd_bindTreatGrp = new FormData();
		fd_bindTreatGrp.right = new FormAttachment(monographSerialGrp, 0, SWT.RIGHT);
		fd_bindTreatGrp.top = new FormAttachment(monographSerialGrp, 5, SWT.BOTTOM);
		// Placed 5 pixels below the record group, with its bottom 155 pixels below that group, so
		// it is also 150 pixels tall and spans the same width.
		fd_bindTreatGrp.bottom = new FormAttachment(monographSerialGrp, 155, SWT.BOTTOM);
		fd_bindTreatGrp.left = new FormAttachment(monographSerialGrp, 0, SWT.LEFT);
		bindGrp.setLayoutData(fd_bindTreatGrp);
		bindGrp.setFont(font);
		bindGrp.setBackground(bg);
	
		Label lblExpectedDate = new Label(bindGrp, SWT.NONE);
		FormData fd_lblExpectedDate= new FormData();
		fd_lblExpectedDate.top = new FormAttachment(0, 10);
		fd_lblExpectedDate.bottom = new FormAttachment(0, 30);
		fd_lblExpectedDate.left = new FormAttachment(0, 10);
		lblExpectedDate.setLayoutData(fd_lblExpectedDate);
		lblExpectedDate.setText(messages.getString("Date.exp")+":");
		lblExpectedDate.setFont(font);
		lblExpectedDate.setBackground(bg);
		
		expDateText = new Text(bindGrp, SWT.BORDER);
		FormData fd_expDateText = new FormData();
		fd_expDateText.top = new FormAttachment(lblExpectedDate, -2, SWT.TOP);
		fd_expDateText.bottom = new FormAttachment(lblExpectedDate, -2, SWT.BOTTOM);
		fd_expDateText.left = new FormAttachment(lblExpectedDate, 10, SWT.RIGHT);
		fd_expDateText.right = new FormAttachment(lblExpectedDate, 110, SWT.RIGHT);
		expDateText.setLayoutData(fd_expDateText);
		// Shows today's date on open because expCalendar was just created at the current time.
		expDateText.setText(DateOperator.toDateLocaleString(new Timestamp(expCalendar.getTimeInMillis())));
		expDateText.setFont(font);
		
		Button expDateButton = new Button(bindGrp, SWT.FLAT);
		FormData fd_expDateButton = new FormData();
		fd_expDateButton.top = new FormAttachment(expDateText, 0, SWT.TOP);
		fd_expDateButton.bottom = new FormAttachment(expDateText, 0, SWT.BOTTOM);
		fd_expDateButton.left = new FormAttachment(expDateText, 0, SWT.RIGHT);
		fd_expDateButton.right = new FormAttachment(expDateText, 20, SWT.RIGHT);
		expDateButton.setLayoutData(fd_expDateButton);
		expDateButton.setText("...");
		expDateButton.setFont(font);
		expDateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				LmCalendar calendar = new LmCalendar(shell);
				calendar.setUseLibClose(false);
				calendar.setLockFuture(false);
				calendar.setToday(CircSession.getSystemDate(), -1);
				calendar.setTimeEnable(true);
				String result = calendar.open();
				// A cancelled picker gives null or an empty string, so expCalendar keeps its
				// earlier value; the field is still refreshed from it.
				if (result!=null && result.length() > 0)
					expCalendar.setTimeInMillis(calendar.getDate().getTime());
				expDateText.setText(DateOperator.toDateLocaleString(new Timestamp(expCalendar.getTimeInMillis())));
			}
		});
		
		Label lblNote = new Label(bindGrp, SWT.NONE);
		FormData fd_lblNote= new FormData();
		fd_lblNote.top = new FormAttachment(lblExpectedDate, 10, SWT.BOTTOM);
		fd_lblNote.bottom = new FormAttachment(lblExpectedDate, 30, SWT.BOTTOM);
		fd_lblNote.left = new FormAttachment(lblExpectedDate, 0, SWT.LEFT);
		lblNote.setLayoutData(fd_lblNote);
		lblNote.setText(messages.getString("Note")+":");
		lblNote.setFont(font);
		lblNote.setBackground(bg);
		
		noteText = new Text(bindGrp, SWT.BORDER);
		FormData fd_noteText = new FormData();
		fd_noteText.right = new FormAttachment(100, -10);
		fd_noteText.top = new FormAttachment(lblNote, -2, SWT.TOP);
		fd_noteText.bottom = new FormAttachment(100, -10);
		// Placed to the right of the note label and stretched to the group's right and bottom
		// edges.
		fd_noteText.left = new FormAttachment(lblNote, 10);
		noteText.setLayoutData(fd_noteText);
		noteText.setText(bindNote);
		
		btnCancel = new Button(shell, SWT.NONE);
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.bottom = new FormAttachment(100, -10);
		fd_btnCancel.right = new FormAttachment(100, -10);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");
		btnCancel.setFont(Config.getTheme().getFontText());
	
		btnSave = new Button(shell, SWT.NONE);
		FormData fd_btnSave = new FormData();
		fd_btnSave.top = new FormAttachment(btnCancel, 0, SWT.TOP);
		fd_btnSave.right = new FormAttachment(btnCancel, -5);
		btnSave.setLayoutData(fd_btnSave);
		btnSave.setText("Save");
		btnSave.setFont(Config.getTheme().getFontText());
		
		btnSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Answering No leaves the records and the dialog as they were.
				if (Messenger.ask(shell, messages.getString("EditMultipleBinding"),
						messages.getString("msgBoxConfirmEditMultipleBinding")) == SWT.NO)
					return;
				// Ids are collected in the same order as the records; with no records an empty
				// list is still passed to editBinding.
				ArrayList<Integer> bindtranids = new ArrayList<Integer>();
				for (int i=0; i < bindInProcessRecords.size(); i++)
					bindtranids.add(bindInProcessRecords.get(i).getBindtranid());
				BindingWorkflow workflow = new BindingWorkflow();
				// Only a return of 0 counts as success. Any other value shows an error and leaves
				// the dialog open, so the user can change the inputs and try again.
				if (workflow.editBinding(bindtranids, expCalendar, noteText.getText()) == 0) {
					result = true;
					shell.close();
				} else Messenger.error(shell, "Save binding error.", "Error in saving edit multiple binding.");
			}
		});
		
		// Closes without saving, so result stays false.
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});		
		
		// Called last, after every widget exists; both methods have no body here.
		setElementVisibled();
		setElementEnabled();
		
	}
		
	/**
	 * Copies bibid, title and enum_chrono from each in-process record and fixes the copy number at
	 * 1 for every row.
	 */
	private void setBindTreatRecords(){
		for (int i = 0; i < bindInProcessRecords.size(); i++) {
			BindInProcessRecord inProcessRec = bindInProcessRecords.get(i);
			BindTreatmentTableRecord bindTreatRecord = new BindTreatmentTableRecord();
			bindTreatRecord.setBibid(inProcessRec.getBibid());
			bindTreatRecord.setTitle(inProcessRec.getTitle());
			bindTreatRecord.setNum_copy(1);
			bindTreatRecord.setEnum_chrono(inProcessRec.getEnum_chrono());
			bindTreatRecords.add(bindTreatRecord);
		}
	}
	
	/**
	 * Empty hook called at the end of createContents.
	 */
	private void setElementVisibled() {
		
	}
	
	/**
	 * Empty hook called at the end of createContents, after setElementVisibled.
	 */
	private void setElementEnabled() {
		
	}
}
