/*
 * Holds the captions, frequency, regularity and numbering settings of one serial publication
 * pattern and converts them between three forms: a marc4j DataField in tag 853, 854 or 855, a
 * compact "$code value" string, and a PatternCode for date calculation. Reading from MARC walks
 * the subfields in order and tracks the last enumeration caption seen, so each $u, $v and $z lands
 * in that caption's slot of the eight-slot arrays (0-5 for $a-$f, 6-7 for $g-$h). Writing to MARC
 * reverses this by inserting those subfields after their caption. parseIssuePatternFromLMRecord
 * gathers every such field of a record and orders them by $8. Several malformed subfields end MARC
 * parsing with a thrown java.lang.Error.
 */
package com.lm.serials.holdings.common;

import com.lm.common.record.LMRecord;
import com.lm.serials.holdings.pattern.model.PatternCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.marc4j.marc.DataField;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Subfield;

public class IssuePattern {
	
	/**
	 * Tag ID, taken from subfield $8 of the frequency tag (853, 854, 855 tag in MARC).
	 */
	double tagID = 0.0;
	
	/**
	 * Compress/Expand/Smart
	 */
	char compressExpand;
	
	/**
	 * Caption evaluation
	 */
	char captionEvaluation;
	
	/**
	 * Source of abbreviation
	 * $2
	 */
	String sourceOfAbbreviation;
	
	/**
	 * Frequency (Generic code)
	 * $w
	 */
	char frequency = 'm';
	
	/**
	 * Frequency (times per year)
	 * $w as well
	 */
	int frequencyPerYear;

	/**
	 * Calendar Change
	 * $x
	 */
	List<Integer> calendarChangeList;
	
	/**
	 * Regularity Pattern
	 * $y
	 */
	List<RegularityPattern> regularityPatternList = new ArrayList<>();
	
	/**
	 * Enumeration Captions
	 * $a - $f
	 */
	String[] captionsEnumeration = new String[6];
	
	/**
	 * Alternative Enumeration Captions
	 * $g - $h
	 */
	String[] alternativeCaptionsEnumeration = new String[2];
	
	/**
	 * Chronological Caption
	 * $i - $l
	 */
	String[] captionsChronology = new String[4];
	
	/**
	 * Alternative Chronological Captions
	 * $m
	 */
	String[] alternativeCaptionsChronology = new String[1];
	
	/**
	 * Unit per next higher-level unit of enumeration
	 * $u
	 */
	int[] unitsPerHigherLevel = new int[8];
	
	/**
	 * Pieces (per issuance)
	 * $p
	 */
	int piecesPerIssuance = 1;
	
	/**
	 * Is numbering restart ($v)? true:'r'; false:'c'
	 * [0]-[5]: levels $a-$f; [6]: Alt-Enum 1; [7]: Alt-Enum 2
	 */
	boolean[] isNumberingRestart = new boolean[8];
	
	/**
	 * Numbering Scheme
	 * $z
	 */
	String[] numberingScheme;
	
	/**
	 * Note
	 * $n
	 */
	String note;
	
	/**
	 * Type of Unit
	 * $o
	 */
	List<String> typeOfUnit;
	
	/**
	 * Copy No.
	 * $t
	 */
	String copyNo;
	
	/**
	 * Lists start empty and numberingScheme gets its eight slots here, while the other arrays are
	 * sized at their declarations; copyNo starts as an empty string so equals can call
	 * copyNo.equals on a fresh instance.
	 */
	public IssuePattern() {
		calendarChangeList = new ArrayList<>();
		numberingScheme = new String[8];
		note = null;
		typeOfUnit = new ArrayList<>();
		copyNo = "";
	}
	
	/**
	 * 
	 * @return frequency
	 */
	public char getFrequency() {
		return frequency;
	}
	
	/**
	 * Set frequency
	 * @param frequency
	 */
	public void setFrequency(char frequency) {
		this.frequency = frequency;
	}
	
	/**
	 * Get frequency per year
	 * @return frequency frequency per year
	 */
	public int getFrequencyPerYear() {
		return frequencyPerYear;
	}
	
	/**
	 * Set frequency per year
	 * @param frequencyPerYear
	 */
	public void setFrequencyPerYear(int frequencyPerYear) {
		this.frequencyPerYear = frequencyPerYear;
	}
	
	/**
	 * Get calendar change list
	 * @return calendarChangeList
	 */
	public List<Integer> getCalendarChangeList() {
		// Returns the live list, not a copy, so changes made through it alter this pattern.
		return calendarChangeList;
	}
	
	/**
	 * Set calendar change list
	 * @param calendarChangeList
	 */
	public void setCalendarChangeList(List<Integer> calendarChangeList) {
		this.calendarChangeList = calendarChangeList;
	}
	
	/**
	 * Get regularity pattern list
	 * @return regularityPatternList
	 */
	public List<RegularityPattern> getRegularityPatternList() {
		// Also the live list; parseIssuePatternFromMARCTag appends to it directly.
		return regularityPatternList;
	}
	
	/**
	 * Set regularity pattern list
	 * @param regularityPatternList
	 */
	public void setRegularityPatternList(List<RegularityPattern> regularityPatternList) {
		this.regularityPatternList = regularityPatternList;
	}
	
	/**
	 * Get captions enumeration
	 * @return captionsEnumeration
	 */
	public String[] getCaptionsEnumeration() {
		// Array getters and setters copy with clone, so callers and this object never share an
		// array; a setter given null throws NullPointerException from the clone call.
		return captionsEnumeration.clone();
	}
	
	/**
	 * Set captions enumeration
	 * @param captionsEnumeration
	 */
	public void setCaptionsEnumeration(String[] captionsEnumeration) {
		this.captionsEnumeration = captionsEnumeration.clone();
	}
	
	/**
	 * Get alternative captions enumeration
	 * @return  alternativeCaptionsEnumeration
	 */
	public String[] getAlternativeCaptionsEnumeration() {
		return alternativeCaptionsEnumeration.clone();
	}
	
	/**
	 * Set alternative captions enumeration
	 * @param alternativeCaptionsEnumeration
	 */
	public void setAlternativeCaptionsEnumeration(String[] alternativeCaptionsEnumeration) {
		this.alternativeCaptionsEnumeration = alternativeCaptionsEnumeration.clone();
	}
	
	/**
	 * Get captions chronology
	 * @return  captionsChronology
	 */
	public String[] getCaptionsChronology() {
		return captionsChronology.clone();
	}
	
