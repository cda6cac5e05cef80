/*
 * Computes and stores the difference between an old and a new record. compute first writes system
 * values into the new record's fixed field. It then compares the fixed fields and the non-MARC
 * variable fields as "NAME:'value'" strings. For MARC record types it groups the MARC variable
 * fields by tag and pairs old and new fields within each tag, going from exact equality to the
 * same tag and order; fields left without a partner become insertions or deletions. The resulting
 * TagUpdateInfo list is read through the inherited size and currentIndex values, and for type 'b'
 * it is reordered so that deletions, then updates, then insertions come last.
 */
package com.lm.common.record;

import com.lm.common.misc.IteratorLike;
import com.lm.common.recordmanager.LMComparator;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Record;
import org.marc4j.marc.VariableField;

/**
 * Holds the differences between an old and a new record: MARC tag changes, fixed field changes and variable
 * (non-MARC) field changes.
 */
public class DeltaRecord extends IteratorLike {
	private int recordId = 0; // 0: no id, >0 : id of the compared record
	private char recordType = ' ';
	/**
	 * Entries have the form NAME:'value' and are filled by deltaField; getFixedFieldChange parses
	 * them back.
	 */
	private ArrayList<String> fixedFieldDeltaList = null;
	/**
	 * One entry for each paired, inserted or deleted MARC field; entries are added only through
	 * addDatatag.
	 */
	private ArrayList<TagUpdateInfo> dataTagDeltaList = null;
	private ArrayList<String> varFieldDeltaList = null;
	private FixedField oldFix = null, newFix = null;
	private VarNonMARCField oldVar = null, newVar = null;
	private Tag008 oldTag008 = null;
	private Tag008 newTag008 = null;
	/**
	 * The last field tagged 245 in the new record. It is set only for MARC types when a new record
	 * exists.
	 */
	private VariableField new245 = null;
	/**
	 * Every variable field of the new record, taken before matching empties the working copy; it
	 * is an empty list when the new record is null.
	 */
	private ArrayList<VariableField> allNewVariableFields = null;

	public VariableField getNew245() {
		return new245;
	}

	
	/**
	 * A size of 0 and a currentIndex of -1 put the cursor before the first entry; all three lists
	 * start empty.
	 */
	private DeltaRecord() {
		super();
		size = 0;
		currentIndex = -1;
		fixedFieldDeltaList = new ArrayList<String>();
		dataTagDeltaList = new ArrayList<TagUpdateInfo>();
		varFieldDeltaList = new ArrayList<String>();
	}

	private DeltaRecord(char recorcType) {
		this();
		this.recordType = recorcType;
	}

	/**
	 * Only the type is set. The old and new field sets stay null, so deltaField returns false
	 * until setOldField or setNewField is called.
	 */
	public static DeltaRecord createEmptyDelta(char recorcType) {
		return new DeltaRecord(recorcType);
	}

	/**
	 * Computes the delta between the two records.<br>
	 * oldRecord - The old data to be compared to<br>
	 * newRecord - new data
	 */
	public DeltaRecord(LMRecord oldRecord, LMRecord newRecord) {
		// The normalized flag passed here is not read in the body of compute.
		this();

		this.compute(oldRecord, newRecord, true);

	}

