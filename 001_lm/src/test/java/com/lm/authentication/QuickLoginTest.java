/*
 * Checks that, once the copied config.xml is switched to debug mode, staff id 1 signs in with no
 * password and becomes the current staff member, whose login is admin.
 */
package com.lm.authentication;

import static org.junit.Assert.assertEquals;

import com.lm.LmTestEnvironment;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * Debug mode: the Debug menu's quick login signs a staff member in by id alone.
 */
public class QuickLoginTest {

	@Test
	public void debugModeSignsInByStaffId() throws Exception {
		LmTestEnvironment.startDatabase();
		Path config = Paths.get("config/config.xml");
		String xml = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
		// Config is edited before Config.initial reads it, which is why the test calls
		// startDatabase instead of start.
		Files.write(config, xml.replace("Debug=\"false\"", "Debug=\"true\"").getBytes(StandardCharsets.UTF_8));
		Config.initial(Config.LMDAEMON);
		LmSession.initial();

		assertEquals(1, LmSession.getAuthentication().signinStaff("1", null, false));
		assertEquals("admin", LmSession.getCurrentStaff().getLogin());
	}
}
