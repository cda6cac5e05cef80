/*
 * Extends a patron record with an email subject and message plus two lists: reason strings and
 * lists of book titles.
 */
package com.lm.circulation.notice;

import com.lm.circulation.common.model.PatronRecord;

import java.util.ArrayList;

/**
 * @module: Patron Notice
 */
public class PatronNotice extends PatronRecord {
	private String sSubject;		//Email Letter: Subject
	private String sMessage;		//Email Letter: Message
	private ArrayList<String> dueToMsgList		= new ArrayList<String>();
	private ArrayList<ArrayList<String>> bookTitleLists	= new ArrayList<ArrayList<String>>();
	
	public void setSubject(String sSubject){	this.sSubject = sSubject; }
	public String getSubject(){ 				return this.sSubject; }
	
	public void setMessage(String sMessage){	this.sMessage = sMessage; }
	public String getMessage(){ 				return this.sMessage; }
	
	//Stores a single title as the first book title list
	public void setBookTitle(String bookTitle){
		ArrayList<String> bookTitleList = new ArrayList<String>();
		bookTitleList.add(bookTitle);
		// Replaces the first title list when one exists and adds it otherwise, so any later lists
		// are kept.
		if (this.bookTitleLists.size() == 0) this.bookTitleLists.add(bookTitleList);
		else this.bookTitleLists.set(0, bookTitleList);
	}
	public String getBookTitle(){ 
		// Returns the first title of the first list, or null when there are no lists; an empty
		// first list throws IndexOutOfBoundsException.
		if (this.bookTitleLists.size() > 0) return this.bookTitleLists.get(0).get(0);
		else return null;
	}
	
	public void setBookTitleLists(ArrayList<ArrayList<String>> bookTitleLists){
		// The given list itself is stored, so later changes by the caller are seen here.
		this.bookTitleLists = bookTitleLists;
	}
	public ArrayList<ArrayList<String>> getBookTitleLists(){ 
		return this.bookTitleLists; 
	}
	
	public void setDueToMsgList(ArrayList<String> dueToMsgList){
		this.dueToMsgList = dueToMsgList;
	}
	public ArrayList<String> getDueToMsgList(){ 
		return this.dueToMsgList; 
	}
}
