/*
 * Holds a purchase order's header, inherited from PORecord, together with its list of
 * AcqOrderRecord lines, and shows the order as a six-column table row through ITableFiller. The
 * copy constructor and setPORecord rebuild each line and append a fresh patron-request entry for
 * every request on the source line; setPORecord also copies order locations and their fund splits.
 * calPOPrice, getPOFundUse and assignPOId each walk the current line list, so they see only lines
 * already added. getValue looks up vendor, staff and status text on every call instead of caching
 * them.
 */
package com.lm.acquisition.common.record;

import com.lm.acquisition.common.AcqCodes;
import com.lm.acquisition.common.VendorOperator;
import com.lm.common.dboperator.StaffOperator;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.StringOperator;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Color;

public class AcqPORecord extends PORecord implements ITableFiller {
	/**
	 * getOrderList hands out this same list, so a caller that edits it changes the order's lines
	 * directly.
	 */
	private ArrayList<AcqOrderRecord> orderList = new ArrayList<>();

	public AcqPORecord() {
	}

	/**
	 * orderMode is passed to every rebuilt AcqOrderRecord; the header fields are copied last by
	 * set(poRecord), after all lines are in place.
	 */
	public AcqPORecord(AcqPORecord poRecord, int orderMode) {
		this();
		orderList = new ArrayList<>();
		for (int i = 0; i < poRecord.getOrderList().size(); i++) {
			AcqOrderRecord inputOrderRecord = poRecord.getOrderRecord(i);
			AcqOrderRecord orderRecord = new AcqOrderRecord(inputOrderRecord, orderMode);
			orderRecord.getRequest().set(inputOrderRecord.getRequest());
			// Each patron request goes through addPatronRequest, which creates a new
			// AcqPatronRequestRecord from the source's values and does not reuse the source
			// object.
			for (int j = 0; j < inputOrderRecord.getRequest().countRequest(); j++) {
				PatronRequestRecord inputPatronRequest = inputOrderRecord.getRequest().getPatronRequest(j);
				orderRecord.getRequest().addPatronRequest(inputPatronRequest.getReqId(),
						inputPatronRequest.getPtnId(), inputPatronRequest.getStaffId(),
						inputPatronRequest.getRequestDate(), inputPatronRequest.getNotifyStatus(),
						inputPatronRequest.getReservation(), inputPatronRequest.getBranchId());
			}
			orderList.add(orderRecord);
		}
		this.set(poRecord);
	}

	public void addOrder(AcqOrderRecord orderRecord) {
		orderList.add(orderRecord);
	}

	public AcqOrderRecord getOrderRecord(int index) {
		return orderList.get(index);
	}

	public int countOrder() {
		return orderList.size();
	}

	public void removeOrderRecord(int index) {
		orderList.remove(index);
	}

	public void removeOrderRecord(AcqOrderRecord orderRecord) {
		orderList.remove(orderRecord);
	}

	public ArrayList<AcqOrderRecord> getOrderList() {
		return orderList;
	}

	/**
	 * Returns the first line whose bib id matches, or null when no line matches or the list is
	 * empty.
	 */
	public AcqOrderRecord findOrder(int bibId) {
		for (int i = 0; i < orderList.size(); i++) {
			AcqOrderRecord order = orderList.get(i);
			if (order.getBibId() == bibId) {
				return order;
			}
		}
		return null;
	}

	public void assignPOId(int POId) {
		for (int i = 0; i < orderList.size(); i++) {
			orderList.get(i).setPOId(POId);
		}
	}

	/**
	 * Sums net THB price times copy count over all lines, e.g. 120.5 x 2 plus 99.99 x 1 gives
	 * 340.99; an empty list gives 0.
	 */
	public void calPOPrice() {
		double totalPrice = 0.0;
		for (int i = 0; i < orderList.size(); i++) {
			totalPrice += orderList.get(i).getTHB_Net() * orderList.get(i).getTotalCopy();
		}
		String totalPriceText = StringOperator.toDecimalString(totalPrice, false);

		// The total is written out by StringOperator.toDecimalString and parsed back, so PO_Price
		// holds the value as that text form gives it rather than the raw sum.
		this.setPO_Price(Double.parseDouble(totalPriceText));
	}

