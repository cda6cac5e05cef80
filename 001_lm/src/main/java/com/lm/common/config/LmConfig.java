/*
 * Keeps the rows of the LMCONFIG table in four static lists in memory so callers can look up a
 * value, or a description in the current language, by its numeric id. initial creates the lists
 * once through the private constructor and then calls load, which clears them and fills them again
 * from the database. getValue and getDescription read these lists, so they need initial to have
 * run first, because until then the lists are null. save writes one value with an SQL update,
 * commits, and then reloads the whole cache from the table.
 */
package com.lm.common.config;

import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * LMCONFIG table mapping class.
 */
public class LmConfig {	
	/**
	 * Each constant is a CONFIGID value to pass as the id argument of getValue, getDescription and
	 * save; the numbers come in groups with gaps between them, such as nothing between 31 and 40
	 * or between 1116 and 1200.
	 */
	public static final int	NUMQUERYLIMIT					= 1;
	public static final int	DAEMONIP						= 2;
	public static final int	SMTP_SERVER						= 3;
	public static final int	VALIDATION_LEVEL_ACP			= 4;
	public static final int	VALIDATION_LEVEL_SAVE			= 5;
	public static final int	LOCAL_MAIL_ADDRESS				= 6;
	public static final int LASTEST_RELEASE					= 7;
	public static final int DISPLAY_PERSONAL_PICTURE		= 8;
	public static final int CALLNUM_TAGLIST					= 9;
	public static final int AUTOGEN_ITEM_BARCODE			= 10;
	public static final int PATRON_REQUEST_ITEM				= 11;
	public static final int	EXTRA_FIELD_MAINCIRC			= 12;
	public static final int RELOCATE_SERIALS_SHELF			= 13;
	public static final int GLOBAL_CLEAR_LEN				= 14;
	
	public static final int	ACQ_AUTOBIB_TAG					= 15;
	public static final int	ACQ_MAX_ACTIVE_FISCAL_YEAR		= 16;
	public static final int	ACQ_AUTOBIB_TEMPLATE			= 17;
	public static final int	ACQ_LOCAL_EMAIL_ADDRESS			= 18;
	public static final int	ACQ_EXCEED_FUND					= 19;
	public static final int	ACQ_FUND_WARN_LEVEL				= 20;
	public static final int	ACQ_MAX_PATRONREQUEST			= 21;
	public static final int	ACQ_PERMANENT_DELETE_VENDOR		= 22;
	public static final int ACQ_AUTOMATCH_RESOURCE_TYPE		= 23;
	public static final int ACQ_ASK_BIBDUP_SELECTION		= 24;
	public static final int ACQ_SHOW_VENCODE_SELECTOR		= 25;
	
	public static final int UC_SERVER_URL					= 26;
	public static final int UC_SERVER_URI					= 27;
	public static final int UC_USERNAME						= 28;
	public static final int UC_PASSWORD						= 29;
	public static final int UC_SAVE_RECTYPE					= 30;
	public static final int UC_RETRY_LIMIT					= 31;
	
	public static final int	SIP2_SERVER_IP 					= 40;
	public static final int SIP2_SERVER_PORT				= 41;
	public static final int SIP2_RETRY_ATTEMPS				= 42;
	public static final int SIP2_RETRY_WAIT					= 43;
	public static final int SIP2_CONN_TOMEOUT				= 44;
	public static final int SIP2_IDLE_TIMEOUT				= 45;
	public static final int SIP2_CHARENCODING				= 46;
	public static final int SIP2_STAFFID					= 47;
	public static final int SIP2_LIBRARY_NAME				= 48;
	public static final int SIP2_INSTITUTION_ID				= 49;
	public static final int SIP2_SECURITY_MARKER			= 50;
	public static final int SIP2_TERMINAL_PASSWORD			= 51;
	public static final int SIP2_CURRENCY_TYPE				= 52;
	public static final int SIP2_LOGIN_REQUIRE				= 53;
	
	public static final int	SELFCHECK_STAFFIDADDED			= 59;
	