	/**
	 * At least one record must be non-null; with both null, oldRecord.getRecordType() throws. The
	 * MARC list is not cleared here, so calling compute again on the same object adds to the
	 * earlier entries unless clearDelta is called first.
	 */
	public void compute(LMRecord oldRecord, LMRecord newRecord, boolean normalized) {

		if (newRecord == null) {
			recordType = oldRecord.getRecordType();
			this.setRecordId(oldRecord.getRecordId());
		} else {
			recordType = newRecord.getRecordType();
			this.setRecordId(newRecord.getRecordId());
		}
		
		// The new record's fixed field is changed before it is captured below, so the stamped
		// REVISION, CREATED and UPDATED values take part in the fixed-field comparison.
		DeltaRecord.changeSystemUpdate(recordType, oldRecord, newRecord);

		// A missing side keeps whatever was set before, which is null on a new object.
		if (oldRecord != null) {
			this.setOldField(oldRecord.getFixedField(), oldRecord.getVarNonMARCField());
		}
		if (newRecord != null) {
			this.setNewField(newRecord.getFixedField(), newRecord.getVarNonMARCField());
		}
		// Fixed fields are compared first, then the non-MARC variable fields, each against the
		// metadata field list for this record type.
		this.deltaField(true);
		this.deltaField(false);

		if (RecordOperator.isMarcRecord(recordType)) {
			// Working records. Fields are removed from them as they are paired, and whatever is
			// left at the end becomes an insertion or a deletion.
			Record newList = MarcFactory.newInstance().newRecord();
			Record oldList = MarcFactory.newInstance().newRecord();
			VariableField vfield;
			if (newRecord != null) {
				this.newTag008 = new Tag008(newRecord.getMarcField().getRecord().getVariableField("008"));
				List tempFields = newRecord.getMarcField().getRecord().getVariableFields();
				for (int i = 0; i < tempFields.size(); i++) {
					vfield = (VariableField) tempFields.get(i);
					newList.addVariableField(vfield);
					if (vfield.getTag().equals("245"))
						this.new245 = vfield;
				}
			}

			if (oldRecord != null) {
				this.oldTag008 = new Tag008(oldRecord.getMarcField().getRecord().getVariableField("008"));
				List tempFields = oldRecord.getMarcField().getRecord().getVariableFields();
				for (int i = 0; i < tempFields.size(); i++) {
					oldList.addVariableField((VariableField) tempFields.get(i));
				}

			}

			// Filled before RecordOperator.removeSameVariableField runs on the working records, so
			// it keeps every field of the new record.
			this.allNewVariableFields = new ArrayList<VariableField>();
			for(int n = 0; n < newList.getVariableFields().size(); n++){
				allNewVariableFields.add(newList.getVariableFields().get(n));
			}
			RecordOperator.removeSameVariableField(oldList, newList);

			// Each pass takes the tag of the first remaining new field and removes every new and
			// old field with that tag, then matches only within that group. The loop ends because
			// each pass removes at least that first field.
			while (newList.getVariableFields().size() > 0) { 

				String focusTag = newList.getVariableFields().get(0).getTag();

				/* Spliting new data by the tag */
				List operatingList = newList.getVariableFields(focusTag);
				for (int i = 0; i < operatingList.size(); i++) {
					newList.removeVariableField((VariableField) operatingList.get(i));
				}
				
				/* Spliting old data by the tag */
				List originalTagList = oldList.getVariableFields(focusTag);
				// A tag that is missing from the old record gives an empty old group, so every new
				// field with that tag becomes an insertion.
				if (oldList.getVariableFields(focusTag) != null) {
					for (int i = 0; i < originalTagList.size(); i++) {
						oldList.removeVariableField((VariableField) originalTagList.get(i));
					}
				} else {
					originalTagList = new ArrayList<Object>();
				}

				/* Calculating change */
				VariableField found = null;
				// Pass 1 pairs each new field with the first old field that LMComparator.equals
				// accepts. The loop runs backwards so that removing the current element never
				// shifts the indices still to be visited.
				for (int i = operatingList.size() - 1; i >= 0; i--) {
					found = null;
					VariableField operatingField = (VariableField) operatingList.get(i);
					for (int j = 0; j < originalTagList.size(); j++) {
						if (LMComparator.equals(operatingField, originalTagList.get(j), RecordOperator.class)) {
							found = (VariableField) originalTagList.get(j);
							break;
						}
					}
					if (found != null) { // tag and subfields and order - no change
						this.addDatatag(TagUpdateInfo.createUpdating(found, operatingField));
						operatingList.remove(operatingField);
						originalTagList.remove(found);
					}
				}

				// Pass 2 repeats the equality test over what pass 1 left, with the old field as
				// the first argument.
				for (int i = originalTagList.size() - 1; i >= 0; i--) {
					found = null;
					VariableField originalField = (VariableField) originalTagList.get(i);
					for (int j = 0; j < operatingList.size(); j++) {
						if (LMComparator.equals(originalField, operatingList.get(j), RecordOperator.class)) { // tag and subfields and order - no change
							found = (VariableField) operatingList.get(j);
							break;
						}
					}
					if (found != null) {
						this.addDatatag(TagUpdateInfo.createUpdating(originalField, found));
						operatingList.remove(found);
						originalTagList.remove(originalField);
					}
				}

				// Pass 3 pairs fields that have the same tag and order but different data. For
				// example, with new fields [A, B'] and old fields [A, C], where B' and C differ
				// only in data, A is paired in pass 1 and B' with C here.
				for (int i = operatingList.size() - 1; i >= 0; i--) { // same tag and order but different subfields
					found = null;
					VariableField operatingField = (VariableField) operatingList.get(i);
					for (int j = 0; j < originalTagList.size(); j++) {
						if (LMComparator.equalsTagAndOrderNotData(operatingField,
								(VariableField) originalTagList.get(j))) {
							found = (VariableField) originalTagList.get(j);
							break;
						}
					}
					if (found != null) {
						this.addDatatag(TagUpdateInfo.createUpdating(found, operatingField));
						operatingList.remove(operatingField);
						originalTagList.remove(found);
					}
				}

				// Pass 4 runs the same tag-and-order test from the old side over what is still
				// unpaired.
				for (int i = originalTagList.size() - 1; i >= 0; i--) { // same tag and order but different subfields
					found = null;
					VariableField originalField = (VariableField) originalTagList.get(i);
					for (int j = 0; j < operatingList.size(); j++) {
						if (LMComparator.equalsTagAndOrderNotData(originalField, (VariableField) operatingList.get(j))) {
							found = (VariableField) operatingList.get(j);
							break;
						}
					}
					if (found != null) {
						this.addDatatag(TagUpdateInfo.createUpdating(originalField, found));
						operatingList.remove(found);
						originalTagList.remove(originalField);
					}
				}

				// New fields that are still unpaired in this tag group become insertions.
				for (int i = operatingList.size() - 1; i >= 0; i--) {
					VariableField operatingField = (VariableField) operatingList.get(i);
					addDatatag(TagUpdateInfo.createInsertion(operatingField));
					operatingList.remove(operatingField);
				}

				// Old fields that are still unpaired in this tag group become deletions.
				for (int i = originalTagList.size() - 1; i >= 0; i--) {
					VariableField operatingField = (VariableField) originalTagList.get(i);
					addDatatag(TagUpdateInfo.createDeletion(operatingField));
					originalTagList.remove(operatingField);
				}
			}
			
			// Old fields whose tag never occurs in the new record were never taken into a group,
			// so each one becomes a deletion here.
			List operatingList = oldList.getVariableFields();
			for (int i = 0; i < operatingList.size(); i++) {
				VariableField oldField = (VariableField) operatingList.get(i);
				this.addDatatag(TagUpdateInfo.createDeletion(oldField));
			}

		}

		// Only type 'b' is reordered; for other types the entries keep the order in which they
		// were found.
		if (this.recordType == 'b') {
			this.sortByTagAndOrderDesc();
			this.sortAction();
		}
	}

