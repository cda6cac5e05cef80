/*
 * Builds circulation notices for patrons and delivers them by email or as printed letters, with
 * SWT dialogs for errors and retries. Patron contact data and item titles come from the PATRON,
 * BIBITEM and BIBBASE tables, and the notice text comes from the session's CircNoticeSet row keyed
 * by the message code, in Thai when the patron's language is 't' and in English otherwise. One
 * path handles a single related item: prepareMsgAndRelated fills placeholders in the text and
 * feeds sendNotice(PatronMsgNoticeModel), sendNotices(List) and the two force methods. The other
 * handles grouped items: prepareMsg lays out reason headers and title lines for
 * sendNotice(SortedHoldingRecord, ...). The Shell given to the constructor is the parent of every
 * dialog and of the report window.
 */
package com.lm.circulation.notice;

import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.LoanRuleManager;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.impl.ModelInitializer;
import com.lm.circulation.common.model.ItemRecord;
import com.lm.circulation.common.model.NoticeDetailRecord;
import com.lm.circulation.common.model.NoticeMessageRecord;
import com.lm.circulation.common.model.NoticeRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.circulation.notice.ui.SendNoticeDialog;
import com.lm.circulation.reservation.main.SortedHoldingRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.CircNoticeRecord;
import com.lm.common.dboperator.bean.LoanRuleRecord;
import com.lm.common.misc.Messenger;
import com.lm.common.notice.MailClient;
import com.lm.common.report.ReportBuilder;
import com.lm.common.validator.LMValidator;
import com.lm.management.admin.model.CircNoticeRow;
import com.lm.management.admin.model.CircNoticeSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/** 
 * @deprecated
 */
@Deprecated
public class NoticeOperator {

	/**
	 * Communication preference codes matched against a patron's COMM_PREF; COMM_EMAIL is compared
	 * in sendNotices, while the single-notice methods compare against the same literal 'e'.
	 */
	public static final char COMM_EMAIL = 'e';
	public static final char COMM_PHONE = 'p';
	public static final char COMM_LETTER = 'l';

	/**
	 * Message codes; the code is turned into a string such as "7" and used as the key of a
	 * CircNoticeSet row, so each value needs a matching row to produce a notice.
	 */
	public static final int MSGCODE_DEFAULT = 0;
	public static final int MSGCODE_OVERDUE_FINE = 1;
	public static final int MSGCODE_MAN_CHANGE_FINE = 2;
	public static final int MSGCODE_PHOTOCOPY_FEE = 3;
	public static final int MSGCODE_LOST_MISSING_DAMAGE = 4;
	public static final int MSGCODE_RESERVE_FEE = 5;
	public static final int MSGCODE_OTHER_FINE = 6;
	public static final int MSGCODE_RESERVE_PICKUP = 7;
	public static final int MSGCODE_RESERVE_CANCEL = 8;
	public static final int MSGCODE_NEARDUE_WARN = 9;
	public static final int MSGCODE_ODUE_WARN = 10;
	public static final int MSGCODE_RECALL_WARN = 11;
	
    /**
     * Notice type characters stored in NoticeRecord.type; addNoticeDetail switches on them.
     */
    public final static char TYPE_NEAR_DUE         = 'n';
    public final static char TYPE_OVERDUE_1    = '1';
    public final static char TYPE_OVERDUE_2    = '2';
    public final static char TYPE_OVERDUE_3    = '3';
    public final static char TYPE_OVERDUE_4    = '4';
    public final static char TYPE_OVERDUE_5    = '5';
    public final static char TYPE_OVERDUE_6    = '6';
    public final static char TYPE_RESERVE_PICKUP   = 'p';
    public final static char TYPE_RESERVE_CANCEL   = 'c';
    public final static char TYPE_RECALL           = 'r';
    public final static char TYPE_FINE_UNPAID      = 'f';
    public final static char TYPE_FINE_OVERDUE     = 'd';
    public final static char TYPE_FINE_MANUAL      = 'm';
    public final static char TYPE_FINE_PHOTOCOPY   = 'y';
    public final static char TYPE_FINE_LOST        = 'l';
    public final static char TYPE_FINE_RESERVE     = 'v';
    public final static char TYPE_FINE_OTHER       = 'o';

    /**
     * Codes compared with msgCode in the private prepareMsg to pick the letter layout; they are
     * not final, so reassigning them changes which code gets which layout.
     */
    public static int CONST_RESERVE_PICKUP = 7;
    public static int CONST_RESERVE_EXPIRED = 8;
    
	/**
	 * Parent window for error, question and information dialogs, SendNoticeDialog and the report
	 * dialog.
	 */
	private Shell shell;
	/**
	 * Loaded once per instance from the configured language and country; supplies the retry
	 * question and completion texts, and ResourceBundle throws MissingResourceException at
	 * construction if no bundle is found.
	 */
	private ResourceBundle messages =  ResourceBundle.getBundle("com.lm.circulation.notice.message.MessagesBundleNotice", new Locale(Config.getLanguage(), Config.getCountry()));
	
