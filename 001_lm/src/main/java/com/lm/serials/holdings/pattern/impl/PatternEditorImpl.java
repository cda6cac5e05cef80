package com.lm.serials.holdings.pattern.impl;

import com.lm.serials.holdings.common.MARCHoldingsConstant;
import com.lm.serials.holdings.common.RegularityPattern;
import com.lm.serials.holdings.pattern.PatternList;

public class PatternEditorImpl {

	private String lastCode = new String();
	/**
	 * Returns only the publication and chronology letters. The value part goes to lastCode, and
	 * every call overwrites it, so read getLastCode before the next call. Entries of set are array
	 * indexes, except for the year and enumeration cases, and an out-of-range entry throws.
	 */
	public String[] patternCode(int pubCode, int chroCode, int[] set, int menu){

		String code[] = {"",""};
		String buffer = new String();

		// A pubCode outside 0 to 2 leaves code[0] empty.
		if (pubCode == 0) {
			code[0] = "p";
		} else if (pubCode == 1) {
			code[0] = "o";
		} else if (pubCode == 2) {
			code[0] = "c";
		} 

		if (chroCode == 0) {
			code[1] = "d";
			if (menu == 1) {
				buffer = MARCHoldingsConstant.DAYOFWEEK_STRING_CODES[set[0]];// 周日，周一
			} else if (menu == 2) {
				buffer = PatternList.dateList31[set[0]];//月中的日,一个月最多31天
			} else if (menu == 3) {
				buffer = PatternList.monthNum[set[0]];//月份+月中天
				buffer += PatternList.dateList31[set[1]];
			}
		} else if (chroCode == 1) {
			code[1] = "w";
			if (menu == 4) {
				buffer = PatternList.weekNo[set[0]];
			} else if (menu == 5) {
				buffer = PatternList.monthNum[set[0]];
				buffer += PatternList.weekNum[set[1]];//月中周
			} else if (menu == 6) {
				buffer = PatternList.weekNum[set[0]];
				buffer += MARCHoldingsConstant.DAYOFWEEK_STRING_CODES[set[1]];//周中周日 
			} else if (menu == 7) {
				buffer = PatternList.monthNum[set[0]];
				buffer += PatternList.weekNum[set[1]];
				buffer += MARCHoldingsConstant.DAYOFWEEK_STRING_CODES[set[2]];//月中周中周日
			}
		} else if (chroCode == 2) {//月
			code[1] = "m";
			buffer = PatternList.monthNum[set[0]];
		} else if (chroCode == 3) {//季节
			code[1] = "s";
			buffer = PatternList.seasonNum[set[0]];
		} else if (chroCode == 4) {//年
			code[1] = "y";
			// The year is written as its decimal number, not looked up in a list.
			buffer = String.valueOf(set[0]);
		} else if (chroCode == 5) {
			// Any other menu leaves both code[1] and the stored value empty.
			if (menu == 8) {
				code[1] = "e1";
				buffer = String.valueOf(set[0]);
			} else if (menu == 9) {
				code[1] = "e2";
				buffer = String.valueOf(set[0]);
			}
		}
		
		setLastCode(buffer);
		return code;
	}
	
	/**
	 * Simple creation of a code tag string.
	 */
	public String SimpleCode(int mode, int value) {
		// mode 0: day-of-week code
		// mode 2: month number
		String text = "";
		
		if ( mode == 0 ) {
			text += MARCHoldingsConstant.DAYOFWEEK_STRING_CODES[value];
		} else if ( mode == 2) {
			text += PatternList.monthNum[value];
		}
		return text;
	}
	
	/**
	 * Parses a regularity pattern code. The first character is the publication code,
	 * the second the chronology code. For the chronology code 'e' the third character
	 * is the enumeration level. The rest is a comma-separated list of values.
	 */
	public static RegularityPattern parseRegPattern(String code) {
		//parse code
		RegularityPattern reg = new RegularityPattern();
		// The code needs at least two characters, and three for 'e', or charAt throws.
		char pCode = code.charAt(0);
		char cCode = code.charAt(1);
		String buffer = new String();
		// place publication and chronology codes into reg pattern object
		reg.setPublicationCode(pCode);
		reg.setChronologyCode(cCode);
		if (cCode == 'e') {
			//enumeration
			int eCode = Character.digit(code.charAt(2), 10);
			reg.setEnumerationLevel(eCode);
			buffer = code.substring(3);
			
		} else {
			buffer = code.substring(2);
		}
		
		
		// loop through values placing them into the reg

		if (buffer.indexOf(",") != -1) {
			// split drops trailing empty entries, so "pm1,," yields only "1".
			String []codeList = buffer.split(",");

			for (int i = 0; i < codeList.length; i ++) {
				reg.addToValueList(codeList[i]);
			}
			return reg;
		} 
		
		// A code with nothing after its letters still adds one empty value.
		if (buffer.indexOf(",") == -1) {
			reg.addToValueList(buffer);
		}
		
		
		
		return reg;
	}
	
	
	public String getLastCode() {
		return lastCode;
	}

	public void setLastCode(String lastCode) {
		this.lastCode = lastCode;
	}


}
