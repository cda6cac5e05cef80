/*
 * Merges two patron records into one. The primary keeps its id and takes the field values staff
 * choose in a swap-list dialog, while counters, totals and dates that are hidden from the dialog
 * are computed from both records by a fixed per-field operation. mergePatronBase loads and checks
 * both records, then gets the merged record from openSwapDialogAndGetMergeOutput and saves it. It
 * then moves the secondary's rows in six tables to the primary, deletes the secondary and writes a
 * merge history entry, committing only at the end.
 */
package com.lm.circulation.patronmanagement;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.config.model.ThemeRecord;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.HeadingChangeOperator;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.misc.dialog.SwapListDialog;
import com.lm.common.misc.model.ISwapListInput;
import com.lm.common.misc.model.PatronRecordSwapInput;
import com.lm.common.misc.model.RecFieldAndValue;
import com.lm.common.record.FixedField;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.record.VarNonMARCField;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.lock.RecordLockOperator;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.management.admin.calendardesigner.OngDateConverter;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Shell;

public class MergePatron {
	
	/**
	 * Operation codes looked up through OPERATION_THOSE_IGNORE_RFNAME and applied by
	 * operationToGetValue. They are stored there as char, so each must fit in char range, and the
	 * switch cases need them to stay compile-time constants.
	 */
	private static final int SUM_INT				= 1;
	private static final int SUM_DOUBLE				= 2;
	private static final int NOTHING				= 0;
	private static final int TODAY					= 3;
	private static final int INCREMENT				= 4;
	private static final int PICK_GREATER_TIME		= 5;
	private static final int PICK_GREATER_DATE		= 6;
	private static final int PICK_GREATER_INT		= 7;
	
	/**
	 * Fields kept out of the dialog's lists, because their merged value is computed rather than
	 * picked. Index i here pairs with index i of OPERATION_THOSE_IGNORE_RFNAME, so adding,
	 * removing or reordering a name needs the same change there.
	 */
	private static final String[] IGNORE_RFNAME_FROM_SELECT = { "CREATED", "UPDATED", "REVISION", "LAST_CIRC", "CLM_RTN", "CUR_CHKOUT", "CUR_RESERVE", "EXP_DATE", "HIGH_ODUE",
		"ILL_REQ", "OWED", "DEBIT", "PHOTO_USE", "TOT_PAYMENT", "TOT_CHKOUT", "TOT_RENEW", "BARCODE",
		"PASSWORD"};

	/**
	 * One operation per name in IGNORE_RFNAME_FROM_SELECT, in the same order. For example, OWED at
	 * index 10 maps to SUM_DOUBLE, so the merged patron owes the sum of both amounts.
	 */
	private static final char[] OPERATION_THOSE_IGNORE_RFNAME = {NOTHING,				// "CREATED"
																TODAY,					// "UPDATED"
																INCREMENT,				// "REVISION"
																PICK_GREATER_TIME,		// "LAST_CIRC"
																SUM_INT,				// "CLM_RTN"
																SUM_INT,				// "CUR_CHKOUT"
																SUM_INT,				// "CUR_RESERVE"
																PICK_GREATER_DATE,		// "EXP_DATE"
																PICK_GREATER_INT,		// "HIGH_ODUE"
																SUM_INT,				// "ILL_REQ"
																SUM_DOUBLE,				// "OWED"
																SUM_DOUBLE,				// "DEBIT"
																SUM_INT,				// "PHOTO_USE"
																SUM_DOUBLE,				// "TOT_PAYMENT"
																SUM_INT,				// "TOT_CHKOUT"
																SUM_INT,				// "TOT_RENEW"
																NOTHING,				// "BARCODE"
																NOTHING					// "PASSWORD"
																};
	
	/**
	 * Returns the position of rfName in IGNORE_RFNAME_FROM_SELECT, or -1 when it is absent, and
	 * callers use that position directly in OPERATION_THOSE_IGNORE_RFNAME. rfName must not be
	 * null, since equals is called on it.
	 */
	private static int inIgnoreList(String rfName) {
		for (int i=0; i<IGNORE_RFNAME_FROM_SELECT.length; i++) {
			if (rfName.equals(IGNORE_RFNAME_FROM_SELECT[i]))
				return i;
		}
		return -1;
	}
	
