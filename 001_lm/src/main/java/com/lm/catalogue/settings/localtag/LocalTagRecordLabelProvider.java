/*
 * Gives the display text for each column of the local tag table, taking the description texts in
 * the configured language.
 */
package com.lm.catalogue.settings.localtag;

import com.lm.catalogue.settings.DisplayRecordLabelProvider;

/**
 * Label Provider for LocalTag
 */

public class LocalTagRecordLabelProvider extends DisplayRecordLabelProvider {

	public LocalTagRecordLabelProvider() {
		super();
	}
	public String getColumnText(Object element, int columnIndex) {
		LocalTagRecord record = (LocalTagRecord)element;
		// Column 0 and any index outside 1 to 8 show an empty string. Appending an empty string
		// turns a char such as Y into the text Y, and a null into the text null.
		switch ( columnIndex ) {
		case 1:
			return record.getTag() + "";
		case 2:
			return record.getRepeatable() + "";
		case 3:
			return record.getDefaultDescription() + "";
		case 4:
			return record.getDefaultInd1() + "";
		case 5:
			return record.getDefaultInd1Description() + "";
		case 6:
			return record.getDefaultInd2() + "";
		case 7:
			return record.getDefaultInd2Description() +"";
		case 8:
			return record.getSubfields() +"";
		}
		return "";
	}
}
