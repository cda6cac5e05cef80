/*
 * Checks startup and staff sessions against a test database that is started once for the class.
 * prepareConfiguration(0) must connect, report the LMINST schema and the latest version, and
 * delete the record lock planted for this client's address. Sign-in and sign-out go through the
 * session's AuthenticationObject, whose return codes and used-slot count the tests assert. Each
 * test that signs staff in signs them out again, so the shared session is empty for the next test.
 * One test breaks the permission table so startup fails, then restores it; another runs the config
 * file loader on a temporary path with scripted console input.
 */
package com.lm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lm.authentication.AuthenticationObject;
import com.lm.common.config.Config;
import com.lm.common.config.LmSession;
import com.lm.common.config.impl.ConfigFileLoader;
import com.lm.common.dboperator.PermissionOperator;
import com.lm.common.dboperator.StaffOperator;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.lmoperator.text.Crypto;
import com.lm.common.recordmanager.RecordFixture;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.eclipse.swt.widgets.Display;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program's start: configuration and database, record locks left by this client,
 * signing staff in and out, and the password change of My account.
 */
public class ControlCenterTest {

	/**
	 * Runs once before all tests. The lock row is inserted before prepareConfiguration so that
	 * startup itself has to remove it, which the lock count of zero for ID 7 later proves.
	 */
	@BeforeClass
	public static void start() throws Exception {
		LmTestEnvironment.startDatabase();
		// The IP column holds the local address encoded by Crypto.codeIP, so this row belongs to
		// this client rather than to another address.
		String ip = Crypto.codeIP(java.net.InetAddress.getLocalHost().getAddress());
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm");
				Statement s = c.createStatement()) {
			// a lock this client left behind when it stopped
			s.executeUpdate("INSERT INTO LMINST.RECLOCK (STAFF, IP, REC_TYPE, ID, LOCK_STATE) VALUES (1, '" + ip + "', 'b', 7, 'e')");
		}
		// Later tests depend on the connection and session this successful start sets up.
		assertTrue(ControlCenter.prepareConfiguration(0));
	}

	@Test
	public void startConnectsAndClearsThisClientsLocks() throws Exception {
		assertEquals("LMINST", Config.getSchema());
		assertTrue(Config.isLastestVersion());
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm");
				ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM LMINST.RECLOCK WHERE ID = 7")) {
			rs.next();
			// Zero rows means startup deleted the lock this client left behind.
			assertEquals(0, rs.getInt(1));
		}
	}

	/**
	 * Return codes as asserted: -1 for a wrong password (no slot taken), 1 for success, and -2 for
	 * a staff member who is already signed in.
	 */
	@Test
	public void signInRefusesAWrongPasswordAndASecondSignInOfTheSameStaff() {
		AuthenticationObject authentication = LmSession.getAuthentication();
		assertEquals(-1, authentication.signinStaff("admin", "wrong", false));
		assertEquals(0, authentication.getUsedSlot());

		assertEquals(1, authentication.signinStaff("admin", "admin", false));
		assertEquals("admin", LmSession.getCurrentStaff().getLogin());
		assertTrue(authentication.checkCurrentPermission(LM.PERM_MAIN_CONTAINING[LM.ID_MANAGEMENT], true));
		// The login is given in upper case here and is still refused as a second sign-in of the
		// same staff, so "ADMIN" matches "admin".
		assertEquals(-2, authentication.signinStaff("ADMIN", "admin", false));

		assertEquals(1, authentication.signoutStaff(LmSession.getCurrentStaff(), false));
		assertEquals(0, authentication.getUsedSlot());
		// Once no one is signed in, the management permission check fails, so permissions come
		// from the signed-in staff.
		assertFalse(authentication.checkCurrentPermission(LM.PERM_MAIN_CONTAINING[LM.ID_MANAGEMENT], true));
	}

	/**
	 * With admin and then clerk signed in, only the current staff (clerk) may sign out. Signing
	 * out the other returns -1 and keeps both slots.
	 */
	@Test
	public void withTwoSignedInOnlyTheCurrentStaffSignsOut() throws Exception {
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm");
				Statement s = c.createStatement()) {
			// a second staff member, password "admin"
			s.executeUpdate("INSERT INTO LMINST.STAFF (STAFFGROUPID, LOCID, HONORIFIC, FNAME, LNAME, LANG, LOGIN, PASSWORD, PREF, ADDRESS, PHONE1, PHONE2, NOTE)"
					+ " VALUES (1, 'MAI001', '', 'Desk', 'Clerk', 'e', 'clerk', 'd033e22ae348aeb5660fc2140aec35850c4da997', 'y---------------', '', '', '', '')");
		}
		AuthenticationObject authentication = LmSession.getAuthentication();
		assertEquals(1, authentication.signinStaff("admin", "admin", false));
		Staff first = LmSession.getCurrentStaff();
		assertEquals(1, authentication.signinStaff("clerk", "admin", false));

		assertEquals(-1, authentication.signoutStaff(first, false));
		assertEquals(2, authentication.getUsedSlot());
		assertEquals("clerk", LmSession.getCurrentStaff().getLogin());

		assertEquals(1, authentication.signoutStaff(LmSession.getCurrentStaff(), false));
		// After clerk leaves, admin is current again, so the same call signs admin out. The
		// STAFFLOGIN query then checks that every sign-in row has a LOGOUT.
		assertEquals(1, authentication.signoutStaff(LmSession.getCurrentStaff(), false));
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm");
				ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM LMINST.STAFFLOGIN WHERE LOGOUT IS NULL")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	@Test
	public void changedPasswordSignsIn() {
		AuthenticationObject authentication = LmSession.getAuthentication();
		assertEquals(1, authentication.signinStaff("admin", "admin", false));
		assertEquals(1, StaffOperator.changeStaffPassword(LmSession.getCurrentStaff(), "secret1"));
		authentication.signoutStaff(LmSession.getCurrentStaff(), false);

		assertEquals(-1, authentication.signinStaff("admin", "admin", false));
		assertEquals(1, authentication.signinStaff("admin", "secret1", false));
		StaffOperator.changeStaffPassword(LmSession.getCurrentStaff(), "admin");
		authentication.signoutStaff(LmSession.getCurrentStaff(), false);
	}

	/**
	 * Clearing the static permissions field makes PermissionOperator read the table again.
	 * Renaming the table makes that read fail during startup.
	 */
	@Test
	public void aStartWhoseDatabaseSetupFailsBehindTheSplashFails() throws Exception {
		// a new program, whose permission list isn't loaded yet, can't read the permission table
		// while the splash sets the database up
		Field loaded = PermissionOperator.class.getDeclaredField("permissions");
		loaded.setAccessible(true);
		loaded.set(null, null);
		execute("ALTER TABLE LMINST.PERMISSION RENAME TO PERMISSION_GONE");
		// The answering thread is started before the call and interrupted afterwards, so the
		// failed start returns false instead of waiting on its message.
		Thread answer = RecordFixture.answerTheMessage(Display.getDefault());
		try {
			assertFalse(ControlCenter.prepareConfiguration(0));
		} finally {
			answer.interrupt();
			// Restored in finally, so the table comes back even when the assertion fails.
			execute("ALTER TABLE LMINST.PERMISSION_GONE RENAME TO PERMISSION");
		}
		// the table back, the start succeeds again (and the other cases run on it)
		assertTrue(ControlCenter.prepareConfiguration(0));
		assertTrue(PermissionOperator.isInitial());
	}

	/**
	 * Each statement runs on its own JDBC connection, which auto-commits by default, so the DDL
	 * takes effect immediately.
	 */
	private static void execute(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(LmTestEnvironment.url, "lm", "lm"); Statement s = c.createStatement()) {
			s.executeUpdate(sql);
		}
	}

	/**
	 * The timeout turns a loader that blocks on the console into a failure instead of a hang.
	 */
	@Test(timeout = 30000)
	public void aMissingConfigFileIsMadeWhenTheConsoleInputEndsEarly() throws Exception {
		// no config.xml yet: the settings are asked on the console, whose input ends after the first answer
		Path file = Files.createTempDirectory("lmconfig").resolve("config.xml");
		InputStream console = System.in;
		// The only answer is "2.3", which becomes the build version. The input then ends, the
		// client branch is left as "", and the file is still written.
		System.setIn(new ByteArrayInputStream("2.3\n".getBytes()));
		try {
			ConfigFileLoader loader = new ConfigFileLoader(file.toString());
			assertTrue(loader.initial());
			assertEquals("2.3", loader.getConfig().getBuildVersion());
			assertEquals("", loader.getConfig().getClientBranch());
			assertTrue(Files.exists(file));
		} finally {
			// System.in is restored so later code reads the real console.
			System.setIn(console);
		}
	}
}
