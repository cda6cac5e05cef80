/*
 * Holds the descriptive data for one tag of one record type: whether it repeats, its English and
 * Thai descriptions, the default value and the English and Thai descriptions of each of two
 * indicators, and its subfield codes. The setters are protected, so values are filled in from
 * within the package or from a subclass, while the getters are public. Three getDefault methods
 * choose between the Thai and English text by reading Config.getLanguage() on each call.
 */
package com.lm.common.recordmetadata;

import com.lm.common.config.Config;

public class RecMarcTagRecord
{
    private char recType;
    private String tag;
    private char repeatable;
    private String engDesc;
    private String thaiDesc;
    private char defaultInd1;
    private String ind1EngDesc;
    private String ind1ThaiDesc;
    private char defaultInd2;
    private String ind2EngDesc;
    private String ind2ThaiDesc;
    /**
     * The getter returns this same array rather than a copy, so a caller that changes its elements
     * changes what this record reports to every later caller.
     */
    private char[] subfields;
    
    public String getEngDesc()
    {
        return engDesc;
    }
    protected void setEngDesc(String description)
    {
        this.engDesc = description;
    }
    public char getRecType()
    {
        return recType;
    }
    protected void setRecType(char recType)
    {
        this.recType = recType;
    }
    public char getRepeatable()
    {
        return repeatable;
    }
    protected void setRepeatable(char repeatable)
    {
        this.repeatable = repeatable;
    }
    public char[] getSubfields()
    {
        return subfields;
    }
    protected void setSubfields(char[] subfields)
    {
        this.subfields = subfields;
    }
    public String getTag()
    {
        return tag;
    }
    protected void setTag(String tag)
    {
        this.tag = tag;
    }
    public String getThaiDesc()
    {
        return thaiDesc;
    }
    protected void setThaiDesc(String thaiDesc)
    {
        this.thaiDesc = thaiDesc;
    }
    public String getDefaultDesc()
    {
        // The language is read on every call, not cached, so the result follows whatever
        // Config.getLanguage() returns at that moment. The match is exact and case-sensitive: only
        // "th" selects Thai, and any other value, including "TH", yields English.
        return Config.getLanguage().equals("th") ? this.thaiDesc : this.engDesc;
    }
    public char getDefaultInd1()
    {
        return defaultInd1;
    }
    protected void setDefaultInd1(char defaultInd1)
    {
        this.defaultInd1 = defaultInd1;
    }
    public String getInd1EngDesc()
    {
        return ind1EngDesc;
    }
    protected void setInd1EngDesc(String ind1EngDesc)
    {
        this.ind1EngDesc = ind1EngDesc;
    }
    public String getInd1ThaiDesc()
    {
        return ind1ThaiDesc;
    }
    protected void setInd1ThaiDesc(String ind1ThaiDesc)
    {
        this.ind1ThaiDesc = ind1ThaiDesc;
    }
    public String getInd1DefaultDesc()
    {
        // Uses the same selection rule as getDefaultDesc, applied to the first indicator's
        // descriptions.
        return Config.getLanguage().equals("th") ? this.ind1ThaiDesc : this.ind1EngDesc;
    }
    public char getDefaultInd2()
    {
        return defaultInd2;
    }
    protected void setDefaultInd2(char defaultInd2)
    {
        this.defaultInd2 = defaultInd2;
    }
    public String getInd2EngDesc()
    {
        return ind2EngDesc;
    }
    protected void setInd2EngDesc(String ind2EngDesc)
    {
        this.ind2EngDesc = ind2EngDesc;
    }
    public String getInd2ThaiDesc()
    {
        return ind2ThaiDesc;
    }
    protected void setInd2ThaiDesc(String ind2ThaiDesc)
    {
        this.ind2ThaiDesc = ind2ThaiDesc;
    }
    public String getInd2DefaultDesc()
    {
        return Config.getLanguage().equals("th") ? this.ind2ThaiDesc : this.ind2EngDesc;
    }
    
}
