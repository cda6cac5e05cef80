/*
 * Holds one book suggestion: its bibliographic details, who sent it and when, an id and a
 * one-character status, each set and read through a getter and setter. Nothing is checked or
 * derived, so string fields stay null, id stays 0 and status stays the zero char until set.
 */
package com.lm.management.admin.suggestion;

import java.sql.Timestamp;

/**
 * One row of the BOOKSUGGEST table (a book suggested from OPAC).
 * Status is one of the SuggestionConstant STATUS_* values.
 */
public class BookSuggestRecord {
	private int id;
	private String author;
	private String title;
	private String edition;
	private String publisher;
	/**
	 * Kept as a String exactly as given; no form is checked here.
	 */
	private String isn;
	/**
	 * A String, so it may hold text that is not a number.
	 */
	private String year;
	private String note;
	private String submitBy;
	/**
	 * A java.sql.Timestamp, so it can carry the database value unchanged.
	 */
	private Timestamp submitTime;
	private char status;

	public BookSuggestRecord() {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getIsn() {
		return isn;
	}

	public void setIsn(String isn) {
		this.isn = isn;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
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
