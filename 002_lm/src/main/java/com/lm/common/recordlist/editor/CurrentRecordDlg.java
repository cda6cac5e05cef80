/*
 * Shows, in a modal SWT dialog, the records of the record list whose name, id and type are held in
 * static fields of RecordListConstants, and lets the user view, remove, clear, print and save
 * them. open() builds the widgets and table columns, loads the language bundle, labels the
 * widgets, attaches listeners, then calls refreshData, which asks RecordListManager for the search
 * expression, the count and the rows and hands the rows to refreshTable. Remove and Clear List
 * change only the table widget and set setChange. Save empties the stored list and writes back the
 * IDs left in the table. Close asks for confirmation before discarding unsaved edits.
 */
package com.lm.common.recordlist.editor;

import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.model.StringTableInfo;
import com.lm.common.recordlist.RecordListConstants;
import com.lm.common.recordlist.RecordListManager;
import com.lm.common.recordmanager.recordeditor.lite.RELiteOperator;
import com.lm.common.report.ReportBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog showing the records of the current record list.
 */
public class CurrentRecordDlg extends Dialog {
	protected Text recordTypeText;
	protected Text recordExpText;
	protected Text recordsText;
	protected Text nameText;
	protected Shell shell;
	protected Table table;
	/**
	 * Copied from RecordListConstants on every refreshData; the save listener and printReport use
	 * these copies rather than reading the constants again.
	 */
	protected String recordListName;
	protected String recordListID;
	protected String recordType;
	/**
	 * Assigned in initialize(), which open() runs before addEvent, so the remove and save
	 * listeners always find it set.
	 */
	private TableUtil tableUtil;
	/**
	 * Static and shared by all dialogs; each constructor call assigns it again from
	 * RecordListManager.getInstance().
	 */
	protected static RecordListManager recordListManager;

	// to check if any change happens
	private boolean setChange = false;

	// language variables
	private String RECLIST_EDITOR_VIEWING_TITLE_DLG = "RECLIST_EDITOR_VIEWING_TITLE_DLG";
	/**
	 * Like the title key above, each of these fields starts as its own bundle key;
	 * initializeLanguage replaces it with the looked-up text and setComponentsLanguage applies it
	 * to a widget.
	 */
	private String RECLIST_EDITOR_VIEWING_GROUP_COMPOSITE = "RECLIST_EDITOR_VIEWING_GROUP_COMPOSITE";
	private String RECLIST_EDITOR_VIEWING_NAME_LABEL = "RECLIST_EDITOR_VIEWING_NAME_LABEL";
	private String RECLIST_EDITOR_VIEWING_TYPE_LABEL = "RECLIST_EDITOR_VIEWING_TYPE_LABEL";
	private String RECLIST_EDITOR_VIEWING_RECORDS_LABEL = "RECLIST_EDITOR_VIEWING_RECORDS_LABEL";
	private String RECLIST_EDITOR_VIEWING_EXP_LABEL = "RECLIST_EDITOR_VIEWING_EXP_LABEL";
	private String RECLIST_EDITOR_VIEWING_ID_COLUMN = "RECLIST_EDITOR_VIEWING_ID_COLUMN";
	private String RECLIST_EDITOR_VIEWING_DISPLAY_COLUMN = "RECLIST_EDITOR_VIEWING_DISPLAY_COLUMN";

	protected Group showingCurrentRecordGroup;
	private Label nameLabel;
	private Label recordsLabel;
	protected TableColumn idTableColumn;
	/**
	 * Third column, index 2, set to zero width in addTableColumn; refreshTable stores each row's
	 * 1-based position in it.
	 */
	protected TableColumn noTableColumn;
	protected TableColumn titleTableColumn;
	protected Button viewButton;
	protected Button printAllButton;
	protected Button removeButton;
	protected Button emptyButton;
	protected Button refreshButton;
	protected Button closeButton;

	/**
	 * Placed directly on the shell, below the group, together with closeButton.
	 */
	protected Button submitButton;

	protected Label searchExpLabel;
	protected Label typeLabel;
	/**
	 * Loaded by initializeLanguage; every listener reads its message texts from it.
	 */
	protected ResourceBundle appLang;

