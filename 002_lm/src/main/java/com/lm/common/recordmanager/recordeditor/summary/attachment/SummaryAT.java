/*
 * An SWT panel that lists the records attached to the current record in a summary editor and
 * offers buttons to create, copy, move, delete, view, edit and print them. The user picks a record
 * type in the combo, which rebuilds the table and asks the shared SummaryData to reload. Its
 * refreshDone callback, registered in setSummaryData, copies the item list into
 * attachedItemRecords, and the virtual table fills its rows on demand from that list. Only the
 * item type ('i') builds columns or runs button actions. setSummaryData must be called before the
 * user changes the combo or clicks a button, because those handlers dereference summaryData.
 */
package com.lm.common.recordmanager.recordeditor.summary.attachment;

import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.generalsearch.util.recordfinder.RecordFinderDialog;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.misc.Messenger;
import com.lm.common.record.LMRecord;
import com.lm.common.record.MarcRecord;
import com.lm.common.recordmanager.recordeditor.lite.RELiteOperator;
import com.lm.common.recordmanager.recordeditor.summary.common.AttachmentOperator;
import com.lm.common.recordmanager.recordeditor.summary.common.BibItemOperator;
import com.lm.common.recordmanager.recordeditor.summary.common.data.SummaryData;
import com.lm.common.recordmanager.recordeditor.summary.common.dialog.AskCopyAttachedRecordMethodDialog;
import com.lm.common.recordmanager.recordeditor.summary.common.event.RefreshEvent;
import com.lm.common.recordmanager.recordeditor.summary.common.event.SummaryEvent;
import com.lm.common.recordmanager.recordeditor.summary.message.SummaryMessage;
import com.lm.common.report.ReportBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SummaryAT extends Composite {
	/**
	 * Supplies the label, column headings and dialog texts; button captions and combo entries are
	 * literals instead.
	 */
	private ResourceBundle messages = SummaryMessage.getInstance();

	private Label recordTypeLabel;
	private Combo recordTypeCombo;
	private Button newButton;
	private Button copyButton;
	private Button deleteButton;
	private Button viewButton;
	private Button editButton;
	private Button printButton;
	private Button moveButton;

	private Table table;

	/**
	 * Holds the char stored as combo data for the selected entry: ' ', 'i', 'h' or 'o'. Every
	 * button switch and the table builder act only on 'i'.
	 */
	private char currentRecordType;

	/**
	 * Marks the "Select Record Type" entry. While it is current, refreshTableColumn creates no
	 * table and refreshTableItem does nothing.
	 */
	private final static char nonSelectedRecordType = ' ';

	/**
	 * Stays null until setSummaryData runs. refreshButton checks for null, but the button and
	 * combo handlers do not.
	 */
	private SummaryData summaryData;

	/**
	 * Fired when a row is selected in item mode. It must be set through setItemSelectEvent before
	 * the user can click a row.
	 */
	private SummaryEvent itemSelectEvent;

	/**
	 * Backs the virtual table: row i of the table shows element i of this list. refreshTableItem
	 * clears and refills it, and TableSortColumn is also given this list.
	 */
	private ArrayList<LMRecord> attachedItemRecords = new ArrayList<LMRecord>();

	private TableSortColumn tableSortColumn;

	/**
	 * The SWT.SetData callback for the virtual table, called for each row when it first needs
	 * text. It reads the row's record by index and fills six columns, showing an empty string
	 * wherever a fixed or non-MARC field value is null.
	 */
	private Listener summaryTableListener = new Listener() {
		public void handleEvent(Event event) {
			TableItem item = (TableItem) event.item;
			int index = table.indexOf(item);
			LMRecord lmRecord = attachedItemRecords.get(index);
			// Arithmetic binds before string concatenation, so row index 2 gives "3" and not "21";
			// the first column is a 1-based position, not the record id.
			item.setText(0, index + 1 + "");
			item.setText(1, lmRecord.getRecordId() + "");

			item
					.setText(
							2,
							lmRecord.getFixedField().getValue("DUE_DATE") == null ? ""
									: lmRecord.getFixedField().getValue(
											"DUE_DATE"));
			item
					.setText(
							3,
							lmRecord.getFixedField().getValue("LOCID") == null ? ""
									: lmRecord.getFixedField().getValue("LOCID"));
			item
					.setText(
							4,
							lmRecord.getFixedField().getValue(
									"ITEM_STATUS") == null ? "" : lmRecord
									.getFixedField().getValue("ITEM_STATUS"));
			item
					.setText(
							5,
							lmRecord.getVarNonMARCField().getValue("BARCODE") == null ? ""
									: lmRecord.getVarNonMARCField().getValue(
											"BARCODE"));
		}
	};

	/**
	 * Call order matters: widgets must exist before listeners are attached.
	 * initialAttachRecordCombo sets currentRecordType to ' ', so refreshTableColumn builds no
	 * table at construction.
	 */
	public SummaryAT(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		setBackground(Config.getTheme().getBgBase());

		createContents();
		addListener();
		initialAttachRecordCombo();
		refreshTableColumn();
	}

	/**
	 * Places the label and combo at the top left and a row of buttons at the top right. The
	 * buttons are chained right to left from Delete through View, Edit, Print, Move and Copy to
	 * New, each 70 pixels wide with a 5 pixel gap, so moving one button shifts every button to its
	 * left.
	 */
	private void createContents() {
		recordTypeLabel = new Label(this, SWT.RIGHT);
		recordTypeLabel.setBackground(Config.getTheme().getBgBase());
		FormData formDataRecordTypeLabel = new FormData();
		formDataRecordTypeLabel.bottom = new FormAttachment(0, 29);
		formDataRecordTypeLabel.top = new FormAttachment(0, 7);
		formDataRecordTypeLabel.right = new FormAttachment(0, 95);
		formDataRecordTypeLabel.left = new FormAttachment(0, 5);
		recordTypeLabel.setLayoutData(formDataRecordTypeLabel);
		recordTypeLabel.setFont(Config.getTheme().getFontText());
		recordTypeLabel.setBackground(Config.getTheme().getBgBase());
		recordTypeLabel.setText(messages.getString("TextRecordType"));

		recordTypeCombo = new Combo(this, SWT.READ_ONLY);
		FormData formDataRecordTypeCombo = new FormData();
		formDataRecordTypeCombo.bottom = new FormAttachment(0, 29);
		formDataRecordTypeCombo.top = new FormAttachment(0, 5);
		formDataRecordTypeCombo.right = new FormAttachment(recordTypeLabel,
				170, SWT.RIGHT);
		formDataRecordTypeCombo.left = new FormAttachment(recordTypeLabel, 5,
				SWT.RIGHT);

		recordTypeCombo.setLayoutData(formDataRecordTypeCombo);
		recordTypeCombo.setFont(Config.getTheme().getFontText());
		recordTypeCombo.setBackground(Config.getTheme().getBgTable());
		recordTypeCombo.setVisibleItemCount(20);

		deleteButton = new Button(this, SWT.FLAT);
		FormData formDataDeleteButton = new FormData();
		formDataDeleteButton.bottom = new FormAttachment(0, 29);
		formDataDeleteButton.top = new FormAttachment(0, 5);
		formDataDeleteButton.right = new FormAttachment(100, -5);
		formDataDeleteButton.left = new FormAttachment(100, -75);
		deleteButton.setLayoutData(formDataDeleteButton);
		deleteButton.setFont(Config.getTheme().getFontBold());
		// The ampersand marks the following letter as the keyboard mnemonic; the same holds for
		// every button caption.
		deleteButton.setText("De&lete");

		viewButton = new Button(this, SWT.FLAT);
		FormData formDataViewButton = new FormData();
		formDataViewButton.bottom = new FormAttachment(0, 29);
		formDataViewButton.top = new FormAttachment(0, 5);
		formDataViewButton.right = new FormAttachment(deleteButton, -5,
				SWT.LEFT);
		formDataViewButton.left = new FormAttachment(deleteButton, -75,
				SWT.LEFT);
		viewButton.setLayoutData(formDataViewButton);
		viewButton.setFont(Config.getTheme().getFontBold());
		viewButton.setText("&View");

		editButton = new Button(this, SWT.FLAT);
		FormData formDataEditButton = new FormData();
		formDataEditButton.bottom = new FormAttachment(0, 29);
		formDataEditButton.top = new FormAttachment(0, 5);
		formDataEditButton.right = new FormAttachment(viewButton, -5, SWT.LEFT);
		formDataEditButton.left = new FormAttachment(viewButton, -75, SWT.LEFT);
		editButton.setLayoutData(formDataEditButton);
		editButton.setFont(Config.getTheme().getFontBold());
		editButton.setText("Ed&it");

		printButton = new Button(this, SWT.FLAT);
		FormData formDataPrintButton = new FormData();
		// Print takes its vertical position from Edit's bottom edge, giving the same 24 pixel
		// height (29 - 5) as the buttons placed with fixed offsets.
		formDataPrintButton.top = new FormAttachment(editButton, -24,
				SWT.BOTTOM);
		formDataPrintButton.bottom = new FormAttachment(editButton, 0,
				SWT.BOTTOM);
		formDataPrintButton.left = new FormAttachment(editButton, -75, SWT.LEFT);
		formDataPrintButton.right = new FormAttachment(editButton, -5, SWT.LEFT);
		printButton.setLayoutData(formDataPrintButton);
		printButton.setFont(Config.getTheme().getFontBold());
		printButton.setText("Prin&t");

		moveButton = new Button(this, SWT.FLAT);
		FormData formDataMoveButton = new FormData();
		formDataMoveButton.bottom = new FormAttachment(0, 29);
		formDataMoveButton.top = new FormAttachment(0, 5);
		formDataMoveButton.right = new FormAttachment(printButton, -5, SWT.LEFT);
		formDataMoveButton.left = new FormAttachment(printButton, -75, SWT.LEFT);
		moveButton.setLayoutData(formDataMoveButton);
		moveButton.setFont(Config.getTheme().getFontBold());
		moveButton.setText("M&ove");

		copyButton = new Button(this, SWT.FLAT);
		FormData formDataCopyButton = new FormData();
		formDataCopyButton.bottom = new FormAttachment(0, 29);
		formDataCopyButton.top = new FormAttachment(0, 5);
		formDataCopyButton.right = new FormAttachment(moveButton, -5, SWT.LEFT);
		formDataCopyButton.left = new FormAttachment(moveButton, -75, SWT.LEFT);
		copyButton.setLayoutData(formDataCopyButton);
		copyButton.setFont(Config.getTheme().getFontBold());
		copyButton.setText("Cop&y");

		newButton = new Button(this, SWT.FLAT);
		FormData formDataNewButton = new FormData();
		formDataNewButton.bottom = new FormAttachment(0, 29);
		formDataNewButton.top = new FormAttachment(0, 5);
		formDataNewButton.right = new FormAttachment(copyButton, -5, SWT.LEFT);
		formDataNewButton.left = new FormAttachment(copyButton, -75, SWT.LEFT);
		newButton.setLayoutData(formDataNewButton);
		newButton.setFont(Config.getTheme().getFontBold());
		newButton.setText("Ne&w");
	}

	/**
	 * The default entry is always added. Each other type is added only when the session holds at
	 * least one of its three permission codes; the item codes are the same ones refreshButton
	 * checks for View, Edit and Delete.
	 */
	private void initialAttachRecordCombo() {
		String defalut = "Select Record Type";
		String item = "Item";
		String holding = "Holding";
		String order = "Order";

		recordTypeCombo.add(defalut);

		if (LmSession.hasPermission(111) || LmSession.hasPermission(112)
				|| LmSession.hasPermission(113)) {
			recordTypeCombo.add(item);
		}
		if (LmSession.hasPermission(121) || LmSession.hasPermission(122)
				|| LmSession.hasPermission(123)) {
			recordTypeCombo.add(holding);
		}
		if (LmSession.hasPermission(116) || LmSession.hasPermission(117)
				|| LmSession.hasPermission(118)) {
			recordTypeCombo.add(order);
		}

		// Data is keyed by display text and set for all four labels, even those not added. Lookup
		// by getText therefore works for whichever entries are shown.
		recordTypeCombo.setData(defalut, new Character(nonSelectedRecordType));
		recordTypeCombo
				.setData(item, new Character('i'));
		recordTypeCombo.setData(holding, new Character(
				'h'));
		recordTypeCombo.setData(order, new Character(
				'o'));

		// Selecting index 0 picks the default entry, so the panel starts with type ' ' and no
		// table.
		recordTypeCombo.select(0);
		currentRecordType = ((Character) recordTypeCombo
				.getData(recordTypeCombo.getText())).charValue();
	}

	private void addListener() {
		// On a type change, the columns are rebuilt before refreshItems. The refreshDone callback
		// then refills the new table and resets the buttons.
		recordTypeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				currentRecordType = ((Character) recordTypeCombo
						.getData(recordTypeCombo.getText())).charValue();
				refreshTableColumn();
				summaryData.refreshItems();
			}
		});

		newButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only item records can be created here; any other type makes the button a no-op.
				switch (currentRecordType) {

				case 'i':
					RELiteOperator dlg = new RELiteOperator(getShell());
					// The new record is created as an attachment of the record open in the summary
					// editor, identified by its id.
					dlg.newAttachedRecord(currentRecordType, summaryData
							.getReContext().getCurrentRecord().getRecordId());

					summaryData.refreshItems();
					break;
				default:
					break;
				}
			}
		});

		copyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				switch (currentRecordType) {
				case 'i':
					// Needs a selected row, because getSelectionRecord returns null without one.
					// refreshButton enables Copy only when the selection index is above -1.
					AskCopyAttachedRecordMethodDialog dlg = new AskCopyAttachedRecordMethodDialog(
							getShell(), 4, summaryData.getReContext()
									.getCurrentRecord().getRecordId(),
							currentRecordType, getSelectionRecord()
									.getRecordId());

					dlg.open();
					summaryData.refreshItems();
					break;

				default:
					break;
				}
			}
		});

		moveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				switch (currentRecordType) {
				case 'i':
					moveAttachmentItem();
					break;
				default:
					break;
				}
			}
		});

		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				switch (currentRecordType) {
				// Passing true makes deleteAttachmentItem ask for confirmation and refresh the
				// list itself on success.
				case 'i':
					int bibid = summaryData.getReContext().getCurrentRecord()
							.getRecordId();
					int itemid = getSelectionRecord().getRecordId();
					deleteAttachmentItem(bibid, itemid, true);
					break;
				default:
					break;
				}
			}

		});

		viewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				switch (currentRecordType) {
				case 'i':
					// Passes the ids of all rows, in the list's current order, together with the
					// selected row's position, so the lite editor receives the whole result set
					// rather than a single id.
					RecordIdList recordIdList = new RecordIdList();
					for (int i = 0; i < attachedItemRecords.size(); i++) {
						recordIdList
								.addRecordId(attachedItemRecords
										.get(i).getRecordId());
					}
					recordIdList.setCurrentRowIndexFromSearchResult(table
							.getSelectionIndex());

					RELiteOperator dlg = new RELiteOperator(getShell());
					dlg.viewRecord(currentRecordType, getSelectionRecord()
							.getRecordId(), recordIdList);

					summaryData.refreshItems();
					break;
				default:
					break;
				}
			}

		});

		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				switch (currentRecordType) {
				case 'i':
					RecordIdList recordIdList = new RecordIdList();
					for (int i = 0; i < attachedItemRecords.size(); i++) {
						recordIdList
								.addRecordId(attachedItemRecords
										.get(i).getRecordId());
					}
					recordIdList.setCurrentRowIndexFromSearchResult(table
							.getSelectionIndex());

					RELiteOperator dlg = new RELiteOperator(getShell());
					dlg.editRecord(currentRecordType, getSelectionRecord()
							.getRecordId(), recordIdList);
					summaryData.refreshItems();
					break;
				default:
					break;
				}
			}

		});

		printButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				switch (currentRecordType) {
				case 'i':
					// The report template gets the current record's id as a parameter, and the
					// report is generated from the table's contents.
					ReportBuilder rptBuilder = new ReportBuilder();
					rptBuilder
							.setJasperFile("./reporttemplate/common/SummaryAttachItemList.jrxml");
					rptBuilder.setTemplateParam("RecordId", summaryData
							.getReContext().getCurrentRecord().getRecordId()
							+ "");
					rptBuilder.generateJPReport(table);
					// The report dialog is opened on a new top-level Shell, not on this panel's
					// shell.
					rptBuilder.showReportDlg(new Shell());
					break;
				}

			}
		});
	}

	/**
	 * Columns differ by record type, so the old table is disposed and a new one built instead of
	 * reusing it. For type ' ' no table remains afterwards, and table then refers to a disposed
	 * widget.
	 */
	private void refreshTableColumn() {
		if (table != null && !table.isDisposed()) {
			table.dispose();
		}

		if (currentRecordType != nonSelectedRecordType) {
			// SWT.VIRTUAL makes rows lazy, so the SetData listener provides their text only when
			// they are displayed.
			table = new Table(this, SWT.VIRTUAL | SWT.BORDER
					| SWT.FULL_SELECTION);
			FormData formDataTable = new FormData();
			formDataTable.bottom = new FormAttachment(100, -5);
			formDataTable.top = new FormAttachment(0, 34);
			formDataTable.right = new FormAttachment(100, -5);
			formDataTable.left = new FormAttachment(0, 5);
			table.setLayoutData(formDataTable);
			table.setForeground(Config.getTheme().getColorTextNorm());

			table.setBackground(Config.getTheme().getBgTable());

			table.setFont(Config.getTheme().getFontText());
			table.setLinesVisible(true);
			table.setHeaderVisible(true);

			table.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					refreshButton();
					// Selection always updates the buttons but fires itemSelectEvent only in item
					// mode.
					if (currentRecordType == 'i')
						itemSelectEvent.behavior();
				}
			});

			switch (currentRecordType) {
			case 'i':
				TableColumn recordOrderColumn = new TableColumn(table, SWT.NONE);
				recordOrderColumn.setWidth(50);
				recordOrderColumn.setText(messages
						.getString("TableColumnRecordOrder"));
				TableColumn recordIDColumn = new TableColumn(table, SWT.NONE);
				recordIDColumn.setWidth(120);
				recordIDColumn.setText(messages.getString("TableColumnRecordID"));
				TableColumn dueDateColumn = new TableColumn(table, SWT.NONE);
				dueDateColumn.setWidth(120);
				dueDateColumn.setText(messages.getString("TableColumnDueDate"));
				TableColumn locationColumn = new TableColumn(table, SWT.NONE);
				locationColumn.setWidth(100);
				locationColumn.setText(messages.getString("TableColumnLocation"));
				TableColumn statusColumn = new TableColumn(table, SWT.NONE);
				statusColumn.setWidth(100);
				statusColumn.setText(messages.getString("TableColumnStatus"));
				TableColumn barcodeColumn = new TableColumn(table, SWT.NONE);
				barcodeColumn.setWidth(200);
				barcodeColumn.setText(messages.getString("TableColumnBarcode"));

				table.addListener(SWT.SetData, summaryTableListener);

				// Sorting is wired to the order column, and the order and ID columns are
				// registered through setColumnDigit.
				tableSortColumn = TableSortColumn.prepareSortTable(table,
						recordOrderColumn, attachedItemRecords);
				tableSortColumn.setColumnDigit(recordOrderColumn);
				tableSortColumn.setColumnDigit(recordIDColumn);

				break;
			}

			// The table is created after the composite was laid out, so layout() is needed for its
			// FormData to take effect.
			layout();
			table.redraw();
		}
	}

	/**
	 * Runs from the refreshDone callback. The type check also guards against using a table that
	 * was never built for type ' '.
	 */
	private void refreshTableItem() {
		if (currentRecordType != nonSelectedRecordType) {
			this.getShell().setCursor(
					Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));

			// Resetting the count to zero before the list is cleared drops the existing virtual
			// rows. SetData then requests every row again against the new list contents.
			table.setItemCount(0);
			attachedItemRecords.clear();
			switch (currentRecordType) {
			case 'i':
				attachedItemRecords.addAll(summaryData.getItemList());
				// The item count must equal the list size, because the SetData listener indexes
				// the list directly by row index.
				table.setItemCount(attachedItemRecords.size());
				tableSortColumn.sortDefault();
				break;
			}

			this.getShell().setCursor(
					Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
		}
	}

	/**
	 * Disables every button first and then re-enables by permission, so any type other than 'i', a
	 * null summaryData, or a status other than 1 leaves all seven disabled.
	 */
	private void refreshButton() {
		newButton.setEnabled(false);
		copyButton.setEnabled(false);
		deleteButton.setEnabled(false);
		viewButton.setEnabled(false);
		editButton.setEnabled(false);
		printButton.setEnabled(false);
		moveButton.setEnabled(false);

		switch (currentRecordType) {
		case 'i':
			if (summaryData == null || summaryData.getStatus() != 1)
				break;

			if (LmSession.hasPermission(110)) {
				newButton.setEnabled(true);
			}

			// Print needs no selection but needs at least one row. New needs neither.
			if (LmSession.hasPermission(205)
					&& table.getItemCount() > 0)
				printButton.setEnabled(true);

			// The five row actions are enabled only while a row is selected, each behind its own
			// permission code.
			if (table.getSelectionIndex() > -1) {
				if (LmSession.hasPermission(202))
					copyButton.setEnabled(true);

				if (LmSession.hasPermission(111))
					viewButton.setEnabled(true);
				if (LmSession.hasPermission(112))
					editButton.setEnabled(true);
				if (LmSession.hasPermission(203))
					moveButton.setEnabled(true);
				if (LmSession.hasPermission(113))
					deleteButton.setEnabled(true);
			}
			break;
		}
	}

	/**
	 * Stores the data source and subscribes to its refresh notification. Each later refreshItems
	 * call re-fills the table and re-evaluates the buttons through this callback.
	 */
	public void setSummaryData(SummaryData data) {
		summaryData = data;

		summaryData.addRefreshItemListener(new RefreshEvent() {
			public void refreshDone() {
				refreshTableItem();
				refreshButton();
			}
		});
	}

	/**
	 * Returns null when no table exists (type ' '), when it has been disposed, or when no row is
	 * selected.
	 */
	public LMRecord getSelectionRecord() {
		if (table != null && !table.isDisposed()
				&& table.getSelectionIndex() > -1)
			return attachedItemRecords.get(table.getSelectionIndex());
		return null;
	}

	/**
	 * A yes to the first question sets isKeep, which is passed to
	 * AttachmentOperator.moveAttachmentItem with the target bib, the current record and the
	 * selected item. The finder dialog then lets the user pick a 'b' record as the target.
	 */
	public void moveAttachmentItem() {
		boolean isKeep = false;
		if (Messenger.ask(getShell(), messages.getString("TitleMoveAttachment"), messages.getString("MSGMoveAttachment_1")
				+ " " + getSelectionRecord().getRecordId() + messages.getString("MSGMoveAttachment_2") + " "
				+ summaryData.getReContext().getCurrentRecord().getRecordId() + messages.getString("MSGMoveAttachment_3")) == SWT.YES) {
			
			isKeep = true;
		}

		// The finder is opened on a new Shell with its own search configuration file and
		// restricted to record type 'b'.
		RecordFinderDialog dlg = new RecordFinderDialog(new Shell(), SWT.NONE,
				'b', "com/lm/common/recordmanager/recordeditor/summary/gs_config.xml");
		dlg.setRecordType('b');

		int targetBibId = dlg.open();
		// -1 means the finder dialog was cancelled
		if (targetBibId == -1){
			Logger.getLogger(this.getClass()).info("cancel operation");
			return;
		}else{
			Logger.getLogger(this.getClass()).info("move to bibID = "+targetBibId);
		}

		try {
			int status = AttachmentOperator.moveAttachmentItem(targetBibId,
					summaryData.getReContext().getCurrentRecord().getRecordId(),
					getSelectionRecord().getRecordId(), isKeep);
			
			// Status 1 commits. Status 0 only shows the duplicate-attachment notice, with neither
			// commit nor rollback. Any other value rolls back and warns.
			if(status == 1){
				// commit
				DbConfig.getInstance().commit();
			}else if(status == 0){
				Messenger.info(getShell(), messages.getString("MSGWarning"), messages.getString("MSGAttachmentDup"));
			}else{
				DbConfig.getInstance().rollback();
				Messenger.warn(getShell(), messages.getString("MSGWarning"), messages.getString("MSGError"));				
			}
		}catch (SQLException e) {
			String msg = messages.getString("MSGErrorSQL");
			Logger.getLogger(SummaryAT.class).error(msg, e);
			Messenger.error(getShell(), msg);
		}

		// Reached after every outcome except cancel, including an SQLException, so the list always
		// reflects the database after an attempt.
		summaryData.refreshItems();
	}

	/**
	 * @return 0 when the item was only detached from this bib, -1 otherwise
	 */
	public int deleteAttachmentItem(int bibid, int itemid,
			boolean withMessager) {

		try {
			// The bibs the item is attached to decide the path. With exactly one, the item is
			// deleted and success returns -1. With several, it is detached from bibid only and
			// success returns 0. withMessager false skips both questions and the refresh,
			// answering yes by default.
			List bibsOfItem = BibItemOperator.getBib(itemid);
			if (bibsOfItem.size() == 1) {
				int answer = SWT.YES; // default for batch
				if (withMessager)
					answer = Messenger
							.ask(getShell(), messages
									.getString("TitleDeleteAttachment"),
									messages
											.getString("MSGDeleteAttachment_1")
											+ " "
											+ itemid
											+ messages
													.getString("MSGDeleteAttachment_2"));

				if (answer == SWT.YES) {
					// With a single owning bib, the reserve check uses that bib's id from the
					// lookup, not the bibid argument.
					if (hasNoReserved(itemid, ((MarcRecord) bibsOfItem.get(0))
							.getRecordId())) {
						int status = AttachmentOperator.deleteAttachmentItem(
								bibid, itemid);
						if (status == 1) {
							// commit the query
							DbConfig.getInstance().commit();
							if (withMessager)
								summaryData.refreshItems();
							return -1;
						} else {
							DbConfig.getInstance().rollback();
							// Rolls back, then throws so the generic catch below shows MSGError
							// and returns -1; a failed reserve check takes the same route.
							throw new Exception("error deleteAttachmentItem");
						}
					}else{
						throw new Exception("error deleteAttachmentItem");	
					}
				} else
					return -1;
			} else {
				// Lists the other owning bibs for the message, each prefixed with "b" and followed
				// by a space. Bibs 10 and 20 with bibid 10 give "b20 ".
				StringBuffer bibIDs = new StringBuffer();
				for (Iterator iterator = bibsOfItem.iterator(); iterator
						.hasNext();) {
					LMRecord bibOfItem = (LMRecord) iterator.next();
					if (bibid != bibOfItem.getRecordId()) {
						bibIDs.append("b" + bibOfItem.getRecordId() + " ");
					}
				}
				int answer = SWT.YES; // default for batch
				if (withMessager)
					answer = Messenger
							.ask(getShell(), messages
									.getString("TitleDeleteAttachment"),
									messages
											.getString("MSGDetachAttachment_1")
											+ " "
											+ itemid
											+ messages
													.getString("MSGDetachAttachment_2")
											+ " "
											+ "\n"
											+ messages
													.getString("MSGDetachAttachment_3")
											+ " "
											+ bibIDs.toString()
											+ messages
													.getString("MSGDetachAttachment_4"));

				if (answer == SWT.YES) {
					// On the detach path the reserve check uses the bibid argument, the bib the
					// item is being detached from.
					if (hasNoReserved(itemid, bibid)) {
						int status = AttachmentOperator.deleteAttachmentItem(
								bibid, itemid);
						if (status == 1) {
							// commit the query
							DbConfig.getInstance().commit();
							if (withMessager)
								summaryData.refreshItems();
							return 0;
						} else {
							DbConfig.getInstance().rollback();
							throw new Exception("error deleteAttachmentItem");
						}
					}else{
						throw new Exception("error deleteAttachmentItem");
					}
				}
				else
					return -1;
			}
		} catch (SQLException e) {
			String msg = messages.getString("MSGErrorSQL");
			Logger.getLogger(SummaryAT.class).error(msg, e);
			Messenger.error(getShell(), msg);
			return -1;
		}catch (Exception e) {
			String msg = messages.getString("MSGError");
			Logger.getLogger(SummaryAT.class).error(msg, e);
			Messenger.error(getShell(), msg);
			return -1;
		}

	}
	
	/* 
	 * Checks that the item has no open reserves before deletion
	 */
	private boolean hasNoReserved(int itemid, int bibid){
		// Starts false, so an empty result set or an SQLException both report reserves and block
		// the deletion.
		boolean result = false;
		// Counts reserve entries for this bib and item pair whose NUM_QUEUE is above zero. The
		// table is qualified with the configured schema.
		String sql = "SELECT COUNT(RENTRYID) FROM "
				+ Config.getSchema() + ".RESERVEDENTRY WHERE "
				+ "BIBID = " + bibid + " AND ITEMID = "
				+ itemid + " AND NUM_QUEUE > 0";
		ResultSet rs=null;
		DbParam db = DbConfig.getInstance();
		try {
			rs = db.retrieveResultSet(sql);
			if (rs.next()) {				
				int reserve_count = rs.getInt(1);
				// Only a count of exactly 0 means there are no reserves.
				if (reserve_count == 0)
					result = true;
			}
		} catch (SQLException e) {
			Logger.getLogger(SummaryAT.class).error(
					"Error in retreive reserveentry count.");
			// The early return still runs the finally block, so the statement is released on the
			// error path too.
			return result;
		} finally {
			db.releaseStatement(rs);
		}
		
		return result;
	}

	/**
	 * Must be called before any row can be selected in item mode, since the table's selection
	 * handler calls behavior() on this value.
	 */
	public void setItemSelectEvent(SummaryEvent itemSelectEvent) {
		this.itemSelectEvent = itemSelectEvent;
	}
}
