package com.lm.unioncatalogue;

import com.lm.catalogue.import_export.library.Db2Marc;
import com.lm.common.lmoperator.text.Crypto;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.marc4j.MarcStreamWriter;
import org.marc4j.MarcWriter;
import org.marc4j.marc.Record;

public class UCSyncWorkflow {

	/**
	 * Both lookups run once when the class loads. Each match then reads this array instead of
	 * querying again.
	 */
	private static SearchRecField recfield = SearchRecField.getInstance();

	private static RecFieldRecord[] recFieldRecods = recfield
			.getRecFieldRecordsForFixedField('b');

	public static final char SYNC_ACTION_CLEAR = 'c';
	public static final char SYNC_ACTION_UPDATE = 'u';

	private static final char CHECK_RESPONSE_TYPE_LOG_ON = 'o';
	private static final char CHECK_RESPONSE_TYPE_LOG_OFF = 'f';
	private static final char CHECK_RESPONSE_TYPE_SAVE_MARC = 's';
	private static final char CHECK_RESPONSE_TYPE_DEL_MARC = 'd';

	private static final String ENCODE_CHARSET = "UTF8";

	private static String BIBBASE_COLUMN_NAME_REC_STATE = "REC_STATE";
	private static char REC_STATE_SUPPRESS_VALUE = 's';
	private static char REC_STATE_DELETE_VALUE = 'd';

	private UCSyncWorkflow() {
	}

	/**
	 * Loads the bib and picks its first matching rule. When no rule matches, the rule type is set
	 * to 'w' so the bib waits.
	 */
	public static void computeBibForUCSync(int bibId, char ucUpdateHistType) {
		// get LM record from DB
		LMRecord lmRecord = LMRecordFactory
				.createLMRecord('b');
		lmRecord.setRecordId(bibId);
		int status = RecordOperator.loadRecord(lmRecord);
		// check load record from DB by status
		if (status == -1) {
			Logger.getLogger(UCSyncWorkflow.class).error(
					"Can't load LM record. bib id = " + bibId);
			return;
		}

		// find UC rule for this LM record
		UCRuleRecord ucRuleRecord = findUCSyncRule(lmRecord);

		// set uc rule type is WAIT if's can't find uc rule
		if (ucRuleRecord.getUcRuleId() == -1) {
			ucRuleRecord.setUcRuleType('w');
		}

		// syn data to uc
		syncDataToUC(lmRecord, ucRuleRecord, ucUpdateHistType);
	}

	/**
	 * The first rule in list order that matches wins, so the order of the list from the DB decides
	 * precedence. One assignment query runs per rule until a match is found.
	 */
	private static UCRuleRecord findUCSyncRule(LMRecord lmRecord) {
		UCRuleRecord retUcRuleRecord = new UCRuleRecord();

		// get all uc rule from DB
		ArrayList<UCRuleRecord> ucRuleRecordList = UCDbConnector
				.getAvariableUCRuleRecordListFromDB();

		// check all uc rule
		for (int i = 0; i < ucRuleRecordList.size(); i++) {
			// get some uc rule from uc rule record list
			UCRuleRecord ucRuleRecord = ucRuleRecordList.get(i);

			// get uc rule assign record list from DB
			int ucRuleId = ucRuleRecord.getUcRuleId();

			ArrayList<UCRuleAssignRecord> ucRuleAssignRecordList = UCDbConnector
					.getUCRuleAssignRecordListFromDB(ucRuleId);

			// matching uc rule by uc rule assign and LM record
			boolean matchingStatus = matchingUCRule(ucRuleAssignRecordList,
					lmRecord);

			// get uc rule type from uc rule if complete
			if (matchingStatus) {
				retUcRuleRecord = ucRuleRecord;
				break;
			}
		}
		return retUcRuleRecord;

	}