	/**
	 * Constructor for CurrentRecordDlg.
	 * 
	 * @param parent
	 * @param style
	 */
	protected CurrentRecordDlg(Shell parent, int style) {
		super(parent, style);

		// Each constructed dialog reassigns the shared static manager.
		recordListManager = RecordListManager.getInstance();
	}

	/**
	 * Returns a new dialog on each call, so the first open() on it always builds the shell.
	 */
	public static CurrentRecordDlg getInstance(Shell shell, int style) {
		return new CurrentRecordDlg(shell, style);
	}

	/**
	 * Builds and shows the dialog only when no live shell exists, then runs the event loop until
	 * the shell is disposed, which blocks the caller. Called on a dialog whose shell is still
	 * open, it returns that shell at once without a loop.
	 */
	public Object open() {
		if (shell == null || shell.isDisposed()) {
			this.initialize();
			this.createContents();
			// Order matters: columns need the table from createContents, setComponentsLanguage
			// needs both the widgets and the columns plus the texts from initializeLanguage, and
			// refreshData writes into the text fields and table.
			this.addTableColumn();
			this.initializeLanguage();
			this.setComponentsLanguage();
			this.addEvent();
			this.refreshData();

			// Centres on the parent before the shell is made visible.
			DialogOperator.placeDialogInCenter(this.getParent(), shell);

			shell.open();
			shell.layout();

			Display display = this.getParent().getDisplay();
			while (!shell.isDisposed()) {

				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}

		}

		// On the normal path the shell returned is already disposed.
		return shell;
	}//open()

