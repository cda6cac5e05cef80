/*
 * Acquisition module window that initializes AcqSession as soon as it is built and has empty
 * update and open hooks.
 */
package com.lm.acquisition;

import com.lm.LmWindow;
import com.lm.LmWindowContext;
import com.lm.acquisition.common.AcqSession;

public class AcquisitionWindow extends LmWindow {

	public AcquisitionWindow(LmWindowContext context) {
		super(context);
		AcqSession.initial();
	}

	@Override
	public void update() {
	}

	@Override
	public void onOpen() {
	}

}