	/**
	 * Set captions chronology
	 * @param captionsChronology
	 */
	public void setCaptionsChronology(String[] captionsChronology) {
		this.captionsChronology = captionsChronology.clone();
	}
	
	/**
	 * Get alternative chronological captions
	 * @return alternativeCaptionsChronology
	 */
	public String[] getAlternativeCaptionsChronology() {
		return alternativeCaptionsChronology.clone();
	}
	
	/**
	 * Set alternative chronological captions
	 * @param alternativeCaptionsChronology
	 */
	public void setAlternativeCaptionsChronology(String[] alternativeCaptionsChronology) {
		this.alternativeCaptionsChronology = alternativeCaptionsChronology.clone();
	}
	
	/**
	 * Get units per higher level
	 * @return unitsPerHigherLevel
	 */
	public int[] getUnitsPerHigherLevel() {
		return unitsPerHigherLevel.clone();
	}
	
	/**
	 * Set units per higher level
	 * @param unitsPerHigherLevel
	 */
	public void setUnitsPerHigherLevel(int[] unitsPerHigherLevel) {
		this.unitsPerHigherLevel = unitsPerHigherLevel.clone();
	}
	
	/**
	 * Get pieces per issuance
	 * @return piecesPerIssuance
	 */
	public int getPiecesPerIssuance() {
		return piecesPerIssuance;
	}
	
	/**
	 * Set pieces per issuance
	 * @param piecesPerIssuance
	 */
	public void setPiecesPerIssuance(int piecesPerIssuance) {
		this.piecesPerIssuance = piecesPerIssuance;
	}
	
	/**
	 * Get is numbering restart?
	 * @return isNumberingRestart
	 */
	public boolean[] getIsNumberingRestart() {
		return isNumberingRestart.clone();
	}
	
	/**
	 * Set is numbering restart?
	 * @param isNumberingRestart
	 */
	public void setIsNumberingRestart(boolean[] isNumberingRestart) {
		this.isNumberingRestart = isNumberingRestart.clone();
	}
	
	/**
	 * Get note
	 * @return note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * Set note
	 * @param note
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Get tagID
	 * @return tagID
	 */
	public double getTagID() {
		return tagID;
	}

	/**
	 * Set tagID
	 * @param tagID
	 */
	public void setTagID(double tagID) {
		this.tagID = tagID;
	}

	/**
	 * Get numbering scheme
	 * @return numberingScheme
	 */
	public String[] getNumberingScheme() {
		return numberingScheme.clone();
	}

	/**
	 * Set numbering scheme
	 * @param numberingScheme
	 */
	public void setNumberingScheme(String[] numberingScheme) {
		this.numberingScheme = numberingScheme.clone();
	}
	
	/**
	 * Parse an {@code IssuePattern} into a MARC {@code DataField} in 853/854/855 tag.
	 * @param issuePattern
	 * @param unitType
	 * @return {@code DataField} in MARC format
	 */
	public static DataField parseMarcTagFromIssuePattern(IssuePattern issuePattern, char unitType) {
		// Captions must be added before the $u, $v and $z loops, because addToLevel places those
		// subfields by finding their caption already in the field.
		MarcFactory fac = MarcFactory.newInstance();
		DataField dataF = null;
		char first = issuePattern.compressExpand;
		char second = issuePattern.captionEvaluation;
		// unitType picks the tag: 'b' gives 853, 's' 854 and 'i' 855; the indicators come straight
		// from compressExpand and captionEvaluation.
		if (unitType == 'b') {
			dataF = fac.newDataField("853", first, second);
		}
		else if (unitType == 's') {
			dataF = fac.newDataField("854", first, second);
		}
		else if (unitType == 'i') {
			dataF = fac.newDataField("855", first, second);
		}
		
		if (issuePattern.sourceOfAbbreviation != null && !issuePattern.sourceOfAbbreviation.equals(""))
			dataF.addSubfield(fac.newSubfield('2', issuePattern.sourceOfAbbreviation));
		// $8 is always written, as String.valueOf of the double, so tagID 1 gives "1.0";
		// parseIssuePatternFromMARCTag reads it back with Double.parseDouble.
		dataF.addSubfield(fac.newSubfield('8', String.valueOf(issuePattern.tagID))); //IMPORTANT! subfield $8
		
		// Captions are written in the order $a, $b, $c, $d, each only when it and every earlier
		// one is non-null and non-empty; a gap ends the chain, so with $b empty a filled $c is not
		// written.
		if (issuePattern.captionsEnumeration[0] != null && issuePattern.captionsEnumeration[0].equals("") == false) {
			dataF.addSubfield(fac.newSubfield('a', issuePattern.captionsEnumeration[0])); //Enum-Cap1
			if (issuePattern.captionsEnumeration[1] != null && issuePattern.captionsEnumeration[1].equals("") == false) {
				dataF.addSubfield(fac.newSubfield('b', issuePattern.captionsEnumeration[1])); //Enum-Cap2
				if (issuePattern.captionsEnumeration[2] != null && issuePattern.captionsEnumeration[2].equals("") == false) {
					dataF.addSubfield(fac.newSubfield('c', issuePattern.captionsEnumeration[2])); //Enum-Cap3
					if (issuePattern.captionsEnumeration[3] != null && issuePattern.captionsEnumeration[3].equals("") == false)
						dataF.addSubfield(fac.newSubfield('d', issuePattern.captionsEnumeration[3])); //Enum-Cap4			
				}
			}
		}
		// The same chained rule holds for alternative captions: $h is only written after a written
		// $g.
		if (issuePattern.alternativeCaptionsEnumeration[0] != null && issuePattern.alternativeCaptionsEnumeration[0].equals("") == false) {
			dataF.addSubfield(fac.newSubfield('g', issuePattern.alternativeCaptionsEnumeration[0])); //AltEnum-Cap1
			if (issuePattern.alternativeCaptionsEnumeration[1] != null && issuePattern.alternativeCaptionsEnumeration[1].equals("") == false)
				dataF.addSubfield(fac.newSubfield('h', issuePattern.alternativeCaptionsEnumeration[1])); //AltEnum-Cap2
		}
		
		// Chronology captions chain $i, $j, $k the same way and never carry $u, $v or $z.
		if (issuePattern.captionsChronology[0] != null && issuePattern.captionsChronology[0].equals("") == false) {
			dataF.addSubfield(fac.newSubfield('i', issuePattern.captionsChronology[0])); //Chron-Cap1
			if (issuePattern.captionsChronology[1] != null && issuePattern.captionsChronology[1].equals("") == false) {
				dataF.addSubfield(fac.newSubfield('j', issuePattern.captionsChronology[1])); //Chron-Cap2
				if (issuePattern.captionsChronology[2] != null && issuePattern.captionsChronology[2].equals("") == false)
					dataF.addSubfield(fac.newSubfield('k', issuePattern.captionsChronology[2])); //Chron-Cap3
			}
		}
		if (issuePattern.alternativeCaptionsChronology[0] != null && issuePattern.alternativeCaptionsChronology[0].equals("") == false)
			dataF.addSubfield(fac.newSubfield('m', issuePattern.alternativeCaptionsChronology[0])); //AltChron-Cap1
		
		//issuePattern.unitsPerHigherLevel.length == 8
		for (int i=0; i<issuePattern.unitsPerHigherLevel.length; i++)
		{
			// The markers -1 and -2 become the words "var" and "und", which the MARC parser turns
			// back into those numbers; any other value, 0 included, is written as digits. A level
			// keeps its $u only if its caption was written.
			if (issuePattern.unitsPerHigherLevel[i] == -1)
				addToLevel(dataF, i, fac.newSubfield('u', "var"));
			else if (issuePattern.unitsPerHigherLevel[i] == -2)
				addToLevel(dataF, i, fac.newSubfield('u', "und"));
			else
				addToLevel(dataF, i, fac.newSubfield('u', String.valueOf(issuePattern.unitsPerHigherLevel[i])));//Units-Per
		}
		
		// A $v is written for each written caption as well, with 'c' for every slot not flagged as restart.
		for (int i=0; i<issuePattern.isNumberingRestart.length; i++)
		{
			// Because addToLevel skips past the $u, $v and $z already there, running the $u loop
			// first puts each $v after its level's $u: with $a and $b written the field reads $a
			// $u $v $b $u $v.
			if (issuePattern.isNumberingRestart[i] == true)
				addToLevel(dataF, i, fac.newSubfield('v', "r")); //IsRestart
			else
				addToLevel(dataF, i, fac.newSubfield('v', "c"));//IsContinuous
		}
		
		// Only the frequency code character goes into $w; frequencyPerYear is not written here.
		dataF.addSubfield(fac.newSubfield('w', String.valueOf(issuePattern.frequency))); //Frequency
		
		// Each regularity pattern becomes one $y: publication code, chronology code, the
		// enumeration level when isEnumeration() is true, then the values joined by commas, so
		// publication 'p', chronology 'm' and values 01 and 07 give "pm01,07".
		for (int i=0; i<issuePattern.regularityPatternList.size(); i++) {
			String ytemp = "";
			//regularity pattern as $y
			ytemp += issuePattern.regularityPatternList.get(i).publicationCode;
			ytemp += issuePattern.regularityPatternList.get(i).chronologyCode;
			if (issuePattern.regularityPatternList.get(i).isEnumeration())
				ytemp += issuePattern.regularityPatternList.get(i).enumerationLevel;
			for (int j=0; j<issuePattern.regularityPatternList.get(i).valueList.size(); j++) {
				if (j == 0)
					ytemp += issuePattern.regularityPatternList.get(i).valueList.get(j);
				else
					ytemp += "," + issuePattern.regularityPatternList.get(i).valueList.get(j);
			}
			dataF.addSubfield(fac.newSubfield('y', ytemp));
		}
		
		// Numbering schemes are added last, so in each level's run they follow its $u and $v; null
		// or empty slots are skipped.
		for (int i=0; i<issuePattern.numberingScheme.length; i++) {
			if (issuePattern.numberingScheme[i] != null && issuePattern.numberingScheme[i].equals("") == false)
				addToLevel(dataF, i, fac.newSubfield('z', issuePattern.numberingScheme[i]));
		}
		
		return dataF;
	}
	
