/*
 * Holds what a quotation request notice shows: the price-request ID, the vendor, start and end
 * dates already formatted as strings, and the requested resources. prepareQuotationRequestNotice
 * fills it, and getResourceDescList turns the resources into numbered text.
 */
package com.lm.acquisition.request.model;

import com.lm.acquisition.common.record.ResourceInfo;
import com.lm.acquisition.common.record.VendorRecord;

import java.util.ArrayList;

public class QuotationRequestNoticeRecord {
	/**
	 * Stays -1 until setPricereqid is called.
	 */
	private int pricereqid = -1;
	private VendorRecord vendor = null;
	private String startdate = "";
	private String enddate = "";
	private ArrayList<ResourceInfo> resources = null;
	
	/**
	 * Starting with an empty list lets getResourceDescList run before setResources is called;
	 * setResources later stores the caller's list itself.
	 */
	public QuotationRequestNoticeRecord(){
		this.resources = new ArrayList<ResourceInfo>();
	}

	public int getPricereqid() {
		return pricereqid;
	}

	public void setPricereqid(int pricereqid) {
		this.pricereqid = pricereqid;
	}

	public VendorRecord getVendor() {
		return vendor;
	}

	public void setVendor(VendorRecord vendor) {
		this.vendor = vendor;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public ArrayList<ResourceInfo> getResources() {
		return resources;
	}

	public void setResources(ArrayList<ResourceInfo> resources) {
		this.resources = resources;
	}
	
	/**
	 * Numbers the resources from 1, e.g. the first entry is "1 - " followed by title, author, ISN,
	 * publisher and year. The separators are the two-character texts backslash-t and backslash-n,
	 * not tab and newline characters. An empty list gives "".
	 */
	public String getResourceDescList() {
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<resources.size(); i++) {
			ResourceInfo res = resources.get(i);
			sb.append(i+1);
			sb.append(" - ");
			sb.append(res.getTitle());
			sb.append("\\t");
			sb.append(res.getAuthor());
			sb.append("\\t");
			sb.append(res.getIsn());
			sb.append("\\t");
			sb.append(res.getPublisher());
			sb.append("\\t");
			sb.append(res.getYear());
			sb.append("\\n");
		}
		return sb.toString();
	}
}
