package com.lm.management.validation.ui;

import com.lm.circulation.common.impl.SortColumnTable;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.DialogSimple;
import com.lm.common.misc.RecordType;
import com.lm.common.validator.bean.ValidateResultRecord;
import com.lm.management.validation.SystemValidation;
import com.lm.management.validation.model.SetOfValidation;
import com.lm.management.validation.model.SystemValidationRecord;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * This class provides all the function for System Validation.<br>
 * It provides list of validation function in the system.<br>
 * The validation response will be displayed in the list with future details.<br> 
 */
public class RecordValidationComposite extends Composite {

	private Text limitRecordsText;
	/**
	 * Shared with SetOfValidation. It is refilled by the start listener and read by the virtual
	 * table and the row selection.
	 */
	private List<SystemValidationRecord> validationResult;
	private List<ValidateResultRecord> summary;
	/**
	 * Stays '\0' until a combo item is chosen. The start button is disabled until then.
	 */
	private char recordType;

	private Button saveReportButton;
	private Button startButton;

	private Text detailText;

	private Label recordTypeLabel;
	private Table table;
	private Combo combo;

	private TableColumn idColumn;

	/**
	 * Holds a "?" placeholder that is replaced by the count. For example, 12 results replace "?"
	 * with "12".
	 */
	private String wordFoundRecords;
	private Label foundnumberLabel;

	public char getRecordType() {
		return recordType;
	}

	/** 
	 * This is the constructor of RecordValidationComposite.
	 * 
	 * @param parent The parent Composite.
	 * @param validations The result of validations.  
	 * @see com.lm.management.validation.model.SystemValidationRecord
	 * @see com.lm.common.validator.bean.ValidateResultRecord 
	 */
	public RecordValidationComposite(Composite parent,SetOfValidation validations) {
		super(parent, SWT.NONE);
		this.validationResult = validations.getRecordValidation();
		this.summary = validations.getSummary();
		// The spaces around "?" keep the count separated from both words.
		this.wordFoundRecords = CommonMessage.getString("Text.found")+" ? "+CommonMessage.getString("Text.records");
		this.createContents();
		this.addAction();
	}

