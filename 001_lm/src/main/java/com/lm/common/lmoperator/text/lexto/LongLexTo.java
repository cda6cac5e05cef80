package com.lm.common.lmoperator.text.lexto;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Thai word segmenter by longest dictionary match: at each position the longest dictionary word
 * is taken; text that starts no dictionary word is kept up to the next position where one starts.
 */
public class LongLexTo {
	private Set<String> dictionary = new HashSet<String>();
	private int longestWord = 0;

	/**
	 * Adds the words of a UTF-8 text file, one word a line.
	 */
	public void addDict(String file) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String word = line.trim();
				if (word.length() > 0) {
					dictionary.add(word);
					longestWord = Math.max(longestWord, word.length());
				}
			}
		} finally {
			reader.close();
		}
	}

	public List<String> parseToList(String text) {
		List<String> tokens = new ArrayList<String>();
		int start = 0;
		int unknownStart = -1;
		while (start < text.length()) {
			int end = longestMatch(text, start);
			if (end < 0) {
				if (unknownStart < 0) {
					unknownStart = start;
				}
				start++;
				continue;
			}
			if (unknownStart >= 0) {
				tokens.add(text.substring(unknownStart, start));
				unknownStart = -1;
			}
			tokens.add(text.substring(start, end));
			start = end;
		}
		if (unknownStart >= 0) {
			tokens.add(text.substring(unknownStart));
		}
		return tokens;
	}

	private int longestMatch(String text, int start) {
		for (int end = Math.min(text.length(), start + longestWord); end > start; end--) {
			if (dictionary.contains(text.substring(start, end))) {
				return end;
			}
		}
		return -1;
	}
}
