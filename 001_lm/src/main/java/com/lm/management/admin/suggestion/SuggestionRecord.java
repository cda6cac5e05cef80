package com.lm.management.admin.suggestion;

import java.sql.Timestamp;

/**
 * One row of the SUGGESTION table (a general suggestion sent from OPAC).
 * Status is one of the SuggestionConstant STATUS_* values.
 */
public class SuggestionRecord {
	private int id;
	private String suggestion;
	private String submitBy;
	private Timestamp submitTime;
	private char status;

	public SuggestionRecord() {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSuggestion() {
		return suggestion;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}

	public String getSubmitBy() {
		return submitBy;
	}

	public void setSubmitBy(String submitBy) {
		this.submitBy = submitBy;
	}

	public Timestamp getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(Timestamp submitTime) {
		this.submitTime = submitTime;
	}

	public char getStatus() {
		return status;
	}

	public void setStatus(char status) {
		this.status = status;
	}
}
