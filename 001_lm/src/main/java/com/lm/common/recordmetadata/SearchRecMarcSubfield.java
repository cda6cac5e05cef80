package com.lm.common.recordmetadata;

/**
 * Search for MARC subfield information.
 *
 */
public class SearchRecMarcSubfield {
	
	/**
	 * There is one shared instance, created on the first getInstance call. Every caller sees the
	 * same arrays until refreshData reassigns them.
	 */
	private static SearchRecMarcSubfield instance = null;
	
	/**
	 * Both arrays come from MetadataData and are scanned linearly on each lookup. No index is
	 * kept, so every call costs one full pass.
	 */
	private RecMarcSubfieldRecord[] recMSfields;
	private RecCtlMarcCodeRecord[] ctlMCodes;
	
	/**
	 * Create the subfield search object.
	 */
	private SearchRecMarcSubfield() {
		// Get static information
		refreshData();
	}
	
	/**
	 * Get instance of subfield search object.
	 * @return the search object
	 */
	public static SearchRecMarcSubfield getInstance() {
		// The first call creates the object, and its constructor runs refreshData. Later calls
		// reuse the same data.
		if (instance == null) {
			instance = new SearchRecMarcSubfield();
		}
		return instance;
	}
	
	/**
	 * Refresh subfield and control code information
	 */
	protected void refreshData() {
		// Both references are reassigned together. A caller still holding an array returned
		// earlier keeps that array.
		MetadataData data = MetadataData.getInstance();
		recMSfields = data.getRecMarcSubfieldRecords();
		ctlMCodes = data.getRecCtlMarcCodeRecords();
	}
	
	/**
	 * Get the subfield information record.
	 * @param recMarcId the unique key for the record
	 * @return the subfield record
	 */
	public RecMarcSubfieldRecord getRecMarcSubfieldRecord(int recMarcId) {
		// The first record whose id matches is returned, so later records with the same id are
		// never reached. Null means no match, and the getters below turn that into ' ', "" or -1.
		for (int i = 0; i < recMSfields.length; i++) {
			if (recMSfields[i].getRecMarcId() == recMarcId) {
				return recMSfields[i];
			}
		}
		return null;
	}
	
	/**
	 * Get the subfield information record.
	 * @param recType the type of library materials of the record
	 * @param tag the tag number like "100", "650", etc
	 * @param subfield the subfield designator like 'a', 'x', etc
	 * @return the subfield record
	 */
	public RecMarcSubfieldRecord getRecMarcSubfieldRecord(char recType, String tag, char subfield) {
		// The tag is compared as an exact string: "100" matches, but "0100" or " 100" does not.
		for (int i = 0; i < recMSfields.length; i++) {
			if ((recMSfields[i].getRecType() == recType) &&
				(recMSfields[i].getTag().equals(tag)) &&
				(recMSfields[i].getSubfield() == subfield)) {
				return recMSfields[i];
			}
		}
		return null;
	}
	
	/**
	 * Get the subfield information record.
	 * @param recType the type of library materials of the record
	 * @param tag the field tag number like 006, 007, etc
	 * @param typeMat the sub type 'a', 'b', etc for the field like 006, 007, 008, etc
	 * @param position the start position like 0, 1, 2, etc
	 * @return the subfield record
	 */
	public RecMarcSubfieldRecord getRecMarcSubfieldRecord(char recType, String tag, char typeMat, int position) {
		// A record with typeMat 'a' matches whatever typeMat is asked for. The scan stops at the
		// first hit in array order, so an 'a' record stored before the exact-typeMat record for
		// the same position is the one returned. For example, asking for typeMat 'c' at position
		// 18 returns the 'a' record at 18 if that record comes first.
		for (int i = 0; i < recMSfields.length; i++) {
			if ((recMSfields[i].getRecType() == recType) &&
				(recMSfields[i].getTag().equals(tag)) &&
				((recMSfields[i].getTypeMat() == typeMat) || (recMSfields[i].getTypeMat() == 'a')) &&
				(recMSfields[i].getPosition() == position)) {
				return recMSfields[i];
			}
		}
		return null;
	}
	
