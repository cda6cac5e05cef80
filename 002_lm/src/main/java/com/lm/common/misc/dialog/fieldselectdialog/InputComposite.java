/*
 * A themed SWT composite that serves as the base for the dialog's value editors, with a FormLayout
 * and a flag for whether its input may be submitted. The constructor has each subclass build its
 * widgets and listeners, and setSubmitEnabled forwards every change of the flag to the registered
 * callback.
 */
package com.lm.common.misc.dialog.fieldselectdialog;

import com.lm.common.config.Config;
import com.lm.common.misc.dialog.fieldselectdialog.event.VerifySubmitEvent;

import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class InputComposite extends Composite {
	
	private boolean submit = true;
	
	private VerifySubmitEvent submitEvent = new VerifySubmitEvent() {
		public void setSubmitEnabled(boolean b) { submit = b; }
	};
	
	public InputComposite(Composite parent, int style) {
		super(parent, style);
		setFont(Config.getTheme().getFontText());
		setBackground(Config.getTheme().getBgBase());
		setForeground(Config.getTheme().getColorTextNorm());
		setLayout(new FormLayout());
		// These run inside the superclass constructor, so subclass fields with initializers are
		// not yet assigned when they execute.
		createContents();
		addListener();
		layout();
	}
	
	abstract protected void createContents();
	
	abstract protected void addListener();
	
	abstract public String getValue();
	abstract public String getValueDesc();
	
	/**
	 * Replaces any earlier callback and pushes the current flag to it at once.
	 */
	public void addVerifySubmitLisener(VerifySubmitEvent e) { 
		submitEvent = e;
		submitEvent.setSubmitEnabled(submit);
	}
	
	protected void setSubmitEnabled(boolean b) {
		submit = b;
		submitEvent.setSubmitEnabled(b);
	}
	
	public boolean getSubmitEnalbed() { return submit; }
}
