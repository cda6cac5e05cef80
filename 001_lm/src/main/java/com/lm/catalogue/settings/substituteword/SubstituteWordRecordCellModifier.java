/*
 * Supplies the current value of a substitute-word record for an editable table cell, choosing the
 * field by comparing the property name with SubstituteWordRecord's constants.
 */
package com.lm.catalogue.settings.substituteword;

import com.lm.catalogue.settings.DisplayRecordCellModifier;

import org.eclipse.jface.viewers.Viewer;

public class SubstituteWordRecordCellModifier extends DisplayRecordCellModifier{


	public SubstituteWordRecordCellModifier(final Viewer viewer) {
		super(viewer);
	}

	public Object getValue(Object element, String property) {
		SubstituteWordRecord record = (SubstituteWordRecord) element;
		// The char ID comes back as a one-character string, and any property other than the two
		// known names gives null.
		if (SubstituteWordRecord.SUB_ID.equals(property))
			return new StringBuilder(String.valueOf(record.getSubID())).toString();
		if (SubstituteWordRecord.PHRASE.equals(property))
			return record.getPhrase();
		
		else
			return null;
	}
}
