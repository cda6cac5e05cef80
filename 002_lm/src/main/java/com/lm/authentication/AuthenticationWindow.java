/*
 * Sizes the authentication window to a minimum of 630 by 438 pixels. On update, it walks its
 * components in order, pushing the current staff's permissions to each open one until it reaches
 * the AuthenticationController.
 */
package com.lm.authentication;

import com.lm.LmComponent;
import com.lm.LmWindow;
import com.lm.LmWindowContext;
import com.lm.authentication.impl.AuthenticationController;
import com.lm.common.config.LmSession;

public class AuthenticationWindow  extends LmWindow {

	/**
	 * Constructor
	 * @param windowContext
	 */
	public AuthenticationWindow(LmWindowContext windowContext) {
		super(windowContext);
		minWidth = 630;
		minHeight = 438;
		shell.setMinimumSize(minWidth, minHeight);
		shell.setSize(minWidth, minHeight);
	}

	@Override
	public void onOpen() {
		
	}
	
	@Override
	public void update() {
		if(getSize() > 0){
			for (int i = 0; i < getSize(); i++) {
				LmComponent c = getComponent(i);
				if (c != null && !c.isClosed()) {
					// The authentication controller refreshes its content and ends the update
					if(c.getClass().equals(AuthenticationController.class)){
						((AuthenticationController)c).updateContent();
						// Stopping here means components after the controller get neither a
						// content refresh nor a permission update in this pass.
						break;
					}
					c.updatePermission(LmSession.getCurrentStaff());
				}
			}
		}		
	}
}
