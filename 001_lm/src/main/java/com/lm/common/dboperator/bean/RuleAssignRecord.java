/*
 * A mutable bean for one rule assignment, holding an order value, item and ptn class ids, a
 * location id and a rule id. The int fields start at 0 and locId starts as an empty string rather
 * than null. clone builds a new record through the setters, field by field.
 */
package com.lm.common.dboperator.bean;

public class RuleAssignRecord {
	private int order;
	private int itemClassId;
	private int ptnClassId;
	private String locId = new String();
	private int ruleId;
	
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public int getItemClassId() {
		return itemClassId;
	}
	public void setItemClassId(int itemClassId) {
		this.itemClassId = itemClassId;
	}
	public int getPtnClassId() {
		return ptnClassId;
	}
	public void setPtnClassId(int ptnClassId) {
		this.ptnClassId = ptnClassId;
	}
	public String getLocId() {
		return locId;
	}
	public void setLocId(String locId) {
		this.locId = locId;
	}
	public int getRuleId() {
		return ruleId;
	}
	public void setRuleId(int ruleId) {
		this.ruleId = ruleId;
	}
	
	public RuleAssignRecord clone() {
		RuleAssignRecord rar = new RuleAssignRecord();
		rar.setOrder(this.order);
		rar.setItemClassId(this.itemClassId);
		rar.setPtnClassId(this.ptnClassId);
		rar.setLocId(this.locId);
		rar.setRuleId(this.ruleId);
		return rar;
	}
}
