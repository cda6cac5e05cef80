package com.lm.common.recordmanager;

import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.record.LMRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.marc4j.marc.ControlField;
import org.marc4j.marc.DataField;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Record;
import org.marc4j.marc.Subfield;
import org.marc4j.marc.VariableField;

/**
 * Holds one MARC field as a tag, indicators, all subfield data joined without separators, and a
 * position string that maps each subfield code to its character range in that data.
 */
public class MarcTagDb {
	private char ind1, ind2;
	private String tag;
	private int order;
	private String position;
	private String data;
	private VariableField field;

	private static final MarcFactory mfac = MarcFactory.newInstance();

	/**
	 * Used only by parse, which sets every field itself.
	 */
	private MarcTagDb() {
	}

	public MarcTagDb(VariableField field) {
		this.field = field;
		if (field == null) {
			this.tag = "";
			this.order = 0;
			this.ind1 = ' ';
			this.ind2 = ' ';
			this.data = "";
			this.position = "";
		} else {
			// A tag starting with "00" is read as a control field with order 1; any other tag must
			// be a DataField, or the cast throws.
			if (field.getTag().indexOf("00") != 0) {
				DataField df = (DataField) field;
				this.position = "";
				this.data = "";
				List subfieldList = df.getSubfields();
				for (int i = 0; i < subfieldList.size(); i++) {
					Subfield sf = (Subfield) subfieldList.get(i);
					if (sf.getData() != null) {
						this.position += positionConstructing(sf.getCode(), sf.getData(), this.data.length());
						this.data = this.data + sf.getData();
					} else {
						Logger.getLogger(MarcTagDb.class).warn("Subfield data is null. -> " + field.toString());
					}
				}
				this.tag = df.getTag();
				// Order stays 0 when the field has no id.
				if (df.getId() != null)
					this.order = RecordOperator.getTagOrder(df.getId());
				this.ind1 = df.getIndicator1();
				this.ind2 = df.getIndicator2();
			} else {
				this.tag = field.getTag();
				this.order = 1;
				this.ind1 = ' ';
				this.ind2 = ' ';
				this.data = ((ControlField) field).getData();
				this.position = "";
			}
		}
	}

	public MarcTagDb(String tag, char ind1, char ind2, String dataWithSubfield) {
		this.tag = tag;
		this.ind1 = ind1;
		this.ind2 = ind2;
		this.order = 0;
		if (tag.indexOf("00") != 0) {
			// Input for a data tag must be non-empty, and text without a leading '|' is read as
			// subfield a.
			if (dataWithSubfield.charAt(0) != '|')
				dataWithSubfield = "|a" + dataWithSubfield;
			this.data = "";
			this.position = "";
			String[] splitted = subfieldMatcher(dataWithSubfield);
			// Input that subfieldMatcher rejects leaves data and position empty, so the field gets
			// no subfields.
			if (splitted != null) {
				for (int i = 0; i < splitted.length; i++) {
					String data = splitted[i].substring(2);
					this.position += positionConstructing(splitted[i].charAt(1), data, this.data.length());
					this.data = this.data + data;
				}
			}
		
			// field is still null here, so subfield data is read from position and data rather than
			// from a DataField.
			DataField df = mfac.newDataField(tag, ind1, ind2);
			String subfields = this.getSubfieldCodes();
			String[] subfieldData = this.getSubfieldDataArray();
			for (int i = 0; i < subfields.length(); i++) {
				Subfield sub = mfac.newSubfield(subfields.charAt(i), subfieldData[i]);
				df.addSubfield(sub);
			}
			this.field = df;
		} else {
			this.position = "";
			// data has every '|' removed, while the control field is given the string as passed.
			this.data = dataWithSubfield.replaceAll("\\|", "");
			this.field = mfac.newControlField(tag, dataWithSubfield);
		}
	}

	/**
	 * Builds one position entry as "[" + code + first + "," + last + "]", 1-based and inclusive.
	 * For example, "Hello" then "World" after it give "[a1,5]" then "[b6,10]", and data becomes
	 * "HelloWorld".
	 */
	private static String positionConstructing(char subfieldCode, String subfieldData, int previousDataLength) {
		String position = "[" + subfieldCode + (previousDataLength + 1) + ",";
		position += (previousDataLength + subfieldData.length()) + "]";
		return position;
	}

