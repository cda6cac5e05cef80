/*
 * Lists the pending orders of one purchase order, turns them into received items, and shows the
 * items created for whichever order is chosen. loadOrder must run first: it fills orderList and
 * gives each listed order an empty entry in receivedItems. The Receive button runs receiveOrder,
 * which confirms a total and then sends each order to receiveMonograph or receiveSerials.
 * receiveMonograph creates items per location, commits them, records them in receivedItems and
 * places patron reservations. Both tables are virtual and read their rows from orderList and
 * receiveDisplay, so a row index equals a list index.
 */
package com.lm.acquisition.order.ui;

import com.lm.acquisition.common.OrderOperator;
import com.lm.acquisition.common.ResourceTypeOperator;
import com.lm.acquisition.common.record.AcqOrderLocRecord;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.acquisition.common.record.PatronRequestRecord;
import com.lm.acquisition.common.record.ReceiveInfo;
import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.circulation.common.impl.PatronSession;
import com.lm.circulation.reservation.common.ReserveAction;
import com.lm.circulation.reservation.common.ReserveRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.lmoperator.view.TableOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.recordeditor.lite.RELiteOperator;
import com.lm.serials.checkin.ui.CreateCheckInRecordDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ReceiveOrderComposite extends Composite {
	private ArrayList<AcqOrderRecord> orderList;
	/**
	 * Items created in this session, per order. loadOrder gives every listed order a key, so get
	 * returns a list for any order in orderList.
	 */
	private Map<AcqOrderRecord, ArrayList<ReceiveInfo>> receivedItems;
	/**
	 * Rows of receiveTable: a copy of one order's received list, replaced by showReceived.
	 */
	private ArrayList<ReceiveInfo> receiveDisplay;
	private Table orderTable;
	private Table receiveTable;
	/**
	 * Purchase order last passed to loadOrder; its exchange rate is used when items are created.
	 */
	private AcqPORecord poRecord;
	private Button btnReceive;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public ReceiveOrderComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		
		orderList = new ArrayList<AcqOrderRecord>();
		receivedItems = new HashMap<AcqOrderRecord, ArrayList<ReceiveInfo>>();
		receiveDisplay = new ArrayList<ReceiveInfo>();
		
		btnReceive = new Button(this, SWT.FLAT);
		btnReceive.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ReceiveOrderComposite.this.receiveOrder();
			}
		});
		FormData fd_btnReceive = new FormData();
		fd_btnReceive.top = new FormAttachment(0, 5);
		fd_btnReceive.bottom = new FormAttachment(0, 29);
		fd_btnReceive.left = new FormAttachment(100, -85);
		fd_btnReceive.right = new FormAttachment(100, -5);
		btnReceive.setLayoutData(fd_btnReceive);
		btnReceive.setText("&Receive");
		
		orderTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		orderTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (orderTable.getSelectionCount() > 0) {
					// The row index maps straight into orderList because the table's rows are read
					// from that list.
					showReceived(orderList.get(orderTable.getSelectionIndex()));
				}
			}
		});
		orderTable.setHeaderVisible(true);
		orderTable.setLinesVisible(true);
		FormData fd_orderTable = new FormData();
		fd_orderTable.top = new FormAttachment(btnReceive, 5, SWT.BOTTOM);
		fd_orderTable.bottom = new FormAttachment(100, -5);
		fd_orderTable.left = new FormAttachment(0, 5);
		fd_orderTable.right = new FormAttachment(100, -110);
		orderTable.setLayoutData(fd_orderTable);
		
		TableColumn tblclmnOrderID = new TableColumn(orderTable, SWT.NONE);
		tblclmnOrderID.setWidth(80);
		tblclmnOrderID.setText("Order ID");
		
		TableColumn tblclmnTitleAuthor = new TableColumn(orderTable, SWT.NONE);
		tblclmnTitleAuthor.setWidth(200);
		tblclmnTitleAuthor.setText("Title / Author (Bibid)");
		
		TableColumn tblclmnIsbnIssn = new TableColumn(orderTable, SWT.NONE);
		tblclmnIsbnIssn.setWidth(100);
		tblclmnIsbnIssn.setText("ISBN / ISSN");
		
		TableColumn tblclmnResType = new TableColumn(orderTable, SWT.NONE);
		tblclmnResType.setWidth(150);
		tblclmnResType.setText("Resource Type");
		
		TableColumn tblclmnNetPrice = new TableColumn(orderTable, SWT.NONE);
		tblclmnNetPrice.setWidth(100);
		tblclmnNetPrice.setAlignment(SWT.RIGHT);
		tblclmnNetPrice.setText("Net Price");
		
		TableColumn tblclmnCopy = new TableColumn(orderTable, SWT.NONE);
		tblclmnCopy.setWidth(100);
		tblclmnCopy.setAlignment(SWT.RIGHT);
		tblclmnCopy.setText("#Copy");
		
		TableColumn tblclmnOrdertype = new TableColumn(orderTable, SWT.NONE);
		// Zero width keeps this column out of view.
		tblclmnOrdertype.setWidth(0);
		tblclmnOrdertype.setText("Order Type");
		
		receiveTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		receiveTable.setHeaderVisible(true);
		receiveTable.setLinesVisible(true);
		FormData fd_receiveTable = new FormData();
		fd_receiveTable.top = new FormAttachment(btnReceive, 5, SWT.BOTTOM);
		fd_receiveTable.bottom = new FormAttachment(100, -5);
		fd_receiveTable.left = new FormAttachment(orderTable, 5, SWT.RIGHT);
		fd_receiveTable.right = new FormAttachment(100, -5);
		receiveTable.setLayoutData(fd_receiveTable);
		
		TableColumn tcItemid = new TableColumn(receiveTable, SWT.NONE);
		tcItemid.setWidth(100);
		tcItemid.setText("ItemId");
		
		Menu menu = new Menu(receiveTable);
		receiveTable.setMenu(menu);
		
		final MenuItem menuEditItem = new MenuItem(menu, SWT.NONE);
		menuEditItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nothing to edit when no row is selected.
				if (receiveTable.getSelectionIndex() == -1) return;
				int itemid = receiveDisplay.get(receiveTable.getSelectionIndex()).getId();
				RELiteOperator op = new RELiteOperator(getShell());
				RecordIdList recIdList = new RecordIdList();
				// The editor is given the ids of every displayed row, not just the selected item.
				for (int i=0; i<receiveDisplay.size(); i++) {
					recIdList.addRecordId(receiveDisplay.get(i).getId());
				}
				op.editRecord('i', itemid, recIdList);
			}
		});
		menuEditItem.setText("Edit &Item");
		
		menu.addMenuListener(new MenuListener() {
			public void menuHidden(MenuEvent e) {
			}
			public void menuShown(MenuEvent e) {
				// Edit Item is enabled only while a row is selected; this is checked each time the
				// menu appears.
				menuEditItem.setEnabled(receiveTable.getSelectionCount() > 0);
			}
		});

		// Rows of both virtual tables are filled from these lists, so each change to a list must
		// be followed by setItemCount.
		TableOperator.addListenerSetData(orderTable, orderList);
		TableOperator.addListenerSetData(receiveTable, receiveDisplay);
	}

	/**
	 * The empty override lifts SWT's restriction on subclassing Composite.
	 */
	@Override
	protected void checkSubclass() {
	}

	/**
	 * Returns -1, leaving the lists as they were, when OrderOperator.receiveNonMonograph returns
	 * false for the PO id; otherwise returns 1.
	 */
	public int loadOrder(AcqPORecord poRecord) {
		this.poRecord = poRecord;
		orderTable.deselectAll();
		if (!OrderOperator.receiveNonMonograph(poRecord.getPOId())) return -1;

		orderList.clear();
		for (int i=0; i<poRecord.getOrderList().size(); i++) {
			AcqOrderRecord order = poRecord.getOrderList().get(i);
			// Only orders with status 'p' whose resource type does not map to pub type 'd' are
			// listed.
			if (order.getStatus()=='p'&&
					ResourceTypeOperator.getPubType(order.getResType())!='d') {
				orderList.add(order);
			}
		}
		// Setting the count to 0 first drops the old rows, so the virtual table asks for every row
		// again.
		orderTable.setItemCount(0);
		orderTable.setItemCount(orderList.size());
		
		// Received lists restart empty on each load. The receive table is emptied, but
		// receiveDisplay keeps its old entries until showReceived runs.
		receivedItems.clear();
		for (int i=0; i<orderList.size(); i++) {
			receivedItems.put(orderList.get(i), new ArrayList<ReceiveInfo>());
		}
		receiveTable.setItemCount(0);
		return 1;
	}

	private void receiveOrder() {
		// The total in the confirmation sums volumes times copies over all locations, counting 0
		// volumes as 1. Example: locations with (0 volumes, 3 copies) and (2 volumes, 3 copies)
		// give 3 + 6 = 9.
		int numTotal = 0;
		for (int i=0; i<orderList.size(); i++) {
			AcqOrderRecord order = orderList.get(i);
			for (int j=0; j<order.getOrderLocList().size(); j++) {
				AcqOrderLocRecord loc = order.getOrderLoc(j);
				int vol = loc.getNum_Volume();
				if (vol==0) vol = 1;
				numTotal += vol*loc.getNum_Copy();
			}
		}
		if (Messenger.ask(getShell(), 
				"This process will create "+
				numTotal+" item(s) from "+
				orderList.size()+" order(s). Do you want to continue?")==SWT.YES) {
			// Dispatch goes by pub type: 'm' goes to receiveMonograph, 's' to receiveSerials, and
			// any other type is only logged. Orders whose calTotalPiece is 0 or less are skipped.
			for (int i=0; i<orderList.size(); i++) {
				AcqOrderRecord order = orderList.get(i);
				char pubType = ResourceTypeOperator.getPubType(order.getResType());
				int receiveNumPiece = order.calTotalPiece();
				if (receiveNumPiece <= 0) {
				} else if (pubType == 'm') {
					receiveMonograph(order, receiveNumPiece);
				} else if (pubType == 's') {
					receiveSerials(order);
				} else {
					Logger.getLogger(ReceiveOrderComposite.this.getClass()).debug("Receive otherType, update status to finish");
				}
			}
			// Disabled only after a confirmed run; answering no to the prompt leaves it enabled.
			btnReceive.setEnabled(false);
		}
		
	}

	/**
	 * numItems is the order's total piece count, and it is stored on the order before any items
	 * are created.
	 */
	private void receiveMonograph(AcqOrderRecord order, int numItems) {
		order.setNumPiece(numItems);
		ArrayList<LMRecord> items = new ArrayList<LMRecord>();
		
		// Title for the prompts: the bib record's TITLE when that record loads, else the request's
		// title, else empty.
		String title = "";
		LMRecord record = LMRecordFactory.createLMRecord('b');
		record.setRecordId(order.getBibId());
		if (RecordOperator.loadRecord(record)!=-1) {
			title = record.getVarNonMARCField().getValue("TITLE");
		} else if (order.getRequest()!=null) {
			title = order.getRequest().getTitle();
		}

		for (int i=0; i<order.getOrderLocList().size(); i++) {
			AcqOrderLocRecord orderLoc = order.getOrderLoc(i);
			// Each location with copies gets one start-volume prompt. Its answer is passed on to
			// OrderOperator.receiveMonograph; the answer is -1 if the prompt closed without Enter.
			if (orderLoc.getNum_Copy() > 0) {
				ReceiveDialog dlg = new ReceiveDialog(getShell(), title, orderLoc);
				int startVol = dlg.open();
				ArrayList<LMRecord> receivingItems = 
					OrderOperator.receiveMonograph(order, orderLoc, poRecord.getExchangeRate(), startVol);
				items.addAll(receivingItems);
			}
		}
		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				LMRecord item = items.get(i);
				String addedInfo = "";
				// The label is c plus the copy number, then v plus the volume when one is set.
				// Example: COPY_NUM 2 and VOLUME 3 give "c2 v3".
				String volString = item.getVarNonMARCField().getValue("VOLUME");
				addedInfo = "c"+item.getFixedField().getValue("COPY_NUM");
				if (volString != null && volString.length() > 0)
					addedInfo += " v" + volString;
				receivedItems.get(order).add(new ReceiveInfo('i', items.get(i).getRecordId(), addedInfo));
			}
			// One commit covers all items of this order. On an SQLException the items are rolled
			// back and removed from the received list.
			try {
				DbConfig.getInstance().commit();
				Logger.getLogger(this.getClass()).debug("Receive order commit : " + receivedItems);
			} catch (SQLException e) {
				DbConfig.getInstance().rollback();
				Logger.getLogger(this.getClass()).debug("Receive order rollback : " + order, e);
				ArrayList<ReceiveInfo> orderReceived = receivedItems.get(order);
				// Only the last items.size() entries are removed, which are the ones this call
				// appended, so items from an earlier run stay listed.
				orderReceived.subList(orderReceived.size() - items.size(), orderReceived.size()).clear();
				Messenger.error(getShell(), "Cannot receive this order, please try again later.");
				return;
			}
			
			// Reserve the received title for patrons who requested it
			PatronSession.startSession();
			ReserveAction rAction = new ReserveAction(PatronSession.getSession(), getShell());
			// The loop runs only when the order has a request. Patrons with id -1, or without
			// reservation 'y', are skipped.
			for (int i=0; order.getRequest()!=null && i<order.getRequest().getPatronList().size(); i++) {
				PatronRequestRecord ptnRequest = order.getRequest().getPatronRequest(i);
				if (ptnRequest.getPtnId()!=-1 && ptnRequest.getReservation()=='y') {
					if (PatronSession.LoadPatron(ptnRequest.getPtnId()) == false) {
						Logger.getLogger(this.getClass()).info("Cannot load patron "+ptnRequest.getPtnId()+" for reserve ORDER");
						// A patron that cannot be loaded is skipped; the remaining patrons of
						// this order are still reserved.
						continue;
					}
					ReserveRecord returnedRecord = new ReserveRecord();
					returnedRecord.setLevel('b');
					returnedRecord.setBibid(order.getBibId());
					returnedRecord.setPtnid(ptnRequest.getPtnId());
					returnedRecord.setPatron(PatronSession.getSession().getPatronRecord().getTitle()+" "+
							PatronSession.getSession().getPatronRecord().getFname()+" "+
							PatronSession.getSession().getPatronRecord().getLname());
					// Each reservation commits on its own, so a failed one undoes neither the
					// received items nor other patrons' reservations. When addReserveQ returns
					// false, the pending changes are rolled back.
					if (rAction.addReserveQ(returnedRecord, Config.getLocation())) {
						try {
							DbConfig.getInstance().commit();
							Logger.getLogger(this.getClass()).debug("Add reserve " +
									"for patronrequest ptnid = "+ ptnRequest.getPtnId() + 
									", Bibid = "+order.getBibId());
						} catch (SQLException e) {
							Logger.getLogger(this.getClass()).error("Cannot reserve " +
									"for patronrequest ptnid = "+ ptnRequest.getPtnId()+ 
									", Bibid = "+order.getBibId(), e);
						}
					} else {
						DbConfig.getInstance().rollback();
						Logger.getLogger(this.getClass()).error("Cannot reserve " +
								"for patronrequest ptnid = "+ ptnRequest.getPtnId() + 
								", Bibid = "+order.getBibId());
					}
				}
			}
			// Refreshes the right-hand table with this order's items, even if a different row is
			// selected in orderTable.
			showReceived(order);
		} else {
			// Reached when no location produced items, including when no location has copies.
			Messenger.error(getShell(), "Cannot receive this order, please try again later.");
		}
	}

	private void showReceived(AcqOrderRecord order) {
		// Replaces the shown rows with a copy of the order's received list; the order must be a
		// key of receivedItems.
		receiveDisplay.clear();
		receiveDisplay.addAll(receivedItems.get(order));
		receiveTable.setItemCount(0);
		receiveTable.setItemCount(receiveDisplay.size());
	}

	private void receiveSerials(AcqOrderRecord order) {
		// The check-in dialog is opened for the order's bib id, and the number it returns is
		// reported to the user.
		CreateCheckInRecordDialog checkin = new CreateCheckInRecordDialog(getShell(), SWT.NONE); 
		int check = checkin.open(order.getBibId());
		Messenger.info(getShell(), "Receive Serial, create CheckIn Card #" + check);
	}
}
