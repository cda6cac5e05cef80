/*
 * Records a bindery or treatment job for a contractor in a modal SWT dialog, or edits the dates
 * and note of a transaction already stored. Each open method sets the mode and loads its data from
 * the database: all contractors for a new job, or one transaction with its contractor and detail
 * rows for an edit. It then builds the widgets in createContents and runs the event loop until the
 * shell is disposed. Choosing a contractor fills its contact labels and sets the expected date; in
 * a new job Print must run before Save is enabled, and Save passes the records, dates, branch and
 * note to BindingWorkflow. The fields mode, treatment_type, selectedBinder, the two calendars and
 * isPrinted carry state between the loaders, the widget listeners and the enable rules, and open
 * returns true only after a Save path closes the dialog.
 */
package com.lm.serials.bindery.ui;

import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.circulation.common.model.BinderyRecord;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;
import com.lm.common.report.ReportBuilder;
import com.lm.serials.bindery.impl.BindingWorkflow;
import com.lm.serials.common.BindInProcessRecord;
import com.lm.serials.common.BindTreatmentTableRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Extends the SWT Dialog, so the parent shell and style given to the constructor are what
 * createContents uses for the dialog's own shell.
 */
public class BindingContactInfoDialog extends Dialog{
	/**
	 * Set to true only by the Save handler, just before it closes the shell; Cancel or the close
	 * box leaves it false, and open returns it to the caller.
	 */
	protected boolean result = false;
	protected Shell shell;
	/**
	 * Database handle from DbConfig, used by all four query methods here; each of them releases
	 * its result set in a finally block.
	 */
	DbParam db;
	private Combo comboContract;
	private Button startDateButton;
	private Button btnCancel, btnSave, btnPrint;
	private Table table;
	private Text noteText;
	private Text startDateText;
	private Text expDateText;
	/**
	 * startCalendar holds the start (ship) date and expCalendar the expected return date; open
	 * creates both, the date pickers and the contractor choice change them, and Save passes them
	 * to BindingWorkflow.
	 */
	private Calendar startCalendar, expCalendar;
	/**
	 * Branch that receives the items back: the configured branch for a new job, or the stored
	 * RECEIVE_BRANCH in edit mode. It is shown, printed and saved, but the user cannot change it.
	 */
	private String recieveBranch;
	/**
	 * Initial text of the note field; it stays empty for a new job and is loaded from BINDTRAN in
	 * edit mode.
	 */
	private String bindNote = "";
	/**
	 * Turns true when Print is pressed, and Save is enabled in modes 2 and 3 only once it is set.
	 */
	private boolean isPrinted = false;
	private int mode = 2; // mode == 1: edit, mode==2: binding, mode==3: treatment
	/**
	 * Transaction being edited; only the edit-mode open sets it, and its id is read when loading
	 * details and when saving.
	 */
	BindInProcessRecord inProcessRecord;
	char treatment_type='b'; //b:binding, r:repair, c:covering, s:scanning, o:others
	/**
	 * Rows shown in the table and, in modes 2 and 3, the items Save passes to the workflow; in
	 * edit mode it starts empty and is rebuilt from BINDDETAIL.
	 */
	ArrayList<BindTreatmentTableRecord> bindTreatRecords;
	/**
	 * All contractors in the order the query returns them. The combo lists their names in the same
	 * order, so a combo index is also an index into this list. It is not loaded in edit mode.
	 */
	ArrayList<BinderyRecord> binders;
	/**
	 * Contractor picked in the combo, or in edit mode the one stored on the transaction; print and
	 * save both read it.
	 */
	BinderyRecord selectedBinder;
	/**
	 * Message texts for the configured language and country, looked up by key for every label and
	 * title.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.serials.bindery.message.MessageBindingResources",
			new Locale(Config.getLanguage(), Config.getCountry()));
	/**
	 * Gets the shared database handle at construction, so the loaders that either open method
	 * calls can run before any widget exists.
	 */
	public BindingContactInfoDialog(Shell parent, int style) {
		super(parent, style);
		db = DbConfig.getInstance();
	}
	/**
	 * Convenience constructor that makes the dialog application-modal with a close box.
	 */
	public BindingContactInfoDialog(Shell parent){
		this(parent, SWT.APPLICATION_MODAL | SWT.CLOSE);
	}
	
	/**
	 * Opens the dialog for a new job, with mode 2 for binding or mode 3 for treatment, over the
	 * given records. The start and expected dates both begin at the current time until a
	 * contractor choice or a picker changes them. Blocks until the shell is disposed, then reports
	 * whether Save completed.
	 */
	public boolean open(ArrayList<BindTreatmentTableRecord> records, int mode, char treat_type){
		this.mode = mode;
		bindTreatRecords = records;
		treatment_type = treat_type;
		startCalendar=Calendar.getInstance(Locale.US);
		expCalendar=Calendar.getInstance(Locale.US);
		recieveBranch= Config.getBranch();
		// Must run before createContents, because the combo is filled from binders.
		retrieveAllContractor();
		createContents();
		shell.open();
		shell.layout();
		// Standard SWT modal loop: it dispatches events, sleeps while the queue is empty, and
		// returns only once Save, Cancel or the close box has disposed the shell.
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}
	
