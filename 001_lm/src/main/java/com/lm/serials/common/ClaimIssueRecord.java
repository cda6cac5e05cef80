package com.lm.serials.common;

import java.util.Date;
import java.util.Objects;

/**
 * The class is used to store an issue concerned with claim. It corresponds to a database row
 * in table ClaimIssue.
 */
public class ClaimIssueRecord {
	/**
	 * Constant used to specify that the issue is suppressed.
	 */
	public static final char SUPPRESS = 'y';
	/**
	 * Constant used to specify that the issue is not suppressed.
	 */
	public static final char UNSUPPRESS = 'n';
	/**
	 * Constant used to specify that the issue's status is initiate.
	 */
	public static final char STATUS_INITIATE = 'o';
	/**
	 * Constant used to specify that the issue's status is sent.
	 */
	public static final char STATUS_SENT = 's';
	/**
	 * Constant used to specify that the issue's status is cancel.
	 */
	public static final char STATUS_CANCEL = 'c';
	/**
	 * Constant used to specify that the issue's status is reply.
	 */
	public static final char STATUS_REPLY = 'r';
	/**
	 * Constant used to specify that the issue's status is complete.
	 */
	public static final char STATUS_COMPLETE = 'f';

	private int clmissueid = -1;
	private int claimid = -1;
	private int venid = -1;
	private int bibid = -1;
	private int issueid = -1;
	private int orderid = -1;
	// This is used during the date claim process. It doesn't correspond to any
	// entity in database.
	private int claimruleid = -1;
	/**
	 * Starts at 0 for an issue that has not been claimed yet.
	 */
	private int claimsent = 0;
	/**
	 * Stays null until the claim is sent. Callers must allow for null.
	 */
	private Date first_sent = null;
	private Date last_sent = null;
	/**
	 * Defaults to UNSUPPRESS.
	 */
	private char suppress = 'n';
	/**
	 * Defaults to STATUS_INITIATE.
	 */
	private char status = 'o';

	public int getClmissueid() {
		return clmissueid;
	}

	public void setClmissueid(int clmissueid) {
		this.clmissueid = clmissueid;
	}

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

	public int getBibid() {
		return bibid;
	}

	public void setBibid(int bibid) {
		this.bibid = bibid;
	}

	public int getIssueid() {
		return issueid;
	}

	public void setIssueid(int issueid) {
		this.issueid = issueid;
	}

	public int getOrderid() {
		return orderid;
	}

	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}

	public int getClaimruleid() {
		return claimruleid;
	}

	public void setClaimruleid(int claimruleid) {
		this.claimruleid = claimruleid;
	}

	public int getClaimsent() {
		return claimsent;
	}

	public void setClaimsent(int claimsent) {
		this.claimsent = claimsent;
	}

	public Date getFirst_sent() {
		return first_sent;
	}

	public void setFirst_sent(Date first_sent) {
		this.first_sent = first_sent;
	}

	public Date getLast_sent() {
		return last_sent;
	}

	public void setLast_sent(Date last_sent) {
		this.last_sent = last_sent;
	}

	public char getSuppress() {
		return suppress;
	}

	public void setSuppress(char suppress) {
		this.suppress = suppress;
	}

	public char getStatus() {
		return status;
	}

	public void setStatus(char status) {
		this.status = status;
	}

	/**
	 * Set all the properties of the current record as the properties of the
	 * parameter.
	 * 
	 * @param claimIssueRecord
	 *            The parameter.
	 */
	public void set(ClaimIssueRecord claimIssueRecord) {
		// The two sent dates are copied by reference, so the record and its copy share the same
		// Date objects.
		setClmissueid(claimIssueRecord.clmissueid);
		setClaimid(claimIssueRecord.claimid);
		setVenid(claimIssueRecord.venid);
		setBibid(claimIssueRecord.bibid);
		setIssueid(claimIssueRecord.issueid);
		setOrderid(claimIssueRecord.orderid);
		setClaimruleid(claimIssueRecord.claimruleid);
		setClaimsent(claimIssueRecord.claimsent);
		setFirst_sent(claimIssueRecord.first_sent);
		setLast_sent(claimIssueRecord.last_sent);
		setSuppress(claimIssueRecord.suppress);
		setStatus(claimIssueRecord.status);
	}

	/**
	 * Unsent dates print as "null".
	 */
	public String toString() {
		return new StringBuilder("ClaimIssueID: ").append(this.getClmissueid())
				.append(", ClaimID: ").append(this.getClaimid())
				.append(", VenID: ").append(this.getVenid()).append(", BibID: ")
				.append(this.getBibid()).append(", Issueid: ")
				.append(this.getIssueid()).append(", Orderid: ")
				.append(this.getOrderid()).append(", Claimruleid: ")
				.append(this.getClaimruleid()).append(", Claim sent: ")
				.append(this.getClaimsent()).append(", First_Sent: ")
				.append(this.getFirst_sent()).append(", Last_Sent: ")
				.append(this.getLast_sent()).append(", Suppress: ")
				.append(this.getSuppress()).append(", Status: ")
				.append(this.getStatus()).toString();
	}

	/**
	 * Built through set(), so the sent dates are shared with the source.
	 */
	public ClaimIssueRecord clone() {
		ClaimIssueRecord newClaimIssueRecord = new ClaimIssueRecord();
		newClaimIssueRecord.set(this);

		return newClaimIssueRecord;
	}

	/**
	 * Every field is compared, including clmissueid and claimruleid, even though claimruleid has
	 * no column. Two issue objects for the same row can differ during the date claim process.
	 */
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (obj instanceof ClaimIssueRecord) {
			ClaimIssueRecord out = (ClaimIssueRecord) obj;
			if (clmissueid != out.clmissueid) {
				return false;
			}
			if (claimid != out.claimid) {
				return false;
			}
			if (venid != out.venid) {
				return false;
			}
			if (bibid != out.bibid) {
				return false;
			}
			if (issueid != out.issueid) {
				return false;
			}
			if (orderid != out.orderid) {
				return false;
			}
			if (claimruleid != out.claimruleid) {
				return false;
			}
			if (claimsent != out.claimsent) {
				return false;
			}
			// The sent dates stay null until the claim is sent.
			if (!Objects.equals(first_sent, out.first_sent)) {
				return false;
			}
			if (!Objects.equals(last_sent, out.last_sent)) {
				return false;
			}
			if (suppress != out.suppress) {
				return false;
			}
			if (status != out.status) {
				return false;
			}

			return true;
		} else {
			return false;
		}
	}
}
