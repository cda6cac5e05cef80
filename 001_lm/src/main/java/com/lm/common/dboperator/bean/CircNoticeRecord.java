/*
 * Holds one circulation notice: a numeric message code, a description, and English and Thai
 * message text, with value equality and a field-by-field copy.
 */
package com.lm.common.dboperator.bean;

public class CircNoticeRecord {
	private int msgCode;
	private String description = new String();
	private String en_Msg = new String();
	private String th_Msg = new String();
	
	public int getMsgCode(){
		return msgCode;
	}
	public void setMsgCode(int msgCode){
		this.msgCode = msgCode;
	}
	
	public String getDescription(){
		return description;
	}
	public void setDescription(String description){
		this.description = description;
	}
	
	public String getEn_Msg(){
		return en_Msg;
	}
	public void setEn_Msg(String en_Msg){
		this.en_Msg = en_Msg;
	}
	
	public String getTh_Msg(){
		return th_Msg;
	}
	public void setTh_Msg(String th_Msg){
		this.th_Msg = th_Msg;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Anything that is not a CircNoticeRecord, null included, is unequal. Otherwise all four
		// fields must match, with the strings compared by content, so this record's strings must
		// be non-null.
		if (!(obj instanceof CircNoticeRecord)) {
			return false;
		}
		CircNoticeRecord another = (CircNoticeRecord) obj;		
		boolean equals = true;
		equals &= msgCode == another.getMsgCode();
		equals &= th_Msg.equals(another.getTh_Msg() );
		equals &= en_Msg.equals(another.getEn_Msg() );
		equals &= description.equals(another.getDescription() );
		return equals;
	}
	
	@Override
	public CircNoticeRecord clone() {
		// The copy gets fresh String objects, so equals holds between the original and the copy
		// while they share no string instances.
		CircNoticeRecord newRecord = new CircNoticeRecord();
		newRecord.setMsgCode(msgCode);
		newRecord.setDescription(new String(description));
		newRecord.setEn_Msg(new String(en_Msg));
		newRecord.setTh_Msg(new String(th_Msg));
		
		return newRecord;
	}
}
