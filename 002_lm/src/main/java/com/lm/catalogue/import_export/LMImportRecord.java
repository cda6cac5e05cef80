/*
 * Builds one LMRecord for import from one of three sources: a marc4j record, a non-MARC pfile
 * record, or mapping rules alone. The constructor picks the source and fills fixed and variable
 * fields through getValue. getValue walks the fixed or variable field mappings, tries up to three
 * custom fields in turn, and passes the result through mapValue and any matching value map. After
 * construction, callers can read the record, extract a numeric id with getRecordId, or drop MARC
 * tags with removeTags, which also rewrites the leader record length from a fresh ISO 2709
 * serialisation.
 */
package com.lm.catalogue.import_export;

import com.lm.catalogue.import_export.common.AFieldMapping;
import com.lm.catalogue.import_export.common.CustomField;
import com.lm.catalogue.import_export.common.ImportExportObject;
import com.lm.catalogue.import_export.common.ValueMapping;
import com.lm.catalogue.import_export.importFile.NonMarcImportRecord;
import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.record.FixedField;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.record.MarcField;
import com.lm.common.record.VarNonMARCField;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.marc4j.MarcStreamWriter;
import org.marc4j.marc.ControlField;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Leader;
import org.marc4j.marc.Record;
import org.marc4j.marc.VariableField;

/**
 * Holds the record being built and the inputs that getValue reads while building it; the mapping
 * lists and sources must be set before any conversion method runs.
 */
public class LMImportRecord{
    /**
     * Target record created by LMRecordFactory for the requested record type; it is returned to
     * callers by getLMRecord.
     */
    private LMRecord lmRecord;
	/**
	 * Source MARC record; may be null, in which case type-3 mappings are skipped and the pfile or
	 * mapping-only path is used.
	 */
	private Record marc4jRecord;
	/**
	 * Source non-MARC record; when null, type-4 mappings are skipped.
	 */
	private NonMarcImportRecord pfileRecord;

	private ArrayList<AFieldMapping> fixedFieldMapping;
	private ArrayList<AFieldMapping> varFieldMapping;
	private ArrayList<ValueMapping>	valueMapping;
	
	/**
	 * Values of RecFieldRecord.getNullable read by fillIncompleteData: 'y' never gets a leader
	 * value, 'e' gets one only when the field is null, and 'n' gets one when it is null or empty.
	 */
	private static final char NULLABLE_NULL = 'y';
	private static final char NULLABLE_EMPTY = 'e';
	private static final char NULLABLE_NONE = 'n';
	
	/**
	 * Chooses the source in priority order: a MARC record type with a marc4j record, then a pfile
	 * record, then mapping rules alone. For item records it then forces BIBID to mainRecordId,
	 * overwriting any mapped value, and strips commas from PRICE, so "1,250.00" becomes "1250.00".
	 */
	public LMImportRecord(Record record, NonMarcImportRecord pFileRecord, int mainRecordId,
			char recType, ArrayList<AFieldMapping> fixedFieldMapping, 
			ArrayList<AFieldMapping> varFieldMapping, ArrayList<ValueMapping> valueMapping){

		//Create new record of the given record type.
		this.lmRecord = LMRecordFactory.createLMRecord(recType);
		// Sources and mappings are stored before the conversion calls below, because those calls
		// read these fields through getValue.
		this.marc4jRecord = record;
		this.pfileRecord = pFileRecord;
		this.fixedFieldMapping = fixedFieldMapping;
		this.varFieldMapping = varFieldMapping;
		this.valueMapping = valueMapping;
		
		//Marc4j or pfile record present->transfer to LM record.
		if(RecordOperator.isMarcRecord(recType) && this.marc4jRecord != null){
			// MARC imports get id -1; the pfile path takes the id from the pfile record instead.
			this.lmRecord.setRecordId(-1);
			setMarc4jRecordToLMRecord();			
		}
		else if(pFileRecord != null){
			lmRecord.setRecordId(pFileRecord.getId());
			setPfileToLMRecord();
		}else{	//Not marc4j record->attach data from tag to LM record.
			// Only item records ('i') are filled on this path; for any other type the record keeps
			// whatever the factory gave it.
			setAttachedRecordFromTag();
		}
		
		switch(recType){
			case 'i':
				//Save bib id to the item record.
				lmRecord.getFixedField().setValue("BIBID", String.valueOf(mainRecordId));
				
				//Replace , with nothing of the price of the item.
				String price = lmRecord.getFixedField().getValue("PRICE");
				if(price != null)
					lmRecord.getFixedField().setValue("PRICE", price.replaceAll(",", ""));
				break;
			default:
				break;
		}
	}
	
