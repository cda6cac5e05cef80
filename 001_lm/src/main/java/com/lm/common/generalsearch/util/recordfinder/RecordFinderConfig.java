/*
 * Static lookup tables of column labels and java.sql.Types codes for the result sets of four
 * record types: b, a, i and p, each in a NORMAL and a browse layout. getColumnLabel and
 * getColumnType branch the same way on type and mode, so for a given pair the label array and the
 * type array line up index by index. Any mode other than NORMAL, compared without case, picks the
 * browse arrays. Types outside these four get empty arrays. Both methods hand back the shared
 * static arrays, not copies.
 */
package com.lm.common.generalsearch.util.recordfinder;

public class RecordFinderConfig {

	// BIB
	static String[] BIB_NORMAL_COLUMN = { "BIBID", "DISPLAY" };
	static int[] BIB_NORMAL_TYPE = { java.sql.Types.INTEGER, java.sql.Types.VARCHAR };
	static int BIB_NORMAL_IDCOLUMN = 0;

	/**
	 * The browse layout matches NORMAL with one more INTEGER column, ENTRY, at index 2; the same
	 * holds for the a type.
	 */
	static String[] BIB_BROWSE_COLUMN = { "BIBID", "DISPLAY", "ENTRY" };
	static int[] BIB_BROWSE_TYPE = { java.sql.Types.INTEGER, java.sql.Types.VARCHAR, java.sql.Types.INTEGER };
	static int BIB_BROWSE_IDCOLUMN = 0;
	// AUTH
	static String[] AUTH_NORMAL_COLUMN = { "AUTHID", "DISPLAY" };
	static int[] AUTH_NORMAL_TYPE = { java.sql.Types.INTEGER, java.sql.Types.VARCHAR };
	static int AUTH_NORMAL_IDCOLUMN = 0;

	static String[] AUTH_BROWSE_COLUMN = { "AUTHID", "DISPLAY", "ENTRY" };
	static int[] AUTH_BROWSE_TYPE = { java.sql.Types.INTEGER, java.sql.Types.VARCHAR, java.sql.Types.INTEGER };
	static int AUTH_BROWSE_IDCOLUMN = 0;
	// ITEM
	static String[] ITEM_NORMAL_COLUMN = { "ITEMID", "DISPLAY", "BIBID", "TITLE", "BARCODE", "LOCATION", "CALLNUMBER" };
	static int[] ITEM_NORMAL_TYPE = { java.sql.Types.INTEGER, java.sql.Types.VARCHAR, java.sql.Types.INTEGER,
			java.sql.Types.VARCHAR, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR };
	static int[] ITEM_NORMAL_SIZE = { 10, 90 };
	static int ITEM_NORMAL_IDCOLUMN = 0;

	static String[] ITEM_BROWSE_COLUMN = { "ITEMID", "DISPLAY", "BIBID", "TITLE", "BARCODE", "LOCATION", "CALLNUMBER" };
	static int[] ITEM_BROWSE_TYPE = { java.sql.Types.INTEGER, java.sql.Types.VARCHAR, java.sql.Types.INTEGER,
			java.sql.Types.VARCHAR, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR };
	static int[] ITEM_BROWSE_SIZE = { 10, 30 };
	static int ITEM_BROWSE_IDCOLUMN = 0;

        // PATRON
	static String[] PATRON_NORMAL_COLUMN = { "PTNID", "UNIVID","NAME", "BARCODE", "CLASS", "STATUS"};
	static int[] PATRON_NORMAL_TYPE = { java.sql.Types.INTEGER, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR,
			java.sql.Types.VARCHAR };
	static int PATRON_NORMAL_IDCOLUMN = 0;

	static String[] PATRON_BROWSE_COLUMN = { "PTNID", "UNIVID","NAME", "BARCODE", "CLASS", "STATUS"};
	static int[] PATRON_BROWSE_TYPE = { java.sql.Types.INTEGER, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR, java.sql.Types.VARCHAR,
			java.sql.Types.VARCHAR };
	static int PATRON_BROWSE_IDCOLUMN = 0;

	/**
	 * Get column info of that type
	 * 
	 * @param recordType
	 *            record type
	 * @return column label name
	 */
	public static String[] getColumnLabel(char recordType, String mode) {
		// mode is only read after a known type matches, so a null mode throws for b, a, i and p
		// but not for other characters. For example, ('i', "normal") returns ITEM_NORMAL_COLUMN,
		// while ('i', "BROWSE") or ('i', "") returns ITEM_BROWSE_COLUMN.
		if (recordType == 'b') {
			if (mode.equalsIgnoreCase("NORMAL"))
				return BIB_NORMAL_COLUMN;
			else
				return BIB_BROWSE_COLUMN;
		} else if (recordType == 'a') {
			if (mode.equalsIgnoreCase("NORMAL"))
				return AUTH_NORMAL_COLUMN;
			else
				return AUTH_BROWSE_COLUMN;
		} else if (recordType == 'i') {
			if (mode.equalsIgnoreCase("NORMAL"))
				return ITEM_NORMAL_COLUMN;
			else
				return ITEM_BROWSE_COLUMN;
                } else if (recordType == 'p') {
                        if (mode.equalsIgnoreCase("NORMAL"))
                                return PATRON_NORMAL_COLUMN;
                        else
                                return PATRON_BROWSE_COLUMN;
		} else {
			// An unknown type gets a new zero-length array, so a caller can loop over it without a
			// null check.
			return new String[0];
		}
	}

	/**
	 * Get full column type of that record type: {Types.INTEGER,
	 * Types.VARCHAR,....}
	 * 
	 * @param recordType
	 *            record type
	 * @return column type
	 */
	public static int[] getColumnType(char recordType, String mode) {
		// Uses the same branching as getColumnLabel. For example, ('b', "x") returns
		// BIB_BROWSE_TYPE, three codes long, matching the three BIB_BROWSE_COLUMN labels.
		if (recordType == 'b') {
			if (mode.equalsIgnoreCase("NORMAL"))
				return BIB_NORMAL_TYPE;
			else
				return BIB_BROWSE_TYPE;
		} else if (recordType == 'a') {
			if (mode.equalsIgnoreCase("NORMAL"))
				return AUTH_NORMAL_TYPE;
			else
				return AUTH_BROWSE_TYPE;
		} else if (recordType == 'i') {
			if (mode.equalsIgnoreCase("NORMAL"))
				return ITEM_NORMAL_TYPE;
			else
				return ITEM_BROWSE_TYPE;
                } else if (recordType == 'p') {
                        if (mode.equalsIgnoreCase("NORMAL"))
                                return PATRON_NORMAL_TYPE;
                        else
                                return PATRON_BROWSE_TYPE;
		} else {
			// Returns a zero-length array for unknown types, the same length as the matching label
			// result.
			return new int[0];
		}

	}

	/**
	 * Get column index of the record ID
	 * 
	 * @param recordType
	 *            record type
	 * @return column idex
	 */

	public static int getRecordIDColumn(char recordType, String mode) {
		// Returns 0 for every type and mode, which matches every *_IDCOLUMN constant above, so the
		// record ID is always the first column.
		return 0;
	}

}
