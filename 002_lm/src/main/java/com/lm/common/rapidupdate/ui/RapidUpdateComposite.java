/*
 * Provides an SWT panel for bulk-editing many database records at once. The user picks a record
 * type, finds records with the embedded general search, and lists field/value commands in a
 * checkable table. Preview and Update do not act at once: each stores which action is pending and
 * starts a search, and the search listener then rebuilds the record list and runs the pending
 * action. Preview reads the current value of each checked field for every found record. Update
 * writes the checked values record by record, skipping locked records and committing each record
 * on its own, then appends the outcome to a history tree with success and fail counts.
 */
package com.lm.common.rapidupdate.ui;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.generalsearch.IGeneralSearch;
import com.lm.common.generalsearch.impl.GeneralSearch;
import com.lm.common.generalsearch.impl.event.SearchListenerAdapter;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.RecordType;
import com.lm.common.misc.dialog.fieldselectdialog.FieldSelectDialog;
import com.lm.common.rapidupdate.data.CommandTableItemArrayList;
import com.lm.common.rapidupdate.data.RapidUpdateRecord;
import com.lm.common.recordmanager.lock.RecordLockOperator;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Holds the widgets plus the state shared by the handlers: the current record type, the table and
 * key column that type maps to, the records from the latest search, and all records updated since
 * history was last cleared.
 */
public class RapidUpdateComposite extends Composite {
	/**
	 * Pending-action codes stored in generalSearchState; 0 means no action waits on the next
	 * search result.
	 */
	private static final int ACTION_PREVIEW = 1;
	private static final int ACTION_UPDATE = 2; 

	protected Shell shell;
	protected Composite generalSearchComposite;
	protected IGeneralSearch generalSearch ;
	protected ResourceBundle messages;

	private Label recoreTypeLabel;
	private CCombo rectypecombo;
	private Button previewButton;
	public Button closeButton;

	private Group commandGroup;
	private Table tableCommand;
	private Button addButton;
	private Button removeButton;
	private Button clearAllCommandsButton;

	private Group historyGroup;
	private Tree tableHist;
	private Button clearHistoryButton;
	private Label successfulLabel;
	private Label failLabel;

	private CommandTableItemArrayList commandTableItemArrayList;
	private Button updateButton;

	/**
	 * Rebuilt from scratch on every finished search, so preview and update always work on fresh
	 * record objects from the latest search.
	 */
	private ArrayList<RapidUpdateRecord> records = new ArrayList<RapidUpdateRecord>();
	/**
	 * Grows by the whole record list after each update and is emptied only by Clear History; the
	 * history tree is redrawn from it in full.
	 */
	private ArrayList<RapidUpdateRecord> historyRecords = new ArrayList<RapidUpdateRecord>();

	/**
	 * Kept in step with the combo; updateRecordTypeRelation turns it into databaseTable and
	 * databasePrimaryKey, which every SQL statement here uses.
	 */
	private char currentRecordType; 
	private String databaseTable = "BIBBASE";
	private String databasePrimaryKey = "BIBID"; 
	public String status = "";

	/**
	 * Set by Preview or Update just before a search and read, then reset, by the searchDone
	 * listener.
	 */
	private int generalSearchState = 0;

	/**
	 * The order of steps matters: messages must be loaded before createContents reads labels from
	 * it, the search is created only after createContents has made its host composite, and
	 * addListener runs last because it registers on generalSearch.
	 */
	public RapidUpdateComposite(Composite parent, char[] availableRecordType, String generalSearchConfigPath) {
		super(parent, SWT.NONE);
		// The bundle follows the configured language and country; every getString key used below
		// must exist in it or the lookup throws.
		messages = ResourceBundle.getBundle("com.lm.common.rapidupdate.message.MessagesBundle", new Locale(Config.getLanguage(),Config.getCountry()));

		this.shell = parent.getShell();

		this.setBackground(Config.getTheme().getBgBase());
		this.setLayout(new FormLayout());
		createContents(availableRecordType);
		generalSearch = GeneralSearch.createGeneralSearch(generalSearchComposite, SWT.NULL, generalSearchConfigPath) ;
		// the search looks for records of the type the combo starts with, as after a change of type
		generalSearch.changeRecordType(currentRecordType);

		addListener(); 

	}

	/**
	 * Only delegates to SWT's dispose; the child widgets are disposed along with this composite.
	 */
	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Empty override of SWT's subclass check, so this Composite subclass can be created.
	 */
	protected void checkSubclass() {
	}