	/**
	 * contains relies on TagUpdateInfo.equals to skip duplicates, and size is raised only for an
	 * entry that is actually added, so it matches the list length.
	 */
	private void addDatatag(TagUpdateInfo delta) {
		if (!this.dataTagDeltaList.contains(delta)) {
			this.dataTagDeltaList.add(delta);
			size++;
		}
	}

	/**
	 * Sorts by the natural ordering of TagUpdateInfo, then reverses it to get descending order.
	 */
	private void sortByTagAndOrderDesc() {
		Collections.sort(dataTagDeltaList);
		Collections.reverse(dataTagDeltaList);
	}

	/**
	 * Returns null for any action other than 'd', 'a' or 'c'. sortAction passes only those three.
	 */
	private ArrayList<TagUpdateInfo> getDeltaTagByType(char action) {
		if ((action == 'd') || (action == 'a')
				|| (action == 'c')) {
			ArrayList<TagUpdateInfo> deltaByType = new ArrayList<TagUpdateInfo>();
			TagUpdateInfo delta = null;
			for (Iterator i = this.dataTagDeltaList.iterator(); i.hasNext();) {
				delta = (TagUpdateInfo) i.next();
				if (delta.isAction(action))
					deltaByType.add(delta);
			}
			return deltaByType;
		} else {
			return null;
		}
	}
	
