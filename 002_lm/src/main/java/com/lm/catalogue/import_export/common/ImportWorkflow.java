/*
 * Imports records from an ISO 2709 MARC file and then subordinate records from a non-MARC file,
 * which is either an INNOPAC p-file or a CSV file, saving each through RecordOperator. doit
 * derives a failure-file name, runs the MARC pass, then the attached pass, and finally shows a
 * summary dialog. The MARC pass converts, validates and saves each record along with item fields
 * taken from its MARC data, then commits in batches of commitSize. A batch with any report whose
 * status is not 1 is rolled back, and its MARC records are written to the "incomplete" file. The
 * attached pass links each subordinate record to the last matched main record and commits only at
 * main-record boundaries.
 */
package com.lm.catalogue.import_export.common;

import com.lm.catalogue.import_export.ImportExportController;
import com.lm.catalogue.import_export.LMImportRecord;
import com.lm.catalogue.import_export.importFile.CSVFileReaderRevised;
import com.lm.catalogue.import_export.importFile.NonMarcFileReader;
import com.lm.catalogue.import_export.importFile.NonMarcImportRecord;
import com.lm.catalogue.import_export.pfile.PFileReader;
import com.lm.circulation.common.impl.DatabaseCommit;
import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.AccesspointOperator;
import com.lm.common.dboperator.HeadingChangeOperator;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.dboperator.bean.AccesspointRecord;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.BibISO2709;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.SaveReport;
import com.lm.common.recordmanager.autofix.AutoFixBib;
import com.lm.common.recordmanager.savespecific.ItemRelatedOperator;
import com.lm.common.validator.bean.ValidateResultRecord;
import com.lm.tools.datacorrection.impl.SpaceCorrection;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Shell;
import org.marc4j.MarcReader;
import org.marc4j.MarcStreamReader;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Record;
import org.marc4j.marc.VariableField;

/**
 * ImportWorkflow.java
 * 
 * 導入工作流程
 */
public class ImportWorkflow extends AImportWorkflow {

	/** 停止單次匯入計數 - 測試用 */
	private final int limit = Integer.MAX_VALUE;

	/**
	 * Resource bundle set at the start of doit; the report dialog titles and the body format are
	 * read from it.
	 */
	private java.util.ResourceBundle messages;

	/**
	 * debugMode starts false, so records are really saved. When true, saves are only logged with
	 * invented ids, and every change is rolled back.
	 */
	public ImportWorkflow(Shell shell, ImportExportObject object) {
		super(shell, object);
		debugMode = false;
	}