	/**
	 * Builds every widget and attaches it with FormLayout; most rows are placed by pixel offsets
	 * from the widget above them or from the panel edges. availableRecordType must hold at least
	 * one type, since the first entry is read back at once as the current type.
	 */
	protected void createContents(char[] availableRecordType) {

		recoreTypeLabel = new Label(this, SWT.NONE);
		FormData formDataRecoreTypeLabel = new FormData();
		formDataRecoreTypeLabel.top = new FormAttachment(0,12);
		formDataRecoreTypeLabel.bottom = new FormAttachment(0,32);
		formDataRecoreTypeLabel.left = new FormAttachment(0,10);
		recoreTypeLabel.setLayoutData(formDataRecoreTypeLabel);
		recoreTypeLabel.setFont(Config.getTheme().getFontText());
		recoreTypeLabel.setBackground(Config.getTheme().getBgBase());
		recoreTypeLabel.setText(messages.getString("Recordtype"));

		rectypecombo = new CCombo(this,SWT.BORDER | SWT.READ_ONLY);
		FormData formDataRectypecombo = new FormData();
		formDataRectypecombo.top = new FormAttachment(0,10);
		formDataRectypecombo.bottom = new FormAttachment(0,34);
		formDataRectypecombo.left = new FormAttachment(recoreTypeLabel,10,SWT.RIGHT);
		formDataRectypecombo.right = new FormAttachment(100,-5);
		rectypecombo.setLayoutData(formDataRectypecombo);
		// Each combo entry shows the type's description, and setData keys the type character by
		// that same text, so getData(getText()) turns the visible selection back into a type. Two
		// types with the same description would share one key and the later type would win.
		for (int i = 0 ; i < availableRecordType.length ; i ++) {
			String desc = RecordType.getDescription(availableRecordType[i]);
			rectypecombo.add(desc);
			rectypecombo.setData(desc, availableRecordType[i]);
		}
		rectypecombo.setForeground(Config.getTheme().getColorTextNorm());
		rectypecombo.setBackground(Config.getTheme().getBgText());
		rectypecombo.select(0);
		rectypecombo.setFont(Config.getTheme().getFontText());
		rectypecombo.setVisibleItemCount(20);
		// The combo starts on its first entry, so the current type and the table/key pair begin as
		// that type's.
		currentRecordType = (Character)(rectypecombo.getData(rectypecombo.getText())) ;
		updateRecordTypeRelation();

		// Filled later by GeneralSearch.createGeneralSearch; FillLayout lets the search widget
		// take the full 40-pixel-high strip below the record-type row.
		generalSearchComposite = new Composite(this, SWT.NONE); 
		generalSearchComposite.setLayout(new FillLayout()); 
		generalSearchComposite.setForeground(Config.getTheme().getColorTextNorm());
		generalSearchComposite.setBackground(Config.getTheme().getBgText());
		generalSearchComposite.setFont(Config.getTheme().getFontText());
		FormData formDataGeneralSearchComposite = new FormData();
		formDataGeneralSearchComposite.top = new FormAttachment(recoreTypeLabel, 5, SWT.BOTTOM);
		formDataGeneralSearchComposite.bottom = new FormAttachment(recoreTypeLabel, 45, SWT.BOTTOM);
		formDataGeneralSearchComposite.left = new FormAttachment(0,5);
		formDataGeneralSearchComposite.right = new FormAttachment(100,-5);
		generalSearchComposite.setLayoutData(formDataGeneralSearchComposite);

		// Fixed at 235 pixels below the search strip; the history group takes whatever height is
		// left above the bottom button row.
		commandGroup = new Group(this, SWT.NONE);
		FormData formDataCommandGroup = new FormData();
		formDataCommandGroup.top = new FormAttachment(generalSearchComposite, 5, SWT.BOTTOM);
		formDataCommandGroup.bottom = new FormAttachment(generalSearchComposite, 240, SWT.BOTTOM);
		formDataCommandGroup.left = new FormAttachment(0,5);
		formDataCommandGroup.right = new FormAttachment(100,-5);
		commandGroup.setLayoutData(formDataCommandGroup);
		commandGroup.setText(messages.getString("Command"));
		commandGroup.setFont(Config.getTheme().getFontText());
		commandGroup.setBackground(Config.getTheme().getBgBase());
		commandGroup.setLayout(new FormLayout()); 

		// SWT.CHECK gives each command row a check box; only checked rows go into preview and
		// update.
		tableCommand = new Table(commandGroup, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		FormData formDataTableCommand = new FormData();
		formDataTableCommand.top = new FormAttachment(0, 5);
		formDataTableCommand.bottom = new FormAttachment(0, 180);
		formDataTableCommand.left = new FormAttachment(0,5);
		formDataTableCommand.right = new FormAttachment(100,-5);
		tableCommand.setLayoutData(formDataTableCommand);
		tableCommand.setForeground(Config.getTheme().getColorTextNorm());
		tableCommand.setBackground(Config.getTheme().getBgTable());
		tableCommand.setFont(Config.getTheme().getFontText());
		tableCommand.setLinesVisible(true);
		tableCommand.setHeaderVisible(true);

		TableColumn fieldTableColumn = new TableColumn(tableCommand, SWT.NONE);
		fieldTableColumn.setWidth(172);
		fieldTableColumn.setText(messages.getString("FieldColumn"));

		TableColumn fieldValueTableColumn = new TableColumn(tableCommand, SWT.NONE);
		fieldValueTableColumn.setWidth(134);
		fieldValueTableColumn.setText(messages.getString("fieldValueColumn"));

		TableColumn valueDescriptionTableColumn = new TableColumn(tableCommand, SWT.NONE);
		valueDescriptionTableColumn.setWidth(450);
		valueDescriptionTableColumn.setText(messages.getString("descriptionColumn"));

		// Blank-titled fourth column, presumably filled by CommandTableItemArrayList.
		TableColumn hideColumn = new TableColumn(tableCommand, SWT.NONE);
		hideColumn.setWidth(82);
		hideColumn.setText("");

		// Keeps the command data in step with the rows of tableCommand; rows are added and removed
		// through it, not directly on the table.
		commandTableItemArrayList = new CommandTableItemArrayList(tableCommand, SWT.NONE) ;

		addButton = new Button(commandGroup, SWT.FLAT);
		FormData formDataAddButton = new FormData();
		formDataAddButton.top = new FormAttachment(100,-29);
		formDataAddButton.bottom = new FormAttachment(100,-5);
		formDataAddButton.left = new FormAttachment(0,5);
		formDataAddButton.right = new FormAttachment(0,100);
		addButton.setLayoutData(formDataAddButton);
		addButton.setForeground(Config.getTheme().getColorTextNorm());
		addButton.setBackground(Config.getTheme().getBgTable());
		addButton.setFont(Config.getTheme().getFontBold());
		addButton.setText("&Add");

		removeButton = new Button(commandGroup, SWT.FLAT);
		FormData formDataRemoveButton = new FormData();
		formDataRemoveButton.top = new FormAttachment(100,-29);
		formDataRemoveButton.bottom = new FormAttachment(100,-5);
		formDataRemoveButton.left = new FormAttachment(addButton,5,SWT.RIGHT);
		formDataRemoveButton.right = new FormAttachment(addButton,100,SWT.RIGHT);
		removeButton.setLayoutData(formDataRemoveButton);
		removeButton.setForeground(Config.getTheme().getColorTextNorm());
		removeButton.setBackground(Config.getTheme().getBgTable());
		removeButton.setFont(Config.getTheme().getFontBold());
		removeButton.setText("&Remove");
		// Remove and Clear all start disabled because the command list starts empty; the Add
		// handler enables them.
		removeButton.setEnabled(false);

		clearAllCommandsButton = new Button(commandGroup, SWT.FLAT);
		FormData formDataClearAllCommandsButton = new FormData();
		formDataClearAllCommandsButton.top = new FormAttachment(100,-29);
		formDataClearAllCommandsButton.bottom = new FormAttachment(100,-5);
		formDataClearAllCommandsButton.left = new FormAttachment(removeButton,5,SWT.RIGHT);
		formDataClearAllCommandsButton.right = new FormAttachment(removeButton,200,SWT.RIGHT);
		clearAllCommandsButton.setLayoutData(formDataClearAllCommandsButton);
		clearAllCommandsButton.setForeground(Config.getTheme().getColorTextNorm());
		clearAllCommandsButton.setBackground(Config.getTheme().getBgTable());
		clearAllCommandsButton.setFont(Config.getTheme().getFontBold());
		clearAllCommandsButton.setText("Clear &all Commands");
		clearAllCommandsButton.setEnabled(false);

		// Its bottom sits 38 pixels above the panel edge so the Preview, Update and Close buttons
		// fit underneath.
		historyGroup = new Group(this, SWT.NONE);
		FormData formDataHistoryGroup = new FormData();
		formDataHistoryGroup.top = new FormAttachment(commandGroup,5,SWT.BOTTOM);
		formDataHistoryGroup.bottom = new FormAttachment(100,-38);
		formDataHistoryGroup.left = new FormAttachment(0,5);
		formDataHistoryGroup.right = new FormAttachment(100,-5);
		historyGroup.setLayoutData(formDataHistoryGroup);
		historyGroup.setText(messages.getString("History"));
		historyGroup.setFont(Config.getTheme().getFontText());
		historyGroup.setBackground(Config.getTheme().getBgBase());
		historyGroup.setLayout(new FormLayout()); 

		// Replaced by a new tree on each update (see setHistTable), so code must read this field
		// each time and not keep a reference to the widget.
		tableHist = new Tree(historyGroup, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		FormData formDataTableHist = new FormData();
		formDataTableHist.top = new FormAttachment(0,5);
		formDataTableHist.bottom = new FormAttachment(100,-36);
		formDataTableHist.left = new FormAttachment(0,5);
		formDataTableHist.right = new FormAttachment(100,-5);
		tableHist.setLayoutData(formDataTableHist);
		tableHist.setForeground(Config.getTheme().getColorTextNorm());
		tableHist.setBackground(Config.getTheme().getBgTable());
		tableHist.setFont(Config.getTheme().getFontText());
		tableHist.setLinesVisible(true);
		tableHist.setHeaderVisible(true);

		TreeColumn noTableColumn = new TreeColumn(tableHist, SWT.NONE);
		noTableColumn.setWidth(70);
		noTableColumn.setText(messages.getString("noColumn"));

		TreeColumn recordIdTableColumn = new TreeColumn(tableHist, SWT.NONE);
		recordIdTableColumn.setWidth(70);
		recordIdTableColumn.setText(messages.getString("recordIDColumn"));

		TreeColumn fieldColumnTableColumn = new TreeColumn(tableHist, SWT.NONE);
		fieldColumnTableColumn.setWidth(110);
		fieldColumnTableColumn.setText(messages.getString("fieldColumn"));

		TreeColumn updateDetailTableColumn = new TreeColumn(tableHist, SWT.NONE);
		updateDetailTableColumn.setWidth(400);
		updateDetailTableColumn.setText(messages.getString("updateDetailColumn"));

		TreeColumn statusTableColumn = new TreeColumn(tableHist, SWT.NONE);
		statusTableColumn.setWidth(82);
		statusTableColumn.setText(messages.getString("statusColumn"));

		clearHistoryButton = new Button(historyGroup, SWT.FLAT);
		FormData formDataClearHistoryButton = new FormData();
		formDataClearHistoryButton.top = new FormAttachment(100,-29);
		formDataClearHistoryButton.bottom = new FormAttachment(100,-5);
		formDataClearHistoryButton.left = new FormAttachment(0,5);
		formDataClearHistoryButton.right = new FormAttachment(0,125);
		clearHistoryButton.setLayoutData(formDataClearHistoryButton);
		clearHistoryButton.setForeground(Config.getTheme().getColorTextNorm());
		clearHistoryButton.setBackground(Config.getTheme().getBgTable());
		clearHistoryButton.setFont(Config.getTheme().getFontBold());
		clearHistoryButton.setText("Clear &History");

		// Both count labels are anchored to the right edge of the history group, Successful to the
		// left of Fail.
		successfulLabel = new Label(historyGroup, SWT.NONE);
		FormData fdSuccessfulLabel = new FormData();
		fdSuccessfulLabel.top = new FormAttachment(100,-27);
		fdSuccessfulLabel.bottom = new FormAttachment(100,-5);
		fdSuccessfulLabel.left = new FormAttachment(100,-210);
		fdSuccessfulLabel.right = new FormAttachment(100,-110);
		successfulLabel.setLayoutData(fdSuccessfulLabel);
		successfulLabel.setFont(Config.getTheme().getFontText());
		successfulLabel.setBackground(Config.getTheme().getBgBase());
		successfulLabel.setText(messages.getString("TextSuccessful") + " : 0");

		failLabel = new Label(historyGroup, SWT.NONE);
		FormData fdFailLabel = new FormData();
		fdFailLabel.top = new FormAttachment(100,-27);
		fdFailLabel.bottom = new FormAttachment(100,-5);
		fdFailLabel.left = new FormAttachment(100,-105);
		fdFailLabel.right = new FormAttachment(100,-5);
		failLabel.setLayoutData(fdFailLabel);
		failLabel.setFont(Config.getTheme().getFontText());
		failLabel.setBackground(Config.getTheme().getBgBase());
		failLabel.setText(messages.getString("TextFail") + " : 0");

		previewButton = new Button(this, SWT.FLAT);
		previewButton.setForeground(Config.getTheme().getColorTextNorm());
		previewButton.setBackground(Config.getTheme().getBgBase());
		FormData formDataPreviewButton = new FormData();
		formDataPreviewButton.top = new FormAttachment(100,-29);
		formDataPreviewButton.bottom = new FormAttachment(100,-5);
		formDataPreviewButton.left = new FormAttachment(0,5);
		formDataPreviewButton.right = new FormAttachment(0,100);
		previewButton.setLayoutData(formDataPreviewButton);
		previewButton.setFont(Config.getTheme().getFontBold());
		previewButton.setText("&Preview");

		// Placed at 43% of the width with a fixed 100-pixel width, so it stays roughly centred
		// between Preview and Close.
		updateButton = new Button(this, SWT.FLAT);
		FormData formDataUpdateButton = new FormData();
		formDataUpdateButton.width = 100;
		formDataUpdateButton.bottom = new FormAttachment(100,-5);
		formDataUpdateButton.top = new FormAttachment(100, -30);
		formDataUpdateButton.left = new FormAttachment(43,0);
		updateButton.setLayoutData(formDataUpdateButton);
		updateButton.setFont(Config.getTheme().getFontBold());
		updateButton.setText("&Update");

		closeButton = new Button(this, SWT.FLAT);
		FormData formDataCloseButton = new FormData();
		formDataCloseButton.top = new FormAttachment(100,-29);
		formDataCloseButton.bottom = new FormAttachment(100,-5);
		formDataCloseButton.left = new FormAttachment(100,-100);
		formDataCloseButton.right = new FormAttachment(100,-5);
		closeButton.setLayoutData(formDataCloseButton);
		closeButton.setForeground(Config.getTheme().getColorTextNorm());
		closeButton.setBackground(Config.getTheme().getBgBase());
		closeButton.setFont(Config.getTheme().getFontBold());
		closeButton.setText("&Close");
		closeButton.setVisible(true);
		layout();
	}

	/**
	 * Only marks the pending action and starts the search; the preview itself runs in the
	 * searchDone listener once results arrive.
	 */
	private void Preview() {
		generalSearchState = ACTION_PREVIEW ;
		generalSearch.search();
	}

	/**
	 * Same pattern as Preview: the search runs first so the update always acts on a fresh result
	 * set.
	 */
	private void Update() {
		generalSearchState = ACTION_UPDATE ;
		generalSearch.search() ; 
	}

	/**
	 * Returns 1 when the preview data is ready and -1 after showing a warning. Per found record it
	 * runs one SELECT of the checked fields and stores each field's current value with the new
	 * value from its command.
	 */
	private int retrieveRecordForPreview() {
		if (records.size() == 0) {
			Messenger.showCustom(getShell(),SWT.ICON_WARNING | SWT.OK,messages.getString("error"),messages.getString("searchData"));
			return -1;
		}

		// This check also keeps fieldsBuffer from being empty, so the trailing-comma removal below
		// always has a character to delete.
		if ((commandTableItemArrayList.getCountOfChecked()) == 0) {
			Messenger.showCustom(getShell(),SWT.ICON_WARNING | SWT.OK,messages.getString("warning"),messages.getString("addCommand"));
			return -1;
		}

		// fields and newValues are filled in the same order, so index i in each refers to the same
		// command.
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<String> newValues = new ArrayList<String>();
		StringBuffer fieldsBuffer = new StringBuffer();

		for (int i = 0 ; i < commandTableItemArrayList.size() ; i ++) {
			if (commandTableItemArrayList.getTableItem(i).getChecked()) {
				fieldsBuffer.append("\"" + commandTableItemArrayList.getCommandData(i).getRfName() + "\"" + ",");
				fields.add(commandTableItemArrayList.getCommandData(i).getRfName());
				newValues.add(commandTableItemArrayList.getCommandData(i).getValue());
			}
		}
		// Drops the trailing comma; with two checked fields F1 and F2 the list becomes "F1","F2"
		// and the statement reads SELECT "F1","F2" FROM schema.BIBBASE WHERE "BIBID"=? for the
		// bibliographic type.
		fieldsBuffer.deleteCharAt(fieldsBuffer.length() - 1) ;

		DbParam db = DbConfig.getInstance();
		Iterator<RapidUpdateRecord> recordIterator = records.iterator() ;
		PreparedStatement selectRecord = null;

		// Prepare the statement
		String sql = "SELECT  " + fieldsBuffer + " FROM " + Config.getSchema() + "." + databaseTable + " " 
		+ "WHERE \"" + databasePrimaryKey + "\"=?";
		// One prepared statement is reused for every record; a failure here aborts the preview
		// before any record is touched.
		try {
			selectRecord = db.prepareStatement(sql);
		} catch (SQLException e1) {
			Messenger.showCustom(getShell(), SWT.ICON_WARNING | SWT.OK,messages.getString("MSGWarning"),messages.getString("MSGError"));
			return -1;
		}

		while (recordIterator.hasNext()) {
			// Set Bind Variables
			RapidUpdateRecord record = recordIterator.next() ;
			ResultSet rs = null;
			try {
				// Only the key placeholder changes between records.
				selectRecord.setInt(1, record.getRecordID());
				
				rs = selectRecord.executeQuery();
				// Values are read by column name, so the names must match the selected columns.
				// Each returned row adds one entry per checked field and marks the record as
				// found.
				while (rs.next()) {
					for(int i = 0 ; i < fields.size() ; i ++ ) {
						record.add(fields.get(i), rs.getString(fields.get(i)), newValues.get(i)); 
						record.setStatus(1); 
						record.setStatusDesc("-"); 
					}
				}
				// A record with no entries after the query was not found under its key; it is
				// marked -1 with "?" so the preview can show it.
				if (record.size() == 0) {
					record.setStatus(-1);
					record.setStatusDesc("?"); 
				}
				
			} catch (SQLException e) {
				// A failing record is logged and marked "Error", and the loop goes on with the
				// next record.
				Logger.getLogger(this.getClass()).error(CommonMessage.getMessageSQLException(sql.substring(0,sql.length()-1) + record.getRecordID()),e);
				record.setStatus(-1); 
				record.setStatusDesc("Error");
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException e) {
						Logger.getLogger(this.getClass()).error(CommonMessage.getMessageSQLException(sql), e);
					}
				}
			}

		}
		try {
			selectRecord.close();
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error(CommonMessage.getMessageSQLException(sql), e);
		}
		// Reached even when some records failed; their status tells them apart in the preview.
		return 1 ;
	}

