/*
 * Holds one patron message notice: patron id, message code, extra text, a substitution model, and
 * item id lists kept beside reason strings. addEntry grows both lists together, while setItemId
 * and getItemId treat the first item list as the notice's single item, which equal uses to match
 * notices.
 */
package com.lm.circulation.notice;

import java.util.ArrayList;

/**
 * patron message letter and email letter data model
 */
@Deprecated
public class PatronMsgNoticeModel {
	private int patronId;
	private int msgCode;
	private ArrayList<ArrayList<Integer>> itemIdLists;	//Item id lists, kept parallel to dueToMsgList when added through addEntry
	private TextSubstituteNoticeModel substituteModel;
	private ArrayList<String> dueToMsgList;
	private String additionMsg = "";
	
	public PatronMsgNoticeModel() {
		itemIdLists = new ArrayList<ArrayList<Integer>>();
		dueToMsgList = new ArrayList<String>();
	}
	
	public String getAdditionMsg() { return additionMsg; }
	public void setAdditionMsg(String additionMsg) { this.additionMsg = additionMsg; }
	
	public void setPatronId( int iPatronId ){
		this.patronId = iPatronId;
	}
	public int getPatronId(){
		return this.patronId;
	}
	
	public void setMsgCode(int msgCode){
		this.msgCode = msgCode;
	}
	public int getMsgCode(){
		return this.msgCode;
	}
	
	/*
	 * Adds a single-item list holding itemId; getItemId reads the first list
	 */
	public void setItemId(int itemId){ 
		// Appends a new one-element list without touching dueToMsgList, so getItemId still reads
		// the first list and size does not count this one.
		ArrayList<Integer> itemIdList = new ArrayList<Integer>();
		itemIdList.add(0, itemId);
		this.itemIdLists.add(itemIdList);
	}
	public int getItemId(){
		// Throws IndexOutOfBoundsException when no list has been added; -1 comes back only if a
		// null list was stored through addEntry.
		ArrayList<Integer> itemIdList = this.itemIdLists.get(0);
		if (itemIdList != null) return itemIdList.get(0);
		else return -1;
	}
	
	public void setSubstituteModel(TextSubstituteNoticeModel substituteModel){
		this.substituteModel = substituteModel;
	}
	public TextSubstituteNoticeModel getSubstituteModel(){
		return substituteModel;
	}
	
	/*
	 * Same patron, first item id and message code
	 */
	public boolean equal(PatronMsgNoticeModel model){
		// Both models need at least one item list; for example patron 7, item 12, code 3 on each
		// side gives true.
		if ((this.patronId == model.patronId) && (this.getItemId() == model.getItemId()) && (this.msgCode == model.getMsgCode())) return true;
		else return false;
	}
	
	private void addItemList(ArrayList<Integer> itemIdList){
		this.itemIdLists.add(itemIdList);
	}
	
	public ArrayList<Integer> getItemIdList(int index) { return this.itemIdLists.get(index); }
	public ArrayList<ArrayList<Integer>> getItemIdLists() { return this.itemIdLists; }
	
	private void addDueToMsg(String dueToMsg){ 
		this.dueToMsgList.add(dueToMsg);
	}
	
	public String getDueToMsg(int index) { return this.dueToMsgList.get(index); }
	public ArrayList<String> getDueToMsgList() { return this.dueToMsgList; }

	public void addEntry(String dueToMsg, ArrayList<Integer> itemIdList) {
		// Both appends land at the same index, so getDueToMsg(i) pairs with getItemIdList(i).
		this.addDueToMsg(dueToMsg);
		this.addItemList(itemIdList);
	}
	
	/*
	 * @return: Size of DueToMsgList
	 */
	public int size() { return this.dueToMsgList.size(); }
}