	/**
	 * A rule matches only if, for every distinct field id in its assignments, the record's value
	 * for that field equals one of that field's codes. Fields are ANDed and codes within a field
	 * are ORed. For example, (f1,"a"), (f1,"b"), (f2,"x") matches f1="b", f2="x" but not f1="c".
	 * An empty assignment list never matches.
	 */
	private static boolean matchingUCRule(
			ArrayList<UCRuleAssignRecord> ucRuleAssignRecordList,
			LMRecord lmRecord) {
		// create fixed field id list that matching on UC rule assign and
		// return fixed field id list
		ArrayList<Integer> ucFixFieldIdList = constructFixFieldIdList(ucRuleAssignRecordList);
		if (ucFixFieldIdList.size() == 0) {
			return false;
		}

		// get fixed field id from fixed field id list
		for (int i = 0; i < ucFixFieldIdList.size(); i++) {
			int targetFixFieldId = ucFixFieldIdList.get(i);

			// get uc fixed field code for check matching
			ArrayList<String> ucFixFieldCodeList = constructFixFieldCodeList(
					ucRuleAssignRecordList, targetFixFieldId);
			if (ucFixFieldCodeList.size() == 0) {
				return false;
			}

			// get LM fixed field code from LM record for check matching
			String lmFixFieldCode = getFixFieldCodeFromLMRecord(lmRecord,
					targetFixFieldId);
			// An unknown field id or a missing value makes the whole rule fail.
			if (lmFixFieldCode == null) {
				return false;
			}

			// check matching of LM fixed field from uc fixed field code
			boolean matchingComplete = false;
			// Keeps scanning after a match; the result is the same either way.
			for (int j = 0; j < ucFixFieldCodeList.size(); j++) {
				String ucFixFieldCode = ucFixFieldCodeList.get(j);
				if (lmFixFieldCode.equals(ucFixFieldCode)) {
					matchingComplete = true;
				}
			}

			if (!matchingComplete) {
				return false;
			} else {
				continue;
			}

		}
		return true;
	}

	/**
	 * Distinct field ids, in first-seen order.
	 */
	private static ArrayList<Integer> constructFixFieldIdList(
			ArrayList<UCRuleAssignRecord> ucRuleAssignRecordList) {
		// create fixed field id list that matching on UC rule assign and
		// return fixed field id list
		ArrayList<Integer> fixFieldIdList = new ArrayList<Integer>();
		for (int i = 0; i < ucRuleAssignRecordList.size(); i++) {
			UCRuleAssignRecord ucRuleAssignRecord = ucRuleAssignRecordList
					.get(i);
			int ucFixFieldId = ucRuleAssignRecord.getFieldId();
			boolean sameFixFieldId = false;

			// check same fixed field id list that matching on UC rule assign
			for (int j = 0; j < fixFieldIdList.size(); j++) {
				int fixFieldId = fixFieldIdList.get(j);
				if (ucFixFieldId == fixFieldId) {
					sameFixFieldId = true;
					break;
				}
			}
			// add fixed field id on list for check matching
			if (!sameFixFieldId) {
				fixFieldIdList.add(ucFixFieldId);
			}
		}
		return fixFieldIdList;
	}

	/**
	 * Distinct codes for one field id, in first-seen order.
	 */
	private static ArrayList<String> constructFixFieldCodeList(
			ArrayList<UCRuleAssignRecord> ucRuleAssignRecordList,
			int targetFixFieldId) {

		// create fixed field code list that matching on UC rule assign and
		// return fixed field code list
		ArrayList<String> fixFieldCodeList = new ArrayList<String>();
		for (int i = 0; i < ucRuleAssignRecordList.size(); i++) {
			UCRuleAssignRecord ucRuleAssignRecord = ucRuleAssignRecordList
					.get(i);

			// check same fixed field id before add fixed field code to list
			int ucFixFieldId = ucRuleAssignRecord.getFieldId();
			if (targetFixFieldId == ucFixFieldId) {
				// create fixed field code list with target fixed field id
				String ucFixFieldCode = ucRuleAssignRecord.getCode();
				boolean sameFixFieldCode = false;

				// clear same fixed field code before add to list
				for (int j = 0; j < fixFieldCodeList.size(); j++) {
					String fixFieldCode = fixFieldCodeList.get(j);
					if (fixFieldCode.equals(ucFixFieldCode)) {
						sameFixFieldCode = true;
						break;
					}
				}
				// add non-duplicate uc fixed field code list
				if (!sameFixFieldCode) {
					fixFieldCodeList.add(ucFixFieldCode);
				}
			}
		}
		return fixFieldCodeList;
	}

	/**
	 * Maps the field id to its name through the bib fixed-field definitions, then reads that value
	 * from the record. Returns null for an unknown id.
	 */
	private static String getFixFieldCodeFromLMRecord(LMRecord lmRecord,
			int targetFixFieldId) {
		// get target fixed field name from fixed field records list in BIB base
		String targetFixFieldName = null;
		for (int i = 0; i < recFieldRecods.length; i++) {
			int fielId = recFieldRecods[i].getFieldId();
			if (targetFixFieldId == fielId) {
				targetFixFieldName = recFieldRecods[i].getRFName();
				break;
			}
		}
		if (targetFixFieldName == null) {
			Logger.getLogger(UCSyncWorkflow.class).error(
					"Can't get fix field name from LM record. fix field id = "
							+ targetFixFieldId);
			return null;
		}
		return lmRecord.getFixedField().getValue(targetFixFieldName);
	}

