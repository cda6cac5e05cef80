package com.lm.serials.common;

import java.util.Date;
import java.util.Objects;

/**
 * The class is used to store the data of a claim. It corresponds to a database
 * row in table Claim.
 */
public class ClaimRecord {
	/**
	 * Constant used to specify that level of claim is title.
	 */
	public static final char LEVEL_TITLE = 't';
	/**
	 * Constant used to specify that level of claim is vendor.
	 */
	public static final char LEVEL_VENDOR = 'v';
	/**
	 * Constant used to specify that type of claim is auto.
	 */
	public static final char CLAIM_AUTO = 'y';
	/**
	 * Constant used to specify that type of claim is partially auto.
	 */
	public static final char CLAIM_PARTIALLY_AUTO = 'g';
	/**
	 * Constant used to specify that type of claim is manual.
	 */
	public static final char CLAIM_MANUAL = 'n';

	private int claimid = -1;
	private int venid = -1;
	private String branchid = "";
	/**
	 * The blank default matches neither LEVEL_TITLE nor LEVEL_VENDOR.
	 */
	private char level = ' ';
	private int num_email = 0;
	private int num_print = 0;
	/**
	 * Stays null until the claim is first sent.
	 */
	private Date last_sent = null;

	public int getClaimid() {
		return claimid;
	}

	public void setClaimid(int claimid) {
		this.claimid = claimid;
	}

	public int getVenid() {
		return venid;
	}

	public void setVenid(int venid) {
		this.venid = venid;
	}

	public String getBranchid() {
		return branchid;
	}

	public void setBranchid(String branchid) {
		this.branchid = branchid;
	}

	public char getLevel() {
		return level;
	}

	public void setLevel(char level) {
		this.level = level;
	}

	public int getNum_email() {
		return num_email;
	}

	public void setNum_email(int num_email) {
		this.num_email = num_email;
	}

	public int getNum_print() {
		return num_print;
	}

	public void setNum_print(int num_print) {
		this.num_print = num_print;
	}

	public Date getLast_sent() {
		return last_sent;
	}

	public void setLast_sent(Date last_sent) {
		this.last_sent = last_sent;
	}

	/**
	 * Set all the properties of the current record as the properties of the
	 * parameter.
	 * 
	 * @param claimRecord
	 *            The parameter.
	 */
	public void set(ClaimRecord claimRecord) {
		setClaimid(claimRecord.claimid);
		setVenid(claimRecord.venid);
		setBranchid(claimRecord.branchid);
		setLevel(claimRecord.level);
		setNum_email(claimRecord.num_email);
		setNum_print(claimRecord.num_print);
		// The Date is shared with the source rather than duplicated.
		setLast_sent(claimRecord.last_sent);
	}

	/**
	 * An unsent claim prints "null" for Last_Sent.
	 */
	public String toString() {
		return new StringBuilder("ClaimID: ").append(this.getClaimid())
				.append(", VenID: ").append(this.getVenid())
				.append(", BranchID: ").append(this.getBranchid())
				.append(", Level: ").append(this.getLevel())
				.append(", Num_Email: ").append(this.getNum_email())
				.append(", Num_Print: ").append(this.getNum_print())
				.append(", Last_Sent: ").append(this.getLast_sent()).toString();
	}

	public ClaimRecord clone() {
		ClaimRecord newClaimRecord = new ClaimRecord();
		newClaimRecord.set(this);

		return newClaimRecord;
	}

	/**
	 * branchid must be non-null on this side. last_sent may be null on both sides.
	 */
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (obj instanceof ClaimRecord) {
			ClaimRecord out = (ClaimRecord) obj;
			if (claimid != out.claimid) {
				return false;
			}
			if (venid != out.venid) {
				return false;
			}
			if (!branchid.equals(out.branchid)) {
				return false;
			}
			if (level != out.level) {
				return false;
			}
			if (num_email != out.num_email) {
				return false;
			}
			if (num_print != out.num_print) {
				return false;
			}
			// The last sent date stays null until the claim is sent.
			if (!Objects.equals(last_sent, out.last_sent)) {
				return false;
			}

			return true;
		} else {
			return false;
		}
	}
}
