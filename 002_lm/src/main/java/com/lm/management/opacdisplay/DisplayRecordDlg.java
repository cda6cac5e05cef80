package com.lm.management.opacdisplay;

import com.lm.common.config.Config;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.RecMarcTagRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.common.recordmetadata.SearchRecMarcTag;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * <p><b>About DisplayRecordDlg.java</b>
 * <p>I control the adding and editing record (specify tag, subfield and field) on / from the detail table.
 */
class DisplayRecordDlg extends Dialog {
	private static final int ADD_MODE = 0;
	private static final int EDIT_MODE = 1;
	/* The flag indicates whether the data has changed or not. */
	private boolean dataHasChanged = false;
	/* Add or Edit mode */
	private int operationMode;
	/* Display type = Search or View */
	private int displayType;
	/* Record type = Bibliographic or Item */
	private char recordType;
	/* The row index of a record in the "items" list. */
	private int rowIndex;
	/* The display records shown on the detail table. */
	private ArrayList<DisplayRecord> items;
	/* The object for MARC items. */
	private Object[] marcItems;

	/* GUI component declarations. */
	private Combo displayTypeCombo;
	private Text txtThDesc;
	private Text txtEnDesc;
	private Text txtSubfieldList;
	private Combo cmbSearchIndex;
	private Combo nonMarcFieldCombo;
	private Combo cmbMarcTag;
	private Button btnMarcTag;
	private Button btnNonMarc;
	private Shell shell;

	/**
	 * Constructor for a row of a record on the detail table.
	 * @param parent This is the parent of this window.
	 * @param style This is the style of SWT.
	 * @param displayType 0 = search, 1 = view.
	 * @param recordType 'b' = bib, 'i' = item.
	 * @param items
	 */
	DisplayRecordDlg(Shell parent, int style, int displayType, char recordType, ArrayList<DisplayRecord> items) {
		// A row index of -1 opens the dialog in add mode.
		this(parent, style, displayType, recordType, items, -1);
	}

	/**
	 * Constructor for a row of a record on the detail table.
	 * @param parent This is the parent of this window.
	 * @param style This is the style of SWT.
	 * @param displayType 0 = search, 1 = view.
	 * @param recordType 'b' = bib, 'i' = item.
	 * @param items 
	 * @param rowIndex This is the row index of item being edited. If equals -1, that means this is new item.
	 */
	DisplayRecordDlg(Shell parent, int style, int displayType, char recordType, ArrayList<DisplayRecord> items,
											int rowIndex) {
		super(parent, style);
		this.recordType = recordType;
		this.displayType = displayType;
		this.items = items;
		this.rowIndex = rowIndex;
		// Any non-negative row index means editing that row of items, and -1 means adding a new
		// row.
		if (rowIndex > -1)
			operationMode = EDIT_MODE;
		else
			operationMode = ADD_MODE;
	}

	/**
	 * Open the &quot;DisplayRecord Dialog&quot;.
	 * @return true if the data has changed or false otherwise.
	 */
	public boolean open() {
		createContents();
		shell.open();
		shell.layout();

		/* Maintaining the life cycle of this window. */
		Display display = getParent().getDisplay();
		// The loop blocks the caller until the shell is disposed by Ok or Cancel. The result is
		// read only after that.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// True only after Ok has saved a record into items.
		return dataHasChanged; // return whether the data has changed.
	}