	@Override 
	public void dispose() {
		super.dispose();
	}
	@Override
	protected void checkSubclass() {

	}
	private void createContents() {

		FormLayout formLayout = new FormLayout();
		setLayout(formLayout);
		setBackground(Config.getTheme().getBgBase());

		//-- record type label
		recordTypeLabel = new Label(this, SWT.NONE);
		FormData fd_recordTypeLabel = new FormData();
		// The label spans x 5 to 115 and y 6 to 29. The combo starts 5 px right of it and ends 205
		// px right of it, giving a width of 200.
		fd_recordTypeLabel.right = new FormAttachment(0, 115);
		fd_recordTypeLabel.bottom = new FormAttachment(0, 29);
		fd_recordTypeLabel.top = new FormAttachment(0, 6);
		fd_recordTypeLabel.left = new FormAttachment(0, 5);
		recordTypeLabel.setLayoutData(fd_recordTypeLabel);

		//-- Combo box
		combo = new Combo(this, SWT.NONE);
		FormData fd_combo = new FormData();
		fd_combo.right = new FormAttachment(recordTypeLabel, 205, SWT.RIGHT);
		fd_combo.bottom = new FormAttachment(recordTypeLabel, 0, SWT.BOTTOM);
		fd_combo.top = new FormAttachment(0, 5);
		fd_combo.left = new FormAttachment(recordTypeLabel, 5, SWT.RIGHT);
		combo.setLayoutData(fd_combo);

		//-- Start button
		startButton = new Button(this, SWT.FLAT);
		FormData fd_startButton = new FormData();
		fd_startButton.bottom = new FormAttachment(combo, 0, SWT.BOTTOM);
		fd_startButton.right = new FormAttachment(combo, 125, SWT.RIGHT);
		fd_startButton.top = new FormAttachment(0, 5);
		fd_startButton.left = new FormAttachment(combo, 5, SWT.RIGHT);
		startButton.setLayoutData(fd_startButton);

		//-- Save report button
		saveReportButton = new Button(this, SWT.FLAT);
		FormData fd_saveReportButton = new FormData();
		fd_saveReportButton.right = new FormAttachment(startButton, 105, SWT.RIGHT);
		fd_saveReportButton.bottom = new FormAttachment(startButton, 0, SWT.BOTTOM);
		fd_saveReportButton.top = new FormAttachment(startButton, 0, SWT.TOP);
		fd_saveReportButton.left = new FormAttachment(startButton, 5, SWT.RIGHT);
		saveReportButton.setLayoutData(fd_saveReportButton);

		//-- found number label
		foundnumberLabel = new Label(this, SWT.NONE);
		FormData fd_foundnumberLabel= new FormData();
		// Placed 6 px below the record type label and 23 px tall (29 minus 6).
		fd_foundnumberLabel.bottom = new FormAttachment(recordTypeLabel, 29, SWT.BOTTOM);
		fd_foundnumberLabel.right = new FormAttachment(combo, -5, SWT.LEFT);
		fd_foundnumberLabel.top = new FormAttachment(recordTypeLabel, 6, SWT.BOTTOM);
		fd_foundnumberLabel.left = new FormAttachment(recordTypeLabel, 0, SWT.LEFT);
		foundnumberLabel.setLayoutData(fd_foundnumberLabel);

		//-- Number of records label
		Label limitRecordsLabel = new Label(this,SWT.NONE);
		FormData fd_limitRecords = new FormData();
		// Anchored to the right edge: the label spans -120 to -50 and the text box -45 to -5, so
		// both follow window resizes.
		fd_limitRecords.left = new FormAttachment(100,-120);
		fd_limitRecords.right = new FormAttachment(100,-50);
		fd_limitRecords.top = new FormAttachment(recordTypeLabel, 0, SWT.TOP);
		fd_limitRecords.bottom = new FormAttachment(recordTypeLabel, 0, SWT.BOTTOM);
		limitRecordsLabel.setLayoutData(fd_limitRecords);

		//-- Limit records Text 
		limitRecordsText = new Text(this, SWT.BORDER);
		FormData fd_limitRecordsText = new FormData();
		fd_limitRecordsText.left = new FormAttachment(100,-45);
		fd_limitRecordsText.right = new FormAttachment(100,-5);
		fd_limitRecordsText.top = new FormAttachment(combo, 0, SWT.TOP);
		fd_limitRecordsText.bottom = new FormAttachment(combo, 0, SWT.BOTTOM);
		limitRecordsText.setLayoutData(fd_limitRecordsText);

		// VIRTUAL means rows are filled on demand by the SetData listener, and the item count
		// decides how many rows exist.
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_table = new FormData();
		// Leaves 150 px at the bottom for the detail text.
		fd_table.bottom = new FormAttachment(100, -150);
		fd_table.top = new FormAttachment(foundnumberLabel, 5, SWT.BOTTOM);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.left = new FormAttachment(recordTypeLabel, 0, SWT.LEFT);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		final TableColumn numColumn = new TableColumn(table, SWT.NONE);
		numColumn.setWidth(70);
		final TableColumn invalidCount; 
		idColumn = new TableColumn(table, SWT.NONE);
		idColumn.setWidth(100);
		invalidCount = new TableColumn(table, SWT.NONE);
		invalidCount.setWidth(400);

		detailText = new Text(this, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		FormData fd_detailText = new FormData();
		fd_detailText.top = new FormAttachment(table, 0, SWT.BOTTOM);
		fd_detailText.bottom = new FormAttachment(100, -5);
		fd_detailText.right = new FormAttachment(100, -5);
		fd_detailText.left = new FormAttachment(table, 0, SWT.LEFT);
		detailText.setLayoutData(fd_detailText);

		//-- Text for each item
		recordTypeLabel.setText(CommonMessage.getString("Text.recordtype")); // Record type label
		// The '&' marks a mnemonic, giving Alt+S and Alt+R.
		startButton.setText("&Start validation");
		saveReportButton.setText("Save &report");
		// "?" is a regex metacharacter and must be escaped for replaceFirst.
		foundnumberLabel.setText(this.wordFoundRecords.replaceFirst("\\?","0"));
		limitRecordsLabel.setText(SystemValidation.getString("Text.LimitNumber"));

		//-- Text for each column in the table
		numColumn.setText("#");
		idColumn.setText(SystemValidation.getString("Table.Id"));
		invalidCount.setText(SystemValidation.getString("Table.NumOfInvalid"));

		// The combo shows descriptions, and setData maps each description back to its type letter
		// as a String. The descriptions must differ, or a later setData overwrites an earlier one.
		combo.add(RecordType.getDescription('a'));
		combo.add(RecordType.getDescription('b'));
		combo.add(RecordType.getDescription('i'));

		combo.setData(RecordType.getDescription('a'), String.valueOf('a'));
		combo.setData(RecordType.getDescription('b'), String.valueOf('b')); 
		combo.setData(RecordType.getDescription('i'), String.valueOf('i'));

		// Bound to this exact list instance, which is why the start listener clears and refills it
		// instead of replacing it.
		TableOperator.addListenerSetData(table, validationResult);
		ConfigGui.setControlProperties(this.getChildren());
		// Set before the verify listener is added in addAction, so this default bypasses
		// verification.
		limitRecordsText.setText("50");
		// Start is disabled until a record type is chosen, and Save until a run finds results.
		startButton.setEnabled(false);
		saveReportButton.setEnabled(false);

	}

	private void addAction(){

		/* Combo selection listener */
		combo.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(combo.getSelectionIndex() != -1){ // not "-1" mean item has been selected
					startButton.setEnabled(true); // if combo box has been selected, start button will enable.
					// The combo text is the key into setData, and charAt(0) recovers the type
					// letter.
					recordType = combo.getData(combo.getText()).toString().charAt(0);  // extract retrieved char value of record type.
					idColumn.setText(RecordType.getPrefixId(recordType)+"ID"); // change the text of ID column depending upon the record type.
				}
			}
		});
		/* Table selection listener */
		table.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				int selection = table.getSelectionIndex();
				// The index is checked against the list because the virtual table and the list are
				// synced only by refreshTable.
				if(selection != -1 && selection < validationResult.size()){
					detailText.setText(validationResult.get(selection).getResult());
				}
			}

		});
		/* Table select records listener */
		table.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseDoubleClick(MouseEvent e) {

				/* DialogTable- class to dialog & diplay the table */
				class DialogTable extends DialogSimple{

					private List<ValidateResultRecord> summary;
					public DialogTable(Shell parent,List<ValidateResultRecord> list) {
						super(parent);
						this.summary = list;
					}

					@Override
					protected void createExtend() {

						setHeight(400);
						setWidth(600);
						setTitle("Summarize validation : "+summary.size());

						final Table table = new Table(filledArea,SWT.FULL_SELECTION|SWT.VIRTUAL);
						table.setHeaderVisible(false);
						table.setLinesVisible(true);
						ConfigGui.setControlProperties(table);

						TableColumn count = new TableColumn(table,SWT.NONE);
						count.setWidth(70);
						TableColumn col = new TableColumn(table,SWT.NONE);
						col.setWidth(510);
						for(int i = 0 ; i<summary.size() ; i++){
							TableItem item = new TableItem(table, SWT.NULL);
							// Rows are numbered from 1.
							item.setText(0, String.valueOf(i+1));
							item.setText(1, summary.get(i).getErrorCode()+" "+summary.get(i).getErrorMessage());
						}
						// OK and Cancel both just close the dialog.
						SelectionAdapter close = new SelectionAdapter(){
							@Override
							public void widgetSelected(SelectionEvent e) {
								shell.close();
							}
						};
						SortColumnTable.setBtnImage(table);
						table.addMouseListener(new MouseAdapter(){
							@Override
							public void mouseDoubleClick(MouseEvent e) {
								SortColumnTable.setSortColumn(1,0,table);
							}

						});

						this.addOkSelect(close);
						this.addCancelSelect(close);
						shell.pack();

					}
				}
				// Passes the shared summary list, so the dialog shows whatever the last start run
				// left in it.
				DialogTable dialog = new DialogTable(RecordValidationComposite.this.getShell(),summary);
				dialog.open();
			}
		});

		/* limitRecordsVerifyListener */
		limitRecordsText.addVerifyListener(new VerifyListener(){
			public void verifyText(VerifyEvent e) {		
				String values = StringOperator.getTextVerify(limitRecordsText.getText(),e);
				// Checks the text as it would be after the edit. Digits or an empty box are
				// accepted; for example, typing "a" after "5" is rejected.
				e.doit = values.matches("\\d+")||values.length()==0;
			}});
	}

	/**
	 * This method adds the StartListener to widget listener.
	 * When user select the Start button. 
	 * @param listener The SelectionListener.
	 */
	public void addStartSelectionListener(SelectionListener listener){
		startButton.addSelectionListener(listener);
	}

	/**
	 * This method adds the SaveListener to widget listener.
	 * When user select the Save button. 
	 * @param listener The SelectionListener.
	 */
	public void addSaveSelectionListener(SelectionListener listener){
		saveReportButton.addSelectionListener(listener);
	}

	/**
	 * This method adds the TableListener to widget listener.
	 * When user select object from the table. 
	 * @param listener The SelectionListener.
	 */
	public void addTableSelectionListener(SelectionListener listener){
		table.addSelectionListener(listener);
	}

	/**
	 * This method returns the number of record entered by user.  
	 * @return The allowed number of record to validate. 
	 */
	public int getLimitRecords(){
		// An empty box gives -1, meaning all records. "0" also reaches the query as no limit. A
		// digit string above 2147483647 also gives -1, meaning all records.
		if(limitRecordsText.getText().matches("\\d+")){
			try{
				return Integer.parseInt(limitRecordsText.getText());
			}catch(NumberFormatException e){
				// Too large for an int: fall through to all records.
			}
		}
		return -1; // it is for all the records validation.
	}

	/**
	 * This method enables or disables the save button.
	 * @param enabled true to enable the button, false to disable it.
	 */
	public void enableSave(boolean enabled){
		saveReportButton.setEnabled(enabled);
	}

	/**
	 * This method refresh the result after validation completed.
	 */
	public void refreshTable(){

		// Resetting to 0 first drops the cached virtual rows, so every row requests its data again
		// even when the count is unchanged.
		table.setItemCount(0);
		table.setItemCount(validationResult.size());
		// Replaces "?" in the template with the number of listed records.
		foundnumberLabel.setText(wordFoundRecords.replaceFirst("\\?",String.valueOf(validationResult.size())));
	}
}
