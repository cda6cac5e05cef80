/*
 * Abstract SWT composite base for circulation tabs: it stores a tab name and makes subclasses
 * implement refresh. The empty checkSubclass lets SWT allow subclassing.
 */
package com.lm.tools.circulation.tab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public abstract class ATabTool extends Composite {
	protected String tabName;

	public ATabTool(Composite parent, String tabName) {
		super(parent, SWT.NONE);
		this.tabName = tabName;
	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
	}

	public String getTabName() {
		return tabName;
	}

	public abstract boolean refresh();
}
