/*
 * Strips stray spaces from a MARC record held in marc4j form. Control fields lose only their
 * leading spaces, and a field is removed if nothing is left. Data fields whose combined data trims
 * to empty are removed; otherwise each subfield is trimmed, and empty subfields are dropped.
 * correct applies this to an LMRecord and correctMarc4j to a bare Record, with the same steps and
 * the same counters.
 */
package com.lm.tools.datacorrection.impl;

import com.lm.common.record.LMRecord;
import com.lm.common.record.NonMarcRecord;
import com.lm.common.recordmanager.MarcTagDb;

import java.util.List;
import java.util.regex.Pattern;

import org.marc4j.marc.ControlField;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Record;
import org.marc4j.marc.Subfield;
import org.marc4j.marc.VariableField;

public class SpaceCorrection extends DataCorrection{

    /**
     * Without a label argument the label is just "Space:".
     */
    private SpaceCorrection(){
        super("Space:");
    }

    public SpaceCorrection(String label){
        super("Space:" + label);
    }

    
    private final String REGEX_NUMGROUPING = "([\\d\\-xX]+)(.*)";
	private final Pattern pattern = Pattern.compile(REGEX_NUMGROUPING);
       
    /**
     * Example: control data "  123" becomes "123" and counts one edit, and a subfield " abc "
     * becomes "abc" and counts one edit. recordCorrection then rises once for the record.
     */
    @Override
    public boolean correct(LMRecord lmRecord) {
    	
    	boolean hasChanged = false;
    	
    	// The test compares exact classes, so a subclass of NonMarcRecord is not skipped here.
    	if (lmRecord.getClass().equals(NonMarcRecord.class)) return false;
    	
    	Record marc4j = lmRecord.getMarcField().getRecord();
    	List<VariableField> fields = marc4j.getVariableFields();
    	String data, datatemp;
		
    	for (VariableField variableField : fields) {
    		
    		if (variableField instanceof ControlField) {
        		
    			ControlField cf = (ControlField) variableField;
    			data = cf.getData();
    			
    			datatemp = data;
    			
    			// Only leading spaces are removed; trailing spaces and other whitespace in control
    			// data are kept.
    			while (datatemp.length() > 0 && datatemp.charAt(0) == ' ') {
    				datatemp = datatemp.substring(1);
    			}
    			
    			// One edit is counted per field, however many spaces were stripped. A field that
    			// held only spaces is removed rather than set to empty.
    			if (data.length() != datatemp.length()) {
	    			hasChanged |= true;
	    			foundCorrection++;
	    				if (datatemp.length() > 0) {
				    		cf.setData(datatemp);
					   	} else {
							marc4j.removeVariableField(cf);
						}
    			}
    		} else if (variableField instanceof DataField) {
    		
    			DataField df = (DataField) variableField;
    			
    			//xoa truong rong -> vi dung MarcTagDb.getData() de lay xem tong data da trim() chua
    			MarcTagDb tag = new MarcTagDb(df); 
    			// The emptiness test uses the field data as MarcTagDb assembles it. A field that
    			// fails it is removed and its subfields are not visited.
    			if (tag.getData().trim().length() == 0) {
    				marc4j.removeVariableField(df);
    				continue;
    			}
    			
    			
		    	List<Subfield> sfs = df.getSubfields();

		    	for (int i = 0; i < sfs.size(); i++) {
		    		Subfield sf = sfs.get(i);
		    		data = sf.getData();
		    		// trim also removes tabs and other characters up to U+0020, not only spaces.
		    		datatemp = data.trim();
		    		
		    		if (datatemp.length() == 0) {
		    			hasChanged |= true;
		    			foundCorrection++;
		     			df.removeSubfield(sf);
		     			// When sfs is the field's own subfield list, the next subfield moves into
		     			// the removed slot. Stepping the index back makes the loop check that
		     			// subfield instead of skipping it.
		     			i--;
		    		} else {
		    			if (data.length() != datatemp.length()) {
			    			hasChanged |= true;
			    			foundCorrection++;
			    			sf.setData(datatemp);
		    			} 
		    		}
		    	}
    		}
    		
    	}
        
        // recordCorrection counts records, so it rises by at most one per call.
        if (hasChanged) {
	    	recordCorrection++;
	    }
	    
        return hasChanged;

    }
    /**
     * Same steps as correct, but for a Record not wrapped in an LMRecord and with no NonMarcRecord
     * check.
     */
    public boolean correctMarc4j (Record marc4j) {
    	
    	boolean hasChanged = false;
    	
    	List<VariableField> fields = marc4j.getVariableFields();
    	String data, datatemp;
		
    	for (VariableField variableField : fields) {
    		
    		if (variableField instanceof ControlField) {
        		
    			ControlField cf = (ControlField) variableField;
    			data = cf.getData();
    			
    			datatemp = data;
    			
    			while (datatemp.length() > 0 && datatemp.charAt(0) == ' ') {
    				datatemp = datatemp.substring(1);
    			}
    			
    			if (data.length() != datatemp.length()) {
	    			hasChanged |= true;
	    			foundCorrection++;
	    				if (datatemp.length() > 0) {
				    		cf.setData(datatemp);
					   	} else {
							marc4j.removeVariableField(cf);
						}
    			}
    		} else if (variableField instanceof DataField) {
    		
    			DataField df = (DataField) variableField;
    			
    			//xoa truong rong -> vi dung MarcTagDb.getData() de lay xem tong data da trim() chua
    			MarcTagDb tag = new MarcTagDb(df); 
    			if (tag.getData().trim().length() == 0) {
    				marc4j.removeVariableField(df);
    				continue;
    			}
    			
    			
		    	List<Subfield> sfs = df.getSubfields();

		    	for (int i = 0; i < sfs.size(); i++) {
		    		Subfield sf = sfs.get(i);
		    		data = sf.getData();
		    		datatemp = data.trim();
		    		
		    		if (datatemp.length() == 0) {
		    			hasChanged |= true;
		    			foundCorrection++;
		     			df.removeSubfield(sf);
		     			i--;
		    		} else {
		    			if (data.length() != datatemp.length()) {
			    			hasChanged |= true;
			    			foundCorrection++;
			    			sf.setData(datatemp);
		    			} 
		    		}
		    	}
    		}
    		
    	}
        
        // The counters are shared with correct, so the totals mix records checked through both
        // methods.
        if (hasChanged) {
	    	recordCorrection++;
	    }
	    
        return hasChanged;

    }
    
    
   
}
