/*
 * Holds an item class id and its name, which starts as an empty string. clone builds a new record
 * with both values, sharing the name String, which cannot change.
 */
package com.lm.common.dboperator.bean;

public class ItemClassRecord {
	private int itemclassidVar;
	private String icnameVar = new String();
	
	public int getItemClassId()
	{
		return this.itemclassidVar;
	}
	public void setItemClassId(int itemClassId)
	{
		this.itemclassidVar = itemClassId;
	}
	
	public String getIcName()
	{
		return this.icnameVar;
	}
	public void setIcName(String icname)
	{
		this.icnameVar = icname;
	}
	
	public ItemClassRecord clone(){
		ItemClassRecord newRecord = new ItemClassRecord();
		newRecord.setItemClassId(this.itemclassidVar);
		newRecord.setIcName(this.icnameVar);
		return newRecord;
	}
}
