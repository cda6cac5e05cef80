/*
 * Carries one acquisition request: its ids, dates, status, first patron, counts, score and request
 * type, on top of the bibliographic fields of ResourceInfo. Status and type are single chars named
 * by the constants below, and -1 marks an unset id. setManualRequest prepares the record for an
 * entry typed by a librarian, set copies another request into this one, and equals compares the
 * stored ids, dates, status, patron and counts.
 */
package com.lm.acquisition.common.record;

import java.util.Date;

public class RequestRecord extends ResourceInfo {
	private int reqId = -1;
	private int resId = -1;
	private Date created;
	private Date updated;
	/**
	 * These defaults make a new record a normal ('n') online ('o') request. The same 'o' also
	 * means REQUEST_SEND_ORDER, but only when it is read from status.
	 */
	private char status = 'n';
	private int ptnid = -1;
	private int numRequest = 0;
	private int score = 0;
	private int numVendor = 0;
	private int lastStaffid = 0;
	private char type = 'o';
	
	
	//Static Field
	/**The value of request state*/
	/** Request approved*/
	public static final char REQUEST_APPROVED = 'a';
	/** Request from patron = online request */
	public static final char REQUEST_NORMAL = 'n';
	/** Request from price checking*/
	public static final char REQUEST_PRICE_CHECK = 'p';
	/** Request sent to vendor*/
	public static final char REQUEST_SEND_ORDER = 'o';
	/** Request was canceled*/
	public static final char REQUEST_CANCEL = 'c';
	/** Request has been procressed*/
	public static final char REQUEST_FINISH = 'f';
	/** Request type = Online */
	public static final char TYPE_ONLINE = 'o';
	/** Request type = Book Fair */
	public static final char TYPE_BOOKFAIR = 'b';	
	/** Request type = Manual Order */
	public static final char TYPE_LIBRARIAN = 'l';	
	
	
	//Public Method
	public int getReqId() {
		return reqId;
	}
	public int getResId() {
		return resId;
	}
	public Date getCreated() {
		return created;
	}
	public Date getUpdated() {
		return updated;
	}
	public char getStatus() {
		return status;
	}
	public int getNumRequest() {
		return numRequest;
	}
	public int getScore() {
		return score;
	}
	public int getNumVendor() {
		return numVendor;
	}
	public void setReqId(int reqId) {
		this.reqId = reqId;
	}
	public void setResId(int resId) {
		this.resId = resId;
	}
	public void setCreated(Date created) {
		this.created = created;
	}
	public void setUpdated(Date updated) {
		this.updated = updated;
	}
	public void setStatus(char status) {
		this.status = status;
	}
	/**
	 * ptnid is read and written under the name first patron.
	 */
	public int getFirstPatron() {
		return ptnid;
	}
	public int getLastStaffId() {
		return lastStaffid;
	}
	public void setFirstPatron(int firstPatron) {
		this.ptnid = firstPatron;
	}
	public void setNumRequest(int numRequest) {
		this.numRequest = numRequest;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public void setNumVendor(int numVendor) {
		this.numVendor = numVendor;
	}
	public void setLastStaffId(int lastStaffId) {
		this.lastStaffid = lastStaffId;
	}
	public char getType() {
		return type;
	}
	public void setType(char type) {
		this.type = type;
	}
	/**
	 * reqId, bibId and the bibliographic fields are kept. The resource id, patron and counts are
	 * reset, both dates are stamped with the same current time, and type becomes TYPE_LIBRARIAN.
	 */
	public void setManualRequest(){
		Date date =new Date();
		this.resId =-1;
		this.created =date;
		this.updated =date;
		this.status =RequestRecord.TYPE_ONLINE;
		this.numRequest =0;
		this.score =0;
		this.numVendor =0;
		this.ptnid =-1;
		this.type =RequestRecord.TYPE_LIBRARIAN;
	}
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof RequestRecord){
			RequestRecord newObj = (RequestRecord)obj;
			// Date.equals is called on this record's dates, so created and updated must be set
			// here. Title, author, lastStaffid and type are not compared.
			if(this.reqId==newObj.reqId && 
					this.resId==newObj.resId && 
					this.bibId==newObj.bibId && 
					this.created.equals(newObj.created) && 
					this.updated.equals(newObj.updated) && 
					this.status==newObj.status && 
					this.ptnid==newObj.ptnid && 
					this.numRequest==newObj.numRequest &&
					this.score==newObj.score &&
					this.numVendor==newObj.numVendor)
					return true;
			return false;
		}
		return false;
	}
	/**
	 * Copies the fields that equals compares, plus title, author, ISN, publisher and year, and
	 * leaves lastStaffid and type unchanged. The Date objects are shared with the source, not
	 * duplicated.
	 */
	public void set(RequestRecord request){
		this.reqId =request.getReqId();
		this.resId =request.getResId();
		this.bibId=request.getBibId();
		this.created =request.getCreated();
		this.updated =request.getUpdated();
		this.status =request.getStatus();
		this.ptnid =request.getFirstPatron();
		this.numRequest =request.getNumRequest();
		this.score =request.getScore();
		this.numVendor =request.getNumVendor();
		this.setTitle(request.getTitle());
		this.setAuthor(request.getAuthor());
		this.setIsn(request.getIsn());
		this.setPublisher(request.getPublisher());
		this.setYear(request.getYear());
	}
}
