/*
 * Builds an SWT tab that lists rows of the HEADINGCHG table matching filters for branch, staff,
 * record type, heading type, change source, change type and date range, and deletes the rows the
 * user checks. The constructor lays out the widgets with FormLayout, and firstLoad fills every
 * combo with "code - label" entries and selects the first one. On Generate, generateButtonClick
 * reads the code before " - " in each combo, checks the dates, builds a SELECT with a WHERE clause
 * and fills the checkable table. Checking a row enables the purge button only when permission 227
 * is held. Purging deletes each checked row by RECID and DATE, commits, then runs
 * generateButtonClick again so the list is refreshed. The mapToFull* methods turn stored
 * one-letter codes back into the same "code - label" text the combos show.
 */
package com.lm.management.admin.purge.headingchange.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.StaffOperator;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.management.admin.calendardesigner.OngDateConverter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Locale;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * This widget is for purging headingchg table in database
 *
 */
public class PurgeHeadingChangeTab extends Composite {

	/**
	 * Change-type filter; generateButtonClick reads the char before " - ", and CHANGETYPE_ALL adds
	 * no CHG_TYPE condition.
	 */
	private Combo comboChangeType;
	/**
	 * Filter code meaning no REC_TYPE condition. Every combo entry starts with such a code
	 * followed by " - ", and generateButtonClick compares the parsed char with the *_ALL value to
	 * decide whether to add a condition.
	 */
	private static final char RECTYPE_ALL = '0';
	/**
	 * The staff combo's first entry starts with this number; generateButtonClick parses the code
	 * as an int, and 0 adds no STAFFID condition.
	 */
	private static final int STAFF_ALL_STAFF = 0;
	/**
	 * Heading-type codes, shared by the combo entries in firstLoad, the HEAD_TYPE condition and
	 * mapToFullHeadType.
	 */
	private static final char HEADTYPE_ALL = '0';
	private static final char HEADTYPE_AUTHOR = 'a';
	private static final char HEADTYPE_SUBJECT = 's';
	private static final char HEADTYPE_TITLE = 't';
	
	/**
	 * Change-type codes; only one real type, 'n', is offered, and any other stored code is shown
	 * as the bare letter.
	 */
	private static final char CHANGETYPE_ALL = '0';
	private static final char CHANGETYPE_NEWHEADING = 'n';
	
	/**
	 * Change-by codes, used for the combo, the CHG_BY condition and mapToFullChangeBy, so a new
	 * code must be added in all three.
	 */
	private static final char CHANGEBY_ALL = '0';
	private static final char CHANGEBY_ACCESSPOINT = 'a';
	private static final char CHANGEBY_CREATE_RECORD = 'c';
	private static final char CHANGEBY_EDIT_RECORD = 'e';
	private static final char CHANGEBY_RAPID_UPDATE = 'r';
	private static final char CHANGEBY_GLOBAL_UPDATE = 'g';
	private static final char CHANGEBY_IMPORT = 'i';

	/**
	 * Column indexes used when filling table rows. The purge handler reads columns 0 and 8 by
	 * literal number, so these must stay equal to COLUMN_RECID and COLUMN_DATE.
	 */
	private static final int COLUMN_RECID = 0;
	private static final int COLUMN_STAFFID = 1;
	private static final int COLUMN_BRANCHID = 2;
	private static final int COLUMN_VALUEID = 3;
	private static final int COLUMN_HEAD_TYPE = 4;
	private static final int COLUMN_REC_TYPE = 5;
	private static final int COLUMN_CHG_TYPE = 6;
	private static final int COLUMN_CHG_BY = 7;
	private static final int COLUMN_DATE = 8;
	
	/**
	 * Result table with a checkbox per row; checked rows are the purge targets.
	 */
	private Table table;
	/**
	 * Free-text date fields, empty for no bound, filled by hand or from the calendar dialog.
	 */
	private Text txtDateTo;
	private Text txtDateFrom;
	private Combo comboChangeBy;
	private Combo comboRecType;
	private Combo comboHeadType;
	private Combo comboBranch;
	private Combo comboStaff;
	/**
	 * Starts disabled and is enabled only by the table selection listener when a row is checked
	 * and the permission is held.
	 */
	private Button purgeButton;
	
