/*
 * JAXB-bound bean carrying one branch's issue list as a single delimited string, with a unit type
 * char defaulting to 'b'; TestIssueList fills one per check-in.
 */
package com.lm.tools.tester.max;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access makes JAXB map the private fields directly, and propOrder fixes the element order
 * as branchid, unittype, issues.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DisplayIssueRecord", propOrder = {
	"branchid",
	"unittype",
	"issues"
})
@XmlRootElement(name = "DisplayIssueRecord")
public class DisplayIssueRecord {

	@XmlElement(name = "branchid")
	private String branchid = ""; 

	@XmlElement(name = "unittype")
	private char unittype = 'b'; 
	
	@XmlElement(name = "issues")
	private String issues = "";

	public DisplayIssueRecord(String branchid){
		this.branchid = branchid;
	}

	// Used by JAXB when unmarshalling; fields keep their defaults until bound.
	protected DisplayIssueRecord(){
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

	public String getIssues() {
		return issues;
	}

	public void setIssues(String issues) {
		this.issues = issues;
	}
	
}
