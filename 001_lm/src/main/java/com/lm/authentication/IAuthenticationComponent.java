/*
 * SWT component contract: exposes its composite and refreshes from an AuthenticationObject.
 */
package com.lm.authentication;

import org.eclipse.swt.widgets.Composite;

public interface IAuthenticationComponent {

	public Composite getComposite();
	
	public void updateContent(AuthenticationObject object);
	
}
