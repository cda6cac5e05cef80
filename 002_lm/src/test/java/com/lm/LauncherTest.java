package com.lm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.common.config.LmSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * The launcher (jobs 2 and 4): a staff member signed in through ControlCenter opens a module
 * window that the permissions allow.
 */
public class LauncherTest {

	@Test(timeout = 180000)
	public void signedInStaffOpensAModuleWindow() throws Exception {
		LmTestEnvironment.startDatabase();
		assertTrue(ControlCenter.prepareConfiguration(0));
		ControlCenter.started = true;
		final Display display = Display.getDefault();
		final List<Object> seen = new ArrayList<Object>();
		display.asyncExec(new Runnable() {
			public void run() {
				seen.add(ControlCenter.signInStaff("admin", "admin"));
				display.asyncExec(new Runnable() {
					public void run() {
						LmWindow window = ControlCenter.mainContext.getWindow(LM.ID_MANAGEMENT, false);
						seen.add(window != null && window.isOpened());
						seen.add(ControlCenter.main.shell.isVisible());
						LmSession.getAuthentication().signoutStaff(LmSession.getCurrentStaff(), false);
						window.close();
						ControlCenter.main.shell.dispose();
					}
				});
				ControlCenter.callModule(LM.ID_MANAGEMENT);
			}
		});
		ControlCenter.callMain();
		assertEquals(Arrays.asList((Object) true, true, false), seen);
	}
}
