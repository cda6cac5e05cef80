/*
 * Lists stored OPAC search-statistics rows from the OPACSRCHSTAT table and lets the user delete
 * the rows they check. The constructor builds the SWT form and wires the listeners, then firstLoad
 * fills three filter combos with "<code> - <label>" entries. Generate reads the single-character
 * codes and the optional date range back out of the form, builds a SELECT and turns each row into
 * a checkable table line, using the mapToFull methods to rebuild the same "<code> - <label>" text.
 * Purge asks for confirmation, deletes each checked row by matching its code characters, value and
 * timestamp text, commits once, then re-runs Generate. The purge button starts disabled and is
 * re-enabled only by the table listener, which needs permission 400 and at least one checked row.
 */
package com.lm.management.admin.purge.opacstat.ui;

import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;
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
 * Widget fields are set once in the constructor; the char constants are the one-letter codes held
 * in the SEARCH_MODE, SEARCH_TYPE and SEARCH_INDEX columns.
 */
public class PurgeOpacSearchStatTab extends Composite
{

	
	/**
	 * A '0' code means "no filter": generateButtonClick adds no SEARCH_MODE condition for it, so
	 * it is never sent to the database as a value.
	 */
	private final static char MODE_ALL = '0';	
	private final static char MODE_BASIC = 'b';
	private final static char MODE_ADVANCED = 'a';
	private final static char MODE_LIMIT = 'l';
	
	/**
	 * Same convention for the search type: '0' drops the SEARCH_TYPE condition from the query.
	 */
	private final static char TYPE_ALL = '0';
	private final static char TYPE_EXACT = 'e';
	private final static char TYPE_ANY = 'a';
	
	/**
	 * Same convention for the search index: '0' drops the SEARCH_INDEX condition from the query.
	 */
	private final static char INDEX_ALL = '0';
	private final static char INDEX_AUTHOR = 'a';
	private final static char INDEX_DEWEYCALL = 'd';
	private final static char INDEX_ISN = 'i';
	private final static char INDEX_LCCALL = 'l';
	private final static char INDEX_NLMCALL = 'n';
	private final static char INDEX_OTHERCALL = 'o';
	private final static char INDEX_SUBJECT = 's';
	private final static char INDEX_TITLE = 't';
	private final static char INDEX_WORD = 'w';
	
	/**
	 * These indices must follow the order in which the TableColumns are created below. The purge
	 * step reads its delete keys through the mode, type, index, value and timestamp columns.
	 */
	private final static int COLUMN_SEARCH_MODE = 0;
	private final static int COLUMN_SEARCH_TYPE = 1;
	private final static int COLUMN_SEARCH_INDEX = 2;
	private final static int COLUMN_SEARCH_VALUE = 3;
	private final static int COLUMN_RESULT_SIZE = 4;
	private final static int COLUMN_TIMESTAMP = 5;
	
