/*
 * Builds pending notice records for each notice type code in a PendingNoticeOption. For each code
 * it either runs one of seven prebuilt overdue or pre-due queries, or builds a reserve-queue or
 * fine query. It reads the matching rows, groups them into one notice per patron, and inserts each
 * notice with its detail rows. The constructor prepares the two insert statements, and
 * generate(char) reuses them for every type in a run, so the instance must be constructed before
 * generate() is called. All database work goes through the DbParam handle, which runs queries,
 * commits, rolls back and releases statements.
 */
package com.lm.management.admin.pendingnotice;

import com.lm.circulation.common.model.NoticeDetailRecord;
import com.lm.circulation.common.model.NoticeRecord;
import com.lm.common.config.Config;
import com.lm.common.db.DbConfig;
import com.lm.common.db.DbParam;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Generate notice data for the types set in a <code>PendingNoticeOption</code>.
 * 
 */
public class PendingNoticeGenerator
{
	/**
	 * Supplies the type codes, read in string order, plus the location, patron class and item
	 * class filters; here a null or empty location and a class id of -1 each mean no filter.
	 */
	private PendingNoticeOption				option;
	/**
	 * Database handle; generate() fetches it again from DbConfig at the start of each run.
	 */
	private DbParam							db;
	/**
	 * Seven time-window queries indexed by warnDueIndex: entries 0 to 5 serve types '1' to '6' and
	 * join the loan rule's ODUE1_MSG to ODUE6_MSG, and entry 6 serves 'n' with WARN_DUE_MSG. Level
	 * k selects open transactions (STATUS 'o') with ODUEk != -1 where DUE plus ODUE1..ODUEk is
	 * past and DUE plus ODUE1..ODUEk+1 is still ahead. Units are days when LR.TYPE is 'd' and
	 * minutes otherwise; level 6 has no upper bound. Example: TYPE 'd', ODUE1=3, ODUE2=7 and a due
	 * date of day 10 give level 1 from day 13 until day 20.
	 */
	private String[]						warnDueQuery			= {
			new StringBuilder( "SELECT " ).append( "CT.CIRCID,-1 FINEID, CT.PTNID, CT.DUE, " )
					.append( "PT.TITLE, PT.FNAME, PT.LNAME, PT.ADDRESS1, PT.COMM_PREF, PT.LANG, PT.EMAIL, BB.TITLE AS BIBTITLE, " ).append( "IT.ITEMID, IT.BARCODE, IT.CHKOUT_DATE, IT.LOCID, " )
					.append( "(SELECT MIN(BT.DATA) FROM " ).append( Config.getSchema() ).append( ".BIBTAG BT " )
					.append( "WHERE BT.BIBID = BB.BIBID AND TAG LIKE '1%') AS AUTHOR, " )
					.append( "CN.MSGCODE, CASE WHEN PT.LANG='t' THEN CN.TH_MSG ELSE CN.EN_MSG END AS MSG, " )
					.append( "CASE WHEN PT.LANG='t' THEN LC.TH_NAME ELSE LC.EN_NAME END AS LOCATION " ).append( "FROM " )
					.append( Config.getSchema() ).append( ".CIRCTRAN CT JOIN " ).append( Config.getSchema() ).append(
							".PATRON PT ON CT.PTNID=PT.PTNID JOIN " ).append( Config.getSchema() ).append( ".LOANRULE LR ON CT.RULEID=LR.RULEID " ).append( "JOIN " ).append(
							Config.getSchema() ).append( ".CIRCNOTICE CN ON LR.ODUE1_MSG=CN.MSGCODE JOIN " ).append( Config.getSchema() ).append( ".ITEM IT ON CT.ITEMID=IT.ITEMID " ).append(
							"JOIN " ).append( Config.getSchema() ).append( ".BIBBASE BB ON IT.BIBID=BB.BIBID JOIN " ).append( Config.getSchema() ).append( ".LOCATION LC ON IT.LOCID=LC.LOCID " ).append(
							"LEFT JOIN (" ).append( Config.getSchema() ).append( ".NOTICEDETAIL ND JOIN " ).append( Config.getSchema() ).append(
							".NOTICE NT ON ND.NOTICEID=NT.NOTICEID AND NT.TYPE = '1') ON CT.CIRCID=ND.CIRCID " ).append( "WHERE CT.STATUS = 'o' AND LR.ODUE1 != -1 AND " )
					.append( "CASE WHEN IT.ITEM_STATUS IN ('r', 's') THEN CT.DUE ELSE " )
					.append( "CASE WHEN LR.TYPE = 'd' THEN CT.DUE + LR.ODUE1 DAY ELSE CT.DUE + LR.ODUE1 MINUTE END END " ).append( "< CURRENT_TIMESTAMP AND " )
					.append( "CASE WHEN LR.TYPE = 'd' THEN CT.DUE + (LR.ODUE1 + LR.ODUE2) DAY " ).append( "ELSE CT.DUE + (LR.ODUE1 + LR.ODUE2) MINUTE END > CURRENT_TIMESTAMP " )
					.append( "AND (NT.TYPE IS NULL OR NT.TYPE != '1') " ).append( "ORDER BY PT.PTNID, CN.MSGCODE" ).toString(),
			new StringBuilder( "SELECT " )
					.append( "CT.CIRCID,-1 FINEID, CT.PTNID, CT.DUE, PT.TITLE, PT.FNAME, PT.LNAME, PT.ADDRESS1, PT.COMM_PREF, PT.LANG, PT.EMAIL, " )
					.append( "BB.TITLE AS BIBTITLE, IT.ITEMID, IT.BARCODE, IT.CHKOUT_DATE, IT.LOCID, " ).append( "(SELECT MIN(BT.DATA) FROM " ).append( Config.getSchema() )
					.append( ".BIBTAG BT WHERE BT.BIBID = BB.BIBID AND TAG LIKE '1%') AS AUTHOR, " ).append( "CN.MSGCODE, CASE WHEN PT.LANG='t' THEN CN.TH_MSG ELSE CN.EN_MSG END AS MSG, " )
					.append( "CASE WHEN PT.LANG='t' THEN LC.TH_NAME ELSE LC.EN_NAME END AS LOCATION " ).append( "FROM " ).append( Config.getSchema() ).append( ".CIRCTRAN CT JOIN " )
					.append( Config.getSchema() ).append( ".PATRON PT ON CT.PTNID=PT.PTNID JOIN " ).append( Config.getSchema() ).append( ".LOANRULE LR ON CT.RULEID=LR.RULEID " ).append( "JOIN " )
					.append( Config.getSchema() ).append( ".CIRCNOTICE CN ON LR.ODUE2_MSG=CN.MSGCODE JOIN " ).append( Config.getSchema() ).append( ".ITEM IT ON CT.ITEMID=IT.ITEMID " )
					.append( "JOIN " ).append( Config.getSchema() ).append( ".BIBBASE BB ON IT.BIBID=BB.BIBID JOIN " ).append( Config.getSchema() ).append( ".LOCATION LC ON IT.LOCID=LC.LOCID " )
					.append( "LEFT JOIN (" ).append( Config.getSchema() ).append( ".NOTICEDETAIL ND JOIN " ).append( Config.getSchema() )
					.append( ".NOTICE NT ON ND.NOTICEID=NT.NOTICEID AND NT.TYPE = '2') ON CT.CIRCID=ND.CIRCID " ).append( "WHERE CT.STATUS = 'o' AND LR.ODUE2 != -1 AND " )
					.append( "CASE WHEN LR.TYPE = 'd' THEN CT.DUE + (LR.ODUE1 + LR.ODUE2) DAY ELSE " )
					.append( "CT.DUE + (LR.ODUE1 + LR.ODUE2) MINUTE END < CURRENT_TIMESTAMP AND " )
					.append( "CASE WHEN LR.TYPE = 'd' THEN CT.DUE + (LR.ODUE1 + LR.ODUE2 + LR.ODUE3) DAY ELSE " )
					.append( "CT.DUE + (LR.ODUE1 + LR.ODUE2 + LR.ODUE3) MINUTE END > CURRENT_TIMESTAMP " )
					.append( "AND (NT.TYPE IS NULL OR NT.TYPE != '2') " ).append( "ORDER BY PT.PTNID, CN.MSGCODE" ).toString(),
			new StringBuilder( "SELECT " )
					.append( "CT.CIRCID,-1 FINEID, CT.PTNID, CT.DUE, PT.TITLE, PT.FNAME, PT.LNAME, PT.ADDRESS1, PT.COMM_PREF, PT.LANG, PT.EMAIL, " )
					.append( "BB.TITLE AS BIBTITLE, IT.ITEMID, IT.BARCODE, IT.CHKOUT_DATE, IT.LOCID, " ).append( "(SELECT MIN(BT.DATA) FROM " ).append( Config.getSchema() )
					.append( ".BIBTAG BT WHERE BT.BIBID = BB.BIBID AND TAG LIKE '1%') AS AUTHOR, " ).append( "CN.MSGCODE, CASE WHEN PT.LANG='t' THEN CN.TH_MSG ELSE CN.EN_MSG END AS MSG, " )
					.append( "CASE WHEN PT.LANG='t' THEN LC.TH_NAME ELSE LC.EN_NAME END AS LOCATION " ).append( "FROM " ).append( Config.getSchema() ).append( ".CIRCTRAN CT JOIN " )
					.append( Config.getSchema() ).append( ".PATRON PT ON CT.PTNID=PT.PTNID JOIN " ).append( Config.getSchema() ).append( ".LOANRULE LR ON CT.RULEID=LR.RULEID " ).append( "JOIN " )
					.append( Config.getSchema() ).append( ".CIRCNOTICE CN ON LR.ODUE3_MSG=CN.MSGCODE JOIN " ).append( Config.getSchema() ).append( ".ITEM IT ON CT.ITEMID=IT.ITEMID " )
					.append( "JOIN " ).append( Config.getSchema() ).append( ".BIBBASE BB ON IT.BIBID=BB.BIBID JOIN " ).append( Config.getSchema() ).append( ".LOCATION LC ON IT.LOCID=LC.LOCID " )
					.append( "LEFT JOIN (" ).append( Config.getSchema() ).append( ".NOTICEDETAIL ND JOIN " ).append( Config.getSchema() )
					.append( ".NOTICE NT ON ND.NOTICEID=NT.NOTICEID AND NT.TYPE = '3') ON CT.CIRCID=ND.CIRCID " ).append( "WHERE CT.STATUS = 'o' AND LR.ODUE3 != -1 AND " )
					.append( "CASE WHEN LR.TYPE = 'd' THEN CT.DUE + (LR.ODUE1 + LR.ODUE2 + LR.ODUE3) DAY ELSE " )
					.append( "CT.DUE + (LR.ODUE1 + LR.ODUE2 + LR.ODUE3) MINUTE END < CURRENT_TIMESTAMP AND " )
					.append( "CASE WHEN LR.TYPE = 'd' THEN CT.DUE + (LR.ODUE1 + LR.ODUE2 + LR.ODUE3 + LR.ODUE4) DAY ELSE " )
					.append( "CT.DUE + (LR.ODUE1 + LR.ODUE2 + LR.ODUE3 + LR.ODUE4) MINUTE END > CURRENT_TIMESTAMP AND " )
					.append( "(NT.TYPE IS NULL OR NT.TYPE != '3') " ).append( "ORDER BY PT.PTNID, CN.MSGCODE" ).toString(),
			new StringBuilder( "SELECT " )
					.append( "CT.CIRCID,-1 FINEID, CT.PTNID, CT.DUE, PT.TITLE, PT.FNAME, PT.LNAME, PT.ADDRESS1, PT.COMM_PREF, PT.LANG, PT.EMAIL, " )
					.append( "BB.TITLE AS BIBTITLE, IT.ITEMID, IT.BARCODE, IT.CHKOUT_DATE, IT.LOCID, " ).append( "(SELECT MIN(BT.DATA) FROM " ).append( Config.getSchema() )
					.append( ".BIBTAG BT WHERE BT.BIBID = BB.BIBID AND TAG LIKE '1%') AS AUTHOR, " ).append( "CN.MSGCODE, CASE WHEN PT.LANG='t' THEN CN.TH_MSG ELSE CN.EN_MSG END AS MSG, " )
					.append( "CASE WHEN PT.LANG='t' THEN LC.TH_NAME ELSE LC.EN_NAME END AS LOCATION " ).append( "FROM " ).append( Config.getSchema() ).append( ".CIRCTRAN CT JOIN " )
					.append( Config.getSchema() ).append( ".PATRON PT ON CT.PTNID=PT.PTNID JOIN " ).append( Config.getSchema() ).append( ".LOANRULE LR ON CT.RULEID=LR.RULEID " ).append( "JOIN " )
					.append( Config.getSchema() ).append( ".CIRCNOTICE CN ON LR.ODUE4_MSG=CN.MSGCODE JOIN " ).append( Config.getSchema() ).append( ".ITEM IT ON CT.ITEMID=IT.ITEMID " )
					.append( "JOIN " ).append( Config.getSchema() ).append( ".BIBBASE BB ON IT.BIBID=BB.BIBID JOIN " ).append( Config.getSchema() ).append( ".LOCATION LC ON IT.LOCID=LC.LOCID " )
					.append( "LEFT JOIN (" ).append( Config.getSchema() ).append( ".NOTICEDETAIL ND JOIN " ).append( Config.getSchema() )
					.append( ".NOTICE NT ON ND.NOTICEID=NT.NOTICEID AND NT.TYPE = '4') ON CT.CIRCID=ND.CIRCID " ).append( "WHERE CT.STATUS = 'o' AND LR.ODUE4 != -1 AND " )
					.append( "CASE WHEN LR.TYPE = 'd' THEN CT.DUE + (LR.ODUE1 + LR.ODUE2 + LR.ODUE3 + LR.ODUE4) DAY ELSE " )
					.append( "CT.DUE + (LR.ODUE1 + LR.ODUE2 + LR.ODUE3 + LR.ODUE4) MINUTE END < CURRENT_TIMESTAMP " ).append( "AND CASE WHEN LR.TYPE = 'd' THEN " )
					.append( "CT.DUE + (LR.ODUE1 + LR.ODUE2 + LR.ODUE3 + LR.ODUE4 + LR.ODUE5) DAY ELSE " )
					.append( "CT.DUE + (LR.ODUE1 + LR.ODUE2 + LR.ODUE3 + LR.ODUE4 + LR.ODUE5) MINUTE END> CURRENT_TIMESTAMP AND " )
					.append( "(NT.TYPE IS NULL OR NT.TYPE != '4') " ).append( "ORDER BY PT.PTNID, CN.MSGCODE" ).toString(),
			new StringBuilder( "SELECT " )
					.append( "CT.CIRCID,-1 FINEID, CT.PTNID, CT.DUE, PT.TITLE, PT.FNAME, PT.LNAME, PT.ADDRESS1, PT.COMM_PREF, PT.LANG, PT.EMAIL, " )
					.append( "BB.TITLE AS BIBTITLE, IT.ITEMID, IT.BARCODE, IT.CHKOUT_DATE, IT.LOCID, " ).append( "(SELECT MIN(BT.DATA) FROM " ).append( Config.getSchema() )
					.append( ".BIBTAG BT WHERE BT.BIBID = BB.BIBID AND TAG LIKE '1%') AS AUTHOR, " ).append( "CN.MSGCODE, CASE WHEN PT.LANG='t' THEN CN.TH_MSG ELSE CN.EN_MSG END AS MSG, " )
					.append( "CASE WHEN PT.LANG='t' THEN LC.TH_NAME ELSE LC.EN_NAME END AS LOCATION " ).append( "FROM " ).append( Config.getSchema() ).append( ".CIRCTRAN CT JOIN " )
					.append( Config.getSchema() ).append( ".PATRON PT ON CT.PTNID=PT.PTNID JOIN " ).append( Config.getSchema() ).append( ".LOANRULE LR ON CT.RULEID=LR.RULEID " ).append( "JOIN " )
					.append( Config.getSchema() ).append( ".CIRCNOTICE CN ON LR.ODUE5_MSG=CN.MSGCODE JOIN " ).append( Config.getSchema() ).append( ".ITEM IT ON CT.ITEMID=IT.ITEMID " )
					.append( "JOIN " ).append( Config.getSchema() ).append( ".BIBBASE BB ON IT.BIBID=BB.BIBID JOIN " ).append( Config.getSchema() ).append( ".LOCATION LC ON IT.LOCID=LC.LOCID " )
					.append( "LEFT JOIN (" ).append( Config.getSchema() ).append( ".NOTICEDETAIL ND JOIN " ).append( Config.getSchema() )
					.append( ".NOTICE NT ON ND.NOTICEID=NT.NOTICEID AND NT.TYPE = '5') ON CT.CIRCID=ND.CIRCID " ).append( "WHERE CT.STATUS = 'o' AND LR.ODUE5 != -1 AND " )
					.append( "CASE WHEN LR.TYPE = 'd' THEN CT.DUE + (LR.ODUE1 + LR.ODUE2 + LR.ODUE3 + LR.ODUE4 + LR.ODUE5) DAY ELSE " )
					.append( "CT.DUE + (LR.ODUE1 + LR.ODUE2 + LR.ODUE3 + LR.ODUE4 + LR.ODUE5) MINUTE END < CURRENT_TIMESTAMP " )
					.append( "AND CASE WHEN LR.TYPE = 'd' THEN " )
					.append( "CT.DUE + (LR.ODUE1 + LR.ODUE2 + LR.ODUE3 + LR.ODUE4 + LR.ODUE5 + LR.ODUE6) DAY ELSE " )
					.append( "CT.DUE + (LR.ODUE1 + LR.ODUE2 + LR.ODUE3 + LR.ODUE4 + LR.ODUE5 + LR.ODUE6) MINUTE END " ).append( "> CURRENT_TIMESTAMP AND " )
					.append( "(NT.TYPE IS NULL OR NT.TYPE != '5') " ).append( "ORDER BY PT.PTNID, CN.MSGCODE" ).toString(),
			new StringBuilder( "SELECT " )
					.append( "CT.CIRCID,-1 FINEID, CT.PTNID, CT.DUE, PT.TITLE, PT.FNAME, PT.LNAME, PT.ADDRESS1, PT.COMM_PREF, PT.LANG, PT.EMAIL, " )
					.append( "BB.TITLE AS BIBTITLE, IT.ITEMID, IT.BARCODE, IT.CHKOUT_DATE, IT.LOCID, " ).append( "(SELECT MIN(BT.DATA) FROM " ).append( Config.getSchema() )
					.append( ".BIBTAG BT WHERE BT.BIBID = BB.BIBID AND TAG LIKE '1%') AS AUTHOR, " ).append( "CN.MSGCODE, CASE WHEN PT.LANG='t' THEN CN.TH_MSG ELSE CN.EN_MSG END AS MSG, " )
					.append( "CASE WHEN PT.LANG='t' THEN LC.TH_NAME ELSE LC.EN_NAME END AS LOCATION " ).append( "FROM " ).append( Config.getSchema() ).append( ".CIRCTRAN CT JOIN " )
					.append( Config.getSchema() ).append( ".PATRON PT ON CT.PTNID=PT.PTNID JOIN " ).append( Config.getSchema() ).append( ".LOANRULE LR ON CT.RULEID=LR.RULEID " ).append( "JOIN " )
					.append( Config.getSchema() ).append( ".CIRCNOTICE CN ON LR.ODUE6_MSG=CN.MSGCODE JOIN " ).append( Config.getSchema() ).append( ".ITEM IT ON CT.ITEMID=IT.ITEMID " )
					.append( "JOIN " ).append( Config.getSchema() ).append( ".BIBBASE BB ON IT.BIBID=BB.BIBID JOIN " ).append( Config.getSchema() ).append( ".LOCATION LC ON IT.LOCID=LC.LOCID " )
					.append( "LEFT JOIN (" ).append( Config.getSchema() ).append( ".NOTICEDETAIL ND JOIN " ).append( Config.getSchema() )
					.append( ".NOTICE NT ON ND.NOTICEID=NT.NOTICEID AND NT.TYPE = '6') ON CT.CIRCID=ND.CIRCID " ).append( "WHERE CT.STATUS = 'o' AND LR.ODUE6 != -1 AND " )
					.append( "CASE WHEN LR.TYPE = 'd' THEN CT.DUE + (LR.ODUE1 + LR.ODUE2 + LR.ODUE3 + LR.ODUE4 + LR.ODUE5 + " ).append( "LR.ODUE6) DAY ELSE " )
					.append( "CT.DUE + (LR.ODUE1 + LR.ODUE2 + LR.ODUE3 + LR.ODUE4 + LR.ODUE5 + LR.ODUE6) MINUTE END " ).append( "< CURRENT_TIMESTAMP AND " )
					.append( "(NT.TYPE IS NULL OR NT.TYPE != '6') " ).append( "ORDER BY PT.PTNID, CN.MSGCODE" ).toString(),
			new StringBuilder( "SELECT " )
					.append( "CT.CIRCID,-1 FINEID, CT.PTNID, CT.DUE, PT.TITLE, PT.FNAME, PT.LNAME, PT.ADDRESS1, PT.COMM_PREF, PT.LANG, PT.EMAIL, " )
					.append( "BB.TITLE AS BIBTITLE, IT.ITEMID, IT.BARCODE, IT.CHKOUT_DATE, IT.LOCID, " ).append( "(SELECT MIN(BT.DATA) FROM " ).append( Config.getSchema() )
					.append( ".BIBTAG BT WHERE BT.BIBID = BB.BIBID AND TAG LIKE '1%') AS AUTHOR, " ).append( "CN.MSGCODE, CASE WHEN PT.LANG='t' THEN CN.TH_MSG ELSE CN.EN_MSG END AS MSG, " )
					.append( "CASE WHEN PT.LANG='t' THEN LC.TH_NAME ELSE LC.EN_NAME END AS LOCATION " ).append( "FROM " ).append( Config.getSchema() ).append( ".CIRCTRAN CT JOIN " )
					.append( Config.getSchema() ).append( ".PATRON PT ON CT.PTNID=PT.PTNID JOIN " ).append( Config.getSchema() ).append( ".LOANRULE LR ON CT.RULEID=LR.RULEID " ).append( "JOIN " )
					.append( Config.getSchema() ).append( ".CIRCNOTICE CN ON LR.WARN_DUE_MSG=CN.MSGCODE JOIN " ).append( Config.getSchema() ).append( ".ITEM IT ON CT.ITEMID=IT.ITEMID " )
					.append( "JOIN " ).append( Config.getSchema() ).append( ".BIBBASE BB ON IT.BIBID=BB.BIBID JOIN " ).append( Config.getSchema() ).append( ".LOCATION LC ON IT.LOCID=LC.LOCID " )
					.append( "LEFT JOIN (" ).append( Config.getSchema() ).append( ".NOTICEDETAIL ND JOIN " ).append( Config.getSchema() )
					.append( ".NOTICE NT ON ND.NOTICEID=NT.NOTICEID AND NT.TYPE = 'n') ON CT.CIRCID=ND.CIRCID " ).append( "WHERE CT.STATUS = 'o' AND LR.WARN_DUE != -1 AND " )
					.append( "CASE WHEN LR.TYPE = 'd' THEN CT.DUE - LR.WARN_DUE DAY ELSE CT.DUE - LR.WARN_DUE MINUTE END " )
					.append( "< CURRENT_TIMESTAMP AND CT.DUE > CURRENT_TIMESTAMP AND " ).append( "(NT.TYPE IS NULL OR NT.TYPE != 'n') " ).append( "ORDER BY PT.PTNID, CN.MSGCODE" )
					.toString() };
	/**
	 * Returns the generated NOTICEID through SELECT ... FROM NEW TABLE(INSERT ...), so it is run
	 * with executeQuery; its parameters are patron id, message code, method and type.
	 */
	private PreparedStatement				insertNotice;
	/**
	 * Filled once per detail and run as one batch per notice; its parameters are notice id,
	 * circulation id, item id and fine id.
	 */
	private PreparedStatement				insertDetail;

