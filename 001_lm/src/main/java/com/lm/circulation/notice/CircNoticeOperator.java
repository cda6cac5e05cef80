package com.lm.circulation.notice;

import com.lm.circulation.common.impl.CircSession;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.model.NoticeRecord;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.common.api.external.MobileNotificationService;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.dboperator.bean.CircNoticeRecord;
import com.lm.common.lmoperator.text.FileOperator;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.lmoperator.text.UTF8tool;
import com.lm.common.notice.MailClient;
import com.lm.common.notice.NoticeMsgParams;
import com.lm.management.admin.model.CircNoticeRow;
import com.lm.management.admin.model.CircNoticeSet;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Notice is patron notification in 2 format : email and letter.<BR>
 * It is responsible to publish a message to patron about these issues.
 * <UL>
 * <li>Overdue item fine to pay before check out
 * <li>Overdue item fine to pay after check in
 * <li>Photocopy fine
 * <li>Missing (lost, damage) item fine
 * <li>Reserve fee
 * <li>Reserved item is available
 * <li>Reserved item is not being picked up for duration
 * <li>Return item notice before due day
 * <li>Overdue item warning
 * <li>Overdue item recall in
 * </UL>
 *
 * <P>Field in NOTICE entity:
 * <OL>
 * <li>NOTICEID == autoNumber
 * <li>CREATED == message generated timestamp
 * <li>NUMSENT == number of time this message has sent
 * <li>LASTSENT == last sent message timestamp
 * <li>PTNID == patron id receive message
 * <li>MSGCODE == code of message to understand the purpose of the message
 * <li>METHOD == 'e' send e-mail, 'r' otherwise
 * <li>TYPE == notice type, one of the TYPE_ constants
 * <li>LASTNOTE == note of notice if any
 * <li>SUBSTITUTES == parameters filled in the message template
 * </OL>
 *
 */

public class CircNoticeOperator {
	/**
	 * Only COMM_EMAIL leads sendNotice to send mail. The other preferences only create a record.
	 */
	public static final char COMM_EMAIL = 'e';
	public static final char COMM_PHONE = 'p';
	public static final char COMM_LETTER = 'l';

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
	 * 'n' to Return item notice before due day
	 */
	public static final char TYPE_NEAR_DUE = 'n';

	/**
	 * '1' Overdue item, first notice
	 */
	public static final char TYPE_OVERDUE_1 = '1';

	/**
	 * '2' Overdue item, second notice
	 */
	public static final char TYPE_OVERDUE_2 = '2';

	/**
	 * '3' Overdue item, third notice
	 */
	public static final char TYPE_OVERDUE_3 = '3';

	/**
	 * '4' Overdue item, fourth notice
	 */
	public static final char TYPE_OVERDUE_4 = '4';

	/**
	 * '5' Overdue item, fifth notice
	 */
	public static final char TYPE_OVERDUE_5 = '5';

	/**
	 * '6' Overdue item, sixth notice
	 */
	public static final char TYPE_OVERDUE_6 = '6';

	/**
	 * 'p' Reserve item in pickup list is about to cancel
	 */
	public static final char TYPE_RESERVE_PICKUP = 'p';

	/**
	 * 'c' Reserve item in pickup list is already cancel
	 */
	public static final char TYPE_RESERVE_CANCEL = 'c';

	/**
	 * 'r' Recall
	 */
	public static final char TYPE_RECALL = 'r';

	/**
	 * 'f' to Failed to pay money in FINE transaction
	 */
	public static final char TYPE_FINE_UNPAID = 'f';

	/**
	 * 'd' Overdue item fine to pay before check out
	 */
	public static final char TYPE_FINE_OVERDUE = 'd';

	/**
	 * 'm' Manually added fine
	 */
	public static final char TYPE_FINE_MANUAL = 'm';

	/**
	 * 'y' Photocopy fine
	 */
	public static final char TYPE_FINE_PHOTOCOPY = 'y';