	/**
	 * Get MARC ID for a specific subfield.
	 * @param recType the type of library materials of the record
	 * @param tag the tag number like "100", "650", etc
	 * @param subfield the subfield designator like 'a', 'x', etc
	 * @return the unique MARC ID for the subfield
	 */
	public int getRecMarcIdFromCandidateKey(char recType, String tag, char subfield) {
		// -1 means not found. A caller that passes it on to getRecCtlMarcCodeList gets only codes
		// stored under id -1.
		RecMarcSubfieldRecord rec = getRecMarcSubfieldRecord(recType, tag, subfield);
		if (rec == null) {
			return -1;
		}
		return rec.getRecMarcId();
	}
	
	/**
	 * Get MARC ID for a specific subfield.
	 * @param recType the type of library materials of the record
	 * @param tag the field tag number like 006, 007, etc
	 * @param typeMat the sub type 'a', 'b', etc for the field like 006, 007, 008, etc
	 * @param position the start position like 0, 1, 2, etc
	 * @return the unique MARC ID for the subfield
	 */
	public int getRecMarcIdFromCandidateKey(char recType, String tag, char typeMat, int position) {
		RecMarcSubfieldRecord rec = getRecMarcSubfieldRecord(recType, tag, typeMat, position);
		if (rec == null) {
			return -1;
		}
		else {
			return rec.getRecMarcId();
		}
	}
	
	/**
	 * Get rec type for a specific subfield.
	 * @param recMarcId the unique MARC ID for the subfield
	 * @return the type of library materials for the subfield
	 */
	public char getRectype(int recMarcId) {
		RecMarcSubfieldRecord rec = getRecMarcSubfieldRecord(recMarcId);
		if (rec == null) {
			return ' ';
		}
		else {
			return rec.getRecType();
		}
	}
	
	/**
	 * Get tag for a specific subfield.
	 * @param recMarcId the unique MARC ID for the subfield
	 * @return the tag number for the subfield
	 */
	public String getTag(int recMarcId) {
		RecMarcSubfieldRecord rec = getRecMarcSubfieldRecord(recMarcId);
		if (rec == null) {
			return "";
		}
		else {
			return rec.getTag();
		}
	}
	
	/**
	 * Get subfield designator for a specific subfield.
	 * @param recMarcId the unique MARC ID for the subfield
	 * @return the subfield designator
	 */
	public char getSubfield(int recMarcId) {
		RecMarcSubfieldRecord rec = getRecMarcSubfieldRecord(recMarcId);
		if (rec == null) {
			return ' ';
		}
		else {
			return rec.getSubfield();
		}
	}
	
	/**
	 * Get sub type for a specific subfield.
	 * @param recMarcId the unique MARC ID for the subfield
	 * @return the sub type of the field
	 */
	public char getTypeMat(int recMarcId) {
		RecMarcSubfieldRecord rec = getRecMarcSubfieldRecord(recMarcId);
		if (rec == null) {
			return ' ';
		}
		else {
			return rec.getTypeMat();
		}
	}
	
	/**
	 * Get start position for a specific subfield.
	 * @param recMarcId the unique MARC ID for the subfield
	 * @return the start position
	 */
	public int getPosition(int recMarcId) {
		// -1 means not found. It cannot be confused with a start position like 0, 1, 2.
		RecMarcSubfieldRecord rec = getRecMarcSubfieldRecord(recMarcId);
		if (rec == null) {
			return -1;
		}
		else {
			return rec.getPosition();
		}
	}
	