	/**
	 * Sort by Action: deletions first, then updates (sorted), then insertions, each moved to the end of the list in
	 * that order.
	 */
	private void sortAction() {
		ArrayList<TagUpdateInfo> deleteList = getDeltaTagByType('d');
		ArrayList<TagUpdateInfo> updateList = getDeltaTagByType('c');
		ArrayList<TagUpdateInfo> insertList = getDeltaTagByType('a');

		for (int i = 0; i < deleteList.size(); i++) {
			TagUpdateInfo deleteObject = deleteList.get(i);
			dataTagDeltaList.remove(deleteObject);
			dataTagDeltaList.add(deleteObject);
		}
		Collections.sort(updateList);
		for (int i = 0; i < updateList.size(); i++) {
			TagUpdateInfo updateObject = updateList.get(i);
			dataTagDeltaList.remove(updateObject);
			dataTagDeltaList.add(updateObject);
		}
		for (int i = 0; i < insertList.size(); i++) {
			TagUpdateInfo insertObject = insertList.get(i);
			dataTagDeltaList.remove(insertObject);
			dataTagDeltaList.add(insertObject);
		}
	}

	/**
	 * Clears only the MARC list and its cursor. The fixed and variable change lists and the old
	 * and new field sets are kept.
	 */
	public void clearDelta() {
		dataTagDeltaList.clear();
		size = 0;
		currentIndex = -1;
	}

	/**
	 * The record id, type, 008 tags, new245 and allNewVariableFields are not reset.
	 */
	public void clearAll() {
		clearDelta();
		setOldField(null, null);
		setNewField(null, null);
		this.fixedFieldDeltaList.clear();
		this.varFieldDeltaList.clear();
	}
	
	public ArrayList<VariableField> getAllNewVariableField() {
		return this.allNewVariableFields;
	}

	/**
	 * current operate position has to move first
	 */
	public TagUpdateInfo getDeltaTag() {
		return getDeltaTag(this.currentIndex);
	}

	/**
	 * The index is not checked, so calling this at the initial cursor of -1 throws.
	 */
	public TagUpdateInfo getDeltaTag(int index) {
		return this.dataTagDeltaList.get(index);
	}

	/**
	 * Builds a probe TagUpdateInfo from the arguments and returns the first entry that passes.
	 * Action 0 uses the comparison with true, actions 2 and 4 use the one with false, and action 1
	 * requires both. Any other action logs a message and returns null. The method also returns
	 * null when no entry passes.
	 */
	public TagUpdateInfo getDeltaTag(String oTag, char oInd1, char oInd2, String oPos, String oData, String nTag,
			char nInd1, char nInd2, String nPos, String nData, int gCommandAction, boolean matchCase) {
		boolean pass = true;
		TagUpdateInfo comparer = new TagUpdateInfo(oTag, oInd1, oInd2, oPos, oData, nTag, nInd1, nInd2, nPos, nData);
		TagUpdateInfo t = null;
		for (int i = 0; i < this.dataTagDeltaList.size(); i++) {
			pass = true;
			t = this.dataTagDeltaList.get(i);
			if (gCommandAction == 0) {
				pass &= LMComparator.equalTagUpdateInfo(comparer, t, true, false, matchCase);
			} else if (gCommandAction == 2 || gCommandAction == 4) {
				pass &= LMComparator.equalTagUpdateInfo(comparer, t, false, false, matchCase);
			} else if (gCommandAction == 1) {
				pass &= LMComparator.equalTagUpdateInfo(comparer, t, true, false, matchCase);
				pass &= LMComparator.equalTagUpdateInfo(comparer, t, false, false, matchCase);
			} else {
				Logger.getLogger(this.getClass()).debug("Cannot find TagUpdateInfo for unknown action.");
				return null;
			}
			if (pass) {
				return t;
			}
		}
		return null;
	}

	public char getRecordType() {
		return recordType;
	}

	public void setRecordType(char recordType) {
		this.recordType = recordType;
	}

