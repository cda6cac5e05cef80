package com.lm.common.recordmetadata;

import com.lm.common.config.Config;

/**
 * information about Marc Subfield.
 */
public class RecMarcSubfieldRecord {

    // id, recType, tag, subfield, typeMat, position, length, eng_desc,
    // thai_desc, help
    private int recMarcId;
    /**
     * Setters are protected, so only this package or subclasses fill a record.
     */
    private char recType;
    private String tag;
    private char subfield;
    private char typeMat;
    /**
     * Position and length are whole numbers, unlike the single-character position in
     * RecMarcIndRecord.
     */
    private int position;
    private int length;
    private String engDesc;
    private String thaiDesc;
    private String help;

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
     * @return Returns the help.
     */
    public String getHelp() {
        return help;
    }

    /**
     * @param help The help to set.
     */
    protected void setHelp(String help) {
        this.help = help;
    }

    /**
     * @return Returns the length.
     */
    public int getLength() {
        return length;
    }

    /**
     * @param length The length to set.
     */
    protected void setLength(int length) {
        this.length = length;
    }

    /**
     * @return Returns the position.
     */
    public int getPosition() {
        return position;
    }

    /**
     * @param position The position to set.
     */
    protected void setPosition(int position) {
        this.position = position;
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
     * @return Returns the subfield.
     */
    public char getSubfield() {
        return subfield;
    }

    /**
     * @param subfield The subfield to set.
     */
    protected void setSubfield(char subfield) {
        this.subfield = subfield;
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
     * @return Returns the typeMat.
     */
    public char getTypeMat() {
        return typeMat;
    }

    /**
     * @param typeMat The typeMat to set.
     */
    protected void setTypeMat(char typeMat) {
        this.typeMat = typeMat;
    }

    /**
     * @return Description in default language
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