	/**
	 * Adds a $u, $v or $z of a level right after that level's caption ($a-$h) and the $u, $v and
	 * $z already there, as parseIssuePatternFromMARCTag gives them to the caption read last. A
	 * level whose caption was not written gets none.
	 */
	private static void addToLevel(DataField dataF, int level, Subfield subfield) {
		List<Subfield> subfields = dataF.getSubfields();
		// Levels 0-7 map to the caption codes $a-$h; getSubfield returns the first subfield with
		// that code, and an index of -1 means the caption is absent.
		int index = subfields.indexOf(dataF.getSubfield("abcdefgh".charAt(level)));
		if (index == -1)
			return;
		index++;
		// Skip the run of $u, $v and $z that already follows the caption, so new subfields land in
		// call order.
		while (index < subfields.size() && "uvz".indexOf(subfields.get(index).getCode()) != -1)
			index++;
		dataF.addSubfield(index, subfield);
	}
	
	/**
	 * Parse a MARC {@code DataField} in 853/854/855 tag into an {@code IssuePattern}
	 * @param tagID
	 * @param dataField
	 * @return {@code IssuePattern}
	 */
	public static IssuePattern parseIssuePatternFromMARCTag(double tagID, DataField dataField){
		// tagID is set only from $8 inside the loop; without $8 it stays at its 0.0 default.
		IssuePattern newIssuePattern = new IssuePattern();
		
		if ((dataField.getIndicator1() == '0' || dataField.getIndicator1() == '1' || dataField.getIndicator1() == '2' || dataField.getIndicator1() == '3' || dataField.getIndicator1() == ' '))
			newIssuePattern.compressExpand = dataField.getIndicator1();
		else
			newIssuePattern.compressExpand = ' '; //set as blank if not any value from 0 to 3
		if ((dataField.getIndicator2() == '0' || dataField.getIndicator2() == '1' || dataField.getIndicator2() == '2' || dataField.getIndicator2() == '3' || dataField.getIndicator2() == ' '))
			newIssuePattern.captionEvaluation = dataField.getIndicator2();
		else
			newIssuePattern.captionEvaluation = ' '; //set as blank if not any value from 0 to 3
		// Only the first $2 is read, before the loop; the loop itself has no branch for $2.
		if (dataField.getSubfield('2') != null) newIssuePattern.sourceOfAbbreviation	= dataField.getSubfield('2').getData(); //define the source
		
		// current level of enumeration, $a as level 0
		int currentEnumLevel = 0;
		
		// Subfields are read in record order, and that order matters: $u, $v and $z attach to
		// whichever of $a-$h came last, while $i-$m leave the level unchanged. For $a, $u 1, $b,
		// $u 12, $v r, slot 0 gets 1, slot 1 gets 12 and restart slot 1 is true. Codes without a
		// branch are ignored, and a repeated code overwrites the earlier value, except $o, $x and
		// $y, which add to lists.
		for (Subfield subfield : dataField.getSubfields()) {
			if (subfield.getCode() == '8') {
				// A non-numeric $8 throws NumberFormatException here.
				newIssuePattern.tagID = Double.parseDouble((subfield.getData()));
			} else if (subfield.getCode() == 'a') {
				newIssuePattern.captionsEnumeration[0] = subfield.getData();
				currentEnumLevel = 0;
			} else if (subfield.getCode() == 'b') {
				newIssuePattern.captionsEnumeration[1] = subfield.getData();
				currentEnumLevel = 1;
			} else if (subfield.getCode() == 'c') {
				newIssuePattern.captionsEnumeration[2] = subfield.getData();
				currentEnumLevel = 2;
			} else if (subfield.getCode() == 'd') {
				newIssuePattern.captionsEnumeration[3] = subfield.getData();
				currentEnumLevel = 3;
			} else if (subfield.getCode() == 'e') {
				newIssuePattern.captionsEnumeration[4] = subfield.getData();
				currentEnumLevel = 4;
			} else if (subfield.getCode() == 'f') {
				newIssuePattern.captionsEnumeration[5] = subfield.getData();
				currentEnumLevel = 5;
			} else if (subfield.getCode() == 'g') {
				newIssuePattern.alternativeCaptionsEnumeration[0] = subfield.getData();
				currentEnumLevel = 6;
			} else if (subfield.getCode() == 'h') {
				newIssuePattern.alternativeCaptionsEnumeration[1] = subfield.getData();
				currentEnumLevel = 7;
			} else if (subfield.getCode() == 'i') {
				newIssuePattern.captionsChronology[0] = subfield.getData();
			} else if (subfield.getCode() == 'j') {
				newIssuePattern.captionsChronology[1] = subfield.getData();
			} else if (subfield.getCode() == 'k') {
				newIssuePattern.captionsChronology[2] = subfield.getData();
			} else if (subfield.getCode() == 'l') {
				newIssuePattern.captionsChronology[3] = subfield.getData();
			} else if (subfield.getCode() == 'm') {
				newIssuePattern.alternativeCaptionsChronology[0] = subfield.getData();
			} else if (subfield.getCode() == 'n') {
				newIssuePattern.note = subfield.getData();
			} else if (subfield.getCode() == 'o') {
				newIssuePattern.typeOfUnit.add(subfield.getData());
			} else if (subfield.getCode() == 't') {
				newIssuePattern.copyNo = subfield.getData();
			} else if (subfield.getCode() == 'p') {
				// $p must be an integer, otherwise NumberFormatException is thrown.
				newIssuePattern.piecesPerIssuance = Integer.parseInt(subfield.getData());
			} else if (subfield.getCode() == 'u') {
				// Only all-digit values are stored as counts; "var" and "und", in any case, become
				// -1 and -2, the markers parseMarcTagFromIssuePattern writes back as words.
				// Anything else, an empty value or a sign included, throws Error. Before any
				// caption currentEnumLevel is 0, so a leading $u goes to slot 0.
				String code = subfield.getData();
				int levelOfUnitsPerNextLevel = 0;
				if (currentEnumLevel <= 5) {
					levelOfUnitsPerNextLevel = currentEnumLevel;
				} else { //>=6 e.g. $h
					levelOfUnitsPerNextLevel = currentEnumLevel;
				}
				if (code.matches("\\d+")) { //is numeric
					newIssuePattern.unitsPerHigherLevel[levelOfUnitsPerNextLevel] = Integer.parseInt(code);
				} else if (code.equalsIgnoreCase("var")) {
					newIssuePattern.unitsPerHigherLevel[levelOfUnitsPerNextLevel] = -1;
				} else if (code.equalsIgnoreCase("und")) {
					newIssuePattern.unitsPerHigherLevel[levelOfUnitsPerNextLevel] = -2;
				} else {
					throw new Error("Unable to parse subfield $u from "+subfield.toString());
				}
			} else if (subfield.getCode() == 'v') {
				int levelOfRestart = 0;
				if (currentEnumLevel <= 5) {
					levelOfRestart = currentEnumLevel;
				} else { //>=6 e.g. $h
					levelOfRestart = currentEnumLevel;
				}
				// Only the first character is checked, so "continuous" counts as 'c'; an empty $v
				// throws StringIndexOutOfBoundsException before the switch.
				switch (subfield.getData().charAt(0)) {
					case 'c':
						newIssuePattern.isNumberingRestart[levelOfRestart] = false;
						break;
					case 'r':
						newIssuePattern.isNumberingRestart[levelOfRestart] = true;
						break;
					default:
						throw new Error("Unable to parse subfield $v from "+subfield.toString());
				}
			} else if (subfield.getCode() == 'w') {
				String freq = subfield.getData(); //either numeric or a frequency code
				// matches needs the whole value to be non-digits, so "m" takes this branch and
				// "12" the numeric one, while a mix such as "12m" reaches parseInt and throws
				// NumberFormatException.
				if (freq.matches("\\D+")) { //non-numeric?
					char freqCode = freq.charAt(0);
					// Arrays.binarySearch answers correctly only if FREQ_SET is sorted; a code
					// outside the set throws Error.
					if (Arrays.binarySearch(MARCHoldingsConstant.FREQ_SET, freqCode) >= 0) {
						newIssuePattern.frequency = freqCode;
						// A code in FREQ_SET with no case here leaves frequencyPerYear unchanged,
						// 0 for a fresh pattern; 'g', 'h' and 'x' set it to 0 explicitly.
						switch (freqCode) {
							case 'a':
								newIssuePattern.frequencyPerYear = 1;
								break;
							case 'b':
								newIssuePattern.frequencyPerYear = 6;
								break;
							case 'c':
								newIssuePattern.frequencyPerYear = 104;
								break;
							case 'd':
								newIssuePattern.frequencyPerYear = 365;
								break;
							case 'e':
								newIssuePattern.frequencyPerYear = 26;
								break;
							case 'f':
								newIssuePattern.frequencyPerYear = 2;
								break;
							case 'g':
								newIssuePattern.frequencyPerYear = 0;
								break;
							case 'h':
								newIssuePattern.frequencyPerYear = 0;
								break;
							case 'i':
								newIssuePattern.frequencyPerYear = 156;
								break;
							case 'j':
								newIssuePattern.frequencyPerYear = 36;
								break;
							case 'k':
								newIssuePattern.frequencyPerYear = 365;
								break;
							case 'm':
								newIssuePattern.frequencyPerYear = 12;
								break;
							case 'q':
								newIssuePattern.frequencyPerYear = 4;
								break;
							case 's':
								newIssuePattern.frequencyPerYear = 24;
								break;
							case 't':
								newIssuePattern.frequencyPerYear = 3;
								break;
							case 'w':
								newIssuePattern.frequencyPerYear = 52;
								break;
							case 'x':
								newIssuePattern.frequencyPerYear = 0;
								break;
						}
					}
					else {
						throw new Error("Unknown frequency code '"+freqCode+"' from "+subfield.toString());
					}
				} else { //numeric
					// A number such as "26" gives frequency 'n' with 26 issues per year;
					// translateToPatternCode later maps such counts back to a code.
					newIssuePattern.frequency = 'n';
					newIssuePattern.frequencyPerYear = Integer.parseInt(freq);
				}
			} else if (subfield.getCode() == 'x') {
				// The value is split at every non-digit, so "0101,0701" gives 101 and 701 as
				// integers, leading zeros dropped; a leading separator yields an empty piece and
				// parseInt throws NumberFormatException.
				String[] fieldValueArr = subfield.getData().split("\\D");
				for (String fieldValue : fieldValueArr)
					newIssuePattern.calendarChangeList.add( Integer.parseInt(fieldValue) );
			} else if (subfield.getCode() == 'y') {
				RegularityPattern newRegularityPattern = new RegularityPattern();
				// The trimmed value needs at least two characters: the first must be c, o or p and
				// the second one of d, m, s, w, y or e, or Error is thrown.
				String subfieldStr = subfield.getData().trim();
				if (subfieldStr.charAt(0) == 'c' || subfieldStr.charAt(0) == 'o' || subfieldStr.charAt(0) == 'p')
					newRegularityPattern.publicationCode = subfieldStr.charAt(0);
				else {throw new Error("Error: Cannot parse pattern from $y in tag '"+subfieldStr+"'");}
				if (subfieldStr.charAt(1) == 'd' || subfieldStr.charAt(1) == 'm' || subfieldStr.charAt(1) == 's' || subfieldStr.charAt(1) == 'w' || subfieldStr.charAt(1) == 'y' || subfieldStr.charAt(1) == 'e')
					newRegularityPattern.chronologyCode = subfieldStr.charAt(1);
				else {throw new Error("Error: Cannot parse pattern from $y in tag '"+subfieldStr+"'");}

				// After the two codes, "pm01,07" leaves "01,07", which splits into values 01 and
				// 07. Arrays.asList gives valueList as a fixed-size view of the split array.
				subfieldStr = subfieldStr.substring(2, subfieldStr.length()); //Remove publication code and chronology code
				if (newRegularityPattern.isEnumeration() == false) { //if not by enumeration
					String[] patternCodes = subfieldStr.split(",");
					newRegularityPattern.valueList = Arrays.asList(patternCodes);
				}
				else { //by enumeration
					// When isEnumeration() is true the first remaining character is a single-digit
					// level: a remainder of "13,4" yields level 1 and values 3 and 4, and a
					// non-digit there throws NumberFormatException.
					char enumDefChar = subfieldStr.charAt(0);
					newRegularityPattern.enumerationLevel = Integer.parseInt(""+enumDefChar); //first digit is the enumeration level
					subfieldStr = subfieldStr.substring(1);
					String[] patternCodes = subfieldStr.split(",");
					newRegularityPattern.valueList = Arrays.asList(patternCodes);
				}
				
				newIssuePattern.regularityPatternList.add(newRegularityPattern);
			} else if (subfield.getCode() == 'z') {
				// $z goes to the slot of the latest caption among $a-$h, just like $u and $v.
				newIssuePattern.numberingScheme[currentEnumLevel] = subfield.getData();
			}
		}
		
		return newIssuePattern;
	}
	
