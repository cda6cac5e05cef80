/*
 * Carries the choices made in the relink dialog: the record being retitled, the older records it
 * links to, whether the default note is shown, the relationship type and a free note. The display
 * and type chars are written directly as the first and second indicators of each 780 field, and
 * the type char, parsed as a digit, also indexes RELATIONSHIP_DESCS for the 580 note text.
 */
package com.lm.serials.action;

import com.lm.common.record.LMRecord;

import java.util.ArrayList;

public class RelinkRecord{
	public static final char SHOW_DISPLAY = '0';
	public static final char HIDE_DISPLAY = '1';
	
	public static final char TYPE_CONTINUES = '0';
	public static final char TYPE_CONTINUES_IN_PART = '1';
	public static final char TYPE_SUPERSEDES = '2';
	public static final char TYPE_SUPERSEDES_IN_PART = '3';
	public static final char TYPE_FORMED_BY_THE_UNION = '4';
	public static final char TYPE_ABSORBED = '5';
	public static final char TYPE_ABSORBED_IN_PART = '6';
	public static final char TYPE_SEPARATED_FROM = '7';
	/**
	 * Order must match the TYPE_ digits, since index 4 is read for TYPE_FORMED_BY_THE_UNION and so
	 * on.
	 */
	public static final String[] RELATIONSHIP_DESCS = {
		"Continues: ",
		"Continues in part: ",
		"Supersedes: ",
		"Supersedes in part: ",
		"Merger of: ",
		"Absorbed: ",
		"Absorbed in part: ",
		"Separated from: "
	};
	
	private LMRecord newRecord;
	private ArrayList<LMRecord> oldRecords;
	private char displayNote;
	private char type;
	private String note;
	
	/**
	 * Defaults match the dialog's initial widget states, which fire no events to set them.
	 */
	public RelinkRecord(){
		this.oldRecords = new ArrayList<LMRecord>();
		this.displayNote = SHOW_DISPLAY;
		this.type = TYPE_CONTINUES;
		this.note = "";
	}
	
	public LMRecord getNewRecord(){
		return this.newRecord;
	}
	
	/**
	 * Returns the live list; the dialog adds to it directly.
	 */
	public ArrayList<LMRecord> getOldRecords(){
		return this.oldRecords;
	}
	
	public char getDisplayNote(){
		return this.displayNote;
	}
	
	public char getType(){
		return this.type;
	}
	
	public void setNewRecord(LMRecord bibid){
		this.newRecord = bibid;
	}
	
	public void setOldRecords(ArrayList<LMRecord> bibids){
		this.oldRecords = bibids;
	}
	
	public void setDisplayNote(char displayNote){
		this.displayNote = displayNote;
	}
	
	public void setType(char type){
		this.type = type;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
