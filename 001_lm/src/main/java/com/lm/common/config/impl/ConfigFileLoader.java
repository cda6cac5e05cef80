/*
 * Builds the application's main settings: convertValue fills a key-to-string mapping with defaults
 * and then with answers read from the console, loadValue turns that mapping into a ConfigRecord
 * kept in config, and save copies the record's database and client fields back into the mapping
 * before the inherited save runs. The mapping belongs to AttributeFile, so these methods share it
 * with the superclass, and getConfig returns null until loadValue has run. The database login
 * passes through the mapping only as the one string Crypto.eCode10 builds, and loadValue reads it
 * back with Crypto.dCode10.
 */
package com.lm.common.config.impl;

import com.lm.common.config.AttributeFile;
import com.lm.common.config.model.ConfigRecord;
import com.lm.common.lmoperator.text.Crypto;
import com.lm.common.misc.model.LoginAccount;

import java.util.Scanner;
import java.util.Set;

/**
 * A file of configuration
 */
public class ConfigFileLoader extends AttributeFile{
    /**
     * Built by loadValue and null until then; save checks for null to choose its path.
     */
    private ConfigRecord config;
    
    public ConfigFileLoader(String filepath){
        super(filepath);
        keyPhrase = ""; //$NON-NLS-1$
    }
    
    /**
     * Fills the defaults, then asks on the console for the build and
     * connection settings; an empty answer keeps the previous input.
     */
    @Override
    protected boolean convertValue(){
        // Clearing first drops keys left from an earlier pass, so afterwards the mapping holds
        // exactly the keys defaultValue writes, with the prompted ones overwritten below.
        mapping.clear();
        defaultValue();
        // Each answer starts as an empty string, and an empty or missing answer stays empty; that
        // empty value still replaces the default when the puts below run, e.g. an empty build
        // version stores "" rather than "1".
        String db_ip_port = "";
        String db_name = "";
        String db_schema = "";
        String db_user = "";
        String db_pass = "";
        String branch = "";
        String location = "";
        String build_version = "";
        String webserver_ip = "";
        
        // Answers are taken one line each, in the order of the prompts below, so reordering the
        // prompts changes which line fills which setting.
        Scanner userInput = new Scanner( System.in );
        String input = "";
        System.out.println("Please input Build Version:\n");
        // hasNext is false at end of input, so a closed stream gives an empty answer instead of
        // the exception nextLine would throw.
        if (userInput.hasNext()) {
            input = userInput.nextLine();
        } else {
            input = "";
        }
        if ( !input.equals("")){
            build_version = input;
        }        
        System.out.println("Please input DB IP:PORT:\n");
        if (userInput.hasNext()) {
            input = userInput.nextLine();
        } else {
            input = "";
        }
        if ( !input.equals("")){
            db_ip_port = input;
        }
        System.out.println("Please input DB name [ng_lm]:\n");
        if (userInput.hasNext()) {
            input = userInput.nextLine();
        } else {
            input = "";
        }
        if ( !input.equals("")){
            db_name = input;
        }
        System.out.println("Please input DB schema:\n");
        if (userInput.hasNext()) {
            input = userInput.nextLine();
        } else {
            input = "";
        }
        if ( !input.equals("")){
            db_schema = input;
        }
        System.out.println("Please input Webserver IP:\n");
        if (userInput.hasNext()) {
            input = userInput.nextLine();
        } else {
            input = "";
        }
        if ( !input.equals("")){
            webserver_ip = input;
        }
        System.out.println("Please input DB username:\n");
        if (userInput.hasNext()) {
            input = userInput.nextLine();
        } else {
            input = "";
        }
        if ( !input.equals("")){
            db_user = input;
        }
        System.out.println("Please input DB password:\n");
        if (userInput.hasNext()) {
            input = userInput.nextLine();
        } else {
            input = "";
        }
        if ( !input.equals("")){
            db_pass = input;
        }
        System.out.println("Please input client branch:\n");
        if (userInput.hasNext()) {
            input = userInput.nextLine();
        } else {
            input = "";
        }
        if ( !input.equals("")){
            branch = input;
        }
        System.out.println("Please input client location:\n");
        if (userInput.hasNext()) {
            input = userInput.nextLine();
        } else {
            input = "";
        }
        if ( !input.equals("")){
            location = input;
        }
        // Closing the Scanner also closes System.in, so no later code in the same run can read
        // from the console.
        userInput.close();
        
        // User name and password are combined into the single DB-Login value, so both must be read
        // before this line.
        String encryptedLogin = Crypto.eCode10(db_user, db_pass);
        mapping.put("DB-Login", encryptedLogin); //$NON-NLS-1$
        mapping.put("DB-Name", "jdbc:db2://" + db_ip_port + "/" + db_name); //$NON-NLS-1$ //$NON-NLS-2$
        mapping.put("DB-Schemas", db_schema); //$NON-NLS-1$
        mapping.put("Client-Branch", branch); //$NON-NLS-1$
        mapping.put("Client-Location", location); //$NON-NLS-1$
        mapping.put("Application-BuildVersion", build_version); //$NON-NLS-1$
        // The DB-ip key gets the webserver address answer, which loadValue later passes to
        // setDbIp.
        mapping.put("DB-ip", webserver_ip); //$NON-NLS-1$
        return true;
    }
    