	/**
	 * Parse all MARC {@code DataField} in 853/854/855 tag in from {@code LMRecord} and return a sorted {@code List<IssuePattern>}
	 * based on their tag ID.
	 * @param lmRecord
	 * @return a List of {@code IssuePattern} 
	 */
	@SuppressWarnings("deprecation")
	public static List<IssuePattern> parseIssuePatternFromLMRecord(LMRecord lmRecord) {
		List<DataField> dataFieldsList = lmRecord.getMarcField().getRecord().getDataFields();
		SortedMap<Double, List<DataField>> sortedDataFields = new TreeMap<Double, List<DataField>>();
		for (DataField datafield: dataFieldsList) {	
			if (datafield.getTag().equals("853")) { //if 853 field
				if (datafield.getSubfield('8') != null) {
					// Fields are keyed by $8 read as a number, so the TreeMap returns them in
					// ascending $8 order. Fields with the same $8 (as an 853 and an 855) are kept
					// in record order, and a non-numeric $8 throws NumberFormatException.
					sortedDataFields.computeIfAbsent(Double.parseDouble(datafield.getSubfield('8').getData()), k -> new ArrayList<>()).add(datafield); //Sort tags by subfield 8
				}
				else {
					// Every field without $8 shares the key -1.0. Such fields sort before all
					// numbered ones.
					sortedDataFields.computeIfAbsent(-1.0, k -> new ArrayList<>()).add(datafield);
				}
			}
			else if (datafield.getTag().equals("854")) { //if 854 field
				// Same keying as the 853 branch, so 853, 854 and 855 fields are interleaved by $8
				// in one order rather than grouped by tag.
				if (datafield.getSubfield('8') != null) {
					sortedDataFields.computeIfAbsent(Double.parseDouble(datafield.getSubfield('8').getData()), k -> new ArrayList<>()).add(datafield); //Sort tags by subfield 8
				}
				else {
					sortedDataFields.computeIfAbsent(-1.0, k -> new ArrayList<>()).add(datafield);
				}
			}
			else if (datafield.getTag().equals("855")) { //if 855 field
				if (datafield.getSubfield('8') != null) {
					sortedDataFields.computeIfAbsent(Double.parseDouble(datafield.getSubfield('8').getData()), k -> new ArrayList<>()).add(datafield); //Sort tags by subfield 8
				}
				else {
					sortedDataFields.computeIfAbsent(-1.0, k -> new ArrayList<>()).add(datafield);
				}
			}
		}
		// The capacity counts distinct $8 keys, not fields; the list grows when several fields
		// share a key.
		List<IssuePattern> issuePatternList = new ArrayList<>(sortedDataFields.size());
		for ( Map.Entry<Double, List<DataField>> entry : sortedDataFields.entrySet() ) {
			for (DataField dataField : entry.getValue())
				issuePatternList.add(parseIssuePatternFromMARCTag(entry.getKey(), dataField));
		}
		return issuePatternList;
	}
	