	/**
	 * do workflow of importing
	 */
	public void doit() {

		messages = ImportExportController.getMessages();

		// Strips '-', ' ' and ':' from the session's date-time string, leaving a run of digits
		// that can safely prefix a file name.
		String startTime = DateOperator
				.toDateTimeString(LmSession.getSystemDate()).replaceAll("-", "")
				.replaceAll(" ", "").replaceAll(":", "");

		// The system's name separator splits the path: "C:\data\bib.mrc" gives "C:\data\" + stamp +
		// "incomplete_bib.mrc"; without one the name is only the prefix.
		int pathIndex = object.getMarcFilePath().lastIndexOf(java.io.File.separator);
		String outFileName = startTime + "incomplete_";

		if (pathIndex != -1) {
			String path = object.getMarcFilePath().substring(0, pathIndex + 1);
			String fileName = object.getMarcFilePath().substring(pathIndex + 1);
			outFileName = path + outFileName + fileName;
		}
		// Receives the last record the MARC pass converted; it stays null when no MARC path was
		// given or no record could be read, and that selects the file-error dialog.
		LMRecord mainRecord = null;

		// In the MARC pass this collects the items of committing records. In the attached pass it
		// only signals whether anything was added since the last commit.
		ArrayList<LMRecord> attached = new ArrayList<LMRecord>();
		// Reports of every finished batch, whatever its outcome; the attached pass may replace its
		// contents with ids read from the database.
		ArrayList<ImportReport> mainRecordReport = new ArrayList<ImportReport>();
		ArrayList<ImportReport> completeList = new ArrayList<ImportReport>();
		ArrayList<ImportReport> failList = new ArrayList<ImportReport>();
		// Reports of the batch not yet committed or rolled back; they move to mainRecordReport
		// once the batch ends.
		ArrayList<ImportReport> lastUpdated = new ArrayList<ImportReport>();

		HistoryOperator history = new HistoryOperator();
		// Config value 5 selects how validation errors are handled; "2" means an invalid record is
		// not written.
		String validateSave = LmConfig.getValue(5);

		// import main record
		if (!(object.getMarcFilePath() == null || object.getMarcFilePath()
				.equals(""))) {
			mainRecord = importRecordsFromISO2709(outFileName, mainRecordReport,
					completeList, failList, lastUpdated, attached, history,
					validateSave);
		}

		// import attached record
		if ((object.getNonmarcFilePath() != null
				&& !object.getNonmarcFilePath().equals("") && object
				.getAttachedRecordType() != ' ')
				|| (object.getNonmarcFilePath() != null
						&& !object.getNonmarcFilePath().equals("") && object
						.getAttachedRecordType() == ' ')) {
			// Taken together, the condition holds whenever a non-MARC path is set, whatever the
			// attached type; inside, the type only chooses between the p-file and CSV readers.
			importAttachRecordFromINNOPACpFile(mainRecordReport, attached, history,
					validateSave);
		}

		if (mainRecord != null) {
			// The body format gets three counts: records processed, records committed and records
			// failed.
			String message = String.format(
					messages.getString("Text.Import.ReportDialog.Body"),
					mainRecordReport.size(), completeList.size(), failList.size());
			Messenger.info(shell,
					messages.getString("Text.Import.ReportDialog.Title.Accomplished"),
					message);
		} else {
			Messenger.info(shell, messages
					.getString("Text.Import.ReportDialog.Title.FileError"));
		}

	}

