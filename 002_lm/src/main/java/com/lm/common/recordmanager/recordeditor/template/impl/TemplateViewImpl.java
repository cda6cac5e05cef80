/*
 * Moves record data between a template-based record editor screen and an LMRecord, in both
 * directions. setLMRecordDataToScreen fills the fixed-field and variable non-MARC parts, and for
 * record types 'b', 'a' and 'h' also one MARC control row and one data row per template detail, in
 * template order. getLMRecordDataFromScreen reads those rows back in the same order and merges
 * them into the old record's MARC fields, carrying over old fields that no row covered. Rows are
 * matched to MARC fields by the template group kept in chars 1-2 of each field id.
 * setLMRecordDataToScreen also stores the record list, mode and template id that
 * copyRecordValueToCurrentRecord reuses, so it must run first.
 */
package com.lm.common.recordmanager.recordeditor.template.impl;

import com.lm.catalogue.newedit.model.ControlTagModelForRETemplate;
import com.lm.catalogue.newedit.model.DataTagModelForRETemplate;
import com.lm.catalogue.newedit.model.RecordIdList;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.lmoperator.text.MarcFieldOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.misc.Messenger;
import com.lm.common.record.FixedField;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.record.MarcField;
import com.lm.common.record.VarNonMARCField;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmanager.recordeditor.commonui.FixedFieldComposite;
import com.lm.common.recordmanager.recordeditor.template.ControlTagTmplGroup;
import com.lm.common.recordmanager.recordeditor.template.DataTagTmplGroup;
import com.lm.common.recordmanager.recordeditor.template.TemplateView;
import com.lm.common.recordmanager.recordeditor.template.VarNonMARCFieldTmplGroup;
import com.lm.common.recordmetadata.RecMarcSubfieldRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.common.recordmetadata.SearchRecMarcSubfield;
import com.lm.common.recordmetadata.SearchRecMarcTag;
import com.lm.common.templatemanager.TemplateDetailRecord;
import com.lm.common.templatemanager.TemplateManager;
import com.lm.common.validator.LMValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.marc4j.marc.ControlField;
import org.marc4j.marc.DataField;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Record;
import org.marc4j.marc.Subfield;
import org.marc4j.marc.VariableField;

public class TemplateViewImpl {

	private TemplateView view=null;
	/**
	 * Read once in the constructor; only 'b', 'a' and 'h' make the methods use the MARC control
	 * and data groups and the leader.
	 */
	private char recType;
	private ControlTagTmplGroup ctrlTagView;
	private DataTagTmplGroup dataTagView;
	private FixedFieldComposite fixedFieldView;
	private VarNonMARCFieldTmplGroup varNonMarcView;
	/**
	 * Set by setToViewMode; once true, setScreenForRecordWasDeleted(false) no longer re-enables
	 * the save button.
	 */
	private boolean flagViewMode = false;
	/**
	 * Guard so addEventListenerForSubComposite attaches listeners only once.
	 */
	private boolean alreadyAddListenerForSubComposite = false;
	/**
	 * recordIdList, operationMode and templateId stay unset until setLMRecordDataToScreen runs;
	 * copyRecordValueToCurrentRecord reads them from there.
	 */
	private RecordIdList recordIdList;
	private int operationMode;
	private int templateId;
	private ResourceBundle messages;
	
	public TemplateViewImpl(TemplateView view,ResourceBundle messages){
		this.view = view;
		recType = view.getFromScreenRecordType();
		fixedFieldView = view.getFixedFieldComposite();
		ctrlTagView = view.getControlTagGroup();
		dataTagView = view.getDataTagGroup();
		varNonMarcView = view.getVarNonMARCFieldGroup();
		this.messages = messages;
	}
	
	/**
	 * Replaces the composite that every later fill, read, clear and enable call uses.
	 */
	public void setFixedFieldComposite(FixedFieldComposite fixedField){
		this.fixedFieldView = fixedField;
	}
	
