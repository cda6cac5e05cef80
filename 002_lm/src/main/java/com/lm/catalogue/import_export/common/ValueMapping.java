package com.lm.catalogue.import_export.common;

import com.lm.catalogue.import_export.ui.ValueMappingEditDialog;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.ITableEditor;
import com.lm.common.lmoperator.ITableEditorGUI;
import com.lm.common.lmoperator.ITableFiller;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Shell;

/**
 * Module for making Mapping Value
 *
 */
public class ValueMapping implements ITableEditor, ITableFiller {
	
	/** When importing MARC record, a field's value(s) will be in String Array
	 * This data in an ArrayList can be described as its values will be compare
	 * with this list in its order (LMRecord's field is single value only so, in MARC, only
	 * the first value will be compared) 
	 */
	private ArrayList<String> rawValue;
	
	/** Result of the system string */
	private ArrayList<String> mapValue;
	
	/** A field keyName */
	private String keyName;
	
	/** A record type */
	private char recordType;
	
	/** Separator used in the table between mapping values */
	public static final String VALUEMAPPING_SEPARATOR= "\n";
	
	/**
	 * Constructor
	 * @param recordType
	 * @param keyName
	 * @param rawList
	 * @param mapList
	 */
	public ValueMapping(char recordType, String keyName, 
			ArrayList<String> rawList, ArrayList<String> mapList) {
		this.recordType = recordType;
		this.keyName = keyName;
		
		// Copies of the given lists are kept, so later changes to the caller's lists do not reach
		// this mapping. A null list becomes an empty one.
		if (rawList == null) {
			rawValue = new ArrayList<String>();
		} else {
			rawValue = new ArrayList<String>(rawList);
		}
		
		if (mapList == null) {
			mapValue = new ArrayList<String>();
		} else {
			mapValue = new ArrayList<String>(mapList);
		}
	}

	////////////////////////////////////
	// Interface functions
	////////////////////////////////////
	@Override
	public String getKeyDisplay() {
		return keyName;
	}

	@Override
	public Object getObject() {
		return this;
	}

	public void setObject(Object obj) {
		// Only the two value lists are taken over. recordType and keyName stay as they are, so
		// hashCode and equals for this row do not change. An object that is not a ValueMapping is
		// ignored.
		if (obj instanceof ValueMapping) {
			ValueMapping map = (ValueMapping) obj;
			rawValue.clear();
			rawValue.addAll(map.rawValue);
			
			mapValue.clear();
			mapValue.addAll(map.mapValue);
		}
	}

	@Override
	public Color getBackground(int row) {
		return Config.getTheme().getBgRowPlain();
	}

	@Override
	public Color[] getBackgrounds() {
		return null;
	}

	@Override
	public int getMaxColumn() {
		return 3;
	}

	@Override
	public String getValue(int column) {
		switch (column) {
			case 0: return String.valueOf(recordType);
			case 1: return keyName;
			default: return "Click here to edit.";
		}
	}

	@Override
	public boolean isChecked() {
		return false;
	}
	
	@Override
	public void setChecked(boolean isChecked) {
		
	}

	///////////////////////////////////
	// Other functions
	///////////////////////////////////

	public String getRawValues() {
		return getValues(rawValue);
	}
	
