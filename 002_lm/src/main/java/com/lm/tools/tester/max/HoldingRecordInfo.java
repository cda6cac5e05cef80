/*
 * JAXB-bound bean pairing a branch id and a unit type char, default 'b', with holdings text kept
 * as one string; the protected constructor lets JAXB create it before binding fields.
 */
package com.lm.tools.tester.max;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With FIELD access the private fields are what JAXB maps, written in the propOrder sequence
 * branchid, unittype, holdings.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HoldingRecordInfo", propOrder = {
	"branchid",
	"unittype",
	"holdings"
})
@XmlRootElement(name = "HoldingRecordInfo")
public class HoldingRecordInfo {
	
	@XmlElement(name = "branchid")
	private String branchid = ""; 

	@XmlElement(name = "unittype")
	private char unittype = 'b';

	@XmlElement(name = "holdings")
	private String holdings = "";
	
	// Used by JAXB when unmarshalling.
	protected HoldingRecordInfo() {
	}
	
	public HoldingRecordInfo(String branchid) {
		this.branchid = branchid;
	}

	public String getBranchid() {
		return branchid;
	}

	public void setBranchid(String branchid) {
		this.branchid = branchid;
	}

	public char getUnittype() {
		return unittype;
	}

	public void setUnittype(char unittype) {
		this.unittype = unittype;
	}
	
	public String getHoldings() {
		return holdings;
	}

	public void setHoldings(String holdings) {
		this.holdings = holdings;
	}
}
