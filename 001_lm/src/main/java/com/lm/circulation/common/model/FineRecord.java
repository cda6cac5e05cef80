/*
 * Extends a fine transaction with the item title and the list of payments made against it, and
 * shows it as a five-column table row. set and clone rebuild the payment list from fresh
 * FinePaidTranRecord copies. addPaid guards the list by fine id and equality, and noChanged
 * compares only ids and money fields.
 */
package com.lm.circulation.common.model;

import com.lm.circulation.common.impl.CodeTranslator;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.lmoperator.text.StringOperator;

import java.util.ArrayList;

public class FineRecord extends FineTranRecord {
	private String title = null;
	private ArrayList<FinePaidTranRecord> paidList;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public FineRecord() {
		paidList = new ArrayList<FinePaidTranRecord>();
		setTitle("");
	}

	public ArrayList<FinePaidTranRecord> getFinePaidList() {
		return paidList;
	}

	/**
	 * rec must not be null: the superclass set skips a null rec, but reading rec.title would then
	 * throw.
	 */
	public void set(FineRecord rec) {
		super.set(rec);
		this.setTitle(rec.title);

		// Clearing first keeps entries from an earlier set out of the list. Each payment is copied
		// into a new object, so the two lists don't share entries.
		paidList.clear();
		for (int i = 0; i < rec.getFinePaidList().size(); i++) {
			FinePaidTranRecord frec = new FinePaidTranRecord();
			frec.set(rec.getFinePaidList().get(i));
			paidList.add(frec);
		}
	}

	public Object clone() {
		FineRecord newRec = new FineRecord();
		newRec.set(this);
		return newRec;
	}

	public boolean addPaid(FinePaidTranRecord frec) {
		// Accepts a payment only if it belongs to this fine and no equal one is already listed.
		// For example, on fine 7 a payment for fine 8, or a second identical payment, returns
		// false.
		if (frec != null && frec.getFineid() == this.getFineid() && (hasPaid(frec) == false)) {
			paidList.add(frec);
			return true;
		} else
			return false;

	}

	public boolean hasPaid(FinePaidTranRecord frec) {
		boolean has = false;

		for (int i = 0; i < paidList.size(); i++) {
			FinePaidTranRecord pTranRec = paidList.get(i);
			if (pTranRec.equals(frec)) {
				has = true;
				break;
			}
		}
		return has;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append(super.toString());
		sb.append(getTitle());
		return sb.toString();
	}

	//------------------------------------------------------------------------------------
	// From here, methods for ITableFiller
	//------------------------------------------------------------------------------------

	public int getMaxColumn() {
		return 5;
	}

	public String getValue(int aCol) {
		String aStr = "";
		switch (aCol) {
		case 0:
			// Manual and photocopy charges show the note instead of the title, and null values
			// display as empty text.
			if ((getCharge_type() == CHARGETYPE_MANUAL) || (getCharge_type() == CHARGETYPE_PHOTO)) {
				aStr = CommonMessage.getString("Text.note") + " : " + get(getNote());
			} else {
				aStr = get(getTitle());
			}
			break;
		case 1:
			aStr = CodeTranslator.getFineChargeType(getCharge_type());
			break;
		case 2:
			aStr = get(getLocid());
			break;
		case 3:
			aStr = StringOperator.toDecimalString(getUnpaid(), false);			
			break;
		case 4:
			aStr = StringOperator.toDecimalString(getAmt(), false);			
			break;
		default:
			break;
		}
		return aStr;
	}

	private String get(String str) {
		if (str == null)
			return "";
		else
			return str;
	}

	/**
	 * Ignores date, note, location, patron, item, title and payments; only the ids, amounts and
	 * fees count.
	 */
	public boolean noChanged(FineRecord rec) {
		if (getFineid() == rec.getFineid() && getCircid() == rec.getCircid()
				&& getAmt() == rec.getAmt() && getUnpaid() == rec.getUnpaid()
				&& getFine() == rec.getFine() && getCharge_type() == rec.getCharge_type()
				&& getProc_fee() == rec.getProc_fee() && getBill_fee() == rec.getBill_fee()
				&& getOther_fee() == rec.getOther_fee())
			return true;
		else
			return false;
	}
}