	/**
	 * Hands the record list, now holding old and new values, to the preview window.
	 */
	private void showPreviewDialog() {
		PreviewRapid preview = new PreviewRapid(shell.getShell());
		preview.setPreviewData(records);
		preview.open();
	}

	/**
	 * Repeats the empty-result and no-command checks, asks for confirmation, then builds one
	 * UPDATE for all checked commands and runs it per record. Locked records are marked Busy and
	 * skipped; every other record ends Successful or Fail.
	 */
	private void showUpdateDialog() {
		if (records.size() == 0) {
			Messenger.showCustom(getShell(), SWT.ICON_WARNING | SWT.OK,messages.getString("error"),messages.getString("searchData"));
			return;
		}

		if ((commandTableItemArrayList.getCountOfChecked()) == 0){
			Messenger.showCustom(getShell(),SWT.ICON_WARNING | SWT.OK,messages.getString("warning"),messages.getString("addCommand"));
			return;
		}

		// Only Yes updates: No, Escape and closing the box leave the records unchanged.
		if(Messenger.showCustom(getShell(),SWT.ICON_WARNING | SWT.YES | SWT.NO ,messages.getString("confirm"),messages.getString("confirmUpdate")) != SWT.YES){
			return;
		}

		ArrayList<String> fields = new ArrayList<String>() ;
		ArrayList<String> newValues = new ArrayList<String>() ; 
		ArrayList<Object> bindValues = new ArrayList<Object>() ;

		// Every update also raises REVISION by 1 on the record, alongside the chosen fields.
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE " + Config.getSchema() + "." + databaseTable + " SET ");
		sql.append("REVISION = REVISION + 1, "); 
		for (int i = 0 ; i < commandTableItemArrayList.size() ; i ++) {
			if (commandTableItemArrayList.getTableItem(i).getChecked()) {
				fields.add(commandTableItemArrayList.getCommandData(i).getRfName());
				newValues.add(commandTableItemArrayList.getCommandData(i).getValue());
				// A datatype character found anywhere in "cedts" takes the string path; every
				// other type goes through toNumericParameter.
				if ("cedts".indexOf(commandTableItemArrayList.getCommandData(i).getDatatype()) != -1) {
					// Text values are bound as strings
					sql.append(commandTableItemArrayList.getCommandData(i).getRfName()+"=?,");
					bindValues.add(String.valueOf(commandTableItemArrayList.getCommandData(i).getValue()));
				}
				else {
					sql.append(commandTableItemArrayList.getCommandData(i).getRfName()+"=?,");
					bindValues.add(toNumericParameter(commandTableItemArrayList.getCommandData(i).getValue()));
				}

				// Each record gets an entry per checked field with an empty old value and the new
				// value; setHistTable shows these entries under the record.
				Iterator<RapidUpdateRecord> recordIterator = records.iterator() ; 
				while (recordIterator.hasNext() ) {
					recordIterator.next() . add(commandTableItemArrayList.getCommandData(i).getRfName(),"",commandTableItemArrayList.getCommandData(i).getValue()) ;
				}
			}
		}
		// Removes the trailing comma after the last assignment; with commands for F1 and F2 the
		// statement becomes UPDATE schema.BIBBASE SET REVISION = REVISION + 1, F1=?,F2=? WHERE
		// "BIBID"=?.
		sql.deleteCharAt(sql.length() - 1);
		sql.append(" WHERE \"" + databasePrimaryKey + "\"=?");
		DbParam db = DbConfig.getInstance();
		Iterator<RapidUpdateRecord> recordIterator = records.iterator() ;
		PreparedStatement updateRecord = null;

		// Prepare the statement
		try {
			updateRecord = db.prepareStatement(sql.toString());
		} catch (SQLException e1) {
			Messenger.showCustom(getShell(), SWT.ICON_WARNING | SWT.OK,messages.getString("MSGWarning"),messages.getString("MSGError"));

			return ; 
		}

		// One history writer serves the whole loop, adding a revision-history row for each updated
		// record.
		HistoryOperator historyOperator = new HistoryOperator(); 
		while (recordIterator.hasNext()) {
			// Set Bind Variables
			RapidUpdateRecord record = recordIterator.next() ;

			// The lock check takes the current record type because the same ID can exist under
			// several types.
			if( !RecordLockOperator.isRecordLock(record.getRecordID(), currentRecordType)) {
				try {
					// Null values, which only toNumericParameter can produce, are bound as SQL
					// NULL of type NUMERIC because setObject has no type to infer from a null.
					for (int p = 0 ; p < bindValues.size() ; p ++) {
						Object value = bindValues.get(p);
						if (value == null) {
							updateRecord.setNull(p + 1, Types.NUMERIC);
						}
						else {
							updateRecord.setObject(p + 1, value);
						}
					}
					// The key is the last placeholder; with two commands the values go to indexes
					// 1 and 2 and the record ID to 3.
					updateRecord.setInt(bindValues.size() + 1, record.getRecordID());
					if(updateRecord.executeUpdate() > 0) {
						// The commit runs per record and only after both the UPDATE and the
						// revision history insert report at least one row. A record whose history
						// insert fails is marked Fail and its update is rolled back.
						if (historyOperator.insertRevisionHistory(currentRecordType, record.getRecordID(), LmSession.getCurrentStaff().getStaffId(), 'e', -1, false) > 0) {
							record.setStatus(1); 
							record.setStatusDesc("Successful"); 
							DbConfig.getInstance().commit(); 
						}
						else {
							DbConfig.getInstance().rollback();
							record.setStatus(-1);
							record.setStatusDesc("Fail"); 
						}
					}
					else {
						record.setStatus(-1);
						record.setStatusDesc("Fail"); 
					}
				} catch (SQLException e) {
					Logger.getLogger(this.getClass()).error(CommonMessage.getMessageSQLException(sql.substring(0,sql.length()-1) + record.getRecordID()),e);
					record.setStatus(-1); 
					record.setStatusDesc("Fail");
				}
			}
			else {
				record.setStatus(-1);
				record.setStatusDesc("Busy"); 
			}
		}

		// The statement is closed after the loop; a close failure is only logged, and history and
		// the result box still follow.
		try {
			updateRecord.close();
		} catch (SQLException e) {
			Logger.getLogger(this.getClass()).error(CommonMessage.getMessageSQLException(sql.toString()), e);
		}
		// Records reaching this point are non-empty, because of the guard at the top of this
		// method, which setHistTable relies on.
		setHistTable(records);
		Messenger.showCustom(getShell(),SWT.ICON_WARNING | SWT.OK,messages.getString("statusColumn"),messages.getString("resultUpdate"));
	}

