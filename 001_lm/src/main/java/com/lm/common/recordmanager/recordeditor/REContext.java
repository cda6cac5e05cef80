/*
 * Bundles the state of one record editing session: template id, original and current record,
 * record type, expected view, operation mode and a RecordIdList from the catalogue model package.
 * Only isUseDefaultValueFromTemplate derives anything.
 */
package com.lm.common.recordmanager.recordeditor;

import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.common.record.LMRecord;

public class REContext {
	
	private int templateId = 0;
	
	private LMRecord originalRecord = null;
	
	private LMRecord currentRecord = null;
	
	private RecordIdList recordIdList = null;

	private char recType;
	
	private char expectedView;
	
	private int operationMode = 0;

	public LMRecord getCurrentRecord() {
		return currentRecord;
	}

	public void setCurrentRecord(LMRecord currentRecord) {
		this.currentRecord = currentRecord;
	}

	public char getExpectedView() {
		return expectedView;
	}

	public void setExpectedView(char expectedView) {
		this.expectedView = expectedView;
	}

	public int getOperationMode() {
		return operationMode;
	}

	public void setOperationMode(int operationMode) {
		this.operationMode = operationMode;
	}

	public LMRecord getOriginalRecord() {
		return originalRecord;
	}

	public void setOriginalRecord(LMRecord originalRecord) {
		this.originalRecord = originalRecord;
	}

	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}
	
	/**
	 * True only for a positive template id in operation mode 0. E.g. template 5 in mode 0 gives
	 * true and in mode 1 gives false; template 0 always gives false.
	 */
	public boolean isUseDefaultValueFromTemplate(){
		if( templateId > 0 && operationMode == 0) return true;
		return false;
	}

	public char getRecType() {
		return recType;
	}

	public void setRecType(char recType) {
		this.recType = recType;
	}

	public RecordIdList getRecordIdList() {
		return recordIdList;
	}

	public void setRecordIdList(RecordIdList recordIdList) {
		this.recordIdList = recordIdList;
	}
}
