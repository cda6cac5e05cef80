/*
 * Holds two OPAC path settings: convertValue resets the mapping to the default paths, loadValue
 * copies both strings unchanged into an OptionOpacRecord kept in optionOpac, and toString lists
 * them in key order. getOptionOpac returns null until loadValue has run.
 */
package com.lm.common.config.impl;

import com.lm.common.config.AttributeFile;
import com.lm.common.config.model.OptionOpacRecord;

import java.util.Set;

/**
 * A set of option for OPAC
 */
public class OptionOpacFileLoader extends AttributeFile{

    private OptionOpacRecord optionOpac;
    
    public OptionOpacFileLoader(String filepath){
        super(filepath);
        keyPhrase = "";
    }
    
    @Override
    protected boolean convertValue(){
        // After convertValue, only the two path keys remain, each set to its default.
        mapping.clear();
        defaultValue();
        return true;
    }
    
    private void defaultValue(){
        mapping.put("Opac-PathPreview", "http://opac.library.example/vufind/Record/"); //$NON-NLS-1$ //$NON-NLS-2$
        mapping.put("Opac-PathRefreshMetadata", "http://203.0.113.10:8080/opac/refreshMetaAction.do"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    @Override
    protected boolean loadValue(){
        optionOpac = new OptionOpacRecord();
        // Values are taken as plain text with no checks; a missing key makes the toString call
        // throw NullPointerException.
        optionOpac.setPathPreview(mapping.get("Opac-PathPreview").toString()); //$NON-NLS-1$
        optionOpac.setPathRefreshMetadata(mapping.get("Opac-PathRefreshMetadata").toString()); //$NON-NLS-1$
        return true;
    }
    
    /**
     * @return an option set
     */
    public OptionOpacRecord getOptionOpac(){
        return optionOpac;
    }
    
    private String optionOpacKeys = "Opac-PathPreview,Opac-PathRefreshMetadata";
    
    @Override
    public String toString(){
        StringBuffer buff = new StringBuffer();
        buff.append("---Configuration---"); //$NON-NLS-1$
        Set mapKey = mapping.keySet();
        String[] keys = optionOpacKeys.split(",");
        if ( mapKey.contains("ModifiedDate"))
            buff.append("\n" + "ModifiedDate" + ":" + mapping.get("ModifiedDate")); //$NON-NLS-1$ //$NON-NLS-2$
        // The listing ends at the first key the mapping lacks.
        for ( int i = 0; i < keys.length; i++){
            if ( !mapKey.contains(keys[i]))
                break;
            buff.append("\n" + keys[i] + ":" + mapping.get(keys[i]) ); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        return buff.toString();
    }
}
