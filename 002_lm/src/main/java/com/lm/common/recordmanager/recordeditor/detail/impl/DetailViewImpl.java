package com.lm.common.recordmanager.recordeditor.detail.impl;

import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.common.config.LmSession;
import com.lm.common.lmoperator.text.MarcFieldOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.record.FixedField;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.record.MarcField;
import com.lm.common.record.VarNonMARCField;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.recordeditor.commonui.FixedFieldComposite;
import com.lm.common.recordmanager.recordeditor.detail.ControlTagDetailGroup;
import com.lm.common.recordmanager.recordeditor.detail.DataTagDetailGroup;
import com.lm.common.recordmanager.recordeditor.detail.DetailView;
import com.lm.common.recordmanager.recordeditor.detail.VarNonMARCFieldDetailGroup;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.marc4j.marc.ControlField;
import org.marc4j.marc.DataField;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Subfield;
import org.marc4j.marc.VariableField;

public class DetailViewImpl{

	private DetailView view;
	private FixedFieldComposite fixedFieldView;
	private ControlTagDetailGroup ctrlTagView;
	private DataTagDetailGroup dataTagView;
	private VarNonMARCFieldDetailGroup varNonMarcView;
	private char recType;

	private boolean flagViewMode = false; //flag for set Screen to view mode
	// flag for add Listener for view composite
	private boolean alreadyAddListenerForSubComposite = false;
	
	// Store a copy of the LMRecord shown on screen
	private LMRecord oldLmRecord = null;

	// store information of recordId list
	private RecordIdList recordIdList;

	// store operation Mode
	private int operationMode;

	private ResourceBundle messages;

	public DetailViewImpl(DetailView view, ResourceBundle messages) {
		this.view = view;
		this.fixedFieldView = view.getFixedFieldComposite();
		this.recType = view.getFromScreenRecordType();
		this.ctrlTagView = view.getControlTagGroup();
		this.dataTagView = view.getDataTagGroup();
		this.varNonMarcView = view.getVarNonMARCFieldGroup();
		this.messages = messages;
	}

