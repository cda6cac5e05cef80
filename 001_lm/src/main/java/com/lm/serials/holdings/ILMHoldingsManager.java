/*
 * Contract for building a holdings LMRecord, optionally tied to a bibliographic ID, filling it
 * from MARC field strings, and rendering it as readable text for display.
 */
package com.lm.serials.holdings;

import com.lm.common.record.LMRecord;

public interface ILMHoldingsManager
{
    public LMRecord createEmptyHoldingsRecord();

    public LMRecord createEmptyHoldingsRecord(int bibID);

    public LMRecord createHoldingsRecordFromMARCFieldArray(int bibID, String [] MARCFieldsArray);

    public void setBibID(LMRecord LMRecord, int bibID);

    public void setLocation(LMRecord LMRecord, String [] subfieldAndLocation);

    public void parseMARCField(LMRecord LMRecord, String MARCField);

    public void parseMARCFieldArray(LMRecord LMRecord, String [] MARCFieldsArray);

    public String displayRecord(LMRecord holdingsRecord);
}