	/**
	 * Private Use
	 * 
	 * @param tag
	 * @param order
	 * @param ind1
	 * @param ind2
	 * @param position
	 * @param data
	 * @return
	 */
	public static MarcTagDb parse(String tag, int order, char ind1, char ind2, String position, String data) throws Exception {
		MarcTagDb newMarc = new MarcTagDb();
		newMarc.tag = tag;
		newMarc.order = order;
		newMarc.ind1 = ind1;
		newMarc.ind2 = ind2;
		newMarc.position = position;
		newMarc.data = data;
		// Tags starting with "00" become control fields; all others become data fields rebuilt
		// from the position string.
		if (tag.indexOf("00") != 0) {
			DataField df = mfac.newDataField(tag, ind1, ind2);
			Pattern pattern = Pattern.compile("\\[(\\w)(\\d+),(\\d+)\\]");
			Matcher mt = pattern.matcher(position);
			int SUBFIELD = 1, BEGIN = 2, END = 3;
			while (mt.find()) {
				String subfieldCode = mt.group(SUBFIELD);
				int begin_pos = Integer.parseInt(mt.group(BEGIN));
				int end_pos = Integer.parseInt(mt.group(END));
				// Ranges that start past the end of data are dropped, and ends past it are
				// clipped. For example, data "Hello" with "[a1,5][b6,10]" yields only subfield a =
				// "Hello".
				if (begin_pos <= data.length()) {
					if (end_pos > data.length())
						end_pos = data.length();
					Subfield subfield = mfac.newSubfield(subfieldCode.charAt(0), data.substring(begin_pos - 1, end_pos));
					df.addSubfield(subfield);
				}
			}
			newMarc.field = df;
		} else
			newMarc.field = mfac.newControlField(tag, data);
		return newMarc;
	}

	/**
	 * Subfields are split on '$', and each chunk's first character is its code. For example,
	 * "$aTitle$bSub" gives a:"Title" and b:"Sub". Empty chunks are skipped, and empty input
	 * returns null.
	 */
	public static DataField prepareDataField(String tag, char ind1, char ind2, String dataWithSubfield) {
		DataField df = mfac.newDataField(tag, ind1, ind2);
		if (dataWithSubfield.length() > 0) {
			String[] subfields = dataWithSubfield.split("\\$");
			for (int i = 0; i < subfields.length; i++) {
				if (subfields[i].length() != 0) {
					Subfield subfield = mfac.newSubfield(subfields[i].charAt(0), subfields[i].substring(1));
					df.addSubfield(subfield);
				}
			}
		} else
			return null;
		return df;
	}