	public String getMapValues() {
		return getValues(mapValue);
	}

	
	/**
	 * Make value into mapping value set
	 * @param rawValues
	 * @param mapValues
	 * @return
	 */
	public boolean setValue(String rawValues, String mapValues) {
		// Each line must be non-empty and the whole string must match. "a\nb" passes, while "",
		// "a\n" and "a\n\nb" fail, so the split below never yields an empty entry.
		final String MATCHING = ".+(\n.+)*"; 
		if ((rawValues == null) || (!rawValues.matches(MATCHING))) {
			return false;
		}
		
		if ((mapValues == null) || (!mapValues.matches(MATCHING))) {
			return false;
		}
		

		String[] rawSplitted = rawValues.split(VALUEMAPPING_SEPARATOR);
		String[] mapSplitted = mapValues.split(VALUEMAPPING_SEPARATOR);
		
		// Check size of both sides mapping
		// Result: the amount is equal, or Result get +1
		if (rawSplitted.length == mapSplitted.length) {
			// OK
		} else {
			// Check if +1
			if (rawSplitted.length == mapSplitted.length - 1) {
				// OK
			} else {
				// Not OK
				return false;
			}
		}
		
		// Pairs are stored by position. When the map side has one extra line, it is kept last as
		// the default for unmatched raw values. For example, raw "A\nB" and map "1\n2\n0" give
		// A→1, B→2 and anything else→0.
		rawValue.clear();
		mapValue.clear();
		for (int i = 0; i < rawSplitted.length; i++) {
			rawValue.add(rawSplitted[i]);
			mapValue.add(mapSplitted[i]);
		}
		
		if (rawSplitted.length == mapSplitted.length - 1) {
			mapValue.add(mapSplitted[mapSplitted.length - 1]);
		}
		
		return true;
	}
	
	@Override
	public ITableEditorGUI getEditor(Shell parent) {
		return new ValueMappingEditDialog(parent);
	}
	
	
	/**
	 * With no raw entries and exactly one map entry, the map entry is used as a regular
	 * expression. setValue always keeps at least one raw entry, so that shape comes only from the
	 * constructor or setObject. Otherwise the lookup is an exact positional match, and "" is
	 * returned when nothing applies.
	 */
	public String getMappedValue(String rawValue) {
		// Check if it is REGEXP type or not first
		
		if (this.rawValue.size() == 0 && mapValue.size() == 1) {
			// It may be a REGEXP type
			if (rawValue == null) {
				// Ignore
				return "";
			}

			// It is a REGEXP type
			Pattern pt = Pattern.compile(mapValue.get(0));
			Matcher mt = pt.matcher(rawValue);
			// find() matches anywhere in the value. For example, the pattern \d+ on "p. 123"
			// returns "123".
			if (mt.find()) {
				return mt.group(0);
			}
			
			// Everything fails
			return "";
		}
		
		// 2 Normal Sides Value
		// Find out the result position
		int index = this.rawValue.indexOf(rawValue);
		if (index == -1) {
			// Special case: Some fields have rawside value less than map side's value by 1.
			if (this.rawValue.size() < mapValue.size()) {
				// The extra trailing map entry is the default for any raw value not listed.
				return mapValue.get(mapValue.size() - 1);
			}
			return "";
		}
		
		return mapValue.get(index);
	}
	
	
	
	
	
	
	@Override
	public int hashCode() {
		// The hash uses only recordType and keyName. For example, 'b' and "TITLE" hash like the
		// String "bTITLE", so mappings with different values still compare equal.
		return new StringBuilder(String.valueOf(recordType)).append(keyName).toString().hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj != null) {
			if (obj instanceof ValueMapping) {
				ValueMapping other = (ValueMapping) obj;
				return (recordType == other.recordType)
						&& ((keyName == null) ? (other.keyName == null) : keyName.equals(other.keyName));
			}
			
			// Try to compare with hashCode anyway (String should be)
			if (hashCode() == obj.hashCode()) {
				// Any non-ValueMapping with the same hash code, such as that String, also counts
				// as equal.
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(keyName)).append(":::RAW:::").append(rawValue.toString())
					.append(":::MAP:::").append(mapValue.toString()).toString();
	}
	
	
	//////////////////////////////////////////
	// Private functions
	/////////////////////////////////////////
	private String getValues(ArrayList<String> list) {
		// Entries are joined with no trailing separator. For example, ["a","b"] gives "a\nb", the
		// same form setValue accepts.
		StringBuffer buffer= new StringBuffer();

		for (int i= 0; i < list.size(); i++) {
			if (i > 0) {
				buffer.append(VALUEMAPPING_SEPARATOR);
			}
			buffer.append(list.get(i));
		}
		
		return buffer.toString();
	}
	
	
	
}