	/**
	 * True only for record types 'a' and 'b'.
	 */
	public boolean useAccessPoint() {
		if (this.recordType == 'a' || this.recordType == 'b') {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		String str = ">Delta Record MARC size " + getSize();
		for (int d = 0; d < this.getSize(); d++) {
			str += ("\n>Delta " + d + "-[" + this.dataTagDeltaList.get(d).toString() + "]");
			ArrayList<IndexUpdatePair> update = this.dataTagDeltaList.get(d).getAccessPointUpdate();
			for (int i = 0; i < update.size(); i++) {
				str += "\n" + update.get(i).toString();
			}
		}
		str += "\n>FixedField-" + this.fixedFieldDeltaList;
		str += "\n>VarField-" + this.varFieldDeltaList;
		str += "\n<-----";
		return str;
	}

	/**
	 * Returns false only when both sides are null, and the list is then left untouched. With both
	 * sides present, the list is cleared and gets NAME:'new' for each metadata field whose value
	 * differs, with a null-safe test; for example, REC_STATUS going from t to n gives
	 * REC_STATUS:'n'. With one side present, the list is not cleared, and every metadata field is
	 * added with that side's value.
	 */
	public boolean deltaField(boolean fixedfield) {

		RecFieldRecord[] fields = null;
		Object oldObj, newObj;

		if (fixedfield) {
			fields = SearchRecField.getInstance().getRecFieldRecordsForFixedField(this.recordType, true);
			oldObj = oldFix;
			newObj = newFix;
		} else {
			fields = SearchRecField.getInstance().getRecFieldRecordsForVariableField(this.recordType, true);
			oldObj = oldVar;
			newObj = newVar;
		}

		if (oldObj != null && newObj != null) { // both are present -> UPDATE
			if (fixedfield) {
				fixedFieldDeltaList.clear();
			} else {
				varFieldDeltaList.clear();
			}
			for (int i = 0; i < fields.length; i++) { // for comparing each field data
				String rfName = fields[i].getRFName();
				if (fixedfield) {
					String newValue = newFix.getValue(rfName);
					String oldValue = oldFix.getValue(rfName);
					// A null new value is joined as the text null.
					if (oldValue == null ? newValue != null : !oldValue.equals(newValue)) {
						fixedFieldDeltaList.add(rfName + ":'" + newValue + "'");
					}
				} else {
					String newValue = newVar.getValue(rfName);
					String oldValue = oldVar.getValue(rfName);
					if (oldValue == null ? newValue != null : !oldValue.equals(newValue)) {
						varFieldDeltaList.add(rfName + ":'" + newValue + "'");
					}
				}
			}
			return true;
		} else if (oldObj == null && newObj == null) {
			return false;
		} else { // old or new is null -> record every field of the present one
			for (int i = 0; i < fields.length; i++) {
				String rfName = fields[i].getRFName();
				if (oldObj != null) {
					if (fixedfield) {
						fixedFieldDeltaList.add(rfName + ":'" + oldFix.getValue(rfName) + "'");
					} else {
						varFieldDeltaList.add(rfName + ":'" + oldVar.getValue(rfName) + "'");
					}
				} else {
					if (fixedfield) {
						fixedFieldDeltaList.add(rfName + ":'" + newFix.getValue(rfName) + "'");
					} else {
						varFieldDeltaList.add(rfName + ":'" + newVar.getValue(rfName) + "'");
					}
				}
			}
			return true;
		}

	}

	public FixedField getNewFix() {
		return newFix;
	}

	public VarNonMARCField getNewVar() {
		return newVar;
	}

	public FixedField getOldFix() {
		return oldFix;
	}

	public VarNonMARCField getOldVar() {
		return oldVar;
	}

	public void setOldField(FixedField oldFix, VarNonMARCField oldVar) {
		this.oldFix = oldFix;
		this.oldVar = oldVar;
	}

	public void setNewField(FixedField newFix, VarNonMARCField newVar) {
		this.newFix = newFix;
		this.newVar = newVar;
	}

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		if (recordId <= 0) {
			this.recordId = 0;
		} else {
			this.recordId = recordId;
		}
	}

