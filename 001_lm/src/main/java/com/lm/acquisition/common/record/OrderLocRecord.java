/*
 * Holds one location entry of an order (receiving location, permanent and temporary shelf, a start
 * and end date, issue, copy and volume counts, and a handling code), plus a three-slot flag array
 * marking whether the entry is to be created, updated or deleted. setOrderLoc loads the fields
 * from an AcqOrderLocRecord through its getters, and set copies them straight from another
 * OrderLocRecord. Neither copy touches the flags, so callers set or reset them on their own with
 * setLocChanged and clearLocChange.
 */
package com.lm.acquisition.common.record;

import java.util.Date;

public class OrderLocRecord {
	protected int OrderLocId;
	protected int OrderId;
	protected String Receive_Loc;
	protected int Perm_Shelf;
	protected int Temp_Shelf;
	protected Date Start_Date;
	protected Date End_Date;
	protected int Num_Issue;
	protected int Num_Copy;
	protected int Num_Volume;
	protected int handlingCode;
	/**
	 * These three values are the indexes 0 to 2 into locChanged; they are public static but not
	 * final, so every instance reads whatever values they hold at the time of the call.
	 */
	public static int LOC_CREATE = 0;
	public static int LOC_UPDATE = 1;
	public static int LOC_DELETE = 2;

	/**
	 * One flag per index constant; a new record starts with all three false, and the length 3 must
	 * stay equal to the largest index plus one.
	 */
	protected boolean locChanged[] = new boolean[3];

	/**
	 * Copies each field through the source's getters but leaves locChanged as it was; the two Date
	 * objects are shared by reference, not duplicated.
	 */
	public void setOrderLoc(final AcqOrderLocRecord orderLocRecord) {
		OrderLocId = orderLocRecord.getOrderLocId();
		OrderId = orderLocRecord.getOrderId();
		Receive_Loc = orderLocRecord.getReceive_Loc();
		Perm_Shelf = orderLocRecord.getPerm_Shelf();
		Temp_Shelf = orderLocRecord.getTemp_Shelf();
		Start_Date = orderLocRecord.getStart_Date();
		End_Date = orderLocRecord.getEnd_Date();
		Num_Issue = orderLocRecord.getNum_Issue();
		Num_Copy = orderLocRecord.getNum_Copy();
		Num_Volume = orderLocRecord.getNum_Volume();
		handlingCode = orderLocRecord.getHandlingCode();

	}

	/**
	 * type must be 0, 1 or 2, in practice one of the LOC_ constants; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public boolean getLocChanged(final int type) {
		return locChanged[type];
	}

	/**
	 * Changes only the flag at index type and leaves the other two as they are; the same 0 to 2
	 * range applies.
	 */
	public void setLocChanged(final boolean locChanged, final int type) {
		this.locChanged[type] = locChanged;
	}

	/**
	 * Resets all three flags so the record reports no pending create, update or delete.
	 */
	public void clearLocChange() {
		locChanged[LOC_CREATE] = false;
		locChanged[LOC_DELETE] = false;
		locChanged[LOC_UPDATE] = false;
	}

	/**
	 * @return Returns the orderLocId.
	 */
	public int getOrderLocId() {
		return this.OrderLocId;
	}

	/**
	 * @param orderLocId
	 *            The orderLocId to set.
	 */
	public void setOrderLocId(final int orderLocId) {
		this.OrderLocId = orderLocId;
	}

	public int getOrderId() {
		return OrderId;
	}

	public void setOrderId(final int orderId) {
		OrderId = orderId;
	}

	public String getReceive_Loc() {
		return Receive_Loc;
	}

	public void setReceive_Loc(final String receive_Loc) {
		Receive_Loc = receive_Loc;
	}

	public int getPerm_Shelf() {
		return Perm_Shelf;
	}

	public void setPerm_Shelf(final int perm_Shelf) {
		Perm_Shelf = perm_Shelf;
	}

	public int getTemp_Shelf() {
		return Temp_Shelf;
	}

	public void setTemp_Shelf(final int temp_Shelf) {
		Temp_Shelf = temp_Shelf;
	}

	public Date getStart_Date() {
		return Start_Date;
	}

	public void setStart_Date(final Date start_Date) {
		Start_Date = start_Date;
	}

	public Date getEnd_Date() {
		return End_Date;
	}

	public void setEnd_Date(final Date end_Date) {
		End_Date = end_Date;
	}

	public int getNum_Issue() {
		return Num_Issue;
	}

	public void setNum_Issue(final int num_Issue) {
		Num_Issue = num_Issue;
	}

	public int getNum_Copy() {
		return Num_Copy;
	}

	public void setNum_Copy(final int num_Copy) {
		Num_Copy = num_Copy;
	}

	public int getNum_Volume() {
		return Num_Volume;
	}

	public void setNum_Volume(final int num_Volume) {
		Num_Volume = num_Volume;
	}

	public int getHandlingCode() {
		return handlingCode;
	}

	public void setHandlingCode(final int handlingCode) {
		this.handlingCode = handlingCode;
	}

	/**
	 * Reads the other record's fields directly, not through its getters; locChanged is not copied,
	 * so this record keeps its own flags, and the Date objects end up shared between both records.
	 */
	public void set(final OrderLocRecord orderLocRecord) {
		OrderLocId = orderLocRecord.OrderLocId;
		OrderId = orderLocRecord.OrderId;
		Receive_Loc = orderLocRecord.Receive_Loc;
		Perm_Shelf = orderLocRecord.Perm_Shelf;
		Temp_Shelf = orderLocRecord.Temp_Shelf;
		Start_Date = orderLocRecord.Start_Date;
		End_Date = orderLocRecord.End_Date;
		Num_Issue = orderLocRecord.Num_Issue;
		Num_Copy = orderLocRecord.Num_Copy;
		Num_Volume = orderLocRecord.Num_Volume;
		handlingCode = orderLocRecord.handlingCode;
	}
}
