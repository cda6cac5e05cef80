/*
 * Answers lookups over two cached tables taken from MetadataData: field records, and the code
 * records that belong to fields. The singleton loads both arrays in its constructor through
 * refreshData, and every query scans them linearly, finding fields either by numeric id or by the
 * pair of record type and name. Single-value getters return a sentinel when no field matches: an
 * empty string for text, a space for characters and -1 for numbers. List queries gather matches
 * into a buffer as long as the whole table, trim it with fitArraySize, and return a fresh empty
 * array when nothing matches.
 */
package com.lm.common.recordmetadata;

public class SearchRecField
{

    /**
     * These values are compared against a field's entered flag; the boolean overloads below keep
     * staff-entered fields with one and system-entered fields with the other.
     */
    private final static char STAFF_ENTER = 'l';
    private final static char SYSTEM_ENTER = 's';

    /**
     * These values are compared against a field's field type to split fixed fields from variable
     * fields.
     */
    private final static char FIXED_TYPE = 'f';
    private final static char VARIABLE_TYPE = 'v';

    private RecFieldRecord[] recFields;
    private RecFieldCodeRecord[] recFieldCodes;
    /**
     * Created lazily by getInstance; later calls reuse it, and its tables stay as loaded until
     * refreshData runs again.
     */
    private static SearchRecField instance = null;

    private SearchRecField()
    {
        refreshData();
    }

    public static SearchRecField getInstance()
    {
        if (instance == null)
            instance = new SearchRecField();
        return instance;
    }

    /**
     * Replaces both array references with the ones MetadataData currently returns; a caller still
     * holding an array from getAllRecFieldRecords keeps the older one.
     */
    protected void refreshData()
    {
        MetadataData data = MetadataData.getInstance();
        this.recFields = data.getRecFieldRecords();
        this.recFieldCodes = data.getRecFieldCodeRecords();
    }

    /**
     * Scans linearly and returns the first field whose id matches, or null; if ids are duplicated,
     * later entries with the same id are never reached.
     */
    public RecFieldRecord getRecFieldRecord(int fieldId)
    {
        for (int i = 0; i < this.recFields.length; i++)
        {
            if (this.recFields[i].getFieldId() == fieldId)
                return this.recFields[i];
        }
        return null;
    }

    /**
     * Both record type and name must match; the name comparison is exact and case-sensitive, and a
     * null rfName matches nothing because equals with a null argument returns false.
     */
    public RecFieldRecord getRecFieldRecord(char recType, String rfName)
    {
        for (int i = 0; i < this.recFields.length; i++)
        {
            if (this.recFields[i].getRecType() == recType
                    && this.recFields[i].getRFName().equals(rfName))
                return this.recFields[i];
        }
        return null;
    }

    /**
     * Returns -1 when no field matches, which getRecFieldCodeList(char, String) uses as its
     * not-found signal.
     */
    public int getFieldIdFromCandidateKey(char recType, String rfName)
    {
        RecFieldRecord record = getRecFieldRecord(recType, rfName);
        return record == null ? -1 : record.getFieldId();
    }

    public String getRFName(int fieldId)
    {
        RecFieldRecord record = getRecFieldRecord(fieldId);
        return record == null ? "" : record.getRFName();
    }

    public String getEngDesc(char recType, String rfName)
    {
        RecFieldRecord record = getRecFieldRecord(recType, rfName);
        return record == null ? "" : record.getEngDesc();
    }

    public String getEngDesc(int fieldId)
    {
        RecFieldRecord record = getRecFieldRecord(fieldId);
        return record == null ? "" : record.getEngDesc();
    }

    public String getThaiDesc(char recType, String rfName)
    {
        RecFieldRecord record = getRecFieldRecord(recType, rfName);
        return record == null ? "" : record.getThaiDesc();
    }

    public String getThaiDesc(int fieldId)
    {
        RecFieldRecord record = getRecFieldRecord(fieldId);
        return record == null ? "" : record.getThaiDesc();
    }

