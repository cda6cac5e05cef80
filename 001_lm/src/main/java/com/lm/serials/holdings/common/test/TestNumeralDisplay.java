/*
 * JUnit 4 tests that fix the display strings NumeralDisplay produces for small positive integers.
 * Each test method calls one static converter with literal inputs and compares the result through
 * Assert.assertEquals, whose first argument is only the failure message. The methods share no
 * state and need no particular order, so any one can run alone. They cover lowercase Roman
 * numerals, Thai digits, plain and ordinal Arabic numbers, and Latin and Thai letter sequences.
 * They also cover enumerationValueToString, which picks one of these styles from a code string.
 */
package com.lm.serials.holdings.common.test;

import com.lm.serials.holdings.common.util.NumeralDisplay;

import org.junit.Assert;
import org.junit.Test;

/**
 * There are no fixtures or fields, and every expectation is a literal, so changing an output
 * format means editing the matching literals in this class.
 */
public class TestNumeralDisplay {
	
	/**
	 * Covers each single symbol, every subtractive pair (iv, ix, xl, xc, cd, cm) and mixed values,
	 * all expected in lowercase.
	 */
	@Test
	public void testGetRomanNumeral() {
		Assert.assertEquals("test 1", "i", NumeralDisplay.getRomanNumeral(1));
		Assert.assertEquals("test 5", "v", NumeralDisplay.getRomanNumeral(5));
		Assert.assertEquals("test 10", "x", NumeralDisplay.getRomanNumeral(10));
		Assert.assertEquals("test 50", "l", NumeralDisplay.getRomanNumeral(50));
		Assert.assertEquals("test 100", "c", NumeralDisplay.getRomanNumeral(100));
		Assert.assertEquals("test 500", "d", NumeralDisplay.getRomanNumeral(500));
		Assert.assertEquals("test 1000", "m", NumeralDisplay.getRomanNumeral(1000));
		
		Assert.assertEquals("test 4", "iv", NumeralDisplay.getRomanNumeral(4));
		Assert.assertEquals("test 9", "ix", NumeralDisplay.getRomanNumeral(9));
		Assert.assertEquals("test 40", "xl", NumeralDisplay.getRomanNumeral(40));
		// Subtractive pairs combine per place value: 49 is 40 as xl followed by 9 as ix, giving
		// xlix.
		Assert.assertEquals("test 49", "xlix", NumeralDisplay.getRomanNumeral(49));
		Assert.assertEquals("test 90", "xc", NumeralDisplay.getRomanNumeral(90));
		Assert.assertEquals("test 99", "xcix", NumeralDisplay.getRomanNumeral(99));
		Assert.assertEquals("test 400", "cd", NumeralDisplay.getRomanNumeral(400));
		Assert.assertEquals("test 490", "cdxc", NumeralDisplay.getRomanNumeral(490));
		Assert.assertEquals("test 499", "cdxcix", NumeralDisplay.getRomanNumeral(499));
		Assert.assertEquals("test 900", "cm", NumeralDisplay.getRomanNumeral(900));
		// 999 splits into 900, 90 and 9, each written subtractively, which gives cm + xc + ix.
		Assert.assertEquals("test 999", "cmxcix", NumeralDisplay.getRomanNumeral(999));
		Assert.assertEquals("test 1400", "mcd", NumeralDisplay.getRomanNumeral(1400));
		Assert.assertEquals("test 1900", "mcm", NumeralDisplay.getRomanNumeral(1900));
	
		// Repeats of up to three of a symbol are expected, as in 85 = l + xxx + v and 768 = d + cc
		// + l + x + v + iii.
		Assert.assertEquals("test 13", "xiii", NumeralDisplay.getRomanNumeral(13));
		Assert.assertEquals("test 21", "xxi", NumeralDisplay.getRomanNumeral(21));
		Assert.assertEquals("test 85", "lxxxv", NumeralDisplay.getRomanNumeral(85));
		Assert.assertEquals("test 234", "ccxxxiv", NumeralDisplay.getRomanNumeral(234));
		Assert.assertEquals("test 768", "dcclxviii", NumeralDisplay.getRomanNumeral(768));
		Assert.assertEquals("test 862", "dccclxii", NumeralDisplay.getRomanNumeral(862));
		// 1997 traces as m (1000), cm (900), xc (90) and vii (7).
		Assert.assertEquals("test 1997", "mcmxcvii", NumeralDisplay.getRomanNumeral(1997));
		Assert.assertEquals("test 2012", "mmxii", NumeralDisplay.getRomanNumeral(2012));
	
	}
	
