/*
 * Lists old circulation transactions and deletes the ones the user checks, together with their
 * detail, fine and paid-fine rows. The list can be filtered by patron class, by item class and by
 * a date range on each circulation's latest detail date. The constructor builds the form, fills
 * the combos through firstLoad and wires the listeners. Generate runs generateButtonClick, which
 * rebuilds the SQL from the current filters and refills the table. The table listener enables
 * Purge only when a row is checked and the session has permission 335, and Purge re-runs
 * generateButtonClick after committing so purged rows vanish.
 */
package com.lm.management.admin.purge.oldcircfinetran.ui;

import com.lm.circulation.common.impl.PatronClassAndItemClass;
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
import java.sql.Timestamp;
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

public class PurgeOldCircAndFineTranTab extends Composite {
	/**
	 * Column indices shared by the fill code and the purge loop; they must match the order in
	 * which the TableColumns are created in the constructor, since setText(index) and
	 * getText(COLUMN_CIRCID) address cells by position.
	 */
	private static final int COLUMN_CIRCID = 0;
	private static final int COLUMN_ITEM = 1;
	private static final int COLUMN_PATRON = 2;
	private static final int COLUMN_LOANRULE = 3;
	private static final int COLUMN_DUE = 4;
	private static final int COLUMN_STATUS = 5;
	private static final int COLUMN_LASTESTDATE = 6;
	
	/**
	 * Status codes compared against the first character of the STATUS column in mapToFullStatus.
	 */
	private static final char COMPLETE = 'c';
	private static final char FORCE_COMPLETE = 'f';
	
	/**
	 * Kept as a field because the table listener, firstLoad and generateButtonClick all toggle its
	 * enabled state.
	 */
	private Button purgeButton;
	private Table table;
	private Text txtDateTo;
	private Text txtDateFrom;
	private Combo comboItemClass;
	private Combo comboPatronClass;
	private Shell shell;
	private ResourceBundle messages;
	
