package com.lm.circulation.fine;

import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.DueDate;
import com.lm.circulation.common.impl.LoanRuleManager;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.FinePaidTranRecord;
import com.lm.circulation.common.model.ItemRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.common.dboperator.bean.LoanRuleRecord;

import java.util.ArrayList;
import java.util.Date;

/**
 * This class computes the fine calculation for checking-in an item
 * 
 */
public class FineCalculation {

	/**
	 * This method is a static method to compute the fine
	 * 
	 * @param item
	 *            contains details of item
	 * @param ruleId
	 *            id of the loan rule to apply
	 * @param checkindate
	 *            date the item is (or is expected to be) checked in
	 * @param useGraceLength
	 *            whether the grace length of the rule is taken into account
	 *            before a fine is charged
	 * @return the fine amount
	 */
	public static double computeFine(ItemRecord item, int ruleId,
			Date checkindate, boolean useGraceLength) {
		// Unlike getOverDueFine, there is no null check on the rule here. A ruleId with no rule
		// makes getFine throw.
		LoanRuleRecord rule = LoanRuleManager.getRule(ruleId);
		return getFine(checkindate, item, rule, useGraceLength);
	}

	// This has only one item in the parameter
	public static double computeFineForOverdueReportMissing(
			ItemTitleRecord item, CircTranRecord circtran) {

		// Create the missing items and circtran arrays
		ArrayList<ItemTitleRecord> items = new ArrayList<ItemTitleRecord>();
		items.add(item);

		ArrayList<CircTranRecord> circtrans = new ArrayList<CircTranRecord>();
		circtrans.add(circtran);

		// Now call the real fine calc
		return getOverDueFine(items, circtrans);
	}

	/**
	 * Example: remainDebit 5, fineUnpaid 8, remainCollect 10 gives remainUnpaid 8 and a payment of
	 * 5, so the type is 'p'. With remainDebit 0 the payment is 0, and the type is 'f' only when
	 * fineUnpaid is 0 or less.
	 */
	public static FinePaidTranRecord createFinePaid(double remainDebit,
			double fineUnpaid, double remainCollect) {

		// finepaid obj
		FinePaidTranRecord result = new FinePaidTranRecord();

		double payAmount = 0.0;
		// Store paid amount = min(unpaid amount, remain collect). If
		// remain collect==0, AMT==0.
		double remainUnpaid = Math.min(fineUnpaid, remainCollect);
		if (remainDebit > 0.0) {
			// If remain debit >0, pay amount = min(remain debit, remain
			// unpaid)
			payAmount = Math.min(remainDebit, remainUnpaid);
		}
		if (payAmount < fineUnpaid) {
			result.setPay_type('p');
		} else {
			result.setPay_type('f');
		}
		result.setAmt(payAmount);
		return result;
	}

	/**
	 * 
	 * This method is a static method to compute the fine for multiple items,
	 * using the matching circtran of each item and the system date.
	 * 
	 * @param checkedOutItems
	 *            items to compute the fine for
	 * @param circtrans
	 *            circulation transactions of the items
	 * @return fine amount if any
	 */
	public static double getOverDueFine(
			ArrayList<ItemTitleRecord> checkedOutItems,
			ArrayList<CircTranRecord> circtrans) {
		double fine = 0.0;
		Date now = CircSession.getSystemDate();
		// Each item is paired with the first circtran that has the same itemid; any later circtran
		// for that item is ignored.
		for (int i = 0; i < checkedOutItems.size(); i++) {
			ItemRecord item = checkedOutItems.get(i);
			CircTranRecord circtran = null;
			// Match any circtran with the item first
			for (int c = 0; c < circtrans.size(); c++) {
				if (circtrans.get(c).getItemid() == item.getItemid()) {
					circtran = circtrans.get(c);
					break;
				}
			}
			Date duedate = item.getDue_date();
			if (circtran == null) {
				// no circtran for this item: it adds nothing to the total
				continue;
			} else if (duedate != null && duedate.before(now)) {
				LoanRuleRecord rule = LoanRuleManager.getRule(circtran
						.getRuleid());
				// A missing rule for any item returns 0 for the whole list, dropping fines already
				// added up.
				if(rule == null) // no loan rule found
					return 0;
				fine += getFine(now, item, rule, true);
			}
		}
		return fine;
	}

	/**
	 * 
	 * This method is a static method to compute the fine for one one item.
	 * 
	 * @param expectedInDate
	 *            date the item is (or is expected to be) checked in
	 * @param item
	 *            the item
	 * @param rule
	 *            loan rule to apply
	 * @param useGraceLength
	 *            whether the grace length of the rule is taken into account
	 * @return the fine amount
	 */
	private static double getFine(Date expectedInDate, ItemRecord item,
			LoanRuleRecord rule, boolean useGraceLength) {
		double fine = 0.0;
		// use the in config due date method to figure the length
		int length = DueDate.getOverDueLength(expectedInDate, item, rule);
		int graceLen = 0;
		if (useGraceLength) {
			graceLen = rule.getGrace_len();
		}
		// Only when the length > 0
		if (length - graceLen > 0) {
			// if actual length > rule.maxfineday, set it equals to
			// rule.maxfineday
			if (length > rule.getMax_fine_day()) {
				length = rule.getMax_fine_day();
			}
			// Different rate for recall item
			if (item.getItem_status() == 'r') {
				fine = length * rule.getRecall_fine();
			} else {
				fine = length * rule.getRegular_fine();
			}
		}

		// if actual fine > rule.maxfine, set it equals to rule.maxfine;
		if (fine > rule.getMax_fine()) {
			fine = rule.getMax_fine();
		}
		return fine;
	}
}
