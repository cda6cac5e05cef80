/*
 * Extends a circulation transaction record with what a pending notice needs: a message code, the
 * patron's email, a communication-preference character and a fine id. It has only plain getters
 * and setters with no validation. Unset numeric fields stay 0.
 */
package com.lm.management.admin.pendingnotice;

import com.lm.circulation.common.model.CircTranRecord;

public class CircTranNoticeRecord extends CircTranRecord {
	private int msgcode;
	private String email;
	private char comm_pref;
	private int fineid;

	public int getFineid() {
		return fineid;
	}
	
	public void setFineid(int fineid) {
		this.fineid = fineid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public char getComm_pref() {
		return comm_pref;
	}

	public void setComm_pref(char comm_pref) {
		this.comm_pref = comm_pref;
	}

	public int getMsgcode() {
		return msgcode;
	}

	public void setMsgcode(int msgcode) {
		this.msgcode = msgcode;
	}
}
