/*
 * Holds the two circulation options: convertValue resets the mapping to their defaults, loadValue
 * parses both into an OptionCircRecord kept in optionCirc, and toString lists them. getOptionCirc
 * returns null until loadValue has run.
 */
package com.lm.common.config.impl;

import com.lm.common.config.AttributeFile;
import com.lm.common.config.model.OptionCircRecord;

import java.util.Set;

/**
 * A set of option for circulation
 */
public class OptionCircFileLoader extends AttributeFile{

    private OptionCircRecord optionCirc;
    
    public OptionCircFileLoader(String filepath){
        super(filepath);
        keyPhrase = "";
    }
    
    @Override
    protected boolean convertValue(){
        // Clearing before the defaults leaves exactly two keys: printing the reserve queue off,
        // and including old item information on.
        mapping.clear();
        defaultValue();
        return true;
    }
    
    
    private void defaultValue(){
        mapping.put("Circ-PrintReserveQ", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        mapping.put("Circ-IncludeOldItemInfomation", "true"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    @Override
    protected boolean loadValue(){
        optionCirc = new OptionCircRecord();
        // Both values go through Boolean.parseBoolean, so anything other than "true" in any case
        // reads as false, and a missing key throws NullPointerException at toString.
        optionCirc.setShowPrintReseveQ(Boolean.parseBoolean(mapping.get(
            "Circ-PrintReserveQ").toString())); //$NON-NLS-1$
        optionCirc
            .setIncludeOldItemInfomation(Boolean.parseBoolean(mapping.get(
                "Circ-IncludeOldItemInfomation").toString())); //$NON-NLS-1$
        return true;
    }
    
    /**
     * @return an option set
     */
    public OptionCircRecord getOptionCirc(){
        return optionCirc;
    }
    
    private final String optionCircKeys = "Circ-PrintReserveQ," //$NON-NLS-1$
        + "Circ-IncludeOldItemInfomation"; //$NON-NLS-1$
    
    @Override
    public String toString(){
        StringBuffer buff = new StringBuffer();
        buff.append("---Configuration---"); //$NON-NLS-1$
        Set mapKey = mapping.keySet();
        String[] keys = optionCircKeys.split(",");
        if ( mapKey.contains("ModifiedDate"))
            buff.append("\n" + "ModifiedDate" + ":" + mapping.get("ModifiedDate")); //$NON-NLS-1$ //$NON-NLS-2$
        // Printing stops at the first key the mapping lacks.
        for ( int i = 0; i < keys.length; i++){
            if ( !mapKey.contains(keys[i]))
                break;
            buff.append("\n" + keys[i] + ":" + mapping.get(keys[i]) ); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        return buff.toString();
    }
}