	/**
	 * import marc record file from iso2709 format file
	 * 
	 * @param outFileName
	 *            string, path of file may not import to database
	 * @param mainRecordReport
	 *            arraylist, list all import record
	 * @param completeList
	 *            arraylist, list all import successful record
	 * @param failList
	 *            arraylist, list all fail import record
	 * @param lastUpdated
	 *            arraylist, list all un-commit record
	 * @param attachRecords
	 *            arraylist, list all attached record
	 * @param history
	 *            HistoryOperator, operator before & after save
	 * @param validateSave
	 *            string, 0:無資料Validate,1:全部塞入，2：不寫入
	 * @return if sucessfully import return Lmrecord of last imported, null if
	 *         error occurs
	 */
	private LMRecord importRecordsFromISO2709(String outFileName,
			ArrayList<ImportReport> mainRecordReport,
			ArrayList<ImportReport> completeList,
			ArrayList<ImportReport> failList,
			ArrayList<ImportReport> lastUpdated,
			ArrayList<LMRecord> attachRecords, HistoryOperator history,
			String validateSave) {

		LMRecord mainRecord = null;

		InputStream inp = null;
		MarcReader reader = null;

		// Access point tags are split by search type into comma-terminated lists, such as
		// "100,700,", which validateHeading uses to find author and subject headings.
		StringBuffer authorHeadingTags = new StringBuffer();
		StringBuffer subjectHeadingTags = new StringBuffer();
		ArrayList<Record> currentMarcGroup = new ArrayList<Record>();
		BibISO2709 fileWriter = null;

		ArrayList<AccesspointRecord> acplist = AccesspointOperator
				.getAccesspoint(object.getMainRecordType());
		for (int i = 0; i < acplist.size(); i++) {
			AccesspointRecord acp = acplist.get(i);
			if (acp.getSearchType() == 'a') {
				authorHeadingTags.append(acp.getTag() + ",");
			} else if (acp.getSearchType() == 's') {
				subjectHeadingTags.append(acp.getTag() + ",");
			}
		}

		// When the flag is set, only the record ordinals listed here as strings are imported. Each
		// listed ordinal is removed once it is used, and reading stops once the list is empty.
		ArrayList<String> specifiedIndex = new ArrayList<String>();
		boolean flagUseSpecificIndex = false;

		// Debug-mode id counters: main records without an id get -1, -2, …, and items get 1, 2, ….
		int debugMainId = 0;
		int debugAttachId = 0;

		try {
			Logger.getLogger(getClass()).debug(object.getMarcFilePath());
			inp = new FileInputStream(object.getMarcFilePath());
			reader = new MarcStreamReader(inp, object.getCharEncoding());

			// The count covers finished batches plus the open batch, so limit caps the total
			// number of records read.
			while (reader.hasNext() && limit > mainRecordReport.size() + lastUpdated.size()) {

				Record marc = reader.next();

				// Spacing is corrected and auto-fixing runs on the raw MARC record before
				// conversion; later code uses the fixer only to log whether errors were found and
				// fixed.
				SpaceCorrection spaceCorrection = new SpaceCorrection("");
				spaceCorrection.correctMarc4j(marc);

				AutoFixBib autoFix = new AutoFixBib(marc, object.getMainFixedFieldMapping());

				// Every record read, including those skipped later, joins the group that gets
				// written to the incomplete file if its batch fails.
				currentMarcGroup.add(marc);

				ImportReport report = new ImportReport();
				// The report joins the open batch before any skip, so a record skipped with status
				// -1 makes the whole batch roll back.
				lastUpdated.add(report);

				// get next index and start importing
				int nowIndex = mainRecordReport.size() + lastUpdated.size();

				if (flagUseSpecificIndex) {

					String index = String.valueOf(nowIndex);
					if (specifiedIndex.size() == 0) {
						// 若specified 使用完，即不由import （前面的 +1: mainRecordReport, +lastUpdated:
						// privous + current）
						Logger.getLogger(getClass()).debug(
								"End specified index import.");
						break;
					} else if (specifiedIndex.indexOf(index) == -1) {
						// 此次record 不在index list 上，get next record
						continue;
					} else {
						// 此次record 即是 index list 其一，加入list，並由index 移除
						specifiedIndex.remove(index);
					}
				}
				Logger.getLogger(getClass()).debug(
						"do rec#" + String.valueOf(nowIndex));

				report.recordNo = nowIndex;

				LMImportRecord importRecord = new LMImportRecord(marc, null, -1,
						object.getMainRecordType(), object.getMainFixedFieldMapping(),
						object.getMainVarFieldMapping(), object.getValueMapping());

				mainRecord = importRecord.getLMRecord();

				// An id of 0 means the record carries no usable id; removeId then clears it so
				// that saving assigns a new one.
				report.originalId = importRecord.getRecordId(object);

				// some database id may affect by foreign key, or the same as
				// previous import (e.g. you import again after db is partly
				// import)
				if (object.getIdOption() != -1
						&& report.originalId != 0
						&& object.isCheckIdDuplication()) {

					// The existence lookup runs only when an id option is set, the id is nonzero
					// and duplicate checking is on; an SQL error is only logged, and the import
					// goes on.
					try {
						boolean duplicated = RecordOperator.isExist(
								mainRecord.getRecordType(), report.originalId);

						if (duplicated) {
							switch (object.getReplaceOption()) {
							default:
								break;
							}
						}
					} catch (SQLException e) {
						Logger.getLogger(getClass()).error("", e);
					}
				}
				mainRecord.setRecordId(report.originalId);

				if (report.originalId == 0) {
					RecordOperator.removeId(mainRecord);
				}

				// autoFix, fix the severe error of each field (e.g. bad form,
				// hex data)
				if (autoFix.hasError()) {
					Logger.getLogger(getClass()).warn(
							"b" + mainRecord.getRecordId() + " has some error, fixing : "
									+ autoFix.isHasFix());
				}
				ArrayList<LMRecord> items = new ArrayList<LMRecord>(0);

				//提取item資料
				if (object.isFlagMarcItemImport()
						&& object.getMarcItemTag().matches("\\d{3}")) {

					// Each occurrence of the item tag becomes its own one-field MARC record. That
					// record is converted as type 'i', with the main record's current id as its
					// parent, using the bib-to-item mapping for both fixed and variable fields.
					Iterator<?> itemFieldsList = marc.getVariableFields(
							object.getMarcItemTag()).iterator();
					MarcFactory marcFactory = MarcFactory.newInstance();
					while (itemFieldsList.hasNext()) {
						Record item = marcFactory.newRecord();
						item.addVariableField((VariableField) itemFieldsList
								.next());

						LMImportRecord attachItem = new LMImportRecord(item,
								null, mainRecord.getRecordId(), 'i',
								object.getBibToItemMapping(),
								object.getBibToItemMapping(), object.getValueMapping());

						items.add(attachItem.getLMRecord());
					}
				}

				importRecord.removeTags(object);

				ValidateResultRecord[] bValid = validateContent(mainRecord,
						false, null);

				// With validateSave "2", any validation error skips the record. Because continue
				// jumps past the batch check at the end of the loop body, the batch can grow past
				// commitSize until a later record reaches that check.
				if ((bValid != null) && (validateSave.equals("2"))
						&& (bValid.length > 0)) {

					report.status = -1;
					continue;

				} else if (object.isFlagAuthorizeHeading()
						&& validateHeading(mainRecord, authorHeadingTags,
								subjectHeadingTags)) {

					report.status = -1;
					continue;

				} else {
					// Debug mode assigns ids and logs the records without saving; the record still
					// counts as complete so that the report numbers stay meaningful.
					if (debugMode) {
						int saveId = mainRecord.getRecordId();
						if (saveId == 0) {
							saveId = --debugMainId;
							mainRecord.setRecordId(saveId);
						}

						Logger.getLogger(getClass()).debug(
								"SAVE .b" + mainRecord.getRecordId() + "\n"
										+ mainRecord.toString());
						report.newId = saveId;
						report.status = 1;
						mainRecordReport.add(report);
						completeList.add(report);
						for (int i = 0; i < items.size(); i++) {

							LMRecord item = items.get(i);
							saveId = ++debugAttachId;

							item.setRecordId(saveId);

							item.getFixedField().setValue("BIBID",
									String.valueOf(mainRecord.getRecordId()));

							Logger.getLogger(getClass()).debug(
									"SAVE .i" + item.getRecordId() + "\n"
											+ item.toString());
						}
					} else {
						SaveReport saveReport = null;
						// 若未找到，則匯入
						if (saveReport == null) {
							saveReport = saveMainRecord(mainRecord, report);
						}

						// Items are saved only after their main record, with BIBID set to the main
						// record's id. The first invalid item, under "2", or the first failed item
						// save stops the remaining items and marks the report -1, so the batch
						// rolls back.
						if (saveReport.isSaved()) {

							for (int i = 0; i < items.size(); i++) {

								LMRecord item = items.get(i);

								item.getFixedField().setValue("BIBID",
										String.valueOf(mainRecord.getRecordId()));

								ValidateResultRecord[] iValid = validateContent(
										item, false, null);

								if ((iValid != null) && (validateSave.equals("2"))
										&& (iValid.length > 0)) {
									report.status = -1;
									break;
								}

								SaveReport itemSaveReport = RecordOperator
										.saveRecord(item, object.isSkipAuthorityError(),
												HeadingChangeOperator.CHANGE_FROM_EDIT);
								if (itemSaveReport.isSaved()) {
									history.insertRevisionHistory('i',
											item.getRecordId(), LmSession
													.getCurrentStaff().getStaffId(), 'i', -1,
											false);

									Logger.getLogger(getClass()).debug(
											"Save item : "
													+ saveReport
															.getStatusDisplay()
													+ " i" + item.getRecordId());
								} else {
									report.status = -1;
									break;
								}
							}

							// Validation history is written only for records that reached a save,
							// so under "2" it is written only for records without errors.
							report.newId = mainRecord.getRecordId();

							if (bValid != null) {
								for (int i = 0; i < bValid.length; i++) {
									history.insertValidateHistory(mainRecord
											.getRecordType(), mainRecord
											.getRecordId(), bValid[i]
											.getErrorCode(),
											bValid[i].getErrorMessage(), false);
								}
							}
						} else if (saveReport.getStatus() == -2) {
							// Duplciate record
							report.newId = mainRecord.getRecordId();
							// Save status -2 means the record already exists; it counts as a
							// success, so it doesn't force a rollback of the batch.
							report.status = 1;
							Logger.getLogger(getClass()).debug(
									"Save status : Duplicate record b" + report.newId);
						} else {
							// A failed save only clears the new id and logs the title; the report
							// keeps the status it already has.
							report.newId = 0;
							Logger.getLogger(getClass())
									.debug(
											"Save status : "
													+ saveReport.getStatusDisplay()
													+ " : "
													+ mainRecord.getVarNonMARCField()
															.getValue("TITLE"));
						}
					}
				}

				if (!debugMode) {
					// Example: with commitSize 50, this check runs once the open batch holds 50
					// reports. The batch is committed only if all of them have status 1; otherwise
					// it is rolled back, and the whole MARC group goes to the incomplete file.
					if (lastUpdated.size() >= object.getCommitSize()) {
						boolean allComplete = true;
						for (int i = 0; i < lastUpdated.size() && allComplete; i++) {
							if (lastUpdated.get(i).status != 1)
								allComplete = false;
						}
						if (allComplete) {
							// If the commit itself fails, every report in the batch is re-marked
							// -1 and treated as failed. Its MARC group is written to the
							// incomplete file, which is created lazily and reopened if closed.
							if (!DatabaseCommit.finish(true, object.isImmediatelyReport())) {
								for (int i = 0; i < lastUpdated.size(); i++) {
									lastUpdated.get(i).status = -1;
								}
								failList.addAll(lastUpdated);
								if (fileWriter == null) {
									fileWriter = new BibISO2709(outFileName);
								}
								if (fileWriter.isClose()) {
									fileWriter.openFile();
								}
								fileWriter.writeRecord(currentMarcGroup);
								fileWriter.closeFile();

							} else {
								completeList.addAll(lastUpdated);
								Logger.getLogger(getClass()).debug(
										"Import Marc " + completeList.size()
												+ " Committed");
								attachRecords.addAll(items);
							}
						} else {
							DbConfig.getInstance().rollback();
							failList.addAll(lastUpdated);
							if (fileWriter == null) {
								fileWriter = new BibISO2709(outFileName);
							}
							if (fileWriter.isClose()) {
								fileWriter.openFile();
							}
							fileWriter.writeRecord(currentMarcGroup);
							fileWriter.closeFile();

							Logger.getLogger(getClass()).debug(
									lastUpdated.size() + " Fail Marc Rollbacked");
						}
						// Whatever the outcome, the batch's reports and MARC group are reset, so
						// the next batch starts empty.
						mainRecordReport.addAll(lastUpdated);
						lastUpdated.clear();
						currentMarcGroup.clear();
					}
				} else {
					// In debug mode each record's changes are rolled back at once, so nothing
					// persists.
					DbConfig.getInstance().rollback();
				}
			}
		} catch (FileNotFoundException | org.marc4j.MarcException fileNotFoundException) {
			// A missing file or one that is no MARC file is only logged; the flush below then sees
			// an empty batch.
			Logger.getLogger(getClass()).error(fileNotFoundException);
		} finally {
			if (inp != null) {
				try {
					inp.close();
				} catch (IOException e) {
					Logger.getLogger(getClass()).error("", e);
				}
			}
		}

		// Flushes the last partial batch, which is smaller than commitSize or was left open by a
		// skip, using the same commit-or-rollback rules as inside the loop.
		if (!debugMode) {
			if (lastUpdated.size() > 0) {
				boolean allComplete = true;
				for (int i = 0; i < lastUpdated.size() && allComplete; i++) {
					if (lastUpdated.get(i).status != 1)
						allComplete = false;
				}
				if (allComplete) {
					if (!DatabaseCommit.finish(true, object.isImmediatelyReport())) {
						for (int i = 0; i < lastUpdated.size(); i++) {
							lastUpdated.get(i).status = -1;
						}
						failList.addAll(lastUpdated);

						if (fileWriter == null) {
							fileWriter = new BibISO2709(outFileName);
						}
						if (fileWriter.isClose()) {
							fileWriter.openFile();
						}
						fileWriter.writeRecord(currentMarcGroup);
						fileWriter.closeFile();
					} else {
						completeList.addAll(lastUpdated);
						Logger.getLogger(getClass()).debug(
								"Import Marc " + completeList.size()
										+ " Committed");
					}
				} else {
					DbConfig.getInstance().rollback();
					failList.addAll(lastUpdated);
					if (fileWriter == null) {
						fileWriter = new BibISO2709(outFileName);
					}
					if (fileWriter.isClose()) {
						fileWriter.openFile();
					}
					fileWriter.writeRecord(currentMarcGroup);
					fileWriter.closeFile();

					Logger.getLogger(getClass()).debug(
							lastUpdated.size() + " Fail Marc Rollbacked");
				}
				mainRecordReport.addAll(lastUpdated);
				lastUpdated.clear();
				currentMarcGroup.clear();

			}
		} else {
			DbConfig.getInstance().rollback();
		}

		// Returns the last record converted, not necessarily one that was saved; it is null only
		// when no record was read.
		return mainRecord;
	}