	/**
	 * An unsupported rule type is only logged. The history row is still written, with whatever
	 * status the template holds.
	 */
	private static void syncDataToUC(LMRecord lmRecord,
			UCRuleRecord ucRuleRecord, char ucUpdateHistType) {
		// create uc update history record template
		UCUpdateHistRecord ucUpdateHistRecord = new UCUpdateHistRecord();
		ucUpdateHistRecord.setUcUpdateHistType(ucUpdateHistType);
		ucUpdateHistRecord.setUCUpdateHistRecord(lmRecord, ucRuleRecord);

		// get uc rule type for manage save or delete from uc or both process
		char ucRuleType = ucRuleRecord.getUcRuleType();

		// Rule type 'n' forces the history type to 'd', whatever type the caller passed.
		if (ucRuleType == 'n') {
			// set DELETE type for delete from uc
			ucUpdateHistRecord.setUcUpdateHistType('d');

			// check revision for make sure this bib has been saved in UC
			if (ucUpdateHistRecord.getRevision() == 1) {
				ucUpdateHistRecord
						.setStatus('s');
			} else {
				ArrayList<UCResponseRecord> ucResponseRecordList = manageSyncToUC(ucUpdateHistRecord);
				// update uc update history record by status uc response
				ucUpdateHistRecord = updateUCUpdateHistByUCResponse(
						ucResponseRecordList, ucUpdateHistRecord);
			}
		} else if (ucRuleType == 'i') {
			// sync data to uc by uc update history type and bib id
			ArrayList<UCResponseRecord> ucResponseRecordList = manageSyncToUC(ucUpdateHistRecord);

			// update uc update history record by status uc response
			ucUpdateHistRecord = updateUCUpdateHistByUCResponse(
					ucResponseRecordList, ucUpdateHistRecord);
		} else if (ucRuleType == 'w') {
			// wait until a uc rule is chosen
			ucUpdateHistRecord.setStatus('w');
		} else {
			Logger.getLogger(UCSyncWorkflow.class).error(
					"Not support this UC rule type. type = " + ucRuleType);
		}
		// update or insert uc update history record
		updateUcUpdateHistOnDB(ucUpdateHistRecord);
	}

	/**
	 * The update of older rows runs before the insert, so it sees only rows that existed before
	 * this one.
	 */
	private static void updateUcUpdateHistOnDB(
			UCUpdateHistRecord ucUpdateHistRecord) {
		// check old uc update history record on DB
		UCDbConnector.updateOldUCUpdateHistRecord(ucUpdateHistRecord);

		// insert new update history record
		UCDbConnector.insertUCUpdateHistRecord(ucUpdateHistRecord);
	}

	/**
	 * 'u' resends only records with an updated revision. 'c' marks them 'c' with no remote call.
	 * An unknown action still writes the unchanged record's status.
	 */
	public static void manualUpdateUCSync(
			ArrayList<UCUpdateHistRecord> ucUpdateHistRecordList,
			char syncAction) {

		// get uc update history, sync to uc and update uc update hist record
		// again
		for (int i = 0; i < ucUpdateHistRecordList.size(); i++) {
			UCUpdateHistRecord ucUpdateHistRecord = ucUpdateHistRecordList
					.get(i);

			if (syncAction == 'u') {
				boolean isUpdatedRevision = ucUpdateHistRecord
						.isUpdatedRevision();
				// Skipped records also skip the status write below.
				if (!isUpdatedRevision)
					continue;

				ArrayList<UCResponseRecord> ucResponseRecordList = manageSyncToUC(ucUpdateHistRecord);
				ucUpdateHistRecord = updateUCUpdateHistByUCResponse(
						ucResponseRecordList, ucUpdateHistRecord);

			} else if (syncAction == 'c') {
				ucUpdateHistRecord.setStatus('c');
			} else {
				Logger.getLogger(UCSyncWorkflow.class).error(
						"Not support this action. action = " + syncAction);
			}
			UCDbConnector.updateUCUpdateHistStatus(ucUpdateHistRecord);
		}
	}

