package com.lm.acquisition.common.record;

/**
 * Descriptive data of a resource: bibliographic id, title, author, ISN, publisher and year.
 * bibId starts at -1 (no bibliographic record) and year at 0 (unset). Text starts empty, so a new
 * record has no null strings.
 */
public class ResourceInfo {
	protected int bibId = -1;
	private String title = "";
	private String author = "";
	private String isn = "";
	private String publisher = "";
	private int year = 0;

	public int getBibId() {
		return bibId;
	}
	public String getTitle() {
		return title;
	}
	public String getAuthor() {
		return author;
	}
	public String getIsn() {
		return isn;
	}
	public String getPublisher() {
		return publisher;
	}
	public int getYear() {
		return year;
	}
	public void setBibId(int bibId) {
		this.bibId = bibId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public void setIsn(String isn) {
		this.isn = isn;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public void setYear(int year) {
		this.year = year;
	}
}
