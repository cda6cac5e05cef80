/*
 * Holds one row of reserve-shelf data (reserve entry, item, patron, status and pickup branch) and
 * serves it to a table through the ITableFiller column interface. A table reads the row through
 * getValue for columns 0 to getMaxColumn()-1, and each column maps to one field. The status column
 * is not shown raw: its first character is matched against the status codes in ReservedEntryRecord
 * and turned into readable text. Rows cannot be checked and supply no colours of their own.
 */
package com.lm.circulation.common.record;

import com.lm.circulation.common.model.ReservedEntryRecord;
import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

public class ClearReserveShelfRecord implements ITableFiller {
	private int rentryid;
	private int itemid;
	private String title;
	private String callNum;
	private String barcode;
	private String accession;
	private int ptnid;
	private String cur_patron;
	/**
	 * Only the first character of this string is read for display, so it must hold one of the
	 * ReservedEntryRecord status codes at index 0.
	 */
	private String cur_status;
	private String pickup_branch;

	public ClearReserveShelfRecord(int rentryid, int itemid, String title, String callnum,
								   String barcode, String accession, int ptnid,
								   String cur_patron, String cur_status, String pickup_branch) {
		this.setRentryid(rentryid);
		this.itemid = itemid;
		this.title = title;
		this.callNum = callnum;
		this.barcode = barcode;
		this.accession = accession;
		this.ptnid = ptnid;
		this.cur_patron = cur_patron;
		this.cur_status = cur_status;
		this.pickup_branch = pickup_branch;
	}
		
	/**
	 * @return the ptnid
	 */
	public int getPtnid() {
		return ptnid;
	}

	/**
	 * @return the itemid
	 */
	public int getItemid() {
		return itemid;
	}

	/**
	 * @return the barcode
	 */
	public String getBarcode() {
		return barcode;
	}

	/**
	 * @return the callnum
	 */
	public String getCallNum() {
		return callNum;
	}

	/**
	 * @return the accession
	 */
	public String getAccession() {
		return accession;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the cur_patron
	 */
	public String getCur_Patron() {
		return cur_patron;
	}

	/**
	 * @return the pickup_branch
	 */
	public String getPickup_Branch() {
		return pickup_branch;
	}

	/**
	 * @return the cur_status
	 */
	public String getCur_Status() {
		return cur_status;
	}

	/**
	 * @return the user-friendly status display
	 */
	public String getCur_Status_Display() {
		// Matches the first character against each status constant in turn; a code that matches
		// none yields an empty string. A null cur_status throws NullPointerException and an empty
		// one throws StringIndexOutOfBoundsException, so callers must supply a non-empty code. For
		// example, "s" gives "At reserve shelf".
		String returnValue = "";
		char status=cur_status.charAt(0);
		if (status==ReservedEntryRecord.STATUS_OUT_OF_LIB) {
			returnValue="Out of library";
		} else if (status==ReservedEntryRecord.STATUS_IN_LIB_SHELF) {
			returnValue="In library shelf";
		} else if (status==ReservedEntryRecord.STATUS_ON_ORDER) {
			returnValue="On order";
		} else if (status==ReservedEntryRecord.STATUS_AT_RESERVE_SHELF) {
			returnValue="At reserve shelf";
		} else if (status==ReservedEntryRecord.STATUS_TO_RESERVE_SHEFT) {
			returnValue="To reserve shelf at another branch";
		} else if (status==ReservedEntryRecord.STATUS_QEMPTY_AT_RESERVE_SHELF) {
			returnValue="No queue at reserve shelf, pending to being shelf";
		} else if (status==ReservedEntryRecord.STATUS_QEMPTY_TO_ANOTHER_BRANCH) {
			returnValue="No queue to another branch, pending to transit";
		} else if (status==ReservedEntryRecord.STATUS_REMOVED) {
			returnValue="Removed from reservation system";
		}
		
		return returnValue;
	}

	/**
	 * @param ptnid the ptnid to set
	 */
	public void setPtnid(int ptnid) {
		this.ptnid = ptnid;
	}

	/**
	 * @param itemid the itemid to set
	 */
	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	/**
	 * @param barcode the barcode to set
	 */
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	/**
	 * @param callNum the callNum to set
	 */
	public void setCallNum(String callNum) {
		this.callNum = callNum;
	}

	/**
	 * @param accession the accession to set
	 */
	public void setAccession(String accession) {
		this.accession = accession;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param cur_patron the cur_patron to set
	 */
	public void setCur_Patron(String cur_patron) {
		this.cur_patron = cur_patron;
	}

	/**
	 * @param pickup_branch the pickup_branch to set
	 */
	public void setPickup_Branch(String pickup_branch) {
		this.pickup_branch = pickup_branch;
	}

	/**
	 * @param cur_status the cur_status to set
	 */
	public void setCur_Status(String cur_status) {
		this.cur_status = cur_status;
	}

	/**
	 * @return the rentryid
	 */
	public int getRentryid() {
		return rentryid;
	}

	/**
	 * @param rentryid the rentryid to set
	 */
	public void setRentryid(int rentryid) {
		this.rentryid = rentryid;
	}

	@Override
	public String getValue(int column) {
		String returnedValue="";
		
		// Column order is title, call number, accession, barcode, pickup branch, patron, status
		// text; reordering these cases changes what each table column shows.
		switch (column) {
			case 0: returnedValue=this.getTitle(); break;
			case 1: returnedValue=this.getCallNum(); break;
			case 2: returnedValue=this.getAccession(); break;
			case 3: returnedValue=this.getBarcode(); break;
			case 4: returnedValue=this.getPickup_Branch(); break;
			case 5: returnedValue=this.getCur_Patron(); break;
			case 6: returnedValue=this.getCur_Status_Display(); break;
			default: returnedValue=""; break;
		}
		// A null field shows as "n/a", while the empty string from the default case or an unknown
		// status code stays empty. For example, column 3 with a null barcode returns "n/a".
		if (returnedValue==null) {
			return "n/a";
		}
		return returnedValue;
	}

	@Override
	public int getMaxColumn() {
		// Must equal the number of switch cases in getValue (0 to 6); a larger value would add
		// blank columns.
		return 7;
	}

	/**
	 * The checked state is not stored, so this call has no effect and isChecked always returns
	 * false.
	 */
	@Override
	public void setChecked(boolean isChecked) {
	}

	@Override
	public boolean isChecked() {
		return false;
	}
	
	@Override
	public Color getBackground(int row) {
		// Returning null here and from getBackgrounds leaves colouring of the row to the table.
		return null;
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}

	@Override
	public String toString() {
		// Only the item id and patron are included, which is enough to identify the row in logs.
		StringBuffer buffer=new StringBuffer();
		
		buffer.append("Itemid : "+this.getItemid());
		buffer.append(", Patron : "+this.getCur_Patron());
		
		return buffer.toString();
	}
	
}