	/**
	 * 'l' Lost item fine
	 */
	public static final char TYPE_FINE_LOST = 'l';

	/**
	 * 'v' Reserve fee
	 */
	public static final char TYPE_FINE_RESERVE = 'v';

	/**
	 * 'o' Other fine
	 */
	public static final char TYPE_FINE_OTHER = 'o';

	/**
	 * Results of sendNotice and notifyPatron. Only 0 means the patron was notified; the negative
	 * values are also the accepted invokeBy values.
	 */
	public static final int STATUS_COMPLETE			= 0;
	public static final int STATUS_CREATE_ONLY		= -1;
	public static final int STATUS_ERROR			= -2;
	public static final int STATUS_ERROR_ON_SEND	= -3;

	/** Log file appended with every notice that is processed. */
	private static File emailLog = null;

	/**
	 * Constructor of Notice
	 */
	public CircNoticeOperator() {
		// One log file is shared by all instances, resolved against the working directory, and
		// every processed notice is appended to it.
		if(emailLog == null) emailLog = new File("./EmailLog.txt");
	}

	/**
	 * Publish a message to patron.
	 * @param ptnid			id of patron who receive a message
	 * @param msgCode		1 of 12 predefined message code
	 * @param noticeType	type of message bind with message code
	 * @param msgParams		array of string fill in message content template
	 * @param invokeBy		method of sending operate
	 * @param circid		associate circulation transaction id
	 * @param itemid		associate item id
	 * @param fineid		associate fine id
	 * @return	notice status from executable method or -2 if the error occur
	 */
	public int notifyPatron(int ptnid, int msgCode, char noticeType, NoticeMsgParams msgParams, int invokeBy, int circid, int itemid, int fineid) {
		ArrayList<Integer> circids = new ArrayList<Integer>();
		circids.add(circid);
		ArrayList<Integer> itemids = new ArrayList<Integer>();
		itemids.add(itemid);
		ArrayList<Integer> fineids = new ArrayList<Integer>();
		fineids.add(fineid);
		return notifyPatron(ptnid, msgCode, noticeType, msgParams, invokeBy, circids, itemids, fineids);
	}

	/**
	 * Publish a message to patron.
	 * @param ptnid			id of patron who receive a message
	 * @param msgCode		1 of 12 predefined message code
	 * @param noticeType	type of message bind with message code
	 * @param msgParams		array of string fill in message content template
	 * @param invokeBy		method of sending operate
	 * @param circids		associate circulation transaction id
	 * @param itemids		associate item id
	 * @param fineids		associate fine id
	 * @return	notice status from executable method or -2 if the error occur
	 */
	public int notifyPatron(int ptnid, int msgCode, char noticeType, NoticeMsgParams msgParams, int invokeBy, ArrayList<Integer> circids, ArrayList<Integer> itemids, ArrayList<Integer> fineids) {
		PatronNotice patronNotice = new PatronNotice();
		if(!retrievePatronDetail(patronNotice, ptnid)) {
			return STATUS_ERROR;
		}

		// Any preference other than 'e', including COMM_PHONE and COMM_LETTER, is stored as method
		// 'r'.
		NoticeRecord noticeRecord = prepareNoticeRecord(ptnid, msgCode, (patronNotice.getCommPref()=='e'?'e':'r'), noticeType, false);
		noticeRecord.setSubstitutes(msgParams);

		// Only the three negative status codes are accepted as invokeBy. STATUS_COMPLETE (0) or
		// any other value returns STATUS_ERROR without creating or storing a notice.
		if(invokeBy==STATUS_ERROR || invokeBy==STATUS_CREATE_ONLY || invokeBy==STATUS_ERROR_ON_SEND) {
			return sendNotice(noticeRecord, patronNotice, invokeBy, circids, itemids, fineids);
		}
		return STATUS_ERROR;
	}

