/*
 * Holds one notice row for a table that reads it through ITableFiller. getMaxColumn reports 9
 * cells and getValue turns columns 0 to 8 into strings. The substitution values live in a
 * NoticeMsgParams created with the record. The String overload and the template overload call add
 * on the current object instead of replacing it, so calling them twice accumulates values.
 * setSubstitutes(NoticeMsgParams) swaps the whole object. The details list has no setter, and
 * callers change it through the live reference that getDetails returns.
 */
package com.lm.circulation.common.model;

import com.lm.circulation.notice.TextSubstituteNoticeModel;
import com.lm.common.lmoperator.ITableFiller;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.notice.NoticeMsgParams;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.graphics.Color;

public class NoticeRecord implements ITableFiller {
	private int noticeId = 0;
	private Timestamp created = null;
	private Timestamp lastSent = null;
	private int numSent = 0;
	private int ptnId = 0;
	private int msgCode = 0;
	private char method = ' ';
	private char type = ' ';
	private String lastNote = null;
	private boolean checked = false; // 默认是未选中的
	/**
	 * Created here so both adding overloads can call add before any setter has run.
	 */
	private NoticeMsgParams substitutes = new NoticeMsgParams();
	private PatronRecord patron;

	/**
	 * Only ever read through getDetails, which returns this same list, so entries added by a
	 * caller stay with the record.
	 */
	private ArrayList<NoticeDetailRecord> details = new ArrayList<NoticeDetailRecord>();

	/**
	 * Returns null for every row, as getBackgrounds does, so this record supplies no colours of
	 * its own.
	 */
	public Color getBackground(int row) {
		return null;
	}

	public Color[] getBackgrounds() {
		return null;
	}

	/**
	 * Must stay equal to the number of cases in getValue, 0 through 8; a column added to one must
	 * be added to the other.
	 */
	public int getMaxColumn() {
		return 9;
	}

	/**
	 * Integers and chars are converted with String.valueOf, so a method of 'E' in column 6 gives
	 * "E". Columns 1 and 2 are formatted by DateOperator. Any column outside 0 to 8 falls out of
	 * the switch and gets "".
	 */
	public String getValue(int column) {
		switch (column) {
		case 0:
			return String.valueOf(this.noticeId);
		case 1:
			return DateOperator.toDateTimeLocaleString(created);
		case 2:
			return DateOperator.toDateTimeLocaleString(lastSent);
		case 3:
			return String.valueOf(this.numSent);
		case 4:
			return String.valueOf(this.ptnId);
		case 5:
			return String.valueOf(this.msgCode);
		case 6:
			return String.valueOf(this.method);
		case 7:
			return String.valueOf(this.type);
		case 8:
			// A null note leaves the switch and returns "", so the table never shows the text
			// "null".
			if (lastNote != null) {
				return lastNote;
			}
		}
		return "";
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(int noticeId) {
		this.noticeId = noticeId;
	}

	public Timestamp getCreated() {
		return created;
	}

	public void setCreated(Timestamp created) {
		this.created = created;
	}

	public Timestamp getLastSent() {
		return lastSent;
	}

	public void setLastSent(Timestamp lastSent) {
		this.lastSent = lastSent;
	}

	public int getNumSent() {
		return numSent;
	}

	public void setNumSent(int numSent) {
		this.numSent = numSent;
	}

	public int getPtnId() {
		return ptnId;
	}

	public void setPtnId(int ptnId) {
		this.ptnId = ptnId;
	}

	public int getMsgCode() {
		return msgCode;
	}

	public void setMsgCode(int msgCode) {
		this.msgCode = msgCode;
	}

	public char getMethod() {
		return method;
	}

	public void setMethod(char method) {
		this.method = method;
	}

	public char getType() {
		return type;
	}

	public void setType(char type) {
		this.type = type;
	}

	public String getLastNote() {
		return lastNote;
	}

	public void setLastNote(String lastNote) {
		this.lastNote = lastNote;
	}

	public ArrayList<NoticeDetailRecord> getDetails() {
		return details;
	}

	public PatronRecord getPatron() {
		return patron;
	}

	public void setPatron(PatronRecord patron) {
		this.patron = patron;
	}

	public NoticeMsgParams getSubstitutes() {
		return substitutes;
	}

	public void setSubstitutes(NoticeMsgParams substitutes) {
		this.substitutes = substitutes;
	}

	/**
	 * Appends each quoted word in order and ignores text outside quotes. For example, "abc" "x y"
	 * adds abc, then x y, and "" adds an empty string. Inside the quotes any character but a quote
	 * is allowed.
	 */
	public void setSubstitutes(String substituteList) {
		Pattern p = null;
		// each double-quoted word; the quotes are stripped before adding (a date or time the
		// notice stored has commas, colons and dots: "Dec 20, 2026","11:59:59 PM")
		String ptnStr = "(\"[^\"]*\")";
		p = Pattern.compile(ptnStr);
		Matcher matcher = p.matcher(substituteList);

		while (matcher.find()) {
			String word = matcher.group();
			// Each match includes both quotes and is at least two characters long, so cutting the
			// first and last character is safe; a match of "" yields an empty string.
			word = word.substring(1, word.length() - 1);
			substitutes.add(word);
		}

	}

	/**
	 * Scans noticeMsg for %d, %t, %c and %s in order. Each token takes the next unused entry from
	 * its own list, so "%d %s %d" adds D[0], S[0], D[1]. A message with more tokens of one kind
	 * than its list holds makes get throw IndexOutOfBoundsException partway, after earlier values
	 * were already added.
	 */
	@Deprecated
	public void setSubstitutes(TextSubstituteNoticeModel substitutesModel, String noticeMsg) {
		if (noticeMsg == null) {
			return;
		}
		int countD = 0; // search in the % d array for suibsitutes
		int countT = 0; // search in the % t array for suibsitutes
		int countC = 0; // search in the % c array for substitutes
		int countS = 0; // search in the % s array for substitutes

		List<String> percentD = substitutesModel.getPercentDList();
		List<String> percentT = substitutesModel.getPercentTList();
		List<String> percentC = substitutesModel.getPercentCList();
		List<String> percentS = substitutesModel.getPercentSList();

		Pattern p = null;

		// Only these four letters after a percent sign match; other sequences such as %x are
		// passed over and take no value.
		String ptnStr = "(\\%[dtcs])";

		p = Pattern.compile(ptnStr);
		Matcher matcher = p.matcher(noticeMsg);

		while (matcher.find()) {
			String tok = matcher.group();
			if (tok.equals("%d")) {
				String insertMe = percentD.get(countD);
				substitutes.add(insertMe);
				countD++;
			} else if (tok.equals("%c")) {
				String insertMe = percentC.get(countC);
				substitutes.add(insertMe);
				countC++;
			} else if (tok.equals("%t")) {
				String insertMe = percentT.get(countT);
				substitutes.add(insertMe);
				countT++;
			} else if (tok.equals("%s")) {
				String insertMe = percentS.get(countS);
				substitutes.add(insertMe);
				countS++;
			}
		}
	}
}
