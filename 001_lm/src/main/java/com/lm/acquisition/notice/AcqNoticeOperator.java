package com.lm.acquisition.notice;

import com.lm.acquisition.common.AcqSession;
import com.lm.acquisition.common.record.AcqMessageRecord;
import com.lm.acquisition.common.record.VendorRecord;
import com.lm.circulation.common.impl.ModelDbConnector;
import com.lm.circulation.common.model.PatronRecord;
import com.lm.common.config.Config;
import com.lm.common.config.LmConfig;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;
import com.lm.common.lmoperator.text.StringOperator;
import com.lm.common.notice.MailClient;
import com.lm.common.notice.NoticeEmailInfo;
import com.lm.common.notice.NoticeMsgParams;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * AcqNoticeOperator provides method for Acquisition module
 * to send notification to patrons/vendors.
 */
public class AcqNoticeOperator {
	/*
	 * Communication method
	 */
	public static final char COMM_EMAIL = 'e';
	public static final char COMM_PHONE = 'p';
	public static final char COMM_LETTER = 'l';
	
	/*
	 * Message codes of the acquisition messages
	 */
	public static final int MSGCODE_REQUEST_STATUS_TO_PTN = 2; 
	public static final int MSGCODE_ORDER_STATUS_TO_PTN = 3; 
	public static final int MSGCODE_REQUEST_QUOTATION = 4; 
	public static final int MSGCODE_SEND_ORDER = 5; 
	public static final int MSGCODE_LATE_ORDER = 6; 
	public static final int MSGCODE_CANCEL_ORDER = 7;
	public static final int MSGCODE_VENDOR_NEW_ACC = 8;
	public static final int MSGCODE_VENDOR_RESET_PW = 9;
	
	/*
	 * Notify status - 0 means completion, negative values are errors
	 */
	public static final int STATUS_COMPLETE = 0;
	public static final int STATUS_CREATE_ONLY = -1;
	public static final int STATUS_ERROR = -2;
	public static final int STATUS_ERROR_ON_SEND = -3;
			
	/**
	 * Send notification to a patron by email and
	 * create a record of the notice in the database.
	 * 
	 * @param ptnid
	 * @param msgCode
	 * @param noticeType
	 * @param msgParams
	 * @param reqid
	 * @param poid
	 * @param ccToStaff
	 * @return status
	 */
	public int notifyPatron(int ptnid, 
			int msgCode, 
			char noticeType,
			NoticeMsgParams msgParams, 
			int reqid, 
			int poid,
			boolean ccToStaff){
		return this.notify(ptnid, 'p', msgCode, 
				noticeType, msgParams, reqid, poid, COMM_EMAIL, ccToStaff);
	}
	
	/**
	 * Send notification to a vendor by email and
	 * create a record of the notice in the database.
	 * 
	 * @param venid
	 * @param msgCode
	 * @param noticeType
	 * @param msgParams
	 * @param reqid
	 * @param poid
	 * @param ccToStaff
	 * @return status
	 */
	public int notifyVendor(int venid,
			int msgCode,
			char noticeType,
			NoticeMsgParams msgParams,
			int reqid,
			int poid,
			boolean ccToStaff){
		return this.notify(venid, 'v', msgCode, 
				noticeType, msgParams, reqid, poid, COMM_EMAIL, ccToStaff);
	}
	
	/**
	 * Create a record of a letter notice to a patron
	 * in the database.
	 * 
	 * @param ptnid
	 * @param msgCode
	 * @param noticeType
	 * @param msgParams
	 * @param reqid
	 * @param poid
	 * @param ccToStaff
	 * @return status
	 */
	public int notifyPatronByLetter(int ptnid,
			int msgCode,
			char noticeType,
			NoticeMsgParams msgParams,
			int reqid,
			int poid,
			boolean ccToStaff){
		return this.notify(ptnid, 'p', msgCode, 
				noticeType, msgParams, reqid, poid, COMM_LETTER, ccToStaff);
	}
	