	/**
	 * Built with SWT.CHECK, so every row has a checkbox; purge and the button-enabling listener
	 * read the checked state, not the row selection.
	 */
	private Table table;
	private Text txtDateTo;
	private Text txtDateFrom;
	private Combo comboSearchIndex;
	private Combo comboSearchType;
	private Combo comboSearchMode;
	private Button purgeButton;
	/**
	 * Chosen from the configured language and country; firstLoad and the mapToFull methods must
	 * read the same keys so that listed cells match the combo entries.
	 */
	private ResourceBundle messages;
	/**
	 * Parent for every message box and calendar dialog opened from this tab.
	 */
	private Shell shell;

	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public PurgeOpacSearchStatTab(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		// ResourceBundle.getBundle throws MissingResourceException if no bundle of this name can
		// be found, so the tab cannot be built without it.
		messages = ResourceBundle.getBundle("com.lm.management.admin.purge.message.MessagesBundlePurgeModule",new Locale(Config.getLanguage(),Config.getCountry()));
		shell = this.getShell();
		
		Label lblSearchMode = new Label(this, SWT.NONE);
		FormData fd_lblSearchMode = new FormData();
		// A FormAttachment with numerator 0 is a fixed pixel offset from the left or top edge;
		// later controls are attached to their neighbours so the rows line up.
		fd_lblSearchMode.right = new FormAttachment(0, 165);
		fd_lblSearchMode.bottom = new FormAttachment(0, 30);
		fd_lblSearchMode.top = new FormAttachment(0, 5);
		fd_lblSearchMode.left = new FormAttachment(0, 5);
		lblSearchMode.setLayoutData(fd_lblSearchMode);
		lblSearchMode.setText(messages.getString("PurgeOpacSearchStatTab.lblSearchMode"));
		
		comboSearchMode = new Combo(this, SWT.READ_ONLY);
		FormData fd_comboSearchMode = new FormData();
		fd_comboSearchMode.right = new FormAttachment(0, 425);
		fd_comboSearchMode.bottom = new FormAttachment(lblSearchMode, 0, SWT.BOTTOM);
		fd_comboSearchMode.top = new FormAttachment(lblSearchMode, 0, SWT.TOP);
		fd_comboSearchMode.left = new FormAttachment(lblSearchMode, 5, SWT.RIGHT);
		comboSearchMode.setLayoutData(fd_comboSearchMode);
		
		Label lblSearchType = new Label(this, SWT.NONE);
		FormData fd_lblSearchType = new FormData();
		fd_lblSearchType.right = new FormAttachment(0, 555);
		fd_lblSearchType.bottom = new FormAttachment(lblSearchMode, 0, SWT.BOTTOM);
		fd_lblSearchType.top = new FormAttachment(comboSearchMode, 0, SWT.TOP);
		fd_lblSearchType.left = new FormAttachment(comboSearchMode, 5, SWT.RIGHT);
		lblSearchType.setLayoutData(fd_lblSearchType);
		lblSearchType.setText(messages.getString("PurgeOpacSearchStatTab.lblSearchType"));
		
		comboSearchType = new Combo(this, SWT.READ_ONLY);
		FormData fd_comboSearchType = new FormData();
		fd_comboSearchType.right = new FormAttachment(0, 790);
		fd_comboSearchType.bottom = new FormAttachment(lblSearchType, 0, SWT.BOTTOM);
		fd_comboSearchType.top = new FormAttachment(lblSearchType, 0, SWT.TOP);
		fd_comboSearchType.left = new FormAttachment(lblSearchType, 5, SWT.RIGHT);
		comboSearchType.setLayoutData(fd_comboSearchType);
		
		Label lblSearchIndex = new Label(this, SWT.NONE);
		FormData fd_lblSearchIndex = new FormData();
		fd_lblSearchIndex.bottom = new FormAttachment(0, 60);
		fd_lblSearchIndex.right = new FormAttachment(lblSearchMode, 0, SWT.RIGHT);
		fd_lblSearchIndex.top = new FormAttachment(lblSearchMode, 5, SWT.BOTTOM);
		fd_lblSearchIndex.left = new FormAttachment(lblSearchMode, 0, SWT.LEFT);
		lblSearchIndex.setLayoutData(fd_lblSearchIndex);
		lblSearchIndex.setText(messages.getString("PurgeOpacSearchStatTab.lblSearchIndex"));
		
		comboSearchIndex = new Combo(this, SWT.READ_ONLY);
		FormData fd_comboSearchIndex = new FormData();
		fd_comboSearchIndex.right = new FormAttachment(0, 520);
		fd_comboSearchIndex.bottom = new FormAttachment(lblSearchIndex, 0, SWT.BOTTOM);
		fd_comboSearchIndex.top = new FormAttachment(lblSearchMode, 5, SWT.BOTTOM);
		fd_comboSearchIndex.left = new FormAttachment(lblSearchIndex, 5, SWT.RIGHT);
		comboSearchIndex.setLayoutData(fd_comboSearchIndex);
		
		Label lblDateFrom = new Label(this, SWT.NONE);
		FormData fd_lblDateFrom = new FormData();
		fd_lblDateFrom.bottom = new FormAttachment(0, 90);
		fd_lblDateFrom.right = new FormAttachment(lblSearchIndex, 0, SWT.RIGHT);
		fd_lblDateFrom.top = new FormAttachment(lblSearchIndex, 5, SWT.BOTTOM);
		fd_lblDateFrom.left = new FormAttachment(lblSearchIndex, 0, SWT.LEFT);
		lblDateFrom.setLayoutData(fd_lblDateFrom);
		lblDateFrom.setText(messages.getString("PurgeOpacSearchStatTab.lblDateFrom"));
		
		txtDateFrom = new Text(this, SWT.BORDER);
		FormData fd_txtDateFrom = new FormData();
		fd_txtDateFrom.right = new FormAttachment(0, 310);
		fd_txtDateFrom.bottom = new FormAttachment(lblDateFrom, 0, SWT.BOTTOM);
		fd_txtDateFrom.top = new FormAttachment(lblSearchIndex, 5, SWT.BOTTOM);
		fd_txtDateFrom.left = new FormAttachment(lblDateFrom, 5, SWT.RIGHT);
		txtDateFrom.setLayoutData(fd_txtDateFrom);
		
		Button browseCalDateFromButton = new Button(this, SWT.FLAT);
		FormData fd_browseCalDateFromButton = new FormData();
		fd_browseCalDateFromButton.right = new FormAttachment(0, 345);
		fd_browseCalDateFromButton.bottom = new FormAttachment(txtDateFrom, 0, SWT.BOTTOM);
		fd_browseCalDateFromButton.top = new FormAttachment(txtDateFrom, 0, SWT.TOP);
		fd_browseCalDateFromButton.left = new FormAttachment(txtDateFrom, 5, SWT.RIGHT);
		browseCalDateFromButton.setLayoutData(fd_browseCalDateFromButton);
		browseCalDateFromButton.setText("..."); //$NON-NLS-1$
		
		Label lblDateTo = new Label(this, SWT.NONE);
		FormData fd_lblDateTo = new FormData();
		fd_lblDateTo.left = new FormAttachment(browseCalDateFromButton, 5, SWT.RIGHT);
		fd_lblDateTo.right = new FormAttachment(0, 415);
		fd_lblDateTo.bottom = new FormAttachment(browseCalDateFromButton, 0, SWT.BOTTOM);
		fd_lblDateTo.top = new FormAttachment(browseCalDateFromButton, 0, SWT.TOP);
		lblDateTo.setLayoutData(fd_lblDateTo);
		lblDateTo.setText(messages.getString("PurgeOpacSearchStatTab.lblDateTo"));
		
		txtDateTo = new Text(this, SWT.BORDER);
		FormData fd_txtDateTo = new FormData();
		fd_txtDateTo.right = new FormAttachment(0, 565);
		fd_txtDateTo.left = new FormAttachment(lblDateTo, 5, SWT.RIGHT);
		fd_txtDateTo.bottom = new FormAttachment(lblDateTo, 0, SWT.BOTTOM);
		fd_txtDateTo.top = new FormAttachment(lblDateTo, 0, SWT.TOP);
		txtDateTo.setLayoutData(fd_txtDateTo);
		
		Button browseCalDateToButton = new Button(this, SWT.FLAT);
		FormData fd_browseCalDateToButton = new FormData();
		fd_browseCalDateToButton.right = new FormAttachment(0, 600);
		fd_browseCalDateToButton.bottom = new FormAttachment(txtDateTo, 0, SWT.BOTTOM);
		fd_browseCalDateToButton.top = new FormAttachment(txtDateTo, 0, SWT.TOP);
		fd_browseCalDateToButton.left = new FormAttachment(txtDateTo, 5, SWT.RIGHT);
		browseCalDateToButton.setLayoutData(fd_browseCalDateToButton);
		browseCalDateToButton.setText("..."); //$NON-NLS-1$
		
		Button generateButton = new Button(this, SWT.FLAT);
		FormData fd_generateButton = new FormData();
		// Numerator 100 with -132 places the left edge 132 pixels in from the right side of the
		// composite, keeping the button right-aligned as the tab resizes.
		fd_generateButton.left = new FormAttachment(100, -132);
		fd_generateButton.bottom = new FormAttachment(browseCalDateToButton, 25, SWT.TOP);
		fd_generateButton.top = new FormAttachment(browseCalDateToButton, 0, SWT.TOP);
		generateButton.setLayoutData(fd_generateButton);
		generateButton.setText("&Generate");
		
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		// The button's right edge can only be tied to the table once the table exists, so this
		// attachment is set here rather than with the rest of its FormData.
		fd_generateButton.right = new FormAttachment(table, 0, SWT.RIGHT);
		FormData fd_table = new FormData();
		// The table stretches with the composite and leaves 33 pixels at the bottom for the purge
		// button.
		fd_table.bottom = new FormAttachment(100, -33);
		fd_table.right = new FormAttachment(100, -5);
		fd_table.top = new FormAttachment(generateButton, 5, SWT.BOTTOM);
		fd_table.left = new FormAttachment(lblDateFrom, 0, SWT.LEFT);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		// Columns are created in the order 0 to 5 that the COLUMN_ constants expect; inserting or
		// reordering one here shifts every setText and getText by index.
		TableColumn colSearchMode = new TableColumn(table, SWT.NONE);
		colSearchMode.setWidth(100);
		colSearchMode.setText(messages.getString("PurgeOpacSearchStatTab.colSearchMode"));
		
		TableColumn colSearchType = new TableColumn(table, SWT.NONE);
		colSearchType.setWidth(100);
		colSearchType.setText(messages.getString("PurgeOpacSearchStatTab.colSearchType"));
		
		TableColumn colSearchIndex = new TableColumn(table, SWT.NONE);
		colSearchIndex.setWidth(100);
		colSearchIndex.setText(messages.getString("PurgeOpacSearchStatTab.colSearchIndex"));
		
		TableColumn colSearchValue = new TableColumn(table, SWT.NONE);
		colSearchValue.setWidth(100);
		colSearchValue.setText(messages.getString("PurgeOpacSearchStatTab.colSearchValue"));
		
		TableColumn colResultSize = new TableColumn(table, SWT.NONE);
		colResultSize.setWidth(100);
		colResultSize.setText(messages.getString("PurgeOpacSearchStatTab.colResultSize"));
		
		TableColumn colTimestamp = new TableColumn(table, SWT.NONE);
		colTimestamp.setWidth(100);
		colTimestamp.setText(messages.getString("PurgeOpacSearchStatTab.colTimestamp"));
		
		// Stored in a field because firstLoad, generateButtonClick and the table listener all
		// switch its enabled state.
		purgeButton = new Button(this, SWT.FLAT);
		FormData fd_purgeButton = new FormData();
		fd_purgeButton.left = new FormAttachment(100, -142);
		fd_purgeButton.bottom = new FormAttachment(100, -5);
		fd_purgeButton.right = new FormAttachment(table, 0, SWT.RIGHT);
		fd_purgeButton.top = new FormAttachment(table, 5, SWT.BOTTOM);
		purgeButton.setLayoutData(fd_purgeButton);
		purgeButton.setText("&Purge Them!!!");
		ConfigGui.setControlProperties(this);
		ConfigGui.setControlProperties(this.getChildren());
		
		// Runs after every widget is created, since it fills the combos and disables purgeButton.
		firstLoad();
		
		browseCalDateFromButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The picked date is written straight into the field without checks; it is
				// validated only when Generate runs.
				LmCalendar cal = new LmCalendar(shell);
				cal.setType(4);
				cal.setDate_separator("-");
				cal.setLockFuture(true);
				cal.setTimeEnable(false);
				txtDateFrom.setText(cal.open());
			}
		});
		
		browseCalDateToButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Set up the same way as the From picker so both fields get text in the same form.
				LmCalendar cal = new LmCalendar(shell);
				cal.setType(4);
				cal.setDate_separator("-");
				cal.setLockFuture(true);
				cal.setTimeEnable(false);
				txtDateTo.setText(cal.open());
			}
		});
		
		generateButton.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				// Generate and the post-purge refresh share this one method, so both apply the
				// current filters.
				generateButtonClick();
			}
		});
		
		purgeButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Any answer other than SWT.YES leaves the database untouched.
				int ans = Messenger.ask(shell, messages.getString("msgBoxAreYouSureToPurge"));
				
				if(ans != SWT.YES)
				{
					return;
				}
				
				// All deletes go through this one DbParam and are committed together after the
				// loop.
				DbParam db = DbConfig.getInstance();
				
				try
				{
					// A checked row is deleted by its mode, type and index codes, SEARCH_VALUE and
					// the TIMESTAMP text. Only stored rows sharing all of these values go. The
					// timestamp text is what Timestamp.toString produced when the row was listed.
					for(int i=0;i<table.getItemCount();i++)
					{
						if(table.getItem(i).getChecked())
						{
							// Single quotes are doubled so the value stays inside the SQL literal
							db.updateRecord("DELETE FROM " + Config.getSchema() + ".OPACSRCHSTAT WHERE SEARCH_VALUE = '"+table.getItem(i).getText(COLUMN_SEARCH_VALUE).replace("'", "''") +
									"' AND \"TIMESTAMP\" = '"+ table.getItem(i).getText(COLUMN_TIMESTAMP).replace("'", "''") +
									"' AND SEARCH_MODE = '"+ table.getItem(i).getText(COLUMN_SEARCH_MODE).substring(0, 1).replace("'", "''") +
									"' AND SEARCH_TYPE = '"+ table.getItem(i).getText(COLUMN_SEARCH_TYPE).substring(0, 1).replace("'", "''") +
									"' AND SEARCH_INDEX = '"+ table.getItem(i).getText(COLUMN_SEARCH_INDEX).substring(0, 1).replace("'", "''") + "'");
						}
					}
					
					// One commit covers every delete in the loop; if any delete throws, the commit
					// and the refresh below are skipped and the table keeps showing the rows as
					// they were.
					db.commit();
				}
				catch (SQLException e1)
				{
					Messenger.error(shell, "SQLException on run delete from OPACSRCHSTAT");
					// Only a fixed message is logged here; the SQLException itself is not passed
					// to the logger.
					Logger.getLogger(this.getClass()).error("SQLException on run delete from OPACSRCHSTAT");
					return;
				}
				
				// The refresh re-runs the query with the current filters, which also clears all
				// checks and disables purgeButton again.
				Messenger.info(shell, messages.getString("msgBoxPurgeComplete"));
				generateButtonClick();
			}
		});
		
		// With SWT.CHECK, toggling a checkbox also fires this listener, so the button state is
		// recomputed on every check or uncheck.
		table.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Without permission 400 the button stays disabled, whatever is checked.
				if(!LmSession.hasPermission(400))
				{
					purgeButton.setEnabled(false);
					return;
				}
				
				// Stops at the first checked row; for example, with rows 0 to 4 and only row 3
				// checked, rows 0 to 2 are tested, row 3 enables the button and the loop returns.
				for(int i=0;i<table.getItemCount();i++)
				{
					if(table.getItem(i).getChecked())
					{
						purgeButton.setEnabled(true);
						return;
					}
				}
				
				purgeButton.setEnabled(false);
			}
		});
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose()
	{
		super.dispose();
	}

	@Override
	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Adds entries to the combos, so calling it a second time would list every entry twice. In
	 * each combo, index 0 is the '0' "all" entry, which the select(0) calls below pick as the
	 * default.
	 */
	private void firstLoad()
	{
		// Each entry is "<code> - <label>"; the code is parsed back when generating the query
		comboSearchMode.add(MODE_ALL + 
				" - " + messages.getString("PurgeOpacSearchStatTab.mode_all"));
		comboSearchMode.add(MODE_BASIC + 
				" - " + messages.getString("PurgeOpacSearchStatTab.mode_basic"));
		comboSearchMode.add(MODE_ADVANCED + 
				" - " + messages.getString("PurgeOpacSearchStatTab.mode_advanced"));
		comboSearchMode.add(MODE_LIMIT + 
				" - " + messages.getString("PurgeOpacSearchStatTab.mode_limit"));
		
		comboSearchType.add(TYPE_ALL + 
				" - " + messages.getString("PurgeOpacSearchStatTab.type_all"));
		comboSearchType.add(TYPE_EXACT + 
				" - " + messages.getString("PurgeOpacSearchStatTab.type_exact"));
		comboSearchType.add(TYPE_ANY + 
				" - " + messages.getString("PurgeOpacSearchStatTab.type_any"));
		
		comboSearchIndex.add(INDEX_ALL + 
				" - " + messages.getString("PurgeOpacSearchStatTab.index_all"));
		comboSearchIndex.add(INDEX_AUTHOR + 
				" - " + messages.getString("PurgeOpacSearchStatTab.index_author"));
		comboSearchIndex.add(INDEX_DEWEYCALL + 
				" - " + messages.getString("PurgeOpacSearchStatTab.index_deweyCall"));
		comboSearchIndex.add(INDEX_ISN + 
				" - " + messages.getString("PurgeOpacSearchStatTab.index_isn"));
		comboSearchIndex.add(INDEX_LCCALL + 
				" - " + messages.getString("PurgeOpacSearchStatTab.index_lcCall"));
		comboSearchIndex.add(INDEX_NLMCALL + 
				" - " + messages.getString("PurgeOpacSearchStatTab.index_nlmCall"));
		comboSearchIndex.add(INDEX_OTHERCALL + 
				" - " + messages.getString("PurgeOpacSearchStatTab.index_otherCall"));
		comboSearchIndex.add(INDEX_SUBJECT + 
				" - " + messages.getString("PurgeOpacSearchStatTab.index_subject"));
		comboSearchIndex.add(INDEX_TITLE + 
				" - " + messages.getString("PurgeOpacSearchStatTab.index_title"));
		comboSearchIndex.add(INDEX_WORD + 
				" - " + messages.getString("PurgeOpacSearchStatTab.index_word"));
		
		// An empty date field means the range has no bound on that side in generateButtonClick.
		txtDateFrom.setText("");
		txtDateTo.setText("");
		comboSearchMode.select(0);
		comboSearchType.select(0);
		comboSearchIndex.select(0);
		
		purgeButton.setEnabled(false);
	}

	/**
	 * Clears the table and disables purgeButton before validating, so a rejected date range leaves
	 * an empty table. Example: mode 'b', type '0', index 't', no From, To D gives roughly "SELECT
	 * * FROM <schema>.OPACSRCHSTAT WHERE SEARCH_MODE = 'b' AND SEARCH_INDEX = 't' AND "TIMESTAMP"
	 * <= 'D 23:59:59'".
	 */
	private void generateButtonClick()
	{
		table.removeAll();
		purgeButton.setEnabled(false);
		String sql = "SELECT * FROM " + Config.getSchema() + ".OPACSRCHSTAT ";
		boolean alreadyWhere = false;
		
		// Recovers the code character from the "<code> - <label>" text; the combos are read-only
		// and firstLoad selects an entry, so the text is not empty.
		char mode = comboSearchMode.getText().split(" - ")[0].charAt(0);
		char type = comboSearchType.getText().split(" - ")[0].charAt(0);
		char index = comboSearchIndex.getText().split(" - ")[0].charAt(0);
		String dateFrom = txtDateFrom.getText();
		String dateTo = txtDateTo.getText();
		
		// An empty field skips validation; any other text must pass
		// DateOperator.validateDateString or nothing is queried.
		if(!dateFrom.equals("") && !DateOperator.validateDateString(dateFrom))
		{
			Messenger.error(shell, messages.getString("msgBoxDateFromIncorrect"));
			return;
		}
		
		if(!dateTo.equals("") && !DateOperator.validateDateString(dateTo))
		{
			Messenger.error(shell, messages.getString("msgBoxDateToIncorrect"));
			return;
		}
		
		// The order is checked only when both bounds are given; equal dates pass because
		// Date.after is strict.
		if(!dateFrom.equals("") && !dateTo.equals(""))
		{
			Date dateFromD = OngDateConverter.sqlDateToDateObject(dateFrom);
			Date dateToD = OngDateConverter.sqlDateToDateObject(dateTo);
			
			if(dateFromD.after(dateToD))
			{
				Messenger.error(shell, messages.getString("msgBoxDateFromCannotAfterDateTo"));
				return;
			}
		}
		
		// alreadyWhere makes the first condition open with WHERE and each later one join with AND,
		// whatever subset of filters is set.
		if(mode != PurgeOpacSearchStatTab.MODE_ALL)
		{
			sql += " WHERE SEARCH_MODE = '"+ mode + "' ";
			alreadyWhere = true;
		}
		
		if(type != PurgeOpacSearchStatTab.TYPE_ALL)
		{
			if(alreadyWhere){ sql += " AND "; }
			else{ sql += " WHERE "; alreadyWhere = true; }
			sql += " SEARCH_TYPE = '"+ type + "' ";
		}
		
		if(index != PurgeOpacSearchStatTab.INDEX_ALL)
		{
			if(alreadyWhere){ sql += " AND "; }
			else{ sql += " WHERE "; alreadyWhere = true; }
			sql += " SEARCH_INDEX = '"+ index + "' ";
		}
		
		if(!dateFrom.equals(""))
		{
			if(alreadyWhere){ sql += " AND "; }
			else{ sql += " WHERE "; alreadyWhere = true; }
			// The From bound starts at midnight of the given day and is inclusive.
			sql += " \"TIMESTAMP\" >= '"+ dateFrom + " 00:00:00' ";
		}
		
		if(!dateTo.equals(""))
		{
			if(alreadyWhere){ sql += " AND "; }
			else{ sql += " WHERE "; alreadyWhere = true; }
			// The To bound runs to 23:59:59 of the given day, so a one-day range with From equal
			// to To covers that whole day.
			sql += " \"TIMESTAMP\" <= '"+ dateTo + " 23:59:59' ";
		}
		
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try
		{
			// Each result row becomes one TableItem, with the code columns shown as "<code> -
			// <label>" through the mapToFull methods.
			rs = db.retrieveResultSet(sql);
			while(rs.next())
			{
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(PurgeOpacSearchStatTab.COLUMN_SEARCH_MODE, mapToFullMode(rs.getString("SEARCH_MODE").charAt(0)));
				item.setText(PurgeOpacSearchStatTab.COLUMN_SEARCH_TYPE, mapToFullType(rs.getString("SEARCH_TYPE").charAt(0)));
				item.setText(PurgeOpacSearchStatTab.COLUMN_SEARCH_INDEX, mapToFullIndex(rs.getString("SEARCH_INDEX").charAt(0)));
				item.setText(PurgeOpacSearchStatTab.COLUMN_SEARCH_VALUE, rs.getString("SEARCH_VALUE"));
				// JDBC getInt returns 0 for an SQL NULL, so a missing RESULT_SIZE is shown as "0".
				item.setText(PurgeOpacSearchStatTab.COLUMN_RESULT_SIZE, rs.getInt("RESULT_SIZE") + "");
				// Timestamp.toString writes "yyyy-mm-dd hh:mm:ss" plus fractional seconds; purge
				// sends this exact text back in its TIMESTAMP condition.
				item.setText(PurgeOpacSearchStatTab.COLUMN_TIMESTAMP, rs.getTimestamp("TIMESTAMP").toString());
			}
		}
		catch (SQLException e)
		{
			// Rows added before the failure stay in the table; the full SQL is shown to the user
			// and logged with the exception.
			Messenger.error(shell, "SQLException on run sql : " + sql);
			Logger.getLogger(this.getClass()).error("SQLException on run sql : " + sql, e);
		}
		finally
		{
			// Runs whether the query and loop finished or threw, releasing what retrieveResultSet
			// opened.
			db.releaseStatement(rs);
		}
	}
	
	/**
	 * Rebuilds the combo text for a mode code; any other code, including '0', comes back as the
	 * bare character, so purge's substring(0, 1) still finds the code.
	 */
	private String mapToFullMode(char mode)
	{
		if(mode == PurgeOpacSearchStatTab.MODE_BASIC){ return PurgeOpacSearchStatTab.MODE_BASIC + " - " + messages.getString("PurgeOpacSearchStatTab.mode_basic"); }
		else if(mode == PurgeOpacSearchStatTab.MODE_ADVANCED){ return PurgeOpacSearchStatTab.MODE_ADVANCED + " - " + messages.getString("PurgeOpacSearchStatTab.mode_advanced"); }
		else if(mode == PurgeOpacSearchStatTab.MODE_LIMIT){ return PurgeOpacSearchStatTab.MODE_LIMIT + " - " + messages.getString("PurgeOpacSearchStatTab.mode_limit"); }
		else{ return mode + ""; }
	}

	/**
	 * Same mapping for the search type; codes other than 'e' and 'a' come back as the bare
	 * character.
	 */
	private String mapToFullType(char type)
	{
		if(type == PurgeOpacSearchStatTab.TYPE_EXACT){ return PurgeOpacSearchStatTab.TYPE_EXACT + " - " + messages.getString("PurgeOpacSearchStatTab.type_exact"); }
		else if(type == PurgeOpacSearchStatTab.TYPE_ANY){ return PurgeOpacSearchStatTab.TYPE_ANY + " - " + messages.getString("PurgeOpacSearchStatTab.type_any"); }
		else{ return type + ""; }
	}

	/**
	 * Same mapping for the search index; each branch must use the same message key as the matching
	 * firstLoad entry so the cell text matches the combo entry.
	 */
	private String mapToFullIndex(char index)
	{
		if(index == PurgeOpacSearchStatTab.INDEX_AUTHOR){ return PurgeOpacSearchStatTab.INDEX_AUTHOR + 
				" - " + messages.getString("PurgeOpacSearchStatTab.index_author"); }
		else if(index == PurgeOpacSearchStatTab.INDEX_DEWEYCALL){ return PurgeOpacSearchStatTab.INDEX_DEWEYCALL + 
				" - " + messages.getString("PurgeOpacSearchStatTab.index_deweyCall"); }
		else if(index == PurgeOpacSearchStatTab.INDEX_ISN){ return PurgeOpacSearchStatTab.INDEX_ISN + 
				" - " + messages.getString("PurgeOpacSearchStatTab.index_isn"); }
		else if(index == PurgeOpacSearchStatTab.INDEX_LCCALL){ return PurgeOpacSearchStatTab.INDEX_LCCALL + 
				" - " + messages.getString("PurgeOpacSearchStatTab.index_lcCall"); }
		else if(index == PurgeOpacSearchStatTab.INDEX_NLMCALL){ return PurgeOpacSearchStatTab.INDEX_NLMCALL + 
				" - " + messages.getString("PurgeOpacSearchStatTab.index_nlmCall"); }
		else if(index == PurgeOpacSearchStatTab.INDEX_OTHERCALL){ return PurgeOpacSearchStatTab.INDEX_OTHERCALL + 
				" - " + messages.getString("PurgeOpacSearchStatTab.index_otherCall"); }
		else if(index == PurgeOpacSearchStatTab.INDEX_SUBJECT){ return PurgeOpacSearchStatTab.INDEX_SUBJECT + 
				" - " + messages.getString("PurgeOpacSearchStatTab.index_subject"); }
		else if(index == PurgeOpacSearchStatTab.INDEX_TITLE){ return PurgeOpacSearchStatTab.INDEX_TITLE + 
				" - " + messages.getString("PurgeOpacSearchStatTab.index_title"); }
		else if(index == PurgeOpacSearchStatTab.INDEX_WORD){ return PurgeOpacSearchStatTab.INDEX_WORD + 
				" - " + messages.getString("PurgeOpacSearchStatTab.index_word"); }
		else{ return index + ""; }
	}
}