	/**
	 * Writes the screen values into oldRecord itself and returns that same object. The control and
	 * data rows are expected to line up, by index, with the template's control-zone and data-zone
	 * details, as setLMRecordDataToScreen adds them. Types other than 'b', 'a' and 'h' get only
	 * fixed and variable non-MARC values.
	 */
	public LMRecord getLMRecordDataFromScreen(int tmplId, LMRecord oldRecord){
		LMRecord lmRecord=oldRecord;
		FixedField fixedField=lmRecord.getFixedField();
		String[] rfNames = fixedFieldView.getFixedName();
		for(int i=0;i<rfNames.length;i++){
			// A null screen value is stored as an empty string.
			if(fixedFieldView.getFixedFieldValue(rfNames[i])==null){
				fixedField.setValue(rfNames[i], "");				
			}else{
				fixedField.setValue(rfNames[i], fixedFieldView.getFixedFieldValue(rfNames[i]));
			}
			
		}
		lmRecord.setFixedField(fixedField);
		
		
		VarNonMARCField varNonMARCField=lmRecord.getVarNonMARCField();
		rfNames = varNonMarcView.getCurrentAvaliableVarNonMARCFieldName();
		for(int i=0;i<rfNames.length;i++){
			varNonMARCField.setValue(rfNames[i], varNonMarcView.getVariableNonMarcData(rfNames[i]));
		}
		lmRecord.setVarNonMARCField(varNonMARCField);
		if(recType=='b'||recType=='a'||recType=='h'){
			MarcField marcField = new MarcField(recType);
			MarcField oldMarcField = lmRecord.getMarcField();//get old MARC field
			List oldControlMarcList = oldMarcField.getRecord().getControlFields();
			List oldDataMarcList = oldMarcField.getRecord().getDataFields();
			
			
			ArrayList ctrlTagList = new ArrayList();
			TemplateDetailRecord[] tmplDetails = TemplateManager.getTmplDetailForControlZone(tmplId);
			// One flag per old control field, set when a template row covers it; unflagged old
			// fields are copied back unchanged after the template rows.
			boolean[] alreadySet = new boolean[oldControlMarcList.size()];
			for (int i = 0; i < alreadySet.length; i++) {
				alreadySet[i] = false;
			}
			
			for(int i=0;i<ctrlTagView.dataSize();i++){
				String[] ctrlRow = ctrlTagView.getRowOfData(i);
				String tag = ctrlRow[0].substring(0, 3);
				int position = -1;
				// Labels carry a position only when they hold a comma. For example, "008,POS:
				// 7-10" splits on ": " to "7-10", then on "-" to "7", so position is 7.
				// Whole-field tags keep -1.
				if (ctrlRow[0].indexOf(",") > -1) {
					position = Integer.parseInt(ctrlRow[0]
							.split(": ")[1].split("-")[0]);
				}
				String data = ctrlRow[2];
				// 008 is built from positional slices, one per template row, all going into one
				// model.
				if (tag.equals("008")) {
					ControlTagModelForRETemplate model;
					int length = 0;
					if (recType == 'b') {
						// For 'b' the slice length depends on the template's material type; other
						// types look it up with 'a'.
						length = SearchRecMarcSubfield.getInstance().getLength(
								recType, tag, TemplateManager.getTypeMat(tmplId),
								position);
					} else {
						length = SearchRecMarcSubfield.getInstance().getLength(
								recType, tag, 'a', position);
					}
					StringBuffer buffer = null;
					boolean found008 = false;
					for (int j = 0; j < ctrlTagList.size(); j++) {
						model = (ControlTagModelForRETemplate) ctrlTagList.get(j);
						if (model.getTag().equals(tag)) {
							
							buffer = new StringBuffer(model.getData());
							// Overwrites chars position to position+length of the 008 already
							// being built with the row data, after StringOperator.fillBehind with
							// ' ' and the slice length.
							buffer.replace(position, position+length, StringOperator.fillBehind(' ', data, length));
							model.setData(buffer.toString());
							found008 = true;
							break;
						}

					}
					if (!found008) {
						model = new ControlTagModelForRETemplate();
						model.setTag("008");
						buffer = new StringBuffer();
						// If the old record has no 008, the base is '|' chars: 40 for 'b' (the
						// NAT_CONT splice below reads up to index 40), else 39. When the old
						// record has an 008, the last one in the list replaces this base.
						for(int k=0;k<(recType=='b'?40:39);k++){
							buffer.append('|');
						}
						for(int z=0;z<oldControlMarcList.size();z++){
							ControlField controlTag = (ControlField)oldControlMarcList.get(z);
							if(controlTag.getTag().equals("008")){
								buffer = new StringBuffer(controlTag.getData());
							}
						}
	
						buffer.replace(position, position+length,
								StringOperator.fillBehind(' ', data, length));
						model.setData(buffer.toString());
						// Flags the old 008 as covered so the loop after the template rows does
						// not add it a second time.
						for (int k = 0; k < oldControlMarcList.size(); k++) {
							if (((ControlField) oldControlMarcList.get(k)).getTag()
									.equals("008")) {
								alreadySet[k] = true;
								break;
							}
						}
						// The group comes from the first 008 row; later 008 rows only splice data.
						model.setGroup(tmplDetails[i].getGroup());
						ctrlTagList.add(model);
					}
				} else {
					for(int j=0;j<oldControlMarcList.size();j++){
						ControlField ctrlField = (ControlField)oldControlMarcList.get(j);
						// The group is the two digits at id chars 1-2; an id "10205245" gives
						// group 2. The old field is flagged even when the screen value is blank,
						// so clearing the row drops it from the record.
						if(ctrlField.getTag().equals(tag) && Integer.parseInt(ctrlField.getId().toString().substring(1,3)) == tmplDetails[i].getGroup()){
							
							alreadySet[j] = true;
							break;
						}
					}
					// Only non-blank values produce a control field.
					if(!data.trim().equals("")){
						ControlTagModelForRETemplate model = new ControlTagModelForRETemplate();
						model.setTag(tag);
						model.setData(data);
						model.setGroup(tmplDetails[i].getGroup());
						ctrlTagList.add(model);
					}
				}
			}
			for(int i=0;i<ctrlTagList.size();i++){
				ControlTagModelForRETemplate model = (ControlTagModelForRETemplate)ctrlTagList.get(i);
				//Put NAT_CONT into position 24 of the 008 field
				if (model.getTag().equals("008") && recType == 'b') {
					String data008 = model.getData();

					String natCont = fixedField.getValue("NAT_CONT");

					if (natCont.trim().equals("#") || natCont.trim().equals("")) {
						natCont = " "; // make it blank
					}
					// replace original 008 value
					if (recType == 'h') {
						model.setData(data008.substring(0,24)+natCont+data008.substring(25,32));
					} else {
						// Puts NAT_CONT at index 24 and keeps indexes 0-23 and 25-39, so data008
						// must hold at least 40 chars. Anything past index 39 is dropped.
						model.setData(data008.substring(0,24)+natCont+data008.substring(25,40));
					}
				}
				marcField.addMarcCtrlTag(model.getTag(), model.getData(), model.getGroup());
			}

			//add other data not in pattern
			boolean found = false;
			ControlField temp = null;
			// Old control fields that no template row covered keep their tag, data and group, the
			// group taken from id chars 1-2.
			for(int i=0;i<alreadySet.length;i++){
				if(!alreadySet[i]){
					temp = (ControlField)oldControlMarcList.get(i);					
					marcField.addMarcCtrlTag(temp.getTag(), temp.getData(), Integer.parseInt(temp.getId().toString().substring(1, 3)));
				}
			}


			tmplDetails = TemplateManager.getTmplDetailForDataZone(tmplId);
			alreadySet = new boolean[oldDataMarcList.size()];
			for(int i=0;i<alreadySet.length;i++){
				alreadySet[i] = false;
			}
			DataTagModelForRETemplate dataTagModel;
			ArrayList dataTagList = new ArrayList();
			// Loops over the data-zone details and reads the screen row at the same index, so the
			// view needs at least that many rows.
			for(int i=0;i<tmplDetails.length;i++){
				String[] dataFieldRow = dataTagView.getRowOfData(i);
				String data = dataFieldRow[2];
				String tag = dataFieldRow[0].substring(0, 3);
				// Labels are "tag|code", for example "245|a" gives 'a'; the pipe is escaped
				// because split takes a regex.
				char subfield = dataFieldRow[0].split("\\|")[1].charAt(0);
				String ind1 = dataFieldRow[3];
				String ind2 = dataFieldRow[4];
				found = false;
				for(int j=0;j<dataTagList.size();j++){
					dataTagModel = (DataTagModelForRETemplate)dataTagList.get(j);
					// Rows with the same tag and group are joined into one model. Rows 245|a
					// "Title" and 245|b "Sub" in group 1 give data "|aTitle|bSub".
					if(tag.equals(dataTagModel.getTag()) && (tmplDetails[i].getGroup() == dataTagModel.getGroup())){
						StringBuffer buffer = new StringBuffer(dataTagModel.getData());
						buffer.append("|");
						buffer.append(subfield);
						buffer.append(data);
						dataTagModel.setData(buffer.toString());
						dataTagList.set(j, dataTagModel);
						found = true;
						break;
					}
				}
				if(!found){
					dataTagModel = new DataTagModelForRETemplate();
					dataTagModel.setTag(tag);
					dataTagModel.setData("|"+subfield+data);
					Record marcOldRecord=oldMarcField.getRecord();
					List oldList=marcOldRecord.getDataFields();
					char oldIndi1=' ';
					char oldIndi2=' ';
					// Starts from the indicators of the old field with the same tag and group;
					// with several matches the last one wins, and with none both stay blank.
					for (int k = 0; k < oldList.size(); k++) {
						DataField tempField=(DataField)oldList.get(k);
						if(tempField.getTag().equals(tag) && Integer.parseInt(tempField.getId().toString().substring(1, 3)) == tmplDetails[i].getGroup()){
							oldIndi1=tempField.getIndicator1();
							oldIndi2=tempField.getIndicator2();//Get old Indi because it had not defined in detail pattern
						}
					}
					dataTagModel.setInd1(oldIndi1);
					dataTagModel.setInd2(oldIndi2);
					
					//Change indicator if it was set in detail pattern
					SearchRecMarcTag srmt = SearchRecMarcTag.getInstance();
					// "-1" or an empty string means the template sets no indicator, so the old
					// value is kept if valid for this tag and type. Otherwise the tag's default is
					// used, with '#' stored as a blank.
					if(!ind1.equals("-1") && ind1.length() > 0){
						dataTagModel.setInd1(ind1.charAt(0));
					}else if(!LMValidator.isIndicator1Valid(dataTagModel.getInd1(), dataTagModel.getTag(), recType)){
						char defaultInd1=srmt.getDefaultIndicator1(recType, tag);
						if(defaultInd1=='#'){
							defaultInd1=' ';
						}
						dataTagModel.setInd1(defaultInd1);
					}
						
					if(!ind2.equals("-1") && ind2.length() > 0){
						dataTagModel.setInd2(ind2.charAt(0));
					}else if(!LMValidator.isIndicator2Valid(dataTagModel.getInd2(), dataTagModel.getTag(), recType)){
						char defaultInd2=srmt.getDefaultIndicator2(recType, tag);
						if(defaultInd2=='#'){
							defaultInd2=' ';
						}
						dataTagModel.setInd2(defaultInd2);
					}

					dataTagModel.setGroup(tmplDetails[i].getGroup());
					dataTagList.add(dataTagModel);
				}
			}
			
			//Parse the data to object
			for (int i = 0; i < dataTagList.size(); i++) 
			{
				ArrayList subfieldListOfThisTag = new ArrayList();
				ArrayList dataListOfThisTag = new ArrayList();
				dataTagModel = (DataTagModelForRETemplate)dataTagList.get(i);
				// Splits the joined "|code value" data into parallel lists of codes and values for
				// this tag.
				MarcFieldOperator.seperateSubfieldAndDataFromREDetailPattern(dataTagModel.getData(), subfieldListOfThisTag, dataListOfThisTag, false);
				int index = -1;
				for (int j = 0; j < oldDataMarcList.size(); j++) 
				{
					DataField oldDataField = (DataField)oldDataMarcList.get(j);
					// Finds the old field with the same tag and group and flags it as covered. It
					// is merged only if the screen gave some non-blank value.
					if (oldDataField.getTag().equals(dataTagModel.getTag()) &&
							Integer.parseInt(oldDataField.getId().toString().substring(1, 3)) == dataTagModel.getGroup()) 
					{
						// Removing each pipe and the char after it leaves only values: "|aTitle|b"
						// leaves "Title". If every value is blank, the old field is flagged but
						// not merged, so the blank entries are stripped below and the whole field,
						// even its non-template subfields, drops out.
						if (!dataTagModel.getData().replaceAll("\\|.{1}", "").trim().equals("")) 
						{		
							index = j;
							alreadySet[j] = true;
						} 
						else
						{
							alreadySet[j] = true;
						}
						break;
					}
				}
				if (index != -1) 
				{
					List subfieldListFromLMRecord = ((DataField)oldDataMarcList.get(index)).getSubfields();
					String subfieldPassed = "";
					for (int z = 0; z < subfieldListFromLMRecord.size(); z++) 
					{
						Subfield subfieldFromLMRecord = (Subfield)subfieldListFromLMRecord.get(z);
						// subfieldPassed holds the codes already handled, so each distinct code in
						// the old field is handled once.
						if (subfieldPassed.indexOf(subfieldFromLMRecord.getCode()) == -1)
						{
							int amountOfSameSubfieldFromScreen = 0;
							for (int y = 0; y < subfieldListOfThisTag.size(); y++) 
							{
								if (subfieldFromLMRecord.getCode() == ((String)subfieldListOfThisTag.get(y)).charAt(0))
								{
									amountOfSameSubfieldFromScreen++;
								}
							}
							List thatSubfieldList = ((DataField)oldDataMarcList.get(index)).getSubfields(subfieldFromLMRecord.getCode());
							int amountOfSameSubfieldFromLMRecord = thatSubfieldList.size();
							// The screen rows replace the first occurrences of a code; the extra
							// old ones are appended. With three old $a and one on screen, old $a 2
							// and 3 are added. A code absent from the screen keeps all its old
							// occurrences.
							if (amountOfSameSubfieldFromScreen < amountOfSameSubfieldFromLMRecord)
							{
								for (int y = amountOfSameSubfieldFromScreen; y < amountOfSameSubfieldFromLMRecord; y++) 
								{
									Subfield subfieldNeedToAdd = (Subfield)thatSubfieldList.get(y);
									subfieldListOfThisTag.add(subfieldNeedToAdd.getCode() + "");
									dataListOfThisTag.add(subfieldNeedToAdd.getData());
								}
							}
							subfieldPassed += subfieldFromLMRecord.getCode();
						}
					}
				}

				//Sorting ab*...
				for (int z = 0; z < subfieldListOfThisTag.size()-1; z++) 
				{
					int minIndex = z;
 					for (int y = z; y < subfieldListOfThisTag.size(); y++) 
					{
						if (((String)subfieldListOfThisTag.get(minIndex)).charAt(0) > ((String)subfieldListOfThisTag.get(y)).charAt(0))
						{
							minIndex = y;
						}
					}
					Object tempForSwap = subfieldListOfThisTag.get(z);
					Object tempDataForSwap = dataListOfThisTag.get(z);
					subfieldListOfThisTag.set(z, subfieldListOfThisTag.get(minIndex));
					dataListOfThisTag.set(z, dataListOfThisTag.get(minIndex));
					subfieldListOfThisTag.set(minIndex, tempForSwap);
					dataListOfThisTag.set(minIndex, tempDataForSwap);
				}

				// Drops entries with blank values; k-- re-checks the entry that shifted into slot
				// k.
				for (int k = 0; k < subfieldListOfThisTag.size(); k++) 
				{
					if (((String)dataListOfThisTag.get(k)).trim().equals(""))
					{
						subfieldListOfThisTag.remove(k);
						dataListOfThisTag.remove(k);
						k--;
					}
				}
				// A field left with no subfields is not added.
				if(subfieldListOfThisTag.size()!=0)
				{
					char[] subfieldChars = new char[subfieldListOfThisTag.size()];
					String[] dataStrings = new String[subfieldListOfThisTag.size()];
					char ind1 = dataTagModel.getInd1();
					char ind2 = dataTagModel.getInd2();
					for (int k = 0; k < subfieldListOfThisTag.size(); k++) 
					{
						subfieldChars[k] = ((String)subfieldListOfThisTag.get(k)).charAt(0);
						dataStrings[k] = (String)dataListOfThisTag.get(k);
					}
					
					
					marcField.addMarcDataTag(dataTagModel.getTag(), subfieldChars, dataStrings, ind1, ind2, dataTagModel.getGroup());
				}
			}

			// Old data fields that no template tag/group matched are copied back unchanged.
			for(int i=0;i<oldDataMarcList.size();i++){
				if(!alreadySet[i]){
					marcField.addMarcDataTag((DataField)oldDataMarcList.get(i));
				}
			}
			marcField.setLeader(MarcFactory.newInstance().newLeader(view.getFromScreenLeader()));
			lmRecord.setMarcField(marcField);
			return lmRecord;
		}
		return lmRecord;	
	}
	
