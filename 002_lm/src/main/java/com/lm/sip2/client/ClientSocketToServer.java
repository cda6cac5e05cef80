/*
 * Builds SIP2 circulation requests, sends each through a Connection via callServer, and casts the
 * reply to the expected response type, returning null when sending throws or the reply has another
 * type. The public call* methods are the reusable operations and log only through log4j. main sets
 * up logging, Config and the splash, then builds and prints two sample messages without opening
 * any connection. serverCalling connects using LmConfig settings, creates the shared writer out,
 * then runs a status, patron and item exchange. The println helpers write through out, so out must
 * exist before testPatronInformation or the private callSCStatus runs.
 */
package com.lm.sip2.client;

import com.ceridwen.circulation.SIP.messages.ACSStatus;
import com.ceridwen.circulation.SIP.messages.CheckIn;
import com.ceridwen.circulation.SIP.messages.CheckInResponse;
import com.ceridwen.circulation.SIP.messages.CheckOut;
import com.ceridwen.circulation.SIP.messages.CheckOutResponse;
import com.ceridwen.circulation.SIP.messages.EndPatronSession;
import com.ceridwen.circulation.SIP.messages.EndSessionResponse;
import com.ceridwen.circulation.SIP.messages.FeePaid;
import com.ceridwen.circulation.SIP.messages.FeePaidResponse;
import com.ceridwen.circulation.SIP.messages.ItemInformation;
import com.ceridwen.circulation.SIP.messages.ItemInformationResponse;
import com.ceridwen.circulation.SIP.messages.Login;
import com.ceridwen.circulation.SIP.messages.LoginResponse;
import com.ceridwen.circulation.SIP.messages.Message;
import com.ceridwen.circulation.SIP.messages.PatronInformation;
import com.ceridwen.circulation.SIP.messages.PatronInformationResponse;
import com.ceridwen.circulation.SIP.messages.SCStatus;
import com.ceridwen.circulation.SIP.transport.Connection;
import com.ceridwen.circulation.SIP.transport.SocketConnection;
import com.ceridwen.circulation.SIP.types.enumerations.CurrencyType;
import com.ceridwen.circulation.SIP.types.enumerations.FeeType;
import com.ceridwen.circulation.SIP.types.enumerations.Language;
import com.ceridwen.circulation.SIP.types.enumerations.PaymentType;
import com.ceridwen.circulation.SIP.types.enumerations.ProtocolVersion;
import com.ceridwen.circulation.SIP.types.enumerations.StatusCode;
import com.ceridwen.circulation.SIP.types.flagfields.PatronStatus;
import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSession;
import com.lm.common.config.LmSplash;
import com.lm.common.lmoperator.text.Crypto;
import com.lm.sip2.server.SIP2MsgHandler;

