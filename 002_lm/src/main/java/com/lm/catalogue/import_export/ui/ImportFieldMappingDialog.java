/*
 * Shows a modal dialog where the user edits a list of AFieldMapping entries in a six-column
 * virtual table. open builds the widgets, sets one table row per mapping and blocks in the event
 * loop until the shell is disposed. Rows are filled by the SetData listener from TableOperator,
 * and cells are edited through the inner factory, which limits some columns to lists of allowed
 * values. Save and Close both close the shell; the shellClosed listener then copies columns 2 to 5
 * of every row back into the mapping at the same index, but only when Save set the update flag.
 */
package com.lm.catalogue.import_export.ui;

import com.lm.catalogue.import_export.common.AFieldMapping;
import com.lm.catalogue.import_export.pfile.PFileConfigReader;
import com.lm.catalogue.import_export.pfile.PFileFieldInfo;
import com.lm.common.lmoperator.BasicTableEditingControlFactory;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.RecordType;
import com.lm.common.misc.view.FilterText;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ImportFieldMappingDialog extends Dialog {

	private Button saveButton;
	private Button closeButton;
	private Table table;
	/**
	 * Field-type codes compared with AFieldMapping.getFieldType() in the editing factory to choose
	 * which PFile field names the other-field column offers; SPECIAL gets both lists.
	 */
	public static char FIXEDFIELD = 'f';
	public static char VARFIELD   = 'v';
	public static char SPECIAL	  = 's'; 
	private int fieldType = -1; 
	private char recordType;

	protected Shell shell;
	
	/*
	 * Determine if need to update internal config
	 */
	private boolean update = false;
	
	/*
	 * Hold internal config
	 */
	private List<AFieldMapping> fieldMappingList;
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param dialogOptionType
	 * @param recordType
	 * @param fieldMappingList
	 */
	public ImportFieldMappingDialog(Shell parent, int dialogOptionType, char recordType, ArrayList<AFieldMapping> fieldMappingList) {
		super(parent, SWT.NONE);
		this.fieldType = dialogOptionType;
		this.recordType = recordType;
		this.fieldMappingList = fieldMappingList;
	}

	/**
	 * Open the dialog.
	 */
	public void open() {
		createContents();
		// Must follow createContents, which creates the table; with SWT.VIRTUAL this count decides
		// how many rows exist, and each row's text is filled lazily when SWT asks for it.
		table.setItemCount(fieldMappingList.size()); 
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Returns only after the shell is disposed, so the caller can read the updated list as
		// soon as open returns.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}		
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		
		int initialWidth = 620;

		shell.setText("Import Field Mapping");
		
		Label recordTypeLabel = new Label(shell, SWT.NONE);
		FormData fd_recordTypeLabel = new FormData();
		fd_recordTypeLabel.left = new FormAttachment(0, 5);
		fd_recordTypeLabel.right = new FormAttachment(100, -5);
		fd_recordTypeLabel.top = new FormAttachment(0, 7);
		fd_recordTypeLabel.bottom = new FormAttachment(0, 29);
		recordTypeLabel.setLayoutData(fd_recordTypeLabel);
		recordTypeLabel.setText("Record type : ");
		
		Label keyLabel = new Label(shell, SWT.BORDER | SWT.CENTER);
		FormData fd_keyLabel = new FormData();
		fd_keyLabel.left = new FormAttachment(0, 5);
		fd_keyLabel.right = new FormAttachment(0, 205);
		fd_keyLabel.top = new FormAttachment(recordTypeLabel, 7, SWT.BOTTOM);
		fd_keyLabel.bottom = new FormAttachment(recordTypeLabel, 29, SWT.BOTTOM);
		keyLabel.setLayoutData(fd_keyLabel);
		keyLabel.setText("Key");
		
		Label mappingLabel = new Label(shell, SWT.BORDER | SWT.CENTER);
		FormData fd_mappingLabel = new FormData();
		fd_mappingLabel.left = new FormAttachment(keyLabel, 2, SWT.RIGHT);
		fd_mappingLabel.right = new FormAttachment(100, -5);
		fd_mappingLabel.top = new FormAttachment(recordTypeLabel, 7, SWT.BOTTOM);
		fd_mappingLabel.bottom = new FormAttachment(recordTypeLabel, 29, SWT.BOTTOM);
		mappingLabel.setLayoutData(fd_mappingLabel);
		mappingLabel.setText("Mapping");
		
		closeButton = new Button(shell, SWT.FLAT);
		FormData fd_closeButton = new FormData();
		fd_closeButton.left = new FormAttachment(100, -85);
		fd_closeButton.top = new FormAttachment(100, -29);
		fd_closeButton.bottom = new FormAttachment(100, -5);
		fd_closeButton.right = new FormAttachment(100, -5);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("&Close");

		table = new Table(shell, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(keyLabel, 5, SWT.BOTTOM);
		fd_table.left = new FormAttachment(0, 5);
		fd_table.right = new FormAttachment(100, -5);
		// The table's bottom edge is 34 pixels above the top of the Close button, leaving a band
		// above the buttons.
		fd_table.bottom = new FormAttachment(closeButton, -34, SWT.TOP);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		TableColumn fieldTypeCol = new TableColumn(table, SWT.NONE);
		fieldTypeCol.setResizable(false);
		fieldTypeCol.setWidth(100);
		fieldTypeCol.setText("Field type");
		
		TableColumn fieldNameCol = new TableColumn(table, SWT.NONE);
		fieldNameCol.setResizable(false);
		fieldNameCol.setWidth(100);
		fieldNameCol.setText("Field name");
		
		TableColumn defaultValueCol = new TableColumn(table, SWT.NONE);
		defaultValueCol.setResizable(false);
		defaultValueCol.setWidth(100);
		defaultValueCol.setText("[D]efault value");
		
		TableColumn tagCol = new TableColumn(table, SWT.NONE);
		tagCol.setResizable(false);
		tagCol.setWidth(100);
		tagCol.setText("[T]ag");
		
		TableColumn otherFieldCol = new TableColumn(table, SWT.NONE);
		otherFieldCol.setResizable(false);
		otherFieldCol.setWidth(100);
		otherFieldCol.setText("[O]ther field");

		TableColumn priorityCol = new TableColumn(table, SWT.NONE);
		priorityCol.setResizable(false);
		priorityCol.setWidth(100);
		priorityCol.setText("Priority");
		
		saveButton = new Button(shell, SWT.FLAT);
		FormData fd_saveButton = new FormData();
		fd_saveButton.top = new FormAttachment(closeButton, 0, SWT.TOP);
		fd_saveButton.left = new FormAttachment(closeButton, -85, SWT.LEFT);
		fd_saveButton.bottom = new FormAttachment(100, -5);
		fd_saveButton.right = new FormAttachment(closeButton, -5, SWT.LEFT);
		saveButton.setLayoutData(fd_saveButton);
		saveButton.setText("&Save");
		
		TableOperator.addListenerSetData(table, fieldMappingList);
		// Per-column editing setup for the six table columns
		TableOperator.addTableEditing(table, new int[] {0, 0, 10, 2, 30, -4}, new ImportTableEditingControlFactory());
		
		shell.setSize(initialWidth, 350);

		// Replaces the placeholder set when the label was created with the localized caption and
		// the description of this dialog's record type.
		recordTypeLabel.setText(new StringBuilder(String.valueOf(CommonMessage.getString("Text.recordtype"))).append(" : ").append(RecordType.getDescription(recordType)).toString());

		//Add event listener
		shell.addShellListener(new ShellAdapter() {
			// Runs on every close; row i is written to list entry i, so the table's row order must
			// match the list order. Columns 2, 3 and 4 go to setFieldValue and column 5 (the
			// priority string) to setFieldOrders.
			public void shellClosed(ShellEvent e) {
				if (update) {
					for (int i=0; i< table.getItemCount(); i++) {
						TableItem item = table.getItem(i);
						AFieldMapping field = fieldMappingList.get(i);
						field.setFieldValue(item.getText(2), item.getText(3), item.getText(4));
						String priority = item.getText(5);
						field.setFieldOrders(priority);
					}
				}
			}
		});
		
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cleared before closing so that shellClosed skips the write-back.
				update = false;
				shell.close();
			}
		});

		saveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Set before closing because the write-back happens in shellClosed, which
				// shell.close triggers.
				update = true;
				shell.close();
			}
		});

	}

	/**
	 * Supplies the editor controls that TableOperator creates when a cell is edited; row indexes
	 * the mapping list and col the table column.
	 */
	class ImportTableEditingControlFactory extends BasicTableEditingControlFactory {
		@Override
		public FilterText createFilterText(Table table, int style, int row, int col) {
			AFieldMapping fieldMap = fieldMappingList.get(row);
			FilterText text = new FilterText(table, style);
			// Column 2 holds the default value; only fields whose data type is 'e' or 'c' get a
			// fixed list of their codes with descriptions, while others accept free text.
			if (col == 2) {
				RecFieldRecord field = SearchRecField.getInstance().getRecFieldRecord(recordType, fieldMap.getFieldName());
				if (field.getDataType() == 'e' || field.getDataType() == 'c') {
					/*
					 * Offer the field's codes as the allowed values
					 */
					RecFieldCodeRecord[] codes = SearchRecField.getInstance().getRecFieldCodeList(field.getFieldId());
					for(int i=0; i<codes.length; i++) {
						text.addVerifyData(codes[i].getCode(), codes[i].getDefaultDesc());
					}
					text.addVerifySequence(false, true); // disable writeable character
				}
			} else if (col == 3) {
				// tag column: free input
			} else if (col == 4) {
				// When no PFile info exists for the record type, the other-field column falls
				// through to a plain editor with no allowed-value list.
				PFileFieldInfo fields = PFileConfigReader.getPFileInfo(recordType);
				if (fields != null) {
					ArrayList<String> fieldList = new ArrayList<String>();
					
					// For example, a mapping of type 's' gets the F field names followed by the V
					// names, one of type 'f' only the F names, and one of type 'v' only the V
					// names.
					if (fieldMap.getFieldType() == FIXEDFIELD || fieldMap.getFieldType() == SPECIAL) {
						fieldList.addAll(fields.getiiiFFields());
					}
					
					if (fieldMap.getFieldType() == VARFIELD || fieldMap.getFieldType() == SPECIAL) {
						fieldList.addAll(fields.getiiiVFields());
					}
					
					for(int i=0; i<fieldList.size(); i++) {
						text.addVerifyData(fieldList.get(i));
					}
					text.addVerifySequence(false, true); // disable writeable character
				}
			}
			// Every editor this factory returns allows an empty value, so any column can be
			// cleared.
			text.setCanBeEmpty(true);
			return text;
		}

		@Override
		public Combo createCombo(Table table, int style, int row, int col) {
			Combo combo = new Combo(table, style);
			combo.add("DTO");
			combo.add("DOT");
			combo.add("TOD");
			combo.add("TDO");
			combo.add("ODT");
			combo.add("OTD");
			return combo;
		}
		
	}


}