	/**
	 * Stores the list, mode and template id for copyRecordValueToCurrentRecord, clears the screen,
	 * then fills it from record.
	 */
	public void setLMRecordDataToScreen(LMRecord record,RecordIdList recordIdList,int operationMode,int templateId){
		//set value from Lmrecord to screen
		this.recordIdList = recordIdList;
		this.operationMode = operationMode;
		this.templateId = templateId;
		clearDataInScreen();
		view.setToScreenRecordId(record.getRecordId());
		view.setToScreenOperationMode(operationMode);
		
		TemplateDetailRecord[] tmplDetails;
		if(record.getMarcField()==null){
			// A record with no MARC field shows the default leader of a new MarcField of its type.
			view.setToScreenLeader((new MarcField(record.getRecordType()).getLeader()).toString());
		}else{
			view.setToScreenLeader(record.getMarcField().getLeader().toString());
		}
		
		//SetValue in current of all record
		view.setToScreenCurrentOfAllRecord(recordIdList.getCurrentUserIndex()+1,recordIdList.size());
		if(recType=='b'||recType=='a'||recType=='h'){
			view.setLeaderVisable(true);
			clearDataInScreen();
			tmplDetails = TemplateManager.getTmplDetailForControlZone(templateId);
			SearchRecMarcSubfield srm = SearchRecMarcSubfield.getInstance();

			for(int i=0;i<tmplDetails.length;i++){
				RecMarcSubfieldRecord recMSfield = srm.getRecMarcSubfieldRecord(tmplDetails[i].getRecMarcId());
				String[] input = new String[3];
				if(recMSfield.getPosition()==-1){
					input[0]=recMSfield.getTag();
				}else{
					// Builds the label that getLMRecordDataFromScreen parses: position 7 and
					// length 4 give "008,POS: 7-10". Length 1 gives "008,POS: 7", and position -1
					// gives the tag alone.
					input[0]=recMSfield.getTag()+",POS: "+recMSfield.getPosition();
					if(recMSfield.getLength()>1){
						input[0] = input[0]+"-"+(recMSfield.getPosition()+recMSfield.getLength()-1);
					}
				}
				if(Config.getLanguage().equals("th")){
					input[1]=recMSfield.getThaiDesc();
				}else{
					input[1]=recMSfield.getEngDesc();
				}
				boolean found = false;
				
				List list = record.getMarcField().getRecord().getControlFields();
				for(int j=0;j<list.size()&&!found;j++){
					VariableField vtemp = (VariableField)list.get(j);
					if(vtemp.getTag().equals(recMSfield.getTag())){
						if(vtemp.getTag().equals("008")){
							int position = recMSfield.getPosition();
							int length = recMSfield.getLength();
							
							// 008 rows show only their slice; the 008 data must reach
							// position+length, or substring throws.
							input[2] = ((ControlField)vtemp).getData().substring(position, position+length);
							found = true;
						}else if(Integer.parseInt(vtemp.getId().toString().substring(1, 3)) == tmplDetails[i].getGroup()){
							input[2] = ((ControlField)vtemp).getData();
							found = true;
						}
		
					}
				}
				if(!found){
					input[2] = "";
				}
				ctrlTagView.addRowOfData(input);
			}
			tmplDetails = TemplateManager.getTmplDetailForDataZone(templateId);
			for(int i=0;i<tmplDetails.length;i++){
				RecMarcSubfieldRecord recMSfield = srm.getRecMarcSubfieldRecord(tmplDetails[i].getRecMarcId());
				String[] input = new String[5];
				input[0] = recMSfield.getTag()+"|"+recMSfield.getSubfield();
				if(Config.getLanguage().equals("th")){
					input[1] = recMSfield.getThaiDesc();
				}else{
					input[1] = recMSfield.getEngDesc();
				}
				boolean found = false;
				List list=record.getMarcField().getRecord().getDataFields();
				for(int j=0;j<list.size() && !found;j++){
					DataField vtemp = (DataField)list.get(j);

					// The first field with this tag and group decides the row. Its indicators are
					// shown even when it lacks the subfield, and the loop stops there.
					if(vtemp.getTag().equals(recMSfield.getTag()) && Integer.parseInt(vtemp.getId().toString().substring(1, 3)) == tmplDetails[i].getGroup()){
						List subFields = vtemp.getSubfields();
						for(int z=0;z<subFields.size();z++){
							if(((Subfield)subFields.get(z)).getCode() == recMSfield.getSubfield()){
								input[2] = ((Subfield)subFields.get(z)).getData();
								found = true;
								break;
							}
						}
						input[3] = vtemp.getIndicator1()+"";
						input[4] = vtemp.getIndicator2()+"";
						break;
					}
				}
				// Fallback: among fields of this tag still in group 0 that hold the subfield, pick
				// the one with the lowest order, id chars 3-4.
				if(!found){
					List tmpList = record.getMarcField().getRecord().getVariableFields(recMSfield.getTag());
					int minOrder = 99999;
					int minIndex = -1;
					for(int j=0;j<tmpList.size();j++){
						DataField vtemp = (DataField)tmpList.get(j);
						if(Integer.parseInt(vtemp.getId().toString().substring(1, 3)) == 0){
							boolean hasThisSubfield = false;
							List subFields = vtemp.getSubfields();
							for(int z=0;z<subFields.size();z++){
								if(((Subfield)subFields.get(z)).getCode() == recMSfield.getSubfield()){
									int vtempOrder = Integer.parseInt(vtemp.getId().toString().substring(3, 5));
									if(vtempOrder<minOrder){
										found = true;
										input[2] = ((Subfield)subFields.get(z)).getData();
										input[3] = vtemp.getIndicator1()+"";
										input[4] = vtemp.getIndicator2()+"";
										minOrder = vtempOrder;
										minIndex = j;
	
									}
									break;
								}
							}
						}
	
					}
					if(minIndex!=-1){
						DataField vtemp = (DataField)tmpList.get(minIndex);
						record.getMarcField().getRecord().removeVariableField(vtemp);
						// Re-keys the chosen field into this template group as "1" + group + order
						// + tag. Group 0, order 3, tag 245 moved to group 2 gives 10203245, so
						// later rows of this tag and group find it in the first loop.
						Long newId = new Long("1"+StringOperator.fillFront('0',tmplDetails[i].getGroup()+"", 2)+StringOperator.fillFront('0', vtemp.getId().toString().substring(3, 5), 2)+vtemp.getTag());
						vtemp.setId(newId);
						MarcField mf = record.getMarcField();
						mf.getRecord().addVariableField(vtemp);
						record.setMarcField(mf);
						// Hands the re-keyed record back to the view.
						view.setUpdateOldLMRecordInTemplateView(record);
	
					}
				}
				// No value found: the row shows an empty value with the tag's default indicators
				// as returned, '#' included.
				if(!found){
					input[2]="";
					SearchRecMarcTag srmt = SearchRecMarcTag.getInstance();
					input[3] = srmt.getDefaultIndicator1(recType, recMSfield.getTag())+"";
					input[4] = srmt.getDefaultIndicator2(recType, recMSfield.getTag())+"";
				}
				dataTagView.addRowOfData(input);
	
			}
		}else{
			view.setLeaderVisable(false);
		}

		FixedField fixedField = record.getFixedField();
		if (fixedField != null) {
			String[] allFieldName = fixedField.getAllFixedFieldName();
			String[] allValue = fixedField.getAllValue();
			for (int i = 0; i < allValue.length; i++) {
				fixedFieldView.setFixedFieldValueByRFName(allValue[i],allFieldName[i]);
			}
		}
		
		// Only variable fields named by the variable-zone template details are shown, in template
		// order; every value with a matching name is added.
		tmplDetails = TemplateManager.getTmplDetailForVariableZone(templateId);

		SearchRecField srf = SearchRecField.getInstance();
		VarNonMARCField varNonMARCField = record.getVarNonMARCField();
		if (varNonMARCField != null) {
			for (int i = 0; i < tmplDetails.length; i++) {
				String[] allFieldName = varNonMARCField.getAllVarNonMARCFieldName();
				String[] allValue = varNonMARCField.getAllValue();
				
				for (int j = 0; j < allValue.length; j++) {
					if(allFieldName[j].equals(srf.getRFName(tmplDetails[i].getFieldId()))){
						varNonMarcView.addVariableNonMarcData(allFieldName[j], allValue[j]);
					}
				}
			}
		}
		
		if(fixedField.getValue("REC_STATE")!=null){
			// REC_STATE "d" locks the screen; any other non-null value unlocks it.
			if(fixedField.getValue("REC_STATE").trim().equals("d")){
				setScreenForRecordWasDeleted(recType,true);
			}else{
				setScreenForRecordWasDeleted(recType,false);
			}
		}
		
		String branch;
		
		// The branch for the history permission check is BRANCHID, else LOCID, else empty, cut to
		// 3 chars.
		branch = fixedField.getValue("BRANCHID");
		if(branch==null){
			branch = fixedField.getValue("LOCID");
			if(branch==null){
				branch="";
			}
		}
		if(branch.length()>3){
			branch=branch.substring(0,3);
		}
		
		// Modes 0 and -1 turn off the OPAC display and history buttons; any other mode enables
		// OPAC display and checks permission 220 for history.
		if (operationMode == 0 || operationMode == -1) {
			view.setOpacDisplayButtonEnable(false);
			view.setHistoryButtonEnable(false);
			
		}else{
			view.setOpacDisplayButtonEnable(true);
			view.setHistoryButtonEnable(LmSession.hasPermission(220,branch));
		}
	}

