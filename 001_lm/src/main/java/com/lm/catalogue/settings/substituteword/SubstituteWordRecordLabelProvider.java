/*
 * Turns a substitute-word record into table text: column 1 shows the ID, column 2 the phrase, and
 * every other column, including 0, is blank.
 */
package com.lm.catalogue.settings.substituteword;

import com.lm.catalogue.settings.DisplayRecordLabelProvider;

public class SubstituteWordRecordLabelProvider extends DisplayRecordLabelProvider {

	public String getColumnText(Object element, int columnIndex) {
		SubstituteWordRecord record = (SubstituteWordRecord) element;
		switch (columnIndex) {
		
		case 1:
			return new StringBuilder(String.valueOf(record.getSubID())).toString();
		case 2:
			// String.valueOf turns a null phrase into the text "null".
			return new StringBuilder(String.valueOf(record.getPhrase())).toString();
		default:
			return "";
		}
	}
}