	public static final int CIRC_MAINCIRC_COLUMN			= 60;
	
	public static final int GLOBAL_DELAY_MESSAGE_USE		= 90;
	public static final int GLOBAL_DELAY_MESSAGE_SHORT		= 91;
	public static final int GLOBAL_DELAY_MESSAGE_LONG		= 92;
	
	public static final int GLOBAL_CONFIG_ORG003IDENTIFIER	= 100;
	public static final int GLOBAL_CONFIG_MAINBRANCH		= 101;
	public static final int GLOBAL_CONFIG_LOGISO2709		= 102;
	public static final int GLOBAL_CONFIG_LOGISO2709TYPE	= 103;
	
	public static final int CAT_ITEM_BARCODE_DIGIT			= 310;
	public static final int CAT_ITEM_BARCODE_CHECKDIGIT		= 311;
	
	public static final int	REC_CURRENT_ACADEMICYEAR					= 1000;
	public static final int	REC_CURRENT_SEMESTER						= 1001;
	public static final int REC_LAST_ACADEMICYEAR						= 1002;
	public static final int REC_LAST_SEMESTER							= 1003;
	public static final int REC_PUBLISHING_STATE						= 1004;
	public static final int REC_LAST_SYNC_TIMESTAMP						= 1005;
	public static final int REC_LAST_SYNC_STATE							= 1006;
	public static final int REC_PATRONCLASS_SET							= 1007;
	public static final int REC_UNIVID_PATTERN							= 1008;
	public static final int REC_EMAIL_NOTICE_EXCLUDED_PATRONCLASS		= 1009;
	public static final int REC_EMAIL_NOTICE_EXCLUDED_PATRONGROUP		= 1010;
	public static final int REC_EMAIL_NOTICE_OPAC_URL					= 1011;
	
	public static final int REC_CONTENT_KEYWORD_PERCENTAGE				= 1100;
	public static final int REC_CONTENT_SCORE_FIRSTRANK					= 1101;
	public static final int REC_CONTENT_SCORE_SECONDRANK				= 1102;
	public static final int REC_CONTENT_SCORE_THIRDRANK					= 1103;
	public static final int REC_CONTENT_MAX_LOAD_CANDIDATE				= 1104;
	public static final int REC_CONTENT_MIN_SAVE_CANDIDATE				= 1105;
	public static final int REC_CONTENT_MAX_SELECTED_CANDIDATE			= 1106;
	
	public static final int REC_CONTENT_SCORE_LOCAL_CALLNUM				= 1111;
	public static final int REC_CONTENT_SCORE_LOCAL_SUBJECT				= 1112;
	public static final int REC_CONTENT_SCORE_LOCAL_KEYWORD				= 1113;
	public static final int REC_CONTENT_SCORE_GLOBAL_SUBJECT			= 1114;
	public static final int REC_CONTENT_SCORE_GLOBAL_KEYWORD			= 1115;
	public static final int REC_CONTENT_SCORE_KEYWORD_KEYWORD			= 1116;
	
	
	public static final int REC_COLLAB_TRANSACTION_MULTIPLIERS			= 1200;
	
	/**
	 * The four lists run side by side: position i in each one holds data from the same LMCONFIG
	 * row, so one indexOf on configId gives the position to use in the other three.
	 */
	private static ArrayList<Integer> configId;
	private static ArrayList<String> descriptionEn;
	private static ArrayList<String> descriptionTh;
	private static ArrayList<String> value;
	/**
	 * Set only by the constructor, so initial builds the lists once; any later call to initial
	 * reuses the same lists and only reloads them.
	 */
	private static boolean created	= false;
	
	/**
	 * Constructor, initialize inner variable.
	 */
	private LmConfig()
	{
		configId 		= new ArrayList<Integer>();
		descriptionEn   = new ArrayList<String>();
		descriptionTh	= new ArrayList<String>();
		value			= new ArrayList<String>();
		
		created		= true;
	}
	