	/**
	 * Cached once in the constructor and used as the parent of every dialog and message box.
	 */
	private Shell shell; 
	/**
	 * Purge-module bundle chosen from the configured language and country; every UI label and
	 * message key is looked up here.
	 */
	private ResourceBundle messages;

	
	/**
	 * @param parent	widget parent
	 * @param style widget style
	 */	
	public PurgeHeadingChangeTab(Composite parent, int style) {
		// FormLayout positions each widget through FormData attachments, many of them relative to
		// widgets created earlier, so a widget must exist before another attaches to it.
		super(parent, style);
		this.setLayout(new FormLayout());
		shell = this.getShell();
		// ResourceBundle.getString throws MissingResourceException for an absent key, so every key
		// used below must exist in this bundle.
		messages = ResourceBundle.getBundle("com.lm.management.admin.purge.message.MessagesBundlePurgeModule", //$NON-NLS-1$
				new Locale(Config.getLanguage(),Config.getCountry()));
		
		// First row: the staff label sits at fixed pixel offsets, 5 to 130 across and 5 to 30
		// down; the other rows copy its left and right edges.
		Label lblStaff = new Label(this, SWT.NONE);
		FormData fd_lblStaff = new FormData();
		fd_lblStaff.bottom = new FormAttachment(0, 30);
		fd_lblStaff.right = new FormAttachment(0, 130);
		fd_lblStaff.top = new FormAttachment(0, 5);
		fd_lblStaff.left = new FormAttachment(0, 5);
		lblStaff.setLayoutData(fd_lblStaff);
		lblStaff.setText(messages.getString("PurgeHeadingChangeTab.lblStaff")); //$NON-NLS-1$

		// Read-only combos keep their text equal to one of the added entries, which the " - "
		// split in generateButtonClick relies on.
		comboStaff = new Combo(this, SWT.READ_ONLY);
		FormData fd_comboStaff = new FormData();
		fd_comboStaff.bottom = new FormAttachment(lblStaff, 0, SWT.BOTTOM);
		fd_comboStaff.right = new FormAttachment(0, 325);
		fd_comboStaff.top = new FormAttachment(lblStaff, 0, SWT.TOP);
		fd_comboStaff.left = new FormAttachment(lblStaff, 5, SWT.RIGHT);
		comboStaff.setLayoutData(fd_comboStaff);

		Label lblBranch = new Label(this, SWT.NONE);
		FormData fd_lblBranch = new FormData();
		fd_lblBranch.bottom = new FormAttachment(lblStaff, 0, SWT.BOTTOM);
		fd_lblBranch.right = new FormAttachment(0, 515);
		fd_lblBranch.top = new FormAttachment(comboStaff, 0, SWT.TOP);
		fd_lblBranch.left = new FormAttachment(comboStaff, 5, SWT.RIGHT);
		lblBranch.setLayoutData(fd_lblBranch);
		lblBranch.setText(messages.getString("PurgeHeadingChangeTab.lblBranch")); //$NON-NLS-1$

		// Branch combo stretches to 5 px from the right edge and so sets the width of the
		// right-hand column.
		comboBranch = new Combo(this, SWT.READ_ONLY);
		FormData fd_comboBranch = new FormData();
		fd_comboBranch.bottom = new FormAttachment(lblBranch, 0, SWT.BOTTOM);
		fd_comboBranch.right = new FormAttachment(100, -5);
		fd_comboBranch.top = new FormAttachment(lblBranch, 0, SWT.TOP);
		fd_comboBranch.left = new FormAttachment(lblBranch, 5, SWT.RIGHT);
		comboBranch.setLayoutData(fd_comboBranch);

		// Second row, 5 px below the staff label; it reuses the staff label's left and right
		// edges.
		Label lblHeadType = new Label(this, SWT.NONE);
		FormData fd_lblHeadType = new FormData();
		fd_lblHeadType.bottom = new FormAttachment(0, 60);
		fd_lblHeadType.right = new FormAttachment(lblStaff, 0, SWT.RIGHT);
		fd_lblHeadType.top = new FormAttachment(lblStaff, 5, SWT.BOTTOM);
		fd_lblHeadType.left = new FormAttachment(lblStaff, 0, SWT.LEFT);
		lblHeadType.setLayoutData(fd_lblHeadType);
		lblHeadType.setText(messages.getString("PurgeHeadingChangeTab.lblHeadType")); //$NON-NLS-1$

		comboHeadType = new Combo(this, SWT.READ_ONLY);
		FormData fd_comboHeadType = new FormData();
		fd_comboHeadType.bottom = new FormAttachment(lblHeadType, 0,SWT.BOTTOM);
		// Right edge attached 5 px left of the branch label, so this combo lines up under the
		// staff combo.
		fd_comboHeadType.right = new FormAttachment(lblBranch, -5, SWT.LEFT);
		fd_comboHeadType.top = new FormAttachment(lblStaff, 5, SWT.BOTTOM);
		fd_comboHeadType.left = new FormAttachment(lblHeadType, 5, SWT.RIGHT);
		comboHeadType.setLayoutData(fd_comboHeadType);

		Label lblRecType = new Label(this, SWT.NONE);
		FormData fd_lblRecType = new FormData();
		fd_lblRecType.bottom = new FormAttachment(comboHeadType, 0, SWT.BOTTOM);
		fd_lblRecType.right = new FormAttachment(lblBranch, 0, SWT.RIGHT);
		fd_lblRecType.top = new FormAttachment(lblBranch, 0, SWT.BOTTOM);
		fd_lblRecType.left = new FormAttachment(comboHeadType, 5, SWT.RIGHT);
		lblRecType.setLayoutData(fd_lblRecType);
		lblRecType.setText(messages.getString("PurgeHeadingChangeTab.lblRecType")); //$NON-NLS-1$

		// Record-type combo sits under the branch combo with the same right edge.
		comboRecType = new Combo(this, SWT.READ_ONLY);
		FormData fd_comboRecType = new FormData();
		fd_comboRecType.bottom = new FormAttachment(lblRecType, 0, SWT.BOTTOM);
		fd_comboRecType.right = new FormAttachment(comboBranch, 0, SWT.RIGHT);
		fd_comboRecType.top = new FormAttachment(comboBranch, 5, SWT.BOTTOM);
		fd_comboRecType.left = new FormAttachment(lblBranch, 5, SWT.RIGHT);
		comboRecType.setLayoutData(fd_comboRecType);

		// Third row, same pattern: label on the left, combo ending 5 px before the right-hand
		// label.
		Label lblChangeBy = new Label(this, SWT.NONE);
		FormData fd_lblChangeBy = new FormData();
		fd_lblChangeBy.bottom = new FormAttachment(0, 95);
		fd_lblChangeBy.right = new FormAttachment(lblHeadType, 0, SWT.RIGHT);
		fd_lblChangeBy.top = new FormAttachment(lblHeadType, 5, SWT.BOTTOM);
		fd_lblChangeBy.left = new FormAttachment(lblHeadType, 0, SWT.LEFT);
		lblChangeBy.setLayoutData(fd_lblChangeBy);
		lblChangeBy.setText(messages.getString("PurgeHeadingChangeTab.lblChangeBy")); //$NON-NLS-1$

		comboChangeBy = new Combo(this, SWT.READ_ONLY);
		FormData fd_comboChangeBy = new FormData();
		fd_comboChangeBy.bottom = new FormAttachment(lblChangeBy, 0, SWT.BOTTOM);
		fd_comboChangeBy.right = new FormAttachment(lblRecType, -5, SWT.LEFT);
		fd_comboChangeBy.top = new FormAttachment(lblHeadType, 5, SWT.BOTTOM);
		fd_comboChangeBy.left = new FormAttachment(lblChangeBy, 5, SWT.RIGHT);
		comboChangeBy.setLayoutData(fd_comboChangeBy);

		// Date row: a text field and a "..." button for each bound.
		Label lblDateFrom = new Label(this, SWT.NONE);
		FormData fd_lblDateFrom = new FormData();
		fd_lblDateFrom.bottom = new FormAttachment(0, 125);
		fd_lblDateFrom.right = new FormAttachment(lblChangeBy, 0, SWT.RIGHT);
		fd_lblDateFrom.top = new FormAttachment(lblChangeBy, 5, SWT.BOTTOM);
		fd_lblDateFrom.left = new FormAttachment(lblChangeBy, 0, SWT.LEFT);
		lblDateFrom.setLayoutData(fd_lblDateFrom);
		lblDateFrom.setText(messages.getString("PurgeHeadingChangeTab.lblDateFrom")); //$NON-NLS-1$

		// Typed text is not checked here; generateButtonClick checks it with DateOperator before
		// building the query.
		txtDateFrom = new Text(this, SWT.BORDER);
		FormData fd_txtDateFrom = new FormData();
		fd_txtDateFrom.right = new FormAttachment(0, 260);
		fd_txtDateFrom.bottom = new FormAttachment(lblDateFrom, 0, SWT.BOTTOM);
		fd_txtDateFrom.top = new FormAttachment(lblChangeBy, 5, SWT.BOTTOM);
		fd_txtDateFrom.left = new FormAttachment(lblDateFrom, 5, SWT.RIGHT);
		txtDateFrom.setLayoutData(fd_txtDateFrom);

		Button browseCalDateFromButton = new Button(this, SWT.PUSH);
		FormData fd_browseCalDateFromButton = new FormData();
		fd_browseCalDateFromButton.right = new FormAttachment(0, 290);
		fd_browseCalDateFromButton.bottom = new FormAttachment(txtDateFrom, 0, SWT.BOTTOM);
		fd_browseCalDateFromButton.top = new FormAttachment(txtDateFrom, 0, SWT.TOP);
		fd_browseCalDateFromButton.left = new FormAttachment(txtDateFrom, 5, SWT.RIGHT);
		browseCalDateFromButton.setLayoutData(fd_browseCalDateFromButton);
		browseCalDateFromButton.setText("..."); //$NON-NLS-1$

		Label lblDateTo = new Label(this, SWT.NONE);
		FormData fd_lblDateTo = new FormData();
		fd_lblDateTo.right = new FormAttachment(0, 335);
		fd_lblDateTo.bottom = new FormAttachment(browseCalDateFromButton, 0, SWT.BOTTOM);
		fd_lblDateTo.top = new FormAttachment(browseCalDateFromButton, 0, SWT.TOP);
		fd_lblDateTo.left = new FormAttachment(browseCalDateFromButton, 5, SWT.RIGHT);
		lblDateTo.setLayoutData(fd_lblDateTo);
		lblDateTo.setText(messages.getString("PurgeHeadingChangeTab.lblDateTo")); //$NON-NLS-1$

		txtDateTo = new Text(this, SWT.BORDER);
		FormData fd_txtDateTo = new FormData();
		fd_txtDateTo.right = new FormAttachment(0, 470);
		// Bottom is the label's top plus 25, which gives the field a fixed height of 25 px.
		fd_txtDateTo.bottom = new FormAttachment(lblDateTo, 25, SWT.TOP);
		fd_txtDateTo.top = new FormAttachment(lblDateTo, 0, SWT.TOP);
		fd_txtDateTo.left = new FormAttachment(lblDateTo, 5, SWT.RIGHT);
		txtDateTo.setLayoutData(fd_txtDateTo);

		Button browseCalDateToButton = new Button(this, SWT.PUSH);
		FormData fd_browseCalDateToButton = new FormData();
		fd_browseCalDateToButton.right = new FormAttachment(0, 500);
		fd_browseCalDateToButton.bottom = new FormAttachment(txtDateTo, 0, SWT.BOTTOM);
		fd_browseCalDateToButton.top = new FormAttachment(txtDateTo, 0, SWT.TOP);
		fd_browseCalDateToButton.left = new FormAttachment(txtDateTo, 5, SWT.RIGHT);
		browseCalDateToButton.setLayoutData(fd_browseCalDateToButton);
		browseCalDateToButton.setText("..."); //$NON-NLS-1$
		

		// Generate is 120 px wide, pinned 5 px from the right edge, on the same row as the date
		// buttons.
		Button generateButton = new Button(this, SWT.PUSH);
		FormData fd_generateButton = new FormData();
		fd_generateButton.left = new FormAttachment(100, -125);
		fd_generateButton.right = new FormAttachment(100, -5);
		fd_generateButton.bottom = new FormAttachment(browseCalDateToButton, 25, SWT.TOP);
		fd_generateButton.top = new FormAttachment(browseCalDateToButton, 0, SWT.TOP);
		generateButton.setLayoutData(fd_generateButton);
		generateButton.setText("&Generate"); //$NON-NLS-1$

		// SWT.CHECK puts a checkbox on each row; FULL_SELECTION highlights the whole row.
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		FormData fd_table = new FormData();
		fd_table.right = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(generateButton, 5, SWT.BOTTOM);
		fd_table.left = new FormAttachment(lblDateFrom, 0, SWT.LEFT);
		fd_table.bottom = new FormAttachment(100, -35);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// Columns are created in the order of the COLUMN_* indexes; reordering them would put
		// values under the wrong headers and break the purge lookup.
		TableColumn colRecId = new TableColumn(table, SWT.NONE);
		colRecId.setWidth(113);
		colRecId.setText(messages.getString("PurgeHeadingChangeTab.colRecId")); //$NON-NLS-1$

		TableColumn colStaff = new TableColumn(table, SWT.NONE);
		colStaff.setWidth(136);
		colStaff.setText(messages.getString("PurgeHeadingChangeTab.colStaff")); //$NON-NLS-1$

		TableColumn colBranch = new TableColumn(table, SWT.NONE);
		colBranch.setWidth(126);
		colBranch.setText(messages.getString("PurgeHeadingChangeTab.colBranch")); //$NON-NLS-1$

		TableColumn colValueId = new TableColumn(table, SWT.NONE);
		colValueId.setWidth(77);
		colValueId.setText(messages.getString("PurgeHeadingChangeTab.colValueId"));	 //$NON-NLS-1$

		TableColumn colHeadType = new TableColumn(table, SWT.NONE);
		colHeadType.setWidth(123);
		colHeadType.setText(messages.getString("PurgeHeadingChangeTab.colHeadType")); //$NON-NLS-1$

		TableColumn colRecType = new TableColumn(table, SWT.NONE);
		colRecType.setWidth(116);
		colRecType.setText(messages.getString("PurgeHeadingChangeTab.colRecType"));	 //$NON-NLS-1$

		TableColumn colChangeType = new TableColumn(table, SWT.NONE);
		colChangeType.setWidth(106);
		colChangeType.setText(messages.getString("PurgeHeadingChangeTab.colChangeType")); //$NON-NLS-1$

		TableColumn colChangeBy = new TableColumn(table, SWT.NONE);
		colChangeBy.setWidth(116);
		colChangeBy.setText(messages.getString("PurgeHeadingChangeTab.colChangeBy")); //$NON-NLS-1$

		TableColumn colDate = new TableColumn(table, SWT.NONE);
		colDate.setWidth(69);
		colDate.setText(messages.getString("PurgeHeadingChangeTab.colDate")); //$NON-NLS-1$

		// Purge button fills the 30 px strip below the table, whose bottom stops 35 px above the
		// edge.
		purgeButton = new Button(this, SWT.PUSH);
		FormData fd_purgeButton = new FormData();
		fd_purgeButton.top = new FormAttachment(100, -30);
		fd_purgeButton.bottom = new FormAttachment(100, -5);
		fd_purgeButton.left = new FormAttachment(generateButton, 0, SWT.LEFT);
		fd_purgeButton.right = new FormAttachment(table, 0, SWT.RIGHT);
		purgeButton.setLayoutData(fd_purgeButton);
		purgeButton.setText("&Purge Them!!!"); //$NON-NLS-1$

		// The change-type row is created after the table but attaches to lblRecType and
		// comboChangeBy, so it appears in the third row on the right.
		Label lblChangeType = new Label(this, SWT.NONE);
		FormData fd_lblChangeType = new FormData();
		fd_lblChangeType.bottom = new FormAttachment(lblRecType, 30, SWT.BOTTOM);
		fd_lblChangeType.right = new FormAttachment(lblRecType, 0, SWT.RIGHT);
		fd_lblChangeType.top = new FormAttachment(lblRecType, 5, SWT.BOTTOM);
		fd_lblChangeType.left = new FormAttachment(comboChangeBy, 5, SWT.RIGHT);
		lblChangeType.setLayoutData(fd_lblChangeType);
		lblChangeType.setText(messages.getString("PurgeHeadingChangeTab.lblChargeType")); //$NON-NLS-1$

		comboChangeType = new Combo(this, SWT.READ_ONLY);
		FormData fd_comboChangeType = new FormData();
		fd_comboChangeType.bottom = new FormAttachment(comboRecType, 30, SWT.BOTTOM);
		fd_comboChangeType.right = new FormAttachment(comboRecType, 0, SWT.RIGHT);
		fd_comboChangeType.top = new FormAttachment(comboRecType, 5, SWT.BOTTOM);
		fd_comboChangeType.left = new FormAttachment(lblChangeType, 5, SWT.RIGHT);
		comboChangeType.setLayoutData(fd_comboChangeType);

		// Applied once every widget exists, both to the shell and to its direct children.
		ConfigGui.setControlProperties(shell);
		ConfigGui.setControlProperties(shell.getChildren());
		// Disabled before any rows exist; the table stays empty until Generate is pressed, since
		// firstLoad does not run a query.
		purgeButton.setEnabled(false);
		firstLoad();

		generateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				generateButtonClick();
			}
		});

		// Opens the calendar with future dates locked, time input off and "-" as the separator,
		// and writes the value returned by open() into the from-date field.
		browseCalDateFromButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				LmCalendar dlg = new LmCalendar(shell);
				dlg.setType(4);
				dlg.setDate_separator("-"); //$NON-NLS-1$
				dlg.setLockFuture(true);
				dlg.setTimeEnable(false);
				txtDateFrom.setText(dlg.open());
			}
		});

		// Same calendar settings for the upper bound, set in a different order.
		browseCalDateToButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				LmCalendar dlg = new LmCalendar(shell);
				dlg.setType(4);
				dlg.setLockFuture(true);
				dlg.setTimeEnable(false);
				dlg.setDate_separator("-"); //$NON-NLS-1$
				txtDateTo.setText(dlg.open());
			}
		});

		purgeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Any answer other than YES leaves the data unchanged.
				int ans = Messenger.ask(shell,messages.getString("msgBoxAreYouSureToPurge")); //$NON-NLS-1$
				if(ans != SWT.YES){
					return;
				}
				DbParam db = DbConfig.getInstance();
				try {
					// Each checked row is deleted on its own, matched by RECID from column 0 and
					// the DATE text from column 8, so a record with several logged changes loses
					// only the rows that were checked.
					for(int i = 0; i < table.getItemCount(); i++){
						if(table.getItem(i).getChecked()){
							// RECID is parsed back to an int and inserted as a number; the DATE
							// text is the Timestamp.toString value written by generateButtonClick,
							// with quotes doubled.
							db.updateRecord("DELETE FROM "+Config.getSchema()+".HEADINGCHG WHERE RECID = "+Integer.parseInt(table.getItem(i).getText(0).trim())+" AND \"DATE\" = '"+escapeSqlLiteral(table.getItem(i).getText(8))+"'");
						}
					}
					// A single commit after the loop, reached only when every delete succeeded.
					db.commit();
				} catch (SQLException e1) {
					// On the first failing delete the loop stops, the error is shown and logged,
					// and the refresh below is skipped.
					Messenger.error(shell,"SQLException on run delete from patron"); //$NON-NLS-1$
					Logger.getLogger(this.getClass()).error("SQLException on run delete from patron"); //$NON-NLS-1$
					return;
				}
				Messenger.info(shell,messages.getString("msgBoxPurgeComplete")); //$NON-NLS-1$
				// Runs the query again with the current filters so the deleted rows disappear and
				// the purge button is disabled again.
				generateButtonClick();
			}
		});

		// SWT sends selection events when a row's checkbox is toggled, so this recomputes the
		// purge button state on each check change.
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Without permission 227 the button stays disabled whatever is checked.
				if(!LmSession.hasPermission(227)){
					purgeButton.setEnabled(false);
					return;
				}
				// Enabled as soon as one checked row is found; when none is checked, the loop ends
				// and the button is disabled.
				for(int i = 0; i < table.getItemCount(); i++){
					if(table.getItem(i).getChecked()){
						purgeButton.setEnabled(true);
						return;
					}
				}
				purgeButton.setEnabled(false);
			}
		});

	}

	@Override
	public void dispose() {
		super.dispose();
	}
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Fills each filter control, then selects the first entry of every combo so the tab starts in
	 * its widest filter state.
	 */
	private void firstLoad(){
		// Branch entries come from BranchAndLocation; the first entry becomes the default through
		// select(0) below.
		BranchAndLocation.fillBranchToComboWidget(comboBranch);
		Staff[] staffList = StaffOperator.getAllStaff();
		// "0 - ..." is added first so the default selection parses to STAFF_ALL_STAFF; each staff
		// entry then reads "<staffId> - <full name>", whose id generateButtonClick parses as an
		// int.
		comboStaff.add(STAFF_ALL_STAFF+" - "+messages.getString("PurgeHeadingChangeTab.comboStaff_allStaff")); //$NON-NLS-1$ //$NON-NLS-2$
		for(int i = 0;i < staffList.length; i++){
			comboStaff.add(staffList[i].getStaffId()+" - "+staffList[i].getFullName()); //$NON-NLS-1$
		}
		
		// Record-type codes 'b' and 'a' are written here as literals, and again in
		// mapToFullRecType, rather than as constants.
		comboRecType.add(RECTYPE_ALL+" - "+messages.getString("recType_all")); //$NON-NLS-1$ //$NON-NLS-2$
		comboRecType.add("b - "+messages.getString("recType_bib")); //$NON-NLS-1$ //$NON-NLS-2$
		comboRecType.add("a - "+messages.getString("recType_auth")); //$NON-NLS-1$ //$NON-NLS-2$
		
		comboHeadType.add(HEADTYPE_ALL+" - "+messages.getString("PurgeHeadingChangeTab.comboHeadType_allType")); //$NON-NLS-1$ //$NON-NLS-2$
		comboHeadType.add(HEADTYPE_AUTHOR+" - "+messages.getString("PurgeHeadingChangeTab.comboHeadType_author")); //$NON-NLS-1$ //$NON-NLS-2$
		comboHeadType.add(HEADTYPE_SUBJECT+" - "+messages.getString("PurgeHeadingChangeTab.comboHeadType_subject")); //$NON-NLS-1$ //$NON-NLS-2$
		comboHeadType.add(HEADTYPE_TITLE+" - "+messages.getString("PurgeHeadingChangeTab.comboHeadType_title")); //$NON-NLS-1$ //$NON-NLS-2$
		
		comboChangeBy.add(CHANGEBY_ALL+" - "+messages.getString("PurgeHeadingChangeTab.comboChangeBy_all")); //$NON-NLS-1$ //$NON-NLS-2$
		comboChangeBy.add(CHANGEBY_ACCESSPOINT+" - "+messages.getString("PurgeHeadingChangeTab.comboChangeBy_accesspoint")); //$NON-NLS-1$ //$NON-NLS-2$
		comboChangeBy.add(CHANGEBY_CREATE_RECORD+" - "+messages.getString("PurgeHeadingChangeTab.comboChangeBy_createRecord")); //$NON-NLS-1$ //$NON-NLS-2$
		comboChangeBy.add(CHANGEBY_EDIT_RECORD+" - "+messages.getString("PurgeHeadingChangeTab.comboChangeBy_editRecord")); //$NON-NLS-1$ //$NON-NLS-2$
		comboChangeBy.add(CHANGEBY_RAPID_UPDATE+" - "+messages.getString("PurgeHeadingChangeTab.comboChangeBy_rapidUpdate")); //$NON-NLS-1$ //$NON-NLS-2$
		comboChangeBy.add(CHANGEBY_GLOBAL_UPDATE+" - "+messages.getString("PurgeHeadingChangeTab.comboChangeBy_globalUpdate")); //$NON-NLS-1$ //$NON-NLS-2$
		comboChangeBy.add(CHANGEBY_IMPORT+" - "+messages.getString("PurgeHeadingChangeTab.comboChangeBy_import")); //$NON-NLS-1$ //$NON-NLS-2$
		
		comboChangeType.add(CHANGETYPE_ALL+" - "+messages.getString("PurgeHeadingChangeTab.comboChangeType_all")); //$NON-NLS-1$ //$NON-NLS-2$
		comboChangeType.add(CHANGETYPE_NEWHEADING+" - "+messages.getString("PurgeHeadingChangeTab.comboChangeType_newHeading")); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Index 0 is the "all" entry for every combo except branch, whose first entry comes from
		// BranchAndLocation.
		comboBranch.select(0);
		comboStaff.select(0);
		comboRecType.select(0);
		comboHeadType.select(0);
		comboChangeBy.select(0);
		comboChangeType.select(0);
		// Empty date fields mean no lower or upper date bound.
		txtDateFrom.setText(""); //$NON-NLS-1$
		txtDateTo.setText(""); //$NON-NLS-1$
	}

	/**
	 * Rebuilds the result list from the current filters; it is also called after a purge.
	 */
	private void generateButtonClick(){
		// Clearing and disabling first means a rejected date leaves an empty table with purge off.
		table.removeAll();
		purgeButton.setEnabled(false);
		// Branch name column follows the UI language: TH_NAME for "th", EN_NAME otherwise.
		String branchNameColumn = "EN_NAME"; //$NON-NLS-1$
		if(Config.getLanguage().equals("th")){ //$NON-NLS-1$
			branchNameColumn = "TH_NAME"; //$NON-NLS-1$
		}
		// The LEFT JOINs keep change rows that have no matching staff or branch; the CASE then
		// shows just the id, e.g. staff 12 shows "12" without a STAFF row and "12 - <first>
		// <last>" with one.
		String sql = "SELECT RECID, CASE WHEN S.FNAME IS NULL THEN RTRIM(CHAR(H.STAFFID)) ELSE RTRIM(CHAR(H.STAFFID)) || ' - ' || S.FNAME || ' ' || S.LNAME END AS FULLSTAFF, CASE WHEN B."+branchNameColumn+" IS NULL THEN RTRIM(CHAR(H.BRANCHID)) ELSE RTRIM(CHAR(H.BRANCHID)) || ' - ' || B."+branchNameColumn+" END AS FULLBRANCH, VALUEID, HEAD_TYPE, REC_TYPE, "; //$NON-NLS-1$ //$NON-NLS-2$
		sql += "CHG_TYPE, CHG_BY, \"DATE\", IP FROM "+Config.getSchema()+".HEADINGCHG H LEFT JOIN "+Config.getSchema()+".STAFF S ON H.STAFFID = S.STAFFID "; //$NON-NLS-1$ //$NON-NLS-2$
		sql += "LEFT JOIN "+Config.getSchema()+".BRANCH B ON H.BRANCHID = B.BRANCHID"; //$NON-NLS-1$ //$NON-NLS-2$
		// Tracks whether WHERE has been written, so the first active filter starts with WHERE and
		// each later one with AND.
		boolean alreadyWhere = false;
		// Each filter is the text before " - "; for example "e - <label>" gives 'e' and "0 -
		// <label>" gives staff id 0.
		String branchId = comboBranch.getText().split(" - ")[0]; //$NON-NLS-1$
		int staffId = Integer.parseInt(comboStaff.getText().split(" - ")[0]); //$NON-NLS-1$
		char recType = comboRecType.getText().split(" - ")[0].charAt(0); //$NON-NLS-1$
		char headType = comboHeadType.getText().split(" - ")[0].charAt(0); //$NON-NLS-1$
		char changeBy = comboChangeBy.getText().split(" - ")[0].charAt(0); //$NON-NLS-1$
		char changeType = comboChangeType.getText().split(" - ")[0].charAt(0); //$NON-NLS-1$
		String dateFrom = txtDateFrom.getText();
		String dateTo = txtDateTo.getText();
		
		// Empty dates skip validation; a non-empty date that fails DateOperator stops the search
		// with a message.
		if(!dateFrom.equals("")){ //$NON-NLS-1$
			if(!DateOperator.validateDateString(dateFrom)){
				Messenger.error(shell,messages.getString("msgBoxDateFromIncorrect")); //$NON-NLS-1$
				return;
			}
		}
		if(!dateTo.equals("")){ //$NON-NLS-1$
			if(!DateOperator.validateDateString(dateTo)){
				Messenger.error(shell,messages.getString("msgBoxDateToIncorrect")); //$NON-NLS-1$
				return;
			}
		}
		// Order is checked only when both bounds are set; equal dates pass, and a from-date after
		// the to-date stops the search.
		if(!dateFrom.equals("") && !dateTo.equals("")){ //$NON-NLS-1$ //$NON-NLS-2$
			Date dateFromD = OngDateConverter.sqlDateToDateObject(dateFrom);
			Date dateToD = OngDateConverter.sqlDateToDateObject(dateTo);
			if(dateFromD.after(dateToD)){
				Messenger.error(shell,messages.getString("msgBoxDateFromCannotAfterDateTo")); //$NON-NLS-1$
				return;
			}
		}
		
		// A branch code of "???" adds no branch condition; any other code is compared as a quoted
		// string.
		if(!branchId.equals("???")){ //$NON-NLS-1$
			sql += " WHERE H.BRANCHID = '"+escapeSqlLiteral(branchId)+"' "; //$NON-NLS-1$ //$NON-NLS-2$
			alreadyWhere = true;
		}
		// Staff id is numeric, so it is inserted unquoted.
		if(staffId != STAFF_ALL_STAFF){
			if(alreadyWhere){
				sql += " AND ";				 //$NON-NLS-1$
			}else{
				sql += " WHERE ";				 //$NON-NLS-1$
				alreadyWhere = true;
			}
			sql += " H.STAFFID = "+staffId+" "; //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The single-char codes come from the fixed combo entries and are inserted inside quotes
		// as they are.
		if(recType != RECTYPE_ALL){
			if(alreadyWhere){
				sql += " AND ";				 //$NON-NLS-1$
			}else{
				sql += " WHERE ";				 //$NON-NLS-1$
				alreadyWhere = true;
			}
			sql += " H.REC_TYPE = '"+recType+"' "; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if(headType != HEADTYPE_ALL){
			if(alreadyWhere){
				sql += " AND ";				 //$NON-NLS-1$
			}else{
				sql += " WHERE ";				 //$NON-NLS-1$
				alreadyWhere = true;
			}
			sql += " H.HEAD_TYPE = '"+headType+"' "; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if(changeBy != CHANGEBY_ALL){
			if(alreadyWhere){
				sql += " AND ";				 //$NON-NLS-1$
			}else{
				sql += " WHERE ";				 //$NON-NLS-1$
				alreadyWhere = true;
			}
			sql += " H.CHG_BY = '"+changeBy+"' "; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if(changeType != CHANGETYPE_ALL){
			if(alreadyWhere){
				sql += " AND ";				 //$NON-NLS-1$
			}else{
				sql += " WHERE ";				 //$NON-NLS-1$
				alreadyWhere = true;
			}
			sql += " H.CHG_TYPE = '"+changeType+"' "; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if(!dateFrom.equals("")){ //$NON-NLS-1$
			if(alreadyWhere){
				sql += " AND ";				 //$NON-NLS-1$
			}else{
				sql += " WHERE ";				 //$NON-NLS-1$
				alreadyWhere = true;
			}
			// The from bound starts at 00:00:00 and the to bound ends at 23:59:59, so both end
			// days are included whole; the same date in both fields matches that entire day.
			sql += " H.\"DATE\" >= '"+escapeSqlLiteral(dateFrom)+" 00:00:00' "; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if(!dateTo.equals("")){ //$NON-NLS-1$
			if(alreadyWhere){
				sql += " AND ";				 //$NON-NLS-1$
			}else{
				sql += " WHERE ";				 //$NON-NLS-1$
				alreadyWhere = true;
			}
			sql += " H.\"DATE\" <= '"+escapeSqlLiteral(dateTo)+" 23:59:59' "; //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Each result row becomes one table item; releaseStatement runs in finally whether or not
		// the loop completes.
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sql);
			while(rs.next()){
				TableItem item = new TableItem(table, SWT.NONE);
				// RECID is written as a plain integer so the purge handler can parse it back with
				// Integer.parseInt.
				item.setText(COLUMN_RECID, rs.getInt("RECID")+""); //$NON-NLS-1$ //$NON-NLS-2$
				item.setText(COLUMN_STAFFID, rs.getString("FULLSTAFF")); //$NON-NLS-1$
				item.setText(COLUMN_BRANCHID, rs.getString("FULLBRANCH")); //$NON-NLS-1$
				item.setText(COLUMN_VALUEID, rs.getInt("VALUEID")+""); //$NON-NLS-1$ //$NON-NLS-2$
				// charAt(0) expects HEAD_TYPE, REC_TYPE, CHG_TYPE and CHG_BY to hold at least one
				// character.
				item.setText(COLUMN_HEAD_TYPE, mapToFullHeadType(rs.getString("HEAD_TYPE").charAt(0))); //$NON-NLS-1$
				item.setText(COLUMN_REC_TYPE, mapToFullRecType(rs.getString("REC_TYPE").charAt(0))); //$NON-NLS-1$
				item.setText(COLUMN_CHG_TYPE, mapToFullChangeType(rs.getString("CHG_TYPE").charAt(0))); //$NON-NLS-1$
				item.setText(COLUMN_CHG_BY, mapToFullChangeBy(rs.getString("CHG_BY").charAt(0))); //$NON-NLS-1$
				// The Timestamp string is kept as is because the purge DELETE matches DATE against
				// this exact text.
				item.setText(COLUMN_DATE, rs.getTimestamp("DATE").toString()); //$NON-NLS-1$
			}
		} catch (SQLException e) {
			// On failure the full SQL is shown and logged; rows already added before the error
			// stay in the table.
			Messenger.error(shell,"SQLException on run sql : "+sql); //$NON-NLS-1$
			Logger.getLogger(this.getClass()).error("SQLException on run sql : "+sql,e); //$NON-NLS-1$
		}finally{
			db.releaseStatement(rs);
		}
	}

	/**
	 * Doubles each single quote so the value stays inside the surrounding quoted SQL literal, e.g.
	 * O'Brien becomes O''Brien; a null value throws NullPointerException.
	 */
	private static String escapeSqlLiteral(String value) {
		return value.replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * 'n' gives "n - <label>"; any other code is returned as the bare letter.
	 */
	private String mapToFullChangeType(char changeType) {
		if(changeType == CHANGETYPE_NEWHEADING){
			return changeType+" - "+messages.getString("PurgeHeadingChangeTab.comboChangeType_newHeading"); //$NON-NLS-1$ //$NON-NLS-2$
		}else{
			return changeType+""; //$NON-NLS-1$
		}
	}

	/**
	 * Known heading codes 'a', 's' and 't' get their label; any other letter is returned alone.
	 */
	private String mapToFullHeadType(char headType) {
		if(headType == HEADTYPE_AUTHOR){
			return headType+" - "+messages.getString("PurgeHeadingChangeTab.comboHeadType_author"); //$NON-NLS-1$ //$NON-NLS-2$
		}else if(headType == HEADTYPE_SUBJECT){
			return headType+" - "+messages.getString("PurgeHeadingChangeTab.comboHeadType_subject"); //$NON-NLS-1$ //$NON-NLS-2$
		}else if(headType == HEADTYPE_TITLE){
			return headType+" - "+messages.getString("PurgeHeadingChangeTab.comboHeadType_title"); //$NON-NLS-1$ //$NON-NLS-2$
		}else{
			return headType+""; //$NON-NLS-1$
		}
	}

	/**
	 * 'b' and 'a' match the literal codes used for the record-type combo; other codes are returned
	 * alone.
	 */
	private String mapToFullRecType(char recType) {
		if(recType == 'b'){
			return recType+" - "+messages.getString("recType_bib"); //$NON-NLS-1$ //$NON-NLS-2$
		}else if(recType == 'a'){
			return recType+" - "+messages.getString("recType_auth"); //$NON-NLS-1$ //$NON-NLS-2$
		}else{
			return recType+""; //$NON-NLS-1$
		}
	}

	/**
	 * Covers the six change-by codes offered in the combo; e.g. 'g' gives "g - <label>", while an
	 * unknown 'x' gives just "x".
	 */
	private String mapToFullChangeBy(char changeBy) {
		if(changeBy == CHANGEBY_ACCESSPOINT){
			return changeBy+" - "+messages.getString("PurgeHeadingChangeTab.comboChangeBy_accesspoint"); //$NON-NLS-1$ //$NON-NLS-2$
		}else if(changeBy == CHANGEBY_CREATE_RECORD){
			return changeBy+" - "+messages.getString("PurgeHeadingChangeTab.comboChangeBy_createRecord"); //$NON-NLS-1$ //$NON-NLS-2$
		}else if(changeBy == CHANGEBY_EDIT_RECORD){
			return changeBy+" - "+messages.getString("PurgeHeadingChangeTab.comboChangeBy_editRecord"); //$NON-NLS-1$ //$NON-NLS-2$
		}else if(changeBy == CHANGEBY_RAPID_UPDATE){
			return changeBy+" - "+messages.getString("PurgeHeadingChangeTab.comboChangeBy_rapidUpdate"); //$NON-NLS-1$ //$NON-NLS-2$
		}else if(changeBy == CHANGEBY_GLOBAL_UPDATE){
			return changeBy+" - "+messages.getString("PurgeHeadingChangeTab.comboChangeBy_globalUpdate"); //$NON-NLS-1$ //$NON-NLS-2$
		}else if(changeBy == CHANGEBY_IMPORT){
			return changeBy+" - "+messages.getString("PurgeHeadingChangeTab.comboChangeBy_import"); //$NON-NLS-1$ //$NON-NLS-2$
		}else{
			return changeBy+""; //$NON-NLS-1$
		}
	}

}
