/*
 * Abstract base for import workflows. A subclass implements doit to read records, then calls
 * validateContent and validateHeading before saveMainRecord for each record. An ImportReport
 * carries the original id into the save and the status back out. Saving follows the shared
 * ImportExportObject options, chiefly the replace option and the main record type.
 */
package com.lm.catalogue.import_export.common;

import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.HeadingChangeOperator;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.SaveReport;
import com.lm.common.recordmanager.recordeditor.marcmerge.MergeBib;
import com.lm.common.validator.LMValidator;
import com.lm.common.validator.bean.ValidateResultRecord;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.marc4j.marc.DataField;

/**
 * Abstract class for storing different type of loading workflows.
 *
 */

    
public abstract class AImportWorkflow {
	protected ImportExportObject object;
	/**
	 * When true, saveMainRecord writes nothing and reports success using the report's original id.
	 */
	protected boolean debugMode = false;
	protected Shell shell;
	
	public AImportWorkflow(Shell shell, ImportExportObject object) {
		this.shell = shell;
		this.object = object;
	}
	
	public abstract void doit();
	protected boolean saveAttachRecord(){
		return false;
	}
	/**
	 * Saves the record, first handling a duplicate bibliographic record. The status is 1 on
	 * success and -1 on a failed delete; outside debug mode it is also copied into report.status.
	 */
	protected SaveReport saveMainRecord(LMRecord record, ImportReport report){
		SaveReport saveReport = null;
		boolean alreadyMerge = false;
		if(this.debugMode){
			saveReport = new SaveReport();
			saveReport.setStatus(1);
			saveReport.setSaved(true);
			record.setRecordId(report.originalId);			
		}else{
			// With replace option 0, or any main type other than 'b', no duplicate check is made
			// and the record goes straight to a normal save.
			if(object.getReplaceOption() != 0 && object.getMainRecordType() == 'b'){
				ValidateResultRecord[] duplication = LMValidator.checkDuplicationOfBibRecord(record, 0);
				if(duplication.length > 0){
					saveReport = new SaveReport();
					saveReport.setSaved(true);
					record.setRecordId(report.originalId);
					// option 2 merges into the duplicate, any other option deletes it before saving
					if(object.getReplaceOption() == 2){
						alreadyMerge = true;
						saveReport.setStatus(new MergeBib().mergeImport(record));
					}else{
						// Replace path: the duplicate is deleted as a record and then from the bib
						// base. Only when both return 1 is a 'd' revision entry written and the
						// normal save below allowed to run.
						SaveReport delete = RecordOperator.deleteRecord(record.getRecordId(), record .getRecordType(), object.isSkipAuthorityError());
						if(delete.getStatus() == 1){
							if(RecordOperator.deleteBibbase(record.getRecordId()) ==  1){
								new HistoryOperator().insertRevisionHistory(record.getRecordType(), record.getRecordId(), LmSession.getCurrentStaff().getStaffId(), 'd', 0, false);
								alreadyMerge = false;
							}else{
								alreadyMerge = true;
								saveReport.setStatus(-1);
							}
						}else{
							saveReport.setStatus(-1);
							alreadyMerge = true;
						}
					}
				}else{
					alreadyMerge = false;
				}
			}
			// alreadyMerge marks a merge or a failed delete; in those cases the status set above
			// stands and no normal save is made.
			if(!alreadyMerge){
				saveReport = RecordOperator.saveRecord(record, object.isSkipAuthorityError(), HeadingChangeOperator.CHANGE_FROM_IMPORT);
				if(saveReport.getStatus() == 1){
					new HistoryOperator().insertRevisionHistory(record.getRecordType(), record.getRecordId(), LmSession.getCurrentStaff().getStaffId(), 'i', -1, false);
				}
			}
			report.status = saveReport.getStatus();
			
		}
		return saveReport;
	}
	
	/**
	 * Validates the record according to user preference.
	 */
	protected ValidateResultRecord[] validateContent(LMRecord record, boolean recordFound, String[] approveTags){
		ValidateResultRecord[] resultRecords = null;
		if (object.isFlagValidateContent()) {
			// Config value 5 selects the validation mode; only "2" produces results, so null comes
			// back when the flag is off or in any other mode.
			String validateSave = LmConfig.getValue(5);
			if(validateSave.equals("2")){
				resultRecords = LMValidator.validateLMRecord(record, false, null);
			}else if(validateSave.equals("1")){
			}
		} 			
		return resultRecords;
	}
	
	protected boolean validateHeading(LMRecord record, StringBuffer authorHeadingTags, StringBuffer subjectHeadingTags){
		List dataFields = record.getMarcField().getRecord().getDataFields();	
		boolean pass = true;
		for (int i = 0; i < dataFields.size(); i++) {
			DataField dataField = (DataField) dataFields.get(i);
			// The tag lists are comma-joined strings such as "100,110,", so a field matches when
			// its tag occurs anywhere in the list.
			if(authorHeadingTags.indexOf(dataField.getTag()) != -1) pass &= LMValidator.isBibConflictWithAuthorUnestablished(dataField); 
			if(subjectHeadingTags.indexOf(dataField.getTag()) != -1) pass &= LMValidator.isBibConflictWithSubjectUnestablished(dataField);
		}
		return false;
	}
}