	/**
	 * Opens the dialog in edit mode for an existing transaction. retrieveEditData fills
	 * treatment_type, the branch, the note, selectedBinder and the record list, and createContents
	 * reads all of them, so the loading must come before the widgets are built.
	 */
	public boolean open(BindInProcessRecord record){
		mode = 1;
		inProcessRecord = record;
		bindTreatRecords = new ArrayList<BindTreatmentTableRecord>();
		startCalendar=Calendar.getInstance(Locale.US);
		// Both dates come from the stored transaction; the start date is locked in this mode,
		// while the expected date can still be changed and saved.
		startCalendar.setTimeInMillis(inProcessRecord.getShipTimestamp().getTime());
		expCalendar=Calendar.getInstance(Locale.US);
		expCalendar.setTimeInMillis(inProcessRecord.getExpectTimestamp().getTime());
		retrieveEditData(inProcessRecord.getBindtranid());
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}
	/**
	 * Builds three groups (items table, contractor details, dates and note) and a button row with
	 * FormLayout, and wires each listener to the shared fields. Branches on mode and
	 * treatment_type set the titles, the hidden columns and the combo contents. It ends by
	 * applying the visibility and enable rules once.
	 */
	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(470, 600);
		shell.setLayout(new FormLayout());
		shell.setBackground(Config.getTheme().getBgBase());
		Color bg = Config.getTheme().getBgBase();
		Font font = Config.getTheme().getFontText();
		
		// Top group, pinned 5 px from the shell edges and 150 px tall, holding the treatment label
		// and the items table.
		Group monographSerialGrp = new Group(shell, SWT.NONE);
		monographSerialGrp.setLayout(new FormLayout());
		FormData fd_monoSerialGrp = new FormData();
		fd_monoSerialGrp.top = new FormAttachment(0, 5);
		fd_monoSerialGrp.bottom = new FormAttachment(0, 155);
		fd_monoSerialGrp.left = new FormAttachment(0, 5);
		fd_monoSerialGrp.right = new FormAttachment(100, -5);
		monographSerialGrp.setLayoutData(fd_monoSerialGrp);
		monographSerialGrp.setText(messages.getString("MonographSerial"));
		monographSerialGrp.setFont(font);
		monographSerialGrp.setBackground(bg);
		
		Label lblTreatmentAction = new Label(monographSerialGrp, SWT.NONE);
		FormData fd_lblTreatmentAction = new FormData();
		fd_lblTreatmentAction.top = new FormAttachment(0,10);
		fd_lblTreatmentAction.left = new FormAttachment(0,10);
		lblTreatmentAction.setLayoutData(fd_lblTreatmentAction);
		lblTreatmentAction.setText(messages.getString("TreatmentAction")+": ");
		lblTreatmentAction.setFont(font);
		lblTreatmentAction.setBackground(bg);
		
		// Shows the action name; its text depends on mode and, outside mode 2, on treatment_type.
		final Label valueTreatmentAction = new Label(monographSerialGrp, SWT.NONE);
		FormData fd_valueTreatmentAction = new FormData();
		fd_valueTreatmentAction.top = new FormAttachment(lblTreatmentAction,0,SWT.TOP);
		fd_valueTreatmentAction.bottom = new FormAttachment(lblTreatmentAction,0,SWT.BOTTOM);
		fd_valueTreatmentAction.left = new FormAttachment(lblTreatmentAction,5,SWT.RIGHT);
		fd_valueTreatmentAction.right = new FormAttachment(lblTreatmentAction,135,SWT.RIGHT);
		valueTreatmentAction.setLayoutData(fd_valueTreatmentAction);
		valueTreatmentAction.setFont(font);
		valueTreatmentAction.setBackground(bg);
		// In mode 3 the code 'b' has no branch, so the label stays blank there. The edit branch
		// names every listed code, and any other code also leaves the label blank.
		if(mode == 2){
			shell.setText(messages.getString("Binding"));
			valueTreatmentAction.setText(messages.getString("Binding"));
		}else if (mode ==3)
		{
			if (treatment_type == 'r'){
				valueTreatmentAction.setText(messages.getString("Menu.Repair"));
			}
			else if (treatment_type == 'c'){
				valueTreatmentAction.setText(messages.getString("Menu.Covering"));
			}
			else if (treatment_type == 's'){
				valueTreatmentAction.setText(messages.getString("Menu.Scanning"));
			}
			else if (treatment_type == 'o'){
				valueTreatmentAction.setText(messages.getString("Menu.Others"));
			}
			shell.setText(messages.getString("Treatment"));
		}else{
			if (treatment_type == 'b'){
				valueTreatmentAction.setText(messages.getString("Binding"));
			}
			else if (treatment_type == 'r'){
				valueTreatmentAction.setText(messages.getString("Menu.Repair"));
			}
			else if (treatment_type == 'c'){
				valueTreatmentAction.setText(messages.getString("Menu.Covering"));
			}
			else if (treatment_type == 's'){
				valueTreatmentAction.setText(messages.getString("Menu.Scanning"));
			}
			else if (treatment_type == 'o'){
				valueTreatmentAction.setText(messages.getString("Menu.Others"));
			}
			shell.setText(messages.getString("EditTreatment"));
		}
		
