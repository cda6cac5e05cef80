/*
 * Holds the definition of one record field: its id, record type, name, descriptions in two
 * languages, help text, and data type and size. The setters are protected, so outside callers can
 * only read these values. getDefaultDesc picks the Thai or English description from the configured
 * language.
 */
package com.lm.common.recordmetadata;

import com.lm.common.config.Config;

/**
 * information about Record field
 */
public class RecFieldRecord {

    // id, type, name, eng_desc, th_desc, entered, field_type,
    // help, data_type, data_size, nullable
    private int fieldId; // id
    /**
     * The trailing comments give the source column name for each field, so a field can be matched
     * to its column.
     */
    private char recType; // type
    private String rfName; // name
    private String engDesc; // eng_desc
    private String thaiDesc; // th_desc
    private String help; // help
    private char entered; // entered
    private char fieldType; // field_type
    private char dataType; //  data_type
    /**
     * Kept as an int alongside the single-character dataType.
     */
    private int dataSize; // data_size
    private char nullable; // nullable

    public int getDataSize() {
        return dataSize;
    }

    /**
     * Protected, so only classes in this package or subclasses can fill a record.
     */
    protected void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    public char getDataType() {
        return dataType;
    }

    protected void setDataType(char dataType) {
        this.dataType = dataType;
    }

    public char getEntered() {
        return entered;
    }

    protected void setEntered(char entered) {
        this.entered = entered;
    }

    public int getFieldId() {
        return fieldId;
    }

    protected void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public char getFieldType() {
        return fieldType;
    }

    protected void setFieldType(char fieldType) {
        this.fieldType = fieldType;
    }

    public String getHelp() {
        return help;
    }

    protected void setHelp(String help) {
        this.help = help;
    }

    public char getNullable() {
        return nullable;
    }

    protected void setNullable(char nullable) {
        this.nullable = nullable;
    }

    public char getRecType() {
        return recType;
    }

    protected void setRecType(char recType) {
        this.recType = recType;
    }

    public String getRFName() {
        return rfName;
    }

    protected void setRFName(String rfName) {
        this.rfName = rfName;
    }
    
    public String getThaiDesc() {
        return this.thaiDesc;
    }

    protected void setThaiDesc(String thaiName) {
        this.thaiDesc = thaiName;
    }

    public String getEngDesc() {
        return this.engDesc;
    }

    protected void setEngDesc(String engDesc) {
        this.engDesc = engDesc;
    }
    
    /**
     * Exact, case-sensitive comparison with "th". "TH" or any other value returns the English
     * description, unlike RecCtlMarcCodeRecord, which ignores case.
     */
    public String getDefaultDesc(){
        if(Config.getLanguage().equals("th")) return thaiDesc;
        else return engDesc;
    }
}
