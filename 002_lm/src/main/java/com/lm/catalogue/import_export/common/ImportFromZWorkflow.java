/*
 * Imports records chosen in a Z39.50 search dialog, taking each one from ImportSource. Each record
 * gets an original id from a configured tag, has unwanted tags stripped, is validated and is saved
 * through the inherited saveMainRecord. On a successful save the validation results and a revision
 * history entry are written. DatabaseCommit.finish then ends that record's unit of work, and an
 * error dialog appears if it reports failure. Records rejected by the validation or heading checks
 * are skipped before any save or commit.
 */
package com.lm.catalogue.import_export.common;

import com.lm.catalogue.import_export.LMImportRecord;
import com.lm.catalogue.import_export.ui.Z3950SearchResultDialog;
import com.lm.circulation.common.impl.DatabaseCommit;
import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSession;
import com.lm.common.dboperator.AccesspointOperator;
import com.lm.common.dboperator.HistoryOperator;
import com.lm.common.dboperator.bean.AccesspointRecord;
import com.lm.common.lmoperator.text.CommonMessage;
import com.lm.common.misc.DialogSimpleText;
import com.lm.common.misc.Messenger;
import com.lm.common.record.LMRecord;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.SaveReport;
import com.lm.common.validator.bean.ValidateResultRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.marc4j.marc.Record;
import org.marc4j.marc.VariableField;

/**
 * Reading imported from Z records into cache and save to LM.
 */
public class ImportFromZWorkflow extends AImportWorkflow {		
	
	public ImportFromZWorkflow(Shell shell, ImportExportObject object) {
		super(shell, object);
		debugMode = false;
	}		
        
	public void doit() {
		Z3950SearchResultDialog search = new Z3950SearchResultDialog(shell, "com/lm/catalogue/import_export/gen_config.xml");
		ArrayList<Record> marcList = search.open();	
		Logger.getLogger(this.getClass()).debug("marcList size : " + marcList.size());
		ImportSource source = new ImportSource(marcList, object);
		HistoryOperator history = new HistoryOperator();		
		AccesspointRecord acp;
		LMRecord mainRecord;
		// Read once for the whole run; "2" is the mode in which validation results block the save,
		// matching validateContent.
		String validateSave = LmConfig.getValue(5);				
		while(source.hasNext()){
			LMImportRecord importRecord = source.getNext();
			StringBuffer authorHeadingTags = new StringBuffer();
			StringBuffer subjectHeadingTags = new StringBuffer(); 
			// Access points for the main record type are reread for each record and split into
			// author ('a') and subject ('s') tag lists, each tag followed by a comma.
			ArrayList<AccesspointRecord> acplist = AccesspointOperator.getAccesspoint(object.getMainRecordType());
			for(int i=0 ; i < acplist.size(); i++){
				acp = acplist.get(i);
				if(acp.getSearchType() == 'a')
					authorHeadingTags.append(acp.getTag() + ",");
				else if(acp.getSearchType() == 's')
					subjectHeadingTags.append(acp.getTag() + ",");
			}
			mainRecord = importRecord.getLMRecord();
			ImportReport report = new ImportReport();			
			// the id option names the MARC tag holding the original record id
			if(object.getIdOption() != 1){
				MarcTagDb extraction = new MarcTagDb(mainRecord.getMarcField()
					.getRecord().getVariableField(object.getIdOption()+""));
			    // The first run of seven digits in subfield a becomes the original id; for example
			    // "ocm0012345678" yields "0012345", parsed as 12345.
			    Pattern pt = Pattern.compile("\\d{7}");
			    Matcher mt = pt.matcher(extraction.getData("a"));		    
			    if(mt.find()){
			    	report.originalId = Integer.parseInt(mt.group());
			    	object.isCheckIdDuplication();
			    }else				    
			    	report.originalId = 0;
			}else 
				report.originalId = 0;
						    	
			mainRecord = importRecord.getLMRecord();
			mainRecord.setRecordId(report.originalId);
			// Zero means no id was found (id option 1, or no seven-digit run in the tag), and then
			// RecordOperator.removeId is applied before saving.
			if(report.originalId == 0) RecordOperator.removeId(mainRecord);			
						
			if(object.getRemoveTag().length() > 0){
				Record marcRecord = mainRecord.getMarcField().getRecord();
				// removeTag is a comma-separated tag list such as "856,999"; every field with one
				// of those tags is removed from the MARC record.
				String[] removeTags = object.getRemoveTag().split(",");
	
				if(removeTags.length > 0){
					List tags = marcRecord.getVariableFields(removeTags);
					for (int t = 0; t < tags.size(); t++){
						mainRecord.getMarcField().removeMarcTag((VariableField)tags.get(t), false); 
					}
				}
			}
						
			ValidateResultRecord[] resultRecords;
			resultRecords = validateContent(mainRecord, false, null);
			// Any validation result in mode "2" skips the record entirely: nothing is saved,
			// logged or committed for it.
			if(resultRecords != null && validateSave.equals("2") && resultRecords.length > 0){
				report.status = -1;
				continue;
			}

			if(object.isFlagAuthorizeHeading() && validateHeading(mainRecord, authorHeadingTags, subjectHeadingTags)){
				report.status = -1;
				continue;		
			}		
			
			// debugMode is set false in the constructor; when true, the record is only shown as
			// text in a dialog and never saved.
			if(debugMode){			
				DialogSimpleText dialogText = new DialogSimpleText(shell, SWT.NONE);
				dialogText.setWidth(500);dialogText.setHeight(600);
				dialogText.setInput(mainRecord.toString());
				dialogText.open();						
				continue;
			}
			
			SaveReport saveReport = saveMainRecord(mainRecord, report);
			Logger.getLogger(this.getClass()).debug("Import from Z39.50 : " + mainRecord.getRecordType() + mainRecord.getRecordId());
			if(saveReport.getStatus() == 1){
				if(resultRecords != null){
					for(int i = 0; i < resultRecords.length ; i++){
						history.insertValidateHistory(mainRecord.getRecordType(),  
								mainRecord.getRecordId(), resultRecords[i].getErrorCode(), resultRecords[i].getErrorMessage(), false);
					}
				}				
			
				// The commit is told whether this history row was written, that is whether
				// insertRevisionHistory returned 1; a failed save always finishes with false.
				boolean historySaved = history.insertRevisionHistory(object.getMainRecordType(), 
				    		mainRecord.getRecordId(), LmSession.getCurrentStaff().getStaffId(),'i',-1, false) == 1;
				if(!DatabaseCommit.finish(historySaved, false)){
					Messenger.error(shell, "catalogue.import_export", CommonMessage.getString("UnexpectedSQLException"));
				}
			}else{ 
				if(!DatabaseCommit.finish(false, false)){
					Messenger.error(shell, "catalogue.import_export", CommonMessage.getString("UnexpectedSQLException"));
				}				
			}			
		}			
	}

	
}
