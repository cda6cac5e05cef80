package com.lm.serials.holdings.common.util;

/**
 * The NumeralDisplay is keep all nexessary char constant and factor for the
 * enumbaration unit of caption label generation facility</br></br>
 * 
 * This class is based on the value designation identifier:{I}{C}&lt;script code&gt;</br>
 * <b>Position 1</b> = {I} type of designation</br>
 * <b>Positiion 2</b> = {C} case of gly[hs] representing the value</br>
 * <b>Position 3-6</b> = &lt;script code&gt; optional code that indicated the script of the gly[hs] representing the value</br> 
 *  
 */
public class NumeralDisplay {

	/**
	 * The array for mapping between the Thai numbers number
	 * to western numbers number
	 */
	public static final char[] THAI_NUM_CHAR = {'๐','๑','๒','๓','๔','๕','๖','๗','๘','๙'};
	
	/**
	 *  The array for mapping was the character format between the Arabic numbers
	 */
	public static final char[] ARABIC_NUM_CHAR = {'0','1','2','3','4','5','6','7','8','9'};
	
	/**
	 * The array for mapping was the character format between the Roman numbers
	 */
	public static final char[] ROMAN_NUM_CHAR = {'I','V','X','L','C','D','M'};
	
	/**
	 *  The array for mapping the was a value between the Roman numbers
	 */
	public static final int[] ROMAN_NUM_VAL = {1,5,10,50,100,500,1000};
	
