/*
 * An SWT panel that shows and edits the enumeration of one serial issue: up to four normal levels
 * and two alternative levels, each as a caption label beside a text field. The constructor builds
 * the widgets, all disabled. It then parses the 85x pattern string through IssuePattern and
 * enables only the levels that have captions, restricting each field's input to the characters of
 * that level's numbering scheme. Finally it reads the stored numbers from the 86x subfield string
 * and turns them into display text. The level counts fixed at that point decide which fields every
 * later method reads: display strings, stored values, the rebuilt 86x string and the completeness
 * check. convertText and convertValue translate between stored numbers and scheme-specific display
 * text, keeping "/" and "-" range separators.
 */
package com.lm.serials.checkin.issue.ui;

import com.lm.common.config.Config;
import com.lm.common.misc.view.FilterText;
import com.lm.serials.holdings.common.IssuePattern;
import com.lm.serials.holdings.common.util.NumeralDisplay;

import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * 期次编号（正常enum与替代enum）的呈现与输入组件
 */
public class EnumCaptionComp extends Composite {

	/**
	 * Resolved for the configured language and country; the keys "Enum", "Alternate" and "Level"
	 * must exist, or getString throws MissingResourceException while the widgets are built.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle(
			"com.lm.serials.checkin.message.MessageIssueResources", new Locale(Config.getLanguage(), Config.getCountry())); //$NON-NLS-1$

	/**
	 * Fields for normal enumeration levels 1 to 4 in order; callers read them directly, but only
	 * the first lv1 of them count.
	 */
	public FilterText txLv1;
	public FilterText txLv2;
	public FilterText txLv3;
	public FilterText txLv4;
	/**
	 * Fields for alternative levels 1 and 2; only the first lv2 of them count.
	 */
	public FilterText txAlLv1;
	public FilterText txAlLv2;
	/**
	 * Number of consecutive normal levels with captions in the pattern (0 to 4), set only while
	 * the widgets are built and never changed afterwards.
	 */
	private int lv1 = 0;
	/**
	 * Number of consecutive alternative levels with captions (0 to 2), set the same way as lv1.
	 */
	private int lv2 = 0;

	/**
	 * Caption arrays come straight from IssuePattern; the code reads normEnum[0..3], altEnum[0..1]
	 * and numSche[0..3] for normal levels plus numSche[6] and numSche[7] for alternative ones.
	 */
	private String[] normEnum;
	private String[] altEnum;
	private String[] numSche;
	/**
	 * Holds the $8 subfield value captured while the 86x string is loaded; getTag86x writes it
	 * back first.
	 */
	private String sf8;

	/**
	 * Both strings are parsed at once; marc86x must be non-null because split is called on it.
	 */
	public EnumCaptionComp(Composite parent, int style, String marc85x, String marc86x) {
		super(parent, style);
		createContents(marc85x, marc86x);
	}

