/*
 * Mutable holder for one tagged row tied to an authid, carrying its order, a one-character tag
 * with two indicator characters, a position string and the data text; setters store values as
 * given, null included.
 */
package com.lm.circulation.common.model;

public class AuthtagRecord {
	
	private int authid, order;
	private char tag, ind1, ind2;
	private String data;
	private String position;
	
	public int getAuthid() {
		return authid;
	}
	public void setAuthid(int authid) {
		this.authid = authid;
	}
	public char getTag() {
		return tag;
	}
	public void setTag(char tag) {
		this.tag = tag;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public char getInd1() {
		return ind1;
	}
	public void setInd1(char ind1) {
		this.ind1 = ind1;
	}
	public char getInd2() {
		return ind2;
	}
	public void setInd2(char ind2) {
		this.ind2 = ind2;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	
	
	
	
	
	

}
