/*
 * Loads "lexitron.txt" into a LongLexTo, then prints the list that parseToList returns for a fixed
 * Thai sentence; any IOException is caught and its stack trace printed.
 */
package com.lm.common.lmoperator.text.lexto;

import java.io.IOException;
import java.util.ArrayList;

public class Test {

	public static void main(String[] args) {
		String s = "สวัสดีวันนี้เราจะพาคุณกงสุลไปที่กรมการกงสุลจะได้ไม่ต้องไปกงสุลใหญ่";
		try {
			LongLexTo m = new LongLexTo();
			m.addDict("lexitron.txt");
			System.out.println(m.parseToList(s));
		} catch (IOException e) {
			e.printStackTrace(); 
		}
	}
	
	private int sourceBibid = -1;
	private String sourceTitle = "";
	private ArrayList<String> sourceSubject;
}
