/*
 * Provides static equality and ordering checks for the library's record structures: fixed fields,
 * non-MARC variable fields, and marc4j records, fields and subfields. The generic equals picks a
 * specific check from a Class argument. Record-level checks walk from the record to its variable
 * fields and then to their subfields, comparing by list position. Data-field checks can also
 * compare a tag order that RecordOperator derives from the field id. compare gives an ordering,
 * and equalsTagAndOrderNotData detects a field that keeps its slot but has changed content. The
 * class holds no state.
 */
package com.lm.common.recordmanager;

import com.lm.common.record.FixedField;
import com.lm.common.record.LMRecord;
import com.lm.common.record.TagUpdateInfo;
import com.lm.common.record.VarNonMARCField;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.marc4j.marc.ControlField;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Record;
import org.marc4j.marc.Subfield;
import org.marc4j.marc.VariableField;
import org.marc4j.marc.impl.ControlFieldImpl;
import org.marc4j.marc.impl.DataFieldImpl;

public class LMComparator {

	/**
	 * The private constructor means the class is only used through its static methods.
	 */
	private LMComparator() {
	}

	/**
	 * Returns false when either side is null, even when both are null. Record types must match
	 * before names and values are compared by name through equalsNonMarc4j.
	 */
	protected static boolean equalsFixedField(FixedField record1,
			FixedField record2) {
		if (record1 == null || record2 == null) {
			return false;
		} else if (record1.getRecordType() != record2.getRecordType()) {
			return false;
		}

		return equalsNonMarc4j(record1.getAllFixedFieldName(),
				record1.getAllValue(), record2.getAllFixedFieldName(),
				record2.getAllValue());
	}

	protected static boolean equalsVariableNonmarc(VarNonMARCField record1,
			VarNonMARCField record2) {
		if (record1 == null || record2 == null) {
			return false;
		} else if (record1.getRecordType() != record2.getRecordType()) {
			return false;
		}

		return equalsNonMarc4j(record1.getAllVarNonMARCFieldName(),
				record1.getAllValue(), record2.getAllVarNonMARCFieldName(),
				record2.getAllValue());
	}

