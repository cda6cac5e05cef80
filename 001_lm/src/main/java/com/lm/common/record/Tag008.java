/*
 * Wraps a 008 control field's data and maps its character at index 9: 'b' or 'c' gives 'c',
 * anything else 'a'.
 */
package com.lm.common.record;

import org.marc4j.marc.ControlField;
import org.marc4j.marc.VariableField;

public class Tag008 {
	private String data = null;
	public Tag008(VariableField data008) { 
		if (data008 != null) {
			data = ((ControlField) data008).getData();
		}	
	}
	
	public char getIDXRecordTypeBy008p9() {
		if (data.charAt(9) == 'b'
			|| data.charAt(9) == 'c') {
			return 'c';
		} else {
			return 'a';
		}
	}
}