	/**
	 * Widgets must exist before the pattern step, which relabels and enables them, and before the
	 * 86x step, which fills them and also captures sf8.
	 */
	protected void createContents(String marc85x, String marc86x) {
		setLayout(new FormLayout());
		// The normal group is 50 px high to hold two rows of fields; the alternative group below
		// it is 30 px for one row, with a 10 px gap.
		Group enumGroup = new Group(this, SWT.SHADOW_IN);
		enumGroup.setBackground(Config.getTheme().getBgBase());
		FormData fd_grEnum = new FormData();
		fd_grEnum.top = new FormAttachment(0, 0);
		fd_grEnum.left = new FormAttachment(0, 0);
		fd_grEnum.right = new FormAttachment(100, 0);
		fd_grEnum.height = 50;
		enumGroup.setLayoutData(fd_grEnum);
		enumGroup.setLayout(new FormLayout());
		enumGroup.setText(messages.getString("Enum")); //$NON-NLS-1$
		Group alEnumGroup = new Group(this, SWT.SHADOW_IN);
		alEnumGroup.setBackground(Config.getTheme().getBgBase());
		FormData fd_grAlEnum = new FormData();
		fd_grAlEnum.top = new FormAttachment(enumGroup, 10);
		fd_grAlEnum.left = new FormAttachment(0, 0);
		fd_grAlEnum.right = new FormAttachment(100, 0);
		fd_grAlEnum.height = 30;
		alEnumGroup.setLayoutData(fd_grAlEnum);
		alEnumGroup.setLayout(new FormLayout());
		alEnumGroup.setText(messages.getString("Alternate")); //$NON-NLS-1$

		// Normal Enumeration
		Label lbLv1 = new Label(enumGroup, SWT.NONE);
		lbLv1.setBackground(Config.getTheme().getBgBase());
		// Labels are 60 px wide; a left-column field runs from its label plus 5 px to the group's
		// middle minus 5 px, and the right column starts at the middle plus 5 px.
		FormData fd_lbLv1 = new FormData();
		fd_lbLv1.top = new FormAttachment(0, 10);
		fd_lbLv1.left = new FormAttachment(0, 10);
		fd_lbLv1.width = 60;
		lbLv1.setLayoutData(fd_lbLv1);
		// Each label starts disabled with a generic "Level" text; it is relabelled and enabled
		// only if the pattern defines that level.
		lbLv1.setEnabled(false);
		lbLv1.setText(new StringBuilder(messages.getString("Level")).append("1")
				.toString());
		txLv1 = new FilterText(enumGroup, SWT.BORDER);
		FormData fd_txLv1 = new FormData();
		fd_txLv1.top = new FormAttachment(0, 10);
		fd_txLv1.left = new FormAttachment(lbLv1, 5);
		fd_txLv1.right = new FormAttachment(50, -5);
		txLv1.getTextControl().setLayoutData(fd_txLv1);
		txLv1.getTextControl().setEnabled(false);
		
		Label lbLv2 = new Label(enumGroup, SWT.NONE);
		lbLv2.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbLv2 = new FormData();
		fd_lbLv2.top = new FormAttachment(0, 10);
		fd_lbLv2.left = new FormAttachment(50, 5);
		fd_lbLv2.width = 60;
		lbLv2.setLayoutData(fd_lbLv2);
		lbLv2.setEnabled(false);
		lbLv2.setText(new StringBuilder(messages.getString("Level")).append("2")
				.toString());
		txLv2 = new FilterText(enumGroup, SWT.BORDER);
		FormData fd_txLv2 = new FormData();
		fd_txLv2.top = new FormAttachment(0, 10);
		fd_txLv2.left = new FormAttachment(lbLv2, 5);
		fd_txLv2.right = new FormAttachment(100, -10);
		txLv2.getTextControl().setLayoutData(fd_txLv2);
		txLv2.getTextControl().setEnabled(false);
		
		Label lbLv3 = new Label(enumGroup, SWT.NONE);
		lbLv3.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbLv3 = new FormData();
		// Levels 3 and 4 form the second row, attached 10 px below the first-row label.
		fd_lbLv3.top = new FormAttachment(lbLv1, 10);
		fd_lbLv3.left = new FormAttachment(0, 10);
		fd_lbLv3.width = 60;
		lbLv3.setLayoutData(fd_lbLv3);
		lbLv3.setEnabled(false);
		lbLv3.setText(new StringBuilder(messages.getString("Level")).append("3")
				.toString());
		txLv3 = new FilterText(enumGroup, SWT.BORDER);
		FormData fd_txLv3 = new FormData();
		fd_txLv3.top = new FormAttachment(lbLv1, 10);
		fd_txLv3.left = new FormAttachment(lbLv3, 5);
		fd_txLv3.right = new FormAttachment(50, -5);
		txLv3.getTextControl().setLayoutData(fd_txLv3);
		txLv3.getTextControl().setEnabled(false);
		
		Label lbLv4 = new Label(enumGroup, SWT.NONE);
		lbLv4.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbLv4 = new FormData();
		fd_lbLv4.top = new FormAttachment(lbLv1, 10);
		fd_lbLv4.left = new FormAttachment(50, 5);
		fd_lbLv4.width = 60;
		lbLv4.setLayoutData(fd_lbLv4);
		lbLv4.setEnabled(false);
		lbLv4.setText(new StringBuilder(messages.getString("Level")).append("4")
				.toString());
		txLv4 = new FilterText(enumGroup, SWT.BORDER);
		FormData fd_txLv4 = new FormData();
		fd_txLv4.top = new FormAttachment(lbLv1, 10);
		fd_txLv4.left = new FormAttachment(lbLv4, 5);
		fd_txLv4.right = new FormAttachment(100, -10);
		txLv4.getTextControl().setLayoutData(fd_txLv4);
		txLv4.getTextControl().setEnabled(false);

		// Alternative Enumeration
		Label lbAlLv1 = new Label(alEnumGroup, SWT.NONE);
		// The alternative group repeats the first-row layout with its own two fields.
		lbAlLv1.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbAlLv1 = new FormData();
		fd_lbAlLv1.top = new FormAttachment(0, 10);
		fd_lbAlLv1.left = new FormAttachment(0, 10);
		fd_lbAlLv1.width = 60;
		lbAlLv1.setLayoutData(fd_lbAlLv1);
		lbAlLv1.setEnabled(false);
		lbAlLv1.setText(new StringBuilder(messages.getString("Level")).append("1")
				.toString());
		txAlLv1 = new FilterText(alEnumGroup, SWT.BORDER);
		FormData fd_txAlLv1 = new FormData();
		fd_txAlLv1.top = new FormAttachment(0, 10);
		fd_txAlLv1.left = new FormAttachment(lbAlLv1, 5);
		fd_txAlLv1.right = new FormAttachment(50, -5);
		txAlLv1.getTextControl().setLayoutData(fd_txAlLv1);
		txAlLv1.getTextControl().setEnabled(false);
		
		Label lbAlLv2 = new Label(alEnumGroup, SWT.NONE);
		lbAlLv2.setBackground(Config.getTheme().getBgBase());
		FormData fd_lbAlLv2 = new FormData();
		fd_lbAlLv2.top = new FormAttachment(0, 10);
		fd_lbAlLv2.left = new FormAttachment(50, 5);
		fd_lbAlLv2.width = 60;
		lbAlLv2.setLayoutData(fd_lbAlLv2);
		lbAlLv2.setEnabled(false);
		lbAlLv2.setText(new StringBuilder(messages.getString("Level")).append("2")
				.toString());
		txAlLv2 = new FilterText(alEnumGroup, SWT.BORDER);
		FormData fd_txAlLv2 = new FormData();
		fd_txAlLv2.top = new FormAttachment(0, 10);
		fd_txAlLv2.left = new FormAttachment(lbAlLv2, 5);
		fd_txAlLv2.right = new FormAttachment(100, -10);
		txAlLv2.getTextControl().setLayoutData(fd_txAlLv2);
		txAlLv2.getTextControl().setEnabled(false);

		// init pattern
		IssuePattern iss = IssuePattern.parseIssuePatternFromString(marc85x);
		// Local arrays shadow the fields of the same names; the setters store the same references,
		// so later methods see these arrays.
		String[] normEnum = iss.getCaptionsEnumeration();
		String[] altEnum = iss.getAlternativeCaptionsEnumeration();
		String[] numSche = iss.getNumberingScheme();
		this.setNormEnum(normEnum);
		this.setAltEnum(altEnum);
		this.setNumSche(numSche);
		// Levels are enabled only as an unbroken run from level 1; captions for levels 1, 2 and 4
		// with a null at 3 give lv1 = 2, leaving level 4 disabled.
		if (normEnum[0] != null) {
			lv1 = 1;
			lbLv1.setText(normEnum[0]);
			lbLv1.setEnabled(true);
			
			// normalize by numbering scheme in 85x
			setFilterText(txLv1, numSche[0]);
			
			if (normEnum[1] != null) {
				lv1 = 2;
				lbLv2.setText(normEnum[1]);
				lbLv2.setEnabled(true);
				setFilterText(txLv2, numSche[1]);
				if (normEnum[2] != null) {
					lv1 = 3;
					lbLv3.setText(normEnum[2]);
					lbLv3.setEnabled(true);
					setFilterText(txLv3, numSche[2]);
					if (normEnum[3] != null) {
						lv1 = 4;
						lbLv4.setText(normEnum[3]);
						lbLv4.setEnabled(true);
						setFilterText(txLv4, numSche[3]);
					}
				}
			}
		}
		// Alternative levels take their schemes from numSche[6] and numSche[7], not from indices 4
		// and 5.
		if (altEnum[0] != null) {
			lv2 = 1;
			lbAlLv1.setText(altEnum[0]);
			lbAlLv1.setEnabled(true);
			setFilterText(txAlLv1, numSche[6]);
			if (altEnum[1] != null) {
				lv2 = 2;
				lbAlLv2.setText(altEnum[1]);
				lbAlLv2.setEnabled(true);
				setFilterText(txAlLv2, numSche[7]);
			}
		}

		// load data from 86x
		String[] text1 = loadNormEnum86x(marc86x);

		// Filling depends only on how many levels the 86x string reports, not on lv1, so a field
		// beyond lv1 can receive text while staying disabled; the getters ignore it.
		int num1 = text1.length;
		// When a value cannot be parsed the error is logged and the field keeps its empty text, so
		// isCorrect later reports the level as unfilled.
		if (num1 >= 1) {
			try{
				txLv1.getTextControl().setText(convertText(text1[0],numSche[0]));
			}catch(NumberFormatException e){
				Logger.getLogger(this.getClass()).error("Number format exception for Normal Enum Level 1: "+text1[0], e);
			}
		}
		if (num1 >= 2) {
			try{
				txLv2.getTextControl().setText(convertText(text1[1],numSche[1]));
			}catch(NumberFormatException e){
				Logger.getLogger(this.getClass()).error("Number format exception for Normal Enum Level 2: "+text1[1], e);
			}

		}
		if (num1 >= 3) {
			try{
				txLv3.getTextControl().setText(convertText(text1[2],numSche[2]));
			}catch(NumberFormatException e){
				Logger.getLogger(this.getClass()).error("Number format exception for Normal Enum Level 3: "+text1[2], e);
			}
		}
		if (num1 >= 4) {
			try{
				txLv4.getTextControl().setText(convertText(text1[3],numSche[3]));
			}catch(NumberFormatException e){
				Logger.getLogger(this.getClass()).error("Number format exception for Normal Enum Level 4: "+text1[3], e);
			}
		}

		// The same filling and error handling applies to the $g and $h subfields.
		String[] text2 = loadAltEnum86x(marc86x);
		int num2 = text2.length;
		if (num2 >= 1) {
			try{
				txAlLv1.getTextControl().setText(convertText(text2[0],numSche[6]));
			}catch(NumberFormatException e){
				Logger.getLogger(this.getClass()).error("Number format exception for Alt Enum Level 1: "+text2[0], e);
			}
		}
		if (num2 >= 2) {
			try{
				txAlLv2.getTextControl().setText(convertText(text2[1],numSche[7]));
			}catch(NumberFormatException e){
				Logger.getLogger(this.getClass()).error("Number format exception for Alt Enum Level 2: "+text2[1], e);
			}
		}
	}