	/**
	 * import attached record from INNOPAC file
	 * 
	 * @param mainRecordReport
	 *            arraylist, list all import record
	 * @param attached
	 *            arraylist, list all attached record
	 * @param history
	 *            HistoryOperator, operator before & after save
	 * @param validateSave
	 *            string, 0:無資料Validate,1:全部塞入，2：不寫入
	 */
	private void importAttachRecordFromINNOPACpFile(
			ArrayList<ImportReport> mainRecordReport,
			ArrayList<LMRecord> attached, HistoryOperator history,
			String validateSave) {
		NonMarcFileReader pFileReader;
		Logger.getLogger(getClass()).debug("Start attached file.");
		// An attached type of ' ' selects the CSV reader; any other type selects the p-file
		// reader, which is given both the main and attached record types.
		if (object.getAttachedRecordType() != ' ') {
			pFileReader = new PFileReader(object.getNonmarcFilePath(),
					object.getMainRecordType(), object.getAttachedRecordType());
		} else {
			pFileReader = new CSVFileReaderRevised(object.getNonmarcFilePath());
		}

		int lastMainId = 0;
		// Counts down once per record read, 'b' records included; a commit is allowed only after
		// it drops below zero.
		int commitCount = object.getCommitSize();

		if (object.getMarcFilePath() != null && object.getMarcFilePath().length() > 0) {
			DbParam db = DbConfig.getInstance();
			ResultSet rs = null;
			try {
				// When a MARC file was imported, the report list is replaced by one entry for each
				// BIBID in the database, with newId equal to originalId. Main records are then
				// matched against stored ids. If the query fails, the error is logged, and the
				// pass continues with the list as it stands.
				rs = db.retrieveResultSet("SELECT BIBID FROM " + Config.getSchema()
						+ ".BIBBASE");
				mainRecordReport.clear();
				while (rs.next()) {
					ImportReport imp = new ImportReport(rs.getInt(1));
					imp.newId = imp.originalId;
					mainRecordReport.add(imp);
				}
				Logger.getLogger(getClass()).debug(
						"Main record id loaded (?)".replaceFirst("\\?",
								String.valueOf(mainRecordReport.size())));
			} catch (SQLException e) {
				Logger.getLogger(getClass()).error("Cannot load bibid, exit.", e);
				db.rollback();
			} finally {
				db.releaseStatement(rs);
			}
		}

		while (pFileReader.hasNext()) {
			NonMarcImportRecord pFileRecord = pFileReader.next();
			commitCount--;
			if (pFileRecord.getRecType() == 'b') {

				// 因為Main record 由MARC file 導入，subordinates record 之後包含此
				// bibid 即屬此record ，下一個main 出現即終止
				if (attached.size() > 0 && commitCount < 0) {
					commitCount = object.getCommitSize();
					if (debugMode) {
						// Do nothing
					} else {
						DatabaseCommit.finish(true,
								object.isImmediatelyReport());
						Logger.getLogger(getClass()).debug("Commit!!");
					}
					attached.clear();
				}

				lastMainId = pFileRecord.getId();

				// Matching uses the equality ImportReport defines; an unknown id sets lastMainId
				// to 0, so the subordinates that follow are skipped until a known main record
				// appears.
				int existAt = mainRecordReport.indexOf(new ImportReport(
						lastMainId));

				LMImportRecord importRecord = new LMImportRecord(null, pFileRecord,
						-1, pFileRecord.getRecType(),
						object.getMainFixedFieldMapping(), object
								.getMainVarFieldMapping(), object.getValueMapping());
				if (existAt == -1) {
					lastMainId = 0;
					continue;
				}
				lastMainId = mainRecordReport.get(existAt).newId;

				Logger.getLogger(getClass()).debug("Found - id : " + lastMainId);

				if (importRecord.getLMRecord() != null) {
					ItemRelatedOperator.updateBibHeader(importRecord.getLMRecord());
				}

			} else if (lastMainId != 0) {

				// 前題subordinates 出現在main 之後
				LMImportRecord importRecord = new LMImportRecord(null, pFileRecord,
						lastMainId, pFileRecord.getRecType(),
						object.getAttachedFixedFieldMapping(), object
								.getAttachedVarFieldMapping(), object.getValueMapping());

				LMRecord attachedRecord = importRecord.getLMRecord();

				// When a MARC item tag is configured, the id is set to 0, so saving assigns a new
				// one.
				if (object.getMarcItemTag().length() != 0) {
					// 由MARC取item set recordID is 0 for INNOPAC using
					attachedRecord.setRecordId(0);
				}

				ValidateResultRecord[] validation = null;

				// Only under "2" is validation run, and then any error skips the record. In every
				// other case validation stays null, so no validation history is written.
				if (object.isFlagValidateContent()) {

					if (validateSave.equals("2")) {

						validation = validateContent(attachedRecord, false, null);

						if (validation.length > 0) {

							continue;

						}
					} else if (validateSave.equals("1")) {

						// Do nothing

					}

				}

				SaveReport saveReport;
				// Debug mode fakes a successful save report so the flow continues without touching
				// the database.
				if (debugMode) {
					saveReport = new SaveReport();
					saveReport.setStatus(1);
					saveReport.setSaved(true);

				} else {
					saveReport = RecordOperator.saveRecord(attachedRecord,
							object.isSkipAuthorityError(),
							HeadingChangeOperator.CHANGE_FROM_IMPORT);
					Logger.getLogger(getClass()).debug(
							"Save attach " + attachedRecord.getRecordId());
				}

				if (!debugMode) {
					// History is written only for status 1. The revision entry needs the record's
					// BIBID fixed field to parse as an int, or parseInt throws.
					if (saveReport.getStatus() == 1) {

						if (validation != null) {
							for (int i = 0; i < validation.length; i++) {
								history.insertValidateHistory(attachedRecord
										.getRecordType(), attachedRecord
										.getRecordId(), validation[i]
										.getErrorCode(),
										validation[i].getErrorMessage(), false);
							}
						}

						history.insertRevisionHistory(object.getAttachedRecordType(),
								attachedRecord.getRecordId(), LmSession
										.getCurrentStaff().getStaffId(), 'i',
								Integer.parseInt(attachedRecord.getFixedField()
										.getValue("BIBID")), false);
					}
				} else {
					Logger.getLogger(getClass()).debug(
							"Save attach " + attachedRecord.getRecordId());
				}

				// Added even when the save failed, because the list here only marks that work has
				// happened since the last commit.
				attached.add(attachedRecord);
			}
		}
		// Commits whatever remains after the last main-record boundary.
		DatabaseCommit.finish(true, object.isImmediatelyReport());

		Logger.getLogger(getClass()).debug("Last Commit Before Exit Import.");

		// Only the CSV reader gets a completion message here; the p-file outcome is reported by
		// doit's dialog.
		if (pFileReader instanceof CSVFileReaderRevised) {
			Messenger.info(shell, "Import CSV completed.");
		}
	}

}