	/**
	 * Same as the main constructor with no pfile record, so only the MARC or mapping-only paths
	 * can be taken.
	 */
	public LMImportRecord(Record record, int mainRecordId, 
			char recType, ArrayList<AFieldMapping> fixedFieldMapping, 
			ArrayList<AFieldMapping> varFieldMapping, ArrayList<ValueMapping> valueMapping){
		this(record, null, mainRecordId, recType, fixedFieldMapping, varFieldMapping, valueMapping);
	}
	
	/**
	 * Convert the Marc4j record into the LM record.
	 */
	private void setMarc4jRecordToLMRecord(){
		// Only 'a' and 'b' types are converted; any other type leaves the record as the factory
		// made it.
		Leader leader = marc4jRecord.getLeader();
		FixedField fix = new FixedField(lmRecord.getRecordType());
		VarNonMARCField var = new VarNonMARCField(lmRecord.getRecordType());
		SearchRecField search = SearchRecField.getInstance();
		switch(lmRecord.getRecordType()){
			case 'a':
				//Fixed fields
				fix.setValue("CREATED", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "CREATED")));
				fix.setValue("UPDATED", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "UPDATED")));
				fix.setValue("REVISION", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "REVISION")));
				fix.setValue("REC_STATE", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "REC_STATE")));
				fix.setValue("AUTH_STATUS", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "AUTH_STATUS")));
				// These four fields come straight from the leader, not from mappings; ENCODE_LVL
				// is leader position 17, the first of implDefined2.
				fix.setValue("REC_STATUS", String.valueOf(leader.getRecordStatus()));
				fix.setValue("MAT_TYPE", String.valueOf(leader.getTypeOfRecord()));
				fix.setValue("CHAR_CODING", String.valueOf(leader.getCharCodingScheme()));
				fix.setValue("ENCODE_LVL", String.valueOf(leader.getImplDefined2()[0]));
				
				//Var fields
				var.setValue("INT_NOTE", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "INT_NOTE")));
				var.setValue("NOTE", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "NOTE")));
				
				this.lmRecord.setFixedField(fix);
				this.lmRecord.setVarNonMARCField(var);
					
				// Every control and data field is copied, including empty ones, unlike the 'b'
				// case below.
				MarcField mf = new MarcField('a');
				mf.setLeader(leader);
				
				List<ControlField> cfList = marc4jRecord.getControlFields();
				List<DataField> dfList = marc4jRecord.getDataFields();
				
				for(int i = 0; i < cfList.size(); i++)
					mf.addMarcCtrlTag(cfList.get(i));
				for(int i = 0; i < dfList.size(); i++)
					mf.addMarcDataTag(dfList.get(i));
				
				lmRecord.setMarcField(mf);
				break;
			case 'b':
				// Walks all field metadata for type 'b'. MAT_TYPE takes the leader type of record
				// unless it is blank; a blank leader type, like every other fixed field, falls to
				// the mapped value. Variable fields are not set here.
				RecFieldRecord[] recfields = search.getRecFieldRecords('b');
				for(int i = 0; i < recfields.length; i++){
					if(recfields[i].getRFName().equals("MAT_TYPE") && leader.getTypeOfRecord() != ' '){
						fix.setValue("MAT_TYPE", String.valueOf(leader.getTypeOfRecord()));
					}
					else if(recfields[i].getFieldType() == 'f'){
						fix.setValue(recfields[i].getRFName(), getValue(recfields[i]));
					}
				}
				
				//Leader positions 07-08
				char []pos7_8 = leader.getImplDefined1();					
				// These leader-derived values run after the mapped values, so fillIncompleteData
				// only fills gaps and never overrides a mapping.
				fillIncompleteData(search.getRecFieldRecord('b', "BIB_LVL"), fix, var, String.valueOf(pos7_8[0]));	
				fillIncompleteData(search.getRecFieldRecord('b', "TYPE_CTRL"), fix, var, String.valueOf(pos7_8[1]));

				//Leader position 09 and positions 17-19
				fillIncompleteData(search.getRecFieldRecord('b', "CHAR_CODING"), fix, var, String.valueOf(leader.getCharCodingScheme()));	
				char []pos17_18_19 = leader.getImplDefined2();
				fillIncompleteData(search.getRecFieldRecord('b', "ENCODE_LVL"), fix, var, String.valueOf(pos17_18_19[0]));	
				fillIncompleteData(search.getRecFieldRecord('b', "CAT_FORM"), fix, var, String.valueOf(pos17_18_19[1]));
				fillIncompleteData(search.getRecFieldRecord('b', "LINK_REQ"), fix, var, String.valueOf(pos17_18_19[2]));
				
				//Type_of_mat get first char and leader position
				char typeMat008 = RecordOperator.getBibTypeMatFromLeader6_7(leader.getTypeOfRecord(), pos7_8[0]);
				fillIncompleteData(search.getRecFieldRecord('b', "TYPE_MAT"), fix, var, String.valueOf(typeMat008));
				
				this.lmRecord.setFixedField(fix);
				this.lmRecord.setVarNonMARCField(var);
				
				mf = new MarcField('b');
				mf.setLeader(leader);
				
				List<ControlField> cfList2 = marc4jRecord.getControlFields();
				List<DataField> dfList2 = marc4jRecord.getDataFields();

				//Skip empty control and data fields.
				for(int i = 0; i < cfList2.size(); i++){
					ControlField cf = cfList2.get(i);
					if(cf.getData().length() != 0)
						mf.addMarcCtrlTag(cfList2.get(i));
				}
				for(int i = 0; i < dfList2.size(); i++){
					DataField df = dfList2.get(i);
					// A data field is dropped when its combined data, as read through MarcTagDb,
					// is blank after trimming.
					MarcTagDb mdb = new MarcTagDb(df);
					if(mdb.getData().trim().length() != 0)
						mf.addMarcDataTag(dfList2.get(i));
				}
				lmRecord.setMarcField(mf);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Fills one field with a fallback value according to its nullable rule. Data is read from the
	 * fixed or variable part by field type; a field type other than 'f' or 'v' is never written.
	 * For example, with nullable 'e' a stored empty string is kept, while with nullable 'n' it is
	 * replaced by value.
	 */
	private void fillIncompleteData(RecFieldRecord recfield, FixedField fix, 
			VarNonMARCField var, String value){
		String data = null;
		
		if(recfield.getFieldType() == 'f')
			data = fix.getValue(recfield.getRFName());
		else if(recfield.getFieldType() == 'v')
			data = var.getValue(recfield.getRFName());
		
		if(recfield.getNullable() == NULLABLE_NULL){}
		else if(recfield.getNullable() == NULLABLE_NONE && (data == null || data.length() == 0)){
			//Fill with the string given.
			if(recfield.getFieldType() == 'f')
				fix.setValue(recfield.getRFName(), value);
			else if(recfield.getFieldType() == 'v')
				var.setValue(recfield.getRFName(), value);
		}else if(recfield.getNullable() == NULLABLE_EMPTY && data == null){
			if(recfield.getFieldType() == 'f')
				fix.setValue(recfield.getRFName(), value);
			else if(recfield.getFieldType() == 'v')
				var.setValue(recfield.getRFName(), value);
		}
		
	}
	
	/**
	 * PFile -> LM record.
	 */
	private void setPfileToLMRecord(){
		// Fills every fixed and variable field defined for the record type, using mapped values
		// with pfile-specific overrides for dates and revision.
		FixedField fix = new FixedField(lmRecord.getRecordType());
		VarNonMARCField var = new VarNonMARCField(lmRecord.getRecordType());
		RecFieldRecord[] field = SearchRecField.getInstance().getRecFieldRecords(lmRecord.getRecordType());
		String value;
		for(int i = 0; i< field.length; i++){
			//Get the value and transfer based on the mapping type and value.
			value = getValue(field[i]);
			
			// Data types 'd' and 't' are treated as dates: each is parsed as dd-MM-yy and turned
			// back into a timestamp. CREATED and UPDATED read the pfile's own dates, and other
			// date fields parse the mapped value.
			if("dt".indexOf(field[i].getDataType()) != -1){
				//Created/updated or other date fields?
				if(field[i].getRFName().equals("CREATED"))
					value = DateOperator.timestamp(DateOperator.convertToDate(pfileRecord.getCreated(), "dd-MM-yy"), true);
				else if(field[i].getRFName().equals("UPDATED"))
					value = DateOperator.timestamp(DateOperator.convertToDate(pfileRecord.getLastUpd(), "dd-MM-yy"), true);
				else
					value = DateOperator.timestamp(DateOperator.convertToDate(value, "dd-MM-yy"), true);
				
				// Unparsable dates become an empty string, logged only in debug mode, so a bad
				// date never stores null.
				if(value == null){
					if(Config.isDebug())
						Logger.getLogger(getClass()).warn(new StringBuilder("No date/time for field ").append(
								field[i].getRFName()).append(" ").append(getValue(field[i])).toString()); 
					
					value = "";
				}
			}else{
				// REVISION always comes from the pfile record, whatever the mapping gave.
				if (field[i].getRFName().equals("REVISION"))
					value = pfileRecord.getRevision();
			}
			
			// For a fixed 'd' field only the text before the first space is kept, so a value such
			// as "A B" is stored as "A".
			if(field[i].getFieldType() == 'f'){
				//If it is date type with spaces->get only the first part of date
				if(field[i].getDataType() == 'd' && value != null 
						&& value.length() > 0 && value.indexOf(" ") != -1)
					value = value.substring(0, value.indexOf(" "));
				
				fix.setValue(field[i].getRFName(), value);
			}
			else if(field[i].getFieldType() == 'v')
				var.setValue(field[i].getRFName(), value);
		}
		
		lmRecord.setFixedField(fix);
		lmRecord.setVarNonMARCField(var);
	}
	
	/**
	 * Convert the mapped value.
	 * @param recordType
	 * @param RFName
	 * @param value
	 * @param map
	 * @return String
	 */
	private String mapValue(char recordType, String RFName, String value, ValueMapping map){
		// Without a value map the raw value, possibly null, is returned unchanged. With a map, the
		// value is first trimmed for BRANCHID and cleaned for PRICE, and then the mapped value is
		// returned.
		if(map != null){
			String preparedValue = value;
			// BRANCHID keeps only its first two characters before lookup, so "AB12" is looked up
			// as "AB"; values of two characters or fewer are used as is.
			if(RFName.equals("BRANCHID")){
				if(value != null && value.length() > 2)
					preparedValue = value.substring(0, 2);
			}
			// thousands separators go before the price pattern picks the number ("1,250.00")
			if(RFName.equals("PRICE") && value != null)
				preparedValue = value.replace(",", "");
			return map.getMappedValue(preparedValue);
		}
		return value;
	}
	
	public LMRecord getLMRecord(){
		return lmRecord;
	}
	
	/**
	 * Returns null when no metadata exists for the field, and otherwise defers to the mapping
	 * lookup.
	 */
	private String getValue(RecFieldRecord rf){
		if(rf != null)
			return getValue(rf.getFieldType(), rf.getRFName(), rf.getRecType());
		return null;
	}
	
	/**
	 * The fixed mapping list is used for field type 'f'; any other type uses the variable list.
	 * The result is the first value produced by the mapping's custom fields 0 to 2, or "" when
	 * none produces one or no mapping exists.
	 */
	private String getValue(char fieldType, String RFName, char recType){
		//Get field mapping.
		ArrayList<AFieldMapping> fieldMapping = null;
		if(fieldType == 'f')
			fieldMapping = this.fixedFieldMapping;
		else
			fieldMapping = this.varFieldMapping;
		
		AFieldMapping map = null;
		for(int i = 0; i < fieldMapping.size(); i++){
			// A mapping is matched when its hashCode equals the hash of the field name, and the
			// first such mapping wins.
			if(fieldMapping.get(i).hashCode() == RFName.hashCode()){
				map = fieldMapping.get(i);
				break;
			}
		}
		
		if(map != null){
			for(int i = 0; i < 3; i++){
				//Get the mapping of that field.
				CustomField customField = map.getCustomField(i);
				
				ValueMapping valueMap = null;
				if(customField.hasValueMap()){
					for(int m = 0; m < valueMapping.size(); m++){
						// The value map key is the record type followed by the field name, for
						// example 'i' and "PRICE" give "iPRICE".
						if(valueMapping.get(m).equals(new StringBuilder(
								String.valueOf(recType)).append(RFName).toString())){
							valueMap = valueMapping.get(m);
							break;
						}
					}
				}

				switch(customField.getFieldMappingType()){
					// Type 3 reads MARC data. The custom value is three digits then a suffix, for
					// example "245a" gives tag 245 and subfield "a". A missing tag or a missing
					// marc4j record moves on to the next custom field.
					case 3:
						//Get the value from the array mapping.
						//mapValue = tag number + suffix (subaa or indicators = a, b, c, 123abc)
						if(marc4jRecord != null && customField.getValue().matches("\\d{3}\\w*")){
							String tag = customField.getValue().substring(0, 3);
							String subfield = customField.getValue().substring(3);
							
							VariableField varTag = marc4jRecord.getVariableField(tag);
							if(varTag == null)
								continue;
								
							MarcTagDb mTag = new MarcTagDb(varTag);
							//Check if is the tag 008.
							if(Integer.parseInt(tag) == 8){
								if(subfield.matches("\\d+")){
									int position = -1;
									int length = 1;
									if(subfield.length() > 2){
										position = Integer.parseInt(subfield.substring(0, 2));
										length = Integer.parseInt(subfield.substring(2));
									}
									else
										position = Integer.parseInt(subfield);
										
									if(position != -1 && position + length <= mTag.getData().length())
										return mTag.getData().substring(position, position + length);
								}
							}
							
							//Get the data specified by the tag.
							String returnedValue = mTag.getData(subfield);
							
							//Change value if there is mapped value.
							String value = mapValue(recType, RFName, returnedValue, valueMap);
							// For 9xx tags, a mapped value that reads "null" is stored as an empty
							// string.
							if(tag.charAt(0) == '9' && value.equals("null"))
								value = "";
							return value;
						}else
							continue;
					// Type 2 is a constant taken from the custom field itself, still passed
					// through the value map.
					case 2:
						//The value is customField.getValue().
						//Change the value if there is mapped value.
						String returnedValue = customField.getValue();
						
						return mapValue(recType, RFName, returnedValue, valueMap);
					// Type 4 reads the pfile field named by the custom value, from its fixed or
					// variable part by field type.
					case 4:
						if(pfileRecord != null){
							returnedValue = null;
							
							if(fieldType == 'f')
								returnedValue = pfileRecord.getFixedFieldValue(customField.getValue());
							else
								returnedValue = pfileRecord.getVarFieldValue(customField.getValue());
							
							return mapValue(recType, RFName, returnedValue, valueMap);
						}else
							continue;
					default:
						// Unknown mapping types leave the switch and the loop tries the next
						// custom field.
						break;
				}
			}
		}else
			Logger.getLogger(getClass()).debug("No field mapping.");
	
		return "";
	}
	
	/**
	 * Fills an item record from mappings only. ITEMID is looked up directly by name, while every
	 * other field goes through its metadata record, which yields null if that metadata is absent.
	 */
	private void setAttachedRecordFromTag(){
		FixedField fix = new FixedField(lmRecord.getRecordType());
		VarNonMARCField var = new VarNonMARCField(lmRecord.getRecordType());
		SearchRecField search = SearchRecField.getInstance();
		
		switch(lmRecord.getRecordType()){
			case 'i':
				//Fixed fields
				fix.setValue("ITEMID", getValue('f', "ITEMID", 'i'));
				fix.setValue("ITEMCLASSID", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "ITEMCLASSID")));
				fix.setValue("LOCID", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "LOCID")));
				fix.setValue("PTNID", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "PTNID")));
				fix.setValue("BIBID", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "BIBID")));
				fix.setValue("STAFFID", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "STAFFID")));
				fix.setValue("BIB_COUNT", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "BIB_COUNT")));
				fix.setValue("CREATED", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "CREATED")));
				fix.setValue("UPDATED", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "UPDATED")));
				fix.setValue("REVISION", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "REVISION")));
				fix.setValue("REC_STATE", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "REC_STATE")));
				fix.setValue("ITEM_STATUS", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "ITEM_STATUS")));
				fix.setValue("ITEM_CODE", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "ITEM_CODE")));
				fix.setValue("COPY_NUM", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "COPY_NUM")));
				fix.setValue("PRICE", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "PRICE")));
				fix.setValue("COURSE_RULEID", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "COURSE_RULEID")));
				fix.setValue("CIRC_MSG", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "CIRC_MSG")));
				fix.setValue("OPAC_MSG", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "OPAC_MSG")));
				fix.setValue("CHKOUT_DATE", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "CHKOUT_DATE")));
				fix.setValue("CHKIN_DATE", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "CHKIN_DATE")));
				fix.setValue("DUE_DATE", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "DUE_DATE")));
				fix.setValue("RECALL_DATE", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "RECALL_DATE")));
				fix.setValue("ODUE_DATE", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "ODUE_DATE")));
				fix.setValue("ODUE_LVL", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "ODUE_LVL")));
				fix.setValue("INV_DATE", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "INV_DATE")));
				fix.setValue("NUM_RENEW", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "NUM_RENEW")));
				fix.setValue("INTL_USE", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "INTL_USE")));
				fix.setValue("NUM_PHOTO", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "NUM_PHOTO")));
				fix.setValue("YTDCHKOUT", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "YTDCHKOUT")));
				fix.setValue("YTDRENEW", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "YTDRENEW")));
				fix.setValue("TOT_CHKOUT", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "TOT_CHKOUT")));
				fix.setValue("TOT_RENEW", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "TOT_RENEW")));
				
				//Var fields
				var.setValue("RFID", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "RFID")));
				var.setValue("BARCODE", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "BARCODE")));
				var.setValue("ACCESSION", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "ACCESSION")));
				var.setValue("CALL_NUM", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "CALL_NUM")));
				var.setValue("VOLUME", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "VOLUME")));
				var.setValue("INT_NOTE", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "INT_NOTE")));
				var.setValue("NOTE", getValue(search.getRecFieldRecord(lmRecord.getRecordType(), "NOTE")));
				
				this.lmRecord.setFixedField(fix);
				this.lmRecord.setVarNonMARCField(var);
				
				break;
			default:
				break;
		}
	}
	
	/**
	 * Get the record id from mapped field, extract the numbers out of it.
	 * @param object
	 * @return int
	 */
	public int getRecordId(ImportExportObject object){
		// The tag number comes from getIdOption, padded to three digits, so option 1 reads tag
		// "001". The first run of digits in its subfield a becomes the id: "ocm00123x" gives 123.
		// Option -1 or no digits gives 0.
		int returnedId = 0;
		
		if(object.getIdOption() != -1){
			MarcTagDb extraction = new MarcTagDb(
					marc4jRecord.getVariableField(
							StringOperator.fillFront('0', String.valueOf(object.getIdOption()), 3)));
			//Find digit of the subfield a.
			Pattern pt = Pattern.compile("\\d+");
			Matcher mt = pt.matcher(extraction.getData("a"));
			if(mt.find())
				returnedId = Integer.parseInt(mt.group());
			else
				returnedId = 0;
		}else
			returnedId = 0;
		
		return returnedId;
	}
	
	public void removeTags(ImportExportObject object){
		Record marc4j = this.getLMRecord().getMarcField().getRecord();
		// The removal list is comma separated, for example "590,690", and every field with a
		// listed tag is removed from the MarcField.
		if(object.getRemoveTag().length() > 0){
			String[] removeTags = object.getRemoveTag().split(",");
			if(removeTags.length > 0){
				//Remove the fields from record.
				List<VariableField> tags = marc4j.getVariableFields(removeTags);
				for(int t = 0; t < tags.size(); t++)
					this.getLMRecord().getMarcField().removeMarcTag(tags.get(t), false);
			}
		}
		
		// The record is serialised again so the leader length matches the reduced record; in ISO
		// 2709 the first five characters hold the record length.
		String newISO = toISO(this.getLMRecord().getMarcField().getRecord(), object.getCharEncoding());
		marc4j.getLeader().setRecordLength(Integer.parseInt(newISO.substring(0, 5)));
	}
	
	private String toISO(Record record, String encoding){
		// Writes the record in ISO 2709 form with the given encoding and decodes the bytes back
		// with the same encoding. An unsupported encoding logs an error and returns null.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		MarcStreamWriter writer = new MarcStreamWriter(os, encoding);
		writer.write(record);
		
		String newString = null;
		try {
			newString = new String(os.toByteArray(), encoding);
		} catch (UnsupportedEncodingException e) {
			newString = null;
			Logger.getLogger(LMImportRecord.class).error(new StringBuilder("Invalid encoding ").append(encoding).toString());
		}
		
		return newString;
	}
}