	public LMRecord getLMRecordDataFromScreen() {
		LMRecord lmRecord = null;
		lmRecord = LMRecordFactory.createLMRecord(recType);
		lmRecord.setRecordId(view.getFromScreenRecordId());

		FixedField fixedField = new FixedField(recType);
		String[] rfNames = fixedFieldView.getFixedName();
		for (int i = 0; i < rfNames.length; i++) {
			if (fixedFieldView.getFixedFieldValue(rfNames[i]) == null) {
				fixedField.setValue(rfNames[i], "");
			} else {
				fixedField.setValue(rfNames[i], fixedFieldView.getFixedFieldValue(rfNames[i]));
			}
		}
		lmRecord.setFixedField(fixedField);
		
		VarNonMARCField varNonMARCField = new VarNonMARCField(recType);
		rfNames = varNonMarcView.getCurrentAvaliableVarNonMARCFieldName();
		for (int i = 0; i < rfNames.length; i++) {
			varNonMARCField.setValue(rfNames[i], varNonMarcView.getVariableNonMarcData(rfNames[i]));
		}
		//Need to Get VarNonMARC ObjectValue that not display on Screen
		RecFieldRecord[] rfRecords = SearchRecField.getInstance().getRecFieldRecordsForVariableField(recType);
		for (int i = 0; i < rfRecords.length; i++) {
			boolean found=false;
			for (int j = 0; j < rfNames.length; j++) {
				if(rfRecords[i].getRFName().equals(rfNames[j])){
					found=true;
					break;
				}
			}
			//If not found this RFName store old data to LmRecord
			if(!found){
				// Fields that the table does not show take their value from oldLmRecord, and a
				// missing value becomes "". This relies on setLMRecordDataToScreen having run
				// first, because oldLmRecord is only set there.
				String value=oldLmRecord.getVarNonMARCField().getValue(rfRecords[i].getRFName());
				if(value==null)
					value="";
				varNonMARCField.setValue(rfRecords[i].getRFName(),value);
			}
		}
		lmRecord.setVarNonMARCField(varNonMARCField);

		// if this Record is Bib/Auth/Holdings Get Information of MARCField
		// from dataTag and controlTag
		if (recType == 'b'
				|| recType == 'a'
				|| recType == 'h') {
			// create MarcField
			MarcField marcField = new MarcField(recType);

			// get information from Control Tag
			for (int i = 0; i < ctrlTagView.dataSize(); i++) {
				String[] ctrlTag = ctrlTagView.getRowOfData(i);
				// If 008 not contain enough String(40 character)
				// pad it with spaces to 40 character
				if (ctrlTag[0].equals("008")) {
					// A value of 35 characters gets 5 spaces added. A value of 40 characters or
					// more is left as it is.
					if (ctrlTag[1].length() < 40) {
						StringBuffer buffer = new StringBuffer(ctrlTag[1]);
						for (int j = 0; j < 40 - ctrlTag[1].length(); j++) {
							buffer.append(" ");
						}
						ctrlTag[1] = buffer.toString();
					}
				}
				// -1 means the row has no group number, so the overload without a group is used.
				if (ctrlTagView.getGroupNumber(i) != -1)
					marcField.addMarcCtrlTag(ctrlTag[0], ctrlTag[1], ctrlTagView
							.getGroupNumber(i));
				else
					marcField.addMarcCtrlTag(ctrlTag[0], ctrlTag[1]);
			}

			// get information from Data Tag
			for (int i = 0; i < dataTagView.dataSize(); i++) {
				String[] dataTag = dataTagView.getRowOfData(i);
				// Data-tag rows with an empty data column are dropped. Columns 1 and 2 are the
				// indicators, and they must not be empty because charAt(0) is read from them.
				if (!dataTag[DataTagDetailGroup.COLUMN_DATA].equals("")) {
					ArrayList<String> subfields = new ArrayList<String>();
					ArrayList<String> dataLists = new ArrayList<String>();
					MarcFieldOperator
							.seperateSubfieldAndDataFromREDetailPattern(
									dataTag[3], subfields, dataLists, false);
					char[] subs = new char[subfields.size()];
					String[] datas = new String[dataLists.size()];
					for (int j = 0; j < subfields.size(); j++) {
						// Only the first character of each subfield code is kept. Both arrays are
						// filled by the subfield count.
						subs[j] = subfields.get(j).charAt(0);
						datas[j] = dataLists.get(j);
					}

					if (dataTagView.getGroupNumber(i) != -1)
						marcField.addMarcDataTag(dataTag[0], subs, datas,
								dataTag[1].charAt(0), dataTag[2].charAt(0),
								dataTagView.getGroupNumber(i));
					else
						marcField.addMarcDataTag(dataTag[0], subs, datas,
								dataTag[1].charAt(0), dataTag[2].charAt(0));
				}
			}

			// get information from Leader
			marcField.setLeader(MarcFactory.newInstance().newLeader(
					view.getFromScreenLeader()));

			lmRecord.setMarcField(marcField);
		}
		return lmRecord;

	}