	/**
	 * Enables the field and registers the characters allowed by the scheme. A null scheme or "aaan
	 * " (two trailing spaces) allows Arabic digits. An unrecognised scheme adds no scheme
	 * characters, leaving only the range separators.
	 */
	private void setFilterText(FilterText text, String sche){
		text.getTextControl().setEnabled(true);
		if(sche == null || sche.equals("aaan  ")){
			for(int i=0; i<NumeralDisplay.ARABIC_NUM_CHAR.length; i++){
				text.addVerifyData(String.valueOf(NumeralDisplay.ARABIC_NUM_CHAR[i]));
			}
		}else if(sche.equals("bcLatn")){
			for(int i=0; i<NumeralDisplay.CHARSET_LATIN_UPPER.length;i++){
				text.addVerifyData(String.valueOf(NumeralDisplay.CHARSET_LATIN_UPPER[i]));
			}
		}else if(sche.equals("bbLatn")){
			for(int i=0; i<NumeralDisplay.CHARSET_LATIN_LOWER.length;i++){
				text.addVerifyData(String.valueOf(NumeralDisplay.CHARSET_LATIN_LOWER[i]));
			}
		}else if(sche.equals("aarn  ")){
			for(int i=0; i<NumeralDisplay.ROMAN_NUM_CHAR.length;i++){
				text.addVerifyData(String.valueOf(NumeralDisplay.ROMAN_NUM_CHAR[i]));
			}
		}else if(sche.equals("baThai")){
			for(int i=0; i<NumeralDisplay.CHARSET_THAI.length;i++){
				text.addVerifyData(String.valueOf(NumeralDisplay.CHARSET_THAI[i]));
			}
		}else if(sche.equals("aaThai")){
			for(int i=0; i<NumeralDisplay.THAI_NUM_CHAR.length;i++){
				text.addVerifyData(String.valueOf(NumeralDisplay.THAI_NUM_CHAR[i]));
			}
		}
		// Separators are always allowed so ranges such as 3-4 or 3/4 can be typed.
		text.addVerifyData("/");
		text.addVerifyData("-");
		text.addVerifySequence(true, false);
	}