	/**
	 * Thai output is expected digit for digit: each decimal digit is replaced by its Thai digit
	 * and zeros are kept, so the result has as many characters as the decimal form.
	 */
	@Test
	public void testGetThaiNumeral() {
		Assert.assertEquals("test 1", "๑", NumeralDisplay.getThaiNumeral(1));
		Assert.assertEquals("test 5", "๕", NumeralDisplay.getThaiNumeral(5));
				
		Assert.assertEquals("test 10", "๑๐", NumeralDisplay.getThaiNumeral(10));
		Assert.assertEquals("test 50", "๕๐", NumeralDisplay.getThaiNumeral(50));
				 
		Assert.assertEquals("test 100", "๑๐๐", NumeralDisplay.getThaiNumeral(100));
		Assert.assertEquals("test 500", "๕๐๐", NumeralDisplay.getThaiNumeral(500));
				 
		// 1000 must give four characters, the Thai one followed by three Thai zeros, with no
		// grouping separator.
		Assert.assertEquals("test 1000", "๑๐๐๐", NumeralDisplay.getThaiNumeral(1000));
		Assert.assertEquals("test 4", "๔", NumeralDisplay.getThaiNumeral(4));
		Assert.assertEquals("test 9", "๙", NumeralDisplay.getThaiNumeral(9));
				 
		Assert.assertEquals("test 40", "๔๐", NumeralDisplay.getThaiNumeral(40));
		Assert.assertEquals("test 49", "๔๙", NumeralDisplay.getThaiNumeral(49));
		Assert.assertEquals("test 90", "๙๐", NumeralDisplay.getThaiNumeral(90));
		Assert.assertEquals("test 99", "๙๙", NumeralDisplay.getThaiNumeral(99));
				 
		Assert.assertEquals("test 400", "๔๐๐", NumeralDisplay.getThaiNumeral(400));
		Assert.assertEquals("test 490", "๔๙๐", NumeralDisplay.getThaiNumeral(490));
		Assert.assertEquals("test 499", "๔๙๙", NumeralDisplay.getThaiNumeral(499));
		Assert.assertEquals("test 900", "๙๐๐", NumeralDisplay.getThaiNumeral(900));
		Assert.assertEquals("test 999", "๙๙๙", NumeralDisplay.getThaiNumeral(999));
				 
		Assert.assertEquals("test 1400", "๑๔๐๐", NumeralDisplay.getThaiNumeral(1400));
		Assert.assertEquals("test 1900", "๑๙๐๐", NumeralDisplay.getThaiNumeral(1900));
	
		Assert.assertEquals("test 13", "๑๓", NumeralDisplay.getThaiNumeral(13));
		Assert.assertEquals("test 21", "๒๑", NumeralDisplay.getThaiNumeral(21));
		Assert.assertEquals("test 85", "๘๕", NumeralDisplay.getThaiNumeral(85));
		Assert.assertEquals("test 234", "๒๓๔", NumeralDisplay.getThaiNumeral(234));
		Assert.assertEquals("test 768", "๗๖๘", NumeralDisplay.getThaiNumeral(768));
		Assert.assertEquals("test 862", "๘๖๒", NumeralDisplay.getThaiNumeral(862));
		Assert.assertEquals("test 1997", "๑๙๙๗", NumeralDisplay.getThaiNumeral(1997));
		// Inner zeros are kept, so 2012 becomes the Thai digits two, zero, one, two.
		Assert.assertEquals("test 2012", "๒๐๑๒", NumeralDisplay.getThaiNumeral(2012));
	
	}
	
	/**
	 * Plain Arabic output is expected to equal the decimal digits, with no suffix or padding.
	 */
	@Test
	public void testArabicNumber_Cardinal() {
		Assert.assertEquals("TestCardinal 1=1", "1", NumeralDisplay.getArabicNumeral_Cardinal(1));
		Assert.assertEquals("TestCardinal 2=2", "2", NumeralDisplay.getArabicNumeral_Cardinal(2));;
		Assert.assertEquals("TestCardinal 3=3", "3", NumeralDisplay.getArabicNumeral_Cardinal(3));
		Assert.assertEquals("TestCardinal 4=4", "4", NumeralDisplay.getArabicNumeral_Cardinal(4));
		
		Assert.assertEquals("TestCardinal 10=10", "10", NumeralDisplay.getArabicNumeral_Cardinal(10));
		Assert.assertEquals("TestCardinal 11=11", "11", NumeralDisplay.getArabicNumeral_Cardinal(11));
		Assert.assertEquals("TestCardinal 13=13", "13", NumeralDisplay.getArabicNumeral_Cardinal(13));
		Assert.assertEquals("TestCardinal 21=21", "21", NumeralDisplay.getArabicNumeral_Cardinal(21));
		Assert.assertEquals("TestCardinal 52=52", "52", NumeralDisplay.getArabicNumeral_Cardinal(52));
		
		Assert.assertEquals("TestCardinal 100=100", "100", NumeralDisplay.getArabicNumeral_Cardinal(100));
		Assert.assertEquals("TestCardinal 101=101", "101", NumeralDisplay.getArabicNumeral_Cardinal(101));
		Assert.assertEquals("TestCardinal 477=477", "477", NumeralDisplay.getArabicNumeral_Cardinal(477));
	}
	
