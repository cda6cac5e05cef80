/*
 * Wraps an acquisition order record as one row of a six-column table, in one of three forms: a
 * bibliographic row, a request row, or a "Not found" placeholder. The constructor copies the
 * needed values from the order record, and getValue turns them into column text: id, resource
 * type, title, year, request status and creation date. Row checking and background colours are
 * stubbed out.
 */
package com.lm.acquisition.request.common;

import com.lm.acquisition.common.AcqCodes;
import com.lm.acquisition.common.ResourceTypeOperator;
import com.lm.acquisition.common.record.AcqOrderRecord;
import com.lm.acquisition.common.record.ResourceInfo;
import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

class ResourceRecord extends ResourceInfo implements ITableFiller {

	static final int TYPE_BIB = 1;
	static final int TYPE_REQUEST = 2;
	static final int TYPE_NONE = 0;
	private int type = 0;
	private int resType = -1;
	private int reqId = -1;
	private char status = ' ';
	private String createdDate = "";

	/**
	 * For TYPE_NONE, or any unmatched type, resource is never read, so it may be null. Only
	 * request rows copy the request id and status, and they take the order's note as the creation
	 * date.
	 */
	public ResourceRecord(AcqOrderRecord resource, int type) {
		this.type = type;
		if (this.type == TYPE_BIB) {
			this.setTitle(resource.getRequest().getTitle());
			this.setYear(resource.getRequest().getYear());
			this.setBibId(resource.getBibId());
			this.setResType(resource.getResType());
		}else if (this.type == TYPE_REQUEST) {
			this.setTitle(resource.getRequest().getTitle());
			this.setYear(resource.getRequest().getYear());
			this.setBibId(resource.getBibId());
			this.setResType(resource.getResType());
			this.setReqId(resource.getReqId());
			this.setStatus(resource.getStatus());
			this.setCreatedDate(resource.getNote());
		}else {
			this.setTitle("Not found");
		}		
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public void setChecked(boolean isChecked) {

	}

	@Override
	public String getValue(int index) {
		// For a bib row with id 42, column 0 gives "(b) 42". With an id of -1 nothing is returned
		// here, so the cell shows the resource type description from case 1.
		switch (index) {
		case 0:
			if (this.type == TYPE_BIB) {
				if (bibId != -1) {
					return "(b) " + this.getBibId();
				}
			} else if (this.type == TYPE_REQUEST) {
				if (reqId != -1) {
					return "(r) " + this.getReqId();
				}
			} else {
				return "";
			}
			// without an id, falls through to the resource type
		case 1:
			if (this.type != TYPE_NONE) {
				return ResourceTypeOperator.getEn_desc(this.getResType());
			}
			return "";
		case 2:
			return this.getTitle();
		case 3:
			// A year of 0 means no year and shows as an empty cell.
			if (this.getYear() == 0) {
				return "";
			}
			return String.valueOf(this.getYear());
		case 4:
			// For TYPE_NONE rows, columns 4 and 5 fall through to the default and end as an empty
			// string.
			if (this.type != TYPE_NONE) {
				return AcqCodes.getRequestStatus(this.getStatus());
			}
		case 5:
			if (this.type != TYPE_NONE) {
				return this.getCreatedDate();
			}
		default:
			break;
		}
		return "";
	}

	@Override
	public int getMaxColumn() {
		// This count must match the six cases handled in getValue.
		return 6;
	}

	@Override
	public Color getBackground(int index) {
		return null;
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}
	public int getResType() {
		return resType;
	}

	public void setResType(int resType) {
		this.resType = resType;
	}

	public int getReqId() {
		return reqId;
	}

	public char getStatus() {
		return status;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setReqId(int reqId) {
		this.reqId = reqId;
	}

	public void setStatus(char status) {
		this.status = status;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public int getType() {
		return type;
	}

}