    public String getHelp(char recType, String rfName)
    {
        RecFieldRecord record = getRecFieldRecord(recType, rfName);
        return record == null ? "" : record.getHelp();
    }

    public String getHelp(int fieldId)
    {
        RecFieldRecord record = getRecFieldRecord(fieldId);
        return record == null ? "" : record.getHelp();
    }

    public char getEntered(char recType, String rfName)
    {
        RecFieldRecord record = getRecFieldRecord(recType, rfName);
        return record == null ? ' ' : record.getEntered();
    }

    public char getEntered(int fieldId)
    {
        RecFieldRecord record = getRecFieldRecord(fieldId);
        return record == null ? ' ' : record.getEntered();
    }

    public char getFieldType(char recType, String rfName)
    {
        RecFieldRecord record = getRecFieldRecord(recType, rfName);
        return record == null ? ' ' : record.getFieldType();
    }

    public char getFieldType(int fieldId)
    {
        RecFieldRecord record = getRecFieldRecord(fieldId);
        return record == null ? ' ' : record.getFieldType();
    }

    public char getDataType(char recType, String rfName)
    {
        RecFieldRecord record = getRecFieldRecord(recType, rfName);
        return record == null ? ' ' : record.getDataType();
    }

    public char getDataType(int fieldId)
    {
        RecFieldRecord record = getRecFieldRecord(fieldId);
        return record == null ? ' ' : record.getDataType();
    }

    public int getDataSize(char recType, String rfName)
    {
        RecFieldRecord record = getRecFieldRecord(recType, rfName);
        return record == null ? -1 : record.getDataSize();
    }

    public int getDataSize(int fieldId)
    {
        RecFieldRecord record = getRecFieldRecord(fieldId);
        return record == null ? -1 : record.getDataSize();
    }

    public char getNullable(char recType, String rfName)
    {
        RecFieldRecord record = getRecFieldRecord(recType, rfName);
        return record == null ? ' ' : record.getNullable();
    }

    public char getNullable(int fieldId)
    {
        RecFieldRecord record = getRecFieldRecord(fieldId);
        return record == null ? ' ' : record.getNullable();
    }

    /**
     * Returns the code records whose field id equals fieldId, but only if that id also exists
     * among the field records; codes that point at an unknown field id yield an empty array.
     */
    public RecFieldCodeRecord[] getRecFieldCodeList(int fieldId)
    {
        int position = 0;
        for (; position < this.recFields.length; position++)
        {
            if (this.recFields[position].getFieldId() == fieldId)
                break;
        }
        if (position == this.recFields.length)
            return new RecFieldCodeRecord[0];

        int index = 0;
        // The buffer is sized to the whole code table, the largest possible match count. For
        // example, 40 codes with 3 matching field 12 give index 3 and a trimmed array of length 3.
        RecFieldCodeRecord[] outputList = new RecFieldCodeRecord[this.recFieldCodes.length];

        index = 0;
        for (int i = 0; i < this.recFieldCodes.length; i++)
        {
            if (this.recFieldCodes[i].getFieldId() == fieldId)
            {
                outputList[index] = this.recFieldCodes[i];
                index++;
            }
        }

        // This guard is required because fitArraySize reads records[0] to choose the array type;
        // with no matches that slot is null, and the call would throw NullPointerException.
        if (index == 0)
            return new RecFieldCodeRecord[0];

        return (RecFieldCodeRecord[]) fitArraySize(outputList, index);
    }

    /**
     * Resolves the name to an id first, so this form and the id form return the same list for the
     * same field.
     */
    public RecFieldCodeRecord[] getRecFieldCodeList(char recType, String rfName)
    {
        int fieldId = getFieldIdFromCandidateKey(recType, rfName);
        if (fieldId == -1)
            return new RecFieldCodeRecord[0];
        return getRecFieldCodeList(fieldId);
    }

    /**
     * Searches only the codes of the named field, compares the code exactly with equals, and
     * returns the first match or null.
     */
    public RecFieldCodeRecord getRecFieldCodeRecord(char recType, String rfName, String code)
    {
        RecFieldCodeRecord[] records = getRecFieldCodeList(recType, rfName);

        for (int i = 0; i < records.length; i++)
        {
            if (records[i].getCode().equals(code))
                return records[i];
        }

        return null;
    }

