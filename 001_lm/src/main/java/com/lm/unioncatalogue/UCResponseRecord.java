/*
 * Holds one key/value pair taken from a SOAP reply, plus the key names and result values that
 * callers look for in those replies. Replies to logOn, logOff, saveMarc and delMarc are each
 * turned into a list of these records, one per child element. Values are plain strings, so results
 * such as "true" and "false" are compared as text.
 */
package com.lm.unioncatalogue;

/* Response record is common for logOn, logOff, saveMarc and delMarc. */
public class UCResponseRecord {
	
	private String responseKey;
	/**
	 * Stays null when the reply element has no content; the SOAP client only sets a value when the
	 * element has a first child.
	 */
	private String responseValue = null;
	
	/* Response key name contants which will be used to compare */
	/* ===== used for LogOn response ===== */
	public static final String RESPONSE_KEY_NAME_SESSION_ID = "SessionID";
	public static final String RESPONSE_KEY_NAME_LOG_ON_TIME = "LogonTime";
	public static final String RESPONSE_KEY_NAME_LIBRARIAN_ID = "LibrarianID";
	public static final String RESPONSE_KEY_NAME_GROUP_ID = "GroupID";
	public static final String RESPONSE_KEY_NAME_LOCATION_ID = "LocationID";
	public static final String RESPONSE_KEY_NAME_LOCATION_PREFIX = "LocationPrefix";
	public static final String RESPONSE_KEY_NAME_CTRL_TAG = "CtrlTag";
	public static final String RESPONSE_KEY_NAME_USER_NAME = "UserName";
	public static final String RESPONSE_KEY_NAME_UPLOAD_LINK = "UploadLink";
	public static final String RESPONSE_KEY_NAME_FTP_USER = "FtpUsr";
	public static final String RESPONSE_KEY_NAME_FTP_PASSWORD = "FtpPwd";
	public static final String RESPONSE_KEY_NAME_DOWNLOAD_LINK = "DownloadLink";
	
	/* ===== used for LogOff response ===== */
	public static final String RESPONSE_KEY_NAME_ERROR_MESSAGE = "ErrMessage";
	/**
	 * The logOff, saveMarc and delMarc result keys start with a lower-case letter, while the logOn
	 * keys are capitalised; key matching is by exact string, so case matters.
	 */
	public static final String RESPONSE_KEY_NAME_LOG_OFF_RESULT = "logOffResult";
	public static final String LOG_OFF_RESULT_FALSE = "false";
	public static final String LOG_OFF_RESULT_TRUE = "true";
	
	/* ===== used for SaveMarc response ===== */
	public static final String RESPONSE_KEY_NAME_SAVE_MARC_RESULT = "saveMarcResult";
	public static final String RESPONSE_KEY_NAME_REC_TYPE = "recType";
	/**
	 * Holds the same text as RESPONSE_KEY_NAME_DELETE_ERROR, so either constant finds the same
	 * "err" entry in a reply list.
	 */
	public static final String RESPONSE_KEY_NAME_SAVE_ERROR = "err";
	public static final String RESPONSE_KEY_NAME_REPEAT = "repeat";
	public static final String SAVE_MARC_RESULT_FALSE = "false";
	public static final String SAVE_MARC_RESULT_TRUE = "true";
	
	/* ===== used for delMarc response ===== */
	public static final String RESPONSE_KEY_NAME_DEL_MARC_RESULT = "delMarcResult";
	public static final String RESPONSE_KEY_NAME_DELETE_ERROR = "err";
	public static final String DELETE_MARC_RESULT_FALSE = "false";
	public static final String DELETE_MARC_RESULT_TRUE = "true";	
	/**
	 * Unlike the constants above, this is a value, not a key name. It belongs to the delMarc error
	 * case, and exact string equality only matches if the literal is kept character for character.
	 */
	public static final String DELETE_MARC_ERROR_NOT_FOUND = "ไม่พบข้อมูล";
	


	public String getResponseKey() {
		return responseKey;
	}
	
	public void setResponseKey(String responseKey) {
		this.responseKey = responseKey;
	}
	
	public String getResponseValue() {
		return responseValue;
	}
	
	public void setResponseValue(String responseValue) {
		this.responseValue = responseValue;
	}
	
}
