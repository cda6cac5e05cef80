/*
 * Connects the purchase-order editing window's buttons, order table, calendar, vendor combo and
 * shell-close events to handlers that change one shared AcqPORecord. The handlers write changes
 * through OrderOperator and FundOperator, then commit or roll back the DbParam returned by
 * DbConfig.getInstance(). The constructor stores the record and view and registers every listener,
 * so the view must already be built. Handlers branch on view.getMode(): 2 edits an existing PO, 3
 * creates a new one, and the order-edit handler also accepts 1. updateWhenExchange is shared by
 * the exchange-rate and vendor handlers, and several handlers end with resetAfterClickEvent.
 */
package com.lm.acquisition.order.controller;

import com.ibm.icu.text.SimpleDateFormat;
import com.lm.acquisition.common.FundOperator;
import com.lm.acquisition.common.OrderOperator;
import com.lm.acquisition.common.VendorOperator;
import com.lm.acquisition.common.record.AcqOrderLocFundRecord;
import com.lm.acquisition.common.record.AcqOrderLocRecord;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.acquisition.common.record.VendorRecord;
import com.lm.acquisition.order.ui.EditOrder;
import com.lm.acquisition.order.ui.EditPurchaseOrder;
import com.lm.acquisition.order.ui.EditReceiveLocationFund;
import com.lm.acquisition.order.ui.Exchange_Rate_For;
import com.lm.acquisition.order.ui.ReasonDailog;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;
import com.lm.common.misc.dialog.LmCalendar;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

public class EditPurchaseOrderEvent {