	/**
	 * Combines the primary and secondary values of one field. Under SUM_INT, "2" and "3" give "5",
	 * and under SUM_DOUBLE, "1.5" and "2" give "3.5". A value that does not parse throws
	 * NumberFormatException, which reaches the catch in mergePatronBase and ends the merge with a
	 * rollback and -1.
	 */
	private static String operationToGetValue(String priValue, String secValue, char operation) {
		switch (operation) {
		case NOTHING:
			return priValue;
		case SUM_INT:
			return Integer.toString(Integer.parseInt(priValue) + Integer.parseInt(secValue));
		case SUM_DOUBLE:
			return Double.toString(Double.parseDouble(priValue) + Double.parseDouble(secValue));
		// Ignores both inputs and returns the current time in java.sql.Timestamp text form.
		case TODAY:
			long now = System.currentTimeMillis();
			return new Timestamp(now).toString();
		// Uses only the primary value, so a REVISION of 4 becomes 5 whatever the secondary holds.
		case INCREMENT:
			return Integer.toString(Integer.parseInt(priValue) + 1);
		// after is strict, so when both values are equal the secondary's is returned; the date and
		// integer picks below behave the same way.
		case PICK_GREATER_TIME:
			if (OngDateConverter.sqlTimestampToTimestampObject(priValue).after(
					OngDateConverter.sqlTimestampToTimestampObject(secValue))) return priValue;
			else return secValue;
		case PICK_GREATER_DATE:
			if (OngDateConverter.sqlDateToDateObject(priValue).after(
					OngDateConverter.sqlDateToDateObject(secValue))) return priValue;
			else return secValue;
		case PICK_GREATER_INT:
			if (Integer.parseInt(priValue)>Integer.parseInt(secValue)) return priValue;
			else return secValue;
		default:
			return priValue;
		}
	}
	
	/**
	 * Returns null when either record is missing, either is not a patron record, or the dialog is
	 * not confirmed. Otherwise it builds a new patron record carrying the primary's id. Both
	 * records are flattened into display lists (fixed fields first, then variable fields), and
	 * each defined field of the result is then filled from the dialog's left list or from the
	 * fallback rules.
	 */
	private static LMRecord openSwapDialogAndGetMergeOutput(Shell parent, LMRecord recordPrimary, LMRecord recordSecondary) {
		if (recordPrimary==null || recordSecondary==null) return null;
		if (recordPrimary.getRecordType()!='p' || recordSecondary.getRecordType()!='p') return null;
		List priRFList = new ArrayList(0);		// List<RecFieldAndValue>
		List secRFList = new ArrayList(0);		// List<RecFieldAndValue>
		
		FixedField tempFF = recordPrimary.getFixedField();
		VarNonMARCField tempVF = recordPrimary.getVarNonMARCField();
		String[] nameArray = tempFF.getAllFixedFieldName();
		String[] valueArray = tempFF.getAllValue();
		priRFList.addAll(sortByFieldIdAndGetShowList(nameArray, valueArray));
		nameArray = tempVF.getAllVarNonMARCFieldName();
		valueArray = tempVF.getAllValue();
		priRFList.addAll(sortByFieldIdAndGetShowList(nameArray, valueArray));
		
		tempFF = recordSecondary.getFixedField();
		tempVF = recordSecondary.getVarNonMARCField();
		nameArray = tempFF.getAllFixedFieldName();
		valueArray = tempFF.getAllValue();
		secRFList.addAll(sortByFieldIdAndGetShowList(nameArray, valueArray));
		nameArray = tempVF.getAllVarNonMARCFieldName();
		valueArray = tempVF.getAllValue();
		secRFList.addAll(sortByFieldIdAndGetShowList(nameArray, valueArray));
		
		ISwapListInput dfInput = new PatronRecordSwapInput(priRFList, secRFList);
		dfInput.resetList();
		SwapListDialog dialog = new SwapListDialog(parent, dfInput);
		
		ResourceBundle messages = ResourceBundle.getBundle("com.lm.circulation.patronmanagement.message.patronmanagement_lang", Config.getLocale());
		dialog.setText(messages.getString("MergePatron.swapDialogTitle"));
		dialog.setHelpOfUsage(messages.getString("MergePatron.helpMessage"));
		ThemeRecord theme = Config.getTheme();
		dialog.setFont(theme.getFontFixed());
		dialog.setColorBackground(theme.getBgRowSelectable(), theme.getBgRowNonSelectable());
		boolean statusDialog = dialog.open(600, 400);
		if (statusDialog==false) {
			return null;
		} else {
			// Holds the RecFieldAndValue entries that make up the merged record. Each field
			// definition is matched by name against this list, and the first match wins.
			List leftVariable = dfInput.getLeftList();
			LMRecord output = LMRecordFactory.createLMRecord('p');
			FixedField ff = new FixedField('p');
			SearchRecField srf = SearchRecField.getInstance();
			// The loop walks the field definitions for patron fixed fields, not the entries of
			// either record, so every defined field gets a value in the output.
			RecFieldRecord[] rfRecords = srf.getRecFieldRecordsForFixedField('p');
			for (int i=0; i<rfRecords.length; i++) {
				boolean found = false;
				for (int j=0; j<leftVariable.size(); j++) {
					if (((RecFieldAndValue)leftVariable.get(j)).getRfName().equals(rfRecords[i].getRFName())) {
						ff.setValue(rfRecords[i].getRFName(), ((RecFieldAndValue)leftVariable.get(j)).getValue());
						found = true;
						break;
					}					
				}
				// Not taken from the dialog. Ignore-list fields, which the display lists never
				// contain, are computed from both records by their operation. Any other field
				// keeps the primary's value, with null stored as an empty string.
				if (found == false) {
					int searchIndex = inIgnoreList(rfRecords[i].getRFName());
					if (searchIndex > -1) {
						ff.setValue(rfRecords[i].getRFName(),
								operationToGetValue(recordPrimary.getFixedField().getValue(rfRecords[i].getRFName()),
										recordSecondary.getFixedField().getValue(rfRecords[i].getRFName()),
										OPERATION_THOSE_IGNORE_RFNAME[searchIndex]));
					} else {
						String putValue = recordPrimary.getFixedField().getValue(rfRecords[i].getRFName());
						if (putValue==null) putValue=""; 
						ff.setValue(rfRecords[i].getRFName(), putValue);
					}
				}
			}
			output.setFixedField(ff);
			VarNonMARCField vf = new VarNonMARCField('p');
			// Variable fields follow the same three-way rule as the fixed fields above.
			rfRecords = srf.getRecFieldRecordsForVariableField('p');
			for (int i=0; i<rfRecords.length; i++) {
				boolean found = false;
				for (int j=0; j<leftVariable.size(); j++) {
					if (((RecFieldAndValue)leftVariable.get(j)).getRfName().equals(rfRecords[i].getRFName())) {
						vf.setValue(rfRecords[i].getRFName(), ((RecFieldAndValue)leftVariable.get(j)).getValue());
						found = true;
						break;
					}					
				}
				if (found == false){
					int searchIndex = inIgnoreList(rfRecords[i].getRFName());
					if (searchIndex > -1) {
						vf.setValue(rfRecords[i].getRFName(),
								operationToGetValue(recordPrimary.getVarNonMARCField().getValue(rfRecords[i].getRFName()),
										recordSecondary.getVarNonMARCField().getValue(rfRecords[i].getRFName()),
										OPERATION_THOSE_IGNORE_RFNAME[searchIndex]));
					} else {
						String putValue = recordPrimary.getVarNonMARCField().getValue(rfRecords[i].getRFName());
						if (putValue==null) putValue=""; 
						vf.setValue(rfRecords[i].getRFName(), putValue);
					}
				}
			}
			output.setVarNonMARCField(vf);
			// The output carries the primary id, so saving it overwrites the primary patron.
			output.setRecordId(recordPrimary.getRecordId());
			return output;			
		}			
	}
	