	/**
	 * The array for mapping Latin character upper format
	 */
	public static final char[] CHARSET_LATIN_UPPER = 
	{'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};
	
	/**
	 * The array for mapping Latin character lower format
	 */
	public static final char[] CHARSET_LATIN_LOWER = 
	{'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z'};
	
	/**
	 * The array for mapping Thai character format
	 * There are unordering here since the key system doesn't have some character as a key point
	 */
	public static final char[] CHARSET_THAI = 
	{'ก','ข','ฃ','ค','ฅ','ฆ','ง','จ','ฉ','ช','ซ','ฌ','ญ','ฎ','ฏ','ฐ',
	 'ฑ','ฒ','ณ','ด','ต','ถ','ท','ธ','น','บ','ป','ผ','ฝ','พ','ฟ',
	 'ภ','ม','ย','ร','ล','ว','ศ','ษ','ส','ห','ฬ','อ','ฮ'};
	
	/**
	 * Indicated the designation type with number values
	 */
	public static final char TYPE_NUMBER = 'a';
	
	/**
	 * Indicated the designation type with letter values
	 */
	public static final char TYPE_LETTER = 'b';
	
	/**
	 * Indicated the designation type with both number and letter values
	 */
	public static final char TYPE_COMBINE_NUM_FIRST = 'c';
	
	/**
	 * Indicated the designation type with both letter and number values
	 */
	public static final char TYPE_COMBINE_LETTER_FIRST = 'd';
	
	/**
	 * Indicated the designation type with symbol
	 */
	public static final char TYPE_SYMBOL = 'e';
	
	/**
	 * Indicated the border case that has no mixed system
	 */
	public static final char CASE_NONE = 'a';
	
	/**
	 * Indicated the border case with lower case system
	 */
	public static final char CASE_LOWER = 'b';
	
	/**
	 * Indicated the border case with upper case system
	 */
	public static final char CASE_UPPER = 'c';
	
	/**
	 * Indicated the border case that has mixed system
	 */
	public static final char CASE_MIXED = 'd';
	
	/**
	 * Indicated the scrip code for the arabic that integer format</br>
	 * as <b>an  </b></br>
	 */
	public static final String SCRIPT_ARABIC_NUMBERAL = "an  ";
	
	/**
	 * Indicated the scrip code for the integer format of a number written using Roman numerals
	 * </br>
	 */
	public static final String SCRIPT_ROMAN_NUMBERAL = "rn  ";
	
	/**
	 * ISO-15924 the script code for Arabic number leter</br>
	 */
	public static final String SCRIPT_ARABIC_NUMBERAL_ALT = "Arab";
	
	/**
	 * ISO-15924 the script code for Thai number leter</br>
	 */
	public static final String SCRIPT_THAI_NUMBERAL = "Thai";
	
	/**
	 * ISO-15924 the script code for Latin number leter</br>
	 */
	public static final String SCRIPT_LATIN_NUMBERAL = "Latn";
	
	/**
	 * Arabic letter with number type none lowercase
	 */
	public static final String NUMBERING_SCHEME_NUMBER_ARABIC = TYPE_NUMBER+""+CASE_NONE+SCRIPT_ARABIC_NUMBERAL;
	
	/**
	 * Roman number type no difference lower/upper case
	 */
	public static final String NUMBERING_SCHEME_NUMBER_ROMAN = TYPE_NUMBER+""+CASE_NONE+SCRIPT_ROMAN_NUMBERAL;
	
	/**
	 * Arabic letter with number type none lowercase by using the ISO-15924 the script code (input as Arab)
	 */
	public static final String NUMBERING_SCHEME_NUMBER_ARABIC_ALT = TYPE_NUMBER+""+CASE_NONE+SCRIPT_ARABIC_NUMBERAL_ALT;
	
	/**
	 * Thai number type no difference lower/upper case
	 */
	public static final String NUMBERING_SCHEME_NUMBER_THAI = TYPE_NUMBER+""+CASE_NONE+SCRIPT_THAI_NUMBERAL;
	
	/**
	 * Latin letter characters, sequentially counting from the english alphabet letter (lowercase)
	 */
	public static final String NUMBERING_SCHEME_LETTER_LATIN_LOWERCASE = TYPE_LETTER+""+CASE_LOWER+SCRIPT_LATIN_NUMBERAL;
	
	/**
	 * Latin letter characters, sequentially counting from the english alphabet letter (uppercase)
	 */
	public static final String NUMBERING_SCHEME_LETTER_LATIN_UPPERCASE = TYPE_LETTER+""+CASE_UPPER+SCRIPT_LATIN_NUMBERAL;
	
	/**
	 * Thai letter characters, sequentially counting from the Thai alphabet letter (same character case)
	 */
	public static final String NUMBERING_SCHEME_LETTER_THAI = TYPE_LETTER+""+CASE_NONE+SCRIPT_THAI_NUMBERAL;
	
	/**
	 * Find the Latin letter characters in an array and coordinate it to correspond integer the value as from the english alphabet letter (uppercase)
	 */
	public static int convertLatinUpperToInt(String latin){
		// Only the first character is read, so "B" gives 2 and "BC" also gives 2. Anything outside
		// A-Z gives 0, and an empty string throws StringIndexOutOfBoundsException.
		int value = 0; //by default is 0 means that convertion is not support
		for(int i=0;i<CHARSET_LATIN_UPPER.length;i++){
			if(latin.charAt(0) == CHARSET_LATIN_UPPER[i]){
				 value = i+1;
				 break;
			}
		}
		return value;
	}
	
	/**
	 * Find the Latin letter characters in an array and coordinate it to correspond integer the value as from the english alphabet letter (lowercase)
	 */
	public static int convertLatinLowerToInt(String latin){
		int value = 0; //by default is 0 means that convertion is not support
		for(int i=0;i<CHARSET_LATIN_LOWER.length;i++){
			if(latin.charAt(0) == CHARSET_LATIN_LOWER[i]){
				 value = i+1;
				 break;
			}
		}
		return value;
	}
	
	/**
	 * Find the Thai letter characters in an array and coordinate it to correspond integer the value
	 */
	public static int convertThaiCharToInt(String thai){
		// The result is the 1-based position in CHARSET_THAI, from 1 to 44, so for single letters
		// it reverses getThaiLetter.
		int value = 0;//by default is 0 means that convertion is not support
		for(int i=0;i<CHARSET_THAI.length;i++){
			if(thai.charAt(0) == CHARSET_THAI[i]){
				 value = i+1;
				 break;
			}
		}
		return value;
	}
	
	/**
	 * Find the Thai number in an array and coordinate it to correspond integer the value
	 */
	public static int convertThaiNumToInt(String thai){
		// Characters other than Thai digits are skipped, so "๑x๒" gives 12. With no Thai digit the
		// text stays empty and parseInt throws NumberFormatException. It also throws for a result
		// beyond int range.
		int value = 0;
		String temp = "";
		int buf = 0;
		for(int i=0;i<thai.length();i++){
			for(int j=0;j<THAI_NUM_CHAR.length;j++){
				if(thai.charAt(i) == THAI_NUM_CHAR[j]){
					buf = j;
					temp = temp+buf;
					break;
				}
			}
		}
		value = Integer.parseInt(temp);
		return value;
	}
	
	/**
	 * Find the Roman number in an array and coordinate it to correspond integer 
	 * by using duplicate char detection that to generate it in the format.
	 */
	public static int convertRomanToInt(String roman){
		// Subtractive pairs are fixed up after the fact. "XIV" adds 10, then 1 (11), then sees V
		// above I, removes the 1 and adds 5-1, giving 14. Lowercase or unknown characters count as
		// 0.
		int value = 0; //by default is 0 means that convertion is not support
		int last = 0;
		int current = 0;
		for(int i=0;i<roman.length();i++){
			// ROMAN_NUM_CHAR and ROMAN_NUM_VAL are matched by index, so both arrays must keep the
			// same order.
			if(roman.charAt(i) == ROMAN_NUM_CHAR[0])current = ROMAN_NUM_VAL[0];
			if(roman.charAt(i) == ROMAN_NUM_CHAR[1])current = ROMAN_NUM_VAL[1];
			if(roman.charAt(i) == ROMAN_NUM_CHAR[2])current = ROMAN_NUM_VAL[2];
			if(roman.charAt(i) == ROMAN_NUM_CHAR[3])current = ROMAN_NUM_VAL[3];
			if(roman.charAt(i) == ROMAN_NUM_CHAR[4])current = ROMAN_NUM_VAL[4];
			if(roman.charAt(i) == ROMAN_NUM_CHAR[5])current = ROMAN_NUM_VAL[5];
			if(roman.charAt(i) == ROMAN_NUM_CHAR[6])current = ROMAN_NUM_VAL[6];
			if(last != 0 && last<current){
				current = current - last;
				value = value - last;
				value = value+current;
				last = current;
				current = 0;
			}else{
				value = value+current;
				last = current;
				current = 0;
			}
		}
		return value;
	}

	/**
	 * Generate the Roman numerals from integer values</br>
	 *
	 * @param value	Any integer value greater than 0
	 * @return String of get roman numeral
	 */
	public static String getRomanNumeral(int value) {
		// Zero or negative input skips the loop and yields an empty string.
		StringBuilder romanStr = new StringBuilder();
		while (value>0) {
			/*
			 * Loop array from largest value and keep unit value parse it as a letter of roman number
			 */
			for (int i = ROMAN_NUM_VAL.length-1; i >=0; i-=2) { 
				if (value>=ROMAN_NUM_VAL[i]) { //Find nearest smallest unit of it as a roman number
					int dividen = value/ROMAN_NUM_VAL[i]; //How many times unit value contain in value
					// M has no higher symbols, so thousands are only repeated: 4000 gives MMMM.
					// Below the thousands, dividen stays at most 9 because the larger places are
					// taken first.
					if (dividen==9 && i!=ROMAN_NUM_VAL.length-1) {
						//Duplicate check 9 times of unit value
						romanStr.append(ROMAN_NUM_CHAR[i]+""+ROMAN_NUM_CHAR[i+2]);
					} else if (dividen==4 && i!=ROMAN_NUM_VAL.length-1) {
						//Duplicate check 4 times of unit value
						romanStr.append(ROMAN_NUM_CHAR[i]+""+ROMAN_NUM_CHAR[i+1]);
					} else {
						if (dividen>=5 && i!=ROMAN_NUM_VAL.length-1) {
							//Duplicate check 5 times of unit value
							romanStr.append(ROMAN_NUM_CHAR[i+1]+"");
							// For 5 to 8, only the five-symbol is emitted and 5 units removed; the
							// rest comes on a later pass, so 8 gives V then III. Worked: 1994
							// gives M, CM, XC, IV.
							dividen = 5;
						} else {
							for (int j=0; j<dividen; j++) {
								//Simple check
								romanStr.append(ROMAN_NUM_CHAR[i]);
							}
						}
					}  
					value -= dividen *ROMAN_NUM_VAL[i];//Recallculate value to continue the loop
					break;
				}
			}
		}
		return romanStr.toString();
	}
	
	/**
	 * Generate the Thai numerals from integer values</br>
	 * Supported value: greater than 0 and smaller or equal than 2147483647</br>
	 *
	 * @param value	Any integer value greater than 0
	 * @return String of Thai numeral
	 */
	public static String getThaiNumeral(int value) {
		// Each Arabic digit is swapped for the Thai digit at the same index, so 123 gives "๑๒๓". A
		// minus sign is kept as it is.
		String thaiNumStr = value+"";
		for (int i = 0; i < THAI_NUM_CHAR.length; i++) {
			thaiNumStr = thaiNumStr.replaceAll(ARABIC_NUM_CHAR[i]+"", THAI_NUM_CHAR[i]+"");
		}
		return thaiNumStr;
	}

	/**
	 * Generate cardinal arabic numeral from integer values</br>
	 * Supported value: greater than 0 and smaller or equal than 2147483647</br></br>
	 * 
	 * <b>Cardinal Number </b>is as "one", "two", or "three". They had no difference - for all numbers.
	 * 
	 * @param value	Any integer value greater than 0
	 * @return String of Arabic numeral
	 */
	public static String getArabicNumeral_Cardinal(int value) {
		return value+"";
	}

	/**
	 * Generate ordinal arabic numeral from integer values</br>
	 * Supported value: greater than 0 and smaller or equal than 2147483647</br></br>
	 * 
	 * <b>Ordinal Number </b>is as "1st", "2nd", or "3rd". Th is is a little bit tricky, but it's not too bad.
	 * 
	 * @param value	Any integer value greater than 0
	 * @return String of Arabic numeral
	 */
	public static String getArabicNumeral_Ordinal(int value) {
		StringBuilder result  = new StringBuilder();
		result.append(value);
		// 11 to 19 take "th" whatever the last digit, so 112 gives "112th" but 122 gives "122nd".
		// Negative values always get "th" because Java's remainder keeps the sign.
		if(10<value%100 && value%100<20){//if the last two digits are between 11 and 19
			result.append("th");
		}else {
			switch(value%10){//if last digit is a 1, it's a "st" as in 1st, first, or 61st
			case 1 :
				result.append("st");
				break;
			case 2 :
				result.append("nd");
				break;
			case 3 :
				result.append("rd");
				break;
			default :
				//else it's a "th" as in 4th, fourth, or 64th
				result.append("th");
			}
		}
		return result.toString();
	}
	
	/**
	 * Generate Latin numeral</br></br>
	 * 
	 * Latin letter characters, sequentially counting from the American English alphabet (case-insensitive).</br>
	 * Latin alpha-numeric counting is a variation on the Arabic numeral count which enumerates most editable documents.
	 * 
	 * @param value	Any integer value greater than 0
	 * @return String of Latin numeral
	 */
	public static String getLatinLetter(int value) {
		// Bijective base 26: 1 gives a, 26 gives z, 27 gives aa, 28 gives ab. 0 also gives a, and
		// negatives give an empty string. Output is always lowercase; enumerationValueToString
		// applies the case.
		if (value==0) return "a";
		StringBuilder result  = new StringBuilder();;
		while(value>0){
			value--;//Since the first letter is a rather than z, we'll normalize value.
			int reminder = value % 26;//get the last digit
			result.append((char)((int)'a'+reminder));//get the first letter
			value/=26;//shift right
		}
		return result.reverse().toString();
	}
	
	/**
	 * Generate Thai character</br></br>
	 * 
	 * Thai letter characters, sequentially counting from the 44 Thai alphabet letters.</br>
	 * Thai alpha-numeric counting is a variation on the Arabic numeral count which enumerates most editable documents.</br>
	 * 
	 * @param value	Greater than 0 integer numbers
	 * @return String of Thai character letter
	 */
	public static String getThaiLetter(int value) {
		// Bijective base 44 over CHARSET_THAI: 1 to 44 give one letter, and 45 gives the first
		// letter twice. 0 and negatives return the first letter.
		if (value<=1) {
			return CHARSET_THAI[0]+"";
		}
		StringBuilder result  = new StringBuilder();;
		while(value>0){
			value--;//Since the first letter is a rather than ฮ, we'll normalize value.
			int reminder = value % CHARSET_THAI.length;//get the last digit
			result.append(CHARSET_THAI[reminder]);//get the first letter
			value/=CHARSET_THAI.length;//shift right
		}
		return result.reverse().toString();
	}
	
	/**
	 * Enumeration a caption labbel counter value to string by using designation unit
	 * 
	 * @param value integer counter to convert
	 * @param numberingScheme The string identify the enumeration class</br></br>
	 * value designation:{I}{C}&lt;script code&gt;</br>
	 * <b>Position 1</b> = {I} type of designation</br>
	 * <b>Positiion 2</b> = {C} case of gly[hs] representing the value</br>
	 * <b>Position 3-6</b> = &lt;script code&gt; optional code that indicated the script of the gly[hs] representing the value</br> 
	 * </br>
	 * @return the String after conversion
	 */
	public static String enumerationValueToString(int value, String numberingScheme){
		String resultString = "";
		//if invalid schema only string counter is return
		if (numberingScheme==null || numberingScheme.length()<6) {
			// Any scheme shorter than six characters, null included, falls back to Arabic. This is
			// why SCRIPT_ARABIC_NUMBERAL and SCRIPT_ROMAN_NUMBERAL are padded with two spaces to
			// four characters.
			numberingScheme = NUMBERING_SCHEME_NUMBER_ARABIC; //by default is arabic number
		}
		char typeOfDesignation = numberingScheme.charAt(0);
		char caseOfDesignation = numberingScheme.charAt(1);
		// Everything from position 3 on is compared whole, so a scheme longer than six characters
		// matches no script.
		String scriptCode = numberingScheme.substring(2);
		
		if(typeOfDesignation == TYPE_NUMBER){
			if(scriptCode.equalsIgnoreCase(SCRIPT_ARABIC_NUMBERAL) || scriptCode.equalsIgnoreCase(SCRIPT_ARABIC_NUMBERAL_ALT))
				resultString = getArabicNumeral_Cardinal(value);
			else if(scriptCode.equalsIgnoreCase(SCRIPT_ROMAN_NUMBERAL))
				resultString = getRomanNumeral(value);
			else if(scriptCode.equalsIgnoreCase(SCRIPT_THAI_NUMBERAL))
				resultString = getThaiNumeral(value);
		}else if(typeOfDesignation == TYPE_LETTER){
			if(scriptCode.equalsIgnoreCase(SCRIPT_LATIN_NUMBERAL))
				resultString = getLatinLetter(value);
			else if(scriptCode.equalsIgnoreCase(SCRIPT_THAI_NUMBERAL))
				resultString = getThaiLetter(value);
		}
		
		//Change the case character to meet with the scheme
		if(caseOfDesignation == CASE_LOWER)
			resultString = resultString.toLowerCase();
		else if(caseOfDesignation == CASE_UPPER)
			resultString = resultString.toUpperCase();
		
		// An unknown type or script gives an empty string. Case changes only Latin and Roman
		// output, since Thai digits and letters have no case, and it uses the default locale.
		return resultString;
	}

}
