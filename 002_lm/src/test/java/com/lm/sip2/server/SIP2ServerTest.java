package com.lm.sip2.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ceridwen.circulation.SIP.messages.ACSStatus;
import com.ceridwen.circulation.SIP.messages.Login;
import com.ceridwen.circulation.SIP.messages.PatronInformation;
import com.ceridwen.circulation.SIP.messages.PatronInformationResponse;
import com.ceridwen.circulation.SIP.messages.SCStatus;
import com.ceridwen.circulation.SIP.types.enumerations.ProtocolVersion;
import com.ceridwen.circulation.SIP.types.enumerations.StatusCode;
import com.lm.LmTestEnvironment;
import com.lm.common.config.LmConfig;
import com.lm.common.lmoperator.text.Crypto;
import com.lm.sip2.client.ClientSocketToServer;
import com.lm.sip2.client.LMSIP2Connection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SIP2 server started as P2 starts (SIP2Server.main) and its message handler, against the
 * DB2 stand-in.
 */
public class SIP2ServerTest {
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		LmTestEnvironment.startDatabase();
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		SIP2Server.main(new String[] { String.valueOf(port) });
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("localhost", port)) {
				return;
			} catch (java.io.IOException notYet) {
				Thread.sleep(100);
			}
		}
	}

	/** Jobs 84/85: the terminal's SC status request over the wire to the started server. */
	@Test
	public void terminalGetsServerStatus() throws Exception {
		LMSIP2Connection conn = new LMSIP2Connection("localhost", port, 5000, 10000, 0, 100);
		conn.connect();
		try {
			ACSStatus status = ClientSocketToServer.callSCStatus(conn, 40, StatusCode.OK, ProtocolVersion.VERSION_2_00);
			assertNotNull(status);
			assertTrue(status.isOnlineStatus());
			assertTrue(status.getSupportedMessages().isSet(1));
			assertEquals(LmConfig.getValue(48), status.getLibraryName());
		} finally {
			conn.disconnect();
		}
	}

	/** The server checks checksums loosely: a request with a wrong one is still answered. */
	@Test
	public void requestWithBadChecksumIsAnswered() throws Exception {
		try (Socket s = new Socket("localhost", port)) {
			s.setSoTimeout(10000);
			OutputStream out = s.getOutputStream();
			out.write("9900302.00AY1AZ0000\r".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			String answer = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
			assertTrue(answer, answer.startsWith("98Y"));
			assertTrue(answer, answer.contains("AY1AZ"));
		}
	}

	@Test
	public void statusReportsOnline() {
		SCStatus request = new SCStatus();
		request.setProtocolVersion(ProtocolVersion.VERSION_2_00);
		ACSStatus status = new SIP2MsgHandler().Status(request);
		assertTrue(status.isOnlineStatus());
		assertTrue(status.isCheckInOk());
		assertEquals(Integer.parseInt(LmConfig.getValue(44)) / 1000, status.getTimeoutPeriod());
	}

	@Test
	public void loginChecksStaffPassword() {
		SIP2MsgHandler handler = new SIP2MsgHandler();
		assertTrue(handler.Login(login("admin", "admin")).isOk());
		assertFalse(handler.Login(login("admin", "wrong")).isOk());
	}

	private static Login login(String user, String password) {
		Login login = new Login();
		login.setUIDAlgorithm("1");
		login.setPWDAlgorithm("1");
		login.setLoginUserId(Crypto.base64Encode(user, "UTF-8"));
		login.setLoginPassword(Crypto.base64Encode(password, "UTF-8"));
		login.setLocationCode("MAI001");
		return login;
	}

	@Test
	public void unknownPatronIsInvalid() {
		PatronInformation request = new PatronInformation();
		request.setTransactionDate(new Date());
		request.setPatronIdentifier("NO-SUCH-PATRON");
		PatronInformationResponse response = new SIP2MsgHandler().PatronInformation(request);
		assertFalse(response.isValidPatron());
		assertEquals("Invalid patron", response.getPersonalName());
	}
}