	private void addEvent() {

		// view button listener
		viewButton.addSelectionListener(new SelectionAdapter() {
			// Opens the record viewer on the first selected row; does nothing when no row is
			// selected.
			public void widgetSelected(SelectionEvent e) {

				//if no records selected
				if (table.getSelectionCount() == 0) {
					return;
				}

				//detail view for biblio/item/auth records
				String recTypeStr = RecordListConstants.recordType;
				if ((recTypeStr != null) && (!recTypeStr.equals(""))) {

					// Collects the ID from column 0 of every row, in table order, so the viewer
					// receives the whole list; Integer.parseInt throws NumberFormatException for a
					// non-numeric cell.
					RecordIdList recordIdList = new RecordIdList();
					for (int i = 0; i < table.getItemCount(); i++) {
						recordIdList.addRecordId(Integer.parseInt(table.getItem(i).getText(0)));
					}
					// Position of the first selected row; for example, selecting the fourth row
					// gives index 3, and the viewer starts there within the ID list.
					recordIdList.setCurrentRowIndexFromSearchResult(table.indexOf(table.getSelection()[0])); 
					// The list's stored search expression is attached to the ID list along with
					// the row positions.
					String recordExp = recordListManager.getSearch(recordListID);
					recordIdList.setSearchExpression(recordExp);

					RELiteOperator reLiteDialog = new RELiteOperator(shell);
					reLiteDialog.viewRecord(
								recTypeStr.charAt(0), 
								Integer.parseInt(table.getSelection()[0].getText(0)), 
								recordIdList);
					
				}
			}
		});

		// remove button listener: item remove from table
		removeButton.addSelectionListener(new SelectionAdapter() {
			// Removes the selected rows from the table only; the stored list is unchanged until
			// Save.
			public void widgetSelected(SelectionEvent e) {

				// if no records selected
				if (table.getSelectionIndex() == -1) {
					// getSelectionIndex returns -1 when nothing is selected, which shows the error
					// message instead.
					Messenger.error(
						shell,
						appLang.getString("RECLIST_EDITOR_ERROR_MSG"),
						appLang.getString("RECLIST_EDITOR_MSG2"));
				} else {
					// Flagged before removal so that Save and Close know the table differs from
					// the stored list.
					setChange = true;

					tableUtil.removeSelectedTableItems(
						table,
						TableUtil.NON_ID);
				}

				// Once the table is empty, Remove, Clear List and Print All are disabled; only
				// refreshTable enables them again, and only when rows come back.
				if (table.getItemCount() == 0) {
					removeButton.setEnabled(false);
					emptyButton.setEnabled(false);
					printAllButton.setEnabled(false);

				}
			}
		});

		// clear all
		emptyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// The bundle is loaded again before the confirmation texts are read.
				initializeLanguage();

				int response =
					Messenger.ask(
						shell,
						appLang.getString("RECLIST_EDITOR_MSG_REMOVEALL_CONFIRM"),
						appLang.getString("RECLIST_EDITOR_MSG_REMOVEALL"));

				if (response == SWT.YES) {
					setChange = true;

					// Clears only the widget; if the user later confirms Save, the stored list
					// becomes empty.
					table.removeAll();
					removeButton.setEnabled(false);
					emptyButton.setEnabled(false);
					printAllButton.setEnabled(false);
				}
			}
		});

		// print report button listener
		printAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Print All does nothing when the table has no rows.
				if (table.getItemCount() > 0) {
					printReport();
				}
			}
		});

		// refresh button listener
		refreshButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Reloads rows from the stored list, replacing any unsaved table edits; setChange
				// keeps whatever value it had.
				refreshData(); //always refresh data
			}
		});

		// save button listener
		submitButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Save is a no-op unless a remove or clear has happened since the last save.
				if (!setChange)
					return;

				int response =
					Messenger.ask(
						shell,
						appLang.getString("RECLIST_EDITOR_MSG_UPDATE"),
						appLang.getString("RECLIST_EDITOR_MSG3"));

				if (response == SWT.YES) {
					// Replaces the stored contents: the list is emptied first, then every ID still
					// in the table is inserted again, so an empty table leaves an empty stored
					// list.
					recordListManager.emptyRecordList(recordListID);

					// Column 0 is the ID column created first in addTableColumn.
					int idCol = 0;

					// normalizeID reads the ID column of the table, and its result is the ID data
					// passed to insertIntoDB for this list.
					recordListManager.insertIntoDB(
						tableUtil.normalizeID(50, table, idCol),
						recordListID);

					// Reloads so the table and count show what is now stored.
					refreshData(); //always refresh data

					Messenger.info(
						shell,
						appLang.getString("RECLIST_EDITOR_MSG_UPDATE"),
						appLang.getString("RECLIST_EDITOR_MSG5"));

					// no pending change any more
					setChange = false;
				}
			}
		});

		// close button listener
		closeButton.addSelectionListener(new SelectionAdapter() {
			// With no pending changes the dialog closes at once; otherwise it asks first.
			public void widgetSelected(SelectionEvent e) {
				// prompt message if any change happens after editing
				if (setChange) {
					int response =
						Messenger.ask(
							shell,
							appLang.getString("RECLIST_EDITOR_MSG_EXIT"),
							appLang.getString("RECLIST_EDITOR_MSG4"));

					// Answering anything other than YES keeps the dialog open with its edits.
					if (response == SWT.YES)
						shell.dispose();
				} else // normal close
					{
					shell.dispose();
				}

				return;
			}
		});
	}

	protected void initialize() {
		tableUtil = TableUtil.getInstance();
	}//initialize()

	/**
	 * Lays out every widget with fixed pixel FormAttachments: numerator 0 measures from the left
	 * or top edge and numerator 100 from the right or bottom edge. For example, the table spans x
	 * 5 to 470 inside the group, and the buttons start at x 475, which places them in a column to
	 * its right.
	 */
	protected void createContents() {

		// modal dialog window
		shell = new Shell(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		FormLayout shellLayout = new FormLayout();
		shell.setLayout(shellLayout);
		
		// set background color for shell
		shell.setBackground(Config.getTheme().getBgBase());
		
		// The group ends at y 425, which leaves space under it for Save and Close, attached 29 to
		// 5 pixels above the shell's bottom edge.
		shell.setSize(599, 492);
		// The English texts set in this method are replaced by setComponentsLanguage for the
		// shell, group, labels and columns; button captions keep the texts given here.
		shell.setText("Viewing Current Records");

		showingCurrentRecordGroup = new Group(shell, SWT.NONE);
		showingCurrentRecordGroup.setFont(Config.getTheme().getFontText());
		FormData formData_showingCurrentRecordGroup = new FormData();
		formData_showingCurrentRecordGroup.bottom =
			new FormAttachment(0, 425);
		formData_showingCurrentRecordGroup.top = new FormAttachment(0, 10);
		formData_showingCurrentRecordGroup.right =
			new FormAttachment(100, -10);
		formData_showingCurrentRecordGroup.left = new FormAttachment(0, 10);
		showingCurrentRecordGroup.setLayoutData(formData_showingCurrentRecordGroup);
		// set background color for group
		showingCurrentRecordGroup.setBackground(Config.getTheme().getBgBase());
		showingCurrentRecordGroup.setText("Showing Current Records");
		FormLayout groupLayout = new FormLayout();
		showingCurrentRecordGroup.setLayout(groupLayout);

		nameLabel = new Label(showingCurrentRecordGroup, SWT.NONE);
		nameLabel.setFont(Config.getTheme().getFontText());
		nameLabel.setBackground(Config.getTheme().getBgBase());
		FormData formData_nameLabel = new FormData();
		formData_nameLabel.bottom = new FormAttachment(0, 39);
		formData_nameLabel.right = new FormAttachment(0, 73);
		formData_nameLabel.top = new FormAttachment(0, 15);
		formData_nameLabel.left = new FormAttachment(0, 5);
		nameLabel.setLayoutData(formData_nameLabel);
		nameLabel.setText("Name:");

		recordsLabel = new Label(showingCurrentRecordGroup, SWT.NONE);
		recordsLabel.setFont(Config.getTheme().getFontText());
		recordsLabel.setBackground(Config.getTheme().getBgBase());
		FormData formData_recordsLabel = new FormData();
		formData_recordsLabel.top = new FormAttachment(0, 44);
		formData_recordsLabel.left = new FormAttachment(0, 255);
		formData_recordsLabel.bottom = new FormAttachment(0, 68);
		formData_recordsLabel.right = new FormAttachment(0, 345);
		recordsLabel.setLayoutData(formData_recordsLabel);
		recordsLabel.setText("Records:");
		
		// MULTI lets Remove take several rows at once, while View uses only the first selected
		// row.
		table =
			new Table(
				showingCurrentRecordGroup,
				SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER);
		table.setFont(Config.getTheme().getFontText());
		table.setBackground(Config.getTheme().getBgTable());
		FormData formData_table = new FormData();
		formData_table.left = new FormAttachment(0, 5);
		formData_table.bottom = new FormAttachment(100, -5);
		formData_table.right = new FormAttachment(0, 470);
		formData_table.top = new FormAttachment(0, 140);
		table.setLayoutData(formData_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		viewButton = new Button(showingCurrentRecordGroup, SWT.FLAT);
		viewButton.setFont(Config.getTheme().getFontBold());
		FormData formData_viewButton = new FormData();
		formData_viewButton.bottom = new FormAttachment(0, 223);
		formData_viewButton.top = new FormAttachment(0, 199);
		formData_viewButton.right = new FormAttachment(100, -5);
		formData_viewButton.left = new FormAttachment(0, 475);
		viewButton.setLayoutData(formData_viewButton);
		viewButton.setText("&View");
		printAllButton = new Button(showingCurrentRecordGroup, SWT.FLAT);
		printAllButton.setFont(Config.getTheme().getFontBold());
		// Print All, Remove and Clear List start disabled and are enabled by refreshTable only
		// when rows are loaded.
		printAllButton.setEnabled(false);
		FormData formData_printAllButton = new FormData();
		formData_printAllButton.top = new FormAttachment(0, 228);
		formData_printAllButton.left = new FormAttachment(0, 475);
		formData_printAllButton.bottom = new FormAttachment(0, 252);
		formData_printAllButton.right = new FormAttachment(100, -5);
		printAllButton.setLayoutData(formData_printAllButton);
		printAllButton.setText("&Print All");
		removeButton = new Button(showingCurrentRecordGroup, SWT.FLAT);
		removeButton.setFont(Config.getTheme().getFontBold());
		removeButton.setEnabled(false);
		FormData formData_removeButton = new FormData();
		formData_removeButton.bottom = new FormAttachment(0, 164);
		formData_removeButton.top = new FormAttachment(0, 140);
		formData_removeButton.right = new FormAttachment(100, -5);
		formData_removeButton.left = new FormAttachment(0, 475);
		removeButton.setLayoutData(formData_removeButton);
		removeButton.setText("&Remove");
		emptyButton = new Button(showingCurrentRecordGroup, SWT.FLAT);
		emptyButton.setFont(Config.getTheme().getFontBold());
		emptyButton.setEnabled(false);
		FormData formData_emptyButton = new FormData();
		formData_emptyButton.left = new FormAttachment(0, 475);
		formData_emptyButton.bottom = new FormAttachment(0, 194);
		formData_emptyButton.top = new FormAttachment(0, 169);
		formData_emptyButton.right = new FormAttachment(100, -5);
		emptyButton.setLayoutData(formData_emptyButton);
		emptyButton.setText("&Clear List");

		nameText = new Text(showingCurrentRecordGroup, SWT.BORDER | SWT.READ_ONLY);
		nameText.setFont(Config.getTheme().getFontText());
		FormData formData_nameText = new FormData();
		formData_nameText.top = new FormAttachment(0, 15);
		formData_nameText.bottom = new FormAttachment(0, 39);
		formData_nameText.right = new FormAttachment(100, -5);
		formData_nameText.left = new FormAttachment(0, 78);
		nameText.setLayoutData(formData_nameText);

		recordsText = new Text(showingCurrentRecordGroup, SWT.BORDER | SWT.READ_ONLY);
		recordsText.setFont(Config.getTheme().getFontText());
		FormData formData_recordsText = new FormData();
		formData_recordsText.top = new FormAttachment(0, 44);
		formData_recordsText.bottom = new FormAttachment(0, 68);
		formData_recordsText.right = new FormAttachment(100, -5);
		formData_recordsText.left = new FormAttachment(0, 350);
		recordsText.setLayoutData(formData_recordsText);
		// Refresh is never disabled, so the list can always be reloaded.
		refreshButton = new Button(showingCurrentRecordGroup, SWT.FLAT);
		refreshButton.setFont(Config.getTheme().getFontBold());
		FormData formData_refreshButton = new FormData();
		formData_refreshButton.left = new FormAttachment(0, 475);
		formData_refreshButton.top = new FormAttachment(0, 257);
		formData_refreshButton.right = new FormAttachment(100, -5);
		formData_refreshButton.bottom = new FormAttachment(0, 281);
		refreshButton.setLayoutData(formData_refreshButton);
		refreshButton.setText("Re&fresh");
		// Multi-line and wrapping, so a long search expression fits inside the fixed 73 to 135
		// pixel height.
		recordExpText = new Text(showingCurrentRecordGroup, SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.WRAP);
		recordExpText.setFont(Config.getTheme().getFontText());
		FormData formData_recordExpText = new FormData();
		formData_recordExpText.left = new FormAttachment(0, 78);
		formData_recordExpText.bottom = new FormAttachment(0, 135);
		formData_recordExpText.right = new FormAttachment(100, -5);
		formData_recordExpText.top = new FormAttachment(0, 73);
		recordExpText.setLayoutData(formData_recordExpText);
		
		searchExpLabel = new Label(showingCurrentRecordGroup, SWT.NONE);
		searchExpLabel.setFont(Config.getTheme().getFontText());
		searchExpLabel.setBackground(Config.getTheme().getBgBase());
		FormData formData_searchExpLabel = new FormData();
		formData_searchExpLabel.top = new FormAttachment(0, 73);
		formData_searchExpLabel.bottom = new FormAttachment(0, 97);
		formData_searchExpLabel.right = new FormAttachment(0, 74);
		formData_searchExpLabel.left = new FormAttachment(0, 5);
		searchExpLabel.setLayoutData(formData_searchExpLabel);
		searchExpLabel.setText("Expression:");

		recordTypeText = new Text(showingCurrentRecordGroup, SWT.BORDER | SWT.READ_ONLY);
		recordTypeText.setFont(Config.getTheme().getFontText());
		FormData formData_recordTypeText = new FormData();
		formData_recordTypeText.left = new FormAttachment(0, 78);
		formData_recordTypeText.top = new FormAttachment(0, 44);
		formData_recordTypeText.bottom = new FormAttachment(0, 68);
		formData_recordTypeText.right = new FormAttachment(0, 250);
		recordTypeText.setLayoutData(formData_recordTypeText);
		typeLabel = new Label(showingCurrentRecordGroup, SWT.NONE);
		FormData formData_typeLabel = new FormData();
		formData_typeLabel.left = new FormAttachment(0, 5);
		formData_typeLabel.top = new FormAttachment(0, 44);
		formData_typeLabel.bottom = new FormAttachment(0, 68);
		formData_typeLabel.right = new FormAttachment(0, 74);
		typeLabel.setLayoutData(formData_typeLabel);
		typeLabel.setFont(Config.getTheme().getFontText());
		typeLabel.setBackground(Config.getTheme().getBgBase());
		typeLabel.setText("Type:");
		
		// Save sits on the shell, outside the group, alongside Close.
		submitButton = new Button(shell, SWT.FLAT);
		submitButton.setFont(Config.getTheme().getFontBold());
		FormData formData_submitButton = new FormData();
		formData_submitButton.bottom = new FormAttachment(100, -5);
		formData_submitButton.right = new FormAttachment(0, 495);
		formData_submitButton.top = new FormAttachment(100, -29);
		formData_submitButton.left = new FormAttachment(0, 413);
		submitButton.setLayoutData(formData_submitButton);
		submitButton.setText("&Save");
		
		closeButton = new Button(shell, SWT.FLAT);
		closeButton.setFont(Config.getTheme().getFontBold());
		FormData formData_closeButton = new FormData();
		formData_closeButton.left = new FormAttachment(0, 501);
		formData_closeButton.top = new FormAttachment(100, -29);
		formData_closeButton.bottom = new FormAttachment(100, -5);
		formData_closeButton.right = new FormAttachment(100, -10);
		closeButton.setLayoutData(formData_closeButton);
		closeButton.setText("C&lose");
	}

	/**
	 * Creation order fixes the column indexes used elsewhere: 0 is the ID, 1 the display text and
	 * 2 the row number, matching the setText calls in refreshTable and getText(0) in the view and
	 * save paths.
	 */
	private void addTableColumn() {
		idTableColumn = new TableColumn(table, SWT.NONE);
		idTableColumn.setWidth(100);
		idTableColumn.setText("Id");

		titleTableColumn = new TableColumn(table, SWT.NONE);
		titleTableColumn.setWidth(344);
		titleTableColumn.setText("Title");

		// hidden column holding the row number
		noTableColumn = new TableColumn(table, SWT.NONE);
		// Zero width hides the row number column from view while its cells are still filled.
		noTableColumn.setWidth(0);
	}

	/**
	 * Reloads the list's name, id and type from RecordListConstants and refills every field and
	 * the table, showing a wait cursor meanwhile.
	 */
	private void refreshData() {

		shell.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));

		recordListName = RecordListConstants.recordListName;
		recordListID = RecordListConstants.recordListID;
		recordType = RecordListConstants.recordType;

		// nameText is checked for null here, but recordExpText, recordsText and recordTypeText are
		// used without a check, so createContents must already have run.
		if (nameText != null) {
			nameText.setText(recordListName);
		}

		// temporary count var for display
		List count = new ArrayList();
		// Two empty slots are added so the list has entries before it is passed to
		// retrieveRecordListData; slot 0 is then read as the count text.
		count.add("");
		count.add("");
		
		// The stored search expression for this list is shown in the read-only expression field.
		String recordExp = recordListManager.getSearch(recordListID);
		recordExpText.setText(recordExp);

		// display result table
		StringTableInfo result = recordListManager.retrieveRecordListData(recordListID, count);

		// display count size
		recordsText.setText((String) count.get(0));

		// The type field shows the result of ConRecToReadable, not the raw code.
		recordTypeText.setText(recordListManager.ConRecToReadable(recordType));

		// capture the result table
		try {
			// An SQLException from refreshTable is only printed, so the arrow cursor is still
			// restored; other exceptions skip the restore.
			this.refreshTable(result);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		shell.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW)); //set back to arrow
	}//refreshData()

	/**
	 * Chooses the ID column by type code: b gives BIBID, i ITEMID, a AUTHID and p PTNID, and any
	 * other code keeps BIBID. The display column is NAME for p and DISPLAY for all others.
	 */
	private void refreshTable(StringTableInfo rs) throws SQLException {
		// initial the necessary column name
		String idField = "BIBID";
		if (recordType.equals("b")) {
			idField = "BIBID";
		} else if (recordType.equals("i")) {
			idField = "ITEMID";
		} else if (recordType.equals("a")) {
			idField = "AUTHID";
		} else if (recordType.equals("p")) {
			idField = "PTNID";
		}

		// initial the necessary column name
		String displayField;
		if (recordType.equals("p")) {
			displayField = "NAME";
		} else {
			displayField = "DISPLAY";
		}

		// clear all table's item
		table.removeAll();
	
		// Each column index is looked up once by name and reused for every row.
		int displayIndex = rs.getColumnIndex(displayField);
		int idIndex = rs.getColumnIndex(idField);

		// recall all items in the result
		for (int i = 0; i < rs.tableSize(); i++) {

			// The loop runs over rs.tableSize() rows, which are added to the table in result
			// order.
			ITableFiller item = rs.tableGetItem(i);

			// create a row and set value
			TableItem ti = new TableItem(table, SWT.NONE);
			ti.setText(0, item.getValue(idIndex));
			ti.setText(1, item.getValue(displayIndex));
			// Stores a 1-based row number; for example, the third result row, i = 2, gets "3".
			ti.setText(2, Integer.toString(i + 1));
		}

		// Buttons are only enabled here, never disabled, so an empty reload leaves them in their
		// previous state.
		if (table.getItemCount() > 0) {
			removeButton.setEnabled(true);

			emptyButton.setEnabled(true);
			printAllButton.setEnabled(true);
		}
	}//refreshTable()

	/**
	 * Builds a report from the current table rows with the list's cached name, type and id as
	 * template parameters. The template path is relative to the working directory.
	 */
	protected void printReport() {
		ReportBuilder rptBuilder = new ReportBuilder();

		rptBuilder.setJasperFile("./reporttemplate/common/RecListDetail.jrxml");

		rptBuilder.setTemplateParam("RecordListName", recordListName);
		rptBuilder.setTemplateParam("RecordListType", recordType);
		rptBuilder.setTemplateParam("RecordListId", recordListID);
		// The report data comes from the table widget, so rows removed but not yet saved are left
		// out.
		rptBuilder.generateJPReport(table);
		rptBuilder.showReportDlg(shell);
	}

	/**
	 * Loads the bundle through the manager and fills the label fields; ResourceBundle.getString
	 * throws MissingResourceException if a key is absent.
	 */
	protected void initializeLanguage() {
		appLang =
			recordListManager.getEnvLanguage(
				"com.lm.common.recordlist.editor.message.MessagesBundle");

		RECLIST_EDITOR_VIEWING_TITLE_DLG = appLang.getString("RECLIST_EDITOR_VIEWING_TITLE_DLG");
		RECLIST_EDITOR_VIEWING_GROUP_COMPOSITE = appLang.getString("RECLIST_EDITOR_VIEWING_GROUP_COMPOSITE");
		RECLIST_EDITOR_VIEWING_NAME_LABEL = appLang.getString("RECLIST_EDITOR_VIEWING_NAME_LABEL");
		RECLIST_EDITOR_VIEWING_TYPE_LABEL = appLang.getString("RECLIST_EDITOR_VIEWING_TYPE_LABEL");
		RECLIST_EDITOR_VIEWING_RECORDS_LABEL = appLang.getString("RECLIST_EDITOR_VIEWING_RECORDS_LABEL");
		RECLIST_EDITOR_VIEWING_EXP_LABEL = appLang.getString("RECLIST_EDITOR_VIEWING_EXP_LABEL");
		RECLIST_EDITOR_VIEWING_ID_COLUMN = appLang.getString("RECLIST_EDITOR_VIEWING_ID_COLUMN");
		RECLIST_EDITOR_VIEWING_DISPLAY_COLUMN = appLang.getString("RECLIST_EDITOR_VIEWING_DISPLAY_COLUMN");
	}

	// setting languages
	protected void setComponentsLanguage() {
		// Must run after both initializeLanguage and addTableColumn, since it uses the looked-up
		// texts and the column objects.
		shell.setText(RECLIST_EDITOR_VIEWING_TITLE_DLG);
		showingCurrentRecordGroup.setText(RECLIST_EDITOR_VIEWING_GROUP_COMPOSITE);
		nameLabel.setText(RECLIST_EDITOR_VIEWING_NAME_LABEL);
		typeLabel.setText(RECLIST_EDITOR_VIEWING_TYPE_LABEL);
		recordsLabel.setText(RECLIST_EDITOR_VIEWING_RECORDS_LABEL);
		searchExpLabel.setText(RECLIST_EDITOR_VIEWING_EXP_LABEL);
		idTableColumn.setText(RECLIST_EDITOR_VIEWING_ID_COLUMN);
		titleTableColumn.setText(RECLIST_EDITOR_VIEWING_DISPLAY_COLUMN);	
	}
}