    public NoticeOperator(Shell shell) {
		this.shell = shell;
	}



	/**
	 * Fills the given notice in place from the PATRON row; if no row matches, the object is left
	 * unchanged, and an SQLException is only logged. A NULL or empty LANG or COMM_PREF makes
	 * charAt throw, and that is not caught here.
	 */
	private void retrievePatronDetail(PatronNotice patronNotice, int ptnId) {
    	DbParam dbms = DbConfig.getInstance();
    	ResultSet rs = null;
		try {
	 		rs = dbms.retrieveResultSet(
    	        "SELECT TITLE, FNAME, LNAME, RFID, UNIVID, BARCODE, ADDRESS1, ADDRESS2, ADDRESS3, PHONE1, PHONE2, LANG, EMAIL, COMM_PREF " +
    	        "FROM " + Config.getSchema() + 
    	        ".PATRON WHERE PTNID = " + ptnId);
			if (rs.next()) {
				patronNotice.setTitle(rs.getString("TITLE"));
				patronNotice.setFname(rs.getString("FNAME"));
				patronNotice.setLname(rs.getString("LNAME"));
				patronNotice.setRfid(rs.getString("RFID"));
				patronNotice.setUnivid(rs.getString("UNIVID"));
				patronNotice.setBarcode(rs.getString("BARCODE"));
				patronNotice.setAddress1(rs.getString("ADDRESS1"));
				patronNotice.setAddress2(rs.getString("ADDRESS2"));
				patronNotice.setAddress3(rs.getString("ADDRESS3"));
				patronNotice.setPhone1(rs.getString("PHONE1"));
				patronNotice.setPhone2(rs.getString("PHONE2"));
				patronNotice.setLang(rs.getString("LANG").charAt(0));
				patronNotice.setEmail(rs.getString("EMAIL"));
				patronNotice.setCommPref(rs.getString("COMM_PREF").charAt(0));
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error("SQLException on select patron @Notice.retrievePatronDetail()" + e.getStackTrace(), e);
		} finally {
			// Runs after both success and SQLException, so the statement is released on every
			// path.
			dbms.releaseStatement(rs);
		}
	}


	/**
	 * Returns null when no patron row matches or the patron query fails. The book title is "-"
	 * when itemIdThatRelated is -1 or no title row exists, the title from BIBBASE when found, and
	 * "" when the title query throws.
	 */
	private PatronNotice retrievePatronDetailAndBookTitle(int ptnId, int itemIdThatRelated) {
		PatronNotice patronNotice = null;

    	DbParam dbms = DbConfig.getInstance();
    	ResultSet rs = null;
		try {
	 		rs = dbms.retrieveResultSet(
    	        "SELECT TITLE, FNAME, LNAME, RFID, UNIVID, BARCODE, ADDRESS1, ADDRESS2, ADDRESS3, PHONE1, PHONE2, LANG, EMAIL, COMM_PREF " +
    	        "FROM " + Config.getSchema() + 
    	        ".PATRON WHERE PTNID = " + ptnId);
			if (rs.next()) {
				patronNotice = new PatronNotice();
				patronNotice.setTitle(rs.getString("TITLE"));
				patronNotice.setFname(rs.getString("FNAME"));
				patronNotice.setLname(rs.getString("LNAME"));
				patronNotice.setRfid(rs.getString("RFID"));
				patronNotice.setUnivid(rs.getString("UNIVID"));
				patronNotice.setBarcode(rs.getString("BARCODE"));
				patronNotice.setAddress1(rs.getString("ADDRESS1"));
				patronNotice.setAddress2(rs.getString("ADDRESS2"));
				patronNotice.setAddress3(rs.getString("ADDRESS3"));
				patronNotice.setPhone1(rs.getString("PHONE1"));
				patronNotice.setPhone2(rs.getString("PHONE2"));
				patronNotice.setLang(rs.getString("LANG").charAt(0));
				patronNotice.setEmail(rs.getString("EMAIL"));
				patronNotice.setCommPref(rs.getString("COMM_PREF").charAt(0));
			}
		} catch (SQLException e) {
			Logger.getLogger(NoticeOperator.class).error("SQLException on select patron @Notice.retrievePatronDetail()", e);
			return null;
		} finally {
			dbms.releaseStatement(rs);
		}

		// Stops before the title lookup so a missing patron never yields a partly built notice.
		if (patronNotice == null)
			return null;
		// Default kept when there is no related item or when the join returns no row.
		patronNotice.setBookTitle("-");
		// -1 means the notice concerns no particular item.
		if (itemIdThatRelated != -1) {
			try {
				rs = dbms.retrieveResultSet("SELECT TITLE FROM " + Config.getSchema() +
						".BIBITEM t1 INNER JOIN " + Config.getSchema() + ".BIBBASE t2 ON t1.BIBID=t2.BIBID WHERE t1.ITEMID=" + itemIdThatRelated);
				if (rs.next())
					patronNotice.setBookTitle(rs.getString("title"));
			} catch (SQLException e) {
				Logger.getLogger(getClass()).error("SQLException on SELECT FROM BIBBASE to retreive item's title @Notice.retrievePatronDetail()", e);
				// An empty title marks a failed lookup, as distinct from "-" for no item.
				patronNotice.setBookTitle("");
			} finally {
				dbms.releaseStatement(rs);
			}
		}

		return patronNotice;
	}


	/**
	 * A null subModel returns msg unchanged; otherwise each of the four lists is applied as
	 * described below.
	 */
	private String replaceNoticeMsgParameter(TextSubstituteNoticeModel subModel, String msg) {
		if (subModel == null)
	        return msg;
		
		List<String> percentD = subModel.getPercentDList();
		List<String> percentT = subModel.getPercentTList();
		List<String> percentC = subModel.getPercentCList();
		List<String> percentS = subModel.getPercentSList();
		
		// Placeholders are filled in order, one value per occurrence, all %d% first, then %t%, %c%
		// and %s%. For "Due %d%, fine %d%" with ["A", "B"] the result is "Due A, fine B". Spare
		// values change nothing and unmatched placeholders stay as they are. A %d% value that
		// contains "%t%" is itself replaced by the later %t% pass. Each value is inserted
		// literally, so a '$' or '\' in a value is kept as it is.
		for(int i = 0; i < percentD.size(); i++)
			msg = msg.replaceFirst("%d%", Matcher.quoteReplacement(percentD.get(i)));
		for(int i = 0; i < percentT.size(); i++)
			msg = msg.replaceFirst("%t%", Matcher.quoteReplacement(percentT.get(i)));
		for(int i = 0; i < percentC.size(); i++)
			msg = msg.replaceFirst("%c%", Matcher.quoteReplacement(percentC.get(i)));
		for(int i = 0; i < percentS.size(); i++)
			msg = msg.replaceFirst("%s%", Matcher.quoteReplacement(percentS.get(i)));
			
		return msg;
	}
	

	/**
	 * Returns null when the patron is missing or the message code has no CircNoticeSet row, and
	 * callers treat both as a wrong code. The message is a "To" line with title and names, a
	 * "TheBook" line with the item title, the filled template, then a newline and the additional
	 * message; a null additional message is appended as the text null by string concatenation.
	 */
	public PatronNotice prepareMsgAndRelated(PatronMsgNoticeModel ptnMsgNotice) {
		int iPatronId = ptnMsgNotice.getPatronId();
		// Despite the variable name this is the item id, passed as the related item; -1 skips the
		// title lookup.
		int ititleId = ptnMsgNotice.getItemId();
		int cCode = ptnMsgNotice.getMsgCode();
		TextSubstituteNoticeModel substituteModel = ptnMsgNotice.getSubstituteModel();
		
		PatronNotice ptnNotice = retrievePatronDetailAndBookTitle(iPatronId, ititleId);
		if (ptnNotice == null) return null;
		CircNoticeSet noticeSet = CircSession.getCircNoticeSet();
		// The integer code becomes the row key by concatenation, so code 7 looks up row "7".
		CircNoticeRow row = noticeSet.getRow(cCode+"");
		if (row == null) return null;
		CircNoticeRecord noticeRecord = row.getOrdinaryRecord();
		ptnNotice.setSubject(noticeRecord.getDescription());
		String msgContent = noticeRecord.getEn_Msg();
		// English bundle and template are the default; only language 't' switches both to Thai,
		// and any other language value stays English.
		ResourceBundle noticeBundle = ResourceBundle.getBundle("com.lm.circulation.notice.message.MessagesBundleMessageBody", new Locale("en", "US"));
		if (ptnNotice.getLang() == 't') {
			noticeBundle = ResourceBundle.getBundle("com.lm.circulation.notice.message.MessagesBundleMessageBody", new Locale("th", "TH"));
			msgContent = noticeRecord.getTh_Msg();
		}
		msgContent = replaceNoticeMsgParameter(substituteModel, msgContent);
    	
    	StringBuffer sb = new StringBuffer();
		sb.append(noticeBundle.getString("To") + ptnNotice.getTitle() + " " + ptnNotice.getFname() + " " + ptnNotice.getLname() + "\n");
		sb.append(noticeBundle.getString("TheBook") + ptnNotice.getBookTitle() + " \n ");
		sb.append(msgContent);
		/**
		 * At the bottom of msg notice, after the list of items there will be appended message provided by librarian.
		 */
		sb.append("\n"+ptnMsgNotice.getAdditionMsg());
		
		ptnNotice.setMessage(sb.toString());
		
		return ptnNotice;
	}
	
	
	/**
	 * At first, it will get patron detail, and notice message from patron preference and build the real message by substitute
	 * the message with TextSubstituteNoticeModel. After that, it will send the message.
	 * <p>
	 * For preference 'e' (via Email) with a valid email address, it will send to his/her email and ask
	 * whether to retry when sending fails. Otherwise nothing is sent.
	 * 
	 * @param ptnMsgNotice -- the patron, message code and additional message of the notice
	 */
	public void sendNotice(PatronMsgNoticeModel ptnMsgNotice) {
		int msgCode = ptnMsgNotice.getMsgCode();
		
		PatronNotice ptnt = prepareMsgAndRelated(ptnMsgNotice); 
		// Null covers both a missing patron and a missing notice row, so both are reported as a
		// wrong msgCode.
		if (ptnt == null) {
        	Messenger.error(shell, "Error", "Wrong msgCode for CircNotice, get msgCode : " + msgCode);
        	Logger.getLogger(NoticeOperator.class).error("Wrong msgCode for CircNotice, get msgCode : " + msgCode);
        	return ;
        }
		
    	if (ptnt.getCommPref() == 'e' && LMValidator.isEmailCorrect(ptnt.getEmail())) {
    		boolean  sendResult = false;
        	int ans = SWT.YES;
        	// The argument 3 is passed unchanged to MailClient.SendText. The loop ends on the
        	// first successful send or on any answer other than YES, and a failed final attempt is
        	// not reported further.
        	do {
    	        sendResult = MailClient.SendText(ptnt.getSubject(), 3, ptnt.getEmail(), ptnt.getMessage());
    	        
    	        if(sendResult)
    	        	return;
    	        ans = Messenger.ask(shell, messages.getString("Asking"),
    	        		messages.getString("msgBoxAskForRetrySendEmail"));
    		} while(ans==SWT.YES);
    	}
    }
	
	/**
	 * Sends notices to several patrons. Patrons who prefer email and have a valid email address
	 * get an email, all others get a printed letter.
	 *  
	 * @param pmnList -- contains a list of messages.
	 * @return failList -- the messages that could not be prepared or sent.
	 */
	public List<PatronMsgNoticeModel> sendNotices(List<PatronMsgNoticeModel> pmnList) {
		// Each message is prepared here only to choose its channel; the force methods prepare it
		// again, and that second preparation decides whether it fails there.
		List<PatronMsgNoticeModel> sendEmailList = new ArrayList<PatronMsgNoticeModel>();
		List<PatronMsgNoticeModel> sendLetterList = new ArrayList<PatronMsgNoticeModel>();
		List<PatronMsgNoticeModel> failList = new ArrayList<PatronMsgNoticeModel>();
		for(int i = 0; i < pmnList.size(); i++) {
			PatronMsgNoticeModel pmn = pmnList.get(i);
			PatronNotice ptnt = prepareMsgAndRelated(pmn);
			int msgCode = pmn.getMsgCode();
			if (ptnt == null) {
				Logger.getLogger(NoticeOperator.class).error("Wrong msgCode for CircNotice, get msgCode : " + msgCode);
				failList.add(pmn);
			} else {
				// A patron who prefers email but has an invalid address is sent a letter instead.
				if (ptnt.getCommPref() == COMM_EMAIL && LMValidator.isEmailCorrect(ptnt.getEmail())) {
					sendEmailList.add(pmn);
				}
				else
					sendLetterList.add(pmn);
			}
		}
		
		// The returned list holds preparation failures first, then email failures, then letter
		// preparation failures.
		failList.addAll(forceSendEmailToManyPatron(sendEmailList));
		failList.addAll(forceSendLetterToManyPatron(sendLetterList));
		return failList;
	}
	
	/**
	 * Is just helper method for sendNotices(List[PatronMsgNotice]), 
	 * and the method's concept is to send email straight without question to a patron, and some email is invalid.  
	 * @param ptnMsgList
	 * @return
	 */
	public List<PatronMsgNoticeModel> forceSendEmailToManyPatron(List<PatronMsgNoticeModel> ptnMsgList) {
		// An empty input list is returned itself rather than a new list.
		if (ptnMsgList.size() == 0) return ptnMsgList;
		List<PatronMsgNoticeModel> failList = new ArrayList<PatronMsgNoticeModel>();
		
		for (int i = 0; i < ptnMsgList.size(); i++) {
			PatronMsgNoticeModel ptnMsg = ptnMsgList.get(i);
			PatronNotice ptnt = prepareMsgAndRelated(ptnMsg);
	        if (ptnt == null) {
	        	Logger.getLogger(NoticeOperator.class).error("Wrong msgCode for CircNotice, get msgCode : " + ptnMsgList.get(i).getMsgCode());
	        	failList.add(ptnMsgList.get(i));
			} else{
				// The address is checked again here, so a caller passing messages directly gets
				// invalid addresses reported as failures rather than sent.
				if (!LMValidator.isEmailCorrect(ptnt.getEmail())) {
		        	Logger.getLogger(NoticeOperator.class).warn("invalid email for patronId " + ptnMsgList.get(i).getPatronId());
		        	failList.add(ptnMsgList.get(i));
				}else {
					// One attempt per message with no retry question; a false result adds the
					// message to the failures.
					boolean sendResult = MailClient.SendText(ptnt.getSubject(), 3, ptnt.getEmail(), ptnt.getMessage());
			        if (!sendResult){
			        	failList.add(ptnMsgList.get(i));
			        }    
				}
			}
		}
		return failList;
	}
	
	/**
	 * Builds a letter for each message with the patron's name, address and phone numbers,
	 * and shows them all in one report.
	 * 
	 * @param ptnMsgList -- the messages to print.
	 * @return -- the messages that could not be prepared.
	 */
	public List<PatronMsgNoticeModel> forceSendLetterToManyPatron(List<PatronMsgNoticeModel> ptnMsgList) {
		// An empty input list is returned itself, and no report is built or shown.
		if (ptnMsgList.size() == 0) return ptnMsgList;
		List<PatronMsgNoticeModel> failList = new ArrayList<PatronMsgNoticeModel>();
		
		// Both arrays are sized to the whole input and filled by the same index, so a message that
		// fails preparation leaves null at its position in both.
		String[]   nameAndAddressArray = new String[ptnMsgList.size()];
		String[]   noticeContentArray = new String[ptnMsgList.size()];
		
		for (int i = 0; i <  ptnMsgList.size(); i++) {
			PatronNotice ptnt = prepareMsgAndRelated(ptnMsgList.get(i));
			if (ptnt == null) {
				Logger.getLogger(NoticeOperator.class).error("Wrong msgCode for CircNotice, get msgCode : " + ptnMsgList.get(i).getMsgCode());
				failList.add(ptnMsgList.get(i));
			} else {
				noticeContentArray[i] = ptnt.getSubject() + "\n" + ptnt.getMessage();
				// Each address block has four lines plus a phone line, for example "Tel. "
				// followed by PHONE1, a comma and PHONE2.
				nameAndAddressArray[i] = ptnt.getTitle()+ " " + ptnt.getFname() + " " + ptnt.getLname() + "\n" + ptnt.getAddress1() 
						+ "\n" + ptnt.getAddress2() + "\n" + ptnt.getAddress3() + "\n" + "Tel. "+ ptnt.getPhone1() + ", " + ptnt.getPhone2();
			}
		}
		// The report is generated and shown for the whole batch even when every entry failed; only
		// preparation failures are returned, since printing has no per-letter result.
		ReportBuilder rptBuilder = new ReportBuilder();
		rptBuilder.setJasperFile("./reporttemplate/management/BunchNoticesLetter.jrxml");
		rptBuilder.generateJPReport(nameAndAddressArray, 
								noticeContentArray);
		rptBuilder.showReportDlg(shell);
		
		return failList;
	}
	
	/**
	 * 
	 * @param notice is a notice to send to patron
	 */
	public void sendNotice(NoticeRecord notice) {
		// A null notice is reported in a dialog and the log, and nothing is sent.
		if (notice == null) {
			Messenger.error(shell, "Error", "Notice record is null");
			Logger.getLogger(NoticeOperator.class).error("Notice record is null");
			return;
		}
        // Subject and body come from NoticeMessageRecord built from the notice, not from the
        // CircNoticeSet templates.
        NoticeMessageRecord noticeMsg = new NoticeMessageRecord(notice);
        if (notice.getMethod() == 'e' && LMValidator.isEmailCorrect(notice.getPatron().getEmail())) {
            boolean  sendResult = false;
        	int ans = SWT.YES;
            DbParam db = DbConfig.getInstance();
        	do {
        		sendResult = MailClient.SendText(noticeMsg.getSubject(), 3, notice.getPatron().getEmail(), noticeMsg.getMessage());
        		if (sendResult) {
        			try {
        				// After a successful send, LASTSENT and NUMSENT of this NOTICE row are
        				// updated and committed; if that fails it is logged at debug level only
        				// and the user is still told the email was sent.
        				db.updateRecord("UPDATE " + Config.getSchema() + ".NOTICE SET " +
        						"LASTSENT = CURRENT_TIMESTAMP," +
        						"NUMSENT = NUMSENT+1 " +
        						"WHERE NOTICEID = " + notice.getNoticeId());
        				db.commit();
        			} catch (SQLException e) {
        				Logger.getLogger(getClass()).debug("Cannot update NOTICE(LASTSENT,NUMSENT)");
        			}
        			Messenger.info(shell, messages.getString("Information"), messages.getString("msgBoxSendEmailComplete"));
        	        return;
        		}
        		// Repeats the send while the user answers YES; any other answer falls through to
        		// the dialog below.
        		ans = Messenger.ask(shell, messages.getString("Asking"),
        				messages.getString("msgBoxAskForRetrySendEmail"));
        	} while(ans == SWT.YES);
        }
        
        // Reached when the method is not 'e', the address is invalid, or the user declines another
        // attempt.
        SendNoticeDialog dialog = new SendNoticeDialog(shell);
        dialog.open(notice);
    }
        

	/**
	 * 
	 * @param ptnid
	 * @param msgCode
	 * @param noticeType, 'c'=cancel, 'p'=pickup, 'r'=recall, 'f'=unpaid fine
	 * @return
	 */
	public NoticeRecord prepareNoticeRecord(int ptnid, int msgCode, char noticeType) {
		// Builds the record in memory without writing it; the notice id is set to the patron id,
		// the send count starts at 0 and the last note is empty.
		NoticeRecord notice = new NoticeRecord();
		notice.setNoticeId(ptnid);
		notice.setNumSent(0);
		
		notice.setMsgCode(msgCode);
		notice.setType(noticeType);
		
		notice.setLastNote("");
		
		// The patron is loaded through ModelDbConnector and attached, so later sends read the
		// email from it.
		PatronRecord patron = ModelDbConnector.retrievePatron(ptnid);
		notice.setPatron(patron);
		
		return notice;
	}

	/**
	 * This is deprecated method for adding a details for notice record.
	 * @param notice
	 * @param circid
	 * @param fineid
	 * @param itemid
	 * @deprecated
	 */
	@Deprecated
	public void addNoticeDetail(NoticeRecord notice, int circid, int fineid, int itemid) {
		String sqlReserve = "";
		switch ( notice.getType() ) {
			case TYPE_RESERVE_PICKUP:
				sqlReserve = "SELECT * FROM " +
							Config.getSchema() + ".RESERVEQ WHERE PTNID = " + notice.getPtnId() + " AND ITEMID = " + itemid;
				break;
			case TYPE_NEAR_DUE:
				break;
			case TYPE_OVERDUE_1:
				break;
		}
		
		// Appends one detail per call with the given circulation, fine and item ids; the detail's
		// notice id is taken from the notice's patron id.
		NoticeDetailRecord detail = new NoticeDetailRecord();
		detail.setNoticeId(notice.getPtnId());
		detail.setCircId(circid);
		detail.setItemId(itemid);
		detail.setFineId(fineid);
		notice.getDetails().add(detail);
	}
	
	/**
	 * Returns the reserve-cancel message code from the loan rule that LoanRuleManager finds for
	 * the item and patron, or -1 when either record is missing or no rule applies.
	 */
	public int getCircMsg(int itemid, int ptnid) {
		ResultSet rs = null;
		ItemRecord item = null;
		PatronRecord patron = null;
		DbParam db = DbConfig.getInstance();
		String sql;
		int msgcode = -1;
		try {
			sql = "SELECT * FROM " + Config.getSchema() + ".ITEM WHERE ITEMID = '" + itemid + "'";
			rs = db.retrieveResultSet(sql);
			// get(0) throws IndexOutOfBoundsException when no row matches, which the catch below
			// turns into a -1 result.
			item = (ItemRecord) ModelInitializer.setModel(rs, ItemRecord.class).get(0);
			// Released before rs is reused for the patron query; the finally block releases the
			// second statement.
			db.releaseStatement(rs);
			
			sql = "SELECT * FROM " + Config.getSchema() + ".PATRON WHERE PTNID = '" + ptnid + "'";
			rs = db.retrieveResultSet(sql);
			patron = (PatronRecord) ModelInitializer.setModel(rs, PatronRecord.class).get(0);
		} catch (SQLException e) {
			// An SQLException is only logged, so the rule lookup still runs with any record not
			// fetched left null.
			Logger.getLogger(NoticeOperator.class).error("Cannot fetch item and patron data.", e);
		} catch (IndexOutOfBoundsException e) {
			Logger.getLogger(NoticeOperator.class).error("Item or patron not found.", e);
			return msgcode;
		} finally {
			db.releaseStatement(rs);
		}
		
		LoanRuleRecord ruleRecord = LoanRuleManager.getRule(item, patron);
		if (ruleRecord != null) {
			msgcode = ruleRecord.getRsv_cncl_msg();
		}
		
		return msgcode;
	}

	/**
	 * Sends one notice per holding record with no additional message, using noticeType as the
	 * message code.
	 */
	public void sendNotices(ArrayList<SortedHoldingRecord> sortedHoldingList, int noticeType) {
		for (int i = 0; i < sortedHoldingList.size(); i++) {
			SortedHoldingRecord record = sortedHoldingList.get(i);
			sendNotice(record, noticeType, "");
		}
	}

	/**
	 * Collects every reason and item group of the record into one model, builds the letter with
	 * prepareMsg and emails it only when the patron prefers 'e' with a valid address; other
	 * patrons get nothing, and the send result is not checked.
	 */
	public void sendNotice(SortedHoldingRecord sortedHoldingRecord,
			int noticeType, String additionMsg) {
		int patronId = sortedHoldingRecord.getPtnid();
		// The notice type is used directly as the CircNoticeSet message code.
		int msgCode = noticeType;
		
		PatronMsgNoticeModel ptnMsgNotice = new PatronMsgNoticeModel();
		ptnMsgNotice.setPatronId(patronId);
		ptnMsgNotice.setAdditionMsg(additionMsg);
		ptnMsgNotice.setMsgCode(msgCode);
		for (int i = 0; i < sortedHoldingRecord.size(); i++) {
			String dueToMsg = sortedHoldingRecord.getDueToMsg(i);
			ArrayList<Integer> itemIdList = sortedHoldingRecord.getItemList(i);
			// A group without an item list stops the whole notice before anything is sent.
			if (itemIdList == null) {
				Logger.getLogger(NoticeOperator.class).error("itemList not found in SortedHoldingRecord, at ArrayList index : " + i);
				return;
			}
			// Reasons and item lists are added in the same order, so index i of each list belongs
			// to the same group.
			ptnMsgNotice.addEntry(dueToMsg, itemIdList);
		}
		PatronNotice ptnNotice = prepareMsg(ptnMsgNotice);
        if (ptnNotice == null) {
        	Messenger.error(shell, "Error", "Wrong msgCode for CircNotice, get msgCode : " + msgCode);
        	Logger.getLogger(NoticeOperator.class).error("Wrong msgCode for CircNotice, get msgCode : " + msgCode);
        	return ;
        }
        
    	if (ptnNotice.getCommPref() == 'e' && LMValidator.isEmailCorrect(ptnNotice.getEmail())) {
    		MailClient.SendText(ptnNotice.getSubject(), 3, ptnNotice.getEmail(), ptnNotice.getMessage());
    	}
	}

	/**
	 * 
	 * @param ptnMsgNotice -- build the string message for notice from
	 * 	patronId, msgCode, additional message and items
	 * @return
	 */
	public PatronNotice prepareMsg(PatronMsgNoticeModel ptnMsgNotice) {
		// Unlike prepareMsgAndRelated, this returns null only when the message code has no notice
		// row; a missing patron leaves the notice with default fields. It uses the
		// MessagesBundleNotice bundle rather than MessagesBundleMessageBody.
		int patronId = ptnMsgNotice.getPatronId();
		int msgCode = ptnMsgNotice.getMsgCode();
		String additionMsg = ptnMsgNotice.getAdditionMsg();
		ArrayList<String> dueToMsgList = ptnMsgNotice.getDueToMsgList();
		ArrayList<ArrayList<Integer>> itemIdLists = ptnMsgNotice.getItemIdLists();

		PatronNotice ptnNotice = new PatronNotice();
		// If no patron row matches, the notice keeps its default fields and processing continues.
		retrievePatronDetail(ptnNotice, patronId);
		ptnNotice.setDueToMsgList(dueToMsgList);
		// Titles keep the grouping of the item ids, one title list per reason.
		ArrayList<ArrayList<String>> itemTitleLists = retrieveItemsTitle(itemIdLists);
		ptnNotice.setBookTitleLists(itemTitleLists);

		CircNoticeSet noticeSet = CircSession.getCircNoticeSet();
		CircNoticeRow row = noticeSet.getRow(msgCode+"");
		if (row == null) return null;
		CircNoticeRecord noticeRecord = row.getOrdinaryRecord();
		ptnNotice.setSubject(noticeRecord.getDescription());
		
		String rawMsg = noticeRecord.getEn_Msg();
		ResourceBundle noticeBundle = ResourceBundle.getBundle("com.lm.circulation.notice.message.MessagesBundleNotice", new Locale("en", "US"));
		if (ptnNotice.getLang() == 't') {
			noticeBundle = ResourceBundle.getBundle("com.lm.circulation.notice.message.MessagesBundleNotice", new Locale("th", "TH"));
			rawMsg = noticeRecord.getTh_Msg();
		}

		// The overload below does the layout; the result becomes the notice message.
		String msg = prepareMsg(ptnNotice, msgCode, rawMsg, additionMsg, noticeBundle);

		ptnNotice.setMessage(msg);
		
		return ptnNotice;
	}

	/**
	 * Always starts with the greeting line and ends with a blank line plus the additional message.
	 * For CONST_RESERVE_EXPIRED the template is expanded per reason group; for
	 * CONST_RESERVE_PICKUP and every other code nothing is added between greeting and additional
	 * message.
	 */
	private String prepareMsg(PatronNotice ptnNotice, int msgCode, String rawMsg, String additionMsg, ResourceBundle noticeBundle) {
		ArrayList<String> dueToMsgList = ptnNotice.getDueToMsgList();
		ArrayList<ArrayList<String>> itemTitleLists = ptnNotice.getBookTitleLists();
		
		StringBuffer sb = new StringBuffer();
		/**
		 * format <br>
		 * to Mr. ...
		 * <p>
		 * Item buy ....
		 */
		sb.append(noticeBundle.getString("Notice.To") + ptnNotice.getTitle() + " " + ptnNotice.getFname() + " " + ptnNotice.getLname() + "\n\n");
		
		if (msgCode == CONST_RESERVE_PICKUP) {
			ArrayList<String> list = itemTitleLists.get(0);
		} else if(msgCode == CONST_RESERVE_EXPIRED) {
			// The template's first line is the group header format and its second the per-item
			// format; a template with fewer than two lines makes msg[1] throw.
			String[] msg = rawMsg.split("\n");
			String msgHeader = msg[0];
			String msgItem = msg[1];
			
			Calendar currentTime = Calendar.getInstance(Locale.US);
			// Calendar.MONTH is zero-based, hence the +1; fields are not zero-padded, so hour 9
			// and minute 7 give "9:7".
			String date = currentTime.get(Calendar.DATE)+"/"+(currentTime.get(Calendar.MONTH)+1)+"/"+currentTime.get(Calendar.YEAR);
			String time = currentTime.get(Calendar.HOUR_OF_DAY) + ":" + currentTime.get(Calendar.MINUTE);
			// Each reason string is a key into the notice bundle, so a key missing there throws
			// MissingResourceException. The header format receives date, time and the translated
			// reason, and each group ends with a blank line.
			for(int i=0; i < dueToMsgList.size(); i++) {
				String header = String.format(msgHeader, date, time, 
						noticeBundle.getString(dueToMsgList.get(i)));
				sb.append(header + "\n");
				ArrayList<String> itemTitleList = itemTitleLists.get(i);
				for(int j=0; j < itemTitleList.size(); j++) {
					String lineItem = "";
					/**
					 * lineItem <br>
					 * - Item buy ... 
					 */
					lineItem = String.format(msgItem, new Object[]{itemTitleList.get(j)});
					sb.append(lineItem + "\n");
				}
				sb.append("\n");
			}
		}

		/**
		 * append addtional msg, 
		 */
		sb.append("\n"+additionMsg);

		return sb.toString();
	}

	/**
	 * Looks up the title of every item id, keeping the grouping of the given lists.
	 * 
	 * @param itemIdLists groups of item ids
	 * @return the titles, grouped like the item ids
	 */
	private ArrayList<ArrayList<String>> retrieveItemsTitle(ArrayList<ArrayList<Integer>> itemIdLists) {
		ArrayList<ArrayList<String>> itemTitleLists = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < itemIdLists.size(); i++) {
			ArrayList<Integer> itemIdList = itemIdLists.get(i);
			ArrayList<String> itemTitleList = new ArrayList<String>();
			for (int j = 0; j < itemIdList.size(); j++) {
				int itemId = itemIdList.get(j);
				// A failed or missing lookup gives "", so every title list has the same size as
				// its id list.
				String title = retrieveItemTitle(itemId);
				itemTitleList.add(title);
			}
			itemTitleLists.add(itemTitleList);
		}
		return itemTitleLists;
	}

	/**
	 * Returns "" when itemId is -1, when no row matches or when the query throws; otherwise the
	 * BIBBASE title of the item's bibliographic record.
	 */
	private String retrieveItemTitle(int itemId) {
		String title = "";

    	DbParam dbms = DbConfig.getInstance();
    	ResultSet rs = null;
		if (itemId != -1) {
			try {
				rs = dbms.retrieveResultSet("SELECT TITLE FROM " + Config.getSchema() +
						".BIBITEM t1 INNER JOIN " + Config.getSchema() + ".BIBBASE t2 ON t1.BIBID=t2.BIBID WHERE t1.ITEMID=" + itemId);
				if (rs.next())
					title = rs.getString("title");
			} catch (SQLException e) {
				Logger.getLogger(getClass()).error("SQLException on SELECT FROM BIBBASE to retreive item's title @Notice.retrievePatronDetail()" + e.getStackTrace(), e);
			} finally {
				dbms.releaseStatement(rs);
			}
		}

		return title;
	}
	
}
