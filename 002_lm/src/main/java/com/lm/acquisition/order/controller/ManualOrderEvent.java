/*
 * Wires the listeners of a manual order dialog to one purchase order record that collects order
 * lines while the dialog is open. Add checks the form, resolves the entered item to a bib id
 * through the order workflow and appends a row. Remove deletes a selected row after the user
 * confirms. Create PO fills in staff, year and total price before handing the record to the
 * workflow. The bib picked in the search dialog is kept between handlers, and -1 marks that none
 * is picked.
 */
package com.lm.acquisition.order.controller;

import com.lm.acquisition.common.ResourceTypeOperator;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.acquisition.common.record.AcqRequestRecord;
import com.lm.acquisition.order.ui.ManualOrderDialog;
import com.lm.acquisition.order.ui.TestBibSearch;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.misc.Messenger;

import java.sql.SQLException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ManualOrderEvent {
	private AcqPORecord PORecord;
	/**
	 * Replaced by each search dialog result; add, reset and the reset-bib button all read it.
	 */
	private AcqRequestRecord searchedResource = new AcqRequestRecord();
	private ManualOrderDialog view;
	
	/**
	 * Listeners are registered here, so the dialog's widgets must already exist when this is
	 * built.
	 */
	public ManualOrderEvent(AcqPORecord POR,ManualOrderDialog view) {
		this.PORecord = POR;
		this.view = view;
		registerEvents();
	}
	
	private void registerEvents() {
		//button add
		view.registerAddEvent(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// 0 means the entered data passed verification
				if(view.verifyData() == 0) {
					int resType = ResourceTypeOperator.getCodeByEn(view.getType());
					try {
						// A SQLException is only printed, so the form reset below still runs.
						addTable(resType);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					view.setResetEnable(false);
					view.resetData();
					view.setVendorEnabled(false);
				}
			}
		});
		//button create PO
		view.registerCreateEvent(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With no order lines no PO is created, but the dialog closes either way.
				if(PORecord.countOrder() != 0) {
					PORecord.setManualCreate();
					PORecord.setOrder_By(LmSession.getCurrentStaff().getStaffId());
					PORecord.setPOYear(view.getPO_Year());
					// The total is computed only now, once every line has been added.
					PORecord.calPOPrice();
					OrderManagementWorkFlow.createNewPO(PORecord);
				}
				view.closeDialog();
			}
		});
		//text year
		view.registerYearEvent(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// A year that is not exactly four digits, for example "25" or "25a6", becomes "0".
				if (!(view.getYear().matches("\\d{4}")))
					view.setYear("0");
			}
		});
		//button reset
		view.registerClearEvent(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Forgetting the picked bib makes the next add search by the typed fields alone.
				searchedResource.setBibId(-1);
				view.resetData();
			}
		});
		//price textbox
		view.registerReCalculateEvent(new ModifyListener() {
			public void modifyText(ModifyEvent event) {

				view.calculatePrice();
			}
		});
		//vendor list
		view.registerVendorEvent(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String vendorName = view.getVendorSelection();
				// The "Vendor" entry is skipped, so inputs stay disabled until a named vendor is
				// chosen.
				if(!vendorName.equals("Vendor")){
					view.setInputEnabled(true);
					view.setCurrency(vendorName);
					view.setlblFullUnit(PORecord.getCurrencyType());
					view.setlblNetUnit(PORecord.getCurrencyType());
				}
			}
		});
		//bibId
		view.registerSearchBibEvent(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				TestBibSearch dialog = new TestBibSearch(view.getParent());
				searchedResource = dialog.open();
				// A bib id of -1 leaves the form as it was.
				if (searchedResource.getBibId() != -1) {
					view.setText(searchedResource);
					view.setbtnResetEnabled(true);
				}
			}
		});
		//reset bibId
		view.registerResetEvent(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				view.setText(searchedResource);
			}
		});
		//table
		view.registerTableEvent(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				view.setbtnRemoveEnabled((view.getTableSelectionCount()>0));
			}
		});
		//button remove table element
		view.registerRemoveEvent(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// An index of -1 means no row is selected; the remove button is disabled
				// afterwards in every case.
				if(view.getTableSelectionIndex() != -1) {
					int ans = Messenger.ask(view.getParent(), "\u0e15\u0e49\u0e2d\u0e07\u0e01\u0e32\u0e23\u0e25\u0e1a\u0e23\u0e32\u0e22\u0e01\u0e32\u0e23\u0e17\u0e35\u0e48\u0e40\u0e25\u0e37\u0e2d\u0e01\u0e2b\u0e23\u0e37\u0e2d\u0e44\u0e21\u0e48");
					if(ans==SWT.YES) {
						PORecord.removeOrderRecord(view.getTableSelectionIndex());
						view.updateTable();
					}
				}
				view.setbtnRemoveEnabled(false);
			}
		});
		view.registerCloseEvent(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Rolls back uncommitted work on the shared connection before the shell closes.
				DbParam db = DbConfig.getInstance();
				db.rollback();
				view.shellClose();
			}
		});
	}
	
	/**
	 * Sends the typed title, author and ISN plus any picked bib id to searchProcessing. A returned
	 * id of 0 adds nothing. Any other id adds a row, and the picked bib is reset to -1 so it is
	 * not reused.
	 */
	private void addTable(int resType) throws SQLException {
		AcqRequestRecord searchData = new AcqRequestRecord();
		searchData.setBibId(searchedResource.getBibId());
		searchData.setTitle(view.getSearchTitle());
		searchData.setAuthor(view.getAuthor());
		searchData.setIsn(view.getISN());
		int bibId = OrderManagementWorkFlow.searchProcessing(searchData, resType, view.getParent(), false);
		if(bibId != 0){
			view.addOrderRecord(bibId, resType);
			searchedResource.setBibId(-1);
		}
	}
	
	
	
}
