/*
 * Provides a circulation tab where a user finds one item and one patron, adjusts four dates, and
 * presses a check-out button. Pressing Enter in a key box or clicking its search button runs
 * iSearch or pSearch. Each builds one SQL query from a prefix in the key and runs it twice: once
 * into typed records and once into row wrappers shown in a SelectionTable when several rows match.
 * The record whose id matches the chosen row is stored in the item or patron field, and its title
 * or name is shown in a label. The four date fields start from the creation time and change only
 * through calendar dialogs opened by double-click.
 */
package com.lm.tools.circulation.tab;

import com.ibm.icu.util.Calendar;
import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.common.model.ReserveQRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.impl.ColumnMetadata;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;
import com.lm.common.misc.dialog.pCalendar;
import com.lm.common.recordmanager.IndexOperator;
import com.lm.tools.common.ui.SelectionTable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AdvanceCirculation extends ATabTool {
	private Text txtLastPickup;
	private Text txtNotWantAfter;
	private Text txtDueDate;
	private Text txtPerformActionDate;
	private Text txtPatron;
	private Text txtItem;
	private ReserveQRecord reserveq = null;
	/**
	 * Set by the last pSearch or iSearch that ran a query; each such search first resets it to
	 * null, so it stays null when no row is found or chosen.
	 */
	private PatronRecord patron = null;
	private ItemTitleRecord item = null;

	/**
	 * The four dates get defaults in createContents and are replaced only when a calendar dialog
	 * returns a non-empty result.
	 */
	private Date performActionDate = null;
	private Date dueDate = null;
	private Date notWantAfter = null;
	private Date lastPickup = null;

	/**
	 * Table-name prefix for every query; the literal is replaced by Config.getSchema() in the
	 * constructor before any search can run.
	 */
	private String schema = "LMINST";
	/**
	 * iDisplay shows the chosen item's title and pDisplay the chosen patron's first and last name.
	 */
	private Label iDisplay;
	private Label pDisplay;

	/**
	 * Create the composite.
	 */
	public AdvanceCirculation(Composite parent) {
		super(parent, "Advance Circulation");
		// Read once at construction; later config changes do not reach this tab.
		schema = Config.getSchema();
		createContents();
	}

	/**
	 * Create contents of the composite.
	 */
	protected void createContents() {
		// Each widget is placed by FormData attachments; only the first label uses absolute pixel
		// offsets, and the rest chain off earlier widgets.
		setLayout(new FormLayout());

		Label itemLabel = new Label(this, SWT.NONE);
		FormData fd_itemLabel = new FormData();
		// Item label spans x 5..105 and y 5..25; every row below is placed relative to it.
		fd_itemLabel.bottom = new FormAttachment(0, 25);
		fd_itemLabel.right = new FormAttachment(0, 105);
		fd_itemLabel.top = new FormAttachment(0, 5);
		fd_itemLabel.left = new FormAttachment(0, 5);
		itemLabel.setLayoutData(fd_itemLabel);
		itemLabel.setText("Item");

		txtItem = new Text(this, SWT.BORDER);
		// widgetDefaultSelected fires on Enter, so Enter runs the same search as the i Search
		// button.
		txtItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				iSearch(txtItem.getText());
			}
		});
		FormData fd_txtItem = new FormData();
		// The text box shares the label's top and bottom, starts 5 px right of it and ends at x
		// 310.
		fd_txtItem.bottom = new FormAttachment(itemLabel, 0, SWT.BOTTOM);
		fd_txtItem.right = new FormAttachment(0, 310);
		fd_txtItem.top = new FormAttachment(itemLabel, 0, SWT.TOP);
		fd_txtItem.left = new FormAttachment(itemLabel, 5, SWT.RIGHT);
		txtItem.setLayoutData(fd_txtItem);

		Label patronLabel = new Label(this, SWT.NONE);
		FormData fd_patronLabel = new FormData();
		// Each label sits 5 px below the one above and is 20 px tall: item 5..25, patron 30..50,
		// perform action 55..75, due date 80..100, not want after 105..125, last pickup 130..150.
		fd_patronLabel.bottom = new FormAttachment(itemLabel, 25, SWT.BOTTOM);
		fd_patronLabel.right = new FormAttachment(itemLabel, 0, SWT.RIGHT);
		fd_patronLabel.top = new FormAttachment(itemLabel, 5, SWT.BOTTOM);
		fd_patronLabel.left = new FormAttachment(itemLabel, 0, SWT.LEFT);
		patronLabel.setLayoutData(fd_patronLabel);
		patronLabel.setText("Patron");

		txtPatron = new Text(this, SWT.BORDER);
		txtPatron.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				pSearch(txtPatron.getText());
			}
		});
		FormData fd_txtPatron = new FormData();
		fd_txtPatron.bottom = new FormAttachment(patronLabel, 0, SWT.BOTTOM);
		fd_txtPatron.right = new FormAttachment(txtItem, 0, SWT.RIGHT);
		fd_txtPatron.top = new FormAttachment(txtItem, 5, SWT.BOTTOM);
		fd_txtPatron.left = new FormAttachment(patronLabel, 5, SWT.RIGHT);
		txtPatron.setLayoutData(fd_txtPatron);

		Label performActionDateLabel = new Label(this, SWT.NONE);
		FormData fd_perFormActionDateLabel = new FormData();
		fd_perFormActionDateLabel.bottom = new FormAttachment(patronLabel, 25, SWT.BOTTOM);
		fd_perFormActionDateLabel.right = new FormAttachment(patronLabel, 0, SWT.RIGHT);
		fd_perFormActionDateLabel.top = new FormAttachment(patronLabel, 5, SWT.BOTTOM);
		fd_perFormActionDateLabel.left = new FormAttachment(patronLabel, 0, SWT.LEFT);
		performActionDateLabel.setLayoutData(fd_perFormActionDateLabel);
		performActionDateLabel.setText("Perform Action Date");

		// READ_ONLY stops typing, so this date can change only through the calendar dialog.
		txtPerformActionDate = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		txtPerformActionDate.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				pCalendar calendar = new LmCalendar(getShell());
				calendar.setType(4);
				calendar.setDate_separator("-");
				calendar.setDayCloseType(0);
				// An empty result from open() leaves the field and its text unchanged; the text
				// shows Date.toString output, not the "-" separator set on the dialog.
				String result = calendar.open();
				if (result.length() > 0) {
					performActionDate = calendar.getDate();
					txtPerformActionDate.setText(performActionDate.toString());
				}
			}
		});
		FormData fd_txtPerformActionDate = new FormData();
		fd_txtPerformActionDate.bottom = new FormAttachment(performActionDateLabel, 0, SWT.BOTTOM);
		// All four date boxes take txtItem's left and right edges, so the inputs form one column.
		fd_txtPerformActionDate.right = new FormAttachment(txtItem, 0, SWT.RIGHT);
		fd_txtPerformActionDate.top = new FormAttachment(performActionDateLabel, 0, SWT.TOP);
		fd_txtPerformActionDate.left = new FormAttachment(txtItem, 0, SWT.LEFT);
		txtPerformActionDate.setLayoutData(fd_txtPerformActionDate);

		Label duedateLabel = new Label(this, SWT.NONE);
		FormData fd_duedateLabel = new FormData();
		fd_duedateLabel.bottom = new FormAttachment(performActionDateLabel, 25, SWT.BOTTOM);
		fd_duedateLabel.right = new FormAttachment(performActionDateLabel, 0, SWT.RIGHT);
		fd_duedateLabel.top = new FormAttachment(performActionDateLabel, 5, SWT.BOTTOM);
		fd_duedateLabel.left = new FormAttachment(performActionDateLabel, 0, SWT.LEFT);
		duedateLabel.setLayoutData(fd_duedateLabel);
		duedateLabel.setText("DueDate");

		txtDueDate = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		txtDueDate.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				pCalendar calendar = new LmCalendar(getShell());
				calendar.setType(4);
				calendar.setDate_separator("-");
				calendar.setDayCloseType(0);
				String result = calendar.open();
				if (result.length() > 0) {
					dueDate = calendar.getDate();
					txtDueDate.setText(dueDate.toString());
				}
			}
		});
		FormData fd_txtDueDate = new FormData();
		fd_txtDueDate.bottom = new FormAttachment(duedateLabel, 0, SWT.BOTTOM);
		fd_txtDueDate.right = new FormAttachment(txtItem, 0, SWT.RIGHT);
		fd_txtDueDate.top = new FormAttachment(duedateLabel, 0, SWT.TOP);
		fd_txtDueDate.left = new FormAttachment(txtItem, 0, SWT.LEFT);
		txtDueDate.setLayoutData(fd_txtDueDate);

		Label notWantAfterLabel = new Label(this, SWT.NONE);
		FormData fd_notWantAfterLabel = new FormData();
		fd_notWantAfterLabel.bottom = new FormAttachment(duedateLabel, 25, SWT.BOTTOM);
		fd_notWantAfterLabel.right = new FormAttachment(duedateLabel, 0, SWT.RIGHT);
		fd_notWantAfterLabel.top = new FormAttachment(duedateLabel, 5, SWT.BOTTOM);
		fd_notWantAfterLabel.left = new FormAttachment(duedateLabel, 0, SWT.LEFT);
		notWantAfterLabel.setLayoutData(fd_notWantAfterLabel);
		notWantAfterLabel.setText("Not want after");

		txtNotWantAfter = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		txtNotWantAfter.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				pCalendar calendar = new LmCalendar(getShell());
				calendar.setType(4);
				calendar.setDate_separator("-");
				calendar.setDayCloseType(0);
				String result = calendar.open();
				if (result.length() > 0) {
					notWantAfter = calendar.getDate();
					txtNotWantAfter.setText(notWantAfter.toString());
				}
			}
		});
		FormData fd_txtNotWantAfter = new FormData();
		fd_txtNotWantAfter.bottom = new FormAttachment(notWantAfterLabel, 0, SWT.BOTTOM);
		fd_txtNotWantAfter.right = new FormAttachment(txtItem, 0, SWT.RIGHT);
		fd_txtNotWantAfter.top = new FormAttachment(notWantAfterLabel, 0, SWT.TOP);
		fd_txtNotWantAfter.left = new FormAttachment(txtItem, 0, SWT.LEFT);
		txtNotWantAfter.setLayoutData(fd_txtNotWantAfter);

		Label lastPickupLabel = new Label(this, SWT.NONE);
		FormData fd_lastPickupLabel = new FormData();
		fd_lastPickupLabel.bottom = new FormAttachment(notWantAfterLabel, 25, SWT.BOTTOM);
		fd_lastPickupLabel.right = new FormAttachment(notWantAfterLabel, 0, SWT.RIGHT);
		fd_lastPickupLabel.top = new FormAttachment(notWantAfterLabel, 5, SWT.BOTTOM);
		fd_lastPickupLabel.left = new FormAttachment(notWantAfterLabel, 0, SWT.LEFT);
		lastPickupLabel.setLayoutData(fd_lastPickupLabel);
		lastPickupLabel.setText("Last pickup");

		txtLastPickup = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		txtLastPickup.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				pCalendar calendar = new LmCalendar(getShell());
				calendar.setType(4);
				calendar.setDate_separator("-");
				calendar.setDayCloseType(0);
				String result = calendar.open();
				if (result.length() > 0) {
					lastPickup = calendar.getDate();
					txtLastPickup.setText(lastPickup.toString());
				}

			}
		});
		FormData fd_txtLastPickup = new FormData();
		fd_txtLastPickup.bottom = new FormAttachment(lastPickupLabel, 0, SWT.BOTTOM);
		fd_txtLastPickup.right = new FormAttachment(txtItem, 0, SWT.RIGHT);
		fd_txtLastPickup.top = new FormAttachment(lastPickupLabel, 0, SWT.TOP);
		fd_txtLastPickup.left = new FormAttachment(txtItem, 0, SWT.LEFT);
		txtLastPickup.setLayoutData(fd_txtLastPickup);

		Button iSearchButton = new Button(this, SWT.NONE);
		iSearchButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				iSearch(txtItem.getText());
			}
		});
		FormData fd_iSearchButton = new FormData();
		fd_iSearchButton.bottom = new FormAttachment(txtItem, 0, SWT.BOTTOM);
		// The button runs from 5 px right of txtItem to x 400; the p Search button reuses this
		// right edge.
		fd_iSearchButton.right = new FormAttachment(0, 400);
		fd_iSearchButton.top = new FormAttachment(txtItem, 0, SWT.TOP);
		fd_iSearchButton.left = new FormAttachment(txtItem, 5, SWT.RIGHT);
		iSearchButton.setLayoutData(fd_iSearchButton);
		iSearchButton.setText("i Search");

		Button pSearchButton = new Button(this, SWT.NONE);
		pSearchButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				pSearch(txtPatron.getText());
			}
		});
		FormData fd_pSearchButton = new FormData();
		fd_pSearchButton.bottom = new FormAttachment(txtPatron, 0, SWT.BOTTOM);
		fd_pSearchButton.right = new FormAttachment(iSearchButton, 0, SWT.RIGHT);
		fd_pSearchButton.top = new FormAttachment(iSearchButton, 5, SWT.BOTTOM);
		fd_pSearchButton.left = new FormAttachment(txtPatron, 5, SWT.RIGHT);
		pSearchButton.setLayoutData(fd_pSearchButton);
		pSearchButton.setText("p Search");

		iDisplay = new Label(this, SWT.BORDER);
		FormData fd_iDisplay = new FormData();
		fd_iDisplay.bottom = new FormAttachment(iSearchButton, 0, SWT.BOTTOM);
		// Stretches to 5 px from the tab's right edge, so the label grows with the tab.
		fd_iDisplay.right = new FormAttachment(100, -5);
		fd_iDisplay.top = new FormAttachment(iSearchButton, 0, SWT.TOP);
		fd_iDisplay.left = new FormAttachment(iSearchButton, 5, SWT.RIGHT);
		iDisplay.setLayoutData(fd_iDisplay);
		iDisplay.setText("Item ...");

		pDisplay = new Label(this, SWT.BORDER);
		FormData fd_pDisplay = new FormData();
		fd_pDisplay.bottom = new FormAttachment(pSearchButton, 0, SWT.BOTTOM);
		fd_pDisplay.right = new FormAttachment(iDisplay, 0, SWT.RIGHT);
		fd_pDisplay.top = new FormAttachment(iDisplay, 5, SWT.BOTTOM);
		fd_pDisplay.left = new FormAttachment(pSearchButton, 5, SWT.RIGHT);
		pDisplay.setLayoutData(fd_pDisplay);
		pDisplay.setText("Patron ...");

		Button checkOutButton = new Button(this, SWT.NONE);
		checkOutButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reports the boolean from checkout() in an information or error message box.
				if (checkout())
					Messenger.showCustom(getShell(), SWT.OK | SWT.ICON_INFORMATION, null, "Checkout complete.");
				else
					Messenger.showCustom(getShell(), SWT.OK | SWT.ICON_ERROR, null, "Cannot checkout!!!");
			}
		});
		FormData fd_checkOutButton = new FormData();
		// Pinned 20 px tall at the bottom (100% minus 25 to 100% minus 5) and 65 px wide from the
		// labels' left edge.
		fd_checkOutButton.top = new FormAttachment(100, -25);
		fd_checkOutButton.bottom = new FormAttachment(100, -5);
		fd_checkOutButton.right = new FormAttachment(duedateLabel, 65, SWT.LEFT);
		fd_checkOutButton.left = new FormAttachment(duedateLabel, 0, SWT.LEFT);
		checkOutButton.setLayoutData(fd_checkOutButton);
		checkOutButton.setText("Check out");

		// Default dates: today, then +3, +33 and +36 days
		Calendar today = Calendar.getInstance(Locale.US);
		// One Calendar is advanced in place, so each add builds on the previous total; add carries
		// into the next month or year, and the creation time of day is kept in all four dates.
		performActionDate = new Date(today.getTimeInMillis());
		today.add(Calendar.DAY_OF_YEAR, 3);
		dueDate = new Date(today.getTimeInMillis());
		today.add(Calendar.DAY_OF_YEAR, 30);
		notWantAfter = new Date(today.getTimeInMillis());
		today.add(Calendar.DAY_OF_YEAR, 3);
		lastPickup = new Date(today.getTimeInMillis());
		txtPerformActionDate.setText(performActionDate.toString());
		txtDueDate.setText(dueDate.toString());
		txtNotWantAfter.setText(notWantAfter.toString());
		txtLastPickup.setText(lastPickup.toString());
	}

	@Override
	protected void checkSubclass() {
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public boolean refresh() {
		return false;
	}

	/**
	 * Key forms: "b:" plus digits matches barcodes by prefix, plain digits match ITEMID exactly,
	 * "t:" and "s:" match title or subject index values by prefix. An empty or unrecognised key
	 * runs no query and leaves item unchanged, so the final message depends on the previous item.
	 */
	public void iSearch(String searchKey) {
		StringBuffer sql = new StringBuffer();
		boolean error = false;
		// matches("") is true only for the empty string; whitespace-only keys fall through to the
		// final else.
		if (searchKey.matches("")) {
			error = true;
		} else if (searchKey.matches("b:\\d+")) {
			sql.append("SELECT IT.*,BB.TITLE FROM " + schema + ".ITEM IT");
			sql.append(" LEFT JOIN " + schema + ".BIBBASE BB ON IT.BIBID = BB.BIBID");
			// substring(2) drops "b:", so "b:123" becomes LIKE '123%' and matches any barcode
			// starting with 123; the regex admits only digits here.
			sql.append(" WHERE BARCODE LIKE '" + searchKey.substring(2) + "%'");
		} else if (searchKey.matches("\\d+")) {
			sql.append("SELECT IT.*,BB.TITLE FROM " + schema + ".ITEM IT");
			sql.append(" LEFT JOIN " + schema + ".BIBBASE BB ON IT.BIBID = BB.BIBID");
			// Plain digits go in unquoted as a numeric comparison with ITEMID.
			sql.append(" WHERE IT.ITEMID = " + searchKey);
		} else if (searchKey.matches("t:.+")) {
			// Starts from the title index and joins the count table whose VALUE is matched against
			// the key normalized with 't' and with single quotes doubled.
			sql.append("SELECT IT.*,BB.TITLE FROM " + schema + ".IDXTITLE IDX");
			sql.append(" JOIN " + schema + ".COUNTTITLE CNT ON IDX.VALUEID = CNT.VALUEID");
			sql.append(" AND CNT.VALUE LIKE '"
					+ IndexOperator.normalize(searchKey.substring(2), 't').replace("'", "''") + "%'");
			sql.append(" LEFT JOIN " + schema + ".BIBBASE BB ON IDX.BIBID = BB.BIBID");
			sql.append(" LEFT JOIN " + schema + ".ITEM IT ON BB.BIBID = IT.BIBID");
		} else if (searchKey.matches("s:.+")) {
			sql.append("SELECT IT.*,BB.TITLE FROM " + schema + ".IDXSUBJECT IDX");
			sql.append(" JOIN " + schema + ".COUNTSUBJECT CNT ON IDX.VALUEID = CNT.VALUEID");
			sql.append(" AND CNT.VALUE LIKE '"
					+ IndexOperator.normalize(searchKey.substring(2), 's').replace("'", "''") + "%'");
			// Subject index rows join BIBBASE only when REC_TYPE is 'b' and ID equals BIBID.
			sql.append(" LEFT JOIN " + schema + ".BIBBASE BB ON IDX.REC_TYPE = 'b'");
			sql.append(" AND IDX.ID = BB.BIBID");
			sql.append(" LEFT JOIN " + schema + ".ITEM IT ON BB.BIBID = IT.BIBID");
		} else {
			error = true;
		}

		boolean notFound = false;
		if (!error) {
			// Appended after every query form, so both runs of the query list rows in ITEMID
			// order.
			sql.append(" ORDER BY IT.ITEMID");
			item = null;
			DbParam db = DbConfig.getInstance();
			ResultSet rs = null;
			try {
				// The first result set is consumed by ModelInitializer.setModel into
				// ItemTitleRecord objects and released; the same SQL then runs again for the Item
				// wrappers, and the finally block releases that second set.
				rs = db.retrieveResultSet(sql.toString());
				ArrayList<ITableFiller> itemTitles = ModelInitializer.setModel(rs, ItemTitleRecord.class);
				db.releaseStatement(rs);
				rs = db.retrieveResultSet(sql.toString());
				ArrayList<ITableFiller> items = new ArrayList<>();

				while (rs.next()) {
					items.add(new Item(rs));
				}
				// Preset to true once the query has succeeded; cleared only when a typed record
				// with the chosen ITEMID is found.
				notFound = true;
				// With several rows the user picks one in a dialog; an index of -1 means no
				// choice, which leaves notFound true and leads to the "Item not found" message.
				if (items.size() > 1) {
					SelectionTable selections = new SelectionTable(getShell(), items,
							ModelInitializer.ITEMTITLE_METADATA.getColumnNames(), false);
					int index = selections.openSingleSelection();
					if (index != -1) {
						String itemid = ((Item) items.get(index)).getData("ITEMID");
						// No break, so if several typed records share the ITEMID the last one in
						// the list is kept.
						for (int i = 0; i < itemTitles.size(); i++) {
							if (((ItemTitleRecord) itemTitles.get(i)).getItemid() == Integer.parseInt(itemid)) {
								item = (ItemTitleRecord) itemTitles.get(i);
								notFound = false;
							}
						}
					}
				} else if (items.size() > 0) {
					String itemid = ((Item) items.get(0)).getData("ITEMID");
					for (int i = 0; i < itemTitles.size(); i++) {
						if (((ItemTitleRecord) itemTitles.get(i)).getItemid() == Integer.parseInt(itemid)) {
							item = (ItemTitleRecord) itemTitles.get(i);
							notFound = false;
						}
					}
				}
			} catch (SQLException e) {
				// An SQL error is only logged; if it occurs before notFound is set, the user sees
				// "No match".
				Logger.getLogger(this.getClass()).error("An error occur.", e);
			} finally {
				db.releaseStatement(rs);
			}
		}
		// Outcomes: a chosen item shows its title; a query with no usable match shows "Not found";
		// an unrecognised key, a failed query or a search that was never run shows "No match"
		// unless an older item is still set.
		if (item != null) {
			iDisplay.setText(item.getTitle());
		} else if (notFound)
			Messenger.showCustom(getShell(), SWT.NONE, "Item not found", "Not found.");
		else
			Messenger.showCustom(getShell(), SWT.NONE, "No matched item", "No match.");
	}

	/**
	 * Key forms: "u:" or "b:" plus digits match UNIVID or BARCODE by prefix, plain digits match
	 * PTNID exactly, and "f:", "l:" and "n:" match first name, last name or both by prefix. Unlike
	 * iSearch, every message and label update sits inside the !error block, so an empty or
	 * unrecognised key changes nothing on screen.
	 */
	public void pSearch(String searchKey) {
		StringBuffer sql = new StringBuffer();
		boolean error = false;
		if (searchKey.matches("")) {
			error = true;
		} else if (searchKey.matches("u:\\d+")) {
			sql.append("SELECT PTN.* FROM " + schema + ".PATRON PTN");
			sql.append(" WHERE UNIVID LIKE '" + searchKey.substring(2) + "%'");
		} else if (searchKey.matches("b:\\d+")) {
			sql.append("SELECT PTN.* FROM " + schema + ".PATRON PTN");
			sql.append(" WHERE BARCODE LIKE '" + searchKey.substring(2) + "%'");
		} else if (searchKey.matches("\\d+")) {
			sql.append("SELECT PTN.* FROM " + schema + ".PATRON PTN");
			sql.append(" WHERE PTNID = " + searchKey);
		} else if (searchKey.matches("f:.+")) {
			sql.append("SELECT PTN.* FROM " + schema + ".PATRON PTN");
			// Free-text keys have single quotes doubled; the digit forms need none because their
			// regex admits only digits.
			sql.append(" WHERE FNAME LIKE '" + searchKey.substring(2).replace("'", "''") + "%'");
		} else if (searchKey.matches("l:.+")) {
			sql.append("SELECT PTN.* FROM " + schema + ".PATRON PTN");
			sql.append(" WHERE LNAME LIKE '" + searchKey.substring(2).replace("'", "''") + "%'");
		} else if (searchKey.matches("n:.+")) {
			sql.append("SELECT PTN.* FROM " + schema + ".PATRON PTN");
			// Matches FNAME, one space and LNAME joined, so "n:ab c" matches first name "ab" with
			// a last name starting with "c".
			sql.append(" WHERE FNAME || ' ' || LNAME LIKE '" + searchKey.substring(2).replace("'", "''") + "%'");
		} else {
			error = true;
		}
		
		boolean notFound = false;
		if (!error) {
			sql.append(" ORDER BY PTN.PTNID");
			// Cleared before the query, so a search that finds nothing does not keep the previous
			// patron.
			patron = null;
			DbParam db = DbConfig.getInstance();
			ResultSet rs = null;
			try {
				// Same two-pass query as iSearch: PatronRecord objects first, then Patron wrappers
				// for the selection table, with both result sets released.
				rs = db.retrieveResultSet(sql.toString());
				ArrayList<ITableFiller> patronRecords = ModelInitializer.setModel(rs, PatronRecord.class);
				db.releaseStatement(rs);
				rs = db.retrieveResultSet(sql.toString());
				ArrayList<ITableFiller> patrons = new ArrayList<>();

				while (rs.next()) {
					patrons.add(new Patron(rs));
				}
				notFound = true;
				// Several rows open the selection dialog; -1 means nothing was chosen and leads to
				// "Patron not found".
				if (patrons.size() > 1) {
					SelectionTable selections = new SelectionTable(getShell(), patrons,
							ModelInitializer.PATRON_METADATA.getColumnNames(), false);
					int index = selections.openSingleSelection();
					if (index != -1) {
						String ptnid = ((Patron) patrons.get(index)).getData("PTNID");
						// Matches the chosen PTNID against the typed records without a break, so
						// the last matching record wins.
						for (int i = 0; i < patronRecords.size(); i++) {
							if (((PatronRecord) patronRecords.get(i)).getPtnid() == Integer.parseInt(ptnid)) {
								patron = (PatronRecord) patronRecords.get(i);
								notFound = false;
							}
						}
					}
				} else if (patrons.size() > 0) {
					String ptnid = ((Patron) patrons.get(0)).getData("PTNID");
					for (int i = 0; i < patronRecords.size(); i++) {
						if (((PatronRecord) patronRecords.get(i)).getPtnid() == Integer.parseInt(ptnid)) {
							patron = (PatronRecord) patronRecords.get(i);
							notFound = false;
						}
					}
				}
			} catch (SQLException e) {
				Logger.getLogger(this.getClass()).error("An error occur.", e);
			} finally {
				db.releaseStatement(rs);
			}
			// The name label is set only when a patron was found; otherwise notFound picks between
			// the two messages.
			if (patron != null) {
				pDisplay.setText(patron.getFname() + " " + patron.getLname());
			} else if (notFound)
				Messenger.showCustom(getShell(), SWT.NONE, "Patron not found", "Not found.");
			else
				Messenger.showCustom(getShell(), SWT.NONE, "No matched patron", "No match.");
		}
	}

	public boolean checkout() {
		return false;
	}

	/**
	 * Holds one result row as strings keyed by the item-title metadata column names, so
	 * SelectionTable can read cells by column index.
	 */
	class Item implements ITableFiller{
		private HashMap<String, String> data;
		final ColumnMetadata rsmd = ModelInitializer.ITEMTITLE_METADATA;

		public Item(ResultSet rs) throws SQLException {
			data = new HashMap<>();
			for (int i = 0; i < rsmd.getColumnNames().length; i++) {
				// Reads the cursor's current row by column label; a label missing from the result
				// set makes getString throw SQLException, which ends the search through its catch
				// block.
				data.put(rsmd.getColumnNames()[i], rs.getString(rsmd.getColumnNames()[i]));
			}
		}

		public String getData(String key) {
			return data.get(key);
		}

		@Override
		public Color getBackground(int row) {
			return null;
		}

		@Override
		public Color[] getBackgrounds() {
			return null;
		}

		@Override
		public int getMaxColumn() {
			// Column count equals the number of metadata names, so getValue accepts indices 0 to
			// count minus 1.
			return ModelInitializer.ITEMTITLE_METADATA.getColumnNames().length;
		}

		@Override
		public String getValue(int column) {
			// Maps a column index to its name, then looks the value up; an index outside the name
			// array throws ArrayIndexOutOfBoundsException.
			return data.get(rsmd.getColumnNames()[column]);
		}

		@Override
		public boolean isChecked() {
			return false;
		}

		@Override
		public void setChecked(boolean isChecked) {
		}

	}

	/**
	 * Same row wrapper as Item but keyed by the patron metadata column names; pSearch reads its
	 * PTNID value.
	 */
	class Patron implements ITableFiller{
		private HashMap<String, String> data;
		final ColumnMetadata rsmd = ModelInitializer.PATRON_METADATA;

		public Patron(ResultSet rs) throws SQLException {
			data = new HashMap<>();
			for (int i = 0; i < rsmd.getColumnNames().length; i++) {
				// Reads each patron metadata column from the current row by label; a missing label
				// raises SQLException and ends pSearch through its catch block.
				data.put(rsmd.getColumnNames()[i], rs.getString(rsmd.getColumnNames()[i]));
			}
		}

		public String getData(String key) {
			return data.get(key);
		}

		@Override
		public Color getBackground(int row) {
			return null;
		}

		@Override
		public Color[] getBackgrounds() {
			return null;
		}

		@Override
		public int getMaxColumn() {
			// Column count comes from the patron metadata names, matching the index range getValue
			// accepts.
			return ModelInitializer.PATRON_METADATA.getColumnNames().length;
		}

		@Override
		public String getValue(int column) {
			return data.get(rsmd.getColumnNames()[column]);
		}

		@Override
		public boolean isChecked() {
			return false;
		}

		@Override
		public void setChecked(boolean isChecked) {
		}

	}

}
