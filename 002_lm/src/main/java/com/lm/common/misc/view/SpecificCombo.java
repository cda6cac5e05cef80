/*
 * Wraps a combo filled from parallel code and description lists; displayStyle picks the text each
 * entry shows, and each entry keeps its code.
 */
package com.lm.common.misc.view;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class SpecificCombo {
	private int displayStyle;
	protected Combo combo;
	
	protected SpecificCombo(Composite parent, int style, int displayStyle) {
		combo = new Combo(parent, style);
		this.displayStyle = displayStyle;
	}
	
	// displayStyle 1 shows the description, 2 shows "code - description", anything else the code.
	protected void prepareItem(ArrayList<String> code, ArrayList<String> desc) {
		for (int i=0;i<code.size();i++) {
			String display;
			if (displayStyle == 1)
				display = desc.get(i);
			else if (displayStyle == 2)
				display = code.get(i) + " - " + desc.get(i);
			else 
				display = code.get(i);

			combo.add(display);
			// Keys the code by the displayed text, so combo.getData(text) maps a selected entry
			// back to its code.
			combo.setData(display, code.get(i));
		}
		
		if (combo.getItemCount() > 0)
			combo.select(0);
	}
	
	public Combo getControl() {
		return combo;
	}
}
