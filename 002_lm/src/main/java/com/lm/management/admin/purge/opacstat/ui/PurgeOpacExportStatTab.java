/*
 * Lists rows of the OPACEXPSTAT table, filtered by export format, destination and an optional date
 * range, and deletes the rows the user checks. The constructor lays out the widgets with
 * FormLayout, fills the combos through firstLoad and then attaches the listeners. Generate builds
 * a SELECT whose WHERE clause grows with each active filter and fills the checkable table. Purge
 * deletes each checked row using its cell text, commits, then runs generate again. The purge
 * button is enabled only while the user holds permission 400 and a row is checked, and every
 * reload disables it again.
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
import java.text.SimpleDateFormat;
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

public class PurgeOpacExportStatTab extends Composite {
	
	/**
	 * Format codes are the first character of each combo entry and of each format cell. FORMAT_ALL
	 * is a combo-only code meaning "no format filter" and has no mapping in mapToFullFormat.
	 */
	private static final char FORMAT_ALL = '0';
	private static final char FORMAT_BRIEF = 'b';
	private static final char FORMAT_FULL = 'f';
	private static final char FORMAT_READABLE = 'm';
	private static final char FORMAT_ISO2709 = 'i';
	private static final char FORMAT_MARCXML = 'x';
	
	/**
	 * Destination codes work the same way; TO_ALL only means "no destination filter".
	 */
	private static final char TO_ALL = '0';
	private static final char TO_SCREEN = 's';
	private static final char TO_DISK = 'd';	
	private static final char TO_EMAIL = 'm';
	
	/**
	 * These must match the order in which the TableColumns are created. The purge handler reads
	 * its delete keys back from these indices.
	 */
	private static final int COLUMN_EXPORT_FORMAT = 0;
	private static final int COLUMN_EXPORT_TO = 1;
	private static final int COLUMN_NUM_REC = 2;
	private static final int COLUMN_TIMESTAMP = 3;
	
	private Text txtDateTo;
	private Text txtDateFrom;
	private Table table;
	private Combo comboExportTo;
	private Combo comboExportFormat;
	
	/**
	 * Loaded once in the constructor for the configured language and country. Every label, combo
	 * entry and dialog message is taken from it, and a missing key throws
	 * MissingResourceException.
	 */
	private ResourceBundle messages;
	private Shell shell;
	/**
	 * Kept as a field because firstLoad, generateButtonClick and the table listener all toggle its
	 * enabled state.
	 */
	private Button purgeButton;

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void dispose() {
		super.dispose();
	}
	
	/**
	 * firstLoad must run after the combos and purgeButton exist, because it fills and disables
	 * them, and before the listeners are attached.
	 */
	public PurgeOpacExportStatTab(Composite parent, int style) {
		super(parent, style);
		
		setLayout(new FormLayout());
		
		this.messages = ResourceBundle.getBundle("com.lm.management.admin.purge.message.MessagesBundlePurgeModule", new Locale(Config.getLanguage(), Config.getCountry()));
		shell = getShell();
		
		Label lblExportFormat = new Label(this, SWT.NONE);
		FormData fd_lblExportFormat = new FormData();
		fd_lblExportFormat.right = new FormAttachment(0, 155);
		fd_lblExportFormat.bottom = new FormAttachment(0, 30);
		fd_lblExportFormat.top = new FormAttachment(0, 5);
		fd_lblExportFormat.left = new FormAttachment(0, 5);
		lblExportFormat.setLayoutData(fd_lblExportFormat);
		lblExportFormat.setText(messages.getString("PurgeOpacExportStatTab.lblExportFormat"));
		
		// The READ_ONLY style keeps the text equal to one of the "code - label" entries added by
		// firstLoad, so generateButtonClick can always take a code from its first character.
		comboExportFormat = new Combo(this, SWT.READ_ONLY);
		FormData fd_comboExportFormat = new FormData();
		fd_comboExportFormat.right = new FormAttachment(0, 395);
		fd_comboExportFormat.bottom = new FormAttachment(lblExportFormat, 0, SWT.BOTTOM);
		fd_comboExportFormat.top = new FormAttachment(lblExportFormat, 0, SWT.TOP);
		fd_comboExportFormat.left = new FormAttachment(lblExportFormat, 5, SWT.RIGHT);
		comboExportFormat.setLayoutData(fd_comboExportFormat);
		
		Label lblExportTo = new Label(this, SWT.NONE);
		FormData fd_lblExportTo = new FormData();
		fd_lblExportTo.bottom = new FormAttachment(0, 30);
		fd_lblExportTo.top = new FormAttachment(0, 5);
		fd_lblExportTo.right = new FormAttachment(comboExportFormat, 155, SWT.RIGHT);
		fd_lblExportTo.left = new FormAttachment(comboExportFormat, 5, SWT.RIGHT);
		lblExportTo.setLayoutData(fd_lblExportTo);
		lblExportTo.setText(messages.getString("PurgeOpacExportStatTab.lblExportTo"));
		
		comboExportTo = new Combo(this, SWT.READ_ONLY);
		FormData fd_comboExportTo = new FormData();
		fd_comboExportTo.right = new FormAttachment(0, 780);
		fd_comboExportTo.bottom = new FormAttachment(lblExportTo, 21, SWT.TOP);
		fd_comboExportTo.top = new FormAttachment(lblExportTo, 0, SWT.TOP);
		fd_comboExportTo.left = new FormAttachment(lblExportTo, 5, SWT.RIGHT);
		comboExportTo.setLayoutData(fd_comboExportTo);
		
		Button generateButton = new Button(this, SWT.FLAT);
		FormData fd_generateButton = new FormData();
		generateButton.setLayoutData(fd_generateButton);
		generateButton.setText("&Generate");
		
		// SWT.CHECK gives each row a checkbox. Only checked rows are deleted, and checking a row
		// fires the selection listener that enables purging.
		table = new Table(this, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
		// The generate button is pinned 115 px wide against the table's right edge. Its top and
		// bottom are set once browseDateToButton has been created, which aligns it with that row.
		fd_generateButton.left = new FormAttachment(table, -115, SWT.RIGHT);
		fd_generateButton.right = new FormAttachment(table, 0, SWT.RIGHT);
		FormData fd_table = new FormData();
		fd_table.left = new FormAttachment(0, 5);
		fd_table.right = new FormAttachment(100, -5);
		// Leaves a 35 px strip under the table for the purge button, whose 25 px height sits 5 px
		// above the bottom.
		fd_table.bottom = new FormAttachment(100, -35);
		fd_table.top = new FormAttachment(generateButton, 5, SWT.BOTTOM);
		table.setLayoutData(fd_table);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		// Columns are created in the order 0..3 that the COLUMN_ constants assume.
		TableColumn colExportFormat = new TableColumn(table, SWT.NONE);
		colExportFormat.setWidth(204);
		colExportFormat.setText(messages.getString("PurgeOpacExportStatTab.colExportFormat"));
		
		TableColumn colExportTo = new TableColumn(table, SWT.NONE);
		colExportTo.setWidth(227);
		colExportTo.setText(messages.getString("PurgeOpacExportStatTab.colExportTo"));
		
		TableColumn colNumRec = new TableColumn(table, SWT.NONE);
		colNumRec.setWidth(163);
		colNumRec.setText(messages.getString("PurgeOpacExportStatTab.colNumRec"));
		
		TableColumn colTimestamp = new TableColumn(table, SWT.NONE);
		colTimestamp.setWidth(222);
		colTimestamp.setText(messages.getString("PurgeOpacExportStatTab.colTimestamp"));
		
		purgeButton = new Button(this, SWT.FLAT);
		FormData fd_purgeButton = new FormData();
		fd_purgeButton.left = new FormAttachment(generateButton, 0, SWT.LEFT);
		fd_purgeButton.top = new FormAttachment(100, -30);
		fd_purgeButton.bottom = new FormAttachment(100, -5);
		fd_purgeButton.right = new FormAttachment(table, 0, SWT.RIGHT);
		purgeButton.setLayoutData(fd_purgeButton);
		purgeButton.setText("&Purge Them!!!");
		
		Label lblDateFrom = new Label(this, SWT.NONE);
		FormData fd_lblDateFrom = new FormData();
		fd_lblDateFrom.right = new FormAttachment(lblExportFormat, 0, SWT.RIGHT);
		fd_lblDateFrom.bottom = new FormAttachment(0, 60);
		fd_lblDateFrom.left = new FormAttachment(0, 5);
		fd_lblDateFrom.top = new FormAttachment(lblExportTo, 5, SWT.BOTTOM);
		lblDateFrom.setLayoutData(fd_lblDateFrom);
		
		txtDateFrom = new Text(this, SWT.BORDER);
		FormData fd_txtDateFrom = new FormData();
		fd_txtDateFrom.bottom = new FormAttachment(lblDateFrom, 0, SWT.BOTTOM);
		fd_txtDateFrom.right = new FormAttachment(0, 330);
		fd_txtDateFrom.top = new FormAttachment(lblExportTo, 5, SWT.BOTTOM);
		fd_txtDateFrom.left = new FormAttachment(lblDateFrom, 5, SWT.RIGHT);
		txtDateFrom.setLayoutData(fd_txtDateFrom);
		lblDateFrom.setText(messages.getString("PurgeOpacExportStatTab.lblDateFrom"));
		
		Button browseDateFromButton = new Button(this, SWT.FLAT);
		FormData fd_browseDateFromButton = new FormData();
		fd_browseDateFromButton.right = new FormAttachment(0, 370);
		fd_browseDateFromButton.bottom = new FormAttachment(txtDateFrom, 0, SWT.BOTTOM);
		fd_browseDateFromButton.top = new FormAttachment(txtDateFrom, 0, SWT.TOP);
		fd_browseDateFromButton.left = new FormAttachment(txtDateFrom, 5, SWT.RIGHT);
		browseDateFromButton.setLayoutData(fd_browseDateFromButton);
		browseDateFromButton.setText("...");
		
		Label lblDateTo = new Label(this, SWT.NONE);		
		FormData fd_lblDateTo = new FormData();
		fd_lblDateTo.bottom = new FormAttachment(browseDateFromButton, 0, SWT.BOTTOM);
		fd_lblDateTo.right = new FormAttachment(0, 485);
		fd_lblDateTo.top = new FormAttachment(browseDateFromButton, 0, SWT.TOP);
		fd_lblDateTo.left = new FormAttachment(browseDateFromButton, 5, SWT.RIGHT);
		lblDateTo.setLayoutData(fd_lblDateTo);
		lblDateTo.setText(messages.getString("PurgeOpacExportStatTab.lblDateTo"));
		
		txtDateTo = new Text(this, SWT.BORDER);		
		FormData fd_txtDateTo = new FormData();
		fd_txtDateTo.right = new FormAttachment(0, 650);
		fd_txtDateTo.bottom = new FormAttachment(lblDateTo, 0, SWT.BOTTOM);
		fd_txtDateTo.top = new FormAttachment(lblDateTo, 0, SWT.TOP);
		fd_txtDateTo.left = new FormAttachment(lblDateTo, 5, SWT.RIGHT);
		txtDateTo.setLayoutData(fd_txtDateTo);
		
		Button browseDateToButton = new Button(this, SWT.FLAT);
		// The generate button is 25 px tall, starting at the top of browseDateToButton on the date
		// row.
		fd_generateButton.bottom = new FormAttachment(browseDateToButton, 25, SWT.TOP);
		fd_generateButton.top = new FormAttachment(browseDateToButton, 0, SWT.TOP);
		FormData fd_browseDateToButton = new FormData();
		fd_browseDateToButton.right = new FormAttachment(0, 685);
		fd_browseDateToButton.bottom = new FormAttachment(txtDateTo, 0, SWT.BOTTOM);
		fd_browseDateToButton.top = new FormAttachment(txtDateTo, 0, SWT.TOP);
		fd_browseDateToButton.left = new FormAttachment(txtDateTo, 5, SWT.RIGHT);
		browseDateToButton.setLayoutData(fd_browseDateToButton);
		browseDateToButton.setText("...");
		
		// Called after every control is created, so all direct children exist when they are passed
		// in.
		ConfigGui.setControlProperties(this);
		ConfigGui.setControlProperties(this.getChildren());
		
		firstLoad();
		
		browseDateFromButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Whatever the calendar dialog returns replaces the field text. That text is only
				// checked later by DateOperator.validateDateString when generating.
				LmCalendar cal = new LmCalendar(shell);
				cal.setType(4);
				cal.setDate_separator("-");
				cal.setLockFuture(true);
				cal.setTimeEnable(false);
				txtDateFrom.setText(cal.open());
			}
		});
		browseDateToButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				LmCalendar cal = new LmCalendar(shell);
				cal.setType(4);
				cal.setDate_separator("-");
				cal.setLockFuture(true);
				cal.setTimeEnable(false);
				txtDateTo.setText(cal.open());
			}
		});
		generateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				generateButtonClick();
			}
		});
		purgeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Any answer other than SWT.YES leaves the table and database untouched.
				int ans = Messenger.ask(shell, messages.getString("msgBoxAreYouSureToPurge"));
				if(ans != SWT.YES) return;
				
				DbParam db = DbConfig.getInstance();
				try{
					// Each checked row is deleted by its format and destination codes and its NUM_REC
					// and TIMESTAMP cell text, so only stored rows sharing all four are removed. The
					// timestamp text comes from Timestamp.toString() in generateButtonClick.
					for(int i=0; i<table.getItemCount(); i++){
						if(table.getItem(i).getChecked()){
							// The format and destination are recovered with charAt(0), because
							// mapToFullFormat and mapToFullTo begin each cell with the code. For
							// example, a cell "b - <label>" gives 'b', and an unmapped cell holds
							// only its code character. NUM_REC is written unquoted as a number.
							db.updateRecord("DELETE FROM "+Config.getSchema()+".OPACEXPSTAT WHERE NUM_REC = "+table.getItem(i).getText(COLUMN_NUM_REC)+" AND \"TIMESTAMP\" = '"+table.getItem(i).getText(COLUMN_TIMESTAMP)+"'"
									+" AND EXPORT_FORMAT = '"+table.getItem(i).getText(COLUMN_EXPORT_FORMAT).charAt(0)+"' AND EXPORT_TO = '"+table.getItem(i).getText(COLUMN_EXPORT_TO).charAt(0)+"'");
						}
					}
					// A single commit is made after all deletes. If any delete throws, this commit
					// is skipped, an error is shown and the table is not reloaded.
					db.commit();
				}catch(SQLException e1){
					Messenger.error(shell, "SQLException on run delete from OPACEXPSTAT");
					Logger.getLogger(getClass()).error("SQLException on run delete from OPACEXPSTAT");
					return;
				}
				
				Messenger.info(shell, messages.getString("msgBoxPurgeComplete"));
				
				// Reloads with the current filters, which drops the deleted rows, clears all
				// checks and disables the purge button.
				generateButtonClick();
			}
		});
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Permission is checked again on every selection, so a user without 400 never gets
				// the button enabled.
				if(!LmSession.hasPermission(400)){
					purgeButton.setEnabled(false);
					return;
				}
				
				// Enable purging only while at least one row is checked
				for(int i=0; i<table.getItemCount(); i++){
					if(table.getItem(i).getChecked()){
						purgeButton.setEnabled(true);
						return;
					}
				}				
				purgeButton.setEnabled(false);
			}
		});
	}
	
	/**
	 * Entry 0 of each combo is the ALL code, so select(0) starts with no format or destination
	 * filter. The purge button stays disabled until a row is checked.
	 */
	private void firstLoad(){
		comboExportFormat.add(FORMAT_ALL+" - "+messages.getString("PurgeOpacExportStatTab.format_all"));
		comboExportFormat.add(FORMAT_BRIEF+" - "+messages.getString("PurgeOpacExportStatTab.format_brief"));
		comboExportFormat.add(FORMAT_FULL+" - "+messages.getString("PurgeOpacExportStatTab.format_full"));
		comboExportFormat.add(FORMAT_READABLE+" - "+messages.getString("PurgeOpacExportStatTab.format_readable"));
		comboExportFormat.add(FORMAT_ISO2709+" - "+messages.getString("PurgeOpacExportStatTab.format_ISO2709"));
		comboExportFormat.add(FORMAT_MARCXML+" - "+messages.getString("PurgeOpacExportStatTab.format_MARCXML"));
		
		comboExportTo.add(TO_ALL+" - "+messages.getString("PurgeOpacExportStatTab.to_all"));
		comboExportTo.add(TO_SCREEN+" - "+messages.getString("PurgeOpacExportStatTab.to_screen"));
		comboExportTo.add(TO_DISK+" - "+messages.getString("PurgeOpacExportStatTab.to_disk"));
		comboExportTo.add(TO_EMAIL+" - "+messages.getString("PurgeOpacExportStatTab.to_email"));
		
		txtDateFrom.setText("");
		txtDateTo.setText("");
		comboExportFormat.select(0);
		comboExportTo.select(0);
		
		purgeButton.setEnabled(false);
	}
	
	/**
	 * The table is cleared and purge disabled before validation, so a rejected date leaves an
	 * empty table and no stale rows to purge.
	 */
	private void generateButtonClick(){
		table.removeAll();
		purgeButton.setEnabled(false);
		
		String sql = "SELECT * FROM "+Config.getSchema()+".OPACEXPSTAT ";
		boolean alreadyWhere = false;
		// The code is the text before " - " in the selected entry. For example, "b - <label>"
		// splits to "b", giving 'b'.
		char format = comboExportFormat.getText().split(" - ")[0].charAt(0);
		char to = comboExportTo.getText().split(" - ")[0].charAt(0);
		String dateFrom = txtDateFrom.getText();
		String dateTo = txtDateTo.getText();
		
		// An empty field means no bound on that side. A non-empty field must pass validation, or
		// the query is not run.
		if(!dateFrom.equals("") && !DateOperator.validateDateString(dateFrom)){
			Messenger.error(shell, messages.getString("msgBoxDateFromIncorrect"));
			return;
		}
		if(!dateTo.equals("") && !DateOperator.validateDateString(dateTo)){
			Messenger.error(shell, messages.getString("msgBoxDateToIncorrect"));
			return;
		}
		// The comparison uses after(), so the same date in both fields is accepted and covers that
		// one day.
		if(!dateFrom.equals("") && !dateTo.equals("")){
			Date dateFromD = OngDateConverter.sqlDateToDateObject(dateFrom);
			Date dateToD = OngDateConverter.sqlDateToDateObject(dateTo);
			if(dateFromD.after(dateToD)){
				Messenger.error(shell, messages.getString("msgBoxDateFromCannotAfterDateTo"));
				return;
			}
		}
		
		// alreadyWhere records whether WHERE has been emitted, so each later condition is joined
		// with AND. For example, format 'b' and destination 'd' give "WHERE EXPORT_FORMAT = 'b'
		// AND EXPORT_TO = 'd'".
		if(format != FORMAT_ALL){
			sql += " WHERE EXPORT_FORMAT = '"+format+"' ";
			alreadyWhere = true;
		}
		if(to != TO_ALL){
			if(alreadyWhere){
				sql += " AND ";
			}else{
				sql += " WHERE ";
				alreadyWhere = true;
			}
			sql += " EXPORT_TO = '"+to+"' ";
		}
		if(!dateFrom.equals("")){
			if(alreadyWhere){
				sql += " AND ";
			}else{
				sql += " WHERE ";
				alreadyWhere = true;
			}
			// The from bound starts at 00:00:00 and the to bound ends at 23:59:59, so both end
			// days are included in full.
			sql += " \"TIMESTAMP\" >= '"+toSqlDate(dateFrom)+" 00:00:00' ";
		}
		if(!dateTo.equals("")){
			if(alreadyWhere){
				sql += " AND ";
			}else{
				sql += " WHERE ";
				alreadyWhere = true;
			}
			sql += " \"TIMESTAMP\" <= '"+toSqlDate(dateTo)+" 23:59:59' ";
		}

		// The result set is released in finally, whether the loop ends normally or throws. On
		// SQLException, rows added before the failure stay in the table.
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		TableItem item;
		try{
			rs = db.retrieveResultSet(sql);
	        while(rs.next()){
	        	item = new TableItem(table, SWT.NONE);
	        	// Stored codes are shown in the same "code - label" form as the combo entries.
	        	// Only the first character of each stored value is read.
	        	item.setText(COLUMN_EXPORT_FORMAT, mapToFullFormat(rs.getString("EXPORT_FORMAT").charAt(0)));
	        	item.setText(COLUMN_EXPORT_TO, mapToFullTo(rs.getString("EXPORT_TO").charAt(0)));
	        	item.setText(COLUMN_NUM_REC, rs.getInt("NUM_REC")+"");
	        	// Timestamp.toString() yields the JDBC escape form, with fractional seconds.
	        	item.setText(COLUMN_TIMESTAMP, rs.getTimestamp("TIMESTAMP").toString());
	        }
		}catch(SQLException e){
			Messenger.error(shell, "SQLException on run sql : "+sql);
			Logger.getLogger(getClass()).error("SQLException on run sql : "+sql, e);
		}finally{
			db.releaseStatement(rs);
		}
		
	}
	
	/**
	 * Parses the entered date with OngDateConverter and reformats it as yyyy-MM-dd for use in the
	 * SQL literal.
	 */
	private String toSqlDate(String date){
		return new SimpleDateFormat("yyyy-MM-dd").format(OngDateConverter.sqlDateToDateObject(date));
	}
	
	/**
	 * Returns "code - label" for the five stored formats. Any other character, including
	 * FORMAT_ALL, is returned alone, which still leaves the code at charAt(0) for the purge
	 * handler.
	 */
	private String mapToFullFormat(char format){
		if(format == FORMAT_BRIEF){
			return FORMAT_BRIEF+" - "+messages.getString("PurgeOpacExportStatTab.format_brief");
		}else if(format == FORMAT_FULL){
			return FORMAT_FULL+" - "+messages.getString("PurgeOpacExportStatTab.format_full");
		}else if(format == FORMAT_READABLE){
			return FORMAT_READABLE+" - "+messages.getString("PurgeOpacExportStatTab.format_readable");
		}else if(format == FORMAT_ISO2709){
			return FORMAT_ISO2709+" - "+messages.getString("PurgeOpacExportStatTab.format_ISO2709");
		}else if(format == FORMAT_MARCXML){
			return FORMAT_MARCXML+" - "+messages.getString("PurgeOpacExportStatTab.format_MARCXML");
		}else{
			return format+"";
		}
	}
	
	/**
	 * Maps the three stored destinations the same way, and returns any other character alone.
	 */
	private String mapToFullTo(char to){
		if(to == TO_SCREEN){
			return TO_SCREEN+" - "+messages.getString("PurgeOpacExportStatTab.to_screen");
		}else if(to == TO_DISK){
			return TO_DISK+" - "+messages.getString("PurgeOpacExportStatTab.to_disk");
		}else if(to == TO_EMAIL){
			return TO_EMAIL+" - "+messages.getString("PurgeOpacExportStatTab.to_email");
		}else{
			return to+"";
		}		
	}

}
