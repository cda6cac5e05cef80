package com.lm.acquisition.notice;

import com.lm.common.notice.NoticeMsgParams;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Java object that represents the acqnotices
 * table in the database. By default, the
 * recipient is a patron.
 */
public class AcqNoticeRecord {
	/**
	 *  Identifier of a given notice record.
	 */
	private int noticeId = 0;	//NOTICEID
	
	/**
	 * The time of notice message is created.
	 */
	private Timestamp created = null;	//CREATED
	
	/**
	 * The time of last time sent to recipient.
	 */
	private Timestamp lastSent = null;	//LASTSENT
	
	/**
	 * The number of time the message is sent to recipient.
	 */
	private int numSent = 0;	//NUMSENT
	
	/**
	 * The id of the recipient, where the recipient refers to patron or vendor account.
	 */
	private int recipientId = 0;	//RECIPIENT_ID
	
	/**
	 * The type of recipient account, whether patron ('p') or vendor ('v').
	 */
	private char recipientType = 'p';	//RECIPIENT_TYPE
	
	/**
	 * The message code of notification message.
	 */
	private int msgCode = 0;		//MSGCODE
	
	/**
	 * The sent method of notification message
	 */
	private char method = ' ';
	
	/**
	 * The notice type, one of the TYPE_ constants.
	 */
	private char type = ' ';	//TYPE
	
	/**
	 * The list of substitutes to generate a meaningful message to recipient.
	 */
	private NoticeMsgParams substitutes = new NoticeMsgParams();
	
	/**
	 * recipient's language preference
	 */
	private char contactLanguage = 'e';
	
	/**
	 * recipient's full name
	 */
	private String recipientFullName = "";
	
	/**
	 * recipient's email
	 */
	private String recipientEmail = "";
	
	/**
	 * The list of the notice detail. In case the notice is reminder to request
	 * or order.
	 */
	private ArrayList<AcqNoticeDetailRecord> details 
			= new ArrayList<AcqNoticeDetailRecord>();
	
		
	/*
	 * Notice types 'r' == request; 's' == sale suggestion 'a' == price
	 * request (ask); 'v' = vendor account; 'o' == order
	 */
	public static final char TYPE_REQUEST = 'r';				// patron
	public static final char TYPE_SALE_SUGGEST = 's';			// patron
	public static final char TYPE_PRICE_REQUEST = 'a';			//ask
	public static final char TYPE_VENDOR_ACCOUNT = 'v';			//vendor
	
	public static final char TYPE_ORDER = 'o';					//order
	public static final char TYPE_CONTINUTE_REMAIN_ORDER = 'm';	//call for continue remain order
	public static final char TYPE_CANCEL_REMAIN_ORDER = 'd';	//destroy remain order
	
	
	public int getNoticeId() {
		return noticeId;
	}
	public void setNoticeId(int noticeId) {
		this.noticeId = noticeId;
	}
	public Timestamp getCreated() {
		return created;
	}
	public void setCreated(Timestamp created) {
		this.created = created;
	}
	public Timestamp getLastSent() {
		return lastSent;
	}
	public void setLastSent(Timestamp lastSent) {
		this.lastSent = lastSent;
	}
	public int getNumSent() {
		return numSent;
	}
	public void setNumSent(int numSent) {
		this.numSent = numSent;
	}
	public int getMsgCode() {
		return msgCode;
	}
	public void setMsgCode(int msgCode) {
		this.msgCode = msgCode;
	}
	public char getMethod() {
		return method;
	}
	public void setMethod(char method) {
		this.method = method;
	}
	public char getType() {
		return type;
	}
	public void setType(char type) {
		this.type = type;
	}
	public NoticeMsgParams getSubstitutes() {
		return substitutes;
	}
	public void setSubstitutes(NoticeMsgParams substitutes) {
		this.substitutes = substitutes;
	}
	/*
	 * Set String-typed substitutes into NoticeMsgParams-typed variable.
	 */
	public void setSubstitutes(String substituteList){
		Pattern p = Pattern.compile("(\"[[\\w][\\s][\\/|\\[|\\]|\\\\|\\<|\\>|\\'|\\.|,|\\-|:|@]]*\")");
		Matcher matcher = p.matcher(substituteList);
		while(matcher.find()){
			String word = matcher.group();
			word = word.substring(1, word.length()-1);
			substitutes.add(word);
		}
	}
	public int getRecipientId() {
		return recipientId;
	}
	public void setRecipientId(int recipientId) {
		this.recipientId = recipientId;
	}
	public char getRecipientType() {
		return recipientType;
	}
	public void setRecipientType(char recipientType) {
		this.recipientType = recipientType;
	}
	public ArrayList<AcqNoticeDetailRecord> getDetails() {
		return details;
	}
	public void setDetails(ArrayList<AcqNoticeDetailRecord> details) {
		this.details = details;
	}
	public char getContactLanguage() {
		return contactLanguage;
	}
	public void setContactLanguage(char contactLanguage) {
		this.contactLanguage = contactLanguage;
	}
	public String getRecipientFullName() {
		return recipientFullName;
	}
	public void setRecipientFullName(String recipientFullName) {
		this.recipientFullName = recipientFullName;
	}
	public String getRecipientEmail() {
		return recipientEmail;
	}
	public void setRecipientEmail(String recipientEmail) {
		this.recipientEmail = recipientEmail;
	}
	
	
}
