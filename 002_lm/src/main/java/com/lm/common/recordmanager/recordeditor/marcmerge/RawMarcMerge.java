/*
 * Merges the MARC fields of a secondary record into a primary record. mergeTag changes the primary
 * marc4j Record in place, adding absent control fields, missing subfields of non-repeatable tags
 * and new occurrences of repeatable tags. It then wraps the result in a new MarcField set on the
 * primary LMRecord, and prints each decision to standard output. mergeTagOLD is a separate variant
 * that works on raw Records and decides repeatability from tag metadata.
 */
package com.lm.common.recordmanager.recordeditor.marcmerge;

import com.lm.common.record.LMRecord;
import com.lm.common.record.MarcField;
import com.lm.common.recordmetadata.RecMarcTagRecord;
import com.lm.common.recordmetadata.SearchRecMarcTag;
import com.lm.common.validator.LMValidator;

import java.util.List;

import org.marc4j.marc.ControlField;
import org.marc4j.marc.DataField;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Record;
import org.marc4j.marc.Subfield;

public class RawMarcMerge {
	
	/**
	 * Record type used by mergeTagOLD to look up tag metadata.
	 */
	private static char type = 'b';

	/**
	 * Changes only the primary; the secondary record's field list stays as it was.
	 */
	public static void mergeTag(LMRecord lmRecordPrimary, LMRecord lmRecordSecondary){
		Record recordPrimary = lmRecordPrimary.getMarcField().getRecord();
		Record recordSecondary = lmRecordSecondary.getMarcField().getRecord();
		System.out.println();
		System.out.println(recordPrimary);
		System.out.println();
		System.out.println(recordSecondary);
		System.out.println();
				
		char rectype = 'b';
				
		System.out.println("[Merge Control Field]");
		// A control field is copied only if the primary lacks its tag, so every control field the
		// primary already has wins.
		ControlField[] controlFieldSec = recordSecondary.getControlFields().toArray(new ControlField[recordSecondary.getControlFields().size()]);		
		for (int i = 0; i < controlFieldSec.length; i++){				
			if (recordPrimary.getVariableFields(controlFieldSec[i].getTag()).size()==0){
				System.out.println("[Merge Control Field][NotFound]>adding tag : "+controlFieldSec[i].getTag());
				recordPrimary.addVariableField(controlFieldSec[i]);
			}else{
				System.out.println("[Merge Control Field][Found]>leave tag : "+controlFieldSec[i].getTag());				
			}
		}
		
		System.out.println();
		System.out.println("[Merge Data Field]");			
		DataField[] dataFieldSec = recordSecondary.getDataFields().toArray(new DataField[recordSecondary.getDataFields().size()]);		
		for (int i = 0; i < dataFieldSec.length; i++){				
			// A tag absent from the primary is always added whole, whether or not it is
			// repeatable.
			if (recordPrimary.getVariableFields(dataFieldSec[i].getTag()).size()==0){					
				System.out.println("[Merge Data Field][NotFound]>add tag : "+dataFieldSec[i].getTag());					
				recordPrimary.addVariableField(dataFieldSec[i]);
			}else{				
				//check if repeatable
				if (!LMValidator.isTagRepeatable(dataFieldSec[i].getTag(), rectype)){
					// For non-repeatable tags, subfields are merged into the existing field
					// instead of adding a second field.
					System.out.println("[Merge Data Field][Found][non-repeatable]>checking subfield tag : "+dataFieldSec[i].getTag());
					Subfield[] subfieldSec = dataFieldSec[i].getSubfields().toArray(new Subfield[dataFieldSec[i].getSubfields().size()]);
					// Only the first primary field with the tag is considered, and a subfield is
					// added only when its code is missing there, so existing values are never
					// replaced.
					DataField dataFieldPriByTag = (DataField)recordPrimary.getVariableField(dataFieldSec[i].getTag());
					for (int j=0; j< subfieldSec.length; j++){
						if (dataFieldPriByTag.getSubfields(subfieldSec[j].getCode()).size()==0){
							System.out.println("--[subfield][non-dup]>add subfield : "+subfieldSec[j].getCode());
							dataFieldPriByTag.addSubfield(subfieldSec[j]);															
						}else{
							System.out.println("--[subfield][dup]>leave subfield : "+subfieldSec[j].getCode());							
						}
					}
				}else{					
					System.out.println("[Merge Data Field][Found][repeatable]>checking subfield tag : "+dataFieldSec[i].getTag());					
					Subfield[] subfieldSec = dataFieldSec[i].getSubfields().toArray(new Subfield[dataFieldSec[i].getSubfields().size()]);
					DataField[] dataFieldPriByTag = recordPrimary.getVariableFields(dataFieldSec[i].getTag()).toArray(new DataField[recordPrimary.getVariableFields(dataFieldSec[i].getTag()).size()]);
					
					// The scan of a primary field stops at the first secondary subfield whose code
					// is missing or whose value differs. Example: secondary 650 $a Cats $x History
					// against primary 650 $a cats: $a matches ignoring case, $x is absent and
					// leaves the flag true, so the field is a duplicate.
					boolean dubAllsubfield = false;
					for (int j = 0; j < dataFieldPriByTag.length && !dubAllsubfield; j++){
						for (int k=0; k< subfieldSec.length; k++){
							if (dataFieldPriByTag[j].getSubfields(subfieldSec[k].getCode()).size()!=0){//dup subfield of field
								if (dataFieldPriByTag[j].getSubfield(subfieldSec[k].getCode()).getData().equalsIgnoreCase(subfieldSec[k].getData())){
									dubAllsubfield = true;																		
								}else{
									dubAllsubfield = false;
								}
							}
							if (!dubAllsubfield){
								break;
							}
						}
					}										
					// A repeatable field is added as a new occurrence unless some primary
					// occurrence was found to duplicate it.
					if (!dubAllsubfield){											
						System.out.println("--[Data Field][non-dup]>add data field : "+dataFieldSec[i].getTag());
						recordPrimary.addVariableField(dataFieldSec[i]);
					}else{						
						System.out.println("--[Data Field][dup]>leave data field : "+dataFieldSec[i].getTag());
					}
				}
			}
		}		
		
		// The primary LMRecord's MARC data is rebuilt from the updated Record, control fields
		// first and then data fields, keeping the Record's order.
		List mergedControlFields = recordPrimary.getControlFields();
		List mergedDataFields = recordPrimary.getDataFields();
		MarcField mergedMarcField = new MarcField(lmRecordPrimary.getRecordType());		
		
		for (int i=0; i <mergedControlFields.size(); i++){
			mergedMarcField.addMarcCtrlTag((ControlField)mergedControlFields.get(i));					
		}		
				
		for (int i=0; i <mergedDataFields.size(); i++){
			mergedMarcField.addMarcDataTag((DataField)mergedDataFields.get(i));
		}	
		
		// Replaces the primary's previous MarcField with the merged one.
		lmRecordPrimary.setMarcField(mergedMarcField);
				
		System.out.println();
		System.out.println(recordPrimary);
	}	
	
