/*
 * Builds one tab page of an order form for a single location: copy, volume and issue counts, two
 * shelf choices, a date range, a total and a table of fund allocations. The constructor creates
 * the widgets and wires the listeners. It then fills the handling and shelf combos, and setMode
 * either loads the location's saved values or fills defaults, deciding what is editable and
 * visible. Fund rows live in orderLocFundList, which backs a virtual table; adding, editing and
 * deleting rows change that list and then refresh the row count and the fund-use sum. Editing an
 * amount also moves the reserve on the matching FundRecord in the fundList the caller passed in,
 * and callers read the results back through the public getters.
 */
package com.lm.acquisition.order.ui;

import com.ibm.icu.text.SimpleDateFormat;
import com.lm.acquisition.common.AcqCodes;
import com.lm.acquisition.common.ResourceTypeOperator;
import com.lm.acquisition.common.record.AcqOrderLocFundRecord;
import com.lm.acquisition.common.record.AcqOrderLocRecord;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.FundRecord;
import com.lm.acquisition.order.controller.OrderManagementWorkFlow;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.config.LmConfig;
import com.lm.common.dboperator.bean.HandlingRecord;
import com.lm.common.dboperator.bean.ShelfRecord;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class LocFundComposite extends Composite {

	/**
	 * Label texts come from the order bundle for the language and country set in Config, so each
	 * messages.getString key used below must exist in that bundle.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle("com.lm.acquisition.order.message.OrderResourceBundle", new Locale(Config.getLanguage(), Config.getCountry())); 

	private Text txtNumCopy;
	private Text txtNumIssue;
	private Text txtTotal;
	private Text txtFundUse;
	private Table tblFund;
	private Combo cmbPermShelf;
	private Combo cmbTempShelf;
	private Text txtStartDate;
	private Text txtEndDate;
	
	/**
	 * Kept in the same order as the items of both shelf combos, so a list index is also a combo
	 * index for getShelfSelection.
	 */
	private ArrayList<ShelfRecord> shelfList;
	private Text txtNumVolume;
	/**
	 * Chosen in the constructor and read only by setMode: 1 loads saved values read-only, 2 loads
	 * them editable, 3 is editable and loads only when the order already has a record for this
	 * location.
	 */
	private int mode;
	private Button btnStartDate;
	private Button btnEndDate;
	private Button btnAddFund;
	private Button btnDelete;
	/**
	 * Working copy of the fund rows behind the virtual table; TableOperator is given this very
	 * object, so it is only ever changed in place and never reassigned.
	 */
	private ArrayList<AcqOrderLocFundRecord> orderLocFundList = new ArrayList<AcqOrderLocFundRecord>();
	private AcqOrderRecord OrderRecord;
	/**
	 * Looked up by location id from the order and may be null, in which case only mode 3 copes, by
	 * calling setDefualt.
	 */
	private AcqOrderLocRecord OrderLocRecord;
	private String locId;
	private Combo cmbHandling;
	private ArrayList<HandlingRecord> handlingList;
	private ArrayList<FundRecord> fundList;
	/**
	 * Publication type of the order; any value other than 's' hides the issue, shelf and date rows
	 * in setMode.
	 */
	char resType;
	
	private TabFolder tabfolder;
	private Label lblTotal;
	private Label lblNumIssue;
	private Label lblPermshelf;
	private Label lblTempshelf;
	private Label lblStartdate;
	private Label lblEnddate;
	
	/**
	 * Last value worked out by calTotal; the field shown to the user is the formatted copy in
	 * txtTotal.
	 */
	private double newTotal;

	/**
	 * Create the composite.
	 * @param parent
	 * @param Mode 
	 */
	public LocFundComposite(TabFolder parent, String LocId, int Mode, AcqOrderRecord OrderRecord, ArrayList<FundRecord> fundList) {
		// FormLayout is set before any child exists because every child below attaches FormData to
		// this composite or to a sibling.
		super(parent, SWT.NONE);
		setLayout(new FormLayout());
		
		mode = Mode;
		this.OrderRecord = OrderRecord;
		// Order of the calls matters: widgets must exist before registerEvent, and both combos
		// must be filled before setMode, because loadData selects items by their index in
		// handlingList and shelfList.
		this.OrderLocRecord = OrderRecord.getOrderLocByLoc(LocId);
		this.fundList = fundList;
		tabfolder = parent;
		locId = LocId;
		resType = ResourceTypeOperator.getPubType(OrderRecord.getResType());
		createContents();
		
		registerEvent();
		loadHandlingCombo();		
		loadShelfList();
		setMode();
	}

	protected void createContents() {
		
		// Every label's right edge is pinned 100 pixels from the left, so all input fields start
		// in one column 10 pixels past that edge.
		final int labelRightOffset = 100;
		int labelRightGap = 10;
		
		// Add fund and Delete Location sit on the bottom edge; the fund table stretches from under
		// the fund-use row down to just above them.
		btnAddFund = new Button(this, SWT.NONE);
		FormData fd_btnAddFund = new FormData();
		fd_btnAddFund.left = new FormAttachment(0, 5);
		fd_btnAddFund.bottom = new FormAttachment(100, -10);
		btnAddFund.setLayoutData(fd_btnAddFund);
		btnAddFund.setText("Add fund");
		
		btnDelete = new Button(this, SWT.NONE);
		FormData fd_btnDelete = new FormData();
		fd_btnDelete.right = new FormAttachment(100, -5);
		fd_btnDelete.bottom = new FormAttachment(btnAddFund, 0, SWT.BOTTOM);
		btnDelete.setLayoutData(fd_btnDelete);
		btnDelete.setText("Delete Location");
		
		Label lblNumCopy = new Label(this, SWT.NONE);
		FormData fd_lblNumCopy = new FormData();
		fd_lblNumCopy.right = new FormAttachment(0, labelRightOffset);
		fd_lblNumCopy.left = new FormAttachment(0, 5);
		fd_lblNumCopy.top = new FormAttachment(0, 7);
		lblNumCopy.setLayoutData(fd_lblNumCopy);
		lblNumCopy.setText(messages.getString("Label.NumCopy"));
		
		txtNumCopy = new Text(this, SWT.BORDER);
		FormData fd_txtNumCopy = new FormData();
		fd_txtNumCopy.left = new FormAttachment(lblNumCopy, labelRightGap);
		fd_txtNumCopy.right = new FormAttachment(lblNumCopy, 50, SWT.RIGHT);
		fd_txtNumCopy.top = new FormAttachment(0, 5);
		txtNumCopy.setLayoutData(fd_txtNumCopy);
		txtNumCopy.setText("0");
		
		Label lblNumVolume = new Label(this, SWT.NONE);
		FormData fd_lblNumVolume = new FormData();
		fd_lblNumVolume.right = new FormAttachment(0, labelRightOffset);
		fd_lblNumVolume.top = new FormAttachment(txtNumCopy, 7);
		fd_lblNumVolume.left = new FormAttachment(0, 5);
		lblNumVolume.setLayoutData(fd_lblNumVolume);
		lblNumVolume.setText(messages.getString("Label.NumVolume"));
		
		txtNumVolume = new Text(this, SWT.BORDER);
		FormData fd_txtNumVolume = new FormData();
		fd_txtNumVolume.top = new FormAttachment(txtNumCopy, 5);
		fd_txtNumVolume.left = new FormAttachment(lblNumVolume, labelRightGap);
		fd_txtNumVolume.right = new FormAttachment(lblNumVolume, 50, SWT.RIGHT);
		txtNumVolume.setLayoutData(fd_txtNumVolume);
		txtNumVolume.setText("0");
		
		lblNumIssue = new Label(this, SWT.NONE);
		FormData fd_lblNumIssue = new FormData();
		fd_lblNumIssue.top = new FormAttachment(txtNumVolume, 7);
		fd_lblNumIssue.right = new FormAttachment(0, labelRightOffset);
		fd_lblNumIssue.left = new FormAttachment(0, 5);
		lblNumIssue.setLayoutData(fd_lblNumIssue);
		lblNumIssue.setText(messages.getString("Label.NumIssue"));
		
		txtNumIssue = new Text(this, SWT.BORDER);
		FormData fd_txtNumIssue = new FormData();
		fd_txtNumIssue.right = new FormAttachment(lblNumIssue, 50, SWT.RIGHT);
		fd_txtNumIssue.left = new FormAttachment(lblNumIssue, labelRightGap);
		fd_txtNumIssue.top = new FormAttachment(txtNumVolume, 5);
		txtNumIssue.setLayoutData(fd_txtNumIssue);
		txtNumIssue.setText("0");
		
		lblPermshelf = new Label(this, SWT.NONE);
		FormData fd_lblPermshelf = new FormData();
		fd_lblPermshelf.right = new FormAttachment(0, labelRightOffset);
		fd_lblPermshelf.top = new FormAttachment(txtNumIssue, 7);
		fd_lblPermshelf.left = new FormAttachment(0, 5);
		lblPermshelf.setLayoutData(fd_lblPermshelf);
		lblPermshelf.setText(messages.getString("Label.PermShelf"));
		
		cmbPermShelf = new Combo(this, SWT.READ_ONLY);
		FormData fd_cmbPermShelf = new FormData();
		fd_cmbPermShelf.left = new FormAttachment(lblPermshelf, labelRightGap);
		fd_cmbPermShelf.top = new FormAttachment(txtNumIssue, 5);
		cmbPermShelf.setLayoutData(fd_cmbPermShelf);
		cmbPermShelf.setText("Please Select");
		
		lblTempshelf = new Label(this, SWT.NONE);
		FormData fd_lblTempshelf = new FormData();
		fd_lblTempshelf.right = new FormAttachment(0, labelRightOffset);
		fd_lblTempshelf.top = new FormAttachment(cmbPermShelf, 7);
		fd_lblTempshelf.left = new FormAttachment(0, 5);
		lblTempshelf.setLayoutData(fd_lblTempshelf);
		lblTempshelf.setText(messages.getString("Label.TempShelf"));
		
		cmbTempShelf = new Combo(this, SWT.READ_ONLY);
		FormData fd_cmbTempShelf = new FormData();
		fd_cmbTempShelf.left = new FormAttachment(lblTempshelf, labelRightGap);
		fd_cmbTempShelf.top = new FormAttachment(cmbPermShelf, 5);
		cmbTempShelf.setLayoutData(fd_cmbTempShelf);

		lblStartdate = new Label(this, SWT.NONE);
		FormData fd_lblStartdate = new FormData();
		fd_lblStartdate.left = new FormAttachment(0, 5);
		fd_lblStartdate.right = new FormAttachment(0, labelRightOffset);
		fd_lblStartdate.top = new FormAttachment(cmbTempShelf, 7);
		lblStartdate.setLayoutData(fd_lblStartdate);
		lblStartdate.setText(messages.getString("Label.StartDate"));
		
		txtStartDate = new Text(this, SWT.BORDER);
		// The date fields are never typed into; they change only through the calendar buttons,
		// which setInputEnable turns on or off instead.
		txtStartDate.setEnabled(false);
		FormData fd_txtStartDate = new FormData();
		fd_txtStartDate.right = new FormAttachment(lblStartdate, 100, SWT.RIGHT);
		fd_txtStartDate.left = new FormAttachment(lblStartdate, labelRightGap);
		fd_txtStartDate.top = new FormAttachment(cmbTempShelf, 5);
		cmbTempShelf.setText("Please Select");
		txtStartDate.setLayoutData(fd_txtStartDate);
		
		btnStartDate = new Button(this, SWT.NONE);
		FormData fd_btnStartDate = new FormData();
		fd_btnStartDate.top = new FormAttachment(cmbTempShelf, 5);
		fd_btnStartDate.left = new FormAttachment(txtStartDate, 5);
		btnStartDate.setLayoutData(fd_btnStartDate);
		btnStartDate.setText("...");
		
		lblEnddate = new Label(this, SWT.NONE);
		FormData fd_lblEnddate = new FormData();
		fd_lblEnddate.right = new FormAttachment(0, labelRightOffset);
		fd_lblEnddate.top = new FormAttachment(txtStartDate, 7);
		fd_lblEnddate.left = new FormAttachment(0, 5);
		lblEnddate.setLayoutData(fd_lblEnddate);
		lblEnddate.setText(messages.getString("Label.EndDate"));
		
		txtEndDate = new Text(this, SWT.BORDER);
		txtEndDate.setEnabled(false);
		FormData fd_txtEndDate = new FormData();
		fd_txtEndDate.right = new FormAttachment(lblEnddate, 100, SWT.RIGHT);
		fd_txtEndDate.left = new FormAttachment(lblEnddate, labelRightGap);
		fd_txtEndDate.top = new FormAttachment(txtStartDate, 5);
		txtEndDate.setLayoutData(fd_txtEndDate);
		
		btnEndDate = new Button(this, SWT.NONE);
		FormData fd_btnEndDate = new FormData();
		fd_btnEndDate.top = new FormAttachment(txtStartDate, 5);
		fd_btnEndDate.left = new FormAttachment(txtEndDate, 5);
		btnEndDate.setLayoutData(fd_btnEndDate);
		btnEndDate.setText("...");
		
		lblTotal = new Label(this, SWT.NONE);
		FormData fd_lblTotal = new FormData();
		fd_lblTotal.right = new FormAttachment(0, labelRightOffset);
		fd_lblTotal.top = new FormAttachment(txtEndDate, 7);
		fd_lblTotal.left = new FormAttachment(0, 5);
		lblTotal.setLayoutData(fd_lblTotal);
		lblTotal.setText(messages.getString("Label.Total"));
		
		// Total and fund use are display-only: calTotal and updateFundUse write them, and getTotal
		// hands back the formatted text.
		txtTotal = new Text(this, SWT.BORDER | SWT.RIGHT);
		txtTotal.setEnabled(false);
		txtTotal.setText("0");
		FormData fd_txtTotal = new FormData();
		fd_txtTotal.right = new FormAttachment(lblTotal, 100, SWT.RIGHT);
		fd_txtTotal.left = new FormAttachment(lblTotal, labelRightGap);
		// Aligned to the label's top with a 2 pixel lift; the rows below chain off txtTotal, so
		// moving lblTotal in setMode moves them all.
		fd_txtTotal.top = new FormAttachment(lblTotal, -2, SWT.TOP);
		txtTotal.setLayoutData(fd_txtTotal);
		
		Label lblTotalTHB = new Label(this, SWT.NONE);
		FormData fd_lblTotalTHB = new FormData();
		fd_lblTotalTHB.top = new FormAttachment(lblTotal, 0, SWT.TOP);
		fd_lblTotalTHB.left = new FormAttachment(txtTotal, 5);
		lblTotalTHB.setLayoutData(fd_lblTotalTHB);
		lblTotalTHB.setText("THB");
		
		Label lblFundUse = new Label(this, SWT.NONE);
		FormData fd_lblFundUse = new FormData();
		fd_lblFundUse.right = new FormAttachment(0, labelRightOffset);
		fd_lblFundUse.top = new FormAttachment(txtTotal, 7);
		fd_lblFundUse.left = new FormAttachment(0, 5);
		lblFundUse.setLayoutData(fd_lblFundUse);
		lblFundUse.setText(messages.getString("Label.FundUse"));
		
		txtFundUse = new Text(this, SWT.BORDER | SWT.RIGHT);
		txtFundUse.setEnabled(false);
		txtFundUse.setText("0");
		FormData fd_txtFundUse = new FormData();
		fd_txtFundUse.right = new FormAttachment(lblFundUse, 100, SWT.RIGHT);
		fd_txtFundUse.left = new FormAttachment(lblFundUse, labelRightGap);
		fd_txtFundUse.top = new FormAttachment(txtTotal, 5);
		txtFundUse.setLayoutData(fd_txtFundUse);
		
		Label lblFundUseTHB = new Label(this, SWT.NONE);
		lblFundUseTHB.setText("THB");
		FormData fd_lblFundUseTHB = new FormData();
		fd_lblFundUseTHB.top = new FormAttachment(txtTotal, 7);
		fd_lblFundUseTHB.left = new FormAttachment(txtFundUse, 5);
		lblFundUseTHB.setLayoutData(fd_lblFundUseTHB);
		
		Label lblHandling = new Label(this, SWT.NONE);
		FormData fd_lblHandling = new FormData();
		fd_lblHandling.top = new FormAttachment(txtFundUse, 7);
		fd_lblHandling.left = new FormAttachment(0, 5);
		fd_lblHandling.right = new FormAttachment(0, labelRightOffset);
		lblHandling.setLayoutData(fd_lblHandling);
		lblHandling.setText(messages.getString("Label.Handling"));
		
		cmbHandling = new Combo(this, SWT.READ_ONLY);
		FormData fd_cmbHandling = new FormData();
		fd_cmbHandling.top = new FormAttachment(txtFundUse, 5);
		fd_cmbHandling.left = new FormAttachment(lblHandling, labelRightGap);
		cmbHandling.setLayoutData(fd_cmbHandling);
		// The handling row is created hidden; setInputEnable may still enable the combo, but it
		// stays invisible, and loadData still selects a value in it.
		lblHandling.setEnabled(false);
		lblHandling.setVisible(false);
		cmbHandling.setEnabled(false);
		cmbHandling.setVisible(false);
		// VIRTUAL means rows are not stored in the table; their text is supplied on demand from
		// orderLocFundList once updateTable sets the item count.
		tblFund = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_tblFund = new FormData();
		fd_tblFund.top = new FormAttachment(lblFundUseTHB, 5);
		fd_tblFund.bottom = new FormAttachment(btnAddFund, -5);
		fd_tblFund.left = new FormAttachment(0, 5);
		fd_tblFund.right = new FormAttachment(100, -5);
		tblFund.setLayoutData(fd_tblFund);
		tblFund.setHeaderVisible(true);
		tblFund.setLinesVisible(true);
		
		TableColumn tblclmnFundcode = new TableColumn(tblFund, SWT.NONE);
		tblclmnFundcode.setWidth(220);
		tblclmnFundcode.setText(messages.getString("Table.Fund"));
		
		TableColumn tblclmnAmountthb = new TableColumn(tblFund, SWT.NONE);
		tblclmnAmountthb.setWidth(101);
		tblclmnAmountthb.setAlignment(SWT.RIGHT);
		tblclmnAmountthb.setText(messages.getString("Table.AmountTHB"));
		
		Menu menu = new Menu(tblFund);
		tblFund.setMenu(menu);
		
		final MenuItem menuDelete = new MenuItem(menu, SWT.NONE);
		menuDelete.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				askForDeleteFundUse();
			}

		});
		// The Delete Selected Fund item goes through the same confirm-and-remove path as setting
		// an amount to zero in the editor.
		menuDelete.setText("&Delete Selected Fund");
		
		menu.addMenuListener(new MenuListener() {
			
			@Override
			public void menuShown(MenuEvent event) {
				// The delete item is enabled only when a row is selected, which
				// askForDeleteFundUse relies on, since it removes the row at the selection index.
				int index = tblFund.getSelectionIndex();
				boolean enabled = (index != -1);
				menuDelete.setEnabled(enabled);
			}
			
			@Override
			public void menuHidden(MenuEvent event) {
			}
		});
		// Binds the virtual table's data requests to orderLocFundList, so rows follow that list
		// after each updateTable.
		TableOperator.addListenerSetData(tblFund, orderLocFundList);
		ConfigGui.setControlProperties(getShell());
	}

	private void setDefualt() {
		// Fills a location that has no saved record: today in both date fields, one copy, and a
		// total equal to the order's net price for a single copy.
		SimpleDateFormat spdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		Date date = new Date();
		String todayDate = spdf.format(date);
		
		txtNumCopy.setText("1");
		txtNumIssue.setText("0");
		txtStartDate.setText(String.valueOf(todayDate));
		txtEndDate.setText(String.valueOf(todayDate));
		txtTotal.setText(StringOperator.toDecimalString(OrderRecord.getTHB_Net(), true));
		txtFundUse.setText("0");
		
		// Index 0 is the first shelf and the first handling entry loaded, not a blank choice.
		cmbPermShelf.select(0);
		cmbTempShelf.select(0);
		cmbHandling.select(0);
	}
	
	/**
	 * Opens the calendar dialog and returns the picked date with "/" between its parts; the button
	 * handlers treat an empty string as no date picked.
	 */
	private String getCalendar() {
		LmCalendar cal = new LmCalendar(getShell());
		cal.setUseLibClose(false);
		cal.setTimeEnable(false);
		cal.setLockPast(true);
		cal.setType(2);
		cal.setDate_separator("/");
		String selectedDate = cal.open();
		return selectedDate;
	}
	
	private void loadShelfList()
	{
		// Each shelf name is added to both combos and also used as the data key for its shelf id,
		// so getPermShelf and getTempShelf can map the shown text back to an id. A name that
		// occurs twice keeps the id of the later shelf.
		shelfList = OrderManagementWorkFlow.loadShelf();
		for (int i = 0; i < shelfList.size(); i++) 
		{
			cmbTempShelf.add(shelfList.get(i).getTh_name());
			cmbPermShelf.add(shelfList.get(i).getTh_name());
			cmbTempShelf.setData(shelfList.get(i).getTh_name(), shelfList.get(i).getShelfid());
			cmbPermShelf.setData(shelfList.get(i).getTh_name(), shelfList.get(i).getShelfid());
		}
	}
	
	/**
	 * Maps a shelf id to the combo index by a linear scan; an unknown id gives 0, so the first
	 * shelf is shown instead of an empty choice.
	 */
	private int getShelfSelection(int shelfId)
	{
		for (int i = 0; i < shelfList.size(); i++) {
			if(shelfList.get(i).getShelfid() == shelfId)
			{
				return i;
			}
		}
		
		return 0;
	}
	
	/**
	 * Same scan for handling codes, with 0 for an unknown code. Only entries up to the first empty
	 * message were added to the combo, so a match past that point points at an index the combo
	 * does not have.
	 */
	private int getHandlingSelection(int handlingCode)
	{
		for (int i = 0; i < handlingList.size(); i++) {
			if(handlingList.get(i).getHandlingcode() == handlingCode)
			{
				return i;
			}
		}
		
		return 0;
	}
	
	private void setMode()
	{
		
		// Modes 1 and 2 call loadData without a null check, so they need OrderLocRecord to exist;
		// any mode other than 1, 2 or 3 loads nothing and leaves the widgets as created.
		if(mode == 2)
		{
			setInputEnable(true);		
			loadData();
		}
		else if(mode == 3)
		{
			setInputEnable(true);
			if(OrderLocRecord != null)
			{
				loadData();
			}
			else {
				setDefualt();
			}
		}
		else if (mode == 1)
		{
			setInputEnable(false);
			loadData();
		}
		// Hiding alone would leave a gap, so the total label is re-attached 7 pixels under the
		// volume field and everything chained below it moves up.
		if(resType != 's')
		{
			FormData fd_lblTotal = (FormData)lblTotal.getLayoutData();
			fd_lblTotal.top = new FormAttachment(txtNumVolume,7, SWT.BOTTOM);
			lblNumIssue.setVisible(false);
			txtNumIssue.setVisible(false);
			lblPermshelf.setVisible(false);
			cmbPermShelf.setVisible(false);
			lblTempshelf.setVisible(false);
			cmbTempShelf.setVisible(false);
			lblStartdate.setVisible(false);
			txtStartDate.setVisible(false);
			btnStartDate.setVisible(false);
			lblEnddate.setVisible(false);
			txtEndDate.setVisible(false);
			btnEndDate.setVisible(false);
		}
	}
	
	/**
	 * Turns editing on or off as a group; the total, fund-use and date texts stay disabled either
	 * way, since they are written by code or by the calendar buttons.
	 */
	private void setInputEnable(boolean setting)
	{
		txtNumCopy.setEnabled(setting);
		txtNumVolume.setEnabled(setting);
		txtNumIssue.setEnabled(setting);
		cmbPermShelf.setEnabled(setting);
		cmbTempShelf.setEnabled(setting);
		btnStartDate.setEnabled(setting);
		btnEndDate.setEnabled(setting);
		tblFund.setEnabled(setting);
		btnAddFund.setEnabled(setting);
		btnDelete.setEnabled(setting);
		cmbHandling.setEnabled(setting);
	}
	
	private void loadData()
	{
		// Dates are shown as day/month/year with US symbols, the same layout getStartDate and
		// getEndDate take apart by fixed character positions.
		SimpleDateFormat spdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		
		String StartDate = spdf.format(OrderLocRecord.getStart_Date());
		String EndDate = spdf.format(OrderLocRecord.getEnd_Date());
		
		txtNumCopy.setText(String.valueOf(OrderLocRecord.getNum_Copy()));
		txtNumVolume.setText(String.valueOf(OrderLocRecord.getNum_Volume()));
		txtNumIssue.setText(String.valueOf(OrderLocRecord.getNum_Issue()));
		cmbPermShelf.select(getShelfSelection(OrderLocRecord.getPerm_Shelf()));
		cmbTempShelf.select(getShelfSelection(OrderLocRecord.getTemp_Shelf()));
		cmbHandling.select(getHandlingSelection(OrderLocRecord.getHandlingCode()));
		txtStartDate.setText(StartDate);
		txtEndDate.setText(EndDate);
		// Each saved fund row is copied into a new record, so edits in this tab change only the
		// working list and never the records held by OrderLocRecord. The list is not cleared
		// first, which is fine as loadData runs only once, from setMode in the constructor.
		for(int i=0;i<OrderLocRecord.countOrderLocFund();i++)
		{
			AcqOrderLocFundRecord orderLocFund = new AcqOrderLocFundRecord();
			orderLocFund.setOrderLocId(OrderLocRecord.getOrderLocFund(i).getOrderLocId());
			orderLocFund.setFundId(OrderLocRecord.getOrderLocFund(i).getFundId());
			orderLocFund.setAmount(OrderLocRecord.getOrderLocFund(i).getAmount());
			orderLocFundList.add(orderLocFund);
		}
		// Row count first, then the total from the copy count, then the fund-use sum from the rows
		// just copied.
		updateTable();
		calTotal();
		updateFundUse();
	}
	
	private void updateTable()
	{
		// Setting the count to zero first throws away every cached virtual row, so each row is
		// asked for again after an edit or a removal, not only the new ones.
		tblFund.setItemCount(0);
		tblFund.setItemCount(orderLocFundList.size());
	}
	
	private void updateFundUse()
	{
		// Sums the raw amounts of all rows; an empty list shows 0. For rows of 1200 and 800.5 the
		// field shows the formatted 2000.5.
		double total = 0;
		for (int i = 0; i < orderLocFundList.size(); i++) {
			total += orderLocFundList.get(i).getAmount();
		}
		txtFundUse.setText(StringOperator.toDecimalString(total, true));
	}
	
	/**
	 * Merges a newly chosen fund into an existing row with the same fund id by adding the amounts,
	 * and returns true so the caller skips the add. Picking fund 7 for 500 when fund 7 already
	 * holds 300 leaves one row of 800.
	 */
	private boolean checkDuplicate(AcqOrderLocFundRecord orderLocFund)
	{
		for(int i=0;i<orderLocFundList.size();i++)
		{
			if((orderLocFund.getFundId() == orderLocFundList.get(i).getFundId()))
			{
				orderLocFundList.get(i).setAmount(orderLocFundList.get(i).getAmount() + orderLocFund.getAmount());
				return true;
			}
		}
		return false;
	}
	
	private void calTotal()
	{
		// The copy count is parsed as a double and multiplied by the order's net price: 3 copies
		// at 250.5 give 751.5. Non-numeric text throws here, which is why the focus handler resets
		// bad input to "1" before calling this.
		newTotal = Double.parseDouble(txtNumCopy.getText()) * OrderRecord.getTHB_Net();
		txtTotal.setText(StringOperator.toDecimalString(newTotal, true));
	}
	
	/**
	 * The three count getters turn unparsable text into 1 rather than throwing, so an empty volume
	 * or issue field reads as 1.
	 */
	public int getNumCopy()
	{
		try
		{
			int result = Integer.parseInt(txtNumCopy.getText());
			return result;
		}
		catch (Exception e) {
			return 1;
		}
	}
	
	public int getNumVolume()
	{
		try
		{
			int result = Integer.parseInt(txtNumVolume.getText());
			return result;
		}
		catch (Exception e) {
			return 1;
		}
	}
	
	public int getNumIssue()
	{
		try
		{
			int result = Integer.parseInt(txtNumIssue.getText());
			return result;
		}
		catch (Exception e) {
			return 1;
		}
	}
	
	public int getPermShelf()
	{
		// Returns -1 with no selection; otherwise the shelf id stored under the shown name by
		// loadShelfList.
		if(cmbPermShelf.getSelectionIndex() != -1)
		{
			return Integer.parseInt(cmbPermShelf.getData(cmbPermShelf.getText()).toString());
		}
		return -1;
		
	}
	
	public int getTempShelf()
	{
		if(cmbTempShelf.getSelectionIndex() != -1)
		{
			return Integer.parseInt(cmbTempShelf.getData(cmbTempShelf.getText()).toString());
		}
		return -1;
	}
	
	public Date getStartDate() {
		try
		{
			// Rebuilds the day/month/year text as year-month-day: SWT's getText(start, end)
			// includes the end index, so 6 to 9 is the four-digit year, 3 to 4 the month and 0 to
			// 1 the day.
			String newDate = txtStartDate.getText(6, 9) + "-" + txtStartDate.getText(3, 4) + "-" + txtStartDate.getText(0, 1);
			Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(newDate);
			return date;
		}
		catch(ParseException e)
		{
			// A text that does not parse gives the current date and time instead of an error.
			e.printStackTrace();
			Date date = new Date();
			return date;
		}
	}
	
	public Date getEndDate() {
		try
		{
			String newDate = txtEndDate.getText(6, 9) + "-" + txtEndDate.getText(3, 4) + "-" + txtEndDate.getText(0, 1);
			Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(newDate);
			return date;
		}
		catch(ParseException e)
		{
			e.printStackTrace();
			Date date = new Date();
			return date;
		}
	}
	
	public String getTotal()
	{
		return txtTotal.getText();
	}
	
	public ArrayList<AcqOrderLocFundRecord> getOrderLocFund()
	{
		// Hands out the live working list, not a copy, so a caller that changes it also changes
		// what the table shows.
		return orderLocFundList;
	}
	
	public int getHandlingCode()
	{
		// Reads the handling code stored under the shown message text by loadHandlingCombo.
		return Integer.parseInt(cmbHandling.getData(cmbHandling.getText()).toString());
	}
	
	public int countFund()
	{
		return orderLocFundList.size();
	}
	
	public AcqOrderLocFundRecord getOrderLocFundRecord(int index)
	{
		return orderLocFundList.get(index);
	}
	
	private void registerEvent()
	{
		btnAddFund.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AcqOrderLocFundRecord orderLocFund = new AcqOrderLocFundRecord();
				// The dialog is offered the cost of all copies, copy count times net price, as the
				// amount to allocate; a returned fund id of -1 adds nothing.
				FundChoose fundChoose = new FundChoose(getShell(), fundList);
				orderLocFund = fundChoose.open(getNumCopy() * OrderRecord.getTHB_Net());
				if(orderLocFund.getFundId() != -1)
				{
					// A fund already in the list gets the new amount added to its row instead of a
					// second row.
					if(!checkDuplicate(orderLocFund))
					{
						orderLocFundList.add(orderLocFund);
					}
					updateTable();
					updateFundUse();
				}
			}

		});
		
		txtNumCopy.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try
				{
					// Parsing as an int only checks the input: a fraction or letters reset the
					// count to "1" and the total is worked out again either way.
					Integer.parseInt(txtNumCopy.getText());
					calTotal();
				}
				catch(Exception e1)
				{
					txtNumCopy.setText("1");
					calTotal();
				}
			}

		});
		
		//	Initiate Editor instance
		final TableEditor fundEditor = new TableEditor(tblFund);
		// Each row selection throws away the previous cell editor and lays a fresh Text over the
		// amount column of the clicked row.
		tblFund.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				final int EDITABLECOLUMN = 1;	
				Control oldEditor = fundEditor.getEditor();
				if (oldEditor != null)
					oldEditor.dispose();
				TableItem item = (TableItem) e.item;
				if (item == null)
					return;
				final Text newEditor = new Text(tblFund, SWT.NONE);                             
				newEditor.setText(item.getText(EDITABLECOLUMN));
				newEditor.addModifyListener(new ModifyListener()
				{
					@Override
					public void modifyText(ModifyEvent event)
					{
						// Runs on every keystroke, so the check and the reserve change below are
						// repeated for each intermediate value typed.
						Text text = (Text)fundEditor.getEditor();                                  
						
						AcqOrderLocFundRecord orderlocFundSelected = orderLocFundList.get(tblFund.getSelectionIndex());
						try
						{
							// Config entry 19 is parsed as the extra amount allowed above a fund's
							// amount, and entry 20 as an integer percentage of that amount that
							// the free balance is compared against.
							double exceedFund = Double.parseDouble(LmConfig.getValue(19));
							double lowerBoundReserve = Integer.parseInt(LmConfig.getValue(20));
							// The typed value is rounded through the decimal formatter and parsed
							// back; empty or non-numeric text throws here and lands in the catch,
							// which restores the cell to the stored amount.
							double newAmount = Double.parseDouble(StringOperator.toDecimalString(Double.parseDouble(text.getText()), false));
							fundEditor.getItem().setText(EDITABLECOLUMN, text.getText());
							
							int fundId = orderlocFundSelected.getFundId();
							double oldAmount = Double.parseDouble(StringOperator.toDecimalString(orderlocFundSelected.getAmount(), false));

							// Find the matching fund
							for(int i=0;i<fundList.size();i++){
								FundRecord fundRecord = fundList.get(i);

								// If Found
								if(fundRecord.getFundId() == fundId){
									
									double amount = fundRecord.getAmount();									
									fundRecord.setReserve(fundRecord.getReserve());
									double reserve = fundRecord.getReserve(); 
									// The free balance counts only the change in this row: with
									// remain 8000, reserve 2000, old 1000 and new 1500 it is 8000
									// - (2000 + 1500 - 1000) = 5500.
									Double freebalance = Double.parseDouble(StringOperator.toDecimalString((fundRecord.getRemain() - ( reserve + newAmount - oldAmount)), false));
									Double lowerBoundValue = (amount * lowerBoundReserve) / 100;
									System.out.println("Freebalance = " + freebalance + ", LowerBound = "+ lowerBoundValue);
									
									// Rejects when the new reserve would pass the fund amount plus
									// the allowance: amount 10000 with an allowance of 500 accepts
									// a reserve of up to 10500. Trimming the last character fires
									// this listener again with the shorter text, so the check runs
									// once more.
									if(fundRecord.getReserve() + newAmount - oldAmount > fundRecord.getAmount() + exceedFund)
									{
										Messenger.error(tabfolder.getShell(), messages.getString("Error.OverFund").replaceFirst("$", StringOperator.toDecimalString(exceedFund, true)));
										text.setText(text.getText().substring(0, text.getText().length()-1));
									}
									else
									{
										// Below the lower bound is only a warning: with a 10
										// percent bound on an amount of 10000 the limit is 1000,
										// and the edit still goes through.
										if(freebalance < lowerBoundValue)		
											Messenger.warn(tabfolder.getShell(), messages.getString("Warn.LowerBoundFund").replaceFirst("$", LmConfig.getValue(20)));
										// Moves the reserve on the shared FundRecord by the
										// difference between new and old amounts, so every tab
										// that shares fundList sees the funds already committed
										// here.
										fundRecord.setReserve(Double.parseDouble(StringOperator.toDecimalString(fundRecord.getReserve() + newAmount - oldAmount, false)));
										orderlocFundSelected.setAmount(newAmount);
										updateFundUse();
										
										// If change amount to zero
										if(newAmount == 0){
											askForDeleteFundUse();
										}
									}
									return;
								}
							}
						}
						catch(Exception e) 
						{
							// Any failure, including a lower-bound setting that is not an integer,
							// puts the stored amount back in the cell, so the row shows what is
							// actually kept.
							fundEditor.getItem().setText(EDITABLECOLUMN, String.valueOf(orderLocFundList.get(tblFund.getSelectionIndex()).getAmount()));
							updateFundUse();
						}
					}
				});
				newEditor.selectAll();
				newEditor.setFocus();
				fundEditor.setEditor(newEditor, item, EDITABLECOLUMN);           
			}
		});
		
		btnDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int ask =
						Messenger.ask(getShell(), 
								messages.getString("Ask.DeleteLocation")
								.replace("$", locId));
				if(ask == SWT.YES)
				{
					// Finds the tab whose control is this composite, the parent of the pressed
					// button, then disposes both the tab and the composite. Nothing happens if no
					// tab holds it.
					TabItem[] items=tabfolder.getItems();
					for(int i=0; i< items.length; i++)
					{
						if(items[i].getControl().equals(((Button)e.widget).getParent()))
						{
							items[i].dispose();
							((Button)e.widget).getParent().dispose();
							return;
						}
					}
				}
			}

		});
		
		btnStartDate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String selectedDate = getCalendar();
				// Both date buttons keep the old text when the calendar comes back empty.
				if(!selectedDate.equals(""))
					txtStartDate.setText(selectedDate);
			}

		});
		
		btnEndDate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String selectedDate = getCalendar();
				if(!selectedDate.equals(""))
					txtEndDate.setText(selectedDate);
			}

		});
	}

	/**
	 * Removes the row at the current selection, so a row must be selected before this is called;
	 * the menu item is enabled only then, and the editor path runs on a selected row. Removing a
	 * row does not change any fund's reserve.
	 */
	private void askForDeleteFundUse() {
		int ans = Messenger.ask(getShell(), messages.getString("Ask.DeleteFund"));
		if (ans == SWT.YES){
			orderLocFundList.remove(tblFund.getSelectionIndex());
			updateTable();
			updateFundUse();
		}
	}
	
	private void loadHandlingCombo() {
		// Init
		handlingList = AcqCodes.getHandlingList();
				
		// Load 
		for(int i = 0; i < handlingList.size() && !handlingList.get(i).getTh_msg().equals(""); i++)
		{
			cmbHandling.add(handlingList.get(i).getTh_msg());
			cmbHandling.setData(handlingList.get(i).getTh_msg(), handlingList.get(i).getHandlingcode());
		}
		
		// Preselects the first handling entry so getHandlingCode always has shown text to look up.
		cmbHandling.select(0);
	}
}