import java.io.BufferedWriter;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ClientSocketToServer {

	/**
	 * Connection and idle timeouts are both 30000; serverCalling passes them and the two retry
	 * values below to the SocketConnection setters.
	 */
	private static int CONNECTION_TIMEOUT = 30000;
	private static int IDLE_TIMEOUT = 30000;
	/**
	 * One retry attempt, with a wait of 2000 between tries, as passed to setRetryAttempts and
	 * setRetryWait.
	 */
	private static int RETRY_ATTEMPS = 1;
	private static int RETRY_WAIT = 2000;

	/**
	 * Shared UTF-8 writer on standard output; it stays null until serverCalling assigns it, and
	 * println and printlnByte need it set.
	 */
	private static BufferedWriter out;

	public static void main(String[] args) {

		// Any setup failure prints the stack trace and ends main before initial runs.
		try {
			PropertyConfigurator.configure("log4j.properties");
			Config.initial('d');
			LmSplash splash = new LmSplash();
			splash.open(Config.getPobject());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// initial always returns true, so this early return is not taken.
		if (!initial())
			return;

		// Lists the charsets the JVM offers, to check which encodings can be used.
		System.out.print(Charset.availableCharsets());

		// The same terminal password goes on both sample messages.
		String password = "TERMINAL_PASSWORD";

		PatronInformation ptnInfo = new PatronInformation();
		ptnInfo.setLanguage(Language.ENGLISH);
		ptnInfo.setTransactionDate(new Date());
		ptnInfo.setInstitutionId(SIP2MsgHandler.INSTITUTION_ID);
		ptnInfo.setPatronIdentifier("25801025540784");
		ptnInfo.setStartItem(0);
		ptnInfo.setEndItem(100);
		ptnInfo.setTerminalPassword(password);
		// Sets summary flag index 3, the same index testPatronInformation sets.
		ptnInfo.getSummary().set(3);
		// The samples are only formatted and printed here; main sends nothing.
		System.out.print(ptnInfo.toString());

		ItemInformation itemInfo = new ItemInformation();
		itemInfo.setTransactionDate(new Date());
		itemInfo.setInstitutionId(SIP2MsgHandler.INSTITUTION_ID);
		itemInfo.setItemIdentifier("35301454101849");
		itemInfo.setTerminalPassword(password);
		System.out.println(itemInfo.toString());

		// Prints the sequence characters of both sample messages back to back.
		System.out.print(ptnInfo.getSequenceCharacter());
		System.out.print(itemInfo.getSequenceCharacter());
	}

	/**
	 * Sets the system property that names the SIP library's charset to UTF-8, and always reports
	 * success.
	 */
	public static boolean initial() {
		System.setProperty("com.ceridwen.circulation.SIP.charset", "UTF-8");
		return true;
	}

	/**
	 * Runs a sample session against the configured SIP2 server.
	 */
	private static void serverCalling() {

		// Host and port come from the SIP2 server settings (LMCONFIG 40/41), as in SIP2ClientApp.
		Connection connection = new SocketConnection();
		((SocketConnection) connection).setHost(LmConfig.getValue(LmConfig.SIP2_SERVER_IP));
		((SocketConnection) connection).setPort(Integer.parseInt(LmConfig.getValue(LmConfig.SIP2_SERVER_PORT)));
		((SocketConnection) connection).setConnectionTimeout(CONNECTION_TIMEOUT);
		((SocketConnection) connection).setIdleTimeout(IDLE_TIMEOUT);
		((SocketConnection) connection).setRetryAttempts(RETRY_ATTEMPS);
		((SocketConnection) connection).setRetryWait(RETRY_WAIT);
		// Any exception from connect or an exchange prints the trace, disconnects and returns
		// without printing END.
		try {
			connection.connect();

			// Created after connect succeeds, this wraps the stdout descriptor in a UTF-8 writer
			// with a 512-char buffer, so text is written as UTF-8 whatever the platform default
			// is.
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FileDescriptor.out), "UTF-8"), 512);

			callSCStatus(connection);
			// Sends an empty terminal password; a null result means the reply was missing or of
			// the wrong type.
			PatronInformationResponse ptnInfoRes = testPatronInformation(connection, "25801025380256", "");

			// The item lookup runs only for a patron the server reports as valid.
			if (ptnInfoRes != null && ptnInfoRes.isValidPatron()) {
				callItemInformation(connection, "35301454101849", "");
			}
		} catch (Exception e) {

			e.printStackTrace();
			connection.disconnect();
			return;
		}
		println("END");
		connection.disconnect();
	}

	/**
	 * Unlike callPatronInformation, this always asks in English for items 0 to 100 with summary
	 * flag 3. It prints the reply, screen message, every status flag and the personal name through
	 * out.
	 */
	private static PatronInformationResponse testPatronInformation(Connection connection, String patronIdentifier, String terminalPassword) {
		PatronInformation ptnInfo = new PatronInformation();
		ptnInfo.setLanguage(Language.ENGLISH);
		ptnInfo.setTransactionDate(new Date());
		ptnInfo.setInstitutionId(SIP2MsgHandler.INSTITUTION_ID);
		ptnInfo.setPatronIdentifier(patronIdentifier);
		ptnInfo.setStartItem(0);
		ptnInfo.setEndItem(100);
		ptnInfo.setTerminalPassword(terminalPassword);
		ptnInfo.getSummary().set(3);

		Message response = callServer(connection, ptnInfo);
		if (response instanceof PatronInformationResponse) {
			println("Client recieve PatronInfo response...");

			PatronInformationResponse ptnInfoResponse = (PatronInformationResponse) response;
			println(ptnInfoResponse.toString());

			println("PatronInformationResponse ScreenMessage: " + ptnInfoResponse.getScreenMessage());

			PatronStatus patronStatus = ptnInfoResponse.getPatronStatus();
			// Each call pairs a patron status flag index with a label, for example index 4 with
			// CARD_REPORTED_LOST.
			printPatronStatus(patronStatus, 4, "CARD_REPORTED_LOST");
			printPatronStatus(patronStatus, 0, "CHARGE_PRIVILEGES_DENIED");
			printPatronStatus(patronStatus, 11, "EXCESSIVE_OUTSTANDING_FEES");
			printPatronStatus(patronStatus, 10, "EXCESSIVE_OUTSTANDING_FINES");
			printPatronStatus(patronStatus, 3, "HOLD_PRIVILIGES_DENIED");
			printPatronStatus(patronStatus, 12, "RECALL_OVERDUE");
			printPatronStatus(patronStatus, 2, "RECALL_PRIVILIGES_DENIED");
			printPatronStatus(patronStatus, 1, "RENEWAL_PRIVILIGES_DENIED");
			printPatronStatus(patronStatus, 8, "TOO_MANY_CLAIMS_OF_ITEMS_RETURNED");
			printPatronStatus(patronStatus, 13, "TOO_MANY_ITEMS_BILLED");
			printPatronStatus(patronStatus, 5, "TOO_MANY_ITEMS_CHARGED");
			printPatronStatus(patronStatus, 9, "TOO_MANY_ITEMS_LOST");
			printPatronStatus(patronStatus, 6, "TOO_MANY_ITEMS_OVERDUE");
			printPatronStatus(patronStatus, 7, "TOO_MANY_RENEWALS");

			try {
				String personalName = ptnInfoResponse.getPersonalName();
				println("ORI : " + personalName);
				// getBytes() encodes with the platform default charset, and decoding those bytes
				// as UTF-8 gives back the same text only when that default is UTF-8, so the two
				// printed lines show any mismatch.
				println("TRY UTF-8 : " + new String(ptnInfoResponse.getPersonalName().getBytes(), "UTF-8"));
				// Prints a fixed non-ASCII literal so the console output can be compared with the
				// decoded name.
				println("\u0e19.\u0e2a.");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return ptnInfoResponse;
		} else {
			println("Error - PatronInfo Request did not return valid response from server.");
			return null;
		}
	}

	/**
	 * Sends a status request with the caller's print width, status code and protocol version. It
	 * returns the ACSStatus or null, and it logs only through log4j, so it works without out.
	 */
	public static ACSStatus callSCStatus(Connection connection, int maxPrintWidth, StatusCode statusCode, ProtocolVersion protocolVersion) {
		SCStatus scStatus = new SCStatus();
		scStatus.setProtocolVersion(protocolVersion);
		scStatus.setMaxPrintWidth(maxPrintWidth);
		scStatus.setStatusCode(statusCode);

		Message response = callServer(connection, scStatus);

		if (response instanceof ACSStatus) {
			Logger.getLogger(ClientSocketToServer.class).debug("Client recieve ACS response...");

			ACSStatus acsStatus = (ACSStatus) response;
			return acsStatus;
		} else {
			Logger.getLogger(ClientSocketToServer.class).debug("Error - Status Request did not return valid response from server.");
			return null;
		}

	}

	/**
	 * Sample-run variant that sets only protocol version 2.00, then prints the reply and its
	 * supported-messages field through out.
	 */
	private static void callSCStatus(Connection connection) {
		SCStatus scStatus = new SCStatus();
		scStatus.setProtocolVersion(ProtocolVersion.VERSION_2_00);
		Message response = callServer(connection, scStatus);

		if (response instanceof ACSStatus) {
			println("Client recieve ACS response...");

			ACSStatus acsStatus = (ACSStatus) response;
			println(acsStatus.toString());

			println("ACSStatus SupportedMessages: " + acsStatus.getSupportedMessages());
			if (!acsStatus.getSupportedMessages().isSet(1)) { // bit 1 is Check out
				println("Check out not supported");
			} else {
				println("Check out supported");
			}

		} else {
			println("Error - Status Request did not return valid response from server.");
		}

	}

	/**
	 * Returns the LoginResponse, or null when the reply is missing or of another type.
	 */
	public static LoginResponse callLogin(Connection connection, String UIDAlgorithm, String PWDAlgorithm, String loginUserId,
			String loginPassword, String locationCode) {
		Login login = new Login();
		login.setUIDAlgorithm("1");
		login.setPWDAlgorithm("1");
		// User id and password are passed through Crypto.base64Encode with UTF-8 before being set
		// on the message.
		login.setLoginUserId(Crypto.base64Encode(loginUserId, "UTF-8"));
		login.setLoginPassword(Crypto.base64Encode(loginPassword, "UTF-8"));
		// The location code is left unset when null.
		if (locationCode != null)
			login.setLocationCode(locationCode);

		Message response = callServer(connection, login);
		if (response instanceof LoginResponse) {
			Logger.getLogger(ClientSocketToServer.class).debug("Client recieve PatronInfo response...");

			LoginResponse loginResponse = (LoginResponse) response;
			return loginResponse;
		} else {
			Logger.getLogger(ClientSocketToServer.class).debug("Error - PatronInfo Request did not return valid response from server.");
			return null;
		}
	}

	/**
	 * The summary flag is set only when useSummary is true; otherwise summaryFlag is ignored.
	 */
	public static PatronInformationResponse callPatronInformation(Connection connection, Language lang, String patronIdentifier,
			String terminalPassword, boolean useSummary, int summaryFlag) {
		PatronInformation ptnInfo = new PatronInformation();
		ptnInfo.setLanguage(lang);
		ptnInfo.setTransactionDate(new Date());
		if (useSummary)
			ptnInfo.getSummary().set(summaryFlag);
		ptnInfo.setInstitutionId(SIP2MsgHandler.INSTITUTION_ID);
		ptnInfo.setPatronIdentifier(patronIdentifier);
		ptnInfo.setTerminalPassword(terminalPassword);
		// Requests items 1 to 10, a narrower range than the 0 to 100 that testPatronInformation
		// asks for.
		ptnInfo.setStartItem(1);
		ptnInfo.setEndItem(10);

		Message response = callServer(connection, ptnInfo);
		if (response instanceof PatronInformationResponse) {
			Logger.getLogger(ClientSocketToServer.class).debug("Client recieve PatronInfo response...");

			PatronInformationResponse ptnInfoResponse = (PatronInformationResponse) response;
			return ptnInfoResponse;
		} else {
			Logger.getLogger(ClientSocketToServer.class).debug("Error - PatronInfo Request did not return valid response from server.");
			return null;
		}
	}

	/**
	 * Looks up one item by barcode and returns its response, or null when the reply is missing or
	 * of another type.
	 */
	public static ItemInformationResponse callItemInformation(Connection connection, String itemBarcode, String terminalPassword) {
		ItemInformation itemInfo = new ItemInformation();
		itemInfo.setTransactionDate(new Date());
		itemInfo.setInstitutionId(SIP2MsgHandler.INSTITUTION_ID);
		itemInfo.setItemIdentifier(itemBarcode);
		itemInfo.setTerminalPassword(terminalPassword);

		Message response = callServer(connection, itemInfo);
		if (response instanceof ItemInformationResponse) {
			Logger.getLogger(ClientSocketToServer.class).debug("Client recieve ItemInformation response...");

			ItemInformationResponse itemResponse = (ItemInformationResponse) response;
			return itemResponse;
		} else {
			Logger.getLogger(ClientSocketToServer.class).debug("Error - ItemInformation Request did not return valid response from server.");
			return null;
		}

	}

	/**
	 * Checks out an item to a patron with the renewal-policy flag on and no-block off, dated by
	 * LmSession's system date.
	 */
	public static CheckOutResponse callCheckout(Connection connection, String patronBarcode, String itemBarcode, String terminalPassword) {
		CheckOut checkOut = new CheckOut();
		checkOut.setSCRenewalPolicy(Boolean.TRUE);
		checkOut.setNoBlock(false);
		checkOut.setTransactionDate(LmSession.getSystemDate());
		// Copies the transaction date into the no-block due date, so it must run after the
		// transaction date is set.
		checkOut.setNbDueDate(checkOut.getTransactionDate());
		checkOut.setInstitutionId(SIP2MsgHandler.INSTITUTION_ID);
		checkOut.setPatronIdentifier(patronBarcode);
		checkOut.setItemIdentifier(itemBarcode);
		checkOut.setTerminalPassword(terminalPassword);

		Message response = callServer(connection, checkOut);
		if (response instanceof CheckOutResponse) {
			Logger.getLogger(ClientSocketToServer.class).debug("Client recieve Checkout response...");

			CheckOutResponse checkoutResponse = (CheckOutResponse) response;
			return checkoutResponse;
		} else {
			Logger.getLogger(ClientSocketToServer.class).debug("Error - Checkout Request did not return valid response from server.");
			return null;
		}
	}

	/**
	 * Returns an item, recording the return branch as its current location.
	 */
	public static CheckInResponse callCheckin(Connection connection, String itemIdentifier, String returnBranch, String terminalPassword) {
		CheckIn checkIn = new CheckIn();
		checkIn.setNoBlock(false);
		checkIn.setTransactionDate(LmSession.getSystemDate());
		// The return date is copied from the transaction date, so the two lines must stay in this
		// order.
		checkIn.setReturnDate(checkIn.getTransactionDate());
		checkIn.setCurrentLocation(returnBranch);
		checkIn.setInstitutionId(SIP2MsgHandler.INSTITUTION_ID);
		checkIn.setItemIdentifier(itemIdentifier);
		checkIn.setTerminalPassword(terminalPassword);

		Message response = callServer(connection, checkIn);
		if (response instanceof CheckInResponse) {
			Logger.getLogger(ClientSocketToServer.class).debug("Client recieve Checkin response...");

			CheckInResponse checkinResponse = (CheckInResponse) response;
			return checkinResponse;
		} else {
			Logger.getLogger(ClientSocketToServer.class).debug("Error - Checkin Request did not return valid response from server.");
			return null;
		}
	}

	/**
	 * The fee amount string is passed through unchanged, and the transaction date comes from new
	 * Date() rather than LmSession.
	 */
	public static FeePaidResponse callFeepaid(Connection connection, FeeType feeType, PaymentType paymentType, String feeAmount,
			String patronIdentifier, String terminalPassword, String patronPassword) {
		FeePaid feePaid = new FeePaid();
		feePaid.setFeeType(feeType);
		feePaid.setPaymentType(paymentType);
		// The currency is always Thai baht, whatever the caller's fee.
		feePaid.setCurrencyType(CurrencyType.THAILAND_BAHT);
		feePaid.setFeeAmount(feeAmount);
		feePaid.setTransactionDate(new Date());
		feePaid.setInstitutionId(SIP2MsgHandler.INSTITUTION_ID);
		feePaid.setPatronIdentifier(patronIdentifier);
		feePaid.setTerminalPassword(terminalPassword);
		feePaid.setPatronPassword(patronPassword);

		Message response = callServer(connection, feePaid);
		if (response instanceof FeePaidResponse) {
			Logger.getLogger(ClientSocketToServer.class).debug("Client recieve feepaid response...");

			FeePaidResponse feepaidResponse = (FeePaidResponse) response;
			return feepaidResponse;
		} else {
			Logger.getLogger(ClientSocketToServer.class).debug("Error - Feepaid Request did not return valid response from server.");
			return null;
		}
	}

	/**
	 * Ends the patron's session, dated by LmSession's system date, and returns the
	 * EndSessionResponse or null.
	 */
	public static EndSessionResponse callEndPatronSession(Connection connection, String patronIdentifier, String terminalPassword,
			String patronPassword) {
		EndPatronSession endPatronSession = new EndPatronSession();
		endPatronSession.setTransactionDate(LmSession.getSystemDate());
		endPatronSession.setInstitutionId(SIP2MsgHandler.INSTITUTION_ID);
		endPatronSession.setPatronIdentifier(patronIdentifier);
		endPatronSession.setTerminalPassword(terminalPassword);
		endPatronSession.setPatronPassword(patronPassword);

		Message response = callServer(connection, endPatronSession);
		if (response instanceof EndSessionResponse) {
			Logger.getLogger(ClientSocketToServer.class).debug("Client recieve EndSessionResponse response...");

			EndSessionResponse endSessionResponse = (EndSessionResponse) response;
			return endSessionResponse;
		} else {
			Logger.getLogger(ClientSocketToServer.class).debug("Error - EndPatronSession Request did not return valid response from server.");
			return null;
		}
	}

	/**
	 * Prints one line per flag, for example "4 is set (CARD_REPORTED_LOST)" when index 4 is set,
	 * or "4 is not set (CARD_REPORTED_LOST)" when it is not.
	 */
	private static void printPatronStatus(PatronStatus patronStatus, int field, String name) {
		if (patronStatus.isSet(field)) {
			println(field + " is set (" + name + ")");
		} else {
			println(field + " is not set (" + name + ")");
		}
	}

	/**
	 * Flushes after every line so output appears at once; an IOException is printed and not passed
	 * on.
	 */
	private static void println(String string) {
		try {
			out.write(string);
			out.write('\n');
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes each char's UTF-16 code in decimal, so "AB" prints as "[65] [66] " followed by a
	 * newline.
	 */
	private static void printlnByte(String string) {
		try {
			for (int i = 0; i < string.length(); i++) {
				out.write("[" + (int) string.charAt(i) + "] ");
			}
			out.write('\n');
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is the single path for every request. It logs the request to System.out rather than out
	 * and sends it. Any exception becomes null, which makes each caller's instanceof check fail
	 * and return null.
	 */
	private static Message callServer(Connection connection, Message request) {
		try {
			System.out.println("Client sending..." + request.toString());
			Message response = connection.send(request);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
}