	/**
	 * For each secondary data field, looks for a primary field of the same tag whose first
	 * subfield has the same code and the exact same data.
	 */
	public static void mergeTagOLD(Record recordPrimary, Record recordSecondary){
		SearchRecMarcTag mySearchRecMarcTag = SearchRecMarcTag.getInstance(); 
		DataField datafieldListPrimary = null;
		DataField datafieldListSecondary = null;
		String tagDatafieldSecondary = null;
		
		List primaryFields = recordPrimary.getDataFields();
		List secondaryFields = recordSecondary.getDataFields();
		
		MarcFactory factory = MarcFactory.newInstance();
		
		for (int i = 0; i < secondaryFields.size(); i++){
			datafieldListSecondary = (DataField)secondaryFields.get(i);			
			tagDatafieldSecondary = datafieldListSecondary.getTag();
			if (tagDatafieldSecondary.equals("260")){
				System.out.println("debug 260 tag");
			}
			// primaryFields is reassigned to the fields of the current tag, replacing the list
			// fetched before the loop.
			primaryFields = recordPrimary.getVariableFields(tagDatafieldSecondary);
			if (primaryFields.size()!=0){
				//all subfield					
				List subfieldListSecondary = datafieldListSecondary.getSubfields();
				// Reads index 0, so every data field in both records must have at least one
				// subfield.
				Subfield secondarySubfield = (Subfield)subfieldListSecondary.get(0);
				
				RecMarcTagRecord recMarcTag = mySearchRecMarcTag.getRecMarcTagRecord(type, tagDatafieldSecondary);
				
				boolean found = false;
				DataField tempDataField = factory.newDataField();
				for (int j = 0; j < primaryFields.size(); j++){
					datafieldListPrimary = (DataField)primaryFields.get(j);
					
					List primarySubfields = datafieldListPrimary.getSubfields();
					Subfield primarySubfield = (Subfield)primarySubfields.get(0);
					
					secondarySubfield = (Subfield)subfieldListSecondary.get(0);
					
					// The first subfield works as the field's key: only a field whose key matches
					// receives extra subfields.
					if (primarySubfield.getCode() == secondarySubfield.getCode() &&
							primarySubfield.getData().equals(secondarySubfield.getData())){
						found = true;								
						
						//begin from next subfield
						for (int k = 1; k < subfieldListSecondary.size(); k++){
							// Scanning starts at the second subfield because the first was already
							// matched as the key.
							secondarySubfield = (Subfield)subfieldListSecondary.get(k);
							System.out.println(secondarySubfield.getCode());
							primarySubfields = datafieldListPrimary.getSubfields(secondarySubfield.getCode());									
							if (primarySubfields.size()!=0){
								//check dup subfield one by other
								boolean dup = false;
								for (int m=0; m < primarySubfields.size(); m++){
									primarySubfield = (Subfield)primarySubfields.get(m);
									if (secondarySubfield.getData().equals(primarySubfield.getData())){																										
										dup = true;
										break;
									}									
								}	
								// A subfield is skipped when its exact data already occurs under
								// the same code in the matched field; otherwise it is queued and
								// appended after the scan.
								if (!dup){
									tempDataField.addSubfield(secondarySubfield);
								}
							}else{
								tempDataField.addSubfield(secondarySubfield);
							}							
						}
						List tempSubfields = tempDataField.getSubfields();
						for (int n = 0; n < tempSubfields.size(); n++){
							datafieldListPrimary.addSubfield((Subfield)tempSubfields.get(n));								
						}								
						break;
					}
				}
				// With no matching key, a second occurrence is added only when the tag metadata
				// marks the tag repeatable ('y'); otherwise the secondary field is dropped.
				if (!found){
					if (recMarcTag.getRepeatable() == 'y'){
						recordPrimary.addVariableField(datafieldListSecondary);
					}						
				}
			}else{			
				//not found - add
				recordPrimary.addVariableField(datafieldListSecondary);
			}				
		}
	}	
}
