/*
 * A window built from an LmWindowContext whose update and onOpen overrides are left empty.
 */
package com.lm.management;

import com.lm.LmWindow;
import com.lm.LmWindowContext;

public class ManagementWindow extends LmWindow{

	public ManagementWindow(LmWindowContext context) {
		super(context);
	}
	
	@Override
	public void update() {
	}

	@Override
	public void onOpen() {
		
	}
}
