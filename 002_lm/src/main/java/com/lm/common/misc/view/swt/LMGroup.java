/*
 * Creates a titled Group laid out with FormLayout and returns it from getComposite as the parent
 * for child wrappers, so they can place themselves with the attach methods.
 */
package com.lm.common.misc.view.swt;

import com.lm.common.config.ConfigGui;

import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class LMGroup extends ALMControl{
	
	private Group group;
	
	public LMGroup(Composite parent, int style, String groupText) {
		control = group = new Group(parent, style);
		group.setLayout(new FormLayout());
		group.setText(groupText);
		ConfigGui.setControlProperties(control);
	}
	
	public Composite getComposite()
	{
		return group;
	}
	
}
