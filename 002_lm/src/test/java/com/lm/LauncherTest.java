/*
 * Starts the program for real with Debug set to true in config/config.xml. It queues a sign-in and
 * a module call on the display, then runs callMain's event loop. Nested asyncExec blocks collect
 * results into seen, and these are compared only after the loop returns.
 */
package com.lm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.lmoperator.text.Crypto;
import com.lm.common.recordmanager.RecordFixture;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.Test;

/**
 * The launcher: a staff member signed in through ControlCenter opens a module
 * window that the permissions allow; in debug mode its Debug > Clear lock, answered Yes,
 * releases this client's record locks.
 */
public class LauncherTest {

	@Test(timeout = 180000)
	public void signedInStaffOpensAModuleWindow() throws Exception {
		LmTestEnvironment.startDatabase();
		Path config = Paths.get("config", "config.xml");
		// Rewrites the config file in place, so debug mode stays on for later runs that read it.
		Files.write(config, new String(Files.readAllBytes(config), "UTF-8").replace("Debug=\"false\"", "Debug=\"true\"").getBytes("UTF-8"));
		assertTrue(ControlCenter.prepareConfiguration(0));
		ControlCenter.started = true;
		final Display display = Display.getDefault();
		final List<Object> seen = new ArrayList<Object>();
		// Runs once callMain dispatches events. The inner runnable is queued before callModule, so
		// it runs after the module window has opened.
		display.asyncExec(new Runnable() {
			public void run() {
				seen.add(ControlCenter.signInStaff("admin", "admin"));
				display.asyncExec(new Runnable() {
					public void run() {
						LmWindow window = ControlCenter.mainContext.getWindow(LM.ID_MANAGEMENT, false);
						seen.add(window != null && window.isOpened());
						seen.add(ControlCenter.main.shell.isVisible());
						try {
							DbConfig.getInstance().updateRecord("INSERT INTO LMINST.RECLOCK (STAFF, IP, REC_TYPE, ID, LOCK_STATE) VALUES (1, '"
									+ Crypto.codeIP(Config.getClientIp().getAddress()) + "', 'b', 7, 'e')");
							DbConfig.getInstance().commit();
							// A thread presses Yes on the confirmation, so the Debug menu's first
							// item, Clear lock, can finish.
							Thread yes = RecordFixture.pressOnTheMessage(display, "Yes");
							window.menuDebug.getItem(0).notifyListeners(SWT.Selection, new Event());
							yes.interrupt();
							seen.add(LmTestEnvironment.count("SELECT COUNT(*) FROM LMINST.RECLOCK"));
						} catch (Exception e) {
							seen.add(e);
						}
						LmSession.getAuthentication().signoutStaff(LmSession.getCurrentStaff(), false);
						window.close();
						// Disposing the main shell ends callMain's loop, so the assertion below
						// can run.
						ControlCenter.main.shell.dispose();
					}
				});
				ControlCenter.callModule(LM.ID_MANAGEMENT);
			}
		});
		ControlCenter.callMain();
		// Expected, in order: sign-in succeeded, the management window is open, the main shell is
		// hidden, and no locks remain.
		assertEquals(Arrays.asList((Object) true, true, false, 0), seen);
	}
}