	/**
	 * Overload on sent a single pair of order, item, fine id.
	 * @param noticeRecord
	 * @param patronNotice
	 * @param invokeBy
	 * @param circid
	 * @param itemid
	 * @param fineid
	 * @return
	 */
	protected int sendNotice(NoticeRecord noticeRecord, PatronNotice patronNotice, int invokeBy, int circid, int itemid, int fineid) {
		ArrayList<Integer> circids = new ArrayList<Integer>();
		circids.add(circid);
		ArrayList<Integer> itemids = new ArrayList<Integer>();
		itemids.add(itemid);
		ArrayList<Integer> fineids = new ArrayList<Integer>();
		fineids.add(fineid);
		return sendNotice(noticeRecord, patronNotice, invokeBy, circids, itemids, fineids);
	}

	/**
	 * Protected overload of send notice
	 * @param noticeRecord
	 * @param patronNotice
	 * @param invokeBy
	 * @param circids
	 * @param itemids
	 * @param fineids
	 * @return	status of notice:<BR>
	 *  0 notify the patron.<BR>
	 * -1 generate notice but not notify to patron.<BR>
	 * -2 metadata in error.<BR>
	 * -3 generate notice, fail to notify to patron.<BR>
	 */
	protected int sendNotice(NoticeRecord noticeRecord, PatronNotice patronNotice, int invokeBy, ArrayList<Integer> circids, ArrayList<Integer> itemids, ArrayList<Integer> fineids) {
		boolean insert_status = false;
		boolean sentSuccess = false;
		int result = STATUS_ERROR;
		StringBuffer buff = new StringBuffer(); 
		String newline = System.getProperty("line.separator");

		// An 'e' preference with an empty address falls through to the non-email branch and is
		// handled like a letter.
		if(patronNotice.getCommPref() == 'e' && patronNotice.getEmail().length() > 0) {
			// Prepare mail
			if(!preparePatronNotice(noticeRecord, patronNotice)) {
				return result;
			}

			buff.append(patronNotice.getCommPref() + "-To: " + patronNotice.getEmail() + newline);
			buff.append("Subject: " + patronNotice.getSubject()  + newline);
			buff.append("Body: "    + patronNotice.getMessage()  + newline + newline);
			buff.append("Circ: "    + circids.toString()         + newline);
			buff.append("Item: "    + itemids.toString()         + newline);
			buff.append("Fine: "    + fineids.toString()         + newline + newline);
			// The log entry is written before sending, so failed sends are logged too.
			FileOperator.writeToFile(buff.toString(), emailLog, true);

			// Send mail
			sentSuccess = MailClient.SendText(patronNotice.getSubject(), 3, patronNotice.getEmail(), patronNotice.getMessage());
			if(sentSuccess) {
				insert_status = insertNotice(noticeRecord, circids, itemids, fineids, true);
			} else {
				insert_status = insertNotice(noticeRecord, circids, itemids, fineids, false);
			}

			// Return status of the inserted record
			if(insert_status) {
				if(sentSuccess) result = STATUS_COMPLETE;
				else result = STATUS_ERROR_ON_SEND;
			}

		} else {
			// No line break follows the address here, so "Circ:" continues on the same log line.
			buff.append(patronNotice.getCommPref() + "-To: " + patronNotice.getEmail() + "");
			buff.append("Circ: "    + circids.toString()         + newline);
			buff.append("Item: "    + itemids.toString()         + newline);
			buff.append("Fine: "    + fineids.toString()         + newline + newline);
			FileOperator.writeToFile("non email: "+buff.toString(), emailLog, true);

			// With no e-mail to send, passing STATUS_ERROR_ON_SEND records the notice as already
			// sent (NUMSENT 1, LASTSENT now) and reports STATUS_COMPLETE. Any other invokeBy
			// stores it unsent and reports STATUS_CREATE_ONLY.
			if(invokeBy == STATUS_ERROR_ON_SEND) {
				insert_status = insertNotice(noticeRecord, circids, itemids, fineids, true);
			} else {
				insert_status = insertNotice(noticeRecord, circids, itemids, fineids, false);
			}
			if(insert_status) {
				if(invokeBy == STATUS_ERROR_ON_SEND) result = STATUS_COMPLETE;
				else result = STATUS_CREATE_ONLY;
			}
		}
		// The mobile push runs whatever the result, even when the insert failed. Only the early
		// return on a failed message build skips it.
		sendMobileNotification(noticeRecord, patronNotice);

		return result;
	}
	private void sendMobileNotification(NoticeRecord noticeRecord, PatronNotice patronNotice) {
		CircNoticeSet noticeSet = CircSession.getCircNoticeSet();
		CircNoticeRow row;
		row = noticeSet.getRow(String.valueOf(noticeRecord.getMsgCode()));

		// Only overdue warnings (10) and reserve pickups (7) that have a configured notice row are
		// pushed to mobile.
		if(row != null &&
		  (noticeRecord.getMsgCode()==MSGCODE_ODUE_WARN || noticeRecord.getMsgCode()==MSGCODE_RESERVE_PICKUP)) {

			CircNoticeRecord circNoticeRecord = row.getOrdinaryRecord();

			// Count number of items placing in patron
			int overDueCount = 0;
			int pickupCount = 0;
			String headingEn = "You have "+circNoticeRecord.getDescription().toLowerCase();
			String headingTh = "\u0e04\u0e38\u0e13\u0e21\u0e35 "+circNoticeRecord.getDescription().toLowerCase();
			int itemCount = 0;
			String view = "checkedout";
			if(noticeRecord.getMsgCode() == MSGCODE_RESERVE_PICKUP) {
				Logger.getLogger(getClass()).info("Send mobile pickup " + noticeRecord.getPtnId() +" m"+noticeRecord.getMsgCode());
				view = "hold";
				pickupCount = ModelDbConnector.getPickupCount(noticeRecord.getPtnId());
				itemCount = pickupCount;
			} else if(noticeRecord.getMsgCode() == MSGCODE_ODUE_WARN) {
				Logger.getLogger(getClass()).info("Send mobile chkout " + noticeRecord.getPtnId() +" m"+noticeRecord.getMsgCode());
				view = "checkedout";
				overDueCount = ModelDbConnector.getOverDueCount(noticeRecord.getPtnId());
				itemCount = overDueCount;
			} 
			// For example, a description "Overdue message" with 3 items gives "Overdue  3
			// item(s)". The match is case-sensitive and removes only the first "message".
			String contentEn = circNoticeRecord.getDescription().replaceFirst("message","") + " " + itemCount + " item(s)";
			String contentTh = contentEn;

			// Push notification to the patron's mobile
			MobileNotificationService.notify(noticeRecord.getPtnId(), view, overDueCount, pickupCount, headingEn, headingTh, contentEn, contentTh);

		}
	}

