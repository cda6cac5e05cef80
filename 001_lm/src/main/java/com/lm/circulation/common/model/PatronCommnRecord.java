package com.lm.circulation.common.model;

import java.sql.Timestamp;

public class PatronCommnRecord {

	private int msgIdVar; // PK 
	private int ptnIdVar;

	/**
	 * Defaults to 0 until set; nothing here ties it to the reply fields.
	 */
	private int staffIdVar;
	private Timestamp dateRecvVar; // 收到日时
	private String subjectRecvVar; // 收到来信主题
	private String msgRecvVar; // 收到来信内容
	private Timestamp dateReplyVar; // 回信日时
	private String subjectReplyVar; // 回信主题
	private String msgReplyVar; // 回信内容

	/**
	 * Type and status are single chars with no range check, so any char passed to setMsgType or
	 * setStatus is kept as given.
	 */
	private char msgTypeVar;
	private char statusVar; // 状态

	public int getMsgId() {
		return msgIdVar;
	}

	public void setMsgId(int msgid) {
		this.msgIdVar = msgid;
	}

	public int getPtnId() {
		return ptnIdVar;
	}

	public void setPtnId(int ptnid) {
		this.ptnIdVar = ptnid;
	}

	public int getStaffId() {
		return staffIdVar;
	}

	public void setStaffId(int staffid) {
		this.staffIdVar = staffid;
	}

	public String getSubjectRecv() {
		return subjectRecvVar;
	}

	/**
	 * The parameter names say sent while the fields hold received values; each setter still writes
	 * its argument straight into the matching Recv or Reply field.
	 */
	public void setSubjectRecv(String subject_sent) {
		this.subjectRecvVar = subject_sent;
	}

	public String getSubjectReply() {
		return subjectReplyVar;
	}

	public void setSubjectReply(String subject_reply) {
		this.subjectReplyVar = subject_reply;
	}

	public Timestamp getDateRecv() {
		return dateRecvVar;
	}

	public void setDateRecv(Timestamp date_sent) {
		this.dateRecvVar = date_sent;
	}

	public Timestamp getDateReply() {
		return dateReplyVar;
	}

	public void setDateReply(Timestamp date_reply) {
		this.dateReplyVar = date_reply;
	}

	public String getMsgRecv() {
		return msgRecvVar;
	}

	public void setMsgRecv(String msg_sent) {
		this.msgRecvVar = msg_sent;
	}

	public String getMsgReply() {
		return msgReplyVar;
	}

	public void setMsgReply(String msg_reply) {
		this.msgReplyVar = msg_reply;
	}

	public char getMsgType() {
		return msgTypeVar;
	}

	public void setMsgType(char msg_type) {
		this.msgTypeVar = msg_type;
	}

	public char getStatus() {
		return statusVar;
	}

	public void setStatus(char status) {
		this.statusVar = status;
	}

}