	/**
	 * active=true disables editing and the save, OPAC preview, print and detail buttons, and shows
	 * the deleted label. false restores them, but save stays off in view mode and print needs
	 * permission 205.
	 */
	private void setScreenForRecordWasDeleted(char recType,boolean active) {
		if(active){
			fixedFieldView.setEnabled(false);
			view.setLabelRecordWasDeletedVisable(true);
			varNonMarcView.setVisible(false);
			if(recType=='b' || recType=='a' || recType == 'h'){
				ctrlTagView.setVisible(false);
				dataTagView.setVisible(false);
			}
			view.getSaveButton().setEnabled(false);
			view.getOPACPreviewButton().setEnabled(false);
			view.getPrintButton().setEnabled(false);
			view.setDetailViewButtonEnable(false);
			
		}else{
			view.setLabelRecordWasDeletedVisable(false);
			fixedFieldView.setEnabled(true);
			varNonMarcView.setVisible(true);
			if(recType=='b' || recType=='a' || recType == 'h'){
				ctrlTagView.setVisible(true);
				dataTagView.setVisible(true);
			}
			if(!flagViewMode){
				view.getSaveButton().setEnabled(true);
			}
			view.getOPACPreviewButton().setEnabled(true);
			if(LmSession.hasPermission(205)){
				view.getPrintButton().setEnabled(true);
			}else{
				view.getPrintButton().setEnabled(false);
			}
			view.setDetailViewButtonEnable(true);
		}
	}

