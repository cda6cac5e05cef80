package com.lm.common.recordmetadata;

import com.lm.common.config.Config;

/**
 * Marc Indicator information.
 */
public class RecMarcIndRecord {

    // recType, tag, position, value, eng_desc, thai_desc
    private char recType;
    /**
     * Setters are protected, so only this package or subclasses fill a record.
     */
    private String tag;
    /**
     * Position and value each hold a single character.
     */
    private char position;
    private char value;
    private String engDesc;
    private String thaiDesc;

    /**
     * @return Returns the recType.
     */
    public char getRecType() {
        return recType;
    }

    /**
     * @param recType The recType to set.
     */
    protected void setRecType(char recType) {
        this.recType = recType;
    }

    /**
     * @return Returns the tag.
     */
    public String getTag() {
        return tag;
    }

    /**
     * @param tag The tag to set.
     */
    protected void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * @return Returns the position.
     */
    public char getPosition() {
        return position;
    }

    /**
     * @param position The position to set.
     */
    protected void setPosition(char position) {
        this.position = position;
    }

    /**
     * @return Returns the value.
     */
    public char getValue() {
        return value;
    }

    /**
     * @param value The value to set.
     */
    protected void setValue(char value) {
        this.value = value;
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
     * @return the description in default language
     */
    public String getDefaultDesc() {
        // Case-sensitive: only "th" gives Thai; anything else, including "TH", gives English.
        if (Config.getLanguage().equals("th")) {
            return thaiDesc;
        } else {
            return engDesc;
        }
    }
}