	/**
	 * Create a record of a letter notice to a vendor
	 * in the database.
	 * 
	 * @param venid
	 * @param msgCode
	 * @param noticeType
	 * @param msgParams
	 * @param reqid
	 * @param poid
	 * @param ccToStaff
	 * @return status
	 */
	public int notifyVendorByLetter(int venid,
			int msgCode,
			char noticeType,
			NoticeMsgParams msgParams,
			int reqid,
			int poid,
			boolean ccToStaff){
		return this.notify(venid, 'v', msgCode, 
				noticeType, msgParams, reqid, poid, COMM_LETTER, ccToStaff);
	}
	
	private int notify(int recipientId,
			char recipientType, 
			int msgCode, 
			char noticeType,
			NoticeMsgParams msgParams,
			int reqid,
			int poid, 
			char comm_method,
			boolean ccToStaff){
		AcqNoticeRecord noticeRecord = prepareNoticeRecord(recipientId, 
				recipientType, msgCode, noticeType, false);
		noticeRecord.setSubstitutes(msgParams);
		return sendNotice(noticeRecord, reqid, poid, comm_method, ccToStaff);				
	}
	
	/**
	 * The actual operation to send notice. It operates two processes,
	 * i.e., notification and record keeping.
	 * 
	 * @param noticeRecord
	 * @param reqid
	 * @param poid
	 * @param comm_method
	 * @param ccToStaff
	 * @return STATUS_COMPLETE if sent (or not to be mailed) and recorded;
	 *         STATUS_ERROR_ON_SEND if recorded but the email failed;
	 *         STATUS_ERROR otherwise
	 */
	private int sendNotice(AcqNoticeRecord noticeRecord,
			int reqid,
			int poid,
			char comm_method,
			boolean ccToStaff){
	  boolean insert_status = false;
    boolean sentSuccess = false;
		int result = STATUS_ERROR;
		
      if(comm_method == COMM_EMAIL && noticeRecord.getMethod() == 'e' && noticeRecord.getRecipientEmail().length() > 0){
        NoticeEmailInfo noticeEmailInfo = prepareNoticeEmail(noticeRecord, ccToStaff);
        if(noticeEmailInfo == null){
          return result;
        }
        
        sentSuccess = MailClient.SendText(5, 
            noticeEmailInfo.getToRecipientEmails(), 
            noticeEmailInfo.getCcRecipientEmails(), 
            noticeEmailInfo.getBccRecipientEmails(), 
            noticeEmailInfo.getSubject(), 
            noticeEmailInfo.getBody());
        /**
         * If the notice is sent successfully, result 
         * will be based on the successfulness of db notice insert.
         * If the notice is failed to sent, it still will be added 
         * to acqnotice table as a stale notice. 
         */
        if(sentSuccess){
          insert_status = insertNotice(noticeRecord, reqid, poid, true);
        } else {
          insert_status = insertNotice(noticeRecord, reqid, poid, false);
        }
        if (insert_status) {
          if (sentSuccess) {
            result = STATUS_COMPLETE;
          } else {
            result = STATUS_ERROR_ON_SEND;
          }
        }
      } else {
        insert_status = insertNotice(noticeRecord, reqid, poid, true);
        if (insert_status) {
          result = STATUS_COMPLETE;
        }
      }
		return result;
	}
	
	
	/**
	 * Update a notice in the ACQNOTICE table
	 * 
	 * @param noticeRecord
	 * @return update status
	 */
	protected boolean updateNotice(AcqNoticeRecord noticeRecord){
		boolean result = false;
		DbParam db = DbConfig.getInstance();
		String sql = new StringBuilder("UPDATE ")
			.append(Config.getSchema()).append(".ACQNOTICE SET (LASTSENT, NUMSENT) = ")
			.append("('").append(noticeRecord.getLastSent()).append("',").append(noticeRecord.getNumSent())
			.append(") WHERE NOTICEID = ").append(noticeRecord.getNoticeId())
			.toString();
		try {
			int row = db.updateRecord(sql);
			if (row > 0) {
				db.commit();
				result = true;
			} else {
				db.rollback();
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error(
					"SQLException on update ACQ notice record @AcqNoticeOperator.updateNotice()",
					e);
		}
		return result;
	}
	
	/**
	 * Insert a notice record in the database
	 * 
	 * @param noticeRecord
	 * @param reqid
	 * @param poid
	 * @param hasSent
	 * @return status
	 */
	private boolean insertNotice(AcqNoticeRecord noticeRecord, int reqid, int poid, boolean hasSent){
		boolean result = false;
		DbParam db = DbConfig.getInstance();
		Timestamp now = new Timestamp(
			GregorianCalendar.getInstance(Locale.US).getTimeInMillis()
		);
		noticeRecord.setCreated(now);
		if(hasSent){
			noticeRecord.setLastSent(now);
			noticeRecord.setNumSent(1);
		} else {
			noticeRecord.setLastSent(null);
			noticeRecord.setNumSent(0);
		}
		String substitutes_string = noticeRecord.getSubstitutes().toString();
		substitutes_string = StringOperator.sqlEscapeApostrophe(substitutes_string);
		String sql;
		if( noticeRecord.getLastSent() != null){
			sql = new StringBuilder("SELECT NOTICEID from NEW TABLE (INSERT INTO ").append(Config.getSchema()).append(".ACQNOTICE (CREATED, LASTSENT, ")
			.append("NUMSENT, RECIPIENT_ID, RECIPIENT_TYPE, MSGCODE, METHOD, TYPE, SUBSTITUTES) VALUES ")
			.append("('").append(noticeRecord.getCreated()).append("','").append(noticeRecord.getLastSent()).append("', ")
			.append(noticeRecord.getNumSent()).append(", ").append(noticeRecord.getRecipientId())
			.append(", '").append(noticeRecord.getRecipientType()).append("', ").append(noticeRecord.getMsgCode())
			.append(", '").append(noticeRecord.getMethod()).append("', '").append(noticeRecord.getType())
			.append("', '").append(substitutes_string).append("'))")
			.toString();
		} else {
			sql = new StringBuilder("SELECT NOTICEID from NEW TABLE (INSERT INTO ").append(Config.getSchema()).append(".ACQNOTICE (CREATED, LASTSENT, ")
				.append("NUMSENT, RECIPIENT_ID, RECIPIENT_TYPE, MSGCODE, METHOD, TYPE, SUBSTITUTES) VALUES ")
				.append("('").append(noticeRecord.getCreated()).append("', null, ")
				.append(noticeRecord.getNumSent()).append(", ").append(noticeRecord.getRecipientId())
				.append(", '").append(noticeRecord.getRecipientType()).append("', ").append(noticeRecord.getMsgCode())
				.append(", '").append(noticeRecord.getMethod()).append("', '").append(noticeRecord.getType())
				.append("', '").append(substitutes_string).append("'))")
				.toString();
		}
		ResultSet rs = null;
		try{
			int noticeid = -1;
			rs = db.retrieveResultSet(sql);
			if(rs.next()){
				noticeid = rs.getInt("NOTICEID");
			}
			if(noticeid > 0){
				sql = new StringBuilder("INSERT INTO ")
					.append(Config.getSchema()).append(".ACQNOTICEDETAIL (NOTICEID, REQID, ")
					.append("POID) VALUES ")
					.append("(").append(noticeid).append(",").append(reqid)
					.append(",").append(poid).append(")")
					.toString();
				
				int row = db.updateRecord(sql);
				if(row > 0){
					db.commit();
					result = true;
				} else {
					db.rollback();
				}
			} else {
				db.rollback();
			}
		} catch (SQLException e) {
			db.rollback();
			Logger.getLogger(getClass()).error(
					"SQLException on insert acq notice record @AcqNoticeOperator.insertNotice()",
					e);
		} finally {
			db.releaseStatement(rs);
		}
		return result;
	}
	
	/**
	 * Retrieve and prepare a notice record by a given noticeId
	 * @param noticeid
	 * @return AcqNoticeRecord
	 */
	public AcqNoticeRecord prepareNoticeRecord(int noticeid){
    AcqNoticeRecord noticeRecord = retrieveNoticeRecord(noticeid);
    if(noticeRecord != null ){
      loadRecipientInfo(noticeRecord);
    }
    return noticeRecord;
  }
	
	/**
	 * Retrieve notice record by a given noticeid from the db
	 * @param noticeid
	 * @return AcqNoticRecord
	 */
	private AcqNoticeRecord retrieveNoticeRecord(int noticeid){
		AcqNoticeRecord noticeRecord = null;
		String sql = new StringBuilder("SELECT * FROM ")
			.append(Config.getSchema()).append(".ACQNOTICE WHERE NOTICEID = ").append(noticeid)
			.toString();
		DbParam db = DbConfig.getInstance();
		ResultSet rs = null;
		try{
			rs = db.retrieveResultSet(sql);
			if(rs.next()){
				noticeRecord = new AcqNoticeRecord();
				noticeRecord.setNoticeId(noticeid);
				noticeRecord.setCreated(rs.getTimestamp("CREATED"));
				noticeRecord.setLastSent(rs.getTimestamp("LASTSENT"));
				noticeRecord.setNumSent(rs.getInt("NUMSENT"));
				noticeRecord.setRecipientId(rs.getInt("RECIPIENT_ID"));
				noticeRecord.setRecipientType(rs.getString("RECIPIENT_TYPE").charAt(0));
				noticeRecord.setMsgCode(rs.getInt("MSGCODE"));
				noticeRecord.setMethod(rs.getString("METHOD").charAt(0));
				noticeRecord.setType(rs.getString("TYPE").charAt(0));
				noticeRecord.setSubstitutes(rs.getString("SUBSTITUTES"));
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error(
					"SQLException on select ACQ notice record @AcqNoticeOperator.retrieveNoticeRecord()",
					e);
		} finally {
			db.releaseStatement(rs);
		}
		return noticeRecord;
	}
	
	/**
	 * Prepare a notice record before send it.
	 * 
	 * @param recipientId
	 * @param recipientType
	 * @param msgCode
	 * @param noticeType
	 * @param hasSent
	 * @return AcqNoticeRecord
	 */
	private AcqNoticeRecord prepareNoticeRecord(
			int recipientId, 
			char recipientType, 
			int msgCode,
			char noticeType,
			boolean hasSent){
		AcqNoticeRecord noticeRecord = new AcqNoticeRecord();
		noticeRecord.setRecipientId(recipientId);
		noticeRecord.setRecipientType(recipientType);
		loadRecipientInfo(noticeRecord);
		Timestamp now = new Timestamp(
			GregorianCalendar.getInstance(Locale.US).getTimeInMillis()
		);
		noticeRecord.setCreated(now);
		if(hasSent){
			noticeRecord.setLastSent(now);
			noticeRecord.setNumSent(1);
		} else {
			noticeRecord.setLastSent(null);
			noticeRecord.setNumSent(0);
		}
		noticeRecord.setMsgCode(msgCode);
		noticeRecord.setType(noticeType);
		return noticeRecord;
	}
	
	/**
	 * Load recipient info, either patron or vendor
	 * 
	 * @param noticeRecord
	 */
	private void loadRecipientInfo(AcqNoticeRecord noticeRecord){
		if(noticeRecord.getRecipientType() == 'p'){
			PatronRecord patron = ModelDbConnector.retrievePatron(noticeRecord.getRecipientId());
			String recipientFullname = new StringBuilder(
					String.valueOf(patron.getTitle())).append(" ").append(patron.getFname())
					.append(" ").append(patron.getLname()).toString();
			noticeRecord.setRecipientFullName(recipientFullname);
			noticeRecord.setRecipientEmail(patron.getEmail());
			noticeRecord.setContactLanguage(patron.getLang());
			noticeRecord.setMethod(patron.getCommPref()=='e'? 'e' : 'r');
		} else if(noticeRecord.getRecipientType() == 'v'){
			VendorRecord vendor = ModelDbConnector.retrieveVendorRecord(noticeRecord.getRecipientId());
			String recipientFullname = vendor.getContact_name();
			noticeRecord.setRecipientFullName(recipientFullname);
			noticeRecord.setRecipientEmail(vendor.getEmail());
			noticeRecord.setContactLanguage(vendor.getLang());
			noticeRecord.setMethod(vendor.getComm_pref() == 'e'? 'e':'r');
		}
	}
	
	/**
	 * Prepare noticeEmailInfo as input for the mailClient
	 * 
	 * @param noticeRecord
	 * @param ccToStaff
	 * @return the email info, or null if subject or body cannot be prepared
	 */
	private NoticeEmailInfo prepareNoticeEmail(AcqNoticeRecord noticeRecord, boolean ccToStaff){
		NoticeEmailInfo noticeEmailInfo = new NoticeEmailInfo();
		String subject = prepareSubject(noticeRecord.getMsgCode());
		String body = prepareBodyMessage(noticeRecord);
		if(subject == null || body == null){
			return null;
		}
		noticeEmailInfo.setSubject(subject);
		noticeEmailInfo.setBody(body);
		noticeEmailInfo.addToRecipientEmails(noticeRecord.getRecipientEmail());
		
		if(ccToStaff){
			noticeEmailInfo.addCcRecipientEmails(LmConfig.getValue(18));
		}
		return noticeEmailInfo;
	}
	
	/**
	 * Prepare the subject of the notice. The subject is the
	 * description of the AcqMessage record.
	 * 
	 * @param msgCode
	 * @return subject formatted string
	 */
	private String prepareSubject(int msgCode){
		AcqMessageRecord acqMsg = AcqSession.getAcqMessageRecord(msgCode);
		if(acqMsg == null){
			Logger.getLogger(getClass()).error("Cannot find AcqMessage record: " + msgCode);
			return null;
		}
		return acqMsg.getDescription();
	}
	
	/**
	 * Prepare a mail body with multi-language
	 * 
	 * @param noticeRecord
	 * @return body's mail
	 */
	private String prepareBodyMessage(AcqNoticeRecord noticeRecord){
		int msgCode = noticeRecord.getMsgCode();
		
		AcqMessageRecord acqMsg = AcqSession.getAcqMessageRecord(msgCode);
		if(acqMsg == null){
			Logger.getLogger(getClass()).error("AcqMsg not available. @AcqNoticeOperator.prepareBodyMessage()");
			return null;
		}
		
		/*
		 * Load a proper message to patron
		 */
		// Default is English message
		ResourceBundle noticeBundle = ResourceBundle.getBundle("com.lm.common.notice.message.MessagesBundleMessageBody",new Locale("en", "US"));
		String msgContentOriginal = acqMsg.getEn_Msg();
		if( noticeRecord.getContactLanguage() == 't'){
			noticeBundle = ResourceBundle.getBundle("com.lm.common.notice.message.MessagesBundleMessageBody",new Locale("th", "TH"));
			msgContentOriginal = acqMsg.getTh_Msg();
		}
		msgContentOriginal = StringEscapeUtils.unescapeJava(msgContentOriginal);
		String msgContent = replaceNoticeMsgParameter(noticeRecord.getSubstitutes(), msgContentOriginal);
		if(msgContent == null){
			Logger.getLogger(getClass()).error("Message Params count is not match with variables count in message. @AcqNoticeOperator.preparePatronAndMessage()");
			return null;
		}
		
		/*
		 * Building message body
		 */
		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuilder(noticeBundle.getString("To")).append(noticeRecord.getRecipientFullName()).append("\n\n").toString());
		sb.append(msgContent);
		
		return sb.toString();
	}
	
	/**
	 * Replace all %d%, %t%, %c% and %s% placeholders in order with a given list params
	 * @param params
	 * @param msg
	 * @return message with substituted params, or null if the counts do not match
	 */
	private String replaceNoticeMsgParameter(NoticeMsgParams params, String msg){
		// Number of placeholders in the message must match the number of params
		if(params == null){
			return null;
		}
		Pattern p = Pattern.compile("(%[dtcs]%)");
		Matcher matcher = p.matcher(msg);
		int numPercent = 0;
		while(matcher.find()){
			numPercent++;
		}
		if(numPercent != params.size()){
			return null;
		}
		for (int i = 0; i < params.size(); i++) {
			msg = msg.replaceFirst("(%[dtcs]%)", Matcher.quoteReplacement(params.get(i)));
		}		
		return msg;
	}
}
