/*
 * Exercises the SIP2 server in two ways. startServer launches SIP2Server.main once on a free port
 * and waits until it accepts connections; some tests then talk to it over a socket, either through
 * LMSIP2Connection or as raw lines from sendLine with a computed checksum. The other tests call
 * SIP2MsgHandler methods directly with request objects built by the small factory methods. Patrons
 * and items are inserted straight into the LMINST tables with barcodes from one shared counter,
 * each insert committed. The tests check both the responses and the rows the handler changes.
 */
package com.lm.sip2.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ceridwen.circulation.SIP.messages.ACSStatus;
import com.ceridwen.circulation.SIP.messages.CheckIn;
import com.ceridwen.circulation.SIP.messages.CheckInResponse;
import com.ceridwen.circulation.SIP.messages.CheckOut;
import com.ceridwen.circulation.SIP.messages.CheckOutResponse;
import com.ceridwen.circulation.SIP.messages.FeePaid;
import com.ceridwen.circulation.SIP.messages.FeePaidResponse;
import com.ceridwen.circulation.SIP.messages.ItemInformation;
import com.ceridwen.circulation.SIP.messages.ItemInformationResponse;
import com.ceridwen.circulation.SIP.messages.Login;
import com.ceridwen.circulation.SIP.messages.PatronInformation;
import com.ceridwen.circulation.SIP.messages.PatronInformationResponse;
import com.ceridwen.circulation.SIP.types.enumerations.CirculationStatus;
import com.ceridwen.circulation.SIP.types.enumerations.FeeType;
import com.ceridwen.circulation.SIP.types.enumerations.PaymentType;
import com.ceridwen.circulation.SIP.types.enumerations.ProtocolVersion;
import com.ceridwen.circulation.SIP.types.enumerations.StatusCode;
import com.lm.LmTestEnvironment;
import com.lm.common.config.LmConfig;
import com.lm.common.db.DbConfig;
import com.lm.common.lmoperator.text.Crypto;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.sip2.client.ClientSocketToServer;
import com.lm.sip2.client.LMSIP2Connection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SIP2 server started as P2 starts (SIP2Server.main) and its message handler, against the
 * DB2 stand-in.
 */