	/**
	 * Get list of start positions for a specific range.
	 * @param recType the type of library materials
	 * @param tag the field number
	 * @param typeMat the sub type of the field
	 * @return the list of available start positions in the range
	 */
	public int[] getStartPositionList(char recType, String tag, char typeMat) {
		// The buffer is sized to the full array, so amount can never outrun it. The loop below
		// copies only the first amount entries.
		int[] tempResults = new int[recMSfields.length];
		int amount = 0;
		
		// Positions come out in array order and are not sorted. Because of the 'a' match, a
		// position can appear twice: once from the requested typeMat and once from an 'a' record.
		for (int i = 0; i < recMSfields.length; i++) {
			if ((recMSfields[i].getRecType() == recType) &&
				(recMSfields[i].getTag().equals(tag)) &&
				((recMSfields[i].getTypeMat() == typeMat) || (recMSfields[i].getTypeMat() == 'a'))) {
				tempResults[amount] = recMSfields[i].getPosition();
				amount++;
			}
		}
		
		int[] results = new int[amount];
		for (int i = 0; i < results.length; i++) {
			results[i] = tempResults[i];
		}
		
		return results;
	}
	
	/**
	 * Get length for a specific subfield.
	 * @param recMarcId the unique MARC ID for the subfield
	 * @return the data length of the subfield
	 */
	public int getLength(int recMarcId) {
		RecMarcSubfieldRecord rec = getRecMarcSubfieldRecord(recMarcId);
		if (rec == null) {
			return -1;
		}
		else {
			return rec.getLength();
		}
	}
	
	/**
	 * Get length for a specific subfield.
	 * @param recType the type of library materials of the record
	 * @param tag the field tag number like 006, 007, etc
	 * @param typeMat the sub type 'a', 'b', etc for the field like 006, 007, 008, etc
	 * @param position the start position like 0, 1, 2, etc
	 * @return the data length of the subfield
	 */
	public int getLength(char recType, String tag, char typeMat, int position) {
		RecMarcSubfieldRecord rec = getRecMarcSubfieldRecord(recType, tag, typeMat, position);
		if (rec == null) {
			return -1;
		}
		else {
			return rec.getLength();
		}
	}
	
	/**
	 * Get English description for a specific subfield.
	 * @param recMarcId the unique MARC ID for the subfield
	 * @return the English description of the subfield
	 */
	public String getEngDesc(int recMarcId) {
		RecMarcSubfieldRecord rec = getRecMarcSubfieldRecord(recMarcId);
		if (rec == null) {
			return "";
		}
		else {
			return rec.getEngDesc();
		}
	}
	
	/**
	 * Get English description for a specific subfield.
	 * @param recType the type of library materials of the record
	 * @param tag the field tag number like 006, 007, etc
	 * @param typeMat the sub type 'a', 'b', etc for the field like 006, 007, 008, etc
	 * @param position the start position like 0, 1, 2, etc
	 * @return the English description of the subfield
	 */
	public String getEngDesc(char recType, String tag, char typeMat, int position) {
		RecMarcSubfieldRecord rec = getRecMarcSubfieldRecord(recType, tag, typeMat, position);
		if (rec == null) {
			return "";
		}
		else {
			return rec.getEngDesc();
		}
	}
	
	/**
	 * Get English description for a specific subfield.
	 * @param recType the type of library materials of the record
	 * @param tag the tag number like "100", "650", etc
	 * @param subfield the subfield designator like 'a', 'x', etc
	 * @return the English description of the subfield
	 */
	public String getEngDesc(char recType, String tag, char subfield) {
		RecMarcSubfieldRecord rec = getRecMarcSubfieldRecord(recType, tag, subfield);
		if (rec == null) {
			return "";
		}
		else {
			return rec.getEngDesc();
		}
	}
	
	/**
	 * Get Thai description for a specific subfield.
	 * @param recMarcId the unique MARC ID for the subfield
	 * @return the Thai description of the subfield
	 */
	public String getThaiDesc(int recMarcId) {
		RecMarcSubfieldRecord rec = getRecMarcSubfieldRecord(recMarcId);
		if (rec == null) {
			return "";
		}
		else {
			return rec.getThaiDesc();
		}
	}
	
