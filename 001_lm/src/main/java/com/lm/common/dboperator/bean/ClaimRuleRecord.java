/*
 * Holds one claim rule: an id, a name, counts for the first claim, repeat claims and a maximum, an
 * auto-claim flag, a level, and English and Thai texts for first and repeat notices. Every field
 * starts at a default of zero, 'n', a space or an empty string, so a fresh record holds no null.
 * equals compares the rule's content, set copies another record into this one in place, and
 * getValue exposes the fields as table cells.
 */
package com.lm.common.dboperator.bean;

import com.lm.common.lmoperator.ITableFiller;

import org.eclipse.swt.graphics.Color;

public class ClaimRuleRecord implements ITableFiller{
	private int
				claimruleid=0,
				first_claim=0,
				repeat_claim=0,
				max_claim=0;
	
	private char auto_claim = 'n',
				level = ' ';

	private String 	name = "",
					en_first_text = "",
					th_first_text = "",
					en_repeat_text ="",
					th_repeat_text = "";
	
			


	public int getClaimruleid() {
		return claimruleid;
	}

	public String getName() {
		return name;
	}

	public int getFirst_claim() {
		return first_claim;
	}

	public int getRepeat_claim() {
		return repeat_claim;
	}

	public int getMax_claim() {
		return max_claim;
	}

	public char getAuto_claim() {
		return auto_claim;
	}

	public char getLevel() {
		return level;
	}

	public String getEn_first_text() {
		return en_first_text;
	}

	public String getTh_first_text() {
		return th_first_text;
	}

	public String getEn_repeat_text() {
		return en_repeat_text;
	}

	public String getTh_repeat_text() {
		return th_repeat_text;
	}

	public void setClaimruleid(int claimruleid) {
		this.claimruleid = claimruleid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFirst_claim(int first_claim) {
		this.first_claim = first_claim;
	}

	public void setRepeat_claim(int repeat_claim) {
		this.repeat_claim = repeat_claim;
	}

	public void setMax_claim(int max_claim) {
		this.max_claim = max_claim;
	}

	public void setAuto_claim(char auto_claim) {
		this.auto_claim = auto_claim;
	}

	public void setLevel(char level) {
		this.level = level;
	}

	public void setEn_first_text(String en_first_text) {
		this.en_first_text = en_first_text;
	}

	public void setTh_first_text(String th_first_text) {
		this.th_first_text = th_first_text;
	}

	public void setEn_repeat_text(String en_repeat_text) {
		this.en_repeat_text = en_repeat_text;
	}

	public void setTh_repeat_text(String th_repeat_text) {
		this.th_repeat_text = th_repeat_text;
	}
			
	@Override
	public String toString(){
		return "[ClaimruleID:" + getClaimruleid() 
			+ " Name:" + getName()
			+ " Level:" + getLevel()
			+ " 1st_claim:" + getFirst_claim()
			+ " 1st_EnText:" + getEn_first_text()
			+ " 1st_ThText:" + getTh_first_text()
			+ " repeat_claim:" + getRepeat_claim()
			+ " repeat_EnText:" + getEn_repeat_text()
			+ " repeat_ThText:" + getTh_repeat_text()
			+ " Max:" + getMax_claim()
			+ " Auto:" + getAuto_claim() 
			+ "]";
	}
	/**
	 * Compares everything except claimruleid, so two rules with the same content but different ids
	 * are equal. A null name on either side makes the result false, even when both names are null.
	 * Arguments that are not ClaimRuleRecords, null included, are unequal.
	 */
	public boolean equals(Object obj){
		if (obj instanceof ClaimRuleRecord) {
			ClaimRuleRecord newObj = (ClaimRuleRecord) obj;
			// The text fields are compared with equals on this record's values, so they must be
			// non-null here. The field defaults keep them non-null unless a setter stores null.
			if (this.name != null && newObj.name != null
				&& this.name.equals(newObj.name)
				&& this.first_claim == newObj.first_claim
				&& this.repeat_claim == newObj.repeat_claim
				&& this.max_claim == newObj.max_claim
				&& this.auto_claim == newObj.auto_claim
				&& this.level == newObj.level
				&& this.en_first_text.equals(newObj.en_first_text)
				&& this.th_first_text.equals(newObj.th_first_text)
				&& this.en_repeat_text.equals(newObj.en_repeat_text)
				&& this.th_repeat_text.equals(newObj.th_repeat_text)) {
				return true;
			}
			return false;
		}
		return false;
	}
	/**
	 * Copies every field from record into this object, claimruleid included, so callers holding
	 * this instance see the new values. The strings are shared, since String objects cannot
	 * change.
	 */
	public void set(ClaimRuleRecord record){
		this.claimruleid = record.claimruleid;
		this.name = record.name;
		this.first_claim = record.first_claim;
		this.repeat_claim = record.repeat_claim;
		this.max_claim = record.max_claim;
		this.auto_claim = record.auto_claim;
		this.level = record.level;
		this.en_first_text = record.en_first_text;
		this.th_first_text = record.th_first_text;
		this.en_repeat_text = record.en_repeat_text;
		this.th_repeat_text = record.th_repeat_text;
	}
	@Override
	public String getValue(int column) {
		// Columns 0 to 10 follow field order: id, name, the three counts, auto flag, level, then
		// the four texts. An empty name shows as a placeholder, and any other column number gives
		// null. String.valueOf on a null String returns "null" rather than throwing.
		switch (column){
		case 0:
			return String.valueOf(claimruleid);
		case 1:
			if (name.length() == 0) {
				return "-Empty-";
			} else {
				return name;
			}
		case 2:
			return String.valueOf(first_claim);
		case 3:
			return String.valueOf(repeat_claim);
		case 4:
			return String.valueOf(max_claim);
		case 5:
			return String.valueOf(auto_claim);
		case 6:
			return String.valueOf(level);
		case 7:
			return String.valueOf(en_first_text);
		case 8:
			return String.valueOf(th_first_text);
		case 9:
			return String.valueOf(en_repeat_text);
		case 10:
			return String.valueOf(th_repeat_text);
		default:
			return null;
		}
	}
	@Override
	public int getMaxColumn() {
		return 7;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public Color getBackground(int row) {
		return null;
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}

	@Override
	public void setChecked(boolean isChecked) {
		
	}
}
