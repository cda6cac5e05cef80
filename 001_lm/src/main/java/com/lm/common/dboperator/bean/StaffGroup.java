/*
 * Keeps an ordered group of staff ids, each paired with a description, in two parallel lists.
 * Every add and remove updates both lists together, so the same index always addresses an id and
 * its description. Descriptions come either from the caller or, for the id-only adds, from
 * StaffGroupOperator.getName. Callers read entries by index with getId or getDescription, find
 * positions with indexOf, or copy everything out as arrays, which come back null rather than empty
 * when the group has no entries.
 */
package com.lm.common.dboperator.bean;

import com.lm.common.dboperator.StaffGroupOperator;

import java.util.List;
import java.util.Vector;

public class StaffGroup
{
	/**
	 * Boxed Integer ids; position i here pairs with position i of descriptions.
	 */
	protected List ids 		 		= new Vector();	
	protected List descriptions 	= new Vector(); 
	
	public StaffGroup(){
	}
	
	public StaffGroup(int id){
		this.add(id);
	}
	
	public StaffGroup(int[] id){
		this.add(id);
	}
	
	public void add(int id, String description){
		ids.add(new Integer(id));
		descriptions.add(description);
	}
	
	public void add(int id){
		ids.add(new Integer(id));
		descriptions.add(StaffGroupOperator.getName(id));
	}	
	
	public void add(int[] ids){
		for (int i=0; i<ids.length; i++)
			this.add(ids[i]);
	}
	
	/**
	 * Adds nothing when either array is null or their lengths differ, so a mismatch never leaves
	 * the two lists out of step.
	 */
	public void add(int[] ids, String[] descriptions){
		if (ids == null || descriptions == null || ids.length != descriptions.length)
			return;
		
		for (int i=0; i<ids.length; i++){
			this.ids.add(new Integer(ids[i]));
			this.descriptions.add(descriptions[i]);
		}
	}
	
	public void removeAll(){
		ids.clear();
		descriptions.clear();
	}
	
	/**
	 * Removes only the first entry whose id matches, and does nothing if the id is absent.
	 */
	public void remove(int id){
		int index = indexOf(id);
			
		if (index > -1){
			ids.remove(index);
			descriptions.remove(index);
		}
	}
	
	/**
	 * Boxes the id so that List.indexOf compares by Integer.equals; returns the first matching
	 * index, or -1.
	 */
	public int indexOf(int id){
		return ids.indexOf(new Integer(id));
	}
	
	public int indexOf(String description){
		return descriptions.indexOf(description);
	}
	
	public int size(){
		return ids.size();
	}
		
	/**
	 * Returns -1 for an index outside 0..size()-1 instead of throwing.
	 */
	public int getId(int index){		
		if (index < ids.size() && index >= 0)
			return intValue(ids.get(index));
		else
			return -1;
	}
	
	public String getDescription(int index){		
		if (index < descriptions.size() && index >= 0)
			return descriptions.get(index).toString();
		else
			return null;
	}
	
	/**
	 * Returns null rather than a zero-length array when the group is empty; for example, stored
	 * ids 3 and 7 give {3, 7}.
	 */
	public int[] getIds(){
		if (ids.size() == 0)
			return null;
		
		int[] ids = new int[this.ids.size()];
		for (int i=0; i<this.ids.size(); i++)
			ids[i] = intValue(this.ids.get(i));
		
		return ids;
	}
	
	/**
	 * Gives the ids as strings in list order, so ids 3 and 7 give {"3", "7"}; returns null when
	 * the group is empty.
	 */
	public String[] getStrId(){
		if (ids.size() == 0)
			return null;
		
		String[] ids = new String[this.ids.size()];
		for (int i=0; i<this.ids.size(); i++)
			ids[i] = this.ids.get(i).toString();
		
		return ids;
	}
	
	public String[] getDescriptions(){
		if (descriptions.size() == 0)
			return null;
		
		String[] descriptions = new String[this.descriptions.size()];
		for (int i=0; i<this.descriptions.size(); i++)
			descriptions[i] = this.descriptions.get(i).toString();
		
		return descriptions;
	}
	
	private int intValue(Object obj){
		return ((Integer)obj).intValue();
	}
}
