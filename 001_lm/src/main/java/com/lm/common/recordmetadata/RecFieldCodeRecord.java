/*
 * Holds one code of a record field with its English and Thai descriptions and an editable flag,
 * each set through a setter. getDefaultDesc picks one of the two descriptions by the configured
 * language.
 */
package com.lm.common.recordmetadata;

import com.lm.common.config.Config;

/**
 * information about a code of a record field (RECFIELDCODE)
 */
public class RecFieldCodeRecord {

    // fieldid, code, en_desc, th_desc, editable
    private int fieldId;
    private String code;
    private String engDesc;
    private String thaiDesc;
    private char editable;

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEngDesc() {
        return engDesc;
    }

    public void setEngDesc(String engDesc) {
        this.engDesc = engDesc;
    }

    public String getThaiDesc() {
        return thaiDesc;
    }

    public void setThaiDesc(String thaiDesc) {
        this.thaiDesc = thaiDesc;
    }

    public char getEditable() {
        return editable;
    }

    public void setEditable(char editable) {
        this.editable = editable;
    }

    /**
     * @return description in default language
     */
    public String getDefaultDesc() {
        // Only a language of "th", in any letter case, selects the Thai text, and every other
        // setting gives English. If Config.getLanguage() returned null, equalsIgnoreCase would
        // throw.
        if (Config.getLanguage().equalsIgnoreCase("th"))
            return thaiDesc;
        else
            return engDesc;
    }
}