	/**
	 * Output String representation of {@code IssuePattern}
	 */
	@Override
	public String toString() {
		// Each line starts with a tab; empty calendar, regularity and unit lists are left out, and
		// the note ends the text without a newline and prints "null" when unset.
		StringBuilder result = new StringBuilder();
		result.append("	IssuePattern:#"+ tagID +"\n");
		result.append("	Freq="+ frequency +"("+frequencyPerYear+"/yr)\n");
		if (captionsEnumeration != null) result.append("	EnumCaptions="+ java.util.Arrays.toString(captionsEnumeration)+"\n");
		if (alternativeCaptionsEnumeration != null) result.append("	Alt.EnumCaptions="+ java.util.Arrays.toString(alternativeCaptionsEnumeration)+"\n");
		if (captionsChronology != null) result.append("	ChronoCaptions="+java.util.Arrays.toString(captionsChronology)+"\n");
		if (alternativeCaptionsChronology != null) result.append("	Alt.ChronoCaptions="+java.util.Arrays.toString(alternativeCaptionsChronology)+"\n");
		if (unitsPerHigherLevel != null) result.append("	Unit per next level="+java.util.Arrays.toString(unitsPerHigherLevel)+"\n");
		if (isNumberingRestart != null) result.append("	Number Restart?="+java.util.Arrays.toString(isNumberingRestart)+"\n");
		if (numberingScheme != null) result.append("	Numbering Scheme="+ java.util.Arrays.toString(numberingScheme)+"\n");
		if (calendarChangeList != null && calendarChangeList.size() != 0) result.append("	Calendar Changes="+ calendarChangeList+"\n");
		// Each regularity pattern gets its own line, indented by two tabs and wrapped in brackets,
		// using its toString.
		if (regularityPatternList != null && regularityPatternList.size() != 0) {for (RegularityPattern regPattern : regularityPatternList) {result.append("		["+ regPattern +"]"+"\n");}}
		result.append("	Pieces per issuance=" + piecesPerIssuance +"\n");
		if (typeOfUnit != null && typeOfUnit.size() != 0) { 
			result.append("	Type of unit=" + typeOfUnit +"\n");
		}
		result.append("	Copy No.=" + copyNo +"\n");
		result.append("	Note=" + note);
		return result.toString();
	}

