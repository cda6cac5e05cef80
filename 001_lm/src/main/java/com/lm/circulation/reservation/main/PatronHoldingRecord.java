/*
 * Groups one patron's item ids by message code. addItem appends to the list for a code and creates
 * the list on first use, and getItemList returns that stored list, or null for a code that was
 * never added. equals compares against the patron id.
 */
package com.lm.circulation.reservation.main;

import java.util.ArrayList;
import java.util.HashMap;

public class PatronHoldingRecord
{
	private int ptnid;
	private HashMap<Integer, ArrayList<Integer>> msgHolding;
	
	public PatronHoldingRecord(int ptnid)
	{
		this.ptnid = ptnid;
		this.msgHolding = new HashMap<Integer, ArrayList<Integer>>();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(obj != null)
		{
			// Delegates to obj.equals on the boxed ptnid, so an Integer with the same value
			// matches, and so does another record with the same ptnid through its own equals. A
			// null argument throws instead of returning false.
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
	
	public void addItem(int msgcode, int itemid)
	{
		if(msgHolding.containsKey(msgcode))
		{
			msgHolding.get(msgcode).add(itemid);
		}
		else
		{
			msgHolding.put(msgcode, new ArrayList<Integer>());
			// The recursive call now finds the new empty list and takes the append branch, so it
			// recurses one level only. Duplicate item ids are kept.
			addItem(msgcode, itemid);
		}
	}
	
	public ArrayList<Integer> getItemList(int msgcode)
	{
		if(msgHolding.containsKey(msgcode))
		{
			// Returns the stored list itself, so a caller that changes it changes this record.
			return msgHolding.get(msgcode);
		}
		
		return null;
	}
}