public class SIP2ServerTest {
	/**
	 * Seeds the shared barcode counter from the clock: the last five digits of the millisecond
	 * time, times ten. For example, a time ending in 12345 gives 123450, so the first barcode
	 * drawn is 123451. Patrons and items both draw from this counter, so within a run a patron
	 * card and an item never share a number.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger((int) (System.currentTimeMillis() % 100000) * 10);
	/**
	 * Free port picked once in startServer and used by every socket test of the class.
	 */
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		LmTestEnvironment.startDatabase();
		// Opening and at once closing a socket on port 0 takes a free port from the system and
		// releases it for the server to bind.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// main gets the port as its only argument. The loop below then polls with connections, at
		// most 100 tries 100 ms apart (about 10 seconds in all).
		SIP2Server.main(new String[] { String.valueOf(port) });
		for (int i = 0; i < 100; i++) {
			// A successful connect means the server is listening; the socket is closed at once and
			// setup ends.
			try (Socket s = new Socket("localhost", port)) {
				return;
			} catch (java.io.IOException notYet) {
				Thread.sleep(100);
			}
		}
	}

	/** The terminal's SC status request over the wire to the started server. */
	@Test
	public void terminalGetsServerStatus() throws Exception {
		LMSIP2Connection conn = new LMSIP2Connection("localhost", port, 5000, 10000, 0, 100);
		conn.connect();
		try {
			// Sends an SC status request with status code OK and protocol 2.00 and expects an ACS
			// status back. Its library name and timeout must match configuration values 48 and 44.
			ACSStatus status = ClientSocketToServer.callSCStatus(conn, 40, StatusCode.OK, ProtocolVersion.VERSION_2_00);
			assertNotNull(status);
			assertTrue(status.isOnlineStatus());
			assertTrue(status.getSupportedMessages().isSet(1));
			assertEquals(LmConfig.getValue(48), status.getLibraryName());
			// The reported timeout period is configuration 44 divided by 1000 with integer
			// division, e.g. 30000 gives 30.
			assertEquals(Integer.parseInt(LmConfig.getValue(44)) / 1000, status.getTimeoutPeriod());
		} finally {
			conn.disconnect();
		}
	}

	/** The server checks checksums loosely: a request with a wrong one is still answered. */
	@Test
	public void requestWithBadChecksumIsAnswered() throws Exception {
		// An SC status request (99) with sequence number 1 and a fixed checksum 0000 that does not
		// match the line. Since the line does not end in AZ, sendLine sends it unchanged. The
		// answer must still be an ACS status (98) with on-line flag Y that echoes the sequence
		// number.
		String answer = sendLine("9900302.00AY1AZ0000");
		assertTrue(answer, answer.startsWith("98Y"));
		assertTrue(answer, answer.contains("AY1AZ"));
	}

	/** Sends one SIP2 line (the checksum is added when the line ends in AZ) and reads the answer. */
	private static String sendLine(String line) throws Exception {
		// Only a line ending with the AZ tag gets a checksum, so a caller can pass a line that
		// already carries its own checksum.
		if (line.endsWith("AZ")) {
			// The SIP2 checksum is the negated byte sum kept to 16 bits and written as four
			// upper-case hex digits. For example, bytes summing to 0x1234 give (-0x1234) & 0xFFFF
			// = 0xEDCC, appended as "EDCC".
			int sum = 0;
			for (byte b : line.getBytes(StandardCharsets.UTF_8)) {
				sum += b & 0xFF;
			}
			line += String.format("%04X", (-sum) & 0xFFFF);
		}
		try (Socket s = new Socket("localhost", port)) {
			s.setSoTimeout(10000);
			OutputStream out = s.getOutputStream();
			// Each message ends with a carriage return. The reply is read as one line, and the
			// 10-second socket timeout bounds the wait for it.
			out.write((line + "\r").getBytes(StandardCharsets.UTF_8));
			out.flush();
			return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
		}
	}

	@Test
	public void loginChecksStaffPassword() {
		SIP2MsgHandler handler = new SIP2MsgHandler();
		// The handler is used directly, without the socket server: the right staff password gives
		// an OK login and a wrong one does not.
		assertTrue(handler.Login(login("admin", "admin")).isOk());
		assertFalse(handler.Login(login("admin", "wrong")).isOk());
	}

	private static Login login(String user, String password) {
		Login login = new Login();
		// Both algorithm fields are set to "1", and the user id and password are sent
		// Base64-encoded in UTF-8.
		login.setUIDAlgorithm("1");
		login.setPWDAlgorithm("1");
		login.setLoginUserId(Crypto.base64Encode(user, "UTF-8"));
		login.setLoginPassword(Crypto.base64Encode(password, "UTF-8"));
		login.setLocationCode("MAI001");
		return login;
	}

	/** An unknown patron card: no patron information and no loan. */
	@Test
	public void unknownPatronIsInvalid() throws Exception {
		SIP2MsgHandler handler = new SIP2MsgHandler();
		// A barcode with no patron row gives an invalid patron whose personal-name field carries
		// the text "Invalid patron".
		PatronInformationResponse response = handler.PatronInformation(patronInformation("NO-SUCH-PATRON"));
		assertFalse(response.isValidPatron());
		assertEquals("Invalid patron", response.getPersonalName());

		String item = item("Not for strangers");
		CheckOutResponse out = handler.CheckOut(checkOut("NO-SUCH-PATRON", item));
		// The refused check-out must leave the item row as item() stored it, with status 'a'.
		assertFalse(out.isOk());
		assertEquals("a", value("SELECT ITEM_STATUS FROM LMINST.ITEM WHERE BARCODE = ?", item));
	}

	/**
	 * Patron status (23), which the terminal has no tab for, as a self-check machine sends it: the
	 * patron's password is valid only when it is the one stored for the patron.
	 */
	@Test
	public void patronStatusOfPatron() throws Exception {
		String patron = patron("Status");
		// The stored password is the Crypto.sha1 digest of "secret", while the request below
		// carries the plain text. The test expects that plain text to be accepted against the
		// stored digest.
		try (PreparedStatement ps = db().prepareStatement("UPDATE LMINST.PATRON SET PASSWORD = ? WHERE BARCODE = ?")) {
			ps.setString(1, Crypto.sha1("secret"));
			ps.setString(2, patron);
			ps.executeUpdate();
		}
		// Commits the password before the server is asked about the patron.
		db().commit();
		String answer = patronStatus(patron, "secret");
		// 24 is the patron status response. AE carries the personal name, "Test Status" from FNAME
		// and LNAME; BL Y marks a valid patron and CQ Y a valid password.
		assertTrue(answer, answer.startsWith("24"));
		assertTrue(answer, answer.contains("|AA" + patron + "|"));
		assertTrue(answer, answer.contains("|AETest Status|"));
		assertTrue(answer, answer.contains("|BLY|"));
		assertTrue(answer, answer.contains("|CQY|"));
		answer = patronStatus(patron, "wrong");
		// With a wrong password the same request answers CQ N.
		assertTrue(answer, answer.contains("|CQN|"));
	}

	private static String patronStatus(String patron, String password) throws Exception {
		// Code 23, language 000, then an 18-character date: date, four blank zone characters and
		// time. Then come institution LM, the patron id, an empty terminal password, the patron
		// password and sequence number 2. The line ends in AZ, so sendLine adds the checksum.
		return sendLine("23000" + new java.text.SimpleDateFormat("yyyyMMdd    HHmmss").format(new Date())
				+ "AOLM|AA" + patron + "|AC|AD" + password + "|AY2AZ");
	}

	/** Check out and check in through the circulation workflows; item information on the way. */
	@Test
	public void checkOutItemInformationCheckIn() throws Exception {
		SIP2MsgHandler handler = new SIP2MsgHandler();
		String patron = patron("Borrower");
		String item = item("Self-check title");

		// Before the loan the item reports available, and its title identifier is the BIBBASE
		// title that item() stored.
		ItemInformationResponse info = handler.ItemInformation(itemInformation(item));
		assertEquals(CirculationStatus.AVAILABLE, info.getCirculationStatus());
		assertEquals("Self-check title", info.getTitleIdentifier());

		CheckOutResponse out = handler.CheckOut(checkOut(patron, item));
		assertTrue(out.getScreenMessage(), out.isOk());
		assertNotNull(out.getDueDate());
		// After the check-out the item row's status is 'o'.
		assertEquals("o", value("SELECT ITEM_STATUS FROM LMINST.ITEM WHERE BARCODE = ?", item));
		// recorded as the self-check's staff, whose transactions SIP2 monitoring lists
		assertEquals(LmConfig.getValue(47), value("SELECT MAX(cd.STAFFID) FROM LMINST.CIRCDETAIL cd JOIN LMINST.CIRCTRAN ct"
				+ " ON ct.CIRCID = cd.CIRCID JOIN LMINST.ITEM it ON it.ITEMID = ct.ITEMID WHERE it.BARCODE = ?", item));

		info = handler.ItemInformation(itemInformation(item));
		assertEquals(CirculationStatus.CHARGED, info.getCirculationStatus());

		PatronInformation request = patronInformation(patron);
		// Item range 1 to 10 with summary position 2 (charged items) asks for the patron's loans.
		// Each entry starts with the title, "_I" and the item barcode.
		request.setStartItem(1);
		request.setEndItem(10);
		request.getSummary().set(2);
		PatronInformationResponse patronInfo = handler.PatronInformation(request);
		assertTrue(patronInfo.isValidPatron());
		assertEquals(1, patronInfo.getChargedItemsCount());
		assertTrue(patronInfo.getChargedItems()[0], patronInfo.getChargedItems()[0].startsWith("Self-check title_I" + item));

		CheckInResponse in = handler.CheckIn(checkIn(item));
		assertTrue(in.getScreenMessage(), in.isOk());
		// Check-in must close the loan: no CIRCTRAN row of the item is left with status 'o'.
		assertEquals("0", value("SELECT COUNT(*) FROM LMINST.CIRCTRAN WHERE ITEMID = (SELECT ITEMID FROM LMINST.ITEM WHERE BARCODE = ?) AND STATUS = 'o'", item));
	}

	/** A barcode that no item has: check-in and check-out answer that the item was not found. */
	@Test
	public void unknownItemIsNotFound() {
		SIP2MsgHandler handler = new SIP2MsgHandler();
		// Check-in and check-out give the same screen message for an unknown barcode; check-out
		// does so here with an unknown patron as well.
		CheckInResponse in = handler.CheckIn(checkIn("NO-SUCH-ITEM"));
		assertFalse(in.isOk());
		assertEquals("Item was not found.", in.getScreenMessage());
		CheckOutResponse out = handler.CheckOut(checkOut("NO-SUCH-PATRON", "NO-SUCH-ITEM"));
		assertFalse(out.isOk());
		assertEquals("Item was not found.", out.getScreenMessage());
	}

	/** Patron information with no item range (BP/BQ) lists the patron's overdue loan with its due date. */
	@Test
	public void overdueItemsWithoutARangeAreListedWithTheirDueDate() throws Exception {
		SIP2MsgHandler handler = new SIP2MsgHandler();
		String patron = patron("Overdue");
		String item = item("Overdue title");
		assertTrue(handler.CheckOut(checkOut(patron, item)).isOk());
		// Setting ODUE_LVL to 1 directly marks the loan overdue without moving its due date.
		update("UPDATE LMINST.ITEM SET ODUE_LVL = 1 WHERE BARCODE = ?", item);

		PatronInformation request = patronInformation(patron);
		// Only summary position 1 (overdue items) is set, with no start or end item.
		request.getSummary().set(1);
		PatronInformationResponse patronInfo = handler.PatronInformation(request);
		assertEquals(1, patronInfo.getOverdueItemsCount());
		assertNotNull(patronInfo.getOverdueItems());
		// The expected entry is the title, "_I", the barcode, "_" and the item's DUE_DATE as
		// DateOperator formats it.
		assertEquals("Overdue title_I" + item + "_" + DateOperator.toDateTimeString(Timestamp.valueOf(
				value("SELECT DUE_DATE FROM LMINST.ITEM WHERE BARCODE = ?", item))), patronInfo.getOverdueItems()[0]);
	}

	/** A late check-in charges a fine; the patron pays it in cash at the self-check. */
	@Test
	public void feePaidSettlesTheFine() throws Exception {
		SIP2MsgHandler handler = new SIP2MsgHandler();
		String patron = patron("Late");
		String item = item("Returned late");
		assertTrue(handler.CheckOut(checkOut(patron, item)).isOk());
		// The due date is moved 17 days back, in both the open CIRCTRAN row and the ITEM row,
		// before check-in. The return is then late and leaves an amount in PATRON.OWED.
		update("UPDATE LMINST.CIRCTRAN SET DUE = DATEADD('DAY', -17, DUE) WHERE ITEMID = (SELECT ITEMID FROM LMINST.ITEM WHERE BARCODE = ?) AND STATUS = 'o'", item);
		update("UPDATE LMINST.ITEM SET DUE_DATE = DATEADD('DAY', -17, DUE_DATE) WHERE BARCODE = ?", item);
		assertTrue(handler.CheckIn(checkIn(item)).isOk());
		double owed = Double.parseDouble(value("SELECT OWED FROM LMINST.PATRON WHERE BARCODE = ?", patron));
		assertTrue(owed > 0);

		FeePaid card = feePaid(patron, owed, PaymentType.CREDIT_CARD);
		// A credit-card payment of the full amount is refused. The cash payment below is accepted
		// and brings OWED to 0 within 0.001.
		assertFalse(handler.FeePaid(card).isPaymentAccepted());

		FeePaidResponse paid = handler.FeePaid(feePaid(patron, owed, PaymentType.CASH));
		assertTrue(paid.getScreenMessage(), paid.isPaymentAccepted());
		assertEquals(0.0, Double.parseDouble(value("SELECT OWED FROM LMINST.PATRON WHERE BARCODE = ?", patron)), 0.001);
	}

	/** Item information on a lent item reported missing: its fee is 50, the price and its unpaid missing-item fine. */
	@Test
	public void missingItemFeeIncludesItsFine() throws Exception {
		SIP2MsgHandler handler = new SIP2MsgHandler();
		String patron = patron("Missing");
		String item = item("Missing title");
		assertTrue(handler.CheckOut(checkOut(patron, item)).isOk());
		// Marks the lent item missing ('m') at overdue level 1.
		update("UPDATE LMINST.ITEM SET ITEM_STATUS = 'm', ODUE_LVL = 1 WHERE BARCODE = ?", item);
		// Adds an unpaid fine of 30 with charge type 'm' and CIRCID -1, taking the patron id from
		// the item's row.
		update("INSERT INTO LMINST.FINETRAN (LOCID, PTNID, ITEMID, CIRCID, \"DATE\", CHARGE_TYPE, AMT, UNPAID)"
				+ " SELECT 'MAI001', PTNID, ITEMID, -1, CURRENT_TIMESTAMP, 'm', 30, 30 FROM LMINST.ITEM WHERE BARCODE = ?", item);

		ItemInformationResponse info = handler.ItemInformation(itemInformation(item));
		assertEquals(CirculationStatus.MISSING, info.getCirculationStatus());
		// The fee is checked in the encoded response text rather than through a getter.
		assertTrue(info.encode(null), info.encode(null).contains("BV330.00Bt|"));
	}

	/** Patron information on the patron, as of now; the callers add the item range and summary they ask for. */
	private static PatronInformation patronInformation(String patron) {
		PatronInformation request = new PatronInformation();
		request.setTransactionDate(new Date());
		request.setPatronIdentifier(patron);
		return request;
	}

	private static ItemInformation itemInformation(String item) {
		ItemInformation request = new ItemInformation();
		request.setTransactionDate(new Date());
		request.setItemIdentifier(item);
		return request;
	}

	private static CheckOut checkOut(String patron, String item) {
		CheckOut request = new CheckOut();
		request.setTransactionDate(new Date());
		request.setPatronIdentifier(patron);
		request.setItemIdentifier(item);
		return request;
	}

	private static CheckIn checkIn(String item) {
		CheckIn request = new CheckIn();
		request.setTransactionDate(new Date());
		// The return date is now as well, so the check-in is on time unless a test has moved the
		// due date.
		request.setReturnDate(new Date());
		request.setItemIdentifier(item);
		return request;
	}

	private static FeePaid feePaid(String patron, double amount, PaymentType paymentType) {
		FeePaid request = new FeePaid();
		request.setTransactionDate(new Date());
		request.setPatronIdentifier(patron);
		// The fee type is always OVERDUE. The amount is String.valueOf of the double, e.g. 12.5
		// gives "12.5".
		request.setFeeType(FeeType.OVERDUE);
		request.setPaymentType(paymentType);
		request.setFeeAmount(String.valueOf(amount));
		return request;
	}

	// Patrons and items as the record editor stores them (base rows; the editor is the
	// circulation and catalogue parts' screen).

	/** A patron of class 1, card valid for a year; returns the barcode. */
	private static String patron(String lastName) throws SQLException {
		// Patron cards are "P" followed by the next counter value.
		String barcode = "P" + SEQ.incrementAndGet();
		try (PreparedStatement ps = db().prepareStatement("INSERT INTO LMINST.PATRON (PTNCLASSID, BARCODE, TITLE, FNAME,"
				+ " LNAME, HOME_BRANCH, EXP_DATE, CREATED, UPDATED) VALUES (1, ?, '', 'Test', ?, 'MAI', ?, CURRENT_TIMESTAMP,"
				+ " CURRENT_TIMESTAMP)")) {
			ps.setString(1, barcode);
			ps.setString(2, lastName);
			// The card expires one year ahead: 365 days of 86,400,000 ms each. The long literals
			// keep the product (31,536,000,000) from overflowing int.
			ps.setDate(3, new java.sql.Date(System.currentTimeMillis() + 365L * 86400000L));
			ps.executeUpdate();
		}
		db().commit();
		return barcode;
	}

	/** A title with one available item of class 1 at MAI001; returns the item barcode. */
	private static String item(String title) throws SQLException {
		// Items get the bare counter value as barcode, and "A" plus that value as accession
		// number.
		String barcode = String.valueOf(SEQ.incrementAndGet());
		int bibId;
		int itemId;
		try (PreparedStatement ps = db().prepareStatement("INSERT INTO LMINST.BIBBASE (BRANCHID, TITLE, CALL_NUM, CREATED,"
				+ " UPDATED, REC_STATE) VALUES ('MAI', ?, 'QA76 .S5', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 'n')",
				Statement.RETURN_GENERATED_KEYS)) {
			ps.setString(1, title);
			ps.executeUpdate();
			// The generated BIBID links the item row below to its title.
			bibId = key(ps);
		}
		try (PreparedStatement ps = db().prepareStatement("INSERT INTO LMINST.ITEM (ITEMCLASSID, LOCID, BIBID, BARCODE,"
				+ " ACCESSION, PRICE, CREATED, UPDATED) VALUES (1, 'MAI001', ?, ?, ?, 250, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)",
				Statement.RETURN_GENERATED_KEYS)) {
			ps.setInt(1, bibId);
			ps.setString(2, barcode);
			ps.setString(3, "A" + barcode);
			ps.executeUpdate();
			itemId = key(ps);
		}
		// The BIBITEM row ties the bib and the item together.
		try (PreparedStatement ps = db().prepareStatement("INSERT INTO LMINST.BIBITEM (BIBID, ITEMID) VALUES (?, ?)")) {
			ps.setInt(1, bibId);
			ps.setInt(2, itemId);
			ps.executeUpdate();
		}
		// One commit covers all three inserts.
		db().commit();
		return barcode;
	}

	private static Connection db() {
		return DbConfig.getInstance().getConnection();
	}

	/**
	 * Reads the first generated key of the statement just run.
	 */
	private static int key(PreparedStatement ps) throws SQLException {
		try (ResultSet keys = ps.getGeneratedKeys()) {
			keys.next();
			return keys.getInt(1);
		}
	}

	/**
	 * Binds one string parameter and returns the first column of the first row, or null when there
	 * is none.
	 */
	private static String value(String sql, String param) throws SQLException {
		try (PreparedStatement ps = db().prepareStatement(sql)) {
			ps.setString(1, param);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/**
	 * Commits after each change, so the handler sees the changed rows.
	 */
	private static void update(String sql, String param) throws SQLException {
		try (PreparedStatement ps = db().prepareStatement(sql)) {
			ps.setString(1, param);
			ps.executeUpdate();
		}
		db().commit();
	}
}
