package com.lm.common.lmoperator.text;

import com.lm.common.config.Config;
import com.lm.common.lmoperator.text.lexto.LongLexTo;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.swt.events.VerifyEvent;

/**
 *	The operator is to process data at character base which is not focus on any particular data stream. It also provides support methods to manipulate string data object for some specific purpose.
 */
public class StringOperator {
	private static final String zero = "0000000000000000000000000000000";
	private static final String space = "                               ";

	//create a java.util.Random object once for several usages ....
	static Random rnd = new Random();

	private static final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);


	public static final String oneDigitNumber = "\\d";		// java regex recoginise one digit number

	/**
	 * Accepts "12" and "12." but not ".5".
	 */
	public static final String floatNumber = "\\d+\\.?\\d*"; 	// This can recognise integer also
	public static final String integerNumber = "\\d+"; 	// java regex recoginise an integer of one or more digits

	/**
	 * Checks only the digit layout yyyy-MM-dd HH:mm:ss, not whether the values are in range.
	 */
	public static final String REGEX_DATETIME = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";


	private static NumberFormat formatterDecimal2;
	private static NumberFormat formatterDecimal4;
	private static NumberFormat formatterDecimal0;

	// LexTo String Formatter object
	public static LongLexTo lexToTokenizer;

	/**
	 * Translate the number to Integer string and each number has certain length which fill by zero in front.
	 */
	public static String getIntegerString(int number, int length){
		String num = String.valueOf(number);
		if (num.length() < length){
			num = StringOperator.fillNumberZero(num, length);
		}
		return num;
	}

	/**
	 * Fill zero in front of the input string to ensure there is defined length.
	 * For example, "9" will be converted to "00009" by given length 5.
	 */
	public static String fillNumberZero(String input, int length){
		// fill number is '0'
		return fillFront('0', input, length);
	}

	
	/**
	 * Fill input String with given padding key and add at front. This is a general method to add padding key at front.
	 * The length of the finalString is sum of input String plus fill key.
	 */
	public static String fillFront(char key, String input, int length){
		return (fillerChar(key, input.length(), length) + input);
	}

	public static String fillBehind(char key, String input, int length){
		return (input + fillerChar(key, input.length(), length));
	}
	
	private static String fillerChar(char key, int initLength, int finalLength){
		String string = "";
		// Input already at or over length comes back unchanged and is never truncated.
		// fillNumberZero("9", 5) adds "0000" to give "00009".
		int diff = finalLength - initLength;
		if (diff > 0){
			// The 31-character zero and space constants cover short pads with one substring.
			// Longer pads, or other keys, are built one character at a time.
			if ( ( (key == ' ') || (key == '0') ) && (diff <= 31) ){
				if (key == '0'){
					return zero.substring(0, diff);
				}
				else {
					return space.substring(0, diff);
				}
			}
			else{
				while ((initLength + string.length() ) < finalLength){
					string += key;
				}
			}
		}
		return string;
	}
		
	
	/** This method is used to return the String representation of String input
	 */
	public static String  printArray(String[] array) {
		String string = null;
		if (array != null) {
			string = "{ " + (array.length > 0 ? array[0] : "");
			for (int i = 1; i < array.length; i++)
				string += ", " + array[i];
			string += " }";
		}
		return string;
	}

	/**
	 * Set new string at position
	 */
	public static String  setChar(String text, int start, int end, String newChar) {
		String temp = text;
		int j = 0;
		// Replaces positions start through end inclusive with newChar's characters in order, so
		// newChar needs at least end - start + 1 of them.
		for (int i = start; i <= end; i++) {
			temp = setChar(temp, i, newChar.charAt(j++));
		}
		return temp;
	}

	public static String  setChar(String text, int position, char newChar) {
		if (position == 0)
			return (newChar + text.substring(1, text.length()));
		else if (position == (text.length() - 1))
			return (text.substring(0, text.length() - 1) + newChar);
		else
			return (text.substring(0, position) + newChar + text.substring(position + 1, text.length()));
	}
	
	/**
	 * 	 Check if there is duplication in the text
	 *	 return true - there is duplication
	 *	 	   false - no duplication
	 */
	public static boolean hasDupChar(String text) {
		// each character is looked up in the text with that character removed

		String temp = null;
		// The last character needs no check of its own, because any pair including it is found
		// from the earlier index. Empty or one-character text gives false.
		for (int i = 0; i < (text.length() - 1); i++) {
			temp = text.substring(0, i) + text.substring(i + 1, text.length());
			if (temp.indexOf(String.valueOf(text.charAt(i))) > -1) {
				return true;
			}
		}
		return false;
	}

	public static int convertToInt(String text, int defaultValue) {
		int result = defaultValue;
		// Any parse failure, whether null or "12a", yields defaultValue.
		try {
			result = Integer.parseInt(text);
		}
		catch (Exception e) {
			result = defaultValue;
		}
		return result;
	}
	/**
	 * Count number of apearance of character in a String
	 */
	public static int countChar(String text, char test) {
		int count = 0;
		for (int i=0; i < text.length(); i++) {
			if ( text.charAt(i) == test ) {
				count++;
			}
		}
		return count; 
	}

	/**
	 * Check the old value and new value before put it into database field.
	 * This method is used for checking on those number field which only allow integer and decimal value.
	 */
	public static boolean verifyEventCheckNumber(VerifyEvent e, String lastText, boolean decimal){
		boolean valid = false;

		// Getting new value which to be put in the text field
		String checker = getTextVerify(lastText, e);
		// An empty result is accepted so the field can be cleared.
		if (checker.length() > 0) {
			String matcher = "";

			if (decimal) {
				matcher = StringOperator.floatNumber;
			}
			else {
				matcher = StringOperator.integerNumber;
			}

			if (checker.matches(matcher)) {
				valid = true;
			}
			else {
				valid = false;
			}
		}
		else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Build the text as it will be after the verify event is applied
	 */
	public static String getTextVerify(String before, VerifyEvent e){
		// Splices the event text over the replaced range: before "123", start 1, end 2 and text
		// "9" give "193".
		String checker = before.substring(0, e.start) + e.text + before.substring(e.end, before.length());
		return checker;
	}

	public static String insertSubFieldSeparator(String data, String position){
		String header = "";
		int start = 0;
		int stop  = 0;
		String REGEX_END = ",\\d+\\]";
		String REGEX_BEGIN = "\\[.\\d+,";
		
		boolean found = false;
		String temp = "";
		Pattern patternEnd = Pattern.compile(REGEX_END);
		Matcher matcherEnd = patternEnd.matcher(position);
		
		Pattern patternBegin = Pattern.compile(REGEX_BEGIN);
		Matcher matcherBegin = patternBegin.matcher(position);
		while (matcherEnd.find() && matcherBegin.find()){
			// position
			stop = Integer.parseInt(position.substring(matcherEnd.start()+1, matcherEnd.end()-1));
			header = position.substring(matcherBegin.start()+1, matcherBegin.start()+2);
			temp += (header + ":" + data.substring(start, stop) + "|");
			start = stop;
			found = true;
		}
		if (found){
			// Drops the separator after the last field. With no match the result is "".
			temp = temp.substring(0, temp.length()-1);
		}
		if (!found){
			Logger.getLogger(StringOperator.class).debug("No match found. (Called by insertSubFieldSeparator(String,String))");
		}
		return temp;
	}

	public static String fillZero(int value, int length) {
		String result = Integer.toString(value);
		int n = length - result.length();
		for (int i = 0; i<n; i++) {
			result = "0" + result;
		}
		return result;
	}

	public static String getBibID(int bibid) {
		// For example, 123 gives ".b0000123x".
		return (".b" + fillZero(bibid, 7) + "x");
	}

	public static String getNumber(String s) {
		String res = "";
		char c = ' ';
	 for (int i=0; i<s.length(); i++) {
		 c = s.charAt(i);
		 // Only ASCII digits are kept, so "a1-2b3" gives "123".
		 if (c>='0' && c<='9')
			res += c;
	}
	return res;
}


	public static String toNormalDoubleString(double number) {
		// Grouping is switched off here, whatever toDecimalString set last.
		formatterDecimal2.setGroupingUsed(false);
		return formatterDecimal2.format(number);
	}



	/**
	 * This must run before any formatterDecimal field is used, since they stay null until then.
	 * They follow Config's locale, unlike getNumberDisplay.
	 */
	public static void initial() {
		//number format
		formatterDecimal0 = NumberFormat.getNumberInstance(Config.getLocale());
		formatterDecimal0.setGroupingUsed(true);
		formatterDecimal0.setMaximumFractionDigits(0);
		formatterDecimal0.setMinimumIntegerDigits(1);

		formatterDecimal2 = NumberFormat.getNumberInstance(Config.getLocale());
		formatterDecimal2.setGroupingUsed(false);
		formatterDecimal2.setMaximumFractionDigits(2);
		formatterDecimal2.setMinimumFractionDigits(2);
		formatterDecimal2.setMinimumIntegerDigits(1);

		formatterDecimal4 = NumberFormat.getNumberInstance(Config.getLocale());
		formatterDecimal4.setGroupingUsed(false);
		formatterDecimal4.setMaximumFractionDigits(4);
		formatterDecimal4.setMinimumFractionDigits(4);
		formatterDecimal4.setMinimumIntegerDigits(1);

		// Initialise date format
		DateOperator.initial();
	}

	/** This method is used to convert the number to "%,d" format string such as 10,000,000
	 * Use toNumberString(int number, true) for "10,000,000" and toNumberString(int number, false) for "10000000"
	 */
	public static String toNumberString(int number, boolean commaSeparate) {
		// The grouping flag stays on the shared formatter for later calls, and toDecimalString and
		// toNumberRateString work the same way.
		formatterDecimal0.setGroupingUsed(commaSeparate);
		return formatterDecimal0.format(number);
	}

	/** This method is used to convert the number to "%,.2f" format string such as 10,000,000.00
	 * Use toDecimalString(double number, true) for "10,000,000.00" and toDecimalString(double number, false) for "10000000.00"
	 */
	public static String toDecimalString(double number, boolean commaSeparate) {
		formatterDecimal2.setGroupingUsed(commaSeparate);
		return formatterDecimal2.format(number);
	}

	/** This method is used to convert the number to "%,.4f" format string such as 0.0000
	 * Use toNumberRateString(double number, true) for "10,000,000.0000" and toNumberRateString(double number, false) for "10000000.0000"
	 */
	public static String toNumberRateString(double number, boolean commaSeparate) {
		formatterDecimal4.setGroupingUsed(commaSeparate);
		return formatterDecimal4.format(number);
	}

	/**
	 * Precondition: source != null  ( please make sure that the string should have n - characters )
	 * THis is strictly only to convert "'" to "''" for escape
	 */
	public static String sqlEscapeApostrophe(String source) {
		// replaceAll takes a regex, but an apostrophe has no special meaning there: "O'Neil"
		// becomes "O''Neil".
		return source.replaceAll("'", "''");
	}


	/**
	* this is used to generate randomly the test string by default input lenght as integer
	*/
	public static String generateRandomString(int lenght){
		String sampleSpace = "0123456789abcdefghijklmnopqrstuvwxyz";
		return generateRandomString(sampleSpace, lenght);
	}

	/**
	* this is used to generate randomly the test string as input preference
	*/
	public static String generateRandomString(String sampleSpace, int lenght){
		StringBuilder sb = new StringBuilder(lenght);

		for( int i = 0; i < lenght; i++ )
			sb.append( sampleSpace.charAt( rnd.nextInt(sampleSpace.length()) ) );
		return sb.toString();
	}




	/** This method is used to convert the number to formated display
	 * Use getNumberDisplay(10000000) for "10,000,000"
	 */
	public static String getNumberDisplay(int number){
		// Locale.US always groups with commas, so 10000000 gives "10,000,000".
		return(numberFormat.format(number));
	}

	/** This method is used to return the String combined from given char sequence removed duplicated character
	* "abbccbdefebbba" will result the String in "abcdef"
	*/
	public static String removeDuplicateChar(String charSequence){
		StringBuffer result = new StringBuffer();
		for (int i =0; i < charSequence.length(); i++){
			// Keeps the first occurrence of each character in its original order.
			if ( result.indexOf( String.valueOf(charSequence.charAt(i)) ) == -1){
				result.append(charSequence.charAt(i));
			}
		}
		return result.toString();
	}

	/** This method returns a String token aggregated from String array in given inputs. String token is separated by input separator.
	 * Example output: "15,16,17,18,19".
	 */
	public static String stringTokenAggregation(String[] tokens, String tokenSeparator){
		StringBuffer tokenAll = new StringBuffer();
		if (tokens == null){
			return tokenAll.toString();
		}

		for (int stringIndex=0; stringIndex < tokens.length; stringIndex++){
			// The separator goes in only once the buffer has text, so leading empty tokens leave
			// none: {"", "a"} gives "a".
			if (tokenAll.length() >0){
				tokenAll.append(tokenSeparator);
			}
			tokenAll.append(tokens[stringIndex]);
		}
		return tokenAll.toString();
	}
	
	/**
	 * Standard method to get matching string
	 * Postcondition : RegexMatcherResult will hold all matched String
	 */
	public static List<RegexMatcherResult> getMatcher(String regEx, String input) {		
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(input);
		ArrayList<RegexMatcherResult> result = new ArrayList<RegexMatcherResult>(0);

		while (matcher.find()) {
			// Each result is built while the matcher sits on that match. No match gives an empty
			// list.
			result.add(new RegexMatcherResult(matcher));
		}
		return result;
	}
}