	/**
	 * wrap DataField Checking
	 * 
	 * @param dfList
	 * @param limitPosition
	 * @param limitData
	 * @return
	 */
	public static boolean wrapDataField(List<DataField> dfList, int limitPosition, int limitData) {
		boolean exceed = false;
		if (dfList.size() > 0) {
			DataField dfLast = dfList.get(dfList.size() - 1);
			MarcTagDb mdbDfLast = new MarcTagDb(dfLast);
			exceed = (UTF8tool.getEncodedLength(mdbDfLast.getData()) > limitData)
					|| (UTF8tool.getEncodedLength(mdbDfLast.getPosition()) > limitPosition);
			if (exceed) {
				DataField newDf = mfac.newDataField(dfLast.getTag(), dfLast.getIndicator1(), dfLast.getIndicator2());
				DataField toBeDf = mfac.newDataField(dfLast.getTag(), dfLast.getIndicator1(), dfLast.getIndicator2());
				DataField remainDf = mfac.newDataField(dfLast.getTag(), dfLast.getIndicator1(), dfLast.getIndicator2());
				dfList.remove(dfLast);
				Iterator<Subfield> itsf = dfLast.getSubfields().iterator();
				while (itsf.hasNext()) {
					Subfield subfield = itsf.next();
					toBeDf.addSubfield(subfield);
					MarcTagDb mdbToBeDf = new MarcTagDb(toBeDf);
					if (UTF8tool.getEncodedLength(mdbToBeDf.getData()) > limitData) {
						int prevLength = 0;
						MarcTagDb mdbPrev = new MarcTagDb(newDf);
						prevLength = UTF8tool.getEncodedLength(mdbPrev.getData());
						// Splits the subfield that crosses the data limit, keeping the prefix
						// UTF8tool.getString gives for the bytes still left. If that prefix is
						// empty, the whole subfield moves to the remainder, and newDf may be added
						// with no subfields.
						String preferredData = UTF8tool.getString(subfield.getData(), limitData - prevLength);
						if (preferredData.length() == 0) {
							Logger.getLogger(MarcTagDb.class).debug(
									"DM:" + mdbToBeDf.getPosition().length() + "\t/ " + limitPosition + "\tDATA: "
											+ mdbToBeDf.getData().length() + "\t/ " + limitData + "\t/ "
											+ mdbToBeDf.toString());
							remainDf.addSubfield(subfield);
							while (itsf.hasNext())
								remainDf.addSubfield(itsf.next());
							dfList.add(newDf);
							dfList.add(remainDf);
						} else {
							Logger.getLogger(MarcTagDb.class).debug(
									"DS:" + mdbToBeDf.getPosition().length() + "\t/ " + limitPosition + "\tDATA: "
											+ mdbToBeDf.getData().length() + "\t/ " + limitData + "\t/ "
											+ mdbToBeDf.toString());
							newDf.addSubfield(mfac.newSubfield(subfield.getCode(), preferredData));
							remainDf.addSubfield(mfac.newSubfield(subfield.getCode(), subfield.getData().substring(
									preferredData.length())));
							while (itsf.hasNext())
								remainDf.addSubfield(itsf.next());
							dfList.add(newDf);
							dfList.add(remainDf);
						}
						// remainDf is now the last element, so the recursive call checks it
						// against the same limits.
						return wrapDataField(dfList, limitPosition, limitData);
					} else if (UTF8tool.getEncodedLength(mdbToBeDf.getPosition()) > limitPosition) {
						Logger.getLogger(MarcTagDb.class).debug(
								"PM:" + mdbToBeDf.getPosition().length() + "\t/ " + limitPosition + "\tDATA: "
										+ mdbToBeDf.getData().length() + "\t/ " + limitData + "\t/ "
										+ mdbToBeDf.toString());
						remainDf.addSubfield(subfield);
						while (itsf.hasNext())
							remainDf.addSubfield(itsf.next());
						dfList.add(newDf);
						dfList.add(remainDf);
						return wrapDataField(dfList, limitPosition, limitData);
					} else
						newDf.addSubfield(subfield);
				}
			}
		} else
			return false;
		return !exceed;
	}

	/**
	 * Method for checking MarcTag that data in particular repeatable tag in
	 * MARC record equals matchData
	 * 
	 * @param lmrecord
	 *            LMRecord
	 * @param tag
	 *            Tag
	 * @param matchData
	 *            Match Data
	 * @param startIndex
	 *            Match Begin Index
	 * @return Arraylist of MarcTagDb matched criteria
	 */
	public static ArrayList<MarcTagDb> matchPattern(LMRecord lmrecord, String tag, String matchData, int startIndex) {
		ArrayList<MarcTagDb> patternMatchedList = new ArrayList<MarcTagDb>();
		List listOfVariableField = lmrecord.getMarcField().getRecord().getVariableFields(tag);
		for (int i = 0; i < listOfVariableField.size(); i++) {
			MarcTagDb current = new MarcTagDb((VariableField) listOfVariableField.get(i));
			// substring throws if startIndex is larger than the field data. The match is exact and
			// case-sensitive.
			if (current.getData().substring(startIndex).equals(matchData))
				patternMatchedList.add(current);
		}
		listOfVariableField.clear();
		return patternMatchedList;
	}

	public String getData() {
		return this.data;
	}

	public char getInd1() {
		return this.ind1;
	}

	public char getInd2() {
		return this.ind2;
	}

	public int getOrder() {
		return this.order;
	}

	public String getPosition() {
		return this.position;
	}

	public String getTag() {
		return this.tag;
	}

