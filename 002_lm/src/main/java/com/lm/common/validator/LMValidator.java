package com.lm.common.validator;

import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.AccesspointOperator;
import com.lm.common.dboperator.bean.AccesspointRecord;
import com.lm.common.generalsearch.impl.common.FormatSaveValue;
import com.lm.common.generalsearch.impl.common.FormatSearchValue;
import com.lm.common.lmoperator.text.MarcFieldOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.record.FixedField;
import com.lm.common.record.LMRecord;
import com.lm.common.record.MarcField;
import com.lm.common.record.VarNonMARCField;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmetadata.CountryAndLanguage;
import com.lm.common.recordmetadata.RecCtlMarcCodeRecord;
import com.lm.common.recordmetadata.RecFieldCodeRecord;
import com.lm.common.recordmetadata.RecFieldRecord;
import com.lm.common.recordmetadata.RecMarcIndRecord;
import com.lm.common.recordmetadata.RecMarcSubfieldRecord;
import com.lm.common.recordmetadata.RecMarcTagRecord;
import com.lm.common.recordmetadata.SearchRecField;
import com.lm.common.recordmetadata.SearchRecMarcInd;
import com.lm.common.recordmetadata.SearchRecMarcSubfield;
import com.lm.common.recordmetadata.SearchRecMarcTag;
import com.lm.common.templatemanager.TemplateDetailRecord;
import com.lm.common.templatemanager.TemplateManager;
import com.lm.common.validator.bean.ValidateResultRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.marc4j.marc.ControlField;
import org.marc4j.marc.DataField;
import org.marc4j.marc.Leader;
import org.marc4j.marc.Record;
import org.marc4j.marc.Subfield;
import org.marc4j.marc.VariableField;

/**
 * Utility class for validating all LMSystem data.
 *
 * This class provides services to verify that a given piece of information
 * adheres to a set of predefined business rules, such as not allowing a
 * duplicated data, etc.
 *
 * All methods within this class are class methods, thus allowing use without
 * instantiation.
 *
 */
public class LMValidator {

	public static final String SAVE_NOVALIDATION	= "0";
	public static final String SAVE_NONSTRICT		= "1";
	public static final String SAVE_STRICT			= "2";
	public static final String LEVEL_QUICK			= "0";
	public static final String LEVEL_FULL			= "1";

	private static ResourceBundle messages = null;

	/**
	 * Must stay in ascending string order, because isTagLinkAuthority looks tags up with
	 * Arrays.binarySearch, whose result is undefined on an unsorted array. A new tag goes in its
	 * sorted place, e.g. "655" between "654" and "656".
	 */
	private static String[] checkBibAuthority = new String[] {
		"100", "110", "111", "130", "440", "490", "600", "610", "611", "630",
		"648", "650", "651", "653", "654", "656", "657", "658", "662", "700",
		"710", "711", "720", "730", "740", "752", "753", "754", "800", "810",
		"811", "830"};

	/**
	 * Same rule as the bibliographic list: the binary search in isTagLinkAuthority requires
	 * ascending order.
	 */
	private static String[] checkAuthAuthority = new String[] {
		"400", "410", "411", "430", "448", "450", "451", "500", "510", "511",
		"530", "548", "550", "551"};

	/**
	 * isTagRequired searches this array with Arrays.binarySearch, so the entries must stay in
	 * ascending order.
	 */
	private static String[] requiredAuthTag = new String[]{"008"};

	/**
	 * The binary search in isTagRequired requires ascending order, so "008" must stay before
	 * "245".
	 */
	private static String[] requiredBibTag = new String[]{"008", "245"};

	/**
	 * Holdings have no required tags. getTagRequiredList returns a copy of this empty array, so
	 * validateMarcField loops zero times.
	 */
	private static String[] requiredHoldTag = new String[] {};

	/**
	 * 0-based offsets into the authority 008. validateMarcField reports a blank at any of them as
	 * a missing required value. All offsets must stay below 40, the length enforced for an
	 * authority 008.
	 */
	private static int[] requiredAuth008Position = new int[] {
		0, 1, 2, 3, 4, 5 ,9, 10, 11, 12, 13, 14, 15, 16, 29, 31, 32, 33};

	/**
	 * Offsets into the bibliographic 008. The largest, 37, stays below the 40 characters required
	 * for a bibliographic 008.
	 */
	private static int[] requiredBib008Position = new int[] {
		0, 1, 2, 3, 4, 5 ,35, 36, 37};

	/**
	 * Read with equals in a linear scan, so the order here does not matter.
	 */
	private static String[] tagCannotEdit = new String[] {"001", "003", "035"};
	
	/**
	 * Shared by every call in the process. validateLMRecord(LMRecord, boolean, String[]) sets it,
	 * the other validateLMRecord overloads reset it to false, and the indicator, subfield and 008
	 * checks read it.
	 */
	private static boolean fixAuto = false;

	/**
	 * Hand-off slot for auto fixing: a failing isIndicatorValid or isSubfieldValid stores the
	 * replacement here, and validateMarcField reads it right after that call. Any other validity
	 * call in between overwrites it.
	 */
	private static char fixChar = '@';
	
	/**
	 * Filled on first use and kept for the life of the class, so later changes to the ACCESSPOINT
	 * rows are not seen.
	 */
	private static ArrayList<AccesspointRecord> dataAccessPointListAuthor;
	private static ArrayList<AccesspointRecord> dataAccessPointListSubject;

	/**
	 * Replaced by the array passed to validateLMRecord(LMRecord, boolean, String[]). Auto fixing
	 * indexes it through returnTypeMat, so it needs seven entries, each at least as long as the
	 * 008 being repaired.
	 */
	private static String[] default008 = new String[7];
	
	/**
	 * Returns the index into the default 008 array for the given material
	 * type and record type.
	 */
	private static int returnTypeMat(char typeMat, char recType) {
		// Authority records always use entry 0, whatever their material type.
		if (recType == 'a') {
			return 0;
		} else {
			switch (typeMat) {
				case 'b':
					return 0;
				case 'c':
					return 1;
				case 'm':
					return 2;
				case 's':
					return 3;
				case 'u':
					return 4;
				case 'v':
					return 5;
			}
			// Any material type not listed, including ' ', falls to the last entry, 6.
			return 6;
		}
	}

	/**
	 * Doubles single quotes so that a value can be placed inside a quoted
	 * SQL string literal.
	 */
	private static String escapeSqlLiteral(String value) {
		// A null value passes through unchanged. Concatenated into SQL, it becomes the text null
		// inside the quotes.
		if (value == null) {
			return null;
		}
		// Only quotes are doubled (e.g. it's becomes it''s). The LIKE wildcards % and _ are left
		// as they are.
		return value.replace("'", "''");
	}

