/*
 * A mutable bean pairing an item branch id with a return branch id. clone builds a new instance
 * through the setters and copies both String references.
 */
package com.lm.common.dboperator.bean;

public class ReturnBranchRecord {
	private String itemBranchId;
	private String returnBranchId;
	
	public ReturnBranchRecord() {}
	
	public String getItemBranchId() {
		return itemBranchId;
	}
	
	public void setItemBranchId(String itemBranchId) {
		this.itemBranchId = itemBranchId;
	}
	
	public String getReturnBranchId() {
		return returnBranchId;
	}
	
	public void setReturnBranchId(String returnBranchId) {
		this.returnBranchId = returnBranchId;
	}
	
	public ReturnBranchRecord clone() {
		ReturnBranchRecord rbr = new ReturnBranchRecord();
		rbr.setItemBranchId(this.itemBranchId);
		rbr.setReturnBranchId(this.returnBranchId);
		return rbr;
	}
}