	protected boolean updateNotice(NoticeRecord noticeRecord) {
		boolean result = false;
		DbParam db = DbConfig.getInstance();
		String sql;

		sql = 	"UPDATE "+Config.getSchema()+".NOTICE " +
				"SET (LASTSENT, NUMSENT, LASTNOTE) = " +
				"('" + noticeRecord.getLastSent()+"',"+noticeRecord.getNumSent()+", '"+
				escapeNote(noticeRecord.getLastNote())+"') " +
				"WHERE NOTICEID = " + noticeRecord.getNoticeId();
		System.out.println(sql);

		try {
			int row = db.updateRecord(sql);
			// Commits only when a row matched NOTICEID. An unknown id rolls back and returns
			// false.
			if(row > 0) {
				db.commit();
				result = true;
			} else {
				db.rollback();
			}
		}
		catch (SQLException e) {
			Logger.getLogger(CircNoticeOperator.class).error("SQLException on update notice record @Notice.updateNotice()",e);
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Overload for a single circ, item and fine id.
	 * @param noticeRecord
	 * @param circid
	 * @param itemid
	 * @param fineid
	 * @param hasSent
	 * @return
	 */
	@Deprecated
	private boolean insertNotice(NoticeRecord noticeRecord, int circid, int itemid, int fineid, boolean hasSent) {
		ArrayList<Integer> circs = new ArrayList<Integer>();
		circs.add(circid);
		ArrayList<Integer> items = new ArrayList<Integer>();
		items.add(itemid);
		ArrayList<Integer> fines = new ArrayList<Integer>();
		fines.add(fineid);

		return insertNotice(noticeRecord, circs, items, fines, hasSent);
	}

	/**
	 * Insert notice record to DB with add timestamp
	 * @param noticeRecord
	 * @param circids
	 * @param itemids
	 * @param fineids
	 * @param hasSent	TRUE - set LASTSENT to now and NUMSENT to 1
	 * 					FALSE - set LASTSENT to null and NUMSENT to 0
	 * @return inserted status
	 */
	private boolean insertNotice(NoticeRecord noticeRecord, ArrayList<Integer> circids, ArrayList<Integer> itemids, ArrayList<Integer> fineids, boolean hasSent) {
		boolean result = true;
		DbParam db = DbConfig.getInstance();
		java.sql.ResultSet rs = null;

		// The created and sent timestamps set by prepareNoticeRecord are overwritten here, so the
		// stored CREATED is the insert time.
		Timestamp now = new Timestamp(GregorianCalendar.getInstance(Locale.US).getTimeInMillis());
		noticeRecord.setCreated(now);
		if(hasSent) {
			noticeRecord.setLastSent(now);
			noticeRecord.setNumSent(1);
		} else {
			noticeRecord.setLastSent(null);
			noticeRecord.setNumSent(0);
		}

		String substitutes_string = noticeRecord.getSubstitutes().toString();
		// Apostrophes are escaped before the 1024 limit is applied, so the limit counts the
		// escaped text.
		substitutes_string = trimSplitApostrophe(UTF8tool.getString(StringOperator.sqlEscapeApostrophe(substitutes_string), 1024));
		String lastNote = escapeNote(noticeRecord.getLastNote());

		String sql;
		if(noticeRecord.getLastSent()!=null) {
			// SELECT from NEW TABLE (INSERT ...) returns the generated NOTICEID in the same
			// statement. The detail rows below need that id.
			sql = "SELECT NOTICEID from NEW TABLE (INSERT INTO "+Config.getSchema()+".NOTICE (CREATED, LASTSENT, NUMSENT, PTNID, MSGCODE, METHOD, TYPE, LASTNOTE, SUBSTITUTES) VALUES ('"+
					noticeRecord.getCreated()+"','"+noticeRecord.getLastSent()+"', "+
					noticeRecord.getNumSent()+", "+
					noticeRecord.getPtnId()+", "+
					noticeRecord.getMsgCode()+", "+
					"'"+noticeRecord.getMethod()+"', "+
					"'"+noticeRecord.getType()+"', '"+
					lastNote+"', '"+
					substitutes_string+"'))";
		} else {
			sql = "SELECT NOTICEID from NEW TABLE (INSERT INTO "+Config.getSchema()+".NOTICE (CREATED, LASTSENT, NUMSENT, PTNID, MSGCODE, METHOD, TYPE, LASTNOTE, SUBSTITUTES) VALUES ('"+
					noticeRecord.getCreated()+"', null, "+
					noticeRecord.getNumSent()+", "+
					noticeRecord.getPtnId()+", "+
					noticeRecord.getMsgCode()+", "+
					"'"+noticeRecord.getMethod()+"', "+
					"'"+noticeRecord.getType()+"', '"+
					lastNote+"', '"+
					substitutes_string+"'))";
		}

		try {
			int noticeid = -1;
			rs = db.retrieveResultSet(sql);
			if(rs.next()) {
				noticeid = rs.getInt("NOTICEID");
			}
			// A missing or non-positive id means no usable NOTICE row, so the work is rolled back
			// and no detail is written. A stored notice is committed by the caller, together with
			// the check-in or hold change it belongs to.
			if(noticeid>0) {
				// itemids and fineids are read at each circids index, so they must hold at least
				// as many entries as circids or get() throws. An empty circids stores the NOTICE
				// row with no detail rows and still returns true.
				for(int i=0; i<circids.size(); i++) {
					sql = "INSERT INTO "+Config.getSchema()+".NOTICEDETAIL (NOTICEID, CIRCID, ITEMID, FINEID) VALUES ("+
							noticeid+","+circids.get(i)+","+itemids.get(i)+","+fineids.get(i)+")";
					Logger.getLogger(CircNoticeOperator.class).debug(sql);
					int row = db.updateRecord(sql);
					if(row > 0) result &= true;		// insert these record to deliver
					else {
						db.rollback();
						result = false;
						break;
					}
				}
			} else {
				db.rollback();
				result = false;
			}
		}
		catch (SQLException e) {
			Logger.getLogger(CircNoticeOperator.class).error("SQLException on insert notice record @Notice.insertNotice()",e);
			result = false;
		}
		finally {
			db.releaseStatement(rs);
		}

		return result;
	}

	private static String trimSplitApostrophe(String s) {
		int n = 0;
		while(n < s.length() && s.charAt(s.length()-1-n) == '\'') n++;
		return (n % 2 == 1) ? s.substring(0, s.length()-1) : s;
	}

	private static String escapeNote(String note) {
		// String.valueOf turns a null note into the text "null", which is then stored as the note.
		return StringOperator.sqlEscapeApostrophe(String.valueOf(note));
	}

	private NoticeRecord prepareNoticeRecord(int noticeid) {
		NoticeRecord noticeRecord = retrieveNoticeRecord(noticeid);
		if(noticeRecord!=null) {
			PatronRecord patron = ModelDbConnector.retrievePatron(noticeRecord.getPtnId());
			// A notice whose patron cannot be loaded yields null rather than a record without a
			// patron.
			if(patron == null) return null;

			noticeRecord.setPatron(patron);
		}
		return noticeRecord;
	}

	private NoticeRecord retrieveNoticeRecord(int noticeid) {
		NoticeRecord noticeRecord = null;
		String sql = "SELECT * FROM "+Config.getSchema()+".NOTICE WHERE NOTICEID = "+noticeid;
		DbParam db = DbConfig.getInstance();
		java.sql.ResultSet rs = null;

		try {
			rs = db.retrieveResultSet(sql);
			// Returns null when no row matches or the query fails. METHOD and TYPE must be
			// non-empty, or charAt(0) throws.
			if(rs.next()) {
				noticeRecord = new NoticeRecord();

				noticeRecord.setNoticeId(noticeid);
				//	java.sql.Timestamp
				noticeRecord.setCreated(rs.getTimestamp("CREATED"));					// CREATED
				noticeRecord.setLastSent(rs.getTimestamp("LASTSENT"));					// LASTSENT
				noticeRecord.setNumSent(rs.getInt("NUMSENT"));							// NUMSENT
				noticeRecord.setPtnId(rs.getInt("PTNID"));								// PTNID
				noticeRecord.setMsgCode(rs.getInt("MSGCODE"));							// MSGCODE
				//	char
				noticeRecord.setMethod(rs.getString("METHOD").charAt(0));				// METHOD
				noticeRecord.setType(rs.getString("TYPE").charAt(0));					// TYPE
				//	java.lang.String
				noticeRecord.setLastNote(rs.getString("LASTNOTE"));						// LASTNOTE
				noticeRecord.setSubstitutes(rs.getString("SUBSTITUTES"));				// SUBSTITUTES
			}
		}
		catch (SQLException e) {
			Logger.getLogger(CircNoticeOperator.class).error("SQLException on select notice record @Notice.retrieveNoticeRecord()",e);
		}
		finally {
			db.releaseStatement(rs);
		}

		return noticeRecord;
	}

	protected NoticeRecord prepareNoticeRecord(int ptnid, int msgCode, char sendMethod, char noticeType, boolean hasSent) {
		NoticeRecord notice = new NoticeRecord();

		PatronRecord patron = ModelDbConnector.retrievePatron(ptnid);
		notice.setPatron(patron);
		
		Timestamp now = new Timestamp(GregorianCalendar.getInstance(Locale.US).getTimeInMillis());
		notice.setCreated(now);
		if(hasSent) {
			notice.setLastSent(now);
			notice.setNumSent(1);
		} else {
			notice.setLastSent(null);
			notice.setNumSent(0);
		}
		notice.setPtnId(ptnid);
		notice.setMsgCode(msgCode);
		notice.setMethod(sendMethod);
		notice.setType(noticeType);
		notice.setLastNote("");

		return notice;
	}

	protected boolean retrievePatronDetail(PatronNotice patronNotice, int ptnId) {
		DbParam db = DbConfig.getInstance();
		java.sql.ResultSet rs = null;
		boolean result = false;

		try {
			rs = db.retrieveResultSet("SELECT TITLE, FNAME, LNAME, RFID, UNIVID, BARCODE, ADDRESS1, ADDRESS2, ADDRESS3, PHONE1, PHONE2, LANG, EMAIL, COMM_PREF FROM "+Config.getSchema()+".PATRON WHERE PTNID = "+ptnId);

			if (rs.next()) {
				patronNotice.setTitle(rs.getString("TITLE")); 			// TITLE
				patronNotice.setFname(rs.getString("FNAME")); 			// FNAME
				patronNotice.setLname(rs.getString("LNAME")); 			// LNAME
				patronNotice.setRfid(rs.getString("RFID"));  			// RFID
				patronNotice.setUnivid(rs.getString("UNIVID"));  		// UNIVID
				patronNotice.setBarcode(rs.getString("BARCODE"));		// BARCODE
				patronNotice.setAddress1(rs.getString("ADDRESS1"));		// ADDRESS 1
				patronNotice.setAddress2(rs.getString("ADDRESS2"));		// ADDRESS 2
				patronNotice.setAddress3(rs.getString("ADDRESS3"));		// ADDRESS 3
				patronNotice.setPhone1(rs.getString("PHONE1"));			// PHONE 1
				patronNotice.setPhone2(rs.getString("PHONE2"));			// PHONE 2
				//	char
				patronNotice.setLang(rs.getString("LANG").charAt(0));	// LANG
				patronNotice.setEmail(rs.getString("EMAIL"));			// EMAIL
				patronNotice.setCommPref(rs.getString("COMM_PREF").charAt(0));	// COMM_PREF
			}
		}
		catch (SQLException e) {
			Logger.getLogger(CircNoticeOperator.class).error("SQLException on select patron @Notice.retrievePatronDetail()",e);
			return result;
		}
		finally {
			db.releaseStatement(rs);
		}
		// Returns true whenever no SQLException occurs, including when no PATRON row matches. In
		// that case patronNotice keeps whatever it held before.
		result = true;

		return result;
	}

	protected boolean preparePatronNotice(NoticeRecord noticeRecord, PatronNotice patronNotice) {
		boolean result = false;
		StringBuffer sb = new StringBuffer();

		String body = prepareMessage(noticeRecord, patronNotice);
		if(body == null) return false;

		sb.append(body);

		// A non-empty last note is appended after a blank line below the body.
		if(noticeRecord.getLastNote()!=null && noticeRecord.getLastNote().length()>0) {
			sb.append("\n\n");
			sb.append(noticeRecord.getLastNote());
		}

		patronNotice.setMessage(sb.toString());
		result = true;

		return result;
	}

	/**
	 * Set the notice subject and build the body message.
	 * @param noticeRecord
	 * @param patronNotice
	 * @return body message, or null on error
	 */
	private String prepareMessage(NoticeRecord noticeRecord, PatronNotice patronNotice) {
		// The subject is set before the body is built. When the notice row is missing, both the
		// subject and the body come back null.
		patronNotice.setSubject(prepareSubject(noticeRecord.getMsgCode()));
		return prepareBodyMessage(noticeRecord);
	}

	public String prepareSubject(int msgCode) {
		CircNoticeSet noticeSet = CircSession.getCircNoticeSet();
		// Message codes are looked up in the notice set by their decimal string, so each MSGCODE_
		// value needs a row keyed that way.
		CircNoticeRow row = noticeSet.getRow(""+msgCode);

		if(row==null) {
			Logger.getLogger(CircNoticeOperator.class).error("Cannot find CircNotice record: "+msgCode);
			return null;
		}

		CircNoticeRecord circNoticeRecord = row.getOrdinaryRecord();
		return circNoticeRecord.getDescription();
	}
	
	public String prepareBodyMessage(NoticeRecord noticeRecord) {
		int msgCode = noticeRecord.getMsgCode();

		// Retrieve noticeMsgRow
		CircNoticeSet noticeSet = CircSession.getCircNoticeSet();
		CircNoticeRow row = noticeSet.getRow(""+msgCode);
		if(row==null) {
			Logger.getLogger(CircNoticeOperator.class).error("NoticeMsgRow not available. @Notice.prepareBodyMessage()");
			return null;
		}

		CircNoticeRecord circNoticeRecord = row.getOrdinaryRecord();

		// Get appropriate message content by patron language
		ResourceBundle noticeBundle = ResourceBundle.getBundle("com.lm.circulation.notice.message.MessagesBundleMessageBody", new Locale("en", "US"));
		String msgContentOriginal = circNoticeRecord.getEn_Msg();
		// Only 't' selects the Thai bundle and template. Every other language code gets the
		// English ones.
		if(noticeRecord.getPatron().getLang() == 't') {
			noticeBundle = ResourceBundle.getBundle("com.lm.circulation.notice.message.MessagesBundleMessageBody", new Locale("th", "TH"));
			msgContentOriginal = circNoticeRecord.getTh_Msg();
		}

		// Fill the message parameters into the template
		String msgContent = replaceNoticeMsgParameter(noticeRecord.getSubstitutes(), msgContentOriginal);
		if(msgContent == null) {
			Logger.getLogger(CircNoticeOperator.class).error("Message Params count is not match with variables count in message. @Notice.preparePatronAndMessage()");
			return null;
		}

		// Prepare a message
		StringBuffer sb = new StringBuffer();
		// The greeting line is the bundle's "To" text followed by title, first and last name, then
		// a blank line before the filled template.
		sb.append(noticeBundle.getString("To") + noticeRecord.getPatron().getTitle() + " " + noticeRecord.getPatron().getFname() + " " + noticeRecord.getPatron().getLname() + "" +"\n\n");
		sb.append(msgContent);

		return sb.toString();
	}

	/**
	 * Replace each %d%, %t%, %c% or %s% placeholder in order with the given parameters.
	 * @return the filled message, or null if the parameter count does not match
	 */
	private String replaceNoticeMsgParameter(NoticeMsgParams params, String msg) {
		//	count of %
		if(params==null) return null;

		Pattern p = Pattern.compile("(%[dtcs]%)");
		Matcher matcher = p.matcher(msg);

		int numPercent = 0;
		while(matcher.find()) numPercent++;

		// A count mismatch returns null, and prepareBodyMessage turns that into a null body.
		if(numPercent != params.size()) return null;

		for(int i=0; i<params.size(); i++) {
			// quoteReplacement keeps '$' and '\' in a parameter literal. Placeholders are filled
			// left to right. For example, "Fine %d% by %t%" with params ["50", "1/2"] gives "Fine
			// 50 by 1/2".
			msg = msg.replaceFirst("(%[dtcs]%)", Matcher.quoteReplacement(params.get(i)));
		}
		return msg;
	}

}