	/**
	 * Reorders nameArray and valueArray in place so that names found in the patron field
	 * definitions come first, in definition order. With definitions [A, B, C] and names [C, X, A]:
	 * A is found at 2 and swapped to 0, giving [A, X, C]; B is absent; C is found at 2 and swapped
	 * to 1, giving [A, C, X]. Arrays of unequal length give an empty list.
	 */
	private static List sortByFieldIdAndGetShowList(String[] nameArray, String[] valueArray) {
		List outputList = new ArrayList(0);
		if (nameArray.length!=valueArray.length) return outputList;
		RecFieldRecord[] rfRecords = SearchRecField.getInstance().getRecFieldRecords('p');
		int currentIndex = 0;
		for (int i=0; i<rfRecords.length; i++) {
			for (int j=0; j<nameArray.length; j++) {
				if (rfRecords[i].getRFName().equals(nameArray[j])) {
					String tempName = nameArray[currentIndex];
					String tempValue = valueArray[currentIndex];
					nameArray[currentIndex] = nameArray[j];
					valueArray[currentIndex] = valueArray[j];
					nameArray[j] = tempName;
					valueArray[j] = tempValue;
					currentIndex++;
					break;
				}
			}
		}
		// Leaves out blank values and ignore-list names, so the dialog offers only non-empty
		// fields that staff may choose.
		for (int i=0; i<nameArray.length; i++) {
			if (valueArray[i].trim().equals("") || inIgnoreList(nameArray[i]) != -1)
				continue;
			RecFieldAndValue rfv = new RecFieldAndValue(nameArray[i], valueArray[i]);
			outputList.add(rfv);
		}
		return outputList;
	}	

