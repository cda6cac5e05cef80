/*
 * Implements the server side of a SIP2 self-check conversation by turning each incoming request
 * message into a response built from the library's circulation, patron, fine and item data.
 * Construction reads settings from LmConfig and signs a staff record into LmSession, and the
 * check-in, check-out and fee paths use that staff record and session state. Check-out and
 * check-in first pass a shared terminal-password gate and then call private helpers that run the
 * circulation workflows and commit on success. Patron, item and fee requests load a patron session
 * or item record and copy its fields into the response. Settings and the staff record are static,
 * so every instance shares them and the last constructed instance's configuration wins.
 */
package com.lm.sip2.server;

import com.ceridwen.circulation.SIP.messages.ACSStatus;
import com.ceridwen.circulation.SIP.messages.BlockPatron;
import com.ceridwen.circulation.SIP.messages.CheckIn;
import com.ceridwen.circulation.SIP.messages.CheckInResponse;
import com.ceridwen.circulation.SIP.messages.CheckOut;
import com.ceridwen.circulation.SIP.messages.CheckOutResponse;
import com.ceridwen.circulation.SIP.messages.EndPatronSession;
import com.ceridwen.circulation.SIP.messages.EndSessionResponse;
import com.ceridwen.circulation.SIP.messages.FeePaid;
import com.ceridwen.circulation.SIP.messages.FeePaidResponse;
import com.ceridwen.circulation.SIP.messages.Hold;
import com.ceridwen.circulation.SIP.messages.HoldResponse;
import com.ceridwen.circulation.SIP.messages.ItemInformation;
import com.ceridwen.circulation.SIP.messages.ItemInformationResponse;
import com.ceridwen.circulation.SIP.messages.ItemStatusUpdate;
import com.ceridwen.circulation.SIP.messages.ItemStatusUpdateResponse;
import com.ceridwen.circulation.SIP.messages.Login;
import com.ceridwen.circulation.SIP.messages.LoginResponse;
import com.ceridwen.circulation.SIP.messages.Message;
import com.ceridwen.circulation.SIP.messages.PatronEnable;
import com.ceridwen.circulation.SIP.messages.PatronEnableResponse;
import com.ceridwen.circulation.SIP.messages.PatronInformation;
import com.ceridwen.circulation.SIP.messages.PatronInformationResponse;
import com.ceridwen.circulation.SIP.messages.PatronStatusRequest;
import com.ceridwen.circulation.SIP.messages.PatronStatusResponse;
import com.ceridwen.circulation.SIP.messages.Renew;
import com.ceridwen.circulation.SIP.messages.RenewAll;
import com.ceridwen.circulation.SIP.messages.RenewAllResponse;
import com.ceridwen.circulation.SIP.messages.RenewResponse;
import com.ceridwen.circulation.SIP.messages.SCStatus;
import com.ceridwen.circulation.SIP.server.MessageHandler;
import com.ceridwen.circulation.SIP.types.enumerations.CirculationStatus;
import com.ceridwen.circulation.SIP.types.enumerations.CurrencyType;
import com.ceridwen.circulation.SIP.types.enumerations.FeeType;
import com.ceridwen.circulation.SIP.types.enumerations.Language;
import com.ceridwen.circulation.SIP.types.enumerations.MediaType;
import com.ceridwen.circulation.SIP.types.enumerations.PaymentType;
import com.ceridwen.circulation.SIP.types.enumerations.ProtocolVersion;
import com.ceridwen.circulation.SIP.types.enumerations.SecurityMarker;
import com.ceridwen.circulation.SIP.types.flagfields.Summary;
import com.lm.circulation.checkin.impl.CheckinWorkflow;
import com.lm.circulation.checkout.impl.CheckOutWorkflow;
import com.lm.circulation.common.code.CirculationCodes;
import com.lm.circulation.common.impl.DueDate;
import com.lm.circulation.common.impl.LoanRuleManager;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.PatronSession;
import com.lm.circulation.common.model.CircTranRecord;
import com.lm.circulation.common.model.CirculationRecord;
import com.lm.circulation.common.model.FineRecord;
import com.lm.circulation.common.model.ItemTitleRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.common.model.PatronSessionRecord;
import com.lm.circulation.fine.impl.CollectFine;
import com.lm.circulation.fine.impl.FineAction;
import com.lm.circulation.reservation.common.ReserveRecord;
import com.lm.common.config.LmConfig;
import com.lm.common.config.LmSession;
import com.lm.common.db.DbConfig;
import com.lm.common.dboperator.ItemStatusOperator;
import com.lm.common.dboperator.StaffOperator;
import com.lm.common.dboperator.bean.LoanRuleRecord;
import com.lm.common.dboperator.bean.Staff;
import com.lm.common.lmoperator.text.Crypto;
import com.lm.common.lmoperator.text.DateOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.record.LMRecord;
import com.lm.common.record.LMRecordFactory;
import com.lm.common.recordmanager.RecordOperator;
import com.lm.common.recordmetadata.BranchAndLocation;
import com.lm.common.recordmetadata.CircItemStatusAbility;
import com.lm.management.admin.model.BranchRow;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

public class SIP2MsgHandler implements MessageHandler {

	private SCStatus scStatus;
	/**
	 * Fixed security marker reported for every item in item-information responses.
	 */
	private SecurityMarker KMUTT_SECURITY_MARKER = SecurityMarker.TATTLE_TAPE;
	/**
	 * Currency reported in patron, item and check-out responses; only this one currency is ever
	 * set.
	 */
	private CurrencyType KMUTT_CURRENCY_TYPE = CurrencyType.THAILAND_BAHT;

