package com.lm.circulation.report;

/**
 * Data printed on a reserve (hold) slip: the slip data plus the patron the item is held for
 * @module: Slip Record
 */
public class ReserveSlipRecord extends SlipRecord {
	protected String patron_id		= "";
	protected String patron_name	= "";
	
	public String getPatron_id() { return patron_id; }
	public void setPatron_id(String patron_id) { this.patron_id = patron_id; }
	
	public String getPatron_name() { return patron_name; }
	public void setPatron_name(String patron_name) {
		this.patron_name = patron_name;
	}
}
