/*
 * Replaces every 440 field with a 490 field whose first indicator is 0 and whose second indicator
 * is blank. Each subfield is copied with its data trimmed, empty ones are dropped, and the 490 is
 * added through the record's MarcField only if something is left. Example: 440 $a " Series " $v ""
 * becomes 490 0_ $a "Series".
 */
package com.lm.tools.datacorrection.impl;

import com.lm.common.record.LMRecord;

import java.util.List;

import org.marc4j.marc.DataField;
import org.marc4j.marc.Record;
import org.marc4j.marc.Subfield;
import org.marc4j.marc.VariableField;

public class Tag440Correction extends DataCorrection{
    
    public Tag440Correction(String label){
        super("Tag440:" + label);
    }

    @Override
    public boolean correct(LMRecord lmRecord) {
    	
    	Record marc4j = lmRecord.getMarcField().getRecord();
    	List<VariableField> tag440Fields = marc4j.getVariableFields("440");

    	
    	// Any 440 marks the record changed, even when no 490 ends up added.
    	boolean hasChanged = tag440Fields.size() > 0; //cho can them thay doi trong truong hop nay
    	
    	DataField df, df490;
    	List<Subfield> sfs;
    	Subfield sf, sf490;
    	
    	for (VariableField variableField : tag440Fields) {
    		// foundCorrection counts one for each 440 field converted.
    		foundCorrection++;
    		df = (DataField) variableField;
    		String data;
    		
    		// The subfield list is taken before the field is removed, and it is read afterwards to
    		// build the 490.
    		sfs = df.getSubfields();

    		//xoa trường 440
		    marc4j.removeVariableField(df);
			
		    //tao truong 490
		    df490 = marcFactory.newDataField("490", '0', ' '); //indicator = 0
		    
		    //them cac ma truong trong 440 vao 490
		    for (int i = 0; i < sfs.size(); i++) {
		    	sf = sfs.get(i);

		    	data = sf.getData().trim();
	    		if (data.length() > 0) {
	    			sf490 = marcFactory.newSubfield(sf.getCode(), data);
		    		df490.addSubfield(sf490);
	    		}
	    		
		    }    		

		    // A 440 with only empty subfields disappears without a replacement.
		    if (df490.getSubfields().size() > 0) {
		    	lmRecord.getMarcField().addMarcDataTag(df490);
		    }
	    }
    		
        
        if (hasChanged) {
	    	recordCorrection++;
	    }
	    
        return hasChanged;
    }
}