	/**
	 * Get Thai description for a specific subfield.
	 * @param recType the type of library materials of the record
	 * @param tag the field tag number like 006, 007, etc
	 * @param typeMat the sub type 'a', 'b', etc for the field like 006, 007, 008, etc
	 * @param position the start position like 0, 1, 2, etc
	 * @return the Thai description of the subfield
	 */
	public String getThaiDesc(char recType, String tag, char typeMat, int position) {
		RecMarcSubfieldRecord rec = getRecMarcSubfieldRecord(recType, tag, typeMat, position);
		if (rec == null) {
			return "";
		}
		else {
			return rec.getThaiDesc();
		}
	}
	
	/**
	 * Get Thai description for a specific subfield.
	 * @param recType the type of library materials of the record
	 * @param tag the tag number like "100", "650", etc
	 * @param subfield the subfield designator like 'a', 'x', etc
	 * @return the Thai description of the subfield
	 */
	public String getThaiDesc(char recType, String tag, char subfield) {
		RecMarcSubfieldRecord rec = getRecMarcSubfieldRecord(recType, tag, subfield);
		if (rec == null) {
			return "";
		}
		else {
			return rec.getThaiDesc();
		}
	}
	
	/**
	 * Get help information for a specific subfield.
	 * @param recMarcId the unique MARC ID for the subfield
	 * @return the help information for the subfield
	 */
	public String getHelp(int recMarcId) {
		RecMarcSubfieldRecord rec = getRecMarcSubfieldRecord(recMarcId);
		if (rec == null) {
			return "";
		}
		else {
			return rec.getHelp();
		}
	}
	
	/**
	 * Get help information for a specific subfield.
	 * @param recType the type of library materials of the record
	 * @param tag the tag number like "100", "650", etc
	 * @param subfield the subfield designator like 'a', 'x', etc
	 * @return the help information for the subfield
	 */
	public String getHelp(char recType, String tag, char subfield) {
		RecMarcSubfieldRecord rec = getRecMarcSubfieldRecord(recType, tag, subfield);
		if (rec == null) {
			return "";
		}
		else {
			return rec.getHelp();
		}
	}
	
	/**
	 * Get help information for a specific subfield.
	 * @param recType the type of library materials of the record
	 * @param tag the field tag number like 006, 007, etc
	 * @param typeMat the sub type 'a', 'b', etc for the field like 006, 007, 008, etc 
	 * @param position the start position like 0, 1, 2, etc
	 * @return the help information for the subfield
	 */
	public String getHelp(char recType, String tag, char typeMat, int position) {
		RecMarcSubfieldRecord rec = getRecMarcSubfieldRecord(recType, tag, typeMat, position);
		if (rec == null) {
			return "";
		}
		else {
			return rec.getHelp();
		}
	}
	
	/**
	 * Get controlled code records for a specific subfield.
	 * @param recMarcId the unique MARC ID for the subfield
	 * @return the list of controlled code information
	 */
	public RecCtlMarcCodeRecord[] getRecCtlMarcCodeList(int recMarcId) {
		int amount = 0;
		// The buffer is as long as all the codes, so it can hold every possible match. When amount
		// is 0, a new empty array is returned and fitArraySize is not called.
		RecCtlMarcCodeRecord[] tempRecords = new RecCtlMarcCodeRecord[ctlMCodes.length];
		for (int i = 0; i < ctlMCodes.length; i++) {
			if (ctlMCodes[i].getRecMarcId() == recMarcId) {
				tempRecords[amount] = ctlMCodes[i];
				amount++;
			}
		}
		if (amount == 0) {
			return new RecCtlMarcCodeRecord[0];
		}
		// The cast needs fitArraySize to return an array whose runtime type is
		// RecCtlMarcCodeRecord[]. A plain Object[] would fail here with ClassCastException.
		return (RecCtlMarcCodeRecord[])SearchRecField.fitArraySize(tempRecords, amount);
	}
	
