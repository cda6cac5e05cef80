/*
 * Bundles the records touched by one circulation action (patron, patron class, item, circulation
 * transaction, fine, reserve entry and acting staff) with a mode code, a pickup id, a list of
 * cancelled pickup ids and a notice flag. Every public constructor chains to the protected mode
 * constructor, which creates the list and sets the pickup id to -1. setFine links the fine to the
 * item already held, so the item has to be set before the fine. clone copies each part into a new
 * instance.
 */
package com.lm.circulation.common.model;

import com.lm.circulation.reservation.common.ReserveRecord;
import com.lm.common.dboperator.bean.PatronClassRecord;
import com.lm.common.dboperator.bean.Staff;

import java.util.ArrayList;

/**
 * <p>Title: CirculationRecord.java</p>
 */

public class CirculationRecord
{
	private CircTranRecord cTranRec;
	private PatronRecord pRec;
	private PatronClassRecord pClassRec;
	private ItemTitleRecord itemRec;
	private FineRecord fRec;
	private ReserveRecord reserveQRec;
	/**
	 * A negative value means no valid mode; toString prints it as invalid, and the patron-only
	 * constructor passes -1.
	 */
	private int mode;
	private int pickupId;
	private ArrayList<Integer> cancelPickupIds;
	private Staff lastStaff;
	
	/**
	 * require send notice to the patron flag
	 */
	private boolean requireSendNotice = false;

	public boolean isRequireSendNotice() {
		return requireSendNotice;
	}

	public void setRequireSendNotice(boolean requireSendNotice) {
		this.requireSendNotice = requireSendNotice;
	}

	protected CirculationRecord(int aMode)
	{
		cancelPickupIds = new ArrayList<Integer>();
		// Stays -1 until setPickupId is called.
		pickupId = -1;
		mode = aMode;
	}
	
	public CirculationRecord(PatronRecord aPRec, PatronClassRecord aPCRec)
	{
		this(aPRec, aPCRec, null, -1);
	}
	
	public CirculationRecord(ItemTitleRecord aItemRec, PatronRecord aPRec, int aMode)
	{
		this(aPRec, null, aItemRec, aMode);
	}
	
	public CirculationRecord(PatronRecord aPRec, PatronClassRecord aPCRec, ItemTitleRecord aItemRec, int aMode)
	{
		this(aMode);
		setPatron(aPRec);
		setPatronClass(aPCRec);
		setItem(aItemRec);
	}
	
	public PatronRecord getPatron()
	{
		return pRec;
	}
	
	public void setPatron(PatronRecord aPRec)
	{
		pRec = aPRec;
	}
	
	public PatronClassRecord getPatronClass()
	{
		return pClassRec;
	}
	
	public void setPatronClass(PatronClassRecord aPCRec)
	{
		pClassRec = aPCRec;
	}
	
	public ItemTitleRecord getItem()
	{
		return itemRec;
	}
	
	public void setItem(ItemTitleRecord aItemRec)
	{
		itemRec = aItemRec;
	}
	
	public CircTranRecord getCirctran()
	{
		return cTranRec;
	}
	
	public void setCirctran(CircTranRecord aCTranRec)
	{
		cTranRec = aCTranRec;
	}
	
	public FineRecord getFine()
	{
		return fRec;
	}
	
	/**
	 * Copies the fine's unpaid amount onto the held item and the item's title onto the fine; if no
	 * item is held yet, or the fine is null, only the field is stored and no link is made.
	 */
	public void setFine(FineRecord nFRec)
	{
		fRec = nFRec;
		if(itemRec != null && nFRec != null){
			itemRec.setFine(nFRec.getUnpaid());
			nFRec.setTitle(itemRec.getTitle());
		}
	}
	
	public ReserveRecord getReserveRecord()
	{
		return reserveQRec;
	}
	
	public void setReserveRecord(ReserveRecord aReserveRec)
	{
		reserveQRec = aReserveRec;
	}
	
	public Staff getStaff(){
		return lastStaff;
	}
	
	public void setStaff(Staff staff){
		this.lastStaff = staff;
	}
	
	public int getMode()
	{
		return mode;
	}
	
	public String toString()
	{
		StringBuffer sb;
		
		sb = new StringBuffer();
		
		sb.append("Circulation mode: ");
		if (getMode() < 0) sb.append("invalid mode");
		else sb.append(getMode());
		
		sb.append(".\nItem : ");
		// An id of 0 counts as no record, and a null title prints as Null, so item 5 with no title
		// shows as [5,Null.
		if ((getItem() == null)||(getItem().getItemid() == 0)) 
			sb.append("No record");
		else
			sb.append("[" + getItem().getItemid() + "," + get(getItem().getTitle()));
		
		sb.append(".\nPatron : ");
		if ((getPatron() == null)||(getPatron().getPtnid() == 0)) 
			sb.append("No record");
		else
			sb.append(getPatron().getPtnid());
		
		sb.append(".\nCirctran : ");
		if ((getCirctran() == null) || (getCirctran().getCircid() == 0)) 
			sb.append("No record");
		else
			sb.append(getCirctran().toString());
		
		sb.append(".\nReserveQ : ");
		if ((getReserveRecord() == null)||(getReserveRecord().getCircid() == 0)) 
			sb.append("No record");
		else
		{
			sb.append("ReserveQ[Circid " + getReserveRecord().getCircid());
			sb.append(", Ptnid " + getReserveRecord().getPtnid());
			sb.append(", Itemid " + getReserveRecord().getItemid());
			sb.append(", Bibid " + getReserveRecord().getBibid() + "]");
		}
		sb.append(".\n");
		
		return sb.toString();
	}
	
	private String get(String aStr)
	{
		if (aStr == null) return "Null";
		else return aStr;
	}
	
	public int getPickupId(){
		return pickupId;
	}
	
	public void setPickupId(int id){
		pickupId = id;
	}
	
	/**
	 * Returns the live list, so callers add and remove ids on this record itself; only clone makes
	 * a separate list.
	 */
	public ArrayList<Integer> getCancelPickupIds()
	{
		return cancelPickupIds;
	}

	/**
	 * this clone is shall be deep cloned
	 */
	public Object clone(){
		// Goes through the mode constructor so the copy starts with its own list, and the item is
		// set before the fine so that setFine links the cloned fine to the cloned item. The copy
		// refers to the same Staff object as this record.
		CirculationRecord newCircRec = new CirculationRecord(mode);
		
		if (getPatron() != null) newCircRec.setPatron((PatronRecord)(getPatron().clone()));
		if (getPatronClass() != null) newCircRec.setPatronClass(getPatronClass().clone());
		if (getItem() != null) newCircRec.setItem((ItemTitleRecord)(getItem().clone()));
		if (getCirctran() != null) newCircRec.setCirctran((CircTranRecord)(getCirctran().clone()));
		if (getFine() != null) newCircRec.setFine((FineRecord)(getFine().clone()));
		if (getReserveRecord() != null) newCircRec.setReserveRecord((ReserveRecord)(getReserveRecord().clone()));
		newCircRec.pickupId = this.pickupId;
		// A new list, so later changes to either record's cancelled ids do not reach the other.
		newCircRec.cancelPickupIds = new ArrayList<Integer>(this.cancelPickupIds);
		newCircRec.lastStaff = this.lastStaff;
		newCircRec.requireSendNotice = this.requireSendNotice;
		
		return newCircRec;
	}
	
}