	/**
	 * Control and data groups are cleared only for 'b', 'a' and 'h'.
	 */
	public void clearDataInScreen() {
		if(recType=='b'||recType=='a'||recType=='h'){
			ctrlTagView.clearData();
			dataTagView.clearData();
		}
		fixedFieldView.clearData();
		varNonMarcView.clearData();
	}

	/**
	 * Turns off editing in every group and disables save. The flag keeps save off when
	 * setScreenForRecordWasDeleted runs later.
	 */
	public void setToViewMode() {
		if(recType=='b'||recType=='a'||recType=='h'){
			ctrlTagView.setToViewMode();
			dataTagView.setToViewMode();
		}
		varNonMarcView.setToViewMode();
		fixedFieldView.setToViewMode();
		view.getSaveButton().setEnabled(false);
		
		this.flagViewMode = true;
	}

	/**
	 * The fixed-field composite gets no listeners here; the MARC groups get them only for 'b', 'a'
	 * and 'h'.
	 */
	public void addEventListenerForSubComposite(){
		if(alreadyAddListenerForSubComposite){
			return;
		}
		if(recType == 'b' || recType == 'a' || recType == 'h')
		{
			ctrlTagView.addAllEventListener();
			dataTagView.addAllEventListener();
		}
		varNonMarcView.addAllEventListener();
		
		
		alreadyAddListenerForSubComposite = true;
	}
	