	/**
	 * Create new instance of <code>PendingNoticeGenerator</code> class.
	 * 
	 * @param option The options telling which notice types to generate.
	 */
	public PendingNoticeGenerator(PendingNoticeOption option)
	{
		this.option = option;
		// The schema name from Config is also embedded in both insert statements and in the
		// warnDueQuery strings, which are built when the instance is created.
		db = DbConfig.getInstance();

		// Holds the statement currently being prepared, so the error log names the one that
		// failed.
		String sql = "";
		try
		{
			// New notice rows start with NUMSENT 0, an empty LASTNOTE and CREATED from the
			// database clock; only the four placeholders vary per notice.
			sql = new StringBuilder( "SELECT NOTICEID FROM NEW TABLE(INSERT INTO " ).append( Config.getSchema() ).append( ".NOTICE" ).append(
					"(CREATED,NUMSENT, PTNID, MSGCODE, METHOD, TYPE, LASTNOTE)" ).append( " VALUES(CURRENT_TIMESTAMP,0,?,?,?,?,''))" ).toString();
			insertNotice = db.prepareStatement( sql );
			sql = new StringBuilder( "INSERT INTO " ).append( Config.getSchema() ).append( ".NOTICEDETAIL" ).append( "(NOTICEID,CIRCID,ITEMID,FINEID)" ).append(
					" VALUES(?,?,?,?)" ).toString();
			insertDetail = db.prepareStatement( sql );
		}
		catch (SQLException e)
		{
			// The exception is logged and not rethrown, so construction completes even when
			// preparation fails.
			Logger.getLogger( getClass() ).error( new StringBuilder( "Error prepare statement with SQL : " ).append( sql ).toString(), e );
		}
	}

