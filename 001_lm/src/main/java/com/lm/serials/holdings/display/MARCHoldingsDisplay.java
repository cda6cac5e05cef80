/*
 * Turns the holdings fields of an LMRecord's MARC record into readable text: display852 handles
 * 852 location fields, display856 handles 856 electronic access fields, and displayPattern handles
 * 853, 854 and 855 caption and pattern fields, with translateDisplay and the static code maps
 * expanding the codes found there. Each public method walks the record's data fields and keeps
 * those with its tags in a TreeMap keyed by the number in $8. It then writes one block per field
 * in key order. All state is static. DISPLAY_LABEL and SHOW_NONPUBLIC are public mutable flags
 * read at every append, so setting them changes the output of every later call, while the code
 * maps are filled once by static initialisers and only read afterwards. In labeled mode each value
 * becomes "Label: value" plus a newline; otherwise values are joined with ", ".
 */
package com.lm.serials.holdings.display;

import com.lm.common.record.LMRecord;

import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.marc4j.marc.DataField;
import org.marc4j.marc.Subfield;

/**
 * The TYPE_ constants below choose a lookup in translateDisplay; 0xb and 0xc have no constant and,
 * like any other unlisted value, fall to its default and give null.
 */
public class MARCHoldingsDisplay {

	/** Prefix each value with a label and end it with a newline, otherwise separate values by ", " */
	public static boolean DISPLAY_LABEL = true;
	/** Show nonpublic data */
	public static boolean SHOW_NONPUBLIC = false;

	/** Pattern field for CHRONOLOGY CODE DEFINITION */
	public static final int TYPE_CHRONOLOGY_CODE_DEFINITION = 0x1;
	/** Pattern field for DAY ALPHA 2 CHAR */
	public static final int TYPE_DAY_ALPHA_2CHAR = 0x2;
	/** Pattern field for WEEK OF MONTH NUM 2 CHAR */
	public static final int TYPE_WEEK_OF_MONTH_NUM_2CHAR = 0x3;
	/** Pattern field for MONTH NUM 2 CHAR */
	public static final int TYPE_MONTH_NUM_2CHAR = 0x4;
	/** Pattern field for SEASON NUM 2 CHAR */
	public static final int TYPE_SEASON_NUM_2CHAR = 0x5;
	/** Pattern field for MONTH DAY 4 CHAR NUMBER NUMBER */
	public static final int TYPE_MONTH_DAY_NUMNUM_4CHAR = 0x6;
	/** Pattern field for MONTH DAY 4 CHAR NUMBER ALPHA */
	public static final int TYPE_MONTH_DAY_NUMALPHA_4CHAR = 0x7;
	/** Pattern field for MONTH WEEK 4 CHAR NUMBER NUMBER */
	public static final int TYPE_MONTH_WEEK_NUMNUM_4CHAR = 0x8;
	/** Pattern field for WEEK DAY 4 CHAR NUMBER ALPHA */
	public static final int TYPE_WEEK_DAY_NUMALPHA_4CHAR = 0x9;
	/** Pattern field for MONTH WEEK DAY 6 CHAR NUMBER NUMBER ALPHA */
	public static final int TYPE_MONTH_WEEK_DAY_NUMNUMALPHA_6CHAR = 0xa;
	/** Pattern field for FREQUENCY ALPHA 1 CHAR */
	public static final int TYPE_FREQUENCY_ALPHA_1CHAR = 0xd;