	/**
	 * The expected suffixes are st, nd and rd after a final 1, 2 or 3, and th otherwise, with the
	 * teen cases checked separately.
	 */
	@Test
	public void testArabicNumber_Ordinal() {
		Assert.assertEquals("TestOrdinal 1=1st", "1st", NumeralDisplay.getArabicNumeral_Ordinal(1));
		Assert.assertEquals("TestOrdinal 2=2nd", "2nd", NumeralDisplay.getArabicNumeral_Ordinal(2));;
		Assert.assertEquals("TestOrdinal 3=3rd", "3rd", NumeralDisplay.getArabicNumeral_Ordinal(3));
		Assert.assertEquals("TestOrdinal 4=4th", "4th", NumeralDisplay.getArabicNumeral_Ordinal(4));
		
		Assert.assertEquals("TestOrdinal 10=10th", "10th", NumeralDisplay.getArabicNumeral_Ordinal(10));
		// 11 takes th even though it ends in 1, unlike 21 and 101 below.
		Assert.assertEquals("TestOrdinal 11=11th", "11th", NumeralDisplay.getArabicNumeral_Ordinal(11));
		// 13 likewise takes th rather than rd.
		Assert.assertEquals("TestOrdinal 13=13th", "13th", NumeralDisplay.getArabicNumeral_Ordinal(13));
		Assert.assertEquals("TestOrdinal 21=21st", "21st", NumeralDisplay.getArabicNumeral_Ordinal(21));
		Assert.assertEquals("TestOrdinal 52=52nd", "52nd", NumeralDisplay.getArabicNumeral_Ordinal(52));
		
		Assert.assertEquals("TestOrdinal 100=100th", "100th", NumeralDisplay.getArabicNumeral_Ordinal(100));
		// 101 takes st, as 1 and 21 do, so the th exception for 11 and 13 does not extend to every
		// value above 10.
		Assert.assertEquals("TestOrdinal 101=101st", "101st", NumeralDisplay.getArabicNumeral_Ordinal(101));
		Assert.assertEquals("TestOrdinal 477=477th", "477th", NumeralDisplay.getArabicNumeral_Ordinal(477));
	}
	
	/**
	 * The count is one-based: 1 maps to a, and 26 maps to z.
	 */
	@Test
	public void testGetLatinLetter() {
		Assert.assertEquals("TestLetter 1=a", "a", NumeralDisplay.getLatinLetter(1));
		Assert.assertEquals("TestLetter 2=b", "b", NumeralDisplay.getLatinLetter(2));;
		Assert.assertEquals("TestLetter 3=c", "c", NumeralDisplay.getLatinLetter(3));
		Assert.assertEquals("TestLetter 4=d", "d", NumeralDisplay.getLatinLetter(4));
	
		Assert.assertEquals("TestLetter 26=z", "z", NumeralDisplay.getLatinLetter(26));
		// After z the sequence goes on with two letters, so 27, one step past the 26-letter
		// alphabet, gives aa.
		Assert.assertEquals("TestLetter 27=aa", "aa", NumeralDisplay.getLatinLetter(27));
	}
	
	/**
	 * The same scheme applies to Thai consonant order, where one run is 44 letters long and ends
	 * at ฮ.
	 */
	@Test
	public void testGetThaiLetter() {
		Assert.assertEquals("ทดสอบ 1=ก", "ก", NumeralDisplay.getThaiLetter(1));
		Assert.assertEquals("ทดสอบ 2=ข", "ข", NumeralDisplay.getThaiLetter(2));;
		Assert.assertEquals("ทดสอบ 3=ฃ", "ฃ", NumeralDisplay.getThaiLetter(3));
		Assert.assertEquals("ทดสอบ 4=ค", "ค", NumeralDisplay.getThaiLetter(4));
	
		Assert.assertEquals("ทดสอบ 44=ฮ", "ฮ", NumeralDisplay.getThaiLetter(44));
		// 45, one past the 44th letter, rolls over to the first letter doubled.
		Assert.assertEquals("ทดสอบ 45=กก", "กก", NumeralDisplay.getThaiLetter(45));
	}

	/**
	 * Checks the entry point that takes a format code and returns the matching style. Each call
	 * uses the value 1, so each result is the first symbol of its style.
	 */
	@Test
	public void testGetValuesString() {
		Assert.assertEquals("Test default latin lower", "a", NumeralDisplay.enumerationValueToString(1, "bbLatn"));
		// The codes bbLatn and bcLatn are expected to differ only in case: a versus A.
		Assert.assertEquals("Test default latin upper", "A", NumeralDisplay.enumerationValueToString(1, "bcLatn"));
		Assert.assertEquals("Test default thai letter", "ก", NumeralDisplay.enumerationValueToString(1, "baThai"));
		// The two distinct codes aaan## and aaArab are both expected to give plain Arabic 1.
		Assert.assertEquals("Test default arabic number", "1", NumeralDisplay.enumerationValueToString(1, "aaan##"));
		Assert.assertEquals("Test default arabic number altinative", "1", NumeralDisplay.enumerationValueToString(1, "aaArab"));
		// This code is passed as six characters, including two trailing spaces, exactly as
		// written.
		Assert.assertEquals("Test default roman number", "i", NumeralDisplay.enumerationValueToString(1, "aarn  "));
		Assert.assertEquals("Test default thai number", "๑", NumeralDisplay.enumerationValueToString(1, "aaThai"));
	}
}