	/**
	 * Set information to screen from LMRecord
	 * 
	 * @param record --
	 *            LMRecord to be displayed on Screen
	 * @param recordIdList --
	 *            list of record ids that search for
	 * @param operationMode --
	 *            current operation mode of the screen
	 */
	public void setLMRecordDataToScreen(LMRecord record, RecordIdList recordIdList, int operationMode) {

		this.recordIdList = recordIdList;
		this.operationMode = operationMode;

		clearDataInScreen();
		// A clone is kept so that fields hidden from the screen can be put back when the record is
		// rebuilt from the screen.
		this.oldLmRecord = (LMRecord) record.clone();

		// set RecordId and Status
		view.setToScreenRecordId(record.getRecordId());
		view.setToScreenOperationMode(operationMode);

		//set Leader
		if (record.getMarcField() == null) {
			view.setToScreenLeader(new MarcField(record.getRecordType()).getLeader().toString());
		} else {
			view.setToScreenLeader(record.getMarcField().getLeader().toString());
		}

		// set total and current member of search records
		view.setToScreenCurrentOfAllRecord(recordIdList.getCurrentUserIndex() + 1, recordIdList.size());
		// if this Record is Bib/Auth/Holdings Get Information of MARCField
		// to Data Tag and controlTag
		if (recType == 'b'
				|| recType == 'a'
				|| recType == 'h') {
			view.setLeaderVisable(true);
			// clear Data before set data from LMRecord
			clearDataInScreen();

			// Setting the MARC Data for Control Tag and Data Tag
			if (record.getMarcField() != null) {
				List list = record.getMarcField().getRecord().getVariableFields();
				for (int i = 0; i < list.size(); i++) {
					VariableField vtemp = (VariableField) list.get(i);
					// Tags below 10 (001 to 009) are control fields and the rest are data fields.
					// A tag that is not numeric makes parseInt throw.
					if (Integer.parseInt(vtemp.getTag()) >= 10) {
						String[] input = new String[4];
						input[0] = ((DataField) vtemp).getTag();
						input[1] = ((DataField) vtemp).getIndicator1() + "";
						input[2] = ((DataField) vtemp).getIndicator2() + "";
						List subFields = ((DataField) vtemp).getSubfields();
						StringBuffer buffer = new StringBuffer();
						for (int j = 0; j < subFields.size(); j++) {
							// Builds the pattern "|" + code + data for each subfield, for example
							// "|aTitle|bSub". getLMRecordDataFromScreen splits this pattern back
							// into subfields.
							buffer.append("|");
							buffer.append(((Subfield) subFields.get(j)).getCode());
							buffer.append(((Subfield) subFields.get(j))
									.getData());
						}
						input[3] = buffer.toString();
						dataTagView.addRowOfData(
								input,
								Integer.parseInt(((DataField) vtemp)
										.getId().toString().substring(1, 3)));

					} else {
						String[] input = new String[2];
						input[0] = ((ControlField) vtemp).getTag();
						input[1] = ((ControlField) vtemp).getData();
						ctrlTagView.addRowOfData(input, Integer.parseInt(((ControlField) vtemp).getId().toString().substring(1, 3)));
					}
				}
			}
			// Called only after all rows are added, so each group can finish its own setup on the
			// full data.
			ctrlTagView.completeSetLMRecordForThisGroup();
			dataTagView.completeSetLMRecordForThisGroup();
		} else {
			view.setLeaderVisable(false);
		}

		// Setting FixedField
		FixedField fixedField = record.getFixedField();
		if (fixedField != null) {
			String[] allFieldName = fixedField.getAllFixedFieldName();
			String[] allValue = fixedField.getAllValue();
			for (int i = 0; i < allValue.length; i++) {
				fixedFieldView.setFixedFieldValueByRFName(allValue[i], allFieldName[i]);
			}
		}

		// Setting VariableField
		VarNonMARCField varNonMARCField = record.getVarNonMARCField();
		if (varNonMARCField != null) {
			String[] allFieldName = varNonMARCField.getAllVarNonMARCFieldName();
			String[] allValue = varNonMARCField.getAllValue();
			for (int i = 0; i < allValue.length; i++) {
				varNonMarcView.setVariableNonMarcData(allFieldName[i], allValue[i]);
			}
		}
		
		// complete set information for VarNonMAPCField group
		varNonMarcView.completeSetLMRecordForThisGroup();

		//if record was deleted then disable some screen else recover to normal disable
		if (fixedField.getValue("REC_STATE") != null) {
			// trim lets a padded state such as "d " also count as deleted.
			if (fixedField.getValue("REC_STATE").trim().equals("d")) {
				setScreenForRecordWasDeleted(recType, true);
			} else {
				setScreenForRecordWasDeleted(recType, false);
			}
		}		
		
		//Get Branch or Location Id
		String branch = fixedField.getValue("BRANCHID");
		if (branch == null) {
			branch = fixedField.getValue("LOCID");
			if (branch == null)
				branch = "";
		}
		// The branch or location id is cut to 3 characters before the permission check, so "ABCD"
		// becomes "ABC".
		if (branch.length() > 3)
			branch = branch.substring(0, 3);

		//disable Button for some case like Insert mode,View Only mode
		if (operationMode == 0
				|| operationMode == -1) {
			view.setOpacDisplayButtonEnable(false);
			view.setHistoryButtonEnable(false);
		} else {
			// OPAC display is only enabled for records of type 'b'.
			view.setOpacDisplayButtonEnable(record.getRecordType() == 'b');
			view.setHistoryButtonEnable(LmSession.hasPermission(220, branch));
		}
	}