	/**
	 * Turns a command value into a BigDecimal for numeric columns: " 12.50 " is trimmed and
	 * becomes 12.50, null stays null, and text that does not parse, such as "abc", is returned as
	 * the original untrimmed string for the driver to handle.
	 */
	private static Object toNumericParameter(String value) {
		if (value == null) {
			return null;
		}
		try {
			return new BigDecimal(value.trim());
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/**
	 * Appends the given records to the history and rebuilds the history view from all of it: a new
	 * tree is built and filled, then swapped in for the old one. For example, after one update of
	 * 3 records (2 Successful, 1 Fail) and another of 2 Successful, the tree shows rows 1 to 5 and
	 * the labels read 4 and 1.
	 */
	private void setHistTable(ArrayList<RapidUpdateRecord> rapidUpdateRecords) {
		historyRecords.addAll(rapidUpdateRecords); 

		// Same columns and layout as the tree built in createContents, so the swap changes only
		// the content.
		Tree tempTree = new Tree(historyGroup, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		FormData formDataTableHist = new FormData();
		formDataTableHist.top = new FormAttachment(0,5);
		formDataTableHist.bottom = new FormAttachment(100,-36);
		formDataTableHist.left = new FormAttachment(0,5);
		formDataTableHist.right = new FormAttachment(100,-5);
		tempTree.setLayoutData(formDataTableHist);
		tempTree.setForeground(Config.getTheme().getColorTextNorm());
		tempTree.setBackground(Config.getTheme().getBgTable());
		tempTree.setFont(Config.getTheme().getFontText());
		tempTree.setLinesVisible(true);
		tempTree.setHeaderVisible(true);
		
		TreeColumn noTableColumn = new TreeColumn(tempTree, SWT.NONE);
		noTableColumn.setWidth(70);
		noTableColumn.setText(messages.getString("noColumn"));

		TreeColumn recordIdTableColumn = new TreeColumn(tempTree, SWT.NONE);
		recordIdTableColumn.setWidth(70);
		recordIdTableColumn.setText(messages.getString("recordIDColumn"));

		TreeColumn fieldColumnTableColumn = new TreeColumn(tempTree, SWT.NONE);
		fieldColumnTableColumn.setWidth(110);
		fieldColumnTableColumn.setText(messages.getString("fieldColumn"));

		TreeColumn updateDetailTableColumn = new TreeColumn(tempTree, SWT.NONE);
		updateDetailTableColumn.setWidth(400);
		updateDetailTableColumn.setText(messages.getString("updateDetailColumn"));

		TreeColumn statusTableColumn = new TreeColumn(tempTree, SWT.NONE);
		statusTableColumn.setWidth(82);
		statusTableColumn.setText(messages.getString("statusColumn"));

		// index numbers the rows from 1 over the whole history, not just the latest update.
		int index = 0 ;
		int success = 0 ;
		int fail = 0 ;
		Iterator<RapidUpdateRecord> recordIterator = historyRecords.iterator();
		while (recordIterator.hasNext()) {
			index ++ ;
			RapidUpdateRecord record = recordIterator.next();

			TreeItem item = new TreeItem(tempTree, SWT.NONE);
			// Column 0 holds the running number, 1 the record ID and 4 the status text; the field
			// columns 2 and 3 are filled only on child rows.
			item.setText(0, String.valueOf(index));
			item.setText(1, String.valueOf(record.getRecordID()));
			item.setText(4, record.getStatusDesc());
			// One child row per field entry shows the field name and its new value.
			for(int i = 0 ; i < record.size() ; i ++ ) {
				TreeItem subItem = new TreeItem(item, SWT.NONE);
				subItem.setText(2, record.getField(i));
				subItem.setText(3, record.getNewValue(i));
			}

			// Only status 1 counts as success; -1 and any other value count as fail and get the
			// alert background.
			if(record.getStatus() == 1) {
				item.setBackground(Config.getTheme().getBgRowSelectable()); 
				success ++ ; 
			}
			else {
				item.setBackground(Config.getTheme().getBgRowAlert()); 
				fail ++ ; 
			}
			
			item.setExpanded(true); 
		}
		// Scrolls to the first row; the history is never empty here because it has just received a
		// non-empty record list.
		tempTree.showItem(tempTree.getItem(0)); 
	
		// The old tree is disposed and the field repointed, so later handlers such as Clear
		// History act on the new tree.
		tableHist.dispose();
		tableHist = tempTree; 
		successfulLabel.setText(messages.getString("TextSuccessful") + " : " + success);
		failLabel.setText(messages.getString("TextFail") + " : " + fail);

		// Needed so FormLayout positions and sizes the newly created tree.
		historyGroup.layout();
		tableHist.redraw();
	}

	/**
	 * Wires every widget event and the search callback; it runs once, from the constructor, after
	 * generalSearch exists.
	 */
	private void addListener() {
		// A type change resets everything tied to the old type: the search's record type, the
		// command rows (their fields belong to the old type) and the table/key pair.
		rectypecombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				currentRecordType = (Character)(rectypecombo.getData(rectypecombo.getText())) ; 
				generalSearch.changeRecordType((Character)(rectypecombo.getData(rectypecombo.getText())));
				tableCommand.removeAll() ; 
				commandTableItemArrayList.clear() ;
				updateRecordTypeRelation() ; 
			}
		});

		// The field dialog is opened for the selected record type; a command is added only when
		// the dialog returns true.
		addButton.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected(SelectionEvent e) {
				FieldSelectDialog dlg = new FieldSelectDialog(shell, (Character)(rectypecombo.getData(rectypecombo.getText())) );
				if (dlg.open()) {
					commandTableItemArrayList.add(dlg.getData());
					removeButton.setEnabled(true);
					clearAllCommandsButton.setEnabled(true);
				}
			}
		});

		// Removes the selected command row, if any, and turns both list buttons off once the list
		// is empty.
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (tableCommand.getSelectionIndex() != -1) {
					commandTableItemArrayList.remove(tableCommand.getSelectionIndex());
				}

				if(commandTableItemArrayList.size() == 0) {
					removeButton.setEnabled(false);
					clearAllCommandsButton.setEnabled(false);
				}
			}
		});

		// Only one command per field may stay checked
		tableCommand.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (event.detail == SWT.CHECK) {
					for(int i = 0 ; i < commandTableItemArrayList.size() ; i ++ ) {
						if(((TableItem) event.item).getText(0).equals(commandTableItemArrayList.getTableItem(i).getText(0)) && !(event.item).equals(commandTableItemArrayList.getTableItem(i))) { 
							commandTableItemArrayList.getTableItem(i).setChecked(false);
						}
					}
				} 
			}
		});
		
		// Disables only Clear all; removing rows goes through commandTableItemArrayList.clear() so
		// the data list and table stay in step.
		clearAllCommandsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The commands are cleared only after confirmation.
				if(Messenger.showCustom(getShell(),SWT.ICON_WARNING | SWT.YES | SWT.NO ,messages.getString("confirm"),messages.getString("clearCommand")) == SWT.YES){
					clearAllCommandsButton.setEnabled(false);
					tableCommand.removeAll() ; 
					commandTableItemArrayList.clear();
				}
			}
		});
		
		// Empties the list too, so the next update numbers history rows from 1 again.
		clearHistoryButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				historyRecords.clear();
				tableHist.removeAll();
				successfulLabel.setText(messages.getString("TextSuccessful") + " : 0");
				failLabel.setText(messages.getString("TextFail") + " : 0");
				
			}
		});
		
		previewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Preview() ; 
			}
		});

		updateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Update() ;
			}
		});

		// Runs after every finished search, whether started by Preview, Update or the search panel
		// itself. It rebuilds records from the result set, then runs whatever action was pending.
		generalSearch.addSearchListener(new SearchListenerAdapter() {
			@Override
			public void searchDone(IGeneralSearch currentGeneralSearch) {
				records.clear() ;
				ResultSet rsRapid = null;
				rsRapid = currentGeneralSearch.getResultSet() ;
				String recordID = "";  

				try {
					while ( rsRapid.next() ) {
						recordID = ""; 
						String prefixId = RecordType.getPrefixId(currentRecordType) ; 
						// The ID column name is the type's prefix plus "ID", so the search result
						// must contain that column for the current type.
						recordID = rsRapid.getString(prefixId + "ID"); 

						// Rows with an empty ID are skipped; the rest are parsed as integers into
						// new records.
						if (!recordID.equals("")) {
							RapidUpdateRecord record = new RapidUpdateRecord(Integer.parseInt(recordID)) ;
							records.add(record); 
						}
					}
					rsRapid.close() ; 
				} catch (SQLException e1) {
					Logger.getLogger(this.getClass()).error(CommonMessage.getMessageSQLException("Fetch resultSet from general search error."), e1);
				}
				finally {
					// Releases the statement behind the result set whether reading succeeded or
					// not.
					DbConfig.getInstance().releaseStatement(rsRapid); 
				}
				
				
				// The pending action is copied and reset before it runs, so a later search not
				// started by Preview or Update only reloads the records. If reading failed above,
				// the action still runs on whatever records were loaded.
				int action = generalSearchState;
				generalSearchState = 0;
				if (action == ACTION_PREVIEW) {
					if(retrieveRecordForPreview() == 1) {
						showPreviewDialog() ;
					}
				}
				else if (action == ACTION_UPDATE) {
					showUpdateDialog() ; 
				}

			}
		});

	}

	/**
	 * Maps each listed record type to its table and key column. A type not listed leaves the
	 * previous pair in place, which starts as BIBBASE and BIBID.
	 */
	private void updateRecordTypeRelation() {
		switch(currentRecordType) {
		case 'b' :
			databaseTable = "BIBBASE" ;
			databasePrimaryKey = "BIBID" ; 
			break; 
		case 'a' :
			databaseTable = "AUTHBASE" ;
			databasePrimaryKey = "AUTHID" ;
			break ;
		case 'p' :
			databaseTable = "PATRON" ; 
			databasePrimaryKey = "PTNID" ; 
			break; 
		case 'h' :
			databaseTable = "HOLDBASE" ; 
			databasePrimaryKey = "HOLDID" ;
			break ;
		case 'i' :
			databaseTable = "ITEM" ; 
			databasePrimaryKey = "ITEMID" ;
			break ;
		case 'r' :
			databaseTable = "COURSE" ; 
			databasePrimaryKey = "COURSEID" ;
			break ;
		case 'o' :
			databaseTable = "ORDER" ; 
			databasePrimaryKey = "ORDID" ;
			break ;
		case 'v' :
			databaseTable = "VENDOR" ;
			databasePrimaryKey = "VENID" ;
			break ;
		}
	}
}