	/**
	 * From subfield span option
	 * 
	 * Get all data from specify subfield combination Data will be insert space
	 * character between each subfield (optional)
	 * 
	 * @param subfieldList
	 *            Specific subfield code ordering
	 * @return data from subfield combination, else empty string
	 */
	public String getData(String subfieldList) {
		return this.getData(subfieldList, false);
	}

	/**
	 * From subfield span option
	 * 
	 * Get all data from specify subfield combination Data will be insert space
	 * character between each subfield (optional)
	 * 
	 * @param subfieldList
	 *            Specific subfield code ordering
	 * @return data from subfield combination, else empty string
	 */
	@Deprecated
	public String getDataExtendSpace(String subfieldList) {
		return this.getData(subfieldList, true);
	}
	
	/**
	 * From subfield span option
	 * 
	 * Get all data from specify subfield combination Data will be insert space
	 * character between each subfield (optional)
	 * 
	 * @param subfieldList
	 *            Specific subfield code ordering
	 * @return data from subfield combination, else empty string
	 */
	public String getDataExtendSpace(String subfieldList, int limit, char searchType) {
		String data = this.getData(subfieldList, true);
		int limitSize = limit;
		int originalSize = 0;
		if (limitSize == -1) {
			switch (searchType) {
				case 'd':
				case 'l':
				case 'n':
				case 'o':
					limitSize = 64;
					break;
				case 'w':
					limitSize = 3584;
					break;
				default:
					limitSize = 256;
					break;
			}
		}
		// The byte length is measured before trimming, but truncation is applied to the trimmed
		// text.
		if ((originalSize = UTF8tool.getEncodedLength(data)) > limitSize)
			return UTF8tool.getString(data.trim(), limitSize);
		else
			return data.trim();
	}

	/**
	 * From field span option
	 * 
	 * Get data from specify subfield code
	 * 
	 * @param subfield
	 *            Subfield code
	 * @return data from target subfield, else empty string
	 */
	private String getDataWithSkip(char subfield, int skip) {
		if (position.length() == 0)
			if (this.data.length() == 0)
				return "";
			else
				return data;
		StringBuffer buffer = new StringBuffer();
		int skipCount = skip;
		int index = -1;
		// index points at the code character just after '['. A value of 0 means it was not found,
		// since indexOf returned -1.
		index = position.indexOf("[" + subfield) + 1;
		while ((index > 0) && (skipCount > 0)) {
			index = position.indexOf("[" + subfield, index) + 1;
		}
		if (index > 0) {
			int begin = Integer.parseInt(position.substring(index + 1, position.indexOf(",", index))) - 1, end = Integer
					.parseInt(position.substring(position.indexOf(",", index) + 1, position.indexOf("]", index)));
			// Ranges ending past 3584 return "" instead of data.
			if (end > 3584) {
				Logger.getLogger(MarcTagDb.class).debug(
						"Exceed length (" + begin + "," + end + "):#" + this.tag + "_" + this.order + " " + this.position
								+ " " + this.data);
				return "";
			} else
				buffer.append(data.substring(begin, end));
		}
		return buffer.toString();
	}

	/**
	 * With a DataField, output follows the order of subfieldList, and each code collects all of
	 * its repeats in field order. For example, a:"X" b:"Y" a:"Z" with "ba" gives "YXZ", or "Y X Z"
	 * with extendSpace.
	 */
	private String getData(String subfieldList, boolean extendSpace) {
		subfieldList = StringOperator.removeDuplicateChar(subfieldList);
		// An empty position (control fields included) returns the whole data, whatever codes are
		// asked for.
		if (position.length() == 0)
			if (this.data.length() == 0)
				return "";
			else
				return data;
		StringBuffer buffer = new StringBuffer();
		int countInserted = 0;
		if (field != null && field instanceof DataField) {
			DataField datafield = (DataField) field;
			List subfields = datafield.getSubfields();
			for (int i = 0; i < subfieldList.length(); i++) {
				char subfieldCode = subfieldList.charAt(i);
				for (int j = 0; j < subfields.size(); j++) {
					Subfield subfield = (Subfield) subfields.get(j);
					if (subfield.getCode() == subfieldCode) {
						String data = subfield.getData();
						if (data != null && data.length() > 0) {
							if (extendSpace && buffer.length() > 0)
								buffer.append(' ');
							buffer.append(data);
						}
					}
				}
			}
		} else {
			if (subfieldList != null && subfieldList.length() > 0) {
				for (int i = 0; i < subfieldList.length(); i++) {
					String sfData = getDataWithSkip(subfieldList.charAt(i), subfieldList
							.substring(0, i).replaceAll("[^" + subfieldList.charAt(i) + "]", "").length());
					if (sfData.length() != 0) {
						if (extendSpace && countInserted > 0)
							buffer.append(' ');
						buffer.append(sfData);
						countInserted++;
					}
				}
			}
		}
		return buffer.toString();
	}

