/*
 * Builds holdings LMRecords of type 'h', fills them from MARC field strings, and renders them as
 * text through MARCHoldingsDisplay. One shared instance comes from createInstance.
 * createHoldingsRecordFromMARCFieldArray chains creation, ID assignment and parsing in that order.
 * Each string is matched as tag, two indicators and a value; the value is split into subfields on
 * the delimiter and appended to the record's MarcField. The delimiter is a public mutable static,
 * so changing it affects every later parse.
 */
package com.lm.serials.holdings;

import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.record.MarcField;
import com.lm.serials.holdings.display.MARCHoldingsDisplay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is convenience class combined all of holdings part into one class to reduce client coding effort
 */
public class LMHoldingsManager implements ILMHoldingsManager
{
    public static char SUBFIELD_DELIMITER = '$';
    private static LMHoldingsManager singleton;

    private LMHoldingsManager() {}

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LMHoldingsManager createInstance()
    {
        if(singleton == null)
            singleton = new LMHoldingsManager();
        return singleton;
    }

    public LMRecord createEmptyHoldingsRecord()
    {
        LMRecord holdingsRecord = LMRecordFactory.createLMRecord('h'); //holdings type
        // setBibID writes this same record ID field, so 0 stays in place until a bib ID is set.
        holdingsRecord.setRecordId(0);
        return holdingsRecord;
    }

    public void parseMARCField(LMRecord holdingsRecord, String MARCField)
    {
        // '$' is the regex end anchor, so it must be escaped both for the subfield pattern and for
        // String.split below; any other delimiter is used unescaped.
        String SUBFIELD_DELIMITER_WITH_ESCAPE = SUBFIELD_DELIMITER+"";
        if(SUBFIELD_DELIMITER == '$')
            SUBFIELD_DELIMITER_WITH_ESCAPE = "\\$";

        // Tag is three digits, then two non-blank indicator characters, then the rest as the
        // value; "852 01$aMain$bStacks" gives tag 852, indicators '0' and '1', value
        // "$aMain$bStacks". DOTALL lets the value span line breaks; a string that does not match
        // leaves the record unchanged.
        Pattern pattern = Pattern.compile("^\\s*(\\d{3})\\s*(\\S)(\\S)(.*)\\s*$", Pattern.DOTALL);
        Matcher matcher = pattern.matcher(MARCField);
        boolean matchFound = matcher.find();
        if(matchFound)
        {
            //Assign Each Field
            String tag = matcher.group(1);
            String idx1 = matcher.group(2);
            String idx2 = matcher.group(3);
            String fieldValue = matcher.group(4);

            StringBuffer subfieldCodeString = new StringBuffer();
            StringBuffer subfieldDataString = new StringBuffer();

            // Without any delimiter both buffers stay empty, so the tag is still added with no
            // codes and a data array of one empty string.
            if(fieldValue.contains(SUBFIELD_DELIMITER+""))
            {    //parse
                // Each subfield is the delimiter, one code character and at least one data
                // character; "$aMain$bStacks" yields codes "ab" and data "Main$Stacks$", which
                // split turns into ["Main", "Stacks"] because trailing empty pieces are dropped. A
                // code with no data is skipped.
                Pattern patternSubfield = Pattern.compile(SUBFIELD_DELIMITER_WITH_ESCAPE + "([^" + SUBFIELD_DELIMITER + "])([^" + SUBFIELD_DELIMITER + "]+)");
                Matcher matcherSubfield = patternSubfield.matcher(fieldValue);
                while (matcherSubfield.find())
                {
                    subfieldCodeString.append(matcherSubfield.group(1));
                    subfieldDataString.append(matcherSubfield.group(2) + SUBFIELD_DELIMITER);
                }
            }

            MarcField marcField = holdingsRecord.getMarcField();
            // Codes and data line up by position: the nth code belongs to the nth data string.
            marcField.addMarcDataTag(tag,
                    subfieldCodeString.toString().toCharArray(),
                    subfieldDataString.toString().split(SUBFIELD_DELIMITER_WITH_ESCAPE),
                    idx1.charAt(0),
                    idx2.charAt(0));
        }
    }

    public void parseMARCFieldArray(LMRecord holdingsRecord, String []  MARCFieldsArray)
    {
        // A null array adds nothing and leaves the record as it is.
        if(MARCFieldsArray == null)
            return;

        for(String MARCField:MARCFieldsArray)
            parseMARCField(holdingsRecord, MARCField);
    }

    public LMRecord createEmptyHoldingsRecord(int bibID)
    {
        LMRecord holdingsRecord = createEmptyHoldingsRecord();
        setBibID(holdingsRecord, bibID);
        return holdingsRecord;
    }
    
    public LMRecord createHoldingsRecordFromMARCFieldArray(int bibID, String [] MARCFieldsArray)
    {
        LMRecord holdingsRecord = createEmptyHoldingsRecord();
        setBibID(holdingsRecord, bibID);
        parseMARCFieldArray(holdingsRecord, MARCFieldsArray);
        return holdingsRecord;        
    }


    public void setBibID(LMRecord holdingsRecord, int bibID)
    {
        holdingsRecord.setRecordId(bibID);
    }

    public void setLocation(LMRecord holdingsRecord, String [] subfieldAndLocation)
    {

    }

    public String displayRecord(LMRecord holdingsRecord)
    {
        // Combines the 852 and 856 location displays with the pattern display into a bracketed
        // multi-line block.
        String result = "[ :LMRecord Display: \n"
                           +"LOCATION: "+MARCHoldingsDisplay.display852(holdingsRecord)+"\n"
                           +"ELECTRONIC LOCATION: "+MARCHoldingsDisplay.display856(holdingsRecord)+"\n"
                           +"PATTERN: ----------\n"
                           +MARCHoldingsDisplay.displayPattern(holdingsRecord)+"\n"
                           +"----------]";
        return result;
    }
}