	/**
	 * Empty means requestTerminalLogin accepts any terminal password; the one-argument constructor
	 * overwrites this shared value for all instances.
	 */
	public static String TERMINAL_PASSWORDS = "";
	/**
	 * When true, check-in, check-out and fee payment also require LmSession permissions, and
	 * initial signs in no real staff; a later Login request does that.
	 */
	public static boolean LOGIN_REQUIRE = false;
	public static String LIBRARY_NAME = "Demo-Books";
	public static String INSTITUTION_ID = "DEMO";
	/**
	 * Timeout in seconds; initial derives it from a config value given in milliseconds.
	 */
	public static int TIMEOUT_PERIOD = 30;
	private static int SIP2STAFFID = 48;

	/**
	 * Staff record attached to every CirculationRecord in check-in and check-out; set once by
	 * initial and shared by all instances.
	 */
	private static Staff staff;

	public SIP2MsgHandler() {
		try {
			initial();
		} catch (Exception e) {
			Logger.getLogger(getClass()).error("An error occurs while initial SIP2MsgHandler.", e);
		}

	}

	/**
	 * Stores the terminal password before initial runs, so the shared gate is in place before any
	 * request is handled.
	 */
	public SIP2MsgHandler(String terminalPassword) {
		try {
			TERMINAL_PASSWORDS = terminalPassword;
			initial();
		} catch (Exception e) {
			Logger.getLogger(getClass()).error("An error occurs while initial SIP2MsgHandler.", e);
		}
	}

	/**
	 * Each setting comes from LmConfig by numeric key, and parse failures surface as exceptions
	 * that the constructors catch and log, leaving any remaining settings at their earlier values.
	 */
	private void initial() {
		LOGIN_REQUIRE = Boolean.valueOf(LmConfig.getValue(53));
		LIBRARY_NAME = LmConfig.getValue(48);
		SIP2STAFFID = Integer.parseInt(LmConfig.getValue(47));
		INSTITUTION_ID = LmConfig.getValue(49);
		// Integer division drops the remainder, e.g. a config value of 30000 gives 30 and 1500
		// gives 1.
		TIMEOUT_PERIOD = Integer.parseInt(LmConfig.getValue(44))/1000;
		staff = Staff.createInstance();
		// Without required login the configured staff id is loaded and made current; if loading
		// does not return 1 the session falls back to id -4, the same id used when login is
		// required.
		if (!LOGIN_REQUIRE) {
			staff.setStaffId(SIP2STAFFID);
			int loadStatus = StaffOperator.loadStaff(staff);
			if (loadStatus != 1) {
				Logger.getLogger(this.getClass()).error("Cannot load staff "+SIP2STAFFID);
				Logger.getLogger(this.getClass()).info("Try set SIP2 staffId = -4");
				staff.setStaffId(-4);
				LmSession.getCurrentStaff().setValue(staff);
			} else {
				LmSession.getCurrentStaff().setValue(staff);
				Logger.getLogger(this.getClass()).info("Initial SIP2 Session for staff " + SIP2STAFFID);
			}
		} else {
			Logger.getLogger(this.getClass()).info("Login require " + SIP2STAFFID);
			staff.setStaffId(-4);
			LmSession.getCurrentStaff().setValue(staff);
		}

	}