	/**
	 * Returns 1 when the merge is committed and -1 otherwise, including when the dialog is
	 * cancelled. All checks run before any write: the ids differ, both records load, neither has
	 * REC_STATE d in any case, and neither is locked. A failed check throws, and the catch turns
	 * it into a rollback and -1.
	 */
	public static int mergePatronBase(Shell callerShell, int ptnIDPrimary, int ptnIDSecondary) {
		try {
			if (ptnIDPrimary == ptnIDSecondary) throw new Exception("[MERGE ERROR]>duplicate patron id");
			LMRecord ptnPrimary = LMRecordFactory.createLMRecord('p');
			ptnPrimary.setRecordId(ptnIDPrimary);
			if (RecordOperator.loadRecord(ptnPrimary) == -1) throw new Exception("[MERGE ERROR]>load primary patron");
			LMRecord ptnSecondary = LMRecordFactory.createLMRecord('p');
			ptnSecondary.setRecordId(ptnIDSecondary);
			if (RecordOperator.loadRecord(ptnSecondary) == -1) throw new Exception("[MERGE ERROR]>load secondaty");
			if (ptnPrimary.getFixedField().getValue("REC_STATE").equalsIgnoreCase("d"))
				throw new Exception("[MERGE ERROR]>ptnPrimary was deleted");
			if (ptnSecondary.getFixedField().getValue("REC_STATE").equalsIgnoreCase("d"))
				throw new Exception("[MERGE ERROR]>ptnSecondary was deleted");
			if (RecordLockOperator.isRecordLock(ptnPrimary.getRecordId(), 'p'))
				throw new Exception("patron primary " + ptnPrimary.getRecordId() + " is locked by user id = " + RecordLockOperator.getStaffLockRecord(ptnPrimary.getRecordId(), 'p'));
			if (RecordLockOperator.isRecordLock(ptnSecondary.getRecordId(), 'p'))
				throw new Exception("patron secondary " + ptnSecondary.getRecordId() + " is locked by user id = " +RecordLockOperator.getStaffLockRecord(ptnSecondary.getRecordId(), 'p'));

			LMRecord ptnPrimaryMerged = openSwapDialogAndGetMergeOutput(callerShell, ptnPrimary, ptnSecondary);
			if (ptnPrimaryMerged == null) return -1;
			
			// The loaded primary is passed with the merged record as the old and new versions of
			// the same patron. On failure, rollback runs here and again in the catch.
			if (RecordOperator.saveRecord(ptnPrimary, ptnPrimaryMerged, false, HeadingChangeOperator.CHANGE_FROM_EDIT).getStatus() == -1) {
				DbConfig.getInstance().rollback();
				throw new Exception("[MERGE ERROR]>update primary patron");
			}
			DbParam db = DbConfig.getInstance();
			// Moves the secondary's items, current, old and archived reservations, and circulation
			// and fine transactions onto the primary. This happens before the secondary record is
			// deleted.
			db.updateRecord("UPDATE " + Config.getSchema() + ".ITEM SET PTNID = " + ptnPrimary.getRecordId() + " WHERE PTNID = " + ptnSecondary.getRecordId());
			db.updateRecord("UPDATE " + Config.getSchema() + ".RESERVEQ SET PTNID =" + ptnPrimary.getRecordId() +" WHERE PTNID = " + ptnSecondary.getRecordId());
			db.updateRecord("UPDATE " + Config.getSchema() + ".OLDRESERVEQ SET PTNID =" + ptnPrimary.getRecordId() +" WHERE PTNID = " + ptnSecondary.getRecordId());
			db.updateRecord("UPDATE " + Config.getSchema() + ".ARCRESERVEQ SET PTNID =" + ptnPrimary.getRecordId() +" WHERE PTNID = " + ptnSecondary.getRecordId());
			db.updateRecord("UPDATE " + Config.getSchema() + ".CIRCTRAN SET PTNID =" + ptnPrimary.getRecordId() +" WHERE PTNID = " + ptnSecondary.getRecordId());
			db.updateRecord("UPDATE " + Config.getSchema() + ".FINETRAN SET PTNID =" + ptnPrimary.getRecordId() +" WHERE PTNID = " + ptnSecondary.getRecordId());
			if (RecordOperator.deleteRecord(ptnSecondary.getRecordId(), 'p', false).getStatus() == -1) {
				DbConfig.getInstance().rollback();
				throw new Exception("[MERGE ERROR]>delete secondary patron");
			}
			HistoryOperator history = new HistoryOperator(); 
			// Logs action 'm' against the secondary id with the primary id as the related record;
			// a negative result aborts the merge.
			if (history.insertRevisionHistory('p', ptnSecondary.getRecordId(), LmSession.getCurrentStaff().getStaffId(), 'm', ptnPrimary.getRecordId(), false) < 0) {
				throw new Exception("[MERGE ERROR]>insert history patron secondary");
			}
			// Reached only after every step above succeeded. Any exception thrown earlier is
			// rolled back in the catch.
			db.commit();
		} catch (Exception e) {
			e.printStackTrace();
			DbConfig.getInstance().rollback();
			return -1;
		}
		return 1;
	}
}
