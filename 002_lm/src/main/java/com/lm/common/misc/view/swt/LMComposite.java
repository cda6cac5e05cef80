/*
 * Creates a Composite with a FormLayout so that child wrappers can use the attach and position
 * methods; getComposite gives them their parent.
 */
package com.lm.common.misc.view.swt;

import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class LMComposite extends ALMControl{
	
	protected Composite composite;
	
	public LMComposite(Composite parent, int style) {
		composite = new Composite(parent, style);
		composite.setLayout(new FormLayout());
		control = composite;
	}
	
	public Composite getComposite()
	{
		return composite;
	}
	
}