	/**
	 * Build the "$x..." subfield string of this {@code IssuePattern}.
	 * @return subfield string
	 */
	public String parseStringFromIssuePattern(){
		StringBuilder result = new StringBuilder();
		// $8 is left out when tagID is 0.0, the default when none was read; otherwise only the
		// digits before the point are kept, so 2.0 gives "$82" and 3.5 gives "$83".
		if (tagID != 0.0) {
			result.append("$8");
			String sf8 = String.valueOf(tagID);
			result.append(sf8.substring(0, sf8.indexOf(".")));
		}
		// Level 0 ($a) gets only $z, never $u or $v. A scheme equal to the literal "aaan  " (with
		// two trailing spaces) is left out, here and at every level below.
		if (captionsEnumeration[0] != null) {
			result.append("$a");
			result.append(captionsEnumeration[0]);
			if (numberingScheme[0] != null && !numberingScheme[0].equals("aaan  ")) {
				result.append("$z");
				result.append(numberingScheme[0]);
			}
		}
		// Levels 1-3 and 7 write $u and $v together, only when the unit count is non-zero. The
		// count is appended as an int, so a -1 marker becomes "$u-1", which
		// parseIssuePatternFromString reads back with parseInt.
		if (this.getCaptionsEnumeration()[1] != null) {
			result.append("$b");
			result.append(captionsEnumeration[1]);
			if (unitsPerHigherLevel[1] != 0) {
				result.append("$u");
				result.append(unitsPerHigherLevel[1]);
				result.append("$v");
				if (isNumberingRestart[1] == true)
					result.append("r");
				else
					result.append("c");
			}
			if (numberingScheme[1] != null && !numberingScheme[1].equals("aaan  ")) {
				result.append("$z");
				result.append(numberingScheme[1]);
			}
		}
		if (captionsEnumeration[2] != null) {
			result.append("$c");
			result.append(captionsEnumeration[2]);
			if (unitsPerHigherLevel[2] != 0) {
				result.append("$u");
				result.append(unitsPerHigherLevel[2]);
				result.append("$v");
				if (isNumberingRestart[2] == true)
					result.append("r");
				else
					result.append("c");
			}
			if (numberingScheme[2] != null && !numberingScheme[2].equals("aaan  ")) {
				result.append("$z");
				result.append(numberingScheme[2]);
			}
		}
		if (captionsEnumeration[3] != null) {
			result.append("$d");
			result.append(captionsEnumeration[3]);
			if (unitsPerHigherLevel[3] != 0) {
				result.append("$u");
				result.append(unitsPerHigherLevel[3]);
				result.append("$v");
				if (isNumberingRestart[3] == true)
					result.append("r");
				else
					result.append("c");
			}
			if (numberingScheme[3] != null && !numberingScheme[3].equals("aaan  ")) {
				result.append("$z");
				result.append(numberingScheme[3]);
			}
		}
		// $g carries only $z, taken from numbering slot 6.
		if (alternativeCaptionsEnumeration[0] != null) {
			result.append("$g");
			result.append(alternativeCaptionsEnumeration[0]);
			if (numberingScheme[6] != null && !numberingScheme[6].equals("aaan  ")) {
				result.append("$z");
				result.append(numberingScheme[6]);
			}
		}
		if (alternativeCaptionsEnumeration[1] != null) {
			result.append("$h");
			result.append(alternativeCaptionsEnumeration[1]);
			if (unitsPerHigherLevel[7] != 0) {
				result.append("$u");
				result.append(unitsPerHigherLevel[7]);
				result.append("$v");
				if (isNumberingRestart[7] == true)
					result.append("r");
				else
					result.append("c");
			}
			if (numberingScheme[7] != null && !numberingScheme[7].equals("aaan  ")) {
				result.append("$z");
				result.append(numberingScheme[7]);
			}
		}
		// Chronology captions are written without $u, $v or $z, each on its own null check, so $k
		// can appear without $j.
		if (captionsChronology[0] != null) {
			result.append("$i");
			result.append(captionsChronology[0]);
		}
		if (captionsChronology[1] != null) {
			result.append("$j");
			result.append(captionsChronology[1]);
		}
		if (captionsChronology[2] != null) {
			result.append("$k");
			result.append(captionsChronology[2]);
		}
		// $w holds frequencyPerYear when it is non-zero and the code otherwise: frequency 'm' read
		// from MARC has 12 per year and gives "$w12", which parseIssuePatternFromString reads back
		// as frequency 'n' with 12, while 'g' with 0 gives "$wg".
		result.append("$w");
		if (frequencyPerYear == 0)
			result.append(frequency);
		else
			result.append(frequencyPerYear);
		// Each regularity pattern supplies its own text, appended in list order.
		for (int i=0; i<regularityPatternList.size(); i++) {
			result.append(regularityPatternList.get(i).parseStringFromRegularityPattern());
		}
		return result.toString();
	}
	
