/*
 * Keeps four ordered lists of substitution strings, one each for dates, times, currency amounts
 * and plain text, each appended to by its own add method. The class is marked deprecated.
 */
package com.lm.circulation.notice;

import java.util.ArrayList;
import java.util.List;

/**
 * text substitute data model
 */
@Deprecated
public class TextSubstituteNoticeModel {
	private List<String> percentD = new ArrayList<String>();
	private List<String> percentT = new ArrayList<String>();
	private List<String> percentC = new ArrayList<String>();
	private List<String> percentS = new ArrayList<String>();
	
	//Date string
	public void addPercentD(String dateStr){
		percentD.add(dateStr);
	}
	
	//Time string
	public void addPercentT(String timeStr){
		percentT.add(timeStr);
	}
	
	//Currency string
	public void addPercentC(String currencyStr){
		percentC.add(currencyStr);
	}
	
	//Plain string
	public void addPercentS(String stringStr){
		percentS.add(stringStr);
	}
	
	/**
	 * The getters return the internal lists themselves, so changes made by a caller show up in the
	 * model.
	 */
	public List<String> getPercentDList(){ return this.percentD; }
	public List<String> getPercentTList(){ return this.percentT; }
	public List<String> getPercentCList(){ return this.percentC; }
	public List<String> getPercentSList(){ return this.percentS; }
}