	/**
	 * Create content of this window.
	 */
	protected void createContents() {
		// The dialog is application modal, so the caller's windows take no input while it is open.
		shell = new Shell(this.getParent(), SWT.TITLE | SWT.APPLICATION_MODAL);
		shell.setBackground(Config.getTheme().getBgBase());
		shell.setLayout(new FormLayout());
		shell.setSize(441, 282);
		shell.setText("Add field, tag/subfield");

		/* Radio button for MARC Tag. */
		btnMarcTag = new Button(shell, SWT.RADIO);
		btnMarcTag.setBackground(Config.getTheme().getBgBase());
		btnMarcTag.setFont(Config.getTheme().getFontText());
		FormData btnMarcTag_form = new FormData();
		btnMarcTag_form.bottom = new FormAttachment(0, 34);
		btnMarcTag_form.top = new FormAttachment(0, 10);
		btnMarcTag_form.right = new FormAttachment(0, 210);
		btnMarcTag_form.left = new FormAttachment(0, 10);
		btnMarcTag.setLayoutData(btnMarcTag_form);
		btnMarcTag.setText(OpacDisplayController.messages.getString("label_marcTag"));

		/* Radio button for non-MARC. */
		btnNonMarc = new Button(shell, SWT.RADIO);
		btnNonMarc.setBackground(Config.getTheme().getBgBase());
		btnNonMarc.setFont(Config.getTheme().getFontText());
		FormData btnNonMarc_form = new FormData();
		btnNonMarc_form.bottom = new FormAttachment(0, 34);
		btnNonMarc_form.top = new FormAttachment(0, 10);
		btnNonMarc_form.right = new FormAttachment(100, -10);
		btnNonMarc_form.left = new FormAttachment(0, 220);
		btnNonMarc.setLayoutData(btnNonMarc_form);
		btnNonMarc.setText(OpacDisplayController.messages.getString("label_nonMarc"));

		/* MARC Tag combo box. */
		cmbMarcTag = new Combo(shell, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
		cmbMarcTag.setFont(Config.getTheme().getFontText());
		cmbMarcTag.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Tags starting with "00" are control fields, which take no subfield list. The
				// "Tag selection" placeholder does not start with "00", so it leaves the box
				// enabled.
				if (cmbMarcTag.getText().substring(0, 2).equals("00")) {// Control field
					txtSubfieldList.setEnabled(false);
				} else {
					txtSubfieldList.setEnabled(true);
				}				
			}			
		});
		FormData marcTagComboFormData = new FormData();
		marcTagComboFormData.right = new FormAttachment(btnMarcTag, 0, SWT.RIGHT);
		marcTagComboFormData.top = new FormAttachment(0, 39);
		marcTagComboFormData.bottom = new FormAttachment(0, 63);
		marcTagComboFormData.left = new FormAttachment(0, 10);
		cmbMarcTag.setLayoutData(marcTagComboFormData);

		/* Non-MARC Field combo box */
		nonMarcFieldCombo = new Combo(shell, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
		nonMarcFieldCombo.setFont(Config.getTheme().getFontText());
		FormData nonMarcFieldFormData = new FormData();
		// Placed 5 pixels below the non-MARC radio button, in the same column.
		nonMarcFieldFormData.top = new FormAttachment(btnNonMarc, 5, SWT.BOTTOM);
		nonMarcFieldFormData.left = new FormAttachment(0, 220);
		nonMarcFieldFormData.right = new FormAttachment(100, -10);
		nonMarcFieldCombo.setLayoutData(nonMarcFieldFormData);

		/* Subfield list text box. */
		txtSubfieldList = new Text(shell, SWT.BORDER);
		txtSubfieldList.setFont(Config.getTheme().getFontText());
		FormData txtSubfieldList_form = new FormData();
		txtSubfieldList_form.bottom = new FormAttachment(0, 121);
		txtSubfieldList_form.left = new FormAttachment(cmbMarcTag, 0, SWT.LEFT);
		txtSubfieldList_form.right = new FormAttachment(cmbMarcTag, 0, SWT.RIGHT);
		txtSubfieldList_form.top = new FormAttachment(0, 97);
		txtSubfieldList.setLayoutData(txtSubfieldList_form);
		// Subfield input is limited to 32 characters, and the descriptions below to 64.
		txtSubfieldList.setTextLimit(32);

		/* Search index label. */
		Label lblSearchIndex = new Label(shell, SWT.NONE);
		lblSearchIndex.setBackground(Config.getTheme().getBgBase());
		lblSearchIndex.setFont(Config.getTheme().getFontText());
		FormData lblSearchIndex_form = new FormData();
		lblSearchIndex_form.bottom = new FormAttachment(0, 150);
		lblSearchIndex_form.right = new FormAttachment(txtSubfieldList, 0, SWT.RIGHT);
		lblSearchIndex_form.top = new FormAttachment(0, 126);
		lblSearchIndex_form.left = new FormAttachment(0, 10);
		lblSearchIndex.setLayoutData(lblSearchIndex_form);
		lblSearchIndex.setText(OpacDisplayController.messages.getString("label_searchIndex"));

		/* Label */
		Label lblEnDesc = new Label(shell, SWT.NONE);
		lblEnDesc.setBackground(Config.getTheme().getBgBase());
		lblEnDesc.setFont(Config.getTheme().getFontText());
		FormData lblEnDesc_form = new FormData();
		lblEnDesc_form.right = new FormAttachment(lblSearchIndex, 0, SWT.RIGHT);
		lblEnDesc_form.top = new FormAttachment(0, 155);
		lblEnDesc_form.bottom = new FormAttachment(0, 179);
		lblEnDesc_form.left = new FormAttachment(lblSearchIndex, 0, SWT.LEFT);
		lblEnDesc.setLayoutData(lblEnDesc_form);
		lblEnDesc.setText(OpacDisplayController.messages.getString("label_enDescription"));

		/* Label */
		Label lblThDesc = new Label(shell, SWT.NONE);
		lblThDesc.setBackground(Config.getTheme().getBgBase());
		lblThDesc.setFont(Config.getTheme().getFontText());
		FormData lblThDesc_form = new FormData();
		lblThDesc_form.bottom = new FormAttachment(0, 208);
		lblThDesc_form.right = new FormAttachment(lblEnDesc, 0, SWT.RIGHT);
		lblThDesc_form.top = new FormAttachment(0, 184);
		lblThDesc_form.left = new FormAttachment(lblEnDesc, 0, SWT.LEFT);
		lblThDesc.setLayoutData(lblThDesc_form);
		lblThDesc.setText(OpacDisplayController.messages.getString("label_thDescription"));

		/* Combo box */
		cmbSearchIndex = new Combo(shell, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
		cmbSearchIndex.setFont(Config.getTheme().getFontText());
		setComboConstant(cmbSearchIndex, OpacDisplayConstant.descSearchIndex, OpacDisplayConstant.dataSearchIndex);
		FormData cmbSearchIndex_form = new FormData();
		cmbSearchIndex_form.right = new FormAttachment(nonMarcFieldCombo, 0, SWT.RIGHT);
		cmbSearchIndex_form.top = new FormAttachment(lblSearchIndex, 0, SWT.TOP);
		cmbSearchIndex_form.left = new FormAttachment(nonMarcFieldCombo, 0, SWT.LEFT);
		cmbSearchIndex.setLayoutData(cmbSearchIndex_form);

		/* English text field. */
		txtEnDesc = new Text(shell, SWT.BORDER);
		txtEnDesc.setFont(Config.getTheme().getFontText());
		FormData txtEnDesc_form = new FormData();
		txtEnDesc_form.bottom = new FormAttachment(0, 179);
		txtEnDesc_form.right = new FormAttachment(100, -10);
		txtEnDesc_form.top = new FormAttachment(0, 155);
		txtEnDesc_form.left = new FormAttachment(cmbSearchIndex, 0, SWT.LEFT);
		txtEnDesc.setLayoutData(txtEnDesc_form);
		txtEnDesc.setTextLimit(64);

		/* Text field. */
		txtThDesc = new Text(shell, SWT.BORDER);
		txtThDesc.setFont(Config.getTheme().getFontText());
		FormData txtThDesc_form = new FormData();
		txtThDesc_form.bottom = new FormAttachment(0, 208);
		txtThDesc_form.right = new FormAttachment(100, -10);
		txtThDesc_form.top = new FormAttachment(0, 184);
		txtThDesc_form.left = new FormAttachment(txtEnDesc, 0, SWT.LEFT);
		txtThDesc.setLayoutData(txtThDesc_form);
		txtThDesc.setTextLimit(64);

		/* Subfield list label. */
		Label lblSubfieldList = new Label(shell, SWT.NONE);
		lblSubfieldList.setBackground(Config.getTheme().getBgBase());
		FormData lblSubfieldList_form = new FormData();
		lblSubfieldList_form.bottom = new FormAttachment(0, 92);
		lblSubfieldList_form.top = new FormAttachment(0, 68);
		lblSubfieldList_form.right = new FormAttachment(txtSubfieldList, 0, SWT.RIGHT);
		lblSubfieldList_form.left = new FormAttachment(cmbMarcTag, 0, SWT.LEFT);
		lblSubfieldList.setLayoutData(lblSubfieldList_form);
		lblSubfieldList.setFont(Config.getTheme().getFontText());
		lblSubfieldList.setText(OpacDisplayController.messages.getString("label_subfieldList"));

		/* OK button. */
		Button btnOk = new Button(shell, SWT.FLAT);
		btnOk.setFont(Config.getTheme().getFontBold());
		FormData btnOk_form = new FormData();
		btnOk_form.bottom = new FormAttachment(100, -10);
		btnOk_form.left = new FormAttachment(0, 240);
		btnOk_form.right = new FormAttachment(100, -105);
		btnOk_form.top = new FormAttachment(100, -34);
		btnOk.setLayoutData(btnOk_form);
		btnOk.setText("Ok");

		/* Cancel button. */
		Button btnCancel = new Button(shell, SWT.FLAT);
		btnCancel.setFont(Config.getTheme().getFontBold());
		FormData btnCancel_form = new FormData();
		btnCancel_form.top = new FormAttachment(100, -34);
		btnCancel_form.bottom = new FormAttachment(100, -10);
		btnCancel_form.right = new FormAttachment(100, -10);
		btnCancel_form.left = new FormAttachment(0, 335);
		btnCancel.setLayoutData(btnCancel_form);
		btnCancel.setText("Cancel");

		/* This block decides which button (MARC/ Non MARC) should be visible and enable like this: 
		 * 1. If display type = search and record type = bib, enable MARC and non-MARC.
		 * 2. If display type = search and record type = item, enable only non-MARC.
		 * 3. If display type = view and record type = bib, enable only non-MARC.
		 * 4. If display type = view and record type = item, enable only non-MARC. */
		if (displayType == 0) {
			// Search display for bibliographic records: MARC is selected by default and the
			// non-MARC field combo starts disabled until the radio switches.
			if (recordType == 'b') {
				nonMarcFieldCombo.setEnabled(false);
				btnMarcTag.setSelection(true);
				btnMarcTag.setFocus();
				btnMarcTag.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// SWT sends a selection event to the radio button that loses its selection
						// as well as to the one that gains it. That is why the deselected branch
						// here switches the widgets over to non-MARC.
						if (!btnMarcTag.getSelection()) {
							cmbMarcTag.setEnabled(false);
							txtSubfieldList.setEnabled(false);
							nonMarcFieldCombo.setEnabled(true);							
						} else {
							cmbMarcTag.setEnabled(true);
							txtSubfieldList.setEnabled(true);
							nonMarcFieldCombo.setEnabled(false);
						}
					}
				});
				// Only a bibliographic search display fills the MARC tag combo. In every other
				// case it stays empty and disabled.
				setComboMarcItem(cmbMarcTag, SearchRecMarcTag.getInstance().getRecMarcTagRecords(recordType));
				setComboMarcItem(nonMarcFieldCombo, SearchRecField.getInstance().getRecFieldRecords(recordType));
			} else if (recordType == 'i') {
				btnNonMarc.setSelection(true);
				btnNonMarc.setFocus();
				btnMarcTag.setEnabled(false);
				cmbMarcTag.setEnabled(false);
				txtSubfieldList.setEnabled(false);
				setComboMarcItem(nonMarcFieldCombo, SearchRecField.getInstance().getRecFieldRecords(recordType));
			}
			cmbSearchIndex.select(0);
		} else if (displayType == 1) {
			if (recordType == 'b') {
				btnNonMarc.setSelection(true);
				btnNonMarc.setFocus();
				btnMarcTag.setEnabled(false);
				cmbMarcTag.setEnabled(false);
				txtSubfieldList.setEnabled(false);
				setComboMarcItem(nonMarcFieldCombo, SearchRecField.getInstance().getRecFieldRecords(recordType));
			} else if (recordType == 'i') {
				btnNonMarc.setSelection(true);
				btnNonMarc.setFocus();
				btnMarcTag.setEnabled(false);
				cmbMarcTag.setEnabled(false);
				txtSubfieldList.setEnabled(false);
				setComboMarcItem(nonMarcFieldCombo, SearchRecField.getInstance().getRecFieldRecords(recordType));
			}
			cmbSearchIndex.select(0);
		}

		/* Display type combo box. */
		displayTypeCombo = new Combo(shell, SWT.READ_ONLY);
		displayTypeCombo.setFont(Config.getTheme().getFontText());
		FormData comboDisplayType_form = new FormData();
		comboDisplayType_form.top = new FormAttachment(0, 97);
		comboDisplayType_form.left = new FormAttachment(0, 220);
		comboDisplayType_form.bottom = new FormAttachment(0, 121);
		comboDisplayType_form.right = new FormAttachment(100, -10);
		displayTypeCombo.setLayoutData(comboDisplayType_form);
		// Description and data are the same array here, so each item's data is its own label text.
		setComboConstant(displayTypeCombo, OpacDisplayConstant.descDisplayType, OpacDisplayConstant.descDisplayType);

		/* Label */
		Label lblDisplayType = new Label(shell, SWT.NONE);
		lblDisplayType.setFont(Config.getTheme().getFontText());
		lblDisplayType.setBackground(Config.getTheme().getBgBase());
		FormData lblDisplayType_form = new FormData();
		lblDisplayType_form.bottom = new FormAttachment(0, 92);
		lblDisplayType_form.right = new FormAttachment(displayTypeCombo, 0, SWT.RIGHT);
		lblDisplayType_form.top = new FormAttachment(0, 68);
		lblDisplayType_form.left = new FormAttachment(nonMarcFieldCombo, 0, SWT.LEFT);
		lblDisplayType.setLayoutData(lblDisplayType_form);
		lblDisplayType.setText(OpacDisplayController.messages.getString("label_displayType"));

		// This must run after every combo has been filled and after the display-type block has set
		// enablement. It selects items by their stored data and then overrides enablement for edit
		// mode.
		setData();

		/* Add event listener to button OK. */
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addDisplayRecord();
			}
		});

		/* Add event listener to button Cancel. */
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cancel leaves items untouched and reports no change.
				dataHasChanged = false;
				shell.close();
			}
		});
	} // this.createContents()

	/**
	 * Set GUI's data (combo box) for each row's edit button. 
	 */
	private void setData() {
		// Add mode keeps the defaults chosen in createContents.
		if (operationMode == ADD_MODE)
			return;

		// rowIndex must be a valid index into items here.
		DisplayRecord dr = items.get(rowIndex);

		// Fill Marc / Non Marc information
		if (dr.getFieldName().equals("")) {
			btnMarcTag.setSelection(true);
			btnNonMarc.setSelection(false);
			btnNonMarc.setEnabled(false);
			nonMarcFieldCombo.setEnabled(false);
			cmbMarcTag.setEnabled(false);
			btnMarcTag.setEnabled(false);
			setSelection(cmbMarcTag, dr.getTag());
		} else {
			btnNonMarc.setSelection(true);
			btnMarcTag.setSelection(false);
			btnMarcTag.setEnabled(false);
			cmbMarcTag.setEnabled(false);
			nonMarcFieldCombo.setEnabled(false);
			btnNonMarc.setEnabled(false);
			setSelection(nonMarcFieldCombo, dr.getFieldName());
		}
		// Fill subfield list
		txtSubfieldList.setText(dr.getSubfieldList());
		// Fill English description
		txtEnDesc.setText(dr.getEngDesc());
		// Fill Thai description
		txtThDesc.setText(dr.getThaiDesc());
		// Fill display type
		setSelection(displayTypeCombo, dr.getDspShow());
		// Fill search index
		setSelection(cmbSearchIndex, dr.getIndex());
	} // this.setData()

	/**
	 * Add field, tag, and subfield of the record on the detail table.
	 */
	private void addDisplayRecord() {
		// checkLackInformation returns a bit mask of missing inputs, and 0 means everything
		// required is present.
		int lackInfo = checkLackInformation(); // Check the necessary information.
		if (lackInfo != 0) {
			showLackInformation(lackInfo);
			return;
		}
		if (recordType == 'b') {
			if (btnMarcTag.getSelection()) {
				DisplayRecord record = new DisplayRecord();
				record.setEngDesc(txtEnDesc.getText());
				record.setThaiDesc(txtThDesc.getText());
				// Index 0 is the placeholder. checkLackInformation already rejects it when the
				// MARC radio is selected, so this branch runs for every saved MARC row.
				if (cmbMarcTag.getSelectionIndex() != 0) {
					record.setTag(getSelectedData(cmbMarcTag));
					// -1 marks a row that has no non-MARC field id.
					record.setFieldId(-1);
					record.setsubfieldList(txtSubfieldList.getText());
					// Control fields (tags starting with "00") get type 'c', and every other tag
					// gets 'd'.
					if (getSelectedData(cmbMarcTag).startsWith("00"))
						record.setFieldType('c'); // Control field
					else
						record.setFieldType('d');
				}
				record.setIndex(getSelectedData(cmbSearchIndex));
				record.setRecordType(recordType);
				record.setDspShow(getSelectedData(displayTypeCombo));
				// Set order and add to list.
				if (rowIndex == -1) {
					// New rows are appended with a 1-based order. With 3 existing items the new
					// record gets order 4.
					record.setOrder(items.size() + 1);
					items.add(record);
				} else {
					// Editing replaces the row in place. Order is 1-based, so editing row index 2
					// stores order 3. Removing and then inserting at the same index keeps the list
					// size and the position of every other row.
					record.setOrder(rowIndex + 1);
					items.remove(rowIndex);
					items.add(rowIndex, record);
				}
			} else {
				DisplayRecord record = new DisplayRecord();
				record.setEngDesc(txtEnDesc.getText());
				record.setThaiDesc(txtThDesc.getText());
				if (nonMarcFieldCombo.getSelectionIndex() != 0) {
					String recFieldName = getSelectedData(nonMarcFieldCombo);
					// The field record is looked up by record type and field name. The name comes
					// from the combo's data, so it is the record's RFName.
					record.setFieldId(SearchRecField.getInstance().getRecFieldRecord(recordType,
							recFieldName).getFieldId());
					record.setFieldName(recFieldName);
					record.setFieldType(SearchRecField.getInstance().getRecFieldRecord(recordType,
							recFieldName).getFieldType());
				}
				record.setIndex(getSelectedData(cmbSearchIndex));
				record.setRecordType(recordType);
				record.setDspShow(getSelectedData(displayTypeCombo));
				// Set order and add to list.
				if (rowIndex == -1) {
					record.setOrder(items.size() + 1);
					items.add(record);
				} else {
					record.setOrder(rowIndex + 1);
					items.remove(rowIndex);
					items.add(rowIndex, record);
				}
			}
		} else if (recordType == 'i') {
			DisplayRecord record = new DisplayRecord();
			record.setEngDesc(txtEnDesc.getText());
			record.setThaiDesc(txtThDesc.getText());
			if (nonMarcFieldCombo.getSelectionIndex() != 0) {
				String recFieldName = getSelectedData(nonMarcFieldCombo);
				record.setFieldId(SearchRecField.getInstance().getRecFieldRecord(recordType,
						recFieldName).getFieldId());
				record.setFieldName(recFieldName);
				record.setFieldType(SearchRecField.getInstance().getRecFieldRecord(recordType,
						recFieldName).getFieldType());
			}
			record.setIndex(getSelectedData(cmbSearchIndex));
			record.setRecordType(recordType);
			record.setDspShow(getSelectedData(displayTypeCombo));
			// Set order and add to list.
			if (rowIndex == -1) {
				record.setOrder(items.size() + 1);
				items.add(record);
			} else {
				record.setOrder(rowIndex + 1);
				items.remove(rowIndex);
				items.add(rowIndex, record);
			}
		}
		// This is the only place that reports a change. Closing the shell ends the event loop in
		// open().
		dataHasChanged = true;
		shell.close();
	} // this.addDisplayRecord()

	/**
	 * Add constant to a combo box.
	 * @param combo The combo box that this method fills in.
	 * @param desc The description of combo box.
	 * @param data The item's data of combo box.
	 */
	private void setComboConstant(Combo combo, String[] desc, String[] data) {
		// desc and data are parallel arrays, and data must be at least as long as desc. Data is
		// keyed by the visible label, so two equal labels share one data value, and the later one
		// wins.
		combo.setItems(desc);
		for (int i = 0; i < desc.length; i++)
			combo.setData(desc[i], data[i]);
		// Starts on the first entry, which the checks treat as not selected.
		combo.select(0);
	} // this.setComboConstant()

	/**
	 * Add object of MARC or Non MARC records in to a combo box.
	 * @param combo A combo box that you want to fill in.
	 * @param items The object of items. In this case it's MARC tag or Non MARC field.
	 */
	private void setComboMarcItem(Combo combo, Object[] items) {
		marcItems = items;
		String text = "";
		String data = "";
		// The placeholder goes in first, so index 0 is always "Field selection" or "Tag selection"
		// with data "". The checks treat index 0 as nothing selected. The array must hold at least
		// one element, because its first element decides which placeholder is added.
		if (marcItems[0].getClass().equals(RecFieldRecord.class)) {
			combo.add("Field selection");
			combo.setData("Field selection", "");
		} else if (marcItems[0].getClass().equals(RecMarcTagRecord.class)) {
			combo.add("Tag selection");
			combo.setData("Tag selection", "");
		}

		for (int i = 0; i < marcItems.length; i++) {
			if (marcItems[i].getClass().equals(RecFieldRecord.class)) { // Non MARC
				RecFieldRecord record = (RecFieldRecord) marcItems[i];
				text = record.getRFName() + " : ";
				// "th" shows the Thai description and "en" the English one. Any other language
				// replaces the whole label with "unidentified", but the data stays the field name.
				if (Config.getLanguage().equalsIgnoreCase("th"))
					text += record.getThaiDesc();
				else if (Config.getLanguage().equalsIgnoreCase("en"))
					text += record.getEngDesc();
				else
					text = "unidentified";
				data = record.getRFName();
			} else if (marcItems[0].getClass().equals(RecMarcTagRecord.class)) { // MARC
				RecMarcTagRecord record = (RecMarcTagRecord) marcItems[i];
				// MARC tags default to the English description, and only "th" switches to Thai.
				String tempDesc = record.getEngDesc();
				if (Config.getLanguage().equalsIgnoreCase("th"))
					tempDesc = record.getThaiDesc();
				text = record.getTag() + " : " + tempDesc;
				data = record.getTag();
			} else
				text = "unidentified";
			combo.add(text);
			combo.setData(text, data);
		}
		// The placeholder at index 0 is selected initially, so the user must pick an entry before
		// saving.
		combo.select(0);
	} // this.setComboMarcItem(Combo, Object[])

	/**
	 * Set combo's item to be selected (according to the match data).
	 * @param combo The combo box that you want to set selection.
	 * @param data The data used for finding the data selection.
	 */
	private void setSelection(Combo combo, Object data) {
		String[] text = combo.getItems();
		for (int i = 0; i < text.length; i++) {
			// Compares stored data with equals. If nothing matches, the combo keeps the selection
			// it got when it was filled, which is index 0.
			if (combo.getData(combo.getItem(i)).equals(data)) {
				combo.select(i);
				break;
			}
		}
	} // this.setSelection()

	/**
	 * Get a data selected at the combo box. 
	 * @param combo A combo box that you want to get data from its selected item.
	 * @return a data that selected item has match.
	 */
	private String getSelectedData(Combo combo) {
		// Looks up the data by the visible text. That text must have been registered with setData
		// when the combo was filled.
		return combo.getData(combo.getText()).toString();
	}

	/**
	 * Check the necessary information. Because the some information is important.
	 * @return the code that represents the error.
	 */
	private int checkLackInformation() {
		// Each missing item sets its own bit: 1 MARC tag, 2 non-MARC field, 4 subfield list, 8
		// display type, 16 English description, 32 Thai description. For example, empty English
		// and Thai descriptions give 16 | 32 = 48, and any nonzero result blocks saving.
		int lack = 0;
		// Index 0 of the display type combo counts as not selected, so the first entry of
		// descDisplayType serves as a placeholder.
		if (displayTypeCombo.getSelectionIndex() == 0)
			lack |= 1 << 3; // Display type not selected
		if (txtEnDesc.getText().equals(""))
			lack |= 1 << 4; // Missing English description.
		if (txtThDesc.getText().equals(""))
			lack |= 1 << 5; // Missing Thai description.
		if (recordType == 'b') {
			if (btnMarcTag.getSelection()) {
				if (cmbMarcTag.getSelectionIndex() == 0)
					lack |= 1; // MARC tag not selected.
				else if (!getSelectedData(cmbMarcTag).startsWith("00") && txtSubfieldList.getText().equals(""))
					lack |= 1 << 2; // Missing subfield list.
			} else if (btnNonMarc.getSelection()) {
				if (nonMarcFieldCombo.getSelectionIndex() == 0)
					lack |= 1 << 1; // Non MARC field not selected.
			}
		} else if (recordType == 'i') {
			if (btnNonMarc.getSelection())
				if (nonMarcFieldCombo.getSelectionIndex() == 0)
					lack |= 1 << 1; // Non MARC field not selected.
		}
		return lack;
	} // this.checkLackInformation()

	/**
	 * Show the message of errors about the lack of the necessary information.
	 * @param binaryLackInformation The code that indicates error.
	 * @return information about the message on the button was pressed.
	 */
	private int showLackInformation(int binaryLackInformation) {
		String title = OpacDisplayController.messages.getString("TITLE_MSG_ERROR");
		String message = OpacDisplayController.messages.getString("FILL_BLANK") + "\n";
		// Shift binds tighter than &, so each test keeps a single bit and compares it with that
		// bit's own value, such as 1 << 1 == 2.
		if ((binaryLackInformation & 1) == 1) // Checking MARC tag combo box is not selected.
			message += "\n- " + OpacDisplayController.messages.getString("FILL_TAG");
		if ((binaryLackInformation & 1 << 1) == 2) // Checking Non MARC field combo box is not selected.
			message += "\n- " + OpacDisplayController.messages.getString("FILL_FIELD");
		if ((binaryLackInformation & 1 << 2) == 4) // Checking subfield list text box is empty.
			message += "\n- " + OpacDisplayController.messages.getString("FILL_SUBFIELD");
		if ((binaryLackInformation & 1 << 3) == 8) // Checking is the display type not selected.
			message += "\n- " + OpacDisplayController.messages.getString("FILL_DISPLAY");
		if ((binaryLackInformation & 1 << 4) == 16) // Checking is the English desription text field empty.
			message += "\n- " + OpacDisplayController.messages.getString("FILL_ENDESC");
		if ((binaryLackInformation & 1 << 5) == 32) // Checking is the Thai desription text field empty.
			message += "\n- " + OpacDisplayController.messages.getString("FILL_THDESC");
		// Returns the code of the button the user pressed in the message box.
		return Messenger.showCustom(this.getParent(), SWT.OK | SWT.ICON_ERROR, title, message);
	} // this.showLackInformation(int)
}