	@Override
	public PatronStatusResponse PatronStatus(PatronStatusRequest patron) {
		Logger.getLogger(this.getClass()).info("PatronStatus\n" + patron);
		// Session is a fresh local record, so this lookup does not change the shared PatronSession
		// state used by check-in and check-out.
		PatronSessionRecord session = new PatronSessionRecord();
		PatronStatusResponse result = new PatronStatusResponse();
		// When the patron cannot be loaded the response is returned with none of these fields set.
		if (PatronSession.loadPatronToRecord(PatronSession.getPatronId(patron.getPatronIdentifier()), session)) {
			result.setLanguage(patron.getLanguage());
			result.setTransactionDate(LmSession.getSystemDate());
			result.setInstitutionId(INSTITUTION_ID);
			result.setPatronIdentifier(patron.getPatronIdentifier());
			result.setPersonalName((String.valueOf(session.getPatronRecord().getTitle()) + " " + session.getPatronRecord().getFname()
					+ " " + session.getPatronRecord().getLname()).trim());
			// Valid only when the manual-block flag is 'n' and the expiry date is after the
			// request's own transaction date, not the system date.
			result.setValidPatron((session.getPatronRecord().getMan_blk() == 'n' && session.getPatronRecord().getExp_date()
					.after(patron.getTransactionDate())));
			try {
				// The supplied password is hashed with SHA-1 and compared to the stored value; a
				// null password is invalid, and a hashing failure also counts as invalid.
				result.setValidPatronPassword(patron.getPatronPassword() != null
						&& Crypto.sha1(patron.getPatronPassword()).equals(session.getPatronRecord().getPassword()));
			} catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
				result.setValidPatronPassword(false);
			}
			result.setCurrencyType(KMUTT_CURRENCY_TYPE);
			result.setFeeAmount(StringOperator.toDecimalString(session.getPatronRecord().getOwed(), true));
			result.setPrintLine("PatronStatus is not fully implemented");
		}
		return result;
	}

	@Override
	public CheckOutResponse CheckOut(CheckOut checkOut) {
		Logger.getLogger(this.getClass()).info("CheckOut\n" + checkOut);
		Date transactionDate = checkOut.getTransactionDate();
		Logger.getLogger(this.getClass()).info(
				DateOperator.toDateLocaleString(transactionDate) + ": " + checkOut.getPatronIdentifier() + " CHKOUT "
						+ checkOut.getItemIdentifier());
		CheckOutResponse chkoutResponse = new CheckOutResponse();
		chkoutResponse.setPatronIdentifier(checkOut.getPatronIdentifier());
		chkoutResponse.setItemIdentifier(checkOut.getItemIdentifier());
		chkoutResponse.setInstitutionId(INSTITUTION_ID);
		// Starts as not ok so that every early return in checkoutItem, and a wrong terminal
		// password, reports failure.
		chkoutResponse.setOk(false);

		if (requestTerminalLogin(checkOut.getTerminalPassword())) {
			checkoutItem(chkoutResponse);
		} else {
			chkoutResponse.setScreenMessage("Incorrect terminal password");
		}

		return chkoutResponse;
	}

	@Override
	public CheckInResponse CheckIn(CheckIn checkIn) {
		Logger.getLogger(this.getClass()).info("CheckOut\n" + checkIn);
		Date transactionDate = checkIn.getTransactionDate();
		Logger
				.getLogger(this.getClass())
				.info(DateOperator.toDateLocaleString(transactionDate) + " CHKIN " + checkIn.getItemIdentifier());
		CheckInResponse chkinResponse = new CheckInResponse();
		chkinResponse.setTransactionDate(LmSession.getSystemDate());
		chkinResponse.setInstitutionId(INSTITUTION_ID);
		chkinResponse.setItemIdentifier(checkIn.getItemIdentifier());
		// Alert on and ok off by default; only a successful check-in with a found loan transaction
		// in checkinItem clears the alert and sets ok.
		chkinResponse.setAlert(true);
		chkinResponse.setOk(false);
		if (requestTerminalLogin(checkIn.getTerminalPassword())) {
			checkinItem(chkinResponse,checkIn.getReturnDate());
		} else {
			chkinResponse.setScreenMessage("Incorrect terminal password");
		}

		return chkinResponse;
	}

	@Override
	public ACSStatus Status(SCStatus status) {
		// Remembers the last status the self-check unit sent.
		this.scStatus = status;
		Logger.getLogger(this.getClass()).info("Status\n" + status);
		ACSStatus acsStatus = new ACSStatus();
		Date date = LmSession.getSystemDate();
		// With no system date the response carries only the library name and supported-message
		// flags, leaving the online and capability fields unset.
		if (date != null) {
			acsStatus.setOnlineStatus(true);
			acsStatus.setCheckInOk(true);
			acsStatus.setCheckOutOk(true);
			acsStatus.setACSRenewalPolicy(false);
			acsStatus.setStatusUpdateOk(false);
			acsStatus.setOfflineOk(false);
			acsStatus.setTimeoutPeriod(TIMEOUT_PERIOD);
			// Zero retries are advertised to the client.
			acsStatus.setRetriesAllowed(0);
			acsStatus.setDateTimeSync(date);
			acsStatus.setProtocolVersion(ProtocolVersion.VERSION_2_00);
			acsStatus.setInstitutionId(INSTITUTION_ID);
		}
		acsStatus.setLibraryName(LIBRARY_NAME);
		// advertise the message types this handler implements
		acsStatus.getSupportedMessages().set(4);
		acsStatus.getSupportedMessages().set(6);
		acsStatus.getSupportedMessages().set(1);
		acsStatus.getSupportedMessages().set(2);
		acsStatus.getSupportedMessages().set(10);
		acsStatus.getSupportedMessages().set(7);
		acsStatus.getSupportedMessages().set(9);

		return acsStatus;
	}

	@Override
	public LoginResponse Login(Login login) {
		Logger.getLogger(this.getClass()).info("Login\n" + login);
		LoginResponse response = new LoginResponse();
		String pAlgo = login.getPWDAlgorithm();
		String uAlgo = login.getUIDAlgorithm();
		// Each algorithm code must be "0" (plain) or "1" (base64); any other value rejects the
		// login before credentials are checked.
		if ((!pAlgo.equals("0") && !pAlgo.equals("1")) || (!uAlgo.equals("0") && !uAlgo.equals("1"))) {
			response.setOk(false);
		} else {
			String location = login.getLocationCode();
			// The first three characters of the location code must name a known branch, e.g.
			// "ABC01" is looked up as "ABC"; a code shorter than three characters is rejected.
			BranchRow checkedBranch = location.length() < 3 ? null : BranchAndLocation.getBranchSet().getRow(location.substring(0, 3));
			if (checkedBranch == null) {
				response.setOk(false);
			} else {
				String charset = login.getCharsetEncoding();
				// Only a UTF-8 charset is accepted, compared ignoring case.
				if (charset.equalsIgnoreCase("utf-8") == false) {
					response.setOk(false);
				} else {
					String userId = login.getLoginUserId();
					if (uAlgo.equals("1")) {
						userId = Crypto.base64Decode(userId, "UTF-8");
					}
					String password = login.getLoginPassword();
					if (pAlgo.equals("1")) {
						password = Crypto.base64Decode(password, "UTF-8");
					}
					// A failed sign-in leaves ok unset here.
					boolean pass = requestLogin(userId, password);
					if (pass) {
						// Signing in alone is not enough: the signed-in staff must also hold
						// permission 38, otherwise the staff is signed out again so the session
						// does not stay logged in.
						if (LmSession.getCurrentStaff().checkPermission(38)) {
							response.setOk(true);
						} else {
							LmSession.getAuthentication().signoutStaff(LmSession.getCurrentStaff(), false);
							response.setOk(false);
						}
					}
				}
			}
		}
		return response;
	}

	@Override
	public PatronInformationResponse PatronInformation(PatronInformation ptnInfo) {
		Logger.getLogger(this.getClass()).info("PatronInfo\n" + ptnInfo);
		PatronInformationResponse ptnResponse = new PatronInformationResponse();
		ptnResponse.setLanguage(Language.ENGLISH);
		ptnResponse.setTransactionDate(LmSession.getSystemDate());
		// All counts start at zero and the name at "Invalid patron", so a patron that cannot be
		// loaded still gets a complete response.
		ptnResponse.setHoldItemsCount(0);
		ptnResponse.setOverdueItemsCount(0);
		ptnResponse.setChargedItemsCount(0);
		ptnResponse.setFineItemsCount(0);
		ptnResponse.setRecallItemsCount(0);
		ptnResponse.setUnavailableHoldsCount(0);
		ptnResponse.setInstitutionId(INSTITUTION_ID);
		ptnResponse.setPatronIdentifier(ptnInfo.getPatronIdentifier());
		ptnResponse.setPersonalName("Invalid patron");
		// The range is applied only when both bounds appear in the request; otherwise 1 to
		// Integer.MAX_VALUE asks getItems to keep every entry.
		if(this.hasField(ptnInfo,"startItem") && this.hasField(ptnInfo,"endItem")){
			loadPtnResponse(ptnResponse, ptnInfo.getSummary(), ptnInfo.getStartItem(), ptnInfo.getEndItem());
		}else{
			loadPtnResponse(ptnResponse, ptnInfo.getSummary(), 1, Integer.MAX_VALUE);
		}
		return ptnResponse;
	}

	@Override
	public EndSessionResponse EndPatronSession(EndPatronSession endPatronSession) {
		// The patron identifier is echoed twice in the screen message, and the response always
		// reports the session as ended without touching patron data.
		String screenMessage = "EndPatronSession was not properly implemented. ptnbarcode:"
				+ endPatronSession.getPatronIdentifier() + " " + endPatronSession.getPatronIdentifier();
		EndSessionResponse response = new EndSessionResponse();
		response.setTransactionDate(LmSession.getSystemDate());
		response.setInstitutionId(INSTITUTION_ID);
		response.setPatronIdentifier(endPatronSession.getPatronIdentifier());
		response.setEndSession(true);
		response.setScreenMessage(screenMessage);
		return response;
	}

	@Override
	public FeePaidResponse FeePaid(FeePaid feePaid) {
		Logger.getLogger(this.getClass()).info("FeePaid\n" + feePaid);
		FeePaidResponse feePaidResponse = new FeePaidResponse();
		// Payment starts as refused; only payFeeResponse's commit path accepts it.
		feePaidResponse.setPaymentAccepted(false);
		feePaidResponse.setTransactionDate(LmSession.getSystemDate());
		feePaidResponse.setInstitutionId(INSTITUTION_ID);
		feePaidResponse.setPatronIdentifier(feePaid.getPatronIdentifier());
		// An empty transaction id is always returned, even for accepted payments.
		feePaidResponse.setTransactionId("");
		payFeeResponse(feePaidResponse, feePaid.getFeeAmount(), feePaid.getPaymentType(), feePaid.getFeeType(), feePaid.getFeeIdentifier());
		return feePaidResponse;
	}

	@Override
	public ItemInformationResponse ItemInformation(ItemInformation itemInfo) {
		Logger.getLogger(this.getClass()).info("ItemInfo\n" + itemInfo);
		ItemInformationResponse itemResponse = new ItemInformationResponse();
		// These are defaults that loadItemResponse overrides for a found item; the fee type stays
		// at this value unless the item's status sets another.
		itemResponse.setCirculationStatus(CirculationStatus.AVAILABLE);
		itemResponse.setSecurityMarker(KMUTT_SECURITY_MARKER);
		itemResponse.setFeeType(FeeType.COMPUTER_ACCESS_CHARGE);
		itemResponse.setTransactionDate(LmSession.getSystemDate());
		itemResponse.setItemIdentifier(itemInfo.getItemIdentifier());
		itemResponse.setTitleIdentifier("");
		loadItemResponse(itemResponse);
		return itemResponse;
	}

	private void payFeeResponse(FeePaidResponse feePaidResponse, String feeAmountPaid, PaymentType paymentType, FeeType feeType, String feeIdentifier) {
		// Permission 307 is checked only when login is required; otherwise any terminal may pay
		// fees.
		if (LOGIN_REQUIRE && !LmSession.hasPermission(307)) {
			feePaidResponse.setPaymentAccepted(false);
			feePaidResponse.setScreenMessage("Has no permission P307");
			return;
		}
		double amountPaid = 0;
		// The amount must be digits with an optional decimal part, e.g. "12.50" and "12." pass,
		// while ".5", "-3" and "" fail with "No feeAmount".
		if (feeAmountPaid.matches("\\d+\\.?\\d*")) {
			amountPaid = Double.parseDouble(feeAmountPaid);
			int fineId = -1;
			// Fee identifiers use the "F" plus fine-id form that loadPtnResponse emits, e.g. "F17"
			// targets fine 17; anything else leaves fineId at -1.
			if(feeIdentifier!=null && feeIdentifier.matches("F\\d+")){
				fineId = Integer.parseInt(feeIdentifier.substring(1));
			}
			if (feeType.equals(FeeType.OVERDUE) || feeType.equals(FeeType.OTHER)) {                                                       /* fee payment */
				if (!paymentType.equals(PaymentType.CASH)) {
					feePaidResponse.setPaymentAccepted(false);
					feePaidResponse.setScreenMessage("Only PaymentType:CASH available");
				} else {
					int ptnId = PatronSession.getPatronId(feePaidResponse.getPatronIdentifier());
					if (PatronSession.LoadPatron(ptnId)) {
						PatronSessionRecord session = PatronSession.getSession();
						ArrayList<FineRecord> fines = session.getFineRecordList();
						FineRecord fine = null;
						// If several fines share the id the last one wins; with no match, fine
						// stays null and the payment is applied to the whole list.
						for(int i=0;i<fines.size();i++){
							if(fines.get(i).getFineid()==fineId){
								fine = fines.get(i);
							}
						}
						CollectFine collect = new CollectFine();
						collect.setPatronPaid(amountPaid);
						// Both the amount paid and the collection limit equal the payment, so the
						// collection cannot take more than was tendered; waiving is turned off.
						collect.setMaxLimit(amountPaid);
						collect.setWithWaive(false);
						if (fines.size() > 0) {
							int result = 0;
							if(fine!=null){
								ArrayList<FineRecord> selectedFine = new ArrayList<FineRecord>();
								selectedFine.add(fine);
								result = FineAction.collectFine(selectedFine, collect, session);
							}else{
								result = FineAction.collectFine(fines, collect, session);
							}
							// A positive result from FineAction is treated as success and triggers
							// the commit; a commit failure is logged and the payment is refused.
							if (result > 0) {
								try {
									DbConfig.getInstance().commit();
									feePaidResponse.setPaymentAccepted(true);
								} catch (SQLException e) {
									Logger.getLogger(this.getClass()).error(
											"Error feePaid F" + fineId + " P" + ptnId + " \u0e3f" + amountPaid);
									feePaidResponse.setPaymentAccepted(false);
								}
							} else {
								feePaidResponse.setPaymentAccepted(false);
							}
						} else {
							feePaidResponse.setPaymentAccepted(false);
						}
					} else {
						feePaidResponse.setPaymentAccepted(false);
						feePaidResponse.setScreenMessage("Cannot load patron information");
					}
				}
			}else{
				feePaidResponse.setPaymentAccepted(false);
				feePaidResponse.setScreenMessage("Support only FeeType:OVERDUE & FeeType:OTHER");
			}
		} else {
			feePaidResponse.setPaymentAccepted(false);
			feePaidResponse.setScreenMessage("No feeAmount");
		}
	}

	private boolean requestTerminalLogin(String password) {
		// A null password fails when a terminal password is configured, since equals(null) is
		// false.
		if(TERMINAL_PASSWORDS.length()==0){
			return true;
		}else{
			return TERMINAL_PASSWORDS.equals(password);
		}
	}

	private boolean requestLogin(String userId, String password) {
		int status = LmSession.getAuthentication().signinStaff(userId, password, false);
		// Status -2 triggers exactly one retry after signing out the current staff; any final
		// status other than 1 is a failed login.
		if (status == -2) {
			LmSession.getAuthentication().signoutStaff(LmSession.getCurrentStaff(), false);
			status = LmSession.getAuthentication().signinStaff(userId, password, false);
		}
		if (status != 1) {
			return false;
		}
		return true;
	}

	private void loadItemResponse(ItemInformationResponse itemResponse) {
		// An empty barcode is answered with a prompt instead of a lookup, leaving the defaults
		// from ItemInformation in place.
		if (itemResponse.getItemIdentifier().length() == 0) {
			itemResponse.setScreenMessage("Please ENTER a barcode");
			return;
		}

		ItemTitleRecord item = ModelDbConnector.retrieveItem(itemResponse.getItemIdentifier());

		if (item != null) {
			String title = item.getTitle();
			itemResponse.setPermanentLocation(item.getLocid());
			itemResponse.setCurrentLocation(item.getLocid());
			// Each single-letter item status maps to a SIP circulation status; unknown letters
			// give OTHER and keep the default due date, owner and fee type.
			switch (item.getItem_status()) {
			case 'a':	//available
				itemResponse.setCirculationStatus(CirculationStatus.AVAILABLE);
				itemResponse.setDueDate("");
				itemResponse.setOwner("");
				break;
			case 'b':	//awaiting
				itemResponse.setCirculationStatus(CirculationStatus.AWAITING_RESHELVING);
				itemResponse.setDueDate("");
				itemResponse.setOwner("");
				break;
			case 'o':	//check out
			case 's':
				itemResponse.setCirculationStatus(CirculationStatus.CHARGED);
				// Only charged items report an owner, built from the patron record of the item's
				// patron id.
				PatronRecord ptn = ModelDbConnector.retrievePatron(item.getPtnid());
				itemResponse.setDueDate(DateOperator.toDateTimeString(item.getDue_date()));
				itemResponse.setOwner(String.valueOf(ptn.getTitle()) + ptn.getFname() + " " + ptn.getLname());
				// For an overdue loan the fee is the loan rule's regular fine times the overdue
				// length up to now, e.g. a fine of 5 over 3 units gives 15, sent as "15.00Bt"
				// style text via toDecimalString.
				if (item.getOdue_lvl() > 0) {
					itemResponse.setCurrencyType(KMUTT_CURRENCY_TYPE);
					itemResponse.setFeeType(FeeType.OVERDUE);
					CircTranRecord cTran = ModelDbConnector.retrieveCircTran(item.getItemid(), item.getPtnid(),
							'o');
					if (cTran != null) {
						LoanRuleRecord rule = LoanRuleManager.getRule(cTran.getRuleid());
						double amount = rule.getRegular_fine()
								* DueDate.getOverDueLength(new Date(), item, rule);
						itemResponse.setFeeAmount(StringOperator.toDecimalString(amount,true)+"Bt");
					}
				}
				// Status 's' also reports how many reservations are queued for this item.
				if (item.getItem_status() == 's') {
					ArrayList<ReserveRecord> reserved = ModelDbConnector.retrieveReserveQueue('i',
							-1, item.getItemid(), false);
					itemResponse.setHoldQueueLength(reserved.size());
				}
				break;
			case 'h':
				itemResponse.setCirculationStatus(CirculationStatus.ON_HOLD_SHELF);
				Date pickup = ModelDbConnector.getPickupDate(item.getItemid());
				if (pickup != null) {
					itemResponse.setHoldPickupDate(pickup);
				}
				itemResponse.setDueDate("");
				itemResponse.setOwner("");
				break;
			case 'i':
			case 'j':
				itemResponse.setCirculationStatus(CirculationStatus.IN_TRANSIT);
				itemResponse.setDueDate("");
				itemResponse.setOwner("");
				break;
			case 'l':
				itemResponse.setCirculationStatus(CirculationStatus.LOST);
				itemResponse.setDueDate("");
				itemResponse.setOwner("");
				itemResponse.setFeeType(FeeType.REPLACEMENT);
				break;
			case 'm':
				itemResponse.setCirculationStatus(CirculationStatus.MISSING);
				itemResponse.setDueDate("");
				itemResponse.setOwner("");
				// For missing items the fee is 50 plus the item price plus any unpaid 'm' fine,
				// e.g. price 300 and 20 unpaid gives 370.
				if (item.getOdue_lvl() > 0) {
					itemResponse.setCurrencyType(KMUTT_CURRENCY_TYPE);
					itemResponse.setFeeType(FeeType.REPLACEMENT);
					CircTranRecord cTran = ModelDbConnector.retrieveCircTran(item.getItemid(), item.getPtnid(),
							'o');
					if (cTran != null) {
						double amount = 50.0 + item.getPrice();
						FineRecord fine = ModelDbConnector.retrieveFineRecord(item.getPtnid(),item.getItemid(),-1,'m');
						if(fine!=null){
							amount += fine.getUnpaid();
						}
						itemResponse.setFeeAmount(StringOperator.toDecimalString(amount,true)+"Bt");
					}
				}
				break;

			default:
				itemResponse.setCirculationStatus(CirculationStatus.OTHER);
				break;
			}
			String callNumber = "";
			// When the item has no call number of its own, the CALL_NUM fixed field of its
			// bibliographic record is used instead.
			if (item.getCall_num().length() > 0) {
				callNumber = item.getCall_num();
			} else {
				LMRecord bib = LMRecordFactory.createLMRecord('b');
				bib.setRecordId(item.getBibid());
				RecordOperator.loadRecord(bib);
				callNumber = bib.getFixedField().getValue("CALL_NUM");
			}
			// Call numbers are sent in item properties with a "CL:" prefix.
			itemResponse.setItemProperties("CL:" + callNumber);
			itemResponse.setTitleIdentifier(title);
		} else {
			itemResponse.setTitleIdentifier("");
			itemResponse.setScreenMessage("Item was not found.");
		}
	}

	private void checkinItem(CheckInResponse chkinResponse, Date returnDate) {
		ItemTitleRecord item = ModelDbConnector.retrieveItem(chkinResponse.getItemIdentifier());
		if (item == null) {
			chkinResponse.setScreenMessage("Item was not found.");
			return;
		}
		// Title and location are filled before the permission check, so a refused check-in still
		// identifies the item.
		String titleIdentifier = item.getTitle();
		chkinResponse.setTitleIdentifier(titleIdentifier);
		chkinResponse.setPermanentLocation(item.getLocid());
		chkinResponse.setMediaType(MediaType.BOOK);
		if (LOGIN_REQUIRE && !LmSession.hasPermission(306)) {
			chkinResponse.setScreenMessage("Has no permission P306");
			return;
		}
		int ptnid = item.getPtnid();
		// The open loan transaction is fetched before the workflow runs, so the due date reported
		// afterwards comes from the loan as it was before check-in.
		CircTranRecord circTran = ModelDbConnector.retrieveCircTran(item.getItemid(), ptnid, 'o');

		// The item's current patron id drives the patron session load; failure stops the check-in
		// with ok false.
		if (!PatronSession.LoadPatron(ptnid)) {
			chkinResponse.setOk(false);
			chkinResponse.setScreenMessage("Cannot load PatronSession");
			return;
		}

		PatronRecord patron = PatronSession.getSession().getPatronRecord();
		CirculationRecord circRecord = new CirculationRecord(patron, PatronSession.getSession().getPatronClassRecord(),
				item, 2);
		circRecord.setStaff(staff);
		CheckinWorkflow ciw = new CheckinWorkflow(null);
		// Workflow state 1 means success; any other state is turned into a screen message by
		// CirculationCodes.
		int state = ciw.checkInOnline(circRecord, PatronSession.getSession(), null);

		if (state == 1) {
			// With state 1 but no loan transaction found, nothing else is set, so ok stays false
			// and alert stays true.
			if (circTran != null) {
				chkinResponse.setResensitize(true);
				chkinResponse.setMagneticMedia(true);
				chkinResponse.setAlert(false);
				Timestamp dueDate = circTran.getDue();
				// The transaction date field carries the loan's due date rather than the check-in
				// time.
				chkinResponse.setTransactionDate(dueDate);
				// The patron identifier is replaced by barcode, underscore, then title, first and
				// last name.
				chkinResponse.setPatronIdentifier(patron.getBarcode() + "_" + patron.getTitle() + (patron.getFname())
						+ " " + patron.getLname());
				try {
					item = ModelDbConnector.retrieveItem(chkinResponse.getItemIdentifier());
					// Changes made by the workflow become permanent only on this commit; a failure
					// is logged and reported as not ok.
					DbConfig.getInstance().commit();
					chkinResponse.setOk(true);
				} catch (SQLException e) {
					Logger.getLogger(getClass()).error("Cannot check in", e);
					chkinResponse.setOk(false);
				}
			}
		} else {
			chkinResponse.setOk(false);
			chkinResponse.setAlert(true);
			chkinResponse.setScreenMessage(CirculationCodes.getMessage(state));
		}
	}

	private void checkoutItem(CheckOutResponse chkoutResponse) {
		ItemTitleRecord item = ModelDbConnector.retrieveItem(chkoutResponse.getItemIdentifier());
		if (item == null) {
			chkoutResponse.setScreenMessage("Item was not found.");
			return;
		}
		String titleIdentifier = item.getTitle();
		chkoutResponse.setTitleIdentifier(titleIdentifier);
		// Permission 300 is required only when login is required; the title is set first so a
		// refused request still names the item.
		if (LOGIN_REQUIRE && !LmSession.hasPermission(300)) {
			chkoutResponse.setScreenMessage("Has no permission P300");
			return;
		}
		// If the item's status does not allow this operation, the method returns with ok still
		// false and no screen message.
		if (CircItemStatusAbility.isAllowToOperate(item.getItem_status(), 0)) {
			chkoutResponse.setMagneticMedia(true);
			chkoutResponse.setMediaType(MediaType.BOOK);
			chkoutResponse.setCurrencyType(KMUTT_CURRENCY_TYPE);
			CheckOutWorkflow cow = new CheckOutWorkflow(null);
			// Unlike check-in, the patron comes from the barcode in the request rather than from
			// the item.
			int ptnid = PatronSession.getPatronId(chkoutResponse.getPatronIdentifier());
			if (!PatronSession.LoadPatron(ptnid)) {
				chkoutResponse.setOk(false);
				chkoutResponse.setScreenMessage("Cannot load PatronSession");
				return;
			}

			CirculationRecord circRecord = new CirculationRecord(PatronSession.getSession().getPatronRecord(),
					PatronSession.getSession().getPatronClassRecord(), item, 0);
			circRecord.setStaff(staff);
			int state = cow.checkOutOnline(circRecord, PatronSession.getSession(), null);
			if (state == 1) {
				CircTranRecord circTran = ModelDbConnector.retrieveCircTran(item.getItemid(), ptnid,
						'o');
				if (circTran != null) {
					// Transaction ids are "CT" plus the loan's circulation id, e.g. circid 812
					// gives "CT812".
					chkoutResponse.setTransactionId("CT" + circTran.getCircid());
					Timestamp dueDate = circTran.getDue();
					chkoutResponse.setDueDate(DateOperator.toDateString(dueDate));
					Calendar cal = Calendar.getInstance(Locale.US);
					cal.setTime(dueDate);
					LoanRuleRecord rule = LoanRuleManager.getRule(circTran.getRuleid());
					// Day-based and hour-based rules give the same renewal answer: renewal is
					// allowed while the item's renewal count is below the rule's maximum, e.g. 1
					// of 2 used is ok.
					if (rule.getType() == 'd') {
						cal.add(Calendar.DAY_OF_YEAR, -rule.getBefore_renew());
						chkoutResponse.setRenewalOk(item.getNum_renew() < rule.getMax_renew());
					} else {
						cal.add(Calendar.HOUR_OF_DAY, -rule.getBefore_renew());
						chkoutResponse.setRenewalOk(item.getNum_renew() < rule.getMax_renew());
					}

					try {
						item = ModelDbConnector.retrieveItem(chkoutResponse.getItemIdentifier());
						DbConfig.getInstance().commit();
						chkoutResponse.setOk(true);
						titleIdentifier = titleIdentifier + "_" + ItemStatusOperator.getItemStatusValue(item.getItem_status());
					} catch (SQLException e) {
						e.printStackTrace();
						chkoutResponse.setOk(false);
					}
				} else {
					// Workflow success without a loan transaction is reported as not ok, using
					// circulation message -4.
					chkoutResponse.setOk(false);
					chkoutResponse.setScreenMessage(CirculationCodes.getMessage(-4));
				}
			} else {
				chkoutResponse.setOk(false);
				chkoutResponse.setScreenMessage(CirculationCodes.getMessage(state));
			}
		}
	}

	// summary positions: 0 hold, 1 overdue, 2 charged, 3 fine, 4 recall, 5 unavailable holds
	private void loadPtnResponse(PatronInformationResponse ptnResponse, Summary summary, int startItem, int endItem) {
		// Works on a local session record, so the shared PatronSession state used by check-in and
		// check-out is not changed.
		int ptnid = PatronSession.getPatronId(ptnResponse.getPatronIdentifier());
		PatronSessionRecord session = new PatronSessionRecord();
		if (PatronSession.loadPatronToRecord(ptnid, session)) {
			// Validity here depends only on the patron class differing from 11, unlike
			// PatronStatus, which checks block flag and expiry.
			ptnResponse.setValidPatron(session.getPatronRecord().getPtnclassid()!=11);
			ptnResponse.setCurrencyType(KMUTT_CURRENCY_TYPE);
			ptnResponse.setEmailAddress(session.getPatronRecord().getEmail());
			ptnResponse.setFeeAmount(String.valueOf(session.getPatronRecord().getOwed()));
			ptnResponse.setFeeLimit(String.valueOf(session.getPatronClassRecord().getMax_Fine_Block()));
			ptnResponse.setHomeAddress(session.getPatronRecord().getAddress2());
			ptnResponse.setHomePhoneNumber((session.getPatronRecord().getPhone1() + " " + session.getPatronRecord()
					.getPhone2()).trim());
			ptnResponse.setInstitutionId(session.getPatronRecord().getDept());
			ptnResponse.setPersonalName(session.getPatronRecord().getTitle() + session.getPatronRecord().getFname()
					+ " " + session.getPatronRecord().getLname());

			// Every fine is counted whatever the summary asks; each entry is the note (charge type
			// 'c') or the title, then "_F" plus the fine id and the unpaid amount, the form
			// payFeeResponse parses back.
			ArrayList<String> fineItems = new ArrayList<String>();
			for (int i = 0; i < session.getFineRecordList().size(); i++) {
				FineRecord fine = session.getFineRecordList().get(i);
				if (fine.getCharge_type() == 'c') {
					fineItems.add(fine.getNote() + "_F" + fine.getFineid() + "_" + fine.getUnpaid());
				} else {
					fineItems.add(fine.getTitle() + "_F" + fine.getFineid() + "_" + fine.getUnpaid());
				}
			}
			ptnResponse.setFineItemsCount(fineItems.size());

			ArrayList<String> unAviHoldItems = new ArrayList<String>();
			ArrayList<String> holdItems = new ArrayList<String>();
			// A reservation with a last pickup date is a ready hold and one without is
			// unavailable; entries are only collected when the matching summary position is
			// requested, so these counts are zero otherwise.
			for (int i = 0; i < session.getReservedQueues().size(); i++) {
				ReserveRecord hold = session.getReservedQueues().get(i);
				if (hold.getLast_pickup() != null) {
					if (summary.isSet(0)) {
						holdItems.add(hold.getTitle() + "_I" + hold.getBarcode() + "_"
								+ (DateOperator.toDateTimeString(hold.getLast_pickup())));
					}
				} else {
					if (summary.isSet(5)) {
						unAviHoldItems.add(hold.getTitle() + "_I" + hold.getBarcode());
					}
				}
			}
			ptnResponse.setHoldItemsCount(holdItems.size());
			ptnResponse.setHoldItemsLimit(session.getPatronClassRecord().getMax_Reserve());
			ptnResponse.setUnavailableHoldsCount(unAviHoldItems.size());

			ArrayList<String> chargeItems = new ArrayList<String>();
			ArrayList<String> overdueItems = new ArrayList<String>();

			// Checked-out items split by overdue level: above zero goes to overdue, otherwise to
			// charged, so each item is counted once.
			for (int i = 0; i < session.getCheckedOutItems().size(); i++) {
				ItemTitleRecord item = session.getCheckedOutItems().get(i);
				if (item.getOdue_lvl() > 0) {
					overdueItems.add(item.getTitle() + "_I" + item.getBarcode() + "_"
							+ DateOperator.toDateTimeString(item.getDue_date()));
				} else {
					chargeItems.add(item.getTitle() + "_I" + item.getBarcode() + "_"
							+ DateOperator.toDateTimeString(item.getDue_date()));
				}
			}
			ptnResponse.setOverdueItemsCount(overdueItems.size());
			ptnResponse.setOverdueItemsLimit(session.getPatronClassRecord().getMax_All_Loan());
			ptnResponse.setChargedItemsCount(chargeItems.size());
			ptnResponse.setChargedItemsLimit(session.getPatronClassRecord().getMax_All_Loan());
			ArrayList<String> recallItems = new ArrayList<String>();
			ptnResponse.setRecallItemsCount(recallItems.size());
			// The charged count excludes overdue items when compared with the loan maximum.
			if (ptnResponse.getChargedItemsCount() >= session.getPatronClassRecord().getMax_All_Loan()) {
				// too many items charged
				ptnResponse.getPatronStatus().set(5);
			}
			if (session.getPatronRecord().getOwed() >= session.getPatronClassRecord().getMax_Fine_Block()) {
				// excessive outstanding fines
				ptnResponse.getPatronStatus().set(10);
			}

			// Counts were set before these calls because getItems removes out-of-range entries
			// from the lists it is given.
			if (summary.isSet(3)) {
				ptnResponse.setFineItems(getItems(fineItems,startItem,endItem));
			}
			if (summary.isSet(0) || summary.isSet(5)) {
				if (summary.isSet(0)) {
					ptnResponse.setHoldItems(getItems(holdItems,startItem,endItem));
				}
				if (summary.isSet(5)) {
					ptnResponse.setUnavailableHoldItems(getItems(unAviHoldItems,startItem,endItem));
				}
			}
			if (summary.isSet(1)) {
				ptnResponse.setOverdueItems(getItems(overdueItems,startItem,endItem));
			}
			if (summary.isSet(2)) {
				ptnResponse.setChargedItems(getItems(chargeItems,startItem,endItem));
			}
			if (summary.isSet(4)) {
				ptnResponse.setRecallItems(getItems(recallItems,startItem,endItem));
			}
			// Expiry is compared with the current clock, not the request's transaction date.
			if (session.getPatronRecord().getExp_date().before(new Date())) {
				ptnResponse.setScreenMessage("Expire "+DateOperator.toDateString(session.getPatronRecord().getExp_date()));
			}
		} else {
			ptnResponse.setValidPatron(false);
		}
	}
	/**
	 * Keeps only 1-based positions startItem through endItem, e.g. five entries with start 2 and
	 * end 3 keep the second and third; walking backward means each removal never shifts an index
	 * still to be checked. Returns null instead of an empty array when nothing is left.
	 */
	private String[] getItems(ArrayList<String> itemList,int startItem,int endItem){
		for(int i=itemList.size()-1;i>=0;i--){
            if ((i <= endItem - 1) && (i >= startItem - 1)) {
            }else{
            	itemList.remove(i);
            }
		}
		if(itemList.size() == 0){
			return null;
		}else{
			return itemList.toArray(new String[itemList.size()]);
		}
	}

	private boolean hasField(Message message, String fieldname) {
		// Looks for the field's property attribute in the message's text form, so a field counts
		// as present only if toString renders it that way.
		if (message.toString().indexOf("property=\"" + fieldname + "\"") != -1) {
			return true;
		}
		return false;
	}

	@Override
	public ItemStatusUpdateResponse ItemStatusUpdate(ItemStatusUpdate itemStatusUpdate) {
		Logger.getLogger(this.getClass()).info("ItemStatusUpdate is not implemented");
		return new ItemStatusUpdateResponse();
	}

	@Override
	public PatronEnableResponse PatronEnable(PatronEnable patronEnable) {
		Logger.getLogger(this.getClass()).info("PatronEnable is not implemented");
		return new PatronEnableResponse();
	}

	@Override
	public HoldResponse Hold(Hold hold) {
		Logger.getLogger(this.getClass()).info("Hold is not implemented");
		return new HoldResponse();
	}

	@Override
	public RenewResponse Renew(Renew renew) {
		Logger.getLogger(this.getClass()).info("Renew is not implemented");
		return new RenewResponse();
	}

	@Override
	public RenewAllResponse RenewAll(RenewAll renewAll) {
		Logger.getLogger(this.getClass()).info("RenewAll is not implemented");
		return new RenewAllResponse();
	}

	@Override
	public PatronStatusResponse BlockPatron(BlockPatron blockPatron) {
		Logger.getLogger(this.getClass()).info("BlockPatron is not implemented");
		return null;
	}

}