	/**
	 * Get controlled code records for a specific subfield.
	 * @param recType the type of library materials of the record
	 * @param tag the field tag number like 006, 007, etc
	 * @param typeMat the sub type 'a', 'b', etc for the field like 006, 007, 008, etc
	 * @param position the start position like 0, 1, 2, etc
	 * @return the list of controlled code information
	 */
	public RecCtlMarcCodeRecord[] getRecCtlMarcCodeList(char recType, String tag, char typeMat, int position) {
		// This goes through the typeMat lookup that also accepts 'a'. An unknown key gives -1, so
		// the result is then the codes stored under id -1 rather than an error.
		return getRecCtlMarcCodeList(getRecMarcIdFromCandidateKey(recType, tag, typeMat, position));
	}
	
	/**
	 * Get controlled code record for a specific subfield and code.
	 * @param recMarcId the unique MARC ID for the subfield
	 * @param code the controlled code like eng, tha, etc
	 * @return the controlled code information
	 */
	public RecCtlMarcCodeRecord getRecCtlMarcCodeRecord(int recMarcId, String code) {
		// The code match is exact and case-sensitive, so "ENG" does not find "eng". If a code
		// repeats for one subfield, the first one wins.
		RecCtlMarcCodeRecord[] codeRecords = getRecCtlMarcCodeList(recMarcId);
		for (int i = 0; i < codeRecords.length; i++) {
			if (codeRecords[i].getCode().equals(code)) {
				return codeRecords[i];
			}
		}
		return null;
	}
	
	/**
	 * Get English description for a controlled code for a specific subfield.
	 * @param recMarcId the unique MARC ID for the subfield
	 * @param code the controlled code like, eng, tha, etc
	 * @return the English description for the controlled code
	 */
	public String getRecCtlMarcCodeEngDesc(int recMarcId, String code) {
		RecCtlMarcCodeRecord rec = getRecCtlMarcCodeRecord(recMarcId, code);
		if (rec == null) {
			return "";
		}
		else {
			return rec.getEngDesc();
		}
	}
	
	/**
	 * Get Thai description for a controlled code for a specific subfield.
	 * @param recMarcId the unique MARC ID for the subfield
	 * @param code the controlled code like, eng, tha, etc
	 * @return the Thai description for the controlled code
	 */
	public String getRecCtlMarcCodeThaiDesc(int recMarcId, String code) {
		RecCtlMarcCodeRecord rec = getRecCtlMarcCodeRecord(recMarcId, code);
		if (rec == null) {
			return "";
		}
		else {
			return rec.getThaiDesc();
		}
	}
	
	/**
	 * Get all MARC subfields for all types of materials.
	 * @return the all MARC subfields
	 */
	public RecMarcSubfieldRecord[] getAllRecMarcSubfieldRecords() {
		// This returns the field itself, not a copy. Writing into it changes what every later
		// lookup on this instance sees.
		return recMSfields;
	}
	
	/**
	 * Get MARC subfields for specified type of materials.
	 * @param recType the type of library materials for searching
	 * @return the list of MARC subfields for the specified type of materials
	 */
	public RecMarcSubfieldRecord[] getRecMarcSubfieldRecords(char recType) {
		RecMarcSubfieldRecord[] tempRecords = new RecMarcSubfieldRecord[recMSfields.length];
		int amount = 0;
		for (int i = 0; i < recMSfields.length; i++) {
			if (recMSfields[i].getRecType() == recType) {
				tempRecords[amount] = recMSfields[i];
				amount++;
			}
		}
		if (amount == 0) {
			return new RecMarcSubfieldRecord[0];
		}
		return (RecMarcSubfieldRecord[])SearchRecField.fitArraySize(tempRecords, amount);
	}
	