	/*
	 * 屏幕显示为归一化的enum
	 */
	public String getDisplayEnum() {
		// Joins caption and field text per level with ':'. A caption is cut at its first "(" only
		// when a ")" comes after it. For example, "v.(year)" with 3 and "no." with 12 give
		// "v.3:no.12".
		String display = "";
		String text = "";
		if (lv1 >= 1) {
			// normEnum[i] is non-null for every i below lv1, because lv1 only counts captions
			// already checked against null.
			text = normEnum[0];
			if(text.indexOf("(") == -1){
				display += text;
			}else if(text.indexOf("(") < text.indexOf(")")){
				display += (text.substring(0, text.indexOf("(")));
			}else{
				display += text;
			}
			display += txLv1.getText();
		}
		if (lv1 >= 2) {
			display += ':';
			text = normEnum[1];
			if(text.indexOf("(") == -1){
				display += text;
			}else if(text.indexOf("(") < text.indexOf(")")){
				display += (text.substring(0, text.indexOf("(")));
			}else{
				display += text;
			}
			display += txLv2.getText();
		}
		if (lv1 >= 3) {
			display += ':';
			text = normEnum[2];
			if(text.indexOf("(") == -1){
				display += text;
			}else if(text.indexOf("(") < text.indexOf(")")){
				display += (text.substring(0, text.indexOf("(")));
			}else{
				display += text;
			}
			display += txLv3.getText();
		}
		if (lv1 >= 4) {
			display += ':';
			text = normEnum[3];
			if(text.indexOf("(") == -1){
				display += text;
			}else if(text.indexOf("(") < text.indexOf(")")){
				display += (text.substring(0, text.indexOf("(")));
			}else{
				display += text;
			}
			display += txLv4.getText();
		}
		return display;
	}

