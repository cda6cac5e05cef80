package com.lm.circulation.common.model;

import com.lm.circulation.common.impl.CodeTranslator;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.recordmanager.LMComparator;

import java.sql.Timestamp;

import org.eclipse.swt.graphics.Color;

/**
 * One fine transaction: the charges, the amount assessed and what is still unpaid for a patron,
 * item and circulation.
 */
public class FineTranRecord implements ITableFiller {
	private int fineid;
	private String locid; // location id
	private int ptnid; // patron id
	private int itemid;
	private int circid; // circulation id
	private Timestamp date; // finetran date
	private double fine; // fine (rate)
	private double proc_fee;
	private double bill_fee;
	private double other_fee;
	private char charge_type; // one of the CHARGETYPE_* constants
	private double amt; // amount assessed for the charges specified in the
	// transaction
	private double unpaid; // unpaid fine
	private String note;

	/**
	 * Charge type codes stored in charge_type. CodeTranslator turns them into display labels.
	 */
	public static final char CHARGETYPE_OVERDUE = 'o';

	public final static char CHARGETYPE_LOST = 'l'; // Lost(not return).
	public final static char CHARGETYPE_PHOTO = 'p'; // Photocopy
	public final static char CHARGETYPE_MANUAL = 'c'; // Manually charged
	public final static char CHARGETYPE_MISSING = 'm'; // (missing part only)
	public final static char CHARGETYPE_DAMAGE = 'd'; // (accident damage
	// only).
	public final static char CHARGETYPE_RESERVE = 'r'; // hold not picked up.
	public final static char CHARGETYPE_OTHER = 't'; // other (e.g. Processing
	// fees).

	public FineTranRecord() {
		// Ids start at -1 until set, and the location comes from Config.
		setFineid(-1);
		setLocid(Config.getLocation());

		setPtnid(-1);
		setItemid(-1);
		setCircid(-1);

		// The date starts at the epoch rather than null because set and equals call methods on it
		// without a null check.
		setDate(new Timestamp(0));

		setFine(0.0);
		setProc_fee(0.0);
		setBill_fee(0.0);
		setOther_fee(0.0);

		setCharge_type(CHARGETYPE_OVERDUE);

		setAmt(0.0);
		setUnpaid(0.0);
		// The note starts empty for the same reason, since equals calls getNote().equals.
		setNote("");
	}

	/**
	 * @return the fineid
	 */
	public int getFineid() {
		return fineid;
	}

	/**
	 * @param fineid
	 *            the fineid to set
	 */
	public void setFineid(int fineid) {
		this.fineid = fineid;
	}

	/**
	 * @return the locid
	 */
	public String getLocid() {
		return locid;
	}

	/**
	 * @param locid
	 *            the locid to set
	 */
	public void setLocid(String locid) {
		this.locid = locid;
	}

	/**
	 * @return the ptnid
	 */
	public int getPtnid() {
		return ptnid;
	}

	/**
	 * @param ptnid
	 *            the ptnid to set
	 */
	public void setPtnid(int ptnid) {
		this.ptnid = ptnid;
	}

	/**
	 * @return the itemid
	 */
	public int getItemid() {
		return itemid;
	}

	/**
	 * @param itemid
	 *            the itemid to set
	 */
	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	/**
	 * @return the circid
	 */
	public int getCircid() {
		return circid;
	}

	/**
	 * @param circid
	 *            the circid to set
	 */
	public void setCircid(int circid) {
		this.circid = circid;
	}

