/*
 * Wraps a LocationRecord as a three-column master row of location id, English name and Thai name,
 * with the id also serving as the row key. setAllField and getAllField convert to and from a
 * string array in that column order. clone builds an independent copy for use as a before-image.
 */
package com.lm.management.admin.model;

import com.lm.LMSize;
import com.lm.common.dboperator.bean.LocationRecord;

public class LocationRow extends AMasterRow {

	public LocationRow() {
		super();

		columnCount = LMSize.LOCATION_COLUMN_COUNT;

		record = new LocationRecord();

	}

	/** *********** Common Interface of AMasterRow **************************** */

	@Override
	public void setAllField(String[] arg) {
		// An array shorter than columnCount is ignored silently, leaving record and key as they
		// were. Entries past index 2 are never read.
		if (arg.length < columnCount)
			return;

		((LocationRecord) record).setLocId((arg[0]));
		((LocationRecord) record).setEn_Name((arg[1]));
		((LocationRecord) record).setTh_Name((arg[2]));

		setKey(((LocationRecord) record).getLocId());
	}

	@Override
	public String[] getAllField() {
		String[] temp = new String[columnCount];

		temp[0] = (((LocationRecord) record).getLocId());
		temp[1] = (((LocationRecord) record).getEn_Name());
		temp[2] = (((LocationRecord) record).getTh_Name());

		return temp;
	}

	/** ***************** some Data Interface ************************* */

	/** Row Interface */
	public void setLocId(String arg) {
		((LocationRecord) record).setLocId(arg);
		// Concatenating with an empty string turns a null id into the key "null" instead of a null
		// key.
		setKey("" + arg);
	}

	public String getLocId() {
		return ((LocationRecord) record).getLocId();
	}

	/** Row Interface */
	public void setEn_Name(String arg) {
		((LocationRecord) record).setEn_Name(arg);
	}

	public String getEn_Name() {
		return ((LocationRecord) record).getEn_Name();
	}

	/** Row Interface */
	public void setTh_Name(String arg) {
		((LocationRecord) record).setTh_Name(arg);
	}

	public String getTh_Name() {
		return ((LocationRecord) record).getTh_Name();
	}

	/** ************************ for Operator ******************************** */

	@Override
	public LocationRow clone() {
		// The copy gets its own cloned record, takes its key from that record's id, and keeps the
		// same pending-action code.
		LocationRow newRow = new LocationRow();

		newRow.setOrdinaryRecord(((LocationRecord) record).clone());
		newRow.setKey(newRow.getLocId());
		newRow.setKindActionPerform(kindAction);

		return newRow;
	}

	@Override
	public LocationRecord getOrdinaryRecord() {
		return (LocationRecord) record;
	}

}