	/**
	 * For disable some screen when this record was deleted or not Case active is true will
	 * disable screen and vice versa
	 * 
	 * @param active
	 */
	private void setScreenForRecordWasDeleted(char recType, boolean active) {
		if (active) {
			//Disable FixedFieldComposite
			fixedFieldView.setEnabled(false);
			//Enable Label "Record was deleted"
			view.setLabelRecordWasDeletedVisible(true);
			
			varNonMarcView.setVisible(false);
			if (recType == 'b'
					|| recType == 'a'
					|| recType == 'h') {
				ctrlTagView.setVisible(false);
				dataTagView.setVisible(false);
			}
			
			//Disable some button like save button and some callout button
			view.getSaveButton().setEnabled(false);
			view.getOPACPreviewButton().setEnabled(false);
			view.getPrintButton().setEnabled(false);
		} else {
			//Disable Label "Record was deleted" Enable FixedFieldComposite
			view.setLabelRecordWasDeletedVisible(false);
			fixedFieldView.setEnabled(true);
			
			//Enable another View Group
			varNonMarcView.setVisible(true);
			if (recType == 'b'
					|| recType == 'a'
					|| recType == 'h') {
				ctrlTagView.setVisible(true);
				dataTagView.setVisible(true);
			}
			
			//Enable some button like save button and some callout button
			if (!flagViewMode) {
				view.getSaveButton().setEnabled(true);
			}
			view.getOPACPreviewButton().setEnabled(true);
			if (LmSession.hasPermission(205)) {
				view.getPrintButton().setEnabled(true);
			} else {
				view.getPrintButton().setEnabled(false);
			}
		}
	}

	/**
	 * Clear data in all group in Detail tab
	 */
	public void clearDataInScreen() {
		if (recType == 'b'
				|| recType == 'a'
				|| recType == 'h') {
			ctrlTagView.clearData();
			dataTagView.clearData();
		}
		fixedFieldView.clearData();
		varNonMarcView.clearData();
	}

	/**
	 * Set this Screen to ViewMode Prevent user from enter some information
	 */
	public void setToViewMode() {
		if (recType == 'b'
				|| recType == 'a'
				|| recType == 'h') {
			ctrlTagView.setToViewMode();
			dataTagView.setToViewMode();
		}
		varNonMarcView.setToViewMode();
		fixedFieldView.setToViewMode();

		view.getSaveButton().setEnabled(false);
		flagViewMode = true;
	}

	/**
	 * Add EventListener (Keyboard event, Mouse event, etc.) for this Screen
	 * that event take place between this screen. (like when click enter some
	 * Text take doubleClick Event to the column that user enter value)
	 * 
	 */
	public void addEventListenerForSubComposite() {
		// Listeners are added only once, so repeated calls do not stack duplicate handlers.
		if (alreadyAddListenerForSubComposite)
			return;
		if (recType == 'b'
				|| recType == 'a'
				|| recType == 'h') {
			ctrlTagView.addAllEventListener();
			dataTagView.addAllEventListener();
		}
		varNonMarcView.addAllEventListener();
		alreadyAddListenerForSubComposite = true;
	}

	/**
	 * Check if we have add Event Listener for this Screen already we need not
	 * to add listener for 2 times
	 * 
	 * @return true - Already add Listener false- not add yet
	 */
	public boolean isAddEventListenerForSubCompositeAlready() {
		return alreadyAddListenerForSubComposite;
	}