    public RecFieldCodeRecord getRecFieldCodeRecord(int fieldId, String code)
    {
        RecFieldCodeRecord[] records = getRecFieldCodeList(fieldId);

        for (int i = 0; i < records.length; i++)
        {
            if (records[i].getCode().equals(code))
                return records[i];
        }

        return null;
    }

    public String getRecFieldCodeEngDesc(char recType, String rfName, String code)
    {
        RecFieldCodeRecord record = getRecFieldCodeRecord(recType, rfName, code);
        return record == null ? "" : record.getEngDesc();
    }

    public String getRecFieldCodeThaiDesc(char recType, String rfName, String code)
    {
        RecFieldCodeRecord record = getRecFieldCodeRecord(recType, rfName, code);
        return record == null ? "" : getRecFieldCodeRecord(recType, rfName, code).getThaiDesc();
    }

    public char getRecFieldCodeEditable(char recType, String rfName, String code)
    {
        RecFieldCodeRecord record = getRecFieldCodeRecord(recType, rfName, code);
        return record == null ? ' ' : record.getEditable();
    }

    /**
     * Returns the cached array itself, not a copy, so changes to its elements are seen by every
     * lookup in this class.
     */
    public RecFieldRecord[] getAllRecFieldRecords()
    {
        return this.recFields;
    }

    /**
     * Returns the fields of one record type in table order; each filtering method below follows
     * the same collect-then-trim pattern and the same empty-array rule.
     */
    public RecFieldRecord[] getRecFieldRecords(char recType)
    {
        int amount = 0;
        RecFieldRecord[] tempRecords = new RecFieldRecord[this.recFields.length];

        for (int i = 0; i < this.recFields.length; i++)
        {
            if (this.recFields[i].getRecType() == recType)
            {
                tempRecords[amount] = this.recFields[i];
                amount++;
            }
        }

        if (amount == 0)
            return new RecFieldRecord[0];

        return (RecFieldRecord[]) fitArraySize(tempRecords, amount);
    }

    public RecFieldRecord[] getRecFieldRecordsWithDataType(char recType, char dataType)
    {
        int amount = 0;
        RecFieldRecord[] tempRecords = new RecFieldRecord[this.recFields.length];

        for (int i = 0; i < this.recFields.length; i++)
        {
            if (this.recFields[i].getRecType() == recType
                    && this.recFields[i].getDataType() == dataType)
            {
                tempRecords[amount] = this.recFields[i];
                amount++;
            }
        }

        if (amount == 0)
            return new RecFieldRecord[0];

        return (RecFieldRecord[]) fitArraySize(tempRecords, amount);
    }

    public RecFieldRecord[] getRecFieldRecordsForFixedField(char recType)
    {
        int amount = 0;
        RecFieldRecord[] tempRecords = new RecFieldRecord[this.recFields.length];

        for (int i = 0; i < this.recFields.length; i++)
        {
            if (this.recFields[i].getRecType() == recType
                    && this.recFields[i].getFieldType() == FIXED_TYPE)
            {
                tempRecords[amount] = this.recFields[i];
                amount++;
            }
        }

        if (amount == 0)
            return new RecFieldRecord[0];

        return (RecFieldRecord[]) fitArraySize(tempRecords, amount);
    }

