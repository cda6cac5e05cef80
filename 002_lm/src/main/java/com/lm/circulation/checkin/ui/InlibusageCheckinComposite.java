/*
 * Provides an SWT panel that records in-library reading or photocopy use of items. An item is
 * found from a typed barcode (Enter or Check in) or picked through the search dialog, then passed
 * to checkin. checkin adds one to a usage counter on the ITEM row, inserts an INLIBUSAGE row and
 * ends the transaction through DatabaseCommit. The item is appended to itemList only when both
 * statements and the finish succeed. itemList backs the virtual table and its sorter, and refresh
 * redraws the table from it; updateButton ties widget enablement to permission 306 and to the
 * barcode text.
 */
package com.lm.circulation.checkin.ui;

import com.lm.circulation.common.code.CirculationCodes;
import com.lm.circulation.common.impl.DatabaseCommit;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.model.InLibUseItemRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.lmoperator.TableSortColumn;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.recordmetadata.CircItemStatusAbility;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class InlibusageCheckinComposite extends Composite {
	/**
	 * The mode values equal the combo's item indexes: index 0 is "In Library Reading" and index 1
	 * is "Photocopy". checkin compares getSelectionIndex with INHOUSE_MODE and treats every other
	 * index as photocopy.
	 */
	public static int INHOUSE_MODE = 0;
	public static int PHOTOCOPY_MODE = 1;
	protected boolean closed = false;
	
	private Label statusLabel;
	/**
	 * Holds the records checked in while this panel is open, oldest first. The same instance is
	 * handed to the sorter and to TableOperator, so it must be changed in place and never
	 * reassigned.
	 */
	private ArrayList<InLibUseItemRecord> itemList;
	private Combo modeCombo;
	private Text barcodeText;
	private Table table;
	private ResourceBundle message = ResourceBundle.getBundle("com.lm.circulation.checkin.message.CheckinMessages", 
							new Locale(Config.getLanguage(), Config.getCountry()));

	private Button checkInButton;
	
	public InlibusageCheckinComposite(Composite parent) {
		super(parent, SWT.NULL);
		setLayout(new FormLayout());
		
		itemList = new ArrayList<InLibUseItemRecord>();
		
		Label ModeLabel = new Label(this, SWT.NONE);
		ModeLabel.setBackground(Config.getTheme().getBgBase());
		// The label sits in a fixed box 10 to 32 px from the top and 5 to 85 px from the left; the
		// combo, the barcode row and the table are placed relative to it.
		FormData formData_ModeLabel = new FormData();
		formData_ModeLabel.top = new FormAttachment(0, 10);
		formData_ModeLabel.bottom = new FormAttachment(0, 32);
		formData_ModeLabel.left = new FormAttachment(0, 5);
		formData_ModeLabel.right = new FormAttachment(0, 85);
		ModeLabel.setLayoutData(formData_ModeLabel);
		ModeLabel.setFont(Config.getTheme().getFontText());

		ModeLabel.setText("Mode");

		modeCombo = new Combo(this, SWT.READ_ONLY);
		modeCombo.setBackground(Config.getTheme().getBgBase());
		FormData formData_modeCombo = new FormData();
		// The combo starts 3 px above the label's top and ends 1 px inside its bottom, so its
		// taller frame lines up with the label text; it spans from 5 to 145 px right of the label.
		formData_modeCombo.top = new FormAttachment(ModeLabel, -3, SWT.TOP);
		formData_modeCombo.bottom = new FormAttachment(ModeLabel, -1, SWT.BOTTOM);
		formData_modeCombo.left = new FormAttachment(ModeLabel, 5, SWT.RIGHT);
		formData_modeCombo.right = new FormAttachment(ModeLabel, 145, SWT.RIGHT);
		modeCombo.setLayoutData(formData_modeCombo);
		modeCombo.setFont(Config.getTheme().getFontText());
		modeCombo.add("In Library Reading"); //$NON-NLS-1$
		modeCombo.add("Photocopy"); //$NON-NLS-1$
		// Starts in in-library reading mode. The selection is read again at each check-in, so
		// switching mode affects only later items.
		modeCombo.select(INHOUSE_MODE);
		
		Label itemBarcodeLabel = new Label(this, SWT.NONE);
		itemBarcodeLabel.setBackground(Config.getTheme().getBgBase());
		FormData formData_itemBarcodeLabel = new FormData();
		formData_itemBarcodeLabel.top = new FormAttachment(ModeLabel, 10, SWT.BOTTOM);
		formData_itemBarcodeLabel.bottom = new FormAttachment(ModeLabel, 32, SWT.BOTTOM);
		formData_itemBarcodeLabel.right = new FormAttachment(ModeLabel, 0, SWT.RIGHT);
		formData_itemBarcodeLabel.left = new FormAttachment(ModeLabel, 0, SWT.LEFT);
		itemBarcodeLabel.setLayoutData(formData_itemBarcodeLabel);
		itemBarcodeLabel.setFont(Config.getTheme().getFontText());

		itemBarcodeLabel.setText(CommonMessage.getString("Text.barcode")); 

		barcodeText = new Text(this, SWT.BORDER);
		barcodeText.setBackground(Config.getTheme().getBgText());
		FormData formData_barcodeText = new FormData();
		formData_barcodeText.top = new FormAttachment(itemBarcodeLabel, -3, SWT.TOP);
		formData_barcodeText.bottom = new FormAttachment(itemBarcodeLabel, -1, SWT.BOTTOM);
		formData_barcodeText.left = new FormAttachment(itemBarcodeLabel, 5, SWT.RIGHT);
		formData_barcodeText.right = new FormAttachment(itemBarcodeLabel, 190, SWT.RIGHT);
		barcodeText.setLayoutData(formData_barcodeText);
		barcodeText.setFont(Config.getTheme().getFontText());

		// Re-evaluates enablement on every keystroke, so Check in stays disabled while the field
		// is empty.
		barcodeText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				updateButton();
			}
		});
		
		// widgetDefaultSelected fires on Enter, so pressing Enter in the field checks in exactly
		// as the button does.
		barcodeText.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				doCheckinFromBarcode(barcodeText.getText());
			}
		});
		
		checkInButton = new Button(this, SWT.FLAT);
		checkInButton.setBackground(Config.getTheme().getBgBase());
		FormData formData_checkInButton = new FormData();
		formData_checkInButton.top = new FormAttachment(barcodeText, 0, SWT.TOP);
		formData_checkInButton.bottom = new FormAttachment(barcodeText, 0, SWT.BOTTOM);
		formData_checkInButton.left = new FormAttachment(barcodeText, 5, SWT.RIGHT);
		formData_checkInButton.right = new FormAttachment(barcodeText, 85, SWT.RIGHT);
		checkInButton.setLayoutData(formData_checkInButton);
		checkInButton.setFont(Config.getTheme().getFontBold());

		checkInButton.setText("&Check in"); //$NON-NLS-1$
		
		checkInButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doCheckinFromBarcode(barcodeText.getText());
			}
		});
		
		Button searchButton =  new Button(this, SWT.NONE);
		FormData fd_searchButton = new FormData();
		fd_searchButton.top = new FormAttachment(checkInButton, 0, SWT.TOP);
		fd_searchButton.bottom = new FormAttachment(checkInButton, 0, SWT.BOTTOM);
		fd_searchButton.left = new FormAttachment(checkInButton, 5, SWT.RIGHT);
		fd_searchButton.right = new FormAttachment(checkInButton, 85, SWT.RIGHT);
		searchButton.setLayoutData(fd_searchButton);
		searchButton.setText("&Search");
		searchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				searchAndCheckin();
			}
		});
		
		// Because the table is VIRTUAL, refresh only sets the item count; the rows are filled from
		// itemList through the listener added by TableOperator.addListenerSetData below.
		table = new Table(this, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
		table.setBackground(Config.getTheme().getBgTable());
		FormData formData_table = new FormData();
		// The table fills the width minus 5 px margins and stops 34 px above the bottom, leaving
		// room for the status label placed 7 px below it.
		formData_table.bottom = new FormAttachment(100, -34);
		formData_table.top = new FormAttachment(itemBarcodeLabel, 20, SWT.BOTTOM);
		formData_table.right = new FormAttachment(100, -5);
		formData_table.left = new FormAttachment(0, 5);
		table.setLayoutData(formData_table);
		table.setFont(Config.getTheme().getFontText());

		table.setLinesVisible(true);

		message = ResourceBundle.getBundle("com.lm.circulation.checkin.message.CheckinMessages", 
				new Locale(Config.getLanguage(), Config.getCountry()));
		
		TableColumn noColumn = new TableColumn(table, SWT.CENTER);
		noColumn.setText("#"); //$NON-NLS-1$
		noColumn.setWidth(40);

		TableColumn titleColumn = new TableColumn(table, SWT.CENTER);
		titleColumn.setText(CommonMessage.getString("Text.title")); 
		titleColumn.setWidth(220);

		TableColumn calllnumColumn = new TableColumn(table, SWT.CENTER);
		calllnumColumn.setText(CommonMessage.getString("Text.callnum")); 
		calllnumColumn.setWidth(170);

		TableColumn accessionColumn = new TableColumn(table, SWT.CENTER);
		accessionColumn.setText(CommonMessage.getString("Text.accession")); 
		accessionColumn.setWidth(100);
		
		TableColumn inLibTypeColumn = new TableColumn(table, SWT.CENTER);
		inLibTypeColumn.setText(message.getString("usetype"));
		inLibTypeColumn.setWidth(140);
		
		table.setHeaderVisible(true);
		
		statusLabel = new Label(this, SWT.BORDER);
		FormData fd_statusLabel = new FormData();
		fd_statusLabel.bottom = new FormAttachment(100, -5);
		fd_statusLabel.right = new FormAttachment(100, -5);
		fd_statusLabel.top = new FormAttachment(table, 7, SWT.BOTTOM);
		fd_statusLabel.left = new FormAttachment(table, 0, SWT.LEFT);
		statusLabel.setLayoutData(fd_statusLabel);
		
		// The sorter gets the same itemList as the table. Only the title, call number and
		// accession columns are registered through setColumnText; the # and use-type columns are
		// not.
		TableSortColumn sorter = TableSortColumn.prepareSortTableReorderData(table, calllnumColumn, itemList, true);
		sorter.setColumnText(calllnumColumn);
		sorter.setColumnText(titleColumn);
		sorter.setColumnText(accessionColumn);
		
		/* set font etc */
		ConfigGui.setControlProperties(this);
		ConfigGui.setControlProperties(getChildren());
		
		TableOperator.addListenerSetData(this.table, this.itemList);
		
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateButton();
			}
		});
		
		// The first refresh shows an empty table, focuses the barcode field and sets the button
		// state from the current permissions.
		refresh();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
	}
	
	/**
	 * Lets the user pick an item in CheckInItemSearchDialog, which is seeded with the current
	 * barcode text, and checks that item in by its id. A return of -1 means nothing was chosen,
	 * and no check-in happens. The barcode field is cleared in both cases.
	 */
	private void searchAndCheckin() {
		// Returns silently without permission 306. This is the same check updateButton uses to
		// disable the barcode field.
		if (!LmSession.hasPermission(306)) return;
		CheckInItemSearchDialog ci = new CheckInItemSearchDialog(getShell(), barcodeText.getText(), 10);
		int itemid = ci.open();
		
		if (itemid != -1) {
			ItemTitleRecord itemRec = null;
			itemRec = ModelDbConnector.retrieveItem(itemid);
			checkin(itemRec);
		}
		
		barcodeText.setText("");
	}

	/**
	 * Looks the item up by barcode. An unknown barcode reports code -3 through CirculationCodes,
	 * shows that code's message in an error dialog and sets the status line; a found item goes to
	 * checkin. The field is cleared either way, so the next barcode can be typed at once.
	 */
	private void doCheckinFromBarcode(String barcode) {
		ItemTitleRecord item = ModelDbConnector.retrieveItem(barcode);
		
		if (item == null) {
			CirculationCodes.report(-3, 1);
			Messenger.error(getShell(), message.getString("circulation.checkin"), 
					CirculationCodes.c12n(CirculationCodes.getMessage(-3)));
			status("Not found item.");
		}
		else {
			checkin(item);
		}
		
		barcodeText.setText("");
	}
	
	/**
	 * Records one in-library use of itemRec. result ends as 1 on success, -51 when the ITEM update
	 * touches no row (no usage row is then written), -99 when the INLIBUSAGE insert touches no
	 * row, and stays 0 if a SQLException is caught. Example: with Photocopy selected and item 42,
	 * NUM_PHOTO is incremented, a row with TYPE 'p' is inserted, and after a successful finish the
	 * item is appended to the table.
	 */
	private void checkin(ItemTitleRecord itemRec) {
		// The item status is checked with argument 10 before anything is written. A refused item
		// shows the usebulk message and leaves the database untouched.
		if (!CircItemStatusAbility.isAllowToOperate(itemRec.getItem_status(), 10)) {
			Messenger.error(getShell(), message.getString("circulation.checkin"), message.getString("circulation.usebulk"));
			return;
		}
		
		DbParam db = DbConfig.getInstance();
		int result = 0;
		Staff staff = LmSession.getCurrentStaff();
		String branchid = Config.getBranch();
		int itemid = itemRec.getItemid();
		// Takes the current time in milliseconds; the Locale.US calendar does not change the
		// instant. Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff, which is written as a
		// quoted literal into the DATE column.
		Timestamp currenttimestamp = new java.sql.Timestamp(Calendar.getInstance(Locale.US).getTimeInMillis());
		String sql = "";
		String type = "";
		try {
			int rowcount = 0;
			
			// Any selection other than INHOUSE_MODE increments NUM_PHOTO. The one-letter type goes
			// into INLIBUSAGE.TYPE and also into the table row.
			if (modeCombo.getSelectionIndex() == INHOUSE_MODE) {
				sql = "UPDATE " +  Config.getSchema()
				+ ".ITEM SET INTL_USE = INTL_USE+1"
				+" WHERE ITEMID = "+itemid;
				type = "i";
			}
			else {
				sql = "UPDATE " +  Config.getSchema()
				+ ".ITEM SET NUM_PHOTO = NUM_PHOTO+1"
				+" WHERE ITEMID = "+itemid;
				type = "p";
			}
			
			rowcount = db.updateRecord(sql);
			// Checking the update count first means an ITEMID that matches no row stops here,
			// before any usage row is inserted.
			if(rowcount <= 0) { result = -51; }
			else {
				sql = "INSERT INTO "+ Config.getSchema()
				+".INLIBUSAGE (ITEMID, BRANCHID, STAFFID, DATE, TYPE) values "
				+"("+itemid+", '"+branchid+"', "+staff.getStaffId()+", "
				+"'"+currenttimestamp.toString()+"', '"+type+"')";
			
				rowcount = db.updateRecord(sql);
				if(rowcount <= 0) { result = -99; }
				else { result = 1; }
			}
		}
		catch (SQLException e) { e.printStackTrace(); }

		// DatabaseCommit.finish(true, true) must succeed before the item is added to itemList, so
		// the table never lists a use whose finish failed.
		if (result == 1) {
			if(!DatabaseCommit.finish(true, true)) {
				Messenger.error(getShell(), message.getString("circulation.checkin"), CommonMessage.getString("UnexpectedSQLException"));
				status("Check in fail.");
				return;
			}
			InLibUseItemRecord inlibitem = new InLibUseItemRecord();
			inlibitem.set(itemRec);
			inlibitem.setInLibUseType(type);
			
			itemList.add(inlibitem);
			refresh();
			status("Check in complete.");
		}
		else {
			// Every result other than 1, including 0 after a caught SQLException, calls finish
			// with false. A false return from that call adds an error dialog before the status
			// line shows the message for result.
			if(!DatabaseCommit.finish(false, true)) Messenger.error(getShell(), message.getString("circulation.checkin"), CommonMessage.getString("UnexpectedSQLException"));
			status("Check in fail. " + CirculationCodes.getMessage(result));
		}
	}
	
	/**
	 * Called on text changes, table selection, refresh and permission updates. The barcode field
	 * depends on permission 306 alone, while the button also needs non-empty text.
	 */
	protected void updateButton() {
		boolean allowCheckin = LmSession.hasPermission(306);
		barcodeText.setEnabled(allowCheckin);
		checkInButton.setEnabled(allowCheckin && barcodeText.getText().length() > 0);
	}

	public void refresh() {
		// highlight the most recently checked-in item
		table.deselectAll();
		// Resetting the count to 0 before setting the real count throws away the existing virtual
		// rows, so every row is requested again and follows the current order of itemList. With 3
		// items, the count becomes 3 and row 2 is selected and scrolled into view; with none, the
		// table stays empty.
		table.setItemCount(0);

		int itemCount = itemList.size();
	
		if (itemCount > 0) {
			table.setItemCount(itemCount);
			table.select(itemCount-1);
			table.showItem(table.getItem(itemCount-1));
		}

		barcodeText.setFocus();
		updateButton();
	}

	private void status(String status) {
		statusLabel.setText(status);
	}

	/**
	 * Selecting the existing text first means the next scan or keystroke replaces it instead of
	 * appending to it.
	 */
	public boolean setFocus() {
		barcodeText.selectAll();
		return barcodeText.setFocus();
	}

	/**
	 * The staff argument is unused; enablement is recomputed from the current LmSession.
	 */
	public void updatePermission(Staff staff) {
		updateButton();
	}
}