	/**
	 * For copying some field from LMRecord that has recordId is recordIdToCopy
	 * to this Record
	 * 
	 * @param currentRecord
	 * @param recordIdToCopy
	 */
	public void copyRecordValueToCurrentRecord(int recordIdToCopy, LMRecord currentRecord) {
		LMRecord record = LMRecordFactory.createLMRecord(currentRecord.getRecordType());
		record.setRecordId(recordIdToCopy);

		int status = RecordOperator.loadRecord(record);
		if (status == -2) {
			Messenger.error(view.getShell(), messages.getString("Error"), messages.getString("msgBoxLoadIncomplete"));
			return;
		} else if (status == -1) {
			Messenger.error(view.getShell(), messages.getString("Error"), messages.getString("msgBoxLoadIncomplete"));
			return;
		}
		// Both failure codes show the same message and leave the screen unchanged. The loaded
		// record is reset first, and then the fields below are taken from currentRecord.
		LMRecordFactory.resetLMRecordSomeField(record);
		
		//copy some field from current Record to this Record
		if (record.getRecordType() == 'b') {
			FixedField ff = record.getFixedField();
			ff.setValue("CREATED", currentRecord.getFixedField().getValue("CREATED"));
			ff.setValue("UPDATED", currentRecord.getFixedField().getValue("UPDATED"));
			ff.setValue("REVISION", currentRecord.getFixedField().getValue("REVISION"));
			ff.setValue("CAT_DATE", currentRecord.getFixedField().getValue("CAT_DATE"));
		}
		else if (record.getRecordType() == 'p') {
			FixedField ff = record.getFixedField();
			FixedField currentff = currentRecord.getFixedField();
			ff.setValue("CREATED", currentff.getValue("CREATED"));
			ff.setValue("UPDATED", currentff.getValue("UPDATED"));
			ff.setValue("REVISION", currentff.getValue("REVISION"));
			ff.setValue("BLOCK_UNTIL", currentff.getValue("BLOCK_UNTIL"));
			ff.setValue("LAST_CIRC", currentff.getValue("LAST_CIRC"));
			ff.setValue("CLM_RTN", currentff.getValue("CLM_RTN"));
			ff.setValue("CUR_CHKOUT", currentff.getValue("CUR_CHKOUT"));
			ff.setValue("CUR_RESERVE", currentff.getValue("CUR_RESERVE"));
			ff.setValue("LAST_CIRC", currentff.getValue("LAST_CIRC"));
			ff.setValue("EXP_DATE", currentff.getValue("EXP_DATE"));
			ff.setValue("HIGH_ODUE", currentff.getValue("HIGH_ODUE"));
			ff.setValue("ILL_REQ", currentff.getValue("ILL_REQ"));
			ff.setValue("MAN_BLK", currentff.getValue("MAN_BLK"));
			ff.setValue("OWED", currentff.getValue("OWED"));
			ff.setValue("DEBIT", currentff.getValue("DEBIT"));
			ff.setValue("PHOTO_USE", currentff.getValue("PHOTO_USE"));
			ff.setValue("TOT_PAYMENT", currentff.getValue("TOT_PAYMENT"));
			ff.setValue("TOT_CHKOUT", currentff.getValue("TOT_CHKOUT"));
			ff.setValue("TOT_RENEW", currentff.getValue("TOT_RENEW"));
			ff.setValue("PTN_MSG", currentff.getValue("PTN_MSG"));
			
			VarNonMARCField vf = record.getVarNonMARCField();
			vf.setValue("BARCODE", currentRecord.getVarNonMARCField().getValue("BARCODE"));
			vf.setValue("PASSWORD", currentRecord.getVarNonMARCField().getValue("PASSWORD"));
		}
		
		// The current record's id replaces the loaded id, so a later save targets the record being
		// edited and not the source record.
		record.setRecordId(currentRecord.getRecordId());
		// Redisplays using the record id list and operation mode stored by the last
		// setLMRecordDataToScreen.
		setLMRecordDataToScreen(record, recordIdList, operationMode);
	}
}
