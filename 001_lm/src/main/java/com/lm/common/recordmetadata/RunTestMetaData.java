/*
 * Runs a manual check that sets up configuration, gets the SearchRecMarcInd singleton, and prints
 * to standard output the indicator entries found for three combinations of record type, tag and
 * indicator position.
 */
package com.lm.common.recordmetadata;

import com.lm.common.config.Config;

public class RunTestMetaData
{

    public static void main(String[] args)
    {
        try
        {
            // A setup failure is only printed, and execution goes on to the lookups below
            // regardless.
            Config.Initial();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The first getInstance call builds the singleton, which loads its indicator table from
        // MetadataData, so it comes after configuration setup.
        SearchRecMarcInd srmi = SearchRecMarcInd.getInstance();

        // get description
        RecMarcIndRecord[] rmiRecords = srmi.getRecMarcIndRecords('b', "245", '1');
        // An empty array comes back when nothing matches, so any of these loops may print nothing.
        for (int i = 0; i < rmiRecords.length; i++)
            System.out.println(rmiRecords[i].getValue() + " - " + rmiRecords[i].getEngDesc()
                    + " - " + rmiRecords[i].getThaiDesc());
        // This query and the next also print the record type, tag and position, showing the key
        // that each row was matched on.
        rmiRecords = srmi.getRecMarcIndRecords('b', "245", '2');
        for (int i = 0; i < rmiRecords.length; i++)
            System.out
                    .println(new StringBuilder(String.valueOf(rmiRecords[i].getRecType())).append(
                            " : ").append(rmiRecords[i].getTag()).append(" : ").append(
                            rmiRecords[i].getPosition()).append(" : ").append(
                            rmiRecords[i].getValue()).append(" - ").append(
                            rmiRecords[i].getEngDesc()).append(" - ").append(
                            rmiRecords[i].getThaiDesc()).toString());
        rmiRecords = srmi.getRecMarcIndRecords('a', "700", '2');
        for (int i = 0; i < rmiRecords.length; i++)
            System.out
                    .println(new StringBuilder(String.valueOf(rmiRecords[i].getRecType())).append(
                            " : ").append(rmiRecords[i].getTag()).append(" : ").append(
                            rmiRecords[i].getPosition()).append(" : ").append(
                            rmiRecords[i].getValue()).append(" - ").append(
                            rmiRecords[i].getEngDesc()).append(" - ").append(
                            rmiRecords[i].getThaiDesc()).toString());

    }

}