	public PurgeOldCircAndFineTranTab(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		
		// getString on this bundle throws MissingResourceException for any key the bundle lacks,
		// so every key used below must exist for the configured language and country.
		messages = ResourceBundle.getBundle("com.lm.management.admin.purge.message.MessagesBundlePurgeModule", new Locale(Config.getLanguage(), Config.getCountry()));
		// Cached so the anonymous listeners can parent their dialogs to it.
		shell = getShell();
		
			Label lblPatronClass = new Label(this, SWT.NONE);
			FormData fd_lblPatronClass = new FormData();
			// FormAttachment(0, n) pins an edge n pixels from the parent's left or top, so this
			// label spans x 5..205 and y 5..30 whatever the window size.
			fd_lblPatronClass.right = new FormAttachment(0, 205);
			fd_lblPatronClass.bottom = new FormAttachment(0, 30);
			fd_lblPatronClass.top = new FormAttachment(0, 5);
			fd_lblPatronClass.left = new FormAttachment(0, 5);
			lblPatronClass.setLayoutData(fd_lblPatronClass);
			lblPatronClass.setText(messages.getString("PurgeOldCircAndFineTranTab.lblPatronClass"));
		
			comboPatronClass = new Combo(this, SWT.READ_ONLY);
			FormData fd_comboPatronClass = new FormData();
			fd_comboPatronClass.right = new FormAttachment(0, 455);
			fd_comboPatronClass.bottom = new FormAttachment(lblPatronClass, 0,SWT.BOTTOM);
			fd_comboPatronClass.top = new FormAttachment(lblPatronClass, 0, SWT.TOP);
			fd_comboPatronClass.left = new FormAttachment(lblPatronClass, 5, SWT.RIGHT);
			comboPatronClass.setLayoutData(fd_comboPatronClass);
			
			Label lblItemClass = new Label(this, SWT.NONE);
			FormData fd_lblItemClass = new FormData();
			fd_lblItemClass.right = new FormAttachment(0, 630);
			fd_lblItemClass.bottom = new FormAttachment(lblPatronClass,0,SWT.BOTTOM);
			fd_lblItemClass.top = new FormAttachment(comboPatronClass, 0, SWT.TOP);
			fd_lblItemClass.left = new FormAttachment(comboPatronClass, 5, SWT.RIGHT);
			lblItemClass.setLayoutData(fd_lblItemClass);
			lblItemClass.setText(messages.getString("PurgeOldCircAndFineTranTab.lblItemClass"));
		
			comboItemClass = new Combo(this, SWT.READ_ONLY);
			FormData fd_comboItemClass = new FormData();
			fd_comboItemClass.left = new FormAttachment(lblItemClass, 5, SWT.RIGHT);
			// FormAttachment(100, -5) puts the right edge 5 pixels inside the parent's right edge,
			// so this combo stretches as the tab widens.
			fd_comboItemClass.right = new FormAttachment(100, -5);
			// Bottom is 21 pixels below the label's top, giving the combo a fixed height aligned
			// with the label.
			fd_comboItemClass.bottom = new FormAttachment(lblItemClass, 21, SWT.TOP);
			fd_comboItemClass.top = new FormAttachment(lblItemClass, 0, SWT.TOP);
			comboItemClass.setLayoutData(fd_comboItemClass);
		
			Label lblDateFrom = new Label(this, SWT.NONE);
			FormData fd_lblDateFrom = new FormData();
			fd_lblDateFrom.bottom = new FormAttachment(0, 60);
			fd_lblDateFrom.right = new FormAttachment(lblPatronClass, 0, SWT.RIGHT);
			fd_lblDateFrom.top = new FormAttachment(lblPatronClass, 5, SWT.BOTTOM);
			fd_lblDateFrom.left = new FormAttachment(lblPatronClass, 0, SWT.LEFT);
			lblDateFrom.setLayoutData(fd_lblDateFrom);
			lblDateFrom.setText(messages.getString("PurgeOldCircAndFineTranTab.lblDateFrom"));
		
			txtDateFrom = new Text(this, SWT.BORDER);
			FormData fd_txtDateFrom = new FormData();
			fd_txtDateFrom.right = new FormAttachment(0, 360);
			fd_txtDateFrom.bottom = new FormAttachment(lblDateFrom,0,SWT.BOTTOM);
			fd_txtDateFrom.top = new FormAttachment(lblPatronClass,5,SWT.BOTTOM);
			fd_txtDateFrom.left = new FormAttachment(lblDateFrom, 5, SWT.RIGHT);
			txtDateFrom.setLayoutData(fd_txtDateFrom);
			txtDateFrom.setText("");
		
			Button browseDateFromButton = new Button(this, SWT.FLAT);
			FormData fd_browseDateFromButton = new FormData();
			fd_browseDateFromButton.right = new FormAttachment(0, 395);
			fd_browseDateFromButton.bottom = new FormAttachment(txtDateFrom, 0, SWT.BOTTOM);
			fd_browseDateFromButton.top = new FormAttachment(txtDateFrom, 0, SWT.TOP);
			fd_browseDateFromButton.left = new FormAttachment(txtDateFrom,5,SWT.RIGHT);
			browseDateFromButton.setLayoutData(fd_browseDateFromButton);
			browseDateFromButton.setText("...");
		
			Label lblDateTo = new Label(this, SWT.NONE);
			FormData fd_lblDateTo = new FormData();
			fd_lblDateTo.right = new FormAttachment(0, 445);
			fd_lblDateTo.bottom = new FormAttachment(browseDateFromButton, 0, SWT.BOTTOM);
			fd_lblDateTo.top = new FormAttachment(browseDateFromButton, 0, SWT.TOP);
			fd_lblDateTo.left = new FormAttachment(browseDateFromButton, 5, SWT.RIGHT);
			lblDateTo.setLayoutData(fd_lblDateTo);
			lblDateTo.setText(messages.getString("PurgeOldCircAndFineTranTab.lblDateTo"));
		
			txtDateTo = new Text(this, SWT.BORDER);
			FormData fd_txtDateTo = new FormData();
			fd_txtDateTo.right = new FormAttachment(0, 620);
			fd_txtDateTo.left = new FormAttachment(lblDateTo, 5, SWT.RIGHT);
			fd_txtDateTo.bottom = new FormAttachment(lblDateTo,0,SWT.BOTTOM);
			fd_txtDateTo.top = new FormAttachment(lblDateTo,0,SWT.TOP);
			txtDateTo.setLayoutData(fd_txtDateTo);
			txtDateTo.setText("");
		
			Button browseDateToButton = new Button(this, SWT.FLAT);
			FormData fd_browseDateToButton = new FormData();
			fd_browseDateToButton.right = new FormAttachment(0, 655);
			fd_browseDateToButton.bottom = new FormAttachment(txtDateTo, 0, SWT.BOTTOM);
			fd_browseDateToButton.top = new FormAttachment(txtDateTo, 0, SWT.TOP);
			fd_browseDateToButton.left = new FormAttachment(txtDateTo, 5, SWT.RIGHT);
			browseDateToButton.setLayoutData(fd_browseDateToButton);
			browseDateToButton.setText("...");
	
			Button generateButton = new Button(this, SWT.FLAT);
			FormData fd_generateButton = new FormData();
			// Gives the Generate button a 25 pixel height starting at the top of the browse-to
			// button; its left and right edges are set after the table exists.
			fd_generateButton.bottom = new FormAttachment(browseDateToButton, 25, SWT.TOP);
			fd_generateButton.top = new FormAttachment(browseDateToButton, 0, SWT.TOP);
			generateButton.setLayoutData(fd_generateButton);
			generateButton.setText("&Generate");
			
			// SWT.CHECK gives every row a checkbox; the purge loop reads those checks to decide
			// which circulations to delete.
			table = new Table(this, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION);
			// Set here because the attachment needs the table control; the button's right edge
			// lines up with the table's, and it is 145 pixels wide.
			fd_generateButton.left = new FormAttachment(table, -145, SWT.RIGHT);
			fd_generateButton.right = new FormAttachment(table, 0, SWT.RIGHT);
			FormData fd_table = new FormData();
			// Stops 35 pixels above the bottom to leave room for the Purge button attached beneath
			// it.
			fd_table.bottom = new FormAttachment(100, -35);
			fd_table.right = new FormAttachment(100, -5);
			fd_table.top = new FormAttachment(generateButton, 5, SWT.BOTTOM);
			fd_table.left = new FormAttachment(lblDateFrom,0, SWT.LEFT);
			table.setLayoutData(fd_table);
			table.setLinesVisible(true);
			table.setHeaderVisible(true);
		
				TableColumn colCircId = new TableColumn(table, SWT.NONE);
				colCircId.setWidth(100);
				colCircId.setText(messages.getString("PurgeOldCircAndFineTranTab.colCircId"));
		
				TableColumn colItem = new TableColumn(table, SWT.NONE);
				colItem.setWidth(100);
				colItem.setText(messages.getString("PurgeOldCircAndFineTranTab.colItem"));
		
				TableColumn colPatron = new TableColumn(table, SWT.NONE);
				colPatron.setWidth(100);
				colPatron.setText(messages.getString("PurgeOldCircAndFineTranTab.colPatron"));
		
				TableColumn colLoanRule = new TableColumn(table, SWT.NONE);
				colLoanRule.setWidth(100);
				colLoanRule.setText(messages.getString("PurgeOldCircAndFineTranTab.colLoanRule"));
	
				TableColumn colDue = new TableColumn(table, SWT.NONE);
				colDue.setWidth(100);
				colDue.setText(messages.getString("PurgeOldCircAndFineTranTab.colDue"));
	
				TableColumn colStatus = new TableColumn(table, SWT.NONE);
				colStatus.setWidth(100);
				colStatus.setText(messages.getString("PurgeOldCircAndFineTranTab.colStatus"));

				TableColumn colLastestDate = new TableColumn(table, SWT.NONE);
				colLastestDate.setWidth(100);
				colLastestDate.setText(messages.getString("PurgeOldCircAndFineTranTab.colLastestDate"));
			
				purgeButton = new Button(this, SWT.FLAT);
				FormData fd_purgeButon = new FormData();
				fd_purgeButon.left = new FormAttachment(100, -111);
				fd_purgeButon.bottom = new FormAttachment(100, -5);
				fd_purgeButon.right = new FormAttachment(table, 0, SWT.RIGHT);
				fd_purgeButon.top = new FormAttachment(table, 5, SWT.BOTTOM);
				purgeButton.setLayoutData(fd_purgeButon);
				purgeButton.setText("&Purge Them!!!");
		
		// Runs after all children exist, so the shared properties reach every control created
		// above.
		ConfigGui.setControlProperties(this);
		ConfigGui.setControlProperties(this.getChildren());
		
		// Must run after the widgets are built; it fills both combos and starts with Purge
		// disabled.
		firstLoad();
		
		browseDateFromButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				LmCalendar cal = new LmCalendar(shell);
				// The dialog's returned text replaces the field; with the "-" separator it is
				// later checked by DateOperator.validateDateString and has a time appended in the
				// HAVING clause.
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
				// Any answer other than YES leaves the data untouched.
				int ans = Messenger.ask(shell, messages .getString("msgBoxAreYouSureToPurge"));
				 if(ans != SWT.YES)	return;
				 
				 DbParam db = DbConfig.getInstance();
				 ResultSet rs = null;
				 
				 // Rows for each checked circulation go in a fixed order. Paid fines are deleted
				 // by FINEID before OLDFINETRAN itself, because the fine IDs are looked up in
				 // OLDFINETRAN and could not be found after its rows were removed.
				 try{
					 // delete every checked circulation together with its details, fines and paid fines
					 for(int i = 0; i < table.getItemCount(); i++){
						 if(table.getItem(i).getChecked()){
							 db.updateRecord("DELETE FROM " + Config.getSchema() + ".OLDCIRCTRAN WHERE CIRCID = " + table.getItem(i).getText(COLUMN_CIRCID) );
							 db.updateRecord("DELETE FROM " + Config.getSchema() + ".OLDCIRCDETAIL WHERE CIRCID = " + table.getItem(i).getText(COLUMN_CIRCID) );
							 
							 // Releases the result set of the previous checked row before opening
							 // a new one; on the first pass rs is still null.
							 db.releaseStatement(rs);
							 rs = db.retrieveResultSet("SELECT FINEID FROM " + Config.getSchema() + ".OLDFINETRAN WHERE CIRCID = " + table.getItem(i).getText(COLUMN_CIRCID));
							 while(rs.next()){
								 // Runs while rs is open, removing the paid-fine rows for every
								 // fine of this circulation.
								 db.updateRecord("DELETE FROM " + Config.getSchema() + ".OLDFINEPAIDTRAN WHERE FINEID = " + rs.getInt("FINEID") );
							 }
							 
							 db.updateRecord("DELETE FROM " + Config.getSchema() + ".OLDFINETRAN WHERE CIRCID = " + table.getItem(i).getText(COLUMN_CIRCID) );
						 }
					 }
					 
					 // A single commit after the whole loop; on SQLException the catch calls
					 // rollback instead and returns before the refresh, so the table still shows
					 // the rows.
					 db.commit();
					 
				 }catch (SQLException e1) {
					 db.rollback();
					 Messenger.error(shell, "SQLException on run delete from OLDCIRCTRAN, OLDCIRCDETAIL, OLDFINETRAN, OLDFINETRAN");
					 Logger.getLogger(getClass()).error("SQLException on run delete from OLDCIRCTRAN, OLDCIRCDETAIL, OLDFINETRAN, OLDFINETRAN");
					 return;
				 } finally{
					 // Runs on both the success and the catch-and-return paths, releasing the last
					 // result set opened in the loop.
					 db.releaseStatement(rs);
				 }
				 
				 Messenger.info(shell, messages .getString("msgBoxPurgeComplete"));
				 // Re-querying clears the table and disables Purge, so deleted rows disappear and
				 // nothing stays checked.
				 generateButtonClick();
			}
		});
		
		// SWT sends a selection event when a row's checkbox toggles. The button is enabled as soon
		// as one checked row is found and disabled when none are.
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Without permission 335 the button stays disabled no matter which rows are
				// checked.
				if(LmSession.hasPermission(335) == false){
					purgeButton.setEnabled(false);
					return;
				}
				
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
	
	public void dispose() {
		super.dispose();
	}
	
	/**
	 * An empty override lets this class subclass Composite without SWT's subclassing check raising
	 * an error.
	 */
	protected void checkSubclass() {
	}

	/**
	 * Resets the form to its initial state: both combos are filled, the date fields are emptied
	 * and Purge starts disabled until a row is checked.
	 */
	private void firstLoad(){
		PatronClassAndItemClass.fillPatronClassToCombo(comboPatronClass, true);
		PatronClassAndItemClass.fillItemClassToCombo(comboItemClass, true);
		txtDateFrom.setText("");
		txtDateTo.setText("");
		
		purgeButton.setEnabled(false);
	}
	
	/**
	 * Clears the table and disables Purge before validating anything, so an invalid filter leaves
	 * an empty list. The LEFT JOINs keep circulations that lack detail, item, bib, patron or rule
	 * rows, and each CASE falls back to the bare id. For example, item 42 with no title shows
	 * "42", but with title "Dune" it shows "42 - Dune".
	 */
	private void generateButtonClick(){
		table.removeAll();
		purgeButton.setEnabled(false);
		String sql = "SELECT C.CIRCID, " +
			"CASE WHEN B.TITLE IS NULL THEN RTRIM(CHAR(C.ITEMID)) ELSE RTRIM(CHAR(C.ITEMID)) || ' - ' || B.TITLE END AS FULLITEM, " +
			"CASE WHEN P.FNAME IS NULL THEN RTRIM(CHAR(C.PTNID)) ELSE RTRIM(CHAR(C.PTNID)) || ' - ' || P.TITLE || ' ' || P.FNAME || ' ' || P.LNAME END AS FULLPATRON, " +
			"CASE WHEN L.NAME IS NULL THEN RTRIM(CHAR(C.RULEID)) ELSE RTRIM(CHAR(C.RULEID)) || ' - ' || L.NAME END AS FULLRULE, " +
			"C.DUE, C.STATUS, MAX(D.DATE) AS LASTDATE " +
				"FROM ((((" + Config.getSchema() +".OLDCIRCTRAN C " +
				"LEFT JOIN " + Config.getSchema() + ".OLDCIRCDETAIL D ON C.CIRCID = D.CIRCID) " +
				"LEFT JOIN " + Config.getSchema() + ".ITEM I ON C.ITEMID = I.ITEMID) " +
				"LEFT JOIN " + Config.getSchema() + ".BIBBASE B ON I.BIBID = B.BIBID) " +
				"LEFT JOIN " + Config.getSchema() + ".PATRON P ON C.PTNID = P.PTNID) " +
				"LEFT JOIN " + Config.getSchema() + ".LOANRULE L ON C.RULEID = L.RULEID ";
		
		// Grouping is required because MAX(D.DATE) collapses the detail rows of each circulation
		// into one latest date; the date filters are appended to this part as HAVING conditions.
		String sqlPart2 = " GROUP BY C.CIRCID,NAME,C.RULEID, C.PTNID,P.TITLE, P.FNAME, P.LNAME, C.ITEMID,B.TITLE, C.DUE, C.STATUS ";
		boolean alreadyWhere = false;
		
		// Combo text such as "3 - Student" yields id 3; the text before the first " - " must be an
		// integer, and 0 means no class filter.
		int ptnClassId = Integer.parseInt(comboPatronClass.getText().split(" - ")[0]);
		int itemClassId = Integer.parseInt(comboItemClass.getText().split(" - ")[0]);
		String dateFrom = txtDateFrom.getText();
		String dateTo = txtDateTo.getText();
		
		// An empty date means no bound; a non-empty date must pass validation or the query is not
		// run.
		if((dateFrom.equals("") == false) && (DateOperator.validateDateString(dateFrom) == false)){
			Messenger.error(shell, messages.getString("msgBoxDateFromIncorrect") );
			return;
		}
		
		if((dateTo.equals("") == false) && (DateOperator.validateDateString(dateTo) == false)){
			Messenger.error(shell, messages.getString("msgBoxDateToIncorrect"));
			return;
		}
		
		// The order check happens only when both bounds are given; equal dates pass, since after()
		// is false for them.
		if((dateFrom.equals("") == false) 
				&& dateTo.equals("") == false){
			Date dateFromD = OngDateConverter.sqlDateToDateObject(dateFrom);
			Date dateToD = OngDateConverter.sqlDateToDateObject(dateTo);
			
			if(dateFromD.after(dateToD)){
				Messenger.error(shell, messages.getString("msgBoxDateFromCannotAfterDateTo"));
				return;
			}
		}
		
		// alreadyWhere tracks whether the next condition needs WHERE or AND, so the filters can be
		// added in any combination.
		if(ptnClassId != 0){
			sql += " WHERE P.PTNCLASSID = " + ptnClassId + " ";
			alreadyWhere = true;
		}
		
		if(itemClassId != 0){
			if(alreadyWhere)
				sql += " AND ";
			else{
				sql += " WHERE ";
				alreadyWhere = true;
			}
			sql += " I.ITEMCLASSID = " + itemClassId + " ";
		}
		
		
			// the date range filters on the latest detail date, so it goes into HAVING
			boolean alreadyHaving = false;
			
			// With a from-date, circulations without detail rows are dropped in WHERE. The bound
			// itself applies to the latest date in HAVING and is inclusive from the start of that
			// day: from-value F gives MAX >= 'F 00:00:00'.
			if(dateFrom.equals("") == false){
				if(alreadyWhere)
					sql += " AND ";
				else{
					sql += " WHERE ";
					alreadyWhere = true;
				}
				sql += " D.\"DATE\" IS NOT NULL ";
				
				sqlPart2 += " HAVING MAX(D.\"DATE\")  >= '" + dateFrom + " 00:00:00' ";
				alreadyHaving = true;
			}
			
			if(dateTo.equals("") == false){
				// alreadyHaving decides whether this bound joins the from-bound with AND or opens
				// the HAVING clause itself.
				if(alreadyHaving)
					sqlPart2 += " AND ";
				else{
					sqlPart2 += " HAVING ";
					alreadyHaving = true;
				}
				
				// Inclusive to the last second of the to-day. Circulations with no details have a
				// NULL maximum and fail this comparison, so they drop out even without the IS NOT
				// NULL test.
				sqlPart2 += " MAX(D.\"DATE\") <= '" + dateTo + " 23:59:59' ";
			}
		// Final shape: SELECT…FROM, optional WHERE, GROUP BY, optional HAVING.
		sql += sqlPart2;
		
		
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		
		try{ 
			rs = db.retrieveResultSet(sql);
			while(rs.next()){
				TableItem item = new TableItem(table, SWT.NONE);
				// The id is stored as text; the purge listener splices this cell straight into its
				// DELETE statements.
				item.setText(COLUMN_CIRCID, rs.getInt("CIRCID") + "");
				item.setText(COLUMN_ITEM, rs.getString("FULLITEM"));
				item.setText(COLUMN_PATRON, rs.getString("FULLPATRON"));
				item.setText(COLUMN_LOANRULE, rs.getString("FULLRULE"));
				
				Timestamp due = rs.getTimestamp("DUE");
				// A null DUE shows as empty; otherwise Timestamp.toString gives the yyyy-mm-dd
				// hh:mm:ss.f form.
				item.setText(COLUMN_DUE, due == null ? "" : due.toString());
				// Only the first character of STATUS is used, so STATUS must be non-null and
				// non-empty.
				item.setText(COLUMN_STATUS, mapToFullStatus(rs.getString("STATUS").charAt(0)));
				Timestamp lastDate = rs.getTimestamp("LASTDATE");
				// LASTDATE is null when the LEFT JOIN found no detail rows, and the cell is then
				// left empty.
				item.setText(COLUMN_LASTESTDATE, lastDate == null ? "" : lastDate.toString());
				
			}
		}catch (SQLException e) {
			// The message shows the failing SQL; rows added before the failure stay in the table.
			Messenger.error(shell, "SQLException on run sql : " + sql);
			Logger.getLogger(getClass()).error("SQLException on run sql : " + sql, e);
		}finally{
			db.releaseStatement(rs);
		}
	}

	/**
	 * 'c' becomes "c - " plus the localized complete text, and 'f' gets the force-complete text
	 * the same way; any other code is shown as the bare character.
	 */
	private String mapToFullStatus(char status) {
		if(status == COMPLETE)
			return status + " - " + messages.getString("PurgeOldCircAndFineTranTab.status_complete");
		else if(status == FORCE_COMPLETE)
			return status + " - " + messages.getString("PurgeOldCircAndFineTranTab.status_forceComplete");
		else
			return status + "";
	}
}
