package com.lm.common.recordmetadata;

import com.lm.common.config.Config;

/**
 * information about CtlMarc Code
 */
public class RecCtlMarcCodeRecord {

    // id, code, eng_desc, thai_desc
    private int recMarcId;
    private String code;
    private String engDesc;
    private String thaiDesc;

    /**
     * @return Returns the code.
     */
    public String getCode() {
        return code;
    }

    /**
     * @param code The code to set.
     */
    protected void setCode(String code) {
        // Trimmed so space-padded database codes compare equal to plain codes. A null code throws
        // NullPointerException.
        this.code = code.trim();
    }

    /**
     * @return Returns the engDesc.
     */
    public String getEngDesc() {
        return engDesc;
    }

    /**
     * @param engDesc The engDesc to set.
     */
    protected void setEngDesc(String engDesc) {
        this.engDesc = engDesc;
    }

    /**
     * @return Returns the recMarcId.
     */
    public int getRecMarcId() {
        return recMarcId;
    }

    /**
     * @param recMarcId The recMarcId to set.
     */
    protected void setRecMarcId(int recMarcId) {
        this.recMarcId = recMarcId;
    }

    /**
     * @return Returns the thaiDesc.
     */
    public String getThaiDesc() {
        return thaiDesc;
    }

    /**
     * @param thaiDesc The thaiDesc to set.
     */
    protected void setThaiDesc(String thaiDesc) {
        this.thaiDesc = thaiDesc;
    }

    /**
     * @return description in default language
     */
    public String getDefaultDesc(){
        // Matches "th" ignoring case; any other value gives the English description.
        if(Config.getLanguage().equalsIgnoreCase("th"))
            return thaiDesc;
        else
            return engDesc;
    }

}