	public void setPORecord(AcqPORecord PORecord) {
		set(PORecord);
		// Existing lines are cleared only when the source has lines; a source with no lines leaves
		// this order's current lines untouched.
		if (PORecord.countOrder() != 0)
			orderList.clear();

		for (int i = 0; i < PORecord.countOrder(); i++) {
			// Mode 2 is used for every copied line, whatever mode the source lines were built
			// with.
			AcqOrderRecord orderRecord = new AcqOrderRecord(PORecord.getOrderRecord(i), 2);
			orderRecord.set(PORecord.getOrderRecord(i));
			orderRecord.getRequest().set(PORecord.getOrderRecord(i).getRequest());
			for (int j = 0; j < PORecord.getOrderRecord(i).getRequest().countRequest(); j++) {
				PatronRequestRecord inputPatronRequest = PORecord.getOrderRecord(i).getRequest().getPatronRequest(j);
				orderRecord.getRequest().addPatronRequest(inputPatronRequest.getReqId(),
						inputPatronRequest.getPtnId(), inputPatronRequest.getStaffId(),
						inputPatronRequest.getRequestDate(), inputPatronRequest.getNotifyStatus(),
						inputPatronRequest.getReservation(), inputPatronRequest.getBranchId());
			}
			// Locations and their funds are copied by index into the new line, so the new line
			// must already hold at least as many locations and funds as the source line.
			for (int j = 0; j < PORecord.getOrderRecord(i).countOrderLoc(); j++) {
				orderRecord.getOrderLoc(j).setOrderLoc(PORecord.getOrderRecord(i).getOrderLoc(j));
				for (int k = 0; k < PORecord.getOrderRecord(i).getOrderLoc(j).countOrderLocFund(); k++) {
					orderRecord.getOrderLoc(j).getOrderLocFund(k)
							.setOrderLocFund(PORecord.getOrderRecord(i).getOrderLoc(j).getOrderLocFund(k));
				}
			}
			orderList.add(orderRecord);
		}

	}

	@Override
	public String getValue(int column) {
		// Column 0 shows the PO id, followed by the price request id in parentheses when that id
		// is zero or more, e.g. 15(3); a negative id shows just 15.
		switch (column) {
		case 0:
			if (this.getPriceReqID() < 0)
				return String.valueOf(this.getPOId());
			else
				return String.valueOf(this.getPOId() + "(" + this.getPriceReqID() + ")");
		case 1:
			String venDesc = getVendor(this.getVenId());
			// getVendor returns an empty name when the vendor isn't found, which is shown here as
			// n/a.
			if (venDesc.length() > 0) {
				return this.getVenId() + " - " + venDesc;
			} else
				return "n/a";
		case 2:
			return String.valueOf(this.countOrder());
		case 3:
			return StringOperator.toDecimalString(this.getPO_Price(), true);
		case 4:
			Staff staff = Staff.createInstance();
			staff.setStaffId(this.getOrder_By());
			// The staff record is loaded for each call; only a result of 1 is taken as found, and
			// anything else shows n/a.
			int success = StaffOperator.loadStaff(staff);
			if (success == 1)
				return staff.getStaffName() + " " + staff.getStaffLastname() + "(" + staff.getStaffId() + ")";
			else
				return "n/a";
		case 5:
			String statusDesc = AcqCodes.getPOStatus(this.getPO_Status());
			if (statusDesc.length() > 0)
				return this.getPO_Status() + " - " + statusDesc;
			else
				return "n/a";
		}
		// Columns outside 0 to 5 give an empty string.
		return "";
	}

	private String getVendor(int vendorId) {
		VendorRecord vendor = VendorOperator.getVendor(vendorId);
		if (vendor != null)
			return vendor.getName();
		else
			return "";

	}

	@Override
	public Color getBackground(int row) {
		return null;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}

	@Override
	public void setChecked(boolean isChecked) {
	}

	@Override
	public int getMaxColumn() {
		// Six columns, matching cases 0 to 5 in getValue.
		return 6;
	}

	/**
	 * Adds each line's total fund use; with no lines the result is 0.0.
	 */
	public double getPOFundUse() {
		double POFundUse = 0.0;
		for (int i = 0; i < orderList.size(); i++) {
			POFundUse += orderList.get(i).getTotalFundUse();
		}
		return POFundUse;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("---PO---ID:" + this.getPOId() + " AcqMth:" + this.getAcqMthId() + " Rate:"
				+ StringOperator.toDecimalString(this.getExchangeRate(), true) + " Inv." + this.getInvoiceNum() + " $"
				+ this.getPO_Price() + " " + this.getPO_Status() + "-" + AcqCodes.getPOStatus(this.getPO_Status()));
		for (int i = 0; i < orderList.size(); i++) {
			buf.append("\n" + orderList.get(i).toString());
		}
		return buf.toString();
	}

	public AcqOrderRecord findOrderFromOrderId(int orderId) {
		for (int i = 0; i < orderList.size(); i++) {
			if (orderList.get(i).getOrderId() == orderId)
				return orderList.get(i);
		}
		return null;
	}

}
