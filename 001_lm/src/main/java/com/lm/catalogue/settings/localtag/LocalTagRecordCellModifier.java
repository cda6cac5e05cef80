/*
 * Supplies the current value of a local tag table cell for editing, by matching the column
 * property against the name constants in LocalTagRecord.
 */
package com.lm.catalogue.settings.localtag;

import com.lm.catalogue.settings.DisplayRecordCellModifier;

import org.eclipse.jface.viewers.Viewer;

/**
 * Cell modifier for the local tag table
 */

public class LocalTagRecordCellModifier extends DisplayRecordCellModifier {

	public LocalTagRecordCellModifier(Viewer viewer) {
		super(viewer);
	}

	/**
	 * Descriptions follow the configured language through the getDefault...Description methods,
	 * and the repeatable and indicator chars come back as Character objects. Any other property,
	 * such as the empty first entry of PROPS, gives null.
	 */
	public Object getValue(Object element, String property) {
		LocalTagRecord record = (LocalTagRecord)element;
		if(LocalTagRecord.TAG.equals(property)){
			// Concatenating with an empty string turns a null tag into the text null.
			return ""+record.getTag();

		}else if(LocalTagRecord.REPEATABLE.equals(property)){

			return (record.getRepeatable());

		}else if(LocalTagRecord.DESCRIPTION.equals(property)){

			return (record.getDefaultDescription());

		}else if(LocalTagRecord.DEFAULT_IND1.equals(property)){

			return (record.getDefaultInd1());

		}else if(LocalTagRecord.IND1_DESC.equals(property)){

			return (record.getDefaultInd1Description());

		}else if(LocalTagRecord.DEFAULT_IND2.equals(property)){

			return (record.getDefaultInd2());

		}else if(LocalTagRecord.IND2_DESC.equals(property)){

			return (record.getDefaultInd2Description());

		}else if(LocalTagRecord.SUBFIELDS.equals(property)){

			return (record.getSubfields());

		}
		return null;
	}
}
