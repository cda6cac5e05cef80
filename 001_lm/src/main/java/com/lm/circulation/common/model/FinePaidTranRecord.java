/*
 * Holds one payment made against a fine: the fine id, payment time, payment type code, amount and
 * staff id. It supports copying through set and clone, field-by-field equality, and a debug
 * string. As an ITableFiller it feeds a four-column table row of type text, amount, local
 * date-time and staff id.
 */
package com.lm.circulation.common.model;

import com.lm.circulation.common.impl.CodeTranslator;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.recordmanager.LMComparator;

import java.sql.Timestamp;

import org.eclipse.swt.graphics.Color;

public class FinePaidTranRecord implements ITableFiller {
	private int fineid;
	private Timestamp pay_date;
	private char pay_type;
	private double amt;
	private int staffid;

	public FinePaidTranRecord() {
	}

	/**
	 * @param fineid
	 *            the fineid to set
	 */
	public void setFineid(int fineid) {
		this.fineid = fineid;
	}

	/**
	 * @return the fineid
	 */
	public int getFineid() {
		return fineid;
	}

	/**
	 * @param pay_date
	 *            the pay_date to set
	 */
	public void setPay_date(Timestamp pay_date) {
		this.pay_date = pay_date;
	}

	/**
	 * @return the pay_date
	 */
	public Timestamp getPay_date() {
		return pay_date;
	}

	/**
	 * return the sql format String : yyyy-mm-dd hh:mm:ss.f
	 * 
	 * @return
	 */
	public String getPay_dateSQL() {
		// Uses Timestamp.toString, which gives the JDBC escape form; pay_date must be set or this
		// throws NullPointerException.
		return pay_date.toString();
	}

	/**
	 * @param pay_type
	 *            the pay_type to set
	 */
	public void setPay_type(char pay_type) {
		this.pay_type = pay_type;
	}

	/**
	 * @return the pay_type
	 */
	public char getPay_type() {
		return pay_type;
	}

	/**
	 * @param amt
	 *            the amt to set
	 */
	public void setAmt(double amt) {
		this.amt = amt;
	}

	/**
	 * @return the amt
	 */
	public double getAmt() {
		return amt;
	}

	/**
	 * @param staffid
	 *            the staffid to set
	 */
	public void setStaffid(int staffid) {
		this.staffid = staffid;
	}

	/**
	 * @return the staffid
	 */
	public int getStaffid() {
		return staffid;
	}

	/**
	 * Copies each field from rec, and a null rec leaves this unchanged. The Timestamp object is
	 * shared with rec here, whereas clone makes a new one.
	 */
	public void set(FinePaidTranRecord rec) {
		if (rec != null) {
			this.setFineid(rec.getFineid());
			this.setAmt(rec.getAmt());
			this.setPay_date(rec.getPay_date());
			this.setStaffid(rec.getStaffid());
			this.setPay_type(rec.getPay_type());
		}
	}

	/**
	 * Compares all five fields. The argument must be a non-null FinePaidTranRecord, because the
	 * cast and the getter calls run before any check. FineRecord.hasPaid relies on this to spot
	 * duplicate payments.
	 */
	public boolean equals(Object record) {
		boolean result = true;

		FinePaidTranRecord rec = (FinePaidTranRecord) record;
		result &= getFineid() == rec.getFineid();
		result &= getAmt() == rec.getAmt();
		result &= LMComparator.equalsTimestamp(getPay_date(), rec.getPay_date());
		result &= getStaffid() == rec.getStaffid();
		result &= getPay_type() == rec.getPay_type();
		return result;
	}

	public Object clone() {
		FinePaidTranRecord newRec = new FinePaidTranRecord();
		newRec.setFineid(getFineid());
		// A fresh Timestamp built from the millisecond time keeps the copy's date independent of
		// this one; pay_date must not be null here.
		newRec.setPay_date(new Timestamp(getPay_date().getTime()));
		newRec.setPay_type(getPay_type());
		newRec.setAmt(getAmt());
		newRec.setStaffid(getStaffid());
		return newRec;
	}

	public String toString() {
		StringBuffer temp = new StringBuffer();
		// The regex strips everything up to the last dot, so
		// com.lm.circulation.common.model.FinePaidTranRecord becomes FinePaidTranRecord.
		temp.append("[" + this.getClass().getName().replaceAll(".+\\.", "") + "]");
		temp.append("{");
		temp.append("FineId:" + getFineid() + ",");
		temp.append("Amount:" + getAmt() + ",");
		temp.append("StaffId:" + getStaffid() + ",");
		temp.append("PayType:" + getPay_type() + ",");
		temp.append("PAY_DATE:" + getPay_date());
		temp.append("}");
		return temp.toString();
	}

	//------------------------------------------------------------------------------------
	// method below for ITableFiller
	//------------------------------------------------------------------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see ITableFiller#getBackground(int)
	 */
	public Color getBackground(int aCol) {
		// Every column gets the same theme table colour, so payment rows are never highlighted.
		return Config.getTheme().getBgTable();
	}

	/*
	 *  (non-Javadoc)
	 * 
	 * @see ITableFiller#getBackgrounds()
	 */
	public Color[] getBackgrounds() {
		return null;
	}

	/*
	 *  (non-Javadoc)
	 * 
	 * @see ITableFiller#getMaxColumn()
	 */
	public int getMaxColumn() {
		// Must match the cases in getValue, which handles indices 0 to 3.
		return 4;
	}

	/**
	 * Maps a column index to display text; any index outside 0 to 3 yields an empty string.
	 */
	public String getValue(int index) {
		String aStr = "";
		switch (index) {
		case 0:
			aStr = CodeTranslator.getFinePaidPayType(getPay_type());
			break;
		case 1:
			aStr = StringOperator.toDecimalString(getAmt(), false);
			break;
		case 2:
			aStr = DateOperator.toDateTimeLocaleString(getPay_date());
			break;
		case 3:
			aStr = String.valueOf(getStaffid());
			break;
		default:
			break;

		}
		return aStr;
	}

	/**
	 * Payment rows are never checked, and setChecked ignores its argument.
	 */
	public boolean isChecked() {
		return false;
	}

	public void setChecked(boolean checked) {
	}
}
