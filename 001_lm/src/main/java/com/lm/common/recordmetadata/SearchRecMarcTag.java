package com.lm.common.recordmetadata;

/**
 * Search for MARC tag information.
 *
 */
public class SearchRecMarcTag {

	/**
	 * There is one shared instance, created on the first getInstance call. It holds the tag array
	 * fetched from MetadataData.
	 */
	private static SearchRecMarcTag instance = null;
	private RecMarcTagRecord[] recMarcTags;
	
	/**
	 * Create MARC tag search object.
	 */
	private SearchRecMarcTag() {
		refreshData();
	}
	
	/**
	 * Get instance of MARC tag search object.
	 * @return the search object
	 */
	public static SearchRecMarcTag getInstance() {
		if (instance == null) {
			instance = new SearchRecMarcTag();
		}
		return instance;
	}
	
	/**
	 * Refresh MARC tag information
	 */
	public void refreshData() {
		// Only this object's reference is replaced. Callers holding an array from
		// getAllRecMarcTagRecords keep the one they were given.
		recMarcTags = MetadataData.getInstance().getRecMarcTagRecords();
	}
	
	/**
	 * Get a MARC tag information record for a specific type of material and tag number.
	 * @param recType the type of library materials for searching
	 * @param tag the tag number for searching
	 * @return the MARC tag record
	 */
	public RecMarcTagRecord getRecMarcTagRecord(char recType, String tag) {
		// This is a linear scan where the first record matching recType and the exact tag string
		// wins. Duplicates after it are never reached, and null means none matched.
		for (int i = 0; i < recMarcTags.length; i++) {
			if ((recMarcTags[i].getRecType() == recType) &&
				(recMarcTags[i].getTag().equals(tag))) {
				return recMarcTags[i];
			}
		}
		return null;
	}
	
	/**
	 * Get repeatable value of a specific type of material and tag number.
	 * @param recType the type of library materials for searching
	 * @param tag the tag number for searching
	 * @return possible values y or n; return ' ' if information not found
	 */
	public char getRepeatable(char recType, String tag) {
		// ' ' marks an unknown tag, distinct from the 'y' or 'n' of a found record.
		RecMarcTagRecord tagRec = getRecMarcTagRecord(recType, tag);
		if (tagRec == null) {
			return ' ';
		}
		else {
			return tagRec.getRepeatable();
		}
	}
	
