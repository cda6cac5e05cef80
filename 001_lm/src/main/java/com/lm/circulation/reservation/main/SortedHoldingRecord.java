/*
 * Holds an ordered series of entries for one patron, each a message string paired with an item id
 * list. addEntry appends to two parallel lists at the same time, so getDueToMsg(i) and
 * getItemList(i) belong to the same entry, and size counts entries. equals matches on ptnid the
 * same way PatronHoldingRecord does.
 */
package com.lm.circulation.reservation.main;

import java.util.ArrayList;

public class SortedHoldingRecord
{
	private int ptnid;
	private ArrayList<String> dueToMsgList;
	private ArrayList<ArrayList<Integer>> itemIdLists;
	
	public SortedHoldingRecord(int ptnid)
	{
		this.ptnid = ptnid;
		this.dueToMsgList = new ArrayList<String>();
		this.itemIdLists = new ArrayList<ArrayList<Integer>>();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(obj != null)
		{
			// True for an Integer equal to ptnid, or for another record with the same ptnid; null
			// throws.
			return obj.equals(this.ptnid);
		}
		else
		{
			throw new NullPointerException();
		}
	}

	public int getPtnid()
	{
		return ptnid;
	}
	
	/**
	 * An index outside 0 to size()-1 throws IndexOutOfBoundsException.
	 */
	public ArrayList<Integer> getItemList(int index)
	{
		return itemIdLists.get(index);
	}
	
	public String getDueToMsg(int index)
	{
		return dueToMsgList.get(index);
	}
	
	/**
	 * The two appends always run together, which keeps both lists the same length and
	 * index-aligned. The item list is stored as passed, not copied.
	 */
	public void addEntry(String dueToMsg, ArrayList<Integer> itemList)
	{
		addDueToMsg(dueToMsg);
		addItemList(itemList);
	}
	
	private void addDueToMsg(String dueToMsg)
	{
		dueToMsgList.add(dueToMsg);
	}
	
	private void addItemList(ArrayList<Integer> itemList)
	{
		itemIdLists.add(itemList);
	}
	
	public int size()
	{
		return dueToMsgList.size();
	}
}
