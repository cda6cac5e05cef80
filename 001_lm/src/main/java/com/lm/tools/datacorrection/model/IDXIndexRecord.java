/*
 * One link from an index value to a record, made of its record type, id and tag. Records sort by
 * record type, then id, then tag, and toString prints only the id.
 */
package com.lm.tools.datacorrection.model;

public class IDXIndexRecord implements Comparable<IDXIndexRecord>{
	protected Character recordType;
	protected Integer id = 0;
	protected String tag = "";
	
	public IDXIndexRecord(char recordType, int id, String tag) {
		super();
		this.recordType = recordType;
		this.id = id;
		this.tag = tag;
	}
	
	@Override
	public int compareTo(IDXIndexRecord specifiedRecord) {
		// Each field is compared only when all fields before it are equal, so two records with the
		// same type and id are ordered by their tag strings.
		if(specifiedRecord.recordType.equals(this.recordType)){
			if(this.id.equals(specifiedRecord.id)){
				return this.tag.compareTo(specifiedRecord.tag);
			} else{
				return (this.id.compareTo(specifiedRecord.id));
			}
		} else {
			return (this.recordType.compareTo(specifiedRecord.recordType));
		}
	}

	public Character getRecordType() {
		return recordType;
	}

	public void setRecordType(Character recordType) {
		this.recordType = recordType;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public String toString() {
		return String.valueOf(id);
	}
}
