package com.lm.common.misc.dialog.fieldselectdialog.event;

/**
 * Only enable or disable submit ui element
 */
public abstract class VerifySubmitEvent {

	/**
	 * Implementations receive the enabled state the submit element should take.
	 */
	public abstract void setSubmitEnabled(boolean isEnabled);
	
}
