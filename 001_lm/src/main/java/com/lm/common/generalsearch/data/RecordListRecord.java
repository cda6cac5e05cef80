package com.lm.common.generalsearch.data;

public class RecordListRecord {

	private int id;

	private char recordType;

	private String name;

	private int numberOfRecord;

	private String creator;
	
	private int rowNo;
	
	private int creatorId;
	
	private String status;
	
	/**
	 * Held as a String, so this class does no date parsing or formatting.
	 */
	private String updatedDateDisplay;

	public int getId() {
		return id;
	}

	public char getRecordType() {
		return recordType;
	}

	public String getName() {
		return name;
	}

	public int getNumberOfRecord() {
		return numberOfRecord;
	}

	public String getCreator() {
		return creator;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setRecordType(char recordType) {
		this.recordType = recordType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumberOfRecord(int numberOfRecord) {
		this.numberOfRecord = numberOfRecord;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}
	
	/**
	 * @return Returns the rowNo.
	 */
	public int getRowNo() {
		return rowNo;
	}
	
	/**
	 * @param rowNo The rowNo to set.
	 */
	public void setRowNo(int rowNo) {
		this.rowNo = rowNo;
	}

	/**
	 * @return Returns the creatorId.
	 */
	public int getCreatorId() {
		return creatorId;
	}

	/**
	 * @param creatorId The creatorId to set.
	 */
	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}

	/**
	 * @return Returns the status.
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status The status to set.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return Returns the updatedDateDisplay.
	 */
	public String getUpdatedDateDisplay() {
		return updatedDateDisplay;
	}

	/**
	 * @param updatedDateDisplay The updatedDateDisplay to set.
	 */
	public void setUpdatedDateDisplay(String updatedDateDisplay) {
		this.updatedDateDisplay = updatedDateDisplay;
	}
}