	/**
	 * Initialize static class.
	 * @return True if configuration is loaded successfully
	 */
	static boolean initial()
	{
		// The new instance is thrown away at once; it is created only because the constructor sets
		// up the static lists.
		if (!created)
			new LmConfig();
		
		// Every call to initial queries the table again, so calling it a second time also acts as
		// a refresh.
		return load();
	}
	
	/**
	 * Select LMCONFIG table to member variable.
	 * @return True if can access database
	 */
	private static boolean load()
	{
		DbParam db = DbConfig.getInstance();
		// All four lists are cleared before the query, so a reload replaces the earlier rows
		// instead of adding to them.
		configId.clear();
		descriptionEn.clear();
		descriptionTh.clear();
		value.clear();
	
		ResultSet rs = null;
		try {
			rs = db.retrieveResultSet("SELECT CONFIGID,EN_DESC,TH_DESC,VALUE FROM "+Config.getSchema()+".LMCONFIG");
			
			// Rows are added in the order the result set gives them; if two rows share a CONFIGID,
			// indexOf in the lookups only ever finds the first one.
			while (rs.next()) {
				configId.add(rs.getInt("CONFIGID"));
				descriptionEn.add(rs.getString("EN_DESC"));
				descriptionTh.add(rs.getString("TH_DESC"));
				value.add(rs.getString("VALUE"));
			}
			
			return true;
		} catch (SQLException e) {
			Logger.getLogger(LmConfig.class).error("Error while select LMCONFIG value from database.",e);
			return false;
		} finally {
			// The finally block runs on both the success path and the SQLException path, so the
			// statement behind rs is always passed back to the database helper.
			db.releaseStatement(rs);
		}
	}
	
	/**
	 * Retrieve value by configuration id.
	 * @param id	Configuration id
	 * @return Value of configuration id
	 */
	public static String getValue(int id)
	{
		// indexOf boxes id to an Integer and scans the list with equals. For example, getValue(3)
		// returns the VALUE of the row whose CONFIGID is 3, an empty string when no such row was
		// loaded, and null when that row's VALUE is SQL NULL.
		int index = configId.indexOf(id);
		if (index != -1)
			return value.get(index);
		else
			return "";
	}
	
	/**
	 * Retrieve description by configuration id.
	 * @param id	Configuration id
	 * @return Description of configuration id
	 */
	public static String getDescription(int id)
	{
		int index = configId.indexOf(id);
		// Only a locale equal to Locale.US picks the EN_DESC text; every other locale, including
		// another English one such as Locale.UK, gets TH_DESC.
		if (index != -1)
			return (Config.getLocale().equals(Locale.US))?descriptionEn.get(index):descriptionTh.get(index);
		else
			return "";
	}
	
	/**
	 * Save value back to database.
	 * @param id	Configuration id
	 * @param value	Configuration value
	 * @return True if save successfully
	 */
	public static boolean save(int id, String value)
	{
		DbParam db = DbConfig.getInstance();
		int update = 0;
	
		try {
			// Escape single quotes so the value stays inside the SQL string literal
			String escaped = (value == null) ? "NULL" : "'" + value.replace("'", "''") + "'";
			update = db.updateRecord("UPDATE "+Config.getSchema()+".LMCONFIG SET VALUE = "+escaped+" WHERE CONFIGID = "+id);
			
			// The update count is the number of rows changed; zero means no row has that CONFIGID,
			// so the method returns false without committing or reloading.
			if (update > 0) {
				// A new id is added to configId and value only, not to the description lists, but
				// the load that follows rebuilds all four lists from the table anyway.
				int index = LmConfig.configId.indexOf(id);
				if (index == -1) {
					LmConfig.configId.add(id);
					LmConfig.value.add(value);
				}
				
				// The commit comes before the reload so that load's SELECT sees the new value;
				// save then returns whatever load returns.
				db.commit();
				return load();
			} else
				return false;
		} catch (SQLException e) {
			Logger.getLogger(LmConfig.class).error("Error while update LMCONFIG value to database.",e);
			return false;
		}
	}
}