	public boolean contains(char subfield) {
		return position.contains("[" + subfield);
	}

	/**
	 * Get all data in particular tag contains, Data must be begin with subfield
	 * code
	 * 
	 * @return all data with subfield appended
	 */
	public String getDataWithSubfield() {
		if (tag.indexOf("00") == 0)
			return data;
		if (position.length() == 0 || data.length() == 0)
			return "";
		StringBuffer buffer = new StringBuffer();
		int index = 0;
		for (index = position.indexOf("[", 0) + 1; index < position.length() && index > 0; index = position
				.indexOf("[", index + 1) + 1) {
			int begin = Integer.parseInt(position.substring(index + 1, position.indexOf(",", index))) - 1, end = Integer
					.parseInt(position.substring(position.indexOf(",", index) + 1, position.indexOf("]", index)));
			buffer.append("|" + position.substring(index, index + 1));
			buffer.append(data.substring(begin, end));
		}
		return buffer.toString();
	}

	/**
	 * Get all subfield code that appear in that tag field
	 * 
	 * @return String contains all subfield code of that tag
	 */
	public String getSubfieldCodes() {
		if (position.length() == 0)
			return "";
		// Removing ",digits" and the outer brackets turns "[a1,5][b6,10]" into "a1][b6", so the
		// first character of each piece is its code. Repeated codes are kept in order.
		String codes = "", code = position.substring(1, position.length() - 1).replaceAll(",\\d+", "");
		if (code.indexOf("][") > -1) {
			String[] splitted = code.split("\\]\\[");
			for (int i = 0; i < splitted.length; i++) {
				codes += splitted[i].charAt(0);
			}
			return codes;
		} else {
			codes += code.charAt(0);
			return codes;
		}
	}

	/**
	 * Get all subfield code that appear in that tag field into char array
	 * 
	 * @return Array Char contains all subfield code of that tag
	 */
	public char[] getSubfieldCodeArray() {
		return getSubfieldCodes().toCharArray();
	}

	/**
	 * Get all subfield data divided by each subfield into array of String
	 * 
	 * @return Array contains all subfield data each item
	 */
	public String[] getSubfieldDataArray() {
		if (position.length() == 0)
			return new String[0];
		String code = position.substring(1, position.length() - 1);
		String[] data;
		if (code.indexOf("][") > -1) {
			String[] splitted = code.split("\\]\\[");
			data = new String[splitted.length];
			for (int i = 0; i < data.length; i++) {
				data[i] = this.data.substring(Integer.parseInt(splitted[i].substring(1, splitted[i].indexOf(','))) - 1,
						Integer.parseInt(splitted[i].substring(splitted[i].indexOf(',') + 1)));
			}
		} else {
			// A single entry is assumed to span all of data.
			data = new String[1];
			data[0] = this.data;
		}
		return data;
	}

	/**
	 * After this, toString and the data readers throw on the null position and data.
	 */
	public void dispose() {
		this.ind1 = ' ';
		this.ind2 = ' ';
		this.tag = null;
		this.order = -1;
		this.position = null;
		this.data = null;
	}

	public String toString() {
		String str = "";
		str += "[Tag:" + tag + "]" + "[Order:" + order + "]" + "[Ind '" + ind1 + ind2 + "']\n";
		if (position.length() > 0)
			str += "[Position '" + position + "']";
		str += "[Data '" + data + "']";
		return str;
	}

