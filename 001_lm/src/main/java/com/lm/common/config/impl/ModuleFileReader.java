/*
 * Loads the list of application modules and their components: createInstance picks one of three
 * files from the online flag and the caller type, convertValue fills the mapping with the default
 * module-to-component lists for that case, and loadValue turns the mapping into a ModuleRecord.
 * Each mapping key names a module in the part before its '-' and holds that module's components as
 * comma-separated text. online and callerType are fixed at construction, and both defaultValue and
 * loadValue read them.
 */
package com.lm.common.config.impl;

import com.lm.LM;
import com.lm.common.config.AttributeFile;
import com.lm.common.config.model.ModuleRecord;
import com.lm.common.lmoperator.text.FileOperator;

import java.util.Set;

/**
 * A file of module(set of components)
 */
public class ModuleFileReader extends AttributeFile{
    private ModuleRecord module;
    private boolean online;
    private char callerType;
    
    /**
     * Private, so instances come only from createInstance; the name becomes ./config/<name>.xml,
     * passed through FileOperator.correctPath.
     */
    private ModuleFileReader(String filename, boolean online, char callerType) {
        super(FileOperator.correctPath("./config/" + filename + ".xml")); //$NON-NLS-1$ //$NON-NLS-2$
        keyPhrase = ""; //$NON-NLS-1$
        this.online = online;
        this.callerType = callerType;
    }
    
    /**
     * Online with caller type 'r' uses rec_license, online with any other type uses license, and
     * offline uses offline whatever the caller type is.
     */
    public static ModuleFileReader createInstance(boolean online, char callerType){
        if (online)
            if (callerType == 'r')
                return new ModuleFileReader("rec_license", online, callerType); //$NON-NLS-1$
            else
                return new ModuleFileReader("license", online, callerType); //$NON-NLS-1$
        else
            return new ModuleFileReader("offline", online, callerType); //$NON-NLS-1$
    }
    
    @Override
    protected boolean convertValue(){
        mapping.clear();
        defaultValue();
        return true;
    }
    
    private void defaultValue(){
        // Offline gets only the offline circulation module; the caller type matters only when
        // online.
        if ( online ){
            if ( callerType == 'r' ){
                mapping.put("Authentication-component", LM.components[0]); //$NON-NLS-1$
                mapping.put("RecManagement-component", LM.components[1]); //$NON-NLS-1$
                mapping.put("RecReport-component", LM.components[4]);
            }else{
                mapping.put("Authentication-component", LM.components[0]); //$NON-NLS-1$
                mapping.put("Management-component", LM.components[1]); //$NON-NLS-1$
                mapping.put("Catalogue-component", LM.components[2]); //$NON-NLS-1$
                mapping.put("Circulation-component", LM.components[3]); //$NON-NLS-1$
                mapping.put("Serial-component", LM.components[4]); //$NON-NLS-1$
                mapping.put("Acquisition-component", LM.components[5]); //$NON-NLS-1$
            }
        }else{
            mapping.put("OfflineCirculation-component", "OfflineCheckin,OfflineCheckout,OfflineRenew"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    
    @Override
    protected boolean loadValue(){
        module = new ModuleRecord();
        Set mapKey = mapping.keySet();
        String[] keys = moduleKeys.split(",");
        // Keys are visited in moduleKeys order, not mapping order, so module positions in the
        // record follow that list, and mapping keys not in it are ignored.
        for (int i = 0; i < keys.length; i++) {
            if (mapKey.contains(keys[i])) {
                // The module name is the key up to its first '-', e.g.
                // OfflineCirculation-component gives OfflineCirculation, and its value
                // OfflineCheckin,OfflineCheckout,OfflineRenew gives three components.
                module.addModule(keys[i].substring(0, keys[i].indexOf('-')));
                String[] components = mapping.get(keys[i]).toString().split(",");
                // Components go to the entry at getApplicationSize() - 1, which is the module
                // added just above.
                for (int x = 0; x < components.length; x++)
                    module.addComponent(module.getApplicationSize() - 1, components[x]);
            }
        }
        module.setOnline(online);
        module.setCallerType(callerType);
        return true;
    }
    
    private String moduleKeys = "Authentication-component,Management-component,Catalogue-component,Circulation-component,Serial-component,Acquisition-component," +
        "OfflineCirculation-component," +
        "RecManagement-component,ContentBased-component,CollaborativeBased-component,RecReport-component"; //$NON-NLS-1$
    
    @Override
    public String toString(){
        StringBuffer buff = new StringBuffer();
        buff.append("---Module---"); //$NON-NLS-1$
        // When offline, only the header line is printed.
        if ( online ){
            Set mapKey = mapping.keySet();
            String[] keys = moduleKeys.split(",");
            if ( mapKey.contains("ModifiedDate"))
                buff.append("\n" + "ModifiedDate" + ":" + mapping.get("ModifiedDate")); //$NON-NLS-1$ //$NON-NLS-2$
            for ( int i = 0; i < keys.length; i++){
                if ( !mapKey.contains(keys[i]))
                    break;
                buff.append("\n" + keys[i] + ":" + mapping.get(keys[i]) ); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        
        return buff.toString();
    }
    
    public ModuleRecord getModule(){
        return module;
    }
    
    public boolean isOnline(){
        return online;
    }
}