	/**
	 * The PO every handler reads and writes; the edit-order handler may replace it with the record
	 * returned by its dialog, and later handlers then work on that replacement.
	 */
	private AcqPORecord PORecord ;
	private EditPurchaseOrder view;
	/**
	 * Loaded once per instance with the configured language and country; message keys are looked
	 * up when each message is shown.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.acquisition.order.message.OrderResourceBundle", new Locale(
					Config.getLanguage(), Config.getCountry()));

	
	
	public EditPurchaseOrderEvent(AcqPORecord PORecord,
			EditPurchaseOrder view) {
		super();
		this.PORecord = PORecord;
		this.view = view;
		
		registerEvents();
		
	}

	private void registerEvents(){
		
		view.registerSaveEvent(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				
				// When verification fails, only a warning is shown and nothing is written to the
				// record or the database.
				if(view.verifyData()){
					// Starts at -1, and only an exact 1 reaches the commit below, so any mode
					// other than 2 or 3 ends in a rollback.
					int result = -1 ;
					// Form fields are copied into PORecord first so the update or insert stores
					// the edited values.
					view.setDataToPORecord();
					// Mode 2: editing an existing PO, mode 3: creating a new PO
					if(view.getMode()==2){
						// Update Purchase Order
						PORecord.setRevision(PORecord.getRevision()+1);
						// The revision is bumped before updatePO, so the stored row carries the
						// new number, for example 3 becoming 4.
						int po_id = OrderOperator.updatePO(PORecord);
						if(po_id!=-1){
							result = 1;
						}
						
						if(result==1){
							// History is written only when the update returned an id other than
							// -1.
							result = OrderOperator.insertPOUpdateHist(PORecord.getPOId(), OrderOperator.PO_ACTION_EDIT);
						}
						
					} else if(view.getMode()==3){
						// Insert Purchase Order
						int po_id = OrderOperator.insertPO(PORecord);
						if(po_id!=-1){
							result = 1;
						}
						if(result!=-1){
							// The history row for a new PO is keyed on the id returned by
							// insertPO.
							result = OrderOperator.insertPOUpdateHist(po_id, OrderOperator.PO_ACTION_CREATE);
						}
						if(result!=-1){// Success
							// Storing the new id and switching to mode 2 makes a second Save
							// update this PO rather than insert another.
							PORecord.setPOId(po_id);
							view.setMode(2);
						} else {
							Messenger.error(view.getParent(), 
									messages.getString("Error.CreatePO"));
						}
					}
					
					
					try {
						DbParam db = DbConfig.getInstance();
						// If insertPOUpdateHist returns -1, result is not 1, so the work is rolled
						// back and the method returns before the UI is switched back to view mode.
						if(result!=1){
							db.rollback();
							return;
						} else {
							db.commit();
						}
					} catch (Exception e1) {
						// A failed commit or rollback is only logged, and the window keeps its
						// editing state.
						Logger.getLogger(getClass()).error("Error occur on DB commit/rollback.", e1);
						return;
					}
					
					// Update UI
					view.setEditMode();
					view.setSendOrder();
				} else {
					Messenger.warn(view.getParent(), messages.getString("Warn.VerifyData"));
				}
				
			}
			
		});
		view.registerCancelEvent(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e){
				// Reloading from loadPOData discards unsaved form edits before leaving edit mode.
				view.loadPOData();
				view.setEditMode();
				view.setSendOrder();
			}
			
		});
		view.registerExchangeRateEvent(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				
				double newExchangeRate;
				Exchange_Rate_For er = new Exchange_Rate_For(view.getEditPOShell(),
						view.getCurrencyText());
				
				// The dialog starts from the current rate, and an unchanged value skips all
				// database work.
				newExchangeRate = er.open(PORecord.getExchangeRate());
				
				if(newExchangeRate != PORecord.getExchangeRate()){
					// The record is changed in memory first, and then updateExchangeRate persists
					// it.
					updateWhenExchange(newExchangeRate);
					if(updateExchangeRate()==-1){
						Messenger.error(view.getParent(), 
								messages.getString("Error.SetExchangeRate"));
					}
				}
				resetAfterClickEvent();
			}
			
			/**
			 * Update exchange rate for order and po
			 */
			private int updateExchangeRate(){
				// Outside mode 3 the revision is bumped and a rate-change history row is written;
				// if that insert fails, -1 is returned before the PO or orders are written.
				if(view.getMode()!=3){
					// Write history
					PORecord.setRevision(PORecord.getRevision()+1);
					if(OrderOperator.insertPOUpdateHist(PORecord.getPOId(), 
						OrderOperator.PO_ACTION_CHANGE_EXCHANGERATE)==-1){
						return -1;
					}
				}
				
				// Update to db
				OrderOperator.updatePO(PORecord);
				// Every order is rewritten because updateWhenExchange recalculated each order's
				// THB_Net.
				for(int i=0;i<PORecord.countOrder();i++){
					OrderOperator.updateOrder(PORecord.getOrderRecord(i));
				}
				
				try {
					DbParam db = DbConfig.getInstance();
					db.commit();
					// Only a failed history insert or commit gives -1; the results of the update
					// calls are not examined.
					return 1;
				} catch (SQLException e1) {
					Logger.getLogger(EditPurchaseOrderEvent.class).error(
							messages.getString("Error.SetExchangeRate"), e1);
					return -1;
				}
				
			}
		});
		
		view.registerEditEvent(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Switches the form to PO editing and clears the panels that show the selected
				// order.
				view.setEditPOMode();
				view.clearLocFundTable();
				view.resetInfo();
			}
		});
		
		view.registerCalendarEvent(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				
				LmCalendar cal = new LmCalendar(view.getParent());
				// Set Calendar properties
				cal.setUseLibClose(false);
				// The picker is date-only and locks past dates; its type and separator decide the
				// text later passed to setDeliver.
				cal.setTimeEnable(false);
				cal.setLockPast(true);
				cal.setType(2);
				cal.setDate_separator("/");
				// Open Calendar
				String selectedDate = cal.open();
				
				// An empty result leaves the delivery field as it was.
				if(!selectedDate.equals(""))
					view.setDeliver(selectedDate);
				
			}
		});
		
		view.registerEditOrderEvent(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// -1 means no order row is selected, and then nothing happens, not even a reset.
				if(view.gettblOrderSelection()!=-1){
					if(view.getMode()==2 || 
							view.getMode()==3){
						EditOrder editOrder = new EditOrder(view.getParent(),
								PORecord,
								view.gettblOrderSelection(),view.getMode(),false);
						AcqPORecord returnedPO = editOrder.open();
						if(returnedPO!=null){
							// A null return keeps the current record; otherwise the dialog's
							// record becomes the shared PO.
							PORecord = returnedPO;
						}
						
					} else if(view.getMode()==1){
						EditOrder editOrder = new EditOrder(view.getParent(),
								PORecord,
								view.gettblOrderSelection(),view.getMode(),false);
						AcqPORecord returnedPO = editOrder.open();
						if(returnedPO!=null){
							PORecord = returnedPO;
						}
					}
					resetAfterClickEvent();
					
				}
			}
			
		});
		
		view.registerTblOrderClickEvent(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				
				// The table row index is used directly as the index into PORecord's orders, so the
				// table must list orders in record order.
				AcqOrderRecord orderSelected = PORecord
				.getOrderRecord(view.gettblOrderSelection());
				view.loadOrderInfo(view.gettblOrderSelection());
				view.updateLocFundTable(orderSelected);
				// An order with no locations can only have one added; an order with locations can
				// only have them edited.
				if(orderSelected.countOrderLoc()==0){
					view.setBtnAddLocFund(true);
					view.setBtnEditLocFund(false);
				}else{
					view.setBtnAddLocFund(false);
					view.setBtnEditLocFund(true);
				}
				view.setEditButton(true);
			}
		});
		
		view.registerShlcloseEvent(new ShellAdapter(){
			public void shellClosed(ShellEvent e){
				// The close is vetoed unless the close flag is set; the Close and Send Order
				// handlers set it.
				if(view.getCloseValue()){
					e.doit = true;
				}
				else{
					e.doit = false;
				}
			}
		});
		
		view.registerCloseEvent(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// The flag is set before close() so shellClosed allows it; if the user declines,
				// it is cleared again so later close attempts stay blocked.
				view.setCloseValue(true);
				
				// An enabled Save button is taken as a sign of unsaved changes, so the user is
				// asked before closing.
				if(view.getBtnSaveStatusEnable()){
					int ans = Messenger.ask(view.getParent(), 
							messages.getString("Ask.CancelCreatePO"));
					if(ans == SWT.YES){
						view.getEditPOShell().close();
					}
					else{
						view.setCloseValue(false);
					}
				}
				else{
					view.getEditPOShell().close();
				}
				
			}
		});
		
		view.registerLocFundEvent(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				AcqOrderRecord orderSelected = PORecord
				.getOrderRecord(view.gettblOrderSelection());
				EditReceiveLocationFund LocFund = new EditReceiveLocationFund(
						view.getParent(),
						orderSelected,
						view.getMode(),
						PORecord.getPOYear());

				LocFund.open();
				
				// The dialog works on orderSelected, and updateRecord then writes that order and
				// the PO.
				if(updateRecord(orderSelected)==-1){
					Messenger.error(view.getParent(), 
					messages.getString("Error.LocFundUpdate"));
				}
				
				resetAfterClickEvent();
			}
			
			private int updateRecord(AcqOrderRecord orderRecord){
				// Copy totals are recalculated before the order is saved, and the PO price after
				// it, so the PO total includes the updated order.
				orderRecord.calTotalCopy();
				OrderOperator.updateOrder(orderRecord);
				PORecord.calPOPrice();
				OrderOperator.updatePO(PORecord);
				DbParam db = DbConfig.getInstance();
				try {
					db.commit();
				} catch (SQLException e1) {
					Logger.getLogger(EditPurchaseOrderEvent.class)
						.error(messages.getString("Error.LocFundUpdate"), e1);
					return -1;
				}
				return 1;
			}
			
		});
		
		view.registerSendOrderEvent(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				
				int ans = Messenger.ask(view.getParent(), 
				messages.getString("Ask.ConfirmSendOrder"));
				if(ans == SWT.YES){
					try {
						// On SQLException the commit, the success message and the close are all
						// skipped, and the window stays open.
						OrderManagementWorkFlow.confirmOrder(PORecord,view.getEditPOShell());
						DbParam db = DbConfig.getInstance();
						db.commit();
						Messenger.info(view.getParent(), 
								messages.getString("Info.SendOrderComplete"));
						view.setCloseValue(true);
						view.getEditPOShell().close();
					} catch (SQLException e1) {
						Logger.getLogger(EditPurchaseOrderEvent.class).error(
								messages, e1);
					}
				}
			}
		});
		
		view.registerCancelOrderEvent(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){

				if(view.gettblOrderSelection()!=-1){
					int ans = Messenger.ask(view.getEditPOShell(), 
							messages.getString("Ask.CancelOrder"));
					if(ans == SWT.YES){
						ReasonDailog reasonUI = 
							new ReasonDailog(view.getParent());
						// -1 means no reason was chosen, and then the order is not cancelled.
						int reasonID = reasonUI.open();
						if(reasonID!=-1){
							if(cancelOrder(reasonID)==-1){
								Messenger.error(view.getParent(), "");
							}
						}
						
					}
					resetAfterClickEvent();
				}
			}
			
			/**
			 * Cancel order and update database
			 * @return 1/-1 success/fail
			 */
			private int cancelOrder(int reasonId){
				AcqOrderRecord orderRecord = PORecord
				.getOrderRecord(view.gettblOrderSelection());
				// Status and reason are set in memory before any database call.
				orderRecord.setStatus('d');
				orderRecord.setReasonId(reasonId);
				
				// Cancel order -> Restore fund	
				for(int i=0;i<orderRecord.countOrderLoc();i++){
				    AcqOrderLocRecord orderLocRecord = 
				    	orderRecord.getOrderLoc(i);
				    for(int j=0;j<orderLocRecord.countOrderLocFund();j++){
				    	AcqOrderLocFundRecord orderLocFund = 
				    		orderLocRecord.getOrderLocFund(j);
				    	// Each fund line is reserved with its amount negated, so 500 becomes
				    	// reserveFund(id, -500); the first failure returns -1 without a commit.
				    	if(FundOperator.reserveFund(orderLocFund.getFundId(), 
				    			-1*orderLocFund.getAmount())==-1){
				    		return -1;
				    	}
				    }
				}
				
				if(OrderOperator.updateOrder(orderRecord)==-1){
					return -1;
				}
				// The order leaves the PO only after its own row is updated, so calPOPrice no
				// longer counts it.
				PORecord.removeOrderRecord(orderRecord);

				PORecord.calPOPrice();
				if(OrderOperator.updatePO(PORecord)==-1){
					return -1;
				}
				
				// The cancelled order's id is still read from the local record after its removal
				// from the PO.
				if(OrderOperator.insertOrderHist(orderRecord.getOrderId(),
						OrderOperator.ORDER_ACTION_DELETE)==-1){
					return -1;
				}
				
				if(OrderOperator.insertPOUpdateHist(PORecord.getPOId(),
						OrderOperator.PO_ACTION_EDIT_DETAIL)==-1){
					return -1;
				}
				
				// One commit covers the fund, order, PO and history writes made above.
				try {
					DbParam db = DbConfig.getInstance();
					db.commit();
					return 1;
				} catch (SQLException e1) {
					Logger.getLogger(EditPurchaseOrderEvent.class).error(
							messages.getString("Error.CancelOrder"), e1);
					return -1;
				}
			
			}
			
		});

		view.registerAddOrderEvent(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// The dialog receives true as its last argument, while the edit handler passes
				// false; its return value is not used here.
				EditOrder editOrder = new EditOrder(view.getParent(),PORecord,
						view.gettblOrderSelection(), view.getMode(),true);
				editOrder.open();
				resetAfterClickEvent();
			}
		});
		
		view.registerVendorComboEvent(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// In mode 2, the vendor's exchange rate is applied only after the user confirms,
				// then the PO and every order are written and committed.
				if(view.getMode()==2){
					int ans = Messenger.ask(view.getEditPOShell(), 
							messages.getString("Ask.ChangeVendor"));
					if(ans == SWT.YES){
						updateWhenExchange(view.getVendorExchangeRate());
						// Update Database
						PORecord.setRevision(PORecord.getRevision()+1);
						OrderOperator.insertPOUpdateHist(PORecord.getPOId(),
								OrderOperator.PO_ACTION_CHANGE_EXCHANGERATE);
						
						OrderOperator.updatePO(PORecord);
						for(int i=0;i<PORecord.countOrder();i++){
							OrderOperator.updateOrder(PORecord.getOrderRecord(i));
						}
						try {
							DbParam db = DbConfig.getInstance();
							db.commit();
						} catch (SQLException e1) {
							
						}
					}
				} else if(view.getMode()==3){
					updateWhenExchange(view.getVendorExchangeRate());
					// For a new PO with no delivery date, the date is set to today plus the
					// vendor's delivery length, for example today plus 14 days, and shown as
					// dd/MM/yyyy.
					if(view.getDeliverText().equals("")){
						VendorRecord venRec = VendorOperator
							.getVendor(view.getVendorId());
						Calendar cal = Calendar.getInstance();
						cal.add(Calendar.DATE, venRec.getDeliver_len());
						PORecord.setDeliver(cal.getTime());
						SimpleDateFormat spdf = new SimpleDateFormat(
								"dd/MM/yyyy",Locale.US);
						view.setDeliver(
								spdf.format(PORecord.getDeliver()));
					}
				}
				resetAfterClickEvent();
			}
		});
	}
	
	/**
	 * Update Component after click some button
	 */
	private void resetAfterClickEvent(){
		// Clears the selection-dependent widgets and redraws the order table, PO price and fund
		// totals, and the send-order state.
		view.resetInfo();
		view.updateOrderTable();
		view.setEditButton(false);
		view.setBtnEditLocFund(false);
		view.setBtnAddLocFund(false);
		view.clearLocFundTable();
		view.resetPOPriceFund();
		view.setSendOrder();
	}

	private void updateWhenExchange(double newExchangeRate){
		
		// Only the in-memory record and view are changed here; callers must write them to the
		// database.
		PORecord.setExchangeRate(newExchangeRate);
		view.setExchangeText(PORecord.getExchangeRate());
		PORecord.setCurrencyType(view.getCurrencyByVendor());
		view.setCurrencyText(PORecord.getCurrencyType());
		PORecord.setVenId(view.getVendorId());
		
		// Update THB price for order in same po
		for(int i=0;i<PORecord.countOrder();i++){
			// THB_Net is Net_Price times the new rate, so 20.0 at 35.5 gives 710.0; calPOPrice
			// then totals the PO again.
			PORecord.getOrderRecord(i).setTHB_Net(
					PORecord.getOrderRecord(i).getNet_Price() * newExchangeRate);
		}
		PORecord.calPOPrice();
	}

}