	/**
	 * Reads the string form made by parseStringFromIssuePattern: the text is split at every '$',
	 * text before the first '$' is dropped, and each piece is dispatched on its first character
	 * without checking the codes. An empty piece, as from "$$", throws
	 * StringIndexOutOfBoundsException. Codes other than 8, a-d, g-k, u-w, y and z are ignored, so
	 * piecesPerIssuance, copyNo, note and calendar changes keep their constructor defaults.
	 */
	public static IssuePattern parseIssuePatternFromString(String marc){
		IssuePattern issuePattern = new IssuePattern();
		double sf8 = 0.0; //tag id
		String[] temp = marc.split("\\$"); //$x $y $z $a...
		// These local arrays match the field sizes, so slot numbers mean the same as in the MARC
		// form; the setters at the end copy them in.
		String[] capEnum = new String[6];
		String[] altEnum = new String[2];
		String[] capChro = new String[4];
		String[] numSche = new String[8];
		int[] units = new int[8];
		boolean[] isRes = new boolean[8];
		List<RegularityPattern> regList = new ArrayList<>(); 
		// round is the slot that $u, $v and $z go to: $b-$d set 1-3, $g sets 6 and $h sets 7. $a
		// leaves it unchanged, so anything before $b uses slot 0.
		int round = 0;
		for (int i=1; i<temp.length; i++) {
			if (temp[i].charAt(0) == '8') {
				// $8 is parsed as a double, so "$82" gives tagID 2.0.
				sf8 = Double.parseDouble(temp[i].substring(1));
			}
			if (temp[i].charAt(0) == 'a') {
				capEnum[0] = temp[i].substring(1);
			}
			if (temp[i].charAt(0) == 'b') {
				capEnum[1] = temp[i].substring(1);
				round = 1;
			}	
			if (temp[i].charAt(0) == 'c') {
				capEnum[2] = temp[i].substring(1);
				round = 2;
			}
			if (temp[i].charAt(0) == 'd') {
				capEnum[3] = temp[i].substring(1);
				round = 3;
			}
			if (temp[i].charAt(0) == 'g') {
				 altEnum[0] = temp[i].substring(1);
				 round = 6;
			}
			if (temp[i].charAt(0) == 'h') {
				altEnum[1] = temp[i].substring(1);
				round = 7;
			}
			if (temp[i].charAt(0) == 'i') {
				capChro[0] = temp[i].substring(1);
			}
			if (temp[i].charAt(0) == 'j') {
				capChro[1] = temp[i].substring(1);
			}
			if (temp[i].charAt(0) == 'k') {
				capChro[2] = temp[i].substring(1);
			}
			if (temp[i].charAt(0) == 'u') {
				// $u must be an integer here; "var" or "und" throws NumberFormatException.
				units[round] = Integer.parseInt(temp[i].substring(1));
			}
			if (temp[i].charAt(0) == 'v') {
				// Only 'r' sets a restart flag; any other $v leaves the slot false, and a bare
				// "$v" throws StringIndexOutOfBoundsException.
				if (temp[i].charAt(1) == 'r') {
					isRes[round] = true;
				}
			}
			if (temp[i].charAt(0) == 'w') {
				// A digit after w means a count: "$w12" sets 12 per year and frequency 'n'.
				// Otherwise only the first letter is taken as the code, and frequencyPerYear stays
				// 0.
				if (Character.isDigit(temp[i].charAt(1)) == true) {
					issuePattern.setFrequencyPerYear(Integer.parseInt(temp[i].substring(1)));
					issuePattern.setFrequency('n');
				}
				else {
					issuePattern.setFrequency(temp[i].charAt(1));
				}
				
			}
			if (temp[i].charAt(0) == 'y') {
				RegularityPattern reg = new RegularityPattern();
				reg.setPublicationCode(temp[i].charAt(1));
				reg.setChronologyCode(temp[i].charAt(2));
				// Unlike the MARC parser, this tests the chronology code 'e' directly and
				// validates neither code: "yce13,4" gives level 1 and values 3 and 4, while
				// "ypm01,07" gives values 01 and 07.
				if (reg.getChronologyCode() == 'e') {
					reg.setEnumerationLevel(Integer.parseInt(temp[i].substring(3,4)));
					String[] v = temp[i].substring(4).split(",");
					for (int j=0; j<v.length; j++) {
						reg.addToValueList(v[j]);
					}
				}
				else {
					String[] v = temp[i].substring(3).split(",");
					for (int j=0; j<v.length; j++) {
						reg.addToValueList(v[j]);
					}	
				}	
				regList.add(reg);
			}
			if (temp[i].charAt(0) == 'z') {
				numSche[round] = temp[i].substring(1);
			}
		}
		// The setters clone the local arrays; alternativeCaptionsChronology is never set and keeps
		// its default single null slot.
		issuePattern.setTagID(sf8);
		issuePattern.setCaptionsEnumeration(capEnum);
		issuePattern.setNumberingScheme(numSche);
		issuePattern.setAlternativeCaptionsEnumeration(altEnum);
		issuePattern.setCaptionsChronology(capChro);
		issuePattern.setUnitsPerHigherLevel(units);
		issuePattern.setIsNumberingRestart(isRes);
		issuePattern.setRegularityPatternList(regList);
		return issuePattern;
	}

