/*
 * Answers lookups over the indicator table loaded from MetadataData, keyed by record type, tag,
 * indicator position and value. The singleton's constructor calls refreshData, which stores the
 * table in a static field, so every reader sees the most recent load. Single lookups return the
 * first exact match or null, and the description getters turn a miss into an empty string.
 * getRecMarcIndRecords returns every match for a type, tag and position as a new array.
 */
package com.lm.common.recordmetadata;

import java.util.ArrayList;

public class SearchRecMarcInd
{
    private static SearchRecMarcInd instance = null;
    private static RecMarcIndRecord[] recMarcInds;

    private SearchRecMarcInd()
    {
        refreshData();
    }

    public static SearchRecMarcInd getInstance()
    {
        if (instance == null)
            instance = new SearchRecMarcInd();

        return instance;
    }

    protected void refreshData()
    {
        recMarcInds = MetadataData.getInstance().getRecMarcIndRecords();
    }

    /**
     * Returns the index of the first entry that matches all four keys, or -1; because equals is
     * called on tag, a null tag throws NullPointerException.
     */
    private int findIndexForSpecificRecord(char recType, String tag, char position, char value)
    {
        for (int i = 0; i < recMarcInds.length; i++)
        {
            if (recMarcInds[i].getRecType() == recType && tag.equals(recMarcInds[i].getTag())
                    && position == recMarcInds[i].getPosition()
                    && value == recMarcInds[i].getValue())
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Copies the elements in list order, so the result keeps the table order in which the matches
     * were found.
     */
    private RecMarcIndRecord[] convertArrayListToRecMarcIndRecords(ArrayList<RecMarcIndRecord> list)
    {
        RecMarcIndRecord[] records = new RecMarcIndRecord[list.size()];

        for (int i = 0; i < list.size(); i++)
        {
            records[i] = list.get(i);
        }

        return records;
    }

    /**
     * Getting specific RecMarcIndRecord with parameters equal recType, tag, position and value
     */
    public RecMarcIndRecord getRecMarcIndRecord(char recType, String tag, char position, char value)
    {
        int index = findIndexForSpecificRecord(recType, tag, position, value);

        return index == -1 ? null : recMarcInds[index];
    }

    public String getEngDesc(char recType, String tag, char position, char value)
    {
        RecMarcIndRecord record = getRecMarcIndRecord(recType, tag, position, value);
        return record == null ? "" : record.getEngDesc();
    }
    
    public String getThaiDesc(char recType, String tag, char position, char value)
    {
        RecMarcIndRecord record = getRecMarcIndRecord(recType, tag, position, value);
        return record == null ? "" : record.getThaiDesc();
    }

    public RecMarcIndRecord[] getAllRecMarcIndRecords()
    {
        return recMarcInds;
    }

    /**
     * Entries come out in table order, and a miss gives a new zero-length array, never null.
     */
    public RecMarcIndRecord[] getRecMarcIndRecords(char recType, String tag, char position)
    {
        ArrayList<RecMarcIndRecord> list = new ArrayList<RecMarcIndRecord>();

        for (int i = 0; i < recMarcInds.length; i++)
        {
            if (recMarcInds[i].getRecType() == recType && tag.equals(recMarcInds[i].getTag())
                    && position == recMarcInds[i].getPosition())
            {
                list.add(recMarcInds[i]);
            }
        }

        return convertArrayListToRecMarcIndRecords(list);
    }

}
