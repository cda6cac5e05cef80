/*
 * Shows a modal dialog in which an order's receiving locations are viewed, added, edited or
 * removed as tabs, each tab holding shelf, date, copy and fund data, and then writes them to the
 * database and charges the funds. open builds the widgets, makes one LocFundComposite tab per
 * existing order location, fills the combo with the locations not yet used, applies the mode and
 * runs the event loop until the shell closes. Save rebuilds location records from the tabs and
 * checks each location's fund total against its price. It then either inserts everything, when the
 * order has no locations, or diffs new against old into queued create, update and delete
 * operations. The net change per fund is collected in changedFund and passed to
 * FundOperator.reserveFund, and result tells the caller whether anything was saved.
 */
package com.lm.acquisition.order.ui;

import com.lm.acquisition.common.FundOperator;
import com.lm.acquisition.common.OrderOperator;
import com.lm.acquisition.common.ResourceTypeOperator;
import com.lm.acquisition.common.record.AcqOrderLocFundRecord;
import com.lm.acquisition.common.record.AcqOrderLocRecord;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.FundRecord;
import com.lm.acquisition.common.record.OrderLocFundRecord;
import com.lm.acquisition.common.record.OrderLocRecord;
import com.lm.acquisition.order.controller.OrderManagementWorkFlow;
import com.lm.common.config.Config;
import com.lm.common.config.ConfigGui;
import com.lm.common.db.DbConfig;
import com.lm.common.dboperator.bean.LocationRecord;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.Messenger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class EditReceiveLocationFund extends Dialog {
	/**
	 * Messages are looked up for the language and country from Config; only the over-fund warning
	 * uses this bundle.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.acquisition.order.message.OrderResourceBundle", new Locale(
					Config.getLanguage(), Config.getCountry()));
	/**
	 * Set to 1 after a successful save and to -1 by Cancel; it stays 0 if the shell is closed any
	 * other way.
	 */
	protected int result;
	protected Shell shlLocation;

	private AcqOrderRecord OrderRecord;

	private Composite composite;
	private TabFolder TabFolder;
	/**
	 * Kept parallel to locFundList: entry i of each belongs to the same tab, because both are
	 * appended together in addLocation and removed together in its dispose listener.
	 */
	private ArrayList<TabItem> newTabItemList = new ArrayList<TabItem>();
	private ArrayList<LocFundComposite> locFundList = new ArrayList<LocFundComposite>();
	private Combo cmbLocation;
	private Button btnSave;
	public static final int MODE_VIEW = 1;
	public static final int MODE_EDIT = 2;
	public static final int MODE_MANUAL = 3;
	private int Mode;
	private Button btnAddLocation;
	private String Year;
	/**
	 * Location records rebuilt from the tabs on every Save; after a successful save they replace
	 * the order's own location list.
	 */
	private ArrayList<AcqOrderLocRecord> NewOrderLocList = new ArrayList<AcqOrderLocRecord>();
	/**
	 * One entry per fund id touched by the old or new locations, holding the net amount to reserve
	 * (positive) or release (negative) for that fund.
	 */
	private ArrayList<FundRecord> changedFund = new ArrayList<FundRecord>();
	/**
	 * Queued location and location-fund database operations, each record flagged create, update or
	 * delete by the diffing methods and executed by processPrepareList.
	 */
	private ArrayList<AcqOrderLocRecord> prepareOrderLocList = new ArrayList<AcqOrderLocRecord>();
	private ArrayList<AcqOrderLocFundRecord> prepareLocFundList = new ArrayList<AcqOrderLocFundRecord>();
	/**
	 * Reservable funds for the given year, fetched once here and handed to every LocFundComposite.
	 */
	private ArrayList<FundRecord> fundList;
	public EditReceiveLocationFund(Shell parent, AcqOrderRecord orderRecord,
			int mode,String year) {
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE);
		setText("Receive Location & Fund");
		OrderRecord = orderRecord;
		Mode = mode;
		Year = year;
		fundList = FundOperator.getReservableFund(Year);
	}

	/**
	 * createContents must run first, since the loaders and setMode use the widgets it creates; the
	 * loop then blocks until the shell is disposed, so the caller gets result only after the
	 * dialog closes.
	 */
	public int open() {
		createContents();
		loadLocFundComposite();
		loadLocation();
		setMode();
		shlLocation.open();
		shlLocation.layout();
		Display display = getParent().getDisplay();
		while (!shlLocation.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	protected void createContents() {

		shlLocation = new Shell(getParent(), getStyle());
		// Orders whose publication type maps to 's' get a taller shell.
		char resType = ResourceTypeOperator.getPubType(OrderRecord.getResType());
		if (resType != 's') {
			shlLocation.setSize(365, 485);
		} else {
			shlLocation.setSize(365, 630);
		}
		shlLocation.setText("Location & Fund");
		shlLocation.setLayout(new FormLayout());

		composite = new Composite(shlLocation, SWT.NONE);
		composite.setLayout(new FormLayout());
		FormData fd_composite = new FormData();
		fd_composite.top = new FormAttachment(0, 0);
		fd_composite.left = new FormAttachment(0, 0);
		fd_composite.bottom = new FormAttachment(100, 0);
		fd_composite.right = new FormAttachment(100, 0);
		composite.setLayoutData(fd_composite);

		btnAddLocation = new Button(composite, SWT.NONE);
		btnAddLocation.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The combo's keyed data maps each item text to its bare location id; loadLocation
				// sets it for every location before any item is removed, so the lookup still works
				// for items put back by the dispose listener.
				if (cmbLocation.getSelectionIndex() != -1) {
					addLocation(cmbLocation.getData(cmbLocation.getText())
							.toString(),MODE_MANUAL);
					cmbLocation.remove(cmbLocation.getSelectionIndex());
					cmbLocation.select(0);
				}
			}
		});
		btnAddLocation.setText("Add Location");
		FormData fd_btnAddLocation = new FormData();
		fd_btnAddLocation.top = new FormAttachment(0, 5);
		fd_btnAddLocation.right = new FormAttachment(100, -5);
		btnAddLocation.setLayoutData(fd_btnAddLocation);

		Button btnClose = new Button(composite, SWT.NONE);
		FormData fd_btnClose = new FormData();
		fd_btnClose.bottom = new FormAttachment(100, -10);
		fd_btnClose.right = new FormAttachment(btnAddLocation, 0, SWT.RIGHT);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = -1;
				shlLocation.close();
			}
		});
		btnClose.setText("Cancel");

		TabFolder = new TabFolder(composite, SWT.NONE);
		FormData fd_tabFolder = new FormData();
		fd_tabFolder.right = new FormAttachment(btnAddLocation, 0, SWT.RIGHT);
		fd_tabFolder.bottom = new FormAttachment(btnClose, -6);
		fd_tabFolder.top = new FormAttachment(0, 40);
		fd_tabFolder.left = new FormAttachment(0, 5);
		TabFolder.setLayoutData(fd_tabFolder);

		cmbLocation = new Combo(composite, SWT.READ_ONLY);
		fd_btnAddLocation.left = new FormAttachment(0, 244);
		FormData fd_cmbLocation = new FormData();
		fd_cmbLocation.right = new FormAttachment(btnAddLocation, -6);
		fd_cmbLocation.left = new FormAttachment(0, 5);
		fd_cmbLocation.top = new FormAttachment(0, 7);
		cmbLocation.setLayoutData(fd_cmbLocation);
		cmbLocation.setText("Location");

		btnSave = new Button(composite, SWT.NONE);
		btnSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Record i is built from tab i, so NewOrderLocList follows the current tab order.
				for (int i = 0; i < locFundList.size(); i++) {
					AcqOrderLocRecord orderLocRecord = new AcqOrderLocRecord();
					setDataToRecord(orderLocRecord, i);
					NewOrderLocList.add(orderLocRecord);
				}
				// The old list must be seeded before compareList runs, because compareList removes
				// entries from the order's location list; both seed calls must also precede
				// setChangedFund, which ignores fund ids missing from changedFund.
				setChangedFundDefault(OrderRecord.getOrderLocList());
				setChangedFundDefault(NewOrderLocList);
				if(checkFundUse()){
					// With no saved locations there is nothing to diff: every location is inserted
					// and every fund amount counts in full as a new reservation.
					if (OrderRecord.countOrderLoc() == 0) {
						for (int i = 0; i < NewOrderLocList.size(); i++) {
							AcqOrderLocRecord orderLocRecord = NewOrderLocList.get(i);
							int orderLocId = OrderOperator.insertOrderLoc(orderLocRecord);
							// An insert failure returns -1; the transaction is rolled back and the
							// dialog stays open.
							if (orderLocId == -1) {
								NewOrderLocList.clear();
								rollback();
								return;
							}
							orderLocRecord.setOrderLocId(orderLocId);
						}
						setManualChangedFund(NewOrderLocList);						
						reserveFund();
					} else {
						compareList();
						if (processPrepareList() == -1) {
							rollback();
							return;
						}
						clearPrepareList();						
						reserveFund();
						OrderOperator.insertOrderHist(OrderRecord.getOrderId(),
								OrderOperator.ORDER_ACTION_EDIT_LOCFUND);
					}					
					// Reached only after the database writes succeed; the order then takes the new
					// location list, recomputes its total copies and is stored.
					OrderRecord.resetOrderLoc(NewOrderLocList);
					OrderRecord.calTotalCopy();
					OrderOperator.updateOrder(OrderRecord);
					fundList.clear();
					result = 1;
					shlLocation.close();
				}else{
					NewOrderLocList.clear();
				}

			}

			private void rollback() {
				DbConfig.getInstance().rollback();
				Messenger.error(shlLocation, "An error occur while saving.");
			}
		});
		FormData fd_btnSave = new FormData();
		fd_btnSave.top = new FormAttachment(btnClose, 0, SWT.TOP);
		fd_btnSave.right = new FormAttachment(btnClose, -6);
		btnSave.setLayoutData(fd_btnSave);
		btnSave.setText("Save");

		ConfigGui.setControlProperties(shlLocation);
	}

	private void loadLocFundComposite() {
		// Existing locations open in the dialog's own mode, while locations added later through
		// the button use MODE_MANUAL.
		if (OrderRecord.countOrderLoc() != 0) {
			for (int i = 0; i < OrderRecord.countOrderLoc(); i++) {				
				addLocation(OrderRecord.getOrderLoc(i).getReceive_Loc(),Mode);
			}
		}
	}

	private void addLocation(final String locid, int compositeMode) {
		final TabItem tabItem = new TabItem(TabFolder, SWT.NONE);
		tabItem.setText(locid);
		final LocFundComposite cmpLocFund = new LocFundComposite(TabFolder,
				locid, compositeMode, OrderRecord,fundList);
		// When the tab is closed, put its location back into the combo at its original position
		cmpLocFund.addDisposeListener(new DisposeListener() {
			// The master location list is loaded when the listener is created, and its order
			// defines where a returned location belongs in the combo.
			ArrayList<LocationRecord> locList = OrderManagementWorkFlow
					.loadLocation();

			@Override
			public void widgetDisposed(DisposeEvent event) {
				String[] comboItems = cmbLocation.getItems();
				ArrayList<String> comboLocid = new ArrayList<String>();
				for (int i = 0; i < comboItems.length; i++) {
					// The location id is taken as the first six characters of each combo item, so
					// this relies on ids of that length followed by " - name".
					comboLocid.add(comboItems[i].substring(0, 6));
				}
				// The index becomes the number of combo entries that precede this location in
				// master order. Example: master A,B,C,D with combo A,D; disposing C counts A (0),
				// skips B, reaches C (1), so C is inserted at index 1, giving A,C,D.
				int properIndex = -1;
				LocationRecord currentLoc = new LocationRecord();
				for (int i = 0; i < locList.size(); i++) {
					currentLoc = locList.get(i);
					if (comboLocid.contains(currentLoc.getLocId())) {
						properIndex++;
					} else if(currentLoc.getLocId().equals(locid)){
						properIndex++;
						break;
					}
				}
				if(currentLoc != null){
					cmbLocation.add(currentLoc.getLocId() + " - "
							+ currentLoc.getTh_Name(), properIndex);
				}
				// Keeps the two parallel lists aligned, so setDataToRecord never reads a closed
				// tab.
				newTabItemList.remove(tabItem);
				locFundList.remove(cmpLocFund);
			}
		});
		tabItem.setControl(cmpLocFund);
		// GTK gives a tab added to the open dialog its page size only after this event, so the
		// composite (sized from the page, still 1x1 here) takes the page's size then.
		shlLocation.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!cmpLocFund.isDisposed()) cmpLocFund.setBounds(TabFolder.getClientArea());
			}
		});
		newTabItemList.add(tabItem);
		locFundList.add(cmpLocFund);
	}

	/**
	 * Every location is added first so that combo indices and locList indices match; the
	 * already-used ones are then removed from both at the same index, keeping them aligned for
	 * later matches.
	 */
	private void loadLocation() {
		ArrayList<LocationRecord> locList = OrderManagementWorkFlow.loadLocation();
		for (int i = 0; i < locList.size(); i++) {			
			String item = locList.get(i).getLocId() + " - "
					+ locList.get(i).getTh_Name();
			cmbLocation.add(item);
			cmbLocation.setData(item, locList.get(i).getLocId());
		}
		if (OrderRecord.countOrderLoc() != 0) {
			for (int i = 0; i < OrderRecord.countOrderLoc(); i++) {
				// Walking backward and stopping at the first match removes a single entry per
				// order location.
				for (int j = locList.size() - 1; j >= 0; j--) {
					if (OrderRecord.getOrderLoc(i).getReceive_Loc()
							.equals(locList.get(j).getLocId())) {
						cmbLocation.remove(j);
						locList.remove(j);
						break;
					}
				}
			}
		}
	}

	private void setMode() {
		// Any mode other than these three leaves the controls enabled and the title as set in
		// createContents.
		if ((Mode == MODE_EDIT) || Mode == MODE_MANUAL) {
			cmbLocation.setEnabled(true);
			btnAddLocation.setEnabled(true);
			btnSave.setEnabled(true);
			if (OrderRecord.countOrderLoc() == 0) {
				shlLocation.setText("Add Location & Fund");
			} else {
				shlLocation.setText("Edit Location & Fund");
			}
		} else if (Mode == MODE_VIEW) {
			shlLocation.setText("View Location & Fund");
			cmbLocation.setEnabled(false);
			btnAddLocation.setEnabled(false);
			btnSave.setEnabled(false);
		}
	}

	/**
	 * The order-location id is set to -1 until the database assigns one; the receive location
	 * comes from the tab text, which addLocation sets to the location id.
	 */
	private void setDataToRecord(AcqOrderLocRecord orderLocRecord, int index) {
		orderLocRecord.setOrderLocId(-1);
		orderLocRecord.setOrderId(OrderRecord.getOrderId());
		orderLocRecord.setReceive_Loc(newTabItemList.get(index).getText());
		orderLocRecord.setPerm_Shelf(locFundList.get(index).getPermShelf());
		orderLocRecord.setTemp_Shelf(locFundList.get(index).getTempShelf());
		orderLocRecord.setStart_Date(locFundList.get(index).getStartDate());
		orderLocRecord.setEnd_Date(locFundList.get(index).getEndDate());
		orderLocRecord.setNum_Issue(locFundList.get(index).getNumIssue());
		orderLocRecord.setNum_Copy(locFundList.get(index).getNumCopy());
		orderLocRecord.setNum_Volume(locFundList.get(index).getNumVolume());
		orderLocRecord.setHandlingCode(locFundList.get(index).getHandlingCode());

		for (int i = 0; i < locFundList.get(index).countFund(); i++) {
			orderLocRecord.addOrderLocFund(locFundList.get(index)
					.getOrderLocFundRecord(i));
		}
	}

	/**
	 * Matched locations are removed from the order's list as they are found. Once that list is
	 * empty, every later new location takes the first branch as a create. Example: old A,B and new
	 * A,C: A matches and is compared, old becomes [B]; C reaches the last old entry unmatched and
	 * is queued as a create. B is left over and queued as a delete with its fund amounts negated.
	 * The return value is never used.
	 */
	private boolean compareList() {

		for (int i = 0; i < NewOrderLocList.size(); i++) {
			AcqOrderLocRecord newOrderLoc = NewOrderLocList.get(i);
			if (OrderRecord.countOrderLoc() == 0) {
				prepareOrderLocList.add(newOrderLoc);
				prepareOrderLocList.get(prepareOrderLocList.size() - 1)
						.setLocChanged(true, OrderLocRecord.LOC_CREATE);
				for (int k = 0; k < NewOrderLocList.get(i)
						.countOrderLocFund(); k++) {
					setChangedFund(newOrderLoc.getOrderLocFund(k).getFundId(),
							newOrderLoc.getOrderLocFund(k).getAmount());
				}

			}
			for (int j = 0; j < OrderRecord.countOrderLoc(); j++) {
				AcqOrderLocRecord oldOrderLoc = OrderRecord.getOrderLoc(j);
				if (newOrderLoc.getReceive_Loc().equals(
						oldOrderLoc.getReceive_Loc())) {
					compareDetail(newOrderLoc, oldOrderLoc);
					OrderRecord.removeOrderLoc(j);
					break;
				} else if (j + 1 == OrderRecord.countOrderLoc()) {
					prepareOrderLocList.add(newOrderLoc);
					prepareOrderLocList.get(prepareOrderLocList.size() - 1)
							.setLocChanged(true, OrderLocRecord.LOC_CREATE);
					for (int k = 0; k < NewOrderLocList.get(i)
							.countOrderLocFund(); k++) {
						setChangedFund(
								newOrderLoc.getOrderLocFund(k).getFundId(),
								newOrderLoc.getOrderLocFund(k).getAmount());
					}
				}
			}
		}
		if (OrderRecord.countOrderLoc() != 0) {
			for (int i = 0; i < OrderRecord.countOrderLoc(); i++) {
				AcqOrderLocRecord oldOrderLoc = OrderRecord.getOrderLoc(i);
				prepareOrderLocList.add(oldOrderLoc);
				prepareOrderLocList.get(prepareOrderLocList.size() - 1)
						.setLocChanged(true, OrderLocRecord.LOC_DELETE);
				for (int j = 0; j < oldOrderLoc.countOrderLocFund(); j++) {
					setChangedFund(oldOrderLoc.getOrderLocFund(j).getFundId(),
							oldOrderLoc.getOrderLocFund(j).getAmount() * (-1));
				}
			}
			// The leftover old records are now held only by the queue; the order's list is emptied
			// and later replaced by NewOrderLocList.
			OrderRecord.getOrderLocList().clear();
			return false;
		}
		return false;
	}

	private void compareDetail(AcqOrderLocRecord newLocRecord,
			AcqOrderLocRecord oldLocRecord) {

		// The else-if chain makes sure that a location with several changed fields is queued for
		// update only once.
		if (newLocRecord.getNum_Copy() != oldLocRecord.getNum_Copy()) {
			setUpdateLoc(newLocRecord, oldLocRecord);
		} else if (newLocRecord.getNum_Issue() != oldLocRecord.getNum_Issue()) {
			setUpdateLoc(newLocRecord, oldLocRecord);
		} else if (newLocRecord.getNum_Volume() != oldLocRecord.getNum_Volume()) {
			setUpdateLoc(newLocRecord, oldLocRecord);
		} else if (newLocRecord.getPerm_Shelf() != oldLocRecord.getPerm_Shelf()) {
			setUpdateLoc(newLocRecord, oldLocRecord);
		} else if (newLocRecord.getTemp_Shelf() != oldLocRecord.getTemp_Shelf()) {
			setUpdateLoc(newLocRecord, oldLocRecord);
		} else if (!newLocRecord.getStart_Date().equals(
				oldLocRecord.getStart_Date())) {
			setUpdateLoc(newLocRecord, oldLocRecord);
		} else if (!newLocRecord.getEnd_Date().equals(oldLocRecord.getEnd_Date())) {
			setUpdateLoc(newLocRecord, oldLocRecord);
		} else if (!String.valueOf(newLocRecord.getHandlingCode()).equals(
				String.valueOf(oldLocRecord.getHandlingCode()))) {
			setUpdateLoc(newLocRecord, oldLocRecord);
		}
		
		// This uses the same match-and-remove scheme as compareList, but keyed by fund id.
		// Example: old fund 5 at 100 and new fund 5 at 150 queue an update and add +50 to fund 5;
		// a fund present only in the new record queues a create for its full amount.
		for (int i = 0; i < newLocRecord.countOrderLocFund(); i++) {
			AcqOrderLocFundRecord newLocFund = newLocRecord
					.getOrderLocFund(i);
			if (oldLocRecord.countOrderLocFund()==0) {
				// New fund rows attach to the existing order-location id, since the location row
				// itself already exists.
				newLocFund.setOrderLocId(oldLocRecord.getOrderLocId());
				prepareLocFundList.add(newLocFund);
				prepareLocFundList.get(prepareLocFundList.size() - 1)
						.setFundChanged(true, OrderLocFundRecord.FUND_CREATE);
				setChangedFund(newLocFund.getFundId(),
						newLocFund.getAmount());
			}
			for (int j = 0; j < oldLocRecord.countOrderLocFund(); j++) {
				AcqOrderLocFundRecord oldLocFund = oldLocRecord
						.getOrderLocFund(j);
				if (newLocFund.getFundId() == oldLocFund
						.getFundId()) {
					if (newLocFund.getAmount() != oldLocFund.getAmount()) {
						newLocFund.setOrderLocId(oldLocFund.getOrderLocId());
						prepareLocFundList.add(newLocFund);
						prepareLocFundList.get(prepareLocFundList.size() - 1)
								.setFundChanged(true,
										OrderLocFundRecord.FUND_UPDATE);
						double diffAmount = newLocFund.getAmount()
								- oldLocFund.getAmount();
						setChangedFund(newLocFund.getFundId(), diffAmount);
					}
					oldLocRecord.removeOrderLocFund(j);
					break;
				} else if (j + 1 == oldLocRecord.countOrderLocFund()) {
					newLocFund.setOrderLocId(oldLocRecord.getOrderLocId());
					prepareLocFundList.add(newLocFund);
					prepareLocFundList.get(prepareLocFundList.size() - 1)
							.setFundChanged(true,
									OrderLocFundRecord.FUND_CREATE);
					setChangedFund(newLocFund.getFundId(),
							newLocFund.getAmount());
				}
			}
		}
		// Old funds that were not matched are no longer used by this location; they are queued as
		// deletes and their amounts are released.
		if (oldLocRecord.countOrderLocFund() != 0) {
			for (int i = 0; i < oldLocRecord.countOrderLocFund(); i++) {
				AcqOrderLocFundRecord oldLocFund = oldLocRecord
						.getOrderLocFund(i);
				prepareLocFundList.add(oldLocFund);
				prepareLocFundList.get(prepareLocFundList.size() - 1)
						.setFundChanged(true, OrderLocFundRecord.FUND_DELETE);
				setChangedFund(oldLocFund.getFundId(),
						oldLocFund.getAmount() * (-1));
			}
			oldLocRecord.getFundList().clear();
			return;
		}
	}

	private void setUpdateLoc(AcqOrderLocRecord newLocRecord,
			AcqOrderLocRecord oldLocRecord) {
		// Copying the stored id makes the update target the existing row rather than a new one.
		newLocRecord.setOrderLocId(oldLocRecord.getOrderLocId());
		prepareOrderLocList.add(newLocRecord);
		prepareOrderLocList.get(prepareOrderLocList.size() - 1)
				.setLocChanged(true, OrderLocRecord.LOC_UPDATE);
	}

	/**
	 * Location operations run before fund operations, and the first failure returns -1 with the
	 * rest unprocessed; the caller then rolls back.
	 */
	private int processPrepareList() {


		for (int i = 0; i < prepareOrderLocList.size(); i++) {
			AcqOrderLocRecord prepareLocRecord = prepareOrderLocList.get(i);
			if (prepareLocRecord.getLocChanged(OrderLocRecord.LOC_CREATE)) {
				int OrderLocID = OrderOperator
						.insertOrderLoc(prepareLocRecord);
				if (OrderLocID == -1) {
					return -1;
				}
				// The new id is also written into the NewOrderLocList entry with the same receive
				// location, so the records kept on the order carry their database ids.
				prepareLocRecord.setOrderLocId(OrderLocID);
				for (int j = 0; j < NewOrderLocList.size(); j++) {
					if (NewOrderLocList.get(j).getReceive_Loc()
							.equals(prepareLocRecord.getReceive_Loc())) {
						NewOrderLocList.get(j).setOrderLocId(OrderLocID);
						System.out.println(NewOrderLocList.get(j).getOrderLocId());
					}
				}
			} else if (prepareLocRecord
					.getLocChanged(OrderLocRecord.LOC_UPDATE)) {
				if (OrderOperator.updateOrderLoc(prepareLocRecord) == -1) {
					return -1;
				}
			} else if (prepareLocRecord
					.getLocChanged(OrderLocRecord.LOC_DELETE)) {
				if (OrderOperator.deleteOrderLoc(prepareLocRecord
						.getOrderLocId()) == -1) {
					return -1;
				}
			}
		}
		for (int i = 0; i < prepareLocFundList.size(); i++) {
			AcqOrderLocFundRecord prepareLocFund = prepareLocFundList.get(i);
			if (prepareLocFund.getFundChanged(OrderLocFundRecord.FUND_CREATE)) {
				if (OrderOperator.insertOrderFund(prepareLocFund,
						prepareLocFund.getOrderLocId()) == -1) {
					return -1;
				}
			} else if (prepareLocFund
					.getFundChanged(OrderLocFundRecord.FUND_UPDATE)) {
				if (OrderOperator.updateOrderFund(prepareLocFund) == -1) {
					return -1;
				}
			} else if (prepareLocFund
					.getFundChanged(OrderLocFundRecord.FUND_DELETE)) {
				if (OrderOperator.deleteOrderFund(prepareLocFund) == -1) {
					return -1;
				}
			}
		}
		return 1;
	}
	/**
	 * Adds a zero-amount entry for each distinct fund id not already present. The first id goes
	 * into an empty list and then matches itself at k=0; later ids are appended only after the
	 * scan reaches the last entry without a match.
	 */
	private void setChangedFundDefault(ArrayList<AcqOrderLocRecord> orderlocList){
		for (int i = 0; i < orderlocList.size(); i++) {
			for (int j = 0; j < orderlocList.get(i).countOrderLocFund(); j++) {
				FundRecord fundRecord = new FundRecord();fundRecord.setFundId(orderlocList.get(i).getOrderLocFund(j).getFundId());fundRecord.setAmount(0.0);
				if(changedFund.size() ==0){
					changedFund.add(fundRecord);
				}
				for (int k = 0; k < changedFund.size(); k++) {
					if(changedFund.get(k).getFundId() == fundRecord.getFundId()){
						break;
					}else if((k+1) == changedFund.size()){
						changedFund.add(fundRecord);
					}
				}
			}
		}
	}
	/**
	 * Adds the amount to the running total of the matching fund id, so several changes to one fund
	 * net out; an id not seeded beforehand is ignored.
	 */
	private void setChangedFund(int fundId, double Amount) {
		for (int i = 0; i < changedFund.size(); i++) {
			if (fundId == changedFund.get(i).getFundId()) {
				double oldAmount = changedFund.get(i).getAmount();
				System.out.println(fundId+","+(oldAmount+Amount));
				changedFund.get(i).setAmount(oldAmount + Amount);
				break;
			} 
		}
	}
	private void setManualChangedFund(ArrayList<AcqOrderLocRecord> orderlocList){
		for (int i = 0; i < orderlocList.size(); i++) {
			for (int j = 0; j < orderlocList.get(i).countOrderLocFund(); j++) {
				setChangedFund(orderlocList.get(i).getOrderLocFund(j).getFundId(), orderlocList.get(i).getOrderLocFund(j).getAmount());
			}
		}
	}
	/**
	 * Funds whose changes netted to zero are skipped. Each other total is rounded through
	 * StringOperator before reserving, for example +50 for a raised amount or -30 for a removed
	 * fund.
	 */
	private void reserveFund() {
		for (int i = 0; i < changedFund.size(); i++) {
			if(changedFund.get(i).getAmount()!= 0.0){
				System.out.println(changedFund.get(i).getAmount());
				FundOperator.reserveFund(changedFund.get(i).getFundId(),
						Double.parseDouble(StringOperator.toDecimalString(changedFund
								.get(i).getAmount(),false)));
			}
		}
	}
	/**
	 * For each location the allowed total is THB_Net times its copy count, and both sides are
	 * rounded the same way before comparing. Example: 250.5 × 2 copies gives 501.00, and funds of
	 * 300 + 201.5 = 501.5 exceed it, so a warning naming the location replaces "$" and Save stops;
	 * an equal total passes.
	 */
	private boolean checkFundUse(){
		double THB_NET = OrderRecord.getTHB_Net();
		double TotalPrice = 0.0;
		for (int i = 0; i < NewOrderLocList.size(); i++) {
			TotalPrice = Double.parseDouble(StringOperator.toDecimalString(THB_NET * NewOrderLocList.get(i).getNum_Copy(),false));
			double FundUse = 0.0;
			for (int j = 0; j < NewOrderLocList.get(i).countOrderLocFund(); j++) {
				FundUse += NewOrderLocList.get(i).getOrderLocFund(j).getAmount();
			}
			FundUse = Double.parseDouble(StringOperator.toDecimalString(FundUse,false));
			if(FundUse > TotalPrice){
				Messenger.warn(shlLocation, messages.getString("Warn.OverFund").replace("$", NewOrderLocList.get(i).getReceive_Loc()));
				return false;
			}
		}
		return true;
	}
	/**
	 * Resets the change flags on the queued records after they are written, so objects that stay
	 * in NewOrderLocList are not treated as changed again on a later save.
	 */
	private void clearPrepareList() {
		for (int i = 0; i < prepareOrderLocList.size(); i++) {
			prepareOrderLocList.get(i).clearLocChange();
		}
		for (int i = 0; i < prepareLocFundList.size(); i++) {
			prepareLocFundList.get(i).clearFundChaged();
		}
	}
}