	@Override
	public boolean equals(Object o) {
		// Equality covers frequency and count, the caption, unit, restart and scheme arrays, the
		// lists, pieces and copy number; tagID, the indicators, the $2 source and note are not
		// compared, so patterns that differ only in $8 are equal.
		if (o instanceof IssuePattern) {
			boolean isEqual = true;
			IssuePattern other = (IssuePattern)o;
			isEqual = isEqual && this.frequency == other.frequency;
			isEqual = isEqual && this.frequencyPerYear == other.frequencyPerYear;
			isEqual = isEqual && java.util.Arrays.equals(this.captionsEnumeration, other.captionsEnumeration);
			isEqual = isEqual && java.util.Arrays.equals(this.alternativeCaptionsEnumeration, other.alternativeCaptionsEnumeration);
			isEqual = isEqual && java.util.Arrays.equals(this.captionsChronology, other.captionsChronology);
			isEqual = isEqual && java.util.Arrays.equals(this.alternativeCaptionsChronology, other.alternativeCaptionsChronology);
			isEqual = isEqual && java.util.Arrays.equals(this.unitsPerHigherLevel, other.unitsPerHigherLevel);
			isEqual = isEqual && java.util.Arrays.equals(this.isNumberingRestart, other.isNumberingRestart);
			isEqual = isEqual && java.util.Arrays.equals(this.numberingScheme, other.numberingScheme);
			// A list check is skipped when this side's list is null; the lists are compared
			// element by element, in order.
			if (this.calendarChangeList != null) isEqual = isEqual && this.calendarChangeList.equals(other.calendarChangeList);
			if (this.regularityPatternList != null) isEqual = isEqual && this.regularityPatternList.equals(other.regularityPatternList);
			isEqual = isEqual && this.piecesPerIssuance == other.piecesPerIssuance;
			if (typeOfUnit != null) isEqual = isEqual && this.typeOfUnit.equals(other.typeOfUnit);
			isEqual = isEqual && this.copyNo.equals(other.copyNo);
			
			return isEqual;
		}
		return false;
	}
	
	/**
	 * Turns the MARC frequency into a PatternCode recurrence with fixed months, days or weekdays.
	 * A numeric frequency ('n') first takes the code of the smallest bracket that holds its count:
	 * 26 per year falls in 25-36 and becomes 'j', 8 becomes 'm', and 5, 6, 0 and negatives become
	 * 'b'. Counts over 366 keep 'n' and reach the default branch.
	 */
	public PatternCode translateToPatternCode() {
		PatternCode p = null;
		char calculatingFrequency = frequency;
		if (calculatingFrequency == 'n') { //if numeric
			if (frequencyPerYear == 1) {
				calculatingFrequency = 'a';
			}
			else if (frequencyPerYear == 2) {
				calculatingFrequency = 'f';
			}
			else if (frequencyPerYear == 3) {
				calculatingFrequency = 't';
			}
			else if (frequencyPerYear == 4) {
				calculatingFrequency = 'q';
			}
			else if (frequencyPerYear <= 6) {
				calculatingFrequency = 'b';
			}
			else if (frequencyPerYear <= 12) {
				calculatingFrequency = 'm';
			}
			else if (frequencyPerYear <= 24) {
				calculatingFrequency = 's';
			}
			else if (frequencyPerYear <= 36) {
				calculatingFrequency = 'j';
			}
			else if (frequencyPerYear <= 48) {
				calculatingFrequency = 'w';
			}
			else if (frequencyPerYear <= 52) {
				calculatingFrequency = 'w';
			}
			else if (frequencyPerYear <= 104) {
				calculatingFrequency = 'c';
			}
			else if (frequencyPerYear <= 156) {
				calculatingFrequency = 'i';
			}
			else if (frequencyPerYear <= 366) { //leap year can occur
				calculatingFrequency = 'd';
			}
		}
		// Each case parses a recurrence and pins the calendar positions it may fall on; 'd' and
		// 'k' share the same daily code, and every letter without its own case, 'n' included, gets
		// an empty PatternCode.
		switch (calculatingFrequency)
		{
			case 'a':
				p = PatternCode.parseCode("+1y");
				p.setMonthFixed(new int[] {1});
				p.setDayFixed(new int[] {1});
				break;
			case 'b':
				p = PatternCode.parseCode("+2m");
				p.setMonthFixed(new int[] {1,3,5,7,9,11});
				p.setDayFixed(new int[] {1});
				break;
			case 'c':
				p = PatternCode.parseCode("+4D");
				p.setDayOfWeekFixed(new int[] {2, 6});
				break;
			case 'd':
				p = PatternCode.parseCode("+1d");
				break;
			case 'e':
				p = PatternCode.parseCode("+2w");
				p.setDayOfWeekFixed(new int[] {2});
				break;
			case 'f':
				p = PatternCode.parseCode("+6m"); //+6m means every 6 months
				p.setMonthFixed(new int[] {1,7});
				p.setDayFixed(new int[] {1});
				break;
			case 'g':
				p = PatternCode.parseCode("+2y");
				p.setMonthFixed(new int[] {1});
				p.setDayFixed(new int[] {1});
				break;
			case 'h':
				p = PatternCode.parseCode("+3y");
				p.setMonthFixed(new int[] {1});
				p.setDayFixed(new int[] {1});
				break;
			case 'i':
				p = PatternCode.parseCode("+2D");
				p.setDayOfWeekFixed(new int[] {2, 4, 6});
				break;
			case 'j':
				p = PatternCode.parseCode("+10d");
				p.setDayFixed(new int[] {1, 11, 21});
				break;
			case 'k':
				p = PatternCode.parseCode("+1d");
				break;
			case 'm':
				p = PatternCode.parseCode("+1m");
				p.setMonthFixed(new int[] {1,2,3,4,5,6,7,8,9,10,11,12});
				p.setDayFixed(new int[] {1});
				break;
			case 'q':
				p = PatternCode.parseCode("+3m");
				p.setMonthFixed(new int[] {1,4,7,10});
				p.setDayFixed(new int[] {1});
				break;
			case 's':
				p = PatternCode.parseCode("+15d");
				p.setDayFixed(new int[] {1,16});
				break;
			case 't':
				p = PatternCode.parseCode("+4m");
				p.setMonthFixed(new int[] {1,5,9});
				p.setDayFixed(new int[] {1});
				break;
			case 'w':
				p = PatternCode.parseCode("+1w");
				p.setDayOfWeekFixed(new int[] {2});
				break;
			case 'x':
				p = new PatternCode(); //not handled, completely irregular
			default :
				p = new PatternCode(); //just in case
		}
		// Only numeric frequencies copy their count onto the PatternCode; coded frequencies do not
		// set it here, even when frequencyPerYear was filled in from the code.
		if (frequency == 'n')
			p.setFrequencyPerYear(frequencyPerYear);
		return p;
	}
}