	/*
	 * 屏幕显示为归一化的enum
	 */
	public String getDisplayAltEnum() {
		// The getter returns the same array as the field, so this matches the caption reading in
		// getDisplayEnum.
		String[] altEnum = this.getAltEnum();
		String display = "";
		String text = "";
		if (lv2 >= 1) {
			text = altEnum[0];
			if(text.indexOf("(") == -1){
				display += text;
			}else if(text.indexOf("(") < text.indexOf(")")){
				display += (text.substring(0, text.indexOf("(")));
			}else{
				display += text;
			}
			display += txAlLv1.getText();
		}
		if (lv2 >= 2) {
			display += ':';
			text = altEnum[1];
			if(text.indexOf("(") == -1){
				display += text;
			}else if(text.indexOf("(") < text.indexOf(")")){
				display += (text.substring(0, text.indexOf("(")));
			}else{
				display += text;
			}
			display += txAlLv2.getText();
		}
		return display;
	}

	/**
	 * 获取需要存储的数据，经过从显示文字到数字的转换
	 */
	public String[] getNormEnumValue() {
		// Has six slots, but only indices 0 to 3 are filled, and only up to lv1; the rest stay
		// null.
		String[] value = new String[6];
		if (lv1 >= 1) {
			// convertValue is applied to the raw field text, so an empty field on an Arabic scheme
			// throws NumberFormatException; isCorrect can be used first to catch empty fields.
			value[0] = convertValue(txLv1.getText(),numSche[0]);
		}
		if (lv1 >= 2) {
			value[1] = convertValue(txLv2.getText(),numSche[1]);
		}
		if (lv1 >= 3) {
			value[2] = convertValue(txLv3.getText(),numSche[2]);
		}
		if (lv1 >= 4) {
			value[3] = convertValue(txLv4.getText(),numSche[3]);
		}		
	
		return value;
	}

