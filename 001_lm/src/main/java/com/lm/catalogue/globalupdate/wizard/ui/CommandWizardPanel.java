/*
 * Base class for an SWT group that edits one GCommand. Subclasses must supply layout() and the
 * IWizard methods.
 */
package com.lm.catalogue.globalupdate.wizard.ui;

import com.lm.catalogue.globalupdate.model.GCommand;
import com.lm.catalogue.globalupdate.wizard.IWizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public abstract class CommandWizardPanel extends Group implements IWizard {
	protected boolean isLayout = false;
	protected GCommand command;
	/**
	 * Extra width and height in pixels that subclasses can add when sizing the panel.
	 */
	protected int widthTolerence = 40;
	protected int heightTolerence = 100;

	public CommandWizardPanel(Composite comp, GCommand command) {
		super(comp, SWT.NONE);
		this.command = command;
	}

	
	abstract public void layout();
}
