/*
 * Groups the state that one record browser action works on: the current record id, its type and
 * template id, event strings, an RBContext with the search results, and lists for the previous and
 * next records. Each field is set and read directly through its accessors, and no method derives
 * one value from another.
 */
package com.lm.catalogue.newedit.model;

import java.util.ArrayList;
import java.util.List;

public class RBModel {

	/**
	 * Starts as a fresh, empty RBContext, so getParamObjRecordBrowser returns non-null unless a
	 * setter has passed null.
	 */
	private RBContext paramObj = new RBContext();
	
	private int recordid;
	private String actionEvent;
	private String event;
	private int tmplId;
	private char recType;
	
	/** 
	 * This List contains ID of Previous and Next record
	 */
	private List idOfPreviousAndNextRecord = new ArrayList();
	private List titleOfPreviousAndNextRecord = new ArrayList();
	
	public void setParamObjRecordBrowser(RBContext paramObj){
		this.paramObj=paramObj;
	}
	
	public RBContext getParamObjRecordBrowser(){
		return this.paramObj;
	}

	
	public void setRecordID(int recordid){
		this.recordid=recordid;
	}
	
	public int getRecordID(){
		return this.recordid;
	}

	public void setActionEvent(String actionEvent){
		this.actionEvent=actionEvent;
	}
	
	public String getActionEvent(){
		return this.actionEvent;
	}
	
	
	public void setEvent(String event){
		this.event=event;
	}
	
	public String getEvent(){
		return this.event;
	}
	
	public void setTmplId(int tmplId){
		this.tmplId=tmplId;
	}
	
	public int getTmplId(){
		return this.tmplId;
	}
	
	public char getRectype(){
		return this.recType;
	}
	
	public void setRectype(char recType){
		this.recType=recType;
	}

	/**
	 * Returns the stored list itself, so callers that add to it change this model's state.
	 */
	public List getIdOfPreviousAndNextRecord() {
		return this.idOfPreviousAndNextRecord;
	}
	public void setIdOfPreviousAndNextRecord(List idOfPreviousAndNextRecord) {
		this.idOfPreviousAndNextRecord = idOfPreviousAndNextRecord;
	}
		
	public List getTitleOfPreviousAndNextRecord() {
		return this.titleOfPreviousAndNextRecord;
	}

	public void setTitleOfPreviousAndNextRecord(List titleOfPreviousAndNextRecord) {
		this.titleOfPreviousAndNextRecord = titleOfPreviousAndNextRecord;
	}

}