    /**
     * With staffEnter true, only fields whose entered flag is STAFF_ENTER are kept; otherwise only
     * SYSTEM_ENTER ones are kept. A fixed field with any other entered value is returned by
     * neither call, although the one-argument overload includes it.
     */
    public RecFieldRecord[] getRecFieldRecordsForFixedField(char recType, boolean staffEnter)
    {
        int amount = 0;
        RecFieldRecord[] tempRecords = new RecFieldRecord[this.recFields.length];

        for (int i = 0; i < this.recFields.length; i++)
        {
            if (staffEnter)
            {
                if ((this.recFields[i].getRecType() == recType)
                        && (this.recFields[i].getEntered() == STAFF_ENTER)
                        && (this.recFields[i].getFieldType() == FIXED_TYPE))
                {
                    tempRecords[amount] = this.recFields[i];
                    amount++;
                }
            }
            else
            {
                if ((this.recFields[i].getRecType() == recType)
                        && (this.recFields[i].getEntered() == SYSTEM_ENTER)
                        && (this.recFields[i].getFieldType() == FIXED_TYPE))
                {
                    tempRecords[amount] = this.recFields[i];
                    amount++;
                }
            }
        }

        if (amount == 0)
            return new RecFieldRecord[0];

        return (RecFieldRecord[]) fitArraySize(tempRecords, amount);
    }

    public RecFieldRecord[] getRecFieldRecordsForVariableField(char recType)
    {
        int amount = 0;
        RecFieldRecord[] tempRecords = new RecFieldRecord[this.recFields.length];

        for (int i = 0; i < this.recFields.length; i++)
        {
            if (this.recFields[i].getRecType() == recType
                    && this.recFields[i].getFieldType() == VARIABLE_TYPE)
            {
                tempRecords[amount] = this.recFields[i];
                amount++;
            }
        }

        if (amount == 0)
            return new RecFieldRecord[0];

        return (RecFieldRecord[]) fitArraySize(tempRecords, amount);
    }

    /**
     * Applies the same staff and system split as the fixed-field overload, here to VARIABLE_TYPE
     * fields.
     */
    public RecFieldRecord[] getRecFieldRecordsForVariableField(char recType, boolean staffEnter)
    {
        int amount = 0;
        RecFieldRecord[] tempRecords = new RecFieldRecord[this.recFields.length];

        for (int i = 0; i < this.recFields.length; i++)
        {
            if (staffEnter)
            {
                if ((this.recFields[i].getRecType() == recType)
                        && (this.recFields[i].getEntered() == STAFF_ENTER)
                        && (this.recFields[i].getFieldType() == VARIABLE_TYPE))
                {
                    tempRecords[amount] = this.recFields[i];
                    amount++;
                }
            }
            else
            {
                if ((this.recFields[i].getRecType() == recType)
                        && (this.recFields[i].getEntered() == SYSTEM_ENTER)
                        && (this.recFields[i].getFieldType() == VARIABLE_TYPE))
                {
                    tempRecords[amount] = this.recFields[i];
                    amount++;
                }
            }
        }

        if (amount == 0)
            return new RecFieldRecord[0];

        return (RecFieldRecord[]) fitArraySize(tempRecords, amount);
    }

    /**
     * Copies the first sizeToFit references into a new array whose runtime type matches the class
     * of records[0], so a caller's cast such as (RecFieldRecord[]) succeeds, where a plain
     * Object[] would make that cast throw ClassCastException. Callers must pass a non-null first
     * element and a sizeToFit no larger than records.length.
     */
    static Object[] fitArraySize(Object[] records, int sizeToFit)
    {
        Object[] result = new Object[0];
        // The class test is exact, so a first element of a subclass of these five types, or of any
        // other class, leads to a null result.
        if (records[0].getClass() == RecFieldRecord.class)
            result = new RecFieldRecord[sizeToFit];
        else if (records[0].getClass() == RecFieldCodeRecord.class)
            result = new RecFieldCodeRecord[sizeToFit];
        else if (records[0].getClass() == RecMarcSubfieldRecord.class)
            result = new RecMarcSubfieldRecord[sizeToFit];
        else if (records[0].getClass() == RecCtlMarcCodeRecord.class)
            result = new RecCtlMarcCodeRecord[sizeToFit];
        else if (records[0].getClass() == RecMarcTagRecord.class)
            result = new RecMarcTagRecord[sizeToFit];
        else
            return null;

        // Only the leading sizeToFit slots are copied, which works because the callers fill their
        // buffers from index 0 without gaps.
        for (int i = 0; i < sizeToFit; i++)
            result[i] = records[i];
        return result;
    }
}