	/**
	 * Every chunk must be '|', a code character and at least one data character. Anything else, or
	 * input of length 0 or 1, gives null.
	 */
	private static String[] subfieldMatcher(String subfieldData) {
		if (subfieldData == null || subfieldData.length() <= 1)
			return null;
		String str = subfieldData;
		if (str.length() > 0 && str.charAt(0) != '|') {
			str = "|a" + subfieldData;
		}
		if (str.matches("\\|[^\\|][^\\|]+"))
			return new String[] { str };
		else if (str.matches("(\\|[^\\|][^\\|]+)+")) {
			String[] splitted = str.substring(1).split("\\|");
			String[] subfields = new String[splitted.length];
			for (int i = 0; i < subfields.length; i++) {
				subfields[i] = "|" + splitted[i];
			}
			return subfields;
		} else
			return null;
	}

	/**
	 * Get One Data Of One Tag and One Subfield Combination, If matching data
	 * not found, "" will return.
	 * 
	 * @param record
	 *            Marc4j Record to get data from
	 * @param tag
	 *            3 digits tag of field
	 * @param subfields
	 *            One or more subfield for combine in data result
	 * @return Data combination of subfields, or "" if not found
	 */
	public static String getDataFromTagAndSubfields(Record record, String tag, String subfields) {
		if (record == null || tag == null || subfields == null || tag.equals(""))
			return "";
		// Only the first field with this tag is read; a missing tag gives "".
		VariableField vf = record.getVariableField(tag);
		MarcTagDb m = new MarcTagDb(vf);
		if (subfields.length() == 0)
			return m.getData();
		else
			return m.getData(subfields);
	}

	/**
	 * Get All Data Of Tags and One Subfield Combination, If matching data
	 * not found, an empty array will return.
	 * 
	 * @param record
	 *            Marc4j Record to get data from
	 * @param tagCSV
	 *            comma separated 3 digits tags of fields
	 * @param subfields
	 *            One or more subfield for combine in data result
	 * @return Data combination of subfields, or an empty array if not found
	 */
	public static String[] getDataFromAllTagAndSubfields(Record record, String tagCSV, String subfields) {
		if (record == null || tagCSV == null || subfields == null || tagCSV.equals(""))
			return new String[0];
		// Tags are not trimmed. Results follow tag order, then field order, with one entry per
		// field even when empty.
		String[] tag = tagCSV.split(",");
		ArrayList<String> results = new ArrayList<String>();
		for (int tagIndex = 0; tagIndex < tag.length; tagIndex++) {
			List<VariableField> vfs = record.getVariableFields(tag[tagIndex]);
			for (int resultIndex = 0; resultIndex < vfs.size(); resultIndex++) {
				MarcTagDb m = new MarcTagDb(vfs.get(resultIndex));
				if (subfields.length() == 0)
					results.add(m.getData());
				else
					results.add(m.getData(subfields));
			}
		}
		return results.toArray(new String[results.size()]);
	}

	/**
	 * obj must be non-null. order and the wrapped field are not compared.
	 */
	public boolean equals(Object obj, boolean ignoreCase) {
		if (obj.getClass().equals(this.getClass())) {
			MarcTagDb mdb = (MarcTagDb) obj;
			boolean equal = mdb.tag.equals(this.tag) & mdb.ind1 == this.ind1 & mdb.ind2 == this.ind2;
			if (ignoreCase)
				equal &= mdb.position.equalsIgnoreCase(this.position) & mdb.data.equalsIgnoreCase(this.data);
			else
				equal &= mdb.position.equals(this.position) & mdb.data.equals(this.data);
			return equal;
		}
		return false;
	}

	public boolean equals(Object obj) {
		return this.equals(obj, false);
	}

	/**
	 * Appends to df; codes and data arrays are matched by index.
	 */
	public void setDataField(DataField df) {
		if (df != null) {
			char[] codes = this.getSubfieldCodeArray();
			String[] data = this.getSubfieldDataArray();
			for (int i = 0; i < codes.length; i++) {
				Subfield sf = mfac.newSubfield(codes[i], data[i]);
				df.addSubfield(sf);
			}
		}
	}

	public org.marc4j.marc.VariableField getVariableField() {
		return this.field;
	}
}