		// Virtual table, so SWT asks for each row's data when it is needed instead of all items
		// being created up front.
		table = new Table(monographSerialGrp, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(lblTreatmentAction, 6);
		fd_table.left = new FormAttachment(lblTreatmentAction,0,SWT.LEFT);
		fd_table.bottom = new FormAttachment(100, -10);
		fd_table.right = new FormAttachment(100, -10);
		
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setFont(font);
		table.setForeground(Config.getTheme().getColorTextNorm());
		table.setBackground(Config.getTheme().getBgTable());
		
		// Column order matters: the in-place editor below only opens cells from index 4, which is
		// the display column.
		TableColumn colBibId = new TableColumn(table, SWT.NONE);
		colBibId.setWidth(50);
		colBibId.setText(messages.getString("Table.Bibid"));
		
		TableColumn colTitle = new TableColumn(table, SWT.NONE);
		colTitle.setWidth(80);
		colTitle.setText(messages.getString("Table.Title"));
				
		TableColumn colCopyNum = new TableColumn(table, SWT.NONE);
		colCopyNum.setWidth(100);
		colCopyNum.setText(messages.getString("Table.NumCopy"));
		
		TableColumn  colEnum = new TableColumn(table, SWT.NONE);
		colEnum.setWidth(180);
		colEnum.setText(messages.getString("Table.Enum"));
		
		TableColumn colCompressed = new TableColumn(table, SWT.NONE);
		colCompressed.setText(messages.getString("Table.Display"));
		colCompressed.setWidth(300);
			if (mode ==2)
			{
				// in-place editing of the display column (index 4 onwards)
				final TableEditor editor = new TableEditor (table);
				editor.horizontalAlignment = SWT.LEFT;
				editor.grabHorizontal = true;
				// Scans from the first visible row downward and tests the clicked point against
				// each editable cell. A row whose editable cells all lie outside the client area
				// ends the scan, because the rows after it are off screen too.
				table.addListener (SWT.MouseDown, new Listener () {
					public void handleEvent (Event event) {
						Rectangle clientArea = table.getClientArea ();
						Point pt = new Point (event.x, event.y);
						int index = table.getTopIndex ();
						while (index < table.getItemCount ()) {
						boolean visible = false;
						final TableItem item = table.getItem (index);
						for (int i=4; i<table.getColumnCount (); i++) {
							Rectangle rect = item.getBounds (i);
							if (rect.contains (pt)) {
							final int column = i;
							// A new Text is created for each click and disposed when that edit
							// ends, so no editor widget lasts past one edit.
							final Text text = new Text (table, SWT.NONE);
							Listener textListener = new Listener () {
								public void handleEvent (final Event e) {
									switch (e.type) {
										// Leaving the field keeps the typed value. Return also
										// keeps it, then falls into the Escape case, which only
										// disposes the editor, so Escape leaves the cell
										// unchanged. Setting doit to false stops the key from
										// moving focus on.
										case SWT.FocusOut:
											// Only the TableItem text changes; this editor does
											// not update bindTreatRecords, so the edit appears in
											// the table but not in the record objects.
											item.setText (column, text.getText ());
											text.dispose ();
											break;
										case SWT.Traverse:
											switch (e.detail) {
												case SWT.TRAVERSE_RETURN:
													item.setText (column, text.getText ());
													//FALL THROUGH
												case SWT.TRAVERSE_ESCAPE:
													text.dispose ();
													e.doit = false;
												}
												break;
											}
										}
									};
								text.addListener(SWT.FocusOut, textListener);
								text.addListener(SWT.Traverse, textListener);
								editor.setEditor(text, item, i);
								text.setText(item.getText(i));
								text.selectAll();
								text.setFocus();
								// Returns as soon as one editor is opened, so a single click never
								// starts a second one.
								return;
								}
							if (!visible && rect.intersects (clientArea)) {
								visible = true;
								}
							}
						if (!visible) return;
						index++;
						}
					}
				});
			}
		
		// A width of 0 hides a column but keeps it, so the column indexes stay the same. The
		// display column shows only in mode 2, and the enum column only for treatment type 'b'.
		if(mode !=2)
		{colCompressed.setWidth(0);}
		if(!(treatment_type == 'b'))
		{colEnum.setWidth(0);}
		TableOperator.addListenerSetData(table, bindTreatRecords);
		
		// Setting the count to zero first discards any rows already filled, so every row is
		// requested again from the list; an empty list leaves the table blank.
		table.setItemCount(0);
		table.setItemCount(bindTreatRecords.size());

		// Contractor group, 10 px below the items group and 150 px tall. Its value labels are
		// filled when a contractor is chosen, or at once in edit mode.
		Group contractorGrp = new Group(shell, SWT.NONE);
		contractorGrp.setLayout(new FormLayout());
		FormData fd_contractorGrp = new FormData();
		fd_contractorGrp.left = new FormAttachment(monographSerialGrp, 0, SWT.LEFT);
		fd_contractorGrp.bottom = new FormAttachment(monographSerialGrp, 160, SWT.BOTTOM);
		fd_contractorGrp.right = new FormAttachment(monographSerialGrp, 0, SWT.RIGHT);
		fd_contractorGrp.top = new FormAttachment(monographSerialGrp, 10, SWT.BOTTOM);
		contractorGrp.setLayoutData(fd_contractorGrp);
		contractorGrp.setText(messages.getString("Contractor"));
		contractorGrp.setFont(font);
		contractorGrp.setBackground(bg);
		
		Label lblContractorName = new Label(contractorGrp, SWT.NONE);
		FormData fd_lblContractorName = new FormData();
		fd_lblContractorName.top = new FormAttachment(0, 10);
		fd_lblContractorName.bottom = new FormAttachment(0, 30);
		fd_lblContractorName.left = new FormAttachment(0, 10);
		fd_lblContractorName.right = new FormAttachment(0, 90);
		lblContractorName.setLayoutData(fd_lblContractorName);
		lblContractorName.setText(messages.getString("Contractor")+":");
		lblContractorName.setFont(font);
		lblContractorName.setBackground(bg);
		
		Label lblContractAddress = new Label(contractorGrp, SWT.NONE);
		FormData fd_lblContractAddress = new FormData();
		fd_lblContractAddress.top = new FormAttachment(lblContractorName, 7, SWT.BOTTOM);
		fd_lblContractAddress.bottom = new FormAttachment(lblContractorName, 24, SWT.BOTTOM);
		fd_lblContractAddress.left = new FormAttachment(lblContractorName, 0, SWT.LEFT);
		fd_lblContractAddress.right = new FormAttachment(lblContractorName, 60, SWT.LEFT);
		lblContractAddress.setLayoutData(fd_lblContractAddress);
		lblContractAddress.setText(messages.getString("Address")+":");
		lblContractAddress.setFont(font);
		lblContractAddress.setBackground(bg);
		
		final Label valueContractAddress = new Label(contractorGrp, SWT.NONE);
		FormData fd_valueContractAddress = new FormData();
		fd_valueContractAddress.top = new FormAttachment(lblContractAddress,0,SWT.TOP);
		fd_valueContractAddress.bottom = new FormAttachment(lblContractAddress,0,SWT.BOTTOM);
		fd_valueContractAddress.left = new FormAttachment(lblContractAddress,5,SWT.RIGHT);
		fd_valueContractAddress.right = new FormAttachment(lblContractAddress,360,SWT.RIGHT);
		valueContractAddress.setLayoutData(fd_valueContractAddress);
		valueContractAddress.setFont(font);
		valueContractAddress.setBackground(bg);
		
		Label lblContractContact = new Label(contractorGrp, SWT.NONE);
		FormData fd_lblContractContact = new FormData();
		fd_lblContractContact.top = new FormAttachment(lblContractAddress, 7, SWT.BOTTOM);
		fd_lblContractContact.bottom = new FormAttachment(lblContractAddress, 24, SWT.BOTTOM);
		fd_lblContractContact.left = new FormAttachment(lblContractorName, 0, SWT.LEFT);
		fd_lblContractContact.right = new FormAttachment(lblContractorName, 60, SWT.LEFT);
		lblContractContact.setLayoutData(fd_lblContractContact);
		lblContractContact.setText(messages.getString("Contact")+":");
		lblContractContact.setFont(font);
		lblContractContact.setBackground(bg);
		
		final Label valueContractContact = new Label(contractorGrp, SWT.NONE);
		FormData fd_valueContractContact = new FormData();
		fd_valueContractContact.top = new FormAttachment(lblContractContact,0,SWT.TOP);
		fd_valueContractContact.bottom = new FormAttachment(lblContractContact,0,SWT.BOTTOM);
		fd_valueContractContact.left = new FormAttachment(lblContractContact,5,SWT.RIGHT);
		fd_valueContractContact.right = new FormAttachment(lblContractContact,150,SWT.RIGHT);
		valueContractContact.setLayoutData(fd_valueContractContact);
		valueContractContact.setFont(font);
		valueContractContact.setBackground(bg);
		
		Label lblContractPhone = new Label(contractorGrp, SWT.NONE);
		FormData fd_lblContractPhone = new FormData();
		fd_lblContractPhone.top = new FormAttachment(lblContractContact, 7, SWT.BOTTOM);
		fd_lblContractPhone.bottom = new FormAttachment(lblContractContact, 24, SWT.BOTTOM);
		fd_lblContractPhone.left = new FormAttachment(lblContractorName, 0, SWT.LEFT);
		fd_lblContractPhone.right = new FormAttachment(lblContractorName, 60, SWT.LEFT);
		lblContractPhone.setLayoutData(fd_lblContractPhone);
		lblContractPhone.setText(messages.getString("Phone")+"1:");
		lblContractPhone.setFont(font);
		lblContractPhone.setBackground(bg);
		
		final Label valueContractPhone = new Label(contractorGrp, SWT.NONE);
		FormData fd_valueContractPhone = new FormData();
		fd_valueContractPhone.top = new FormAttachment(lblContractPhone,0,SWT.TOP);
		fd_valueContractPhone.bottom = new FormAttachment(lblContractPhone,0,SWT.BOTTOM);
		fd_valueContractPhone.left = new FormAttachment(lblContractPhone,5,SWT.RIGHT);
		fd_valueContractPhone.right = new FormAttachment(lblContractPhone,150,SWT.RIGHT);
		valueContractPhone.setLayoutData(fd_valueContractPhone);
		valueContractPhone.setFont(font);
		valueContractPhone.setBackground(bg);
		
		
		Label lblContractNote = new Label(contractorGrp, SWT.NONE);
		FormData fd_lblContractNote = new FormData();
		fd_lblContractNote.top = new FormAttachment(lblContractPhone, 7, SWT.BOTTOM);
		fd_lblContractNote.bottom = new FormAttachment(lblContractPhone, 24, SWT.BOTTOM);
		fd_lblContractNote.left = new FormAttachment(lblContractorName, 0, SWT.LEFT);
		fd_lblContractNote.right = new FormAttachment(lblContractorName, 60, SWT.LEFT);
		lblContractNote.setLayoutData(fd_lblContractNote);
		lblContractNote.setText(messages.getString("Note")+":");
		lblContractNote.setFont(font);
		lblContractNote.setBackground(bg);
		
		final Label valueContractNote = new Label(contractorGrp, SWT.NONE);
		FormData fd_valueContractNote = new FormData();
		fd_valueContractNote.top = new FormAttachment(lblContractNote,0,SWT.TOP);
		fd_valueContractNote.bottom = new FormAttachment(lblContractNote,0,SWT.BOTTOM);
		fd_valueContractNote.left = new FormAttachment(lblContractNote,5,SWT.RIGHT);
		fd_valueContractNote.right = new FormAttachment(lblContractNote,365,SWT.RIGHT);
		valueContractNote.setLayoutData(fd_valueContractNote);
		valueContractNote.setFont(font);
		valueContractNote.setBackground(bg);
		
		// Email and the second phone sit in a right-hand column that starts at the group's
		// horizontal midpoint, on the same rows as contact and the first phone.
		Label lblContractEmail = new Label(contractorGrp, SWT.NONE);
		FormData fd_lblContractEmail = new FormData();
		fd_lblContractEmail.top = new FormAttachment(lblContractContact,0,SWT.TOP);
		fd_lblContractEmail.bottom = new FormAttachment(lblContractContact,0,SWT.BOTTOM);
		fd_lblContractEmail.left = new FormAttachment(50, 0);
		fd_lblContractEmail.right = new FormAttachment(50, 60);
		lblContractEmail.setLayoutData(fd_lblContractEmail);
		lblContractEmail.setText(messages.getString("Email")+":");
		lblContractEmail.setFont(font);
		lblContractEmail.setBackground(bg);
		
		final Label valueContractEmail = new Label(contractorGrp, SWT.NONE);
		FormData fd_valueContractEmail = new FormData();
		fd_valueContractEmail.top = new FormAttachment(lblContractEmail,0,SWT.TOP);
		fd_valueContractEmail.bottom = new FormAttachment(lblContractEmail,0,SWT.BOTTOM);
		fd_valueContractEmail.left = new FormAttachment(lblContractEmail,5,SWT.RIGHT);
		fd_valueContractEmail.right = new FormAttachment(lblContractEmail,155,SWT.RIGHT);
		valueContractEmail.setLayoutData(fd_valueContractEmail);
		valueContractEmail.setFont(font);
		valueContractEmail.setBackground(bg);
		
		Label lblContractPhone2 = new Label(contractorGrp, SWT.NONE);
		FormData fd_lblContractPhone2 = new FormData();
		fd_lblContractPhone2.top = new FormAttachment(lblContractPhone,0,SWT.TOP);
		fd_lblContractPhone2.bottom = new FormAttachment(lblContractPhone,0,SWT.BOTTOM);
		fd_lblContractPhone2.left = new FormAttachment(lblContractEmail, 0, SWT.LEFT);
		fd_lblContractPhone2.right = new FormAttachment(lblContractEmail, 60, SWT.LEFT);
		lblContractPhone2.setLayoutData(fd_lblContractPhone2);
		lblContractPhone2.setText(messages.getString("Phone")+"2:");
		lblContractPhone2.setFont(font);
		lblContractPhone2.setBackground(bg);
		
		final Label valueContractPhone2 = new Label(contractorGrp, SWT.NONE);
		FormData fd_valueContractPhone2 = new FormData();
		fd_valueContractPhone2.top = new FormAttachment(lblContractPhone2,0,SWT.TOP);
		fd_valueContractPhone2.bottom = new FormAttachment(lblContractPhone2,0,SWT.BOTTOM);
		fd_valueContractPhone2.left = new FormAttachment(lblContractPhone2,5,SWT.RIGHT);
		fd_valueContractPhone2.right = new FormAttachment(lblContractPhone2,155,SWT.RIGHT);
		valueContractPhone2.setLayoutData(fd_valueContractPhone2);
		valueContractPhone2.setFont(font);
		valueContractPhone2.setBackground(bg);
		
		comboContract = new Combo(contractorGrp, SWT.NONE);
		FormData fd_comboContract = new FormData();
		fd_comboContract.top = new FormAttachment(lblContractorName, -2, SWT.TOP);
		fd_comboContract.bottom = new FormAttachment(lblContractorName, -2, SWT.BOTTOM);
		fd_comboContract.left = new FormAttachment(lblContractorName, 5, SWT.RIGHT);
		fd_comboContract.right = new FormAttachment(lblContractorName, 250, SWT.RIGHT);
		comboContract.setLayoutData(fd_comboContract);
		
		// Choosing a contractor copies its details into the labels and resets the expected date to
		// the current start date plus the contractor's binding period in days; for example, a
		// start of March 1 with a period of 30 gives March 31. Changing the start date later does
		// not recompute it.
		comboContract.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = comboContract.getSelectionIndex();
				// Relies on the combo holding the binder names in the same order as binders.
				selectedBinder = binders.get(index);
				valueContractAddress.setText(selectedBinder.getShipping_addr());
				valueContractContact.setText(selectedBinder.getContact());
				valueContractEmail.setText(selectedBinder.getEmail());
				valueContractPhone.setText(selectedBinder.getPhone1());
				valueContractPhone2.setText(selectedBinder.getPhone2());
				valueContractNote.setText(selectedBinder.getNote());
				expCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
				expCalendar.add(Calendar.DAY_OF_MONTH, selectedBinder.getBind_period());
				expDateText.setText(DateOperator.toDateLocaleString(new Timestamp(expCalendar.getTimeInMillis())));
				// Re-checks the buttons, so Print becomes usable once a contractor is selected.
				setElementEnabled();
			}
		});
		// A new job lists every contractor with none selected, so Print stays disabled until one
		// is picked. Edit mode shows only the stored contractor, preselected, and fills its
		// details directly, because select does not fire the selection listener.
		if(mode==2 || mode == 3)
		{
			for (int i=0; i<binders.size();i++)
				comboContract.add(binders.get(i).getName());
		}
		else
		{
			comboContract.add(selectedBinder.getName());
			comboContract.select(0);
			valueContractAddress.setText(selectedBinder.getShipping_addr());
			valueContractContact.setText(selectedBinder.getContact());
			valueContractEmail.setText(selectedBinder.getEmail());
			valueContractPhone.setText(selectedBinder.getPhone1());
			valueContractPhone2.setText(selectedBinder.getPhone2());
			valueContractNote.setText(selectedBinder.getNote());
		}
		
		// Dates and note group, 150 px tall, placed below the contractor group.
		Group bindTreatGrp = new Group(shell, SWT.NONE);
		bindTreatGrp.setText(messages.getString("Tab.BindingAndTreatment"));
		bindTreatGrp.setLayout(new FormLayout());
		FormData fd_bindTreatGrp = new FormData();
		fd_bindTreatGrp.right = new FormAttachment(monographSerialGrp, 0, SWT.RIGHT);
		fd_bindTreatGrp.top = new FormAttachment(contractorGrp, 10, SWT.BOTTOM);
		fd_bindTreatGrp.bottom = new FormAttachment(contractorGrp, 160, SWT.BOTTOM);
		fd_bindTreatGrp.left = new FormAttachment(monographSerialGrp, 0, SWT.LEFT);
		bindTreatGrp.setLayoutData(fd_bindTreatGrp);
		bindTreatGrp.setFont(font);
		bindTreatGrp.setBackground(bg);
		
		Label lblStartDate = new Label(bindTreatGrp, SWT.NONE);
		FormData fd_lblStartDate = new FormData();
		fd_lblStartDate.top = new FormAttachment(0, 10);
		fd_lblStartDate.bottom = new FormAttachment(0, 30);
		fd_lblStartDate.left = new FormAttachment(0, 10);
		lblStartDate.setLayoutData(fd_lblStartDate);
		lblStartDate.setText(messages.getString("Date.start")+":");
		lblStartDate.setFont(font);
		lblStartDate.setBackground(bg);
		
		startDateText = new Text(bindTreatGrp, SWT.BORDER);
		FormData fd_startDateText = new FormData();
		fd_startDateText.top = new FormAttachment(lblStartDate, -2, SWT.TOP);
		fd_startDateText.bottom = new FormAttachment(lblStartDate, -2, SWT.BOTTOM);
		fd_startDateText.left = new FormAttachment(lblStartDate, 10, SWT.RIGHT);
		fd_startDateText.right = new FormAttachment(lblStartDate, 110, SWT.RIGHT);
		startDateText.setLayoutData(fd_startDateText);
		// Shows the start date in DateOperator's locale format. The text is not parsed back: Save
		// uses startCalendar, while print copies the text as displayed.
		startDateText.setText(DateOperator.toDateLocaleString(new Timestamp(startCalendar.getTimeInMillis())));
		startDateText.setFont(font);
		
		startDateButton = new Button(bindTreatGrp, SWT.FLAT);
		FormData fd_startDateButton = new FormData();
		fd_startDateButton.top = new FormAttachment(startDateText, 0, SWT.TOP);
		fd_startDateButton.bottom = new FormAttachment(startDateText, 0, SWT.BOTTOM);
		fd_startDateButton.left = new FormAttachment(startDateText, 0, SWT.RIGHT);
		fd_startDateButton.right = new FormAttachment(startDateText, 20, SWT.RIGHT);
		startDateButton.setLayoutData(fd_startDateButton);
		startDateButton.setText("...");
		startDateButton.setFont(font);
		// Opens the calendar picker with future dates allowed and time entry on. A cancelled or
		// empty pick leaves startCalendar unchanged, though the text is still rewritten from it. A
		// new start date does not move the expected date.
		startDateButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				LmCalendar calendar=new LmCalendar(shell);
				calendar.setUseLibClose(false);
				calendar.setLockFuture(false);
				calendar.setToday(CircSession.getSystemDate(),-1);
				calendar.setTimeEnable(true);
				String result = calendar.open();
				if (result!=null && result.length()>0)
					startCalendar.setTimeInMillis(calendar.getDate().getTime());
				startDateText.setText(DateOperator.toDateLocaleString(new Timestamp(startCalendar.getTimeInMillis())));
			}
		});
		
		Label lblReceivedBranch = new Label(bindTreatGrp, SWT.NONE);
		FormData fd_lblReceivedBranch = new FormData();
		fd_lblReceivedBranch.top = new FormAttachment(lblStartDate, 10, SWT.BOTTOM);
		fd_lblReceivedBranch.bottom = new FormAttachment(lblStartDate, 30, SWT.BOTTOM);
		fd_lblReceivedBranch.left = new FormAttachment(lblStartDate, 0, SWT.LEFT);
		lblReceivedBranch.setLayoutData(fd_lblReceivedBranch);
		lblReceivedBranch.setText(messages.getString("ReceiveBranch")+":");
		lblReceivedBranch.setFont(font);
		lblReceivedBranch.setBackground(bg);
		
		final Label valueBranch = new Label(bindTreatGrp, SWT.NONE);
		FormData fd_valueBranch = new FormData();
		fd_valueBranch.top = new FormAttachment(lblReceivedBranch,0,SWT.TOP);
		fd_valueBranch.left = new FormAttachment(lblReceivedBranch,6);
		valueBranch.setLayoutData(fd_valueBranch);
		valueBranch.setText(recieveBranch);
		valueBranch.setFont(font);
		valueBranch.setBackground(bg);

		Label lblNote = new Label(bindTreatGrp, SWT.NONE);
		FormData fd_lblNote = new FormData();
		fd_lblNote.top = new FormAttachment(lblReceivedBranch, 10, SWT.BOTTOM);
		fd_lblNote.bottom = new FormAttachment(lblReceivedBranch, 30, SWT.BOTTOM);
		fd_lblNote.left = new FormAttachment(lblStartDate, 0, SWT.LEFT);
		lblNote.setLayoutData(fd_lblNote);
		lblNote.setText(messages.getString("Note")+":");
		lblNote.setFont(font);
		lblNote.setBackground(bg);

		Label lblExpectedDate = new Label(bindTreatGrp, SWT.NONE);
		FormData fd_lblExpectedDate = new FormData();
		fd_lblExpectedDate.top = new FormAttachment(lblStartDate, 0, SWT.TOP);
		fd_lblExpectedDate.bottom = new FormAttachment(lblStartDate, 20, SWT.TOP);
		fd_lblExpectedDate.left = new FormAttachment(50, 0);
		lblExpectedDate.setLayoutData(fd_lblExpectedDate);
		lblExpectedDate.setText(messages.getString("Date.exp")+":");
		lblExpectedDate.setFont(font);
		lblExpectedDate.setBackground(bg);

		expDateText = new Text(bindTreatGrp, SWT.BORDER);
		FormData fd_expDateText = new FormData();
		fd_expDateText.top = new FormAttachment(lblExpectedDate, -2, SWT.TOP);
		fd_expDateText.bottom = new FormAttachment(lblExpectedDate, -2, SWT.BOTTOM);
		fd_expDateText.left = new FormAttachment(lblExpectedDate, 10, SWT.RIGHT);
		fd_expDateText.right = new FormAttachment(lblExpectedDate, 110, SWT.RIGHT);
		expDateText.setLayoutData(fd_expDateText);
		expDateText.setText(DateOperator.toDateLocaleString(new Timestamp(expCalendar.getTimeInMillis())));
		expDateText.setFont(font);

		Button expDateButton = new Button(bindTreatGrp, SWT.FLAT);
		FormData fd_expDateButton = new FormData();
		fd_expDateButton.top = new FormAttachment(expDateText, 0, SWT.TOP);
		fd_expDateButton.bottom = new FormAttachment(expDateText, 0, SWT.BOTTOM);
		fd_expDateButton.left = new FormAttachment(expDateText, 0, SWT.RIGHT);
		fd_expDateButton.right = new FormAttachment(expDateText, 20, SWT.RIGHT);
		expDateButton.setLayoutData(fd_expDateButton);
		expDateButton.setText("...");
		expDateButton.setFont(font);
		// Same picker for the expected date. This date stays editable in edit mode, where
		// editBinding saves it.
		expDateButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				LmCalendar calendar=new LmCalendar(shell);
				calendar.setUseLibClose(false);
				calendar.setLockFuture(false);
				calendar.setToday(CircSession.getSystemDate(),-1);
				calendar.setTimeEnable(true);
				String result = calendar.open();
				if (result!=null && result.length()>0)
					expCalendar.setTimeInMillis(calendar.getDate().getTime());
				expDateText.setText(DateOperator.toDateLocaleString(new Timestamp(expCalendar.getTimeInMillis())));
			}
		});

		// Note field that stretches to the group's bottom-right corner; Save passes its text as
		// the note.
		noteText = new Text(bindTreatGrp, SWT.BORDER);
		FormData fd_noteText = new FormData();
		fd_noteText.right = new FormAttachment(100, -10);
		fd_noteText.top = new FormAttachment(lblNote, -2, SWT.TOP);
		fd_noteText.bottom = new FormAttachment(100, -10);
		fd_noteText.left = new FormAttachment(lblNote, 10);
		noteText.setLayoutData(fd_noteText);
		noteText.setText(bindNote);
	
		// Buttons are chained right to left from the bottom-right corner: Cancel, then Save 5 px
		// to its left, then Print to the left of Save.
		btnCancel = new Button(shell, SWT.NONE); //cancel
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
		
		btnPrint = new Button(shell, SWT.NONE);
		FormData fd_btnPrintForStaff = new FormData();
		fd_btnPrintForStaff.bottom = new FormAttachment(btnCancel, 0, SWT.BOTTOM);
		fd_btnPrintForStaff.right = new FormAttachment(btnSave, -5);
		btnPrint.setLayoutData(fd_btnPrintForStaff);
		btnPrint.setText("Print");
		btnPrint.setFont(Config.getTheme().getFontText());
		// In a new job printing comes first: once the slip has been shown, isPrinted unlocks Save.
		btnPrint.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				print();
				isPrinted = true;
				setElementEnabled();
			}});
		
		
		// A new job goes through bindingAndTreatment and checks the returned count. The dialog
		// then closes with result true, even when an error was reported. An edit goes through
		// editBinding, which returns 0 on success; on any other value the dialog stays open after
		// showing the error.
		btnSave.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				BindingWorkflow workflow = new BindingWorkflow();
				if((mode == 2) || (mode == 3))
				{ 
				int success=workflow.bindingAndTreatment(mode, bindTreatRecords, selectedBinder, startCalendar, expCalendar, recieveBranch, noteText.getText(), treatment_type);
				// Mode 2 expects one success per record, so 3 records with a return of 2 report an
				// error. Mode 3 expects the call to return exactly 1, whatever the record count.
				if(mode == 2)
				{
					if(success<bindTreatRecords.size())
					{
						Messenger.error(shell, "Binding error.", "Error occur while process binding.");
					}
				}
				else if(! (success == 1))
				{
					Messenger.error(shell, "Treatment error.", "Error occur while process treatment.");
				}
				result = true;
				shell.close();
				}
				else
				{
					if(workflow.editBinding(inProcessRecord.getBindtranid(), expCalendar, noteText.getText())==0){
						result = true;
						shell.close();
					}
					else Messenger.error(shell, "Save binding error.", "Error in saving edit binding.");
				}
			}
		});
		
		// Closing without saving leaves result false.
		btnCancel.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				shell.close();
			}
		});
		// Applied only after every widget exists, because both methods touch the buttons, the
		// combo and the start date text.
		setElementVisibled();
		setElementEnabled();
	}
	/**
	 * Loads the transaction's contractor id, branch, note and treatment code, then the contractor
	 * and the detail rows. The code is the first character of TREATMENT and must be set before
	 * setBindTreatRecords, which uses it to decide whether to keep each enumeration. If the query
	 * fails or finds no row, binderyid stays -1 for the contractor lookup.
	 */
	private void retrieveEditData(int bindtranid){// in EDIT case, retrieve the bindtran info and detail need for user to edit
		String sql = "SELECT BINDERYID, RECEIVE_BRANCH, NOTE, TREATMENT from "+Config.getSchema()+".BINDTRAN WHERE BINDTRANID = "+bindtranid;
		ResultSet rs=null;
		int binderyid = -1;
		try{
			rs= db.retrieveResultSet(sql);
			if(rs.next()){
				binderyid = rs.getInt("BINDERYID");
				recieveBranch = rs.getString("RECEIVE_BRANCH");
				bindNote = rs.getString("NOTE");
				treatment_type = rs.getString("TREATMENT").charAt(0);
			}
		}
		catch(SQLException e){
			Logger.getLogger(this.getClass()).error("Error retrieve Bindtran from DB.", e);
		}
		finally{
			db.releaseStatement(rs);
		}
		retrieveContractorDatail(binderyid);// after retrieve binder id, retrieve all info about binder
	
		//now retrieve all 'BindTreatmentTableRecord'
		setBindTreatRecords();
	}
	/**
	 * Adds one row per BINDDETAIL line of the edited transaction, each counted as a single copy,
	 * with its title looked up by bibid. The ISSUE join is a left join, so a detail with no issue
	 * still gives a row, with a null enumeration. Non-binding treatments always get an empty
	 * enumeration. An error stops the loop and is logged, and the rows added before it are kept.
	 */
	private void setBindTreatRecords(){
		String sql = "SELECT bd.BIBID, is.ENUM from "+Config.getSchema()
				+".BINDDETAIL bd left join "+Config.getSchema()+".ISSUE is on bd.ISSUEID = is.ISSUEID WHERE BINDTRANID = "+inProcessRecord.getBindtranid();
		ResultSet rs=null;
		try{
			rs= db.retrieveResultSet(sql);
			while(rs.next()){
				BindTreatmentTableRecord record = new BindTreatmentTableRecord();
				int bibid = rs.getInt("BIBID");
				record.setBibid(bibid);
				if(treatment_type=='b')
				{
				record.setEnum_chrono(rs.getString("ENUM"));
				}
				else
				{
					record.setEnum_chrono("");
				}
				record.setNum_copy(1);
				record.setTitle(BindingWorkflow.retrieveTitle(bibid));
				bindTreatRecords.add(record);
			}
		}
		catch(Exception e){
			Logger.getLogger(this.getClass()).error("Error retrieve Binddetail from DB.", e);
		}
		finally{
			db.releaseStatement(rs);
		}
	}
	/**
	 * Loads every BINDERY row into binders through ModelInitializer; a SQLException is only
	 * logged.
	 */
	private void retrieveAllContractor(){
		String sql = "select * from "+Config.getSchema()+".BINDERY";
		ResultSet rs=null;
		try{
			rs=db.retrieveResultSet(sql);
			binders = ModelInitializer.setModel(rs,BinderyRecord.class);			
		}
		catch(SQLException e){
			Logger.getLogger(this.getClass()).error("Error retrieve Binderys from DB.", e);
		}
		finally{
			db.releaseStatement(rs);
		}
	}
	
	/**
	 * Takes the first matching row as selectedBinder. An empty result makes get(0) throw, which
	 * the broad catch logs, leaving selectedBinder as it was.
	 */
	private void retrieveContractorDatail(int binderyid){ // only in EDIT case
		String sql = "select * from "+Config.getSchema()+".BINDERY WHERE BINDERYID = "+binderyid;
		ResultSet rs=null;
		try{
			rs=db.retrieveResultSet(sql);
			selectedBinder = (BinderyRecord)ModelInitializer.setModel(rs,BinderyRecord.class).get(0);			
		}
		catch(Exception e){
			Logger.getLogger(this.getClass()).error("Error retrieve Bindery from DB.", e);
		}
		finally{
			db.releaseStatement(rs);
		}
	}

	/**
	 * Edit mode hides the start-date picker and Print; Save in that mode does not depend on
	 * printing.
	 */
	private void setElementVisibled(){
		if (mode ==1){
			startDateButton.setVisible(false);
			btnPrint.setVisible(false);
		}
	}
	/**
	 * Runs after the dialog is built, after a contractor is chosen and after printing. In modes 2
	 * and 3, Print needs a selected contractor and Save needs a finished print, which forces the
	 * order choose, print, save. In edit mode the contractor and start date are locked and Save is
	 * always on.
	 */
	private void setElementEnabled(){
		if(mode==2 || mode==3){
			if(comboContract.getSelectionIndex()!=-1)
				btnPrint.setEnabled(true);
			else
				btnPrint.setEnabled(false);
			
			if(isPrinted){
				btnSave.setEnabled(true);
			}else{
				btnSave.setEnabled(false);
			}
		}else{
			comboContract.setEnabled(false);
			startDateText.setEnabled(false);
			btnSave.setEnabled(true);
		}
	}
	
	/**
	 * Fills the binding slip template with the selected contractor's details, the dates as
	 * displayed, the receiving branch and the current staff member's name. It then builds the
	 * report from the table and shows it in a dialog. It needs selectedBinder to be set, which the
	 * Print enable rule ensures in a new job.
	 */
	private void print(){
		ReportBuilder rptBuilder = new ReportBuilder();
		rptBuilder.setJasperFile("./reporttemplate/serials/BindingSlip.jrxml");
		rptBuilder.setTemplateParam("CONTRACTOR", selectedBinder.getName());
		rptBuilder.setTemplateParam("ADDRESS", selectedBinder.getShipping_addr());
		rptBuilder.setTemplateParam("CONTACT", selectedBinder.getContact());
		rptBuilder.setTemplateParam("EMAIL", selectedBinder.getEmail());
		rptBuilder.setTemplateParam("PHONE1", selectedBinder.getPhone1());
		rptBuilder.setTemplateParam("PHONE2", selectedBinder.getPhone2());
		rptBuilder.setTemplateParam("NOTE", selectedBinder.getNote());
		rptBuilder.setTemplateParam("START_DATE", startDateText.getText());
		rptBuilder.setTemplateParam("EXPECTED_DATE", expDateText.getText());
		rptBuilder.setTemplateParam("RECIEVED_BRANCH", recieveBranch);
		rptBuilder.setTemplateParam("PRINT_BY", LmSession.getCurrentStaff().getFullName());
		rptBuilder.generateJPReport(table); //generate the report from the table data
		rptBuilder.showReportDlg(shell);
	}
}
