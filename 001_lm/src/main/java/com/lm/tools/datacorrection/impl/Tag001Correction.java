/*
 * Makes a record's 001 control field hold its record ID. The first 001 is rewritten if its data
 * differs from the ID, and any further 001 fields are removed. A record with no 001 gets one added
 * and a warning logged.
 */
package com.lm.tools.datacorrection.impl;

import com.lm.common.record.LMRecord;

import java.util.List;

import org.apache.log4j.Logger;
import org.marc4j.marc.ControlField;
import org.marc4j.marc.Record;
import org.marc4j.marc.VariableField;

public class Tag001Correction extends DataCorrection{
    
    public Tag001Correction(String label){
        super("Tag001:" + label);
    }

    @Override
    public boolean correct(LMRecord lmRecord) {
    	
    	Record marc4j = lmRecord.getMarcField().getRecord();
    	List<VariableField> fields = marc4j.getVariableFields("001");
    	boolean hasChanged = false;
    	
    	String controlFieldId;
    	ControlField c;
    	int count = 0;
    	String idString = String.valueOf(lmRecord.getRecordId());

    	// Example: record ID 42 with 001 fields "0042" and "42" ends with a single 001 "42". The
    	// first field is rewritten and the second removed.
    	for (VariableField variableField : fields) {
    		
    		c = (ControlField) variableField;
    		controlFieldId = c.getData();
    		
    		if (count > 0) {
    		    marc4j.removeVariableField(c);
            } else if (!controlFieldId.equals(idString)) {
            	
            	c.setData(idString);
                
                hasChanged = true;
               
            }
    		count++;
    	}
    	
    	// fields is the list taken before the loop, so this branch runs only when the record had
    	// no 001 at all.
    	if (fields.size() == 0){
            lmRecord.getMarcField().addMarcCtrlTag("001", String.valueOf(lmRecord.getRecordId()));
            Logger.getLogger(getClass()).warn("No 001 :" + lmRecord.getRecordId());
            hasChanged = true;
    	} 
        
        if (hasChanged) {
	    	recordCorrection++;
	    }
	    
        return hasChanged;
    }
}