	/**
	 * 获取需要存储的数据，经过从显示文字到数字的转换
	 */
	public String[] getAltEnumValue() {
		// Slots beyond lv2 stay null.
		String[] value = new String[2];
		if (lv2 >= 1) {
			value[0] = convertValue(txAlLv1.getText(),numSche[6]);
		}
		if (lv2 >= 2) {
			value[1] = convertValue(txAlLv2.getText(),numSche[7]);
		}
		
		return value;
	}

	/**
	 * 获取子域方式存储的enum数据(86x)
	 */
	public String getTag86x() {
		// Output order is $8, then $a–$d for normal levels and $g–$h for alternative ones. With
		// sf8 "1.1", lv1 = 2, lv2 = 1 and Arabic fields 3, 12 and 2, the result is
		// "$81.1$a3$b12$g2".
		String[] numSche = this.getNumSche();
		String enum86x = "";
		enum86x += "$8";
		enum86x += this.getSf8();
		if (lv1 >= 1) {
			enum86x += "$a";
			enum86x += convertValue(txLv1.getText(),numSche[0]);
		}
		if (lv1 >= 2) {
			enum86x += "$b";
			enum86x += convertValue(txLv2.getText(),numSche[1]);
		}
		if (lv1 >= 3) {
			enum86x += "$c";
			enum86x += convertValue(txLv3.getText(),numSche[2]);
		}
		if (lv1 >= 4) {
			enum86x += "$d";
			enum86x += convertValue(txLv4.getText(),numSche[3]);
		}
		if (lv2 >= 1) {
			enum86x += "$g";
			enum86x += convertValue(txAlLv1.getText(),numSche[6]);
		}
		if (lv2 >= 2) {
			enum86x += "$h";
			enum86x += convertValue(txAlLv2.getText(),numSche[7]);
		}
		return enum86x;
	}

	/**
	 * 载入86X中的正常enum
	 * 
	 * @param marc86x
	 */
	private String[] loadNormEnum86x(String marc86x) {
		// Splits on "$" and skips the piece before the first "$". Each later piece is keyed by its
		// first character. For "$81.1$a3$b12" the pieces "81.1", "a3" and "b12" set sf8 to "1.1"
		// and return ["3", "12"].
		String[] value = new String[4];
		String[] temp = marc86x.split("\\$");
		// level follows the last matching subfield in input order, not the highest one. "$a1$c3"
		// gives length 3 with a null middle entry, and "$a1$c3$b2" gives length 2.
		int level = 0;
		for (int i = 1; i < temp.length; i++) {
			if (temp[i].charAt(0) == '8') {
				this.setSf8(temp[i].substring(1));
			}
			if (temp[i].charAt(0) == 'a') {
				value[0] = temp[i].substring(1);
				level = 1;
			}
			if (temp[i].charAt(0) == 'b') {
				value[1] = temp[i].substring(1);
				level = 2;
			}
			if (temp[i].charAt(0) == 'c') {
				value[2] = temp[i].substring(1);
				level = 3;
			}
			if (temp[i].charAt(0) == 'd') {
				value[3] = temp[i].substring(1);
				level = 4;
			}
		}
		String[] text = new String[level];
		for(int i=0;i<level;i++){
			text[i] = value[i];
		}
		
		return text;
	}