	/**
	 * Checks if a given string is in an e-mail format.
	 * @param email The e-mail address to check.
	 * @return True if correct, false otherwise.
	 */
	public static boolean isEmailCorrect(String email) {
		// Letters match in either case. The last label must have at least 2 letters. A null email
		// throws NullPointerException from matcher.
		String regularEx = "^[a-z0-9_\\+-]+(\\.[a-z0-9_\\+-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)*\\.([a-z]{2,})$";
		Pattern p = Pattern.compile(regularEx, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	public static boolean isLocalTag(String tag, char recType) {
		// A tag with a 9 in any position is local, e.g. "590", "949" or "029". The only exception
		// is 490 in a bibliographic record; a 490 in any other record type still counts as local.
		if (tag.indexOf('9') > -1) {
			if (!tag.equals("490") || recType != 'b') {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if a given string is a correct ISBN string regarding the check
	 * digit.
	 *
	 * @param isbn
	 *            The ISBN to check.
	 * @return True if correct, false otherwise.
	 */
	public static boolean isBibISBNCorrect(String isbn) {
		String result = isbn;

		// remove all non-number and non-X characters in the given string
		result = result.replaceAll("\\p{Punct}", "");
		result = result.replaceAll("\\p{Space}", "");
		// Only an uppercase X survives this filter. A trailing lowercase x is dropped, which
		// leaves a 10-character ISBN with 9 characters, and it is rejected. Parenthesised
		// qualifiers also vanish: "0-672-21452-0 (pbk)" becomes "0672214520".
		result = result.replaceAll("[^0-9X]", "");

		// if the length is 0, return false
		if (result.length() == 0) {
			return false;
		}

		// extract the check digit entered by the user
		char checkDigitUserEnter = result.charAt(result.length() - 1);

		// the String is valid if its length after removing the non-number chars
		// above is 13 for
		// the "new" ISBN, 10 for the "old" ISBN
		if (result.length() == 13) {
			result = result.substring(0, 12);
		} else if (result.length() == 10) {
			result = result.substring(0, 9);
		} else {
			return false;
		}

		// Worked number for "0672214520": weights 10 down to 2 over 067221452 sum to 176, and 176
		// % 11 = 0. The check digit is '0', so the value is accepted.
		if (checkDigitUserEnter == getCheckDigitISBN(result)) {
			return true;
		}

		return false;
	}

	/**
	 * Checks if a given string is a correct ISSN string regarding the check
	 * digit.
	 *
	 * @param issn
	 *            To ISSN to check.
	 * @return True if correct, false otherwise.
	 */
	public static boolean isBibISSNCorrect(String issn) {
		String result = issn;

		// remove all non-number and non-X characters in the given string
		result = result.replaceAll("\\p{Punct}", "");
		result = result.replaceAll("\\p{Space}", "");
		// Same filtering as for ISBN. A 13-character result is rejected explicitly below, not
		// checked.
		result = result.replaceAll("[^0-9X]", "");

		// if the length is 0, return false
		if (result.length() == 0) {
			return false;
		}

		// extract the check digit entered by the user
		char checkDigitUserEnter = result.charAt(result.length() - 1);

		// the String is valid only if its length after removing the
		// non-number chars above is 8
		if (result.length() == 13) {
			return false;
		} else if (result.length() == 8) {
			result = result.substring(0, 7);
			// Worked number: "0317847" weighted 8 down to 2 sums to 120, 120 % 11 = 10 and 11 - 10
			// = 1, so "03178471" passes.
			if (checkDigitUserEnter == getCheckDigitISSN(result)) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * See {@link #isBibISBNNotDup(String, int)}.
	 *
	 * @param isbn The ISBN value to check for duplication.
	 * @return True if no duplication is detected, false otherwise.
	 */
	public static boolean isBibISBNNotDup(String isbn) {
		return isBibISBNNotDup(isbn, -1);
	}

	/**
	 * Checks if a given ISBN string ('isbn') is not a duplicate value of any
	 * existing bibliographic record on 020. Note that, before performing the
	 * check for duplication, the string will first be normalized.
	 *
	 * @param isbn
	 *            The ISBN value to check for duplication.
	 * @param skipBibId
	 *            The bibliographic ID to skip during the check, or -1.
	 *
	 * @return True if there is no duplication after normalizing the given
	 *         string, false otherwise.
	 *
	 * @see FormatSaveValue#normalizeISN(String)
	 */
	public static boolean isBibISBNNotDup(String isbn, int skipBibId) {
		// Any non-empty result, even a single other record, means duplicate. If the query fails,
		// checkBibISBNDup returns only the IDs read before the failure, and an empty array reads
		// as no duplicate here.
		int[] result = checkBibISBNDup(isbn, skipBibId);
		if (result.length == 0) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * See {@link #isBibISSNNotDup(String, int)}.
	 *
	 * @param issn The ISSN value to check for duplication.
	 * @return True if no duplication is detected, false otherwise.
	 */
	public static boolean isBibISSNNotDup(String issn) {
		return isBibISSNNotDup(issn, -1);
	}

	/**
	 * Checks if a given ISSN string ('issn') is not a duplicate value of any
	 * existing bibliographic record on 022. Note that, before performing the
	 * check for duplication, the string will first be normalized.
	 *
	 * @param issn
	 *            the ISSN value to check for duplication.
	 * @param skipBibId
	 *            the bibliographic record ID to skip during the check
	 *
	 * @return true if there is no duplication after normalizing the given
	 *         string, false otherwise.
	 *
	 * @see FormatSaveValue#normalizeISN(String)
	 */
	public static boolean isBibISSNNotDup(String issn, int skipBibId) {
		if (checkBibISSNDup(issn, skipBibId).length == 0) {
			return true;
		} else {
			return false;
		}
	}

	public static int[] checkBibISBNDup(String data020a) {
		return checkBibISBNDup(data020a, -1);
	}

	public static int[] checkBibISBNDup(String data020a, int skipBibId) {
		// The lookup uses the normalized form stored in COUNTISN, so callers may pass the raw 020
		// text. Records whose REC_STATE is 'd' are never returned.
		String isbn = FormatSaveValue.normalizeISN(data020a);

		DbParam dbConnection = DbConfig.getInstance();
		ResultSet rs = null;
		String optimizeText = "";

		// -1 is the "skip nothing" sentinel. Any other value, including 0, is excluded by BIBID.
		if (skipBibId != -1) {
			optimizeText = "AND B.BIBID <> " + skipBibId;
		}
		// utilize a List to be able to add unknown amount of ID

		ArrayList<Integer> tempList = new ArrayList<Integer>();

		try {
			rs = dbConnection
					.retrieveResultSet("SELECT C.\"BIBID\" FROM ("
							+ Config.getSchema() + ".COUNTISN A INNER JOIN "
							+ Config.getSchema()
							+ ".IDXISN B ON A.\"VALUEID\" = B.\"VALUEID\") INNER JOIN "
							+ Config.getSchema()
							+ ".BIBBASE C "
							+ " ON B.\"BIBID\" = C.\"BIBID\" WHERE C.\"REC_STATE\" <> 'd' AND TAG = '020' AND "
							+ " A.\"VALUE\" = '"
							+ escapeSqlLiteral(isbn) + "'" + optimizeText);

			while (rs.next()) {
				tempList.add(new Integer(rs.getInt("BIBID")));
			}

		} catch (SQLException e) {
			Logger.getLogger(LMValidator.class).error(
					"SQLException at LMValidator.checkBibISNBNDuplicate()", e);
		} finally {
			// The error above is only logged, and the IDs read before it are still returned.
			dbConnection.releaseStatement(rs);
		}

		// convert the List to an int array of ID
		int[] bibIdList = new int[tempList.size()];
		for (int i = 0; i < tempList.size(); i++) {
			bibIdList[i] = tempList.get(i);
		}

		return bibIdList;

	}

	/**
	 * @see #checkBibISSNDup(String,int)
	 * @param data022a
	 *            the ISSN value to check of duplication
	 * @return the list of BIBID found to duplicate
	 */
	public static int[] checkBibISSNDup(String data022a) {
		return checkBibISSNDup(data022a, -1);
	}

	/**
	 * Looks up bibliographic records whose 022 matches a given ISSN string.
	 * Note that, before checking for duplication, the string will be
	 * normalized (see {@link FormatSaveValue#normalizeISN(String)}).
	 *
	 * @param data022a
	 *            the ISSN value to check
	 * @param skipBibId
	 *            a bibliographic ID to skip during the check, or -1.
	 *
	 * @return an array of integers containing the record IDs of the bibliographic
	 *         records that have its 022 matching the value passed as 'data022a'.
	 *         The returned array will have zero length if there is no record found
	 *         (that is, no duplication detected).
	 */
	public static int[] checkBibISSNDup(String data022a, int skipBibId) {
		// Same lookup as checkBibISBNDup, restricted to tag 022.
		String issn = FormatSaveValue.normalizeISN(data022a);

		DbParam dbConnection = DbConfig.getInstance();
		ResultSet rs = null;
		String optimizeText = "";

		if (skipBibId != -1) {
			optimizeText = "AND B.BIBID <> " + skipBibId;
		}

		// utilize a List to be able to add unknown amount of ID

		ArrayList<Integer> tempList = new ArrayList<Integer>();

		try {
			rs = dbConnection.retrieveResultSet("SELECT C.\"BIBID\" FROM ("
					+ Config.getSchema() + ".COUNTISN A " + " INNER JOIN "
					+ Config.getSchema()
					+ ".IDXISN B ON A.\"VALUEID\" = B.\"VALUEID\") INNER JOIN "
					+ Config.getSchema() + ".BIBBASE C ON B.\"BIBID\" = C.\"BIBID\" "
					+ " WHERE  C.\"REC_STATE\" <> 'd' AND B.\"TAG\" = '022' AND (A.\"VALUE\" = '"
					+ escapeSqlLiteral(issn) + "')"
					+ optimizeText);

			while (rs.next()) {
				tempList.add(new Integer(rs.getInt("BIBID")));
			}

		} catch (SQLException e) {

			Logger.getLogger(LMValidator.class).error(
					"SQLException on LMValidator.checkBibISSNDup()", e);
		} finally {
			dbConnection.releaseStatement(rs);
		}

		int[] bibIdList = new int[tempList.size()];
		for (int i = 0; i < tempList.size(); i++) {
			bibIdList[i] = (tempList.get(i)).intValue();
		}

		return bibIdList;
	}

	/**
	 * Returns the check digit of a given ISSN.
	 *
	 * @param issn
	 *            The ISSN to get the check digit. The string must contain only
	 *            digits 0-9 and the 'X' character.
	 * @return The check digit for the given ISSN, or '?' if the given string is
	 *         not 7 or 8 digits long or contains a non-digit.
	 */
	public static char getCheckDigitISSN(String issn) {
		char chChecksum = '?';

		// An 8-character value is accepted so that a complete ISSN can be passed. Only its first 7
		// characters are weighted; the 8th is ignored.
		if (!(issn.length() == 7 || issn.length() == 8)) {
			return chChecksum;
		}

		int checksum = 0;

		try {

			// Weights run from 8 down to 2, one per digit. An 'X' among the first seven makes
			// parseInt throw, and the method returns '?'.
			for (int i = 0; i < 7; i++) {

				// Get the string representing the digit
				// and convert to numeric type, weighted from 8 down to 2.

				int gain = 8 - i;

				checksum += gain
						* Integer.parseInt(issn.substring(i, i + 1));
			}

			// A result of 10 is written as 'X'.
			if (11 - checksum % 11 == 10) {
				chChecksum = 'X';
			} else {
				chChecksum = Integer.toString((11 - checksum % 11) % 11).charAt(0);
			}

		} catch (NumberFormatException e) {
			// A non-numeric character was found in the given ISSN string.
			return '?';
		}

		return chChecksum;
	}

	/**
	 * Returns the check digit of a given ISBN.
	 *
	 * @param isbn
	 *            The ISBN to get the check digit. The string must contain only
	 *            digits 0-9 and the 'X' character for the old ISBN.
	 * @return The check digit for the given ISBN, or '?' if the given string is
	 *         not what is specified.
	 */
	public static char getCheckDigitISBN(String isbn) {

		int checkDigit = 0;

		// 9 or 10 characters use the 10-digit rule. The 10th character, if present, is ignored, so
		// a full ISBN-10 ending in X can be passed.
		if (isbn.length() == 9 || isbn.length() == 10) {
			// Calculate check digit for an "old" ISBN

			try {

				for (int i = 0; i < 9; i++) {

					// Get the string representing the digit
					// from the string 'isbn' and convert to numeric type.
					// Results of the multiplication are store in the
					// 'checkdigit' variable.

					checkDigit += (10 - i)
							* Integer.parseInt(isbn.substring(i, i + 1));
				}
				// A remainder of 0 keeps check digit 0. Otherwise the digit is 11 minus the
				// remainder, and 10 becomes 'X'. See the worked number in isBibISBNCorrect.
				checkDigit = checkDigit % 11;

				if (checkDigit != 0) {
					checkDigit = 11 - checkDigit;
				}

				if (checkDigit == 10) {
					return 'X';
				} else {
					return Integer.toString(checkDigit).charAt(0);
				}

			} catch (NumberFormatException e) {
				// A non-numeric character was found in the given ISBN string.
				return '?';
			}
		} else if (isbn.length() == 12 || isbn.length() == 13) {
			// Calculate check digit for a "new" ISBN

			try {
				// Weights alternate 1 and 3 from the left. Worked number for "978030640615": the
				// weight-1 digits sum to 27, and 3 × 22 = 66 from the others, giving 93. Then 10 -
				// 3 = 7, so the check digit is '7'.
				for (int i = 0; i < 12; i++) {

					// Get the string representing the digit
					// from the string 'isbn' and convert to numeric type.
					// Results of the multiplication are store in the
					// 'checkdigit' variable.

					if ((i + 1) % 2 == 0) {
						// Multiply i-th digit by 3 if it is an even digit
						checkDigit += (Integer.parseInt(isbn.substring(i, i + 1)) * 3);
					} else {
						// Multiply i-th digit by 1 if it is an odd digit
						checkDigit += (Integer.parseInt(isbn.substring(i, i + 1)));
					}
				}

				int resultDigit = 10 - (checkDigit % 10);

				// A sum that is a multiple of 10 gives 10 here, which is written as '0'.
				if (resultDigit == 10) {
					return '0';
				} else {
					return Integer.toString(resultDigit).charAt(0);
				}

			} catch (NumberFormatException e) {
				// A non-numeric character was found in the given ISBN string.
				return '?';
			}

		} else {
			return '?';
		}

	}

	/**
	 * See {@link #isLCCALLNotDup(String, int)}.
	 *
	 * @param lcCall The LC call number to check.
	 * @return True if no related record containing the same LC Call was found.
	 */
	public static boolean isLCCALLNotDup(String lcCall) {
		return isLCCALLNotDup(lcCall, -1);
	}


	/**
	 * Checks if a given LC Call is not already exist as the 050 of other
	 * existing bibliographic records. The check is performed regardless of
	 * the bibliographic material type.
	 *
	 * @param lcCall The LC call number to check.
	 * @param skipBibId The bibliographic record ID to skip, or -1.
	 *
	 * @return True if no related record containing the same LC Call was found, false otherwise.
	 */
	public static boolean isLCCALLNotDup(String lcCall, int skipBibId) {

		DbParam dbConnection = DbConfig.getInstance();
		ResultSet rs = null;
		boolean result = true;

		try {
			// Matches by prefix: any stored 050 that starts with lcCall counts, so "QA76" matches
			// "QA76.73". A % or _ inside lcCall acts as a LIKE wildcard.
			if (skipBibId == -1) { // Bibid to skip
				rs = dbConnection.retrieveResultSet("SELECT \"BIBID\" FROM " + Config.getSchema()
					+ ".BIBTAG " + "WHERE \"TAG\" = '050' AND \"DATA\" LIKE '"
					+ escapeSqlLiteral(lcCall) + "%'");
			} else {
				rs = dbConnection.retrieveResultSet("SELECT \"BIBID\" FROM " + Config.getSchema()
					+ ".BIBTAG " + "WHERE \"TAG\" = '050' AND \"DATA\" LIKE '"
					+ escapeSqlLiteral(lcCall) + "%'" + " AND \"BIBID\" <> " + skipBibId);
			}

			if (rs.next()) {
				result = false;
			}

		} catch (SQLException e) {
			Logger.getLogger(LMValidator.class).error(e.getMessage(), e);
			// A database error returns false, the same answer as a duplicate.
			return false;
		} finally {
			dbConnection.releaseStatement(rs);
		}

		return result;
	}

	/**
	 * See {@link #isCallNumberNotDup(String, int)}.
	 *
	 * @param callNum The call number to check.
	 * @return True if no duplication detected, false otherwise.
	 */
	public static boolean isCallNumberNotDup(String callNum) {
		return isCallNumberNotDup(callNum, -1);
	}

	/**
	 * Checks if a given call number ('callNum') is not already exist as one
	 * of the call numbers which stored in ITEM table. (not normalized).
	 *
	 * <b>Note that</b>, the value on ITEM$CALL_NUM can be left empty to indicate
	 * that there is no call number yet. So, a check to a call number containing
	 * an empty string will not be checked for duplication and will be treated
	 * as 'non-duplication' (meaning that this method will always return true).
	 *
	 * @param callNum The call number to check.
	 * @param skipItemId The item ID to skip, or -1.
	 *
	 * @return True if no duplication detected, false otherwise.
	 */
	public static boolean isCallNumberNotDup(String callNum, int skipItemId) {

		// An empty string (as can be specified on ITEM$CALL_NUM) is allowed
		// and will not
		// throw an error at this level.
		if (callNum.equalsIgnoreCase("")) {
			return true;
		}

		// Callers must not pass null, because equalsIgnoreCase above would throw. The comparison
		// is exact and not normalized, so "QA76 .A1" and "QA76.A1" are different call numbers.
		DbParam dbConnection = DbConfig.getInstance();
		ResultSet rs = null;
		boolean result = true;

		try {
			if (skipItemId == -1) {
				rs = dbConnection.retrieveResultSet("SELECT \"ITEMID\" FROM " + Config.getSchema()
						+ ".ITEM WHERE \"CALL_NUM\" = '"
						+ escapeSqlLiteral(callNum) + "'");
			} else {
				rs = dbConnection.retrieveResultSet("SELECT \"ITEMID\" FROM " + Config.getSchema()
						+ ".ITEM WHERE \"CALL_NUM\" = '"
						+ escapeSqlLiteral(callNum) + "' AND \"ITEMID\" <> "
						+ skipItemId);
			}

			if (rs.next()) {
				result = false;
			}
		} catch (SQLException e) {
			Logger.getLogger(LMValidator.class).error("An error occur.", e);
			// A database error returns false, the same answer as a duplicate.
			return false;
		} finally {
			dbConnection.releaseStatement(rs);
		}

		return result;
	}

	/**
	 * See {@link #isBarcodeNotDup(String, int)}.
	 *
	 * @param barcode
	 *            The barcode string to check for duplication.
	 *
	 * @return True if no duplication detected, false otherwise.
	 */
	public static boolean isBarcodeNotDup(String barcode) {
		return isBarcodeNotDup(barcode, -1);
	}

	/**
	 * Checks if a given bar code is not already stored as another one in ITEM
	 * table.
	 *
	 * @param barcode
	 *            The bar code string to check.
	 * @param skipItemId
	 *            An item ID to be skipped during the check.
	 *
	 * @return True if no duplication detected, false otherwise.
	 */
	public static boolean isBarcodeNotDup(String barcode, int skipItemId) {

		DbParam dbConnection = DbConfig.getInstance();
		ResultSet rs = null;
		boolean result = true;

		try {
			if (skipItemId == -1) {
				rs = dbConnection.retrieveResultSet("SELECT \"ITEMID\" FROM " + Config.getSchema()
						+ ".ITEM " + "WHERE \"BARCODE\" = '" + escapeSqlLiteral(barcode) + "'");
			} else {
				rs = dbConnection.retrieveResultSet("SELECT \"ITEMID\" FROM " + Config.getSchema()
						+ ".ITEM " + "WHERE \"BARCODE\" = '" + escapeSqlLiteral(barcode)
						+ "' AND \"ITEMID\" <> " + skipItemId);
			}

			if (rs.next()) {
				result = false;
			}
		} catch (SQLException e) {
			Logger.getLogger(LMValidator.class).error("An error occur.", e);
			// A database error returns false, the same answer as a duplicate.
			return false;
		} finally {
			dbConnection.releaseStatement(rs);
		}

		return result;
	}

	public static boolean isPatronBarcodeNotDup(String barcode) {
		return isPatronBarcodeNotDup(barcode, -1);
	}

	/**
	 * Same check as isBarcodeNotDup but against PATRON. Item and patron barcodes are checked
	 * separately, so the same string may exist once in each table.
	 */
	public static boolean isPatronBarcodeNotDup(String barcode, int skipPatronId) {

		DbParam dbConnection = DbConfig.getInstance();
		ResultSet rs = null;
		boolean result = true;

		try {
			if (skipPatronId == -1) {
				rs = dbConnection.retrieveResultSet("SELECT \"PTNID\" FROM " + Config.getSchema()
						+ ".PATRON " + "WHERE \"BARCODE\" = '" + escapeSqlLiteral(barcode) + "'");
			} else {
				rs = dbConnection.retrieveResultSet("SELECT \"PTNID\" FROM " + Config.getSchema()
						+ ".PATRON " + "WHERE \"BARCODE\" = '" + escapeSqlLiteral(barcode)
						+ "' AND \"PTNID\" <> " + skipPatronId);
			}

			if (rs.next()) {
				result = false;
			}
		} catch (SQLException e) {
			Logger.getLogger(LMValidator.class).error("An error occur.", e);
			return false;
		} finally {
			dbConnection.releaseStatement(rs);
		}

		return result;
	}


	/**
	 * Verifies if a given record ID already exists in the database for the
	 * given record type.
	 *
	 * @param recId		The record ID to check for existance in the database.
	 * @param recType	The record type into which the record should be
	 * 					checked for duplication.
	 * @return			True if the record ID already exists (or cannot be
	 * 					checked), false otherwise.
	 */
	public static boolean isRecordIdIsDuplicate(int recId, char recType) {
		StringBuffer sqlBuffer = new StringBuffer("SELECT COUNT(*) FROM " + Config.getSchema());
		// Each case leaves the SQL ending in "=", so recId is appended directly after the switch.
		switch (recType) {
			case 'a':
				sqlBuffer.append(".AUTHBASE WHERE \"AUTHID\" =");
				break;
			case 'b':
				sqlBuffer.append(".BIBBASE WHERE \"BIBID\" =");
				break;
			case 'h':
				sqlBuffer.append(".HOLDBASE WHERE \"HOLDID\" =");
				break;
			case 'i':
				sqlBuffer.append(".ITEM WHERE \"ITEMID\" =");
				break;
			case 'o':
				sqlBuffer.append(".ORDER WHERE \"ORDID\" =");
				break;
			case 'p':
				sqlBuffer.append(".PATRON WHERE \"PTNID\" =");
				break;
			case 'r':
				sqlBuffer.append(".COURSE WHERE \"COURSEID\" =");
				break;
			case 's':
			case 'v':
				break;
			default:
				// A record type that cannot be checked is reported as already existing, the same
				// answer as a database error.
				return true;
		}
		sqlBuffer.append(recId);

		boolean result = false;
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet(sqlBuffer.toString());
			rs.next(); //select count(*) will always have only 1 record in ResultSet
			if (rs.getInt(1) > 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (SQLException e) {
			Logger.getLogger(LMValidator.class).error(
					"SQLException on LMValidator.isRecordIdIsDuplicate for record type : "
							+ recType);
			// A failed query also answers true, so the ID is treated as taken.
			result = true;
		} finally {
			db.releaseStatement(rs);
		}

		return result;
	}

	/**
	 * See {@link #checkBibTitleDup(String,int)}.
	 *
	 * @param data245ab
	 *            The data field 245 with subfield a and/or b to check
	 *
	 * @return A list of bibliographic record IDs that was detected for
	 *         duplication, the result will be 0-length array if there is no
	 *         duplication.
	 */
	public static int[] checkBibTitleDup(String data245ab) {
		return checkBibTitleDup(data245ab, -1);
	}

	/**
	 * Checks if a 245 data is duplicated on any existing, non-deleted
	 * bibliographic record besides the one whose record ID is 'skipBibId'.
	 * Note that, before performing the check, the title will be normalized
	 * (using {@link FormatSaveValue#normalizeTitle(String)}).
	 *
	 * @param data245ab
	 *            The data field 245 with subfield a and/or b to check
	 * @param skipBibId
	 *            The bibliographic record ID that can be safely skip during
	 *            record duplication checking, or -1.
	 *
	 * @return A list of bibliographic record IDs that was detected for
	 *         duplication, the result will be 0-length array if there is no
	 *         duplication.
	 */
	public static int[] checkBibTitleDup(String data245ab, int skipBibId) {

		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;

		ArrayList<Integer> tempList = new ArrayList<Integer>();

		// Get normalized title from the data and query from database
		String normalizeTitle = FormatSaveValue.normalizeTitle(data245ab);

		String skipIdSQL = "";
		if (skipBibId != -1) {
			skipIdSQL = " AND B.\"BIBID\" <> " + skipBibId;
		}

		try {
			rs = db.retrieveResultSet("SELECT B.\"BIBID\" FROM (" + Config.getSchema()
				+ ".COUNTTITLE A INNER JOIN " + Config.getSchema() + ".IDXTITLE B "
				+ "ON A.\"VALUEID\" = B.\"VALUEID\" ) INNER JOIN "
				+ Config.getSchema() + ".BIBBASE C ON B.\"BIBID\" = C.\"BIBID\" "
				+ "WHERE B.\"TAG\" = '245' AND A.\"VALUE\" = '" + escapeSqlLiteral(normalizeTitle) + "'"
				+ " AND C.\"REC_STATE\" <> 'd' " + skipIdSQL);

			while (rs.next()) {
				tempList.add(new Integer(rs.getInt("BIBID")));
			}

		} catch (SQLException e) {
			Logger.getLogger(LMValidator.class).error(e.getMessage(), e);
		} finally {
			db.releaseStatement(rs);
		}

		int[] bibIdIntList = new int[tempList.size()];
		for (int i = 0; i < tempList.size(); i++) {
			bibIdIntList[i] = tempList.get(i).intValue();
		}

		return bibIdIntList;

	}

	/**
	 * Checks whether the given bibliographic record duplicates an existing
	 * one. Candidates are the records with the same normalized 245, then
	 * narrowed down step by step:
	 * $1 - same 245, YEAR and EDITION
	 * $2 - same 020 (if present and more than one candidate remains)
	 * $3 - same 022 (if present and more than one candidate remains)
	 * $4 - same 1XX (if present and more than one candidate remains)
	 *
	 * @param lmRecord The bibliographic record to check.
	 * @param mode 1 to skip the record's own ID during the check.
	 * @return One result if a duplicate was found, otherwise an empty array.
	 */
	public static ValidateResultRecord[] checkDuplicationOfBibRecord(
			LMRecord lmRecord, int mode) {
		// Starts empty, so every early exit, including a caught SQLException, returns an empty
		// array rather than null.
		ValidateResultRecord[] returnResult = new ValidateResultRecord[0];

		String year = lmRecord.getFixedField().getValue("YEAR");
		String edition = lmRecord.getVarNonMARCField().getValue("EDITION");
		// A missing YEAR or EDITION is compared as the empty string against the trimmed stored
		// values.
		if (year == null) year = "";
		if (edition == null) edition = "";

		Record marc4jRecord = lmRecord.getMarcField().getRecord();

		List<String> bibIdDupList = null;
		String normalizeTitle = "";
		String normalize020 = null;
		String normalize022 = null;
		DataField df = null;
		DbParam db = DbConfig.getInstance();
		ResultSet rsCI = null;
		ResultSet rsBib = null;

		try {
			int x = 0;

			// get information of 245 tag to search in database
			ArrayList<AccesspointRecord> accessPoint = AccesspointOperator
					.getAccesspoint('b');
			String subfieldList = null;
			// Only the first 245 access point with search type 't' supplies the subfields that
			// make up the title key.
			for (x = 0; x < accessPoint.size(); x++) {
				if (accessPoint.get(x).getTag().equals("245")
						&& accessPoint.get(x).getSearchType() == 't') {
					subfieldList = accessPoint.get(x).getSubfieldList();
					break;
				}
			}
			// Without a 245 title access point, no key can be built. The SQLException jumps to the
			// catch below, which returns no results.
			if (subfieldList == null) {
				throw new SQLException();
			}

			df = (DataField) marc4jRecord.getVariableField("245");
			// A record without a 245 is never reported as a duplicate.
			if (df == null) {
				return new ValidateResultRecord[0];
			}
			normalizeTitle = FormatSaveValue
					.normalizeTitle(MarcFieldOperator
							.subfieldListObjectConcatForCountTable(df,
									subfieldList));

			// Mode 1 excludes the record's own ID. In quick mode, a record that is already stored
			// matches itself.
			int skipRecordId = -1;
			if (mode == 1) {
				skipRecordId = lmRecord.getRecordId();
			}
			String skipIdSQL = "";
			if (skipRecordId != -1) {
				skipIdSQL = " AND B.\"BIBID\" <> " + skipRecordId;
			}

			rsCI = db.retrieveResultSet("SELECT B.\"BIBID\""
					+ " FROM " + Config.getSchema()
					+ ".COUNTTITLE A " + "LEFT JOIN " + Config.getSchema()
					+ ".IDXTITLE B ON A.\"VALUEID\" = B.\"VALUEID\" "
					+ "WHERE B.\"TAG\" = '245' AND A.\"VALUE\" = '"
					+ escapeSqlLiteral(normalizeTitle) + "'"
					+ skipIdSQL);

			bibIdDupList = new ArrayList<String>();
			while (rsCI.next()) {
				bibIdDupList.add(rsCI
						.getInt("BIBID")
						+ "");
			}
			db.releaseStatement(rsCI);

			Logger.getLogger(LMValidator.class).debug(
					"@LMValidator checking dup bib step1 , bibIdDupList.size : "
							+ bibIdDupList.size());
			// keep only candidates with the same YEAR and EDITION
			for (int i = bibIdDupList.size() - 1; i >= 0; i--) {
				// The loop runs backwards so that remove(i) does not shift entries still to be
				// visited. Every narrowing step below uses the same pattern.
				rsBib = db.retrieveResultSet("SELECT \"YEAR\" , \"EDITION\" FROM "
						+ Config.getSchema() + ".BIBBASE " + "WHERE BIBID = "
						+ bibIdDupList.get(i));
				// A candidate with no BIBBASE row stays in the list. Only a row whose trimmed YEAR
				// or EDITION differs removes it.
				if (rsBib.next()) {
					if (!year.trim().equals(
							(rsBib.getString("YEAR")).trim())
							|| !edition.trim().equals(
									(rsBib.getString("EDITION"))
											.trim())) {
						bibIdDupList.remove(i);
					}
				}
				db.releaseStatement(rsBib);
			}

			Logger.getLogger(LMValidator.class).debug(
					"@LMValidator checking dup bib step2 , bibIdDupList.size : "
							+ bibIdDupList.size());
			// Each further step runs only while more than one candidate remains, so a single
			// survivor of step 1 is reported even if its ISBN differs. A step also keeps the list
			// unchanged when this record lacks the field.
			if (bibIdDupList.size() > 1) {

				// narrow down by 020
				df = (DataField) marc4jRecord
						.getVariableField("020");
				// Only the first 020 of this record is used.
				if (df != null) {
					x = 0;
					subfieldList = null;
					for (x = 0; x < accessPoint.size(); x++) {
						if (accessPoint.get(x).getTag().equals("020")) {
							subfieldList = accessPoint.get(x).getSubfieldList();
							break;
						}
					}
					if (subfieldList == null) {
						throw new SQLException();
					}
					// The key must equal a stored COUNTISN value to match. This step uses
					// FormatSearchValue.normalizeISN, not the FormatSaveValue version used by
					// checkBibISBNDup.
					normalize020 = FormatSearchValue
							.normalizeISN(MarcFieldOperator.subfieldListObjectConcatForCountTable(df, subfieldList));
					rsCI = db.retrieveResultSet("SELECT \"BIBID\" FROM "
							+ Config.getSchema() + ".COUNTISN A "
							+ "LEFT JOIN " + Config.getSchema()
							+ ".IDXISN B ON A.\"VALUEID\" = B.\"VALUEID\" "
							+ "WHERE B.\"TAG\" = '020' AND A.\"VALUE\" = '"
							+ escapeSqlLiteral(normalize020) + "'"
							+ skipIdSQL);
					ArrayList<String> bibIdWithSame020List = new ArrayList<String>();
					while (rsCI.next()) {
						bibIdWithSame020List.add(rsCI
								.getInt("BIBID")
								+ "");
					}
					db.releaseStatement(rsCI);

					// Keeps only the candidates that also appear under the same 020. IDs are held
					// as strings and compared by parsing both back to int.
					for (int i = bibIdDupList.size() - 1; i >= 0; i--) {
						boolean found = false;
						for (int j = 0; j < bibIdWithSame020List.size(); j++) {
							if (Integer.parseInt(bibIdDupList.get(i)
									.toString()) == Integer
									.parseInt(bibIdWithSame020List.get(j)
											.toString())) {
								found = true;
								break;
							}
						}
						if (!found) {
							bibIdDupList.remove(i);
						}
					}
				}
			}

			Logger.getLogger(LMValidator.class).debug(
					"@LMValidator checking dup bib step3 , bibIdDupList.size : "
							+ bibIdDupList.size());
			if (bibIdDupList.size() > 1) {

				// narrow down by 022
				df = (DataField) marc4jRecord
						.getVariableField("022");
				// Only the first 022 of this record is used.
				if (df != null) {
					x = 0;
					subfieldList = null;
					for (x = 0; x < accessPoint.size(); x++) {
						if (accessPoint.get(x).getTag().equals("022")) {
							subfieldList = accessPoint.get(x).getSubfieldList();
							break;
						}
					}
					if (subfieldList == null) {
						throw new SQLException();
					}
					normalize022 = FormatSearchValue
							.normalizeISN(MarcFieldOperator.subfieldListObjectConcatForCountTable(df, subfieldList));
					rsCI = db.retrieveResultSet("SELECT \"BIBID\" FROM "
							+ Config.getSchema() + ".COUNTISN A "
							+ "LEFT JOIN " + Config.getSchema()
							+ ".IDXISN B ON A.\"VALUEID\" = B.\"VALUEID\" "
							+ "WHERE B.\"TAG\" = '022' AND A.\"VALUE\" = '"
							+ escapeSqlLiteral(normalize022) + "'"
							+ skipIdSQL);
					ArrayList<String> bibIdWithSame022List = new ArrayList<String>();
					while (rsCI.next()) {
						bibIdWithSame022List.add(rsCI
								.getInt("BIBID")
								+ "");
					}
					db.releaseStatement(rsCI);

					for (int i = bibIdDupList.size() - 1; i >= 0; i--) {
						boolean found = false;
						for (int j = 0; j < bibIdWithSame022List.size(); j++) {
							if (Integer.parseInt(bibIdDupList.get(i)
									.toString()) == Integer
									.parseInt(bibIdWithSame022List.get(j)
											.toString())) {
								found = true;
								break;
							}
						}
						if (!found) {
							bibIdDupList.remove(i);
						}
					}
				}
			}

			Logger.getLogger(LMValidator.class).debug(
					"@LMValidator checking dup bib step4 , bibIdDupList.size : "
							+ bibIdDupList.size());
			if (bibIdDupList.size() > 1) {

				// The first data field whose tag starts with '1' is taken. Having more than one is
				// reported separately by validateMarcField.
				List dfList = marc4jRecord.getDataFields();
				DataField df1xx = null;
				boolean found1xx = false;
				for (int i = 0; i < dfList.size(); i++) {
					df1xx = (DataField) dfList.get(i);
					if (df1xx.getTag().charAt(0) == '1') {
						found1xx = true;
						break;
					}
				}

				// narrow down by 1XX

				if (found1xx) {
					char searchType = ' ';
					x = 0;
					subfieldList = null;
					for (x = 0; x < accessPoint.size(); x++) {
						if (accessPoint.get(x).getTag().equals(df1xx.getTag())) {
							searchType = accessPoint.get(x).getSearchType();
							subfieldList = accessPoint.get(x).getSubfieldList();
							break;
						}
					}
					if (subfieldList == null) {
						throw new SQLException();
					}

					if (subfieldList != null) { // 1XX is defined in ACCESSPOINT
						String idColumn = "BIBID";
						String idxTable = AccesspointOperator.getIdxTable(
								'b', searchType);
						String countTable = AccesspointOperator
								.getCountTable('b', searchType);
						// General index tables key records by "ID" instead of "BIBID", so both the
						// selected column and the skip clause switch to it.
						if (AccesspointOperator
								.isGeneralIndexType(searchType)) {
							if (skipRecordId != -1) {
								skipIdSQL = " AND B.\"ID\" <> " + skipRecordId;
							}
							idColumn = "ID";
						}
						String normalizeStr = FormatSearchValue
								.generalNormalize(MarcFieldOperator.subfieldListObjectConcatForCountTable(df1xx,
										subfieldList));
						rsCI = db.retrieveResultSet("SELECT \"" + idColumn
								+ "\"" + " FROM " + Config.getSchema() + "."
								+ countTable + " A " + "LEFT JOIN "
								+ Config.getSchema() + "." + idxTable
								+ " B ON A.\"VALUEID\" = B.\"VALUEID\" "
								+ "WHERE B.\"TAG\" = '" + df1xx.getTag()
								+ "' AND A.\"VALUE\" = '" + escapeSqlLiteral(normalizeStr) + "'"
								+ skipIdSQL);
						ArrayList<String> bibIdWithSame1xxList = new ArrayList<String>();
						while (rsCI.next()) {
							bibIdWithSame1xxList.add(rsCI.getInt(1) + "");
						}
						db.releaseStatement(rsCI);

						for (int i = bibIdDupList.size() - 1; i >= 0; i--) {
							boolean found = false;
							for (int j = 0; j < bibIdWithSame1xxList.size(); j++) {
								if (Integer.parseInt(bibIdDupList.get(i)
										.toString()) == Integer
										.parseInt(bibIdWithSame1xxList.get(j)
												.toString())) {
									found = true;
									break;
								}
							}
							if (!found) {
								bibIdDupList.remove(i);
							}
						}
					} else {
						StringBuffer data1xx = new StringBuffer();
						List sfList = df1xx.getSubfields();
						Subfield sf;
						for (int z = 0; z < sfList.size(); z++) {
							sf = (Subfield) sfList.get(z);
							data1xx.append(sf.getData());
						}
						rsCI = db.retrieveResultSet("SELECT \"BIBID\" FROM "
								+ Config.getSchema() + ".BIBTAG "
								+ "WHERE \"TAG\" = '" + df1xx.getTag()
								+ "' AND A.\"DATA\" = '" + escapeSqlLiteral(data1xx.toString())
								+ "'");
						ArrayList<String> bibIdWithSame1xxList = new ArrayList<String>();
						while (rsCI.next()) {
							bibIdWithSame1xxList.add(rsCI.getInt(1) + "");
						}
						db.releaseStatement(rsCI);

						for (int i = bibIdDupList.size() - 1; i >= 0; i--) {
							boolean found = false;
							for (int j = 0; j < bibIdWithSame1xxList.size(); j++) {
								if (Integer.parseInt(bibIdDupList.get(i)
										.toString()) == Integer
										.parseInt(bibIdWithSame1xxList.get(j)
												.toString())) {
									found = true;
									break;
								}
							}
							if (!found) {
								bibIdDupList.remove(i);
							}
						}
					}
				}
			}

			// Only the first remaining ID is named in the message. A single entry with code -1 is
			// returned however many matches remain.
			if (bibIdDupList.size() > 0) {
				initialResourceBundle();
				returnResult = new ValidateResultRecord[1];
				returnResult[0] = new ValidateResultRecord(
						-1,
						messages.getString("dupOverallBibRecord")
							+ "(eg. BIB : " + bibIdDupList.get(0) + ")");
			}

			return returnResult;

		} catch (SQLException e) {
			e.printStackTrace();
			Logger.getLogger(LMValidator.class).error(
					"SQLException on check duplicate biblographic record");
			return returnResult;
		} finally {
			db.releaseStatement(rsCI);
			db.releaseStatement(rsBib);
		}
	}

	/**
	 * Checks if a given tag number is defined in the RECMARCTAG metadata for
	 * the given record type.
	 *
	 * @param tag The tag to check.
	 * @param recType The record type.
	 *
	 * @return true if 'tag' is defined according to the RECMARCTAG parameters, false if
	 * 			the tag is not valid for the given record type.
	 */
	public static boolean isTagValid(String tag, char recType) {
		SearchRecMarcTag srmt = SearchRecMarcTag.getInstance();
		RecMarcTagRecord verifyTag = srmt.getRecMarcTagRecord(recType, tag);
		if (verifyTag == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Checks whether the given tag is an authority-linking field for the given
	 * record type (bibliographic or authority).
	 *
	 * @param tag the tag to check
	 * @param recType the record type
	 *
	 * @return true if the tag is authority-linking, false otherwise
	 */
	public static boolean isTagLinkAuthority(String tag, char recType) {

		int index = -1;
		if (recType == 'b') {
			// Only bibliographic ('b') and authority ('a') records have linking lists. Any other
			// type returns false.
			index = Arrays.binarySearch(checkBibAuthority, tag);
		} else if (recType == 'a') {
			index = Arrays.binarySearch(checkAuthAuthority, tag);
		}
		if (index > -1) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Checks whether the record has a 1XX tag.
	 * @param record The record to check.
	 * @return true if a 1XX tag is present
	 */
	public static boolean isAlreadyHas1xx(LMRecord record) {
		// A record without a MARC part has no 1XX.
		if (record.getMarcField() == null) {
			return false;
		}
		List list = record.getMarcField().getRecord()
				.getVariableFields();
		for (int i = 0; i < list.size(); i++) {
			// Any variable field whose tag starts with '1' counts, whether control or data.
			if (((VariableField) list.get(i)).getTag().charAt(0) == '1') {
				return true;
			}
		}
		return false;
	}

	public static boolean isTagRequired(String tag, char recType) {

		boolean result = false;
		if (recType == 'b') {
			if (Arrays.binarySearch(requiredBibTag, tag) > -1) {
				result = true;
			}
		} else if (recType == 'a') {
			if (Arrays.binarySearch(requiredAuthTag, tag) > -1) {
				result = true;
			}
		}

		return result;

	}

	public static String[] getTagRequiredList(char recType) {
		if (recType == 'b') {
			// A copy is returned so that callers cannot change the shared list. Other record types
			// get null, and validateMarcField reads the length of the result, so it must only run
			// for 'a', 'b' or 'h'.
			return requiredBibTag.clone();
		} else if (recType == 'a') {
			return requiredAuthTag.clone();
		} else if (recType == 'h') {
			return requiredHoldTag.clone();
		} else {
			return null;
		}

	}

	/**
	 * Checks whether the tag may be edited. Some tags must be kept exactly
	 * as they are stored.
	 * @param tag The data field to check
	 * @param recType The record type of the tag field
	 * @return if 'tag' cannot be edited, return false.
	 */
	public static boolean isTagCanBeEdited(String tag, char recType) {
		// recType does not affect the result: 001, 003 and 035 are protected in every record type.
		for (int i = 0; i < tagCannotEdit.length; i++) {
			if (tagCannotEdit[i].equals(tag)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A tag can be deleted unless it is required, is 008, or cannot be
	 * edited (see {@link LMValidator#isTagRequired(String, char)} and
	 * {@link LMValidator#isTagCanBeEdited(String, char)}).
	 * @param tag The tag to check
	 * @param recType The record type
	 * @return true if the tag can be deleted
	 */
	public static boolean isTagCanBeDeleted(String tag, char recType) {
		boolean result = true;
		if (isTagRequired(tag, recType)) {
			result = false;
		} else if (tag.equals("008")) {
			result = false;
		} else if (!isTagCanBeEdited(tag, recType)) {
			result = false;
		}

		return result;

	}

	/**
	 * Checks if a tag is repeatable or not, using the RECMARCTAG metadata.
	 *
	 * @param tag
	 *            the tag to check for repeatability
	 * @param recType
	 *            the record type that the tag belongs to
	 *
	 * @return true if the tag is repeatable, false otherwise
	 */
	public static boolean isTagRepeatable(String tag, char recType) {

		SearchRecMarcTag srmt = SearchRecMarcTag.getInstance();
		RecMarcTagRecord myRecMarcTag = srmt.getRecMarcTagRecord(recType, tag);

		// A tag missing from RECMARCTAG is treated as non-repeatable.
		if (myRecMarcTag == null) {
			return false;
		}

		if (myRecMarcTag.getRepeatable() == 'y') {
			return true;
		} else {
			return false;
		}

	}

	private static boolean isIndicatorValid(char indiValue, char position,
			String tag, char recType) {

		// Any position other than '1' or '2' is invalid.
		if (!(position == '1' || position == '2')) {
			return false;
		}

		SearchRecMarcInd srmi = SearchRecMarcInd.getInstance();
		RecMarcIndRecord[] recMarcInds = srmi.getRecMarcIndRecords(recType,
				tag, position);
		// A tag with no indicator rows in the metadata accepts no indicator. With auto fixing,
		// fixChar is set to the current indicator, so the value is kept.
		if (recMarcInds == null || recMarcInds.length == 0) {
			if (fixAuto) {
				fixChar = indiValue;
			}
			return false;
		}

		for (int i = 0; i < recMarcInds.length; i++) {
			// '#' in the metadata stands for a blank. A ' ' indicator matches a '#' row, while a
			// literal '#' indicator never matches.
			if ((indiValue == recMarcInds[i].getValue() && indiValue != '#')
					|| (indiValue == ' ' && recMarcInds[i].getValue() == '#')) {
				return true;
			}
		}

		// remember the default indicator to use when auto fixing
		if (fixAuto) {
			// The default comes from the tag definition. A default of '#' is turned into a blank,
			// because '#' itself would fail the next validation.
			if (position == '1') {
				fixChar = SearchRecMarcTag.getInstance()
						.getDefaultIndicator1(recType, tag);
			} else {
				fixChar = SearchRecMarcTag.getInstance()
						.getDefaultIndicator2(recType, tag);
			}
			if (fixChar == '#') {
				fixChar = ' ';
			}
		}
		return false;
	}

	/**
	 * Checks if an indicator 1 is used properly for a given MARC tag and
	 * record type.
	 *
	 * @param ind1
	 *            the indicator 1
	 * @param tag
	 *            the MARC tag under consideration
	 * @param recType
	 *            the record type that the tag belongs to
	 *
	 * @return true if "ind1" is the valid indicator 1 for this MARC tag,
	 *         false otherwise
	 */
	public static boolean isIndicator1Valid(char ind1, String tag,
			char recType) {

		return isIndicatorValid(ind1, '1', tag, recType);

	}

	/**
	 * Checks if an indicator 2 is used properly for a given MARC tag and
	 * record type.
	 *
	 * @param ind2
	 *            the indicator 2
	 * @param tag
	 *            the MARC tag under consideration
	 * @param recType
	 *            the record type that the tag belongs to
	 *
	 * @return true if "ind2" is the valid indicator 2 for this MARC tag,
	 *         false otherwise
	 */
	public static boolean isIndicator2Valid(char ind2, String tag,
			char recType) {
		return isIndicatorValid(ind2, '2', tag, recType);
	}

	/**
	 * Checks if a given MARC subfield code is valid for a MARC tag and a
	 * record type.
	 *
	 * @param subfield
	 *            The MARC subfield to check for validity.
	 * @param tag
	 *            The tag of the subfield
	 * @param recType
	 *            The record type which this tag will be located in.
	 *
	 * @return True if the subfield was found for the given tag and record
	 *         type, false otherwise.
	 */
	public static boolean isSubfieldValid(char subfield, String tag,
			char recType) {
		SearchRecMarcTag srmt = SearchRecMarcTag.getInstance();
		RecMarcTagRecord myRecMarcTag = srmt.getRecMarcTagRecord(recType, tag);
		if (myRecMarcTag == null) {
			if (fixAuto) {
				fixChar = subfield;
			}
			return false;
		}

		char[] subfieldArray = myRecMarcTag.getSubfields();

		for (int i = 0; i < subfieldArray.length; i++) {
			if (subfieldArray[i] == subfield) {
				return true;
			}
		}

		if (fixAuto) {
			// The first defined subfield code becomes the replacement, so an unknown code is
			// renamed rather than removed. With no defined code, the current one is kept.
			fixChar = subfieldArray.length > 0 ? subfieldArray[0] : subfield;
		}
		return false;
	}

	/**
	 * Checks if a given data is valid for the specific position in 008 field on
	 * each record type and mattype.
	 *
	 * @param recType
	 *            The record type.
	 * @param typeMat
	 *            The material type, needed since the bibliographic record
	 *            has different rules for the positions based on it.
	 * @param startPosition
	 *            The starting position of the given data in 008 field.
	 * @param data
	 *            The data which to be checked for the validity.
	 *
	 * @return True if the data in the specific position is valid.
	 */
	public static boolean is008PositionCorrect(char recType, char typeMat,
			int startPosition, String data) {

		// compare the MatType with RecCtlMarcCode to get valid code
		SearchRecMarcSubfield srmf = SearchRecMarcSubfield.getInstance();
		// codeList must hold at least one code, because codeList[0] decides which branch applies.
		RecCtlMarcCodeRecord[] codeList = srmf.getRecCtlMarcCodeList(recType,
				"008", typeMat, startPosition);

		// Each character of data is checked on its own. For example, a 3-character range "ab "
		// passes if 'a', 'b' and '#' are all codes.
		if (codeList[0].getCode().length() == 1) {
			// single character codes: every character must match a code
			for (int i = 0; i < data.length(); i++) {
				boolean found = false;
				for (int j = 0; j < codeList.length; j++) {
					if (codeList[j].getCode().charAt(0) == data.charAt(i)
							|| (data.charAt(i) == ' ' && codeList[j].getCode()
									.charAt(0) == '#')) {
						found = true;
						break;
					}
				}
				if (!found) {
					return false;
				}
			}
			return true;
		} else if ((recType == 'h' && startPosition == 24)
				|| (recType == 'b' && startPosition == 35)) {
			// use global language codes array to check
			boolean found = false;
			// Language codes (bibliographic 008/35, holdings 008/24) come from CountryAndLanguage,
			// not RecCtlMarcCode. The data is trimmed before the lookup.
			String[][] code = CountryAndLanguage.getLanguageList();
			for (int i = 0; i < code.length; i++) {
				if (code[i][0].equals(data.trim())) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			} else {
				return true;
			}
		} else if (recType == 'b' && startPosition == 15) {
			boolean found = false;
			// Country codes for bibliographic 008/15 are also trimmed, so a code shorter than its
			// range still matches.
			String[][] code = CountryAndLanguage.getCountryList();
			for (int i = 0; i < code.length; i++) {
				if (code[i][0].equals(data.trim())) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			} else {
				return true;
			}
		} else {
			// check using RecCtlMarcCode table
			boolean found = false;
			// Exact, untrimmed comparison: data must have the full width of the stored code.
			for (int j = 0; j < codeList.length; j++) {
				if (codeList[j].getCode().equals(data)) {
					found = true;
				}
			}
			if (!found) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Checks if a given value conforms to the data type defined on the
	 * regarding row of recfield table, and/or code table.
	 *
	 * Data types:
	 * c, e, j: data must exist in RECFIELDCODE
	 * d, t: data must be a valid date (yyyy-MM-dd)
	 * i, h: data must be an integer
	 * u: data must be a decimal number
	 *
	 * @param myRecField
	 *            the RecFieldRecord to check
	 * @param value
	 *            the value that need to check
	 *
	 * @return true if the the value is a correct string based on the data
	 *         type defined in RecField, false otherwise
	 */
	public static boolean isDataCorrectDataType(RecFieldRecord myRecField,
			String value) {

		if (myRecField == null) {
			return false;
		}
		// The empty string is allowed exactly when the field is nullable; 'n' marks a non-nullable
		// field. A null value throws.
		if (value.equals("")) {
			if (myRecField.getNullable() == 'n') {
				return false;
			} else {
				return true;
			}
		}

		// A single blank is kept untrimmed so that it can match a '#' code below. Any other value
		// is trimmed first.
		if (!value.equals(" ")) {
			value = value.trim();
		}

		char dataType = myRecField.getDataType();

		if ((dataType == 'c') || (dataType == 'e') || (dataType == 'j')) {
			// A literal '#' is never a valid coded value, because '#' only stands for a blank in
			// the code table.
			if (value.equals("#")) {
				return false;
			}

			SearchRecField srf = SearchRecField.getInstance();
			RecFieldCodeRecord[] recFieldCodeArray = srf
					.getRecFieldCodeList(myRecField.getFieldId());

			for (int i = 0; i < recFieldCodeArray.length; i++) {

				if (recFieldCodeArray[i].getCode().trim().equals(value)) {
					return true;
				}

				if (recFieldCodeArray[i].getCode().trim().equals("#")) {
					if (value.equals(" ")) {
						return true;
					}
				}
			}

			return false;
		} else if (dataType == 'd' || dataType == 't') {

			String dateFormat = "yyyy-MM-dd";

			try {
				SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
				// Non-lenient parsing rejects out-of-range parts, such as month 13 or day 32,
				// instead of rolling them over.
				sdf.setLenient(false);
				sdf.parse(value);
				return true;

			} catch (Exception ex) {
				return false;
			}

		} else if ((dataType == 'i') || (dataType == 'h')) {

			// An optional sign followed by digits. There is no range check, so a value beyond int
			// range still passes.
			Pattern p = Pattern.compile("(\\-|\\+)?[0-9]+");
			Matcher m = p.matcher(value);
			return m.matches();
		} else if (dataType == 'u') {
			// Accepts "-.5" and "3.14" but not "5." or "1e3".
			Pattern p = Pattern.compile("[-+]?[0-9]*\\.?[0-9]+");
			Matcher m = p.matcher(value);
			return m.matches();
		} else {
			// Data types not listed above are not checked.
			return true;
		}
	}

	public static boolean isDataCorrectDataType(char recType, String rfName,
			String value) {

		return isDataCorrectDataType(
				SearchRecField.getInstance().getRecFieldRecord(recType, rfName),
				value);
	}

	public static boolean isDataCorrectDataType(int fieldId, String value) {
		return isDataCorrectDataType(SearchRecField.getInstance()
				.getRecFieldRecord(fieldId), value);
	}

	/**
	 * See {@link #isBibConflictWithAuthorUnestablished(DataField, int)}.
	 *
	 * @param dataField The data field to check.
	 *
	 * @return True if a conflicting entry was found, false otherwise.
	 */
	public static boolean isBibConflictWithAuthorUnestablished(
			DataField dataField) {
		return isBibConflictWithAuthorUnestablished(dataField, -1);
	}

	/**
	 * See {@link #isBibConflictWithSubjectUnestablished(DataField, int)}.
	 *
	 * @param dataField The data field to check.
	 *
	 * @return True if a conflicting entry was found, false otherwise.
	 */
	public static boolean isBibConflictWithSubjectUnestablished(
			DataField dataField) {
		return isBibConflictWithSubjectUnestablished(dataField, -1);
	}

	/**
	 * Checks whether this subject field conflicts with a 4XX entry, or with
	 * a 1XX entry of record type 'c', in the subject index.
	 *
	 * @param dataField The data field to check
	 * @param skipRecordId The record ID to skip during the check
	 *
	 * @return true if a conflicting entry was found (or the check failed),
	 *         false otherwise
	 */
	public static boolean isBibConflictWithSubjectUnestablished(
			DataField dataField, int skipRecordId) {

		DbParam db = DbConfig.getInstance();

		// collect the subject access points once
		if (dataAccessPointListSubject == null) {
			// Built on the first call and never refreshed. Only access points with search type 's'
			// are kept.
			dataAccessPointListSubject = new ArrayList<AccesspointRecord>();
			ArrayList<AccesspointRecord> accessPoint = AccesspointOperator.getAccesspoint('b');
			for (int x = 0; x < accessPoint.size(); x++) {
				if (accessPoint.get(x).getSearchType() == 's') {
					dataAccessPointListSubject.add(accessPoint.get(x));
				}
			}
		}
		AccesspointRecord rowOfAccessPoint = null;
		AccesspointRecord matchRow = null;
		String subfieldList = "";
		// only the first subject access point is compared
		for (int i = 0; i < dataAccessPointListSubject.size(); i++) {
			rowOfAccessPoint = dataAccessPointListSubject.get(i);
			// If the field's tag differs from the tag of the first subject access point, there is
			// no conflict and no query is made.
			if (!dataField.getTag().equals(rowOfAccessPoint.getTag())) {
				return false;
			}
			matchRow = rowOfAccessPoint;
			break;
		}

		subfieldList = matchRow.getSubfieldList();

		String normalizedStr = FormatSearchValue
				.generalNormalize(MarcFieldOperator.subfieldListObjectConcatForCountTable(dataField, subfieldList));

		String skipIdSQL = "";
		if (skipRecordId != -1) {
			skipIdSQL = " AND B.\"ID\" <> " + skipRecordId;
		}

		ResultSet rsCI = null;
		try {
			// The tag's last two digits select the 4XX and 1XX counterparts; e.g. a 650 is looked
			// up under 450 and 150. A 1XX row counts only with REC_TYPE 'c'.
			rsCI = db.retrieveResultSet("SELECT B.\"ID\"" + " FROM "
					+ Config.getSchema() + ".COUNTSUBJECT A " + "LEFT JOIN "
					+ Config.getSchema()
					+ ".IDXSUBJECT B ON A.\"VALUEID\" = B.\"VALUEID\" "
					+ "WHERE (B.\"TAG\" = '4" + dataField.getTag().substring(1, 3)
					+ "' OR " + "(B.\"TAG\" = '1"
					+ dataField.getTag().substring(1, 3)
					+ "' AND B.\"REC_TYPE\" = 'c'))" + " AND A.\"VALUE\" = '"
					+ escapeSqlLiteral(normalizedStr) + "'" + skipIdSQL);

			if (rsCI.next()) {
				return true;
			}

		} catch (SQLException e) {
			Logger
					.getLogger(LMValidator.class)
					.error(
							"Error access to ACCESSPOINT table@LMValidator.checkBibConflictWithSubjectUnestablished()");
			// A database error is answered as a conflict.
			return true;
		} finally {
			db.releaseStatement(rsCI);
		}

		return false;
	}

	/**
	 * Checks whether this author field conflicts with a 4XX entry, or with
	 * a 1XX entry of record type 'c', in the author index.
	 *
	 * @param dataField The data field to check
	 * @param skipRecordId The record ID to skip during the check
	 *
	 * @return true if a conflicting entry was found (or the check failed),
	 *         false otherwise
	 */
	public static boolean isBibConflictWithAuthorUnestablished(
			DataField dataField, int skipRecordId) {

		DbParam db = DbConfig.getInstance();

		// collect the author access points once
		if (dataAccessPointListAuthor == null) {
			// Built on the first call and never refreshed. Only access points with search type 'a'
			// are kept.
			dataAccessPointListAuthor = new ArrayList<AccesspointRecord>();
			ArrayList<AccesspointRecord> accessPoint = AccesspointOperator
					.getAccesspoint('b');

			for (int x = 0; x < accessPoint.size(); x++) {
				if (accessPoint.get(x).getSearchType() == 'a') {
					dataAccessPointListAuthor.add(accessPoint.get(x));
				}
			}
		}
		AccesspointRecord rowOfAccessPoint = null;
		AccesspointRecord matchRow = null;
		String subfieldList = "";
		// only the first author access point is compared
		for (int i = 0; i < dataAccessPointListAuthor.size(); i++) {
			rowOfAccessPoint = dataAccessPointListAuthor.get(i);
			// If the field's tag differs from the tag of the first author access point, there is
			// no conflict and no query is made.
			if (!dataField.getTag().equals(rowOfAccessPoint.getTag())) {
				return false;
			}
			matchRow = rowOfAccessPoint;
			break;
		}

		subfieldList = matchRow.getSubfieldList();

		String normalizedStr = FormatSearchValue
				.generalNormalize(MarcFieldOperator.subfieldListObjectConcatForCountTable(dataField, subfieldList));

		String skipIdSQL = "";
		if (skipRecordId != -1) {
			skipIdSQL = " AND B.\"ID\" <> " + skipRecordId;
		}

		ResultSet rsCI = null;
		try {
			rsCI = db.retrieveResultSet("SELECT B.\"ID\"" + " FROM "
					+ Config.getSchema() + ".COUNTAUTHOR A " + "LEFT JOIN "
					+ Config.getSchema()
					+ ".IDXAUTHOR B ON A.\"VALUEID\" = B.\"VALUEID\" "
					+ "WHERE (B.\"TAG\" = '4" + dataField.getTag().substring(1, 3)
					+ "' OR " + "(B.\"TAG\" = '1"
					+ dataField.getTag().substring(1, 3)
					+ "' AND B.\"REC_TYPE\" = 'c'))" + " AND A.\"VALUE\" = '"
					+ escapeSqlLiteral(normalizedStr) + "'" + skipIdSQL);

			if (rsCI.next()) {
				return true;
			}

		} catch (SQLException e) {
			Logger
					.getLogger(LMValidator.class)
					.error(
							"Error access to ACCESSPOINT table");
			// A database error is answered as a conflict.
			return true;
		} finally {
			db.releaseStatement(rsCI);
		}

		return false;
	}

	/**
	 * Add the appender list to the main list.
	 * @param mainList the list to add to
	 * @param appender the results to add
	 * @return mainList
	 */
	private static ArrayList<ValidateResultRecord> appendValidateResult(
			ArrayList<ValidateResultRecord> mainList,
			ValidateResultRecord[] appender) {

		// appender must not be null. An empty array adds nothing.
		for (int i = 0; i < appender.length; i++) {
			mainList.add(appender[i]);
		}

		return mainList;
	}

	/**
	 * Validates the whole record in quick mode, optionally fixing invalid
	 * indicators, subfield codes and 008 positions.
	 *
	 * @param lmRecord		the record to be validated
	 * @param argFixAuto	true if auto fix (non-strict) is requested, false otherwise
	 * @param sDefaultMarc	default 008 values used for auto fixing
	 *
	 * @return an array of ValidateResultRecord describing the errors and/or
	 * 		   warning message(s) found as the result of the validation.
	 *
	 * @see #validateLMRecord(LMRecord, int, int)
	 */
	public static ValidateResultRecord[] validateLMRecord(LMRecord lmRecord,
			boolean argFixAuto, String[] sDefaultMarc) {
		// Both values stay in the static fields after this call returns. The other overloads reset
		// fixAuto but never default008.
		default008 = sDefaultMarc;
		fixAuto = argFixAuto;
		if (fixAuto) {
			Logger.getLogger(LMValidator.class).debug(">>0000>>> AUTO FIX LMRECORD IS ENABLED");
		}
		// Quick mode (0) with no template. fixAuto, set above, stays in force for the whole run,
		// and the record is changed in place wherever a fix applies.
		return validateLMRecord(lmRecord, 0, -1);
	}

	/**
	 * Validates the whole record in quick mode.
	 * @param lmRecord the record to be validated
	 * @return the validation results
	 */
	public static ValidateResultRecord[] validateLMRecord(LMRecord lmRecord) {
        // Clears any auto fix left on by an earlier validateLMRecord(LMRecord, boolean, String[])
        // call.
        fixAuto = false;
		return validateLMRecord(lmRecord, 0); //Default to quick validation.
	}

	/**
	 * Validates the whole record.<br>
	 *
	 * No auto fix will be performed (see
	 * {@link #validateLMRecord(LMRecord, boolean, String[])}).<br>
	 *
	 * @param lmRecord
	 *            The record to be validated. Note that, the 'lmRecord' must not be
	 *            null
	 * @param mode
	 *            0 for a quick validation, 1 for a full validation.
	 * @return
	 *         The result of the validation process, having its length of zero
	 *         if there is no rule violations.
	 *
	 * @see #validateLMRecord(LMRecord)
	 * @see #validateLMRecord(LMRecord, boolean, String[])
	 */
	public static ValidateResultRecord[] validateLMRecord(LMRecord lmRecord,
			int mode) {
		fixAuto = false;
		return validateLMRecord(lmRecord, mode, -1);
	}

	/**
	 * Verifies the data provided for the record against rule definition
	 * in the Library Manager system.
	 *
	 * @param lmRecord
	 *            The record to be validated.
	 * @param mode
	 *            The validation mode: -1 or 0 for quick, 1 for full; any other
	 *            value is treated as full. The full mode skips the record's
	 *            own ID in the duplication checks.
	 * @param templateId
	 *            the template ID to use for validation. Fields flagged as
	 *            mandatory in the template are reported with -3 when they
	 *            have no value.
	 *
	 * @return
	 *         The result of the validation process. Each element of the array is an
	 *         object ({@link com.lm.common.validator.bean.ValidateResultRecord}) that
	 *         describe the rule violation occurred (if any).
	 */
	public static ValidateResultRecord[] validateLMRecord(LMRecord lmRecord,
			int mode, int templateId) {

		// normalize the mode: 0 is quick, 1 is full
		if (mode == -1) {
			// -1 and 0 both mean quick. Every value other than 0 or 1 means full.
			mode = 0;
		} else if (mode == 0 || mode == 1) {
			// valid mode
		} else {
			mode = 1;
		}

		// get all template detail rows belong to 'templateId'
		TemplateDetailRecord[] tmplDs = TemplateManager.getTmplDetailRecords(templateId);

		// Result codes used by the checks: -1 duplicate or repeated, -2 required value missing, -3
		// template-mandatory value missing, -4 invalid value, -5/-6 invalid indicator 1/2, -7
		// invalid subfield, -8 undefined tag, -9 mismatch or authority warning, -10 length.
		ArrayList<ValidateResultRecord> resultList = new
				ArrayList<ValidateResultRecord>();
		ValidateResultRecord[] tempResult;

		tempResult = validateFixedField(lmRecord.getFixedField(), lmRecord
				.getRecordType(), tmplDs);
		appendValidateResult(resultList, tempResult);

		// Only full mode passes the record ID, which the barcode duplication checks then skip.
		if (mode == 1) {
			tempResult = validateVarNonMARCField(lmRecord.getVarNonMARCField(),
					lmRecord.getRecordType(), lmRecord.getRecordId(), tmplDs);
		} else {
			tempResult = validateVarNonMARCField(lmRecord.getVarNonMARCField(),
					lmRecord.getRecordType(), tmplDs);
		}
		appendValidateResult(resultList, tempResult);

		// validate the MARC part of authority, bibliographic and holding records
		if (lmRecord.getRecordType() == 'a'
				|| lmRecord.getRecordType() == 'b'
				|| lmRecord.getRecordType() == 'h') {

			if (mode == 1) {
				if (lmRecord.getRecordType() == 'b') {
					String typeMat = lmRecord.getFixedField().getValue(
							"TYPE_MAT");
					// A missing or empty TYPE_MAT falls back to 'a'. Other record types always
					// pass 'a' as the material type.
					if (typeMat != null && !typeMat.equals("")) {
						tempResult = validateMarcField(lmRecord.getMarcField(),
								lmRecord.getRecordType(),
								typeMat.charAt(0), lmRecord.getRecordId(), tmplDs);
					} else {
						tempResult = validateMarcField(lmRecord.getMarcField(),
								lmRecord.getRecordType(), 'a',
								lmRecord.getRecordId(), tmplDs);
					}
				} else {
					tempResult = validateMarcField(lmRecord.getMarcField(),
							lmRecord.getRecordType(), 'a', lmRecord
							.getRecordId(), tmplDs);
				}
				appendValidateResult(resultList, tempResult);
			} else {
				if (lmRecord.getRecordType() == 'b') {
					String typeMat = lmRecord.getFixedField().getValue(
							"TYPE_MAT");
					if (typeMat != null && !typeMat.equals("")) {
						tempResult = validateMarcField(lmRecord.getMarcField(),
								lmRecord.getRecordType(),
								typeMat.charAt(0), tmplDs);
					} else {
						tempResult = validateMarcField(lmRecord.getMarcField(),
								lmRecord.getRecordType(), 'a', tmplDs);
					}
				} else {
					tempResult = validateMarcField(lmRecord.getMarcField(),
							lmRecord.getRecordType(), 'a', tmplDs);
				}
				appendValidateResult(resultList, tempResult);
			}
		}

		if (lmRecord.getRecordType() == 'b') {
			// Runs after validateMarcField, so it sees subfield codes that were auto-fixed there.
			// mode is already 0 or 1 here; 1 skips the record's own ID.
			tempResult = checkDuplicationOfBibRecord(lmRecord, mode);
			appendValidateResult(resultList, tempResult);
		}

		// Runs for every record type, but only MARC types can produce results.
		tempResult = validateSynchronization(lmRecord);
		appendValidateResult(resultList, tempResult);


		ValidateResultRecord[] results =
				new ValidateResultRecord[resultList.size()];
		for (int i = 0; i < resultList.size(); i++) {
			results[i] = resultList.get(i);
		}
		return results;
	}

	/**
	 * Checks that the fixed and variable fields agree with the leader and
	 * the MARC tags of the record.
	 * @param lmRecord the record to check
	 * @return the mismatches found
	 */
	public static ValidateResultRecord[] validateSynchronization(LMRecord lmRecord) {
		// for messages localization
		initialResourceBundle();

		ArrayList<ValidateResultRecord> resultList = new ArrayList<ValidateResultRecord>();

		// Get values from all areas.
		FixedField fixedField = lmRecord.getFixedField();
		MarcField marcField = lmRecord.getMarcField();
		VarNonMARCField varField = lmRecord.getVarNonMARCField();

		SearchRecField.getInstance();

		if (RecordOperator.isMarcRecord(lmRecord.getRecordType())) {
			Leader leader = null;
			leader = marcField.getLeader();

			if (lmRecord.getRecordType() == 'b') {

				String tempField;
				tempField = fixedField.getValue("REC_STATUS");
				// A missing or blank fixed value is compared as '#', so it matches only a leader
				// byte holding '#'. A blank leader byte is then reported as a mismatch.
				if (tempField == null || tempField.trim().length() == 0)
					tempField = "#";
				if (tempField.charAt(0) != leader.getRecordStatus()) {
					resultList.add(new ValidateResultRecord(
							-9,
							messages
									.getString("leader05MustMatchRecStatus")));
				}

				tempField = fixedField.getValue("MAT_TYPE");
				if (tempField == null || tempField.trim().length() == 0)
					tempField = "#";
				if (tempField.charAt(0) != leader.getTypeOfRecord()) {
					resultList.add(new ValidateResultRecord(
							-9,
							messages.getString("leader06MustMatchMatType")));
				}

				tempField = fixedField.getValue("BIB_LVL");
				if (tempField == null || tempField.trim().length() == 0)
					tempField = "#";
				// getImplDefined1 holds leader/07 and /08 in order: BIB_LVL is checked against [0]
				// and TYPE_CTRL against [1].
				if (tempField.charAt(0) != leader.getImplDefined1()[0]) {
					resultList.add(new ValidateResultRecord(
							-9,
							messages.getString("leader07MustMatchBibLvl")));
				}

				tempField = fixedField.getValue("TYPE_CTRL");
				if (tempField == null || tempField.trim().length() == 0)
					tempField = "#";
				if (tempField.charAt(0) != leader.getImplDefined1()[1]) {
					resultList.add(new ValidateResultRecord(
							-9,
							messages.getString("leader08MustMatchTypeCtrl")));
				}

				tempField = fixedField.getValue("CHAR_CODING");
				if (tempField == null || tempField.trim().length() == 0)
					tempField = "#";
				if (tempField.charAt(0) != leader.getCharCodingScheme()) {
					resultList.add(new ValidateResultRecord(
							-9,
							messages.getString("leader09MustMatchCharCoding")));
				}

				tempField = fixedField.getValue("ENCODE_LVL");
				if (tempField == null || tempField.trim().length() == 0) {
					tempField = "#";
				}
				// getImplDefined2 holds leader/17 to /19: ENCODE_LVL is checked against [0],
				// CAT_FORM against [1] and LINK_REQ against [2].
				if (tempField.charAt(0) != leader.getImplDefined2()[0]) {
					resultList.add(new ValidateResultRecord(
							-9,
							messages.getString("leader17MustMatchEncodeLvl")));
				}

				tempField = fixedField.getValue("CAT_FORM");
				if (tempField == null || tempField.trim().length() == 0) {
					tempField = "#";
				}
				if (tempField.charAt(0) != leader.getImplDefined2()[1]) {
					resultList.add(new ValidateResultRecord(
							-9,
							messages.getString("leader18MustMatchCatForm")));
				}

				tempField = fixedField.getValue("LINK_REQ");
				if (tempField == null || tempField.trim().length() == 0) {
					tempField = "#";
				}
				if (tempField.charAt(0) != leader.getImplDefined2()[2]) {
					resultList.add(new ValidateResultRecord(
							-9,
							messages.getString("leader19MustMatchLinkReq")));
				}

				String matTypeStr = fixedField.getValue("MAT_TYPE");
				String bibLvlStr = fixedField.getValue("BIB_LVL");
				String typeMatStr = fixedField.getValue("TYPE_MAT");

				// TYPE_MAT must equal the type derived from MAT_TYPE and BIB_LVL (leader/06 and
				// /07). The check is skipped when any of the three is null or empty.
				if ((matTypeStr != null) && (bibLvlStr != null)
						&& (typeMatStr != null) && (!matTypeStr.equals(""))
						&& (!bibLvlStr.equals("")) && (!typeMatStr.equals(""))) {
					if (typeMatStr.charAt(0) != RecordOperator
							.getBibTypeMatFromLeader6_7(matTypeStr.charAt(0),
							bibLvlStr.charAt(0))) {
						resultList.add(new ValidateResultRecord(
								-9,
								messages.getString("typeMatIsNotCorrectDetermine")));
					}
				}

				String natContStr = fixedField.getValue("NAT_CONT");
				// NAT_CONT is compared only when TYPE_MAT is present; a null NAT_CONT skips the
				// check.
				if (typeMatStr != null && !typeMatStr.equals("")
						&& natContStr != null) {
					char typeMat = typeMatStr.charAt(0);
					// For types 'b' and 's', NAT_CONT must equal 008/24, and an empty NAT_CONT is
					// compared as a blank. An 008 of 24 characters or fewer is not checked.
					if (typeMat == 'b'
							|| typeMat == 's') {
						ControlField cf008 = null;
						cf008 = (ControlField) marcField.getRecord()
								.getVariableField("008");
						if (cf008 != null) {
							String t008Str = cf008.getData();
							if (t008Str != null && t008Str.length() > 24) {
								char t008pos24 = t008Str.charAt(24);
								if (natContStr.length() == 0) {
									natContStr = " ";
								}
								if (t008pos24 != natContStr.charAt(0)) {
									resultList
											.add(new ValidateResultRecord(
													-9,
													messages
															.getString("natContMustMatch008pos24")));
								}
							}
						}
					} else {
						// For every other material type, NAT_CONT must be blank.
						if (!natContStr.trim().equals("")) {
							resultList.add(new ValidateResultRecord(
									-9,
									messages.getString("natContMustEmpty")));
						}
					}
				}

				String edition = varField.getValue("EDITION");
				if (edition != null) {
					DataField df250 = (DataField) marcField.getRecord()
							.getVariableField("250");
					// Only the first 250 is compared, and only when it has $a. The comparison is
					// exact, so any trailing punctuation must match too.
					if (df250 != null && df250.getSubfield('a') != null) {
						String editionFromTag = df250.getSubfield('a').getData();
						if (!edition.equals(editionFromTag)) {
							resultList
									.add(new ValidateResultRecord(
											-9,
											messages
													.getString("editionMustMatch250a")));
						}
					}
				}

				String year = fixedField.getValue("YEAR");
				if (year != null) {
					List df260List = marcField.getRecord().getVariableFields(
							"260");
					// YEAR must equal the $c of at least one 260. If there is no 260, or no 260
					// with $c, nothing is reported.
					if (df260List.size() > 0) {
						boolean yearIsMatched = false;
						boolean found260c = false;
						for (int i = 0; i < df260List.size(); i++) {
							DataField df260 = (DataField) df260List.get(i);
							if (df260.getSubfield('c') != null) {
								found260c = true;
								String yearFromTag = df260.getSubfield('c').getData();
								if (year.equals(yearFromTag)) {
									yearIsMatched = true;
									break;
								}
							}
						}
						if (!yearIsMatched && found260c) {
							resultList
									.add(new ValidateResultRecord(
											-9,
											messages
													.getString("yearMustMatch260c")));
						}
					}
				}

				String branchId =
						fixedField.getValue("BRANCHID");
				String branchList =
						varField.getValue("BRANCH_LIST");

				if (branchId!=null && !branchId.equals("")) {
					if (branchList!=null) {
						// BRANCHID "zzz" requires at least two entries in BRANCH_LIST, separated
						// by a comma and a blank; e.g. "A, B" has 2. Too few entries is reported
						// as -2. With any other BRANCHID the list must be empty, and a non-empty
						// list is reported as -9.
						if (branchId.equals("zzz")) {
							if (branchList.split(", ").length < 2)
								resultList.add(
										new ValidateResultRecord(
											-2,
											messages.getString("branchListMustAtLeast2Branches")));
						}
						else  if (!branchList.equals("")) {
							resultList.add(
									new ValidateResultRecord(
										-9,
										messages.getString("branchListMustEmpty")));
						}
					}
				}
			} else if (lmRecord.getRecordType() == 'a') {
				String tempField;

				// Authority records check only leader/05, /06, /09 and /17.
				tempField = fixedField.getValue("REC_STATUS");
				if (tempField == null || tempField.trim().length() == 0)
					tempField = "#";
				if (tempField.charAt(0) != leader.getRecordStatus()) {
					resultList.add(new ValidateResultRecord(
							-9,
							messages
									.getString("leader05MustMatchRecStatus")));
				}

				tempField = fixedField.getValue("MAT_TYPE");
				if (tempField == null || tempField.trim().length() == 0)
					tempField = "#";
				if (tempField.charAt(0) != leader.getTypeOfRecord()) {
					resultList.add(new ValidateResultRecord(
							-9,
							messages.getString("leader06MustMatchMatType")));
				}

				tempField = fixedField.getValue("CHAR_CODING");
				if (tempField == null || tempField.trim().length() == 0)
					tempField = "#";
				if (tempField.charAt(0) != leader.getCharCodingScheme()) {
					resultList.add(new ValidateResultRecord(
							-9,
							messages.getString("leader09MustMatchCharCoding")));
				}

				tempField = fixedField.getValue("ENCODE_LVL");
				if (tempField == null || tempField.trim().length() == 0)
					tempField = "#";
				if (tempField.charAt(0) != leader.getImplDefined2()[0]) {
					resultList.add(new ValidateResultRecord(
							-9,
							messages.getString("leader17MustMatchEncodeLvl")));
				}

			} else if (lmRecord.getRecordType() == 'h') {
				String tempField;

				tempField = fixedField.getValue("REC_STATUS");
				if (tempField == null || tempField.trim().length() == 0)
					tempField = "#";
				if (tempField.charAt(0) != leader.getRecordStatus()) {
					resultList.add(new ValidateResultRecord(
							-9,
							messages
									.getString("leader05MustMatchRecStatus")));
				}

				tempField = fixedField.getValue("MAT_TYPE");
				if (tempField == null || tempField.trim().length() == 0)
					tempField = "#";
				if (tempField.charAt(0) != leader.getTypeOfRecord()) {
					resultList.add(new ValidateResultRecord(
							-9,
							messages.getString("leader06MustMatchMatType")));
				}

				tempField = fixedField.getValue("CHAR_CODING");
				if (tempField == null || tempField.trim().length() == 0)
					tempField = "#";
				if (tempField.charAt(0) != leader.getCharCodingScheme()) {
					resultList.add(new ValidateResultRecord(
							-9,
							messages.getString("leader09MustMatchCharCoding")));
				}

				tempField = fixedField.getValue("ENCODE_LVL");
				if (tempField == null || tempField.trim().length() == 0)
					tempField = "#";
				if (tempField.charAt(0) != leader.getImplDefined2()[0]) {
					resultList.add(new ValidateResultRecord(
							-9,
							messages.getString("leader17MustMatchEncodeLvl")));
				}

				// In holdings, leader/18 is compared with ITEM_INFO.
				tempField = fixedField.getValue("ITEM_INFO");
				if (tempField == null || tempField.trim().length() == 0)
					tempField = "#";
				if (tempField.charAt(0) != leader.getImplDefined2()[1]) {
					resultList.add(new ValidateResultRecord(
							-9,
							messages.getString("leader18MustMatchItemInfo")));
				}
			}
		}
		// Convert the result of validation to be an array of ValidateResultRecord.
		ValidateResultRecord[] results = new
				ValidateResultRecord[resultList.size()];
		for (int i = 0; i < resultList.size(); i++) {
			results[i] = resultList
					.get(i);
		}
		return results;
	}

	/**
	 * Validates marc field regarding the RECMARCTAG, RECMARCFIELDCODE.
	 *
	 * @param marcData
	 *            The record to validate.
	 * @param recType
	 *            The record type which marcData own.
	 * @param typeMat
	 * 			  The material type used to check the 008 positions.
	 *
	 * @return
	 *            All errors of invalid tag, field found in the given record.
	 */
	public static ValidateResultRecord[] validateMarcField(
			MarcField marcData, char recType, char typeMat) {
		return validateMarcField(marcData, recType, typeMat, -1,
				new TemplateDetailRecord[0]);
	}

	public static ValidateResultRecord[] validateMarcField(
			MarcField marcData, char recType, char typeMat, int skipRecordId) {
		return validateMarcField(marcData, recType, typeMat, skipRecordId,
				new TemplateDetailRecord[0]);
	}

	public static ValidateResultRecord[] validateMarcField(
			MarcField marcData, char recType, char typeMat, TemplateDetailRecord[] tmplDs) {
		return validateMarcField(marcData, recType, typeMat, -1, tmplDs);
	}

	/**
	 * Validates marc field regarding the RECMARCTAG, RECMARCFIELDCODE.
	 *
	 * @param marcData
	 *            The record to validate.
	 * @param recType
	 *            The record type which marcData own.
	 * @param typeMat
	 * 			  The material type used to check the 008 positions, because
	 * 			  008 contains different values depending on it.
	 * @param skipRecordId A record ID to skip during the authority 1XX/4XX/5XX
	 *                     duplication checks, or -1.
	 * @param tmplDs	   A set of TemplateDetailRecord. If provided, mandatory checking
	 * 					   will be performed to the field which is stated as
	 * 					   mandatory.
	 *
	 * @return
	 *            All errors of invalid tag, field found in the given record.
	 */
	public static ValidateResultRecord[] validateMarcField(
			MarcField marcData, char recType, char typeMat, int skipRecordId, TemplateDetailRecord[] tmplDs) {
		// for messages localization
		initialResourceBundle();

		ArrayList<ValidateResultRecord> resultList = new
				ArrayList<ValidateResultRecord>();

		Record marc4j = marcData.getRecord();
		List allFields = marc4j.getVariableFields();
		VariableField field;

		// Tags not defined in RECMARCTAG for recType are reported with -8 and still go through the
		// checks below.
		for (int i = 0; i < allFields.size(); i++) {
			field = (VariableField) allFields.get(i);

			// Validate each given tag by calling isTagValid
			if (!isTagValid(field.getTag(), recType)) {
				resultList.add(new ValidateResultRecord(
						-8,
						field.getTag()));
			}
		}

		List controlFields = marc4j.getControlFields();
		List dataFields = marc4j.getDataFields();

		// 1. validate required tag is found or not
		String[] requireList = getTagRequiredList(recType);
		for (int j = 0; j < requireList.length; j++) {
			boolean found = false;
			for (int i = 0; i < allFields.size(); i++) {
				if (requireList[j].equals(((VariableField) allFields.get(i))
						.getTag())) {
					found = true;
					break;
				}
			}
			if (!found) {
				resultList.add(new ValidateResultRecord(
						-2,
						"TAG " + requireList[j]));
			}
		}

		// 2. validate tag non repated field
		VariableField otherField;
		String previousTag;
		for (int i = 0; i < allFields.size(); i++) {
			field = (VariableField) allFields.get(i);
			previousTag = "";
			for (int j = 0; j < i; j++) {
				if (((VariableField) allFields.get(j)).getTag().equals(field.getTag())) {
					previousTag = field.getTag();
				}
			}
			for (int j = i + 1; j < allFields.size(); j++) {
				otherField = (VariableField) allFields.get(j);
				if (otherField.getTag().equals(field.getTag())) {
					if (!otherField.getTag().equals(previousTag)) {
						if (!isTagRepeatable(field.getTag(), recType)) {
							resultList.add(new ValidateResultRecord(
									-1,
									"TAG " + field.getTag()));
						}
					}
					previousTag = otherField.getTag();
				}
			}
			previousTag = field.getTag();
		}

		// 2.1 validate that only one 1XX exists
		boolean has1xx = false;
		DataField dataField;
		// Reported once, even if three or more 1XX fields exist.
		for (int i = 0; i < dataFields.size(); i++) {
			dataField = (DataField) dataFields.get(i);
			if (dataField.getTag().charAt(0) == '1') {
				if (has1xx) {
					resultList.add(new ValidateResultRecord(
							-1,
							messages.getString("OnlyOne1xxIsAllowed")));
					break;
				} else {
					has1xx = true;
				}
			}
		}
		// An authority record must have a 1XX.
		if (recType == 'a') {
			if (!has1xx) {
				resultList.add(new ValidateResultRecord(
						-2,
						messages.getString("AnyOfTag1xx")));
			}
		}

		// 2.2 duplicate check for 1XX-4XX, 1XX-5XX, 5XX-1XX in authority
		if (recType == 'a') {
			String currentDataFor1xx = "";
			String subfieldListForNormalize = "";
			String rememberXX = "";
			// For each 1XX, 4XX and 5XX of an authority record, in field order, three checks run:
			// the same tag in other records, the 4XX counterpart in other records, and 4XX/5XX
			// against this record's own 1XX.
			for (int i = 0; i < dataFields.size(); i++) {
				DataField df = (DataField) dataFields.get(i);
				if (df.getTag().charAt(0) != '1' && df.getTag().charAt(0) != '4'
						&& df.getTag().charAt(0) != '5') {
					continue;
				}
				DbParam db = DbConfig.getInstance();
				ResultSet rsCI = null;
				ResultSet rs008 = null;
				try {
					// Access points come from the bibliographic ('b') definitions and are looked
					// up by the 1XX form of the tag, so 450 and 550 both use the definition for
					// 150.
					ArrayList<AccesspointRecord> accessPoint = AccesspointOperator
							.getAccesspoint('b');
					ArrayList<AccesspointRecord> authorityAccesspoint = new ArrayList<AccesspointRecord>();
		
					// compare this field with other records having the same tag
					for (int x = 0; x < accessPoint.size(); x++) {
						if (accessPoint.get(x).getTag().equals("1"
								+ df.getTag().substring(1, 3))) {
							authorityAccesspoint.add(accessPoint.get(x));
							break;
						}
					}
					// At most one access point is queued, because the loop above breaks after the
					// first match. This loop therefore runs once or not at all.
					while (authorityAccesspoint.size() > 0) {
						AccesspointRecord acp1xx =
								authorityAccesspoint.get(0);
						authorityAccesspoint.remove(0);
						char sType = acp1xx.getSearchType();
						String optimizeText = "AUTHOR";
						// Search type 's' selects the SUBJECT tables; any other type uses the
						// AUTHOR tables.
						if (sType == 's') {
							optimizeText = "SUBJECT";
						}
		
						String normalizeStr = FormatSearchValue
								.generalNormalize(MarcFieldOperator.subfieldListObjectConcatForCountTable(df, acp1xx
										.getSubfieldList()));
		
						String skipIdSQL = "";
						if (skipRecordId != -1) {
							skipIdSQL = " AND B.\"ID\" <> " + skipRecordId;
						}
		
						rsCI = db.retrieveResultSet("SELECT B.\"ID\"" + " FROM "
								+ Config.getSchema() + ".COUNT" + optimizeText
								+ " A " + "LEFT JOIN " + Config.getSchema()
								+ ".IDX" + optimizeText
								+ " B ON A.\"VALUEID\" = B.\"VALUEID\" "
								+ "WHERE B.\"TAG\" = '" + df.getTag()
								+ "' AND A.\"VALUE\" = '" + escapeSqlLiteral(normalizeStr)
								+ "'" + skipIdSQL);
		
						if (rsCI.next()) {
							// The same 1XX in another record is a hard duplicate (-1). A matching
							// 4XX or 5XX only leads to a look at that record's 008.
							if (df.getTag().charAt(0) == '1') {
								resultList.add(new ValidateResultRecord(
										-1,
										"TAG "
												+ df.getTag()
												+ " "
												+ messages
														.getString("ToOtherRecordWithTheSameTag")));
							} else {
								// The matched index ID is used as an AUTHID here.
								rs008 = db
										.retrieveResultSet("SELECT \"DATA\" FROM "
												+ Config.getSchema()
												+ ".AUTHTAG "
												+ "WHERE TAG = '008' AND AUTHID = "
												+ rsCI.getString("ID"));
								if (rs008.next()) {
									String data008 = rs008.getString("DATA");
									if (data008 == null
											|| data008.equals("")) {
										// no 008 data to check
									} else {
										// 008/09: 'a' or 'f' means established
										char es = data008.charAt(9);
										// A 4XX matching an established heading, or a 5XX matching
										// an unestablished one, is a warning (-9). The other two
										// combinations are accepted.
										if (es == 'a' || es == 'f') {
											if (df.getTag().charAt(0) == '4') {
												resultList
														.add(new ValidateResultRecord(
																-9,
																"TAG "
																		+ df.getTag()
																		+ " "
																		+ messages
																				.getString("ToOtherRecordWithEstablished")
																		+ " (" + df.getTag()
																		+ " TO 1XX)"));
											}
										} else {
											if (df.getTag().charAt(0) == '5') {
												resultList
														.add(new ValidateResultRecord(
																-9,
																"TAG "
																		+ df.getTag()
																		+ " "
																		+ messages
																				.getString("ToOtherRecordWithUnestablished")
																		+ " (" + df.getTag()
																		+ " TO 1XX)"));
											}
										}
									}
								}
								db.releaseStatement(rs008);
							}
						}
						db.releaseStatement(rsCI);
					}
		
					// check duplicate 1XX - 4XX and 5XX - 4XX
					if (df.getTag().charAt(0) == '1' || df.getTag().charAt(0) == '5') {
						// Second check, for 1XX and 5XX only: whether another record carries the
						// same heading in the corresponding 4XX; e.g. 150 and 550 are looked up
						// under 450.
						authorityAccesspoint.clear();
		
						for (int x = 0; x < accessPoint.size(); x++) {
							if (accessPoint.get(x).getTag().equals(
									"4" + df.getTag().substring(1, 3))) {
								authorityAccesspoint.add(accessPoint.get(x));
								break;
							}
						}
						while (authorityAccesspoint.size() > 0) {
							AccesspointRecord acp4xx =
									authorityAccesspoint.get(0);
							authorityAccesspoint.remove(0);
							char sType = acp4xx.getSearchType();
							String optimizeText = "AUTHOR";
							if (sType == 's') {
								optimizeText = "SUBJECT";
							}
				
							String normalizeStr = FormatSearchValue
									.generalNormalize(MarcFieldOperator.subfieldListObjectConcatForCountTable(df, acp4xx
											.getSubfieldList()));
				
							String skipIdSQL = "";
							if (skipRecordId != -1) {
								skipIdSQL = " AND B.\"ID\" <> " + skipRecordId;
							}
				
							rsCI = db.retrieveResultSet("SELECT B.\"ID\"" + " FROM "
									+ Config.getSchema() + ".COUNT" + optimizeText
									+ " A " + "LEFT JOIN " + Config.getSchema()
									+ ".IDX" + optimizeText
									+ " B ON A.\"VALUEID\" = B.\"VALUEID\" "
									+ "WHERE B.\"TAG\" = '4"
									+ df.getTag().substring(1, 3)
									+ "' AND A.\"VALUE\" = '" + escapeSqlLiteral(normalizeStr)
									+ "'" + skipIdSQL);
				
							if (rsCI.next()) {
								if (df.getTag().charAt(0) == '1') {
									// Without an 008, this record counts as established ('a').
									// When several 008s exist, the last one decides.
									char pos9of008 = 'a';
									for (int j = 0; j < controlFields.size(); j++) {
										ControlField cf = (ControlField) controlFields
												.get(j);
										if (cf.getTag().equals("008")) {
											pos9of008 = cf.getData().charAt(9);
										}
									}
									// An established 1XX ('a' or 'f') that matches another
									// record's 4XX is warned; an unestablished one is not. A 5XX
									// is warned regardless.
									if (pos9of008 == 'a' || pos9of008 == 'f') {
										resultList
												.add(new ValidateResultRecord(
														-9,
														"TAG "
																+ df.getTag()
																+ " "
																+ messages
																		.getString("ToOtherRecordWithUnestablished")
																+ " (" + df.getTag()
																+ " TO 4XX)"));
				
									}
								} else { // For 5XX - get this message
									resultList
											.add(new ValidateResultRecord(
													-9,
													"TAG "
															+ df.getTag()
															+ " "
															+ messages
																	.getString("ToOtherRecordWithUnestablished")
															+ " (" + df.getTag()
															+ " TO 4XX)"));
								}
							}
							db.releaseStatement(rsCI);
						}
					}
		
					// check 4XX/5XX of this record against its own 1XX
					if (df.getTag().charAt(0) == '1') {
						subfieldListForNormalize = "";
		
						for (int x = 0; x < accessPoint.size(); x++) {
							if (accessPoint.get(x).getTag()
									.equals("1" + df.getTag().substring(1, 3))) {
								subfieldListForNormalize = accessPoint.get(x)
										.getSubfieldList();
								break;
							}
						}
		
						// If no access point defines this 1XX, currentDataFor1xx keeps the key
						// from an earlier 1XX.
						if (subfieldListForNormalize.length() > 0) {
							currentDataFor1xx = FormatSearchValue
									.generalNormalize(MarcFieldOperator.subfieldListObjectConcatForCountTable(df,
											subfieldListForNormalize));
						}
						// Remembers the last two digits, so only later 4XX/5XX fields with the
						// same digits are compared with this 1XX, e.g. 400 or 500 after a 100. A
						// 4XX/5XX placed before its 1XX is not compared.
						rememberXX = df.getTag().substring(1, 3);
						continue;
					} else if ((df.getTag().charAt(0) == '4'
							|| df.getTag().charAt(0) == '5')
							&& df.getTag().substring(1, 3).equals(rememberXX)) {
						// Normalized with the subfield list of the 1XX, so both keys are built the
						// same way.
						String temp = FormatSearchValue
								.generalNormalize(MarcFieldOperator.subfieldListObjectConcatForCountTable(df,
										subfieldListForNormalize));
						if (temp.equals(currentDataFor1xx)) {
							resultList
									.add(new ValidateResultRecord(
											-1,
											messages
													.getString("1xxDuplicateTo4xxOr5xxInTheSame")));
						}
					}
				} catch (SQLException e) {
					// A database error is logged, and the loop moves on to the next field without
					// adding a result for this one.
					Logger.getLogger(LMValidator.class).error(
							"Error for validate 1xx,4xx,5xx of auth rocord", e);
				} finally {
					db.releaseStatement(rsCI);
					db.releaseStatement(rs008);
				}
			}
		}
		
		// 3.1. validate indicator 1 by calling isIndicator1Valid
		for (int i = 0; i < dataFields.size(); i++) {
			dataField = (DataField) dataFields.get(i);
			// When isIndicator1Valid fails, it leaves the replacement in fixChar. That value must
			// be used before any other validity call.
			if (!isIndicator1Valid(dataField.getIndicator1(), dataField
					.getTag(), recType)) {
				if (fixAuto) {
					Logger.getLogger(LMValidator.class).warn(
							"fix ind1 of " + dataField.getTag() + "'"
									+ dataField.getIndicator1()
									+ "' change to '" + fixChar + "'");
					// The record is changed in place, and the fix is not reported as a result.
					dataField.setIndicator1(fixChar);
				} else {
					resultList
							.add(new ValidateResultRecord(
									-5,
									dataField.getTag() + " ind1 : "
											+ dataField.getIndicator1()));
				}
			}
		}

		// 3.2. validate indicator 2 by calling isIndicator2Valid
		for (int i = 0; i < dataFields.size(); i++) {
			dataField = (DataField) dataFields.get(i);
			if (!isIndicator2Valid(dataField.getIndicator2(), dataField
					.getTag(), recType)) {
				if (fixAuto) {
					Logger.getLogger(LMValidator.class).warn(
							"fix ind2 of " + dataField.getTag() + "'"
									+ dataField.getIndicator2()
									+ "' change to '" + fixChar + "'");
					dataField.setIndicator2(fixChar);
				} else {
					resultList
							.add(new ValidateResultRecord(
									-6,
									dataField.getTag() + " ind2 : "
											+ dataField.getIndicator2()));
				}
			}
		}

		// 4. validate subfields by calling isSubfieldValid
		for (int i = 0; i < dataFields.size(); i++) {
			dataField = (DataField) dataFields.get(i);
			List subList = dataField.getSubfields();
			for (int j = 0; j < subList.size(); j++) {
				// A failed check renames the subfield to the first defined code (see
				// isSubfieldValid) and keeps the subfield and its data.
				if (!isSubfieldValid(((Subfield) subList.get(j)).getCode(),
						dataField.getTag(), recType)) {
					if (fixAuto) {
						Logger.getLogger(LMValidator.class).warn(
								"fix subfield of " + dataField.getTag()
										+ " '"
										+ ((Subfield) subList.get(j)).getCode()
										+ "' change to '" + fixChar + "'");
						((Subfield) subList.get(j)).setCode(fixChar);
					} else {
						resultList
								.add(new ValidateResultRecord(
										-7,
										dataField.getTag()
												+ " Subfield : "
												+ ((Subfield) subList.get(j))
														.getCode()));
					}
				}
			}
		}


		// 5. validate 008 : length of 008
		ControlField ctrl008 = null;
		for (int i = 0; i < controlFields.size(); i++) {
			ControlField ctrl = (ControlField) controlFields.get(i);
			if (ctrl.getTag().equals("008")) {
				ctrl008 = ctrl;
				break;
			}
		}
		if (ctrl008 != null) {
			// validate 008 length

			boolean lengthIncorrectIn008 = false;
			// Bibliographic and authority 008 must be exactly 40 characters, and holdings 008
			// exactly 32. Any other record type skips the length and position checks.
			if (recType == 'b' || recType == 'a') {
				if (ctrl008.getData().length() != 40) {
					lengthIncorrectIn008 = true;
					resultList.add(new ValidateResultRecord(
							-10,
							"TAG 008"));
				}
				// 6. validate required 008 position
				// for bibliographic
				if (recType == 'b') {
					for (int i = 0; i < requiredBib008Position.length; i++) {
						// A required position must not hold a blank.
						if (requiredBib008Position[i] < ctrl008.getData().length() && ctrl008.getData()
								.charAt(requiredBib008Position[i]) == ' ') {
							resultList.add(new ValidateResultRecord(
									-2,
									"TAG 008 Position : "
											+ requiredBib008Position[i]));
						}
					}
				} else if (recType == 'a') { // for authority
					for (int i = 0; i < requiredAuth008Position.length; i++) {
						if (requiredAuth008Position[i] < ctrl008.getData().length() && ctrl008.getData().charAt(
								requiredAuth008Position[i]) == ' ') {
							resultList.add(new ValidateResultRecord(
									-2,
									"TAG 008 Position : "
											+ requiredAuth008Position[i]));
						}
					}
				}
			} else if (recType == 'h') {
				// validate 008 length
				if (ctrl008.getData().length() != 32) {
					lengthIncorrectIn008 = true;
					resultList.add(new ValidateResultRecord(
							-10,
							"TAG 008"));
				}
			}

			// compare the 008 positions with RecCtlMarcCode to get valid code
			if (!lengthIncorrectIn008) { // just process if the length is correct
				SearchRecMarcSubfield srsf = SearchRecMarcSubfield
						.getInstance();
				RecMarcSubfieldRecord[] rsfRecords = srsf
						.getRecMarcSubfieldRecordsIncludeAllTypes(recType,
								"008", typeMat);

				for (int i = 0; i < rsfRecords.length; i++) {
					RecCtlMarcCodeRecord[] codeList = srsf
							.getRecCtlMarcCodeList(rsfRecords[i]
									.getRecMarcId());

					// 7. positions without codes are not checked
					if (codeList.length == 0) {
						continue;
					}

					int pos = rsfRecords[i].getPosition();
					int length = rsfRecords[i].getLength();
					String dataOfThatPos = ctrl008.getData().substring(pos,
							pos + length);

					if (codeList[0].getCode().length() == 1) {
						// single character codes: every character must match a code
						for (int z = 0; z < dataOfThatPos.length(); z++) {
							boolean found = false;
							for (int j = 0; j < codeList.length; j++) {
								if ((codeList[j].getCode().charAt(0) == dataOfThatPos
										.charAt(z))
										|| (codeList[j].getCode()
												.charAt(0) == '#' && dataOfThatPos
												.charAt(z) == ' ')) {
									// A literal '#' in the 008 is never accepted; only a blank can
									// match a '#' code.
									if (dataOfThatPos.charAt(z) != '#') {
										found = true;
										break;
									}
								}
							}
							if (!found) {
								// Single-character fixes replace one position at a time from the
								// default 008 for the material type. dataOfThatPos keeps the
								// original text for the rest of the range.
								if (fixAuto) {
									Logger.getLogger(LMValidator.class)
											.warn(
													"Fix 008 at position: "
															+ z
															+ ", from "
															+ dataOfThatPos
																	.charAt(z)
															+ " to "
															+ default008[returnTypeMat(
																	typeMat,
																	recType)]
																	.charAt(pos
																			+ z));
									ctrl008
											.setData(StringOperator
													.setChar(ctrl008.getData(),
															pos + z,
															default008[returnTypeMat(
																	typeMat,
																	recType)]
																	.charAt(pos
																			+ z)));
								} else {
									resultList
											.add(new ValidateResultRecord(
													-4,
													"TAG 008 Position : "
															+ (pos + z)
															+ ", Data : "
															+ dataOfThatPos
																	.charAt(z)));
								}
							}
						}
					} else {
						boolean found = false;
						String dataToBeChecked = dataOfThatPos;
						// Bibliographic 008/15 is trimmed before the lookup, so a code shorter
						// than its range matches despite the padding blanks.
						if (recType == 'b' && pos == 15) {
							dataToBeChecked = dataToBeChecked.trim();
						}

						for (int j = 0; j < codeList.length; j++) {
							if (codeList[j].getCode()
									.equals(dataToBeChecked)) {
								found = true;
								break;
							}
						}
						if (!found) {
							if (fixAuto) {
								Logger.getLogger(LMValidator.class)
										.warn(
												"Fix 008 at position: "
														+ pos
														+ "-"
														+ (pos + length - 1)
														+ " from "
														+ dataOfThatPos
														+ " to "
														+ default008[returnTypeMat(
																typeMat,
																recType)]
																.substring(
																		pos,
																		pos
																				+ length));
								// The whole range pos..pos+length-1 is replaced; e.g. pos 35 with
								// length 3 rewrites 008/35-37.
								ctrl008
										.setData(StringOperator
												.setChar(
														ctrl008.getData(),
														pos,
														pos + length - 1,
														default008[returnTypeMat(
																typeMat,
																recType)]
																.substring(
																		pos,
																		pos
																				+ length)));
							} else {
								resultList.add(new ValidateResultRecord(
										-4,
										"TAG 008 Position : "
												+ pos
												+ "-"
												+ (pos + length - 1)
												+ ", Data : "
												+ dataOfThatPos));

							}
						}
					}
				}
			}
		}

		// 8. validate mandatory field
		SearchRecMarcSubfield srms = SearchRecMarcSubfield.getInstance(); 
		for (int i = 0; i < tmplDs.length; i++) {
			
			// if Template Detail Record is mandatory and it cannot find
			if (tmplDs[i].getFieldType() == 'c'
					|| tmplDs[i].getFieldType() == 'd'
					|| tmplDs[i].getFieldType() == 'p') {
				
				// Only template rows tied to a MARC definition (getRecMarcId not -1) and flagged
				// 'y' are checked. 'c' is a whole control field, 'd' a subfield of a data field,
				// and 'p' a position inside a control field.
				if (tmplDs[i].getRecMarcId() != -1 && tmplDs[i].getMandatory() == 'y') {
					RecMarcSubfieldRecord rmsRecord = srms.getRecMarcSubfieldRecord(tmplDs[i].getRecMarcId());
					if (tmplDs[i].getFieldType() == 'c') {
						if (rmsRecord != null) {
							boolean foundTag = false;
							// A field belongs to the template row only when its tag matches and
							// characters 1-2 of its ID string, read as an integer, equal the row's
							// group. An ID shorter than 3 characters, or with non-digits there,
							// throws.
							for (int j = 0; j < controlFields.size(); j++) {
								ControlField cf = (ControlField) controlFields.get(j);
								// check this MARC TAG equals to template detail
								// and check group
								if (cf.getTag().equals(rmsRecord.getTag())
									&& tmplDs[i].getGroup() == Integer.parseInt(
										cf.getId().toString().substring(1, 3))) {
									String thatData = ((ControlField) controlFields.get(j)).getData();
									foundTag = true;
									if (thatData == null || thatData.equals("")) {
										resultList.add(new ValidateResultRecord(
												-3,
												"TAG " + cf.getTag()));
									}
								}
							}
							// A missing field is reported once. A field that is present but empty
							// is reported once per occurrence.
							if (!foundTag) {
								resultList.add(new ValidateResultRecord(
										-3,
										"TAG " + rmsRecord.getTag()));
							}
						}
					} else if (tmplDs[i].getFieldType() == 'd') {
						if (rmsRecord != null) {
							boolean foundTag = false;
							for (int j = 0; j < dataFields.size(); j++) {
								DataField df = (DataField) dataFields.get(j);
								// check this MARC TAG equals to template detail
								// and check group
								if (df.getTag().equals(rmsRecord.getTag())
										&& tmplDs[i].getGroup() == Integer.parseInt(
												df.getId().toString().substring(1, 3))) {
									Subfield sf = df.getSubfield(rmsRecord.getSubfield());
									foundTag = true;
									if (sf == null || sf.getData().equals("")) {
										resultList.add(new ValidateResultRecord(
												-3,
												"TAG " + df.getTag() + ", Subfield "
												+ rmsRecord.getSubfield()));
									}
								}
							}
							if (!foundTag) {
								resultList.add(new ValidateResultRecord(
										-3,
										"TAG " + rmsRecord.getTag() + ", Subfield "
										+ rmsRecord.getSubfield()));
							}
						}
					} else { // position in a control field
						if (rmsRecord != null) {
							for (int j = 0; j < controlFields.size(); j++) {
								ControlField cf = (ControlField) controlFields.get(j);
								// check this MARC TAG equals to template detail
								// and check group
								if (cf.getTag().equals(rmsRecord.getTag())
										&& tmplDs[i].getGroup() == Integer.parseInt(
												cf.getId().toString().substring(1, 3))) {
									String thatData = ((ControlField) controlFields.get(j)).getData();
									// A position counts as missing when the data is no longer than
									// the definition's position, or holds a blank at the position. A
									// 'p' row whose field is absent is not reported.
									if (thatData.length() <= rmsRecord.getPosition() ||
											thatData.charAt(rmsRecord.getPosition()) == ' ') {
										resultList.add(new ValidateResultRecord(
												-3,
												"TAG " + rmsRecord.getTag() + ", POS "
												+ rmsRecord.getPosition()));
									}
								}
							}
						}
					}
				}
			}
		}

		// 9. check the encoded (UTF-8) length of every field

		int sizeToCheck = 0x0E00;
		// 0x0E00 is 3584. Authority and holdings are set to the same value, so every record type
		// has the same limit.
		if (recType == 'a') {
			sizeToCheck = 0x0E00;
		} else if (recType == 'h') {
			sizeToCheck = 0x0E00;
		}

		// check control fields
		for (int i = 0; i < controlFields.size(); i++) {
			ControlField cf = (ControlField) controlFields.get(i);
			// The length is the encoded length from UTF8tool, not the character count.
			if (UTF8tool.getEncodedLength(cf.getData()) > sizeToCheck) {
				resultList.add(new ValidateResultRecord(
						-10,
						"TAG " + cf.getTag()));
			}
		}

		// check data fields
		for (int i = 0; i < dataFields.size(); i++) {
			DataField df = (DataField) dataFields.get(i);
			List sfList = df.getSubfields();
			Subfield sf;
			// A data field is measured by its subfield data only; indicators and subfield codes do
			// not count.
			StringBuffer buffer = new StringBuffer();
			for (int j = 0; j < sfList.size(); j++) {
				sf = (Subfield) sfList.get(j);
				buffer.append(sf.getData());
			}
			if (UTF8tool.getEncodedLength(buffer.toString()) > sizeToCheck) {
				resultList.add(new ValidateResultRecord(
						-10,
						"TAG " + df.getTag()));
			}
		}

		// convert the ArrayList into an array form, then return to the
		// caller
		ValidateResultRecord[] results =
				new ValidateResultRecord[resultList.size()];

		for (int i = 0; i < resultList.size(); i++) {
			results[i] = resultList.get(i);
		}
		return results;

	}

	/**
	 * Validate according to metadata used on FixedField record
	 * @param fixedFieldData
	 * @param recType
	 * @return
	 */
	public static ValidateResultRecord[] validateFixedField(
			FixedField fixedFieldData, char recType) {

		return validateFixedField(fixedFieldData, recType, -1,
				new TemplateDetailRecord[0]);
	}

	/**
	 * Validate according to metadata used on FixedField record
	 * @param fixedFieldData
	 * @param recType
	 * @param skipRecordId
	 * @return
	 */
	public static ValidateResultRecord[] validateFixedField(
			FixedField fixedFieldData, char recType, int skipRecordId) {

		return validateFixedField(fixedFieldData, recType, skipRecordId,
				new TemplateDetailRecord[0]);
	}

	public static ValidateResultRecord[] validateFixedField(
			FixedField fixedFieldData, char recType, TemplateDetailRecord[] tmplDs) {

		return validateFixedField(fixedFieldData, recType, -1, tmplDs);
	}

	/**
	 * Validate according to metadata used on FixedField record and template
	 * details
	 * @param fixedFieldData
	 * @param recType
	 * @param skipRecordId
	 * @param tmplDs template details marking mandatory fields
	 * @return
	 */
	public static ValidateResultRecord[] validateFixedField(
			FixedField fixedFieldData, char recType, int skipRecordId,
			TemplateDetailRecord[] tmplDs) {

		ArrayList<ValidateResultRecord> resultList = new
				ArrayList<ValidateResultRecord>();
		RecFieldRecord[] rfRecords = fixedFieldData
				.getAllRequiredFixedFieldFromMetadata();

		for (int i = 0; i < rfRecords.length; i++) {
			String value = fixedFieldData.getValue(rfRecords[i].getRFName());
			// "N/A" counts as no value, like null or "". Fixed values are not trimmed here, so a
			// value of blanks goes on to the data-type check.
			if (value == null || value.equals("")
					|| value.equals("N/A")) {
				// 'n' marks a non-nullable field, so a missing value gives -2. A nullable field is
				// reported (-3) only when a template row of type 'f' marks the same field
				// mandatory, once per such row.
				if (rfRecords[i].getNullable() != 'n') {
					// report only if the template marks the field mandatory
					SearchRecField srf = SearchRecField.getInstance();

					for (int j = 0; j < tmplDs.length; j++) {
						if (tmplDs[j].getFieldId() != -1
								&& tmplDs[j].getMandatory() == 'y'
								&& tmplDs[j].getFieldType() == 'f') {
							RecFieldRecord tempRF = srf.getRecFieldRecord(tmplDs[j]
									.getFieldId());
							if (tempRF != null) {
								if (tempRF.getRFName().equals(rfRecords[i].getRFName())) {
									resultList.add(new ValidateResultRecord(
											-3,
											rfRecords[i].getRFName()));
								}
							}
						}
					}
				} else {
					resultList.add(new ValidateResultRecord(
							-2,
							rfRecords[i].getRFName()));
				}
			} else {
				// Present values are checked against their data type and reported as -4 if they
				// fail.
				if (!isDataCorrectDataType(rfRecords[i], value)) {
					resultList.add(new ValidateResultRecord(
							-4,
							rfRecords[i].getRFName()));
				}
			}
		}

		// To array
		ValidateResultRecord[] results =
				new ValidateResultRecord[resultList.size()];
		for (int i = 0; i < resultList.size(); i++) {
			results[i] = resultList
					.get(i);
		}
		return results;
	}

	/**
	 * Validate according to metadata used on VarNonMARCField record
	 * @param variable
	 * @param recType
	 * @return
	 */
	public static ValidateResultRecord[] validateVarNonMARCField(
			VarNonMARCField variable, char recType) {
		return validateVarNonMARCField(variable, recType, -1,
				new TemplateDetailRecord[0]);
	}

	/**
	 * Validate according to metadata used on VarNonMARCField record
	 * @param variable
	 * @param recType
	 * @param skipRecordId the record ID skipped in the barcode duplication checks
	 * @return
	 */
	public static ValidateResultRecord[] validateVarNonMARCField(
			VarNonMARCField variable, char recType, int skipRecordId) {

		return validateVarNonMARCField(variable, recType, skipRecordId,
				new TemplateDetailRecord[0]);
	}

	/**
	 * Validate according to metadata used on VarNonMARCField record and
	 * template details
	 * @param variable
	 * @param recType
	 * @param tmplDs
	 * @return
	 */
	public static ValidateResultRecord[] validateVarNonMARCField(
			VarNonMARCField variable, char recType, TemplateDetailRecord[] tmplDs) {

		return validateVarNonMARCField(variable, recType, -1, tmplDs);
	}

	/**
	 * Validate according to metadata used on VarNonMARCField record and
	 * template details
	 * @param variable
	 * @param recType
	 * @param skipRecordId the record ID skipped in the barcode duplication checks
	 * @param tmplDs template details marking mandatory fields
	 * @return
	 */
	public static ValidateResultRecord[] validateVarNonMARCField(
			VarNonMARCField variable, char recType, int skipRecordId,
			TemplateDetailRecord[] tmplDs) {

		ArrayList<ValidateResultRecord> resultList = new
				ArrayList<ValidateResultRecord>();
		RecFieldRecord[] rfRecords = variable
				.getAllRequiredVariableFieldFromMetadata();


		for (int i = 0; i < rfRecords.length; i++) {
			String value = variable.getValue(rfRecords[i].getRFName());
			// Unlike fixed fields, a value of only blanks counts as empty here.
			if (value == null || value.trim().equals("")
					|| value.equals("N/A")) {
				if (rfRecords[i].getNullable() != 'n') {
					// report only if the template marks the field mandatory
					SearchRecField srf = SearchRecField.getInstance();

					for (int j = 0; j < tmplDs.length; j++) {
						if (tmplDs[j].getFieldId() != -1
								&& tmplDs[j].getMandatory() == 'y'
								&& tmplDs[j].getFieldType() == 'v') {
							RecFieldRecord tempRF = srf.getRecFieldRecord(tmplDs[j]
									.getFieldId());
							if (tempRF != null) {
								if (tempRF.getRFName().equals(rfRecords[i].getRFName())) {
									resultList.add(new ValidateResultRecord(
											-3,
											rfRecords[i].getRFName()));
								}
							}
						}
					}
				} else {
					resultList.add(new ValidateResultRecord(
							-2,
							rfRecords[i].getRFName()));
				}
			} else {

				if (!isDataCorrectDataType(rfRecords[i], value)) {
					resultList.add(new ValidateResultRecord(
							-4,
							rfRecords[i].getRFName()));
				} else {
					// if this datatype is correct then
					// check with other disciplines
					if (recType == 'b') {
						if (rfRecords[i].getRFName().equals(
								"BRANCH_LIST")) {
							// Entries are split on a comma followed by a blank, so "A,B" is one
							// entry and is checked as a single branch ID.
							String[] branchIdList = value.split(", ");
							RecFieldRecord branchRFRec = SearchRecField
									.getInstance().getRecFieldRecord('b',
											"BRANCHID");

							for (int j = 0; j < branchIdList.length; j++) {
								if (!isDataCorrectDataType(branchRFRec,
										branchIdList[j])) {
									resultList.add(new ValidateResultRecord(
											-4,
											"branchId in BRANCH_LIST : "
													+ branchIdList[j]));
								}
							}
						}
					} else if (recType == 'i') {
						if (rfRecords[i].getRFName().equals("BARCODE")) {
							// check duplicate item barcode
							if (!isBarcodeNotDup(value, skipRecordId)) {
								resultList
										.add(new ValidateResultRecord(
												-1,
												"BARCODE"));
							}
						}
					} else if (recType == 'p') {
						if (rfRecords[i].getRFName().equals(
								"EMAIL")) {
							// check pattern of e-mail address
							if (!isEmailCorrect(value)) {
								resultList
										.add(new ValidateResultRecord(
												-4,
												"EMAIL"));
							}
						} else if (rfRecords[i].getRFName().equals("BARCODE")) {
							// check duplicate patron barcode
							if (!isPatronBarcodeNotDup(value, skipRecordId)) {
								resultList
										.add(new ValidateResultRecord(
												-1,
												"BARCODE"));
							}
						}
					}
					// The size check runs only for values that passed the type check. It compares
					// the encoded length with the field's data size.
					if (UTF8tool.getEncodedLength(value) >
							rfRecords[i].getDataSize()) {
						resultList.add(new ValidateResultRecord(
								-10,
								rfRecords[i].getRFName()));
					}
				}
			}
		}


		// To array
		ValidateResultRecord[] results =
				new ValidateResultRecord[resultList.size()];

		for (int i = 0; i < resultList.size(); i++) {
			results[i] = resultList
					.get(i);
		}
		return results;
	}


	private static void initialResourceBundle() {
		// Loaded once on first use, with the locale from Config at that time. Later changes to the
		// configured language or country are not picked up.
		if (messages == null) {
			messages = ResourceBundle.getBundle(
					"com.lm.common.validator.message.MessagesBundleValidator",
					new Locale(Config.getLanguage(), Config
							.getCountry()));
		}
	}

	public static void main(String[] args) {

		System.out.println(isBibISBNCorrect("007099451X (pbk)"));
		System.out.println(isBibISBNCorrect("0-672-21452-0 (pbk)"));
		System.out.println(LMValidator.getCheckDigitISBN("007099451X"));
		System.out.println(LMValidator.getCheckDigitISBN("0672214520"));

		System.out.println(isBibISSNCorrect("97719883676"));
		System.out.println(isBibISSNCorrect("19883676"));
		System.out.println(LMValidator.getCheckDigitISSN("97719883676"));
		System.out.println(LMValidator.getCheckDigitISSN("19883676"));

	}
}