	/**
	 * Get data tags for a specific type of material.
	 * @param recType the type of library materials for searching
	 * @return the list of MARC subfields for data tags
	 */
	public RecMarcSubfieldRecord[] getRecMarcSubfieldRecordsForDataTag(char recType) {
		RecMarcSubfieldRecord[] tempRecords = new RecMarcSubfieldRecord[recMSfields.length];
		int amount = 0;
		for (int i = 0; i < recMSfields.length; i++) {
			// Tags must parse as decimal integers, or NumberFormatException aborts the whole call.
			// "008" parses to 8 and is skipped here, while "010" parses to 10 and is kept.
			if ((recMSfields[i].getRecType() == recType) &&
				(Integer.parseInt(recMSfields[i].getTag()) >= 10)) {
				tempRecords[amount] = recMSfields[i];
				amount++;
			}
		}
		if (amount == 0) {
			return new RecMarcSubfieldRecord[0];
		}
		return (RecMarcSubfieldRecord[])SearchRecField.fitArraySize(tempRecords, amount);
	}
	
	/**
	 * Get control tags for a specific type of material.
	 * @param recType the type of library materials for searching
	 * @return the list of MARC subfields for control tags
	 */
	public RecMarcSubfieldRecord[] getRecMarcSubfieldRecordsForControlTag(char recType) {
		RecMarcSubfieldRecord[] tempRecords = new RecMarcSubfieldRecord[recMSfields.length];
		int amount = 0;
		for (int i = 0; i < recMSfields.length; i++) {
			// This is the complement of the data-tag filter: "001" to "009" parse below 10 and are
			// kept. A non-numeric tag throws NumberFormatException.
			if ((recMSfields[i].getRecType() == recType) &&
				(Integer.parseInt(recMSfields[i].getTag()) < 10)) {
				tempRecords[amount] = recMSfields[i];
				amount++;
			}
		}
		if (amount == 0) {
			return new RecMarcSubfieldRecord[0];
		}
		return (RecMarcSubfieldRecord[])SearchRecField.fitArraySize(tempRecords, amount);
	}
	
	/**
	 * Get MARC subfields for a tag number of a specific type of material.
	 * @param recType the type of library materials for searching
	 * @param tag the field tag number for searching
	 * @return the list of MARC subfields responding to the searching criteria
	 */
	public RecMarcSubfieldRecord[] getRecMarcSubfieldRecords(char recType, String tag) {
		RecMarcSubfieldRecord[] tempRecords = new RecMarcSubfieldRecord[recMSfields.length];
		int amount = 0;
		for (int i = 0; i < recMSfields.length; i++) {
			if ((recMSfields[i].getRecType() == recType) &&
				(recMSfields[i].getTag().equals(tag))) {
				tempRecords[amount] = recMSfields[i];
				amount++;
			}
		}
		if (amount == 0) {
			return new RecMarcSubfieldRecord[0];
		}
		return (RecMarcSubfieldRecord[])SearchRecField.fitArraySize(tempRecords, amount);
	}
	
	/**
	 * Get MARC subfields including all types of materials of a specific type and tag.
	 * @param recType the type of library materials for searching
	 * @param tag the field tag number for searching
	 * @param typeMat the sub type of library materials for searching
	 * @return the list of MARC subfields responding to the searching criteria
	 */
	public RecMarcSubfieldRecord[] getRecMarcSubfieldRecordsIncludeAllTypes(char recType, String tag, char typeMat) {
		// This uses the same 'a' rule as the position lookup. The result holds the records for the
		// requested typeMat plus every 'a' record for this recType and tag.
		RecMarcSubfieldRecord[] tempRecords = new RecMarcSubfieldRecord[recMSfields.length];
		int amount = 0;
		for (int i = 0; i < recMSfields.length; i++) {
			if ((recMSfields[i].getRecType() == recType) &&
				(recMSfields[i].getTag().equals(tag)) &&
				((recMSfields[i].getTypeMat() == typeMat) || (recMSfields[i].getTypeMat() == 'a'))) {
				tempRecords[amount] = recMSfields[i];
				amount++;
			}
		}
		if (amount == 0) {
			return new RecMarcSubfieldRecord[0];
		}
		return (RecMarcSubfieldRecord[])SearchRecField.fitArraySize(tempRecords, amount);
	}

}