    /**
     * Writes every key loadValue reads, so a mapping filled by convertValue is never missing one;
     * the login, connection, schema, address, branch and location entries are placeholders that
     * the prompted values replace.
     */
    private void defaultValue(){
        mapping.put("Environment-Country", "TH"); //$NON-NLS-1$ //$NON-NLS-2$
        mapping.put("Environment-Language", "th"); //$NON-NLS-1$ //$NON-NLS-2$
        mapping.put("Environment-fileEncoding", "MS874");  //$NON-NLS-1$ //$NON-NLS-2$
        
        mapping.put("DB-Database", "DB2");  //$NON-NLS-1$ //$NON-NLS-2$
        mapping.put("DB-Driver", "com.ibm.db2.jcc.DB2Driver");  //$NON-NLS-1$ //$NON-NLS-2$
        mapping.put("DB-Login", "ENCRYPTED_LOGIN");  //$NON-NLS-1$ //$NON-NLS-2$
        mapping.put("DB-Name", "jdbc:db2://DB2_IP:PORT/DBNAME");  //$NON-NLS-1$ //$NON-NLS-2$
        mapping.put("DB-Schemas", "DB2INST");  //$NON-NLS-1$ //$NON-NLS-2$
        mapping.put("DB-ip", "WEBSERVER_IP");
        
        mapping.put("Client-Branch", "BRANCHID");  //$NON-NLS-1$ //$NON-NLS-2$
        mapping.put("Client-Location", "LOCID");  //$NON-NLS-1$ //$NON-NLS-2$
        
        mapping.put("Application-UseAuthority", "true");  //$NON-NLS-1$ //$NON-NLS-2$
        mapping.put("Application-ThemeName", "default");  //$NON-NLS-1$ //$NON-NLS-2$
        mapping.put("Application-Debug", "false");  //$NON-NLS-1$ //$NON-NLS-2$
        mapping.put("Application-BuildVersion", "1");  //$NON-NLS-1$ //$NON-NLS-2$
        
        mapping.put("Sound-PlaySound", "true");  //$NON-NLS-1$ //$NON-NLS-2$
        mapping.put("SoundFile-Error", "error.wav");  //$NON-NLS-1$ //$NON-NLS-2$
        mapping.put("SoundFile-Warning", "warning.wav");  //$NON-NLS-1$ //$NON-NLS-2$
        mapping.put("SoundFile-Asking", "ask.wav");  //$NON-NLS-1$ //$NON-NLS-2$
        mapping.put("SoundFile-Info", "info.wav");  //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    @Override
    protected boolean loadValue(){
        // A new record is built on each call, so a caller still holding an earlier getConfig
        // result keeps the old values.
        config = new ConfigRecord();
        // Every key is read as get(...).toString(), so a mapping that lacks any of these keys
        // throws NullPointerException here.
        config.setCountry(mapping.get("Environment-Country").toString()); //$NON-NLS-1$
        config.setLanguage(mapping.get("Environment-Language").toString()); //$NON-NLS-1$
        config.setFileEncoding(mapping.get("Environment-fileEncoding").toString());  //$NON-NLS-1$
        
        config.setDbType(mapping.get("DB-Database").toString());  //$NON-NLS-1$
        config.setDbDriver(mapping.get("DB-Driver").toString());  //$NON-NLS-1$
        LoginAccount login = Crypto.dCode10(mapping.get("DB-Login").toString()); //$NON-NLS-1$
        config.setDbUser(login.getLoginName());
        config.setDbPassword(login.getPassword());
        config.setDbAccessName(mapping.get("DB-Name").toString()); //$NON-NLS-1$
        config.setDbMainSchemas(mapping.get("DB-Schemas").toString()); //$NON-NLS-1$
        config.setDbIp(mapping.get("DB-ip").toString());  //$NON-NLS-1$
        
        
        config.setClientBranch(mapping.get("Client-Branch").toString()); //$NON-NLS-1$
        config.setClientLocation(mapping.get("Client-Location").toString()); //$NON-NLS-1$
        
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other text, such
        // as "yes", becomes false.
        config.setUseAuthority(Boolean.parseBoolean(mapping.get("Application-UseAuthority").toString()));  //$NON-NLS-1$
        config.setThemeName(mapping.get("Application-ThemeName").toString()); //$NON-NLS-1$
        config.setDebug(Boolean.parseBoolean(mapping.get("Application-Debug").toString())); //$NON-NLS-1$
        config.setBuildVersion(mapping.get("Application-BuildVersion").toString()); //$NON-NLS-1$
        
        config.setPlaySound(Boolean.parseBoolean(mapping.get("Sound-PlaySound").toString()));  //$NON-NLS-1$
        String error = mapping.get("SoundFile-Error").toString();  //$NON-NLS-1$
        String warning = mapping.get("SoundFile-Warning").toString();  //$NON-NLS-1$
        String ask = mapping.get("SoundFile-Asking").toString();  //$NON-NLS-1$
        String info = mapping.get("SoundFile-Info").toString();  //$NON-NLS-1$
        // The sound files go in the fixed order error, warning, asking, info, and users of the
        // array depend on these positions.
        String[] soundCode = {error,warning,ask,info};
        config.setSoundFile(soundCode);
        
        return true;
    }
    
    /**
     * Writes the database and client settings of the record getConfig returns back to the file,
     * under the keys convertValue gives them, and loads the file again.
     */
    @Override
    public boolean save(){
        // A new file is saved from the mapping convertValue filled, before loadValue has built
        // the record.
        if (config == null) {
            return super.save();
        }
        // Only the database and client fields are copied back; every other key keeps whatever
        // value the mapping already holds.
        mapping.put("DB-Database", config.getDbType()); //$NON-NLS-1$
        mapping.put("DB-Driver", config.getDbDriver()); //$NON-NLS-1$
        // The login string is rebuilt from the record's current user and password, so changes made
        // through setDbUser or setDbPassword reach the saved DB-Login value.
        mapping.put("DB-Login", Crypto.eCode10(config.getDbUser(), config.getDbPassword())); //$NON-NLS-1$
        mapping.put("DB-Name", config.getDbAccessName()); //$NON-NLS-1$
        mapping.put("DB-Schemas", config.getDbMainSchemas()); //$NON-NLS-1$
        mapping.put("DB-ip", config.getDbIp()); //$NON-NLS-1$
        mapping.put("Client-Branch", config.getClientBranch()); //$NON-NLS-1$
        mapping.put("Client-Location", config.getClientLocation()); //$NON-NLS-1$
        return super.save();
    }
    
    /**
     * @return configuration
     */
    public ConfigRecord getConfig(){
        return config;
    }
    
    /**
     * The order of this list is the order in which toString prints the keys.
     */
    private String configKeys = "Environment-Country,Environment-Language,Environment-fileEncoding,"
        + "DB-Database,DB-Driver,DB-Login,DB-Name,DB-Schemas,DB-ip,"
        + "Client-Branch,Client-Location,"
        + "Application-UseAuthority,Application-ThemeName,Application-Debug,Application-BuildVersion,"
        + "Sound-PlaySound,SoundFile-Error,SoundFile-Warning,SoundFile-Asking,SoundFile-Info"; //$NON-NLS-1$
    
    @Override
    public String toString(){
        StringBuffer buff = new StringBuffer();
        buff.append("---Configuration---"); //$NON-NLS-1$
        Set mapKey = mapping.keySet();
        String[] keys = configKeys.split(",");
        // ModifiedDate is not in configKeys, so it is checked separately and printed before the
        // listed keys.
        if ( mapKey.contains("ModifiedDate"))
            buff.append("\n" + "ModifiedDate" + ":" + mapping.get("ModifiedDate")); //$NON-NLS-1$ //$NON-NLS-2$
        // Output stops at the first listed key the mapping lacks, so any later keys are left out
        // even if they are present.
        for ( int i = 0; i < keys.length; i++){
            if ( !mapKey.contains(keys[i]))
                break;
            buff.append("\n" + keys[i] + ":" + mapping.get(keys[i]) ); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        return buff.toString();
    }
}
