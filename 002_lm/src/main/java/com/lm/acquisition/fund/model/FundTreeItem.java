/*
 * Lets a fund record sit in a tree. Each item carries a parent link and an ordered list of child
 * items. addChildItem copies a plain FundRecord into a new child node. setValue copies the record
 * fields one by one and leaves the tree links untouched.
 */
package com.lm.acquisition.fund.model;

import com.lm.acquisition.common.record.FundRecord;

import java.util.ArrayList;

public class FundTreeItem extends FundRecord{
	protected FundTreeItem parent;
	protected ArrayList<FundTreeItem> children;
	
	public FundTreeItem() {
		super();
		children = new ArrayList<FundTreeItem>();
		this.parent = null;
	}
	/**
	 * Delegates with a null parent, giving a node at root level.
	 */
	public FundTreeItem(FundRecord fundRecord) {
		this(null,fundRecord);

	}
	public FundTreeItem(FundTreeItem parent, FundRecord fundRecord){
		super();
		children = new ArrayList<FundTreeItem>();
		this.parent = parent;
		this.setValue(fundRecord);
	}
	public FundTreeItem getParent() {
		return parent;
	}
	/**
	 * Returns the live list, so changes made by callers alter this node's children directly.
	 */
	public ArrayList<FundTreeItem> getChildren() {
		return children;
	}
	// attach child to parent
	public FundTreeItem addChildItem(FundRecord child) {
		FundTreeItem newFundTree = null;
		// A node whose fundId is -1 gives its children a null parent, though they are still added
		// to its list. Children added under fund -1 report getParent() as null, while children
		// added under fund 5 point back to it.
		if (this.getFundId() != -1) {
			newFundTree = new FundTreeItem(this, child);
		}
		else {
			newFundTree = new FundTreeItem(null, child);
		}
		children.add(newFundTree);
		return newFundTree;
	}
	
	/**
	 * Same as the one-argument form but inserts at index. The index must lie in
	 * 0..children.size(), otherwise ArrayList throws IndexOutOfBoundsException.
	 */
	public FundTreeItem addChildItem(FundRecord child, int index) {
		FundTreeItem newFundTree = null;
		if (this.getFundId() != -1) {
			newFundTree = new FundTreeItem(this,child);
		}
		else {
			newFundTree = new FundTreeItem(null, child);
		}
		children.add(index, newFundTree);
		return newFundTree;
	}
	
	/**
	 * Copies the fourteen record fields through their getters and setters. Parent and children are
	 * not touched, so a node can be refreshed in place without losing its position in the tree.
	 */
	public void setValue(FundRecord fundRecord) {
		this.setFundId(fundRecord.getFundId());
		this.setAmount(fundRecord.getAmount());
		this.setCreated(fundRecord.getCreated());
		this.setDisplay(fundRecord.getDisplay());
		this.setFiscalId(fundRecord.getFiscalId());
		this.setFlag(fundRecord.getFlag());
		this.setName(fundRecord.getName());
		this.setPaid(fundRecord.getPaid());
		this.setParentFund(fundRecord.getParentFund());
		this.setRemain(fundRecord.getRemain());
		this.setReserve(fundRecord.getReserve());
		this.setStatus(fundRecord.getStatus());
		this.setUpdated(fundRecord.getUpdated());
		this.setLevel(fundRecord.getLevel());
	}
	/**
	 * Same field copy from another tree item. Only the record fields move, not that item's parent
	 * or children.
	 */
	public void setValue(FundTreeItem fundTreeItem) {
		this.setFundId(fundTreeItem.getFundId());
		this.setAmount(fundTreeItem.getAmount());
		this.setCreated(fundTreeItem.getCreated());
		this.setDisplay(fundTreeItem.getDisplay());
		this.setFiscalId(fundTreeItem.getFiscalId());
		this.setFlag(fundTreeItem.getFlag());
		this.setName(fundTreeItem.getName());
		this.setPaid(fundTreeItem.getPaid());
		this.setParentFund(fundTreeItem.getParentFund());
		this.setRemain(fundTreeItem.getRemain());
		this.setReserve(fundTreeItem.getReserve());
		this.setStatus(fundTreeItem.getStatus());
		this.setUpdated(fundTreeItem.getUpdated());
		this.setLevel(fundTreeItem.getLevel());
	}
}