	/**
	 * Display info from 852 (location) fields
	 *
	 * @param record LMRecord
	 * @return String
	 */
	public static String display852(LMRecord record) {

		// Adds no separator of its own between field blocks, and returns an empty string when the
		// record has no 852 field.
		StringBuilder result = new StringBuilder();

		// order fields by $8; fields sharing the same key replace each other
		List<DataField> dataFieldsList = record.getMarcField().getRecord().getDataFields();
		// Keys are compared as numbers, not text: $8 values "2", "1.3" and "10" give keys 2.0, 1.3
		// and 10.0, so the fields print in the order 1.3, 2, 10. Because "1.1" and "1.10" both
		// parse to 1.1, such fields collide, and the one met later in record order is kept.
		SortedMap<Double, DataField> sortedDataFields = new TreeMap<Double, DataField>();

		for (DataField datafield : dataFieldsList) {
			if (datafield.getTag().equals("852")) {
				if (datafield.getSubfield('8') != null) {
					// The key is the number of $8 before any "\" and its field link type (e.g. "1\x"
					// gives 1). A number that is not decimal makes Double.valueOf throw
					// NumberFormatException, and that ends the whole call.
					sortedDataFields.put(Double.valueOf(datafield.getSubfield('8').getData().split("\\\\")[0]), datafield);
				} else {
					// Fields without $8 get keys from -1 upwards in the order they appear. They
					// sort ahead of any field with a non-negative $8.
					Double key = Double.valueOf(-1);
					// The first unkeyed field gets -1.0, the second the next double above it,
					// -0.9999999999999999, and so on, which keeps the keys distinct and in
					// appearance order.
					while (sortedDataFields.containsKey(key))
						key = Double.valueOf(Math.nextUp(key.doubleValue()));
					sortedDataFields.put(key, datafield);
				}
			}
		}


		// display $$
		for (DataField field852 : sortedDataFields.values()) {

			// ################################## handle 1st Indicator
			String shelvingScheme = null;
			// Blank or any other unlisted indicator value leaves the scheme null, so no scheme
			// line is written; for '7' the scheme text is read from $2 instead of a fixed phrase.
			switch (field852.getIndicator1()) {
			case '0' :
				shelvingScheme = "Library of Congress classification";
				break;
			case '1' :
				shelvingScheme = "Dewey Decimal classification";
				break;
			case '2' :
				shelvingScheme = "National Library of Medicine classification";
				break;
			case '3' :
				shelvingScheme = "Superintendent of Documents classification";
				break;
			case '4' :
				shelvingScheme = "Shelving control number";
				break;
			case '5' :
				shelvingScheme = "Title";
				break;
			case '6' :
				shelvingScheme = "Shelved separately";
				break;
			case '7' :
				shelvingScheme = field852.getSubfield('2').getData();
				break;
			case '8' :
				shelvingScheme = "Other scheme";
				break;
			default :
				shelvingScheme = null;
			}
			if (shelvingScheme != null) {
				result.append((DISPLAY_LABEL ? "Shelving Scheme: " : "") + shelvingScheme + (DISPLAY_LABEL ? "\n" : ", "));
			}

			// ################################## display $$

			if (field852.getSubfield('a') != null) {
				// Subfields are written in this fixed order, not the order they have in the field
				// ($n, for instance, follows $e). getSubfield gives only the first subfield with a
				// code, so a repeated code shows once.
				result.append((DISPLAY_LABEL ? "Location: " : "") + field852.getSubfield('a').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field852.getSubfield('b') != null) {
				result.append((DISPLAY_LABEL ? "Sublocation: " : "") + field852.getSubfield('b').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field852.getSubfield('c') != null) {
				result.append((DISPLAY_LABEL ? "Shelving location: " : "") + field852.getSubfield('c').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field852.getSubfield('d') != null) {
				result.append((DISPLAY_LABEL ? "Former shelving location: " : "") + field852.getSubfield('d').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field852.getSubfield('e') != null) {
				result.append((DISPLAY_LABEL ? "Address: " : "") + field852.getSubfield('e').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field852.getSubfield('n') != null) {
				result.append((DISPLAY_LABEL ? "Country code: " : "") + field852.getSubfield('n').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field852.getSubfield('f') != null) {
				result.append((DISPLAY_LABEL ? "Coded location qualifier: " : "") + field852.getSubfield('f').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field852.getSubfield('g') != null) {
				result.append((DISPLAY_LABEL ? "Non-coded location qualifier: " : "") + field852.getSubfield('g').getData() + (DISPLAY_LABEL
						? "\n"
						: ", "));
			}
			if (field852.getSubfield('u') != null) {
				result.append((DISPLAY_LABEL ? "Uniform Resource Identifier: " : "") + field852.getSubfield('u').getData() + (DISPLAY_LABEL
						? "\n"
						: ", "));
			}

			// When both parts exist they are joined with no space into one Item value: $h "QA76"
			// and $i ".73" give "Item: QA76.73". Only when one is missing is the other written
			// under its own label.
			if ((field852.getSubfield('h') != null) && (field852.getSubfield('i') != null)) {
				result.append((DISPLAY_LABEL ? "Item: " : "") + field852.getSubfield('h').getData() + field852.getSubfield('i').getData()
						+ (DISPLAY_LABEL ? "\n" : ", "));
			} else {
				if (field852.getSubfield('h') != null) {
					result.append((DISPLAY_LABEL ? "Classification part: " : "") + field852.getSubfield('h').getData() + (DISPLAY_LABEL
							? "\n"
							: ", "));
				}
				if (field852.getSubfield('i') != null) {
					result.append((DISPLAY_LABEL ? "Item part: " : "") + field852.getSubfield('i').getData()
							+ (DISPLAY_LABEL ? "\n" : ", "));
				}
			}

			if (field852.getSubfield('j') != null) {
				result.append((DISPLAY_LABEL ? "Shelving control number: " : "") + field852.getSubfield('j').getData() + (DISPLAY_LABEL
						? "\n"
						: ", "));
			}
			if (field852.getSubfield('k') != null) {
				result.append((DISPLAY_LABEL ? "Call number prefix: " : "") + field852.getSubfield('k').getData() + (DISPLAY_LABEL
						? "\n"
						: ", "));
			}
			if (field852.getSubfield('l') != null) {
				result.append((DISPLAY_LABEL ? "Shelving form of title: " : "") + field852.getSubfield('l').getData() + (DISPLAY_LABEL ? "\n"
						: ", "));
			}
			if (field852.getSubfield('m') != null) {
				result.append((DISPLAY_LABEL ? "Call number suffix: " : "") + field852.getSubfield('m').getData() + (DISPLAY_LABEL
						? "\n"
						: ", "));
			}
			if (field852.getSubfield('s') != null) {
				result.append((DISPLAY_LABEL ? "Copyright article-fee code: " : "") + field852.getSubfield('s').getData() + (DISPLAY_LABEL
						? "\n"
						: ", "));
			}
			if (field852.getSubfield('t') != null) {
				result.append((DISPLAY_LABEL ? "Copy number: " : "") + field852.getSubfield('t').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field852.getSubfield('p') != null) {
				result.append((DISPLAY_LABEL ? "Piece designation: " : "") + field852.getSubfield('p').getData()
						+ (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field852.getSubfield('q') != null) {
				result.append((DISPLAY_LABEL ? "Piece physical condition: " : "") + field852.getSubfield('q').getData() + (DISPLAY_LABEL
						? "\n"
						: ", "));
			}

			// $x is written only when SHOW_NONPUBLIC is set; $z is written whenever present.
			if ((SHOW_NONPUBLIC) && (field852.getSubfield('x') != null)) {
				result.append((DISPLAY_LABEL ? "Nonpublic note: " : "") + field852.getSubfield('x').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field852.getSubfield('z') != null) {
				result.append((DISPLAY_LABEL ? "Public note: " : "") + field852.getSubfield('z').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}

			// In unlabeled mode this removes the ", " written after the last value of this field.
			// The length test looks at the whole buffer, not at what this field added.
			if (!DISPLAY_LABEL && result.length() > 2)
				result.delete(result.length() - 2, result.length());

		}// for each 852

		// Labeled output keeps its final newline; only displayPattern trims its result.
		return result.toString();

	}

	/**
	 * Display info from 856 (electronic location and access) fields
	 *
	 * @param record LMRecord
	 * @return String
	 */
	public static String display856(LMRecord record) {
		// Follows the same steps as display852: 856 fields are keyed by the number in $8 the same
		// way, unkeyed ones get keys from -1 upwards, and the same end-of-field trim applies in
		// unlabeled mode.
		StringBuilder result = new StringBuilder();

		// order fields by $8; fields sharing the same key replace each other
		List<DataField> dataFieldsList = record.getMarcField().getRecord().getDataFields();
		SortedMap<Double, DataField> sortedDataFields = new TreeMap<Double, DataField>();

		for (DataField datafield : dataFieldsList) {
			if (datafield.getTag().equals("856")) {
				if (datafield.getSubfield('8') != null) {
					sortedDataFields.put(Double.valueOf(datafield.getSubfield('8').getData().split("\\\\")[0]), datafield);
				} else {
					Double key = Double.valueOf(-1);
					while (sortedDataFields.containsKey(key))
						key = Double.valueOf(Math.nextUp(key.doubleValue()));
					sortedDataFields.put(key, datafield);
				}
			}
		}

		// handle 1st Indicator
		for (DataField field856 : sortedDataFields.values()) {
			String accessMethod = null;
			// Indicator values not listed, blank included, write no access method line; '7' takes
			// the method name from $2.
			switch (field856.getIndicator1()) {
			case '0' :
				accessMethod = "Email";
				break;
			case '1' :
				accessMethod = "FTP";
				break;
			case '2' :
				accessMethod = "Remote Login(telnet)";
				break;
			case '3' :
				accessMethod = "Dial-up";
				break;
			case '4' :
				accessMethod = "HTTP";
				break;
			case '7' :
				accessMethod = field856.getSubfield('2').getData();
				break;
			default :
				accessMethod = null;
			}
			if (accessMethod != null) {
				result.append((DISPLAY_LABEL ? "Access Method: " : "") + accessMethod + (DISPLAY_LABEL ? "\n" : ", "));
			}

			// handle 2nd Indicator
			String relationship = null;
			// Only '0', '1' and '2' give a relationship; blank or any other value leaves it null
			// and writes nothing.
			switch (field856.getIndicator2()) {
			case '0' :
				relationship = "Resource";
				break;
			case '1' :
				relationship = "Version of resource";
				break;
			case '2' :
				relationship = "Related resource";
				break;
			default :
			}
			if (relationship != null) {
				result.append((DISPLAY_LABEL ? "Relationship: " : "") + relationship + (DISPLAY_LABEL ? "\n" : ", "));
			}

			if (field856.getSubfield('2') != null) {
				result.append((DISPLAY_LABEL ? "Access Method: " : "") + field856.getSubfield('2').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field856.getSubfield('3') != null) {
				result.append((DISPLAY_LABEL ? "Materials specified: " : "") + field856.getSubfield('3').getData()
						+ (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field856.getSubfield('a') != null) {
				result.append((DISPLAY_LABEL ? "Host name: " : "") + field856.getSubfield('a').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field856.getSubfield('b') != null) {
				result.append((DISPLAY_LABEL ? "Host name: " : "") + field856.getSubfield('b').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field856.getSubfield('c') != null) {
				result.append((DISPLAY_LABEL ? "Compression information: " : "") + field856.getSubfield('c').getData() + (DISPLAY_LABEL
						? "\n"
						: ", "));
			}
			if (field856.getSubfield('d') != null) {
				result.append((DISPLAY_LABEL ? "Path: " : "") + field856.getSubfield('d').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field856.getSubfield('f') != null) {
				result.append((DISPLAY_LABEL ? "Electronic name: " : "") + field856.getSubfield('f').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field856.getSubfield('h') != null) {
				result.append((DISPLAY_LABEL ? "Processor of request: " : "") + field856.getSubfield('h').getData() + (DISPLAY_LABEL
						? "\n"
						: ", "));
			}
			if (field856.getSubfield('i') != null) {
				result.append((DISPLAY_LABEL ? "Instruction: " : "") + field856.getSubfield('i').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field856.getSubfield('j') != null) {
				result.append((DISPLAY_LABEL ? "Bits per second: " : "") + field856.getSubfield('j').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			// Password and logon ($k, $l), like the nonpublic note $x below, appear only when
			// SHOW_NONPUBLIC is set.
			if ((SHOW_NONPUBLIC) && (field856.getSubfield('k') != null)) {
				result.append((DISPLAY_LABEL ? "Password: " : "") + field856.getSubfield('k').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			if ((SHOW_NONPUBLIC) && (field856.getSubfield('l') != null)) {
				result.append((DISPLAY_LABEL ? "Logon: " : "") + field856.getSubfield('l').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field856.getSubfield('m') != null) {
				result.append((DISPLAY_LABEL ? "Contact for access assistance: " : "") + field856.getSubfield('m').getData() + (DISPLAY_LABEL
						? "\n"
						: ", "));
			}
			if (field856.getSubfield('n') != null) {
				result.append((DISPLAY_LABEL ? "Name of location of host: " : "") + field856.getSubfield('n').getData() + (DISPLAY_LABEL
						? "\n"
						: ", "));
			}
			if (field856.getSubfield('o') != null) {
				result.append((DISPLAY_LABEL ? "Operating system: " : "") + field856.getSubfield('o').getData() + (DISPLAY_LABEL
						? "\n"
						: ", "));
			}
			if (field856.getSubfield('p') != null) {
				result.append((DISPLAY_LABEL ? "Port: " : "") + field856.getSubfield('p').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field856.getSubfield('q') != null) {
				result.append((DISPLAY_LABEL ? "Electronic format type: " : "") + field856.getSubfield('q').getData() + (DISPLAY_LABEL
						? "\n"
						: ", "));
			}
			if (field856.getSubfield('r') != null) {
				result.append((DISPLAY_LABEL ? "Settings: " : "") + field856.getSubfield('r').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field856.getSubfield('s') != null) {
				result.append((DISPLAY_LABEL ? "File size: " : "") + field856.getSubfield('s').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field856.getSubfield('t') != null) {
				result.append((DISPLAY_LABEL ? "Terminal emulation: " : "") + field856.getSubfield('t').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field856.getSubfield('u') != null) {
				result.append((DISPLAY_LABEL ? "URI: " : "") + field856.getSubfield('u').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field856.getSubfield('v') != null) {
				result.append((DISPLAY_LABEL ? "Hours access method available: " : "") + field856.getSubfield('v').getData() + (DISPLAY_LABEL
						? "\n"
						: ", "));
			}
			if (field856.getSubfield('w') != null) {
				result.append((DISPLAY_LABEL ? "Record control number: " : "") + field856.getSubfield('w').getData() + (DISPLAY_LABEL
						? "\n"
						: ", "));
			}
			if ((SHOW_NONPUBLIC) && (field856.getSubfield('x') != null)) {
				result.append((DISPLAY_LABEL ? "Nonpublic note: " : "") + field856.getSubfield('x').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field856.getSubfield('y') != null) {
				result.append((DISPLAY_LABEL ? "Link text: " : "") + field856.getSubfield('y').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (field856.getSubfield('z') != null) {
				result.append((DISPLAY_LABEL ? "Public note: " : "") + field856.getSubfield('z').getData() + (DISPLAY_LABEL ? "\n" : ", "));
			}

			// Removes the ", " after this field's last value in unlabeled mode.
			if (!DISPLAY_LABEL && result.length() > 2)
				result.delete(result.length() - 2, result.length());

		}// for each 856

		return result.toString();
	}

	/**
	 * Display info from the 853, 854 (supplements) and 855 (indexes) pattern fields
	 *
	 * @param record LMRecord
	 * @return String
	 */
	public static String displayPattern(LMRecord record) {
		// Unlike the other two methods, every pattern field always writes its two indicator lines,
		// so no field block is empty. The whole result is also trimmed before it is returned.
		StringBuilder result = new StringBuilder();

		// order fields by $8; fields sharing the same key replace each other
		List<DataField> dataFieldsList = record.getMarcField().getRecord().getDataFields();
		SortedMap<Double, DataField> sortedDataFields = new TreeMap<Double, DataField>();

		for (DataField datafield : dataFieldsList) {
			// All three tags share one map, and the tags are interleaved by $8 value. A field whose
			// $8 equals that of a field with another tag is placed right after it.
			if (datafield.getTag().equals("853") || (datafield.getTag().equals("854")) || (datafield.getTag().equals("855"))) {
				if (datafield.getSubfield('8') != null) {
					Double key = Double.valueOf(datafield.getSubfield('8').getData().split("\\\\")[0]);
					// A key held by a field of another tag is stepped up to the next double until
					// it is free or held by the same tag, and a same-tag key is replaced. Example:
					// 853 $8 "1" takes 1.0. Then 855 $8 "1" finds 1.0 held by 853 and moves to
					// 1.0000000000000002. A second 853 $8 "1" stops at 1.0 and replaces the first
					// 853.
					while (sortedDataFields.containsKey(key) && !sortedDataFields.get(key).getTag().equals(datafield.getTag()))
						key = Double.valueOf(Math.nextUp(key.doubleValue()));
					sortedDataFields.put(key, datafield);
				} else {
					// Unkeyed fields of all three tags share the keys from -1 upwards, in record
					// order, and sort before any field whose $8 is zero or more.
					Double key = Double.valueOf(-1);
					while (sortedDataFields.containsKey(key))
						key = Double.valueOf(Math.nextUp(key.doubleValue()));
					sortedDataFields.put(key, datafield);
				}
			}
		}

		for (DataField fieldPattern : sortedDataFields.values()) {

			// handle 1st indicator
			String compressExpand = "Unknown";
			// Any value not listed, such as a blank indicator, keeps the starting text "Unknown",
			// the same as '3'.
			switch (fieldPattern.getIndicator1()) {
			case '0' :
				compressExpand = "Cannot compress or expand";
				break;
			case '1' :
				compressExpand = "Can compress but not expand";
				break;
			case '2' :
				compressExpand = "Can compress or expand";
				break;
			case '3' :
				compressExpand = "Unknown";
				break;
			case '#' :
				compressExpand = "Undefined";
				break;
			}
			// Both indicator lines are written for every pattern field, whatever subfields it has.
			result.append((DISPLAY_LABEL ? "Compressibility and expandability: " : "") + compressExpand + (DISPLAY_LABEL ? "\n" : ", "));

			// handle 2nd indicator
			String captionEval = "Captions unverified; all levels may not be present";
			// Unlisted values, blank among them, keep the starting text, which matches the '3'
			// case.
			switch (fieldPattern.getIndicator2()) {
			case '0' :
				captionEval = "Captions verified; all levels present";
				break;
			case '1' :
				captionEval = "Captions verified; all levels may not be present";
				break;
			case '2' :
				captionEval = "Captions unverified; all levels present";
				break;
			case '3' :
				captionEval = "Captions unverified; all levels may not be present";
				break;
			case '#' :
				captionEval = "Undefined";
				break;
			}
			result.append((DISPLAY_LABEL ? "Caption evaluation: " : "") + captionEval + (DISPLAY_LABEL ? "\n" : ", "));

			if (fieldPattern.getSubfield('2') != null) {
				result.append((DISPLAY_LABEL ? "Source of caption abbreviation: " : "") + fieldPattern.getSubfield('2').getData()
						+ (DISPLAY_LABEL ? "\n" : ", "));
			}

			if (fieldPattern.getSubfield('a') != null) {
				result.append((DISPLAY_LABEL ? "First level of enumeration: " : "") + fieldPattern.getSubfield('a').getData()
						+ (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (fieldPattern.getSubfield('b') != null) {
				result.append((DISPLAY_LABEL ? "Second level of enumeration: " : "") + fieldPattern.getSubfield('b').getData()
						+ (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (fieldPattern.getSubfield('c') != null) {
				result.append((DISPLAY_LABEL ? "Third level of enumeration: " : "") + fieldPattern.getSubfield('c').getData()
						+ (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (fieldPattern.getSubfield('d') != null) {
				result.append((DISPLAY_LABEL ? "Fourth level of enumeration: " : "") + fieldPattern.getSubfield('d').getData()
						+ (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (fieldPattern.getSubfield('e') != null) {
				result.append((DISPLAY_LABEL ? "Fifth level of enumeration: " : "") + fieldPattern.getSubfield('e').getData()
						+ (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (fieldPattern.getSubfield('f') != null) {
				result.append((DISPLAY_LABEL ? "Sixth level of enumeration: " : "") + fieldPattern.getSubfield('f').getData()
						+ (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (fieldPattern.getSubfield('g') != null) {
				result.append((DISPLAY_LABEL ? "Alternative numbering scheme, first level of enumeration: " : "") + fieldPattern.getSubfield('g').getData()
						+ (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (fieldPattern.getSubfield('h') != null) {
				result.append((DISPLAY_LABEL ? "Alternative numbering scheme, second level of enumeration: " : "") + fieldPattern.getSubfield('h').getData()
						+ (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (fieldPattern.getSubfield('i') != null) {
				result.append((DISPLAY_LABEL ? "First level of chronology: " : "") + fieldPattern.getSubfield('i').getData()
						+ (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (fieldPattern.getSubfield('j') != null) {
				result.append((DISPLAY_LABEL ? "Second level of chronology: " : "") + fieldPattern.getSubfield('j').getData()
						+ (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (fieldPattern.getSubfield('k') != null) {
				result.append((DISPLAY_LABEL ? "Third level of chronology: " : "") + fieldPattern.getSubfield('k').getData()
						+ (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (fieldPattern.getSubfield('l') != null) {
				result.append((DISPLAY_LABEL ? "Fourth level of chronology: " : "") + fieldPattern.getSubfield('l').getData()
						+ (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (fieldPattern.getSubfield('m') != null) {
				result.append((DISPLAY_LABEL ? "Alternative numbering scheme, chronology: " : "") + fieldPattern.getSubfield('m').getData()
						+ (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (fieldPattern.getSubfield('n') != null) {
				result.append((DISPLAY_LABEL ? "Pattern note: " : "") + fieldPattern.getSubfield('n').getData()
						+ (DISPLAY_LABEL ? "\n" : ", "));
			}
			if (fieldPattern.getSubfield('p') != null) {
				result.append((DISPLAY_LABEL ? "Number of pieces per issuance: " : "") + fieldPattern.getSubfield('p').getData()
						+ (DISPLAY_LABEL ? "\n" : ", "));
			}

			// Each repeated $u gets its own line. Digit-only values print as they are, "var" and
			// "und" in any case become Varies and Undetermined, and anything else, an empty value
			// included, prints Unknown: "12" gives 12, "VAR" gives Varies.
			if (fieldPattern.getSubfields('u') != null) {
				for (Subfield subfield : fieldPattern.getSubfields('u')) {
					String bibUnitsPerNextLevel = "";
					if (subfield.getData().matches("\\d+"))
						bibUnitsPerNextLevel = subfield.getData();
					else
						if (subfield.getData().equalsIgnoreCase("var"))
							bibUnitsPerNextLevel = "Varies";
						else
							if (subfield.getData().equalsIgnoreCase("und"))
								bibUnitsPerNextLevel = "Undetermined";
							else
								bibUnitsPerNextLevel = "Unknown";
					result.append((DISPLAY_LABEL ? "Bibliographic units per next higher level: " : "") + bibUnitsPerNextLevel
							+ (DISPLAY_LABEL ? "\n" : ", "));
				}
			}

			if (fieldPattern.getSubfield('v') != null) {
				for (Subfield subfield : fieldPattern.getSubfields('v')) {
					String numberingContinuity = "";
					// Only the first character of each $v counts, so "c" and "continuous" both
					// read as continuous; an empty $v makes charAt(0) throw
					// StringIndexOutOfBoundsException.
					switch (subfield.getData().charAt(0)) {
					case 'c' :
						numberingContinuity = "Number increments continuously";
						break;
					case 'r' :
						numberingContinuity = "Number restarts at the completion of the unit";
						break;
					default :
						numberingContinuity = "Error: Code Unknown";
					}
					result.append((DISPLAY_LABEL ? "Numbering continuity: " : "") + numberingContinuity + (DISPLAY_LABEL ? "\n" : ", "));
				}
			}

			if (fieldPattern.getSubfield('w') != null) {
				String frequency = "";
				// An all-digit $w counts issues: "52" gives "52 issues per year". Otherwise the
				// trimmed value must be one lowercase letter from FREQUENCY_ALPHA_1CHAR. "m" gives
				// Monthly, while "M" or "mq" find nothing and give the error text plus a line on
				// standard error.
				if (fieldPattern.getSubfield('w').getData().matches("\\d+"))
					frequency = fieldPattern.getSubfield('w').getData() + " issues per year";
				else {
					frequency = translateDisplay(fieldPattern.getSubfield('w').getData().trim(), TYPE_FREQUENCY_ALPHA_1CHAR);
					if (frequency == null) {
						frequency = "Error: Code Unknown";
						System.err.println("Error: Cannot parse pattern from $x in tag '" + fieldPattern.getSubfield('w').getData() + "'");
					}
				}
				result.append((DISPLAY_LABEL ? "Frequency: " : "") + frequency + (DISPLAY_LABEL ? "\n" : ", "));
			}

			// add chron codes w/ values
			if (fieldPattern.getSubfield('x') != null) {
				String calendarChange = "";
				// $x is split at every non-digit character: "0101,21" gives "0101" and "21". Two
				// adjacent separators or a leading one yield an empty piece, which reaches
				// Integer.parseInt below and throws NumberFormatException; split drops trailing
				// empty pieces.
				for (String fieldValue : fieldPattern.getSubfield('x').getData().split("\\D")) {
					// only season or month/date are allowed
					if (fieldValue.length() == 2) {
						// codes starting with '2' are seasons (21-24), others are months
						if (fieldValue.charAt(0) != '2') {
							// A two-digit piece outside 01–12 that does not start with '2', such
							// as "13" or "00", gives the error text, as does a season piece
							// outside 21–24 such as "25".
							String displayText = translateDisplay(fieldValue, TYPE_MONTH_NUM_2CHAR);
							if (displayText != null)
								calendarChange += "Month:" + displayText + " ";
							else {
								calendarChange += "Error: Code Unknown ";
								System.err.println("Error: Cannot parse pattern from $x in tag '" + fieldPattern.getSubfield('x').getData() + "'");
							}
						} else {
							String displayText = translateDisplay(fieldValue, TYPE_SEASON_NUM_2CHAR);
							if (displayText != null)
								calendarChange += "Season:" + displayText + " ";
							else {
								calendarChange += "Error: Code Unknown ";
								System.err.println("Error: Cannot parse pattern from $x in tag '" + fieldPattern.getSubfield('x').getData() + "'");
							}
						}
					} else {
						// Any piece not two digits long is read as month times 100 plus day.
						// "0101" gives code 101, month 1, day 1, "Month: 1 Day: 1 ", and "123"
						// gives month 1, day 23. Only the ranges 1–12 and 1–31 are checked, so
						// "0231" is accepted as month 2, day 31. A piece too long for an int
						// throws NumberFormatException.
						int code = Integer.parseInt(fieldValue);
						int month = code / 100;
						int day = code % 100;
						if (1 <= month && month <= 12 && 1 <= day && day <= 31)
							calendarChange += String.format("Month: %d Day: %d ", month, day);
						else {
							calendarChange += "Error: Code Unknown ";
							System.err.println("Error: Cannot parse pattern from $x in tag '" + fieldPattern.getSubfield('x').getData() + "'");
						}
					}
				}
				// Each decoded part ends with a space, so the labeled line carries one before its
				// newline.
				result.append((DISPLAY_LABEL ? "Calendar change: " : "") + calendarChange + (DISPLAY_LABEL ? "\n" : ", "));
			}

			// add regularity code: publication code, definition code, then comma separated patterns
			if (fieldPattern.getSubfield('y') != null) {
				// Each $y is trimmed. Its first character is the publication code, its second the
				// definition code, and the rest the pattern list; a $y shorter than two characters
				// makes charAt throw. Unknown codes leave the text empty and print a message.
				// Example "pm01,07": Published, Month, pattern "01,07".
				for (Subfield subfield : fieldPattern.getSubfields('y')) {
					String publicationCode = "";
					String codeDef = "";
					String subfieldStr = subfield.getData().trim();
					//convert publication code c/o/p
					switch (subfieldStr.charAt(0)) {
					case 'c' :
						publicationCode = "Combine";
						break;
					case 'o' :
						publicationCode = "Omit";
						break;
					case 'p' :
						publicationCode = "Published";
						break;
					default :
						System.err.println("Error: Cannot parse pattern from $y in tag '" + subfieldStr + "'");
					}
					// convert chronology code definition d/e/m/s/w/y

					switch (subfieldStr.charAt(1)) {
					case 'd' :
						codeDef = "Day";
						break;
					case 'm' :
						codeDef = "Month";
						break;
					case 's' :
						codeDef = "Season";
						break;
					case 'w' :
						codeDef = "Week";
						break;
					case 'y' :
						codeDef = "Year";
						break;
					case 'e' :
						codeDef = "Enumeration";
						break;
					default :
						System.err.println("Error: Cannot parse pattern from $y in tag '" + subfieldStr + "'");
					}
					// For an $y of exactly two characters the rest is empty, and split then yields
					// one empty code.
					subfieldStr = subfieldStr.substring(2, subfieldStr.length());
					StringBuilder subfieldDisplay = new StringBuilder();

					// For day, month, season, week and year definitions the list is split at
					// commas and each item at slashes, each code is translated, and the separators
					// are put back without spaces: "01/02, 03" under Month gives
					// "January/February,March".
					if (!codeDef.equalsIgnoreCase("Enumeration")) {
						String[] patternCodes = subfieldStr.split(",");
						for (int iterPattern = 0; iterPattern < patternCodes.length; iterPattern++) {
							String patternCode = patternCodes[iterPattern].trim();
							String[] subPatternCodes = patternCode.split("/");
							for (int iterSubPattern = 0; iterSubPattern < subPatternCodes.length; iterSubPattern++) {
								String subPatternCode = subPatternCodes[iterSubPattern].trim();
								if (codeDef.equalsIgnoreCase("Day")) {
									// day can be 2 char (number or weekday) or 4 char month-day combo
									if (subPatternCode.length() == 2) {
										// A two-digit day prints as an ordinal, and teens take
										// "th" because the switch value is zeroed for them: 11
										// gives "11th day", 21 "21st day", 22 "22nd day", 03 "3rd
										// day", 00 "0th day".
										if (subPatternCode.matches("\\d+")) {
											int day = Integer.parseInt(subPatternCode);
											if (day == 1)
												subfieldDisplay.append("1st day");
											else
												switch (day / 10 == 1 ? 0 : day % 10) {
												case 1 :
													subfieldDisplay.append(day + "st day");
													break;
												case 2 :
													subfieldDisplay.append(day + "nd day");
													break;
												case 3 :
													subfieldDisplay.append(day + "rd day");
													break;
												default :
													subfieldDisplay.append(day + "th day");
												}
										} else {
											// Lookup keys are lowercase, so "mo" gives Monday
											// while "MO" or an unknown pair is shown as written.
											String day = translateDisplay(subPatternCode, TYPE_DAY_ALPHA_2CHAR);
											subfieldDisplay.append(day != null ? day : subPatternCode);
										}
									} else if (subPatternCode.length() == 4) {
										// Four-character days are month then day: "0515" gives
										// "May 15". A code of another length, such as "5", writes
										// nothing but a standard-error message, yet the separator
										// after it is still added.
										String day = translateDisplay(subPatternCode, TYPE_MONTH_DAY_NUMNUM_4CHAR);
										subfieldDisplay.append(day);
									} else {
										System.err.println("Error: Cannot parse pattern from $y in tag '" + subfieldStr + "'");
									}
								} else if (codeDef.equalsIgnoreCase("Month")) {
									// Month and season codes must be the exact two-digit keys; "1"
									// or "7" is shown as written rather than translated.
									String month = translateDisplay(subPatternCode, TYPE_MONTH_NUM_2CHAR);
									subfieldDisplay.append(month != null ? month : subPatternCode);
								} else if (codeDef.equalsIgnoreCase("Season")) {
									String season = translateDisplay(subPatternCode, TYPE_SEASON_NUM_2CHAR);
									subfieldDisplay.append(season != null ? season : subPatternCode);
								} else if (codeDef.equalsIgnoreCase("Week")) {
									// 2 char week of year, 4 char month-week or week-day, 6 char month-week-day
									if (subPatternCode.length() == 2) {
										// A two-character week must be digits, or parseInt throws
										// NumberFormatException. Ordinals follow the day rule:
										// "01" gives "1st week of year", "12" gives "12th", "23"
										// gives "23rd".
										int week = Integer.parseInt(subPatternCode);
										switch (week / 10 == 1 ? 0 : week % 10) {
										case 1 :
											subfieldDisplay.append(week + "st week of year");
											break;
										case 2 :
											subfieldDisplay.append(week + "nd week of year");
											break;
										case 3 :
											subfieldDisplay.append(week + "rd week of year");
											break;
										default :
											subfieldDisplay.append(week + "th week of year");
										}
									} else
										if (subPatternCode.length() == 4) {
											// numeric month-week or week number plus weekday
											if (subPatternCode.matches("\\d+")) {
												// Digit-only four-character codes are month then
												// week: "0503" gives "Third week of May". Otherwise
												// they are week then weekday: "03sa" gives "Third
												// Saturday of month".
												String week = translateDisplay(subPatternCode, TYPE_MONTH_WEEK_NUMNUM_4CHAR);
												subfieldDisplay.append(week);
											} else {
												String week = translateDisplay(subPatternCode, TYPE_WEEK_DAY_NUMALPHA_4CHAR);
												subfieldDisplay.append(week);
											}
										} else
											if (subPatternCode.length() == 6) {
												// Six characters are month, week, weekday: "0503sa"
												// gives "Third Saturday in May".
												String week = translateDisplay(subPatternCode, TYPE_MONTH_WEEK_DAY_NUMNUMALPHA_6CHAR);
												subfieldDisplay.append(week);
											} else {
												System.err.println("Error: Cannot parse pattern from $y in tag '" + subfieldStr + "'");
											}
								} else if (codeDef.equalsIgnoreCase("Year")) {
									// Year codes are copied unchanged.
									subfieldDisplay.append(subPatternCode);
								}

								if (subPatternCodes.length > 1 && iterSubPattern < subPatternCodes.length - 1) subfieldDisplay.append("/");
							}// for subpatterns
							if (patternCodes.length > 1 && iterPattern < patternCodes.length - 1) subfieldDisplay.append(",");
						}// for patterns
						// Labeled mode writes a four-line block for each $y. Unlabeled mode
						// appends the raw $y followed by ", ".
						if (DISPLAY_LABEL)
							result.append(("Regularity pattern: " + subfield.getData() + "\n" + "\tPublication Code: "
									+ publicationCode + "\n" + "\tPattern Code Definition: " + codeDef + "\n" + "\tPattern: " + subfieldDisplay
									+ "\n"));
						else
							result.append(subfield.getData() + ", ");
					}

					else {
						// enumeration
						char enumDefChar = subfieldStr.charAt(0);
						// For an enumeration definition, the character after the two codes gives
						// the level, '1' or '2'. Anything else prints a message and leaves the
						// definition text empty, and an $y of exactly two characters makes
						// charAt(0) throw here.
						String enumDef = "";
						if (enumDefChar == '1')
							enumDef = "enumeration at 1st level";
						else
							if (enumDefChar == '2') enumDef = "enumeration at 2nd level";
							else
								System.err.println("Error: Enumeration at unknown level (Tag 853 $y): " + enumDefChar + " ");
						subfieldStr = subfieldStr.substring(1);

						// Comma-separated items are kept as written, and a slash inside an item
						// becomes " to ": after "pe1" the rest "01,03/05" shows as "01,03 to 05".
						String[] patternCodes = subfieldStr.split(",");
						for (int iterPattern = 0; iterPattern < patternCodes.length; iterPattern++) {
							String patternCode = patternCodes[iterPattern].trim();
							if (patternCode.contains("/")) {
								String[] subPatternCodes = patternCode.split("/");
								for (int iterSubPattern = 0; iterSubPattern < subPatternCodes.length; iterSubPattern++) {
									String subPatternCode = subPatternCodes[iterSubPattern].trim();
									subfieldDisplay.append(subPatternCode);
									if (subPatternCodes.length > 1 && iterSubPattern < subPatternCodes.length - 1)
										subfieldDisplay.append(" to ");
								}
							} else {
								subfieldDisplay.append(patternCode);
							}
							if (patternCodes.length > 1 && iterPattern < patternCodes.length - 1) subfieldDisplay.append(",");
						}// for patterns

						if (DISPLAY_LABEL)
							result.append("Regularity pattern: " + subfield.getData() + "\n" + "\tPublication Code: "
									+ publicationCode + "\n" + "\tPattern Code Definition: " + enumDef + "\n" + "\tPattern: " + subfieldDisplay
									+ "\n");
						else
							result.append(subfield.getData() + ", ");
					}// else enumeration

				}// for each y
			}

			// handle numbering scheme and caption, $z
			if (fieldPattern.getSubfield('z') != null) {
				for (Subfield subfield : fieldPattern.getSubfields('z')) {
					StringBuilder numberingScheme = new StringBuilder();
					// The first two characters of $z give the numbering form and case. An unknown
					// character appends an error text in place of that part, with no trailing ",
					// ", and a $z under two characters makes charAt throw. Example "aaan  " gives
					// "Number, no case, Arabic Number".
					switch (subfield.getData().charAt(0)) {
					case 'a' :
						numberingScheme.append("Number, ");
						break;
					case 'b' :
						numberingScheme.append("Letter, ");
						break;
					case 'c' :
						numberingScheme.append("Combined, number first, ");
						break;
					case 'd' :
						numberingScheme.append("Combined, letter first, ");
						break;
					case 'e' :
						numberingScheme.append("Symbol or character, ");
						break;
					default:
						numberingScheme.append("Error:: undefined char '" + subfield.getData().charAt(0) + "' in subfield $z:" +subfield.getData());
					}
					switch (subfield.getData().charAt(1)) {
					case 'a' :
						numberingScheme.append("no case, ");
						break;
					case 'b' :
						numberingScheme.append("lower case, ");
						break;
					case 'c' :
						numberingScheme.append("upper case, ");
						break;
					case 'd' :
						numberingScheme.append("mixed case, ");
						break;
					default:
						numberingScheme.append("Error:: undefined char '" + subfield.getData().charAt(1) + "' in subfield $z:" +subfield.getData());
					}
					String scriptStr = subfield.getData().substring(2);
					// The rest must be exactly "an  " or "rn  ", two trailing spaces included, in
					// any case. Otherwise "sy" plus one character is read as a symbol, and
					// anything else is shown as a script code; "sy" with nothing after it makes
					// charAt(2) throw StringIndexOutOfBoundsException.
					if (scriptStr.equalsIgnoreCase("an  "))
						numberingScheme.append("Arabic Number");
					else
						if (scriptStr.equalsIgnoreCase("rn  "))
							numberingScheme.append("Roman Number");
						else
							if (scriptStr.startsWith("sy"))
								numberingScheme.append("Symbol " + scriptStr.charAt(2));
							else
								numberingScheme.append(scriptStr
										+ " Script (see http://www.unicode.org/iso15924/codelists.html)");

					// Unlabeled mode appends the raw $z followed by ", ".
					if (DISPLAY_LABEL)
						result.append((DISPLAY_LABEL ? "Numbering scheme: " : "") + numberingScheme.toString()
								+ (DISPLAY_LABEL ? "\n" : ", "));
					else
						result.append(subfield.getData() + ", ");
				}
			}

			// handle units in $o

			if (fieldPattern.getSubfield('o') != null) {
				// Each repeated $o is written separately, in the order getSubfields returns them.
				for (Subfield subfield : fieldPattern.getSubfields('o')) {
					result.append((DISPLAY_LABEL ? "Type of unit: " : "") + subfield.getData() + (DISPLAY_LABEL ? "\n" : ", "));
				}
			}

			if (fieldPattern.getSubfield('t') != null) {
				result.append((DISPLAY_LABEL ? "Copy Number Caption: " : "") + fieldPattern.getSubfield('t').getData()
						+ (DISPLAY_LABEL ? "\n" : ", "));
			}

			// Same end-of-field trim as in the other two methods.
			if (!DISPLAY_LABEL && result.length() > 2)
				result.delete(result.length() - 2, result.length());

		}

		// trim removes the final newline of labeled output and any leading or trailing spaces.
		return result.toString().trim();
	}


	/**
	 * Single-letter chronology codes, read through translateDisplay; displayPattern decodes $y
	 * definitions with its own switch rather than this map.
	 */
	private static HashMap<String, String> CHRONOLOGY_CODE_DEFINITION = new HashMap<String, String>();
	static {
		CHRONOLOGY_CODE_DEFINITION.put("d", "Day");
		CHRONOLOGY_CODE_DEFINITION.put("m", "Month");
		CHRONOLOGY_CODE_DEFINITION.put("s", "Season");
		CHRONOLOGY_CODE_DEFINITION.put("w", "Week");
		CHRONOLOGY_CODE_DEFINITION.put("y", "Year");
	}

	/**
	 * Keys are lowercase and lookups are case-sensitive, so "Mo" finds nothing.
	 */
	private static HashMap<String, String> DAY_ALPHA_2CHAR = new HashMap<String, String>();
	static {
		DAY_ALPHA_2CHAR.put("su", "Sunday");
		DAY_ALPHA_2CHAR.put("mo", "Monday");
		DAY_ALPHA_2CHAR.put("tu", "Tuesday");
		DAY_ALPHA_2CHAR.put("we", "Wednesday");
		DAY_ALPHA_2CHAR.put("th", "Thursday");
		DAY_ALPHA_2CHAR.put("fr", "Friday");
		DAY_ALPHA_2CHAR.put("sa", "Saturday");
	}

	/**
	 * displayPattern sends any two-digit $x piece starting with '2' here.
	 */
	private static HashMap<String, String> SEASON_NUM_2CHAR = new HashMap<String, String>();
	static {
		SEASON_NUM_2CHAR.put("21", "Spring");
		SEASON_NUM_2CHAR.put("22", "Summer");
		SEASON_NUM_2CHAR.put("23", "Autumn");
		SEASON_NUM_2CHAR.put("24", "Winter");
	}

	/**
	 * 01–05 count weeks from the start of the month, 97–99 from its end, and 00 means every week.
	 */
	private static HashMap<String, String> WEEK_OF_MONTH_NUM_2CHAR = new HashMap<String, String>();
	static {
		WEEK_OF_MONTH_NUM_2CHAR.put("99", "Last");
		WEEK_OF_MONTH_NUM_2CHAR.put("98", "Next to last");
		WEEK_OF_MONTH_NUM_2CHAR.put("97", "Third to last");
		WEEK_OF_MONTH_NUM_2CHAR.put("00", "Every");
		WEEK_OF_MONTH_NUM_2CHAR.put("01", "First");
		WEEK_OF_MONTH_NUM_2CHAR.put("02", "Second");
		WEEK_OF_MONTH_NUM_2CHAR.put("03", "Third");
		WEEK_OF_MONTH_NUM_2CHAR.put("04", "Fourth");
		WEEK_OF_MONTH_NUM_2CHAR.put("05", "Fifth");
	}

	/**
	 * Keys are zero-padded, so "1" finds nothing while "01" gives January.
	 */
	private static HashMap<String, String> MONTH_NUM_2CHAR = new HashMap<String, String>();
	static {
		MONTH_NUM_2CHAR.put("01", "January");
		MONTH_NUM_2CHAR.put("02", "February");
		MONTH_NUM_2CHAR.put("03", "March");
		MONTH_NUM_2CHAR.put("04", "April");
		MONTH_NUM_2CHAR.put("05", "May");
		MONTH_NUM_2CHAR.put("06", "June");
		MONTH_NUM_2CHAR.put("07", "July");
		MONTH_NUM_2CHAR.put("08", "August");
		MONTH_NUM_2CHAR.put("09", "September");
		MONTH_NUM_2CHAR.put("10", "October");
		MONTH_NUM_2CHAR.put("11", "November");
		MONTH_NUM_2CHAR.put("12", "December");
	}

	/**
	 * Single lowercase letters only; any other value, uppercase or digits included, gives null,
	 * which displayPattern turns into its error text.
	 */
	private static HashMap<String, String> FREQUENCY_ALPHA_1CHAR = new HashMap<String, String>();
	static {
		FREQUENCY_ALPHA_1CHAR.put("a", "Annual");
		FREQUENCY_ALPHA_1CHAR.put("b", "Bimonthly");
		FREQUENCY_ALPHA_1CHAR.put("c", "Semiweekly");
		FREQUENCY_ALPHA_1CHAR.put("d", "Daily");
		FREQUENCY_ALPHA_1CHAR.put("e", "Biweekly");
		FREQUENCY_ALPHA_1CHAR.put("f", "Semiannual");
		FREQUENCY_ALPHA_1CHAR.put("g", "Biennial");
		FREQUENCY_ALPHA_1CHAR.put("h", "Triennial");
		FREQUENCY_ALPHA_1CHAR.put("i", "Three times a week");
		FREQUENCY_ALPHA_1CHAR.put("j", "Three times a month");
		FREQUENCY_ALPHA_1CHAR.put("k", "Continuously updated");
		FREQUENCY_ALPHA_1CHAR.put("m", "Monthly");
		FREQUENCY_ALPHA_1CHAR.put("q", "Quarterly");
		FREQUENCY_ALPHA_1CHAR.put("s", "Semimonthly");
		FREQUENCY_ALPHA_1CHAR.put("t", "Three times a year");
		FREQUENCY_ALPHA_1CHAR.put("w", "Weekly");
		FREQUENCY_ALPHA_1CHAR.put("x", "Completely irregular");
	}

	/**
	 * Translates codes of pattern fields
	 *
	 * @param code String code to translate
	 * @param type int as the desired translation type, one of the TYPE_ constants
	 * @return String as the translated code, null for an unsupported type or unknown simple code
	 */
	protected static String translateDisplay(String code, int type) {
		// Simple types return the map value or null. Composite types cut the code at fixed
		// positions and join the lookups by string concatenation, so an unknown part appears as
		// the word "null" in the text instead of a null result. A code too short for its cuts
		// throws StringIndexOutOfBoundsException.
		switch (type) {
		case TYPE_CHRONOLOGY_CODE_DEFINITION :
			return CHRONOLOGY_CODE_DEFINITION.get(code);
		case TYPE_DAY_ALPHA_2CHAR :
			return DAY_ALPHA_2CHAR.get(code);
		case TYPE_WEEK_OF_MONTH_NUM_2CHAR :
			return WEEK_OF_MONTH_NUM_2CHAR.get(code);
		case TYPE_MONTH_NUM_2CHAR :
			return MONTH_NUM_2CHAR.get(code);
		case TYPE_SEASON_NUM_2CHAR :
			return SEASON_NUM_2CHAR.get(code);
		case TYPE_MONTH_DAY_NUMNUM_4CHAR :
			// e.g. May 15
			return MONTH_NUM_2CHAR.get(code.substring(0, 2)) + " " + code.substring(2);
		case TYPE_MONTH_WEEK_NUMNUM_4CHAR :
			// e.g. Third week of May
			return WEEK_OF_MONTH_NUM_2CHAR.get(code.substring(2)) + " week of " + MONTH_NUM_2CHAR.get(code.substring(0, 2));
		case TYPE_WEEK_DAY_NUMALPHA_4CHAR :
			// e.g. Third Saturday of month
			return WEEK_OF_MONTH_NUM_2CHAR.get(code.substring(0, 2)) + " " + DAY_ALPHA_2CHAR.get(code.substring(2)) + " of month";
		case TYPE_MONTH_WEEK_DAY_NUMNUMALPHA_6CHAR :
			// Everything after the fourth character is the weekday key, so "0501mo" gives "First
			// Monday in May", but a seventh character makes the weekday lookup fail.
			return WEEK_OF_MONTH_NUM_2CHAR.get(code.substring(2, 4)) + " " + DAY_ALPHA_2CHAR.get(code.substring(4)) + " in "
					+ MONTH_NUM_2CHAR.get(code.substring(0, 2));
		case TYPE_FREQUENCY_ALPHA_1CHAR :
			return FREQUENCY_ALPHA_1CHAR.get(code);
		default :
			return null;
		}
	}

}
