/*
 * Lets a user edit per-vendor quotation prices for one price request and save them to the
 * database. The constructor loads the request into a PriceAll, open builds the shell and runs a
 * modal event loop, and initial fills the shared prices list and adds a Title column plus one
 * column per vendor to a virtual table. Pressing Save runs refresh, which copies cell text back
 * into the PriceTable objects, writes them with update inside one transaction, then redraws the
 * table. The prices list is shared with the table's data listener, so it must be filled before the
 * item count is set.
 */
package com.lm.acquisition.request.common;

import com.lm.acquisition.common.ResourceTypeOperator;
import com.lm.acquisition.common.record.PriceTableRecord;
import com.lm.acquisition.common.record.PriceVendorRecord;
import com.lm.acquisition.common.record.ResourceTypeRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.BasicTableEditingControlFactory;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.view.DialogOperator;
import com.lm.common.lmoperator.view.TableOperator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class QuotationPriceDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	
	private Table table;
	private PriceAll priceRequest;
	/**
	 * Row model for the virtual table; the same list object is handed to
	 * TableOperator.addListenerSetData, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private ArrayList<PriceTable> prices = new ArrayList<PriceTable>();
	
	private DbParam db = DbConfig.getInstance();
	
	public QuotationPriceDialog(Shell parent, int priceReqId) {
		super(parent, SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		setText("Edit Price");
		priceRequest = new PriceAll(priceReqId);
	}
	
	public Object open() {
		createContents();
		DialogOperator.setCenterOnDisplay(shell);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Blocks the caller by pumping SWT events until the shell is disposed, then returns
		// whatever the result field holds.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}
	
	private void createContents() {
		shell = new Shell(getParent(), getStyle());
		shell.setSize(800, 600);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		
		Label lblResourcetype = new Label(shell, SWT.NONE);
		FormData fd_lblResourcetype = new FormData();
		fd_lblResourcetype.top = new FormAttachment(0, 10);
		fd_lblResourcetype.left = new FormAttachment(0, 10);
		lblResourcetype.setLayoutData(fd_lblResourcetype);
		lblResourcetype.setText("ResourceType");
		
		Combo cmbResType = new Combo(shell, SWT.NONE);
		FormData fd_cmbResType = new FormData();
		fd_cmbResType.bottom = new FormAttachment(lblResourcetype, 0, SWT.BOTTOM);
		fd_cmbResType.left = new FormAttachment(lblResourcetype, 6);
		cmbResType.setLayoutData(fd_cmbResType);
		
		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		FormData fd_table = new FormData();
		fd_table.bottom = new FormAttachment(100, -10);
		fd_table.right = new FormAttachment(100, -10);
		fd_table.top = new FormAttachment(lblResourcetype, 6);
		fd_table.left = new FormAttachment(lblResourcetype, 0, SWT.LEFT);
		table.setLayoutData(fd_table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		Button btnSave = new Button(shell, SWT.NONE);
		btnSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nothing reaches the database until Save is pressed; each press runs the full
				// read, write and redraw cycle.
				refresh();
			}
		});
		FormData fd_btnSave = new FormData();
		fd_btnSave.top = new FormAttachment(cmbResType, 0, SWT.TOP);
		fd_btnSave.right = new FormAttachment(table, 0, SWT.RIGHT);
		btnSave.setLayoutData(fd_btnSave);
		btnSave.setText("Save");
		
		ResourceTypeRecord[] resTypes = ResourceTypeOperator.getDataSet();
		
		for (int i = 0; i < resTypes.length; i++) {
			String key = (resTypes[i].getResTypeCode() + " - " + resTypes[i].getEn_desc());
			cmbResType.add(key);
			// Each entry's display text is the key to its resource type code, so the code can be
			// looked up from the selected text with getData.
			cmbResType.setData(key, resTypes[i].getResTypeCode());
		}
		
		cmbResType.select(0);
		
		// Supply Row Data for the Virtual Table
		TableOperator.addListenerSetData(table, prices);
		
		initial();
	}
	
	private void initial() {
		prices.clear();
		prices.addAll(priceRequest.getPriceDisplayList());
		
		// Column for Title
		TableColumn tcTitle = new TableColumn(table, SWT.NONE);
		tcTitle.setWidth(150);
		tcTitle.setText("Title");
		
		// Column for Vendors
		ArrayList<PriceVendorRecord> vens = priceRequest.getVendors();
		
		for (int i = 0; i < vens.size(); i++) {
			TableColumn tcVen = new TableColumn(table, SWT.NONE);
			tcVen.setWidth(80);
			PriceVendorRecord ven = vens.get(i);
			tcVen.setText(ven.getName() + " " + ven.getVenId());
		}
		
		// Add Table Cell Editing
		int[] custom = new int[table.getColumnCount()];
		for (int i = 0; i < custom.length; i++) {
			if (i == 0) custom[i] = 0;
			else custom[i] = i;
		}
		TableOperator.addTableEditing(table, custom, new BasicTableEditingControlFactory());
		
		// Trigger Listener for After Editing
		table.setItemCount(0);
		table.setItemCount(prices.size());
	}
	
	private void refresh() {
		updateFromUI();
		updateToDB();
		
		// Dropping the item count to zero before restoring it discards cached rows, so the virtual
		// table asks the data listener again and shows the values just saved.
		table.setItemCount(0);
		table.setItemCount(prices.size());
	}
	
	/**
	 * Reads each row's vendor cells back into the matching PriceTable by position: row i must
	 * correspond to prices.get(i) and column j+1 to vendor j, because column 0 holds the title.
	 */
	private void updateFromUI() {
		// Get Items on View
		TableItem[] items = table.getItems();
		
		// Refresh Prices List
		for (int i = 0; i < items.length; i++) {
			PriceTable price = prices.get(i);
			ArrayList<PriceVendorRecord> vens = priceRequest.getVendors();
			
			for (int j = 0; j < vens.size(); j++) {
				String strPrice = items[i].getText(j+1);
				double dblPrice = 0.00;
				
				// The pattern accepts digits with an optional decimal point, such as '12', '12.'
				// or '12.50'; text such as '', '-5', '.5' or '1,000' fails and is stored as 0.00.
				if (strPrice.matches("\\d+\\.?\\d*")) { // Parse Price 
					dblPrice = Double.parseDouble(strPrice);
				}
				
				price.setPrice(vens.get(j).getVenId(), dblPrice, 0, dblPrice);
			}
		}
	}
	
	/**
	 * Writes every price row through update, then marks the request's vendors with status 's', and
	 * commits only if every step succeeded; the first failed write stops both loops and the whole
	 * batch is rolled back.
	 */
	private void updateToDB() {
		boolean fail = false;
		ArrayList<PriceTable> all = priceRequest.getPriceDisplayList();
		ArrayList<PriceVendorRecord> vens = priceRequest.getVendors();
		String sql;
		
		for (int i = 0; i < all.size(); i++) {
			// Get Variables
			PriceTable price = prices.get(i);
			
			for (int j = 0; j < vens.size(); j++) {
				PriceTableRecord pt = price.findPriceTableRecord(vens.get(j).getVenId());
				
				if (pt.getFull_price() >= 0) { // Only Update Price if Not Negative
					if (!update(price.getReqId(), pt)) {
						fail = true;
						break;
					}
				}
			}
			
			if (fail) {
				break;
			}
		}
		
		// Update Vendor Status
		sql = "";
		
		try {
			// This runs even after a failed price write, but by then fail is already set, so the
			// rollback below still happens.
			sql = "UPDATE " + Config.getSchema() + ".PRICEVENDOR SET STATUS = 's' WHERE PRICEREQID = " + priceRequest.getPriceReqId();
			db.updateRecord(sql);
		} catch (SQLException e) {
			
			Logger.getLogger(getClass()).error("Error quo. update (PRICEVENDOR), sql : '" + sql + "'", e);
			
			fail = true;
		}
		
		// Commit or Roll Back
		try {
			if (!fail) {
				db.commit();
			} else {
				db.rollback();
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("Error quo. updateToDB.", e);
		}
	}
	
	/**
	 * Saves one vendor price for one request row and returns false if any SQL step throws, leaving
	 * commit or rollback to the caller. An existing row is matched by price request, request and
	 * vendor id; priceId stays -1 when no row comes back, which selects the insert branch.
	 */
	private boolean update(int reqId, PriceTableRecord price) {
		String sql = "";
		ResultSet rs = null;
		
		// Check If Exists, then Select PriceId
		sql = "SELECT PRICEID FROM " + Config.getSchema() 
				+ ".PRICETABLE WHERE PRICEREQID = " + price.getPriceReqId() + " AND REQID = " + reqId + " AND VENID = " + price.getVenId();
		
		try {
			rs = db.retrieveResultSet(sql);
			int priceId = -1;
			
			if (rs.next()) {
				priceId = rs.getInt(1);
			}
			
			db.releaseStatement(rs);
			
			if (priceId != -1) { // Exists
				sql = "UPDATE " + Config.getSchema() + ".PRICETABLE SET FULL_PRICE = '" + StringOperator.toDecimalString(price.getFull_price(), false) + "', DISCOUNT = "
						+ price.getDiscount() + ", NET_PRICE = '" + StringOperator.toDecimalString(price.getNet_price(), false) + "' WHERE PRICEID = " + priceId;
				
				db.updateRecord(sql);
			} else {
				// Wrapping the insert in SELECT ... FROM NEW TABLE returns the generated PRICEID
				// of the new row in the same statement, and it is stored on the record; new rows
				// get status 'u' and an empty note.
				sql = "SELECT PRICEID FROM NEW TABLE (INSERT INTO " + Config.getSchema() + ".PRICETABLE(PRICEREQID,REQID,VENID,RESTYPE,FULL_PRICE,DISCOUNT,NET_PRICE,STATUS,NOTE) "
						+ "VALUES(" + price.getPriceReqId() + "," + price.getReqId() + "," + price.getVenId() + "," + price.getResType() 
						+ ",'" + price.getFull_price() + "'," + price.getDiscount() + ",'" + price.getNet_price() + "','u','')" + ")";
				
				rs = db.retrieveResultSet(sql);
				
				if (rs.next()) {
					price.setPriceId(rs.getInt("PRICEID"));
				}
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("Error quo. update, sql : '" + sql + "'", e);
			return false;
		} finally {
			db.releaseStatement(rs);
		}
		
		return true;
	}
}