	/**
	 * Run generator for every type in the option.
	 * 
	 * @return always <code>false</code>
	 */
	public boolean generate()
	{
		db = DbConfig.getInstance();
		// Each character of the type string is handled in turn; for example "1df" runs overdue
		// level 1, then fines of charge type 'o', then all fines.
		for (int i = 0; i < option.getType().length(); i++)
		{
			generate( option.getType().charAt( i ) );
		}
		// The result does not reflect success; SQL errors inside generate(char) are only logged.
		return false;
	}

	/**
	 * Generate notice for that <code>type</code>.
	 * 
	 * @param type A character for identify which type generate.
	 */
	private void generate(char type)
	{
		// circtrans gets one entry per result row, and preparedNotice gets one notice per patron
		// built from those entries.
		ArrayList<CircTranNoticeRecord> circtrans = new ArrayList<CircTranNoticeRecord>();
		ArrayList<NoticeRecord> preparedNotice = new ArrayList<NoticeRecord>();

		ResultSet rs = null;
		// warnDueIndex picks a warnDueQuery entry. fixedMsgcode is written into the reserve and
		// fine SQL as the MSGCODE column. mappingChargeType lists the FINETRAN charge type letters
		// to match, one per character.
		int warnDueIndex = -1;
		String mappingChargeType = "";
		int fixedMsgcode = -1;
		// '1' to '6' and 'n' use the prebuilt queries. 'p' and 'c' read the reserve queue. 'f',
		// 'd', 'm', 'y', 'l', 'v' and 'o' read FINETRAN with message codes 0 to 6. 'r' is given
		// code 11 but returns before any query.
		switch (type)
		{
			case '1':
				warnDueIndex = 0;
				break;
			case '2':
				warnDueIndex = 1;
				break;
			case '3':
				warnDueIndex = 2;
				break;
			case '4':
				warnDueIndex = 3;
				break;
			case '5':
				warnDueIndex = 4;
				break;
			case '6':
				warnDueIndex = 5;
				break;
			case 'p':
				fixedMsgcode = 7;
				break;
			case 'r':
				fixedMsgcode = 11;
				break;
			case 'c':
				fixedMsgcode = 8;
				break;
			case 'n':
				warnDueIndex = 6;
				break;
			case 'f':
				// An empty list adds no CHARGE_TYPE condition, so 'f' matches fines of every
				// charge type, subject only to the option filters.
				mappingChargeType = "";
				fixedMsgcode = 0;
				break;
			case 'd':
				mappingChargeType = String.valueOf( 'o' );
				fixedMsgcode = 1;
				break;
			case 'm':
				mappingChargeType = String.valueOf( 'c' );
				fixedMsgcode = 2;
				break;
			case 'y':
				mappingChargeType = String.valueOf( 'p' );
				fixedMsgcode = 3;
				break;
			case 'l':
				// Three letters give the clause (FT.CHARGE_TYPE = 'd' OR FT.CHARGE_TYPE = 'm' OR
				// FT.CHARGE_TYPE = 'l').
				mappingChargeType = "dml";
				fixedMsgcode = 4;
				break;
			case 'v':
				mappingChargeType = String.valueOf( 'r' );
				fixedMsgcode = 5;
				break;
			case 'o':
				mappingChargeType = String.valueOf( 't' );
				fixedMsgcode = 6;
				break;
			default:
				warnDueIndex = -1;
				break;
		}
		// Updated before each query or prepared-statement call, so the catch block logs the step
		// that failed.
		String sqlExecuted = "";

		try
		{
			if (warnDueIndex >= 0)
			{
				// The LEFT JOIN to NOTICEDETAIL and NOTICE of the same type, together with the
				// NT.TYPE test, drops transactions that already have a notice of this type, so a
				// rerun does not repeat them. Level 1 starts at the due date itself when
				// ITEM_STATUS is 'r' or 's'. 'n' selects DUE minus WARN_DUE < now < DUE. Message
				// and location text come from the TH_ columns when PT.LANG is 't'.
				sqlExecuted = warnDueQuery[warnDueIndex];
				rs = db.retrieveResultSet( sqlExecuted );
			}
			else
			{
				StringBuffer sql = new StringBuffer();
				if (type == 'r')
				{
					// no query for this type; nothing is generated
					return;
				}
				else if (type == 'p')
				{
					// Takes every reserve queue row that has a LAST_PICKUP value; FINEID is the
					// constant -1 because the row carries no fine.
					sql.append( new StringBuilder( "SELECT RQ.PTNID,RQ.ITEMID,-1 FINEID,RQ.CIRCID,PT.COMM_PREF," ).append( fixedMsgcode ).append(
							" MSGCODE" ).append( " FROM " ).append( Config.getSchema() ).append( ".RESERVEQ RQ " ).append( " LEFT JOIN " ).append(
							Config.getSchema() ).append( ".CIRCTRAN CT" ).append( " ON RQ.CIRCID = CT.CIRCID" ).append( " LEFT JOIN " ).append(
							Config.getSchema() ).append( ".PATRON PT" ).append( " ON RQ.PTNID = PT.PTNID" ).append( " WHERE RQ.LAST_PICKUP IS NOT NULL" ).toString() );
				}
				else if (type == 'c')
				{
					// Adds LAST_PICKUP < CURRENT_TIMESTAMP, keeping only reservations whose pickup
					// time has already passed.
					sql.append( new StringBuilder( "SELECT RQ.PTNID,RQ.ITEMID,-1 FINEID,RQ.CIRCID,PT.COMM_PREF," ).append( fixedMsgcode ).append(
							" MSGCODE" ).append( " FROM " ).append( Config.getSchema() ).append( ".RESERVEQ RQ " ).append( " LEFT JOIN " ).append(
							Config.getSchema() ).append( ".CIRCTRAN CT" ).append( " ON RQ.CIRCID = CT.CIRCID" ).append( " LEFT JOIN " ).append(
							Config.getSchema() ).append( ".PATRON PT" ).append( " ON RQ.PTNID = PT.PTNID" ).append(
							" WHERE RQ.LAST_PICKUP IS NOT NULL" ).append( " AND RQ.LAST_PICKUP < CURRENT_TIMESTAMP" ).toString() );
				}
				else
				{
					// Only this fine branch applies the location, patron class and item class
					// filters; the reserve and prebuilt queries do not use them.
					sql
							.append( new StringBuilder(
									"SELECT FT.FINEID,FT.CIRCID,FT.UNPAID,IT.ITEMID,PT.PTNID,PT.TITLE,PT.FNAME,PT.LNAME,PT.COMM_PREF," ).append(
									fixedMsgcode ).append( " MSGCODE" ).append( " FROM " ).append( Config.getSchema() ).append( ".FINETRAN FT" ).append(
									" LEFT JOIN " ).append( Config.getSchema() ).append( ".PATRON PT" ).append( " ON FT.PTNID = PT.PTNID" ).append( " LEFT JOIN " ).append(
									Config.getSchema() ).append( ".ITEM IT" ).append( " ON FT.ITEMID = IT.ITEMID" ).toString() );
					StringBuffer where = new StringBuffer();

					// The charge-type clause opens with WHERE; for example, 'd' gives " WHERE
					// (FT.CHARGE_TYPE = 'o')" and later filters append " AND ...".
					if (type != 'f')
					{
						where.append( new StringBuilder( " WHERE (FT.CHARGE_TYPE = '" ).append( mappingChargeType.charAt( 0 ) ).append( "'" ).toString() );
						for (int i = 1; i < mappingChargeType.length(); i++)
						{
							where.append( new StringBuilder( " OR FT.CHARGE_TYPE = '" ).append( mappingChargeType.charAt( i ) ).append( "'" ).toString() );
						}
						where.append( ")" );
					}

					// Single quotes in the location are doubled before it is embedded as a
					// literal; for example, O'B becomes 'O''B'.
					if (option.getLocid() != null && option.getLocid().length() > 0)
					{
						where.append( new StringBuilder( " AND FT.LOCID = '" ).append( option.getLocid().replace( "'", "''" ) ).append( "'" ).toString() );
					}
					// The class ids are appended as bare numbers; -1 skips the condition.
					if (option.getPtnclassid() != -1)
					{
						where.append( new StringBuilder( " AND PT.PTNCLASSID = " ).append( option.getPtnclassid() ).toString() );
					}
					if (option.getItemclassid() != -1)
					{
						where.append( new StringBuilder( " AND IT.ITEMCLASSID = " ).append( option.getItemclassid() ).toString() );
					}
					// the first condition must start with WHERE instead of AND
					if (where.length() > 0 && where.indexOf( "WHERE" ) == -1)
					{
						// For 'f' with only a patron class of 3, " AND PT.PTNCLASSID = 3" becomes
						// " WHERE PT.PTNCLASSID = 3". With no filters at all, where stays empty
						// and every fine row is selected.
						int andIndex = where.indexOf( "AND" );
						where.replace( andIndex, andIndex + 3, "WHERE" );
					}
					sql.append( where.toString() );
				}
				sqlExecuted = sql.toString();
				rs = db.retrieveResultSet( sqlExecuted );
			}

			// Every query shape labels CIRCID, PTNID, ITEMID, FINEID, COMM_PREF and MSGCODE, which
			// this loop reads by name; any new or changed query must keep those labels.
			while (rs.next())
			{
				CircTranNoticeRecord circtran = new CircTranNoticeRecord();
				circtran.setCircid( rs.getInt( "CIRCID" ) );
				circtran.setPtnid( rs.getInt( "PTNID" ) );
				circtran.setItemid( rs.getInt( "ITEMID" ) );
				circtran.setFineid( rs.getInt( "FINEID" ) );
				// The first character of the patron's COMM_PREF becomes the notice's method.
				circtran.setComm_pref( rs.getString( "COMM_PREF" ).charAt( 0 ) );
				circtran.setMsgcode( rs.getInt( "MSGCODE" ) );
				circtrans.add( circtran );
			}
			// Released before the insert phase, which reassigns rs to each insertNotice result.
			db.releaseStatement( rs );

			// group the rows into one notice per patron
			for (int i = 0; i < circtrans.size(); i++)
			{
				CircTranNoticeRecord circtran = circtrans.get( i );
				// find compares noticeId, which at this stage holds the patron id set below, so it
				// acts as a lookup by patron; the search is linear, so grouping grows
				// quadratically with the row count.
				NoticeRecord notice = find( preparedNotice, circtran.getPtnid() );
				if (notice == null)
				{
					notice = new NoticeRecord();
					// noticeId holds the patron id until the insert replaces it with the generated
					// NOTICEID; find depends on this during grouping.
					notice.setNoticeId( circtran.getPtnid() );
					notice.setNumSent( 0 );
					notice.setPtnId( circtran.getPtnid() );
					// Message code and method come from the patron's first row. The prebuilt
					// queries sort by PTNID, MSGCODE, so there it is the patron's lowest message
					// code.
					notice.setMsgCode( circtran.getMsgcode() );
					notice.setMethod( circtran.getComm_pref() );
					notice.setType( type );
					notice.setLastNote( "" );
					preparedNotice.add( notice );
				}
				NoticeDetailRecord detail = new NoticeDetailRecord();
				// Also the patron id; the insert loop writes the notice's generated id instead, so
				// this value does not reach the table.
				detail.setNoticeId( notice.getPtnId() );
				detail.setCircId( circtran.getCircid() );
				detail.setItemId( circtran.getItemid() );
				detail.setFineId( circtran.getFineid() );
				notice.getDetails().add( detail );
			}

			for (int i = 0; i < preparedNotice.size(); i++)
			{
				NoticeRecord notice = preparedNotice.get( i );
				// Each notice received a detail in the same iteration that created it, so this
				// check passes for every entry.
				if (notice.getDetails().size() > 0)
				{
					insertNotice.setInt( 1, notice.getPtnId() );
					insertNotice.setInt( 2, notice.getMsgCode() );
					insertNotice.setString( 3, String.valueOf( notice.getMethod() ) );
					insertNotice.setString( 4, String.valueOf( notice.getType() ) );
					sqlExecuted = new StringBuilder( "PreparedStatement insertNotice " ).append( notice.getPtnId() ).append( "," ).append( notice.getMsgCode() ).append(
							"," ).append( notice.getMethod() ).append( "," ).append( notice.getType() ).toString();
					// Runs the notice insert and returns a single row holding the generated
					// NOTICEID.
					rs = insertNotice.executeQuery();
					if (rs.next())
					{
						// The id is replaced only after grouping is finished; setting it earlier
						// would break the patron lookup in find.
						notice.setNoticeId( rs.getInt( "NOTICEID" ) );
						rs.close();
						for (int detail = 0; detail < notice.getDetails().size(); detail++)
						{
							// Every detail is linked to the generated notice id, not to the
							// noticeId stored on the detail record.
							insertDetail.setInt( 1, notice.getNoticeId() );
							insertDetail.setInt( 2, notice.getDetails().get( detail ).getCircId() );
							insertDetail.setInt( 3, notice.getDetails().get( detail ).getItemId() );
							// FINEID is written from the detail's fine id.
							insertDetail.setInt( 4, notice.getDetails().get( detail ).getFineId() );
							insertDetail.addBatch();
						}
						sqlExecuted = new StringBuilder( "PreparedStatement insertDetail " ).append( notice.getNoticeId() ).append( "(" ).append(
								notice.getDetails().size() ).append( ")" ).toString();
						// The commit covers the notice row and its detail rows together; a batch
						// with no results leaves them uncommitted.
						if (insertDetail.executeBatch().length > 0)
						{
							db.commit();
						}
						// Empties the batch so that the next notice's details are not mixed with
						// this one's.
						insertDetail.clearBatch();
					}
				}
			}
		}
		catch (SQLException e)
		{
			Logger.getLogger( getClass() ).error( new StringBuilder( "Error SQL : " ).append( sqlExecuted ).toString(), e );
			// Rolls back the uncommitted work of the notice in progress; notices committed earlier
			// for this type remain, and the notices left in the list for this type are not
			// inserted.
			db.rollback();
		}
		finally
		{
			// Releases whichever result set rs last held: the query's result, or the most recent
			// insertNotice result.
			db.releaseStatement( rs );
		}
	}

	/**
	 * Search <code>notices</code> for the notice with the given id.
	 * 
	 * @param notices A list of <code>NoticeRecord</code>
	 * @param noticeId A notice id to search
	 * @return A <code>NoticeRecord</code> if not match return <code>null</code>
	 */
	private NoticeRecord find(ArrayList<NoticeRecord> notices, int noticeId)
	{
		// Returns the first notice whose id matches, or null, which tells the caller to create a
		// new notice for that patron.
		for (int i = 0; i < notices.size(); i++)
		{
			if (notices.get( i ).getNoticeId() == noticeId)
				return notices.get( i );
		}
		return null;
	}
}
