/*
 * Holds one message: its numeric code, a description, and English and Thai text. The class also
 * defines eight message kind constants.
 */
package com.lm.acquisition.common.record;

public class AcqMessageRecord {

	private int msgCode;
	private String description;
	private String en_Msg;
	private String th_Msg;

	/**
	 * The codes run 0x00 to 0x07. Nothing in this class checks msgCode against them.
	 */
	public static final int MESSAGE_NORMAL          = 0x00;
	public static final int MESSAGE_ANNOUNCE_PRICE  = 0x01;
	public static final int MESSAGE_REQUEST_STATUS  = 0x02; 
	public static final int MESSAGE_PURCHASE_STATUS = 0x03; 
	public static final int MESSAGE_REQUEST_PRICE   = 0x04;   
	public static final int MESSAGE_PURCHASE_ORDER  = 0x05; 
	public static final int MESSAGE_CONTINUE_ORDER  = 0x06;
	public static final int MESSAGE_CANCEL_ORDER    = 0x07;
	
	public int getMsgCode() {
		return msgCode;
	}
	public void setMsgCode(int msgCode) {
		this.msgCode = msgCode;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getEn_Msg() {
		return en_Msg;
	}
	public void setEn_Msg(String en_Msg) {
		this.en_Msg = en_Msg;
	}
	public String getTh_Msg() {
		return th_Msg;
	}
	public void setTh_Msg(String th_Msg) {
		this.th_Msg = th_Msg;
	}
}
