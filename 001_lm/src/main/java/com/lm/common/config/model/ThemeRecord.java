/*
 * Holds the theme's SWT colors and fonts as a plain mutable bean that setup code fills through
 * setters and screens read through getters. No constructor sets anything, so each getter returns
 * null until its setter runs, and getBgRowMultiColor throws instead. Two row methods choose a
 * background from a row index: one cycles the multicolor array and the other alternates two fixed
 * colors. The tab gradient method maps a nesting level to one of three arrays. Colors and fonts
 * are kept by reference; this record neither creates nor disposes them.
 */
package com.lm.common.config.model;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * LMestro theme.
 */
public class ThemeRecord{
	//bg colors- for overall app
	private Color bgBase;
	private Color bgText;
	private Color bgTextAlert;
	private Color bgTextInfo;
	private Color bgTextWarn;

	//bg colors- for data/nutritional information tables
	private Color bgTable;
	private Color bgRowSelectable;
	private Color bgRowPlain;
	private Color bgRowNonSelectable;
	/**
	 * Must hold at least one color before getBgRowMultiColor is called. The setter stores the
	 * caller's array itself, so later edits to that array change the theme.
	 */
	private Color[] bgRowMultiColor; //cycled per row in data tables
	private Color bgRowAlert;
	//fonts
	private Font fontText; //tables, labels and other components, statusbar, menu 
	private Font fontBold;
	private Font fontHeader;
	private Font fontFixed;
	//fg colors (text)
	private Color colorTextNormal;
	private Color colorTextInfo;
	private Color colorTextAlert;
	//tab level gradient colors
	private Color[] colorTabLevel0;
	private Color[] colorTabLevel1;
	private Color[] colorTabLevel2;
	
	/**
	 * Return the color for the shell background
	 * @return
	 */
	public Color getBgBase(){
		return bgBase;
	}
	
	public Color getBgText(){
		return bgText;
	}
	
	public Color getBgTextAlert(){
		return bgTextAlert;
	}
	
	public Color getBgTextInfo(){
		return bgTextInfo;
	}
	
	public Color getBgTextWarn(){
		return bgTextWarn;
	}
	
	public Color getBgTable(){
		return bgTable;
	}
	
	public Color getBgRowSelectable(){
		return bgRowSelectable;
	}
	
	public Color getBgRowPlain(){
		return bgRowPlain;
	}
	
	public Color getBgRowNonSelectable(){
		return bgRowNonSelectable;
	}
	
	public Color getBgRowMultiColor(int row){
		// The index wraps with the row number, so with 3 colors row 7 gives 7 % 3 = 1. An empty
		// array makes the modulo throw ArithmeticException, and a negative row gives a negative
		// index and an ArrayIndexOutOfBoundsException.
		return bgRowMultiColor[(row % bgRowMultiColor.length)];
	}
	
	public Color getBgRowStrip(int row){
		// Even rows get the plain color and odd rows the selectable one. For a negative odd row,
		// -1 % 2 is -1, not 0, so it still gets the selectable color.
		if((row%2)==0)
			return bgRowPlain;
		else
			return bgRowSelectable;
	}
	
	public Font getFontText(){
		return fontText;
	}
	
	public Font getFontBold() {
		return fontBold;
	}
	
	public Font getFontHeader(){
		return fontHeader;
	}
	
	public Font getFontFixed(){
		return fontFixed;
	}
	
	/**
	 * Reads colorTextNormal, the field that setColorTextNorm writes.
	 */
	public Color getColorTextNorm(){
		return colorTextNormal;
	}
	
	public Color getColorTextInfo(){
		return colorTextInfo;
	}
	
	public Color getColorTextAlert(){
		return colorTextAlert;
	}
	
	/**
	 * Return the color gradient for the given tab level.
	 * @param level
	 * @return
	 */
	public Color[] getColorTabGradient(int level){
		// Only 0 and 1 are matched exactly. Any other level, such as 5 or -1, falls through to the
		// level 2 gradient.
		if(level == 0)
			return getColorTabLevel0();
		else if(level == 1)
			return getColorTabLevel1();
		else
			return getColorTabLevel2();
	}
	
	private Color[] getColorTabLevel0() {
		return colorTabLevel0;
	}

	private Color[] getColorTabLevel1() {
		return colorTabLevel1;
	}

	private Color[] getColorTabLevel2() {
		return colorTabLevel2;
	}

	public void setBgBase(Color bgBase){
		this.bgBase = bgBase;
	}
	
	public void setBgText(Color bgText){
		this.bgText = bgText;
	}
	
	public void setBgTextAlert(Color bgTextAlert){
		this.bgTextAlert = bgTextAlert;
	}
	
	public void setBgTextInfo(Color bgTextInfo){
		this.bgTextInfo = bgTextInfo;
	}
	
	public void setBgTextWarn(Color bgTextWarn){
		this.bgTextWarn = bgTextWarn;
	}
	
	public void setBgTable(Color bgTable){
		this.bgTable = bgTable;
	}
	
	public void setBgRowSelectable(Color bgRowSelectable){
		this.bgRowSelectable = bgRowSelectable;
	}
	
	public void setBgRowPlain(Color bgRowPlain){
		this.bgRowPlain = bgRowPlain;
	}
	
	public void setBgRowNonSelectable(Color bgRowNonSelectable){
		this.bgRowNonSelectable = bgRowNonSelectable;
	}
	
	public void setBgRowMultiColor(Color[] bgRowMultiColor){
		this.bgRowMultiColor = bgRowMultiColor;
	}
	
	public void setFontText(Font fontText){
		this.fontText = fontText;
	}
	
	public void setFontBold(Font fontBold){
		this.fontBold = fontBold;
	}
	
	public void setFontHeader(Font fontHeader){
		this.fontHeader = fontHeader;
	}
	
	public void setFontFixed(Font fontFixed){
		this.fontFixed = fontFixed;
	}
	
	public void setColorTextNorm(Color colorTextNorm){
		this.colorTextNormal = colorTextNorm;
	}
	
	public void setColorTextInfo(Color colorTextInfo){
		this.colorTextInfo = colorTextInfo;
	}
	
	public void setColorTextAlert(Color colorTextAlert){
		this.colorTextAlert = colorTextAlert;
	}
	
	public void setColorTabLevel0(Color[] colorTab0){
		this.colorTabLevel0 = colorTab0;
	}
	
	public void setColorTabLevel1(Color[] colorTab1){
		this.colorTabLevel1 = colorTab1;
	}
	
	public void setColorTabLevel2(Color[] colorTab2){
		this.colorTabLevel2 = colorTab2;
	}

	public Color getBgRowAlert() {
		return bgRowAlert;
	}

	public void setBgRowAlert(Color bgRowAlert) {
		this.bgRowAlert = bgRowAlert;
	}
}