	/**
	 * True whenever no old fixed field is set, which includes a delta made by createEmptyDelta.
	 */
	public boolean forInsert() {
		if (oldFix == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * For an insert, REVISION becomes 1 and the timestamps, plus LAST_CIRC for type 'p', are
	 * written as expression text rather than literal values. For an update, REVISION and CREATED
	 * are written as expressions that refer to the column names. When newRecord is null, nothing
	 * is written.
	 */
	protected static void changeSystemUpdate(char recordType, LMRecord oldRecord, LMRecord newRecord) {
		if (oldRecord == null && newRecord != null) { // Insert
			if (recordType == 'p') {
				newRecord.getFixedField().setValue("LAST_CIRC", "CURRENT_TIMESTAMP");
			}
			newRecord.getFixedField().setValue("REVISION", "1");
			newRecord.getFixedField().setValue("CREATED", "CURRENT_TIMESTAMP");
			newRecord.getFixedField().setValue("UPDATED", "CURRENT_TIMESTAMP");
		} else if (oldRecord != null && newRecord != null) { // Update
			// For type 'b', CAT_DATE is set once, when the old record has none and REC_STATUS
			// leaves 't'. Both REC_STATUS values must be non-empty here, or charAt(0) throws.
			if (recordType == 'b' && oldRecord.getFixedField().getValue("CAT_DATE") == null
					&& oldRecord.getFixedField().getValue("REC_STATUS").charAt(0) == 't'
					&& newRecord.getFixedField().getValue("REC_STATUS").charAt(0) != 't') {
				newRecord.getFixedField().setValue("CAT_DATE", "CURRENT_DATE");

			}

			newRecord.getFixedField().setValue("REVISION", "\"REVISION\"+1");
			newRecord.getFixedField().setValue("CREATED", "\"CREATED\"");
			newRecord.getFixedField().setValue("UPDATED", "CURRENT_TIMESTAMP");
		}
	}

	/**
	 * Splits at the first colon only, so a value that contains colons stays whole. Names match
	 * case-insensitively and the first match is returned. The surrounding quotes are removed, so
	 * REC_STATUS:'n' gives n, and a null value that was recorded gives the text null.
	 */
	public String getFixedFieldChange(String rfName) {
		for (int i = 0; i < this.fixedFieldDeltaList.size(); i++) {
			String[] fieldChange = this.fixedFieldDeltaList.get(i).toString().split(":", 2);
			if (fieldChange[0].equalsIgnoreCase(rfName)) {
				if (fieldChange[1].length() > 0 && fieldChange[1].charAt(0) == '\'')
					return fieldChange[1].substring(1, fieldChange[1].length() - 1);
				else
					return fieldChange[1];
			}
		}
		return null;
	}

	/**
	 * Parses varFieldDeltaList the same way getFixedFieldChange parses the fixed list.
	 */
	public String getVarFieldChange(String rfName) {
		for (int i = 0; i < this.varFieldDeltaList.size(); i++) {
			String[] fieldChange = this.varFieldDeltaList.get(i).toString().split(":", 2);
			if (fieldChange[0].equalsIgnoreCase(rfName)) {
				if (fieldChange[1].length() > 0 && fieldChange[1].charAt(0) == '\'')
					return fieldChange[1].substring(1, fieldChange[1].length() - 1);
				else
					return fieldChange[1];
			}
		}
		return null;
	}

	public boolean hasChanged() {
		if (!hasMarcChange() && !hasFixedFieldChange() && !hasVarFieldChange()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Counts only MARC tag entries, through the inherited size.
	 */
	public boolean hasMarcChange() {
		if (this.getSize() > 0)
			return true;
		return false;
	}

	public boolean hasFixedFieldChange() {
		if (this.fixedFieldDeltaList.size() > 0)
			return true;
		return false;
	}

	public boolean hasVarFieldChange() {
		if (this.varFieldDeltaList.size() > 0)
			return true;
		return false;
	}

	/**
	 * Prefers the 008 tag of the new record and falls back to the old one, for example on a
	 * deletion.
	 */
	public Tag008 getTag008() {
		if(newTag008 == null){
			 return oldTag008;
		}
		return newTag008;
	}

	@Override
	public String getRow() {
		return null;
	}

}
