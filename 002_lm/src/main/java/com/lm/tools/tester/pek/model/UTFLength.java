/*
 * Keeps two independent maxima over the strings it is given. One is the longest by character
 * count, stored with that string's encoded length. The other is the longest by encoded length,
 * stored with its character count. The two can come from different strings.
 */
package com.lm.tools.tester.pek.model;

import com.lm.common.lmoperator.text.UTF8tool;

public class UTFLength {
	private int characterLengthMaxChar = 0;
	private int UTFLengthMaxChar = 0;
	
	private int characterLengthMaxUTF = 0;
	private int UTFLengthMaxUTF = 0;
	
	public int getCharacterLengthMaxChar() { return characterLengthMaxChar; }
	public int getCharacterLengthMaxUTF() { return characterLengthMaxUTF; }
	
	public int getUTFLengthMaxChar() { return UTFLengthMaxChar; }
	public int getUTFLengthMaxUTF() { return UTFLengthMaxUTF; }

	public void maxCharacterLength(String string) {
		// The comparison is strict, so on a tie the first string seen is kept. The encoded length
		// is computed only when a new maximum is found.
		if(characterLengthMaxChar < string.length()) {
			int lengthMaxUTF = UTF8tool.getEncodedLength(string);
			characterLengthMaxChar = string.length();
			UTFLengthMaxChar = lengthMaxUTF;
		}
	}
	
	public void maxUTFLength(String string) {
		int lengthMaxUTF = UTF8tool.getEncodedLength(string);		
		if(UTFLengthMaxUTF < lengthMaxUTF) {
			characterLengthMaxUTF = string.length();
			UTFLengthMaxUTF = lengthMaxUTF;
		}
	}
	

}