	public boolean isAddEventListenerForSubCompositeAlready(){
		return this.alreadyAddListenerForSubComposite;
	}
	
	/**
	 * Loads the record recordIdToCopy and shows its contents under the current record's id.
	 * Statuses -1 and -2 show a load error and leave the screen unchanged. It uses the template
	 * id, list and mode stored by the last setLMRecordDataToScreen.
	 */
	public void copyRecordValueToCurrentRecord(int recordIdToCopy,LMRecord currentRecord){
		LMRecord record = LMRecordFactory.createLMRecord(currentRecord.getRecordType());
		record.setRecordId(recordIdToCopy);
		int status = RecordOperator.loadRecord(record);
		if(status == -2){
			Messenger.error(view.getShell(), messages.getString("Error"), messages.getString("msgBoxLoadIncomplete"));
			return;
		}else if(status == -1){
			Messenger.error(view.getShell(), messages.getString("Error"), messages.getString("msgBoxLoadIncomplete"));
			return;
		}
		
		if (record.getRecordType() == 'b' || record.getRecordType() == 'a' || record.getRecordType() == 'h') {
			// Assigns template groups to the loaded MARC fields so the row-to-field matching by
			// group works when it is shown.
			RecordOperator.computeGroupFromTemplate(record.getMarcField().getRecord(),this.templateId);
		}
		LMRecordFactory.resetLMRecordSomeField(record);
		// For 'b' and 'p', chosen fixed values and, for 'p', BARCODE and PASSWORD, are taken from
		// the current record, so the copy keeps the current record's dates, counters and login
		// data. Types 'a' and 'h' keep none.
		if(record.getRecordType()=='b'){
			FixedField ff = record.getFixedField();
			ff.setValue("CREATED", currentRecord.getFixedField().getValue("CREATED"));
			ff.setValue("UPDATED", currentRecord.getFixedField().getValue("UPDATED"));
			ff.setValue("REVISION", currentRecord.getFixedField().getValue("REVISION"));
			ff.setValue("CAT_DATE", currentRecord.getFixedField().getValue("CAT_DATE"));
		}else if(record.getRecordType()=='p'){
			FixedField ff = record.getFixedField();
			FixedField currentff = currentRecord.getFixedField();
			ff.setValue("CREATED", currentff.getValue("CREATED"));
			ff.setValue("UPDATED", currentff.getValue("UPDATED"));
			ff.setValue("REVISION", currentff.getValue("REVISION"));
			ff.setValue("BLOCK_UNTIL",currentff.getValue("BLOCK_UNTIL"));
			ff.setValue("LAST_CIRC",currentff.getValue("LAST_CIRC"));
			
			ff.setValue("CLM_RTN",currentff.getValue("CLM_RTN"));
			ff.setValue("CUR_CHKOUT",currentff.getValue("CUR_CHKOUT"));
			ff.setValue("CUR_RESERVE",currentff.getValue("CUR_RESERVE"));
			ff.setValue("LAST_CIRC",currentff.getValue("LAST_CIRC"));
			ff.setValue("EXP_DATE",currentff.getValue("EXP_DATE"));
			ff.setValue("HIGH_ODUE",currentff.getValue("HIGH_ODUE"));
			ff.setValue("ILL_REQ",currentff.getValue("ILL_REQ"));
			ff.setValue("MAN_BLK",currentff.getValue("MAN_BLK"));
			ff.setValue("OWED",currentff.getValue("OWED"));
			ff.setValue("DEBIT",currentff.getValue("DEBIT"));
			ff.setValue("PHOTO_USE",currentff.getValue("PHOTO_USE"));
			ff.setValue("TOT_PAYMENT",currentff.getValue("TOT_PAYMENT"));
			ff.setValue("TOT_CHKOUT",currentff.getValue("TOT_CHKOUT"));
			ff.setValue("TOT_RENEW",currentff.getValue("TOT_RENEW"));
			ff.setValue("PTN_MSG",currentff.getValue("PTN_MSG"));
			
			// Var non marc
			VarNonMARCField vf = record.getVarNonMARCField();
			vf.setValue("BARCODE",currentRecord.getVarNonMARCField().getValue("BARCODE"));
			vf.setValue("PASSWORD",currentRecord.getVarNonMARCField().getValue("PASSWORD"));

		}
		// The copy takes the current record's id, so a later save writes to the current record.
		record.setRecordId(currentRecord.getRecordId());
		setLMRecordDataToScreen(record, recordIdList, this.operationMode, this.templateId);
	}
}