	/**
	 * Check if a specific type of material and tag number is repeatable.
	 * @param recType the type of library materials for searching
	 * @param tag the tag number for searching
	 * @return true or false; return false for information not available
	 */
	public boolean isRepeatable(char recType, String tag) {
		// Only lowercase 'y' counts as repeatable; 'Y', 'n' or any other value returns false. An
		// unknown tag also returns false, so false alone cannot tell a missing tag from a
		// non-repeatable one.
		RecMarcTagRecord tagRec = getRecMarcTagRecord(recType, tag);
		if (tagRec == null) {
			return false;
		}
		else if (tagRec.getRepeatable() == 'y') {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Get English description for a specific tag number of a type of material.
	 * @param recType the type of library materials for searching
	 * @param tag the tag number for searching
	 * @return the English description
	 */
	public String getEngDesc(char recType, String tag) {
		RecMarcTagRecord tagRec = getRecMarcTagRecord(recType, tag);
		if (tagRec == null) {
			return "";
		}
		else {
			return tagRec.getEngDesc();
		}
	}
	
	/**
	 * Get Thai description for a specific tag number of a type of material.
	 * @param recType the type of library materials for searching
	 * @param tag the tag number for searching
	 * @return the Thai description
	 */
	public String getThaiDesc(char recType, String tag) {
		RecMarcTagRecord tagRec = getRecMarcTagRecord(recType, tag);
		if (tagRec == null) {
			return "";
		}
		else {
			return tagRec.getThaiDesc();
		}
	}
	
	/**
	 * Get default indicator-1 for a specific tag number of a type of material.
	 * @param recType the type of library materials for searching
	 * @param tag the tag number for searching
	 * @return the default indicator-1 value
	 */
	public char getDefaultIndicator1(char recType, String tag) {
		// ' ' comes back for an unknown tag and also for a record whose stored default is blank.
		// This value alone cannot tell the two apart.
		RecMarcTagRecord tagRec = getRecMarcTagRecord(recType, tag);
		if (tagRec == null) {
			return ' ';
		}
		else {
			return tagRec.getDefaultInd1();
		}
	}
	
	/**
	 * Get English description for indicator-1 for a specific tag number of a type of material.
	 * @param recType the type of library materials for searching
	 * @param tag the tag number for searching
	 * @return the English description for indicator-1
	 */
	public String getInd1EngDesc(char recType, String tag) {
		RecMarcTagRecord tagRec = getRecMarcTagRecord(recType, tag);
		if (tagRec == null) {
			return "";
		}
		else {
			return tagRec.getInd1EngDesc();
		}
	}
	
	/**
	 * Get Thai description for indicator-1 for a specific tag number of a type of material.
	 * @param recType the type of library materials for searching
	 * @param tag the tag number for searching
	 * @return the Thai description for indicator-1
	 */
	public String getInd1ThaiDesc(char recType, String tag) {
		RecMarcTagRecord tagRec = getRecMarcTagRecord(recType, tag);
		if (tagRec == null) {
			return "";
		}
		else {
			return tagRec.getInd1ThaiDesc();
		}
	}
	
	/**
	 * Get default indicator-2 for a specific tag number of a type of material.
	 * @param recType the type of library materials for searching
	 * @param tag the tag number for searching
	 * @return the default indicator-2 value
	 */
	public char getDefaultIndicator2(char recType, String tag) {
		RecMarcTagRecord tagRec = getRecMarcTagRecord(recType, tag);
		if (tagRec == null) {
			return ' ';
		}
		else {
			return tagRec.getDefaultInd2();
		}
	}
	
	/**
	 * Get English description for indicator-2 for a specific tag number of a type of material.
	 * @param recType the type of library materials for searching
	 * @param tag the tag number for searching
	 * @return the English description for indicator-2
	 */
	public String getInd2EngDesc(char recType, String tag) {
		RecMarcTagRecord tagRec = getRecMarcTagRecord(recType, tag);
		if (tagRec == null) {
			return "";
		}
		else {
			return tagRec.getInd2EngDesc();
		}
	}
	
	/**
	 * Get Thai description for indicator-2 for a specific tag number of a type of material.
	 * @param recType the type of library materials for searching
	 * @param tag the tag number for searching
	 * @return the Thai description for indicator-2
	 */
	public String getInd2ThaiDesc(char recType, String tag) {
		RecMarcTagRecord tagRec = getRecMarcTagRecord(recType, tag);
		if (tagRec == null) {
			return "";
		}
		else {
			return tagRec.getInd2ThaiDesc();
		}
	}
	
	/**
	 * Check if a subfield is valid for a specific tag number of a type of material.
	 * @param recType the type of library materials for searching
	 * @param tag the tag number for searching
	 * @param subfield the subfield to be validated
	 * @return true if the subfield is valid; otherwise, return false
	 */
	public boolean isSubfieldValid(char recType, String tag, char subfield) {
		RecMarcTagRecord marcTag = getRecMarcTagRecord(recType, tag);
		if (marcTag == null) {
			// cannot find the specified tag
			return false;
		}
		else {
			// The comparison is an exact char match, so 'A' is not accepted where the list holds
			// 'a'.
			char[] subfieldLists = marcTag.getSubfields();
			for (int i = 0; i < subfieldLists.length; i++) {
				if (subfield == subfieldLists[i]) {
					return true;
				}
			}
			// cannot find the specified subfield
			return false;
		}
	}
	
	/**
	 * Get lists of subfields for a specific tag number of a type of material.
	 * @param recType the type of library materials for searching
	 * @param tag the tag number for searching
	 * @return the list of subfields
	 */
	public char[] getSubfieldList(char recType, String tag) {
		RecMarcTagRecord marcTag = getRecMarcTagRecord(recType, tag);
		if (marcTag == null) {
			// cannot find the specified tag
			return new char[0];
		}
		else {
			// This returns whatever getSubfields gives. The not-found branch gives a new empty
			// array, so callers can loop without a null check.
			return marcTag.getSubfields();
		}
	}
	
	/**
	 * Get all available MARC tag information records.
	 * @return the MARC tag record list
	 */
	public RecMarcTagRecord[] getAllRecMarcTagRecords() {
		// This returns the field itself, not a copy. Edits by a caller reach every later lookup.
		return recMarcTags;
	}
	
	/**
	 * Get available MARC tag information records for a specific type of librarary material.
	 * @param recType the type of library materials for searching
	 * @return the MARC tag record list 
	 */
	public RecMarcTagRecord[] getRecMarcTagRecords(char recType) {
		RecMarcTagRecord[] records = new RecMarcTagRecord[recMarcTags.length];
		int amount = 0;
		for (int i = 0; i < recMarcTags.length; i++) {
			if (recMarcTags[i].getRecType() == recType) {
				records[amount] = recMarcTags[i];
				amount++;
			}
		}
		// Zero matches return a new empty array without calling fitArraySize. Otherwise the cast
		// needs that call to return a RecMarcTagRecord[] at runtime.
		if (amount == 0) {
			return new RecMarcTagRecord[0];
		}
		return (RecMarcTagRecord[])SearchRecField.fitArraySize(records, amount);
	}
	
	/**
	 * Get available data tags for a specific type of librarary material.
	 * @param recType the type of library materials for searching
	 * @return the list of data tags
	 */
	public RecMarcTagRecord[] getRecMarcTagRecordsForDataTag(char recType) {
		RecMarcTagRecord[] records = new RecMarcTagRecord[recMarcTags.length];
		int amount = 0;
		for (int i = 0; i < recMarcTags.length; i++) {
			// Tags must be decimal digits, or parseInt throws NumberFormatException and ends the
			// call. "245" (245) and "010" (10) pass, but "008" (8) does not.
			if ((recMarcTags[i].getRecType() == recType) &&
				(Integer.parseInt(recMarcTags[i].getTag()) >= 10)) {
				records[amount] = recMarcTags[i];
				amount++;
			}
		}
		if (amount == 0) {
			return new RecMarcTagRecord[0];
		}
		return (RecMarcTagRecord[])SearchRecField.fitArraySize(records, amount);
	}
	
	/**
	 * Get available control tags for a specific type of librarary material.
	 * @param recType the type of library materials for searching
	 * @return the list of control tags
	 */
	public RecMarcTagRecord[] getRecMarcTagRecordsForControlTag(char recType) {
		RecMarcTagRecord[] records = new RecMarcTagRecord[recMarcTags.length];
		int amount = 0;
		for (int i = 0; i < recMarcTags.length; i++) {
			// This keeps tags that parse below 10, such as "001" to "009". A non-numeric tag
			// throws NumberFormatException here too.
			if ((recMarcTags[i].getRecType() == recType) &&
				(Integer.parseInt(recMarcTags[i].getTag()) < 10)) {
				records[amount] = recMarcTags[i];
				amount++;
			}
		}
		if (amount == 0) {
			return new RecMarcTagRecord[0];
		}
		return (RecMarcTagRecord[])SearchRecField.fitArraySize(records, amount);
	}
}
