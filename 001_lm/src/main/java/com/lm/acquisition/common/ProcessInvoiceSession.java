/*
 * Runs invoice processing for one purchase order: each order location is either received, fully or
 * partly, or left outstanding, and the purchase order is split to match. The constructor and the
 * two resetDataSet methods rebuild processPO from originalPO and list one ProcessInvoiceRecord per
 * order location. Callers set receive counts and prices by the index of that list. process() then
 * sorts the list into receives and remains and reshapes processPO. Outstanding lines go to
 * remainPO, and the total pay price is returned. The fundUses map holds the amount used per fund
 * id and is rebuilt from these same records.
 */
package com.lm.acquisition.common;

import com.lm.acquisition.common.record.AcqOrderLocFundRecord;
import com.lm.acquisition.common.record.AcqOrderLocRecord;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.AcqPORecord;
import com.lm.acquisition.common.record.FundUsage;
import com.lm.acquisition.common.record.OrderLocRecord;
import com.lm.acquisition.common.record.ProcessInvoiceRecord;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ProcessInvoiceSession {
	/**
	 * processPO is the working copy that gets modified, and remainPO exists only after a process()
	 * run that left something outstanding.
	 */
	private AcqPORecord originalPO, processPO, remainPO;
	private ArrayList<ProcessInvoiceRecord> processing, receives, remains;
	/**
	 * Runs parallel to processing: entry i is the number of copies to receive for processing entry
	 * i.
	 */
	private ArrayList<Integer> receiveNumbers;
	private Date invoiceDate;
	private String invoiceNum;
	private double exchangeRate;
	/**
	 * One entry per order in processPO's order list, holding the summed net price changes for that
	 * order.
	 */
	private ArrayList<Double> orderChanges;
	private Map<Integer, FundUsage> fundUses;
	/**
	 * In adjustPO, mode 1 marks an outstanding order location for update, and any other value
	 * marks it for delete.
	 */
	private int workflowMode = 0;
	private String note;

	public ProcessInvoiceSession(AcqPORecord originalRecord) {
		super();
		this.originalPO = originalRecord;
		this.note = "";
		processing = new ArrayList<>();
		receives = new ArrayList<>();
		remains = new ArrayList<>();
		orderChanges = new ArrayList<>();
		fundUses = new HashMap<>();
		invoiceDate = LmSession.getSystemDate();
		this.invoiceNum = "";
		this.exchangeRate = originalRecord.getExchangeRate();
		// The no-argument reset runs before receiveNumbers exists, which is fine because only the
		// one-argument reset touches it.
		resetDataSet();
		receiveNumbers = new ArrayList<>();
		for (int i = 0; i < processing.size(); i++) {
			ProcessInvoiceRecord process = processing.get(i);
			// default receive number is total order loc copy
			receiveNumbers.add(process.getNum_Copy());
			// Seeds fundUses with every fund amount on every location, so a fund shared by several
			// locations gets their sum.
			for (int j = 0; j < process.getOrderLocFundCount(); j++) {
				AcqOrderLocFundRecord fund = process.getOrderLocFund(j);
				initialFund(fund.getFundId(), fund.getAmount());
			}
		}
	}

	/**
	 * Switches to a new original PO and clears everything, including fund usage and receive
	 * numbers. The receive numbers go back to full copy counts.
	 */
	public void resetDataSet(AcqPORecord originalRecord) {
		processing.clear();
		receives.clear();
		remains.clear();
		orderChanges.clear();
		fundUses.clear();

		originalPO = originalRecord;
		processPO = new AcqPORecord(originalPO, 5);
		// keep an exchange rate set for this invoice over the rebuilt PO
		if (exchangeRate != originalPO.getExchangeRate()) {
			setExchangeRate(exchangeRate);
		}
		// construct ProcessInvoiceRecord from OrderLocRecord
		for (int i = 0; i < processPO.getOrderList().size(); i++) {
			AcqOrderRecord order = processPO.getOrderList().get(i);
			for (int j = 0; j < order.getOrderLocList().size(); j++) {
				AcqOrderLocRecord loc = order.getOrderLoc(j);
				ProcessInvoiceRecord process = new ProcessInvoiceRecord(loc, order);
				processing.add(process);
			}
		}
		orderChanges.clear();
		for (int i = 0; i < processPO.getOrderList().size(); i++) {
			orderChanges.add(new Double(0.0));
		}
		receiveNumbers.clear();
		for (int i = 0; i < processing.size(); i++) {
			ProcessInvoiceRecord process = processing.get(i);
			// default receive number is total order loc copy
			receiveNumbers.add(process.getNum_Copy());
			for (int j = 0; j < process.getOrderLocFundCount(); j++) {
				AcqOrderLocFundRecord fund = process.getOrderLocFund(j);
				initialFund(fund.getFundId(), fund.getAmount());
			}
		}
	}

	/**
	 * Rebuilds the working lists from originalPO but keeps receiveNumbers and fundUses. Receive
	 * counts a caller has set therefore survive the rebuild, as long as originalPO still yields
	 * its locations in the same order.
	 */
	public void resetDataSet() {
		processing.clear();
		receives.clear();
		remains.clear();
		remainPO = null;

		processPO = new AcqPORecord(originalPO, 5);
		// keep an exchange rate set for this invoice over the rebuilt PO
		if (exchangeRate != originalPO.getExchangeRate()) {
			setExchangeRate(exchangeRate);
		}
		// construct ProcessInvoiceRecord from OrderLocRecord
		for (int i = 0; i < processPO.getOrderList().size(); i++) {
			AcqOrderRecord order = processPO.getOrderList().get(i);
			for (int j = 0; j < order.getOrderLocList().size(); j++) {
				AcqOrderLocRecord loc = order.getOrderLoc(j);
				ProcessInvoiceRecord process = new ProcessInvoiceRecord(loc, order);
				processing.add(process);
			}
		}
		orderChanges.clear();
		for (int i = 0; i < processPO.getOrderList().size(); i++) {
			orderChanges.add(new Double(0.0));
		}
	}

	private void initialFund(int fundId, double amount) {
		FundUsage fund;
		// Adds amount to any usage already recorded for the fund. For example, two locations of
		// 100 each on one fund add 200 to it.
		if (!fundUses.containsKey(fundId)) {
			fund = new FundUsage(FundOperator.getFundRecord(fundId));
			fundUses.put(fundId, fund);
		} else {
			fund = fundUses.get(fundId);
		}
		fund.setFunduse(fund.getFunduse() + amount);
	}

	/**
	 * @return total Pay money
	 */
	public double process() {
		// Starts from a fresh copy each time, so calling process() twice does not split an already
		// split PO.
		resetDataSet();
		prepareInvoice();
		prepareOrder();
		return getPayPrice();
	}

	private double getPayPrice() {
		double sum = 0;
		for (int i = 0; i < receives.size(); i++) {
			// Only received lines count toward the payment. Lines left outstanding add nothing.
			sum += receives.get(i).getPayPrice();
		}
		return sum;
	}

	private int prepareInvoice() {
		for (int i = 0; i < processing.size(); i++) {
			ProcessInvoiceRecord process = processing.get(i);
			int receiveNum = receiveNumbers.get(i);
			ProcessInvoiceRecord receive = new ProcessInvoiceRecord(process, process.getOrder());
			// A count of zero or less sends the whole line to remains through notReceive(). A
			// positive count may also leave a remainder, if getRemain() returns one.
			if (receiveNum > 0) {
				// invoice with receiving
				receive.receive(receiveNum);
				ProcessInvoiceRecord remain = receive.getRemain();
				if (remain != null) {
					remains.add(remain);
				}
				receives.add(receive);
			} else {
				// not receive
				remains.add(receive.notReceive());
			}
		}
		// Always returns -1, and process() ignores the value.
		return -1;
	}

	private int prepareOrder() {
		if (remains.size() > 0) {
			// create remain PO
			remainPO = new AcqPORecord();
			// The remain PO starts as a copy of the processed PO with its id set to -1 and its
			// invoice number, notes and price cleared. It is then filled with orders by adjustPO.
			remainPO.set(processPO);
			remainPO.setPOId(-1); // reset POId
			remainPO.setInvoiceNum("");
			remainPO.setNote("");
			remainPO.setInt_Note("");
			remainPO.setPO_Price(0.0);
			
			// adjust order of remain PO
			ArrayList<AcqOrderRecord> processOrders = new ArrayList<>(processPO.getOrderList());
			for (int i = 0; i < processOrders.size(); i++) {
				AcqOrderRecord order = processOrders.get(i);
				adjustPO(findInv(receives, order.getOrderId()), findInv(remains, order.getOrderId()), order, remainPO);
			}
			// reset id
			resetOrderId();
			// Runs only when something is outstanding, so with everything received the PO price is
			// not recalculated here.
			prepareFund();
			return -1;
		} else {
			// do nothing
			return -1;
		}
	}

	private AcqOrderRecord adjustPO(ArrayList<ProcessInvoiceRecord> myReceiveInvs,
			ArrayList<ProcessInvoiceRecord> myRemainInvs, AcqOrderRecord poOrder, AcqPORecord newPO) {
		AcqOrderRecord newOrder = null;
		// Copies the lists so that the removals below do not touch the caller's lists.
		ArrayList<ProcessInvoiceRecord> receiveInvs = new ArrayList<>(myReceiveInvs);
		ArrayList<ProcessInvoiceRecord> remainInvs = new ArrayList<>(myRemainInvs);
		// if order not receive any book move it to remPO
		if (receiveInvs.size() == 0) {
			processPO.removeOrderRecord(poOrder);
			newPO.addOrder(poOrder);
			poOrder.setPOId(-1); // reset POId
			return null;
		}

		ArrayList<AcqOrderLocRecord> oldOrderLocs = new ArrayList<>();
		oldOrderLocs.addAll(poOrder.getOrderLocList());
		// Clears the order's locations so it can be rebuilt with only the received parts.
		poOrder.getOrderLocList().clear();

		if (remainInvs.size() > 0) {
			// create newOerder
			newOrder = new AcqOrderRecord(poOrder, 5);
			newOrder.setOrderId(-1); // reset OrderID
			newOrder.setPOId(-1); // reset POId
			// for re-allocation receive fund
			for (int i = 0; i < remainInvs.size(); i++) {
				ProcessInvoiceRecord inv = remainInvs.get(i);
				AcqOrderLocRecord newOrderLoc = new AcqOrderLocRecord();
				newOrderLoc.setOrderLoc(inv);
				newOrder.addOrderLoc(newOrderLoc);
				if (inv.getFlag_receive_type() != 4) {
					for (int j = 0; j < inv.getOrderLocFundCount(); j++) {
						AcqOrderLocFundRecord fund = inv.getOrderLocFund(j);
						newOrderLoc.addOrderLocFund(fund);
						// workflow mode 1 updates the order loc, any other mode deletes it
						if( this.getWorkflowMode() == 1){
							newOrderLoc.setLocChanged(true, OrderLocRecord.LOC_UPDATE);
						}else{
							newOrderLoc.setLocChanged(true, OrderLocRecord.LOC_DELETE);
						}
					}
				} else {
					// partial receive set new orderloc to new order
					newOrderLoc.setOrderId(-1);
					// move new fund to new orderloc
					AcqOrderLocRecord oldOrderLoc = findOrderLoc(oldOrderLocs, inv.getOrderLocId());
					ProcessInvoiceRecord receiveInv = findInvFromOrderLoc(receiveInvs, inv.getOrderLocId());
					// The matching received record is removed so the final loop does not add this
					// location to poOrder a second time.
					receiveInvs.remove(receiveInv);
					// set mode for new order loc
					newOrderLoc.setLocChanged(true, OrderLocRecord.LOC_CREATE);
					// set new num copy for new fund
					newOrderLoc.setNum_Copy(inv.getReceiveCopy());
					// move fund to new order loc
					AcqOrderLocFundRecord fund = inv.getOrderLocFund(0);
					AcqOrderLocFundRecord newFund = new AcqOrderLocFundRecord();
					newFund.setOrderLocFund(fund);
					newFund.clearFundChaged();
					newFund.setFundChanged(true, AcqOrderLocFundRecord.FUND_CREATE);
					// Amounts are copies times the order's THB net price, and only the first fund
					// of the location is used. For example, with THB_Net 350, 2 outstanding copies
					// give 700 and 3 received copies give 1050 on the old fund.
					newFund.setAmount(newOrderLoc.getNum_Copy() * newOrder.getTHB_Net());
					newOrderLoc.addOrderLocFund(newFund);
					// deal with old order loc
					oldOrderLoc.setNum_Copy(receiveInv.getReceiveCopy());
					AcqOrderLocFundRecord oldFund = oldOrderLoc.getOrderLocFund(0);
					oldFund.clearFundChaged();
					oldFund.setFundChanged(true, AcqOrderLocFundRecord.FUND_UPDATE);
					oldFund.setAmount(oldOrderLoc.getNum_Copy() * poOrder.getTHB_Net());
					poOrder.addOrderLoc(oldOrderLoc);
				}
			}
			newOrder.calTotalCopy();
			newOrder.getTotalFundUse();
			newPO.addOrder(newOrder);
		}
		// adjust receive fund
		for (int i = 0; i < receiveInvs.size(); i++) {
			ProcessInvoiceRecord inv = receiveInvs.get(i);
			poOrder.addOrderLoc(inv);
		}
		poOrder.calTotalCopy();

		return poOrder;
	}

	private void resetOrderId() {
	}

	private int prepareFund() {
		adjustFundSingle();
		adjustFundMulti();

		adjustFundUse();
		// Prices are recalculated after the orders have been reshaped, and remainPO only when it
		// exists.
		processPO.calPOPrice();
		if (remainPO != null) {
			remainPO.calPOPrice();
		}
		return -1;
	}

	private void adjustFundSingle() {
	}

	private void adjustFundMulti() {

	}

	private void adjustFundUse() {
	}

	public AcqPORecord getOriginalPO() {
		return originalPO;
	}

	public AcqPORecord getProcessPO() {
		return processPO;
	}

	public ArrayList<ProcessInvoiceRecord> getProcessing() {
		return processing;
	}

	public ArrayList<ProcessInvoiceRecord> getReceives() {
		return receives;
	}

	public ArrayList<ProcessInvoiceRecord> getRemains() {
		return remains;
	}

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	public String getInvoiceNum() {
		return invoiceNum;
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public void setInvoiceNum(String invoiceNum) {
		this.invoiceNum = invoiceNum;
	}

	public ArrayList<Integer> getReceiveNumbers() {
		return receiveNumbers;
	}

	public void setReceiveNumber(int index, int receiveNumber) {
		// Caps the count at the location's copies, so asking for 8 on a 5-copy location stores 5.
		// Values below 1 are kept as given and treated as not received.
		int receive = Math.min(receiveNumber, processing.get(index).getNum_Copy());
		receiveNumbers.set(index, receive);
	}

	public int countReceive() {
		int count = 0;
		for (int i = 0; i < receiveNumbers.size(); i++) {
			count += receiveNumbers.get(i);
		}
		return count;
	}

	/**
	 * Needs processPO to be built already. Each order's THB net price becomes its net price times
	 * the rate, so a net of 10 at rate 35 gives 350, and then the PO price is recalculated.
	 */
	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
		processPO.setExchangeRate(exchangeRate);
		for (int i = 0; i < processPO.countOrder(); i++) {
			processPO.getOrderRecord(i).setTHB_Net(processPO.getOrderRecord(i).getNet_Price() * exchangeRate);
		}
		processPO.calPOPrice();
	}

	private void reprocessInvoice() {
		// Reloads the PO by id and rebuilds it. process() then resets it once more before
		// splitting.
		originalPO = OrderOperator.loadPO(originalPO.getPOId(), 5);
		resetDataSet();
		process();
	}

	public void setFullPrice(int index, double full_Price) {
		// Changes the order of the given processing entry, not the entry itself.
		processing.get(index).getOrder().setFull_Price(full_Price);
	}

	public void setDiscount(int index, int discount) {
		processing.get(index).getOrder().setDiscount(discount);
	}

	@Deprecated
	public void setNetPrice(int index, double netPrice) {
		AcqOrderRecord order = processing.get(index).getOrder();
		double orderNetChange = netPrice - order.getNet_Price();
		if (orderNetChange == 0) {
			return; // nothing to do
		}
		order.setNet_Price(netPrice);
		order.setTHB_Net(netPrice * exchangeRate);

		// re-calculate FundUsage amount
		ArrayList<ProcessInvoiceRecord> invs = findInv(processing, order.getOrderId());
		for (int i = 0; i < invs.size(); i++) {
			ProcessInvoiceRecord inv = invs.get(i);
			// Spreads the change over the funds from last to first, taking from each at most its
			// current amount. For example, a change of +2 at rate 35 on 3 copies gives 210. With
			// funds of 500 and 100, the last fund takes 100 and drops to 0, and the first takes
			// 110 and drops to 390.
			double amountMoneyDiff = orderNetChange * exchangeRate * inv.getReceiveCopy();
			for (int j = inv.getOrderLocFundCount() - 1; j >= 0; j--) {
				AcqOrderLocFundRecord fund = inv.getOrderLocFund(j);
				double amountFundDiff = Math.min(amountMoneyDiff, fund.getAmount());
				amountMoneyDiff -= amountFundDiff;
				// Expects the fund id to be present in fundUses, as seeded when the session was
				// built.
				FundUsage usage = fundUses.get(fund.getFundId());
				usage.addAmountChange(amountFundDiff);
				fund.setAmount(fund.getAmount() - amountFundDiff);
			}
		}

		int orderIndex = processPO.getOrderList().indexOf(order);
		orderChanges.set(orderIndex, orderChanges.get(orderIndex) + orderNetChange);
	}

	public Map<Integer, FundUsage> getFundUses() {
		return fundUses;
	}

	/**
	 * 
	 * @return total remain THB
	 */
	public double calculateFundRemain() {
		// Drops the usage seeded from the whole PO and rebuilds it from remainPO alone. Without a
		// remain PO, it returns 0 and leaves the map empty.
		fundUses.clear();
		double totalTHB = 0;
		if (remainPO == null) {
			return totalTHB;
		}
		for (int i = 0; i < remainPO.getOrderList().size(); i++) {
			AcqOrderRecord order = remainPO.getOrderRecord(i);
			for (int j = 0; j < order.getOrderLocList().size(); j++) {
				AcqOrderLocRecord loc = order.getOrderLoc(j);
				for (int k = 0; k < loc.getOrderLocFundCount(); k++) {
					AcqOrderLocFundRecord fund = loc.getOrderLocFund(k);
					initialFund(fund.getFundId(), fund.getAmount());
					totalTHB += fund.getAmount();
				}
			}
		}
		return totalTHB;
	}

	// HELPER METHOD

	private static AcqOrderLocRecord findOrderLoc(ArrayList<AcqOrderLocRecord> list, int orderlocid) {
		// Linear search returning the first location with the id, or null when none matches.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getOrderLocId() == orderlocid) {
				return list.get(i);
			}
		}
		return null;
	}

	private static ProcessInvoiceRecord findInvFromOrderLoc(ArrayList<ProcessInvoiceRecord> list, int orderlocid) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getOrderLocId() == orderlocid) {
				return list.get(i);
			}
		}
		return null;
	}

	/**
	 * Returns every record of the order. The list is empty, never null, when none match.
	 */
	public static ArrayList<ProcessInvoiceRecord> findInv(ArrayList<ProcessInvoiceRecord> list, int orderid) {
		ArrayList<ProcessInvoiceRecord> found = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getOrderId() == orderid) {
				found.add(list.get(i));
			}
		}
		return found;
	}

	/**
	 * @return the note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * @param note
	 *            the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}

	public AcqPORecord getRemainPO() {
		return remainPO;
	}

	public int getWorkflowMode() {
		return workflowMode;
	}

	public void setWorkflowMode(int workflowMode) {
		this.workflowMode = workflowMode;
	}
	
	public boolean checkDupInvoice(String invText){
		// escape quotes so the text cannot break out of the SQL literal
		String safeText = invText == null ? null : invText.replace("'", "''");
		// Counts POs not in status 'd' whose invoice number starts with the given text, so a
		// prefix match already counts as a duplicate.
		String sql = "SELECT COUNT(POID) FROM " + Config.getSchema() + ".PO WHERE PO_STATUS != 'd' AND INVOICE_NUM like '" + safeText + "%'";
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		boolean dup = false;
		try {
			rs = db.retrieveResultSet(sql);
			if (rs.next()){
				dup = rs.getInt(1) > 0;
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("Cannot check invoice duplication.", e);
			// A failed query is reported as a duplicate. The result set is released in the finally
			// block whether or not the query succeeds.
			dup = true;
		}finally{
			db.releaseStatement(rs);
		}
		return dup;
	}

}