	/**
	 * @return the date
	 */
	public Timestamp getDate() {
		return date;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setDate(Timestamp date) {
		this.date = date;
	}

	/**
	 * @return the fine
	 */
	public double getFine() {
		return fine;
	}

	/**
	 * @param fine
	 *            the fine to set
	 */
	public void setFine(double fine) {
		this.fine = fine;
	}

	/**
	 * @return the proc_fee
	 */
	public double getProc_fee() {
		return proc_fee;
	}

	/**
	 * @param proc_fee
	 *            the proc_fee to set
	 */
	public void setProc_fee(double proc_fee) {
		this.proc_fee = proc_fee;
	}

	/**
	 * @return the bill_fee
	 */
	public double getBill_fee() {
		return bill_fee;
	}

	/**
	 * @param bill_fee
	 *            the bill_fee to set
	 */
	public void setBill_fee(double bill_fee) {
		this.bill_fee = bill_fee;
	}

	/**
	 * @return the other_fee
	 */
	public double getOther_fee() {
		return other_fee;
	}

	/**
	 * @param other_fee
	 *            the other_fee to set
	 */
	public void setOther_fee(double other_fee) {
		this.other_fee = other_fee;
	}

	/**
	 * @return the charge_type
	 */
	public char getCharge_type() {
		return charge_type;
	}

	/**
	 * @param charge_type
	 *            the charge_type to set
	 */
	public void setCharge_type(char charge_type) {
		this.charge_type = charge_type;
	}

	/**
	 * @return the amt
	 */
	public double getAmt() {
		return amt;
	}

	/**
	 * @param amt
	 *            the amt to set
	 */
	public void setAmt(double amt) {
		this.amt = amt;
	}

	/**
	 * @return the unpaid
	 */
	public double getUnpaid() {
		return unpaid;
	}

	/**
	 * @param unpaid
	 *            the unpaid to set
	 */
	public void setUnpaid(double unpaid) {
		this.unpaid = unpaid;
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

	/**
	 * A null rec leaves this record unchanged. The date is copied into a new Timestamp so the two
	 * records never share it. A record whose date is null cannot be copied.
	 */
	public void set(FineTranRecord rec) {
		if (rec != null) {
			this.setFineid(rec.getFineid());
			this.setLocid(rec.getLocid());
			this.setPtnid(rec.getPtnid());
			this.setItemid(rec.getItemid());
			this.setCircid(rec.getCircid());

			this.setDate(new Timestamp(rec.getDate().getTime()));

			this.setFine(rec.getFine());
			this.setProc_fee(rec.getProc_fee());
			this.setBill_fee(rec.getBill_fee());
			this.setOther_fee(rec.getOther_fee());

			this.setCharge_type(rec.getCharge_type());
			this.setAmt(rec.getAmt());
			this.setUnpaid(rec.getUnpaid());

			this.setNote(rec.getNote());
		}
	}

	/**
	 * Goes through set, so the copy gets its own Timestamp.
	 */
	public Object clone() {
		FineTranRecord newRec = new FineTranRecord();
		newRec.set(this);
		return newRec;
	}

	/**
	 * Compares all fourteen fields, with doubles compared by exact ==, so 0.1 + 0.2 and 0.3
	 * differ. The argument must be a FineTranRecord, and locid and note must be non-null.
	 * FineRecord does not override this, so its title and payments are ignored.
	 */
	public boolean equals(Object record) {
		boolean result = true;

		FineTranRecord rec = (FineTranRecord) record;

		result &= getFineid() == rec.getFineid();
		result &= getLocid().equals(rec.getLocid());
		result &= getPtnid() == rec.getPtnid();
		result &= getItemid() == rec.getItemid();

		result &= getCircid() == rec.getCircid();

		result &= LMComparator.equalsTimestamp(getDate(), rec.getDate());
		result &= getFine() == rec.getFine();
		result &= getProc_fee() == rec.getProc_fee();
		result &= getBill_fee() == rec.getBill_fee();
		result &= getOther_fee() == rec.getOther_fee();

		result &= getCharge_type() == rec.getCharge_type();
		result &= getAmt() == rec.getAmt();
		result &= getUnpaid() == rec.getUnpaid();
		result &= getNote().equals(rec.getNote());

		return result;
	}

	public String toString() {
		StringBuffer temp = new StringBuffer();
		// getClass gives the runtime type, so a FineRecord prints as [FineRecord].
		temp.append("[" + this.getClass().getName().replaceAll(".+\\.", "") + "]");
		temp.append("{");
		temp.append("FineId:" + getFineid() + ",");
		temp.append("Amount:" + getAmt() + ",");
		temp.append("Bill_fee:" + getBill_fee() + ",");
		temp.append("Charge_type:" + getCharge_type() + ",");
		temp.append("CircId:" + getCircid() + ",");
		temp.append("DATE:" + getDate());
		temp.append("Fine:" + getFine() + ",");
		temp.append("ItemId:" + getItemid() + ",");
		temp.append("LocId:" + getLocid() + ",");
		temp.append("Note:" + getNote() + ",");
		temp.append("Other_fee:" + getOther_fee() + ",");
		temp.append("Proc_fee:" + getProc_fee() + ",");
		temp.append("PtnId:" + getPtnid() + ",");
		temp.append("Unpaid:" + getUnpaid() + ",");
		temp.append("}");
		return temp.toString();
	}

	//------------------------------------------------------------------------------------
	// method below for ITableFiller
	//------------------------------------------------------------------------------------

	/**
	 * Rows with a partly paid fine are highlighted with the alert colour.
	 */
	public Color getBackground(int index) {
		Color theColor = null;

		// Any difference counts. Amt 10.00 with unpaid 4.00 or unpaid 0.00 both get the alert
		// colour. Only amt equal to unpaid gives the normal table colour.
		if (getAmt() != getUnpaid()) {
			theColor = Config.getTheme().getBgRowAlert();
		} else
			theColor = Config.getTheme().getBgTable();
		return theColor;
	}

	public Color[] getBackgrounds() {
		return null;
	}

	public int getMaxColumn() {
		// Four columns here; FineRecord widens this to five.
		int maxCol = 4;
		return maxCol;
	}

	/**
	 * Columns are 0 fine id, 1 charge type label, 2 amount, 3 unpaid. Other indexes give an empty
	 * string.
	 */
	public String getValue(int aCol) {
		String aStr = "";
		switch (aCol) {
		case 0:
			aStr = String.valueOf(getFineid());
			break;
		case 1:
			aStr = CodeTranslator.getFineChargeType(getCharge_type());
			break;
		case 2:
			aStr = StringOperator.toDecimalString(getAmt(), false);
			break;
		case 3:
			aStr = StringOperator.toDecimalString(getUnpaid(), false);
			break;
		default:
			break;
		}
		return aStr;
	}

	public boolean isChecked() {
		return false;
	}

	public void setChecked(boolean checked) {
	}

	// end of (ITableFiller)
	//------------------------------------------------------------------------------------	
}
