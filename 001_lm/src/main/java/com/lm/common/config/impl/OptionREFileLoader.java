/*
 * Holds the record editor's template choice: convertValue resets the mapping to its defaults,
 * loadValue parses a boolean flag and an integer template id into an OptionRERecord kept in
 * optionRE, and toString lists the two keys. The no-argument constructor uses
 * ./config/OptionRE.xml, and the other constructor takes any path.
 */
package com.lm.common.config.impl;

import com.lm.common.config.AttributeFile;
import com.lm.common.config.model.OptionRERecord;
import com.lm.common.lmoperator.text.FileOperator;

import java.util.Set;

public class OptionREFileLoader extends AttributeFile {

	private OptionRERecord optionRE;

	public OptionREFileLoader() {
        super(FileOperator.correctPath("./config/OptionRE.xml")); //$NON-NLS-1$
        keyPhrase = "";
	}
	
	public OptionREFileLoader(String filepath){
        super(filepath);
        keyPhrase = "";
    }
	
	@Override
	protected boolean loadValue() {
		optionRE = new OptionRERecord();
		// The flag is true only for "true" in any case; the id must be a whole number, or
		// Integer.valueOf throws NumberFormatException.
		optionRE.setUseDefaultTemplate(Boolean.parseBoolean(mapping.get("RecordEditor-UseDefaultTemplate").toString())); //$NON-NLS-1$
		optionRE.setDefaultTemplateId(Integer.valueOf(mapping.get("RecordEditor-DefaultTemplateId").toString())); //$NON-NLS-1$
		return true;
	}
	
	@Override
	protected boolean convertValue() {
		mapping.clear();
        defaultValue();
        return true;
	}
	
	private void defaultValue(){
		
	    // By default the flag is off and the template id is -1.
	    mapping.put("RecordEditor-UseDefaultTemplate", "false"); //$NON-NLS-1$ //$NON-NLS-2$
	    mapping.put("RecordEditor-DefaultTemplateId", "-1"); //$NON-NLS-1$ //$NON-NLS-2$
    }
	
	private String optionREKeys = "RecordEditor-UseDefaultTemplate,RecordEditor-DefaultTemplateId";
	
	@Override
    public String toString(){
        StringBuffer buff = new StringBuffer();
        buff.append("---Configuration---"); //$NON-NLS-1$
        Set mapKey = mapping.keySet();
        String[] keys = optionREKeys.split(",");
        if ( mapKey.contains("ModifiedDate"))
            buff.append("\n" + "ModifiedDate" + ":" + mapping.get("ModifiedDate")); //$NON-NLS-1$ //$NON-NLS-2$
        // Stops at the first of the two keys that is missing from the mapping.
        for ( int i = 0; i < keys.length; i++){
            if ( !mapKey.contains(keys[i]))
                break;
            buff.append("\n" + keys[i] + ":" + mapping.get(keys[i]) ); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        return buff.toString();
    }
	
	public OptionRERecord getOptionRE(){
		return optionRE;
	}
	
}