	/**
	 * Compares two name/value tables by name rather than position. Each key1 name is looked up in
	 * key2, and the two values are compared after trimming and removing every '#'. Example: keys
	 * {"a","b"} with values {"x#"," y"} equal keys {"b","a"} with values {"y","x"}.
	 */
	protected static boolean equalsNonMarc4j(String[] key1, String[] value1,
			String[] key2, String[] value2) {

		if (key1 == null || key2 == null || value1 == null || value2 == null) {
			return false;
		} else if (key1.length != key2.length || value1.length != value2.length
				|| key1.length != value1.length) {
			return false;
		}

		// indexOf returns the first match, so a name repeated in key2 always resolves to its first
		// occurrence.
		List lKey2 = Arrays.asList(key2);
		for (int i = 0; i < key1.length; i++) {
			int indexKey2 = lKey2.indexOf(key1[i]);
			if (indexKey2 < 0) {
				return false;
			}
			if (!value1[i].trim().replaceAll("#", "").equals(
					value2[indexKey2].trim().replaceAll("#", ""))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Requires the same concrete record class and the same field count. Fields are then compared
	 * pairwise by position with the strict equalsVariableField, so a reordered field list counts
	 * as different.
	 */
	protected static boolean equalsMarc(Record record1, Record record2) {

		if (!record1.getClass().equals(record2.getClass())) {
			return false;
		}

		List varfield1 = record1.getVariableFields();
		List varfield2 = record2.getVariableFields();

		if (varfield1.size() != varfield2.size()) {
			return false;
		}

		for (int i = 0; i < varfield1.size(); i++) {
			if (!equalsVariableField((VariableField) varfield1.get(i),
					(VariableField) varfield2.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Subfields are equal only when both the code and the data string match exactly.
	 */
	protected static boolean equalsSubfield(Subfield subfield1,
			Subfield subfield2) {

		if (compare(subfield1, subfield2) == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Orders by subfield code first and then by data. Example: code 'a' sorts before 'b' whatever
	 * the data; with equal codes, "abc" sorts before "abd".
	 */
	public static int compare(Subfield subfield1, Subfield subfield2) {
		if (subfield1.getCode() > subfield2.getCode()) {
			return 1;
		} else if (subfield1.getCode() < subfield2.getCode()) {
			return -1;
		}
		return subfield1.getData().compareTo(subfield2.getData());
	}

	/**
	 * Checks content only: tag and tag order are ignored. The branch depends on varfield1's class
	 * alone, and varfield2 is cast to that same type. Control fields compare their data. Data
	 * fields compare subfields by position, then both indicators. Any other class gives false.
	 */
	protected static boolean equalsData(VariableField varfield1,
			VariableField varfield2) {
		if (varfield1.getClass().equals(ControlFieldImpl.class)) {
			ControlField t1 = (ControlField) varfield1;
			ControlField t2 = (ControlField) varfield2;

			return t1.getData().equals(t2.getData());
		} else if (varfield1.getClass().equals(DataFieldImpl.class)) {
			DataField d1 = (DataField) varfield1;
			DataField d2 = (DataField) varfield2;

			List subfieldList1 = d1.getSubfields();
			List subfieldList2 = d2.getSubfields();

			if (subfieldList1 != null && subfieldList2 != null) {
				if (subfieldList1.size() != subfieldList2.size()) {
					return false;
				}
				for (int j = 0; j < subfieldList1.size(); j++) {
					if (!equalsSubfield((Subfield) subfieldList1.get(j),
							(Subfield) subfieldList2.get(j))) {
						return false;
					}
				}
				if (d1.getIndicator1() == d2.getIndicator1()
						&& d1.getIndicator2() == d2.getIndicator2()) {
					return true;
				} else {
					return false;
				}
			} else if (subfieldList1 == null && subfieldList2 == null) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns true when two fields occupy the same slot (same class, tag and tag order) but their
	 * content differs; identical content returns false. Indicators play no part. A null subfield
	 * list on either side gives false.
	 */
	public static boolean equalsTagAndOrderNotData(VariableField varfield1,
			VariableField varfield2) {
		if (!varfield1.getClass().equals(varfield2.getClass())) {
			return false;
		} else if (!varfield1.getTag().equals(varfield2.getTag())) {
			return false;
		} else if (varfield1.getClass().equals(ControlFieldImpl.class)) {
			ControlField t1 = (ControlField) varfield1;
			ControlField t2 = (ControlField) varfield2;

			// Tag orders come from each control field's id. The result is true only when the
			// orders match and the data differs.
			if (RecordOperator.getTagOrder(t1.getId().longValue()) == RecordOperator
					.getTagOrder(t2.getId().longValue()) && !t1.getData().equals(t2.getData())) {
				return true;
			} else {
				return false;
			}
		} else if (varfield1.getClass().equals(DataFieldImpl.class)) {
			DataField d1 = (DataField) varfield1;
			DataField d2 = (DataField) varfield2;
			if (RecordOperator.getTagOrder(d1.getId().longValue()) != RecordOperator
					.getTagOrder(d2.getId().longValue())) {
				return false;
			}
			List subfieldList1 = d1.getSubfields();
			List subfieldList2 = d2.getSubfields();

			if (subfieldList1 == null || subfieldList2 == null) {
				return false;
			} else {
				if (subfieldList1.size() != subfieldList2.size()) {
					// A different subfield count already means the content changed, so no
					// subfield-by-subfield comparison is needed.
					return true;
				}
				for (int j = 0; j < subfieldList1.size(); j++) {
					if (!equalsSubfield((Subfield) subfieldList1.get(j),
							(Subfield) subfieldList2.get(j))) {
						return true;
					}
				}
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * This is the strict form: tag order and both indicators are always checked.
	 */
	protected static boolean equalsVariableField(VariableField varfield1,
			VariableField varfield2) {
		return equalsVariableField(varfield1, varfield2, false, false, false);
	}
	
	/**
	 * ignoreOrder skips the tag-order comparison, and ignoreInd1/ignoreInd2 each skip one
	 * indicator check. Subfields are always compared by position. Unlike equalsData, a null
	 * subfield list on either side gives false.
	 */
	protected static boolean equalsVariableField(VariableField varfield1,
			VariableField varfield2, boolean ignoreOrder, boolean ignoreInd1, boolean ignoreInd2) {

		if (!varfield1.getClass().equals(varfield2.getClass())) {
			return false;
		} else if (!varfield1.getTag().equals(varfield2.getTag())) {
			return false;
		} else if (varfield1.getClass().equals(ControlFieldImpl.class)) {
			ControlField t1 = (ControlField) varfield1;
			ControlField t2 = (ControlField) varfield2;

			if (t1.getTag().equals(t2.getTag())
					&& t1.getData().equals(t2.getData())) {
				return true;
			} else {
				return false;
			}
		} else if (varfield1.getClass().equals(DataFieldImpl.class)) {
			DataField d1 = (DataField) varfield1;
			DataField d2 = (DataField) varfield2;

			List subfieldList1 = d1.getSubfields();
			List subfieldList2 = d2.getSubfields();

			boolean sameOrderField = true;
			if (!ignoreOrder) {
				sameOrderField = RecordOperator.getTagOrder(d1.getId().longValue()) == RecordOperator
						.getTagOrder(d2.getId().longValue());
			}

			if (!sameOrderField) {
				return false;
			} else if (subfieldList1 == null || subfieldList2 == null
					|| subfieldList1.size() != subfieldList2.size()) {
				return false;
			} else {
				for (int j = 0; j < subfieldList1.size(); j++) {
					if (!equalsSubfield((Subfield) subfieldList1.get(j),
							(Subfield) subfieldList2.get(j))) {
						return false;
					}
				}
				// Each indicator defaults to matching and is compared only when its ignore flag is
				// false.
				boolean sameInd1 = true; 
				if (!ignoreInd1) {
					sameInd1 = d1.getIndicator1() == d2.getIndicator1();
				}
				boolean sameInd2 = true;
				if (!ignoreInd2) {
					sameInd2 = d1.getIndicator2() == d2.getIndicator2();
				}
				
				if (sameInd1 && sameInd2) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			return false;
		}

	}
	
	/**
	 * Builds an ordering: control fields sort before data fields, then by tag string. Control
	 * fields are then ordered by data. Data fields are ordered by tag order unless noOrder, then
	 * indicator 1 and indicator 2 unless noInd, and finally by MarcTagDb text.
	 */
	public static int compare(VariableField varfield1, VariableField varfield2, boolean noOrder, boolean noInd) {

		int compare = 0;
		
		// When the classes differ, the result depends only on the left side. For example,
		// DataFieldImpl against ControlFieldImpl returns 1.
		if (!varfield1.getClass().equals(varfield2.getClass())) {
			if (varfield1.getClass().equals(ControlFieldImpl.class)) {
				return -1;
			}
			return 1;
		} else if (!varfield1.getTag().equals(varfield2.getTag())) {
			return varfield1.getTag().compareTo(varfield2.getTag());
		} else if (varfield1.getClass().equals(ControlFieldImpl.class)) {
			ControlField t1 = (ControlField) varfield1;
			ControlField t2 = (ControlField) varfield2;

			compare = t1.getTag().compareTo(t2.getTag());
			if (compare == 0) {
				return t1.getData().compareTo(t2.getData());
			} else {
				return compare;
			}
		} else if (varfield1.getClass().equals(DataFieldImpl.class)) {

			DataField d1 = (DataField) varfield1;
			DataField d2 = (DataField) varfield2;

			boolean sameOrderField = true;
			// Both tag orders are computed even when noOrder is set, because they are only
			// compared when it is not.
			int order1 = RecordOperator.getTagOrder(d1.getId());
			int order2 = RecordOperator.getTagOrder(d2.getId());
			if (!noOrder) {
				sameOrderField = order1 == order2;
			}

			if (!sameOrderField) {
				// Example: order1 2 and order2 1 returns 1, so the field with the higher tag order
				// sorts later.
				if (order1 > order2) {
					return 1;
				}
				return -1;
			} else if (!noInd) {
				if (d1.getIndicator1() > d2.getIndicator1()) {
					return 1;
				} else if (d1.getIndicator1() < d2.getIndicator1()) {
					return -1;
				} else if (d1.getIndicator2() > d2.getIndicator2()) {
					return 1;
				} else if (d1.getIndicator2() < d2.getIndicator2()) {
					return -1;
				} 
			}
			// This is the last tie-breaker: the two getDataWithSubfield strings are compared
			// lexicographically.
			MarcTagDb mdb1 = new MarcTagDb(d1);
			MarcTagDb mdb2 = new MarcTagDb(d2);			
			
			return mdb1.getDataWithSubfield().compareTo(mdb2.getDataWithSubfield());
		} else {
			// Any other field class is logged and returns -2, which a sorting caller reads as
			// "less than".
			Logger.getLogger(LMComparator.class).error(
					"Can compare only ControlFieldImpl and DataFieldImpl.("
							+ varfield2.getClass() + ")");
			return -2;
		}

	}
	
	/**
	 * Same as equalsVariableField with tag order ignored; the two indicator flags are passed
	 * through unchanged.
	 */
	public static boolean equalsVariableFieldNoOrder(VariableField varfield1,
			VariableField varfield2, boolean noIndicator1, boolean noIndicator2) {
		return equalsVariableField(varfield1, varfield2, true, noIndicator1, noIndicator2);
	}	

	/**
	 * Dispatches on an exact match of dataType, not on the objects' runtime classes, and returns
	 * false for unlisted types. Passing RecordOperator.class selects the content-only equalsData.
	 */
	public static boolean equals(Object obj1, Object obj2, Class dataType) {
		if (dataType.equals(LMRecord.class)) {
			LMRecord record1 = (LMRecord) obj1;
			LMRecord record2 = (LMRecord) obj2;
			boolean result = true;

			// Because equalsFixedField rejects null, an LMRecord without a fixed field never
			// equals anything, itself included. The same holds for the non-MARC part.
			if (!equalsFixedField(record1.getFixedField(), record2
					.getFixedField())) {
				return false;
			}
			if (!equalsVariableNonmarc(record1.getVarNonMARCField(), record2
					.getVarNonMARCField())) {
				return false;
			}
			// The MARC parts match when both are absent, or when both are present and equalsMarc
			// accepts their records. One present and one absent gives false.
			result &= ((record1.getMarcField() == null && record2.getMarcField() == null)
					|| (record1.getMarcField() != null && record2.getMarcField() != null
					&& equalsMarc(record1.getMarcField().getRecord(), record2.getMarcField()
					.getRecord())));
			return result;
		} else if (dataType.equals(Record.class)) {
			return equalsMarc((Record) obj1, (Record) obj2);
		} else if (dataType.equals(Subfield.class)) {
			return equalsSubfield((Subfield) obj1, (Subfield) obj2);
		} else if (dataType.equals(VariableField.class)
				|| dataType.equals(DataField.class)
				|| dataType.equals(ControlField.class)) {
			return equalsVariableField((VariableField) obj1,
					(VariableField) obj2);
		} else if (dataType.equals(RecordOperator.class)) {
			return equalsData((VariableField) obj1, (VariableField) obj2);
		} else if (dataType.equals(FixedField.class)) {
			return equalsFixedField((FixedField) obj1, (FixedField) obj2);
		} else if (dataType.equals(VarNonMARCField.class)) {
			return equalsVariableNonmarc((VarNonMARCField) obj1,
					(VarNonMARCField) obj2);
		}
		return false;
	}

	/**
	 * Null-aware equality: two nulls are equal, a single null is not, and otherwise obj1's equals
	 * decides.
	 */
	public static boolean equalsTimestamp(Object obj1, Object obj2) {
		if (obj1 == null && obj2 == null) {
			return true;
		} else if (obj1 == null || obj2 == null) {
			return false;
		}  else if (obj1.equals(obj2)) {
			return true; 
		} else {
			return false;
		}
	}
	
	/**
	 * checkNew selects whether the new or the old side of both objects is compared. The checks
	 * cover tag, both indicators, position and data, and data is case-sensitive only when
	 * isMatchcase is set. The order number is checked only when order is true. Every check is
	 * combined with &=, so each getter runs even after a mismatch.
	 */
	public static boolean equalTagUpdateInfo(TagUpdateInfo obj1, TagUpdateInfo obj2, boolean checkNew, boolean order, boolean isMatchcase){
		boolean result = false;
		if (checkNew){
			result = obj1.getNewTag().equals(obj2.getNewTag());
			result &= obj1.getNewInd1() == obj2.getNewInd1();
			result &= obj1.getNewInd2() == obj2.getNewInd2();
			result &= obj1.getNewPosition().equals(obj2.getNewPosition());
			if (isMatchcase) {
				result &= obj1.getNewData().equals(obj2.getNewData());
			} else {
				// Example: "Smith" and "SMITH" match here but not when isMatchcase is true.
				result &= obj1.getNewData().equalsIgnoreCase(obj2.getNewData());
			}
			
			if (order) {
				result &= obj1.getNewOrder()==obj2.getNewOrder();
			}
		} else {
			
			result = obj1.getOldTag().equals(obj2.getOldTag());
			result &= obj1.getOldInd1() == obj2.getOldInd1();
			result &= obj1.getOldInd2() == obj2.getOldInd2();
			result &= obj1.getOldPosition().equals(obj2.getOldPosition());
			if (isMatchcase) {
				result &= obj1.getOldData().equals(obj2.getOldData());
			} else {
				// The same case rule applies to the old-side data.
				result &= obj1.getOldData().equalsIgnoreCase(obj2.getOldData());
			}
			
			if (order) {
				result &= obj1.getOldOrder()==obj2.getOldOrder();
			}
		}
		return result;
	}
}