	/**
	 * 'u' saves, while 'd' and 's' both delete remotely, so suppressed bibs are removed like
	 * deleted ones. An unknown type returns an empty list, which the history update turns into
	 * status 'a' with one more retry.
	 */
	private static ArrayList<UCResponseRecord> manageSyncToUC(
			UCUpdateHistRecord ucUpdateHistRecord) {

		// get ucUpdateHistType and bibId form ucUpdateHistRecord
		ArrayList<UCResponseRecord> ucResponseRecordList = new ArrayList<UCResponseRecord>();

		char ucType = ucUpdateHistRecord.getUcUpdateHistType();
		int bibId = ucUpdateHistRecord.getBibId();
		// checking by UpdateHistType
		if (ucType == 'u') {
			ucResponseRecordList = saveDataToUC(bibId);
		} else if (ucType == 'd'
				|| ucType == 's') {
			ucResponseRecordList = delDataFromUC(bibId);
		} else {
			Logger.getLogger(UCSyncWorkflow.class).error(
					"Not support this UC update history type. type = " + ucType);
		}
		return ucResponseRecordList;
	}

	/**
	 * Returns false and logs when the expected key is missing or "false". For save, delete and log
	 * off, callers use only the logging; the history status is derived later from the returned
	 * list.
	 */
	private static boolean checkResponseRecordList(
			ArrayList<UCResponseRecord> ucResponseRecordList, char responseType) {

		if (responseType == CHECK_RESPONSE_TYPE_LOG_ON) {
			String sessionId = getValueFromUCResponseRecorsList(
					ucResponseRecordList, "SessionID");
			if (sessionId == null) {
				Logger.getLogger(UCSyncWorkflow.class).error(
						"Can't get session Id from record list.");
				return false;
			}

			String locationId = getValueFromUCResponseRecorsList(
					ucResponseRecordList,
					"LocationID");
			if (locationId == null) {
				Logger.getLogger(UCSyncWorkflow.class).error(
						"Can't get location Id from record list.");
				return false;
			}
		}

		if (responseType == CHECK_RESPONSE_TYPE_LOG_OFF) {
			String logOffStatus = getValueFromUCResponseRecorsList(
					ucResponseRecordList,
					"logOffResult");
			if (logOffStatus == null) {
				Logger.getLogger(UCSyncWorkflow.class).error(
						"Can't log off from UC.");
				return false;
			}
			// Any value other than "false", including an empty one, counts as success.
			if (logOffStatus.equals("false")) {
				Logger.getLogger(UCSyncWorkflow.class).error(
						"Can't log off from UC.");
				return false;
			}
		}

		if (responseType == CHECK_RESPONSE_TYPE_SAVE_MARC) {
			String saveMarcResult = getValueFromUCResponseRecorsList(
					ucResponseRecordList,
					"saveMarcResult");
			if (saveMarcResult == null) {
				Logger.getLogger(UCSyncWorkflow.class).error(
						"Can't save Marc to UC.");
				return false;
			}
			if (saveMarcResult.equals("false")) {
				Logger.getLogger(UCSyncWorkflow.class).error(
						"Can't save Marc to UC.");
				return false;
			}
		}
		if (responseType == CHECK_RESPONSE_TYPE_DEL_MARC) {
			String delMarcResult = getValueFromUCResponseRecorsList(
					ucResponseRecordList,
					"delMarcResult");
			if (delMarcResult == null) {
				Logger.getLogger(UCSyncWorkflow.class).error(
						"Can't delete Marc from UC.");
				return false;
			}
			if (delMarcResult.equals("false")) {
				Logger.getLogger(UCSyncWorkflow.class).error(
						"Can't delete Marc from UC.");
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes the bib as binary MARC with marc4j in UTF8, then base64-encodes the result for the
	 * SOAP call.
	 */
	private static String createBase64BinaryMarc(int bibId) {

		Record marcRecord = Db2Marc.getBib(bibId);

		ByteArrayOutputStream baosMarc = new ByteArrayOutputStream();
		MarcWriter writer = new MarcStreamWriter(baosMarc, ENCODE_CHARSET);
		writer.write(marcRecord);
		String base64Marc = Crypto
				.base64Encode(new String(baosMarc.toByteArray(), Charset.forName(ENCODE_CHARSET)),ENCODE_CHARSET);
		return base64Marc;
	}

	/**
	 * Returns the log-on list when log-on fails, so the history update finds no save result and
	 * records 'a'. Otherwise returns the save response. The log-off outcome never changes the
	 * status. The MARC is built only after log-on succeeds.
	 */
	private static ArrayList<UCResponseRecord> saveDataToUC(int bibId) {

		ArrayList<UCResponseRecord> ucResponseRecordList;

		// uc soap client
		UCSOAPClient ucSoapClient = new UCSOAPClient();

		// Log In from soapClient
		ArrayList<UCResponseRecord> ucLogOnResponseRecordList = ucSoapClient
				.ucLogOn();
		// Check log on response record .
		boolean checkLogOn = checkResponseRecordList(
				ucLogOnResponseRecordList, CHECK_RESPONSE_TYPE_LOG_ON);
		// FAIL
		if (!checkLogOn) {
			ucResponseRecordList = ucLogOnResponseRecordList;
			return ucResponseRecordList;
		}
		// create marc binary string
		String base64BinaryMarc = createBase64BinaryMarc(bibId);
		// save marc to UC
		ArrayList<UCResponseRecord> ucSaveMarcResponseRecordList = ucSoapClient
				.ucSaveMarc(ucLogOnResponseRecordList, base64BinaryMarc);
		// check result save marc to UC
		checkResponseRecordList(ucSaveMarcResponseRecordList,
				CHECK_RESPONSE_TYPE_SAVE_MARC);
		// Log Off from soapClient
		ArrayList<UCResponseRecord> ucLogOffResponseRecordList = ucSoapClient
				.ucLogOff(ucLogOnResponseRecordList);
		checkResponseRecordList(ucLogOffResponseRecordList,
				CHECK_RESPONSE_TYPE_LOG_OFF);
		ucResponseRecordList = ucSaveMarcResponseRecordList;
		return ucResponseRecordList;
	}

	/**
	 * Works like saving, except the remote side receives the bib id rather than MARC data.
	 */
	private static ArrayList<UCResponseRecord> delDataFromUC(int bibId) {

		ArrayList<UCResponseRecord> ucResponseRecordList;

		// uc soap client
		UCSOAPClient ucSoapClient = new UCSOAPClient();
		// Log In from soapClient
		ArrayList<UCResponseRecord> ucLogOnResponseRecordList = ucSoapClient
				.ucLogOn();
		boolean checkLogOn = checkResponseRecordList(
				ucLogOnResponseRecordList, CHECK_RESPONSE_TYPE_LOG_ON);
		// FAIL
		if (!checkLogOn) {
			ucResponseRecordList = ucLogOnResponseRecordList;
			return ucResponseRecordList;
		}

		// delete marc from UC
		ArrayList<UCResponseRecord> ucDeleteMarcResponseRecordList = ucSoapClient
				.ucDelMarc(ucLogOnResponseRecordList, bibId);
		checkResponseRecordList(ucDeleteMarcResponseRecordList,
				CHECK_RESPONSE_TYPE_DEL_MARC);
		// Log Off from soapClient
		ArrayList<UCResponseRecord> ucLogOffResponseRecordList = ucSoapClient
				.ucLogOff(ucLogOnResponseRecordList);
		checkResponseRecordList(ucLogOffResponseRecordList,
				CHECK_RESPONSE_TYPE_LOG_OFF);
		ucResponseRecordList = ucDeleteMarcResponseRecordList;
		return ucResponseRecordList;
	}

	/**
	 * Returns the value of the first record whose key matches. Returns null when there is none,
	 * including for an empty list.
	 */
	public static String getValueFromUCResponseRecorsList(
			ArrayList<UCResponseRecord> ucResponseRecordList,
			String responseKey) {
		String responseValue = null;
		for (int i = 0; i < ucResponseRecordList.size(); i++) {
			UCResponseRecord ucResponseRecord = ucResponseRecordList.get(i);
			if (ucResponseRecord.getResponseKey() == responseKey) {
				responseValue = ucResponseRecord.getResponseValue();
				break;
			}
		}
		return responseValue;
	}

	/**
	 * Status starts as 's' and is overridden by any failure found below. Each failure adds one to
	 * numRetry, so 2 becomes 3. Save and delete errors are both read from the "err" key.
	 */
	private static UCUpdateHistRecord updateUCUpdateHistByUCResponse(
			ArrayList<UCResponseRecord> ucResponseRecordList,
			UCUpdateHistRecord ucUpdateHistRecord) {
		String saveMarcResult = getValueFromUCResponseRecorsList(
				ucResponseRecordList,
				"saveMarcResult");
		String saveMarcError = getValueFromUCResponseRecorsList(
				ucResponseRecordList, "err");
		String deleteMarcResult = getValueFromUCResponseRecorsList(
				ucResponseRecordList,
				"delMarcResult");
		String deleteMarcError = getValueFromUCResponseRecorsList(
				ucResponseRecordList, "err");
		String logOnResult = getValueFromUCResponseRecorsList(
				ucResponseRecordList, "ErrMessage");

		ucUpdateHistRecord.setStatus('s');
		// ERROR
		if (saveMarcResult != null && saveMarcResult.equals("false")) {
			ucUpdateHistRecord.setStatus('a');
			ucUpdateHistRecord.setNote(saveMarcError);
			ucUpdateHistRecord.setNumRetry(ucUpdateHistRecord.getNumRetry() + 1);
		}
		// ERROR
		if (deleteMarcResult != null && deleteMarcResult.equals("false")) {
			if (deleteMarcError != null) {
				// ไม่พบข้อมูล
				if (deleteMarcError.equals("ไม่พบข้อมูล")) {
					ucUpdateHistRecord
							.setStatus('s');
					ucUpdateHistRecord.setNote(deleteMarcError);
				} else {
					// error other cause
					ucUpdateHistRecord.setStatus('a');
					ucUpdateHistRecord.setNote(deleteMarcError);
					ucUpdateHistRecord.setNumRetry(ucUpdateHistRecord
							.getNumRetry() + 1);
				}
			} else {
				// no cause error
				ucUpdateHistRecord.setStatus('a');
				ucUpdateHistRecord.setNumRetry(ucUpdateHistRecord.getNumRetry() + 1);
			}
		}
		// no save or delete result from UC
		if (saveMarcResult == null && deleteMarcResult == null) {
			ucUpdateHistRecord.setStatus('a');
			ucUpdateHistRecord.setNote(logOnResult);
			ucUpdateHistRecord.setNumRetry(ucUpdateHistRecord.getNumRetry() + 1);
		}

		return ucUpdateHistRecord;
	}

	/**
	 * Only bib records ('b') are handled. New suppressed or deleted bibs get a history row with
	 * status 'i' and type 's' or 'd', with no rule lookup or remote call. Any other bib goes
	 * through rule matching as an update. REC_STATE must be non-empty, because charAt(0) throws on
	 * an empty value.
	 */
	public static void enterUCProcessByNewBib(LMRecord lmRecord) {
		if (lmRecord.getRecordType() == 'b') {
			int bibid = lmRecord.getRecordId();
			char recState = lmRecord.getFixedField().getValue(
					BIBBASE_COLUMN_NAME_REC_STATE).charAt(0);

			// check bib state
			if (recState == REC_STATE_SUPPRESS_VALUE
					|| recState == REC_STATE_DELETE_VALUE) {
				// create new uc update history record
				UCUpdateHistRecord ucUpdateHistRecord = new UCUpdateHistRecord();
				ucUpdateHistRecord.setUCUpdateHistRecord(lmRecord,
						new UCRuleRecord());
				ucUpdateHistRecord
						.setStatus('i');

				if (recState == REC_STATE_SUPPRESS_VALUE) {
					ucUpdateHistRecord.setUcUpdateHistType('s');
				} else if (recState == REC_STATE_DELETE_VALUE) {
					ucUpdateHistRecord.setUcUpdateHistType('d');
				} else {
					Logger.getLogger(UCSyncWorkflow.class).error(
							"Don't support this record state. Record state = "
									+ recState);
				}

				// add to uc update history table
				UCDbConnector.insertUCUpdateHistRecord(ucUpdateHistRecord);
			} else {
				computeBibForUCSync(bibid, 'u');
			}
		}
	}

	/**
	 * Every edit of a bib re-runs rule matching. The history type follows REC_STATE: 's', 'd', or
	 * 'u' for anything else.
	 */
	public static void enterUCProcessByEditBib(LMRecord lmRecord) {
		if (lmRecord.getRecordType() == 'b') {
			int bibid = lmRecord.getRecordId();
			char recState = lmRecord.getFixedField().getValue(
					BIBBASE_COLUMN_NAME_REC_STATE).charAt(0);

			// check bib state
			if (recState == REC_STATE_SUPPRESS_VALUE) {
				computeBibForUCSync(bibid, 's');
			} else if (recState == REC_STATE_DELETE_VALUE) {
				computeBibForUCSync(bibid, 'd');
			} else {
				computeBibForUCSync(bibid, 'u');
			}
		}
	}

}