	/**
	 * 载入86X中的替代enum
	 * 
	 * @param marc86x
	 */
	private String[] loadAltEnum86x(String marc86x) {
		// Works the same way for $g and $h, which map to alternative levels 1 and 2.
		String[] value = new String[2];
		String[] temp = marc86x.split("\\$");
		int level = 0;
		for (int i = 1; i < temp.length; i++) {
			if (temp[i].charAt(0) == 'g') {
				value[0] = temp[i].substring(1);
				level = 1;
			}
			if (temp[i].charAt(0) == 'h') {
				value[1] = temp[i].substring(1);
				level = 2;
			}
		}
		String[] text = new String[level];
		for(int i=0;i<level;i++){
			text[i] = value[i];
		}
		
		return text;
	}

	/**
	 * 显示文本转换（数字->文字）
	 * 
	 * @param value
	 * @param sche
	 */
	public String convertText(String value,String sche)throws NumberFormatException {
		// Turns a stored number into display text for the scheme. Integer.parseInt throws
		// NumberFormatException on non-numeric input, and the caller catches and logs it.
		String text = "";
		
		// A level missing from the 86x data gives an empty text.
		if(value == null){
			return text;
		}
		// 处理范围中的"/"和"-"情况
		if(value.indexOf("/") != -1 || value.indexOf("-") != -1){
			String buf = new String();
			String[] buf1 = value.split("/");
			for(int i=0;i<buf1.length;i++){
				String[] buf2 = buf1[i].split("-");
				for(int j=0;j<buf2.length;j++){
					int temp = Integer.parseInt(buf2[j]);
					if(sche == null || sche.equals("aaan  ")){
						buf = buf2[j];
					}else if(sche.equals("bcLatn")){
						buf = NumeralDisplay.getLatinLetter(temp).toUpperCase();
					}else if(sche.equals("bbLatn")){
						buf = NumeralDisplay.getLatinLetter(temp).toLowerCase();
					}else if(sche.equals("aarn  ")){
						buf = NumeralDisplay.getRomanNumeral(temp);
					}else if(sche.equals("baThai")){
						buf = NumeralDisplay.getThaiLetter(temp);
					}else if(sche.equals("aaThai")){
						buf = NumeralDisplay.getThaiNumeral(temp);
					}
					text += buf;
					if(j+1<buf2.length){
						text += "-";
					}
				}
				if(i+1<buf1.length){
					text += "/";
				}
			}
			return text;
		}
		
		int temp = Integer.parseInt(value);
		// On an Arabic or null scheme the text is kept exactly as stored, so "03" stays "03" here,
		// though convertValue later stores it as "3".
		if(sche == null || sche.equals("aaan  ")){
			text = value;
		}else if(sche.equals("bcLatn")){
			text = NumeralDisplay.getLatinLetter(temp).toUpperCase();
		}else if(sche.equals("bbLatn")){
			text = NumeralDisplay.getLatinLetter(temp).toLowerCase();
		}else if(sche.equals("aarn  ")){
			text = NumeralDisplay.getRomanNumeral(temp);
		}else if(sche.equals("baThai")){
			text = NumeralDisplay.getThaiLetter(temp);
		}else if(sche.equals("aaThai")){
			text = NumeralDisplay.getThaiNumeral(temp);
		}
	
		return text;
	}

