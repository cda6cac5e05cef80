/*
 * Repairs a MARC bibliographic record in place as the constructor runs. First, 505 contents notes
 * have their $a and $t text rebuilt into $a subfields. Next, every data field is re-split through
 * MarcTagDb.wrapDataField. Last, a leader type of record that matches no MAT_TYPE code is replaced
 * from the field mapping. Because the 505 step runs before the wrap, any long $a text it builds is
 * split afterwards. isHasFix reports only the leader change.
 */
package com.lm.common.recordmanager.autofix;

import com.lm.catalogue.import_export.common.AFieldMapping;
import com.lm.common.recordmanager.MarcTagDb;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.SearchRecField;

import java.util.ArrayList;
import java.util.List;

import org.marc4j.marc.DataField;
import org.marc4j.marc.Leader;
import org.marc4j.marc.MarcFactory;
import org.marc4j.marc.Record;
import org.marc4j.marc.Subfield;
import org.marc4j.marc.VariableField;

public class AutoFixBib
{

    /**
     * Set only by fixMatTypeLeader06 when it rewrites the leader.
     */
    private boolean hasFix = false;

    private int countPosition = 0;

    private int countData = 0;

    private int countPosData = 0;

    /**
     * A null record is skipped entirely; fixedfieldMapping is read only when the leader code is
     * unknown.
     */
    public AutoFixBib(Record bibMarc, ArrayList<AFieldMapping> fixedfieldMapping)
    {
        if (bibMarc != null)
        {
            fixTitleToContentsNote(bibMarc);
            fixExceedLength(bibMarc);
            fixMatTypeLeader06(bibMarc.getLeader(), fixedfieldMapping);
        }
    }

    public boolean hasError()
    {
        if (countData + countPosData + countPosition > 0)
            return true;
        return false;
    }

    /**
     * Compares leader position 06 with the first character of each 'b' MAT_TYPE code. On no match,
     * the first mapping named MAT_TYPE (any case) supplies getValue(2), and its first character
     * becomes the new type. Example: type 'z' with value "am" gives 'a'. An empty value or no such
     * mapping leaves the leader unchanged.
     */
    private void fixMatTypeLeader06(Leader leader, ArrayList<AFieldMapping> fixedfieldMapping)
    {
        RecFieldCodeRecord[] codes = SearchRecField.getInstance().getRecFieldCodeList('b', "MAT_TYPE");
        boolean found = false;
        char matType = leader.getTypeOfRecord();
        for (int i = 0; i < codes.length; i++)
        {
            if (matType == codes[i].getCode().charAt(0))
            {
                found = true;
                break;
            }
        }
        if (!found)
        {
            AFieldMapping matTypeMapping = null;
            for (int i = 0; i < fixedfieldMapping.size(); i++)
            {
                if (fixedfieldMapping.get(i).getFieldName().equalsIgnoreCase("MAT_TYPE"))
                {
                    matTypeMapping = fixedfieldMapping.get(i);
                    break;
                }
            }
            if (matTypeMapping != null)
            {
                String value = matTypeMapping.getValue(2);
                if (value.length() > 0)
                {
                    hasFix = true;
                    leader.setTypeOfRecord(value.charAt(0));
                    return;
                }
            }
            return;
        }
    }

    /**
     * Each data field is removed and passed alone to MarcTagDb.wrapDataField with 256 and 3584,
     * and whatever that list holds afterwards is added back to the record. Control fields are left
     * in place. newList is cleared per field so earlier pieces are not added twice.
     */
    public static void fixExceedLength(Record record)
    {
        List<VariableField> list = record.getVariableFields();
        ArrayList<VariableField> newList = new ArrayList();
        for (int i = 0; i < list.size(); i++)
        {
            VariableField var = list.get(i);
            if (var instanceof DataField)
            {
                record.removeVariableField(var);
                DataField df = (DataField) var;
                List<DataField> toBeWrapDf = new ArrayList<DataField>();
                toBeWrapDf.add(df);
                MarcTagDb.wrapDataField(toBeWrapDf, 256, 3584);
                newList.clear();
                newList.addAll(toBeWrapDf);
                for (int j = 0; j < newList.size(); j++)
                    record.addVariableField(newList.get(j));
            }
        }
    }

    /**
     * For each 505 field, $a texts are gathered, each with a trailing space, and $t texts are
     * joined by single spaces. When the next $t would push the text past 3584 characters, the text
     * so far is flushed into a new $a via createTOC.
     */
    private void fixTitleToContentsNote(Record record)
    {
        List<VariableField> list = record.getVariableFields("505");
        for (int i = 0; i < list.size(); i++)
        {
            VariableField var = list.get(i);
            DataField df = (DataField) var;
            // A copy, so the removal loop below deletes only the original subfields and keeps any
            // $a already added by createTOC; subfields with codes other than a and t are dropped.
            List<Subfield> subfields = new ArrayList<Subfield>(df.getSubfields());

            StringBuffer buff = new StringBuffer();
            boolean containA = false;
            for (int j = 0; j < subfields.size(); j++)
            {
                Subfield sf = subfields.get(j);
                if (sf.getCode() == 'a')
                {
                    containA = true;
                    buff.append(sf.getData() + " ");
                } else if (sf.getCode() == 't')
                {
                    if (buff.length() + sf.getData().length() + 1 > 3584)
                        createTOC(df, buff);
                    if (buff.length() > 0)
                        buff.append(' ');
                    buff.append(sf.getData());
                }
            }

            for (int j = subfields.size() - 1; j >= 0; j--)
            {
                Subfield sf = subfields.get(j);
                df.removeSubfield(sf);
            }
            // Example: $t "X" $t "Y" gives a raw $a "X Y"; $a "A --" $t "B" builds "A --  B",
            // which createTOC trims.
            if (containA)
                createTOC(df, buff);
            else
                df.addSubfield(MarcFactory.newInstance().newSubfield('a', buff.toString()));
        }
    }

    /**
     * Passes the trimmed text to MarcTagDb.prepareDataField as a 505 with indicators '0' and ' '
     * and copies that field's $a into df. It then empties buff so later $t text starts a new
     * chunk.
     */
    private void createTOC(DataField df, StringBuffer buff)
    {
        String buffer = buff.toString().trim();
        // drop a trailing "--" separator
        if (buffer.endsWith("--"))
        {
            buffer = buffer.substring(0, buffer.length() - 2);
        }
        DataField newDf = MarcTagDb.prepareDataField("505", '0', ' ', "\\$a" + buffer);
        df.addSubfield(newDf.getSubfield('a'));
        buff.delete(0, buff.length());
    }

    public boolean isHasFix()
    {
        return hasFix;
    }

}