	/**
	 * 输入值转换（文字->数字）
	 * 
	 * @param text
	 * @param sche
	 */
	private String convertValue(String text,String sche){
		// Reverses convertText. Each piece goes through the NumeralDisplay parser for the scheme,
		// or Integer.parseInt for Arabic. An unrecognised scheme leaves value at 0 and yields "0".
		int value=0;
		
		// 处理范围中的"/"和"-"情况
		if(text.indexOf("/") != -1 || text.indexOf("-") != -1){
			String t = new String();
			String[] buf1 = text.split("/");
			for(int i=0;i<buf1.length;i++){
				String[] buf2 = buf1[i].split("-");
				for(int j=0;j<buf2.length;j++){
					int temp = 0;
					if(sche == null || sche.equals("aaan  ")){
						temp = Integer.parseInt(buf2[j]);
					}else if(sche.equals("bcLatn")){
						temp = NumeralDisplay.convertLatinUpperToInt(buf2[j]);
					}else if(sche.equals("bbLatn")){
						temp = NumeralDisplay.convertLatinLowerToInt(buf2[j]);
					}else if(sche.equals("aarn  ")){
						temp = NumeralDisplay.convertRomanToInt(buf2[j]);
					}else if(sche.equals("baThai")){
						temp = NumeralDisplay.convertThaiCharToInt(buf2[j]);
					}else if(sche.equals("aaThai")){
						temp = NumeralDisplay.convertThaiNumToInt(buf2[j]);
					}
					t += String.valueOf(temp);
					if(j+1<buf2.length){
						t += "-";
					}
				}
				if(i+1<buf1.length){
					t += "/";
				}
			}
			return t;
		}
		
		if(sche == null || sche.equals("aaan  ")){
			value = Integer.parseInt(text);
		}else if(sche.equals("bcLatn")){
			value = NumeralDisplay.convertLatinUpperToInt(text);
		}else if(sche.equals("bbLatn")){
			value = NumeralDisplay.convertLatinLowerToInt(text);
		}else if(sche.equals("aarn  ")){
			value = NumeralDisplay.convertRomanToInt(text);
		}else if(sche.equals("baThai")){
			value = NumeralDisplay.convertThaiCharToInt(text);
		}else if(sche.equals("aaThai")){
			value = NumeralDisplay.convertThaiNumToInt(text);
		}
		
		return String.valueOf(value);
	}

	/**
	 * @return the normEnum
	 */
	public String[] getNormEnum() {
		return normEnum;
	}

	/**
	 * @param normEnum
	 *            the normEnum to set
	 */
	public void setNormEnum(String[] normEnum) {
		// Replacing the captions after construction changes neither lv1 nor the labels;
		// getDisplayEnum still reads only the first lv1 entries of the new array.
		this.normEnum = normEnum;
	}

	/**
	 * @return the altEnum
	 */
	public String[] getAltEnum() {
		return altEnum;
	}

	/**
	 * @param altEnum
	 *            the altEnum to set
	 */
	public void setAltEnum(String[] altEnum) {
		this.altEnum = altEnum;
	}

	/**
	 * @return the numSche
	 */
	public String[] getNumSche() {
		return numSche;
	}

	/**
	 * @param numSche
	 *            the numSche to set
	 */
	public void setNumSche(String[] numSche) {
		// getNormEnumValue, getAltEnumValue and getTag86x read schemes at indices 0 to 3, 6 and 7
		// of whatever array is set here.
		this.numSche = numSche;
	}

	/**
	 * @return the sf8
	 */
	public String getSf8() {
		return sf8;
	}

	/**
	 * @param sf8
	 *            the sf8 to set
	 */
	public void setSf8(String sf8) {
		this.sf8 = sf8;
	}

	/**
	 * @return the lv1
	 */
	public int getLv1() {
		return lv1;
	}

	/**
	 * @return the lv2
	 */
	public int getLv2() {
		return lv2;
	}
	
	/**
	 * 检验每个值是否都已经填写
	 */
	public boolean isCorrect(){
		// Only enabled levels must be non-empty; a field beyond lv1 or lv2 is never checked, even
		// if it holds text.
		if(lv1 >= 1 && txLv1.getText().equals("")){
			return false;
		}
		if(lv1 >= 2 && txLv2.getText().equals("")){
			return false;
		}
		if(lv1 >= 3 && txLv3.getText().equals("")){
			return false;
		}
		if(lv1 >= 4 && txLv4.getText().equals("")){
			return false;
		}
		if(lv2 >= 1 && txAlLv1.getText().equals("")){
			return false;
		}
		if(lv2 >= 2 && txAlLv2.getText().equals("")){
			return false;
		}
		
		return true;
	}

}
